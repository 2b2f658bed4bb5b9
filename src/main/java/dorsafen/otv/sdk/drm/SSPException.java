package dorsafen.otv.sdk.drm;

import java.io.IOException;

/**
 * The licence (SSP) server refused a key request; the error code is the HTTP status it answered
 * with.
 */
public class SSPException extends IOException {
    private final int mErrorCode;

    public SSPException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
