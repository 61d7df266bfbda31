/*
 * Extends ViewPager with switches that block dragging in one or both directions or disable paging
 * entirely, and reports drag, settle and page changes to one ChangeViewCallback. setScrollFlags
 * sets the pass-through and direction flags that dispatchTouchEvent reads. setScaling sets the
 * flag that makes the intercept and touch handlers swallow events. The internal page change
 * listener, installed by both constructors, drives the callbacks and, once a drag settles, turns
 * paging off and reopens both directions. Exceptions from the base touch handling are logged and
 * turned into a false result.
 */
package com.valbevan.vssmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.valbevan.vssmobile.utils.LogHelper;

public class IndexViewPager extends ViewPager {

    /**
     * X of the last accepted down or move, used to tell the direction of the next move.
     */
    private float lastTouchX;

    /**
     * When false, this pager intercepts every event and consumes it without paging.
     */
    private boolean scalingEnabled = true;

    /**
     * When true, dispatchTouchEvent skips the direction checks.
     */
    private boolean passThrough = true;

    /**
     * Whether the finger may move left (a negative x change); a blocked move is consumed before
     * the pager sees it.
     */
    private boolean leftScrollAllowed = true;

    private boolean rightScrollAllowed = true;

    private boolean isScrolling = false;

    /**
     * Makes onSlideStart fire once per drag; cleared when a new drag begins.
     */
    private boolean scrollStarted = false;

    /**
     * -1 means onPageScrolling may fire; every onPageScrolled overwrites it with the pixel offset.
     */
    private int lastValue = -1;

    /**
     * Last selected page, compared with each new selection to report direction; starts at 5000.
     */
    private int lastPage = 5000;

    private ChangeViewCallback callback = null;

    /**
     * 锁
     */
    private String lock = new String();

    public interface ChangeViewCallback {

        void onScrollStart(int state, boolean isFirstStart);

        void onSlideStart();

        void onPageSelected(int lastSelect, boolean left, boolean right);

        void onScrollIdle(int position);

        void onPageScrolling(int position);

    }

    public IndexViewPager(Context context) {
        super(context);
        // The listener field is initialized before this body runs, so it is non-null here.
        setOnPageChangeListener(pageChangeListener);

    }

    public IndexViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPageChangeListener(pageChangeListener);
    }

    public int getLastValue() {
        return lastValue;
    }

    public void setLastValue(int lastValue) {
        this.lastValue = lastValue;
    }

    public void setChangeViewCallback(ChangeViewCallback callback) {
        this.callback = callback;
    }

    /**
     * ViewPager的分发事件函数
     *
     * @param event 事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        LogHelper.i("jhk_20170704", "事件传递 dispatchTouchEvent");
        if (passThrough) {
            LogHelper.i("jhk_20170704", "事件传递 dispatchTouchEvent   1111");
            try {
                return super.dispatchTouchEvent(event);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
                return false;
            }
        }
        LogHelper.i("jhk_20170704", "事件传递 dispatchTouchEvent   2222");
        //不允许左滑动，允许右滑动
        if (!leftScrollAllowed && rightScrollAllowed) {
            // Only left moves are filtered here. Returning true consumes the move so the pager
            // never drags that way, and lastTouchX keeps the last accepted point, so the next
            // difference is measured from there.
            int action = event.getAction();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchX = event.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // E.g. down at x 200 and a move to 180 give -20, and that move is consumed.
                    float lastDiff = event.getX() - lastTouchX;
                    if (lastDiff < 0 && !leftScrollAllowed) {
                        return true;
                    }
                    lastTouchX = event.getX();
                    break;
                default:
                    break;
            }

            //允许左滑动，不允许右滑动
        } else if (!rightScrollAllowed && leftScrollAllowed) {

            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchX = event.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float lastDiff = event.getX() - lastTouchX;
                    if (lastDiff > 0 && !rightScrollAllowed) {
                        return true;
                    }
                    lastTouchX = event.getX();
                    break;
            }

            //不允许左滑动，右滑动
        } else if (!rightScrollAllowed && !leftScrollAllowed) {


            // With both directions blocked, any move with a nonzero change is consumed, while down
            // and up events still reach the pager.
            int action = event.getAction();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchX = event.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float lastDiff = event.getX() - lastTouchX;
                    if (lastDiff > 0 && !rightScrollAllowed) {
                        return true;
                    }
                    if (lastDiff < 0 && !leftScrollAllowed) {
                        return true;
                    }
                    lastTouchX = event.getX();
                    break;
            }


        }
        LogHelper.i("jhk_20170704", "事件传递 dispatchTouchEvent   3333");
        try {
            // Non-move events and moves in an allowed direction reach the normal pager handling.
            return super.dispatchTouchEvent(event);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true while paging is off takes events away from the pages' child views.
        if (scalingEnabled) {
            LogHelper.i("jhk_20170731", "onInterceptTouchEvent   系统" + event.getAction());

            try {
                return super.onInterceptTouchEvent(event);
            } catch (Exception e) {
                LogHelper.i("jhk_20170811", "onInterceptTouchEvent 抓到异常 IllegalArgumentException");
                e.printStackTrace();
                return false;
            }


        } else {
            LogHelper.i("jhk_20170731", "onInterceptTouchEvent    false");
            return true;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scalingEnabled) {
            try {
                return super.onTouchEvent(event);
            } catch (Exception e) {
                LogHelper.i("jhk_20170811", "onTouchEvent 抓到异常 IllegalArgumentException");
                e.printStackTrace();
                return false;
            }

        }
        // Events are consumed without moving pages while scaling is disabled.
        return true;
    }

    /**
     * With passThrough true the direction flags are ignored; left and right apply only when it is
     * false.
     */
    public void setScrollFlags(boolean passThrough, boolean left, boolean right) {
        this.passThrough = passThrough;
        this.leftScrollAllowed = left;
        this.rightScrollAllowed = right;
    }

    @Override
    public void scrollTo(int x, int y) {

        super.scrollTo(x, y);
        LogHelper.i("jhk_20170731", "scrollTo");


    }

    /**
     * 设置是否有缩放功能
     *
     * @param enable true表示有缩放功能，false表示没有缩放功能
     */
    public void setScaling(boolean enable) {
        this.scalingEnabled = enable;
    }


    public boolean getScrollingState() {
        return isScrolling;
    }


    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {

            // A new drag resets scrollStarted, so the next onPageScrolled reports onSlideStart.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                isScrolling = true;
                scrollStarted = false;
                if (callback != null) {
                    callback.onScrollStart(state, true);
                }

            } else {
                isScrolling = false;
            }

            // Once the pager settles, paging is disabled and all direction limits are cleared, so
            // setScaling(true) is needed before another swipe is handled.
            if (state == ViewPager.SCROLL_STATE_SETTLING) {
                scalingEnabled = false;
                passThrough = true;
                leftScrollAllowed = true;
                rightScrollAllowed = true;
            }

            if (state == ViewPager.SCROLL_STATE_IDLE) {
                if (callback != null) {
                    callback.onScrollIdle(getCurrentItem());
                }
            }
            LogHelper.i("jhk_20170811", "onPageScrollStateChanged "
                    + " arg0 " + state + "  -- m_isScrolling "
                    + isScrolling);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            LogHelper.i("jhk_20170805", "onPageScrolled"
                    + "  arg0 " + position);

            // During a drag only the first scroll event notifies. Otherwise onPageScrolling fires
            // only while lastValue is -1, as at start or after setLastValue(-1).
            if (isScrolling) {
                if (callback != null) {
                    if (scrollStarted == false) {
                        scrollStarted = true;
                        callback.onSlideStart();
                        LogHelper.i("jhk_20170805", "onPageScrolled"
                                + "  滑动 监听 " + position);
                    }
                }
            } else {
                if (lastValue == -1) {
                    if (callback != null) {
                        callback.onPageScrolling(position);
                    }
                }
            }
            lastValue = positionOffsetPixels;
        }

        @Override
        public void onPageSelected(int position) {

            LogHelper.i("jhk_20170802", "onPageSelected"
                    + "  真正滑动了 arg0 " + position);

            synchronized (lock) {
                // A higher position than before reports (true, false), a lower one reports (false,
                // true), and an equal one reports nothing; the lock keeps the comparison and the
                // update of lastPage together.
                if (position > lastPage) {
                    if (callback != null) {
                        callback.onPageSelected(position, true, false);
                        LogHelper.i("jhk_20170707", "滑动 监听 "
                                + " onPageSelected" + "     真正滑动了"
                                + "     left = true|| right= false|| arg0 = " + position);
                    }

                } else if (position < lastPage) {
                    if (callback != null) {
                        callback.onPageSelected(position, false, true);
                        LogHelper.i("jhk_20170707", "滑动 监听 "
                                + " onPageSelected" + "     真正滑动了"
                                + "     left = false|| right= true|| arg0 = " + position);
                    }

                }
                lastPage = position;
            }


        }
    };
}
