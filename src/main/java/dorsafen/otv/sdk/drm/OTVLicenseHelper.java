/*
 * Collects license expiration updates from ExoPlayer's media DRM. The listener returned by
 * getExoExpirationUpdateListener decodes each session id from UTF-8 bytes and records that
 * session's expiry time. It also keeps the latest FrameworkMediaDrm that reported an update, and
 * passes the update on to mLicenseExpirationListener once both that listener and a DRM are set.
 * reset drops the stored DRM and every recorded expiry time.
 */
package dorsafen.otv.sdk.drm;

import android.annotation.TargetApi;
import android.os.Build;

import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.util.Util;

import java.util.HashMap;
import java.util.Map;

import dorsafen.otv.sdk.OTVLog;

@TargetApi(Build.VERSION_CODES.M)
public class OTVLicenseHelper {

    private OTVMediaDrmCallback mOTVMediaDrmCallback;
    private FrameworkMediaDrm mFrameworkMediaDrm;
    private OTVLicenseExpirationListener mLicenseExpirationListener;
    /**
     * Keyed by session id, so a later update for the same session overwrites the earlier expiry
     * time.
     */
    private final Map<String, Long> mExpirationTimesMsMap = new HashMap<>();

    public OTVLicenseHelper(){
        OTVLog.i("OTVLicenseHelper", "Enter & Leave");
    }

    private final ExoMediaDrm.OnExpirationUpdateListener mExoExpirationUpdateListener = (drm, sessionIdBytes, expirationTimeMs) -> {
        String sessionId = Util.fromUtf8Bytes(sessionIdBytes);
        OTVLog.i("OTVLicenseHelper", String.format("SessionId: %s, Expiry time (ms since epoch): %d", sessionId, expirationTimeMs));
        mExpirationTimesMsMap.put(sessionId, expirationTimeMs);
        // Only a FrameworkMediaDrm is stored. Other ExoMediaDrm types leave the earlier stored
        // instance in place, so the forwarded DRM can come from a previous update.
        if (drm instanceof FrameworkMediaDrm) {
            mFrameworkMediaDrm = (FrameworkMediaDrm) drm;
        }

        if (mLicenseExpirationListener != null && mFrameworkMediaDrm != null) {
            mLicenseExpirationListener.onExpirationUpdate(mFrameworkMediaDrm, sessionId, expirationTimeMs);
        }
    };

    public void initialize(OTVMediaDrmCallback xMediaDrmCallback) {
        OTVLog.i("OTVLicenseHelper","Enter");
        mOTVMediaDrmCallback = xMediaDrmCallback;
        OTVLog.i("OTVLicenseHelper","Leave");
    }

    public void reset(){
        mFrameworkMediaDrm = null;
        mExpirationTimesMsMap.clear();
    }

    public ExoMediaDrm.OnExpirationUpdateListener getExoExpirationUpdateListener() {
        return mExoExpirationUpdateListener;
    }

}
