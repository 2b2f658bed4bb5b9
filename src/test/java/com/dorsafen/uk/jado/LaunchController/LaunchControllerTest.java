/*
 * Starts the app from a complete VOD deep link, which would otherwise be reported. It then checks
 * that clearContentId drops it, so wasLaunchedExternally answers with the same "empty" defaults it
 * gives when there was no external launch.
 */
package com.dorsafen.uk.jado.LaunchController;

import static org.junit.Assert.assertArrayEquals;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.StartedApp;

/** LaunchController's clearContentId, which JavaScript calls when it drops an external launch. */
@RunWith(RobolectricTestRunner.class)
public class LaunchControllerTest {

    @Test
    public void clearContentIdForgetsTheExternalLaunch() {
        StartedApp app = StartedApp.start(new Intent(Intent.ACTION_VIEW,
                Uri.parse("com.dorsafen.jado.deeplinking://content/vod/vod-9")));
        LaunchController launch = app.module(LaunchController.class);
        // Called before any query, so the launch is never read.
        launch.clearContentId();

        Object[][] answer = new Object[1][];
        launch.wasLaunchedExternally(args -> answer[0] = args);
        assertArrayEquals(new Object[] {false, "empty", "empty", "empty", false, "empty"}, answer[0]);
    }
}
