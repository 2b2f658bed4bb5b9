/*
 * Loads DASH content into an OTVVideoView from test resources served by LocalHttpServer, then
 * checks the thumbnail listener's events and the tiles cut from the sprite images. The listener
 * records each event as text in order and keeps the OTVThumbnailView it is given. runUntil
 * advances the main looper until the awaited event appears. `colourAt` seeks that view to a time
 * and samples one pixel of the shown tile, rounded to pure colours so that JPEG noise does not
 * matter. Each test changes the manifest, the sprite responses or the thumbnail configuration to
 * drive a different path.
 */
package dorsafen.otv.sdk.thumbnail;

import static dorsafen.otv.sdk.PlayerTestSupport.runUntil;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import dorsafen.otv.sdk.OTVPlayerConfiguration;
import dorsafen.otv.sdk.OTVVideoView;
import dorsafen.otv.sdk.PlayerTestSupport;
import testsupport.LocalHttpServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashThumbnailParserTest {
    private LocalHttpServer server;
    private OTVVideoView view;
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Volatile because it is written in a listener callback and read by the test after runUntil.
     */
    private volatile OTVThumbnailView thumbnailView;

    private final IOTVThumbnailListener listener = new IOTVThumbnailListener() {
        @Override
        public void noThumbnails() {
            events.add("none");
        }

        @Override
        public void preparing() {
            events.add("preparing");
        }

        @Override
        public void prepared(OTVThumbnailView view) {
            thumbnailView = view;
            events.add("prepared");
        }

        @Override
        public void prepared(OTVIFrameThumbnailView view) {
            events.add("prepared iframe");
        }

        @Override
        public void error(int reason) {
            events.add("error " + reason);
        }

        @Override
        public void thumbnailsUpdate(List<OTVThumbnail> thumbnails, int removeCount) {
            events.add("update");
        }
    };

    @Before
    public void setUp() throws Exception {
        PlayerTestSupport.registerDecoders();
        server = new LocalHttpServer();
        // Serves the classpath folder "media" at the root, so the manifest is at
        // /dash/manifest.mpd and the sprites resolve beside it.
        server.serveResources("/", "media");
        view = new OTVVideoView(RuntimeEnvironment.getApplication());
        view.setThumbnailListener(listener, 2000);
    }

    @After
    public void tearDown() {
        view.stopPlayback();
        server.close();
    }

    private int colourAt(long timeMs) {
        thumbnailView.seekTime(timeMs);
        Bitmap tile = ((BitmapDrawable) thumbnailView.getDrawable()).getBitmap();
        assertEquals(32, tile.getWidth());
        // Reads pixel (16, 9) of a tile that must be 32 pixels wide.
        int pixel = tile.getPixel(16, 9);
        // JPEG shifts the colours a little: round each channel to 0 or 255.
        return Color.rgb(Color.red(pixel) / 128 * 255, Color.green(pixel) / 128 * 255, Color.blue(pixel) / 128 * 255);
    }

    @Test
    public void cutsTheManifestsSpritesIntoTilesPickedByTime() throws Exception {
        view.setVideoPath(server.url("/dash/manifest.mpd"));
        runUntil("thumbnails", () -> events.contains("prepared"));
        // Nothing but "preparing" and "prepared" may appear, so the normal run reports no error.
        assertEquals(List.of("preparing", "prepared"), events);
        assertEquals(8, thumbnailView.getThumbnails().size());
        assertEquals(Color.RED, colourAt(100));
        assertEquals(Color.YELLOW, colourAt(800));
        assertEquals(Color.WHITE, colourAt(1000));
        assertEquals(Color.MAGENTA, colourAt(5000));
    }

    @Test
    public void reportsASpriteThatCannotBeFetched() throws Exception {
        // The sprites' relative URLs resolve under /gone/, where the server has nothing.
        server.respond("/gone/manifest.mpd", LocalHttpServer.Response.text(200, "application/dash+xml",
                new String(getClass().getClassLoader().getResourceAsStream("media/dash/manifest.mpd").readAllBytes())));
        view.setVideoPath(server.url("/gone/manifest.mpd"));
        runUntil("thumbnail error", () -> events.contains("error 1"));
        // An unreachable sprite gives error 1 and no "prepared".
        assertEquals(List.of("preparing", "error 1"), events);
    }

    /**
     * Reads a file from the media/dash classpath folder as bytes.
     */
    private byte[] resource(String name) throws Exception {
        return getClass().getClassLoader().getResourceAsStream("media/dash/" + name).readAllBytes();
    }

    @Test
    public void numbersSpritesInSegmentOrderAcrossDigitCounts() throws Exception {
        // Sprites 9 and 10: their URLs sort the other way round as text.
        server.respond("/dash/late.mpd", LocalHttpServer.Response.text(200, "application/dash+xml",
                new String(resource("manifest.mpd")).replace("startNumber=\"1\"", "startNumber=\"9\"")));
        server.respond("/dash/thumb-9.jpg", new LocalHttpServer.Response(200, "image/jpeg", resource("thumb-1.jpg")));
        server.respond("/dash/thumb-10.jpg", new LocalHttpServer.Response(200, "image/jpeg", resource("thumb-2.jpg")));
        view.setVideoPath(server.url("/dash/late.mpd"));
        runUntil("thumbnails", () -> events.contains("prepared"));
        // The same colours at 100 and 1000 as with the normal manifest show that thumb-9 still
        // comes before thumb-10, although "thumb-10" sorts first as text.
        assertEquals(Color.RED, colourAt(100));
        assertEquals(Color.WHITE, colourAt(1000));
    }

    @Test
    public void timesTheSpritesOfALaterPassWhenTheFirstFails() throws Exception {
        // Two passes, one sprite each; the first sprite cannot be fetched.
        view.setPlayerConfiguration(new OTVPlayerConfiguration.Builder().setThumbnailsPerMinute(120).build());
        // The 404 replaces the resource response for the first sprite only.
        server.respond("/dash/thumb-1.jpg", LocalHttpServer.Response.text(404, "text/plain", "not found"));
        view.setVideoPath(server.url("/dash/manifest.mpd"));
        runUntil("thumbnails", () -> events.contains("prepared"));
        // The failed pass reports error 1, and the later pass still ends in "prepared".
        assertEquals(List.of("preparing", "error 1", "prepared"), events);
        // With the first sprite missing, the first thumbnail starts at 1000 ms, not 0.
        assertEquals(1000, thumbnailView.getThumbnails().get(0).startTime);
        assertEquals(Color.WHITE, colourAt(1000));
    }

    @Test
    public void countsTheFirstThumbnailsAgainstTheMemoryCap() throws Exception {
        // Two passes, one sprite each; the cap (5242 bytes) holds either sprite's four
        // thumbnails (about 3.6 kB), but not both.
        view.setPlayerConfiguration(new OTVPlayerConfiguration.Builder().setThumbnailsPerMinute(120)
                .setThumbnailsMaximumMemory(0.005f).build());
        view.setVideoPath(server.url("/dash/manifest.mpd"));
        // Waits for any third event, because the point of the test is which event comes after
        // "prepared".
        runUntil("the second pass", () -> events.size() > 2);
        // The thumbnails already delivered count against the cap, so the second pass is expected
        // to stop with error 4.
        assertEquals(List.of("preparing", "prepared", "error 4"), events);
    }
}
