/*
 * Draws a list of strings as a vertical wheel: the entry at curIndex sits at the view's centre in
 * black, with neighbours above and below in grey. A drag stores its pixel distance in offsetY,
 * which shifts every row while drawing. Each time the drag passes half a row, the index steps by
 * one and the reference point moves with it. Releasing the finger drops the leftover offset, so
 * the current entry snaps back to the centre. Row height is the view height divided by the number
 * of shown rows.
 */
package com.valbevan.vssmobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Vertical wheel of texts. The selected entry sits in the middle; dragging up or down moves the
 * selection by one entry per row height.
 */
public class EasyPickerView extends View {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayList<String> dataList = new ArrayList<String>();
    private int curIndex = 0;
    private int maxShowNum = 3;
    private float downY;
    /**
     * Drag distance not yet turned into index steps; while the index can still move it stays
     * within half a row of zero.
     */
    private float offsetY;

    public EasyPickerView(Context context) {
        this(context, null);
    }

    public EasyPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setDataList(ArrayList<String> dataList) {
        this.dataList = dataList;
        // Keeps the index in range when the new list is shorter; an empty list also resets it to
        // 0.
        if (curIndex >= dataList.size()) {
            curIndex = 0;
        }
        invalidate();
    }

    /**
     * true shows five rows at a time, false three.
     */
    public void setMaxShowNum(boolean more) {
        maxShowNum = more ? 5 : 3;
        invalidate();
    }

    public void setSelectedIndex(int index) {
        if (index < 0 || index >= dataList.size()) {
            return;
        }
        curIndex = index;
        invalidate();
    }

    public int getCurIndex() {
        return curIndex;
    }

    private float rowHeight() {
        return getHeight() / (float) maxShowNum;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dataList.isEmpty() || getHeight() == 0) {
            return;
        }
        float row = rowHeight();
        float centerY = getHeight() / 2f + offsetY;
        // One row beyond the visible count on each side, so rows can slide in during a drag: with
        // 3 shown rows half is 2, and indices curIndex-2 to curIndex+2 are drawn.
        int half = maxShowNum / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = curIndex + i;
            if (index < 0 || index >= dataList.size()) {
                continue;
            }
            float y = centerY + i * row;
            textPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            // Subtracting the mean of ascent (negative) and descent centres the glyphs vertically
            // on y, instead of putting the baseline there.
            canvas.drawText(dataList.get(index), getWidth() / 2f, y - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                offsetY = event.getY() - downY;
                float row = rowHeight();
                // Dragging down selects lower indices. For example, with a row of 40 and a 70 px
                // drag, offsetY 70 steps once to 30, then again to -10, so the index drops by two.
                // The row > 0 test stops an endless loop when the view has no height.
                while (row > 0 && offsetY > row / 2 && curIndex > 0) {
                    curIndex--;
                    offsetY -= row;
                    downY += row;
                }
                while (row > 0 && offsetY < -row / 2 && curIndex < dataList.size() - 1) {
                    curIndex++;
                    offsetY += row;
                    downY -= row;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel is treated like up, so an interrupted drag also snaps back without
                // changing the index further.
                offsetY = 0;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
