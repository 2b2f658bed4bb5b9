package com.dorsafen.uk.jado;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.os.Looper;
import android.view.accessibility.AccessibilityManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;

import com.dorsafen.uk.jado.storage.LocalStorageHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.List;

import testsupport.StartedApp;

/** The process's foreground and background, and TalkBack's state, in the app's store. */
@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    /**
     * App Startup and the process lifecycle as a new process has them. Robolectric keeps androidx's
     * singletons from test to test: App Startup would otherwise attach ProcessLifecycleOwner to the
     * first test's application only, whose counters keep the activities that tests never stopped.
     */
    private static void newProcessLifecycle() {
        ReflectionHelpers.callStaticMethod(AppInitializer.class, "setDelegate", ClassParameter.from(AppInitializer.class,
                ReflectionHelpers.callConstructor(AppInitializer.class, ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()))));
        ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        ReflectionHelpers.setField(owner, "startedCounter", 0);
        ReflectionHelpers.setField(owner, "resumedCounter", 0);
        ReflectionHelpers.setField(owner, "pauseSent", true);
        ReflectionHelpers.setField(owner, "stopSent", true);
        ((LifecycleRegistry) owner.getLifecycle()).setCurrentState(Lifecycle.State.CREATED);
    }

    @Test
    public void foregroundAndBackgroundSetTheRunningStatusAndForegroundingStoresTalkBack() {
        AccessibilityServiceInfo talkBack = new AccessibilityServiceInfo();
        talkBack.feedbackType = AccessibilityServiceInfo.FEEDBACK_SPOKEN;
        ReflectionHelpers.setField(talkBack, "mSettingsActivityName", "com.android.talkback.TalkBackPreferencesActivity");
        shadowOf((AccessibilityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACCESSIBILITY_SERVICE))
                .setEnabledAccessibilityServiceList(List.of(talkBack));

        newProcessLifecycle();
        StartedApp app = StartedApp.start();
        assertTrue(LocalStorageHandler.getInstance().getBoolean("app_running_status"));
        assertTrue(LocalStorageHandler.getInstance().getBoolean("talkback_running_status"));

        app.controller.pause().stop();
        // The process lifecycle reports the background a moment after the last activity stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(LocalStorageHandler.getInstance().getBoolean("app_running_status"));

        app.controller.start();
        assertTrue(LocalStorageHandler.getInstance().getBoolean("app_running_status"));

        // Another app's dialog takes the focus for a while, then gives it back.
        app.controller.resume().pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        app.controller.resume();
        assertTrue(LocalStorageHandler.getInstance().getBoolean("app_running_status"));
    }
}
