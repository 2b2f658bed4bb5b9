/*
 * Relays ExoPlayer media source load events to the SDK's listeners. Load start and load stall
 * become info events on an OnInfoListener, and load completions report the requested and loaded
 * URIs. Load errors become HTTP error and HTTP processing statistics, and video or default track
 * format changes report the new bitrate. onLoadStarted stores the start time that onLoadError uses
 * for its duration, and onLoadCompleted clears the stalled flag that checkStalledEvent sets, so
 * the stall event can fire again only after a successful load. The three listeners are optional,
 * and each is checked for null before use.
 */
package dorsafen.otv.sdk;

import android.media.MediaPlayer;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Clock;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Map;

import dorsafen.otv.sdk.statistics.HTTPProcessing;
import dorsafen.otv.sdk.utility.ExceptionContent;
import dorsafen.otv.sdk.utility.Utils;

final class MediaSourceEventListenerImp implements MediaSourceEventListener {

    private static final String TAG = "OTVSourceEventListener";
    /**
     * Held weakly so this listener does not keep the player reachable; get() returns null once the
     * player is collected, so code that calls into the player checks for that.
     */
    private final WeakReference<OTVMediaPlayer> mMediaPlayer;
    private OTVVideoView.OnNetworkStatisticsListener mNetworkStatisticsListener;
    private OTVMediaPlayer.SourceBitrateChangedListener mSourceBitrateChangedListener;

    private MediaPlayer.OnInfoListener mOnInfoListener;
    /**
     * Set when the stalled event fires and cleared by onLoadCompleted, so a run of read timeouts
     * gives one stalled event until some load completes.
     */
    private boolean mStalledEventFired = false;
    /**
     * Set once the load start event fires; this class never clears it, so that event fires at most
     * once per listener instance.
     */
    private boolean mLoadStartFired = false;
    /**
     * Wall-clock start of the most recent load, read by onLoadError; it stays 0 until the first
     * onLoadStarted.
     */
    private long mLoadStartTime = 0;

    MediaSourceEventListenerImp(OTVMediaPlayer mediaPlayer) {
        OTVLog.i(TAG, "Enter");
        mMediaPlayer = new WeakReference<>(mediaPlayer);
        OTVLog.i(TAG, "Leave");
    }

    void setNetworkStatisticsListener(OTVVideoView.OnNetworkStatisticsListener listener) {
        mNetworkStatisticsListener = listener;
    }

    void setSourceBitrateChangedListener(OTVMediaPlayer.SourceBitrateChangedListener listener) {
        mSourceBitrateChangedListener = listener;
    }

    void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    @Override
    public void onLoadStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        OTVLog.d(TAG, "Load Started");
        // Overwritten on each load start, so onLoadError measures from the most recently started
        // load.
        mLoadStartTime = Clock.DEFAULT.currentTimeMillis();

        // 798: load start info event, fired only once
        if (mOnInfoListener != null && !mLoadStartFired) {
          mLoadStartFired = true;
          mOnInfoListener.onInfo(mMediaPlayer.get(), 798, 0);
        }
    }

    @Override
    public void onLoadCompleted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        // Clearing the flag here re-arms checkStalledEvent after any successful load.
        mStalledEventFired = false;

        if (mNetworkStatisticsListener != null) {
          // dataSpec.uri is the URI that was requested, while loadEventInfo.uri is the one data
          // was read from; the two differ when a redirect occurred.
          String requestedUri = loadEventInfo.dataSpec.uri.toString();
          String loadedUri = loadEventInfo.uri.toString();
          mNetworkStatisticsListener.onUrlChanged(requestedUri, loadedUri);
          OTVLog.d(TAG, "Load Completed :" + loadedUri);
        }
    }

    @Override
    public void onLoadCanceled(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        OTVLog.d(TAG, "Load Canceled");
    }

    @Override
    public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
	    // Duration is measured from the last onLoadStarted; for example, a start at 1000 ms and an
	    // error at 1450 ms give 450 ms.
	    long loadEndTime = Clock.DEFAULT.currentTimeMillis();
        long duration = loadEndTime - mLoadStartTime;

        String uri = loadEventInfo.uri.toString();
        OTVLog.e(TAG, "Enter with loadEventInfo.uri = " + uri + " IOException =  " + error.getMessage() + ", wasCanceled = " + wasCanceled);

        // parseException reduces the IOException to a type, code and message, which both
        // notifications below use.
        ExceptionContent exception = Utils.parseException(error);
        OTVLog.e(TAG, "exception type = " + exception.getType() + ", code = " + exception.getCode() + ", message = " + exception.getMessage());

        // type 1: HTTP error
        if (exception.getType() == 1 && exception.getCode() >= 400) {
          // A type-1 code of 400 or more reaches onHttpError; for example, 404 does and 304 does
          // not.
          if (mNetworkStatisticsListener != null) {
            mNetworkStatisticsListener.onHttpError(exception.getCode(), exception.getMessage());
          }
        }

        // HTTP processing statistics are reported for every load error, whatever its type or code,
        // as long as a statistics listener is set.
        if (mNetworkStatisticsListener != null) {
          String mimeType = getMimeType(loadEventInfo, uri);
          HTTPProcessing httpProcessing;
          if (exception.getCode() >= 400 && (error instanceof HttpDataSource.InvalidResponseCodeException)) {
            // Only an invalid response code exception carries the response body
            final HttpDataSource.InvalidResponseCodeException e = (HttpDataSource.InvalidResponseCodeException)error;
            // bytesLoaded is a long and is narrowed to int for HTTPProcessing.
            httpProcessing = new HTTPProcessing(mLoadStartTime, loadEndTime, duration, (int) loadEventInfo.bytesLoaded, uri,
                    exception.getCode(), mimeType, e.responseBody);
          } else {
            httpProcessing = new HTTPProcessing(mLoadStartTime, loadEndTime, duration, (int) loadEventInfo.bytesLoaded, uri,
                    exception.getCode(), mimeType);
          }

           OTVLog.d(TAG, String.format("startTime: %d ,endTime: %d ,duration: %d, payloadSize: %d, Uri: %s , StatusCode: %d, MimeType: %s",
                               mLoadStartTime, loadEndTime, duration, loadEventInfo.bytesLoaded, uri, exception.getCode(), mimeType));

          mNetworkStatisticsListener.onHttpProcessingError(httpProcessing);
        }

        // Runs whether or not a statistics listener is set, because the stalled event goes to the
        // info listener instead.
        checkStalledEvent(error, wasCanceled);
        OTVLog.e(TAG, "Leave");
    }

    /**
     * Takes the first non-empty MIME type from three sources in turn: the first Content-Type
     * response header value, then a guess from the URL, then the player's content type. It returns
     * an empty string when all three fail, and the header key must match "Content-Type" exactly.
     */
    private String getMimeType(LoadEventInfo loadEventInfo, String uri) {
        String mimeType = "";
        Map<String, List<String>> responseHeaders = loadEventInfo.responseHeaders;
        if (!responseHeaders.isEmpty() && responseHeaders.containsKey("Content-Type")) {
          List<String> values = responseHeaders.get("Content-Type");
          if (!values.isEmpty()) {
            mimeType = values.get(0);
          }
        }

        if (mimeType.isEmpty()) {
          mimeType = Utils.getMimeTypeFromUrl(uri);
        }

        if (mimeType.isEmpty()) {
          // This last fallback needs the player; if the player has been collected, the type stays
          // empty.
          OTVMediaPlayer player = mMediaPlayer.get();
          if (player != null) {
            int contentType = player.getContentType();
            mimeType = Utils.getMimeTypeByContentType(contentType);
          }

          if (mimeType.isEmpty()) {
            OTVLog.w(TAG, "Can not get Mime type. keep it empty.");
          }
        }
        return mimeType;
    }

    /**
     * Fires the stalled info event only for a read-phase HttpDataSourceException caused by a
     * socket timeout on a load that was not canceled. It fires once until onLoadCompleted clears
     * the flag, and the flag is set only when an info listener is present, so a timeout with no
     * listener does not block a later event.
     */
    private void checkStalledEvent(IOException error, boolean wasCanceled) {
      if (error instanceof HttpDataSource.HttpDataSourceException) {
        final HttpDataSource.HttpDataSourceException httpDataSourceException =
                (HttpDataSource.HttpDataSourceException) error;
        if (httpDataSourceException.type == HttpDataSource.HttpDataSourceException.TYPE_READ) {
          OTVLog.d(TAG, "Got HttpDataSourceException when reading.");

          if (error.getCause() instanceof SocketTimeoutException) {
            if (!wasCanceled && !mStalledEventFired) {
              OTVLog.w(TAG, "fire stalled event.");
              // 799: load stalled info event
              if (mOnInfoListener != null) {
                mStalledEventFired = true;
                mOnInfoListener.onInfo(mMediaPlayer.get(), 799, 0);
              }
            }
          }
        }
      }
    }

    @Override
    public void onUpstreamDiscarded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
        OTVLog.v(TAG, "Upstream Discarded");
    }


    @Override
    public void onDownstreamFormatChanged(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
        OTVLog.v(TAG, "Downstream Format Changed");

        Format format = mediaLoadData.trackFormat;
        if (format != null) {
          // Only video or default tracks report a bitrate here; format changes on other track
          // types pass through without any notification.
          if ((mediaLoadData.trackType == C.TRACK_TYPE_VIDEO) || (mediaLoadData.trackType == C.TRACK_TYPE_DEFAULT)) {
            if (mSourceBitrateChangedListener != null) {
              mSourceBitrateChangedListener.onBitrateChanged(format.bitrate);
            }

            if (mNetworkStatisticsListener != null) {
              mNetworkStatisticsListener.onSelectedBitrateChange(mediaLoadData.trackFormat.bitrate);
            }

            OTVLog.d(TAG, "Bitrate: " + mediaLoadData.trackFormat.bitrate);
          }
        }
    }

    /**
     * Not part of MediaSourceEventListener; it forwards the available CC track information to the
     * player if the player is still reachable.
     */
    public void onCCTracksChanged(int availableTrackInfo) {
      OTVLog.i(TAG, "Got CC tracks available information: " + availableTrackInfo);
      OTVMediaPlayer player = mMediaPlayer.get();
      if (player != null) {
        player.setCCTrackInfo(availableTrackInfo);
      }
    }
}
