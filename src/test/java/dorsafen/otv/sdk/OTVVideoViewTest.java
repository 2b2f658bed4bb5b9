/*
 * Plays media from the LocalHttpServer "media" resources through OTVVideoView under Robolectric:
 * DASH, HLS, progressive MP4, missing and malformed manifests, and a player configuration. setUp
 * records prepared, error, seek-complete and playback callbacks as strings in events, and the
 * tests wait with runUntil for those strings or for player state. Track state is compared as the
 * compact text built by describe. tearDown stops playback and closes the server after each test.
 */
package dorsafen.otv.sdk;

import static dorsafen.otv.sdk.PlayerTestSupport.runUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.emsg.EventMessage;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import dorsafen.otv.sdk.ext.SubtitleView;
import dorsafen.otv.sdk.log.LogDispatcher;
import okhttp3.OkHttpClient;
import testsupport.LocalHttpServer;

@RunWith(RobolectricTestRunner.class)
public class OTVVideoViewTest {
    private LocalHttpServer server;
    private OTVVideoView view;
    /**
     * Filled by the callbacks in arrival order; the playing-again check compares positions in it.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Decoders are registered before the view builds a player, so Robolectric can decode the
        // test media.
        PlayerTestSupport.registerDecoders();
        server = new LocalHttpServer();
        server.serveResources("/", "media");
        view = new OTVVideoView(RuntimeEnvironment.getApplication());
        view.setOnPreparedListener(player -> events.add("prepared"));
        view.setOnErrorListener((player, what, extra) -> events.add("error " + what + " " + extra));
        view.setOnSeekCompleteListener(player -> events.add("seekComplete"));
        view.addEventListener(5, new OTVVideoView.OnPlaybackListener() {
            @Override
            public boolean onPlayback(int what, int extra) {
                // ArrayList.add returns true, so every playback callback is reported as handled.
                return events.add("playback " + what);
            }

            @Override
            public void onPlaybackSpeedChanged(float speed) {
            }
        });
    }

    @After
    public void tearDown() {
        view.stopPlayback();
        server.close();
    }

    /**
     * Each track becomes type:language with * when active, separated by spaces. An active first
     * track with an empty language and an active English audio track give "1:* 2:en*".
     */
    private static String describe(OTVTrackInfo[] tracks) {
        StringBuilder text = new StringBuilder();
        for (OTVTrackInfo track : tracks) {
            text.append(track.getTrackType()).append(':').append(track.getLanguage()).append(track.isActive() ? "* " : " ");
        }
        return text.toString().trim();
    }

    /**
     * Starts playback and waits until the position is strictly beyond positionMs.
     */
    private void playPast(int positionMs) throws InterruptedException {
        view.start();
        runUntil("position " + positionMs, () -> view.getCurrentPosition() > positionMs);
    }

    @Test
    public void playsDashWithTracksTransportAndStatistics() throws Exception {
        view.setAndroidTVPreviewSurface(new Surface(new SurfaceTexture(false)));
        view.setVideoPath(server.url("/dash/manifest.mpd"));
        // An analytics listener added once the player exists, as the Insight agent adds one.
        AtomicInteger loads = new AtomicInteger();
        view.addAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onLoadCompleted(EventTime time, LoadEventInfo info, MediaLoadData data) {
                loads.incrementAndGet();
            }
        });
        runUntil("prepared", () -> events.contains("prepared"));
        assertEquals(2000, view.getDuration());
        assertTrue(view.canPause() && view.canSeekForward());
        // Four tracks: one of type 1, English and French of type 2 with English active, and
        // English of type 3, inactive.
        assertEquals("1:* 2:en* 2:fr 3:en", describe(view.getOTVTrackInfo()));

        // The arguments are indexes into getOTVTrackInfo: 2 is the French audio and 3 is the text
        // track.
        view.selectTrack(2);
        view.selectTrack(3);
        runUntil("French audio and text", () -> describe(view.getOTVTrackInfo()).equals("1:* 2:en 2:fr* 3:en*"));
        playPast(500);
        assertTrue(events.contains("playback 100"));
        runUntil("a frame rate", () -> view.getRenderingStatistics().getFramesPerSecond() > 0);
        // Captions show as a SubtitleView added as the view's last child.
        runUntil("captions", () -> view.getChildAt(view.getChildCount() - 1) instanceof SubtitleView);
        view.deselectTrack(3);
        runUntil("text off", () -> describe(view.getOTVTrackInfo()).equals("1:* 2:en 2:fr* 3:en"));
        view.pause();
        runUntil("paused", () -> events.contains("playback 101"));
        view.seekTo(200);
        // Checked at once: the seek event fires inside seekTo, while seekComplete arrives later.
        assertTrue(events.contains("playback 102"));
        runUntil("seek complete", () -> events.contains("seekComplete"));
        // Playback had gone past 500 ms, so a position under 500 shows the seek back took effect.
        assertTrue(view.getCurrentPosition() < 500);
        view.resume();
        // A playback 100 after the first playback 101 means play resumed after the pause.
        runUntil("playing again", () -> events.lastIndexOf("playback 100") > events.indexOf("playback 101"));

        // The manifest offers 25000 and 40000, and the selection must be one of them or higher.
        assertArrayEquals(new int[] {25000, 40000}, view.getNetworkStatistics().getAdaptiveStreaming().getAvailableBitrates());
        assertTrue(view.getNetworkStatistics().getAdaptiveStreaming().getSelectedBitrate() >= 25000);
        assertTrue(view.getNetworkStatistics().getUsage().getBytesDownloadedLong() > 10_000);
        assertTrue(view.getNetworkStatistics().getContentServer().getUrl().startsWith(server.url("/dash/")));
        assertTrue(view.getPlaybackStatistics().getStreamBitrate() >= 25000);
        assertTrue(loads.get() > 0);

        view.stopPlayback();
        assertTrue(events.contains("playback 103"));
        // The whole event list serves as the failure message, to show which error came.
        assertFalse(events.toString(), events.toString().contains("error"));
    }

    @Test
    public void stopsFromATrackChangeBeforeTheSpeedIsSetAgain() throws Exception {
        // The speed asked for before the player exists is set again after the track change
        // event, which the app answers by stopping.
        view.setPlaybackSpeed(1.5f);
        // Stops from inside the info callback whose extra is 1. The final looper idle runs
        // whatever the player posted after the stop, so a failure there fails this test.
        view.setOnInfoListener((player, what, extra) -> {
            if (extra == 1) {
                view.stopPlayback();
            }
            return true;
        });
        view.setVideoPath(server.url("/dash/manifest.mpd"));
        runUntil("stopped", () -> events.contains("playback 103"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void handsTheTimedMetadataAndTheLogToWhatTheClientSets() throws Exception {
        List<Metadata> metadata = new ArrayList<>();
        List<String> logLines = new ArrayList<>();
        OTVLog.setLogDispatcher(new LogDispatcher() {
            @Override
            public void dispatch(String xLog) {
                logLines.add(xLog);
            }
        });
        view.setOnMetadataOutput(metadata::add);
        // A copy of the manifest with an EventStream inserted in the first Period: one cue at 300
        // ms lasting 100 ms, which playing past 500 ms crosses.
        server.respond("/dash/events.mpd", LocalHttpServer.Response.text(200, "application/dash+xml",
                new String(getClass().getClassLoader().getResourceAsStream("media/dash/manifest.mpd").readAllBytes())
                        .replace("<Period id=\"0\" start=\"PT0.0S\">", "<Period id=\"0\" start=\"PT0.0S\"><EventStream schemeIdUri=\"urn:test:cue\" "
                                + "timescale=\"1000\"><Event presentationTime=\"300\" duration=\"100\" id=\"1\">cue</Event></EventStream>")));
        view.setVideoPath(server.url("/dash/events.mpd"));
        playPast(500);
        // Reset before the assertions, so an assertion failure cannot leave this dispatcher in
        // place for other tests.
        OTVLog.setLogDispatcher(null);
        runUntil("metadata", () -> !metadata.isEmpty());
        assertEquals("urn:test:cue", ((EventMessage) metadata.get(0).get(0)).schemeIdUri);
        assertTrue(logLines.stream().anyMatch(line -> line.contains(" INFO OTVVideoView:")));
    }

    @Test
    public void playsHlsWhoseTypeTheServerReports() throws Exception {
        // No extension: the player asks the server for the stream's type first. This playlist
        // declares no closed captions.
        server.respond("/hls/stream", LocalHttpServer.Response.text(200, "application/vnd.apple.mpegurl",
                new String(getClass().getClassLoader().getResourceAsStream("media/hls/master.m3u8").readAllBytes())
                        .replace("CLOSED-CAPTIONS=\"cc\"", "CLOSED-CAPTIONS=NONE")));
        view.setVideoPath(server.url("/hls/stream"));
        runUntil("prepared", () -> events.contains("prepared"));
        // The first request is a HEAD, the type probe made before any GET.
        assertEquals("HEAD", server.requests().get(0).method);
        assertEquals(2000, view.getDuration());
        // With closed captions set to NONE, the stream has one text track.
        assertEquals("1:* 2:en* 3:en", describe(view.getOTVTrackInfo()));
        playPast(1000);
    }

    @Test
    public void offersTheClosedCaptionsThatAnHlsPlaylistDeclares() throws Exception {
        view.setVideoPath(server.url("/hls/master.m3u8"));
        runUntil("prepared", () -> events.contains("prepared"));
        // The unchanged playlist declares closed captions, and they show as a second English track
        // of type 3.
        assertEquals("1:* 2:en* 3:en 3:en", describe(view.getOTVTrackInfo()));
    }

    @Test
    public void playsProgressiveMp4ThroughOkHttp() throws Exception {
        view.setOkHttpClient(new OkHttpClient());
        view.setVideoPath(server.url("/clip.mp4"));
        runUntil("prepared", () -> events.contains("prepared"));
        assertEquals("1:* 2:en*", describe(view.getOTVTrackInfo()));
        assertTrue(Math.abs(view.getDuration() - 2000) < 100);
        playPast(1000);
        // The request goes through the given OkHttp client but still carries the SDK's User-Agent.
        assertEquals(OTVSDK.getUserAgent(), server.requests().get(0).header("User-Agent"));
    }

    @Test
    public void reportsMissingStreamAndRecoversWhenTheNetworkComesBack() throws Exception {
        view.setVideoPath(server.url("/dash/missing.mpd"));
        runUntil("error", () -> events.contains("error 1 " + MediaPlayer.MEDIA_ERROR_IO));
        // Request count before the simulated reconnect, so that only later requests count.
        int requests = server.requests().size();

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Simulates the network coming back by calling onAvailable on each registered callback.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(connectivity.getActiveNetwork());
        }
        runUntil("a new request", () -> server.requests().size() > requests);
    }

    @Test
    public void reportsMalformedManifest() throws Exception {
        // Truncated XML must be reported as malformed rather than as an I/O error.
        server.respond("/bad.mpd", LocalHttpServer.Response.text(200, "application/dash+xml", "<MPD><Period"));
        view.setVideoPath(server.url("/bad.mpd"));
        runUntil("error", () -> events.contains("error 1 " + MediaPlayer.MEDIA_ERROR_MALFORMED));
    }

    @Test
    public void appliesTheConfigurationToThePlayerItBuilds() throws Exception {
        // A 150x80 size cap leaves only the lowest rendition, 25000.
        view.setPlayerConfiguration(new OTVPlayerConfiguration.Builder()
                .setMaxVideoWidth(150).setMaxVideoHeight(80)
                .setLiveTargetOffsetMs(7000).setLiveMaxPlaybackSpeed(1.1f)
                .build());
        view.setVideoPath(server.url("/dash/manifest.mpd"));
        runUntil("prepared", () -> events.contains("prepared"));
        assertEquals(25000, view.getNetworkStatistics().getAdaptiveStreaming().getSelectedBitrate());

        // Read the way the SmartLib adapter reads it.
        Field playerField = OTVVideoView.class.getDeclaredField("mPlayer");
        playerField.setAccessible(true);
        Field exoField = OTVMediaPlayer.class.getDeclaredField("mExoPlayer");
        exoField.setAccessible(true);
        ExoPlayer exoPlayer = (ExoPlayer) exoField.get(playerField.get(view));
        // The live settings from the configuration must reach the media item the player built.
        assertEquals(7000, exoPlayer.getCurrentMediaItem().liveConfiguration.targetOffsetMs);
        assertEquals(1.1f, exoPlayer.getCurrentMediaItem().liveConfiguration.maxPlaybackSpeed, 0);
    }
}
