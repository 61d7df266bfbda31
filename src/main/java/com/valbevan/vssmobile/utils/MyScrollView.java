package com.valbevan.vssmobile.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroll view that remembers the x it last scrolled to (used for the swipe-open rows of
 * the event list).
 */
public class MyScrollView extends HorizontalScrollView {
    private int lastScrollX = 0;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        lastScrollX = l;
    }

    public int getLastScrollX() {
        return lastScrollX;
    }
}
