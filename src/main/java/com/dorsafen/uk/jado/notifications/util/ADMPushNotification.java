/*
 * Registers or unregisters the device with Amazon Device Messaging and hands an existing
 * registration id to PushNotificationRegister. register must run before registerInServer, since
 * register creates both the ADM client and the helper that registerInServer uses.
 */
package com.dorsafen.uk.jado.notifications.util;

import android.content.Context;
import android.util.Log;

import com.amazon.device.messaging.ADM;

public class ADMPushNotification implements IPushNotification {
    private ADM adm;
    private String TAG = "ADMPushNotificationRegister";
    private PushNotificationRegister pushNotificationRegister;

    @Override
    public void register(Context context) {
        adm = new ADM(context);
        pushNotificationRegister = new PushNotificationRegister();
        // With no id yet, registration is only started here and no token is passed on.
        if (adm.getRegistrationId() == null) {
            Log.i(TAG, "registration id null call to startRegister() ");
            adm.startRegister();
        } else {
            registerInServer();
        }
    }

    @Override
    public void unRegister(Context context) {
        // Without a prior register, a fresh client is made and unregistration starts only if an id
        // already exists.
        if (adm == null) {
            adm = new ADM(context);
            if (adm.getRegistrationId() != null) {
                adm.startUnregister();
            }
        } else {
            adm.startUnregister();
        }
    }

    public void registerInServer() {
        pushNotificationRegister.registerInServer(adm.getRegistrationId());
    }
}
