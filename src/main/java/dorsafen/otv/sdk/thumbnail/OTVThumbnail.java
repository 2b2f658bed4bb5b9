/*
 * Pairs a start time with image bytes; the constructor stores a copy of the array.
 */
package dorsafen.otv.sdk.thumbnail;

public class OTVThumbnail
{
    protected long startTime;
    protected byte[] imageData;

    public OTVThumbnail(long startTime, byte[] imageData)
    {
        this.startTime = startTime;
        this.imageData = imageData.clone();
    }

    public byte[] getImageData()
    {
        return imageData;
    }
}
