/*
 * Checks how LmsClientController takes its settings from the "akamai" remote config, whose
 * configuration arrives as hex text of gzipped JSON. Three updates go through
 * FirebaseRemoteConfigEventEmitter, and after each one the controller's private configuration and
 * enable fields are read by reflection. The updates must stay in this order, because the second
 * and third check what survives from the update before.
 */
package com.dorsafen.uk.jado.serviceproviders.akamai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorsafen.uk.jado.ExoPlayer.PlayerApp;
import com.dorsafen.uk.jado.config.JsonConverter;
import com.dorsafen.uk.jado.firebase.FirebaseRemoteConfigEventEmitter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LmsClientControllerTest {

    /**
     * Builds the text the controller decodes: the UTF-8 text is gzipped, then each byte is written
     * as two lowercase hex digits, so a 20-byte gzip stream gives 40 characters.
     */
    private static String hexOfGzip(String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes.toByteArray()) {
            // Formatter treats a negative Byte as unsigned, so the byte -117 prints as "8b", not
            // as a sign and eight digits.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Test
    public void remoteConfigGivesItsConfigurationAndKeepsWhatAnUpdateLeavesOut() throws Exception {
        try (PlayerApp js = new PlayerApp()) {
            FirebaseRemoteConfigEventEmitter remoteConfig = js.app.module(FirebaseRemoteConfigEventEmitter.class);
            LmsClientController lms = LmsClientController.getInstance(js.app.activity);
            // The hex is padded with a leading space and a trailing newline, so the controller has
            // to trim it before decoding. The decoded JSON gives segmentPrefetch 3.
            remoteConfig.setRemoteConfig(JsonConverter.convertJsonToMap(new JSONObject(Map.<String, Object>of("akamai",
                    Map.of("enable", false, "configuration", " " + hexOfGzip("{\"segmentPrefetch\":3}") + "\n")))));
            assertEquals(3, ((JSONObject) PlayerApp.field(LmsClientController.class, "configuration").get(lms)).getInt("segmentPrefetch"));
            assertFalse((Boolean) PlayerApp.field(LmsClientController.class, "enable").get(lms));

            // An update whose configuration is empty and which has no enable key leaves both
            // earlier values in place.
            remoteConfig.setRemoteConfig(JsonConverter.convertJsonToMap(new JSONObject(Map.<String, Object>of("akamai", Map.of("configuration", "")))));
            assertEquals(3, ((JSONObject) PlayerApp.field(LmsClientController.class, "configuration").get(lms)).getInt("segmentPrefetch"));
            assertFalse((Boolean) PlayerApp.field(LmsClientController.class, "enable").get(lms));

            // The gzip is valid but its text is not JSON: configuration becomes an empty object,
            // while enable in the same update still takes effect.
            remoteConfig.setRemoteConfig(JsonConverter.convertJsonToMap(new JSONObject(Map.<String, Object>of("akamai",
                    Map.of("enable", true, "configuration", hexOfGzip("not json"))))));
            assertEquals(0, ((JSONObject) PlayerApp.field(LmsClientController.class, "configuration").get(lms)).length());
            assertTrue((Boolean) PlayerApp.field(LmsClientController.class, "enable").get(lms));
        }
    }
}
