/*
 * Hosts the React Native app and turns Android events into events for it. Incoming intents are
 * matched against a custom intent table from platform config and become synthetic key presses,
 * channel switches or launch-content events. Sensor and configuration changes become orientation
 * events sent through the player controller. Lifecycle callbacks drive an idle timer: onStart
 * enqueues a delayed WorkManager job, and when it succeeds key handling moves into the
 * keep-watching state and a prompt is emitted; onStop hides the prompt, cancels the job and
 * returns to the normal state. Every key event passes through the current State before normal
 * dispatch, and the delegate waits for config on a timer thread before filling the static fields
 * the class shares.
 */
package com.dorsafen.uk.jado;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.dorsafen.uk.jado.ExoPlayer.ExoPlayerController;
import com.dorsafen.uk.jado.LocalNotifications.LaunchContentEmitter;
import com.dorsafen.uk.jado.LocalNotifications.TvReminderNotification;
import com.dorsafen.uk.jado.zenmetor.SmartLibController;
import com.dorsafen.uk.jado.config.Config;
import com.dorsafen.uk.jado.config.ConfigProvider;
import com.dorsafen.uk.jado.database.IonDatabase;
import com.dorsafen.uk.jado.deeplinking.DeepLinkingHelper;
import com.dorsafen.uk.jado.deviceInformation.DeviceInformationProvider;
import com.dorsafen.uk.jado.keepwatching.KeepWatchingWorker;
import com.dorsafen.uk.jado.keepwatching.state.KeepWatchingState;
import com.dorsafen.uk.jado.keepwatching.state.NormalState;
import com.dorsafen.uk.jado.keepwatching.state.State;
import com.dorsafen.uk.jado.notifications.view.NotificationHandler;
import com.dorsafen.uk.jado.repository.AndroidTvController;
import com.dorsafen.uk.jado.repository.model.RecommendationsHandlerAndroidTv;
import com.dorsafen.uk.jado.repository.service.RecommendationsJobScheduler;
import com.dorsafen.uk.jado.repository.services.MyAccessibilityService;
import com.dorsafen.uk.jado.serviceproviders.akamai.LmsClientController;
import com.dorsafen.uk.jado.storage.LocalStorage;
import com.dorsafen.uk.jado.storage.LocalStorageHandler;
import com.dorsafen.uk.jado.googleassist.util.CollectionUtil;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import dorsafen.otv.sdk.OTVSDK;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ReactActivity {
  private static final Logger LOGGER = Logger.getLogger(MainActivity.class.getName());
  /**
   * Preference keys under which launchContent stores the last requested content id, type, launch
   * source and URI in the default shared preferences.
   */
  public static String LAUNCH_CONTENT_ID = "launchContentId";
  public static String LAUNCH_CONTENT_TYPE = "launchContentType";
  public static String LAUNCH_TYPE = "launchType";
  public static String LAUNCH_URI = "launchUri";
  public static String EMPTY_CONTENT_ID = "empty";
  private static boolean isNetflixPADIEnabled;
  /**
   * Custom intent table from the "customIntents" section of platform config, shared by all
   * instances. getJSONDataFromIntent fills it on its first lookup if the delegate has not yet done
   * so, and the delegate's later read replaces it.
   */
  private static JSONObject customIntentObject;

  /**
   * Last orientation name sent to React; the listener emits only when a newly computed name
   * differs from it.
   */
  private String deviceOrientation = "PORTRAIT";
  private OrientationEventListener orientationListener;
  /**
   * Start time of the last reminder passed to TvReminderNotification, so a repeated delivery of
   * the same finished work is not handled twice.
   */
  private long timeToGetReminderData = 0;
  private WorkManager keepWatchingManager;
  /**
   * Idle delay in milliseconds before the keep-watching job fires; zero or less disables the job
   * in handleKeepWatching. It is static, so updateKeepWatchingTimeOut can change it without an
   * instance.
   */
  private static int keepWatchingTimeOut;
  private NotificationHandler notificationHandler;
  private IonDatabase mIonDatabase;
  public boolean isAppInBackground = false;
  private boolean isAppInForeground = false;
  /**
   * Current key-handling state: normalState after onCreate, keepWatchingState once the idle job
   * succeeds, and normalState again on onStop.
   */
  private State appState;
  private KeepWatchingState keepWatchingState;
  private NormalState normalState;
  /**
   * Passed to the current state with each key event in dispatchKeyEvent.
   */
  public boolean slowerKeyPress;
  public static String deviceType = null;
  public static String collectorUrl = null;
  public static String operatorId = null;
  /**
   * Insight defaults used until the delegate reads insightConfig; samplingInterval and
   * reportingInterval keep 30 and 300 when their keys are missing.
   */
  public static int samplingInterval = 30;
  public static int reportingInterval = 300;
  public static String appName = null;





  // Checking if the device is a Tablet or not
  public boolean isTablet(){
      // Masks the size bits of screenLayout, so LARGE and XLARGE count as tablet and SMALL or
      // NORMAL screens return false.
      return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
              >= Configuration.SCREENLAYOUT_SIZE_LARGE;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
      // Passing null instead of savedInstanceState means no saved view state is restored when the
      // activity is recreated.
      super.onCreate(null);
      Log.i("MainActivity", "==onCreate: ");
      // Reads the timeout before onStart, which follows onCreate, schedules the idle job with it.
      setKeepWatchingTimeOut();
      // On tablets the overridden setRequestedOrientation turns this request into sensor
      // landscape.
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      Configuration configuration = getResources().getConfiguration();
      adjustFontScale(configuration);
      // The launching intent goes through the same routing that onNewIntent uses for later
      // intents.
      routeIntent(getIntent());
      // Registered before any reminder work can finish, and tied to this activity's lifecycle.
      observeForStatusChangeForWorker();

      OrientationEventListener listener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
          @Override
          public void onOrientationChanged(int degrees) {
              String orientation;
              // Device orientation is calculated between (0,360) degrees.
              if ((degrees < 315) && (degrees > 45)) {
                  // Worked ranges: 46 to 124 gives LANDSCAPERIGHT, 216 to 314 LANDSCAPELEFT, 125
                  // to 215 PORTRAITUPSIDEDOWN, and 0 to 45 or 315 to 359 PORTRAIT; the unknown
                  // value -1 reported for a flat device also falls to PORTRAIT.
                  if (degrees > 45 && degrees < 125) {
                      orientation = "LANDSCAPERIGHT";
                  } else if (degrees > 215 && degrees < 315) {
                      orientation = "LANDSCAPELEFT";
                  } else {
                      orientation = "PORTRAITUPSIDEDOWN";
                  }
              } else {
                  // Angles around 0 degrees are treated as portrait.
                  orientation = "PORTRAIT";
              }
              // Only a change of name emits, so small movements inside one range send nothing.
              if (orientation != deviceOrientation) {
                  deviceOrientation = orientation;
                  WritableMap event;
                  event = Arguments.createMap();
                  WritableMap notification = Arguments.createMap();
                  notification.putString("orientation", orientation);
                  event.putMap("deviceOrientationNotification", notification);
                  try {
                   // Any exception here is printed and swallowed, and because deviceOrientation
                   // was already updated, the same orientation is not sent again on the next
                   // reading.
                   com.dorsafen.uk.jado.ExoPlayer.ExoPlayerController.getInstance().sendEvent("deviceOrientationNotification", event);
                  } catch (Exception e) {
                      System.out.println(e);
                  }
              }
          }
      };
      // When no sensor can report orientation, the listener stays disabled and no
      // deviceOrientationNotification is ever sent.
      if (listener.canDetectOrientation()) {
          listener.enable();
      }
      // Kept so onDestroy can disable it.
      orientationListener = listener;
     
      notificationHandler = NotificationHandler.getInstance();
      // The handler follows this activity's lifecycle until onDestroy removes it.
      getLifecycle().addObserver(notificationHandler);
      // dispatchKeyEvent reads appState directly, so the states must be set up here before the
      // first key event.
      initializeStates();

  }

    private void setKeepWatchingTimeOut() {
        // Registers this activity with ConfigProvider before Config is read.
        ConfigProvider.setMainActivityRef(this);
        try {
            JSONObject config = Config.getInstance(MainActivity.this).getPlatformConfig();
            // If the key is missing, the JSONException leaves the previous value, zero by default,
            // which disables the idle job.
            this.keepWatchingTimeOut = config.getInt("keepWatchingTimeoutInMillis");
            Log.e("MainActivity", "KEEP_WATCHING timout: " + this.keepWatchingTimeOut);
        } catch (JSONException e) {
            Log.e("MainActivity", "JSONException while reading config ? " + e.toString());
        }
    }

    /**
     * Changes only the stored delay; an already enqueued job keeps its old delay until
     * handleKeepWatching runs again.
     */
    public static void updateKeepWatchingTimeOut(int timeOutMillis) {
      keepWatchingTimeOut = timeOutMillis;
        Log.e("MainActivity", "KEEP_WATCHING timout2: " + keepWatchingTimeOut);
    }

    private void initializeStates() {
      // Both states are built once per activity and reused; setState only switches between these
      // instances.
      keepWatchingState = new KeepWatchingState(this);
      normalState = new NormalState(this);
      setState(normalState);
    }

    public void setState(State state) {
        // On the first call the old state is null; the old one is logged via toString, the new one
        // by class name.
        Log.d("KeepWatching", "App_State old:"+ appState + " new: " + state.getClass().getName());
        appState = state;
    }

    /**
     * Gives callers the normal state instance so they can pass it to setState.
     */
    public State getNormalState() {
        return normalState;
    }

  @Override
  public void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      Log.i("MainActivity", "====handleIntent() onNewIntent ");
      routeIntent(intent);
  }

  /**
   * A new intent and the one that started the activity are looked up in the custom intent table
   * alike.
   */
  private void routeIntent(Intent intent) {
        // Local variable shadowing the static table; it holds only the entry matched for this
        // intent.
        JSONObject customIntentObject;
        try {
            // An intent without an action is ignored entirely, not even passed to handleIntent.
            if (intent.getAction() != null) {
                // The first lookup uses the full data URI string as key; when there is no data or
                // no entry for it, the action string is tried next.
                if (intent.getData() != null) {   //Uri
                    customIntentObject = getJSONDataFromIntent(intent.getData().toString());
                } else {
                    customIntentObject = null;
                }

                if (null == customIntentObject) {
                    customIntentObject = getJSONDataFromIntent(intent.getAction());
                }
                if (null != customIntentObject) {
                    // A matching entry becomes a key press or channel switch; otherwise the intent
                    // goes to the generic deep link and reminder handling.
                    extractCustomIntentFromJson(intent, customIntentObject);
                  } else {
                      handleIntent(intent);
                  }
            }

        } catch (Exception e) {
            // Any failure, such as a JSONException from an entry lacking keyCode, falls back to
            // handleIntent so the intent still gets handled.
            LOGGER.warning("customIntentObject onNewIntent JSONException " + e.toString());
            handleIntent(intent);
        }
  }

    private JSONObject getJSONDataFromIntent(String action) {
        // Loads the table from config when the delegate has not filled it yet.
        if (customIntentObject == null) {
            customIntentObject = Config.getPlatformConfig(this).optJSONObject("customIntents");
        }
        if (customIntentObject != null) {
            try {
                // getJSONObject throws for a missing or non-object key; that is logged and turned
                // into null, which callers take as no match.
                return customIntentObject.getJSONObject(action);
            } catch (JSONException e) {
                Log.e("MainActivity", e.getMessage());
            }
        }
        return null;
    }

    /**
     * Three entry shapes are handled: one with categorySet and keyCode, one flagged
     * isChannelSwitch, and a plain keyCode entry; a missing keyCode throws JSONException to the
     * caller.
     */
    private void extractCustomIntentFromJson(Intent intent, JSONObject customIntentObject) throws JSONException {
        if (customIntentObject != null) {
            Set<String> categoriesSet = null;
            String googleAssistIntentCategory = "";

            boolean isBlock = false;

            if (customIntentObject.has("categorySet")) {     // GA category set
                // keyCode is read before the category check, so an entry without it throws even
                // for intents whose categories do not match.
                int keyCode = customIntentObject.getInt("keyCode");
                categoriesSet = intent.getCategories();
                googleAssistIntentCategory = customIntentObject.getString("categorySet");
                // The key is injected only when the intent carries the configured category, and
                // with isBlockBackground true also only while isAppInBackground is false.
                if (categoriesSet != null && categoriesSet.contains(googleAssistIntentCategory)) {
                  if(customIntentObject.has("isBlockBackground")) {
                      isBlock = customIntentObject.getBoolean("isBlockBackground");
                  }
                  if(!isBlock || !isAppInBackground) {
                    Log.d("MainActivity", "handleIntent() CATEGROY SET" + googleAssistIntentCategory);
                    // A key-down event is built but delivered through KeyEventModule's
                    // onKeyUpEvent, the same path onKeyUp uses for hardware key releases.
                    KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
                    if (com.github.kevinejohn.keyevent.KeyEventModule.getInstance() != null) {
                      com.github.kevinejohn.keyevent.KeyEventModule.getInstance().onKeyUpEvent(keyCode, keyEvent);
                    }
                  }
                }

            } else if (customIntentObject.has("isChannelSwitch")) {
                Uri videoUri = intent.getData();
                String KEY_TO_FETCH = "input";
                // Reads the channel from the "input" query parameter, e.g. data ending in ?input=5
                // gives "5"; a missing parameter sends null, and null intent data throws to the
                // caller.
                String channelNumber = videoUri.getQueryParameter(KEY_TO_FETCH);
                channelChangeEmitter(channelNumber);
            } else {
                int keyCode = customIntentObject.getInt("keyCode");
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
                if (com.github.kevinejohn.keyevent.KeyEventModule.getInstance() != null) {
                    com.github.kevinejohn.keyevent.KeyEventModule.getInstance().onKeyUpEvent(keyCode, keyEvent);
                }
            }
        } else {
            Log.i("MainActivity", "customIntentObject onNewIntent: else case of actionMain ");
            handleIntent(intent);
        }
    }

  /**
   * "live" becomes BTV_EVENT and "vod" becomes VOD; any other value, and null, pass through
   * unchanged.
   */
  private String getMappedContentType(String contentType) {
    if(contentType != null) {
      if (contentType.equals("live")) {
        contentType = "BTV_EVENT";
      } else if (contentType.equals("vod")) {
        contentType = "VOD";
      }
    }
    return contentType;
  }

  private void launchContent(String contentId, String contentType, String launchType, boolean showPopup, String launchUri) {
    // Nothing is stored or sent when either the id or the type is empty.
    if(CollectionUtil.isEmpty(contentType) || CollectionUtil.isEmpty(contentId)) {
      return;
    }
    Log.d("MainActivity", "launchContent: enter: contentType: " + contentType + " contentId: " + contentId);
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    SharedPreferences.Editor editor = sharedPreferences.edit();
    LaunchContentEmitter eventEmitter = LaunchContentEmitter.getInstance();
    editor.putString(LAUNCH_CONTENT_ID, contentId);
    editor.putString(LAUNCH_CONTENT_TYPE, contentType);
    editor.putString(LAUNCH_TYPE, launchType);
    editor.putString(LAUNCH_URI, launchUri);
    // apply writes asynchronously; the values are stored even when no emitter exists and no event
    // is sent.
    editor.apply();
    // With no emitter instance only the stored preferences remain.
    if (eventEmitter != null) {
      WritableMap params = new WritableNativeMap();
      params.putString("contentId", contentId);
      params.putString("contentType", contentType);
      params.putString("launchType", launchType);
      params.putString("launchUri", launchUri);
      params.putBoolean("showConfirmPopup", showPopup);
      eventEmitter.sendLaunchContentEvent(params);
    }
  }

  private void handleDeeplinking(Uri data){
    if(data != null && data.getPath() != null){
      String launchUri = data.toString();
      // For a path "/vod/123" the split gives "", "vod", "123", so index 1 is the type (mapped to
      // VOD) and index 2 the id; a path with fewer segments throws, which handleIntent's catch
      // absorbs.
      String[] pathSegments = data.getPath().split("/");
      String contentType = pathSegments[1];     //vod
      contentType = getMappedContentType(contentType);
      String contentId = pathSegments[2];       //universal event id
      launchContent(contentId, contentType, "DEEP_LINKING", true, launchUri);
    }
  }

  private void handleReminder(Bundle bundle){
      if(bundle != null){
        String eventId = bundle.getString("eventId");           // contentID.
        // Reminders always launch as live events, without the confirmation popup and with an empty
        // URI.
        launchContent(eventId, "BTV_EVENT", "REMINDER", false, "");
      }
  }

  protected void handleIntent(Intent intent){

      Boolean isDeepLinking = false;
      Uri data = intent.getData();
      String intentAction = intent.getAction();
      Log.d("MainActivity", "handleIntent: intentAction " + intentAction);
      Log.i("MainActivity", "handleIntent URI: "+data+" action: "+intentAction);
      Log.i("MainActivity", "handleIntent INTENT: "+intent.toString());
      try{
          // scheme://host/lastPathSegment of the intent data, used as custom intent lookup key
          String intentUrl ="";
          if(data != null){
              String uriScheme = data.getScheme();
              Log.i("MainActivity", "handleIntent: uriScheme " + uriScheme);
              String uriHost = data.getHost();
              Log.i("MainActivity", "handleIntent: uriHost " + uriHost);
              String contentId = data.getLastPathSegment();
              Log.i("MainActivity", "handleIntent: contentId "+ contentId);
              String finalString = uriScheme+"://"+uriHost;
              String  finalDeeplink= finalString+"/"+contentId;
              intentUrl = finalDeeplink;
              Log.i("MainActivity", "handleIntent: finalString"+finalDeeplink);
              // A scheme containing "deeplinking" with host "content" marks a content deep link;
              // other data URIs go to the custom table under intentUrl.
              if (uriScheme.contains("deeplinking") && uriHost != null && uriHost.equals("content")) {
                  isDeepLinking = true;
              }
          }
          // This branch covers deep links, intents without data, intents without an action, and
          // search actions; everything else is looked up by intentUrl.
          if(isDeepLinking || CollectionUtil.isEmpty(intentUrl) ||  intentAction == null || intentAction.equals("com.dorsafen.google.SEARCH_ACTION")){
              if (intentAction != null && intentAction.equals("com.dorsafen.google.SEARCH_ACTION")) {
                String launchUrl = null;
                String contentId = null;
                String contentType = null;
                Uri dlData = intent.getData();
                if(dlData != null){
                  String dataUrl = dlData.toString();
                  // The data is split at "?": the part before it is the launch URL and the raw
                  // query after it is the content type, e.g. .../video/42?vod gives type vod and
                  // id 42. Data without "?" throws at urlParts[1] and ends in the catch.
                  String[] urlParts = dataUrl.split("\\?");
                  launchUrl = urlParts[0];
                  contentType = urlParts[1];     //vod
                  contentId = dlData.getLastPathSegment();       //universal event id
                }
                Log.d("MainActivity", "Google assist action to be handled: " + contentId + " data: " + launchUrl + " type: " + contentType);
                // This content type hands off to another package: the text after "/video/" in the
                // launch URL is passed as its deep link, or none when empty; a URL without
                // "/video/" throws at values[1].
                if(contentType != null && contentType.equalsIgnoreCase("CLARO")){

                    ReactInstanceManager reactInstanceActivity  = this.getReactInstanceManager();
                    if (reactInstanceActivity != null) {
                        ReactContext reactContext = reactInstanceActivity.getCurrentReactContext();

                        if (reactContext != null) {
                            DeepLinkingHelper deepLinkingHelper = new DeepLinkingHelper((ReactApplicationContext)reactContext);
                            String[] values = launchUrl.split("/video/");
                            Log.d("MainActivity", "claro deeplink: " + values[0] + " : " + values[1]);
                            String urlString = values[1];
                            if (!CollectionUtil.isEmpty(urlString)) {
                                deepLinkingHelper.openApp("com.dorsafen.clarovideo", urlString, null, null);
                            } else {
                              deepLinkingHelper.openApp("com.dorsafen.clarovideo", null, null, null);
                            }
                            Log.d("MainActivity", "deepLinkingHelper openApp called ");
                        } else {
                            Log.e("MainActivity", "handleIntent: reactContext null");
                        }
                    } else {
                        Log.e("MainActivity", "handleIntent: reactInstanceActivity null");
                    }

                } else {
                  // Other search types go to launchContent, which returns early when type or id is
                  // empty, as happens when there was no data.
                  launchContent(contentId, contentType, "DEEP_LINKING", false, launchUrl);
                }
              }

              // Checked after the search branch; a reminder intent needs no data and reaches here
              // through the empty intentUrl case.
              if(intentAction != null && intentAction.equals("com.dorsafen.uk.jado.LocalNotifications.EVENT_REMINDER")) {
                  handleReminder(intent.getExtras());
              } else if (isDeepLinking) {
                handleDeeplinking(data);
              }

          }
          else {
              JSONObject customIntentObject = getJSONDataFromIntent(intentUrl);
              if (customIntentObject != null) {

                  extractCustomIntentFromJson(intent, customIntentObject);
              }
          }

      }catch (Exception e ){
          // Any exception from parsing or lookup is logged and the intent is dropped.
          LOGGER.warning("-----handle intent error catch "+ e.toString());
      }
  }

  private void adjustFontScale( Configuration configuration) {
    // Forces a font scale of 1 so the system font-size setting does not resize text; e.g.
    // fontScale 1.3 at density 2.0 would give scaledDensity 2.6 and is reset to 2.0.
    if (configuration.fontScale != 1) {
      configuration.fontScale = 1f;
      DisplayMetrics metrics = getResources().getDisplayMetrics();
      WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
      // Refills the metrics from the real display before scaledDensity is recomputed.
      wm.getDefaultDisplay().getMetrics(metrics);
      metrics.scaledDensity = configuration.fontScale * metrics.density;
      getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }
  }
  public void callRecommendationAPI(){
    Log.d("MainActivity", " callRecommendationAPI: ");
    ReactInstanceManager reactInstanceActivity  = this.getReactInstanceManager();
    // Without a running React context nothing is fetched.
    ReactContext reactContext = (reactInstanceActivity == null) ? null :  reactInstanceActivity.getCurrentReactContext();
    if (reactContext != null) {
        try {
            Log.d("MainActivity", " callRecommendationAPI: TRY");
            // A JSONException from creating the controller or fetching rails is only printed.
            AndroidTvController cntrl = AndroidTvController.create((ReactApplicationContext) reactContext);
            cntrl.fetchRailsData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
  }

  @Override
  public void onConfigurationChanged(final Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Reapplied because each new configuration carries its own fontScale.
    adjustFontScale(newConfig);
    final int orientation = newConfig.orientation;
    ReactInstanceManager reactInstanceActivity  = this.getReactInstanceManager();
    LOGGER.info("ORIENTATION onConfigurationChanged() :" + orientation);
    if (reactInstanceActivity != null) {
      ReactContext reactContext = reactInstanceActivity.getCurrentReactContext();

      if (reactContext != null) {
        // The orientation is read from the React context's current activity, so nothing is sent
        // when it has none.
        final Activity activity = reactContext.getCurrentActivity();
            // Runs on the UI thread, where the player view layout is changed.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  try {
                    if (activity != null) {
                      LOGGER.info("ORIENTATION" + activity.getResources().getConfiguration().orientation);
                      WritableMap event;

                      // Checks whether it's portrait mode or Tablet Mode.
                      if ((activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) && !isTablet()) {
                        // The video layout changes only when a player exists; the event is sent
                        // either way.
                        if (com.dorsafen.uk.jado.ExoPlayer.ExoPlayerViewManager.getPlayer() != null) {
                          com.dorsafen.uk.jado.ExoPlayer.ExoPlayerViewManager.setVideoForPortrait();
                        }
                        event = Arguments.createMap();
                        WritableMap notification = Arguments.createMap();
                        notification.putString("orientation", "PORTRAIT");
                        event.putMap("orientationNotification", notification);
                      } else {
                        if (com.dorsafen.uk.jado.ExoPlayer.ExoPlayerViewManager.getPlayer() != null) {
                          com.dorsafen.uk.jado.ExoPlayer.ExoPlayerViewManager.setVideoForLandscape();
                        }
                        event = Arguments.createMap();
                        WritableMap notification = Arguments.createMap();
                        notification.putString("orientation", "LANDSCAPELEFT");
                        event.putMap("orientationNotification", notification);
                      }
                      com.dorsafen.uk.jado.ExoPlayer.ExoPlayerController.getInstance().sendEvent("orientationNotification", event);
                    }
                  } catch (Exception e) {
                    // Any failure, including a missing controller, is only logged, and no
                    // orientation event goes out for this change.
                    LOGGER.warning("MAIN Exception occurred in [STOP]");
                  }
                }
            });

      }
    }
  }

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  @Override
  protected String getMainComponentName() {
    return "Jado";
  }

  /**
   * Returns the instance of the {@link ReactActivityDelegate}. There the RootView is created.
   */
    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        LOGGER.warning("createReactActivityDelegate() called");

        // Replaces the default delegate so the root view supports gestures and config values are
        // read after startup.
        return new JadoActivityDelegate(this, getMainComponentName());
    }
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        LOGGER.info("ORIENTATION setRequestedOrientation() :" + requestedOrientation);
        // Tablets are forced to sensor landscape whatever was requested, including the portrait
        // request in onCreate; phones keep the requested value.
        if (isTablet()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        }
        super.setRequestedOrientation(requestedOrientation);

    }


    public static class JadoActivityDelegate extends ReactActivityDelegate {
        /**
         * Activity whose reference is handed to config, device information and storage before
         * React starts.
         */
        private final MainActivity mActivity;
        private Bundle mInitialProps = null;

        public JadoActivityDelegate(MainActivity activity, String mainComponentName) {
            super(activity, mainComponentName);
            mActivity = activity;
        }

        @Override
        protected ReactRootView createRootView() {
            // A gesture-handler root view lets the react-native-gesture-handler library receive
            // touches.
            return new RNGestureHandlerEnabledRootView(mActivity);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {

            // The references are set before super.onCreate so they are present when React starts
            // loading.
            ConfigProvider.setMainActivityRef(mActivity);
            DeviceInformationProvider.setMainActivityRef(mActivity);
            LocalStorage.setMainActivityRef(mActivity);
            // null again means no saved state is passed to the React delegate.
            super.onCreate(null);
            // Runs after super.onCreate, so React is already starting while config may still be
            // loading.
            waitForConfigToBeAvailable();

        }
        /**
         * Polls every 250 ms on a new Timer thread, not the UI thread, until ConfigProvider has an
         * instance, with no retry limit. Until this succeeds, the insight fields keep their defaults;
         * the custom intent table is read from config by its first lookup if it is not set yet.
         */
        private void waitForConfigToBeAvailable() {
            LOGGER.info("waitForConfigToBeAvailable() ");
            if(ConfigProvider.getInstance() != null) {
                LOGGER.info("reading config ");
                // Each section below has its own try, so a missing customIntents, features or
                // insightConfig key does not stop the others.
                JSONObject configObject = Config.getPlatformConfig(mActivity);
                mActivity.getApplicationContext();
                // Player, recommendation and accessibility helpers get the activity reference only
                // once config exists.
                ExoPlayerController.setMainActivityRef(mActivity);
                RecommendationsJobScheduler.setMainActivityRef(mActivity);
                RecommendationsHandlerAndroidTv.setMainActivityRef(mActivity);

                MyAccessibilityService.setMainActivityRef(mActivity);

                try {
                    LOGGER.info("OTVSDK load() ");
                    // An exception from loading the SDK is logged and the remaining config is
                    // still read.
                    OTVSDK.load(mActivity.getApplicationContext());
                } catch (Exception error) {
                    LOGGER.warning("BpkMdnsMgr: 8 catch " + error.toString());
                }

                try {
                  // Overwrites any table already loaded by getJSONDataFromIntent.
                  customIntentObject = configObject.getJSONObject("customIntents");
                } catch (JSONException e) {
                  LOGGER.warning("JSONException customIntentObject" + e.toString());
                }
                try {

                    // A missing features object or flag leaves the flag false.
                    isNetflixPADIEnabled = ((JSONObject) configObject.get("features")).getBoolean("NETFLIX_PADI");
                    LOGGER.info("NETFLIX_PADI: "+ isNetflixPADIEnabled);
                } catch (JSONException e) {
                    LOGGER.warning( "JSONException " + e.toString());
                }
                try {
                    // Fields are assigned in order, so a missing key stops at that point: without
                    // samplingInterval, deviceType, collectorUrl and operatorId are set, while
                    // samplingInterval stays 30, reportingInterval 300 and appName null.
                    deviceType = ((JSONObject) configObject.get("insightConfig")).getString("deviceType");
                    collectorUrl = ((JSONObject) configObject.get("insightConfig")).getString("collectorUrl");
                    operatorId = ((JSONObject) configObject.get("insightConfig")).getString("operatorId");
                    samplingInterval = ((JSONObject) configObject.get("insightConfig")).getInt("samplingInterval");
                    reportingInterval = ((JSONObject) configObject.get("insightConfig")).getInt("reportingInterval");
                    appName = ((JSONObject) configObject.get("insightConfig")).getString("appName");
                } catch (JSONException e) {
                    LOGGER.warning("JSONException " + e.toString());
                }
            }
            else {
                LOGGER.warning("BpkMdnsMgr: 9 inside ConfigProvider.getInstance() else ");
                // Each retry uses a new Timer; cancel ends the old timer's thread before the next
                // check schedules another.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        LOGGER.info("BpkMdnsMgr: 10 inside schedule ");
                        timer.cancel();
                        // When config is found on a retry, the whole success path, including the
                        // SDK load, runs on that timer thread.
                        waitForConfigToBeAvailable();
                    }
                }, 250);
            }
        }

        /**
         * Get the launch options
         */
        @Override
        protected Bundle getLaunchOptions() {
            // A fresh bundle on each call; the version string becomes an initial prop of the root
            // component.
            Bundle initialProps = new Bundle();
            String version = "23.52.080";
            initialProps.putString("version", version);
            return initialProps;
        }
    }
    @Override
    public void onResume () {
        super.onResume();
        // Must run before getIonStatus and getTalkBackStatus, which read through
        // LocalStorageHandler.getInstance.
        LocalStorageHandler.init(this);
        Log.i("MainActivity", "componentDidMount checking sequence===onResume: "+isAppInBackground+"isAppInForeground "+isAppInForeground);
        boolean talkBackStatus = getTalkBackStatus();
        boolean ionStatus = getIonStatus();
        Log.d(MainApplication.class.getSimpleName(), "ion service status" + ionStatus);
        // The popup is requested only when the talkback flag is true and the service flag false,
        // and every resume in that case requests it again.
        if (talkBackStatus && !ionStatus) {
            Log.d("MainActivity", "Please Enable ION Service from Setting");
            LocalStorageHandler.init(this);
            // The flag is stored before emitting, so it is set even when no React context exists
            // and the event is dropped.
            LocalStorageHandler.getInstance().putBoolean("ion_pop_up_status", true);
            sendEmitterForAccessibilityPopUp("true");
        }
    }

    private boolean getIonStatus() {
        return LocalStorageHandler.getInstance().getBoolean("ion_running_status");
    }

    private boolean getTalkBackStatus() {
        return LocalStorageHandler.getInstance().getBoolean("talkback_running_status");
    }
    @Override
    public void onPause () {
        super.onPause();
         Log.i("MainActivity", "===onPause: ");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("MainActivity", "===onStart: ");
        // Each start replaces any pending idle job with a new one.
        handleKeepWatching();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("MainActivity", "===onStop: ");
        // Hides any shown prompt, removes the pending job and resets key handling, so the app
        // comes back in the normal state.
        sendKeepWatchingEvent(false);
        cancelKeepWatching();
        setState(normalState);
        // The player session is stopped before the controller is released.
        if (LmsClientController.getInstance(this) != null) {
            LmsClientController.getInstance(this).stopPlayerSession();
            LmsClientController.getInstance(this).release();
        }
    }
  @Override
  public void onLowMemory() {
      super.onLowMemory();
      Log.d("MainActivity", "[debug] onLowMemory: 1");
      android.util.Log.v("[debug] onCreate", "maxMemory:" + Runtime.getRuntime().maxMemory());

      // Both low-memory paths only release player thumbnails.
      releaseNonCriticalAssets();
  }

  @Override
  public void onTrimMemory(int level) {
      Log.i("MainActivity", "[debug ]====onTrimMemory " + level);
      android.util.Log.v("[debug] onCreate", "maxMemory:" + Runtime.getRuntime().maxMemory());
      // Only TRIM_MEMORY_RUNNING_LOW releases assets; every other level is just logged.
      switch(level) {
          case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
              releaseNonCriticalAssets();
              break;
      }
  }

  private void releaseNonCriticalAssets() {
      Log.w("MainActivity", "Releasing non critical assets");
      ExoPlayerController.getInstance().releaseThumbnails();
  }

  @Override
  protected void onDestroy() {
      Log.i("MainActivity", "===onDestroy: ");
      // Observer removal and listener disable happen before super.onDestroy, while the activity is
      // still intact.
      getLifecycle().removeObserver(notificationHandler);
      orientationListener.disable();
      super.onDestroy();
      // SmartLibController cleanup runs after super.onDestroy.
      if (SmartLibController.getInstance(this) != null) {
        SmartLibController.getInstance(this).onDestroy();
      }
  }

  /**
   * Does nothing before the first handleKeepWatching has created the manager.
   */
  private void cancelKeepWatching() {
      if (keepWatchingManager != null) {
          Log.d("KeepWatching", " cancelKeepWatching start ");
          // Cancels by tag, so every job enqueued with the KeepWatching tag is removed, not only
          // the last one.
          keepWatchingManager.cancelAllWorkByTag("KeepWatching");
          Log.d("KeepWatching", " cancelKeepWatching end ");
      }
  }

  public void handleKeepWatching() {
      Log.d("KeepWatching", "timeout value: "+keepWatchingTimeOut);
      // Cancelling first keeps at most one pending idle job.
      cancelKeepWatching();
      // A timeout of zero or less schedules nothing, so keep-watching never triggers.
      if (keepWatchingTimeOut > 0) {
        Data.Builder builder = new Data.Builder();
        builder.putBoolean("KeepWatching", true);
        Data outputData = builder.build();
        // Example: a timeout of 60000 runs KeepWatchingWorker about one minute after this call
        // unless it is cancelled sooner.
        OneTimeWorkRequest workRequest =
                new OneTimeWorkRequest
                        .Builder(KeepWatchingWorker.class)
                        .setInputData(outputData)
                        .setInitialDelay(keepWatchingTimeOut, TimeUnit.MILLISECONDS).addTag("KeepWatching").build();
        // Stored so cancelKeepWatching can reach the same manager later.
        keepWatchingManager = WorkManager.getInstance();
        keepWatchingManager.enqueue(workRequest);
        // The observer is bound to this activity, so results arrive only while it is at least
        // started; onStop cancels the job anyway.
        keepWatchingManager.getWorkInfoByIdLiveData(workRequest.getId()).observe(MainActivity.this, workInfo -> {
            // Only success triggers the prompt; a cancelled or failed job does nothing.
            if (workInfo != null && workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                Log.d("MainActivity", "KeepWatching KEEP WATCHING: timeout received");
                sendKeepWatchingEvent(true);
                setState(keepWatchingState);
            }
        });
      }
  }

    /**
     * show true asks React to display the keep-watching prompt and false to hide it; skipped when
     * no emitter instance exists.
     */
    public void sendKeepWatchingEvent(boolean action) {
        Log.d("MainActivity", "KeepWatching sendKeepWatchingEvent: "+ action);
        LaunchContentEmitter eventEmitter = LaunchContentEmitter.getInstance();
        if (eventEmitter != null) {
            WritableMap params = new WritableNativeMap();
            params.putBoolean("show", action);
            eventEmitter.sendKeepWatching(params);
            LOGGER.info("KEEP WATCHING: event sent");
        }
    }
    private void observeForStatusChangeForWorker() {
    // Watches every work item tagged reminderWorkReq; the whole list is delivered again whenever
    // any of them changes.
    WorkManager.getInstance().getWorkInfosByTagLiveData("reminderWorkReq")
        .observe(this, new Observer<List<WorkInfo>>() {
          @Override
          public void onChanged(@Nullable List<WorkInfo> workInfos) {
            Log.d("MainActivity","<REMINDER> getWorkInfosByTagLiveData enter() ");
              long startTime = 0;
              if (workInfos == null || workInfos.isEmpty()) {
                  Log.d("MainActivity","<REMINDER> getWorkInfosByTagLiveData exit() ");
                return;
              }
            // Takes the first succeeded item with a title in its output; items without a title or
            // not yet succeeded are skipped.
            for (WorkInfo stat : workInfos) {
                if(null != stat.getOutputData().getString("title")){
                    if (stat.getState() == WorkInfo.State.SUCCEEDED) {
                        Log.d("MainActivity", "<REMINDER>@REMINDER observeForStatusChangeForWorker: "+ stat.getOutputData().getLong("startTime", 0) + "title: " + stat.getOutputData().getString("title"));
                        startTime = stat.getOutputData().getLong("startTime", 0);
                        // pruneWork removes finished work records, so handled reminders drop out
                        // of later lists.
                        WorkManager.getInstance().pruneWork();

                        break;
                    }
                }

            }
            // A zero startTime means no usable result and an equal one was already handled, so two
            // deliveries carrying 5000 handle the reminders once.
            if (startTime > 0 && startTime != timeToGetReminderData) {
              Log.d("MainActivity",  "<REMINDER>onChanged: reminder event Time = " + startTime);
              // The database is opened only when a new reminder time arrives.
              mIonDatabase = IonDatabase.getIonDatabase(getApplicationContext());
              TvReminderNotification reminderNotification = new TvReminderNotification(mIonDatabase);
              reminderNotification.handleReminders(startTime);
              timeToGetReminderData = startTime;

              Log.d("MainActivity","observeForStatusChangeForWorker: startTime : " + startTime + "timeToGetReminderData: " + timeToGetReminderData);
            }
            Log.d("MainActivity","<REMINDER> getWorkInfosByTagLiveData exit() ");
          }
        });
  }

    public void shouldSlowerKeyPress(boolean slowerKeyPress) {
        this.slowerKeyPress = slowerKeyPress;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d("MainActivity", "KeyEvent: dispatchKeyEvent() enter " + event.getKeyCode() + " - " + event.getAction());
        boolean dispatch = true;
        // appState is set by initializeStates in onCreate, before any key can arrive.
        LOGGER.info("state:"+appState.getClass().getName());
        // Each key first reaches the current state's handleKeepWatching hook.
        appState.handleKeepWatching();
        // Only when the state allows it is the event dispatched normally; otherwise dispatch stays
        // true and the key is reported as handled without reaching React.
        if (appState.handleDispatchEvent(event,slowerKeyPress)) {
            dispatch = super.dispatchKeyEvent(event);
        }
        Log.d("MainActivity", "KeyEvent: dispatchKeyEvent() exit " + dispatch);
        return dispatch;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    Log.d("MainActivity", "KeyEvent: onKeyDown() " + keyCode);
    // Every key down is forwarded to KeyEventModule first, then MENU is consumed so the system
    // does not act on it.
    if (com.github.kevinejohn.keyevent.KeyEventModule.getInstance() != null) {
      com.github.kevinejohn.keyevent.KeyEventModule.getInstance().onKeyDownEvent(keyCode, event);
    }
    if (keyCode == KeyEvent.KEYCODE_MENU) {
      // do nothing
      return true;
    }
      return super.onKeyDown(keyCode, event);
  }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
  Log.d("MainActivity", "KeyEvent: onKeyUp() " + keyCode);
  // Same forwarding for key releases; custom intents inject their keys through this module method
  // as well.
  if (com.github.kevinejohn.keyevent.KeyEventModule.getInstance() != null) {
    com.github.kevinejohn.keyevent.KeyEventModule.getInstance().onKeyUpEvent(keyCode, event);
  }
      if (keyCode == KeyEvent.KEYCODE_MENU) {
          // do nothing
          return true;
      }
      return super.onKeyUp(keyCode, event);
  }

@Override
public boolean onKeyLongPress(int keyCode, KeyEvent event) {
  Log.d("MainActivity", "KeyEvent: onKeyLongPress() enter " + keyCode);
  // Long presses are only logged and left to default handling.
  return super.onKeyLongPress(keyCode, event);
}

@Override
public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
  Log.d("MainActivity", "KeyEvent: onKeyMultiple() enter " + keyCode);
  if (com.github.kevinejohn.keyevent.KeyEventModule.getInstance() != null) {
    // Repeated keys are forwarded with their repeat count, then handled by default.
    com.github.kevinejohn.keyevent.KeyEventModule.getInstance().onKeyMultipleEvent(keyCode, repeatCount, event);
  }
  return super.onKeyMultiple(keyCode, repeatCount, event);
}
public void channelChangeEmitter(String channelNumber){
    WritableMap params = new WritableNativeMap();
    params.putString("CHANNEL_NUMBER",channelNumber);
    // Without a current React context the channel change is dropped, with no retry.
    if(this.getReactInstanceManager().getCurrentReactContext()!=null) {
      this.getReactInstanceManager().getCurrentReactContext()
          .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
          .emit("SwitchChannelViaGoogleAssist", params);
    }
 }
    /**
     * Emits ShowIONServicePopup with showPopup set to the given text, which onResume passes as
     * "true"; dropped when React has no current context.
     */
    public void sendEmitterForAccessibilityPopUp(String messageString) {
        Log.d("MainActivity", "sendEmitterForAccessibilityPopUp is called");
        WritableMap params = new WritableNativeMap();
        params.putString("showPopup",messageString);
        if (this.getReactInstanceManager().getCurrentReactContext() != null) {
            this.getReactInstanceManager().getCurrentReactContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("ShowIONServicePopup", params);
        }
    }


}
