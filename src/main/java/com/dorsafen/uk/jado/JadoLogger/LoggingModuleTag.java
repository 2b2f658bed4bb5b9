/*
 * Names the modules that each carry their own log level, each with a short code that
 * Logger4Android uses as the Android log tag.
 */
package com.dorsafen.uk.jado.JadoLogger;

public enum LoggingModuleTag {

    EXO_PLAYER_CONTROLLER("EXOPL"),

    OTV_PLAYER("OTVPL"),

    INSIGHTS("INSGT"),

    FIREBASE_NOTIFICATION("FBNF"),

    ZENMETOR_NANO_CDN("NCDN"),

    ZENMETOR_SMARTLIB("SLIB"),

    NETFLIX_PADI("PADI"),

    GOOGLE_ASSIST("GASST"),

    DEVICE_INFO("DINFO"),

    GOOGLE_CAST("GCAST"),

    RAILS("RAILS"),

    NETWORK("NEWK"),

    UTILS("UTIL"),

    AKAMAI_LMS("LMS");

    LoggingModuleTag(String moduleCode) {
        this.moduleCode = moduleCode;
    }

    private final String moduleCode;

    public String getModuleCode() {
        return moduleCode;
    }

    /**
     * Matches the enum name, not the short code, ignoring case: "utils" gives UTILS, but "UTIL"
     * gives null, as does null input, and callers treat null as unknown.
     */
    public static LoggingModuleTag parse(String moduleTag) {
        for (LoggingModuleTag loggingModuleTag : LoggingModuleTag.values()) {
            if (loggingModuleTag.name().equalsIgnoreCase(moduleTag)) {
                return loggingModuleTag;
            }
        }
        return null;
    }
}
