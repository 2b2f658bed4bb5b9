/*
 * Each test starts the app with an intent, or hands one to the running app, then checks the
 * launchedFromExternalEntity payload and what wasLaunchedExternally answers. assertLaunchedOnce
 * queries twice: the first answer carries the launch, and the second must be the "empty" defaults,
 * which proves a read consumes the launch. The last test feeds launches that lack an id, and
 * neither one is reported.
 */
package com.dorsafen.uk.jado;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.dorsafen.uk.jado.LaunchController.LaunchController;
import com.dorsafen.uk.jado.LocalNotifications.LocalNotificationController;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import testsupport.StartedApp;

/**
 * A deep link, a search suggestion and a reminder each launch content: JavaScript hears
 * launchedFromExternalEntity, and LaunchController reports the launch once.
 */
@RunWith(RobolectricTestRunner.class)
public class ExternalLaunchTest {

    /**
     * The callback's arguments land in a one-element array, because the lambda may only write
     * through an effectively final holder. The result stays null if the callback is not run before
     * the call returns.
     */
    private static Object[] wasLaunchedExternally(StartedApp app) {
        Object[][] answer = new Object[1][];
        app.module(LaunchController.class).wasLaunchedExternally(args -> answer[0] = args);
        return answer[0];
    }

    /**
     * Builds the expected event payload as a plain map, so it can be compared with equals against
     * the event's toHashMap().
     */
    private static Map<String, Object> launch(String contentId, String contentType, String launchType,
                                              String launchUri, boolean showConfirmPopup) {
        Map<String, Object> launch = new HashMap<>();
        launch.put("contentId", contentId);
        launch.put("contentType", contentType);
        launch.put("launchType", launchType);
        launch.put("launchUri", launchUri);
        launch.put("showConfirmPopup", showConfirmPopup);
        return launch;
    }

    private static void assertLaunchedOnce(StartedApp app, Map<String, Object> launch) {
        assertEquals(1, app.events("launchedFromExternalEntity").size());
        assertEquals(launch, ((ReadableMap) app.events("launchedFromExternalEntity").get(0)).toHashMap());
        // The answer order is flag, contentId, contentType, launchType, false, launchUri. The
        // fifth slot is false even for the deep link, whose showConfirmPopup is true, so the
        // deep-link test expects {true, "ev-1001", "BTV_EVENT", "DEEP_LINKING", false, link}.
        assertArrayEquals(new Object[] {true, launch.get("contentId"), launch.get("contentType"),
                launch.get("launchType"), false, launch.get("launchUri")}, wasLaunchedExternally(app));
        assertArrayEquals(new Object[] {false, "empty", "empty", "empty", false, "empty"}, wasLaunchedExternally(app));
    }

    @Test
    public void aDeepLinkLaunchesItsContentWithAConfirmation() {
        // The "live" segment is expected to give the BTV_EVENT type, and a deep link is the only
        // case here with showConfirmPopup true.
        String link = "com.dorsafen.jado.deeplinking://content/live/ev-1001";
        StartedApp app = StartedApp.start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));

        assertLaunchedOnce(app, launch("ev-1001", "BTV_EVENT", "DEEP_LINKING", link, true));
    }

    @Test
    public void aSearchSuggestionLaunchesItsContent() {
        // The query "?VOD" becomes the content type, and the expected launchUri is the URI without
        // that query.
        StartedApp app = StartedApp.start(new Intent("com.dorsafen.google.SEARCH_ACTION",
                Uri.parse("content://com.dorsafen.uk.jado/video/vod-77?VOD")));

        assertLaunchedOnce(app, launch("vod-77", "VOD", "DEEP_LINKING", "content://com.dorsafen.uk.jado/video/vod-77", false));
    }

    @Test
    public void aReminderTappedWhileTheAppRunsLaunchesItsEvent() {
        StartedApp app = StartedApp.start();
        // A reminder carries only an event id; it is expected as a BTV_EVENT with an empty
        // launchUri.
        app.deliver(new Intent(LocalNotificationController.EVENT_REMINDER)
                .putExtra(LocalNotificationController.NOTIFICATION_EVENT_ID, "4242"));

        assertLaunchedOnce(app, launch("4242", "BTV_EVENT", "REMINDER", "", false));
    }

    @Test
    public void anIncompleteLaunchIsNotReported() {
        // The deep link has a type but no content id, and the reminder below has no event id.
        StartedApp app = StartedApp.start(new Intent(Intent.ACTION_VIEW,
                Uri.parse("com.dorsafen.jado.deeplinking://content/vod")));
        app.deliver(new Intent(LocalNotificationController.EVENT_REMINDER));

        assertEquals(0, app.events("launchedFromExternalEntity").size());
        assertArrayEquals(new Object[] {false, "empty", "empty", "empty", false, "empty"}, wasLaunchedExternally(app));
    }
}
