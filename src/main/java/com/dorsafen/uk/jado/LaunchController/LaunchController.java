/*
 * Gives JavaScript a one-shot read of launch details kept in the default shared preferences under
 * MainActivity's launch keys. wasLaunchedExternally reads the content id, type, launch type and
 * URI, then resets all four to MainActivity.EMPTY_CONTENT_ID before answering, so only the first
 * call after those keys are written reports an external launch.
 */
package com.dorsafen.uk.jado.LaunchController;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.dorsafen.uk.jado.MainActivity;

public class LaunchController extends ReactContextBaseJavaModule {

    private LaunchController(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    public static LaunchController create(ReactApplicationContext reactContext) {
        return new LaunchController(reactContext);
    }

    @ReactMethod
    public void wasLaunchedExternally(final Callback callback) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getReactApplicationContext());
        String contentId = prefs.getString(MainActivity.LAUNCH_CONTENT_ID, MainActivity.EMPTY_CONTENT_ID);
        String contentType = prefs.getString(MainActivity.LAUNCH_CONTENT_TYPE, MainActivity.EMPTY_CONTENT_ID);
        String launchType = prefs.getString(MainActivity.LAUNCH_TYPE, MainActivity.EMPTY_CONTENT_ID);
        String launchUri = prefs.getString(MainActivity.LAUNCH_URI, MainActivity.EMPTY_CONTENT_ID);

        // The launch counts as external only when the stored content id differs from the empty
        // marker; the other three values play no part in this test.
        boolean launchedExternally = contentId.contentEquals(MainActivity.EMPTY_CONTENT_ID) == false;

        // Reset happens before the callback runs, so a repeated call from JavaScript reports no
        // external launch.
        clearContentId();
        // JavaScript receives these as positional arguments in this order; the fifth is always
        // false.
        callback.invoke(launchedExternally, contentId, contentType, launchType, false, launchUri);
    }

    @ReactMethod
    public void clearContentId() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getReactApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(MainActivity.LAUNCH_CONTENT_ID, MainActivity.EMPTY_CONTENT_ID);
        editor.putString(MainActivity.LAUNCH_CONTENT_TYPE, MainActivity.EMPTY_CONTENT_ID);
        editor.putString(MainActivity.LAUNCH_TYPE, MainActivity.EMPTY_CONTENT_ID);
        editor.putString(MainActivity.LAUNCH_URI, MainActivity.EMPTY_CONTENT_ID);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an immediate later read already sees the reset.
        editor.apply();
    }

    @Override
    public String getName() {
        return "LaunchController";
    }
}
