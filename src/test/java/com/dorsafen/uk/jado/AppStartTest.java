/*
 * Starts the whole app under Robolectric through StartedApp and checks what the start set up. It
 * gathers the names of the registered native modules and view managers, the platform config keys
 * and the content root view, and prints them. It then asserts the exact module and view manager
 * sets, and that each listed class's static mainActivity holds the started activity. It also
 * asserts that the insight collector URL came from the platform config and that the player SDK
 * logged its version line.
 */
package com.dorsafen.uk.jado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.dorsafen.uk.jado.ExoPlayer.ExoPlayerController;
import com.dorsafen.uk.jado.config.Config;
import com.dorsafen.uk.jado.config.ConfigProvider;
import com.dorsafen.uk.jado.deviceInformation.DeviceInformationProvider;
import com.dorsafen.uk.jado.repository.model.RecommendationsHandlerAndroidTv;
import com.dorsafen.uk.jado.repository.service.RecommendationsJobScheduler;
import com.dorsafen.uk.jado.repository.services.MyAccessibilityService;
import com.dorsafen.uk.jado.storage.LocalStorage;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.uimanager.ViewManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import testsupport.StartedApp;

/**
 * The start command (README): starts the app from the launcher, prints what it registered and
 * loaded, and checks that the start did its work.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void theAppStartsWithEveryModuleItsConfigAndTheActivityReferences() throws Exception {
        // Cleared first because it is static and may keep a value from an earlier test in the same
        // process; the assertion near the end then proves that this start set it.
        MainActivity.collectorUrl = null;
        StartedApp app = StartedApp.start();

        // TreeSets sort and drop duplicates, so the printout is stable and the equality checks
        // ignore registration order.
        Set<String> modules = new TreeSet<>();
        for (NativeModule module : app.reactContext().getNativeModules()) {
            modules.add(module.getName());
        }
        Set<String> viewManagers = new TreeSet<>();
        for (ViewManager viewManager : app.application.getReactNativeHost().getReactInstanceManager()
                .getOrCreateViewManagers(null)) {
            viewManagers.add(viewManager.getName());
        }
        JSONObject platformConfig = Config.getPlatformConfig(app.activity);
        Set<String> configKeys = new TreeSet<>();
        for (Iterator<String> keys = platformConfig.keys(); keys.hasNext(); ) {
            configKeys.add(keys.next());
        }
        // The React root view is the first child of the activity's content frame; its module name
        // and app properties are printed below.
        ReactRootView rootView = (ReactRootView) ((ViewGroup) app.activity.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("Native modules (" + modules.size() + "): " + modules);
        System.out.println("View managers (" + viewManagers.size() + "): " + viewManagers);
        System.out.println("Platform config keys (" + configKeys.size() + "): " + configKeys);
        System.out.println("MainActivity: " + app.activity.getLifecycle().getCurrentState()
                + ", component " + rootView.getJSModuleName() + " " + rootView.getAppProperties()
                + ", insight collector " + MainActivity.collectorUrl
                + ", events to JavaScript " + app.reactContext().getEmittedEvents());

        // An exact set, so adding or removing a native module means updating this list.
        assertEquals(new TreeSet<>(Arrays.asList("ADMNotificationEmitter", "AndroidImmersive",
                "AndroidTvController", "BatchEpgViews", "ConfigProvider", "DeepLinkingHelper",
                "DeviceInformationProvider", "ExoPlayerController", "FenriVel", "FirebaseRemoteConfigEventEmitter",
                "HapticFeedback", "JadoLogger", "KeyEventModule", "LaunchController", "LocalAuthenticationController",
                "LocalNotificationController", "LocalStorage", "OrientationHandler", "ReminderEvents", "UIManager",
                "UiUtilities")), modules);
        assertEquals(new TreeSet<>(Arrays.asList("BufferIndicator", "PlayerController")), viewManagers);
        // The ConfigProvider module registered with React is the same object as its singleton.
        assertSame(ConfigProvider.getInstance(), app.module("ConfigProvider"));
        for (Class<?> holder : new Class<?>[] {ConfigProvider.class, DeviceInformationProvider.class,
                LocalStorage.class, ExoPlayerController.class, RecommendationsJobScheduler.class,
                RecommendationsHandlerAndroidTv.class, MyAccessibilityService.class}) {
            // Each class keeps the activity in a static field named mainActivity; reflection reads
            // it with get(null), and the class name labels a failing assertion.
            Field mainActivity = holder.getDeclaredField("mainActivity");
            mainActivity.setAccessible(true);
            assertSame(holder.getSimpleName(), app.activity, mainActivity.get(null));
        }
        // Read by the activity delegate once ConfigProvider was there, as OTVSDK.load was run.
        assertEquals(platformConfig.getJSONObject("insightConfig").getString("collectorUrl"), MainActivity.collectorUrl);
        // ShadowLog holds the android.util.Log calls made during the test, and the SDK's version
        // line is looked for there.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("This player is powered by SDK version")));
    }
}
