// Stand-in for React Native's RCTNativeAppEventEmitter (React Native's runtime has no desktop JVM
// build); ReactContext.getJSModule implements it.
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

public interface RCTNativeAppEventEmitter extends JavaScriptModule {
  void emit(String eventName, Object data);
}
