/*
 * Directed edge between two states; FiniteStateMachine accepts a move only when some edge's
 * endpoint names match.
 */
package com.dorsafen.insight.agent.lib;

public class FsmTransition {
    private final FsmState from;
    private final FsmState to;

    public FsmTransition(FsmState from, FsmState to) {
        this.from = from;
        this.to = to;
    }

    public FsmState getFromState() {
        return from;
    }

    public FsmState getToState() {
        return to;
    }
}
