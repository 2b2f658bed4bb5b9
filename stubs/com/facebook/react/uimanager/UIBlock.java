// Stand-in for React Native's UIBlock (React Native's runtime has no desktop JVM build).
package com.facebook.react.uimanager;

public interface UIBlock {
  void execute(NativeViewHierarchyManager nativeViewHierarchyManager);
}
