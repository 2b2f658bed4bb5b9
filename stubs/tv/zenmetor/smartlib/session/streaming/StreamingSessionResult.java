// Stand-in for SmartLib's streaming session result (SmartLib is a vendor library no registry
// serves): the URL to play, or an error message.
package tv.zenmetor.smartlib.session.streaming;

public class StreamingSessionResult {
    private final String url;
    private final String errorMessage;

    StreamingSessionResult(String url, String errorMessage) {
        this.url = url;
        this.errorMessage = errorMessage;
    }

    public boolean isError() {
        return errorMessage != null;
    }

    public String getURL() {
        return url;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
