/*
 * Holds static SDK information. load logs device and SDK version details and records in
 * sInitialisationTimeMs how long that took. getUserAgent and getSdkVersion return identifying
 * strings.
 */
package dorsafen.otv.sdk;

import android.content.Context;
import android.os.Build;

import com.google.android.exoplayer2.C;

public class OTVSDK {
    private static String userAgent = "";

    private static boolean sNativeLibLoaded = false;

    /**
     * Built from the version number alone, giving "Android-SDK-5.33.0".
     */
    private static final String DEFAULT_USER_AGENT = "Android-SDK-" + getSdkVersionNumOnly();

    /**
     * Holds C.TIME_UNSET until load has run.
     */
    private static long sInitialisationTimeMs = C.TIME_UNSET;

    public static void load(Context ctx) {
        OTVLog.i("OTVSDK", "Enter");
        final long startTimeMs = System.currentTimeMillis();
        outputDeviceInfo();

        sInitialisationTimeMs = System.currentTimeMillis() - startTimeMs;
        OTVLog.i("OTVSDK", "Leave");
    }

    static void outputDeviceInfo() {
        OTVLog.always("OTVSDK", "OS - Android version: " + Build.VERSION.RELEASE);
        OTVLog.always("OTVSDK", "Device - Model: " + Build.MODEL +  ", Manufacturer: " + Build.MANUFACTURER);
        OTVLog.always("OTVSDK", "This player is powered by SDK version: " + getSdkVersion());
    }

    public static String getUserAgent() {
        // Falls back to the default whenever userAgent is empty.
        return userAgent.isEmpty() ? DEFAULT_USER_AGENT : userAgent;
    }

    public static String getSdkVersion() {
        return "5.33.0.1699364183.noprmProduction";
    }

    private static String getSdkVersionNumOnly() {
        return "5.33.0";
    }
}
