/*
 * Lays out adapter items side by side in a horizontally scrolling row. It creates only the child
 * views that overlap the visible width and reuses the ones that scroll off. Touches go to a
 * GestureDetector whose drag and fling callbacks change scrollOffset or start the Scroller, then
 * request a layout. onLayout turns the gap between lastScrollX and scrollOffset into dx, drops
 * children that leave the screen, fills gaps from the adapter at either end, and shifts the rest.
 * firstPosition and lastPosition bracket the shown items, and taps are mapped back to adapter
 * positions through firstPosition.
 */
package com.valbevan.vssmobile.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 自定义横向滚动条
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    public boolean scrollEnabled = true;
    /**
     * Adapter position of the item just left of the first child, so child i shows position
     * firstPosition + 1 + i; -1 means the first child is item 0.
     */
    private int firstPosition = -1;

    /**
     * 下一个要在右侧添加的子View在适配器中的位置
     */
    private int lastPosition = 0;

    /**
     * 最大的滚动的X坐标
     */
    private int maxScrollX = Integer.MAX_VALUE;


    /**
     * 第一个子View的最左边离开最左边还有的距离
     */
    private int leftEdge = 0;

    /**
     * 回收的子View的队列(单向队列)
     */
    private Queue<View> recycler = new LinkedList<View>();
    protected Scroller scroller; //滚动器
    private GestureDetector gestureDetector;    //手势侦查器
    /**
     * Scroll position the children are currently laid out for; onLayout sets it to scrollOffset
     * after moving them.
     */
    protected int lastScrollX;  //最后一个滚动X坐标
    /**
     * Target scroll position in pixels. Dragging left raises it, a fling sets it from the
     * Scroller, and onLayout clamps it to 0..maxScrollX.
     */
    protected int scrollOffset; //滚动偏移量
    protected ListAdapter adapter;  //列表适配器
    /**
     * Set by the observer and consumed by the next onLayout, which rebuilds the children while
     * keeping the scroll position.
     */
    private boolean dataChanged = false;

    /**
     * 选择监听器
     */
    private OnItemSelectedListener onItemSelectedListener;

    /**
     * 点击监听器
     */
    private OnItemClickListener onItemClickListener;

    /**
     * 长按监听器
     */
    private OnItemLongClickListener onItemLongClickListener;

    /**
     * 数据变化观察者
     */
    private DataSetObserver dataObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            // The flag is written under the same lock that the synchronized onLayout holds while
            // reading it.
            synchronized (HorizontalListView.this) {
                dataChanged = true;
            }
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // Invalidation drops all children and the scroll state, unlike onChanged, which keeps
            // the position.
            reset();
            invalidate();
            requestLayout();

        }
    };

    /**
     * 手势监听器
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        /*
         * (non-Javadoc)
         * @see android.view.GestureDetector.SimpleOnGestureListener#onDown(android.view.MotionEvent)
         */
        @Override
        public boolean onDown(MotionEvent e) {
            // Routes to the view's onDown, which stops any running fling so a touch halts the
            // motion.
            return HorizontalListView.this.onDown(e);
        }

        /*
         * (non-Javadoc)
         * @see android.view.GestureDetector.SimpleOnGestureListener#onFling(android.view.MotionEvent, android.view.MotionEvent, float, float)
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            return HorizontalListView.this.onFling(e1, e2, velocityX,
                    velocityY);
        }

        /*
         * (non-Javadoc)
         * @see android.view.GestureDetector.SimpleOnGestureListener#onScroll(android.view.MotionEvent, android.view.MotionEvent, float, float)
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            synchronized (HorizontalListView.this) {
                // distanceX is the previous x minus the current x, so dragging the finger left by
                // 30 px adds 30 and the items move left on the next layout.
                scrollOffset += (int) distanceX;
            }
            requestLayout();
            return true;
        }

        /*
         * (non-Javadoc)
         * @see android.view.GestureDetector.SimpleOnGestureListener#onSingleTapConfirmed(android.view.MotionEvent)
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Hit-tests each child in screen coordinates; the first one containing the tap gets
            // the click and selection callbacks with adapter position firstPosition + 1 + i, e.g.
            // child 2 with firstPosition 4 reports item 7.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (isEventInView(e, child)) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(
                                HorizontalListView.this, child,
                                firstPosition + 1 + i,
                                adapter.getItemId(firstPosition + 1 + i));
                    }
                    if (onItemSelectedListener != null) {
                        onItemSelectedListener.onItemSelected(
                                HorizontalListView.this, child,
                                firstPosition + 1 + i,
                                adapter.getItemId(firstPosition + 1 + i));
                    }
                    break;
                }

            }
            return true;
        }

        /*
         * (non-Javadoc)
         * @see android.view.GestureDetector.SimpleOnGestureListener#onLongPress(android.view.MotionEvent)
         */
        @Override
        public void onLongPress(MotionEvent e) {

            // Kept for getOnLongPressCoord and stored in view-local coordinates, while the hit
            // test below uses raw screen coordinates.
            longPressPoint = new PointF();
            longPressPoint.set(e.getX(), e.getY());

            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (isEventInView(e, child)) {
                    if (onItemLongClickListener != null) {
                        onItemLongClickListener.onItemLongClick(
                                HorizontalListView.this, child,
                                firstPosition + 1 + i,
                                adapter.getItemId(firstPosition + 1 + i));
                    }
                    break;
                }
            }
        }

        /**
         * 判断事件是否在控件内部
         *
         * @param e 事件
         * @param child 子View
         * @return true-在控件内部
         */
        private boolean isEventInView(MotionEvent e, View child) {
            // Compares the event's raw screen coordinates with the child's on-screen bounds, so
            // scroll and parent offsets need not be subtracted.
            Rect viewRect = new Rect();
            int[] childPosition = new int[2];
            child.getLocationOnScreen(childPosition);
            int left = childPosition[0];
            int right = left + child.getWidth();
            int top = childPosition[1];
            int bottom = top + child.getHeight();
            viewRect.set(left, top, right, bottom);
            return viewRect.contains((int) e.getRawX(), (int) e.getRawY());
        }
    };
    private PointF longPressPoint;

    /**
     * 构造器
     *
     * @param context 上下文
     * @param attrs 属性
     */
    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Creates the Scroller and GestureDetector that touch handling depends on.
        initState();
    }

    /**
     * 初始化所有的参数
     */
    private synchronized void initState() {
        // Also replaces the Scroller and GestureDetector, so a fling running on the old Scroller
        // no longer drives layout.
        firstPosition = -1;
        lastPosition = 0;
        leftEdge = 0;
        lastScrollX = 0;
        scrollOffset = 0;
        maxScrollX = Integer.MAX_VALUE;
        scroller = new Scroller(getContext());
        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    /*
    * (non-Javadoc)
    * @see android.widget.AdapterView#setOnItemSelectedListener(android.widget.AdapterView.OnItemSelectedListener)
    */
    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.AdapterView#setOnItemClickListener(android.widget.AdapterView.OnItemClickListener)
     */
    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.AdapterView#setOnItemLongClickListener(android.widget.AdapterView.OnItemLongClickListener)
     */
    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.AdapterView#getAdapter()
     */
    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

	/*
     * (non-Javadoc)
	 * @see android.widget.AdapterView#getSelectedView()
	 */

    @Override
    public View getSelectedView() {
        // No selection is tracked, so no selected view is reported.
        return null;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.AdapterView#setAdapter(android.widget.Adapter)
     */
    @Override
    public void setAdapter(ListAdapter adapterData) {
        // Detaching from the previous adapter keeps its later changes from triggering layouts
        // here.
        if (null != adapter) {
            adapter.unregisterDataSetObserver(dataObserver);
        }
        adapter = adapterData;
        // The new adapter is dereferenced here, so it must not be null; it is registered before
        // reset clears the children built from the old one.
        adapter.registerDataSetObserver(dataObserver);
        reset();
    }

    /*
     * (non-Javadoc)
     * @see android.widget.AdapterView#setSelection(int)
     */
    @Override
    public void setSelection(int position) {
    }

    /**
     * 复位
     */
    private synchronized void reset() {
        initState();
        // Views removed here are not offered to the recycler.
        removeAllViewsInLayout();
        requestLayout();
    }

    /**
     * 添加并且测量View的大小
     *
     * @param child 子View
     * @param viewPos 子View的显示的位置
     */
    private void addAndMeasure(View child, int viewPos) {
        ViewGroup.LayoutParams params;
        params = child.getLayoutParams();
        // Children without params fill the parent in both directions; the measure below still caps
        // them at the list's size.
        if (params == null) {
            params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // addViewInLayout avoids requesting another layout while one is running; index -1 appends
        // and index 0 prepends.
        addViewInLayout(child, viewPos, params, true);

        // AT_MOST lets a child be narrower than the list, and its measured width then decides
        // where the next child starts.
        child.measure(MeasureSpec.makeMeasureSpec(getWidth(),
                MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
    }

    /*
     * (non-Javadoc)
     * @see android.widget.AdapterView#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected synchronized void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (adapter == null) {
            return;
        }

        // initState sets lastScrollX to 0, so restoring the old offset as scrollOffset makes dx
        // minus that offset. E.g. when scrolled to 300, children are refilled from item 0 and
        // shifted 300 px left, landing where they were.
        if (dataChanged) {
            int oldScrollX = lastScrollX;
            initState();
            removeAllViewsInLayout();
            scrollOffset = oldScrollX;
            dataChanged = false;
        }

        // While a fling runs, each layout pass takes the Scroller's current x as the new target.
        if (scroller.computeScrollOffset()) {
            int scrollx = scroller.getCurrX();
            scrollOffset = scrollx;
        }

        // Clamping to 0..maxScrollX also stops a fling at either end; maxScrollX stays
        // Integer.MAX_VALUE until the last item has been added.
        if (scrollOffset <= 0) {
            scrollOffset = 0;
            scroller.forceFinished(true);
        }
        if (scrollOffset >= maxScrollX) {
            scrollOffset = maxScrollX;
            scroller.forceFinished(true);
        }

        // Positive dx moves the children right and negative dx moves them left; e.g. lastScrollX
        // 100 and scrollOffset 140 give dx -40.
        int dx = lastScrollX - scrollOffset;

        // Remove all the children view which do not need show in the screen and recycler its memory.
        removeNonVisible(dx);

        // Show more children views if we have to.
        fillList(dx);

        // Removal and filling both test edges with dx added, because the children have not moved
        // yet.
        positionChildren(dx);

        lastScrollX = scrollOffset;

        // Posting another layout each frame keeps the fling animating until the Scroller finishes.
        if (!scroller.isFinished()) {
            post(new Runnable() {

                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    /**
     * 填充列表
     *
     * @param dx 变化值量
     */
    private void fillList(final int dx) {
        // Edges are read from the current child positions before they are shifted; with no
        // children, both start at 0.
        int edge = 0;
        View child = getChildAt(getChildCount() - 1);
        if (child != null) {
            edge = child.getRight();
        }
        fillRight(edge, dx);
        edge = 0;
        child = getChildAt(0);
        if (child != null) {
            edge = child.getLeft();
        }
        fillLeft(edge, dx);
    }

    /**
     * 填充右侧的控件
     *
     * @param rightEdge 向右的变量
     * @param dx 变化量
     */
    private void fillRight(int rightEdge, final int dx) {
        // Appends items until the shifted right edge reaches the width or the adapter runs out,
        // reusing a recycled view when one is queued.
        while (rightEdge + dx < getWidth()
                && lastPosition < adapter.getCount()) {

            View child = adapter.getView(lastPosition,
                    recycler.poll(), this);
            addAndMeasure(child, -1);    // 添加到队列最后
            rightEdge += child.getMeasuredWidth();

            // 得到最大的滚动X坐标
            if (lastPosition == adapter.getCount() - 1) {
                // Once the last item is added, its right edge is known, so the maximum scroll is
                // how far the content ends past the width. E.g. lastScrollX 0, content width 1500
                // and view width 1080 give 420; a row narrower than the view is clamped to 0.
                maxScrollX = lastScrollX + rightEdge - getWidth();
            }
            if (maxScrollX < 0) {
                maxScrollX = 0;
            }

            lastPosition++;
        }
    }

    /**
     * 填充左侧的控件
     *
     * @param leftEdge 向左的变量
     * @param dx 变化量
     */
    private void fillLeft(int leftEdge, final int dx) {
        // Prepends items while the shifted left edge is still inside the view; firstPosition
        // counts down and reaches -1 when item 0 is shown.
        while (leftEdge + dx > 0 && firstPosition >= 0) {
            View child = adapter.getView(firstPosition, recycler.poll(), this);
            addAndMeasure(child, 0);
            leftEdge -= child.getMeasuredWidth();    // 从队列最前面添加
            firstPosition--;

            // The field leftEdge, not the parameter, is where positionChildren starts placing
            // children, so it moves left by each prepended width.
            this.leftEdge -= child.getMeasuredWidth();
        }
    }

    /**
     * 移除不需要显示的子View
     *
     * @param dx 变化量
     */
    private void removeNonVisible(int dx) {
        // 开始删除左端不可见的
        for (View child = getChildAt(0); child != null
                && (child.getRight() + dx) <= 0; child = getChildAt(0)) {
            // A child leaving on the left moves the layout start right by its width and advances
            // firstPosition; its view is queued for fillRight or fillLeft to reuse.
            leftEdge += child.getMeasuredWidth();
            recycler.offer(child);
            removeViewInLayout(child);
            firstPosition++;
        }
        // 开始删除右端不可见的
        for (View child = getChildAt(getChildCount() - 1); child != null
                && (child.getLeft() + dx) >= getWidth(); child = getChildAt(getChildCount() - 1)) {
            // A child leaving on the right gives back its position, so fillRight will request that
            // item again.
            recycler.offer(child);
            removeViewInLayout(child);
            lastPosition--;
        }
    }

    /**
     * 设置所有显示的子View的位置
     * @param dx 变化量
     */
    private void positionChildren(int dx) {

        int childCount = getChildCount();
        if (childCount > 0) {
            // leftEdge is the left of the first child; children are placed end to end from it at
            // top 0 with their measured sizes.
            leftEdge += dx;
            int left = leftEdge;

            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                int top = 0;
                int right = left + child.getMeasuredWidth();
                int bottom = top + child.getMeasuredHeight();
                child.layout(left, top, right, bottom);
                left = right;
            }
        }

    }

    /*
     * (non-Javadoc)
     * @see android.view.ViewGroup#dispatchTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The gesture detector sees every event even when a child already handled it, and the
        // result combines both.
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= gestureDetector.onTouchEvent(ev);
        return handled;
    }

    /**
     * 滑动回调方法
     *
     * @param e1 事件
     * @param e2 事件
     * @param velocityX 速度
     * @param velocityY 速度
     * @return true-处理滑动
     */
    protected boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                              float velocityY) {
        synchronized (HorizontalListView.this) {
            // Flings from the current offset within 0..maxScrollX; the velocity is negated because
            // a leftward swipe must increase the offset.
            scroller.fling(scrollOffset, 0, (int) -velocityX, 0, 0,
                    maxScrollX, 0, 0);
        }
        requestLayout();

        return true;
    }

    /**
     * 按下回调方法
     *
     * @param e 事件
     * @return true-处理按下
     */
    protected boolean onDown(MotionEvent e) {
        // Stops a running fling so the next layout holds the current position.
        scroller.forceFinished(true);
        return true;
    }

    /**
     * Returns the last long-press point in this view's coordinates, or null before any long press.
     */
    public PointF getOnLongPressCoord () {
        return longPressPoint;
    }
}
