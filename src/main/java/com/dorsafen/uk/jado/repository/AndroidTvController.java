/*
 * React Native module for Android TV that fetches home-screen rail content, clears recommendations
 * on sign-out, and moves accessibility focus to a view. initialize reads baseUrl, the
 * HOME_SCREEN_RECOMMENDATIONS flag, the template id and ihsBaseUrl from the platform config into
 * fields. fetchRailsData and doSignOutOperation act only when that flag is true. fetchRailsData
 * builds a new RepositoryManager and RailsContentModel on each call and passes
 * getRailsDataFromServer the stored language code, mapped through the config's localeMap.
 */
package com.dorsafen.uk.jado.repository;

import android.app.Activity;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.views.view.ReactViewGroup;
import com.dorsafen.uk.jado.config.Config;
import com.dorsafen.uk.jado.repository.api.ApiProvider;
import com.dorsafen.uk.jado.repository.api.repository.RepositoryManager;
import com.dorsafen.uk.jado.repository.model.RailsContentModel;
import com.dorsafen.uk.jado.repository.model.RecommendationsHandlerAndroidTv;
import com.dorsafen.uk.jado.storage.LocalStorageHandler;

import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidTvController extends ReactContextBaseJavaModule implements LifecycleEventListener {

    private static final Logger LOGGER = Logger.getLogger(AndroidTvController.class.getName());
    private static final String TAG = AndroidTvController.class.getName();
    private static int count = 1;
    private ReactApplicationContext reactApplicationContext;
    private String baseUrl;
    private String templateId;
    private String ihsBaseUrl;
    /**
     * Defaults to false, so if reading the config fails, fetching and sign-out do nothing.
     */
    private boolean isHomeScreenRecommendationsEnabled;

    /**
     * Private; instances come from create.
     */
    private AndroidTvController(ReactApplicationContext reactContext) {
        super(reactContext);
        reactApplicationContext = reactContext;
    }

    public static AndroidTvController create(ReactApplicationContext reactApplicationContext) {
        return new AndroidTvController(reactApplicationContext);
    }

    @Override
    public void initialize() {
        super.initialize();
        readPlatformConfig();
    }

    /**
     * Any exception, such as a missing key or a wrong type, is logged and swallowed. Fields
     * assigned before the failing key keep their new values, and later ones keep their old values.
     * Example: if "homescreenTemplateId" is missing, baseUrl and the flag are set, but templateId
     * and ihsBaseUrl are unchanged.
     */
    private void readPlatformConfig() {
        try {
            JSONObject config = Config.getPlatformConfig(getReactApplicationContext());
            // The cast throws if "baseUrl" is not a string; the catch below handles it.
            baseUrl = (String) config.get("baseUrl");
            JSONObject featuresObj = (JSONObject) config.get("features");
            isHomeScreenRecommendationsEnabled = featuresObj.getBoolean("HOME_SCREEN_RECOMMENDATIONS");
            templateId = config.getString("homescreenTemplateId");
            ihsBaseUrl = config.getString("ihsBaseUrl");
        } catch (Exception ex) {
            Log.d(TAG, "" + ex);
        }
    }

    @ReactMethod
    public void fetchRailsData() throws JSONException {
        Log.d(TAG, "Debug fetchRailsData: " + isHomeScreenRecommendationsEnabled + " fromJobScheduler :" + false);
        // Becomes "true" only when the flag was false on entry, so a call that had to reload the
        // config reports itself to getRailsDataFromServer as coming from the job scheduler.
        String fromJobScheduler = "false";
        if (!isHomeScreenRecommendationsEnabled) {
            readPlatformConfig();
            fromJobScheduler = "true";
            Log.d(TAG, "Debug readPlatformConfig: " + isHomeScreenRecommendationsEnabled + " fromJobScheduler :" + true);
        }
        // Checked again after the reload; if the flag is still false, nothing is fetched.
        if (isHomeScreenRecommendationsEnabled) {
            // The config is read again here only to supply localeMap to getLocale.
            JSONObject config = Config.getPlatformConfig(getReactApplicationContext());
            RepositoryManager repositoryManager = new RepositoryManager(ApiProvider.getApiManager(baseUrl));
            RailsContentModel railsContent = new RailsContentModel(repositoryManager);
            // An unrecognised stored code maps to an empty locale.
            String ionLanguageCode = getLocale(LocalStorageHandler.getInstance().getString("@dorsafen.com-ion:language_code"), config);
            railsContent.getRailsDataFromServer(templateId, ionLanguageCode, ihsBaseUrl, Boolean.parseBoolean(fromJobScheduler));
            Log.d(TAG, "Debug fetchRailsData: " + count);
        }
    }

    @ReactMethod
    public void doSignOutOperation() {
        Log.d(TAG, " doSignOutOperation: " + isHomeScreenRecommendationsEnabled);
        // Like fetchRailsData this needs the flag to be true, but it never reloads the config, so
        // it does nothing while the flag is false.
        if (isHomeScreenRecommendationsEnabled) {
            RecommendationsHandlerAndroidTv.getInstance(null).insertIonRecommendations(false, true);
        }
    }

    @ReactMethod
    public void setAccessibilityViewFocus(final int viewId) {
        try {
            // With no current activity this call throws, the catch below swallows it, and nothing
            // happens.
            getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Read again on the UI thread, since the activity may change between posting
                    // and running.
                    Activity activity = getReactApplicationContext().getCurrentActivity();
                    if (activity != null) {
                        Log.d(TAG, "run: setCurrentFocusItem viewId " + viewId);
                        // instanceof is false for both a missing view and a non-ReactViewGroup
                        // view, so only React view groups take focus.
                        if (activity.findViewById(viewId) instanceof ReactViewGroup) {
                            ReactViewGroup view = activity.findViewById(viewId);
                            if (view != null) {
                                // Accessibility focus moves to the view first, then
                                // TYPE_VIEW_SELECTED is sent for it.
                                view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
                                view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
                            }
                        }
                    }
                }
            });
        } catch (Exception ignored) {
        }

    }

    /**
     * Worked examples: "fr" returns localeMap["fr"], "en" returns localeMap["en-GB"], and "de"
     * returns "". A null code, or a missing localeMap or key, throws inside the try, is logged,
     * and returns "".
     */
    private String getLocale(String langCode, JSONObject config) {
        String locale = "";
        try {
            JSONObject localeMap;
            switch (langCode) {
                case "fr":
                    localeMap = (JSONObject) config.get("localeMap");
                    locale = localeMap.getString(langCode);
                    break;
                case "es":
                    localeMap = (JSONObject) config.get("localeMap");
                    locale = localeMap.getString(langCode);
                    break;
                case "ar":
                    localeMap = (JSONObject) config.get("localeMap");
                    locale = localeMap.getString(langCode);
                    break;
                case "en":
                    localeMap = (JSONObject) config.get("localeMap");
                    // For "en" the key "en-GB" is read, not "en".
                    locale = localeMap.getString("en-GB");
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            Log.e(TAG, "Exception in setLocale " + ex);
        }
        return locale;
    }

    @Override
    public String getName() {
        return "AndroidTvController";
    }

    /**
     * Host lifecycle callbacks are left empty; this module does nothing on resume, pause or
     * destroy.
     */
    @Override
    public void onHostResume() {
    }

    @Override
    public void onHostPause() {
    }

    @Override
    public void onHostDestroy() {
    }
}
