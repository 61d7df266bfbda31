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
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;
import com.valbevan.vssmobile.view.IndexViewPager;
import java.util.ArrayList;
import java.util.List;

public class RealPlayerActivity extends BaseActivity implements LogicRealPlayListener, LogicTalkListener {

	private DeviceUINavigationBar navigationBar;

	private TextView dataFlowText;
	private IndexViewPager viewPager;
	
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
	private View					menuPage1View;
	private View					menuPage2View;
	private LinearLayout	menuItem1Layout;
	private ImageButton 	videoButton;
	private TextView			videoLabel;
	private LinearLayout	menuItem2Layout;
	private ImageButton 	menuItem2Button;
	private TextView			menuItem2Text;
	private LinearLayout	menuItem3Layout;
	private ImageButton 	definitionButton;
	private TextView			definitionText;
	private LinearLayout	menuItem4Layout;
	private ImageButton 	ptzButton;
	private TextView			ptzLabel;
	private LinearLayout	menuItem5Layout;
	private ImageButton 	menuItem5Button;
	private TextView			menuItem5Text;
	private LinearLayout	menuItem6Layout;
	private ImageButton 	alarmOutputButton;
	private TextView			alarmOutputLabel;
	private LinearLayout	menuItem7Layout;
	private ImageButton 	spreadButton;
	private TextView			spreadLabel;
	private LinearLayout  audioLayout;
	private ImageButton		menuItem8Button;
	private TextView			menuItem8Text;
	private LinearLayout	menuItem9Layout;
	private ImageButton 	talkButton;
	private TextView			talkLabel;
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
		

	private List<View> pageViews3;
	private ViewPager menuPager;
    private LinearLayout imgConfigLayout;
    
    private LinearLayout alarmOutputLayout;
    private LinearLayout	middleLayout;
    private TextView alarmOutputDevNameText,alarmOutputTypeText;    
    private RelativeLayout 	alarmOutputLoadingLayout;
    
    private ProgressBar alarmOutputProgress;

	private ControlClickListener toolClickListener;

	private int quality;
	private int bitRate;

	private void initViews() {

		navigationBar = (DeviceUINavigationBar) findViewById(R.id.navigation_realplayer);

		dataFlowText = (TextView) findViewById(R.id.realplayer_dataflow_txt);

		// 视频窗口
		viewPager = (IndexViewPager) findViewById(R.id.realplayer_win_pager);

		pointerLayout = (RelativeLayout) findViewById(R.id.pointing);
		pointerLeftUp = (ImageView) findViewById(R.id.pointing_left_up);
		pointerUp = (ImageView) findViewById(R.id.pointing_up);
		pointerRightUp = (ImageView) findViewById(R.id.pointing_right_up);
		pointerLeft = (ImageView) findViewById(R.id.pointing_left);
		pointerRight = (ImageView) findViewById(R.id.pointing_right);
		pointerLeftDown = (ImageView) findViewById(R.id.pointing_left_down);
		pointerDown = (ImageView) findViewById(R.id.pointing_down);
		pointerRightDown = (ImageView) findViewById(R.id.pointing_right_down);

		// 加载方向指示图片
		Glide.with(getApplicationContext()).load(R.drawable.pointing_up).into(pointerUp);
		Glide.with(getApplicationContext()).load(R.drawable.pointing_down)
				.into(pointerDown);
		Glide.with(getApplicationContext()).load(R.drawable.pointing_left)
				.into(pointerLeft);
		Glide.with(getApplicationContext()).load(R.drawable.pointing_right)
				.into(pointerRight);
		Glide.with(getApplicationContext()).load(R.drawable.pointing_left_up)
				.into(pointerLeftUp);
		Glide.with(getApplicationContext()).load(R.drawable.pointing_right_up)
				.into(pointerRightUp);
		Glide.with(getApplicationContext())
				.load(R.drawable.pointing_left_down).into(pointerLeftDown);
		Glide.with(getApplicationContext())
				.load(R.drawable.pointing_right_down).into(pointerRightDown);

		initPlayViews();

		// 底部控制栏
		contentLayout = (LinearLayout) findViewById(R.id.content_activity_realplayer);
		// Drawable alpha runs from 0 to 255, so 100 is about 39% opaque. getBackground() returns
		// null if the layout gives this view no background, and this line would then throw.
		contentLayout.getBackground().setAlpha(100);
		bottomBarLayout = (LinearLayout) findViewById(R.id.land_toolbar);
		fullScreenIcon = (ImageView) findViewById(R.id.handle);
		
		closeButton = (ImageButton) findViewById(R.id.realplayer_control_close_01);
		audioButton = (ImageButton) findViewById(R.id.realplayer_control_audio_01);
		photoButton = (ImageButton) findViewById(R.id.photo_activity_realplayer_01);
		recordButton = (ImageButton) findViewById(R.id.record_activity_realplayer_01);
		favorButton = (ImageButton) findViewById(R.id.realplayer_control_favor_01);
		
		SlidingDrawer slidingDrawer = (SlidingDrawer) findViewById(R.id.sd_activity_realplayer);
		//SlidingDrawer 的抽屉被打开时，会调用该回调函数。
		slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			// The handle icon is swapped in both drawer callbacks so it always matches the
			// drawer's current open or closed state.
			public void onDrawerOpened() {
				fullScreenIcon.setImageResource(R.drawable.extend_icon_rotate);
			}
		});
		
		//SlidingDrawer 的抽屉被关闭时，会调用该回调函数。
		slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			public void onDrawerClosed() {
				fullScreenIcon.setImageResource(R.drawable.extend_expand);
			}
		});

		normalLayout = (LinearLayout) findViewById(R.id.select_win);
		channel1Icon = (ImageView) findViewById(R.id.win_select_img_1);
		channel4Icon = (ImageView) findViewById(R.id.win_select_img_4);
		channel9Icon = (ImageView) findViewById(R.id.win_select_img_9);
		channel16Icon = (ImageView) findViewById(R.id.win_select_img_16);
		
		captureButton = (ImageButton) findViewById(R.id.realplayer_control_closeimg);

		controlBar = (LinearLayout) findViewById(R.id.realplayer_ptz);
		
		channelLabel  = (TextView) findViewById(R.id.realplayer_imgConfig_devname);
		deviceNameSubText = (TextView) findViewById(R.id.realplayer_imgConfig_devname_sub);
		
		resolutionLabel = (TextView) findViewById(R.id.resolution);
		resolutionText = (TextView) findViewById(R.id.select_resolution);
		// Each dropdown gets its own listener instance. Which field was tapped is decided from the
		// view passed to onClick.
		resolutionText.setOnClickListener(new DropdownClickListener());
		
		bitRateText = (TextView) findViewById(R.id.bitRate);
		bitRateText2 = (TextView) findViewById(R.id.select_bitRate);
		bitRateText2.setOnClickListener(new DropdownClickListener());
		
		bitRateControlText = (TextView) findViewById(R.id.bitratecontrol);
		bitRateControlText2 = (TextView) findViewById(R.id.select_bitratecontrol);
		bitRateControlText2.setOnClickListener(new DropdownClickListener());
		
		qualityLabel = (TextView) findViewById(R.id.quality);
		qualityText= (TextView) findViewById(R.id.select_quality);
		qualityText.setOnClickListener(new DropdownClickListener());
		
		bottomToolLayout = (LinearLayout) findViewById(R.id.realplayer_bottom_tool);
		
		menuPager = (ViewPager) findViewById(R.id.realplayer_viewpager);
		
		// Both menu pages are inflated before any of their children are looked up. With a null
		// root, the layout's root layout_ attributes are not turned into LayoutParams; the pager
		// sets the params when it adds the page.
		menuPage1View = getLayoutInflater().inflate(
				R.layout.viewpager_realplayer_menu01, null);
		menuPage2View = getLayoutInflater().inflate(
				R.layout.viewpager_realplayer_menu02, null);
		
		// Menu items must be looked up in the page they are inflated into. Items 1, 2, 3, 4 and 6
		// sit on page one; 5, 7, 8, 9 and 10 sit on page two. Until the pager adds them, these
		// views are not attached to the activity, so the activity's own findViewById cannot reach
		// them.
		menuItem1Layout = (LinearLayout) menuPage1View.findViewById(R.id.realplayer_menu_layout01);
		videoButton = (ImageButton) menuPage1View.findViewById(R.id.realplayer_menu_btn01);
		videoLabel = (TextView) menuPage1View.findViewById(R.id.realplayer_menu_tv01);
		
		menuItem2Layout = (LinearLayout) menuPage1View.findViewById(R.id.realplayer_menu_layout02);
		menuItem2Button = (ImageButton) menuPage1View.findViewById(R.id.realplayer_menu_btn02);
		menuItem2Text = (TextView) menuPage1View.findViewById(R.id.realplayer_menu_tv02);
		
		menuItem3Layout = (LinearLayout) menuPage1View.findViewById(R.id.realplayer_menu_layout03);
		definitionButton = (ImageButton) menuPage1View.findViewById(R.id.realplayer_menu_btn03);
		definitionText = (TextView) menuPage1View.findViewById(R.id.realplayer_menu_tv03);
		
		menuItem4Layout = (LinearLayout) menuPage1View.findViewById(R.id.realplayer_menu_layout04);
		ptzButton = (ImageButton) menuPage1View.findViewById(R.id.realplayer_menu_btn04);
		ptzLabel = (TextView) menuPage1View.findViewById(R.id.realplayer_menu_tv04);
		
		menuItem5Layout = (LinearLayout) menuPage2View.findViewById(R.id.realplayer_menu_layout05);
		menuItem5Button = (ImageButton) menuPage2View.findViewById(R.id.realplayer_menu_btn05);
		menuItem5Text = (TextView) menuPage2View.findViewById(R.id.realplayer_menu_tv05);
		
		// This item is looked up on page one even though its neighbours 5 and 7 come from page
		// two. Searching the wrong page yields null, and setupClickListeners would then throw.
		menuItem6Layout = (LinearLayout) menuPage1View.findViewById(R.id.realplayer_menu_layout06);
		alarmOutputButton = (ImageButton) menuPage1View.findViewById(R.id.realplayer_menu_btn06);
		alarmOutputLabel = (TextView) menuPage1View.findViewById(R.id.realplayer_menu_tv06);

		menuItem7Layout = (LinearLayout) menuPage2View.findViewById(R.id.realplayer_menu_layout07);
		spreadButton = (ImageButton) menuPage2View.findViewById(R.id.realplayer_menu_btn07);
		spreadLabel = (TextView) menuPage2View.findViewById(R.id.realplayer_menu_tv07);

		
		audioLayout  = (LinearLayout) menuPage2View.findViewById(R.id.realplayer_menu_layout08);
		menuItem8Button = (ImageButton) menuPage2View.findViewById(R.id.realplayer_menu_btn08);
		menuItem8Text = (TextView) menuPage2View.findViewById(R.id.realplayer_menu_tv08);

		menuItem9Layout = (LinearLayout) menuPage2View.findViewById(R.id.realplayer_menu_layout09);
		talkButton = (ImageButton) menuPage2View.findViewById(R.id.realplayer_menu_btn09);
		talkLabel = (TextView) menuPage2View.findViewById(R.id.realplayer_menu_tv09);
		
		menuItem10Layout = (LinearLayout) menuPage2View.findViewById(R.id.realplayer_menu_layout10);
		menuItem10Button = (ImageButton) menuPage2View.findViewById(R.id.realplayer_menu_btn10);
		menuItem10Text = (TextView) menuPage2View.findViewById(R.id.realplayer_menu_tv10);
		
		// List order is page order: index 0 is menu page one and index 1 is menu page two.
		pageViews3 = new ArrayList<View>();
		pageViews3.add(menuPage1View);
		pageViews3.add(menuPage2View);
				
		menuPager.setAdapter(new ViewPagerAdapter(pageViews3));
		// The menu opens on page one.
		menuPager.setCurrentItem(0);
		
		
		imgConfigLayout =  (LinearLayout) findViewById(R.id.realplayer_imgConfig);
		alarmOutputListView = (ListView) findViewById(R.id.realplayer_alarm_output_listview);
		
		middleLayout = (LinearLayout) findViewById(R.id.realplay_middle);
		
		alarmOutputLayout = (LinearLayout) findViewById(R.id.realplayer_alarm_output);
		alarmOutputDevNameText = (TextView) findViewById(R.id.realplayer_alarm_output_devname);
		alarmOutputTypeText = (TextView) findViewById(R.id.alarm_output_type);
		alarmOutputProgress = (ProgressBar) findViewById(R.id.alarm_output_progress);
		alarmOutputLoadingLayout = (RelativeLayout) findViewById(R.id.alarm_output_loading);

		findViews();
	}
	
	/**
	 * Dereferences fields assigned in initViews, so it must run after initViews. Any view that was
	 * not found makes this throw a NullPointerException.
	 */
	private void setupClickListeners() {
		// 标题栏按钮
		ToolbarClickListener toolbarClickListener = new ToolbarClickListener();
		navigationBar.getBtn_left().setOnClickListener(toolbarClickListener);
		navigationBar.getBtn_right().setOnClickListener(toolbarClickListener);

		// 通道选择栏按钮
		SwitchClickListener switchClickListener = new SwitchClickListener();
		channel1Icon.setOnClickListener(switchClickListener);
		channel4Icon.setOnClickListener(switchClickListener);
		channel9Icon.setOnClickListener(switchClickListener);
		channel16Icon.setOnClickListener(switchClickListener);
		
		// 底部菜单栏按钮
		toolClickListener = new ControlClickListener();
		// Menu entries are wired on their layouts, so a tap anywhere in the item, not only on its
		// icon, reaches the listener.
		menuItem1Layout.setOnClickListener(toolClickListener);
		
		
		recordButton.setOnClickListener(toolClickListener);
		
		menuItem2Layout.setOnClickListener(toolClickListener);
		
		photoButton.setOnClickListener(toolClickListener);
		
		menuItem3Layout.setOnClickListener(toolClickListener);
		
		menuItem4Layout.setOnClickListener(toolClickListener);
		
		menuItem5Layout.setOnClickListener(toolClickListener);
		
		menuItem6Layout.setOnClickListener(toolClickListener);
		
		menuItem7Layout.setOnClickListener(toolClickListener);

		// The audio menu entry and the audio button share one listener, so both reach the same
		// handler.
		audioLayout.setOnClickListener(toolClickListener);		
		audioButton.setOnClickListener(toolClickListener);
		
		menuItem9Layout.setOnClickListener(toolClickListener);
		
		menuItem10Layout.setOnClickListener(toolClickListener);
		
		favorButton.setOnClickListener(toolClickListener);
		
		// One instance serves both close controls, and it tells them apart by view id.
		CloseClickListener closeClickListener = new CloseClickListener();
		captureButton.setOnClickListener(closeClickListener);
		closeButton.setOnClickListener(closeClickListener);

	}
	

	/**
	 * Serves a fixed list of views that were inflated up front rather than creating pages on
	 * demand. The same View instances are handed out again each time a page comes back into range.
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		private List<View> pageViews;

		public ViewPagerAdapter(List<View> pageViews) {
			this.pageViews = pageViews;
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Detaching the page here is what lets instantiateItem add the same instance again
			// later. Adding a view that still has a parent throws IllegalStateException.
			container.removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View paramView, Object paramObject) {
			// Reference equality holds only because instantiateItem returns the exact view it
			// added.
			return paramView == paramObject;
		}
	}

	/**
	 * Shared by captureButton and closeButton. Any other id falls through to default and does
	 * nothing.
	 */
	private class CloseClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.realplayer_control_closeimg:
			case R.id.realplayer_control_close_01:
				// 视频窗口滑动时不关闭
				if(viewPager != null && !viewPager.getScrollingState())
				{
					stopRealPlayAll();
					LogHelper.i("dbg_20180305", "可以关闭");
				}
				else
				{
					LogHelper.i("dbg_20180305", "不可以关闭");
				}
								
				break;

			default:
				break;
			}
		}

	}
	
	/**
	 * Shared by the four window-count icons. The clicked view is passed on so switchWindowLayout
	 * can tell which icon it was.
	 */
	private class SwitchClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// 视频窗口滑动时不切换
			if(viewPager != null && !viewPager.getScrollingState())
	    	{
				switchWindowLayout(v);
				LogHelper.i("dbg_20180305", "可以切换");
	    	}
	    	else
			{
				LogHelper.i("dbg_20180305", "不可以切换");
			}			
			
		}
	}

}
