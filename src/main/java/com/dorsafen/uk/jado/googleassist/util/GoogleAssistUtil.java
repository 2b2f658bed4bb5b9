/*
 * Holds the Google Assist configuration in static fields filled from the shared dynamic config
 * map: base URLs, feature flags, image content and image types, and a locale chosen from the
 * stored language code. getInstance creates the single instance on first use and calls
 * readConfiguration whenever the server URL is still empty, so a read that left it empty is
 * repeated on the next call. Static and instance getters read the same static fields, which keep
 * their defaults (null or false) until a read sets them.
 */
package com.dorsafen.uk.jado.googleassist.util;

import android.util.Log;

import com.facebook.react.bridge.ReadableMap;
import com.dorsafen.uk.jado.config.DynamicConfigProvider;
import com.dorsafen.uk.jado.storage.LocalStorageHandler;

public class GoogleAssistUtil {

    private static GoogleAssistUtil sInstance;

    private static String serverUrl;
    private static String locale;
    private static boolean isMDSTokenEnabled;
    private static boolean isGoogleAssistEnabled;
    private static boolean isIHSEnabled;
    private static boolean isIMDSEnabled;
    private static boolean isSearchFacadeEnabled;

    private static String ihsBaseUrl;

    private static String imageServiceBaseUrl;
    private static String imdsContentType;
    private static String imdsImageType;


    private GoogleAssistUtil() {

    }

    /**
     * Synchronized, so concurrent first calls create one instance and run only one read through
     * this path; an empty server URL is taken to mean configuration is not loaded yet.
     */
    public static synchronized GoogleAssistUtil getInstance() {
        if (sInstance == null) {
            sInstance = new GoogleAssistUtil();
        }

        if (CollectionUtil.isEmpty(serverUrl)) {
            sInstance.readConfiguration();
        }

        return sInstance;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getLocale() {
        return locale;
    }

    public boolean isIsMDSTokenEnabled() {
        return isMDSTokenEnabled;
    }

    public boolean isIsGoogleAssistEnabled() {
        return isGoogleAssistEnabled;
    }

    public static String getIhsBaseUrl() {
        return ihsBaseUrl;
    }
    public static String getImageServiceBaseUrl() { return imageServiceBaseUrl; }

    public static String getImdsContentType() {
        return imdsContentType;
    }

    public static String getImdsImageType() { return imdsImageType; }

    public static boolean isIMDSEnabled() {
        return isIMDSEnabled;
    }

    public static boolean isIsSearchFacadeEnabled() {
        return isSearchFacadeEnabled;
    }

    /**
     * Reads keys one after another; an exception stops the read at that point, so fields assigned
     * before it hold new values while later ones, including the search facade flag and the locale,
     * keep their previous values. The exception is only logged, so callers see no error.
     */
    public void readConfiguration() {

        try {
            DynamicConfigProvider configProvider = DynamicConfigProvider.getInstance();
            ReadableMap configMap = configProvider.getConfigMap();

            serverUrl = configMap.getString("baseUrl");
            ihsBaseUrl = configMap.getString("ihsBaseUrl");
            imageServiceBaseUrl = configMap.getString("imageServiceBaseUrl");

            // Each feature flag comes from the nested "features" map, fetched again for every
            // flag.
            isMDSTokenEnabled = configMap.getMap("features").getBoolean("MDS_TOKEN");
            isGoogleAssistEnabled = configMap.getMap("features").getBoolean("GOOGLE_ASSIST");
            isIHSEnabled = configMap.getMap("features").getBoolean("IHS");
            isIMDSEnabled = configMap.getMap("features").getBoolean("IMAGE_SERVICE");
            imdsContentType = configMap.getMap("contentTypeConfig").getString("global");
            imdsImageType = configMap.getMap("imageTypeConfig").getString("GoogleAssist");
            isSearchFacadeEnabled = configMap.getMap("features").getBoolean("SEARCH_FACADE");

            // The locale is set last, from the language code stored by the app, using the same
            // config map.
            setLocale(LocalStorageHandler.getInstance().getString("@dorsafen.com-ion:language_code"), configMap);

        }
        catch(Exception exception) {
            Log.e("GoogleAssist", "Exception in reading platformconfig.json for android " + exception.getMessage());
        }
    }

    /**
     * Maps a language code to a locale through the config's "localeMap": fr, es and ar use their
     * own keys, while en uses the "en-GB" key. Any other code leaves locale unchanged; a null code
     * makes the switch throw, which is caught and logged.
     */
    public static void setLocale(String languageCode, ReadableMap config) {
        try {
            switch(languageCode) {
                case "fr" :
                {
                    locale = config.getMap("localeMap").getString("fr");
                    break;
                }
                case "es" :
                {
                    locale = config.getMap("localeMap").getString("es");
                    break;
                }
                case "ar" :
                {
                    locale = config.getMap("localeMap").getString("ar");
                    break;
                }
                case "en" :
                {
                    locale = config.getMap("localeMap").getString("en-GB");
                    break;
                }
            }
        }
        catch (Exception exception) {
            Log.e("GoogleAssist", "Exception in setLocale " + exception);
        }
    }
}
