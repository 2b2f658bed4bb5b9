package dorsafen.otv.sdk.drm;

import java.util.Map;

/**
 * Told of each provisioning and licence request: the HTTP status (-1 when no answer came), the
 * URL, the answer's headers, and start and end times in ms since the epoch.
 */
public interface MediaDrmNetworkEventListener {
    void onProvisionCompleted(Integer xStatusCode, String xOriginatingUrl, Map<String, String> xHttpHeaders,
                              long xLoadStartedTimeStamp, long xLoadCompletedTimeStamp);

    void onKeyRequestCompleted(Integer xStatusCode, String xOriginatingUrl, Map<String, String> xHttpHeaders,
                               long xLoadStartedTimeStamp, long xLoadCompletedTimeStamp);
}
