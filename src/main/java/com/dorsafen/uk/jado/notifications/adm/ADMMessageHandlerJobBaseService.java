/*
 * Handles Amazon Device Messaging callbacks on the job-based path. Each message's extras are
 * sorted into one of three kinds and handed to the shared NotificationHandler. An EAS alert has
 * both channel and event type present, a log message carries a trackingId, and anything else is a
 * plain notification with title and body. The first two kinds are flattened into a JSON object and
 * passed on as a string. A new registration id goes to the server through
 * PushNotificationRegister, while registration errors and unregistration are only logged.
 */
package com.dorsafen.uk.jado.notifications.adm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.amazon.device.messaging.ADMMessageHandlerJobBase;
import com.dorsafen.uk.jado.notifications.util.PushNotificationRegister;
import com.dorsafen.uk.jado.notifications.view.NotificationHandler;
import com.dorsafen.uk.jado.googleassist.util.CollectionUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;

public class ADMMessageHandlerJobBaseService extends ADMMessageHandlerJobBase {

    private NotificationHandler notificationHandler;

    public ADMMessageHandlerJobBaseService() {

        Log.d("MessageHandlerJobBase", "ADMMessageHandlerJobBaseService: Constructor ");
        // The handler is fetched once at construction and reused for every message this service
        // instance receives.
        notificationHandler = NotificationHandler.getInstance();
    }

    @Override
    protected void onMessage(Context context, Intent intent) {

        Log.i("MessageHandlerJobBase", "onMessage: intent " + intent);
        Bundle extras = intent.getExtras();
        // Both fields must be non-empty by CollectionUtil.isEmpty. EAS is checked first, so a
        // message with a trackingId and both EAS fields goes down the EAS path.
        boolean isEASmessage = !CollectionUtil.isEmpty(extras.getString("easChannel")) &&
                !CollectionUtil.isEmpty(extras.getString("easEventType"));
        if (isEASmessage) { //If it is an EAS message
            JSONObject json = new JSONObject();
            Set<String> keySetValue = extras.keySet();
            for (String key : keySetValue) {
                try {
                    // The three timing keys are read with getInt, which yields 0 when the value is
                    // absent or not an int. Every other key is read as a string. getString gives
                    // null for non-string values, and JSONObject.put treats null as removing the
                    // key.
                    if (!key.equals("easStartTime") && !key.equals("easEndTime") && !key.equals("easDuration")) {
                        json.put(key, extras.getString(key));
                    } else {
                        json.put(key, extras.getInt(key));
                    }

                } catch (JSONException e) {
                    Log.e("MessageHandlerJobBase", e.getMessage());
                }
            }
            Log.i("MessageHandlerJobBase", "ION-APP EAS message json : " + json.toString());
            notificationHandler.handleDataMessage(context, json.toString());

        } else {
            boolean isLogADMmessage = !CollectionUtil.isEmpty(extras.getString("trackingId"));

            if (isLogADMmessage) {
                Log.i("MessageHandlerJobBase", "Notification received");
                JSONObject json = new JSONObject();
                Set<String> keySetValue = extras.keySet();
                for (String key : keySetValue) {
                    try {
                        if (key.equalsIgnoreCase("frequency")) {
                            // Frequency and modules match case-insensitively and must hold JSON
                            // object text. A parse failure is logged and leaves that key out,
                            // while the other keys are still copied.
                            json.put(key, new JSONObject(extras.getString(key)));
                        } else if (key.equalsIgnoreCase("modules")) {
                            json.put(key, new JSONObject(extras.getString(key)));
                        } else {
                            json.put(key, extras.getString(key));
                        }
                    } catch (JSONException e) {
                        Log.e("MessageHandlerJobBase", e.getMessage());
                    }
                }
                Log.e("MessageHandlerJobBase", "Notification got value " + json.toString());
                notificationHandler.handleLogDataMessage(context, json.toString());
            } else {
                //Otherwise it is a plain push notification with title and body
                Log.i("MessageHandlerJobBase", "ELSE notification: " + extras.getString("notification") + " body: " + extras.getString("body") + " title: " + extras.getString("title") + " default: " + extras.getString("default"));
                // Title and body may be null when the extras lack them, and they are passed on
                // unchanged.
                String title = extras.getString("title");
                String body = extras.getString("body");
                notificationHandler.handlePushNotification(context, title, body);
            }
        }
    }

    @Override
    protected void onRegistrationError(Context context, String error) {
        Log.d("MessageHandlerJobBase", "onRegistrationError: " + error);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.d("MessageHandlerJobBase", "onRegistered: " + registrationId);
        PushNotificationRegister notificationRegisterService =
                new PushNotificationRegister();
        notificationRegisterService.registerInServer(registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.d("MessageHandlerJobBase", "onUnregistered: " + registrationId);
    }
}
