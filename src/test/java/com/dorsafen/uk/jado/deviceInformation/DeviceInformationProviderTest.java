/*
 * Sets a system feature and the serial number on Robolectric's shadows, then checks what
 * DeviceInformationProvider resolves. The device JSON is compared against Build.VERSION and the
 * display metrics.
 */
package com.dorsafen.uk.jado.deviceInformation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.util.DisplayMetrics;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.function.Consumer;

import testsupport.StartedApp;

/** DeviceInformationProvider as JavaScript calls it: what the device says of itself. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInformationProviderTest {

    private static Object answer(Consumer<Promise> call) {
        // The "no answer" default tells a method that never settled apart from one that settled
        // with null. Resolve and reject both store their first argument.
        Object[] answer = {"no answer"};
        call.accept(new PromiseImpl(args -> answer[0] = args[0], args -> answer[0] = args[0]));
        return answer[0];
    }

    @Test
    public void theDevicesSystemScreenHardwareAndSerial() throws Exception {
        StartedApp app = StartedApp.start();
        // The hardware type asserted below depends on this declared feature.
        shadowOf(app.application.getPackageManager()).setSystemFeature("amazon.hardware.fire_tv", true);
        ShadowBuild.setSerial("JADO-0042");
        DeviceInformationProvider provider = app.module(DeviceInformationProvider.class);

        // getDeviceInformation resolves a JSON string, and its fields sit under the "device"
        // object.
        JSONObject device = new JSONObject((String) answer(provider::getDeviceInformation)).getJSONObject("device");
        DisplayMetrics metrics = app.application.getResources().getDisplayMetrics();
        assertEquals(Build.VERSION.RELEASE, device.getJSONObject("OS").getString("version"));
        assertEquals("fireTV", device.getJSONObject("hardware").getString("type"));
        assertEquals(metrics.widthPixels, device.getJSONObject("screen").getInt("width"));
        assertEquals(metrics.densityDpi, device.getJSONObject("screen").getInt("density"));
        assertEquals("JADO-0042", answer(provider::getSerialNumber));
    }
}
