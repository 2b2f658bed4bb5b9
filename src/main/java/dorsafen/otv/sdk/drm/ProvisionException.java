/*
 * An IOException that carries only a message. Its constructor logs entry and exit and adds no
 * other state.
 */
package dorsafen.otv.sdk.drm;

import java.io.IOException;

import dorsafen.otv.sdk.OTVLog;

public class ProvisionException extends IOException {

    public ProvisionException(String message) {
        super(message);
        OTVLog.i("ProvisionException", "Enter");
        OTVLog.i("ProvisionException", "Leave");
    }
}
