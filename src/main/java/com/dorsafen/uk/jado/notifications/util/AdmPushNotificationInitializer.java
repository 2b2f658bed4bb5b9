/*
 * Picks the push client name: "adm" when ADM is enabled and the ADM class can be loaded at
 * runtime, otherwise the empty string. Classes are probed with Class.forName, so a missing library
 * yields false instead of an error.
 */
package com.dorsafen.uk.jado.notifications.util;

import android.content.Context;

public class AdmPushNotificationInitializer {

    public static String getNofificationClient(Context context, boolean isADMEnabled) {
        if (!isADMEnabled)
            return "";
        if (isADMAvailable()) {
            return "adm";
        } else {
            return "";
        }
    }

    public static boolean isADMAvailable() {
        boolean isADMAvailable = isClassAvailable("com.amazon.device.messaging.ADM");
        boolean isADMMessageHandlerJobBaseAvailable = false;
        if (isADMAvailable) {
            isADMMessageHandlerJobBaseAvailable = isClassAvailable("com.amazon.device.messaging.ADMMessageHandlerJobBase");
        }

        return isADMAvailable || isADMMessageHandlerJobBaseAvailable;
    }

    /**
     * Returns false only on ClassNotFoundException; a class that loads is also initialized by
     * Class.forName.
     */
    private static boolean isClassAvailable(final String className) {
        try {
            Class.forName(className);
        } catch (ClassNotFoundException e) {
            return false;
        }
        return true;
    }
}
