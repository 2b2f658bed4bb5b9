/*
 * Delivers due reminders to JavaScript on TV devices. handleReminders queries IonDatabase on the
 * disk-IO executor for reminders with the given start time, turns each into a map of title, event
 * id and start time, and sends them together as one tvReminder event through LaunchContentEmitter.
 */
package com.dorsafen.uk.jado.LocalNotifications;

import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.dorsafen.uk.jado.database.IonDatabase;
import com.dorsafen.uk.jado.database.ReminderEntity;
import com.dorsafen.uk.jado.uiUtilities.IonExecutors;

import java.util.List;

public class TvReminderNotification {

    private IonDatabase mIonDataBase;
    /**
     * Captured once when this object is built: if LaunchContentEmitter.create has not yet run it
     * stays null and no reminders are sent, and a later replacement instance is not seen.
     */
    private LaunchContentEmitter launchContentEmitter = LaunchContentEmitter.getInstance();
    private IonExecutors ionExecutors = IonExecutors.getInstance();

    public TvReminderNotification(IonDatabase ionDatabase) {
        mIonDataBase = ionDatabase;
    }

    private WritableMap mapOfReminder(ReminderEntity reminderEntity) {
        WritableMap writableMap = new WritableNativeMap();
        writableMap.putString(LocalNotificationController.NOTIFICATION_TITLE, reminderEntity.getEvent_title());
        writableMap.putString(LocalNotificationController.NOTIFICATION_EVENT_ID, reminderEntity.getEvent_id());
        // WritableMap holds no long, so the start time is cast to int; values beyond int range
        // wrap.
        writableMap.putInt(LocalNotificationController.NOTIFICATION_EVENT_START_TIME, (int)reminderEntity.getStart_time());
        return writableMap;
    }

    public void handleReminders(long startTime) {
        Log.d("TVReminder", "<REMINDER>handleReminders: StartTime " + startTime);
        // The query runs on the disk-IO executor, so the caller's thread is not blocked; results
        // are sent from that thread.
        ionExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                List<ReminderEntity> reminderEntityList = mIonDataBase.reminderDAO().getReminderByStartTime(startTime);
                Log.d("TVReminder", "<REMINDER>handleReminders run: " + reminderEntityList.size());
                if (!reminderEntityList.isEmpty()) {
                    WritableArray writableArray = Arguments.createArray();
                    for (ReminderEntity reminderEntity : reminderEntityList) {
                        writableArray.pushMap(mapOfReminder(reminderEntity));
                    }
                    Log.d("TVReminder", "<REMINDER>run: " + writableArray.size());
                    // Reminders found while no emitter exists are dropped.
                    if (writableArray.size() > 0 && launchContentEmitter != null) {
                        launchContentEmitter.sendTVReminder(writableArray);
                    }
                }
            }
        });
    }

}
