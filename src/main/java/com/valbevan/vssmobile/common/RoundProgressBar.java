/*
 * Draws a circular progress bar. setProgress clamps the value into 0..max and calls
 * postInvalidate, which can be called off the UI thread. onDraw sizes the ring from the view's
 * width and height, draws a light grey full circle, then a blue arc clockwise from the top
 * covering progress/max of it, and the percentage centred inside.
 */
package com.valbevan.vssmobile.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress bar: a grey ring with an arc for the progress (0..100) and the percentage in the
 * middle.
 */
public class RoundProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress = 0;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > max) {
            progress = max;
        }
        this.progress = progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a twelfth of the width, but at least 4 px. The radius subtracts a full
        // stroke so the centred ring stays inside the view; for example, 120x120 gives a stroke of
        // 10 and a radius of 50.
        float stroke = Math.max(4, getWidth() / 12f);
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // A start angle of -90 is the top; progress 25 of 100 sweeps 90 degrees.
        canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setTextSize(radius / 2);
        paint.setTextAlign(Paint.Align.CENTER);
        // Integer math, so progress 33 of 100 gives "33%". Because ascent is negative, the y
        // offset centres the text vertically on cy.
        canvas.drawText(progress * 100 / max + "%", cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
