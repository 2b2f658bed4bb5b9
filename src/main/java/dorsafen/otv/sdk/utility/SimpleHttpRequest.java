package dorsafen.otv.sdk.utility;

import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dorsafen.otv.sdk.OTVLog;

/**
 * A blocking HTTP request, for worker threads. Redirects are followed. A request that fails
 * before an answer arrives leaves the response code at -1.
 */
public class SimpleHttpRequest {
    public enum HTTP_METHOD {
        GET,
        HEAD,
        POST
    }

    private final String mUrl;
    private final Map<String, String> mHeaders;
    private final byte[] mBody;
    private int mResponseCode = -1;
    private String mContentType;
    private byte[] mResponseData;
    private final Map<String, String> mResponseHeaders = new HashMap<>();

    /**
     * @param url     where the request goes
     * @param headers request headers, or null
     * @param body    body sent with POST, or null
     */
    public SimpleHttpRequest(String url, Map<String, String> headers, byte[] body) {
        mUrl = url;
        mHeaders = headers;
        mBody = body;
    }

    public void makeRequest(HTTP_METHOD method) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(mUrl).openConnection();
            connection.setRequestMethod(method.name());
            if (mHeaders != null) {
                for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (method == HTTP_METHOD.POST && mBody != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(mBody);
                }
            }
            mResponseCode = connection.getResponseCode();
            // Parameters such as "; charset=utf-8" are dropped, so the bare MIME type is compared.
            String contentType = connection.getContentType();
            mContentType = contentType == null ? null : contentType.split(";")[0].trim();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null) {
                    mResponseHeaders.put(header.getKey(), header.getValue().get(0));
                }
            }
            InputStream in = mResponseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            mResponseData = new byte[0];
            if (in != null) {
                try (InputStream input = in) {
                    mResponseData = Util.toByteArray(input);
                }
            }
        } catch (IOException e) {
            OTVLog.w("SimpleHttpRequest", "Request to " + mUrl + " failed: " + e.getMessage());
            mResponseCode = -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getContentType() {
        return mContentType;
    }

    public byte[] getResponseData() {
        return mResponseData;
    }

    /** The first value of each response header. */
    public Map<String, String> getResponseHeaders() {
        return mResponseHeaders;
    }
}
