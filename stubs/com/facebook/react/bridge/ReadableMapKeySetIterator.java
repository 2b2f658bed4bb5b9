// Stand-in for React Native's ReadableMapKeySetIterator (React Native's runtime has no desktop JVM build).
package com.facebook.react.bridge;

public interface ReadableMapKeySetIterator {
  boolean hasNextKey();

  String nextKey();
}
