/*
 * Schedules and cancels event reminders on phones as exact wake-up alarms that broadcast to
 * ReminderReceiver, one alarm per event. setReminder builds the broadcast intent, records the
 * event's reminder time in the "mobile_reminders" preferences and sets the alarm. cancelReminder
 * rebuilds a matching PendingIntent from the same request code to remove the alarm and its
 * preference entry. Both bulk cancels walk those stored entries and call cancelReminder for each
 * one, so only reminders recorded by setReminder can be found.
 */
package com.dorsafen.uk.jado.LocalNotifications.reminder;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.dorsafen.uk.jado.LocalNotifications.LocalNotificationController;
import com.dorsafen.uk.jado.LocalNotifications.ReminderReceiver;

import java.util.Calendar;
import java.util.Map;

public class MobileReminderHandler implements IRemainderHandler {
    private static final String TAG = "MobileReminder";

    private Context context;

    public MobileReminderHandler(Context context) {
        this.context = context;
    }


    @SuppressLint("UnspecifiedImmutableFlag")
    @Override
    public void setReminder(String title, String subtitle, String eventId, String imageUrl, long reminderTime) {
        Log.d(TAG, "<REMINDER>Mobile setReminder: ");
        Intent intent = new Intent(context, ReminderReceiver.class);
        intent.putExtra("eventId", eventId);
        intent.putExtra("text", subtitle);
        intent.putExtra("title", title);
        intent.putExtra("imageUrl", imageUrl);
        // ReminderReceiver is switched to enabled before any alarm targets it, so the broadcast
        // can be delivered even if the component was disabled earlier.
        ComponentName receiver = new ComponentName(context, ReminderReceiver.class);
        PackageManager pm = context.getPackageManager();
        // DONT_KILL_APP keeps the running process alive while the state changes.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        // cancelReminder derives the request code the same way from the eventId. With
        // FLAG_UPDATE_CURRENT, a second call for the same event updates the existing PendingIntent
        // instead of creating another one.
        int requestCode = LocalNotificationController.eventIdToRequestCode(intent.getStringExtra("eventId"));
        PendingIntent pIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            pIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        else {
            pIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        // reminderTime is in seconds and AlarmManager takes milliseconds, so 1700000000 becomes
        // 1700000000000.
        calendar.setTimeInMillis(reminderTime * 1000L);
        // The time is recorded before the permission check below, so an event is stored even when
        // no alarm ends up set.
        reminders().edit().putLong(eventId, reminderTime).apply();
        // On API 31 and later the alarm is set only if canScheduleExactAlarms() allows it.
        // Otherwise nothing is scheduled and no error is raised.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (manager.canScheduleExactAlarms()) {
                manager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);
            }
        } else {
            manager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);
        }
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    @Override
    public void cancelReminder(String eventId) {
        Log.d(TAG, "<REMINDER>Mobile cancelReminder: ");
        int requestCode = LocalNotificationController.eventIdToRequestCode(eventId);
        reminders().edit().remove(eventId).apply();
        // PendingIntent matching ignores extras, so this bare intent with the same component and
        // request code still finds the PendingIntent that setReminder created.
        Intent intent = new Intent(context, ReminderReceiver.class);
        PendingIntent pIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            pIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        else
            pIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        manager.cancel(pIntent);
        // Cancelling the PendingIntent as well as the alarm removes it from the system, so a later
        // lookup with this request code does not reuse it.
        pIntent.cancel();
    }

    @Override
    public void cancelAllReminders(long startTime) {
        Log.d(TAG, "<REMINDER>cancelAllReminders: ");
        for (Map.Entry<String, ?> reminder : reminders().getAll().entrySet()) {
            // Each stored value is a seconds-based Long written by setReminder, so startTime must
            // also be in seconds to match.
            if ((Long) reminder.getValue() == startTime) {
                cancelReminder(reminder.getKey());
            }
        }
    }

    @Override
    public void cancelAllReminders() {
        Log.d(TAG, "<REMINDER>cancelAllReminders: ");
        for (String eventId : reminders().getAll().keySet()) {
            cancelReminder(eventId);
        }
    }

    /**
     * The reminder time, in seconds, of each event whose alarm is set here, so that alarms can be
     * found by time.
     */
    private SharedPreferences reminders() {
        return context.getSharedPreferences("mobile_reminders", Context.MODE_PRIVATE);
    }

}
