/*
 * Appends OTVEvent objects arriving as messages on the given looper to a list that this handler
 * holds only weakly. Messages carrying anything else are ignored. Once the list has been
 * collected, each new event is logged and dropped.
 */
package dorsafen.otv.sdk.statistics;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.List;

import dorsafen.otv.sdk.OTVLog;

class TimelineMessageHandler extends Handler
{

    private final WeakReference<List<OTVEvent>> mTimeLineItemList;

    TimelineMessageHandler(Looper looper, List<OTVEvent> xTimelineItemList)
    {
        super(looper);
        mTimeLineItemList = new WeakReference<>(xTimelineItemList);
    }

    @Override
    public void handleMessage(Message msg)
    {
        if (msg.obj instanceof OTVEvent)
        {
            OTVEvent statisticsItem = (OTVEvent) msg.obj;
            List<OTVEvent> list = mTimeLineItemList.get();
            if (list != null)
            {
                // Appends under the list's own lock, so other code that locks the same list sees
                // each add whole.
                synchronized (list)
                {
                    list.add(statisticsItem);
                }
            }
            else
            {
                OTVLog.w("TimelineMsgHandler", "Timeline discarded: " + statisticsItem.toString());
            }
        }
    }
}
