// Stand-in for Amazon Device Messaging's ADMMessageReceiver (the SDK is a jar that no registry
// serves): the app's receiver of the messaging service's intents. It hands each intent to the
// registered job service as queued work (Android 8 and later), or else starts the handler
// service with it.
package com.amazon.device.messaging;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class ADMMessageReceiver extends BroadcastReceiver {
  private final Class<? extends ADMMessageHandlerBase> mHandlerServiceClass;
  private Class<? extends ADMMessageHandlerJobBase> mJobServiceClass;
  private int mJobId;

  public ADMMessageReceiver(Class<? extends ADMMessageHandlerBase> handlerServiceClass) {
    mHandlerServiceClass = handlerServiceClass;
  }

  public void registerJobServiceClass(Class<? extends ADMMessageHandlerJobBase> jobServiceClass, int jobId) {
    mJobServiceClass = jobServiceClass;
    mJobId = jobId;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (mJobServiceClass != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      JobInfo job = new JobInfo.Builder(mJobId, new ComponentName(context, mJobServiceClass)).setOverrideDeadline(0).build();
      JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
      jobScheduler.enqueue(job, new JobWorkItem(new Intent(intent).setComponent(null)));
    } else {
      context.startService(new Intent(intent).setClass(context, mHandlerServiceClass));
    }
  }
}
