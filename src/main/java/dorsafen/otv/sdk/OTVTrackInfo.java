/*
 * Describes one media track for SDK clients and keeps its link to an ExoPlayer track. The public
 * fields are fixed at construction from a Builder. The ExoPlayer track group and index are
 * attached afterwards through the package-level setExoTrackGroup. The list of video track infos is
 * wrapped as unmodifiable both when it is set and when it is returned.
 */
package dorsafen.otv.sdk;

import com.google.android.exoplayer2.source.TrackGroup;

import java.util.Collections;
import java.util.List;

/**
 * OTVTrackInfo holds track-related information.
 * For Audio tracks, audioChannelCount may be valid.
 */
public class OTVTrackInfo {
    private final String mName;
    private final int mType;
    private final int mEncodeType;
    private final String mLanguage;
    /**
     * Copied from the Builder; this class has no setter for it.
     */
    private boolean mActive;
    private String mCharacteristics;
    /**
     * Null, with an index of -1, until setExoTrackGroup attaches a track; the Builder never sets
     * these two.
     */
    private TrackGroup mExoTrackGroup = null;
    private int mExoTrackIndex = -1;
    private final List<OTVVideoTrackInfo> mVideoTrackInfos;
    private String mSampleMimeType;
    /**
     * A value of -1 means no channel count was given.
     */
    private int mAudioChannelCount = -1;

    private OTVTrackInfo(Builder builder) {
      mType = builder.mType;
      mEncodeType = builder.mEncodeType;
      mName = builder.mName;
      mLanguage = builder.mLanguage;
      mActive = builder.mActive;
      mCharacteristics = builder.mCharacteristics;
      mVideoTrackInfos = builder.mVideoTrackInfos;
      mSampleMimeType = builder.mSampleMimeType;
      mAudioChannelCount = builder.mAudioChannelCount;
    }

    /**
     * Unset fields keep Java defaults (0, false, null), except characteristics, which default to
     * an empty string, and the channel count, which defaults to -1. build() accepts any subset of
     * set fields and validates nothing.
     */
    public static class Builder {
      private String mName;
      private int mType;
      private int mEncodeType;
      private String mLanguage;
      private boolean mActive;
      private String mCharacteristics = "";
      private List<OTVVideoTrackInfo> mVideoTrackInfos;
      private String mSampleMimeType;
      private int mAudioChannelCount = -1;

      public OTVTrackInfo build() {
        return new OTVTrackInfo(this);
      }

      public Builder setTrackType(int type) {
        mType = type;
        return this;
      }

      public Builder setEncodeType(int encodeType) {
        mEncodeType = encodeType;
        return this;
      }

      public Builder setName(String name) {
        mName = name;
        return this;
      }

      public Builder setLanguage(String language) {
        mLanguage = language;
        return this;
      }

      public Builder setActive(boolean active) {
        mActive = active;
        return this;
      }

      public Builder setCharacteristics(String characteristics) {
        mCharacteristics = characteristics;
        return this;
      }

      public Builder setVideoTrackInfos(List<OTVVideoTrackInfo> videoTrackInfos) {
        // Collections.unmodifiableList returns a view, so later changes the caller makes to its
        // own list still show through.
        mVideoTrackInfos = videoTrackInfos != null ? Collections.unmodifiableList(videoTrackInfos) : null;
        return this;
      }

      public Builder setSampleMimeType(String sampleMimeType) {
        mSampleMimeType = sampleMimeType;
        return this;
      }

      public Builder setAudioChannelCount(int audioChannelCount) {
        mAudioChannelCount = audioChannelCount;
        return this;
      }
    }

    public int getTrackType() {
        return mType;
    }

    public int getEncodeType() {
        return mEncodeType;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public boolean isActive() {
        return mActive;
    }

    public List<OTVVideoTrackInfo> getVideoTrackInfos() {
        // Wraps the list again on each read; the result is null when no list was set.
        return mVideoTrackInfos != null ? Collections.unmodifiableList(mVideoTrackInfos) : null;
    }

    /**
      * This method combines the value of the fields to a readable string
      * @return String - Readable string tells about the track.
      */
    @Override
    public String toString() {
        // Fields that were never set print as null, as 0 for the two int types and false for
        // active, and as -1 for the channel count.
        return String.format(
                "Name: %s, Type: %s, Encode Type: %s, Language: %s, MIME type: %s, Audio channels: %s, Characteristics: %s, Active: %s",
                mName, mType, mEncodeType, mLanguage, mSampleMimeType, mAudioChannelCount, mCharacteristics, mActive);
    }

    /**
     * @hide
     * @return the associated Exo track group, or null if none is set
     */
    TrackGroup getExoTrackGroup() {
        return mExoTrackGroup;
    }

    /**
     * @hide
     * @return the corresponding track index in the TrackGroup
     */
    int getExoTrackIndex() {
        return mExoTrackIndex;
    }

    /**
     * Associate to an Exo track
     * @param trackGroup Exo track group
     * @param index Corresponding index in the Exo track group
     */
    void setExoTrackGroup(TrackGroup trackGroup, int index) {
        // Group and index are replaced together, so they always describe the same track.
        mExoTrackGroup = trackGroup;
        mExoTrackIndex = index;
    }
}
