/*
 * Logging calls go to android.util.Log, which Robolectric's ShadowLog captures by tag, so the
 * tests check tags, priorities and message text. setLoggingLevel receives a map shaped as
 * JavaScript sends it: an "android" list of module and logLevel pairs. That single call changes
 * app modules through Logger4Android and the player SDK through OTVLog.
 */
package com.dorsafen.uk.jado.JadoLogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.dorsafen.uk.jado.config.JsonConverter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

import dorsafen.otv.sdk.OTVLog;
import testsupport.StartedApp;

/** JadoLogger as JavaScript calls it: logging under a tag, and each module's level. */
@RunWith(RobolectricTestRunner.class)
public class JadoLoggerTest {

    /**
     * A substring match, so extra text the logger adds around the message does not matter.
     */
    private static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(message));
    }

    /**
     * Wraps the entries in {"android": [...]} and converts the JSON to a ReadableMap, the form the
     * bridge hands the module.
     */
    private static void setLevels(StartedApp app, Map<String, Object>... levels) throws Exception {
        app.module(JadoLogger.class).setLoggingLevel(JsonConverter.convertJsonToMap(new JSONObject(Map.of("android", List.of(levels)))));
    }

    @Test
    public void javaScriptLogsUnderItsTagAtEachLevel() {
        StartedApp app = StartedApp.start();
        JadoLogger logger = app.module(JadoLogger.class);
        logger.error("JadoJS", "e");
        logger.info("JadoJS", "i");
        logger.warning("JadoJS", "w");
        logger.debug("JadoJS", "d");

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("JadoJS");
        // The calls log in order, and each maps to its own Log priority; warning maps to WARN.
        assertEquals(List.of(Log.ERROR, Log.INFO, Log.WARN, Log.DEBUG), logs.stream().map(log -> log.type).toList());
        assertEquals(List.of("e", "i", "w", "d"), logs.stream().map(log -> log.msg).toList());
    }

    @Test
    public void setLoggingLevelSetsEachModulesLevelAndThePlayerSdks() throws Exception {
        StartedApp app = StartedApp.start();
        // The unknown module is skipped without failing the rest. Module and level names match in
        // any case, as "utils" and "debug" show.
        setLevels(app, Map.of("module", "no_such_module", "logLevel", "NONE"),
                Map.of("module", "utils", "logLevel", "debug"), Map.of("module", "OTV_PLAYER", "logLevel", "VERBOSE"));
        Logger4Android.getInstance().debug(LoggingModuleTag.UTILS, "utils debug");
        OTVLog.v("JadoLoggerTest", "player verbose");
        // LoggingModuleTag.UTILS writes under the tag "UTIL".
        assertTrue(logged("UTIL", "utils debug"));
        assertTrue(logged("JadoLoggerTest", "player verbose"));

        // An unknown level is the starting level, ERROR; the player SDK keeps its level.
        setLevels(app, Map.of("module", "UTILS", "logLevel", "LOUD"), Map.of("module", "OTV_PLAYER", "logLevel", "LOUD"));
        Logger4Android.getInstance().debug(LoggingModuleTag.UTILS, "utils debug again");
        OTVLog.v("JadoLoggerTest", "player verbose again");
        assertFalse(logged("UTIL", "utils debug again"));
        assertTrue(logged("JadoLoggerTest", "player verbose again"));
        // Leaves the player SDK at INFO instead of VERBOSE after the test.
        setLevels(app, Map.of("module", "OTV_PLAYER", "logLevel", "INFO"));
    }
}
