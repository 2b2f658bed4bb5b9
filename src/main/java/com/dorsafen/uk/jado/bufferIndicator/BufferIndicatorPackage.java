/*
 * Registers the buffer indicator with React Native: the package adds no native modules and
 * supplies one BufferIndicatorManager, which lets JS render the BufferIndicator component.
 */
package com.dorsafen.uk.jado.bufferIndicator;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BufferIndicatorPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.<ViewManager>asList(new BufferIndicatorManager());
    }
}
