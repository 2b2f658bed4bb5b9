// Stand-in for React Native's ReactInstanceManager (React Native's runtime has no desktop JVM
// build). It builds the ReactApplicationContext once, asks every package for its native modules
// and view managers, keeps them (the modules findable on the context by class and by name, the
// view managers by name), calls each module's initialize(), and passes the host activity's
// lifecycle, results and intents on to the context's listeners. No JavaScript runs here: the
// start command and the tests play the JavaScript side.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactInstanceManager {
  private static final String TAG = "ReactInstanceManager";
  private final Application mApplication;
  private final List<ReactPackage> mPackages;
  private final Map<String, ViewManager> mViewManagers = new LinkedHashMap<>();
  private volatile ReactApplicationContext mCurrentReactContext;

  ReactInstanceManager(Application application, List<ReactPackage> packages) {
    mApplication = application;
    mPackages = packages;
  }

  public ReactContext getCurrentReactContext() {
    return mCurrentReactContext;
  }

  /** Builds the context here and now: there is no JavaScript bundle to load first. */
  public synchronized void createReactContextInBackground() {
    if (mCurrentReactContext != null) {
      return;
    }
    ReactApplicationContext context = new ReactApplicationContext(mApplication);
    List<NativeModule> modules = new ArrayList<>();
    modules.add(new UIManagerModule(context));
    for (ReactPackage reactPackage : mPackages) {
      modules.addAll(reactPackage.createNativeModules(context));
      for (ViewManager viewManager : reactPackage.createViewManagers(context)) {
        mViewManagers.put(viewManager.getName(), viewManager);
      }
    }
    for (NativeModule module : modules) {
      context.registerNativeModule(module);
    }
    context.setActive(true);
    mCurrentReactContext = context;
    for (NativeModule module : modules) {
      module.initialize();
    }
    Log.i(TAG, "React context created with " + modules.size() + " native modules and " + mViewManagers.size() + " view managers");
  }

  public List<ViewManager> getOrCreateViewManagers(ReactApplicationContext reactContext) {
    return new ArrayList<>(mViewManagers.values());
  }

  public void onHostResume(Activity activity) {
    if (mCurrentReactContext != null) {
      mCurrentReactContext.onHostResume(activity);
    }
  }

  public void onHostPause(Activity activity) {
    if (mCurrentReactContext != null) {
      mCurrentReactContext.onHostPause();
    }
  }

  /** The host activity is gone: listeners hear it, and the modules are torn down. */
  public void onHostDestroy(Activity activity) {
    if (mCurrentReactContext != null && mCurrentReactContext.getCurrentActivity() == activity) {
      mCurrentReactContext.onHostDestroy();
      for (NativeModule module : mCurrentReactContext.getNativeModules()) {
        module.onCatalystInstanceDestroy();
      }
    }
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    if (mCurrentReactContext != null) {
      mCurrentReactContext.onActivityResult(activity, requestCode, resultCode, data);
    }
  }

  public void onNewIntent(Activity activity, Intent intent) {
    if (mCurrentReactContext != null) {
      mCurrentReactContext.onNewIntent(activity, intent);
    }
  }
}
