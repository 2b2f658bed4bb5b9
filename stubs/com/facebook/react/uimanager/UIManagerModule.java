// Stand-in for React Native's UIManagerModule (React Native's runtime has no desktop JVM build):
// runs UI blocks on the UI thread against the views of the current activity.
package com.facebook.react.uimanager;

import com.facebook.react.bridge.BaseJavaModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.UiThreadUtil;

public class UIManagerModule extends BaseJavaModule {
  private final ReactApplicationContext mReactContext;

  public UIManagerModule(ReactApplicationContext reactContext) {
    mReactContext = reactContext;
  }

  @Override
  public String getName() {
    return "UIManager";
  }

  public void addUIBlock(final UIBlock block) {
    UiThreadUtil.runOnUiThread(() -> block.execute(new NativeViewHierarchyManager(mReactContext)));
  }
}
