/*
 * Android application entry point that hosts React Native, registering the autolinked packages
 * plus the app's own native modules and loading native libraries on creation. It also listens to
 * process lifecycle events: start, resume, pause and stop write running and TalkBack flags through
 * LocalStorageHandler. Start and stop additionally push a background flag onto MainActivity
 * through the current React context.
 */
package com.dorsafen.uk.jado;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.i18nmanager.I18nUtil;
import com.facebook.soloader.SoLoader;
import com.dorsafen.uk.jado.ExoPlayer.ExoPlayerPackage;
import com.dorsafen.uk.jado.HapticFeedback.HapticFeedbackPackage;
import com.dorsafen.uk.jado.JadoLogger.JadoLoggerPackage;
import com.dorsafen.uk.jado.LaunchController.LaunchControllerPackage;
import com.dorsafen.uk.jado.LocalNotifications.LocalNotificationControllerPackage;
import com.dorsafen.uk.jado.batchEpgViews.BatchEpgViewsPackage;
import com.dorsafen.uk.jado.bufferIndicator.BufferIndicatorPackage;
import com.dorsafen.uk.jado.config.ConfigPackage;
import com.dorsafen.uk.jado.date_picker.DatePickerPackage;
import com.dorsafen.uk.jado.deeplinking.DeepLinkingPackage;
import com.dorsafen.uk.jado.deviceInformation.DeviceInformationPackage;
import com.dorsafen.uk.jado.firebase.FirebaseRemoteConfigPackage;
import com.dorsafen.uk.jado.localAuthentication.LocalAuthenticationPackage;
import com.dorsafen.uk.jado.navBarImmersiveToggle.NavBarImmersiveTogglePackage;
import com.dorsafen.uk.jado.notifications.ADMReactPackage;
import com.dorsafen.uk.jado.notifications.util.AdmPushNotificationInitializer;
import com.dorsafen.uk.jado.orientation.OrientationPackage;
import com.dorsafen.uk.jado.repository.AndroidTvControllerPackage;
import com.dorsafen.uk.jado.storage.LocalStorageHandler;
import com.dorsafen.uk.jado.storage.LocalStoragePackage;
import com.dorsafen.uk.jado.uiUtilities.UiUtilitiesPackage;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

public class MainApplication extends Application implements ReactApplication, LifecycleObserver {
  private final String TAG = "MainApplication";
  private static Context context;

  /**
   * Host built once per application; returning false from getUseDeveloperSupport turns off React
   * Native's developer tooling.
   */
  private final ReactNativeHost mReactNativeHost =
      new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
          return false;
        }

        private final Logger LOGGER = Logger.getLogger(MainActivity.class.getName());

        // The app's own native modules, appended after the autolinked ones in getPackages;
        // Arrays.asList gives a fixed-size list, so it is only ever copied into another list,
        // never added to.
        protected List<ReactPackage> MyReactNativePackage() {
          return Arrays.asList(
            new DeepLinkingPackage(),
            new ConfigPackage(),
            new DatePickerPackage(),
            new OrientationPackage(),
            new ExoPlayerPackage(),
            new NavBarImmersiveTogglePackage(),
            new BatchEpgViewsPackage(),
            new LocalAuthenticationPackage(),
            new UiUtilitiesPackage(),
            new DeviceInformationPackage(),
            new BufferIndicatorPackage(),
            new AndroidTvControllerPackage(),
            new LocalNotificationControllerPackage(),
            new LaunchControllerPackage(),
            new LocalStoragePackage(),
            new HapticFeedbackPackage(),
            new ADMReactPackage(),
            new JadoLoggerPackage(),
            new FirebaseRemoteConfigPackage()
          );
        }

        protected List<ReactPackage> FireBasePackages() {
          return Arrays.asList();
        }

        @Override
        protected List<ReactPackage> getPackages() {
          // addAll below relies on the list from PackageList being mutable, so the app modules are
          // appended to it in place.
          List<ReactPackage> packages = new PackageList(this).getPackages();
          packages.addAll(MyReactNativePackage());
          if (!AdmPushNotificationInitializer.isADMAvailable()) {
            packages.addAll(FireBasePackages());
          }
          Log.i(TAG, "getPackages: " + packages.toString());
          return packages;
          
        }
      };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // SoLoader.init runs before getReactInstanceManager on the next line, because native libraries
    // must be loaded before React Native uses them.
    SoLoader.init(this, /* native exopackage */ false);
    // getReactInstanceManager builds the manager on its first call, so this line creates it during
    // onCreate.
    initializeFlipper(this, getReactNativeHost().getReactInstanceManager());
    I18nUtil sharedI18nUtilInstance = I18nUtil.getInstance();
    // Turns off right-to-left layout mirroring for the app whatever the device locale.
    sharedI18nUtilInstance.allowRTL(getApplicationContext(), false);
    // ProcessLifecycleOwner reports the whole app rather than one activity, and it delays pause
    // and stop slightly, so quick switches between activities do not fire the handlers below.
    ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    // Saved last, so anything running earlier in onCreate would still see a null context.
    context = getApplicationContext();
  }

  /**
   * Static accessor for code without its own Context; it returns null until onCreate reaches its
   * last line.
   */
  public static Context getAppContext() {
    return MainApplication.context;
  }
  
  @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
  void onAppBackgrounded() {
    // App in background
    Log.i("ION APP", "ION App in background");
    // Writes the not-running flag first, then marks MainActivity as backgrounded if a React
    // context and that activity exist.
    onBackgrounded();
    setAppInBackground(true);
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
  void onAppPaused() {
    // App in background
    Log.i("ION APP", "ION App in background - paused");
    // Pause writes only the not-running flag and leaves MainActivity's flag alone; stop, which
    // follows when the app really leaves the screen, sets that flag.
    onBackgrounded();
  }

  /** A pause without a stop ends in a resume, which marks the app running again. */
  @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
  void onAppResumed() {
    // init is called before each getInstance, here and in the other handlers, so storage is ready
    // whichever lifecycle event arrives first.
    LocalStorageHandler.init(this);
    LocalStorageHandler.getInstance().putBoolean("app_running_status",true);
  }

  /**
   * Shared by pause and stop to record in local storage that the app is not running.
   */
  private void onBackgrounded() {
    LocalStorageHandler.init(this);
    LocalStorageHandler.getInstance().putBoolean("app_running_status",false);

  }
  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  void onAppForegrounded() {
      // App in foreground
    Log.i("ION APP", "ION App in foreground");
    // TalkBack state is checked again on every start, so a screen reader turned on while the app
    // was away is picked up.
    boolean talkBackStatus = getTalkBackEnableStatus(MainApplication.this);
    Log.i(TAG, "talk back status"+ talkBackStatus);
    LocalStorageHandler.init(this);
    LocalStorageHandler.getInstance().putBoolean("talkback_running_status",talkBackStatus);
    LocalStorageHandler.getInstance().putBoolean("app_running_status",true);
    setAppInBackground(false);
  }

  /** The player drops play requests while MainActivity says the app is in the background. */
  private void setAppInBackground(boolean inBackground) {
    // The React context is null until React Native has loaded, and the current activity may be of
    // another class; in either case no flag is set.
    ReactContext reactContext = getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    if (reactContext != null && reactContext.getCurrentActivity() instanceof MainActivity) {
      ((MainActivity) reactContext.getCurrentActivity()).isAppInBackground = inBackground;
    }
  }

  /**
   * Returns true when an enabled spoken-feedback accessibility service names TalkBack's settings
   * activity; services with no settings activity name are skipped.
   */
  public boolean getTalkBackEnableStatus(Context context){
    boolean talkback=false;
    // Below ICE_CREAM_SANDWICH the accessibility query is skipped and the method returns false.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      try {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Asking only for spoken-feedback services narrows the list before the name comparison.
        final List<AccessibilityServiceInfo> services = manager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN);
        for (AccessibilityServiceInfo service : services) {
          String name = service.getSettingsActivityName();
          if (!TextUtils.isEmpty(name)) {
            if (name.equals("com.android.talkback.TalkBackPreferencesActivity")) {
              // TalkBack activity name detected
              talkback = true;
              Log.i(TAG, "talk back is on"+ talkback);
            }
          }
        }

      }
      catch(Exception e){
        // Any exception is logged, and the method returns whatever the scan found before the
        // failure, which is false if no match had been reached.
        Log.e(TAG,e.getMessage());
      }
    }
    return talkback;
  }

  // Flipper is not initialized in this build.
  private static void initializeFlipper(
      Context context, ReactInstanceManager reactInstanceManager) {
  }
}
