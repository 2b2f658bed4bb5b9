/*
 * Plays a DASH clip through OTVVideoView against a local server that stands in for the CDN, and
 * checks that SmartLib's player adapter reports its position, duration, bitrate, capabilities and
 * events. Pause, resume and seek each have to surface as session events. The session is then
 * stopped and the same adapter is attached again, which must forward a second playback's events.
 */
package tv.zenmetor.smartlib.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.hippo.quickjs.android.JSBoolean;
import com.hippo.quickjs.android.JSObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dorsafen.otv.sdk.OTVVideoView;
import dorsafen.otv.sdk.PlayerTestSupport;
import testsupport.LocalHttpServer;
import tv.zenmetor.smartlib.SmartLib;
import tv.zenmetor.smartlib.engine.player.PlayerAdapterHandler;
import tv.zenmetor.smartlib.session.streaming.StreamingSession;

@RunWith(RobolectricTestRunner.class)
public class ConnectPlayerAdapterTest {

    private final LocalHttpServer nanoCdn = new LocalHttpServer();

    /**
     * Declared only so the field initializer may throw the IOException that creating the server
     * can raise.
     */
    public ConnectPlayerAdapterTest() throws Exception {
    }

    @After
    public void tearDown() {
        // getInstance() returns a shared instance, so releasing it keeps one test's session out of
        // the next.
        SmartLib.getInstance().release();
        nanoCdn.close();
    }

    @Test
    public void aSessionGetsThePlayersReportsThroughTheAdapter() throws Exception {
        nanoCdn.serveResources("/", "media");
        String host = nanoCdn.url("").substring("http://".length());
        SmartLib.getInstance().init(RuntimeEnvironment.getApplication(), "", host, "cdn.operator.test");
        StreamingSession session = SmartLib.getInstance().createStreamingSession();
        PlayerTestSupport.registerDecoders();
        OTVVideoView view = new OTVVideoView(RuntimeEnvironment.getApplication());
        view.setAndroidTVPreviewSurface(new Surface(new SurfaceTexture(false)));
        // Attached before the path is set, so the session is already listening when the first
        // events asserted below arrive.
        session.attachPlayer(view);
        view.setVideoPath(nanoCdn.url("/segments/clip.mpd"));
        view.start();
        PlayerAdapterHandler adapter = session.getPlayerAdapter();
        PlayerTestSupport.runUntil("a position", () -> adapter.getPosition() >= 1000);
        assertTrue(session.getPlayerEvents().contains("firstImage"));
        // Delta 0 requires the duration to be exactly 6000.
        assertEquals(6000, adapter.getDuration(), 0);
        assertEquals(30, adapter.getBitrate());
        view.pause();
        PlayerTestSupport.runUntil("pause", () -> session.getPlayerEvents().contains("pause"));
        view.resume();
        PlayerTestSupport.runUntil("resume", () -> session.getPlayerEvents().contains("resume"));
        view.seekTo(4500);
        // The seek event carries more text after "seek ", so it is matched by prefix.
        PlayerTestSupport.runUntil("a seek", () -> session.getPlayerEvents().stream().anyMatch(e -> e.startsWith("seek ")));
        // The capabilities come back as a QuickJS object, and adTracking is read from it as a
        // JSBoolean.
        assertTrue(((JSBoolean) ((JSObject) adapter.getCapabilities()).getProperty("adTracking")).getBoolean());

        session.stopStreamingSession();
        SmartLib.getInstance().detachPlayer();

        // The same adapter attached again for a new playback gets the new player's events.
        adapter.initSessionPlayerObjects();
        adapter.attachPlayer(null, view, null);
        view.setVideoPath(nanoCdn.url("/segments/clip.mpd"));
        view.start();
        // Two firstImage events in the same session's list show that the reattached adapter
        // forwarded the second playback.
        PlayerTestSupport.runUntil("a second first image", () -> session.getPlayerEvents().stream().filter("firstImage"::equals).count() == 2);
        adapter.detachPlayer();
    }
}
