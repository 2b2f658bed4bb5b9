/*
 * Describes one media rendition of a download: bitrate, resolution, URI, size and segment
 * counters, a selection flag, and the ids linking it to its asset. It can be created empty, from
 * bitrate, resolution and URI, as a field-by-field copy of another instance, or from a Parcel
 * through CREATOR. The Parcel constructor reads fields in exactly the order writeToParcel writes
 * them, so both must change together.
 */
package dorsafen.otv.sdk.offline;

import android.os.Parcel;
import android.os.Parcelable;

public class OTVDownloadMediaInfo implements Parcelable {
    public long mId;
    public long mDownloadAssetId;
    public int mBitrate = 0;
    public String mResolution = "";
    public long mTotalSizeInBytesEstimate = 0;
    public long mTotalSizeInBytesDownloaded = 0;
    public int mNumberOfSegmentsDownloaded = 0;
    public boolean mSelected = false;
    public String mURI = null;

    public OTVDownloadMediaInfo() {

    }

    /**
     * Size and segment counters stay 0 and the instance stays unselected until the caller sets
     * them.
     */
    public OTVDownloadMediaInfo(final int xBitrate, final String xResolution, final String xURI) {
        mBitrate = xBitrate;
        mResolution = xResolution;
        mURI = xURI;
    }

    /**
     * The copy is shallow: the two String fields share references with the source, which is
     * harmless because Strings are immutable. A null source throws NullPointerException.
     */
    public OTVDownloadMediaInfo(final OTVDownloadMediaInfo in) {
        mId = in.mId;
        mDownloadAssetId = in.mDownloadAssetId;
        mBitrate = in.mBitrate;
        mResolution = in.mResolution;
        mTotalSizeInBytesEstimate = in.mTotalSizeInBytesEstimate;
        mTotalSizeInBytesDownloaded = in.mTotalSizeInBytesDownloaded;
        mNumberOfSegmentsDownloaded = in.mNumberOfSegmentsDownloaded;
        mSelected = in.mSelected;
        mURI = in.mURI;
        mId = in.mId;
    }
    private OTVDownloadMediaInfo(Parcel in) {
        mId = in.readLong();
        mDownloadAssetId = in.readLong();
        mBitrate = in.readInt();
        mResolution = in.readString();
        mTotalSizeInBytesEstimate = in.readLong();
        mTotalSizeInBytesDownloaded = in.readLong();
        mNumberOfSegmentsDownloaded = in.readInt();
        // The boolean travels as one byte, 1 for true and 0 for false; any nonzero byte reads back
        // as true.
        mSelected = in.readByte() != 0;
        mURI = in.readString();
    }

    public final int getBitrate() { return mBitrate; }


    @Override
    public final String toString() {
        // mURI and the two ids are left out of this summary.
        return "MediaInfo bitrate: " + mBitrate + "\nresolution: " + mResolution + "\nselected: " + mSelected + "\ntotalSizeInBytesEstimate (bytes): " + mTotalSizeInBytesEstimate
                + "\ntotalSizeInBytesDownloaded (not in use): " + mTotalSizeInBytesDownloaded
                + "\nnumberOfSegmentsDownloaded (not in use):" + mNumberOfSegmentsDownloaded;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(mId);
        parcel.writeLong(mDownloadAssetId);
        parcel.writeInt(mBitrate);
        parcel.writeString(mResolution);
        parcel.writeLong(mTotalSizeInBytesEstimate);
        parcel.writeLong(mTotalSizeInBytesDownloaded);
        parcel.writeInt(mNumberOfSegmentsDownloaded);
        parcel.writeByte((byte) (mSelected ? 1 : 0));
        parcel.writeString(mURI);
    }

    public static final Creator<OTVDownloadMediaInfo> CREATOR = new Creator<OTVDownloadMediaInfo>() {
        @Override
        public OTVDownloadMediaInfo createFromParcel(Parcel in) {
            return new OTVDownloadMediaInfo(in);
        }

        @Override
        public OTVDownloadMediaInfo[] newArray(int size) {
            return new OTVDownloadMediaInfo[size];
        }
    };

}
