/*
 * Gives React Native JavaScript control over immersive mode for the current activity's window.
 * Each exposed method posts its window change to the UI thread with UiThreadUtil. The auto variant
 * picks a flag set from the display's pixel width and height. Portrait hides only the navigation
 * bar, while landscape also hides the status bar and dims. Failures are caught and logged, not
 * reported back to JavaScript. The module is a lazily created singleton held in a static field.
 */
package com.dorsafen.uk.jado.navBarImmersiveToggle;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;

public class NavBarImmersiveToggle extends ReactContextBaseJavaModule
{
    private enum Orientation {
        PORTRAIT,
        LANDSCAPE,
        UNKNOWN
    }

    private static final String TAG = "NavBar Immersive Mode";
    private static NavBarImmersiveToggle instance;
    /**
     * Records the last immersive layout applied, and stays UNKNOWN until one of the immersive
     * methods runs.
     */
    private Orientation orientation = Orientation.UNKNOWN;


    private NavBarImmersiveToggle(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Builds the module on the first call and returns the same instance afterwards, ignoring the
     * context passed on later calls.
     */
    public static NavBarImmersiveToggle create(ReactApplicationContext reactContext)
    {
        if (null == instance)
        {
            instance = new NavBarImmersiveToggle(reactContext);
        }

        return instance;
    }

    public static NavBarImmersiveToggle getInstance()
    {
        return instance;
    }

    private void goAndroidPortraitImmersive() {
        // Any exception, such as from a missing activity, is logged, and the window flags stay as
        // they were.
        try {
            Window window = getCurrentActivity().getWindow();
            orientation = Orientation.PORTRAIT;
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | //2
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY); //0x1000
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
    }

    private void goAndroidLandscapeImmersive() {
        try {
            Window window = getCurrentActivity().getWindow();
            orientation = Orientation.LANDSCAPE;
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN | //4
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | //2
                            View.SYSTEM_UI_FLAG_LOW_PROFILE | //1
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY); //0x1000
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
    }

    @ReactMethod
    public void AndroidImmersiveModeAuto()
    {

        try {
            if (getCurrentActivity() != null && getCurrentActivity().getResources() != null) {
                // The metrics are read on the calling thread and only compared inside the posted
                // task.
                final DisplayMetrics displayMetrics = getCurrentActivity().getResources().getDisplayMetrics();
                final NavBarImmersiveToggle instance = this;
                UiThreadUtil.runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        final int width = displayMetrics.widthPixels;
                        final int height = displayMetrics.heightPixels;
                        // Example: 1080 by 1920 takes the portrait branch and 1920 by 1080 the
                        // landscape one. A square display matches neither and leaves the window
                        // flags untouched.
                        if (width < height)
                        {
                            instance.goAndroidPortraitImmersive();
                        }
                        else if (width > height)
                        {
                            instance.goAndroidLandscapeImmersive();
                        }
                    }
                });
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
    }

    @ReactMethod
    public void GoPortraitImmersive() {

        try {
            final NavBarImmersiveToggle instance = this;
            UiThreadUtil.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    instance.goAndroidPortraitImmersive();
                }
            });
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
    }

    @ReactMethod
    public void AndroidImmersiveModeOff() {
        try {
            UiThreadUtil.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    // Setting SYSTEM_UI_FLAG_VISIBLE replaces every flag set by the immersive
                    // methods, which brings back the status and navigation bars.
                    if (getCurrentActivity() != null && getCurrentActivity().getWindow() != null) {
                        getCurrentActivity().getWindow().
                                getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }
            });
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
    }

    @Override
    public String getName() {
        return "AndroidImmersive";
    }
}
