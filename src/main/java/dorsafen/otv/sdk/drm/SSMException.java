package dorsafen.otv.sdk.drm;

import java.io.IOException;

/**
 * A failed session-management (SSM) request. The type is -1352 for setup, -1353 for renewal and
 * -1354 for teardown; the code is the SSM server's error code.
 */
public class SSMException extends IOException {
    public int mErrorType;
    public int mErrorCode;

    public SSMException(int errorType, int errorCode, String message) {
        super(message);
        mErrorType = errorType;
        mErrorCode = errorCode;
    }

    public String printException() {
        return "SSM error type " + mErrorType + ", code " + mErrorCode + ": " + getMessage();
    }
}
