// Stand-in for React Native's LifecycleEventListener (React Native's runtime has no desktop JVM build).
package com.facebook.react.bridge;

public interface LifecycleEventListener {
  void onHostResume();

  void onHostPause();

  void onHostDestroy();
}
