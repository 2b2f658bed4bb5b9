package dorsafen.otv.sdk.connect;

import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;

import dorsafen.otv.sdk.OTVLog;
import dorsafen.otv.sdk.drm.OTVDRM;

/**
 * Access to the device's Connect (PRM) DRM plugin. There is an instance only on a device that
 * has the plugin. The plugin fetches a licence for a PRM syntax itself and reports the keys of
 * the sessions it opens through their key status listener.
 */
public final class OTVConnectManager {
    private static OTVConnectManager sInstance = null;
    private MediaDrm mMediaDrm = null;

    private OTVConnectManager() {
    }

    /**
     * Null when the device has no Connect plugin.
     */
    public static synchronized OTVConnectManager getInstance() {
        if (sInstance == null && MediaDrm.isCryptoSchemeSupported(OTVDRM.PRM_UUID)) {
            sInstance = new OTVConnectManager();
        }
        return sInstance;
    }

    public synchronized MediaDrm acquireConnectMediaDrmInstance() {
        if (mMediaDrm == null) {
            try {
                mMediaDrm = new MediaDrm(OTVDRM.PRM_UUID);
            } catch (UnsupportedSchemeException e) {
                OTVLog.e("OTVConnectManager", "The Connect plugin is not available: " + e.getMessage());
            }
        }
        return mMediaDrm;
    }

    /**
     * Hands the PRM syntax of a key line to the plugin, which fetches its licence.
     */
    public synchronized void fetchLicense(byte[] prmSyntax) {
        acquireConnectMediaDrmInstance().setPropertyByteArray("prmSyntax", prmSyntax);
    }
}
