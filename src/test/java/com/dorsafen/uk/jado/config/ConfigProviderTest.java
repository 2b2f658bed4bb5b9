/*
 * Starts the app afresh in each test and calls ConfigProvider's bridge methods the way JavaScript
 * does. Callbacks and PromiseImpl lambdas store their arguments in one-element arrays that the
 * assertions then read. getConfig is checked for its callback arguments and for putting the
 * platform config and UI theme into the DynamicConfigProvider singleton. readDynamicConfig is
 * checked for merging a partial config over the bundled one, then resolving or rejecting. The
 * synchronous getters are checked against the bundled files, whose sections here are empty except
 * platformconfig and ui_theme.
 */
package com.dorsafen.uk.jado.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import dorsafen.otv.sdk.PlayerTestSupport;
import testsupport.StartedApp;

/** ConfigProvider as JavaScript calls it: the bundled config, and the dynamic config over it. */
@RunWith(RobolectricTestRunner.class)
public class ConfigProviderTest {

    @Test
    public void getConfigCallsBackWithTheBundledSectionsInOrderAndFillsTheDynamicConfig() {
        StartedApp app = StartedApp.start();
        // The array lets the lambda, which can only capture effectively final locals, pass the
        // arguments out; it is read right after the call, so getConfig has to call back before it
        // returns.
        Object[][] answer = new Object[1][];
        app.module(ConfigProvider.class).getConfig(args -> answer[0] = args);

        Object[] args = answer[0];
        // Thirteen arguments: index 0 is false, 1 is the platform config, 2 to 7 are the empty
        // sections, 8 is the UI theme, and 11 is the HEVC flag.
        assertEquals(13, args.length);
        assertEquals(false, args[0]);
        ReadableMap platformConfig = (ReadableMap) args[1];
        assertEquals("api.jado.invalid", platformConfig.getString("INetAddressUrl"));
        // localization, tvratings, movieratings, custom_strings, versions, first_launch_guide, then ui_theme
        for (int section = 2; section <= 7; section++) {
            assertTrue(((ReadableMap) args[section]).toHashMap().isEmpty());
        }
        ReadableMap uiTheme = (ReadableMap) args[8];
        assertEquals("#35FFA7", uiTheme.getMap("colourTheme").getString("primaryHighlightColor"));
        assertEquals(false, args[11]); // no HEVC decoder here
        // assertSame checks that the singleton holds the very map objects handed to JavaScript.
        assertSame(platformConfig, DynamicConfigProvider.getInstance().getConfigMap());
        assertSame(uiTheme, DynamicConfigProvider.getInstance().getUiConfig());
    }

    @Test
    public void readDynamicConfigOverridesTheSectionsGivenAndTheKeepWatchingTimeout() throws Exception {
        StartedApp app = StartedApp.start();
        Object[] merged = new Object[1];
        // Only platformconfig and versions are given. ui_theme and layouts come back from the
        // bundle, and the promise's resolve and reject both write merged[0].
        app.module(ConfigProvider.class).readDynamicConfig(JsonConverter.convertJsonToMap(new JSONObject(Map.of(
                        "platformconfig", Map.of("keepWatchingTimeoutInMillis", 2000, "INetAddressUrl", "127.0.0.1"),
                        "versions", Map.of("app", "24.01.001")))),
                new PromiseImpl(args -> merged[0] = args[0], args -> merged[0] = args[0]));

        ReadableMap result = (ReadableMap) merged[0];
        assertEquals("127.0.0.1", result.getMap("platformconfig").getString("INetAddressUrl"));
        assertEquals("24.01.001", result.getMap("versions").getString("app"));
        assertEquals("#35FFA7", result.getMap("ui_theme").getMap("colourTheme").getString("primaryHighlightColor"));
        assertTrue(result.getMap("layouts").toHashMap().isEmpty());
        assertEquals(false, result.getBoolean("isHevcSupported"));
        assertSame(result.getMap("platformconfig"), DynamicConfigProvider.getInstance().getConfigMap());

        // A key re-arms the keep-watching prompt, now 2 s away.
        app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        // runUntil keeps the app running until a KEEPWATCHING event arrives; with the new 2000 ms
        // timeout in place, one key press is enough to bring the prompt.
        PlayerTestSupport.runUntil("the keep-watching prompt", () -> !app.events("KEEPWATCHING").isEmpty());
        assertEquals(true, ((ReadableMap) app.events("KEEPWATCHING").get(0)).getBoolean("show"));
    }

    @Test
    public void aPlatformConfigWithoutTheKeepWatchingTimeoutRejectsThePromise() throws Exception {
        StartedApp app = StartedApp.start();
        Object[] rejected = new Object[1];
        // The resolve lambda does nothing, so a value in rejected can only come from reject.
        app.module(ConfigProvider.class).readDynamicConfig(JsonConverter.convertJsonToMap(new JSONObject(Map.of(
                        "platformconfig", Map.of("INetAddressUrl", "127.0.0.1")))),
                new PromiseImpl(args -> { }, args -> rejected[0] = args[0]));

        assertNotNull(rejected[0]);
    }

    @Test
    public void theSynchronousGettersReadTheBundledFilesAndAMissingSectionIsNull() {
        StartedApp app = StartedApp.start();
        ConfigProvider config = app.module(ConfigProvider.class);

        // The synchronous getter reads the bundled platform config, where NetworkRetryTimeout is
        // 5.
        assertEquals(5, config.getPlatformConfig().getInt("NetworkRetryTimeout"));
        assertTrue(config.getVersions().toHashMap().isEmpty());
        assertTrue(config.getSentryConfig().toHashMap().isEmpty());
        // getFileAsJson is static and returns null, not an exception, for a section with no file.
        assertNull(ConfigProvider.getFileAsJson("no_such_section"));
    }
}
