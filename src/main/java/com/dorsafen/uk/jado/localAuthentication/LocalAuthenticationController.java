/*
 * Exposes device credential confirmation to React Native JavaScript. authenticate launches the
 * system lock-screen confirmation through KeyguardManager and remembers the JavaScript callback,
 * and the activity-result listener later reports the outcome to that callback with a numeric code.
 * isSupported answers at once with a code based on API level and whether the device has a secure
 * lock. The constructor stores the single instance in a static field, so create and getInstance
 * hand back the same module once it is built.
 */
package com.dorsafen.uk.jado.localAuthentication;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * Controller for native module exposing support for local device authentication 
 */
@TargetApi(Build.VERSION_CODES.M)
public class LocalAuthenticationController extends ReactContextBaseJavaModule {

    private static LocalAuthenticationController instance;
    private KeyguardManager keyguardManager;
    /**
     * Holds the callback of the pending authenticate call. It is cleared once answered, so a later
     * activity result with no pending request is ignored.
     */
    private Callback authCallback;

    public static LocalAuthenticationController getInstance() {
        return instance;
    }

    public static LocalAuthenticationController create(ReactApplicationContext reactContext) {
        if (instance != null) {
            return instance;
        }
        return new LocalAuthenticationController(reactContext);
    }


    private LocalAuthenticationController(ReactApplicationContext reactContext) {
        super(reactContext);
        this.keyguardManager = (KeyguardManager) reactContext.getSystemService(Context.KEYGUARD_SERVICE);
        reactContext.addActivityEventListener(activityEventListener);
        instance = this;
    }

    private final ActivityEventListener activityEventListener = new BaseActivityEventListener() {

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            if (authCallback == null) {
                return;
            }

            // Result codes other than cancel and OK fall through and only clear the callback.
            if (resultCode == Activity.RESULT_CANCELED) {
                authCallback.invoke(9); //Messages.Code.USER_CANCEL
            }
            else if (resultCode == Activity.RESULT_OK) {
                authCallback.invoke(1); //Messages.Code.SUCCESS
            }

            authCallback = null;

        }
    };

    @Override
    public String getName() {
        return "LocalAuthenticationController";
    }

    @ReactMethod
    public void authenticate(String promptMessage, Callback callback) {
        Activity currentActivity = getCurrentActivity();
        authCallback = callback;
        try {
            // onActivityResult does not check request code 0, so any activity result while a
            // callback is pending answers it. A null current activity throws here, and the catch
            // reports that as a failure.
            currentActivity.startActivityForResult(keyguardManager.createConfirmDeviceCredentialIntent("", promptMessage), 0);
        } catch (Exception e) {
            authCallback = null;
            callback.invoke(6); //Messages.Code.FAILURE
        }

    }

    @ReactMethod
    public void isSupported(Callback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && keyguardManager.isDeviceSecure()) {
            callback.invoke(1); //Messages.Code.SUCCESS
        }
        else {
            callback.invoke(2); //Messages.Code.UNSUPPORTED
        }
    }

}
