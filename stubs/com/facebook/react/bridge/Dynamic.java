// Stand-in for React Native's Dynamic (React Native's runtime has no desktop JVM build): one value
// of a map or array, read as the type JavaScript gave it.
package com.facebook.react.bridge;

public class Dynamic {
  private final Object mValue;

  Dynamic(Object value) {
    mValue = value;
  }

  public ReadableType getType() {
    return ReadableType.of(mValue);
  }

  public boolean isNull() {
    return mValue == null;
  }

  public boolean asBoolean() {
    return (Boolean) mValue;
  }

  public double asDouble() {
    return ((Number) mValue).doubleValue();
  }

  public int asInt() {
    return ((Number) mValue).intValue();
  }

  public String asString() {
    return (String) mValue;
  }

  public ReadableMap asMap() {
    return (ReadableMap) mValue;
  }

  public ReadableArray asArray() {
    return (ReadableArray) mValue;
  }
}
