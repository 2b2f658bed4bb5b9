/*
 * Runs as a WorkManager task that succeeds, passing its input data through as output, only when
 * the input carries a true "KeepWatching" flag, and fails otherwise.
 */
package com.dorsafen.uk.jado.keepwatching;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class KeepWatchingWorker extends Worker {

    public static String KEEP_WATCHING = "KEEPWATCHING";

    public KeepWatchingWorker( Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {

        Data result = getInputData();
        ListenableWorker.Result returnedResult =  ListenableWorker.Result.success(result);
        // A missing key reads as false, so input without the flag fails rather than succeeds.
        if(!getInputData().getBoolean("KeepWatching", false))
        {
            Log.d(KEEP_WATCHING, KEEP_WATCHING + "doWork: "  );
            returnedResult = ListenableWorker.Result.failure();
        }

        return returnedResult;
    }
}
