/*
 * Extends ExoPlayer's MediaDrmCallback with getters for DRM property strings and byte arrays, key
 * request options, a DRM type and multi-session use.
 */
package dorsafen.otv.sdk.drm;

import com.google.android.exoplayer2.drm.MediaDrmCallback;

import java.util.HashMap;

public interface OTVMediaDrmCallback extends MediaDrmCallback {

    HashMap<String, String> getDrmPropertyStrings();

    HashMap<String, byte[]> getDrmPropertyByteArray();

    HashMap<String, String> getKeyRequestOptions();

    String getDrmType();

    boolean isMultiSession();

}
