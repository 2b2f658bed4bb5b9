/*
 * Schedules and cancels event reminders for JavaScript and handles the exact-alarm permission.
 * create records whether the device is in TV mode, and initialize then picks a handler: a
 * TvReminderHandler backed by IonDatabase on TV, otherwise a MobileReminderHandler. Each reminder
 * method forwards to that handler and does nothing until initialize has set it.
 * eventIdToRequestCode turns numeric event ids into the int used as PendingIntent request code and
 * notification id elsewhere.
 */
package com.dorsafen.uk.jado.LocalNotifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.dorsafen.uk.jado.LocalNotifications.reminder.IRemainderHandler;
import com.dorsafen.uk.jado.LocalNotifications.reminder.MobileReminderHandler;
import com.dorsafen.uk.jado.LocalNotifications.reminder.TvReminderHandler;
import com.dorsafen.uk.jado.database.IonDatabase;

public class LocalNotificationController extends ReactContextBaseJavaModule implements LifecycleEventListener {

    public static final String NOTIFICATION_CHANNEL = "com.dorsafen.uk.jado.LocalNotifications.NOTIFICATION_CHANNEL";
    public static final String EVENT_REMINDER = "com.dorsafen.uk.jado.LocalNotifications.EVENT_REMINDER";
    public static final String NOTIFICATION_EVENT_ID = "eventId";
    public static final String TAG_REMINDER = "<REMINDER>";
    public static final String NOTIFICATION_TITLE = "title";
    public static final String NOTIFICATION_TEXT = "text";
    public static final String NOTIFICATION_IMAGE_URL = "imageUrl";
    public static final String NOTIFICATION_EVENT_START_TIME = "startTime";
    /**
     * Stays null until initialize runs, which is why every reminder method checks it.
     */
    private IRemainderHandler notificationHandler;
    private IonDatabase mIonDatabase;
    /**
     * Static and shared by all instances; each call to create overwrites it.
     */
    private static boolean isTV;

    private static final String TAG = "NotifyController";

    private LocalNotificationController(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    public static LocalNotificationController create(ReactApplicationContext reactContext) {
        UiModeManager uiModeManager = (UiModeManager) reactContext.getSystemService(Context.UI_MODE_SERVICE);
        isTV = uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
        return new LocalNotificationController(reactContext);
    }

    @Override
    public String getName() {
        return "LocalNotificationController";
    }

    @Override
    public void initialize() {
        // The handler and lifecycle listener are only set up when a context is present.
        if (getReactApplicationContext() != null) {
            if (isTV) {
                mIonDatabase = IonDatabase.getIonDatabase(getReactApplicationContext());
                notificationHandler = new TvReminderHandler(mIonDatabase);
            } else {
                notificationHandler = new MobileReminderHandler(getReactApplicationContext());
            }
            // Registration makes the host lifecycle hooks below fire; they currently do nothing.
            getReactApplicationContext().addLifecycleEventListener(this);
        }
    }

    @Override
    public void onHostResume() {
    }

    @Override
    public void onHostPause() {
    }

    @Override
    public void onHostDestroy() {
    }

    @ReactMethod
    public void createLocalRemindNotification(String title, String pressForMore, String subtitle, String imageUrl, int reminderTime, String eventId) {
        Log.d(TAG, TAG_REMINDER + " createLocalRemindNotification: reminderTime " + reminderTime + " notificationHandler isInitialize=" + (notificationHandler != null));
        if (notificationHandler != null) {
            notificationHandler.setReminder(title, subtitle, eventId, imageUrl, reminderTime);
        }
    }

    @ReactMethod
    public void removeLocalRemindNotification(String eventId) {
        if (notificationHandler != null) {
            notificationHandler.cancelReminder(eventId);
        }
    }

    @ReactMethod
    public void removeAllReminders(int startTime) {
        if (notificationHandler != null) {
            notificationHandler.cancelAllReminders(startTime);
        }
    }

    @ReactMethod
    public void cancelAllReminders() {
        if (notificationHandler != null) {
            notificationHandler.cancelAllReminders();
        }
    }

    /**
     * Synchronous, so JavaScript gets the boolean directly. TV devices and versions before S
     * always report true; otherwise the answer is canScheduleExactAlarms, and a missing
     * AlarmManager gives false.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean checkReminderPermission() {
        boolean isPermissionReady = true;
        if (!isTV && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AlarmManager alarmManager = (AlarmManager) getReactApplicationContext().getSystemService(Context.ALARM_SERVICE);
            isPermissionReady = alarmManager != null && alarmManager.canScheduleExactAlarms();
        }
        return isPermissionReady;
    }

    /**
     * Opens the system screen where the user grants exact alarms for this package. Returns early
     * when there is no current activity, on TV, before S, or when the permission is already held.
     */
    @ReactMethod
    public void requestScheduleAlarmPermissions() {
        Activity mainActivity = getReactApplicationContext().getCurrentActivity();
        if (mainActivity == null) {
            Log.e(TAG, "activity is null.");
            return;
        }
        UiModeManager uiModeManager = (UiModeManager) mainActivity.getSystemService(Context.UI_MODE_SERVICE);
        // TV mode is read afresh from the activity here rather than from the static flag.
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            Log.e(TAG, "Either Mode is TV or SDK_INT < S.....");
            return;
        }
        AlarmManager alarmManager = (AlarmManager) mainActivity.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager.canScheduleExactAlarms()) {
            Log.e(TAG, "Its already have canScheduleExactAlarms permission.");
            return;
        }
        Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:" + mainActivity.getPackageName()));
        mainActivity.startActivity(intent);
    }

    /**
     * Reads the id as decimal digits, e.g. "4052" gives 0, 4, 40, 405, 4052. Each character adds
     * its offset from '0', so a non-digit such as 'a' adds 49; an empty id yields 0, a null id
     * throws, and values beyond int range wrap silently.
     */
    public static int eventIdToRequestCode(String eventId) {
        int value = 0;
        for (int i = 0; i < eventId.length(); ++i) {
            int digit = eventId.charAt(i) - '0';
            value = (value * 10) + digit;
        }
        return value;
    }

}
