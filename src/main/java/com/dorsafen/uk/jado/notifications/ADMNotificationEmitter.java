/*
 * Forwards Amazon Device Messaging data to React Native JavaScript as app events through
 * RCTNativeAppEventEmitter. Notifications, log notifications and registration tokens each go out
 * under their own event name. The wrapper methods catch and log any emit failure, while sendEvent
 * and sendLogEvent let exceptions reach the caller. The latest constructed instance is kept
 * statically, so native code without a React context can reach it via getInstance.
 */
package com.dorsafen.uk.jado.notifications;

import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;

public class ADMNotificationEmitter extends ReactContextBaseJavaModule {

    private final String TAG = "ADMNotificationEmitter";
    private final String ADM_NOTIFICATION = "admNotification";
    private final String ADM_LOG_NOTIFICATION = "admLogNotification";
    private static ADMNotificationEmitter instance;

    /**
     * The constructor is public, so building one directly also replaces the static instance.
     * create avoids a second build once an instance exists.
     */
    public ADMNotificationEmitter(final ReactApplicationContext reactContext) {

        super(reactContext);
        instance = this;
    }

    public static ADMNotificationEmitter getInstance() {
        return instance;
    }

    public static ADMNotificationEmitter create(ReactApplicationContext reactContext) {
        if (instance != null) {
            return instance;
        }
        return new ADMNotificationEmitter(reactContext);
    }

    public void sendADMNotification(WritableMap message) {
        try {
            sendEvent(ADM_NOTIFICATION, message);
        } catch (Exception e) {
            Log.d(TAG, "sendADMNotification: error = " + e);
        }
    }

    public void sendADMLogNotification(WritableMap message) {
        try {
            sendEvent(ADM_LOG_NOTIFICATION, message);
        } catch (Exception e) {
            Log.d(TAG, "sendADMLogNotification: error = " + e);
        }
    }

    private final String ODM_REGISTRATION = "odmRegistration";

    public void sendEvent(String eventName, WritableMap params) {
        getReactApplicationContext().getJSModule(RCTNativeAppEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * Emits exactly as sendEvent does; only the name differs.
     */
    public void sendLogEvent(String eventName, WritableMap params) {
        getReactApplicationContext().getJSModule(RCTNativeAppEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * Sends the token under the odmRegistration event name rather than an ADM one.
     */
    public void sendTokenToODM(WritableMap message) {
        try {
            sendEvent(ODM_REGISTRATION, message);
        } catch (Exception e) {
            Log.d(TAG, "sendTokenToODM: error = " + e);
        }
    }

    @Override
    public String getName() {
        return "ADMNotificationEmitter";
    }
}
