/*
 * Kinds of media track; toString maps each constant to a capitalized word, and UNKNOWN takes the
 * default branch.
 */
package com.dorsafen.insight.agent.api.enums;

public enum MediaType {
    VIDEO,
    AUDIO,
    SUBTITLE,
    UNKNOWN;
    @Override
    public String toString() {
        switch (this) {
            case VIDEO: return "Video";
            case AUDIO: return "Audio";
            case SUBTITLE: return "Subtitle";
            default: return "Unknown";
        }
    }
}
