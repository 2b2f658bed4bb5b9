/*
 * Wraps the Insight analytics agent for one OTVVideoView at a time: the constructor completes the
 * config (device id, integration mode), startSession binds a video view and content to the shared
 * agent, and stopSession unbinds it. A session wires three feeds into the agent. A
 * PlayerEventsListeners reports player state. An analytics listener and a DRM network listener
 * both end in addNetworkEvent. A one-second timer pushes position and frame drops on the main
 * thread. startSession may be called again without stopSession, because it detaches the previous
 * session's listeners first.
 */
package dorsafen.insight.agent;

import android.content.Context;
import android.os.Handler;

import com.dorsafen.insight.agent.InsightAgent;
import com.dorsafen.insight.agent.InsightConfig;
import com.dorsafen.insight.agent.api.ContentInformation;
import com.dorsafen.insight.agent.api.UserInfo;
import com.dorsafen.insight.agent.api.enums.MediaType;
import com.dorsafen.insight.agent.api.enums.RequestType;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import dorsafen.insight.agent.utils.AgentUtil;
import dorsafen.insight.agent.utils.ContentInfoHolder;
import dorsafen.insight.agent.utils.UserInfoHolder;
import dorsafen.otv.sdk.OTVLog;
import dorsafen.otv.sdk.OTVVideoView;
import dorsafen.otv.sdk.drm.MediaDrmNetworkEventListener;
import dorsafen.otv.sdk.drm.OTVCommonMediaDrmCallback;
import dorsafen.otv.sdk.drm.OTVMediaDrmCallback;
import dorsafen.otv.sdk.statistics.InsightAnalyticsListener;

public class Agent {
    /**
     * Sent to the agent at each startSession; nothing in this class changes it from 0.
     */
    private Long mOffsetFromLive = 0L;

    /**
     * Non-null only while progress reporting runs; initProgressReporting treats null as the signal
     * to create a new timer.
     */
    private Timer progressTimer;
    /**
     * Moves timer ticks onto the main looper; set to null on release so a tick that fires
     * afterwards posts nothing.
     */
    private Handler updateHandler;
    private boolean sessionStarted;

    private InsightAnalyticsListener mAnalyticsListener;
    private InsightConfig config;
    private OTVVideoView mVideoView;
    private AgentConfig wrapperConfig;
    /**
     * Fully qualified because this class is also named Agent; holds the InsightAgent instance
     * fetched in startSession.
     */
    private com.dorsafen.insight.agent.Agent insightAgent;
    /**
     * Last cumulative frame-drop count seen by the progress timer, so only the increase is
     * reported; reset to 0 only when a new timer is created.
     */
    private int lastFramedrops = 0;
    private PlayerEventsListeners eventsListeners;
    private Context mContext;

    public Agent(Context xContext, InsightConfig config, AgentConfig wrapperConfig) {
        super();
        mContext        = xContext;
        this.wrapperConfig = wrapperConfig;
        // A config without a device id is replaced by the one AgentUtil returns with the id filled
        // in; config must be assigned before checkIntegrationMode, which reads it.
        this.config     = config.getDeviceId() == null ? AgentUtil.setDeviceIdInConfig(xContext, config) : config;
        checkIntegrationMode();
    }
    public Agent(Context xContext, InsightConfig config) {
        this(xContext, config, null);
    }
    public void startSession(OTVVideoView xVideoView, ContentInfoHolder xContentInfoHolder) {
        startSession(xVideoView, xContentInfoHolder, null);
    }
    /**
     * Order matters: mVideoView must be set before registerNetworkListeners, which does nothing
     * while it is null, and the agent is initialised before content and offset are passed to it.
     */
    public void startSession(OTVVideoView xVideoView, ContentInfoHolder xContentInfoHolder, UserInfoHolder xUserInfoHolder) {
        insightAgent            = InsightAgent.getInstance();
        // The network listeners of a session that was not stopped are detached first, or every
        // network event would reach the agent twice.
        if (mVideoView != null && mAnalyticsListener != null) {
            removeMediaDrmNetworkEventListener();
            mVideoView.removeAnalyticsListener(mAnalyticsListener);
        }
        mVideoView              = xVideoView;
        // Creates a timer only when none is running, so restarting without stopSession keeps the
        // existing timer and its frame-drop count.
        initProgressReporting();
        UserInfo userInfo       = AgentUtil.getUserInfo(xUserInfoHolder);
        insightAgent.initialise(mContext, config, userInfo);
        // Player listeners of a previous session are removed before new ones are attached, so
        // player events are not reported twice.
        if(eventsListeners != null){
            eventsListeners.stop();
        }
        eventsListeners         = new PlayerEventsListeners(insightAgent, xVideoView, wrapperConfig);
        registerNetworkListeners();
        ContentInformation content = AgentUtil.getContent(xContentInfoHolder, wrapperConfig, config.getIntegrationMode());
        insightAgent.setContentInformation(content);
        insightAgent.setOffsetFromLive(mOffsetFromLive);
        // The integration mode may be null; Boolean.TRUE.equals treats null as false for the log
        // line.
        boolean isIntegrationMode = Boolean.TRUE.equals(config.getIntegrationMode());
        OTVLog.i("Agent", "Insight Agent Started with deviceId: " + config.getDeviceId() + " integration mode: " +isIntegrationMode);
        sessionStarted          = true;
    }
    public void stopSession() {
        // Cancels the timer first so no further position or frame-drop ticks are scheduled for the
        // agent being stopped.
        releaseProgressReporting();
        if(eventsListeners != null){
            eventsListeners.stop();
            eventsListeners = null;
        }
        // insightAgent stays null until the first startSession, so stopping before any session
        // only releases the timer and player listeners.
        if (insightAgent != null) {
            removeMediaDrmNetworkEventListener();
            mVideoView.removeAnalyticsListener(mAnalyticsListener);
            insightAgent.stop();
        }
        sessionStarted          = false;
    }
    private void initProgressReporting() {
        if(progressTimer == null){
            lastFramedrops      = 0;
            updateHandler       = new Handler(mContext.getMainLooper());
            progressTimer       = new Timer();
            // Runs on the main looper thread. Example: the counter moves from 5 to 12, so
            // addFramedrops(7) is sent and lastFramedrops becomes 12; if the counter falls below
            // the stored value, nothing is sent until it exceeds it again.
            Runnable progressRunnable = () -> {
                if (insightAgent != null && mVideoView != null) {
                    insightAgent.setPosition(mVideoView.getCurrentPosition());

                    final int frameDrops = mVideoView.getRenderingStatistics().getFrameDrops();
                    final int previousFramedrops = lastFramedrops;
                    if (frameDrops > previousFramedrops) {
                        lastFramedrops = frameDrops;
                        insightAgent.addFramedrops(frameDrops - previousFramedrops);
                    }
                }
            };
            // java.util.Timer runs tasks on its own background thread, so the task only hands the
            // runnable to the main-thread handler.
            TimerTask progressTask = new TimerTask() {
                @Override
                public void run() {
                    if (updateHandler != null) {
                        updateHandler.post(progressRunnable);
                    }
                }
            };
            // First tick after 1000 ms, then every 1000 ms with a fixed delay between executions.
            progressTimer.schedule(progressTask, 1000, 1000);
        }
    }
    private void releaseProgressReporting(){
        if (progressTimer != null) {
            // A cancelled Timer cannot schedule new tasks, so the field is cleared and
            // initProgressReporting builds a fresh one next time.
            progressTimer.cancel();
            progressTimer       = null;
            updateHandler       = null;
        }
    }
    /**
     * Common entry for network events from both the analytics listener and the DRM listener; it
     * needs startSession to have run first, since insightAgent is only assigned there.
     */
    public void addNetworkEvent(Integer xStatusCode,
                                String xOriginatingUrl,
                                Map<String, String> xHttpHeaders,
                                RequestType xRequestType,
                                MediaType xMediaType,
                                Long xLoadStartedTimeStamp,
                                Long xLoadCompletedTimeStamp) {
        insightAgent.addNetworkEvent(
                xStatusCode,
                xOriginatingUrl,
                xHttpHeaders,
                xRequestType,
                xMediaType,
                xLoadStartedTimeStamp,
                xLoadCompletedTimeStamp);
    }
    public void addMediaDrmNetworkEventListener(){
        if (mVideoView != null) {
            final OTVMediaDrmCallback drmCallback = mVideoView.getMediaDrmCallback();
            // Only OTVCommonMediaDrmCallback accepts network listeners; with any other DRM
            // callback nothing is attached and DRM requests go unreported.
            if (drmCallback != null && drmCallback instanceof OTVCommonMediaDrmCallback) {
                ((OTVCommonMediaDrmCallback) drmCallback).addMediaDrmNetworkEventListener(mDrmNetworkListener);
            }
        }
    }
    public void removeMediaDrmNetworkEventListener(){
        if (mVideoView != null) {
            final OTVMediaDrmCallback drmCallback = mVideoView.getMediaDrmCallback();
            if (drmCallback != null && drmCallback instanceof OTVCommonMediaDrmCallback) {
                ((OTVCommonMediaDrmCallback) drmCallback).removeMediaDrmNetworkEventListener(mDrmNetworkListener);
            }
        }
    }
    /**
     * A new analytics listener is created per session and kept in a field, so startSession and
     * stopSession can remove exactly that instance.
     */
    private void registerNetworkListeners() {
        if (mVideoView != null) {
            addMediaDrmNetworkEventListener();
            mAnalyticsListener = new InsightAnalyticsListener(this);
            mVideoView.addAnalyticsListener(mAnalyticsListener);
        }
    }
    /**
     * A single final instance, so the listener passed to remove is the same object that was added.
     */
    private final MediaDrmNetworkEventListener mDrmNetworkListener = new MediaDrmNetworkEventListener() {
        @Override
        public void onProvisionCompleted(
                Integer xStatusCode,
                String xOriginatingUrl,
                Map<String, String> xHttpHeaders,
                long xLoadStartedTimeStamp,
                long xLoadCompletedTimeStamp) {
            // Provisioning responses are reported with an unknown request type, while key
            // responses below are tagged LICENCE; both use an unknown media type.
            addNetworkEvent(xStatusCode, xOriginatingUrl, xHttpHeaders, RequestType.UNKNOWN, MediaType.UNKNOWN, xLoadStartedTimeStamp, xLoadCompletedTimeStamp);
        }
        @Override
        public void onKeyRequestCompleted(
                Integer xStatusCode,
                String xOriginatingUrl,
                Map<String, String> xHttpHeaders,
                long xLoadStartedTimeStamp,
                long xLoadCompletedTimeStamp) {
            addNetworkEvent(xStatusCode, xOriginatingUrl, xHttpHeaders, RequestType.LICENCE, MediaType.UNKNOWN, xLoadStartedTimeStamp, xLoadCompletedTimeStamp);
        }
    };
    /**
     * When AgentUtil reports a non-integration build, a TRUE integration mode is switched off;
     * null or FALSE is kept, and the config is replaced by the one AgentUtil returns.
     */
    private void checkIntegrationMode(){
        if (!AgentUtil.isIntegrationVersion()) {
            if (config != null && Boolean.TRUE.equals(config.getIntegrationMode())) {
                config = AgentUtil.setIntegrationMode(config, false);
            }
        }
    }
}
