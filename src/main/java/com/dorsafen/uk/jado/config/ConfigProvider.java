/*
 * A React Native module that passes the app's JSON configuration to JS. The platform section comes
 * from the Config singleton. The other sections are read from raw resources by name through the
 * static mainActivity reference, converted to React maps and cached in fields. getConfig and
 * readDynamicConfig load every section, push each into DynamicConfigProvider and return them to
 * JS, getConfig through a positional callback and readDynamicConfig through a promise keyed by
 * section name. setMainActivityRef must run before any resource is read, and getInstance returns
 * null until create has run.
 */
package com.dorsafen.uk.jado.config;

import android.util.Log;

import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.dorsafen.uk.jado.MainActivity;
import com.dorsafen.uk.jado.info.Device;
import com.dorsafen.uk.jado.notifications.util.AdmPushNotificationInitializer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigProvider extends ReactContextBaseJavaModule {
    private static final String TAG = "ConfigProvider";
    
    /**
     * The parsed platform section, taken from Config once in the constructor and not reloaded
     * afterwards.
     */
    private JSONObject configInJson = null;

    /**
     * The most recently loaded section maps, overwritten by each getConfig or readDynamicConfig
     * call and handed to DynamicConfigProvider.
     */
    private ReadableMap configMap = null;
    private ReadableMap uiConfig = null;
    private ReadableMap adsConfig = null;
    private ReadableMap railsLayout = null;
    private ReadableMap localizationMap = null;
    private ReadableMap tvRatings = null;
    private ReadableMap movieRatings = null;
    private ReadableMap customStrings = null;
    private ReadableMap versions = null;

    private ReadableMap firstLaunchGuide = null;

    private ReadableMap userAgreementStrings = null;

    /**
     * Set only by readDynamicConfig, and only for sections supplied in its argument; a section
     * read from a resource leaves the matching field unchanged.
     */
    private JSONObject configObj = null;
    private JSONObject uiThemeObj = null;

    private JSONObject adsObj = null;

    private JSONObject layoutsObj = null;
    private JSONObject localizationObj = null;
    private JSONObject tvratingsObj = null;
    private JSONObject movieratingsObj = null;
    private JSONObject customStringsObj = null;

    private JSONObject versionsObj = null;

    private JSONObject firstLaunchGuideObj = null;

    private JSONObject userAgreementObj = null;

    private WritableNativeMap promiseMap = null;

    private static ConfigProvider instance;
    private static ReactActivity mainActivity;

    private ConfigProvider(ReactApplicationContext reactContext) {
        super(reactContext);

        instance = this;
        configInJson = Config.getInstance(reactContext).getPlatformConfig();
    }

    public static void setMainActivityRef(ReactActivity ref) {
        ConfigProvider.mainActivity = ref;
    }

    /**
     * Returns the existing module when there is one, so the context passed on later calls is
     * unused; the constructor itself stores each new object in instance.
     */
    public static ConfigProvider create(ReactApplicationContext reactContext) {

        if (instance != null) {
            return instance;
        }

        return new ConfigProvider(reactContext);
    }

    /**
     * Null until create has run once.
     */
    public static ConfigProvider getInstance() {
        return instance;
    }

    /**
     * The callback's first argument is an error flag. On success it is FALSE, followed by twelve
     * values in a fixed order that JS must read by position. On failure only TRUE is passed. A
     * missing or invalid resource does not fail the call, because getFileJsonObject returns null
     * for it, so that slot is null.
     */
    @ReactMethod
    public void getConfig(Callback callback) {
        try {
            configMap = JsonConverter.convertJsonToMap(configInJson);
            uiConfig = getFileJsonObject("ui_theme");
            adsConfig = getFileJsonObject("ads");

            railsLayout = getFileJsonObject("layouts");
            localizationMap = getFileJsonObject("localization");
            tvRatings = getFileJsonObject("tvratings");
            movieRatings = getFileJsonObject("movieratings");
            customStrings = getFileJsonObject("custom_strings");
            versions = getFileJsonObject("versions");
            firstLaunchGuide = getFileJsonObject("first_launch_guide");
            userAgreementStrings = getFileJsonObject("user_agreement");
            boolean isHevcSupported = Device.isHevcSupported();

            // DynamicConfigProvider is updated before the callback runs, so native code reading it
            // already sees the new sections when JS receives them.
            DynamicConfigProvider.getInstance().setHevcSupported(isHevcSupported);
            DynamicConfigProvider.getInstance().setConfigMap(configMap);
            DynamicConfigProvider.getInstance().setUiConfig(uiConfig);
            DynamicConfigProvider.getInstance().setAdsConfig(adsConfig);
            DynamicConfigProvider.getInstance().setRailsLayout(railsLayout);
            DynamicConfigProvider.getInstance().setLocalizationMap(localizationMap);
            DynamicConfigProvider.getInstance().setTvRatings(tvRatings);
            DynamicConfigProvider.getInstance().setMovieRatings(movieRatings);
            DynamicConfigProvider.getInstance().setCustomStrings(customStrings);
            DynamicConfigProvider.getInstance().setVersions(versions);
            DynamicConfigProvider.getInstance().setFirstLaunchGuide(firstLaunchGuide);
            DynamicConfigProvider.getInstance().setUserAgreementStrings(userAgreementStrings);

            callback.invoke(Boolean.FALSE, configMap, localizationMap, tvRatings, movieRatings, customStrings, versions, firstLaunchGuide, uiConfig, userAgreementStrings, railsLayout, isHevcSupported, adsConfig);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            callback.invoke(Boolean.TRUE);
        }
    }

    /**
     * Runs on the JS thread and returns its value directly; each call converts configInJson
     * afresh, and a conversion failure returns null to JS instead of throwing.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableMap getPlatformConfig() {
        try {
            return JsonConverter.convertJsonToMap(configInJson);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Reads the versions resource on each call rather than using the cached versions field, so it
     * does not depend on getConfig having run; null if the resource is absent or not valid JSON.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableMap getVersions() {
        try {
            return getFileJsonObject("versions");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Works like getVersions but for the sentry_config resource, with null when that resource is
     * absent or invalid.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableMap getSentryConfig() {
        try {
            return getFileJsonObject("sentry_config");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }

    public JSONObject getPlatformConfigAsJson() {
        return configInJson;
    }

    /**
     * Resolves the name to a raw resource id in mainActivity's package and reads the resource as
     * UTF-8, joining lines without their breaks. A name with no resource gives id 0, so
     * openRawResource throws, and the method logs the error and returns null. The finally block
     * closes both streams on every path.
     */
    private static StringBuilder readFileContents(String configFile) {
        InputStream inputStream = null;
        BufferedReader streamReader = null;
        try {
            inputStream = mainActivity.getResources().openRawResource(mainActivity.getResources().getIdentifier(configFile, "raw", mainActivity.getPackageName()));
            streamReader = new BufferedReader(
                    new InputStreamReader(inputStream, "UTF-8"));
            StringBuilder stringBuilder = new StringBuilder();
            String inputStr;

            while ((inputStr = streamReader.readLine()) != null) {
                stringBuilder.append(inputStr);
            }
            return stringBuilder;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            closeStreams(inputStream, streamReader);
        }
        return null;
    }

    /**
     * Closes the reader first and then the stream, each in its own try, so a failing close does
     * not skip the other; closing the reader also closes the stream under it, so the second close
     * acts on an already closed stream.
     */
    private static void closeStreams(final InputStream ins, final BufferedReader streamReader) {
        if (streamReader != null) {
            try {
                streamReader.close();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        if (ins != null) {
            try {
                ins.close();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Static form for native callers that returns the plain JSONObject; null when the resource is
     * missing or does not hold a JSON object.
     */
    public static JSONObject getFileAsJson(String configFile) {
        try {
            StringBuilder stringBuilder = readFileContents(configFile);
            if (stringBuilder != null) {
                return new JSONObject(stringBuilder.toString());
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * Uses the same reading path as getFileAsJson but converts the result to a React map; every
     * failure is logged and turned into null, which callers pass on as a null section rather than
     * an error.
     */
    private WritableMap getFileJsonObject(String configFile) {
        try {
            final StringBuilder stringBuilder = readFileContents(configFile);
            if (stringBuilder != null) {
                JSONObject jsonObject = new JSONObject(stringBuilder.toString());
                return JsonConverter.convertJsonToMap(jsonObject);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * For each section, a JSON object under that section's key in config takes precedence;
     * otherwise the bundled raw file of the same name is used. A key with a non-object value
     * throws JSONException, which rejects the promise.
     */
    @ReactMethod
    public void readDynamicConfig(ReadableMap config ,Promise promise) {
        try {
            JSONObject configJson = JsonConverter.toJsonObject(config);
            //Parsing of all available json files for UI
            if(configJson.has("platformconfig")) {
                configObj = configJson.getJSONObject("platformconfig");
                configMap = JsonConverter.convertJsonToMap(configObj);
            } else {
                // Falls back to the raw platformconfig resource, the same one Config reads, but
                // parses it again instead of reusing configInJson.
                configMap = getFileJsonObject("platformconfig");
            }
            if(configJson.has("ui_theme")) {
                uiThemeObj = configJson.getJSONObject("ui_theme");
                uiConfig = JsonConverter.convertJsonToMap(uiThemeObj);
            } else {
                uiConfig = getFileJsonObject("ui_theme");
            }
            if(configJson.has("ads")) {
                adsObj = configJson.getJSONObject("ads");
                adsConfig = JsonConverter.convertJsonToMap(adsObj);
            } else {
                adsConfig = getFileJsonObject("ads");
            }
            if(configJson.has("layouts")) {
                layoutsObj = configJson.getJSONObject("layouts");
                railsLayout = JsonConverter.convertJsonToMap(layoutsObj);
            } else {
                railsLayout = getFileJsonObject("layouts");
            }
            if(configJson.has("localization")) {
                localizationObj = configJson.getJSONObject("localization");
                localizationMap = JsonConverter.convertJsonToMap(localizationObj);
            } else {
                localizationMap = getFileJsonObject("localization");
            }
            if(configJson.has("tvratings")) {
                tvratingsObj = configJson.getJSONObject("tvratings");
                tvRatings = JsonConverter.convertJsonToMap(tvratingsObj);
            } else {
                tvRatings = getFileJsonObject("tvratings");
            }

            if(configJson.has("movieratings")) {
                movieratingsObj = configJson.getJSONObject("movieratings");
                movieRatings = JsonConverter.convertJsonToMap(movieratingsObj);
            } else {
                movieRatings = getFileJsonObject("movieratings");
            }

            if(configJson.has("custom_strings")) {
                customStringsObj = configJson.getJSONObject("custom_strings");
                customStrings = JsonConverter.convertJsonToMap(customStringsObj);
            } else {
                customStrings = getFileJsonObject("custom_strings");
            }
            if(configJson.has("versions")) {
                versionsObj = configJson.getJSONObject("versions");
                versions = JsonConverter.convertJsonToMap(versionsObj);
            } else {
                versions = getFileJsonObject("versions");
            }

            if(configJson.has("first_launch_guide")) {
                firstLaunchGuideObj = configJson.getJSONObject("first_launch_guide");
                firstLaunchGuide = JsonConverter.convertJsonToMap(firstLaunchGuideObj);
            } else {
                firstLaunchGuide = getFileJsonObject("first_launch_guide");
            }

            if(configJson.has("user_agreement")) {
                userAgreementObj = configJson.getJSONObject("user_agreement");
                userAgreementStrings = JsonConverter.convertJsonToMap(userAgreementObj);
            } else {
                userAgreementStrings = getFileJsonObject("user_agreement");
            }

            // Every section is pushed to DynamicConfigProvider before the
            // keepWatchingTimeoutInMillis check below, so if that check throws,
            // DynamicConfigProvider already holds the new sections while the promise is rejected.
            boolean isHevcSupported = Device.isHevcSupported();
            DynamicConfigProvider.getInstance().setHevcSupported(isHevcSupported);
            DynamicConfigProvider.getInstance().setConfigMap(configMap);
            DynamicConfigProvider.getInstance().setUiConfig(uiConfig);
            DynamicConfigProvider.getInstance().setAdsConfig(adsConfig);
            DynamicConfigProvider.getInstance().setRailsLayout(railsLayout );
            DynamicConfigProvider.getInstance().setLocalizationMap(localizationMap);
            DynamicConfigProvider.getInstance().setTvRatings(tvRatings);
            DynamicConfigProvider.getInstance().setMovieRatings(movieRatings );
            DynamicConfigProvider.getInstance().setCustomStrings(customStrings);
            DynamicConfigProvider.getInstance().setVersions(versions);
            DynamicConfigProvider.getInstance().setFirstLaunchGuide(firstLaunchGuide);
            DynamicConfigProvider.getInstance().setUserAgreementStrings(userAgreementStrings);

            // platformconfig must hold an integer keepWatchingTimeoutInMillis. A missing key or a
            // null configMap throws here, and the promise is rejected instead of resolved.
            MainActivity.updateKeepWatchingTimeOut(configMap.getInt("keepWatchingTimeoutInMillis"));

            // The keys match the section names accepted in the argument, with isHevcSupported
            // added as a boolean entry.
            promiseMap = new WritableNativeMap();
            promiseMap.putMap("platformconfig", configMap);
            promiseMap.putMap("ui_theme", uiConfig);
            promiseMap.putMap("ads", adsConfig);
            promiseMap.putMap("layouts", railsLayout);
            promiseMap.putMap("localization", localizationMap);
            promiseMap.putMap("tvratings", tvRatings);
            promiseMap.putMap("movieratings", movieRatings);
            promiseMap.putMap("custom_strings", customStrings);
            promiseMap.putMap("versions", versions);
            promiseMap.putMap("first_launch_guide", firstLaunchGuide);
            promiseMap.putMap("user_agreement", userAgreementStrings);
            promiseMap.putBoolean("isHevcSupported", isHevcSupported);

            promise.resolve(promiseMap);

        } catch (Exception e) {
            // Any failure, such as a section of the wrong type, a missing timeout or a conversion
            // error, rejects the promise with that exception; fields assigned before the failure
            // keep their new values.
            promise.reject(e);
        }
    }

    /**
     * Parses the resource as a JSON array and converts each element by serialising it and parsing
     * it again as an object; if any element is not an object that parse throws and the whole
     * method returns null.
     */
    private WritableArray getFileJsonArray(String configFile) {
        try {
            final StringBuilder stringBuilder = readFileContents(configFile);
            if (stringBuilder != null) {
                JSONArray jsonArray = new JSONArray(stringBuilder.toString());

                WritableArray writableArray = new WritableNativeArray();
                for(int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                    writableArray.pushMap(JsonConverter.convertJsonToMap(jsonObject));
                }
                return writableArray;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * Passes the boolean from AdmPushNotificationInitializer.isADMAvailable to the callback as its
     * only argument.
     */
    @ReactMethod
    public void isFireOS(Callback callback){
        Log.d(TAG, "isFireOS: ");
        callback.invoke(AdmPushNotificationInitializer.isADMAvailable());
    }

    /**
     * The module name JS uses to reach these methods.
     */
    @Override
    public String getName() {
        return "ConfigProvider";
    }
}
