package dorsafen.otv.sdk.utility;

import android.content.Context;
import android.graphics.Point;
import android.media.MediaDrm;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Pair;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.MimeTypes;

import java.io.IOException;

import dorsafen.otv.sdk.OTVLog;
import dorsafen.otv.sdk.OTVVideoTrackInfo;

/**
 * Static helpers shared by the SDK.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * True in a local unit test, where the Android framework is the compile-time stub library:
     * there no platform value is filled in, so the SDK level reads 0. A device, or a host that
     * runs the real framework, reports its level.
     */
    public static boolean isUTTest() {
        return Build.VERSION.SDK_INT == 0;
    }

    /**
     * True on a continuous-integration machine, which sets the CI environment variable.
     */
    public static boolean isCITest() {
        return "true".equalsIgnoreCase(System.getenv("CI"));
    }

    public static String playbackStateString(int playbackState) {
        switch (playbackState) {
            case Player.STATE_IDLE:
                return "IDLE";
            case Player.STATE_BUFFERING:
                return "BUFFERING";
            case Player.STATE_READY:
                return "READY";
            case Player.STATE_ENDED:
                return "ENDED";
            default:
                return "UNKNOWN(" + playbackState + ")";
        }
    }

    /**
     * Type 1 is an HTTP answer, with its status as the code; anything else is type 0 with code 0.
     */
    public static ExceptionContent parseException(IOException exception) {
        if (exception instanceof HttpDataSource.InvalidResponseCodeException) {
            HttpDataSource.InvalidResponseCodeException e = (HttpDataSource.InvalidResponseCodeException) exception;
            return new ExceptionContent(1, e.responseCode, String.valueOf(e.responseMessage));
        }
        return new ExceptionContent(0, 0, String.valueOf(exception.getMessage()));
    }

    /**
     * The MIME type for the URL's extension, or "" when it is not a known stream type.
     */
    public static String getMimeTypeFromUrl(String url) {
        return getMimeTypeByContentType(ContentTypeHelper.getContentType(url));
    }

    /**
     * 0 HLS, 1 DASH and 2 MP4, as ContentTypeHelper numbers them; "" for anything else.
     */
    public static String getMimeTypeByContentType(int contentType) {
        switch (contentType) {
            case 0:
                return MimeTypes.APPLICATION_M3U8;
            case 1:
                return MimeTypes.APPLICATION_MPD;
            case 2:
                return MimeTypes.VIDEO_MP4;
            default:
                return "";
        }
    }

    public static int getSystemSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * The Connect plugin logs at the SDK's own log level.
     */
    public static String getConnectLogConfig() {
        return String.valueOf(OTVLog.logLevel());
    }

    public static Point getCurrentDisplaySize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * The Widevine plugin's device unique id in hex, or "" where the plugin gives none.
     */
    public static String getWidevineDeviceId() {
        MediaDrm drm = null;
        try {
            drm = new MediaDrm(C.WIDEVINE_UUID);
            byte[] id = drm.getPropertyByteArray("deviceUniqueId");
            return id == null ? "" : byteToHexString(id);
        } catch (Exception e) {
            OTVLog.w("Utils", "No Widevine device id: " + e.getMessage());
            return "";
        } finally {
            if (drm != null) {
                drm.close();
            }
        }
    }

    /**
     * MediaPlayer's video, audio and timed-text track types, and -1 for any other track type.
     */
    public static int convertTrackType(int exoTrackType) {
        switch (exoTrackType) {
            case C.TRACK_TYPE_VIDEO:
                return MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO;
            case C.TRACK_TYPE_AUDIO:
                return MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO;
            case C.TRACK_TYPE_TEXT:
                return MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT;
            default:
                return -1;
        }
    }

    /**
     * 1 for CEA-608 and 2 for CEA-708 captions; 0 for every other format.
     */
    public static int convertTrackEncodeType(Format format) {
        if (MimeTypes.APPLICATION_CEA608.equals(format.sampleMimeType)) {
            return 1;
        } else if (MimeTypes.APPLICATION_CEA708.equals(format.sampleMimeType)) {
            return 2;
        }
        return 0;
    }

    /**
     * The HLS CHARACTERISTICS names of the accessibility role flags, comma separated.
     */
    public static String translateRoleFlags(int roleFlags) {
        StringBuilder characteristics = new StringBuilder();
        if ((roleFlags & C.ROLE_FLAG_DESCRIBES_MUSIC_AND_SOUND) != 0) {
            characteristics.append(",public.accessibility.describes-music-and-sound");
        } else if ((roleFlags & C.ROLE_FLAG_TRANSCRIBES_DIALOG) != 0) {
            characteristics.append(",public.accessibility.transcribes-spoken-dialog");
        }
        if ((roleFlags & C.ROLE_FLAG_DESCRIBES_VIDEO) != 0) {
            characteristics.append(",public.accessibility.describes-video");
        }
        if ((roleFlags & C.ROLE_FLAG_EASY_TO_READ) != 0) {
            characteristics.append(",public.easy-to-read");
        }
        return characteristics.length() == 0 ? "" : characteristics.substring(1);
    }

    public static String convertTrackName(Format format) {
        return format.label != null ? format.label : "";
    }

    public static String byteToHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    public static int compareVideoTrackInfo(OTVVideoTrackInfo first, OTVVideoTrackInfo second) {
        return Integer.compare(first.getBitrate(), second.getBitrate());
    }

    public static Pair<Integer, Integer> createPair(int first, int second) {
        return new Pair<>(first, second);
    }
}
