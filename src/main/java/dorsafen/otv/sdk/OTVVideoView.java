/*
 * Wraps an OTVMediaPlayer in a RelativeLayout that holds the video surface, captions and an
 * integration logo, and exposes the player through Android's MediaController.MediaPlayerControl.
 * Setting a path or URI records it and disposes any previous player. It then builds a new player
 * through MediaPlayerBuilder and wires this view's listener fields into it. The source is handed
 * over once a content type is known, either at once or after an asynchronous query. Player
 * callbacks update the playback, rendering and network statistics and drive thumbnail parsing and
 * volume gain; app listeners, kept per integer event type in mEventMap, also receive them.
 * Settings such as configuration, bandwidth and resolution caps, surface and HTTP client are
 * stored on the view and re-applied whenever a player is built, so most of them take full effect
 * with the next source.
 */
package dorsafen.otv.sdk;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.audiofx.LoudnessEnhancer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.source.hls.playlist.HlsMultivariantPlaylist;
import com.google.android.exoplayer2.text.CueGroup;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

import dorsafen.otv.sdk.caption.CaptionRenderer;
import dorsafen.otv.sdk.drm.OTVLicenseHelper;
import dorsafen.otv.sdk.drm.OTVMediaDrmCallback;
import dorsafen.otv.sdk.drm.OTVSSMHttpMediaDrmCallback;
import dorsafen.otv.sdk.drm.SSMErrorListener;
import dorsafen.otv.sdk.hls.PRMDecryptorFactory;
import dorsafen.otv.sdk.statistics.HTTPProcessing;
import dorsafen.otv.sdk.statistics.OTVAnalyticsListener;
import dorsafen.otv.sdk.statistics.OTVEvent;
import dorsafen.otv.sdk.statistics.OTVEventTimeline;
import dorsafen.otv.sdk.statistics.OTVNetworkStatistics;
import dorsafen.otv.sdk.statistics.OTVPlaybackStatistics;
import dorsafen.otv.sdk.statistics.OTVRenderingStatistics;
import dorsafen.otv.sdk.thumbnail.DashThumbnailParser;
import dorsafen.otv.sdk.thumbnail.IFrameThumbnailViewModel;
import dorsafen.otv.sdk.thumbnail.IFrameTrackThumbnailParser;
import dorsafen.otv.sdk.thumbnail.IOTVThumbnailListener;
import dorsafen.otv.sdk.thumbnail.OTVIFrameThumbnailView;
import dorsafen.otv.sdk.thumbnail.OTVThumbnail;
import dorsafen.otv.sdk.thumbnail.OTVThumbnailView;
import dorsafen.otv.sdk.utility.ContentTypeHelper;
import dorsafen.otv.sdk.utility.MpdParser;
import dorsafen.otv.sdk.utility.QueryStreamTypeTask;
import dorsafen.otv.sdk.utility.Utils;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most public methods do nothing, or return a default such as -1, 0 or null, while no player
 * exists. A player exists from setting a source until stopPlayback, unless the builder fails.
 */
public class OTVVideoView extends RelativeLayout implements MediaController.MediaPlayerControl {
    /**
     * Volatile because player callbacks and posted runnables read it as well as the UI thread;
     * stopPlayback sets it to null, so most uses check for null first.
     */
    private volatile OTVMediaPlayer mPlayer = null;
    private VideoSurfaceView mSurfaceView = null;
    private OTVMediaDrmCallback mMediaDrmCallback = null;
    private MediaController mMediaController = null;
    private CaptionRenderer mCaptionRenderer = null;
    /**
     * Main-looper handler created in initVideoView; runOnUiThread posts to it, so posted work
     * always runs later and never inline.
     */
    private Handler mUiThreadHandler = null;

    /**
     * Capability flags read by the MediaController; they start true and are recomputed in
     * mPreparedListener on every prepare.
     */
    private boolean mCanPause = true;
    private boolean mCanSeekBack = true;
    private boolean mCanSeekForward = true;
    /**
     * Set when playback completes so that the next start() seeks to 0 first; cleared by that seek,
     * by seek completion and by building a new player.
     */
    private boolean mNeedResetPos = false;

    /**
     * App listeners keyed by event type: 1 info, 2 error, 3 completion, 4 seek complete, 5
     * playback state, 6 prepared, 7 video size, 8 scaling mode. addEventListener keeps each
     * listener at most once per type.
     */
    private final Map<Integer, ArrayList<Object>> mEventMap = new HashMap<>();

    private static final String TAG = "OTVVideoView";
    /**
     * Set only when Utils.isCITest() reports a CI run, and passed to the player builder.
     */
    private boolean mForceUseMainLooper = false;
    /**
     * URI of the current source. It starts empty, is replaced by every setVideoURI, and follows a
     * redirect reported by the network listener, so DASH thumbnail parsing gets the final URL.
     */
    private String mCurrentUri;

    /**
     * Caps set on this view, where 0 means no view cap. When a player is built, a 0 falls back to
     * the configuration's track selector limit, but the setters send Integer.MAX_VALUE for 0 to a
     * live player.
     */
    private int mMaxVideoBandwidth = 0;
    private int mMaxVideoWidth = 0;
    private int mMaxVideoHeight = 0;
    /**
     * Kept in step with the surface view and caption renderer by setVideoScalingMode.
     */
    private int mScalingMode = MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT;

    /**
     * Replaced in initVideoView; setupExistingPlayer attaches a player to it and stopPlayback
     * detaches it.
     */
    private OTVPlaybackStatistics mPlaybackStatistics = new OTVPlaybackStatistics();
    private final OTVRenderingStatistics mRenderingStatistics = new OTVRenderingStatistics();
    private OTVNetworkStatistics mNetworkStatistics = new OTVNetworkStatistics();
    /**
     * Each entry receives the manifest text built in notifyMetadataChanged.
     */
    private final ArrayList<OTVMetadataListener> mMetadataListenersList = new ArrayList<>();
    /**
     * Bandwidth handed to the DASH thumbnail parser; -1 until setThumbnailListener supplies one.
     */
    private int mThumbnailBandwidth = -1;
    /**
     * Default configuration until setPlayerConfiguration replaces it; read when a player is built
     * and when thumbnail parsers are set up.
     */
    private OTVPlayerConfiguration mConfiguration = new OTVPlayerConfiguration.Builder().build();
    /**
     * Built once per player on the first rendered frame if the stream has IFrame tracks;
     * stopPlayback disposes it together with its parser.
     */
    private IFrameThumbnailViewModel mIFrameThumbnailViewModel = null;
    private IFrameTrackThumbnailParser mIFrameTrackThumbnailParser;
    private DashThumbnailParser mThumbnailParser;
    /**
     * Last thumbnail source handed to the IFrame view model, compared so the same URI is not set
     * twice.
     */
    private String mThumbnailUri;
    private OTVAnalyticsListener mOtvAnalyticsListener;

    /**
     * External surface from setAndroidTVPreviewSurface; when non-null, the player renders to it
     * instead of mSurfaceView.
     */
    private Surface mSurface = null;
    /**
     * Records that this view created the decryptor, so stopPlayback releases it only in that case.
     */
    private boolean mDecryptorCreated = false;
    /**
     * Created lazily by applyVolumeGain for the current audio session and released whenever audio
     * is enabled or disabled.
     */
    private LoudnessEnhancer mLoudnessEnhancer;
    /**
     * Null until setVolumeGain is called; while it is null, no enhancer is created.
     */
    private Integer mVolumeGain = null;
    /**
     * Follows the audio renderer state reported through analytics; gain is applied only while this
     * is true.
     */
    private boolean mAudioEnabled = false;
    private OTVLicenseHelper mLicenseHelper = new OTVLicenseHelper();
    /**
     * Speed requested by the app, kept so it can be re-applied after the player's speed drifts;
     * stopPlayback resets it to 1.0.
     */
    private float mPlaybackSpeed = 1.0f;
    /**
     * Every listener in this list is handed to each newly built player.
     */
    private final ArrayList<AnalyticsListener> mAnalyticListenerList = new ArrayList<>();

    private IntegrationLogo mIntegrationLogo;
    private NetworkConnectionStateMonitor mNetworkMonitor;
    /**
     * Records the new bitrate in the playback statistics. Once an IFrame thumbnail view exists, it
     * also switches that view to the IFrame track matching the bitrate. The comparison ignores
     * case, so a URI that differs only in case does not reset the view model.
     */
    private final OTVMediaPlayer.SourceBitrateChangedListener mSourceBitrateChangedListener = bitrate -> {
        mPlaybackStatistics.streamBitrateChanged(bitrate);
        OTVLog.i(TAG, "Video bitrate changes to: " + bitrate);
        if (mIFrameThumbnailViewModel != null) {
            String newThumbnailUri = mIFrameTrackThumbnailParser.getThumbnailUri(bitrate);
            if (!newThumbnailUri.equalsIgnoreCase(mThumbnailUri)) {
                mThumbnailUri = newThumbnailUri;
                mIFrameThumbnailViewModel.setSource(newThumbnailUri);
                mIFrameThumbnailViewModel.setThumbnailDimension(
                        mIFrameTrackThumbnailParser.getAspectRatio(bitrate));
            }
        }
    };

    // The task reports on its worker thread; the player is only used from the UI thread.
    private final QueryStreamTypeTask.OnStreamTypeReportedListener mOnStreamTypeReportedListener = data -> runOnUiThread(
            () -> setPlayerSource(Uri.parse(data.getPath()), data.getStreamType()));

    private long mTimeSetUrl;
    private long mTimeFirstFrameRendered;
    private SSLSocketFactory mSslSocketFactory;

    private OkHttpClient mOkHttpClient = null;

    /**
     * Resizes the surface and the caption display area before notifying type 7 listeners, so they
     * see a view that already matches the new size. The list is copied first so that a listener
     * may remove itself during dispatch.
     */
    private final MediaPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener = (player, width, height) -> {
        OTVLog.i(TAG, "Enter with width = " + width + " height = " + height);
        mSurfaceView.setVideoSize(width, height);
        mCaptionRenderer.updateVideoDisplayArea(width, height);

        if (mPlaybackStatistics != null) {
            mPlaybackStatistics.resolutionChanged(width, height);
        }

        if (mEventMap.containsKey(7)) {
            ArrayList<Object> videoSizeChangedListenerList = mEventMap
                    .get(7);
            for (Object listener : new ArrayList<>(videoSizeChangedListenerList)) {
                MediaPlayer.OnVideoSizeChangedListener l = (MediaPlayer.OnVideoSizeChangedListener) listener;
                l.onVideoSizeChanged(player, width, height);
            }
        }
        OTVLog.i(TAG, "Leave");
    };

    /**
     * Forwards live speed changes reported by the player into the playback statistics.
     */
    private final LivePlaybackSpeedControlImp.PlaybackSpeedChangedListener mPlaybackSpeedChangedListener = (speed) -> {
        mPlaybackStatistics.playbackSpeedChanged(speed);
    };

    /**
     * Registered with every player built in setupMediaPlayer. When audio is enabled, the enhancer
     * from an earlier audio session is dropped, and applyVolumeGain creates a new one on the
     * current session id.
     */
    private final AnalyticsListener mAudioEnabledDisabledListener = new AnalyticsListener() {
        @Override
        public void onAudioEnabled(EventTime eventTime,
                                   DecoderCounters decoderCounters) {
            OTVLog.i(TAG, "Enter");
            mAudioEnabled = true;
            releaseLoudnessEnhancer();
            applyVolumeGain();
            OTVLog.i(TAG, "Leave");
        }

        @Override
        public void onAudioDisabled(EventTime eventTime,
                                    DecoderCounters decoderCounters) {
            OTVLog.i(TAG, "Enter");
            // Released before the flag is cleared, so no gain stays attached to the disabled
            // audio.
            releaseLoudnessEnhancer();
            mAudioEnabled = false;
            OTVLog.i(TAG, "Leave");
        }

        // A release that throws still drops the reference, so the next applyVolumeGain creates a
        // fresh enhancer.
        private void releaseLoudnessEnhancer() {
            try {
                if (mLoudnessEnhancer != null) {
                    OTVLog.i(TAG, "Releasing LoudnessEnhancer");
                    mLoudnessEnhancer.release();
                    mLoudnessEnhancer = null;
                }
            } catch (Exception e) {
                OTVLog.w(TAG, "Release loudness enhancer failed. " + e.getMessage());
                mLoudnessEnhancer = null;
            }
        }
    };

    /**
     * A stream counts as seekable and pausable if it has a positive duration or a seekable range.
     * For example, duration 0 with no range turns all three flags off, and the MediaController
     * reads them through canPause and the canSeek methods. Type 6 listeners are called after the
     * flags are set.
     */
    private final MediaPlayer.OnPreparedListener mPreparedListener = player -> {
        OTVLog.i(TAG, "Enter OnPrepared");
        if (mMediaDrmCallback != null) {
            OTVLog.w(TAG, "Current DRM type: " + mMediaDrmCallback);
        }
        if (getDuration() > 0 || getSeekableRangeInfo() != null) {
            mCanSeekForward = true;
            mCanSeekBack = true;
            mCanPause = true;
        } else {
            mCanSeekForward = false;
            mCanSeekBack = false;
            mCanPause = false;
        }
        fireEvents(6, player, 0, 0);
        OTVLog.i(TAG, "Leave");
    };

    /**
     * Pauses at the end of media, notifies type 3 listeners, then flags that the next start() must
     * seek to 0 first.
     */
    private final MediaPlayer.OnCompletionListener mCompletionListener = player -> {
        OTVLog.i(TAG, "Enter OnCompletion");
        pause();
        fireEvents(3, player, 0, 0);
        mNeedResetPos = true;
        OTVLog.i(TAG, "Leave");
    };

    /**
     * Acts only when the current tracks include more than one video track. It collects the IDs of
     * usable keys and lets the player restrict tracks to them. If multi-session DRM and automatic
     * video track switching are both on, it logs a warning and carries on.
     */
    private final ExoMediaDrm.OnKeyStatusChangeListener mKeyStatusChangeListener = (md, sessionId, keyInfo, hasNewUsableKey) -> {
        if (containMultiVideoTracks()) {
            if (isMultiSessionEnabled() && mConfiguration.trackSelector.autoVideoTrackSwitch) {
                OTVLog.w(TAG, "multiple drm session is turned on when auto video track is enabled.");
            }
            List<byte[]> validKeys = new ArrayList<>();
            for (ExoMediaDrm.KeyStatus keyStatus : keyInfo) {
                OTVLog.d(TAG,
                        "Key ID = " + Utils.byteToHexString(keyStatus.getKeyId()) +
                                ", status code = " + keyStatus.getStatusCode());
                // Status code 0 marks a usable key
                if (keyStatus.getStatusCode() == 0) {
                    validKeys.add(keyStatus.getKeyId());
                }
            }
            mPlayer.updateTrackWithValidKeys(validKeys);
        }
    };

    /**
     * On the rendering-start event it records the first-frame time for getTimeToVideoStart and
     * builds the IFrame thumbnail view once. For other events with extra 1, it re-applies the
     * requested speed if the player's speed differs, for example a requested 1.5 while the player
     * runs at 1.0. Every event is passed on to type 1 listeners, and it always returns true.
     */
    private final MediaPlayer.OnInfoListener mInfoListener = (player, what, extra) -> {
        OTVLog.i(TAG, "Enter OnInfo with what = " + what + ", extra = " + extra);

        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            mTimeFirstFrameRendered = System.currentTimeMillis();

            if (mIFrameTrackThumbnailParser != null &&
                    mIFrameTrackThumbnailParser.hasIFrameTracks()) {
                fireIFrameThumbnailPrepared();
            }
        } else if (extra == 1 &&
                mPlaybackSpeed != mPlayer.getPlaybackSpeed()) {
            OTVLog.i(TAG, "Set playback speed to " + mPlaybackSpeed +
                    " after receiving track changed event.");
            // Posted to the main looper handler, so this always runs later and never inline, even
            // on the main thread; by then stopPlayback may have dropped the player.
            runOnUiThread(() -> {
                if (mPlayer != null) {
                    mPlayer.setPlaybackSpeed(mPlaybackSpeed);
                }
            });
        }

        /*
         * Dispatch Subtitle and Video onInfo event to corresponding listeners respectively
         * by using the same mechanism.
         */
        fireEvents(1, player, what, extra);
        OTVLog.i(TAG, "Leave");
        return true;
    };

    /**
     * Only forwards errors to type 2 listeners, and always reports them as handled.
     */
    private final MediaPlayer.OnErrorListener mErrorListener = (player, what, extra) -> {
        OTVLog.i(TAG, "Enter OnError with what = " + what + ", extra = " + extra);
        fireEvents(2, player, what, extra);
        OTVLog.i(TAG, "Leave");
        return true;
    };

    /**
     * Adds a timeline entry, notifies type 4 listeners and clears the restart-at-zero flag, since
     * the seek has moved playback away from the end position.
     */
    private final MediaPlayer.OnSeekCompleteListener mSeekCompleteListener = player -> {
        OTVLog.i(TAG, "Enter OnSeekComplete");
        OTVEventTimeline.addToTimeline("PLAYBACK", "seek_complete",
                null);
        fireEvents(4, player, 0, 0);
        mNeedResetPos = false;
        OTVLog.i(TAG, "Leave");
    };

    /**
     * Hands the cue list to the caption renderer; does nothing while no renderer exists.
     */
    private final OnCuesListener mSubtitleListener = cues -> {
        OTVLog.d(TAG, "Enter");
        if (mCaptionRenderer != null) {
            mCaptionRenderer.renderCaption(cues.cues);
        }
        OTVLog.d(TAG, "Leave");
    };

    /**
     * Feeds HTTP events reported by the player into mNetworkStatistics.
     */
    private final OnNetworkStatisticsListener mOnNetworkStatisticsListener = new OnNetworkStatisticsListener() {
        @Override
        public void onUrlChanged(String urlOrigin, String newUrl) {
            OTVLog.d(TAG, "Enter");

            // Only a redirect of the current source URI is followed; redirects of other requests
            // leave mCurrentUri unchanged. This relies on mCurrentUri being non-null, which
            // initVideoView ensures by setting it to an empty string.
            if (mCurrentUri.equals(urlOrigin) && !urlOrigin.equals(newUrl)) {
                mCurrentUri = newUrl;
                OTVLog.i(TAG, "Redirect happened. original url: "
                        + urlOrigin + ", final url: " + newUrl);
            }

            mNetworkStatistics.urlChanged(urlOrigin, newUrl);
            OTVLog.d(TAG, "Leave");
        }

        @Override
        public void onHttpError(int responseCode, String responseMessage) {
            OTVLog.i(TAG, "Enter");
            mNetworkStatistics.httpErrorChanged(responseCode, responseMessage);
            OTVLog.i(TAG, "Leave");
        }

        @Override
        public void onSelectedBitrateChange(int bitrate) {
            OTVLog.i(TAG, "Enter");
            mNetworkStatistics.getAdaptiveStreaming().setSelectedBitrate(bitrate);
            OTVLog.i(TAG, "Leave");
        }

        @Override
        public void onAvailableBitrateChange(int[] availableBitrates) {
            OTVLog.i(TAG, "Enter");
            mNetworkStatistics.getAdaptiveStreaming().setAvailableBitrates(availableBitrates);
            OTVLog.i(TAG, "Leave");
        }

        @Override
        public void onHttpProcessingError(HTTPProcessing httpProcessing) {
            OTVLog.i(TAG, "Enter");
            mNetworkStatistics.httpProcessingError(httpProcessing);
            OTVLog.i(TAG, "Leave");
        }

        @Override
        public void onBandwidthChange(int bytes, int bitrate) {
            OTVLog.d(TAG, "Enter");
            // Overwrites the byte count and bitrate with the latest reported values.
            mNetworkStatistics.getUsage().setBytesDownloaded(bytes);
            mNetworkStatistics.getUsage().setDownloadBitrate(bitrate);
            OTVLog.d(TAG, "Leave");
        }
    };

    /**
     * Also called directly by seekTo and stopPlayback to report 102 and 103. It returns true
     * whatever the type 5 listeners return.
     */
    private final OnPlaybackListener mPlaybackListener = new OnPlaybackListener() {
        @Override
        public boolean onPlayback(int what, int extra) {
            OTVLog.i(TAG, "Enter with what = " + what + ", extra = " + extra);

            /*
             * Dispatch Player State onPlayback event to corresponding listeners.
             */
            if (mEventMap.containsKey(5)) {
                ArrayList<Object> onPlaybackListenerList = mEventMap
                        .get(5);
                for (Object listener : new ArrayList<>(onPlaybackListenerList)) {
                    OnPlaybackListener l = (OnPlaybackListener) listener;
                    l.onPlayback(what, extra);
                }
            }
            OTVLog.i(TAG, "Leave");
            return true;
        }

        @Override
        public void onPlaybackSpeedChanged(float speed) {
            OTVLog.i(TAG, "Enter");
            mPlaybackStatistics.playbackSpeedChanged(speed);
            OTVLog.i(TAG, "Leave");
        }
    };

    /**
     * Only logs surface lifecycle events; setupExistingPlayer hands the surface view itself to the
     * player.
     */
    private final SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        public void surfaceCreated(SurfaceHolder holder) {
            OTVLog.d(TAG, "Got surface created event.");
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            OTVLog.d(TAG, "Got surface changed event.");
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            OTVLog.d(TAG, "Got surface destroyed event.");
        }
    };

    /**
     * Routes manifest updates from the player into notifyMetadataChanged.
     */
    private final MetadataListener mMetadataListener = this::notifyMetadataChanged;
    /**
     * Kept so that setupExistingPlayer can give every newly built player the same output.
     */
    private OnMetadataOutput mOnMetadataOutput;

    /**
     * Interface for listening metadata changed event.
     */
    interface MetadataListener {
        /**
         * Fired when the metadata changed.
         */
        void onMetadataChanged(Object metadata);
    }

    /**
     * Interface for listening the metadata output event.
     */
    public interface OnMetadataOutput {
        /**
         * Fired when the metadata output
         */
        void onMetadata(Metadata metadata);
    }

    /**
     * Interface for listening playback state events.
     */
    public interface OnPlaybackListener {
        /**
         * Fired when playback state changed
         */
        boolean onPlayback(int playbackStates, int extra);

        /**
         * Fired when live playback speed changed
         */
        void onPlaybackSpeedChanged(float playbackSpeed);
    }

    /**
     * Interface for listening scaling mode changed event.
     */
    public interface OnScalingModeChangedListener {
        /**
         * Fired when the scaling mode changed.
         */
        void onScalingModeChanged(int scalingMode);
    }

    private IOTVThumbnailListener mThumbnailListener;
    /**
     * Forwards each thumbnail event to mThumbnailListener, read at call time, so a listener set
     * later, or cleared with null, takes effect on the next event.
     */
    private final IOTVThumbnailListener mLocalThumbnailListener = new IOTVThumbnailListener() {

        @Override
        public void noThumbnails() {
            OTVLog.i(TAG, "Enter");
            if (mThumbnailListener != null) {
                mThumbnailListener.noThumbnails();
            }
            OTVLog.i(TAG, "Leave");
        }

        @Override
        public void preparing() {
            OTVLog.i(TAG, "Enter");

            if (mThumbnailListener != null) {
                mThumbnailListener.preparing();
            }
            OTVLog.i(TAG, "Leave");
        }

        @Override
        public void prepared(OTVThumbnailView xView) {
            OTVLog.i(TAG, "Enter");

            if (mThumbnailListener != null) {
                mThumbnailListener.prepared(xView);
            }
            OTVLog.i(TAG, "Leave");
        }

        @Override
        public void prepared(OTVIFrameThumbnailView xView) {
            OTVLog.i(TAG, "Enter");
            if (mThumbnailListener != null) {
                mThumbnailListener.prepared(xView);
            }
            OTVLog.i(TAG, "Leave");
        }

        @Override
        public void error(int reason) {
            OTVLog.i(TAG, "Enter," + "reason: " + reason);
            if (mThumbnailListener != null) {
                mThumbnailListener.error(reason);
            }
            OTVLog.i(TAG, "Leave");
        }

        @Override
        public void thumbnailsUpdate(List<OTVThumbnail> activeThumbnails, int removeCount) {
            OTVLog.i(TAG, "Enter");
            if (mThumbnailListener != null) {
                mThumbnailListener.thumbnailsUpdate(activeThumbnails, removeCount);
            }
            OTVLog.i(TAG, "Leave");
        }
    };

    /**
     * Network statistics listener.
     */
    interface OnNetworkStatisticsListener {
        void onUrlChanged(String urlOrigin, String newUrl);

        void onHttpError(int responseCode, String responseMessage);

        void onSelectedBitrateChange(int bitrate);

        void onAvailableBitrateChange(int[] availableBitrates);

        void onHttpProcessingError(HTTPProcessing httpProcessing);

        void onBandwidthChange(int bytes, int bitrate);
    }

    /**
     * OnCuesListener for the subtitle render.
     */
    interface OnCuesListener {
        void onCues(CueGroup cues);
    }

    /**
     * Builds the surface, caption renderer and helpers at once through initVideoView.
     */
    public OTVVideoView(Context context) {
        super(context);
        OTVLog.i(TAG, "Enter");
        initVideoView(context, null);
        OTVLog.i(TAG, "Leave");
    }

    /**
     * Passes a null context and skips initVideoView, so no surface view, handler or caption
     * renderer is created.
     */
    public OTVVideoView() {
        super(null);
    }

    /**
     * Must run before any playback call, because it creates the main-looper handler used by
     * runOnUiThread. The surface view is added at index 0 so that views added later stack above
     * it, and setSecure keeps its content out of screenshots and non-secure displays. Under unit
     * tests the network monitor and logo are skipped, so mNetworkMonitor stays null.
     */
    private void initVideoView(Context context, AttributeSet attrs) {
        OTVLog.d(TAG, "Enter");
        OTVSDK.outputDeviceInfo();

        mUiThreadHandler = new Handler(context.getMainLooper());

        setBackgroundColor(Color.BLACK);

        // Configure LayoutParams for the video surface.
        LayoutParams lp = (LayoutParams) generateDefaultLayoutParams();
        if (lp != null) {
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = LayoutParams.MATCH_PARENT;
            lp.addRule(CENTER_IN_PARENT);
        }

        if (mSurfaceView == null) {
            mSurfaceView = new VideoSurfaceView(context, attrs);
        }
        mSurfaceView.setLayoutParams(lp);

        if (mSurfaceView.getHolder() != null) {
            OTVLog.i(TAG, "Register a callback with SurfaceHolder.");
            mSurfaceView.getHolder().addCallback(mSHCallback);
        }

        mSurfaceView.setSecure(true);
        addView(mSurfaceView, 0);

        if (mCaptionRenderer == null) {
            mCaptionRenderer = new CaptionRenderer(context, this);
        }

        if (Utils.isCITest()) {
            mForceUseMainLooper = true;
        }

        mCurrentUri = "";
        // Fresh statistics object for this view; the one from the field initialiser is dropped.
        mPlaybackStatistics = new OTVPlaybackStatistics();

        if (mIntegrationLogo == null) {
            mIntegrationLogo = new IntegrationLogo();
        }

        if (!isRunInUT()) {
            mNetworkMonitor = new NetworkConnectionStateMonitor(context, this);
            mIntegrationLogo.display(this);
        }
        OTVLog.d(TAG, "Leave");
    }

    private boolean isRunInUT() {
        return Utils.isUTTest();
    }

    /**
     * Get timeline.
     *
     * @return Timeline
     */
    public Timeline getCurrentTimeline() {
        return mPlayer != null ? mPlayer.getCurrentTimeline() : null;
    }

    public String toString() {
        return "Dorsafen OTVVideoView - super = " + super.toString();
    }

    /**
     * Returns the live object, which the player listeners update in place.
     */
    public OTVPlaybackStatistics getPlaybackStatistics() {
        OTVLog.d(TAG, "Enter & Leave");
        return mPlaybackStatistics;
    }

    public OTVNetworkStatistics getNetworkStatistics() {
        // Returns the live object, which stopPlayback resets.
        OTVLog.d(TAG, "Enter & Leave");
        return mNetworkStatistics;
    }

    /**
     * Get OTVRenderingStatistics.
     *
     * @return OTVRenderingStatistics
     */
    public OTVRenderingStatistics getRenderingStatistics() {
        OTVLog.d(TAG, "Enter & Leave");
        return mRenderingStatistics;
    }

    /**
     * Get OTVLicenseHelper.
     *
     * @return OTVLicenseHelper
     */
    public OTVLicenseHelper getLicenseHelper() {
        return mLicenseHelper;
    }

    /**
     * Set a DRM callback to process MediaDRM requests.
     *
     * @param mediaDrmCallback a IMediaDrmCallback to process MediaDRM requests
     */
    public void setMediaDrmCallback(OTVMediaDrmCallback mediaDrmCallback) {
        OTVLog.i(TAG, "Enter");
        mMediaDrmCallback = mediaDrmCallback;
        OTVLog.i(TAG, "Leave");
    }

    /**
     * Get the DRM callback has been set.
     *
     * @return a IMediaDrmCallback instance has been set before.
     */
    public OTVMediaDrmCallback getMediaDrmCallback() {
        OTVLog.d(TAG, "Enter & Leave");
        return mMediaDrmCallback;
    }

    /**
     * Leaves the content type to be guessed from the path or queried.
     */
    public void setVideoPath(String xPath) {
        OTVLog.i(TAG, "Enter with path:" + xPath);
        setVideoURI(Uri.parse(xPath));
        OTVLog.i(TAG, "Leave");
    }

    /**
     * Set the video path and type.
     *
     * @param xPath path of the video.
     * @param type type of the video.
     */
    public void setVideoPath(String xPath, int type) {
        // A type of -1 is not forced and falls back to detection in setVideoURI.
        OTVLog.i(TAG, "Enter with path:" + xPath + " with content type: " + type);
        setVideoURI(Uri.parse(xPath), type, true);
        OTVLog.i(TAG, "Leave");
    }

    /**
     * Set the video path.
     *
     * @param uri Path of the video.
     */
    public void setVideoURI(Uri uri) {
        OTVLog.i(TAG, "Enter");
        setVideoURI(uri, -1, false);
        OTVLog.i(TAG, "Leave");
    }

    /**
     * Sets an external surface to render the video on, e.g. for the Android TV preview.
     */
    public void setAndroidTVPreviewSurface(Surface surface) {
        // Stored so that later players get it too. A live player switches to it at once, but the
        // surface view is only removed from the layout when the next player is set up.
        mSurface = surface;
        if (mPlayer != null) {
            mPlayer.setSurface(surface);
        }
    }

    /**
     * The steps run in order: record the URI and timeline event, then setupMediaPlayer disposes
     * the old player and builds a new one, and only then is the type resolved and the source set.
     * The type comes from the caller if applyType is true and it isn't -1; otherwise it is guessed
     * from the URI text. If that also gives -1, an asynchronous query runs and its result arrives
     * on the UI thread. For example, setVideoPath(path, 1) skips detection.
     */
    private void setVideoURI(Uri uri, int operatorType, boolean applyType) {
        OTVLog.i(TAG, "Enter with uri: " + uri.toString() + " with type: " + operatorType + " isForcedType: " + applyType);

        mCurrentUri = uri.toString();
        generateSetUrlTimelineEvent(mCurrentUri);

        setupMediaPlayer(null);

        int type = -1;

        if (operatorType != -1 && applyType) {
            type = operatorType;
        } else {
            type = ContentTypeHelper.getContentType(uri.toString());
        }

        if (type != -1) {
            setPlayerSource(uri, type);
        } else {
            requestContentTypeAndSetPlayerSourceAsync(uri.toString());
        }
        OTVLog.i(TAG, "Leave");
    }

    /**
     * Creates the thumbnail parser for the type first, so it is ready when manifests arrive, then
     * the decryptor for type 0, then the source. Without a player, only the parser is set up.
     */
    private void setPlayerSource(Uri uri, int type) {
        setupThumbnailParser(type);

        if (mPlayer != null) {
            createDecryptorIfNeeded(type);
            mPlayer.setSource(uri, type);
        }
    }

    /**
     * Only type 0 creates a decryptor; the flag lets stopPlayback pair the release with this
     * creation.
     */
    private void createDecryptorIfNeeded(int type) {
        if (type == 0) {
            PRMDecryptorFactory.createInstance();
            mDecryptorCreated = true;
        }
    }

    /**
     * Does anything only if a thumbnail listener is already set, so setThumbnailListener must be
     * called before the source is set. Type 1 gets a DASH parser configured with the
     * configuration's thumbnail rate, spacing and memory limit and the stored bandwidth; type 0
     * gets an IFrame track parser. Under unit tests, no parser is created here.
     */
    private void setupThumbnailParser(int type) {
        if (mThumbnailListener != null) {
            if (type == 1) {
                if (!isRunInUT()) {
                    mThumbnailParser = new DashThumbnailParser(getContext());
                }

                mThumbnailParser.setThumbnailsPerMinute(mConfiguration.thumbnailsPerMinute);
                mThumbnailParser.setKeepThumbnailsSpaced(mConfiguration.keepThumbnailsSpaced);
                mThumbnailParser.setThumbnailsMaximumMemory(mConfiguration.thumbnailsMaximumMemoryMB);
                mThumbnailParser.setBandwidth(mThumbnailBandwidth);
            } else if (type == 0) {
                if (!isRunInUT()) {
                    mIFrameTrackThumbnailParser = new IFrameTrackThumbnailParser();
                }
            }
        }
    }

    /**
     * QueryStreamTypeTask reports back through mOnStreamTypeReportedListener, which then sets the
     * source.
     */
    private void requestContentTypeAndSetPlayerSourceAsync(String uri) {
        OTVLog.i(TAG, "Enter");
        new QueryStreamTypeTask(mOnStreamTypeReportedListener).execute(uri);
        OTVLog.i(TAG, "Leave");
    }

    /**
     * A JSON failure only drops the url field; the seturl entry is still added with whatever extra
     * data was built.
     */
    private void generateSetUrlTimelineEvent(String uri) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("url", uri);
        } catch (JSONException e) {
            OTVLog.w(TAG, "No URI path info added to timeline extra: " + e.getMessage());
        }
        OTVEventTimeline.addToTimeline("PLAYBACK", "seturl", extraData.toString());
    }

    /**
     * keySetId goes to the builder as an offline key set, and this view always passes null. A
     * player is built only when none exists. Outside unit tests that is always the case, since the
     * old player is stopped first; under unit tests an existing player is reused and only
     * re-wired.
     */
    private void setupMediaPlayer(byte[] keySetId) {
        OTVLog.i(TAG, "Enter");
        // Start time for getTimeToVideoStart; for example, set at 10000 ms with a first frame at
        // 12500 ms gives 2500 ms.
        mTimeSetUrl = System.currentTimeMillis();

        if (mPlayer != null && !isRunInUT()) {
            OTVLog.i(TAG, "Call Stopping playback before setting new stream");
            stopPlayback();
        }

        if (mPlayer == null) {
            OTVLog.i(TAG, "OTVMediaPlayer object is null! Create OTVMediaPlayer.");

            // A new statistics analytics listener is created for each player, and stopPlayback
            // removes it again. Both listeners are added to the list before the builder reads it,
            // so the new player receives them.
            mOtvAnalyticsListener = new OTVAnalyticsListener();
            addAnalyticsListener(mOtvAnalyticsListener);
            addAnalyticsListener(mAudioEnabledDisabledListener);

            MediaPlayerBuilder builder = new MediaPlayerBuilder()
                    .setContext(getContext())
                    .setConfiguration(mConfiguration)
                    .setMediaDrmCallback(mMediaDrmCallback)
                    .setErrorListener(mErrorListener)
                    .setAnalyticsListeners(mAnalyticListenerList)
                    .setPlaybackSpeedChangedListener(mPlaybackSpeedChangedListener)
                    .setOnKeyStatusChangeListener(mKeyStatusChangeListener)
                    .setForceUseMainLooper(mForceUseMainLooper)
                    .setOfflineKeySetId(keySetId);

            // License expiry tracking is set up only for a DRM callback whose type is Connect,
            // compared ignoring case, and only on Android M or newer.
            if (mMediaDrmCallback != null && mMediaDrmCallback.getDrmType()
                    .equalsIgnoreCase("Connect")) {
                if (Utils.getSystemSDKVersion() >= Build.VERSION_CODES.M) {
                    mLicenseHelper.initialize(mMediaDrmCallback);
                    builder.setOnExpirationUpdateListener(
                            mLicenseHelper.getExoExpirationUpdateListener());
                }
            }

            // The stored external surface, which may be null, is set on the new player before the
            // rest of the wiring.
            mPlayer = builder.build();

            if (mPlayer != null) {
                mPlayer.setSurface(mSurface);
            }
        }

        // A failed build leaves mPlayer null; setPlayerSource then sets up only the thumbnail
        // parser, and playback calls do nothing.
        if (mPlayer != null) {
            setupExistingPlayer();
        } else {
            OTVLog.e(TAG, "MediaPlayerBuilder builds player failure - OTVMediaPlayer object is null!");
        }

        mNeedResetPos = false;

        // The monitor and the captions are restarted here because stopPlayback disabled and
        // stopped them.
        if (mNetworkMonitor != null) {
            mNetworkMonitor.enable();
        }

        if (mCaptionRenderer != null) {
            mCaptionRenderer.start();
        }
        OTVLog.i(TAG, "Leave");
    }

    /**
     * Re-applies all stored state to the player, so it must run for every new source. A view cap
     * of 0 falls back to the configuration's maxVideoBitrate, maxVideoWidth and maxVideoHeight;
     * for example, setMaxResolution(1280, 0) gives 1280 wide with the configured height.
     */
    private void setupExistingPlayer() {
        mPlayer.setConfiguration(mConfiguration);
        if (mSurface == null) {
            mPlayer.setVideoSurfaceView(mSurfaceView);
        } else {
            // the surface is set from external app, we should not add media surface view to display
            removeView(mSurfaceView);
            mPlayer.setSurface(mSurface);
        }
        mPlayer.setOnPreparedListener(mPreparedListener);
        mPlayer.setOnCompletionListener(mCompletionListener);
        mPlayer.setOnErrorListener(mErrorListener);
        mPlayer.setOnInfoListener(mInfoListener);
        mPlayer.setOnVideoSizeChangedListener(mVideoSizeChangedListener);
        mPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
        mPlayer.setOnCuesListener(mSubtitleListener);
        mPlayer.setMetadataListener(mMetadataListener);
        mPlayer.setOnMetadataOutput(mOnMetadataOutput);
        mPlayer.setSourceBitrateChangedListener(mSourceBitrateChangedListener);
        mPlayer.setOnNetworkStatisticsListener(mOnNetworkStatisticsListener);
        mPlayer.setOnPlaybackListener(mPlaybackListener);
        mPlayer.setMaxBandwidth(mMaxVideoBandwidth > 0 ? mMaxVideoBandwidth :
                mConfiguration.trackSelector.maxVideoBitrate);
        mPlayer.setMaxResolution(mMaxVideoWidth > 0 ? mMaxVideoWidth :
                        mConfiguration.trackSelector.maxVideoWidth,
                mMaxVideoHeight > 0 ? mMaxVideoHeight : mConfiguration.trackSelector.maxVideoHeight);
        // For SSM DRM, errors from the callback reach mErrorListener through an SSMErrorListener
        // bound to this player.
        if (mMediaDrmCallback instanceof OTVSSMHttpMediaDrmCallback) {
            SSMErrorListener errorListener = new SSMErrorListener(mPlayer);
            errorListener.setErrorListener(mErrorListener);
            ((OTVSSMHttpMediaDrmCallback) mMediaDrmCallback).setOnErrorListener(errorListener);
        }
        // Both statistics objects query this player until stopPlayback detaches them.
        mPlaybackStatistics.setMediaPlayer(mPlayer);
        mRenderingStatistics.setMediaPlayer(mPlayer);
        // The socket factory is passed even when it is null, while the HTTP client is passed only
        // when one has been set.
        mPlayer.setMutualAuthentication(mSslSocketFactory);
        if (mOkHttpClient != null) {
            mPlayer.setOkHttpClient(mOkHttpClient);
        }
    }

    @Override
    public void start() {
        OTVLog.i(TAG, "Enter");
        // After completion the stream is rewound to 0 before playing; resume() plays from the
        // current position instead.
        if (mPlayer != null) {
            OTVEventTimeline.addToTimeline("PLAYBACK", "start", null);
            if (mNeedResetPos) {
                OTVLog.i(TAG, "seek to 0");
                seekTo(0);
                mNeedResetPos = false;
            }
            mPlayer.play();
        }
        OTVLog.i(TAG, "Leave");
    }

    @Override
    public void pause() {
        OTVLog.i(TAG, "Enter");
        if (mPlayer != null) {
            mPlayer.pause();
        }
        OTVLog.i(TAG, "Leave");
    }

    /**
     * Play the media has paused.
     */
    public void resume() {
        // Unlike start(), never rewinds after completion.
        OTVLog.i(TAG, "Enter");
        if (mPlayer != null) {
            OTVEventTimeline.addToTimeline("PLAYBACK", "start", null);
            mPlayer.play();
        }
        OTVLog.i(TAG, "Leave");
    }

    /**
     * Stop playback. Then the media source can't be played unless it is set again.
     */
    public void stopPlayback() {
        OTVLog.i(TAG, "Enter");
        // Statistics are detached before dispose so they stop querying the player; clearing
        // mPlayer makes later calls no-ops until a new source is set.
        if (mPlayer != null) {
            OTVEventTimeline.addToTimeline("PLAYBACK", "stop",
                    null);
            mPlaybackStatistics.setMediaPlayer(null);
            mRenderingStatistics.setMediaPlayer(null);
            mPlayer.dispose();
            mPlayer = null;

            // The IFrame thumbnails belong to the disposed stream, so the view model and parser go
            // as well, and the next stream rebuilds them on its first frame.
            if (mIFrameThumbnailViewModel != null) {
                mIFrameThumbnailViewModel.dispose();
                mIFrameThumbnailViewModel = null;
                mIFrameTrackThumbnailParser = null;
            }

            if (mThumbnailParser != null && !isRunInUT()) {
                mThumbnailParser.cancelParse();
                mThumbnailParser = null;
            }
            // Call Player State onPlayback event to notify listener
            // that last player is disposed.
            mPlaybackListener.onPlayback(103, 0);
            // Only this player's statistics listener is dropped; the audio listener stays in the
            // list for the next player.
            removeAnalyticsListener(mOtvAnalyticsListener);
            // Released only if createDecryptorIfNeeded created it for this view.
            if (mDecryptorCreated) {
                PRMDecryptorFactory.release();
                mDecryptorCreated = false;
            }
            mLicenseHelper.reset();
        }

        // Runs even when no player exists, as long as an SSM callback is set; a failed teardown is
        // only logged.
        if (mMediaDrmCallback instanceof OTVSSMHttpMediaDrmCallback) {
            boolean tearDown = ((OTVSSMHttpMediaDrmCallback) mMediaDrmCallback).tearDown();
            if (!tearDown) {
                OTVLog.e(TAG, "SSM teardown operation failed");
            }
        }

        // The clearing call is posted, so it runs after stop() below, which takes effect at once.
        if (mCaptionRenderer != null) {
            runOnUiThread(() -> mCaptionRenderer.renderCaption(null));
            mCaptionRenderer.stop();
        }

        if (mNetworkMonitor != null) {
            mNetworkMonitor.disable();
        }

        // Network statistics and the requested speed are reset whether or not a player existed.
        mNetworkStatistics.reset();
        mPlaybackSpeed = 1.0f;
        OTVLog.i(TAG, "Leave");
    }

    /**
     * Always posts, even when called on the main thread.
     */
    private void runOnUiThread(Runnable r) {
        mUiThreadHandler.post(r);
    }

    /**
     * Get the seekable range of the current stream.
     *
     * @return a two-item array with the seekable range, or null if there is no player.
     */
    public long[] getSeekableRangeInfo() {
        // Returns null without a player; the log line reads two entries from the player's array.
        OTVLog.i(TAG, "Enter");
        long[] seekRange = null;
        if (mPlayer != null) {
            seekRange = mPlayer.getSeekableRangeInfo();
        }
        OTVLog.i(TAG, new StringBuilder().append("Leave" + " - seekable range: ")
                .append(seekRange == null ? "null" :
                        ("[" + seekRange[0] + ", " + seekRange[1] + "]"))
                .toString());
        return seekRange;
    }

    @Override
    public int getDuration() {
        OTVLog.d(TAG, "Enter");
        // -1 when no player exists.
        int duration = -1;
        if (mPlayer != null) {
            duration = mPlayer.getDuration();
        }
        OTVLog.d(TAG, "Leave");
        return duration;
    }

    /**
     * Get the current media position being played.
     *
     * @return Current media position in milliseconds.
     */
    @Override
    public int getCurrentPosition() {
        OTVLog.d(TAG, "Enter");
        // 0 when no player exists.
        int currentPos = 0;
        if (mPlayer != null) {
            currentPos = mPlayer.getCurrentPosition();
        }
        OTVLog.d(TAG, "Leave");
        return currentPos;
    }

    @Override
    public int getBufferPercentage() {
        OTVLog.i(TAG, "Enter and Leave");
        // 0 when no player exists.
        return mPlayer != null ? mPlayer.getBufferPercentage() : 0;
    }

    @Override
    public void seekTo(int msec) {
        OTVLog.i(TAG, "Enter with msec : " + msec);
        // Reports 102 to playback listeners right after issuing the seek, before it finishes;
        // completion reaches type 4 listeners separately through mSeekCompleteListener.
        if (mPlayer != null) {
            Map.Entry<String, String> entry = new AbstractMap.SimpleImmutableEntry<>("msec",
                    Integer.toString(msec));
            OTVEventTimeline.addToTimeline("PLAYBACK", "seek_start",
                    OTVEvent.buildEventExtraJson(entry, null));

            mPlayer.seekTo(msec);

            mPlaybackListener.onPlayback(102, 0);
        }
        OTVLog.i(TAG, "Leave");
    }

    /**
     * Select one of the available audio/subtitle/video tracks.
     *
     * @param trackIndex available audio/subtitle/video track index.
     */
    public void selectTrack(int trackIndex) {
        OTVLog.i(TAG, "Enter - select track : " + trackIndex);
        if (mPlayer != null) {
            mPlayer.selectTrack(trackIndex);
        }
        OTVLog.i(TAG, "Leave");
    }

    /**
     * Deselect one of the available audio/subtitle/video tracks.
     *
     * @param trackIndex available audio/subtitle/video track index.
     */
    public void deselectTrack(int trackIndex) {
        OTVLog.i(TAG, "Enter - deselect track : " + trackIndex);
        if (mPlayer != null) {
            mPlayer.deselectTrack(trackIndex);
        }
        OTVLog.i(TAG, "Leave");
    }

    /**
     * Get the meda track information currently playing.
     *
     * @return the meda track information currently playing.
     */
    public OTVTrackInfo[] getOTVTrackInfo() {
        OTVLog.i(TAG, "Enter");
        // Null when no player exists.
        OTVTrackInfo[] trackInfo = null;
        if (mPlayer != null) {
            trackInfo = mPlayer.getOTVTrackInfo();
        }
        OTVLog.i(TAG, "Leave");
        return trackInfo;
    }

    /**
     * Register a callback to be invoked when the media file is loaded and ready to go.
     *
     * @param listener The callback that will be run
     */
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        // Adds rather than replaces: each call registers one more type 6 listener, and a listener
        // equal to one already registered is ignored.
        OTVLog.i(TAG, "Enter");
        addEventListener(6, listener);
        OTVLog.i(TAG, "Leave");
    }

    /**
     * Register a callback to be invoked when the end of a media file has been reached during
     * playback.
     *
     * @param listener The callback that will be run
     */
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        OTVLog.i(TAG, "Enter");
        // Adds another type 3 listener; existing ones stay registered.
        addEventListener(3, listener);
        OTVLog.i(TAG, "Leave");
    }

    /**
     * Register a callback to be invoked when an informational event occurs during playback or
     * setup.
     *
     * @param listener The callback that will be run
     */
    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        OTVLog.i(TAG, "Enter");
        // Adds another type 1 listener; existing ones stay registered.
        addEventListener(1, listener);
        OTVLog.i(TAG, "Leave");
    }

    /**
     * Register a callback to be invoked when an error occurs during playback or setup.
     *
     * @param listener The callback that will be run
     */
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        OTVLog.i(TAG, "Enter");
        addEventListener(2, listener);
        OTVLog.i(TAG, "Leave");
    }

    /**
     * Register a callback to be invoked with the timed metadata of the stream, for this player
     * and the ones that later paths build.
     *
     * @param output The callback that will be run
     */
    public void setOnMetadataOutput(OnMetadataOutput output) {
        OTVLog.i(TAG, "Enter");
        // Applied to the current player now and kept so setupExistingPlayer gives it to every
        // later player.
        mOnMetadataOutput = output;
        if (mPlayer != null) {
            mPlayer.setOnMetadataOutput(output);
        }
        OTVLog.i(TAG, "Leave");
    }

    /**
     * Register a callback to be invoked when a seek operation has been completed.
     *
     * @param listener The callback that will be run
     */
    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        OTVLog.i(TAG, "Enter");
        addEventListener(4, listener);
        OTVLog.i(TAG, "Leave");
    }

    /**
     * Register a callback to be invoked when the video size is known or updated.
     *
     * @param listener The callback that will be run
     */
    public void addOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
        OTVLog.i(TAG, "Enter");
        addEventListener(7, listener);
        OTVLog.i(TAG, "Leave");
    }

    /**
     * Unregister the callback that is invoked when the video size is known or updated.
     *
     * @param listener The callback that will be run
     */
    public void removeOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
        OTVLog.i(TAG, "Enter");
        removeEventListener(7, listener);
        OTVLog.i(TAG, "Leave");
    }

    @Override
    public boolean isPlaying() {
        OTVLog.d(TAG, "Enter");
        boolean isPlaying = mPlayer != null && mPlayer.isPlaying();
        OTVLog.d(TAG, "Leave with " + isPlaying);
        return isPlaying;
    }

    /**
     * Can pause video playback or not.
     *
     * @return true if the video can be paused
     */
    @Override
    public boolean canPause() {
        // Value from the last prepare; true before any prepare.
        OTVLog.d(TAG, "Enter & Leave");
        return mCanPause;
    }

    /**
     * Can seek backward or not.
     *
     * @return true if the video can seek backward.
     */
    @Override
    public boolean canSeekBackward() {
        OTVLog.d(TAG, "Enter & Leave");
        return mCanSeekBack;
    }

    /**
     * Can seek forward or not.
     *
     * @return true if the video can seek forward.
     */
    @Override
    public boolean canSeekForward() {
        OTVLog.d(TAG, "Enter");
        OTVLog.d(TAG, "Leave - can seek forward = " + mCanSeekForward);
        return mCanSeekForward;
    }

    /**
     * Get audio track ID.
     *
     * @return the audio track ID.
     */
    @Override
    public int getAudioSessionId() {
        OTVLog.i(TAG, "Enter");
        // 0 when no player exists; applyVolumeGain builds its LoudnessEnhancer on the player's
        // session id.
        int audioSessionId = 0;
        if (mPlayer != null) {
            audioSessionId = mPlayer.getAudioSessionId();
        }
        OTVLog.i(TAG, "Leave - audio session id = " + audioSessionId);
        return audioSessionId;
    }

    public long getTimeToVideoStart() {
        OTVLog.i(TAG, "Enter");
        // Difference of the wall-clock times taken in setupMediaPlayer and at the rendering-start
        // event; a first frame one second after the URL was set gives 1000 ms.
        long timeToVideoStart = mTimeFirstFrameRendered - mTimeSetUrl;
        OTVLog.i(TAG, "Leave - time to video start = " + timeToVideoStart + " ms");
        return timeToVideoStart;
    }

    public int getMaxBandwidth() {
        OTVLog.i(TAG, "Enter");
        OTVLog.i(TAG, "Leave - max bandwidth = " + mMaxVideoBandwidth);
        // Returns the stored view cap, where 0 means no cap.
        return mMaxVideoBandwidth;
    }

    /**
     * @hide Not implemented
     */
    public int getBufferSize() {
        OTVLog.d(TAG, "No implementation for getBufferSize");
        return 0;
    }

    /**
     * @hide Not implemented
     */
    public int getSourceTimeout() {
        OTVLog.d(TAG, "No implementation for getSourceTimeout");
        return 0;
    }

    public void setMaxBandwidth(int maxBandwidth) {
        OTVLog.i(TAG, "Enter with bandwidth " + maxBandwidth);
        // Negative input is stored as 0. A live player receives 0 as Integer.MAX_VALUE, so
        // setMaxBandwidth(-5) removes the limit.
        mMaxVideoBandwidth = Math.max(maxBandwidth, 0);
        if (mPlayer != null) {
            mPlayer.setMaxBandwidth(mMaxVideoBandwidth > 0 ? mMaxVideoBandwidth : Integer.MAX_VALUE);
        }
        OTVLog.i(TAG, "Leave");
    }

    /**
     * @hide Not implemented
     */
    public void setSourceTimeout(int timeout) {
        OTVLog.d(TAG, "Enter & Leave");
    }

    /**
     * Set the media controller to handle the operation of player control.
     *
     * @param controllerView The view to show MediaController
     */
    public void setMediaController(MediaController controllerView) {
        OTVLog.i(TAG, "Enter");
        // Only hides the previous controller; this view does not attach or show the new one
        // itself.
        if (mMediaController != null) {
            mMediaController.hide();
        }
        mMediaController = controllerView;
        OTVLog.i(TAG, "Leave");
    }

    private boolean containMultiVideoTracks() {
        if (mPlayer == null) {
            OTVLog.w(TAG, "Player instance is null");
            return false;
        }

        int videoTrackNumber = 0;
        // Counts video tracks. Two or more are needed for key-based track updates.
        if (mPlayer.getOTVTrackInfo() != null) {
            // For example, three video and two audio tracks count 3 and the method returns true; a
            // single video track returns false.
            for (OTVTrackInfo track : mPlayer.getOTVTrackInfo()) {
                if (track.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
                    videoTrackNumber++;
                }
            }
        }

        return videoTrackNumber > 1;
    }

    private boolean isMultiSessionEnabled() {
        // True only when a DRM callback is set and reports multi-session.
        return mMediaDrmCallback != null && mMediaDrmCallback.isMultiSession();
    }

    /**
     * Runs from the rendering-start event, only while no view model exists, so it builds one per
     * player. The URI and aspect ratio come from the bitrate held in the playback statistics at
     * that moment; later switches arrive through mSourceBitrateChangedListener.
     */
    private void fireIFrameThumbnailPrepared() {
        if (mIFrameThumbnailViewModel == null) {
            mIFrameThumbnailViewModel = new IFrameThumbnailViewModel(getContext());
            mThumbnailUri = mIFrameTrackThumbnailParser
                    .getThumbnailUri(mPlaybackStatistics.getStreamBitrate());
            mIFrameThumbnailViewModel.setSource(mThumbnailUri);
            mIFrameThumbnailViewModel.setThumbnailDimension(
                    mIFrameTrackThumbnailParser
                            .getAspectRatio(mPlaybackStatistics.getStreamBitrate()));
            mLocalThumbnailListener.prepared(mIFrameThumbnailViewModel.getThumbnailView());
        }
    }

    /**
     * Dispatches types 1, 2, 3, 4 and 6 by casting each listener to the interface for its type;
     * types 5, 7 and 8 have their own loops and would reach the default warning here. Listeners
     * must match their type's interface, or the cast throws ClassCastException. The copy lets
     * listeners change the map's lists while being called, and null entries are skipped.
     */
    private void fireEvents(int eventType, MediaPlayer player, int what, int extra) {
        if (mEventMap.containsKey(eventType)) {
            ArrayList<Object> listeners = mEventMap.get(eventType);
            for (Object listener : new ArrayList<>(listeners)) {
                if (listener != null) {
                    switch (eventType) {
                        case 6:
                            MediaPlayer.OnPreparedListener onPreparedListener = (MediaPlayer.OnPreparedListener) listener;
                            onPreparedListener.onPrepared(player);
                            break;
                        case 3:
                            MediaPlayer.OnCompletionListener onCompletionListener = (MediaPlayer.OnCompletionListener) listener;
                            onCompletionListener.onCompletion(player);
                            break;
                        case 2:
                            MediaPlayer.OnErrorListener onErrorListener = (MediaPlayer.OnErrorListener) listener;
                            onErrorListener.onError(player, what, extra);
                            break;
                        case 1:
                            MediaPlayer.OnInfoListener onInfoListener = (MediaPlayer.OnInfoListener) listener;
                            onInfoListener.onInfo(player, what, extra);
                            break;
                        case 4:
                            MediaPlayer.OnSeekCompleteListener onSeekCompleteListener = (MediaPlayer.OnSeekCompleteListener) listener;
                            onSeekCompleteListener.onSeekComplete(player);
                            break;
                        default:
                            OTVLog.w(TAG, "The event type is not supported");
                    }
                }
            }
        }
    }

    /**
     * Add event listener.
     *
     * @param eventType event type used to categorize the listener.
     * @param listener  event listener.
     */
    public void addEventListener(int eventType, Object listener) {
        OTVLog.i(TAG, "Enter with event type: " + eventType);
        // Duplicates are found with equals, so a listener added twice under one type is called
        // once, though the same one may sit under several types.
        if (mEventMap.containsKey(eventType)) {
            if (!mEventMap.get(eventType).contains(listener)) {
                mEventMap.get(eventType).add(listener);
            } else {
                OTVLog.i(TAG, "The listener already exists");
            }
        } else {
            ArrayList<Object> listeners = new ArrayList<>();
            listeners.add(listener);
            mEventMap.put(eventType, listeners);
        }
        OTVLog.i(TAG, "Leave");
    }

    /**
     * Remove event listener.
     *
     * @param eventType event type used to categorize the listener.
     * @param listener  event listener.
     */
    public void removeEventListener(int eventType, Object listener) {
        OTVLog.i(TAG, "Enter with event type: " + eventType);
        // Removing an unknown listener or type does nothing; an emptied list stays in the map.
        if (mEventMap.containsKey(eventType)) {
            mEventMap.get(eventType).remove(listener);
        }
        OTVLog.i(TAG, "Leave");
    }

    public void setVolume(float leftVolume, float rightVolume) {
        OTVLog.i(TAG, "Enter");
        // Goes to the current player only and is not kept for later players.
        if (mPlayer != null) {
            mPlayer.setVolume(leftVolume, rightVolume);
        }
        OTVLog.i(TAG, "Leave");
    }

    /**
     * Set the max video resolution to be buffered and displayed.
     * A value of 0 or less removes the limit.
     *
     * @param maxWidth  max width of video resolution.
     * @param maxHeight max height of video resolution.
     */
    public void setMaxResolution(int maxWidth, int maxHeight) {
        OTVLog.i(TAG, "Enter");
        // Negative values are stored as 0, and a live player receives 0 as Integer.MAX_VALUE. For
        // example, (1920, -1) gives 1920 by MAX_VALUE now, while a player built later uses the
        // configured height instead.
        mMaxVideoWidth = Math.max(maxWidth, 0);
        mMaxVideoHeight = Math.max(maxHeight, 0);
        if (mPlayer != null) {
            mPlayer.setMaxResolution(mMaxVideoWidth > 0 ? mMaxVideoWidth : Integer.MAX_VALUE,
                    mMaxVideoHeight > 0 ? mMaxVideoHeight : Integer.MAX_VALUE);
        }
        OTVLog.i(TAG, "Leave");
    }

    /**
     * Get the video maximum resolution.
     *
     * @return video maximum resolution includes maxWidth and maxHeight.
     */
    public Pair<Integer, Integer> getMaxResolution() {
        OTVLog.i(TAG, "Enter");
        OTVLog.i(TAG, "Leave" + " - " + "max resolution = " + mMaxVideoWidth + "x" + mMaxVideoHeight);
        // Returns the stored values, where 0 means no view cap.
        return Utils.createPair(mMaxVideoWidth, mMaxVideoHeight);
    }

    /**
     * Set the video scalingMode: SCALE_TO_FIT or SCALE_TO_FIT_WITH_CROPPING
     *
     * @param videoScalingMode video scalingMode. should be SCALE_TO_FIT or SCALE_TO_FIT_WITH_CROPPING
     */
    public void setVideoScalingMode(int videoScalingMode) {
        OTVLog.i(TAG, "Enter" + "," + "mode: " + videoScalingMode);
        // Only these two modes are accepted. Any other value throws before any state changes.
        if (videoScalingMode != MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT &&
                videoScalingMode != MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING) {
            throw new IllegalArgumentException(
                    "Scaling mode " + videoScalingMode + " is not supported");
        }

        mScalingMode = videoScalingMode;
        if (mSurfaceView != null) {
            mSurfaceView.setVideoScalingMode(videoScalingMode);
        }
        if (mCaptionRenderer != null) {
            mCaptionRenderer.setVideoScalingMode(mScalingMode);
        }

        notifyScalingModeChanged();
        OTVLog.i(TAG, "Leave");
    }

    /**
     * Get the video scalingMode
     *
     * @return video scalingMode
     */
    public int getVideoScalingMode() {
        return mScalingMode;
    }

    private void notifyScalingModeChanged() {
        OTVLog.i(TAG, "Enter");
        // Type 8 listeners are told only while the surface view is visible; a change made while it
        // is hidden is not reported later.
        if (mEventMap.containsKey(8) &&
                mSurfaceView.getVisibility() == VISIBLE) {
            ArrayList<Object> listeners = mEventMap.get(8);
            for (Object listener : new ArrayList<>(listeners)) {
                OnScalingModeChangedListener l = (OnScalingModeChangedListener) listener;
                l.onScalingModeChanged(mScalingMode);
            }
        }
        OTVLog.i(TAG, "Leave");
    }

    /**
     * Package-private; asks the player to recover only when its source state is -1004, and
     * otherwise does nothing.
     */
    void recoverPlayback() {
        if (mPlayer != null && mPlayer.getSourceState()
                == -1004) {
            mPlayer.recoverPlayback(false);
        }
    }

    /**
     * For DASH, the raw manifest text goes to thumbnail parsing and to the metadata listeners. For
     * HLS, the multivariant playlist text does, and IFrame parsing runs only before the IFrame
     * view model is built. Any other metadata object leaves the text empty, but the listeners are
     * still called with it.
     */
    private void notifyMetadataChanged(Object metadata) {
        OTVLog.d(TAG, "Got metadata changed event");
        String metadataData = "";
        if (metadata instanceof DashManifest) {
            DashManifest manifest = (DashManifest) metadata;
            metadataData = MpdParser.getRawManifest(manifest);
            if (manifest.dynamic) {
                OTVLog.d(TAG, "Stream manifest info\n[suggestedPresentationDelayMs: "
                        + manifest.suggestedPresentationDelayMs + "\n timeShiftBufferDepthMs: "
                        + manifest.timeShiftBufferDepthMs + "]");
                OTVLog.i(TAG, "currentPositionMs: " + getCurrentPosition());
            }

            if (mThumbnailParser != null && mThumbnailListener != null) {
                OTVLog.d(TAG, "Using metadata to look for thumbnails");
                // Uses mCurrentUri, which follows redirects, together with the current timeline.
                mThumbnailParser.parse(mCurrentUri, metadataData, mLocalThumbnailListener, getCurrentTimeline());
            }

        } else if (metadata instanceof HlsManifest) {
            HlsManifest manifest = (HlsManifest) metadata;
            HlsMultivariantPlaylist playlist = manifest.multivariantPlaylist;
            metadataData = playlist.toString();
            if (mIFrameTrackThumbnailParser != null && mThumbnailListener != null && mIFrameThumbnailViewModel == null) {
                OTVLog.d(TAG, "Parsing for IFrame tracks to show thumbnails");
                mIFrameTrackThumbnailParser.parse(metadata, mLocalThumbnailListener);
            }
        }

        for (OTVMetadataListener listener : mMetadataListenersList) {
            listener.onMetadataChanged(metadataData);
        }
    }

    /**
     * @param listener   pass null to disable thumbnails
     * @param bandwidth  used when parsing DASH manifests for thumbnails
     */
    public void setThumbnailListener(IOTVThumbnailListener listener, int bandwidth) {
        // Affects only sources set afterwards, since parsers are created in setPlayerSource.
        OTVLog.i(TAG, "Enter" + " & " + "Leave" + "," + "Bandwidth: " + bandwidth);
        mThumbnailListener = listener;
        mThumbnailBandwidth = bandwidth;
    }

    public void setThumbnailListener(IOTVThumbnailListener listener) {
        OTVLog.i(TAG, "Enter");
        // Keeps the earlier bandwidth, or -1 if none was ever given.
        setThumbnailListener(listener, mThumbnailBandwidth);
        OTVLog.i(TAG, "Leave");
    }

    /**
     * Set the player configuration.
     *
     * @param config player configuration
     */
    public void setPlayerConfiguration(OTVPlayerConfiguration config) {
        OTVLog.i(TAG, "Enter");
        // Read at the next player build and thumbnail setup; a running player keeps its
        // configuration until then.
        mConfiguration = config;
        OTVLog.i(TAG, "Leave");
    }

    /**
     * Get the player configuration.
     *
     * @return player configuration
     */
    public OTVPlayerConfiguration getPlayerConfiguration() {
        OTVLog.i(TAG, "Enter" + " & " + "Leave");
        return mConfiguration;
    }

    /**
     * Sets the SSLSocketFactory that the media player uses when performing mutual authentication.
     *
     * @param sslSocketFactory Socket factory to be used when setting up the socket connection.
     */
    public void setMutualAuthentication(SSLSocketFactory sslSocketFactory) {
        // Applied when the next player is set up; a running player keeps its old factory.
        mSslSocketFactory = sslSocketFactory;
    }

    /**
     * Add an AnalyticsListener to player.
     *
     * @param listener event message listener.
     */
    public void addAnalyticsListener(AnalyticsListener listener) {
        OTVLog.d(TAG, "Enter");
        // Duplicates are ignored. The list is handed to the builder when a new player is created,
        // and a new listener also goes to the current player.
        if (!mAnalyticListenerList.contains(listener)) {
            mAnalyticListenerList.add(listener);
            if (mPlayer != null) {
                mPlayer.addAnalyticsListener(listener);
            }
        }
        OTVLog.d(TAG, "Leave");
    }

    /**
     * Remove an AnalyticsListener from player.
     *
     * @param listener event message listener.
     */
    public void removeAnalyticsListener(AnalyticsListener listener) {
        OTVLog.d(TAG, "Enter");
        // Removing an absent listener does nothing; a listener removed here is not handed to later
        // players.
        mAnalyticListenerList.remove(listener);
        if (mPlayer != null) {
            mPlayer.removeAnalyticsListener(listener);
        }
        OTVLog.d(TAG, "Leave");
    }

    /**
     * Set the gain to adjust the audio volume.
     * The accepted range is from 1 to 8.
     * The default level is 1.
     * If the gain is set before the audio source is loaded,
     * the new gain is applied when the audio is enabled.
     * The gain can be changed dynamically.
     *
     * @param gain Positive integer greater than 0
     */
    public void setVolumeGain(int gain) {
        OTVLog.d(TAG, "Enter - value: " + gain);
        // Clamps to the range 1 to 8, so 0 becomes 1 and 12 becomes 8. The gain applies now if
        // audio is enabled, otherwise when audio is next enabled.
        if (gain < 1) {
            gain = 1;
            OTVLog.d(TAG, "Gain is below the minimum allowed, setting to " + gain);
        } else if (gain > 8) {
            gain = 8;
            OTVLog.d(TAG, "Gain is above the maximum allowed, setting to " + gain);
        }
        mVolumeGain = gain;
        applyVolumeGain();
        OTVLog.d(TAG, "Leave");
    }

    /**
     * Returns the gain previously set by setVolumeGain() or the default level if not set.
     *
     * @return The gain
     */
    public int getVolumeGain() {
        // 1 when never set, which corresponds to a 0 mB target.
        return mVolumeGain == null ? 1 : mVolumeGain;
    }

    /**
     * Needs a stored gain and enabled audio. The enhancer is created on the player's current audio
     * session, enabled if needed, and given (gain - 1) * 1000 millibels: gain 3 gives 2000 mB and
     * gain 8 gives the maximum of 7000 mB. Any exception, including one from a missing player, is
     * caught and logged, and the gain stays stored.
     */
    private void applyVolumeGain() {
        try {
            if (mVolumeGain != null && mAudioEnabled) {
                if (mLoudnessEnhancer == null) {
                    OTVLog.i(TAG, "Create loudness Enhancer.");
                    mLoudnessEnhancer = new LoudnessEnhancer(mPlayer.getAudioSessionId());
                }

                if (!mLoudnessEnhancer.getEnabled()) {
                    mLoudnessEnhancer.setEnabled(true);
                }

                int targetGainMb = (mVolumeGain - 1) * 1000;
                OTVLog.i(TAG, "Setting target gain to " + targetGainMb + "mB");
                mLoudnessEnhancer.setTargetGain(targetGainMb);
            }
        } catch (Exception e) {
            OTVLog.w(TAG, "apply volume gain failed: " + e.getMessage());
        }
    }

    public void setOkHttpClient(OkHttpClient okHttpClient) {
        OTVLog.i(TAG, "Setting okhttp client to video view");
        // Stored and passed to each player built afterwards, not to a current one.
        mOkHttpClient = okHttpClient;
    }

    /**
     * Set the playback speed
     *
     * @param speed playback speed
     */
    public void setPlaybackSpeed(float speed) {
        OTVLog.i(TAG, "Enter Speed: " + speed);
        // Stored so that info events can re-apply it, and reset to 1.0 by stopPlayback.
        mPlaybackSpeed = speed;

        if (mPlayer != null) {
            mPlayer.setPlaybackSpeed(speed);
        }
        OTVLog.i(TAG, "Leave");
    }
}
