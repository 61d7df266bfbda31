package com.valbevan.vssmobile.playview;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioTrack;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.valbevan.mobilelogic.LOGIC_RECORD_INFO;
import com.valbevan.mobilelogic.LOGIC_TIME;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicListener;
import com.valbevan.mobilelogic.LogicPlayBackListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.common.RoundProgressBar;
import com.valbevan.vssmobile.model.SearchParam;
import com.valbevan.vssmobile.model.VideoRenderState;
import com.valbevan.vssmobile.media.MediaCoverCache;
import com.valbevan.vssmobile.media.MediaFileManager;
import com.valbevan.vssmobile.utils.DateUtils;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.ScaleScrollView;
import com.valbevan.vssmobile.utils.ToastUtils;
import com.valbevan.vssmobile.view.CalendarView;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;
import com.valbevan.vssmobile.view.opengl.yuv.YuvFrameRenderer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;

/**
 * Playback screen for recorded video. Every Handler field is built with the no-argument
 * constructor while the activity is constructed, so it binds to that thread's Looper. Logic and
 * timer callbacks should post to these handlers instead of touching views directly.
 */
public class BackPlayerActivity extends BaseActivity implements View.OnClickListener, LogicListener,
		LogicPlayBackListener {

	// ========== 外部变量 ==========
	private Context m_context;

	Logic logic;

	// ========== 手势 ==========
	private double scaleMin = 1;
	private double lastZoomScale = 1;

	// ========== 标志 ==========
	private final int uiMsgSpeed = 0;
	private final int uiMsgNoVideo = 1;
	private final int uiMsgPlaying = 2;
	private final int uiMsgStopped = 3;
	private final int uiMsgHideLoading = 4;
	private final int uiMsgClearSlides = 5;
	private final int uiMsgAlert = 6;
	private final int uiMsgRefreshSlides = 7;
	private final int uiMsgDefinitionEnabled = 8;
	private final int uiMsgDefinitionDisabled = 9;
	private final int uiMsgShowGlViews = 10;
	private final int uiMsgShowSurfaceViews = 11;
	private final int uiMsgResetSlides = 12;
	private final int uiMsgSoundGray = 13;
	private final int uiMsgSoundBlue = 14;
	private final int uiMsgFitSurface = 15;
	private final int uiMsgTimeout = 16;

	/**
	 * The timeMsg values are the what codes for timeHandler.
	 */
	private final int timeMsgSetTime = 0;
	private final int timeMsgEnableTools = 1;
	private final int timeMsgShowTimeline = 2;
	private final int timeMsgChangeDate = 3;
	private final int timeMsgStream = 4;
	private final int timeMsgNextDay = 5;

	/**
	 * The cutMsg values are the what codes for decodeHandler, and the calendarMsg values below are
	 * the codes for calendarMarkHandler.
	 */
	private final int cutMsgDone = 0;
	private final int cutMsgEnd = 1;
	private final int cutMsgReset = 2;
	private final int cutMsgFail = 3;
	private final int calendarMsgMarks = 0;
	private final int calendarMsgNoData = 1;

	/**
	 * The viewMsg values are the what codes for playViewHandler. The numbering skips 2, and case 5
	 * there has no named constant.
	 */
	private final int viewMsgSurface = 0;
	private final int viewMsgGl = 1;

	private final int viewMsgBoth = 3;
	private final int viewMsgGlOnly = 4;

	private final float speedFast = 2.0f;
	private final float speedNormal = 1.0f;
	private final float speedSlow = 0.5f;

	/**
	 * The timerMsg values are the what codes for timerHandler.
	 */
	private final int timerMsgLoading = 0;
	private final int timerMsgTimeout = 1;
	private final int timerMsgAll = 2;

	private final int streamMain = 0;
	private final int streamSub = 1;

	private ArrayList<LOGIC_RECORD_INFO> recordList = new ArrayList<LOGIC_RECORD_INFO>();
	/**
	 * 音频 标志
	 */
	private boolean audioEnabled = false;
	private int currentIndex = 0;
	/**
	 * 导航菜单
	 */
	private DeviceUINavigationBar navigationBar = null;
	// ========== 视图控件 ==========
	private LinearLayout clipLayout;
	private ImageView anchorImage;
	private TextView definitionText;
	TextView titleText = null;

	TextView playSpeedText = null;
	private LinearLayout controlLayout;
	private FrameLayout loadingLayout;

	LinearLayout channelLayout = null;
	LinearLayout topControlLayout = null;
	LinearLayout bottomControlLayout = null;

	ImageView speedIcon = null;
	LinearLayout rateControlLayout = null;
	LinearLayout rateLayout = null;
	ImageView fullScreenSpeedIcon = null;

	LinearLayout panelLayout = null;
	LinearLayout fullScreenLayout = null;

	boolean isPlaying;
	boolean isRecording = false;
	private boolean isClipping;
	boolean exiting = false;

	Bitmap snapshotBitmap = null;

	AudioTrack audioTrack = null;

	/**
	 * Starts at 10 * 1000, which is 10000.
	 */
	private long lastUpdateTime = 10 * 1000;

	private boolean decodeSuspended = false;

	private int baseYear = 0;
	private int baseMonth = 0;
	private int baseDay = 0;

	private boolean isScaling = false;

	float lastPinchSpacing = 1.0f;
	private final int defaultChannel = 0;
	private float playSpeed = 1.0f;
	private boolean isFullScreen = false;
	private int streamType = 1;
	private float zoomStep = 0.1f;
	private float itemSpacing = 1.5f;
	private ArrayList<TextView> loadingTexts = new ArrayList<TextView>();
	private ArrayList<ProgressBar> loadingBars = new ArrayList<ProgressBar>();
	private ArrayList<RelativeLayout> loadingLayouts = new ArrayList<RelativeLayout>();
	private ArrayList<FrameLayout> frameLayouts = new ArrayList<FrameLayout>();

	private TextView dateText;// 日期
	TextView playText;
	ImageView playIcon;

	TextView soundText;
	ImageView soundIcon;
	private TextView speedLabel;

	private ArrayList<FrameLayout> channelContainers = new ArrayList<FrameLayout>();

	private ArrayList<SearchParam> channelInfos = new ArrayList<SearchParam>();

	private final int channelCount = 4;
	private ArrayList<VideoRenderState> playerList = new ArrayList<VideoRenderState>();
	private ArrayList<HashMap<String, Object>> channelMaps = new ArrayList<HashMap<String, Object>>();
	private VideoRenderState currentPlayer = new VideoRenderState();
	private int deviceId = 0;
	private int channelId = 0;
	private int selectedWindow = 0;
	private boolean allWindows = true;
	private LOGIC_TIME currentTime = new LOGIC_TIME();
	private ArrayList<HashMap<String, Object>> cacheList = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> displayList = new ArrayList<HashMap<String, Object>>();
	private int slideCount = 0;
	private ArrayList<View> slideViews = new ArrayList<View>();
	private long lastClickTime = 0;
	private int slidePosition = 0;
	private String dateString = "";
	private Calendar lastCalendar = null;
	private ScaleScrollView timeScrollView;
	private boolean firstLoad = true;// 第一次加载标致
	private Calendar calendar;
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");// 日期格式
	private int selectedYear;
	private int selectedMonth;
	private int selectedDay;
	private int queryHour;
	private int queryMinute;
	private int querySecond;
	private LOGIC_TIME cutStartTime = new LOGIC_TIME();
	private LOGIC_TIME cutEndTime = new LOGIC_TIME();
	private int screenWidth = 0;
	private ArrayList<HashMap<String, Object>> cutWindowData = new ArrayList<HashMap<String, Object>>();
	private String cutStartName = "";
	private String cutEndName = "";
	private int cutStartIndex = 0;
	private int cutEndIndex = 0;
	private boolean hasInitialQuery = false;
	private ArrayList<Timer> loadingTimers = new ArrayList<Timer>();
	private ArrayList<Timer> timeoutTimers = new ArrayList<Timer>();
	private ArrayList<GLSurfaceView> glViewList = new ArrayList<GLSurfaceView>();
	private ArrayList<YuvFrameRenderer> renderers = new ArrayList<YuvFrameRenderer>();
	private CalendarView calendarView;
	private PopupWindow calendarPopup = null;
	private AlertDialog baseDialog;

	private String lock = "";

	private String cacheLock = "";

	private String recordPath = "";

	private String cutFilePath = "";

	private String coverPath = "";

	private AlertDialog datePickDialog = null;

	private int lastErrorCode = 0;
	private int lastErrorChannel = 0;
	private String lastMessage = "";

	private ReentrantLock playLock = new ReentrantLock();

	/**
	 * 刷新时间Handler
	 */
	private Handler calendarHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// The timeline is only moved when the new time differs from the last applied one
				// by more than 500 ms either way. For example, 12:00:00.000 to 12:00:00.400 is
				// skipped and 12:00:00.600 is applied. The first call always applies because
				// lastCalendar is still null.
				if (msg.what == 0) {
					if (null != lastCalendar) {
						long calMill = calendar.getTimeInMillis()
								- lastCalendar.getTimeInMillis();
						calMill = Math.abs(calMill);
						if (calMill > 500) {
							lastCalendar = calendar;
							timeScrollView.setCalendar(calendar);
							Log.i("refashTimeHandler", "m_calendar:" + calendar);
						}
					} else {
						lastCalendar = calendar;
						timeScrollView.setCalendar(calendar);
						Log.i("refashTimeHandler", "m_calendar:" + calendar);
					}
				}
			} catch (Exception e) {
			}
		}
	};

	private RoundProgressBar progressBar;

	/**
	 * 进度条Handler
	 */
	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (null != msg) {
				// A missing or non-numeric obj resets the ring to 0.
				int tempP = MiscUtils.toIntOrDefault(msg.obj, 0);
				progressBar.setProgress(tempP);
			}
		}
	};

	/**
	 * 保存图片事件
	 */
	private Handler frameHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			savePhoto();
		}
	};

	/**
	 * 裁剪完成事件
	 */
	private Handler decodeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 裁剪完成
			case 0:
				// The ring shows 100 first, then the queued message 2 resets it to 0 for the next
				// cut.
				progressBar.setProgress(100);
				controlLayout.setClickable(true);
				loadingLayout.setVisibility(View.GONE);
				decodeHandler.sendEmptyMessage(2);
				MediaFileManager.stopRecording();
				MediaCoverCache.getInstance(m_context).refreshAsync(0);
				File file = new File(cutFilePath);
				if (!file.exists()) {
					ToastUtils.showToastResource(R.string.playback_cutfail);
				} else {
					ToastUtils.showToastResource(R.string.playback_cutsuccess);
				}
				logic.stopPlayBack(deviceId, channelId, 0);
				currentPlayer.setRecording(true);
				timeScrollView.setScroll(true);
				// After a cut, the day's records are queried again starting at the cut start time,
				// so the timeline returns to where the clip began.
				if (null != cutStartTime) {
					selectedYear = cutStartTime.year;
					selectedMonth = cutStartTime.month;
					selectedDay = cutStartTime.day;
					queryHour = cutStartTime.hour;
					queryMinute = cutStartTime.minute;
					querySecond = cutStartTime.second;
					queryDayRecords();
				}
				break;
			/**
			 * 裁剪
			 */
			case 1:
				controlLayout.setClickable(true);
				loadingLayout.setVisibility(View.GONE);
				break;
			/**
			 * 裁剪开始
			 */
			case 2:
				progressBar.setProgress(0);
				break;
			// 裁剪失败
			case 3:
				decodeSuspended = false;
				isClipping = false;
				// A partial output file is only deleted when a path was set. An empty path skips
				// the file cleanup but still stops playback.
				if (null != cutFilePath && !cutFilePath.equals("")) {
					MediaFileManager.stopRecording();
					MediaFileManager.deleteFileIfExists(cutFilePath);
					MediaCoverCache.getInstance(m_context).refreshAsync(0);
				}
				logic.stopPlayBack(deviceId, channelId, 0);
				timeScrollView.setScroll(true);
				if (null != cutEndTime) {
					queryDayRecords();
				}
				break;
			}
		}
	};

	/**
	 * 
	 * 设置时间轴Handler
	 */
	private Handler timeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 设置当前时间及刻度尺的时间
			case 0:
				String time = MiscUtils.toStringOrDefault(msg.obj, "");
				// The reference pattern is 19 characters long. Shorter strings, including the ""
				// default for a null obj, are dropped without touching the date text or the
				// timeline.
				if (time.length() < "yyyy-MM-dd hh:mm:ss".length()) {
					return;
				}
				dateText.setText(time);
				calendar = DateUtils.parseCalendar(time);
				updateCalendar(true);
				break;
			case 1:
				enableToolbarButtons();
				break;
			case 2:
				// This local shadows the channelId field, so the field is reached through
				// BackPlayerActivity.this.
				int channelId = (Integer) msg.obj;
				showTimeline(deviceId, BackPlayerActivity.this.channelId,
						channelId, selectedYear, selectedMonth, selectedDay);
				break;
			// 切换日期
			case 3:
				String selectedDate = msg.obj.toString();
				dateText.setText(selectedDate);
				Calendar dateCal = DateUtils.parseCalendar(selectedDate);
				timeScrollView.setCalendar(dateCal);
				break;
			case 4:
				// This local shadows the streamType field. A value of 1 shows the sub stream; any
				// other value shows the main stream.
				int streamType = (Integer) msg.obj;
				if (streamType == 1) {
					anchorImage.setImageResource(R.drawable.definition_select);
					definitionText.setText(R.string.deviceset_substream);
				} else {
					anchorImage
							.setImageResource(R.drawable.definition_select_hd);
					definitionText.setText(R.string.deviceset_mainstream);
				}
				break;
			/**
			 * 切换新的一天
			 */
			case 5:
				String oldData = (String) msg.obj;
				goToNextDay(oldData);
				break;
			}
		}
	};

	private Handler playViewHandler = new Handler() {
		public void handleMessage(Message msg) {
			// obj must be an Integer index into channelContainers.
			int idx = (Integer) msg.obj;
			if (idx != -1 && idx >= channelContainers.size()) {
				return;
			}
			FrameLayout fLayout = channelContainers.get(idx);
			SurfaceView surfaceView = null;
			GLSurfaceView glSurfaceView;
			// Two children means a SurfaceView at index 0 and a GLSurfaceView at index 1. A single
			// child is taken as the GLSurfaceView.
			if (fLayout.getChildCount() > 1) {
				surfaceView = (SurfaceView) fLayout.getChildAt(0);
				glSurfaceView = (GLSurfaceView) fLayout.getChildAt(1);
			} else {
				glSurfaceView = (GLSurfaceView) fLayout.getChildAt(0);
			}
			switch (msg.what) {
			case 0:
				// Cases 0 and 3 need both views, so a container holding only the GL view is left
				// unchanged.
				if (surfaceView == null || glSurfaceView == null) {
					Log.i("BackPlayerActivity", " controlPlayViewHandler  null 1");
					return;
				}
				if (surfaceView.getVisibility() == View.GONE) {
					surfaceView.setVisibility(View.VISIBLE);
				}
				if (glSurfaceView.getVisibility() == View.VISIBLE) {
					glSurfaceView.setVisibility(View.GONE);
				}
				break;
			case 1:
				if (null != surfaceView
						&& surfaceView.getVisibility() == View.VISIBLE) {
					surfaceView.setVisibility(View.GONE);
				}
				if (null != glSurfaceView
						&& glSurfaceView.getVisibility() == View.GONE) {
					glSurfaceView.setVisibility(View.VISIBLE);
				}
				break;
			case 3:
				if (surfaceView == null || glSurfaceView == null) {
					Log.i("BackPlayerActivity", " controlPlayViewHandler  null 3");
					return;
				}
				if (surfaceView.getVisibility() == View.GONE) {
					surfaceView.setVisibility(View.VISIBLE);
				}
				if (glSurfaceView.getVisibility() == View.GONE) {
					glSurfaceView.setVisibility(View.VISIBLE);
				}
				break;
			case 4:
				if (glSurfaceView == null) {
					Log.i("BackPlayerActivity", " controlPlayViewHandler  null 4");
					return;
				}
				if (glSurfaceView.getVisibility() == View.GONE) {
					glSurfaceView.setVisibility(View.VISIBLE);
				}
				break;
			case 5:
				// The surface view is hidden and then shown again in the same pass, so it ends
				// visible.
				if (surfaceView != null) {
					surfaceView.setVisibility(View.GONE);
					surfaceView.setVisibility(View.VISIBLE);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 视频播放监听
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Only the exact values 2.0, 1.0 and 0.5 (speedFast, speedNormal, speedSlow)
				// change the icons. Any other speed leaves them as they were. The text labels only
				// change while playing.
				if (playSpeed == 2.0f) {
					speedIcon.setImageResource(R.drawable.backplayer_fast);
					fullScreenSpeedIcon.setImageResource(R.drawable.backplayer_fast);
					if (isPlaying) {
						playSpeedText
								.setText(R.string.playerview_realplayer_tool_quick);
						speedLabel.setText(R.string.playerview_realplayer_tool_quick);
					}
				}
				if (playSpeed == 1.0f) {
					speedIcon.setImageResource(R.drawable.backplayer_normal);
					fullScreenSpeedIcon.setImageResource(R.drawable.backplayer_normal);
					if (isPlaying) {
						playSpeedText
								.setText(R.string.playerview_realplayer_tool_play);
						speedLabel.setText("");
					}
				}
				if (playSpeed == 0.5f) {
					speedIcon.setImageResource(R.drawable.backplayer_slow);
					fullScreenSpeedIcon.setImageResource(R.drawable.backplayer_slow);
					if (isPlaying) {
						playSpeedText
								.setText(R.string.playerview_realplayer_tool_slow);
						speedLabel.setText(R.string.playerview_realplayer_tool_slow);
					}
				}
				break;
			case 1:
				int posA = (Integer) msg.obj;
				if (posA < playerList.size()) {
					playerList.get(posA).releaseStreamPlayer();
				}
				loadingLayouts.get(posA).setVisibility(View.VISIBLE);
				loadingBars.get(posA).setVisibility(View.GONE);
				TextView tv = loadingTexts.get(posA);
				tv.setText(getString(R.string.playerview_detailtext_chnNoVideo));
				tv.setVisibility(View.VISIBLE);
				// Type 2 marks a window with no video. Once the count of such windows equals the
				// number of channels in channelInfos, the whole screen switches to the stopped
				// state.
				displayList.get(posA).put("type", 2);
				int cLen = 0;
				for (HashMap<String, Object> item : displayList) {
					int type = (Integer) item.get("type");
					if (type == 2)
						cLen++;
				}
				if (cLen == channelInfos.size()) {
					showStoppedState();
					playSpeedText.setText("");
				}
				bindSlideView(posA);
				clearLoadedSlides();
				// With all windows shown, every no-video window switches to the GL view. In
				// single-window mode, only the selected window switches.
				if (allWindows) {
					Message m1 = new Message();
					m1.obj = posA;
					m1.what = 1;
					playViewHandler.sendMessage(m1);
				} else {
					if (posA == selectedWindow) {
						Message mma = new Message();
						mma.obj = posA;
						mma.what = 1;
						playViewHandler.sendMessage(mma);
					}
				}
				break;
			case 2:
				playIcon.setImageResource(R.drawable.suspend);
				playText.setText(R.string.playerview_realplayer_tool_stop);
				playText.setTextColor(getResources().getColor(
						R.color.play_text_color));
				int posB = (Integer) msg.obj;
				// The speed label reflects the selected window only, so other windows starting
				// playback do not refresh it.
				if (posB == selectedWindow) {
					uiHandler.sendEmptyMessage(0);
				}
				// Audio is turned on automatically once, after the initial query, if it is still
				// off.
				if (hasInitialQuery && !audioEnabled) {
					toggleAudio();
				}
				break;
			case 3:
				showStoppedState();
				playSpeedText.setText("");
				// Message 12 resets every slide type before the time is rewound to the base date
				// at the query time.
				uiHandler.sendEmptyMessage(12);
				setPlaybackTime(baseYear, baseMonth, baseDay, queryHour,
						queryMinute, querySecond, true);
				break;
			case 4:
				int posC = (Integer) msg.obj;
				loadingLayouts.get(posC).setVisibility(View.GONE);
				break;
			case 5:
				updateSlideItemTypes();
				clearLoadedSlides();
				break;
			case 6:
				ToastUtils
						.showToastResource(R.string.alertMsg72);
				break;
			case 7:
				updateSlideItemTypes();
				bindSlideViews();
				break;
			case 8:
				definitionText.setTextColor(getResources().getColor(
						R.color.cut_tv_select));
				if (streamType == 0) {
					anchorImage.setImageResource(R.drawable.definition_select_hd);
					definitionText.setText(R.string.deviceset_mainstream);
				} else {
					anchorImage.setImageResource(R.drawable.definition_gray);
					definitionText.setText(R.string.deviceset_substream);
				}
				clipLayout.setEnabled(true);
				break;
			case 9:
				anchorImage.setImageResource(R.drawable.fluent_disabled);
				definitionText.setText(R.string.deviceset_substream);
				definitionText.setTextColor(Color.rgb(213, 213, 213));
				clipLayout.setEnabled(false);
				break;
			// 显示opengl界面
			case 10:
				for (FrameLayout item : channelContainers) {
					GLSurfaceView glsv = (GLSurfaceView) item.getChildAt(1);
					if (null != glsv) {
						glsv.setVisibility(View.VISIBLE);
					}
				}
				break;
			case 11:
				for (FrameLayout item : channelContainers) {
					SurfaceView surfaceView = (SurfaceView) item.getChildAt(0);
					if (null != surfaceView) {
						surfaceView.setVisibility(View.VISIBLE);
					}
				}
				break;
			case 12:
				int loadCount = channelInfos.size();
				int loadState = 3;
				// Slides are set to type 0 when channels exist and to type 3 when the channel list
				// is empty. showLoading receives the same count.
				if (loadCount > 0) {
					loadState = 0;
				}
				for (HashMap<String, Object> item : displayList) {
					item.put("type", loadState);
				}
				bindSlideViews();
				showLoading(loadCount);
				break;
			case 13:
				soundText.setTextColor(Color.rgb(151, 151, 151));
				soundIcon.setImageResource(R.drawable.sound_c);
				break;
			case 14:
				soundIcon.setImageResource(R.drawable.sound);
				soundText.setTextColor(Color.rgb(62, 155, 254));
				break;
			case 15:
				SurfaceView view=(SurfaceView) msg.obj;
				if(null!=view){
								// Stretches the surface to fill its FrameLayout and removes all
								// margins.
								FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)view.getLayoutParams();
								params.height = FrameLayout.LayoutParams.MATCH_PARENT;
								params.width = FrameLayout.LayoutParams.MATCH_PARENT;
								params.setMargins(0, 0, 0, 0);
								view.setLayoutParams(params);
				}
				break;
			case 16:
				int idx = (Integer) msg.obj;
				// Type 4 marks a window whose playback timed out. An index of -1 or one past the
				// end of displayList is ignored.
				if (idx != -1 && idx < displayList.size()) {
					displayList.get(idx).put("type", 4);
					bindSlideViews();
					loadingLayouts.get(idx).setVisibility(View.VISIBLE);
					loadingBars.get(idx).setVisibility(View.GONE);
					TextView loadingText = loadingTexts.get(idx);
					loadingText
							.setText(getString(R.string.playback_play_timeout));
					loadingText.setVisibility(View.VISIBLE);
					clearLoadedSlides();
					// The stream player is released only for windows that switch to the GL view.
					// That is every timed-out window in all-windows mode, and only the selected
					// one otherwise.
					if (allWindows) {
						Message msg2 = new Message();
						msg2.obj = idx;
						msg2.what = 1;
						playViewHandler.sendMessage(msg2);
						playerList.get(idx).releaseStreamPlayer();
					} else {
						if (selectedWindow == idx) {
							Message msg3 = new Message();
							msg3.obj = idx;
							msg3.what = 1;
							playViewHandler.sendMessage(msg3);
							playerList.get(idx).releaseStreamPlayer();
						}
					}
				}
				break;
			}
		}
	};

	private int queryCount = 0;

	private int finishedCount = 0;

	private int failedCount = 0;

	public BackPlayerActivity() {
	}

	private class TagClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// A tag that is missing or not numeric becomes -1 and matches no case.
			int tagId = MiscUtils.toIntOrDefault(view.getTag(), -1);
			switch (tagId) {
			case 1:
				exitPlayback();
				break;
			case 2:
				openDeviceList();
				break;
			}
		}
	}

	private ArrayList<String> recordDays = new ArrayList<String>();

	private ArrayList<String> queriedDays = new ArrayList<String>();

	private Handler calendarMarkHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				HashMap<String, Object> logicParmCMap = (HashMap<String, Object>) msg.obj;
				CalendarView calendarView = (CalendarView) logicParmCMap
						.get("calendarView");
				int lYear = (Integer) logicParmCMap.get("year");
				int lMonth = (Integer) logicParmCMap.get("month");
				JSONArray lJsonArray = (JSONArray) logicParmCMap.get("days");
				calendarView.setMarks(lYear, lMonth, lJsonArray);
				break;
			// no data
			case 1:
				// With no record data, the dialog is closed and an empty day array is posted for
				// baseYear and baseMonth, so the calendar shows no marked days.
				baseDialog.dismiss();
				JSONArray json = new JSONArray();
				HashMap<String, Object> logicParmCtemp = new HashMap<String, Object>();
				logicParmCtemp.put("year", baseYear);
				logicParmCtemp.put("month", baseMonth);
				logicParmCtemp.put("days", json);
				logicParmCtemp.put("calendarView", BackPlayerActivity.this.calendarView);
				Message msg1 = new Message();
				msg1.what = 0;
				msg1.obj = logicParmCtemp;
				calendarMarkHandler.sendMessage(msg1);
				break;
			}
			super.handleMessage(msg);
		}
	};

	private Handler timerHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				int loadingIndex = (Integer) msg.obj;
				// A cancelled java.util.Timer cannot schedule again. It is replaced by a fresh
				// Timer at the same index so the list position still matches the channel.
				loadingTimers.get(loadingIndex).cancel();
				loadingTimers.remove(loadingIndex);
				Timer timer = new Timer();
				loadingTimers.add(loadingIndex, timer);
				break;
			case 1:
				int timeoutIndex = (Integer) msg.obj;
				timeoutTimers.get(timeoutIndex).cancel();
				timeoutTimers.remove(timeoutIndex);
				Timer timerG = new Timer();
				timeoutTimers.add(timeoutIndex, timerG);
				break;
			case 2:
				// The old timers are copied before the list is cleared, so the loop cancels the
				// originals while rebuilding the list with new instances.
				ArrayList<Timer> timerListCloneA = (ArrayList<Timer>) loadingTimers
						.clone();
				loadingTimers.clear();
				int channel = 0;
				for (Timer timer2 : timerListCloneA) {
					if (null != timer2) {
						// Timer does not override equals, so indexOf finds this exact instance's
						// position in the copy.
						channel = timerListCloneA.indexOf(timer2);
						timer2.cancel();
						Timer timer4 = new Timer();
						loadingTimers.add(channel, timer4);
					}
				}
				ArrayList<Timer> timerListCloneB = (ArrayList<Timer>) timeoutTimers
						.clone();
				timeoutTimers.clear();
				int idx = 0;
				for (Timer timer2 : timerListCloneB) {
					if (null != timer2) {
						idx = timerListCloneB.indexOf(timer2);
						timer2.cancel();
						Timer timerH = new Timer();
						timeoutTimers.add(idx, timerH);
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

}
