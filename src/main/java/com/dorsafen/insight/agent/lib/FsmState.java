/*
 * Named state for FiniteStateMachine holding optional enter and exit callbacks; each hook records
 * the neighbouring state before running its callback.
 */
package com.dorsafen.insight.agent.lib;

public class FsmState {
    private final String name;
    private final Runnable onEnterRunnable;
    private final Runnable onExitRunnable;
    private FsmState previousState;
    private FsmState nextState;

    public FsmState(String name, Runnable onEnterRunnable, Runnable onExitRunnable) {
        this.name = name;
        this.onEnterRunnable = onEnterRunnable;
        this.onExitRunnable = onExitRunnable;
    }

    public FsmState getPreviousState() { return previousState; }

    public String getName() {
        return name;
    }

    /**
     * Stores the state being left so getPreviousState can report it later; a null callback just
     * skips the run.
     */
    public void onEnter(FsmState previousState) {
        this.previousState = previousState;
        if (onEnterRunnable != null) onEnterRunnable.run();
    }

    public void onExit(FsmState nextState) {
        this.nextState = nextState;
        if (onExitRunnable != null) onExitRunnable.run();
    }

    /**
     * Compares by name only, matching how FiniteStateMachine checks transitions; a null argument
     * gives false.
     */
    public boolean equalsToState(FsmState state) {
        if (state != null) {
            return name.equals(state.getName());
        }
        return false;
    }
}
