/*
 * Sends a HEAD request off the main thread to learn a stream's type from its Content-Type header,
 * then hands the address and type code to a listener. The codes follow
 * ContentTypeHelper.getContentTypeFromMime, with -1 for unknown.
 */
package dorsafen.otv.sdk.utility;

import android.os.AsyncTask;

import java.net.HttpURLConnection;

import dorsafen.otv.sdk.OTVLog;

public class QueryStreamTypeTask extends AsyncTask<String, Void, Void> {

    private OnStreamTypeReportedListener mListener;

	public QueryStreamTypeTask(OnStreamTypeReportedListener listener){
		mListener = listener;
	}

	@Override
	protected Void doInBackground(String... params) {
    	// Only the first argument is used, so execute must be given at least one URL.
    	String url = params[0];
        OTVLog.i("QueryStreamTypeTask", "Enter - URL: " + url);

        SimpleHttpRequest request = new SimpleHttpRequest(url, null, null);
        request.makeRequest(SimpleHttpRequest.HTTP_METHOD.HEAD);

        int contentType = -1;
        // Any status other than 200, including a redirect or a failure, leaves the type at -1.
        if (request.getResponseCode() == HttpURLConnection.HTTP_OK) {
        	contentType = ContentTypeHelper.getContentTypeFromMime(request.getContentType());
        }
        
        // The listener runs on the background thread, not the main thread, and is skipped if the
        // task was cancelled.
        if (!isCancelled()) {
        	mListener.onStreamTypeReported(new StreamTypeData(url, contentType));
        }
    	OTVLog.i("QueryStreamTypeTask", "Leave with content-type " + contentType);

    	return null;
    }
	
	public class StreamTypeData {
		
		private String mPath;
		private int mStreamType;
		
		StreamTypeData(String path, int streamType) {
			mPath = path;
			mStreamType = streamType;
		}
		
		public String getPath() {
			return mPath;
		}
		
		public int getStreamType() {
			return mStreamType;
		}
	}
	
	public interface OnStreamTypeReportedListener {
		
		public abstract void onStreamTypeReported(StreamTypeData data);
	}
}
