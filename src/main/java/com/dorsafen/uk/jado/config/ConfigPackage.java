/*
 * Gives the React Native bridge whatever ConfigProvider.create returns for the given context as
 * this package's only native module, along with an empty list of view managers.
 */
package com.dorsafen.uk.jado.config;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the config module. create keeps one instance for the process.
 */
public class ConfigPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Arrays.asList gives a fixed-size list, so adding to it throws
        // UnsupportedOperationException.
        return Arrays.<NativeModule>asList(ConfigProvider.create(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
