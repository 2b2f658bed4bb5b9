package dorsafen.otv.sdk.ext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.view.accessibility.CaptioningManager;

import com.google.android.exoplayer2.text.Cue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Draws caption cues inside the video display area: centred, stacked up from near its bottom,
 * each line on its own background, in the colours, typeface and size of the system caption
 * settings.
 */
public class SubtitleView extends View {
    /** Text height as a fraction of the display area's height at font scale 1. */
    private static final float TEXT_SIZE_FRACTION = 0.0533f;
    /** Gap left between the last cue and the bottom of the display area, as a fraction of it. */
    private static final float BOTTOM_PADDING_FRACTION = 0.08f;

    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBackgroundPaint = new Paint();
    private final Rect mDisplayArea = new Rect();
    private List<Cue> mCues = Collections.emptyList();
    private float mFontScale = 1.0f;

    public SubtitleView(Context context) {
        super(context);
        mTextPaint.setColor(Color.WHITE);
        mBackgroundPaint.setColor(Color.BLACK);
    }

    private CaptioningManager getCaptioningManager() {
        return (CaptioningManager) getContext().getSystemService(Context.CAPTIONING_SERVICE);
    }

    public void setUserDefaultStyle() {
        CaptioningManager.CaptionStyle style = getCaptioningManager().getUserStyle();
        mTextPaint.setColor(style.hasForegroundColor() ? style.foregroundColor : Color.WHITE);
        mBackgroundPaint.setColor(style.hasBackgroundColor() ? style.backgroundColor : Color.BLACK);
        if (style.getTypeface() != null) {
            mTextPaint.setTypeface(style.getTypeface());
        }
        invalidate();
    }

    public void setUserDefaultTextSize() {
        mFontScale = getCaptioningManager().getFontScale();
        invalidate();
    }

    /**
     * Null clears the captions.
     */
    public void setCues(List<Cue> cues) {
        mCues = cues == null ? Collections.emptyList() : new ArrayList<>(cues);
        invalidate();
    }

    public void setVideoDisplayArea(int x, int y, int width, int height) {
        mDisplayArea.set(x, y, x + width, y + height);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCues.isEmpty() || mDisplayArea.isEmpty()) {
            return;
        }
        mTextPaint.setTextSize(mDisplayArea.height() * TEXT_SIZE_FRACTION * mFontScale);
        int textWidth = mDisplayArea.width() * 9 / 10;
        float bottom = mDisplayArea.bottom - mDisplayArea.height() * BOTTOM_PADDING_FRACTION;
        // The last cue sits lowest; earlier ones stack above it.
        for (int i = mCues.size() - 1; i >= 0; i--) {
            CharSequence text = mCues.get(i).text;
            if (text == null || text.length() == 0) {
                continue;
            }
            StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), mTextPaint, textWidth)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER)
                    .build();
            bottom -= layout.getHeight();
            canvas.save();
            canvas.translate(mDisplayArea.left + (mDisplayArea.width() - textWidth) / 2f, bottom);
            for (int line = 0; line < layout.getLineCount(); line++) {
                canvas.drawRect(layout.getLineLeft(line), layout.getLineTop(line),
                        layout.getLineRight(line), layout.getLineBottom(line), mBackgroundPaint);
            }
            layout.draw(canvas);
            canvas.restore();
        }
    }
}
