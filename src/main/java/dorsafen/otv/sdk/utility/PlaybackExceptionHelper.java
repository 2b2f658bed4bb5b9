/*
 * Classifies player playback exceptions and turns them into MediaPlayer-style error callbacks.
 * getExceptionCause picks the throwable that matters for each exception type, and the other checks
 * judge by that cause. isRecoverableException flags live-window failures and HLS playlist stuck or
 * reset failures, isNoKeyCryptoException flags missing or expired keys, and fireErrorEvents
 * converts the failure into a (what, extra) pair for the listener. An error already recorded on
 * the player takes precedence over anything read from the exception.
 */
package dorsafen.otv.sdk.utility;

import android.media.MediaCodec;
import android.media.MediaPlayer;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistTracker;

import dorsafen.otv.sdk.OTVLog;
import dorsafen.otv.sdk.OTVMediaPlayer;
import dorsafen.otv.sdk.hls.PRMDecryptor;

public class PlaybackExceptionHelper {

    /**
     * A behind-live-window failure is recognised from the top-level error code alone. Any other
     * code counts as recoverable only when the selected cause is an HLS playlist stuck or reset
     * exception.
     */
    public static boolean isRecoverableException(ExoPlaybackException exception) {
        int errorCode = exception.errorCode;
        switch (errorCode) {
            case ExoPlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW:
                return true;
            default:
                return isHLSLivePlaylistException(PlaybackExceptionHelper.getExceptionCause(exception));
        }
    }

    /**
     * Fire error events.
     * @param errorException - The playback error exception
     */
    public static void fireErrorEvents(
            OTVMediaPlayer callbackMediaPlayer,
            MediaPlayer.OnErrorListener callbackOnErrorListener,
            ExoPlaybackException errorException) {
        int primaryError = MediaPlayer.MEDIA_ERROR_UNKNOWN;
        int secondaryError = 0;
        
        // callbackMediaPlayer must be non-null because it is dereferenced here. A recorded error
        // pair on the player is reported as it stands, with first as what and second as extra, and
        // the exception is ignored.
        if (callbackMediaPlayer.getLatestError() != null) {
            primaryError = callbackMediaPlayer.getLatestError().first;
            secondaryError = callbackMediaPlayer.getLatestError().second;
            OTVLog.w("PBExceptionHelper", "report internal error: what = " + primaryError + ",extra = " + secondaryError);  
        } else {
            // Ask the exception to report the primary and secondary errors.
            Throwable exceptionCause = getExceptionCause(errorException);

            if (exceptionCause instanceof PRMDecryptor.PRMRuntimeException) {
                OTVLog.w("PBExceptionHelper", "report PRM exception : " + exceptionCause.getMessage());  

                PRMDecryptor.PRMRuntimeException prmException = (PRMDecryptor.PRMRuntimeException) exceptionCause;

                // A PRM exception of type 2 maps to what -3000 and any other type maps to -2000,
                // with the exception's own error code as extra. For example, type 2 with code 7
                // reports (-3000, 7).
                if (prmException.getType() == 2) {
                    primaryError = -3000;
                } else {
                    primaryError = -2000;
                }

                secondaryError = prmException.getErrorCode();
            } else if (exceptionCause instanceof MediaCodec.CryptoException) {
                OTVLog.w("PBExceptionHelper", "report DRM_DECRYPTION_FAILURE");

                primaryError = -1355;
                // Crypto failures report -1355, with the platform CryptoException error code as
                // extra.
                secondaryError = ((MediaCodec.CryptoException)exceptionCause).getErrorCode();
            } else {
                OTVLog.w("PBExceptionHelper", "fire error event with error code: " + errorException.getErrorCodeName());
                // The early return matters: fireErrorEventsWithErrorCode already notifies the
                // listener, so falling through would report the same failure twice.
                fireErrorEventsWithErrorCode(callbackMediaPlayer, callbackOnErrorListener,errorException.errorCode);
                return;
            }
        }

        // With no listener, the error is worked out and logged but not delivered.
        if (callbackOnErrorListener != null) {
            callbackOnErrorListener.onError(callbackMediaPlayer, primaryError, secondaryError);
        }
    }

    /**
     * Returns true only when the chosen cause is a platform CryptoException whose code is
     * ERROR_NO_KEY or ERROR_KEY_EXPIRED; any other cause, including null, gives false.
     */
    public static boolean isNoKeyCryptoException(ExoPlaybackException errorException) {
        Throwable exceptionCause = getExceptionCause(errorException);
        if (exceptionCause instanceof MediaCodec.CryptoException) {
            MediaCodec.CryptoException cryptoException = (MediaCodec.CryptoException)exceptionCause;
            int errorCode = cryptoException.getErrorCode();
            if (errorCode == MediaCodec.CryptoException.ERROR_NO_KEY ||
                errorCode == MediaCodec.CryptoException.ERROR_KEY_EXPIRED) {
                    OTVLog.i("PBExceptionHelper", "*** Got Crypto Exception as no available keys.");
                    return true;
            }
        }
        return false;
    }

    private static void fireErrorEventsWithErrorCode(
            OTVMediaPlayer callbackMediaPlayer,
            MediaPlayer.OnErrorListener callbackOnErrorListener,
            int errorCode){

        // For the decoder group, what becomes -1357 and extra stays 0. The other listed groups
        // keep what as MEDIA_ERROR_UNKNOWN and put the category in extra, so
        // ERROR_CODE_IO_BAD_HTTP_STATUS reports (MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO).
        int what = MediaPlayer.MEDIA_ERROR_UNKNOWN;
        int extra = 0;

        switch (errorCode) {
            case ExoPlaybackException.ERROR_CODE_TIMEOUT:
                OTVLog.w("PBExceptionHelper", "report MEDIA_ERROR_TIMED_OUT");
                extra = MediaPlayer.MEDIA_ERROR_TIMED_OUT;
                break;
            case ExoPlaybackException.ERROR_CODE_AUDIO_TRACK_INIT_FAILED:
                OTVLog.w("PBExceptionHelper", "report MEDIA_ERROR_AUDIO_TRACK_INIT_FAILED");
                extra = 5100;
                break;
            // I/O errors
            case ExoPlaybackException.ERROR_CODE_IO_UNSPECIFIED:
            case ExoPlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED:
            case ExoPlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT:
            case ExoPlaybackException.ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE:
            case ExoPlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS:
            case ExoPlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND:
            case ExoPlaybackException.ERROR_CODE_IO_NO_PERMISSION:
            case ExoPlaybackException.ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED:
            case ExoPlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE:
                OTVLog.w("PBExceptionHelper", "report MEDIA_ERROR_IO error");
                extra = MediaPlayer.MEDIA_ERROR_IO;
                break;
            // parsing errors
            case ExoPlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED:
            case ExoPlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED:
                OTVLog.w("PBExceptionHelper", "report MEDIA_ERROR_MALFORMED");
                extra = MediaPlayer.MEDIA_ERROR_MALFORMED;
                break;
            case ExoPlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED:
            case ExoPlaybackException.ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED:
            case ExoPlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED:
                OTVLog.w("PBExceptionHelper", "report MEDIA_ERROR_UNSUPPORTED");
                extra = MediaPlayer.MEDIA_ERROR_UNSUPPORTED;
                break;
            // decoder errors
            case ExoPlaybackException.ERROR_CODE_DECODER_INIT_FAILED:
            case ExoPlaybackException.ERROR_CODE_DECODER_QUERY_FAILED:
            case ExoPlaybackException.ERROR_CODE_DECODING_FAILED:
            case ExoPlaybackException.ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES:
                OTVLog.w("PBExceptionHelper", "report MEDIA_ERROR_DECODER_ERROR");
                what = -1357;
                break;
            // Any code not listed above reports (MEDIA_ERROR_UNKNOWN, 0).
            default:
                OTVLog.w("PBExceptionHelper", "report MEDIA_ERROR_UNKNOWN error ");
                break;
        }

        if (callbackOnErrorListener != null) {
            callbackOnErrorListener.onError(callbackMediaPlayer, what, extra);
        }
    }
    
    /**
     * For source errors, walks the cause chain from the source exception and stops at the first
     * behind-live-window, PRM, or HLS playlist stuck or reset throwable, otherwise returning the
     * deepest cause. For renderer and unexpected errors it returns that wrapped exception
     * directly, and for any other type it returns null.
     */
    final static Throwable getExceptionCause(ExoPlaybackException errorException) {
        Throwable exceptionCause = null;
        switch (errorException.type) {
        case (ExoPlaybackException.TYPE_SOURCE): {
            Throwable sourceException = errorException.getSourceException();

            // The loop ends when getCause returns null, so for a chain A -> B -> C with no match
            // the result is C; if B were a PRM exception, the result would be B.
            while (sourceException != null) {
                exceptionCause = sourceException;

                if (exceptionCause instanceof BehindLiveWindowException) {
                    break;
                } else if (exceptionCause instanceof PRMDecryptor.PRMRuntimeException) {
                    break;
                } else if (PlaybackExceptionHelper.isHLSLivePlaylistException(exceptionCause)) {
                    break;
                }

                sourceException = exceptionCause.getCause();
            }
        }
        break;

        case (ExoPlaybackException.TYPE_RENDERER): {
            exceptionCause = errorException.getRendererException();
        }
        break;

        case (ExoPlaybackException.TYPE_UNEXPECTED): {
            exceptionCause = errorException.getUnexpectedException();
        }
        break;

        default:
        }
        
        return exceptionCause;
    }

    /**
     * Only the exception type is checked, not its cause.
     */
    public static boolean isSourceException(ExoPlaybackException playbackException) {
        return (playbackException.type == ExoPlaybackException.TYPE_SOURCE);
    }

    /**
     * Both tracker exception classes are matched by instanceof, so their subclasses count too, and
     * null returns false.
     */
    private static boolean isHLSLivePlaylistException(Throwable exceptionCause) {
        boolean isException = false;

        if ((exceptionCause instanceof HlsPlaylistTracker.PlaylistStuckException) ||
            (exceptionCause instanceof HlsPlaylistTracker.PlaylistResetException)) {
            OTVLog.i("PBExceptionHelper", "Get PlaylistStuckException or PlaylistResetException, will reset playback for HLS Live stream.");
            isException = true;
        }

        return isException;
    }
}
