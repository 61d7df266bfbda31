/*
 * Shows the layout's right-hand drawable as a clear button only while the field holds text, by
 * listening to its own text changes, and empties the field when a touch is released over that
 * drawable. The constructor captures the drawable once, and later toggling swaps it in and out of
 * the right slot.
 */
package com.valbevan.vssmobile.countrycode;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * Edit text with a clear button at its right end while it holds text; tapping the button empties
 * the field. The button is the drawableRight given in the layout.
 */
public class ClearEditText extends EditText implements TextWatcher {
    private Drawable clearDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Index 2 of getCompoundDrawables is the right slot. Bounds are set here because
        // setCompoundDrawables draws with the drawable's own bounds.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable != null) {
            clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        }
        setClearIconVisible(false);
        addTextChangedListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The hit area lies between the total right padding and the plain padding. For
            // example, width 400, padding 16 and total padding 64 give x in (336, 384).
            if (event.getX() > getWidth() - getTotalPaddingRight() && event.getX() < getWidth() - getPaddingRight()) {
                setText("");
            }
        }
        // The event still goes to EditText, so clearing doesn't stop normal cursor and focus
        // handling.
        return super.onTouchEvent(event);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] d = getCompoundDrawables();
        // The other three slots are passed back unchanged, so only the right drawable is swapped.
        setCompoundDrawables(d[0], d[1], visible ? clearDrawable : null, d[3]);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int count, int after) {
        if (clearDrawable != null) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
