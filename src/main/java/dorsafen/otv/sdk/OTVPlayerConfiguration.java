/*
 * Holds an immutable set of playback settings, built with a fluent Builder and exposed as
 * read-only group objects. The groups cover adaptive bitrate, HTTP loading, DASH and HLS live
 * start, track selection, buffering, live offset and live speed control, plus four screen and
 * thumbnail values. Callers change only the values they need on a Builder, whose fields start at
 * the defaults declared there, and then call build(), which copies the Builder's state into fresh
 * group objects. The same object can be sent through an Android Parcel. writeToParcel writes each
 * value in one fixed order, and the Parcel constructor reads them back in that order through a new
 * Builder's setters, then forms the groups the same way build() does. A Parcel carries no field
 * names, so the write sequence and the read sequence must match value for value in both position
 * and primitive type.
 */
package dorsafen.otv.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.exoplayer2.C;

/**
 * Every public field is final and is assigned once in one of the two constructors, so an instance
 * never changes after creation. The group objects expose only final fields as well, and the
 * Strings they hold are immutable.
 */
public final class OTVPlayerConfiguration implements Parcelable {

    /**
     * Android's Parcelable contract requires a public static field with exactly this name. The
     * platform uses it to rebuild instances and arrays from a Parcel, so its name, type and
     * modifiers must stay as they are.
     */
    public static final Parcelable.Creator<OTVPlayerConfiguration> CREATOR =
            new Parcelable.Creator<OTVPlayerConfiguration>() {

                @Override
                public OTVPlayerConfiguration createFromParcel(Parcel in) {
                    // Delegates to the package-private Parcel constructor, which consumes values
                    // in the order writeToParcel produced them.
                    return new OTVPlayerConfiguration(in);
                }

                @Override
                public OTVPlayerConfiguration[] newArray(int size) {
                    // Returns an array of the requested size holding only nulls; no configuration
                    // objects are created here.
                    return new OTVPlayerConfiguration[size];
                }
            };

    /**
     * Each group is built from the same Builder and copies only its own subset of fields, so every
     * group is an independent snapshot of the Builder at construction time.
     */
    public final OTVAbrConfiguration abr;
    public final OTVHttpDataSourceConfiguration httpDataSource;
    public final OTVDashLiveStartConfiguration dashLiveStart;
    public final OTVHlsLiveStartConfiguration hlsLiveStart;
    public final OTVTrackSelectorConfiguration trackSelector;
    public final OTVBufferingControlConfiguration bufferingControl;
    /**
     * Live offset and live speed limits; kept separate from the speed-control tuning values in
     * livePlaybackSpeedControl.
     */
    public final OTVLiveConfiguration liveConfiguration;
    public final OTVLivePlaybackSpeedControl livePlaybackSpeedControl;
    /**
     * The four values below are copied straight from the Builder instead of being grouped, and
     * they are the last four values in the Parcel layout.
     */
    public final boolean overrideKeepScreenOn;
    public final float thumbnailsPerMinute;
    /**
     * Set through setThumbnailsMaximumMemory. It is read and written after keepThumbnailsSpaced in
     * the Parcel, even though it is declared before that field here.
     */
    public final float thumbnailsMaximumMemoryMB;
    public final boolean keepThumbnailsSpaced;


    /**
     * Rebuilds an instance from a Parcel filled by writeToParcel. Each in.read call consumes the
     * next value, so the setter chain below must match the write sequence one for one. Swapping
     * two reads of the same type would silently store values in the wrong fields, and a type
     * mismatch would shift every value read after it. Because restoring goes through the public
     * setters, each restored value is also logged through OTVLog.
     */
    OTVPlayerConfiguration(Parcel in) {
        // A fresh Builder starts at its defaults, but the chains below overwrite every one of its
        // fields, so no default reaches the result here; every value comes from the Parcel.
        Builder builder = new Builder();
        // Booleans travel as ints: writeToParcel writes 1 for true and 0 for false, and the
        // comparison with 1 maps any other int to false. The read order does not follow field
        // declaration order. For example, allowCrossProtocolRedirects comes first and
        // initialAbrStrategy third, matching the first writes in writeToParcel.
        // livePresentationDelayMs is read with readLong because it was written with writeLong.
        builder
                .setAllowCrossProtocolRedirects(in.readInt() == 1)
                .setLivePresentationDelayOverridesManifest(in.readInt() == 1)
                .setInitialAbrStrategy(in.readInt())
                .setBufferedFractionToLiveEdgeForQualityIncrease(in.readFloat())
                .setBandwidthFraction(in.readFloat())
                .setMinDurationForQualityIncreaseMs(in.readInt())
                .setMaxDurationForQualityDecreaseMs(in.readInt())
                .setMinDurationToRetainAfterDiscardMs(in.readInt())
                .setConnectTimeoutMillis(in.readInt())
                .setReadTimeoutMillis(in.readInt())
                .setMinimumLoadableRetryCount(in.readInt())
                .setLivePresentationDelayMs(in.readLong())
                .setStartSegmentIndex(in.readInt());

        // Video limits are read as a minimum then a maximum for width, height, bitrate and frame
        // rate in turn. This is the order writeToParcel uses, not the order of the Builder fields.
        builder
                .setMinVideoWidth(in.readInt())
                .setMaxVideoWidth(in.readInt())
                .setMinVideoHeight(in.readInt())
                .setMaxVideoHeight(in.readInt())
                .setMinVideoBitrate(in.readInt())
                .setMaxVideoBitrate(in.readInt())
                .setMinVideoFrameRate(in.readInt())
                .setMaxVideoFrameRate(in.readInt());

        // Two ints followed by five booleans. Adding an audio value means inserting it at the same
        // position here and in writeToParcel.
        builder
                .setMaxAudioBitrate(in.readInt())
                .setMaxAudioChannelCount(in.readInt())
                .setAllowAudioMixedChannelCountAdaptiveness(in.readInt() == 1)
                .setAllowAudioMixedMimeTypeAdaptiveness(in.readInt() == 1)
                .setExceedAudioConstraintsIfNecessary(in.readInt() == 1)
                .setConstrainAudioChannelCountToDeviceCapabilities(in.readInt() == 1)
                .setAllowAudioMixedSampleRateAdaptiveness(in.readInt() == 1);

        // The three String values use readString, which returns null when writeString was given
        // null. The default null language preferences therefore come back as null. The video track
        // values sit in the middle of this chain, interleaved with the viewport and language
        // values.
        builder
                .setTunnelingEnabled(in.readInt() == 1)
                .setViewportWidth(in.readInt())
                .setViewportHeight(in.readInt())
                .setViewportOrientationChange(in.readInt() == 1)
                .setPreferredAudioLanguage(in.readString())
                .setPreferredTextLanguage(in.readString())
                .setAutoVideoTrackSwitch(in.readInt() == 1)
                .setVideoTrackLabel(in.readString())
                .setPreferredVideoTrack(in.readInt())
                .setDisableLoadingIFrameOnlyTracks(in.readInt() == 1);

        // The four buffering durations, all ints in milliseconds, in the same order as their
        // writes.
        builder
                .setMinBufferMs(in.readInt())
                .setMaxBufferMs(in.readInt())
                .setBufferForPlaybackMs(in.readInt())
                .setBufferForPlaybackAfterRebufferMs(in.readInt());

        // Offsets are read as longs and speeds as floats. A float written with writeFloat and read
        // with readFloat is unchanged, so C.TIME_UNSET and C.RATE_UNSET come back exactly as they
        // were.
        builder
                .setLiveTargetOffsetMs(in.readLong())
                .setLiveMinOffsetMs(in.readLong())
                .setLiveMaxOffsetMs(in.readLong())
                .setLiveMinPlaybackSpeed(in.readFloat())
                .setLiveMaxPlaybackSpeed(in.readFloat());

        // Floats and longs alternate here. That alternation must mirror the writeFloat and
        // writeLong alternation in writeToParcel exactly, or every later value is misread.
        builder
                .setFallbackMinPlaybackSpeed(in.readFloat())
                .setFallbackMaxPlaybackSpeed(in.readFloat())
                .setMinUpdateIntervalMs(in.readLong())
                .setProportionalControlFactor(in.readFloat())
                .setMaxLiveOffsetErrorMsForUnitSpeed(in.readLong())
                .setTargetLiveOffsetIncrementOnRebufferMs(in.readLong())
                .setMinPossibleLiveOffsetSmoothingFactor(in.readFloat());

        // The last four reads: the keep-screen-on flag, thumbnails per minute, the spacing flag,
        // and then the memory limit, matching the final four writes.
        builder
                .setOverrideKeepScreenOn(in.readInt() == 1)
                .setThumbnailsPerMinute(in.readFloat())
                .setKeepThumbnailsSpaced(in.readInt() == 1)
                .setThumbnailsMaximumMemory(in.readFloat());

        // Builds the groups the same way as the Builder constructor. Both constructors must be
        // kept in step whenever a group or a top-level field is added.
        abr = new OTVAbrConfiguration(builder);
        httpDataSource = new OTVHttpDataSourceConfiguration(builder);
        dashLiveStart = new OTVDashLiveStartConfiguration(builder);
        hlsLiveStart = new OTVHlsLiveStartConfiguration(builder);
        trackSelector = new OTVTrackSelectorConfiguration(builder);
        bufferingControl = new OTVBufferingControlConfiguration(builder);
        liveConfiguration = new OTVLiveConfiguration(builder);
        livePlaybackSpeedControl = new OTVLivePlaybackSpeedControl(builder);
        // Top-level values are copied directly from the Builder, after all the groups have been
        // built from it.
        overrideKeepScreenOn = builder.overrideKeepScreenOn;
        thumbnailsPerMinute = builder.thumbnailsPerMinute;
        thumbnailsMaximumMemoryMB = builder.thumbnailsMaximumMemoryMB;
        keepThumbnailsSpaced = builder.keepThumbnailsSpaced;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the Parcel holds only primitives and Strings, with no file
        // descriptors.
        return 0;
    }

    /**
     * Writes every configuration value in a fixed order that the Parcel constructor reads back;
     * the flags argument is not used. The position and the call used for each value (writeInt,
     * writeLong, writeFloat or writeString) form the layout, so reordering or retyping a single
     * line breaks the reading of every value after it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Example with defaults: the first three ints written are 0 (allowCrossProtocolRedirects
        // false), 0 (livePresentationDelayOverridesManifest false) and 0 (initialAbrStrategy).
        dest.writeInt(httpDataSource.allowCrossProtocolRedirects ? 1 : 0);
        dest.writeInt(dashLiveStart.livePresentationDelayOverridesManifest ? 1 : 0);
        dest.writeInt(abr.initialAbrStrategy);
        dest.writeFloat(abr.bufferedFractionToLiveEdgeForQualityIncrease);
        dest.writeFloat(abr.bandwidthFraction);
        dest.writeInt(abr.minDurationForQualityIncreaseMs);
        dest.writeInt(abr.maxDurationForQualityDecreaseMs);
        dest.writeInt(abr.minDurationToRetainAfterDiscardMs);
        dest.writeInt(httpDataSource.connectTimeoutMillis);
        dest.writeInt(httpDataSource.readTimeoutMillis);
        dest.writeInt(httpDataSource.minimumLoadableRetryCount);
        // Written with writeLong so the long value, including the C.TIME_UNSET default, keeps its
        // full width.
        dest.writeLong(dashLiveStart.livePresentationDelayMs);
        dest.writeInt(hlsLiveStart.startSegmentIndex);

        // Minimum before maximum for each video dimension, bitrate and frame rate, in the same
        // order the Parcel constructor reads them.
        dest.writeInt(trackSelector.minVideoWidth);
        dest.writeInt(trackSelector.maxVideoWidth);
        dest.writeInt(trackSelector.minVideoHeight);
        dest.writeInt(trackSelector.maxVideoHeight);
        dest.writeInt(trackSelector.minVideoBitrate);
        dest.writeInt(trackSelector.maxVideoBitrate);
        dest.writeInt(trackSelector.minVideoFrameRate);
        dest.writeInt(trackSelector.maxVideoFrameRate);

        dest.writeInt(trackSelector.maxAudioBitrate);
        dest.writeInt(trackSelector.maxAudioChannelCount);
        // Booleans become 1 or 0; the reader treats only 1 as true.
        dest.writeInt(trackSelector.allowAudioMixedChannelCountAdaptiveness ? 1 : 0);
        dest.writeInt(trackSelector.allowAudioMixedMimeTypeAdaptiveness ? 1 : 0);
        dest.writeInt(trackSelector.exceedAudioConstraintsIfNecessary ? 1 : 0);
        dest.writeInt(trackSelector.constrainAudioChannelCountToDeviceCapabilities ? 1 : 0);
        dest.writeInt(trackSelector.allowAudioMixedSampleRateAdaptiveness ? 1 : 0);

        dest.writeInt(trackSelector.tunnelingEnabled ? 1 : 0);
        dest.writeInt(trackSelector.viewportWidth);
        dest.writeInt(trackSelector.viewportHeight);
        dest.writeInt(trackSelector.viewportOrientationChange ? 1 : 0);

        // writeString accepts null, which is the default for both language preferences.
        dest.writeString(trackSelector.preferredAudioLanguage);
        dest.writeString(trackSelector.preferredTextLanguage);

        // The video track values come after the languages, in the order the Parcel constructor
        // reads them through setAutoVideoTrackSwitch, setVideoTrackLabel and
        // setPreferredVideoTrack.
        dest.writeInt(trackSelector.autoVideoTrackSwitch ? 1 : 0);
        dest.writeString(trackSelector.videoTrackLabel);
        dest.writeInt(trackSelector.preferredVideoTrack);
        dest.writeInt(trackSelector.disableLoadingIFrameOnlyTracks ? 1 : 0);

        dest.writeInt(bufferingControl.minBufferMs);
        dest.writeInt(bufferingControl.maxBufferMs);
        dest.writeInt(bufferingControl.bufferForPlaybackMs);
        dest.writeInt(bufferingControl.bufferForPlaybackAfterRebufferMs);

        // Live offsets are longs and the two live speeds are floats, matching the readLong and
        // readFloat calls on the other side.
        dest.writeLong(liveConfiguration.liveTargetOffsetMs);
        dest.writeLong(liveConfiguration.liveMinOffsetMs);
        dest.writeLong(liveConfiguration.liveMaxOffsetMs);
        dest.writeFloat(liveConfiguration.liveMinPlaybackSpeed);
        dest.writeFloat(liveConfiguration.liveMaxPlaybackSpeed);

        // Speed-control floats and longs, written in the exact sequence the Parcel constructor
        // expects.
        dest.writeFloat(livePlaybackSpeedControl.fallbackMinPlaybackSpeed);
        dest.writeFloat(livePlaybackSpeedControl.fallbackMaxPlaybackSpeed);
        dest.writeLong(livePlaybackSpeedControl.minUpdateIntervalMs);
        dest.writeFloat(livePlaybackSpeedControl.proportionalControlFactor);
        dest.writeLong(livePlaybackSpeedControl.maxLiveOffsetErrorMsForUnitSpeed);
        dest.writeLong(livePlaybackSpeedControl.targetLiveOffsetIncrementOnRebufferMs);
        dest.writeFloat(livePlaybackSpeedControl.minPossibleLiveOffsetSmoothingFactor);

        // The tail of the layout. The memory limit is written after the spacing flag, matching
        // setThumbnailsMaximumMemory being the last call in the read chain.
        dest.writeInt(overrideKeepScreenOn ? 1 : 0);
        dest.writeFloat(thumbnailsPerMinute);
        dest.writeInt(keepThumbnailsSpaced ? 1 : 0);
        dest.writeFloat(thumbnailsMaximumMemoryMB);
    }

    /**
     * Called only by build(). It copies the Builder's current values into fresh group objects.
     * Every copied value is a primitive or an immutable String, so changes made to the Builder
     * later do not affect an instance that was already built.
     */
    private OTVPlayerConfiguration(Builder builder) {
        abr = new OTVAbrConfiguration(builder);
        httpDataSource = new OTVHttpDataSourceConfiguration(builder);
        dashLiveStart = new OTVDashLiveStartConfiguration(builder);
        hlsLiveStart = new OTVHlsLiveStartConfiguration(builder);
        trackSelector = new OTVTrackSelectorConfiguration(builder);
        bufferingControl = new OTVBufferingControlConfiguration(builder);
        liveConfiguration = new OTVLiveConfiguration(builder);
        livePlaybackSpeedControl = new OTVLivePlaybackSpeedControl(builder);
        overrideKeepScreenOn = builder.overrideKeepScreenOn;
        thumbnailsPerMinute = builder.thumbnailsPerMinute;
        keepThumbnailsSpaced = builder.keepThumbnailsSpaced;
        thumbnailsMaximumMemoryMB = builder.thumbnailsMaximumMemoryMB;
    }

    /**
     * Collects values through chained setters. Each setter logs its argument with OTVLog.i, stores
     * it without any check and returns this. No setter checks ranges or the order between related
     * values, so a minimum above its maximum, or a negative timeout, is stored exactly as given. A
     * Builder can be reused, because each build() call takes a snapshot of its current state.
     */
    public static final class Builder {

        /**
         * Adaptive bitrate defaults, copied into OTVAbrConfiguration. The three durations are ints
         * in milliseconds and the two fractions are floats.
         */
        private int initialAbrStrategy = 0;
        private int minDurationForQualityIncreaseMs = 10000;
        private int maxDurationForQualityDecreaseMs = 25000;
        private int minDurationToRetainAfterDiscardMs = 25000;
        private float bandwidthFraction = 0.95F;
        private float bufferedFractionToLiveEdgeForQualityIncrease = 0.75F;

        /**
         * HTTP defaults: 8000 for both connect and read timeouts, cross-protocol redirects off,
         * and a minimumLoadableRetryCount of 3; copied into OTVHttpDataSourceConfiguration.
         */
        private int connectTimeoutMillis = 8000;
        private int readTimeoutMillis = 8000;
        private boolean allowCrossProtocolRedirects = false;
        private int minimumLoadableRetryCount = 3;

        /**
         * C.TIME_UNSET is ExoPlayer's marker for an unset time. It stays in place unless
         * setLivePresentationDelayMs replaces it.
         */
        private long livePresentationDelayMs = C.TIME_UNSET;
        private boolean livePresentationDelayOverridesManifest = false;

        /**
         * Default start segment index of 3, copied into OTVHlsLiveStartConfiguration.
         */
        private int startSegmentIndex = 3;

        /**
         * Video limits start at the widest int range: 0 for each minimum and Integer.MAX_VALUE for
         * each maximum.
         */
        private int maxVideoWidth = Integer.MAX_VALUE;
        private int maxVideoHeight = Integer.MAX_VALUE;
        private int minVideoWidth = 0;
        private int minVideoHeight = 0;
        private int maxVideoFrameRate = Integer.MAX_VALUE;
        private int minVideoFrameRate = 0;
        private int maxVideoBitrate = Integer.MAX_VALUE;
        private int minVideoBitrate = 0;

        /**
         * Both audio maximums start at Integer.MAX_VALUE. Two flags start true and the three mixed
         * adaptiveness flags start false.
         */
        private int maxAudioChannelCount = Integer.MAX_VALUE;
        private int maxAudioBitrate = Integer.MAX_VALUE;
        private boolean exceedAudioConstraintsIfNecessary = true;
        private boolean constrainAudioChannelCountToDeviceCapabilities = true;
        private boolean allowAudioMixedMimeTypeAdaptiveness = false;
        private boolean  allowAudioMixedSampleRateAdaptiveness = false;
        private boolean allowAudioMixedChannelCountAdaptiveness = false;

        private boolean tunnelingEnabled = false;
        /**
         * Negative default, carried unchanged into OTVTrackSelectorConfiguration and through the
         * Parcel.
         */
        private int viewportWidth = -2147483647;
        private int viewportHeight = -2147483647;
        private boolean viewportOrientationChange = true;

        /**
         * Buffering defaults in milliseconds: minBufferMs and maxBufferMs are both 50000,
         * bufferForPlaybackMs is 2500 and bufferForPlaybackAfterRebufferMs is 5000.
         */
        private int  minBufferMs = 50000;
        private int  maxBufferMs = 50000;
        private int  bufferForPlaybackMs = 2500;
        private int  bufferForPlaybackAfterRebufferMs = 5000;

        /**
         * Both language preferences default to null and reach OTVTrackSelectorConfiguration as
         * null unless a setter replaces them.
         */
        private String preferredAudioLanguage = null;
        private String preferredTextLanguage = null;
        private boolean disableLoadingIFrameOnlyTracks = false;

        /**
         * All three live offsets default to C.TIME_UNSET and are carried as longs.
         */
        private long liveTargetOffsetMs = C.TIME_UNSET;
        private long liveMinOffsetMs = C.TIME_UNSET;
        private long liveMaxOffsetMs = C.TIME_UNSET;
        /**
         * C.RATE_UNSET is -Float.MAX_VALUE, the most negative finite float. It is carried
         * through as is.
         */
        private float liveMinPlaybackSpeed = C.RATE_UNSET;
        private float liveMaxPlaybackSpeed = C.RATE_UNSET;

        /**
         * Speed-control defaults: both fallback speeds are 1.0F, minUpdateIntervalMs is 1000,
         * proportionalControlFactor is 0.1F, maxLiveOffsetErrorMsForUnitSpeed is 20,
         * targetLiveOffsetIncrementOnRebufferMs is 500 and the smoothing factor is 0.999F.
         */
        private float fallbackMinPlaybackSpeed = 1.0F;
        private float fallbackMaxPlaybackSpeed = 1.0F;
        private long minUpdateIntervalMs = 1000L;
        private float proportionalControlFactor = 0.1F;
        private long maxLiveOffsetErrorMsForUnitSpeed = 20L;
        private long targetLiveOffsetIncrementOnRebufferMs = 500L;
        private float minPossibleLiveOffsetSmoothingFactor = 0.999F;

        /**
         * Screen and thumbnail defaults: both flags are false and both float values are 0.
         */
        private boolean overrideKeepScreenOn = false;
        private float thumbnailsPerMinute = 0;
        private boolean keepThumbnailsSpaced = false;
        private float thumbnailsMaximumMemoryMB = 0;

        // auto/manual video track switch
        private boolean autoVideoTrackSwitch = true;
        private String videoTrackLabel = "";
        private int preferredVideoTrack = 0;


        /**
         * Like every setter in this Builder, it logs the argument under the OTVPlayerConfigBuilder
         * tag, stores it unchanged and returns this so calls can be chained.
         */
        public Builder setInitialAbrStrategy(int initialAbrStrategy) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + initialAbrStrategy);
            this.initialAbrStrategy = initialAbrStrategy;
            return this;
        }

        public Builder setMinDurationForQualityIncreaseMs(int minDurationForQualityIncreaseMs) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + minDurationForQualityIncreaseMs);
            this.minDurationForQualityIncreaseMs = minDurationForQualityIncreaseMs;
            return this;
        }

        public Builder setMaxDurationForQualityDecreaseMs(int maxDurationForQualityDecreaseMs) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + maxDurationForQualityDecreaseMs);
            this.maxDurationForQualityDecreaseMs = maxDurationForQualityDecreaseMs;
            return this;
        }

        public Builder setMinDurationToRetainAfterDiscardMs(int minDurationToRetainAfterDiscardMs) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + minDurationToRetainAfterDiscardMs);
            this.minDurationToRetainAfterDiscardMs = minDurationToRetainAfterDiscardMs;
            return this;
        }

        /**
         * Any float is accepted; nothing keeps the value between 0 and 1.
         */
        public Builder setBandwidthFraction(float bandwidthFraction) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + bandwidthFraction);
            this.bandwidthFraction = bandwidthFraction;
            return this;
        }

        public Builder setBufferedFractionToLiveEdgeForQualityIncrease(float bufferedFractionToLiveEdgeForQualityIncrease) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + bufferedFractionToLiveEdgeForQualityIncrease);
            this.bufferedFractionToLiveEdgeForQualityIncrease = bufferedFractionToLiveEdgeForQualityIncrease;
            return this;
        }


        /**
         * Zero or negative values are stored as given, with no check.
         */
        public Builder setConnectTimeoutMillis(int connectTimeoutMillis) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + connectTimeoutMillis);
            this.connectTimeoutMillis = connectTimeoutMillis;
            return this;
        }

        public Builder setReadTimeoutMillis(int readTimeoutMillis) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + readTimeoutMillis);
            this.readTimeoutMillis = readTimeoutMillis;
            return this;
        }

        public Builder setAllowCrossProtocolRedirects(boolean allowCrossProtocolRedirects) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + allowCrossProtocolRedirects);
            this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
            return this;
        }

        /**
         * A negative count is stored as given.
         */
        public Builder setMinimumLoadableRetryCount(int minimumLoadableRetryCount) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + minimumLoadableRetryCount);
            this.minimumLoadableRetryCount = minimumLoadableRetryCount;
            return this;
        }


        /**
         * Passing C.TIME_UNSET puts the default back.
         */
        public Builder setLivePresentationDelayMs(long livePresentationDelayMs) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + livePresentationDelayMs);
            this.livePresentationDelayMs = livePresentationDelayMs;
            return this;
        }

        public Builder setLivePresentationDelayOverridesManifest(boolean livePresentationDelayOverridesManifest) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + livePresentationDelayOverridesManifest);
            this.livePresentationDelayOverridesManifest = livePresentationDelayOverridesManifest;
            return this;
        }


        /**
         * Any int is accepted, including negative values.
         */
        public Builder setStartSegmentIndex(int startSegmentIndex) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + startSegmentIndex);
            this.startSegmentIndex = startSegmentIndex;
            return this;
        }


        /**
         * Not compared with minVideoWidth. Each bound in a min and max pair is stored on its own,
         * so the Builder never rejects an inverted range.
         */
        public Builder setMaxVideoWidth(int maxVideoWidth) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + maxVideoWidth);
            this.maxVideoWidth = maxVideoWidth;
            return this;
        }

        public Builder setMaxVideoHeight(int maxVideoHeight) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + maxVideoHeight);
            this.maxVideoHeight = maxVideoHeight;
            return this;
        }

        public Builder setMinVideoWidth(int minVideoWidth) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + minVideoWidth);
            this.minVideoWidth = minVideoWidth;
            return this;
        }

        public Builder setMinVideoHeight(int minVideoHeight) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + minVideoHeight);
            this.minVideoHeight = minVideoHeight;
            return this;
        }

        public Builder setMaxVideoFrameRate(int maxVideoFrameRate) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + maxVideoFrameRate);
            this.maxVideoFrameRate = maxVideoFrameRate;
            return this;
        }

        public Builder setMinVideoFrameRate(int minVideoFrameRate) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + minVideoFrameRate);
            this.minVideoFrameRate = minVideoFrameRate;
            return this;
        }

        public Builder setMaxVideoBitrate(int maxVideoBitrate) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + maxVideoBitrate);
            this.maxVideoBitrate = maxVideoBitrate;
            return this;
        }

        public Builder setMinVideoBitrate(int minVideoBitrate) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + minVideoBitrate);
            this.minVideoBitrate = minVideoBitrate;
            return this;
        }

        public Builder setMaxAudioChannelCount(int maxAudioChannelCount) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + maxAudioChannelCount);
            this.maxAudioChannelCount = maxAudioChannelCount;
            return this;
        }

        public Builder setMaxAudioBitrate(int maxAudioBitrate) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + maxAudioBitrate);
            this.maxAudioBitrate = maxAudioBitrate;
            return this;
        }

        public Builder setExceedAudioConstraintsIfNecessary(boolean exceedAudioConstraintsIfNecessary) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + exceedAudioConstraintsIfNecessary);
            this.exceedAudioConstraintsIfNecessary = exceedAudioConstraintsIfNecessary;
            return this;
        }

        public Builder setConstrainAudioChannelCountToDeviceCapabilities(boolean constrainAudioChannelCountToDeviceCapabilities) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + constrainAudioChannelCountToDeviceCapabilities);
            this.constrainAudioChannelCountToDeviceCapabilities = constrainAudioChannelCountToDeviceCapabilities;
            return this;
        }

        public Builder setAllowAudioMixedMimeTypeAdaptiveness(boolean allowAudioMixedMimeTypeAdaptiveness) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + allowAudioMixedMimeTypeAdaptiveness);
            this.allowAudioMixedMimeTypeAdaptiveness = allowAudioMixedMimeTypeAdaptiveness;
            return this;
        }

        public Builder setAllowAudioMixedSampleRateAdaptiveness(boolean allowAudioMixedSampleRateAdaptiveness) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + allowAudioMixedSampleRateAdaptiveness);
            this.allowAudioMixedSampleRateAdaptiveness = allowAudioMixedSampleRateAdaptiveness;
            return this;
        }

        public Builder setAllowAudioMixedChannelCountAdaptiveness(boolean allowAudioMixedChannelCountAdaptiveness) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + allowAudioMixedChannelCountAdaptiveness);
            this.allowAudioMixedChannelCountAdaptiveness = allowAudioMixedChannelCountAdaptiveness;
            return this;
        }

        public Builder setTunnelingEnabled(boolean tunnelingEnabled) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + tunnelingEnabled);
            this.tunnelingEnabled = tunnelingEnabled;
            return this;
        }

        /**
         * Overrides the negative default. Width and height are set independently of each other and
         * of viewportOrientationChange.
         */
        public Builder setViewportWidth(int viewportWidth) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + viewportWidth);
            this.viewportWidth = viewportWidth;
            return this;
        }

        public Builder setViewportHeight(int viewportHeight) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + viewportHeight);
            this.viewportHeight = viewportHeight;
            return this;
        }

        public Builder setViewportOrientationChange(boolean viewportOrientationChange) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + viewportOrientationChange);
            this.viewportOrientationChange = viewportOrientationChange;
            return this;
        }

        public Builder setDisableLoadingIFrameOnlyTracks(boolean disableLoadingIFrameOnlyTracks) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + disableLoadingIFrameOnlyTracks);
            this.disableLoadingIFrameOnlyTracks = disableLoadingIFrameOnlyTracks;
            return this;
        }


        /**
         * minBufferMs and maxBufferMs are set independently, and nothing here keeps the minimum at
         * or below the maximum.
         */
        public Builder setMinBufferMs(int minBufferMs) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + minBufferMs);
            this.minBufferMs = minBufferMs;
            return this;
        }

        public Builder setMaxBufferMs(int maxBufferMs) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + maxBufferMs);
            this.maxBufferMs = maxBufferMs;
            return this;
        }

        public Builder setBufferForPlaybackMs(int bufferForPlaybackMs) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + bufferForPlaybackMs);
            this.bufferForPlaybackMs = bufferForPlaybackMs;
            return this;
        }

        public Builder setBufferForPlaybackAfterRebufferMs(int bufferForPlaybackAfterRebufferMs) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + bufferForPlaybackAfterRebufferMs);
            this.bufferForPlaybackAfterRebufferMs = bufferForPlaybackAfterRebufferMs;
            return this;
        }


        /**
         * Passing C.TIME_UNSET returns the offset to its unset default.
         */
        public Builder setLiveTargetOffsetMs(long liveTargetOffsetMs) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + liveTargetOffsetMs);
            this.liveTargetOffsetMs = liveTargetOffsetMs;
            return this;
        }

        public Builder setLiveMinOffsetMs(long liveMinOffsetMs) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + liveMinOffsetMs);
            this.liveMinOffsetMs = liveMinOffsetMs;
            return this;
        }

        public Builder setLiveMaxOffsetMs(long liveMaxOffsetMs) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + liveMaxOffsetMs);
            this.liveMaxOffsetMs = liveMaxOffsetMs;
            return this;
        }

        /**
         * The speed stays at C.RATE_UNSET unless this setter is called, and that value goes
         * through the Parcel unchanged.
         */
        public Builder setLiveMinPlaybackSpeed(float liveMinPlaybackSpeed) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + liveMinPlaybackSpeed);
            this.liveMinPlaybackSpeed = liveMinPlaybackSpeed;
            return this;
        }

        public Builder setLiveMaxPlaybackSpeed(float liveMaxPlaybackSpeed) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + liveMaxPlaybackSpeed);
            this.liveMaxPlaybackSpeed = liveMaxPlaybackSpeed;
            return this;
        }

        /**
         * The fallback minimum and maximum are stored separately, and neither is compared with the
         * other.
         */
        public Builder setFallbackMinPlaybackSpeed(float fallbackMinPlaybackSpeed) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + fallbackMinPlaybackSpeed);
            this.fallbackMinPlaybackSpeed = fallbackMinPlaybackSpeed;
            return this;
        }

        public Builder setFallbackMaxPlaybackSpeed(float fallbackMaxPlaybackSpeed) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + fallbackMaxPlaybackSpeed);
            this.fallbackMaxPlaybackSpeed = fallbackMaxPlaybackSpeed;
            return this;
        }

        public Builder setMinUpdateIntervalMs(long minUpdateIntervalMs) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + minUpdateIntervalMs);
            this.minUpdateIntervalMs = minUpdateIntervalMs;
            return this;
        }

        public Builder setProportionalControlFactor(float proportionalControlFactor) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + proportionalControlFactor);
            this.proportionalControlFactor = proportionalControlFactor;
            return this;
        }

        public Builder setMaxLiveOffsetErrorMsForUnitSpeed(long maxLiveOffsetErrorMsForUnitSpeed) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + maxLiveOffsetErrorMsForUnitSpeed);
            this.maxLiveOffsetErrorMsForUnitSpeed = maxLiveOffsetErrorMsForUnitSpeed;
            return this;
        }

        public Builder setTargetLiveOffsetIncrementOnRebufferMs(long targetLiveOffsetIncrementOnRebufferMs) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + targetLiveOffsetIncrementOnRebufferMs);
            this.targetLiveOffsetIncrementOnRebufferMs = targetLiveOffsetIncrementOnRebufferMs;
            return this;
        }

        public Builder setMinPossibleLiveOffsetSmoothingFactor(float minPossibleLiveOffsetSmoothingFactor) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + minPossibleLiveOffsetSmoothingFactor);
            this.minPossibleLiveOffsetSmoothingFactor = minPossibleLiveOffsetSmoothingFactor;
            return this;
        }

        // ---------------------------------------------
        //           - Other Configurations -
        // ---------------------------------------------
        public Builder setAutoVideoTrackSwitch(boolean autoVideoTrackSwitch) {
            // The argument is stored unchanged into autoVideoTrackSwitch, not inverted. The
            // default is true.
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + autoVideoTrackSwitch);
            this.autoVideoTrackSwitch = autoVideoTrackSwitch;
            return this;
        }

        /**
         * A null label is accepted and stored; writeString and readString carry a null through the
         * Parcel as null.
         */
        public Builder setVideoTrackLabel(String videoTrackLabel) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + videoTrackLabel);
            this.videoTrackLabel = videoTrackLabel;
            return this;
        }

        public Builder setPreferredVideoTrack(int preferredVideoTrack) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + preferredVideoTrack);
            this.preferredVideoTrack = preferredVideoTrack;
            return this;
        }

        /**
         * A null argument restores the default of no preference.
         */
        public Builder setPreferredAudioLanguage(String preferredAudioLanguage) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + preferredAudioLanguage);
            this.preferredAudioLanguage = preferredAudioLanguage;
            return this;
        }

        public Builder setPreferredTextLanguage(String preferredTextLanguage) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + preferredTextLanguage);
            this.preferredTextLanguage = preferredTextLanguage;
            return this;
        }

        /**
         * This writes the builder field directly. No other state is touched.
         */
        public Builder setOverrideKeepScreenOn(boolean overrideKeepScreenOn) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + overrideKeepScreenOn);
            this.overrideKeepScreenOn = overrideKeepScreenOn;
            return this;
        }

        /**
         * Any float, including 0 (the default) or a negative value, is stored unchanged.
         */
        public Builder setThumbnailsPerMinute(float xThumbnailsPerMinute) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter & Leave with: " + xThumbnailsPerMinute);
            thumbnailsPerMinute = xThumbnailsPerMinute;
            return this;
        }

        public Builder setKeepThumbnailsSpaced(boolean xKeepThumbnailsSpaced) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter and Leave: " + xKeepThumbnailsSpaced);
            keepThumbnailsSpaced = xKeepThumbnailsSpaced;
            return this;
        }

        /**
         * Stores into thumbnailsMaximumMemoryMB, which becomes the outer thumbnailsMaximumMemoryMB
         * field.
         */
        public Builder setThumbnailsMaximumMemory(float xThumbnailsMaximumMemoryMB) {
            OTVLog.i("OTVPlayerConfigBuilder", "Enter & Leave with: " + xThumbnailsMaximumMemoryMB);
            thumbnailsMaximumMemoryMB = xThumbnailsMaximumMemoryMB;
            return this;
        }

        /**
         * Each call returns a new, independent instance built from the Builder's current state, so
         * one Builder can produce several configurations.
         */
        public OTVPlayerConfiguration build() {
            return new OTVPlayerConfiguration(this);
        }
    }


    /**
     * Read-only adaptive bitrate values. Its private constructor is called only from inside
     * OTVPlayerConfiguration, so instances come only from build() or from the Parcel constructor.
     */
    public static final class OTVAbrConfiguration {
        public final int initialAbrStrategy;
        public final int minDurationForQualityIncreaseMs;
        public final int maxDurationForQualityDecreaseMs;
        public final int minDurationToRetainAfterDiscardMs;
        public final float bandwidthFraction;
        public final float bufferedFractionToLiveEdgeForQualityIncrease;


        /**
         * Copies the six ABR fields from the Builder without any conversion.
         */
        private OTVAbrConfiguration(Builder builder) {
            this.initialAbrStrategy = builder.initialAbrStrategy;
            this.minDurationForQualityIncreaseMs = builder.minDurationForQualityIncreaseMs;
            this.maxDurationForQualityDecreaseMs = builder.maxDurationForQualityDecreaseMs;
            this.minDurationToRetainAfterDiscardMs = builder.minDurationToRetainAfterDiscardMs;
            this.bandwidthFraction = builder.bandwidthFraction;
            this.bufferedFractionToLiveEdgeForQualityIncrease = builder.bufferedFractionToLiveEdgeForQualityIncrease;
        }
    }


    /**
     * Read-only HTTP loading values: two timeouts, the redirect flag and the retry count.
     */
    public static final class OTVHttpDataSourceConfiguration {
        public final int connectTimeoutMillis;
        public final int readTimeoutMillis;
        public final boolean allowCrossProtocolRedirects;
        public final int minimumLoadableRetryCount;

        private OTVHttpDataSourceConfiguration(Builder builder) {
            this.connectTimeoutMillis = builder.connectTimeoutMillis;
            this.readTimeoutMillis = builder.readTimeoutMillis;
            this.allowCrossProtocolRedirects = builder.allowCrossProtocolRedirects;
            this.minimumLoadableRetryCount = builder.minimumLoadableRetryCount;
        }
    }


    /**
     * Read-only live presentation delay values. The delay stays C.TIME_UNSET unless it was set.
     */
    public static final class OTVDashLiveStartConfiguration {
        public final long livePresentationDelayMs;
        public final boolean livePresentationDelayOverridesManifest;

        private OTVDashLiveStartConfiguration(Builder builder) {
            this.livePresentationDelayMs = builder.livePresentationDelayMs;
            this.livePresentationDelayOverridesManifest = builder.livePresentationDelayOverridesManifest;
        }
    }


    /**
     * Holds the single start segment index, which defaults to 3.
     */
    public static final class OTVHlsLiveStartConfiguration {
        public final int startSegmentIndex;

        private OTVHlsLiveStartConfiguration(Builder builder) {
            this.startSegmentIndex = builder.startSegmentIndex;
        }
    }


    /**
     * The largest group: video and audio limits, the viewport, language preferences and the video
     * track choice. The two language Strings are null unless they were set.
     */
    public static final class OTVTrackSelectorConfiguration {
        public final int maxVideoWidth;
        public final int maxVideoHeight;
        public final int minVideoWidth;
        public final int minVideoHeight;
        public final int maxVideoFrameRate;
        public final int minVideoFrameRate;
        public final int maxVideoBitrate;
        public final int minVideoBitrate;

        public final int maxAudioChannelCount;
        public final int maxAudioBitrate;
        public final boolean exceedAudioConstraintsIfNecessary;
        public final boolean constrainAudioChannelCountToDeviceCapabilities;
        public final boolean allowAudioMixedMimeTypeAdaptiveness;
        public final boolean allowAudioMixedSampleRateAdaptiveness;
        public final boolean allowAudioMixedChannelCountAdaptiveness;

        public final boolean tunnelingEnabled;
        public final int viewportWidth;
        public final int viewportHeight;
        public final boolean viewportOrientationChange;

        public final String preferredAudioLanguage;
        public final String preferredTextLanguage;
        public final boolean disableLoadingIFrameOnlyTracks;


        // video track (auto) switch
        public final boolean autoVideoTrackSwitch;
        public final String videoTrackLabel;
        public final int preferredVideoTrack;


        /**
         * A plain field-by-field copy. Every final field must be assigned exactly once here, or
         * the class will not compile.
         */
        private OTVTrackSelectorConfiguration(Builder builder) {
            this.maxVideoWidth = builder.maxVideoWidth;
            this.maxVideoHeight = builder.maxVideoHeight;
            this.minVideoWidth = builder.minVideoWidth;
            this.minVideoHeight = builder.minVideoHeight;
            this.maxVideoFrameRate = builder.maxVideoFrameRate;
            this.minVideoFrameRate = builder.minVideoFrameRate;
            this.maxVideoBitrate = builder.maxVideoBitrate;
            this.minVideoBitrate = builder.minVideoBitrate;

            this.maxAudioChannelCount = builder.maxAudioChannelCount;
            this.maxAudioBitrate = builder.maxAudioBitrate;
            this.exceedAudioConstraintsIfNecessary = builder.exceedAudioConstraintsIfNecessary;
            this.constrainAudioChannelCountToDeviceCapabilities = builder.constrainAudioChannelCountToDeviceCapabilities;
            this.allowAudioMixedMimeTypeAdaptiveness = builder.allowAudioMixedMimeTypeAdaptiveness;
            this.allowAudioMixedSampleRateAdaptiveness = builder.allowAudioMixedSampleRateAdaptiveness;
            this.allowAudioMixedChannelCountAdaptiveness = builder.allowAudioMixedChannelCountAdaptiveness;

            this.tunnelingEnabled = builder.tunnelingEnabled;
            this.viewportWidth = builder.viewportWidth;
            this.viewportHeight = builder.viewportHeight;
            this.viewportOrientationChange = builder.viewportOrientationChange;


            this.preferredAudioLanguage = builder.preferredAudioLanguage;
            this.preferredTextLanguage = builder.preferredTextLanguage;

            this.autoVideoTrackSwitch = builder.autoVideoTrackSwitch;
            this.videoTrackLabel = builder.videoTrackLabel;
            this.preferredVideoTrack = builder.preferredVideoTrack;
            this.disableLoadingIFrameOnlyTracks = builder.disableLoadingIFrameOnlyTracks;
        }
    }

    /**
     * Read-only buffering durations in milliseconds.
     */
    public static final class OTVBufferingControlConfiguration {
        public final int minBufferMs;
        public final int maxBufferMs;
        public final int bufferForPlaybackMs;
        public final int bufferForPlaybackAfterRebufferMs;

        private OTVBufferingControlConfiguration(Builder builder) {
            this.minBufferMs = builder.minBufferMs;
            this.maxBufferMs = builder.maxBufferMs;
            this.bufferForPlaybackMs = builder.bufferForPlaybackMs;
            this.bufferForPlaybackAfterRebufferMs = builder.bufferForPlaybackAfterRebufferMs;
        }
    }


    /**
     * Read-only live offsets as longs and live speed limits as floats, with the unset markers kept
     * as they are.
     */
    public static final class OTVLiveConfiguration {
        public final long liveTargetOffsetMs;
        public final long liveMinOffsetMs;
        public final long liveMaxOffsetMs;
        public final float liveMinPlaybackSpeed;
        public final float liveMaxPlaybackSpeed;

        private OTVLiveConfiguration(Builder builder) {
            liveTargetOffsetMs = builder.liveTargetOffsetMs;
            liveMinOffsetMs = builder.liveMinOffsetMs;
            liveMaxOffsetMs = builder.liveMaxOffsetMs;
            liveMinPlaybackSpeed = builder.liveMinPlaybackSpeed;
            liveMaxPlaybackSpeed = builder.liveMaxPlaybackSpeed;
        }
    }

    /**
     * Read-only speed-control tuning values. They are written to the Parcel after the
     * OTVLiveConfiguration values.
     */
    public static final class OTVLivePlaybackSpeedControl {
        public final float fallbackMinPlaybackSpeed;
        public final float fallbackMaxPlaybackSpeed;
        public final long minUpdateIntervalMs;
        public final float proportionalControlFactor;
        public final long maxLiveOffsetErrorMsForUnitSpeed;
        public final long targetLiveOffsetIncrementOnRebufferMs;
        public final float minPossibleLiveOffsetSmoothingFactor;

        private OTVLivePlaybackSpeedControl(Builder builder) {
            fallbackMinPlaybackSpeed = builder.fallbackMinPlaybackSpeed;
            fallbackMaxPlaybackSpeed = builder.fallbackMaxPlaybackSpeed;
            minUpdateIntervalMs = builder.minUpdateIntervalMs;
            proportionalControlFactor = builder.proportionalControlFactor;
            maxLiveOffsetErrorMsForUnitSpeed = builder.maxLiveOffsetErrorMsForUnitSpeed;
            targetLiveOffsetIncrementOnRebufferMs = builder.targetLiveOffsetIncrementOnRebufferMs;
            minPossibleLiveOffsetSmoothingFactor = builder.minPossibleLiveOffsetSmoothingFactor;
        }
    }


}
