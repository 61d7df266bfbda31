package com.valbevan.vssmobile.common;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * The pull-down header of PullToRefreshListView and PullToRefreshExpandableListView: a spinner
 * at the top of the list that shows while a refresh runs.
 */
final class PullHeader {

    private final ListView list;
    private final LinearLayout headerView;
    private final int pullDistance;
    private boolean refreshing = false;
    private float downY = -1;

    PullHeader(ListView list) {
        this.list = list;
        Context context = list.getContext();
        pullDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
        headerView = new LinearLayout(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.addView(new ProgressBar(context));
        headerView.setVisibility(View.GONE);
        LinearLayout wrapper = new LinearLayout(context);
        wrapper.addView(headerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pullDistance));
        list.addHeaderView(wrapper, null, false);
    }

    /** Follows a touch on the list: true when a finger let go after pulling down far enough from the top, with no refresh running. */
    boolean pulled(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = list.getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                boolean pulled = downY >= 0 && !refreshing && ev.getY() - downY > pullDistance;
                downY = -1;
                return pulled;
        }
        return false;
    }

    void show() {
        refreshing = true;
        headerView.setVisibility(View.VISIBLE);
    }

    void hide() {
        refreshing = false;
        headerView.setVisibility(View.GONE);
    }
}
