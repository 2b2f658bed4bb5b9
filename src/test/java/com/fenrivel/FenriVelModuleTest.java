/*
 * Checks that FenriVelModule.restart schedules an alarm that relaunches the app's launcher
 * activity and then ends the process. The package manager is first given a launcher activity, so
 * the module's launch-intent lookup finds one. A temporary SecurityManager intercepts System.exit,
 * and the alarm is then read back from Robolectric's shadow AlarmManager.
 */
package com.fenrivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.security.Permission;

import testsupport.StartedApp;

@RunWith(RobolectricTestRunner.class)
public class FenriVelModuleTest {

    /** Turns the module's System.exit into an exception, so the test JVM keeps running. */
    private static final class NoExit extends SecurityException {
    }

    @Test
    @SuppressWarnings("removal")
    public void restartSetsTheRelaunchAlarmForTheLaunchIntentThenExits() {
        Application app = RuntimeEnvironment.getApplication();
        // Registers MainActivity with a MAIN/LAUNCHER filter, so a launch-intent query for the
        // package resolves to it.
        ComponentName launcher = new ComponentName(app, "com.dorsafen.uk.jado.MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        // The module as JavaScript reaches it in the started app.
        FenriVelModule module = StartedApp.start().module(FenriVelModule.class);

        // Taken before restart runs, as the base for checking the alarm's trigger time.
        long before = System.currentTimeMillis();
        SecurityManager previous = System.getSecurityManager();
        // checkPermission is emptied so that only exit is refused. It throws NoExit, which the
        // catch below expects.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission permission) { }
            @Override public void checkExit(int status) { throw new NoExit(); }
        });
        try {
            module.restart();
            fail("restart() returned without ending the process");
        } catch (NoExit expected) {
            // the process would end here
        } finally {
            // Restored in finally, so later tests in the same JVM run without the exit block.
            System.setSecurityManager(previous);
        }

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.RTC, alarm.getType());
        // The trigger should be 100 ms after restart, with one second of slack for test timing:
        // with before at 10,000, any value from 9,100 to 11,100 passes.
        assertEquals(before + 100, alarm.getTriggerAtMs(), 1000);
        Intent relaunch = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(launcher, relaunch.getComponent());
        // The alarm launches an activity directly rather than going through a broadcast.
        assertEquals(true, shadowOf(alarm.operation).isActivity());
        // Android 12 and later refuse a PendingIntent that says neither immutable nor mutable.
        assertEquals(PendingIntent.FLAG_IMMUTABLE, shadowOf(alarm.operation).getFlags() & PendingIntent.FLAG_IMMUTABLE);
    }
}
