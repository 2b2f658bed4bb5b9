// Stand-in for React Native's DeviceEventManagerModule (React Native's runtime has no desktop JVM
// build): only its JavaScript emitter interface, which ReactContext.getJSModule implements.
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

public class DeviceEventManagerModule {
  public interface RCTDeviceEventEmitter extends JavaScriptModule {
    void emit(String eventName, Object data);
  }
}
