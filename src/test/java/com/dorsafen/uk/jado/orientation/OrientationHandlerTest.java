/*
 * Checks how OrientationHandler's locks change the activity's requested orientation, and that
 * orientationAllowAll unlocks only once a rotation-vector event shows the device has turned while
 * auto-rotate is on. The sensor is registered with the shadowed SensorManager before the app
 * starts. Ending the activity must leave no sensor listeners.
 */
package com.dorsafen.uk.jado.orientation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import dorsafen.otv.sdk.PlayerTestSupport;
import testsupport.StartedApp;

/** OrientationHandler as JavaScript calls it: locks, and an unlock once the device has turned. */
@RunWith(RobolectricTestRunner.class)
public class OrientationHandlerTest {

    @Test
    public void locksSetTheActivitysOrientationAndAllowAllUnlocksOnceTheDeviceTurns() throws Exception {
        // The rotation-vector sensor is added before StartedApp.start(), so it already exists when
        // the module is set up.
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(rotation);
        StartedApp app = StartedApp.start();
        OrientationHandler orientation = app.module(OrientationHandler.class);

        // "LANDSCAPERIGHT" maps to reverse landscape and "LANDSCAPELEFT" to landscape.
        orientation.orientationLockToLandscape("LANDSCAPERIGHT");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, app.activity.getRequestedOrientation());
        orientation.orientationLockToLandscape("LANDSCAPELEFT");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, app.activity.getRequestedOrientation());
        orientation.orientationLockToPortrait();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.activity.getRequestedOrientation());

        // orientationAllowAll does not unlock at once: the orientation stays portrait until a turn
        // is seen.
        orientation.orientationAllowAll();
        // Turned a quarter about the device's long axis: a roll of about 90 degrees.
        float[] turned = {0, (float) Math.sin(Math.PI / 4), 0};
        // The rotation vector is the rotation axis times sin(θ/2). Here y is sin(π/4) ≈ 0.707, so
        // θ/2 is 45° and the turn is 90° about the y axis.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation).setValues(turned).build(), rotation);
        // With auto-rotate off the turn is not seen.
        Thread.sleep(1500);
        // The 1.5-second pause gives any delayed handling time to run, so the unchanged portrait
        // lock shows the event was ignored.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.activity.getRequestedOrientation());

        // Setting ACCELEROMETER_ROTATION to 1 turns auto-rotate on. After that, the same event
        // must change the orientation to UNSPECIFIED.
        Settings.System.putInt(app.activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation).setValues(turned).build(), rotation);
        PlayerTestSupport.runUntil("the unlock", () -> app.activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        // Torn down with the React context, the module stops listening to the sensor.
        app.controller.pause().stop().destroy();
        // Destroying the activity must unregister every listener from the SensorManager.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }
}
