// Stand-in for React Native's ThemedReactContext (React Native's runtime has no desktop JVM
// build): the context views are created with, over the activity, sharing the instance's state.
package com.facebook.react.uimanager;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

public class ThemedReactContext extends ReactContext {
  public ThemedReactContext(ReactApplicationContext reactApplicationContext, Context base) {
    super(base, reactApplicationContext);
  }
}
