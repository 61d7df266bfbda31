/*
 * Both getItemOffsets and onDraw ask AlbumListAdapter.isFirstOfGroup for each position.
 * getItemOffsets reserves space above the view: headerHeight for the first item of a group and 1
 * px for any other. onDraw then paints into exactly that space. With any other adapter type both
 * methods return early, so there is no inset and nothing is drawn. The pixel sizes are computed
 * once in the constructor, so the reserved and painted heights always match.
 */
package com.valbevan.vssmobile.medianews.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valbevan.vssmobile.medianews.adapter.AlbumListAdapter;

/**
 * 在每个分组的第一项上方绘制分组标题，其余各项上方绘制一条分隔线。
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    private Paint headerPaint;
    private Paint dividerPaint;
    private Paint textPaint;
    private int headerHeight;
    private int headerPadding;
    private Rect textBounds;

    public StickyHeaderDecoration(Context context) {

        // 40 dp header: at density 2.0, dpToPx gives 80 px, and getItemOffsets reserves that
        // height above each group's first item.
        headerHeight = dpToPx(context, 40);
        headerPadding = dpToPx(context, 6);

        textBounds = new Rect();

        headerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        headerPaint.setColor(Color.WHITE);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Text size is given in raw pixels, not converted from dp like the header height and
        // padding.
        textPaint.setTextSize(46f);
        textPaint.setColor(Color.BLACK);

        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(Color.GRAY);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {

        if (!(parent.getAdapter() instanceof AlbumListAdapter)) {
            return;
        }

        AlbumListAdapter adapter = (AlbumListAdapter) parent.getAdapter();
        int childCount = parent.getChildCount();

        for (int index = 0; index < childCount; index++) {

            View view = parent.getChildAt(index);
            // For a view being removed, getChildAdapterPosition returns RecyclerView.NO_POSITION
            // (-1), and that value is passed to the adapter unchanged.
            int position = parent.getChildAdapterPosition(view);
            boolean isHeader = adapter.isFirstOfGroup(position);

            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            if (isHeader) {
                // Fills the top inset that getItemOffsets reserved: the band from view.getTop() -
                // headerHeight down to view.getTop().
                canvas.drawRect(left, view.getTop() - headerHeight, right, view.getTop(), headerPaint);
                textPaint.getTextBounds(adapter.getGroupKey(position), 0, adapter.getGroupKey(position).length(), textBounds);
                // The baseline is the band top plus half the band plus half the text height. For
                // example, a band top of 100, headerHeight 80 and text height 30 give 100 + 40 +
                // 15 = 155, which roughly centres the text in the band.
                canvas.drawText(adapter.getGroupKey(position), left + headerPadding, view.getTop() - headerHeight + headerHeight / 2 + textBounds.height() / 2, textPaint);
            } else {
                // A one-pixel line that fills the 1 px inset getItemOffsets gives to items that do
                // not start a group.
                canvas.drawRect(left, view.getTop() - 1, right, view.getTop(), dividerPaint);
            }
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        if (!(parent.getAdapter() instanceof AlbumListAdapter)) {
            return;
        }

        AlbumListAdapter adapter = (AlbumListAdapter) parent.getAdapter();
        int position = parent.getChildAdapterPosition(view);
        boolean isHeader = adapter.isFirstOfGroup(position);

        if (isHeader) {
            // Must equal the band height painted in onDraw, or the header will overlap the item or
            // leave a gap.
            outRect.top = headerHeight;
            Log.i("ViewHolder", "ViewHolder = " + headerHeight);
        } else {
            outRect.top = 1;
            Log.i("ViewHolder", "ViewHolder = 1");

        }
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel: 6 dp at density 2.75 is 16.5 + 0.5
     * = 17.0, giving 17.
     */
    private int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
