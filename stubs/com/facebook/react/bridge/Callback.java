// Stand-in for React Native's Callback (React Native's runtime has no desktop JVM build).
package com.facebook.react.bridge;

public interface Callback {
  void invoke(Object... args);
}
