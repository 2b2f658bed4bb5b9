/*
 * Renders one caption cue through CaptionRenderer into a RelativeLayout and finds where it landed
 * by scanning the painted pixels. `draw` lays the layout out at 320 x 240 and paints it into a
 * bitmap, and `drawnRows` reduces that bitmap to the first and last rows holding any
 * non-transparent pixel. Native graphics mode is needed so that the text really produces pixels to
 * scan.
 */
package dorsafen.otv.sdk.caption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.text.Cue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptionRendererTest {

    /**
     * Measures with EXACTLY specs and lays out before drawing, so the view and its children have
     * the full 320 x 240 size to place cues in.
     */
    private static Bitmap draw(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 240);
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Rows of the picture that hold anything drawn. */
    private static String drawnRows(Bitmap bitmap) {
        // Both stay -1 when no pixel is drawn, so an empty picture gives "-1..-1", which the test
        // uses to check that the captions were cleared.
        int first = -1;
        int last = -1;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (Color.alpha(bitmap.getPixel(x, y)) != 0) {
                    // Only the first drawn row sets `first`; the break moves on to the next row as
                    // soon as one pixel is found, since a single pixel is enough to count the row.
                    first = first < 0 ? y : first;
                    last = y;
                    break;
                }
            }
        }
        return first + ".." + last;
    }

    @Test
    public void drawsTheCuesAtTheBottomOfTheVideoPicture() {
        RelativeLayout parent = new RelativeLayout(RuntimeEnvironment.getApplication());
        // Gives the parent its 320 x 240 size before the renderer is created on it.
        draw(parent);
        CaptionRenderer renderer = new CaptionRenderer(RuntimeEnvironment.getApplication(), parent);
        renderer.start();
        // A 16:9 picture letterboxed in 320 x 240 spans rows 30 to 210.
        renderer.updateVideoDisplayArea(160, 90);
        renderer.renderCaption(List.of(new Cue.Builder().setText("Hello").build()));

        String rows = drawnRows(draw(parent));
        // `split` takes a regular expression, so the dots are escaped to split "top..bottom" into
        // its two numbers.
        int top = Integer.parseInt(rows.split("\\.\\.")[0]);
        int bottom = Integer.parseInt(rows.split("\\.\\.")[1]);
        // One line near the picture's bottom edge, above the letterbox bar.
        assertTrue(rows, top > 170 && bottom < 200);

        // A null cue list clears the captions, and the whole picture is expected to be transparent
        // again.
        renderer.renderCaption(null);
        assertEquals("-1..-1", drawnRows(draw(parent)));
        renderer.stop();
    }
}
