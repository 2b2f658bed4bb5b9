package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.Surface;

import org.robolectric.Robolectric;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import dorsafen.otv.sdk.OTVVideoView;

/**
 * An OTVVideoView that can play the H.264 test stream under Robolectric: a pass-through H.264
 * decoder stands in for the device's codec, and a SurfaceTexture surface for the screen.
 */
public final class LocalPlayback {

    private LocalPlayback() {
    }

    public static OTVVideoView videoView() {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.decoder.avc")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]).setColorFormats(new int[0]).build())
                .build());
        ShadowMediaCodec.addDecoder("test.decoder.avc", new ShadowMediaCodec.CodecConfig(100_000, 100_000, (in, out) -> out.put(in)));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OTVVideoView view = new OTVVideoView(activity);
        activity.setContentView(view);
        view.setAndroidTVPreviewSurface(new Surface(new SurfaceTexture(1)));
        return view;
    }

    /** Runs the main looper in step with real time, which the player's threads and the collector keep, until the condition holds, at most 15 s. */
    public static boolean runUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return condition.getAsBoolean();
    }
}
