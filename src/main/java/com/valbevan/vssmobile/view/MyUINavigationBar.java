/*
 * Builds, in code, a bar with a left image button, a centred title and an optional right text
 * button, taking their text and images from the navigation styleable attributes. readAttributes
 * must run before initViews, because the views are configured from the fields it fills. The
 * one-argument constructor skips it, which gives the default back image and no right button.
 * Getters expose the three views so callers can attach listeners.
 */
package com.valbevan.vssmobile.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbevan.vssmobile.R;

public class MyUINavigationBar extends RelativeLayout {
	private ImageView btnLeft;
	private Button btnRight;
	private TextView titleView;
	// Navigation Bar name
	private String strBtnLeft;
	private String strBtnRight;
	private String strTitle;
	private int leftDrawable;
	private int rightDrawable;

	public MyUINavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
		initViews();
	}

	public MyUINavigationBar(Context context) {
		super(context);
		initViews();
	}

	private void readAttributes(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = this.getContext().obtainStyledAttributes(attrs,
					R.styleable.navigation);
			// Reads by position in the navigation styleable: text at 0, 1 and 4, and resource ids
			// at 2 and 3, which read as 0 when absent.
			CharSequence nav_btn_left_name = a.getText(0);
			CharSequence nav_btn_right_name = a.getText(1);
			CharSequence title = a.getText(4);
			this.leftDrawable = a.getResourceId(2, 0);
			this.rightDrawable = a.getResourceId(3, 0);
			// The TypedArray is recycled only after every value has been copied out.
			a.recycle();

			if (nav_btn_left_name != null)
				this.strBtnLeft = nav_btn_left_name.toString();
			if (nav_btn_right_name != null)
				this.strBtnRight = nav_btn_right_name.toString();
			if (title != null)
				this.strTitle = title.toString();
		}
	}

	private void initViews() {
		setBackgroundResource(R.color.navigation_bar);
		Context context = this.getContext();

		btnLeft = new ImageView(context);
		btnLeft.setScaleType(ImageView.ScaleType.CENTER);
		btnLeft.setTag(Integer.valueOf(1));
		btnLeft.setVisibility(View.VISIBLE);
		// A drawable id of 0 means none was given, so the default back image is used.
		if (leftDrawable != 0)
			btnLeft.setImageResource(leftDrawable);
		else
			btnLeft.setImageResource(R.drawable.common_navi_btnback);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(10, 10, 10, 0);
		params.addRule(CENTER_IN_PARENT);
		// -1 is RelativeLayout.TRUE, anchoring the button to the parent's left edge.
		params.addRule(ALIGN_PARENT_LEFT, -1);
		btnLeft.setLayoutParams(params);
		btnLeft.setVisibility(View.VISIBLE);
		addView(btnLeft);

		titleView = new TextView(context);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		param.addRule(CENTER_IN_PARENT);
		titleView.setLayoutParams(param);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(22);
		if (strTitle != null) {
			titleView.setText(strTitle);
		}
		titleView.setGravity(Gravity.CENTER);
		btnLeft.setVisibility(View.VISIBLE);
		// Index 0 puts the full-size title first in drawing order, so the buttons draw on top of
		// it.
		addView(titleView, 0);

		btnRight = new Button(context);
		btnRight.setTag(Integer.valueOf(2));
		// Hidden by default; it becomes visible only when right text was supplied.
		btnRight.setVisibility(View.INVISIBLE);
		btnRight.setBackgroundResource(R.drawable.common_navi_btnright);
		btnRight.setTextColor(Color.WHITE);
		if (rightDrawable != 0)
			btnRight.setBackgroundResource(rightDrawable);
		else
			btnRight.setBackgroundResource(R.drawable.common_navi_btnright);
		if (strBtnRight != null) {
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params2.setMargins(0, 0, 10, 0);
			params2.addRule(CENTER_IN_PARENT, -1);
			params2.addRule(ALIGN_PARENT_RIGHT, -1);
			btnRight.setLayoutParams(params2);
			btnRight.setText(strBtnRight);
			btnRight.setTextSize(18.f);
			btnRight.setVisibility(View.VISIBLE);
		} else {
			// Without text the button gets a zero size, so it takes no space.
			btnRight.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}
		addView(btnRight);
	}

	public ImageView getBtn_left() {
		return btnLeft;
	}

	public Button getBtn_right() {
		return btnRight;
	}

	public TextView getTv_title() {
		return titleView;
	}

	/* Property */

	public String getStrBtnLeft() {
		return strBtnLeft;
	}

	public String getStrBtnRight() {
		return strBtnRight;
	}

	public void setStrBtnRight(String strBtnRight) {
		this.strBtnRight = strBtnRight;
		// Only the text changes; visibility and size stay as set at construction, so a bar built
		// without right text keeps the button hidden.
		btnRight.setText(strBtnRight);
	}

	public String getStrTitle() {
		return strTitle;
	}

	public void setStrTitle(String strTitle) {
		this.strTitle = strTitle;
		titleView.setText(strTitle);
	}

	public int getLeft_drawable() {
		return leftDrawable;
	}

	public void setLeft_drawable(int left_drawable) {
		// Only stores the id; initViews reads it during construction, so a later call does not
		// change the shown image.
		this.leftDrawable = left_drawable;
	}

	public int getRight_drawable() {
		return rightDrawable;
	}

	public void setRight_drawable(int right_drawable) {
		this.rightDrawable = right_drawable;
	}

}
