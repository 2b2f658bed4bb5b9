/*
 * Describes one download: its identifiers, source and local URIs, content type, timing and
 * progress figures, state, error codes and the OTVDownloadAsset it owns. Items are built from a
 * UUID, URI and content type, or rebuilt from a Parcel through CREATOR. The Parcel constructor
 * reads fields in exactly the order writeToParcel writes them, so both must change together. The
 * state travels as its integer value and the asset as a self-describing value.
 */
package dorsafen.otv.sdk.offline;

import android.os.Parcel;
import android.os.Parcelable;

import dorsafen.otv.sdk.utility.ContentTypeHelper;

public class OTVDownloadItem implements Parcelable {
    public long id;
    public String uuid;
    public String uri;
    public String mLocalURI = null;
    public String mPrivateMetadata = "";
    /**
     * 1 is also the value the version 2 migration in DownloadDatabase writes into every existing
     * download_item row.
     */
    public int mContentType = 1;
    public long mStartTime = 0;
    public long mTimeElapsed = 0;
    public long mTimeRemaining = 0;
    public long mBitrateEstimate = 0;
    public long mBitsDownloaded = 0;
    public float mProgress = 0;
    public OTVDownloadState mState = OTVDownloadState.STATE_PREPARING;
    public int mErrorWhat = 0;
    public int mErrorExtra = 0;
    /**
     * Starts as an empty asset, so a freshly constructed item has a non-null asset for toString
     * and getAsset.
     */
    public OTVDownloadAsset mAsset = new OTVDownloadAsset();

    public OTVDownloadItem(final String xUUID, final String xURI, int xContentType) {
        uuid = xUUID;
        uri = xURI;
        // -1 means the content type is derived from the URI
        mContentType = (-1 == xContentType) ? ContentTypeHelper.getContentType(xURI) : xContentType;
    }

    private OTVDownloadItem(Parcel in) {
        id = in.readLong();
        uuid = in.readString();
        uri = in.readString();
        mLocalURI = in.readString();
        mPrivateMetadata = in.readString();
        mContentType = in.readInt();
        mStartTime = in.readLong();
        mTimeElapsed = in.readLong();
        mTimeRemaining = in.readLong();
        mBitrateEstimate = in.readLong();
        mBitsDownloaded = in.readLong();
        mProgress = in.readFloat();
        // The state is stored as its integer value and mapped back with fromValue, matching
        // getValue on the write side.
        mState = OTVDownloadState.fromValue(in.readInt());
        mErrorWhat = in.readInt();
        mErrorExtra = in.readInt();
        // readValue needs the class loader of OTVDownloadAsset to rebuild the Parcelable that
        // writeValue stored with its class name; a null asset written there comes back as null.
        mAsset = (OTVDownloadAsset)in.readValue(OTVDownloadAsset.class.getClassLoader());
    }

    public final String getUUID() { return uuid; }

    public final String getURI() { return uri; }

    public final String getLocalURI() { return mLocalURI; }

    public final int getContentType() { return mContentType; }

    public final long getStartTime() { return mStartTime; }

    public final OTVDownloadState getState() { return mState; }

    public final OTVDownloadAsset getAsset() { return mAsset; }

    @Override
    public final String toString() {
        // mAsset must be non-null here, because its toString is called directly.
        return "OTVDownload UUID: " + uuid + " state: " + mState + " error_what: " + mErrorWhat +" error_extra: " + mErrorExtra
                + "\nlocalURI: " + mLocalURI + "\nURI: " + uri
                + "\nstartTime: " + mStartTime + " timeElapsed: " + mTimeElapsed + " timeRemaining: " + mTimeRemaining
                + "\nbitrateEstimate: " + mBitrateEstimate
                + "\nasset: " + mAsset.toString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        parcel.writeString(uuid);
        parcel.writeString(uri);
        parcel.writeString(mLocalURI);
        parcel.writeString(mPrivateMetadata);
        parcel.writeInt(mContentType);
        parcel.writeLong(mStartTime);
        parcel.writeLong(mTimeElapsed);
        parcel.writeLong(mTimeRemaining);
        parcel.writeLong(mBitrateEstimate);
        parcel.writeLong(mBitsDownloaded);
        parcel.writeFloat(mProgress);
        parcel.writeInt(mState.getValue());
        parcel.writeInt(mErrorWhat);
        parcel.writeInt(mErrorExtra);
        parcel.writeValue(mAsset);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OTVDownloadItem> CREATOR = new Creator<OTVDownloadItem>() {
        @Override
        public OTVDownloadItem createFromParcel(Parcel in) {
            return new OTVDownloadItem(in);
        }

        @Override
        public OTVDownloadItem[] newArray(int size) {
            return new OTVDownloadItem[size];
        }
    };

}
