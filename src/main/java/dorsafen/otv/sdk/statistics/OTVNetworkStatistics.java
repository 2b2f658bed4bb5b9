package dorsafen.otv.sdk.statistics;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;

import dorsafen.otv.sdk.OTVLog;

/**
 * OMTV Player network statistics class to be used to get relevant statistics of the video manifest url streaming.
 */
public class OTVNetworkStatistics {
    /**
     * This is an inner class rather than a static one so it can reach the outer listener list when
     * dispatching.
     */
    public class AdaptiveStreaming {
        int mSelectedBitrate;
        int[] mAvailableBitrates;
        int mBitrateSwitches = 0;
        int mBitrateDowngrades = 0;
        long mTotalBitrates = 0;

        /**
         * Returns the current selected bitrate being used.
         *
         * @return {@link Integer}
         * Current selected bitrate to be used, in bps.
         */
        public int getSelectedBitrate() {
            return mSelectedBitrate;
        }

        /**
         * Returns the current stream available bitrates.
         *
         * @return {@link int[]}
         * Available bitrates array, in bps.
         */
        public int[] getAvailableBitrates() {
            return mAvailableBitrates;
        }

        public void setSelectedBitrate(int xNewBitrate) {
            // Only a real change counts. Going 0 to 3,000,000 is one switch; then 3,000,000 to
            // 1,500,000 is a second switch and one downgrade, leaving mTotalBitrates at 4,500,000.
            // The sum is long to avoid int overflow.
            if (xNewBitrate != mSelectedBitrate) {
                mBitrateSwitches++;
                mTotalBitrates = mTotalBitrates + (long) xNewBitrate;

                if (xNewBitrate < mSelectedBitrate) {
                    mBitrateDowngrades++;
                }

                // State is updated before listeners run, so they read the new value.
                mSelectedBitrate = xNewBitrate;
                dispatchSelectedBitrateChanged(xNewBitrate);
            }
        }

        public void setAvailableBitrates(int[] xNewAvailableBitrates) {
            // Compares contents, so an equal array in a new instance triggers no dispatch. The
            // array is stored as given, not copied.
            if (!Arrays.equals(xNewAvailableBitrates, mAvailableBitrates)) {
                mAvailableBitrates = xNewAvailableBitrates;
                dispatchAvailableBitratesChanged(xNewAvailableBitrates);
            }
        }

        private void dispatchAvailableBitratesChanged(int[] xNewAvailableBitrates) {
            // Listeners are called synchronously on the caller's thread. The list is iterated
            // directly, so a listener must not add or remove listeners from inside a callback.
            for (OTVNetworkStatisticsListener networkStatisticsListener : mNetworkStatisticsListenersList) {
                networkStatisticsListener.availableBitratesChanged(xNewAvailableBitrates);
            }
        }

        private void dispatchSelectedBitrateChanged(int xNewSelectedBitrate) {
            for (OTVNetworkStatisticsListener networkStatisticsListener : mNetworkStatisticsListenersList) {
                networkStatisticsListener.selectedBitrateChanged(xNewSelectedBitrate);
            }
        }

        /**
         * Clears values without notifying listeners. After this, the available bitrates are null.
         */
        void reset() {
            mSelectedBitrate = 0;
            mAvailableBitrates = null;
            mBitrateSwitches = 0;
            mBitrateDowngrades = 0;
            mTotalBitrates = 0;
        }
    }

    public static class NetworkUsage {
        private long mBytesDownloaded = 0;
        private int mDownloadBitrate = 0;
        private int mBitrateAverage = 0;
        private ArrayDeque<Integer> mDownloadBitrateHistory = new ArrayDeque<Integer>();

        /**
         * Returns the total bytes downloaded from the stream since the last reset.
         *
         * @return {@link Long}
         * Total bytes downloaded.
         */
        public long getBytesDownloadedLong() {
            return mBytesDownloaded;
        }

        /**
         * Returns the current download bitrate of the stream, in bps.
         *
         * @return {@link Integer}
         * Current bitrate of the stream, in bps.
         */
        public int getDownloadBitrate() {
            return mDownloadBitrate;
        }

        /**
         * Returns the current download average bitrate of the stream, in bps.
         *
         * @return {@link Integer}
         * Current average bitrate of the stream, in bps.
         */
        public int getDownloadBitrateAverage() {
            return mBitrateAverage;
        }

        /**
         * Adds to the running total rather than replacing it. The int is widened so the total can
         * exceed the int range.
         */
        public void setBytesDownloaded(int xBytesDownloaded) {
            mBytesDownloaded = mBytesDownloaded + (long) xBytesDownloaded;
        }

        public void setDownloadBitrate(int xDownloadBitrate) {
            mDownloadBitrate = xDownloadBitrate;

            // Keep track of the last 5 downloadBitrates.
            this.mDownloadBitrateHistory.add(xDownloadBitrate);
            // The window holds at most 5 samples; the oldest is dropped first.
            if (this.mDownloadBitrateHistory.size() > 5) {
                this.mDownloadBitrateHistory.remove();
            }

            // Compute an approximate bitrate average based on the last few samples.
            long averageBitrate = 0;
            for (Integer value : this.mDownloadBitrateHistory.toArray(new Integer[0])) {
                averageBitrate += value;
            }
            // Integer mean over the window. With 1000..5000 and then 6000 added, the window is
            // 2000..6000 and the average is 4000.
            mBitrateAverage = this.mDownloadBitrateHistory.isEmpty() ? 0 : (int) (averageBitrate / this.mDownloadBitrateHistory.size());
            OTVLog.i("NetworkStatistics", "Average bitrate: " + mBitrateAverage);
        }

        void reset() {
            mBytesDownloaded = 0;
            mDownloadBitrate = 0;
            mBitrateAverage = 0;
            // A fresh deque replaces the old one, so the average restarts from the next sample.
            mDownloadBitrateHistory = new ArrayDeque<Integer>();
        }
    }

    public static class ContentServer {
        private String mUrl = "";
        private String mFinalUrl = "";

        /**
         * Returns current Url of the stream provider.
         *
         * @return {@link String}
         * Current Url of the stream provider.
         */
        public String getUrl() {
            return mUrl;
        }

        void setUrl(String xUrl) {
            this.mUrl = xUrl;
        }

        void setFinalUrl(String xUrl) {
            this.mFinalUrl = xUrl;
        }

        void reset() {
            mUrl = "";
            mFinalUrl = "";
        }
    }

    private final AdaptiveStreaming mAdaptiveStreaming;

    private final ContentServer mContentServer;

    private final NetworkUsage mNetworkUsage;

    private int mHttpErrorCode = 0;

    private String mHttpErrorMessage = "";

    private final ArrayList<OTVNetworkStatisticsListener> mNetworkStatisticsListenersList = new ArrayList<>();

    public OTVNetworkStatistics() {
        mAdaptiveStreaming = new AdaptiveStreaming();
        mContentServer = new ContentServer();
        mNetworkUsage = new NetworkUsage();
    }

    public AdaptiveStreaming getAdaptiveStreaming() {
        return mAdaptiveStreaming;
    }

    public ContentServer getContentServer() {
        return mContentServer;
    }

    public NetworkUsage getUsage() {
        return mNetworkUsage;
    }

    /**
     * Listeners are deduplicated by equals(); adding the same one twice has no effect.
     */
    public void addNetworkStatisticsListener(OTVNetworkStatisticsListener xNewListener) {
        OTVLog.i("NetworkStatistics", "Enter");

        if (!mNetworkStatisticsListenersList.contains(xNewListener)) {
            mNetworkStatisticsListenersList.add(xNewListener);
        }

        OTVLog.i("NetworkStatistics", "Leave");
    }

    public void removeNetworkStatisticsListener(OTVNetworkStatisticsListener xOldListener) {
        OTVLog.i("NetworkStatistics", "Enter");

        mNetworkStatisticsListenersList.remove(xOldListener);

        OTVLog.i("NetworkStatistics", "Leave");
    }

    /**
     * <p>Method to set the HTTP Url.</>
     *
     * @param xNewUrl     - String to store the Media Url.
     * @param xNewFinalUrl - String to store the Final Url.
     */
    public void urlChanged(String xNewUrl, String xNewFinalUrl) {
        // A new URL clears any stored HTTP error before the new URLs are stored and broadcast.
        resetHttpError();
        mContentServer.setUrl(xNewUrl);
        mContentServer.setFinalUrl(xNewFinalUrl);
        dispatchUrlChanged(xNewUrl, xNewFinalUrl);
    }

    /**
     * <p>Method to set the HTTP error Code and Message.</>
     *
     * @param xErrorCode    - integer with Error Code Number.
     * @param xErrorMessage - String with Error Message.
     */
    public void httpErrorChanged(int xErrorCode, String xErrorMessage) {
        OTVLog.i("NetworkStatistics", "errorCode = " + xErrorCode + " errorMessage = " + xErrorMessage);

        // Stored and dispatched on every call, even when the code and message are unchanged.
        mHttpErrorCode = xErrorCode;
        mHttpErrorMessage = xErrorMessage;

        dispatchErrorChanged(xErrorCode, xErrorMessage);
    }

    public void httpProcessingError(HTTPProcessing xHttpProcessing) {
        OTVLog.i("NetworkStatistics", "Http Processing error " + xHttpProcessing.toString());
        dispatchHttpProcessingError(xHttpProcessing);
    }

    private void dispatchUrlChanged(String xNewUrl, String xNewFinalUrl) {
        for (OTVNetworkStatisticsListener networkStatisticsListener : mNetworkStatisticsListenersList) {
            networkStatisticsListener.urlChanged(xNewUrl, xNewFinalUrl);
        }
    }

    private void dispatchErrorChanged(int xErrorCode, String xErrorMessage) {
        for (OTVNetworkStatisticsListener networkStatisticsListener : mNetworkStatisticsListenersList) {
            networkStatisticsListener.errorChanged(xErrorCode, xErrorMessage);
        }
    }

    private void dispatchHttpProcessingError(HTTPProcessing xHttpProcessing) {
        for (OTVNetworkStatisticsListener networkStatisticsListener : mNetworkStatisticsListenersList) {
            networkStatisticsListener.httpProcessingError(xHttpProcessing);
        }
    }

    private void resetHttpError() {
        mHttpErrorCode = 0;
        mHttpErrorMessage = "";
    }

    /**
     * Clears all statistics but keeps the registered listeners, and sends them nothing.
     */
    public void reset() {
        mHttpErrorCode = 0;
        mHttpErrorMessage = "";
        mAdaptiveStreaming.reset();
        mContentServer.reset();
        mNetworkUsage.reset();
    }
}
