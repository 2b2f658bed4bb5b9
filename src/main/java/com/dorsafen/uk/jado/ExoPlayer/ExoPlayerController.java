/*
 * A React Native module that drives one OTVVideoView for the JavaScript app and reports back to
 * it. JavaScript calls the @ReactMethod entry points: play from a URL, pause, stop, seek, pick
 * tracks, place thumbnails. Most of them post their work to the main thread and act on the player
 * that init stored. Player callbacks (prepared, seek complete, info, completion, error, thumbnail
 * and network listeners) update shared fields such as playback state, ad state and the seeking and
 * buffering flags. Every outcome goes out through sendEvent on the app event emitter. A 500 ms
 * timer, started by playContentFromUrl, polls the player and emits a status map.
 */
package com.dorsafen.uk.jado.ExoPlayer;

import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.math.MathUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;
import com.facebook.react.uimanager.IllegalViewOperationException;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.views.view.ReactViewGroup;
import com.google.android.exoplayer2.Timeline;
import com.dorsafen.uk.jado.JadoLogger.Logger4Android;
import com.dorsafen.uk.jado.JadoLogger.LoggingLevel;
import com.dorsafen.uk.jado.JadoLogger.LoggingModuleTag;
import com.dorsafen.uk.jado.MainActivity;
import com.dorsafen.uk.jado.zenmetor.SmartLibController;
import com.dorsafen.uk.jado.config.Config;
import com.dorsafen.uk.jado.config.DynamicConfigProvider;
import com.dorsafen.uk.jado.insight.InsightQos;
import com.dorsafen.uk.jado.insight.InsightUtil;
import com.dorsafen.uk.jado.serviceproviders.akamai.LmsClientController;
import com.dorsafen.uk.jado.util.Utils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import dorsafen.otv.sdk.OTVPlayerConfiguration;
import dorsafen.otv.sdk.OTVSDK;
import dorsafen.otv.sdk.OTVTrackInfo;
import dorsafen.otv.sdk.OTVVideoView;
import dorsafen.otv.sdk.drm.OTVHttpMediaDrmCallback;
import dorsafen.otv.sdk.drm.OTVSSMHttpMediaDrmCallback;
import dorsafen.otv.sdk.statistics.HTTPProcessing;
import dorsafen.otv.sdk.statistics.OTVNetworkStatistics;
import dorsafen.otv.sdk.statistics.OTVNetworkStatisticsListener;
import dorsafen.otv.sdk.statistics.OTVPlaybackStatistics;
import dorsafen.otv.sdk.statistics.OTVRenderingStatistics;
import dorsafen.otv.sdk.thumbnail.IOTVThumbnailListener;
import dorsafen.otv.sdk.thumbnail.OTVIFrameThumbnailView;
import dorsafen.otv.sdk.thumbnail.OTVThumbnail;
import dorsafen.otv.sdk.thumbnail.OTVThumbnailError;
import dorsafen.otv.sdk.thumbnail.OTVThumbnailView;

import org.json.JSONObject;

/**
 * Only one module exists: the constructor stores itself in the static instance and create hands
 * that object back. Config is read once, at construction, into the feature and server fields
 * below.
 */
public class ExoPlayerController extends ReactContextBaseJavaModule implements MediaPlayer.OnInfoListener {

    /**
     * Value of the player's extra code that, together with a matching what code, either blocks a
     * notification or marks an IP retune.
     */
    private static final int PLAYER_ERROR_CODE_ZERO = 0;
    /**
     * Prefix put on ad-related log lines so they can be filtered together.
     */
    public static final String AD_LOG_TAG = "<AD_LOG>";
    /**
     * setVideoScalingMode compares its argument to this value: 1 selects
     * scale-to-fit-with-cropping and any other value selects plain scale-to-fit.
     */
    private static final int PLAYER_ASPECT_MODE_RESIZE_FILL = 1;
    /**
     * Appended after the server URL and tenant id to form the Widevine license URL in
     * doInitializationAndSetProperties.
     */
    private static final String SECOND_PART_OF_LICENSE_SERVER_URL = "wvls/contentlicenseservice/v1/licenses";
    /**
     * An extra code with this value is kept from JavaScript only when shouldBlockErrorCodes is set
     * by config.
     */
    static final int INVALID_PLAYER_ERROR_CODE = -1004;

    /**
     * Ad lifecycle. The status poll reports AD_PLAYING by name as the playerState, and stop and
     * play treat AD_PAUSED as a paused ad to resume.
     */
    private enum AD_STATES {AD_NONE, AD_LOADING, AD_PLAYING, AD_PAUSED, AD_COMPLETED}
    /**
     * The names of these values are sent to JavaScript as playerState strings, both by
     * changePlaybackState and by the status poll before first play.
     */
    private enum PLAYBACK_STATES {NONE, BUFFERING, PLAYING, PAUSED, STOPPED, ENDED, FAILED}
    private static final Logger4Android LOGGER = Logger4Android.getInstance();
    /**
     * Static, set by setMainActivityRef. Used for UI-thread posting, the audio-focus context, the
     * IMAWrapper and the background check in playContentFromUrl, which reads it without a null
     * check.
     */
    private static MainActivity mainActivity;
    /**
     * The React container view that holds thumbnailHolder; it is replaced by
     * setThumbnailViewContainer and read under thumbnailLock.
     */
    private ViewGroup reactViewGroup;
    private OTVVideoView player;
    private String token;
    private boolean isPlayerInLandscape = false;
    /**
     * At most one timer is live: startTimer cancels any earlier one and stopTimer cancels it and
     * clears the field.
     */
    private Timer eventTimer = null;
    /**
     * Becomes true once the status poll sees the player playing or an ad starts. Until then the
     * poll reports playbackState, and afterwards it looks for the end of content.
     */
    private boolean initialPlay = false;
    private boolean loopVideo = false;
    /**
     * Start position in seconds, the unit seekToTime expects.
     */
    private int startPosition = 0;
    /**
     * The last URL played. It is compared ignoring case to decide whether to emit URL_CHANGED and
     * reset the ad state.
     */
    private String currentURL = "";
    /**
     * Resolution cap from setResolutionCap, passed to setMaxResolution on the next
     * playContentFromUrl; 0 until set.
     */
    private int width = 0;
    private int height = 0;
    private boolean isSSMEnabled = false;
    private boolean isAdEnabled = false;
    private boolean isDaiEnabled = false;
    private String sspSSMServerUrl;
    private String sspServerUrl;
    private String sspTenantId;
    private OTVHttpMediaDrmCallback mDrmCallback;
    private OTVSSMHttpMediaDrmCallback mSsmDrmCallback;
    private IMAWrapper mIMAWrapper;
    private UIManagerModule uiManager;
    /**
     * From config. When true, errors whose extra code is INVALID_PLAYER_ERROR_CODE are not
     * reported to JavaScript.
     */
    private boolean shouldBlockErrorCodes = false;
    /**
     * Milliseconds. Applied to the player configuration only when greater than 0, and then it
     * overrides the manifest value.
     */
    private int livePresentationDelay = 0;
    private boolean thumbsEnabled = false;
    /**
     * Thumbnails per minute. generatePlayerConfiguration picks the live or the catch-up rate using
     * isLiveContent.
     */
    private float thumbsPerMinuteForLive = 0;
    private float thumbsPerMinuteForCatchUp = 0;
    private boolean thumbsContinueDownload = false;
    /**
     * Percentage of available memory allowed for thumbnails, clamped to 1..10 when config is read.
     */
    private int thumbsMemoryCapPercentage;
    /**
     * Created in init and hidden until thumbnails start preparing. It holds the loading
     * placeholder and, once prepared, the thumbnail view, and is inserted into reactViewGroup.
     */
    private FrameLayout thumbnailHolder;
    /**
     * Start of the current timeline window in ms, set when the player is prepared.
     * setThumbnailTime adds it to the requested time for live and start-over content.
     */
    private long contentStartTime;

    /**
     * Seek target in seconds. The status poll reports it as the current time while isSeeking is
     * set.
     */
    private int seekPosition = 0;
    /**
     * Set by seekToTime and cleared by the seek-complete listener. While set, the poll reports the
     * target position and never shows LOADING for buffering.
     */
    private boolean isSeeking = false;

    private OTVNetworkStatistics networkStatistics;
    private OTVNetworkStatistics.NetworkUsage networkUsage;
    private OTVPlaybackStatistics playbackStatistics;
    private OTVRenderingStatistics renderingStatistics;
    private SmartLibController smartLibController;

    /**
     * Starts at AD_NONE. playContentFromUrl requests ads only while in this state, and
     * dismissMediacardAction returns it here.
     */
    private AD_STATES advertState = AD_STATES.AD_NONE;
    private PLAYBACK_STATES playbackState = PLAYBACK_STATES.NONE;

    /**
     * Ad tag URL handed to requestAds. Config sets it first and setAdUrl may replace it.
     */
    private String adUri = "";

    /**
     * Last container id given to setThumbnailViewContainer, so repeating the same id does no view
     * work.
     */
    int prevContainerId = 0;
    //to keep track of buffering state of video
    private boolean isVideoBuffering = false;

    /**
     * Both flags come from case-sensitive substring checks on the final source URL. Together they
     * decide whether thumbnail times are offset by contentStartTime.
     */
    private boolean isLiveContent = false;
    private boolean isStartOverContent = false;
    /**
     * When true and the player is full screen, each status map also carries network, playback and
     * rendering statistics.
     */
    private boolean playbackUavReporting = false;
    /**
     * True when a start position was given, so the prepared listener seeks first and the
     * seek-complete listener starts playback and clears it.
     */
    private boolean seekOnLoad = false;
    /**
     * Set by the thumbnail listener's prepared callback and cleared by removeThumbnailView. It is
     * touched from listener threads and the UI thread, so its updates happen under thumbnailLock.
     */
    private OTVThumbnailView thumbnailView;
    private boolean isInsightEnabled = false;
    /**
     * Guards thumbnailView, thumbnailHolder and reactViewGroup, which are used from the thumbnail
     * listener, the UI thread and UIManager blocks.
     */
    private final Object thumbnailLock = new Object();

    /**
     * Callbacks from the IMAWrapper. They move the content player around ad playback and keep
     * advertState in step.
     */
    private final IMAWrapperDelegate imaWrapperDelegate = new IMAWrapperDelegate() {

        // Ad break finished. The ad is marked complete and initialPlay is reset, so the next poll
        // that sees content playing sends isLive again. Ad services are stopped before the content
        // player is started.
        @Override
        public void resumeContent(IMAWrapperResumeType xResumeType) {
            changeAdState(AD_STATES.AD_COMPLETED);
            setInitialPlay(false);
            mIMAWrapper.stopAdsServices();
            LOGGER.debug(LoggingModuleTag.EXO_PLAYER_CONTROLLER, AD_LOG_TAG + " Stopping ad services and player start called ");
            player.start();
        }

        @Override
        public void pauseContent() {
            LOGGER.debug(LoggingModuleTag.EXO_PLAYER_CONTROLLER, AD_LOG_TAG + " pauseContent() ");
            player.pause();
        }

        @Override
        public void pauseAd() {
            LOGGER.debug(LoggingModuleTag.EXO_PLAYER_CONTROLLER, AD_LOG_TAG + " pauseAd() ");
        }

        @Override
        public long getContentPosition() {
            return player.getCurrentPosition();
        }

        @Override
        public long getContentDuration() {
            return player.getDuration();
        }

        @Override
        public void logEvent(Map<String, String> xAdData) {
        }

        @Override
        public void adLoaded() {
            LOGGER.debug(LoggingModuleTag.EXO_PLAYER_CONTROLLER, AD_LOG_TAG + " adLoaded()");
        }

        @Override
        public void adBuffering() {
            if (advertState.equals(AD_STATES.AD_PAUSED)) {
                runOnUiThread(() -> {
                    LOGGER.debug(LoggingModuleTag.EXO_PLAYER_CONTROLLER, AD_LOG_TAG + " adBuffering() but app is paused");
                    changeAdState(AD_STATES.AD_PAUSED);
                    mIMAWrapper.pause();
                });
            }
        }

        @Override
        public void advertStarted() {
            LOGGER.debug(LoggingModuleTag.EXO_PLAYER_CONTROLLER, AD_LOG_TAG + " advertStarted() ");
            changeAdState(AD_STATES.AD_PLAYING);
            setInitialPlay(true);
        }

    };


    /**
     * Set by the constructor. It stays null until create has run, so getInstance may return null.
     */
    private static ExoPlayerController instance = null;


    /**
     * Private, so create is the way in. Reading config here means a failed read leaves the fields
     * at their defaults for the module's whole life, unless readPlatformconfig is called again
     * from JavaScript.
     */
    private ExoPlayerController(ReactApplicationContext reactContext) {
        super(reactContext);
        instance = this;
        readPlatformconfig();
    }

    /**
     * Must be called before any method that posts to the UI thread or reads the app's background
     * state.
     */
    public static void setMainActivityRef(MainActivity activity) {
        mainActivity = activity;
    }

    @Override
    public String getName() {
        return "ExoPlayerController";
    }


    /**
     * Posts to the activity's UI thread. If mainActivity is null, the resulting exception is
     * caught and logged and the code never runs.
     */
    private void runOnUiThread(final Runnable code) {
        try {
            mainActivity.runOnUiThread(code);
        } catch (Exception e) {
            LOGGER.error(LoggingModuleTag.EXO_PLAYER_CONTROLLER, " mainActivity e : " + e);
        }
    }

    /**
     * Stores the full-screen flag and tells JavaScript at once with isPlayerFullScreen YES or NO.
     * The status poll also repeats this flag every tick.
     */
    public void setIsPlayerInLandscape(boolean isInLandscape) {
        isPlayerInLandscape = isInLandscape;

        WritableMap map = new WritableNativeMap();
        if (isInLandscape) {
            map.putString("isPlayerFullScreen", "YES");
        } else {
            map.putString("isPlayerFullScreen", "NO");
        }
        sendEvent(Events.PLAYER_NOTIFICATION.getName(), map);
    }

    public boolean getIsPlayerInLandscape() {
        return this.isPlayerInLandscape;
    }

    /**
     * Returns the existing module when there is one. Only the first call constructs one, and later
     * calls ignore their context argument.
     */
    public static ExoPlayerController create(ReactApplicationContext reactContext) {
        if (instance != null)
            return instance;
        else
            return new ExoPlayerController(reactContext);
    }

    public static ExoPlayerController getInstance() {
        LOGGER.info(LoggingModuleTag.EXO_PLAYER_CONTROLLER, "Create instance : " + instance);
        return instance;

    }

    /**
     * Releases the insight SDK on sign-out, but only when insight analytics is enabled and an
     * instance is available.
     */
    @ReactMethod
    public void signOutCall() {
        if (isInsightEnabled) {
            InsightQos insightQos = InsightQos.getInstance(mainActivity);
            if (insightQos != null) {
                insightQos.releaseSdk();
            }
        }
    }

    /**
     * Reads the JSON platform config first and then the dynamic config map. Any missing key
     * throws, and the single catch ends the rest of the reads, so the fields after the failing key
     * keep their earlier values. For example, with no dashifThumbnail object, thumbsEnabled is set
     * but the SSM, ad and server fields stay as they were.
     */
    @ReactMethod
    public void readPlatformconfig() {
        try {

            JSONObject json = Config.getPlatformConfig(getReactApplicationContext());
            JSONObject features = json.getJSONObject("features");
            thumbsEnabled = features.getBoolean("ANDROID_THUMBNAILS");

            JSONObject dashifThumbnails = json.getJSONObject("dashifThumbnail");
            thumbsPerMinuteForLive = (float) dashifThumbnails.getDouble("perMinuteForLive");
            thumbsPerMinuteForCatchUp = (float) dashifThumbnails.getDouble("perMinuteForCatchUp");
            thumbsContinueDownload = dashifThumbnails.getBoolean("continueDownload");
            // Clamp example: a configured 25 becomes 10 and 0 becomes 1.
            thumbsMemoryCapPercentage = MathUtils.clamp(dashifThumbnails.getInt("memoryCapPercentage"), 1, 10);

            ReadableMap configMap = DynamicConfigProvider.getInstance().getConfigMap();

            ReadableMap featuresMap = configMap.getMap("features");
            isSSMEnabled = featuresMap.getBoolean("SSM");
            isAdEnabled = featuresMap.getBoolean("ENABLE_AD");
            // Selects the two-argument setVideoPath overload in playContentFromUrl.
            isDaiEnabled = configMap.getMap("deviceInfoDetails").getBoolean("Enable_DAI_BLACKOUT_ContentType");
            sspSSMServerUrl = configMap.getString("sspSSMServer");
            sspServerUrl = configMap.getString("sspServer");
            sspTenantId = configMap.getString("sspTenantId");
            adUri = configMap.getMap("imaDetails").getString("AD_URI");
            shouldBlockErrorCodes = configMap.getBoolean("shouldBlockPlayerErrorCodes");
            playbackUavReporting = featuresMap.getBoolean("PLAYBACK_UAV_REPORTING");
            livePresentationDelay = featuresMap.getInt("LIVE_PRESENTATION_DELAY_MS");
            isInsightEnabled = featuresMap.getBoolean("INSIGHT_ANALYTICS");
        } catch (Exception e) {
            LOGGER.error(LoggingModuleTag.EXO_PLAYER_CONTROLLER, "Exception in reading platformconfig.json for android " + e.getMessage());
        }
    }

    /**
     * Creates a new DRM callback of the kind SSM calls for and registers it on the player.
     * configureDrmCallback later writes the token headers into the callback made here, so this
     * must run first, and playContentFromUrl does so on the UI thread.
     */
    public void doInitializationAndSetProperties() {

        LOGGER.info(LoggingModuleTag.EXO_PLAYER_CONTROLLER, "doInitializationAndSetProperties");
        // sets standard drm protection scheme (widevine)
        String licenseServerUrl = sspServerUrl + "/" + sspTenantId + "/" + SECOND_PART_OF_LICENSE_SERVER_URL;
        String ssmServerUrl = sspSSMServerUrl + "/" + sspTenantId + "/ssm";
        // Set MediaDrmCallback to fetch license from license server
        if (isSSMEnabled) {
            mSsmDrmCallback = new OTVSSMHttpMediaDrmCallback(licenseServerUrl, ssmServerUrl);
            player.setMediaDrmCallback(mSsmDrmCallback);
        } else {
            mDrmCallback = new OTVHttpMediaDrmCallback(licenseServerUrl);
            player.setMediaDrmCallback(mDrmCallback);
        }
    }

    /**
     * Adds token headers only when a non-empty token was given, so clear streams play without
     * them. Exceptions are logged, so playback setup goes on.
     */
    public void configureDrmCallback() {
        // setDrmCallback
        if (token != null && !token.isEmpty()) {
            try {
                setDrmCallbackAsPerToken();
            } catch (Exception ex) {
                LOGGER.error(LoggingModuleTag.EXO_PLAYER_CONTROLLER, "configureDrmCallback : " + ex);
            }
        } else {
            LOGGER.info(
                    LoggingModuleTag.EXO_PLAYER_CONTROLLER,
                    "contentToken is null, which is ok for clear stream, not OK for encrypted stream playback ..."
            );
        }
    }

    /**
     * Follows the same SSM choice as doInitializationAndSetProperties, so it writes to the
     * callback that was registered there.
     */
    public void setDrmCallbackAsPerToken() {
        LOGGER.info(
                LoggingModuleTag.EXO_PLAYER_CONTROLLER,
                "setDrmCallbackAsPerToken to fetch license from license server ..."
        );

        if (isSSMEnabled) {
            configureSsmDrmCallback(token);
        } else {
            configureMediaDrmCallback(token);
        }
    }

    /**
     * All properties are cleared first, so headers from the previous content's token do not carry
     * over. The content token is then sent as nv-authorizations together with the tenant id and
     * octet-stream content types.
     */
    private void configureMediaDrmCallback(String token) {
        mDrmCallback.clearAllKeyRequestProperties();
        mDrmCallback.setKeyRequestProperty("Accept", "application/octet-stream");
        mDrmCallback.setKeyRequestProperty("Content-Type", "application/octet-stream");

        mDrmCallback.setKeyRequestProperty("nv-tenant-id", sspTenantId);
        LOGGER.info(LoggingModuleTag.EXO_PLAYER_CONTROLLER, "configureMediaDrmCallback valid");
        mDrmCallback.setKeyRequestProperty("nv-authorizations", token);
    }

    /**
     * Same header set as configureMediaDrmCallback, applied to the SSM callback.
     */
    private void configureSsmDrmCallback(String token) {
        mSsmDrmCallback.clearAllKeyRequestProperties();
        mSsmDrmCallback.setKeyRequestProperty("Accept", "application/octet-stream");
        mSsmDrmCallback.setKeyRequestProperty("Content-Type", "application/octet-stream");

        mSsmDrmCallback.setKeyRequestProperty("nv-tenant-id", sspTenantId);
        LOGGER.info(LoggingModuleTag.EXO_PLAYER_CONTROLLER, "configureSsmDrmCallback valid contentToken");
        mSsmDrmCallback.setKeyRequestProperty("nv-authorizations", token);
    }

    /**
     * Built again on every playContentFromUrl. It sets the live presentation delay, the thumbnail
     * rate for live or catch-up content, thumbnail spacing and a memory cap worked out from what
     * is free now.
     */
    private OTVPlayerConfiguration generatePlayerConfiguration() {
        OTVPlayerConfiguration.Builder builder = new OTVPlayerConfiguration.Builder();

        if (livePresentationDelay > 0) {
            builder.setLivePresentationDelayMs(livePresentationDelay)
                    .setLivePresentationDelayOverridesManifest(true);
        }

        // configure thumbnails
        builder.setThumbnailsPerMinute(isLiveContent ?
                thumbsPerMinuteForLive : thumbsPerMinuteForCatchUp);
        // With continueDownload true, thumbnails are not kept spaced; with false, they are.
        builder.setKeepThumbnailsSpaced(!thumbsContinueDownload);
        // adjust for memory constrains, too
        builder.setThumbnailsMaximumMemory(calculateMemoryCap());

        return builder.build();
    }

    /**
     * Free memory is truncated to whole megabytes and then scaled by the percentage. For example,
     * 2048 MB free at 5 % gives a cap of 102.4 MB.
     */
    private float calculateMemoryCap() {
        long availableMemoryMb = Utils.getAvailableMemoryBytes() / 1024 / 1024;
        float thumbsMemoryCapMb = availableMemoryMb * (thumbsMemoryCapPercentage / 100f);
        LOGGER.info(LoggingModuleTag.OTV_PLAYER, String.format(Locale.getDefault(),
                "Available memory: %d MB, capping thumbnails at: %f MB", availableMemoryMb, thumbsMemoryCapMb));
        return thumbsMemoryCapMb;
    }

    /**
     * Always returns true, so the player treats the error as handled. FAILED is recorded first,
     * and changePlaybackState emits an event if the state changed. The detailed map with the error
     * codes and level is sent unless blockSendingNotification filters it out.
     */
    private boolean onPlayerError(MediaPlayer mp, int what, int extra) {
        LOGGER.warn(LoggingModuleTag.NETWORK, "Media player error [" + what + "] " + extra);

        changePlaybackState(PLAYBACK_STATES.FAILED);

        // Some error codes are not reported to JavaScript
        if (!blockSendingNotification(what, extra)) {

            WritableMap map = new WritableNativeMap();
            map.putString("playerState", "FAILED");
            map.putString("error", String.valueOf(extra));
            map.putString("errorType", String.valueOf(what));

            // errorLevel is critical or info in lower case, depending on checkForCritical.
            if (checkForCritical(what, extra)) {
                map.putString("errorLevel", LoggingLevel.CRITICAL.toString().toLowerCase());
            } else {
                map.putString("errorLevel", LoggingLevel.INFO.toString().toLowerCase());
            }

            //IP Retune error - in order to trigger IP Retune, error msg should be null
            if (extra == PLAYER_ERROR_CODE_ZERO && (what == MediaPlayer.MEDIA_ERROR_UNKNOWN || what == -1361)) {
                setRetuneState(map);
            }

            sendEvent(Events.PLAYER_NOTIFICATION.getName(), map);
        }
        return true;
    }

    /**
     * If a different player was held, its SmartLib session is stopped, its playback is stopped and
     * it is removed from its parent before the new one is adopted. The cast needs that parent,
     * when there is one, to be an ExoPlayerView. Listeners, statistics sources, the thumbnail
     * holder and the SmartLib and LMS controllers are then set up for the new player.
     */
    public void init(OTVVideoView player) {
        if (this.player != null && this.player != player) {
            LOGGER.info(LoggingModuleTag.EXO_PLAYER_CONTROLLER, "Cleanup previous player session");

            destroySmartLibSession();
            this.player.stopPlayback();

            ViewGroup playerContainer = (ExoPlayerView) this.player.getParent();
            if (playerContainer != null) {
                playerContainer.removeView(this.player);
            }
        }

        this.player = player;
        // The listener field below is registered here, not this class's own onInfo method.
        this.player.setOnInfoListener(onInfoListener);
        this.player.setOnCompletionListener(onCompletionListener);
        this.player.setOnPreparedListener(onPreparedListener);
        this.player.setOnSeekCompleteListener(onSeekCompleteListener);
        uiManager = getReactApplicationContext().getNativeModule(UIManagerModule.class);
        LOGGER.info(LoggingModuleTag.EXO_PLAYER_CONTROLLER, "ExoPlayerController init.");

        // Listen to network events as well
        networkStatistics = this.player.getNetworkStatistics();
        networkStatistics.addNetworkStatisticsListener(networkStatisticsListener);
        networkUsage = networkStatistics.getUsage();
        playbackStatistics = this.player.getPlaybackStatistics();
        renderingStatistics = this.player.getRenderingStatistics();

        // The loading placeholder lives in the hidden holder and only shows when the thumbnail
        // listener reports preparing.
        LoadingThumbnailView thumbsLoading = new LoadingThumbnailView(getReactApplicationContext());

        thumbnailHolder = new FrameLayout(getReactApplicationContext());
        thumbnailHolder.setVisibility(View.GONE);
        thumbnailHolder.addView(thumbsLoading);

        // The listener is only attached when thumbnails are enabled by config; playContentFromUrl
        // sets or clears it again for each content.
        if (thumbsEnabled) {
            this.player.setThumbnailListener(thumbnailListener);
        }

        this.player.setOnErrorListener((mediaPlayer, what, extra) -> {
            return onPlayerError(mediaPlayer, what, extra);
        });

        smartLibController = SmartLibController.getInstance(
                this.getReactApplicationContext());
        lmsClientController = LmsClientController.getInstance(this.getReactApplicationContext());
        lmsClientController.init();
    }

    /**
     * Two cases are kept from JavaScript. Extra 0 with what -1353 is always blocked. Extra -1004
     * is blocked only when config asks for it. For example, what 1 with extra -1004 passes when
     * shouldBlockErrorCodes is false.
     */
    private boolean blockSendingNotification(int what, int extra) {
        return ((shouldBlockErrorCodes && extra == INVALID_PLAYER_ERROR_CODE) || (extra == PLAYER_ERROR_CODE_ZERO && what == -1353));
    }

    /**
     * Overwrites the fields set in onPlayerError. The state becomes FAILED_RETUNE and error is put
     * as null.
     */
    private void setRetuneState(WritableMap map) {
        map.putString("playerState", "FAILED_RETUNE");
        map.putString("error", null);// error msg should be null to trigger IP retune
    }

    private void stopTimer() {
        if (eventTimer != null) {
            eventTimer.cancel();
            eventTimer = null;
        }
    }

    /**
     * The first run is immediate (delay 0), then one every 500 ms on the Timer's own thread.
     * sendCurrentPlayerStatus hops to the UI thread before it touches the player.
     */
    private void startTimer() {
        if (eventTimer != null) {
            eventTimer.cancel();
        }
        eventTimer = new Timer();
        eventTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                sendCurrentPlayerStatus();
            }
        }, 0, 500);
    }

    /**
     * Builds one status map per poll. While an ad plays it reports the ad state. Otherwise it
     * reports PLAYING, the end of content, LOADING or PAUSED after first play, or playbackState
     * before it. Buffer flags, times, seekable range and optional statistics are added, and the
     * map is sent as a player notification.
     */
    public void sendCurrentPlayerStatus() {

        if (player == null)
            return;

        runOnUiThread(() -> {
            WritableMap map = new WritableNativeMap();

            // Milliseconds; live streams report 0 or less, which the isLive flag relies on.
            int duration = player.getDuration();

            if (isAdEnabled && advertState.equals(AD_STATES.AD_PLAYING)) {
                map.putString("playerState", advertState.name());
            } else {

                if (player.isPlaying()) {
                    if (!getInitialPlay()) {
                        // Sent only on the first playing tick after initialPlay was reset. For
                        // example, a duration of -1 gives isLive true and a duration of 3600000
                        // gives false.
                        map.putBoolean("isLive", duration <= 0);
                    }
                    setInitialPlay(true);
                    map.putString("playerState", "PLAYING");
                    map.putString("playBackRate", "1.0");
                } else {
                    if (getInitialPlay()) {
                        // Position at or past the duration while not playing counts as the end
                        // of content; this branch then loops or stops and adds no playerState or
                        // playBackRate to the status map.
                        if (player.getCurrentPosition() >= duration) {
                            if (loopVideo) {
                                // Looping restarts from zero here rather than in the completion
                                // listener, which skips ended() when loopVideo is set.
                                seekToTime(0);
                                play();
                            } else {
                                stop(false);
                            }
                        } else {
                            // Buffering caused by a seek is shown as PAUSED, not LOADING.
                            if (isVideoBuffering && !isSeeking) {
                                map.putString("playerState", "LOADING");
                            } else {
                                map.putString("playerState", "PAUSED");
                            }

                            map.putString("playBackRate", "0.0");
                        }
                    } else {
                        map.putString("playerState", playbackState.name());
                        map.putString("playBackRate", "0.0");
                    }
                }
            }
            // Percent of content buffered. For example, 0 gives empty YES, 100 gives full YES, and
            // 50 gives likely-to-keep-up NO because that needs more than 50.
            int percentPlayerBuffered = player.getBufferPercentage();

            map.putString("isPlaybackBufferEmpty", percentPlayerBuffered == 0 ? "YES" : "NO");
            map.putString("isPlaybackBufferFull", percentPlayerBuffered == 100 ? "YES" : "NO");
            map.putString("isPlaybackLikelyToKeepUp", (percentPlayerBuffered > 50) ? "YES" : "NO");

            map.putString("duration", Integer.toString(duration));
            // While seeking, the target is reported (seekPosition 30 becomes "30000"), so the UI
            // does not jump back before the seek lands. Negative positions are clamped to 0.
            map.putString("currentTime", Integer.toString(Math.max(isSeeking ? (seekPosition * 1000) : player.getCurrentPosition(), 0)));

            map.putBoolean("isSeeking", isSeeking);
            map.putString("isPlayerFullScreen", this.getIsPlayerInLandscape() ? "YES" : "NO");
            map.putMap("seekableRange", getSeekableRange());

            // Statistics are only gathered in full screen with UAV reporting enabled, which keeps
            // the routine poll small.
            if (playbackUavReporting && this.getIsPlayerInLandscape()) {
                addPlayerStatistics(map);
            }

            sendEvent(Events.PLAYER_NOTIFICATION.getName(), map);
        });
    }

    /**
     * Reads the statistics objects that init obtained. The long counters are put as doubles
     * because WritableMap has no long type, and the bitrate list is sent as its Arrays.toString
     * text.
     */
    private void addPlayerStatistics(WritableMap map) {
        int selectedBitrate = networkStatistics.getAdaptiveStreaming().getSelectedBitrate();
        int[] availableBitrate = networkStatistics.getAdaptiveStreaming().getAvailableBitrates();
        long bytesDownloaded = networkUsage.getBytesDownloadedLong();
        int downloadBitrate = networkUsage.getDownloadBitrate();
        int downloadBitrateAverage = networkUsage.getDownloadBitrateAverage();
        long bufferedDuration = playbackStatistics.getBufferedDuration();
        int streamBitrate = playbackStatistics.getStreamBitrate();
        int droppedFrameCount = renderingStatistics.getFrameDrops();
        int fps = renderingStatistics.getFramesPerSecond();

        map.putInt("selectedBitRate", selectedBitrate);
        map.putString("availableBitRates", Arrays.toString(availableBitrate));
        map.putDouble("bytesDownloaded", bytesDownloaded);
        map.putInt("downloadBitrate", downloadBitrate);
        map.putInt("downloadBitrateAverage", downloadBitrateAverage);
        map.putDouble("bufferedDuration", bufferedDuration);
        map.putInt("streamBitrate", streamBitrate);
        map.putInt("droppedFrames", droppedFrameCount);
        map.putInt("totalVideoFrames", fps);
    }

    /**
     * The player gives the range in ms and it is sent in seconds. For example, [5000, 65000]
     * becomes start 5.0 and end 65.0. A null or one-element array gives 0 and 0.
     */
    private WritableMap getSeekableRange() {
        long[] seekableRange = player.getSeekableRangeInfo();
        double start = 0;
        double end = 0;
        if (seekableRange != null && seekableRange.length > 1) {
            start = seekableRange[0] / 1000.0;
            end = seekableRange[1] / 1000.0;
        }

        WritableMap seekableRangeMap = new WritableNativeMap();
        seekableRangeMap.putDouble("start", start);
        seekableRangeMap.putDouble("end", end);
        return seekableRangeMap;
    }

    /**
     * Unlike the other notifications, playerState sits in a nested map whose key is the event name
     * itself, inside the payload.
     */
    private void sendEvent(String playerState) {
        WritableMap map = new WritableNativeMap();

        WritableMap playerMap = new WritableNativeMap();

        playerMap.putString("playerState", playerState);

        map.putMap(Events.PLAYER_NOTIFICATION.getName(), playerMap);

        sendEvent(Events.PLAYER_NOTIFICATION.getName(), map);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int type, int extra) {
        switch (type) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                LOGGER.info(LoggingModuleTag.EXO_PLAYER_CONTROLLER, "eventType: BUFFERING START");
                sendEvent(PLAYBACK_STATES.BUFFERING.name());
                break;

            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                LOGGER.info(LoggingModuleTag.EXO_PLAYER_CONTROLLER, "eventType: BUFFERING END");
                sendEvent(PLAYBACK_STATES.BUFFERING.name());
                break;

            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                // This should capture first frame playing
                LOGGER.info(LoggingModuleTag.EXO_PLAYER_CONTROLLER, "eventType: PLAYING");
                sendEvent(PLAYBACK_STATES.PLAYING.name());
                break;

            case 798:
                LOGGER.info(LoggingModuleTag.EXO_PLAYER_CONTROLLER, "eventType: MEDIA_INFO_LOAD_START");
                sendEvent(PLAYBACK_STATES.BUFFERING.name());
                break;
        }

        return true;
    }

    /**
     * The info listener that init registers. It keeps isVideoBuffering for the status poll, and a
     * metadata update with extra 1 sends out the track lists and the active tracks again.
     */
    private final MediaPlayer.OnInfoListener onInfoListener = (mp, what, extra) -> {
        if (what == MediaPlayer.MEDIA_INFO_METADATA_UPDATE && extra == 1) {
            fireTrackChangedListener();
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            isVideoBuffering = true;
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            isVideoBuffering = false;
        }
        return true;
    };

    /**
     * Runs on the UI thread. With ads enabled and a wrapper present, the wrapper is told content
     * has completed before ended() runs.
     */
    private final MediaPlayer.OnCompletionListener onCompletionListener = mp -> runOnUiThread(() -> {
        if (isAdEnabled && mIMAWrapper != null) {
            LOGGER.debug(LoggingModuleTag.EXO_PLAYER_CONTROLLER, AD_LOG_TAG + "ima wrapper content complete ");
            mIMAWrapper.contentComplete();
        }
        // A looping video is started again by the status timer, which ended() would stop.
        if (!loopVideo) {
            ended();
        }
    });

    /**
     * Records the window start for thumbnail times. If a start position is pending, playback waits
     * for the seek-complete listener to start it; otherwise it starts now and PLAYING is recorded.
     */
    private final MediaPlayer.OnPreparedListener onPreparedListener = mp -> {
        contentStartTime = getContentStartTime();
        if (seekOnLoad) {
            seekToTime(startPosition);
        } else {
            player.start();
            changePlaybackState(PLAYBACK_STATES.PLAYING);
        }
    };

    /**
     * Clearing isSeeking makes the poll report the real position again. Only the seek issued on
     * load starts playback, and seekOnLoad is cleared so that later user seeks do not call start.
     */
    private final MediaPlayer.OnSeekCompleteListener onSeekCompleteListener = mp -> {
        isSeeking = false;
        if (seekOnLoad) {
            player.start();
            changePlaybackState(PLAYBACK_STATES.PLAYING);
            seekOnLoad = false;
        }
    };

    /**
     * Forwards thumbnail progress to JavaScript as THUMBNAIL events whose state is none,
     * preparing, prepared, update or error. It also puts the prepared view into thumbnailHolder.
     */
    private final IOTVThumbnailListener thumbnailListener = new IOTVThumbnailListener() {

        @Override
        public void noThumbnails() {
            LOGGER.debug(LoggingModuleTag.OTV_PLAYER, "IOTVThumbnailListener noThumbnails found");
            WritableMap eventPayload = Arguments.createMap();
            eventPayload.putString("state", "none");
            sendEvent(Events.THUMBNAIL.getName(), eventPayload);
        }

        @Override
        public void preparing() {
            LOGGER.debug(LoggingModuleTag.OTV_PLAYER, "IOTVThumbnailListener is preparing");
            if (thumbnailView != null) {
                return;
            }

            LOGGER.debug(LoggingModuleTag.OTV_PLAYER, "No current thumb, showing placeholder");
            UiThreadUtil.runOnUiThread(() -> {
                synchronized (thumbnailLock) {
                    thumbnailHolder.setVisibility(View.VISIBLE);
                    refreshViewChildrenLayout(reactViewGroup);
                }
            });

            WritableMap eventPayload = Arguments.createMap();
            eventPayload.putString("state", "preparing");
            sendEvent(Events.THUMBNAIL.getName(), eventPayload);
        }

        @Override
        public void prepared(OTVThumbnailView xThumbnailView) {
            LOGGER.debug(LoggingModuleTag.OTV_PLAYER, "IOTVThumbnailListener prepared as OTVThumbnailView");
            thumbnailView = xThumbnailView;
            LOGGER.debug(LoggingModuleTag.OTV_PLAYER, "New thumbs count: " + xThumbnailView.getThumbnails().size());
            UiThreadUtil.runOnUiThread(() -> {
                synchronized (thumbnailLock) {
                    thumbnailHolder.addView(xThumbnailView);
                    refreshViewChildrenLayout(reactViewGroup);
                }
            });
            WritableMap eventPayload = Arguments.createMap();
            eventPayload.putString("state", "prepared");
            sendEvent(Events.THUMBNAIL.getName(), eventPayload);
        }

        @Override
        public void prepared(OTVIFrameThumbnailView xIFrameThumbnailView) {
            LOGGER.debug(LoggingModuleTag.OTV_PLAYER, "IOTVThumbnailListener prepared as OTVIFrameThumbnailView");
        }

        @Override
        public void thumbnailsUpdate(List<OTVThumbnail> xThumbnails, int xNumberOfThumbnailToRemove) {
            LOGGER.debug(LoggingModuleTag.OTV_PLAYER, "IOTVThumbnailListener thumbnailsUpdate");
            WritableMap eventPayload = Arguments.createMap();
            eventPayload.putString("state", "update");
            sendEvent(Events.THUMBNAIL.getName(), eventPayload);

            if (thumbnailView == null) {
                // ignore
                return;
            }
            synchronized (thumbnailLock) {
                // removeThumbnailView may have run since the check above.
                if (thumbnailView == null) {
                    return;
                }
                LOGGER.debug(LoggingModuleTag.OTV_PLAYER, "thumbnailsUpdate - available:" + xThumbnails.size() + ", remove:" + xNumberOfThumbnailToRemove);
                thumbnailView.update(xThumbnails, xNumberOfThumbnailToRemove);
                LOGGER.debug(LoggingModuleTag.OTV_PLAYER, "Thumbs updated count: " + thumbnailView.getThumbnails().size());
            }
        }

        @Override
        public void error(int xErrorReason) {
            String errorString = OTVThumbnailError.getErrorString(xErrorReason);
            LOGGER.warn(LoggingModuleTag.OTV_PLAYER, "IOTVThumbnailListener has errors (" + xErrorReason + ", " + errorString + ")");
            WritableMap eventPayload = Arguments.createMap();
            eventPayload.putString("state", "error");
            eventPayload.putInt("code", xErrorReason);
            eventPayload.putString("message", errorString);
            sendEvent(Events.THUMBNAIL.getName(), eventPayload);
            // out of memory: stop thumbnails and take corrective action
            if (xErrorReason == 3) {
                LOGGER.error(LoggingModuleTag.OTV_PLAYER, "Thumbnails caused out of memory error");
                player.setThumbnailListener(null);
                UiThreadUtil.runOnUiThread(() -> removeThumbnailView());
            }
        }
    };

    /**
     * Returns a boxed Boolean that is read only through auto-unboxing in the status poll.
     */
    public Boolean getInitialPlay() {
        return initialPlay;
    }

    public void setInitialPlay(boolean isIntialPlay) {
        initialPlay = isIntialPlay;
    }

    private void changeAdState(AD_STATES xNewAvetisement) {
        advertState = xNewAvetisement;
    }

    /**
     * An event is sent only when the state changes. For example, calling pause twice gives one
     * nested PAUSED event, while pause's own flat map is sent every time. The field is stored
     * whether or not it changed.
     */
    private void changePlaybackState(PLAYBACK_STATES newState) {
        if (newState != playbackState) {
            sendEvent(newState.name());
        }
        playbackState = newState;
    }

    /**
     * Sends URL_CHANGED with the key urlChanged. playContentFromUrl builds its own map with the
     * key url instead.
     */
    private void emitUrlChangedEvent(String url) {
        LOGGER.debug(LoggingModuleTag.EXO_PLAYER_CONTROLLER, "emitUrlChangedEvent url : " + url);
        WritableMap map = new WritableNativeMap();
        map.putString("urlChanged", url);
        sendEvent(Events.URL_CHANGED.getName(), map);
    }

    @ReactMethod
    public void setAdUrl(String adUrl) {
        this.adUri = adUrl;
    }

    @ReactMethod
    public void dismissMediacardAction() {
        if (isAdEnabled) {
            LOGGER.debug(LoggingModuleTag.EXO_PLAYER_CONTROLLER, AD_LOG_TAG + " dismissMediacardAction()");
            runOnUiThread(() -> {
                if (mIMAWrapper != null && advertState != null) {
                    mIMAWrapper.stopAdsServices();
                }
                changeAdState(AD_STATES.AD_NONE);
            });
        }
    }

    @ReactMethod
    public void playbackEnabled(boolean isEnable) {
    }

    @ReactMethod
    public void setVideoScalingMode(int videoScaling) {

        LOGGER.info(LoggingModuleTag.EXO_PLAYER_CONTROLLER, "setVideoScalingMode to " + videoScaling);
        // Video scaling mode to either FILL means no black band.
        // FITS means video will maintain aspect ratio with black band.
        runOnUiThread(() -> {
            if (videoScaling == PLAYER_ASPECT_MODE_RESIZE_FILL) {
                player.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            } else {
                player.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            }
            refreshViewChildrenLayout((ViewGroup) player.getParent());
        });
    }

    @ReactMethod
    public void playContentFromUrl(int reactTag, final String url, int startPosition, String contentToken, Boolean isLive, ReadableMap contentData, Boolean isLearnMore) {

        if (mainActivity.isAppInBackground) {
            LOGGER.info(LoggingModuleTag.EXO_PLAYER_CONTROLLER, "app is in background");
            return;
        }

        // Seek once loading has finished when a start position is given
        if (startPosition > 0) {
            seekOnLoad = true;
            this.startPosition = startPosition;
            isSeeking = true;
        }

        AudioFocusManager.getInstance().requestAudioFocus(mainActivity.getApplicationContext());
        token = contentToken;
        this.startPosition = startPosition;
        isSeeking = false;
        if (player != null) {
            // Stops polling while setup runs. startTimer at the end of the UI block starts it
            // again.
            stopTimer(); // stop player status  call from background thread
            player.setPlayerConfiguration(generatePlayerConfiguration());
            setInitialPlay(false);
            // The comparison ignores case. A new URL clears the ad state and sends URL_CHANGED
            // with the key url; changeUrl sets currentURL beforehand, so a channel switch skips
            // this.
            if (!currentURL.equalsIgnoreCase(url)) {
                currentURL = url;
                dismissMediacardAction();
                WritableMap urlMap = new WritableNativeMap();
                urlMap.putString("url", url);
                sendEvent(Events.URL_CHANGED.getName(), urlMap);
            }

            if (url != null && !url.isEmpty()) {
                String contentSourceUrl = url;
                // isLive is a boxed Boolean, so a null value throws when it is unboxed here. For
                // live content the SmartLib session URL replaces the requested one.
                if (isLive && smartLibController != null) {
                    smartLibController.startStreamingSession(player);
                    contentSourceUrl = smartLibController.getSessionUrl(url);

                    // Any difference between the requested URL and the session URL counts as a
                    // redirect, and JavaScript is told the redirected URL.
                    if (isContentRedirectedToNanoCdn(url, contentSourceUrl)) {
                        LOGGER.info(LoggingModuleTag.ZENMETOR_SMARTLIB, "Content is redirected");
                        sendNanoCdnEvent(contentSourceUrl, true);
                    }
                }
                if (lmsClientController != null) {
                    // The LMS controller rewrites whatever URL the SmartLib step left, redirected
                    // or not.
                    contentSourceUrl = lmsClientController.play(contentSourceUrl);
                }

                // Case-sensitive substring checks on the final URL: a URL containing "Live" counts
                // as live, while one containing only "live" does not.
                isStartOverContent = contentSourceUrl.contains("StartOver");
                isLiveContent = contentSourceUrl.contains("Live");

                final String finalContentSourceUrl = contentSourceUrl;
                UiThreadUtil.runOnUiThread(() -> { // run initilisation on UI thread
                    //removing old thumbnail if exists
                    removeThumbnailView();

                    // Must come before configureDrmCallback below, which writes headers into the
                    // callback created here.
                    doInitializationAndSetProperties();
                    player.setThumbnailListener(thumbsEnabled ? thumbnailListener : null);

                    if (isDaiEnabled) {
                        // With DAI enabled, the two-argument overload is used with 1 as its second
                        // argument.
                        player.setVideoPath(finalContentSourceUrl, 1);
                    } else {
                        player.setVideoPath(finalContentSourceUrl);
                    }

                    player.setMaxResolution(width, height);
                    // Can send two events: the nested BUFFERING from changePlaybackState when the
                    // state changes, then this flat map, which also has initialPlayback true.
                    changePlaybackState(PLAYBACK_STATES.BUFFERING);
                    WritableNativeMap map = new WritableNativeMap();
                    map.putString("playerState", "BUFFERING");
                    map.putBoolean("initialPlayback", true);
                    LOGGER.debug(LoggingModuleTag.EXO_PLAYER_CONTROLLER, "[PLAYBACK_DEBUG] initialPlayback map: "+map.getBoolean("initialPlayback"));
                    LOGGER.debug(LoggingModuleTag.EXO_PLAYER_CONTROLLER, "[PLAYBACK_DEBUG] playerState map: "+map.getString("playerState"));
                    sendEvent(Events.PLAYER_NOTIFICATION.getName(), map);
                    // Ads are requested only when enabled and no ad flow is in progress. The
                    // wrapper is created once and reused. An insight session starts only when no
                    // ad was requested this time and the call is not for a learn-more item.
                    if (isAdEnabled && advertState.equals(AD_STATES.AD_NONE)) {
                        LOGGER.debug(LoggingModuleTag.EXO_PLAYER_CONTROLLER, AD_LOG_TAG + " AD enabled and AD state is none");
                        if (mIMAWrapper == null) {
                            mIMAWrapper = new IMAWrapper(mainActivity, imaWrapperDelegate);
                        }
                        mIMAWrapper.startAdsServices(player);
                        mIMAWrapper.requestAds(adUri);
                        changeAdState(AD_STATES.AD_LOADING);
                    } else if (isInsightEnabled && !isLearnMore) {
                        InsightQos insightQos = InsightQos.getInstance(mainActivity);
                        if (insightQos != null) {
                            insightQos.startSession(InsightUtil.createContentData(contentData), player);
                        }
                    }

                    configureDrmCallback();
                    // Polling starts last, after the path, DRM and ad setup are in place.
                    startTimer();
                });
            }
        }
    }

    @ReactMethod
    public void changeUrl(final String url, int startPosition, String contentToken, Boolean isLive, ReadableMap contentData) {
        // when switching channels change the file to play
        currentURL = url;
        // Because currentURL is already set to url here, playContentFromUrl sees no URL change, so
        // it neither emits URL_CHANGED nor dismisses the ad state for a channel switch. It runs
        // after the stop, so the stop does not end the new channel's SmartLib session.
        runOnUiThread(() -> {
            // Passing true to stop keeps the full-screen state, because stopPlayerAction then
            // skips minimiseTabletPlayer.
            stop(true);
            playContentFromUrl(0, url, startPosition, contentToken, isLive, contentData, false);
        });
    }

    @ReactMethod
    public void captureBlurredFrameAndAppendToLayer(float blurAmount) {
    }

    @ReactMethod
    public void setPlayerControlsViewRef(int reactTag) {

        // not required under android

    }


    @ReactMethod
    public void setResolutionCap(int width, int height) {

        this.width = width;
        this.height = height;
    }

    @ReactMethod
    public void setLooping(boolean looping) {
        loopVideo = looping;
    }

    @ReactMethod
    public void setBlurAmountOnFrame(float radiusToset) {
    }

    @ReactMethod
    public void xFadeBlurFrame(float duration) {

        if (null == player) {
            return;
        }

        runOnUiThread(() -> {
            if (duration > 0) {
                player.pause();
            } else {
                player.resume();
            }
        });
    }

    @ReactMethod
    public void dismissTabletFullScreenAction() {

    }

    @ReactMethod
    public void maximiseTabletPlayer(boolean isEnabled) {
        setIsPlayerInLandscape(true);
    }

    @ReactMethod
    public void minimiseTabletPlayer() {
        setIsPlayerInLandscape(false);
    }

    @ReactMethod
    public void play() {

        if (player != null) {
            runOnUiThread(() -> {
                AudioFocusManager.getInstance().requestAudioFocus(mainActivity.getApplicationContext());
                if (isAdEnabled && advertState.equals(AD_STATES.AD_PAUSED)) {
                    LOGGER.debug(LoggingModuleTag.EXO_PLAYER_CONTROLLER, AD_LOG_TAG + " stop enter resuming ad");
                    mIMAWrapper.resume();
                }
                player.resume();
            });
        }
    }

    @ReactMethod
    public void pause() {

        LOGGER.debug(LoggingModuleTag.EXO_PLAYER_CONTROLLER, AD_LOG_TAG + " Pause enter ADVERT_STATE : " + advertState);
        if (player != null) {
            runOnUiThread(() -> {
                if (isAdEnabled && mIMAWrapper != null) {
                    if (advertState.equals(AD_STATES.AD_PLAYING)) {
                        changeAdState(AD_STATES.AD_PAUSED);
                        mIMAWrapper.pause();
                    }
                }
                player.pause();
            });
        }
        changePlaybackState(PLAYBACK_STATES.PAUSED);
        WritableMap map = new WritableNativeMap();
        map.putString("playerState", "PAUSED");
        map.putString("playBackRate", "0.0");
        sendEvent(Events.PLAYER_NOTIFICATION.getName(), map);
    }

    @ReactMethod
    public void stop(boolean isUrlChanged) {

        runOnUiThread(() -> {
            if(smartLibController != null) {
                smartLibController.stopStreamingSession();
            }
            sendNanoCdnEvent("", false);
            LOGGER.debug(
                    LoggingModuleTag.EXO_PLAYER_CONTROLLER, " isUrlChanged :" + isUrlChanged);

            // In this branch the content player is not stopped: audio focus is taken again, the ad
            // resumes and the state becomes AD_PLAYING.
            if (isAdEnabled && advertState != null && advertState.equals(AD_STATES.AD_PAUSED)) {
                LOGGER.debug(LoggingModuleTag.EXO_PLAYER_CONTROLLER, AD_LOG_TAG + " resuming AD ");
                AudioFocusManager.getInstance().requestAudioFocus(mainActivity.getApplicationContext());
                mIMAWrapper.resume();
                changeAdState(AD_STATES.AD_PLAYING);
            } else if (isAdEnabled && advertState != null && (advertState.equals(AD_STATES.AD_PLAYING) || advertState.equals(AD_STATES.AD_LOADING))) {
                LOGGER.debug(LoggingModuleTag.EXO_PLAYER_CONTROLLER, AD_LOG_TAG + " AD Playing and stop called ");
                dismissMediacardAction();
                stopPlayerAction(isUrlChanged);
            } else {
                stopPlayerAction(isUrlChanged);
            }
        });
    }

    /**
     * Gives up audio focus and stops polling. It leaves full screen unless a URL change is under
     * way, ends the insight session, stops playback, clears the placeholder and sends STOPPED.
     * Exceptions are logged so they do not escape the UI runnable.
     */
    private void stopPlayerAction(boolean isUrlChanged) {
        LOGGER.debug(LoggingModuleTag.EXO_PLAYER_CONTROLLER, " stopPlayerAction() ");
        AudioFocusManager.getInstance().abandonAudioFocus();
        try {
            if (player != null) {
                stopTimer();
                if (isUrlChanged == false) {
                    minimiseTabletPlayer();
                }
                setInitialPlay(false);
                if (isInsightEnabled) {
                    InsightQos insightQos = InsightQos.getInstance(mainActivity);
                    if (insightQos != null) {
                        insightQos.stopSession();
                    }
                }
                player.stopPlayback();

                ExoPlayerView.setPlaceHolderView(null);

                changePlaybackState(PLAYBACK_STATES.STOPPED);
                WritableMap map = new WritableNativeMap();
                map.putString("playerState", "STOPPED");
                map.putString("playBackRate", "0.0");
                sendEvent(Events.PLAYER_NOTIFICATION.getName(), map);
            }
        } catch (Exception e) {
            LOGGER.error(LoggingModuleTag.EXO_PLAYER_CONTROLLER, "Exception occurred in [STOP]");
        }
    }

    @ReactMethod
    public void unmute() {

        if (null != player) {
            // Volume is set for both channels on the UI thread, 1 for full and 0 for silent.
            runOnUiThread(() -> player.setVolume(1.f, 1.f));
        }
    }

    @ReactMethod
    public void mute() {

        if (null != player) {
            runOnUiThread(() -> player.setVolume(0.f, 0.f));
        }
    }

    @ReactMethod
    public void ended() {
        destroySmartLibSession();
        sendNanoCdnEvent("", false);
        runOnUiThread(() -> {
            try {
                if (player != null) {

                    stopTimer();
                    setInitialPlay(false);
                    if (player.isPlaying()) {
                        player.stopPlayback();
                    }
                    changePlaybackState(PLAYBACK_STATES.ENDED);

                    WritableMap map = new WritableNativeMap();
                    map.putString("playerState", "ENDED");
                    map.putString("playBackRate", "0.0");
                    sendEvent(Events.PLAYER_NOTIFICATION.getName(), map);
                }
            } catch (Exception e) {
                LOGGER.error(LoggingModuleTag.EXO_PLAYER_CONTROLLER, "Exception occurred in [ENDED]");
            }
        });
    }

    /**
     * An empty URL with false tells JavaScript that content is no longer served through the
     * redirect. Send failures are only logged.
     */
    private void sendNanoCdnEvent(String redirectedUrl, boolean isNanoCdnContent) {
        try {

            WritableMap map = new WritableNativeMap();
            map.putBoolean("isRedirectedToNanoCdn", isNanoCdnContent);
            map.putString("contentUrl", redirectedUrl);
            sendEvent(Events.NANO_CDN_EVENT.getName(), map);
            LOGGER.debug(LoggingModuleTag.EXO_PLAYER_CONTROLLER, "Sending nanocdn event");
        } catch (Exception e) {
            LOGGER.error(LoggingModuleTag.EXO_PLAYER_CONTROLLER,
                    "Exception occurred while sending nanoCdn event to js");
        }

    }

    /**
     * Seek to the given position, in seconds.
     */
    @ReactMethod
    public void seekToTime(final int time) {

        // Seconds become milliseconds for the player, so 90 becomes 90000. isSeeking stays set
        // until the seek-complete listener clears it.
        runOnUiThread(() -> {
            LOGGER.debug(LoggingModuleTag.EXO_PLAYER_CONTROLLER, "SEEKTO time enter: " + (time * 1000));
            seekPosition = time;
            isSeeking = true;
            player.seekTo(time * 1000);
        });
    }

    private void destroySmartLibSession() {
        if (smartLibController != null) {
            smartLibController.stopStreamingSession();
        }
    }

    @ReactMethod
    public void activateAudioTrack(final int index) {
        LOGGER.info(LoggingModuleTag.EXO_PLAYER_CONTROLLER, "ActivateAudioTrack enter");
        if (player != null) {
            runOnUiThread(() -> {
                player.selectTrack(index);
            });
        }
    }

    @ReactMethod
    public void activateSubtitleTrack(final int index, int channelIndex) {
        LOGGER.info(LoggingModuleTag.EXO_PLAYER_CONTROLLER, "ActivateSubtitleTrack enter");
        if (player != null) {
            runOnUiThread(() -> {
                player.selectTrack(index);
            });
        }
    }

    @ReactMethod
    public void deactivateSubtitleTrack(final int channelIndex, int textIndex) {

        if (player == null) {
            return;
        }
        LOGGER.info(LoggingModuleTag.EXO_PLAYER_CONTROLLER, "DeactivateSubtitleTrack enter");
        runOnUiThread(() -> {
            player.deselectTrack(channelIndex);
        });
    }

    /**
     * Blocking and synchronous, so JavaScript gets the SDK version string as a direct return
     * value.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getSdkVersion() {

        return OTVSDK.getSdkVersion();
    }

    /**
     * Helper to create javascript object representing a track
     *
     * @param track instance to convert to object
     * @return object representing the track in an android format
     */
    private WritableMap getMapForTrack(Track track) {

        WritableMap subtitle = new WritableNativeMap();
        subtitle.putInt("id", track.id);
        subtitle.putString("language", track.language);
        subtitle.putInt("type", track.type);
        return subtitle;
    }

    /**
     * Helper to create wrapper object for list of tracks.
     *
     * @param array    list of tracks
     * @param infoType event name used as key
     * @return object containing tracks in argument
     */
    private WritableMap getMapForTrackArray(WritableArray array, String infoType) {
        WritableMap map = new WritableNativeMap();
        map.putArray(infoType, array);
        return map;
    }

    /**
     * Helper to create object representing active track
     *
     * @param index    of active track
     * @param infoType AUDIO_TRACK_SELECTED or SUBTITLE_TRACK_SELECTED
     * @return object representing the active track
     */
    private WritableMap getMapForActiveTrack(int index, String infoType) {
        WritableMap outerMap = new WritableNativeMap();
        WritableMap map = new WritableNativeMap();
        map.putInt("idx", index);
        outerMap.putMap(infoType, map);
        return outerMap;
    }

    /**
     * index counts tracks of the same type only. A track with an empty or und language is named CC
     * followed by 2·index+1, so the first becomes CC1, the second CC3 and the third CC5.
     */
    private String getLanguage(OTVTrackInfo track,int index) {
        String language = track.getLanguage();
        if (language.equals("") || language.equalsIgnoreCase("und")) {
            // Construct close caption name when no actual language is provided/found
            language = "CC" + (index + index + 1);
        }
        return language;
    }

    /**
     * Walks the player's tracks once. Audio and timed-text tracks get their array position as id
     * and a per-type counter for CC naming. Four events follow in a fixed order: audio list,
     * subtitle list, active subtitle, active audio. With no active track, or a null track array,
     * the active index sent is -1.
     */
    private void fireTrackChangedListener() {
        // Trigger AudioTrackSelected and SubTitleTrackSelected

        OTVTrackInfo[] mediaTracks = player.getOTVTrackInfo();
        WritableArray subtitleTracks = new WritableNativeArray();
        int activeSubtitleTrackIndex = -1;
        WritableArray audioTracks = new WritableNativeArray();
        int activeAudioTrackIndex = -1;
        int audioTrackID = 0;
        int subtitleTrackID = 0;
        if (mediaTracks != null) {
            for (int i = 0; i < mediaTracks.length; ++i) {
                OTVTrackInfo trackInfo = mediaTracks[i];
                switch (trackInfo.getTrackType()) {
                    case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO:
                        audioTracks.pushMap(
                                getMapForTrack(new Track(i, getLanguage(trackInfo, audioTrackID), 0)));
                        if (mediaTracks[i].isActive()) {
                            activeAudioTrackIndex = i;
                        }
                        audioTrackID++;
                        break;
                    case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT:
                        subtitleTracks.pushMap(
                                getMapForTrack(new Track(i, getLanguage(trackInfo, subtitleTrackID), 1)));
                        if (mediaTracks[i].isActive()) {
                            activeSubtitleTrackIndex = i;
                        }
                        subtitleTrackID++;
                        break;
                }
            }
        }

        Events event = Events.AUDIO_TRACKS_CHANGED;
        sendEvent(event.getName(), getMapForTrackArray(audioTracks, event.getName()));
        event = Events.SUBTITLE_TRACKS_CHANGED;
        sendEvent(event.getName(), getMapForTrackArray(subtitleTracks, event.getName()));

        event = Events.SUBTITLE_TRACK_SELECTED;
        sendEvent(event.getName(),
                getMapForActiveTrack(activeSubtitleTrackIndex, event.getName()));
        event = Events.AUDIO_TRACK_SELECTED;
        sendEvent(event.getName(), getMapForActiveTrack(activeAudioTrackIndex, event.getName()));
    }

    /**
     * Sends the track lists and active tracks again when JavaScript asks, for example after
     * subtitle settings change.
     */
    @ReactMethod
    private void callSubTitleSettingsChangedListener() {
        fireTrackChangedListener();
    }

    /**
     * Every event from this module goes through the app event emitter under the given name.
     */
    public void sendEvent(String eventName, WritableMap params) {
        getReactApplicationContext().getJSModule(RCTNativeAppEventEmitter.class).emit(eventName, params);
    }

    /**
     * Helper to detect whether the session url differs from the requested one.
     *
     * @param playUrl string as called from playContentFromUrl
     * @param toCheck the url that is to check if it has redirected
     * @return true if urls are different because of a redirection
     */
    private boolean isContentRedirectedToNanoCdn(String playUrl, String toCheck) {
        // Exact, case-sensitive comparison; any change made by SmartLib's session URL counts as a
        // redirect.
        return !playUrl.equals(toCheck);
    }


    /**
     * Measures each child to exactly the container's measured size and lays it out at the
     * container's own left, top, right and bottom. A null container is ignored.
     */
    private void refreshViewChildrenLayout(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return;
        }
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            view.measure(View.MeasureSpec.makeMeasureSpec(viewGroup.getMeasuredWidth(),
                    View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(viewGroup.getMeasuredHeight(),
                            View.MeasureSpec.EXACTLY));
            view.layout(viewGroup.getLeft(), viewGroup.getTop(), viewGroup.getRight(),
                    viewGroup.getBottom());
        }
    }

    @ReactMethod
    public void setThumbnailTime(double seconds) {
        // Returns at once when no thumbnail view exists; the check is repeated under the lock on
        // the UI thread.
        if (thumbnailView == null) {
            //ignore
            return;
        }
        // Seconds to the thumbnail view's ms: 12.9 becomes 12900.
        long timeMs = (long) (seconds * 1000);
        UiThreadUtil.runOnUiThread(() -> {
            synchronized (thumbnailLock) {
                //seek, unless removeThumbnailView ran since the check above
                if (thumbnailView != null) {
                    thumbnailView.seekTime(isDynamicContent() ? timeMs + contentStartTime : timeMs);
                }
            }
        });
    }

    @ReactMethod
    public void setThumbnailViewContainer(int xViewContainerId) {
        if (uiManager != null && prevContainerId != xViewContainerId) {
            prevContainerId = xViewContainerId;
            // Runs when the UIManager executes its UI block. The holder is moved out of the old
            // container and into the new one at index 0, filling it. An unresolved tag is logged
            // and leaves reactViewGroup null.
            uiManager.addUIBlock(nativeViewHierarchyManager -> {
                synchronized (thumbnailLock) {
                    if (reactViewGroup != null) {
                        reactViewGroup.removeView(thumbnailHolder);
                        reactViewGroup = null;
                    }
                    try {
                        reactViewGroup = (ReactViewGroup) nativeViewHierarchyManager.resolveView(xViewContainerId);
                        reactViewGroup.addView(thumbnailHolder, 0, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                        ));
                        UiThreadUtil.runOnUiThread(() -> refreshViewChildrenLayout(reactViewGroup));
                    } catch (IllegalViewOperationException ex) {
                        String cause = ex.getMessage();
                        LOGGER.warn(LoggingModuleTag.OTV_PLAYER, "Error view not found cause : " + cause);
                    }
                }
            });
        }
    }

    /**
     * Hides the holder, detaches the current view and clears the reference under the lock, so the
     * update and seek paths see null afterwards.
     */
    private void removeThumbnailView() {
        LOGGER.debug(LoggingModuleTag.OTV_PLAYER, "Removing thumbnail view...");
        synchronized (thumbnailLock) {
            thumbnailHolder.setVisibility(View.GONE);
            thumbnailHolder.removeView(thumbnailView);
            thumbnailView = null;
        }
        LOGGER.debug(LoggingModuleTag.OTV_PLAYER, "...Thumbnail view removed");
    }

    /**
     * Stops thumbnail callbacks, removes the view and tells JavaScript there are no thumbnails. It
     * does nothing without a player.
     */
    public void releaseThumbnails() {
        if (player == null) {
            // ignore
            return;
        }
        player.setThumbnailListener(null);
        removeThumbnailView();
        WritableMap eventPayload = Arguments.createMap();
        eventPayload.putString("state", "none");
        sendEvent(Events.THUMBNAIL.getName(), eventPayload);
    }

    /**
     * Takes the window that holds period 0 of the current timeline and returns its
     * windowStartTimeMs.
     */
    private long getContentStartTime() {
        OTVVideoView videoView = player;
        int index = videoView.getCurrentTimeline().getPeriod(0, new Timeline.Period()).windowIndex;
        return videoView.getCurrentTimeline().getWindow(index, new Timeline.Window()).windowStartTimeMs;
    }

    /**
     * Live or start-over content is placed on an absolute timeline, so thumbnail seeks are offset
     * by contentStartTime.
     */
    private boolean isDynamicContent() {
        return isLiveContent || isStartOverContent;
    }

    /**
     * Ranges are inclusive. For example, what -1358 is critical, extra -1353 is critical, and what
     * -1354 with extra 0 is not.
     */
    private boolean checkForCritical(int what, int extra) {
        return (what == -3200
                || what == -3100
                || what == -3000
                || what == -2000
                || (what >= -1361 && what <= -1355)
                || extra == -1010
                || (extra >= -1354 && extra <= -1352));
    }

    /**
     * Only HTTP processing errors are forwarded to JavaScript; the other callbacks take no action.
     */
    private final OTVNetworkStatisticsListener networkStatisticsListener
            = new OTVNetworkStatisticsListener() {

        @Override
        public void errorChanged(int errorCode, String requestUrl) {
        }

        @Override
        public void selectedBitrateChanged(int newSelectedBitrate) {
        }

        @Override
        public void availableBitratesChanged(int[] newAvailableBitrates) {
        }

        @Override
        public void urlChanged(String oldUrl, String newUrl) {
        }

        @Override
        public void httpProcessingError(HTTPProcessing error) {
            LOGGER.warn(LoggingModuleTag.NETWORK, "HTTP processing error: [" + error.getStatus() + "] " + error.getUrl());

            WritableMap map = new WritableNativeMap();
            map.putString("status", error.getStatus().toString());
            map.putString("url", error.getUrl());
            map.putString("mimeType", error.getMimeType());
            map.putString("response", Long.toString(error.getResponse()));
            map.putString("start", Long.toString(error.getStartTime()));
            map.putString("end", Long.toString(error.getEndTime()));
            map.putString("duration", Long.toString(error.getDuration()));
            map.putString("responseBody", error.getResponseBody() == null ?
                    "" : new String(error.getResponseBody(), StandardCharsets.UTF_8));
            sendEvent(Events.HTTP_PROCESSING_ERROR.getName(), map);
        }
    };
    //LMS related controller
    LmsClientController lmsClientController = null;
}
