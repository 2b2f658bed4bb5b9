package com.dorsafen.insight.agent.api;

/**
 * Content types the agent accepts: VOD, and the live kinds (live, catch-up, start-over, events,
 * recordings).
 */
public enum ContentType {
    VOD,
    LIVE,
    CU,
    STCU,
    SO,
    BTV_EVENT,
    CDVR,
    NPVR;

    /**
     * True when the text is the name of a constant; null is not.
     */
    public static boolean isMember(String name) {
        for (ContentType type : values()) {
            if (type.name().equals(name)) return true;
        }
        return false;
    }
}
