/*
 * Paints a strip of green bars, one per HorizontalBounds segment, each spanning its left-to-right
 * coordinates over the full 15 px height. onMeasure ignores the parent's specs and always asks for
 * 3082 by 15 pixels.
 */
package com.valbevan.vssmobile.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.model.HorizontalBounds;

import java.util.ArrayList;
import java.util.List;

public class TimeLineView extends View{

	
	private List<HorizontalBounds> segments = new ArrayList<HorizontalBounds>();

	public TimeLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setAlpha(50);
		paint.setColor(getResources().getColor(R.color.light_green));
		// Bars are drawn in list order, so where segments overlap, later ones paint over earlier
		// ones.
		for (int i = 0; i < segments.size(); i++) {
			canvas.drawRect(segments.get(i).getLeft(), 0, segments.get(i)
					.getRight(), 15, paint);
		}

	}

	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(3082, 15);
	}
	
	
    
}
