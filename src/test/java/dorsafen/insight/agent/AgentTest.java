/*
 * Runs an Insight Agent session against a real OTVVideoView playing DASH from LocalHttpServer,
 * whose /collector path receives the agent's JSON reports. The fourth segment is replaced with
 * broken bytes so that playback ends in an error. The session is started twice, then stopped, and
 * the test waits for two sessionEnd reports before scanning every report for samples, network
 * events and error events.
 */
package dorsafen.insight.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.dorsafen.insight.agent.InsightConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import dorsafen.insight.agent.utils.ContentInfoHolder;
import dorsafen.otv.sdk.OTVVideoView;
import dorsafen.otv.sdk.PlayerTestSupport;
import testsupport.LocalHttpServer;

@RunWith(RobolectricTestRunner.class)
public class AgentTest {

    private final LocalHttpServer server = new LocalHttpServer();

    /**
     * The server is built in a field initializer, so the constructor has to declare its exception.
     */
    public AgentTest() throws Exception {
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Parses the body of each /collector request, in the order the server received them.
     */
    private List<JSONObject> reports() throws Exception {
        List<JSONObject> reports = new ArrayList<>();
        for (LocalHttpServer.Request request : server.requests()) {
            if (request.path.equals("/collector")) reports.add(new JSONObject(request.bodyText()));
        }
        return reports;
    }

    /**
     * A plain text match, used while polling, with no JSON parsing.
     */
    private boolean reported(String text) {
        return server.requests().stream().anyMatch(r -> r.path.equals("/collector") && r.bodyText().contains(text));
    }

    @Test
    public void aSessionReportsThePlaybackAndItsErrorsToTheCollector() throws Exception {
        server.serveResources("/", "media");
        // The fourth segment is broken (an atom shorter than its header): playback fails there.
        server.respond("/segments/seg-4.m4s", new LocalHttpServer.Response(200, "video/mp4", new byte[] {0, 0, 0, 4, 'm', 'o', 'o', 'f'}));
        // The collector accepts every report with 200.
        server.respond("/collector", LocalHttpServer.Response.text(200, "text/plain", "ok"));
        InsightConfig config = new InsightConfig(server.url("/collector"), "device-1", "operator-1", 1, 1,
                InsightConfig.DeviceType.HANDHELD, "Maker", "Phone", "Jado", "23.52.080", "Android", "15", 1080, 1920, 420, null, true);
        Agent agent = new Agent(RuntimeEnvironment.getApplication(), config);
        ContentInfoHolder content = new ContentInfoHolder();
        content.setType("VOD");
        content.setContentId("vod-1");
        content.setUri(server.url("/segments/clip.mpd"));

        // Decoders are registered before the view builds its player, so Robolectric can render the
        // stream.
        PlayerTestSupport.registerDecoders();
        OTVVideoView view = new OTVVideoView(RuntimeEnvironment.getApplication());
        // The view is given a surface so that video can render with no window.
        view.setAndroidTVPreviewSurface(new Surface(new SurfaceTexture(false)));
        view.setVideoPath(server.url("/segments/clip.mpd"));
        // The same view and content are passed to both starts.
        agent.startSession(view, content);
        // A second start without a stop must not leave the first session's network listeners.
        agent.startSession(view, content);
        view.start();
        // The error report must arrive before the session is stopped, or it would be missing from
        // the reports checked below.
        PlayerTestSupport.runUntil("an error event", () -> reported("\"type\":\"error\""));
        agent.stopSession();
        // The second start ended the first session, so the last report is the second session end.
        PlayerTestSupport.runUntil("the last report", () -> server.requests().stream()
                .filter(r -> r.path.equals("/collector") && r.bodyText().contains("\"sessionEnd\":true")).count() == 2);

        List<JSONObject> reports = reports();
        boolean played = false, segments = false, error = false, quality = false;
        int manifests = 0;
        for (JSONObject report : reports) {
            assertEquals("vod-1", report.getJSONObject("content").getString("contentId"));
            JSONArray samples = report.getJSONArray("samples");
            for (int i = 0; i < samples.length(); i++) {
                // Counts as played only if a sample shows a position past 0 at bitrate 30000.
                played |= samples.getJSONObject(i).getLong("position") > 0 && samples.getJSONObject(i).optInt("bitrate") == 30000;
                quality |= samples.getJSONObject(i).has("contentQuality");
            }
            JSONObject network = report.getJSONObject("networkEvents");
            // Manifest loads are filed under "Unknown". Summed over all reports, the count must be
            // exactly 1, so the duplicate start must not log the one manifest load twice.
            if (network.has("Unknown") && network.getJSONObject("Unknown").has("manifest")) {
                manifests += network.getJSONObject("Unknown").getJSONObject("manifest").getJSONArray("timestamps").length();
            }
            // getJSONObject throws if the Video entry has no segment key, which would fail the
            // test.
            segments |= network.has("Video") && network.getJSONObject("Video").getJSONObject("segment").getJSONArray("timestamps").length() > 0;
            JSONArray events = report.getJSONArray("events");
            for (int i = 0; i < events.length(); i++) {
                error |= events.getJSONObject(i).getString("type").equals("error") && events.getJSONObject(i).getString("code").startsWith("1.");
            }
        }
        assertTrue(played && segments && error && quality);
        assertEquals(1, manifests);
        // The last report received must end with a sample in the "stopped" state.
        JSONObject last = reports.get(reports.size() - 1);
        JSONArray samples = last.getJSONArray("samples");
        assertEquals("stopped", samples.getJSONObject(samples.length() - 1).getString("state"));
    }
}
