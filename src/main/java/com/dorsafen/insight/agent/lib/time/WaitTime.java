package com.dorsafen.insight.agent.lib.time;

/**
 * Implementations turn an attempt count into a delay in milliseconds.
 */
public interface WaitTime {
    /**
     * Calculate the time this call must wait in milliseconds.
     * @param n The count of call to this method.
     * @return the time to wait in milliseconds
     */
    long getWaitTime(int n);
}
