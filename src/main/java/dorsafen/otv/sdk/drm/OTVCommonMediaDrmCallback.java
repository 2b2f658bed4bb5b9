/*
 * Sends ExoPlayer's DRM provisioning and licence requests through one private post helper, which
 * times the HTTP call, reports the outcome to every registered network listener and turns any
 * non-2xx answer into an exception. Key request headers come from a shared property map that
 * callers may change at any time, and each request works on a copy taken under the map's lock.
 * IOExceptions are wrapped in MediaDrmCallbackException, so ExoPlayer's DRM session sees one
 * failure type. Subclasses can override executePost to change how key requests are sent;
 * provisioning does not go through it.
 */
package dorsafen.otv.sdk.drm;

import android.net.Uri;

import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallbackException;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import dorsafen.otv.sdk.OTVLog;
import dorsafen.otv.sdk.utility.SimpleHttpRequest;

/**
 * Sends provisioning and key requests by HTTP POST. A key request goes to the URL it carries, or
 * to the default licence URL, with the key request properties as headers; a provisioning request
 * goes to its own URL with the signed request in the query. A refused key request throws
 * SSPException with the HTTP status, a failed provisioning ProvisionException. Each request is
 * reported to the network event listeners.
 */
public abstract class OTVCommonMediaDrmCallback implements OTVMediaDrmCallback {
    protected String mDefaultLicenseUrl;
    /**
     * Guarded by its own monitor: both setters and the copy in executeKeyRequest lock it, because
     * a HashMap does not allow concurrent writes and reads.
     */
    protected Map<String, String> mKeyRequestProperties = new HashMap<>();
    /**
     * Copy-on-write, so post can iterate while listeners are added or removed on other threads
     * without a ConcurrentModificationException.
     */
    private final List<MediaDrmNetworkEventListener> mNetworkEventListeners = new CopyOnWriteArrayList<>();

    public OTVCommonMediaDrmCallback(String defaultLicenseUrl) {
        mDefaultLicenseUrl = defaultLicenseUrl;
    }

    public void setKeyRequestProperty(String name, String value) {
        synchronized (mKeyRequestProperties) {
            mKeyRequestProperties.put(name, value);
        }
    }

    public void clearAllKeyRequestProperties() {
        synchronized (mKeyRequestProperties) {
            mKeyRequestProperties.clear();
        }
    }

    /**
     * A listener that is already registered is not added again, so it is told only once per
     * request.
     */
    public void addMediaDrmNetworkEventListener(MediaDrmNetworkEventListener listener) {
        if (!mNetworkEventListeners.contains(listener)) {
            mNetworkEventListeners.add(listener);
        }
    }

    public void removeMediaDrmNetworkEventListener(MediaDrmNetworkEventListener listener) {
        mNetworkEventListeners.remove(listener);
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws MediaDrmCallbackException {
        // The signed request is decoded as UTF-8 and joined with '&' to whatever query the default
        // URL carries; the POST body is empty and no headers are sent.
        String url = request.getDefaultUrl() + "&signedRequest=" + Util.fromUtf8Bytes(request.getData());
        try {
            return post(url, new byte[0], Collections.emptyMap(), true);
        } catch (IOException e) {
            throw generateDrmCBException(e);
        }
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws MediaDrmCallbackException {
        // A request that carries an empty URL falls back to the default given to the constructor.
        String url = request.getLicenseServerUrl().isEmpty() ? mDefaultLicenseUrl : request.getLicenseServerUrl();
        Map<String, String> headers;
        // The copy is taken under the lock so the HTTP call runs without holding it and sees a
        // stable set of headers.
        synchronized (mKeyRequestProperties) {
            headers = new HashMap<>(mKeyRequestProperties);
        }
        try {
            return executePost(url, request.getData(), headers);
        } catch (IOException e) {
            throw generateDrmCBException(e);
        }
    }

    /**
     * Hook for subclasses; only key requests pass through it.
     */
    protected byte[] executePost(String url, byte[] body, Map<String, String> headers) throws IOException {
        return post(url, body, headers, false);
    }

    /**
     * Shared by both request kinds; the provisioning flag picks the listener callback and the
     * exception type.
     */
    private byte[] post(String url, byte[] body, Map<String, String> headers, boolean provisioning) throws IOException {
        OTVLog.i("OTVCommonDrmCallback", (provisioning ? "Provisioning" : "Key request") + " to " + url);
        // These wall-clock stamps bracket only the HTTP call and are handed to the listeners as
        // start and end times.
        long startTime = System.currentTimeMillis();
        SimpleHttpRequest request = new SimpleHttpRequest(url, headers, body);
        request.makeRequest(SimpleHttpRequest.HTTP_METHOD.POST);
        long endTime = System.currentTimeMillis();
        int status = request.getResponseCode();
        // Listeners are told before the status is checked, so failed requests are reported as
        // well, including a negative status when no answer came.
        for (MediaDrmNetworkEventListener listener : mNetworkEventListeners) {
            if (provisioning) {
                listener.onProvisionCompleted(status, url, request.getResponseHeaders(), startTime, endTime);
            } else {
                listener.onKeyRequestCompleted(status, url, request.getResponseHeaders(), startTime, endTime);
            }
        }
        // Any 2xx status counts as success, e.g. 204 returns whatever body was read.
        if (status >= 200 && status < 300) {
            return request.getResponseData();
        }
        String message = "HTTP status " + status + " from " + url;
        OTVLog.w("OTVCommonDrmCallback", message);
        // A provisioning failure becomes a ProvisionException whatever its status. For a key
        // request, a negative status becomes a plain IOException, and any other status, e.g. 403,
        // becomes an SSPException carrying 403.
        if (provisioning) {
            throw new ProvisionException(message);
        } else if (status < 0) {
            throw new IOException("No answer from " + url);
        }
        throw new SSPException(status, message);
    }

    /**
     * The DataSpec and URI are empty, with zero bytes loaded and no headers; the URL and status
     * are found only in the cause's message.
     */
    protected MediaDrmCallbackException generateDrmCBException(IOException cause) {
        return new MediaDrmCallbackException(new DataSpec(Uri.EMPTY), Uri.EMPTY, Collections.emptyMap(), 0, cause);
    }

    /**
     * These three getters return null rather than an empty map, so a caller has to handle null.
     */
    @Override
    public HashMap<String, String> getDrmPropertyStrings() {
        return null;
    }

    @Override
    public HashMap<String, byte[]> getDrmPropertyByteArray() {
        return null;
    }

    @Override
    public HashMap<String, String> getKeyRequestOptions() {
        return null;
    }

    /**
     * Subclasses that do not override this report Widevine as their scheme.
     */
    @Override
    public String getDrmType() {
        return "Widevine";
    }

    @Override
    public boolean isMultiSession() {
        return false;
    }
}
