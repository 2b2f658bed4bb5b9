// Stand-in for React Native's ViewManager (React Native's runtime has no desktop JVM build): the
// base of the app's view managers, which make the views that JavaScript lays out.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewManager<T extends View, C> {
  public abstract String getName();

  protected abstract T createViewInstance(ThemedReactContext reactContext);
}
