/*
 * Checks MainActivity's keep-watching timer from outside. Keys are dispatched to the activity,
 * time is advanced with noKeyFor through DelayedWork's "KeepWatching" work, and the KEEPWATCHING
 * and onKeyDown events sent to JavaScript are read. The default timeout is 14,400,000 ms.
 * readDynamicConfig swaps in another timeout, where 0 arms nothing. While the prompt shows, only
 * the centre key is acted on; after that, keys reach JavaScript again and re-arm the timer.
 */
package com.dorsafen.uk.jado.keepwatching;

import static dorsafen.otv.sdk.PlayerTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.view.KeyEvent;

import androidx.work.impl.model.WorkSpec;

import com.dorsafen.uk.jado.DelayedWork;
import com.dorsafen.uk.jado.config.ConfigProvider;
import com.dorsafen.uk.jado.config.JsonConverter;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import testsupport.StartedApp;

/**
 * The keep-watching prompt: MainActivity's timer, armed by each key, asks JavaScript whether the
 * viewer still watches once no key came for the platform config's keepWatchingTimeoutInMillis.
 */
@RunWith(RobolectricTestRunner.class)
public class KeepWatchingTest {

    /** The show flag of each KEEPWATCHING event sent to JavaScript. */
    private static List<Boolean> prompts(StartedApp app) {
        List<Boolean> shows = new ArrayList<>();
        // Events are read in the order they were sent, so the list is the prompt's show and hide
        // history.
        for (Object event : app.events(KeepWatchingWorker.KEEP_WATCHING)) {
            shows.add(((ReadableMap) event).getBoolean("show"));
        }
        return shows;
    }

    private static void press(StartedApp app, int keyCode) {
        app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // Idling after the key pair lets posted work finish before the assertions.
        StartedApp.idle();
    }

    /** Lets that long pass with no key, and gives the waits of the timers that ran out. */
    private static List<Long> noKeyFor(long millis) throws Exception {
        List<Long> waits = new ArrayList<>();
        for (WorkSpec timer : DelayedWork.runDueWithin("KeepWatching", millis)) {
            // A fired timer's initialDelay is the wait it was armed with, for example 14_400_000
            // for the default.
            waits.add(timer.initialDelay);
        }
        return waits;
    }

    /** JavaScript hands the app its dynamic config, with the timeout in its platform config. */
    private static void readDynamicConfig(StartedApp app, int keepWatchingTimeoutInMillis) throws Exception {
        Object[] resolved = new Object[1];
        app.module(ConfigProvider.class).readDynamicConfig(JsonConverter.convertJsonToMap(new JSONObject(Map.of("platformconfig",
                Map.of("keepWatchingTimeoutInMillis", keepWatchingTimeoutInMillis)))),
                new PromiseImpl(args -> resolved[0] = args[0], args -> fail(String.valueOf(args[0]))));
        assertNotNull(resolved[0]);
    }

    @Test
    public void withNoKeyForTheTimeoutThePromptShowsAndOnlyTheCentreKeyLeavesIt() throws Exception {
        StartedApp app = StartedApp.start();
        // One minute short of 14,400,000 ms nothing fires; over the full span a single timer with
        // exactly that delay fires.
        assertEquals(List.of(), noKeyFor(14_400_000 - 60_000));
        assertEquals(List.of(14_400_000L), noKeyFor(14_400_000));
        runUntil("the prompt", () -> prompts(app).equals(List.of(true)));

        // While the prompt shows, down and back are not sent as onKeyDown and arm no timer, so
        // another full span passes with nothing firing.
        press(app, KeyEvent.KEYCODE_DPAD_DOWN);
        press(app, KeyEvent.KEYCODE_BACK);
        assertEquals(0, app.events("onKeyDown").size());
        assertEquals(List.of(), noKeyFor(14_400_000));

        // The centre key hides the prompt, sending show false, and is not passed on as a key
        // either.
        press(app, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(List.of(true, false), prompts(app));
        assertEquals(0, app.events("onKeyDown").size());
        // Once the prompt is gone, keys reach JavaScript again and re-arm the default timer.
        press(app, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(1, app.events("onKeyDown").size());
        assertEquals(List.of(14_400_000L), noKeyFor(14_400_000));
        runUntil("the prompt again", () -> prompts(app).equals(List.of(true, false, true)));
    }

    @Test
    public void theTimerStopsWithTheAppAndTakesTheUpdatedTimeoutWhereZeroDisablesIt() throws Exception {
        StartedApp app = StartedApp.start();
        // Pausing and stopping hides the prompt and leaves no pending timer, even over a huge
        // span.
        app.controller.pause().stop();
        assertEquals(List.of(false), prompts(app));
        assertEquals(List.of(), noKeyFor(Long.MAX_VALUE / 2));

        app.controller.restart().resume();
        // With a timeout of 0, a key press arms no timer.
        readDynamicConfig(app, 0);
        press(app, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(List.of(), noKeyFor(Long.MAX_VALUE / 2));

        readDynamicConfig(app, 60_000);
        press(app, KeyEvent.KEYCODE_DPAD_DOWN);
        // With 60,000 ms, the next key arms one timer with that delay. Its prompt follows the
        // earlier false event.
        assertEquals(List.of(60_000L), noKeyFor(60_000));
        runUntil("the prompt", () -> prompts(app).equals(List.of(false, true)));
    }
}
