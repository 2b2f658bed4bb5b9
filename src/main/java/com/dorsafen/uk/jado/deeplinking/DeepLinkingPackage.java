/*
 * React Native calls both methods of this package while it builds a context; it answers with a new
 * DeepLinkingHelper bound to that context and an empty view list.
 */
package com.dorsafen.uk.jado.deeplinking;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the module that opens other installed apps. It adds no view managers.
 */
public class DeepLinkingPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A fresh helper is made on each call, so each React context gets its own module, which
        // JavaScript reaches as DeepLinkingHelper.
        return Arrays.<NativeModule>asList(new DeepLinkingHelper(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
