// Stand-in for React Native's Arguments (React Native's runtime has no desktop JVM build):
// creates maps and arrays, and turns the JavaScript side's plain Java values into them.
package com.facebook.react.bridge;

import java.util.List;
import java.util.Map;

public class Arguments {
  public static WritableMap createMap() {
    return new WritableNativeMap();
  }

  public static WritableArray createArray() {
    return new WritableNativeArray();
  }

  /** Map, List, String, Boolean, Number and null values, nested as JavaScript objects are. */
  public static WritableNativeMap makeNativeMap(Map<String, Object> values) {
    WritableNativeMap map = new WritableNativeMap();
    for (Map.Entry<String, Object> entry : values.entrySet()) {
      Object value = entry.getValue();
      if (value == null) {
        map.putNull(entry.getKey());
      } else if (value instanceof Boolean) {
        map.putBoolean(entry.getKey(), (Boolean) value);
      } else if (value instanceof Number) {
        map.putDouble(entry.getKey(), ((Number) value).doubleValue());
      } else if (value instanceof String) {
        map.putString(entry.getKey(), (String) value);
      } else if (value instanceof Map) {
        map.putMap(entry.getKey(), makeNativeMap((Map<String, Object>) value));
      } else {
        map.putArray(entry.getKey(), makeNativeArray((List<?>) value));
      }
    }
    return map;
  }

  public static WritableNativeArray makeNativeArray(List<?> values) {
    WritableNativeArray array = new WritableNativeArray();
    for (Object value : values) {
      if (value == null) {
        array.pushNull();
      } else if (value instanceof Boolean) {
        array.pushBoolean((Boolean) value);
      } else if (value instanceof Number) {
        array.pushDouble(((Number) value).doubleValue());
      } else if (value instanceof String) {
        array.pushString((String) value);
      } else if (value instanceof Map) {
        array.pushMap(makeNativeMap((Map<String, Object>) value));
      } else {
        array.pushArray(makeNativeArray((List<?>) value));
      }
    }
    return array;
  }

  static Object toJava(Object value) {
    if (value instanceof ReadableMap) return ((ReadableMap) value).toHashMap();
    if (value instanceof ReadableArray) return ((ReadableArray) value).toArrayList();
    return value;
  }
}
