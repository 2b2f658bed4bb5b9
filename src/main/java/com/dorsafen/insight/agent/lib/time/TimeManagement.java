/*
 * Process-wide holder for the Time source, lazily creating an AgentTime on the first request.
 */
package com.dorsafen.insight.agent.lib.time;

public class TimeManagement {
    private static Time timeManagementInstance;

    /**
     * Replaces any current instance with a fresh AgentTime.
     */
    public static void useDefaultTimeManagement() {
        timeManagementInstance = new AgentTime();
    }

    public static Time getTimeManagement() {
        if (timeManagementInstance == null) {
            useDefaultTimeManagement();
        }
        return timeManagementInstance;
    }
}
