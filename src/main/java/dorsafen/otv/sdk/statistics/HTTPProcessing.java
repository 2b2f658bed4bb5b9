/*
 * Holds one HTTP load as a fixed record: the constructors store their arguments in final fields,
 * the getters return them, and toString joins them into one log line.
 */
package dorsafen.otv.sdk.statistics;

/**
 * One failed HTTP load: its timing, payload size, URL, status and MIME type, and the answer's
 * body when the server sent one.
 */
public class HTTPProcessing {
    private final long mStartTime;
    private final long mEndTime;
    private final long mDuration;
    private final int mPayloadSize;
    private final String mUrl;
    /**
     * Boxed from the constructors' int parameter, so it is never null here, although getStatus
     * returns an Integer.
     */
    private final Integer mStatusCode;
    private final String mMimeType;
    /**
     * The array is stored as passed, and getResponseBody returns that same array, so a change made
     * through either reference shows in both.
     */
    private final byte[] mResponseBody;

    public HTTPProcessing(long startTime, long endTime, long duration, int payloadSize, String url,
                          int statusCode, String mimeType) {
        this(startTime, endTime, duration, payloadSize, url, statusCode, mimeType, null);
    }

    public HTTPProcessing(long startTime, long endTime, long duration, int payloadSize, String url,
                          int statusCode, String mimeType, byte[] responseBody) {
        mStartTime = startTime;
        mEndTime = endTime;
        mDuration = duration;
        mPayloadSize = payloadSize;
        mUrl = url;
        mStatusCode = statusCode;
        mMimeType = mimeType;
        mResponseBody = responseBody;
    }

    public Integer getStatus() {
        return mStatusCode;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getMimeType() {
        return mMimeType;
    }

    /**
     * The payload size in bytes.
     */
    public long getResponse() {
        // Widens the int field, so the value never goes beyond int range.
        return mPayloadSize;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public long getDuration() {
        return mDuration;
    }

    /**
     * Null when the failure carried no answer body.
     */
    public byte[] getResponseBody() {
        return mResponseBody;
    }

    @Override
    public String toString() {
        // The duration is printed as passed, not computed as end minus start: status 404, payload
        // 512, start 1000, end 1250 and duration 250 give "[404] url (mime), 512 bytes, 1000-1250
        // ms (250 ms)".
        return String.format("[%s] %s (%s), %d bytes, %d-%d ms (%d ms)", mStatusCode, mUrl, mMimeType,
                mPayloadSize, mStartTime, mEndTime, mDuration);
    }
}
