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
import com.valbevan.vssmobile.permission.PermissionHelper;
import com.valbevan.vssmobile.utils.AppPreferences;
import com.valbevan.vssmobile.utils.ScaleScrollView;
import com.valbevan.vssmobile.view.CalendarView;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;
import com.valbevan.vssmobile.view.EasyPickerView;
import com.valbevan.vssmobile.view.WeekDayView;
import com.valbevan.vssmobile.view.WindowSlidePager;
import com.valbevan.vssmobile.view.opengl.yuv.YuvFrameRenderer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Activity that serves as its own click listener and as the receiver of both Logic and playback
 * callbacks, so those callbacks all land on this one instance.
 */
public class BackPlayerActivity extends BaseActivity implements View.OnClickListener, LogicListener,
        LogicPlayBackListener {

    /**
     * Every reference and collection field below has no initializer, so it is null until code
     * assigns it. Numeric fields start at 0 and boolean fields at false. lastRefreshMillis and
     * lastSeekTime therefore begin at 0.
     */
    private SharedPreferences.Editor prefsEditor;
    private long lastRefreshMillis;
    private long endTime;

    private ViewPager menuViewPager;
    private List<View> menuPages;
    /**
     * Fields with no access modifier, such as this one, isPlaying and logic, can be read and
     * written by any class in this package, not only by this activity.
     */
    ImageView playIcon;
    TextView playText;
    LinearLayout panelLayout;
    ImageView panelIcon;
    TextView panelText;
    ImageView recordIcon;
    TextView recordText;
    LinearLayout dateLayout;
    LinearLayout footerLayout;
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
    private WindowSlidePager slidePager;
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
    Logic logic;
    private AppPreferences progressHelper;
    private PermissionHelper permissionHelper;
    private TimeSchedule deviceInfo;
    private String channelName;
    private Context m_context;
    /**
     * These blank finals have no initializer here, so every constructor must assign each one
     * exactly once. After construction their values cannot change.
     */
    private final int msgCode1;
    private final int msgCode2;
    private final int msgCode3;
    private final int msgCode4;
    private final int msgCode5;
    private final int msgCode6;
    private final int msgCode7;
    private final int msgCode8;
    private final int msgCode9;
    private final int msgCode10;
    private final int msgCode11;
    private final int msgCode12;
    private final int msgCode13;
    private final int msgCode14;
    private final int msgCode15;
    private final int msgCode16;
    private final int msgCode17;
    private final int msgCode18;
    private final int msgCode19;
    private final int msgCode20;
    private final int msgCode21;
    private final int msgCode22;
    private final int msgCode23;
    private final int msgCode24;
    private final int msgCode25;
    private final int msgCode26;
    private final int msgCode27;
    private final int msgCode28;
    private final int msgCode29;
    private final int msgCode30;
    private final int msgCode31;
    private final int msgCode32;
    private final int msgCode33;
    /**
     * Blank final floats. The same rule applies: each is set once per constructor and fixed
     * afterwards.
     */
    private final float scaleFactor1;
    private final float scaleFactor2;
    private final float scaleFactor3;
    /**
     * The level and flag codes are also blank finals, fixed once construction finishes.
     */
    private final int levelCode0;
    private final int levelCode1;
    private final int levelCode2;
    private final int flagCode0;
    private final int flagCode1;
    private ArrayList<LOGIC_RECORD_INFO> recordList;
    private boolean isSearching;
    private int currentIndex;
    private DeviceUINavigationBar navigationBar;

    TextView titleText;
    TextView playSpeedText;
    LinearLayout channelLayout;
    LinearLayout controlLayout1;
    LinearLayout controlLayout2;
    ImageView controlIcon;
    LinearLayout rateControl02;
    LinearLayout rateLayout02;
    ImageView rateIcon;
    LinearLayout toolPanelLayout;
    LinearLayout fullScreenLayout;
    boolean isRecording;
    boolean exiting;
    Bitmap snapshotBitmap;
    AudioTrack audioTrack;
    private long lastClickTime;
    private boolean isSeeking;
    private int scrollPosition;
    private int scrollMin;
    private int scrollMax;
    private boolean isScrolling;
    private double pinchStartDistance;
    private double pinchEndDistance;
    float zoomScale;
    /**
     * Blank final, so the number of zoom levels cannot change while the activity lives.
     */
    private final int zoomLevelCount;
    private float scaleValue;
    private boolean isZooming;
    private int zoomLevel;
    private LOGIC_TIME currentTime;
    private float moveDistance;
    private float touchStartX;
    private ArrayList<TextView> channelLabels;
    private ArrayList<ProgressBar> loadingBars;
    private ArrayList<RelativeLayout> channelLayouts;
    private ArrayList<FrameLayout> windowFrames;
    private ArrayList<FrameLayout> videoFrames;
    private ArrayList<VideoRenderState> renderStates;
    /**
     * Blank final window count, fixed at construction and unaffected by any later layout change.
     */
    private final int windowCount;
    private ArrayList<SearchParam> searchParams;
    private ArrayList<HashMap<String, Object>> channelItems;
    private SearchParam searchParam;
    private int channelIndex;
    private int channelCount;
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
     * SimpleDateFormat keeps mutable parsing state, so one instance must not be used from more
     * than one thread at the same time.
     */
    private SimpleDateFormat dateFormat;
    private LOGIC_TIME searchStartTime;
    private LOGIC_TIME searchEndTime;
    private int recordCount;
    private ArrayList<HashMap<String, Object>> recordItems;
    private String startTimeText;
    private String endTimeText;
    private int rangeStart;
    private int rangeEnd;
    private boolean isClipping;
    /**
     * Each java.util.Timer runs its tasks on its own background thread, not on the Android main
     * thread. A Timer keeps that thread alive until cancel() is called.
     */
    private ArrayList<Timer> playTimers;
    private ArrayList<Timer> hideTimers;
    private ArrayList<GLSurfaceView> surfaceViews;
    private ArrayList<YuvFrameRenderer> renderers;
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
    /**
     * A ReentrantLock lets the thread that holds it lock it again. It must be unlocked once for
     * every lock() before another thread can take it.
     */
    private ReentrantLock renderLock;
    /**
     * Each Handler posts to the Looper it is bound to when it is created. Work sent through these
     * fields runs on that Looper's thread, not on the thread that sends it.
     */
    private Handler uiHandler;
    private Handler playHandler;
    private Handler searchHandler;
    private Handler recordHandler;
    private Handler snapshotHandler;
    private Handler timerHandler;
    private Handler progressHandler;
    private int calendarYear;
    private int calendarMonth;
    private int calendarDay;
    private ArrayList<String> yearItems;
    private ArrayList<String> monthItems;
    private Handler calendarHandler;
    private Handler pickerHandler;
}
