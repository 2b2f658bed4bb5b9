/*
 * Process-wide holder for the WaitTime strategy, lazily defaulting to
 * ExponentialWaitTimeWithJitter on the first call.
 */
package com.dorsafen.insight.agent.lib.time;

public class WaitTimeService {
    private static WaitTime waitTimeInstance;

    /**
     * Overwrites any previously set strategy with a new default instance.
     */
    public static void useDefaultWaitTimeImpl() {
        waitTimeInstance = new ExponentialWaitTimeWithJitter();
    }

    public static WaitTime getWaitTimeImpl() {
        if (waitTimeInstance == null) {
            useDefaultWaitTimeImpl();
        }
        return waitTimeInstance;
    }
}
