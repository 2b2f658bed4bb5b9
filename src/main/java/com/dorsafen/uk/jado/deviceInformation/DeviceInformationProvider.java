package com.dorsafen.uk.jado.deviceInformation;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.dorsafen.uk.jado.MainActivity;
import com.dorsafen.uk.jado.info.DeviceInformation;

/**
 * Gives JavaScript the device information payload and the serial number.
 */
public class DeviceInformationProvider extends ReactContextBaseJavaModule {
    private static MainActivity mainActivity;

    public DeviceInformationProvider(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    public static void setMainActivityRef(MainActivity activityRef) {
        mainActivity = activityRef;
    }

    @Override
    public String getName() {
        return "DeviceInformationProvider";
    }

    /**
     * Resolves with the JSON text of DeviceInformation.toJSONString, or rejects if building it
     * fails.
     */
    @ReactMethod
    public void getDeviceInformation(Promise promise) {
        try {
            promise.resolve(new DeviceInformation(getReactApplicationContext()).toJSONString());
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    /**
     * Null when no source gives a serial number.
     */
    @ReactMethod
    public void getSerialNumber(Promise promise) {
        promise.resolve(DeviceInformation.getSerialNumber());
    }
}
