/*
 * Renders the buffer indicator through its package's view manager, setting props the way
 * JavaScript does, into a 100 by 100 ARGB bitmap, then checks single pixels on the ring's left and
 * right edges and inside it. Each test calls draw with a percentage and a track colour. draw
 * builds a new context, manager and view on every call, so no state carries over between tests.
 * Native graphics mode makes Robolectric rasterise for real, so the pixels hold what was actually
 * drawn.
 */
package com.dorsafen.uk.jado.bufferIndicator;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BufferIndicatorTest {

    /**
     * The opaque ARGB form of the "#f80" border colour that draw sets, since the short hex f80
     * expands to ff8800.
     */
    private static final int ORANGE = 0xffff8800;

    /** Draws the view made by its package's manager, with the props JavaScript gives, at 100 x 100. */
    private Bitmap draw(int percentage, String trackColor) {
        ReactApplicationContext app = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // Takes the package's first view manager and casts it; if createViewManagers listed
        // another manager first, the cast would throw here.
        BufferIndicatorManager manager = (BufferIndicatorManager) new BufferIndicatorPackage().createViewManagers(app).get(0);
        BufferIndicator view = manager.createViewInstance(new ThemedReactContext(app, RuntimeEnvironment.getApplication()));
        manager.setPercentage(view, percentage);
        manager.setBorderWidth(view, 2);
        manager.setBorderColor(view, "#f80");
        manager.setTrackColor(view, trackColor);
        // Exact 100 px specs on both axes fix the view's size, and layout at the origin makes view
        // coordinates match bitmap coordinates.
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void halfwayFillsTheRightHalfOverTheTrackInsideTheView() {
        Bitmap bitmap = draw(50, "#0000ff");

        // A 6 px stroke inset by 3: its middle runs 3 px inside each edge.
        assertEquals(ORANGE, bitmap.getPixel(97, 50));
        // At 50 percent the left edge shows the blue track, so the orange fill covers only the
        // right half.
        assertEquals(Color.BLUE, bitmap.getPixel(3, 50));
        // Points inside the ring stay fully transparent (0), so nothing is drawn in its middle.
        assertEquals(0, bitmap.getPixel(10, 50));
        assertEquals(0, bitmap.getPixel(50, 50));
    }

    @Test
    public void aboveHundredTheArcShrinksFromItsStartAndClearHidesTheTrack() {
        // At 150 percent the orange fill is on the left and the right edge is transparent, and the
        // "clear" track leaves the unfilled part empty.
        Bitmap bitmap = draw(150, "clear");

        assertEquals(ORANGE, bitmap.getPixel(3, 50));
        assertEquals(0, bitmap.getPixel(97, 50));
    }

    @Test
    public void anUnsetTrackColourDrawsTheDefaultWhiteTrack() {
        // A null track colour still draws a track, in white.
        Bitmap bitmap = draw(50, null);

        assertEquals(Color.WHITE, bitmap.getPixel(3, 50));
    }
}
