// Stand-in for androidx.tvprovider's PreviewChannelHelper (androidx.tvprovider is not served by the
// registry): publishes, reads, updates and deletes the app's preview channels and their programs
// through the ContentResolver at TvContract's URIs, so that the TV provider (on a device, or one a
// test registers for the authority android.media.tv) holds them.
package androidx.tvprovider.media.tv;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.tv.TvContract;
import android.net.Uri;
import android.util.Log;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PreviewChannelHelper {
  private static final String TAG = "PreviewChannelHelper";
  private final ContentResolver resolver;

  public PreviewChannelHelper(Context context) {
    resolver = context.getContentResolver();
  }

  /** The preview channels the provider holds for this app; empty when it answers nothing. */
  public List<PreviewChannel> getAllChannels() {
    List<PreviewChannel> channels = new ArrayList<>();
    try (Cursor cursor = resolver.query(TvContract.Channels.CONTENT_URI, PreviewChannel.PROJECTION, null, null, null)) {
      while (cursor != null && cursor.moveToNext()) {
        PreviewChannel channel = PreviewChannel.fromCursor(cursor);
        if (TvContract.Channels.TYPE_PREVIEW.equals(channel.getType())) {
          channels.add(channel);
        }
      }
    }
    return channels;
  }

  /** Returns the new channel's id, or -1 when the provider refuses the row. */
  public long publishChannel(PreviewChannel channel) {
    Uri uri = resolver.insert(TvContract.Channels.CONTENT_URI, channel.toContentValues());
    if (uri == null) {
      return -1;
    }
    long channelId = ContentUris.parseId(uri);
    storeLogo(channelId, channel.getLogo());
    return channelId;
  }

  /**
   * The app's first channel: the TV provider shows an app's first channel on the home screen, so
   * it is published like any other.
   */
  public long publishDefaultChannel(PreviewChannel channel) {
    return publishChannel(channel);
  }

  public void updatePreviewChannel(long channelId, PreviewChannel channel) {
    resolver.update(TvContract.buildChannelUri(channelId), channel.toContentValues(), null, null);
    storeLogo(channelId, channel.getLogo());
  }

  public void deletePreviewChannel(long channelId) {
    resolver.delete(TvContract.buildChannelUri(channelId), null, null);
  }

  /** Returns the new program's id, or -1 when the provider refuses the row. */
  public long publishPreviewProgram(PreviewProgram program) {
    Uri uri = resolver.insert(TvContract.PreviewPrograms.CONTENT_URI, program.toContentValues());
    return uri == null ? -1 : ContentUris.parseId(uri);
  }

  /** The logo goes to the channel's logo URI as a PNG; a provider that keeps no files skips it. */
  private void storeLogo(long channelId, Bitmap logo) {
    if (logo == null) {
      return;
    }
    try (OutputStream out = resolver.openOutputStream(TvContract.buildChannelLogoUri(channelId))) {
      logo.compress(Bitmap.CompressFormat.PNG, 100, out);
    } catch (Exception e) {
      Log.w(TAG, "Logo of channel " + channelId + " not stored: " + e);
    }
  }
}
