/*
 * Builds a horizontal row of a "-" text, the current value and a "+" text, and makes both signs
 * act as buttons. Each click asks changeValue for one step, which rejects values outside 1..255,
 * updates the shown text and then tells the listener the old and new value. The value starts at 1
 * and changes only through these clicks.
 */
package com.valbevan.vssmobile.view.numberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Number picker of a minus button, the value and a plus button. Each press steps the value by one
 * within 1..255 and reports the change to the listener.
 */
public class NumberPicker extends LinearLayout {

    public interface OnValueChangedListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    private static final int MIN_VALUE = 1;
    private static final int MAX_VALUE = 255;

    private int value = MIN_VALUE;
    private TextView valueText;
    private OnValueChangedListener listener;

    public NumberPicker(Context context) {
        super(context);
        init(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        TextView minus = new TextView(context);
        minus.setText("-");
        // Padding is in raw pixels, not density-scaled units.
        minus.setPadding(20, 10, 20, 10);
        valueText = new TextView(context);
        valueText.setGravity(Gravity.CENTER);
        valueText.setText(String.valueOf(value));
        TextView plus = new TextView(context);
        plus.setText("+");
        plus.setPadding(20, 10, 20, 10);
        addView(minus);
        // Zero width with weight 1 lets the value text take all the space left between the two
        // signs.
        addView(valueText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(plus);
        minus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeValue(value - 1);
            }
        });
        plus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeValue(value + 1);
            }
        });
    }

    private void changeValue(int newVal) {
        // Out-of-range steps are dropped silently: minus at 1 or plus at 255 changes nothing and
        // does not call the listener.
        if (newVal < MIN_VALUE || newVal > MAX_VALUE) {
            return;
        }
        int oldVal = value;
        value = newVal;
        valueText.setText(String.valueOf(value));
        // The listener runs after the text is updated, so it sees the new value already on screen.
        if (listener != null) {
            listener.onValueChange(this, oldVal, newVal);
        }
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.listener = listener;
    }
}
