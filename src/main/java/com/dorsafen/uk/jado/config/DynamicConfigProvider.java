/*
 * Keeps the loaded config sections in one lazily made object shared across the process. Each
 * setter overwrites its field, so the last value set wins, and passing null clears that section
 * again.
 */
package com.dorsafen.uk.jado.config;

import com.facebook.react.bridge.ReadableMap;

/**
 * Process-wide holder of the config sections that the JavaScript side loads through
 * ConfigProvider.getConfig or readDynamicConfig. Each getter returns null until then.
 */
public class DynamicConfigProvider {

    /**
     * Null until the first getInstance call, then the same object for every later call.
     */
    private static DynamicConfigProvider instance;

    /**
     * False until setHevcSupported is called.
     */
    private boolean hevcSupported;
    /**
     * Each section holds the map last passed to its setter, or null before any call.
     */
    private ReadableMap configMap;
    private ReadableMap uiConfig;
    private ReadableMap adsConfig;
    private ReadableMap railsLayout;
    private ReadableMap localizationMap;
    private ReadableMap tvRatings;
    private ReadableMap movieRatings;
    private ReadableMap customStrings;
    private ReadableMap versions;
    private ReadableMap firstLaunchGuide;
    private ReadableMap userAgreementStrings;

    /**
     * Synchronized on the class, so threads racing on the first call still build just one
     * instance; every call takes the lock, even after creation.
     */
    public static synchronized DynamicConfigProvider getInstance() {
        if (instance == null) {
            instance = new DynamicConfigProvider();
        }
        return instance;
    }

    public void setHevcSupported(boolean hevcSupported) {
        this.hevcSupported = hevcSupported;
    }

    public ReadableMap getConfigMap() {
        return configMap;
    }

    public void setConfigMap(ReadableMap configMap) {
        // No check is made: a null argument replaces any earlier map.
        this.configMap = configMap;
    }

    public ReadableMap getUiConfig() {
        return uiConfig;
    }

    public void setUiConfig(ReadableMap uiConfig) {
        this.uiConfig = uiConfig;
    }

    public void setAdsConfig(ReadableMap adsConfig) {
        this.adsConfig = adsConfig;
    }

    public void setRailsLayout(ReadableMap railsLayout) {
        this.railsLayout = railsLayout;
    }

    public void setLocalizationMap(ReadableMap localizationMap) {
        this.localizationMap = localizationMap;
    }

    public void setTvRatings(ReadableMap tvRatings) {
        this.tvRatings = tvRatings;
    }

    public void setMovieRatings(ReadableMap movieRatings) {
        this.movieRatings = movieRatings;
    }

    public void setCustomStrings(ReadableMap customStrings) {
        this.customStrings = customStrings;
    }

    public void setVersions(ReadableMap versions) {
        this.versions = versions;
    }

    public void setFirstLaunchGuide(ReadableMap firstLaunchGuide) {
        this.firstLaunchGuide = firstLaunchGuide;
    }

    public void setUserAgreementStrings(ReadableMap userAgreementStrings) {
        this.userAgreementStrings = userAgreementStrings;
    }
}
