package com.valbevan.vssmobile.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Expandable list that refreshes when pulled down at its top: a header with a spinner shows while
 * the refresh runs, until onRefreshComplete().
 */
public class PullToRefreshExpandableListView extends ExpandableListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private LinearLayout headerView;
    private OnRefreshListener refreshListener;
    private boolean refreshing = false;
    private float downY = -1;
    private int pullDistance;

    public PullToRefreshExpandableListView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs, int defStyle) {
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
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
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
                    refreshing = true;
                    headerView.setVisibility(View.VISIBLE);
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                }
                downY = -1;
                break;
        }
        return super.onTouchEvent(ev);
    }
}
