/*
 * Draws caption cues in a subtitle view that is built lazily and added to a parent view group, and
 * keeps that view's video display area matched to the video size and scaling mode. renderCaption
 * creates the view on its first call and then hands every cue list to it. Size and scaling-mode
 * updates recompute the area from the parent's current width and height, but only once the view
 * exists. start and stop add and remove a system captioning listener whose callbacks reapply the
 * user's caption style and text size to the view.
 */
package dorsafen.otv.sdk.caption;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.ViewGroup;
import android.view.accessibility.CaptioningManager;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.text.Cue;

import java.util.List;

import dorsafen.otv.sdk.OTVLog;
import dorsafen.otv.sdk.ext.SubtitleView;

public class CaptionRenderer {

    /**
     * Starts as scale-to-fit. Only this mode and scale-to-fit-with-cropping set a display area in
     * setVideoDisplayArea; any other value leaves the area as it was last set.
     */
    private int mScalingMode = MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT;

    /**
     * Zero until updateVideoDisplayArea(int, int) is called, and a zero dimension leaves the
     * scale-to-fit area at zero width and height, centred in the parent.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private Context mContext;
    private ViewGroup mParent;

    /**
     * Null until renderCaption first runs, so listener callbacks, start and display-area updates
     * before then do nothing to the view.
     */
    private SubtitleView mSubtitleView = null;

    public CaptionRenderer(Context xContext, ViewGroup xParent) {
        OTVLog.i("CaptionRenderer", "Enter");
        mContext = xContext;
        mParent = xParent;

        OTVLog.i("CaptionRenderer", "Leave");
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void addCaptionListener() {
        CaptioningManager cm = (CaptioningManager) mContext.getSystemService(Context.CAPTIONING_SERVICE);
        cm.addCaptioningChangeListener(mCaptionListener);
        OTVLog.i("CaptionRenderer", "Add Caption Listener");
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void removeCaptionListener()
    {
        CaptioningManager cm = (CaptioningManager) mContext.getSystemService(Context.CAPTIONING_SERVICE);
        cm.removeCaptioningChangeListener(mCaptionListener);
        OTVLog.i("CaptionRenderer", "Remove Caption Listener");
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private CaptioningManager.CaptioningChangeListener mCaptionListener = new CaptioningManager.CaptioningChangeListener() {
        @Override
        public void onEnabledChanged(boolean enabled) {
            super.onEnabledChanged(enabled);
            if (mSubtitleView != null) {
                mSubtitleView.setUserDefaultStyle();
                mSubtitleView.setUserDefaultTextSize();
            }
            if  (true  == enabled)
                OTVLog.i("CaptionRenderer", "The system Caption setting is enabled");
            else
                OTVLog.i("CaptionRenderer", "The system Caption setting is disabled");

        }

        @Override
        public void onUserStyleChanged(CaptioningManager.CaptionStyle userStyle) {
            super.onUserStyleChanged(userStyle);
            if (mSubtitleView != null) {
                mSubtitleView.setUserDefaultStyle();
                OTVLog.i("CaptionRenderer", "The Caption Style changed");
            }
        }

        @Override
        public void onFontScaleChanged(float fontScale) {
            super.onFontScaleChanged(fontScale);
            if (mSubtitleView != null) {
                mSubtitleView.setUserDefaultTextSize();
                OTVLog.i("CaptionRenderer", "The Caption Font Scale changed");
            }
        }
    };

    /**
     * On the first call the view is built, attached to the parent and given a display area from
     * the stored size and mode, so a size or mode set before any cue still takes effect.
     */
    public void renderCaption(List<Cue> cues) {
        if (mSubtitleView == null) {
            createSubtitleView();
            mParent.addView(mSubtitleView);
            updateVideoDisplayArea();
        }
        mSubtitleView.setCues(cues);
    }

    /**
     * Reapplies the user's settings here so changes made while no listener was registered are
     * picked up.
     */
    public void start() {
        addCaptionListener();
        if (mSubtitleView != null) {
            mSubtitleView.setUserDefaultTextSize();
            mSubtitleView.setUserDefaultStyle();
        }
    }

    public void stop() {
        removeCaptionListener();
    }

    /**
     * Stores the size even when no view exists yet; renderCaption applies it once the view is
     * created.
     */
    public void updateVideoDisplayArea(int xVideoWidth, int xVideoHeight) {
        OTVLog.i("CaptionRenderer", "Enter With width = " + xVideoWidth + ",height = " + xVideoHeight );
        mVideoWidth = xVideoWidth;
        mVideoHeight = xVideoHeight;
        updateVideoDisplayArea();
    }

    public void updateVideoDisplayArea()
    {
        if (mSubtitleView ==null)
            return;
        setVideoDisplayArea();
    }

    public void setVideoScalingMode(int xMode) {
        if (xMode == mScalingMode) {
            return;
        }
        mScalingMode = xMode;
        updateVideoDisplayArea();
    }

    /**
     * Uses the parent's current width and height, so the result is only meaningful after the
     * parent has been laid out.
     */
    private void setVideoDisplayArea() {
        int surfaceWidth = mParent.getWidth();
        int surfaceHeight = mParent.getHeight();
        OTVLog.d("CaptionRenderer", "surfaceWidth = " + surfaceWidth);
        OTVLog.d("CaptionRenderer", "mVideoWidth = " + mVideoWidth);
        OTVLog.d("CaptionRenderer", "surfaceHeight = " + surfaceHeight);
        OTVLog.d("CaptionRenderer", "mVideoHeight = " + mVideoHeight);
        int viewWidth = 0;
        int viewHeight = 0;
        if (MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT == mScalingMode) {
            if (0 != mVideoWidth && 0 != mVideoHeight) {
                // The smaller ratio fits the whole video inside the parent. For a 1920x1200 parent
                // and a 1280x720 video, the width ratio is 1.5 and the height ratio is about
                // 1.667, so the width ratio wins and the area is 1920x1080.
                float widthRatio = ((float)surfaceWidth)/mVideoWidth;
                float heightRatio = ((float)surfaceHeight)/mVideoHeight;
                OTVLog.d("CaptionRenderer", " height ratio1=" + heightRatio + " width ratio2=" + widthRatio);
                if (heightRatio < widthRatio) {
                    viewWidth = (int)(mVideoWidth * heightRatio);
                    viewHeight = (int)(mVideoHeight * heightRatio);

                } else {
                    viewWidth = (int)(mVideoWidth * widthRatio);
                    viewHeight = (int)(mVideoHeight * widthRatio);
                }
            }
            // Centres the area; for the example above, displayX = (1920-1920)/2 = 0 and displayY =
            // (1200-1080)/2 = 60.
            int displayX = (surfaceWidth-viewWidth)/2;
            int displayY = (surfaceHeight-viewHeight)/2;
            OTVLog.d("CaptionRenderer", " displayX=" + displayX + " displayY=" + displayY);
            mSubtitleView.setVideoDisplayArea(displayX, displayY, viewWidth, viewHeight);
        } else if (MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING == mScalingMode) {
            if (mSubtitleView != null) {
                mSubtitleView.setVideoDisplayArea(0, 0, surfaceWidth, surfaceHeight);
            }
        }
    }

    private void createSubtitleView() {
        OTVLog.i("CaptionRenderer", "Enter");
        mSubtitleView = new SubtitleView(mContext);
        // Match-parent sizing makes the view cover the same rectangle whose width and height
        // setVideoDisplayArea measures.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mSubtitleView.setLayoutParams(params);
        mSubtitleView.setUserDefaultStyle();
        mSubtitleView.setUserDefaultTextSize();
        OTVLog.i("CaptionRenderer", "Leave");
    }
}
