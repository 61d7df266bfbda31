/*
 * Watches the same touch stream that the zoomable parent handles, to spot a tap: one finger that
 * goes down and up without moving more than the system touch slop on either axis. The tap flag is
 * set on the first down, cleared by a second finger or by movement past the slop, and read on up.
 * Every event is still passed to the superclass afterwards, so zooming and panning keep working
 * alongside tap detection.
 */
package com.valbevan.vssmobile.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.valbevan.vssmobile.view.MyZoomImageView;

/**
 * Zoomable image view that also reports a tap (one finger down and up without moving) to its
 * click listener.
 */
public class ZoomImageView extends MyZoomImageView {

    public interface OnImageClickListener {
        void onImageClick();
    }

    private OnImageClickListener clickListener;
    private float downX;
    private float downY;
    private boolean tapping;

    public ZoomImageView(Context context) {
        super(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setClickListener(OnImageClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The slop is the platform's scaled touch slop in pixels, so the threshold follows screen
        // density; a move of exactly the slop still counts as a tap because the test is strictly
        // greater.
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                tapping = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                tapping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) {
                    tapping = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (tapping && clickListener != null) {
                    clickListener.onImageClick();
                }
                // Cleared on every up, so a later up that has no fresh down before it cannot fire
                // the listener.
                tapping = false;
                break;
        }
        // The superclass's return value decides whether later events of the gesture arrive here,
        // so taps are seen only if it consumes the down.
        return super.onTouchEvent(event);
    }
}
