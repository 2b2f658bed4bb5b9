// Stand-in for Amazon Device Messaging's ADMMessageHandlerJobBase (the SDK is a jar that no
// registry serves): the job service to which ADMMessageReceiver queues the messaging service's
// intents; it turns each into the app's callbacks, in order, on a worker thread.
package com.amazon.device.messaging;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;

public abstract class ADMMessageHandlerJobBase extends JobService {

  protected abstract void onMessage(Context context, Intent intent);

  protected abstract void onRegistrationError(Context context, String error);

  protected abstract void onRegistered(Context context, String registrationId);

  protected abstract void onUnregistered(Context context, String registrationId);

  @Override
  public final boolean onStartJob(final JobParameters params) {
    new Thread(() -> {
      JobWorkItem work;
      while ((work = params.dequeueWork()) != null) {
        handle(work.getIntent());
        params.completeWork(work);
      }
    }, "ADMMessageHandlerJob").start();
    return true;
  }

  @Override
  public final boolean onStopJob(JobParameters params) {
    return true;
  }

  private void handle(Intent intent) {
    if (ADM.ACTION_RECEIVE.equals(intent.getAction())) {
      onMessage(this, intent);
    } else if (intent.hasExtra(ADM.EXTRA_ERROR)) {
      onRegistrationError(this, intent.getStringExtra(ADM.EXTRA_ERROR));
    } else if (intent.hasExtra(ADM.EXTRA_UNREGISTERED)) {
      onUnregistered(this, intent.getStringExtra(ADM.EXTRA_UNREGISTERED));
    } else {
      onRegistered(this, intent.getStringExtra(ADM.EXTRA_REGISTRATION_ID));
    }
  }
}
