// Stand-in for the app's client-side ad wrapper over an ad SDK: the ad SDK is not served and ad
// services are not rebuilt here. It plays no ad. Asked for ads, it answers the delegate as an ad SDK
// answers an app when no ad can be played: an ad error, on the main thread after the request
// returns, on which the app resumes its content (IMAWrapperResumeType.ON_AD_ERROR).
package com.dorsafen.uk.jado.ExoPlayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class IMAWrapper {
  private final IMAWrapperDelegate delegate;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Runnable adError = new Runnable() {
    @Override
    public void run() {
      delegate.resumeContent(IMAWrapperDelegate.IMAWrapperResumeType.ON_AD_ERROR);
    }
  };

  public IMAWrapper(Context context, IMAWrapperDelegate delegate) {
    this.delegate = delegate;
  }

  /** The player view would hold the ad overlay; with no ad to show nothing is added to it. */
  public void startAdsServices(View playerView) {}

  public void requestAds(String adTagUrl) {
    handler.post(adError);
  }

  /** After this, answers still pending are dropped, as they are once an ad SDK is released. */
  public void stopAdsServices() {
    handler.removeCallbacks(adError);
  }

  public void pause() {}

  public void resume() {}

  public void contentComplete() {}
}
