/*
 * Registers this package with React Native. It supplies one new ExoPlayerViewManager per call and
 * one native module, which ExoPlayerController.create builds from the application context.
 */
package com.dorsafen.uk.jado.ExoPlayer;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class ExoPlayerPackage implements ReactPackage {

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactApplicationContext) {
        return Collections.<ViewManager>singletonList(new ExoPlayerViewManager());
    }


    @Override
    public List<NativeModule> createNativeModules(
            ReactApplicationContext reactApplicationContext) {
        return Collections.singletonList(ExoPlayerController.create(reactApplicationContext));
    }

}
