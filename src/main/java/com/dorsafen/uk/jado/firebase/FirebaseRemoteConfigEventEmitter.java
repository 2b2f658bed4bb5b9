package com.dorsafen.uk.jado.firebase;

import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import io.reactivex.Observer;
import io.reactivex.subjects.BehaviorSubject;

/**
 * JavaScript fetches the remote config and hands each snapshot here. Every listener gets
 * onSubscribe when it is added, then the latest snapshot, if there is one, and each later one.
 * It needs no React context, so native code may reach it before React has started.
 */
public class FirebaseRemoteConfigEventEmitter extends ReactContextBaseJavaModule {
    private static FirebaseRemoteConfigEventEmitter instance;
    private final BehaviorSubject<ReadableMap> remoteConfig = BehaviorSubject.create();

    private FirebaseRemoteConfigEventEmitter() {
        super();
    }

    public static synchronized FirebaseRemoteConfigEventEmitter getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfigEventEmitter();
        }
        return instance;
    }

    @Override
    public String getName() {
        return "FirebaseRemoteConfigEventEmitter";
    }

    public void addListener(Observer<ReadableMap> listener) {
        remoteConfig.subscribe(listener);
    }

    @ReactMethod
    public void setRemoteConfig(ReadableMap config) {
        remoteConfig.onNext(config);
    }
}
