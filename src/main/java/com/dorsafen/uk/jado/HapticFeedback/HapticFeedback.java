/*
 * Exposes one React Native method that plays a single short vibration on the device vibrator, with
 * the pulse length picked from a level string; getName gives the name under which scripts find the
 * module.
 */
package com.dorsafen.uk.jado.HapticFeedback;

import android.content.Context;
import android.os.Vibrator;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class HapticFeedback extends ReactContextBaseJavaModule {

    ReactApplicationContext reactContext;

    public static final String HAPTIC_IMPACT_LIGHT = "light";
    public static final String HAPTIC_IMPACT_MEDIUM = "medium";
    public static final String HAPTIC_IMPACT_HEAVY = "heavy";

    public HapticFeedback(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @ReactMethod
    public void vibrate(String level) {
        Vibrator vibrator = (Vibrator) reactContext.getSystemService(Context.VIBRATOR_SERVICE);
        // Returns early when the system gives no vibrator service, so the call does nothing
        // instead of failing.
        if (vibrator == null) return;

        // A 0 ms delay then 20 ms on; this default stays when the level matches no case, so
        // "strong" vibrates like "light".
        long pattern[] = {0, 20};

        switch (level) {
            case HAPTIC_IMPACT_LIGHT:
                pattern = new long[]{0, 20};
                break;
            case HAPTIC_IMPACT_MEDIUM:
                pattern = new long[]{0, 40};
                break;
            case HAPTIC_IMPACT_HEAVY:
                pattern = new long[]{0, 60};
                break;
        }
        // -1: play the pattern once, no repeat
        vibrator.vibrate(pattern, -1);
    }


    @NonNull
    @Override
    public String getName() {
        return "HapticFeedback";
    }
}
