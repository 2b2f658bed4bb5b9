/*
 * Gathers facts about the running device for reporting. OS and hardware descriptors are built as
 * JSON strings by hand, CPU figures are read once at construction through DeviceCPU, screen data
 * comes through DeviceScreen, and the codec list comes from DRM SDK queries. Model, manufacturer
 * and OS version are copied from Build when the object is created. Each codec check calls the SDK
 * again, so nothing here is cached between calls.
 */
package com.dorsafen.uk.jado.info;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.dorsafen.uk.jado.MainApplication;

import dorsafen.otv.sdk.drm.OTVDRM;
import dorsafen.otv.sdk.drm.OTVDrmInfo;
import dorsafen.otv.sdk.drm.OTVDrmSecurityLevel;

import org.json.JSONArray;

public class Device {
    
    private String deviceType = "Handheld";
    public String model = Build.MODEL;
    public String manufacturer = Build.MANUFACTURER;
    private DeviceCPU mDeviceCPU = new DeviceCPU();
    public String osType = "Android";
    public String version = Build.VERSION.RELEASE;
    private DeviceScreen mDeviceScreen;

    final String AMAZON_FEATURE_FIRE_TV = "amazon.hardware.fire_tv";

    /**
     * Fills the CPU fields right away, so getCPU returns populated values without any further
     * call.
     */
    public Device(Context context) {
        mDeviceCPU.populateInfo();
        mDeviceScreen = new DeviceScreen(context);
    }

    public String getOS() {
        return "{\"type\":\""+ osType +"\",\"version\":\""+version+"\"}";
    }
    public DeviceCPU getCPU() {
        return mDeviceCPU;
    }
    public String getHardware(){
        // A device that passes the feature or model check reports type fireTV; every other device
        // reports the fixed deviceType value.
        if(isAmazonFireOsDevice()) {
            return "{\"type\":\"fireTV\",\"model\":\"" + model + "\",\"manufacturer\":\"" + manufacturer + "\"}";
        }
        return "{\"type\":\""+deviceType+"\",\"model\":\"" + model + "\",\"manufacturer\":\"" + manufacturer+ "\"}";
    }
    public DeviceScreen getScreen() {
        return mDeviceScreen;
    }

    public JSONArray getSupportedCodecs(){

        final String type = "video";
        final String mime = "video/hevc;codecs=hev1";
        final String mime_avc = "video/avc;codecs=avc1";
        final String drmDataPath = "";

        // Queries the DRM SDK once per MIME type. A codec is listed when any returned entry offers
        // hardware-decode security, so the array can be empty, ["hevc"], ["avc"] or both in that
        // order.
        OTVDrmInfo[] drmRes = OTVDRM.getOTVDrmInfo(drmDataPath, type, mime);
        OTVDrmInfo[] drmRes_for_avc = OTVDRM.getOTVDrmInfo(drmDataPath, type, mime_avc);
        JSONArray codecDataArray = new JSONArray();

        if(isCodecSupported(drmRes)) {
            codecDataArray.put("hevc");
        }

        if(isCodecSupported(drmRes_for_avc)){
            codecDataArray.put("avc");
        }
        Log.d("Device","<HEVC>" + codecDataArray );

        return codecDataArray;
    }
    public static boolean isCodecSupported(OTVDrmInfo[] drmRes){

        // Returns true on the first entry at hardware-decode level; an empty array gives false.
        for (int ir = 0; ir < drmRes.length; ir++) {

            Log.d("Device","<HEVC> test getting DRMsize " + drmRes[ir].name());
            Log.d("Device","<HEVC> test getting DRMsize "   + drmRes[ir].toString());
            Log.d("Device","<HEVC> test getting DRMsize getting DRM property() security " + drmRes[ir].securityLevel()  + " content " +  drmRes[ir].contentType());
            if(drmRes[ir].securityLevel().equals(OTVDrmSecurityLevel.OTVDRMSL_HW_DECODE) ) {
                Log.d("Device","<HEVC>getting DRM property() codec SUPPORTED ");
                return true;
            }

        }
        return false;
    }

    public static boolean isHevcSupported(){
        final String type = "video";
        final String mime = "video/hevc;codecs=hev1";
        final String drmDataPath = "";
        OTVDrmInfo[] drmRes = OTVDRM.getOTVDrmInfo(drmDataPath, type, mime);

         return isCodecSupported(drmRes);
    }

    public boolean isAmazonFireOsDevice(){
        // String.matches needs the whole string to fit the pattern, so this fallback holds only
        // when model and manufacturer equal those literals exactly.
        return (MainApplication.getAppContext().getPackageManager().hasSystemFeature(AMAZON_FEATURE_FIRE_TV)) ||
                (model.matches("AFT") && manufacturer.matches("Amazon")) ;
    }

}
