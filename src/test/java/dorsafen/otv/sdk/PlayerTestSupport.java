package dorsafen.otv.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import android.os.Looper;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Decoders for the test media, and a bounded wait that lets the player's threads run. */
public final class PlayerTestSupport {

    /**
     * Registers an H.264 and an AAC decoder. They decode nothing: each input buffer gives one
     * output buffer (silence for audio), so the player selects, renders and advances.
     */
    public static void registerDecoders() {
        addDecoder("test.avc", MediaFormat.createVideoFormat("video/avc", 1920, 1080),
                CodecProfileLevel.AVCProfileBaseline, CodecProfileLevel.AVCLevel4, 1,
                new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible});
        addDecoder("test.aac", MediaFormat.createAudioFormat("audio/mp4a-latm", 48000, 2),
                CodecProfileLevel.AACObjectLC, 0, 2048, null);
    }

    private static void addDecoder(String name, MediaFormat format, int profile, int level, int outputSize,
                                   int[] colorFormats) {
        CodecProfileLevel profileLevel = new CodecProfileLevel();
        profileLevel.profile = profile;
        profileLevel.level = level;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setProfileLevels(new CodecProfileLevel[] {profileLevel})
                        .setColorFormats(colorFormats)
                        .build()).build());
        ShadowMediaCodec.addDecoder(name, new ShadowMediaCodec.CodecConfig(100_000, outputSize, (in, out) -> {
            in.position(in.limit());
            out.put(new byte[outputSize]);
        }));
    }

    /**
     * Advances the main looper's clock in 10 ms steps, no faster than real time, until the
     * condition holds, for at most 10 s.
     */
    public static void runUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
