/*
 * List with pull-to-refresh and a scroll hook. init gives every constructor a PullHeader and makes
 * the list its own scroll listener. A finished pull, reported by the header from onTouchEvent,
 * goes through setRefreshing, which shows the spinner and jumps to the top, and then the refresh
 * listener is called; onRefreshComplete hides the spinner. Scroll state changes are passed on to
 * the load listener with an isFull flag.
 */
package com.valbevan.vssmobile.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * List view that refreshes when pulled down at its top: a header with a spinner shows while the
 * refresh runs, until onRefreshComplete(). Scroll state changes go to the load listener, with
 * isFull telling that the list fills the screen and its last item is shown.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadListener {
        void onScrollStateChange(int state, boolean isFull);
    }

    private PullHeader header;
    private OnRefreshListener refreshListener;
    private OnLoadListener loadListener;

    public PullToRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        header = new PullHeader(this);
        // A list has a single scroll listener, so a later outside call to setOnScrollListener
        // would replace this one and stop the load callbacks.
        setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setOnLoadListenner(OnLoadListener listener) {
        this.loadListener = listener;
    }

    /**
     * Can be called directly to show the spinner without a pull; it doesn't call the refresh
     * listener.
     */
    public void setRefreshing() {
        header.show();
        setSelection(0);
    }

    public void onRefreshComplete() {
        header.hide();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (header.pulled(ev)) {
            setRefreshing();
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (loadListener != null) {
            // Positions and getCount include the pull header at position 0. For example, 20 items
            // give a count of 21, and showing positions 8 to 20 gives true; a short list whose top
            // row is still visible gives false.
            boolean isFull = getFirstVisiblePosition() > 0 && getLastVisiblePosition() == getCount() - 1;
            loadListener.onScrollStateChange(scrollState, isFull);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
