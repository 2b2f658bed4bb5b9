/*
 * Queries and edits the app's content provider through a ContentResolver. jsConfig first passes a
 * copy of the bundled platform config to ConfigProvider.readDynamicConfig, with baseUrl pointing
 * at a LocalHttpServer and some features turned on. ask runs each suggestion query on its own
 * thread, and answer idles the main looper until that query finishes, so work posted to the main
 * thread meanwhile can run. rows flattens a cursor into pipe-joined strings for whole-row
 * comparison. Each test starts a new app after clearing GoogleAssistUtil.serverUrl, and stop
 * closes the server afterwards.
 */
package com.dorsafen.uk.jado.googleassist.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dorsafen.uk.jado.config.Config;
import com.dorsafen.uk.jado.config.ConfigProvider;
import com.dorsafen.uk.jado.config.JsonConverter;
import com.dorsafen.uk.jado.googleassist.util.GoogleAssistUtil;
import com.facebook.react.bridge.PromiseImpl;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import testsupport.LocalHttpServer;
import testsupport.LocalHttpServer.Response;
import testsupport.StartedApp;

/**
 * Google Assistant and global search through the app's content provider, as the system queries it
 * (from a binder thread: here a worker thread while the main looper runs), with the config that
 * JavaScript hands to ConfigProvider pointing at a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class IonGoogleAssistProviderTest {
    /**
     * Suggestion URIs append SUGGEST_URI_PATH_QUERY and a query string such as "?action=2" to this
     * prefix; table URIs append the table name.
     */
    private static final String AUTHORITY = "content://com.dorsafen.uk.jado/";
    /**
     * The intent action expected in every search suggestion row.
     */
    private static final String ACTION = "com.dorsafen.google.SEARCH_ACTION";

    /**
     * JUnit builds a new instance for each test method, so each test gets its own server.
     */
    private final LocalHttpServer server = new LocalHttpServer();
    private StartedApp app;
    private ContentResolver resolver;

    public IonGoogleAssistProviderTest() throws Exception {
    }

    @Before
    public void start() {
        // A new process: the provider reads the config again once JavaScript has given it.
        ReflectionHelpers.setStaticField(GoogleAssistUtil.class, "serverUrl", null);
        app = StartedApp.start();
        resolver = app.application.getContentResolver();
    }

    @After
    public void stop() {
        // Runs even after a failed test. One test closes the server itself earlier, so it is
        // closed twice there.
        server.close();
    }

    /** JavaScript's readDynamicConfig with the bundled platformconfig at baseUrl and these features on. */
    private void jsConfig(String baseUrl, String... features) throws Exception {
        // The string round trip gives a mutable JSONObject copy of the bundled platform config.
        JSONObject config = new JSONObject(Config.getPlatformConfig(app.application).toString());
        // ihsBaseUrl is baseUrl plus "/ihs", which is where the poster URLs built by poster point.
        config.put("baseUrl", baseUrl).put("ihsBaseUrl", baseUrl + "/ihs");
        for (String feature : features) {
            // The bundled config must already hold a features object, or getJSONObject throws
            // JSONException.
            config.getJSONObject("features").put(feature, true);
        }
        // Both callbacks drop the outcome, so a rejected config would show only as later failing
        // assertions.
        app.module(ConfigProvider.class).readDynamicConfig(JsonConverter.convertJsonToMap(new JSONObject().put("platformconfig", config)),
                new PromiseImpl(args -> { }, args -> { }));
    }

    private FutureTask<Cursor> ask(String query, String text) {
        // The search text is passed only as the single selection argument, with " ?" as the
        // selection.
        FutureTask<Cursor> task = new FutureTask<>(() -> resolver.query(Uri.parse(AUTHORITY + SearchManager.SUGGEST_URI_PATH_QUERY + query),
                null, " ?", new String[] {text}, null));
        // A separate thread keeps the test thread free to idle the main looper while the query
        // runs.
        new Thread(task).start();
        return task;
    }

    private Cursor suggest(String query, String text) throws Exception {
        return answer(ask(query, text));
    }

    private static Cursor answer(FutureTask<Cursor> task) throws Exception {
        // Up to 500 rounds of idle plus a 10 ms sleep, about 5 s in all; get then waits at most 1
        // s more and throws TimeoutException if the query has still not finished.
        for (int i = 0; i < 500 && !task.isDone(); i++) {
            StartedApp.idle();
            Thread.sleep(10);
        }
        return task.get(1, TimeUnit.SECONDS);
    }

    /** Each row's values joined by "|", in the cursor's column order; the cursor is closed. */
    private static List<String> rows(Cursor cursor) {
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            List<String> values = new ArrayList<>();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // getString gives null for a null column, which String.join renders as "null"; an
                // empty string leaves nothing between the pipes, as in "101|101||".
                values.add(cursor.getString(i));
            }
            rows.add(String.join("|", values));
        }
        cursor.close();
        return rows;
    }

    private String poster(String path) {
        // Poster URLs are the item path under /ihs with fixed width, height and text parameters.
        return server.url("/ihs/" + path + "?width=270&height=400&text=no");
    }

    @Test
    public void aTitleGivesSolrSuggestionsWithTheIntentDataThatMainActivityOpens() throws Exception {
        jsConfig(server.url(""), "GOOGLE_ASSIST");
        // Three docs come back: vod content, a btv program, and a vod series with no title. Only
        // the first two give rows.
        server.respond("/solr/select", Response.text(200, "application/json", "{\"response\":{\"docs\":["
                + "{\"id\":\"vod-7\",\"scope\":\"vod\",\"entity\":\"content\",\"title\":\"Dune\",\"synopsis\":\"Sand\",\"year\":\"2021\"},"
                + "{\"id\":\"p-1\",\"scope\":\"btv\",\"title\":\"Dune live\"},{\"id\":\"s-1\",\"scope\":\"vod\",\"entity\":\"series\"}]}}"));

        // Columns are id, title, synopsis, poster, MIME type, year, action, intent data "id?SCOPE"
        // and scope. The vod doc gets a contents/ poster and VOD; the btv doc gets programs/ and
        // BTV_EVENT.
        assertEquals(List.of("vod-7|Dune|Sand|" + poster("contents/vod-7") + "|video/mp4|2021|" + ACTION + "|vod-7?VOD|VOD",
                "p-1|Dune live|null|" + poster("programs/p-1") + "|video/mp4|null|" + ACTION + "|p-1?BTV_EVENT|BTV_EVENT"),
                rows(suggest("", "Dune & Co")));
        // The text is lowercased and percent-encoded after "title:", so "Dune & Co" becomes
        // "dune%20%26%20co". The actual query is the failure message.
        assertTrue(server.requests().get(0).query, server.requests().get(0).query.startsWith("q=title:dune%20%26%20co&fq="));
    }

    @Test
    public void twoSearchesAtOnceEachGetTheirOwnSuggestions() throws Exception {
        jsConfig(server.url(""), "GOOGLE_ASSIST");
        // The dune request is held for 500 ms and heat is asked 200 ms later, so both queries are
        // in flight at once; each cursor must still carry its own result.
        server.handle("/solr/select", request -> {
            String id = request.query.startsWith("q=title:dune") ? "dune" : "heat";
            if (id.equals("dune")) {
                LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(500));
            }
            return Response.text(200, "application/json", "{\"response\":{\"docs\":[{\"id\":\"" + id + "\",\"scope\":\"vod\",\"title\":\"" + id + "\"}]}}");
        });

        FutureTask<Cursor> dune = ask("", "Dune");
        Thread.sleep(200);
        FutureTask<Cursor> heat = ask("", "Heat");
        assertEquals(List.of("dune|dune|null|" + poster("contents/dune") + "|video/mp4|null|" + ACTION + "|dune?VOD|VOD"), rows(answer(dune)));
        assertEquals(List.of("heat|heat|null|" + poster("contents/heat") + "|video/mp4|null|" + ACTION + "|heat?VOD|VOD"), rows(answer(heat)));
    }

    @Test
    public void theSearchFacadeGivesSuggestionsFromBothSources() throws Exception {
        jsConfig(server.url(""), "GOOGLE_ASSIST", "SEARCH_FACADE");
        // The facade body has an empty results list plus two lists keyed by source, and rows come
        // from both.
        server.respond("/search/v1/search", Response.text(200, "application/json", "{\"results\":[],\"DORSAFEN\":["
                + "{\"id\":\"vod-9\",\"title\":\"Dune\",\"type\":\"vod\",\"source\":\"DORSAFEN\",\"year\":\"2021\",\"description\":\"Sand\"}],"
                + "\"CLARO\":[{\"id\":\"c-1\",\"title\":\"Dune 2\",\"type\":\"series\",\"source\":\"CLARO\","
                + "\"deeplinks\":[{\"uri\":\"https://claro.example/video/123\"}]}]}"));

        // The series item gets a series/ poster and SERIES as its last column, and its intent data
        // is the first deeplink URI followed by the source instead of the id.
        assertEquals(List.of("vod-9|Dune|Sand|" + poster("contents/vod-9") + "|video/mp4|2021|" + ACTION + "|vod-9?VOD|VOD",
                "c-1|Dune 2|null|" + poster("series/c-1") + "|video/mp4|null|" + ACTION + "|https://claro.example/video/123?CLARO|SERIES"),
                rows(suggest("", "Dune")));
        // The facade request carries the lowercased text as q.
        assertTrue(server.requests().get(0).query.contains("q=dune"));
    }

    @Test
    public void aChannelSwitchGivesTheChannelByNumberOrByNameFromSolr() throws Exception {
        jsConfig(server.url(""), "GOOGLE_ASSIST");
        // The channel search answers with channel number 105.
        server.respond("/search/v1/search", Response.text(200, "application/json", "{\"totalRecords\":1,\"results\":[{\"channelNumber\":\"105\"}]}"));

        // An all-digit text is answered as that channel number without a request, since the only
        // recorded request is the one for "News 24".
        assertEquals(List.of("101|101||android.intent.action.VIEW|content://android.media.tv/channel?input=101&browsable_only=false|extra|vnd.android.cursor.dir/channel|1|0|0|0|0|0"),
                rows(suggest("?action=2", "101")));
        assertEquals(List.of("105|105||android.intent.action.VIEW|content://android.media.tv/channel?input=105&browsable_only=false|extra|vnd.android.cursor.dir/channel|1|0|0|0|0|0"),
                rows(suggest("?action=2", "News 24")));
        // A channel name is sent percent-encoded but not lowercased, with type=channel and
        // limit=1.
        assertEquals("q=News%2024&type=channel&limit=1", server.requests().get(0).query);
    }

    @Test
    public void failedEmptyOrUnreachableSolrAnswersGiveNoSuggestions() throws Exception {
        jsConfig(server.url(""), "GOOGLE_ASSIST");
        AtomicInteger answers = new AtomicInteger();
        String[] bodies = {"{\"response\":{\"docs\":[]}}", "{\"error\":{}}", "{\"response\":{\"docs\":[{\"id\":\"x\",\"scope\":\"btv\",\"title\":\"X\"}]}}"};
        // Trace: the first call sees 0, answers 500 and sets the counter to 1. Later calls use
        // getAndIncrement() - 1 to serve bodies[0], bodies[1] and then bodies[2].
        server.handle("/solr/select", request -> answers.get() == 0
                ? Response.text(500, "text/plain", "down " + answers.incrementAndGet())
                : Response.text(200, "application/json", bodies[answers.getAndIncrement() - 1]));

        // The three queries meet the 500, the empty docs list and the error body in turn. Each
        // gets a cursor with no rows, not null.
        for (int i = 0; i < 3; i++) {
            assertEquals(List.of(), rows(suggest("", "dune " + i)));
        }
        // The fourth answer has one btv doc, which shows the server still answers normally.
        assertEquals(1, rows(suggest("", "x")).size());
        server.close();
        // With the server closed the request cannot connect, and the result is still an empty
        // cursor.
        assertEquals(List.of(), rows(suggest("", "dune")));
    }

    @Test
    public void withGoogleAssistOffNothingIsAnswered() throws Exception {
        jsConfig(server.url(""));
        // With GOOGLE_ASSIST off, both suggestion and table queries return null rather than an
        // empty cursor, and no request reaches the server.
        assertNull(suggest("", "dune"));
        assertNull(resolver.query(Uri.parse(AUTHORITY + "video"), null, null, null, null));
        assertEquals(0, server.requests().size());
    }

    /**
     * Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException.
     */
    private static ContentValues values(String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        return values;
    }

    @Test
    public void theTablesInsertQueryUpdateAndDeleteAndNotifyTheirChanges() throws Exception {
        jsConfig(server.url(""), "GOOGLE_ASSIST");
        Uri video = Uri.parse(AUTHORITY + "video");
        Uri alarms = Uri.parse(AUTHORITY + "AlarmLog");
        Uri settings = Uri.parse(AUTHORITY + "Settings");
        String title = SearchManager.SUGGEST_COLUMN_TEXT_1;

        // insert returns the table URI with the new row id appended.
        assertEquals(Uri.parse(AUTHORITY + "video/1"), resolver.insert(video, values("_id", "1", title, "Dune")));
        // Row 1 already exists, yet bulkInsert counts 2 and the later query shows "Dune 2", so an
        // existing _id is replaced.
        assertEquals(2, resolver.bulkInsert(video, new ContentValues[] {values("_id", "1", title, "Dune 2"), values("_id", "2", title, "Heat")}));
        assertEquals(1, resolver.update(video, values(SearchManager.SUGGEST_COLUMN_TEXT_2, "Sand"), "_id = ?", new String[] {"1"}));
        assertEquals(1, resolver.delete(video, "_id = ?", new String[] {"2"}));
        assertEquals(List.of("1|Dune 2|Sand"), rows(resolver.query(video, new String[] {"_id", title, SearchManager.SUGGEST_COLUMN_TEXT_2}, null, null, null)));

        // AlarmLog and Settings number their rows separately, each starting at 1.
        assertEquals(Uri.parse(AUTHORITY + "AlarmLog/1"), resolver.insert(alarms, values("time", "5", "message", "woke")));
        assertEquals(Uri.parse(AUTHORITY + "Settings/1"), resolver.insert(settings, values("name", "lang", "value", "en")));
        assertEquals(1, resolver.update(settings, values("value", "fr"), "name = ?", new String[] {"lang"}));
        assertEquals(List.of("lang|fr"), rows(resolver.query(settings, new String[] {"name", "value"}, null, null, null)));
        assertEquals(List.of("woke"), rows(resolver.query(alarms, new String[] {"message"}, null, null, null)));
        // A null selection deletes every row, which here is one.
        assertEquals(1, resolver.delete(alarms, null, null));
        assertEquals(0, resolver.delete(settings, "name = ?", new String[] {"none"}));

        List<String> notified = new ArrayList<>();
        for (ShadowContentResolver.NotifiedUri uri : shadowOf(resolver).getNotifiedUris()) {
            notified.add(uri.uri.getLastPathSegment());
        }
        // Expected in order: video for insert, bulkInsert, update and delete; AlarmLog insert;
        // Settings insert and update; AlarmLog delete. Queries and the Settings delete that
        // matched nothing add no notification.
        assertEquals(List.of("video", "video", "video", "video", "AlarmLog", "Settings", "Settings", "AlarmLog"), notified);
    }
}
