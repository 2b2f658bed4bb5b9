// Stand-in for React Native's ReactActivityDelegate (React Native's runtime has no desktop JVM
// build): on create it loads the app (the React context, the root view as content view, the
// activity as the context's current activity), and it passes the activity's lifecycle, results
// and new intents on to the instance.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ReactActivityDelegate {
  private final Activity mActivity;
  private final String mMainComponentName;
  private ReactRootView mReactRootView;

  public ReactActivityDelegate(ReactActivity activity, String mainComponentName) {
    mActivity = activity;
    mMainComponentName = mainComponentName;
  }

  protected Bundle getLaunchOptions() {
    return null;
  }

  protected ReactRootView createRootView() {
    return new ReactRootView(getContext());
  }

  protected ReactNativeHost getReactNativeHost() {
    return ((ReactApplication) getPlainActivity().getApplication()).getReactNativeHost();
  }

  public ReactInstanceManager getReactInstanceManager() {
    return getReactNativeHost().getReactInstanceManager();
  }

  public String getMainComponentName() {
    return mMainComponentName;
  }

  protected void onCreate(Bundle savedInstanceState) {
    if (mMainComponentName != null) {
      loadApp(mMainComponentName);
    }
  }

  protected void loadApp(String appKey) {
    mReactRootView = createRootView();
    mReactRootView.startReactApplication(getReactInstanceManager(), appKey, getLaunchOptions());
    getPlainActivity().setContentView(mReactRootView);
    getReactInstanceManager().getCurrentReactContext().setCurrentActivity(getPlainActivity());
  }

  protected void onResume() {
    getReactInstanceManager().onHostResume(getPlainActivity());
  }

  protected void onPause() {
    getReactInstanceManager().onHostPause(getPlainActivity());
  }

  protected void onDestroy() {
    getReactInstanceManager().onHostDestroy(getPlainActivity());
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    getReactInstanceManager().onActivityResult(getPlainActivity(), requestCode, resultCode, data);
  }

  public boolean onNewIntent(Intent intent) {
    getReactInstanceManager().onNewIntent(getPlainActivity(), intent);
    return true;
  }

  protected Context getContext() {
    return mActivity;
  }

  protected Activity getPlainActivity() {
    return mActivity;
  }
}
