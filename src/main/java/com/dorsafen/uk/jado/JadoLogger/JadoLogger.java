/*
 * Bridges logging between React Native scripts and Android. Four methods write straight to the
 * Android log under a caller-given tag. setLoggingLevel and loadFromPlatformConfig push per-module
 * levels into the shared Logger4Android singleton, and both read the same shape: an "android"
 * array of {module, logLevel} entries. The script passes that shape in a map, and initialize reads
 * it from the platform config's "logLevel" object. collectLogs reads this process's logcat on a
 * pool thread, gets the result back through a LogCollectorCallback, and settles the caller's
 * promise on the UI queue thread. The pool is shut down when the React instance is destroyed.
 */
package com.dorsafen.uk.jado.JadoLogger;

import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.dorsafen.uk.jado.config.Config;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class JadoLogger extends ReactContextBaseJavaModule {

    private final String KEY_ANDROID = "android";
    private final String KEY_MODULE = "module";
    private final String KEY_LOG_LEVEL = "logLevel";
    /**
     * Two workers, so at most two logcat reads run at once; further requests wait in the queue.
     */
    private final ExecutorService executorService = Executors.newFixedThreadPool(2);

    JadoLogger(ReactApplicationContext reactApplicationContext) {
        super(reactApplicationContext);

    }

    /**
     * Unlike Logger4Android, these four methods ignore per-module levels and always write.
     */
    @ReactMethod
    public void error(String tag, String message) {
        Log.e(tag, message);
    }

    @ReactMethod
    public void info(String tag, String message) {
        Log.i(tag, message);
    }

    @ReactMethod
    public void warning(String tag, String message) {
        Log.w(tag, message);
    }

    @ReactMethod
    public void debug(String tag, String message) {
        Log.d(tag, message);
    }

    @ReactMethod
    public void setLoggingLevel(ReadableMap config) {
        ReadableArray androidConfigArray = null;
        if (config != null) {
            if (config.hasKey(KEY_ANDROID)){
                androidConfigArray = config.getArray(KEY_ANDROID);
            }
        }
        if (androidConfigArray != null) {
            // Null entries and entries missing either key are skipped. An unknown module name
            // parses to null, which updateLoggingLevel ignores, and an unknown level parses to
            // ERROR.
            for (int i = 0; i < androidConfigArray.size(); i++) {
                ReadableMap readableMap = androidConfigArray.getMap(i);
                if (readableMap != null && readableMap.hasKey(KEY_MODULE) && readableMap.hasKey(KEY_LOG_LEVEL)){
                    String moduleName = readableMap.getString(KEY_MODULE);
                    String loggingLevel = readableMap.getString(KEY_LOG_LEVEL);
                    LoggingModuleTag moduleTag = LoggingModuleTag.parse(moduleName);
                    LoggingLevel level = LoggingLevel.parse(loggingLevel);
                    Logger4Android.getInstance().updateLoggingLevel(moduleTag,level);
                }
            }
        }
    }

    @ReactMethod
    public void collectLogs(Promise logCatReaderPromise) {

        // Both paths go through sendResult, where an empty result string stands for failure.
        LogCollectorCallback logCollectorCallback = new LogCollectorCallback() {

            @Override
            public void onComplete(String result, Promise callerPromise) {
                sendResult(callerPromise,result,null);
            }

            @Override
            public void onError(IOException error, Promise callerPromise) {
                sendResult(callerPromise,"",error);
            }

        };
        LogcatReader logcatReader = new LogcatReader(logCollectorCallback,logCatReaderPromise);
        // The read runs on a pool thread, so the bridge call returns at once and the promise
        // settles later.
        executorService.submit(logcatReader);
    }

    private void sendResult(Promise resultCallback, String result, Throwable throwable) {
        // The promise is settled from the UI queue thread, not from the pool thread that produced
        // the result.
        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                // An empty result rejects with the given throwable, so a successful read that
                // yielded no lines also takes this branch; any other text resolves as a map {logs:
                // text}.
                if (result.isEmpty()) {
                    resultCallback.reject(throwable);
                } else {
                    WritableMap writableMap = new WritableNativeMap();
                    writableMap.putString("logs", result);
                    resultCallback.resolve(writableMap);
                }
            }
        });
    }

    @Override
    public void initialize() {
        super.initialize();
        // Levels from the platform config are applied once, when React initializes the module.
        loadFromPlatformConfig();
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        // shutdownNow interrupts running readers, which LogcatReader checks between lines.
        executorService.shutdownNow();
    }

    public void loadFromPlatformConfig(){
        JSONArray androidConfigArray = null;
        try {
            JSONObject jsonObject = Config.getPlatformConfig(getReactApplicationContext());
            JSONObject logLevelConfig = null;
            if (jsonObject != null){
                if (jsonObject.has("logLevel")){
                    logLevelConfig = jsonObject.getJSONObject("logLevel");
                }
            }
            // A missing config is only logged, and nothing is applied after it.
            if (logLevelConfig == null){
                Logger4Android.getInstance().error(LoggingModuleTag.UTILS,"Reading logLevelConfig is null ");
            }
            if (logLevelConfig != null && logLevelConfig.has(KEY_ANDROID)){
                androidConfigArray = logLevelConfig.getJSONArray(KEY_ANDROID);
            }
            if (androidConfigArray == null){
                Logger4Android.getInstance().info(LoggingModuleTag.UTILS,"Reading androidConfigArray is null ");
            }
            if (androidConfigArray != null) {
                for (int i = 0; i < androidConfigArray.length(); i++) {
                    // Unlike the script path, a missing key here throws, and the catch ends the
                    // loop, so later entries are not applied.
                    JSONObject moduleConfig = (JSONObject) androidConfigArray.get(i);
                    String moduleName = moduleConfig.getString(KEY_MODULE);
                    String loggingLevel = moduleConfig.getString(KEY_LOG_LEVEL);
                    LoggingModuleTag moduleTag = LoggingModuleTag.parse(moduleName);
                    LoggingLevel level = LoggingLevel.parse(loggingLevel);
                    Logger4Android.getInstance().updateLoggingLevel(moduleTag, level);
                    Logger4Android.getInstance().info(LoggingModuleTag.UTILS,moduleName+" "+loggingLevel);
                }
            }
        }catch (Exception anyException){
            // Any read or parse failure is logged at ERROR under UTILS and swallowed, so
            // initialize never fails because of config.
            Logger4Android.getInstance().error(LoggingModuleTag.UTILS,"Error while initializing modules error="+anyException.getMessage());
        }
    }

    @NonNull
    @Override
    public String getName() {
        return "JadoLogger";
    }
}
