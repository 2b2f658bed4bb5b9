package dorsafen.otv.sdk.drm;

/**
 * Where protected content is decoded: in software, or in a secure hardware decoder.
 */
public enum OTVDrmSecurityLevel {
    OTVDRMSL_SW_DECODE,
    OTVDRMSL_HW_DECODE
}
