/*
 * Bridges an OTVVideoView to the player-adapter base class. Media-player info, error and size
 * callbacks arrive from the view. On the first buffering start, the ExoPlayer held inside the view
 * is taken out by reflection so its state changes can be followed too. Each ready, buffering or
 * play-when-ready change goes through onPlayerReadyState, which compares the current playback
 * state and play-when-ready flag with the last recorded pair and emits first-image, pause, resume,
 * stall and stall-end notifications. On the first ready state the shared ConnectPlayerStateManager
 * is attached, and it feeds position updates and seek detections back through the IListener
 * methods, while duration, bitrate and position are cached in fields and served from there.
 */
package tv.zenmetor.smartlib.player;

import android.media.MediaPlayer;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.hippo.quickjs.android.JSContext;
import com.hippo.quickjs.android.JSObject;
import com.hippo.quickjs.android.JSValue;

import java.lang.reflect.Field;

import dorsafen.otv.sdk.OTVMediaPlayer;
import dorsafen.otv.sdk.OTVSDK;
import dorsafen.otv.sdk.OTVVideoView;

import tv.zenmetor.smartlib.engine.CoreEngine;
import tv.zenmetor.smartlib.engine.manager.LoggerManager;
import tv.zenmetor.smartlib.engine.player.PlayerAdapterHandler;

public class ConnectPlayerAdapter extends PlayerAdapterHandler implements MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener, Player.Listener, ConnectPlayerStateManager.IListener {

    private static final String TAG = "BpkConnectPlayerAdapter";

    /**
     * The video view the adapter is bound to; set in attachPlayerOnSameThread and read by onInfo
     * to reach its internal player.
     */
    private OTVVideoView mPlayer;
    /**
     * ExoPlayer found inside mPlayer by reflection; null until a buffering-start info event
     * succeeds in finding it, reset to null on detach, and checked before every ExoPlayer-based
     * read except in onPlayWhenReadyChanged.
     */
    private ExoPlayer mSimpleExoPlayer;

    /**
     * Becomes true once the first ready state has been handled; until then buffering changes are
     * ignored and the first-start branch of onPlayerReadyState stays reachable.
     */
    private boolean mStarted;
    /**
     * Held in kbit/s as returned by getPlayerBitrate; -1 after a session reset until the first
     * read.
     */
    private int mBitrate;
    /**
     * Last position pushed by the state manager through onUpdatePlayerPosition.
     */
    private long mPosition;
    private long mDuration;

    /**
     * Together with mPreviousPlaybackState, the last recorded state pair that onPlayerReadyState
     * compares against; some transitions record a pair that differs from the player's actual one
     * so that the following callback is read as the end of a seek or stall.
     */
    private boolean mPreviousPlayWhenReady;
    private int mPreviousPlaybackState;

    @Override
    public boolean attachPlayer(JSObject jsAdapterObject, Object player, Object adView) {
        // The base attach runs only for a player accepted by checkPlayer; otherwise false is
        // returned and nothing is registered.
        if (checkPlayer(player, adView)) {
            super.attachPlayer(jsAdapterObject, player, adView);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void attachPlayerOnSameThread(Object player, Object adView) {
        super.attachPlayerOnSameThread(player, adView);

        // The cast relies on checkPlayer having accepted this object in attachPlayer.
        this.mPlayer = (OTVVideoView) player;
        // Registers this adapter for three event kinds of the view; detachPlayerOnSameThread
        // removes the same three, so a change here must be mirrored there.
        this.mPlayer.addEventListener(1, this);
        this.mPlayer.addEventListener(7, this);
        this.mPlayer.addEventListener(2, this);
    }

    @Override
    public boolean checkPlayer(Object player, Object adView) {
        return (player instanceof OTVVideoView);
    }

    @Override
    public void detachPlayer() {
        // Stops the shared state manager's periodic task before the base detach, so no more
        // position or seek callbacks reach this adapter.
        ConnectPlayerStateManager.getInstance().release();
        super.detachPlayer();
    }

    @Override
    public void detachPlayerOnSameThread() {
        this.mPlayer.removeEventListener(1, this);
        this.mPlayer.removeEventListener(7, this);
        this.mPlayer.removeEventListener(2, this);

        // Dropping the reference makes the next attach look the ExoPlayer up again on its first
        // buffering start.
        if (this.mSimpleExoPlayer != null) {
            this.mSimpleExoPlayer.removeListener(this);
            this.mSimpleExoPlayer = null;
        }

        super.detachPlayerOnSameThread();
    }

    @Override
    public int getBitrate() {
        return this.mBitrate;
    }

    @Override
    public JSValue getCapabilities() {
        // Builds the capabilities object in the engine's JS context, with only adTracking set to
        // true.
        JSContext jsContext = CoreEngine.getInstance().getJSContext();
        JSObject capabilities = jsContext.createJSObject();
        capabilities.setProperty("adTracking", jsContext.createJSBoolean(true));
        return capabilities;
    }

    @Override
    public double getDuration() {
        return this.mDuration;
    }

    public int getPlayerBitrate() {
        // ExoPlayer reports bitrate in bit/s, and integer division gives kbit/s, e.g. 2500000
        // becomes 2500. An unknown bitrate (Format.NO_VALUE, -1) divides to 0, which
        // onVideoSizeChanged treats as nothing to report.
        if (this.mSimpleExoPlayer != null && this.mSimpleExoPlayer.getVideoFormat() != null) {

            LoggerManager.getInstance().printVerboseLogs(TAG,"getPlayerBitrate =" + this.mSimpleExoPlayer.getVideoFormat().bitrate / 1000);
            return this.mSimpleExoPlayer.getVideoFormat().bitrate / 1000;
        }
        return 0;
    }

    public long getPlayerDuration() {
        // Dynamic (live) items report 0, as does a session where the ExoPlayer was never found.
        if (this.mSimpleExoPlayer != null && !this.mSimpleExoPlayer.isCurrentMediaItemDynamic()) {
            return this.mSimpleExoPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public double getPosition() {
        return this.mPosition;
    }

    @Override
    public void initSessionPlayerObjects() {
        // Puts the state machine back to its pre-start pair (idle, not playing), so the next ready
        // state takes the first-start branch again.
        this.mStarted = false;
        this.mBitrate = -1;
        this.mPosition = 0;
        this.mDuration = 0;
        this.mPreviousPlayWhenReady = false;
        this.mPreviousPlaybackState = Player.STATE_IDLE;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LoggerManager.getInstance().printErrorLogs(TAG, "On ExoPlayer error : " + what + " " + extra);

        // The status code is picked from extra alone, while what only goes into the player error
        // code. For example, what 1 with extra MEDIA_ERROR_IO (-1004) gives status 3003 and error
        // code "1.1004".
        int errorCode;
        // Map the player error extra code to a status code
        if (extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
            errorCode = 3002;
        } else if (extra == MediaPlayer.MEDIA_ERROR_MALFORMED) {
            errorCode = 3001;
        } else if (extra == MediaPlayer.MEDIA_ERROR_IO) {
            errorCode = 3003;
        } else if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
            errorCode = 3002;
        } else if (extra == -3000 || extra == -3001 || extra == -3002 || extra == -3003 || extra == -3004 || extra == -3005) {
            errorCode = 3004;
        } else if (extra >= -2003 && extra <= -2000) {
            errorCode = 3004;
        } else if ((extra >= -1356 && extra <= -1352) || (extra >= -1361 && extra <= -1358)) {
            errorCode = 3004;
        } else if (extra == -1357) {
            // -1357 lies between the two ranges tested above, so it reaches this branch and gets
            // 3002 rather than 3004.
            errorCode = 3002;
        } else {
            // Any extra not matched above, including 0, ends here.
            errorCode = 3005;
        }

        setStatusCode(errorCode);
        setPlayerErrorCode(what + "." + Math.abs(extra));
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {

        // On buffering start, get the reference of the ExoPlayer object to register to its events
        if (this.mSimpleExoPlayer == null && what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            // On any reflection failure the exception is only printed and mSimpleExoPlayer stays
            // null, so the lookup is tried again on the next buffering start; a null field value
            // has the same effect.
            try {

                // Get the OTVMediaPlayer held by the OTVVideoView
                Field playerField = OTVVideoView.class.getDeclaredField("mPlayer");
                playerField.setAccessible(true);
                OTVMediaPlayer mediaPlayer = (OTVMediaPlayer) playerField.get(this.mPlayer);

                // Get the reference on the ExoPlayer in the OTVMediaPlayer object
                Field exoPlayerField = OTVMediaPlayer.class.getDeclaredField("mExoPlayer");
                exoPlayerField.setAccessible(true);
                this.mSimpleExoPlayer = (ExoPlayer) exoPlayerField.get(mediaPlayer);

                // Register to the ExoPlayer events
                if (this.mSimpleExoPlayer != null) {
                    // From here on, ExoPlayer callbacks (playback state, play-when-ready and
                    // player errors) reach this adapter.
                    this.mSimpleExoPlayer.addListener(this);
                }

                LoggerManager.getInstance().printVerboseLogs(TAG,"ExoPlayer registered");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        // A play/pause toggle is routed through the same switch using the player's current
        // playback state, so a pause while ready still reaches onPlayerReadyState.
        onPlaybackStateChanged(this.mSimpleExoPlayer.getPlaybackState());
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // Only the ready state, and the buffering state once started, feed the state machine;
        // ended and idle are only logged.
        switch (state) {
            case Player.STATE_READY:
                LoggerManager.getInstance().printDebugLogs(TAG, "player is ready");
                onPlayerReadyState();
                break;
            case Player.STATE_ENDED:
                LoggerManager.getInstance().printDebugLogs(TAG, "player reached end of content");
                break;
            case Player.STATE_BUFFERING:
                LoggerManager.getInstance().printDebugLogs(TAG, "player is buffering");
                // Only handle buffering once the player has been ready
                if (this.mStarted) {
                    onPlayerReadyState();
                }
                break;
            case Player.STATE_IDLE:
                LoggerManager.getInstance().printDebugLogs(TAG, "player is idling");
                break;
            default:
                LoggerManager.getInstance().printErrorLogs(TAG, "ERROR : unknown playback state : " + state);
                break;
        }
    }

    private void onPlayerReadyState() {
        if (this.mSimpleExoPlayer == null) {
            return;
        }

        // First ready of a session: attach the state manager, cache duration and bitrate, report
        // the first image, and record the pair ready/playing.
        if (!mStarted && mPreviousPlaybackState == Player.STATE_IDLE) {
            ConnectPlayerStateManager.getInstance().attach(this.mSimpleExoPlayer, this);
            this.mDuration = getPlayerDuration();
            this.mBitrate = getPlayerBitrate();
            notifyFirstImage();
            mPreviousPlaybackState = Player.STATE_READY;
            mPreviousPlayWhenReady = true;
            mStarted = true;
        } else {

            // Each later call reads the live pair from the player and compares it with the
            // recorded one; combinations not handled below leave the recorded pair unchanged and
            // notify nothing.
            boolean currentPlayWhenReady = this.mSimpleExoPlayer.getPlayWhenReady();
            int currentPlaybackState = this.mSimpleExoPlayer.getPlaybackState();

            if (mPreviousPlaybackState == Player.STATE_BUFFERING && !mPreviousPlayWhenReady) {

                if (currentPlaybackState == Player.STATE_READY && currentPlayWhenReady) {
                    // just after a stall end or a seek start or player ready
                    notifyResume();
                    // Recorded as buffering-while-playing although the player is ready, so the
                    // next ready-and-playing callback takes the stall-end branch below.
                    mPreviousPlaybackState = Player.STATE_BUFFERING;
                    mPreviousPlayWhenReady = true;
                } else if (currentPlaybackState == Player.STATE_READY && !currentPlayWhenReady) {
                    // just after a seek end
                    setStatusCode(200);
                    // Before the notifications, the status is reset to 200 with an empty error
                    // code. The state manager's expected position is then re-based on the time
                    // since its last tick and checked at once.
                    setPlayerErrorCode("");
                    ConnectPlayerStateManager.getInstance().resyncPosition();
                    // The flag passed matches play-when-ready at this point: false here, true in
                    // the branch for a playing player below.
                    notifyStallEnd(false);
                    notifyPause();
                    mPreviousPlaybackState = currentPlaybackState;
                    mPreviousPlayWhenReady = currentPlayWhenReady;
                } else if (currentPlaybackState == Player.STATE_BUFFERING && currentPlayWhenReady) {

                    // just after a resume or a stall start
                    mPreviousPlaybackState = currentPlaybackState;
                    mPreviousPlayWhenReady = currentPlayWhenReady;
                }
            } else if (mPreviousPlaybackState == Player.STATE_BUFFERING && mPreviousPlayWhenReady) {

                if (currentPlaybackState == Player.STATE_READY && currentPlayWhenReady) {
                    // just after a seek end without prior onPause or player ready
                    setStatusCode(200);
                    setPlayerErrorCode("");
                    ConnectPlayerStateManager.getInstance().resyncPosition();
                    notifyStallEnd(true);
                    mPreviousPlaybackState = currentPlaybackState;
                    mPreviousPlayWhenReady = currentPlayWhenReady;
                } else if (currentPlaybackState == Player.STATE_READY && !currentPlayWhenReady) {
                    // just after a seek start
                    notifyPause();
                    // Recorded as buffering-and-paused so that the next ready-and-paused callback
                    // takes the seek-end branch above.
                    mPreviousPlaybackState = Player.STATE_BUFFERING;
                    mPreviousPlayWhenReady = false;
                } else if (currentPlaybackState == Player.STATE_BUFFERING && !currentPlayWhenReady) {

                    // during seek
                    mPreviousPlaybackState = currentPlaybackState;
                    mPreviousPlayWhenReady = currentPlayWhenReady;
                }
            } else if (mPreviousPlaybackState == Player.STATE_READY && !mPreviousPlayWhenReady) {

                if (currentPlaybackState == Player.STATE_READY && currentPlayWhenReady) {

                    //just after a resume
                    notifyResume();
                    mPreviousPlaybackState = currentPlaybackState;
                    mPreviousPlayWhenReady = currentPlayWhenReady;
                } else if (currentPlaybackState == Player.STATE_BUFFERING && !currentPlayWhenReady) {
                    // rare case of having stall start without having received the resume state before or after a seek
                    notifyStallStart();
                    // The re-base runs after the stall notification, so any seek it detects is
                    // reported after the stall start.
                    ConnectPlayerStateManager.getInstance().resyncPosition();
                    mPreviousPlaybackState = currentPlaybackState;
                    mPreviousPlayWhenReady = currentPlayWhenReady;
                }
            } else if (mPreviousPlaybackState == Player.STATE_READY && mPreviousPlayWhenReady) {

                if (currentPlaybackState == Player.STATE_READY && !currentPlayWhenReady && mStarted) {
                    //just after pause state
                    notifyPause();
                    mPreviousPlaybackState = currentPlaybackState;
                    mPreviousPlayWhenReady = currentPlayWhenReady;

                } else if (currentPlaybackState == Player.STATE_BUFFERING && currentPlayWhenReady) {
                    //just after stall start state
                    notifyStallStart();
                    ConnectPlayerStateManager.getInstance().resyncPosition();
                    mPreviousPlaybackState = currentPlaybackState;
                    mPreviousPlayWhenReady = currentPlayWhenReady;
                }
            }

        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        LoggerManager.getInstance().printErrorLogs(TAG, "On ExoPlayer error : " + error);
        // Every ExoPlayer error gets status 3002. The error code is the exception's simple class
        // name with "Error" and "Exception" removed, e.g. PlaybackException becomes "Playback".
        setStatusCode(3002);

        if (error != null) {
            setPlayerErrorCode(error.getClass().getSimpleName().replaceAll("Error", "").replaceAll("Exception", ""));
        }
    }

    @Override
    public void onSeek(ExoPlayer player, long oldPosition, long newPosition) {
        // Called by the state manager when a sampled position leaves its expected window; forwards
        // the old and new positions unchanged.
        notifySeek(oldPosition, newPosition);
    }

    @Override
    public void onUpdatePlayerPosition(ExoPlayer player, long newPosition) {
        this.mPosition = newPosition;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // The bitrate is re-read on each size change and stored even when 0; a layer switch is
        // reported only for a non-zero value.
        this.mBitrate = getPlayerBitrate();

        if (this.mBitrate != 0) {
            notifyLayerSwitch(this.mBitrate);
        }
    }

    @Override
    public void releaseSessionPlayerObjects() {
        // Session release only stops the shared state manager; the ExoPlayer listener stays
        // registered until detach.
        ConnectPlayerStateManager.getInstance().release();
    }

    @Override
    public String getVersion() {
        String version = "5.9.x";
        try {
            // The SDK version is cut to its first three dot-separated parts, plus a fourth if
            // present. With fewer than three parts the index error is caught and the literal
            // default is returned.
            String[] versionArray = OTVSDK.getSdkVersion().split("\\.");
            version = versionArray[0] + "." + versionArray[1] + "." + versionArray[2];
            if (versionArray.length >= 4) {
                version += "." + versionArray[3];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    @Override
    public String getName() {
        return "CONNECT Player";
    }
}
