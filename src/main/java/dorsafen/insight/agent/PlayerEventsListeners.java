/*
 * Forwards callbacks from one OTVVideoView to the insight agent. The constructor registers info,
 * error, completion, seek, playback, video-size and network-statistics listeners, and stop removes
 * them and drops both references. After stop, callbacks that check for null log a warning instead
 * of reporting. The info and playback listeners share isBuffering so that a pause during buffering
 * is not reported. The network listener pairs selectedBitrateChanged with a later urlChanged to
 * report each bitrate change once.
 */
package dorsafen.insight.agent;

import android.media.MediaPlayer;

import com.dorsafen.insight.agent.api.ContentQuality;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import dorsafen.insight.agent.utils.AgentUtil;
import dorsafen.otv.sdk.OTVLog;
import dorsafen.otv.sdk.OTVVideoView;
import dorsafen.otv.sdk.statistics.HTTPProcessing;
import dorsafen.otv.sdk.statistics.OTVNetworkStatisticsListener;

public class PlayerEventsListeners {
    /**
     * Quality thresholds for videoSizeListener: height alone decides SD, then width decides
     * between HD, Q4K and Q8K.
     */
    private static final Integer Q8K_WIDTH = 7680;
    private static final Integer Q4K_WIDTH = 3840;
    private static final Integer HD_HEIGHT = 720;
    private com.dorsafen.insight.agent.Agent agent;
    private OTVVideoView       videoView;
    /**
     * Decides whether the video-size listener is registered; stop reads the same flag so that
     * removal matches registration.
     */
    private boolean            autoSetContentQuality;
    /**
     * True between buffering start and end as seen by the info listener; the playback listener
     * reads it to skip pause reports.
     */
    private boolean isBuffering = false;

    public PlayerEventsListeners(com.dorsafen.insight.agent.Agent xAgent, OTVVideoView xVideoView, AgentConfig xAgentConfig) {
        // Both fields are assigned before any listener is registered, since the listeners read
        // them.
        agent                       = xAgent;
        videoView                   = xVideoView;

        if (xAgentConfig != null) {
            // a non-null wrapper config is rejected
            throw new NullPointerException();
        }
        // With no wrapper config, the content quality is always set from the video size.
        autoSetContentQuality       = true;
        // event types: 1 info, 2 error, 3 completion, 4 seek complete, 5 playback
        videoView.addEventListener(1, onInfoListener);
        videoView.addEventListener(2, onErrorListener);
        videoView.addEventListener(3, onCompletionListener);
        videoView.addEventListener(4, onSeekCompleteListener);
        videoView.addEventListener(5, onPlaybackListener);

        if (autoSetContentQuality) {
            videoView.addOnVideoSizeChangedListener(videoSizeListener);
        }
        // Network statistics may be absent, and then no bitrate reporting happens; stop checks
        // again before removing.
        if(videoView.getNetworkStatistics() != null){
            videoView.getNetworkStatistics().addNetworkStatisticsListener(networkStatisticsListener);
        }
    }
    /**
     * Removes the same listeners the constructor added, then clears agent and videoView; a second
     * call finds videoView null and only logs a warning.
     */
    public void stop() {
        if (videoView != null) {
            if(videoView.getNetworkStatistics() != null){
                videoView.getNetworkStatistics().removeNetworkStatisticsListener(networkStatisticsListener);
            }
            videoView.removeEventListener(1, onInfoListener);
            videoView.removeEventListener(2, onErrorListener);
            videoView.removeEventListener(3, onCompletionListener);
            videoView.removeEventListener(4, onSeekCompleteListener);
            videoView.removeEventListener(5, onPlaybackListener);
            if (autoSetContentQuality) {
                videoView.removeOnVideoSizeChangedListener(videoSizeListener);
            }
        } else {
            OTVLog.w("PlaybackSession", "Error while stopping, videoView is null");
        }
        // Cleared after removal, so a callback still in flight reaches the null checks instead of
        // reporting to the agent.
        agent             = null;
        videoView         = null;
    }
    private final MediaPlayer.OnInfoListener onInfoListener = (mediaPlayer, what, extra) -> {
        OTVLog.d("PlaybackSession", "What: (onInfo) " + what + ",Extra: " + extra);
            if (agent != null && videoView != null) {
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        agent.playing();
                        OTVLog.d("PlaybackSession", "OnInfoListener:MEDIA_INFO_VIDEO_RENDERING_START");
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        isBuffering = true;
                        agent.buffering();
                        OTVLog.d("PlaybackSession", "OnInfoListener:MEDIA_INFO_BUFFERING_START");
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        isBuffering = false;
                        // At buffering end the state is read from the view, giving pause if it is
                        // not playing and playing otherwise, because any pause during buffering
                        // was not reported.
                        if(!videoView.isPlaying()){
                            agent.pause();
                        } else {
                            agent.playing();
                        }
                        OTVLog.d("PlaybackSession", "OnInfoListener:MEDIA_INFO_BUFFERING_END");
                        break;
                    case 799: // stalled
                        agent.buffering();
                        OTVLog.d("PlaybackSession", "OnInfoListener:MEDIA_INFO_STALLED");
                        break;
                    case 798: // load start
                        agent.play();
                        OTVLog.d("PlaybackSession", "OnInfoListener:MEDIA_INFO_LOAD_START");
                        break;
                    default:
                        break;
                }
            } else {
                if (agent == null && videoView == null) {
                    OTVLog.w("PlaybackSession", "agent and videoView are null");
                } else if (agent == null) {
                    OTVLog.w("PlaybackSession", "agent is null");
                } else if (videoView == null) {
                    OTVLog.w("PlaybackSession", "videoView is null");
                }
            }
        // Always returns true, marking the info as handled even when no case matched.
        return true;
    };
    private final MediaPlayer.OnErrorListener onErrorListener = (mediaPlayer, what, extra) -> {
        if (agent != null) {
            // Error translation is left to AgentUtil, which receives the player and both codes.
            AgentUtil.reportMediaPlayerError(agent, mediaPlayer, what, extra);
        } else {
            OTVLog.w("PlaybackSession", "agent is null");
        }
        return true;
    };
    private final MediaPlayer.OnCompletionListener onCompletionListener = mediaPlayer -> {
        OTVLog.d("PlaybackSession", "onCompletion: ");
        if (agent != null) {
            // Completion is reported to the agent as a stop.
            this.agent.stop();
        } else {
            OTVLog.w("PlaybackSession", "agent is null");
        }
    };
    private final MediaPlayer.OnSeekCompleteListener onSeekCompleteListener = mediaPlayer -> {
        OTVLog.d("PlaybackSession", "onSeekComplete: ");
        if (agent != null) {
            // The position comes from the MediaPlayer passed to the callback, not from videoView.
            agent.seekTo(mediaPlayer.getCurrentPosition());
        } else {
            OTVLog.w("PlaybackSession", "agent is null");
        }
    };
    private final OTVVideoView.OnPlaybackListener onPlaybackListener = new OTVVideoView.OnPlaybackListener() {
        @Override
        public void onPlaybackSpeedChanged(float speed) {

        }

        @Override
        public boolean onPlayback(int what, int extra) {
            OTVLog.d("PlaybackSession", "onInfo: what: " + what + ", extra: " + extra);
            if (agent != null) {
                switch (what) {
                    case 100: // play
                        agent.playing();
                        OTVLog.d("PlaybackSession", "OnPlaybackListener:PLAYBACK_EVENT_PLAY");
                        break;
                    case 101: // pause
                        // while buffering the agent already is in buffering state (set on buffering start)
                        if(!isBuffering) {
                            agent.pause();
                            OTVLog.d("PlaybackSession", "OnPlaybackListener:PLAYBACK_EVENT_PAUSE");
                        }
                        break;
                    case 103: // abort
                        agent.stop();
                        OTVLog.d("PlaybackSession", "OnPlaybackListener:PLAYBACK_EVENT_ABORT");
                        break;
                    case 102: // seeking
                        agent.seeking();
                        OTVLog.d("PlaybackSession", "OnPlaybackListener:PLAYBACK_EVENT_SEEKING");
                        break;
                    default:
                        break;
                }
            } else {
                OTVLog.w("PlaybackSession", "agent is null");
            }
            return true;
        }
    };
    /**
     * Shared state: selectedBitrateChangedReceived marks a pending bitrate report, and videoURL
     * remembers the last server URL containing ';'.
     */
    private OTVNetworkStatisticsListener networkStatisticsListener = new OTVNetworkStatisticsListener() {
        private AtomicBoolean selectedBitrateChangedReceived = new AtomicBoolean();
        private String videoURL = "";
        private boolean sendEvent = false;

        @Override
        public void urlChanged(String xNewUrl, String xNewFinalUrl) {

            // Example: selectedBitrateChanged with server URL "a;b" stores it and sets the flag;
            // urlChanged("a;b", ...) then sets sendEvent false and reports nothing; a later
            // urlChanged("c", ...) sets sendEvent true, reports and clears the flag.
            if (xNewUrl.contains(";")) {
                // Skip reporting when the new URL is the one remembered in selectedBitrateChanged.
                if (videoURL.equals(xNewUrl)) {
                    sendEvent = false;
                } else {
                    sendEvent = true;
                }
            } else {
                sendEvent = true;
            }
            if (selectedBitrateChangedReceived.get() && sendEvent) {
                // The bitrate is read fresh from adaptive streaming when reported, not taken from
                // the value given to selectedBitrateChanged; clearing the flag limits each
                // selectedBitrateChanged to at most one report.
                int newSelectedBitrate = videoView.getNetworkStatistics().getAdaptiveStreaming().getSelectedBitrate();
                agent.setBitrate(newSelectedBitrate);
                selectedBitrateChangedReceived.set(false);
            }
        }

        @Override
        public void selectedBitrateChanged(int xNewSelectedBitrate) {
            // A null URL is only logged and the flag is still set, so the next urlChanged reports
            // the bitrate.
            String url = videoView.getNetworkStatistics().getContentServer().getUrl();
            if (url != null) {
                // Remember URLs containing ";" so that urlChanged does not report a bitrate for them.
                if (url.contains(";")) {
                    videoURL = url;
                }
            } else {
                OTVLog.d("OTVNetworkStatisticsListener", "selectedBitrateChanged: URL is NULL!");
            }
            selectedBitrateChangedReceived.set(true);
        }

        @Override
        public void errorChanged(int xErrorCode, String xErrorMessage) {
            // Errors are only logged and are not passed to the agent.
            OTVLog.d("OTVNetworkStatisticsListener", "NetworkStatisticsListener:ERROR_CHANGED");
        }

        @Override
        public void availableBitratesChanged(int[] xNewAvailableBitrates) {
           // Boxes the array in its order; an empty array gives an empty list.
           List<Integer> list = new ArrayList<>();
            for (int i : xNewAvailableBitrates) {
                list.add(i);
            }
            agent.setAvailableBitrates(list);
        }

        @Override
        public void httpProcessingError(HTTPProcessing xHttpProcessing) {
            OTVLog.d("OTVNetworkStatisticsListener", "NetworkStatisticsListener:HTTP_PROCESSING_ERROR");
        }
    };
    /**
     * Example: 1280x640 is SD by height alone; 1920x1080 has height of at least 720 and width
     * below 3840, so HD; 3840x2160 is Q4K; 7680x4320 is Q8K.
     */
    private MediaPlayer.OnVideoSizeChangedListener videoSizeListener = (mediaPlayer, width, height) -> {
            if (agent != null && videoView != null) {
                if (height < HD_HEIGHT) {
                    agent.setContentQuality(ContentQuality.SD);
                } else if (width < Q4K_WIDTH) {
                    agent.setContentQuality(ContentQuality.HD);
                } else if (width < Q8K_WIDTH) {
                    agent.setContentQuality(ContentQuality.Q4K);
                } else if (width >= Q8K_WIDTH) {
                    agent.setContentQuality(ContentQuality.Q8K);
                } else {
                    agent.setContentQuality(ContentQuality.UNKNOWN);
                }
            } else {
                if (agent == null && videoView == null) {
                    OTVLog.w("PlaybackSession", "agent and videoView are null");
                } else if (agent == null) {
                    OTVLog.w("PlaybackSession", "agent is null");
                } else {
                    OTVLog.w("PlaybackSession", "videoView is null");
                }
            }
    };
}
