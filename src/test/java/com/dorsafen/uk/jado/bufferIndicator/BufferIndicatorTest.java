package com.dorsafen.uk.jado.bufferIndicator;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BufferIndicatorTest {

    private static final int ORANGE = 0xffff8800;

    /** Draws the view made by its package's manager, with the props JavaScript gives, at 100 x 100. */
    @SuppressWarnings("unchecked")
    private Bitmap draw(Map<String, Object> props) {
        ReactApplicationContext app = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        ViewManager<View, ?> manager = new BufferIndicatorPackage().createViewManagers(app).get(0);
        assertEquals("BufferIndicator", manager.getName());
        View view = manager.createView(7, new ThemedReactContext(app, RuntimeEnvironment.getApplication()));
        manager.updateProperties(view, Arguments.makeNativeMap(props));
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void halfwayFillsTheRightHalfOverTheTrackInsideTheView() {
        Map<String, Object> props = new HashMap<>();
        props.put("percentage", 50);
        props.put("borderWidth", 2);
        props.put("borderColor", "#f80");
        props.put("trackColor", "#0000ff");
        Bitmap bitmap = draw(props);

        // A 6 px stroke inset by 3: its middle runs 3 px inside each edge.
        assertEquals(ORANGE, bitmap.getPixel(97, 50));
        assertEquals(Color.BLUE, bitmap.getPixel(3, 50));
        assertEquals(0, bitmap.getPixel(10, 50));
        assertEquals(0, bitmap.getPixel(50, 50));
    }

    @Test
    public void aboveHundredTheArcShrinksFromItsStartAndClearHidesTheTrack() {
        Map<String, Object> props = new HashMap<>();
        props.put("percentage", 150);
        props.put("borderWidth", 2);
        props.put("borderColor", "#f80");
        props.put("trackColor", "clear");
        Bitmap bitmap = draw(props);

        assertEquals(ORANGE, bitmap.getPixel(3, 50));
        assertEquals(0, bitmap.getPixel(97, 50));
    }
}
