// Stand-in for React Native's SimpleViewManager (React Native's runtime has no desktop JVM build).
package com.facebook.react.uimanager;

import android.view.View;

public abstract class SimpleViewManager<T extends View> extends ViewManager<T, Object> {}
