// Stand-in for androidx.tvprovider's TvContractCompat (androidx.tvprovider is not served by the
// registry): the two calls the app makes, handed on to the framework's TvContract (API 26+).
package androidx.tvprovider.media.tv;

import android.content.Context;
import android.media.tv.TvContract;
import android.net.Uri;

public final class TvContractCompat {
  private TvContractCompat() {}

  public static Uri buildPreviewProgramsUriForChannel(long channelId) {
    return TvContract.buildPreviewProgramsUriForChannel(channelId);
  }

  /** Asks the system, through the TV input manager, to show the channel on the home screen. */
  public static void requestChannelBrowsable(Context context, long channelId) {
    TvContract.requestChannelBrowsable(context, channelId);
  }
}
