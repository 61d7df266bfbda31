/*
 * Expandable list with pull-to-refresh: every constructor builds a PullHeader, which adds the
 * spinner header to the list. onTouchEvent hands each touch to the header first. When the header
 * reports a finished pull, the spinner shows and the refresh listener is called, and the spinner
 * stays until onRefreshComplete. The touch still goes on to the normal list handling.
 */
package com.valbevan.vssmobile.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/**
 * Expandable list that refreshes when pulled down at its top: a header with a spinner shows while
 * the refresh runs, until onRefreshComplete().
 */
public class PullToRefreshExpandableListView extends ExpandableListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private PullHeader header;
    private OnRefreshListener refreshListener;

    public PullToRefreshExpandableListView(Context context) {
        super(context);
        header = new PullHeader(this);
    }

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new PullHeader(this);
    }

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        header = new PullHeader(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * Also lets the next pull start a refresh again, because the header ignores pulls while a
     * refresh runs.
     */
    public void onRefreshComplete() {
        header.hide();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (header.pulled(ev)) {
            header.show();
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        }
        return super.onTouchEvent(ev);
    }
}
