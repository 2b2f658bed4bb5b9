/*
 * Checks the system UI visibility flags that NavBarImmersiveToggle sets on the activity's decor
 * view, first in portrait and then in landscape. Each module call is followed by StartedApp.idle()
 * before the flags are read.
 */
package com.dorsafen.uk.jado.navBarImmersiveToggle;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.StartedApp;

/** AndroidImmersive as JavaScript calls it: the system bars that the activity's window hides. */
@RunWith(RobolectricTestRunner.class)
public class NavBarImmersiveToggleTest {

    /**
     * These flags are expected in portrait, and with immersive mode off the value is 0.
     */
    private static final int PORTRAIT = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    @Test
    public void immersiveModeHidesTheBarsForTheScreensShapeAndOffShowsThem() {
        StartedApp app = StartedApp.start();
        NavBarImmersiveToggle immersive = app.module(NavBarImmersiveToggle.class);
        View decor = app.activity.getWindow().getDecorView();

        immersive.AndroidImmersiveModeAuto();
        StartedApp.idle();
        assertEquals(PORTRAIT, decor.getSystemUiVisibility());
        immersive.AndroidImmersiveModeOff();
        StartedApp.idle();
        assertEquals(0, decor.getSystemUiVisibility());

        // The "+land" qualifier switches Robolectric's configuration to landscape.
        // configurationChange() hands it to the running activity, so the auto mode then also adds
        // FULLSCREEN and LOW_PROFILE.
        RuntimeEnvironment.setQualifiers("+land");
        app.controller.configurationChange();
        immersive.AndroidImmersiveModeAuto();
        StartedApp.idle();
        assertEquals(PORTRAIT | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE, decor.getSystemUiVisibility());
        // GoPortraitImmersive brings back the portrait flags even though the configuration is
        // still landscape.
        immersive.GoPortraitImmersive();
        StartedApp.idle();
        assertEquals(PORTRAIT, decor.getSystemUiVisibility());
    }
}
