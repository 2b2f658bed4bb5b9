/*
 * Maps a media address or a MIME type to one integer code: 0 for HLS, 1 for DASH, 2 for
 * progressive MP4, and -1 when the input gives no match. getContentType looks only at the file
 * extension of the path, while getContentTypeFromMime compares the whole MIME string. Both log a
 * warning whenever they return -1.
 */
package dorsafen.otv.sdk.utility;

import dorsafen.otv.sdk.OTVLog;

public class ContentTypeHelper {

	public static int getContentType(String path) {
		int contentType = 0;
		
        if(path == null || !path.contains(".")) {
        	contentType = -1;
        } else {
            int queryIndex = path.lastIndexOf('?');
            int extIndex = (queryIndex != -1) ? queryIndex : path.length();

            path = path.substring(0, extIndex);
            int dotIndex = path.lastIndexOf('.');
            String lastPart = (dotIndex != -1) ? path.substring(dotIndex) : "";
            
            if (lastPart.equalsIgnoreCase(".mpd")) {
            	contentType = 1;
            	OTVLog.d("ContentTypeHelper", "return value is DASH");
            } else if (lastPart.equalsIgnoreCase(".m3u8") || lastPart.equalsIgnoreCase(".m3u")) {
            	contentType = 0;
            	OTVLog.d("ContentTypeHelper", "return value is HLS");            	
            } else if (lastPart.equalsIgnoreCase(".mp4")) {
            	contentType = 2;
            	OTVLog.d("ContentTypeHelper", "return value is MP4");
            } else {
            	contentType = -1;
            }
        }

        if (contentType == -1) {
        	OTVLog.w("ContentTypeHelper", "return value is UNKNOWN");
        }
        
        return contentType;
	}
	
	public static int getContentTypeFromMime(String mimeType) {
		int contentType = -1;
		// Each test is an exact, case-insensitive match on the whole string, so a value with
		// parameters, such as "video/mp4; codecs=x", matches no list and yields -1.
		if (mimeType != null) {
			if (isHLS(mimeType)) {
				contentType = 0;
				OTVLog.d("ContentTypeHelper", "return value is HLS");
			} else if (isDASH(mimeType)) {
				contentType = 1;
            	OTVLog.d("ContentTypeHelper", "return value is DASH"); 
			} else if (isProgressiveMP4(mimeType)) {
				contentType = 2;
            	OTVLog.d("ContentTypeHelper", "return value is MP4"); 
			}
		}
		
        if (contentType == -1) {
        	OTVLog.w("ContentTypeHelper", "return value is UNKNOWN");
        }
		
		return contentType;
	}
	
	private static boolean isHLS(String mimeType) {
        return mimeType.equalsIgnoreCase("application/vnd.apple.mpegurl")
                || mimeType.equalsIgnoreCase("application/x-mpegurl")
                || mimeType.equalsIgnoreCase("application/mpegurl")
                || mimeType.equalsIgnoreCase("video/x-mpegurl")
                || mimeType.equalsIgnoreCase("video/mpegurl")
                || mimeType.equalsIgnoreCase("audio/x-mpegurl")
                || mimeType.equalsIgnoreCase("audio/mpegurl");
	}
	
	private static boolean isDASH(String mimeType) {
        return mimeType.equalsIgnoreCase("application/dash+xml");
	}
	
	private static boolean isProgressiveMP4(String mimeType) {
       return mimeType.equalsIgnoreCase("video/mp4")
    	        || mimeType.equalsIgnoreCase("audio/mp4");
	}
}
