package dorsafen.otv.sdk.drm;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaDrm;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import dorsafen.otv.sdk.OTVLog;
import dorsafen.otv.sdk.utility.Utils;

/**
 * The DRM schemes the SDK plays, and what the device can do with them.
 */
public final class OTVDRM {
    /** DRM system id of Connect (PRM). */
    public static final UUID PRM_UUID = UUID.fromString("adb41c24-2dbf-4a6d-958b-4457c0d27b95");
    /** DRM system id of Wiseplay. */
    public static final UUID WISEPLAY_UUID = UUID.fromString("3d5e6d35-9b9a-41e8-b843-dd3c6e72c42c");

    private static final Map<String, UUID> SCHEMES = new LinkedHashMap<>();
    static {
        SCHEMES.put("Widevine", C.WIDEVINE_UUID);
        SCHEMES.put("PlayReady", C.PLAYREADY_UUID);
        SCHEMES.put("Connect", PRM_UUID);
        SCHEMES.put("Wiseplay", WISEPLAY_UUID);
    }

    private OTVDRM() {
    }

    /**
     * Lists each scheme the device's MediaDrm supports, when the device has a decoder for the
     * codec of {@code mime} (its parameters aside). The level is hardware decoding when a secure
     * decoder for the codec exists and, from Android 10, the scheme supports secure hardware
     * decoding; software decoding otherwise. The data path and media type are those the native
     * DRM core takes; MediaDrm needs neither.
     */
    public static OTVDrmInfo[] getOTVDrmInfo(String path, String type, String mime) {
        String codec = mime.split(";")[0].trim();
        boolean hasDecoder = false;
        boolean hasSecureDecoder = false;
        for (MediaCodecInfo codecInfo : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
            if (codecInfo.isEncoder()) {
                continue;
            }
            for (String supportedType : codecInfo.getSupportedTypes()) {
                if (supportedType.equalsIgnoreCase(codec)) {
                    hasDecoder = true;
                    hasSecureDecoder |= codecInfo.getCapabilitiesForType(supportedType)
                            .isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_SecurePlayback);
                }
            }
        }

        List<OTVDrmInfo> infos = new ArrayList<>();
        if (hasDecoder) {
            for (Map.Entry<String, UUID> scheme : SCHEMES.entrySet()) {
                if (!MediaDrm.isCryptoSchemeSupported(scheme.getValue())) {
                    continue;
                }
                boolean hardware = hasSecureDecoder && (Utils.getSystemSDKVersion() < 29
                        || MediaDrm.isCryptoSchemeSupported(scheme.getValue(), MimeTypes.VIDEO_MP4,
                        MediaDrm.SECURITY_LEVEL_HW_SECURE_DECODE));
                infos.add(new OTVDrmInfo(scheme.getKey(), hardware ? OTVDrmSecurityLevel.OTVDRMSL_HW_DECODE
                        : OTVDrmSecurityLevel.OTVDRMSL_SW_DECODE, mime));
            }
        }
        OTVLog.i("OTVDRM", infos.size() + " DRM scheme(s) play " + mime);
        return infos.toArray(new OTVDrmInfo[0]);
    }
}
