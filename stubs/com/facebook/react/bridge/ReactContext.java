// Stand-in for React Native's ReactContext (React Native's runtime has no desktop JVM build): the
// context that native modules share, with the current activity, the host's lifecycle and activity
// listeners, the native modules by class and name, and the JavaScript side's event emitters. Each
// event sent to JavaScript is kept, in order, in getEmittedEvents() and logged under
// "ReactNativeJS", so that the start, the tests and a reader can see it.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

public class ReactContext extends ContextWrapper {

  /** An event that native code sent to the JavaScript side. */
  public static class EmittedEvent {
    public final String emitter;
    public final String name;
    public final Object data;

    EmittedEvent(String emitter, String name, Object data) {
      this.emitter = emitter;
      this.name = name;
      this.data = data;
    }

    @Override
    public String toString() {
      return emitter + " " + name + " " + data;
    }
  }

  /** What every context of one React instance shares. */
  static final class Shared {
    final List<EmittedEvent> emittedEvents = Collections.synchronizedList(new ArrayList<>());
    final CopyOnWriteArraySet<LifecycleEventListener> lifecycleEventListeners = new CopyOnWriteArraySet<>();
    final CopyOnWriteArraySet<ActivityEventListener> activityEventListeners = new CopyOnWriteArraySet<>();
    final Map<String, NativeModule> nativeModules = new LinkedHashMap<>();
    volatile WeakReference<Activity> currentActivity = new WeakReference<>(null);
    volatile boolean active;
  }

  private final Shared mShared;

  public ReactContext(Context base) {
    this(base, new Shared());
  }

  /** A context over another base that shares an instance's state, as ThemedReactContext is. */
  protected ReactContext(Context base, ReactContext shareWith) {
    this(base, shareWith.mShared);
  }

  private ReactContext(Context base, Shared shared) {
    super(base);
    mShared = shared;
  }

  public Activity getCurrentActivity() {
    return mShared.currentActivity.get();
  }

  public boolean hasActiveCatalystInstance() {
    return mShared.active;
  }

  public <T extends JavaScriptModule> T getJSModule(final Class<T> jsInterface) {
    return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[] {jsInterface},
        (proxy, method, args) -> {
          if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
          }
          EmittedEvent event = new EmittedEvent(jsInterface.getSimpleName(), (String) args[0], args.length > 1 ? args[1] : null);
          Log.i("ReactNativeJS", "event to JavaScript: " + event);
          mShared.emittedEvents.add(event);
          return null;
        }));
  }

  /** The events sent to the JavaScript side so far, oldest first. */
  public List<EmittedEvent> getEmittedEvents() {
    synchronized (mShared.emittedEvents) {
      return new ArrayList<>(mShared.emittedEvents);
    }
  }

  public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
    synchronized (mShared.nativeModules) {
      for (NativeModule module : mShared.nativeModules.values()) {
        if (nativeModuleInterface.isInstance(module)) {
          return nativeModuleInterface.cast(module);
        }
      }
    }
    return null;
  }

  public NativeModule getNativeModule(String moduleName) {
    synchronized (mShared.nativeModules) {
      return mShared.nativeModules.get(moduleName);
    }
  }

  public List<NativeModule> getNativeModules() {
    synchronized (mShared.nativeModules) {
      return new ArrayList<>(mShared.nativeModules.values());
    }
  }

  public void addLifecycleEventListener(LifecycleEventListener listener) {
    mShared.lifecycleEventListeners.add(listener);
  }

  public void addActivityEventListener(ActivityEventListener listener) {
    mShared.activityEventListeners.add(listener);
  }

  /** The UI queue is the main thread here. */
  public void runOnUiQueueThread(Runnable runnable) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      runnable.run();
    } else {
      new Handler(Looper.getMainLooper()).post(runnable);
    }
  }

  // What the host (ReactInstanceManager) does with the context.

  public void registerNativeModule(NativeModule module) {
    synchronized (mShared.nativeModules) {
      mShared.nativeModules.put(module.getName(), module);
    }
  }

  public void setActive(boolean active) {
    mShared.active = active;
  }

  public void setCurrentActivity(Activity activity) {
    mShared.currentActivity = new WeakReference<>(activity);
  }

  public void onHostResume(Activity activity) {
    setCurrentActivity(activity);
    for (LifecycleEventListener listener : mShared.lifecycleEventListeners) {
      listener.onHostResume();
    }
  }

  public void onHostPause() {
    for (LifecycleEventListener listener : mShared.lifecycleEventListeners) {
      listener.onHostPause();
    }
  }

  public void onHostDestroy() {
    for (LifecycleEventListener listener : mShared.lifecycleEventListeners) {
      listener.onHostDestroy();
    }
    setCurrentActivity(null);
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    for (ActivityEventListener listener : mShared.activityEventListeners) {
      listener.onActivityResult(activity, requestCode, resultCode, data);
    }
  }

  public void onNewIntent(Activity activity, Intent intent) {
    setCurrentActivity(activity);
    for (ActivityEventListener listener : mShared.activityEventListeners) {
      listener.onNewIntent(intent);
    }
  }
}
