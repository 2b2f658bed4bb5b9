package dorsafen.cpak.api;

import android.content.Context;

/**
 *             This class represents the platform parameters on Android: the
 *             common ones and the application context.
 *
 */
public abstract class PakCoreAndroidPlatformParameters extends PakCorePlatformParameters {

    /**
     * Set the application context, needed to initialize the Drm.
     * 
     * @param p_context application context
     **/
    public abstract void setContext(Context p_context);

}
