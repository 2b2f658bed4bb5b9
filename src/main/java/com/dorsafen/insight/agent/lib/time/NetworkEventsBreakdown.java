package com.dorsafen.insight.agent.lib.time;

import com.dorsafen.insight.agent.annotation.ContainsJsonEntities;
import com.dorsafen.insight.agent.api.AbstractJsonEntity;
import com.dorsafen.insight.agent.api.enums.RequestType;
import com.dorsafen.insight.agent.lib.TimestampInterval;

import java.util.ArrayList;
import java.util.List;

/**
 * A network event breakdown can always contain information for a single specific media. The captured
 * information does not hold reference to the media is is associated to.
 */
public class NetworkEventsBreakdown extends AbstractJsonEntity {
    @ContainsJsonEntities private NetworkEventsBreakdownDetails licence;
    @ContainsJsonEntities  private NetworkEventsBreakdownDetails manifest;
    @ContainsJsonEntities  private NetworkEventsBreakdownDetails segment;

    /**
     * The details for each type are created on first use, so types never seen stay null. TIME and
     * UNKNOWN intervals are dropped silently, and a null type throws NullPointerException.
     */
    public void add(RequestType type, TimestampInterval interval) {
        if (type.equals(RequestType.LICENCE)) {
            if (licence == null) this.licence = new NetworkEventsBreakdownDetails();
            licence.addTimestampInterval(interval);
        }
        else if (type.equals(RequestType.MANIFEST)) {
            if (manifest == null) this.manifest = new NetworkEventsBreakdownDetails();
            manifest.addTimestampInterval(interval);
        }
        else if (type.equals(RequestType.SEGMENT)) {
            if (segment == null) this.segment = new NetworkEventsBreakdownDetails();
            segment.addTimestampInterval(interval);
        }
    }

    /**
     * Check if there is any network event captured
     * @return true is this network events breakdown block has no network events tracked
     */
    public boolean isEmpty() {
        // A type counts as empty when its details were never created or hold no intervals.
        return (licence == null || licence.isEmpty())
            && (manifest == null || manifest.isEmpty())
            && (segment == null || segment.isEmpty())
        ;
    }

    /**
     * Dropping the details also resets their running duration totals.
     */
    public void clear() {
        licence = null;
        manifest = null;
        segment = null;
    }

    /**
     * Holds every interval of one request type together with the running sum of their durations.
     */
    private class NetworkEventsBreakdownDetails extends AbstractJsonEntity {
        @ContainsJsonEntities private List<TimestampInterval> timestamps;
        private Long totalDuration = 0L;

        public NetworkEventsBreakdownDetails() {
        }

        public void addTimestampInterval(TimestampInterval interval) {
            if (this.timestamps == null) this.timestamps = new ArrayList<>();
            this.timestamps.add(interval);
            updateTotalDuration(interval);
        }

        private void updateTotalDuration(TimestampInterval interval) {
            // Intervals 100–250 and 300–320 give a totalDuration of 170. A null start or end
            // throws when it is unboxed.
            totalDuration = totalDuration + (interval.getLoadCompletedTimeStamp() - interval.getLoadStartedTimestamp());
        }

        /**
         * Check if there is any network event captured
         * @return true is this network events breakdown block has no network events tracked
         */
        public boolean isEmpty() {
            return timestamps == null || timestamps.isEmpty();
        }
    }
}
