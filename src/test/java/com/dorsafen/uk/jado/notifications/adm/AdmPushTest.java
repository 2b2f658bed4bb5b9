/*
 * Drives the ADM message handler services directly with onMessage and onRegistered, and reads what
 * reaches JavaScript through StartedApp's recorded events and the shadowed NotificationManager.
 * EAS messages, log messages and plain messages each go to their own event. A plain message
 * becomes a system notification when the app is in the background. Registration goes through
 * UiUtilities, which sends the token to JavaScript and unregisters when its listeners are removed.
 * The last test clears the emitter singletons to show what happens when the React context is
 * absent.
 */
package com.dorsafen.uk.jado.notifications.adm;

import static dorsafen.otv.sdk.PlayerTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.device.messaging.ADM;
import com.dorsafen.uk.jado.MainActivity;
import com.dorsafen.uk.jado.config.ConfigProvider;
import com.dorsafen.uk.jado.notifications.ADMNotificationEmitter;
import com.dorsafen.uk.jado.notifications.view.NotificationHandler;
import com.dorsafen.uk.jado.uiUtilities.UiUtilities;
import com.facebook.react.bridge.ReadableMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import testsupport.StartedApp;

/**
 * Amazon Device Messaging: registration through UiUtilities, and messages handed to the app's
 * handler services by the ADM stand-in's callbacks, as the messaging service hands them over.
 */
@RunWith(RobolectricTestRunner.class)
public class AdmPushTest {

    /**
     * Every test message uses the ADM receive action and carries its fields as intent extras.
     */
    private static Intent message(Bundle extras) {
        return new Intent("com.amazon.device.messaging.intent.RECEIVE").putExtras(extras);
    }

    private static Intent easMessage() {
        Bundle extras = new Bundle();
        extras.putString("easChannel", "7");
        extras.putString("easEventType", "RWT");
        // On a device the keys are read from a parcel: strings equal to the constants, not the same.
        extras.putInt(new String("easStartTime"), 1700000000);
        extras.putInt(new String("easDuration"), 15);
        extras.putString("message", "Test of the alert system");
        return message(extras);
    }

    private static Intent plainMessage() {
        Bundle extras = new Bundle();
        extras.putString("title", "Hello");
        extras.putString("body", "Tonight at eight");
        return message(extras);
    }

    /**
     * The data fields expected for easMessage(). The start time and duration are Integers, so the
     * JSON must keep them as numbers for Map.equals to match.
     */
    private static final Map<String, Object> EAS_FIELDS = Map.of("easChannel", "7", "easEventType", "RWT",
            "easStartTime", 1700000000, "easDuration", 15, "message", "Test of the alert system");

    /** The fields of the JSON in the event's data, nested objects as their text. */
    private static Map<String, Object> dataFields(Object event) throws Exception {
        // The event's "data" entry is JSON text. Nested objects are turned back into their text,
        // so a field that was sent as a JSON string compares equal whether the handler passed it
        // on as a string or as a nested object.
        JSONObject json = new JSONObject(((ReadableMap) event).getString("data"));
        Map<String, Object> fields = new TreeMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            fields.put(key, json.get(key) instanceof JSONObject ? json.get(key).toString() : json.get(key));
        }
        return fields;
    }

    private static ADMMessageHandlerJobBaseService jobService() {
        // The service is only created, never started. Tests call its callbacks directly and pass
        // the service itself as the Context.
        return Robolectric.buildService(ADMMessageHandlerJobBaseService.class).create().get();
    }

    private static Notification systemNotification(Context context) {
        // Returns the notification posted under id 23, or null when none was posted.
        return shadowOf(context.getSystemService(NotificationManager.class)).getNotification(23);
    }

    @Test
    public void eachKindOfMessageReachesJavaScript() throws Exception {
        StartedApp app = StartedApp.start();
        ADMMessageHandlerJobBaseService service = jobService();
        // The app is in the foreground here, so every message should go to JavaScript.
        service.onMessage(service, easMessage());
        Bundle log = new Bundle();
        log.putString("trackingId", "t-1");
        log.putString("frequency", "{\"interval\":60}");
        log.putString("Modules", "{\"player\":\"debug\"}");
        service.onMessage(service, message(log));
        service.onMessage(service, plainMessage());

        // Only the EAS message and the plain message produce admNotification events. The log
        // message, with trackingId, frequency and Modules, produces admLogNotification instead.
        List<Object> notifications = app.events("admNotification");
        assertEquals(2, notifications.size());
        assertEquals(EAS_FIELDS, dataFields(notifications.get(0)));
        // The plain message arrives as a flat map, with the title under primaryHighlightColor and
        // the body under secondary.
        assertEquals(Map.of("primaryHighlightColor", "Hello", "secondary", "Tonight at eight"),
                ((ReadableMap) notifications.get(1)).toHashMap());
        assertEquals(Map.of("trackingId", "t-1", "frequency", "{\"interval\":60}", "Modules", "{\"player\":\"debug\"}"),
                dataFields(app.events("admLogNotification").get(0)));
        // In the foreground no system notification is posted.
        assertNull(systemNotification(app.application));
    }

    @Test
    public void aPlainMessageInTheBackgroundBecomesANotificationThatOpensTheApp() {
        StartedApp app = StartedApp.start();
        // Pausing and stopping the activity puts the app in the background before the message
        // arrives.
        app.controller.pause().stop();
        ADMMessageHandlerJobBaseService service = jobService();
        service.onMessage(service, plainMessage());

        assertEquals(0, app.events("admNotification").size());
        Notification notification = systemNotification(app.application);
        // The notification uses the "ion" channel, and its content intent opens MainActivity.
        assertEquals("ion", notification.getChannelId());
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tonight at eight", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void registeringGivesJavaScriptTheTokenAndRemovingTheListenersUnregisters() throws Exception {
        StartedApp app = StartedApp.start();
        // A one-element array lets the callback lambda store the value it receives.
        Boolean[] fireOs = new Boolean[1];
        app.module(ConfigProvider.class).isFireOS(args -> fireOs[0] = (Boolean) args[0]);
        assertEquals(true, fireOs[0]);

        UiUtilities uiUtilities = app.module(UiUtilities.class);
        uiUtilities.setListenersForADM();
        StartedApp.idle();
        String token = new ADM(app.application).getRegistrationId();
        assertNotNull(token);
        // The registration reached the app's ADM receiver, which queued it for the handler job.
        assertNotNull(app.application.getSystemService(JobScheduler.class).getPendingJob(1324124));
        ADMMessageHandlerJobBaseService service = jobService();
        // The job service reports the token as ADM would after registering, which emits the first
        // odmRegistration event.
        service.onRegistered(service, token);
        // Registered already: the token goes to JavaScript at once.
        uiUtilities.setListenersForADM();
        // Two identical events arrive: one from onRegistered, and one from the second
        // setListenersForADM, which finds a token already registered.
        assertEquals(List.of(Map.of("admToken", token), Map.of("admToken", token)),
                app.events("odmRegistration").stream().map(event -> ((ReadableMap) event).toHashMap()).toList());

        uiUtilities.removeADMListeners();
        assertNull(new ADM(app.application).getRegistrationId());
    }

    @Test
    public void theFirstHandlerKeepsEasTimesAsNumbers() throws Exception {
        StartedApp app = StartedApp.start();
        // The older ADMMessageHandlerService receives the EAS message as a start command. runUntil
        // polls until its event appears.
        Robolectric.buildService(ADMMessageHandlerService.class, easMessage()).create().startCommand(0, 1);
        runUntil("the EAS message", () -> app.events("admNotification").size() == 1);
        assertEquals(EAS_FIELDS, dataFields(app.events("admNotification").get(0)));
    }

    @Test
    public void beforeJavaScriptHasStartedMessagesForItAreDroppedAndOthersStillShow() throws Exception {
        // A process that ADM started: no React context, no emitter.
        for (Class<?> singleton : new Class<?>[] {ADMNotificationEmitter.class, NotificationHandler.class}) {
            for (Field field : singleton.getDeclaredFields()) {
                if (field.getType() == singleton) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // No StartedApp is started in this test, so the application comes from RuntimeEnvironment.
        ADMMessageHandlerJobBaseService service = jobService();
        // Without an emitter, the EAS message and the registration must be dropped without
        // throwing. The plain message that follows still becomes a system notification.
        service.onMessage(service, easMessage());
        service.onRegistered(service, "token-1");
        service.onMessage(service, plainMessage());
        assertEquals("Hello", systemNotification(RuntimeEnvironment.getApplication()).extras.getString(Notification.EXTRA_TITLE));
    }
}
