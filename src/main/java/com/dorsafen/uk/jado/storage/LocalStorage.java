/*
 * Exposes string and boolean key/value storage to JavaScript as the React Native module
 * "LocalStorage", backed by LocalStorageHandler. Every method calls LocalStorageHandler.init with
 * the application context before getInstance, so the handler is ready even if nothing else set it
 * up first. Results go back only through the Promise. Writes resolve "success", and any exception
 * resolves null (false for getItemBoolean) instead of rejecting, so JavaScript callers must check
 * the value rather than catch an error.
 */
package com.dorsafen.uk.jado.storage;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.dorsafen.uk.jado.MainActivity;

public class LocalStorage extends ReactContextBaseJavaModule {
    private static MainActivity mainActivity;
    /**
     * The constructor assigns this, so create hands back the first module built, and getInstance
     * returns null until create has run once.
     */
    private static LocalStorage instance;
    private static final String STORAGE_ERROR = "STORAGE_ERROR";
    private final String STORAGE_SUCCESS = "success";

    private LocalStorage(ReactApplicationContext reactContext) {
        super(reactContext);
        instance = this;
    }

    public static void setMainActivityRef(MainActivity activityRef) {
        mainActivity = activityRef;
    }

    public static LocalStorage getInstance() {
        return instance;
    }

    public static LocalStorage create(ReactApplicationContext reactContext) {
        if (instance != null) {
            return instance;
        } else {
            return new LocalStorage(reactContext);
        }
    }

    @Override
    public String getName() {
        return "LocalStorage";
    }

    @ReactMethod
    public void setItem(String key, String value, Promise storagePromise) {
        try {
            LocalStorageHandler.init(getReactApplicationContext());
            LocalStorageHandler.getInstance().putString(key, value);
            storagePromise.resolve(STORAGE_SUCCESS);
        } catch (Exception err) {
            // Failure still resolves, with null in place of "success", so the JavaScript side
            // tells the two cases apart by value.
            storagePromise.resolve(null);
        }
    }

    @ReactMethod
    public void getItem(String key, Promise storagePromise) {
        try {
            LocalStorageHandler.init(getReactApplicationContext());
            storagePromise.resolve(LocalStorageHandler.getInstance().getString(key));
        } catch (Exception err) {
            storagePromise.resolve(null);
        }
    }

    @ReactMethod
    public void clear(Promise storagePromise) {
        try {
            LocalStorageHandler.init(getReactApplicationContext());
            LocalStorageHandler.getInstance().clear();
            storagePromise.resolve(STORAGE_SUCCESS);
        } catch (Exception err) {
            storagePromise.resolve(null);
        }
    }

    @ReactMethod
    public void removeItem(String key, Promise storagePromise) {
        try {
            LocalStorageHandler.init(getReactApplicationContext());
            LocalStorageHandler.getInstance().remove(key);
            storagePromise.resolve(STORAGE_SUCCESS);
        } catch (Exception err) {
            storagePromise.resolve(null);
        }
    }

    @ReactMethod
    public void getItemBoolean(String key, Promise storagePromise) {
        try {
            LocalStorageHandler.init(getReactApplicationContext());
            // If getBoolean returns null, the unboxing throws and the catch resolves false, so a
            // missing key reads as false.
            storagePromise.resolve(LocalStorageHandler.getInstance().getBoolean(key).booleanValue());
        } catch (Exception err) {
            storagePromise.resolve(false);
        }
    }

}
