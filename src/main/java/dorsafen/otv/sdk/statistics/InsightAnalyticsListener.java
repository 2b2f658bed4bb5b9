/*
 * Forwards each finished or failed player load to the Insight agent as a network event, and logs
 * it. Both load callbacks first call getHttpResponseHeaderFromLoadData. That call flattens the
 * response headers and, as a side effect, resets and may set the shared mHttpStatusCode field.
 * Only afterwards do the callbacks fill in a default code, so that call must stay first. Two
 * mapping methods turn the load's data type and track type into the agent's RequestType and
 * MediaType, and timestamps are shifted from elapsed realtime to epoch milliseconds.
 */
package dorsafen.otv.sdk.statistics;

import android.os.SystemClock;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.dorsafen.insight.agent.api.enums.MediaType;
import com.dorsafen.insight.agent.api.enums.RequestType;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dorsafen.insight.agent.Agent;
import dorsafen.otv.sdk.OTVLog;

public class InsightAnalyticsListener implements AnalyticsListener {
    private final Agent mInsightAgent;
    /**
     * Wall-clock time at boot, fixed at construction; adding an elapsedRealtime value gives epoch
     * milliseconds. Example: currentTimeMillis 1,000,000 and elapsedRealtime 400,000 give 600,000,
     * so a load starting at elapsed 450,000 is reported at 1,050,000.
     */
    private final long mEpochBootTimeMs = System.currentTimeMillis() - SystemClock.elapsedRealtime();
    /**
     * Status code of the latest load, written by getHttpResponseHeaderFromLoadData and read right
     * after by the callback that called it; 0 means the headers held no code.
     */
    private Integer mHttpStatusCode;

    public InsightAnalyticsListener(Agent agent) {
        mInsightAgent = agent;
    }

    @Override
    public void onLoadError(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        Map<String, String> httpResponseHeader = getHttpResponseHeaderFromLoadData(loadEventInfo);

        // In case of failure the HTTP Status code is not included in the HTTP reponse header, so set it  to "BAD REQUEST"
        if (mHttpStatusCode == 0) {
            mHttpStatusCode = 400;
        }
        // Start time is the load's elapsed realtime shifted to epoch; end time adds the load
        // duration to that.
        mInsightAgent.addNetworkEvent(mHttpStatusCode,
                loadEventInfo.uri.toString(),
                httpResponseHeader,
                getRequestTypeFromLoadData(mediaLoadData),
                getMediaTypeFromLoadData(mediaLoadData),
                mEpochBootTimeMs + loadEventInfo.elapsedRealtimeMs,
                mEpochBootTimeMs + loadEventInfo.elapsedRealtimeMs + loadEventInfo.loadDurationMs);
        OTVLog.e("InsightAnalytics",
                "onLoadError " + loadEventInfo.uri.toString() + " RequestType:" + getRequestTypeFromLoadData(mediaLoadData) +
                        " MediaType:" + getMediaTypeFromLoadData(mediaLoadData) + " TimeConsumed:" + loadEventInfo.loadDurationMs);

    }

    @Override
    public void onLoadCompleted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        Map<String, String> httpResponseHeader = getHttpResponseHeaderFromLoadData(loadEventInfo);

        // A successful load whose headers carry no code is reported as 200.
        if (mHttpStatusCode == 0) {
            mHttpStatusCode = 200;
        }
        mInsightAgent.addNetworkEvent(mHttpStatusCode,
                loadEventInfo.uri.toString(),
                httpResponseHeader,
                getRequestTypeFromLoadData(mediaLoadData),
                getMediaTypeFromLoadData(mediaLoadData),
                mEpochBootTimeMs + loadEventInfo.elapsedRealtimeMs,
                mEpochBootTimeMs + loadEventInfo.elapsedRealtimeMs + loadEventInfo.loadDurationMs);
        OTVLog.i("InsightAnalytics",
                "onLoadCompleted " + loadEventInfo.uri.toString() + " RequestType:" + getRequestTypeFromLoadData(mediaLoadData) +
                        " MediaType:" + getMediaTypeFromLoadData(mediaLoadData) + " TimeConsumed:" + loadEventInfo.loadDurationMs);
    }

    private Map<String, String> getHttpResponseHeaderFromLoadData(LoadEventInfo loadEventInfo) {
        Map<String, String> httpResponseHeader = new HashMap<String, String>();
        Map<String, List<String>> responseHeaders = loadEventInfo.responseHeaders;
        String response;

        // Cleared on each call so a code from an earlier load does not carry over to this one.
        mHttpStatusCode = 0;
        for (Map.Entry<String, List<String>> responseHeader : responseHeaders.entrySet()) {
            String key;
            key = responseHeader.getKey();
            List<String> list = responseHeader.getValue();
            response = new String();

            // Several values for one header are joined with commas, e.g. ["a", "b"] becomes "a,b";
            // an empty list gives an empty string.
            for (String s : list) {
                if (!response.isEmpty()) {
                    response += ",";
                }
                response += s;
            }

            httpResponseHeader.put(key, response);
            // The status code is the text after the last space of this header, e.g. "NETWORK 200"
            // gives 200; with no such header the code stays 0.
            if (key.equals("X-Android-Response-Source") && (response.contains("NETWORK") || response.contains("CACHE"))) {
                mHttpStatusCode = Integer.parseInt(response.substring(response.lastIndexOf(' ') + 1));
            }
        }
        return httpResponseHeader;
    }

    private RequestType getRequestTypeFromLoadData(MediaLoadData mediaLoadData) {
        RequestType requestType;

        // Manifest, DRM, media or initialization segment and time-sync loads get their own types;
        // ad, unknown and any other data type report UNKNOWN.
        switch (mediaLoadData.dataType) {
            case C.DATA_TYPE_MANIFEST:
                requestType = RequestType.MANIFEST;
                break;
            case C.DATA_TYPE_DRM:
                requestType = RequestType.LICENCE;
                break;
            case C.DATA_TYPE_MEDIA:
            case C.DATA_TYPE_MEDIA_INITIALIZATION:
                requestType = RequestType.SEGMENT;
                break;
            case C.DATA_TYPE_TIME_SYNCHRONIZATION:
                requestType = RequestType.TIME;
                break;
            case C.DATA_TYPE_UNKNOWN:
            case C.DATA_TYPE_AD:
            default:
                requestType = RequestType.UNKNOWN;
                break;
        }
        return requestType;
    }

    private MediaType getMediaTypeFromLoadData(MediaLoadData mediaLoadData) {
        MediaType mediaType;

        // Video, audio and text tracks map to VIDEO, AUDIO and SUBTITLE; the default and any other
        // track type report UNKNOWN.
        switch (mediaLoadData.trackType) {
            case C.TRACK_TYPE_VIDEO:
                mediaType = MediaType.VIDEO;
                break;
            case C.TRACK_TYPE_AUDIO:
                mediaType = MediaType.AUDIO;
                break;
            case C.TRACK_TYPE_TEXT:
                mediaType = MediaType.SUBTITLE;
                break;
            case C.TRACK_TYPE_DEFAULT:
            default:
                mediaType = MediaType.UNKNOWN;
                break;
        }
        return mediaType;
    }
}
