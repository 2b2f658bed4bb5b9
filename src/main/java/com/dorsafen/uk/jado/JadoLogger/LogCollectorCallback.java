/*
 * Lets LogcatReader report collected log text or an I/O failure, along with the caller's promise.
 */
package com.dorsafen.uk.jado.JadoLogger;

import com.facebook.react.bridge.Promise;

import java.io.IOException;

public interface LogCollectorCallback {
    void onComplete(String result, Promise callerPromise);

    void onError(IOException error,Promise callerPromise);
}
