/*
 * React Native view manager registered as "PlayerController". Each created view is stored in a
 * static field, replacing the one before, and its OTVVideoView is handed to the
 * ExoPlayerController singleton. Poster props are kept in statics and pushed into the view's
 * default size, with width as right and height as bottom.
 */
package com.dorsafen.uk.jado.ExoPlayer;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class ExoPlayerViewManager extends SimpleViewManager<ExoPlayerView> {

    static ExoPlayerView playerVideoView;
    public static RelativeLayout view;
    public static float playerPosterTop = 0;
    public static float playerPosterHeight = 0;
    public static float playerPosterWidth = 0;
    public static int playerControlsID = 0;

    public static ExoPlayerView getPlayer() {
        return playerVideoView;
    }

    public ExoPlayerViewManager() {

    }

    @SuppressLint("ResourceType")
    @Override
    public ExoPlayerView createViewInstance(ThemedReactContext context) {

        playerVideoView = new ExoPlayerView(context);

        // Wires the player controller to the video view of the view just created.
        ExoPlayerController.getInstance().init(playerVideoView.getOtvVideoView());

        return playerVideoView;
    }

    public static void setVideoForPortrait(){
        // The size is reapplied only when all three poster values are nonzero, e.g. after every
        // poster prop has been set.
        if(playerPosterTop != 0 && playerPosterWidth != 0 && playerPosterHeight != 0 )
        {
            playerVideoView.setDefaultSize((int)playerPosterTop, (int)playerPosterWidth, (int)playerPosterHeight);
        }
        ExoPlayerController.getInstance().setIsPlayerInLandscape(false);
    }

    public static void setVideoForLandscape() {
        ExoPlayerController.getInstance().setIsPlayerInLandscape(true);
    }


    @ReactProp(name = "playerPosterWidth")

    public void setPosterWidth(View view,
                                float pWidth){
        playerPosterWidth = pWidth;
        // Like the other poster setters, this dereferences playerVideoView, so createViewInstance
        // must run first. The float cast truncates, e.g. 12.9 becomes 12.
        playerVideoView.setDefaultSize((int)playerPosterTop, (int)pWidth, (int)playerPosterHeight);
    }

    @ReactProp(name = "playerPosterHeight")

    public void setPosterHeight(View view, float pHeight){
        playerPosterHeight = pHeight;
        playerVideoView.setDefaultSize((int)playerPosterTop, (int)playerPosterWidth, (int)pHeight);
    }


    @ReactProp(name = "playerPosterTop")

    public void setPosterTop(View view, float pTop){
        playerPosterTop = pTop;
        playerVideoView.setDefaultSize((int)pTop, (int)playerPosterWidth, (int)playerPosterHeight);
    }


    @ReactProp(name = "playerControlsID")
    public void setPlayerControlsID(View view,
                                int Id){
        playerControlsID = Id;
    }

    @Override
    public String getName() {
        return "PlayerController";
    }

}
