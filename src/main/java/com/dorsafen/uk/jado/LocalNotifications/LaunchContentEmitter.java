/*
 * Sends named events from native code to JavaScript through RCTNativeAppEventEmitter. Other native
 * classes reach the current module through the static getInstance rather than through React, and
 * the event-specific methods wrap sendEvent so a failed emit is logged instead of thrown to their
 * caller.
 */
package com.dorsafen.uk.jado.LocalNotifications;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;
import com.dorsafen.uk.jado.keepwatching.KeepWatchingWorker;

import java.util.logging.Logger;

/**
 * create keeps one instance for each React context; a new context (after a reload) replaces it.
 * getInstance returns null until create has run.
 */
public class LaunchContentEmitter extends ReactContextBaseJavaModule {
    private static final Logger LOGGER = Logger.getLogger(LaunchContentEmitter.class.getName());
    private static LaunchContentEmitter instance = null;

    private LaunchContentEmitter(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    public static LaunchContentEmitter getInstance() {
        return instance;
    }

    public static LaunchContentEmitter create(ReactApplicationContext reactContext) {
        // Contexts are compared by reference, so the same context returns the existing instance
        // and a reloaded one replaces it.
        if(instance == null || instance.getReactApplicationContext() != reactContext) {
            instance = new LaunchContentEmitter(reactContext);
        }
        return instance;
    }

    public void sendEvent(String eventName, WritableMap params) {
        LOGGER.info("sendEvent map enter");
        // With no active bridge instance the event is dropped silently, not queued.
        if (!getReactApplicationContext().hasActiveCatalystInstance()) {
            return;
        }
        getReactApplicationContext()
                .getJSModule(RCTNativeAppEventEmitter.class)
                .emit(eventName, params);
        LOGGER.info("sendEvent map exit");
    }

    /**
     * Separate overload because emit here carries an array payload rather than a map; it follows
     * the same drop-when-inactive rule.
     */
    public void sendEvent(String eventName, WritableArray params) {
        LOGGER.info("sendEvent array enter");
        if (!getReactApplicationContext().hasActiveCatalystInstance()) {
            return;
        }
        getReactApplicationContext()
                .getJSModule(RCTNativeAppEventEmitter.class)
                .emit(eventName, params);
        LOGGER.info("sendEvent array exit");
    }

    /**
     * JavaScript listens for this event under the name launchedFromExternalEntity.
     */
    public void sendLaunchContentEvent (WritableMap params) {
        try {
            sendEvent("launchedFromExternalEntity", params);
        } catch (Exception e) {
            LOGGER.warning("Launch Content Event Emitter error: " +  e);
        }
    }

    /**
     * The whole array goes out as one tvReminder event.
     */
    public void sendTVReminder(WritableArray params) {
        try {
            sendEvent("tvReminder", params);
        } catch (Exception e) {
            LOGGER.warning("Launch " + "sendTVReminder" + " error: " +  e);
        }
    }

    /**
     * Logs the full payload at warning level before sending; the event name comes from
     * KeepWatchingWorker.KEEP_WATCHING.
     */
    public void sendKeepWatching(WritableMap params) {
        try {
            LOGGER.warning("sendEvent KEEP_WATCHING: " + params);
            sendEvent(KeepWatchingWorker.KEEP_WATCHING, params);
        } catch (Exception e) {
            LOGGER.warning("Launch KEEP_WATCHING error: " +  e);
        }
    }

    @Override
    public String getName() {
        // JavaScript finds this module by this name, not by the class name.
        return "ReminderEvents";
    }
}
