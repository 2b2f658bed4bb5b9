// Stand-in for androidx.tvprovider's PreviewChannel (androidx.tvprovider is not served by the
// registry): a preview channel row of the TV provider (android.media.tv.TvContract.Channels, type
// TYPE_PREVIEW) as the app builds it, and as PreviewChannelHelper reads it back, plus the logo
// that is stored beside the row.
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.media.tv.TvContract;
import android.net.Uri;
import android.provider.BaseColumns;

public final class PreviewChannel {
  /** The columns this class reads and writes. */
  static final String[] PROJECTION = {
    BaseColumns._ID,
    TvContract.Channels.COLUMN_TYPE,
    TvContract.Channels.COLUMN_DISPLAY_NAME,
    TvContract.Channels.COLUMN_DESCRIPTION,
    TvContract.Channels.COLUMN_APP_LINK_INTENT_URI,
    TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID
  };

  private final ContentValues values;
  private final Bitmap logo;

  private PreviewChannel(ContentValues values, Bitmap logo) {
    this.values = values;
    this.logo = logo;
  }

  static PreviewChannel fromCursor(Cursor cursor) {
    ContentValues values = new ContentValues();
    DatabaseUtils.cursorRowToContentValues(cursor, values);
    return new PreviewChannel(values, null);
  }

  /** -1 until the channel is read back from the provider. */
  public long getId() {
    Long id = values.getAsLong(BaseColumns._ID);
    return id == null ? -1 : id;
  }

  public String getInternalProviderId() {
    return values.getAsString(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID);
  }

  String getType() {
    return values.getAsString(TvContract.Channels.COLUMN_TYPE);
  }

  Bitmap getLogo() {
    return logo;
  }

  /** The row to insert or update: every column but the id, which the provider gives. */
  ContentValues toContentValues() {
    ContentValues row = new ContentValues(values);
    row.remove(BaseColumns._ID);
    return row;
  }

  public static final class Builder {
    private final ContentValues values;
    private Bitmap logo;

    public Builder() {
      values = new ContentValues();
    }

    /** Starts from the channel's columns and id, so the built channel updates the same row. */
    public Builder(PreviewChannel other) {
      values = new ContentValues(other.values);
      logo = other.logo;
    }

    public Builder setDisplayName(CharSequence displayName) {
      values.put(TvContract.Channels.COLUMN_DISPLAY_NAME, displayName == null ? null : displayName.toString());
      return this;
    }

    public Builder setDescription(CharSequence description) {
      values.put(TvContract.Channels.COLUMN_DESCRIPTION, description == null ? null : description.toString());
      return this;
    }

    public Builder setAppLinkIntentUri(Uri uri) {
      values.put(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI, uri == null ? null : uri.toString());
      return this;
    }

    public Builder setInternalProviderId(String internalProviderId) {
      values.put(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID, internalProviderId);
      return this;
    }

    public Builder setLogo(Bitmap logo) {
      this.logo = logo;
      return this;
    }

    public PreviewChannel build() {
      ContentValues row = new ContentValues(values);
      row.put(TvContract.Channels.COLUMN_TYPE, TvContract.Channels.TYPE_PREVIEW);
      return new PreviewChannel(row, logo);
    }
  }
}
