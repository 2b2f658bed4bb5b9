/*
 * Kinds of network request; NetworkEventsBreakdown.add files only LICENCE, MANIFEST and SEGMENT,
 * so TIME and UNKNOWN intervals are dropped there.
 */
package com.dorsafen.insight.agent.api.enums;

public enum RequestType {
    LICENCE,
    MANIFEST,
    SEGMENT,
    TIME,
    UNKNOWN;
    @Override
    public String toString() {
        switch (this) {
            case LICENCE: return "Licence";
            case MANIFEST: return "Manifest";
            case SEGMENT: return "Segment";
            case TIME: return "Time";
            default: return "Unknown";
        }
    }
}
