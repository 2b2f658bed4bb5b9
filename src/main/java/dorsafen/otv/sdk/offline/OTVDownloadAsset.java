/*
 * Holds one downloaded asset's duration, stream keys, protection flags and media info list, and
 * carries it across Android process boundaries as a Parcelable. The private Parcel constructor,
 * reached through CREATOR, reads fields in exactly the order writeToParcel writes them. Any field
 * added, removed or reordered in one must be changed the same way in the other, or every later
 * value shifts. toString gives a readable summary for logs.
 */
package dorsafen.otv.sdk.offline;

import android.os.Parcel;
import android.os.Parcelable;

public class OTVDownloadAsset implements Parcelable {
    public long mId;
    public long mDownloadItemId;
    public long mDuration;
    /**
     * Null is allowed; the Parcel and database code both carry a null array through as null.
     */
    public byte[] mOfflineKeysetId;
    public String mStreamKeys = "";
    public boolean mIsProtected = false;
    public OTVDownloadMediaInfo[] mMediasInfo;
    public String mPrmContentId = null;
    public String mPrmSyntax = null;

    public OTVDownloadAsset(){
    }

    private OTVDownloadAsset(Parcel in) {
        mId = in.readLong();
        mDownloadItemId = in.readLong();
        mMediasInfo = in.createTypedArray(OTVDownloadMediaInfo.CREATOR);
        mDuration = in.readLong();
        mStreamKeys = in.readString();
        mMediasInfo = in.createTypedArray(OTVDownloadMediaInfo.CREATOR);
        mOfflineKeysetId = in.createByteArray();
        mPrmContentId = in.readString();
        mPrmSyntax = in.readString();
        mIsProtected = in.readInt() != 0;
    }

    public final OTVDownloadMediaInfo[] getMediaInfo() { return mMediasInfo; }

    public final String getStreamKeys() { return mStreamKeys; }

    @Override
    public final String toString() {

        StringBuilder buffer = new StringBuilder();
        buffer.append("Asset:duration: ");
        buffer.append(mDuration);
        // With a null or empty media array the summary is just the duration, e.g. "Asset:duration:
        // 5000"; otherwise each entry is numbered from 0 and ends with a newline, all inside one
        // pair of brackets.
        if (mMediasInfo  != null && mMediasInfo .length > 0) {
            buffer.append("[");
            for (int i = 0; i < mMediasInfo .length; i++) {
                buffer.append("Media ");
                buffer.append(i);
                buffer.append(" info: ");
                buffer.append(mMediasInfo [i].toString());
                buffer.append("\n");
            }
            buffer.append("]");
        }

        return buffer.toString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(mId);
        parcel.writeLong(mDownloadItemId);
        parcel.writeTypedArray(mMediasInfo, 0);
        parcel.writeLong(mDuration);
        parcel.writeString(mStreamKeys);
        parcel.writeTypedArray(mMediasInfo, 0);
        parcel.writeByteArray(mOfflineKeysetId);
        parcel.writeString(mPrmContentId);
        parcel.writeString(mPrmSyntax);
        parcel.writeInt(mIsProtected ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OTVDownloadAsset> CREATOR = new Creator<OTVDownloadAsset>() {
        @Override
        public OTVDownloadAsset createFromParcel(Parcel in) {
            return new OTVDownloadAsset(in);
        }

        @Override
        public OTVDownloadAsset[] newArray(int size) {
            return new OTVDownloadAsset[size];
        }
    };

}
