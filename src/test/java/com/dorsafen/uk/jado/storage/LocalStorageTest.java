/*
 * Drives the LocalStorage React module through its promise methods and checks each write against
 * the LocalStorageHandler singleton, the store native code reads, in both directions. The answer
 * helper turns each promise into a return value, and a call that has not settled its promise by
 * the time it returns reads as "no answer". The steps depend on the store state left by the steps
 * before them.
 */
package com.dorsafen.uk.jado.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Consumer;

import testsupport.StartedApp;

/** LocalStorage as JavaScript calls it, over the store that native code reads. */
@RunWith(RobolectricTestRunner.class)
public class LocalStorageTest {

    /**
     * The one-element array lets both lambdas write the result. Resolve stores its first argument
     * and any reject stores "rejected", so a failed assertion shows which path was taken.
     */
    private static Object answer(Consumer<Promise> call) {
        Object[] answer = {"no answer"};
        call.accept(new PromiseImpl(args -> answer[0] = args[0], args -> answer[0] = "rejected"));
        return answer[0];
    }

    @Test
    public void itemsSetFromJavaScriptAreThoseNativeCodeReadsAndTheOtherWayRound() {
        StartedApp app = StartedApp.start();
        LocalStorage storage = app.module(LocalStorage.class);
        String language = "@dorsafen.com-ion:language_code";

        assertEquals("success", answer(promise -> storage.setItem(language, "fr", promise)));
        assertEquals("fr", answer(promise -> storage.getItem(language, promise)));
        assertEquals("fr", LocalStorageHandler.getInstance().getString(language));
        // Written natively and read back through JavaScript, the reverse of the language check
        // above.
        LocalStorageHandler.getInstance().putBoolean("ion_pop_up_status", true);
        assertEquals(true, answer(promise -> storage.getItemBoolean("ion_pop_up_status", promise)));
        // A string item is no boolean: false, as for a missing one.
        assertEquals(false, answer(promise -> storage.getItemBoolean(language, promise)));

        // After removeItem, getItem resolves with null rather than rejecting.
        assertEquals("success", answer(promise -> storage.removeItem(language, promise)));
        assertNull(answer(promise -> storage.getItem(language, promise)));
        // clear also wipes items written natively: the boolean put through LocalStorageHandler
        // reads false afterwards.
        assertEquals("success", answer(promise -> storage.clear(promise)));
        assertEquals(false, answer(promise -> storage.getItemBoolean("ion_pop_up_status", promise)));
    }
}
