// Stand-in for React Native's IllegalViewOperationException (React Native's runtime has no desktop JVM build).
package com.facebook.react.uimanager;

public class IllegalViewOperationException extends RuntimeException {
  public IllegalViewOperationException(String msg) {
    super(msg);
  }
}
