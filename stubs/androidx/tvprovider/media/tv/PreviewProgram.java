// Stand-in for androidx.tvprovider's PreviewProgram (androidx.tvprovider is not served by the
// registry): a program row of a preview channel in the TV provider
// (android.media.tv.TvContract.PreviewPrograms) as the app builds it.
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.media.tv.TvContract;
import android.net.Uri;

public final class PreviewProgram {
  private final ContentValues values;

  private PreviewProgram(ContentValues values) {
    this.values = values;
  }

  ContentValues toContentValues() {
    return new ContentValues(values);
  }

  /** A builder may be reused: each build() takes a copy of the columns set so far. */
  public static final class Builder {
    private final ContentValues values = new ContentValues();

    public Builder setChannelId(long channelId) {
      values.put(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID, channelId);
      return this;
    }

    public Builder setType(int type) {
      values.put(TvContract.PreviewPrograms.COLUMN_TYPE, type);
      return this;
    }

    public Builder setTitle(String title) {
      values.put(TvContract.PreviewPrograms.COLUMN_TITLE, title);
      return this;
    }

    public Builder setDurationMillis(int durationMillis) {
      values.put(TvContract.PreviewPrograms.COLUMN_DURATION_MILLIS, durationMillis);
      return this;
    }

    public Builder setPosterArtUri(Uri posterArtUri) {
      values.put(TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI, posterArtUri == null ? null : posterArtUri.toString());
      return this;
    }

    public Builder setDescription(String description) {
      values.put(TvContract.PreviewPrograms.COLUMN_SHORT_DESCRIPTION, description);
      return this;
    }

    public Builder setIntentUri(Uri intentUri) {
      values.put(TvContract.PreviewPrograms.COLUMN_INTENT_URI, intentUri == null ? null : intentUri.toString());
      return this;
    }

    public PreviewProgram build() {
      return new PreviewProgram(new ContentValues(values));
    }
  }
}
