/*
 * Wraps an ExoPlayer behind the Android MediaPlayer API and adds DRM key filtering, caption
 * filtering and trick-play on top. setSource picks a media source factory by content type (0 HLS,
 * 1 DASH, 2 progressive). It configures that factory with the load error policy and DRM manager,
 * builds a MediaItem with live offsets from the configuration, then prepares the player.
 * updateTracks turns ExoPlayer's track groups into the mTracks array, and selectTrack,
 * deselectTrack and setPlaybackSpeed map indices in that array back to track selection overrides.
 * The configuration, OkHttp client, DRM manager and DRM listener are read only when a factory or
 * source is built, so they must be set before setSource to take effect.
 */
package dorsafen.otv.sdk;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.SSLSocketFactory;

import dorsafen.otv.sdk.offline.OTVDownloadItem;
import dorsafen.otv.sdk.offline.impl.DownloadManagerImpl;
import dorsafen.otv.sdk.utility.MpdParser;
import dorsafen.otv.sdk.utility.PlaybackExceptionHelper;
import dorsafen.otv.sdk.utility.PsshUtil;
import dorsafen.otv.sdk.utility.Utils;

import okhttp3.OkHttpClient;

/**
 * The overridden MediaPlayer methods forward to the wrapped ExoPlayer rather than to the inherited
 * player, so callers keep the MediaPlayer method and listener types while ExoPlayer does the work.
 */
public class OTVMediaPlayer extends MediaPlayer {
  private static final String TAG = "OTVMediaPlayer";

  /**
   * Registered on the ExoPlayer in the constructor and removed in dispose; most listener setters
   * hand their listener to it, and seekTo and setCCTrackInfo also call its callbacks directly to
   * push synthetic events.
   */
  private final EventListener mExoPlayerEventListener;
  /**
   * Attached to every media source built in createMediaSource; it receives the info, source
   * bitrate and network statistics listeners.
   */
  final MediaSourceEventListenerImp mExoMediaSourceListener;
  /**
   * Its transfer listener is passed to every HTTP data source factory, so each download feeds the
   * estimate that mBandwidthListener reports.
   */
  private final DefaultBandwidthMeter mBandwidthMeter;
  public interface SourceBitrateChangedListener {
    void onBitrateChanged(int bitrate);
  }

  private final Context mContext;
  private final ExoPlayer mExoPlayer;
  private MediaSource mMediaSource;
  private MediaSource.Factory mMediaSourceFactory;
  private SimpleCache mSimpleCache;
  /**
   * Only stored and returned in this class; other code sets and reads it.
   */
  private Pair<Integer, Integer> latestError = null;
  private SurfaceView mSurfaceView = null;
  /**
   * Decides in dispose whether the cache is released directly or handed back to the download
   * manager for mDownloadItem.
   */
  private boolean mPlayOwnsCache = false;
  /**
   * Null until the first updateTracks call, then the index space for selectTrack and
   * deselectTrack. It is replaced as a whole on each update, so an index taken before an update
   * may name a different track afterwards.
   */
  private OTVTrackInfo[] mTracks = null;

  private OnErrorListener mOnErrorListener = null;
  private OTVVideoView.OnNetworkStatisticsListener mInternalNetworkStatisticsListener;

  /**
   * TYPE_SOURCE while the source is usable, -1004 after a source error reaches
   * handlePlaybackError; recoverPlayback resets it.
   */
  private int mSourceState = ExoPlaybackException.TYPE_SOURCE;
  /**
   * Non-null marks offline playback: key filtering is skipped and dispose returns the cache to the
   * download manager.
   */
  private OTVDownloadItem mDownloadItem = null;

  /**
   * Starts at 0, so embedded HLS captions are dropped until setCCTrackInfo changes it and rebuilds
   * the track list.
   */
  private int mCCTrackInfo = 0;
  /**
   * Stays -1 until setSource accepts a type; track filtering reads it to apply key checks only to
   * DASH (1) and caption rules only to HLS (0).
   */
  private int mContentType = -1;
  /**
   * Key IDs present in the license; while it is empty, no video track is filtered for missing
   * keys.
   */
  private List<byte[]> mKeyList = new ArrayList<>();
  /**
   * Set while building tracks when a selected video group had a track filtered for a missing key;
   * updateTrackWithValidKeys clears it before rebuilding.
   */
  private boolean mActiveVideoTrackNoKey = false;
  /**
   * Set when the active video track lost its key and automatic switching is off; the next video
   * selectTrack clears it and reprepares.
   */
  private boolean mNeedReprepareWhenTrackSelection = false;
  private OkHttpClient mOkHttpClient = null;
  private SSLSocketFactory mSslSocketFactory = null;
  private DrmSessionManager mDrmSessionManager = null;
  private Handler mDrmEventHandler = null;
  private DrmSessionEventListener mDrmEventListener = null;
  private OnInfoListener mInfoListener = null;
  /**
   * Read each time a factory, media item or screen wake change needs it, so replacing it after
   * setSource changes only later reads.
   */
  private OTVPlayerConfiguration mConfiguration = new OTVPlayerConfiguration.Builder().build();

  /**
   * The long byte count and bitrate estimate are cast to int, which keeps the low 32 bits, so
   * values above Integer.MAX_VALUE wrap to negative.
   */
  private final BandwidthMeter.EventListener mBandwidthListener =
      (elapsedMs, bytesTransferred, bitrateEstimate) -> {
        if (mInternalNetworkStatisticsListener != null) {
          mInternalNetworkStatisticsListener.onBandwidthChange(
              (int) bytesTransferred, (int) bitrateEstimate);
        }
      };

  // The key is bitrate of the track
  private final TreeMap<Integer, OTVTrackInfo> mTrickModeTrackMap = new TreeMap<>();
  /**
   * Index into mTracks of the video track active when trick mode began, used to restore it; -1
   * when none was active.
   */
  private int mVideoTrackIndex = -1;
  /**
   * While true, selectTrack overrides a single track, and trick-play entries built in
   * buildTrickModeTrackList are marked active.
   */
  private boolean mTrickTrackEnabled = false;

  /**
   * Holds the last requested speed even when setPlaybackSpeed rejects it.
   */
  private float mPlaybackSpeed = 1.0f;

  /**
   * Each player gets its own bandwidth meter, and both listeners are registered at once, so events
   * can arrive before any source is set.
   */
  public OTVMediaPlayer(Context context, ExoPlayer exoPlayer) {
    OTVLog.i(TAG, "Enter");
    this.mContext = context;
    this.mExoPlayer = exoPlayer;
    this.mExoPlayerEventListener = new EventListener(this);
    this.mExoMediaSourceListener = new MediaSourceEventListenerImp(this);
    mBandwidthMeter = new DefaultBandwidthMeter.Builder(context).build();
    addEventListeners();
    OTVLog.i(TAG, "Leave");
  }

  public void setLatestError(Pair<Integer, Integer> latestError) {
    this.latestError = latestError;
  }

  public Pair<Integer, Integer> getLatestError() {
    return this.latestError;
  }

  /**
   * Returns null for an unknown type; each branch builds fresh HTTP data source factories, so they
   * capture the OkHttp client and configuration as they are at this call.
   */
  private MediaSource.Factory createMediaSourceFactory(int contentType) {
    OTVLog.i(TAG, "Enter - contentType: " + contentType);
    MediaSource.Factory mediaSourceFactory = null;
    switch (contentType) {
      case 0:
        OTVLog.i(TAG, "Creating HLS source factory");
        HlsMediaSource.Factory hlsSourceFactory =
            new HlsMediaSource.Factory(createHttpDataSourceFactory());
        // With chunkless preparation off, HLS preparation loads media segments to learn track
        // formats instead of relying only on playlist attributes.
        hlsSourceFactory.setAllowChunklessPreparation(false);
        mediaSourceFactory = hlsSourceFactory;
        break;
      case 1:
        OTVLog.i(TAG, "Creating DASH source factory");
        DefaultDashChunkSource.Factory chunkSourceFactory =
            new DefaultDashChunkSource.Factory(createHttpDataSourceFactory());
        DashMediaSource.Factory dashSourceFactory =
            new DashMediaSource.Factory(
                chunkSourceFactory, createHttpDataSourceFactory());
        // Keeps the raw MPD text for the metadata listeners and the thumbnails.
        dashSourceFactory.setManifestParser(new MpdParser.RawManifestParser());
        OTVLog.i(
            TAG,
            "DASH live PresentationDelayMs: "
                + mConfiguration.dashLiveStart.livePresentationDelayMs
                + " , DASH live PresentationDelayOverridesManifest : "
                + mConfiguration.dashLiveStart.livePresentationDelayOverridesManifest);
        // Used as the live offset target when the DASH manifest gives none.
        dashSourceFactory.setFallbackTargetLiveOffsetMs(
            mConfiguration.dashLiveStart.livePresentationDelayMs);
        mediaSourceFactory = dashSourceFactory;
        break;
      case 2:
        OTVLog.i(TAG, "Creating MP4 source factory");
        mediaSourceFactory =
            new ProgressiveMediaSource.Factory(createHttpDataSourceFactory());
        break;
      default:
        OTVLog.e(TAG, "Content type unknown");
        break;
    }
    OTVLog.i(TAG, "Leave");
    return mediaSourceFactory;
  }

  /**
   * The DRM manager is released first and the player listener removed before stop, so stop and
   * release do not reach this wrapper's event listener. After this call the ExoPlayer is released
   * and must not be used.
   */
  void dispose() {
    OTVLog.i(TAG, "Enter");
    if (this.mDrmSessionManager != null) {
      this.mDrmSessionManager.release();
    }
    removeEventListeners();
    mExoPlayer.stop();
    mExoPlayer.release();
    // An owned cache is released here; otherwise the download manager gets it back for the current
    // download item. The field is cleared either way.
    if (mSimpleCache != null) {
      if (mPlayOwnsCache) {
        mSimpleCache.release();
      } else if (mDownloadItem != null) {
        DownloadManagerImpl.gGetInstance(mContext).releaseSimpleCache(mDownloadItem);
      }
      mSimpleCache = null;
    }
    updateSurfaceScreenWake(false);
    mSurfaceView = null;
    OTVLog.i(TAG, "Leave");
  }

  /**
   * Types 0, 1 and 2 build, configure and prepare a new source; any other type reports
   * MEDIA_ERROR_UNKNOWN with extra MEDIA_ERROR_MALFORMED and leaves the current source in place.
   */
  public void setSource(Uri uri, int contentType) {
    OTVLog.i(TAG, "Enter - URI: " + uri.toString() + ", contentType: " + contentType);
    switch (contentType) {
      case 0:
      case 1:
      case 2:
        // The factory must be configured before createMediaSource, since the load policy and DRM
        // provider apply only to sources created afterwards.
        mMediaSourceFactory = createMediaSourceFactory(contentType);
        configMediaSourceFactory();
        mContentType = contentType;
        createMediaSource(createMediaItem(uri));
        break;
      default:
        OTVLog.w(TAG, "The content type is not supported: " + contentType);
        if (mOnErrorListener != null) {
          mOnErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_MALFORMED);
        }
        break;
    }
    OTVLog.i(TAG, "Leave");
  }

  /**
   * Does nothing if no factory exists. Listeners are attached before setMediaSource, so the first
   * load events reach them; source events arrive on the main looper.
   */
  private void createMediaSource(MediaItem mediaItem) {
    if (mMediaSourceFactory != null) {
      mMediaSource = mMediaSourceFactory.createMediaSource(mediaItem);
      mMediaSource.addEventListener(getHandler(), mExoMediaSourceListener);
      if (mDrmEventListener != null) {
        mMediaSource.addDrmEventListener(mDrmEventHandler, mDrmEventListener);
      }
      mExoPlayer.setMediaSource(mMediaSource);
      mExoPlayer.prepare();
    }
  }

  /**
   * The configured target offset wins. Only when it is C.TIME_UNSET and the override flag is set
   * does the DASH presentation delay replace it: unset target, flag true and delay 30000 give a
   * 30000 ms target, while a configured 10000 stays 10000.
   */
  private MediaItem createMediaItem(Uri uri) {
    long targetOffsetMs = mConfiguration.liveConfiguration.liveTargetOffsetMs;
    if (mConfiguration.dashLiveStart.livePresentationDelayOverridesManifest) {
      if (targetOffsetMs == C.TIME_UNSET) {
        targetOffsetMs = mConfiguration.dashLiveStart.livePresentationDelayMs;
      }
    }

    MediaItem.LiveConfiguration liveConfig = new MediaItem.LiveConfiguration.Builder()
        .setTargetOffsetMs(targetOffsetMs)
        .setMinOffsetMs(mConfiguration.liveConfiguration.liveMinOffsetMs)
        .setMaxOffsetMs(mConfiguration.liveConfiguration.liveMaxOffsetMs)
        .setMinPlaybackSpeed(mConfiguration.liveConfiguration.liveMinPlaybackSpeed)
        .setMaxPlaybackSpeed(mConfiguration.liveConfiguration.liveMaxPlaybackSpeed)
        .build();
    return new MediaItem.Builder().setUri(uri).setLiveConfiguration(liveConfig).build();
  }

  /**
   * The view is kept so play and pause can toggle its keep-screen-on flag.
   */
  public void setVideoSurfaceView(SurfaceView surfaceView) {
    OTVLog.i(TAG, "Enter");
    mSurfaceView = surfaceView;
    mExoPlayer.setVideoSurfaceView(surfaceView);
    OTVLog.i(TAG, "Leave");
  }

  Timeline getCurrentTimeline() {
    return mExoPlayer.getCurrentTimeline();
  }

  /**
   * Unlike setVideoSurfaceView, this leaves mSurfaceView unchanged, so screen wake handling does
   * not follow this surface.
   */
  @Override
  public void setSurface(Surface surface) {
    OTVLog.i(TAG, "Enter");
    mExoPlayer.setVideoSurface(surface);
    OTVLog.i(TAG, "Leave");
  }

  /**
   * Keep-screen-on is set before playback is requested; pause reverses both in the opposite order.
   */
  public void play() {
    OTVLog.i(TAG, "Enter");
    updateSurfaceScreenWake(true);
    mExoPlayer.setPlayWhenReady(true);
    OTVLog.i(TAG, "Leave");
  }

  @Override
  public void pause() {
    OTVLog.i(TAG, "Enter");
    mExoPlayer.setPlayWhenReady(false);
    updateSurfaceScreenWake(false);
    OTVLog.i(TAG, "current live actual offset: " + mExoPlayer.getCurrentLiveOffset());
    OTVLog.i(TAG, "Leave");
  }

  /**
   * The int position is widened to long for ExoPlayer, whose seek completes asynchronously.
   */
  @Override
  public void seekTo(int msec) {
    OTVLog.i(TAG, "Enter - location: " + msec);
    mExoPlayer.seekTo(msec);

    // getDuration returns -1 for live or unknown duration, so those never report an end here; with
    // a 60000 ms duration, seeking to 60000 reports STATE_ENDED at once.
    int duration = getDuration();
    if (duration >= 0 && duration <= msec) {
      // Seeking to or past the end reports the playback as ended.
      mExoPlayerEventListener.onPlaybackStateChanged(Player.STATE_ENDED);
    }

    OTVLog.i(TAG, "Leave");
  }

  /**
   * The array is copied but the OTVTrackInfo objects inside are shared with mTracks.
   */
  public OTVTrackInfo[] getOTVTrackInfo() {
    return (mTracks != null) ? mTracks.clone() : null;
  }

  /**
   * The long millisecond position is cast to int and wraps beyond Integer.MAX_VALUE ms, about 24.8
   * days.
   */
  @Override
  public int getCurrentPosition() {
    int currentPosition = -1;
    if (mExoPlayer != null) {
      currentPosition = (int) mExoPlayer.getCurrentPosition();
    }

    OTVLog.d(TAG, "current position: " + currentPosition);
    return currentPosition;
  }

  /**
   * Gives -1 for live items and while ExoPlayer's duration is still C.TIME_UNSET; otherwise the
   * long duration is cast to int.
   */
  @Override
  public int getDuration() {
    long duration = -1;
    if (!isLive()) {
      duration = mExoPlayer.getDuration();
      if (duration == C.TIME_UNSET) {
        duration = -1;
        OTVLog.w(TAG, "duration is unset yet");
      }
    }

    OTVLog.d(TAG, "duration: " + duration);
    return (int) duration;
  }

  private boolean isLive() {
    return mExoPlayer.isCurrentMediaItemLive();
  }

  /**
   * Unlike getDuration there is no live check: any known duration, live or not, yields the range
   * [0, duration], and null is returned only while it is unset.
   */
  public long[] getSeekableRangeInfo() {
    long duration = mExoPlayer.getDuration();
    if (duration != C.TIME_UNSET) {
      return new long[] {0, duration};
    }

    return null;
  }

  /**
   * Looping maps to REPEAT_MODE_ALL; isLooping reports false for any other repeat mode, including
   * REPEAT_MODE_ONE.
   */
  @Override
  public void setLooping(boolean looping) {
    mExoPlayer.setRepeatMode(looping ? Player.REPEAT_MODE_ALL : Player.REPEAT_MODE_OFF);
  }

  @Override
  public boolean isLooping() {
    return mExoPlayer.getRepeatMode() == Player.REPEAT_MODE_ALL;
  }

  @Override
  public void setVolume(float leftVolume, float rightVolume) {
    // ExoPlayer has one volume, so the channels are averaged and clamped to 0..1: (0.2 + 1.0) / 2
    // gives 0.6, 1.5 and 1.5 give 1.0, and negative averages give 0.
    float currentVolume = (float) Math.max(0.0, Math.min(1.0, (leftVolume + rightVolume) / 2));
    mExoPlayer.setVolume(currentVolume);
  }

  /**
   * Returns 0 when no video format is known; a known format may still carry ExoPlayer's NO_VALUE
   * (-1). getVideoHeight behaves the same way.
   */
  @Override
  public int getVideoWidth() {
    int width = 0;
    if (mExoPlayer.getVideoFormat() != null) {
      width = mExoPlayer.getVideoFormat().width;
      OTVLog.i(TAG, "width: " + width);
    }

    return width;
  }

  @Override
  public int getVideoHeight() {
    int height = 0;
    if (mExoPlayer.getVideoFormat() != null) {
      height = mExoPlayer.getVideoFormat().height;
      OTVLog.i(TAG, "height: " + height);
    }

    return height;
  }

  @Override
  public boolean isPlaying() {
    return ((mExoPlayer != null) && (mExoPlayer.isPlaying()));
  }

  /**
   * When overrideKeepScreenOn is set the flag is never touched and keep-screen-on is left to the
   * app; nothing happens without a SurfaceView or holder.
   */
  private void updateSurfaceScreenWake(boolean screenOn) {
    if (!mConfiguration.overrideKeepScreenOn) {
      if (mSurfaceView != null) {
        SurfaceHolder surfaceHolder = mSurfaceView.getHolder();
        if (surfaceHolder != null) {
          surfaceHolder.setKeepScreenOn(screenOn);
        }
      }
    }
  }

  /**
   * Paired with removeEventListeners, which dispose calls; the bandwidth events go through a
   * main-looper handler.
   */
  private void addEventListeners() {
    mExoPlayer.addListener(mExoPlayerEventListener);
    mBandwidthMeter.addEventListener(getHandler(), mBandwidthListener);
  }

  private void removeEventListeners() {
    mExoPlayer.removeListener(mExoPlayerEventListener);
    mBandwidthMeter.removeEventListener(mBandwidthListener);
  }

  /**
   * ExoPlayer's estimate as a whole percentage from 0 to 100.
   */
  public int getBufferPercentage() {
    OTVLog.d(TAG, "Enter and Leave");
    return mExoPlayer.getBufferedPercentage();
  }

  /**
   * Milliseconds divided by 1000 with truncation, so 2500 ms of buffer reports 2.
   */
  public long getBufferedDuration() {
    return mExoPlayer.getTotalBufferedDuration()/1000;
  }


  /**
   * Starts from the current parameters so other constraints survive; 0 or a negative value lifts
   * the cap by setting Integer.MAX_VALUE.
   */
  public void setMaxBandwidth(int bandwidth) {
    OTVLog.i(TAG, "Enter - bandwidth: " + bandwidth);

    TrackSelectionParameters.Builder builder =
        mExoPlayer.getTrackSelectionParameters().buildUpon();
    if (bandwidth > 0) {
      builder.setMaxVideoBitrate(bandwidth);
    } else {
      builder.setMaxVideoBitrate(Integer.MAX_VALUE);
    }
    mExoPlayer.setTrackSelectionParameters(builder.build());

    OTVLog.i(TAG, "Leave");
  }

  public void setMaxResolution(int maxWidth, int maxHeight) {
    OTVLog.i(TAG, "Enter - max resolution: " + maxWidth + "x" + maxHeight);

    TrackSelectionParameters.Builder builder = mExoPlayer.getTrackSelectionParameters().buildUpon();
    // Both sides must be positive and neither may be Integer.MAX_VALUE: 1920x1080 caps the size,
    // while 0x1080 or MAX_VALUE in either side clears all video size limits.
    if ((maxWidth > 0 && maxHeight > 0)
        && (maxWidth != Integer.MAX_VALUE && maxHeight != Integer.MAX_VALUE)) {
      builder.setMaxVideoSize(maxWidth, maxHeight);
    } else {
      builder.clearVideoSizeConstraints();
    }
    mExoPlayer.setTrackSelectionParameters(builder.build());

    OTVLog.i(TAG, "Leave");
  }

  /**
   * Counters are null while no video decoder is active, and both counts then report 0.
   */
  public int getFrameRenderCount() {
    DecoderCounters counter = mExoPlayer.getVideoDecoderCounters();
    return counter != null ? counter.renderedOutputBufferCount : 0;
  }

  public int getFrameDropCount() {
    DecoderCounters counter = mExoPlayer.getVideoDecoderCounters();
    return counter != null ? counter.droppedBufferCount : 0;
  }

  @Override
  public void setOnPreparedListener(OnPreparedListener listener) {
    mExoPlayerEventListener.setOnPreparedListener(listener);
  }

  @Override
  public void setOnCompletionListener(OnCompletionListener listener) {
    mExoPlayerEventListener.setOnCompletionListener(listener);
  }

  @Override
  public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
    mExoPlayerEventListener.setOnVideoSizeChangedListener(listener);
  }

  @Override
  public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
    mExoPlayerEventListener.setOnSeekCompleteListener(listener);
  }

  /**
   * Kept here rather than forwarded, because setSource, updateTrackWithValidKeys and
   * handlePlaybackError fire it directly.
   */
  @Override
  public void setOnErrorListener(OnErrorListener listener) {
    this.mOnErrorListener = listener;
  }

  /**
   * Given to both event listeners and also kept for the metadata update sent by
   * updateTrackWithValidKeys.
   */
  @Override
  public void setOnInfoListener(OnInfoListener listener) {
    mExoPlayerEventListener.setOnInfoListener(listener);
    mExoMediaSourceListener.setOnInfoListener(listener);
    mInfoListener = listener;
  }

  public void setOnCuesListener(OTVVideoView.OnCuesListener listener) {
    mExoPlayerEventListener.setOnCuesListener(listener);
  }

  public void setOnMetadataOutput(OTVVideoView.OnMetadataOutput listener) {
    mExoPlayerEventListener.setOnMetadataOutput(listener);
  }

  public void setMetadataListener(OTVVideoView.MetadataListener listener) {
    mExoPlayerEventListener.setMetadataListener(listener);
  }

  void setSourceBitrateChangedListener(SourceBitrateChangedListener listener) {
    mExoMediaSourceListener.setSourceBitrateChangedListener(listener);
  }

  /**
   * Kept here as well, so bandwidth estimates and available bitrate lists can be reported from
   * this class.
   */
  void setOnNetworkStatisticsListener(OTVVideoView.OnNetworkStatisticsListener listener) {
    mExoMediaSourceListener.setNetworkStatisticsListener(listener);
    mInternalNetworkStatisticsListener = listener;
  }

  void setOnPlaybackListener(OTVVideoView.OnPlaybackListener listener) {
    mExoPlayerEventListener.setPlaybackListener(listener);
  }

  /**
   * Rebuilds the track list against a new set of license key IDs. It needs mTracks already built,
   * since it reads its length. Only a change in track count triggers actions: with 3 tracks before
   * and 2 after, listeners get MEDIA_INFO_METADATA_UPDATE with extra 1.
   */
  void updateTrackWithValidKeys(List<byte[]> keyList) {
    OTVLog.i(TAG, "Enter");
    mKeyList = keyList;
    int oldTrackNum = mTracks.length;
    mActiveVideoTrackNoKey = false;
    updateTracks(mExoPlayer.getCurrentTracks());
    if (oldTrackNum != mTracks.length) {
      if (mInfoListener != null) {
        mInfoListener.onInfo(this,MEDIA_INFO_METADATA_UPDATE,1);
      }

      // If the active video track was filtered, playback either moves to the best remaining video
      // track or waits: error -1362 is reported and the next video selection reprepares.
      if (mActiveVideoTrackNoKey) {
          if (mConfiguration.trackSelector.autoVideoTrackSwitch) {
            selectNextAvailableVideoTrack();
          } else {
              mNeedReprepareWhenTrackSelection = true;
              if (mOnErrorListener != null) {
                mOnErrorListener.onError(this, -1362, 0);
              }
          }
      }
    }
    OTVLog.i(TAG, "Leave");
  }

  /**
   * Synchronized so rebuilds from different callers do not interleave. A null argument leaves both
   * mTracks and the trick-play map untouched; otherwise the trick-play map and mTracks are rebuilt
   * from scratch on each call.
   */
  synchronized void updateTracks(Tracks tracks) {
    OTVLog.i(TAG, "Enter");

    if (tracks == null) {
      return;
    }

    mTrickModeTrackMap.clear();

    List<OTVTrackInfo> trackList = new ArrayList<>();
    List<Tracks.Group> listTrackGroups = tracks.getGroups();

    for (int i = 0; i < listTrackGroups.size(); i++) {
      Tracks.Group trackGroupInfo = listTrackGroups.get(i);
      buildTrickModeTrackList(trackGroupInfo);

      // A null result, a filtered track, moves on to the next index of the same group, so a group
      // whose first track is trick-play or keyless can still be listed through a later track.
      for (int j = 0; j < trackGroupInfo.getMediaTrackGroup().length; j++) {
        OTVTrackInfo track = exoTrackGroupToOtvTrackInfo(trackGroupInfo, j);
        if (track != null) {
          trackList.add(track);
          // Each time the active video group is rebuilt, its supported bitrates are sent to the
          // network statistics listener.
          if (isActiveVideoTrack(track)) {
            updateNetworkStatisticInfo(trackGroupInfo);
          }

          // Non-caption groups get one entry standing for the whole group, so the loop stops after
          // the first listed track; caption tracks get one entry per track.
          if (!isCCEncodeType(track.getTrackType(), track.getEncodeType())) {
            break;
          }
        }
      }
    }

    mTracks = trackList.toArray(new OTVTrackInfo[0]);

    OTVLog.i(TAG, "Leave");
  }

  /**
   * Each trick-play track in a video group becomes a one-variant video entry keyed by bitrate. Two
   * tracks with equal bitrate keep only the later one, and a missing bitrate is keyed as -1.
   */
  private void buildTrickModeTrackList(Tracks.Group trackGroupInfo) {
    if (trackGroupInfo.getType() == C.TRACK_TYPE_VIDEO) {
      for (int j = 0; j < trackGroupInfo.getMediaTrackGroup().length; j++) {
        Format format = trackGroupInfo.getTrackFormat(j);
        TrackGroup trackGroup = trackGroupInfo.getMediaTrackGroup();
        if (isTrickModeTrack(format)) {
          List<OTVVideoTrackInfo> videoTrackInfos = new ArrayList<>();
          videoTrackInfos.add(createVideoTrackInfo(format));
          OTVTrackInfo otvTrackInfo = new OTVTrackInfo.Builder()
                  .setTrackType(TrackInfo.MEDIA_TRACK_TYPE_VIDEO)
                  .setEncodeType(Utils.convertTrackEncodeType(format))
                  .setVideoTrackInfos(videoTrackInfos)
                  .setActive(mTrickTrackEnabled)
                  .build();
          otvTrackInfo.setExoTrackGroup(trackGroup, j);
          mTrickModeTrackMap.put(format.bitrate, otvTrackInfo);
        }
      }
    }
  }

  private boolean isActiveVideoTrack(OTVTrackInfo track) {
    return track.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_VIDEO && track.isActive();
  }

  /**
   * Key IDs are compared by content with Arrays.equals in a linear scan of the license list.
   */
  private boolean isKeyInLicense(byte[] keyId) {
    for (byte[] keyInLicense : mKeyList) {
      if (Arrays.equals(keyId, keyInLicense)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Every key ID of the format must be licensed; a format carrying no key IDs counts as available.
   */
  private boolean checkKeyAvailable(Format format) {
    List<byte[]> keys = PsshUtil.getKeyIdsFromFormat(format);
    if (!keys.isEmpty()) {
      for (byte[] keyId : keys) {
        if (isKeyInLicense(keyId)) {
          OTVLog.d(TAG, "The key is in the license: key id = " + Utils.byteToHexString(keyId));
        } else {
          OTVLog.w(TAG, "The key is not in the license, key id = " + Utils.byteToHexString(keyId));
          return false;
        }
      }
    }

    return true;
  }

  /**
   * Filtering applies only to DASH video played online, and only once a non-empty license key list
   * has arrived.
   */
  private boolean isVideoTrackWithoutKey(Tracks.Group trackGroupInfo, Format format) {
    return (trackGroupInfo.getType() == C.TRACK_TYPE_VIDEO
        && mContentType == 1
        && mDownloadItem == null
        && !mKeyList.isEmpty()
        && !checkKeyAvailable(format));
  }

  /**
   * Returns null for unsupported audio, keyless video, trick-play tracks and types other than
   * audio, video and text. Caption tracks are active per track; other types use the group's
   * selection. A video entry carries every supported non-trick variant of its group.
   */
  private OTVTrackInfo exoTrackGroupToOtvTrackInfo(
      Tracks.Group trackGroupInfo, int trackIndex) {
    if (trackGroupInfo.getType() == C.TRACK_TYPE_AUDIO && !trackGroupInfo.isTrackSupported(trackIndex)) {
      return null;
    }

    Format format = trackGroupInfo.getTrackFormat(trackIndex);
    if (isVideoTrackWithoutKey(trackGroupInfo, format)) {
      OTVLog.w(TAG, "Filter out this video track because Keyid is not in license.");
      // A filtered track in a selected group means the playing video has lost its key, which
      // updateTrackWithValidKeys acts on.
      if (trackGroupInfo.isSelected()) {
        mActiveVideoTrackNoKey = true;
      }
      return null;
    }

    int trackType = Utils.convertTrackType(trackGroupInfo.getType());
    TrackGroup trackGroup = trackGroupInfo.getMediaTrackGroup();

    if (!isTrackValid(trackType, format)) {
      return null;
    }

    int encodeType = Utils.convertTrackEncodeType(format);
    boolean isActive =
        isCCEncodeType(trackType, encodeType)
            ? trackGroupInfo.isTrackSelected(trackIndex)
            : trackGroupInfo.isSelected();

    String language = format.language;
    if (language == null) {
      language = getDefaultTrackLanguage(trackType);
    }

    String characteristics = Utils.translateRoleFlags(format.roleFlags);
    List<OTVVideoTrackInfo> videoTrackInfos = null;
    if (trackType == TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
      videoTrackInfos = extractVideoTrackInfos(trackGroupInfo);
    }
    String name = Utils.convertTrackName(format);
    OTVTrackInfo otvTrackInfo = new OTVTrackInfo.Builder()
            .setTrackType(trackType)
            .setEncodeType(encodeType)
            .setName(name)
            .setLanguage(language)
            .setCharacteristics(characteristics)
            .setVideoTrackInfos(videoTrackInfos)
            .setActive(isActive)
            .setSampleMimeType(format.sampleMimeType)
            .setAudioChannelCount(format.channelCount)
            .build();
    OTVLog.i(TAG, "New Track Info : " + otvTrackInfo);
    otvTrackInfo.setExoTrackGroup(trackGroup, trackIndex);
    return otvTrackInfo;
  }

  /**
   * Skips unsupported and trick-play formats, so the list may be empty even when the group has
   * tracks.
   */
  private List<OTVVideoTrackInfo> extractVideoTrackInfos(Tracks.Group trackGroupInfo) {
    List<OTVVideoTrackInfo> videoInfos = new ArrayList<>();
    TrackGroup trackGroup = trackGroupInfo.getMediaTrackGroup();
    for (int i = 0; i < trackGroup.length; i++) {
      Format format = trackGroup.getFormat(i);
      if (trackGroupInfo.isTrackSupported(i) && !isTrickModeTrack(format)) {
        videoInfos.add(createVideoTrackInfo(format));
      }
    }

    return videoInfos;
  }

  private OTVVideoTrackInfo createVideoTrackInfo(Format format) {
    return new OTVVideoTrackInfo(
            format.bitrate,
            format.width,
            format.height,
            format.frameRate,
            format.codecs,
            format.pixelWidthHeightRatio);
  }

  /**
   * Supported bitrates are packed to the front and the array trimmed: four tracks with the second
   * unsupported give the first, third and fourth bitrates. An empty array is still reported.
   */
  private void updateNetworkStatisticInfo(Tracks.Group trackGroupInfo) {
    TrackGroup tracks = trackGroupInfo.getMediaTrackGroup();
    int[] availableBitrate = new int[0];
    if (tracks != null) {
      int index = 0;
      int[] supportedBitrates = new int[tracks.length];
      for (int i = 0; i < tracks.length; i++) {
        Format format = tracks.getFormat(i);
        if (trackGroupInfo.isTrackSupported(i)) {
          OTVLog.d(TAG, "Available video bitrate: " + format.bitrate);
          supportedBitrates[index++] = format.bitrate;
        } else {
          OTVLog.i(TAG, "unsupported bitrate: " + format.bitrate);
        }
      }

      if (tracks.length > index) {
        availableBitrate = Arrays.copyOf(supportedBitrates, index);
      } else {
        availableBitrate = supportedBitrates;
      }
    }

    if (mInternalNetworkStatisticsListener != null) {
      mInternalNetworkStatisticsListener.onAvailableBitrateChange(availableBitrate);
    }
  }

  /**
   * Does nothing for an unchanged value or before any track list exists; otherwise rebuilds and
   * pushes a track change through the event listener so caption visibility updates.
   */
  void setCCTrackInfo(int ccTrackInfo) {
    if (ccTrackInfo != mCCTrackInfo) {
      mCCTrackInfo = ccTrackInfo;
      if (mTracks != null && mTracks.length > 0) {
        Tracks tracks = mExoPlayer.getCurrentTracks();
        updateTracks(tracks);
        mExoPlayerEventListener.onTracksChanged(mExoPlayer.getCurrentTracks());
      }
    }
  }

  /**
   * Only video, audio and text tracks are kept, never trick-play tracks. For HLS, mCCTrackInfo decides
   * which captions stay: 0 drops both CEA-608 and CEA-708, 1 keeps 608, 2 keeps 708, and 3 keeps
   * both.
   */
  private boolean isTrackValid(int trackType, Format format) {
    if ((trackType == TrackInfo.MEDIA_TRACK_TYPE_AUDIO)
        || (trackType == TrackInfo.MEDIA_TRACK_TYPE_VIDEO)
        || (trackType == TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT)) {

      if (isTrickModeTrack(format)) {
        return false;
      }
      String mimeType = format.sampleMimeType;
      if (mimeType != null && mContentType == 0) {
        // Embedded HLS captions are only kept when the CC track info allows them
        boolean isCC608 = mimeType.equals(MimeTypes.APPLICATION_CEA608)
            && mCCTrackInfo != 1
            && mCCTrackInfo != 3;
        boolean isCC708 = mimeType.equals(MimeTypes.APPLICATION_CEA708)
            && mCCTrackInfo != 2
            && mCCTrackInfo != 3;
        return !isCC608 && !isCC708;
      } else {
        return true;
      }
    } else {
      return false;
    }
  }

  /**
   * Trick-play tracks are recognised only by the ROLE_FLAG_TRICK_PLAY bit in their role flags.
   */
  private boolean isTrickModeTrack(Format format) {
    return (format.roleFlags & C.ROLE_FLAG_TRICK_PLAY) != 0;
  }

  /**
   * An out-of-range index or a missing track list is only logged, and an already active track is
   * left alone, so repeat calls do not reset the selection.
   */
  @Override
  public void selectTrack(int index) {
    OTVLog.i(TAG, "Enter with index = " + index);
    if (mTracks == null || index < 0 || index >= mTracks.length) {
      OTVLog.w(TAG, "The index is invalid");
    } else {
      OTVTrackInfo otvTrackInfo = mTracks[index];
      OTVLog.i(TAG, "Select track: " + otvTrackInfo.toString());
      if (otvTrackInfo.isActive()) {
        OTVLog.i(TAG, "The track has been activated. return directly");
        return;
      } else {
        selectTrack(otvTrackInfo);
      }
    }

    OTVLog.i(TAG, "Leave");
  }

  /**
   * Captions and trick-play select one exact track; other types override the group with all its
   * non-trick tracks, leaving adaptive switching among them. setOverrideForType replaces any
   * existing override of that track type.
   */
  private void selectTrack(OTVTrackInfo trackInfo) {
    List<Integer> overrides = new ArrayList<>();
    int trackIndex;
    if (isCCEncodeType(trackInfo.getTrackType(), trackInfo.getEncodeType()) || mTrickTrackEnabled) {
      trackIndex = trackInfo.getExoTrackIndex();
      overrides.add(trackIndex);
    } else {
      for (int i = 0; i < trackInfo.getExoTrackGroup().length; ++i) {
        if (!isTrickModeTrack(trackInfo.getExoTrackGroup().getFormat(i))) {
          overrides.add(i);
        }
      }
    }
    TrackSelectionOverride trackSelectionOverride = new TrackSelectionOverride(trackInfo.getExoTrackGroup(), overrides);
    TrackSelectionParameters trackSelectionParameters = (mExoPlayer.getTrackSelectionParameters().buildUpon()
            .setOverrideForType(trackSelectionOverride)).build();
    mExoPlayer.setTrackSelectionParameters(trackSelectionParameters);
    // A pending reprepare, left by the lost-key case with automatic switching off, is done only on
    // a video selection, restarting from the default position.
    if (mNeedReprepareWhenTrackSelection && trackInfo.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
        mNeedReprepareWhenTrackSelection = false;
        recoverPlayback(true);
    }
  }

  /**
   * An override with an empty index list selects no track from that group, and because
   * setOverrideForType drops other overrides of the same type, earlier selections of that type go
   * too.
   */
  @Override
  public void deselectTrack(int index) {
    OTVLog.i(TAG, "Enter with index = " + index);
    if (mTracks == null || index < 0 || index >= mTracks.length) {
      OTVLog.w(TAG, "The index is invalid");
    } else {
      OTVTrackInfo otvTrackInfo = mTracks[index];
      OTVLog.i(TAG, "Select track: " + otvTrackInfo.toString());
      if (!otvTrackInfo.isActive()) {
        OTVLog.i(TAG, "The track has NOT been activated. return directly");
        return;
      } else {
        List<Integer> overrides = new ArrayList<>();
        TrackSelectionOverride trackSelectionOverride
                        = new TrackSelectionOverride(otvTrackInfo.getExoTrackGroup(),
                                                    overrides);
        TrackSelectionParameters trackSelectionParameters
            = (mExoPlayer.getTrackSelectionParameters().buildUpon().
                    setOverrideForType(trackSelectionOverride)).build();
        mExoPlayer.setTrackSelectionParameters(trackSelectionParameters);
      }
    }

    OTVLog.i(TAG, "Leave");
  }

  @Override
  public int getAudioSessionId() {
    if (mExoPlayer != null) {
      return mExoPlayer.getAudioSessionId();
    }
    return 0;
  }

  /**
   * Recoverable errors reprepare from the default position. A missing-key crypto error while the
   * active video lost its key reprepares unless a manual selection is pending, in which case -1362
   * was already reported. Every other error goes to the error listener, and source errors mark the
   * source state -1004.
   */
  void handlePlaybackError(ExoPlaybackException playbackException) {
    OTVLog.w(
        TAG,
        "Enter with playbackException.type = "
            + playbackException.type
            + ", message = "
            + playbackException.getMessage());
    if (PlaybackExceptionHelper.isRecoverableException(playbackException)) {
      recoverPlayback(true);
    } else if (mActiveVideoTrackNoKey
        && PlaybackExceptionHelper.isNoKeyCryptoException(playbackException)) {
        if (!mNeedReprepareWhenTrackSelection) {
            recoverPlayback(true);
        }
    } else {
      PlaybackExceptionHelper.fireErrorEvents(this, mOnErrorListener, playbackException);
      if (PlaybackExceptionHelper.isSourceException(playbackException)) {
        mSourceState = -1004;
      }
    }
    OTVLog.w(TAG, "Leave");
  }

  /**
   * Picks the video track whose best variant has the highest bitrate. A track only qualifies if
   * it has a supported variant and that bitrate is above 0. selectTrack(int) ignores the choice if it is already active.
   */
  private void selectNextAvailableVideoTrack() {
    // Starting from 0 skips tracks whose best bitrate is 0 or negative; on ties the earlier track
    // wins.
    int maxVideoBitrate = 0;
    int maxVideoBitrateIndex = -1;
    for (int i = 0; i < mTracks.length; i++) {
      OTVTrackInfo track = mTracks[i];
      if (track.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_VIDEO
          && track.getVideoTrackInfos() != null
          && !track.getVideoTrackInfos().isEmpty()) {
        OTVVideoTrackInfo trackInfo =
            Collections.max(track.getVideoTrackInfos(), Utils::compareVideoTrackInfo);
        if (trackInfo.getBitrate() > maxVideoBitrate) {
          maxVideoBitrate = trackInfo.getBitrate();
          maxVideoBitrateIndex = i;
        }
      }
    }
    if (maxVideoBitrateIndex >= 0) {
      selectTrack(maxVideoBitrateIndex);
    }
  }

  /**
   * Resets the source state before preparing again; with resetPosition the player first moves to
   * its default position, which is the live edge for live items.
   */
  void recoverPlayback(boolean resetPosition) {
    OTVLog.i(TAG, "Enter reset Position: " + resetPosition);
    mSourceState = ExoPlaybackException.TYPE_SOURCE;
    if (resetPosition) {
      mExoPlayer.seekToDefaultPosition();
    }
    mExoPlayer.prepare();
    OTVLog.i(TAG, "Leave");
  }

  void setDrmSessionManager(DrmSessionManager drmSessionManager) {
    this.mDrmSessionManager = drmSessionManager;
  }

  /**
   * The listener is added to each media source this player creates, with events on the handler.
   */
  void setDrmEventListener(Handler handler, DrmSessionEventListener listener) {
    mDrmEventHandler = handler;
    mDrmEventListener = listener;
  }

  void addAnalyticsListener(AnalyticsListener listener) {
    mExoPlayer.addAnalyticsListener(listener);
  }

  void removeAnalyticsListener(AnalyticsListener listener) {
    mExoPlayer.removeAnalyticsListener(listener);
  }

  /**
   * Every call into this player has to come from this looper's thread.
   */
  public Looper getApplicationLooper() {
    return mExoPlayer.getApplicationLooper();
  }

  /**
   * Returns whatever ExoPlayer holds as the current manifest, which depends on the source type.
   */
  Object getManifest() {
    return mExoPlayer.getCurrentManifest();
  }

  int getSourceState() {
    return mSourceState;
  }

  /**
   * Factories and sources already built keep the old values; only later setSource calls and direct
   * reads pick up the new configuration.
   */
  void setConfiguration(OTVPlayerConfiguration configuration) {
    mConfiguration = configuration;
  }

  /**
   * When an OkHttp client is set, only the user agent and the transfer listener apply. The
   * configured timeouts and redirect rule are used only by the default HTTP source, which has no
   * hook for the SSL factory. Both report transfers to the bandwidth meter.
   */
  private DataSource.Factory createHttpDataSourceFactory() {
    String userAgent = OTVSDK.getUserAgent();
    OTVLog.i(TAG, "current user agent: " + userAgent);
    return mOkHttpClient != null
        ? new OkHttpDataSource.Factory(mOkHttpClient)
            .setUserAgent(userAgent)
            .setTransferListener(mBandwidthMeter.getTransferListener())
        : new DefaultHttpDataSource.Factory()
            .setUserAgent(userAgent)
            .setTransferListener(mBandwidthMeter.getTransferListener())
            .setConnectTimeoutMs(mConfiguration.httpDataSource.connectTimeoutMillis)
            .setReadTimeoutMs(mConfiguration.httpDataSource.readTimeoutMillis)
            .setAllowCrossProtocolRedirects(
                mConfiguration.httpDataSource.allowCrossProtocolRedirects);
  }

  /**
   * Retry count and the I-frame flag go into the load error policy. Does nothing when the factory
   * is null.
   */
  private void configMediaSourceFactory() {
    if (mMediaSourceFactory != null) {
      mMediaSourceFactory.setLoadErrorHandlingPolicy(
          new LoadErrorHandlingPolicyImp(
              mConfiguration.httpDataSource.minimumLoadableRetryCount,
              mConfiguration.trackSelector.disableLoadingIFrameOnlyTracks));
      // Every media item shares the player's DRM session manager
      if (mDrmSessionManager != null) {
        mMediaSourceFactory.setDrmSessionManagerProvider((item -> mDrmSessionManager));
      }
    }
  }

  /**
   * A new handler on the main looper for each call, so source and bandwidth events are delivered
   * on the main thread.
   */
  private Handler getHandler() {
    return new Handler(Looper.getMainLooper());
  }

  public void setMutualAuthentication(SSLSocketFactory sslSocketFactory) {
    this.mSslSocketFactory = sslSocketFactory;
  }

  /**
   * Read only when setSource builds factories, so it has to be set before setSource.
   */
  public void setOkHttpClient(OkHttpClient okHttpClient) {
    this.mOkHttpClient = okHttpClient;
  }

  /**
   * Speeds from 0.1 to 8.0 play normally and end any trick mode by restoring the stored video
   * track with a whole-group override. Speeds of -1 or below enter trick mode when trick tracks
   * exist; values above 8 never reach that branch. Speeds like 0, 0.05 or -0.5 are only logged.
   */
  void setPlaybackSpeed(float speed) {
    OTVLog.i(TAG, "Enter - Change playback speed to : " + speed);
    mPlaybackSpeed = speed;
    if (speed >= 0.1f && speed <= 8.0f) {
      if (mTrickTrackEnabled) {
        mTrickTrackEnabled = false;
        if (mVideoTrackIndex >= 0) {
          selectTrack(mTracks[mVideoTrackIndex]);
        } else {
          OTVLog.w(TAG, "Can not switch back to previous active video track");
        }
      }

      mExoPlayer.setPlaybackSpeed(speed);
    } else if (!mTrickModeTrackMap.isEmpty() && (speed <= -1.0f || speed > 8.0f)) {
      if (!mTrickTrackEnabled) {
        mVideoTrackIndex = getActiveVideoTrackIndex();
        mTrickTrackEnabled = true;
        selectTrack(findBestTrickModeTrack());
      }
    } else {
      OTVLog.w(TAG, "Invalid playback speed");
    }
    OTVLog.i(TAG, "Leave");
  }

  float getPlaybackSpeed() {
    return mPlaybackSpeed;
  }

  /**
   * Needs a non-empty trick map, since lastEntry would be null; setPlaybackSpeed checks this.
   */
  private OTVTrackInfo findBestTrickModeTrack() {
    // Prefer the trick mode track matching the current video size, else the highest bitrate one
    OTVTrackInfo trickModeTrackInfo = mTrickModeTrackMap.lastEntry().getValue();
    int videoWidth = getVideoWidth();
    int videoHeight = getVideoHeight();
    // The map iterates in ascending bitrate, so the lowest-bitrate track of matching size wins.
    // Without a video format the size is 0x0, which matches only a 0x0 trick track.
    Iterator<Map.Entry<Integer, OTVTrackInfo>> iterator = mTrickModeTrackMap.entrySet().iterator();
    while(iterator.hasNext()) {
      Map.Entry<Integer, OTVTrackInfo> entry = iterator.next();
      // Each trick-play entry holds exactly one variant, built in buildTrickModeTrackList.
      OTVVideoTrackInfo videoTrackInfo = entry.getValue().getVideoTrackInfos().get(0);
      if (videoWidth == videoTrackInfo.getWidth() && videoHeight == videoTrackInfo.getHeight()) {
        trickModeTrackInfo = entry.getValue();
        break;
      }
    }

    return trickModeTrackInfo;
  }

  /**
   * Returns the first active video entry, or -1 when there is no track list or no active video.
   */
  private int getActiveVideoTrackIndex() {
    if (mTracks != null) {
      for (int i = 0; i < mTracks.length; i++) {
        if (isActiveVideoTrack(mTracks[i])) {
          return i;
        }
      }
    }

    return -1;
  }

  protected int getContentType() {
    return mContentType;
  }

  /**
   * Audio and text tracks without a language get "und", the code for an undetermined language;
   * other types get an empty string.
   */
  private String getDefaultTrackLanguage(int trackType) {
    if (TrackInfo.MEDIA_TRACK_TYPE_AUDIO == trackType
        || TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT == trackType) {
      return "und";
    }
    return "";
  }

  /**
   * Only text tracks with encode type 1 or 2 count as CC, and those get one entry per track.
   */
  private boolean isCCEncodeType(int trackType, int encodeType) {
    return trackType == TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT
        && (encodeType == 1
        || encodeType == 2);
  }

  /**
   * Passes the retry count to ExoPlayer's default policy and stores the I-frame flag, which is
   * exposed only through its getter.
   */
  class LoadErrorHandlingPolicyImp extends DefaultLoadErrorHandlingPolicy {
    private final boolean disableIFrameOnlyTracks;

    public LoadErrorHandlingPolicyImp(
        int minimumLoadableRetryCount, boolean disableIFrameOnlyTracks) {
      super(minimumLoadableRetryCount);
      this.disableIFrameOnlyTracks = disableIFrameOnlyTracks;
    }

    public boolean isDisableLoadingIFrameOnlyTracks() {
      return disableIFrameOnlyTracks;
    }
  }
}
