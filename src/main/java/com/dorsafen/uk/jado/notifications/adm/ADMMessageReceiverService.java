package com.dorsafen.uk.jado.notifications.adm;

import android.util.Log;

import com.amazon.device.messaging.ADMMessageReceiver;

public class ADMMessageReceiverService extends ADMMessageReceiver {

    /**
     * This variable is true if the {@code ADM} class is available.
     */
    public static final boolean IS_ADM_AVAILABLE = isClassAvailable("com.amazon.device.messaging.ADM");

    /**
     * This variable is true if the new ADM v2 classes are available.
     */
    public static final boolean IS_ADM_V2 = IS_ADM_AVAILABLE && isClassAvailable("com.amazon.device.messaging.ADMMessageHandlerJobBase");

    static {
        // Both flags are initialised before this block runs, because static initializers run in
        // textual order.
        Log.d("ADMMessageReceiverServ", "initializer: V2: " + IS_ADM_V2 + " : V1: " + IS_ADM_AVAILABLE);
    }

    public ADMMessageReceiverService() {
        // ADMMessageHandlerService handles messages whenever the v2 job service is not registered.
        super(ADMMessageHandlerService.class);

        // The job service is registered only when the v2 ADM classes are present.
        if (IS_ADM_V2) {
            registerJobServiceClass(ADMMessageHandlerJobBaseService.class, 1324124);
        }
    }

    /**
     * Only ClassNotFoundException is caught. Linkage or initializer errors from Class.forName
     * propagate.
     */
    private static boolean isClassAvailable(final String className) {
        boolean result = false;
        try {
            Class.forName(className);
            result = true;
        } catch (ClassNotFoundException e) {
            // Class or one of its dependencies is not present...
            result = false;
        }
        return result;
    }
}
