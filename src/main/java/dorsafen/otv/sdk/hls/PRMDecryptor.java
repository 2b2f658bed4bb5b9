package dorsafen.otv.sdk.hls;

/**
 * Decrypts HLS segments protected by PRM: a session is opened per key signalization, and each
 * chunk of a segment is decrypted in it.
 */
public interface PRMDecryptor {

    /**
     * Per-chunk parameters; mIsEnd marks the segment's last chunk.
     */
    class DecryptionParameters {
        public boolean mIsEnd = false;
    }

    /**
     * A PRM failure. Type 2 is Connect (reported as -3000), any other type the PAK core (-2000);
     * the code is the PRM error code.
     */
    class PRMRuntimeException extends RuntimeException {
        private final int mType;
        private final int mErrorCode;

        public PRMRuntimeException(int type, int errorCode, String msg) {
            super(msg);
            mType = type;
            mErrorCode = errorCode;
        }

        public int getType() {
            return mType;
        }

        public int getErrorCode() {
            return mErrorCode;
        }
    }

    boolean openDescramblingSession(String uri);

    void closeDescramblingSession(String uri);

    byte[] decryptData(byte[] encryptedData, String signalization, byte[] playlistIV, DecryptionParameters decryptionParams);

    void release();
}
