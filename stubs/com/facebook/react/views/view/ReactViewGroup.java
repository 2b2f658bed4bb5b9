// Stand-in for React Native's ReactViewGroup (React Native's runtime has no desktop JVM build): a
// view group whose children keep the frames that React gives them with layout(); it lays out
// nothing itself.
package com.facebook.react.views.view;

import android.content.Context;
import android.view.ViewGroup;

public class ReactViewGroup extends ViewGroup {
  public ReactViewGroup(Context context) {
    super(context);
  }

  /** React's opacity prop: the view's alpha. */
  public void setOpacityIfPossible(float opacity) {
    setAlpha(opacity);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {}
}
