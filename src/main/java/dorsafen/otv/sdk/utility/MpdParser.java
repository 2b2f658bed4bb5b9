package dorsafen.otv.sdk.utility;

import android.net.Uri;

import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;

import java.io.ByteArrayInputStream;

import dorsafen.otv.sdk.OTVLog;

public class MpdParser {
    private static DashManifest sDummyParsedManifest;

    /**
     * Returns null when parsing fails for any reason, including null input, so callers must check
     * the result.
     */
    public static DashManifest parseDashManifest(String manifestUrl, String manifestData) {
        if (Utils.isUTTest()) {
            return sDummyParsedManifest;
        }
        
        final String TAG = "MpdParser";
        DashManifestParser dashParser = new DashManifestParser();
        DashManifest dashManifest = null;

        try {
            // The bytes are taken in the platform default charset before parsing.
            ByteArrayInputStream manifestStream = new ByteArrayInputStream(manifestData.getBytes());
            dashManifest = dashParser.parse(Uri.parse(manifestUrl), manifestStream);

            OTVLog.d(TAG, dashManifest.toString());
        } catch (Exception e) {
        	OTVLog.e(TAG, e.getMessage(), e);
        }
        return dashManifest;
    }
}
