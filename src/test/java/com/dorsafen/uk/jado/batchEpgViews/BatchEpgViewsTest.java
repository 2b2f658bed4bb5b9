/*
 * Drives BatchEpgViews as JavaScript would, against real views inside a started MainActivity.
 * start() lays out the channel bar and two day bars as React-tagged views and hands their tags to
 * the module. Each test then adds cell views with view(), feeds channel lists or cell batches
 * built by the map helpers, idles the looper, and reads positions, text, colours and focus back
 * off the views. Because the module's styles sit in static fields shared by every test, tearDown()
 * puts them back, then closes the local HTTP server and Glide. start(true) differs from
 * start(false) only in the UI mode and touch mode set before the app starts.
 */
package com.dorsafen.uk.jado.batchEpgViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.bumptech.glide.Glide;
import com.dorsafen.uk.jado.R;
import com.dorsafen.uk.jado.config.ConfigProvider;
import com.dorsafen.uk.jado.config.JsonConverter;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.views.view.ReactViewGroup;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import testsupport.LocalHttpServer;
import testsupport.StartedApp;

/**
 * The EPG grid as JavaScript drives it: views with React tags laid out under the started
 * MainActivity's root view, then the BatchEpgViews module called with those tags. Density 2
 * (xhdpi), so dp values double into pixels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatchEpgViewsTest {

    /**
     * React tags for the three bars; they become view ids, so findViewById(CHANNEL_BAR) reaches
     * the bar the module moves.
     */
    private static final int CHANNEL_BAR = 11, DAY_BAR = 12, REV_DAY_BAR = 13;

    private StartedApp app;
    private BatchEpgViews module;
    private ReactViewGroup grid;
    private LocalHttpServer server;

    @After
    public void tearDown() {
        // module is still null when a test failed before start(), and then only the server and
        // Glide are torn down.
        if (module != null) {
            // The module keeps its styles in static fields, as in one app process.
            module.setFontColour("#ffffff");
            module.setViewPortWidth(827);
            module.setupCells("{\"fS\":\"17\",\"pL\":\"25\"}");
            // Focus is reset as well, so a tile focused in one test does not carry into the next.
            module.resetCurrentFocus(new PromiseImpl(null, null));
        }
        if (server != null) {
            server.close();
        }
        // Glide.tearDown() drops Glide's singleton, so the next test's app builds a fresh one.
        Glide.tearDown();
    }

    /** Starts the app as a phone or a TV, loads the bundled config as JavaScript does, lays out the bars. */
    private void start(boolean tv) {
        if (tv) {
            // The UI mode is set before the app starts, so the module sees a television from its
            // first call.
            shadowOf((UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE))
                    .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
            // Driven by a remote's keys, a TV's window is not in touch mode.
            InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        }
        app = StartedApp.start();
        // Loads the ui config the tests' expected colours come from; the callback fails the test
        // unless its first argument is Boolean.FALSE.
        app.module(ConfigProvider.class).getConfig(args -> assertEquals(Boolean.FALSE, args[0]));
        module = app.module(BatchEpgViews.class);
        // The grid fills the content view and holds every React view of the test, so findViewById
        // on the activity reaches each one by its tag.
        grid = new ReactViewGroup(app.activity);
        ((ViewGroup) app.activity.findViewById(android.R.id.content)).addView(grid,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // All three bars are 1200 px tall; the day bars are 4 px wide.
        view(CHANNEL_BAR, 0, 0, 160, 1200);
        view(DAY_BAR, 0, 0, 4, 1200);
        view(REV_DAY_BAR, 0, 0, 4, 1200);
        module.setChannelBarID(CHANNEL_BAR);
        module.setDayBarId(DAY_BAR);
        module.setRevDayBarId(REV_DAY_BAR);
        // Clears any focus left from the app's start, then idles so queued work runs before the
        // first call.
        module.resetCurrentFocus(new PromiseImpl(null, null));
        StartedApp.idle();
    }

    /** JavaScript's own platform config in place of the bundled one, with these changes. */
    private void readDynamicConfig(boolean favourites, boolean launcherWithApps) throws Exception {
        // Starts from the bundled platformconfig and changes FAVOURITES, THIRDPARTY_APPS and
        // isLauncher; readDynamicConfig then receives it as if JavaScript had sent its own copy.
        JSONObject platformConfig = ConfigProvider.getFileAsJson("platformconfig");
        platformConfig.getJSONObject("features").put("FAVOURITES", favourites).put("THIRDPARTY_APPS", launcherWithApps);
        platformConfig.put("isLauncher", launcherWithApps);
        app.module(ConfigProvider.class).readDynamicConfig(
                JsonConverter.convertJsonToMap(new JSONObject().put("platformconfig", platformConfig)), new PromiseImpl(null, null));
    }

    /** A view React made and laid out: its tag as id, its frame in pixels. */
    private ReactViewGroup view(int id, int x, int y, int width, int height) {
        ReactViewGroup view = new ReactViewGroup(app.activity);
        view.setId(id);
        grid.addView(view);
        // Measures and lays out at once, so the view has its size and position before the module
        // reads them, without waiting for a layout pass.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(x, y, x + width, y + height);
        return view;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Arguments alternate key and value. An odd count throws ArrayIndexOutOfBoundsException on
        // the last key, and a repeated key keeps its last value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> channel(String name, String number, String image, boolean fav, boolean isApp, boolean subscribed) {
        // The service id is built from the number, so "101" gives "svc-101", which the favourite
        // test reads back from the event.
        return map("cname", name, "n", number, "i", image, "s", "svc-" + number, "f", fav, "isApp", isApp, "isSubscribed", subscribed);
    }

    private void renderChannels(int startIndex, int batchSize, Map<?, ?>... channels) throws Exception {
        // Every render passes 60f, 80 and 1 alongside the window. The tests then find rows 120 px
        // apart: index 1 at y 120, index 3 at 360.
        module.renderChannelList(JsonConverter.convertJsonToMap(new JSONObject(map("channel_list", Arrays.asList(channels)))), 60f, 80, startIndex, batchSize, 1);
        StartedApp.idle();
    }

    private static Map<String, Object> cell(int id, String title, String cx, Object... tvKeys) {
        // The TV keys go in first and cId, t and cx are put on top, so a TV key of the same name
        // cannot replace them.
        Map<String, Object> cl = map(tvKeys);
        cl.putAll(map("cId", id, "t", title, "cx", cx));
        return map("cl", cl);
    }

    /** One batchUpdateCells call; returns what its callback got. */
    private List<Object> batch(boolean animating, List<Map<String, Object>> cells, Map<?, ?>... outOfView) throws Exception {
        List<Object> result = new ArrayList<>();
        // Every batch sends channelBarPosition 10 and timeBarPosition 50; at density 2 the tests
        // expect the channel bar at y 20 and the day bar at x 100.
        module.batchUpdateCells(JsonConverter.convertJsonToMap(new JSONObject(map("channelBarPosition", 10, "reverse", false, "timeBarPosition", 50,
                "isPageAnimating", animating, "cellPositions", cells, "outOfViewCells", Arrays.asList(outOfView)))),
                args -> result.addAll(Arrays.asList(args)));
        StartedApp.idle();
        return result;
    }

    /** Calls a @ReactMethod by name, private ones too, as React Native's bridge does. */
    private void call(String method, Object argument) throws Exception {
        // Every declared method with that name is invoked with the one argument, so an overload
        // taking another type would make invoke throw IllegalArgumentException.
        for (Method m : BatchEpgViews.class.getDeclaredMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                m.invoke(module, argument);
            }
        }
        StartedApp.idle();
    }

    private View channelCell(int index) {
        // The channel bar's first child is the RelativeLayout holding the cells. Each cell's tag
        // is its list index as an Integer, and null means that index is not drawn.
        return ((RelativeLayout) ((ViewGroup) app.activity.findViewById(CHANNEL_BAR)).getChildAt(0)).findViewWithTag(index);
    }

    private static int centre(Drawable drawable) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // Forcing alpha to 0xFF lets the centre pixel be compared with opaque Color constants. A
        // drawable that is not a BitmapDrawable throws ClassCastException here.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) | 0xFF000000;
    }

    /** Idles the main looper until Glide has put an image into each view, for at most 10 s. */
    private static void awaitImages(ImageView... views) throws InterruptedException {
        // 200 tries 50 ms apart make the 10 s. Glide decodes off the main thread, so a real sleep
        // is needed between idles for its results to come back to the looper.
        for (int i = 0; i < 200; i++) {
            StartedApp.idle();
            if (Arrays.stream(views).allMatch(v -> v.getDrawable() != null)) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("Glide put no image");
    }

    private static int background(View view) {
        // Throws ClassCastException if the background is not a plain ColorDrawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    // Jobs

    @Test
    public void renderChannelListDrawsTheBatchThenTheRestAndReplacesAnEarlierList() throws Exception {
        server = new LocalHttpServer();
        Bitmap logo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        logo.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The logo is an 8 by 8 all-blue PNG, so its centre pixel identifies it once Glide shows
        // it.
        server.respond("/logo.png", new LocalHttpServer.Response(200, "image/png", png.toByteArray()));
        start(false);

        // startIndex 1 with batchSize 2 draws indices 1 and 2 at once; 0 and 3 come later, as the
        // null checks below show.
        renderChannels(1, 2,
                channel("Sky News", "101", server.url("/logo.png"), false, false, true),
                channel("bbc one", "102", "", true, false, true),
                channel("Netflix", "103", "ic_launcher", false, true, false),
                channel("Lost", "104", server.url("/missing.png"), false, false, true));
        assertNull(channelCell(0));
        assertNull(channelCell(3));
        View bbc = channelCell(1);
        assertEquals(120f, bbc.getY(), 0);
        assertEquals("102", ((TextView) bbc.findViewById(R.id.channel_no)).getText().toString());
        TextView shortName = bbc.findViewById(R.id.channel_name);
        // With no logo, the name shows as its first three letters in capitals, so "bbc one"
        // becomes "BBC".
        assertEquals("BBC", shortName.getText().toString());
        assertEquals(View.VISIBLE, shortName.getVisibility());
        assertEquals(View.GONE, bbc.findViewById(R.id.channel_logo).getVisibility());

        // One second of looper time lets the later pass draw the rows outside the batch.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(360f, channelCell(3).getY(), 0);
        ImageView sky = channelCell(0).findViewById(R.id.channel_logo);
        ImageView appIcon = channelCell(2).findViewById(R.id.channel_logo);
        ImageView lost = channelCell(3).findViewById(R.id.channel_logo);
        awaitImages(sky, appIcon, lost);
        assertEquals(Color.BLUE, centre(sky.getDrawable()));
        // Netflix is an app whose image is the name ic_launcher, so its logo is the app's own
        // launcher icon rather than a download.
        assertEquals(centre(app.activity.getDrawable(R.drawable.ic_launcher)), centre(appIcon.getDrawable()));
        // A URL the server does not serve ends in sport_fallback_image_5.
        assertEquals(centre(app.activity.getDrawable(R.drawable.sport_fallback_image_5)), centre(lost.getDrawable()));
        assertEquals("101", ((TextView) channelCell(0).findViewById(R.id.channel_no)).getText().toString());

        // The shorter second list replaces the first: its two rows are redrawn, and rows 2 and 3
        // of the earlier list are gone.
        renderChannels(0, 2, channel("ITV", "201", "", false, false, true), channel("Dave", "202", "", false, false, true));
        assertEquals("ITV", ((TextView) channelCell(0).findViewById(R.id.channel_name)).getText().toString());
        assertEquals("DAV", ((TextView) channelCell(1).findViewById(R.id.channel_name)).getText().toString());
        assertNull(channelCell(2));
        assertNull(channelCell(3));
    }

    @Test
    public void batchUpdateCellsPlacesLabelsAndMarksCellsThenCallsBack() throws Exception {
        start(false);
        ReactViewGroup live = view(21, 0, 0, 600, 100);
        ReactViewGroup past = view(22, 0, 0, 600, 100);
        ReactViewGroup gone = view(23, 0, 0, 600, 100);
        // Checked below as x 60 on the reverse day bar, doubled at density 2.
        module.updateRevDayBar(30);

        // Cell 23 is sent only as out of view, with an empty title and an all-zero cx string.
        List<Object> result = batch(false, Arrays.asList(
                cell(21, "News at Ten", "0 100 60 0 1 200 1 0 1"),
                cell(22, "Film", "0 300 60 1 0 100 0 0 0")),
                cell(23, "", "0 0 0 0 0 0 0 0 0"));

        // The boolean matches the isPageAnimating sent: false here, true in the second batch.
        assertEquals(Arrays.asList("SUCCESS", false), result);
        assertEquals(20f, app.activity.findViewById(CHANNEL_BAR).getY(), 0);
        assertEquals(100f, app.activity.findViewById(DAY_BAR).getX(), 0);
        assertEquals(60f, app.activity.findViewById(REV_DAY_BAR).getX(), 0);
        assertEquals(200f, live.getX(), 0);
        assertEquals(120f, live.getY(), 0);
        assertEquals(400, live.getWidth());
        TextView label = (TextView) live.getChildAt(0);
        assertEquals("News at Ten", label.getText().toString());
        // The second child is the recording icon. It is visible on the live cell and gone on the
        // past one, whose label is dimmed to half alpha.
        assertEquals(View.VISIBLE, live.getChildAt(1).getVisibility());
        // The live marker takes the ui config's colour; JavaScript has set none.
        assertEquals(Color.parseColor("#FF4060"), background(live));
        assertEquals(View.GONE, past.getChildAt(1).getVisibility());
        assertEquals(0.5f, past.getChildAt(0).getAlpha(), 0);
        // An out-of-view cell is hidden, disabled and shrunk to zero width.
        assertEquals(View.GONE, gone.getVisibility());
        assertFalse(gone.isEnabled());
        assertEquals(0, gone.getWidth());

        // The unknown id 99 turns the status into NULL_VIEW_ENCOUNTERED, while the known cell's
        // label keeps its text.
        assertEquals(Arrays.asList("NULL_VIEW_ENCOUNTERED", true),
                batch(true, Arrays.asList(cell(21, "News at Ten", "0 100 60 0 1 200 1 0 1"), cell(99, "None", "0 0 0 0 0 10 0 0 0"))));
        assertEquals("News at Ten", label.getText().toString());
    }

    @Test
    public void setupCellsAndTheColourAndWidthSettersChangeTheNextDraw() throws Exception {
        start(false);
        ReactViewGroup live = view(21, 0, 0, 600, 100);
        module.setFontColour("#00FF00");
        // At density 2, fS 20 gives a 40 px text size, while pL 7 stays 7 px of left padding. The
        // "not json" call after it leaves that setup in place.
        module.setupCells("{\"fS\":\"20\",\"pL\":\"7\"}");
        module.setupCells("not json");
        // Replaces the ui config's live marker colour that the batch test expects.
        module.setEpgMarkerHighlightColor("#0000FF");
        batch(false, Arrays.asList(cell(21, "News at Ten", "0 100 60 0 1 200 1 0 1")));

        TextView label = (TextView) live.getChildAt(0);
        assertEquals(Color.GREEN, label.getCurrentTextColor());
        assertEquals(40f, label.getTextSize(), 0);
        assertEquals(7, label.getPaddingLeft());
        assertEquals(Color.BLUE, background(live));

        // Right to left, a recording's icon sits left of the title within the viewport.
        module.setIsRightToLeftEpg(true);
        batch(false, Arrays.asList(cell(21, "News at Ten", "0 100 60 0 1 200 1 0 1")));
        float iconX = live.getChildAt(1).getX();
        module.setViewPortWidth(200);
        batch(false, Arrays.asList(cell(21, "News at Ten", "0 100 60 0 1 200 1 0 1")));
        // Narrowing the viewport to 200 puts the icon 200 px further left than the previous draw
        // did.
        assertEquals(iconX - 200, live.getChildAt(1).getX(), 0);
    }

    @Test
    public void phoneFavouriteToggleFlipsItsIconAndTellsJavaScript() throws Exception {
        start(false);
        renderChannels(0, 2, channel("Sky News", "101", "", false, false, true), channel("Netflix", "103", "", true, true, false));
        ImageView toggle = channelCell(0).findViewById(R.id.fav_logo);
        ImageView unsubscribed = channelCell(1).findViewById(R.id.fav_logo);
        // The centre pixels of the on and off drawables tell which state the toggle is showing.
        int on = centre(app.activity.getDrawable(R.drawable.icon_favourite_on));
        int off = centre(app.activity.getDrawable(R.drawable.icon_favourite_off));
        assertEquals(View.VISIBLE, toggle.getVisibility());
        assertEquals(off, centre(toggle.getDrawable()));

        toggle.performClick();
        assertEquals(on, centre(toggle.getDrawable()));
        toggle.performClick();
        assertEquals(off, centre(toggle.getDrawable()));
        unsubscribed.performClick();
        // Three clicks give two events, the first carrying Sky News's service id.
        List<Object> events = app.events("favUnfavChannel");
        assertEquals(2, events.size());
        assertEquals("svc-101", ((ReadableMap) events.get(0)).getString("serviceId"));
    }

    @Test
    public void tvChannelFocusAndDirectionFollowTheFocusedTile() throws Exception {
        start(true);
        renderChannels(0, 3, channel("Sky News", "101", "", false, false, true),
                channel("BBC", "102", "", false, false, true), channel("ITV", "103", "", false, false, true));
        // On a TV the channel cell has no favourite toggle at all.
        assertNull(channelCell(0).findViewById(R.id.fav_logo));
        TextView first = channelCell(1).findViewById(R.id.channel_no);
        TextView second = channelCell(2).findViewById(R.id.channel_no);

        // Focus is set by index. The focused number grows to 28 px and turns bold, and the one
        // losing focus returns to 24 px in normal style.
        call("setChannelFocus", 1);
        assertEquals(28f, first.getTextSize(), 0);
        assertTrue(first.getTypeface().isBold());
        call("setChannelFocus", 2);
        assertEquals(24f, first.getTextSize(), 0);
        assertEquals(Typeface.NORMAL, first.getTypeface().getStyle());
        assertEquals(28f, second.getTextSize(), 0);

        View bar = app.activity.findViewById(CHANNEL_BAR);
        // With no focused tile yet, the bar stays left to right. After a batch with an
        // auto-focused tile, the same call flips it to right to left.
        call("setChannelListDirection", true);
        assertEquals(View.LAYOUT_DIRECTION_LTR, bar.getLayoutDirection());
        view(31, 0, 0, 800, 100);
        batch(false, Arrays.asList(cell(31, "News", "0 0 0 0 1 400 0 0 0", "isCurrentFocus", true, "autoFocus", true)));
        call("setChannelListDirection", true);
        assertEquals(View.LAYOUT_DIRECTION_RTL, bar.getLayoutDirection());
        call("setChannelListDirection", false);
        assertEquals(View.LAYOUT_DIRECTION_LTR, bar.getLayoutDirection());
    }

    @Test
    public void tvTileFocusHighlightsAndAnnouncesTheCurrentTile() throws Exception {
        start(true);
        AccessibilityManager accessibility = (AccessibilityManager) app.activity.getSystemService(Context.ACCESSIBILITY_SERVICE);
        shadowOf(accessibility).setEnabled(true);
        shadowOf(accessibility).setTouchExplorationEnabled(true);
        ReactViewGroup news = view(31, 0, 0, 800, 100);
        ReactViewGroup film = view(32, 0, 0, 800, 100);
        List<Map<String, Object>> cells = Arrays.asList(
                cell(31, "News", "0 0 0 0 1 400 0 0 0", "isCurrentFocus", true, "autoFocus", true),
                cell(32, "Film", "0 400 0 0 1 400 0 0 0", "isCurrentFocus", false, "autoFocus", false));
        // News is the current focus with autoFocus, and setEventTileFocus below moves focus onto
        // it.
        assertEquals("SUCCESS", batch(false, cells).get(0));

        module.setEventTileFocus();
        StartedApp.idle();
        assertTrue(news.hasFocus());
        // The tile's child tagged teelBar is fully opaque while focused and transparent once focus
        // moves on.
        assertEquals(1f, news.findViewWithTag("teelBar").getAlpha(), 0);
        assertEquals(Color.BLACK, ((TextView) news.getChildAt(0)).getCurrentTextColor());
        // The focused tile shows black text on white at 0.8 alpha.
        assertEquals(BatchEpgViews.getColorWithAlpha(Color.WHITE, 0.8f), background(news));

        // The string becomes the tile's content description and is also sent as an announcement,
        // with touch exploration enabled above.
        module.setAccessibleStringAndHighlightEventView("News, 9 pm, Channel 101");
        StartedApp.idle();
        assertTrue(news.isAccessibilityFocused());
        assertEquals("News, 9 pm, Channel 101", news.createAccessibilityNodeInfo().getContentDescription());
        AccessibilityEvent announcement = shadowOf(accessibility).getSentAccessibilityEvents().stream()
                .filter(e -> e.getEventType() == AccessibilityEvent.TYPE_ANNOUNCEMENT).findFirst().orElse(null);
        assertNotNull(announcement);
        assertEquals("News, 9 pm, Channel 101", announcement.getText().get(0).toString());

        List<Object> reset = new ArrayList<>();
        // The promise resolves with "success". The next batch's isCurrentFocus flags then move
        // focus to the Film tile.
        module.resetCurrentFocus(new PromiseImpl(args -> reset.add(args[0]), null));
        assertEquals(Arrays.asList("success"), reset);
        batch(false, Arrays.asList(
                cell(31, "News", "0 0 0 0 1 400 0 0 0", "isCurrentFocus", false, "autoFocus", false),
                cell(32, "Film", "0 400 0 0 1 400 0 0 0", "isCurrentFocus", true, "autoFocus", true)));
        assertTrue(film.hasFocus());
        assertEquals(0f, news.findViewWithTag("teelBar").getAlpha(), 0);
    }

    // Rules the jobs rest on

    @Test
    public void aNewListWithinTheTimeoutIsNotOverdrawnByTheEarlierDelayedPass() throws Exception {
        start(false);
        // The first list draws indices 2 and 3 at once and leaves the rest for later; the second
        // list arrives before that later pass.
        renderChannels(2, 2, channel("A0", "100", "", false, false, true), channel("A1", "101", "", false, false, true),
                channel("A2", "102", "", false, false, true), channel("A3", "103", "", false, false, true));
        renderChannels(0, 2, channel("B0", "200", "", false, false, true), channel("B1", "201", "", false, false, true));
        // Two seconds covers the earlier pass's delay, and only B's two rows may remain.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("200", ((TextView) channelCell(0).findViewById(R.id.channel_no)).getText().toString());
        assertEquals("201", ((TextView) channelCell(1).findViewById(R.id.channel_no)).getText().toString());
        assertNull(channelCell(2));
        assertNull(channelCell(3));
    }

    @Test
    public void favouritesFollowJavaScriptsConfigNotTheBundledFile() throws Exception {
        start(false);
        // With FAVOURITES off in JavaScript's config, the toggle is hidden even on a favourite
        // channel.
        readDynamicConfig(false, false);
        renderChannels(0, 1, channel("Sky News", "101", "", true, false, true));
        assertEquals(View.GONE, channelCell(0).findViewById(R.id.fav_logo).getVisibility());
    }

    @Test
    public void tvThirdPartyAppCellHidesTheLabelAndRecordIconUntilTheCellIsNoAppEvent() throws Exception {
        start(true);
        // This cell needs JavaScript's config to turn on favourites, third-party apps and launcher
        // mode.
        readDynamicConfig(true, true);
        // Right to left, nothing after the record icon's own rule shows it again.
        module.setIsRightToLeftEpg(true);
        ReactViewGroup tile = view(32, 0, 0, 800, 100);
        // An app event with an applicationId shows the third-party image cell, here
        // fallback_image_4, and hides the label and recording icon.
        batch(false, Arrays.asList(cell(32, "Stranger Things", "0 0 0 0 1 400 1 0 0",
                "isCurrentFocus", false, "autoFocus", false, "applicationId", "com.example.app", "isAppEvent", true)));
        ImageView appCell = tile.findViewWithTag("THIRD_PARTY_IMAGE_CELL");
        assertEquals(View.VISIBLE, appCell.getVisibility());
        assertEquals(centre(app.activity.getDrawable(R.drawable.fallback_image_4)), centre(appCell.getDrawable()));
        assertEquals(View.GONE, tile.getChildAt(0).getVisibility());
        assertEquals(View.GONE, tile.getChildAt(1).getVisibility());

        // Reused for a plain event, the same tile hides the image cell and shows the label and
        // icon again.
        batch(false, Arrays.asList(cell(32, "News", "0 0 0 0 1 400 1 0 0",
                "isCurrentFocus", false, "autoFocus", false, "applicationId", "", "isAppEvent", false)));
        assertEquals(View.GONE, appCell.getVisibility());
        assertEquals(View.VISIBLE, tile.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, tile.getChildAt(1).getVisibility());
    }
}
