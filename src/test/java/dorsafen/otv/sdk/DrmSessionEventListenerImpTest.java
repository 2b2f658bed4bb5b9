/*
 * Feeds DRM session errors to DrmSessionEventListenerImp, attached to an OTVMediaPlayer, and
 * checks the (what, extra) pair the player keeps as its latest error, along with which errors go
 * straight to the error listener. SDK exceptions are wrapped in MediaDrmCallbackException, the
 * form in which ExoPlayer delivers a failed DRM callback.
 */
package dorsafen.otv.sdk;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.drm.KeysExpiredException;
import com.google.android.exoplayer2.drm.MediaDrmCallbackException;
import com.google.android.exoplayer2.upstream.DataSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import dorsafen.otv.sdk.drm.ProvisionException;
import dorsafen.otv.sdk.drm.SSMException;
import dorsafen.otv.sdk.drm.SSPException;

@RunWith(RobolectricTestRunner.class)
public class DrmSessionEventListenerImpTest {

    /**
     * Wraps the cause with an empty DataSpec and URI, no response headers and 0 bytes loaded, so
     * only the cause carries information.
     */
    private static MediaDrmCallbackException callbackError(IOException cause) {
        return new MediaDrmCallbackException(new DataSpec(Uri.EMPTY), Uri.EMPTY, Collections.emptyMap(), 0, cause);
    }

    @Test
    public void drmErrorsMapToTheSdkCodes() {
        Context context = RuntimeEnvironment.getApplication();
        OTVMediaPlayer player = new OTVMediaPlayer(context, new ExoPlayer.Builder(context).build());
        DrmSessionEventListenerImp listener = new DrmSessionEventListenerImp(player);
        List<String> errors = new ArrayList<>();
        listener.setOnErrorListener((p, what, extra) -> errors.add(what + " " + extra));

        // The SSP status 403 comes out as the extra, beside the fixed code -3100.
        listener.onDrmSessionManagerError(0, null, callbackError(new SSPException(403, "refused")));
        assertEquals(Pair.create(-3100, 403), player.getLatestError());
        // A ProvisionException has no status, so its extra is 0.
        listener.onDrmSessionManagerError(0, null, callbackError(new ProvisionException("failed")));
        assertEquals(Pair.create(-3200, 0), player.getLatestError());
        // KeysExpiredException arrives unwrapped, as ExoPlayer raises it itself.
        listener.onDrmSessionManagerError(0, null, new KeysExpiredException());
        assertEquals(Pair.create(-1358, 0), player.getLatestError());
        // Only the renewal of an unknown session is reported at once.
        listener.onDrmSessionManagerError(0, null, callbackError(new SSMException(-1353, 3002, "unknown session")));
        // The list holds only this one entry, so the three errors before it set the latest error
        // without calling the listener.
        assertEquals(List.of("-1353 3002"), errors);
    }
}
