package com.dorsafen.uk.jado.zenmetor;

import android.content.Context;

import com.facebook.react.bridge.ReadableMap;
import com.dorsafen.uk.jado.JadoLogger.Logger4Android;
import com.dorsafen.uk.jado.JadoLogger.LoggingModuleTag;
import com.dorsafen.uk.jado.firebase.FirebaseRemoteConfigEventEmitter;
import com.dorsafen.uk.jado.util.Utils;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import dorsafen.otv.sdk.OTVVideoView;

import tv.zenmetor.smartlib.SmartLib;
import tv.zenmetor.smartlib.session.streaming.StreamingSession;
import tv.zenmetor.smartlib.session.streaming.StreamingSessionResult;

/**
 * Singleton around SmartLib. It listens to remote config and reinitializes SmartLib whenever an
 * update carries a "zenmetor" entry.
 */
public class SmartLibController implements Observer<ReadableMap> {
    private static long NANO_CDN_RESOLVING_RETRY_DELAY = 5000L;
    private static SmartLibController instance;
    private final Logger4Android LOGGER = Logger4Android.getInstance();
    private final Context context;
    private Disposable subscription;
    private String analyticAddress;
    private String nanoCDNHost;
    private String zenmetorDomainNames;
    private boolean smartLibEnable;
    private StreamingSession session;

    private SmartLibController(Context context) {
        this.context = context;
        this.analyticAddress = "";
        this.nanoCDNHost = "";
        this.zenmetorDomainNames = "";
        this.smartLibEnable = false;
        FirebaseRemoteConfigEventEmitter.getInstance().addListener(this);
    }

    /**
     * Only the first caller's context is kept; later contexts are ignored.
     */
    public static SmartLibController getInstance(Context context) {
        if (instance == null) {
            instance = new SmartLibController(context);
            // smartLibEnable is still false here, so this first init only releases any running
            // SmartLib. SmartLib starts once remote config enables it.
            instance.init();
        }
        return instance;
    }

    /**
     * (Re)initializes SmartLib with the current settings.
     * smartLibEnable, nanoCDNHost, zenmetorDomainNames and analyticAddress
     * can be updated using remote config
     */
    public void init() {
        // Releasing first makes each init start from a fresh state, and leaves SmartLib stopped
        // when the config disables it.
        if (SmartLib.getInstance().isInitialized())
            SmartLib.getInstance().release();

        if (!this.smartLibEnable)
            return;

        // When NanoCDN is lost the session is stopped. getSessionUrl then returns the requested
        // URL until a new session is started.
        SmartLib.getInstance().registerNanoCDNReceiver(new SmartLib.NanoCDNReceiver() {
            @Override public void onNanoCDNFound(String address) {
                LOGGER.info(LoggingModuleTag.ZENMETOR_SMARTLIB, "NanoCdn found at "+address);
            }
            @Override public void onNanoCDNLost() {
                LOGGER.error(LoggingModuleTag.ZENMETOR_SMARTLIB, "NanoCdn lost stop streaming session");
                stopStreamingSession();
            }
        });
        // initialize SmartLib with NanoCDN, analytics and domain information
        SmartLib.getInstance().init(context, analyticAddress, nanoCDNHost, zenmetorDomainNames);
        // retry delay for resolving the nanoCDN address
        SmartLib.getInstance().setNanoCDNResolvingRetryDelay(NANO_CDN_RESOLVING_RETRY_DELAY);
        SmartLib.getInstance().setOption(104, true);
        LOGGER.info(LoggingModuleTag.ZENMETOR_SMARTLIB, "setting parameters to smartLib.");

    }

    /**
     * Create a streamingSession and attach player to that session
     * @param playerView dorsafen player attached with current session
     */
    public void startStreamingSession(OTVVideoView playerView) {
        LOGGER.info(LoggingModuleTag.ZENMETOR_SMARTLIB, "Smartlib session starting "+"smartLibEnable="+ this.smartLibEnable);
        // At most one session exists. A call while one exists does nothing, so the first player
        // stays attached.
        if(smartLibEnable && session==null){
            LOGGER.info(LoggingModuleTag.ZENMETOR_SMARTLIB, "creating new streaming session");
            // Create a new streaming session
            session = SmartLib.getInstance().createStreamingSession();
            // attach player to session
            session.attachPlayer(playerView);

            session.setOption(105, true);
            LOGGER.info(LoggingModuleTag.ZENMETOR_SMARTLIB, "Player attached to the session");
        }
    }
    /**
     * Requests the streaming session URL for the given URL.
     * @param requestedUrl url requested by player
     * @return the session url if smartLib is enabled and the session succeeds, else requestedUrl
     */
    public String getSessionUrl(String requestedUrl) {
        boolean isSessionValid = session!=null;
        LOGGER.info(LoggingModuleTag.ZENMETOR_SMARTLIB, "Smartlib invoke getSessionUrl"+", isSessionValid="+isSessionValid);
        if(!smartLibEnable || session==null){
            // not a zenmetor streaming session
            return requestedUrl;
        }

        LOGGER.info(LoggingModuleTag.ZENMETOR_SMARTLIB, "requesting redirect url from streaming session");
        StreamingSessionResult result = session.getURL(requestedUrl);
        // On error the session is stopped and cleared, so later calls return requestedUrl until
        // startStreamingSession runs again.
        if (!result.isError()) {
            return result.getURL();
        } else {
            LOGGER.info(LoggingModuleTag.ZENMETOR_SMARTLIB, "StreamingSessionResult has errors errMsg = " + result.getErrorMessage());
            // session error: destroy streaming session and fall back to the requested url
            stopStreamingSession();
        }
        return requestedUrl;
    }

    /**
     * Stop current streaming session.
     */
    public void stopStreamingSession() {
        // Calling this again after the session is gone only logs.
        if(session==null){
            LOGGER.info(LoggingModuleTag.ZENMETOR_SMARTLIB, "Smartlib stopping streaming session is already null");
            return;
        }
        // Stop and detach player.
        session.stopStreamingSession();
        SmartLib.getInstance().detachPlayer();
        // Clearing session lets startStreamingSession create a new one.
        session = null;
        LOGGER.info(LoggingModuleTag.ZENMETOR_SMARTLIB, "Destroying streaming session");
    }

    @Override
    public void onSubscribe(@NonNull Disposable disposable) {
        LOGGER.info(LoggingModuleTag.ZENMETOR_SMARTLIB,"Listening to remote config changes..");
        subscription = disposable;
    }

    @Override
    public void onNext(@NonNull ReadableMap remoteConfig) {
        LOGGER.info(LoggingModuleTag.ZENMETOR_SMARTLIB,"SmartLib remote configurations updated..");
        // Updates without a "zenmetor" key leave the settings and SmartLib untouched.
        if (!remoteConfig.hasKey("zenmetor")) {
            return;
        }
        ReadableMap zenmetor = Utils.getDynamicAsReadableOrNull(remoteConfig, "zenmetor");
        ReadableMap smartLibConfig = Utils.getDynamicAsReadableOrNull(zenmetor, "smartLib");
        // A missing "enable" keeps the current value, but missing address, domain and host values
        // reset to "".
        boolean smartLibEnable = Utils.getBooleanOrDefault(smartLibConfig, "enable", this.smartLibEnable);
        this.analyticAddress = Utils.getStringOrDefault(smartLibConfig,"analyticsAddress","");
        this.zenmetorDomainNames = Utils.getStringOrDefault(smartLibConfig,"zenmetorDomainNames","");
        this.nanoCDNHost = Utils.getStringOrDefault(smartLibConfig,"nanoCDNHost","");
        this.smartLibEnable = smartLibEnable;
        // init runs on every qualifying update, releasing SmartLib even when no value changed.
        this.init(); // reinitialize smartlib
    }

    @Override
    public void onError(@NonNull Throwable e) {
        LOGGER.critical(LoggingModuleTag.ZENMETOR_SMARTLIB,"SmartLib subscribing error, message = "+e.getMessage());
    }

    @Override
    public void onComplete() {
        LOGGER.info(LoggingModuleTag.ZENMETOR_SMARTLIB,"smartLib subscription ended");
    }

    /**
     * Expects onSubscribe to have run, since subscription is set only there.
     */
    public void onDestroy() {
        this.stopStreamingSession();
        this.subscription.dispose();
        LOGGER.info(LoggingModuleTag.ZENMETOR_SMARTLIB,"SmartLibController destroyed");
    }


}
