package com.dorsafen.uk.jado.firebase;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;

import java.util.Map;

import io.reactivex.observers.TestObserver;

public class FirebaseRemoteConfigEventEmitterTest {

    @Test
    public void aListenerIsSubscribedAndGetsTheLatestConfigThenEachNewOne() {
        FirebaseRemoteConfigEventEmitter emitter = FirebaseRemoteConfigEventEmitter.getInstance();
        ReadableMap first = Arguments.makeNativeMap(Map.<String, Object>of("zenmetor", Map.of("smartLib", Map.of("enable", false))));
        ReadableMap second = Arguments.makeNativeMap(Map.<String, Object>of("akamai", Map.of("enable", true)));
        emitter.setRemoteConfig(first);

        TestObserver<ReadableMap> listener = new TestObserver<>();
        emitter.addListener(listener);
        listener.assertSubscribed().assertValues(first);
        emitter.setRemoteConfig(second);
        listener.assertValues(first, second);

        listener.dispose();
        emitter.setRemoteConfig(first);
        listener.assertValues(first, second);
    }
}
