/*
 * Checks OTVDRM.getOTVDrmInfo against a device whose DRM support and video decoders the test sets
 * up. A Robolectric shadow replaces MediaDrm's static scheme checks, and ShadowMediaCodecList gets
 * one secure HEVC decoder and one non-secure AVC decoder. Widevine is expected at
 * OTVDRMSL_HW_DECODE only for the MIME type that has a secure decoder, PlayReady only at
 * OTVDRMSL_SW_DECODE, and an empty array for a MIME type with no decoder.
 */
package dorsafen.otv.sdk.drm;

import static org.junit.Assert.assertEquals;

import android.media.MediaCodecInfo;
import android.media.MediaDrm;
import android.media.MediaFormat;

import com.google.android.exoplayer2.C;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.util.Arrays;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OTVDRMTest.DeviceMediaDrm.class)
public class OTVDRMTest {

    /** The device's DRM plugins: Widevine, with secure hardware decoding, and PlayReady without. */
    @Implements(MediaDrm.class)
    public static class DeviceMediaDrm {
        @Implementation
        protected static boolean isCryptoSchemeSupported(UUID uuid) {
            return C.WIDEVINE_UUID.equals(uuid) || C.PLAYREADY_UUID.equals(uuid);
        }

        @Implementation
        protected static boolean isCryptoSchemeSupported(UUID uuid, String mimeType, int securityLevel) {
            return C.WIDEVINE_UUID.equals(uuid) && securityLevel <= MediaDrm.SECURITY_LEVEL_HW_SECURE_ALL;
        }
    }

    /**
     * The decoder name is the MIME type, with ".secure" added when secure playback is enabled in
     * its format.
     */
    private static void addDecoder(String mime, boolean secure) {
        MediaFormat format = MediaFormat.createVideoFormat(mime, 1920, 1080);
        format.setFeatureEnabled(MediaCodecInfo.CodecCapabilities.FEATURE_SecurePlayback, secure);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(mime + (secure ? ".secure" : ""))
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0])
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build()).build());
    }

    /**
     * Depends on OTVDrmInfo.toString for the "scheme level mime" text the assertions compare.
     */
    private static String describe(OTVDrmInfo[] infos) {
        return Arrays.toString(infos);
    }

    @Test
    public void answersFromTheDevicesDrmPluginsAndDecoders() {
        addDecoder("video/hevc", true);
        addDecoder("video/avc", false);

        // The codecs parameter is still matched to the plain video/hevc decoder and is kept in the
        // reported MIME type.
        assertEquals("[Widevine OTVDRMSL_HW_DECODE video/hevc;codecs=hev1, PlayReady OTVDRMSL_SW_DECODE video/hevc;codecs=hev1]",
                describe(OTVDRM.getOTVDrmInfo("", "video", "video/hevc;codecs=hev1")));
        assertEquals("[Widevine OTVDRMSL_SW_DECODE video/avc, PlayReady OTVDRMSL_SW_DECODE video/avc]",
                describe(OTVDRM.getOTVDrmInfo("", "video", "video/avc")));
        // Both schemes are supported, but no VP9 decoder is registered, so no entry is returned.
        assertEquals(0, OTVDRM.getOTVDrmInfo("", "video", "video/x-vnd.on2.vp9").length);
    }
}
