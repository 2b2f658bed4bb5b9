// Stand-in for React Native's NoSuchKeyException (React Native's runtime has no desktop JVM build).
package com.facebook.react.bridge;

public class NoSuchKeyException extends RuntimeException {
  public NoSuchKeyException(String name) {
    super(name);
  }
}
