package com.dorsafen.uk.jado.info;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The display's size in pixels and its density in dpi, read once when the object is built.
 */
public class DeviceScreen {

    public Integer width;
    public Integer height;
    public Integer density;

    public DeviceScreen(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        density = metrics.densityDpi;
    }

    public String toJSONString() {
        return  "{"+
                "\"width\":" + width + ","+
                "\"height\":"+ height + ","+
                "\"density\":" + density  + "}";
    }
}
