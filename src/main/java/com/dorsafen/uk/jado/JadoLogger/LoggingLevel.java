/*
 * Ordered levels whose ordinals Logger4Android compares; parse matches names ignoring case and
 * falls back to ERROR for unknown or null input.
 */
package com.dorsafen.uk.jado.JadoLogger;

public enum LoggingLevel {
    NONE,
    CRITICAL,
    ERROR,
    WARN,
    INFO,
    DEBUG,
    VERBOSE,
    INVALID;

    public static LoggingLevel parse(String loggingLevel) {
        for (LoggingLevel level : LoggingLevel.values()) {
            if (level.name().equalsIgnoreCase(loggingLevel)) {
                return level;
            }
        }
        return LoggingLevel.ERROR;
    }
}
