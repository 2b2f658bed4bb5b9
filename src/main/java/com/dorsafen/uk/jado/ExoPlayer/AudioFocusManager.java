/*
 * Requests and tracks Android audio focus for media playback through one lazily created shared
 * instance. It also mutes or unmutes the ExoPlayerController singleton when the platform config
 * marks the app as a launcher. requestAudioFocus asks the system only while the
 * isAudioFocusAvailable flag is false. The request result and later focus-change callbacks to this
 * same listener set or clear that flag. abandonAudioFocus releases focus and clears the flag, so
 * the next requestAudioFocus asks the system again.
 */
package com.dorsafen.uk.jado.ExoPlayer;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

import com.dorsafen.uk.jado.config.Config;

import java.util.logging.Logger;

import org.json.JSONObject;

public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {

    private static final Logger LOGGER = Logger.getLogger(AudioFocusManager.class.getName());

    private static AudioFocusManager audioFocusManager;
    private AudioManager mAudioManager;
    /**
     * True while focus is taken as held; it decides whether requestAudioFocus calls the system
     * again.
     */
    private boolean isAudioFocusAvailable;
    private JSONObject config;
    /**
     * Read from the platform config on each request; if reading throws, the exception is only
     * logged and the previous value stays, which is false on the first request.
     */
    private boolean isLauncher = false;

    private AudioFocusManager(){

    }

    public static AudioFocusManager getInstance(){
        if (audioFocusManager == null) {
            audioFocusManager = new AudioFocusManager();
        }
        return audioFocusManager;
    }

    private void initializeAudioFocus(Context context) {
        LOGGER.info("<AUDIO_LOG> initializeAudioFocus() enter");

        try {
            config = Config.getPlatformConfig(context);
            isLauncher = config.getBoolean("isLauncher");
        } catch (Exception e) {
            LOGGER.info("audio focus manager platformconfig reading e " + e.toString());
        }

        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int requestAudioFocusValue = 0;

        AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                .build();

        LOGGER.info("<AUDIO_LOG> device version: " + Build.VERSION.SDK_INT);

        // API 26 and above need an AudioFocusRequest; it accepts delayed gain, so the result can
        // be AUDIOFOCUS_REQUEST_DELAYED, and this object is the listener in both branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            AudioFocusRequest focusRequest =
                    new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                            .setAudioAttributes(playbackAttributes)
                            .setAcceptsDelayedFocusGain(true)
                            .setOnAudioFocusChangeListener(this)
                            .build();

            requestAudioFocusValue = mAudioManager.requestAudioFocus(focusRequest);

        } else {
            // Older APIs take the listener, the music stream and the gain type directly.
            requestAudioFocusValue = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }

        switch (requestAudioFocusValue) {
            case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                LOGGER.warning("<AUDIO_LOG> AUDIOFOCUS_REQUEST_FAILED");
                setAudioFocus(false);
                break;
            case AudioManager.AUDIOFOCUS_REQUEST_GRANTED:
                LOGGER.info("<AUDIO_LOG> AUDIOFOCUS_REQUEST_GRANTED");

                // unmute the audio in case of launcher
                if(isLauncher){
                    ExoPlayerController.getInstance().unmute();
                }

                setAudioFocus(true);
                break;
            // The flag stays false here; a later grant comes as AUDIOFOCUS_GAIN in
            // onAudioFocusChange, which sets it.
            case AudioManager.AUDIOFOCUS_REQUEST_DELAYED:
                LOGGER.info("<AUDIO_LOG> AUDIOFOCUS_REQUEST_DELAYED");
                break;
            default:
                LOGGER.warning("<AUDIO_LOG> invalid case ");
                break;
        }

        LOGGER.info("<AUDIO_LOG> initializeAudioFocus() exit");
    }

    /**
     * After a granted request a second call does nothing, since the flag is already true.
     */
    public void requestAudioFocus(Context context){
        LOGGER.info("<AUDIO_LOG> requestAudioFocus(): " + isAudioFocusAvailable);
        if (!isAudioFocusAvailable) {
            initializeAudioFocus(context);
        }
    }

    public void abandonAudioFocus(){
        LOGGER.info("<AUDIO_LOG> abandonAudioFocus enter()");
        // Null only if focus was never requested, so there is nothing to release.
        if (mAudioManager == null) {
            return;
        }

        mAudioManager.abandonAudioFocus(this);

        setAudioFocus(false);

        LOGGER.info("<AUDIO_LOG> abandonAudioFocus exit()");
    }

    /**
     * Every change of the flag goes through here, so each transition is logged with its old and
     * new value.
     */
    private void setAudioFocus(boolean newState) {
        LOGGER.info("<AUDIO_LOG> isAudioFocusAvailable : " + isAudioFocusAvailable + " newState: " + newState);
        isAudioFocusAvailable = newState;
    }

    /**
     * Transient losses mute and clear the flag only for a launcher; otherwise the flag stays true
     * and requestAudioFocus will not ask again. A permanent loss always clears it. Regaining focus
     * unmutes a launcher, as a granted request does.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {

        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                LOGGER.info("<AUDIO_LOG> AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                if(isLauncher){
                    ExoPlayerController.getInstance().mute();
                    setAudioFocus(false);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                LOGGER.info("<AUDIO_LOG> AUDIOFOCUS_LOSS_TRANSIENT");
                if(isLauncher){
                    ExoPlayerController.getInstance().mute();
                    setAudioFocus(false);
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                LOGGER.info("<AUDIO_LOG> AUDIOFOCUS_GAIN");
                if(isLauncher){
                    ExoPlayerController.getInstance().unmute();
                }
                setAudioFocus(true);
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                LOGGER.info("<AUDIO_LOG> AUDIOFOCUS_LOSS");
                if(isLauncher){
                    ExoPlayerController.getInstance().mute();
                }
                setAudioFocus(false);
                break;
        }
    }
}
