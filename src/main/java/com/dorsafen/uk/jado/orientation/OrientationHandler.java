/*
 * React Native module that lets JS lock the activity to portrait or landscape, or release the lock
 * once the device has physically turned. The constructor registers a rotation-vector listener that
 * keeps the current roll in approximate degrees. orientationAllowAll does not unlock at once: it
 * snapshots that roll and sets a waiting flag. When auto-rotate is on and the sensor later reports
 * a roll more than 80 from the snapshot, a one-shot timer sets SCREEN_ORIENTATION_UNSPECIFIED
 * after one second. Either lock call clears the flag and cancels any pending timer.
 */
package com.dorsafen.uk.jado.orientation;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.provider.Settings;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.Timer;
import java.util.TimerTask;

public class OrientationHandler extends ReactContextBaseJavaModule {

    public static final String LANDSCAPE_EVENT = "LANDSCAPELEFT";
    public static final String PORTRAIT_EVENT = "PORTRAIT";
    /**
     * A new Timer is made after each cancel, because a cancelled Timer can't schedule tasks again.
     */
    private Timer unlockTimer = new Timer();
    /**
     * Latest roll from the sensor, written on every rotation event while auto-rotate is on.
     */
    private float roll = 0.0f;
    private float lastRoll = 0.0f;
    /**
     * Set by orientationAllowAll and cleared when the unlock is scheduled or a lock call arrives.
     */
    private boolean orientationUnspecifiedWaiting = false;

    OrientationHandler(ReactApplicationContext reactApplicationContext) {
        super(reactApplicationContext);
        checkLocking();

    }

    @ReactMethod
    public void shouldLockLayerRotation(Boolean shouldLockBasedOnScreenSize) {
    }

    private SensorManager getSensorManager() {
        return (SensorManager) getReactApplicationContext().getSystemService(Context.SENSOR_SERVICE);
    }

    private final SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // The setting is read on every event; while auto-rotate is off, no unlock is scheduled
            // and the waiting flag stays set.
            boolean autoRotateOn = (Settings.System.getInt(getReactApplicationContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1);
            if (autoRotateOn) {
                if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
                    // Convert the rotation-vector to a 3x3 matrix.
                    float[] rotationMatrix = new float[9];
                    float[] transformedRotationMatrix = new float[9];
                    SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
                    // Axes are remapped with AXIS_X and AXIS_Z before getOrientation, so
                    // orientation[2] is measured in that remapped frame.
                    SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, transformedRotationMatrix);

                    float[] orientation = new float[3];
                    SensorManager.getOrientation(transformedRotationMatrix, orientation);
                    roll = orientation[2];
                    // Radians times 57 gives about degrees: a roll of 1.5708 rad becomes about
                    // 89.5. The absolute value folds left and right tilts together, so turning to
                    // either landscape side moves it from about 0 toward about 90.
                    roll = Math.abs(57.0f * roll);

                    float diff = roll - lastRoll;
                    // Worked example: with a snapshot of 2, a roll of 85 gives diff 83 > 80 and
                    // schedules the unlock, while 75 gives 73 and waits. The test is strict.
                    if (orientationUnspecifiedWaiting && Math.abs(diff) > 80) {
                        // Cleared first so that later events from the same turn don't schedule
                        // again.
                        orientationUnspecifiedWaiting = false;
                        if (unlockTimer != null) {
                            unlockTimer.cancel();
                        }
                        unlockTimer = new Timer();
                        unlockTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // The activity is fetched again when the timer fires, because it
                                // may be gone after the one-second delay.
                                Activity activity = getCurrentActivity();
                                if (activity != null) {
                                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                                }
                            }
                        }, 1000);
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private void checkLocking() {
        SensorManager sensorManager = getSensorManager();
        // The listener is registered once, at construction, at the fastest sensor rate, and
        // unregistered when the module is torn down.
        sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_FASTEST);
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        getSensorManager().unregisterListener(sensorEventListener);
    }

    @ReactMethod
    public void orientationAllowAll() {

        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        // Repeated calls while waiting keep the first snapshot instead of moving the baseline.
        if (orientationUnspecifiedWaiting) {
            return;
        }
        // The roll at this moment becomes the baseline that the sensor compares against.
        lastRoll = roll;
        orientationUnspecifiedWaiting = true;
    }


    @ReactMethod
    public void orientationLockToLandscape(String side) {

        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        // Clearing the flag and cancelling the timer before locking stops a queued unlock from
        // undoing this lock.
        orientationUnspecifiedWaiting = false;
        if (unlockTimer != null)
            unlockTimer.cancel();
        // Only the exact string "LANDSCAPERIGHT" gives reverse landscape; any other value gives
        // normal landscape, and a null side throws.
        if (side.equals("LANDSCAPERIGHT")) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    public boolean isTablet() {
        // The masked size is compared to LARGE, so LARGE and XLARGE screens count as tablets and
        // NORMAL or SMALL do not.
        return (getReactApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @ReactMethod
    public void orientationLockToPortrait() {

        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        orientationUnspecifiedWaiting = false;
        if (unlockTimer != null)
            unlockTimer.cancel();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public String getName() {
        // JS reaches this module under this name.
        return "OrientationHandler";
    }

}
