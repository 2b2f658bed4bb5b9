/*
 * React Native gets the process-wide remote config emitter from this package, not a new module,
 * and no views.
 */
package com.dorsafen.uk.jado.firebase;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the module that JavaScript hands the remote config to. It adds no view managers.
 */
public class FirebaseRemoteConfigPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Handing over the singleton means the snapshots JavaScript sets reach the listeners
        // native code added through getInstance, even before React started, and a rebuilt context
        // gets the same object.
        return Arrays.<NativeModule>asList(FirebaseRemoteConfigEventEmitter.getInstance());
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
