/*
 * Loads the app's bundled JSON configuration and keeps it in a lazily created singleton. The
 * constructor reads three required raw resources by id and one optional resource by name, and
 * parses each into a JSONObject. An unreadable resource raises ConfigIoException and invalid JSON
 * raises ConfigMalformedException, both unchecked. If either is thrown, getInstance fails and
 * instance stays null, so a later call tries again.
 */
package com.dorsafen.uk.jado.config;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.dorsafen.uk.jado.R;
import com.dorsafen.uk.jado.googleassist.util.CollectionUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class Config {

    static class ConfigIoException extends RuntimeException{
        ConfigIoException(){
            super("The configuration file provided could not be read");
        }
    }

    static class ConfigMalformedException extends RuntimeException{
        ConfigMalformedException(){
            super("The configuration provided could not be parsed");
        }
    }

    private final JSONObject platformConfig;
    private static Config instance = null;
    private final JSONObject layoutConfig;
    private final JSONObject uiTheme;
    private final JSONObject lmsConfiguration;

    private Config(Context context) {
        try {
            platformConfig = new JSONObject(readFileContents(context, R.raw.platformconfig));
            layoutConfig = new JSONObject(readFileContents(context, R.raw.layouts));
            uiTheme = new JSONObject(readFileContents(context, R.raw.ui_theme));
            // the LMS configuration resource is optional
            String lmsConfig = readFileContents(context, "lms_config");
            lmsConfiguration = CollectionUtil.isEmpty(lmsConfig) ? new JSONObject() : new JSONObject(lmsConfig);
        } catch (JSONException e) {
            Log.e("PlatformConfig", "JSON parsing error" + e.getMessage());
            throw new ConfigMalformedException();
        }
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; the Context from the
     * first successful call is the one used, and the contexts passed on later calls are ignored.
     */
    public static synchronized Config getInstance(Context context) {
        if (instance == null) {
            instance = new Config(context);
        }
        return instance;
    }

    public static JSONObject getPlatformConfig(Context context) {
        return getInstance(context).getPlatformConfig();
    }

    public JSONObject getPlatformConfig() {
        return platformConfig;
    }

    /**
     * Joins the lines without their line breaks, and valid JSON still parses the same without
     * them. Any failure, including an unknown resource id, is logged and rethrown as
     * ConfigIoException.
     */
    private String readFileContents(Context context, int configFile) {
        Resources resources = context.getResources();
        try (InputStream inputStream = resources.openRawResource(configFile);
             BufferedReader streamReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            StringBuilder stringBuilder = new StringBuilder();
            String inputStr;

            while ((inputStr = streamReader.readLine()) != null) {
                stringBuilder.append(inputStr);
            }
            return stringBuilder.toString();
        } catch (Exception e) {
            Log.e("PlatformConfig", e.getMessage());
            throw new ConfigIoException();
        }
    }

    /**
     * Looks the resource up by name in the app's own package; getIdentifier returns 0 when none
     * exists, and null is returned instead of throwing, which is what allows the LMS resource to
     * be absent.
     */
    private String readFileContents(final Context context, final String configFile) {
        int configId = context.getResources().getIdentifier(configFile, "raw", context.getPackageName());
        if (configId == 0) {
            return null;
        }
        return readFileContents(context, configId);
    }
}
