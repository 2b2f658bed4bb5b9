// Stand-in for React Native's Dynamic (React Native's runtime has no desktop JVM build): one value
// of a map or array, read as the type JavaScript gave it.
package com.facebook.react.bridge;

public class Dynamic {
  private final Object mValue;

  Dynamic(Object value) {
    mValue = value;
  }

  public ReadableMap asMap() {
    return (ReadableMap) mValue;
  }
}
