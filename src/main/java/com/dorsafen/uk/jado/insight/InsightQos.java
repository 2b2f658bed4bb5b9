/*
 * Holds one shared wrapper around the insight Agent, which reports playback quality for a video
 * view. getInstance initializes local storage once, reads a stored client id and builds the
 * instance only if that id is found, so callers get null until one exists. Construction configures
 * the agent from MainActivity statics and from freshly read Device data. startSession and
 * stopSession then drive the agent, and releaseSdk drops both the agent and the shared instance so
 * the next getInstance rebuilds them.
 */
package com.dorsafen.uk.jado.insight;

import android.content.Context;
import android.util.Log;

import com.dorsafen.insight.agent.InsightConfig;
import com.dorsafen.uk.jado.MainActivity;
import com.dorsafen.uk.jado.info.Device;
import com.dorsafen.uk.jado.storage.LocalStorageHandler;

import dorsafen.insight.agent.Agent;
import dorsafen.insight.agent.utils.ContentInfoHolder;
import dorsafen.otv.sdk.OTVVideoView;

public class InsightQos {

    private static InsightQos insightQos;
    /**
     * Stays true after releaseSdk, so storage is initialized only on the first getInstance call of
     * the process.
     */
    private static boolean isLocalStorageInit;

    private Context context;
    private String deviceId;
    private Agent insightAgent;

    private InsightConfig.DeviceType insightDeviceType;

    private InsightQos(Context context, String deviceId ){
        this.context = context;
        this.deviceId = deviceId;
        initializeSdk();
    }

    public static InsightQos getInstance(Context context){
        if(insightQos == null){
            if(!isLocalStorageInit){
                LocalStorageHandler.init(context);
                isLocalStorageInit = true;
            }
            String deviceId = getDeviceId();
            // With no stored id nothing is cached, so each later call tries the lookup again.
            if(deviceId!=null){
                Log.i("InsightQos", "initializeSdk: InsightQos deviceId " + deviceId);
                insightQos = new InsightQos(context, deviceId);
            }
        }

        return insightQos;
    }
    
    private static String getDeviceId(){
        String deviceId = null;
        try{
            // Three keys are tried in turn: the plain client id key, the same key with a trailing
            // dash, then that dashed key followed by the stored user name. A missing user name is
            // concatenated as the text null.
            deviceId = LocalStorageHandler.getInstance().getString("@dorsafen.com-ion:clientId");
            if (deviceId == null) {
                deviceId = LocalStorageHandler.getInstance().getString("@dorsafen.com-ion:clientId-");
            }
            if (deviceId == null) {
                String keyPart1 = "@dorsafen.com-ion:clientId-";
                String keyUser = LocalStorageHandler.getInstance().getString("@dorsafen.com-ion:userName");
                String finalKey = keyPart1 + keyUser;
                deviceId = LocalStorageHandler.getInstance().getString(finalKey);
            }
        }catch(Exception e){
            // Any storage failure is logged and leaves the id null, which getInstance treats as
            // not ready.
            Log.e("InsightQos", e.getMessage());
        }

        return deviceId;
    }

    /**
     * Runs from the constructor, so the MainActivity statics must be set before the first
     * getInstance. Matching is case-sensitive, and any value other than "stb" or "handheld" leaves
     * insightDeviceType null.
     */
    public void initializeSdk() {
        String deviceType = MainActivity.deviceType;
        String collectorUrl = MainActivity.collectorUrl;
        // The stored client id also serves as the agent's device API key.
        String deviceApiKey = deviceId;
        String accountId = MainActivity.operatorId;
        int reportingInterval = MainActivity.reportingInterval;
        int samplingInterval = MainActivity.samplingInterval;
        String appName = MainActivity.appName;

        if (deviceType.equals("stb")) {
            insightDeviceType = InsightConfig.DeviceType.STB;
        }
        else if (deviceType.equals("handheld")) {
            insightDeviceType = InsightConfig.DeviceType.HANDHELD;
        }

        // A new Device reads CPU and screen data again rather than reusing an earlier one.
        Device device=new Device(context);

        String deviceManufacturer = device.manufacturer;
        String deviceModelId = device.model;
        String platformName = device.osType;
        String platformVersion = device.version;
        Integer displayHeight = device.getScreen().height;
        Integer displayWidth = device.getScreen().width;
        Integer dpi = device.getScreen().density;

        String clientVersion = "23.52.080";
        Boolean startLogsEnabled = true;
        Integer deviceSpeed = null;

        InsightConfig insightConfig  = new InsightConfig(
                collectorUrl, deviceApiKey, accountId,
                samplingInterval, reportingInterval, insightDeviceType,
                deviceManufacturer, deviceModelId, appName, clientVersion,
                platformName, platformVersion, displayWidth, displayHeight,
                dpi,deviceSpeed,startLogsEnabled);

        insightAgent = new Agent(context,insightConfig);
    }

    public void startSession(ContentInfoHolder contentInfoHolder, OTVVideoView otvVideoView) {
        // Copies the player's current duration into the content holder before the agent receives
        // it, so the session starts with that value.
        contentInfoHolder.setDuration(otvVideoView.getDuration());
        Log.i("InsightQos", "Starting insight session");
        insightAgent.startSession(otvVideoView, contentInfoHolder);
    }

    public void stopSession() {
        Log.i("InsightQos", "Stopping insight session");
        insightAgent.stopSession();
    }

    public void releaseSdk() {
        Log.i("InsightQos", "Releasing insight sdk agent");
        // Callers must get a new instance through getInstance before starting another session,
        // since this one no longer has an agent.
        insightAgent=null;
        insightQos = null;
    }
}
