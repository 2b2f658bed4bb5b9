/*
 * Each call builds a fresh React context and gets the module from its package, as the app does. It
 * asks for one level and returns the pattern Robolectric's vibrator shadow recorded. Each pattern
 * is a zero delay followed by a single pulse length.
 */
package com.dorsafen.uk.jado.HapticFeedback;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HapticFeedbackTest {

    private long[] vibrate(String level) {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        List<NativeModule> modules = new HapticFeedbackPackage().createNativeModules(context);
        // The cast relies on HapticFeedback being the first module the package creates.
        HapticFeedback module = (HapticFeedback) modules.get(0);
        module.vibrate(level);
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        return shadowOf(vibrator).getPattern();
    }

    @Test
    public void eachLevelVibratesForItsLengthOnce() {
        assertArrayEquals(new long[]{0, 20}, vibrate("light"));
        assertArrayEquals(new long[]{0, 40}, vibrate("medium"));
        assertArrayEquals(new long[]{0, 60}, vibrate("heavy"));
        // An unrecognised level such as "rigid" falls back to the light pulse of 20 ms.
        assertArrayEquals(new long[]{0, 20}, vibrate("rigid"));
    }
}
