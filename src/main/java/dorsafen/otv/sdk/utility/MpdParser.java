/*
 * Parses DASH manifests with the player's parser and, through RawManifestParser, remembers the raw
 * text behind each parsed manifest. Entries sit in a WeakHashMap keyed by the manifest, so they
 * last only while the manifest object is otherwise reachable, and every access locks the map.
 * parseDashManifest is a separate one-shot path that neither records into nor reads that map.
 */
package dorsafen.otv.sdk.utility;

import android.net.Uri;

import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.util.Util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;

import dorsafen.otv.sdk.OTVLog;

public class MpdParser {
    private static DashManifest sDummyParsedManifest;
    private static final Map<DashManifest, String> sRawManifests = new WeakHashMap<>();

    /**
     * The player's MPD parser: it also keeps the text of each manifest it parses, for
     * getRawManifest.
     */
    public static final class RawManifestParser extends DashManifestParser {
        @Override
        public DashManifest parse(Uri uri, InputStream inputStream) throws IOException {
            // The whole stream is read into memory first because the bytes are needed twice: once
            // for the base parser, through a fresh stream, and once, decoded as UTF-8, for the
            // stored text.
            byte[] data = Util.toByteArray(inputStream);
            DashManifest manifest = super.parse(uri, new ByteArrayInputStream(data));
            synchronized (sRawManifests) {
                sRawManifests.put(manifest, Util.fromUtf8Bytes(data));
            }
            return manifest;
        }
    }

    /**
     * The text of a manifest that RawManifestParser parsed, or "" for any other.
     */
    public static String getRawManifest(DashManifest manifest) {
        synchronized (sRawManifests) {
            String rawManifest = sRawManifests.get(manifest);
            return rawManifest != null ? rawManifest : "";
        }
    }

    public static DashManifest parseDashManifest(String manifestUrl, String manifestData) {
        if (Utils.isUTTest()) {
            return sDummyParsedManifest;
        }
        
        final String TAG = "MpdParser";
        DashManifestParser dashParser = new DashManifestParser();
        DashManifest dashManifest = null;

        // Any parse failure is logged and swallowed, so callers get null instead of an exception.
        try {
            ByteArrayInputStream manifestStream = new ByteArrayInputStream(manifestData.getBytes());
            dashManifest = dashParser.parse(Uri.parse(manifestUrl), manifestStream);

            OTVLog.d(TAG, dashManifest.toString());
        } catch (Exception e) {
        	OTVLog.e(TAG, e.getMessage(), e);
        }
        return dashManifest;
    }
}
