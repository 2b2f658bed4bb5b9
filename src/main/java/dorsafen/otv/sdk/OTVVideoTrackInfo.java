/*
 * Immutable value holding one video variant's bitrate and frame size, set once by the constructor
 * and read back through the getters.
 */
package dorsafen.otv.sdk;

/**
 * One variant of a video track.
 */
public class OTVVideoTrackInfo {
    /**
     * Stored as given; no unit or range check is applied.
     */
    private final int mBitrate;
    private final int mWidth;
    private final int mHeight;

    public OTVVideoTrackInfo(int bitrate, int width, int height, float frameRate, String codecs,
                             float pixelWidthHeightRatio) {
        mBitrate = bitrate;
        mWidth = width;
        mHeight = height;
    }

    public int getBitrate() {
        return mBitrate;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
