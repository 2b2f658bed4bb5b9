package dorsafen.otv.sdk;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Sizes the surface to the video's aspect ratio according to the scaling mode. Until both video
 * dimensions are non-zero, it measures like a plain SurfaceView.
 */
public class VideoSurfaceView extends SurfaceView {
    private int mScalingMode = MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT;
    private int mVideoWidth;
    private int mVideoHeight;

    // Display dimension for calculating
    protected int mDisplayWidth = 0;
    protected int mDisplayHeight = 0;


    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        OTVLog.i("OTVVideoSurfaceView", "Enter&Leave");
    }

    /**
     * Setting the current mode again returns early and skips a relayout.
     */
    public void setVideoScalingMode(int mode) {
        if (mode == mScalingMode) {
            return;
        }
        mScalingMode = mode;
        requestLayout();
    }

    public int getScalingMode() {
        return mScalingMode;
    }

    public void setVideoSize(int w, int h) {
        OTVLog.i("OTVVideoSurfaceView", "setVideoSize - w:" + w + " h:" + h +
                ", current w: " + mVideoWidth + ", h: " + mVideoHeight);

        mVideoWidth = w;
        mVideoHeight = h;
        // On model "AFTT" and on API 21 and 22 the holder keeps its default buffer size. Elsewhere
        // the buffer is fixed to the video size.
        if (needUpdateHolderSize()) {
            getHolder().setFixedSize(mVideoWidth, mVideoHeight);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Either dimension being zero means no video size is known yet, so the default measurement
        // applies.
        if ((mVideoWidth == 0) || (mVideoHeight == 0)) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Only the spec sizes are used; the spec mode is ignored.
            int widthMeasuredSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightMeasuredSize = MeasureSpec.getSize(heightMeasureSpec);

            // Calculate dimension according to current scaling mode setting.
            calculateDimension(widthMeasuredSize, heightMeasuredSize);
            // Use calculated result as parent View's dimension
            setMeasuredDimension(mDisplayWidth,mDisplayHeight);
        }
    }

    /**
     * Writes the result to mDisplayWidth and mDisplayHeight. Both video dimensions must be
     * non-zero because they are divisors. Any other mode keeps the full device size.
     */
    private void calculateDimension(int deviceWidth, int deviceHeight) {
        // Use the device's dimension as initialization.
        mDisplayWidth = deviceWidth;
        mDisplayHeight = deviceHeight;

        if (mScalingMode == MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT) {
            // The aspect ratios are compared by cross-multiplying, without floating point, and
            // equal ratios keep the device size. The result never exceeds the device size: video
            // 1920x1080 in 1000x1000 gives 1000x562.
            if (mVideoWidth * deviceHeight < deviceWidth * mVideoHeight) {
                // Video's aspect ratio is different from device's, calculate the
                // dimension according to video's aspect ratio and changing its width
                mDisplayWidth = mVideoWidth * deviceHeight / mVideoHeight;
            } else if (mVideoWidth * deviceHeight > deviceWidth * mVideoHeight) {
                // Video's aspect ratio is different from device's, calculate the
                // dimension according to video's aspect ratio and changing its height
                mDisplayHeight = mVideoHeight * deviceWidth / mVideoWidth;
            }
        } else if (mScalingMode == MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING) {

            // In this mode one side overflows the device instead. The same 1920x1080 in 1000x1000
            // gives 1777x1000, and equal ratios fall to the else branch and yield the device size.
            int tempWidth = mVideoWidth * deviceHeight;
            int tempHeight = deviceWidth * mVideoHeight;

            if (tempWidth > tempHeight) {
                // Video's aspect ratio is different from device's, calculate the
                // dimension according to video's aspect ratio and changing its width
                mDisplayWidth = mVideoWidth * deviceHeight / mVideoHeight;
            } else {
                // Video's aspect ratio is different from device's, calculate the
                // dimension according to video's aspect ratio and changing its height
                mDisplayHeight = mVideoHeight * deviceWidth / mVideoWidth;
            }
        }
    }

    /**
     * Returns false on model "AFTT" or API 21/22, and true otherwise.
     */
    private boolean needUpdateHolderSize() {
        boolean handleDisplayStateChangeGracefully = false;
        if (Build.MODEL.equalsIgnoreCase("AFTT")) {
            handleDisplayStateChangeGracefully = true;
        }
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            handleDisplayStateChangeGracefully = true;
        }
        boolean forceSetFixedSize = !handleDisplayStateChangeGracefully;
        return forceSetFixedSize;

    }
}
