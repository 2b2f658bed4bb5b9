// Stand-in for React Native's JavaScriptModule (React Native's runtime has no desktop JVM build).
package com.facebook.react.bridge;

public interface JavaScriptModule {}
