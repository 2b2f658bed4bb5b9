// Stand-in for the SmartLib engine's player adapter base (SmartLib is a vendor library no registry
// serves). A streaming session binds itself to the adapter; attach and detach run on the main
// thread, where the player lives; what the adapter reports goes to the bound session.
package tv.zenmetor.smartlib.engine.player;

import android.os.Handler;
import android.os.Looper;

import com.hippo.quickjs.android.JSObject;
import com.hippo.quickjs.android.JSValue;

import tv.zenmetor.smartlib.session.streaming.StreamingSession;

public abstract class PlayerAdapterHandler {
    private StreamingSession session;

    /** Called by the session before it attaches the player. */
    public final void bindSession(StreamingSession session) {
        this.session = session;
    }

    public boolean attachPlayer(JSObject jsAdapterObject, Object player, Object adView) {
        runOnMainThread(() -> attachPlayerOnSameThread(player, adView));
        return true;
    }

    public void attachPlayerOnSameThread(Object player, Object adView) {
    }

    public abstract boolean checkPlayer(Object player, Object adView);

    public void detachPlayer() {
        runOnMainThread(this::detachPlayerOnSameThread);
    }

    public void detachPlayerOnSameThread() {
    }

    public abstract int getBitrate();

    public abstract JSValue getCapabilities();

    public abstract double getDuration();

    public abstract double getPosition();

    public abstract void initSessionPlayerObjects();

    public abstract void releaseSessionPlayerObjects();

    public abstract String getVersion();

    public abstract String getName();

    protected void setStatusCode(int statusCode) {
        session.onPlayerEvent("status " + statusCode);
    }

    protected void setPlayerErrorCode(String errorCode) {
        session.onPlayerEvent("playerError " + errorCode);
    }

    protected void notifyFirstImage() {
        session.onPlayerEvent("firstImage");
    }

    protected void notifyResume() {
        session.onPlayerEvent("resume");
    }

    protected void notifyPause() {
        session.onPlayerEvent("pause");
    }

    protected void notifyStallStart() {
        session.onPlayerEvent("stallStart");
    }

    protected void notifyStallEnd(boolean playing) {
        session.onPlayerEvent("stallEnd " + playing);
    }

    protected void notifySeek(long oldPosition, long newPosition) {
        session.onPlayerEvent("seek " + oldPosition + " " + newPosition);
    }

    protected void notifyLayerSwitch(int bitrate) {
        session.onPlayerEvent("layerSwitch " + bitrate);
    }

    private static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
