// Stand-in for React Native's BaseJavaModule (React Native's runtime has no desktop JVM build).
package com.facebook.react.bridge;

public abstract class BaseJavaModule implements NativeModule {
  @Override
  public void initialize() {}

  @Override
  public void onCatalystInstanceDestroy() {}
}
