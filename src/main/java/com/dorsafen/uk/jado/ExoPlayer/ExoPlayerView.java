/*
 * Hosts one OTVVideoView at child index 0 of a FrameLayout; the constructor creates it through
 * initOTVVideoView. On the first layout pass that reports a change while no placeholder exists, it
 * lays a full-size, fully transparent, disabled view over the video view.
 */
package com.dorsafen.uk.jado.ExoPlayer;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.react.uimanager.ThemedReactContext;

import java.util.logging.Logger;

import dorsafen.otv.sdk.OTVVideoView;

public class ExoPlayerView extends FrameLayout {

    public ThemedReactContext context;
    private static final Logger LOGGER = Logger.getLogger(ExoPlayerView.class.getName());

    private OTVVideoView otvVideoView = null;

    /**
     * Static, so one rectangle is shared by every instance; setDefaultSize writes only top, right
     * and bottom, and left stays 0.
     */
    public static Rect defaultDimensions = new Rect();

    /**
     * Static and shared: once any instance adds a placeholder, no other instance adds one until
     * setPlaceHolderView resets this to null.
     */
    public static View placeHolderView = null;

    public ExoPlayerView(ThemedReactContext context) {
        super(context);
        LOGGER.info("Create enter");

        this.context = context;

        // detach the video view from any previous parent
        if(otvVideoView != null && otvVideoView.getParent() != null){
            ((ExoPlayerView)otvVideoView.getParent()).removeView(otvVideoView);
        }
        // Index 0 keeps the video view beneath any children added later.
        addView(initOTVVideoView(context),0);

        LOGGER.info("Create exit");
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The placeholder is added to the video view itself, not to this frame.
        if (changed && placeHolderView == null && otvVideoView!= null) {

            placeHolderView = new View(context);
            placeHolderView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            placeHolderView.setBackgroundColor(Color.YELLOW);
            placeHolderView.setAlpha(0.0f);
            placeHolderView.setEnabled(false);
            otvVideoView.addView(placeHolderView);
        }
    }

    public OTVVideoView initOTVVideoView(ThemedReactContext context) {
        if (otvVideoView == null) {
            LOGGER.info("Exoplayer InitNmpVideoView enter : " + context.toString());
            otvVideoView = new OTVVideoView(context);
        }
        LOGGER.info("Exoplayer InitNmpVideoView return : " + context.toString());

        return otvVideoView;
    }

    public void setDefaultSize(int top, int right, int bottom) {
        defaultDimensions.top = top;
        defaultDimensions.right = right;
        defaultDimensions.bottom = bottom;
    }

    public OTVVideoView getOtvVideoView() {
        return otvVideoView;
    }

    public static void setPlaceHolderView(View view) {
        placeHolderView = view;
    }

    @Override
    protected void onDetachedFromWindow() {
        LOGGER.info("onDetachedFromWindow enter");
        super.onDetachedFromWindow();
        LOGGER.info("onDetachedFromWindow exit");
    }

}
