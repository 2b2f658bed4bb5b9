// Stand-in for react-native-keyevent's KeyEventModule (React Native's runtime has no desktop JVM
// build): the module its package creates, which sends each key it is given to JavaScript as an
// onKeyDown, onKeyUp or onKeyMultiple event with the key code and action.
package com.github.kevinejohn.keyevent;

import android.view.KeyEvent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class KeyEventModule extends ReactContextBaseJavaModule {
  private static KeyEventModule instance = null;

  public static KeyEventModule initKeyEventModule(ReactApplicationContext reactContext) {
    instance = new KeyEventModule(reactContext);
    return instance;
  }

  public static KeyEventModule getInstance() {
    return instance;
  }

  protected KeyEventModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  public void onKeyDownEvent(int keyCode, KeyEvent keyEvent) {
    send("onKeyDown", keyCode, keyEvent, 0);
  }

  public void onKeyUpEvent(int keyCode, KeyEvent keyEvent) {
    send("onKeyUp", keyCode, keyEvent, 0);
  }

  public void onKeyMultipleEvent(int keyCode, int repeatCount, KeyEvent keyEvent) {
    send("onKeyMultiple", keyCode, keyEvent, repeatCount);
  }

  private void send(String eventName, int keyCode, KeyEvent keyEvent, int repeatCount) {
    WritableMap params = Arguments.createMap();
    params.putInt("keyCode", keyCode);
    params.putInt("action", keyEvent == null ? -1 : keyEvent.getAction());
    if (repeatCount > 0) {
      params.putInt("repeatcount", repeatCount);
    }
    getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
  }

  @Override
  public String getName() {
    return "KeyEventModule";
  }
}
