package com.dorsafen.uk.jado.notifications.util;

import android.util.Log;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.dorsafen.uk.jado.notifications.ADMNotificationEmitter;

public class PushNotificationRegister {
    private String TAG = "ADMPushNotificationRegister";

    /**
     * Passes the token to the JS side as given, under the "admToken" key, through the shared
     * emitter instance. Before JavaScript has started there is no emitter, and the token is not
     * passed on.
     */
    public void registerInServer(String token) {
        Log.d(TAG, "calling registerInServer: ");
        WritableMap params = new WritableNativeMap();
        params.putString("admToken", token);
        if (ADMNotificationEmitter.getInstance() != null) {
            ADMNotificationEmitter.getInstance().sendTokenToODM(params);
        }
    }

}
