/*
 * Checks the insight agent's reporting end to end against a local HTTP server that plays the
 * collector. Each test sets the server's answer, initialises the process-wide agent with config(),
 * feeds it playback calls, then waits with awaitReports for the POSTed JSON reports and inspects
 * them. tearDown stops the agent and closes the server, so the next test starts from a fresh
 * session and an empty request list.
 */
package com.dorsafen.insight.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorsafen.insight.agent.api.VodContent;
import com.dorsafen.insight.agent.api.enums.ErrorType;
import com.dorsafen.insight.agent.api.enums.MediaType;
import com.dorsafen.insight.agent.api.enums.RequestType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import testsupport.LocalHttpServer;

@RunWith(RobolectricTestRunner.class)
public class InsightAgentTest {

    private final LocalHttpServer collector = new LocalHttpServer();

    /**
     * The throws clause covers the collector field's initializer, which runs as part of this
     * constructor.
     */
    public InsightAgentTest() throws Exception {
    }

    @After
    public void tearDown() {
        // getInstance returns the same agent in every test, so it is stopped here before the next
        // test initialises it again.
        InsightAgent.getInstance().stop();
        collector.close();
    }

    private InsightConfig config(int reportingInterval) {
        // Only the reporting interval varies between the tests; the collector URL points at this
        // test's own local server.
        return new InsightConfig(collector.url("/collector"), "device-1", "operator-1", 1, reportingInterval,
                InsightConfig.DeviceType.STB, "Maker", "Box", "Jado", "23.52.080", "Android", "15", 1920, 1080, 320, null, true);
    }

    private List<LocalHttpServer.Request> awaitReports(int count) throws InterruptedException {
        // Polls every 100 ms for up to 100 rounds, about 10 s, and stops early once enough
        // requests have arrived; the exact count is then asserted, so extra requests fail too.
        for (int i = 0; i < 100 && collector.requests().size() < count; i++) {
            Thread.sleep(100);
        }
        assertEquals(count, collector.requests().size());
        return collector.requests();
    }

    private static String eventTypes(JSONArray events) throws Exception {
        StringBuilder types = new StringBuilder();
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            // State events show their state and all others their code, so the play, playing and
            // error calls read "state:loading state:playing error:1.2".
            types.append(event.getString("type")).append(':').append(event.optString("state", event.optString("code"))).append(' ');
        }
        return types.toString().trim();
    }

    @Test
    public void reportsTheGatheredEntitiesEachIntervalAndEndsWithTheLastReport() throws Exception {
        collector.respond("/collector", LocalHttpServer.Response.text(200, "text/plain", "ok"));
        InsightAgent agent = InsightAgent.getInstance();
        agent.initialise(RuntimeEnvironment.getApplication(), config(1), null);
        agent.setContentInformation(new VodContent("vod-1", "Film", null, Arrays.asList(1000000, 2500000), "http://127.0.0.1/film.mpd", 60000L, 25));
        agent.play();
        agent.playing();
        agent.setPosition(5000);
        agent.setBitrate(2500000);
        agent.addFramedrops(3);
        agent.addNetworkEvent(200, "http://127.0.0.1/seg1.m4s", Collections.emptyMap(), RequestType.SEGMENT, MediaType.VIDEO, 1000L, 1250L);
        agent.addNetworkEvent(200, "http://127.0.0.1/seg2.m4s", Collections.emptyMap(), RequestType.SEGMENT, MediaType.VIDEO, 2000L, 2100L);
        agent.addErrorEvent("1.2", "Decoder failed", ErrorType.CRITICAL);

        LocalHttpServer.Request request = awaitReports(1).get(0);
        assertEquals("POST", request.method);
        assertEquals("application/json", request.header("Content-Type"));
        JSONObject report = new JSONObject(request.bodyText());
        assertEquals("device-1", report.getString("deviceId"));
        assertEquals("STB", report.getString("deviceType"));
        assertEquals("vod-1", report.getJSONObject("content").getString("contentId"));
        assertEquals("VOD", report.getJSONObject("content").getString("type"));
        JSONObject sample = report.getJSONArray("samples").getJSONObject(0);
        assertEquals("playing", sample.getString("state"));
        assertEquals(5000, sample.getLong("position"));
        assertEquals(2500000, sample.getInt("bitrate"));
        assertEquals(3, sample.getInt("framedrops"));
        JSONObject segments = report.getJSONObject("networkEvents").getJSONObject("Video").getJSONObject("segment");
        // The two segment loads took 1250 - 1000 = 250 ms and 2100 - 2000 = 100 ms, which sum to
        // 350.
        assertEquals(350, segments.getLong("totalDuration"));
        assertEquals(2, segments.getJSONArray("timestamps").length());
        assertEquals("state:loading state:playing error:1.2", eventTypes(report.getJSONArray("events")));
        assertEquals("Critical", report.getJSONArray("events").getJSONObject(2).getString("errorType"));
        // Only the report sent by stop carries sessionEnd.
        assertFalse(report.has("sessionEnd"));

        agent.pause();
        agent.stop();
        List<LocalHttpServer.Request> requests = awaitReports(2);
        JSONObject last = new JSONObject(requests.get(1).bodyText());
        assertEquals(report.getString("sessionId"), last.getString("sessionId"));
        assertTrue(last.getBoolean("sessionEnd"));
        assertEquals("state:paused state:stopped", eventTypes(last.getJSONArray("events")));
        JSONArray samples = last.getJSONArray("samples");
        // The last sample has the stopped state that stop produced.
        assertEquals("stopped", samples.getJSONObject(samples.length() - 1).getString("state"));
        // The segment loads went out in the first report and none came after, so the final
        // report's network events are empty.
        assertEquals(0, last.getJSONObject("networkEvents").length());
    }

    @Test
    public void aReportTheCollectorRefusesIsSentAgain() throws Exception {
        AtomicInteger answers = new AtomicInteger();
        // The first answer is 503 and every later one is 200, so exactly one resend is expected.
        collector.handle("/collector", request -> LocalHttpServer.Response.text(answers.getAndIncrement() == 0 ? 503 : 200, "text/plain", ""));
        InsightAgent agent = InsightAgent.getInstance();
        agent.initialise(RuntimeEnvironment.getApplication(), config(600), null);
        agent.addErrorEvent("-1004.0", "Network", ErrorType.UNKNOWN);
        agent.stop();

        List<LocalHttpServer.Request> requests = awaitReports(2);
        // The resend carries the refused report's body unchanged.
        assertEquals(requests.get(0).bodyText(), requests.get(1).bodyText());
        // Waits 300 ms more to show that no third request follows once the collector has accepted
        // the report.
        Thread.sleep(300);
        assertEquals(2, collector.requests().size());
    }
}
