/*
 * Plays back recorded video from up to four device channels, either as a four-window grid or as
 * one enlarged window with a swipe pager, and adds a timeline, a record calendar, speed control,
 * snapshots, local recording and clip export. Startup restores the windows from saved preferences
 * or intent extras. setPlaybackTime then builds a whole-day range, and queryRecords either plays
 * segments already in recordCache or queries the logic layer. onQueryRecord accumulates the
 * answers and starts playback once an empty batch arrives. Frame, audio and record callbacks post
 * their UI work to several Handlers keyed by message numbers. playerList, displayList and the
 * per-window view and timer lists all share one index per window, and selectWindow keeps
 * currentPlayer, deviceId and channelId in step with selectedWindow.
 */
package com.valbevan.vssmobile.playview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioTrack;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import com.valbevan.mobilelogic.LOGIC_RECORD_INFO;
import com.valbevan.mobilelogic.LOGIC_INT;
import com.valbevan.mobilelogic.LOGIC_TIME;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicListener;
import com.valbevan.mobilelogic.LogicPlayBackListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.adapter.ViewListPagerAdapter;
import com.valbevan.vssmobile.common.RoundProgressBar;
import com.valbevan.vssmobile.decoder.VideoDecoder;
import com.valbevan.vssmobile.model.SearchParam;
import com.valbevan.vssmobile.model.TimeSchedule;
import com.valbevan.vssmobile.model.VideoRenderState;
import com.valbevan.vssmobile.utils.AppPreferences;
import com.valbevan.vssmobile.utils.ScaleScrollView;
import com.valbevan.vssmobile.view.CalendarView;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;
import com.valbevan.vssmobile.view.EasyPickerView;
import com.valbevan.vssmobile.view.WeekDayView;
import com.valbevan.vssmobile.view.IndexViewPager;
import com.valbevan.vssmobile.view.opengl.yuv.YuvFrameRenderer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.locks.ReentrantLock;
import android.graphics.Color;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.media.MediaCoverCache;
import com.valbevan.vssmobile.media.MediaFileManager;
import com.valbevan.vssmobile.utils.DateUtils;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.ToastUtils;
import java.io.File;
import org.json.JSONArray;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import com.valbevan.vssmobile.adapter.ViewPagerAdapter;
import com.valbevan.vssmobile.database.SettingDBManager;
import com.valbevan.vssmobile.device.ListenerManager;
import com.valbevan.vssmobile.common.DialogUtils;
import com.valbevan.vssmobile.model.DeviceEntry;
import com.valbevan.vssmobile.model.DirectoryInfo;
import com.valbevan.vssmobile.utils.TimePeriod;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.SlidingDrawer;
import com.valbevan.vssmobile.model.OperationType;
import com.valbevan.vssmobile.utils.OperationLogger;
import java.util.Iterator;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import com.valbevan.mobilelogic.LOGIC_AFRAME_INFO;
import com.valbevan.mobilelogic.LOGIC_AVDECODE;
import com.valbevan.mobilelogic.LOGIC_DEVICE_STATE;
import com.valbevan.mobilelogic.LOGIC_VFRAME_INFO;
import com.valbevan.vssmobile.home.devices.DeviceManageActivityTwo;
import android.media.AudioFormat;
import android.media.AudioManager;
import com.valbevan.vssmobile.device.DeviceManager;
import java.nio.ByteBuffer;
import java.util.Date;
import org.json.JSONObject;
import java.util.concurrent.locks.Lock;
import org.json.JSONException;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import androidx.core.content.ContextCompat;
import com.valbevan.mobilelogic.LOGIC_SERVER_STATE;
import com.valbevan.vssmobile.utils.DisplayUtils;
import java.util.TimerTask;
import android.Manifest;
import com.valbevan.vssmobile.utils.PermissionHelper;

/**
 * onCreate registers the activity both as the logic listener, for device and server state, and as
 * the playback listener, for record batches, frames and audio. exitPlayback detaches the playback
 * listener before it stops the streams, and onDestroy removes the logic listener.
 */
public class BackPlayerActivity extends BaseActivity implements View.OnClickListener, LogicListener,
        LogicPlayBackListener {

    /**
     * Editor for the preference file chosen in onCreate. saveCache writes the resume JSON through
     * it, and the stop button clears the whole file through it.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * Wall-clock time of the last timeline update driven by decoded frames. onPlayBackVideo pushes
     * a new position at most once per 1000 ms, and onCalendarChanged stamps it after a manual seek
     * so frames do not immediately override the drag.
     */
    private long lastRefreshMillis;
    /**
     * Clip start as a timestamp, set when a clip begins. handleFrameData measures clip progress as
     * each frame's distance from this value.
     */
    private long endTime;

    private ViewPager menuViewPager;
    private List<View> menuPages;
    ImageView playIcon;
    TextView playText;

	LinearLayout panelLayout = null;
    ImageView panelIcon;
    TextView panelText;
    ImageView recordIcon;
    TextView recordText;
    LinearLayout dateLayout;
    LinearLayout footerLayout;
    /**
     * True after a successful startPlayBack until a pause or stop. onStop and onRestart read it to
     * decide whether the sessions need pausing and resuming.
     */
    boolean isPlaying;
    private SharedPreferences preferences;
    private LinearLayout clipLayout;
    private ImageView anchorImage;
    private TextView definitionText;
    private boolean touchMoved;
    private float lastY;
    private float lastX;
    private float downX;
    private float downY;
    private float touchOffset;
    private long lastSeekTime;
    private LinearLayout windowRow1;
    private LinearLayout windowRow2;
    private FrameLayout windowFrame1;
    private FrameLayout windowFrame2;
    private FrameLayout windowFrame3;
    private FrameLayout windowFrame4;
    private ImageView windowImage1;
    private ImageView windowImage2;
    private ImageView windowImage3;
    private ImageView windowImage4;
    boolean isPaused;
    /**
     * Copied from the saved setting's status. A value of 1 makes savePhoto also insert the
     * snapshot into the system media store.
     */
    int gallerySaveMode;
    private LinearLayout cutPanelLayout;
    private FrameLayout cutPanelFrame;
    private LinearLayout cutPanelContent;
    private RoundProgressBar progressBar;
    private ImageView cutCloseButton;
    private boolean isCutting;
    private ScaleScrollView timeScrollView;
    private VideoDecoder videoDecoder;
    private int stepCount;
    private TextView dateText;
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    private int queryHour;
    private int queryMinute;
    private int querySecond;
    private ViewListPagerAdapter playAdapter;
    private int doubleTapState;
    private int selectedWindowIndex;
    private int currentPage;
    private boolean layoutChanged;
    private ImageView addButton1;
    private ImageView addButton2;
    private ImageView addButton3;
    private ImageView addButton4;
    private RelativeLayout channelLayout1;
    private RelativeLayout channelLayout2;
    private RelativeLayout channelLayout3;
    private RelativeLayout channelLayout4;
    private TextView channelLabel1;
    private TextView channelLabel2;
    private TextView channelLabel3;
    private TextView channelLabel4;
    private ProgressBar loadingBar1;
    private ProgressBar loadingBar2;
    private ProgressBar loadingBar3;
    private ProgressBar loadingBar4;
    private FrameLayout videoFrame1;
    private FrameLayout videoFrame2;
    private FrameLayout videoFrame3;
    private FrameLayout videoFrame4;
    private FrameLayout overlayFrame;
    private TextView overlayText;
    private PopupWindow menuPopup;
    private PopupWindow optionPopup;
    private View streamBackView;
    private Calendar calendar;
    private RelativeLayout controlRow;
    private LinearLayout bottomBar;
    private LinearLayout toolLayout;
    private LinearLayout fullScreenBar;
    private ImageView toolIcon1;
    private ImageView toolIcon2;
    private ImageView toolIcon3;
    private ImageView toolIcon4;
    private ImageView toolIcon5;
    private ImageView toolIcon6;
    private int layoutWidth;
    private int layoutHeight;
    private float dragOffsetX;
    private float dragOffsetY;
    private FrameLayout dragFrame;
    private boolean isDragging;
    private CalendarView calendarView;
    private TextView calendarYearText;
    private TextView calendarMonthText;
    private LinearLayout calendarTextLayout;
    private AlertDialog calendarDialog;
    private WeekDayView weekDayView;
    private EasyPickerView yearPicker;
    private EasyPickerView monthPicker;
    /**
     * Shared instance from Logic.instance(). Device state, record queries, playback control and
     * format conversion all go through it.
     */
    Logic logic = null;
    /**
     * App preferences. Only the default-view value is read here, and it decides which preference
     * file holds the playback cache.
     */
    private AppPreferences progressHelper;
    private com.valbevan.vssmobile.permission.PermissionHelper permissionHelper;
	//업무쓰레드
    private TimeSchedule deviceInfo = null;
    private String channelName;
		// 선택된 장치 정보객체
    private Context m_context=null;

	/**
	 * Stream-0 record segments collected for the clip in progress, with zero-length segments
	 * dropped by addRecords. startPlayback clears the list and startPlayWithRecords plays from it.
	 */
	private ArrayList<LOGIC_RECORD_INFO> recordList = new ArrayList<LOGIC_RECORD_INFO>();
    private boolean isSearching;
	/**
	 * Second within the minute at which the resume point was last saved. onPlayBackVideo compares
	 * the frame's second against it to save about every ten seconds.
	 */
	private int currentIndex = 0;
	/**
	 * 导航菜单
	 */
	private DeviceUINavigationBar navigationBar = null;
	TextView titleText = null;

	TextView playSpeedText = null;

	LinearLayout channelLayout = null;
    LinearLayout controlLayout1;
    LinearLayout controlLayout2;
    ImageView controlIcon;
    LinearLayout rateControl02;
    LinearLayout rateLayout02;
    ImageView rateIcon;
    LinearLayout toolPanelLayout;
    LinearLayout fullScreenLayout;
	/**
	 * True while a local recording file is open. Date changes, the channel picker, window
	 * switching, the stop button and exit all refuse to act while it is set.
	 */
	boolean isRecording = false;
	boolean exiting = false;

	/**
	 * Last frame converted for a snapshot by renderVideoFrame. savePhoto writes this bitmap.
	 */
	Bitmap snapshotBitmap = null;

	/**
	 * Created lazily at 8000 Hz, mono, 16-bit PCM when audio is first enabled. onPlayBackAudio
	 * writes to it, and exitPlayback stops and releases it.
	 */
	AudioTrack audioTrack = null;
	/**
	 * Time of the last touch down. PageTouchListener and handleTouch both use it for their 350 ms
	 * double-tap test.
	 */
	private long lastClickTime = 0;
    private boolean isSeeking;
    private int scrollPosition;
    private int scrollMin;
    private int scrollMax;
    private boolean isScrolling;
    private double pinchStartDistance;
    private double pinchEndDistance;
    private double zoomScale;
    private float scaleValue;
    private boolean isZooming;
    private int zoomLevel;
	/**
	 * Playback position on the selected day. onPlayBackVideo replaces it with the frame time when
	 * the frame falls on the selected day, and setPlaybackTime overwrites its fields when asked
	 * to.
	 */
	private LOGIC_TIME currentTime = new LOGIC_TIME();
    private float moveDistance;
    private float touchStartX;
    private ArrayList<TextView> channelLabels;
	private ArrayList<ProgressBar> loadingBars = new ArrayList<ProgressBar>();
    private ArrayList<RelativeLayout> channelLayouts;
    private ArrayList<FrameLayout> windowFrames;
    private ArrayList<FrameLayout> videoFrames;
    private ArrayList<VideoRenderState> renderStates;
    private ArrayList<SearchParam> searchParams;
    private ArrayList<HashMap<String, Object>> channelItems;
    private SearchParam searchParam;
    private int channelIndex;

	/**
	 * Number of windows and of slide pages.
	 */
	private final int channelCount = 4;
    private int playingCount;
    private boolean isSelecting;
    private ArrayList<HashMap<String, Object>> deviceItems;
    private ArrayList<HashMap<String, Object>> channelMapList;
    private int pageCount;
    private ArrayList<View> pageViews;
    private long lastTapTime;
    private int pageIndex;
    private String deviceName;
    private Calendar selectedCalendar;
    private boolean isDateChanged;
	/**
	 * Parses the text that LOGIC_TIME.format() produces, in cacheDayRecords and getStartPlayTime2.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
    private LOGIC_TIME searchStartTime;
    private LOGIC_TIME searchEndTime;
    private int recordCount;
    private ArrayList<HashMap<String, Object>> recordItems;
    private String startTimeText;
    private String endTimeText;
    private int rangeStart;
    private int rangeEnd;
	//체녈정보들
    private boolean isClipping=false;
    private ArrayList<Timer> playTimers;
    private ArrayList<Timer> hideTimers;
    private ArrayList<GLSurfaceView> surfaceViews;
	/**
	 * One YuvFrameRenderer per GL view, in the same order as glViewList. bindGlView pairs the two
	 * lists by window index.
	 */
	private ArrayList<YuvFrameRenderer> renderers = new ArrayList<YuvFrameRenderer>();
    private PopupWindow extraPopup;
    private String hintText;
    private String titleTextValue;
    private String promptText;
    private String errorText;
    private String noticeText;
    private AlertDialog promptDialog;
    private int speedIndex;
    private int speedLevel;
    private String snapshotPath;
    private ReentrantLock renderLock;

	/**
	 * 视频播放监听
	 */
	private Handler uiHandler = new Handler() {
		// UI updates keyed by what: 0 speed icons, 1 no video, 2 first frame, 3 stopped and
		// restart, 4 hide loading, 5 and 7 slide refresh, 8 and 9 stream button on and off, 10 and
		// 11 show GL or surface views, 12 reset to loading, 13 and 14 sound icon, 15 fit surface,
		// 16 timeout. Where a window is concerned, msg.obj carries its index.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Exact float comparison works here because every assignment to playSpeed in this
				// class uses 2.0, 1.0 or 0.5. The labels change only while playing, so a paused
				// player keeps its pause text.
				if (playSpeed == 2.0f) {
					speedIcon.setImageResource(R.drawable.backplayer_fast);
					fullScreenSpeedIcon.setImageResource(R.drawable.backplayer_fast);
					if (isPlaying) {
						playSpeedText
								.setText(R.string.playerview_realplayer_tool_quick);
						playRateText.setText(R.string.playerview_realplayer_tool_quick);
					}
				}
				if (playSpeed == 1.0f) {
					speedIcon.setImageResource(R.drawable.backplayer_normal);
					fullScreenSpeedIcon.setImageResource(R.drawable.backplayer_normal);
					if (isPlaying) {
						playSpeedText
								.setText(R.string.playerview_realplayer_tool_play);
						playRateText.setText("");
					}
				}
				if (playSpeed == 0.5f) {
					speedIcon.setImageResource(R.drawable.backplayer_slow);
					fullScreenSpeedIcon.setImageResource(R.drawable.backplayer_slow);
					if (isPlaying) {
						playSpeedText
								.setText(R.string.playerview_realplayer_tool_slow);
						playRateText.setText(R.string.playerview_realplayer_tool_slow);
					}
				}
				break;
			case 1:
				// Window whose channel has nothing to play: its device went offline, the day has
				// no records, or the 30 s no-record timer fired. The view lists below hold four
				// entries, so posA must be a window index from 0 to 3.
				int posA = (Integer) msg.obj;
				if (posA < playerList.size()) {
					playerList.get(posA).releaseStreamPlayer();
				}
				loadingLayouts.get(posA).setVisibility(View.VISIBLE);
				loadingBars.get(posA).setVisibility(View.GONE);
				TextView tv = loadingTexts.get(posA);
				tv.setText(getString(R.string.playerview_detailtext_chnNoVideo));
				tv.setVisibility(View.VISIBLE);
				// Type 2 marks the window as having no video, which bindSlideView shows as text on
				// its slide page.
				displayList.get(posA).put("type", 2);
				// When the number of windows in type 2 equals the number of configured channels,
				// the whole player falls back to the stopped look. For example, two channels that
				// both have no video give a count of 2 against a size of 2.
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
				// The window switches to its GL child through playViewHandler case 1. In the grid
				// this happens for any window; in single-window mode only for the selected one.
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
				// A window received its first frame. The pause button shows its active look, and
				// the speed labels refresh if this is the selected window. When the saved setting
				// asked for audio and audio is currently off, toggleAudio switches it back on.
				playIcon.setImageResource(R.drawable.suspend);
				playText.setText(R.string.playerview_realplayer_tool_stop);
				playText.setTextColor(getResources().getColor(
						R.color.play_text_color));
				int posB = (Integer) msg.obj;
				if (posB == selectedWindow) {
					uiHandler.sendEmptyMessage(0);
				}
				if (hasInitialQuery && !audioEnabled) {
					toggleAudio();
				}
				break;
			case 3:
				// Posted by goToNextDay after it moves the date. This resets to the stopped look,
				// puts every window back to loading, and queries the base day again from
				// queryHour:queryMinute:querySecond.
				showStoppedState();
				playSpeedText.setText("");
				uiHandler.sendEmptyMessage(12);
				setPlaybackTime(baseYear, baseMonth, baseDay, queryHour,
						queryMinute, querySecond, true);
				break;
			case 4:
				int posC = (Integer) msg.obj;
				// Hides the loading overlay of window posC. requestRedraw posts this on frames
				// while the overlay is still visible.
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
				// Enables the stream button and shows which stream is active. A streamType of 0
				// gets the HD icon and the main-stream label; any other value gets the sub-stream
				// label.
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
				// Greys out and disables the stream button. updateLayoutForCount uses this for the
				// grid, and selectWindow uses it for an unbound window in single mode.
				anchorImage.setImageResource(R.drawable.fluent_disabled);
				definitionText.setText(R.string.deviceset_substream);
				definitionText.setTextColor(Color.rgb(213, 213, 213));
				clipLayout.setEnabled(false);
				break;
			// 显示opengl界面
			case 10:
				// In a container that holds a SurfaceView, the GL view is child 1. getChildAt(1)
				// returns null when the container holds only its GL view, hence the null check.
				for (FrameLayout item : channelContainers) {
					GLSurfaceView glsv = (GLSurfaceView) item.getChildAt(1);
					if (null != glsv) {
						glsv.setVisibility(View.VISIBLE);
					}
				}
				break;
			case 11:
				for (FrameLayout item : channelContainers) {
					// Child 0 is cast to SurfaceView. In a container without an inserted surface,
					// child 0 is the GLSurfaceView, which extends SurfaceView, so the cast still
					// holds.
					SurfaceView surfaceView = (SurfaceView) item.getChildAt(0);
					if (null != surfaceView) {
						surfaceView.setVisibility(View.VISIBLE);
					}
				}
				break;
			case 12:
				// Sets every slide type to 0 (loading) when channels are configured, or to 3 (no
				// channel) otherwise, redraws the slides and shows loading on the first loadCount
				// windows. For example, two channels give loading overlays on windows 0 and 1.
				int loadCount = channelInfos.size();
				int loadState = 3;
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
				voiceText.setTextColor(Color.rgb(151, 151, 151));
				voiceIcon.setImageResource(R.drawable.sound_c);
				break;
			case 14:
				voiceIcon.setImageResource(R.drawable.sound);
				voiceText.setTextColor(Color.rgb(62, 155, 254));
				break;
			case 15:
				// Undoes zoom and pan on a SurfaceView by restoring MATCH_PARENT size and zero
				// margins. stopPlayBacks posts this for each window in single-window mode.
				SurfaceView view=(SurfaceView) msg.obj;
				if(null!=view){
								FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)view.getLayoutParams();
								params.height = FrameLayout.LayoutParams.MATCH_PARENT;
								params.width = FrameLayout.LayoutParams.MATCH_PARENT;
								params.setMargins(0, 0, 0, 0);
								view.setLayoutParams(params);
				}
				break;
			case 16:
				// Posted by startSecondaryTimeout 30 s after a playback start whose first frame
				// never cancelled the timer. The window is marked type 4, which shows the timeout
				// text.
				int idx = (Integer) msg.obj;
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
					// Same grid versus selected-window rule as case 1. The stream player is
					// released only for a window whose view is switched.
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
    private Handler playHandler;
    private Handler searchHandler;
    private Handler recordHandler;
    private Handler snapshotHandler;

	/**
	 * java.util.Timer cannot schedule again once cancelled, so a cancelled timer is replaced with
	 * a new Timer at the same index. Case 0 handles a window's no-record timer, case 1 its
	 * playback-timeout timer, and case 2 replaces every timer in both lists.
	 */
	private Handler timerHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				int loadingIndex = (Integer) msg.obj;
				loadingTimers.get(loadingIndex).cancel();
				// Removing and then inserting at the same index keeps the list aligned with the
				// window numbers.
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
				// Works on a clone so the live list can be cleared and refilled. indexOf on the
				// clone gives each timer's window position because initTimers and the replacements
				// create a distinct Timer for every slot.
				ArrayList<Timer> timerListCloneA = (ArrayList<Timer>) loadingTimers
						.clone();
				loadingTimers.clear();
				int channel = 0;
				for (Timer timer2 : timerListCloneA) {
					if (null != timer2) {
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

	/**
	 * 进度条Handler
	 */
	private Handler progressHandler = new Handler() {
		// Sets the clip progress ring from msg.obj, using 0 when the object is not an int.
		// handleFrameData posts values from 0 to 100.
		@Override
		public void handleMessage(Message msg) {
			if (null != msg) {
				int tempP = MiscUtils.toIntOrDefault(msg.obj, 0);
				progressBar.setProgress(tempP);
			}
		}
	};
    private int calendarYear;
    private int calendarMonth;
    private int calendarDay;
    private ArrayList<String> yearItems;
    private ArrayList<String> monthItems;

	/**
	 * 刷新时间Handler
	 */
	private Handler calendarHandler = new Handler() {
		// Moves the timeline to calendar only when it differs from the last applied value by more
		// than 500 ms, so near-identical updates do not redraw. For example, a difference of 300
		// ms is skipped. Any exception is swallowed.
		@Override
		public void handleMessage(Message msg) {
			try {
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
    private Handler pickerHandler;

	// ========== 手势 ==========
	private double scaleMin = 1;
	/**
	 * Zoom factor at the end of the last pinch step. handleTouch multiplies it by the ratio of the
	 * current to the starting finger spacing.
	 */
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
	 * Names for timeHandler's what values 0 to 5: time text, enable tools, timeline, date jump,
	 * stream label, next day.
	 */
	private final int timeMsgSetTime = 0;
	private final int timeMsgEnableTools = 1;
	private final int timeMsgShowTimeline = 2;
	private final int timeMsgChangeDate = 3;
	private final int timeMsgStream = 4;
	private final int timeMsgNextDay = 5;

	/**
	 * Names for decodeHandler's what values 0 to 3, in the order its switch handles them.
	 */
	private final int cutMsgDone = 0;
	private final int cutMsgEnd = 1;
	private final int cutMsgReset = 2;
	private final int cutMsgFail = 3;
	/**
	 * Names for calendarMarkHandler's two what values.
	 */
	private final int calendarMsgMarks = 0;
	private final int calendarMsgNoData = 1;

	/**
	 * Names for playViewHandler's what values. Case 0 shows the SurfaceView, 1 the GL view, 3
	 * both, and 4 only raises the GL view.
	 */
	private final int viewMsgSurface = 0;
	private final int viewMsgGl = 1;

	private final int viewMsgBoth = 3;
	private final int viewMsgGlOnly = 4;

	/**
	 * The three playback speeds used in this class. speedToCode maps 0.5, 1 and 2 to codes 2, 0
	 * and 3.
	 */
	private final float speedFast = 2.0f;
	private final float speedNormal = 1.0f;
	private final float speedSlow = 0.5f;

	private final int timerMsgLoading = 0;
	private final int timerMsgTimeout = 1;
	private final int timerMsgAll = 2;

	/**
	 * Stream values as the labels show them: 0 is the main stream and 1 the sub stream (uiHandler
	 * case 8, timeHandler case 4).
	 */
	private final int streamMain = 0;
	private final int streamSub = 1;
	/**
	 * 音频 标志
	 */
	private boolean audioEnabled = false;
	private LinearLayout controlLayout;
	private FrameLayout loadingLayout;
	LinearLayout topControlLayout = null;
	LinearLayout bottomControlLayout = null;

	ImageView speedIcon = null;
	LinearLayout rateControlLayout = null;
	LinearLayout rateLayout = null;
	ImageView fullScreenSpeedIcon = null;

	/**
	 * Span added to the clip start to form the clip end. In handleFrameData's percent formula, a
	 * distance of 10 * 1000 from the start maps to 100.
	 */
	private long lastUpdateTime = 10 * 1000;

	/**
	 * Set by hideLoading to cancel a running clip. handleFrameData then posts the failure message
	 * instead of writing frames.
	 */
	private boolean decodeSuspended = false;

	/**
	 * Day that setPlaybackTime is driven with after date changes, window switches and restarts.
	 * These fields are set from selectedYear, selectedMonth and selectedDay at those points.
	 */
	private int baseYear = 0;
	private int baseMonth = 0;
	private int baseDay = 0;

	private boolean isScaling = false;

	/**
	 * Finger spacing at the start of the current pinch step. getPinchSpacing falls back to it when
	 * the event has no second pointer.
	 */
	float lastPinchSpacing = 1.0f;
	private final int defaultChannel = 0;
	/**
	 * Current playback speed: 2.0, 1.0 or 0.5.
	 */
	private float playSpeed = 1.0f;
	private boolean isFullScreen = false;
	/**
	 * Stream used for single-window playback. It defaults to 1 and is replaced by the saved
	 * period. Grid windows keep their own buffer size, which restoreBaseTime sets to 1.
	 */
	private int streamType = 1;
	/**
	 * Amount added to or removed from the GL renderer's scale per pinch step.
	 */
	private float zoomStep = 0.1f;
	private float itemSpacing = 1.5f;
	private ArrayList<TextView> loadingTexts = new ArrayList<TextView>();
	private ArrayList<RelativeLayout> loadingLayouts = new ArrayList<RelativeLayout>();
	private ArrayList<FrameLayout> frameLayouts = new ArrayList<FrameLayout>();

	TextView soundText;
	ImageView soundIcon;
	private TextView speedLabel;

	/**
	 * The four play-view frames in window order. Each one holds its GLSurfaceView and, in
	 * single-window mode, a SurfaceView inserted in front of it at child 0.
	 */
	private ArrayList<FrameLayout> channelContainers = new ArrayList<FrameLayout>();

	/**
	 * Channels that have a device, in the order they were added. Its size decides between grid and
	 * single layout, and saveCache writes it out.
	 */
	private ArrayList<SearchParam> channelInfos = new ArrayList<SearchParam>();
	/**
	 * Per-window state. The setup paths fill it with four entries, and unbound windows keep device
	 * id 0, so list index equals window number.
	 */
	private ArrayList<VideoRenderState> playerList = new ArrayList<VideoRenderState>();
	private ArrayList<HashMap<String, Object>> channelMaps = new ArrayList<HashMap<String, Object>>();
	/**
	 * The playerList entry of selectedWindow. selectWindow reassigns it together with deviceId and
	 * channelId.
	 */
	private VideoRenderState currentPlayer = new VideoRenderState();
	private int deviceId = 0;
	private int channelId = 0;
	private int selectedWindow = 0;
	/**
	 * True when more than one channel is shown. It decides whether every window or only the
	 * selected one plays, and whether a SurfaceView is attached.
	 */
	private boolean allWindows = true;
	/**
	 * Per day, device, channel and stream, the DirectoryInfo segments for the timeline.
	 * cacheDayRecords fills it and getDayRecords reads it.
	 */
	private ArrayList<HashMap<String, Object>> cacheList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Slide type per window: 0 loading, 2 no video, 3 no channel, 4 timeout.
	 */
	private ArrayList<HashMap<String, Object>> displayList = new ArrayList<HashMap<String, Object>>();
	private int slideCount = 0;
	private ArrayList<View> slideViews = new ArrayList<View>();
	private int slidePosition = 0;
	private String dateString = "";
	private Calendar lastCalendar = null;
	/**
	 * False while a slide gesture runs. Touches are then ignored, and first-frame handling in
	 * onPlayBackVideo waits until the pager is idle again.
	 */
	private boolean firstLoad = true;
	/**
	 * Clip start and end. After the clip they also tell queryDayRecords where normal playback
	 * resumes.
	 */
	private LOGIC_TIME cutStartTime = new LOGIC_TIME();
	private LOGIC_TIME cutEndTime = new LOGIC_TIME();
	private int screenWidth = 0;
	/**
	 * Resume points per device, channel and stream: the last played time and the wall-clock time
	 * it was stored. getStartPlayTime2 extrapolates a start time from them.
	 */
	private ArrayList<HashMap<String, Object>> cutWindowData = new ArrayList<HashMap<String, Object>>();
	private String cutStartName = "";
	private String cutEndName = "";
	private int cutStartIndex = 0;
	private int cutEndIndex = 0;
	/**
	 * Set when the saved setting turns audio on. uiHandler case 2 then re-enables audio on a first
	 * frame if it is off.
	 */
	private boolean hasInitialQuery = false;
	/**
	 * Per-window 30 s timers: this list for no-record timeouts (startTimeout), the next one for
	 * playback timeouts (startSecondaryTimeout). Cancelled entries are replaced rather than
	 * reused.
	 */
	private ArrayList<Timer> loadingTimers = new ArrayList<Timer>();
	private ArrayList<Timer> timeoutTimers = new ArrayList<Timer>();
	private ArrayList<GLSurfaceView> glViewList = new ArrayList<GLSurfaceView>();
	/**
	 * Full-screen backdrop shown under the stream and speed popups. Their dismiss listeners hide
	 * it again.
	 */
	private PopupWindow calendarPopup = null;
	private AlertDialog baseDialog;

    /**
     * Monitor for recordCache and recordList access in addRecords and findCachedRecords.
     */
    private String lock = new String();

	/**
	 * Monitor for cacheList access in cacheDayRecords and getDayRecords.
	 */
	private String cacheLock = "";

	/**
	 * File opened by toggleRecording. It is deleted if the recording ends without any frame data.
	 */
	private String recordPath = "";

	/**
	 * File the clip is written to. Its existence is checked when the clip ends, and it is deleted
	 * on failure.
	 */
	private String cutFilePath = "";

	private String coverPath = "";

	private AlertDialog datePickDialog = null;

	private int lastErrorCode = 0;
	private int lastErrorChannel = 0;
	/**
	 * Last time string sent to seekToDate, so the same position is not sought twice in a row.
	 */
	private String lastMessage = "";

	private ReentrantLock playLock = new ReentrantLock();

	/**
	 * 保存图片事件
	 */
	private Handler frameHandler = new Handler() {
		// Hands the bitmap from renderVideoFrame to savePhoto on the thread this handler was
		// created on.
		@Override
		public void handleMessage(Message msg) {
			savePhoto();
		}
	};

	/**
	 * 裁剪完成事件
	 */
	private Handler decodeHandler = new Handler() {
		// Clip events by what: 0 finished, 1 start refused, 2 progress reset, 3 failed or
		// cancelled.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 裁剪完成
			case 0:
				// Finishing a clip closes the file, reports whether it exists, stops stream 0 and
				// then resumes normal playback from the clip start.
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
				// The clip start becomes the query position, so queryDayRecords resumes playback
				// where the clip began.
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
				// Failure or cancel clears the clip flags, deletes any partial file, stops stream
				// 0 and runs the day query again so normal playback resumes.
				decodeSuspended = false;
				isClipping = false;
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
		// Timeline and label updates by what: 0 new position text, 1 enable tools, 2 redraw the
		// timeline for the stream in obj, 3 jump the timeline to a date, 4 stream label, 5 move to
		// the next day.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 设置当前时间及刻度尺的时间
			case 0:
				String time = MiscUtils.toStringOrDefault(msg.obj, "");
				// The text must hold a full date and time, 19 characters. Shorter text is ignored.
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
				// obj is a stream type, passed as refreshTimeline's stream argument for the
				// current device and channel.
				int channelId = (Integer) msg.obj;
				refreshTimeline(deviceId, BackPlayerActivity.this.channelId,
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
				// A value of 1 shows the sub-stream label; anything else shows the main-stream
				// one.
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
				// obj is the selected day's formatted time. goToNextDay reads its date part.
				String oldData = (String) msg.obj;
				goToNextDay(oldData);
				break;
			}
		}
	};

	/**
	 * Switches a window between its decoder SurfaceView and its GLSurfaceView by what: 0 surface
	 * only, 1 GL only, 3 both, 4 raises the GL view, 5 hides and reshows the surface. msg.obj is
	 * the window index.
	 */
	private Handler playViewHandler = new Handler() {
		public void handleMessage(Message msg) {
			int idx = (Integer) msg.obj;
			// An index past the containers is ignored.
			if (idx != -1 && idx >= channelContainers.size()) {
				return;
			}
			FrameLayout fLayout = channelContainers.get(idx);
			SurfaceView surfaceView = null;
			GLSurfaceView glSurfaceView;
			// With more than one child, the SurfaceView is at index 0 and the GL view at index 1;
			// otherwise the only child is the GL view and surfaceView stays null.
			if (fLayout.getChildCount() > 1) {
				surfaceView = (SurfaceView) fLayout.getChildAt(0);
				glSurfaceView = (GLSurfaceView) fLayout.getChildAt(1);
			} else {
				glSurfaceView = (GLSurfaceView) fLayout.getChildAt(0);
			}
			switch (msg.what) {
			case 0:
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
				if (surfaceView != null) {
					// Posted by onPlayBackVideo when a window's encode type changes in
					// single-window mode. surfaceCreated reads that type when choosing which
					// decoder slot to fill.
					surfaceView.setVisibility(View.GONE);
					surfaceView.setVisibility(View.VISIBLE);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	private int queryCount = 0;

	private int finishedCount = 0;

	private int failedCount = 0;

	public BackPlayerActivity() {
	}

	/**
	 * Navigation bar buttons: tag 1 leaves the player, tag 2 opens the channel picker, and any
	 * other tag does nothing.
	 */
	private class TagClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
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

	/**
	 * Calendar marks on the UI thread. Case 0 applies the marks map built by loadCalendarDays;
	 * case 1 closes the dialog and clears the marks of the base month.
	 */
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
				calendarDialog.dismiss();
				JSONArray json = new JSONArray();
				HashMap<String, Object> logicParmCtemp = new HashMap<String, Object>();
				logicParmCtemp.put("year", baseYear);
				logicParmCtemp.put("month", baseMonth);
				logicParmCtemp.put("days", json);
				logicParmCtemp.put("calendarView", BackPlayerActivity.this.calendarView);
				Message msg1 = new Message();
				msg1.what = 0;
				msg1.obj = logicParmCtemp;
				// Reposts as case 0 with an empty array, so the ordinary marking path clears the
				// days.
				calendarMarkHandler.sendMessage(msg1);
				break;
			}
			super.handleMessage(msg);
		}
	};

    /**
     * Aliases used by onActivityResult, queryRecords and initPlaybackState. Posted to uiHandler,
     * 14 draws the sound icon active, 0 refreshes the speed icons and 1 marks a window as having
     * no video.
     */
    private static final int MSG_RECORD_ERROR = 1;
    private static final int MSG_RECORD_FINISH = 14;
    private static final int MSG_UPDATE_TIME = 0;
    private static final int MSG_VIEW_TOUCH_ENABLED = 0;

    private static final int WIN_ONE = 1;
    private static final int WIN_FOUR = 4;
    LinearLayout voiceLayout;
    ImageView voiceIcon;
    TextView voiceText;
    private SharedPreferences playbackPrefs;
    /**
     * Set by restartPlayback. From then on, queryRecords plays cached records only for the current
     * device and channel.
     */
    private boolean filterByChannel;
    /**
     * SDK level read in onCreate. surfaceCreated creates a decoder only above 15.
     */
    private int sdkVersion;
    LinearLayout pauseLayout;
    LinearLayout rateControl;
    ImageView rateDownIcon;
    ImageView rateDownIcon02;
    LinearLayout recordLayout;
    /**
     * Raw record segments per day, device, channel and stream. queryRecords adds an empty entry
     * before querying so that addRecords has a list to append to.
     */
    private ArrayList<HashMap<String,Object>> recordCache= new ArrayList<HashMap<String,Object>>();
    /**
     * Tag passed with queryRecord by queryRecords and used by stopRecordQueries.
     */
    private int recordQueryId;
    private String dateText2;
    private Calendar displayCalendar;
    private int rateIconWidth;
    private int streamIconWidth;

    // Dispatches window button clicks by the tag set on the view
    private class WindowButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (MiscUtils.toIntOrDefault(view.getTag(), -1)) {
                case 1:
                    BackPlayerActivity.this.exitPlayback();
                    break;
                case 2:
                    BackPlayerActivity.this.openDeviceList();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Registers the listeners and picks the preference file before the views are built. It also
     * reads the screen width that sizes the date picker dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_backplayer);
        logic = Logic.instance();
        // Record, frame and audio callbacks arrive through this listener. exitPlayback sets it
        // back to null before stopping the streams.
        logic.setPlayBackListener(this);
        ListenerManager.getInstance().addLogicListener(this);
        m_context = this;
        progressHelper = AppPreferences.getInstance(this);
        sdkVersion = Build.VERSION.SDK_INT;
        permissionHelper = new com.valbevan.vssmobile.permission.PermissionHelper(m_context);
        // The two view modes keep separate preference files, so each mode has its own saved
        // windows and resume time.
        if (progressHelper.getDefaultView() == 0) {
            playbackPrefs = getSharedPreferences("BackPlayerYUVInfo", 0);
            prefsEditor = playbackPrefs.edit();
        } else {
            playbackPrefs = getSharedPreferences("BackPlayerInfo", 0);
            prefsEditor = playbackPrefs.edit();
        }
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        initialize();
    }

    /**
     * Order matters here. initViews2 creates the menu views that initViews attaches listeners to,
     * and the playback state is loaded last because it may start queries that update those views.
     */
    private void initialize() {

        initViews2();
        initViews();
        applyWindowMode(getResources().getConfiguration().orientation);
        initTimers();
        disableToolbarButtons();
        initPlaybackState();
    }

    /**
     * Loads the saved setting, sets the date label to the current time, resets the slides and
     * restores the windows.
     */
    private void initPlaybackState() {
        deviceInfo = SettingDBManager.getSetting();
        if (deviceInfo != null) {
            int streamTypeSetting = deviceInfo.getPeriod();
            streamType = streamTypeSetting;
            gallerySaveMode = deviceInfo.getStatus();
            // Mode 1 turns audio on from the start; message 14 draws the sound button as active.
            if (deviceInfo.getMode() == 1) {
                audioEnabled = true;
                hasInitialQuery = true;
                uiHandler.sendEmptyMessage(MSG_RECORD_FINISH);
            }
        }

        String currentDateTime = DateUtils.getCurrentDateTime();
        // dateText2 keeps the "yyyy-MM-dd" part of the current time.
        dateText2 = currentDateTime.substring(0, 10);
        dateText.setText(currentDateTime);
        dateText
                .setOnClickListener(this);
        if (currentDateTime.trim().length() >= 10) {
            // Date parts come from fixed positions of "yyyy-MM-dd". Unparsable parts fall back to
            // 1900, 1 and 1.
            baseYear = MiscUtils.parseIntOrDefault(currentDateTime.substring(0, 4), 1900);
            baseMonth = MiscUtils.parseIntOrDefault(currentDateTime.substring(5, 7), 1);
            baseDay = MiscUtils.parseIntOrDefault(currentDateTime.substring(8, 10), 1);
        }

        resetSlideItems();

        // Restores the windows from preferences or from the launching intent, and starts playback.
        loadInitialState(getIntent().getExtras());

    }

    /**
     * The date label opens the record calendar unless a recording or clip is running. The add
     * buttons open the channel picker, whose result comes back in onActivityResult.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backplayer_date_tv:
                if (isRecording) {
                    DialogUtils.showAlert(this, R.string.alertMsg39);
                    break;
                }
                if (isClipping) {
                    DialogUtils.showAlert(m_context, R.string.playback_clipping);
                    break;
                }
                showRecordDateDialog();
                break;

            case R.id.backplayer_add:
            case R.id.backplayer_add01:
            case R.id.backplayer_add02:
            case R.id.backplayer_add03:
            case R.id.backplayer_add04:
                openDeviceList();
                break;
        }
    }


    /**
     * Starts playback of a whole day. When updateCurrent is true, currentTime is moved to the
     * given time first. The single-window SurfaceView is then rebuilt and the day is queried from
     * 00:00:00 to 23:59:59. Hour, minute and second reach playback only through currentTime and
     * the query variables, so passing false keeps the previous position.
     */
    private void setPlaybackTime(int year, int month, int day, int hour,
                                 int minute, int second, boolean updateCurrent) {

        if (updateCurrent) {
            currentTime.year = year;
            currentTime.month = month;
            currentTime.day = day;
            currentTime.hour = hour;
            currentTime.minute = minute;
            currentTime.second = second;
        }
        LOGIC_TIME startTime = new LOGIC_TIME();
        startTime.year = year;
        startTime.month = month;
        startTime.day = day;
        startTime.hour = 0;
        startTime.minute = 0;
        startTime.second = 0;
        LOGIC_TIME endTime = new LOGIC_TIME();
        endTime.year = year;
        endTime.month = month;
        endTime.day = day;
        endTime.hour = 23;
        endTime.minute = 59;
        endTime.second = 59;
        dateLayout.setEnabled(true);
        footerLayout.setEnabled(true);
        // The surfaces are rebuilt below, so the old references are dropped from every window
        // first.
        for (VideoRenderState state : playerList) {
            if (state.getSurfaceView() != null) {
                state.setSurfaceView(null);
            }
        }
        for (FrameLayout container : channelContainers) {
            int count = container.getChildCount();
            // A container with two children holds the SurfaceView inserted at index 0. Removing
            // index 0 leaves the GL view in place.
            if (count > 1) {
                View oldChild = container.getChildAt(0);
                oldChild.setVisibility(View.GONE);
                container.removeViewAt(0);
            }
        }
        // Adds a fresh SurfaceView for the selected window when only one window is shown.
        attachSurfaceView();
        queryRecords(startTime, endTime);
    }

    /**
     * Request 110 returns from the permission settings. Other results come from the channel picker
     * opened by openDeviceList.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 110) {
            permissionHelper.onPermissionResult();
        } else {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    if (data != null) {
                        List<SearchParam> selectedChannels = (List<SearchParam>) data
                                .getSerializableExtra("AddChannelList");
                        // A non-empty selection replaces the whole session: every stream stops,
                        // the window state is cleared, and four windows are rebuilt from the list.
                        if (selectedChannels != null && selectedChannels.size() > 0) {
                            showStoppedState();
                            stopPlayBacks(true);
                            if (channelInfos.size() > 0) {
                                stopRecordQueries(recordQueryId);
                            }
                            playerList.clear();
                            channelInfos.clear();
                            cutWindowData.clear();
                            playSpeed = 1.0F;
                            uiHandler.sendEmptyMessage(MSG_VIEW_TOUCH_ENABLED);
                            int totalCount = selectedChannels.size();
                            updateLayoutForCount(totalCount);
                            // More than one channel means grid mode.
                            if (totalCount > WIN_ONE) {
                                allWindows = true;
                            } else {
                                allWindows = false;
                            }
                            if (allWindows) {
                                for (FrameLayout container : channelContainers) {
                                    int childCount = container.getChildCount();
                                    for (int i = 0; i < childCount; ++i) {
                                        View child = container.getChildAt(i);
                                        if (child != null) {
                                            if (child.getVisibility() == View.GONE) {
                                                child.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                    container.setVisibility(View.VISIBLE);
                                }
                            }
                            // Four entries are built so list index equals window index. The
                            // picker's channel numbers are one-based and become zero-based session
                            // ids.
                            for (int winIdx = 0; winIdx < WIN_FOUR; ++winIdx) {
                                VideoRenderState state = new VideoRenderState();
                                if (winIdx < selectedChannels.size()) {
                                    SearchParam params = selectedChannels.get(winIdx);
                                    DeviceEntry device = params.getDevice();
                                    if (device != null) {
                                        channelInfos.add(params);
                                    }
                                    state.setCallback(params);
                                    state.setSessionId(params.getChannelNo() - 1);
                                    state.setDeviceId(device.getDid());
                                    bindGlView(state, winIdx);
                                }
                                // errorCode -1 marks a window that has shown no frame yet.
                                // onPlayBackVideo sets it to 1 on the window's first frame with
                                // frameType 0.
                                state.setErrorCode(-1);
                                state.setBufferSize(1);
                                playerList.add(state);
                            }
                            selectWindow(selectedWindow);
                            // The new selection starts on today at 00:00:00.
                            String currentDateTime = DateUtils.getCurrentDateTime();
                            dateText2 = currentDateTime.substring(0, 10);
                            if (currentDateTime.trim().length() >= 10) {
                                baseYear = MiscUtils.parseIntOrDefault(currentDateTime.substring(0, 4), 1900);
                                baseMonth = MiscUtils.parseIntOrDefault(currentDateTime.substring(5, 7), 1);
                                baseDay = MiscUtils.parseIntOrDefault(currentDateTime.substring(8, 10), 1);
                                selectedYear = baseYear;
                                selectedMonth = baseMonth;
                                selectedDay = baseDay;
                                queryHour = 0;
                                queryMinute = 0;
                                querySecond = 0;
                            }
                            // Saves the new channel list as the resume point before playback
                            // starts.
                            saveCache(streamType, selectedYear, selectedMonth,
                                    selectedDay, queryHour, queryMinute, querySecond);
                            setPlaybackTime(baseYear, baseMonth, baseDay, queryHour, queryMinute, querySecond, true);
                        }
                    }
                    break;
            }
        }
    }

    // Uses cached records when present, otherwise queries the device in the background
    private void queryRecords(final LOGIC_TIME startTime, final LOGIC_TIME endTime) {
        // For each bound window: mark it as loading, then either report its device offline, play
        // records already cached for the selected day, or create empty cache entries and query the
        // device on a new thread under a 30 s no-record timeout. The message first shows
        // currentTime on the label and timeline.
        Message msg = new Message();
        msg.obj = currentTime.format();
        msg.what = MSG_UPDATE_TIME;
        MiscUtils.sendMessageSafe(timeHandler, msg);
        for (int idx = 0; idx < playerList.size(); ++idx) {
            VideoRenderState state = playerList.get(idx);
            final int did = state.getDeviceId();
            if (did > 0) {
                HashMap<String, Object> display = displayList.get(idx);
                display.put("type", 0);
                bindSlideView(idx);
                final int channel = state.getSessionId();
                int buffer = state.getBufferSize();
                // In single-window mode the window follows the global streamType; in the grid it
                // keeps its own buffer size.
                if (!allWindows) {
                    buffer = streamType;
                    state.setBufferSize(buffer);
                }
                final int streamType = buffer;
                ArrayList<LOGIC_RECORD_INFO> records = findCachedRecords(did, channel,
                        streamType, selectedYear, selectedMonth, selectedDay);
                // An offline device marks its window as having no video right away.
                if (!logic.getDeviceState(did).online && did > 0) {
                    Message offlineMsg = new Message();
                    offlineMsg.obj = idx;
                    offlineMsg.what = MSG_RECORD_ERROR;
                    uiHandler.sendMessage(offlineMsg);
                } else if (records != null && records.size() > 0) {
                    LOGIC_TIME playTime = getStartPlayTime2(did, channel, streamType);
                    // Once filterByChannel is set, after a stream switch, cached playback is
                    // limited to the current channel.
                    if (!filterByChannel) {
                        playRecordsInRange(records, did, channel, playTime, endTime,
                                streamType, idx);
                    } else if (deviceId == did && channelId == channel) {
                        playRecordsInRange(records, did, channel, playTime, endTime,
                                streamType, idx);
                    }
                    // For the current channel, the timeline is redrawn for this stream.
                    if (channel == channelId && did == deviceId) {
                        Message finishMsg = new Message();
                        finishMsg.obj = streamType;
                        finishMsg.what = 2;
                        timeHandler.sendMessage(finishMsg);
                    }
                } else {
                    // Empty entries must exist before the answer arrives, because addRecords and
                    // cacheDayRecords append only to entries that match.
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    ArrayList<LOGIC_RECORD_INFO> list = new ArrayList<LOGIC_RECORD_INFO>();
                    map.put("did", did);
                    map.put("channel", channel);
                    map.put("records", list);
                    map.put("streamType", streamType);
                    map.put("year", selectedYear);
                    map.put("month", selectedMonth);
                    map.put("day", selectedDay);
                    recordCache.add(map);
                    HashMap<String, Object> cacheMap = new HashMap<String, Object>();
                    ArrayList<DirectoryInfo> cacheList2 = new ArrayList<DirectoryInfo>();
                    cacheMap.put("did", did);
                    cacheMap.put("channel", channel);
                    cacheMap.put("streamType", streamType);
                    cacheMap.put("dirInfos", cacheList2);
                    cacheMap.put("year", selectedYear);
                    cacheMap.put("month", selectedMonth);
                    cacheMap.put("day", selectedDay);
                    cacheList.add(cacheMap);
                    // The query runs off the UI thread; its batches arrive in onQueryRecord with
                    // recordQueryId as tag.
                    new Thread() {
                        @Override
                        public void run() {
                            logic.queryRecord(did, channel, streamType,
                                    startTime, endTime,
                                    recordQueryId);
                        }
                    }.start();
                    // If no record batch cancels this timer within 30 s, the window is marked as
                    // having no video.
                    startTimeout(idx);
                }
            }
        }
    }

    /**
     * Inflates the two pages of the bottom menu and looks up their buttons. Some controls are kept
     * in fields named after other roles, so the ids are the reliable guide.
     */
    public void initViews2() {
        menuViewPager = (ViewPager) findViewById(R.id.backplayer_viewpager_menu);
        menuPages = new ArrayList<View>();
        LayoutInflater inflater = this.getLayoutInflater();
        View menuLayout01 = inflater.inflate(R.layout.viewpager_backplayer_menu01, null);
        View menuLayout02 = inflater.inflate(R.layout.viewpager_backplayer_menu02, null);
        menuPages.add(menuLayout01);
        menuPages.add(menuLayout02);
        ViewPagerAdapter vpAdapter = new ViewPagerAdapter(menuPages);
        menuViewPager.setAdapter(vpAdapter);

        panelLayout = (LinearLayout) menuLayout01.findViewById(R.id.backview_control_record);
        recordIcon = (ImageView) menuLayout01.findViewById(R.id.backview_control_record_im);
        recordText = (TextView) menuLayout01.findViewById(R.id.backview_control_record_tv);
        fullScreenLayout = (LinearLayout) menuLayout01.findViewById(R.id.backview_control_photo);
        playControlLayout = (LinearLayout) menuLayout01.findViewById(R.id.backview_control_pause);
        playIcon = (ImageView) menuLayout01.findViewById(R.id.backview_control_pause_im);
        playText = (TextView) menuLayout01.findViewById(R.id.backview_control_pause_tv);
        dateLayout = (LinearLayout) menuLayout01.findViewById(R.id.backview_control_stop);
        footerLayout = (LinearLayout) menuLayout02.findViewById(R.id.backview_control_stop02);

        clipLayout = (LinearLayout) menuLayout02.findViewById(R.id.backview_control_stream);
        anchorImage = (ImageView) menuLayout02.findViewById(R.id.backview_control_substream_image);
        definitionText = (TextView) menuLayout02.findViewById(R.id.backview_control_substream_text);


        // measure(0, 0) gives the icon's natural width before layout. showPlayRatePopup sizes its
        // popup from this width, and from rateIconWidth below for its offset.
        anchorImage.measure(0, 0);
        streamIconWidth = anchorImage.getMeasuredWidth();

        toolLayout = (LinearLayout) menuLayout02.findViewById(R.id.backview_control_voice);
        voiceIcon = (ImageView) menuLayout02.findViewById(R.id.backview_control_voice_im);
        voiceText = (TextView) menuLayout02.findViewById(R.id.backview_control_voice_text);
        controlLayout = (LinearLayout) menuLayout02.findViewById(R.id.backview_control_cut);

        playSpeedLayout = (LinearLayout) menuLayout01.findViewById(R.id.backview_control_rate);
        rateDownIcon = (ImageView) menuLayout01.findViewById(R.id.rate_down);

        rateDownIcon.measure(0, 0);
        rateIconWidth = rateDownIcon.getMeasuredWidth();

        rateLayout = (LinearLayout) menuLayout01.findViewById(R.id.rate_layout);
        speedIcon = (ImageView) menuLayout01.findViewById(R.id.rate_image);
        channelSelectLayout = (LinearLayout) menuLayout02.findViewById(R.id.backview_control_rate02);
        rateDownIcon02 = (ImageView) menuLayout02.findViewById(R.id.rate_down02);
        rateLayout02 = (LinearLayout) menuLayout02.findViewById(R.id.rate_layout02);
        fullScreenSpeedIcon = (ImageView) menuLayout02.findViewById(R.id.rate_image02);
    }

    /**
     * Feeds the day's DirectoryInfo segments to the timeline as TimePeriods, carrying each
     * record's type as dayFlag. When the cache has no segments for this key, the timeline is
     * cleared.
     */
    private void refreshTimeline(int deviceId, int channelId, int streamType, int year, int month, int day) {
        ArrayList<DirectoryInfo> records = getDayRecords(deviceId, channelId, streamType, year, month, day);
        if (records != null && records.size() > 0) {
            ArrayList<TimePeriod> timelines = new ArrayList<TimePeriod>();
            for (int idx = 0; idx < records.size(); ++idx) {
                DirectoryInfo record = records.get(idx);
                TimePeriod timeline = new TimePeriod();
                timeline.startTime = DateUtils.parseCalendar(record.getStartTimeText());
                timeline.endTime = DateUtils.parseCalendar(record.getEndTimeText());
                timeline.dayFlag = record.getAlarm();
                timelines.add(timeline);
            }
            timeScrollView.setTimeData(timelines);
            timeScrollView.postInvalidate();
        } else {
            timeScrollView.clearTimeData();
            timeScrollView.postInvalidate();
        }
    }

    /**
     * With modified set, moves the timeline at once unless the timeline itself started the change.
     * Otherwise the update goes through calendarHandler's 500 ms filter.
     */
    private void updateCalendar(boolean modified) {

        if (modified) {
            if (!timeScrollView.getIsChangeFormInSide()) {
                displayCalendar = calendar;
                timeScrollView.setCalendar(calendar);
            }
        } else {
            MiscUtils.sendEmptyMessageSafe(calendarHandler, 0);
        }
    }
	private LinearLayout topPlayRow;
	private LinearLayout bottomPlayRow;
	private ImageView recordIndicator1;
	private ImageView recordIndicator2;
	private ImageView recordIndicator3;
	private ImageView recordIndicator4;
	
	/** 控制器 */
	private VideoDecoder playbackController;
	private RelativeLayout loadingLayout1;
	private RelativeLayout loadingLayout2;
	private RelativeLayout loadingLayout3;
	private RelativeLayout loadingLayout4;
	private TextView loadingText1;
	private TextView loadingText2;
	private TextView loadingText3;
	private TextView loadingText4;
	private FrameLayout playViewFrame1;
	private FrameLayout playViewFrame2;
	private FrameLayout playViewFrame3;
	private FrameLayout playViewFrame4;
	private FrameLayout playRateLayout;

	/** 回放的速度标签 */
	private TextView playRateText;

	/** 顶部条 */
	private RelativeLayout titleLayout;
	private LinearLayout middleBar;
	private ImageView landRecordButton;
	private ImageView landPhotoButton;
	private ImageView landFastButton;
	private ImageView landSlowButton;
	private ImageView landPlayButton;
	private ImageView landPauseButton;
	
	private FrameLayout backplayWindow;
	/** 选择通道  */
	LinearLayout channelSelectLayout;
	/** 播放控制 */
	LinearLayout playControlLayout;
	/** 播放速度 */
	LinearLayout playSpeedLayout;
	/** 录像是否有数据 */
	private boolean hasRecordData;
	/**
	 * Query tag given to stopRecordQueries when the timeline moves to another day.
	 */
	private int recordQueryIndex;
	/** 当前选择的日期 yyyy-MM-dd */
	private String selectedDate;
	
	/**
	 * 初始化界面控件
	 */
	private void initViews() {

		/** 标题栏 */
		navigationBar = (DeviceUINavigationBar) findViewById(R.id.navigation_backplayer);
		/** 初始化窗口 */
		backplayWindow = (FrameLayout) findViewById(R.id.backplay_window);
		// frameLayouts holds the bordered window frames and channelContainers the play views
		// inside them, both in window order 0 to 3.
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
		
		// Each play view gets its own touch listener, with its own lock, for taps, double taps and
		// window selection.
		playViewFrame1.setOnTouchListener(new PageTouchListener());
		playViewFrame2.setOnTouchListener(new PageTouchListener());
		playViewFrame3.setOnTouchListener(new PageTouchListener());
		playViewFrame4.setOnTouchListener(new PageTouchListener());
		channelContainers.add(playViewFrame1);
		channelContainers.add(playViewFrame2);
		channelContainers.add(playViewFrame3);
		channelContainers.add(playViewFrame4);
		
		// Creates one GL view and renderer per window, stored at the same index in glViewList and
		// renderers.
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
				// Called when the timeline comes to rest. A different day restarts playback from
				// the chosen time; the same day only seeks.
				Log.i("onValueChangeEnd()", "datetime: " + dateString);
				dateText.setText(dateString);
				selectedDate = dateString.substring(0, 10);

				// Without a selected device there is nothing to play.
				if (deviceId <= 0) {
					return;
				}
				
				// 播放录像时 先停止回放
				String currentDate = currentTime.format().substring(0, 10);
				// The date part of currentTime decides whether the chosen time is on a new day.
				if (!selectedDate.equals(currentDate)) {
					// 设置界面状态
					if (channelInfos.size() > 0) {
						stopRecordQueries(recordQueryIndex);
						stopPlayBacks(true);
						isPlaying = false;
						uiHandler.sendEmptyMessage(12);
						selectedYear = year;
						selectedMonth = month;
						selectedDay = day;
						// Time parts come from fixed positions of "yyyy-MM-dd HH:mm:ss";
						// unparsable parts become 0.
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
						// Every resume point moves to the chosen time, so getStartPlayTime2
						// restarts each window there.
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
						// Same day: seek instead of restarting, and skip a repeat of the last
						// seek.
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
				// While the timeline is dragged only the labels follow; the seek happens in
				// onCalendarChanged.
				dateText.setText(dateString);
				selectedDate = dateString.substring(0, 10);
			}
			/** 时间条滑动完毕后刷新播放器 */
			@Override
			public void onCalendarChanged(String dateString, Calendar cal) {
				// Seeks once the timeline settles, unless this exact time was the last one sought.
				if (!dateString.equals(lastMessage)) {
					lastMessage = dateString;
					seekToDate(dateString);
				}
				lastRefreshMillis = System.currentTimeMillis();
				Log.i("onValueChangeEnd()", "time: " + dateString);
			}
		});
		dateText = (TextView) findViewById(R.id.backplayer_date_tv);
		loadingLayout = (FrameLayout) findViewById(R.id.framelayout_cut_activity_backplayer);
		cutPanelContent = (LinearLayout) findViewById(R.id.linearlayout_cut_activity_backplayer);
		// An alpha of 95 keeps the clip panel background translucent.
		cutPanelContent.getBackground().setAlpha(95);// 取值0~255
		cutCloseButton = (ImageView) findViewById(R.id.iv_playback_cut_close);
		progressBar = (RoundProgressBar) findViewById(R.id.round_progressbar);

		navigationBar.getBtn_left().setOnClickListener(new TagClickListener());
		navigationBar.getBtn_right().setOnClickListener(new TagClickListener());

		timeScrollView.setEnabled(false);
		ControlClickListener listener = new ControlClickListener();
		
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
				// Play acts only once the current window has shown its first frame (errorCode 1).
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
				// Resumes every window and reapplies a speed other than normal.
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
				// Pausing also resets the speed to normal; message 0 then redraws the speed icons.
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
		slidePager =  (IndexViewPager) findViewById(R.id.slide_viewpager);
		slidePager.setLastValue(-1);
		playAdapter = new ViewListPagerAdapter(slideViews, m_context);
		slidePager.setAdapter(playAdapter);
		// Slide callbacks change the selected window; ScaleTouchListener routes zoom and drag
		// gestures to handleTouch.
		slidePager.setChangeViewCallback(new PageSlideListener());
		slidePager.setOnTouchListener(new ScaleTouchListener());
		// Builds four text pages, one per window, before the adapter is told about them.
		createSlideViews();
		playAdapter.notifyDataSetChanged();
		playRateLayout = (FrameLayout) findViewById(R.id.land_play_rate_layout);
		playRateText = (TextView) findViewById(R.id.land_play_rate);
	}

	/**
	 * 恢复 主要功能 界面
	 */
	private void enableToolbarButtons() {
		// Runs through timeHandler case 1 when a window shows its first frame.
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
		// Called from showStoppedState. The date and stop buttons stay enabled, so the user can
		// still pick another day or stop.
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
		// For Back, super is skipped, so exitPlayback alone decides whether the player closes; it
		// refuses while recording.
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
		// Refused while recording. Otherwise the controller is released, the playback listener
		// detached, every stream stopped and the audio track released before finish.
		if (isRecording) {
			/** 提示 正在录像 */
			DialogUtils.showAlert(this,R.string.alertMsg39);
			return;
		}
		if (playbackController != null) {
			playbackController.release();
			playbackController = null;
		}
		exiting = true;
		// The playback listener is detached before the streams stop.
		logic.setPlayBackListener(null);
		stopPlayBacks(true);
		if (audioTrack != null) {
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
		// Sends control code 1 to every window's session; onStop sends the same code when the
		// activity leaves the screen.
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
		// Sends control code 0 to every window, followed by the speedToCode value when playSpeed
		// is not 1, so a speed other than normal is applied again.
		for (VideoRenderState playView : playerList) {
			int deviceId = playView.getDeviceId();
			int sessionId = playView.getSessionId();
			int streamType = playView.getBufferSize();
			logic.controlPlayBack(deviceId, sessionId, streamType, 0);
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
		// Sends control code 2, the code speedToCode gives for 0.5. The landscape slow button
		// calls this when going from speed 1 to 0.5.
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
		// Sends control code 3, the code speedToCode gives for 2. The landscape fast button calls
		// this when going from speed 1 to 2.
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
		// Writes snapshotBitmap through MediaFileManager. With gallerySaveMode 1 it also inserts
		// the bitmap into the media store and scans the resulting file. A missing bitmap only
		// shows the failure toast.
		if (snapshotBitmap == null) {
			ToastUtils.showToastResource(R.string.playerview_HUDMsg_photoFail);
			return;
		}
		String path = MediaFileManager.savePhoto(snapshotBitmap);
		// 保存到系统相册
		if (gallerySaveMode == 1) {
			String url = MediaStore.Images.Media.insertImage(getContentResolver(), snapshotBitmap, path, "");
			if (url != null) {
				MiscUtils.scanMediaFile(MiscUtils.getPathFromUri(m_context, Uri.parse(url)), m_context);
			}
		}
		ToastUtils.showToastResource(R.string.playerview_HUDMsg_photoSuccess);
		MediaCoverCache.getInstance(m_context).refreshAsync(1);
	}
	/**
	 * 录像
	 */
	public void toggleRecording() {
		// Starts or stops writing the current window's frames and audio to a file. Starting is
		// refused when the window's orientation value, which holds its last encodeType, is 2. The
		// timeline is locked while recording.
		if (!isRecording) {
			/** 开启录像 */
			VideoRenderState playerView = findPlayView(deviceId, channelId);
			int orientation = playerView.getOrientation();
			if (orientation == 2) {
				ToastUtils.showToastResource(R.string.alertMsg56);
			} else {
				timeScrollView.setScroll(false);
				recordPath = MediaFileManager.startRecording(orientation);
				isRecording = true;
				recordIcon.setImageResource(R.drawable.video_c);
				recordText.setTextColor(getResources().getColor(R.color.fun_headcolor));
				landRecordButton.setImageResource(R.drawable.playback_monitor_recording);
				// The recording marker goes on the selected window, whose frames onPlayBackVideo
				// writes.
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
			// Keeps the file only if a frame with frameType 0 was written; otherwise the file is
			// deleted and the no-data toast shown.
			if (hasRecordData) {
				ToastUtils.showToastResource(R.string.playerview_HUDMsg_videoSuccess);
			}else {
				if (recordPath != null && !recordPath.equals("")) {
					MediaFileManager.deleteFileIfExists(recordPath);
				}
				ToastUtils.showToastResource(R.string.playback_record_nodata);
			}
			hasRecordData = false;
			// refreshAsync(0) is the same cover refresh used after clips; snapshots use 1.
			MediaCoverCache.getInstance(m_context).refreshAsync(0);
		}
	}
    /**
     * Query tag compared in onQueryRecord; only batches carrying this tag are used. The clip and
     * post-clip queries send it.
     */
    private int countW;
    /**
     * Set while streams are being stopped or switched. The frame callbacks skip drawing meanwhile.
     */
    private boolean dateChanging;
    /**
     * Set on the first successful startPlayBack; a clip cannot start before that.
     */
    boolean playbackReady;
    private boolean resetSurfaceOnRestart;
    /**
     * Asks the next video frame to produce a snapshot; the photo button sets it, as does the
     * storage grant for request code 1.
     */
    private boolean pendingCapture;
    private boolean keyFrameRecorded;

    /**
     * Monitor that serializes playRecordsInRange.
     */
    private String playbackLock = new String();
    private Handler renderHandler;
    private Handler surfaceHandler;

    /**
     * One-shot pre-draw listener. On the first draw it stores the SurfaceView's measured size as
     * the player's display rectangle, then removes itself.
     */
    private class SurfaceSizeListener implements ViewTreeObserver.OnPreDrawListener {

        VideoRenderState player = null;
        SurfaceView surfaceView = null;

        SurfaceSizeListener(VideoRenderState rs, SurfaceView surfaceView) {
            this.player = rs;
            this.surfaceView = surfaceView;
        }

        @Override
        public boolean onPreDraw() {
            int width = surfaceView.getMeasuredWidth();
            int height = surfaceView.getMeasuredHeight();
            player.setDisplayRect(new Rect(0, 0, width, height));
            surfaceView.getViewTreeObserver().removeOnPreDrawListener(this);
            // Returning true lets the draw go ahead.
            return true;
        }
    }

    /**
     * 开始剪切
     */
    public void startPlayback() {
        // Starts a clip of the current window: stream 0, from the current position for
        // lastUpdateTime, written to a file as frames arrive. It is refused while recording,
        // before any playback has started, and when the orientation value is 2. Records come from
        // the cache, or from a query tagged countW whose empty closing batch calls
        // startPlayWithRecords.
        if (isRecording) {
            DialogUtils.showAlert(m_context, R.string.alertMsg39);
            return;
        }
        if (! playbackReady) {
            DialogUtils.showAlert(m_context, R.string.alertMsg1);
            return;
        }
        VideoRenderState rs = findPlayView(deviceId,channelId);
        if (rs.getOrientation() == 2) {
            ToastUtils.showToastResource(R.string.alertMsg57);
            return;
        }
        decodeSuspended = false;
        // buildTimestamp receives the year minus 2000. The start, and the start plus
        // lastUpdateTime, are formatted back to "yyyy-MM-dd HH:mm:ss" text and split by position.
        long targetTime = DateUtils.buildTimestamp( (currentTime.year - 2000),
                currentTime.month, currentTime.day, currentTime.hour, currentTime.minute,
                currentTime.second );
        String sTime1 = DateUtils.formatTimestamp(targetTime);
        String sTime2 = DateUtils.formatTimestamp(targetTime + lastUpdateTime);

        int year_1 = Integer.valueOf(sTime1.substring(0,4));
        int month_1 = Integer.valueOf(sTime1.substring(5,7));
        int day_1 = Integer.valueOf(sTime1.substring(8,10));
        int hour_1 = Integer.valueOf(sTime1.substring(11,13));
        int minute_1 = Integer.valueOf(sTime1.substring(14,16));
        int second_1 = Integer.valueOf(sTime1.substring(17,19));

        int year_2 = Integer.valueOf(sTime2.substring(0,4));
        int month_2 = Integer.valueOf(sTime2.substring(5,7));
        int day_2 = Integer.valueOf(sTime2.substring(8,10));
        int hour_2 = Integer.valueOf(sTime2.substring(11,13));
        int minute_2 = Integer.valueOf(sTime2.substring(14,16));
        int second_2 = Integer.valueOf(sTime2.substring(17,19));

        // Normal playback of the window stops before the clip stream starts. errorCode -1 lets the
        // next first frame be handled again.
        logic.stopPlayBack(deviceId, channelId,currentPlayer.getBufferSize());
        currentPlayer.setErrorCode(-1);
        recordList.clear();
        isClipping = true;

        cutStartTime.year = year_1;
        cutStartTime.month = month_1;
        cutStartTime.day = day_1;
        cutStartTime.hour = hour_1;
        cutStartTime.minute = minute_1;
        cutStartTime.second = second_1;

        // 结束时间跨天时截到开始当天的最后一秒
        if (year_2 > year_1 || month_2 > month_1 || day_2 > day_1) {
            // The date parts are compared one by one, so a new year, month or day all count. For
            // example, a start of 23:59:55 whose end falls on the next day gets an end of
            // 23:59:59.
            year_2 = year_1;
            month_2 = month_1;
            day_2 = day_1;
            second_2 = 59;
            minute_2 = 59;
            hour_2 = 23;
        }
        cutEndTime.year = year_2;
        cutEndTime.month = month_2;
        cutEndTime.day = day_2;
        cutEndTime.hour = hour_2;
        cutEndTime.minute = minute_2;
        cutEndTime.second = second_2;

        String cutStartTimeStr = cutStartTime.format();
        // Zero point of handleFrameData's progress.
        endTime = DateUtils.parseTimestamp(cutStartTimeStr);

        // Clips use stream 0 whatever the window's own stream is.
        int bufferSize = 0;
        ArrayList<LOGIC_RECORD_INFO> alr = findCachedRecords(deviceId, channelId,
                bufferSize, selectedYear, selectedMonth, selectedDay);
        // Cached stream-0 records for the selected day start the clip at once. Otherwise the whole
        // day is queried, and onQueryRecord collects the records into recordList.
        if (alr != null && alr.size() > 0) {
            startPlayWithRecords(alr);
        } else {
            final LOGIC_TIME logicTime_s = new LOGIC_TIME();
            logicTime_s.year = cutStartTime.year;
            logicTime_s.month = cutStartTime.month;
            logicTime_s.day = cutStartTime.day;
            logicTime_s.hour = 0;
            logicTime_s.minute = 0;
            logicTime_s.second = 0;

            final LOGIC_TIME logicTime_e = new LOGIC_TIME();
            logicTime_e.year = cutStartTime.year;
            logicTime_e.month = cutStartTime.month;
            logicTime_e.day = cutStartTime.day;
            logicTime_e.hour = 23;
            logicTime_e.minute = 59;
            logicTime_e.second = 59;

            new Thread() {
                @Override
                public void run() {
                    logic.queryRecord(deviceId, channelId, bufferSize, logicTime_s, logicTime_e, countW);
                }
            }.start();
        }

        // The clip button stays unclickable and the progress overlay visible until decodeHandler
        // reports the end.
        controlLayout.setClickable(false);
        decodeHandler.sendEmptyMessage(2);

        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Cancels a clip from outside. Message 3 cleans up now, and any further clip frame sees
     * decodeSuspended and posts the same failure message.
     */
    private void hideLoading() {
        decodeSuspended = true;
        progressBar.setProgress(0);
        loadingLayout.setVisibility(View.GONE);
        controlLayout.setClickable(true);
        decodeHandler.sendEmptyMessage(3);
    }


    /**
     * Opens the channel picker with the current channels preselected; the result arrives in
     * onActivityResult under request code 0.
     */
    private void openDeviceList() {
        if (isRecording) {
            DialogUtils.showAlert(this, R.string.alertMsg39);
            return;
        }
        if (isClipping) {
            DialogUtils.showAlert(m_context, R.string.playback_clipping);
            return;
        }

        //跳转到真实设备列表页面
        Intent intent = new Intent();
        intent.setClass(m_context, DeviceManageActivityTwo.class);
        intent.putExtra("IsRealPlayer", "BackPlayerActivity");
        intent.putExtra("DevicesList", true);
        intent.putExtra("DevFavorite", false);
        intent.putExtra("ChanFavorite", true);
        intent.putExtra("FavoriteRealPlay", false);
        intent.putExtra("DevHistory", true);
        intent.putExtra("IsSingleChannel", false);
        intent.putExtra("IsSingleDevice", false);
        // Only channels with a device are passed to the picker.
        if (channelInfos != null) {
            ArrayList<SearchParam> deviceList = new ArrayList<>();
            for (SearchParam c : channelInfos) {
                if (c.getDevice() == null)
                    continue;
                deviceList.add(c);
            }
            intent.putExtra("BackPlayerActivity", deviceList);
        }

        startActivityForResult(intent, 0);
    }

    /**
     * Each window showing a device that went offline is marked as having no video, which also
     * releases its stream player.
     */
    @Override
    public void onDeviceStateChange(int did, LOGIC_DEVICE_STATE devstate) {
        if (! devstate.online) {
            if (playerList != null && playerList.size() > 0) {
                for (VideoRenderState renderState :  playerList) {
                    if (renderState.getDeviceId() == did) {
                        int index = playerList.indexOf(renderState);
                        Message msg1 = new Message();
                        msg1.obj = index;
                        msg1.what = 1;
                        uiHandler.sendMessage(msg1);
                    }
                }
            }
        }
    }

    /**
     * 0 and -1 are PackageManager's granted and denied values. Code 101 goes to the helper's
     * granted or denied handling, code 1 is storage for a snapshot (a grant arms pendingCapture),
     * and code 0 is storage for recording (a grant starts it).
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        if (grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            case 101:
                if (grantResults[0] == -1) {
                    permissionHelper.onPermissionDenied(permissions);
                } else {
                    permissionHelper.onAllPermissionsGranted();
                }
                break;
            case 1:
                if (grantResults[0] == 0) {
                    pendingCapture = true;
                } else {
                    permissionHelper.onRecordPermissionDenied();
                }
                break;
            case 0:
                if (grantResults[0] == 0) {
                    toggleRecording();
                } else if (grantResults[0] == -1) {
                    permissionHelper.onPermissionDenied(permissions);
                }
                break;
        }
    }

    /**
     * Distance between the first two pointers; for example, points at (0,0) and (30,40) give 50.
     * When the event has no second pointer, getX(1) fails and the previous spacing is returned.
     */
    private float getPinchSpacing(MotionEvent event) {
        try {
            double x = event.getX(0) - event.getX(1);
            double y = event.getY(0) - event.getY(1);
            return (float)Math.sqrt(x * x + y * y);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastPinchSpacing;
    }

    /**
     *
     * @param recordList 录像段列表
     * @param did 设备id
     * @param cid 通道id
     * @param time_s 开始时间
     * @param time_e 结束时间
     */
    private void playRecordsInRange(final ArrayList<LOGIC_RECORD_INFO> recordList, final int did, final int cid,
                                    LOGIC_TIME time_s, LOGIC_TIME time_e, final int szb, final int bufferIndex) {
        // Serialized on playbackLock. A start time after the last segment's end is moved to that
        // segment's start, so playback still has a segment to show.
        synchronized (playbackLock) {
            int size_rl = recordList.size();
            final LOGIC_TIME time_s_f = (isAfterRecordEnd(time_s.format(),recordList)
                    ? recordList.get(size_rl - 1).start : time_s);
            // Single-window mode plays only the current channel; the grid plays every window.
            if (! allWindows) {
                if (deviceId == did && cid == channelId) {
                    //当前只有一个播放的窗口
                    startPlayback(did, cid, szb, time_s_f, time_e, recordList, bufferIndex);
                }
            } else {
                //多窗口的情况下
                startPlayback(did, cid, szb, time_s_f, time_e, recordList, bufferIndex);
            }
        }
    }

    /**
     * Applies the portrait or landscape layout for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        int orientation = newConfig.orientation;
        applyWindowMode(orientation);
        Log.i("BackPlayerActivity", "onConfigurationChanged()" + orientation);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Starts the clip stream (stream 0, cutStartTime to cutEndTime) and opens the clip file with
     * the window's orientation value; control code 4 follows a successful start. A negative result
     * hides the clip overlay through decodeHandler case 1.
     */
    private void startPlayWithRecords(ArrayList<LOGIC_RECORD_INFO> recordList) {
        if (recordList.size() > 0) {
            int r = logic.startPlayBack(deviceId, channelId,
                    0, cutStartTime, cutEndTime, recordList, false);
            if ( r >= 0) {
                cutFilePath = MediaFileManager.startRecording(currentPlayer.getOrientation());
                decodeHandler.sendEmptyMessage(2);
                logic.controlPlayBack(deviceId, channelId, 0, 4);
            } else {
                MiscUtils.sendEmptyMessageSafe(decodeHandler, 1);
            }
        }
    }

    /**
     * Puts the pause button in its playing look and resets the speed to 1.
     */
    private void showPlayingIcon() {
        playIcon.setImageResource(R.drawable.suspend);
        playText.setText(R.string.playerview_realplayer_tool_stop);
        playText.setTextColor(getResources().getColor(R.color.play_text_color));
        playSpeed = 1f;
        playSpeedText.setText("");
    }

    /**
     * Resumes normal playback after a clip. The day range runs from cutEndTime's date to
     * cutStartTime's, which are the same day because startPlayback keeps the end on the start day.
     * Cached records play at once from cutStartTime in the selected window; otherwise a query
     * tagged countW brings them back through onQueryRecord.
     */
    private void queryDayRecords() {

        LOGIC_TIME querySearchTime = new LOGIC_TIME();
        querySearchTime.year = cutEndTime.year;
        querySearchTime.month = cutEndTime.month;
        querySearchTime.day = cutEndTime.day;
        querySearchTime.hour = 0;
        querySearchTime.minute = 0;
        querySearchTime.second = 0;

        LOGIC_TIME queryEndTime = new LOGIC_TIME();
        queryEndTime.year = cutStartTime.year;
        queryEndTime.month = cutStartTime.month;
        queryEndTime.day = cutStartTime.day;
        queryEndTime.hour = 23;
        queryEndTime.minute = 59;
        queryEndTime.second = 59;

        int bufferSize = currentPlayer.getBufferSize();
        ArrayList<LOGIC_RECORD_INFO> alr = findCachedRecords(deviceId, channelId,
                bufferSize, queryEndTime.year, queryEndTime.month, queryEndTime.day);

        if (alr != null && alr.size() > 0) {
            playRecordsInRange(alr, deviceId, channelId, cutStartTime, queryEndTime,
                    bufferSize, selectedWindow);
        } else {
            // This query runs on the calling thread, unlike the one in queryRecords.
            logic.queryRecord(deviceId, channelId, bufferSize, querySearchTime, queryEndTime, countW);
        }
    }

    /**
     * Stopped look: the recording flag is cleared, the pause button greyed and the main tools
     * disabled. The streams themselves are not touched here.
     */
    private void showStoppedState() {
        if (isRecording) {
            isRecording = false;
            recordIcon.setImageResource(R.drawable.video);
            recordText.setTextColor(getResources().getColor(R.color.play_text_color));
        }
        playSpeedText.setText("");
        recordIcon.setImageResource(R.drawable.video);
        recordText.setTextColor(getResources().getColor(R.color.play_text_color));
        playIcon.setImageResource(R.drawable.suspend_gray);
        playText.setText(R.string.playerview_realplayer_tool_stop);
        playText.setTextColor(getResources().getColor(R.color.play_text_color));
        disableToolbarButtons();
    }


    /**
     * Seek failures are logged and otherwise ignored.
     */
    private void seekPlayBack(int did, int cid, int streamType, LOGIC_TIME time) {
        try {
            logic.seekPlayBack(did,cid,streamType,time);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses, with code 1, each bound window that has shown a frame. isPlaying stays set so
     * onRestart knows to resume.
     */
    @Override
    protected void onStop() {
        if (isPlaying) {
            for ( VideoRenderState localcliinfo : playerList) {
                int id = localcliinfo.getDeviceId();
                int channel = localcliinfo.getSessionId();
                int streamType = localcliinfo.getBufferSize();
                if (id > 0) {
                    if (localcliinfo.getErrorCode() == 1) {
                        logic.controlPlayBack(id, channel, streamType, 1);
                    }
                }
            }
        }
        super.onStop();
    }

    /**
     * Removes the logic listener that onCreate added.
     */
    @Override
    protected void onDestroy() {
        ListenerManager.getInstance().removeLogicListener(this);
        super.onDestroy();
    }


    /**
     * Resumes the windows paused in onStop and reapplies the speed code; at speed 1 that code is
     * also 0. In single-window mode the current window's errorCode returns to -1, so its next
     * frame runs the first-frame handling again.
     */
    @Override
    protected void onRestart() {
        if (isPlaying) {
            if (! allWindows) {
                bindSlideViews();
                currentPlayer.setErrorCode(-1);
            }
            for ( VideoRenderState localcliinfo : playerList) {
                int id = localcliinfo.getDeviceId();
                int localChannel = localcliinfo.getSessionId();
                int streamType = localcliinfo.getBufferSize();
                if (id > 0) {
                    // When set, visible GL views are reset and the SurfaceView loses any zoom or
                    // pan before resuming.
                    if (resetSurfaceOnRestart) {
                        if (localcliinfo.getYuvRenderer() != null &&
                                localcliinfo.getGlSurfaceView() != null) {
                            if (localcliinfo.getGlSurfaceView().getVisibility() == View.VISIBLE)
                                localcliinfo.getYuvRenderer().resetView();
                        }
                        SurfaceView surfaceView = localcliinfo.getSurfaceView();
                        if (surfaceView != null) {
                            FrameLayout.LayoutParams layoutParams =
                                    (FrameLayout.LayoutParams)surfaceView.getLayoutParams();
                            layoutParams.setMargins(0, 0, 0, 0);
                            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                            layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
                            surfaceView.setLayoutParams(layoutParams);
                        }
                    }
                    logic.controlPlayBack(id,localChannel, streamType,0);
                    int speedCode = speedToCode(playSpeed);
                    logic.controlPlayBack(id,localChannel,streamType, speedCode);
                }
            }
        }
        super.onRestart();
    }

    /**
     * Record batches for one device, channel and stream. Batches whose tag differs from countW, or
     * whose window is already marked as having no video, are dropped. Each batch is appended to
     * recordCache and cacheList; an empty batch then either starts the clip or plays the
     * accumulated day through loadRecordsAndNotify.
     */
    @Override
    public void onQueryRecord(int deviceId, int channelId, int streamType,
                              ArrayList<LOGIC_RECORD_INFO> recordList, int countW) {
        try {
            VideoRenderState rs = findPlayView(deviceId,channelId);
            // When no window matches, dInd is -1, the lookup below throws, and the catch logs it.
            int dInd = playerList.indexOf(rs);
            int type = (Integer) displayList.get(dInd).get("type");
            if (countW == this.countW && type != 2) {
                addRecords(deviceId, channelId, streamType,
                        selectedYear, selectedMonth, selectedDay, recordList);
                cacheDayRecords(deviceId, channelId, streamType, recordList);
                if (recordList.size() == 0) {
                    if (isClipping && streamType == 0) {
                        if (deviceId == this.deviceId && channelId == this.channelId) {
                            startPlayWithRecords(this.recordList);
                        }
                    } else {
                        loadRecordsAndNotify(deviceId, channelId, streamType, dInd);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("BeakPlayerActivity", "onQueryRecord() did: " + deviceId + " channel: " + channelId +
                " size: " + recordList.size() + " qrParam: " + countW);
    }

    /**
     * Audio plays only at speed 1 and only for the current window. While recording, the current
     * window's audio is also written to the file with its encode type and sample rate.
     */
    @Override
    public void onPlayBackAudio(int deviceId, int channelId, int streamType, LOGIC_TIME time,
                                LOGIC_AFRAME_INFO audioInfo, byte[] audioData) {
        try {
            if (audioEnabled && audioTrack != null) {
                if (playSpeed == 1f) { //1倍速度下才播放声音
                    if (this.deviceId == deviceId && this.channelId == channelId) {
                        audioTrack.write(audioData, 0, audioData.length);
                    }
                }
            }

            if (isRecording) {
                if (this.deviceId == deviceId && this.channelId == channelId) {
                    MediaFileManager.insertAudioSample(audioData, audioInfo.encode_type,
                            audioInfo.sampleRate, 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decoded YUV planes from the logic layer, ignored while dateChanging is set. During a clip
     * the current window is not drawn, but the other windows are. Afterwards the window switches
     * to its GL view if needed and its loading overlay is hidden.
     */
    @Override
    public void onPlayBackDecoderYUV(int did, int cid, int streamType, LOGIC_TIME time, LOGIC_VFRAME_INFO vInfo,
                                     byte[] yChannel, byte[] uChannel, byte[] vChannel) {
        try {
            if (time != null && ! dateChanging) { //不是正在更换日期的时候
                VideoRenderState rs = findPlayView(did,cid); //获取当前简易播放器对象
                int index = playerList.indexOf(rs);

                if (did == deviceId && cid == channelId) {
                    if (! isClipping) { //不是剪切状态的时候
                        rs.getStreamPlayer().renderFrame(yChannel, uChannel, vChannel,
                                vInfo.width, vInfo.height);
                    }
                } else {
                    rs.getStreamPlayer().renderFrame(yChannel, uChannel, vChannel,
                            vInfo.width, vInfo.height);
                }

                GLSurfaceView glSurfaceView = rs.getGlSurfaceView();
                SurfaceView sfView = rs.getSurfaceView();
                // playViewHandler case 1 hides the SurfaceView and shows the GL view.
                if (glSurfaceView != null && sfView != null) {
                    if ((glSurfaceView.getVisibility() == View.GONE)
                            || (sfView.getVisibility() == View.VISIBLE)) {
                        Message m1 = new Message();
                        m1.obj = index;
                        m1.what = 1;
                        playViewHandler.sendMessage(m1);
                    }
                }

                // Hides the loading overlay if it is still visible.
                requestRedraw(index);
            }

        Log.i("BackPlayerActivity", "onPlayBackDecoderYUV did: " + did + " channel: " + cid + " streamType:"
                    + streamType + " m_isStopVideo:" + dateChanging + " time：" + time.format());
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Encoded frames from the logic layer. Outside a clip it stores the frame data and size and
     * handles an encode type change and the first frame. During recording or a clip it writes
     * frames. It then feeds the surface decoder, serves a pending snapshot, moves the timeline and
     * saves the resume point.
     */
    @Override
    public void onPlayBackVideo(int did, int cid, final int streamType, LOGIC_TIME time, LOGIC_VFRAME_INFO vInfo,
                                byte[] videoData) {
        try {
            int encodeType = vInfo.encodeType;
            if (! isClipping) {
                VideoRenderState rs = findPlayView(did,cid); //获取当前播放器对象
                int index = playerList.indexOf(rs);
                // Frames with frameType 0 are kept as the snapshot source.
                if (vInfo.frameType == 0) {
                    rs.setImageData(videoData);
                }
                rs.setWidth(vInfo.width);
                rs.setHeight(vInfo.height);
                // In single-window mode, a change of encode type records the new type and reshows
                // the surface; this frame goes no further.
                if (rs.getOrientation() != encodeType && (! allWindows)) {
                    rs.setOrientation(encodeType);
                    Message m1 = new Message();
                    m1.obj = index;
                    m1.what = 5;
                    playViewHandler.sendMessage(m1);
                    return;
                }

                // First frame of a window, when errorCode is not 1, no slide is running and
                // frameType is 0: mark it playing, hide its overlay, cancel its playback timeout
                // through timerHandler case 1, enable the tools and update the buttons.
                if (rs.getErrorCode() != 1) {
                    if (firstLoad) {
                        if (vInfo.frameType == 0) {
                            rs.setErrorCode(1);
                            Message m2 = new Message();
                            m2.obj = index;
                            m2.what = 4;

                            uiHandler.sendMessage(m2);

                            rs.setOrientation(vInfo.encodeType); // 编码类型

                            Message m4 = new Message();
                            m4.obj = index;
                            m4.what = 1;
                            timerHandler.sendMessage(m4);

                            timeHandler.sendEmptyMessage(1);

                            Message m3 = new Message();
                            m3.what = 2;
                            m3.obj = index;
                            uiHandler.sendMessage(m3);

                            if (! allWindows) {
                                Message m5 = new Message();
                                m5.obj = index;
                                m5.what = 5;
                                uiHandler.sendMessage(m5);
                            }
                        }
                    }
                }
            }

            // A recording starts writing from the first frameType 0 frame, and only the current
            // window's frames are written.
            if (isRecording) {
                if (vInfo.frameType == 0) {
                    hasRecordData = true;
                }
                if (hasRecordData) {
                    if (this.deviceId == did && this.channelId == cid) {
                        MediaFileManager.insertVideoFrame(videoData, videoData.length,
                                vInfo.width, vInfo.height, vInfo.fps, vInfo.encodeType);
                    }
                }
            }

            //不是剪切状态
            if (! isClipping) {
                // currentTime follows frames on the selected day only.
                int year = time.year;
                int month = time.month;
                int day = time.day;

                if (year == selectedYear && month == selectedMonth && day == selectedDay) {
                    //同一天的时候
                    this.currentTime = time;
                }
            }

            // Clip frames are the current window's stream-0 frames; handleFrameData writes them
            // and reports progress.
            if (isClipping) {
                if (streamType == 0) {
                    if (this.deviceId == did && this.channelId == cid) {
                        handleFrameData(videoData, vInfo, time);
                    }
                }
            } else if ((videoData == null || videoData.length == 0)) {
                // An empty frame for the current window outside a clip, while the timeline is not
                // being dragged, moves playback to the next day through timeHandler case 5.
                if (this.deviceId == did && this.channelId == cid) {
                    if (! timeScrollView.getIsScroll()) { //滑动控件没有滑动的时候
                        LOGIC_TIME time_s = new LOGIC_TIME();
                        time_s.year = selectedYear;
                        time_s.month = selectedMonth;
                        time_s.day = selectedDay;
                        Message m4 = new Message();
                        m4.obj = time_s.format();
                        m4.what = 5;
                        timeHandler.sendMessage(m4);
                    }
                }
            }

            // In single-window mode, frames go to the surface decoder and update the resume point.
            if (! allWindows && (! dateChanging)) {
                onVideoFrame(did, cid, streamType, time, vInfo, videoData);
            }

            // A pending snapshot decodes the stored frameType 0 data to YUV with this frame's size
            // and turns it into a bitmap.
            if (pendingCapture) {
                pendingCapture = false;

                byte[] codeData = currentPlayer.getImageData();
                LOGIC_AVDECODE avDecode = logic.codestream2yuv(codeData,vInfo.encodeType, vInfo.width, vInfo.height);
                byte[] yChannel = avDecode.y;
                byte[] uChannel = avDecode.u;
                byte[] vChannel = avDecode.v;
                if (yChannel != null && uChannel != null && vChannel != null) {
                    renderVideoFrame(vInfo, yChannel, uChannel, vChannel);
                }
            }

            //当前播放的通道、不是剪切状态且时间控制条没有在滑动时，用解码器返回的时间更新时间控制条
            if (this.deviceId == did && this.channelId == cid &&
                    (! isClipping) && (! timeScrollView.getIsScroll()) ) {
                // Example: frames arriving 0, 400 and 1000 ms after the last update push only the
                // one at 1000 ms.
                long tickCount = System.currentTimeMillis();
                if ((tickCount - lastRefreshMillis) >= 1000 && videoData.length > 0) {
                    lastRefreshMillis = tickCount;
                    String timeStr = time.format();
                    Message m7 = new Message();
                    m7.obj = timeStr;
                    m7.what = 0;
                    MiscUtils.sendMessageSafe(timeHandler, m7);
                }
            }

            // Saves when the second has moved at least 10 past currentIndex. With currentIndex at
            // 0, seconds 10, 20, 30, 40 and 50 save. At 50 currentIndex wraps to 0, the check
            // below skips seconds 50 to 59, and the next save comes at second 10 of the next
            // minute.
            if ((time.second - currentIndex) >= 10 && videoData != null
                    && videoData.length != 0) { //每隔10秒缓存一次播放时间
                // Returning here also skips the frame log after the try.
                if (time.second >= 50 && currentIndex == 0) return;
                currentIndex = time.second;
                if (currentIndex >= 50) {
                    currentIndex = 0;
                }

                saveCache(streamType, time.year, time.month, time.day, time.hour,
                        time.minute, time.second);
                Log.i("BackPlayerActivity", "cacheDeviceData()  time: " + time.format());
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        Log.i("BackPlayerActivity", "onPlayBackVideo()  did : " + did + " channel: " + cid +
                " streamType: " + streamType + " encodeType: " + vInfo.encodeType);
    }

    private boolean isFlagX=false;

    private FrameLayout gridFrame;
    private LinearLayout topRowLayout, bottomRowLayout;
    private Handler stateHandler;


    /**
     * Restores the windows from the cached JSON list, from the older single-channel keys, or from
     * the intent's did, channel and alarmTime. It then lays out the windows for the channel count,
     * selects window 0 and starts the day at the restored time. Any failure, including missing
     * extras, is logged and leaves the player empty.
     */
    private void loadInitialState(Bundle i){
        try{
            String activityFrom = i.getString("isFromActivity", "");
            // Opened from the main screen, or with no source named: restore the last session.
            if(activityFrom==null||activityFrom.equals("MainActivity")){
                String cacheData = playbackPrefs.getString("cacheData", "");
                if(cacheData==null||cacheData.equals("")){
                    // Older format: one channel and its start time, with the device found from the
                    // djLsh value.
                    int channel = playbackPrefs.getInt("channel", 0);
                    int startYear = playbackPrefs.getInt("startYear", 0);
                    int startMonth = playbackPrefs.getInt("startMonth", 0);
                    int startDay = playbackPrefs.getInt("startDay", 0);
                    int startHour = playbackPrefs.getInt("startHour", 0);
                    int startMinute = playbackPrefs.getInt("startMinute", 0);
                    int startSecond = playbackPrefs.getInt("startSecond", 0);

                    String djLsh = playbackPrefs.getString("djLsh", " ");
                    int did=DeviceManager.getInstance().getDid(djLsh);
                    if(did>0){
                        initWindows(did, channel, startYear, startMonth, startDay, startHour, startMinute, startSecond);
                    }
                }
                else{
                    JSONArray ja = new JSONArray(cacheData);
                    int size = ja.length();
                    // Four windows are built; entries beyond the saved list stay unbound.
                    for(int k=0;k<4;k++){
                        VideoRenderState vrs = new VideoRenderState();
                        if(k<size){
                            JSONObject jo = ja.getJSONObject(k);
                            String djLsh = jo.getString("djLsh");
                            int did = DeviceManager.getInstance().getDid(djLsh);
                            int channel = jo.getInt("channel");
                            logic.getDeviceState(did);
                            SearchParam sp = new SearchParam();
                            sp.setStreamType(did);
                            // saveCache stores the zero-based channel, so one is added back for
                            // the channel number while the session id uses it as is.
                            sp.setChannelNo(channel + 1);
                            DeviceEntry dvr = DeviceManager.getInstance().getDeviceAt(did);
                            if (dvr != null) {
                                channelInfos.add(sp);
                                sp.setDevice(dvr);
                            }
                            vrs.setCallback(sp);
                            vrs.setSessionId(channel);
                            vrs.setDeviceId(did);

                            // saveCache writes the same time into every entry, so the last entry
                            // read sets the position.
                            selectedYear = jo.getInt("year");
                            selectedMonth = jo.getInt("month");
                            selectedDay = jo.getInt("day");
                            queryHour = jo.getInt("hour");
                            queryMinute = jo.getInt("minute");
                            querySecond = jo.getInt("second");

                            bindGlView(vrs, k);
                        }
                        vrs.setErrorCode(-1);
                        vrs.setBufferSize(1);
                        playerList.add(vrs);
                    }
                }
            }
            else{
                int did = i.getInt("did", 0);
                // The extra is zero-based, as window states are.
                int channel = i.getInt("channel", 0);
                // alarmTime is "yyyy-MM-dd HH:mm:ss" text split by position; unparsable parts
                // become 0.
                String startTime = i.getString("alarmTime","");
                initWindows(did, channel,
                        MiscUtils.parseIntOrDefault(startTime.substring(0, 4), 0),
                        MiscUtils.parseIntOrDefault(startTime.substring(5, 7), 0),
                        MiscUtils.parseIntOrDefault(startTime.substring(8, 10), 0),
                        MiscUtils.parseIntOrDefault(startTime.substring(11, 13), 0),
                        MiscUtils.parseIntOrDefault(startTime.substring(14, 16), 0),
                        MiscUtils.parseIntOrDefault(startTime.substring(17, 19), 0));
                if (channelInfos.size() == 0)
                    return;
                int count = channelInfos.size();
                updateLayoutForCount(count);
                if (count == 1)
                    allWindows = false;
                selectWindow(0);
                setPlaybackTime(baseYear, baseMonth, baseDay, queryHour, queryMinute, querySecond, true);
            }
            // Common tail: the channel count picks grid or single layout, window 0 is selected and
            // the restored day starts at the restored time.
            int itemSize = channelInfos.size();
            if (itemSize == 0)
                return;
            if(itemSize==1)
                allWindows = false;
            updateLayoutForCount(itemSize);
            selectWindow(0);

            baseYear = selectedYear;
            baseMonth = selectedMonth;
            baseDay = selectedDay;
            setPlaybackTime(baseYear, baseMonth, baseDay, queryHour, queryMinute, querySecond, true);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stops every window's stream and sets its errorCode to -1; with flag set the stream player is
     * also reset. In single-window mode the SurfaceView is fitted back and the selected window
     * switched to its GL view. Each window posts timerHandler case 2, which replaces every pending
     * timer.
     */
    private void stopPlayBacks(boolean flag){
        int num = playerList.size();
        for(int i=0;i<num;i++ ){
            VideoRenderState vrs = playerList.get(i);
            int did = vrs.getDeviceId();
            int channel = vrs.getSessionId();
            int streamType = vrs.getBufferSize();
            logic.stopPlayBack(did, channel, streamType);
            Log.i("BackPlayerAcyivity", " backPlay()--  stopPlayBack()  did: "+did +" channel: "+channel +" streamType: "+streamType );

            if (flag)
                vrs.getStreamPlayer().reset();

            if(!allWindows){	///하나창일때 xicon 화면으로바꾸기
                Message msg=new Message();
                msg.what=15;
                msg.obj=(vrs.getSurfaceView());
                uiHandler.sendMessage(msg);

                if(isFlagX){	//flag값 초기화
                    isFlagX=false;
                }
                if(selectedWindow==i)
                {
                    SurfaceView sview = vrs.getSurfaceView();
                    GLSurfaceView gview = vrs.getGlSurfaceView();
                    if(sview!=null&&sview.getVisibility()==View.VISIBLE)
                        sview.setVisibility(View.GONE);
                    if(gview!=null&&gview.getVisibility()==View.GONE)
                        gview.setVisibility(View.VISIBLE);
                }
            }
            vrs.setErrorCode(-1);
            timerHandler.sendEmptyMessage(2);
        }
        isPlaying = false;
    }

    /**
     * Shows the windows for count channels, capped at 4. More than one gives the grid with the
     * stream button disabled; one gives the swipe pager with only the selected window's views
     * shown; zero only disables the stream button. Add buttons appear on the empty windows, and
     * every window is then reset to loading.
     */
    private void updateLayoutForCount(int count) {
        for(TextView t : loadingTexts)
            t.setVisibility(View.GONE);
        if(count>4)
        	 count=4;
        if(count>1)
        {
            allWindows = true;
            uiHandler.sendEmptyMessage(9);
        }
        else if(count==1)
        {
            allWindows = false;
            slidePager.setVisibility(View.VISIBLE);
            slidePager.setScaling(true);
            slidePager.setScrollFlags(true,true,true);
            slidePager.setCurrentItem(0);
            slidePager.setLastValue(-1);
            allWindows = false;
            uiHandler.sendEmptyMessage(8);
        }
        else
            uiHandler.sendEmptyMessage(9);

        // Example: a count of 2 hides add buttons 1 and 2, shows 3 and 4, and shows loading on
        // windows 1 and 2.
        switch(count)
        {
            case 1:
                bottomPlayRow.setVisibility(View.GONE);
                windowFrame2.setVisibility(View.GONE);
                addButton1.setVisibility(View.GONE);
                addButton2.setVisibility(View.VISIBLE);
                addButton3.setVisibility(View.VISIBLE);
                addButton4.setVisibility(View.VISIBLE);
                loadingLayout1.setVisibility(View.VISIBLE);
                loadingLayout2.setVisibility(View.GONE);
                loadingLayout3.setVisibility(View.GONE);
                loadingLayout4.setVisibility(View.GONE);
                break;
            case 2:
                addButton1.setVisibility(View.GONE);
                addButton2.setVisibility(View.GONE);
                addButton3.setVisibility(View.VISIBLE);
                addButton4.setVisibility(View.VISIBLE);
                loadingLayout1.setVisibility(View.VISIBLE);
                loadingLayout2.setVisibility(View.VISIBLE);
                loadingLayout3.setVisibility(View.GONE);
                loadingLayout4.setVisibility(View.GONE);
                break;
            case 3:
                addButton1.setVisibility(View.GONE);
                addButton2.setVisibility(View.GONE);
                addButton3.setVisibility(View.GONE);
                addButton4.setVisibility(View.VISIBLE);
                loadingLayout1.setVisibility(View.VISIBLE);
                loadingLayout2.setVisibility(View.VISIBLE);
                loadingLayout3.setVisibility(View.VISIBLE);
                loadingLayout4.setVisibility(View.GONE);
                break;
            case 4:
                addButton1.setVisibility(View.GONE);
                addButton2.setVisibility(View.GONE);
                addButton3.setVisibility(View.GONE);
                addButton4.setVisibility(View.GONE);
                loadingLayout1.setVisibility(View.VISIBLE);
                loadingLayout2.setVisibility(View.VISIBLE);
                loadingLayout3.setVisibility(View.VISIBLE);
                loadingLayout4.setVisibility(View.VISIBLE);
                break;
            default : break;
        }

        if(count> 1){
            topPlayRow.setVisibility(View.VISIBLE);
            bottomPlayRow.setVisibility(View.VISIBLE);
            for(FrameLayout lay : frameLayouts)
                lay.setVisibility(View.VISIBLE);
            for (FrameLayout right : channelContainers) {
                // Shows each container's GL view, at index 1 when a SurfaceView sits in front of
                // it.
                if (right.getChildCount() > 1)
                    right.getChildAt(1).setVisibility(View.VISIBLE);
                else
                    right.getChildAt(0).setVisibility(View.VISIBLE);
            }
            slidePager.setVisibility(View.GONE);
            isShowAll = true;
        }
        else if (count == 1) {
            topPlayRow.setVisibility(View.VISIBLE);
            slidePager.setVisibility(View.VISIBLE);
            slidePager.setScaling(true);
            slidePager.setScrollFlags(true, true, true);
            for(FrameLayout right : channelContainers){
                int i = channelContainers.indexOf(right);
                for(int j = 0; j < right.getChildCount(); j++) {
                    View vw = right.getChildAt(j);
                    if(vw!=null) {
                        if(i!= selectedWindow) {
                            vw.setVisibility(View.GONE);
                        }
                        else
                            vw.setVisibility(View.VISIBLE);
                    }
                }
                right.setVisibility(View.VISIBLE);
            }
        }
        uiHandler.sendEmptyMessage(12);
    }

    /**
     * Appends a record batch under lock, skipping segments whose start and end format the same.
     * During a clip, stream-0 batches go to recordList; otherwise they go to the matching
     * recordCache entry, and a batch for a still-empty entry first cancels the window's 30 s
     * no-record timer.
     */
    private void addRecords(int did, int channel, int streamType, int year, int month, int day, ArrayList<LOGIC_RECORD_INFO> records) {
        synchronized (lock){
            if(streamType == 0 && isClipping){
                for(int i =0; i<records.size(); i++){
                    LOGIC_RECORD_INFO r = records.get(i);
                    LOGIC_TIME start = r.start;
                    LOGIC_TIME end = r.end;
                    if(!start.format().equals(end.format()))
                        recordList.add(r);
                }
            }
            else{
                // findCachedRecords returns a fresh empty list when no entry matches, so a batch
                // without a prepared entry is not kept.
                ArrayList<LOGIC_RECORD_INFO> list = this.findCachedRecords(did, channel, streamType, year, month, day);
                if(list!=null){
                    if(list.size()==0){
                        VideoRenderState vrs = this.findPlayView(did, channel);
                        if(vrs!=null){
                            int idx = this.playerList.indexOf(vrs);
                            if(idx!=-1){
                                if(idx < loadingTimers.size()){
                                    Message msg = new Message();
                                    msg.what = 0;
                                    msg.obj = idx;
                                    timerHandler.sendMessage(msg);
                                }
                            }
                        }
                    }
                    for(int i =0; i<records.size(); i++){
                        LOGIC_RECORD_INFO r = records.get(i);
                        LOGIC_TIME start = r.start;
                        LOGIC_TIME end = r.end;
                        if(start.format().equals(end.format()))
                            continue;
                        list.add(r);
                    }
                }
            }
        }
    }

    /**
     * Returns the stored list itself, so callers that append change the cache. With no match it
     * returns a new empty list rather than null.
     */
    private ArrayList<LOGIC_RECORD_INFO> findCachedRecords(int did, int channel, int streamType, int year, int month, int day) {
        synchronized (lock){
            ArrayList<LOGIC_RECORD_INFO> list = new ArrayList<>();
            for(int i=0; i<recordCache.size(); i++){
                HashMap<String,Object> item = recordCache.get(i);
                int t_did = (Integer)item.get("did");
                int t_channel = (Integer)item.get("channel");
                int t_streamType = (Integer)item.get("streamType");
                int t_year = (Integer)item.get("year");
                int t_month = (Integer)item.get("month");
                int t_day = (Integer)item.get("day");
                if(did == t_did && t_channel ==channel && t_streamType == streamType && year == t_year && month == t_month && day == t_day){
                    list = (ArrayList<LOGIC_RECORD_INFO>) item.get("records");
                    break;
                }
            }

            return list;
        }
    }

    /**
     * Makes window index the current one: border highlight in the grid, currentPlayer, deviceId
     * and channelId from its state, the title, stream button and speed labels, and a timeline
     * redraw for its stream.
     */
    private void selectWindow(int index){
        for(int i= 0; i< frameLayouts.size(); i++){
            FrameLayout backLay = frameLayouts.get(i);
            if(!allWindows)
            {
                backLay.setBackgroundResource(R.drawable.white_border);
            }
            else
            {
                if(i==index)
                    backLay.setBackgroundResource(R.drawable.select_border);
                else
                    backLay.setBackgroundResource(R.drawable.white_border);
            }
        }
        if(index> -1 && index < playerList.size()){
            this.currentPlayer = playerList.get(index);
            deviceId = currentPlayer.getDeviceId();
            channelId = currentPlayer.getSessionId();
            int vst = currentPlayer.getBufferSize();

            if(deviceId== 0){//channel나라지고 remote dvr가 없는경우
                if(!allWindows)
                    uiHandler.sendEmptyMessage(9);
                titleText.setText("");
            } else{
                if(!allWindows)
                    uiHandler.sendEmptyMessage(8);
                channelName = "";
                SearchParam info = currentPlayer.getCallback();
                if(info!=null) {
                    DeviceEntry dvr = info.getDevice();
                    if(dvr !=null)
                        channelName = dvr.getDeviceFirmware();
                }
                // Example: a 25-character name is cut to its first 20 characters followed by "..".
                if(channelName !=null && channelName.length()>20)
                    channelName = channelName.substring(0,20)+"..";
                // The title shows the name followed by the one-based channel number in brackets.
                titleText.setText(channelName+"["+getString(R.string.home_chn)+(channelId+1) + "]");
                if(currentPlayer.getErrorCode()==1)
                {
                    uiHandler.sendEmptyMessage(0);
                    if(!allWindows) {
                        Message msg = new Message();
                        msg.what = 4;
                        msg.obj = vst;
                        timeHandler.sendMessage(msg);
                    }
                }
                else
                    playSpeedText.setText("");
            }
            Message msg = new Message();
            msg.obj = vst;
            msg.what=2;
            timeHandler.sendMessage(msg);
        }
        // selectedWindow is updated even when index is outside playerList.
        this.selectedWindow=index;
    }

    /**
     * Moves playback to the day after date's yyyy-MM-dd part. The selected and base date become
     * that day at 00:00:00, queries and streams stop, and uiHandler case 3 restarts the day;
     * Calendar.add carries month and year ends over.
     */
    private void goToNextDay(String date) {
        try{
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            Date dt = df.parse(date);
            Calendar c = Calendar.getInstance();
            c.setTime(dt);
            c.add(Calendar.DATE, 1);
            String nextDay = df.format(c.getTime());
            int year = Integer.parseInt(nextDay.substring(0, 4));
            int month = Integer.parseInt(nextDay.substring(5, 7));
            int day = Integer.parseInt(nextDay.substring(8, 10));
            selectedYear = year;		//선택된 년
            selectedMonth = month;		//선택된 월
            selectedDay = day;
            queryHour = 0;
            queryMinute = 0;
            querySecond = 0;
            baseYear = selectedYear;	//기본년
            baseMonth = selectedMonth;	//기본달
            baseDay = selectedDay;
            if (channelInfos.size() > 0) {
                stopRecordQueries(countW);
            }
            stopPlayBacks(true);
            updateSlideItemTypes();
            // uiHandler case 3 does not read obj.
            int type = !allWindows ? streamType : 1;
            Message msg = new Message();
            msg.obj = type;
            msg.what = 3;
            uiHandler.sendMessage(msg);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Snapshot path: converts the YUV planes to ARGB_8888 pixels through the logic layer and posts
     * the bitmap to savePhoto. If the conversion returns null, the blank bitmap is still saved.
     */
    private void renderVideoFrame(LOGIC_VFRAME_INFO frameInfo, byte[] yBytes, byte[] uBytes, byte[] vBytes) {
        byte[] vst = logic.yuv2rgb(yBytes, uBytes, vBytes, frameInfo.width, frameInfo.height, 1);
        Bitmap bmp = Bitmap.createBitmap(frameInfo.width, frameInfo.height, Bitmap.Config.ARGB_8888);
        if (vst != null) {
            ByteBuffer copyByte = java.nio.ByteBuffer.wrap(vst);
            bmp.copyPixelsFromBuffer(copyByte);
        }
        if (bmp != null) {
            snapshotBitmap = bmp;
            frameHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Writes one clip frame and reports progress. The percent is the frame's distance from the
     * clip start divided by 1000, times 100, divided by 10: a distance of 5000 gives 50 and 10000
     * gives 100, and values outside 0 to 100 are not posted. An empty frame that MediaFileManager
     * answers with 1 ends the clip.
     */
    private void handleFrameData(byte[] rowBytes, LOGIC_VFRAME_INFO frameInfo, LOGIC_TIME time) {
        if (decodeSuspended) {
            decodeHandler.sendEmptyMessage(3);
            return;
        }
        int flag = MediaFileManager.insertVideoFrame(rowBytes, rowBytes.length, frameInfo.width, frameInfo.height, frameInfo.fps, frameInfo.encodeType);

        long curTime = DateUtils.parseTimestamp(time.format());
        int percent = (int) (curTime - endTime) / 1000 * 100 / 10;
        if (percent >= 0 && percent <= 100) {
            Message msg = new Message();
            msg.what = 0;
            msg.obj = percent;
            MiscUtils.sendMessageSafe(progressHandler, msg);
        }

        if (flag == 1 && rowBytes.length == 0) {
            Message msg = new Message();
            msg.what = 0;
            msg.obj = 100;
            MiscUtils.sendMessageSafe(progressHandler, msg);
            isClipping = false;
            decodeHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Double-tap action that switches between one enlarged window and all windows; it is refused
     * while recording or clipping. The current position becomes the query time so the new layout
     * resumes where playback was. With audio on, the AudioTrack is created if needed and the sound
     * icon set active.
     */
    private void onWindowSelected(int index) {
        if (isRecording) {
            DialogUtils.showAlert(m_context, R.string.alertMsg39);
        } else if (isClipping) {
            DialogUtils.showAlert(m_context, R.string.playback_clipping);
        } else {
            selectedYear = currentTime.year; // 선택된 년
            selectedMonth = currentTime.month; // 선택된 월
            selectedDay = currentTime.day; // 선택된 일
            queryHour = currentTime.hour;
            queryMinute = currentTime.minute;
            querySecond = currentTime.second;

            selectWindow(index);

            if (allWindows == false) {// allWindows is true when more than one
                // window is shown
                for (int i = 0; i < frameLayouts.size(); i++) {
                    FrameLayout backLay = frameLayouts.get(i);
                    if (i != index)
                        backLay.setBackgroundResource(R.drawable.white_border);
                    else
                        backLay.setBackgroundResource(R.drawable.select_border);
                }
                // Leaving the enlarged view: the pager is hidden and every window restarts.
                slidePager.setVisibility(View.GONE);
                restoreBaseTime();
                uiHandler.sendEmptyMessage(9);
            } else {// allWindows == true
                // Entering the enlarged view of window index; the first and last pages get their
                // own scroll flags.
                currentPage = index;
                if (currentPage == 0)
                    slidePager.setScrollFlags(false, true, false);
                if (currentPage == 3)
                    slidePager.setScrollFlags(false, false, true);

                // The enlarged window uses the saved stream setting again.
                if (deviceInfo != null)
                    streamType = deviceInfo.getPeriod();
                setPaneLayout(index, true);
                clearLoadedSlides();
                if (currentPlayer != null
                        && currentPlayer.getErrorCode() == 1)
                    uiHandler.sendEmptyMessage(8);
                slidePager.setVisibility(View.VISIBLE);
                slidePager.setCurrentItem(index, false);
                slidePager.setLastValue(-1);
                slidePager.setScaling(true);
            }

            if (audioEnabled) {
                if (audioTrack == null) {
                    int minBufSize = AudioTrack.getMinBufferSize(8000,
                            AudioFormat.CHANNEL_OUT_MONO,
                            AudioFormat.ENCODING_PCM_16BIT);
                    audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                            8000,
                            AudioFormat.CHANNEL_OUT_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, minBufSize,
                            AudioTrack.MODE_STREAM);
                    audioTrack.play();
                }
                uiHandler.sendEmptyMessage(14);
            }
        }
    }
    private float rotationOffset;
    private LinearLayout firstRowLayout;
    private LinearLayout secondRowLayout;
    private FrameLayout windowFrame0;
    private ImageView windowIndicator0;
    private ImageView windowIndicator1;
    private ImageView windowIndicator2;
    private ImageView windowIndicator3;
    private int lastTouchViewId;
    private float offsetX;
    private float offsetY;
    private boolean isZoomed;
    private float rotationLimit;
    private boolean isShowAll;
    private int touchMode;

    /**
     * Prepares the enlarged view of window type. Every bound window is stopped, switched to
     * streamType and has its resume point stamped with a stop time when asked; then all container
     * children are hidden. The day restarts for the current device, or the window is marked as
     * having no channel. dateChanging stays set during the stops so frame callbacks skip drawing.
     */
    private void setPaneLayout(int type, boolean recordStopTimestamp) {
        // The case follows the window's position: windows 0 and 1 keep the top row, 2 and 3 the
        // bottom row.
        switch (type) {
            case 0:
                windowFrame1.setVisibility(View.VISIBLE);
                windowFrame2.setVisibility(View.GONE);
                windowFrame3.setVisibility(View.VISIBLE);
                windowFrame4.setVisibility(View.VISIBLE);
                topPlayRow.setVisibility(View.VISIBLE);
                bottomPlayRow.setVisibility(View.GONE);
                windowFrame1.setBackgroundResource(R.drawable.white_border);
                break;
            case 1:
                windowFrame1.setVisibility(View.GONE);
                windowFrame2.setVisibility(View.VISIBLE);
                windowFrame3.setVisibility(View.VISIBLE);
                windowFrame4.setVisibility(View.VISIBLE);
                topPlayRow.setVisibility(View.VISIBLE);
                bottomPlayRow.setVisibility(View.GONE);
                windowFrame2.setBackgroundResource(R.drawable.white_border);
                break;
            case 2:
                topPlayRow.setVisibility(View.GONE);
                bottomPlayRow.setVisibility(View.VISIBLE);
                windowFrame1.setVisibility(View.VISIBLE);
                windowFrame2.setVisibility(View.VISIBLE);
                windowFrame3.setVisibility(View.VISIBLE);
                windowFrame4.setVisibility(View.GONE);
                windowFrame3.setBackgroundResource(R.drawable.white_border);
                break;
            case 3:
                topPlayRow.setVisibility(View.GONE);
                bottomPlayRow.setVisibility(View.VISIBLE);
                windowFrame1.setVisibility(View.VISIBLE);
                windowFrame2.setVisibility(View.VISIBLE);
                windowFrame3.setVisibility(View.GONE);
                windowFrame4.setVisibility(View.VISIBLE);
                windowFrame4.setBackgroundResource(R.drawable.white_border);
                break;
            default:
                break;
        }

        isShowAll = false;
        dateChanging = true;
        for (int i = 0; i < playerList.size(); i++) {
            VideoRenderState videoRender = playerList.get(i);
            int deviceId = videoRender.getDeviceId();
            int sessionId = videoRender.getSessionId();
            int bufferSize = videoRender.getBufferSize();
            if (deviceId > 0) {
                logic.stopPlayBack(deviceId, sessionId, bufferSize);

                if (bufferSize != streamType) {
                    videoRender.setBufferSize(streamType);
                }

                videoRender.releaseStreamPlayer();
                videoRender.setErrorCode(-1);
                // The stop timestamps let getStartPlayTime2 add the time that has passed since the
                // stop.
                if (recordStopTimestamp) {
                    long now = System.currentTimeMillis();
                    for (HashMap<String, Object> info : cutWindowData) {
                        int did = (Integer) info.get("did");
                        int channel = (Integer) info.get("channel");
                        if (did == deviceId && channel == sessionId) {
                            info.put("stopTime", now);
                        }
                    }
                }
            }
        }

        dateChanging = false;

        // Every child is hidden; setPlaybackTime and the first frames show the needed views again.
        for (FrameLayout wrapper : channelContainers) {
            for (int n = 0; n < wrapper.getChildCount(); n++) {
                View child = wrapper.getChildAt(n);
                if (child.getVisibility() == View.VISIBLE) {
                    child.setVisibility(View.GONE);
                }
            }
        }

        if (this.deviceId > 0) {
            showStoppedState();
            uiHandler.sendEmptyMessage(12);
            uiHandler.sendEmptyMessage(8);
            setPlaybackTime(selectedYear, selectedMonth, selectedDay, queryHour, queryMinute, querySecond, true);
        } else {
            // Without a device the window is marked type 3, no channel.
            HashMap<String, Object> map = displayList.get(type);
            map.put("type", 3);
            bindSlideView(type);
        }
    }


    /**
     * Returns to the grid. Every frame and child view is shown again, every window is stopped and
     * reset to buffer size 1, and the day restarts from the current position.
     */
    private void restoreBaseTime() {
        topPlayRow.setVisibility(View.VISIBLE);
        bottomPlayRow.setVisibility(View.VISIBLE);

        for (FrameLayout frameLayout : frameLayouts) {
            frameLayout.setVisibility(View.VISIBLE);
        }

        for (FrameLayout wrapper : channelContainers) {
            int childCount = wrapper.getChildCount();
            for (int n = 0; n < childCount; n++) {
                View child = wrapper.getChildAt(n);
                if (child != null && child.getVisibility() == View.GONE) {
                    child.setVisibility(View.VISIBLE);
                }
            }
            wrapper.setVisibility(View.VISIBLE);
        }

        isShowAll = true;
        for (int i = 0; i < playerList.size(); i++) {
            VideoRenderState player = playerList.get(i);
            int did = player.getDeviceId();
            int channel = player.getSessionId();
            int streamType = player.getBufferSize();
            if (did > 0) {
                logic.stopPlayBack(did, channel, streamType);
            }
            player.releaseStreamPlayer();
            player.setErrorCode(-1);
            player.setBufferSize(1);
        }

        selectedYear = currentTime.year;
        selectedMonth = currentTime.month;
        selectedDay = currentTime.day;
        queryHour = currentTime.hour;
        queryMinute = currentTime.minute;
        querySecond = currentTime.second;

        baseYear = selectedYear;
        baseMonth = selectedMonth;
        baseDay = selectedDay;

        showStoppedState();
        uiHandler.sendEmptyMessage(12);
        setPlaybackTime(baseYear, baseMonth, baseDay, queryHour, queryMinute, querySecond, true);
    }

    /**
     * Converts a record batch into DirectoryInfo segments for the timeline, clipped to the
     * selected day, and appends them to the matching cacheList entry. Segments with equal start
     * and end are skipped; a parse failure ends the batch and is only logged.
     */
    private void cacheDayRecords(int deviceId, int channelId, int streamType, ArrayList<LOGIC_RECORD_INFO> records) {
        synchronized (cacheLock) {
            try {

                LOGIC_TIME todayStart = new LOGIC_TIME();
                todayStart.year = selectedYear;
                todayStart.month = selectedMonth;
                todayStart.day = selectedDay;
                todayStart.hour = 0;
                todayStart.minute = 0;
                todayStart.second = 0;
                Date todayStartd = dateFormat.parse(todayStart.format());
                LOGIC_TIME todayEnd = new LOGIC_TIME();
                todayEnd.year = selectedYear;
                todayEnd.month = selectedMonth;
                todayEnd.day = selectedDay;
                todayEnd.hour = 23;
                todayEnd.minute = 59;
                todayEnd.second = 59;
                Date todayEndd = dateFormat.parse(todayEnd.format());
                for (HashMap<String, Object> map : cacheList) {
                    int did = (Integer) map.get("did");
                    int channel = (Integer) map.get("channel");
                    int st = (Integer) map.get("streamType");
                    int year = (Integer) map.get("year");
                    int month = (Integer) map.get("month");
                    int day = (Integer) map.get("day");
                    ArrayList<DirectoryInfo> dayInfo = (ArrayList<DirectoryInfo>) map.get("dirInfos");
                    if (did == deviceId && channel == channelId && st == streamType
                            && year == selectedYear && month == selectedMonth && day == selectedDay) {
                        for (int i = 0; i < records.size(); i++) {
                            LOGIC_RECORD_INFO record = records.get(i);
                            LOGIC_TIME start = record.start;
                            LOGIC_TIME end = record.end;
                            String startStr = start.format();
                            String endStr = end.format();
                            if (!startStr.equals(endStr)) {
                                Date startd = dateFormat.parse(start.format());
                                Date endd = dateFormat.parse(end.format());
                                // Example: a segment from 23:50:00 the day before to 00:10:00
                                // keeps 00:00:00 to 00:10:00 in its numeric fields, while its
                                // start and end text keep the unclipped values.
                                if (startd.getTime() < todayStartd.getTime()) {
                                    start = todayStart;
                                }
                                if (endd.getTime() < todayStartd.getTime()) {
                                    end = todayStart;
                                }
                                if (endd.getTime() > todayEndd.getTime()) {
                                    end = todayEnd;
                                }
                                if (startd.getTime() > todayEndd.getTime()) {
                                    start = todayEnd;
                                }

                                DirectoryInfo dir = new DirectoryInfo();
                                dir.setStartYear(start.year);
                                dir.setStartMonth(start.month);
                                dir.setStartDay(start.day);
                                dir.setStartHour(start.hour);
                                dir.setStartMinute(start.minute);
                                dir.setStartSecond(start.second);
                                dir.setEndYear(end.year);
                                dir.setEndMonth(end.month);
                                dir.setEndDay(end.day);
                                dir.setEndHour(end.hour);
                                dir.setEndMinute(end.minute);
                                dir.setEndSecond(end.second);
                                dir.setStartTime(startStr);
                                dir.setEndTime(endStr);
                                dir.setAlarm(record.type);
                                dayInfo.add(dir);
                            }
                        }
                        map.put("dirInfos", dayInfo);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Returns the list of the last matching cacheList entry, or null when no entry matches.
     */
    private ArrayList<DirectoryInfo> getDayRecords(int deviceId, int channelId, int streamType, int year, int month, int day) {
        synchronized (cacheLock) {
            ArrayList<DirectoryInfo> dayInfo = null;
            for (int i = 0; i < cacheList.size(); i++) {
                HashMap<String, Object> map = cacheList.get(i);
                int did = (Integer) map.get("did");
                int channel = (Integer) map.get("channel");
                int type = (Integer) map.get("streamType");
                int iYear = (Integer) map.get("year");
                int iMonth = (Integer) map.get("month");
                int iDay = (Integer) map.get("day");
                if (deviceId == did && channel == channelId && type == streamType
                        && iYear == year && iMonth == month && iDay == day) {
                    dayInfo = (ArrayList<DirectoryInfo>) map.get("dirInfos");
                }
            }
            return dayInfo;
        }

    }

    /**
     * Called after a query has finished. It plays the selected day's cached segments from
     * queryHour:queryMinute:querySecond to 23:59:59, or marks the window as having no video when
     * the day has none. In the enlarged view only the current channel plays. A copy of the list is
     * played, so later batches do not change it.
     */
    private void loadRecordsAndNotify(int deviceId, int channelId, int streamType, int windowIndex) {
        ArrayList<LOGIC_RECORD_INFO> records = findCachedRecords(deviceId, channelId, streamType, selectedYear, selectedMonth, selectedDay);
        if (records != null && records.size() > 0) {
            LOGIC_TIME stime = new LOGIC_TIME();
            LOGIC_TIME etime = new LOGIC_TIME();
            stime.year = selectedYear;
            stime.month = selectedMonth;
            stime.day = selectedDay;
            stime.hour = queryHour;
            stime.minute = queryMinute;
            stime.second = querySecond;
            etime.year = stime.year;
            etime.month = stime.month;
            etime.day = stime.day;
            etime.hour = 23;
            etime.minute = 59;
            etime.second = 59;
            ArrayList<LOGIC_RECORD_INFO> recs = (ArrayList<LOGIC_RECORD_INFO>) records.clone();
            if (!isShowAll) {
                if (deviceId == this.deviceId && channelId == this.channelId) {
                    playRecordsInRange(recs, deviceId, channelId, stime, etime, streamType, windowIndex);
                }
            } else {
                playRecordsInRange(recs, deviceId, channelId, stime, etime, streamType, windowIndex);
            }

        } else if (records != null && records.size() == 0) {
            Message msg = new Message();
            msg.obj = windowIndex;
            msg.what = 1;
            uiHandler.sendMessage(msg);
        }

        if (channelId == this.channelId && deviceId == this.deviceId) {
            Message msg = new Message();
            msg.obj = streamType;
            msg.what = 2;

            timeHandler.sendMessage(msg);
        }
    }

    /**
     * Stores the resume point: for each channel with a device, its djLsh, zero-based channel,
     * stream and the given time, as a JSON array under cacheData. The array is parsed from the
     * maps' text form, and loadInitialState reads the same keys back.
     */
    private void saveCache(int streamType, int year, int month, int day, int hour, int minute, int second) {
        try {
            ArrayList<HashMap<String, Object>> cacheList = new ArrayList<HashMap<String, Object>>();
            ArrayList<SearchParam> showChannels = (ArrayList<SearchParam>) channelInfos.clone();
            for (SearchParam search : showChannels) {
                if (search.getDevice() != null) {
                    String uid = search.getDevice().getDeviceId();
                    int channel = search.getChannelNo() - 1;
                    HashMap<String, Object> cache = new HashMap<String, Object>();
                    cache.put("djLsh", uid);
                    cache.put("channel", channel);
                    cache.put("year", year);
                    cache.put("month", month);
                    cache.put("day", day);
                    cache.put("hour", hour);
                    cache.put("minute", minute);
                    cache.put("second", second);
                    cache.put("streamType", streamType);
                    cacheList.add(cache);
                }

            }
            JSONArray json = new JSONArray(cacheList.toString());
            prefsEditor.putString("cacheData", json.toString());
            prefsEditor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the recording marker of window 0 to 3; other values do nothing.
     */
    private void showIndicator(int index) {
        switch (index) {
            case 0:
                recordIndicator1.setVisibility(View.VISIBLE);
                break;
            case 1:
                recordIndicator2.setVisibility(View.VISIBLE);
                break;
            case 2:
                recordIndicator3.setVisibility(View.VISIBLE);
                break;
            case 3:
                recordIndicator4.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Hides the recording marker of window 0 to 3; other values do nothing.
     */
    private void hideIndicator(int index) {
        switch (index) {
            case 0:
                recordIndicator1.setVisibility(View.GONE);
                break;
            case 1:
                recordIndicator2.setVisibility(View.GONE);
                break;
            case 2:
                recordIndicator3.setVisibility(View.GONE);
                break;
            case 3:
                recordIndicator4.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }


    /**
     * Always creates four players. Only window 0 gets a device, session (the zero-based channel) and GL view;
     * the others start unbound. The search param is passed as the callback even when the device
     * lookup fails, but it is only added to channelInfos when the device exists.
     */
    private void initWindows(int did, int channelId, int year, int month, int day, int hour, int minute, int second) {
        for (int windowIndex = 0; windowIndex < 4; windowIndex++) {
            VideoRenderState videoRender = new VideoRenderState();
            if (windowIndex == 0) {
                SearchParam param = new SearchParam();
                param.setChannelNo(channelId + 1);
                DeviceEntry entry = DeviceManager.getInstance().getDeviceAt(did);
                if (entry != null) {
                    param.setDevice(entry);
                    channelInfos.add(param);
                }
                videoRender.setCallback(param);
                videoRender.setSessionId(channelId);
                videoRender.setDeviceId(did);
                bindGlView(videoRender, windowIndex);
            }
            videoRender.setErrorCode(-1);
            videoRender.setBufferSize(1);
            playerList.add(videoRender);
        }
        // The given time becomes both the query time and the base day.
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
        queryHour = hour;
        queryMinute = minute;
        querySecond = second;

        baseYear = selectedYear;
        baseMonth = selectedMonth;
        baseDay = selectedDay;
    }

    /**
     * Gesture handling for the enlarged window. touchMode 0 is a tap, 1 a drag beyond 10 px, and 2
     * a pinch whose second finger lands more than 10 px away. Drags pan the zoomed SurfaceView or
     * rotate the GL image, pinches zoom either one, and a double tap without a pinch switches
     * layout through onWindowSelected under the caller's lock.
     */
    private void handleTouch(MotionEvent event, View v, Lock lock) {
        SurfaceView surfaceView = currentPlayer.getSurfaceView();
        switch (event.getAction()) {


            case MotionEvent.ACTION_DOWN:

                downX = event.getX();
                downY = event.getY();
                touchMode = 0;
                doubleTapState = 0;
                // a second tap on the same view within 350 ms counts as a double tap
                long tempClickTime = System.currentTimeMillis();
                if ((tempClickTime - lastClickTime < 350 && v.getId() == lastTouchViewId)) {
                    doubleTapState = 3;
                }
                lastX = event.getX();
                lastY = event.getY();
                lastClickTime = System.currentTimeMillis();
                lastTouchViewId = v.getId();


                // Offset between the finger and the view's margins, so a later pan keeps the same
                // grip point.
                if (surfaceView != null) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                    offsetX = downX - layoutParams.leftMargin;
                    offsetY = downY - layoutParams.topMargin;
                }
                break;
            case MotionEvent.ACTION_UP:
                lastX = event.getX();
                lastY = event.getY();

                // For a bound window with a GL renderer, the SurfaceView path runs when
                // currentPlayer.isRecording() is true, a flag surfaceCreated sets for the non-1
                // decoder slot. The GL path runs otherwise.
                if (currentPlayer != null && currentPlayer.getYuvRenderer() != null && deviceId > 0) {
                    if (currentPlayer.isRecording()) {
                        int currentItem = slidePager.getCurrentItem();
                        if (doubleTapState == 3) {
                            if (touchMode != 2) {
                                if (!isZoomed) {
                                    lock.lock();
                                    onWindowSelected(currentItem);
                                    lock.unlock();
                                }
                            }
                        }
                    } else {
                        YuvFrameRenderer yuvFrameRenderer = currentPlayer.getYuvRenderer();

                        // The rotation limit grows with zoom. Example: scaleX 2.5 gives a limit of
                        // 70, so a yRotation of 75 is clamped to 70, and an xRotation of -80 drops
                        // the limit to 40 and becomes -40.
                        if (yuvFrameRenderer.getViewMode() == 1 && yuvFrameRenderer.getDisplayMode() == 0) {
                            if (yuvFrameRenderer.scaleX > 4) {
                                rotationLimit = 85;
                            } else if (yuvFrameRenderer.scaleX > 3) {
                                rotationLimit = 80;
                            } else if (yuvFrameRenderer.scaleX > 2) {
                                rotationLimit = 70;
                            } else if (yuvFrameRenderer.scaleX > 1.5) {
                                rotationLimit = 60;
                            } else {
                                rotationLimit = 40;
                            }

                            if (yuvFrameRenderer.yRotation > rotationLimit) {
                                yuvFrameRenderer.yRotation = rotationLimit;
                                if (yuvFrameRenderer.xRotation < -rotationLimit) {
                                    if (rotationLimit >= 70) {
                                        rotationLimit = 40;
                                    }
                                    yuvFrameRenderer.xRotation = -rotationLimit;
                                }

                                if (yuvFrameRenderer.xRotation > rotationLimit) {
                                    if (rotationLimit >= 70) {
                                        rotationLimit = 40;
                                    }
                                    yuvFrameRenderer.xRotation = rotationLimit;
                                }
                            } else if (yuvFrameRenderer.yRotation < -rotationLimit) {
                                yuvFrameRenderer.yRotation = -rotationLimit;
                                if (yuvFrameRenderer.xRotation > rotationLimit) {
                                    if (rotationLimit >= 70) {
                                        rotationLimit = 40;
                                    }
                                    yuvFrameRenderer.xRotation = rotationLimit;
                                }

                                if (yuvFrameRenderer.xRotation < -rotationLimit) {
                                    if (rotationLimit >= 70) {
                                        rotationLimit = 40;
                                    }
                                    yuvFrameRenderer.xRotation = -rotationLimit;
                                }
                            } else {
                                if (yuvFrameRenderer.xRotation > rotationLimit) {
                                    yuvFrameRenderer.xRotation = rotationLimit;
                                } else if (yuvFrameRenderer.xRotation < -rotationLimit) {
                                    if (rotationLimit >= 70) {
                                        rotationLimit = 40;
                                    }
                                    yuvFrameRenderer.xRotation = -rotationLimit;
                                }
                            }
                        }

                        // A double tap switches layout only while the GL image is at its base
                        // scale.
                        if (yuvFrameRenderer.baseScaleY == yuvFrameRenderer.scaleY && yuvFrameRenderer.scaleX == yuvFrameRenderer.baseScaleX) {
                            int currentItem = slidePager.getCurrentItem();
                            if (doubleTapState == 3) {
                                if (touchMode != 2) {
                                    lock.lock();
                                    onWindowSelected(currentItem);
                                    lock.unlock();
                                }
                            }
                        }
                    }


                } else {
                    if (doubleTapState == 3) {
                        if (touchMode != 2) {
                            int currentItem = slidePager.getCurrentItem();
                            lock.lock();
                            onWindowSelected(currentItem);
                            lock.unlock();
                        }
                    }
                }
                downX = 0;
                downY = 0;
                lastZoomScale = zoomScale;
                break;
            // ACTION_POINTER_2_DOWN is the unmasked action of a second finger going down, so
            // getAction() without masking still matches it.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_2_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                lastPinchSpacing = getPinchSpacing(event);
                if (lastPinchSpacing > 10f) {
                    touchMode = 2;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves act only on the enlarged view of a bound window that is showing frames.
                if (currentPlayer != null && deviceId > 0 && !isShowAll && currentPlayer.getErrorCode() == 1) {
                    float dx = event.getX() - downX;
                    float dy = event.getY() - downY;

                    double distance = Math.sqrt(dx * dx + dy * dy);
                    // Moving more than 10 px from the down point turns a tap into a drag.
                    if (touchMode == 0 && distance > 10) {
                        touchMode = 1;
                    }
                    YuvFrameRenderer yuvFrameRenderer = currentPlayer.getYuvRenderer();
                    if (touchMode == 1) {
                        float deltaY = event.getY() - lastY;
                        float deltaX = event.getX() - lastX;

                        // A zoomed SurfaceView pans with one finger; otherwise the GL image
                        // rotates by the move since the last event.
                        if (currentPlayer.isRecording() && isZoomed && !isShowAll) {
                            if (event.getPointerCount() == 1) {
                                panSurfaceView(event.getX(), event.getY(), offsetX, offsetY);
                            }
                        } else {
                            yuvFrameRenderer.applyDragRotation(yuvFrameRenderer, deltaX, deltaY);
                        }
                    } else if (touchMode == 2) {
                        float spacing = getPinchSpacing(event);
                        if (spacing > 10f) {
                            // The zoom factor tracks the ratio of the finger spacing to the
                            // spacing at the pinch start.
                            zoomScale = lastZoomScale * (spacing / lastPinchSpacing);// 得到多点之间的距离 放大缩放
                        }
                        float gap = spacing - lastPinchSpacing;
                        Log.i("BackPlayerActivity", "zooming()  gapLenght: " + gap);
                        // Steps need a spacing change of more than 5 px. The GL scale then moves
                        // by zoomStep and stays below three times its base; with a base of 1.0 it
                        // goes 1.0, 1.1, 1.2 and stops before 3.0.
                        if (gap != 0 && Math.abs(gap) > 5f && !isShowAll) {
                            if (currentPlayer.isRecording()) {
                                zoomSurfaceView2(gap, event, surfaceView);
                                lastPinchSpacing = getPinchSpacing(event);
                            } else {
                                if (gap > 0) {
                                    if (yuvFrameRenderer.scaleY + zoomStep < yuvFrameRenderer.baseScaleY * 3) {
                                        yuvFrameRenderer.scaleX = yuvFrameRenderer.scaleX + zoomStep;
                                        yuvFrameRenderer.scaleY = yuvFrameRenderer.scaleY + zoomStep;
                                        isZoomed = true;
                                    }
                                } else if (yuvFrameRenderer.scaleX <= yuvFrameRenderer.baseScaleX) {
                                    yuvFrameRenderer.xAngle = 0;
                                    yuvFrameRenderer.yAngle = 0;
                                    yuvFrameRenderer.scaleX = yuvFrameRenderer.baseScaleX;
                                    yuvFrameRenderer.scaleY = yuvFrameRenderer.baseScaleY;
                                    isZoomed = false;
                                } else {
                                    if ((rotationOffset > rotationLimit || rotationOffset < -rotationLimit)
                                            && (rotationLimit == 3 || rotationLimit == 1.5)) {
                                        yuvFrameRenderer.xAngle = 0;
                                        yuvFrameRenderer.yAngle = 0;
                                        yuvFrameRenderer.scaleX = yuvFrameRenderer.baseScaleX;
                                        yuvFrameRenderer.scaleY = yuvFrameRenderer.baseScaleY;
                                        isZoomed = false;
                                        rotationOffset = 0;
                                    }
                                    yuvFrameRenderer.applyZoomDelta(yuvFrameRenderer, gap, zoomStep);
                                }
                                lastPinchSpacing = getPinchSpacing(event);
                                yuvFrameRenderer.requestRender();
                            }
                        }
                    }
                }
                lastZoomScale = zoomScale;
                lastX = event.getX();
                lastY = event.getY();
                // zoomScale is floored at 1.
                if (zoomScale < 1) {
                    zoomScale = 1;
                }
                break;
            default:
                break;
        }
    }

    /**
     * True when the time text is later than the last segment's end; false for a null or empty
     * list. Only the last segment is compared.
     */
    private boolean isAfterRecordEnd(String str, ArrayList<LOGIC_RECORD_INFO> records) {
        boolean flag = true;
        if (records != null && records.size() > 0) {
            LOGIC_RECORD_INFO last = records.get(records.size() - 1);
            String endTime = last.end.format();
            Date date = DateUtils.parseDateTime(str);
            Date endDate = DateUtils.parseDateTime(endTime);
            if (date.getTime() <= endDate.getTime()) {
                flag = false;
            }
        } else {
            return false;
        }
        return flag;
    }


    /**
     * Shows the loading overlay, spinner and text on the first windowCount windows; windowCount
     * must not exceed four, the size of the lists.
     */
    private void showLoading(int windowCount) {
        for (int i = 0; i < windowCount; i++) {
            loadingLayouts.get(i).setVisibility(View.VISIBLE);
            loadingBars.get(i).setVisibility(View.VISIBLE);
            loadingTexts.get(i).setVisibility(View.VISIBLE);
            loadingTexts.get(i).setText(getString(R.string.video_layout_loading));
        }
    }

    boolean playing, backPlaying;
    private boolean playbackPaused;
    private TextView dateTimeText;
    private int playYear, playMonth, playDay, playHour, playMinute, playSecond;
    private IndexViewPager slidePager;
    private int windowLayoutMode;


    private RelativeLayout centerLayout;

    // bottom view
    private LinearLayout bottomLayout, landscapeLayout;

    private int defaultViewWidth, defaultViewHeight;
    private boolean zoomed;
    private TextView yearText, monthText;

    /**
     * 跟新的提示信息 *
     */
    TextView tipText;
    private LOGIC_TIME currentPlayTime;
    private ArrayList<SearchParam> selectedChannels;
    private ArrayList<VideoRenderState> playViews;
    private VideoRenderState currentPlayView;
    private int calendarDeviceId;
    private int calendarChannel;
    private boolean useMainStream;
    private ArrayList<HashMap<String, Object>> playRecords;
    private String playViewLock = new String();
    private PopupWindow morePopup;
    private AlertDialog datePickerDialog;
    private int maxViewWidth, maxViewHeight;
    private ArrayList<String> yearList;
    private ArrayList<String> monthList;
    private Handler timelineHandler;

    /**
     * Applies a day picked in the record calendar. Year and month are read from the calendar
     * header texts, which showRecordDateDialog aliases as yearText and monthText, so it must have
     * run first. The label and timeline move to 00:00:00 of that day, then the queries and streams
     * stop and the new day starts from 00:00:00.
     */
    private void refreshSelectedDate() {

        if (calendarDay == 0) {
            calendarDay = selectedDay;
        }
        // Example: day 7 becomes "07".
        String dayStr = calendarDay + "";
        if (calendarDay < 10) {
            dayStr = "0" + calendarDay;
        }

        String year = yearText.getText().toString();
        String month = monthText.getText().toString();
        String date = year + "-" + month + "-" + dayStr + " 00:00:00";
        dateText.setText(date);
        Calendar calendar = DateUtils.parseCalendar(date);
        timeScrollView.setCalendar(calendar);
        timeHandler.sendEmptyMessage(1);
        selectedYear = MiscUtils.parseIntOrDefault(year, selectedYear);
        selectedMonth = MiscUtils.parseIntOrDefault(month, selectedMonth);
        selectedDay = calendarDay;

        if (currentTime != null) {
            // dateChanging keeps the frame callbacks from drawing while the streams stop.
            dateChanging = true;
            if (!date.equals(currentTime.format().substring(0, 10))) {
                playYear = selectedYear;
                playMonth = selectedMonth;
                playDay = selectedDay;
                queryHour = queryMinute = querySecond = 0;
                // stop the last playback
                stopRecordQueries(recordQueryId);
                stopPlayBacks(true);

                showStoppedState();
                dateChanging = false;
                if (channelInfos.size() > 0) {
                    uiHandler.sendEmptyMessage(12);
                    setPlaybackTime(selectedYear, selectedMonth, selectedDay, queryHour, queryMinute, querySecond, true);
                }
                playSpeedText.setText("");
            }
        }
    }

    /**
     * for portrait or landscape mode
     *      1, 2
     */
    private void applyWindowMode(int type) {
        // Surface zoom is reset in both orientations. Portrait shows the title, menus and bottom
        // bar; landscape hides them, goes fullscreen with the landscape toolbar and closes any
        // open dialogs and popups.
        for (VideoRenderState player : playerList) {
            SurfaceView surface = player.getSurfaceView();
            if (surface != null) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surface.getLayoutParams();
                params.height = FrameLayout.LayoutParams.MATCH_PARENT;
                params.width = FrameLayout.LayoutParams.MATCH_PARENT;
                params.setMargins(0, 0, 0, 0);
                surface.setLayoutParams(params);
            }
        }
        zoomed = false;
        if (type == Configuration.ORIENTATION_PORTRAIT) {
            navigationBar.setVisibility(View.VISIBLE);
            middleBar.setVisibility(View.VISIBLE);
            menuViewPager.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            fullScreenBar.setVisibility(View.GONE);

            playRateLayout.setVisibility(View.GONE);

            // recovery layout
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        } else if (type == Configuration.ORIENTATION_LANDSCAPE) {
            navigationBar.setVisibility(View.GONE);
            middleBar.setVisibility(View.GONE);
            menuViewPager.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            fullScreenBar.setVisibility(View.VISIBLE);
            playRateLayout.setVisibility(View.VISIBLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // 隐藏状态栏


            // release some pop view
            if (calendarDialog != null && calendarDialog.isShowing()) {
                calendarDialog.dismiss();
            }
            if (menuPopup != null && menuPopup.isShowing()) {
                menuPopup.dismiss();
            }
            if (overlayPopup != null && overlayPopup.isShowing()) {
                overlayPopup.dismiss();
            }
            if (datePickerDialog != null && datePickerDialog.isShowing()) {
                datePickerDialog.dismiss();
            }
            if (morePopup != null && morePopup.isShowing()) {
                morePopup.dismiss();
            }
        }
    }

    /**
     * Starts one window's stream over recordList from time to endTime. The window's resume point
     * is updated or added first, and the start is serialized on recordList. On success the 30 s
     * playback timeout is armed, the date label moves to time, and a speed other than normal is
     * sent right after the start.
     */
    private void startPlayback(int did, int channel, int streamType, LOGIC_TIME time, LOGIC_TIME endTime, ArrayList<LOGIC_RECORD_INFO> recordList, int viewIndex) {
        // time
        if (cutWindowData != null) {
            if (viewIndex < cutWindowData.size()) {//  如果不是新增的，则保留播放时间时间并更新停止时间
                HashMap<String, Object> map = cutWindowData.get(viewIndex);
                map.put("time", time);
                map.put("stopTime", System.currentTimeMillis());
            } else {
                HashMap<String, Object> map = new HashMap<>();
                map.put("did", did);
                map.put("channel", channel);
                map.put("streamType", streamType);
                map.put("time", time);
                map.put("stopTime", System.currentTimeMillis());
                cutWindowData.add(map);
            }
        }

        synchronized (recordList) {
            // Internal decoding is on for the main stream or when the decoder setting is 1.
            boolean ptzLock = allWindows || deviceInfo.getPriority() == 1;
            int state = logic.startPlayBack(did, channel, streamType,
                    time, endTime, recordList, ptzLock);
            Log.i("BackPlayerActivity", " backPlay()--  startPlayBack()  channel: " + channel + " time: " + time.format() + " state: " + state + " size: " + recordList.size());
            if (state >= 0) {
                isPlaying = true;
                playbackReady = true;

                if (viewIndex != -1) {
                    startSecondaryTimeout(viewIndex);
                }
                if (!allWindows && !playControlLayout.isEnabled()) {
                    uiHandler.sendEmptyMessage(8);
                }
                playbackPaused = false;

                // update playing back time
                Message msg = new Message();
                msg.obj = time.format();
                msg.what = 3;
                timeHandler.sendMessage(msg);

                if (playSpeed != 1.0F) {
                    int speed = speedToCode(playSpeed);
                    logic.controlPlayBack(did, channel, streamType, speed);
                    uiHandler.sendEmptyMessage(0);
                }
            }
        }
    }

    /**
     * Year and month picker over the record calendar, built once and shown again later with the
     * pickers reset from the header texts. Confirm writes the padded month and the year to the
     * header, moves the calendar and loads the month's marks. The dialog takes 80 % of the
     * calendar dialog's height and the full screen width.
     */
    private void showDatePicker() {
        AlertDialog dialog = null;
        View view = null;
        try {
            if (datePickerDialog != null) {
                if (yearPicker != null && monthPicker != null) {
                    setupPicker(yearPicker, yearList, yearText);
                    setupPicker(monthPicker, monthList, monthText);
                }
                if (!isFinishing()) {
                    datePickerDialog.show();
                }
                return;
            }
            int height = (int) (calendarDialog.getWindow().getAttributes().height * 0.8);
            view = LayoutInflater.from(m_context).inflate(R.layout.backplayer_date_check, null);
            dialog = new AlertDialog.Builder(m_context, R.style.backplayer_bottom_dialog).create();
            if (!isFinishing()) {
                dialog.show();
            }
            dialog.getWindow().setContentView(view);
            dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.color.white));
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.height = height;
            params.width = screenWidth;
            params.gravity = Gravity.BOTTOM;
            dialog.getWindow().setAttributes(params);
            // years
            if (yearList == null || yearList.size() == 0) {
                yearList = getYearList();
            }
            yearPicker = (EasyPickerView) view.findViewById(R.id.date_years);
            setupPicker(yearPicker, yearList, yearText);
            if (monthList == null || monthList.size() == 0) {
                monthList = getMonthList();
            }
            // months
            monthPicker = (EasyPickerView) view.findViewById(R.id.date_months);
            setupPicker(monthPicker, monthList, monthText);

            final AlertDialog finalDialog = dialog;
            TextView cancelBtn = (TextView) view.findViewById(R.id.date_cancel);
            TextView confirmBtn = (TextView) view.findViewById(R.id.date_confirm);
            cancelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (finalDialog != null && finalDialog.isShowing()) {
                        finalDialog.dismiss();
                    }
                }
            });

            confirmBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // get month
                    int index = monthPicker.getCurIndex();
                    String month = monthList.get(index);
                    // Example: "3" parses to 3 and is shown as "03".
                    int monthNum = MiscUtils.parseIntOrDefault(month, 1);
                    String monthStr = monthNum + "";
                    if (monthNum < 10) {
                        monthStr = "0" + monthStr;
                    }
                    monthText.setText(monthStr);

                    // get year
                    index = yearPicker.getCurIndex();
                    String year = yearList.get(index);
                    yearText.setText(year);
                    int yearInt = MiscUtils.parseIntOrDefault(year, 0);

                    // show calendar
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, yearInt);
                    calendar.set(Calendar.MONTH, monthNum - 1);
                    // The selected day is kept; Calendar is lenient by default, so day 31 in a
                    // 30-day month moves into the next month.
                    calendar.set(Calendar.DATE, selectedDay);
                    calendarView.setDate(calendar.getTime(), false);
                    calendarView.setVisibility(View.VISIBLE);
                    weekDayView.setVisibility(View.VISIBLE);
                    calendarMonth = monthNum;
                    if (calendarDeviceId > 0) {
                        loadCalendarDays(calendarDeviceId, calendarChannel, yearInt, monthNum, calendarView);
                    }
                    if (finalDialog != null && finalDialog.isShowing()) {
                        finalDialog.dismiss();
                    }
                }
            });
            datePickerDialog = dialog;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * get the start play time from the stored play records of the channel
     *
     * @param deviceId
     * @param channel
     * @param streamType
     * @return
     */
    private LOGIC_TIME getStartPlayTime2(int deviceId, int channel, int streamType) {
        // Resume time for a window: the stored time plus the wall-clock time since its stop. At
        // speed 2 the current time value is doubled before the stop time is subtracted, and at 0.5
        // it is halved. A result on another day falls back to the selected day at the query time.
        // With no stored entry, the currentTime object itself is returned. Example at speed 1:
        // stored 10:00:00, stopped 90 s ago, gives 10:01:30.
        LOGIC_TIME startPlayTime = new LOGIC_TIME();
        boolean isNew = false;
        try {
            if (cutWindowData.size() > 0) {
                for (HashMap<String, Object> map : cutWindowData) {
                    int did = (int) map.get("did");
                    int chl = (int) map.get("channel");
                    if (deviceId != did || chl != channel) {
                        continue;
                    }

                    long stopTime = (long) map.get("stopTime");
                    LOGIC_TIME stopPlayTime = (LOGIC_TIME) map.get("time");
                    Date date = dateFormat.parse(stopPlayTime.format());
                    long now = System.currentTimeMillis();
                    if (playSpeed == 2) {
                        now += now;

                    } else if (playSpeed == 0.5f) {
                        now = now / 2;
                    }
                    long play_time = date.getTime() + now - stopTime;

                    // 得到新的日期
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(play_time);
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH) + 1;
                    int day = calendar.get(Calendar.DATE);
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int minute = calendar.get(Calendar.MINUTE);
                    int second = calendar.get(Calendar.SECOND);

                    if (year != selectedYear || month != selectedMonth || day != selectedDay) {
                        year = selectedYear;
                        month = selectedMonth;
                        day = selectedDay;
                        hour = queryHour;
                        minute = queryMinute;
                        second = querySecond;
                    }
                    startPlayTime.year = year;
                    startPlayTime.month = month;
                    startPlayTime.day = day;
                    startPlayTime.hour = hour;
                    startPlayTime.minute = minute;
                    startPlayTime.second = second;
                    isNew = true;
                    break;
                }
                if (!isNew) {
                    startPlayTime = currentTime;
                }
            } else {
                startPlayTime = currentTime;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("BackPlayerActivity", " getStartPlayTime()  did：" + deviceId + " channel: " + channel + " time: " + startPlayTime.format());
        return startPlayTime;
    }

    /**
     * Pinch zoom of the SurfaceView through its layout size. Each step adds or removes a thirtieth
     * of the current size; growth is capped at maxViewWidth and maxViewHeight, and shrinking below
     * the default size returns to MATCH_PARENT. Margins keep the pinch centre roughly in place and
     * stay between minus half the extra size and 0. Example: default width 900 grows to 930, so
     * the left margin stays within -15 to 0.
     */
    private void zoomSurfaceView2(float scale, MotionEvent e, SurfaceView playView) {
        if (!zoomed) { // 如果上一次不是放大则重新初始化
            defaultViewWidth = playView.getWidth();
            defaultViewHeight = playView.getHeight();
            updateViewOffset(defaultViewWidth, defaultViewHeight);
        }
        if (playView != null) {
            boolean out = false;
            int mx = 0, my = 0;
            if (scale < 0) {
                mx = -playView.getWidth() / 30; //  缩小
                my = -playView.getHeight() / 30;
            } else if (scale > 0) {
                mx = playView.getWidth() / 30; //  放大
                my = playView.getHeight() / 30;
            }
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) playView.getLayoutParams();
            int nw = playView.getWidth() + mx;
            int nh = playView.getHeight() + my;
            if (scale > 0) {//  放大

                if (defaultViewWidth != 0 && nw > maxViewWidth) {//    不允许超过屏幕界限
                    nw = maxViewWidth;
                    out = true;
                }
                if (defaultViewHeight != 0 && nh > maxViewHeight) {
                    nh = maxViewHeight;
                    out = true;
                }
            }
            if (scale < 0) {//  缩小到非全屏
                if (defaultViewWidth != 0 && nw < defaultViewWidth) {
                    // -1 is MATCH_PARENT, the unzoomed size.
                    nw = -1;
                }
                if (defaultViewHeight != 0 && nh < defaultViewHeight) {
                    nh = -1;
                }
            }

            params.width = nw;
            params.height = nh;
            // (w - nw) /2 为每次可以左右移动的值
            int newOffsetX = (params.width - defaultViewWidth) / 2;
            int newOffsetY = (params.height - defaultViewHeight) / 2;

            int mOffsetX = params.leftMargin;
            int mOffsetY = params.topMargin;

            // The offset pass is skipped when the view is exactly twice its default size in either
            // direction.
            if (params.width != defaultViewWidth * 2 && params.height != defaultViewHeight * 2) { // X2 zoom

                // real touch point
                int centerX = (int) (e.getX(1) + e.getX(0)) / 2;
                int centerY = (int) (e.getY(1) + e.getY(0)) / 2;

                // temp view width
                int vWidth = playView.getWidth();
                int vHeight = playView.getHeight();
                //  获取原缩放点在放大的时候对应的位置
                if (vWidth - defaultViewWidth > 1) {
                    int oldCenterX = -params.leftMargin * vWidth / ((vWidth - defaultViewWidth) / 2);
                    if (oldCenterX > 0 && vWidth > 0) {
                        int leftX = defaultViewWidth * oldCenterX / vWidth;
                        if (leftX > centerX) {
                            centerX += (leftX - centerX) / 2;
                        } else {
                            centerX -= centerX - leftX;
                        }
                    }
                }
                if (vHeight - defaultViewHeight > 1) {
                    int oldCenterY = -params.topMargin * vHeight / ((vHeight - defaultViewHeight) / 2);
                    if (oldCenterY > 0 && vHeight > 0) {
                        int topY = defaultViewHeight * oldCenterY / vHeight;
                        if (topY > centerY) {
                            centerY += (topY - centerY) / 2;
                        } else {
                            centerY -= centerY - topY;
                        }
                    }
                }
                //  让图片保持恒定的缩放点
                if (defaultViewWidth != 0 && defaultViewHeight != 0) {
                    int cX = (centerX * nw / defaultViewWidth);//     缩放后点的坐标
                    int cY = (centerY * nh / defaultViewHeight);
                    Log.i("BackPlayActivity", " zoomSurfaceView()   relativeX: " + cX + " relativeY: " + cY);
                    if (!out && nw != 0 && nh != 0) {
                        if (centerX > defaultViewWidth / 2) {
                            mOffsetX = -(cX * newOffsetX / nw);
                        } else {
                            mOffsetX = -(cX * newOffsetX / nw);
                        }
                        if (centerY > defaultViewHeight / 2) {
                            mOffsetY  = -(cY * newOffsetY / nh);
                        } else {
                            mOffsetY = -(cY * newOffsetY / nh);
                        }
                    }
                }
                if (scale < 0) { //  缩小了
                    if (params.leftMargin == 0) {
                        mOffsetX = 0;
                    }
                    if (params.topMargin == 0) {
                        mOffsetY = 0;
                    }
                    if (params.leftMargin == (defaultViewWidth - vWidth) / 2) { // 原来小于默认大小，则恢复
                        mOffsetX = defaultViewWidth - nw;
                    }
                    if (params.topMargin == (defaultViewHeight - vHeight) / 2) {
                        mOffsetY = defaultViewHeight - nh;
                    }
                }
                if (mOffsetX > 0) {
                    mOffsetX = 0;
                }
                if (mOffsetY > 0) {
                    mOffsetY = 0;
                }
                if (Math.abs(mOffsetX) > newOffsetX) { // 超出X方向移动范围则限制
                    mOffsetX = -newOffsetX;
                }
                if (Math.abs(mOffsetY) > newOffsetY) { //  超出Y方向移动范围则限制
                    mOffsetY = -newOffsetY;
                }

                if (params.width == FrameLayout.LayoutParams.MATCH_PARENT && params.height ==  FrameLayout.LayoutParams.MATCH_PARENT) {
                    mOffsetX = mOffsetY = 0;
                }
                params.setMargins(mOffsetX, mOffsetY, params.rightMargin, params.bottomMargin);
                playView.setLayoutParams(params);
            }

            // Larger than the default size means zoomed, and the pager stops scaling; otherwise
            // the pager's scroll flags return to the page rules.
            if (params.width > defaultViewWidth || params.height > defaultViewHeight) {//  如果超过了默认大小则允许移动
                zoomed = true;
                slidePager.setScaling(false);
                slidePager.setScrollFlags(true, true, true);
            } else {
                zoomed = false;
                slidePager.setScaling(true);
                slidePager.setScrollFlags(true, true, true);
                if (windowLayoutMode == 0) {
                    slidePager.setScrollFlags(false, true, false);
                }
                if (windowLayoutMode == 3) {
                    slidePager.setScrollFlags(false, false, true);
                }
            }
        }
    }

    /**
     * Pans the current view by the drag distance. The same clamp as zooming applies: each margin
     * stays between minus half the extra size and 0. currentPlayer must be set.
     */
    private void panSurfaceView(float x, float y, float oldX, float oldY) {
        VideoRenderState player = currentPlayer;
        SurfaceView playView = player.getSurfaceView();
        if (playView != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) playView.getLayoutParams();

            int mOffsetX, mOffsetY;
            // Example: an extra width of 60 and a drag of -50 give a left margin of -30; a drag to
            // the right gives 0.
            mOffsetX = (int) (x - oldX);
            mOffsetY = (int) (y - oldY);
            if (mOffsetX > 0) {
                mOffsetX = 0;
            }
            if (mOffsetY > 0) {
                mOffsetY = 0;
            }
            if (Math.abs(mOffsetX) > (params.width - defaultViewWidth) / 2) {
                mOffsetX = -(params.width - defaultViewWidth) / 2;
            }
            if (Math.abs(mOffsetY) > (params.height - defaultViewHeight) / 2) {
                mOffsetY = -(params.height - defaultViewHeight) / 2;
            }
            params.setMargins(mOffsetX, mOffsetY, params.rightMargin, params.bottomMargin);
            playView.setLayoutParams(params);
        }
    }

    /**
     * First window whose device and session match, or null, looked up under playViewLock.
     */
    private VideoRenderState findPlayView(int deviceId, int channel) {
        VideoRenderState tempPlayView ;
        synchronized (playViewLock) {
            tempPlayView = null;
            for(VideoRenderState player : playerList) {
                if (deviceId == player.getDeviceId() && channel == player.getSessionId()) {
                    tempPlayView = player;
                    break;
                }
            }
        }
        return tempPlayView;
    }
    private PopupWindow overlayPopup;

    private int apiLevel;

    private int errorCodeA;
    private int errorCodeB;

    private int popupOffsetBase;
    private int popupItemWidth;
    private Handler decodeHandler2;
    private Handler calendarHandler2;

    // 选中的日期
    private int pickedYear;
    private int pickedMonth;
    private int pickedDay;

    /**
     * Record calendar buttons. Previous and next month move the calendar and reload its marks for
     * the current window, cancel closes it, the header opens the year and month picker, and today
     * applies today's date.
     */
    private class CalendarClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // 切换上一个月、下一个月、同时改变dayPicker中的数据
            switch (v.getId()) {
                case R.id.left_image: {
                    calendarView.setVisibility(View.VISIBLE);
                    weekDayView.setVisibility(View.VISIBLE);
                    Date date = calendarView.previousMonth();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH) + 1;

                    calendarYearText.setText("" + year);
                    String monthString = "" + month;
                    if (month < 10) {
                        monthString = "0" + monthString;
                    }
                    calendarMonthText.setText(monthString);

                    loadCalendarDays(deviceId, channelId, year, month, calendarView);
                }
                    break;

                case R.id.right_image: {
                    calendarView.setVisibility(View.VISIBLE);
                    weekDayView.setVisibility(View.VISIBLE);
                    Date date = calendarView.nextMonth();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH) + 1;

                    calendarYearText.setText("" + year);
                    String monthString = "" + month;
                    if (month < 10) {
                        monthString = "0" + monthString;
                    }
                    calendarMonthText.setText(monthString);

                    loadCalendarDays(deviceId, channelId, year, month, calendarView);
                }
                    break;
                case R.id.record_date_cancel:
                    calendarMarkHandler.sendEmptyMessage(1);
                    break;
                case R.id.calendar_text:
                    showDatePicker();
                    break;
                // Today: the header is set to this year and month, then refreshSelectedDate
                // applies today's day.
                case R.id.record_date_today: {
                    Calendar cal = Calendar.getInstance();
                    pickedYear = cal.get(Calendar.YEAR);
                    pickedMonth = cal.get(Calendar.MONTH) + 1;
                    calendarDay = cal.get(Calendar.DAY_OF_MONTH);

                    calendarYearText.setText("" + pickedYear);
                    String monthString = "" + pickedMonth;
                    if (pickedMonth < 10) {
                        monthString = "0" + monthString;
                    }
                    calendarMonthText.setText(monthString);

                    refreshSelectedDate();// 选择的日期为今天
                }

                    break;
            }
        }

    }

    /**
     * 显示码流dialog
     */
    private void showStreamPopup(int streamTypeFlag) {
        // Stream choice under the stream button: fluent sets streamType to 1, HD sets it to 0, and
        // either one restarts playback at the current position. The SD row is hidden and the
        // active stream is drawn blue. A full-screen backdrop is shown first and closed together
        // with the popup.
        showLoadingPopup();

        View contentView = getLayoutInflater().inflate(R.layout.select_stream, null);
        int w = DisplayUtils.dpToPx(m_context, 60.0);

        LinearLayout streamLayout = (LinearLayout) contentView.findViewById(R.id.flu_stream_layout);
        LinearLayout sdLayout = (LinearLayout) contentView.findViewById(R.id.sd_stream_layout);
        LinearLayout hdLayout = (LinearLayout) contentView.findViewById(R.id.hd_stream_layout);

        final ImageView fluImage = (ImageView) contentView.findViewById(R.id.flu_stream);
        ImageView sdImage = (ImageView) contentView.findViewById(R.id.sd_stream);
        ImageView hdImage = (ImageView) contentView.findViewById(R.id.hd_stream);

        sdLayout.setVisibility(View.GONE);
        fluImage.setImageResource(R.drawable.definition_gray);
        sdImage.setImageResource(R.drawable.definition_sd_gray);
        hdImage.setImageResource(R.drawable.definition_hd_gray);

        if (streamTypeFlag == 1) {
            fluImage.setImageResource(R.drawable.definition_blue);
        } else if (streamTypeFlag == 0) {
            hdImage.setImageResource(R.drawable.definition_hd_blue);
        }


        // The popup is twice the icon's width and 60 dp high, and it is shifted left by half the
        // icon.
        final PopupWindow pop = new PopupWindow(contentView, anchorImage.getWidth() * 2, w, true);
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        // Returning false leaves touch handling to the popup itself.
        pop.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        pop.setBackgroundDrawable(ContextCompat.getDrawable(m_context, R.drawable.lucency));
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (calendarPopup != null && calendarPopup.isShowing()) {
                    calendarPopup.dismiss();
                }
            }
        });
        pop.showAsDropDown(anchorImage, -anchorImage.getWidth() / 2, 0);
        streamLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                streamType = 1;
                restartPlayback();
                pop.dismiss();
            }
        });
        hdLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                streamType = 0;
                restartPlayback();
                pop.dismiss();
            }
        });

        menuPopup = pop;
    }

    /**
     * Restarts every window at the current position with streamType as its buffer size.
     * stopPlayBacks(false) keeps the stream players, and filterByChannel limits cached playback to
     * the current channel.
     */
    private void restartPlayback() {
        lastSeekTime = System.currentTimeMillis();
        filterByChannel = true;
        selectedYear = currentTime.year;
        selectedMonth = currentTime.month;
        selectedDay = currentTime.day;
        queryHour = currentTime.hour;
        queryMinute = currentTime.minute;
        querySecond = currentTime.second;
        stopPlayBacks(false);
        baseYear = selectedYear;
        baseMonth = selectedMonth;
        baseDay = selectedDay;
        showPlayingIcon();

        Message dataMessageXML = new Message();
        dataMessageXML.what = 4;
        dataMessageXML.obj = streamType;
        timeHandler.sendMessage(dataMessageXML);

        for (VideoRenderState state : playerList) {
            state.setBufferSize(streamType);
        }

        uiHandler.sendEmptyMessage(12);

        setPlaybackTime(baseYear, baseMonth, baseDay, queryHour, queryMinute, querySecond, true);
    }

    /**
     * 显示播放速率
     */
    private void showPlayRatePopup(float playSpeed, final LinearLayout speedImage) {
        // Speed choice popup offering 2, 1 or 0.5 through setPlaySpeed, with the active speed
        // drawn blue. It is sized from the measured content height and twice the stream icon's
        // width.
        showLoadingPopup();

        View contentView = getLayoutInflater().inflate(R.layout.backplayer_play_rate_layout, null);
        contentView.measure(0, 0);
        int h = contentView.getMeasuredHeight();

        final PopupWindow pop = new PopupWindow(contentView, streamIconWidth * 2, h, true);
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        pop.setBackgroundDrawable(ContextCompat.getDrawable(m_context, R.drawable.lucency));
        pop.showAsDropDown(speedImage, rateIconWidth / 3, 0);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (calendarPopup != null && calendarPopup.isShowing()) {
                    calendarPopup.dismiss();
                }
            }
        });

        ImageView fastPlay = (ImageView) contentView.findViewById(R.id.fast_play);
        fastPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPlaySpeed(2);
                pop.dismiss();
            }
        });
        ImageView normalPlay = (ImageView) contentView.findViewById(R.id.normal_play);
        normalPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPlaySpeed(1);
                pop.dismiss();
            }
        });
        ImageView slowPlay = (ImageView) contentView.findViewById(R.id.slow_play);
        slowPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPlaySpeed(0.5f);
                pop.dismiss();
            }
        });

        overlayPopup = pop;

        if (playSpeed == 2.0f) {
            fastPlay.setImageResource(R.drawable.backplayer_fast_blue_dialog);
        }
        if (playSpeed == 1.0f) {
            normalPlay.setImageResource(R.drawable.backplayer_normal_blue_dialog);
        }
        if (playSpeed == 0.5f) {
            slowPlay.setImageResource(R.drawable.backplayer_slow_blue_dialog);
        }
    }

    /**
     * 设置播放速率
     */
    private void setPlaySpeed(float playSpeed) {
        // Sends the new speed code to every window, twice when jumping straight between 2 and 0.5.
        // Example: from 2 to 0.5 sends code 2 twice; from 1 to 2 sends code 3 once. The icons
        // refresh through uiHandler case 0.
        int c;
        if (this.playSpeed == 2.0f && playSpeed == 0.5f) {
            c = 2;
        } else if (this.playSpeed == 0.5f && playSpeed == 2.0f) {
            c = 2;
        } else {
            c = 1;
        }
        this.playSpeed = playSpeed;

        uiHandler.sendEmptyMessage(0);
        int speed = speedToCode(this.playSpeed);
        for (int i = 0; i < c; i++) {
            for (VideoRenderState state : playerList) {
                int did = state.getDeviceId();
                int sessionId = state.getSessionId();
                int channel = state.getBufferSize();
                logic.controlPlayBack(did, sessionId, channel, speed);
            }
        }

    }

    /**
     * 播放器音频启动关闭
     */
    private void toggleAudio() {
        // Turning audio on creates and starts the 8000 Hz mono 16-bit AudioTrack on first use.
        // Turning it off only clears the flag: the track keeps running, and onPlayBackAudio stops
        // writing to it.
        if (!audioEnabled) {
            if (audioTrack == null) {
                int sampleRate = 8000;
                int bufSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufSize,
                        AudioTrack.MODE_STREAM);
                audioTrack.play();
            }

            uiHandler.sendEmptyMessage(14);
            audioEnabled = true;
        } else {
            uiHandler.sendEmptyMessage(13);
            audioEnabled = false;
        }
    }

    /**
     * 视频帧回调
     */
    private void onVideoFrame(final int deviceId,
                              final int channel,
                              int streamType,
                              LOGIC_TIME time,
                              LOGIC_VFRAME_INFO frameInfo,
                              byte[] data) {
        // Single-window frames. encodeType 1 uses the external decoder slot; other types use the
        // frame slot. A ready, live decoder gets the frame, and the GL view is swapped for the
        // SurfaceView. A missing or dead decoder clears its slot, switches the logic layer's
        // decoding mode and shows the GL view. The window's resume point is updated afterwards.
        VideoRenderState state = findPlayView(deviceId, channel);
        if (state != null) {
            final int position = playerList.indexOf(state);
            boolean initialized = false;
            VideoDecoder videoDecoder = null;

            if (frameInfo.encodeType == 1) {
                initialized = state.isInitialized();
                videoDecoder = state.getExternalListener();
            } else {
                initialized = state.isRecording();
                videoDecoder = state.getFrameListener();
            }

            if (initialized) {// 解码器状态正常
                if (videoDecoder != null && videoDecoder.isAlive()) {
                    videoDecoder.decodeFrame(data, data.length);
                    requestRedraw(position);

                    GLSurfaceView glSurfaceView = state.getGlSurfaceView();
                    if (glSurfaceView != null && glSurfaceView.getVisibility() == View.VISIBLE) {
                        Message msg = new Message();
                        msg.obj = position;
                        msg.what = 0;
                        playViewHandler.sendMessage(msg);
                    }
                } else {// 解码器已销毁/未创建，直接关闭
                    if (frameInfo.encodeType == 1) {
                        state.setInitialized(false);
                    } else {
                        state.setRecording(false);
                    }
                    logic.switchDecoder(1, deviceId, channel, streamType, true);

                    Message msg = new Message();
                    msg.obj = position;
                    msg.what = 1;
                    playViewHandler.sendMessage(msg);
                }
            }
        }

        // The resume point is updated only for frames with data on the window's own stream.
        if (state != null && state.getBufferSize() == streamType) {
            if (data.length > 0) {
                boolean buffered = false;
                for (HashMap<String, Object> map : cutWindowData) {
                    int deviceId1 = (Integer) map.get("did");
                    int channel1 = (Integer) map.get("channel");
                    int streamType1 = (Integer) map.get("streamType");

                    if (deviceId == deviceId1 && channel == channel1 && streamType == streamType1) {
                        map.put("time", time);
                        map.put("stopTime", System.currentTimeMillis());
                        buffered = true;
                    }
                }
                if (!buffered) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("did", deviceId);
                    map.put("channel", channel);
                    map.put("streamType", streamType);
                    map.put("time", time);
                    map.put("stopTime", System.currentTimeMillis());
                    cutWindowData.add(map);
                }
            }
        }
    }

    /**
     * Builds four Timers for the no-record timeouts and four for the playback timeouts, one of
     * each per window.
     */
    private void initTimers() {
        for (int i = 0; i < 4; i++) {
            Timer timer = new Timer();
            loadingTimers.add(timer);
        }
        for (int i = 0; i < 4; i++) {
            Timer timer = new Timer();
            timeoutTimers.add(timer);
        }
    }

    /**
     * Arms window index's 30 s no-record timeout. addRecords cancels it when a batch arrives for
     * an empty entry; otherwise uiHandler case 1 marks the window as having no video.
     */
    private void startTimeout(final int index) {
        Timer timer = loadingTimers.get(index);
        if (timer != null) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = index;
                    uiHandler.sendMessage(msg);
                }
            }, 30000L);
        }
    }

    /**
     * Arms the 30 s playback timeout. The window's first frame cancels it through timerHandler
     * case 1; otherwise uiHandler case 16 marks the window as timed out.
     */
    private void startSecondaryTimeout(final int index) {
        if (index < timeoutTimers.size()) {
            Timer timer = timeoutTimers.get(index);
            if (timer != null) {
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = 16;
                        msg.obj = index;
                        uiHandler.sendMessage(msg);
                    }
                }, 30000L);
            }
        }
    }

    /**
     * A GLES 2 view with its own renderer that draws only on request (RENDERMODE_WHEN_DIRTY). Both
     * are stored at the window's index.
     */
    private void initGlView(int viewId) {
        GLSurfaceView glView = (GLSurfaceView) findViewById(viewId);
        YuvFrameRenderer renderer = new YuvFrameRenderer(glView);

        glView.setEGLContextClientVersion(2);
        glView.setRenderer(renderer);
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        glViewList.add(glView);
        renderers.add(renderer);
    }

    /**
     * Attaches window position's GL view and renderer to state; position must be 0 to 3.
     */
    private void bindGlView(VideoRenderState state, int position) {
        GLSurfaceView glView = glViewList.get(position);
        YuvFrameRenderer renderer = renderers.get(position);
        state.setGlSurfaceView(glView);
        state.setYuvRenderer(renderer);
    }

    /**
     * Creates the surface decoder when the window's SurfaceView surface exists and releases it
     * when the surface goes away. The window's encode type picks the external slot (type 1) or the
     * frame slot and sets the matching ready flag under the window's frameLock.
     */
    private class DecoderSurfaceCallback implements SurfaceHolder.Callback {
        private VideoRenderState player;
        private VideoDecoder decoder;

        DecoderSurfaceCallback(VideoRenderState player) {
            this.player = player;
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (player != null) {
                player.frameLock.lock();
                int codeType = player.getOrientation();

                // A decoder is created only above SDK 15; below that, the slot gets null.
                if (sdkVersion > 15) {
                    decoder = new VideoDecoder(holder.getSurface(), codeType);
                }
                if (codeType == 1) {
                    player.setExternalListener(decoder);
                    player.setInitialized(true);
                } else {
                    player.setFrameListener(decoder);
                    player.setRecording(true);
                }

                Log.i("BackPlayerActivity", "hardDecoder:  surfaceCreated()  codeType: "+codeType);

                player.frameLock.unlock();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (decoder != null) {
                decoder.release();
                decoder = null;
            }
        }
    }

    /**
     * Full-screen backdrop popup, created once and shown again on each call, placed under the
     * stream and speed popups.
     */
    private void showLoadingPopup() {
        if (calendarPopup == null) {
            streamBackView = getLayoutInflater().inflate(R.layout.select_stream_back, null);
            calendarPopup = new PopupWindow(streamBackView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            calendarPopup.showAtLocation(streamBackView, Gravity.BOTTOM, 0, 0);
        } else {
            calendarPopup.showAtLocation(streamBackView, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Single-window mode only. A full-size SurfaceView is inserted at child 0 of the selected
     * window's container, given its decoder callback and size listener, and stored in the window
     * state. With the priority setting 1, the GL view is shown instead.
     */
    private void attachSurfaceView() {
        if (!allWindows) {
            if (playerList != null && playerList.size() > 0) {
                if (selectedWindow != -1) {
                    FrameLayout container = channelContainers.get(selectedWindow);
                    VideoRenderState state = playerList.get(selectedWindow);
                    SurfaceView surfaceView = new SurfaceView(this);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                    layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
                    surfaceView.setLayoutParams(layoutParams);
                    surfaceView.getHolder().addCallback(new DecoderSurfaceCallback(state));

                    SurfaceSizeListener listener = new SurfaceSizeListener(state, surfaceView);
                    surfaceView.getViewTreeObserver().addOnPreDrawListener(listener);
                    container.addView(surfaceView, 0);
                    state.setSurfaceView(surfaceView);

                    if (deviceInfo.getPriority() == 1) {
                        if (surfaceView.getVisibility() == View.VISIBLE) {
                            surfaceView.setVisibility(View.GONE);
                        }

                        GLSurfaceView glView = state.getGlSurfaceView();
                        if (glView != null && glView.getVisibility() == View.GONE) {
                            glView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Hides the window's loading overlay through uiHandler case 4. It posts only while the overlay
     * is still visible, so later frames post nothing.
     */
    private void requestRedraw(int position) {
        if (position < loadingLayouts.size()) {
            RelativeLayout loadingLayout = loadingLayouts.get(position);
            if (loadingLayout.getVisibility() == View.VISIBLE) {
                Message msg = new Message();
                msg.obj = position;
                msg.what = 4;
                uiHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Selects the entry equal to the target text read as a number. Example: "03" parses to 3 and
     * matches "3" in the month list; with no match, index -1 is selected.
     */
    private void setupPicker(EasyPickerView pickerView, ArrayList<String> dataList, TextView target) {
        pickerView.setMaxShowNum(true);
        pickerView.setDataList(dataList);
        pickerView.setSelectedIndex(dataList.indexOf("" + MiscUtils.parseIntOrDefault(target.getText().toString(), 1)));
    }

    /**
     * Stores the given size and, when it changed, grows it by 10 % with truncation, 10 ×
     * (3·baseScaleY − baseScaleX) times, using renderer 0. Example: base scales 1 and 1 give 20
     * steps, so 100 becomes 110, 121, 133 and so on.
     */
    private void updateViewOffset(int errA, int errB) {
        YuvFrameRenderer renderer = renderers.get(0);
        float t = 3 * renderer.baseScaleY;
        if (errorCodeA != errA || errorCodeB != errB) {
            errorCodeA = errA;
            errorCodeB = errB;

            float x = t - renderer.baseScaleX;
            if (x > 0) {
                for (int i = 0; i < 10 * x; i++) {
                    double a = errorCodeA;
                    errorCodeA = (int) (a + a * 0.1);
                    double b = errorCodeB;
                    errorCodeB = (int) (b + b * 0.1);
                }
            }
        }
    }

    /**
     * Maps 0.5 to 2, 1 to 0 and 2 to 3; any other speed gives 0.
     */
    private int speedToCode(float speed) {
        int speedCode = 0;
        if (speed == 0.5f) {
            speedCode = 2;
        } else if (speed == 1) {
            speedCode = 0;
        } else if (speed == 2) {
            speedCode = 3;
        }
        return speedCode;
    }

    /**
     * Server state changes need no action here.
     */
    @Override
    public void onServerStateChange(LOGIC_SERVER_STATE serverState) {
    }

    private ArrayList<HashMap<String, Object>> mapListC;

    private int countHJ;
    private boolean isFlagU;
    private int indexV;

    private TextView labelE;
    LinearLayout controlLayoutL;

    /**
     * Playback control click handling
     */
    private class ControlClickListener implements View.OnClickListener {
        /**
         * Menu and landscape toolbar buttons. Most actions need the current window to have shown a
         * frame (errorCode 1) and refuse while a clip runs.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backplayer_land_fast:
                    if (currentPlayer.getErrorCode() != 1) {
                        return;
                    }
                    if (isClipping) {
                        DialogUtils.showAlert(m_context, R.string.playback_clipping);
                        return;
                    }
                    if (!isPlaying) {
                        return;
                    }
                    // Fast from speed 1 goes to 2 with code 3 through slowForward; from 0.5 it
                    // returns to 1; at 2 nothing changes.
                    if (playSpeed == 1.0f) {
                        OperationLogger.report(OperationType.PLAYBACK_SPEED);
                        slowForward();
                        playSpeedText.setText(R.string.playerview_realplayer_tool_quick);
                        playRateText.setText(R.string.playerview_realplayer_tool_quick);
                        playSpeed = 2.0f;
                    } else if (playSpeed == 0.5f) {
                        resumePlayback();
                        playSpeed = 1.0f;
                        playSpeedText.setText(R.string.playerview_realplayer_tool_play);
                        playRateText.setText("");
                    }
                    uiHandler.sendEmptyMessage(0);
                    break;
                case R.id.backview_control_photo:
                case R.id.backplayer_land_photo:
                    if (currentPlayer.getErrorCode() != 1) {
                        return;
                    }

                    OperationLogger.report(OperationType.PLAYBACK_SCREENSHOT);


                    // Snapshots are taken from the next video frame. From SDK 23 storage
                    // permission is needed, and a grant for request 1 arms the capture.
                    if (isPlaying) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {  // 23
                            pendingCapture = true;
                        }else if(PermissionHelper.hasPermission(m_context, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                            pendingCapture = true;
                        }else{
                            permissionHelper.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);
                        }
                    } else {
                        ToastUtils.showToastResource(R.string.playerview_HUDMsg_photoFail);
                    }
                    break;
                case R.id.backview_control_record:
                case R.id.backplayer_land_record:
                    if (currentPlayer.getErrorCode() != 1) {
                        return;
                    }
                    if (isClipping) {
                        DialogUtils.showAlert(m_context, R.string.playback_clipping);
                        return;
                    }

                    OperationLogger.report(OperationType.PLAYBACK_RECORD);
                    // A grant for request 0 starts the recording in onRequestPermissionsResult.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        toggleRecording();
                    } else if(PermissionHelper.hasPermission(m_context, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                        toggleRecording();
                    }else{
                        permissionHelper.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
                    }

                    break;
                case R.id.backview_control_voice:
                    if (currentPlayer.getErrorCode() != 1) {
                        return;
                    }

                    if (isClipping) {
                        DialogUtils.showAlert(m_context, R.string.playback_clipping);
                        return;
                    }
                    OperationLogger.report(OperationType.REAL_VOICE);
                    toggleAudio();
                    break;
                case R.id.backview_control_rate:
                    // The rate popup opens while playing: in the grid at once, in single mode only
                    // after the window shows frames.
                    if(isPlaying){
                        if(allWindows){
                            showPlayRatePopup(playSpeed, rateLayout);
                        }else if(currentPlayer.getErrorCode() == 1){
                            showPlayRatePopup(playSpeed, rateLayout);
                        }
                    }
                    break;
                case R.id.backview_control_rate02:
                    if(isPlaying){
                        if(allWindows){
                            showPlayRatePopup(playSpeed, rateLayout02);
                        }else if(currentPlayer.getErrorCode() == 1){
                            showPlayRatePopup(playSpeed, rateLayout02);
                        }
                    }
                    break;
                case R.id.backplayer_land_slow:
                    if (currentPlayer.getErrorCode() != 1) {
                        return;
                    }
                    if (isClipping) {
                        DialogUtils.showAlert(m_context, R.string.playback_clipping);
                        return;
                    }

                    if (!isPlaying) {
                        return;
                    }

                    // Slow from speed 1 goes to 0.5 with code 2 through fastForward; from 2 it
                    // returns to 1.
                    if (playSpeed == 1.0f) {
                        OperationLogger.report(OperationType.PLAYBACK_FRAME_PLAY);
                        fastForward();
                        playSpeedText.setText(R.string.playerview_realplayer_tool_slow);
                        playRateText.setText(R.string.playerview_realplayer_tool_slow);
                        playSpeed = 0.5f;
                    } else if (playSpeed == 2.0f) {
                        resumePlayback();
                        playSpeed = 1.0f;
                        playSpeedText.setText(R.string.playerview_realplayer_tool_play);
                        playRateText.setText("");
                    }
                    uiHandler.sendEmptyMessage(0);
                    break;

                case R.id.backview_control_cut:// Clip
                    if (currentPlayer.getErrorCode() != 1) {
                        return;
                    }
                    if (isClipping) {
                        DialogUtils.showAlert(m_context, R.string.playback_clipping);
                        return;
                    }
                    if (!isPlaying) {
                        return;
                    }
                    OperationLogger.report(OperationType.PLAYBACK_CUT);
                    // The timeline is locked while the clip runs.
                    timeScrollView.setScroll(false);
                    // Clip
                    startPlayback();
                    break;
                case R.id.backview_control_pause:// Pause
                    if (currentPlayer.getErrorCode() != 1) {
                        return;
                    }
                    if (isClipping) {
                        DialogUtils.showAlert(m_context, R.string.playback_clipping);
                        return;
                    }
                    // Pause
                    if (isPlaying) {
                        isPlaying = false;
                        playSpeedText.setText(R.string.playerview_realplayer_tool_stop);
                        playRateText.setText(R.string.playerview_realplayer_tool_stop);
                        OperationLogger.report(OperationType.PLAYBACK_STOP_PLAY);
                        playIcon.setImageResource(R.drawable.play_blue);
                        playText.setText(R.string.playerview_realplayer_tool_play);
                        playText.setTextColor(getResources().getColor(R.color.fun_headcolor));
                        // Stop playback
                        stopPlayback();
                    }
                    // Recover playback
                    else {
                        isPlaying = true;
                        OperationLogger.report(OperationType.PLAYBACK_START_PLAY);
                        playIcon.setImageResource(R.drawable.suspend);
                        playText.setText(R.string.playerview_realplayer_tool_stop);
                        playText.setTextColor(getResources().getColor(R.color.play_text_color));
                        resumePlayback();
                        uiHandler.sendEmptyMessage(0);
                    }
                    break;

                case R.id.backview_control_stop02:// Stop
                case R.id.backview_control_stop:// Stop
                    // Clipping
                    if (isClipping) {
                        DialogUtils.showAlert(m_context, R.string.playback_clipping);
                        return;
                    }
                    if (isRecording) {
                        DialogUtils.showAlert(m_context, R.string.alertMsg39);
                        return;
                    }
                    // Stop clears the session completely: streams, windows, resume points,
                    // timeline cache and saved preferences. Every window then shows an empty
                    // overlay.
                    dateChanging = true;
                    isPlaying = false;

                    timeScrollView.clearTimeData();
                    timeScrollView.invalidate();

                    stopPlayBacks(true);

                    playerList.clear();
                    cutWindowData.clear();
                    channelInfos.clear();
                    cacheList.clear();
                    // With the preferences cleared, the next start has no session to restore.
                    prefsEditor.clear().commit();

                    playSpeedText.setText("");
                    titleText.setText("");
                    playRateText.setText("");

                    playSpeed = 1.0f;
                    uiHandler.sendEmptyMessage(0);
                    uiHandler.sendEmptyMessage(9);
                    updateSlideItemTypes();
                    bindSlideViews();
                    showStoppedState();
                    showAllOverlays();
                    dateChanging = false;
                    break;

                case R.id.backview_control_stream:// Streaming mode
                    // Current player is invalid
                    if (currentPlayer == null || currentPlayer.getDeviceId() <= 0) {
                        return;
                    }
                    // Clipping
                    if (isClipping) {
                        DialogUtils.showAlert(m_context, R.string.playback_clipping);
                        return;
                    }
                    // Recording
                    if (isRecording) {
                        DialogUtils.showAlert(m_context, R.string.alertMsg39);
                        return;
                    }

                    long dstTime02 = System.currentTimeMillis();
                    if (deviceId <= 0 && filterByChannel && dstTime02 - lastSeekTime >= 1500) {
                        return;
                    }
                    // Streaming mode
                    int streamType = currentPlayer.getBufferSize();
                    showStreamPopup(streamType);
                    break;
                case R.id.iv_playback_cut_close:
                    closeClipPanel();
                    // The video covers are refreshed (type 0) once the clip panel is closed.
                    MediaCoverCache.getInstance(m_context).refreshAsync(0);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Pager callbacks for swiping between windows. A swipe fills the slide pages and pauses touch
     * handling; coming to rest on another page makes that page the selected window.
     */
    private class PageSlideListener implements IndexViewPager.ChangeViewCallback {

        @Override
        public void onSlideStart() {
            uiHandler.sendEmptyMessage(7);
            firstLoad = false;
            slidePager.setScaling(true);
            slidePager.setScrollFlags(true, true, true);
        }

        @Override
        public void onScrollIdle(int pageNo) {

            firstLoad = true;
            // Same page as before: only the slide types are refreshed.
            if (currentPage == selectedWindow) {
                updateSlideItemTypes();
                clearLoadedSlides();
                return;
            }

            if (currentPage != selectedWindow) {
                // Only the new page's container stays visible.
                for (FrameLayout temp : channelContainers) {
                    if (channelContainers.indexOf(temp) == currentPage) {
                        temp.setVisibility(View.VISIBLE);
                    } else {
                        temp.setVisibility(View.GONE);
                    }
                }

                refreshSlideAt(currentPage);
            }

            clearLoadedSlides();
        }

        @Override
        public void onScrollStart(int pageNo, boolean isSlideLeftOrRight) {

            slidePager.setScaling(true);

        }

        @Override
        public void onPageSelected(int pageNo, boolean isSlideLeftOrRight, boolean isLoad) {

            currentPage = pageNo;
        }


        @Override
        public void onPageScrolling(int pageNo) {

            currentPage = pageNo;

            slidePager.setScaling(true);

            // Pages 0 and 3 are the ends of the pager and get their own scroll flags.
            if (currentPage == 0) {
                slidePager.setScrollFlags(false, true, false);
            }
            if (currentPage == 3) {
                slidePager.setScrollFlags(false, false, true);
            }

            clearLoadedSlides();
        }
    }

    /**
     * Taps on the window views. A second down on the same view within 350 ms is a double tap and
     * switches layout; a single tap on another window selects it. Both are refused while
     * recording, and nothing happens during a clip.
     */
    private class PageTouchListener implements View.OnTouchListener {
        private Lock mLock = new ReentrantLock();

        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            final int action = ev.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    doubleTapState = 0;
                    break;
                case MotionEvent.ACTION_DOWN:
                    doubleTapState = 0;
                    if (System.currentTimeMillis() - lastClickTime < 350 && (v.getId() == indexV)) {
                        // Double-click on the same view
                        doubleTapState = 3;
                    }
                    lastClickTime = System.currentTimeMillis();
                    indexV = v.getId();
                    break;
                case MotionEvent.ACTION_UP:
                    mLock.lock();
                    if (isClipping) {
                        return true;
                    }
                    int index = channelContainers.indexOf(v);// Get window number
                    // Double-click
                    if (doubleTapState == 3) {
                        if (isRecording) {
                            DialogUtils.showAlert(m_context, R.string.alertMsg39);
                            return true;
                        }
                        selectedWindow = index;
                        onWindowSelected(index);// Select window
                        mLock.unlock();
                        break;
                    }
                    if (selectedWindow != index) {
                        if (isRecording) {
                            DialogUtils.showAlert(m_context, R.string.alertMsg39);
                            return true;
                        }
                        selectedWindow = index;
                        selectWindow(index);
                    }
                    break;
            }
            return true;
        }
    }


    /**
     * Routes pager touches to handleTouch when no swipe is running, after setting whether the
     * pager may scale and scroll. Returning false lets the pager handle the touch as well.
     */
    private class ScaleTouchListener implements View.OnTouchListener {
        private Lock mLock = new ReentrantLock();

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (firstLoad) {
                if (currentPlayer != null && currentPlayer.getYuvRenderer() != null && !allWindows) {

                    // Pager scaling stays allowed unless recording, clipping, isFlagX or a countHJ
                    // of 2 say otherwise.
                    if (!isFlagX && !isRecording && !isClipping && countHJ != 2) {

                        slidePager.setScaling(true);
                        slidePager.setScrollFlags(true, true, true);

                        if (currentPage == 0) {
                            slidePager.setScrollFlags(false, true, false);
                        }
                        if (currentPage == 3) {
                            slidePager.setScrollFlags(false, false, true);
                        }

                    } else {

                        slidePager.setScaling(false);
                        slidePager.setScrollFlags(true, true, true);

                    }
                } else {

                    slidePager.setScaling(true);

                    if (currentPage == 0) {
                        slidePager.setScrollFlags(false, true, false);
                    }
                    if (currentPage == 3) {
                        slidePager.setScrollFlags(false, false, true);
                    }
                }

                // With no channels, every scroll flag is cleared.
                if (channelInfos.size() == 0) {
                    slidePager.setScaling(true);
                    slidePager.setScrollFlags(false, false, false);
                }


                handleTouch(event, v, mLock);
            }
            return false;
        }

    }

    /**
     * One page per window for the swipe pager. A page shows its window's state only while a
     * swipe runs: bindSlideView fills it and clearLoadedSlides empties it again, so the video
     * windows underneath stay visible.
     */
    private void createSlideViews() {
        slideViews.clear();
        for (int i = 0; i < channelCount; i++) {
            TextView slide = new TextView(m_context);
            slide.setGravity(Gravity.CENTER);
            slide.setTextColor(Color.WHITE);
            slideViews.add(slide);
        }
    }

    /**
     * Every window starts as type 3 (no channel).
     */
    private void resetSlideItems() {
        // Refills displayList with one entry per window.
        displayList.clear();
        for (int i = 0; i < channelCount; i++) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("type", 3);
            displayList.add(item);
        }
    }

    /**
     * Windows without a device become type 3. A window that gets a device again starts as type 0
     * (loading); types 2 (no video) and 4 (timeout) are kept.
     */
    private void updateSlideItemTypes() {
        // Keeps displayList in step with playerList after windows gain or lose devices.
        for (int i = 0; i < displayList.size(); i++) {
            HashMap<String, Object> item = displayList.get(i);
            boolean hasDevice = i < playerList.size() && playerList.get(i).getDeviceId() > 0;
            if (!hasDevice) {
                item.put("type", 3);
            } else if ((Integer) item.get("type") == 3) {
                item.put("type", 0);
            }
        }
    }

    /**
     * Draws a black page with the text for its type; type 3 and unknown types show no text.
     * Out-of-range indexes are ignored.
     */
    private void bindSlideView(int index) {
        if (index >= slideViews.size() || index >= displayList.size()) {
            return;
        }
        TextView slide = (TextView) slideViews.get(index);
        int type = (Integer) displayList.get(index).get("type");
        slide.setBackgroundColor(Color.BLACK);
        switch (type) {
            case 0:
                slide.setText(R.string.video_layout_loading);
                break;
            case 2:
                slide.setText(R.string.playerview_detailtext_chnNoVideo);
                break;
            case 4:
                slide.setText(R.string.playback_play_timeout);
                break;
            default:
                slide.setText("");
                break;
        }
    }

    /**
     * Redraws the page of every window.
     */
    private void bindSlideViews() {
        for (int i = 0; i < slideViews.size(); i++) {
            bindSlideView(i);
        }
    }

    /**
     * Empties every slide and makes its background transparent.
     */
    private void clearLoadedSlides() {
        for (View slide : slideViews) {
            ((TextView) slide).setText("");
            slide.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * The page a swipe settled on becomes the selected window.
     */
    private void refreshSlideAt(int page) {
        // Keeps the field and the selection logic in step.
        selectedWindow = page;
        selectWindow(page);
    }

    /**
     * Every window shows its overlay again, without progress or text.
     */
    private void showAllOverlays() {
        // Used by the stop button once every window has been cleared.
        for (int i = 0; i < loadingLayouts.size(); i++) {
            loadingLayouts.get(i).setVisibility(View.VISIBLE);
            loadingBars.get(i).setVisibility(View.GONE);
            loadingTexts.get(i).setVisibility(View.GONE);
        }
    }

    /**
     * Moves every playing window to the time given as "yyyy-MM-dd HH:mm:ss".
     */
    private void seekToDate(String dateString) {
        // Fixed positions of "yyyy-MM-dd HH:mm:ss", so the text must hold at least 19 characters.
        // Windows without a device are skipped.
        LOGIC_TIME time = new LOGIC_TIME();
        time.year = MiscUtils.parseIntOrDefault(dateString.substring(0, 4), 0);
        time.month = MiscUtils.parseIntOrDefault(dateString.substring(5, 7), 0);
        time.day = MiscUtils.parseIntOrDefault(dateString.substring(8, 10), 0);
        time.hour = MiscUtils.parseIntOrDefault(dateString.substring(11, 13), 0);
        time.minute = MiscUtils.parseIntOrDefault(dateString.substring(14, 16), 0);
        time.second = MiscUtils.parseIntOrDefault(dateString.substring(17, 19), 0);
        for (VideoRenderState playView : playerList) {
            if (playView.getDeviceId() > 0) {
                seekPlayBack(playView.getDeviceId(), playView.getSessionId(), playView.getBufferSize(), time);
            }
        }
    }

    /**
     * Stops the record queries tagged with queryId on every window.
     */
    private void stopRecordQueries(int queryId) {
        // Windows without a device are skipped.
        for (VideoRenderState playView : playerList) {
            if (playView.getDeviceId() > 0) {
                logic.stopQueryRecord(playView.getDeviceId(), playView.getSessionId(),
                        playView.getBufferSize(), queryId);
            }
        }
    }

    /**
     * Closes the clip overlay; a clip still running is ended as a failed one.
     */
    private void closeClipPanel() {
        // Message 3 deletes the partial file and resumes normal playback.
        loadingLayout.setVisibility(View.GONE);
        controlLayout.setClickable(true);
        if (isClipping) {
            decodeHandler.sendEmptyMessage(3);
        }
    }

    /**
     * Years from 2000 to the current one, without padding.
     */
    private ArrayList<String> getYearList() {
        ArrayList<String> years = new ArrayList<String>();
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        for (int year = 2000; year <= thisYear; year++) {
            years.add("" + year);
        }
        return years;
    }

    /**
     * Months 1 to 12 without padding, which setupPicker matches after parsing the header text.
     */
    private ArrayList<String> getMonthList() {
        ArrayList<String> months = new ArrayList<String>();
        for (int month = 1; month <= 12; month++) {
            months.add("" + month);
        }
        return months;
    }

    /**
     * Asks the device which days of the month hold records and marks them on the calendar. The
     * answer is a bit mask, bit 0 for day 1; a negative answer means no data.
     */
    private void loadCalendarDays(final int did, final int channel, final int year, final int month,
                                  final CalendarView calendarView) {
        // Runs off the UI thread with the global streamType; the marks go back through
        // calendarMarkHandler.
        new Thread() {
            @Override
            public void run() {
                LOGIC_INT monthValue = new LOGIC_INT();
                monthValue.value = month;
                int days = logic.getMonthRecord(did, channel, streamType, year, monthValue);
                if (days < 0) {
                    calendarMarkHandler.sendEmptyMessage(1);
                    return;
                }
                JSONArray marks = new JSONArray();
                try {
                    // Builds 32 entries with day 0 unmarked. Example: a mask of 5 marks days 1 and
                    // 3.
                    for (int day = 0; day <= 31; day++) {
                        JSONObject mark = new JSONObject();
                        mark.put("" + day, day > 0 && (days & (1 << (day - 1))) != 0 ? 1 : 0);
                        marks.put(mark);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("year", year);
                map.put("month", month);
                map.put("days", marks);
                map.put("calendarView", calendarView);
                Message msg = new Message();
                msg.what = 0;
                msg.obj = map;
                calendarMarkHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 录像日期: the month calendar of the current window's records; a tapped day is played.
     */
    private void showRecordDateDialog() {
        // Builds the dialog once. Each time it is shown it moves to the selected date and, for a
        // bound window, loads that month's marks. The header texts double as yearText and
        // monthText for refreshSelectedDate.
        if (calendarDialog == null) {
            View view = LayoutInflater.from(m_context).inflate(R.layout.backplayer_record_date, null);
            calendarView = (CalendarView) view.findViewById(R.id.record_calendar);
            weekDayView = (WeekDayView) view.findViewById(R.id.record_weekday);
            calendarTextLayout = (LinearLayout) view.findViewById(R.id.calendar_text);
            calendarYearText = (TextView) view.findViewById(R.id.calendar_year_text);
            calendarMonthText = (TextView) view.findViewById(R.id.calendar_month_text);
            yearText = calendarYearText;
            monthText = calendarMonthText;
            CalendarClickListener listener = new CalendarClickListener();
            view.findViewById(R.id.left_image).setOnClickListener(listener);
            view.findViewById(R.id.right_image).setOnClickListener(listener);
            view.findViewById(R.id.record_date_cancel).setOnClickListener(listener);
            view.findViewById(R.id.record_date_today).setOnClickListener(listener);
            calendarTextLayout.setOnClickListener(listener);
            calendarView.setOnItemClickListener(new CalendarView.OnItemClickListener() {
                @Override
                public void onDateSelected(Date date) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    // The tapped day becomes calendarDay; the year and month come from the header.
                    calendarDay = cal.get(Calendar.DAY_OF_MONTH);
                    calendarDialog.dismiss();
                    refreshSelectedDate();
                }
            });
            calendarDialog = new AlertDialog.Builder(m_context).create();
            calendarDialog.setView(view);
        }
        calendarDeviceId = deviceId;
        calendarChannel = channelId;
        calendarMonth = selectedMonth;
        calendarDay = selectedDay;
        calendarYearText.setText("" + selectedYear);
        calendarMonthText.setText((selectedMonth < 10 ? "0" : "") + selectedMonth);
        Calendar cal = Calendar.getInstance();
        cal.set(selectedYear, selectedMonth - 1, selectedDay);
        calendarView.setDate(cal.getTime(), true);
        if (deviceId > 0) {
            loadCalendarDays(deviceId, channelId, selectedYear, selectedMonth, calendarView);
        }
        if (!isFinishing()) {
            calendarDialog.show();
        }
    }
}
