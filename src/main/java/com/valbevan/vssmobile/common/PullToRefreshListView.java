package com.valbevan.vssmobile.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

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

    private LinearLayout headerView;
    private OnRefreshListener refreshListener;
    private OnLoadListener loadListener;
    private boolean refreshing = false;
    private float downY = -1;
    private int pullDistance;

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
        pullDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
        headerView = new LinearLayout(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.addView(new ProgressBar(context));
        headerView.setVisibility(View.GONE);
        LinearLayout wrapper = new LinearLayout(context);
        wrapper.addView(headerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pullDistance));
        addHeaderView(wrapper, null, false);
        setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setOnLoadListenner(OnLoadListener listener) {
        this.loadListener = listener;
    }

    public void setRefreshing() {
        refreshing = true;
        headerView.setVisibility(View.VISIBLE);
        setSelection(0);
    }

    public void onRefreshComplete() {
        refreshing = false;
        headerView.setVisibility(View.GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                if (downY >= 0 && !refreshing && ev.getY() - downY > pullDistance) {
                    setRefreshing();
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                }
                downY = -1;
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (loadListener != null) {
            boolean isFull = getFirstVisiblePosition() > 0 && getLastVisiblePosition() == getCount() - 1;
            loadListener.onScrollStateChange(scrollState, isFull);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
