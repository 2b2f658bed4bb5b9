/*
 * Builds an ExoPlayer-backed OTVMediaPlayer from an OTVPlayerConfiguration, plus optional DRM,
 * listener and looper settings. The chained setters only store fields, and build() reads them, so
 * every setter call has to come before build(). build() creates the track selector, load control,
 * live speed control and bandwidth meter and feeds them into an ExoPlayer.Builder. It then creates
 * a DRM session manager only when a media DRM callback or an offline key set id was given, and
 * wraps everything in an OTVMediaPlayer. The anonymous ExoMediaDrm.Provider reads the callback and
 * listener fields when the session manager asks it for a MediaDrm, not when the builder is
 * configured.
 */
package dorsafen.otv.sdk;

import android.content.Context;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLivePlaybackSpeedControl;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.LivePlaybackSpeedControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Clock;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import dorsafen.otv.sdk.drm.OTVDRM;
import dorsafen.otv.sdk.drm.OTVMediaDrmCallback;
import dorsafen.otv.sdk.utility.Utils;

/**
 * Single-use assembler; context, configuration and the analytics listener list are read without
 * null checks, so a missing one makes build() return null.
 */
final class MediaPlayerBuilder {
    private static final String TAG = "MediaPlayerBuilder";

    private Context mContext;
    private OTVPlayerConfiguration mConfiguration;
    private OTVMediaDrmCallback mMediaDrmCallback;
    private MediaPlayer.OnErrorListener mErrorListener;
    private List<AnalyticsListener> mAnalyticsListenerList;
    private LivePlaybackSpeedControlImp.PlaybackSpeedChangedListener mLiveSpeedListener;
    private ExoMediaDrm.OnKeyStatusChangeListener mKeyStatusChangeListener;
    private ExoMediaDrm.OnExpirationUpdateListener mExpirationUpdateListener;
    /**
     * A non-null value forces the Widevine scheme and offline playback mode, even when no media
     * DRM callback is set.
     */
    private byte[] mOfflineKeySetId = null;
    /**
     * When true, both the ExoPlayer and the DRM event Handler run on the main looper, whichever
     * thread calls build().
     */
    private boolean mForceUseMainLooper = false;

    /**
     * Keys must match the string from getDrmType exactly and case-sensitively; any other name,
     * including null, falls through to the ClearKey sentinel and is rejected.
     */
    private static final Map<String, UUID> UUID_MAP = new HashMap<>();
    static
    {
        UUID_MAP.put("Widevine",C.WIDEVINE_UUID);
        UUID_MAP.put("PlayReady",C.PLAYREADY_UUID);
        UUID_MAP.put("Connect",OTVDRM.PRM_UUID);
        UUID_MAP.put("Wiseplay",OTVDRM.WISEPLAY_UUID);
    }

    /**
     * Called by DefaultDrmSessionManager whenever it needs a MediaDrm; an unsupported scheme is
     * logged and answered with null instead of an exception.
     */
    private final ExoMediaDrm.Provider mExoMediaDrmProvider = new ExoMediaDrm.Provider() {
        @Override
        public ExoMediaDrm acquireExoMediaDrm(UUID uuid) {
            FrameworkMediaDrm drm = null;
            try {
                OTVLog.i(TAG, "UUID = " + uuid);
                drm = FrameworkMediaDrm.newInstance(uuid);
                // The Connect log level is set before the callback's properties, so a callback
                // string property with the key "dorsafenLogLevel" is applied after it.
                if (OTVDRM.PRM_UUID.equals(uuid)) {
                    OTVLog.always(TAG, "Connect Plugin Version: " + drm.getPropertyString("version"));
                    drm.setPropertyString("dorsafenLogLevel", Utils.getConnectLogConfig());
                }

                // Byte-array properties are applied before string properties; a null callback or a
                // null map skips that step.
                if (null != mMediaDrmCallback &&
                        null != mMediaDrmCallback.getDrmPropertyByteArray()) {
                    for (Map.Entry<String, byte[]> entry :
                            mMediaDrmCallback.getDrmPropertyByteArray().entrySet()) {
                        drm.setPropertyByteArray(entry.getKey(), entry.getValue());
                    }
                }

                if (null != mMediaDrmCallback &&
                        null != mMediaDrmCallback.getDrmPropertyStrings()) {
                    for (Map.Entry<String, String> entry :
                            mMediaDrmCallback.getDrmPropertyStrings().entrySet()) {
                        OTVLog.d(TAG, entry.getKey() + " = " + entry.getValue());
                        drm.setPropertyString(entry.getKey(), entry.getValue());
                    }
                }

                // Key status listeners need API 23 (M) or later and are attached only for
                // Widevine, PlayReady and Connect, so Wiseplay gets none; only Connect also gets
                // the expiration listener, and a null listener field is passed on as null.
                if ((C.WIDEVINE_UUID.equals(uuid) || C.PLAYREADY_UUID.equals(uuid) ||
                        OTVDRM.PRM_UUID.equals(uuid))
                        && Utils.getSystemSDKVersion() >= Build.VERSION_CODES.M) {
                    drm.setOnKeyStatusChangeListener(mKeyStatusChangeListener);
                    if (OTVDRM.PRM_UUID.equals(uuid)) {
                        drm.setOnExpirationUpdateListener(mExpirationUpdateListener);
                    }
                }
            } catch (UnsupportedDrmException e) {
                OTVLog.e(TAG, "Failed to instantiate a FrameworkMediaDrm for uuid: " + uuid
                        + ".");
                return null;
            }
            return drm;
        }
    };

    /**
     * Nothing is set up here; every input arrives through the setters below.
     */
    public MediaPlayerBuilder() {
    }

    public MediaPlayerBuilder setContext(Context xContext) {
        mContext = xContext;
        return this;
    }

    public MediaPlayerBuilder setConfiguration(OTVPlayerConfiguration xPlayerConfiguration) {
        mConfiguration = xPlayerConfiguration;
        return this;
    }

    public MediaPlayerBuilder setMediaDrmCallback(OTVMediaDrmCallback xMediaDrmCallback) {
        mMediaDrmCallback = xMediaDrmCallback;
        return this;
    }

    public MediaPlayerBuilder setErrorListener(MediaPlayer.OnErrorListener xErrorListener) {
        mErrorListener = xErrorListener;
        return this;
    }

    public MediaPlayerBuilder setAnalyticsListeners(List<AnalyticsListener> xAnalyticsListenerList) {
        mAnalyticsListenerList = xAnalyticsListenerList;
        return this;
    }

    public MediaPlayerBuilder setPlaybackSpeedChangedListener(LivePlaybackSpeedControlImp.PlaybackSpeedChangedListener xPlaybackSpeedChangedListener) {
        mLiveSpeedListener = xPlaybackSpeedChangedListener;
        return this;
    }

    public MediaPlayerBuilder setOnKeyStatusChangeListener(ExoMediaDrm.OnKeyStatusChangeListener xKeyStatusChangeListener) {
        mKeyStatusChangeListener = xKeyStatusChangeListener;
        return this;
    }

    public MediaPlayerBuilder setOnExpirationUpdateListener(ExoMediaDrm.OnExpirationUpdateListener xExpirationUpdateListener) {
        mExpirationUpdateListener = xExpirationUpdateListener;
        return this;
    }

    /**
     * Supplying a key set id switches createDrmSessionManager into Widevine offline playback,
     * regardless of the callback's DRM type.
     */
    public MediaPlayerBuilder setOfflineKeySetId(byte[] xOfflineKeySetId) {
        mOfflineKeySetId = xOfflineKeySetId;
        return this;
    }

    public MediaPlayerBuilder setForceUseMainLooper(boolean xForceUseMainLooper) {
        mForceUseMainLooper = xForceUseMainLooper;
        return this;
    }

    /**
     * Returns null on any failure. An UnsupportedDrmException is reported to the error listener
     * with a null player, what -1356 and extra 0; any other exception is only logged. The DRM
     * session manager is created before ExoPlayer.build(), so an unsupported scheme fails before
     * any player exists and nothing needs releasing.
     */
    public OTVMediaPlayer build() {
        OTVMediaPlayer player = null;
        try {
            DefaultTrackSelector trackSelector = createTrackSelector();
            DefaultLoadControl loadControl = createLoadControl();
            // Wraps the default live speed control so that mLiveSpeedListener is notified of the
            // speed changes it makes.
            LivePlaybackSpeedControl livePlaybackSpeedControl = new LivePlaybackSpeedControlImp(
                    createLivePlaybackSpeedControl(), mLiveSpeedListener);
            BandwidthMeter bandwidthMeter = createBandwidthMeter();

            ExoPlayer.Builder builder = createBuilder(
                    trackSelector,
                    loadControl,
                    livePlaybackSpeedControl,
                    bandwidthMeter);
            // Null when neither a callback nor an offline key set id is set; the player is then
            // built without DRM.
            DrmSessionManager drmSessionManager = createDrmSessionManager();
            player = buildOTVMediaPlayer(builder, drmSessionManager);
        } catch (UnsupportedDrmException e) {
            if (null != mErrorListener) {
                mErrorListener.onError(null, -1356, 0);
            }
        } catch (Exception e) {
            OTVLog.e(TAG, "create OTVMediaPlayer failed: " + e.getMessage());
        }
        return player;
    }

    /**
     * mAnalyticsListenerList must be non-null; a null list throws inside the try and this method
     * returns null. Any exception here, including from builder.build(), yields null rather than a
     * partly built player, and an ExoPlayer already built is released.
     */
    private OTVMediaPlayer buildOTVMediaPlayer(ExoPlayer.Builder builder, DrmSessionManager drmSessionManager) {
        OTVMediaPlayer player = null;
        ExoPlayer exoPlayer = null;
        try {
            // The looper must be set on the builder before build(), because the built player is
            // tied to it.
            if(mForceUseMainLooper) {
                builder.setLooper(Looper.getMainLooper());
            }
            exoPlayer = builder.build();
            // CLOSEST_SYNC moves each seek to the nearest sync frame, trading exact position for
            // faster seeks.
            exoPlayer.setSeekParameters(SeekParameters.CLOSEST_SYNC);
            for (AnalyticsListener listener : mAnalyticsListenerList) {
                exoPlayer.addAnalyticsListener(listener);
            }
            player = new OTVMediaPlayer(mContext, exoPlayer);
            if (null != drmSessionManager) {
                player.setDrmSessionManager(drmSessionManager);
                // Routes DRM session errors from this player to the same mErrorListener that
                // build() uses for unsupported schemes.
                DrmSessionEventListenerImp drmSessionEventListener = new DrmSessionEventListenerImp(player);
                drmSessionEventListener.setOnErrorListener(mErrorListener);
                // Uses the same looper choice as the ExoPlayer when the main looper is forced;
                // otherwise it uses the calling thread's looper, or the main looper if that thread
                // has none.
                Handler eventHandler = new Handler(getLooper());
                player.setDrmEventListener(eventHandler, drmSessionEventListener);
            }
        } catch (Exception e) {
            OTVLog.e(TAG, "create OTVMediaPlayer failed: ", e);
            player = null;
            if (exoPlayer != null) {
                exoPlayer.release();
            }
        }
        return player;
    }
    /**
     * Precedence: a forced main looper first, then the current thread's looper, then the main
     * looper as a fallback for threads without one.
     */
    private Looper getLooper() {
        Looper looper = Looper.myLooper();
        if(mForceUseMainLooper) {
            looper = Looper.getMainLooper();
        } else if (looper == null) {
            OTVLog.i(TAG, "No looper associated with the current thread - defaulting to application looper");
            looper = Looper.getMainLooper();
        }
        return  looper;
    }

    /**
     * The adaptive factory takes its switching thresholds from the abr section, and the selector's
     * size, frame rate, bitrate, audio and language limits come from the trackSelector section;
     * each field is passed through unchanged.
     */
    private DefaultTrackSelector createTrackSelector() {
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(
                mConfiguration.abr.minDurationForQualityIncreaseMs,
                mConfiguration.abr.maxDurationForQualityDecreaseMs,
                mConfiguration.abr.minDurationToRetainAfterDiscardMs,
                mConfiguration.abr.bandwidthFraction,
                mConfiguration.abr.bufferedFractionToLiveEdgeForQualityIncrease,
                Clock.DEFAULT);
        DefaultTrackSelector ret = new DefaultTrackSelector(mContext, trackSelectionFactory);
        DefaultTrackSelector.Parameters.Builder params = ret.buildUponParameters()
                .setMaxVideoSize(
                        mConfiguration.trackSelector.maxVideoWidth,
                        mConfiguration.trackSelector.maxVideoHeight)
                .setMinVideoSize(
                        mConfiguration.trackSelector.minVideoWidth,
                        mConfiguration.trackSelector.minVideoHeight)
                .setMaxVideoFrameRate(mConfiguration.trackSelector.maxVideoFrameRate)
                .setMinVideoFrameRate(mConfiguration.trackSelector.minVideoFrameRate)
                .setMaxVideoBitrate(mConfiguration.trackSelector.maxVideoBitrate)
                .setMinVideoBitrate(mConfiguration.trackSelector.minVideoBitrate)
                .setMaxAudioChannelCount(mConfiguration.trackSelector.maxAudioChannelCount)
                .setMaxAudioBitrate(mConfiguration.trackSelector.maxAudioBitrate)
                .setExceedAudioConstraintsIfNecessary(
                        mConfiguration.trackSelector.exceedAudioConstraintsIfNecessary)
                .setConstrainAudioChannelCountToDeviceCapabilities(
                        mConfiguration.trackSelector.constrainAudioChannelCountToDeviceCapabilities)
                .setAllowAudioMixedMimeTypeAdaptiveness(
                        mConfiguration.trackSelector.allowAudioMixedMimeTypeAdaptiveness)
                .setAllowAudioMixedSampleRateAdaptiveness(
                        mConfiguration.trackSelector.allowAudioMixedSampleRateAdaptiveness)
                .setAllowAudioMixedChannelCountAdaptiveness(
                        mConfiguration.trackSelector.allowAudioMixedChannelCountAdaptiveness)
                .setTunnelingEnabled(mConfiguration.trackSelector.tunnelingEnabled)
                .setPreferredAudioLanguage(mConfiguration.trackSelector.preferredAudioLanguage)
                .setPreferredTextLanguage(mConfiguration.trackSelector.preferredTextLanguage);

        // The display size is only logged, never applied; the selector keeps its own default
        // viewport unless both configured dimensions are set.
        Point localViewport = Utils.getCurrentDisplaySize(mContext);
        OTVLog.i(TAG, "The system default viewport size : "+localViewport.x+" x "+localViewport.y);

        // -2147483647 marks a viewport dimension that was not configured
        if(mConfiguration.trackSelector.viewportWidth != -2147483647 &&
           mConfiguration.trackSelector.viewportHeight != -2147483647)
        {
            // Applied only when both width and height are configured; setting just one of them
            // leaves the default viewport in place.
            params.setViewportSize(
                    mConfiguration.trackSelector.viewportWidth,
                    mConfiguration.trackSelector.viewportHeight,
                    mConfiguration.trackSelector.viewportOrientationChange
                    );
            OTVLog.i(TAG, "The new viewport size after configuration : "+
                    mConfiguration.trackSelector.viewportWidth+" x "+
                    mConfiguration.trackSelector.viewportHeight);
        }

        // Parameters are applied once here, so later changes to mConfiguration do not reach an
        // already built selector.
        ret.setParameters(params);
        return ret;
    }

    /**
     * The default controller is built from the livePlaybackSpeedControl section; its live
     * configuration comes from the separate liveConfiguration section and bounds the offsets and
     * speeds it aims for.
     */
    private DefaultLivePlaybackSpeedControl createLivePlaybackSpeedControl() {
        DefaultLivePlaybackSpeedControl ret = new DefaultLivePlaybackSpeedControl.Builder()
                .setFallbackMinPlaybackSpeed(mConfiguration.livePlaybackSpeedControl.fallbackMinPlaybackSpeed)
                .setFallbackMaxPlaybackSpeed(mConfiguration.livePlaybackSpeedControl.fallbackMaxPlaybackSpeed)
                .setMinUpdateIntervalMs(mConfiguration.livePlaybackSpeedControl.minUpdateIntervalMs)
                .setProportionalControlFactor(mConfiguration.livePlaybackSpeedControl.proportionalControlFactor)
                .setMaxLiveOffsetErrorMsForUnitSpeed(mConfiguration.livePlaybackSpeedControl.maxLiveOffsetErrorMsForUnitSpeed)
                .setTargetLiveOffsetIncrementOnRebufferMs(mConfiguration.livePlaybackSpeedControl.targetLiveOffsetIncrementOnRebufferMs)
                .setMinPossibleLiveOffsetSmoothingFactor(mConfiguration.livePlaybackSpeedControl.minPossibleLiveOffsetSmoothingFactor)
                .build();

        MediaItem.LiveConfiguration liveConfiguration = new MediaItem.LiveConfiguration.Builder()
                .setMaxPlaybackSpeed(mConfiguration.liveConfiguration.liveMaxPlaybackSpeed)
                .setMinPlaybackSpeed(mConfiguration.liveConfiguration.liveMinPlaybackSpeed)
                .setMaxOffsetMs(mConfiguration.liveConfiguration.liveMaxOffsetMs)
                .setMinOffsetMs(mConfiguration.liveConfiguration.liveMinOffsetMs)
                .setTargetOffsetMs(mConfiguration.liveConfiguration.liveTargetOffsetMs)
                .build();

        ret.setLiveConfiguration(liveConfiguration);
        return ret;
    }

    /**
     * The four buffer durations go to the builder as given; an inconsistent combination, such as a
     * minimum buffer smaller than the playback-start buffer, throws, and build() turns that into a
     * null player.
     */
    private DefaultLoadControl createLoadControl() {
        DefaultLoadControl.Builder builder = new DefaultLoadControl.Builder();
        DefaultLoadControl ret = builder.setBufferDurationsMs(
                mConfiguration.bufferingControl.minBufferMs,
                mConfiguration.bufferingControl.maxBufferMs,
                mConfiguration.bufferingControl.bufferForPlaybackMs,
                mConfiguration.bufferingControl.bufferForPlaybackAfterRebufferMs)
                .build();
        return ret;
    }

    /**
     * Strategy 0 reuses the process-wide singleton meter. Any other value builds a fresh meter: 1
     * starts with an estimate of 0 so the first tracks are the lowest quality, 2 starts with
     * Long.MAX_VALUE so the highest quality is tried first, and values such as 3 keep the
     * library's default estimate.
     */
    private BandwidthMeter createBandwidthMeter() {
        BandwidthMeter bandwidthMeter;
        if(mConfiguration.abr.initialAbrStrategy != 0) {
            DefaultBandwidthMeter.Builder bandwidthBuilder = new DefaultBandwidthMeter.Builder(mContext);
            if (1 == mConfiguration.abr.initialAbrStrategy) {
                bandwidthBuilder.setInitialBitrateEstimate(0L);
            } else if (2 == mConfiguration.abr.initialAbrStrategy) {
                bandwidthBuilder.setInitialBitrateEstimate(Long.MAX_VALUE);
            }
            bandwidthMeter = bandwidthBuilder.build();
        }else{
            bandwidthMeter = DefaultBandwidthMeter.getSingletonInstance(mContext);
        }
        return bandwidthMeter;
    }

    private ExoPlayer.Builder createBuilder(
            DefaultTrackSelector trackSelector,
            DefaultLoadControl loadControl,
            LivePlaybackSpeedControl livePlaybackSpeedControl,
            BandwidthMeter bandwidthMeter) {
        // Set extensionRendererMode to EXTENSION_RENDERER_MODE_OFF (default) to disable decoder
        // fallback. switch EXTENSION_RENDERER_MODE_ON if decoder fallback is required
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(mContext);
        // Only the built-in decoders are used; no extension decoder is tried as a fallback.
        renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF);
        ExoPlayer.Builder builder = new ExoPlayer.Builder(mContext, renderersFactory);
        // Platform diagnostics are turned off, so the player reports no metrics to the platform.
        builder
                .setLoadControl(loadControl)
                .setLivePlaybackSpeedControl(livePlaybackSpeedControl)
                .setTrackSelector(trackSelector)
                .setUsePlatformDiagnostics(false)
                .setBandwidthMeter(bandwidthMeter);
        return builder;
    }

    /**
     * Resolves the scheme name to a UUID and throws UnsupportedDrmException for unknown names. For
     * example, an offline key set id with a callback type of "PlayReady" still selects Widevine,
     * while a callback type of "Foo" maps to ClearKey and throws. Because ClearKey is the
     * not-found marker, ClearKey itself is never accepted.
     */
    private DrmSessionManager createDrmSessionManager() throws UnsupportedDrmException {
        DrmSessionManager ret = null;
        if (null != mMediaDrmCallback || null != mOfflineKeySetId) {
            String drmType;
            if (null != mOfflineKeySetId) {
                // Use Widevine DRM scheme for offline mode.
                drmType = "Widevine";
            } else {
                drmType = mMediaDrmCallback.getDrmType();
            }

            UUID drmUUID = C.CLEARKEY_UUID;
            if (UUID_MAP.containsKey(drmType)) {
                drmUUID = UUID_MAP.get(drmType);
            }

            if (C.CLEARKEY_UUID.equals(drmUUID)) {
                OTVLog.w(TAG, "Could not create a DRM session manager for callback of type " + drmType);
                throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME);
            }

            DefaultDrmSessionManager.Builder drmSessionManagerBuilder = createDrmSessionManagerBuilder(drmUUID);
            // The callback passed here is the MediaDrmCallback the manager uses to execute its key
            // requests.
            DefaultDrmSessionManager mgr = drmSessionManagerBuilder.build(mMediaDrmCallback);
            try {
                // prepare() makes the manager acquire its MediaDrm through the provider; a
                // NullPointerException there is rethrown as an unsupported scheme so that build()
                // reports it through the error listener.
                mgr.prepare();
            } catch (java.lang.NullPointerException e) {
                throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME);
            }

            if (null != mOfflineKeySetId) {
                // Configuring DRM session manager for Offline mode, in Widevine only here.
                mgr.setMode(DefaultDrmSessionManager.MODE_PLAYBACK, mOfflineKeySetId);
            }

            ret = mgr;
        }
        return ret;
    }

    /**
     * The ExoMediaDrm provider above is always installed; multi-session and key request parameters
     * are set only when a callback exists, so offline-only managers keep the library defaults.
     */
    private DefaultDrmSessionManager.Builder createDrmSessionManagerBuilder(UUID drmUUID) {
        DefaultDrmSessionManager.Builder ret = new DefaultDrmSessionManager.Builder();
        ret.setUuidAndExoMediaDrmProvider(drmUUID, mExoMediaDrmProvider);
        if (null != mMediaDrmCallback) {
            ret.setMultiSession(mMediaDrmCallback.isMultiSession());
            OTVLog.i(TAG, "multiple session support is " + mMediaDrmCallback.isMultiSession());

            // For Widevine, a missing options map is replaced by a new one so that the device id
            // can be added; any deviceUniqueId the caller already supplied is kept.
            HashMap<String, String> keyRequestOption = mMediaDrmCallback.getKeyRequestOptions();
            if (C.WIDEVINE_UUID.equals(drmUUID)) {
                // Add widevine optional parameters
                if (null == keyRequestOption) {
                    keyRequestOption = new HashMap<String, String>();
                }

                if (!keyRequestOption.containsKey("deviceUniqueId")) {
                    OTVLog.i(TAG, "Setting optional parameter device unique ID for widevine license request");
                    keyRequestOption.put("deviceUniqueId", Utils.getWidevineDeviceId());
                }
            }

            // Non-Widevine schemes with no options send no extra key request parameters.
            if (null != keyRequestOption) {
                ret.setKeyRequestParameters(keyRequestOption);
            }
        }

        return ret;
    }
}
