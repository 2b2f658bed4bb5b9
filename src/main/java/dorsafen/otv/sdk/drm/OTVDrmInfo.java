package dorsafen.otv.sdk.drm;

/**
 * A DRM scheme that can play a content type, and the level at which it decodes it.
 */
public final class OTVDrmInfo {
    private final String mName;
    private final OTVDrmSecurityLevel mSecurityLevel;
    private final String mContentType;

    OTVDrmInfo(String name, OTVDrmSecurityLevel securityLevel, String contentType) {
        mName = name;
        mSecurityLevel = securityLevel;
        mContentType = contentType;
    }

    public String name() {
        return mName;
    }

    public OTVDrmSecurityLevel securityLevel() {
        return mSecurityLevel;
    }

    public String contentType() {
        return mContentType;
    }

    @Override
    public String toString() {
        return mName + " " + mSecurityLevel + " " + mContentType;
    }
}
