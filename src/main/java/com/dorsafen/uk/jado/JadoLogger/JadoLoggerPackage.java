/*
 * Hands React Native a newly built JadoLogger native module, made on the given context, each time
 * the bridge asks this package for its modules; no view managers come from it.
 */
package com.dorsafen.uk.jado.JadoLogger;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the logging module. It adds no view managers.
 */
public class JadoLoggerPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A fixed-size list holding that one module.
        return Arrays.<NativeModule>asList(new JadoLogger(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
