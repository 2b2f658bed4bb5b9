/*
 * Finite state machine that moves between FsmState objects only along listed FsmTransition pairs.
 * It runs the old state's exit hook before the new state's enter hook and logs both steps. The
 * current state is the only field that changes.
 */
package com.dorsafen.insight.agent.lib;

import android.util.Log;

import java.util.List;

public class FiniteStateMachine {
    private final List<FsmState> states;
    private final List<FsmTransition> transitions;
    private FsmState currentState;

    public FiniteStateMachine(
            List<FsmState> nodes,
            FsmState currentState,
            List<FsmTransition> transitions
    ) {
        this.states = nodes;
        this.transitions = transitions;
        this.currentState = currentState;
    }

    public FsmState getCurrentState() {
        return currentState;
    }

    /**
     * States are matched by name, not identity, so two distinct FsmState objects with the same
     * name count as the same state.
     */
    private boolean isValidTransition(FsmState fromState, FsmState toState) {
        for (FsmTransition transition : transitions) {
            if (transition.getFromState().getName().equals(fromState.getName())
                    && transition.getToState().getName().equals(toState.getName())) {
                return true;
            }
        }
        return false;
    }

    public void transition(FsmState toState) {
        // A move not in the transition list is silently ignored, leaving the current state and
        // both hooks untouched.
        if (!isValidTransition(currentState, toState)) return;

        FsmState exitedState = currentState;
        Log.d("FiniteStateMachine", String.format("Exiting %s state", exitedState.getName()));
        currentState.onExit(toState);

        currentState = toState;
        toState.onEnter(exitedState);
        Log.d("FiniteStateMachine", String.format("Entered %s state", currentState.getName()));
    }
}
