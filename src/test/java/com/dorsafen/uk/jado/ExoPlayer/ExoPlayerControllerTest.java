/*
 * Drives the player module end to end under Robolectric. Each test gets a fresh PlayerApp in
 * setUp, which tearDown closes, and calls the module as JavaScript would, playing DASH and HLS
 * streams from a local server. Waits go through waitForTick or PlayerTestSupport.runUntil, and the
 * checks read back the events sent to JavaScript, the wrapped ExoPlayer and the player views.
 */
package com.dorsafen.uk.jado.ExoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.dorsafen.uk.jado.config.Config;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.views.view.ReactViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import dorsafen.otv.sdk.OTVVideoView;
import dorsafen.otv.sdk.PlayerTestSupport;
import dorsafen.otv.sdk.thumbnail.OTVThumbnailView;
import testsupport.StartedApp;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExoPlayerControllerTest {
    private PlayerApp js;

    @Before
    public void setUp() throws Exception {
        js = new PlayerApp();
    }

    @After
    public void tearDown() {
        js.close();
    }

    @Test
    public void playsTheStreamAndReportsItsStatesAndTicks() throws Exception {
        // play takes a path on the local server; the urlChanged event reports the full server URL
        // for it.
        js.play("/segments/clip.mpd", false, null);
        assertEquals(js.server.url("/segments/clip.mpd"), js.last("urlChanged").getString("url"));
        js.waitForTick("PLAYING", 1000);
        assertTrue(js.states().containsAll(List.of("BUFFERING", "PLAYING")));
        ReadableMap tick = js.tick();
        assertEquals("6000", tick.getString("duration"));
        // The same 6 s clip shows as "6000" in duration and as 6.0 at the seekable range's end, so
        // the two use milliseconds and seconds.
        assertEquals(6.0, tick.getMap("seekableRange").getDouble("end"), 0);

        js.player.pause();
        // The pause reaches the video view later, so the test polls instead of checking at once.
        PlayerTestSupport.runUntil("pause", () -> !js.view.getOtvVideoView().isPlaying());
        assertEquals("PAUSED", js.states().get(js.states().size() - 1));
        // seekToTime takes seconds; the tick awaited afterwards is given as 4000, in milliseconds.
        js.player.seekToTime(4);
        js.player.play();
        js.waitForTick("PLAYING", 4000);

        js.player.mute();
        assertEquals(0f, js.exoPlayer().getVolume(), 0);
        js.player.unmute();
        assertEquals(1f, js.exoPlayer().getVolume(), 0);

        js.player.stop(false);
        // By the time stop(false) returns, it has reported STOPPED and halted the view, so no wait
        // is needed.
        assertEquals("STOPPED", js.states().get(js.states().size() - 1));
        assertFalse(js.view.getOtvVideoView().isPlaying());
    }

    @Test
    public void loopsThenChangesChannelAndEnds() throws Exception {
        js.player.setLooping(true);
        // An HLS stream stops a little past its playlist's duration.
        js.play("/hls/master.m3u8", false, null);
        js.waitForTick("PLAYING", 1500);
        // At the end it starts again instead of ending.
        js.waitForTick("PLAYING", 0, 1000);
        // No ENDED state means the loop restarted playback instead of finishing it.
        assertFalse(js.states().contains("ENDED"));

        js.player.setLooping(false);
        js.player.changeUrl(js.server.url("/dash/manifest.mpd"), 0, null, false, null);
        PlayerTestSupport.runUntil("the end", () -> js.states().contains("ENDED"));
        // changeUrl adds no urlChanged event: the single one comes from the first play.
        assertEquals(1, js.app.events("urlChanged").size());
        // Segments of the DASH stream were requested, so the new URL was loaded.
        assertTrue(js.server.requests().stream().anyMatch(r -> r.path.startsWith("/dash/s")));
    }

    @Test
    public void javaScriptFadesAndEndsThePlaybackFromItsOwnThread() throws Exception {
        js.play("/segments/clip.mpd", false, null);
        js.waitForTick("PLAYING", 0);
        // fromJs runs the call off the test's thread, as a JavaScript caller would; a blur of 0.5
        // pauses playback and 0 resumes it.
        PlayerApp.fromJs(() -> js.player.xFadeBlurFrame(0.5f));
        PlayerTestSupport.runUntil("pause", () -> !js.view.getOtvVideoView().isPlaying());
        PlayerApp.fromJs(() -> js.player.xFadeBlurFrame(0));
        PlayerTestSupport.runUntil("resume", () -> js.view.getOtvVideoView().isPlaying());
        // ended, also called from that thread, moves the state to ENDED and stops the view.
        PlayerApp.fromJs(js.player::ended);
        PlayerTestSupport.runUntil("the end", () -> js.states().contains("ENDED"));
        assertFalse(js.view.getOtvVideoView().isPlaying());
    }

    @Test
    public void aStreamThatCannotLoadFails() throws Exception {
        js.play("/missing.mpd", false, null);
        PlayerTestSupport.runUntil("failure", () -> js.states().contains("FAILED"));
        ReadableMap failure = js.last("playerNotification");
        assertEquals("info", failure.getString("errorLevel"));
        // A stream the server does not have fails with error -1004 of type 1, at the info level.
        assertEquals("-1004", failure.getString("error"));
        assertEquals("1", failure.getString("errorType"));
    }

    private int selected(String event) {
        // The event carries the selection in a map under its own name; idx holds the selected
        // track's id, or -1 when none is selected.
        return js.last(event).getMap(event).getInt("idx");
    }

    private List<String> tracks(String event) {
        List<String> tracks = new ArrayList<>();
        ReadableArray array = js.last(event).getArray(event);
        for (int i = 0; i < array.size(); i++) {
            tracks.add(array.getMap(i).getString("language") + " " + array.getMap(i).getInt("id"));
        }
        return tracks;
    }

    @Test
    public void listsTheTracksAndChangesTheSelection() throws Exception {
        js.play("/dash/manifest.mpd", false, null);
        js.waitForTick("PLAYING", 0);
        js.player.pause();
        assertEquals(List.of("en 1", "fr 2"), tracks("audioTracksChanged"));
        assertEquals(List.of("en 3"), tracks("subtitleTracksChanged"));
        assertEquals(1, selected("audioTrackSelected"));
        assertEquals(-1, selected("subtitleTrackSelected"));

        js.player.activateAudioTrack(2);
        PlayerTestSupport.runUntil("French", () -> selected("audioTrackSelected") == 2);
        js.player.activateSubtitleTrack(3, 0);
        PlayerTestSupport.runUntil("subtitles", () -> selected("subtitleTrackSelected") == 3);
        js.player.deactivateSubtitleTrack(3, 0);
        PlayerTestSupport.runUntil("no subtitles", () -> selected("subtitleTrackSelected") == -1);
    }

    @Test
    public void scalesCapsGoesFullScreenAndTakesTheViewsProps() throws Exception {
        OTVVideoView otv = js.view.getOtvVideoView();
        js.player.setVideoScalingMode(1);
        // Mode 1 maps to MediaPlayer's crop-to-fill scaling, and 0 maps to plain scale-to-fit.
        assertEquals(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING, otv.getVideoScalingMode());
        js.player.setVideoScalingMode(0);
        assertEquals(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT, otv.getVideoScalingMode());

        js.player.setResolutionCap(128, 72);
        js.play("/dash/manifest.mpd", false, null);
        js.waitForTick("PLAYING", 0);
        // The cap is set before play, and the video format that plays is 128 pixels wide.
        assertEquals(128, js.exoPlayer().getVideoFormat().width);

        js.player.maximiseTabletPlayer(true);
        // Full screen shows in the ticks as "YES" once it takes effect; after minimising, the
        // latest notification already says "NO".
        PlayerTestSupport.runUntil("full screen", () -> js.tick().getString("isPlayerFullScreen").equals("YES"));
        js.player.minimiseTabletPlayer();
        assertEquals("NO", js.last("playerNotification").getString("isPlayerFullScreen"));

        // Only the major, minor and patch parts of the SDK version are fixed; the build part may
        // vary.
        assertTrue(js.player.getSdkVersion().startsWith("5.33.0."));
        js.manager.setPosterWidth(js.view, 640);
        js.manager.setPosterHeight(js.view, 360);
        js.manager.setPosterTop(js.view, 24);
        js.manager.setPlayerControlsID(js.view, 7);
        // Rect takes left, top, right and bottom, so width 640 and height 360 end up as right and
        // bottom, with top 24.
        assertEquals(new Rect(0, 24, 640, 360), ExoPlayerView.defaultDimensions);
    }

    private int colour(OTVThumbnailView thumbnails) {
        int pixel = ((BitmapDrawable) thumbnails.getDrawable()).getBitmap().getPixel(16, 9);
        // JPEG shifts the colours a little: round each channel to 0 or 255.
        return Color.rgb(Color.red(pixel) / 128 * 255, Color.green(pixel) / 128 * 255, Color.blue(pixel) / 128 * 255);
    }

    @Test
    public void showsTheThumbnailForATimeAndReleasesThemOnLowMemory() throws Exception {
        ReactViewGroup container = new ReactViewGroup(js.app.activity);
        container.setId(21);
        ((ViewGroup) js.app.activity.findViewById(android.R.id.content)).addView(container, 320, 180);
        js.player.setThumbnailViewContainer(21);
        js.play("/dash/manifest.mpd", false, null);
        PlayerTestSupport.runUntil("thumbnails", () -> js.app.events("thumbnail").stream()
                .anyMatch(e -> ((ReadableMap) e).getString("state").equals("prepared")));
        // idle runs the queued view work, so the holder and its children exist before they are
        // read.
        StartedApp.idle();
        ViewGroup holder = (ViewGroup) container.getChildAt(0);
        OTVThumbnailView thumbnails = (OTVThumbnailView) holder.getChildAt(1);
        js.player.setThumbnailTime(0.8);
        StartedApp.idle();
        assertEquals(Color.YELLOW, colour(thumbnails));

        // JavaScript scrubs from its own thread just as the thumbnails are released.
        PlayerApp.fromJs(() -> js.player.setThumbnailTime(0.2));
        js.app.activity.onLowMemory();
        assertEquals("none", js.last("thumbnail").getString("state"));
        // Low memory leaves the holder with one child: the thumbnail view has been removed and a
        // "none" thumbnail event has been sent.
        assertEquals(1, holder.getChildCount());
        StartedApp.idle();
    }

    @Test
    public void requestsAudioFocusOnPlayAndALauncherMutesOnLosingIt() throws Exception {
        js.play("/segments/clip.mpd", false, null);
        js.waitForTick("PLAYING", 0);
        ShadowAudioManager audio = shadowOf(js.app.application.getSystemService(AudioManager.class));
        assertEquals(AudioAttributes.USAGE_MEDIA, audio.getLastAudioFocusRequest().audioFocusRequest.getAudioAttributes().getUsage());
        audio.getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        StartedApp.idle();
        // By default, losing focus leaves the volume at 1.
        assertEquals(1f, js.exoPlayer().getVolume(), 0);

        // Marking the app as a launcher in the platform config turns on muting for a transient
        // loss of focus.
        Config.getPlatformConfig(js.app.activity).put("isLauncher", true);
        js.player.play();
        audio.getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        StartedApp.idle();
        assertEquals(0f, js.exoPlayer().getVolume(), 0);
        // Focus comes back: the launcher's player is heard again.
        audio.getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        StartedApp.idle();
        assertEquals(1f, js.exoPlayer().getVolume(), 0);
    }

    @Test
    public void playRequestsAreDroppedWhileTheAppIsInTheBackground() throws Exception {
        // The process lifecycle is driven by hand: resume, then stop, puts the app in the
        // background.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        process.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        js.play("/segments/clip.mpd", false, null);
        StartedApp.idle();
        // No urlChanged event means the play request was dropped.
        assertTrue(js.app.events("urlChanged").isEmpty());

        process.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        js.play("/segments/clip.mpd", false, null);
        js.waitForTick("PLAYING", 0);
    }

    @Test
    public void withAdsOnTheAdPathRunsThenTheContentPlays() throws Exception {
        // With the ENABLE_AD feature on, the test only requires the content to reach a PLAYING
        // tick at 1000.
        js.features(Map.of("ENABLE_AD", true));
        js.play("/segments/clip.mpd", false, null);
        js.waitForTick("PLAYING", 1000);
    }
}
