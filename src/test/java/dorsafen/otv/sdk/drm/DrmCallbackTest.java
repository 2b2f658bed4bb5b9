/*
 * Runs OTVHttpMediaDrmCallback and OTVSSMHttpMediaDrmCallback against a LocalHttpServer that
 * answers each path with a fixed response, then checks what the server received, what the
 * callbacks returned or threw, and what their listeners reported. Every test gets a new server in
 * setUp, which is closed in tearDown. Network events are gathered as text in `networkEvents`, and
 * `causeOf` unwraps the MediaDrmCallbackException that the callbacks throw so that the error
 * inside it can be checked.
 */
package dorsafen.otv.sdk.drm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallbackException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import testsupport.LocalHttpServer;
import testsupport.LocalHttpServer.Response;

@RunWith(RobolectricTestRunner.class)
public class DrmCallbackTest {
    /**
     * The request data is "challenge"; the tests expect this exact text as the body of the licence
     * and renew requests.
     */
    private static final ExoMediaDrm.KeyRequest KEY_REQUEST = new ExoMediaDrm.KeyRequest(bytes("challenge"), "");

    private LocalHttpServer server;
    /**
     * A copy-on-write list, so listener callbacks can add to it from other threads while the test
     * reads it.
     */
    private final List<String> networkEvents = new CopyOnWriteArrayList<>();

    private final MediaDrmNetworkEventListener networkListener = new MediaDrmNetworkEventListener() {
        @Override
        public void onProvisionCompleted(Integer status, String url, Map<String, String> headers, long start, long end) {
            // Appends whether start <= end straight after the URL, so the expected strings end in
            // "true".
            networkEvents.add("provision " + status + " " + url + (start <= end));
        }

        @Override
        public void onKeyRequestCompleted(Integer status, String url, Map<String, String> headers, long start, long end) {
            networkEvents.add("key " + status + " " + url + (start <= end));
        }
    };

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    @Before
    public void setUp() throws Exception {
        server = new LocalHttpServer();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private LocalHttpServer.Request request(String path) {
        // Returns the first recorded request for the path; if there is none, the AssertionError
        // fails the test.
        return server.requests().stream().filter(r -> r.path.equals(path)).findFirst().orElseThrow(AssertionError::new);
    }

    /**
     * Returns the cause of the MediaDrmCallbackException. A call that returns normally fails with
     * an AssertionError, and any other exception passes through to the test.
     */
    private static Throwable causeOf(ThrowingCall call) {
        try {
            call.run();
        } catch (MediaDrmCallbackException e) {
            return e.getCause();
        }
        throw new AssertionError("no MediaDrmCallbackException");
    }

    /**
     * Stands in for Runnable because the calls throw the checked MediaDrmCallbackException.
     */
    private interface ThrowingCall {
        void run() throws MediaDrmCallbackException;
    }

    @Test
    public void postsTheKeyRequestWithItsPropertiesAndReturnsTheLicence() throws Exception {
        server.respond("/licence", new Response(200, "application/octet-stream", bytes("licence")));
        OTVHttpMediaDrmCallback callback = new OTVHttpMediaDrmCallback(server.url("/licence"));
        callback.addMediaDrmNetworkEventListener(networkListener);
        // The key request property is expected to reach the licence server as an HTTP header of
        // the same name.
        callback.setKeyRequestProperty("nv-tenant-id", "tenant");

        assertArrayEquals(bytes("licence"), callback.executeKeyRequest(C.WIDEVINE_UUID, KEY_REQUEST));
        assertEquals("challenge", request("/licence").bodyText());
        assertEquals("tenant", request("/licence").header("nv-tenant-id"));
        // Exactly one key event, with status 200, the licence URL and ordered timestamps.
        assertEquals(List.of("key 200 " + server.url("/licence") + true), networkEvents);
    }

    @Test
    public void refusedLicenceAndProvisioningComeBackAsTheirExceptions() throws Exception {
        server.respond("/licence", Response.text(403, "text/plain", "denied"));
        server.respond("/provision", Response.text(500, "text/plain", "down"));
        OTVHttpMediaDrmCallback callback = new OTVHttpMediaDrmCallback(server.url("/licence"));
        callback.addMediaDrmNetworkEventListener(networkListener);

        Throwable licenceError = causeOf(() -> callback.executeKeyRequest(C.WIDEVINE_UUID, KEY_REQUEST));
        // The HTTP status 403 comes back as the SSPException's error code.
        assertEquals(403, ((SSPException) licenceError).getErrorCode());
        Throwable provisionError = causeOf(() -> callback.executeProvisionRequest(C.WIDEVINE_UUID,
                new ExoMediaDrm.ProvisionRequest(bytes("signed"), server.url("/provision?x=1"))));
        assertTrue(provisionError instanceof ProvisionException);
        // The provision request is the second one the server recorded, and the signed data is
        // added as a signedRequest query parameter after the existing x=1, as the expected event
        // URL shows.
        assertEquals("signed", server.requests().get(1).query.replaceFirst(".*signedRequest=", ""));
        assertEquals("provision 500 " + server.url("/provision?x=1&signedRequest=signed") + true, networkEvents.get(1));
    }

    @Test
    public void sessionManagementSetsUpRenewsAndTearsDown() throws Exception {
        // First key request: setup is sent only the first comma-separated authorization,
        // "content", and its sessionToken is appended to the licence request's header, giving
        // "content,extra,session1". The second key request goes to renew with just the token and
        // the challenge as body. tearDown sends the token to teardown and returns true.
        server.respond("/ssm/sessions/setup", Response.text(200, "application/json", "{\"sessionToken\":\"session1\"}"));
        server.respond("/licence", new Response(200, "application/octet-stream", bytes("licence")));
        server.respond("/ssm/sessions/renew", new Response(200, "application/octet-stream", bytes("renewed")));
        server.respond("/ssm/sessions/teardown", Response.text(200, "application/json", "{}"));
        OTVSSMHttpMediaDrmCallback callback = new OTVSSMHttpMediaDrmCallback(server.url("/licence"), server.url("/ssm"));
        callback.setKeyRequestProperty("nv-authorizations", "content,extra");

        assertArrayEquals(bytes("licence"), callback.executeKeyRequest(C.WIDEVINE_UUID, KEY_REQUEST));
        assertEquals("content", request("/ssm/sessions/setup").header("nv-authorizations"));
        assertEquals("content,extra,session1", request("/licence").header("nv-authorizations"));
        assertArrayEquals(bytes("renewed"), callback.executeKeyRequest(C.WIDEVINE_UUID, KEY_REQUEST));
        assertEquals("session1", request("/ssm/sessions/renew").header("nv-authorizations"));
        assertEquals("challenge", request("/ssm/sessions/renew").bodyText());
        assertTrue(callback.tearDown());
        assertEquals("session1", request("/ssm/sessions/teardown").header("nv-authorizations"));
    }

    /**
     * Renew answers 400 with errorCode 3002, teardown answers 500 with a body that is not JSON,
     * and later setup answers 401 with errorCode 1003. Each is expected to surface with its own
     * error type and code.
     */
    @Test
    public void sessionManagementErrorsCarryTheServerCodes() throws Exception {
        server.respond("/ssm/sessions/setup", Response.text(200, "application/json", "{\"sessionToken\":\"session1\"}"));
        server.respond("/licence", new Response(200, "application/octet-stream", bytes("licence")));
        server.respond("/ssm/sessions/renew", Response.text(400, "application/json", "{\"errorCode\":3002}"));
        server.respond("/ssm/sessions/teardown", Response.text(500, "text/plain", "no json"));
        OTVSSMHttpMediaDrmCallback callback = new OTVSSMHttpMediaDrmCallback(server.url("/licence"), server.url("/ssm"));
        CountDownLatch teardownError = new CountDownLatch(1);
        // If the values differ, the assertion throws before countDown, so the latch is never
        // released and the await below fails.
        SSMErrorListener errorListener = new SSMErrorListener(null);
        errorListener.setErrorListener((player, what, extra) -> {
            assertEquals(-1354, what);
            assertEquals(4000, extra);
            teardownError.countDown();
            return true;
        });
        callback.setOnErrorListener(errorListener);
        callback.setKeyRequestProperty("nv-authorizations", "content");
        callback.executeKeyRequest(C.WIDEVINE_UUID, KEY_REQUEST);

        // The renew failure is thrown as an SSMException with type -1353 and the server's
        // errorCode 3002.
        SSMException renewError = (SSMException) causeOf(() -> callback.executeKeyRequest(C.WIDEVINE_UUID, KEY_REQUEST));
        assertEquals(-1353, renewError.mErrorType);
        assertEquals(3002, renewError.mErrorCode);
        callback.tearDown();
        // The teardown error arrives through the error listener, not as a thrown exception, so the
        // test waits up to 5 s for the latch.
        assertTrue(teardownError.await(5, TimeUnit.SECONDS));

        // After teardown the next key request runs setup again, which now answers 401, and its
        // errorCode 1003 is expected with type -1352.
        server.respond("/ssm/sessions/setup", Response.text(401, "application/json", "{\"errorCode\":1003}"));
        callback.setKeyRequestProperty("nv-authorizations", "expired");
        SSMException setupError = (SSMException) causeOf(() -> callback.executeKeyRequest(C.WIDEVINE_UUID, KEY_REQUEST));
        assertEquals(-1352, setupError.mErrorType);
        assertEquals(1003, setupError.mErrorCode);
    }
}
