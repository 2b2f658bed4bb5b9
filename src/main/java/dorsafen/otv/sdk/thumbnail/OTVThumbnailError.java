/*
 * Turns numeric thumbnail error codes into short readable messages for logging or reporting.
 */
package dorsafen.otv.sdk.thumbnail;

/**
 * Maps thumbnail error codes to readable messages
 */
public final class OTVThumbnailError
{
    public static String getErrorString(int xError)
    {
        switch (xError)
        {
            case 1:
                return "IO error";
            case 2:
                return "Data parsing";
            case 3:
                return "Out of memory";
            case 1002:
                return "Behind the Live Window";
            case 2004:
                return "Thumbnail download failed";
            case 3001:
                return "Thumbnail parse error";
            case 3002:
                return "Thumbnail manifest parse failed";
            case 4:
                return "Thumbnail memory usage has reached cap";
            // Any code without a case lands here, so an unmapped value still yields a message that
            // carries the raw number.
            default:
                return "unknown error :" + xError;
        }
    }
}
