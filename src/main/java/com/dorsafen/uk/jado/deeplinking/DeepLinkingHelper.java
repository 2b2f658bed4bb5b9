package com.dorsafen.uk.jado.deeplinking;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;

/**
 * Opens another installed app, at its deep link when one is given and at its launcher activity
 * otherwise.
 */
public class DeepLinkingHelper extends ReactContextBaseJavaModule {
    private static final String TAG = "DeepLinkingHelper";

    public DeepLinkingHelper(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "DeepLinkingHelper";
    }

    /**
     * The deep link is viewed inside packageName. extras are added to the intent as strings, and
     * the promise, when there is one, gets true once the app is started. Both may be null.
     */
    @ReactMethod
    public void openApp(String packageName, String deepLink, ReadableMap extras, Promise promise) {
        PackageManager packageManager = getReactApplicationContext().getPackageManager();
        Intent intent;
        if (deepLink != null && !deepLink.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink)).setPackage(packageName);
        } else {
            intent = packageManager.getLaunchIntentForPackage(packageName);
        }
        if (intent == null || intent.resolveActivity(packageManager) == null) {
            Log.e(TAG, "openApp: nothing in " + packageName + " opens " + deepLink);
            if (promise != null) {
                promise.reject("APP_NOT_FOUND", packageName + " cannot open " + deepLink);
            }
            return;
        }
        if (extras != null) {
            ReadableMapKeySetIterator iterator = extras.keySetIterator();
            while (iterator.hasNextKey()) {
                String key = iterator.nextKey();
                intent.putExtra(key, extras.getString(key));
            }
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getReactApplicationContext().startActivity(intent);
        if (promise != null) {
            promise.resolve(true);
        }
    }
}
