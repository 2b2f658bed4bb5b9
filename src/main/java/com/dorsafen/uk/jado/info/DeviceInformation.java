/*
 * Assembles the device report as one JSON string and looks up a hardware serial number. The report
 * nests Device's OS, CPU, hardware and screen fragments, GPU placeholder nulls, and empty DRM and
 * streaming arrays, with the codec list under secureplayer. The serial lookup is static and does
 * not depend on any instance.
 */
package com.dorsafen.uk.jado.info;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

public class DeviceInformation {
    private static final String TAG = DeviceInformation.class.getCanonicalName();

    private Device mDevice;

    public DeviceInformation(Context context) {
        mDevice = new Device(context);
    }

    /**
     * Each call runs the DRM codec queries again through getSupportedCodecs, then joins the Device
     * fragments by plain string concatenation.
     */
    public String toJSONString() {
        String jsonResult = "{";
        jsonResult += "\"device\":{";
        jsonResult += "\"OS\":" + mDevice.getOS() + ",";
        jsonResult += "\"CPU\":" + mDevice.getCPU().toJSONString() + ",";
        jsonResult += "\"GPU\":{\"cores\": null,\"frequency\":null},";
        jsonResult += "\"hardware\":"+ mDevice.getHardware() + ",";
        jsonResult += "\"screen\":" + mDevice.getScreen().toJSONString();

        jsonResult += "} , \"secureplayer\": {";
        jsonResult += "\"codecs\":" + mDevice.getSupportedCodecs().toString() + ",";
        jsonResult += "\"DRMs\":[],";
        jsonResult += "\"streamings\":[]";
        jsonResult += "}}";

        Log.i(TAG, "<HEVC> DEVICE INFORmation " + jsonResult);
        return jsonResult;
    }

    public static String getSerialNumber() {
        String serialnumber = null;
        try {
            // Reads system properties by reflection, trying four keys in order and then
            // Build.SERIAL until one gives a non-empty value. A null from any lookup throws on
            // equals and lands in the outer catch, which returns null.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            serialnumber = (String) get.invoke(systemProperties, "gsm.sn1");
            if (serialnumber.equals(""))
                serialnumber = (String) get.invoke(systemProperties, "ril.serialnumber");
            if (serialnumber.equals(""))
                serialnumber = (String) get.invoke(systemProperties, "ro.serialno");
            if (serialnumber.equals(""))
                serialnumber = (String) get.invoke(systemProperties, "sys.serialnumber");
            if (serialnumber.equals(""))
                serialnumber = Build.SERIAL;

            Log.i(TAG, "getSerialNumber: 1234 " + serialnumber);
            // On API 26 and above, Build.getSerial is tried when the value is unknown. Without the
            // needed permission it throws SecurityException, which is logged, and unknown stays in
            // place.
            if (serialnumber.equals("unknown")) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            serialnumber = Build.getSerial();
                            Log.i(TAG, "getSerialNumber: 5678 " + serialnumber);
                        }
                    } catch (SecurityException se) {
                        Log.e(TAG, se.getMessage());
                    }
                }

            // If none of the methods above worked
            if (serialnumber.equals(""))
                serialnumber = null;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            serialnumber = null;
        }
        return serialnumber;
    }
    
}
