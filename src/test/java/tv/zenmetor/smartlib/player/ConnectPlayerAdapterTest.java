package tv.zenmetor.smartlib.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hippo.quickjs.android.JSBoolean;
import com.hippo.quickjs.android.JSObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dorsafen.otv.sdk.OTVVideoView;
import testsupport.LocalHttpServer;
import testsupport.LocalPlayback;
import tv.zenmetor.smartlib.SmartLib;
import tv.zenmetor.smartlib.engine.player.PlayerAdapterHandler;
import tv.zenmetor.smartlib.session.streaming.StreamingSession;

@RunWith(RobolectricTestRunner.class)
public class ConnectPlayerAdapterTest {

    private final LocalHttpServer nanoCdn = new LocalHttpServer();

    public ConnectPlayerAdapterTest() throws Exception {
    }

    @After
    public void tearDown() {
        SmartLib.getInstance().release();
        nanoCdn.close();
    }

    @Test
    public void aSessionGetsThePlayersReportsThroughTheAdapter() throws Exception {
        nanoCdn.serveResources("/media/", "media");
        String host = nanoCdn.url("").substring("http://".length());
        SmartLib.getInstance().init(RuntimeEnvironment.getApplication(), "", host, "cdn.operator.test");
        StreamingSession session = SmartLib.getInstance().createStreamingSession();
        OTVVideoView view = LocalPlayback.videoView();
        session.attachPlayer(view);
        String url = session.getURL("http://cdn.operator.test/media/clip.mpd").getURL();
        assertEquals(nanoCdn.url("/media/clip.mpd"), url);

        view.setVideoPath(url);
        view.start();
        PlayerAdapterHandler adapter = session.getPlayerAdapter();
        assertTrue(LocalPlayback.runUntil(() -> adapter.getPosition() >= 1000));
        assertTrue(session.getPlayerEvents().contains("firstImage"));
        assertEquals(6000, adapter.getDuration(), 0);
        assertEquals(30, adapter.getBitrate());
        view.pause();
        assertTrue(LocalPlayback.runUntil(() -> session.getPlayerEvents().contains("pause")));
        view.resume();
        assertTrue(LocalPlayback.runUntil(() -> session.getPlayerEvents().contains("resume")));
        view.seekTo(4500);
        assertTrue(LocalPlayback.runUntil(() -> session.getPlayerEvents().stream().anyMatch(e -> e.startsWith("seek "))));
        assertTrue(((JSBoolean) ((JSObject) adapter.getCapabilities()).getProperty("adTracking")).getBoolean());

        session.stopStreamingSession();
        SmartLib.getInstance().detachPlayer();
    }
}
