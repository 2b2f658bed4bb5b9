/*
 * Exposes BufferIndicator to React Native under the name in REACT_CLASS. React Native calls
 * createViewInstance for each mounted component. For each changed prop it then calls the setter
 * whose @ReactProp name matches, and that setter passes the value to the view, which redraws.
 */
package com.dorsafen.uk.jado.bufferIndicator;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class BufferIndicatorManager extends SimpleViewManager<BufferIndicator> {

    public static final String REACT_CLASS = "BufferIndicator";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public BufferIndicator createViewInstance(ThemedReactContext reactContext) {
        return new BufferIndicator(reactContext);
    }

    @ReactProp(name = "percentage")
    public void setPercentage(BufferIndicator view, int percentage) {
        view.setPercentage(percentage);
    }

    @ReactProp(name = "borderWidth")
    public void setBorderWidth(BufferIndicator view, float borderWidth) {
        view.setBorderWidth(borderWidth);
    }

    /**
     * A removed colour prop arrives as null, which the view maps back to its default colour; the
     * same holds for trackColor below.
     */
    @ReactProp(name = "borderColor")
    public void setBorderColor(BufferIndicator view, String color) {
        view.setBorderColor(color);
    }

    @ReactProp(name = "trackColor")
    public void setTrackColor(BufferIndicator view, String color) {
        view.setTrackColor(color);
    }
}
