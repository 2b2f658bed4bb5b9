/*
 * Runs the background recommendations job. onStartJob starts a worker thread and returns true, so
 * the job stays running until that thread calls jobFinished. The thread asks the activity set
 * through setMainActivityRef to call the recommendations API, then finishes with a request to
 * reschedule.
 */
package com.dorsafen.uk.jado.repository.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

import com.dorsafen.uk.jado.MainActivity;

public class RecommendationsJobScheduler extends JobService {
    /**
     * Uses the executer's class name, so both job classes log under one tag.
     */
    private static final String TAG = RecommendationsJobExecuter.class.getName();
    /**
     * Static run counter, shared across instances, used only in the log line.
     */
    private static int count = 1;
    private static MainActivity mainActivity;

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d(TAG, "Debug onStartJob: ");
        doSeparateTask(params);
        return true;
    }

    private void doSeparateTask(JobParameters jobParameters) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Debug thread running: " + count);
                // A persisted job can run before any activity set the reference (after a reboot or
                // a restart of the process); there is nothing to fetch through then.
                if (mainActivity != null) {
                    mainActivity.callRecommendationAPI();
                }
                count++;
                // Passing true asks the system to reschedule the job under its backoff policy.
                jobFinished(jobParameters, true);
            }
        }).start();
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d(TAG, "Debug Job stopped unexpectedly...");
        // Returning true asks the system to reschedule the job after an unexpected stop.
        return true;
    }

    public static void setMainActivityRef(MainActivity activityReference) {
        mainActivity = activityReference;
    }
}
