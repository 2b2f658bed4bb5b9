package com.dorsafen.insight.agent.lib.time;

/**
 * Calculates wait timer in milliseconds. After maxWait is reached it is no longer increased. Jitter is applied as a random multiplier.
 */
public class ExponentialWaitTimeWithJitter implements WaitTime {
    @Override
    public long getWaitTime(int n) {
        final double baseWait = 2.0;
        final double growthRate = 1.8;
        final double maxWait = 10.0f * 60.0f; // 10 minutes
        final double randomMultiplier = Math.random() * 1000.0;

        // For n=3 the base is 2*1.8^3 ≈ 11.66. From n=10 on, the cap of 600 (ten minutes) applies.
        double boundedCurrentWaitTime = Math.min(maxWait, baseWait * Math.pow(growthRate, n));

        // The jitter picks a value from 0 up to the bound, scaled to milliseconds; n=3 gives at
        // most about 11664 ms.
        return Math.round(randomMultiplier * boundedCurrentWaitTime);
    }
}
