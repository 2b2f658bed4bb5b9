// For the tests, which play the bridge: React Native's PromiseImpl, the Promise the bridge hands to
// a @ReactMethod. It calls the JavaScript side's resolve or reject callback once.
package com.facebook.react.bridge;

public class PromiseImpl implements Promise {
  private Callback mResolve;
  private Callback mReject;

  public PromiseImpl(Callback resolve, Callback reject) {
    mResolve = resolve;
    mReject = reject;
  }

  @Override
  public void resolve(Object value) {
    if (mResolve != null) {
      mResolve.invoke(value);
    }
    mResolve = null;
    mReject = null;
  }

  @Override
  public void reject(String code, String message) {
    reject(code, message, null);
  }

  @Override
  public void reject(String code, Throwable throwable) {
    reject(code, throwable == null ? null : throwable.getMessage(), throwable);
  }

  @Override
  public void reject(Throwable throwable) {
    reject("EUNSPECIFIED", throwable);
  }

  @Override
  public void reject(String code, String message, Throwable throwable) {
    if (mReject != null) {
      WritableMap error = new WritableNativeMap();
      error.putString("code", code);
      error.putString("message", message);
      mReject.invoke(error);
    }
    mResolve = null;
    mReject = null;
  }
}
