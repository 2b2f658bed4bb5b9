/*
 * Nullable start and end timestamps serialised as JSON; NetworkEventsBreakdown adds end minus
 * start of each interval to a running total.
 */
package com.dorsafen.insight.agent.lib;

import com.dorsafen.insight.agent.api.AbstractJsonEntity;

public class TimestampInterval extends AbstractJsonEntity {
    private Long start;
    private Long end;

    public TimestampInterval(Long start, Long end) {
        this.start = start;
        this.end = end;
    }

    public Long getLoadStartedTimestamp() {
        return start;
    }

    public Long getLoadCompletedTimeStamp() {
        return end;
    }
}
