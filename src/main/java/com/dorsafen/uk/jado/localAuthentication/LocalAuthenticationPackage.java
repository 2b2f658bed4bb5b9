/*
 * React Native asks this package for its modules while it builds a context; it returns the one
 * module made by LocalAuthenticationController.create for that context.
 */
package com.dorsafen.uk.jado.localAuthentication;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the device credential module. It adds no view managers.
 */
public class LocalAuthenticationPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(LocalAuthenticationController.create(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Collections.emptyList is immutable and shared, so nothing may be added to the returned
        // list.
        return Collections.emptyList();
    }
}
