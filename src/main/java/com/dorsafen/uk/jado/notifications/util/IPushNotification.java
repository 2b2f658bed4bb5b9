package com.dorsafen.uk.jado.notifications.util;

import android.content.Context;

/**
 * A push notification service that the app registers with and unregisters from.
 */
public interface IPushNotification {

    void register(Context context);

    void unRegister(Context context);
}
