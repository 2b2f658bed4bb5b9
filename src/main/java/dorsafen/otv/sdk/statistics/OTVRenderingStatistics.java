package dorsafen.otv.sdk.statistics;

import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import dorsafen.otv.sdk.OTVLog;
import dorsafen.otv.sdk.OTVMediaPlayer;

/**
 * The RenderingStatistics consumes rendering statistics from the MediaPlayer and
 * extracts relevant information.
 */
public class OTVRenderingStatistics
{

    private WeakReference<OTVMediaPlayer> mMediaPlayerWeakRef = new WeakReference<>(null);
    private Timer mTimer = null;
    private RenderingStatisticsTimerTask mRenderingStatisticsTimerTask = null;

    // Rendering info
    private int mLastFrameDropCount = 0;
    private int mLastFrameRenderCount = 0;
    private int mFrameDropsPerSecond = 0;
    private int mFramesPerSecond = 0;

    public void setMediaPlayer(final OTVMediaPlayer mediaPlayer)
    {
        OTVLog.d("OTVRenderingStatistics", "Enter");
        // reset() cancels any running timer before a new one is scheduled, so at most one task
        // updates the counters. It also zeroes the last counts, so the first tick after this
        // compares against zero.
        reset();

        if (mediaPlayer != null)
        {
            mMediaPlayerWeakRef = new WeakReference<>(mediaPlayer);
        }
        else
        {
            // Clearing the reference makes both getters return zero from now on.
            mMediaPlayerWeakRef.clear();
        }

        if (mediaPlayer != null)
        {
            OTVLog.d("OTVRenderingStatistics", "Player is not null, scheduling new rendering stats task");
            mTimer = new Timer();
            mRenderingStatisticsTimerTask = new RenderingStatisticsTimerTask();
            // The first run is after 1000 ms, then every 1000 ms, so each delta covers about one
            // second.
            mTimer.schedule(mRenderingStatisticsTimerTask, 1000, 1000);
        }
        OTVLog.d("OTVRenderingStatistics", "Leave");
    }

    private void reset()
    {
        OTVLog.d("OTVRenderingStatistics", "Enter");
        if (mRenderingStatisticsTimerTask != null)
        {
            mRenderingStatisticsTimerTask.cancel();
        }

        if (mTimer != null)
        {
            mTimer.cancel();
            // purge() removes the cancelled tasks from the timer queue.
            mTimer.purge();
        }

        mLastFrameDropCount = 0;
        mLastFrameRenderCount = 0;
        mFrameDropsPerSecond = 0;
        mFramesPerSecond = 0;
        OTVLog.d("OTVRenderingStatistics", "Leave");
    }

    /**
     * Gives the number of rendered frames in the last second.
     * This is updated every second if a media player is attached to the object.
     * Calling this function should not be performed many times per second because the value returned
     * is cached and will not change between updates.
     *
     * @return Number of rendered frames per second or zero if no player is attached
     */
    public int getFramesPerSecond()
    {
        // Once the player is detached or collected, the cached rate is forced to zero rather than
        // left at its last value.
        if (mMediaPlayerWeakRef.get() == null)
        {
            mFramesPerSecond = 0;
        }
        return mFramesPerSecond;
    }

    /**
     * Gives the number of dropped frames reported by the attached media player.
     *
     * @return Number of dropped frames or zero if no player is attached
     */
    public int getFrameDrops()
    {
        final OTVMediaPlayer mp = mMediaPlayerWeakRef.get();
        // This is the player's cumulative count, not a per-second rate.
        return (mp != null ? mp.getFrameDropCount() : 0);
    }

    /**
     * Ticks on the Timer's background thread and reads the counters on the player's own thread.
     */
    private class RenderingStatisticsTimerTask extends TimerTask
    {

        @Override
        public void run()
        {
            final OTVMediaPlayer player = mMediaPlayerWeakRef.get();
            if (player != null)
            {
                new Handler(player.getApplicationLooper()).post(this::update);
            }
            else
            {
                // The player was collected without being detached: stop ticking.
                cancel();
            }
        }

        private void update()
        {
            final OTVMediaPlayer currentMediaPlayer = mMediaPlayerWeakRef.get();
            if (currentMediaPlayer != null)
            {
                int droppedFrameCount = currentMediaPlayer.getFrameDropCount();
                // Per-second delta. Example: a previous count of 120 and a current count of 150
                // give 30.
                mFrameDropsPerSecond = droppedFrameCount - mLastFrameDropCount;
                mLastFrameDropCount = droppedFrameCount;

                int renderedFrameCount = currentMediaPlayer.getFrameRenderCount();
                mFramesPerSecond = renderedFrameCount - mLastFrameRenderCount;
                mLastFrameRenderCount = renderedFrameCount;
            }
        }
    }
}
