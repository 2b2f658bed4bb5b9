package dorsafen.otv.sdk.statistics;

import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import dorsafen.otv.sdk.OTVLog;

public class OTVEventTimeline {
    private static OTVEventTimeline gOTVEventTimeline = null;
    private final TimelineMessageHandler mMessageHandler;
    /**
     * Orders events by their creation timestamp.
     */
    private final Comparator<OTVEvent> dateComparator = (e1, e2) -> e1
            .getTimestamp()
            .compareTo(e2.getTimestamp());
    private final List<OTVEvent> mTimelineItemList = new ArrayList<>();

    private boolean mEnabled = false;

    /**
     * Lazily creates the single shared timeline on first use. Synchronized so threads that add
     * events at the same time share one timeline and its thread.
     */
    public static synchronized OTVEventTimeline instance() {
        if (gOTVEventTimeline == null) {
            gOTVEventTimeline = new OTVEventTimeline();
        }
        return gOTVEventTimeline;
    }

    /**
     * Events are handled on a dedicated background looper. The handler receives the list itself,
     * so the list is filled on that thread.
     */
    OTVEventTimeline() {
        HandlerThread threadMessageHandler = new HandlerThread("TimelineThread",
                Process.THREAD_PRIORITY_BACKGROUND);
        threadMessageHandler.start();
        mMessageHandler = new TimelineMessageHandler(threadMessageHandler.getLooper(),
                mTimelineItemList);
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean xEnabled) {
        mEnabled = xEnabled;
    }

    public TimelineMessageHandler getMessageHandler() {
        return mMessageHandler;
    }

    /**
     * Add an OTVEvent to the OTVEventTimeline. Only works while the OTVEventTimeline is enabled.
     *
     * @param xType The type of the event.
     * @param xCommand The command of the event.
     * @param xExtra The extra payload of the event.
     */
    public static void addToTimeline(String xType, String xCommand, String xExtra) {
        OTVEventTimeline instance = instance();
        // The timestamp is captured here on the caller's thread, even when the timeline is
        // disabled and nothing is sent.
        OTVEvent event = new OTVEvent(xType, xCommand, (xExtra == null) ? "" : xExtra);
        if (instance.isEnabled()) {
            // Message what is 0 and obj is the event.
            Message m = Message.obtain(instance.getMessageHandler(), 0, event);

            OTVLog.d("OTVEventTimeline", "Logging OTVEvent: " + event.toString());
            instance.getMessageHandler().sendMessage(m);
        }
    }
}
