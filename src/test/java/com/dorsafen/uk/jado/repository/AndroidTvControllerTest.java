/*
 * Runs AndroidTvController against a local HTTP server and a FakeTvProvider registered under
 * android.media.tv. published() reduces the provider to a sorted map of channel names and program
 * links and posters, and expected() builds the same shape from a rail name and one live program.
 * Because fetching and publishing run asynchronously, await() polls between idle rounds before
 * asserting. The homescreen template changes after the first request, and poster routes answer 202
 * or a 303 redirect, so refetching, refresh jobs and poster retries show up in the provider.
 */
package com.dorsafen.uk.jado.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.media.tv.TvContract.Channels;
import android.media.tv.TvContract.PreviewPrograms;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;

import com.dorsafen.uk.jado.config.Config;
import com.dorsafen.uk.jado.repository.model.RecommendationsHandlerAndroidTv;
import com.dorsafen.uk.jado.repository.service.RecommendationsJobScheduler;
import com.dorsafen.uk.jado.storage.LocalStorageHandler;
import com.facebook.react.views.view.ReactViewGroup;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import testsupport.LocalHttpServer;
import testsupport.LocalHttpServer.Response;
import testsupport.StartedApp;

/**
 * Home-screen recommendations on Android TV: the template's rails become preview channels in the
 * TV provider (a fake one registered for android.media.tv), with the IHS posters; a refetch, the
 * refresh job and sign-out change them.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "television")
public class AndroidTvControllerTest {
    /**
     * The deep-link prefix expected for the live rail's program and for the EventItem program.
     */
    private static final String LIVE = "com.dorsafen.jado.deeplinking://content/live/";
    /**
     * The poster URI expected for a program that has no poster route on the server.
     */
    private static final String DEFAULT_POSTER = "android.resource://com.dorsafen.uk.jado/drawable/home_content_default";

    private final LocalHttpServer server = new LocalHttpServer();
    /**
     * Counts homescreen template requests, so the first request gets the ev-1 rails and every
     * later one the ev-2 rails.
     */
    private final AtomicInteger templates = new AtomicInteger();
    private StartedApp app;
    private FakeTvProvider tv;
    private AndroidTvController module;

    public AndroidTvControllerTest() throws Exception {
    }

    /**
     * Builds three rails. r-live has one ChannelItem, and its deep link uses the eventId field,
     * "e" followed by eventId: rails("Live now", "ev-1", "News") yields eev-1. r-vod has a
     * ContentItem and an EventItem. r-empty has no sections and never appears among the expected
     * channels.
     */
    private static String rails(String liveName, String eventId, String eventTitle) {
        return "{\"rails\":[{\"id\":\"r-live\",\"name\":\"" + liveName + "\",\"title\":\"On air\",\"sections\":[{\"type\":\"ChannelItem\","
                + "\"contents\":[{\"id\":\"ch-1\",\"currentEvent\":{\"id\":\"" + eventId + "\",\"eventId\":\"e" + eventId + "\",\"Title\":\""
                + eventTitle + "\",\"period\":{\"start\":0,\"end\":1,\"duration\":1800000}}}]}]},"
                + "{\"id\":\"r-vod\",\"name\":\"Films\",\"title\":\"For you\",\"sections\":["
                + "{\"type\":\"ContentItem\",\"contents\":[{\"id\":\"vod-7\",\"Title\":\"Dune\",\"Synopsis\":\"Sand\"}]},"
                + "{\"type\":\"EventItem\",\"contents\":[{\"id\":\"ep-3\",\"Title\":\"Match\",\"editorial\":{\"seriesRef\":\"s-9\"}}]}]},"
                + "{\"id\":\"r-empty\",\"name\":\"Nothing\"}]}";
    }

    /**
     * A 303 to /img/name. The expected rows hold that /img/ URL as the poster.
     */
    private Response poster(String name) {
        return new Response(303, null, null, "Location", server.url("/img/" + name));
    }

    @Before
    public void start() throws Exception {
        // Clears the static instance so no handler state carries over from an earlier test.
        ReflectionHelpers.setStaticField(RecommendationsHandlerAndroidTv.class, "instance", null);
        app = StartedApp.start();
        tv = Robolectric.setupContentProvider(FakeTvProvider.class, "android.media.tv");
        module = app.module(AndroidTvController.class);
        // The stored access token must come back as "Bearer tok-1" on the template request.
        LocalStorageHandler.getInstance().putString("@dorsafen.com-ion:accessTokenId", "tok-1");
        server.handle("/contentdelivery/v1/templateviews/homescreen", request -> Response.text(200, "application/json",
                templates.incrementAndGet() == 1 ? rails("Live now", "ev-1", "News") : rails("Live TV", "ev-2", "Weather")));
        AtomicInteger ev1 = new AtomicInteger();
        // ev-1's poster answers 202 to its first request and the redirect to every later one, so
        // it appears only after a retry.
        server.handle("/posters/programs/ev-1", request -> ev1.incrementAndGet() == 1 ? Response.text(202, "application/json", "{}") : poster("ev-1.jpg"));
        server.respond("/posters/programs/ev-2", poster("ev-2.jpg"));
        server.respond("/posters/contents/vod-7", poster("vod-7.jpg"));
    }

    @After
    public void stop() {
        server.close();
    }

    /** The bundled platformconfig with the feature on and this server's URLs, as the module reads it when created. */
    private void enableRecommendations() throws Exception {
        // Edits the config object in place, then calls initialize() so the module reads the new
        // URLs and the feature flag.
        JSONObject config = Config.getPlatformConfig(app.application);
        config.put("baseUrl", server.url("/"));
        config.put("ihsBaseUrl", server.url("/posters"));
        config.getJSONObject("features").put("HOME_SCREEN_RECOMMENDATIONS", true);
        module.initialize();
    }

    /** Each channel's display name under its rail id, and each program's deep link and poster under rail/title. */
    private Map<String, String> published() {
        // A TreeMap keeps the rows sorted, so equality doesn't depend on insertion order. Program
        // rows are keyed "rail/title" and hold "intent poster".
        Map<String, String> rows = new TreeMap<>();
        tv.channels.values().forEach(channel -> rows.put(channel.getAsString(Channels.COLUMN_INTERNAL_PROVIDER_ID),
                channel.getAsString(Channels.COLUMN_DISPLAY_NAME)));
        for (ContentValues program : tv.programs.values()) {
            rows.put(tv.channels.get(program.getAsLong(PreviewPrograms.COLUMN_CHANNEL_ID)).getAsString(Channels.COLUMN_INTERNAL_PROVIDER_ID)
                    + "/" + program.getAsString(PreviewPrograms.COLUMN_TITLE), program.getAsString(PreviewPrograms.COLUMN_INTENT_URI)
                    + " " + program.getAsString(PreviewPrograms.COLUMN_POSTER_ART_URI));
        }
        return rows;
    }

    private Map<String, String> expected(String liveName, String liveProgram) {
        Map<String, String> rows = new TreeMap<>(Map.of("r-live", liveName, "r-vod", "Films",
                "r-vod/Dune", "com.dorsafen.jado.deeplinking://content/vod/vod-7 " + server.url("/img/vod-7.jpg"),
                "r-vod/Match", LIVE + "ep-3 " + DEFAULT_POSTER));
        // liveProgram is split on spaces, so titles must not contain any. "r-live/News eev-1
        // ev-1.jpg" gives key r-live/News and value LIVE + "eev-1 " + server.url("/img/ev-1.jpg").
        rows.put(liveProgram.split(" ")[0], LIVE + liveProgram.split(" ")[1] + " " + server.url("/img/" + liveProgram.split(" ")[2]));
        return rows;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 500 rounds of idle plus 20 ms, about 10 seconds, and then returns whether
        // the condition holds or not.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            StartedApp.idle();
            Thread.sleep(20);
        }
    }

    private void awaitPublished(Map<String, String> rows) throws InterruptedException {
        await(() -> rows.equals(published()));
        // Asserts after waiting, so a timeout fails with both maps shown.
        assertEquals(rows, published());
    }

    @Test
    public void fetchPublishesEachRailAsAChannelThenUpdatesItAndSignOutKeepsOneEmptyChannel() throws Exception {
        enableRecommendations();
        module.fetchRailsData();
        awaitPublished(expected("Live now", "r-live/News eev-1 ev-1.jpg"));
        assertEquals("Bearer tok-1", server.requests().get(0).header("Authorization"));

        module.fetchRailsData();
        awaitPublished(expected("Live TV", "r-live/Weather eev-2 ev-2.jpg"));

        // Sign-out leaves exactly one channel and removes every program.
        module.doSignOutOperation();
        assertEquals(1, tv.channels.size());
        assertEquals(0, tv.programs.size());
    }

    @Test
    public void signOutBeforeAnyFetchKeepsTheFirstChannelOfAnEarlierRunWithoutPrograms() throws Exception {
        // Two preview channels, each with one program, are inserted before the module runs, as if
        // left by an earlier run.
        for (String rail : new String[] {"r-live", "r-vod"}) {
            ContentValues channel = new ContentValues();
            channel.put(Channels.COLUMN_TYPE, Channels.TYPE_PREVIEW);
            channel.put(Channels.COLUMN_INTERNAL_PROVIDER_ID, rail);
            ContentValues program = new ContentValues();
            program.put(PreviewPrograms.COLUMN_CHANNEL_ID, ContentUris.parseId(tv.insert(Channels.CONTENT_URI, channel)));
            tv.insert(PreviewPrograms.CONTENT_URI, program);
        }
        enableRecommendations();
        module.doSignOutOperation();
        // Only r-live remains. It has no display name, so its value is null, which is why
        // singletonMap is used here instead of Map.of.
        assertEquals(Collections.singletonMap("r-live", null), published());
    }

    @Test
    public void theRefreshJobIsScheduledAndFetchesAgainWhenItRuns() throws Exception {
        enableRecommendations();
        module.fetchRailsData();
        awaitPublished(expected("Live now", "r-live/News eev-1 ev-1.jpg"));
        JobScheduler scheduler = (JobScheduler) app.application.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The first fetch leaves job 123 pending, and its service is RecommendationsJobScheduler.
        JobInfo job = scheduler.getPendingJob(123);
        assertEquals(RecommendationsJobScheduler.class.getName(), job.getService().getClassName());

        ServiceController<RecommendationsJobScheduler> service = Robolectric.buildService(RecommendationsJobScheduler.class).create();
        // onStartJob returns true while the fetch continues. The second template then publishes
        // Weather/ev-2, and after that the job is marked finished.
        assertTrue(service.get().onStartJob(null));
        awaitPublished(expected("Live TV", "r-live/Weather eev-2 ev-2.jpg"));
        assertTrue(shadowOf(service.get()).getIsJobFinished());
    }

    @Test
    public void aPosterThatIsNotReadyIsAskedForAgainAfterAPause() throws Exception {
        AtomicInteger vod7 = new AtomicInteger();
        // This vod-7 handler is the one counted: it answers 202 to the first two requests and the
        // redirect after that.
        server.handle("/posters/contents/vod-7", request -> vod7.incrementAndGet() <= 2 ? Response.text(202, "application/json", "{}") : poster("vod-7.jpg"));
        enableRecommendations();
        module.fetchRailsData();
        await(() -> vod7.get() > 0);
        // About 25 × 20 ms pass after the first 202 with no second request, so the retry waits
        // longer than that.
        for (int i = 0; i < 25; i++) {
            StartedApp.idle();
            Thread.sleep(20);
        }
        assertEquals(1, vod7.get());
        awaitPublished(expected("Live now", "r-live/News eev-1 ev-1.jpg"));
        // Three requests in all: two answered 202 and the one that was redirected.
        assertEquals(3, vod7.get());
    }

    @Test
    public void aRefreshJobWithOnePosterRenamesTheChannelAndKeepsItsPrograms() throws Exception {
        enableRecommendations();
        module.fetchRailsData();
        awaitPublished(expected("Live now", "r-live/News eev-1 ev-1.jpg"));
        // The new template has only r-vod, named Movies, with Dune.
        server.respond("/contentdelivery/v1/templateviews/homescreen", Response.text(200, "application/json", "{\"rails\":[{\"id\":\"r-vod\","
                + "\"name\":\"Movies\",\"sections\":[{\"type\":\"ContentItem\",\"contents\":[{\"id\":\"vod-7\",\"Title\":\"Dune\"}]}]}]}"));

        Robolectric.buildService(RecommendationsJobScheduler.class).create().get().onStartJob(null);
        Map<String, String> rows = expected("Live now", "r-live/News eev-1 ev-1.jpg");
        rows.put("r-vod", "Movies");
        // After the refresh job, r-vod is renamed Movies. r-live, its News program and the Match
        // program all stay.
        awaitPublished(rows);
    }

    @Test
    public void aRefreshJobBeforeAnyActivityFinishesWithoutFetching() throws Exception {
        enableRecommendations();
        // With no main activity, the job must finish without making any request.
        ReflectionHelpers.setStaticField(RecommendationsJobScheduler.class, "mainActivity", null);
        ServiceController<RecommendationsJobScheduler> service = Robolectric.buildService(RecommendationsJobScheduler.class).create();
        assertTrue(service.get().onStartJob(null));
        await(() -> shadowOf(service.get()).getIsJobFinished());
        assertTrue(shadowOf(service.get()).getIsJobFinished());
        assertEquals(0, server.requests().size());
    }

    @Test
    public void withTheFeatureOffNothingIsFetchedOrPublished() throws Exception {
        // Only baseUrl is set and HOME_SCREEN_RECOMMENDATIONS is left out, so neither fetching nor
        // sign-out reaches the server or the provider.
        Config.getPlatformConfig(app.application).put("baseUrl", server.url("/"));
        module.fetchRailsData();
        module.doSignOutOperation();
        Thread.sleep(200);
        StartedApp.idle();
        assertEquals(0, server.requests().size());
        assertEquals(0, tv.channels.size());
    }

    @Test
    public void setAccessibilityViewFocusFocusesTheViewWithThatId() {
        AccessibilityManager accessibility = (AccessibilityManager) app.activity.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Accessibility focus is expected only when the service and touch exploration are both
        // enabled.
        shadowOf(accessibility).setEnabled(true);
        shadowOf(accessibility).setTouchExplorationEnabled(true);
        ReactViewGroup view = new ReactViewGroup(app.activity);
        view.setId(4242);
        app.activity.addContentView(view, new ViewGroup.LayoutParams(100, 100));
        StartedApp.idle();

        // Looks up the view with id 4242 and gives it accessibility focus.
        module.setAccessibilityViewFocus(4242);
        StartedApp.idle();
        assertTrue(view.isAccessibilityFocused());
    }
}
