/*
 * Handles Amazon Device Messaging callbacks on the legacy handler path; this is the service class
 * given to the receiver's constructor. It sorts each message exactly as the job-based handler
 * does, into an EAS alert, a tracking log message or a plain title-and-body notification. It hands
 * the result to NotificationHandler with the application context. Registration ids go to the
 * server through PushNotificationRegister, while errors and unregistration are only logged.
 */
package com.dorsafen.uk.jado.notifications.adm;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.dorsafen.uk.jado.notifications.util.PushNotificationRegister;
import com.dorsafen.uk.jado.notifications.view.NotificationHandler;
import com.dorsafen.uk.jado.googleassist.util.CollectionUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;

public class ADMMessageHandlerService extends ADMMessageHandlerBase {

    private NotificationHandler notificationHandler;

    public ADMMessageHandlerService() {
        super("ADMMessageHandler");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The handler is looked up in onCreate, so onMessage depends on the service having been
        // created first. After that it is read for every message.
        notificationHandler = NotificationHandler.getInstance();
    }

    @Override
    protected void onMessage(Intent intent) {
        Log.i("ADMMessageHandler", "onRegistered onMessage: intent " + intent);
        Bundle extras = intent.getExtras();
        // A message counts as EAS only if neither channel nor event type is empty, and in that
        // case any trackingId is ignored.
        boolean isEASmessage = !CollectionUtil.isEmpty(extras.getString("easChannel")) &&
                !CollectionUtil.isEmpty(extras.getString("easEventType"));
        if (isEASmessage) { //If it is an EAS message
            JSONObject json = new JSONObject();
            Set<String> keySetValue = extras.keySet();
            for (String key : keySetValue) {
                try {
                    // Example: extras with easChannel, easEventType and easDuration give a JSON
                    // object holding the two strings plus easDuration as an int, or 0 if it was
                    // not stored as an int.
                    if (!key.equals("easStartTime") && !key.equals("easEndTime") && !key.equals("easDuration")) {
                        json.put(key, extras.getString(key));
                    } else {
                        json.put(key, extras.getInt(key));
                    }

                } catch (JSONException e) {
                    Log.e("ADMMessageHandler", e.getMessage());
                }
            }
            Log.i("ADMMessageHandler", "ION-APP EAS message json : " + json.toString());
            notificationHandler.handleDataMessage(getApplicationContext(), json.toString());

        } else {
            boolean isLogADMmessage = !CollectionUtil.isEmpty(extras.getString("trackingId"));

            if (isLogADMmessage) {
                Log.i("ADMMessageHandler", "Notification received");
                JSONObject json = new JSONObject();
                Set<String> keySetValue = extras.keySet();
                for (String key : keySetValue) {
                    try {
                        // These two keys carry nested JSON text and are parsed into objects rather
                        // than copied as strings. A bad value is logged and dropped without
                        // stopping the loop.
                        if (key.equalsIgnoreCase("frequency")) {
                            json.put(key, new JSONObject(extras.getString(key)));
                        } else if (key.equalsIgnoreCase("modules")) {
                            json.put(key, new JSONObject(extras.getString(key)));
                        } else {
                            json.put(key, extras.getString(key));
                        }
                    } catch (JSONException e) {
                        Log.e("ADMMessageHandler", e.getMessage());
                    }
                }
                Log.e("ADMMessageHandler", "Notification got value " + json.toString());
                notificationHandler.handleLogDataMessage(getApplicationContext(), json.toString());
            } else {
                //Otherwise it is a plain push notification with title and body
                Log.i("ADMMessageHandler", "notification "+ extras.getString("notification") +  " body "+extras.getString("body")+  " title "+extras.getString("title")+  " default "+extras.getString("default") );
                // A missing title or body arrives at handlePushNotification as null.
                String title = extras.getString("title");
                String body = extras.getString("body");
                notificationHandler.handlePushNotification(getApplicationContext(), title, body);
            }
        }
    }

    @Override
    protected void onRegistrationError(String error) {
        Log.i("ADMMessageHandler", "onRegistrationError: error " + error);
    }

    @Override
    protected void onRegistered(String registrationId) {
        Log.i("ADMMessageHandler", "onRegistered: message " + registrationId);
        PushNotificationRegister notificationRegisterService =
                new PushNotificationRegister();
        notificationRegisterService.registerInServer(registrationId);
    }

    @Override
    protected void onUnregistered(String registrationId) {
        Log.i("ADMMessageHandler", "onUnregistered: message " + registrationId);
    }
}
