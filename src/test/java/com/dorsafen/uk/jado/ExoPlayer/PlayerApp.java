package com.dorsafen.uk.jado.ExoPlayer;

import android.view.ViewGroup;

import com.dorsafen.uk.jado.config.Config;
import com.dorsafen.uk.jado.config.ConfigProvider;
import com.dorsafen.uk.jado.config.JsonConverter;
import com.dorsafen.uk.jado.insight.InsightQos;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.google.android.exoplayer2.ExoPlayer;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

import dorsafen.otv.sdk.PlayerTestSupport;
import testsupport.LocalHttpServer;
import testsupport.StartedApp;
import tv.zenmetor.smartlib.SmartLib;

/**
 * The started app with the player view that JavaScript lays out (made by its view manager, under
 * the activity's root view), the ExoPlayerController module, and the test media on a local server.
 */
public final class PlayerApp implements AutoCloseable {
    public final LocalHttpServer server = new LocalHttpServer();
    public final StartedApp app;
    public final ExoPlayerController player;
    public final ExoPlayerViewManager manager;
    public final ExoPlayerView view;

    @SuppressWarnings("unchecked")
    public PlayerApp() throws Exception {
        // Process-wide singletons that StartedApp does not empty.
        field(AudioFocusManager.class, "audioFocusManager").set(null, null);
        field(InsightQos.class, "insightQos").set(null, null);
        PlayerTestSupport.registerDecoders();
        server.serveResources("/", "media");
        app = StartedApp.start();
        player = app.module(ExoPlayerController.class);
        ReactApplicationContext reactContext = (ReactApplicationContext) app.reactContext();
        manager = (ExoPlayerViewManager) app.application.getReactNativeHost().getReactInstanceManager()
                .getOrCreateViewManagers(reactContext).stream().filter(m -> m.getName().equals("PlayerController"))
                .findFirst().get();
        view = manager.createViewInstance(new ThemedReactContext(reactContext, app.activity));
        ((ViewGroup) app.activity.findViewById(android.R.id.content)).addView(view);
        StartedApp.idle();
    }

    public static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** JavaScript loads the platform config with these features changed; the player reads it again. */
    public void features(Map<String, Object> features) throws Exception {
        JSONObject platformConfig = new JSONObject(Config.getPlatformConfig(app.activity).toString());
        for (Map.Entry<String, Object> feature : features.entrySet()) {
            platformConfig.getJSONObject("features").put(feature.getKey(), feature.getValue());
        }
        app.module(ConfigProvider.class).readDynamicConfig(JsonConverter.convertJsonToMap(
                new JSONObject().put("platformconfig", platformConfig)), new PromiseImpl(args -> { }, args -> { }));
        player.readPlatformconfig();
    }

    public void play(String path, boolean isLive, ReadableMap contentData) {
        player.playContentFromUrl(0, path.startsWith("http") ? path : server.url(path), 0, null, isLive, contentData, false);
    }

    /** Makes a module call on a thread of its own, as React Native's bridge does, and waits for it. */
    public static void fromJs(Runnable call) throws Exception {
        FutureTask<Void> task = new FutureTask<>(call, null);
        new Thread(task).start();
        task.get();
    }

    /** playerState of each playerNotification so far, flat or nested. */
    public List<String> states() {
        List<String> states = new ArrayList<>();
        for (Object data : app.events("playerNotification")) {
            ReadableMap map = (ReadableMap) data;
            ReadableMap state = map.hasKey("playerNotification") ? map.getMap("playerNotification") : map;
            if (state.hasKey("playerState")) {
                states.add(state.getString("playerState"));
            }
        }
        return states;
    }

    /** The latest status tick (the notification with a duration). */
    public ReadableMap tick() {
        ReadableMap tick = null;
        for (Object data : app.events("playerNotification")) {
            if (((ReadableMap) data).hasKey("duration")) {
                tick = (ReadableMap) data;
            }
        }
        return tick;
    }

    public ReadableMap last(String event) {
        List<Object> events = app.events(event);
        return events.isEmpty() ? null : (ReadableMap) events.get(events.size() - 1);
    }

    public void waitForTick(String state, int minTimeMs) throws InterruptedException {
        waitForTick(state, minTimeMs, Integer.MAX_VALUE);
    }

    /** Until a tick in that state, not seeking, at a time in that range. */
    public void waitForTick(String state, int minTimeMs, int maxTimeMs) throws InterruptedException {
        PlayerTestSupport.runUntil(state + " at " + minTimeMs + " ms", () -> {
            ReadableMap tick = tick();
            int time = tick == null ? -1 : Integer.parseInt(tick.getString("currentTime"));
            return tick != null && tick.hasKey("playerState") && state.equals(tick.getString("playerState"))
                    && !tick.getBoolean("isSeeking") && time >= minTimeMs && time <= maxTimeMs;
        });
    }

    /** The ExoPlayer inside the view, as the SmartLib adapter reaches it. */
    public ExoPlayer exoPlayer() throws Exception {
        Object mediaPlayer = field(view.getOtvVideoView().getClass(), "mPlayer").get(view.getOtvVideoView());
        return (ExoPlayer) field(mediaPlayer.getClass(), "mExoPlayer").get(mediaPlayer);
    }

    @Override
    public void close() {
        player.stop(false);
        StartedApp.idle();
        SmartLib.getInstance().release();
        server.close();
    }
}
