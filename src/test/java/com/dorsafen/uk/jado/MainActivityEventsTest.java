/*
 * Checks what MainActivity sends to JavaScript, read back from StartedApp's recorded events. It
 * covers orientation buckets from a shadow accelerometer and from configuration changes, and key
 * or channel events from intents matched against the platform config's customIntents table. Each
 * helper pulls one field out of every recorded payload, so a test can compare a whole sequence at
 * once.
 */
package com.dorsafen.uk.jado;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;

import com.dorsafen.uk.jado.config.Config;
import com.facebook.react.bridge.ReadableMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

import testsupport.StartedApp;

/**
 * MainActivity's own events: the device's orientation from its sensor and from configuration
 * changes, and custom intents from the platform config's customIntents table.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityEventsTest {

    private static List<String> orientations(StartedApp app, String event) {
        List<String> orientations = new ArrayList<>();
        for (Object data : app.events(event)) {
            // Each payload nests its data in a map keyed by the event's own name, so the name is
            // used twice: once to pick the events and once to open that map.
            orientations.add(((ReadableMap) data).getMap(event).getString("orientation"));
        }
        return orientations;
    }

    @Test
    public void theSensorsOrientationBucketsGoToJavaScriptOncePerChange() {
        // The sensor is added to the shadow SensorManager before StartedApp.start(), so it is
        // there from the activity's start onward.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(accelerometer);
        StartedApp app = StartedApp.start();

        // Gravity along the device's axes: upright, left side down (twice), right side down, upside down.
        for (float[] gravity : new float[][] {{0, 9.8f, 0}, {9.8f, 0, 0}, {9.8f, 0.5f, 0}, {-9.8f, 0, 0}, {0, -9.8f, 0}}) {
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(gravity).build(), accelerometer);
        }

        // Five readings give three events. The first upright reading sends nothing, and the
        // slightly tilted second left-side-down reading lands in the same bucket as the one before
        // it, so it is not sent again.
        assertEquals(List.of("LANDSCAPELEFT", "LANDSCAPERIGHT", "PORTRAITUPSIDEDOWN"),
                orientations(app, "deviceOrientationNotification"));

        // Once the activity is gone, turning the device upright tells JavaScript nothing.
        app.controller.pause().stop().destroy();
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {0, 9.8f, 0}).build(), accelerometer);
        // The count stays at 3, so the upright reading after destroy added nothing.
        assertEquals(3, orientations(app, "deviceOrientationNotification").size());
    }

    @Test
    public void aConfigurationChangeTellsTheScreensOrientation() {
        StartedApp app = StartedApp.start();
        RuntimeEnvironment.setQualifiers("+land");
        app.controller.configurationChange();
        RuntimeEnvironment.setQualifiers("+port");
        app.controller.configurationChange();
        // Idles the main looper so any work queued on it has run before the events are read.
        StartedApp.idle();

        assertEquals(List.of("LANDSCAPELEFT", "PORTRAIT"), orientations(app, "orientationNotification"));
    }

    private static List<Object> homeKeys(StartedApp app) {
        List<Object> keys = new ArrayList<>();
        for (Object data : app.events("onKeyUp")) {
            // keyCode 3 is Android's KeyEvent.KEYCODE_HOME.
            keys.add(((ReadableMap) data).getInt("keyCode"));
        }
        return keys;
    }

    private static Intent home() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
    }

    @Test
    public void aCustomIntentSendsItsKeyOnAColdStartAndWhileRunning() {
        StartedApp app = StartedApp.start(home());
        assertEquals(List.of(3), homeKeys(app));

        app.deliver(home());
        // A plain ACTION_MAIN without the home category matches no entry, so the list grows only
        // by the home intent's key.
        app.deliver(new Intent(Intent.ACTION_MAIN));
        assertEquals(List.of(3, 3), homeKeys(app));

        // The entry is blocked in the background.
        app.activity.isAppInBackground = true;
        app.deliver(home());
        assertEquals(List.of(3, 3), homeKeys(app));
    }

    @Test
    public void aChannelSwitchIntentSendsTheChannelNumber() throws Exception {
        StartedApp app = StartedApp.start();
        // The entry is put into the object that Config.getPlatformConfig returns, and the
        // delivered URI then matches it, as the event below shows.
        Config.getPlatformConfig(app.activity).getJSONObject("customIntents")
                .put("jado://channel/switch", new JSONObject().put("isChannelSwitch", true));
        app.deliver(new Intent(Intent.ACTION_VIEW, Uri.parse("jado://channel/switch?input=105")));

        assertEquals(1, app.events("SwitchChannelViaGoogleAssist").size());
        // The number comes from the URI's input parameter and arrives as the string "105".
        assertEquals("105", ((ReadableMap) app.events("SwitchChannelViaGoogleAssist").get(0)).getString("CHANNEL_NUMBER"));
    }
}
