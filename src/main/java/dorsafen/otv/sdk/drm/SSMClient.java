package dorsafen.otv.sdk.drm;

import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import dorsafen.otv.sdk.OTVLog;
import dorsafen.otv.sdk.utility.SimpleHttpRequest;

/**
 * Client of the session-management (SSM) server. Each step is a POST to the SSM URL plus
 * "/sessions/setup", "/sessions/renew" or "/sessions/teardown", authorised by the
 * "nv-authorizations" header (the content token for setup, the session token after it). Setup
 * answers {"sessionToken": "..."}; renewal posts the key request and answers the licence. A
 * refusal carries {"errorCode": N} with the server's SSM code; without it the code is 4000
 * (internal error), and with no answer at all 4001 (SSM not available). Setup and teardown run on
 * their own threads and answer through the listeners; renewal blocks.
 */
public class SSMClient {
    public interface SsmRequestListener {
        void onSetupSuccess(String sessionToken);

        void onSetupFailure(SSMException ssmException);

        void onTeardownSuccess();

        void onTeardownFailure(SSMException ssmException);

        void onRenewFailure(SSMException ssmException);
    }

    private final String mSsmUrl;
    private final List<SsmRequestListener> mListeners = new CopyOnWriteArrayList<>();
    private volatile String mContentToken = "";
    private volatile String mSessionToken = "";

    public SSMClient(String ssmUrl) {
        mSsmUrl = ssmUrl;
    }

    public void addListener(SsmRequestListener listener) {
        mListeners.add(listener);
    }

    public void setContentToken(String contentToken) {
        mContentToken = contentToken;
    }

    public void setup() {
        final String contentToken = mContentToken;
        new Thread(() -> {
            SimpleHttpRequest request = post("/sessions/setup", contentToken, new byte[0]);
            String sessionToken = null;
            if (request.getResponseCode() == 200) {
                try {
                    sessionToken = new JSONObject(Util.fromUtf8Bytes(request.getResponseData())).getString("sessionToken");
                } catch (JSONException e) {
                    OTVLog.w("SSMClient", "Setup answer has no session token: " + e.getMessage());
                }
            }
            if (sessionToken != null) {
                mSessionToken = sessionToken;
                for (SsmRequestListener listener : mListeners) {
                    listener.onSetupSuccess(sessionToken);
                }
            } else {
                SSMException exception = createException(-1352, request);
                for (SsmRequestListener listener : mListeners) {
                    listener.onSetupFailure(exception);
                }
            }
        }, "SSMSetup").start();
    }

    /**
     * Returns the licence, or an empty array after telling the listeners of a refusal.
     */
    public byte[] renew(ExoMediaDrm.KeyRequest request) throws IOException {
        SimpleHttpRequest renewal = post("/sessions/renew", mSessionToken, request.getData());
        if (renewal.getResponseCode() == 200) {
            return renewal.getResponseData();
        } else if (renewal.getResponseCode() < 0) {
            throw new IOException("No answer from the SSM server");
        }
        SSMException exception = createException(-1353, renewal);
        for (SsmRequestListener listener : mListeners) {
            listener.onRenewFailure(exception);
        }
        return new byte[0];
    }

    public void tearDown() {
        final String sessionToken = mSessionToken;
        mSessionToken = "";
        new Thread(() -> {
            SimpleHttpRequest request = post("/sessions/teardown", sessionToken, new byte[0]);
            if (request.getResponseCode() == 200) {
                for (SsmRequestListener listener : mListeners) {
                    listener.onTeardownSuccess();
                }
            } else {
                SSMException exception = createException(-1354, request);
                for (SsmRequestListener listener : mListeners) {
                    listener.onTeardownFailure(exception);
                }
            }
        }, "SSMTeardown").start();
    }

    private SimpleHttpRequest post(String path, String token, byte[] body) {
        Map<String, String> headers = new HashMap<>();
        headers.put("nv-authorizations", token);
        headers.put("Content-Type", "application/octet-stream");
        SimpleHttpRequest request = new SimpleHttpRequest(mSsmUrl + path, headers, body);
        request.makeRequest(SimpleHttpRequest.HTTP_METHOD.POST);
        OTVLog.i("SSMClient", path + " answered " + request.getResponseCode());
        return request;
    }

    private static SSMException createException(int errorType, SimpleHttpRequest request) {
        int errorCode = 4001;
        if (request.getResponseCode() >= 0) {
            try {
                errorCode = new JSONObject(Util.fromUtf8Bytes(request.getResponseData())).getInt("errorCode");
            } catch (JSONException e) {
                errorCode = 4000;
            }
        }
        return new SSMException(errorType, errorCode, "SSM server answered " + request.getResponseCode());
    }
}
