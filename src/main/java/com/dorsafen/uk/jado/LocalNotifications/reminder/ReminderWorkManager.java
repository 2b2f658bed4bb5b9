/*
 * Runs when the TV reminder's delay has passed and echoes its input (start time, title, text,
 * eventId, imageUrl) into the result data, tagged with a "reminder success" entry. It does no
 * other work. Any exception makes the work report failure with no output.
 */
package com.dorsafen.uk.jado.LocalNotifications.reminder;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class ReminderWorkManager extends Worker {
    private static final String TAG = "ReminderWorkManager";

    public ReminderWorkManager(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        try {
            Log.d(TAG, "<REMINDER> doWork: worker performing work");
            Data data = getInputData();
            // A missing "startTime" becomes 0, and missing strings are carried through as null.
            Data output = new Data.Builder()
                    .putString("reminder", "reminder success")
                    .putLong("startTime", data.getLong("startTime", 0L))
                    .putString("title", data.getString("title"))
                    .putString("text", data.getString("text"))
                    .putString("eventId", data.getString("eventId"))
                    .putString("imageUrl", data.getString("imageUrl"))
                    .build();
            return ListenableWorker.Result.success(output);
        } catch (Throwable throwable) {
            Log.d(TAG, "<REMINDER> doWork: exception= " + throwable);
            return ListenableWorker.Result.failure();
        }
    }
}
