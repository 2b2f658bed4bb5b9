/*
 * Lazily creates a single ConnectDecryptor and drops it on release. Both methods lock the class,
 * so concurrent calls cannot create two decryptors or release one twice.
 */
package dorsafen.otv.sdk.hls;

import dorsafen.otv.sdk.OTVLog;
import dorsafen.otv.sdk.connect.ConnectDecryptor;

/**
 * Holds the process-wide PRM decryptor that HLS playback uses.
 */
public final class PRMDecryptorFactory {
    /**
     * Null until createInstance runs and again after release; a later createInstance builds a
     * fresh decryptor.
     */
    private static PRMDecryptor sDecryptor = null;

    private PRMDecryptorFactory() {
    }

    public static synchronized void createInstance() {
        if (sDecryptor == null) {
            OTVLog.i("PRMDecryptorFactory", "Create the Connect decryptor");
            sDecryptor = new ConnectDecryptor();
        }
    }

    public static synchronized void release() {
        if (sDecryptor != null) {
            sDecryptor.release();
            sDecryptor = null;
        }
    }
}
