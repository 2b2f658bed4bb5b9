package dorsafen.otv.sdk.hls;

import android.media.MediaDrm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.UUID;

import dorsafen.otv.sdk.drm.OTVDRM;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PRMDecryptorFactoryTest.ConnectDevice.class)
public class PRMDecryptorFactoryTest {

    /** A device with the Connect plugin. */
    @Implements(MediaDrm.class)
    public static class ConnectDevice {
        @Implementation
        protected static boolean isCryptoSchemeSupported(UUID uuid) {
            return OTVDRM.PRM_UUID.equals(uuid);
        }
    }

    @Test
    public void releasesTheConnectDecryptorItCreated() {
        PRMDecryptorFactory.createInstance();
        PRMDecryptorFactory.release();
    }
}
