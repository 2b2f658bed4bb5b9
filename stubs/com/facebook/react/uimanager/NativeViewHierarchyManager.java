// Stand-in for React Native's NativeViewHierarchyManager (React Native's runtime has no desktop
// JVM build): resolves a React tag to the view with that id in the current activity.
package com.facebook.react.uimanager;

import android.app.Activity;
import android.view.View;

import com.facebook.react.bridge.ReactContext;

public class NativeViewHierarchyManager {
  private final ReactContext mReactContext;

  NativeViewHierarchyManager(ReactContext reactContext) {
    mReactContext = reactContext;
  }

  public View resolveView(int tag) {
    Activity activity = mReactContext.getCurrentActivity();
    View view = activity == null ? null : activity.findViewById(tag);
    if (view == null) {
      throw new IllegalViewOperationException("Trying to resolve view with tag " + tag + " which doesn't exist");
    }
    return view;
  }
}
