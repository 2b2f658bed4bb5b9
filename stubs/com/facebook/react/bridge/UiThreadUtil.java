// Stand-in for React Native's UiThreadUtil (React Native's runtime has no desktop JVM build).
package com.facebook.react.bridge;

import android.os.Handler;
import android.os.Looper;

public class UiThreadUtil {
  private static Handler sMainHandler;

  /** Posts to the main thread's queue, as React Native does, even when called from it. */
  public static void runOnUiThread(Runnable runnable) {
    synchronized (UiThreadUtil.class) {
      if (sMainHandler == null) {
        sMainHandler = new Handler(Looper.getMainLooper());
      }
    }
    sMainHandler.post(runnable);
  }
}
