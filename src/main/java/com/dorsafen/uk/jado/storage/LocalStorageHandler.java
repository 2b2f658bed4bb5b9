package com.dorsafen.uk.jado.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key/value store, shared by the JavaScript LocalStorage module and native code, kept in
 * one SharedPreferences file. init may be called any number of times; the first context's
 * application context is kept.
 */
public class LocalStorageHandler {

    private static final String STORE_NAME = "LocalStorage";
    private static LocalStorageHandler instance;
    private final SharedPreferences preferences;

    private LocalStorageHandler(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new LocalStorageHandler(context);
        }
    }

    public static LocalStorageHandler getInstance() {
        return instance;
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Null when the key is absent.
     */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * False when the key is absent.
     */
    public Boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
