package com.valbevan.vssmobile.playview;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import com.valbevan.mobilelogic.LOGIC_TIME;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicListener;
import com.valbevan.mobilelogic.LogicPlayBackListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.adapter.ViewListPagerAdapter;
import com.valbevan.vssmobile.common.DialogUtils;
import com.valbevan.vssmobile.common.RoundProgressBar;
import com.valbevan.vssmobile.decoder.VideoDecoder;
import com.valbevan.vssmobile.media.MediaCoverCache;
import com.valbevan.vssmobile.media.MediaFileManager;
import com.valbevan.vssmobile.model.ChannelInfo;
import com.valbevan.vssmobile.model.OperationType;
import com.valbevan.vssmobile.model.VideoRenderState;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.OperationLogger;
import com.valbevan.vssmobile.utils.ScaleScrollView;
import com.valbevan.vssmobile.utils.ToastUtils;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;
import com.valbevan.vssmobile.view.WindowSlidePager;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

public class BackPlayerActivity extends BaseActivity implements View.OnClickListener, LogicListener, LogicPlayBackListener {

	private long lastRefreshMillis;
	ImageView playIcon;
	TextView playText;
	LinearLayout toolLayout;
	ImageView recordIcon;
	TextView recordText;
	/** 时间选择控件 */
	LinearLayout dateLayout;
	/** 底部标签控件 */
	LinearLayout footerLayout;
	/** 正在播放 */
	boolean isPlaying;

	/**录像切割页*/
	private LinearLayout clipLayout;
	private LinearLayout topPlayRow;
	private LinearLayout bottomPlayRow;
	private FrameLayout windowFrame1;
	private FrameLayout windowFrame2;
	private FrameLayout windowFrame3;
	private FrameLayout windowFrame4;
	private ImageView recordIndicator1;
	private ImageView recordIndicator2;
	private ImageView recordIndicator3;
	private ImageView recordIndicator4;
	int gallerySaveMode;
	private LinearLayout controlLayout;
	private FrameLayout cutPanelFrame;
	private LinearLayout cutPanelContent;
	private RoundProgressBar progressBar;
	private ImageView cutCloseButton;

	/** 当前是否在切割录像 */
	private boolean isClipping;
	
	/** 时间栏 */
	private ScaleScrollView timeScrollView;
	
	/** 控制器 */
	private VideoDecoder playbackController;
	
	/** 时间字段 */
	private TextView dateText;
	private int selectedYear;
	private int selectedMonth;
	private int selectedDay;
	private int queryHour;
	private int queryMinute;
	private int querySecond;
	
	/** 回放播放器 */
	private WindowSlidePager slidePager;
	/** 窗口适配器 */
	private ViewListPagerAdapter playAdapter;

	private ImageView addButton4;
	private ImageView addButton3;
	private ImageView addButton2;
	private ImageView addButton1;
	private RelativeLayout loadingLayout1;
	private RelativeLayout loadingLayout2;
	private RelativeLayout loadingLayout3;
	private RelativeLayout loadingLayout4;
	private TextView loadingText1;
	private TextView loadingText2;
	private TextView loadingText3;
	private TextView loadingText4;
	private ProgressBar loadingBar1;
	private ProgressBar loadingBar2;
	private ProgressBar loadingBar3;
	private ProgressBar loadingBar4;
	private FrameLayout playViewFrame1;
	private FrameLayout playViewFrame2;
	private FrameLayout playViewFrame3;
	private FrameLayout playViewFrame4;
	private FrameLayout playRateLayout;

	/** 回放的速度标签 */
	private TextView playRateText;

	/** 顶部条 */
	private RelativeLayout titleLayout;
	/** 回放窗口底部view */
	private LinearLayout bottomBar;
	private LinearLayout middleBar;
	private LinearLayout fullScreenBar;
	private ImageView landRecordButton;
	private ImageView landPhotoButton;
	private ImageView landFastButton;
	private ImageView landSlowButton;
	private ImageView landPlayButton;
	private ImageView landPauseButton;
	
	private FrameLayout backplayWindow;
	
	/** 顶部导航栏 */
	private DeviceUINavigationBar navigationBar;
	/**上下文*/
	private Context m_context;
	
	Logic logic;
	/** 通道的名称 */
	TextView titleText;
	/** 当前视频 播放速度*/
	TextView playSpeedText;
	/** 选择通道  */
	LinearLayout channelSelectLayout;
	/** 播放控制 */
	LinearLayout playControlLayout;
	/** 播放速度 */
	LinearLayout playSpeedLayout;
	LinearLayout panelLayout;
	LinearLayout fullScreenLayout;
	/** 是否在录像 */
	boolean isRecording;
	/** 正在退出 */
	boolean exiting;
	/** 快照图片 */
	Bitmap snapshotBitmap;
	 /**为了实现javaPlay的音频输出 */
	AudioTrack audioTrack;
	/** 当前播放速度 */
	private float playSpeed;
	/** 录像是否有数据 */
	private boolean hasRecordData;
	private int streamType;
	private LOGIC_TIME currentTime;
	private ArrayList<TextView> loadingTexts;
	private ArrayList<ProgressBar> loadingBars;
	private ArrayList<RelativeLayout> loadingLayouts;
	private ArrayList<FrameLayout> frameLayouts;
	private ArrayList<FrameLayout> channelContainers;
	private ArrayList<ChannelInfo> channelInfos;
	private ArrayList<VideoRenderState> playerList;
	private VideoRenderState currentPlayer;
	private int deviceId;
	private int channelId;
	private int selectedWindow;
	private ArrayList<View> slideViews;
	private int recordQueryIndex;
	/** 当前选择的日期 yyyy-MM-dd */
	private String selectedDate;
	private ArrayList<HashMap<String, Object>> cutWindowData;
	/** 录像文件路径 */
	private String recordPath;
	private String lastMessage;
	private Handler uiHandler;

	
	private class TagClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// A missing or non-numeric tag becomes -1 and falls to default, so the click is
			// ignored. Tag 1 leaves playback and tag 2 opens the device list.
			int btnId = MiscUtils.toIntOrDefault(v.getTag(), -1);
			switch (btnId) {
			case 1:
				/** 退出回放 */
				exitPlayback();
				break;
			case 2:
				/** 打开设备列表 */
				openDeviceList();
				break;
			default:
				break;
			}

		}
	}
	
	/**
	 * 初始化界面控件
	 */
	private void initViews() {

		/** 标题栏 */
		navigationBar = (DeviceUINavigationBar) findViewById(R.id.navigation_backplayer);
		/** 初始化窗口 */
		backplayWindow = (FrameLayout) findViewById(R.id.backplay_window);
		topPlayRow = (LinearLayout) findViewById(R.id.backplayer_playview_ll01);
		bottomPlayRow = (LinearLayout) findViewById(R.id.backplayer_playview_ll02);
		windowFrame1 = (FrameLayout) findViewById(R.id.backplayer_window01);
		windowFrame2 = (FrameLayout) findViewById(R.id.backplayer_window02);
		windowFrame3 = (FrameLayout) findViewById(R.id.backplayer_window03);
		windowFrame4 = (FrameLayout) findViewById(R.id.backplayer_window04);
		frameLayouts.add(windowFrame1);
		frameLayouts.add(windowFrame2);
		frameLayouts.add(windowFrame3);
		frameLayouts.add(windowFrame4);
		playViewFrame1 = (FrameLayout) findViewById(R.id.backplayer_playview01);
		playViewFrame2 = (FrameLayout) findViewById(R.id.backplayer_playview02);
		playViewFrame3 = (FrameLayout) findViewById(R.id.backplayer_playview03);
		playViewFrame4 = (FrameLayout) findViewById(R.id.backplayer_playview04);
		
		playViewFrame1.setOnTouchListener(new PageTouchListener());
		playViewFrame2.setOnTouchListener(new PageTouchListener());
		playViewFrame3.setOnTouchListener(new PageTouchListener());
		playViewFrame4.setOnTouchListener(new PageTouchListener());
		channelContainers.add(playViewFrame1);
		channelContainers.add(playViewFrame2);
		channelContainers.add(playViewFrame3);
		channelContainers.add(playViewFrame4);
		
		initGlView(R.id.backplayer_glsurfaceview01);
		initGlView(R.id.backplayer_glsurfaceview02);
		initGlView(R.id.backplayer_glsurfaceview03);
		initGlView(R.id.backplayer_glsurfaceview04);
		recordIndicator1 = (ImageView) findViewById(R.id.backplayer_rec_image01);
		recordIndicator2 = (ImageView) findViewById(R.id.backplayer_rec_image02);
		recordIndicator3 = (ImageView) findViewById(R.id.backplayer_rec_image03);
		recordIndicator4 = (ImageView) findViewById(R.id.backplayer_rec_image04);
		addButton1 = (ImageView) findViewById(R.id.backplayer_add01);
		addButton1.setOnClickListener(this);
		addButton2 = (ImageView) findViewById(R.id.backplayer_add02);
		addButton2.setOnClickListener(this);
		addButton3 = (ImageView) findViewById(R.id.backplayer_add03);
		addButton3.setOnClickListener(this);
		addButton4 = (ImageView) findViewById(R.id.backplayer_add04);
		addButton4.setOnClickListener(this);
		loadingLayout1 = (RelativeLayout) findViewById(R.id.backplayer_onload01);
		loadingLayout2 = (RelativeLayout) findViewById(R.id.backplayer_onload02);
		loadingLayout3 = (RelativeLayout) findViewById(R.id.backplayer_onload03);
		loadingLayout4 = (RelativeLayout) findViewById(R.id.backplayer_onload04);
		loadingBar1 = (ProgressBar) findViewById(R.id.backplayer_progress01);
		loadingBar2 = (ProgressBar) findViewById(R.id.backplayer_progress02);
		loadingBar3 = (ProgressBar) findViewById(R.id.backplayer_progress03);
		loadingBar4 = (ProgressBar) findViewById(R.id.backplayer_progress04);
		loadingText1 = (TextView) findViewById(R.id.backplayer_onload_text01);
		loadingText2 = (TextView) findViewById(R.id.backplayer_onload_text02);
		loadingText3 = (TextView) findViewById(R.id.backplayer_onload_text03);
		loadingText4 = (TextView) findViewById(R.id.backplayer_onload_text04);
		loadingTexts.add(loadingText1);
		loadingTexts.add(loadingText2);
		loadingTexts.add(loadingText3);
		loadingTexts.add(loadingText4);
		loadingBars.add(loadingBar1);
		loadingBars.add(loadingBar2);
		loadingBars.add(loadingBar3);
		loadingBars.add(loadingBar4);
		
		loadingLayouts.add(loadingLayout1);
		loadingLayouts.add(loadingLayout2);
		loadingLayouts.add(loadingLayout3);
		loadingLayouts.add(loadingLayout4);
		
		/** 顶部标题栏*/
		titleLayout = (RelativeLayout) findViewById(R.id.backplayer_title_text);
		titleText = (TextView) findViewById(R.id.backplayer_deviceinfo_txt);
		
		/**当前播放的速度 */
		playSpeedText = (TextView) findViewById(R.id.backplayer_player_speed);
		bottomBar = (LinearLayout) findViewById(R.id.backplayer_bottom_view);
		middleBar = (LinearLayout) findViewById(R.id.backplayer_middle_view);
		/** 时间选择条 */
		timeScrollView = (ScaleScrollView) findViewById(R.id.time_horizontal_activity_backplayer);
		/** 初始化日期控件 */
		timeScrollView.setCalendar(Calendar.getInstance());
		/**设置监听 */
		timeScrollView.setDateChangedListener(new ScaleScrollView.DateChangeListener() {
			/**
			 * 设备时间滑动停留时间超过一定时间执行的回调
			 * @param dateString
			 */
			@Override
			public void onDateChanged(String dateString, int year, int month, int day) {
				Log.i("onValueChangeEnd()", "datetime: " + dateString);
				dateText.setText(dateString);
				// The first ten characters are the yyyy-MM-dd part. A string shorter than ten
				// characters throws here.
				selectedDate = dateString.substring(0, 10);

				// With no device chosen, only the date label changes. Nothing is stopped or
				// queried.
				if (deviceId <= 0) {
					return;
				}
				
				// 播放录像时 先停止回放
				String currentDate = currentTime.format().substring(0, 10);
				if (!selectedDate.equals(currentDate)) {
					// 设置界面状态
					if (channelInfos.size() > 0) {
						// Record queries are stopped before playbacks, so no query result arrives
						// for a session that is being torn down.
						stopRecordQueries(recordQueryIndex);
						stopPlayBacks(true);
						isPlaying = false;
						uiHandler.sendEmptyMessage(12);
						selectedYear = year;
						selectedMonth = month;
						selectedDay = day;
						// These offsets assume "yyyy-MM-dd HH:mm:ss". For example, "... 08:30:15"
						// gives hour 8, minute 30, second 15. An unparsable field becomes 0, but a
						// string shorter than 19 characters throws.
						queryHour = MiscUtils.parseIntOrDefault(dateString.substring(11, 13), 0);
						queryMinute = MiscUtils.parseIntOrDefault(dateString.substring(14, 16), 0);
						querySecond = MiscUtils.parseIntOrDefault(dateString.substring(17, 19), 0);
						showStoppedState();
						// 播放窗口状态数据更新
						LOGIC_TIME time =new LOGIC_TIME();
						time.year = selectedYear;
						time.month =selectedMonth;
						time.day =selectedDay;
						time.hour =queryHour;
						time.minute =queryMinute;
						time.second =querySecond;
						// Every cut-window entry gets the same LOGIC_TIME instance, so a later
						// change to one entry's time shows in all of them.
						Iterator<HashMap<String, Object>> iter_playCache = cutWindowData.iterator();
						while (iter_playCache.hasNext()) {
							HashMap<String, Object> map = iter_playCache.next();
							map.put("time", time);
							map.put("stopTime", System.currentTimeMillis());
						}
						// 存储播放断点信息
						saveCache(streamType, selectedYear, selectedMonth, selectedDay, queryHour, queryMinute, querySecond);
						// 设置回放窗口属性
						setPlaybackTime(year, month, day, queryHour, queryMinute, querySecond, true);
					}
				} else {
					// 当前日期 直接定位到当前日期
					if (!dateString.equals(lastMessage)) {
						lastMessage = dateString;
						seekToDate(dateString);
					}
				}
			}
		});
		/** 滚动监听 */
		timeScrollView.setValueChangeListener(new ScaleScrollView.ValueChangeListener() {
			/** 值改变 */
			@Override
			public void onValueChanged(String dateString, float value) {
				dateText.setText(dateString);
				selectedDate = dateString.substring(0, 10);
			}
			/** 时间条滑动完毕后刷新播放器 */
			@Override
			public void onCalendarChanged(String dateString, Calendar cal) {
				if (!dateString.equals(lastMessage)) {
					lastMessage = dateString;
					seekToDate(dateString);
				}
				// Records when the user last finished scrolling the time bar.
				lastRefreshMillis = System.currentTimeMillis();
				Log.i("onValueChangeEnd()", "time: " + dateString);
			}
		});
		dateText = (TextView) findViewById(R.id.backplayer_date_tv);
		cutPanelFrame = (FrameLayout) findViewById(R.id.framelayout_cut_activity_backplayer);
		cutPanelContent = (LinearLayout) findViewById(R.id.linearlayout_cut_activity_backplayer);
		// 95 of 255 is about 37% opacity. This changes the background drawable shared by the
		// layout.
		cutPanelContent.getBackground().setAlpha(95);// 取值0~255
		cutCloseButton = (ImageView) findViewById(R.id.iv_playback_cut_close);
		progressBar = (RoundProgressBar) findViewById(R.id.round_progressbar);

		navigationBar.getBtn_left().setOnClickListener(new TagClickListener());
		navigationBar.getBtn_right().setOnClickListener(new TagClickListener());

		// The time bar starts disabled, so it cannot trigger a seek before a device is playing.
		timeScrollView.setEnabled(false);
		ControlClickListener listener = new ControlClickListener();
		
		// These layouts are not looked up in this method. They must already be assigned before
		// initViews runs, or this line throws.
		fullScreenLayout.setOnClickListener(listener);
		panelLayout.setOnClickListener(listener);
		channelSelectLayout.setOnClickListener(listener);
		playControlLayout.setOnClickListener(listener);
		playSpeedLayout.setOnClickListener(listener);
		clipLayout.setOnClickListener(listener);
		dateLayout.setOnClickListener(listener);
		footerLayout.setOnClickListener(listener);
		toolLayout.setOnClickListener(listener);
		controlLayout.setOnClickListener(listener);
		fullScreenBar = (LinearLayout) findViewById(R.id.backplayer_land_toolbar);
		landRecordButton = (ImageView) findViewById(R.id.backplayer_land_record);
		landRecordButton.setOnClickListener(listener);
		landPhotoButton = (ImageView) findViewById(R.id.backplayer_land_photo);
		landPhotoButton.setOnClickListener(listener);
		landFastButton = (ImageView) findViewById(R.id.backplayer_land_fast);
		landFastButton.setOnClickListener(listener);
		landSlowButton = (ImageView) findViewById(R.id.backplayer_land_slow);
		landSlowButton.setOnClickListener(listener);
		/** 播放 */
		landPlayButton = (ImageView) findViewById(R.id.backplayer_land_play);
		landPlayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button only acts when the current player reports code 1. currentPlayer must
				// be non-null before either play button is tapped.
				if (currentPlayer.getErrorCode() != 1) {
					return;
				}
				if (isClipping) {
					/** 录像切割时 不能播放 */
					DialogUtils.showAlert(m_context,R.string.playback_clipping);
					return;
				}
				isPlaying = true;
				playSpeedText.setText(R.string.playerview_realplayer_tool_play);
				playRateText.setText("");
				OperationLogger.report(OperationType.PLAYBACK_START_PLAY);
				playIcon.setImageResource(R.drawable.suspend);
				playText.setText(R.string.playerview_realplayer_tool_stop);
				playText.setTextColor(getResources().getColor(R.color.play_text_color));
				resumePlayback();
			}
		});
		/** 暂停*/
		landPauseButton = (ImageView) findViewById(R.id.backplayer_land_pause);
		landPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentPlayer.getErrorCode() != 1) {
					return;
				}
				if (isClipping) {
					/** 录像切割时 不能播放 */
					DialogUtils.showAlert(m_context,R.string.playback_clipping);
					return;
				}
				isPlaying = false;
				playSpeedText.setText(R.string.playerview_realplayer_tool_stop);
				playRateText.setText(R.string.playerview_realplayer_tool_stop);
				OperationLogger.report(OperationType.PLAYBACK_STOP_PLAY);
				playIcon.setImageResource(R.drawable.play_blue);
				playText.setText(R.string.playerview_realplayer_tool_play);
				/** 暂停*/
				playText.setTextColor(getResources().getColor(R.color.fun_headcolor));
				// The speed goes back to 1.0 on pause, so the next resume does not send a fast or
				// slow code again.
				stopPlayback();
				playSpeed = 1.0f;
				uiHandler.sendEmptyMessage(0);
			}
		});

		final ImageView handleIcon = (ImageView) findViewById(R.id.handle);
		SlidingDrawer sd = (SlidingDrawer)findViewById(R.id.sd_activity_backplayer);
		sd.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

			@Override
			public void onDrawerOpened() {
				handleIcon.setImageResource(R.drawable.extend_icon_rotate);

			}

		});
		sd.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

			@Override
			public void onDrawerClosed() {
				handleIcon.setImageResource(R.drawable.extend_expand);
			}

		});
		cutCloseButton.setOnClickListener(listener);

		/** 四个视频窗口的 */
		slidePager =  (WindowSlidePager) findViewById(R.id.slide_viewpager);
		slidePager.setLastValue(-1);
		// The adapter wraps slideViews before createSlideViews fills it. notifyDataSetChanged
		// afterwards makes the pager pick up the new pages.
		playAdapter = new ViewListPagerAdapter(slideViews, m_context);
		slidePager.setAdapter(playAdapter);
		slidePager.setChangeViewCallback(new PageSlideListener());
		slidePager.setOnTouchListener(new ScaleTouchListener());
		createSlideViews();
		playAdapter.notifyDataSetChanged();
		playRateLayout = (FrameLayout) findViewById(R.id.land_play_rate_layout);
		// The click listeners above read playRateText only when tapped, so assigning it this late
		// is enough.
		playRateText = (TextView) findViewById(R.id.land_play_rate);
	}

	/**
	 * 恢复 主要功能 界面
	 */
	private void enableToolbarButtons() {
		// The date and footer layouts are enabled here but never disabled in
		// disableToolbarButtons, so they stay usable in both states.
		channelSelectLayout.setEnabled(true);
		playControlLayout.setEnabled(true);
		playSpeedLayout.setEnabled(true);
		dateLayout.setEnabled(true);
		footerLayout.setEnabled(true);
		panelLayout.setEnabled(true);
		fullScreenLayout.setEnabled(true);
		controlLayout.setEnabled(true);
		toolLayout.setEnabled(true);
	}
	/**
	 * 禁止主要功能界面
	 */
	private void disableToolbarButtons() {
		channelSelectLayout.setEnabled(false);
		playControlLayout.setEnabled(false);
		playSpeedLayout.setEnabled(false);
		panelLayout.setEnabled(false);
		fullScreenLayout.setEnabled(false);
		toolLayout.setEnabled(false);
		controlLayout.setEnabled(false);
	}
	/** 按钮监听 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super is not called for BACK, so the default back handling does not run here.
		// exitPlayback alone decides whether the activity closes, and it refuses while recording.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			/** 返回键 */
			exitPlayback();
			/** 屏蔽返回键 */
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	
	/**
	 * 退出
	 */
	public void exitPlayback() {
		// Leaving while recording is blocked, so the record file is always closed through
		// toggleRecording first.
		if (isRecording) {
			/** 提示 正在录像 */
			DialogUtils.showAlert(this,R.string.alertMsg39);
			return;
		}
		if (playbackController != null) {
			playbackController.release();
			playbackController = null;
		}
		// exiting is set and the playback listener is detached before sessions stop. Callbacks
		// raised by stopping therefore do not update a closing screen.
		exiting = true;
		logic.setPlayBackListener(null);
		stopPlayBacks(true);
		if (audioTrack != null) {
			// stop is skipped when the track is already stopped. release runs in either case.
			if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
				audioTrack.stop();
			}
			audioTrack.release();
		}
		finish();
		System.gc();
	}
	
	
	
	/**
	 * 暂停播放 
	 */
	public void stopPlayback() {
		// Control code 1 pauses each open session. Resume uses 0, fast uses 2 and slow uses 3.
		for (VideoRenderState playView : playerList) {
			int deviceId = playView.getDeviceId();
			int sessionId = playView.getSessionId();
			int streamType = playView.getBufferSize();
			logic.controlPlayBack(deviceId, sessionId, streamType, 1);
		}
		isPlaying = false;
	}
	
	
	
	/**
	 * 开始播放 
	 */
	public void resumePlayback() {
		for (VideoRenderState playView : playerList) {
			int deviceId = playView.getDeviceId();
			int sessionId = playView.getSessionId();
			int streamType = playView.getBufferSize();
			logic.controlPlayBack(deviceId, sessionId, streamType, 0);
			// After resuming, a speed other than 1.0 is sent again as a separate command through
			// speedToCode.
			if (playSpeed != 1.0f) {
				int playSpeedCode = speedToCode(playSpeed);
				logic.controlPlayBack(deviceId, sessionId, streamType, playSpeedCode);
			}
		}
		isPlaying = true;
	}
	
	/**
	 * 快进
	 */
	public void fastForward() {
		// Neither fastForward nor slowForward changes playSpeed or isPlaying. Callers keep those
		// in step.
		for (VideoRenderState playView : playerList) {
			int deviceId = playView.getDeviceId();
			int sessionId = playView.getSessionId();
			int streamType = playView.getBufferSize();
			logic.controlPlayBack(deviceId, sessionId, streamType, 2);
		}
	}
	

	/**
	 * 慢进
	 */
	public void slowForward() {
		for (VideoRenderState playView : playerList) {
			int deviceId = playView.getDeviceId();
			int sessionId = playView.getSessionId();
			int streamType = playView.getBufferSize();
			logic.controlPlayBack(deviceId, sessionId, streamType, 3);
		}
	}
	

	/**
	 * 图片
	 */
	public void savePhoto() {
		// Without a decoded frame there is nothing to save, so only the failure toast is shown.
		if (snapshotBitmap == null) {
			ToastUtils.showToastResource(R.string.playerview_HUDMsg_photoFail);
			return;
		}
		String path = MediaFileManager.savePhoto(snapshotBitmap);
		// 保存到系统相册
		if (gallerySaveMode == 1) {
			String url = MediaStore.Images.Media.insertImage(getContentResolver(), snapshotBitmap, path, "");
			// insertImage returns null when the insert fails. The media scan is then skipped, but
			// the success toast below still shows.
			if (url != null) {
				MiscUtils.scanMediaFile(MiscUtils.getPathFromUri(m_context, Uri.parse(url)), m_context);
			}
		}
		ToastUtils.showToastResource(R.string.playerview_HUDMsg_photoSuccess);
		// Code 1 refreshes photo covers. toggleRecording uses 0 after a recording.
		MediaCoverCache.getInstance(m_context).refreshAsync(1);
	}
	/**
	 * 录像
	 */
	public void toggleRecording() {
		if (!isRecording) {
			/** 开启录像 */
			VideoRenderState playerView = findPlayView(deviceId, channelId);
			int orientation = playerView.getOrientation();
			// A player whose orientation is 2 cannot be recorded. Only a toast is shown and
			// isRecording stays false.
			if (orientation == 2) {
				ToastUtils.showToastResource(R.string.alertMsg56);
			} else {
				// The time bar is locked while recording, so the recorded stream cannot jump to
				// another position.
				timeScrollView.setScroll(false);
				recordPath = MediaFileManager.startRecording(streamType);
				isRecording = true;
				recordIcon.setImageResource(R.drawable.video_c);
				recordText.setTextColor(getResources().getColor(R.color.fun_headcolor));
				landRecordButton.setImageResource(R.drawable.playback_monitor_recording);
				showIndicator(selectedWindow);
			}
		} else {
			/** 停止录像 */
			timeScrollView.setScroll(true);
			isRecording = false;
			MediaFileManager.stopRecording();
			recordIcon.setImageResource(R.drawable.video);
			recordText.setTextColor(getResources().getColor(R.color.play_text_color));
			landRecordButton.setImageResource(R.drawable.playback_monitor_record);
			hideIndicator(selectedWindow);
			// A recording that received no data leaves an empty file. That file is deleted so it
			// does not appear in the media list.
			if (hasRecordData) {
				ToastUtils.showToastResource(R.string.playerview_HUDMsg_videoSuccess);
			}else {
				if (recordPath != null && !recordPath.equals("")) {
					MediaFileManager.deleteFileIfExists(recordPath);
				}
				ToastUtils.showToastResource(R.string.playback_record_nodata);
			}
			// Cleared for every stop, so the next recording starts counting data from false.
			hasRecordData = false;
			MediaCoverCache.getInstance(m_context).refreshAsync(0);
		}
	}
}
