/*
 * Draws a circular progress indicator made of a full-circle track with a progress arc drawn over
 * it. The arc starts at twelve o'clock and runs clockwise. Each setter changes a paint or the
 * percentage and then calls invalidate. onMeasure caches the view's size, and onDraw uses that
 * size together with offset to lay out both arcs.
 */
package com.dorsafen.uk.jado.bufferIndicator;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.facebook.react.uimanager.ThemedReactContext;

public class BufferIndicator extends View {

    private int progressPercentage = 0;
    private Paint trackPaint, progressPaint;
    private float offset = 0;
    private float bottom, right;

    public BufferIndicator(ThemedReactContext context) {
        super(context);

        // Background color
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(Color.WHITE);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(1);
        trackPaint.setStrokeCap(Paint.Cap.BUTT);

        // Foreground color
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(Color.GREEN);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(1);
        progressPaint.setStrokeCap(Paint.Cap.BUTT);
    }

    /**
     * Only a four-character string is expanded, by doubling each digit, so "#1af" becomes
     * "#11aaff"; any other string goes straight to Color.parseColor, which throws
     * IllegalArgumentException on a value it cannot read.
     */
    public int parseColor(String color) {
        if (color.length() == 4) {
            char r = color.substring(1, 2).charAt(0);
            char g = color.substring(2, 3).charAt(0);
            char b = color.substring(3, 4).charAt(0);
            color = "#" + r + r + g + g + b + b;
        }
        return Color.parseColor(color);
    }

    public void setPercentage(int percentage) {
        this.progressPercentage = percentage;
        invalidate();
    }

    /**
     * For a borderWidth of 2 the stroke is 6 and offset is 3, so the arc box is inset by 3 on each
     * side and the stroke, centred on the path, reaches the view's edge.
     */
    public void setBorderWidth(float borderWidth) {
        // stroke is drawn three times wider and inset by half its width
        float width = borderWidth * 3.f;
        this.offset = width / 2.f;

        trackPaint.setStrokeWidth(width);
        progressPaint.setStrokeWidth(width);

        invalidate();
    }

    public void setBorderColor(String color) {
        progressPaint.setColor(color == null ? Color.GREEN : parseColor(color));
        invalidate();
    }

    public void setTrackColor(String color) {
        if ("clear".equals(color)) {
            // Fully transparent, which hides the track.
            trackPaint.setColor(Color.TRANSPARENT);
        } else {
            // An unset prop (null) gives back the default white track.
            trackPaint.setColor(color == null ? Color.WHITE : parseColor(color));
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Kept for onDraw, which uses them as the right and bottom edges of the arc box; before
        // the first measure both are 0.
        right = getMeasuredWidth();
        bottom = getMeasuredHeight();
    }

    /**
     * With percentage 130, filledAngle is 108 and the sweep is 360 - 108 = 252, so the arc starts
     * at 18 degrees and still ends at the top; at 200 the sweep is 0 and only the track shows; at
     * 50 it starts at -90 and sweeps 180.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // portion beyond 100% that is already filled
        float filledAngle = Math.max(progressPercentage - 100, 0) / 100.f * 360.f;
        // remove what's already filled
        float progressAngle = Math.min(progressPercentage, 100) / 100.f * 360.f - filledAngle;

        // Background color
        canvas.drawArc(offset, offset, right - offset, bottom - offset, 0.f, 360.f, false, trackPaint);

        // Foreground color
        canvas.drawArc(offset, offset, right - offset, bottom - offset, filledAngle - 90.f, progressAngle, false, progressPaint);
    }
}
