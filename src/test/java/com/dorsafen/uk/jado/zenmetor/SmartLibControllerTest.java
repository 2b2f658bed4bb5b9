/*
 * Plays live streams through PlayerApp with SmartLib turned on by remote config, while a
 * LocalHttpServer serving the "media" resources acts as the nanoCDN. Redirection shows in
 * nanoCdnEvent events and in the server's request log. The private session field, read by
 * reflection, shows when SmartLib has dropped the nanoCDN. Each test instance builds its own
 * server and app, and tearDown closes both.
 */
package com.dorsafen.uk.jado.zenmetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorsafen.uk.jado.ExoPlayer.PlayerApp;
import com.dorsafen.uk.jado.config.JsonConverter;
import com.dorsafen.uk.jado.firebase.FirebaseRemoteConfigEventEmitter;
import com.facebook.react.bridge.ReadableMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

import dorsafen.otv.sdk.PlayerTestSupport;
import testsupport.LocalHttpServer;
import testsupport.StartedApp;

@RunWith(RobolectricTestRunner.class)
public class SmartLibControllerTest {
    private final LocalHttpServer nanoCdn = new LocalHttpServer();
    private final PlayerApp js = new PlayerApp();

    /**
     * The field initializers can throw checked exceptions, so every constructor has to declare
     * them, even an empty one.
     */
    public SmartLibControllerTest() throws Exception {
    }

    @After
    public void tearDown() {
        js.close();
        nanoCdn.close();
    }

    /**
     * Counts the nanoCdnEvent events that report a redirect to the nanoCDN.
     */
    private long redirects() {
        return js.app.events("nanoCdnEvent").stream().filter(e -> ((ReadableMap) e).getBoolean("isRedirectedToNanoCdn")).count();
    }

    @Test
    public void remoteConfigEnablesLiveSessionsThroughTheNanoCdnUntilItIsLost() throws Exception {
        nanoCdn.serveResources("/", "media");
        js.app.module(FirebaseRemoteConfigEventEmitter.class).setRemoteConfig(JsonConverter.convertJsonToMap(new JSONObject(Map.<String, Object>of(
                "zenmetor", Map.of("smartLib", Map.of("enable", true, "zenmetorDomainNames", "cdn.operator.test",
                        "nanoCDNHost", nanoCdn.url("").substring("http://".length())))))));
        js.play("http://cdn.operator.test/segments/clip.mpd", true, null);
        // The origin host is replaced by the nanoCDN address, and the path is kept.
        assertEquals(nanoCdn.url("/segments/clip.mpd"), js.last("nanoCdnEvent").getString("contentUrl"));
        js.waitForTick("PLAYING", 500);
        // Reaching PLAYING is not enough: a segment must actually have been fetched from the
        // nanoCDN.
        assertTrue(nanoCdn.requests().stream().anyMatch(r -> r.path.equals("/segments/seg-1.m4s")));

        // The programme ends; JavaScript then changes channel from its own thread.
        js.player.ended();
        // fromJs runs the change on the thread JavaScript calls from, the path the app takes.
        PlayerApp.fromJs(() -> js.player.changeUrl("http://cdn.operator.test/dash/manifest.mpd", 0, null, true, null));
        PlayerTestSupport.runUntil("the new channel", () -> nanoCdn.requests().stream().anyMatch(r -> r.path.equals("/dash/manifest.mpd")));
        assertTrue(js.states().contains("STOPPED"));
        assertTrue(js.last("nanoCdnEvent").getBoolean("isRedirectedToNanoCdn"));
        // Two redirects so far: the first play and the channel change.
        assertEquals(2, redirects());

        // The nanoCDN stops answering: SmartLib loses it, the session stops, and live plays go to the origin.
        nanoCdn.close();
        // SmartLib notices the loss on its own schedule, so the test polls until the session field
        // is null.
        Field session = PlayerApp.field(SmartLibController.class, "session");
        SmartLibController smartLib = SmartLibController.getInstance(js.app.activity);
        PlayerTestSupport.runUntil("the session to stop", () -> {
            try {
                return session.get(smartLib) == null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        js.play("http://cdn.operator.test/segments/clip.mpd", true, null);
        StartedApp.idle();
        // The count stays at 2, because this play went to the origin without a redirect event.
        assertEquals(2, redirects());
    }
}
