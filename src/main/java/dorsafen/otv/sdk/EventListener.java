/*
 * Adapts ExoPlayer Player.Listener callbacks into android.media.MediaPlayer-style and OTVVideoView
 * listener calls for OTVMediaPlayer. Each callback checks whether its listener has been set, so
 * setters may be called in any order and unset listeners are skipped. Boolean flags turn repeated
 * state changes into one-shot events: prepared and first frame fire once per instance, completion
 * once per reaching the end, and seek completion once after a seek discontinuity is followed by
 * STATE_READY. Player errors and track or caption changes are handed back into OTVMediaPlayer.
 */
package dorsafen.otv.sdk;

import android.media.MediaPlayer;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.video.VideoSize;

import dorsafen.otv.sdk.statistics.OTVEventTimeline;
import dorsafen.otv.sdk.utility.Utils;

final class EventListener implements Player.Listener {
    private final OTVMediaPlayer mMediaPlayer;
    private OTVVideoView.MetadataListener mMetadataListener;
    private OTVVideoView.OnPlaybackListener mPlaybackListener;
    private OTVVideoView.OnMetadataOutput mOnMetadataOutput;
    private MediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnInfoListener mOnInfoListener;
    private OTVVideoView.OnCuesListener mOnCuesListener;
    /**
     * Set after the first MEDIA_INFO_VIDEO_RENDERING_START and never cleared here, so later first
     * frames are not reported.
     */
    private boolean mFirstFrameEventFired = false;
    /**
     * Set after the first onPrepared and never cleared here, so onPrepared fires at most once per
     * instance.
     */
    private boolean mPreparedEventFired = false;
    /**
     * Set by a seek discontinuity and consumed on the next STATE_READY to fire onSeekComplete.
     */
    private boolean mSeekProcessedFired = false;
    /**
     * Blocks a second onCompletion while ended; cleared on every STATE_READY so a replay can
     * complete again.
     */
    private boolean mCompletionEventFired = false;

    private static final String TAG = "OTVEventListener";

    EventListener(OTVMediaPlayer mediaPlayer) {
        OTVLog.i(TAG, "Enter");
        mMediaPlayer = mediaPlayer;
        OTVLog.i(TAG, "Leave");
    }

    void setOnCuesListener(OTVVideoView.OnCuesListener onCuesListener) {
        this.mOnCuesListener = onCuesListener;
    }

    void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
        this.mOnPreparedListener = onPreparedListener;
    }

    void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
        this.mOnCompletionListener = onCompletionListener;
    }

    void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener onSeekCompleteListener) {
        this.mOnSeekCompleteListener = onSeekCompleteListener;
    }

    void setOnInfoListener(MediaPlayer.OnInfoListener onInfoListener) {
        this.mOnInfoListener = onInfoListener;
    }

    void setOnMetadataOutput(OTVVideoView.OnMetadataOutput xOnMetadataOutput) {
        mOnMetadataOutput = xOnMetadataOutput;
    }

    void setMetadataListener(OTVVideoView.MetadataListener xMetadataListener) {
        mMetadataListener = xMetadataListener;
    }

    void setPlaybackListener(OTVVideoView.OnPlaybackListener xPlaybackListener) {
        mPlaybackListener = xPlaybackListener;
    }

    void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener xVideoSizeChangedListener) {
        mOnVideoSizeChangedListener = xVideoSizeChangedListener;
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        OTVLog.d(TAG, "Enter");
        // Only source updates are handled; other timeline change reasons are ignored.
        if (reason == Player.TIMELINE_CHANGE_REASON_SOURCE_UPDATE) {
            Object manifest = mMediaPlayer.getManifest();
            if (manifest instanceof HlsManifest && ((HlsManifest) manifest).multivariantPlaylist.muxedCaptionFormats != null) {
                // The captions that the multivariant playlist declares: 1 = CEA-608, 2 = CEA-708,
                // 3 = both, 0 = none.
                int ccTrackInfo = 0;
                for (Format format : ((HlsManifest) manifest).multivariantPlaylist.muxedCaptionFormats) {
                    // Any format whose mime type is not CEA-608 counts as the second kind. For
                    // example, a 608 format then a 708 format give 0|1=1, then 1|2=3, while two
                    // 608 formats stay at 1.
                    ccTrackInfo |= MimeTypes.APPLICATION_CEA608.equals(format.sampleMimeType) ? 1 : 2;
                }
                mMediaPlayer.mExoMediaSourceListener.onCCTracksChanged(ccTrackInfo);
            }
            // The metadata listener gets the manifest on every source update, whatever its type
            // and even when it is null.
            if (mMetadataListener != null) {
                mMetadataListener.onMetadataChanged(manifest);
            }
        }
        OTVLog.d(TAG, "Leave");
    }

    @Override
    public void onTracksChanged(Tracks tracksInfo) {
        OTVLog.i(TAG, "Enter");
        // Track state in the player is refreshed before the info listener hears
        // MEDIA_INFO_METADATA_UPDATE with extra 1.
        mMediaPlayer.updateTracks(tracksInfo);
        if (mOnInfoListener != null) {
            mOnInfoListener.onInfo(mMediaPlayer, MediaPlayer.MEDIA_INFO_METADATA_UPDATE, 1);
        }
        OTVLog.i(TAG, "Leave");
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        OTVLog.d(TAG, "Enter & Leave");
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        OTVLog.i(TAG, "Enter with playbackState = "
            + Utils.playbackStateString(playbackState));
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                if (mOnInfoListener != null) {
                    OTVLog.i(TAG, "fire event MEDIA_INFO_BUFFERING_START.");
                    // Fired on every entry into buffering, with no de-duplication.
                    mOnInfoListener.onInfo(mMediaPlayer, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
                }
                break;

            case Player.STATE_ENDED:
                if (mOnCompletionListener != null && !mCompletionEventFired) {
                    OTVLog.i(TAG, "fire event onCompletion.");
                    mOnCompletionListener.onCompletion(mMediaPlayer);
                    mCompletionEventFired = true;
                }
                break;

            case Player.STATE_READY:
                // The flag is latched only when a listener was present, so a listener set later
                // still gets the first READY after it.
                if (mOnPreparedListener != null && !mPreparedEventFired) {
                    OTVLog.i(TAG, "fire event onPrepared.");
                    mOnPreparedListener.onPrepared(mMediaPlayer);
                    mPreparedEventFired = true;
                    OTVEventTimeline.addToTimeline("PLAYBACK", "prepared", null);
                }
                // Reaching READY again, such as after seeking back from the end, re-arms
                // completion.
                mCompletionEventFired = false;
                // Fires only if a seek discontinuity came before this READY, then clears the flag,
                // so one seek yields one onSeekComplete.
                if (mOnSeekCompleteListener != null && mSeekProcessedFired) {
                    OTVLog.i(TAG, "fire event onSeekComplete.");
                    mOnSeekCompleteListener.onSeekComplete(mMediaPlayer);
                    mSeekProcessedFired = false;
                }
                if (mOnInfoListener != null) {
                    OTVLog.i(TAG, "fire event MEDIA_INFO_BUFFERING_END.");
                    // Sent on every READY, including the first one after preparation, not only
                    // after a BUFFERING_START.
                    mOnInfoListener.onInfo(mMediaPlayer, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
                }
                break;

            case Player.STATE_IDLE:
            default:
                break;
        }
        OTVLog.i(TAG, "Leave");
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        OTVLog.w(TAG, "Enter with error = " + error.getMessage()
            + ",errorCode = " + error.getErrorCodeName());
        // Only ExoPlaybackException is forwarded to the player; any other PlaybackException is
        // logged and dropped.
        if (error instanceof ExoPlaybackException) {
            mMediaPlayer.handlePlaybackError((ExoPlaybackException) error);
        } else {
            OTVLog.w(TAG, "error object is not an instance of ExoPlaybackException");
        }
        OTVLog.w(TAG, "Leave");
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        OTVLog.i(TAG, "Enter");
        if (mPlaybackListener != null) {
            mPlaybackListener.onPlaybackSpeedChanged(playbackParameters.speed);
        }
        OTVLog.i(TAG, "Leave");
    }

    @Override
    public void onCues(CueGroup cueGroup) {
        if (mOnCuesListener != null) {
            mOnCuesListener.onCues(cueGroup);
        }
    }

    @Override
    public void onMetadata(Metadata metadata) {
        if (mOnMetadataOutput != null) {
            mOnMetadataOutput.onMetadata(metadata);
        }
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition,
                                        Player.PositionInfo newPosition,
                                        int reason) {
        OTVLog.i(TAG, "Enter");
        // Other discontinuity reasons do not arm seek completion.
        if (reason == Player.DISCONTINUITY_REASON_SEEK) {
            mSeekProcessedFired = true;
        }
        OTVLog.i(TAG, "Leave");
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        OTVLog.i(TAG, "Enter with: " + isPlaying);
        if (mPlaybackListener != null) {
            if (isPlaying) {
                // Playback events use 100 for playing and 101 for not playing, both with extra 0.
                // The player's latest error is cleared inside this branch, so only while a
                // playback listener is set.
                mPlaybackListener.onPlayback(100, 0);
                mMediaPlayer.setLatestError(null);
            } else {
                mPlaybackListener.onPlayback(101, 0);
            }
        }
        OTVLog.i(TAG, "Leave");
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        OTVLog.i(TAG, "Enter with video width = " + videoSize.width
            + ", height = " + videoSize.height
            + ", pixelWidthHeightRatio: " + videoSize.pixelWidthHeightRatio);
        // A zero width or height is not forwarded.
        if (mOnVideoSizeChangedListener != null
            && (videoSize.width != 0)
            && (videoSize.height != 0)) {
            // Width is scaled by the pixel ratio and truncated by the cast; for example 1280 x
            // 1080 with ratio 1.5 gives 1920 x 1080.
            float width = videoSize.width * videoSize.pixelWidthHeightRatio;
            mOnVideoSizeChangedListener.onVideoSizeChanged(mMediaPlayer,
                    (int) width, videoSize.height);
        }
        OTVLog.i(TAG, "Leave");
    }

    @Override
    public void onRenderedFirstFrame() {
        OTVLog.i(TAG, "Enter");
        // Latched only when an info listener exists, like the prepared flag.
        if (mOnInfoListener != null && !mFirstFrameEventFired) {
            mOnInfoListener.onInfo(mMediaPlayer, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            mFirstFrameEventFired = true;
        }
        OTVLog.i(TAG, "Leave");
    }


}
