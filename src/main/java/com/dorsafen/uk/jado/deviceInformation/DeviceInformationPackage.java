/*
 * React Native asks this package for its modules while building a context and gets one
 * DeviceInformationProvider bound to that context, with no views.
 */
package com.dorsafen.uk.jado.deviceInformation;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the device information module. It adds no view managers.
 */
public class DeviceInformationPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The main activity reference lives in a static field set through setMainActivityRef, so
        // every provider made here shares it, whatever context it was built for.
        return Arrays.<NativeModule>asList(new DeviceInformationProvider(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
