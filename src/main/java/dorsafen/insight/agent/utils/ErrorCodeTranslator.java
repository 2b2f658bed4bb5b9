/*
 * Turns a pair of integer error codes (what, extra) into readable text for error reporting.
 * translate looks up what in GENERAL_ERRORS to get the base text. For a non-zero extra, it then
 * picks a detail table by the what value and appends that table's text after ": ". All tables are
 * static HashMaps, filled once by static initializers during class initialization and only read
 * afterwards. A missing what falls back to "Unknown error", and a missing extra to "extra: N".
 */
package dorsafen.insight.agent.utils;

import android.media.MediaCodec;
import android.media.MediaPlayer;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

import dorsafen.otv.sdk.thumbnail.OTVThumbnailError;

public class ErrorCodeTranslator {

    /**
     * Base texts keyed by what; only a what found here gets a specific message, and several keys
     * also choose the detail table used in translate.
     */
    private static final Map<Integer, String> GENERAL_ERRORS = new HashMap<>();

    static {
        GENERAL_ERRORS.put(MediaPlayer.MEDIA_ERROR_UNKNOWN, "Unknown media error");
        GENERAL_ERRORS.put(-1350, "License Invalid");
        GENERAL_ERRORS.put(-1351, "License Expired");
        GENERAL_ERRORS.put(-1352, "SSM Setup Failure");
        GENERAL_ERRORS.put(-1353, "SSM Renewal Failure");
        GENERAL_ERRORS.put(-1354, "SSM Teardown Failure");
        GENERAL_ERRORS.put(-1355, "DRM Decryption Failure");
        GENERAL_ERRORS.put(-1356, "DRM type not supported");
        GENERAL_ERRORS.put(-1357, "Decoder error");
        GENERAL_ERRORS.put(-1358, "Licence keys expired");
        GENERAL_ERRORS.put(-1359, "DRM Session Exception");
        GENERAL_ERRORS.put(-1360, "Missing Scheme data for DRM session");
        GENERAL_ERRORS.put(-1361, "Non-specified DRM session manager error");

        GENERAL_ERRORS.put(-2000, "PAK Error");
        GENERAL_ERRORS.put(-3000, "Connect Error");
        GENERAL_ERRORS.put(-3100, "SSP Server Error");
        GENERAL_ERRORS.put(-3200, "Provisioning Error");
        GENERAL_ERRORS.put(-3400, "Content token Error");
        GENERAL_ERRORS.put(-3300, "Thumbnail error");
    }

    /**
     * Detail texts for the session failures -1352, -1353 and -1354, keyed by extra. Keys are
     * written as base plus offset, e.g. 1000 + 7 is 1007, "Max Active Sessions Exceeded".
     */
    private static final Map<Integer, String> SSM_ERRORS = new HashMap<>();

    static {
        SSM_ERRORS.put(1000, "Unknown media error");
        SSM_ERRORS.put(1000 + 1, "Device_uid mismatch");
        SSM_ERRORS.put(1000 + 3, "Invalid authentication token");
        SSM_ERRORS.put(1000 + 4, "Invalid expiration time");
        SSM_ERRORS.put(1000 + 5, "Tenant ID mismatch");
        SSM_ERRORS.put(1000 + 6, "Invalid token");
        SSM_ERRORS.put(1000 + 7, "Max Active Sessions Exceeded");
        SSM_ERRORS.put(1000 + 8, "Session Management Disabled");
        SSM_ERRORS.put(1000 + 9, "Device Account Mismatch");
        SSM_ERRORS.put(1000 + 11, "Bad request");
        SSM_ERRORS.put(1000 + 12, "Invalid challenge / Credential key not available");
        SSM_ERRORS.put(1000 + 13, "Missing Device Id");
        SSM_ERRORS.put(3000 + 1, "Unknown account");
        SSM_ERRORS.put(3000 + 2, "Unknown session");
        SSM_ERRORS.put(3000 + 4, "Unknown device");
        SSM_ERRORS.put(4000, "Internal Error");
        SSM_ERRORS.put(4000 + 1, "SSM is not available");

    }

    /**
     * Detail texts used when what is -2000.
     */
    private static final Map<Integer, String> PAK_ERRORS = new HashMap<>();

    static {
        PAK_ERRORS.put(-2001, "Unknown PAK error");
        PAK_ERRORS.put(-2002, "Could not fetch licence");
        PAK_ERRORS.put(-2003, "Access denied");

    }

    /**
     * Detail texts used when what is -3000, e.g. extra -3004 gives "Connect Error: Device not
     * provisioned".
     */
    private static final Map<Integer, String> CONNECT_ERRORS = new HashMap<>();

    static {
        CONNECT_ERRORS.put(-3001, "Unknown Connect error");
        CONNECT_ERRORS.put(-3002, "Could not fetch licence");
        CONNECT_ERRORS.put(-3003, "Invalid key");
        CONNECT_ERRORS.put(-3004, "Device not provisioned");
        CONNECT_ERRORS.put(-3005, "Decryption failure");
        CONNECT_ERRORS.put(-3006, "Provision failture");
        CONNECT_ERRORS.put(-3007, "Media server died");
        CONNECT_ERRORS.put(-3008, "Media server reset failure");
        CONNECT_ERRORS.put(-3009, "Drm session is invalid");

    }

    /**
     * Detail texts for -1355, keyed by MediaCodec.CryptoException codes.
     */
    private static final Map<Integer, String> CRYPTO_ERRORS = new HashMap<>();

    static {
        CRYPTO_ERRORS.put(MediaCodec.CryptoException.ERROR_NO_KEY, "Crypto key not available");
        CRYPTO_ERRORS.put(MediaCodec.CryptoException.ERROR_KEY_EXPIRED, "Key's licence expired");
        CRYPTO_ERRORS.put(MediaCodec.CryptoException.ERROR_RESOURCE_BUSY, "Required crypto resource was not allocated");
        CRYPTO_ERRORS.put(MediaCodec.CryptoException.ERROR_INSUFFICIENT_OUTPUT_PROTECTION, "Required output protections are not active");
        // These entries are registered only when the running API level is at least M (and N for
        // the next one). On older devices those codes fall back to "extra: N".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CRYPTO_ERRORS.put(MediaCodec.CryptoException.ERROR_SESSION_NOT_OPENED, "Decryption attempted on a session not opened");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            CRYPTO_ERRORS.put(MediaCodec.CryptoException.ERROR_UNSUPPORTED_OPERATION, "Unsupported Operation");
        }

    }

    /**
     * Detail texts for -1357, where extra is an index from 0 to 3; e.g. translate(-1357, 1) gives
     * "Decoder error: Renderer error".
     */
    private static final Map<Integer, String> PLAYBACK_ERROR_TYPES = new HashMap<>();

    static {
        PLAYBACK_ERROR_TYPES.put(0, "Source error");
        PLAYBACK_ERROR_TYPES.put(1, "Renderer error");
        PLAYBACK_ERROR_TYPES.put(2, "Unexpected error");
        PLAYBACK_ERROR_TYPES.put(3, "Remote error");
    }

    /**
     * Fallback detail table for any what in GENERAL_ERRORS without its own case in translate, such
     * as -1350 or -3100.
     */
    private static final Map<Integer, String> MEDIAPLAYER_EXTRA_ERRORS = new HashMap<>();

    static {
        MEDIAPLAYER_EXTRA_ERRORS.put(MediaPlayer.MEDIA_ERROR_IO, "IO error");
        MEDIAPLAYER_EXTRA_ERRORS.put(MediaPlayer.MEDIA_ERROR_MALFORMED, "Malformed content");
        MEDIAPLAYER_EXTRA_ERRORS.put(MediaPlayer.MEDIA_ERROR_UNSUPPORTED, "Content not Supported");
        MEDIAPLAYER_EXTRA_ERRORS.put(MediaPlayer.MEDIA_ERROR_TIMED_OUT, "Time out error");
    }

    private static final Map<Integer, String> DOWNLOAD_ERROR = new HashMap<>();

    static {
        DOWNLOAD_ERROR.put(-1000, "Network Error");
        DOWNLOAD_ERROR.put(-2000, "Setup Error");
        DOWNLOAD_ERROR.put(-3000, "License Error");
        DOWNLOAD_ERROR.put(-4000, "Content Error");
        DOWNLOAD_ERROR.put(-5000 , "Storage Access Error");
        DOWNLOAD_ERROR.put(-10000, "Unknown Error");
    }

    private static final Map<Integer, String> DOWNLOAD_EXTRA_ERROR = new HashMap<>();

    static {
        // HTTP Errors
        DOWNLOAD_EXTRA_ERROR.put(-1001, "HTTP 403 Error");
        DOWNLOAD_EXTRA_ERROR.put(-1002, "HTTP 404 Error");
        DOWNLOAD_EXTRA_ERROR.put(-1003, "Network Unreachable");

        //Setup Errors
        DOWNLOAD_EXTRA_ERROR.put(-2000 - 1, "InSufficient Disk space");
        DOWNLOAD_EXTRA_ERROR.put(-2000 - 2, "Missing Permission");

        //Drm/License Errors
        DOWNLOAD_EXTRA_ERROR.put(-3000 - 1, "License Fetch failure");
        DOWNLOAD_EXTRA_ERROR.put(-3000 - 2, "License store failure");

        //Content Errors
        DOWNLOAD_EXTRA_ERROR.put(-4000 - 1, "Misformatted Manifest");
        DOWNLOAD_EXTRA_ERROR.put(-4000 - 2, "Unsupported Manifest");

        //Storage Access Errors
        DOWNLOAD_EXTRA_ERROR.put(-5000 - 1, " PATH is already in USE");
    }




    /**
     * Examples: translate(-2000, -2002) gives "PAK Error: Could not fetch licence".
     * translate(-2000, 0) gives just "PAK Error", because a zero extra skips the detail.
     * translate(-3000, 42) gives "Connect Error: extra: 42". A what absent from GENERAL_ERRORS
     * gives "Unknown error" whatever extra is.
     */
    public static String translate(int what, int extra) {
        String errorMessage = "Unknown error";

        if (GENERAL_ERRORS.containsKey(what)) {
            errorMessage = GENERAL_ERRORS.get(what);
            if (extra != 0) {
                switch (what) {
                    case -1357:
                        errorMessage += ": " + translateExtra(extra, PLAYBACK_ERROR_TYPES);
                        break;
                    case -2000:
                        errorMessage += ": " + translateExtra(extra, PAK_ERRORS);
                        break;
                    case -3000:
                        errorMessage += ": " + translateExtra(extra, CONNECT_ERRORS);
                        break;
                    case -3300:
                        // Thumbnail extras are resolved by OTVThumbnailError instead of a local
                        // table.
                        errorMessage += ": " + OTVThumbnailError.getErrorString(extra);
                        break;
                    // The three SSM cases share one table, so their detail depends only on extra.
                    case -1353:
                    case -1354:
                    case -1352:
                        errorMessage += ": " + translateExtra(extra, SSM_ERRORS);
                        break;
                    case -1355:
                        errorMessage += ": " + translateExtra(extra, CRYPTO_ERRORS);
                        break;
                    default:
                        // find it in mediaPlayer
                        errorMessage += ": " + translateExtra(extra, MEDIAPLAYER_EXTRA_ERRORS);
                }
            }
        }
        return errorMessage;
    }

    /**
     * Returns the mapped text, or "extra: " plus the raw code when there is no entry, so an
     * unknown detail still shows its number.
     */
    private static String translateExtra(final int errorCode, Map<Integer, String> errorMap) {
        String errorMessage = "extra: " + errorCode;
        if (errorMap.containsKey(errorCode)) {
            errorMessage = errorMap.get(errorCode);
        }
        return errorMessage;
    }

}
