/*
 * Gets DRM licenses through an SSM session. Setting the "nv-authorizations" key request property
 * starts SSM setup with the first comma-separated token. The first executeKeyRequest then waits up
 * to 60 seconds for the setup callback and posts to the license server with the session token
 * appended to that header. Once that request succeeds, later key requests go to SSMClient as
 * renewals. tearDown ends the session and returns to first-request mode. Errors reported by
 * SSMClient callbacks are kept in mSsmException and thrown as MediaDrmCallbackException by
 * executeKeyRequest.
 */
package dorsafen.otv.sdk.drm;

import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallbackException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import dorsafen.otv.sdk.OTVLog;
import dorsafen.otv.sdk.statistics.OTVEvent;
import dorsafen.otv.sdk.statistics.OTVEventTimeline;

public final class OTVSSMHttpMediaDrmCallback extends OTVCommonMediaDrmCallback {
    /**
     * When true, tearDown blocks until the teardown callback arrives or 3 seconds pass.
     */
    private boolean mTeardownSynchronousMode;
    /**
     * Empty means no SSM session. onSetupSuccess sets it and tearDown clears it.
     */
    private String mSessionToken = "";
    private SSMClient mSSMClient;
    private SSMErrorListener mOnErrorListener;
    private boolean mIsRenew = false; // used to differentiate key request and renew request
    /**
     * Both semaphores start with zero permits, so a wait returns only after a listener callback
     * releases one.
     */
    private Semaphore mSetupSemaphore;
    private Semaphore mTeardownSemaphore;
    /**
     * Last error from any SSM callback. It is cleared before each setup and after a key request
     * finishes.
     */
    private SSMException mSsmException;

    public OTVSSMHttpMediaDrmCallback(String defaultLicenseUrl, String ssmLicenseUrl) {
        // The two-argument form uses synchronous teardown.
        this(defaultLicenseUrl, ssmLicenseUrl, true);
    }

    public OTVSSMHttpMediaDrmCallback(String defaultLicenseUrl, String ssmLicenseUrl, boolean teardownSyncMode) {
        super(defaultLicenseUrl);
        OTVLog.i("OTVSSMDrmCallback", "Enter with " + "defaultLicenseUrl = " + defaultLicenseUrl
            + ",ssmLicenseUrl = " + ssmLicenseUrl + ",teardownSyncMode = " + teardownSyncMode);
        mTeardownSynchronousMode = teardownSyncMode;
        mSetupSemaphore = new Semaphore(0);
        mTeardownSemaphore = new Semaphore(0);
        mSSMClient = new SSMClient(ssmLicenseUrl);
        // The listener is registered before any setup can run, so no callback is lost.
        mSSMClient.addListener(mSSMRequestListener);
        OTVLog.i("OTVSSMDrmCallback", "Leave");
    }

    @Override
    public void setKeyRequestProperty(String name, String value) {
        OTVLog.d("OTVSSMDrmCallback", "Enter");
        super.setKeyRequestProperty(name, value);
        // Only the authorization header starts SSM setup. Other properties are just stored by the
        // base class.
        if (name.equalsIgnoreCase("nv-authorizations")) {
            OTVLog.i("OTVSSMDrmCallback", "Start to setup SSM");
            // Draining leftover permits makes the next wait return only for this setup's own
            // callback. Clearing the old error keeps a past failure from cutting that wait short.
            mSetupSemaphore.drainPermits();
            mSsmException = null;
            mSSMClient.setContentToken(tokenWorkaroundForSSMServer(value));
            mSSMClient.setup();
        }
        OTVLog.d("OTVSSMDrmCallback", "Leave");
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws MediaDrmCallbackException {
        OTVLog.i("OTVSSMDrmCallback", "Enter");
        byte[] response = new byte[]{};
        // Renewal mode starts only after requestLicense has succeeded once.
        if (mIsRenew) {
            response = renewLicense(request);
            // An error stored by the time renewLicense returns is thrown in place of its response.
            if (mSsmException != null) {
                OTVLog.w("OTVSSMDrmCallback", "Renew SSM got exception. " + mSsmException.printException());
                throw generateDrmCBException(mSsmException);
            }
        } else {
            boolean setupResult = waitSSMSetupFinish(60);
            // onSetupFailure also releases a permit, so the wait can succeed while the token is
            // still empty. That case falls to the else branch.
            if (setupResult && !mSessionToken.isEmpty()) {
                response = requestLicense(request);
            } else {
                OTVLog.w("OTVSSMDrmCallback", "executeKeyRequest leave with setupResult: " + setupResult + ", mSessionToken empty: " + mSessionToken.isEmpty());
                // With no stored error, for example after a timeout, the empty array is returned.
                if (mSsmException != null) {
                    throw generateDrmCBException(mSsmException);
                }
            }
        }
        // Clearing here stops an error that was already handled from being thrown again on the
        // next request.
        mSsmException = null;
        OTVLog.i("OTVSSMDrmCallback", "Leave");
        return response;
    }

    private byte[] requestLicense(ExoMediaDrm.KeyRequest request) throws MediaDrmCallbackException {
        String urlToExecute;
        // A non-empty URL from the request wins over the default license URL.
        if (!request.getLicenseServerUrl().isEmpty()) {
            urlToExecute = request.getLicenseServerUrl();
        } else {
            urlToExecute = mDefaultLicenseUrl;
        }

        byte[] response;
        try {
            OTVEventTimeline.addToTimeline("LICENCE_REQUEST", "key_request_start", OTVEvent.buildEventExtraJson(urlToExecute, null));
            response = executePost(urlToExecute, request.getData(), generateRequestProperties());
            OTVEventTimeline.addToTimeline("LICENCE_REQUEST", "key_request_success", OTVEvent.buildEventExtraJson(urlToExecute, null));
        } catch (IOException e) {
            OTVEventTimeline.addToTimeline("LICENCE_REQUEST", "key_request_failure", OTVEvent.buildEventExtraJson(urlToExecute, e.getMessage()));
            throw generateDrmCBException(e);
        }
        // From now on, key requests go through SSM renewal until tearDown resets this flag.
        mIsRenew = true;
        return response;
    }

    private byte[] renewLicense(ExoMediaDrm.KeyRequest request) throws MediaDrmCallbackException {
        OTVLog.i("OTVSSMDrmCallback", "Enter");

        byte[] resultData;
        try {
            resultData = mSSMClient.renew(request);
        } catch (IOException e) {
            OTVLog.w("OTVSSMDrmCallback", "got IOException: " + e.getMessage());
            throw generateDrmCBException(e);
        }
        OTVLog.i("OTVSSMDrmCallback", "Leave");
        return resultData;
    }

    public boolean tearDown() {
        OTVLog.i("OTVSSMDrmCallback", "Enter with token empty = " + mSessionToken.isEmpty());
        // Stays true when there is no session or teardown is asynchronous.
        boolean result = true;
        if (!mSessionToken.isEmpty()) {
            mSSMClient.tearDown();
            mSessionToken = "";
            mIsRenew = false;
            if (mTeardownSynchronousMode) {
                try {
                    result = waitSSMTeardownFinish(3);
                } catch (InterruptedException e) {
                    OTVLog.w("OTVSSMDrmCallback", "SSM teardown thread interrupted: " + e.getMessage());
                    // Restores the interrupt flag so callers can still see the interruption.
                    Thread.currentThread().interrupt();
                    result = false;
                }
                OTVLog.i("OTVSSMDrmCallback", "Leave with " + result);
            }
        }
        OTVLog.i("OTVSSMDrmCallback", "Leave");
        return result;
    }

    public void setOnErrorListener(SSMErrorListener listener) {
        mOnErrorListener = listener;
    }

    // Parse the data string, get the first token and return to SSM server
    private String tokenWorkaroundForSSMServer(String data) {
        // For example, "abc,def" yields "abc", and a value with no comma is returned whole.
        String[] tokenList = data.split(",");
        return tokenList[0];
    }

    private Map<String, String> generateRequestProperties() {
        // Working on a copy leaves the stored header unchanged, so repeated requests do not append
        // the token twice. For example, stored "A" with token "T" sends "A,T".
        Map<String, String> newProperties = new HashMap<>(mKeyRequestProperties);

        String authStr = newProperties.get("nv-authorizations") + "," + mSessionToken;
        newProperties.put("nv-authorizations", authStr);
        return newProperties;
    }

    private void fireErrorEvent(int errorType, int errorCode) {
        if (null != mOnErrorListener) {
            OTVLog.w("OTVSSMDrmCallback", "Fire error event...");
            mOnErrorListener.onError(errorType, errorCode);
        }
    }

    private boolean waitSSMSetupFinish(int timeout) {
        // Once a session exists, later setup waits return at once.
        if (!mSessionToken.isEmpty()) {
            OTVLog.d("OTVSSMDrmCallback", "Setup finished because the session token is not empty.");
            return true;
        }
        boolean acquired = false;
        // A stored setup error of this type skips the wait and returns false.
        if (null != mSsmException && mSsmException.mErrorType == -1352) {
                OTVLog.e("OTVSSMDrmCallback", "Got SSM setup exception.");
        } else {
            try {
                // Returns false on timeout. Both setup outcomes release a permit, so true does not
                // mean success.
                acquired = mSetupSemaphore.tryAcquire(timeout, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                OTVLog.w("OTVSSMDrmCallback", e.getMessage());
                // An interrupted wait returns false with the interrupt flag restored.
                Thread.currentThread().interrupt();
            }
            if (!acquired) {
                OTVLog.w("OTVSSMDrmCallback", "SSM client setup has timed out beyond " + timeout + " seconds");
            }
        }
        return acquired;
    }

    private boolean waitSSMTeardownFinish(int timeout) throws InterruptedException {
        boolean acquired = mTeardownSemaphore.tryAcquire(timeout, TimeUnit.SECONDS);
        if (!acquired) {
            OTVLog.w("OTVSSMDrmCallback", "SSM client teardown has timed out beyond " + timeout + " seconds");
        }
        return acquired;
    }

    /**
     * Each setup or teardown outcome releases one permit on the matching semaphore, which wakes
     * the waiting method.
     */
    private SSMClient.SsmRequestListener mSSMRequestListener = new SSMClient.SsmRequestListener() {

        @Override
        public void onSetupSuccess(String sessionToken) {
            OTVLog.i("OTVSSMDrmCallback", "Enter with session token received = " + (sessionToken != null));
            mSessionToken = sessionToken;
            mSetupSemaphore.release();
            OTVLog.i("OTVSSMDrmCallback", "Leave");
        }

        @Override
        public void onSetupFailure(SSMException ssmException) {
            OTVLog.w("OTVSSMDrmCallback", "Enter with " + ssmException.printException());
            mSsmException = ssmException;
            mSetupSemaphore.release();
            OTVLog.w("OTVSSMDrmCallback", "Leave");
        }

        @Override
        public void onTeardownSuccess() {
            OTVLog.i("OTVSSMDrmCallback", "Enter");
            mTeardownSemaphore.release();
            OTVLog.i("OTVSSMDrmCallback", "Leave");
        }

        @Override
        public void onTeardownFailure(SSMException ssmException) {
            OTVLog.w("OTVSSMDrmCallback", "Enter with " + ssmException.printException());
            mSsmException = ssmException;
            mTeardownSemaphore.release();
            // Only teardown failures reach the external error listener. Setup and renew failures
            // surface through executeKeyRequest.
            fireErrorEvent(ssmException.mErrorType, ssmException.mErrorCode);
            OTVLog.w("OTVSSMDrmCallback", "Leave");
        }

        @Override
        public void onRenewFailure(SSMException ssmException) {
            OTVLog.w("OTVSSMDrmCallback", "Enter with " + ssmException.printException());
            // Only stored here. executeKeyRequest checks it after renewLicense returns.
            mSsmException = ssmException;
            OTVLog.w("OTVSSMDrmCallback", "Leave");
        }
    };
}
