/*
 * Draws 27 index labels stacked in equal rows and maps each touch's y position to a row, firing
 * the listener only when the row changes. choose holds the highlighted row, or -1 for none.
 * dispatchTouchEvent sets it and onDraw paints it, so every touch event ends with invalidate.
 */
package com.valbevan.vssmobile.countrycode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Letter index bar A-Z and "#". Touching a letter reports it to the listener and shows it in the
 * text view given by setTextView until the finger leaves.
 */
public class SideBar extends View {

    public interface LetterChangeListener {
        void onTouchingLetterChanged(String s);
    }

    public static String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private LetterChangeListener listener;
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView textDialog;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTextView(TextView textDialog) {
        this.textDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(LetterChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        float singleHeight = getHeight() / (float) letters.length;
        // Text is 80% of a row but at most 12sp. A 540px bar gives 20px rows, so the text is at
        // most 16px.
        paint.setTextSize(Math.min(singleHeight * 0.8f, 12 * getResources().getDisplayMetrics().scaledDensity));
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == choose ? Color.rgb(0x1E, 0x88, 0xE5) : Color.GRAY);
            float x = width / 2f - paint.measureText(letters[i]) / 2;
            // y is the baseline at the bottom of row i, so row 0 draws at singleHeight.
            float y = singleHeight * i + singleHeight;
            canvas.drawText(letters[i], x, y, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The row comes from y. In a 540px bar, y 275 gives 275/540*27 = 13.75, truncated to 13,
        // which is "N". Touches past the bottom give 27 or more and are ignored below.
        int c = (int) (event.getY() / getHeight() * letters.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (textDialog != null) {
                textDialog.setVisibility(View.INVISIBLE);
            }
        } else if (c != choose && c >= 0 && c < letters.length) {
            if (listener != null) {
                listener.onTouchingLetterChanged(letters[c]);
            }
            if (textDialog != null) {
                textDialog.setText(letters[c]);
                textDialog.setVisibility(View.VISIBLE);
            }
            choose = c;
        }
        invalidate();
        // Returning true takes every event, so moves and the final up keep arriving here.
        return true;
    }
}
