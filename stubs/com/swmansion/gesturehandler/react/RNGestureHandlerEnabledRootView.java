// Stand-in for react-native-gesture-handler's RNGestureHandlerEnabledRootView (React Native's
// runtime has no desktop JVM build): a ReactRootView; Android's own touch handling serves here.
package com.swmansion.gesturehandler.react;

import android.content.Context;

import com.facebook.react.ReactRootView;

public class RNGestureHandlerEnabledRootView extends ReactRootView {
  public RNGestureHandlerEnabledRootView(Context context) {
    super(context);
  }
}
