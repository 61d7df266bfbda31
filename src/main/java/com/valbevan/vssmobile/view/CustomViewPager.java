/*
 * Paging ViewPager whose swipe paging can be switched off with setScanScroll. While it is off,
 * both touch hooks return false without calling the pager's handling, so no drag moves the page
 * and touches are left to child views.
 */
package com.valbevan.vssmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
    
    private boolean isScanScroll = true;
    
    public CustomViewPager(Context context) {
        super(context);
    }
    
    
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setScanScroll(boolean isCanScroll) {
        this.isScanScroll = isCanScroll;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Short-circuit: when disabled, super is never consulted, so the pager never intercepts a
        // child's gesture.
        return isScanScroll && super.onInterceptTouchEvent(event);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isScanScroll && super.onTouchEvent(event);
    }
}
