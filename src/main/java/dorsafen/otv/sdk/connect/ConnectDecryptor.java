/*
 * Decrypts media chunks through MediaDrm crypto sessions taken from a shared connect manager, with
 * one DRM session per signalization string. openDescramblingSession opens a session for a new
 * signalization, records it with a reference count, creates a crypto session for it and asks the
 * manager to fetch a license for the PRM value parsed from the key line. A repeated open of the
 * same signalization only raises the existing count. Key status callbacks store the status list on
 * the session's Crypto record and wake any thread blocked in checkAndWaitAccess, which decryptData
 * calls before each chunk. closeDescramblingSession and release drop references, and failures are
 * thrown as PRMRuntimeException with negative codes.
 */
package dorsafen.otv.sdk.connect;

import android.annotation.TargetApi;
import android.media.MediaDrm;
import android.media.MediaDrmResetException;
import android.media.NotProvisionedException;
import android.media.ResourceBusyException;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Base64;

import com.google.android.exoplayer2.util.Util;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dorsafen.otv.sdk.OTVLog;
import dorsafen.otv.sdk.hls.PRMDecryptor;
import dorsafen.otv.sdk.utility.ReferenceCount;

// Connect Only Supports Android M and above.
@TargetApi(Build.VERSION_CODES.M)
public class ConnectDecryptor implements PRMDecryptor {

    /**
     * Acquired once in the constructor and shared by every session this decryptor opens.
     */
    private MediaDrm mConnectMediaDrm = null;
    private HandlerThread mHandlerThread = null;
    /**
     * A new semaphore is created for each wait in checkAndWaitAccess. It is released by the key
     * status callback or by release(). Volatile, like the status list, so the callback sees the
     * semaphore of the current wait.
     */
    private volatile Semaphore mWaitAccessSemaphore = null;
    /**
     * Cleared on each new session open and checked before and after waiting for keys. A failure
     * seen while no thread is waiting throws only once, which mLicenseExceptionThrown tracks;
     * later calls just return false.
     */
    private volatile boolean mFetchlicenseFailed = false;
    private volatile boolean mLicenseExceptionThrown = false;
    // a map bewteen the signalization of the object under protection and the session id
    private final Map<String, SessionIdWrapper> mSignalizationToIdMap =
        new LinkedHashMap<String, SessionIdWrapper>();
    // a map between the cryptoSession and the session id
    private final Map<String, Crypto> mIdToCryptoMap = new LinkedHashMap<String, Crypto>();
    private final MediaDrm.OnKeyStatusChangeListener mKeyChangedListener =
            this::onKeyStatusChanged;

    public ConnectDecryptor() {
        OTVLog.i("ConnectDecryptor", "Enter");
        // Without a connect manager, no MediaDrm is acquired and no listener is set.
        OTVConnectManager connectManager = OTVConnectManager.getInstance();
        if (connectManager != null) {
            mConnectMediaDrm = connectManager.acquireConnectMediaDrmInstance();
            mConnectMediaDrm.setOnKeyStatusChangeListener(mKeyChangedListener, null);
        }

        OTVLog.i("ConnectDecryptor", "Leave");
    }

    private void onKeyStatusChanged(  MediaDrm drm,
                                      byte[] sessionId,
                                      List<MediaDrm.KeyStatus> keyStatusList,
                                      boolean hasNewUsableKey) {
        // Session id bytes are turned into a string the same way in openDescramblingSession, so
        // this string matches the keys of mIdToCryptoMap.
        String stringID = Util.fromUtf8Bytes(sessionId);
        for (MediaDrm.KeyStatus keyStatus : keyStatusList) {
            OTVLog.i("ConnectDecryptor", "session id: " + stringID
                    + " key id : "
                    + Base64.encodeToString(keyStatus.getKeyId(),
                    Base64.NO_WRAP)
                    + " key status: "
                    + keyStatus.getStatusCode());
        }
        // The list is stored before the semaphore is released, so a woken waiter already sees
        // crypto.mKeyStatusList set.
        updateCryptoInfo(keyStatusList, stringID);
        // Releases whatever semaphore is current, so a status for any session wakes the waiter,
        // which then reads only its own session's list.
        if (mWaitAccessSemaphore != null) {
            mWaitAccessSemaphore.release();
        }
    }

    @Override
    public synchronized boolean openDescramblingSession(String uri) {

        OTVLog.i("ConnectDecryptor", "Enter with " + uri);

        // An existing signalization never gets a second DRM session; this path returns false only
        // when the key maps to a null wrapper.
        if (mSignalizationToIdMap.containsKey(uri)) {
            SessionIdWrapper drmSessionWrapper = mSignalizationToIdMap.get(uri);
            if (drmSessionWrapper != null) {
                // Increase ref count as the existing session is reused.
                drmSessionWrapper.incRef();
                OTVLog.i("ConnectDecryptor", "Leave - session already exists for this " +
                        "signalization");
                return true;
            } else {
                OTVLog.w("ConnectDecryptor", "Connect DRM Session is invalid ");
            }
            return false;
        }


        {
            try {
                byte[] id = mConnectMediaDrm.openSession();
                OTVLog.i("ConnectDecryptor", "Open Session with ID: " + Util.fromUtf8Bytes(id));
                mSignalizationToIdMap.put(uri, new SessionIdWrapper(Util.fromUtf8Bytes(id)));
                MediaDrm.CryptoSession cryptoSession = mConnectMediaDrm.getCryptoSession(id, "AES/CBC/PKCS7", "HmacSHA256");
                // The Crypto record starts with no key status list, so the first decryptData for
                // this session waits for a key status callback.
                mIdToCryptoMap.put(Util.fromUtf8Bytes(id), new Crypto(cryptoSession, null));

                // Clears a failure flag left by an earlier session before this license fetch
                // starts.
                mFetchlicenseFailed = false;

                String prmSyntax = parseSyntax(uri);
                // The license request carries only the parsed PRM value; access is later granted
                // by the key status callback, not by this call returning.
                OTVConnectManager.getInstance().fetchLicense(prmSyntax.getBytes());
            } catch (NotProvisionedException e) {
                OTVLog.e("ConnectDecryptor",
                        "The device is not provisioned. " + e.getMessage());
                throwConnectException(-3004,
                        "The device is not provisioned");
            } catch (MediaDrmResetException e) {
                handleMediaDrmResetException(e);
            } catch (ResourceBusyException e) {
                OTVLog.e("ConnectDecryptor", "Resource is busy: "+e.getMessage());
                throwConnectException(-3001,
                        "Resource is busy");
            }
        }
        OTVLog.i("ConnectDecryptor", "Leave");
        return true;
    }

    @Override
    public synchronized void closeDescramblingSession(String uri) {
        OTVLog.i("ConnectDecryptor", "Enter with " + uri);
        // Unknown signalizations are ignored; each close balances one open, and the entry leaves
        // the map once the count reads zero.
        SessionIdWrapper drmSessionWrapper = mSignalizationToIdMap.get(uri);
        if (drmSessionWrapper != null) {
            drmSessionWrapper.decRef();
            if (drmSessionWrapper.getRefCount() == 0) {
                mSignalizationToIdMap.remove(uri);
                 OTVLog.i("ConnectDecryptor", "Drm session is closed which signalization is " + uri);
            } else {
                OTVLog.i("ConnectDecryptor", "Drm session reference count is " +
                        drmSessionWrapper.getRefCount() );
            }
        }
        OTVLog.i("ConnectDecryptor", "Leave");
    }

    @Override
    public synchronized byte[] decryptData( byte[] encryptedData,
                              String signalization,
                              byte[] playlistIV,
                              DecryptionParameters decryptionParams) {
        OTVLog.d("ConnectDecryptor", "Enter with inputEncryptedData.len = " + encryptedData.length);
        // Stays empty when access is denied, the crypto record is missing or the key id is empty;
        // callers get no exception in those cases.
        byte[] clearData = new byte[0];

        // This call can block for up to 30 seconds while holding this object's lock, because the
        // method is synchronized; release() signals the semaphore before taking the lock so it can
        // still wake that waiter.
        if (checkAndWaitAccess(signalization)) {
            Crypto sessionInfo = getCrypto(signalization);
            if (sessionInfo != null) {
                byte[] keyID = getKeyId(signalization);
                MediaDrm.CryptoSession cryptoSession = sessionInfo.mCryptoSession;
                try {
                    // getKeyId takes the first key in the status list, the same entry whose status
                    // checkAndWaitAccess accepted.
                    if (keyID.length != 0) {
                        clearData = decryptChunk(cryptoSession,
                                keyID,
                                encryptedData,
                                playlistIV,
                                decryptionParams.mIsEnd);
                    } else {
                        OTVLog.w("ConnectDecryptor", "The key id is invalid");
                    }
                } catch (IllegalStateException e) {
                    OTVLog.w("ConnectDecryptor", "Got decryption error: " + e.getMessage());
                    throwConnectException(-3005,
                            e.getMessage());
                }
            } else {
                OTVLog.e("ConnectDecryptor", "The Crypto Session is invalid");
            }
        } else {
            OTVLog.i("ConnectDecryptor", "Leave with empty as no access to decrypt the data ...");
            return clearData;
        }

        OTVLog.d("ConnectDecryptor", "Leave - Clear data length = " + clearData.length);
        return clearData;
    }

    /**
     * Used to update Connect Cryptographic information from listener
     */
    private void updateCryptoInfo(List<MediaDrm.KeyStatus> keyStatusList, String stringID) {
        // A status for a session this decryptor no longer tracks is dropped.
        if (mIdToCryptoMap.containsKey(stringID)) {
            Crypto crypto = mIdToCryptoMap.get(stringID);
            if (crypto != null) {
                crypto.mKeyStatusList = keyStatusList;
            }
        }
    }

    /**
     * Used to check there's the key and the key status, if there's no cached key status,
     * need to wait for updated status.
     */
    private boolean checkAndWaitAccess(String prmSyntax) {
        OTVLog.d("ConnectDecryptor", "Enter");
        boolean retVal = false;
        // An unknown signalization throws code -3009 instead of returning false.
        String sessionId = getSessionIdBySignalization(prmSyntax);
        if (sessionId == null) {
            OTVLog.e("ConnectDecryptor", "no DRM session for this key = " + prmSyntax);
            throwConnectException(-3009, "No opened DRM session for "
                    + "content");
        }

        Crypto crypto = mIdToCryptoMap.get(sessionId);
        if (crypto == null) {
            OTVLog.e("ConnectDecryptor", " Leave with Crypto Session is invalid");
            return false;
        }

        // Checked before looking at keys, so a failed fetch refuses access even when a status list
        // is cached.
        if (mFetchlicenseFailed) {
            OTVLog.e("ConnectDecryptor", "Leave with fetching license failure");
            if (mWaitAccessSemaphore == null && !mLicenseExceptionThrown) {
                mLicenseExceptionThrown = true;
                throwConnectException(-3002, "fetching license failed");
            }
            return false;
        }

        List<MediaDrm.KeyStatus> keyStatusList = crypto.mKeyStatusList;
        if (keyStatusList != null) {
            // Only the first key's status decides access. Usable grants it; expired, internal
            // error and output-not-allowed throw -3003; any other status returns false without
            // waiting.
            int keyStatus = keyStatusList.get(0).getStatusCode();
            if (keyStatus == MediaDrm.KeyStatus.STATUS_USABLE) {
                retVal = true;
            } else if (keyStatus == MediaDrm.KeyStatus.STATUS_EXPIRED
                    || keyStatus == MediaDrm.KeyStatus.STATUS_INTERNAL_ERROR
                    || keyStatus == MediaDrm.KeyStatus.STATUS_OUTPUT_NOT_ALLOWED) {
                OTVLog.w("ConnectDecryptor", "Key status: " + keyStatus);
                throwConnectException(-3003, "Key status is " +
                        "invalid as "+ keyStatus);
            }
        } else {
            try {
                // The semaphore starts with zero permits. tryAcquire blocks until a key status
                // callback, release(), or 30 seconds pass. A status list that arrived before the
                // semaphore existed is taken without waiting.
                mWaitAccessSemaphore = new Semaphore(0);
                if (crypto.mKeyStatusList == null && !mWaitAccessSemaphore.tryAcquire(30, TimeUnit.SECONDS)) {
                    OTVLog.w("ConnectDecryptor", "Waiting for access granted time out after 30 " +
                            "seconds");
                    throwConnectException(-3002, "Timeout for fetching "
                            + "license");
                }
                // A failure flagged while waiting takes priority over any status list that
                // arrived.
                if (mFetchlicenseFailed) {
                    OTVLog.w("ConnectDecryptor", "Leave with fetching license failed");
                    throwConnectException(-3002, "fetching license failed");
                }

                keyStatusList = crypto.mKeyStatusList;

                // A null list here means the wait ended without a status for this session, for
                // example through release() or another session's callback, and access is refused.
                if (keyStatusList != null) {
                    int keyStatus = keyStatusList.get(0).getStatusCode();
                    OTVLog.i("ConnectDecryptor", "updated key status :" + keyStatus);
                    if (keyStatus == MediaDrm.KeyStatus.STATUS_EXPIRED
                            || keyStatus == MediaDrm.KeyStatus.STATUS_INTERNAL_ERROR
                            || keyStatus == MediaDrm.KeyStatus.STATUS_OUTPUT_NOT_ALLOWED) {
                        throwConnectException(-3003, "Key status is " +
                                "invalid as" + keyStatus);
                    }
                    if (keyStatus == MediaDrm.KeyStatus.STATUS_USABLE) {
                        retVal = true;
                    }
                } else {
                    OTVLog.e("ConnectDecryptor", "key status list is still not availble.");
                }
            } catch (InterruptedException ex) {
                OTVLog.e("ConnectDecryptor", ex.getMessage());
                Thread.currentThread().interrupt();
            }
        }
        OTVLog.d("ConnectDecryptor", "Leave With " + retVal);
        return retVal;
    }

    private byte[] getKeyId(String signalization) {
        String sessionId = getSessionIdBySignalization(signalization);
        if (sessionId == null) {
            return new byte[0];
        }
        Crypto crypto = mIdToCryptoMap.get(sessionId);
        if (crypto == null) {
            return new byte[0];
        }
        // Expects a status list to be present, which holds once checkAndWaitAccess has returned
        // true.
        return crypto.mKeyStatusList.get(0).getKeyId();
    }

    private Crypto getCrypto(String signalization) {
        String sessionId = getSessionIdBySignalization(signalization);
        if (sessionId == null) {
            return null;
        }
        return mIdToCryptoMap.get(sessionId);
    }

    /**
     * Retrieves the PRM syntax from the key line.
     */

    private String parseSyntax(final String xKeyLine) {
        String retStr = "";

        // Case-insensitive; captures everything after the first prm= up to the next double quote
        // or the end of the line. For example, a line ending in ,PRM=abc123" gives abc123, and a
        // line with no match gives the empty string.
        Pattern pattern = Pattern.compile("(?i)prm=([^\"]+)");
        Matcher matcher = pattern.matcher(xKeyLine);

        if (matcher.find())  {
            OTVLog.d("ConnectDecryptor", "prmSyntax: " + matcher.group(1));
            retStr = matcher.group(1);
        }

        return retStr;
    }

    private void handleMediaDrmResetException(MediaDrmResetException e) {
        OTVLog.e("ConnectDecryptor", "Media reset failure. Exception details: "
                + e.getMessage());
        String msg = e.getMessage();
        // The message text picks the code: a message containing "mediaserver died" in any letter
        // case gives -3007, and any other or null message gives -3008.
        if (msg != null && msg.toLowerCase().contains("mediaserver died")) {
            throwConnectException(-3007, "Media server died.");
        } else {
            throwConnectException(-3008, "Media server reset failed.");
        }
    }

    private void throwConnectException(int errorCode, String message) {
        // Always throws, so statements after a call to it in the same branch never run.
        throw new PRMRuntimeException(2,errorCode, message);
    }

    // Decrypt each chunk through Connect
    private byte[] decryptChunk( MediaDrm.CryptoSession session,
                                    byte[] keyId,
                                    byte[] chunkData,
                                    byte[] playListIV,
                                    boolean isEnd )
            throws IllegalStateException {
        byte[] decryptedData = null;
        try {
            OTVLog.d("ConnectDecryptor", "Encrypted data size : " + chunkData.length);
            // Append one byte to the IV: 0x01 for the last segment, 0x00 otherwise
            byte[] extendedIV =
                    Arrays.copyOf(playListIV, playListIV.length + 1);
            // For example, a 16-byte playlist IV becomes 17 bytes. Arrays.copyOf zero-fills the
            // added byte, so only the final chunk needs it set.
            if (isEnd) {
                extendedIV[extendedIV.length - 1] = 0x01;
            }
            decryptedData = session.decrypt(keyId,
                                            chunkData,
                                            extendedIV);
            OTVLog.d("ConnectDecryptor", "Decryption successful. Clear data "
                    + decryptedData.length + " bytes");
        } catch (IllegalStateException e) { // NOSONAR
            OTVLog.w("ConnectDecryptor", "Couldn't decrypt chunk: "+e.getMessage());
            // Rethrown after logging so decryptData can turn it into code -3005.
            throw e;
        }
        return decryptedData;
    }

    private String getSessionIdBySignalization(String signalization) {
        SessionIdWrapper drmSessionWrapper = mSignalizationToIdMap.get(signalization);
        if (drmSessionWrapper == null) {
            OTVLog.e("ConnectDecryptor", "Leave - no descramblingSession for this key = " +
                                                    signalization);
            return null;
        }
        return drmSessionWrapper.get();
    }

    @Override
    public void release() {
        OTVLog.i("ConnectDecryptor", "Enter");
        // Runs before taking the lock because a decryptData call may hold that lock while blocked
        // on this semaphore; the released permit lets it finish and free the lock.
        if (mWaitAccessSemaphore != null && mWaitAccessSemaphore.hasQueuedThreads()) {
            OTVLog.w("ConnectDecryptor", "Release Access Semaphore as license is still not " +
                    "available.");
            mWaitAccessSemaphore.release();
        }
        synchronized (this) {
            if (mConnectMediaDrm != null) {
                // Stops key status callbacks before the remaining sessions are closed.
                mConnectMediaDrm.setOnKeyStatusChangeListener((MediaDrm.OnKeyStatusChangeListener) null, (Handler) null);
                if (mHandlerThread != null) {
                    mHandlerThread.quit();
                }
                // The map is cleared only after closeAllSessions has finished iterating over it.
                if (!mSignalizationToIdMap.isEmpty()) {
                    closeAllSessions();
                    mSignalizationToIdMap.clear();
                }
            }
        }
        OTVLog.i("ConnectDecryptor", "Leave");
    }

    private void closeAllSessions() {
        for (Map.Entry<String, SessionIdWrapper> entry : mSignalizationToIdMap.entrySet()) {
            OTVLog.w("ConnectDecryptor", "The DRM session should have been closed by player " +
                                "before release, signalization :" + entry.getKey());
            SessionIdWrapper drmSession = entry.getValue();
            if (drmSession != null) {
                // Drains every remaining reference, however many opens were left without a
                // matching close.
                while (drmSession.getRefCount() > 0) {
                    drmSession.decRef();
                }
            }
        }
    }

    /**
     * Ties a session id string to a reference count. Its resetRefObject closes the MediaDrm
     * session and drops the Crypto record, logging any failure instead of throwing it.
     */
    class SessionIdWrapper extends ReferenceCount<String> {
        SessionIdWrapper(String sessionId) {
            super(sessionId);
        }
        @Override
        protected void resetRefObject() {
            try {
                mConnectMediaDrm.closeSession(mRefObject.getBytes());
                mIdToCryptoMap.remove(mRefObject);
                OTVLog.i("ConnectDecryptor", "Close Connect DRM session.");
            } catch (MediaDrmResetException e) {
                OTVLog.e("ConnectDecryptor", "MediaServer reset failure. Exception details: "
                        + e.getMessage());
            } catch (Exception e) {
                OTVLog.w("ConnectDecryptor", e.getMessage());
            }
        }
    }

    /**
     * Per-session record of the crypto session and the latest key status list; the list is
     * volatile because the key status callback writes it without taking this object's lock.
     */
    static class Crypto {
        MediaDrm.CryptoSession mCryptoSession;
        volatile List<MediaDrm.KeyStatus> mKeyStatusList;
        Crypto(MediaDrm.CryptoSession cryptoSession, List<MediaDrm.KeyStatus> keyStatusList) {
            mCryptoSession = cryptoSession;
            mKeyStatusList = keyStatusList;
        }
    }

}
