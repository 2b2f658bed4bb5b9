// Stand-in for React Native's ReactApplication (React Native's runtime has no desktop JVM build).
package com.facebook.react;

public interface ReactApplication {
  ReactNativeHost getReactNativeHost();
}
