/*
 * Keeps one process-wide minimum level per module tag and checks each message against it before
 * writing to the Android log under the tag's short code. Every tag starts at ERROR.
 * updateLoggingLevel changes one tag and, for OTV_PLAYER, also sets the OTV SDK's own log level. A
 * message passes when the module's level ordinal is at least the message's ordinal, so a higher
 * setting lets more through.
 */
package com.dorsafen.uk.jado.JadoLogger;

import android.util.Log;

import java.util.HashMap;

import dorsafen.otv.sdk.OTVLog;

public class Logger4Android {

    /**
     * Created by the first getInstance call and shared by all later callers.
     */
    private static Logger4Android instance;
    private final HashMap<LoggingModuleTag, Integer> moduleLogLevelMap = new HashMap<LoggingModuleTag, Integer>();

    private int currentLoggingLevel = LoggingLevel.ERROR.ordinal();

    public static Logger4Android getInstance() {
        if (instance == null) {
            instance = new Logger4Android();
        }
        return instance;
    }

    private Logger4Android() {
        // Seeds every tag with ERROR, so lookups normally find an entry.
        updateLoggingLevelsPerModule(currentLoggingLevel);
    }

    private void updateLoggingLevelsPerModule(int loggingLevel) {
        for (LoggingModuleTag moduleTag: LoggingModuleTag.values()) {
            moduleLogLevelMap.put(moduleTag, loggingLevel);
        }
    }

    private boolean isAllow(LoggingModuleTag moduleTag, LoggingLevel loggingLevel) {
        int loggingLevelOfModule;
        loggingLevelOfModule = getOrDefault(moduleTag, loggingLevel);

        // For example, with a module at INFO (4), a WARN (3) message passes and a DEBUG (5)
        // message is dropped; at NONE (0) every message is dropped.
        if (loggingLevelOfModule >= loggingLevel.ordinal()) {
            return true;
        }
        return false;
    }

    /**
     * When a tag has no entry, this returns the message's own level, which makes isAllow pass.
     */
    private int getOrDefault(final LoggingModuleTag moduleTag, final LoggingLevel loggingLevel) {
        if (!moduleLogLevelMap.containsKey(moduleTag)) {
            return loggingLevel.ordinal();
        }
        Integer level = moduleLogLevelMap.get(moduleTag);
        return level != null ? level.intValue() : loggingLevel.ordinal();
    }

    public void error(LoggingModuleTag moduleTag, String errorMessage) {
        if (isAllow(moduleTag, LoggingLevel.ERROR)) {
            Log.e(moduleTag.getModuleCode(), errorMessage);
        }
    }

    @SuppressWarnings("unused")
    public void critical(LoggingModuleTag moduleTag, String errorMessage) {
        if (isAllow(moduleTag, LoggingLevel.CRITICAL)) {
            // Critical messages also go to Log.e; only the level checked differs from error.
            Log.e(moduleTag.getModuleCode(), errorMessage);
        }
    }

    @SuppressWarnings("unused")
    public void warn(LoggingModuleTag moduleTag, String warningMessage) {
        if (isAllow(moduleTag, LoggingLevel.WARN)) {
            Log.w(moduleTag.getModuleCode(), warningMessage);
        }
    }

    public void info(LoggingModuleTag moduleTag, String infoMessage) {
        if (isAllow(moduleTag, LoggingLevel.INFO)) {
            Log.i(moduleTag.getModuleCode(), infoMessage);
        }
    }

    @SuppressWarnings("unused")
    public void debug(LoggingModuleTag moduleTag, String debugMessage) {
        if (isAllow(moduleTag, LoggingLevel.DEBUG)) {
            Log.d(moduleTag.getModuleCode(), debugMessage);
        }
    }

    public void updateLoggingLevel(LoggingModuleTag moduleTag, LoggingLevel loggingLevel) {
        // Null comes from LoggingModuleTag.parse for unknown names, so such entries are ignored.
        if (moduleTag == null) return;
        if (moduleTag == LoggingModuleTag.OTV_PLAYER) updateOtvLoggingLevel(loggingLevel.ordinal());
        moduleLogLevelMap.put(moduleTag, loggingLevel.ordinal());
    }

    // Maps our levels to the OTV SDK's numeric log levels (-1 silent .. 3 verbose)
    private void updateOtvLoggingLevel(int loggingLevel) {
        // CRITICAL, ERROR, WARN and INVALID match no branch and leave the SDK level unchanged.
        if (loggingLevel == LoggingLevel.NONE.ordinal()) {
            OTVLog.setLogLevel(-1);
        } else if (loggingLevel == LoggingLevel.VERBOSE.ordinal()) {
            OTVLog.setLogLevel(3);
        } else if (loggingLevel == LoggingLevel.DEBUG.ordinal()) {
            OTVLog.setLogLevel(2);
        } else if (loggingLevel == LoggingLevel.INFO.ordinal()) {
            OTVLog.setLogLevel(1);
        }
    }
}
