/*
 * Maps a client name to a push client: "adm" in any letter case yields an ADMPushNotification, and
 * any other name yields null, which callers must check.
 */
package com.dorsafen.uk.jado.notifications.util;

import android.util.Log;

public class NotificationFactory {

    public IPushNotification getPushNotificationClient(String notificationClient) {
        IPushNotification notificationClientInstance =  null;
        if (notificationClient.equalsIgnoreCase("adm")) {
            notificationClientInstance = new ADMPushNotification();
        }else{
            Log.d("NotificationFactory", "getPushNotificationClient: adm not available");
        }
        return notificationClientInstance;
    }
}
