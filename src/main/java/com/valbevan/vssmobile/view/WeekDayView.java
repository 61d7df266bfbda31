/*
 * Draws one header row of localized weekday names across its width, with a line along the bottom
 * edge. The names come from string resources in the constructor and sit in weekStrings, which
 * begins and ends with Sunday; setWeekString replaces them. onDraw splits the width into
 * seventh-wide slots by index and centers each name in its slot.
 */
package com.valbevan.vssmobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.valbevan.vssmobile.R;

/**
 * 显示周一到周日
 *
 */
public class WeekDayView extends View {
	
	private int bottomLineColor = Color.parseColor("#e5e5e5");//底部线条颜色
	private int weekendColor =  Color.parseColor("#ff6662"); //周六周日字体颜色
	private int weekdayColor; //周一到周五字体颜色
	private int strokeWidth = 4 ;//线条宽度
	private int weekSize = 14 ; //字体大小
	private String[] weekStrings ;//显示的文字内容
	private DisplayMetrics metrics;
	private Paint paint;
	private String sunText = "";
	private String satText = "";
	private String friText = "";
	private String thuText = "";
	private String wedText = "";
	private String tueText = "";
	private String monText = "";
	
	public WeekDayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		sunText = context.getString(R.string.playback_date_sun);
		satText = context.getString(R.string.playback_date_sat);
		friText = context.getString(R.string.playback_date_fri);
		thuText = context.getString(R.string.playback_date_thu);
		wedText = context.getString(R.string.playback_date_wed);
		tueText = context.getString(R.string.playback_date_tue);
		monText = context.getString(R.string.playback_date_mon);
		metrics = getResources().getDisplayMetrics();
		paint = new Paint();
		weekStrings = new String[]{
				sunText,
				monText,
				tueText,
				wedText,
				thuText,
				friText,
				satText,
				sunText
		};
		weekdayColor = context.getResources().getColor(R.color.set_text_color) ;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int heightModde = MeasureSpec.getMode(heightMeasureSpec);
		//wrap_content
		if (heightModde == MeasureSpec.AT_MOST) {
			heightSize = Math.min(heightSize, (int) (30 * metrics.density));
		}
		if (widthMode == MeasureSpec.AT_MOST) {
			widthSize = Math.min(widthSize, (int) (300 * metrics.density));
		}
		setMeasuredDimension(widthSize, heightSize);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		paint.setColor(bottomLineColor);
		canvas.drawLine(0, height, width, height, paint);
		paint.setStyle(Paint.Style.FILL);
		// scaledDensity makes the text follow the user's font scale, for example 14 at 2.0 gives
		// 28 px.
		paint.setTextSize(weekSize*metrics.scaledDensity);
		int imgWidth = width/7;
		for(int index=0;index<weekStrings.length;index++) {
			String tstr = weekStrings[index];
			// Centers the text in its slot: a 154 px slot and 40 px text give an offset of 57.
			int bx = imgWidth*index+(imgWidth-(int)paint.measureText(tstr))/2;
			// Vertically centers the baseline; ascent is negative, so with height 90, ascent -26
			// and descent 7 this gives 45 + 9.5, truncated to 54.
			int by = (int)(height/2-(paint.ascent()+paint.descent())/2f);
			if (tstr.indexOf(sunText)>-1||tstr.indexOf(satText)>-1) {
				paint.setColor(weekdayColor);
			}else {
				paint.setColor(weekdayColor);
			}
			canvas.drawText(tstr, bx, by, paint);
		}
	}
	
	/**
	 * 设置下面线条的颜色
	 * @param bottomLineColor
	 */
	public void setmBottomLineColor(int bottomLineColor) {
		// The setters only store values and do not call invalidate, so changes show on the next
		// draw.
		this.bottomLineColor = bottomLineColor;
	}
	
	/**
	 * 设置周一到周五的字体颜色
	 * @param weedayColor
	 */
	public void setmWeedayColor(int weedayColor){
		this.weekdayColor = weedayColor;
	}
	
	/**
	 * 设置周六周日的字体颜色
	 * @param weekendColor
	 */
	public void setmWeekendColor(int weekendColor) {
		this.weekendColor = weekendColor;
	}
	
	/**
	 * 设置线条的宽度
	 * @param strokeWidth
	 */
	public void setmStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
	}
	
	/**
	 * 设置文字大小
	 * @param weekSize
	 */
	public void setmWeekSize(int weekSize) {
		this.weekSize = weekSize;
	}
	
	/**
	 * 设置文字内容
	 * @param valueStrings
	 */
	public void setWeekString(String[] valueStrings) {
		// The array is kept as given and drawn at whatever length it has.
		this.weekStrings = valueStrings;
	}

}
