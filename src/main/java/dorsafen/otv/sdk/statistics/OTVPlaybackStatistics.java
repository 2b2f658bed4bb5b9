/*
 * Caches the current stream bitrate, video resolution and playback speed, and notifies registered
 * listeners only when a reported value differs from the cached one. Buffered duration is not
 * cached; it is read on demand from the attached player. The player is held through a weak
 * reference, so these statistics do not keep it alive. Attaching or detaching a player through
 * setMediaPlayer first resets the cached values to their defaults, while listeners stay
 * registered.
 */
package dorsafen.otv.sdk.statistics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import dorsafen.otv.sdk.OTVLog;
import dorsafen.otv.sdk.OTVMediaPlayer;

/**
 * OMTV Player playback statistics class to be used to get relevant statistics of the playback.
 */
public class OTVPlaybackStatistics {
    private int mStreamBitrate = 0;
    private int mWidth = 0;
    private int mHeight = 0;
    private float mPlaybackSpeed = 1.0f;

    /**
     * Starts with a null referent rather than a null field, so get() can be called before any
     * player is attached and simply returns null.
     */
    private WeakReference<OTVMediaPlayer> mOtvMediaPlayerWeak = new WeakReference<>(null);

    private final ArrayList<OTVPlaybackStatisticsListener> mPlaybackStatisticsListenersList;

    public OTVPlaybackStatistics() {
        mPlaybackStatisticsListenersList = new ArrayList<>();
        OTVLog.i("OTVPlaybackStatistics", "Enter");

        // Passing null sets the defaults without registering any listener.
        initPlaybackStatistics(null);

        OTVLog.i("OTVPlaybackStatistics", "Leave");
    }

    private void initPlaybackStatistics(OTVPlaybackStatisticsListener xListener) {
        OTVLog.d("OTVPlaybackStatistics", "Enter");
        mStreamBitrate = 0;
        mWidth = 0;
        mHeight = 0;
        mPlaybackSpeed = 1.0f;

        if (xListener != null) {
            addPlaybackStatisticsListener(xListener);
        }

        OTVLog.d("OTVPlaybackStatistics", "Leave");
    }

    /**
     * Returns current playback buffered duration in milliseconds, or 0 when no player is attached.
     *
     * @return {@link Long}
     * The current playback buffered duration in milliseconds.
     */
    public long getBufferedDuration() {
        OTVMediaPlayer otvMediaPlayer = mOtvMediaPlayerWeak.get();

        // Also covers a player that was detached or garbage collected; callers then get 0.
        if (otvMediaPlayer == null) {
            OTVLog.w("OTVPlaybackStatistics", "Attempting to fetch playback statistics value with no player attached.");
            return 0;
        }

        return (otvMediaPlayer.getBufferedDuration());
    }

    /**
     * Returns current playback bitrate in bps.
     *
     * @return {@link Integer}
     * The current playback bitrate in bps.
     */
    public int getStreamBitrate() {
        return mStreamBitrate;
    }

    public void addPlaybackStatisticsListener(OTVPlaybackStatisticsListener xNewListener) {
        OTVLog.i("OTVPlaybackStatistics", "Enter");

        // Duplicates are skipped by equals, so a listener added twice is notified once per change.
        if (!mPlaybackStatisticsListenersList.contains(xNewListener)) {
            mPlaybackStatisticsListenersList.add(xNewListener);
        }

        OTVLog.i("OTVPlaybackStatistics", "Leave");
    }

    public void setMediaPlayer(OTVMediaPlayer xPlayer) {

        // Values from the previous player are cleared first, so the new player's first report that
        // differs from the defaults reaches listeners.
        reset();

        if (xPlayer != null) {
            mOtvMediaPlayerWeak = new WeakReference<>(xPlayer);
        } else {
            // Clearing keeps the same reference object, so getBufferedDuration returns 0
            // afterwards.
            mOtvMediaPlayerWeak.clear();
        }
    }

    public void streamBitrateChanged(int xStreamBitrate) {
        // Example: with 0 cached, reporting 0 does nothing, while reporting 800000 stores it and
        // calls streamBitrateChanged(800000) on each listener.
        if (xStreamBitrate != mStreamBitrate) {
            mStreamBitrate = xStreamBitrate;
            dispatchStreamBitrateChanged(xStreamBitrate);
        }
    }

    public void resolutionChanged(int xWidth, int xHeight) {
        // A change in either dimension dispatches both; 1280x720 followed by 1280x1080 notifies
        // listeners with (1280, 1080).
        if (mWidth != xWidth || mHeight != xHeight) {
            mWidth = xWidth;
            mHeight = xHeight;
            dispatchResolutionChanged(xWidth, xHeight);
        }
    }

    public void playbackSpeedChanged(float xPlaybackSpeed) {
        // Exact float comparison: any differing value, however small, is stored and dispatched.
        if (mPlaybackSpeed != xPlaybackSpeed) {
            OTVLog.i("OTVPlaybackStatistics", "new playback speed: " + xPlaybackSpeed);
            mPlaybackSpeed = xPlaybackSpeed;
            dispatchPlaybackSpeedChanged(xPlaybackSpeed);
        }
    }

    private void dispatchStreamBitrateChanged(int xNewBitrate) {
        for (OTVPlaybackStatisticsListener playbackStatisticsListener : mPlaybackStatisticsListenersList) {
            playbackStatisticsListener.streamBitrateChanged(xNewBitrate);
        }
    }

    private void dispatchResolutionChanged(int xNewWidth, int xNewHeight) {
        for (OTVPlaybackStatisticsListener playbackStatisticsListener : mPlaybackStatisticsListenersList) {
            playbackStatisticsListener.resolutionChanged(xNewWidth, xNewHeight);
        }
    }

    private void dispatchPlaybackSpeedChanged(float xPlaybackSpeed) {
        for (OTVPlaybackStatisticsListener playbackStatisticsListener : mPlaybackStatisticsListenersList) {
            playbackStatisticsListener.playbackSpeedChanged(xPlaybackSpeed);
        }
    }

    /**
     * Restores the same defaults as initPlaybackStatistics but leaves the listeners and the player
     * reference untouched.
     */
    private void reset() {
        mStreamBitrate = 0;
        mWidth = 0;
        mHeight = 0;
        mPlaybackSpeed = 1.0f;
    }
}
