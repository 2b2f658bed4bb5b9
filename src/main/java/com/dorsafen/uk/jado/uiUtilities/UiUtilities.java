/*
 * Offers JavaScript, as the React Native module "UiUtilities", helpers for the splash background,
 * view focus, a vertical slide animation, opening settings, push-notification registration, device
 * details and a network reachability check. The check is a chain. checkInternetConnection posts
 * internetRunnable; performNetworkRequest does a blocking host lookup; on Android Q and later an
 * uncached DnsResolver query follows; and a forced-network GET of the channel logo URL comes last.
 * A failing step emits "offline" and reposts the runnable after networkRetryTimeout seconds, while
 * reaching the end emits "online". initialize must run first, because it builds the Handler, the
 * runnable, the config values, the OkHttp client and the DNS callback.
 */
package com.dorsafen.uk.jado.uiUtilities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.DnsResolver;
import android.net.Network;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.views.view.ReactViewGroup;
import com.dorsafen.uk.jado.JadoLogger.Logger4Android;
import com.dorsafen.uk.jado.JadoLogger.LoggingModuleTag;
import com.dorsafen.uk.jado.LocalNotifications.LaunchContentEmitter;
import com.dorsafen.uk.jado.MainActivity;
import com.dorsafen.uk.jado.config.Config;
import com.dorsafen.uk.jado.info.DeviceInformation;
import com.dorsafen.uk.jado.notifications.util.AdmPushNotificationInitializer;
import com.dorsafen.uk.jado.notifications.util.IPushNotification;
import com.dorsafen.uk.jado.notifications.util.NotificationFactory;
import com.dorsafen.uk.jado.googleassist.util.CollectionUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class UiUtilities extends ReactContextBaseJavaModule {
    private static final Logger4Android LOGGER = Logger4Android.getInstance();
    private static final String TAG = "UiUtilities";
    private Activity currentActivity;
    private ReactApplicationContext reactContext;
    /**
     * new Handler() with no argument binds to the Looper of the thread that runs initialize, so
     * the reachability runnable is posted to that thread.
     */
    private Handler internetHandler;
    private Runnable internetRunnable;
    private OkHttpClient okHttpClient;
    /**
     * Counted in seconds. It sets both the OkHttp connect timeout and the delay between retries,
     * and stays 0 if the platform config cannot be read.
     */
    private int networkRetryTimeout;
    /**
     * The host name both lookup steps resolve, read from the "INetAddressUrl" platform config
     * entry.
     */
    private String inetAddressUrl;
    /**
     * Stays null until setChannelLogoURL gets a non-empty value; until then the logo step is
     * skipped and the check ends "online".
     */
    private String channelLogoUrlForFetchCheck = null;
    /**
     * Built only on Android Q and later; on older versions it stays null, and performDnsRequest
     * takes a path that does not use it.
     */
    private DnsResolver.Callback<List<InetAddress>> dnsCallback;
    /**
     * One worker thread, so DNS answers and logo fetches run one at a time and off the caller's
     * thread; the blocking OkHttp execute in checkForChannelLogoFetch runs here on both paths.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Set by setUpPushNotification; stays null, or keeps an earlier client, when the factory
     * rejects the client name.
     */
    private IPushNotification iPushNotification;


    /**
     * React Native attaches the activity after it creates the modules, so HideSpashScreen and
     * translateY read it again when they are called.
     */
    private UiUtilities(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        currentActivity = getCurrentActivity();
    }

    /**
     * Builds a new module on every call; no instance is cached.
     */
    public static UiUtilities create(ReactApplicationContext reactContext) {
        return new UiUtilities(reactContext);
    }

    /**
     * Order matters: readPlatformConfig must run before the client is built, because the connect
     * timeout comes from networkRetryTimeout. If reading fails, the value stays 0, which OkHttp
     * treats as no timeout.
     */
    @Override
    public void initialize() {
        super.initialize();
        Log.d(TAG, "INITIALISE");
        // Both checkInternetConnection and retryInternetConnection test this and the runnable for
        // null, so they do nothing until initialize has run.
        internetHandler = new Handler();
        setupRunnable();
        readPlatformConfig();
        okHttpClient = new OkHttpClient.Builder().connectTimeout(networkRetryTimeout, TimeUnit.SECONDS).build();
        initializeDnsCallback();
    }

    @Override
    public String getName() {
        return "UiUtilities";
    }


    @ReactMethod
    public void HideSpashScreen() {
        currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            // Changing the decor view's background touches the view hierarchy, so it is posted to
            // the UI thread.
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (currentActivity.getWindow() != null && currentActivity.getWindow().getDecorView() != null) {
                        currentActivity.getWindow().getDecorView().setBackgroundColor(Color.BLACK);
                    }
                }
            });
        }
    }

    @ReactMethod
    public void setCurrentFocusItem(final int viewId, final Promise storagePromise) {
        try {
            // With no current activity this throws NullPointerException on the calling thread, and
            // the catch resolves null.
            getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The activity is read again on the UI thread. If it is gone, or the id does
                    // not match a ReactViewGroup, the promise resolves null instead of "success".
                    Activity activity = getReactApplicationContext().getCurrentActivity();
                    if (activity != null) {
                        Log.d(TAG, "run: setCurrentFocusItem viewId " + viewId);
                        // instanceof is false for null, so an id with no view also falls through
                        // to the null result.
                        if (activity.findViewById(viewId) instanceof ReactViewGroup) {
                            ReactViewGroup grp = activity.findViewById(viewId);
                            if (grp != null) {
                                grp.setFocusable(true);
                                grp.requestFocus();
                                storagePromise.resolve("success");
                                return;
                            }
                        }
                    }

                    storagePromise.resolve(null);

                }
            });

        } catch (Exception err) {
            storagePromise.resolve(null);
        }
    }

    @ReactMethod
    public void launchAndroidSettings() {
    }

    @ReactMethod
    public void launchAndroidAccessibilitySettings() {
        LOGGER.debug(LoggingModuleTag.UTILS, "launchAndroidAccessibilitySettings");
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.SETTINGS");
            // The activity is fetched again for startActivity; only ActivityNotFoundException is
            // caught.
            if (getCurrentActivity() != null) {
                getCurrentActivity().startActivity(intent);
            }
        } catch (ActivityNotFoundException err) {
            LOGGER.error(LoggingModuleTag.UTILS, "launchAndroidSettings: " + err.getMessage());
        }
    }


    @ReactMethod
    public void getCurrentActiveFocusItem(final Promise storagePromise) {
        try {
            // Resolves the focused view's id, which is View.NO_ID (-1) for a view without one. It
            // resolves 0 when there is no activity or no focused view, and null only when an
            // exception is thrown.
            if (getReactApplicationContext().getCurrentActivity() != null) {
                View view = getReactApplicationContext().getCurrentActivity().getCurrentFocus();
                if (view != null) {
                    Log.d("UIUtilities", "getCurrentActiveFocusItem: " + view.getId());
                    storagePromise.resolve(view.getId());
                    return;
                }
                storagePromise.resolve(0);
                return;
            }
            storagePromise.resolve(0);
        } catch (Exception err) {
            storagePromise.resolve(null);
        }
    }

    @ReactMethod
    public void getDeviceOS(final Promise storagePromise) {
        try {
            // Resolves Build.MANUFACTURER, the device maker's name.
            String make = Build.MANUFACTURER;
            LOGGER.debug(LoggingModuleTag.UTILS, "getDeviceOS: " + make);
            storagePromise.resolve(make);
        } catch (Exception err) {
            storagePromise.resolve(null);
        }
    }

    @ReactMethod
    public void gotoStandby(final int keyCode) {
    }

    @ReactMethod
    public void slowerKeyPress(final boolean keySlower) {
        // The cast expects the current activity to be a MainActivity; a null activity passes the
        // cast and is skipped below.
        MainActivity mainActivity = ((MainActivity) getReactApplicationContext().getCurrentActivity());
        if (mainActivity != null) {
            mainActivity.shouldSlowerKeyPress(keySlower);
        }
    }

    @ReactMethod
    public void launchExternalApp(final String referenceID) {
    }

    @ReactMethod
    public void translateY(final int id, final float start, final float end, final int duration, final Callback callback, Callback error) {
        currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            //get display metrics from resources
            DisplayMetrics displayMetrics = currentActivity.getResources().getDisplayMetrics();
            //get view by id
            final ReactViewGroup rvg = currentActivity.findViewById(id);
            // The view is looked up on the calling thread before the UI-thread hop; a missing view
            // or activity invokes error, never callback.
            if (rvg != null) {
                //translate Y animation
                try {
                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Positions are scaled by screen density, so start 0 and end 100 on a
                            // density of 2.0 move the view from y = 0 px to y = 200 px.
                            rvg.setY((start * displayMetrics.density));
                            rvg.animate().translationY(end * displayMetrics.density).setDuration(duration).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // setY pins the final absolute position to end times density,
                                    // whatever the layout top is, before JavaScript is told the
                                    // slide finished.
                                    rvg.setY((end * displayMetrics.density));
                                    callback.invoke();
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                        }
                    });
                } catch (NullPointerException err) {
                    LOGGER.error(LoggingModuleTag.UTILS, "Exception occurred");
                }
            } else {
                error.invoke();
            }
        } else {
            error.invoke();
        }
    }

    @ReactMethod
    public void setListenersForADM() {
        Log.d(TAG, "setListener onRegistered: ");
        // setUpPushNotification must pick the client before registerPushNotification uses it; if
        // the factory throws, registration is skipped or goes to an earlier client.
        setUpPushNotification();
        registerPushNotification();
    }

    private void setUpPushNotification() {
        // An unknown client name makes the factory throw IllegalArgumentException, which is only
        // logged.
        String clientName = AdmPushNotificationInitializer.getNofificationClient(getReactApplicationContext(), true);
        try {
            iPushNotification = new NotificationFactory().getPushNotificationClient(clientName);
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "setUpPushNotification: " + e);
        }
    }

    private void registerPushNotification() {
        if (iPushNotification != null) {
            Log.d(TAG, "NOTIFICATION :: registerPushNotification: ");
            iPushNotification.register(getReactApplicationContext());
        }
    }

    @ReactMethod
    public void removeADMListeners() {

        Log.d(TAG, "removeADMListeners: ");
        // With no client set up yet, one is built first so unregister can still run.
        if (iPushNotification != null) {
            iPushNotification.unRegister(getReactApplicationContext());
        } else {
            setUpPushNotification();
            if (iPushNotification != null) {
                iPushNotification.unRegister(getReactApplicationContext());
            }
        }
    }

    @ReactMethod
    public void getDeviceInformation(final Promise storagePromise) {
        try {
            // Resolves the serial number from DeviceInformation, or null if reading it throws.
            storagePromise.resolve(DeviceInformation.getSerialNumber());
        } catch (Exception err) {
            storagePromise.resolve(null);
        }
    }

    @ReactMethod
    public void runGarbageCollector() {
        LOGGER.debug(LoggingModuleTag.UTILS, "[debug] runGarbageCollector: java init");
        String memory = "[debug] onCreate maxMemory:" + Long.toString(Runtime.getRuntime().maxMemory());
        LOGGER.debug(LoggingModuleTag.UTILS, memory);
        // System.gc only asks the runtime to collect; it may do nothing right away.
        System.gc();
    }

    @ReactMethod
    public void checkInternetConnection() {
        if (internetHandler != null && internetRunnable != null) {
            // Any pending run is removed first, so repeated calls never leave more than one check
            // queued; a delay of 0 runs it on the handler's next loop turn.
            removeHandler();
            internetHandler.postDelayed(internetRunnable, 0);
        }
    }

    /**
     * networkRetryTimeout is in seconds, as for the OkHttp connect timeout: 5 retries after 5 s.
     */
    public void retryInternetConnection() {
        if (internetHandler != null && internetRunnable != null) {
            removeHandler();
            // Any pending run is replaced; with NetworkRetryTimeout 5 the next check runs after
            // toMillis(5) = 5000 ms, and checks keep repeating until one ends online.
            internetHandler.postDelayed(internetRunnable, TimeUnit.SECONDS.toMillis(networkRetryTimeout));
        }
    }

    /**
     * Step 1, a blocking lookup. Only UnknownHostException means offline. A null inetAddressUrl
     * resolves to loopback, so this step then always passes.
     */
    public boolean isConnectionAvailable() {
        try {
            InetAddress ipAddr = InetAddress.getByName(inetAddressUrl);
            LOGGER.debug(LoggingModuleTag.UTILS, "Network Check Step1 - InetAddress getByName " + ipAddr);
            return true;
        } catch (UnknownHostException e) {
            return false;
        }
    }

    @ReactMethod
    public void setChannelLogoURL(String channelLogoURL) {
        // A null or empty value is logged and leaves the previous URL in place.
        if (!CollectionUtil.isEmpty(channelLogoURL)) {
            channelLogoUrlForFetchCheck = channelLogoURL;
        } else {
            LOGGER.error(LoggingModuleTag.UTILS, "Network setChannelLogoURL is invalid,skip");
        }
    }

    @ReactMethod
    public void performNetworkRequest() {
        // A failed first step emits "offline" and schedules a retry without trying DNS.
        if (isConnectionAvailable()) {
            performDnsRequest();
        } else {
            sendEmitterForStateChange("offline");
            retryInternetConnection();
        }
    }

    private void checkForChannelLogoFetch() {
        if (!CollectionUtil.isEmpty(channelLogoUrlForFetchCheck)) {
            // Copied to a local, so a concurrent setChannelLogoURL cannot change the URL between
            // the empty check and the request.
            String logoURLCopy = channelLogoUrlForFetchCheck;
            try {
                okhttp3.Request request = new okhttp3.Request.Builder()
                        .url(logoURLCopy)
                        .cacheControl(CacheControl.FORCE_NETWORK)
                        .build();
                // Any HTTP response, error statuses included, counts as online. Only a malformed
                // URL (IllegalArgumentException from url) or an IOException such as a connect
                // timeout gives offline and a retry.
                okhttp3.Response response = okHttpClient.newCall(request).execute();
                LOGGER.debug(LoggingModuleTag.UTILS, "Network Check Step3 - ChannelLogo request success,emit online");
                sendEmitterForStateChange("online");
                response.close();
            } catch (IllegalArgumentException | IOException exception) {
                sendEmitterForStateChange("offline");
                retryInternetConnection();
                LOGGER.error(LoggingModuleTag.UTILS, "Network Check Step3 - ChannelLogo request error ,emit offline&retry "+exception);
            }
        } else {
            // Without a logo URL the check ends "online" after the lookup steps alone.
            sendEmitterForStateChange("online");
            LOGGER.error(LoggingModuleTag.UTILS, "Network Check - ChannelLogo url unavailable,skip check and emit online");
        }
    }

    private void initializeDnsCallback() {
        // Below Android Q, dnsCallback stays null, and performDnsRequest goes straight to the logo
        // check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            LOGGER.debug(LoggingModuleTag.UTILS, "DnsResolver not supported for current build");
            return;
        }
        dnsCallback = new DnsResolver.Callback<List<InetAddress>>() {
            @Override
            public void onAnswer(List<InetAddress> addresses, int rcode) {
                checkForChannelLogoFetch();
            }

            @Override
            public void onError(DnsResolver.DnsException error) {
                // A DNS failure ends this check as offline and schedules the next one.
                sendEmitterForStateChange("offline");
                retryInternetConnection();
                LOGGER.error(LoggingModuleTag.UTILS, "Network Check Step2 - DnsResolver failure,emit offline "+ error);
            }
        };
    }

    private void performDnsRequest() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            DnsResolver resolver = DnsResolver.getInstance();
            ConnectivityManager cm = (ConnectivityManager) getReactApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetwork may return null, and DnsResolver treats a null network as the
            // default network.
            Network network = cm.getActiveNetwork();
            try {
                // FLAG_NO_CACHE_STORE keeps this answer out of the DNS cache. An exception thrown
                // here is only logged, so no state is emitted and no retry is scheduled.
                resolver.query(network, inetAddressUrl, DnsResolver.FLAG_NO_CACHE_STORE, executor,
                        new CancellationSignal(), dnsCallback);
            } catch (Exception exception) {
                LOGGER.error(LoggingModuleTag.UTILS, exception + "");
            }
        } else {
            // Below Android Q the DNS step is skipped, and the logo check runs on the executor to
            // keep its blocking request off the caller's thread.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    checkForChannelLogoFetch();
                }
            });
        }
    }

    private void readPlatformConfig() {
        try {
            JSONObject platformConfig = Config.getPlatformConfig(getReactApplicationContext());
            // get throws on a missing key and the casts throw on another type. The catch keeps
            // whatever was already assigned, so the URL may be set while the timeout stays 0.
            inetAddressUrl = (String) platformConfig.get("INetAddressUrl");
            networkRetryTimeout = (Integer) platformConfig.get("NetworkRetryTimeout");
        } catch (Exception e) {
            LOGGER.error(LoggingModuleTag.UTILS, e + "");
        }
    }

    private void setupRunnable() {
        // The same Runnable object is reused, so removeCallbacks in removeHandler can find and
        // drop a pending run.
        internetRunnable = new Runnable() {
            public void run() {
                performNetworkRequest();
            }
        };
    }

    private void removeHandler() {
        if (internetHandler != null && internetRunnable != null) {
            internetHandler.removeCallbacks(internetRunnable);
        }
    }

    public void sendEmitterForStateChange(String event) {
        LaunchContentEmitter launchContentEmitter = LaunchContentEmitter.getInstance();
        // With no emitter instance yet, the event is dropped; otherwise JavaScript receives
        // {networkchange: "online" or "offline"}.
        if (launchContentEmitter != null) {
            WritableMap map = new WritableNativeMap();
            map.putString("networkchange", event);
            launchContentEmitter.sendEvent("networkchangeFromNative", map);
        }
    }
}
