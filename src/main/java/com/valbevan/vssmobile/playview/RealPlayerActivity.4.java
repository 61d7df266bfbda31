/*
 * Declares an activity that extends the app's base activity and serves as both a real-play
 * listener and a talk listener from the mobile logic package. Its body holds only fields:
 * references to the screen's views and two integer settings.
 */
package com.valbevan.vssmobile.playview;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.utils.LogUtil;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;
import com.valbevan.vssmobile.view.IndexViewPager;
import java.util.ArrayList;
import java.util.List;

/**
 * An instance can be passed to any code that expects either listener type.
 */
public class RealPlayerActivity extends BaseActivity implements LogicRealPlayListener, LogicTalkListener {

	private DeviceUINavigationBar navigationBar;

	private TextView dataFlowText;
	private IndexViewPager viewPager;
	
	/**
	 * This layout has no access modifier, nor do the eight image views below, so other classes in
	 * the playview package can read and replace them.
	 */
	RelativeLayout pointerLayout;

	ImageView pointerLeftUp;
	ImageView pointerUp;
	ImageView pointerRightUp;
	ImageView pointerLeft;
	ImageView pointerRight;
	ImageView pointerLeftDown;
	ImageView pointerDown;
	ImageView pointerRightDown;
	
	private LinearLayout contentLayout;
	private LinearLayout bottomBarLayout;
	private ImageView fullScreenIcon;
	
	LinearLayout normalLayout;
	private ImageView channel1Icon;
	private ImageView channel4Icon;
	private ImageView channel9Icon;
	private ImageView channel16Icon;
	
	/**
	 * This bar and the unmodified buttons further down are visible across the package, unlike the
	 * private labels and menu items.
	 */
	LinearLayout controlBar;
	private TextView	channelLabel;
	private TextView	deviceNameSubText;
	private TextView	resolutionLabel;
	private TextView	resolutionText;
	private TextView	bitRateText;
	private TextView	bitRateText2;
	private TextView	bitRateControlText;
	private TextView	bitRateControlText2;
	private TextView	qualityLabel;
	private TextView	qualityText;
	
	LinearLayout bottomToolLayout;
	private LinearLayout	menuItem1Layout;
	private LinearLayout	menuItem2Layout;
	private ImageButton 	menuItem2Button;
	private TextView			menuItem2Text;
	private LinearLayout	menuItem3Layout;
	private LinearLayout	menuItem4Layout;
	private LinearLayout	menuItem5Layout;
	private ImageButton 	menuItem5Button;
	private TextView			menuItem5Text;
	private LinearLayout	menuItem6Layout;
	private LinearLayout	menuItem7Layout;
	private LinearLayout  audioLayout;
	private ImageButton		menuItem8Button;
	private TextView			menuItem8Text;
	private LinearLayout	menuItem9Layout;
	private LinearLayout	menuItem10Layout;
	private ImageButton 	menuItem10Button;
	private TextView			menuItem10Text;
		
	ImageButton 	closeButton;

	ImageButton 	audioButton;
	ImageButton 	photoButton;
	ImageButton 	recordButton;
	ImageButton 	favorButton;
	ImageButton 	captureButton;
	
	private ListView alarmOutputListView;
		

	/**
	 * This field is a plain ViewPager, while viewPager above uses the app's IndexViewPager.
	 */
	private ViewPager menuPager;
    
    


	/**
	 * Both integers start at zero, the Java default for instance fields, until some code assigns
	 * them.
	 */
	private int quality;
	private int bitRate;

	
	


	

}
