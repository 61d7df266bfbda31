/*
 * Builds a title bar in code from XML attributes: an image button on the left, a centered white
 * title and an image button on the right. The constructor reads the attributes first, because
 * initViews uses the stored texts and drawables to decide each button's image, width and
 * visibility. A button's text attribute serves only as a switch: when present the button gets a
 * 60dp slot, and when absent it is given 0x0 layout params. After construction, only setStrTitle
 * changes what is shown; the other setters just update fields.
 */
package com.valbevan.vssmobile.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbevan.vssmobile.R;

public class DeviceUINavigationBar extends RelativeLayout {
    private ImageView leftButton;
    private TextView titleView;
    private ImageView rightButton;
    private String leftText;
    private String rightText;
    private String titleText;
    private int leftDrawable;
    private int rightDrawable;
    
    public DeviceUINavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Order matters: initViews reads the fields that readAttributes fills.
        readAttributes(attrs);
        initViews();
    }
    
    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            // Indices into the navigation styleable: 0 left text, 1 right text, 2 left drawable, 3
            // right drawable, 4 title. Drawables default to 0 when missing.
            TypedArray a = this.getContext().obtainStyledAttributes(attrs, R.styleable.navigation);
            CharSequence leftText = a.getText(0);
            CharSequence rightText = a.getText(1);
            CharSequence titleText = a.getText(4);
            leftDrawable = a.getResourceId(2, 0);
            rightDrawable = a.getResourceId(3, 0);

            // The values were already copied out, so the TypedArray can be recycled before they
            // are used.
            a.recycle();
            if (leftText != null) {
                this.leftText = leftText.toString();
            }
            if (rightText != null) {
                this.rightText = rightText.toString();
            }
            if (titleText != null) {
                this.titleText = titleText.toString();
            }
        }
    }
    
    private void initViews() {
        this.setBackgroundResource(R.color.navigation_bar);
        Context context = this.getContext();
        
        // 左侧按钮
        this.leftButton = new ImageView(context);
        // The buttons carry tags 1 and 2 so shared code can tell them apart by tag.
        this.leftButton.setTag(1);
        this.leftButton.setVisibility(View.INVISIBLE);
        
        // A resource id of 0 means no left drawable was given, so the default back icon is used.
        if (this.leftDrawable != 0) {
            this.leftButton.setImageResource(this.leftDrawable);
        } else {
            this.leftButton.setImageResource(R.drawable.common_navi_btnback);
        }
        
        if (this.leftText != null) {
            // RelativeLayout treats -1 as TRUE for these rules; the button is pinned to the left
            // edge at 60dp wide and full height.
            LayoutParams leftParams = new LayoutParams(dpToPx(context, 60), LayoutParams.MATCH_PARENT);
            leftParams.setMargins(0, 0, 0, 0);
            leftParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
            this.leftButton.setLayoutParams(leftParams);
            this.leftButton.setPadding(dpToPx(context, 18), 0, dpToPx(context, 20), 0);
            this.leftButton.setVisibility(View.VISIBLE);
        } else {
            // Without a text the button gets 0x0 layout params, so it takes no space.
            LayoutParams leftParams = new LayoutParams(0, 0);
            this.leftButton.setLayoutParams(leftParams);
        }
        this.addView(this.leftButton);
        
        // 标题
        this.titleView = new TextView(context);
        // The title fills the whole bar and centers its text. Adding it at index 0 places it
        // beneath the buttons in drawing and touch order.
        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.titleView.setLayoutParams(titleParams);
        this.titleView.setTextColor(Color.WHITE);
        this.titleView.setTextSize(20);
        if (this.titleText != null) {
            this.titleView.setText(this.titleText);
        }
        this.titleView.setGravity(Gravity.CENTER);
        this.leftButton.setVisibility(View.VISIBLE);
        this.addView(this.titleView, 0);
        
        // 右侧按钮
        this.rightButton = new ImageView(context);
        this.rightButton.setTag(2);
        this.rightButton.setVisibility(View.INVISIBLE);
        this.rightButton.setImageResource(R.drawable.common_navi_btnright);

        // A resource id of 0 means no right drawable was given, so the default right icon is used.
        if (this.rightDrawable != 0) {
            this.rightButton.setImageResource(this.rightDrawable);
        } else {
            this.rightButton.setImageResource(R.drawable.common_navi_btnright);
        }
        
        // Same sizing rule as the left button, pinned to the right edge with slightly less left
        // padding.
        if (this.rightText != null) {
            LayoutParams rightParams = new LayoutParams(dpToPx(context, 60), LayoutParams.MATCH_PARENT);
            rightParams.setMargins(0, 0, 0, 0);
            rightParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            this.rightButton.setLayoutParams(rightParams);
            this.rightButton.setPadding(dpToPx(context, 17), 0, dpToPx(context, 20), 0);
            this.rightButton.setVisibility(View.VISIBLE);
        } else {
            LayoutParams rightParams = new LayoutParams(0, 0);
            this.rightButton.setLayoutParams(rightParams);
        }
        this.addView(this.rightButton);
    }
    
    /**
     * Rounds to the nearest pixel: 60dp at density 3 gives (int) 180.5 = 180.
     */
    public static int dpToPx(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
    
    public ImageView getBtn_left() {
        return leftButton;
    }
    
    public ImageView getBtn_right() {
        return rightButton;
    }
    
    public TextView getTv_title() {
        return titleView;
    }
    
    public String getStrBtnLeft() {
        return leftText;
    }
    
    /**
     * Only updates the field; the button's size and visibility were fixed in initViews.
     */
    public void setStrBtnLeft(String strBtnLeft) {
        this.leftText = strBtnLeft;
    }
    
    public String getStrBtnRight() {
        return rightText;
    }
    
    public void setStrBtnRight(String btnRightStr) {
        this.rightText = btnRightStr;
    }
    
    public String getStrTitle() {
        return titleText;
    }
    
    public void setStrTitle(String title) {
        // Unlike the other setters, this one also refreshes the title view immediately.
        this.titleText = title;
        titleView.setText(title);
    }
    
    public int getLeft_drawable() {
        return leftDrawable;
    }
    
    public void setLeft_drawable(int left_drawable) {
        // Only stores the id; the button's image is not changed after construction.
        this.leftDrawable = left_drawable;
    }
    
    public int getRight_drawable() {
        return rightDrawable;
    }
    
    public void setRight_drawable(int right_drawable) {
        this.rightDrawable = right_drawable;
    }
}
