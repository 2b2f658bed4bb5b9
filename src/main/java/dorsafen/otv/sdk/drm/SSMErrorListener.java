package dorsafen.otv.sdk.drm;

import android.media.MediaPlayer;

import dorsafen.otv.sdk.OTVMediaPlayer;

/**
 * Passes SSM errors that no key request reports to the player's error listener, with the SSM
 * error type as "what" and the SSM code as "extra".
 */
public class SSMErrorListener {
    private final OTVMediaPlayer mPlayer;
    private MediaPlayer.OnErrorListener mErrorListener;

    public SSMErrorListener(OTVMediaPlayer player) {
        mPlayer = player;
    }

    public void setErrorListener(MediaPlayer.OnErrorListener listener) {
        mErrorListener = listener;
    }

    public void onError(int errorType, int errorCode) {
        if (mErrorListener != null) {
            mErrorListener.onError(mPlayer, errorType, errorCode);
        }
    }
}
