package dorsafen.otv.sdk.drm;

import com.google.android.exoplayer2.drm.ExoMediaDrm;

/**
 * Told when a DRM session's licence gets a new expiry time, in ms since the epoch.
 */
public interface OTVLicenseExpirationListener {
    void onExpirationUpdate(ExoMediaDrm drm, String sessionId, long expirationTimeMs);
}
