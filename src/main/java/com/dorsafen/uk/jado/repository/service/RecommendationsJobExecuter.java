/*
 * Schedules the background recommendations job, with job id 123, to run
 * RecommendationsJobScheduler with any network, persisted across reboots. On API level N and
 * later, it is a one-shot job due after timeInMin minutes (3 gives 180000 ms for both latency and
 * deadline). On earlier levels, it is a periodic job every 3 minutes. Scheduling happens in the
 * constructor, and scheduling the same id again replaces the earlier job.
 */
package com.dorsafen.uk.jado.repository.service;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.util.Log;

public class RecommendationsJobExecuter {

    private static final String TAG = RecommendationsJobExecuter.class.getName();
    private Context context;
    private JobScheduler jobScheduler;
    private JobInfo.Builder builder;
    private JobInfo jobInfo;

    /**
     * Delay or period in minutes; multiplied by 60 000 to get milliseconds.
     */
    private int timeInMin = 3;

    public RecommendationsJobExecuter(Context context) {
        this.context = context;
        initiateService();
    }

    private void initiateService() {
        Log.d(TAG, "Debug initiateService: ");
        ComponentName componentName = new ComponentName(context, RecommendationsJobScheduler.class);
        builder = new JobInfo.Builder(123, componentName);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        builder.setPersisted(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setMinimumLatency(timeInMin * 60 * 1000);
            builder.setOverrideDeadline(timeInMin * 60 * 1000);

        } else {
            // A fresh builder here carries neither the network requirement nor the persisted
            // setting set above.
            builder = new JobInfo.Builder(123, componentName);
            builder.setPeriodic(timeInMin * 60 * 1000);
        }
        jobInfo = builder.build();

        jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(jobInfo);
    }

}
