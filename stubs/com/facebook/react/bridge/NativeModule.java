// Stand-in for React Native's NativeModule (React Native's runtime has no desktop JVM build).
package com.facebook.react.bridge;

public interface NativeModule {
  String getName();

  void initialize();

  void onCatalystInstanceDestroy();
}
