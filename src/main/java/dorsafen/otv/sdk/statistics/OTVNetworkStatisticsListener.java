/*
 * Callbacks that OTVNetworkStatistics invokes on each registered listener, in registration order,
 * to report bitrate, URL and HTTP error updates.
 */
package dorsafen.otv.sdk.statistics;

/**
 * Listener notified of changes in the network statistics.
 */
public interface OTVNetworkStatisticsListener {
    void availableBitratesChanged(int[] xNewAvailableBitrates);

    void selectedBitrateChanged(int xNewSelectedBitrate);

    void urlChanged(String xUrl, String xFinalUrl);

    void errorChanged(int xErrorCode, String xErrorMessage);

    void httpProcessingError(HTTPProcessing xHttpProcessing);
}
