/*
 * React Native module, registered under the name "FenriVel", whose restart call relaunches the app
 * by scheduling its own launch intent through AlarmManager shortly ahead and then ending the
 * current process.
 */
package com.fenrivel;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class FenriVelModule extends ReactContextBaseJavaModule {

  private ReactContext mContext;

  public FenriVelModule(ReactApplicationContext reactContext) {
    super(reactContext);
    mContext = reactContext;
  }

  @ReactMethod
  public void restart() {
    this._restart();
  }

  private void _restart() {
    PackageManager packageManager = mContext.getPackageManager();
    // Intent for this package's own launcher activity, which the alarm will start.
    Intent intent = packageManager.getLaunchIntentForPackage(mContext.getPackageName());
    // 123456 is the request code. FLAG_CANCEL_CURRENT drops any earlier pending intent with that
    // code before this one is made; Android 12 and later require FLAG_IMMUTABLE or FLAG_MUTABLE.
    PendingIntent restartIntent = PendingIntent.getActivity(mContext, 123456, intent,
            PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    // The alarm is held by the system, so it still fires 100 ms later after this process has
    // exited; it must be set before the exit call.
    alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, restartIntent);
    // Ends the whole process at once, so the app comes back only through the pending alarm.
    System.exit(0);
  }

  @Override
  public String getName() {
    // JavaScript reaches this module as NativeModules.FenriVel.
    return "FenriVel";
  }
}
