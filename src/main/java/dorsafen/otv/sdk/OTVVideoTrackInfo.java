package dorsafen.otv.sdk;

/**
 * One variant of a video track.
 */
public class OTVVideoTrackInfo {
    private final int mBitrate;
    private final int mWidth;
    private final int mHeight;
    private final float mFrameRate;
    private final String mCodecs;
    private final float mPixelWidthHeightRatio;

    public OTVVideoTrackInfo(int bitrate, int width, int height, float frameRate, String codecs,
                             float pixelWidthHeightRatio) {
        mBitrate = bitrate;
        mWidth = width;
        mHeight = height;
        mFrameRate = frameRate;
        mCodecs = codecs;
        mPixelWidthHeightRatio = pixelWidthHeightRatio;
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

    public float getFrameRate() {
        return mFrameRate;
    }

    public String getCodecs() {
        return mCodecs;
    }

    public float getPixelWidthHeightRatio() {
        return mPixelWidthHeightRatio;
    }
}
