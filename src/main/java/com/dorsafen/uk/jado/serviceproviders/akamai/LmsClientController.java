/*
 * Keeps one process-wide controller that follows remote config updates and holds an enabled flag
 * plus a JSON configuration taken from a nested section of each update. The constructor registers
 * the instance as an RxJava Observer with the remote-config emitter, and onSubscribe keeps the
 * Disposable so that release can end the stream later. Each onNext merges rather than replaces: a
 * missing "enable" keeps the previous flag, and an empty "configuration" string keeps the previous
 * JSON. The configuration arrives as hex text of gzip-compressed JSON and is decoded by
 * parseConfigurationAsString.
 */
package com.dorsafen.uk.jado.serviceproviders.akamai;

import android.content.Context;

import com.facebook.react.bridge.ReadableMap;
import com.dorsafen.uk.jado.JadoLogger.Logger4Android;
import com.dorsafen.uk.jado.JadoLogger.LoggingModuleTag;
import com.dorsafen.uk.jado.firebase.FirebaseRemoteConfigEventEmitter;
import com.dorsafen.uk.jado.googleassist.util.CollectionUtil;
import com.dorsafen.uk.jado.util.Utils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.json.JSONException;
import org.json.JSONObject;

public class LmsClientController implements Observer<ReadableMap> {
    private final String TAG = LmsClientController.class.getSimpleName();
    private final Logger4Android LOGGER = Logger4Android.getInstance();

    private boolean enable;
    private JSONObject configuration;
    private Disposable subscription;
    private Context context;



    /**
     * Created on first use, and the first caller's Context is kept for the life of the process, so
     * later calls ignore their argument.
     */
    public static LmsClientController instance;

    public static LmsClientController getInstance(Context context) {
        if (instance == null) {
            instance = new LmsClientController(context);
        }
        return instance;
    }

    private LmsClientController(Context context) {
        this.context = context;
        this.enable = true;

        // observe remote config changes
        FirebaseRemoteConfigEventEmitter.getInstance().addListener(this);
    }

    public void release() {
        if (subscription != null && !subscription.isDisposed()) subscription.dispose();
    }

    public void init() {
    }

    @Override
    public void onSubscribe(Disposable d) {
        subscription = d;
        LOGGER.info(LoggingModuleTag.AKAMAI_LMS, "Listening to remote config changes..");
    }

    @Override
    public void onNext(ReadableMap remoteConfig) {
        LOGGER.info(LoggingModuleTag.AKAMAI_LMS, "Lms is restarting with updated changes");

        // An update without this key leaves both the flag and the configuration untouched.
        if (!remoteConfig.hasKey("akamai")) return;
        ReadableMap akamai = Utils.getDynamicAsReadableOrNull(remoteConfig, "akamai");

        // The current value is the default, so a partial update keeps the flag; for example, an
        // enabled controller stays enabled if "enable" is absent.
        enable = Utils.getBooleanOrDefault(akamai, "enable", enable);
        String configuration = Utils.getStringOrDefault(akamai, "configuration", "");

        if (!CollectionUtil.isEmpty(configuration)) this.configuration = parseConfigurationAsString(configuration);

        LOGGER.info(LoggingModuleTag.AKAMAI_LMS, "Lms is configuration updated " + this.configuration);
    }

    @Override
    public void onError(Throwable e) {
        LOGGER.error(LoggingModuleTag.AKAMAI_LMS, "Lms subscribing error, message = " + e.getMessage());
    }

    @Override
    public void onComplete() {
        LOGGER.info(LoggingModuleTag.AKAMAI_LMS, "Lms subscription ended");
    }

    private JSONObject parseConfigurationAsString(String compressedRemoteConfig) {
        try {
            // Steps run in this order: trim, turn hex into bytes, gunzip, then parse. Unparseable
            // JSON yields an empty object, which replaces the previous configuration.
            byte[] uncompressedConfig = Utils.gzipUncompress(Utils.hexStringToByteArray(compressedRemoteConfig.trim()));
            return new JSONObject(new String(uncompressedConfig));
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    public void stopPlayerSession() {
    }

    public String play(String originUrl) {
        return originUrl;
    }
}
