package com.dorsafen.insight.agent.lib.time;

/**
 * The clock source; TimeManagement supplies AgentTime unless another is installed.
 */
public interface Time {
    /**
     * Get the current time in milliseconds since January 1, 1970
     * @return the current time in ms since January 1, 1970.
     */
    Long getCurrentTime();
}
