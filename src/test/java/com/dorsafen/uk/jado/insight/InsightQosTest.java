/*
 * Plays a clip through PlayerApp with INSIGHT_ANALYTICS on and MainActivity.collectorUrl pointing
 * at the local server. It then parses the collector request whose body has sessionEnd true.
 * reportOfAPlay stores the client id in LocalStorage before playing and searches only requests
 * made after that point. The test plays twice with a sign-out between, to check that the second
 * report takes the id stored second.
 */
package com.dorsafen.uk.jado.insight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorsafen.uk.jado.ExoPlayer.PlayerApp;
import com.dorsafen.uk.jado.MainActivity;
import com.dorsafen.uk.jado.config.JsonConverter;
import com.dorsafen.uk.jado.storage.LocalStorage;
import com.facebook.react.bridge.PromiseImpl;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import dorsafen.otv.sdk.PlayerTestSupport;
import testsupport.LocalHttpServer;

@RunWith(RobolectricTestRunner.class)
public class InsightQosTest {

    /** Plays the clip as the stored client, stops, and returns the session's last report. */
    private static JSONObject reportOfAPlay(PlayerApp js, String clientId) throws Exception {
        js.app.module(LocalStorage.class).setItem("@dorsafen.com-ion:clientId", clientId, new PromiseImpl(args -> { }, args -> { }));
        // Requests before this play are skipped, so an earlier play's sessionEnd report is not
        // taken for this one.
        int before = js.server.requests().size();
        js.play("/segments/clip.mpd", false, JsonConverter.convertJsonToMap(new JSONObject(Map.<String, Object>of(
                "type", "VOD", "contentId", "vod-1", "title", "Clip", "contentUrl", js.server.url("/segments/clip.mpd")))));
        js.waitForTick("PLAYING", 1000);
        // Stopping ends the session; runUntil below waits for its sessionEnd report to reach the
        // collector.
        js.player.stop(false);
        PlayerTestSupport.runUntil("the last report", () -> js.server.requests().stream().skip(before)
                .anyMatch(r -> r.path.equals("/collector") && r.bodyText().contains("\"sessionEnd\":true")));
        // The same filter as the wait then picks the first matching report and parses its body.
        return new JSONObject(js.server.requests().stream().skip(before)
                .filter(r -> r.path.equals("/collector") && r.bodyText().contains("\"sessionEnd\":true")).findFirst().get().bodyText());
    }

    @Test
    public void aPlayIsReportedToTheCollectorForTheSignedInClient() throws Exception {
        try (PlayerApp js = new PlayerApp()) {
            js.server.respond("/collector", LocalHttpServer.Response.text(200, "text/plain", "ok"));
            // collectorUrl is static and is set before any play, so the agent created for the play
            // sends to the local server.
            MainActivity.collectorUrl = js.server.url("/collector");
            js.features(Map.of("INSIGHT_ANALYTICS", true));

            JSONObject report = reportOfAPlay(js, "device-1");
            assertEquals("device-1", report.getString("deviceId"));
            assertEquals("vod-1", report.getJSONObject("content").getString("contentId"));
            // The manifest fetch is recorded under the "Unknown" entry of networkEvents.
            assertTrue(report.getJSONObject("networkEvents").getJSONObject("Unknown").has("manifest"));

            // Signing out drops the agent: the next play is reported for the client then stored.
            js.player.signOutCall();
            assertEquals("device-2", reportOfAPlay(js, "device-2").getString("deviceId"));
        }
    }
}
