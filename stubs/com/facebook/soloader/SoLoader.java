// Stand-in for Facebook's SoLoader: React Native's native libraries have no build for this host,
// so there is nothing to load, and init says so.
package com.facebook.soloader;

import android.content.Context;
import android.util.Log;

public class SoLoader {
  public static void init(Context context, boolean nativeExopackage) {
    Log.i("SoLoader", "no native libraries to load on this host");
  }
}
