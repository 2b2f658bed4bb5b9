package com.dorsafen.uk.jado.uiUtilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.dorsafen.uk.jado.config.Config;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.views.view.ReactViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import dorsafen.otv.sdk.PlayerTestSupport;
import testsupport.LocalHttpServer;
import testsupport.StartedApp;

/** UiUtilities as JavaScript calls it: focus, animation, device facts, key pacing and reachability. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ShadowDnsResolver.class)
public class UiUtilitiesTest {

    /**
     * Resolve and reject values both go into one list, and the first is returned after idling. If
     * nothing settles, get(0) throws IndexOutOfBoundsException.
     */
    private static Object answer(Consumer<Promise> call) {
        List<Object> answers = new ArrayList<>();
        call.accept(new PromiseImpl(args -> answers.add(args[0]), args -> answers.add(args[0])));
        StartedApp.idle();
        return answers.get(0);
    }

    /**
     * Adds the view under the first child of the content view, where the module can find it by id.
     */
    private static ReactViewGroup addView(StartedApp app, int id) {
        ReactViewGroup view = new ReactViewGroup(app.activity);
        view.setId(id);
        ((ViewGroup) ((ViewGroup) app.activity.findViewById(android.R.id.content)).getChildAt(0)).addView(view);
        return view;
    }

    @Test
    public void focusAnimationSplashAndDeviceFacts() {
        StartedApp app = StartedApp.start();
        UiUtilities ui = app.module(UiUtilities.class);
        ReactViewGroup view = addView(app, 501);
        view.setFocusableInTouchMode(true);

        assertEquals("success", answer(promise -> ui.setCurrentFocusItem(501, promise)));
        assertTrue(view.isFocused());
        // Robolectric's activity shows as focused what its shadow is told, not the window's focus.
        shadowOf(app.activity).setCurrentFocus(view);
        assertEquals(501, answer(ui::getCurrentActiveFocusItem));
        // An id with no view behind it resolves with null rather than rejecting.
        assertNull(answer(promise -> ui.setCurrentFocusItem(999, promise)));

        boolean[] moved = new boolean[2];
        // Moves view 501 from 0 to 40 over 300 ms. Idling the looper for 400 ms lets the whole
        // animation finish before the first callback is checked.
        ui.translateY(501, 0, 40, 300, args -> moved[0] = true, args -> moved[1] = true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(moved[0]);
        // The target is in dp: at density 2.0, 40 becomes 80 px of Y.
        assertEquals(40 * app.activity.getResources().getDisplayMetrics().density, view.getY(), 0.01);
        // For the missing id, only the second callback may run, and it must run before translateY
        // returns, since the check follows with no idle. Calling the first callback would clear
        // moved[0].
        ui.translateY(999, 0, 40, 300, args -> moved[0] = false, args -> moved[1] = true);
        assertTrue(moved[0] && moved[1]);

        // The splash hide is posted, so the looper is idled before the window background is read
        // as black.
        ui.HideSpashScreen();
        StartedApp.idle();
        assertEquals(Color.BLACK, ((ColorDrawable) app.activity.getWindow().getDecorView().getBackground()).getColor());

        // getDeviceInformation resolves with the serial set on the shadow Build.
        ShadowBuild.setSerial("JADO-0042");
        assertEquals("JADO-0042", answer(ui::getDeviceInformation));
        assertEquals(Build.MANUFACTURER, answer(ui::getDeviceOS));
        // The accessibility settings call starts an activity with the general settings action.
        ui.launchAndroidAccessibilitySettings();
        assertEquals("android.settings.SETTINGS", shadowOf(app.activity).getNextStartedActivity().getAction());
    }

    @Test
    public void slowerKeyPressLetsOnlyEveryEighthRepeatThrough() {
        StartedApp app = StartedApp.start();
        app.module(UiUtilities.class).slowerKeyPress(true);
        for (int repeat = 0; repeat <= 16; repeat++) {
            app.activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, repeat));
        }
        assertEquals(3, app.events("onKeyDown").size());

        // With throttling off, even repeat 17 passes, bringing the count to 4.
        app.module(UiUtilities.class).slowerKeyPress(false);
        app.activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, 17));
        assertEquals(4, app.events("onKeyDown").size());
    }

    /**
     * Collects the "networkchange" string of each emitted event, in the order emitted.
     */
    private static List<String> networkStates(StartedApp app) {
        List<String> states = new ArrayList<>();
        for (Object event : app.events("networkchangeFromNative")) {
            states.add(((ReadableMap) event).getString("networkchange"));
        }
        return states;
    }

    /**
     * The module set up again, as React Native sets it up, over a platform config whose
     * reachability name is this machine: the bundled one names a server that resolves nowhere.
     */
    private static UiUtilities reachabilityCheckOnThisMachine(StartedApp app) throws Exception {
        // The module reads the platform config on initialize, so the config must change before the
        // module is set up again.
        Config.getPlatformConfig(app.activity).put("INetAddressUrl", "127.0.0.1");
        UiUtilities ui = app.module(UiUtilities.class);
        ui.initialize();
        return ui;
    }

    @Test
    public void aReachableLogoServerMeansOnline() throws Exception {
        StartedApp app = StartedApp.start();
        UiUtilities ui = reachabilityCheckOnThisMachine(app);
        // try-with-resources closes the server even if an assertion fails.
        try (LocalHttpServer server = new LocalHttpServer()) {
            server.respond("/logo.png", new LocalHttpServer.Response(200, "image/png", new byte[] {1}));
            ui.setChannelLogoURL(server.url("/logo.png"));
            ui.checkInternetConnection();
            // The check runs off the main thread, so the test polls until the first state appears.
            PlayerTestSupport.runUntil("a network state", () -> !networkStates(app).isEmpty());

            assertEquals(List.of("online"), networkStates(app));
            // The check fetched the logo URL itself, which proves the logo request is what decides
            // "online".
            assertEquals("/logo.png", server.requests().get(0).path);
        }
    }

    @Test
    public void anUnreachableLogoServerMeansOfflineAndARetryAfterTheTimeoutInSeconds() throws Exception {
        StartedApp app = StartedApp.start();
        UiUtilities ui = reachabilityCheckOnThisMachine(app);
        // The server is opened and closed at once, so its URL refuses connections.
        LocalHttpServer server = new LocalHttpServer();
        server.close();
        ui.setChannelLogoURL(server.url("/logo.png"));
        ui.checkInternetConnection();
        PlayerTestSupport.runUntil("a network state", () -> !networkStates(app).isEmpty());
        assertEquals(List.of("offline"), networkStates(app));

        // NetworkRetryTimeout is 5 in the bundled config.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Four seconds of looper time plus a short real wait leaves room for a too-early retry to
        // show up. There must still be only one state, because the retry comes after the
        // five-second timeout.
        Thread.sleep(200);
        assertEquals(1, networkStates(app).size());
        // Once the timeout has passed, the retry fails the same way and adds a second "offline".
        PlayerTestSupport.runUntil("the retry", () -> networkStates(app).size() == 2);
        assertEquals(List.of("offline", "offline"), networkStates(app));
    }
}
