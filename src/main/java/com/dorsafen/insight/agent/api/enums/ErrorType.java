/*
 * Three error categories whose toString gives a capitalized display word, with UNKNOWN as the
 * fallback branch.
 */
package com.dorsafen.insight.agent.api.enums;

public enum ErrorType {
    CRITICAL,
    RECOVERABLE,
    UNKNOWN;
    @Override
    public String toString() {
        switch (this) {
            case CRITICAL: return "Critical";
            case RECOVERABLE: return "Recoverable";
            default: return "Unknown";
        }
    }
}
