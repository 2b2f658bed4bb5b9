/*
 * Translates DRM session manager errors from the player into (error type, error code) pairs for
 * OTVMediaPlayer; the other DRM session callbacks only log. onDrmSessionManagerError sorts the
 * exception by class and sorts MediaDrmCallbackException further by its cause. Every branch ends
 * in handleDrmSessionManagerError, which either raises the pair straight to the registered
 * OnErrorListener or stores it as the player's latest error.
 */
package dorsafen.otv.sdk;

import android.media.MediaPlayer;
import android.util.Pair;

import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.drm.KeysExpiredException;
import com.google.android.exoplayer2.drm.MediaDrmCallbackException;
import com.google.android.exoplayer2.source.MediaSource;

import dorsafen.otv.sdk.drm.ProvisionException;
import dorsafen.otv.sdk.drm.SSMException;
import dorsafen.otv.sdk.drm.SSPException;

/**
  * The {@code DrmSessionEventListenerImp} class is the implementation of
  * {@link com.google.android.exoplayer2.drm.DrmSessionEventListener} interface.
  */
public class DrmSessionEventListenerImp implements DrmSessionEventListener {

    private static final String TAG = "DrmSessionEventLisImp";

    /**
     * Optional; while null, even the pair that would be raised directly is stored as the latest
     * error instead.
     */
    private MediaPlayer.OnErrorListener mOnErrorListener = null;
    /**
     * Passed as the source in onError and holds the latest error.
     */
    private final OTVMediaPlayer mMediaPlayer;

    DrmSessionEventListenerImp(OTVMediaPlayer mediaPlayer) {
        mMediaPlayer = mediaPlayer;
    }

    void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener) {
        mOnErrorListener = onErrorListener;
    }

    @Override
    public void onDrmSessionAcquired(int windowIndex,
                                     MediaSource.MediaPeriodId mediaPeriodId, int state) {
        OTVLog.v(TAG, "Drm Session Acquired " + state);

    }

    @Override
    public void onDrmKeysLoaded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
        OTVLog.v(TAG, "Drm Keys Loaded");
    }

    @Override
    public void onDrmSessionManagerError(int windowIndex,
                                         MediaSource.MediaPeriodId mediaPeriodId,
                                         Exception error) {
        // Each branch maps to a fixed error type with code 0, and the final else catches anything
        // unmatched with -1361. MediaDrmCallbackException gets a second dispatch on its cause.
        if (error instanceof KeysExpiredException) {
            OTVLog.e(TAG, "DRM license keys have expired: " + error.getMessage());
            handleDrmSessionManagerError(-1358, 0);
        } else if (error instanceof DrmSession.DrmSessionException) {
            // The wrapped cause is logged when present, otherwise the exception's own message.
            Throwable cause = error.getCause();
            OTVLog.e(TAG, "DRM Session Exception: " + (cause == null ? error.getMessage()
                : cause.getMessage()));
            handleDrmSessionManagerError(-1359, 0);
        } else if (error instanceof DefaultDrmSessionManager.MissingSchemeDataException) {
            OTVLog.e(TAG, "Missing Scheme data for session: " + error.getMessage());
            handleDrmSessionManagerError(-1360, 0);
        } else if (error instanceof MediaDrmCallbackException) {
            onMediaDrmCallbackException(error);
        } else {
            OTVLog.e(TAG, "Drm session manager error: " + error.getMessage());
            handleDrmSessionManagerError(-1361, 0);
        }
    }

    private void onMediaDrmCallbackException(Exception error) {
        OTVLog.e(TAG, "MediaDrmCallbackException: " + error.getMessage());
        // When the cause is null every instanceof test fails, so it lands in the final branch,
        // which logs an empty message.
        Throwable cause = error.getCause();
        if (cause instanceof SSPException) {
            SSPException sspException = (SSPException) cause;
            int code = sspException.getErrorCode();
            OTVLog.e(TAG, "SSP error: code = " + code + "  error message: " + cause.getMessage());
            // The SSP error code travels as the code, under the fixed type -3100.
            handleDrmSessionManagerError(-3100, code);
        } else if (cause instanceof ProvisionException) {
            OTVLog.e(TAG, "Got provision failure");
            handleDrmSessionManagerError(-3200, 0);
        } else if (cause instanceof SSMException) {
            SSMException exception = (SSMException) cause;
            OTVLog.e(TAG, "SSM error: " + exception.printException());
            // Only branch whose type and code both come from the exception, so it is the only path
            // that can reach the direct-listener case in handleDrmSessionManagerError.
            handleDrmSessionManagerError(exception.mErrorType, exception.mErrorCode);
        } else {
            OTVLog.e(TAG, "Unknown MediaDrmCallback error: "
                + (cause != null ? cause.getMessage() : ""));
            handleDrmSessionManagerError(-1361, 0);
        }
    }

    private void handleDrmSessionManagerError(int errorType, int errorCode) {
        // Only type -1353 with code 3002 and a non-null listener goes to onError, and the return
        // then skips storing it. For example (-1353, 3002) from an SSMException reaches the
        // listener, while (-1358, 0) is always stored through setLatestError.
        if (isSSMRenewalUnknownSessionError(errorType, errorCode)) {
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(mMediaPlayer, errorType, errorCode);
                return;
            }
        }
        mMediaPlayer.setLatestError(new Pair<>(errorType, errorCode));
    }

    @Override
    public void onDrmKeysRestored(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
        OTVLog.v(TAG, "Drm Keys Restored");
    }

    @Override
    public void onDrmKeysRemoved(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
        OTVLog.v(TAG, "Drm Keys Removed");
    }

    @Override
    public void onDrmSessionReleased(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
        OTVLog.v(TAG, "Drm Session Released");
    }

    // SSM error type with the "unknown session" code seen on license renewal
    private boolean isSSMRenewalUnknownSessionError(int errorType, int errorCode) {
        return (errorType == -1353
            && errorCode == 3002);
    }
}
