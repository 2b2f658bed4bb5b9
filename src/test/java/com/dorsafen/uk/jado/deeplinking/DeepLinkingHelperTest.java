/*
 * Registers a second app in Robolectric's package manager with a VIEW filter for a custom scheme
 * and a MAIN/LAUNCHER filter, then calls DeepLinkingHelper.openApp three ways. After each call it
 * reads the intent the application recorded. With a deep link, a VIEW intent for that URI is
 * started in the target package and the promise resolves true. Without a link, the launcher
 * activity is started with the given extras. For a package that is not installed, the promise is
 * rejected with APP_NOT_FOUND and nothing starts.
 */
package com.dorsafen.uk.jado.deeplinking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.dorsafen.uk.jado.config.JsonConverter;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Map;

import testsupport.StartedApp;

/** DeepLinkingHelper as JavaScript calls it: opening another installed app. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkingHelperTest {

    /**
     * The activity registered as the other app; openApp is asked to open its package name.
     */
    private static final ComponentName PLAYER = new ComponentName("com.dorsafen.clarovideo", "com.dorsafen.clarovideo.Player");

    /**
     * A null scheme adds no data scheme, as the launcher filter needs.
     */
    private static IntentFilter filter(String action, String category, String scheme) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        return filter;
    }

    @Test
    public void openAppStartsTheAppAtItsDeepLinkOrItsLaunchActivity() throws Exception {
        StartedApp app = StartedApp.start();
        ShadowPackageManager packages = shadowOf(app.application.getPackageManager());
        packages.addActivityIfNotPresent(PLAYER);
        // The VIEW filter with a data scheme lets the deep link resolve, and the MAIN/LAUNCHER
        // filter gives openApp a launch activity.
        packages.addIntentFilterForActivity(PLAYER, filter(Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "claro"));
        packages.addIntentFilterForActivity(PLAYER, filter(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null));
        DeepLinkingHelper helper = app.module(DeepLinkingHelper.class);
        Object[] answer = new Object[1];

        // Reject is null here, so only a resolve can pass.
        helper.openApp(PLAYER.getPackageName(), "claro://video/123", null, new PromiseImpl(args -> answer[0] = args[0], null));
        // getNextStartedActivity takes the oldest recorded start, so each check sees the intent
        // from the openApp call just before it.
        Intent started = shadowOf(app.application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("claro://video/123", started.getDataString());
        assertEquals(PLAYER.getPackageName(), started.getPackage());
        assertEquals(true, answer[0]);

        // With no URI and a null promise, this path is checked only by the intent it starts.
        helper.openApp(PLAYER.getPackageName(), null, JsonConverter.convertJsonToMap(new JSONObject(Map.of("from", "jado"))), null);
        started = shadowOf(app.application).getNextStartedActivity();
        assertEquals(PLAYER, started.getComponent());
        assertEquals("jado", started.getStringExtra("from"));

        helper.openApp("com.dorsafen.notinstalled", null, null, new PromiseImpl(null, args -> answer[0] = args[0]));
        assertEquals("APP_NOT_FOUND", ((ReadableMap) answer[0]).getString("code"));
        // Null here means the failed lookup started no activity.
        assertNull(shadowOf(app.application).getNextStartedActivity());
    }
}
