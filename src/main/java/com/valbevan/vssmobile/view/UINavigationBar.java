/*
 * Builds a title bar entirely in code: a centered title TextView, plus a text Button and an
 * ImageView on each side, inside a RelativeLayout. Texts and drawable ids come from the navigation
 * styleable at construction, and initViews uses them to give each side either wrap-content
 * placement or zero size. Callers reach the child views through the getters to attach listeners or
 * change visibility; the string setters update both the stored field and the shown view.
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

public class UINavigationBar extends RelativeLayout {

	// 顶部导航
	private Button leftButton; /* left Navigation Button */
	private Button rightButton;/* right Navigation Button */
	private TextView titleView;
	private String rightText;
	private String leftText;
	private String titleText;
	private ImageView leftImage;
	private ImageView rightImage;
	private boolean leftFlag = false;
	private boolean rightFlag = false;
	/**
	 * color drawable
	 */
	private int leftDrawable;
	private int rightDrawable;

	public UINavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		leftImage = null;
		rightImage = null;
		// readAttributes must run first because initViews reads the fields it fills.
		readAttributes(attrs);
		initViews();
	}
	
	/**
	 * 从XML获得自定义属性
	 * @param attrs
	 */
	private void readAttributes(AttributeSet attrs){
		if (attrs == null) {
	    } else {
	    	// Values are read by position in the styleable array: left text, right text, the two
	    	// drawables, then the title.
	    	TypedArray a = getContext().obtainStyledAttributes(attrs,
	                R.styleable.navigation);

	        CharSequence s_left = a.getText(0);
	        CharSequence s_right = a.getText(1);
	        CharSequence s_title = a.getText(4);
	        leftDrawable = a.getResourceId(2, 0);
	        rightDrawable = a.getResourceId(3, 0);

	        a.recycle();
	        if (s_left != null) {
	        	leftText = s_left.toString();
	        }
	        if (s_right != null) {
	        	rightText = s_right.toString();
	        }
	        if (s_title != null) {
	        	titleText = s_title.toString();
	        }
	    }
	}

	/**
	 * TextView title 左右各有一个按钮 Button 和图标 ImageView, 在应用中可以根据需求选择按钮和图标搭配
	 */
	private void initViews() {
		// 添加view number为0，左侧为button number为1，right为button number为2
		this.setBackgroundResource(R.color.navigation_bar);
		Context context = this.getContext();
		// 左侧文本按钮
		leftButton = new Button(context);
		// Tag 1 marks left-side views and tag 2 right-side ones, so one shared listener can tell
		// them apart through getTag.
		leftButton.setTag(1);
		leftButton.setVisibility(View.INVISIBLE);
		leftButton.setTextColor(Color.WHITE);
		// 左侧图像按钮
		leftImage = new ImageView(context);
		leftImage.setTag(1);
		leftImage.setVisibility(View.INVISIBLE);
		leftImage.setScaleType(ImageView.ScaleType.FIT_START);

		// A custom left drawable only replaces the button background and leaves the left image
		// without an image; the default puts the back drawable on both.
		if (leftDrawable != 0) {
			leftButton.setBackgroundResource(leftDrawable);
			
		} else {
			leftButton.setBackgroundResource(R.drawable.common_navi_btnback);
			leftImage.setImageResource(R.drawable.common_navi_btnback);
		}

		// 根据文本属性布搭，文本框间距和背景，若图标代替文本框，位置覆盖于文本框位置
		if (leftText != null) {
			LayoutParams leftLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			leftLayoutParams.setMargins(10, 10, 10, 0);
			leftLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			leftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,-1);
			leftButton.setLayoutParams(leftLayoutParams);
			leftButton.setText("  ");
			leftButton.setTextSize(18);
			
			leftButton.setVisibility(View.VISIBLE);
			
			// The image gets the same placement as the button so it sits over the button's
			// position.
			LayoutParams leftImagelayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			leftImagelayoutParams.setMargins(10, 10, 10, 0);
			leftImagelayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			leftImagelayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,-1);
			leftImage.setLayoutParams(leftImagelayoutParams);
		} else {
			// Zero-size params keep the views attached, so the getters always return views in the
			// hierarchy, but they take no space.
			leftButton.setLayoutParams(new LayoutParams(0, 0));
			leftImage.setLayoutParams(new LayoutParams(0, 0));
		}

		addView(leftButton);
		addView(leftImage);

		// 标题栏目
		titleView = new TextView(context);
		
		LayoutParams titleLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		titleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleView.setLayoutParams(titleLayoutParams);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(22);
		if (titleText != null) {
			titleView.setText(titleText);
		}
		titleView.setGravity(Gravity.CENTER);
		leftButton.setVisibility(View.VISIBLE);
		// 将标题栏目添加至最底侧
		addView(titleView, 0);


		// 右侧文本按钮
		rightButton = new Button(context);
		rightButton.setTag(2);
		rightButton.setVisibility(View.INVISIBLE);
		
		rightButton.setBackgroundResource(R.drawable.common_navi_btnright);

		rightButton.setTextColor(Color.WHITE);
		// 右侧图像按钮
		rightImage = new ImageView(context);
		rightImage.setTag(2);
		rightImage.setVisibility(View.INVISIBLE);
		rightImage.setScaleType(ImageView.ScaleType.CENTER);
		if (rightDrawable != 0) {
			rightButton.setBackgroundResource(rightDrawable);
			rightImage.setImageResource(rightDrawable);
		} else {
			rightButton.setBackgroundResource(R.drawable.common_navi_btnright);
			rightImage.setImageResource(R.drawable.common_navi_btnright);
		}

		// 根据文本属性布搭，文本框间距和背景，若图标代替文本框，位置覆盖于文本框位置
		if (rightText != null) {
			LayoutParams rightLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rightLayoutParams.setMargins(0, 10, 10, 10);
			rightLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			rightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
			rightButton.setLayoutParams(rightLayoutParams);
			rightButton.setText(rightText);
			rightButton.setTextSize(18);
			rightButton.setVisibility(View.VISIBLE);
			
			LayoutParams rightImagelayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The right image uses a 50 px right margin, unlike the button's 10 px.
			rightImagelayoutParams.setMargins(0, 0, 50, 0);
			rightImagelayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			rightImagelayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1);
			rightImage.setLayoutParams(rightImagelayoutParams);
		} else {
			rightButton.setLayoutParams(new LayoutParams(0, 0));
			rightImage.setLayoutParams(new LayoutParams(0, 0));
		}

		addView(rightButton);
		addView(rightImage);
	}

	/**
	 * 获得图片和文本主体
	 */
	public Button getBtn_left() {
		return leftButton;
	}

	public ImageView getImg_left() {
		return leftImage;
	}

	public Button getBtn_right() {
		return rightButton;
	}

	public ImageView getImg_right() {
		return rightImage;
	}

	public TextView getTv_title() {
		return titleView;
	}


	public String getStrBtnLeft() {
		return leftText;
	}

	public void setStrBtnLeft(String leftStr) {
		// Only the text changes; a side created without text keeps its zero-size params.
		leftText = leftStr;
		leftButton.setText(leftStr);
	}

	public String getStrBtnRight() {
		return rightText;
	}

	public void setStrBtnRight(String rightStr) {
		rightText = rightStr;
		rightButton.setText(rightStr);
	}

	public String getStrTitle() {
		return titleText;
	}

	public void setStrTitle(String strTitle) {
		titleText = strTitle;
		titleView.setText(strTitle);
	}

	public int getLeft_drawable() {
		return leftDrawable;
	}

	public void setLeft_drawable(int left_drawable) {
		// Only the id is stored; the views built in initViews keep their backgrounds.
		this.leftDrawable = left_drawable;
	}

	public int getRight_drawable() {
		return rightDrawable;
	}

	public void setRight_drawable(int right_drawable) {
		this.rightDrawable = right_drawable;
	}
	
}
