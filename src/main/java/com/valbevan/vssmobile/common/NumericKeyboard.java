/*
 * Draws a 3-by-4 grid of round digit keys (1 to 9, plus 0 under the middle column) and turns
 * touches into digit callbacks. initLayout works out the key centers once from the screen size.
 * onDraw paints the keys, plus a ring or fill at the selected center. onTouchEvent sends a press
 * to pressKey, which hit-tests against those centers and records the selection in shared fields.
 * On release the listener gets the digit and the selection fields are cleared, with each step
 * spoken to accessibility services through announce.
 */
package com.valbevan.vssmobile.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.utils.MiscUtils;

public class NumericKeyboard extends View {


	private int viewWidth = 0;
	/**
	 * One quarter of the first value from MiscUtils.getScreenSize; the key columns sit at one, two
	 * and three of these steps across.
	 */
	private int cellSize = 0;
	private float topOffset = 0;

	/**
	 * Key centers used by pressKey for hit-testing; they must match the literal coordinates onDraw
	 * uses for its circles, which repeat the same formulas.
	 */
	private float[] columnCenters = new float[3];
	private float[] rowCenters = new float[4];

	/**
	 * Radius in pixels of each drawn key, and also the half-width of each square hit box in
	 * pressKey.
	 */
	private static final int RADIUS = 50;
	private static final int PRESS_DOWN = 0;
	private static final int PRESS_UP = 1;

	/**
	 * Center of the pressed key, not the raw touch point; zero on both means nothing is selected,
	 * which onDraw checks before highlighting.
	 */
	private float selectedX;
	private float selectedY;
	/**
	 * Digit of the pressed key, or -1 when none; type holds PRESS_DOWN, PRESS_UP or -1 in step
	 * with it.
	 */
	private int number = -1;
	private int type = -1;

	private OnNumberClickListener numberListener;
	
	public interface OnNumberClickListener{
		
		public void onNumberClick(int number);
	}
	

	public NumericKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context);
		
	}
	

	public NumericKeyboard(Context context) {
		super(context);
		initLayout(context);
	}

	
	public void setOnNumberClick(OnNumberClickListener listener){
		this.numberListener = listener;
	}
	

	private void initLayout(Context context) {
		viewWidth = MiscUtils.getScreenSize(context)[0];
		// Worked example: a value of 1080 gives cellSize 270, column centers 280, 550 and 820, and
		// row centers 75, 345, 615 and 885.
		cellSize = viewWidth / 4;
		topOffset = 50;
		// initial the center position of each row and column respectively.
		columnCenters[0] = cellSize + 10;
		columnCenters[1] = cellSize * 2 + 10;
		columnCenters[2] = cellSize * 3 + 10;

		rowCenters[0] = topOffset + 40 - 15;
		rowCenters[1] = topOffset + 40 + cellSize - 15;
		rowCenters[2] = topOffset + 40 + cellSize * 2 - 15;
		rowCenters[3] = topOffset + 40 + cellSize * 3 - 15;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setColor(getResources().getColor(R.color.loading_bg));
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawCircle(cellSize + 10, topOffset + 40 - 15, RADIUS, paint);
		canvas.drawCircle(cellSize * 2 + 10, topOffset + 40 - 15, RADIUS, paint);
		canvas.drawCircle(cellSize * 3 + 10, topOffset + 40 - 15, RADIUS, paint);

		canvas.drawCircle(cellSize + 10, topOffset + 40 + cellSize - 15, RADIUS, paint);
		canvas.drawCircle(cellSize * 2 + 10, topOffset + 40 + cellSize - 15, RADIUS, paint);
		canvas.drawCircle(cellSize * 3 + 10, topOffset + 40 + cellSize - 15, RADIUS, paint);

		canvas.drawCircle(cellSize + 10, topOffset + 40 + cellSize * 2 - 15, RADIUS, paint);
		canvas.drawCircle(cellSize * 2 + 10, topOffset + 40 + cellSize * 2 - 15, RADIUS, paint);
		canvas.drawCircle(cellSize * 3 + 10, topOffset + 40 + cellSize * 2 - 15, RADIUS, paint);

		// Only the middle column has a fourth-row key, the 0, which matches the single fourth-row
		// branch in pressKey.
		canvas.drawCircle(cellSize * 2 + 10, topOffset + 40 + cellSize * 3 - 15, RADIUS, paint);

		paint.setColor(getResources().getColor(R.color.dark_gray));
		paint.setTextSize(40f);

		// Each label's left baseline sits 10 px left of and 15 px below its circle center, so the
		// glyph lands roughly inside the circle.
		canvas.drawText("1", cellSize, topOffset + 40, paint);
		canvas.drawText("2", cellSize * 2, topOffset + 40, paint);
		canvas.drawText("3", cellSize * 3, topOffset + 40, paint);

		canvas.drawText("4", cellSize, topOffset + 40 + cellSize, paint);
		canvas.drawText("5", cellSize * 2, topOffset + 40 + cellSize, paint);
		canvas.drawText("6", cellSize * 3, topOffset + 40 + cellSize, paint);

		canvas.drawText("7", cellSize, topOffset + 40 + cellSize * 2, paint);
		canvas.drawText("8", cellSize * 2, topOffset + 40 + cellSize * 2, paint);
		canvas.drawText("9", cellSize * 3, topOffset + 40 + cellSize * 2, paint);

		canvas.drawText("0", cellSize * 2, topOffset + 40 + cellSize * 3, paint);
		
		// A press draws a blue ring over the key; a release repaints it in the fill color and
		// zeroes the coordinates, so the next frame draws no highlight.
		if (selectedX > 0 && selectedY > 0) {
			if (type == PRESS_DOWN) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(getResources().getColor(R.color.theam_blue));
				canvas.drawCircle(selectedX, selectedY, RADIUS, paint);
			} else if (type == PRESS_UP) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(getResources().getColor(R.color.loading_bg));
				canvas.drawCircle(selectedX, selectedY, RADIUS, paint);
				selectedX = 0;
				selectedY = 0;
			}

		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch(action) {
		case MotionEvent.ACTION_DOWN:
			float x = event.getX();
			float y = event.getY();
			// Returning true on down keeps this view receiving the rest of the gesture, including
			// the up; ACTION_MOVE breaks out and returns false, as does any unlisted action.
			pressKey(x,y);
			return true;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			type = PRESS_UP;
			invalidate();
			// The digit is read before resetSelection sets it back to -1; a release after a press
			// that hit no key reports nothing.
			if(numberListener!=null && number != -1) {
				numberListener.onNumberClick(number);
				
			}
			resetSelection();
			// resetSelection has already announced the cancel string, so a release sends both
			// messages, cancel first.
			announce(R.string.numeric_keyboard_up);
			return true;
		case MotionEvent.ACTION_CANCEL:
			resetSelection();
			return true;
		default:
			return false;
		}
		return false;
	}

	private void resetSelection() {
		selectedX = 0;
		selectedY = 0;

		type = -1;
		number = -1;
		
		announce(R.string.numeric_keyboard_cancel);
	}
	
	/**
	 * Speaks a string by setting it as the content description only for the span of a
	 * TYPE_VIEW_SELECTED event, then clearing it so no lasting description remains.
	 */
	private void announce(int strId) {
		this.setContentDescription(getContext().getString(strId));
		this.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
		this.setContentDescription(null);
	}

	// Selects the key whose circle contains the touch point and returns its digit, or -1.
	private int  pressKey(float x, float y) {

		// Each test is a square box of side 2*RADIUS around a center, not a true circle. With
		// cellSize 270, a touch at (560, 350) falls in the middle column (500 to 600) and the
		// second row (295 to 395), giving 5.
		if (columnCenters[0] - RADIUS <=  x && x <= columnCenters[0] + RADIUS) {
			selectedX = columnCenters[0];
			if (rowCenters[0] - RADIUS <=  y && rowCenters[0] + RADIUS >= y) {
				selectedY = rowCenters[0];
				number = 1;
			} else if (rowCenters[1] - RADIUS <= y && rowCenters[1] + RADIUS >= y) {
				selectedY = rowCenters[1];
				number = 4;
			} else if (rowCenters[2] - RADIUS <= y && rowCenters[2] + RADIUS >= y) {
				selectedY = rowCenters[2];
				number = 7;
			}
		} else if (columnCenters[1] - RADIUS <=  x && x <= columnCenters[1] + RADIUS) {
			selectedX = columnCenters[1];
			if (rowCenters[0] - RADIUS <=  y && rowCenters[0] + RADIUS >= y) {
				selectedY = rowCenters[0];
				number = 2;
			} else if (rowCenters[1] - RADIUS <= y && rowCenters[1] + RADIUS >= y) {
				selectedY = rowCenters[1];
				number = 5;
			} else if (rowCenters[2] - RADIUS <= y && rowCenters[2] + RADIUS >= y) {
				selectedY = rowCenters[2];
				number = 8;
			} else if (rowCenters[3] - RADIUS <= y && rowCenters[3] + RADIUS >= y) {
				selectedY = rowCenters[3];
				number = 0;
			}
		} else if (columnCenters[2] - RADIUS <=  x && x <= columnCenters[2] + RADIUS) {
			selectedX = columnCenters[2];
			if (rowCenters[0] - RADIUS <=  y && rowCenters[0] + RADIUS >= y) {
				selectedY = rowCenters[0];
				number = 3;
			} else if (rowCenters[1] - RADIUS <= y && rowCenters[1] + RADIUS >= y) {
				selectedY = rowCenters[1];
				number = 6;
			} else if (rowCenters[2] - RADIUS <= y && rowCenters[2] + RADIUS >= y) {
				selectedY = rowCenters[2];
				number = 9;
			}
		}
		// The down announcement, the PRESS_DOWN state and the redraw happen even when no key was
		// hit.
		announce(R.string.numeric_keyboard_down);
		type = PRESS_DOWN;
		invalidate();

		return number;
	}

}
