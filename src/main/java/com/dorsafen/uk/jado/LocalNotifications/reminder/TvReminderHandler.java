/*
 * Handles TV reminders by storing each one in the app database and queueing a delayed WorkManager
 * job that runs ReminderWorkManager. Every database read and write runs on the diskIO executor, so
 * the public methods return before the work is done. For a given start time, only the first stored
 * reminder queues a job. Later events at that start time get database rows only. Cancelling
 * deletes database rows only and leaves queued work requests untouched.
 */
package com.dorsafen.uk.jado.LocalNotifications.reminder;

import android.util.Log;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.dorsafen.uk.jado.database.IonDatabase;
import com.dorsafen.uk.jado.database.ReminderEntity;
import com.dorsafen.uk.jado.uiUtilities.IonExecutors;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class TvReminderHandler implements IRemainderHandler {
    private static final String TAG = "TvNotificationHandler";
    // the reminder fires this long before the event starts
    private static final long REMINDER_INTERVAL_MILLIS_TV = 30000L;
    /**
     * Sent to the worker as the "workRequestType" input value.
     */
    private static final String REMINDER_WORKER = "reminderWorker";
    private static final String REMINDER_WORK_REQUEST_TAG = "reminderWorkReq";

    private IonDatabase mIonDataBase;
    private IonExecutors ionExecutors;

    public TvReminderHandler(IonDatabase database) {
        this.mIonDataBase = database;
        // The database is injected, but the executors come from the shared IonExecutors instance.
        this.ionExecutors = IonExecutors.getInstance();
    }


    @Override
    public void setReminder(String title, String subtitle, String eventId, String imageUrl, long reminderTime) {
        Log.d(TAG, "<REMINDER>setReminder: ");
        // reminderTime is treated as the event start time in seconds. The 30-second lead is
        // applied later in scheduleWorkManager.
        addReminderToDB(reminderTime, title, eventId, imageUrl, subtitle, mIonDataBase);
    }


    /**
     * Stores the reminder on a background thread and schedules the worker
     * if no reminder exists yet for the same start time.
     *
     * @param eventStartTime event start time in seconds
     */
    public void addReminderToDB(final long eventStartTime, final String title, final String eventId, final String imageUrl, final String subtitle, final IonDatabase ionDatabase) {
        Log.d(TAG, "<REMINDER>addReminderToDB: ");
        ionExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                // This read runs before the insert, so the list holds only reminders stored
                // earlier for this start time.
                List<ReminderEntity> reminderEntityList = ionDatabase.reminderDAO().getReminderByStartTime(eventStartTime);
                Log.d(TAG, "<REMINDER>addReminderToDB : reminderEntityList " + reminderEntityList.size());
                // The last argument is the current wall-clock time in milliseconds, unlike the
                // start time, which is in seconds.
                ReminderEntity entity = new ReminderEntity(eventId, title, eventStartTime, System.currentTimeMillis());
                ionDatabase.reminderDAO().insertReminderData(entity);
                // A job is queued only for the first reminder at this start time. A second event
                // at the same start time adds a row but queues no work.
                if (reminderEntityList.isEmpty()) {
                    scheduleWorkManager(title, subtitle, eventId, imageUrl, eventStartTime);
                }
            }
        });
    }


    private void scheduleWorkManager(String title, String text, String eventId, String imageUrl, long eventStartTimeInSec) {
        Log.d(TAG, "<REMINDER> reminderTime: " + eventStartTimeInSec);
        long eventStartTimeInMillis = TimeUnit.SECONDS.toMillis(eventStartTimeInSec);
        Log.d(TAG, "<REMINDER> reminderTime: " + eventStartTimeInMillis);
        // Example: a start of 1000 s gives 1000000 ms, minus 30000 gives 970000 ms, and the
        // current time is then subtracted. An event less than 30 s away gives a delay of zero or
        // less.
        long diffTime = (eventStartTimeInMillis - REMINDER_INTERVAL_MILLIS_TV) - System.currentTimeMillis();
        Log.d(TAG, "<REMINDER> setWorkReqToTriggerReminder: reminderTime in seconds: " + diffTime);
        Data data = new Data.Builder()
                .putString("workRequestType", REMINDER_WORKER)
                .putLong("startTime", eventStartTimeInSec)
                .putString("eventId", eventId)
                .putString("title", title)
                .putString("text", text)
                .putString("imageUrl", imageUrl)
                .build();
        OneTimeWorkRequest reminderWorkRequest = new OneTimeWorkRequest.Builder(ReminderWorkManager.class)
                .setInitialDelay(diffTime, TimeUnit.MILLISECONDS)
                .setInputData(data)
                .addTag(REMINDER_WORK_REQUEST_TAG)
                .build();
        // The eventId is the unique work name, so with REPLACE, scheduling the same event again
        // replaces its pending request.
        WorkManager.getInstance().enqueueUniqueWork(eventId, ExistingWorkPolicy.REPLACE, reminderWorkRequest);
        Log.d(TAG, "<REMINDER> setWorkReqToTriggerReminder: request queued" + eventId);
    }


    @Override
    public void cancelReminder(String eventId) {
        Log.d(TAG, "<REMINDER> cancelUniqueWork: request" + eventId);
        // Returns at once. The row is deleted later on the diskIO thread.
        cancelReminderFromDB(eventId, mIonDataBase);
    }

    @Override
    public void cancelAllReminders(long startTime) {
        Log.d(TAG, "<REMINDER>cancelAllReminders: ");
        // startTime must be in seconds to match the stored event start times.
        removeAllReminderForGivenTime(startTime);
    }

    @Override
    public void cancelAllReminders() {
        // Both tasks are queued on diskIO: the first deletes each row, the second clears the
        // reminder table.
        removeAllReminders();
        deleteReminderData();
    }

    /**
     * Runs the database operation on a background thread.
     */
    private void cancelReminderFromDB(final String eventId, final IonDatabase ionDatabase) {
        Log.d(TAG, "<REMINDER>cancelReminderFromDB: ");
        ionExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                // A null result means no row exists for this eventId, and nothing is deleted.
                ReminderEntity reminderEntity = ionDatabase.reminderDAO().getReminder(eventId);
                if (reminderEntity != null) {
                    ionDatabase.reminderDAO().deleteReminder(reminderEntity);
                }
            }
        });
    }

    /**
     * Runs the database operation on a background thread.
     */
    private void removeAllReminderForGivenTime(final long eventStartTime) {
        ionExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                List<ReminderEntity> reminderEntityList = mIonDataBase.reminderDAO().getReminderByStartTime(eventStartTime);
                for (ReminderEntity reminder : reminderEntityList) {
                    mIonDataBase.reminderDAO().deleteReminder(reminder);
                }
            }
        });
    }

    /**
     * Runs the database operation on a background thread.
     */
    private void deleteReminderData() {
        ionExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                mIonDataBase.reminderDAO().deleteReminderTable();
            }
        });
    }

    /**
     * Runs the database operation on a background thread.
     */
    private void removeAllReminders() {
        ionExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                List<ReminderEntity> reminderEntityList = mIonDataBase.reminderDAO().getAllReminders();
                for (ReminderEntity reminder : reminderEntityList) {
                    mIonDataBase.reminderDAO().deleteReminder(reminder);
                }
            }
        });
    }

}
