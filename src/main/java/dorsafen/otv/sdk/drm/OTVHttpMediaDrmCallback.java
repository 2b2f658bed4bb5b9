package dorsafen.otv.sdk.drm;

/**
 * Fetches licences with a plain HTTP POST of the key request to the licence server.
 */
public class OTVHttpMediaDrmCallback extends OTVCommonMediaDrmCallback {
    public OTVHttpMediaDrmCallback(String defaultLicenseUrl) {
        super(defaultLicenseUrl);
    }
}
