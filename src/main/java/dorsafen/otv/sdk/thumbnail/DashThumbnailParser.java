/*
 * Turns the image adaptation sets of a DASH manifest into a thumbnail view and keeps that view
 * updated as the manifest is refreshed. parse() parses the manifest and picks the image
 * representation whose bitrate is closest to the set bandwidth. It derives the grid, tile size,
 * sprite count and a download stride, then runs prepareThumbnails on a background thread. That
 * thread fetches every Nth sprite per pass, cuts each sprite into tiles and reports through a
 * weakly held listener: first a prepared view, then incremental updates that, for live streams,
 * also drop expired entries. Byte caps on raw downloads and on built thumbnails stop all further
 * work once exceeded.
 */
package dorsafen.otv.sdk.thumbnail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Pair;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.source.dash.manifest.RangedUri;
import com.google.android.exoplayer2.source.dash.manifest.Representation;
import com.google.android.exoplayer2.util.Util;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import dorsafen.otv.sdk.OTVLog;
import dorsafen.otv.sdk.utility.MpdParser;
import dorsafen.otv.sdk.utility.SimpleHttpRequest;
import dorsafen.otv.sdk.utility.Utils;

public class DashThumbnailParser {
    private final Context mContext;
    /**
     * Milliseconds that the thumbnail sprites span; it drives the segment count and the stride,
     * and for live streams it is capped at the time-shift buffer depth.
     */
    private long mPresentationDurationMs = 0;
    /**
     * Every multi-segment representation found in image adaptation sets, across all periods of the
     * manifest.
     */
    private List<Representation.MultiSegmentRepresentation> mThumbnailRepresentations;
    /**
     * Stays null when no image representation exists, which makes prepareParsingParameters fail.
     */
    private Representation.MultiSegmentRepresentation mSelectedRepresentation;
    /**
     * Pixel size of one tile, taken from the selected representation's format width and height.
     */
    private int mTileWidth, mTileHeight;
    /**
     * Target for selectRepresentation, which keeps the representation whose format bitrate differs
     * least from this value.
     */
    private int mBandwidth = Integer.MAX_VALUE;
    /**
     * Zero selects the default 10% spacing branch of calculateDownloadIterations.
     */
    private float mThumbnailsPerMinute = 0;
    /**
     * Once prepared, true stops VOD after the first build and limits live passes to those aligned
     * with the first start number.
     */
    private boolean mKeepThumbnailsSpaced = false;
    private float mThumbnailsMaximumMemoryMB = 0;  // megabytes
    /**
     * Stays Long.MAX_VALUE, in effect no cap, unless a positive megabyte value is set.
     */
    private long mThumbnailsMemoryCap = Long.MAX_VALUE;  // bytes
    /**
     * Number of sprites in the selected representation over mPresentationDurationMs, or the count
     * available now when the representation gives no fixed count.
     */
    private long mSegmentCount;
    /**
     * Grid of tiles in one sprite, with first as the column count and second as the row count.
     */
    private Pair<Integer, Integer> mSpriteDimensions;
    private Timeline mCurrentTimeline;
    private DashManifest mDashManifest;
    /**
     * Background thread running prepareThumbnails; a new one starts only after the previous one
     * has finished.
     */
    private Thread mBuildThread;
    /**
     * Volatile because cancelParse sets it on the caller's thread while the build thread reads it.
     */
    private volatile boolean mIsCancelled = false;
    /**
     * Set by notifyPrepared; after it is set, downloads produce list updates instead of a new
     * view.
     */
    private volatile boolean mIsPrepared = false;
    /**
     * Stride N: pass i fetches sprite indices i, i+N, i+2N and so on. It is computed on the first
     * successful parse and kept afterwards.
     */
    private int mDownloadIterations = 0;
    /**
     * Start number seen on the first parse; live passes after preparation must match its remainder
     * modulo the stride.
     */
    private long mFirstStartNumber = -1;
    /**
     * Orders segment URLs as their segments where only the number in them differs: the shorter
     * URL first, then by text, so sprite 6 comes before sprite 11.
     */
    private static final Comparator<String> SEGMENT_URL_ORDER = (xUrl1, xUrl2) -> xUrl1.length() != xUrl2.length()
            ? Integer.compare(xUrl1.length(), xUrl2.length()) : xUrl1.compareTo(xUrl2);
    /**
     * Raw sprite bytes keyed by segment URL, in segment order. Once a sprite has been turned
     * into thumbnails, its value becomes a one-byte marker.
     */
    private TreeMap<String, byte[]> mExistingRawImagesMap = new TreeMap<>(SEGMENT_URL_ORDER);
    /**
     * Length of one thumbnail, derived once from the first sprite's duration divided by its tile
     * count.
     */
    private long mEstimatedThumbnailDurationMs = 0;
    /**
     * Bytes of thumbnail image data in the current view; cap checks add new bytes on top of this
     * figure.
     */
    private long mEstimatedThumbnailMemoryUsage = 0;
    /**
     * Expired thumbnails whose sprite is still cached, because the rest of its grid is still valid.
     */
    private int mExpiredThumbnailCount = 0;
    /**
     * Set when either byte cap would be exceeded; nothing in this class clears it, so later passes
     * return at once.
     */
    private volatile boolean mMemoryCapReached = false;
    /**
     * Dynamic flag from the previous parse, kept so that a live stream turning into VOD can be
     * detected.
     */
    private boolean mIsLiveStream = false;
    /**
     * Wall-clock start of period 0 in ms (availability start plus period start), taken on the
     * first live parse.
     */
    private long mLiveTimeOffsetMS = -1;
    private OTVThumbnailView mThumbnailView;
    /**
     * Held weakly; once the listener is collected, isCancelled reports true and the build thread
     * winds down.
     */
    private WeakReference<IOTVThumbnailListener> mThumbnailPreparationListener;

    /**
     * Only stores the context, which createThumbnailView later uses to construct the view.
     */
    public DashThumbnailParser(Context xContext) {
        OTVLog.i("DashThumbnailParser", "Enter");
        this.mContext = xContext;
        OTVLog.i("DashThumbnailParser", "Leave");
    }

    /**
     * Sets the system default bandwidth. This allows us to select a thumbnail representation
     * that is appropriate for the device and player.
     *
     * @param xBandwidth - The bandwidth measured in bits per second.
     */
    public void setBandwidth(int xBandwidth) {
        this.mBandwidth = xBandwidth;
    }

    /**
     * Sets the number of thumbnails to be displayed per minute
     *
     * @param xThumbnailsPerMinute - The number of thumbnails to be displayed per minute
     */
    public void setThumbnailsPerMinute(float xThumbnailsPerMinute) {
        OTVLog.d("DashThumbnailParser", "Enter with " + xThumbnailsPerMinute);
        this.mThumbnailsPerMinute = xThumbnailsPerMinute;
        OTVLog.d("DashThumbnailParser", "Leave");
    }

    /**
     * Sets the ability to prevent unlimited downloads when streaming,
     * thus maintaining a spaced sequential display of thumbnails.
     *
     * @param xKeepThumbnailsSpaced - Setting to true switches from a rolling thumbnail display
     *                              to a spaced sequential persistent list
     */
    public void setKeepThumbnailsSpaced(boolean xKeepThumbnailsSpaced) {
        OTVLog.d("DashThumbnailParser", "Enter");
        this.mKeepThumbnailsSpaced = xKeepThumbnailsSpaced;
        OTVLog.d("DashThumbnailParser", "Leave with " + xKeepThumbnailsSpaced);
    }

    /**
     * Set the maximum allowable memory usage (in megabytes) when creating thumbnail images
     *
     * @param xThumbnailsMaximumMemoryMB - Maximum allowable memory usage in megabytes (MB)
     */
    public void setThumbnailsMaximumMemory(float xThumbnailsMaximumMemoryMB) {
        OTVLog.d("DashThumbnailParser", "Enter");
        this.mThumbnailsMaximumMemoryMB = xThumbnailsMaximumMemoryMB;

        // A zero or negative value leaves the previous cap in place. Example: 1.5 MB gives 1.5 ×
        // 1024 × 1024 = 1572864 bytes.
        if (xThumbnailsMaximumMemoryMB > 0) {
            // Create a byte amount from the megabytes value
            this.mThumbnailsMemoryCap = (long) (xThumbnailsMaximumMemoryMB * 1024f * 1024f);
        }
        OTVLog.d("DashThumbnailParser", "Leave with " + xThumbnailsMaximumMemoryMB);
    }

    /**
     * Entry point for the first manifest and for each refresh. The listener and timeline are
     * stored first because prepareParsingParameters reads the timeline for the live duration.
     * Parsing runs on the caller's thread, while downloads run on mBuildThread.
     */
    public void parse(String xUrl, String xManifest, IOTVThumbnailListener xThumbnailPreparationListener, Timeline xTimeline) {
        mThumbnailPreparationListener = new WeakReference<>(xThumbnailPreparationListener);
        mCurrentTimeline = xTimeline;

        if (prepareParsingParameters(xUrl, xManifest)) {
            // Notify receiver we're about to start downloading the thumbnails
            if (!mIsPrepared) {
                OTVLog.d("DashThumbnailParser", "Preparing thumbnails...");
                notifyPreparing();
            } else if (mIsLiveStream && !mDashManifest.dynamic && mThumbnailView != null) {
                // it was a live stream and has now become VOD
                OTVLog.i("DashThumbnailParser", "Stream becomes VOD from Live. timeOffsetMs : " + mLiveTimeOffsetMS);
                mThumbnailView.updateStartTimeForVOD(mLiveTimeOffsetMS);
            }

            // Must come after the live-to-VOD check above, which reads the value left by the
            // previous parse.
            mIsLiveStream = mDashManifest.dynamic;
            // At the first time of preparing, the mLiveTimeOffsetMS should be -1
            if (mLiveTimeOffsetMS == -1 && mIsLiveStream) {
                mLiveTimeOffsetMS = mDashManifest.availabilityStartTimeMs + mDashManifest.getPeriod(0).startMs;
            }


            // While an earlier pass is still running, no second thread starts and this refresh
            // triggers no download of its own.
            if (mBuildThread == null || !mBuildThread.isAlive()) {
                mBuildThread = new Thread(this::prepareThumbnails);
                mBuildThread.start();
            }
        } else {
            OTVLog.d("DashThumbnailParser", "No thumbnails found");
            notifyNoThumbnails();
        }
    }

    /**
     * Blocks the caller until the build thread ends. The flag is not reset anywhere in this class,
     * so later parse calls start threads that return at once.
     */
    public void cancelParse() {
        mIsCancelled = true;

        if (mBuildThread != null) {
            try {
                mBuildThread.join();
            } catch (InterruptedException e) {
                OTVLog.w("DashThumbnailParser", "thread interrupted");
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Fills the parsing state in a fixed order: the manifest, then the duration, representation,
     * segment count, grid and tile size. Each step needs the one before it, and the method returns
     * false at the first unusable value.
     */
    boolean prepareParsingParameters(String xMpdUrl, String xMpdUrlResponse) {
        DashManifest xDashManifest = MpdParser.parseDashManifest(xMpdUrl, xMpdUrlResponse);

        if (xDashManifest == null) {
            OTVLog.w("DashThumbnailParser", "Could not parse manifest");
            return false;
        }

        this.mDashManifest = xDashManifest;

        this.mThumbnailRepresentations = traversePeriodsForThumbnails(xDashManifest);
        // A live duration comes from the timeline window; a VOD duration comes from period 0 of
        // the manifest.
        if (this.mDashManifest.dynamic) {
            mPresentationDurationMs = getPresentationDurationMs();
        } else {
            mPresentationDurationMs = xDashManifest.getPeriodDurationMs(0);
        }

        // An unknown duration, which the library gives as a negative C.TIME_UNSET, also ends up
        // below 1 and is rejected here.
        if (this.mPresentationDurationMs < 1) {
            OTVLog.w("DashThumbnailParser", "Bad presentation duration - " + (mPresentationDurationMs / 1_000));
            return false;
        }

        this.selectRepresentation();

        if (this.mSelectedRepresentation == null) {
            return false;
        }

        // Needs mPresentationDurationMs from above, because the count covers exactly that span.
        this.mSegmentCount = this.getSegmentCount(this.mSelectedRepresentation);
        this.mSpriteDimensions = this.parseSpriteDimensions();

        // If we couldn't find sprite dimensions, set them to minimums.
        if (this.mSpriteDimensions == null || mSpriteDimensions.first <= 0 || mSpriteDimensions.second <= 0) {
            OTVLog.w("DashThumbnailParser", "tile Size is invalid, Use default value (1,1) ");
            this.mSpriteDimensions = Utils.createPair(1, 1);
        }

        Format xFormat = this.mSelectedRepresentation.format;
        this.mTileWidth = xFormat.width;
        this.mTileHeight = xFormat.height;

        // Rejects oversized tile sizes before any download and reports error 2 to the listener.
        if (mTileWidth > 65536 || mTileHeight > 65536) {
            OTVLog.w("DashThumbnailParser", "The tile dimension is invalid, width = " + mTileWidth + ", height = " + mTileHeight);
            notifyError(2);
            return false;
        }

        // how many iterations of thumbnail downloads required
        if (mDownloadIterations == 0) {
            mDownloadIterations = calculateDownloadIterations();
        }

        // first start number, required to be saved
        if (mFirstStartNumber < 0) {
            mFirstStartNumber = getStartNumber(mSelectedRepresentation);
        }

        return true;
    }

    /**
     * Runs on mBuildThread. Each pass i downloads sprites i, i+N and so on after the current start
     * number, then hands them to handleThumbnailDownload. It returns as soon as a cancel or a
     * reached cap is seen.
     */
    private void prepareThumbnails() {

        if (isCancelled() || mMemoryCapReached) {
            return;
        }

        // Recomputed on every run, so for live streams it follows the moving window.
        long startNumber = getStartNumber(mSelectedRepresentation);

        OTVLog.d("DashThumbnailParser", "Parsing through " + mDownloadIterations + " iterations (spacing)");

        for (int i = 0; i < mDownloadIterations; i++) {
            if (mIsPrepared && mKeepThumbnailsSpaced) {
                if (!mDashManifest.dynamic) {
                    OTVLog.d("DashThumbnailParser", "Keeping spaced thumbnails in VOD / Catchup");
                    break;
                } else if ((i + startNumber) % mDownloadIterations != mFirstStartNumber % mDownloadIterations) {
                    OTVLog.d("DashThumbnailParser", "Iteration " + i + " not required for Live / Startover");
                    continue;
                }
            }

            List<String> uriList = generateUriList(startNumber, i);
            if (isCancelled() || mMemoryCapReached) {
                return;
            }
            // i + startNumber is the segment number of the first sprite in this pass, and sprite
            // numbering is based on it.
            handleThumbnailDownload(uriList, i + startNumber);
        }
    }

    /**
     * Returns the stride between downloaded sprites. Example with a rate set: 60 sprites of 5x5
     * give 1500 thumbnails over 30 minutes, and 1500 / 10 per minute / 30 gives 5. Every fifth
     * sprite is then fetched per pass, 12 sprites in all.
     */
    private int calculateDownloadIterations() {
        OTVLog.d("DashThumbnailParser", "period duration = " + (mPresentationDurationMs / 1000) + " seconds");

        if (mThumbnailsPerMinute != 0) {
            int downloadIterations = (int) Math.ceil((this.mSegmentCount * this.mSpriteDimensions.first * this.mSpriteDimensions.second * 1.0f) / this.mThumbnailsPerMinute /
                    (1.0f * mPresentationDurationMs / 1000 / 60));
            OTVLog.d("DashThumbnailParser", "For " + mThumbnailsPerMinute +
                    " tn/min and " + this.mSegmentCount + " sprites of " +
                    this.mSpriteDimensions.first + "x" + this.mSpriteDimensions.second +
                    ", we calculated " + downloadIterations + " iterations");

            OTVLog.d("DashThumbnailParser", "Initially there should be " + (int) Math.ceil((double) this.mSegmentCount / downloadIterations) + " sprites downloaded");
            return downloadIterations;
        } else {
            // With no rate set: 25 sprites give 2.5, and ceil(25 / 2.5) = 10, so one sprite in ten
            // per pass. Below 10 sprites the quotient falls under 1 and a stride of 1 fetches all
            // of them.
            float percentageOfThumbnailsToDisplay = 10;
            float spriteNumberForDisplay = 1.0f * this.mSegmentCount / percentageOfThumbnailsToDisplay;

            int downloadIterations;
            if (spriteNumberForDisplay < 1) {
                downloadIterations = 1;
            } else {
                downloadIterations = (int) Math.ceil((1.0f * this.mSegmentCount) / spriteNumberForDisplay);
            }

            OTVLog.d("DashThumbnailParser", "For default thumbnail spacing (10%) and " + this.mSegmentCount + " sprites , we calculated " + downloadIterations + " iterations");
            OTVLog.d("DashThumbnailParser", "Initially there should be " + (int) Math.ceil((double) this.mSegmentCount / downloadIterations) + " sprites downloaded");
            return downloadIterations;
        }
    }

    /**
     * With a single window, the live duration comes from that window; with several windows, period
     * 0 is used instead. An unknown window duration gives a negative value, which
     * prepareParsingParameters then rejects.
     */
    private long getPresentationDurationMs() {
        int windowCount = mCurrentTimeline.getWindowCount();
        if (1 == windowCount) {
            Timeline.Window window = new Timeline.Window();
            mPresentationDurationMs = (mCurrentTimeline.getWindow(0, window)).durationUs / 1000;

            OTVLog.d("DashThumbnailParser", "Presentation duration from timeline is " + (mPresentationDurationMs / 1000) + " seconds");
            OTVLog.d("DashThumbnailParser", "timeShiftBufferDepth from MPD file is " + (mDashManifest.timeShiftBufferDepthMs / 1000) + " seconds");
        } else {
            mPresentationDurationMs = mDashManifest.getPeriodDurationMs(0);
            OTVLog.w("DashThumbnailParser", "Player SDK doesn't support multiple windows (" + windowCount + ") in one timeline yet.");
        }

        // The duration is capped at the time-shift buffer depth when the manifest gives one, so a
        // 2-hour window with a 30-minute buffer yields 30 minutes. This method also writes
        // mPresentationDurationMs besides returning it.
        if (mDashManifest.timeShiftBufferDepthMs != C.TIME_UNSET && mPresentationDurationMs > mDashManifest.timeShiftBufferDepthMs) {
            OTVLog.d("DashThumbnailParser", "Using timeShiftBufferDepth as duration");
            mPresentationDurationMs = mDashManifest.timeShiftBufferDepthMs;
        } else {
            OTVLog.d("DashThumbnailParser", "Using mPresentationDurationMs from timeline as duration");
        }

        return mPresentationDurationMs;
    }

    /**
     * The first batch builds the view and reports it as prepared. Later batches evict expired
     * sprites, cut only the new sprites, and send them to the listener as an update.
     */
    private void handleThumbnailDownload(List<String> xUrlList, long startNumber) {
        OTVLog.d("DashThumbnailParser", "Downloading thumbnail sprites...");
        TreeMap<String, byte[]> xImagesMap = batchDownloadImages(xUrlList);
        OTVLog.d("DashThumbnailParser", "Sprites downloaded.");

        // An empty map means the batch was cancelled, failed or hit the cap, or that the URL list
        // was empty; nothing is reported from here.
        if (xImagesMap.isEmpty() || mMemoryCapReached) {
            return;
        }

        if (!mIsPrepared) {
            OTVLog.i("DashThumbnailParser", "Generate Thumbnails with Tiles from " + estimateTotalSpriteMemory() + " bytes in "
                    + xImagesMap.size() + " sprites");
            this.mThumbnailView = createThumbnailView(xImagesMap, startNumber);
            // The view's thumbnails are the starting figure for the next cap checks.
            mEstimatedThumbnailMemoryUsage = estimateThumbnailMemory();

            if (!isCancelled() && !mMemoryCapReached) {
                notifyPrepared(mThumbnailView);
            }
        } else {
            // Removal takes entries from the front of the cache, the earliest sprites. A sprite
            // goes once all the thumbnails of its grid have expired, counting those that expired
            // on earlier updates. The thumbnail count is passed to the listener with the new
            // thumbnails.
            int removeCount = calculateRemoveCount();
            int thumbnailsPerSprite = mSpriteDimensions.first * mSpriteDimensions.second;
            mExpiredThumbnailCount += removeCount;
            // Example: a 5x5 grid holds 25 thumbnails. 30 newly expired plus 0 carried gives one
            // sprite to evict, and 5 carry over to the next update.
            int expiredSpriteCount = mExpiredThumbnailCount / thumbnailsPerSprite;
            mExpiredThumbnailCount %= thumbnailsPerSprite;

            for (int i = 0; i < expiredSpriteCount; i++) {
                Map.Entry<String, byte[]> removed = mExistingRawImagesMap.pollFirstEntry();

                if (removed != null && removed.getKey() != null) {
                    OTVLog.d("DashThumbnailParser", "Removed old entry for url " + removed.getKey());
                }
            }

            OTVLog.i("DashThumbnailParser", "Estimated sprite memory used: " + estimateTotalSpriteMemory() + " bytes in "
                    + mExistingRawImagesMap.size() + " sprites");

            // Sprites that were already cut hold the one-byte marker and are skipped, so only new
            // sprites yield thumbnails.
            List<OTVThumbnail> tnList = generateThumbnailsFromSprites(xImagesMap, startNumber);
            if (!tnList.isEmpty()) {
                notifyUpdateThumbnailList(tnList, removeCount);
                mEstimatedThumbnailMemoryUsage = estimateThumbnailMemory();
                OTVLog.i("DashThumbnailParser", "Updated thumbnail view with " + tnList.size() + " thumbnail(s). Estimated memory used: " + mEstimatedThumbnailMemoryUsage + " bytes");
            } else {
                OTVLog.d("DashThumbnailParser", "No thumbnails to add");
            }
        }
    }

    /**
     * Always returns a view, which stays empty when the sprites yield no thumbnails.
     */
    OTVThumbnailView createThumbnailView(TreeMap<String, byte[]> xImagesList, long startNumber) {
        OTVThumbnailView retVal = new OTVThumbnailView(mContext);

        List<OTVThumbnail> thumbnails = generateThumbnailsFromSprites(xImagesList, startNumber);
        if (!thumbnails.isEmpty()) {
            OTVLog.i("DashThumbnailParser", "Created thumbnail view with " + thumbnails.size() + " thumbnail(s). Estimated memory used: " + calculateMemoryInThumbnailList(thumbnails) + " bytes");
            retVal.setThumbnails(thumbnails);
        } else {
            OTVLog.w("DashThumbnailParser", "No thumbnails to set");
        }

        return retVal;
    }

    /**
     * Builds URLs for indices xStartIndex, xStartIndex+N, and so on below mSegmentCount, offset by
     * the start number and resolved against the first base URL. Example: start 100, index 2,
     * stride 5 and 12 sprites give segments 102 and 107.
     */
    private List<String> generateUriList(long xStartNumber, int xStartIndex) {
        List<String> xUrlList = new ArrayList<>();

        for (long xIndex = xStartIndex; xIndex < mSegmentCount; xIndex += mDownloadIterations) {
            RangedUri xRangedUri = this.mSelectedRepresentation.getSegmentUrl(xIndex + xStartNumber);
            String xSegmentUrl = xRangedUri.resolveUriString(this.mSelectedRepresentation.baseUrls.get(0).url);
            xUrlList.add(xSegmentUrl);
        }

        OTVLog.d("DashThumbnailParser", "Thumbnails downloadable URI list contains " + xUrlList.size() + " sprites");

        return xUrlList;
    }

    /**
     * Ties keep the earlier representation, because only a strictly smaller difference replaces
     * the current best.
     */
    private void selectRepresentation() {
        if (mThumbnailRepresentations.isEmpty()) {
            mSelectedRepresentation = null;
            return;
        }

        Representation.MultiSegmentRepresentation bestRepresentation = mThumbnailRepresentations.get(0);
        for (Representation.MultiSegmentRepresentation representation : mThumbnailRepresentations) {
            if (Math.abs(representation.format.bitrate - mBandwidth) < Math.abs(bestRepresentation.format.bitrate - mBandwidth)) {
                bestRepresentation = representation;
            }
        }
        mSelectedRepresentation = bestRepresentation;
    }

    /**
     * Downloads each URL not already cached, one after another on the calling thread. Only new raw
     * bytes count toward the cap, added to the thumbnail baseline. Cancellation or an HTTP failure
     * empties the cache and returns an empty map; reaching the cap returns an empty map but keeps
     * the cache.
     */
    TreeMap<String, byte[]> batchDownloadImages(List<String> xUrlList) {
        TreeMap<String, byte[]> xImageMap = new TreeMap<>(SEGMENT_URL_ORDER);
        long newMemoryUse = this.mEstimatedThumbnailMemoryUsage;

        for (String url : xUrlList) {
            if (isCancelled()) {
                mExistingRawImagesMap = new TreeMap<>(SEGMENT_URL_ORDER);
                return new TreeMap<>();
            }

            if (mExistingRawImagesMap.containsKey(url)) {
                // The cached value may be the one-byte marker, which generateThumbnailsFromSprites
                // skips, so a sprite is never cut twice.
                xImageMap.put(url, mExistingRawImagesMap.get(url));
                continue;
            }

            OTVLog.d("DashThumbnailParser", "Downloading thumbnail sprite from " + url);
            SimpleHttpRequest xRequest = new SimpleHttpRequest(url, null, null);
            xRequest.makeRequest(SimpleHttpRequest.HTTP_METHOD.GET);

            if (xRequest.getResponseCode() == HttpURLConnection.HTTP_OK) {
                int currentMemoryUse = xRequest.getResponseData().length;
                long updatedTotalMemoryUse = currentMemoryUse + newMemoryUse;
                if (updatedTotalMemoryUse <= this.mThumbnailsMemoryCap) {
                    xImageMap.put(url, xRequest.getResponseData());
                    newMemoryUse = updatedTotalMemoryUse;
                } else {
                    OTVLog.e("DashThumbnailParser", "Latest download of sprite " + url + " is " + currentMemoryUse + " bytes and the total memory usage of " + newMemoryUse + " bytes will exceed the cap of " + mThumbnailsMemoryCap + " bytes");
                    this.mMemoryCapReached = true;
                    notifyError(4);
                    return new TreeMap<>();
                }
            } else {
                OTVLog.w("DashThumbnailParser", "Error downloading thumbnail sprite from " + url + ". Response code: " + xRequest.getResponseCode());
                this.notifyError(1);
                mExistingRawImagesMap = new TreeMap<>(SEGMENT_URL_ORDER);
                return new TreeMap<>();
            }
        }

        // The cache is updated only after the whole batch has succeeded, so a batch that fails
        // partway leaves nothing behind.
        mExistingRawImagesMap.putAll(xImageMap);

        return xImageMap;
    }

    private IOTVThumbnailListener getListener() {
        return mThumbnailPreparationListener == null ? null : mThumbnailPreparationListener.get();
    }

    /**
     * A collected listener counts as cancelled, so dropping the listener is enough to stop the
     * work.
     */
    private boolean isCancelled() {
        return mIsCancelled || getListener() == null;
    }

    private void notifyNoThumbnails() {
        IOTVThumbnailListener xPreparationListener = this.getListener();
        if (xPreparationListener != null) {
            if (!this.isCancelled()) {
                xPreparationListener.noThumbnails();
            }
        }
    }

    private void notifyPreparing() {
        IOTVThumbnailListener xPreparationListener = this.getListener();
        if (xPreparationListener != null) {
            if (!this.isCancelled()) {
                xPreparationListener.preparing();
            }
        }
    }

    /**
     * The view is recorded and mIsPrepared set only when the callback is actually delivered;
     * otherwise the next batch builds a new view again.
     */
    private void notifyPrepared(OTVThumbnailView xThumbnailView) {
        IOTVThumbnailListener xPreparationListener = this.getListener();
        if (xPreparationListener != null) {
            if (!this.isCancelled()) {
                xPreparationListener.prepared(xThumbnailView);
                // save the thumbnail view
                mThumbnailView = xThumbnailView;
                mIsPrepared = true;
            }
        }
    }

    private void notifyError(int xErrorID) {
        IOTVThumbnailListener xPreparationListener = this.getListener();
        if (xPreparationListener != null) {
            if (!this.isCancelled()) {
                xPreparationListener.error(xErrorID);
            }
        }
    }

    /**
     * Unlike the other notifiers, this one is also silenced once the memory cap has been reached.
     */
    private void notifyUpdateThumbnailList(List<OTVThumbnail> xOTVThumbnails, int xRemoveCount) {
        IOTVThumbnailListener xPreparationListener = this.getListener();
        if (xPreparationListener != null) {
            if (!this.isCancelled() && !mMemoryCapReached) {
                xPreparationListener.thumbnailsUpdate(xOTVThumbnails, xRemoveCount);
            }
        }
    }

    /**
     * For VOD, returns the representation's first segment number. For live streams with an
     * explicit list, returns the first segment available at the current wall-clock time in µs. For
     * template segments, returns the segment holding the window start, and 0 when there is no
     * index.
     */
    private long getStartNumber(Representation.MultiSegmentRepresentation xRepresentation) {
        long retVal;

        if (mDashManifest != null && mDashManifest.dynamic) {
            if (xRepresentation.getIndex() != null) {
                if (xRepresentation.isExplicit()) {
                    retVal = xRepresentation.getIndex().getFirstAvailableSegmentNum(mDashManifest.getPeriodDurationUs(0), System.currentTimeMillis() * 1000);
                } else {
                    // for implicit segment
                    Timeline.Window xWindow = new Timeline.Window();
                    Timeline.Period xPeriod = new Timeline.Period();
                    mCurrentTimeline.getPeriod(0, xPeriod);
                    int index = xPeriod.windowIndex;
                    this.mCurrentTimeline.getWindow(index, xWindow);
                    // The window start is wall-clock time; the index counts from the period start.
                    long xStartTimeUs = Util.msToUs(xWindow.windowStartTimeMs - mDashManifest.availabilityStartTimeMs - mDashManifest.getPeriod(0).startMs);

                    retVal = xRepresentation.getIndex().getSegmentNum(xStartTimeUs, mDashManifest.getPeriodDurationUs(0));
                }
            } else {
                retVal = 0;
            }
        } else {
            retVal = xRepresentation.getFirstSegmentNum();
        }

        return retVal;
    }

    /**
     * Live only: counts the view's thumbnails whose start plus the estimated duration lies before
     * the window's wall-clock start in ms. Example: with 4000 ms per thumbnail, a thumbnail
     * starting 5000 ms before the window start is counted. VOD, or no view yet, gives 0.
     */
    @SuppressLint("DefaultLocale")
    private int calculateRemoveCount() {
        int retVal = 0;

        if (mDashManifest != null && mDashManifest.dynamic) {
            Timeline.Window xWindow = new Timeline.Window();
            Timeline.Period xPeriod = new Timeline.Period();

            mCurrentTimeline.getPeriod(0, xPeriod);
            int index = xPeriod.windowIndex;
            this.mCurrentTimeline.getWindow(index, xWindow);

            if (mThumbnailView != null) {
                List<OTVThumbnail> xThumbnails = mThumbnailView.getThumbnails();

                for (int i = 0; i < xThumbnails.size(); i++) {
                    if ((xThumbnails.get(i).startTime + mEstimatedThumbnailDurationMs) < xWindow.windowStartTimeMs) {
                        retVal++;
                        OTVLog.i("DashThumbnailParser", String.format("Entry for %d to be removed", xThumbnails.get(i).startTime));
                    }
                }
            }
        }

        return retVal;
    }

    /**
     * A null map fails silently, while a missing representation also reports error 2.
     */
    private boolean checkTilesAvailable(TreeMap<String, byte[]> xTilesData) {
        if (xTilesData == null) {
            return false;
        } else if (mSelectedRepresentation == null) {
            OTVLog.w("DashThumbnailParser", "The selected representation is null");
            this.notifyError(2);
            return false;
        }

        return true;
    }

    /**
     * Cuts each sprite in the map, in segment order, into thumbnails and checks the thumbnail byte
     * cap after each sprite. Any sprite that fails to cut discards the whole result, and reaching
     * the cap returns an empty list.
     */
    private List<OTVThumbnail> generateThumbnailsFromSprites(TreeMap<String, byte[]> xSpritesImageMap, long xStartNumber) {
        List<OTVThumbnail> thumbnailList = new ArrayList<>();

        if (!checkTilesAvailable(xSpritesImageMap)) {
            return thumbnailList;
        }

        int xSpriteNumberOffset = 0;
        // The baseline is the data already in the view, so the cap covers old and new thumbnails
        // together.
        long newMemoryUse = this.mEstimatedThumbnailMemoryUsage;

        for (Map.Entry<String, byte[]> imageEntry : xSpritesImageMap.entrySet()) {
            if (isCancelled() || mMemoryCapReached) {
                break;
            }

            // Numbering follows the map's segment order. With start 100 and 5 iterations, the
            // entries are sprites 100, 105, 110 and so on.
            long currentSpriteNumber = xSpriteNumberOffset * mDownloadIterations + xStartNumber;
            byte[] xImageBytes = imageEntry.getValue();
            // dummy content, too short
            if (xImageBytes == null || xImageBytes.length <= 1) {
                // The offset still advances, so the sprites after a skipped one keep their correct
                // numbers.
                xSpriteNumberOffset += 1;
                continue;
            }

            OTVLog.d("DashThumbnailParser", "Extract Thumbnails from sprite " + currentSpriteNumber + " start is " + xStartNumber);
            List<OTVThumbnail> xSingleList = extractThumbnailsFromOneSprite(xImageBytes, currentSpriteNumber);
            if (xSingleList.isEmpty()) {
                OTVLog.w("DashThumbnailParser", "Generate thumbnails failed.");
                thumbnailList.clear();
                return thumbnailList;
            } else {
                long latestMemoryUse = 0;
                for (OTVThumbnail xThumbnail : xSingleList) {
                    latestMemoryUse += xThumbnail.getImageData().length;
                }

                long updatedTotalMemoryUse = newMemoryUse + latestMemoryUse;
                if (updatedTotalMemoryUse > this.mThumbnailsMemoryCap) {
                    OTVLog.e("DashThumbnailParser", "Latest creation of thumbnail images is " + latestMemoryUse + " bytes and the total memory usage of " + newMemoryUse + " bytes will exceed the cap of " + mThumbnailsMemoryCap + " bytes");
                    this.mMemoryCapReached = true;
                    notifyError(4);
                    return new ArrayList<>();
                }

                thumbnailList.addAll(xSingleList);
                // Keeps the key but drops the raw bytes. Later batches then treat the URL as
                // cached and skip the download, and eviction still counts the entry.
                mExistingRawImagesMap.put(imageEntry.getKey(), new byte[]{0});
                newMemoryUse = updatedTotalMemoryUse;
                xSpriteNumberOffset += 1;
            }
        }

        return thumbnailList;
    }

    /**
     * Explicit segment lists reject numbers above the count. Live start times are moved to wall
     * clock in µs. Example: availability start 1000 ms, period start 500 ms and segment time
     * 20000000 µs give 21500000 µs.
     */
    private List<OTVThumbnail> extractThumbnailsFromOneSprite(byte[] xImageBytes, long xSpriteNumber) {
        List<OTVThumbnail> retVal;
        long xSpriteStartUs;

        if (xSpriteNumber > this.mSegmentCount && this.mSelectedRepresentation.isExplicit()) {
            OTVLog.e("DashThumbnailParser", "Error building thumbnails: attempted to retrieve " + xSpriteNumber + " of " + this.mSegmentCount);
            this.notifyError(2);

            return Collections.emptyList();
        } else {
            xSpriteStartUs = this.mSelectedRepresentation.getTimeUs(xSpriteNumber);
            //here we need use system absolute time, else historical positions will be -ve
            if (mDashManifest.dynamic) {
                xSpriteStartUs += (mDashManifest.availabilityStartTimeMs * 1000); //this is in ms, bring to us
                xSpriteStartUs += (mDashManifest.getPeriod(0).startMs * 1000); //also need add the head time, this is in ms, bring to us
            }
            long duration;
            try {
                // The period duration is passed as unknown.
                duration = this.mSelectedRepresentation.getDurationUs(xSpriteNumber, C.TIME_UNSET);
                if (this.mEstimatedThumbnailDurationMs == 0) {
                    // Example: a 100000000 µs sprite with a 5x5 grid gives 4000000 µs per tile,
                    // which is 4000 ms.
                    mEstimatedThumbnailDurationMs = Util.usToMs(duration / ((long) mSpriteDimensions.first * mSpriteDimensions.second));
                }
                ThumbnailBuilder builder = ThumbnailBuilder.createBuilder(xSpriteStartUs, duration, mSpriteDimensions.first, mSpriteDimensions.second, mTileWidth, mTileHeight, xImageBytes);
                retVal = builder.build();
            } catch (IllegalArgumentException e) {
                OTVLog.w("DashThumbnailParser", "Error building thumbnails: " + e.getMessage());
                this.notifyError(2);
                return Collections.emptyList();
            } catch (OutOfMemoryError e) {
                OTVLog.w("DashThumbnailParser", "Error building thumbnails: " + e.getMessage());
                this.notifyError(3);
                return Collections.emptyList();
            }

            return retVal;
        }
    }

    /**
     * Collects representations from image adaptation sets in every period, keeping only
     * multi-segment ones; single-segment representations are skipped.
     */
    List<Representation.MultiSegmentRepresentation> traversePeriodsForThumbnails(DashManifest xDashManifest) {
        List<Representation.MultiSegmentRepresentation> xReturnList = new ArrayList<>();

        int periodCount = xDashManifest.getPeriodCount();
        for (int i = 0; i < periodCount; i++) {
            Period xPeriod = xDashManifest.getPeriod(i);
            traverseAdaptationSetsForThumbnails(xReturnList, xPeriod);
        }

        return xReturnList;
    }

    private void traverseAdaptationSetsForThumbnails(List<Representation.MultiSegmentRepresentation> xReturnList, Period xPeriod) {
        for (AdaptationSet adaptationSet : xPeriod.adaptationSets) {
            if (adaptationSet.type == C.TRACK_TYPE_IMAGE) {
                traverseRepresentationsForThumbnails(xReturnList, adaptationSet);
            }
        }
    }

    private void traverseRepresentationsForThumbnails(List<Representation.MultiSegmentRepresentation> xReturnList, AdaptationSet xAdaptationSet) {
        for (Representation r : xAdaptationSet.representations) {
            if (r instanceof Representation.MultiSegmentRepresentation) {
                xReturnList.add((Representation.MultiSegmentRepresentation) r);
            }
        }
    }

    /**
     * The DASH-IF tile counts take priority. Otherwise a label such as "5x4" gives (5, 4). A null
     * label gives (-1, -1), and a label without exactly two parts, or with parts that are not
     * numbers, gives null; prepareParsingParameters replaces both results with (1, 1).
     */
    private Pair<Integer, Integer> parseSpriteDimensions() {
        String[] xSpriteDimensionsArr;
        Pair<Integer, Integer> xReturnPair = null;

        // The DASH-IF thumbnail_tile property gives the grid when the manifest has one.
        Format format = mSelectedRepresentation.format;
        if (format.tileCountHorizontal != Format.NO_VALUE && format.tileCountVertical != Format.NO_VALUE) {
            return Utils.createPair(format.tileCountHorizontal, format.tileCountVertical);
        }

        String label = format.label;
        try {
            xSpriteDimensionsArr = label.split("x");
        } catch (NullPointerException xException) {
            OTVLog.e("DashThumbnailParser", xException.getMessage());
            return Utils.createPair(-1, -1);
        }

        try {
            if (xSpriteDimensionsArr.length == 2) {
                xReturnPair = Utils.createPair(Integer.parseInt(xSpriteDimensionsArr[0]), Integer.parseInt(xSpriteDimensionsArr[1]));
            }
        } catch (Exception xException) {
            OTVLog.w("DashThumbnailParser", xException.getMessage());
        }

        return xReturnPair;
    }

    /**
     * Asks for the fixed count over the duration in µs. Example: 1800000 ms gives 1800000000 µs. A
     * result of -1, for an unbounded index, falls back to the count available at the current
     * wall-clock time.
     */
    private long getSegmentCount(Representation.MultiSegmentRepresentation xRepresentation) {
        OTVLog.d("DashThumbnailParser", "Enter");

        long xReturnCount = xRepresentation.getSegmentCount(this.mPresentationDurationMs * 1000);
        if (xReturnCount == -1) {
            OTVLog.w("DashThumbnailParser", "Can not get segment count from representation.");
            xReturnCount = xRepresentation.getAvailableSegmentCount(this.mPresentationDurationMs * 1000, System.currentTimeMillis() * 1000);
        }

        OTVLog.d("DashThumbnailParser", "Leave with " + xReturnCount);
        return xReturnCount;
    }

    /**
     * Needs a view to exist; it is called only after createThumbnailView or once prepared.
     */
    private long estimateThumbnailMemory() {
        return calculateMemoryInThumbnailList(mThumbnailView.getThumbnails());
    }

    /**
     * A null list or null image data is logged, and the sum counted so far is returned.
     */
    private long calculateMemoryInThumbnailList(List<OTVThumbnail> xThumbnails) {
        long xTotalMemoryAssessment = 0;
        try {
            for (OTVThumbnail xThumbnail : xThumbnails) {
                xTotalMemoryAssessment += xThumbnail.getImageData().length;
            }
        } catch (NullPointerException e) {
            OTVLog.w("DashThumbnailParser", "NullPointerException", e);
        }
        return xTotalMemoryAssessment;
    }

    /**
     * Each one-byte marker adds 1, so the total includes the cut sprites still held as markers.
     */
    private long estimateTotalSpriteMemory() {
        long xTotalMemoryAssessment = 0;
        try {
            for (Map.Entry<String, byte[]> entry : mExistingRawImagesMap.entrySet()) {
                xTotalMemoryAssessment += entry.getValue().length;
            }
        } catch (NullPointerException e) {
            OTVLog.w("DashThumbnailParser", "NullPointerException", e);
        }
        return xTotalMemoryAssessment;
    }
}
