/*
 * Tracks the position of one ExoPlayer on a 200 ms timer and detects seeks by comparing each
 * sampled position with the one expected from the previous sample. attach creates a handler on the
 * player's application looper and starts a task that reposts itself. Each tick reports the
 * position through IListener.onUpdatePlayerPosition and calls onSeek when the position is more
 * than 400 ms away from the expectation. A single shared instance comes from getInstance, and
 * release stops the timer and drops the player and listener.
 */
package tv.zenmetor.smartlib.player;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;

import tv.zenmetor.smartlib.engine.manager.LoggerManager;

public class ConnectPlayerStateManager {

    /**
     * Created lazily by getInstance and never cleared by release, so a later attach reuses the
     * same object.
     */
    public static ConnectPlayerStateManager instance;

    public static synchronized ConnectPlayerStateManager getInstance() {
        if (instance == null) {
            instance = new ConnectPlayerStateManager();
        }
        return instance;
    }

    public Runnable updateTask;
    public Handler handler;
    public Timeline.Period period;

    /**
     * Where the next tick expects the position to be: the last sampled position plus one 200 ms
     * period.
     */
    public long expectedPosition;
    /**
     * Wall-clock time of the last updateState, read by resyncPosition.
     */
    public long lastUpdateTime;

    public IListener listener;
    public ExoPlayer player;

    public interface IListener {
        void onSeek(ExoPlayer player, long oldPosition, long newPosition);

        void onUpdatePlayerPosition(ExoPlayer player, long newPosition);
    }

    /**
     * Each run samples at once and reposts itself 200 ms later; the chain ends only when release
     * removes the pending callback.
     */
    private void scheduleUpdate() {
        updateState();
        handler.postDelayed(updateTask, 200);
    }

    public void attach(ExoPlayer player, IListener listener) {
        this.player = player;
        this.period = new Timeline.Period();

        // Get the handler of the ExoPlayer
        Looper looper = this.player.getApplicationLooper();
        // Falls back to the main looper when the player reports no application looper.
        if (looper == null)
            looper = Looper.getMainLooper();

        this.handler = new Handler(looper);
        // The first expectation is the current position without the 200 ms lead, and the first
        // tick runs right after attach, so it is compared against almost the same value.
        this.expectedPosition = computePosition();
        this.lastUpdateTime = 0;
        this.listener = listener;

        updateTask = () -> scheduleUpdate();

        if (this.listener != null) {
            this.listener.onUpdatePlayerPosition(this.player, this.expectedPosition);
        }

        updateTask.run();
    }

    public void resyncPosition() {
        // Re-bases the expectation on real elapsed time. For example, an expectation of 10200 set
        // at the last tick with 120 ms elapsed since gives 10200 - 200 + 120 = 10120, and a seek
        // check then runs at once.
        this.expectedPosition = this.expectedPosition - 200 + (System.currentTimeMillis() - this.lastUpdateTime);
        updateState();
    }

    public final long computePosition() {
        long position = this.player.getCurrentPosition();

        // For dynamic items, a known window start time is added to give an absolute position;
        // otherwise the period's offset in its window is subtracted. Other items return
        // getCurrentPosition unchanged.
        if (this.player.isCurrentMediaItemDynamic()) {
            Timeline currentTimeline = this.player.getCurrentTimeline();
            if (!currentTimeline.isEmpty()) {
                Timeline.Window currentWindow = currentTimeline.getWindow(this.player.getCurrentMediaItemIndex(), new Timeline.Window());
                if (currentWindow != null && currentWindow.windowStartTimeMs != C.TIME_UNSET) {
                    return this.player.getCurrentPosition() + currentWindow.windowStartTimeMs;
                } else {
                    position -= currentTimeline.getPeriod(this.player.getCurrentPeriodIndex(), this.period).getPositionInWindowMs();
                }
            }
        }

        return position;
    }

    public final void updateState() {
        // The seek check is serialized on this object, and its exceptions are printed rather than
        // thrown, so scheduleUpdate still reposts after a failing tick.
        synchronized (this) {
            if (this.player == null)
                return;
            try {
                checkSeek();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        this.lastUpdateTime = System.currentTimeMillis();
    }

    public final void checkSeek() {
        if (this.player != null && this.listener != null) {
            long currentPosition = computePosition();
            if (this.listener != null) {
                this.listener.onUpdatePlayerPosition(this.player, currentPosition);
            }

            // The tolerance is 400 ms each way. With an expectation of 10200, positions from 9800
            // to 10600 pass, while 15000 is reported as onSeek(10200, 15000).
            final long maxAllowedValue = this.expectedPosition + 400;
            final long minAllowedValue = this.expectedPosition - 400;

            if (currentPosition < minAllowedValue || currentPosition > maxAllowedValue) {
                if (this.listener != null) {
                    this.listener.onSeek(this.player, this.expectedPosition, currentPosition);
                }
                if (currentPosition < minAllowedValue) {
                    LoggerManager.getInstance().printDebugLogs("BpkStateManager", "backward seek...beginning : " + this.expectedPosition + "....end : " + currentPosition);

                } else if (currentPosition > maxAllowedValue) {
                    LoggerManager.getInstance().printDebugLogs("BpkStateManager", "forward seek...beginning : " + this.expectedPosition + "....end : " + currentPosition);
                }
            }
            // The next expectation is re-read and set 200 ms ahead, matching the repost delay.
            this.expectedPosition = computePosition() + 200;
        }
    }

    public void release() {
        // Acts only while a player is attached, so a second release does nothing.
        if (this.player != null) {
            LoggerManager.getInstance().printDebugLogs("BpkStateManager", "Destroying player state manager");
            this.handler.removeCallbacks(updateTask);
            this.updateTask = null;
            this.player = null;
            this.listener = null;
        }
    }
}
