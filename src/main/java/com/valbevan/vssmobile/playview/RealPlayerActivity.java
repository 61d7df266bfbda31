package com.valbevan.vssmobile.playview;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PointF;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.adapter.AlarmOutAdapter;
import com.valbevan.vssmobile.database.AppInfoDBManager;
import com.valbevan.vssmobile.database.P2pDeviceDatabase;
import com.valbevan.vssmobile.decoder.VideoDecoder;
import com.valbevan.vssmobile.model.FavorNameInfo;
import com.valbevan.vssmobile.model.SearchParam;
import com.valbevan.vssmobile.model.VideoRenderState;
import com.valbevan.vssmobile.permission.PermissionHelper;
import com.valbevan.vssmobile.utils.AppPreferences;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;
import com.valbevan.vssmobile.view.HorizontalListView;
import com.valbevan.vssmobile.view.IndexViewPager;
import com.valbevan.vssmobile.common.WaitDialog;
import com.valbevan.vssmobile.view.numberpicker.NumberPicker;
import com.valbevan.vssmobile.view.opengl.yuv.YuvFrameRenderer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import android.graphics.Color;
import android.os.Message;
import android.view.MotionEvent;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.ToastUtils;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import com.valbevan.vssmobile.database.RealPlayInfoDBManager;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.model.DeviceEntry;
import com.valbevan.vssmobile.model.DeviceInfo2;
import com.valbevan.vssmobile.utils.MiscUtils;
import android.widget.SlidingDrawer;
import com.bumptech.glide.Glide;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import com.valbevan.vssmobile.database.SettingDBManager;
import com.valbevan.vssmobile.model.TimeSchedule;
import com.valbevan.vssmobile.utils.DisplayUtils;
import android.annotation.TargetApi;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import com.valbevan.vssmobile.common.DialogUtils;
import com.valbevan.vssmobile.home.devices.DeviceManageActivityTwo;
import java.io.Serializable;
import java.util.Iterator;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import com.valbevan.mobilelogic.LOGIC_INT;
import java.util.Set;
import com.valbevan.vssmobile.utils.ColorResolver;
import com.valbevan.vssmobile.utils.ResolutionMap;
import org.json.JSONArray;
import org.json.JSONException;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import com.valbevan.vssmobile.model.OperationType;
import com.valbevan.vssmobile.media.MediaCoverCache;
import com.valbevan.vssmobile.media.MediaFileManager;
import com.valbevan.vssmobile.utils.OperationLogger;
import com.valbevan.vssmobile.decoder.FrameRenderer;
import android.content.res.ColorStateList;
import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import androidx.core.content.ContextCompat;
import com.valbevan.mobilelogic.LOGIC_REALPLAY_STATE;
import com.valbevan.vssmobile.database.FavoriteChannelDBManager;
import com.valbevan.vssmobile.database.FavorChaDBManager;
import com.valbevan.vssmobile.model.SensorInfo;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.mobilelogic.LOGIC_VFRAME_INFO;
import com.valbevan.vssmobile.common.AppState;
import com.valbevan.vssmobile.media.ThumbnailStore;
import java.nio.ByteBuffer;
import com.valbevan.mobilelogic.LOGIC_AFRAME_INFO;
import android.util.Log;
import android.graphics.BitmapFactory;
import com.valbevan.mobilelogic.LOGIC_AVDECODE;
import android.widget.BaseAdapter;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import android.content.res.Resources;
import com.valbevan.vssmobile.utils.BitmapUtils;
import java.io.File;
import android.Manifest;
import android.view.Gravity;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.PopupWindow.OnDismissListener;

public class RealPlayerActivity extends BaseActivity implements LogicRealPlayListener, LogicTalkListener {
    // Pages through a fixed set of five views over a very large virtual count, so the pager seems endless.
    private class LoopPagerAdapter extends PagerAdapter {
        /**
         * Counts down the pages still to report as changed. It only drops while above zero, so it
         * never goes negative.
         */
        private int pendingRefreshCount = 0;
        private List<View> views;

        /**
         * The list is kept as given, not copied. It must hold at least five views, or position % 5
         * reaches an index past its end.
         */
        public LoopPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(ViewGroup group, int position, Object object) {
            // Destroying a page detaches the shared view for its slot. Positions 3 and 8 both
            // resolve to views.get(3), so they detach the same object.
            int index = position % 5;
            group.removeView(views.get(index));
        }

        @Override
        public Object instantiateItem(ViewGroup group, int position) {
            // The same View is reused for every position with this remainder. Two live pages five
            // positions apart would add one view twice, and ViewGroup.addView throws
            // IllegalStateException for a child that already has a parent.
            int index = position % 5;
            View view = views.get(index);
            group.addView(view);
            return view;
        }

        @Override
        public void notifyDataSetChanged() {
            // The counter is set before the superclass call because the refresh pass that follows
            // asks getItemPosition for each live page. Using getCount() gives 10000 calls' worth,
            // far more than the few pages a pager keeps alive.
            pendingRefreshCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // Report every page as changed (POSITION_NONE) until the pending refreshes are used up.
            if (pendingRefreshCount > 0) {
                pendingRefreshCount--;
                // With every page reported as removed, the pager destroys each one and
                // instantiates it again. Views whose content changed then get detached and
                // re-added.
                return -2;
            }
            return super.getItemPosition(object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself, so identity comparison is enough to match a
            // page to its key.
            return view == object;
        }

        @Override
        public int getCount() {
            // The count is finite, so swiping stops at position 0 and at 9999, which shows
            // views.get(4) (9999 % 5 = 4). The loop only seems endless away from those ends. The
            // count is a multiple of five, so every view appears the same number of times.
            return 10000;
        }
    }
    /**
     * A public static field is shared by every instance of this activity in the process. It keeps
     * its value across recreation of the activity.
     */
    public static int currentChannelIndex;
    /**
     * Static and package-visible, starting true. A change made by one instance is seen by all
     * later ones.
     */
    static boolean autoSplit = true;
    private float downX;
    private float downY;
    private float moveX;
    private float moveY;
    int playIndex;
    private VideoDecoder decoderMain;
    private int surfaceIndex;
    private AppInfoDBManager settingsStore;
    private P2pDeviceDatabase deviceStore;
    private TextView resolutionLabel;
    private TextView resolutionText;
    private TextView bitRateControlText;
    private TextView bitRateControlText2;
    private TextView qualityLabel;
    private TextView qualityText;
    private TextView bitRateText;
    private TextView bitRateText2;
    private TextView channelLabel;
    private TextView deviceNameSubText;
    private int recordBufferSize;
    private VideoRenderState selectedWindowState;
    private AudioTrack talkAudioTrack;
    private ViewPager menuPager;
    private View menuPageOne;
    private View menuPageTwo;
    private LinearLayout menuItem1Layout;
    private ImageButton menuItem1Button;
    private TextView menuItem1Text;
    private LinearLayout menuItem2Layout;
    private ImageButton menuItem2Button;
    private TextView menuItem2Text;
    int viewWidth;
    int viewHeight;
    int viewLeft;
    int viewTop;
    int viewRight;
    int viewBottom;
    boolean isZooming;
    /**
     * Holds audio bytes; its length is fixed wherever it is allocated, so reads into it must not
     * exceed that length.
     */
    private byte[] audioBuffer;
    private ImageButton menuItem10Button;
    private TextView menuItem10Text;
    private ImageView ptzUpImage;
    private ImageView ptzDownImage;
    private ImageView ptzLeftImage;
    private ImageView ptzRightImage;
    private LinearLayout windowLayout;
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
    private LinearLayout menuItem3Layout;
    private ImageButton menuItem3Button;
    private TextView menuItem3Text;
    private LinearLayout menuItem4Layout;
    private ImageButton menuItem4Button;
    private TextView menuItem4Text;
    private LinearLayout menuItem5Layout;
    private ImageButton menuItem5Button;
    private TextView menuItem5Text;
    private LinearLayout menuItem6Layout;
    private ImageButton menuItem6Button;
    private TextView menuItem6Text;
    private LinearLayout menuItem7Layout;
    private ImageButton menuItem7Button;
    private TextView menuItem7Text;
    private LinearLayout menuItem8Layout;
    private ImageButton menuItem8Button;
    private TextView menuItem8Text;
    private LinearLayout menuItem9Layout;
    private ImageButton menuItem9Button;
    private TextView menuItem9Text;
    private LinearLayout menuItem10Layout;
    private ImageView irisOpenImage;
    private ImageView irisCloseImage;
    private LinearLayout presetLayout;
    private ImageView presetSetImage;
    private ImageView presetCallImage;
    private TextView presetNumberText;
    private LinearLayout patternLayout;
    private ImageView patternStartImage;
    private ImageView patternStopImage;
    private ImageView patternInfoImage;
    private LinearLayout cruiseLayout;
    private ImageView cruiseStartImage;
    private ImageView cruiseStopImage;
    private LinearLayout auxLayout;
    private ImageView wiperImage;
    private ImageView lightImage;
    private LinearLayout presetPickerLayout;
    private NumberPicker presetPicker;
    private TextView presetPickerOkText;
    private TextView presetPickerCancelText;
    private LinearLayout speedPickerLayout;
    private NumberPicker speedPicker;
    private TextView speedPickerOkText;
    private TextView speedPickerCancelText;
    private LinearLayout presetListLayout;
    private HorizontalListView presetList;
    private List<View> landscapePageViews;
    private LoopPagerAdapter pagerAdapter;
    private LinearLayout alarmOutLayout;
    private ListView alarmOutputListView;
    private LinearLayout alarmOutTitleLayout;
    private LinearLayout alarmOutContentLayout;
    private TextView alarmOutTitleText;
    private boolean isAlarmOutVisible;
    private ProgressBar loadingProgress;
    private RelativeLayout ptzLayout;
    private ImageView zoomInImage;
    private ImageView zoomOutImage;
    private ImageView focusNearImage;
    private ImageView focusFarImage;
    private VideoDecoder decoderExtra;
    private AlarmOutAdapter outputChannelAdapter;
    private ArrayList<View> presetViews;
    private PlayerListAdapter presetAdapter;
    private AlertDialog confirmDialog;
    private LinearLayout topBarLayout;
    private LinearLayout audioLayout;
    private SurfaceView previewSurface;
    private PopupWindow resolutionPopup;
    private PopupWindow qualityPopup;
    private WaitDialog progressDialog;
    private ControlClickListener controlClickListener;
    private PopupWindow bitRatePopup;
    private Logic logic;
    private AppPreferences preferences;
    private PermissionHelper permissionHelper;
    private int channelCount;
    private boolean isConnected;
    private List<FavorNameInfo> favorites;
    private List<View> pageViews;
    /**
     * The first play window is the selected one until something else sets this.
     */
    private int selectedWindow = 0;
    private TextView titleText;
    private LinearLayout headerLayout;
    private LinearLayout footerLayout;
    LinearLayout landscapeToolLayout;
    LinearLayout portraitToolLayout;
    boolean isTalking;
    boolean isListening;
    boolean recordState;
    PointF startPoint;
    PointF midPoint;
    PointF lastPoint;
    float startDistance;
    private int sdkVersion;
    private boolean isNewApi;
    private int screenWidth;
    private int screenHeight;
    private int leftPages;
    private boolean menuItem4Selected;
    private boolean menuItem5Selected;
    private boolean menuItem6Selected;
    private boolean menuItem7Selected;
    float lastDistance;
    private int ptzDragState;
    private float ptzStartX;
    private float ptzStartY;
    /**
     * A public float, so any class can change it without going through this activity.
     */
    public float zoomRatio;
    int pointerDirection;
    private boolean isDirectionLocked;
    public long lastClickTime;
    private int currentWindowId;
    private HashMap<String, SearchParam> channelByKey;
    private HashMap<String, Integer> indexByKey;
    private HashMap<Integer, String> keyByIndex;
    private HashMap<String, SearchParam> backupChannelByKey;
    private HashMap<String, Integer> backupIndexByKey;
    private HashMap<Integer, String> backupKeyByIndex;
    private int presetIndex;
    /**
     * Keys are strings and values are boxed, so a missing key reads back as null rather than
     * false.
     */
    private HashMap<String, Boolean> presetSelection;
    private int resolutionIndex;
    private int bitRateMin;
    View.OnClickListener menuClickListener;
    private Handler loadingHandler;
    private Handler recordHandler;
    private Handler snapshotHandler;
    private int playMode;
    VideoRenderState currentRenderState;
    private int streamType;
    private String deviceId;
    private int channelNo;
    private String deviceName;
    /**
     * Hashtable rejects null keys and values with NullPointerException, while the HashMaps
     * declared beside it accept both. Values moved between the two kinds must be non-null.
     */
    Hashtable<String, ImageView> backgroundImages;
    HashMap<String, String> backgroundIndexById;
    HashMap<String, String> backgroundIdByIndex;
    /**
     * Hashtable methods are synchronized; the neighbouring HashMaps are not. Access to the
     * HashMaps from more than one thread needs its own locking.
     */
    Hashtable<String, View> windowViews;
    HashMap<String, String> windowIndexById;
    HashMap<String, String> windowIdByIndex;
    Hashtable<String, YuvFrameRenderer> yuvRendererMap;
    HashMap<String, String> surfaceIndexById;
    HashMap<String, String> surfaceIdByIndex;
    HashMap<String, String> surfaceKeyMap;
    HashMap<String, VideoDecoder> decoderMap;
    Hashtable<String, TextView> detailTextViews;
    HashMap<String, String> detailIndexById;
    HashMap<String, String> detailIdByIndex;
    Hashtable<String, ImageView> windowImageViews;
    HashMap<String, String> imageIndexById;
    HashMap<String, String> imageIdByIndex;
    Hashtable<String, ImageButton> refreshButtons;
    HashMap<String, String> refreshIndexById;
    HashMap<String, String> refreshIdByIndex;
    Hashtable<String, ProgressBar> progressBars = new Hashtable<>();
    HashMap<String, String> progressIndexById;
    HashMap<String, String> progressIdByIndex;
    Hashtable<String, View> borderViews;
    HashMap<String, String> borderIndexById;
    HashMap<String, String> borderIdByIndex;
    Hashtable<String, ImageView> channelImages;
    HashMap<String, String> channelImageIndexById;
    HashMap<String, String> channelImageIdByIndex;
    private boolean isScrolling;
    private int previousPosition;
    private int sharedCount;
    private Map<String, Object> extras;
    private int defaultChannel;
    private int defaultSplitCount;
    int i;
    int retryCount;
    long lastPlayTime;
    private Handler refreshHandler;
    private Handler reconnectHandler;
    private int reconnectCount;
    private Handler timerHandler;
    Handler handler;
    boolean isPageSwitching;
    int secondPageIndex;
    int secondPageCount;
    /**
     * Same as the portrait tables above: these Hashtables take no null keys or values, and their
     * HashMap companions have no synchronization.
     */
    Hashtable<String, View> landscapeWindowViews;
    HashMap<String, String> landscapeWindowIndexById;
    HashMap<String, String> landscapeWindowIdByIndex;
    Hashtable<String, ImageView> landscapeImageViews;
    HashMap<String, String> landscapeImageIndexById;
    HashMap<String, String> landscapeImageIdByIndex;
    Hashtable<String, TextView> landscapeDetailTextViews;
    HashMap<String, String> landscapeDetailIndexById;
    HashMap<String, String> landscapeDetailIdByIndex;
    Hashtable<String, ImageButton> landscapeRefreshButtons;
    HashMap<String, String> landscapeRefreshIndexById;
    HashMap<String, String> landscapeRefreshIdByIndex;
    Hashtable<String, ProgressBar> landscapeProgressBars;
    HashMap<String, String> landscapeProgressIndexById;
    HashMap<String, String> landscapeProgressIdByIndex;
    Hashtable<String, ImageView> landscapeChannelImages;
    HashMap<String, String> landscapeChannelImageIndexById;
    HashMap<String, String> landscapeChannelImageIdByIndex;
    int landscapeWindowCount;
    boolean isCapturing;
    int captureWindow;

    private ImageView channel1Icon, channel4Icon, channel9Icon, channel16Icon;

    private TextView stepText;

    private LinearLayout focusPanel, zoomPanel, irisPanel, patternPanel, cruisePanel, presetPanel;

    private ImageView focusUpButton, focusDownButton, zoomUpButton, zoomDownButton, irisUpButton;

    private SurfaceView mainSurfaceView;

    /**
     * These are compile-time constants because they are initialized inline and final. That lets
     * them serve as case labels in messageHandler, and removing final would stop the switch from
     * compiling.
     */
    private final int stateInitial = 11;

    /**
     * The message codes 12 to 17 and 21 to 26 share one switch, so each must stay distinct.
     */
    private final int msgConnecting = 12;

    private final int msgDisconnected = 13;

    private final int msgStopped = 14;

    private final int msgError = 15;

    private final int msgRetry = 16;

    private final int msgWaiting = 17;

    private final int msgAudioStart = 21;

    private final int msgVideoStart = 22;

    private final int msgAudioStop = 23;

    private final int msgVideoStop = 24;

    private final int msgRefreshWindow = 25;

    private final int msgRestart = 26;

    private final int typeNone = 0;

    private final int typeLive = 1;

    private final int typePlayback = 2;

    private final int typeReplay = 3;

    private final int typeFour = 4;

    private final int typeFive = 5;

    private final int typeSeven = 7;

    private final int typeEight = 8;

    private final int typeNine = 9;

    private final int typeTen = 10;

    private final int ptzDirUp = 32;

    private final int ptzDirDown = 33;

    private final int ptzDirLeft = 34;

    private final int ptzDirRight = 35;

    private final int typeTwo = 2;

    private final int presetFirst = 0;

    private final int presetSecond = 1;

    private final int presetThird = 2;

    private final int presetFourth = 3;

    private final int sideLeft = 0;

    private final int sideRight = 1;

    private final int sideCenter = 2;

    private DeviceUINavigationBar navigationBar = null;

    private TextView dataFlowText = null;

    private LinearLayout contentLayout = null;

    private LinearLayout bottomBarLayout = null;

    private ImageView fullScreenIcon = null;

    ImageButton closeButton = null;

    ImageButton audioButton = null, photoButton = null, recordButton = null, favorButton = null, captureButton = null;

    LinearLayout bottomToolLayout = null, controlBar = null;

    private String[] bitRateControlOptions = new String[0];

    private String[] qualityOptions = new String[0];

    LinearLayout normalLayout = null;

    boolean exiting = false, isRecording = false, isMuted = false;

    int deviceCount = 0;

    List<SearchParam> channelList2 = new ArrayList<>();

    List<SearchParam> backupChannelInfos = new ArrayList<>();

    List<VideoRenderState> playWindows = new ArrayList<>();

    boolean cloudDisabled = false;

    AudioTrack audioTrack = null;

    long lastEventTime = 0;

    private float defaultScale = 1, currentZoom = 0.5f, lastScale = 1.5f;

    int mode = 0;

    PointF downPoint = new PointF(), touchLastPoint = new PointF(), movePoint = new PointF();

    float gestureStartY = 1.0f, currentScale = 1.0f;

    private AudioRecord audioRecord = null;

    private boolean talking = false, talkPending = false;

    /**
     * Pattern point and cruise speed start at 1 and are passed unchanged with every pattern or
     * cruise start and stop.
     */
    private int patternPoint = 1, cruiseSpeed = 1;

    private boolean isDragging = false, isDeviceActivityOpen = false, audioPermissionGranted = false;

    /**
     * -1 means no preset is pending.
     */
    private int pendingPresetIndex = -1, pendingWindow = 0;

    private Context m_context = null;

    private int selectedColor = Color.rgb(84, 150, 231);

    private int normalColor = Color.rgb(255, 255, 255);

    private boolean isLandscape = false, dragging = false, isSnapshotting = false, isPtzVisible = false, spreadActive = false;

    float maxScaleFactor = 1.5f;

    private int dragMode = 0;

    private float maxZoomStep = 2.0f, maxScale = 3.0f;

    public float scaleStep = 0.1f;

    int currentWindow = 0;

    /**
     * Starts true.
     */
    private boolean hasRestarted = true;

    public long lastRefreshTime = 0;

    private int pageCount = 0;

    private List<SearchParam> allChannels = new ArrayList<>();

    private HashMap<String, SearchParam> allChannelMap = new HashMap<>();

    private HashMap<String, Integer> allChannelIndex = new HashMap<>();

    private HashMap<Integer, String> allChannelKeys = new HashMap<>();

    List<SearchParam> channelList = new ArrayList<>();

    private HashMap<String, SearchParam> channelMap = new HashMap<>();

    private HashMap<String, Integer> channelIndex = new HashMap<>();

    private HashMap<Integer, String> deviceKeyByIndex = new HashMap<>();

    /**
     * new String() makes an instance that no other code shares. The literals in channelLock and
     * channelName can be shared with any equal string literal.
     */
    private String scrollLock = new String();

    /**
     * Starts true and is cleared only after uiHandler has rebound a page's views.
     */
    private Boolean isRefreshing = true;

    /**
     * The step starts at 5 and the step buttons keep it between 1 and 8.
     */
    private int ptzStep = 5;

    /**
     * Keyed by "did-channelNo", for example did 7 channel 2 becomes "7-2". Filled only by
     * channelStateHandler.
     */
    private HashMap<String, Boolean> clearStreamSupport = new HashMap<>();

    private int pagerWidth = 0, frameCount = 0;

    private String channelLock = "", channelName = "";

    private ArrayList<FrameLayout> playFrames = new ArrayList<>();

    private ArrayList<FrameLayout> overlayFrames = new ArrayList<>();

    private Hashtable<String, YuvFrameRenderer> yuvRenderers = new Hashtable<>();

    private int frameWidth = 0, frameHeight = 0;

    private JSONObject deviceInfoJson = null;

    private int height = 0, width = 0;

    private String bitRateControl = "";

    private String videoStandard = "PAL", customResolutionName = "";

    private int quality = 0;

    private String encodingType = "";

    private int bitRate = 0;

    private String[] resolutionOptions = new String[0];

    private String[] bitRateOptions = new String[0];

    private int bitRateMax = 0, bitRateIndex = 0;

    /**
     * Each PTZ tool button toggles its own panel. A panel in any state other than GONE or VISIBLE,
     * such as INVISIBLE, is left as it is.
     */
    View.OnClickListener ptzClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.realplayer_ptzbtn_crz:// 巡航
                    if (cruisePanel.getVisibility() == View.GONE) {
                        showPtzPanel(cruisePanel, true);
                    } else if (cruisePanel.getVisibility() == View.VISIBLE) {
                        showPtzPanel(cruisePanel, false);
                    }
                    break;

                case R.id.realplayer_ptzbtn_focus:// 聚焦
                    if (focusPanel.getVisibility() == View.GONE) {
                        showPtzPanel(focusPanel, true);
                    } else if (focusPanel.getVisibility() == View.VISIBLE) {
                        showPtzPanel(focusPanel, false);
                    }
                    break;

                case R.id.realplayer_ptzbtn_pattern:// 巡优
                    if (patternPanel.getVisibility() == View.GONE) {
                        showPtzPanel(patternPanel, true);
                    } else if (patternPanel.getVisibility() == View.VISIBLE) {
                        showPtzPanel(patternPanel, false);
                    }
                    break;

                case R.id.realplayer_ptzbtn_preset:// 预置点
                    if (presetPanel.getVisibility() == View.GONE) {
                        showPtzPanel(presetPanel, true);
                    } else if (presetPanel.getVisibility() == View.VISIBLE) {
                        showPtzPanel(presetPanel, false);
                    }
                    break;

                case R.id.realplayer_ptzbtn_ris:// 光圈
                    if (irisPanel.getVisibility() == View.GONE) {
                        showPtzPanel(irisPanel, true);
                    } else if (irisPanel.getVisibility() == View.VISIBLE) {
                        showPtzPanel(irisPanel, false);
                    }
                    break;

                case R.id.realplayer_ptzbtn_zoom:// 变焦
                    if (zoomPanel.getVisibility() == View.GONE) {
                        showPtzPanel(zoomPanel, true);
                    } else if (zoomPanel.getVisibility() == View.VISIBLE) {
                        showPtzPanel(zoomPanel, false);
                    }
                    break;
            }
        }
    };

    View.OnClickListener ptzMoveListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            VideoRenderState player = getCurrentPlayer();
            switch (view.getId()) {
                case R.id.realplayer_ptzbtn_crz_start:// 巡航开始
                    if (player != null && player.getCallback() != null) {
                        int handle = player.getCallback().getDevice().getDid();
                        // The device receives the channel number minus one. For example, channel 3
                        // is sent as 2. Every pattern and cruise call below does the same.
                        int channelNo = player.getCallback().getChannelNo() - 1;
                        // The last argument true starts cruising and false ends it, using the same
                        // cruiseSpeed.
                        logic.ptzCtrlCreise(handle, channelNo, cruiseSpeed, true);
                    }
                    break;

                case R.id.realplayer_ptzbtn_crz_end:// 巡航结束
                    if (player != null && player.getCallback() != null) {
                        int handle = player.getCallback().getDevice().getDid();
                        int channelNo = player.getCallback().getChannelNo() - 1;
                        logic.ptzCtrlCreise(handle, channelNo, cruiseSpeed, false);
                    }
                    break;

                case R.id.realplayer_ptzbtn_autofocus:// 自动聚焦
                    autoFocus(2);

                    LogHelper.i("jhk-20171122", "自动聚焦");

                    break;

                case R.id.realplayer_ptzbtn_step_d:// 步长 -
                    // Decrements only from 2 or more, so the step never drops below 1.
                    if (ptzStep >= 2) {
                        ptzStep--;
                    }
                    // The label is rewritten even when the step is already at its limit.
                    stepText.setText(ptzStep + "");
                    break;

                case R.id.realplayer_ptzbtn_step_u:// 步长 +
                    // Increments only from 7 or less, so the step tops out at 8. At 8, pressing +
                    // leaves 8.
                    if (ptzStep <= 7) {
                        ptzStep++;
                    }
                    stepText.setText(ptzStep + "");
                    break;

                case R.id.realplayer_ptzbtn_pattern_start:// 巡优开始
                    if (player != null && player.getCallback() != null) {
                        int handle = player.getCallback().getDevice().getDid();
                        int channelNo = player.getCallback().getChannelNo() - 1;
                        logic.ptzCtrlPattern(handle, channelNo, patternPoint, true);
                    }
                    break;

                case R.id.realplayer_ptzbtn_pattern_end:
                    if (player != null && player.getCallback() != null) {
                        int handle = player.getCallback().getDevice().getDid();
                        int channelNo = player.getCallback().getChannelNo() - 1;
                        logic.ptzCtrlPattern(handle, channelNo, patternPoint, false);
                    }
                    break;
            }
        }
    };

    /**
     * Press-and-hold controls: ACTION_DOWN starts the PTZ action with true and ACTION_UP stops it
     * with false. Other actions change nothing here.
     */
    View.OnTouchListener ptzTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (view.getId()) {
                case R.id.realplayer_ptzbtn_zoom_u:// 变焦 +
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // The numeric action codes are passed to ptzControl as they stand.
                        ptzControl(4, true);
                        zoomUpButton.setImageResource(R.drawable.realplayer_ptzbtn_add_b);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        ptzControl(4, false);
                        zoomUpButton.setImageResource(R.drawable.realplayer_ptzbtn_add_g);
                    }
                    break;

                case R.id.realplayer_ptzbtn_zoom_d:// 变焦 -
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ptzControl(5, true);
                        zoomDownButton.setImageResource(R.drawable.realplayer_ptzbtn_subtract_b);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        ptzControl(5, false);
                        zoomDownButton.setImageResource(R.drawable.realplayer_ptzbtn_subtract_g);
                    }
                    break;

                case R.id.realplayer_ptzbtn_focus_u:// 聚焦 +
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ptzControl(7, true);
                        focusUpButton.setImageResource(R.drawable.realplayer_ptzbtn_add_b);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        ptzControl(7, false);
                        focusUpButton.setImageResource(R.drawable.realplayer_ptzbtn_add_g);
                    }
                    break;

                case R.id.realplayer_ptzbtn_focus_d:// 聚焦 -
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ptzControl(8, true);
                        focusDownButton.setImageResource(R.drawable.realplayer_ptzbtn_subtract_b);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        ptzControl(8, false);
                        focusDownButton.setImageResource(R.drawable.realplayer_ptzbtn_subtract_g);
                    }
                    break;

                case R.id.realplayer_ptzbtn_ris_u:// 光圈 +
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ptzControl(9, true);
                        irisUpButton.setImageResource(R.drawable.realplayer_ptzbtn_add_b);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        ptzControl(9, false);
                        irisUpButton.setImageResource(R.drawable.realplayer_ptzbtn_add_g);
                    }
                    break;

                case R.id.realplayer_ptzbtn_ris_d:// 光圈 -
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ptzControl(10, true);
                        irisDownButton.setImageResource(R.drawable.realplayer_ptzbtn_subtract_b);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        ptzControl(10, false);
                        irisDownButton.setImageResource(R.drawable.realplayer_ptzbtn_subtract_g);
                    }
                    break;
            }
            // Returning true consumes ACTION_DOWN. Android then delivers the rest of the gesture,
            // including ACTION_UP, to this view, which is how the matching stop call is reached.
            return true;
        }
    };

    /**
     * 滑动结束时，给相应的画面各个控件重新赋值
     */
    private Handler uiHandler = new Handler() {
        // msg.what is the page index. The page is bound before its channel views are read, then
        // the selected window is restored. isRefreshing is cleared only after all three steps.
        @Override
        public void handleMessage(Message msg) {
            LogHelper.i("jhk_20170615", "refreshSlidesHandler  1111111");
            int curPage = msg.what;
            bindPage(curPage);
            initChannelViews();
            restoreSelectedWindow();
            isRefreshing = false;
            LogHelper.i("jhk_20170628", "滑动结束，重新获取控件结束 what = " + curPage);
        }
    };

    /**
     * 对讲失败
     */
    private Handler talkFailHandler = new Handler() {
        // Shows the failure toast first. If a talk request was still pending and audioMode is 0,
        // it switches to mode 1, shows the sound-on state and clears the pending flag. stopTalk
        // runs in every case.
        public void handleMessage(android.os.Message msg) {
            ToastUtils.showToast(RealPlayerActivity.this, com.valbevan.vssmobile.playview.RealPlayerActivity.this.getResources().getString(R.string.request_talk_fail));
            if (talkPending) {
                if (audioMode == 0) {
                    audioMode = 1;
                    showSoundOn();
                    talkPending = false;
                }
            }
            stopTalk();
        }

    };

    /**
     * msg.what is a window number. -1 and 0 are ignored.
     */
    private Handler playHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                if (msg.what == -1 || msg.what == 0) {
                    // 不执行
                } else {
                    LogHelper.i("jhk_20170707", "开始播放视频，隐藏窗口贴图  窗口 = " + msg.what);

                    // Only numbers above the map size are rejected. The number is then used as a
                    // string key, so window 3 looks up "3".
                    if (playImageIdByWindow == null || msg.what > playImageIdByWindow.size()) {
                        return;
                    }

                    String imageIndex = playImageIdByWindow.get(msg.what + "");//得到图片id

                    ImageView imageView = playImageViews.get(imageIndex);
                    if (imageView != null) {
                        // While scrolling, the placeholder image is left in place.
                        if (!isScrolling) {
                            imageView.setImageBitmap(null);
                            imageView.setBackgroundColor(getResources().getColor(R.color.whiteff));
                            LogHelper.e("jhk_20170806", "窗口开始播放视频  清楚贴图 ImageBitmap  和背景色   窗口 = " + msg.what);
                        }
                    }
                }
            }
        }
    };

    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Values missing from the bundle stay -1.
            int winIndex = -1;
            int state = -1;
            int error = -1;
            if (msg != null && msg.getData() != null) {
                if (msg.getData().containsKey("tag")) {
                    winIndex = msg.getData().getInt("tag");
                }
                // The "play_winIndex" entry fills state, and the "state" entry fills error. Only
                // "tag" gives the window index.
                if (msg.getData().containsKey("play_winIndex")) {
                    state = msg.getData().getInt("play_winIndex");
                }

                if (msg.getData().containsKey("state")) {
                    error = msg.getData().getInt("state");
                }
            }

            LogHelper.i("jhk_20170320", "改变 窗口 = " + winIndex + " 状态 = " + msg.what + "无视频 error = " + error);
            switch (msg.what) {
                case msgAudioStart:
                    // This case passes state, not winIndex, as the window argument.
                    handleVideoOpenError(state, error);
                    break;

                case msgVideoStart:
                    handleP2PPlayError(winIndex, error);

                    break;
                case msgAudioStop:
                    handleChannelPlayError(winIndex, error);
                    break;
                case msgVideoStop:
                    handleStreamError(winIndex, error);
                    break;
                // Connecting shows the spinner and the connecting text, and hides the error button
                // and window image.
                case msgConnecting:
                    setProgressBarVisible(winIndex, true);
                    setWindowText(winIndex, true, R.string.playerview_detailtext_connecting);
                    setErrorButtonVisible(winIndex, false);
                    setWindowImageVisible(winIndex, false);
                    break;
                // Waiting, stopped and retry re-enable the capture button unless cloudDisabled is
                // set.
                case msgWaiting:
                    if (!cloudDisabled) {
                        enableCaptureButton();
                    }
                    break;
                // Disconnect hides every overlay and turns off the window's audio flag.
                case msgDisconnected:
                    setProgressBarVisible(winIndex, false);
                    setErrorButtonVisible(winIndex, false);
                    setWindowImageVisible(winIndex, false);
                    setWindowTextVisible(winIndex, false);
                    setWindowAudio(winIndex, false);
                    break;
                case msgStopped:
                    if (!cloudDisabled) {
                        enableCaptureButton();
                    }
                    setProgressBarVisible(winIndex, false);
                    setWindowText(winIndex, true, R.string.playerview_detailtext_stopped);
                    setWindowImageVisible(winIndex, false);
                    break;
                case msgRefreshWindow:
                    VideoRenderState n = getCurrentPlayer();
                    updateControls(n);
                    break;
                // On error, only the window image is shown. Spinner, error button and text are
                // hidden.
                case msgError:
                    setProgressBarVisible(winIndex, false);
                    setErrorButtonVisible(winIndex, false);
                    setWindowTextVisible(winIndex, false);
                    setWindowImageVisible(winIndex, true);
                    setWindowGray(winIndex, false);
                    break;
                case msgRetry:
                    if (!cloudDisabled) {
                        enableCaptureButton();
                    }
                    break;
                // Restart goes through the same handler as msgAudioStop.
                case msgRestart:
                    handleChannelPlayError(winIndex, error);
                    break;
            }

        }

    };

    /**
     * Messages without a "dataStr" entry are ignored. The text view can be null before the layout
     * is set up.
     */
    Handler dataHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg != null && msg.getData().containsKey("dataStr")) {
                String dataStr = msg.getData().getString("dataStr");
                if (dataFlowText != null) {
                    dataFlowText.setText(dataStr);
                }
            }
        }

    };

    /**
     * Updates clear-stream support for every window showing the given device and channel. A
     * channel can appear in more than one window, so the loop does not stop at the first match.
     */
    Handler channelStateHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg != null) {
                if (msg.getData().containsKey("did") && msg.getData().containsKey("channelNum")) {
                    int did = msg.getData().getInt("did");
                    int channelNum = msg.getData().getInt("channelNum");

                    for (VideoRenderState n : playWindows) {
                        if (n != null && n.getCallback() != null) {
                            if (n.getCallback().getDevice().getDid() == did && n.getCallback().getChannelNo() == channelNum) {
                                // what == 1 records support as true and overrides an earlier
                                // false.
                                if (msg.what == 1) {
                                    if (!clearStreamSupport.containsKey(n.getCallback().getDevice().getDid()
                                            + "-" + n.getCallback().getChannelNo())) {
                                        clearStreamSupport.put(n.getCallback().getDevice().getDid()
                                                + "-" + n.getCallback().getChannelNo(), true);
                                    } else {
                                        if (!clearStreamSupport
                                                .get(n.getCallback().getDevice().getDid() + "-"
                                                        + n.getCallback().getChannelNo())) {
                                            clearStreamSupport.remove(n.getCallback().getDevice().getDid()
                                                    + "-" + n.getCallback().getChannelNo());

                                            clearStreamSupport.put(n.getCallback().getDevice().getDid()
                                                    + "-" + n.getCallback().getChannelNo(), true);
                                        }

                                    }
                                } else {
                                    // Any other what records false only when there is no entry
                                    // yet, so a channel marked true is never set back to false
                                    // here.
                                    if (!clearStreamSupport.containsKey(n.getCallback().getDevice().getDid()
                                            + "-" + n.getCallback().getChannelNo())) {
                                        clearStreamSupport.put(n.getCallback().getDevice().getDid()
                                                + "-" + n.getCallback().getChannelNo(), false);
                                    }
                                }

                                LogHelper.i("jhk_20171129", "did = " + did + "|| channelNum = " + channelNum
                                        + "|| 支持标清码流 = "
                                        + clearStreamSupport
                                        .get(n.getCallback().getDevice().getDid() + "-"
                                                + n.getCallback().getChannelNo()));
                            }
                        }
                    }

                }
            }

        }
    };

    private int activeWindow = 0;

    VideoRenderState currentPlayer = null;

    private boolean isPlayingBack = false;

    private int recordWindow = 0;

    private String snapshotPath = "";

    private int snapshotCount = 0;

    private String timeText = "";

    Hashtable<String, ImageView> addChannelViews = new Hashtable<>();

    HashMap<String, String> addChannelIdToNumber = new HashMap<>();

    HashMap<String, String> addChannelNumberToId = new HashMap<>();

    Hashtable<String, View> channelViews = new Hashtable<>();

    HashMap<String, String> slotByResId = new HashMap<>();

    HashMap<String, String> resIdBySlot = new HashMap<>();

    Hashtable<String, SurfaceView> surfaceViews = new Hashtable<>();

    Hashtable<String, GLSurfaceView> glSurfaceViews = new Hashtable<>();

    HashMap<String, String> playerNameMap = new HashMap<>();

    private boolean audioOn = false;
    Hashtable<String, FrameLayout> surfaceFrames;
    HashMap<String, String> glSurfaceWindowById;
    HashMap<String, String> glSurfaceIdByWindow;
    HashMap<String, String> surfaceFrameIdByWindow;
    Hashtable<String, TextView> playTextViews;
    HashMap<String, String> playTextWindowById;
    HashMap<String, String> playTextIdByWindow;
    Hashtable<String, ImageButton> playRefreshButtons;
    HashMap<String, String> playRefreshWindowById;
    HashMap<String, String> playRefreshIdByWindow;
    Hashtable<String, ProgressBar> playProgressBars;
    HashMap<String, String> playProgressWindowById;
    HashMap<String, String> playProgressIdByWindow;
    Hashtable<String, FrameLayout> playFrameLayouts;
    HashMap<String, String> playFrameWindowById;
    HashMap<String, String> playFrameIdByWindow;
    Hashtable<String, GLSurfaceView> playGlSurfaceViews;
    HashMap<String, String> playGlWindowById;
    HashMap<String, String> playGlIdByWindow;
    Hashtable<String, ImageView> playImageViews;
    HashMap<String, String> playImageWindowById;
    HashMap<String, String> playImageIdByWindow;
    int windowStart;
    int lastWindowIndex;
    HashMap<String, Integer> windowPositions;
    int currentIndex;
    long lastPtzTime;
    int pendingPreset;
    Handler presetHandler;
    Handler surfaceVisibilityHandler;
    AudioRecord m_audioRecord;
    boolean m_isTalking;
    byte[] m_audioData;

    /**
     * Sets up the per-window lookup tables and handlers. Each table is a Hashtable of views paired
     * with two maps linking view id and window index. The no-argument Handler() binds to the
     * looper of the thread building the activity, so every handler here runs on that thread.
     */
    public RealPlayerActivity() {
        surfaceFrames = new Hashtable<>();
        glSurfaceWindowById = new HashMap<>();
        glSurfaceIdByWindow = new HashMap<>();
        surfaceFrameIdByWindow = new HashMap<>();
        playTextViews = new Hashtable<>();
        playTextWindowById = new HashMap<>();
        playTextIdByWindow = new HashMap<>();
        playRefreshButtons = new Hashtable<>();
        playRefreshWindowById = new HashMap<>();
        playRefreshIdByWindow = new HashMap<>();
        playProgressBars = new Hashtable<>();
        playProgressWindowById = new HashMap<>();
        playProgressIdByWindow = new HashMap<>();
        playFrameLayouts = new Hashtable<>();
        playFrameWindowById = new HashMap<>();
        playFrameIdByWindow = new HashMap<>();
        playGlSurfaceViews = new Hashtable<>();
        playGlWindowById = new HashMap<>();
        playGlIdByWindow = new HashMap<>();
        playImageViews = new Hashtable<>();
        playImageWindowById = new HashMap<>();
        playImageIdByWindow = new HashMap<>();
        // Window numbering starts at 1. -1 means no previous window.
        windowStart = 1;
        lastWindowIndex = -1;
        windowPositions = new HashMap<>();
        windowCount = 0;
        defaultChannel = 1;
        currentIndex = 0;
        ptzDragState = 1;
        lastPtzTime = 0L;
        // what == -1 signals a failed capture and only shows a toast. Any other value goes on to
        // takeScreenshot.
        snapshotHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                if (msg.what != -1) {
                    takeScreenshot();
                } else {
                    ToastUtils.showToastResource(R.string.playerview_HUDMsg_photoFail);
                }
            }
        };
        // msg.what is the preset index. The picture is saved before the adapter refreshes, so the
        // list shows the new image.
        presetHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                int i = msg.what;
                savePresetPicture(i);
                presetAdapter.notifyDataSetChanged();
            }
        };
        // -1 means no preset is pending.
        pendingPreset = -1;
        // what == 0 disables the 1, 4, 9 and 16 layout buttons and any other value enables them.
        // This is skipped in landscape.
        loadingHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                if (!isLandscape && msg != null) {
                    boolean isEnabled = (msg.what != 0);
                    channel1Icon.setEnabled(isEnabled);
                    channel4Icon.setEnabled(isEnabled);
                    channel9Icon.setEnabled(isEnabled);
                    channel16Icon.setEnabled(isEnabled);
                }
            }
        };
        // Any exception from dismissing the loading dialog is printed rather than propagated.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        isScrolling = false;
        leftPages = 0;
        leftNumber = 0;
        windowViews = new Hashtable<>();
        windowIndexById = new HashMap<>();
        idByWindowIndex = new HashMap<>();
        windowImageViews = new Hashtable<>();
        imageIdByIndex = new HashMap<>();
        imageIndexById = new HashMap<>();
        detailTextViews = new Hashtable<>();
        detailIndexById = new HashMap<>();
        detailIdByIndex = new HashMap<>();
        refreshButtons = new Hashtable<>();
        refreshIndexById = new HashMap<>();
        refreshIdByIndex = new HashMap<>();
        progressBars2 = new Hashtable<>();
        progressBarIndex = new HashMap<>();
        progressBarKeys = new HashMap<>();
        channelImages = new Hashtable<>();
        channelImageIndex = new HashMap<>();
        channelImageKeys = new HashMap<>();
        currentWindowId = 0;
        firstPlayerPending = false;
        pointerDirection = 0;
        // msg.obj holds the window index, msg.what the visibility action
        messageHandler2 = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int windowIndex = (Integer) msg.obj;
                if (windowIndex == -1) {
                    return;
                }
                switch (msg.what) {
                    case 0:
                        // Case 0 hides the window's GL view and brings back the main surface, but
                        // only in the single-window layout.
                        if (windowIndex < playWindows.size() && windowCount == 1) {
                            playWindows.get(windowIndex).getGlSurfaceView().setVisibility(View.GONE);
                            if (mainSurfaceView.getVisibility() == View.GONE) {
                                mainSurfaceView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case 1:
                        // Case 1 hides the main surface and shows the window's GL view. There is
                        // no layout check.
                        if (windowIndex < playWindows.size()) {
                            if (mainSurfaceView.getVisibility() == View.VISIBLE) {
                                mainSurfaceView.setVisibility(View.GONE);
                            }
                            GLSurfaceView glView = playWindows.get(windowIndex).getGlSurfaceView();
                            if (glView.getVisibility() == View.GONE) {
                                glView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case 2:
                        // Cases 2 and 3 hide and show the window's own SurfaceView, skipping
                        // windows that have none.
                        if (windowIndex < playWindows.size()) {
                            SurfaceView surfaceView = playWindows.get(windowIndex).getSurfaceView();
                            if (surfaceView != null && surfaceView.getVisibility() == View.VISIBLE) {
                                surfaceView.setVisibility(View.GONE);
                            }
                        }
                        break;
                    case 3:
                        if (windowIndex < playWindows.size()) {
                            SurfaceView surfaceView = playWindows.get(windowIndex).getSurfaceView();
                            if (surfaceView != null && surfaceView.getVisibility() == View.GONE) {
                                surfaceView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case 4:
                        // Case 4 sets GONE and then VISIBLE in one pass, so the main surface
                        // always ends up visible.
                        mainSurfaceView.setVisibility(View.GONE);
                        mainSurfaceView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    private String qualityArray[];

    private String bitRateControlArray[];

    private int windowCount;

    private LinearLayout playRow1;

    private LinearLayout playRow2;

    private LinearLayout playRow3;

    private LinearLayout playRow4;

    private boolean firstShow;

    private AppPreferences settings;

    HashMap<String, String> slotByLayoutId = new HashMap<>();

    HashMap<String, String> layoutIdBySlot = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_context = this;

        // The title feature must be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        logic = Logic.instance();
        logic.setRealPlayListener(this);
        logic.setTalkListener(this);
        settings = AppPreferences.getInstance(this);
        playMode = settings.getDefaultView();
        defaultSplitCount = settings.getDefaultMode();
        settingsStore = AppInfoDBManager.getInstance(this);
        deviceStore = P2pDeviceDatabase.getInstance(this);
        permissionHelper = new PermissionHelper(m_context);
        sdkVersion = android.os.Build.VERSION.SDK_INT;
        // Only API 17 and above count as the new API.
        if(sdkVersion>16){
            isNewApi = true;
        }

        bitRateControlOptions = getResources().getStringArray(R.array.home_realplay_dialog_bit_ratecontrol_array);
        qualityOptions = getResources().getStringArray(R.array.home_realplay_dialog_quality_array);

        // Channels must load before the layout is built, because windowCount, which is set there,
        // picks the split used by applySplitLayout.
        loadChannels();

        this.setContentView(R.layout.activity_realplayer_all);
        initViews();
        setupClickListeners();
        initPtzViews();
        // Any orientation other than portrait, including undefined, is treated as landscape.
        isLandscape = this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
        updateViewMode(isLandscape);

        loadPlaySettings();
        initAudioOutput();
        // The split layout sets up the slot maps before the pager and window layout are built, and
        // streams start only after the views exist.
        applySplitLayout(windowCount);
        setupViewPager(windowCount);
        rebuildWindowLayout();
        startAllStreams();
        refreshInBackground();
    }

    private void applySplitLayout(int count) {
        slotByResId.clear();
        resIdBySlot.clear();
        switch (count) {
            case 1:
                playRow1.setVisibility(View.VISIBLE);
                playRow2.setVisibility(View.GONE);
                playRow3.setVisibility(View.GONE);
                playRow4.setVisibility(View.GONE);
                slotByResId.put(R.id.realplayer_playview01 + "", "1");
                slotByResId.put(R.id.realplayer_playview02 + "", "2");
                slotByResId.put(R.id.realplayer_playview03 + "", "3");
                slotByResId.put(R.id.realplayer_playview04 + "", "4");
                slotByResId.put(R.id.realplayer_playview05 + "", "5");
                slotByResId.put(R.id.realplayer_playview06 + "", "6");
                slotByResId.put(R.id.realplayer_playview07 + "", "7");
                slotByResId.put(R.id.realplayer_playview08 + "", "8");
                slotByResId.put(R.id.realplayer_playview09 + "", "9");
                slotByResId.put(R.id.realplayer_playview10 + "", "10");
                slotByResId.put(R.id.realplayer_playview11 + "", "11");
                slotByResId.put(R.id.realplayer_playview12 + "", "12");
                slotByResId.put(R.id.realplayer_playview13 + "", "13");
                slotByResId.put(R.id.realplayer_playview14 + "", "14");
                slotByResId.put(R.id.realplayer_playview15 + "", "15");
                slotByResId.put(R.id.realplayer_playview16 + "", "16");
                break;
            case 4:
                playRow1.setVisibility(View.VISIBLE);
                playRow2.setVisibility(View.VISIBLE);
                playRow3.setVisibility(View.GONE);
                playRow4.setVisibility(View.GONE);
                // The first four slots are 1_1, 1_2, 2_1 and 2_2, the top-left 2x2 block, so
                // hiding slots above 4 leaves a square grid. The other twelve cells still get
                // slots 5 to 16 so every cell is mapped.
                slotByResId.put(R.id.realplayer_playview01 + "", "1");
                slotByResId.put(R.id.realplayer_playview02 + "", "2");
                slotByResId.put(R.id.realplayer_playview05 + "", "3");
                slotByResId.put(R.id.realplayer_playview06 + "", "4");
                slotByResId.put(R.id.realplayer_playview03 + "", "5");
                slotByResId.put(R.id.realplayer_playview04 + "", "6");
                slotByResId.put(R.id.realplayer_playview07 + "", "7");
                slotByResId.put(R.id.realplayer_playview08 + "", "8");
                slotByResId.put(R.id.realplayer_playview09 + "", "9");
                slotByResId.put(R.id.realplayer_playview10 + "", "10");
                slotByResId.put(R.id.realplayer_playview11 + "", "11");
                slotByResId.put(R.id.realplayer_playview12 + "", "12");
                slotByResId.put(R.id.realplayer_playview13 + "", "13");
                slotByResId.put(R.id.realplayer_playview14 + "", "14");
                slotByResId.put(R.id.realplayer_playview15 + "", "15");
                slotByResId.put(R.id.realplayer_playview16 + "", "16");
                break;
            case 9:
                playRow1.setVisibility(View.VISIBLE);
                playRow2.setVisibility(View.VISIBLE);
                playRow3.setVisibility(View.VISIBLE);
                playRow4.setVisibility(View.GONE);
                // The first nine slots cover the top-left 3x3 block, row by row. Column 4 and row
                // 4 take slots 10 to 16.
                slotByResId.put(R.id.realplayer_playview01 + "", "1");
                slotByResId.put(R.id.realplayer_playview02 + "", "2");
                slotByResId.put(R.id.realplayer_playview03 + "", "3");
                slotByResId.put(R.id.realplayer_playview05 + "", "4");
                slotByResId.put(R.id.realplayer_playview06 + "", "5");
                slotByResId.put(R.id.realplayer_playview07 + "", "6");
                slotByResId.put(R.id.realplayer_playview09 + "", "7");
                slotByResId.put(R.id.realplayer_playview10 + "", "8");
                slotByResId.put(R.id.realplayer_playview11 + "", "9");
                slotByResId.put(R.id.realplayer_playview04 + "", "10");
                slotByResId.put(R.id.realplayer_playview08 + "", "11");
                slotByResId.put(R.id.realplayer_playview12 + "", "12");
                slotByResId.put(R.id.realplayer_playview13 + "", "13");
                slotByResId.put(R.id.realplayer_playview14 + "", "14");
                slotByResId.put(R.id.realplayer_playview15 + "", "15");
                slotByResId.put(R.id.realplayer_playview16 + "", "16");
                break;
            case 16:
                playRow1.setVisibility(View.VISIBLE);
                playRow2.setVisibility(View.VISIBLE);
                playRow3.setVisibility(View.VISIBLE);
                playRow4.setVisibility(View.VISIBLE);
                slotByResId.put(R.id.realplayer_playview01 + "", "1");
                slotByResId.put(R.id.realplayer_playview02 + "", "2");
                slotByResId.put(R.id.realplayer_playview03 + "", "3");
                slotByResId.put(R.id.realplayer_playview04 + "", "4");
                slotByResId.put(R.id.realplayer_playview05 + "", "5");
                slotByResId.put(R.id.realplayer_playview06 + "", "6");
                slotByResId.put(R.id.realplayer_playview07 + "", "7");
                slotByResId.put(R.id.realplayer_playview08 + "", "8");
                slotByResId.put(R.id.realplayer_playview09 + "", "9");
                slotByResId.put(R.id.realplayer_playview10 + "", "10");
                slotByResId.put(R.id.realplayer_playview11 + "", "11");
                slotByResId.put(R.id.realplayer_playview12 + "", "12");
                slotByResId.put(R.id.realplayer_playview13 + "", "13");
                slotByResId.put(R.id.realplayer_playview14 + "", "14");
                slotByResId.put(R.id.realplayer_playview15 + "", "15");
                slotByResId.put(R.id.realplayer_playview16 + "", "16");
                break;
            // Any count other than 1, 4, 9 or 16 leaves both maps empty and row visibility
            // unchanged, so the loops below do nothing.
            default:
                break;
        }

        // ==  == == == == == == 每次修改slotByResId，要修改resIdBySlot == == == == == == ==
        for (Map.Entry<String, String> entry : slotByResId.entrySet()) {
            String key = entry.getValue().toString();
            String value = entry.getKey();
            resIdBySlot.put(key, value);
        }


        slotByLayoutId.clear();
        layoutIdBySlot.clear();
        // This switch reads the windowCount field, not the count parameter. onCreate passes
        // windowCount, so the two agree there; a call with any other count gets a root map for the
        // old window count.
        switch (windowCount) {
            case 1:
                slotByLayoutId.put(R.id.realplayer_glsurfaceview01 + "", "1");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview02 + "", "2");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview03 + "", "3");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview04 + "", "4");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview05 + "", "5");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview06 + "", "6");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview07 + "", "7");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview08 + "", "8");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview09 + "", "9");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview10 + "", "10");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview11 + "", "11");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview12 + "", "12");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview13 + "", "13");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview14 + "", "14");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview15 + "", "15");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview16 + "", "16");
                break;
            case 4:
                // Root ids are numbered row by row, four per row. Root 5 is the first cell of row
                // 2, so for 4 windows slots 1 to 4 fall on roots 1, 2, 5 and 6, which matches the
                // cell order above.
                slotByLayoutId.put(R.id.realplayer_glsurfaceview01 + "", "1");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview02 + "", "2");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview05 + "", "3");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview06 + "", "4");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview03 + "", "5");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview04 + "", "6");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview07 + "", "7");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview08 + "", "8");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview09 + "", "9");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview10 + "", "10");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview11 + "", "11");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview12 + "", "12");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview13 + "", "13");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview14 + "", "14");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview15 + "", "15");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview16 + "", "16");
                break;
            case 9:
                // For 9 windows, slots 1 to 9 fall on roots 1-3, 5-7 and 9-11, the top-left 3x3
                // block. The rest take slots 10 to 16.
                slotByLayoutId.put(R.id.realplayer_glsurfaceview01 + "", "1");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview02 + "", "2");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview03 + "", "3");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview05 + "", "4");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview06 + "", "5");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview07 + "", "6");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview09 + "", "7");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview10 + "", "8");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview11 + "", "9");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview04 + "", "10");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview08 + "", "11");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview12 + "", "12");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview13 + "", "13");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview14 + "", "14");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview15 + "", "15");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview16 + "", "16");
                break;
            case 16:
                slotByLayoutId.put(R.id.realplayer_glsurfaceview01 + "", "1");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview02 + "", "2");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview03 + "", "3");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview04 + "", "4");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview05 + "", "5");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview06 + "", "6");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview07 + "", "7");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview08 + "", "8");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview09 + "", "9");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview10 + "", "10");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview11 + "", "11");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview12 + "", "12");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview13 + "", "13");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview14 + "", "14");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview15 + "", "15");
                slotByLayoutId.put(R.id.realplayer_glsurfaceview16 + "", "16");
                break;
            default:
                break;
        }
        for (Map.Entry<String, String> entry : slotByLayoutId.entrySet()) {
            String key = entry.getValue().toString();
            String value = entry.getKey();
            layoutIdBySlot.put(key, value);
        }
        // ==  == == == == == == 每次修改slotByLayoutId，要修改layoutIdBySlot == == == == == == ==

        for (Map.Entry<String, String> entry : resIdBySlot.entrySet()) {
            String key = entry.getValue().toString();
            String value = entry.getKey();

            View viewRes = channelViews.get(key);
            // Slots above count are hidden, so the slot order in the first switch decides which
            // cells stay on screen. A slot string that does not parse counts as 0 and stays
            // visible. Every resource id in resIdBySlot must have an entry in channelViews, or
            // viewRes is null here.
            if(MiscUtils.parseIntOrDefault(value, 0) > count){
                viewRes.setVisibility(View.GONE);
            } else {
                viewRes.setVisibility(View.VISIBLE);
            }
        }

        // ==  == == == == == == 每次修改布局，修改root的可视状态== == == == == == ==
        for (int i = 0; i < windowCount; i++) {
            String index = "" + (i+1);
            if (layoutIdBySlot.containsKey(index)){
                String page = layoutIdBySlot.get(index);
                if (glSurfaceViews.containsKey(page)){
                    GLSurfaceView glSurfaceView = glSurfaceViews.get(page);
                    if(glSurfaceView.getVisibility() == View.GONE){
                        glSurfaceView.setVisibility(View.VISIBLE);
                    }
                }
            }

        }
        for (int i = windowCount; i < 16; i++) {
            String index = "" + (i+1);
            if (layoutIdBySlot.containsKey(index)){
                String page = layoutIdBySlot.get(index);
                if (glSurfaceViews.containsKey(page)){
                    GLSurfaceView glSurfaceView = glSurfaceViews.get(page);
                    if(glSurfaceView.getVisibility() == View.VISIBLE){
                        glSurfaceView.setVisibility(View.GONE);
                    }
                }
            }

        }
    }

    private void loadChannels() {

        try {
            List<SearchParam> channelList3 = new ArrayList<SearchParam>();

            firstShow = this.getIntent().getBooleanExtra("firstShow", false);
            isFromHome = this.getIntent().getBooleanExtra("fromMainActivity", false);

            List<DeviceEntry> devices = DeviceManager.getInstance().getDevices2();
            if(devices != null){
                for (int i = 0; i < devices.size(); i++) {
                    DeviceEntry page = devices.get(i);
                    // The device address is parsed as a channel count. A value that does not parse
                    // gives 0, so that device adds no channels.
                    int count = MiscUtils.parseIntOrDefault(page.getDeviceAddress(), 0);
                    for (int j = 1; j <= count; j++) {
                        SearchParam entry = new SearchParam();
                        entry.setDevice(page);
                        entry.setChannelNo(j);
                        allChannels.add(entry);
                    }
                }

                for (int i = 0; i < allChannels.size(); i++) {
                    SearchParam entry = allChannels.get(i);
                    String key = entry.getDevice().getDid() + "_" + entry.getChannelNo();
                    allChannelMap.put(key, entry);
                    // Keys have the form did_channelNo. For example, a device with did 7 and 3
                    // channels gives 7_1, 7_2 and 7_3. The index is 1-based in list order.
                    allChannelIndex.put(key, i + 1);
                    allChannelKeys.put(i + 1, key);
                }

                pageCount = allChannels.size();
            }

            LogHelper.i("jhk_20170607", "所有的通道 总数 = " + allChannels.size());

            if (firstShow) {
                if(playMode == 0){
                    deviceStore.ensureLoaded();
                    int cloudCount = RealPlayInfoDBManager.getCloudCount();
                    if(cloudCount > 0){

                        List<DeviceInfo2> cloudList = RealPlayInfoDBManager.getCloudList();
                        int index = 0;
                        for (DeviceInfo2 entry : cloudList) {
                            // Only the first 16 cloud entries are looked at. index also counts
                            // entries whose device is not found, so unmatched entries still use up
                            // the 16 places.
                            if (index < 16) {
                                String uuid = entry.getUuid();
                                // The device type field is used as the channel number here and in
                                // the local branch.
                                int channelNo = entry.getDeviceType();
                                SearchParam searchParam = new SearchParam();
                                searchParam.setChannelNo(channelNo);
                                DeviceEntry device = DeviceManager.getInstance().findDeviceByName(uuid);
                                if(device != null){
                                    searchParam.setDevice(device);
                                    channelList3.add(searchParam);
                                }
                                index++;
                            }

                        }
                        // channelList2 is set only when the stored list is non-empty. Otherwise it
                        // keeps its earlier value, which may be null.
                        channelList2 = channelList3;
                        deviceCount = channelList2.size();


                    }
                } else {
                    List<DeviceEntry> devices3 = DeviceManager.getInstance().getDevices2();
                    int localCount = RealPlayInfoDBManager.getLocalCount();
                    if (localCount > 0) {
                        List<DeviceInfo2> localList = RealPlayInfoDBManager.getLocalList();// 设备列表
                        if (devices3.size() > 0) {// 以设备对应的通道列表为主
                            for (DeviceInfo2 localEntry : localList) {
                                int pageSize = localEntry .getPageSize();
                                int channelNo = localEntry.getDeviceType();
                                for (DeviceEntry device : devices3) {
                                    int deviceId = MiscUtils.parseIntOrDefault(device.getDeviceId(), -1);
                                    // pageSize is compared with the parsed device id. An id that
                                    // does not parse becomes -1 and never matches a non-negative
                                    // pageSize. The break stops at the first matching device, so
                                    // each local entry adds at most one channel.
                                    if (deviceId == pageSize) {// 和设备对于的是就把当前设备的不同通道添加进list
                                        SearchParam searchParam = new SearchParam();

                                        searchParam.setChannelNo(channelNo);
                                        DeviceEntry searchDevice = DeviceManager.getInstance().findDeviceBySerial(pageSize + "");
                                        if (searchDevice != null) {
                                            searchParam.setDevice(searchDevice);
                                            channelList3.add(searchParam);

                                        }

                                        break;
                                    }
                                }

                            }
                        } else {// 以通道为主
                            // With no devices listed, each entry is looked up by serial directly.
                            // Only this branch also copies a page number, taken from the timeout
                            // field.
                            for (DeviceInfo2 localEntry : localList) {
                                int pageSize = localEntry.getPageSize();
                                int channelNo = localEntry.getDeviceType();
                                SearchParam param = new SearchParam();
                                param.setPageNo(localEntry.getTimeout());
                                param.setChannelNo(channelNo);
                                DeviceEntry device2 = DeviceManager.getInstance().findDeviceBySerial(pageSize + "");
                                if (device2 != null) {
                                    param.setDevice(device2);
                                    channelList3.add(param);
                                }

                            }
                        }
                        channelList2 = channelList3;
                        deviceCount = channelList2.size();

                    }


                }
            } else {
                if (this.getIntent().getSerializableExtra("RealPlayer_devices") != null) {
                    List sourceData = (List) this.getIntent().getSerializableExtra("RealPlayer_devices");
                    // Lists longer than 16 are cut to their first 16 items and appended to the
                    // existing channelList2. Shorter lists replace it outright. Items are assumed
                    // to be SearchParam.
                    if(sourceData.size() > 16){
                        for (int i = 0; i < 16; i++) {
                            ((List) channelList2).add(sourceData.get(i));
                        }

                    } else {
                        channelList2 = sourceData;
                    }
                    deviceCount = channelList2.size();
                }
            }

            if (channelList2 != null){
                for (SearchParam entry : channelList2) {
                    // channelList holds copies, so later changes to its entries do not write
                    // through to channelList2 or the intent data.
                    SearchParam p = new SearchParam();
                    p.copyFrom(entry);
                    channelList.add(p);
                }
            }

            int index = 0;
            for(int i = 0; i < channelList.size(); i++){
                SearchParam entry = channelList.get(i);

                String key = entry.getDevice().getDid() + "_" + entry.getChannelNo();
                channelMap.put(key, entry);
                // Window indexes are 1-based. If two entries share a device id and channel, the
                // map and index keep the later one, but deviceKeyByIndex keeps both indexes.
                channelIndex.put(key, ++index);
                deviceKeyByIndex.put(index, key);
            }


            if (channelList2 == null) {
                channelList2 = new ArrayList<SearchParam>();
                deviceCount = 0;
            }
            windowCount = computeGridSize(deviceCount);

            // A grid size below 1 falls back to the 4-window layout.
            if(windowCount < 1){
                windowCount = 4;
            }

            computePageCounts();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Reads 640-byte microphone frames and sends them to the device while talking is on.
    private class TalkRecordThread extends Thread {
        private int did;
        public TalkRecordThread(int did) {
            this.did = did;
        }

        @Override
        public void run() {
            try {
                audioRecord.startRecording();
                // The talking flag is checked once per read, so the thread stops only after the
                // current read returns.
                while(talking == true) {
                    int len = audioRecord.read(audioBuffer, 0, 640);
                    // Short reads are dropped rather than sent, so the device only gets full
                    // 640-element frames.
                    if(len == 640){
                        logic.sendTalkData(did, audioBuffer);
                        LogHelper.i("jhk_20170327", "发送录音 数据 m_audioData = " + audioBuffer.length);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

	private View					menuPage1View;

	private View					menuPage2View;

	private ImageButton 	videoButton;

	private TextView			videoLabel;

	private ImageButton 	definitionButton;

	private TextView			definitionText;

	private ImageButton 	ptzButton;

	private TextView			ptzLabel;

	private ImageButton 	alarmOutputButton;

	private TextView			alarmOutputLabel;

	private ImageButton 	spreadButton;

	private TextView			spreadLabel;

	private ImageButton 	talkButton;

	private TextView			talkLabel;

	private List<View> pageViews3;

    private LinearLayout imgConfigLayout;

    private LinearLayout alarmOutputLayout;

    private LinearLayout	middleLayout;

    private TextView alarmOutputDevNameText,alarmOutputTypeText;    

    private RelativeLayout 	alarmOutputLoadingLayout;

    private ProgressBar alarmOutputProgress;

	private ControlClickListener toolClickListener;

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

    int m_nHue;

    int m_nAudio;

    int m_nContrast;

    int m_nSaturation;

    int m_nPhotoSaveMode;

    int m_nDenoise;

    private ImageView crzButton;

    private ImageView presetButton;

    private LinearLayout ptzControlsPanel;

    private ImageView stepUpButton;

    private ImageView stepDownButton;

    private ImageView autoFocusButton;

    private ImageView irisDownButton;

    private NumberPicker patternPointPicker;

    private TextView patternStartText;

    private TextView patternEndText;

    private NumberPicker crzPointPicker;

    private TextView crzStartText;

    private TextView crzEndText;

    private ImageView focusButton;

    private ImageView zoomButton;

    private ImageView irisButton;

    private ImageView patternButton;

    private ArrayList<View> pageViews2;

    private AlertDialog longClickDialog;

    private PopupWindow channelPopup;

    private PopupWindow dropdownPopup;

    private void initPtzViews() {
        focusButton = (ImageView) findViewById(R.id.realplayer_ptzbtn_focus);
        zoomButton = (ImageView) findViewById(R.id.realplayer_ptzbtn_zoom);
        irisButton = (ImageView) findViewById(R.id.realplayer_ptzbtn_ris);
        patternButton = (ImageView) findViewById(R.id.realplayer_ptzbtn_pattern);
        crzButton = (ImageView) findViewById(R.id.realplayer_ptzbtn_crz);
        presetButton = (ImageView) findViewById(R.id.realplayer_ptzbtn_preset);
        focusButton.setOnClickListener(ptzClickListener);
        zoomButton.setOnClickListener(ptzClickListener);
        irisButton.setOnClickListener(ptzClickListener);
        patternButton.setOnClickListener(ptzClickListener);
        crzButton.setOnClickListener(ptzClickListener);
        presetButton.setOnClickListener(ptzClickListener);
        ptzControlsPanel = (LinearLayout) findViewById(R.id.realplayer_ptzbtn_step_set);
        stepUpButton = (ImageView) findViewById(R.id.realplayer_ptzbtn_step_u);
        stepDownButton = (ImageView) findViewById(R.id.realplayer_ptzbtn_step_d);
        stepText = (TextView) findViewById(R.id.realplayer_ptzbtn_step_tv);
        stepUpButton.setOnClickListener(ptzMoveListener);
        stepDownButton.setOnClickListener(ptzMoveListener);
        focusPanel = (LinearLayout) findViewById(R.id.realplayer_ptzbtn_focus_set);
        autoFocusButton = (ImageView) findViewById(R.id.realplayer_ptzbtn_autofocus);
        focusUpButton = (ImageView) findViewById(R.id.realplayer_ptzbtn_focus_u);
        focusDownButton = (ImageView) findViewById(R.id.realplayer_ptzbtn_focus_d);
        autoFocusButton.setOnClickListener(ptzMoveListener);
        focusUpButton.setOnTouchListener(ptzTouchListener);
        focusDownButton.setOnTouchListener(ptzTouchListener);
        zoomPanel = (LinearLayout) findViewById(R.id.realplayer_ptzbtn_zoom_set);
        zoomUpButton = (ImageView) findViewById(R.id.realplayer_ptzbtn_zoom_u);
        zoomDownButton = (ImageView) findViewById(R.id.realplayer_ptzbtn_zoom_d);
        zoomUpButton.setOnTouchListener(ptzTouchListener);
        zoomDownButton.setOnTouchListener(ptzTouchListener);
        irisPanel = (LinearLayout) findViewById(R.id.realplayer_ptzbtn_ris_set);
        irisUpButton = (ImageView) findViewById(R.id.realplayer_ptzbtn_ris_u);
        irisDownButton = (ImageView) findViewById(R.id.realplayer_ptzbtn_ris_d);
        irisUpButton.setOnTouchListener(ptzTouchListener);
        irisDownButton.setOnTouchListener(ptzTouchListener);
        patternPanel = (LinearLayout) findViewById(R.id.realplayer_ptzbtn_pattern_set);
        patternPointPicker = (NumberPicker) findViewById(R.id.realplayer_ptzbtn_pattern_point);
        patternStartText = (TextView) findViewById(R.id.realplayer_ptzbtn_pattern_start);
        patternEndText = (TextView) findViewById(R.id.realplayer_ptzbtn_pattern_end);
        patternPointPicker.setOnValueChangedListener(new NumberPicker.OnValueChangedListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                patternPoint = newVal;
            }
        });
        patternStartText.setOnClickListener(ptzMoveListener);
        patternEndText.setOnClickListener(ptzMoveListener);
        cruisePanel = (LinearLayout) findViewById(R.id.realplayer_ptzbtn_crz_set);
        crzPointPicker = (NumberPicker) findViewById(R.id.realplayer_ptzbtn_crz_point);
        crzStartText = (TextView) findViewById(R.id.realplayer_ptzbtn_crz_start);
        crzEndText = (TextView) findViewById(R.id.realplayer_ptzbtn_crz_end);
        crzPointPicker.setOnValueChangedListener(new NumberPicker.OnValueChangedListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                cruiseSpeed = newVal;
            }
        });
        crzStartText.setOnClickListener(ptzMoveListener);
        crzEndText.setOnClickListener(ptzMoveListener);
        presetPanel = (LinearLayout) findViewById(R.id.realplayer_ptzbtn_preset_set);
        presetList = (HorizontalListView) findViewById(R.id.realplayer_ptzbtn_preset_gl);
        pageViews2 = new ArrayList();
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Inflates 255 item views, one per preset. List position p corresponds to preset number p
        // + 1.
        for (int i = 1; i <= 255; i++) {
            View pageView = layoutInflater.inflate(R.layout.realplayer_ptzbtn_preset_item, null);
            pageViews2.add(pageView);
        }
        presetAdapter = new PlayerListAdapter();
        presetList.setAdapter(presetAdapter);
        presetList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectPresetItem(position);
                // The list position is zero-based, while preset numbers start at 1.
                int num = position + 1;
                final VideoRenderState videoRenderState = getCurrentPlayer();
                if(videoRenderState == null || videoRenderState.getCallback() == null || videoRenderState.getCallback().getDevice() == null){
                    return;
                }
                int socketIndex = videoRenderState.getCallback().getDevice().getDid();
                // The logic layer is given the channel number minus one.
                int channelNo = videoRenderState.getCallback().getChannelNo() - 1;
                logic.ptzCallPreset(socketIndex, channelNo, num);
                LogHelper.i("dbg_20171208", "调用预置点 = " + num);
                ToastUtils.showToastMessage(getResources().getString(R.string.ptz_callpreset) + num);
            }
        });
        presetList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                selectPresetItem(position);
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int screenWidth = metrics.widthPixels;
                int screenHeight = metrics.heightPixels;
                int[] pos = new int[2];
                view.getLocationOnScreen(pos);
                PointF pointF = presetList.getOnLongPressCoord();
                DisplayUtils.dpToPx(m_context, 70.0D);
                int dialogWidth = DisplayUtils.dpToPx(m_context, 80.0D);
                // The dialog is anchored bottom-left, so y is measured up from the bottom screen
                // edge. For example, with a 1920 px screen height, a view top at 1500 and a press
                // at y 100, the offset is 1920 - 1600 = 320.
                int yOffset = screenHeight - (int)(pos[1] + pointF.y);
                int offsetMargin = 16;
                offsetMargin = DisplayUtils.dpToPx(m_context, offsetMargin);
                int xOffset = (int)(pointF.x + offsetMargin);
                // If the dialog would start past the middle of the screen, it is shifted left by
                // its own width so it opens on the other side of the finger. For example, with a
                // 1080 px width, press x 700 and a 48 px margin: 748 > 540, so x = 748 - 240 =
                // 508.
                if (pointF.x + offsetMargin > screenWidth / 2)
                    xOffset = (int)(pointF.x + offsetMargin - dialogWidth);
                View contentView = View.inflate(getApplicationContext(), R.layout.ptz_point, null);
                longClickDialog = new AlertDialog.Builder(m_context, R.style.ptz_longclick_dialog).create();
                if(!isFinishing()){
                    longClickDialog.show();
                }
                Window window = longClickDialog.getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // 83 is Gravity.BOTTOM (80) | Gravity.LEFT (3). The x and y values are therefore
                // offsets from the bottom-left corner.
                window.setGravity(83);
                layoutParams.y = yOffset;
                layoutParams.x = xOffset;
                window.setAttributes(layoutParams);
                // The content view is set after show(), because AlertDialog installs its own
                // layout when it is first shown. A view set earlier would be replaced.
                window.setContentView(contentView);
                // A dim amount of 0 keeps the video behind the popup undimmed.
                window.setDimAmount(0.0F);
                longClickDialog.setCanceledOnTouchOutside(true);
                // The player is captured when the long press happens. The call and save actions
                // later act on that player, even if another window has been selected in the
                // meantime.
                final VideoRenderState videoRenderState = getCurrentPlayer();
                final int index = position + 1;
                TextView callPresetText = (TextView)contentView.findViewById(R.id.realplayer_ptzbtn_preset_call);
                callPresetText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(videoRenderState != null && videoRenderState.getCallback() != null && videoRenderState.getCallback().getDevice() != null){
                            int socketIndex = videoRenderState.getCallback().getDevice().getDid();
                            int channelNo = videoRenderState.getCallback().getChannelNo() - 1;
                            logic.ptzCallPreset(socketIndex, channelNo, index);
                            LogHelper.i("dbg_20171208", "调用预置点 = " + index);
                            ToastUtils.showToastMessage(getResources().getString(R.string.ptz_callpreset) + index);
                        }
                        try {
                            if (longClickDialog != null && longClickDialog.isShowing())
                                longClickDialog.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                TextView savePresetText = (TextView)contentView.findViewById(R.id.realplayer_ptzbtn_preset_save);
                savePresetText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if(videoRenderState != null && videoRenderState.getCallback() != null){
                            int socketIndex = videoRenderState.getCallback().getDevice().getDid();

                            int channelNo = videoRenderState.getCallback().getChannelNo() - 1;
                            logic.ptzSetPreset(socketIndex, channelNo, index);
                            ToastUtils.showToastMessage(getResources().getString(R.string.ptz_setpreset) + index);
                            // Remembers which preset number was last saved.
                            pendingPresetIndex = index;
                        }
                        try {
                            if (longClickDialog != null && longClickDialog.isShowing()) {
                                longClickDialog.dismiss();
                                // Only the save path clears the dialog reference after dismissing
                                // it.
                                longClickDialog = null;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                // Returns false, so the long press is reported as not consumed.
                return false;
            }
        });
        // The control bar starts hidden once the PTZ views are wired.
        controlBar.setVisibility(View.GONE);
    }

    /**
     * index must be within 0..254, or pageViews2.get throws. A stored index of -1, or any index
     * outside that range, skips clearing the previous highlight.
     */
    private void selectPresetItem(int index) {
        int selectIndex = presetAdapter.getSelectedIndex();
        LogHelper.i("dbg_20180104", "selectItem =" + selectIndex);
        if (selectIndex != -1 && selectIndex >= 0 && selectIndex < pageViews2.size()) {
            View selectView = pageViews2.get(selectIndex);
            LinearLayout selectLayout = (LinearLayout) selectView.findViewById(R.id.realplayer_ptzbtn_preset);
            selectLayout.setBackgroundResource(R.drawable.select_default);
        }
        View view = pageViews2.get(index);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.realplayer_ptzbtn_preset);
        layout.setBackgroundResource(R.drawable.select_border);
        presetAdapter.setSelectedIndex(index);
    }

    /**
     * Resets every PTZ button to its unselected icon and hides every sub-panel, then shows only
     * targetPanel if selected is true. Passing selected=false, or a panel that matches none of
     * them, hides all sub-panels and shows the step controls.
     */
    private void showPtzPanel(LinearLayout targetPanel, boolean selected) {
        focusButton.setImageResource(R.drawable.realplayer_ptzbtn_focus_g);
        zoomButton.setImageResource(R.drawable.realplayer_ptzbtn_zoom_g);
        irisButton.setImageResource(R.drawable.realplayer_ptzbtn_ris_g);
        patternButton.setImageResource(R.drawable.realplayer_ptzbtn_pattern_g);
        crzButton.setImageResource(R.drawable.realplayer_ptzbtn_crz_g);
        presetButton.setImageResource(R.drawable.realplayer_ptzbtn_preset_g);
        focusPanel.setVisibility(View.GONE);
        zoomPanel.setVisibility(View.GONE);
        irisPanel.setVisibility(View.GONE);
        patternPanel.setVisibility(View.GONE);
        cruisePanel.setVisibility(View.GONE);
        presetPanel.setVisibility(View.GONE);
        if (targetPanel == focusPanel)
            if (selected) {
                focusPanel.setVisibility(View.VISIBLE);
                focusButton.setImageResource(R.drawable.realplayer_ptzbtn_focus_b);
            } else {
                focusPanel.setVisibility(View.GONE);
            }
        if (targetPanel == zoomPanel)
            if (selected) {
                zoomPanel.setVisibility(View.VISIBLE);
                zoomButton.setImageResource(R.drawable.realplayer_ptzbtn_zoom_b);
            } else {
                zoomPanel.setVisibility(View.GONE);
            }
        if (targetPanel == irisPanel)
            if (selected) {
                irisPanel.setVisibility(View.VISIBLE);
                irisButton.setImageResource(R.drawable.realplayer_ptzbtn_ris_b);
            } else {
                irisPanel.setVisibility(View.GONE);
            }
        if (targetPanel == patternPanel)
            if (selected) {
                patternPanel.setVisibility(View.VISIBLE);
                patternButton.setImageResource(R.drawable.realplayer_ptzbtn_pattern_b);
            } else {
                patternPanel.setVisibility(View.GONE);
            }
        if (targetPanel == cruisePanel)
            if (selected) {
                cruisePanel.setVisibility(View.VISIBLE);
                crzButton.setImageResource(R.drawable.realplayer_ptzbtn_crz_b);
            } else {
                cruisePanel.setVisibility(View.GONE);
            }
        if (targetPanel == presetPanel)
            if (selected) {
                presetPanel.setVisibility(View.VISIBLE);
                presetButton.setImageResource(R.drawable.realplayer_ptzbtn_preset_b);
            } else {
                presetPanel.setVisibility(View.GONE);
            }
        if (focusPanel.getVisibility() == View.VISIBLE ||
                zoomPanel.getVisibility() == View.VISIBLE ||
                irisPanel.getVisibility() == View.VISIBLE ||
                patternPanel.getVisibility() == View.VISIBLE ||
                cruisePanel.getVisibility() == View.VISIBLE ||
                presetPanel.getVisibility() == View.VISIBLE) {
            // The step controls and the sub-panels are mutually exclusive. Step controls show only
            // when no PTZ sub-panel is visible.
            ptzControlsPanel.setVisibility(View.GONE);
        } else {
            ptzControlsPanel.setVisibility(View.VISIBLE);
        }
    }

    private void updateViewMode(boolean fullscreen) {

        if (!fullscreen) {
            channel1Icon.setBackgroundResource(R.drawable.channelx1);
            channel4Icon.setBackgroundResource(R.drawable.channelx4);
            channel9Icon.setBackgroundResource(R.drawable.channelx9);
            channel16Icon.setBackgroundResource(R.drawable.channelx16);
            // Only window counts of 1, 4, 9 and 16 have a highlighted icon. Any other count leaves
            // all four icons unhighlighted.
            if (this.windowCount == 1) {
                channel1Icon.setBackgroundResource(R.drawable.channelx1_c);
            } else if (this.windowCount == 4) {
                channel4Icon.setBackgroundResource(R.drawable.channelx4_c);
            } else if (this.windowCount == 9) {
                channel9Icon.setBackgroundResource(R.drawable.channelx9_c);
            } else if (this.windowCount == 16) {
                channel16Icon.setBackgroundResource(R.drawable.channelx16_c);
            }
        }
        if (!fullscreen) {
            if (bottomToolLayout.getVisibility() == View.GONE) {
                bottomToolLayout.setVisibility(View.VISIBLE);
            }
            if (normalLayout.getVisibility() == View.GONE) {
                normalLayout.setVisibility(View.VISIBLE);
            }
            if (navigationBar.getVisibility() == View.GONE) {
                navigationBar.setVisibility(View.VISIBLE);
            }
            if (dataFlowText.getVisibility() == View.GONE) {
                dataFlowText.setVisibility(View.VISIBLE);
            }
            if (bottomBarLayout.getVisibility() == View.VISIBLE) {
                bottomBarLayout.setVisibility(View.GONE);
            }
            if (middleLayout.getVisibility() == View.GONE) {
                middleLayout.setVisibility(View.VISIBLE);
            }
            // Order matters here: each later check overrides the one before it. Dragging shows the
            // control bar in place of the normal layout, an active alarm output hides the control
            // bar again, and visible PTZ controls replace the normal layout with the image-config
            // layout.
            if (dragging) {
                controlBar.setVisibility(View.VISIBLE);
                normalLayout.setVisibility(View.GONE);
            }
            if (alarmOutputActive) {
                normalLayout.setVisibility(View.GONE);
                alarmOutputLayout.setVisibility(View.VISIBLE);
                controlBar.setVisibility(View.GONE);
            }
            if (isPtzVisible) {
                normalLayout.setVisibility(View.GONE);
                imgConfigLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (bottomToolLayout.getVisibility() == View.VISIBLE) {
                bottomToolLayout.setVisibility(View.GONE);
            }
            if (controlBar.getVisibility() == View.VISIBLE) {
                controlBar.setVisibility(View.GONE);
            }
            if (normalLayout.getVisibility() == View.VISIBLE) {
                normalLayout.setVisibility(View.GONE);
            }
            if (navigationBar.getVisibility() == View.VISIBLE) {
                navigationBar.setVisibility(View.GONE);
            }
            if (dataFlowText.getVisibility() == View.VISIBLE) {
                dataFlowText.setVisibility(View.GONE);
            }
            if (bottomBarLayout.getVisibility() == View.GONE) {
                bottomBarLayout.setVisibility(View.VISIBLE);
            }
            if (middleLayout.getVisibility() == View.VISIBLE) {
                middleLayout.setVisibility(View.GONE);
            }
            // Open popups are dismissed when switching to fullscreen, so they do not stay over the
            // video.
            if (channelPopup != null && channelPopup.isShowing()) {
                LogHelper.i("dbg_20180227","显示中 ");
                channelPopup.dismiss();
            }
            if (dropdownPopup != null && dropdownPopup.isShowing()) {
                dropdownPopup.dismiss();
            }
        }
        // Runs in both modes, so the drag sensitivity always matches the current layout.
        setChannelScale(fullscreen);
    }

    private void setChannelScale(boolean landscape) {
        // A higher drag sensitivity is used in landscape (0.48) than in portrait (0.18). Windows
        // without a renderer are skipped, and a null or empty window list changes nothing.
        float sensitivity = 0.18F;
        if (landscape)
            sensitivity = 0.48F;
        if(playWindows != null && playWindows.size() > 0){
            for(VideoRenderState videoRenderState : playWindows){
                if(videoRenderState.getYuvRenderer() != null){
                    videoRenderState.getYuvRenderer().dragSensitivity = sensitivity;
                }
            }
        }
    }

    private void loadPlaySettings() {
        TimeSchedule timeSchedule = SettingDBManager.getSetting();
        this.m_nHue = timeSchedule.getHourStep();
        this.m_nAudio = timeSchedule.getMode();
        this.m_nContrast = timeSchedule.getMinuteStep();
        this.m_nSaturation = timeSchedule.getEnabled();
        this.streamType = timeSchedule.getPeriod();
        this.photoSaveMode = timeSchedule.getStatus();
        this.denoiseValue = timeSchedule.getPriority();
        // A stored audio value of 1 means sound on, and any other value means off. Portrait and
        // landscape use different audio controls.
        if (this.m_nAudio == 1) {
            if (!this.isLandscape)
                showSoundOn();
            else
                setExtendAudioOn();
        } else {
            if (!this.isLandscape) {
                showSoundOff();
            } else
                setExtendAudioOff();
        }
    }

    private void setupViewPager(int num) {
        this.pageViews = new ArrayList();
        this.pageCount = this.allChannels.size();
        for (int i = 0; i < 5; i++) {
            View pageView;
            // num must be 1, 4, 9 or 16. Any other value inflates no page views, and the adapter's
            // get(position % 5) would then have nothing to return.
            if (num == 1) {
                pageView = getLayoutInflater().inflate(R.layout.activity_realplayer_win01, null);
                this.pageViews.add(pageView);
            } else if (num == 4) {
                pageView = getLayoutInflater().inflate(R.layout.activity_realplayer_win04, null);
                this.pageViews.add(pageView);
            } else if (num == 9) {
                pageView = getLayoutInflater().inflate(R.layout.activity_realplayer_win09, null);
                this.pageViews.add(pageView);
            } else if (num == 16) {
                pageView = getLayoutInflater().inflate(R.layout.activity_realplayer_win16, null);
                this.pageViews.add(pageView);
            }
        }
        // The adapter is set and page 0 is bound before setCurrentItem, so the first visible page
        // already has its channels.
        viewPager.setLastValue(-1);
        pagerAdapter = new LoopPagerAdapter(this.pageViews);
        viewPager.setAdapter(pagerAdapter);
        bindPage(0);
        // Starts in the middle of the 10000 items, so about 5000 swipes are possible in either
        // direction. 5000 % 5 == 0, so the starting item maps to page view 0, which bindPage(0)
        // has just filled.
        viewPager.setCurrentItem(5000);
        initChannelViews();
        viewPager.setChangeViewCallback(new PageChangeListener());
        viewPager.setOnTouchListener(new PinchTouchListener());
    }

    // Resets the state of all 16 play windows; windows beyond the channel count are marked empty
    private void initChannelViews() {
        // Windows are numbered 1 to 16. For example, with 6 channels, windows 7 to 16 are shown
        // empty, and the recording, error, loading and talking marks are cleared on all sixteen.
        for (int i = 1; i <= 16; i++) {
            if (i > channelList2.size()) {
                setWindowImageVisible(i, true);
            } else {
                setWindowImageVisible(i, false);
            }
            setWindowOverlayVisible(i, false);
            setErrorButtonVisible(i, false);
            setProgressBarVisible(i, false);
            setWindowTextVisible(i, false);
        }
    }

    Hashtable<String, View> frameViews = new Hashtable<>();

    Hashtable<String, YuvFrameRenderer> yuvRenderers2 = new Hashtable<>();

    HashMap<String, String> winIndexToId = new HashMap<>();

    HashMap<String, String> viewIdValues = new HashMap<>();

    private void bindChannelClickListeners() {
        View.OnClickListener addChannelClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoRenderState currentWindow2;
                // The key is the decimal string of the clicked view's id. A slot is selected only
                // when that string was stored as a key in initChannelViews.
                String resourceIdKey = "" + (long)v.getId();
                if (addChannelIdToNumber.containsKey(resourceIdKey)) {
                    String slotNumberText = addChannelIdToNumber.get(resourceIdKey);
                    // slotNumberText is a 1-based slot number. A value that does not parse becomes
                    // -1, which is then used as the selected window.
                    int slotIndex = MiscUtils.toIntOrDefault(slotNumberText, -1);
                    selectedWindow = slotIndex;
                    selectWindow(selectedWindow);
                }
                // The slot is selected before any of the guards below, so a tap still changes the
                // selected window even when the device picker is not opened.
                if ((currentWindow2 = getCurrentPlayer()) == null) {
                    return;
                }
                if (currentWindow2.getCallback() != null) {
                    return;
                }
                if (isRecording) {
                    DialogUtils.showAlert(m_context, R.string.alertMsg39);
                    return;
                }
                if (talking) {
                    DialogUtils.showAlert(m_context, R.string.stop_talk);
                    return;
                }
                if (isDeviceActivityOpen) {
                    return;
                }

                if (playWindows == null) {
                    return;
                }
                // Set before launching, so a repeated tap returns at the guard above. Nothing in
                // this listener clears it.
                isDeviceActivityOpen = true;
                hasRestarted = false;
                Intent intent = new Intent(RealPlayerActivity.this, DeviceManageActivityTwo.class);
                intent.putExtra("fromMainActivity", isFromHome);
                LogHelper.i("jhk_20170111", "isFromHome=" + isFromHome);
                intent.putExtra("IsRealPlayer", "RealPlayerActivity");
                intent.putExtra("DevicesList", true);
                intent.putExtra("DevFavorite", true);
                intent.putExtra("ChanFavorite", true);
                intent.putExtra("FavoriteRealPlay", true);
                intent.putExtra("DevHistory", true);
                intent.putExtra("IsSingleChannel", false);
                intent.putExtra("IsSingleDevice", false);
                intent.putExtra("RealPlayerActivity", (Serializable) channelList2);
                intent.putExtra("DisplayWinCount", windowCount);
                // Request code 1 is the code a result handler must match for this picker.
                startActivityForResult(intent, 1);
            }
        };
        // All add-channel views share one listener and are told apart only by their view id.
        for (Map.Entry<String, ImageView> entry : addChannelViews.entrySet()) {
            ImageView imageView = entry.getValue();
            String s = entry.getKey();
            imageView.setOnClickListener(addChannelClickListener);
        }
    }

    private void initAudioOutput() {
        try {
            // Playback is fixed at 8000 Hz, mono, 16-bit PCM, in stream mode, with the smallest
            // buffer the platform allows for that format.
            int minSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, minSize, AudioTrack.MODE_STREAM);
            audioTrack.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This rebuilds the multi-window state in a fixed order. It assigns slots to channels, grows
     * and configures the windows, binds renderers, refreshes the view, places the channels, and
     * then restores the selection.
     */
    private void rebuildWindowLayout() {
        List<SearchParam> channelList;
        // A single window uses streamType as the buffer size. Any grid of more than one window
        // forces a size of 1 on every window, including windows beyond windowCount left from an
        // earlier, larger layout.
        int windowBufferSize = streamType;
        if (windowCount > 1) {
            windowBufferSize = 1;
        }
        HashMap<String, String> slotMap = new HashMap<>();
        List<SearchParam> channelList3 = channelList2;
        if (channelList3 != null) {
            for (SearchParam item : channelList3) {
                int slotNumber = item.getPageNo();
                if (slotNumber > 0) {
                    slotMap.put("" + item.getPageNo(), "" + item.getPageNo());
                }
            }
            channelList = channelList2;
            for (SearchParam item2 : channelList) {
                int slotValue = item2.getPageNo();
                // Channels that already have a positive page number keep that slot. Any other
                // channel takes the lowest free slot from 1 to windowCount, or slot 1 when no slot
                // is taken yet. Example: page numbers 3, 0, 0 with windowCount 4 become 3, 1, 2.
                // If every slot up to windowCount is already taken, the item keeps its
                // non-positive page number.
                if (slotValue <= 0) {
                    if (slotMap.size() > 0) {
                        for (int slot = 1; slot <= windowCount; ++slot) {
                            if (!slotMap.containsKey("" + slot)) {
                                slotValue = slot;
                                slotMap.put("" + slot, "" + slot);
                                break;
                            }
                        }
                    } else {
                        slotMap.put("" + 1, "" + 1);
                        slotValue = 1;
                    }
                    item2.setPageNo(slotValue);
                }
            }
        }

        if (playWindows == null) {
            playWindows = new ArrayList<>();
        }
        // The list only grows to windowCount and never shrinks, so it can hold more entries than
        // the current grid shows.
        for (int i = playWindows.size(); i < windowCount; i++) {
            VideoRenderState w = new VideoRenderState();
            playWindows.add(w);
        }
        Iterator<VideoRenderState> iterator = playWindows.iterator();
        while (iterator.hasNext()) {
            VideoRenderState w2 = iterator.next();
            w2.setBufferSize(windowBufferSize);
        }
        // Window index i is 0-based and slot keys are 1-based, so window 0 binds to slot "1". A
        // renderer and surface are attached only when both exist for that slot's name; otherwise
        // the window keeps its previous binding.
        for (int windowIndex = 0; windowIndex < windowCount; windowIndex++) {
            if (layoutIdBySlot.containsKey("" + (windowIndex + 1))) {
                String windowName = layoutIdBySlot.get("" + (windowIndex + 1));
                if (glSurfaceViews.containsKey(windowName)) {
                    GLSurfaceView windowSurface = glSurfaceViews.get(windowName);
                    YuvFrameRenderer windowRenderer = yuvRenderers2.get(windowName);
                    if (windowRenderer != null && windowSurface != null) {
                        playWindows.get(windowIndex).setYuvRenderer(windowRenderer);
                        playWindows.get(windowIndex).setGlSurfaceView(windowSurface);
                    }
                }
            }
        }

        updatePlayView();

        // Only the first min(channel count, windowCount) channels are placed, each into
        // playWindows at index pageNo - 1. Example: 6 channels in a 4-window grid place channels 0
        // to 3 only. Windows must already exist and be bound to views, so this runs after the
        // growth loop and updatePlayView.
        int remainingAssignCount = channelList2.size() > windowCount ? windowCount : channelList2.size();
        if (remainingAssignCount > 0) {
            for (int i = 0; i < remainingAssignCount; i++) {
                int windowPosition = channelList2.get(i).getPageNo();
                // A page number larger than the list size is skipped, so a channel numbered past
                // the current window count is not placed.
                if (playWindows.size() >= windowPosition) {
                    VideoRenderState state22 = playWindows.get(windowPosition - 1);
                    state22.setCallback(channelList2.get(i));
                    state22.setDeviceId(channelList2.get(i).getDevice().getDid());
                    state22.setSessionId(channelList2.get(i).getChannelNo());
                    state22.setErrorCode(-1);
                }
            }

        }

        restoreSelectedWindow();
    }

    private void restoreSelectedWindow() {
        // selectedWindow is 1-based. A multi-window grid keeps the current selection when it lies
        // in 1..windowCount and otherwise falls back to 1. A single window always selects 1.
        if (windowCount > 1) {
            if (selectedWindow > 0 && selectedWindow <= windowCount) {
                selectWindow(selectedWindow);
                return;
            }
            selectedWindow = 1;
            selectWindow(1);
        } else {
            selectedWindow = 1;
            selectWindow(1);
        }
    }

    // Picks the grid size (1, 4, 9 or 16) for the given channel count.
    private int computeGridSize(int channelCount) {
        // Worked cases: windowCount 0 with 0 channels gives 4. With 6 channels and 4 windows it
        // gives 9. With 3 channels and 4 windows it returns windowCount, 4. With 20 channels, or
        // with 0 channels and windowCount 0 not both zero, the result falls through to 1.
        int layoutMode = windowCount;
        if (layoutMode == 0 && channelCount == 0) {
            return 4;
        }
        if (channelCount >= windowCount) {
            if (channelCount != 1) {
                if (channelCount <= 1 || channelCount > 4) {
                    if (channelCount > 4 && channelCount <= 9) {
                        return 9;
                    }
                    return channelCount > 9 && channelCount <= 16 ? 16 : 1;
                }
                return 4;
            }
            return 1;
        }
        return windowCount;
    }

    private void initChannelViews(View v) {
        addChannelViews.clear();
        addChannelIdToNumber.clear();
        addChannelNumberToId.clear();
        int i = windowCount;
        // Only window counts 1, 4, 9 and 16 fill the maps. Any other count leaves all three maps
        // empty, so no add-channel view gets a listener.
        if (i == 1) {
            addChannelViews.put("2131296353", (ImageView) v.findViewById(R.id.addchannel1_activity_mostrealplayer));
            addChannelIdToNumber.put("2131296353", "1");
        } else if (i != 4) {
            if (i != 9) {
                if (i == 16) {
                    addChannelViews.put("2131296353", (ImageView) v.findViewById(R.id.addchannel1_activity_mostrealplayer));
                    addChannelViews.put("2131296354", (ImageView) v.findViewById(R.id.addchannel2_activity_mostrealplayer));
                    addChannelViews.put("2131296355", (ImageView) v.findViewById(R.id.addchannel3_activity_mostrealplayer));
                    addChannelViews.put("2131296356", (ImageView) v.findViewById(R.id.addchannel4_activity_mostrealplayer));
                    addChannelViews.put("2131296357", (ImageView) v.findViewById(R.id.addchannel5_activity_mostrealplayer));
                    addChannelViews.put("2131296358", (ImageView) v.findViewById(R.id.addchannel6_activity_mostrealplayer));
                    addChannelViews.put("2131296359", (ImageView) v.findViewById(R.id.addchannel7_activity_mostrealplayer));
                    addChannelViews.put("2131296360", (ImageView) v.findViewById(R.id.addchannel8_activity_mostrealplayer));
                    addChannelViews.put("2131296361", (ImageView) v.findViewById(R.id.addchannel9_activity_mostrealplayer));
                    addChannelViews.put("2131296346", (ImageView) v.findViewById(R.id.addchannel10_activity_mostrealplayer));
                    addChannelViews.put("2131296347", (ImageView) v.findViewById(R.id.addchannel11_activity_mostrealplayer));
                    addChannelViews.put("2131296348", (ImageView) v.findViewById(R.id.addchannel12_activity_mostrealplayer));
                    addChannelViews.put("2131296349", (ImageView) v.findViewById(R.id.addchannel13_activity_mostrealplayer));
                    addChannelViews.put("2131296350", (ImageView) v.findViewById(R.id.addchannel14_activity_mostrealplayer));
                    addChannelViews.put("2131296351", (ImageView) v.findViewById(R.id.addchannel15_activity_mostrealplayer));
                    addChannelViews.put("2131296352", (ImageView) v.findViewById(R.id.addchannel16_activity_mostrealplayer));
                    addChannelIdToNumber.put("2131296353", "1");
                    addChannelIdToNumber.put("2131296354", "2");
                    addChannelIdToNumber.put("2131296355", "3");
                    addChannelIdToNumber.put("2131296356", "4");
                    addChannelIdToNumber.put("2131296357", "5");
                    addChannelIdToNumber.put("2131296358", "6");
                    addChannelIdToNumber.put("2131296359", "7");
                    addChannelIdToNumber.put("2131296360", "8");
                    addChannelIdToNumber.put("2131296361", "9");
                    addChannelIdToNumber.put("2131296346", "10");
                    addChannelIdToNumber.put("2131296347", "11");
                    addChannelIdToNumber.put("2131296348", "12");
                    addChannelIdToNumber.put("2131296349", "13");
                    addChannelIdToNumber.put("2131296350", "14");
                    addChannelIdToNumber.put("2131296351", "15");
                    addChannelIdToNumber.put("2131296352", "16");
                }
            } else {
                addChannelViews.put("2131296353", (ImageView) v.findViewById(R.id.addchannel1_activity_mostrealplayer));
                addChannelViews.put("2131296354", (ImageView) v.findViewById(R.id.addchannel2_activity_mostrealplayer));
                addChannelViews.put("2131296355", (ImageView) v.findViewById(R.id.addchannel3_activity_mostrealplayer));
                addChannelViews.put("2131296356", (ImageView) v.findViewById(R.id.addchannel4_activity_mostrealplayer));
                addChannelViews.put("2131296357", (ImageView) v.findViewById(R.id.addchannel5_activity_mostrealplayer));
                addChannelViews.put("2131296358", (ImageView) v.findViewById(R.id.addchannel6_activity_mostrealplayer));
                addChannelViews.put("2131296359", (ImageView) v.findViewById(R.id.addchannel7_activity_mostrealplayer));
                addChannelViews.put("2131296360", (ImageView) v.findViewById(R.id.addchannel8_activity_mostrealplayer));
                addChannelViews.put("2131296361", (ImageView) v.findViewById(R.id.addchannel9_activity_mostrealplayer));
                addChannelIdToNumber.put("2131296353", "1");
                addChannelIdToNumber.put("2131296354", "2");
                addChannelIdToNumber.put("2131296355", "3");
                addChannelIdToNumber.put("2131296356", "4");
                addChannelIdToNumber.put("2131296357", "5");
                addChannelIdToNumber.put("2131296358", "6");
                addChannelIdToNumber.put("2131296359", "7");
                addChannelIdToNumber.put("2131296360", "8");
                addChannelIdToNumber.put("2131296361", "9");
            }
        } else {
            addChannelViews.put("2131296353", (ImageView) v.findViewById(R.id.addchannel1_activity_mostrealplayer));
            addChannelViews.put("2131296354", (ImageView) v.findViewById(R.id.addchannel2_activity_mostrealplayer));
            addChannelViews.put("2131296355", (ImageView) v.findViewById(R.id.addchannel3_activity_mostrealplayer));
            addChannelViews.put("2131296356", (ImageView) v.findViewById(R.id.addchannel4_activity_mostrealplayer));
            addChannelIdToNumber.put("2131296353", "1");
            addChannelIdToNumber.put("2131296354", "2");
            addChannelIdToNumber.put("2131296355", "3");
            addChannelIdToNumber.put("2131296356", "4");
        }
        // Slot numbers are unique, so inverting id-to-number gives a one-to-one number-to-id map.
        for (Map.Entry<String, String> entry : addChannelIdToNumber.entrySet()) {
            String s = entry.getValue().toString();
            String s2 = entry.getKey();
            addChannelNumberToId.put(s, s2);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initPlayViews() {
        channelViews.clear();
        channelViews.put("2131297302", findViewById(R.id.realplayer_playview01));
        channelViews.put("2131297303", findViewById(R.id.realplayer_playview02));
        channelViews.put("2131297304", findViewById(R.id.realplayer_playview03));
        channelViews.put("2131297305", findViewById(R.id.realplayer_playview04));
        channelViews.put("2131297306", findViewById(R.id.realplayer_playview05));
        channelViews.put("2131297307", findViewById(R.id.realplayer_playview06));
        channelViews.put("2131297308", findViewById(R.id.realplayer_playview07));
        channelViews.put("2131297309", findViewById(R.id.realplayer_playview08));
        channelViews.put("2131297310", findViewById(R.id.realplayer_playview09));
        channelViews.put("2131297311", findViewById(R.id.realplayer_playview10));
        channelViews.put("2131297312", findViewById(R.id.realplayer_playview11));
        channelViews.put("2131297313", findViewById(R.id.realplayer_playview12));
        channelViews.put("2131297314", findViewById(R.id.realplayer_playview13));
        channelViews.put("2131297315", findViewById(R.id.realplayer_playview14));
        channelViews.put("2131297316", findViewById(R.id.realplayer_playview15));
        channelViews.put("2131297317", findViewById(R.id.realplayer_playview16));
    }

    private void initWindowViews2(View v) {
        frameViews.clear();
        viewIdValues.clear();
        winIndexToId.clear();
        // This follows the same 1/4/9/16 rule as initChannelViews. Other counts leave frameViews
        // empty, so no window gets a touch listener.
        int i = windowCount;
        if (i == 1) {
            frameViews.put("2131297361", v.findViewById(R.id.realplayer_win_01));
            viewIdValues.put("2131297361", "1");
        } else if (i != 4) {
            if (i != 9) {
                if (i == 16) {
                    frameViews.put("2131297361", v.findViewById(R.id.realplayer_win_01));
                    frameViews.put("2131297362", v.findViewById(R.id.realplayer_win_02));
                    frameViews.put("2131297363", v.findViewById(R.id.realplayer_win_03));
                    frameViews.put("2131297364", v.findViewById(R.id.realplayer_win_04));
                    frameViews.put("2131297365", v.findViewById(R.id.realplayer_win_05));
                    frameViews.put("2131297366", v.findViewById(R.id.realplayer_win_06));
                    frameViews.put("2131297367", v.findViewById(R.id.realplayer_win_07));
                    frameViews.put("2131297368", v.findViewById(R.id.realplayer_win_08));
                    frameViews.put("2131297369", v.findViewById(R.id.realplayer_win_09));
                    frameViews.put("2131297370", v.findViewById(R.id.realplayer_win_10));
                    frameViews.put("2131297371", v.findViewById(R.id.realplayer_win_11));
                    frameViews.put("2131297372", v.findViewById(R.id.realplayer_win_12));
                    frameViews.put("2131297373", v.findViewById(R.id.realplayer_win_13));
                    frameViews.put("2131297374", v.findViewById(R.id.realplayer_win_14));
                    frameViews.put("2131297375", v.findViewById(R.id.realplayer_win_15));
                    frameViews.put("2131297376", v.findViewById(R.id.realplayer_win_16));
                    viewIdValues.put("2131297361", "1");
                    viewIdValues.put("2131297362", "2");
                    viewIdValues.put("2131297363", "3");
                    viewIdValues.put("2131297364", "4");
                    viewIdValues.put("2131297365", "5");
                    viewIdValues.put("2131297366", "6");
                    viewIdValues.put("2131297367", "7");
                    viewIdValues.put("2131297368", "8");
                    viewIdValues.put("2131297369", "9");
                    viewIdValues.put("2131297370", "10");
                    viewIdValues.put("2131297371", "11");
                    viewIdValues.put("2131297372", "12");
                    viewIdValues.put("2131297373", "13");
                    viewIdValues.put("2131297374", "14");
                    viewIdValues.put("2131297375", "15");
                    viewIdValues.put("2131297376", "16");
                }
            } else {
                frameViews.put("2131297361", v.findViewById(R.id.realplayer_win_01));
                frameViews.put("2131297362", v.findViewById(R.id.realplayer_win_02));
                frameViews.put("2131297363", v.findViewById(R.id.realplayer_win_03));
                frameViews.put("2131297364", v.findViewById(R.id.realplayer_win_04));
                frameViews.put("2131297365", v.findViewById(R.id.realplayer_win_05));
                frameViews.put("2131297366", v.findViewById(R.id.realplayer_win_06));
                frameViews.put("2131297367", v.findViewById(R.id.realplayer_win_07));
                frameViews.put("2131297368", v.findViewById(R.id.realplayer_win_08));
                frameViews.put("2131297369", v.findViewById(R.id.realplayer_win_09));
                viewIdValues.put("2131297361", "1");
                viewIdValues.put("2131297362", "2");
                viewIdValues.put("2131297363", "3");
                viewIdValues.put("2131297364", "4");
                viewIdValues.put("2131297365", "5");
                viewIdValues.put("2131297366", "6");
                viewIdValues.put("2131297367", "7");
                viewIdValues.put("2131297368", "8");
                viewIdValues.put("2131297369", "9");
            }
        } else {
            frameViews.put("2131297361", v.findViewById(R.id.realplayer_win_01));
            frameViews.put("2131297362", v.findViewById(R.id.realplayer_win_02));
            frameViews.put("2131297363", v.findViewById(R.id.realplayer_win_03));
            frameViews.put("2131297364", v.findViewById(R.id.realplayer_win_04));
            viewIdValues.put("2131297361", "1");
            viewIdValues.put("2131297362", "2");
            viewIdValues.put("2131297363", "3");
            viewIdValues.put("2131297364", "4");
        }
        // Window numbers are unique, so winIndexToId maps each 1-based window number back to its
        // frame key.
        for (Map.Entry<String, String> entry : viewIdValues.entrySet()) {
            String s = entry.getValue().toString();
            String s2 = entry.getKey();
            winIndexToId.put(s, s2);
        }
        for (Map.Entry<String, View> entry : frameViews.entrySet()) {
            View view = entry.getValue();
            String s = entry.getKey();
            // Each frame view gets its own listener instance. Re-running this method replaces the
            // previous listener on each view.
            view.setOnTouchListener(new PlayViewTouchListener());
        }
    }

    /**
     * One instance is shared by all refresh buttons and tells them apart only by view id. A click
     * on a button whose id string is not a key in refreshButtonIndexes does nothing.
     */
    private class ChannelClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int id = view.getId();

            // The lookup key is the decimal string of the clicked view's id. The literal keys
            // stored in setupRefreshButtons must therefore spell out exactly the ids of the
            // buttons they are paired with, or the click is ignored.
            if (refreshButtonIndexes.containsKey("" + id)) {
                // Stored values run from 1 to windowCount, so the 0 passed as default lies outside
                // every stored index.
                int win_index = MiscUtils.parseIntOrDefault(refreshButtonIndexes.get("" + id), 0);

                // The window index passed on is 1-based, matching the values stored in
                // refreshButtonIndexes.
                startPlayWindow(win_index);
            }
        }
    }

    // Keys are view ids as strings, values are 1-based window indexes; the reverse maps go the other way.
    Hashtable<String, TextView> detailTextViews2 = new Hashtable<>();

    HashMap<String, String> detailTextIndexes = new HashMap<>();

    HashMap<String, String> detailTextIndexReverse = new HashMap<>();

    Hashtable<String, ImageView> imageViews = new Hashtable<>();

    HashMap<String, String> imageIndexes = new HashMap<>();

    HashMap<String, String> imageIndexReverse = new HashMap<>();

    Hashtable<String, ImageView> recImageViews = new Hashtable<>();

    HashMap<String, String> recImageIndexes = new HashMap<>();

    HashMap<String, String> overlayKeys = new HashMap<>();

    Hashtable<String, ImageButton> errorButtons = new Hashtable<>();

    HashMap<String, String> refreshButtonIndexes = new HashMap<>();

    HashMap<String, String> errorButtonKeys = new HashMap<>();

    /**
     * Rebuilds the detail text maps for the current windowCount from views under mRoot, so mRoot
     * must already hold the inflated layout. Clearing first matters when going from a larger grid
     * to a smaller one: after a 16-window call and then a 4-window call, only four entries remain.
     */
    private void setupDetailTexts(View mRoot) {
        detailTextViews2.clear();
        detailTextIndexReverse.clear();
        detailTextIndexes.clear();

        // Each smaller grid reuses the first N entries of the 16-window list. Window 3 therefore
        // keeps the same view id and index whichever grid is shown.
        switch (windowCount) {
            case 16:
                // Hashtable rejects null values. If the inflated layout lacks one of these views,
                // this put throws NullPointerException instead of storing a gap.
                detailTextViews2.put("2131297237", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext01));
                detailTextViews2.put("2131297238", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext02));
                detailTextViews2.put("2131297239", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext03));
                detailTextViews2.put("2131297240", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext04));
                detailTextViews2.put("2131297241", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext05));
                detailTextViews2.put("2131297242", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext06));
                detailTextViews2.put("2131297243", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext07));
                detailTextViews2.put("2131297244", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext08));
                detailTextViews2.put("2131297245", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext09));
                detailTextViews2.put("2131297246", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext10));
                detailTextViews2.put("2131297247", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext11));
                detailTextViews2.put("2131297248", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext12));
                detailTextViews2.put("2131297249", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext13));
                detailTextViews2.put("2131297250", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext14));
                detailTextViews2.put("2131297251", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext15));
                detailTextViews2.put("2131297252", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext16));

                detailTextIndexes.put("2131297237", "" + 1);
                detailTextIndexes.put("2131297238", "" + 2);
                detailTextIndexes.put("2131297239", "" + 3);
                detailTextIndexes.put("2131297240", "" + 4);
                detailTextIndexes.put("2131297241", "" + 5);
                detailTextIndexes.put("2131297242", "" + 6);
                detailTextIndexes.put("2131297243", "" + 7);
                detailTextIndexes.put("2131297244", "" + 8);
                detailTextIndexes.put("2131297245", "" + 9);
                detailTextIndexes.put("2131297246", "" + 10);
                detailTextIndexes.put("2131297247", "" + 11);
                detailTextIndexes.put("2131297248", "" + 12);
                detailTextIndexes.put("2131297249", "" + 13);
                detailTextIndexes.put("2131297250", "" + 14);
                detailTextIndexes.put("2131297251", "" + 15);
                detailTextIndexes.put("2131297252", "" + 16);

                break;
            case 9:
                detailTextViews2.put("2131297237", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext01));
                detailTextViews2.put("2131297238", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext02));
                detailTextViews2.put("2131297239", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext03));
                detailTextViews2.put("2131297240", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext04));
                detailTextViews2.put("2131297241", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext05));
                detailTextViews2.put("2131297242", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext06));
                detailTextViews2.put("2131297243", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext07));
                detailTextViews2.put("2131297244", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext08));
                detailTextViews2.put("2131297245", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext09));

                detailTextIndexes.put("2131297237", "" + 1);
                detailTextIndexes.put("2131297238", "" + 2);
                detailTextIndexes.put("2131297239", "" + 3);
                detailTextIndexes.put("2131297240", "" + 4);
                detailTextIndexes.put("2131297241", "" + 5);
                detailTextIndexes.put("2131297242", "" + 6);
                detailTextIndexes.put("2131297243", "" + 7);
                detailTextIndexes.put("2131297244", "" + 8);
                detailTextIndexes.put("2131297245", "" + 9);

                break;
            case 4:
                detailTextViews2.put("2131297237", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext01));
                detailTextViews2.put("2131297238", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext02));
                detailTextViews2.put("2131297239", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext03));
                detailTextViews2.put("2131297240", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext04));

                detailTextIndexes.put("2131297237", "" + 1);
                detailTextIndexes.put("2131297238", "" + 2);
                detailTextIndexes.put("2131297239", "" + 3);
                detailTextIndexes.put("2131297240", "" + 4);

                break;

            // A single-window grid still uses the first entry, so index 1 stays tied to the same
            // id as in the larger grids.
            case 1:
                detailTextViews2.put("2131297237", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext01));
                detailTextIndexes.put("2131297237", "" + 1);

                break;
            // An unlisted count leaves all three maps empty, and the reverse loop below then adds
            // nothing.
            default:
                break;
        }

        // Indexes are unique within each case, so the reverse map gets exactly one key per window:
        // 4 entries for a 4-window grid. A repeated index would keep whichever entry the HashMap
        // happened to iterate last.
        for (Map.Entry<String, String> entry : detailTextIndexes.entrySet()) {
            String index = entry.getValue().toString();
            String key = entry.getKey();
            detailTextIndexReverse.put(index, key);
        }
    }

    /**
     * Same scheme as setupDetailTexts, applied to imageViews, imageIndexes and imageIndexReverse.
     * The views come from mRoot, and the maps are cleared first so no entries from an earlier grid
     * remain.
     */
    private void setupImageViews(View mRoot) {
        imageViews.clear();
        imageIndexReverse.clear();
        imageIndexes.clear();

        switch (windowCount) {
            case 16:
                // As with the detail texts, a missing view makes the Hashtable put throw, because
                // Hashtable does not accept null values.
                imageViews.put("2131297172", (ImageView) mRoot.findViewById(R.id.realplayer_img01));
                imageViews.put("2131297173", (ImageView) mRoot.findViewById(R.id.realplayer_img02));
                imageViews.put("2131297174", (ImageView) mRoot.findViewById(R.id.realplayer_img03));
                imageViews.put("2131297175", (ImageView) mRoot.findViewById(R.id.realplayer_img04));
                imageViews.put("2131297176", (ImageView) mRoot.findViewById(R.id.realplayer_img05));
                imageViews.put("2131297177", (ImageView) mRoot.findViewById(R.id.realplayer_img06));
                imageViews.put("2131297178", (ImageView) mRoot.findViewById(R.id.realplayer_img07));
                imageViews.put("2131297179", (ImageView) mRoot.findViewById(R.id.realplayer_img08));
                imageViews.put("2131297180", (ImageView) mRoot.findViewById(R.id.realplayer_img09));
                imageViews.put("2131297181", (ImageView) mRoot.findViewById(R.id.realplayer_img10));
                imageViews.put("2131297182", (ImageView) mRoot.findViewById(R.id.realplayer_img11));
                imageViews.put("2131297183", (ImageView) mRoot.findViewById(R.id.realplayer_img12));
                imageViews.put("2131297184", (ImageView) mRoot.findViewById(R.id.realplayer_img13));
                imageViews.put("2131297185", (ImageView) mRoot.findViewById(R.id.realplayer_img14));
                imageViews.put("2131297186", (ImageView) mRoot.findViewById(R.id.realplayer_img15));
                imageViews.put("2131297187", (ImageView) mRoot.findViewById(R.id.realplayer_img16));

                imageIndexes.put("2131297172", "" + 1);
                imageIndexes.put("2131297173", "" + 2);
                imageIndexes.put("2131297174", "" + 3);
                imageIndexes.put("2131297175", "" + 4);
                imageIndexes.put("2131297176", "" + 5);
                imageIndexes.put("2131297177", "" + 6);
                imageIndexes.put("2131297178", "" + 7);
                imageIndexes.put("2131297179", "" + 8);
                imageIndexes.put("2131297180", "" + 9);
                imageIndexes.put("2131297181", "" + 10);
                imageIndexes.put("2131297182", "" + 11);
                imageIndexes.put("2131297183", "" + 12);
                imageIndexes.put("2131297184", "" + 13);
                imageIndexes.put("2131297185", "" + 14);
                imageIndexes.put("2131297186", "" + 15);
                imageIndexes.put("2131297187", "" + 16);

                break;
            case 9:
                imageViews.put("2131297172", (ImageView) mRoot.findViewById(R.id.realplayer_img01));
                imageViews.put("2131297173", (ImageView) mRoot.findViewById(R.id.realplayer_img02));
                imageViews.put("2131297174", (ImageView) mRoot.findViewById(R.id.realplayer_img03));
                imageViews.put("2131297175", (ImageView) mRoot.findViewById(R.id.realplayer_img04));
                imageViews.put("2131297176", (ImageView) mRoot.findViewById(R.id.realplayer_img05));
                imageViews.put("2131297177", (ImageView) mRoot.findViewById(R.id.realplayer_img06));
                imageViews.put("2131297178", (ImageView) mRoot.findViewById(R.id.realplayer_img07));
                imageViews.put("2131297179", (ImageView) mRoot.findViewById(R.id.realplayer_img08));
                imageViews.put("2131297180", (ImageView) mRoot.findViewById(R.id.realplayer_img09));

                imageIndexes.put("2131297172", "" + 1);
                imageIndexes.put("2131297173", "" + 2);
                imageIndexes.put("2131297174", "" + 3);
                imageIndexes.put("2131297175", "" + 4);
                imageIndexes.put("2131297176", "" + 5);
                imageIndexes.put("2131297177", "" + 6);
                imageIndexes.put("2131297178", "" + 7);
                imageIndexes.put("2131297179", "" + 8);
                imageIndexes.put("2131297180", "" + 9);

                break;
            case 4:
                imageViews.put("2131297172", (ImageView) mRoot.findViewById(R.id.realplayer_img01));
                imageViews.put("2131297173", (ImageView) mRoot.findViewById(R.id.realplayer_img02));
                imageViews.put("2131297174", (ImageView) mRoot.findViewById(R.id.realplayer_img03));
                imageViews.put("2131297175", (ImageView) mRoot.findViewById(R.id.realplayer_img04));

                imageIndexes.put("2131297172", "" + 1);
                imageIndexes.put("2131297173", "" + 2);
                imageIndexes.put("2131297174", "" + 3);
                imageIndexes.put("2131297175", "" + 4);

                break;
            case 1:
                imageViews.put("2131297172", (ImageView) mRoot.findViewById(R.id.realplayer_img01));

                imageIndexes.put("2131297172", "" + 1);

                break;
            default:
                break;
        }

        // Builds the map from 1-based window index back to the image view key. For a 9-window grid
        // it holds the keys for "1" through "9".
        for (Map.Entry<String, String> entry : imageIndexes.entrySet()) {
            String index = entry.getValue().toString();
            String key = entry.getKey();
            imageIndexReverse.put(index, key);
        }
    }

    /**
     * Same scheme again for the record images. Here the index-to-key reverse of recImageIndexes is
     * written to overlayKeys, not to a separately named reverse map.
     */
    private void setupRecImageViews(final View mRoot) {
        recImageViews.clear();
        // overlayKeys is cleared together with the forward maps. Without that, indexes 5 to 16
        // from a previous larger grid would still point at views no longer in use.
        overlayKeys.clear();
        recImageIndexes.clear();

        switch (windowCount) {
            case 16:
                recImageViews.put("2131297269", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image01));
                recImageViews.put("2131297270", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image02));
                recImageViews.put("2131297271", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image03));
                recImageViews.put("2131297272", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image04));
                recImageViews.put("2131297273", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image05));
                recImageViews.put("2131297274", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image06));
                recImageViews.put("2131297275", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image07));
                recImageViews.put("2131297276", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image08));
                recImageViews.put("2131297277", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image09));
                recImageViews.put("2131297278", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image10));
                recImageViews.put("2131297279", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image11));
                recImageViews.put("2131297280", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image12));
                recImageViews.put("2131297281", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image13));
                recImageViews.put("2131297282", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image14));
                recImageViews.put("2131297283", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image15));
                recImageViews.put("2131297284", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image16));

                recImageIndexes.put("2131297269", "" + 1);
                recImageIndexes.put("2131297270", "" + 2);
                recImageIndexes.put("2131297271", "" + 3);
                recImageIndexes.put("2131297272", "" + 4);
                recImageIndexes.put("2131297273", "" + 5);
                recImageIndexes.put("2131297274", "" + 6);
                recImageIndexes.put("2131297275", "" + 7);
                recImageIndexes.put("2131297276", "" + 8);
                recImageIndexes.put("2131297277", "" + 9);
                recImageIndexes.put("2131297278", "" + 10);
                recImageIndexes.put("2131297279", "" + 11);
                recImageIndexes.put("2131297280", "" + 12);
                recImageIndexes.put("2131297281", "" + 13);
                recImageIndexes.put("2131297282", "" + 14);
                recImageIndexes.put("2131297283", "" + 15);
                recImageIndexes.put("2131297284", "" + 16);

                break;
            case 9:
                recImageViews.put("2131297269", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image01));
                recImageViews.put("2131297270", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image02));
                recImageViews.put("2131297271", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image03));
                recImageViews.put("2131297272", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image04));
                recImageViews.put("2131297273", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image05));
                recImageViews.put("2131297274", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image06));
                recImageViews.put("2131297275", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image07));
                recImageViews.put("2131297276", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image08));
                recImageViews.put("2131297277", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image09));

                recImageIndexes.put("2131297269", "" + 1);
                recImageIndexes.put("2131297270", "" + 2);
                recImageIndexes.put("2131297271", "" + 3);
                recImageIndexes.put("2131297272", "" + 4);
                recImageIndexes.put("2131297273", "" + 5);
                recImageIndexes.put("2131297274", "" + 6);
                recImageIndexes.put("2131297275", "" + 7);
                recImageIndexes.put("2131297276", "" + 8);
                recImageIndexes.put("2131297277", "" + 9);

                break;
            case 4:
                recImageViews.put("2131297269", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image01));
                recImageViews.put("2131297270", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image02));
                recImageViews.put("2131297271", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image03));
                recImageViews.put("2131297272", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image04));

                recImageIndexes.put("2131297269", "" + 1);
                recImageIndexes.put("2131297270", "" + 2);
                recImageIndexes.put("2131297271", "" + 3);
                recImageIndexes.put("2131297272", "" + 4);

                break;
            case 1:
                recImageViews.put("2131297269", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image01));

                recImageIndexes.put("2131297269", "" + 1);

                break;
            default:
                break;
        }

        // Fills overlayKeys with one key per window index, taken from recImageIndexes.
        for (Map.Entry<String, String> entry : recImageIndexes.entrySet()) {
            String index = entry.getValue().toString();
            String key = entry.getKey();
            overlayKeys.put(index, key);
        }
    }

    /**
     * Rebuilds the refresh button maps and attaches the click listener to each stored button.
     * Buttons left out of a smaller grid are not touched, so any listener set by an earlier call
     * stays on them. Their clicks do nothing, because their ids are no longer keys in
     * refreshButtonIndexes.
     */
    private void setupRefreshButtons(final View mRoot) {
        errorButtons.clear();
        refreshButtonIndexes.clear();
        errorButtonKeys.clear();

        // refreshButtonIndexes must hold the same keys as errorButtons in every case.
        // ChannelClickListener only reacts to ids found in refreshButtonIndexes, so a button
        // stored without an index entry would ignore clicks.
        switch (windowCount) {
            case 16:
                // Each key must match the id of the button stored under it, since the listener
                // compares against the string form of the clicked view's id.
                errorButtons.put("2131297285", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh01));
                errorButtons.put("2131297286", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh02));
                errorButtons.put("2131297287", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh03));
                errorButtons.put("2131297288", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh04));
                errorButtons.put("2131297289", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh05));
                errorButtons.put("2131297290", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh06));
                errorButtons.put("2131297291", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh07));
                errorButtons.put("2131297292", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh08));
                errorButtons.put("2131297293", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh09));
                errorButtons.put("2131297294", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh10));
                errorButtons.put("2131297295", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh11));
                errorButtons.put("2131297296", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh12));
                errorButtons.put("2131297297", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh13));
                errorButtons.put("2131297298", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh14));
                errorButtons.put("2131297299", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh15));
                errorButtons.put("2131297300", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh16));

                refreshButtonIndexes.put("2131297285", "" + 1);
                refreshButtonIndexes.put("2131297286", "" + 2);
                refreshButtonIndexes.put("2131297287", "" + 3);
                refreshButtonIndexes.put("2131297288", "" + 4);
                refreshButtonIndexes.put("2131297289", "" + 5);
                refreshButtonIndexes.put("2131297290", "" + 6);
                refreshButtonIndexes.put("2131297291", "" + 7);
                refreshButtonIndexes.put("2131297292", "" + 8);
                refreshButtonIndexes.put("2131297293", "" + 9);
                refreshButtonIndexes.put("2131297294", "" + 10);
                refreshButtonIndexes.put("2131297295", "" + 11);
                refreshButtonIndexes.put("2131297296", "" + 12);
                refreshButtonIndexes.put("2131297297", "" + 13);
                refreshButtonIndexes.put("2131297298", "" + 14);
                refreshButtonIndexes.put("2131297299", "" + 15);
                refreshButtonIndexes.put("2131297300", "" + 16);

                break;
            case 9:
                errorButtons.put("2131297285", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh01));
                errorButtons.put("2131297286", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh02));
                errorButtons.put("2131297287", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh03));
                errorButtons.put("2131297288", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh04));
                errorButtons.put("2131297289", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh05));
                errorButtons.put("2131297290", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh06));
                errorButtons.put("2131297291", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh07));
                errorButtons.put("2131297292", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh08));
                errorButtons.put("2131297293", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh09));

                refreshButtonIndexes.put("2131297285", "" + 1);
                refreshButtonIndexes.put("2131297286", "" + 2);
                refreshButtonIndexes.put("2131297287", "" + 3);
                refreshButtonIndexes.put("2131297288", "" + 4);
                refreshButtonIndexes.put("2131297289", "" + 5);
                refreshButtonIndexes.put("2131297290", "" + 6);
                refreshButtonIndexes.put("2131297291", "" + 7);
                refreshButtonIndexes.put("2131297292", "" + 8);
                refreshButtonIndexes.put("2131297293", "" + 9);
                break;
            case 4:
                errorButtons.put("2131297285", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh01));
                errorButtons.put("2131297286", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh02));
                errorButtons.put("2131297287", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh03));
                errorButtons.put("2131297288", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh04));

                refreshButtonIndexes.put("2131297285", "" + 1);
                refreshButtonIndexes.put("2131297286", "" + 2);
                refreshButtonIndexes.put("2131297287", "" + 3);
                refreshButtonIndexes.put("2131297288", "" + 4);
                break;

            case 1:
                errorButtons.put("2131297285", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh01));

                refreshButtonIndexes.put("2131297285", "" + 1);
                break;
            default:
                break;
        }

        // One listener serves every button; it reads the window index from refreshButtonIndexes at
        // click time, not when it is attached.
        ChannelClickListener channelListener = new ChannelClickListener();

        // Runs after the switch, so only the buttons of the current grid get the listener. An
        // empty errorButtons map from an unlisted count attaches nothing.
        for (Map.Entry<String, ImageButton> entry : errorButtons.entrySet()) {
            ImageButton video = entry.getValue();
            video.setOnClickListener(channelListener);
        }

        // Builds the map from window index to refresh button key. For a 4-window grid it holds "1"
        // to "4", each pointing at the matching button key.
        for (Map.Entry<String, String> entry : refreshButtonIndexes.entrySet()) {
            String index = entry.getValue().toString();
            String key = entry.getKey();
            errorButtonKeys.put(index, key);
        }
    }

    boolean recording;

    boolean playing;

    int denoiseValue;

    /**
     * Rebuilds the progress bar lookup for the current windowCount. The maps are cleared first so
     * entries from an earlier layout do not remain. Only 1, 4, 9 and 16 are handled; any other
     * count leaves all three maps empty.
     */
    private void initProgressBars2(View builtView) {
        progressBars.clear();
        indexToId.clear();
        idToIndex.clear();
        switch (windowCount){
            case 1:

                // Keys are opaque strings, each mapped to its 1-based window index.
                progressBars.put("2131297253", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress01));
                idToIndex.put("2131297253","1");
                break;
            case 4:

                progressBars.put("2131297253", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress01));
                progressBars.put("2131297254", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress02));
                progressBars.put("2131297255", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress03));
                progressBars.put("2131297256", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress04));
                idToIndex.put("2131297253","1");
                idToIndex.put("2131297254","2");
                idToIndex.put("2131297255","3");
                idToIndex.put("2131297256","4");
                break;

            case 9:

                progressBars.put("2131297253", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress01));
                progressBars.put("2131297254", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress02));
                progressBars.put("2131297255", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress03));
                progressBars.put("2131297256", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress04));
                progressBars.put("2131297257", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress05));
                progressBars.put("2131297258", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress06));
                progressBars.put("2131297259", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress07));
                progressBars.put("2131297260", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress08));
                progressBars.put("2131297261", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress09));
                idToIndex.put("2131297253","1");
                idToIndex.put("2131297254","2");
                idToIndex.put("2131297255","3");
                idToIndex.put("2131297256","4");
                idToIndex.put("2131297257","5");
                idToIndex.put("2131297258","6");
                idToIndex.put("2131297259","7");
                idToIndex.put("2131297260","8");
                idToIndex.put("2131297261","9");
                break;
            case 16:

                progressBars.put("2131297253", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress01));
                progressBars.put("2131297254", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress02));
                progressBars.put("2131297255", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress03));
                progressBars.put("2131297256", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress04));
                progressBars.put("2131297257", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress05));
                progressBars.put("2131297258", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress06));
                progressBars.put("2131297259", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress07));
                progressBars.put("2131297260", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress08));
                progressBars.put("2131297261", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress09));
                progressBars.put("2131297262", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress10));
                progressBars.put("2131297263", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress11));
                progressBars.put("2131297264", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress12));
                progressBars.put("2131297265", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress13));
                progressBars.put("2131297266", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress14));
                progressBars.put("2131297267", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress15));
                progressBars.put("2131297268", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress16));
                idToIndex.put("2131297253","1");
                idToIndex.put("2131297254","2");
                idToIndex.put("2131297255","3");
                idToIndex.put("2131297256","4");
                idToIndex.put("2131297257","5");
                idToIndex.put("2131297258","6");
                idToIndex.put("2131297259","7");
                idToIndex.put("2131297260","8");
                idToIndex.put("2131297261","9");
                idToIndex.put("2131297262","10");
                idToIndex.put("2131297263","11");
                idToIndex.put("2131297264","12");
                idToIndex.put("2131297265","13");
                idToIndex.put("2131297266","14");
                idToIndex.put("2131297267","15");
                idToIndex.put("2131297268","16");
                break;
        }
        // Builds the reverse map from idToIndex. Keys and indexes are both unique, so the reversal
        // is one-to-one. For example, with 4 windows indexToId gets "1" to "2131297253" through
        // "4" to "2131297256".
        Set<Map.Entry<String, String>> entries = idToIndex.entrySet();
        for(Map.Entry<String ,String> entry: entries){
            String  key = entry.getValue().toString();
            String value =entry.getKey();
            indexToId.put(key, value);
        }
    }

    HashMap<String, String> idToIndex = new HashMap<>();

    HashMap<String, String> indexToId = new HashMap<>();

    /**
     * 退出播放界面 释放所有资源
     */
    public void exitPlayer() {
        // Exit is refused while recording; a dialog is shown and nothing is released.
        if (isRecording) {
            showMessageDialog(R.string.alertMsg13);
        } else {

            exiting = true;
            playing = false;

            stopAllStreams();

            if (audioTrack != null) {
                if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                    audioTrack.stop();
                    audioTrack.release();
                }
            }
            releaseDecoders();
            logic.setRealPlayListener(null);
            logic.setTalkListener(null);
            finish();

        }
    }

    /**
     * 停止所有窗口的视频流
     */
    private void stopAllStreams() {

        if (playWindows != null && playWindows.size() > 0) {
            for (final com.valbevan.vssmobile.model.VideoRenderState state : playWindows) {
                state.setPaused(true);

                if (state.getCallback() != null) {

                    // Each stop runs on its own thread, so exitPlayer does not wait for
                    // stopRealPlay. finish() can run before these stops complete.
                    new Thread() {

                        @Override
                        public void run() {
                            super.run();
                            int did = state.getCallback().getDevice().getDid();
                            // The callback channel number is 1-based and logic takes it 0-based;
                            // channel 3 is passed as 2.
                            int channelNum = state.getCallback().getChannelNo()-1;
                            // The buffer size field holds the stream number used when the stream
                            // was started.
                            int iStreamNo = state.getBufferSize();
                            logic.stopRealPlay(did, channelNum, iStreamNo);
                            LogHelper.i("dbg_20170316", "退出 停止视频 did = " + did + " || channelNum = " + channelNum);
                        }

                    }.start();

                }

            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        com.valbevan.vssmobile.utils.LogHelper.i("dbg_20171218", "onKeyDown = ");

        // Back is always handled here and never passed to super. While talking it only shows a
        // toast, so the player cannot be left mid-talk.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (talking) {
                ToastUtils.showToastResource(R.string.stop_talk);
            } else {
                exitPlayer();
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    /**
     * 释放播放窗口
     */
    private void closeAllWindows() {
        if (playWindows != null && playWindows.size() > 0) {
            for (com.valbevan.vssmobile.model.VideoRenderState state : playWindows) {

                state.setPaused(true);

                if (state.getSurfaceView() != null) {
                    resetSurfaceLayout(state.getSurfaceView());
                }

                // Unlike stopAllStreams, this stops each stream on the calling thread. A failure
                // is caught per window, so the remaining windows are still closed.
                if (state.getCallback() != null) {
                    try {
                        int did = state.getCallback().getDevice().getDid();
                        int channelNum = state.getCallback().getChannelNo() - 1;
                        int iStreamNo = state.getBufferSize();
                        logic.stopRealPlay(did, channelNum, iStreamNo);
                        LogHelper.i("dbg_20170320", "退出 停止视频 did = " + did + " || channelNum = " + state.getCallback().getChannelNo());
                        clearPlayerState(state, false);
                        if (state != null && state.getSurfaceView() != null && state.getSurfaceView().getVisibility() == View.VISIBLE) {
                            state.getSurfaceView().setVisibility(View.GONE);
                        }
                        state.getYuvRenderer().resetView();


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    /**
     * 启动所有窗口视频播放
     */
    private void startAllStreams() {
        // Does nothing when there are no channels; the loading messages are not sent either.
        if (channelList2.size() == 0) {
            return;
        }
        try {
            // Loading message 0 is sent before streams start and 1 after the loop. An exception
            // outside the per-window try skips message 1.
            MiscUtils.sendEmptyMessageSafe(loadingHandler, 0);
            if (playWindows.size() > 0 && windowCount == 1) {
                com.valbevan.vssmobile.model.VideoRenderState state = playWindows.get(0);
                if (state != null) {
                    if (state.getYuvRenderer() != null) {
                        if (spreadActive) {
                            state.getYuvRenderer().setViewMode(1);
                        } else {
                            state.getYuvRenderer().setViewMode(0);
                        }
                    }
                }
            }

            // Saved play records are cleared before new ones are inserted, so they hold only the
            // windows started in this call. Default view 0 selects the cloud records; any other
            // value selects the local ones.
            if (!cloudDisabled) {
                if (settings.getDefaultView() == 0) {
                    RealPlayInfoDBManager.clearCloud();
                } else {
                    RealPlayInfoDBManager.clearLocal();
                }
            }

            // tag is counted before any skip, so it stays the 1-based position of the window even
            // when a window has no callback.
            int tag = 0;
            for (com.valbevan.vssmobile.model.VideoRenderState state : playWindows) {

                tag++;
                if (state == null || state.getCallback() == null) {
                    continue;
                }

                // Windows past windowCount are unpaused and unlocked here but not started.
                state.setPaused(false);
                state.setLocked(false);

                if (tag <= windowCount) {
                    // A window whose error code is 1 is left unstarted.
                    if (state.getErrorCode() == 1) {
                        continue;
                    }

                    // Several windows always request stream 1; a single window uses the selected
                    // streamType.
                    if (windowCount > 1) {
                        state.setBufferSize(1);
                    } else if (windowCount == 1) {
                        state.setBufferSize(streamType);
                    }

                    Message msg = new Message();
                    msg.what = 12;
                    Bundle bundle = new Bundle();
                    bundle.putInt("tag", tag);
                    msg.setData(bundle);
                    MiscUtils.sendMessageSafe(messageHandler, msg);
                    try {
                        int did = state.getCallback().getDevice().getDid();
                        int channelNum = state.getCallback().getChannelNo()-1;
                        int iStreamNo = state.getBufferSize();
                        boolean denoise;
                        // Denoise stays off only for a single window with denoiseValue not 1 and
                        // spread inactive. Any of the other conditions turns it on.
                        if (windowCount == 1) {
                            denoise = false;
                        } else {
                            denoise = true;
                        }
                        if(denoiseValue == 1){
                            denoise = true;
                        }
                        if(spreadActive == true){
                            denoise = true;
                        }
                        logic.startRealPlay(did, channelNum, iStreamNo,denoise);
                        LogHelper.i("dbg_20170407", "缩小打开通道 startRealPlay did = " + did + "|| channelNum = " + state.getCallback().getChannelNo() + "|| 码流 = " + iStreamNo);
                        // A play record is inserted only after startRealPlay returns without an
                        // exception.
                        if (!cloudDisabled) {
                            if (settings.getDefaultView() == 0) {

                                // 插入云端实景播放信息
                                RealPlayInfoDBManager.insertCloud(windowCount,
                                        state.getCallback().getPageNo(), state.getCallback()
                                                .getDevice().getUuid(), state
                                                .getCallback().getChannelNo());
                            } else {
                                // 插入本地实景播放信息
                                RealPlayInfoDBManager.insertLocal(windowCount,
                                        state.getCallback().getPageNo(), state.getCallback()
                                                .getDevice().getDeviceId(), state.getCallback()
                                                .getChannelNo());
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            MiscUtils.sendEmptyMessageSafe(loadingHandler, 1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the query off the calling thread. The support result becomes msg.what, so the handler
     * branches on it directly.
     */
    private void queryStreamSupport(final com.valbevan.vssmobile.model.VideoRenderState state) {
        new Thread() {
            @Override
            public void run() {
                try {
                    LOGIC_INT iSupportStream = new LOGIC_INT();
                    // The query takes the 0-based channel, while the bundle below carries the
                    // 1-based one.
                    int ret = logic.supportStream(state.getCallback().getDevice().getDid(),
                            state.getCallback().getChannelNo() - 1,
                            4, iSupportStream);

                    Message msg = new Message();
                    msg.what = iSupportStream.value;
                    Bundle bundle = new Bundle();
                    bundle.putInt("did", state.getCallback().getDevice().getDid());
                    bundle.putInt("channelNum", state.getCallback().getChannelNo());

                    LogHelper.i("dbg_20171129", "查询的通道 did = "
                            + state.getCallback().getDevice().getDeviceId()
                            + "|| channelNum = " + state.getCallback().getChannelNo()
                            +"|| 是否支持标清码流 = " + msg.what + "---返回值 = " + ret);
                    msg.setData(bundle);
                    MiscUtils.sendMessageSafe(channelStateHandler, msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }

    /**
     * 权限请求回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array is ignored, so no toggle and no denial tip are shown.
        if (grantResults.length == 0) {
            return;
        }

        // Cases 0, 1 and 2 look only at the first result. Case 2 shows nothing on denial, and case
        // 101 hands the whole permission array to the helper.
        switch (requestCode) {
            case 0:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    toggleRecording();
                } else {
                    permissionHelper.showPermissionDeniedTip();
                }
                break;
            case 1:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    audioPermissionGranted = true;
                } else {
                    permissionHelper.showPermissionDeniedTip();
                }
                break;
            case 2:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    toggleTalk();
                }
                break;
            case 101:
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    permissionHelper.onPermissionsDenied(permissions);
                } else {
                    permissionHelper.onPermissionsGranted();
                }
                break;
        }
    }

    private TextView qualityText2;

    private AppPreferences m_appSettings;

    List<SearchParam> m_myChannels2;

    // 对讲时循环读取录音数据，每满 640 字节发送给设备
    private class TalkSendThread extends Thread {
        private int did;

        public TalkSendThread(int did) {
            this.did = did;
        }

        @Override
        public void run() {
            try {
                m_audioRecord.startRecording();
                while (m_isTalking) {
                    // Only a read that fills all 640 bytes is sent. A shorter read is dropped and
                    // the loop reads again, so the device always gets whole 640-byte frames.
                    if (m_audioRecord.read(m_audioData, 0, 640) == 640) {
                        logic.sendTalkData(did, m_audioData);
                        LogHelper.i("jhk_20170327", "发送录音 数据 m_audioData = " + m_audioData.length);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 码流类型：0 主码流，1 子码流，4 SD 卡流（不读取编码配置）
    private void loadChannelConfig() {

        try {
            refreshPlayerState();
            LogHelper.i("jhk_20180705", "初始化设置完");

            VideoRenderState currentRenderer = getCurrentPlayer();
            // The same guard runs again inside the thread, because the current player is looked up
            // a second time there and may have changed by then.
            if (currentRenderer == null
                    || currentRenderer.getCallback() == null
                    || currentRenderer.getCallback().getDevice() == null) {
                return;
            }
            // Stream type 4 returns here, before the thread starts, so no device query is made for
            // it.
            if (currentRenderer.getBufferSize() == 4) {
                return;
            }

            new Thread() {
                @Override
                public void run() {
                    // All shared fields are reset before any query. A step that fails then leaves
                    // defaults, not values from the previously selected window; the video standard
                    // defaults to "PAL".
                    videoStandard = "PAL";

                    height = 0;
                    width = 0;
                    bitRateControl = "";
                    customResolutionName = "";
                    quality = 0;
                    bitRate = 0;

                    resolutionOptions = new String[]{};
                    bitRateOptions = new String[]{};

                    bitRateIndex = 0;
                    bitRateMax = 0;
                    VideoRenderState currentRenderer = getCurrentPlayer();
                    if (currentRenderer == null
                            || currentRenderer.getCallback() == null
                            || currentRenderer.getCallback().getDevice() == null) {
                        return;
                    }
                    int did = currentRenderer.getCallback().getDevice().getDid();
                    // Channel numbers in SearchParam start at 1, while Logic expects 0-based
                    // numbers: channel 1 becomes 0.
                    int channel = currentRenderer.getCallback().getChannelNo() - 1;

                    // Device type 1 asks for the video standard with channel -1; every other type
                    // asks for the current channel.
                    String params = Integer.valueOf(currentRenderer.getCallback().getDevice().getDeviceType()).intValue() == 1 ? logic.getDevConfig(did, "VideoStandard", -1) : logic.getDevConfig(did, "VideoStandard", channel);
                    try {
                        videoStandard = new JSONObject(params).getJSONObject("params").getString("table");
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                    String params2 = logic.getDevConfig(did, "Encode", channel);
                    LogHelper.i("jhk_20180703", "获取当前配置  encode = " + params2);
                    try {
                        JSONArray jsonArray;
                        deviceInfoJson = new JSONObject(params2).getJSONObject("params").getJSONObject("table");
                        // Buffer size 0 reads MainFormat and 1 reads ExtraFormat. Any other value
                        // gets no format array, and the displayed values are cleared.
                        if (currentRenderer.getBufferSize() == 0) {
                            jsonArray = deviceInfoJson.getJSONArray("MainFormat");
                        } else if (currentRenderer.getBufferSize() == 1) {
                            jsonArray = deviceInfoJson.getJSONArray("ExtraFormat");
                        } else {
                            jsonArray = null;
                        }
                        JSONObject video = null;
                        if (jsonArray == null) {
                            height = 0;
                            width = 0;
                            bitRateControl = "";
                            customResolutionName = "";
                            encodingType = "";
                            quality = 0;
                            bitRate = 0;
                        } else if (jsonArray.length() > 0) {
                            try {
                                video = jsonArray.getJSONObject(0).getJSONObject("Video");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                height = video.getInt("Height");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                height = 0;
                            }
                            try {
                                width = video.getInt("Width");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                width = 0;
                            }
                            try {
                                bitRateControl = video.getString("BitRateControl");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The resolution name depends on the video standard read above, so
                            // this line must follow that query.
                            customResolutionName = ResolutionMap.getResolutionName(videoStandard, width, height);
                            try {
                                // The device reports Quality starting at 1, and it is turned into
                                // a 0-based index into qualityOptions: Quality 3 selects
                                // qualityOptions[2].
                                quality = video.getInt("Quality") - 1;
                                encodingType = qualityOptions[quality];
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                                encodingType = "";
                            }
                            try {
                                bitRate = video.getInt("BitRate");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                bitRate = 0;
                            }
                            LogHelper.i("jhk_20180703", " height = " + height);
                            LogHelper.i("jhk_20180703", " width = " + width);
                            LogHelper.i("jhk_20180703", " 码率类型 bitRateControl = " + bitRateControl);
                            LogHelper.i("jhk_20180703", " 默认分辨率名称 customResolutionName = " + customResolutionName);
                            LogHelper.i("jhk_20180703", " 图像质量 qualityName = " + encodingType);
                            LogHelper.i("jhk_20180703", " 码率 bitRate = " + bitRate);
                        }
                        // Posted after all fields are parsed, so the UI shows one consistent set
                        // of values from this thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                resolutionText.setText(customResolutionName);
                                bitRateText2.setText(bitRate + "");

                                bitRateControlText2.setText("");

                                // The quality row is shown only for VBR and hidden for CBR. Any
                                // other mode leaves the rate-control text empty and the quality
                                // row's visibility as it was.
                                if (bitRateControl.equals("CBR")) {
                                    bitRateControlText2.setText(getResources().getString(R.string.home_realplay_alertdialog_CBR));
                                    qualityLabel.setVisibility(View.INVISIBLE);
                                    qualityText.setVisibility(View.INVISIBLE);
                                    qualityText.setText("");
                                } else if (bitRateControl.equals("VBR")) {
                                    bitRateControlText2.setText(getResources().getString(R.string.home_realplay_alertdialog_VBR));
                                    qualityLabel.setVisibility(View.VISIBLE);
                                    qualityText.setVisibility(View.VISIBLE);
                                    qualityText.setText(encodingType);
                                }
                            }
                        });
                        // The capability query follows the same stream split: "Main" for buffer
                        // size 0 and "Extra" for 1.
                        String resolutionListJSON = null;
                        try {
                            if (currentRenderer.getBufferSize() == 0) {
                                resolutionListJSON = logic.getConfigCaps(did, channel, "Main");
                            } else if (currentRenderer.getBufferSize() == 1) {
                                resolutionListJSON = logic.getConfigCaps(did, channel, "Extra");
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        try {
                            // If resolutionListJSON is still null or has no caps, the outer catch
                            // below resets every capability value.
                            JSONObject videoJSON = new JSONObject(resolutionListJSON).getJSONObject("params");
                            JSONArray jsonArray2 = videoJSON.getJSONArray("caps");
                            JSONObject video2 = null;

                            JSONArray jsonArray3 = null;
                            if (currentRenderer.getBufferSize() == 0) {
                                jsonArray3 = jsonArray2.getJSONObject(0).getJSONArray("MainFormat");
                            } else if (currentRenderer.getBufferSize() == 1) {
                                jsonArray3 = jsonArray2.getJSONObject(0).getJSONArray("ExtraFormat");
                            }
                            // 其他码流类型时 jsonArray3 为 null，由下面的 catch 重置能力值
                            video2 = jsonArray3.getJSONObject(0).getJSONObject("Video");

                            String[] resolutionArrays = null;
                            try {
                                JSONArray resolutionTypes = video2.getJSONArray("ResolutionTypes");
                                // org.json's getJSONArray throws when the key is missing rather
                                // than returning null. A device without ResolutionTypes therefore
                                // ends up in the catch, which sets an empty list.
                                if (resolutionTypes != null) {
                                    resolutionArrays = new String[resolutionTypes.length()];

                                    for (int i = 0; i < resolutionTypes.length(); i++) {
                                        resolutionArrays[i] = resolutionTypes.getString(i);
                                        LogHelper.i("jhk_20180703", " 分辨率  resolution = " + resolutionArrays[i]);
                                    }
                                    resolutionOptions = resolutionArrays;
                                    LogHelper.i("jhk_20180703", " 分辨率 ----------------------------------- resolutionArrays = " + resolutionOptions.length);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();

                                resolutionOptions = new String[0];
                                LogHelper.i("error", "Exception  不支持  分辨率  能力值得支持---------------------------- ");
                            }
                            try {
                                // A missing BitRateList leaves bitRateOptions empty, and the
                                // BitRateOptions fallback below then fills it.
                                JSONArray bitrates = video2.getJSONArray("BitRateList");
                                if (bitrates != null) {
                                    String[] bitRateArrays = new String[bitrates.length()];
                                    for (int i = 0; i < bitrates.length(); i++) {
                                        bitRateArrays[i] = bitrates.getString(i);
                                        LogHelper.i("jhk_20180703", " 码率范围  bitRate = " + bitRateArrays[i]);
                                    }
                                    bitRateOptions = bitRateArrays;
                                    LogHelper.i("jhk_20180703", " 码率范围 ----------------------------------- bitRateArrays = " + bitRateOptions.length);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                bitRateOptions = new String[0];
                                LogHelper.i("error", "Exception  不支持  码率上限  能力值得支持---------------------------- ");
                            }
                            try {
                                JSONArray bitRateList = video2.getJSONArray("BitRateOptions");
                                if (bitRateList != null) {
                                    // BitRateOptions holds two integers. The first is stored as
                                    // bitRateIndex and the second as bitRateMax.
                                    bitRateIndex = bitRateList.getInt(0);
                                    bitRateMax = bitRateList.getInt(1);
                                }
                                // The list is built from the range only when BitRateList gave
                                // nothing. An explicit list from the device always takes
                                // precedence.
                                if (bitRateOptions.length == 0) {
                                    int bitRateRange[] = ResolutionMap.getBitRateRange(bitRateIndex, bitRateMax);
                                    bitRateOptions = new String[bitRateRange.length];
                                    for (int i = 0; i < bitRateRange.length; i++) {
                                        bitRateOptions[i] = bitRateRange[i] + "";
                                        LogHelper.i("jhk_20180703", " 码率范围2  bitRate = " + bitRateRange[i]);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            resolutionOptions = new String[0];
                            bitRateOptions = new String[0];
                            bitRateIndex = 0;
                            bitRateMax = 0;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        LogHelper.i("jhk_20180703", "获取当前配置  异常 = " + e.toString());
                    }
                }
            }.start();
        } catch (Exception e) {
            LogHelper.i("error", "Exception = " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Shows the channel name and stream type for the current window and blanks the value fields;
     * loadChannelConfig fills those later. With no device bound, every label is cleared and drawn
     * in the off color.
     */
    private void refreshPlayerState() {
        try {
            VideoRenderState currentRenderer = getCurrentPlayer();
            if (currentRenderer == null
                    || currentRenderer.getCallback() == null
                    || currentRenderer.getCallback().getDevice() == null) {
                applyTextColor(false);
                channelLabel.setText("");
                deviceNameSubText.setText("");
                resolutionText.setText("");
                bitRateControlText2.setText("");
                qualityText.setText("");
                bitRateText2.setText("");
                return;
            }
            int did = currentRenderer.getCallback().getDevice().getDid();
            // Same 1-based to 0-based channel conversion as in loadChannelConfig.
            int channel = currentRenderer.getCallback().getChannelNo() - 1;
            int vs = currentRenderer.getBufferSize();
            // The text is drawn in the on color only when the stream reports ok and is not stream
            // type 4.
            if (logic.getRealPlayState(did, channel, vs).ok) {
                if (currentRenderer.getBufferSize() == 4) {
                    applyTextColor(false);
                } else {
                    applyTextColor(true);
                }
            } else {
                applyTextColor(false);
            }
            channelLabel.setText(currentRenderer.getCallback().getDevice().getDeviceFirmware() + "  " + getResources().getString(R.string.home_chn) + " " + currentRenderer.getCallback().getChannelNo());
            // Buffer sizes 1, 0 and 4 map to sub, main and SD stream. Any other value leaves the
            // previous subtitle text in place.
            if (currentRenderer.getBufferSize() == 1) {
                deviceNameSubText.setText(R.string.deviceset_substream);
            } else if (currentRenderer.getBufferSize() == 0) {
                deviceNameSubText.setText(R.string.deviceset_mainstream);
            } else if (currentRenderer.getBufferSize() == 4) {
                deviceNameSubText.setText(R.string.deviceset_sdstream);
            }
            resolutionText.setText("");
            bitRateControlText2.setText("");
            qualityText.setText("");
            bitRateText2.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies one color, chosen by ColorResolver from the flag, to all ten info labels so the
     * panel always reads as a whole.
     */
    private void applyTextColor(Boolean onOff) {
        int c = m_context.getResources().getColor(ColorResolver.colorFor(onOff));
        channelLabel.setTextColor(c);
        deviceNameSubText.setTextColor(c);
        resolutionLabel.setTextColor(c);
        resolutionText.setTextColor(c);
        bitRateControlText.setTextColor(c);
        bitRateControlText2.setTextColor(c);
        qualityLabel.setTextColor(c);
        qualityText.setTextColor(c);
        bitRateText.setTextColor(c);
        bitRateText2.setTextColor(c);
    }

    /**
     * For every window: marks it paused, stops its stream, hides its surface and deletes the saved
     * play record for its channel. Windows without a bound channel are only logged.
     */
    public void stopAllRealPlay() {
        if (playWindows != null) {
            if (playWindows.size() > 0) {
                for (VideoRenderState playWindow : playWindows) {
                    playWindow.setPaused(true);
                    if (playWindow.getCallback() != null) {
                        int did = playWindow.getCallback().getDevice().getDid();
                        int device_chnNo = playWindow.getCallback().getChannelNo() - 1;
                        int bufferSize = playWindow.getBufferSize();
                        logic.stopRealPlay(did, device_chnNo, bufferSize);

                        clearPlayerState(playWindow, false);

                        if (playWindow != null && playWindow.getSurfaceView() != null) {
                            if (playWindow.getSurfaceView().getVisibility() == View.VISIBLE) {
                                playWindow.getSurfaceView().setVisibility(View.GONE);
                            }
                        }
                        LogHelper.i("jhk_20170628", "侧滑关闭通道 did = " + did + "|| channelNum = " + (device_chnNo + 1));
                        // 删除该通道保存的播放记录（本地或云端）
                        SearchParam cacheChannel = null;
                        cacheChannel = playWindow.getCallback();
                        if (cacheChannel != null) {
                            if (cacheChannel.getDevice() != null) {
                                // A record matches only when both device id and channel number are
                                // equal. The loop breaks after the first match, so at most one
                                // record is deleted per window.
                                for (SearchParam k : channelList2) {
                                    if (k != null) {
                                        if (k.getDevice() != null) {
                                            if (k.getDevice().getDid() == cacheChannel.getDevice().getDid()
                                                    && k.getChannelNo() == cacheChannel.getChannelNo()) {
                                                // Default view 1 deletes the record stored locally,
                                                // keyed by the device's local id. Any other view
                                                // deletes the cloud record, keyed by the device
                                                // uuid.
                                                if (settings.getDefaultView() == 1) {
                                                    RealPlayInfoDBManager.deleteLocal(k.getDevice().getDeviceId(), k.getChannelNo());
                                                } else {
                                                    RealPlayInfoDBManager.deleteCloud(k.getDevice().getUuid(), k.getChannelNo());
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                                LogHelper.i("jhk_201703118", "shengxia = " + playWindows.size());
                            }
                        }
                        // In the single-window layout, the surface hidden above is made visible
                        // again, so the only window stays on screen after its stream stops.
                        if (windowCount == 1) {
                            if (playWindow != null && playWindow.getSurfaceView() != null) {
                                if (playWindow.getSurfaceView().getVisibility() == View.GONE) {
                                    playWindow.getSurfaceView().setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } else {
                        LogHelper.i("jhk_201703118", "关闭的是窗口 = " + selectedWindow);
                    }
                }
            }
        }
    }

  boolean firstPlayerPending;

  private int pendingIndex;

  int photoSaveMode;

  HashMap<String, String> progressBarKeys;

  public void stopRealPlayAll()
  {
    // Playback cannot be stopped while a recording or a talk session runs, because both depend on
    // a live stream; the user is told to end them first.
    if (this.isRecording) {
      DialogUtils.showAlert(this, R.string.alertMsg39);
      return;
    }
    if (this.talking) {
      DialogUtils.showAlert(this, R.string.stop_talk);
      return;
    }
    // selectedWindow is 1-based, so 0 means no window is selected and nothing is stopped.
    if ((this.selectedWindow <= 0) || (this.selectedWindow > this.playWindows.size())) return;
    OperationLogger.report(OperationType.REAL_STOPPLAY);

    for (VideoRenderState player : this.playWindows) {
      player.setPaused(true);
    }

    // With every stream stopped there is no stream to switch, so the definition item is disabled
    // and greyed out.
    this.menuItem3Layout.setClickable(false);
    this.definitionButton.setImageResource(R.drawable.fluent_disabled);
    this.definitionText.setText(R.string.deviceset_substream);
    this.definitionText.setTextColor(Color.rgb(213, 213, 213));

    if (this.dragging) {
      if (this.cloudDisabled) this.cloudDisabled = false;
      this.dragging = false;
      showPtzPanel();
    }

    if (this.alarmOutputActive) {
      if (this.cloudDisabled) this.cloudDisabled = false;
      this.alarmOutputActive = false;
      this.normalLayout.setVisibility(0);
      this.alarmOutputLayout.setVisibility(8);
      this.alarmOutputButton.setImageResource(R.drawable.alarmoutput_n);
      this.alarmOutputLabel.setTextColor(getResources().getColor(R.color.app_color_gray_02));
    }

    if (this.spreadActive) {
      this.spreadActive = false;
      if (this.cloudDisabled) this.cloudDisabled = false;

      this.spreadButton.setImageResource(R.drawable.spread_gray);
      this.spreadLabel.setTextColor(getResources().getColor(R.color.app_color_gray_02));
    }

    if ((this.playWindows != null) && (this.playWindows.size() > 0)) {
      for (VideoRenderState player : this.playWindows) {
        // firstPlayerPending is cleared by the first window that has a YUV renderer, so at most
        // one window has its view reset per stop.
        if ((player.getYuvRenderer() != null) && (this.firstPlayerPending)) {
          this.firstPlayerPending = false;
          if ((player.getGlSurfaceView() != null) && (player.getGlSurfaceView().getVisibility() == 0)) {
            player.getYuvRenderer().resetView();
          }
          if ((player.getSurfaceView() != null) && (player.getSurfaceView().getVisibility() == 0)) {
            resetSurfaceLayout(player.getSurfaceView());
          }
        }

        if (player.getCallback() != null) {
          int did = player.getCallback().getDevice().getDid();
          // The callback holds a 1-based channel number, while the logic layer takes it 0-based;
          // channel 1 is sent as 0.
          int channelNo = player.getCallback().getChannelNo() - 1;
          int bufferSize = player.getBufferSize();
          this.logic.stopRealPlay(did, channelNo, bufferSize);

          // If reading the page number throws, -1 is sent as the tag.
          int pageNo = -1;
          try {
            pageNo = player.getCallback().getPageNo();
          } catch (Exception e) {
            e.printStackTrace();
          }
          // The stream player is released and the callback is detached before the IDs are zeroed,
          // so the window no longer points at a channel.
          clearPlayerState(player, true);

          player.setDeviceId(0);
          player.setSessionId(0);

          Message message = new Message();
          message.what = 15;
          Bundle bundle = new Bundle();
          bundle.putInt("tag", pageNo);
          message.setData(bundle);
          MiscUtils.sendMessageSafe(this.messageHandler, message);
          // Visibility values follow the Android View constants: 0 is VISIBLE and 8 is GONE.
          if ((player != null) && (player.getSurfaceView() != null) && (player.getSurfaceView().getVisibility() == 0)) {
            player.getSurfaceView().setVisibility(8);
          }
        }
      }

      // A default view of 1 clears the saved local play list; any other value clears the cloud
      // list.
      if (this.settings.getDefaultView() == 1) {
        RealPlayInfoDBManager.clearLocal();
      }
      else {
        RealPlayInfoDBManager.clearCloud();
      }

      // All channel lists and lookup maps are emptied together so no index or key is left pointing
      // at a stopped channel.
      this.channelList2.clear();

      this.allChannels.clear();
      this.allChannelMap.clear();
      this.allChannelIndex.clear();
      this.allChannelKeys.clear();
      this.channelList.clear();
      this.channelMap.clear();
      this.channelIndex.clear();
      this.deviceKeyByIndex.clear();

      this.backupChannelInfos.clear();
      updateScaling(true);
    }
  }

  public void startRealPlay(int streamMode) {
    if ((this.channelList2 == null) || (this.channelList2.size() == 0)) return;
    if (this.isRecording)
    {
      DialogUtils.showAlert(this, R.string.alertMsg19);
      return;
    }
    if (this.talking) {
      DialogUtils.showAlert(this, R.string.stop_talk);
      return;
    }

    VideoRenderState player = getCurrentPlayer();
    if ((player == null) || (player.getCallback() == null)) {
      return;
    }
    // Switching streams is allowed only for a stretching, enabled window, and only in
    // cloud-disabled mode or with a single window.
    if ((!player.isStretching()) || (!player.isEnabled())) return;
    if ((!this.cloudDisabled) && (this.windowCount != 1)) return;
    int did = player.getCallback().getDevice().getDid();
    int channelNo = player.getCallback().getChannelNo() - 1;
    int bufferSize = player.getBufferSize();
    int pageNo = player.getCallback().getPageNo();
    // The current stream is stopped before it is restarted with the new mode on the same device
    // and channel.
    this.logic.stopRealPlay(did, channelNo, bufferSize);

    Message message = new Message();
    message.what = 12;
    Bundle bundle = new Bundle();
    bundle.putInt("tag", pageNo);
    message.setData(bundle);
    MiscUtils.sendMessageSafe(this.messageHandler, message);

    player.setSessionId(-1);
    // The plain surface view is shown again, but it is hidden whenever the GL surface is visible,
    // so the GL view takes precedence.
    if ((player.getSurfaceView() != null) && (player.getSurfaceView().getVisibility() == 8)) {
      player.getSurfaceView().setVisibility(0);
    }
    if ((player.getGlSurfaceView() != null) && (player.getGlSurfaceView().getVisibility() == 0)) {
      player.getSurfaceView().setVisibility(8);
    }
    player.setRecording(true);
    player.setInitialized(true);

    // The stream is restarted with the new mode and the window's buffer size is set to that mode,
    // so a later stop uses the same value.
    this.logic.startRealPlay(did, channelNo, streamMode, false);
    player.setBufferSize(streamMode);

    // pendingIndex is 1-based; this branch only updates windows 2 through the window count.
    if ((this.pendingIndex - 1 > 0) && (this.pendingIndex <= this.playWindows.size())) {
      this.playWindows.get(this.pendingIndex - 1).setBufferSize(streamMode);
    }
    setStreamType(streamMode);
  }

  /**
   * Mode 1 is the substream, 0 the main stream and 4 the SD stream; any other value leaves
   * streamType and the labels unchanged.
   */
  private void setStreamType(int streamType) {
    // Returns early when the menu views are not available.
    if (this.menuItem3Layout == null) return;
    if (streamType == 1)
    {
      this.streamType = streamType;
      this.definitionButton.setImageResource(R.drawable.definition_select);
      this.definitionText.setText(R.string.deviceset_substream);
    }
    else if (streamType == 0)
    {
      this.streamType = streamType;
      this.definitionButton.setImageResource(R.drawable.definition_select_hd);
      this.definitionText.setText(R.string.deviceset_mainstream);
    }
    else if (streamType == 4)
    {
      this.streamType = streamType;
      this.definitionButton.setImageResource(R.drawable.definition_select_sd);
      this.definitionText.setText(R.string.deviceset_sdstream);
    }

    // Channel configuration is reloaded whenever the PTZ panel is visible, even for a mode that
    // was not recognised.
    if (this.isPtzVisible) {
      loadChannelConfig();
      LogHelper.i("dbg_20180705", "选择码流");
    }
  }

  public void toggleRecording()
  {
    // The player is captured only when recording starts, so stopping acts on the same player even
    // if another window was selected meanwhile.
    if (!this.isRecording) {
      this.currentPlayer = getCurrentPlayer();
    }
    if (this.currentPlayer == null) {
      return;
    }
    if (this.currentPlayer.getCallback() == null) {
      return;
    }
    if (this.currentPlayer.getCallback().getDevice() == null) return;
    if (!this.isRecording)
    {
      int did = this.currentPlayer.getCallback().getDevice().getDid();
      int channelNo = this.currentPlayer.getCallback().getChannelNo() - 1;
      int bufferSize = this.currentPlayer.getBufferSize();
      // Recording needs a stream that is actually playing; the state is checked with the same
      // 0-based channel and buffer size used to start it.
      if (!this.logic.getRealPlayState(did, channelNo, bufferSize).ok) {
        ToastUtils.showToastResource(R.string.playerview_HUDMsg_videoFail);
        return;
      }

      // A player orientation of 2 refuses recording.
      if (this.currentPlayer.getOrientation() == 2) {
        ToastUtils.showToastResource(R.string.alertMsg56);
        return;
      }

      this.isRecording = true;
      updateScaling(false);

      // An I-frame is requested before the file is opened, so the recording can begin on a full
      // frame.
      this.logic.forceIframe(did, channelNo, bufferSize);

      MediaFileManager.startRecording(this.currentPlayer.getOrientation());

      // The recording window is remembered so the overlay is cleared on that window later, even if
      // the selection changes.
      this.activeWindow = this.selectedWindow;

      this.videoButton.setImageResource(R.drawable.video_c);
      this.videoLabel.setTextColor(this.m_context.getResources().getColor(R.color.app_color_blue_01));
      this.recordButton.setImageResource(R.drawable.extend_record_on);

      this.currentPlayer.setMuted(true);

      setWindowOverlayVisible(this.activeWindow, true);
    }
    else if (this.isRecording)
    {
      this.isRecording = false;
      updateScaling(false);

      MediaFileManager.stopRecording();

      this.videoButton.setImageResource(R.drawable.video);
      this.videoLabel.setTextColor(getResources().getColor(R.color.app_color_gray_02));
      this.recordButton.setImageResource(R.drawable.extend_record);

      this.currentPlayer.setMuted(false);
      setWindowOverlayVisible(this.activeWindow, false);

      ToastUtils.showToastResource(R.string.playerview_HUDMsg_videoSuccess);
      // The cover cache is refreshed with 0 after a video and with 1 after a screenshot.
      MediaCoverCache.getInstance(this.m_context).refreshAsync(0);
    }
  }

  public void refreshInBackground()
  {
    // Every call starts a new thread.
    new Thread() {
      @Override
      public void run() {
        RealPlayerActivity.this.updateFluxLoop();
      }
    }
    .start();
  }

  private void clearPlayerState(VideoRenderState player, boolean needResetCallback)
  {
    // Does nothing when the window has no stream player.
    if ((player == null) || (player.getStreamPlayer() == null)) return;
    player.getStreamPlayer().stopRender();
    player.setYPlane(null);
    player.setUPlane(null);
    player.setVPlane(null);
    // Width and height are set to -1 along with the cleared planes.
    player.setHeight(-1);
    player.setWidth(-1);
    // The callback is detached only when asked; otherwise the window keeps its channel.
    if (needResetCallback)
      player.setCallback((SearchParam) null);
  }

  @SuppressLint({"NewApi"})
  public void takeScreenshot()
  {
    VideoRenderState player = getCurrentPlayer();
    if ((player == null) || (player.getCallback() == null) || (player.getCallback().getDevice() == null)) return;
    LogHelper.i("dbg_20170324", "截图 = " + player.getCallback().getDevice().getDeviceMac() + "|| " + player.getCallback().getChannelNo() + "|| " + player.getCallback().getPageNo());
    // A screenshot is taken only when isAntiAliasing is true; otherwise nothing happens and no
    // message is shown.
    if (player.isAntiAliasing()) {
      Bitmap temp = player.getImageBitmap();
      if (temp == null) {
        ToastUtils.showToastResource(R.string.playerview_HUDMsg_photoFail);
        return;
      }
      OperationLogger.report(OperationType.REAL_SCREENSHOT);
      String name = MediaFileManager.savePhoto(temp);

      // With photoSaveMode 1 the picture is also inserted into the system gallery and the resolved
      // file is scanned; a null insert result skips the scan.
      if (this.photoSaveMode == 1) {
        String photoPath = MediaStore.Images.Media.insertImage(getContentResolver(), temp, name, "");
        if (photoPath != null) {
          String realPath = MiscUtils.getPathFromUri(this, Uri.parse(photoPath));
          MiscUtils.scanMediaFile(realPath, this);
        }
      }

      ToastUtils.showToastResource(R.string.playerview_HUDMsg_photoSuccess);
      MediaCoverCache.getInstance(this.m_context).refreshAsync(1);
    }
  }

  public void savePresetPicture(int presetNo)
  {
    VideoRenderState player = getCurrentPlayer();
    if ((player == null) || (player.getCallback() == null) || (player.getCallback().getDevice() == null)) return;
    String name = null;
    // The file name is the device address for type 0, its UUID for type 1 or its domain for type
    // 2, then channel and preset, e.g. "<uuid>_3_5" for channel 3, preset 5.
    if (player.getCallback().getDevice().getDeviceType() == 0) {
      LogHelper.i("dbg_20171207", "保存预置点 = " + player.getCallback().getDevice().getDeviceMac() + "|| " + player.getCallback().getChannelNo() + " || " + presetNo);
      name = player.getCallback().getDevice().getDeviceMac() + "_" + player.getCallback().getChannelNo() + "_" + presetNo;
    }
    else if (player.getCallback().getDevice().getDeviceType() == 1) {
      LogHelper.i("dbg_20171207", "保存预置点 = " + player.getCallback().getDevice().getUuid() + "|| " + player.getCallback().getChannelNo() + " || " + presetNo);
      name = player.getCallback().getDevice().getUuid() + "_" + player.getCallback().getChannelNo() + "_" + presetNo;
    }
    else if (player.getCallback().getDevice().getDeviceType() == 2) {
      LogHelper.i("dbg_20171207", "保存预置点 = " + player.getCallback().getDevice().getDomain() + "|| " + player.getCallback().getChannelNo() + " || " + presetNo);
      name = player.getCallback().getDevice().getDomain() + "_" + player.getCallback().getChannelNo() + "_" + presetNo;
    }

    // A missing picture is reported before an unknown device type, so a type outside 0 to 2
    // without a picture shows the empty-picture message.
    Bitmap temp = player.getBackBitmap();
    if (temp == null) {
      ToastUtils.showToastResource(R.string.pictureisempty);
      return;
    }
    if (name == null) {
      ToastUtils.showToastResource(R.string.channelexception);
      return;
    }
    MediaFileManager.savePtzPicture(temp, name);
  }

  // Returns the player of the selected window (1-based), or null when none is selected
  private VideoRenderState getCurrentPlayer()
  {
    VideoRenderState player = null;
    try {
      // Exceptions are swallowed, so the player found before the failure, or null, is returned.
      if ((this.selectedWindow <= 0) || (this.selectedWindow > this.playWindows.size())) return null;
      player = this.playWindows.get(this.selectedWindow - 1);
      if ((player.getCallback() == null) || (player.getCallback().getDevice() == null)) return player;
      // Device ID and 1-based channel number are copied from the callback on every call.
      player.setDeviceId(player.getCallback().getDevice().getDid());
      player.setSessionId(player.getCallback().getChannelNo());
    } catch (Exception e) {
      e.printStackTrace();
    }
    return player;
  }

  public void autoFocus(int what)
  {
    VideoRenderState player = getCurrentPlayer();
    if ((player == null) || (player.getCallback() == null) || (player.getCallback().getDevice() == null)) return;
    int did = player.getCallback().getDevice().getDid();
    int channelNum = player.getCallback().getChannelNo() - 1;
    this.logic.ptzCtrlCamera(did, channelNum, what);
    LogHelper.i("dbg", "did = " + did + " channelNum = " + channelNum + "自动聚焦");
  }

  public void ptzControlPulse(int what) {
    VideoRenderState player = getCurrentPlayer();
    if ((player == null) || (player.getCallback() == null) || (player.getCallback().getDevice() == null)) return;
    int did = player.getCallback().getDevice().getDid();
    int channelNum = player.getCallback().getChannelNo() - 1;
    // Start and stop are sent back to back, moving the camera by one step of ptzStep.
    this.logic.ptzControl(did, channelNum, what, this.ptzStep, true);
    this.logic.ptzControl(did, channelNum, what, this.ptzStep, false);
  }

  public void ptzControl(int what, boolean ifstart)
  {
    VideoRenderState player = getCurrentPlayer();
    if ((player == null) || (player.getCallback() == null) || (player.getCallback().getDevice() == null)) return;
    int did = player.getCallback().getDevice().getDid();
    int channelNum = player.getCallback().getChannelNo() - 1;
    this.logic.ptzControl(did, channelNum, what, this.ptzStep, ifstart);
    LogHelper.i("dbg_20171212", "m_ptz_step " + this.ptzStep);
  }

  private void handleVideoOpenError(int windowIndex, int errorCode)
  {
    setWindowImageVisible(windowIndex, false);
    setProgressBarVisible(windowIndex, false);

    // Only negative codes change the window; -1 falls into the generic failure text here.
    if (errorCode < 0) {
      if (errorCode == -2)
        setWindowText(windowIndex, true, R.string.playerview_detailtext_networkErrors);
      else if (errorCode == -3)
        setWindowText(windowIndex, true, R.string.password_error);
      else if (errorCode == -4)
        setWindowText(windowIndex, true, R.string.playerview_detailtext_devLock);
      else if (errorCode == -5)
        setWindowText(windowIndex, true, R.string.playerview_detailtext_chnNoVideo);
      else
        setWindowText(windowIndex, true, R.string.playerview_openTheVideo_failure);
      setErrorButtonVisible(windowIndex, true);
    }
  }

  private void handleP2PPlayError(int windowIndex, int errorCode)
  {
    setWindowImageVisible(windowIndex, false);
    setProgressBarVisible(windowIndex, false);
    if (errorCode < 0)
    {
      if (errorCode == -1) {
        setWindowText(windowIndex, true, R.string.playerview_detailtext_P2PError);
      }
      else if ((errorCode == -2) || (errorCode == -3)) {
        setWindowText(windowIndex, true, R.string.playerview_detailtext_chnFailed);
      }
      else if (errorCode == -11) {
        setWindowText(windowIndex, true, R.string.playerview_detailtext_chnFailed);
      }
      else if (errorCode == -12) {
        setWindowText(windowIndex, true, R.string.playerview_detailtext_chnTimeout);
        LogHelper.i("dbg_20161216", "111111111");
      }
      else if (errorCode == -21) {
        setWindowText(windowIndex, true, R.string.playerview_detailtext_chnFailed);
      }
      else if (errorCode == -26) {
        // A busy device hides the retry button and returns, unlike every other code.
        setWindowText(windowIndex, true, R.string.playerview_detailtext_DeviceIsBusy);
        setErrorButtonVisible(windowIndex, false);
        return;
      }
      else {
        setWindowText(windowIndex, true, R.string.playerview_detailtext_error02);
      }

      setErrorButtonVisible(windowIndex, true);
    }
  }

  private void handleChannelPlayError(int windowIndex, int errorCode)
  {
    setWindowImageVisible(windowIndex, false);
    setProgressBarVisible(windowIndex, false);
    if (errorCode < 0)
    {
      if (errorCode == -1) {
        setWindowText(windowIndex, true, R.string.playerview_detailtext_P2PError);
      }
      else if ((errorCode == -2) || (errorCode == -3)) {
        setWindowText(windowIndex, true, R.string.playerview_detailtext_chnFailed);
      }
      else if (errorCode == -11) {
        setWindowText(windowIndex, true, R.string.playerview_detailtext_chnFailed);
      }
      else if (errorCode == -12) {
        setWindowText(windowIndex, true, R.string.playerview_detailtext_chnTimeout);
        LogHelper.i("dbg_20161216", "2222222");
      }
      else if (errorCode == -21) {
        setWindowText(windowIndex, true, R.string.playerview_detailtext_chnFailed);
      }
      else if (errorCode == -26) {
        setWindowText(windowIndex, true, R.string.playerview_detailtext_DeviceIsBusy);
        setErrorButtonVisible(windowIndex, false);
        return;
      }
      else {
        setWindowText(windowIndex, true, R.string.playerview_detailtext_error03);
      }

      setErrorButtonVisible(windowIndex, true);
    }
  }

  private void handleStreamError(int windowIndex, int errorCode)
  {
    setProgressBarVisible(windowIndex, false);
    setWindowImageVisible(windowIndex, false);
    if (errorCode < 0) {
      if ((errorCode == -1) || (errorCode == -2) || (errorCode == -11))
        setWindowText(windowIndex, true, R.string.playerview_detailtext_chnFailed);
      else if (errorCode == -12) {
        setWindowText(windowIndex, true, R.string.playerview_detailtext_chnTimeout);
        LogHelper.i("dbg_20161216", "3333333333-" + windowIndex);
      }
      else if (errorCode == -21) {
        setWindowText(windowIndex, true, R.string.playerview_detailtext_chnFailed);
      }
      else {
        setWindowText(windowIndex, true, R.string.playerview_detailtext_error04);
      }

      setErrorButtonVisible(windowIndex, true);
    }
    else {
      // A non-negative code hides the window text, which the other error handlers leave untouched.
      setWindowText(windowIndex, false, -1);
    }
  }

  private void setErrorButtonVisible(int index, boolean visible) {
    String btnName = "";
    ImageButton button = null;
    // The window index maps to a button key and the key to a button; a missing entry at either
    // level does nothing.
    if (this.errorButtonKeys.containsKey("" + index)) {
      btnName = this.errorButtonKeys.get("" + index);
      if (this.errorButtons.containsKey(btnName)) {
        button = this.errorButtons.get(btnName);
      }
    }
    if (button != null) {
      int visibility = visible ? 0 : 8;
      try {
        button.setVisibility(visibility);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private void setProgressBarVisible(int index, boolean visible) {
    String key = "";
    ProgressBar progressBar = null;
    if (this.indexToId.containsKey("" + index)) {
      key = this.indexToId.get("" + index);
      if (this.progressBars.containsKey(key)) {
        progressBar = this.progressBars.get(key);
      }
    }
    if (progressBar != null) {
      int visibility = visible ? 0 : 8;
      try {
        progressBar.setVisibility(visibility);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

	private boolean ptzMode;

	private int pageIndex;

	boolean jumpedAway;

	private int allChannelCount;

	int scaleMode;

	boolean zoomed;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 110 comes back from the permission settings screen. It returns early so none of
		// the playback state below is touched.
		if (requestCode == 110) {
			permissionHelper.onSettingsResult();
			return;
		}
		isDeviceActivityOpen = false;
		// In single-window view, zoom and pan are reset only while the surface is showing. The
		// scale values are still recorded either way.
		if (playWindows != null && playWindows.size() == 1) {
			VideoRenderState player = playWindows.get(0);
			if (player != null && player.getScaleHelper() != null) {
				if (player.getScaleHelper().getZoomState() != 1 && zoomed) {
					if (player.getSurfaceView() != null && player.getSurfaceView().getVisibility() == View.VISIBLE) {
						player.getScaleHelper().reset();
					}
					currentZoom = player.getScaleHelper().scale;
					zoomed = false;
				}
				if (player.getScaleHelper().getZoomState() == 1 && player.getScaleHelper().getMoveState() != 1) {
					if (player.getSurfaceView() != null && player.getSurfaceView().getVisibility() == View.VISIBLE) {
						player.getScaleHelper().reset();
					}
					scaleMode = 0;
					lastScale = player.getScaleHelper().lastScale;
				}
			}
		}
		// Result 1 is only logged. Only result 3 rebuilds the channel list and windows.
		if (resultCode == 1) {
			LogHelper.i("jhk_20170713", "返回按钮返回   resultCode " + resultCode);
		} else if (resultCode == 3) {
			dragging = false;
			if (zoomed) {
				zoomed = false;
			}
			// Exactly one of the three modes was active before leaving. That mode is turned off so
			// the screen comes back in normal mode.
			if (jumpedAway && ptzMode && !alarmOutputActive && !spreadActive) {
				LogHelper.i("jhk_20170713", "跳转前是 云台模式  = " + resultCode);
				ptzMode = false;
				showPtzPanel();
			} else if (jumpedAway && !ptzMode && alarmOutputActive && !spreadActive) {
				LogHelper.i("jhk_20170713", "跳转前是 开关模式  = " + resultCode);
				alarmOutputActive = false;
				normalLayout.setVisibility(View.VISIBLE);
				alarmOutputLayout.setVisibility(View.GONE);
				alarmOutputButton.setImageResource(R.drawable.alarmoutput_n);
				alarmOutputLabel.setTextColor(getResources().getColor(R.color.app_color_gray_02));
			} else if (jumpedAway && !ptzMode && !alarmOutputActive && spreadActive) {
				LogHelper.i("jhk_20170713", "跳转前是 展开模式  = " + resultCode);
				spreadActive = false;
				spreadButton.setImageResource(R.drawable.spread_gray);
				spreadLabel.setTextColor(getResources().getColor(R.color.app_color_gray_02));
			}
			jumpedAway = false;
			if (settings.getDefaultView() == 1) {
				RealPlayInfoDBManager.clearLocal();
			} else {
				RealPlayInfoDBManager.clearCloud();
			}
			allChannels.clear();
			allChannelMap.clear();
			allChannelIndex.clear();
			allChannelKeys.clear();
			backupChannelInfos.clear();
			channelMap.clear();
			channelIndex.clear();
			deviceKeyByIndex.clear();
			pendingIndex = -1;
			pageIndex = 1;
			channelList2.clear();
			channelList.clear();
			deviceCount = 0;
			List<DeviceEntry> devices = DeviceManager.getInstance().getDevices2();
			allChannels.clear();
			if (devices != null) {
				for (int i = 0; i < devices.size(); i++) {
					DeviceEntry device = devices.get(i);
					// Channels are numbered from 1. A channel count that cannot be parsed yields
					// no channels for that device.
					for (int channelNo = 1; channelNo <= MiscUtils.parseIntOrDefault(device.getDeviceAddress(), 0); channelNo++) {
						SearchParam channel = new SearchParam();
						channel.setDevice(device);
						channel.setChannelNo(channelNo);
						allChannels.add(channel);
					}
				}
				allChannelMap.clear();
				allChannelIndex.clear();
				allChannelKeys.clear();
				for (int i = 0; i < allChannels.size(); i++) {
					SearchParam channel = allChannels.get(i);
					// The key is "did_channelNo" and its index is 1-based. For example, the second
					// channel of the second device, after a one-channel device, sits at index 3.
					String key = channel.getDevice().getDid() + "_" + channel.getChannelNo();
					allChannelMap.put(key, channel);
					allChannelIndex.put(key, i + 1);
					allChannelKeys.put(i + 1, key);
				}
			}
			new ArrayList<>();
			if (channelList2 == null) {
				channelList2 = new ArrayList<>();
				deviceCount = 0;
			}
			// With result code 3 the intent is read without a null check, so the caller must
			// always return one.
			if (data.getSerializableExtra("RealPlayer_devices") != null) {
				List selectedDevices = (List) data.getSerializableExtra("RealPlayer_devices");
				// No more than 16 channels are taken, one per window, and each gets a 1-based
				// window index in selection order.
				if (selectedDevices.size() > 16) {
					for (int i = 0; i < 16; i++) {
						SearchParam channel = new SearchParam();
						channel.copyFrom((SearchParam) selectedDevices.get(i));
						channel.setPageNo(i + 1);
						channelList2.add(channel);
					}
				} else {
					for (int i = 0; i < selectedDevices.size(); i++) {
						SearchParam channel = new SearchParam();
						channel.copyFrom((SearchParam) selectedDevices.get(i));
						channel.setPageNo(i + 1);
						channelList2.add(channel);
					}
				}
				deviceCount = channelList2.size();
			}
			if (channelList2 != null) {
				for (SearchParam channel : channelList2) {
					SearchParam copy = new SearchParam();
					copy.copyFrom(channel);
					channelList.add(copy);
				}
			}
			for (int i = 0; i < channelList.size(); i++) {
				SearchParam channel = channelList.get(i);
				String key = channel.getDevice().getDid() + "_" + channel.getChannelNo();
				channelMap.put(key, channel);
				channelIndex.put(key, i + 1);
				deviceKeyByIndex.put(i + 1, key);
			}
			channel1Icon.setBackgroundResource(R.drawable.channelx1);
			channel4Icon.setBackgroundResource(R.drawable.channelx4);
			channel9Icon.setBackgroundResource(R.drawable.channelx9);
			channel16Icon.setBackgroundResource(R.drawable.channelx16);
			// Rounds the channel count up to a grid: 1 gives 1, 2 to 4 give 4, 5 to 9 give 9, 10
			// to 16 give 16, and none gives 4. The count never exceeds 16 because of the cap
			// above.
			if (deviceCount == 1) {
				windowCount = 1;
				channel1Icon.setBackgroundResource(R.drawable.channelx1_c);
			} else if (deviceCount > 1 && deviceCount <= 4) {
				windowCount = 4;
				channel4Icon.setBackgroundResource(R.drawable.channelx4_c);
			} else if (deviceCount > 4 && deviceCount <= 9) {
				windowCount = 9;
				channel9Icon.setBackgroundResource(R.drawable.channelx9_c);
			} else if (deviceCount > 9 && deviceCount <= 16) {
				windowCount = 16;
				channel16Icon.setBackgroundResource(R.drawable.channelx16_c);
			} else if (deviceCount < 1) {
				windowCount = 4;
				channel4Icon.setBackgroundResource(R.drawable.channelx4_c);
			}
			applySplitLayout(windowCount);
			for (int i = 0; i < windowCount; i++) {
				int slot = i + 1;
				if (layoutIdBySlot.containsKey("" + slot)) {
					String viewId = layoutIdBySlot.get("" + slot);
					if (glSurfaceViews.containsKey(viewId)) {
						GLSurfaceView surfaceView = glSurfaceViews.get(viewId);
						if (surfaceView.getVisibility() == View.GONE) {
							surfaceView.setVisibility(View.VISIBLE);
						}
					}
				}
				// Old players drop their renderer and surface so that frames cannot land on views
				// that are about to be reassigned.
				if (playWindows.size() > i) {
					playWindows.get(i).setYuvRenderer(null);
					playWindows.get(i).setSurfaceView(null);
					playWindows.get(i).setStreamPlayer(null);
					playWindows.get(i).setSessionId(-1);
				}
			}
			// Surfaces for slots beyond the new grid are hidden, up to the 16-slot maximum.
			for (int slot = windowCount + 1; slot <= 16; slot++) {
				if (layoutIdBySlot.containsKey("" + slot)) {
					String viewId = layoutIdBySlot.get("" + slot);
					if (glSurfaceViews.containsKey(viewId)) {
						GLSurfaceView surfaceView = glSurfaceViews.get(viewId);
						if (surfaceView.getVisibility() == View.VISIBLE) {
							surfaceView.setVisibility(View.GONE);
						}
					}
				}
			}
			// With more than one window every player is forced to stream type 1. Only a single
			// window keeps the chosen type.
			int windowStreamType = streamType;
			if (windowCount > 1) {
				windowStreamType = 1;
			}
			// Decoders are released before the players are stopped and the list is cleared. After
			// clear() there is no longer any way to reach them.
			for (VideoRenderState player : playWindows) {
				VideoDecoder decoder = player.getFrameListener();
				if (decoder != null) {
					decoder.release();
					player.setFrameListener(null);
				}
			}
			stopAllStreams();
			playWindows.clear();
			for (int i = 0; i < windowCount; i++) {
				VideoRenderState player = new VideoRenderState();
				playWindows.add(player);
			}
			for (VideoRenderState player : playWindows) {
				player.setBufferSize(windowStreamType);
			}
			for (int i = 0; i < windowCount; i++) {
				int slot = i + 1;
				if (layoutIdBySlot.containsKey("" + slot)) {
					String viewId = layoutIdBySlot.get("" + slot);
					if (glSurfaceViews.containsKey(viewId)) {
						GLSurfaceView surfaceView = glSurfaceViews.get(viewId);
						YuvFrameRenderer renderer = yuvRenderers2.get(viewId);
						if (renderer != null && surfaceView != null && playWindows != null && playWindows.size() > i) {
							playWindows.get(i).setYuvRenderer(renderer);
							playWindows.get(i).setGlSurfaceView(surfaceView);
						}
					}
				}
			}
			updatePlayView();
			bindChannelClickListeners();
			int playCount;
			// Plays no more channels than there are windows.
			if (channelList.size() > windowCount) {
				playCount = windowCount;
			} else {
				playCount = channelList.size();
			}
			if (playCount > 0) {
				for (int i = 0; i < playCount; i++) {
					int windowIndex = channelList.get(i).getPageNo();
					// The window index is 1-based. Channels whose window falls outside the current
					// list are skipped.
					if (playWindows.size() >= windowIndex) {
						VideoRenderState player = playWindows.get(windowIndex - 1);
						player.setCallback(channelList.get(i));
						player.setDeviceId(channelList.get(i).getDevice().getDid());
						player.setSessionId(channelList.get(i).getChannelNo());
						player.setSessionId(-1);
					}
				}
			}
			pageViews = new ArrayList<>();
			allChannelCount = allChannels.size();
			// Inflates five copies of the grid layout to match the five views the adapter
			// recycles. windowCount is always 1, 4, 9 or 16 here, so five pages are always added.
			for (int i = 0; i < 5; i++) {
				if (windowCount == 1) {
					View page = getLayoutInflater().inflate(R.layout.activity_realplayer_win01, null);
					pageViews.add(page);
				} else if (windowCount == 4) {
					View page = getLayoutInflater().inflate(R.layout.activity_realplayer_win04, null);
					pageViews.add(page);
				} else if (windowCount == 9) {
					View page = getLayoutInflater().inflate(R.layout.activity_realplayer_win09, null);
					pageViews.add(page);
				} else if (windowCount == 16) {
					View page = getLayoutInflater().inflate(R.layout.activity_realplayer_win16, null);
					pageViews.add(page);
				}
			}
			viewPager.setLastValue(-1);
			pagerAdapter = new LoopPagerAdapter(pageViews);
			viewPager.setAdapter(pagerAdapter);
			updateScaling(true);
			bindPage(0);
			// The pager is moved to the middle of the virtual range, then the refresh forces every
			// page to rebuild before setupPageViews fills them.
			viewPager.setCurrentItem(5000);
			pagerAdapter.notifyDataSetChanged();
			initChannelViews();
			if (windowCount > 1) {
				// The previous selection is kept if it still fits the new grid. Otherwise the
				// first window is selected.
				if (selectedWindow > 0 && selectedWindow <= windowCount) {
					selectWindow(selectedWindow);
				} else {
					selectWindow(1);
				}
			} else {
				// A single window starts from the default stream type. selectWindow may still
				// lower it if the channel lacks type 4.
				streamType = SettingDBManager.getSetting().getPeriod();
				selectWindow(1);
			}
			startAllStreams();
		}
	}

	private void setWindowImageVisible(int windowIndex,boolean visible) {
		ImageView windowImageView = null;
		String addId;
		if (addChannelNumberToId.containsKey(""+windowIndex)) {
			addId = addChannelNumberToId.get(""+windowIndex);
			if (addChannelViews.containsKey(addId)) {
				windowImageView = addChannelViews.get(addId);
			}
		}
		if(windowImageView != null){
			// GONE rather than INVISIBLE, so a hidden view gives up its layout space.
			int visibility = visible ? View.VISIBLE : View.GONE;
			try {
				windowImageView.setVisibility(visibility);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	//设置 灰色
	private void setWindowGray(int windowIndex,boolean visible) {
		// Returns quietly when no image map exists yet.
		if(imageIndexReverse == null || !(index <= imageIndexReverse.size())) {
			return;
		}
		String addId = imageIndexReverse.get(""+windowIndex);
		ImageView windowImageView = imageViews.get(addId);
		if(windowImageView != null) {
			windowImageView.setImageBitmap(null);
			windowImageView.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
			LogHelper.e("jhk_20170806","灰色" + "  窗口 = "+windowIndex);

		}else{
			try {
				LogHelper.e("jhk","error : 003");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void setWindowTextVisible(int windowIndex,boolean visible) {
		setWindowText(windowIndex, visible, -1);
	}

	private void setWindowText(int windowIndex,boolean visible, int detailTextResId) {
		TextView windowDetailTextView = null;
		String addId;
		if (detailTextIndexReverse.containsKey(""+windowIndex)) {
			addId = detailTextIndexReverse.get(""+windowIndex);
			if (detailTextViews2.containsKey(addId)) {
				windowDetailTextView = detailTextViews2.get(addId);
			}
		}
		if(windowDetailTextView != null){
			int visibility = visible ? View.VISIBLE : View.GONE;
			try {
				windowDetailTextView.setVisibility(visibility);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(detailTextResId != -1){
				windowDetailTextView.setText(detailTextResId);
			}
		}
	}

	private void setWindowOverlayVisible(int windowIndex,boolean visible) {
		ImageView windowRecView = null;
		String recKey;

		if (overlayKeys.containsKey(""+windowIndex)) {
			recKey = overlayKeys.get(""+windowIndex);
			if (recImageViews.containsKey(recKey)) {
				windowRecView = recImageViews.get(recKey);
			}
		}
		
		if(windowRecView != null){
			int visibility = visible ? View.VISIBLE : View.GONE;
			try {
				windowRecView.setVisibility(visibility);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void enableCaptureButton() {
		captureButton.setEnabled(true);
		// Full alpha restores the normal look after the button has been dimmed.
		captureButton.getDrawable().setAlpha(255);
		captureButton.invalidate();
	}

	private void showSoundOn() {
		menuItem8Button.setImageResource(R.drawable.sound);
		menuItem8Text.setTextColor(m_context.getResources().getColor(R.color.app_color_blue_01));
		audioButton.setImageResource(R.drawable.extend_audio_on);
		audioOn = true;
	}

	private void showSoundOff() {
		menuItem8Button.setImageResource(R.drawable.sound_c);
		menuItem8Text.setTextColor(getResources().getColor(R.color.app_color_gray_02));
		audioButton.setImageResource(R.drawable.extend_audio_off);
		audioOn = false;
	}

	private void setExtendAudioOn() {
		audioButton.setImageResource(R.drawable.extend_audio_on);
	}

	private void setExtendAudioOff() {
		audioButton.setImageResource(R.drawable.extend_audio_off);
	}

	private void selectWindow(int windowIndex) {
		// -1 means no window is selected, so highlight and audio stay as they are.
		if (windowIndex == -1){
			return;
		}
		// Highlights are cleared on all 16 possible windows, whatever the current grid size.
		for(int i=1;i<=16;i++){
			clearWindowHighlight(i);
		}
		// The border is only drawn in a multi-window grid, since a single window needs no marker.
		if (windowCount > 1 && winIndexToId.containsKey(""+windowIndex)) {
			String windowId = winIndexToId.get(""+windowIndex);
			if (frameViews.containsKey(windowId)) {
				frameViews.get(windowId).setBackgroundResource(R.drawable.select_border);
			}
		}

		selectedWindow = windowIndex;
		
		VideoRenderState selectedState = getCurrentPlayer();
		// In audio mode 1 the track is flushed, so sound buffered from the previously selected
		// window is not heard after switching.
		if (audioMode == 1 && audioTrack != null) {
			try {
				audioTrack.pause();
				audioTrack.flush();
				audioTrack.play();
			} catch (IllegalStateException e) {
				LogHelper.i("error" ,"error : 001"+ e.toString());
				e.printStackTrace();
			}
		}
		
		LogHelper.i("jhk_20170713","选中的 窗口 = " +selectedWindow+ "|| 总的窗口 = " +playWindows.size());
		updateDefinitionButton(selectedState);
		if (windowCount == 1 && selectedState != null && selectedState.getCallback() != null) {
			if (selectedState.getCallback().getDevice() != null) {
				// This map is keyed "did-channelNo" with a hyphen, unlike the underscore keys used
				// for the channel maps. Stream type 4 falls back to the default when the channel
				// is marked as lacking it or has no entry at all.
				if(clearStreamSupport.containsKey(selectedState.getCallback().getDevice().getDid()+"-"+selectedState.getCallback().getChannelNo()) ) {
					if (streamType == 4 && !clearStreamSupport.get(selectedState.getCallback().getDevice().getDid() +"-"+selectedState.getCallback().getChannelNo())) {
						streamType = SettingDBManager.getSetting().getPeriod();
						LogHelper.i("jhk_20171129", " 不支持标清，切换成默认码流 = "+streamType);
					}
				}else{
					if (streamType == 4) {
						streamType = SettingDBManager.getSetting().getPeriod();
						LogHelper.i("jhk_20171129", " 不支持标清，切换成默认码流 = "+streamType);
					}
				}
			}
			setStreamType(streamType);
		}
		// Channel configuration is reloaded only while the PTZ panel is showing, because that
		// panel uses it.
		if (isPtzVisible) {
			loadChannelConfig();
		}
	}

    /**
     * 对讲时循环读取录音数据并发送
     */
    private class TalkThread extends Thread {
        private int did;

        public TalkThread(int did) {
            this.did = did;
        }

        @Override
        public void run() {
            try {
                audioRecord.startRecording();
                while (talking) {
                    // Only a read that fills all 640 units is sent. Short reads and negative error
                    // codes are dropped.
                    if (audioRecord.read(audioBuffer, 0, 640) == 640) {
                        logic.sendTalkData(did, audioBuffer);
                        LogHelper.i("dev_20170327",
                                "\u53d1\u9001\u5f55\u97f3 \u6570\u636e m_audioData = "
                                + audioBuffer.length);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    int leftNumber;

    // ==================== 码流切换 ====================

    /**
     * 根据当前播放状态更新码流按钮显示
     */
    private void updateDefinitionButton(VideoRenderState win) {
        // 多分屏禁用
        if (windowCount > 1) {
            menuItem3Layout.setClickable(false);
            definitionButton.setImageResource(R.drawable.fluent_disabled);
            definitionText.setText(R.string.deviceset_substream);
            definitionText.setTextColor(Color.rgb(0xd5, 0xd5, 0xd5));
            return;
        }

        menuItem3Layout.setClickable(true);

        if (win == null) {
            // 没有播放窗口时按当前码流类型显示
            if (streamType == 1) {
                menuItem3Layout.setClickable(false);
                definitionText.setText(R.string.deviceset_substream);
                definitionText.setTextColor(Color.rgb(0xd5, 0xd5, 0xd5));
                definitionButton.setImageResource(R.drawable.fluent_disabled);
            } else if (streamType == 4) {
                menuItem3Layout.setClickable(false);
                definitionText.setText(R.string.deviceset_sdstream);
                definitionText.setTextColor(Color.rgb(0xd5, 0xd5, 0xd5));
                definitionButton.setImageResource(R.drawable.sd_disabled);
            } else if (streamType == 0) {
                menuItem3Layout.setClickable(false);
                definitionText.setText(R.string.deviceset_mainstream);
                definitionText.setTextColor(Color.rgb(0xd5, 0xd5, 0xd5));
                definitionButton.setImageResource(R.drawable.hd_disabled);
            }
            return;
        }

        ColorStateList colorStateList = getResources().getColorStateList(R.color.cut_tv_select);
        // Holds the stream type copied from streamType in changeSplitMode: 1 is substream, 4 is
        // SD, and anything else shows as main stream.
        int window = win.getBufferSize();
        if (window == 1) {
            definitionText.setText(R.string.deviceset_substream);
            // A window with no bound channel cannot switch stream, so its button is shown
            // disabled.
            if (win.getCallback() == null) {
                menuItem3Layout.setClickable(false);
                definitionText.setTextColor(Color.rgb(0xd5, 0xd5, 0xd5));
                definitionButton.setImageResource(R.drawable.fluent_disabled);
            } else {
                definitionButton.setImageResource(R.drawable.definition_select);
                definitionText.setTextColor(colorStateList);
            }
        } else if (win.getBufferSize() == 4) {
            definitionText.setText(R.string.deviceset_sdstream);
            if (win.getCallback() == null) {
                menuItem3Layout.setClickable(false);
                definitionText.setTextColor(Color.rgb(0xd5, 0xd5, 0xd5));
                definitionButton.setImageResource(R.drawable.sd_disabled);
            } else {
                definitionText.setTextColor(colorStateList);
                definitionButton.setImageResource(R.drawable.definition_select_sd);
            }
        } else {
            definitionText.setText(R.string.deviceset_mainstream);
            if (win.getCallback() == null) {
                menuItem3Layout.setClickable(false);
                definitionText.setTextColor(Color.rgb(0xd5, 0xd5, 0xd5));
                definitionButton.setImageResource(R.drawable.hd_disabled);
            } else {
                definitionText.setTextColor(colorStateList);
                definitionButton.setImageResource(R.drawable.definition_select_hd);
            }
        }
    }

    private void updateControls(VideoRenderState win) {
        // Does nothing in landscape. In portrait, a null window leaves the controls as they were.
        if(!isLandscape){
            if (win == null) {
                return;
            }
            if (win.getCallback() == null || win.getCallback().getDevice() == null) {
                setControlsEnabled(false, false, false, false, false, false);
                return;
            } else {
                // Argument order matters: anti-aliasing, filtering, scaling, cropping, stretching
                // and visible drive preset, record, PTZ, talk, spread and sound.
                setControlsEnabled(win.isAntiAliasing(),win.isFiltering(),win.isScaling(),win.isCropping(),win.isStretching(),win.isVisible());
                return;
            }
        }

    }

    private void setControlsEnabled(boolean presetEnabled, boolean recordEnabled, boolean ptzEnabled, boolean talkEnabled, boolean spreadEnabled, boolean soundEnabled) {
        if(!isLandscape){
            menuItem4Layout.setEnabled(ptzEnabled);
            // A visible control bar is taken to mean PTZ mode is open, so it is closed when PTZ
            // becomes unavailable.
            if (!ptzEnabled && controlBar.getVisibility() == View.VISIBLE) {
                // 当前在云台模式但上层禁用了控制，强制隐藏（退出控制页）
                showPtzPanel();
                menuItem4Layout.setEnabled(false);
            }
            if (!presetEnabled) {
                if (audioPermissionGranted) {
                    audioPermissionGranted = false;
                }
            }
            menuItem9Layout.setEnabled(recordEnabled);
            menuItem1Layout.setEnabled(talkEnabled);
            audioLayout.setEnabled(soundEnabled);
            if (soundEnabled) {
                if (audioOn) {
                    showSoundOn();
                } else {
                    showSoundOff();
                }
            } else {
                // Turning sound off resets audioOn, so re-enabling the control shows it off.
                audioOn = false;
                showSoundOff();
            }

            // When exactly one of dragging, alarmOutputActive and spreadActive is set, item 4
            // follows dragging and item 7 follows spreadActive. For example, alarm only disables
            // both. With two or more set, item 4 keeps the ptzEnabled value.
            if (dragging && !alarmOutputActive && !spreadActive) {
                menuItem4Layout.setEnabled(dragging);
                menuItem7Layout.setEnabled(spreadActive);
            } else if (!dragging && alarmOutputActive && !spreadActive) {
                menuItem4Layout.setEnabled(dragging);
                menuItem7Layout.setEnabled(spreadActive);
            } else if (!dragging && !alarmOutputActive && spreadActive) {
                menuItem4Layout.setEnabled(dragging);
                menuItem7Layout.setEnabled(spreadActive);
            }

            if (!dragging && !alarmOutputActive && !spreadActive) {
                menuItem4Layout.setEnabled(!dragging);
                menuItem7Layout.setEnabled(!spreadActive);
            }
        }

    }

// ==================== 分屏 ====================

    private void clearWindowHighlight(int windowNum) {
        // -1 means no window is selected.
        if (windowNum == -1) {
            return;
        }
        if (winIndexToId == null || !winIndexToId.containsKey("" + windowNum)) {
            return;
        }
        String winId = winIndexToId.get("" + windowNum);
        if (frameViews.containsKey(winId)) {
            frameViews.get(winId).setBackgroundResource(R.drawable.white_border);
            // The selection is reset only when the window's frame view exists.
            selectedWindow = -1;
        }
    }

    private void changeSplitMode(int mode) {
        // Once set, later calls only switch the first window's display mode: 1 while spreading, 0
        // otherwise.
        if(cloudDisabled){
            if (playWindows.size() > 0 && windowCount == 1) {
                if (spreadActive) {
                    playWindows.get(0).getYuvRenderer().setDisplayMode(1);
                } else {
                    playWindows.get(0).getYuvRenderer().setDisplayMode(0);
                }
            }
            return;
        }
        // 如果小窗口模式，并且没有全屏、多分屏，那直接return
        if ((1 == windowCount)&&(!dragging&&!spreadActive&&!alarmOutputActive)){
            return;
        }
        // Set before the rebuild so that repeated calls take the display-mode branch above.
        cloudDisabled = true;
        // Keeps the previous window count before it is overwritten below.
        defaultChannel = windowCount;
        pendingIndex = mode;
        if (backupChannelInfos != null) {
            if (backupChannelInfos.size() > 0) {
                backupChannelInfos.clear();
            }
            if (channelList2 != null) {
                for (SearchParam ch : channelList2) {
                    // Field-by-field copies, so the backup survives channelList2 being cleared
                    // further down.
                    SearchParam channel = new SearchParam();
                    channel.setStreamType(ch.getStreamType());
                    channel.setPageNo(ch.getPageNo());
                    channel.setChannelNo(ch.getChannelNo());
                    channel.setDevice(ch.getDevice());
                    channel.setFlag(ch.getFlag());
                    channel.setChannelType(ch.getChannelType());
                    backupChannelInfos.add(channel);
                }
            }
        }

        // Always collapses to a single window, whatever mode is passed.
        windowCount = 1;
        if (!isLandscape) {
            channel1Icon.setBackgroundResource(R.drawable.channelx1);
            channel4Icon.setBackgroundResource(R.drawable.channelx4);
            channel9Icon.setBackgroundResource(R.drawable.channelx9);
            channel16Icon.setBackgroundResource(R.drawable.channelx16);
            if (windowCount == 1) {
                channel1Icon.setBackgroundResource(R.drawable.channelx1_c);
            } else if (windowCount == 4) {
                channel4Icon.setBackgroundResource(R.drawable.channelx4_c);
            } else if (windowCount == 9) {
                channel9Icon.setBackgroundResource(R.drawable.channelx9_c);
            } else if (windowCount == 16) {
                channel16Icon.setBackgroundResource(R.drawable.channelx16_c);
            }
        }

        closeAllWindows();
        applySplitLayout(windowCount);

        // Detaches renderers, surfaces and players from the old windows before they are released
        // and replaced.
        for (int i = 0; i < playWindows.size(); i++) {
            if (layoutIdBySlot.containsKey("" + (i + 1))) {
                String winId = layoutIdBySlot.get("" + (i + 1));
                if (glSurfaceViews.containsKey(winId)) {
                    GLSurfaceView glSurfaceView = glSurfaceViews.get(winId);
                    if (glSurfaceView.getVisibility() == View.GONE) {
                        glSurfaceView.setVisibility(View.VISIBLE);
                    }
                }
            }
            playWindows.get(i).setYuvRenderer(null);
            playWindows.get(i).setGlSurfaceView(null);
            playWindows.get(i).setStreamPlayer(null);
            playWindows.get(i).setErrorCode(-1);
            playWindows.get(i).setSurfaceView(null);
        }

        // Layouts have at most 16 slots. Every slot past the new count is hidden.
        for (int i = windowCount; i < 16; i++) {
            if (layoutIdBySlot.containsKey("" + (i + 1))) {
                String winId = layoutIdBySlot.get("" + (i + 1));
                if (glSurfaceViews.containsKey(winId)) {
                    GLSurfaceView glSurfaceView = glSurfaceViews.get(winId);
                    if (glSurfaceView.getVisibility() == View.VISIBLE) {
                        glSurfaceView.setVisibility(View.GONE);
                    }
                }
            }
        }
        channelList2.clear();

        if (windowCount == 1) {

            for (int i = 0; i < windowCount; i++) {
                if (i < channelList.size()) {
                    SearchParam info = new SearchParam();
                    // Keeps whatever channel the current player shows. With no current player, the
                    // first channel is used. A current player with no channel adds nothing.
                    VideoRenderState win = getCurrentPlayer();
                    if(win!=null){
                        SearchParam callback = win.getCallback();
                        if(callback!=null){
                            info.copyFrom(callback);
                            info.setPageNo(i + 1);
                            channelList2.add(info);
                        }
                    }else{
                        info.copyFrom(channelList.get(i));
                        info.setPageNo(i + 1);
                        channelList2.add(info);
                    }



                }
            }
        } else {
            // 多分屏，在窗口默认绑定的
            for (int i = 0; i < windowCount; i++) {
                if (i < channelList.size()) {
                    SearchParam info = new SearchParam();
                    info.copyFrom(channelList.get(i));
                    info.setPageNo(i + 1);
                    channelList2.add(info);
                }
            }
        }
        // 多分屏时使用子码流
        // 单屏时恢复默认码流（从设置中读取）
        if (windowCount == 1&&(!dragging&&!spreadActive&&!alarmOutputActive)) {
            // The saved default is used only when no drag, spread or alarm mode is active. If the
            // read fails, the previous streamType is kept.
            try {
                streamType = SettingDBManager.getSetting().getPeriod();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        int bufferSize = streamType;
        if (windowCount > 1) {
            // Multi-window forces the substream (1).
            bufferSize = 1;
        }
        // Decoders are released before the list is cleared so no decoder outlives its window.
        for (VideoRenderState win : playWindows) {
            VideoDecoder videoDecoder = win.getFrameListener();
            if (videoDecoder != null) {
                videoDecoder.release();
                win.setFrameListener(null);
            }
        }
        playWindows.clear();
        // One fresh state per window, each bound by slot to its renderer and surface below.
        for (int i = 0; i < windowCount; i++) {
            VideoRenderState win = new VideoRenderState();
            playWindows.add(win);
        }
        for (VideoRenderState win : playWindows) {
            win.setBufferSize(bufferSize);

        }


        for (int i = 0; i < windowCount; i++) {
            if (layoutIdBySlot.containsKey("" + (i + 1))) {
                String winId = layoutIdBySlot.get("" + (i + 1));
                if (glSurfaceViews.containsKey(winId)) {
                    GLSurfaceView glSurfaceView = glSurfaceViews.get(winId);
                    YuvFrameRenderer yuvFrameRenderer = yuvRenderers2.get(winId);
                    if (yuvFrameRenderer != null && glSurfaceView != null && playWindows != null &&playWindows.size()>i) {
                        playWindows.get(i).setYuvRenderer(yuvFrameRenderer);
                        playWindows.get(i).setGlSurfaceView(glSurfaceView);
                    }
                }
            }
        }
        updatePlayView();
        int channelSize = channelList2.size();

        // Channels beyond the window count are not played.
        if (channelList2.size() > windowCount) {
            channelSize = windowCount;
        }
        if (channelSize > 0) {
            for (int i = 0; i < channelSize; i++) {
                int pageNo = channelList2.get(i).getPageNo();
                // pageNo is 1-based. An entry whose page exceeds the window count is skipped.
                if (playWindows.size() >= pageNo ) {
                    VideoRenderState win = playWindows.get(pageNo - 1);
                    win.setCallback(channelList2.get(i));
                    win.setDeviceId(channelList2.get(i).getDevice().getDid() );
                    win.setSessionId(channelList2.get(i).getChannelNo());
                    win.setErrorCode(-1);
                }
            }
        }

        selectedWindow = 1;

        pageViews = new ArrayList<>();
        pageCount = allChannels.size();
        // Five views are needed to match position % 5 in LoopPagerAdapter.
        for (int i = 0; i < 5; i++) {
            if (windowCount == 1) {
                View layout = getLayoutInflater().inflate(R.layout.activity_realplayer_win01, null);
                pageViews.add(layout);
            } else if (windowCount == 4) {
                View layout = getLayoutInflater().inflate(R.layout.activity_realplayer_win04, null);
                pageViews.add(layout);
            } else if (windowCount == 9) {
                View layout = getLayoutInflater().inflate(R.layout.activity_realplayer_win09, null);
                pageViews.add(layout);
            } else if (windowCount == 16) {
                View layout = getLayoutInflater().inflate(R.layout.activity_realplayer_win16, null);
                pageViews.add(layout);
            }
        }
        viewPager.setLastValue(-1);
        pagerAdapter = new LoopPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        // Fills leftNumber and leftPages, which are logged below.
        computePageCounts();
        LogHelper.i("dev_20170628","左滑可以 " + leftNumber + "次 ，右滑可以 " + leftPages + "次");
        bindPage(0);
        // 5000 % 5 is 0, so the pager opens on the view bound just above.
        viewPager.setCurrentItem(5000);
        // Forces the already instantiated pages to be rebuilt with the new views.
        pagerAdapter.notifyDataSetChanged();
        initChannelViews();
        if (windowCount > 1){
            if (selectedWindow > 0 && selectedWindow <= windowCount){
                selectWindow(selectedWindow);
            }else {
                selectWindow(1);
            }
        }else {
            selectWindow(1);
        }

        // Streams start only after every window has its channel, renderer and surface.
        startAllStreams();
    }

    private VideoRenderState selectedWindow2;

    boolean rateLoopPaused;

    // 撤换装载新的布局
    private void rebuildLayout() {
        // Does nothing unless cloudDisabled is set. It then restores windowCount and
        // selectedWindow from defaultChannel and pendingIndex, and resets both saved values to 1.
        if (cloudDisabled) {
            cloudDisabled = false;

            windowCount = defaultChannel;
            selectedWindow = pendingIndex;
            defaultChannel = 1;
            pendingIndex = 1;

            // The split-count icons are updated only in portrait. Exactly one is shown selected,
            // and a count other than 1, 4, 9 or 16 leaves none selected.
            if (!isLandscape) {
                this.channel1Icon.setBackgroundResource(R.drawable.channelx1);
                this.channel4Icon.setBackgroundResource(R.drawable.channelx4);
                this.channel9Icon.setBackgroundResource(R.drawable.channelx9);
                this.channel16Icon.setBackgroundResource(R.drawable.channelx16);
                if (this.windowCount == 1) {
                    this.channel1Icon.setBackgroundResource(R.drawable.channelx1_c);
                } else if (this.windowCount == 4) {
                    this.channel4Icon.setBackgroundResource(R.drawable.channelx4_c);
                } else if (this.windowCount == 9) {
                    this.channel9Icon.setBackgroundResource(R.drawable.channelx9_c);
                } else if (this.windowCount == 16) {
                    this.channel16Icon.setBackgroundResource(R.drawable.channelx16_c);
                }
            }
            closeAllWindows();
            applySplitLayout(this.windowCount);
            int i = 0;
            // Slot keys in layoutIdBySlot are 1-based strings ("1".."16"), hence i + 1.
            while (i < this.playWindows.size()) {
                int i3 = i + 1;
                if (this.layoutIdBySlot.containsKey("" + i3)) {
                    String str = this.layoutIdBySlot.get("" + i3);
                    if (this.glSurfaceViews.containsKey(str)) {
                        GLSurfaceView gLSurfaceView = this.glSurfaceViews.get(str);
                        if (gLSurfaceView.getVisibility() == View.GONE) {
                            gLSurfaceView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                this.playWindows.get(i).setYuvRenderer((YuvFrameRenderer) null);
                this.playWindows.get(i).setGlSurfaceView((GLSurfaceView) null);
                this.playWindows.get(i).setStreamPlayer((FrameRenderer) null);
                this.playWindows.get(i).setErrorCode(-1);
                this.playWindows.get(i).setSurfaceView((SurfaceView) null);
                VideoDecoder decoder = this.playWindows.get(i).getFrameListener();
                if (decoder != null) {
                    this.playWindows.get(i).setFrameListener((VideoDecoder) null);
                    decoder.release();
                }
                i = i3;
            }
            // Hides slots windowCount+1 through 16; for example, windowCount 4 hides slots 5..16.
            int i4 = windowCount;
            while (i4 < 16) {
                int i5 = i4 + 1;
                if (this.layoutIdBySlot.containsKey("" + i5)) {
                    String str2 = this.layoutIdBySlot.get("" + i5);
                    if (this.glSurfaceViews.containsKey(str2)) {
                        GLSurfaceView gLSurfaceView2 = this.glSurfaceViews.get(str2);
                        if (gLSurfaceView2.getVisibility() == View.VISIBLE) {
                            gLSurfaceView2.setVisibility(View.GONE);
                        }
                    }
                }
                i4 = i5;
            }
            this.channelList2.clear();
            // A single window keeps the channel the current player was showing, and falls back to
            // the first entry of channelList.
            if (this.windowCount == 1) {
                for (int i6 = 0; i6 < this.windowCount; i6++) {
                    if (i6 < this.channelList.size()) {
                        SearchParam searchParam = new SearchParam();
                        VideoRenderState currentPlayer = getCurrentPlayer();
                        if (currentPlayer != null) {
                            SearchParam callback = currentPlayer.getCallback();
                            if (callback != null) {
                                searchParam.copyFrom(callback);
                                searchParam.setPageNo(i6 + 1);
                                this.channelList2.add(searchParam);
                            } else {
                                searchParam.copyFrom(this.channelList.get(i6));
                                searchParam.setPageNo(i6 + 1);
                                this.channelList2.add(searchParam);
                            }
                        } else {
                            searchParam.copyFrom(this.channelList.get(i6));
                            searchParam.setPageNo(i6 + 1);
                            this.channelList2.add(searchParam);
                        }
                    }
                }
            } else if (this.backupChannelInfos != null) {
                this.channelList2.clear();
                for (int i7 = 0; i7 < this.backupChannelInfos.size(); i7++) {
                    SearchParam searchParam2 = this.backupChannelInfos.get(i7);
                    if (searchParam2 != null) {
                        searchParam2.setPageNo(i7 + 1);
                    }
                    this.channelList2.add(searchParam2);
                }
                this.backupChannelInfos.clear();
            } else {
                // Fills windows from the start of channelList. Fewer channels than windows leaves
                // the remaining windows empty.
                for (int i8 = 0; i8 < this.windowCount; i8++) {
                    if (i8 < this.channelList.size()) {
                        SearchParam searchParam3 = new SearchParam();
                        searchParam3.copyFrom(this.channelList.get(i8));
                        searchParam3.setPageNo(i8 + 1);
                        this.channelList2.add(searchParam3);
                    }
                }
            }
            // The stream type reaches each window through setBufferSize. More than one window
            // always forces 1 (sub stream); only a single window keeps streamType.
            int i9 = this.streamType;
            if (this.windowCount > 1) {
                i9 = 1;
            }
            for (VideoRenderState videoRenderState : this.playWindows) {
                VideoDecoder decoder = videoRenderState.getFrameListener();
                if (decoder != null) {
                    decoder.release();
                    videoRenderState.setFrameListener((VideoDecoder) null);
                }
            }
            // Window states are created anew, so nothing bound to the old ones survives. Their
            // decoders are released just above, before the list is cleared.
            this.playWindows.clear();
            for (int i10 = 0; i10 < this.windowCount; i10++) {
                VideoRenderState videoRenderState2 = new VideoRenderState();
                this.playWindows.add(videoRenderState2);
            }
            for (VideoRenderState videoRenderState3 : this.playWindows) {
                videoRenderState3.setBufferSize(i9);
            }
            // Binds renderer and surface only where both exist for the 1-based slot.
            for (int i11 = 0; i11 < this.windowCount; i11++) {
                int i12 = i11 + 1;
                if (this.layoutIdBySlot.containsKey("" + i12)) {
                    String str3 = this.layoutIdBySlot.get("" + i12);
                    if (this.glSurfaceViews.containsKey(str3)) {
                        GLSurfaceView gLSurfaceView3 = this.glSurfaceViews.get(str3);
                        YuvFrameRenderer yuvFrameRenderer = this.yuvRenderers2.get(str3);
                        if (!(yuvFrameRenderer == null || gLSurfaceView3 == null || this.playWindows == null || this.playWindows.size() <= i11)) {
                            this.playWindows.get(i11).setYuvRenderer(yuvFrameRenderer);
                            this.playWindows.get(i11).setGlSurfaceView(gLSurfaceView3);
                        }
                    }
                }
            }
            updatePlayView();
            // The number of channels to bind is min(channelList2.size(), windowCount); for
            // example, 6 channels in 4 windows binds 4.
            int i13 = 0;
            if (this.channelList2.size() > this.windowCount) {
                i13 = this.windowCount;
            } else if (this.channelList2.size() > 0) {
                i13 = this.channelList2.size();
            }
            if (i13 > 0) {
                for (int i14 = 0; i14 < i13; i14++) {
                    int pageNo = this.channelList2.get(i14).getPageNo();
                    // pageNo is 1-based and selects the window. Entries whose pageNo is past the
                    // window count are skipped.
                    if (this.playWindows.size() >= pageNo) {
                        VideoRenderState videoRenderState4 = this.playWindows.get(pageNo - 1);
                        videoRenderState4.setCallback(this.channelList2.get(i14));
                        videoRenderState4.setDeviceId(this.channelList2.get(i14).getDevice().getDid());
                        videoRenderState4.setSessionId(this.channelList2.get(i14).getChannelNo());
                        videoRenderState4.setErrorCode(-1);
                    }
                }
            }

            this.pageViews = new ArrayList<View>();
            this.pageCount = this.allChannels.size();
            // Inflates five copies of the split layout, one per looping pager view. A count other
            // than 1, 4, 9 or 16 leaves the list empty.
            for (int i15 = 0; i15 < 5; i15++) {
                if (this.windowCount == 1) {
                    View inflate = getLayoutInflater().inflate(R.layout.activity_realplayer_win01, (ViewGroup) null);
                    this.pageViews.add(inflate);
                } else if (this.windowCount == 4) {
                    View inflate2 = getLayoutInflater().inflate(R.layout.activity_realplayer_win04, (ViewGroup) null);
                    this.pageViews.add(inflate2);
                } else if (this.windowCount == 9) {
                    View inflate3 = getLayoutInflater().inflate(R.layout.activity_realplayer_win09, (ViewGroup) null);
                    this.pageViews.add(inflate3);
                } else if (this.windowCount == 16) {
                    View inflate4 = getLayoutInflater().inflate(R.layout.activity_realplayer_win16, (ViewGroup) null);
                    this.pageViews.add(inflate4);
                }
            }
            this.viewPager.setLastValue(-1);
            this.pagerAdapter = new LoopPagerAdapter(this.pageViews);
            this.viewPager.setAdapter(this.pagerAdapter);


            computePageCounts();

            LogHelper.i("jhk_20170628", "左滑可以 " + this.leftNumber + "次 ，右滑可以 " + this.leftPages + "次");
            bindPage(0);
            // 5000 sits mid-range of 10000 positions, so the user can swipe both ways. Since 5000
            // % 5 == 0, it lands on view 0, the page bound just above.
            this.viewPager.setCurrentItem(5000);
            // Forces every held page to be re-created from the new views.
            this.pagerAdapter.notifyDataSetChanged();
            initChannelViews();
            // A multi-window layout keeps the earlier selection if it lies within 1..windowCount,
            // and otherwise selects 1.
            if (this.windowCount > 1) {
                if (selectedWindow <= 0 || selectedWindow > this.windowCount) {
                    selectWindow(1);
                } else {
                    selectWindow(selectedWindow);
                }
            } else {
                selectWindow(1);
            }
            startAllStreams();
        }
    }

    private void onWindowDoubleTap(int windowNo) {
        // A double tap is ignored in alarm output, spread or PTZ mode, and refused with an alert
        // while recording or talking.
        if (alarmOutputActive || spreadActive || dragging) {
            return;
        }
        if (isRecording) {
            DialogUtils.showAlert(RealPlayerActivity.this, R.string.alertMsg39);
            return;
        }
        if (talking) {
            DialogUtils.showAlert(RealPlayerActivity.this, R.string.stop_talk);
            return;
        }

        // A single window with cloudDisabled clear has nothing to toggle.
        if ((windowCount == 1) && !cloudDisabled) {
            return;
        }

        // Closes the PTZ panel before the layout changes.
        if (isPtzVisible) {
            showPtzPanel();
        }


        // With cloudDisabled clear, the tapped window is passed to changeSplitMode; with it set,
        // the saved layout is rebuilt.
        if (!cloudDisabled) {
            changeSplitMode(windowNo);
            LogHelper.i("jhk_20170601", "DOWN 双击 还原");
        } else {
            rebuildLayout();
            LogHelper.i("jhk_20170601", "DOWN 双击 还原");
        }
    }

    private void setWindowAudio(int windowNo, boolean enabled) {
        // windowNo is 1-based, and values outside 1..playWindows.size() are ignored.
        if (!(windowNo > this.playWindows.size() || windowNo <= 0)) {
            this.playWindows.get(windowNo - 1).setPaused(enabled);
        }
    }

    private void showMessageDialog(int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alertTitle);
        builder.setMessage(messageId);
        builder.setPositiveButton(R.string.alertOK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        // Showing a dialog on a finishing activity can throw a BadTokenException, so the dialog is
        // skipped then.
        if (!isFinishing()) {

            builder.show();
        }
    }

    private void updateFluxLoop() {
        // Blocks and sleeps, so it must run off the main thread. Each report goes to dataHandler
        // as what 0, with the text under key "dataStr".
        this.playing = true;
        while (this.playing) {
            int seq = 0;
            // Waits about one second (10 × 100 ms) between reports. While rateLoopPaused is set,
            // the wait holds in 100 ms steps without advancing the count. Clearing playing ends
            // the method from inside this wait.
            while (!this.exiting) {
                while (true) {
                    if (!this.rateLoopPaused || !this.playing) {
                        break;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (this.playing) {
                    if (seq == 10) {
                        break;
                    }
                    seq++;
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                } else {
                    return;
                }
            }
            if (this.playWindows != null) {

                double d = 0.0d;
                VideoRenderState currentPlayer = getCurrentPlayer();
                if (!(currentPlayer == null || currentPlayer.getCallback() == null)) {
                    if (currentPlayer.getCallback().getDevice() != null) {
                        try {
                            // The channel number is passed 0-based.
                            d = this.logic.getRealPlayFlux(currentPlayer.getCallback().getDevice().getDid(), currentPlayer.getCallback().getChannelNo() - 1, currentPlayer.getBufferSize());
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        }
                    }
                }
                // lastRefreshTime is divided by 1024 as a long first, which drops the remainder;
                // for example, 3,145,728 gives 3072, shown as Total:3.00MB.
                double d2 = this.lastRefreshTime / 1024L;
                // Flux is scaled by 8/1024 to give Kbps; for example, 65536 shows as Rate:
                // 512.00Kbps.
                String format = String.format("Rate: %2.2fKbps,Total:%.2fMB", Double.valueOf((d * 8.0d) / 1024.0d), Double.valueOf(d2 / 1024.0d));
                Message message = new Message();
                message.what = 0;
                Bundle bundle = new Bundle();
                bundle.putString("dataStr", format);
                message.setData(bundle);
                MiscUtils.sendMessageSafe(this.dataHandler, message);
            }
        }
    }

    /*******************************
     *talk function
     *******************************/
    private void toggleTalk() {
        // Starts talk on the selected window if its stream reports ok, or stops talk if it is
        // already running.
        VideoRenderState currentPlayer = getCurrentPlayer();
        if (currentPlayer == null) {
            return;
        }
        if (!this.talking) {
            this.selectedWindow2=currentPlayer;

            if (selectedWindow2.getCallback() == null) {
                ToastUtils.showToastResource(R.string.click_monitor_select);
                return;
            }
            int curId = selectedWindow2.getCallback().getDevice().getDid();
            int deviceId1 = selectedWindow2.getCallback().getChannelNo() - 1;
            int deviceId2 = selectedWindow2.getBufferSize();
            if (this.logic.getRealPlayState(curId, deviceId1, deviceId2).ok) {
                // 显示等待框
                this.progressDialog = new WaitDialog(this, R.style.CustomDialog);
                this.progressDialog.show();
                initAudio();
                LogHelper.i("jhk_20180607", " 开启对讲 = " + this.logic.startTalk(curId));
                // talking is set before the record thread starts, because the thread loop exits at
                // once otherwise.
                this.talking = true;

                // 取消预览声音
                updateScaling(false);
                selectedWindow2.setAudioEnabled(false);

                this.talkButton.setImageResource(R.drawable.microphone_c);
                this.talkLabel.setTextColor(this.m_context.getResources().getColor(R.color.app_color_blue_01));
                new TalkRecordThread(curId).start();

                // Preview sound is forced off during talk. talkPending remembers that it was on,
                // so stopping talk turns it back on.
                if (audioMode == 1) {
                    audioMode = 0;
                    showSoundOff();
                    talkPending=true;
                }
            } else {
                ToastUtils.showToastResource(R.string.request_talk_fail);
            }
        } else {


            if (talkPending){
                if (audioMode == 0) {
                    audioMode = 1;
                    showSoundOn();
                    talkPending=false;
                }
            }
            stopTalk();

        }
    }

    //**************ptz function*************
    private void togglePtz() {
        // Toggles PTZ mode (dragging). It needs a bound window and a non-empty channel list, and
        // is refused in alarm output or spread mode, while recording, or while talking.
        VideoRenderState currentPlayer = getCurrentPlayer();
        if (currentPlayer == null || currentPlayer.getCallback() ==null) {
            return;
        }

        if (channelList2==null ||channelList2.size()==0){
            return;
        }

        if (this.alarmOutputActive) {
            return;
        }

        if (this.spreadActive) {
            return;
        }


        if (this.isRecording) {
            DialogUtils.showAlert(RealPlayerActivity.this, R.string.alertMsg39);
            return;
        }

        if (this.talking) {
            DialogUtils.showAlert(RealPlayerActivity.this, R.string.stop_talk);
            return;
        }

        if (currentPlayer != null && currentPlayer.getCallback() != null && currentPlayer.getCallback().getDevice() != null) {
            dragging = !dragging;
            if (dragging) {
                if (firstPlayerPending) {
                    firstPlayerPending = false;
                    if ((currentPlayer.getGlSurfaceView() != null) && (currentPlayer.getGlSurfaceView().getVisibility() == View.VISIBLE)) {
                        currentPlayer.getYuvRenderer().resetView();
                    }
                }

                changeSplitMode(selectedWindow);
                this.pageViews2.clear();
                LayoutInflater from = LayoutInflater.from(this);
                // Inflates one preset item view per preset number, 1..255.
                for (int i = 1; i <= 255; i++) {
                    this.pageViews2.add(from.inflate(R.layout.realplayer_ptzbtn_preset_item, (ViewGroup) null));
                }
                this.presetAdapter.notifyDataSetChanged();
            } else {
                // Leaving PTZ mode rebuilds the saved layout.
                rebuildLayout();
            }
        }
        if (!this.dragging) {
            resetToolbarButtons();

        } else {
            resetToolbarButtons();

            OperationLogger.report(OperationType.REAL_PZT);

            ptzButton.setImageResource(R.drawable.yuntai_c);
            this.ptzLabel.setTextColor(this.m_context.getResources().getColor(R.color.app_color_blue_01));
            controlBar.setVisibility(View.VISIBLE);
            normalLayout.setVisibility(View.GONE);

        }

        // Talk and record highlights are set again after resetToolbarButtons.
        if (this.talking) {
            talkButton.setImageResource(R.drawable.microphone_c);
            this.talkLabel.setTextColor(this.m_context.getResources().getColor(R.color.app_color_blue_01));
        }

        if (isRecording) {
            try {
                for (VideoRenderState playWindow : this.playWindows) {
                    // Windows with isMuted set get their REC overlay shown. The overlay is found
                    // by page number through overlayKeys, then recImageViews.
                    if (playWindow.isMuted() && playWindow != null && playWindow.getCallback() != null && playWindow.getCallback().getDevice() != null && this.overlayKeys
                            != null && this.recImageViews != null) {

                        int pageNo = playWindow.getCallback().getPageNo();
                        ImageView imageView = this.recImageViews.get(this.overlayKeys.get("" + pageNo));
                        if (!(imageView == null)) {
                            imageView.setVisibility(View.VISIBLE);
                        }
                    }

                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            this.videoButton.setImageResource(R.drawable.video_c);
            this.videoLabel.setTextColor(this.m_context.getResources().getColor(R.color.app_color_blue_01));

            this.recordButton.setImageResource(R.drawable.extend_record_on);
        }
    }

    private void toggleSpread() {
        // Toggles spread mode. It is blocked in PTZ or alarm output mode, and refused with an
        // alert while recording or talking.
        VideoRenderState currentPlayer = getCurrentPlayer();
        if (this.dragging) {
            return;
        }

        if (this.alarmOutputActive) {
            return;
        }


        if (this.isRecording) {
            DialogUtils.showAlert(RealPlayerActivity.this, R.string.alertMsg39);
            return;
        }

        if (this.talking) {
            DialogUtils.showAlert(RealPlayerActivity.this, R.string.stop_talk);
            return;
        }

        // Without a bound device, the only allowed action is leaving spread mode, and only when
        // the window exists with no callback.
        if (currentPlayer == null || currentPlayer.getCallback() == null || currentPlayer.getCallback().getDevice() == null) {
            if (currentPlayer == null || currentPlayer.getCallback() != null || !this.spreadActive) {
                return;
            }
            this.spreadActive = !this.spreadActive;
            if (!this.spreadActive) {
                if ((currentPlayer.getGlSurfaceView() != null) && (currentPlayer.getGlSurfaceView().getVisibility() == View.VISIBLE)) {
                    currentPlayer.getYuvRenderer().resetView();
                }
                rebuildLayout();
                this.spreadButton.setImageResource(R.drawable.spread_gray);

                this.spreadLabel.setTextColor(getResources().getColor(R.color.app_color_gray_02));
                return;
            }
            return;
        }

        // With a playing stream the mode toggles. A stream that is not ok can still leave spread
        // mode but never enter it.
        if (this.logic.getRealPlayState(currentPlayer.getCallback().getDevice().getDid(), currentPlayer.getCallback().getChannelNo() - 1, currentPlayer.getBufferSize()).ok) {
            this.spreadActive = !this.spreadActive;
            if (this.spreadActive) {
                // The view is reset only on the first entry, while firstPlayerPending is still
                // set.
                if (this.firstPlayerPending) {
                    this.firstPlayerPending = false;
                    if ((currentPlayer.getGlSurfaceView() != null) && (currentPlayer.getGlSurfaceView().getVisibility() == View.VISIBLE)) {
                        currentPlayer.getYuvRenderer().resetView();
                    }
                }
                changeSplitMode(this.selectedWindow);
                this.spreadButton.setImageResource(R.drawable.spread_blue);
                this.spreadLabel.setTextColor(this.m_context.getResources().getColor(R.color.app_color_blue_01));
                return;
            }
            // Leaving spread mode returns the renderer to view mode 0 before the layout is
            // rebuilt.
            currentPlayer.getYuvRenderer().setViewMode(0);
            if ((currentPlayer.getGlSurfaceView() != null) && (currentPlayer.getGlSurfaceView().getVisibility() == View.VISIBLE)) {
                currentPlayer.getYuvRenderer().resetView();
            }
            rebuildLayout();
            this.spreadButton.setImageResource(R.drawable.spread_gray);
            this.spreadLabel.setTextColor(getResources().getColor(R.color.app_color_gray_02));
        } else if (this.spreadActive) {
            this.spreadActive = !this.spreadActive;
            if ((currentPlayer.getGlSurfaceView() != null) && (currentPlayer.getGlSurfaceView().getVisibility() == View.VISIBLE)) {
                currentPlayer.getYuvRenderer().resetView();
            }
            rebuildLayout();
            this.spreadButton.setImageResource(R.drawable.spread_gray);
            this.spreadLabel.setTextColor(getResources().getColor(R.color.app_color_gray_02));
        }
    }

	private Handler messageHandler2;

	private AudioTrack audioTrack2;

	private int windowFlag;

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if(playWindows != null && playWindows.size() == 1)
		{
			VideoRenderState player = playWindows.get(0);
			if(player != null && player.getYuvRenderer() != null )
			{
				// In single-window mode with view mode 1 and display mode not 1, the view is reset
				// and its horizontal scale becomes the new lastScale. currentZoom takes the
				// vertical scale in every case.
				if(player.getYuvRenderer().getViewMode() == 1 && player.getYuvRenderer().getDisplayMode() != 1)
				{
					if(player.getGlSurfaceView() != null && player.getGlSurfaceView().getVisibility() == View.VISIBLE)
					{
						player.getYuvRenderer().resetView();
					}
					currentWindow = 0;
					lastScale = player.getYuvRenderer().scaleX;
				}
				currentZoom = player.getYuvRenderer().scaleY;
			}
			if(firstPlayerPending)
			{
				if(player.getGlSurfaceView() != null && player.getGlSurfaceView().getVisibility() == View.VISIBLE)
				{
					player.getYuvRenderer().resetView();
				}
				firstPlayerPending = false;
			}
		}
		// All players are paused while surfaces are re-laid out and the view mode is updated, then
		// resumed below.
		if(playWindows != null && playWindows.size() > 0)
		{
			for(VideoRenderState p : playWindows)
			{
				if(p != null)
				{
					p.setPaused(true);
				}
				SurfaceView sv = p.getSurfaceView();
				if(sv != null)
				{
					resetSurfaceLayout(sv);
				}
			}
		}
		if(firstPlayerPending)
		{
			firstPlayerPending = false;
		}
		// Any orientation other than portrait, including undefined, is treated as landscape.
		isLandscape = newConfig.orientation != Configuration.ORIENTATION_PORTRAIT;

		updateViewMode(isLandscape);
		if(playWindows != null && playWindows.size() > 0)
		{
			for(VideoRenderState p : playWindows)
			{
				if(p != null)
				{
					p.setPaused(false);
				}
			}
		}
		// A PTZ drag in progress is stopped on rotation so that the camera does not keep moving
		// after the pointer layout changes.
		if(dragging)
		{
			ptzDragState = 0;
			ptzControl(computePointerDirection(movePoint), false);
			hidePointers(true);
		}
		// Fullscreen is used only in landscape.
		if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}else{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		}
	}

	/**报警输出*/
	private void toggleAlarmOutput()
	{
		// The panel is not toggled when no window is selected, during a drag or pinch, or while
		// recording or talking. The last two show an alert.
		VideoRenderState currentSelectedWindow = getCurrentPlayer();
		if(currentSelectedWindow == null)
		{
			return;
		}
		if(dragging || spreadActive)
		{
			return;
		}
		if(isRecording)
		{
			DialogUtils.showAlert(RealPlayerActivity.this, R.string.alertMsg39);
			return;
		}
		if(talking)
		{
			DialogUtils.showAlert(RealPlayerActivity.this, R.string.stop_talk);
			return;
		}
		if ((currentSelectedWindow != null) && (currentSelectedWindow.getCallback() != null)
				&& (currentSelectedWindow.getCallback().getDevice() != null))
		{
			int connectPos = currentSelectedWindow.getCallback().getDevice().getDid();
			// The callback's channel numbers start at 1, while the logic layer expects them to
			// start at 0.
			int connectChl = currentSelectedWindow.getCallback().getChannelNo() - 1;
			int connectBuff = currentSelectedWindow.getBufferSize();
			String devName = currentSelectedWindow.getCallback().getDevice().getDeviceFirmware();
			final LOGIC_REALPLAY_STATE prps = logic.getRealPlayState(connectPos, connectChl, connectBuff);
			// If the stream is not playing, the panel can only be closed here, never opened.
			if (!prps.ok)
			{
				/**不在播状态*/
				if(alarmOutputActive)
				{
					alarmOutputActive = !alarmOutputActive;
					if(firstPlayerPending)
					{
						firstPlayerPending = false;
						if(currentSelectedWindow.getGlSurfaceView() != null && currentSelectedWindow.getGlSurfaceView().getVisibility() == View.VISIBLE)
						{
							currentSelectedWindow.getYuvRenderer().resetView();
						}
					}
					rebuildLayout();
					normalLayout.setVisibility(View.VISIBLE);
					alarmOutputLayout.setVisibility(View.GONE);
					alarmOutputButton.setImageResource(R.drawable.alarmoutput_n);
					alarmOutputLabel.setTextColor(getResources().getColor(R.color.app_color_gray_02));
				}
				return;
			}
			alarmOutputActive = !alarmOutputActive;
			if(alarmOutputActive)
			{
				alarmOutputLoadingLayout.setVisibility(View.VISIBLE);

				alarmOutputTypeText.setText(getString(R.string.alarm_output_load));
				alarmOutputProgress.setVisibility(View.VISIBLE);
				OperationLogger.report(OperationType.REAL_TO_BIG);
				changeSplitMode(selectedWindow);
				LOGIC_INT alarmOutputNumLogicInt = new LOGIC_INT();
				//获取报警输出通道的个数
				if(logic.getOutSlots(connectPos, alarmOutputNumLogicInt) == 0)
				{
					if(alarmOutputNumLogicInt.value > 0)
					{
						alarmOutputListView.setVisibility(View.VISIBLE);
						alarmOutputLoadingLayout.setVisibility(View.GONE);
						outputChannelAdapter = new AlarmOutAdapter(m_context, connectPos);
						alarmOutputListView.setAdapter(outputChannelAdapter);
					}else
					{
						if(outputChannelAdapter != null)
						{
							outputChannelAdapter.clear();
						}
						alarmOutputTypeText.setText(getString(R.string.alarm_output_no_channel));
						alarmOutputProgress.setVisibility(View.GONE);
					}
				}else
				{
					alarmOutputTypeText.setText(getString(R.string.alarm_output_get_failed));
					alarmOutputProgress.setVisibility(View.GONE);
					if(outputChannelAdapter != null)
					{
						outputChannelAdapter.clear();
					}
				}
				normalLayout.setVisibility(View.GONE);
				alarmOutputLayout.setVisibility(View.VISIBLE);
				controlBar.setVisibility(View.GONE);
				alarmOutputDevNameText.setText(devName);
				alarmOutputButton.setImageResource(R.drawable.alarmoutput_c);
				alarmOutputLabel.setTextColor(m_context.getResources().getColor(R.color.app_color_blue_01));
			}else
			{
				if(firstPlayerPending && windowFlag == 1)
				{
					firstPlayerPending = false;
					if(currentSelectedWindow.getGlSurfaceView() != null && currentSelectedWindow.getGlSurfaceView().getVisibility() == View.VISIBLE)
					{
						currentSelectedWindow.getYuvRenderer().resetView();
					}
				}
				rebuildLayout();
				normalLayout.setVisibility(View.VISIBLE);
				alarmOutputLayout.setVisibility(View.GONE);
				if(outputChannelAdapter != null)
				{
					outputChannelAdapter.clear();
				}
				alarmOutputButton.setImageResource(R.drawable.alarmoutput_n);
				alarmOutputLabel.setTextColor(getResources().getColor(R.color.app_color_gray_02));
			}
		}
	}

	private void selectWindow2(int index)
	{
		selectWindow(index);
	}

	/**在后台线程中打开指定窗口（从1开始）的实时预览*/
	public void startPlayWindow(final int windowIndex)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					// windowIndex is 1-based; 0 or an index past the list end does nothing.
					if(windowIndex > 0 && windowIndex <= playWindows.size())
					{
						VideoRenderState player = playWindows.get(windowIndex - 1);
						if(player != null && player.getCallback() != null)
						{
							boolean internalDecode = false;
							// Audio is muted while the stream is (re)started and turned back on
							// afterwards, even if no start was needed.
							player.setAudioEnabled(false);
							int connectPos = player.getCallback().getDevice().getDid();
							int connectChl = player.getCallback().getChannelNo() - 1;
							int connectBuff = player.getBufferSize();
							LOGIC_REALPLAY_STATE realPlayState = logic.getRealPlayState(connectPos, connectChl, connectBuff);
							// A session that has started but is not yet ok is stopped and queried
							// again, so that it gets restarted instead of being left stuck.
							if(!realPlayState.ok && realPlayState.start)
							{
								logic.stopRealPlay(connectPos, connectChl, connectBuff);
								realPlayState = logic.getRealPlayState(connectPos, connectChl, connectBuff);
							}
							// Playback is started only when the stream is neither ok nor started,
							// so a window that is already playing is left alone.
							if(!realPlayState.ok && !realPlayState.start)
							{
								Message message = new Message();
								message.what = 12;
								Bundle bundle = new Bundle();
								bundle.putInt("tag", player.getCallback().getPageNo());
								message.setData(bundle);
								MiscUtils.sendMessageSafe(messageHandler, message);
								if(windowFlag == 1)
								{
									if(player.getGlSurfaceView() == null)
									{
										SurfaceView surfaceView = player.getSurfaceView();
										if(surfaceView != null)
										{
											if(surfaceView.getVisibility() == View.GONE)
											{
												player.setEnabled(false);
												player.setFrameListener((VideoDecoder) null);
												Message surfaceMessage = new Message();
												surfaceMessage.what = 3;
												surfaceMessage.obj = 0;
												// handleMessage is called directly rather than sent,
												// so it runs on this worker thread, not on the
												// handler's looper.
												messageHandler2.handleMessage(surfaceMessage);
											}else
											{
												player.setEnabled(true);
											}
										}
									}else
									{
										GLSurfaceView glView = player.getGlSurfaceView();
										if(glView != null && glView.getVisibility() == View.GONE)
										{
											Message glMessage = new Message();
											glMessage.what = 1;
											glMessage.obj = 0;
											messageHandler2.handleMessage(glMessage);
										}
										// internalDecode is true for the GL renderer or when
										// windowFlag is not 1; in the SurfaceView path it stays
										// false.
										internalDecode = true;
									}
								}else
								{
									internalDecode = true;
								}
								if(windowFlag == 1)
								{
									player.setPaused(false);
									player.setEnabled(true);
								}
								logic.startRealPlay(connectPos, connectChl, connectBuff, internalDecode);
								LogHelper.i("jhk_20171116", "isSubStream  2 = " + connectBuff);
							}
							player.setAudioEnabled(true);
						}
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();
	}

	private float pointerDistance(MotionEvent event)
	{
		try
		{
			// With fewer than two pointers getX(1) throws, and the method returns 0. Example:
			// pointers at (0,0) and (30,40) give 50.
			float diffx = event.getX(0) - event.getX(1);
			float diffy = event.getY(0) - event.getY(1);
			return (float)Math.sqrt(diffx * diffx + diffy * diffy);
		}catch(Exception e)
		{
		}
		return 0;
	}

	private void initAudio()
	{
		audioRecord = null;
		recordBufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO,
		AudioFormat.ENCODING_PCM_16BIT);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 8000,
		AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, recordBufferSize);
		// 640 bytes of 16-bit mono at 8000 Hz is 320 samples, i.e. one 40 ms frame. The reader and
		// sender in TalkRecordThread rely on this size.
		audioBuffer = new byte[640];

		int audioPlayBufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO,
		AudioFormat.ENCODING_PCM_16BIT);
		audioTrack2 = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
		AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
		audioPlayBufferSize, AudioTrack.MODE_STREAM);
		audioTrack2.play();
	}

	private void stopTalk()
	{
		try
		{
			talkButton.setImageResource(R.drawable.microphone);
			talkLabel.setTextColor(getResources().getColor(R.color.app_color_gray_02));
			// The button, label and talking flag are reset first so that they still change if a
			// later step throws.
			talking = false;
			updateScaling(false);

			selectedWindow2.setAudioEnabled(true);
			int deviceId = selectedWindow2.getCallback().getDevice().getDid();
			if(audioRecord != null)
			{
				audioRecord.stop();
				audioRecord.release();
				// The recorder and track are released and nulled, so initAudio must run again
				// before the next talk.
				audioRecord = null;
			}
			if(audioTrack2 != null)
			{
				audioTrack2.stop();
				audioTrack2.release();
				audioTrack2 = null;
			}
			logic.stopTalk(deviceId);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void releaseDecoders()
	{
		if(playWindows != null)
		{
			for(int index = 0; index < playWindows.size(); index++)
			{
				// Each decoder is released once and its reference cleared, so a second call does
				// not release it again.
				playWindows.get(index).releaseBuffers();
				if(playWindows.get(index).getFrameListener() != null)
				{
					playWindows.get(index).getFrameListener().release();
					playWindows.get(index).setFrameListener((VideoDecoder) null);
				}
			}
		}
	}

	/**关闭云台界面*/
	private void showPtzPanel()
	{
		controlBar.setVisibility(View.GONE);
		normalLayout.setVisibility(View.VISIBLE);
		ptzButton.setImageResource(R.drawable.yuntai);
		ptzLabel.setTextColor(getResources().getColor(R.color.app_color_gray_02));
	}

	/**PTZ, talk and record buttons back to their plain state; PTZ panel closed*/
	private void resetToolbarButtons()
	{
		showPtzPanel();
		talkButton.setImageResource(R.drawable.microphone);
		talkLabel.setTextColor(getResources().getColor(R.color.app_color_gray_02));
		videoButton.setImageResource(R.drawable.video);
		videoLabel.setTextColor(getResources().getColor(R.color.app_color_gray_02));
	}

	@SuppressLint("InflateParams")
	protected void showAddFavoriteDialog() {
		FavorChaDBManager favorChaDBManager = null;
		try {
			favorChaDBManager = FavorChaDBManager.getInstance(m_context, m_context.getString(R.string.home_favdev_default));
			favorites = favorChaDBManager.listFavors(playMode);
		} catch (Exception e1) {
			e1.printStackTrace();
			LogHelper.e("jhk", "这里可能会打开数据库失败  ----DeviceManageActivityTwo----833");
		}
		// If the database read fails, favorites keeps its previous value; the dialog is skipped
		// only when it is still null.
		if (favorites == null) {
			return;
		}
		final String[] names = new String[favorites.size()];
		final List<String> favorNames = new ArrayList<>();
		final int[] favorIds = new int[favorites.size()];
		// The default name is one above the highest numeric suffix among names "Favorites N",
		// padded to two digits below 10. Example: "Favorites 03" and "Favorites 7" give "Favorites
		// 08", and no such names give "Favorites 01". Non-numeric suffixes are ignored.
		int maxIndex = 0;
		if (favorites.size() != 0) {
			for (int i = 0; i < favorites.size(); i++) {
				String favorName = favorites.get(i).getFavorname2();
				if (favorName.length() > 10 &&
						favorName.substring(0, 10).equals("Favorites ")) {
					String suffix = favorName.substring(10);
					try {
						int index = Integer.parseInt(suffix);
						if (maxIndex < index) {
							maxIndex = index;
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				favorNames.add(favorName);
				names[i] = favorites.get(i).getFavorname2();
				favorIds[i] = favorites.get(i).getId();
			}
		}
		maxIndex++;
		String name = null;
		if (maxIndex < 10) {
			name = "Favorites 0" + maxIndex;
		} else {
			name = "Favorites " + maxIndex;
		}
		final AlertDialog dialog = new AlertDialog.Builder(m_context).create();
		if(!isFinishing())
		{
			dialog.show();
		}
		// The content view is replaced after show(), because AlertDialog builds its own layout
		// when first shown.
		dialog.getWindow().setContentView(getLayoutInflater().inflate(R.layout.addfav, null));
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		// Clearing this flag lets the EditText in the dialog bring up the soft keyboard.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.setCanceledOnTouchOutside(false);
		final RelativeLayout anchorLayout = (RelativeLayout) dialog.getWindow().findViewById(R.id.home_addfavorite_Rl);
		final EditText nameEdit = (EditText) dialog.getWindow().findViewById(R.id.home_addfavorite_et);
		nameEdit.setText(name);
		nameEdit.requestFocus();
		RelativeLayout imgRll = (RelativeLayout) dialog.getWindow().findViewById(R.id.home_addfavorite_img);
		imgRll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View inflate = getLayoutInflater().inflate(R.layout.add_favorites_list, null);
				ListView listView = (ListView) inflate.findViewById(R.id.add_favorites_list);
				final FavoritesAdapter favoritesAdapter = new FavoritesAdapter(favorNames, nameEdit.getText().toString());
				listView.setAdapter(favoritesAdapter);
				// The popup is as wide as the anchor row and 79.5 dp tall.
				final PopupWindow popupWindow = new PopupWindow(inflate, anchorLayout.getWidth(), DisplayUtils.dpToPx(m_context, 79.5), true);


				popupWindow.setFocusable(true);
				popupWindow.setOutsideTouchable(true);
				popupWindow.setTouchInterceptor(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Returning false passes touches on to the popup's normal handling.
						return false;
					}
				});
				popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(m_context,R.drawable.lucency));
				popupWindow.showAsDropDown(anchorLayout);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						String s = favorNames.get(position);
						nameEdit.setText(s);
						nameEdit.setSelection(s.length());
						popupWindow.dismiss();
					}
				});

			}
		});

		final InputMethodManager inputMgr = (InputMethodManager) nameEdit.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View cancel = dialog.getWindow().findViewById(R.id.alert_btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 隐藏虚拟键盘
				inputMgr.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
				try {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		View sure = dialog.getWindow().findViewById(R.id.alert_btn_sure);
		sure.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("InflateParams")
			@Override
			public void onClick(View v) {

				FavorChaDBManager im = FavorChaDBManager.getInstance(m_context, m_context.getString(R.string.home_favdev_default));
				String name = nameEdit.getText().toString();
				// An empty name only shows a toast and keeps the dialog open.
				if (name.isEmpty()) {
					ToastUtils.showToastResource(R.string.alertMsg52);
				} else {
					// A folder is created only when the typed name is not already listed. The
					// stored name has newlines and underscores removed.
					if (!favorNames.contains(name))
					{
						String newName = nameEdit.getText().toString().replace("\n", "").replace("_", "");
						int favorId = im.nextId();
						im.addFavor(playMode, favorId, newName, null);
						favorites = im.listFavors(playMode);
						AppConfig.channelIndexMap.put(newName, playMode);
					}
					FavorNameInfo favorInfo = im.findByName(playMode, name.replace("_", ""));
					if (favorInfo != null) {
						int favoid = favorInfo.getId();
						if(channelList2 != null && channelList2.size() > 0)
						{
							for (int j = 0; j < channelList2.size(); j++)
							{
								SearchParam sp = channelList2.get(j);
								SensorInfo favoriteInfo = new SensorInfo();
								// A device id that is not a number is stored as -1.
								favoriteInfo.setSensorValue(MiscUtils.parseIntOrDefault(sp.getDevice().getDeviceId(), -1));
								favoriteInfo.setSensorFlag(sp.getChannelNo());
								favoriteInfo.setSensorType(favoid);
								// The UUID is stored only when playMode is 0, and only that mode
								// triggers the upload below.
								if(playMode == 0)
								{
									favoriteInfo.setUuid(sp.getDevice().getUuid());
								}
								FavoriteChannelDBManager.replaceChannel(playMode, favoriteInfo, favoid);
							}
							if(playMode == 0) {
								AppConfig.autoLogin = true;
								uploadRecords();
							}
							ToastUtils.showToastResource(R.string.alertMsg30);
						}else
						{
							LogHelper.e("jhk", "添加失败，通道为空");
						}
					}else
					{
						LogHelper.e("jhk", "添加失败，没找到收藏夹");
					}
					// 隐藏虚拟键盘
					inputMgr.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
					try {
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

    /**
     * Each upload flag is cleared only when the server call returns 0, so a failed upload is
     * retried on the next call. The calls run in sequence on one background thread.
     */
    public void uploadRecords() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                LogHelper.i("dbg_20161130", "是否开始上传历史记录=" + AppConfig.rememberPassword);
                //历史记录上传
                if (AppConfig.rememberPassword) {
                    int result = AppState.getInstance()
                            .getFavoriteState(AppConfig.token, playMode);
                    if (result == 0) {
                        AppConfig.rememberPassword = false;
                    } else {
                        LogHelper.i("dbg", "历史纪录上传失败");
                    }
                }

                //收藏夹上传
                if (AppConfig.autoLogin) {
                    //调用服务器接口
                    int result = AppState.getInstance()
                            .uploadFavorites(AppConfig.token, playMode, RealPlayerActivity.this);
                    LogHelper.i("dbg_20161019", "收藏夹上传到服务器");
                    if (result == 0) {
                        AppConfig.autoLogin = false;
                    } else {
                        LogHelper.i("dbg", "收藏夹上传失败");
                    }
                }

                //喜爱组上传
                if (AppConfig.localViewEnabled) {
                    //调用服务器接口
                    int result = AppState.getInstance()
                            .uploadFavChannels(AppConfig.token, playMode, RealPlayerActivity.this);
                    LogHelper.i("dbg_20161019", "喜爱组上传到服务器");
                    if (result == 0) {

                        AppConfig.localViewEnabled = false;
                    } else {
                        LogHelper.i("dbg", "预案上传失败");
                    }
                }

            }
        }.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            LogHelper.i("dbg_20170318", "onStop");
            // When exiting is set, streams are not stopped here. One exception aborts the loop,
            // leaving later windows running.
            if (!exiting) {
                if (playWindows != null && playWindows.size() > 0) {
                    for (VideoRenderState state : playWindows) {
                        if (state.getCallback() != null) {
                            if (state.getCallback().getDevice() != null) {
                                int did = state.getCallback().getDevice().getDid();
                                // Windows store one-based channel numbers, while logic takes
                                // zero-based ones.
                                int channelNum = state.getCallback().getChannelNo() - 1;
                                int isSubStream = state.getBufferSize();
                                logic.stopRealPlay(did, channelNum, isSubStream);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        LogHelper.i("dbg_20170318", "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogHelper.i("dbg_20170318", "onRestart");
        // The first restart skips restarting playback. Every later one stops nothing but starts
        // every window's stream again.
        if (!hasRestarted) {
            hasRestarted = true;
            LogHelper.i("dbg_20170318", "onRestart  不需要重启视频");
        } else {
            LogHelper.i("dbg_20170318", "onRestart  需要重启视频");
            if (playWindows != null && playWindows.size() > 0) {
                for (VideoRenderState state : playWindows) {
                    if (state.getCallback() != null) {
                        if (state != null && state.getYuvRenderer() != null) {
                            if (state.getYuvRenderer().getViewMode() != 1 &&
                                    firstPlayerPending) {
                                if (state.getGlSurfaceView() != null &&
                                        state.getGlSurfaceView().getVisibility() == View.VISIBLE) {
                                    state.getYuvRenderer().resetView();
                                }
                                currentZoom = state.getYuvRenderer().scaleY;
                                firstPlayerPending = false;
                            }
                            if (state.getYuvRenderer().getViewMode() == 1 &&
                                    state.getYuvRenderer().getDisplayMode() != 1) {
                                if (state.getGlSurfaceView() != null &&
                                        state.getGlSurfaceView().getVisibility() == View.VISIBLE) {
                                    state.getYuvRenderer().resetView();
                                }
                                currentWindow = 0;
                                lastScale = state.getYuvRenderer().scaleX;
                            }

                            // With a single window, denoise off and spreadActive off, playback
                            // moves back from the GL view to the hardware SurfaceView. The
                            // decoders are always attached to window 0, not to the window being
                            // iterated.
                            if (windowCount == 1) {
                                //重新切换回硬编,surface
                                if (denoiseValue == 0 && !spreadActive) {
                                    SurfaceView surfaceView = state.getSurfaceView();
                                    if (surfaceView != null) {
                                        resetSurfaceLayout(surfaceView);
                                        surfaceView.setVisibility(View.VISIBLE);
                                        if ((decoderMain == null || !decoderMain.isAlive()) && isNewApi) {
                                            decoderMain = new VideoDecoder(mainSurfaceView.getHolder().getSurface(), 0);
                                        }
                                        if ((decoderExtra == null || !decoderExtra.isAlive()) && isNewApi) {
                                            decoderExtra = new VideoDecoder(mainSurfaceView.getHolder().getSurface(), 1);
                                        }
                                        playWindows.get(0).setFrameListener(decoderMain);
                                        playWindows.get(0).setRecording(true);
                                        playWindows.get(0).setExternalListener(decoderExtra);
                                        playWindows.get(0).setInitialized(true);
                                    }
                                    GLSurfaceView glSurfaceView = state.getGlSurfaceView();
                                    if (glSurfaceView != null) {
                                        glSurfaceView.setVisibility(View.GONE);
                                    }
                                }
                                // -1 makes the next frame set the code to 1 and notify playHandler
                                // again.
                                state.setErrorCode(-1);
                                showLastFrame(state);
                            }
                        }
                        final VideoRenderState player = state;
                        // startRealPlay runs off the UI thread, one thread per window.
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    int did = player.getCallback().getDevice().getDid();
                                    int channelNum = player.getCallback().getChannelNo() - 1;
                                    int isSubStream = player.getBufferSize();
                                    boolean isSubStream2 = false;
                                    // The second flag is true in exactly the cases where
                                    // onRealPlayVideo bypasses hardware decoding: more than one
                                    // window, denoise on, or spreadActive.
                                    if (windowCount != 1) {
                                        isSubStream2 = true;
                                    } else {
                                        if (denoiseValue == 1 || spreadActive) {
                                            isSubStream2 = true;
                                        }
                                    }
                                    logic.startRealPlay(did, channelNum,
                                            isSubStream, isSubStream2);
                                    LogHelper.i("dbg_20171116", "isSubStream 3 = " + isSubStream);
                                    LogHelper.i("dbg_20170318", "onRestart ,重启视频  did = " + did + " || channelNum = " + channelNum);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }
                }
            }
        }
    }

    @Override
    public void onRealPlayStateChange(int did, int channel, int serial, LOGIC_REALPLAY_STATE state) {
        try{
            int error = state.error;
            boolean ok = state.ok;
            boolean start = state.start;
            int channelNo = channel + 1;
            LogHelper.i("dbg_20170320", "onRealPlayStateChange   did = " + did + "|| channel = "
                    + channelNo + "|| streamType = " + serial + "|| error = " + error + "|| ok = " + ok + "|| start = " + start);
            LogHelper.i("dbg_20180705", "onRealPlayStateChange   did = " + did + " channel = "
                    + channel +"---"+ logic.getRealPlayState(did,channel,serial).ok);
            // channel is zero-based. Window lookups and stopRealPlay/startRealPlay use it as-is,
            // while logs and thumbnails use channelNo.
            VideoRenderState holder = findChannelItem(did, channel);
            int curIndex = holder.getCallback().getPageNo();
            // Only errors -2 to -5 reach the UI, as what 21 with the window index and the code.
            // Any other failure returns silently. Resetting an error code of 1 to 0 lets the next
            // frame announce playback again.
            if (error != 0 || !ok) {
                if (error == -2) {
                    if (holder.getErrorCode() == 1) {
                        holder.setErrorCode(0);
                    }
                    Message msg = new Message();
                    msg.what = 21;
                    Bundle bundle = new Bundle();
                    bundle.putInt("play_winIndex", curIndex);
                    bundle.putInt("state", error);
                    msg.setData(bundle);
                    MiscUtils.sendMessageSafe(messageHandler, msg);
                } else if (error == -3) {
                    //用户名密码错误
                    if (holder.getErrorCode() == 1) {
                        holder.setErrorCode(0);
                    }
                    Message msg = new Message();
                    msg.what = 21;
                    Bundle bundle = new Bundle();
                    bundle.putInt("play_winIndex", curIndex);
                    bundle.putInt("state", error);
                    msg.setData(bundle);
                    MiscUtils.sendMessageSafe(messageHandler, msg);
                    LogHelper.i("dbg_20170707", "窗口 = " + curIndex + "|| 用户名密码错误 通道 = "
                            + channelNo + "|| 播放状态 =" + holder.getErrorCode());

                } else if (error == -4) {
                    if (holder.getErrorCode() == 1) {
                        holder.setErrorCode(0);
                    }
                    Message msg = new Message();
                    msg.what = 21;
                    Bundle bundle = new Bundle();
                    bundle.putInt("play_winIndex", curIndex);
                    bundle.putInt("state", error);
                    msg.setData(bundle);
                    MiscUtils.sendMessageSafe(messageHandler, msg);
                } else if (error == -5) {
                    if (holder.getErrorCode() == 1) {
                        holder.setErrorCode(0);
                    }
                    Message msg = new Message();
                    msg.what = 21;
                    Bundle bundle = new Bundle();
                    bundle.putInt("play_winIndex", curIndex);
                    bundle.putInt("state", error);
                    msg.setData(bundle);
                    MiscUtils.sendMessageSafe(messageHandler, msg);
                }
                return;
            }else{
                // On success the stream support is queried and what 13 is posted. Only this path
                // reaches the UI refresh below, because the failure path returns.
                queryStreamSupport(holder);
                Message msg = new Message();
                msg.what = 13;
                Bundle bundle = new Bundle();
                bundle.putInt("tag", curIndex);
                msg.setData(bundle);
                MiscUtils.sendMessageSafe(messageHandler, msg);
            }
        }catch (Exception e){
            e.printStackTrace();
            LogHelper.i("dbg_20170320", "onRealPlayStateChange 出现异常");
            return;
        }
        //当前通道则刷新界面
        try {
            VideoRenderState currentPlayer = getCurrentPlayer();
            if (currentPlayer != null && currentPlayer.getCallback() != null &&
                    currentPlayer.getCallback().getDevice() != null) {
                int mDid = currentPlayer.getCallback().getDevice().getDid();
                int mChannelNum = currentPlayer.getCallback().getChannelNo() - 1;
                // The control text colour is refreshed only when the callback is for the current
                // window's device and channel and the PTZ panel is shown.
                if (mDid == did && mChannelNum == channel) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isPtzVisible) {
                                applyTextColor(true);
                                LogHelper.i("dbg_20180705", "回调刷新UI");

                            }

                        }
                    });
                } else {
                    LogHelper.i("dbg_20180705", "回调刷新UI，通道不对，不刷新");

                }
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onRealPlayVideo(int did, int channel, int streamType, LOGIC_VFRAME_INFO frameInfo, byte[] framedata) {
        try{
            int encodeType = frameInfo.encodeType;
            int frameType = frameInfo.frameType;
            int height = frameInfo.height;
            int width = frameInfo.width;
            int pts = frameInfo.pts;
            int time = frameInfo.time;
            int frameRate = frameInfo.fps;
            // Grows by the byte size of every frame on every channel.
            lastRefreshTime += framedata.length;
            int channelNo = channel + 1;
            LogHelper.i("dbg_20170316", "onRealPlayVideo  " +
                    channelNo + " streamType: " + streamType + " encodeType: " + encodeType);
            // Only frames of type 0 are kept as the image data used for thumbnails, snapshots and
            // preset images, so those always decode from a type 0 frame.
            if (frameType == 0) {
                VideoRenderState holder = findChannelItem(did, channel);
                if (holder != null) {
                    holder.setImageData(framedata);
                    holder.setWidth(width);
                    holder.setHeight(height);
                    if (encodeType != holder.getOrientation()) {
                        holder.setOrientation(encodeType);
                    }
                    // Single-window playback with denoise off notifies playHandler only once per
                    // error-code reset. Setting the code to 1 blocks repeats until onRestart or a
                    // failure callback changes it.
                    if (windowCount == 1) {
                        if (denoiseValue == 0) {
                            if (holder.getErrorCode() != 1) {
                                holder.setErrorCode(1);
                                int curIndex = holder.getCallback().getPageNo();
                                playHandler.sendEmptyMessageDelayed(curIndex, 500);
                            }
                        }
                    }
                }
            }

            if (currentPlayer != null && currentPlayer.getCallback() != null) {
                int mDid = currentPlayer.getCallback().getDevice().getDid();
                int mChannelNum = currentPlayer.getCallback().getChannelNo() - 1;
                if (mDid == did && mChannelNum == channel) {
                    if (isRecording) { //开始录像
                        // Recording starts at the first frame of type 0 after isRecording is set.
                        // Earlier frames are not written, and isMuted is never cleared in this
                        // method.
                        if (frameType == 0) {
                            if (!isMuted) {
                                isMuted = true;
                            }
                        }
                        if (isMuted) {
                            LogHelper.i("dbg_20170323", "onRealPlayVideo  m_isRecord  开始录像  " +
                                    channelNo + "|| frameType = " + frameType);
                            try {
                                MediaFileManager.insertVideoFrame(framedata,
                                        framedata.length, width, height, frameRate, encodeType);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            //硬编解码
            VideoRenderState state = findChannelItem(did, channel);
            if (state != null) {
                if (windowCount == 1) {
                    int index = playWindows.indexOf(state);
                    GLSurfaceView glSurface = state.getGlSurfaceView();
                    VideoDecoder decoder;
                    boolean isDate;
                    // Type 1 frames go to the external decoder, gated by isInitialized. All other
                    // frames go to the frame listener, gated by isRecording. onRestart sets up the
                    // same pairs: decoderExtra with setInitialized, decoderMain with setRecording.
                    if (encodeType == 1) {
                        decoder = state.getExternalListener();
                        isDate = state.isInitialized();
                    } else {
                        decoder = state.getFrameListener();
                        isDate = state.isRecording();
                    }
                    if (isDate) {
                        // With denoise on or spreadActive set, the hardware decoder is bypassed
                        // and every frame re-requests software decoding plus a key frame.
                        if (denoiseValue != 1 && !spreadActive) {
                            if (decoder != null && decoder.isAlive()) {
                                decoder.decodeFrame(framedata, framedata.length);
                                if (glSurface.getVisibility() == View.VISIBLE || mainSurfaceView.getVisibility() == View.GONE) {
                                    Message msg = new Message();
                                    msg.obj = index;
                                    msg.what = 0;
                                    messageHandler2.sendMessage(msg);
                                }
                            } else {
                                if (encodeType == 1) {
                                    state.setInitialized(false);
                                } else {
                                    state.setRecording(false);
                                }
                                LogHelper.i("dbg_20170316", "onRealPlayVideo  switchDecoder() end");
                                logic.switchDecoder(0, did, channel, streamType, true);
                                logic.forceIframe(did, channel, streamType);
                                if (glSurface.getVisibility() == View.GONE || mainSurfaceView.getVisibility() == View.VISIBLE) {
                                    Message msg = new Message();
                                    msg.obj = index;
                                    msg.what = 1;
                                    messageHandler2.sendMessage(msg);
                                }
                            }
                        } else { //OpenGL播放
                            if (glSurface.getVisibility() == View.GONE) {
                                Message msg = new Message();
                                msg.obj = index;
                                msg.what = 1;
                                messageHandler2.sendMessage(msg);
                            }
                            logic.switchDecoder(0, did, channel, streamType, true);
                            logic.forceIframe(did, channel, streamType);
                        }
                    }
                }
                //生成缩略图
                if (!state.isLocked()) {
                    Bitmap bitmap = decodeFrameToBitmap(state.getImageData(), encodeType,
                            state.getWidth(), state.getHeight());
                    if (bitmap != null) {
                        state.setLocked(true);
                        if (settings.getDefaultView() == 1) {
                            String thumbPath = state.getCallback().getDevice().getDeviceId();
                            if (thumbPath != null) {
                                ThumbnailStore.saveThumbnail(bitmap, thumbPath, channelNo);
                                LogHelper.i("dbg_20170324", "保存缩略图 = " + thumbPath + "|| " + channelNo);
                            }
                        } else if (settings.getDefaultView() == 0) {
                            String uuid = state.getCallback().getDevice().getUuid();
                            if (uuid != null) {
                                ThumbnailStore.saveThumbnail(bitmap, uuid, channelNo);
                                LogHelper.i("dbg_20170324", "保存缩略图 = " + uuid + "|| " + channelNo);
                            }
                        }
                    }
                }

            }

            //截图
            if (getCurrentPlayer() != null && audioPermissionGranted) {
                int winDid = getCurrentPlayer().getDeviceId();
                int winChannel = getCurrentPlayer().getSessionId();
                if (did == winDid && channelNo == winChannel) {
                    byte[] imageData = getCurrentPlayer().getImageData();
                    if (imageData != null) {
                        // Cleared before decoding, so each request yields at most one snapshot
                        // even if decoding fails. The window is matched by its one-based channel
                        // number.
                        audioPermissionGranted = false;
                        Bitmap snapshot = decodeFrameToBitmap(imageData, encodeType,
                                getCurrentPlayer().getWidth(), getCurrentPlayer().getHeight());
                        LogHelper.i("dbg_20170320", "截图15");
                        if (snapshot != null) {
                            getCurrentPlayer().setImageBitmap(snapshot);
                            MiscUtils.sendEmptyMessageSafe(snapshotHandler, 0);
                        } else {
                            LogHelper.i("dbg_20170320", "bmp == null");
                        }
                    }
                }
            }

            // -1 means no request is pending. The index is cleared before decoding, so a request
            // whose decode fails or finds no image is dropped.
            if (pendingPresetIndex != -1) {
                int presetIndex = pendingPresetIndex;
                pendingPresetIndex = -1;
                VideoRenderState playerHolder = getCurrentPlayer();
                if (playerHolder != null && playerHolder.getCallback() != null) {
                    byte[] imageData = playerHolder.getImageData();
                    if (imageData != null) {
                        Bitmap backBitmap = decodeFrameToBitmap(imageData, encodeType,
                                playerHolder.getWidth(), playerHolder.getHeight());
                        if (backBitmap != null) {
                            playerHolder.setBackBitmap(backBitmap);
                            LogHelper.i("dbg_20171207", "预支点 " + presetIndex);
                            MiscUtils.sendEmptyMessageSafe(presetHandler, presetIndex);
                        } else {
                            LogHelper.i("dbg_20171207", "bmp == null");
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            LogHelper.i("dbg_20170320", "onRealPlayVideo 出现异常");
        }
    }

    @Override
    public void onRealPlayDecoderYUV(int did, int channel, int serial, LOGIC_VFRAME_INFO frameInfo, byte[] y, byte[] u, byte[] v) {
        try {
            int encodeType = frameInfo.encodeType;
            int frameType = frameInfo.frameType;
            int height = frameInfo.height;
            int width = frameInfo.width;
            int index = frameInfo.index;
            int pts = frameInfo.pts;
            int time = frameInfo.time;
            int channelNo = channel + 1;
            // Only the first YUV frame while the error code is not 1 marks the window as playing
            // and posts its index to playHandler at once; the raw-frame path waits 500 ms instead.
            LogHelper.i("dbg_20170315", "onRealPlayDecoderYUV  " +
                    "did = " + did + "|| channel = " + channelNo + "|| encodeType = " +
                    encodeType + "|| 码流 = " + serial + "|| frameType = " + frameType + "|| " +
                    "height = " + height + "|| width = " + width + "|| index = " + index
                    + "|| pts = " + pts + "|| time = " + time + "|| y = " + y.length +
                    "|| u = " + u.length + "|| v = " + v.length);
            VideoRenderState holder = findChannelItem(did, channel);
            holder.setEnabled(true);
            // The renderer takes height before width here, the reverse of Bitmap.createBitmap
            // below.
            holder.getStreamPlayer().renderFrame(y, u, v, height, width);

            if (holder.getErrorCode() != 1) {
                holder.setErrorCode(1);
                holder.setOrientation(encodeType);
                int curIndex = holder.getCallback().getPageNo();
                playHandler.sendEmptyMessage(curIndex);
            }
            //缩略图
            if (!holder.isLocked()) {
                // Locked before conversion, so a failed conversion is not retried on later frames,
                // unlike the raw-frame thumbnail path.
                holder.setLocked(true);
                //进行yuv转换为rgb
                byte[] argBuffer = logic.yuv2rgb565(y, u, v, width, height);
                //生成bitmap
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(argBuffer));

                // Thumbnails are keyed by the device thumbnail path when getDefaultView is 1 and
                // by its uuid when it is 0. Any other value saves nothing, but the holder stays
                // locked.
                if (settings.getDefaultView() == 1) {
                    String thumbPath = holder.getCallback().getDevice().getDeviceId();
                    if (thumbPath != null) {
                        ThumbnailStore.saveThumbnail(bitmap, thumbPath, channelNo);
                        LogHelper.i("dbg_20170324", "保存缩略图 = " + thumbPath + "|| " + channelNo);
                    }
                } else if (settings.getDefaultView() == 0) {
                    String uuid = holder.getCallback().getDevice().getUuid();
                    if (uuid != null) {
                        ThumbnailStore.saveThumbnail(bitmap, uuid, channelNo);
                        LogHelper.i("dbg_20170324", "保存缩略图 = " + uuid + "|| " + channelNo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.i("dbg_20170320", "onRealPlayDecoderYUV 出现异常");
        }
    }

    @Override
    public void onRealPlayAudio(int did,int channelNo , int dCodeType, LOGIC_AFRAME_INFO info, byte[] aframeData) {
        try {
            // Live audio reaches the speaker only in audioMode 1 and never while talk is on, so
            // talk playback on audioTrack2 has the output to itself.
            if (audioMode==1&&!talking){
                VideoRenderState currentPlayer = getCurrentPlayer();
                if (currentPlayer == null) {
                    return;
                }
                // The callback's channelNo is zero-based, while SearchParam channel numbers are
                // one-based, hence the +1. For example, a frame for channel 0 matches the player
                // showing channel 1.
                if (currentPlayer.getCallback().getDevice().getDid()==did&& currentPlayer.getCallback()!=null&&currentPlayer.getCallback().getChannelNo() == channelNo+1) {
                    if (audioTrack!=null){
                        audioTrack.write(aframeData, 0, aframeData.length);

                    }
                }
            }
            // Recording takes audio from the current player's channel whether or not live audio is
            // being played, so a recording keeps its sound while talk is on.
            if (isRecording&&currentPlayer!=null&&currentPlayer.getCallback()!=null&&currentPlayer.getCallback().getDevice().getDid()==did&&currentPlayer.getCallback().getChannelNo()==channelNo+1){
                MediaFileManager.insertAudioSample(aframeData, info.encode_type, info.sampleRate, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.i("dev_20170320","onRealPlayAudio 出现异常");
        }
    }

    @Override
    public void onTalkResult(final int dTalkID, final int dError) {
        try {
            // This sleeps the thread that delivers the callback for 1.5 s before message 0 reaches
            // handler.
            Thread.sleep(1500);
            MiscUtils.sendEmptyMessageSafe(handler, 0);
            LogHelper.i("dev_20170315","onTalkResult" + "  error =  "+ dError);
            // Only error 0 counts as success. Any other value posts an empty message to
            // talkFailHandler.
            if (dError == 0) {
                LogHelper.i("dev_20170315","onTalkResult" + "  对讲开启成功 =  ");
            } else {
                Message message = new Message();
                MiscUtils.sendMessageSafe(talkFailHandler, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.i("dev_20170315","onTalkResult" + "  error =异常  ");
        }
    }

    @Override
    public void onTalkAudio(int dTalkID, LOGIC_AFRAME_INFO info, byte[] aframeData) {
        try {
            LogHelper.i("dev_20170315","onTalkAudio" +  "   ");
            // Frames that arrive after talking is cleared are dropped.
            if (talking){
                if (audioTrack2!=null){
                    audioTrack2.write(aframeData, 0, aframeData.length);
                    LogHelper.i("dev_20170315","onTalkAudio" + "  m_talkAudioTrack.write ");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.i("dev_20170320","onTalkAudio 出现异常");
        }
    }

    /**
     * Stops every window, picks the next page of channels, rebinds the windows and restarts the
     * streams. what is passed on to uiHandler unchanged.
     */
    private void slideLeft(int what) {
        try {
            if (channelList2!=null&&channelList2.size()>0){
                //停掉所有窗口
                stopAllRealPlay();
                //拿到所有打开窗口的个数
                int pageCount = windowCount;
                //拿到播放的最后一个通道信息
                //最后一个视频窗口的LCN
                String last_lcn=null;
                // The key is deviceId_sessionId of the last window with a positive session.
                // Windows left empty (session 0) are skipped. The key matches the
                // deviceId_channelNo maps because sessionId is filled from the channel number.
                for (VideoRenderState playWindow:playWindows){
                    if (playWindow.getSessionId()>0){
                        last_lcn=playWindow.getDeviceId()+"_"+playWindow.getSessionId();
                    }

                }
                if (last_lcn!=null){
                    int lastIndex;
                    int lastIndex2;
                    int index2;
                    int allCount;
                    int count2;
                    String currentKey;
                    //判断是哪个列表中的滑动，滑动谁
                    //第二列表中当前所播放的索引
                    SearchParam lastChannel = channelList.get(channelList.size() - 1);
                    // Indices in allChannelIndex are one-based positions in the all-channels list.
                    // A key that is absent unboxes null here and throws, which the outer catch
                    // absorbs, and the slide is abandoned after all streams were stopped.
                    lastIndex = allChannelIndex.get(lastChannel.getDevice().getDid() + "_" + lastChannel.getChannelNo());//2.总共的通道列表
                    Integer integer = allChannelIndex.get(last_lcn);
                    lastIndex2=integer;//当前播放的通道列表中的索引
                    // Below the second list's last channel, paging stays inside the second list.
                    // At that channel, paging moves through the all-channels list. Past it, no
                    // window changes, but the streams are still stopped and restarted below.
                    if( lastIndex2<lastIndex ){
                        LogHelper.i("dev_20170615","播放列表内滑动");
                        Integer integer2 = channelIndex.get(last_lcn);
                        index2=integer2;//哪个列表中当前所播放窗口的索引
                        // index2 is the last playing channel's one-based position in the second
                        // list.
                        count2 = windowCount;
                        //当前窗口播放的通道列表中最后一个通道的索引小于播放列表中最后一个通道的索引
                        if (index2+count2>channelMap.size()){
                            //说明 进行对所有文件夹的拉取
                            //全部清空
                            channelList2.clear();
                            //拉取所有窗口的数据
                            for (int i=1;i<=count2;i++) {
                                // Too few channels remain for a full page, so the last windowCount
                                // entries are shown instead. For example, with 10 entries and 4
                                // windows: 8+4=12>10, so keys 7, 8, 9 and 10 are used (10-4+1
                                // through 10).
                                String key = deviceKeyByIndex.get(channelList.size() - count2 + i);//全部的
                                SearchParam allResource = channelMap.get(key);
                                if (allResource!=null) {
                                    SearchParam searchParam1 = new SearchParam();
                                    searchParam1.copyFrom(allResource);
                                    // The page number is the window position, 1 to windowCount.
                                    searchParam1.setPageNo(i);//从几开始
                                    channelList2.add(searchParam1);//讲当前窗口播放的通道列表的数据拉取下来
                                    //执行播放

                                    int deviceId = searchParam1.getDevice().getDid();
                                    int sessionId = searchParam1.getChannelNo();
                                    // Every refilled window is unlocked and its error code reset
                                    // to -1 before playback restarts.
                                    playWindows.get(i - 1).setLocked(false);
                                    playWindows.get(i - 1).setDeviceId(deviceId);
                                    playWindows.get(i - 1).setSessionId(sessionId);
                                    playWindows.get(i - 1).setCallback(channelList2.get(i - 1));
                                    playWindows.get(i - 1).setErrorCode(-1);
                                }else if(allResource==null){
                                    // A key with no channel leaves the window empty: device 0,
                                    // session 0 and no callback.
                                    playWindows.get(i - 1).setLocked(false);
                                    playWindows.get(i - 1).setDeviceId(0);
                                    playWindows.get(i - 1).setSessionId(0);
                                    playWindows.get(i - 1).setCallback(null);
                                    playWindows.get(i - 1).setErrorCode(-1);
                                }
                                LogHelper.i("dev_20170607","切换后的 设备通道 "+channelList.size());
                            }
                        } else if(index2+count2<=channelMap.size()){
                            //1,2第二个列表内滑动
                            channelList2.clear();
                            for (int i=1;i<=count2;i++){
                                // The next page starts right after the last playing channel. With
                                // index2 3 and 4 windows, keys 4 to 7 are shown.
                                String s = deviceKeyByIndex.get(index2 + i);
                                SearchParam channelInfo = channelMap.get(s);
                                if (channelInfo!=null){
                                    SearchParam searchParam1 = new SearchParam();
                                    SearchParam channelInfo2 = channelMap.get(s);
                                    searchParam1.copyFrom(channelInfo2);
                                    searchParam1.setPageNo(i);//从几开始
                                    channelList2.add(searchParam1);
                                    int deviceId = searchParam1.getDevice().getDid();
                                    int sessionId = searchParam1.getChannelNo();
                                    playWindows.get(i - 1).setLocked(false);
                                    playWindows.get(i - 1).setDeviceId(deviceId);
                                    playWindows.get(i - 1).setSessionId(sessionId);
                                    playWindows.get(i - 1).setCallback(channelList2.get(i - 1));
                                    playWindows.get(i - 1).setErrorCode(-1);
                                    LogHelper.i("dev_20170607","切换后的 设备通道 "+s);
                                }else {
                                    playWindows.get(i - 1).setLocked(false);
                                    playWindows.get(i - 1).setDeviceId(0);
                                    playWindows.get(i - 1).setSessionId(0);
                                    playWindows.get(i - 1).setCallback(null);
                                    playWindows.get(i - 1).setErrorCode(-1);
                                }


                            }
                        }
                    }else if( lastIndex2==lastIndex){
                        LogHelper.i("dev_20170615","所有通道列表内滑动"+lastIndex2+"_"+lastIndex);
                        // At this point the last playing channel is the second list's last one, so
                        // its all-channels position is where paging continues.
                        index2=lastIndex2;//当前播放的通道列表中的索引（当前正在播放的通道）
                        allCount=allChannels.size();//（所有文件夹）的所有资源个数
                        count2= windowCount;
                        // This is the last page of the all-channels list when it holds at least
                        // one full page. With 12 channels, 4 windows and index2 10, keys 9 to 12
                        // are used.
                        if (index2+count2>allChannels.size()&&allChannels.size()>=windowCount){
                            //说明 进行对所有文件夹的拉取
                            //全部清空
                            channelList2.clear();
                            //拉取所有窗口的数据
                            for (int i=1;i<=count2;i++){
                                currentKey = allChannelKeys.get(allCount - count2 + i);//全部的
                                SearchParam allResource = allChannelMap.get(currentKey);
                                if (allResource!=null) {
                                    SearchParam searchParam1 = new SearchParam();
                                    searchParam1.copyFrom(allResource);
                                    searchParam1.setPageNo(i);//从几开始
                                    channelList2.add(searchParam1);//讲当前窗口播放的通道列表的数据拉取下来
                                    //处理第二列表数据
                                    if (channelList!=null){
                                        //遍历判断 切换后的第二列表中有么有

                                        Boolean isExist = true;
                                        // If channelList is empty, this loop never runs, isExist
                                        // stays true and nothing is added to the second list.
                                        for (int i1=0;i1<channelList.size();i1++) {
                                            SearchParam searchParam = channelList.get(i1);
                                            //判断
                                            String key = searchParam.getDevice().getDid() + "_" + searchParam.getChannelNo();
                                            // A channel already in the second list is moved to its
                                            // end as the new copy, so the list keeps its length.
                                            if (currentKey.equals(key)) {
                                                isExist = true;
                                                channelList.remove(i1);
                                                channelList.add(searchParam1);
                                                break;
                                            } else {
                                                isExist = false;
                                            }
                                        }
                                        //二列表中不存在
                                        if (!isExist) {
                                            //移除下标为0
                                            if (channelList.size() >= windowCount) {
                                                LogHelper.i("dev_20170615", "删除 第二列表中" + channelList.get(0).getDevice().getDid() + "_" + channelList.get(0).getChannelNo() + " 通道信息 ");
                                                channelList.remove(0);
                                            }
                                            LogHelper.i("dev_20170615", "添加 该通道 = " + currentKey);
                                            channelList.add( searchParam1);
                                        } else {
                                            LogHelper.i("dev_20170615", " 第二列表无变化");
                                        }
                                    }
                                    int deviceId = searchParam1.getDevice().getDid();
                                    int sessionId = searchParam1.getChannelNo();
                                    playWindows.get(i - 1).setLocked(false);
                                    playWindows.get(i - 1).setDeviceId(deviceId);
                                    playWindows.get(i - 1).setSessionId(sessionId);
                                    playWindows.get(i - 1).setCallback(channelList2.get(i - 1));
                                    playWindows.get(i - 1).setErrorCode(-1);
                                }else if(allResource==null){
                                    playWindows.get(i - 1).setLocked(false);
                                    playWindows.get(i - 1).setDeviceId(0);
                                    playWindows.get(i - 1).setSessionId(0);
                                    playWindows.get(i - 1).setCallback(null);
                                    playWindows.get(i - 1).setErrorCode(-1);
                                }
                                LogHelper.i("dev_20170607","切换后的 设备通道 "+channelList.size());
                            }
                        }else if (index2+count2>allChannels.size()&&allChannels.size()<windowCount){
                            //说明 所有文件夹的资源不够窗口个数（0个也算。0个虽然不拉取，二列表的数据不变化）
                            channelList2.clear();
                            for (int i=1;i<=allChannels.size();i++){
                                currentKey = allChannelKeys.get(i);
                                SearchParam allResource = allChannelMap.get(currentKey);
                                if (allResource!=null) {
                                    SearchParam searchParam1 = new SearchParam();
                                    searchParam1.copyFrom(allResource);
                                    searchParam1.setPageNo(i);//从几开始
                                    channelList2.add(searchParam1);
                                    if (channelList!=null){
                                        //遍历判断 切换后的第二列表中有么有
                                        Boolean isExist = true;
                                        for (int i1=0;i1<channelList.size();i1++) {
                                            SearchParam searchParam = channelList.get(i1);
                                            String key2 = searchParam.getDevice().getDid() + "_" + searchParam.getChannelNo();
                                            if (currentKey.equals(key2)) {
                                                isExist = true;
                                                channelList.remove(i1);
                                                channelList.add(searchParam1);
                                                break;
                                            } else {
                                                isExist = false;
                                            }
                                        }
                                        //二列表中不存在
                                        if (!isExist) {
                                            //移除下标为0
                                            if (channelList.size() >= windowCount) {
                                                LogHelper.i("dev_20170615", "删除 第二列表中" + channelList.get(0).getDevice().getDid() + "_" + channelList.get(0).getChannelNo() + " 通道信息 ");
                                                channelList.remove(0);
                                            }
                                            LogHelper.i("dev_20170615", "添加 该通道 = " + currentKey);
                                            channelList.add( searchParam1);
                                        } else {
                                            LogHelper.i("dev_20170615", " 第二列表无变化");
                                        }
                                    }
                                    int deviceId = searchParam1.getDevice().getDid();
                                    int sessionId = searchParam1.getChannelNo();
                                    playWindows.get(i - 1).setLocked(false);
                                    playWindows.get(i - 1).setDeviceId(deviceId);
                                    playWindows.get(i - 1).setSessionId(sessionId);
                                    playWindows.get(i - 1).setCallback(channelList2.get(i - 1));
                                    playWindows.get(i - 1).setErrorCode(-1);
                                }else if(allResource==null){
                                    playWindows.get(i - 1).setLocked(false);
                                    playWindows.get(i - 1).setDeviceId(0);
                                    playWindows.get(i - 1).setSessionId(0);
                                    playWindows.get(i - 1).setCallback(null);
                                    playWindows.get(i - 1).setErrorCode(-1);
                                }
                                LogHelper.i("dev_20170607","切换后的 设备通道 "+channelList.size());
                            }
                            //多出来的窗口置为空
                            for (int i=allChannels.size()+1;i<=windowCount;i++){
                                playWindows.get(i - 1).setLocked(false);
                                playWindows.get(i - 1).setDeviceId(0);
                                playWindows.get(i - 1).setSessionId(0);
                                playWindows.get(i - 1).setCallback(null);
                                playWindows.get(i - 1).setErrorCode(-1);
                            }
                        }else if(index2+count2<=allChannels.size()){
                            channelList2.clear();
                            //拉取当前窗口的数据
                            for (int i=1;i<=count2;i++){
                                // The normal next page of the all-channels list is keys index2+1
                                // through index2+windowCount.
                                String s = allChannelKeys.get(index2 + i);
                                SearchParam allResource = allChannelMap.get(s);
                                if (allResource!=null) {
                                    SearchParam searchParam1 = new SearchParam();
                                    searchParam1.copyFrom(allResource);
                                    searchParam1.setPageNo(i);//从几开始
                                    channelList2.add(searchParam1);
                                    //处理二列表数据
                                    if (channelList!=null){
                                        //遍历判断 切换后的第二列表中有么有
                                        Boolean isExist = true;
                                        for (int i1=0;i1<channelList.size();i1++) {
                                            SearchParam searchParam = channelList.get(i1);
                                            String key2 = searchParam.getDevice().getDid() + "_" + searchParam.getChannelNo();
                                            if (s.equals(key2)) {
                                                isExist = true;
                                                channelList.remove(i1);
                                                channelList.add(searchParam1);
                                                break;
                                            } else {
                                                isExist = false;
                                            }
                                        }
                                        //二列表中不存在
                                        if (!isExist) {
                                            //移除下标为0
                                            if (channelList.size() >= windowCount) {
                                                LogHelper.i("dev_20170615", "删除 第二列表中" + channelList.get(0).getDevice().getDid() + "_" + channelList.get(0).getChannelNo() + " 通道信息 ");
                                                channelList.remove(0);
                                            }
                                            LogHelper.i("dev_20170615", "添加 该通道 = " + s);
                                            channelList.add( searchParam1);
                                        }
                                    }
                                    int deviceId = searchParam1.getDevice().getDid();
                                    int sessionId = searchParam1.getChannelNo();
                                    playWindows.get(i - 1).setLocked(false);
                                    playWindows.get(i - 1).setDeviceId(deviceId);
                                    playWindows.get(i - 1).setSessionId(sessionId);
                                    playWindows.get(i - 1).setCallback(channelList2.get(i - 1));
                                    playWindows.get(i - 1).setErrorCode(-1);
                                    LogHelper.i("dev_20170607","切换后的 设备通道 "+s);
                                }else {
                                    playWindows.get(i - 1).setLocked(false);
                                    playWindows.get(i - 1).setDeviceId(0);
                                    playWindows.get(i - 1).setSessionId(0);
                                    playWindows.get(i - 1).setCallback(null);
                                    playWindows.get(i - 1).setErrorCode(-1);
                                }
                            }
                        }
                        //清空第二列表 并且重新生成
                        channelMap.clear();
                        channelIndex.clear();
                        deviceKeyByIndex.clear();
                        //重新生成第二列表
                        for (int i=0;i<channelList.size();i++){
                            SearchParam searchParam = channelList.get(i);//拿到当前对象
                            String key2 = searchParam.getDevice().getDid() + "_" + searchParam.getChannelNo();
                            channelMap.put(key2,searchParam);//存下key+数据
                            channelIndex.put(key2,i+1);//存下key+下标
                            deviceKeyByIndex.put(i+1,key2);//存下下标+key
                            LogHelper.i("dev_20170615"," 二级列表 "+key2);
                        }
                    }
                    final VideoRenderState currentPlayer = getCurrentPlayer();
                    //切换整体的 同步刷新清晰标志位
                    if (currentPlayer!=null&&currentPlayer.getCallback()!=null&& currentPlayer.getCallback().getDevice()!=null){
                    //判断清晰标志位
                    if (clearStreamSupport.containsKey(currentPlayer.getCallback().getDevice().getDid() + "-" + currentPlayer.getCallback().getChannelNo())) {
                        //进入清晰码流支持
                        if (streamType==4){
                            // Stream type 4 falls back to 1 when the new current channel is
                            // flagged false or has no flag at all. Both the field and the player
                            // are updated.
                            if (!clearStreamSupport.get(currentPlayer.getCallback().getDevice().getDid() + "-" + currentPlayer.getCallback().getChannelNo() ) ){
                                //查询出支持清晰码流的时候不支持则切换成普通码流
                                streamType=1;
                                setStreamType(1);
                                LogHelper.i("dev_20171127", " 左滑 不支持标清，切换成默认码流" + currentPlayer.getCallback().getDevice().getDeviceFirmware());
                            }
                        }
                    } else {
                    //没有查询出支持情标
                        //进入清晰码流支持
                        if (streamType==4) {
                            streamType = 1;
                            setStreamType(1);
                            LogHelper.i("dev_20171127", " 左滑 不支持标清，切换成默认码流" + currentPlayer.getCallback().getDevice().getDeviceFirmware());
                        }
                    }
                    }

                    //初始化所有播放器
                        for (VideoRenderState  window:  playWindows){
                            // Message 3 carries each window's index to messageHandler2. Windows
                            // are handled in list order.
                            final int index = playWindows.indexOf(window);
                            Message message = new Message();
                            message.obj=index;
                            message.what=3;
                            messageHandler2.sendMessage(message);
                        }
                        MiscUtils.sendEmptyMessageSafe(uiHandler, what);
                        // In single-window mode the current player is marked paused and
                        // initialized before the streams start.
                        if (windowCount==1){
                            currentPlayer.setPaused(true);
                            currentPlayer.setInitialized(true);
                        }
                        startAllStreams();

                }else {
                    LogHelper.e("dev","左滑的时候，最后一个窗口的通道 不存在");
                }
            }
            //该窗口有没有备份通道（丢弃的通道）
            //是否存在，如果存在则不添加，不存在则添加
            //是否正在拖动，双指放大中
            //是否正在报警输出（设备报警而播放对应报警通道）
            //防止在屏幕拖动，报警输出等期间，有新通道进入
            if (windowCount == 1&&cloudDisabled&&!dragging&&!spreadActive&&!alarmOutputActive){
                SearchParam searchParam2 = channelList2.get(0);//第一个窗口的通道数据
                final int lcn = searchParam2.getDevice().getDid();
                final int channelNo = searchParam2.getChannelNo();
                boolean exist = true;
                if (backupChannelInfos!=null&&backupChannelInfos.size()>0){
                    for (SearchParam searchParam :backupChannelInfos){
                        int lcn4 = searchParam.getDevice().getDid();
                        if (lcn4==lcn&&searchParam.getChannelNo()==channelNo){
                            exist = true;
                            break;
                        }else {
                            exist = false;
                        }
                    }
                }else {
                    exist =false;
                }
                //不存在,可以当作备份通道
                if (!exist){
                    SearchParam searchParam3 = new SearchParam();
                    searchParam3.copyFrom(searchParam2);
                    backupChannelInfos.remove(0);
                    backupChannelInfos.add(searchParam3);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e("dev","左滑的时候，出现异常");
        }
    }

    /**
     * 滑动后重新分配各窗口的通道并重新播放
     */
    public void refreshWindows(int messageType) {
        try {
            if (channelList2 != null && channelList2.size() > 0) {

                // Streams are stopped before the window fields are overwritten, so no running
                // session is left on a reassigned window.
                stopAllRealPlay();

                int tempWindowCount = windowCount;
                // 判断界面上第一个可用的窗口
                String device_index_id = null;
                for (VideoRenderState tempWindow : playWindows) {
                    // Only windows with a non-zero session id take part, and the session id holds
                    // the channel number, so the key is built in the "deviceId_channelNo" form
                    // shared by the channel maps.
                    if (tempWindow.getSessionId() > 0) {
                        String userId = tempWindow.getDeviceId() + "";
                        String channelNO = tempWindow.getSessionId() + "";
                        device_index_id = userId + "_" + channelNO;
                        break;
                    }
                }
                if (device_index_id != null) {

                    SearchParam temp_cha = channelList.get(0);

                    int userId = temp_cha.getDevice().getDid();
                    String userIDNo = userId + "_" + temp_cha.getChannelNo();

                    // Unboxing a key missing from allChannelIndex throws a NullPointerException,
                    // which the outer catch only logs, so the windows stay stopped.
                    int topIndex = allChannelIndex.get(userIDNo);
                    int curIndex = allChannelIndex.get(device_index_id);

                    // The first window's channel lies after the head of channelList in the full
                    // order, so the page is taken from the shorter list. Otherwise it is taken
                    // from the full list and spliced into channelList.
                    if (curIndex > topIndex) {
                        LogHelper.i("jhk_20170615", " 二级列表中滑动 ");
                        //说明没到最后 应该二级列表滑动
                        int userChannelID = channelIndex.get(device_index_id);

                        // mBegin is the index of the page just before the current one. With the
                        // first window at index 9 and 4 windows, mBegin is 5 and keys 5 to 8 are
                        // shown. If mBegin is 0 or less, keys 1 to 4 are shown.
                        int mBegin = userChannelID - tempWindowCount;
                        if (mBegin <= 0) {
                            channelList2.clear();
                            for (int i = 1; i <= tempWindowCount; i++) {

                                // deviceKeyByIndex is 1-based, so window i takes key i.
                                String userChannelID2 = deviceKeyByIndex.get(i);

                                SearchParam goodchannelIndex_map = channelMap.get(userChannelID2);
                                if (goodchannelIndex_map != null) {
                                    SearchParam info = new SearchParam();
                                    info.copyFrom(goodchannelIndex_map);
                                    info.setPageNo(i);

                                    channelList2.add(info);

                                    userId = info.getDevice().getDid();
                                    int channelNo = info.getChannelNo();
                                    // 重置窗口信息
                                    playWindows.get(i - 1).setLocked(false);
                                    playWindows.get(i - 1).setDeviceId(userId);
                                    playWindows.get(i - 1).setSessionId(channelNo);
                                    playWindows.get(i - 1).setCallback(channelList2.get(i - 1));
                                    playWindows.get(i - 1).setErrorCode(-1);
                                    LogHelper.i("jhk_20170607", "切换后的 设备通道 " + userChannelID2);
                                } else {
                                    // 重置窗口信息
                                    playWindows.get(i - 1).setLocked(false);
                                    playWindows.get(i - 1).setDeviceId(0);
                                    playWindows.get(i - 1).setSessionId(0);
                                    playWindows.get(i - 1).setCallback(null);
                                    playWindows.get(i - 1).setErrorCode(-1);

                                }
                            }
                        } else if (mBegin > 0) {

                            channelList2.clear();
                            for (int i = 1; i <= tempWindowCount; i++) {

                                // With mBegin 2 and 4 windows, keys 2, 3, 4 and 5 fill windows 1
                                // to 4.
                                String userChannelID2 = deviceKeyByIndex.get(mBegin + i - 1);

                                SearchParam goodchannelIndex_map = channelMap.get(userChannelID2);
                                if (goodchannelIndex_map != null) {
                                    SearchParam info = new SearchParam();
                                    info.copyFrom(goodchannelIndex_map);
                                    info.setPageNo(i);

                                    channelList2.add(info);

                                    userId = info.getDevice().getDid();
                                    int channelNo = info.getChannelNo();
                                    // 重置窗口信息
                                    playWindows.get(i - 1).setLocked(false);
                                    playWindows.get(i - 1).setDeviceId(userId);
                                    playWindows.get(i - 1).setSessionId(channelNo);
                                    playWindows.get(i - 1).setCallback(channelList2.get(i - 1));
                                    playWindows.get(i - 1).setErrorCode(-1);
                                    LogHelper.i("jhk_20170607", "切换后的 设备通道 " + userChannelID2);
                                } else {
                                    // 重置窗口信息
                                    playWindows.get(i - 1).setLocked(false);
                                    playWindows.get(i - 1).setDeviceId(0);
                                    playWindows.get(i - 1).setSessionId(0);
                                    playWindows.get(i - 1).setCallback(null);
                                    playWindows.get(i - 1).setErrorCode(-1);

                                }
                            }
                        }
                    } else {
                        LogHelper.i("jhk_20170615", " 一级列表中滑动 " + curIndex + "_" + topIndex);
                        int userChannelID = curIndex;

                        int mBegin = userChannelID - tempWindowCount;
                        if (mBegin > 0) {
                            channelList2.clear();
                            for (int i = 1; i <= tempWindowCount; i++) {

                                String userChannelID2 = allChannelKeys.get(mBegin + i - 1);

                                SearchParam goodchannelIndex_map = allChannelMap.get(userChannelID2);
                                if (goodchannelIndex_map != null) {
                                    SearchParam info = new SearchParam();
                                    info.copyFrom(goodchannelIndex_map);
                                    info.setPageNo(i);
                                    channelList2.add(info);

                                    if (channelList != null) {
                                        // Starting as true means an empty channelList gets nothing
                                        // inserted. Otherwise isShow ends false only when no entry
                                        // matched.
                                        Boolean isShow = true;
                                        for (int k = 0; k < channelList.size(); k++) {
                                            SearchParam channelInfo = channelList.get(k);

                                            int deviceId = channelInfo.getDevice().getDid();
                                            int chanelNo = channelInfo.getChannelNo();
                                            String channelKey = deviceId + "_" + chanelNo;

                                            if (userChannelID2.equals(channelKey)) {
                                                isShow = true;
                                                // A channel already in channelList is moved to
                                                // position i-1, not duplicated.
                                                channelList.remove(k);
                                                channelList.add(i - 1, info);
                                                break;
                                            }
                                            isShow = false;
                                        }
                                        if (!isShow) {
                                            // Dropping the last entry before inserting keeps
                                            // channelList at no more than windowCount entries once
                                            // it has reached that size.
                                            if (channelList.size() >= windowCount) {
                                                int deviceId = channelList.get(channelList.size() - 1).getDevice().getDid();
                                                int chanelNo = channelList.get(channelList.size() - 1).getChannelNo();
                                                LogHelper.i("jhk_20170615", "删除 第二列表中" + deviceId + "_" + chanelNo + " 通道信息");
                                                channelList.remove(channelList.size() - 1);
                                            }
                                            LogHelper.i("jhk_20170615", "添加 该通道 = " + userChannelID2);
                                            // If i-1 is past the end of channelList, add throws
                                            // IndexOutOfBoundsException, which ends the whole
                                            // refresh in the outer catch.
                                            channelList.add(i - 1, info);

                                        }
                                    }

                                    userId = info.getDevice().getDid();
                                    int channelNo = info.getChannelNo();
                                    // 重置窗口信息
                                    playWindows.get(i - 1).setLocked(false);
                                    playWindows.get(i - 1).setDeviceId(userId);
                                    playWindows.get(i - 1).setSessionId(channelNo);
                                    playWindows.get(i - 1).setCallback(channelList2.get(i - 1));
                                    playWindows.get(i - 1).setErrorCode(-1);
                                    LogHelper.i("jhk_20170607", "切换后的 设备通道 " + userChannelID2);
                                } else {
                                    // 重置窗口信息
                                    playWindows.get(i - 1).setLocked(false);
                                    playWindows.get(i - 1).setDeviceId(0);
                                    playWindows.get(i - 1).setSessionId(0);
                                    playWindows.get(i - 1).setCallback(null);
                                    playWindows.get(i - 1).setErrorCode(-1);
                                }
                            }
                        } else if (mBegin <= 0) {
                            channelList2.clear();
                            for (int i = 1; i <= tempWindowCount; i++) {

                                String userChannelID2 = allChannelKeys.get(i);

                                SearchParam goodchannelIndex_map = allChannelMap.get(userChannelID2);
                                if (goodchannelIndex_map != null) {
                                    SearchParam info = new SearchParam();
                                    info.copyFrom(goodchannelIndex_map);
                                    info.setPageNo(i);

                                    channelList2.add(info);

                                    if (channelList != null) {
                                        Boolean isShow = true;
                                        for (int k = 0; k < channelList.size(); k++) {
                                            SearchParam channelInfo = channelList.get(k);

                                            int deviceId = channelInfo.getDevice().getDid();
                                            int chanelNo = channelInfo.getChannelNo();
                                            String channelKey = deviceId + "_" + chanelNo;

                                            if (userChannelID2.equals(channelKey)) {
                                                isShow = true;
                                                channelList.remove(k);
                                                channelList.add(i - 1, info);
                                                break;
                                            }
                                            isShow = false;
                                        }
                                        if (!isShow) {
                                            if (channelList.size() >= windowCount) {
                                                int deviceId = channelList.get(channelList.size() - 1).getDevice().getDid();
                                                int chanelNo = channelList.get(channelList.size() - 1).getChannelNo();
                                                LogHelper.i("jhk_20170615", "删除 第二列表中" + deviceId + "_" + chanelNo + " 通道信息 ");
                                                channelList.remove(channelList.size() - 1);
                                            }
                                            channelList.add(i - 1, info);

                                        }
                                    }

                                    userId = info.getDevice().getDid();
                                    int channelNo = info.getChannelNo();
                                    // 重置窗口信息
                                    playWindows.get(i - 1).setLocked(false);
                                    playWindows.get(i - 1).setDeviceId(userId);
                                    playWindows.get(i - 1).setSessionId(channelNo);
                                    playWindows.get(i - 1).setCallback(channelList2.get(i - 1));
                                    playWindows.get(i - 1).setErrorCode(-1);
                                    LogHelper.i("jhk_20170607", "切换后的 设备通道 " + userChannelID2);
                                } else {
                                    // 重置窗口信息
                                    playWindows.get(i - 1).setLocked(false);
                                    playWindows.get(i - 1).setDeviceId(0);
                                    playWindows.get(i - 1).setSessionId(0);
                                    playWindows.get(i - 1).setCallback(null);
                                    playWindows.get(i - 1).setErrorCode(-1);
                                }
                            }
                        }


                        // The three maps are rebuilt from the reordered channelList with 1-based
                        // positions, so the next swipe in the shorter list sees the new order.
                        channelMap.clear();
                        channelIndex.clear();
                        deviceKeyByIndex.clear();
                        for (int j = 0; j < channelList.size(); j++) {
                            SearchParam channelInfo = channelList.get(j);

                            int deviceId = channelInfo.getDevice().getDid();
                            int chanelNo = channelInfo.getChannelNo();
                            String channelKey = deviceId + "_" + chanelNo;

                            channelMap.put(channelKey, channelInfo);
                            // channelIndex and deviceKeyByIndex stay inverse maps: key to position
                            // and position to key.
                            channelIndex.put(channelKey, j + 1);
                            deviceKeyByIndex.put(j + 1, channelKey);
                            LogHelper.i("jhk_20170615", " 二级列表  " + channelKey);
                        }
                    }
                    // 调整码流
                    VideoRenderState curPlayer2 = getCurrentPlayer();
                    if (curPlayer2 != null && curPlayer2.getCallback() != null && curPlayer2.getCallback().getDevice() != null) {
                        // clearStreamSupport keys use "-" between device id and channel number,
                        // unlike the "_" keys of the channel maps.
                        if (clearStreamSupport.containsKey(curPlayer2.getCallback().getDevice().getDid() + "-" + curPlayer2.getCallback().getChannelNo())) {
                            // Stream type 4 falls back to 1 when the channel has no entry or its
                            // entry is false. Other stream types are left unchanged.
                            if (streamType == 4 && !clearStreamSupport.get(curPlayer2.getCallback().getDevice().getDid() + "-" + curPlayer2.getCallback().getChannelNo())) {
                                streamType = 1;
                                setStreamType(1);
                                LogHelper.i("jhk_20171127", " 右滑 不支持标清，切换成默认码流");
                            }
                        } else if (streamType == 4) {
                            streamType = 1;
                            setStreamType(1);
                            LogHelper.i("jhk_20171127", " 右滑 不支持标清，切换成默认码流");
                        }
                    }

                    // Every window gets a message of type 3 with its index in obj, queued before
                    // the streams are started.
                    for (VideoRenderState curWindow : playWindows) {
                        int tmpIndex = playWindows.indexOf(curWindow);

                        Message mm = new Message();
                        mm.obj = tmpIndex;
                        mm.what = 3;
                        messageHandler2.sendMessage(mm);

                    }

                    MiscUtils.sendEmptyMessageSafe(uiHandler, messageType);
                    if (windowCount == 1) {
                        // In single-window mode curPlayer2 is used without a null check. A null
                        // player ends the refresh in the catch before startAllStreams.
                        curPlayer2.setInitialized(true);
                        curPlayer2.setRecording(true);
                    }
                    startAllStreams();

                } else {
                    LogHelper.e("jhk", "当前第一个窗口的通道为空");
                }
            }

            // This block runs even when channelList2 was empty or the refresh returned early.
            // channelList2.get(0) then throws and is caught.
            if (windowCount == 1 && cloudDisabled && !dragging && !spreadActive && !alarmOutputActive) {
                SearchParam tempChann = channelList2.get(0);
                int device_id = tempChann.getDevice().getDid();
                int channel_no = tempChann.getChannelNo();

                boolean isinTest = false;
                if (backupChannelInfos != null && backupChannelInfos.size() > 0) {
                    for (SearchParam s : backupChannelInfos) {
                        if (s.getDevice().getDid() == device_id && s.getChannelNo() == channel_no) {
                            isinTest = true;
                            break;
                        }
                    }
                }

                if (!isinTest) {

                    SearchParam info = new SearchParam();
                    info.copyFrom(tempChann);

                    // A channel missing from backupChannelInfos replaces the last entry and is put
                    // first, so the list keeps its length. An empty or null list throws here and
                    // is caught.
                    backupChannelInfos.remove(backupChannelInfos.size() - 1);
                    backupChannelInfos.add(0, info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e("jhk", "右滑 出现异常");
        }
    }

    public void bindPage(int position) {
        try {
            if (pageViews != null && position < pageViews.size()
                    && pageViews.size() > 0) {

                View fristView = pageViews.get(position);
                if (fristView == null) {
                    return;
                }

                // windowLayout is set before the init calls, so they see this page's layout.
                windowLayout = (LinearLayout) fristView.findViewById(R.id.all);
                initWindowViews2(fristView);
                setupImageViews(fristView);
                setupRecImageViews(fristView);
                setupRefreshButtons(fristView);
                initProgressBars2(fristView);
                setupDetailTexts(fristView);
                initChannelViews(fristView);
                bindChannelClickListeners();
            }
            LogHelper.i("jhk_20170628", "1111111111111111111111111111111");
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    private void updateScaling(Boolean isNeed) {
        if (isNeed) {
            computePageCounts();
        }

        // While recording or talking, a single window gets all flags true and several windows get
        // all flags false.
        if (isRecording || talking) {
            if (windowCount == 1) {
                viewPager.setScaling(false);
                viewPager.setScrollFlags(true, true, true);
            } else {
                viewPager.setScaling(true);
                viewPager.setScrollFlags(false, false, false);
            }
        } else {
            // During scrolling, pending first playback, dragging, spreading or alarm output, all
            // flags are true whatever the page counts are.
            if (isScrolling || firstPlayerPending || dragging || spreadActive || alarmOutputActive) {
                viewPager.setScaling(false);
                viewPager.setScrollFlags(true, true, true);
            } else {
                viewPager.setScaling(true);
                // Negative counts match no branch here and leave the flags as they were.
                if (leftNumber == 0 && leftPages > 0) {
                    viewPager.setScrollFlags(false, false, true);
                    Log.i("jhk__", "禁止下次左滑");
                } else if (leftPages == 0 && leftNumber > 0) {
                    viewPager.setScrollFlags(false, true, false);
                    Log.i("jhk__", "禁止下次右滑");
                } else if (leftPages == 0 && leftNumber == 0) {
                    viewPager.setScrollFlags(false, false, false);
                } else if (leftPages > 0 && leftNumber > 0) {
                    // 两边都能够滑动
                    viewPager.setScrollFlags(true, true, true);
                }
            }
        }
    }

    private void computePageCounts() {
        try {
            int leftPageCount = 0;
            int leftChannelsCount = 0;
            SearchParam headparam = null, lastParam = null;
            if (channelList2 != null && channelList2.size() > 0) {
                // headparam is the first non-null entry of channelList2.
                for (SearchParam channelInfo : channelList2) {
                    if (channelInfo != null) {
                        headparam = channelInfo;
                        break;
                    }
                }
                // lastParam is the entry with page number windowCount, or else the last non-null
                // entry.
                for (SearchParam channelInfo : channelList2) {
                    if (channelInfo != null) {
                        lastParam = channelInfo;
                    }
                    if (channelInfo != null && channelInfo.getPageNo() == windowCount) {
                        lastParam = channelInfo;
                        break;
                    }
                }
            }

            int listpageIndex = 0;
            int listchannelIndex = 0;
            int listpageIndex1 = 0;
            int listchannelIndex1 = 0;

            if (channelList != null && channelList.size() > 0) {
                SearchParam mHeadChannle = channelList.get(0);
                // A head or tail channel missing from allChannelIndex throws on unboxing, and both
                // counts become 0.
                int curIndex = allChannelIndex.get(mHeadChannle.getDevice().getDid()
                        + "_" + mHeadChannle.getChannelNo());

                SearchParam mLastChannle = channelList.get(channelList.size() - 1);
                int curIndex2 = allChannelIndex.get(mLastChannle.getDevice().getDid()
                        + "_" + mLastChannle.getChannelNo());

                if (headparam != null && headparam.getDevice() != null) {
                    int userId = headparam.getDevice().getDid();
                    String userChannID = userId + "_" + headparam.getChannelNo();

                    int indexInList = channelIndex.get(userChannID);
                    // 应该向左边滑动页数计算
                    listchannelIndex = indexInList - 1;
                    listpageIndex = curIndex - 1;

                    // This is a ceiling division, because the final 0 branch can never be chosen.
                    // With 4 windows, 5 channels give 2 pages and 8 give 2 pages. For example,
                    // head at position 6 gives 2 pages, head at full index 9 gives 2 more, and
                    // leftPages is 4.
                    int left2 = listpageIndex % windowCount != 0 ? listpageIndex / windowCount + 1
                            : listpageIndex % windowCount == 0 ? listpageIndex / windowCount : 0;
                    int left3 = listchannelIndex % windowCount != 0 ? listchannelIndex / windowCount + 1
                            : listchannelIndex % windowCount == 0 ? listchannelIndex / windowCount : 0;

                    leftPageCount = left2 + left3;
                } else {
                    leftPageCount = 0;
                }

                if (lastParam != null && lastParam.getDevice() != null) {

                    int userId = lastParam.getDevice().getDid();
                    String userChannID = userId + "_" + lastParam.getChannelNo();

                    // 通道须在全部通道列表中，否则抛出异常
                    allChannelIndex.get(userChannID).intValue();

                    int indexInList = channelIndex.get(userChannID);

                    // Channels after the last window in channelList. With 10 entries and the last
                    // window at 7, 3 remain, which is 1 page for 4 windows.
                    listchannelIndex1 = channelList.size() - indexInList;
                    int left2 = listchannelIndex1 % windowCount != 0 ? listchannelIndex1 / windowCount + 1 :
                            listchannelIndex1 % windowCount == 0 ? listchannelIndex1 / windowCount : 0;

                    // pageCount is treated as the last index of the full list. With pageCount 20
                    // and the tail of channelList at 14, 6 remain, which is 2 pages for 4 windows.
                    listpageIndex1 = pageCount - curIndex2;
                    int left3 = listpageIndex1 % windowCount != 0 ? listpageIndex1 / windowCount + 1 :
                            listpageIndex1 % windowCount == 0 ? listpageIndex1 / windowCount : 0;

                    leftChannelsCount = left2 + left3;
                } else {
                    leftChannelsCount = 0;
                }
            } else {
                leftPageCount = 0;
                leftChannelsCount = 0;
            }
            leftPages = leftPageCount;
            leftNumber = leftChannelsCount;
        } catch (Exception e) {
            leftPages = 0;
            leftNumber = 0;
            e.printStackTrace();
        }
    }

    public void bindExtraPage(int position) {
        try {

            if (pageViews != null && position < pageViews.size()
                    && pageViews.size() > 0) {

                View fristView = pageViews.get(position);
                if (fristView == null) {
                    return;
                }

                initWindowViews(fristView);
                initWindowImages(fristView);
                initDetailTexts(fristView);
                initRefreshButtons(fristView);
                initProgressBars(fristView);
                initChannelImages(fristView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	HashMap<String, String> idByWindowIndex;

	/**
	 * 初始化窗口对应的视图
	 */
	private void initWindowViews(View targetView) {
		// Clearing first matters when the layout shrinks. Going from 16 to 4 windows would
		// otherwise keep entries for windows 5 to 16 that point at views of the old layout.
		windowViews.clear();
		windowIndexById.clear();
		idByWindowIndex.clear();

		// Each larger case repeats the smaller cases' entries first, so window N keeps the same
		// key and index in every layout that has it. Every findViewById here must find its view in
		// targetView, because Hashtable.put throws NullPointerException on a null value.
		switch (windowCount) {
			case 1:
				// Index strings are 1-based and unpadded ("1" to "16"), unlike the two-digit
				// suffixes of the layout ids.
				windowViews.put("2131297361", targetView.findViewById(R.id.realplayer_win_01));

				windowIndexById.put("2131297361", "1");
				break;
			case 4:
				windowViews.put("2131297361", targetView.findViewById(R.id.realplayer_win_01));
				windowViews.put("2131297362", targetView.findViewById(R.id.realplayer_win_02));
				windowViews.put("2131297363", targetView.findViewById(R.id.realplayer_win_03));
				windowViews.put("2131297364", targetView.findViewById(R.id.realplayer_win_04));

				windowIndexById.put("2131297361", "1");
				windowIndexById.put("2131297362", "2");
				windowIndexById.put("2131297363", "3");
				windowIndexById.put("2131297364", "4");
				break;
			case 9:
				windowViews.put("2131297361", targetView.findViewById(R.id.realplayer_win_01));
				windowViews.put("2131297362", targetView.findViewById(R.id.realplayer_win_02));
				windowViews.put("2131297363", targetView.findViewById(R.id.realplayer_win_03));
				windowViews.put("2131297364", targetView.findViewById(R.id.realplayer_win_04));
				windowViews.put("2131297365", targetView.findViewById(R.id.realplayer_win_05));
				windowViews.put("2131297366", targetView.findViewById(R.id.realplayer_win_06));
				windowViews.put("2131297367", targetView.findViewById(R.id.realplayer_win_07));
				windowViews.put("2131297368", targetView.findViewById(R.id.realplayer_win_08));
				windowViews.put("2131297369", targetView.findViewById(R.id.realplayer_win_09));

				windowIndexById.put("2131297361", "1");
				windowIndexById.put("2131297362", "2");
				windowIndexById.put("2131297363", "3");
				windowIndexById.put("2131297364", "4");
				windowIndexById.put("2131297365", "5");
				windowIndexById.put("2131297366", "6");
				windowIndexById.put("2131297367", "7");
				windowIndexById.put("2131297368", "8");
				windowIndexById.put("2131297369", "9");
				break;
			case 16:
				windowViews.put("2131297361", targetView.findViewById(R.id.realplayer_win_01));
				windowViews.put("2131297362", targetView.findViewById(R.id.realplayer_win_02));
				windowViews.put("2131297363", targetView.findViewById(R.id.realplayer_win_03));
				windowViews.put("2131297364", targetView.findViewById(R.id.realplayer_win_04));
				windowViews.put("2131297365", targetView.findViewById(R.id.realplayer_win_05));
				windowViews.put("2131297366", targetView.findViewById(R.id.realplayer_win_06));
				windowViews.put("2131297367", targetView.findViewById(R.id.realplayer_win_07));
				windowViews.put("2131297368", targetView.findViewById(R.id.realplayer_win_08));
				windowViews.put("2131297369", targetView.findViewById(R.id.realplayer_win_09));
				windowViews.put("2131297370", targetView.findViewById(R.id.realplayer_win_10));
				windowViews.put("2131297371", targetView.findViewById(R.id.realplayer_win_11));
				windowViews.put("2131297372", targetView.findViewById(R.id.realplayer_win_12));
				windowViews.put("2131297373", targetView.findViewById(R.id.realplayer_win_13));
				windowViews.put("2131297374", targetView.findViewById(R.id.realplayer_win_14));
				windowViews.put("2131297375", targetView.findViewById(R.id.realplayer_win_15));
				windowViews.put("2131297376", targetView.findViewById(R.id.realplayer_win_16));

				windowIndexById.put("2131297361", "1");
				windowIndexById.put("2131297362", "2");
				windowIndexById.put("2131297363", "3");
				windowIndexById.put("2131297364", "4");
				windowIndexById.put("2131297365", "5");
				windowIndexById.put("2131297366", "6");
				windowIndexById.put("2131297367", "7");
				windowIndexById.put("2131297368", "8");
				windowIndexById.put("2131297369", "9");
				windowIndexById.put("2131297370", "10");
				windowIndexById.put("2131297371", "11");
				windowIndexById.put("2131297372", "12");
				windowIndexById.put("2131297373", "13");
				windowIndexById.put("2131297374", "14");
				windowIndexById.put("2131297375", "15");
				windowIndexById.put("2131297376", "16");
				break;
			default:
				break;
		}

		// 初始化id和index的反向映射
		for (Map.Entry<String, String> entry : windowIndexById.entrySet()) {
			String id = entry.getKey();
			String index = entry.getValue().toString();

			// The reverse map assumes each index appears once. A repeated index would keep
			// whichever id the HashMap iteration visits last, and that order is unspecified. For a
			// 4-window layout this maps "1" to "4" back to their four id keys.
			idByWindowIndex.put(index, id);
		}

		for (Map.Entry<String, View> entry : windowViews.entrySet()) {

			View view = entry.getValue();
			String id = entry.getKey();
			// Each window view in the table gets its own PlayViewTouchListener instance. Views of
			// the layout that are not in the table get none.
			view.setOnTouchListener(new PlayViewTouchListener());
		}
	}

	/**
	 * 初始化窗口对应的图片视图
	 */
	private void initWindowImages(View targetView) {
		// Same clear-then-fill order as initWindowViews, so a smaller layout leaves no stale image
		// entries.
		windowImageViews.clear();
		imageIdByIndex.clear();
		imageIndexById.clear();

		switch (windowCount) {
			case 1:
				// Each realplayer_img view must exist in targetView and be an ImageView. A view of
				// another type fails the cast with ClassCastException, and a missing one makes
				// Hashtable.put throw NullPointerException.
				windowImageViews.put("2131297172", (ImageView) targetView.findViewById(R.id.realplayer_img01));
				imageIndexById.put("2131297172", "1");
				break;
			case 4:
				windowImageViews.put("2131297172", (ImageView) targetView.findViewById(R.id.realplayer_img01));
				windowImageViews.put("2131297173", (ImageView) targetView.findViewById(R.id.realplayer_img02));
				windowImageViews.put("2131297174", (ImageView) targetView.findViewById(R.id.realplayer_img03));
				windowImageViews.put("2131297175", (ImageView) targetView.findViewById(R.id.realplayer_img04));
				imageIndexById.put("2131297172", "1");
				imageIndexById.put("2131297173", "2");
				imageIndexById.put("2131297174", "3");
				imageIndexById.put("2131297175", "4");
				break;
			case 9:
				windowImageViews.put("2131297172", (ImageView) targetView.findViewById(R.id.realplayer_img01));
				windowImageViews.put("2131297173", (ImageView) targetView.findViewById(R.id.realplayer_img02));
				windowImageViews.put("2131297174", (ImageView) targetView.findViewById(R.id.realplayer_img03));
				windowImageViews.put("2131297175", (ImageView) targetView.findViewById(R.id.realplayer_img04));
				windowImageViews.put("2131297176", (ImageView) targetView.findViewById(R.id.realplayer_img05));
				windowImageViews.put("2131297177", (ImageView) targetView.findViewById(R.id.realplayer_img06));
				windowImageViews.put("2131297178", (ImageView) targetView.findViewById(R.id.realplayer_img07));
				windowImageViews.put("2131297179", (ImageView) targetView.findViewById(R.id.realplayer_img08));
				windowImageViews.put("2131297180", (ImageView) targetView.findViewById(R.id.realplayer_img09));
				imageIndexById.put("2131297172", "1");
				imageIndexById.put("2131297173", "2");
				imageIndexById.put("2131297174", "3");
				imageIndexById.put("2131297175", "4");
				imageIndexById.put("2131297176", "5");
				imageIndexById.put("2131297177", "6");
				imageIndexById.put("2131297178", "7");
				imageIndexById.put("2131297179", "8");
				imageIndexById.put("2131297180", "9");
				break;
			case 16:
				windowImageViews.put("2131297172", (ImageView) targetView.findViewById(R.id.realplayer_img01));
				windowImageViews.put("2131297173", (ImageView) targetView.findViewById(R.id.realplayer_img02));
				windowImageViews.put("2131297174", (ImageView) targetView.findViewById(R.id.realplayer_img03));
				windowImageViews.put("2131297175", (ImageView) targetView.findViewById(R.id.realplayer_img04));
				windowImageViews.put("2131297176", (ImageView) targetView.findViewById(R.id.realplayer_img05));
				windowImageViews.put("2131297177", (ImageView) targetView.findViewById(R.id.realplayer_img06));
				windowImageViews.put("2131297178", (ImageView) targetView.findViewById(R.id.realplayer_img07));
				windowImageViews.put("2131297179", (ImageView) targetView.findViewById(R.id.realplayer_img08));
				windowImageViews.put("2131297180", (ImageView) targetView.findViewById(R.id.realplayer_img09));
				windowImageViews.put("2131297181", (ImageView) targetView.findViewById(R.id.realplayer_img10));
				windowImageViews.put("2131297182", (ImageView) targetView.findViewById(R.id.realplayer_img11));
				windowImageViews.put("2131297183", (ImageView) targetView.findViewById(R.id.realplayer_img12));
				windowImageViews.put("2131297184", (ImageView) targetView.findViewById(R.id.realplayer_img13));
				windowImageViews.put("2131297185", (ImageView) targetView.findViewById(R.id.realplayer_img14));
				windowImageViews.put("2131297186", (ImageView) targetView.findViewById(R.id.realplayer_img15));
				windowImageViews.put("2131297187", (ImageView) targetView.findViewById(R.id.realplayer_img16));
				imageIndexById.put("2131297172", "1");
				imageIndexById.put("2131297173", "2");
				imageIndexById.put("2131297174", "3");
				imageIndexById.put("2131297175", "4");
				imageIndexById.put("2131297176", "5");
				imageIndexById.put("2131297177", "6");
				imageIndexById.put("2131297178", "7");
				imageIndexById.put("2131297179", "8");
				imageIndexById.put("2131297180", "9");
				imageIndexById.put("2131297181", "10");
				imageIndexById.put("2131297182", "11");
				imageIndexById.put("2131297183", "12");
				imageIndexById.put("2131297184", "13");
				imageIndexById.put("2131297185", "14");
				imageIndexById.put("2131297186", "15");
				imageIndexById.put("2131297187", "16");
				break;
			default:
				break;
		}

		// 初始化id和index的反向映射
		for (Map.Entry<String, String> entry : imageIndexById.entrySet()) {
			String id = entry.getKey();
			String index = entry.getValue().toString();

			// Same single-occurrence rule as for the window indexes: a duplicated index would
			// leave an unspecified winner in imageIdByIndex.
			imageIdByIndex.put(index, id);
		}
	}

	/**
	 * 初始化窗口对应的详细文本视图
	 */
	private void initDetailTexts(View targetView) {
		// Cleared before refilling so that switching to fewer windows drops the detail texts of
		// the higher windows.
		detailTextViews.clear();
		detailIdByIndex.clear();
		detailIndexById.clear();

		switch (windowCount) {
			case 1:
				// Each detail text view must exist and be a TextView. A null from findViewById is
				// rejected by Hashtable.put, and another view type fails the cast.
				detailTextViews.put("2131297237", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext01));
				detailIndexById.put("2131297237", "1");
				break;
			case 4:
				detailTextViews.put("2131297237", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext01));
				detailTextViews.put("2131297238", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext02));
				detailTextViews.put("2131297239", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext03));
				detailTextViews.put("2131297240", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext04));
				detailIndexById.put("2131297237", "1");
				detailIndexById.put("2131297238", "2");
				detailIndexById.put("2131297239", "3");
				detailIndexById.put("2131297240", "4");
				break;
			case 9:
				detailTextViews.put("2131297237", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext01));
				detailTextViews.put("2131297238", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext02));
				detailTextViews.put("2131297239", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext03));
				detailTextViews.put("2131297240", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext04));
				detailTextViews.put("2131297241", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext05));
				detailTextViews.put("2131297242", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext06));
				detailTextViews.put("2131297243", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext07));
				detailTextViews.put("2131297244", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext08));
				detailTextViews.put("2131297245", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext09));
				detailIndexById.put("2131297237", "1");
				detailIndexById.put("2131297238", "2");
				detailIndexById.put("2131297239", "3");
				detailIndexById.put("2131297240", "4");
				detailIndexById.put("2131297241", "5");
				detailIndexById.put("2131297242", "6");
				detailIndexById.put("2131297243", "7");
				detailIndexById.put("2131297244", "8");
				detailIndexById.put("2131297245", "9");
				break;
			case 16:
				detailTextViews.put("2131297237", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext01));
				detailTextViews.put("2131297238", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext02));
				detailTextViews.put("2131297239", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext03));
				detailTextViews.put("2131297240", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext04));
				detailTextViews.put("2131297241", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext05));
				detailTextViews.put("2131297242", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext06));
				detailTextViews.put("2131297243", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext07));
				detailTextViews.put("2131297244", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext08));
				detailTextViews.put("2131297245", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext09));
				detailTextViews.put("2131297246", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext10));
				detailTextViews.put("2131297247", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext11));
				detailTextViews.put("2131297248", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext12));
				detailTextViews.put("2131297249", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext13));
				detailTextViews.put("2131297250", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext14));
				detailTextViews.put("2131297251", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext15));
				detailTextViews.put("2131297252", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext16));
				detailIndexById.put("2131297237", "1");
				detailIndexById.put("2131297238", "2");
				detailIndexById.put("2131297239", "3");
				detailIndexById.put("2131297240", "4");
				detailIndexById.put("2131297241", "5");
				detailIndexById.put("2131297242", "6");
				detailIndexById.put("2131297243", "7");
				detailIndexById.put("2131297244", "8");
				detailIndexById.put("2131297245", "9");
				detailIndexById.put("2131297246", "10");
				detailIndexById.put("2131297247", "11");
				detailIndexById.put("2131297248", "12");
				detailIndexById.put("2131297249", "13");
				detailIndexById.put("2131297250", "14");
				detailIndexById.put("2131297251", "15");
				detailIndexById.put("2131297252", "16");
				break;
			default:
				break;
		}

		// 初始化id和index的反向映射
		for (Map.Entry<String, String> entry : detailIndexById.entrySet()) {
			String id = entry.getKey();
			String index = entry.getValue().toString();

			// detailIdByIndex is derived only from detailIndexById, so an entry placed in
			// detailTextViews without a matching index entry never appears here.
			detailIdByIndex.put(index, id);
		}
	}

	/**
	 * 初始化窗口对应的刷新按钮
	 */
	private void initRefreshButtons(View targetView) {
		// Cleared before refilling. The click handler looks buttons up by id, so a stale entry
		// from a larger layout would still start playback for a window that no longer exists.
		refreshButtons.clear();
		refreshIndexById.clear();
		refreshIdByIndex.clear();

		switch (windowCount) {
			case 1:
				// Each refresh button must exist in targetView and be an ImageButton. A missing
				// one makes Hashtable.put throw NullPointerException, and another view type fails
				// the cast.
				refreshButtons.put("2131297285", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh01));
				refreshIndexById.put("2131297285", "1");
				break;
			case 4:
				refreshButtons.put("2131297285", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh01));
				refreshButtons.put("2131297286", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh02));
				refreshButtons.put("2131297287", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh03));
				refreshButtons.put("2131297288", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh04));
				refreshIndexById.put("2131297285", "1");
				refreshIndexById.put("2131297286", "2");
				refreshIndexById.put("2131297287", "3");
				refreshIndexById.put("2131297288", "4");
				break;
			case 9:
				refreshButtons.put("2131297285", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh01));
				refreshButtons.put("2131297286", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh02));
				refreshButtons.put("2131297287", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh03));
				refreshButtons.put("2131297288", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh04));
				refreshButtons.put("2131297289", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh05));
				refreshButtons.put("2131297290", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh06));
				refreshButtons.put("2131297291", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh07));
				refreshButtons.put("2131297292", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh08));
				refreshButtons.put("2131297293", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh09));
				refreshIndexById.put("2131297285", "1");
				refreshIndexById.put("2131297286", "2");
				refreshIndexById.put("2131297287", "3");
				refreshIndexById.put("2131297288", "4");
				refreshIndexById.put("2131297289", "5");
				refreshIndexById.put("2131297290", "6");
				refreshIndexById.put("2131297291", "7");
				refreshIndexById.put("2131297292", "8");
				refreshIndexById.put("2131297293", "9");
				break;
			case 16:
				refreshButtons.put("2131297285", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh01));
				refreshButtons.put("2131297286", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh02));
				refreshButtons.put("2131297287", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh03));
				refreshButtons.put("2131297288", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh04));
				refreshButtons.put("2131297289", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh05));
				refreshButtons.put("2131297290", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh06));
				refreshButtons.put("2131297291", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh07));
				refreshButtons.put("2131297292", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh08));
				refreshButtons.put("2131297293", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh09));
				refreshButtons.put("2131297294", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh10));
				refreshButtons.put("2131297295", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh11));
				refreshButtons.put("2131297296", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh12));
				refreshButtons.put("2131297297", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh13));
				refreshButtons.put("2131297298", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh14));
				refreshButtons.put("2131297299", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh15));
				refreshButtons.put("2131297300", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh16));
				refreshIndexById.put("2131297285", "1");
				refreshIndexById.put("2131297286", "2");
				refreshIndexById.put("2131297287", "3");
				refreshIndexById.put("2131297288", "4");
				refreshIndexById.put("2131297289", "5");
				refreshIndexById.put("2131297290", "6");
				refreshIndexById.put("2131297291", "7");
				refreshIndexById.put("2131297292", "8");
				refreshIndexById.put("2131297293", "9");
				refreshIndexById.put("2131297294", "10");
				refreshIndexById.put("2131297295", "11");
				refreshIndexById.put("2131297296", "12");
				refreshIndexById.put("2131297297", "13");
				refreshIndexById.put("2131297298", "14");
				refreshIndexById.put("2131297299", "15");
				refreshIndexById.put("2131297300", "16");
				break;
			default:
				break;
		}

		// 为刷新按钮设置点击监听
		ChannelClickListener clickListener = new ChannelClickListener();
		// Listeners are attached only after the switch has filled the table, so only the buttons
		// of the current layout get the shared listener.
		for (Map.Entry<String, ImageButton> entry : refreshButtons.entrySet()) {
			entry.getValue().setOnClickListener(clickListener);
		}
		// 初始化id和index的反向映射
		for (Map.Entry<String, String> entry : refreshIndexById.entrySet()) {
			String id = entry.getKey();
			String index = entry.getValue().toString();

			// Built last, after the listeners, from refreshIndexById alone. Each index must occur
			// once, or the id kept for it depends on HashMap iteration order.
			refreshIdByIndex.put(index, id);
		}
	}

    HashMap<String, String> progressBarIndex;

    HashMap<String, String> channelImageIndex;

    HashMap<String, String> channelImageKeys;

    Hashtable<String, ProgressBar> progressBars2;

    /**
     * Maps each progress-bar id (as a string) to its view for the current windowCount, plus id →
     * 1-based slot in progressBarIndex. The view must contain every id for that count, because
     * Hashtable rejects a null from findViewById with a NullPointerException.
     */
    private void initProgressBars(View view) {
        // Cleared first so a smaller layout keeps no bars from the previous, larger one.
        progressBars2.clear();
        progressBarKeys.clear();
        progressBarIndex.clear();
        if (windowCount == 1) {
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress01), view.findViewById(R.id.realplayer_most_progress01));
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress01), "1");
        } else if (windowCount == 4) {
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress01), view.findViewById(R.id.realplayer_most_progress01));
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress02), view.findViewById(R.id.realplayer_most_progress02));
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress03), view.findViewById(R.id.realplayer_most_progress03));
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress04), view.findViewById(R.id.realplayer_most_progress04));

            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress01), "1");
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress02), "2");
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress03), "3");
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress04), "4");
        } else if (windowCount == 9) {
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress01), view.findViewById(R.id.realplayer_most_progress01));
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress02), view.findViewById(R.id.realplayer_most_progress02));
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress03), view.findViewById(R.id.realplayer_most_progress03));
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress04), view.findViewById(R.id.realplayer_most_progress04));
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress05), view.findViewById(R.id.realplayer_most_progress05));
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress06), view.findViewById(R.id.realplayer_most_progress06));
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress07), view.findViewById(R.id.realplayer_most_progress07));
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress08), view.findViewById(R.id.realplayer_most_progress08));
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress09), view.findViewById(R.id.realplayer_most_progress09));
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress01), "1");
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress02), "2");
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress03), "3");
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress04), "4");
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress05), "5");
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress06), "6");
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress07), "7");
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress08), "8");
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress09), "9");
        } else if (windowCount == 16) {
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress01), view.findViewById(R.id.realplayer_most_progress01));
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress02), view.findViewById(R.id.realplayer_most_progress02));
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress03), view.findViewById(R.id.realplayer_most_progress03));
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress04), view.findViewById(R.id.realplayer_most_progress04));
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress05), view.findViewById(R.id.realplayer_most_progress05));
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress06), view.findViewById(R.id.realplayer_most_progress06));
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress07), view.findViewById(R.id.realplayer_most_progress07));
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress08), view.findViewById(R.id.realplayer_most_progress08));
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress09), view.findViewById(R.id.realplayer_most_progress09));
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress10), view.findViewById(R.id.realplayer_most_progress10));
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress11), view.findViewById(R.id.realplayer_most_progress11));
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress12), view.findViewById(R.id.realplayer_most_progress12));
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress13), view.findViewById(R.id.realplayer_most_progress13));
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress14), view.findViewById(R.id.realplayer_most_progress14));
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress15), view.findViewById(R.id.realplayer_most_progress15));
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress16), view.findViewById(R.id.realplayer_most_progress16));

            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress01), "1");
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress02), "2");
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress03), "3");
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress04), "4");
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress05), "5");
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress06), "6");
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress07), "7");
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress08), "8");
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress09), "9");
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress10), "10");
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress11), "11");
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress12), "12");
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress13), "13");
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress14), "14");
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress15), "15");
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress16), "16");
        }
        // Builds the inverse map, slot → id. For example "3" → the string of
        // R.id.realplayer_most_progress03.
        for (Map.Entry<String, String> entry : progressBarIndex.entrySet()) {
            String value = entry.getValue().toString();
            String key = entry.getKey();
            progressBarKeys.put(value, key);
        }
    }

    /**
     * Same scheme as initProgressBars, for the add-channel images. Every id for the current
     * windowCount must be in the view, for the same Hashtable null rule.
     */
    private void initChannelImages(View view) {
        channelImages.clear();
        channelImageIndex.clear();
        channelImageKeys.clear();
        if (windowCount == 1) {
            channelImages.put(  String.valueOf(R.id.addchannel1_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel1_activity_mostrealplayer));
            channelImageIndex.put(String.valueOf(R.id.addchannel1_activity_mostrealplayer), "1");
        } else if (windowCount == 4) {
            channelImages.put(  String.valueOf(R.id.addchannel1_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel1_activity_mostrealplayer));
            channelImages.put(  String.valueOf(R.id.addchannel2_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel2_activity_mostrealplayer));
            channelImages.put(  String.valueOf(R.id.addchannel3_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel3_activity_mostrealplayer));
            channelImages.put(  String.valueOf(R.id.addchannel4_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel4_activity_mostrealplayer));

            channelImageIndex.put(String.valueOf(R.id.addchannel1_activity_mostrealplayer), "1");
            channelImageIndex.put(String.valueOf(R.id.addchannel2_activity_mostrealplayer), "2");
            channelImageIndex.put(String.valueOf(R.id.addchannel3_activity_mostrealplayer), "3");
            channelImageIndex.put(String.valueOf(R.id.addchannel4_activity_mostrealplayer), "4");
        } else if (windowCount == 9) {
            channelImages.put(  String.valueOf(R.id.addchannel1_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel1_activity_mostrealplayer));
            channelImages.put(  String.valueOf(R.id.addchannel2_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel2_activity_mostrealplayer));
            channelImages.put(  String.valueOf(R.id.addchannel3_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel3_activity_mostrealplayer));
            channelImages.put(  String.valueOf(R.id.addchannel4_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel4_activity_mostrealplayer));
            channelImages.put(  String.valueOf(R.id.addchannel5_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel5_activity_mostrealplayer));
            channelImages.put(  String.valueOf(R.id.addchannel6_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel6_activity_mostrealplayer));
            channelImages.put(  String.valueOf(R.id.addchannel7_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel7_activity_mostrealplayer));
            channelImages.put(  String.valueOf(R.id.addchannel8_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel8_activity_mostrealplayer));
            channelImages.put(  String.valueOf(R.id.addchannel9_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel9_activity_mostrealplayer));

            channelImageIndex.put(String.valueOf(R.id.addchannel1_activity_mostrealplayer), "1");
            channelImageIndex.put(String.valueOf(R.id.addchannel2_activity_mostrealplayer), "2");
            channelImageIndex.put(String.valueOf(R.id.addchannel3_activity_mostrealplayer), "3");
            channelImageIndex.put(String.valueOf(R.id.addchannel4_activity_mostrealplayer), "4");
            channelImageIndex.put(String.valueOf(R.id.addchannel5_activity_mostrealplayer), "5");
            channelImageIndex.put(String.valueOf(R.id.addchannel6_activity_mostrealplayer), "6");
            channelImageIndex.put(String.valueOf(R.id.addchannel7_activity_mostrealplayer), "7");
            channelImageIndex.put(String.valueOf(R.id.addchannel8_activity_mostrealplayer), "8");
            channelImageIndex.put(String.valueOf(R.id.addchannel9_activity_mostrealplayer), "9");
        } else if (windowCount == 16) {
            channelImages.put(  String.valueOf(R.id.addchannel1_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel1_activity_mostrealplayer));
            channelImages.put(  String.valueOf(R.id.addchannel2_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel2_activity_mostrealplayer));
            channelImages.put(  String.valueOf(R.id.addchannel3_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel3_activity_mostrealplayer));
            channelImages.put(  String.valueOf(R.id.addchannel4_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel4_activity_mostrealplayer));
            channelImages.put(  String.valueOf(R.id.addchannel5_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel5_activity_mostrealplayer));
            channelImages.put(  String.valueOf(R.id.addchannel6_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel6_activity_mostrealplayer));
            channelImages.put(  String.valueOf(R.id.addchannel7_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel7_activity_mostrealplayer));
            channelImages.put(  String.valueOf(R.id.addchannel8_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel8_activity_mostrealplayer));
            channelImages.put(  String.valueOf(R.id.addchannel9_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel9_activity_mostrealplayer));

            channelImages.put(  String.valueOf(R.id.addchannel10_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel10_activity_mostrealplayer));
            channelImages.put(  String.valueOf(R.id.addchannel11_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel11_activity_mostrealplayer));
            channelImages.put(  String.valueOf(R.id.addchannel12_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel12_activity_mostrealplayer));
            channelImages.put(  String.valueOf(R.id.addchannel13_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel13_activity_mostrealplayer));
            channelImages.put(  String.valueOf(R.id.addchannel14_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel14_activity_mostrealplayer));
            channelImages.put(  String.valueOf(R.id.addchannel15_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel15_activity_mostrealplayer));
            channelImages.put(  String.valueOf(R.id.addchannel16_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel16_activity_mostrealplayer));

            channelImageIndex.put(String.valueOf(R.id.addchannel1_activity_mostrealplayer), "1");
            channelImageIndex.put(String.valueOf(R.id.addchannel2_activity_mostrealplayer), "2");
            channelImageIndex.put(String.valueOf(R.id.addchannel3_activity_mostrealplayer), "3");
            channelImageIndex.put(String.valueOf(R.id.addchannel4_activity_mostrealplayer), "4");
            channelImageIndex.put(String.valueOf(R.id.addchannel5_activity_mostrealplayer), "5");
            channelImageIndex.put(String.valueOf(R.id.addchannel6_activity_mostrealplayer), "6");
            channelImageIndex.put(String.valueOf(R.id.addchannel7_activity_mostrealplayer), "7");
            channelImageIndex.put(String.valueOf(R.id.addchannel8_activity_mostrealplayer), "8");
            channelImageIndex.put(String.valueOf(R.id.addchannel9_activity_mostrealplayer), "9");

            channelImageIndex.put(String.valueOf(R.id.addchannel10_activity_mostrealplayer), "10");
            channelImageIndex.put(String.valueOf(R.id.addchannel11_activity_mostrealplayer), "11");
            channelImageIndex.put(String.valueOf(R.id.addchannel12_activity_mostrealplayer), "12");
            channelImageIndex.put(String.valueOf(R.id.addchannel13_activity_mostrealplayer), "13");
            channelImageIndex.put(String.valueOf(R.id.addchannel14_activity_mostrealplayer), "14");
            channelImageIndex.put(String.valueOf(R.id.addchannel15_activity_mostrealplayer), "15");
            channelImageIndex.put(String.valueOf(R.id.addchannel16_activity_mostrealplayer), "16");
        }
        // Inverse map, slot → image id string.
        for (Map.Entry<String, String> entry : channelImageIndex.entrySet()) {
            String value = entry.getValue().toString();
            String key = entry.getKey();
            channelImageKeys.put(value, key);
        }
    }

    /**
     * Changes the split count, tears down every current window, rebuilds the play state and pager
     * for the new count, then restarts streaming. A null clickedButton means step to the next
     * count in the direction set by autoSplit.
     */
    private void switchWindowLayout(View clickedButton) {
        // Alarm output, spread, or a drag in progress blocks the switch silently. Recording and
        // talk-back block it with a toast. These are checked in that order.
        if (alarmOutputActive || spreadActive) {
            return;
        } else if (dragging) {
            return;
        } else if (isRecording) {
            ToastUtils.showToastResource(R.string.alertMsg39);
            return;
        } else if (talking) {
            ToastUtils.showToastResource(R.string.stop_talk);
            return;
        } else {
            int newWindowCount;
            if (clickedButton != null) {
                switch (clickedButton.getId()) {
                    case R.id.win_select_img_4:
                        newWindowCount = 4;
                        break;
                    case R.id.win_select_img_9:
                        newWindowCount = 9;
                        break;
                    case R.id.win_select_img_16:
                        newWindowCount = 16;
                        break;
                    // Any other id, including the 1-window button, means a single window.
                    default:
                        newWindowCount = 1;
                }
            } else if (autoSplit) {
                if (windowCount == 1) {
                    newWindowCount = 4;
                } else if (windowCount == 4) {
                    newWindowCount = 9;
                } else if (windowCount == 9 || windowCount == 16) {
                    // 16 is the ceiling, so 16 maps to itself and the equality check below returns
                    // without changes.
                    newWindowCount = 16;
                } else {
                    // An unknown count falls back to 1.
                    newWindowCount = 1;
                }
            } else if (windowCount == 1 || windowCount == 4) {
                // 1 is the floor, so 1 maps to 1 and returns early below.
                newWindowCount = 1;
            } else if (windowCount == 9) {
                newWindowCount = 4;
            } else if (windowCount == 16) {
                newWindowCount = 9;
            } else {
                newWindowCount = 1;
            }
            // Returning here, before any teardown, keeps running streams untouched when the count
            // would not change.
            if (newWindowCount == windowCount) {
                return;
            }
            // Resets the current player's renderer only while its surface is visible. The flag is
            // cleared either way.
            if (firstPlayerPending) {
                VideoRenderState player = getCurrentPlayer();
                if (player != null && player.getYuvRenderer() != null && player.getGlSurfaceView() != null && player.getGlSurfaceView().getVisibility() == View.VISIBLE) {
                    player.getYuvRenderer().resetView();
                }
                firstPlayerPending = false;
            }
            // Leaving the cloud-disabled state restores the window that was selected before it,
            // and puts pendingIndex and defaultChannel back to 1.
            if (cloudDisabled) {
                cloudDisabled = false;
                defaultChannel = 1;
                selectedWindow = pendingIndex;
                pendingIndex = 1;
            }
            // Assigned before the icons and applySplitLayout so both use the new count.
            windowCount = newWindowCount;
            // The split icons are updated only in portrait. All four are reset first, so exactly
            // one shows the selected drawable.
            if (!isLandscape) {
                channel1Icon.setBackgroundResource(R.drawable.channelx1);
                channel4Icon.setBackgroundResource(R.drawable.channelx4);
                channel9Icon.setBackgroundResource(R.drawable.channelx9);
                channel16Icon.setBackgroundResource(R.drawable.channelx16);
                if (windowCount == 1) {
                    channel1Icon.setBackgroundResource(R.drawable.channelx1_c);
                } else if (windowCount == 4) {
                    channel4Icon.setBackgroundResource(R.drawable.channelx4_c);
                } else if (windowCount == 9) {
                    channel9Icon.setBackgroundResource(R.drawable.channelx9_c);
                } else if (windowCount == 16) {
                    channel16Icon.setBackgroundResource(R.drawable.channelx16_c);
                }
            }
            closeAllWindows();
            applySplitLayout(windowCount);
            // Walks the old window list, still sized by the old count. It re-shows each old slot's
            // surface and detaches its renderer, surface and stream.
            for (int i = 0; i < playWindows.size(); i++) {
                if (layoutIdBySlot.containsKey("" + (i + 1))) {
                    String layout = layoutIdBySlot.get("" + (i + 1));
                    if (glSurfaceViews.containsKey(layout)) {
                        GLSurfaceView surfaceView = glSurfaceViews.get(layout);
                        if (surfaceView.getVisibility() == View.GONE) {
                            surfaceView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                playWindows.get(i).setYuvRenderer(null);
                playWindows.get(i).setGlSurfaceView(null);

                playWindows.get(i).setStreamPlayer(null);
                playWindows.get(i).setErrorCode(-1);
                playWindows.get(i).setSurfaceView(null);
                VideoDecoder frameListener = playWindows.get(i).getFrameListener();
                if (frameListener != null) {
                    // The decoder is cleared from the state before release(), so the state never
                    // holds a released decoder.
                    playWindows.get(i).setFrameListener(null);
                    frameListener.release();
                }
            }
            // Hides the surfaces for slots windowCount+1 through 16. For example, going to 4 hides
            // slots 5..16.
            for (int i = windowCount; i < 16; i++) {
                if (layoutIdBySlot.containsKey("" + (i + 1))) {
                    String layout = layoutIdBySlot.get("" + (i + 1));
                    if (glSurfaceViews.containsKey(layout)) {
                        GLSurfaceView surfaceView = glSurfaceViews.get(layout);
                        if (surfaceView.getVisibility() == View.VISIBLE) {
                            surfaceView.setVisibility(View.GONE);
                        }
                    }
                }
            }


            channelList2.clear();
            // A single window keeps whatever the current player was showing. This reads the old
            // window list, so it must stay before playWindows.clear(). With no current player or
            // no callback, the list stays empty and the window opens blank.
            if (windowCount == 1) {
                for (int i = 0; i < windowCount; i++) {
                    if (i < channelList.size()) {
                        SearchParam param = new SearchParam();
                        VideoRenderState player = getCurrentPlayer();
                        if (player != null) {
                            SearchParam callback = player.getCallback();
                            if (callback != null) {
                                param.copyFrom(callback);
                                param.setPageNo(i + 1);
                                channelList2.add(param);
                            }
                        }
                    }
                }

            } else {
                for (int i = 0; i < windowCount; i++) {
                    if (i < channelList.size()) {
                        // Copies the entry so that setting pageNo never changes the shared
                        // channelList entries. Page numbers are 1-based: entry i goes to slot i+1.
                        SearchParam param = new SearchParam();
                        param.copyFrom(channelList.get(i));
                        param.setPageNo(i + 1);
                        channelList2.add(param);
                    }
                }
            }


            // If the settings read fails, the previously stored streamType is kept.
            try {
                streamType = SettingDBManager.getSetting().getPeriod();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A single window uses the stream-type setting. Every multi-window layout uses 1. For
            // example, with streamType 0 and 4 windows, each gets 1.
            int bufferSize = streamType;
            if (windowCount > 1) {
                bufferSize = 1;
            }

            for (VideoRenderState player : playWindows) {

                VideoDecoder frameListener = player.getFrameListener();
                if (frameListener != null) {
                    frameListener.release();
                    player.setFrameListener(null);
                }
            }
            // A fresh state object per slot, so nothing carries over from the old layout.
            playWindows.clear();
            for (int i = 0; i < windowCount; i++) {
                VideoRenderState windowPlayer = new VideoRenderState();
                playWindows.add(windowPlayer);
            }

            for (VideoRenderState player : playWindows) {
                player.setBufferSize(bufferSize);
            }
            //查找渲染
            for (int i = 0; i < windowCount; i++) {

                // A slot gets a renderer only when both its GL surface and its renderer exist.
                // Otherwise that window's state keeps null for both.
                if (layoutIdBySlot.containsKey("" + (i + 1))) {
                    String slotLayoutId = layoutIdBySlot.get("" + (i + 1));
                    if (glSurfaceViews.containsKey(slotLayoutId)) {
                        GLSurfaceView view2 = glSurfaceViews.get(slotLayoutId);
                        YuvFrameRenderer yuvFrameRenderer = yuvRenderers2.get(slotLayoutId);
                        if (yuvFrameRenderer != null) {
                            if (view2 != null) {
                                if (playWindows != null) {
                                    if (playWindows.size() > i) {
                                        playWindows.get(i).setYuvRenderer(yuvFrameRenderer);
                                        playWindows.get(i).setGlSurfaceView(view2);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            updatePlayView();

            int count;
            // count = min(channelList2.size(), windowCount). For example, 3 channels in a 4-window
            // layout fill slots 1..3 and leave slot 4 empty.
            if (channelList2.size() > windowCount) {
                count = windowCount;
            } else {
                count = channelList2.size();
            }

            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    int pageNo = channelList2.get(i).getPageNo();
                    // pageNo is 1-based, so slot pageNo uses index pageNo-1. The size check skips
                    // page numbers beyond the window list.
                    if (playWindows.size() >= pageNo) {
                        VideoRenderState player = playWindows.get(pageNo - 1);
                        player.setCallback(channelList2.get(i));
                        player.setDeviceId(channelList2.get(i).getDevice().getDid());
                        player.setSessionId(channelList2.get(i).getChannelNo());
                        // -1 is set on every newly bound window, as in the teardown loop above.
                        player.setErrorCode(-1);
                    }
                }
            }

            pageViews = new ArrayList<>();

            pageCount = allChannels.size();

            // Exactly five pages, matching the % 5 in LoopPagerAdapter. Changing one number
            // without the other breaks the page mapping.
            for (int i = 0; i < 5; i++) {
                if (windowCount == 1) {
                    View view = getLayoutInflater().inflate(R.layout.activity_realplayer_win01, null);
                    pageViews.add(view);
                } else if (windowCount == 4) {
                    View view = getLayoutInflater().inflate(R.layout.activity_realplayer_win04, null);
                    pageViews.add(view);
                } else if (windowCount == 9) {
                    View view = getLayoutInflater().inflate(R.layout.activity_realplayer_win09, null);
                    pageViews.add(view);
                } else if (windowCount == 16) {
                    View view = getLayoutInflater().inflate(R.layout.activity_realplayer_win16, null);
                    pageViews.add(view);
                }
            }
            // Reset on the pager before the new adapter is attached.
            viewPager.setLastValue(-1);
            pagerAdapter = new LoopPagerAdapter(pageViews);
            viewPager.setAdapter(pagerAdapter);
            computePageCounts();

            // Fills page 0 before moving to item 5000, because 5000 % 5 == 0 makes that item show
            // page 0.
            bindPage(0);

            viewPager.setCurrentItem(5000);
            // Forces every attached page to be re-created from the new views.
            pagerAdapter.notifyDataSetChanged();

            initChannelViews();

            // A multi-window layout keeps the earlier selection when it still lies in
            // 1..windowCount. Otherwise, and always for one window, window 1 is selected.
            if (windowCount > 1) {
                if (selectedWindow > 0 && selectedWindow <= windowCount) {
                    selectWindow(selectedWindow);
                } else {
                    selectWindow(1);
                }
            } else {
                selectWindow(1);
            }
            startAllStreams();
            LogHelper.i("dbg_20170703", "左滑可以 " + leftNumber + "次 ，右滑可以 " + leftPages + "次");
        }
    }

    /**
     * 触摸屏幕时候根据触摸区域设置对应ptz并显示箭头
     *
     * @param start 触摸点
     * @return 当前的ptz方向
     */
    private int computePointerDirection(PointF start) {

        // The codes match showPointer: 0 up, 1 down, 2 left, 3 right, 32 left-up, 33 right-up, 34
        // left-down, 35 right-down. If no branch matches, the code stays 0.
        int ptzCode = 0;
        // Each boundary is a line in y that depends on x. pagerWidth is the view width and
        // frameCount the view height here. With pagerWidth 800, frameCount 400 and x = 100, this
        // boundary is 100*400/1600 + 100 = 125. frameCount / 4 is integer division.
        float point_left_up_visibel_left_up = start.x * frameCount / (pagerWidth * 2) + frameCount / 4;//左上箭头与左箭头的分界y值
        // Same example: 400/4*3 - 25 = 275. So at x = 100, y below 125 is left-up, 125 to 275 is
        // left, and 275 or more is left-down.
        float point_left_up_visibel_left_down = frameCount / 4 * 3 - start.x * frameCount / (pagerWidth * 2);//左箭头与左下箭头的分界y值

        // This line is steeper. At x = 300 it gives 300*800/800 - 200 = 100, so only y below 100
        // in this quarter counts as up.
        float point_up_point_left_up = start.x * (frameCount * 2) / pagerWidth - frameCount / 2;//上箭头与左上箭头的分界y值
        float point_down_point_left_down = frameCount / 2 * 3 - start.x * (frameCount * 2) / pagerWidth; //左下箭头与下箭头的分界y值

        // This mirrors the up/left-up line for the right half. At x = 500 it gives 600 - 500 =
        // 100.
        float point_right_up_visibel_right_up = 1.5F * frameCount - start.x * (frameCount * 2) / pagerWidth; //上箭头与右上箭头的分界y值
        float point_right_up_visibel_right_down = 0.75F * frameCount - start.x * frameCount / (pagerWidth * 2); //右上箭头与右箭头的分界y值
        float point_right_up_visibel_right = frameCount / 4 + start.x * frameCount / (pagerWidth * 2); //右箭头与右下箭头的分界y值
        float point_down_point_right_down = start.x * (frameCount * 2) / pagerWidth - frameCount / 2; //右下箭头与下箭头的分界y值

        if (start.x < pagerWidth / 4) {                           //左侧1/4屏幕  区分左上、左、左下3个区域
            if (start.y < point_left_up_visibel_left_up) {
                ptzCode = 32;
                LogHelper.i("jhk_20171114", "1 区域 左上");
            } else if (start.y >= point_left_up_visibel_left_up && start.y < point_left_up_visibel_left_down) {
                ptzCode = 2;
                LogHelper.i("jhk_20171114", "1 区域 左");
            } else if (start.y >= point_left_up_visibel_left_down) {
                ptzCode = 34;
                LogHelper.i("jhk_20171114", "1 区域 左下");
            }
        } else if (start.x >= pagerWidth / 4 && start.x < pagerWidth / 2) {//左侧第二个1/4屏幕  区分上、左上、左、左下、下5个区域

            if (start.y < point_up_point_left_up) {
                ptzCode = 0;
                LogHelper.i("jhk_20171114", "2 区域 上");
            } else if (start.y >= point_up_point_left_up && start.y < point_left_up_visibel_left_up) {
                ptzCode = 32;
                LogHelper.i("jhk_20171114", "2 区域 左上");
            } else if (start.y >= point_left_up_visibel_left_up && start.y < point_left_up_visibel_left_down) {
                ptzCode = 2;
                LogHelper.i("jhk_20171114", "2 区域 左");
            } else if (start.y >= point_left_up_visibel_left_down && start.y < point_down_point_left_down) {
                ptzCode = 34;
                LogHelper.i("jhk_20171114", "2 区域 左下");
            } else if (start.y >= point_down_point_left_down) {
                ptzCode = 1;
                LogHelper.i("jhk_20171114", "2 区域 下");
            }
        } else if (start.x >= pagerWidth / 2 && start.x < pagerWidth / 4 * 3) { //右侧第二个1/4屏幕  区分上、右上、右、右下、下5个区域

            if (start.y < point_right_up_visibel_right_up) {
                ptzCode = 0;
                LogHelper.i("jhk_20171114", "3 区域 上");
            } else if (start.y >= point_right_up_visibel_right_up && start.y < point_right_up_visibel_right_down) {
                ptzCode = 33;
                LogHelper.i("jhk_20171114", "3 区域 右上");
            } else if (start.y >= point_right_up_visibel_right_down && start.y < point_right_up_visibel_right) {
                ptzCode = 3;
                LogHelper.i("jhk_20171114", "3 区域 右");
            } else if (start.y >= point_right_up_visibel_right && start.y < point_down_point_right_down) {
                ptzCode = 35;
                LogHelper.i("jhk_20171114", "3 区域 右下");
            } else if (start.y >= point_down_point_right_down) {
                ptzCode = 1;
                LogHelper.i("jhk_20171114", "3 区域 下");
            }
        } else if (start.x >= pagerWidth / 4 * 3) { //右侧1/4屏幕  区分右上、右、右下3个区域
            if (start.y < point_right_up_visibel_right_down) {
                ptzCode = 33;
                LogHelper.i("jhk_20171114", "4 区域 右上");
            } else if (start.y >= point_right_up_visibel_right_down && start.y < point_right_up_visibel_right) {
                ptzCode = 3;
                LogHelper.i("jhk_20171114", "4 区域 右");
            } else if (start.y >= point_right_up_visibel_right) {
                ptzCode = 35;
                LogHelper.i("jhk_20171114", "4 区域 右下");
            }
        }
        LogHelper.i("jhk_20170705", "x = " + start.x + "  y = " + start.y);
        LogHelper.i("jhk_20170705", "视频中点坐标  x = " + pagerWidth / 2 + "  y = " + frameCount / 2);
        showPointer(ptzCode);
        // On a change, the old direction goes to ptzControl with false before the new one is
        // stored. The returned value is always the current direction.
        if (pointerDirection != ptzCode) {  //点的位置发生变化
            ptzControl(pointerDirection, false);
            pointerDirection = ptzCode;
        }

        return pointerDirection;
    }

    /**
     * 显示方向箭头
     */
    private void showPointer(int ptzCode) {
        // Arrows are touched only when pages exist. All arrows are hidden first so at most one
        // shows. An unknown code leaves the layout visible with no arrow.
        if (pageViews != null && pageViews.size() > 0) {
            hidePointers(false);
            pointerLayout.setVisibility(View.VISIBLE);
            if (ptzCode == 0) {
                pointerUp.setVisibility(View.VISIBLE);
                LogHelper.i("jhk_20171220", "pointing_up  pointing = " + pointerLayout.getVisibility() + "  pointing_up = " + pointerUp.getVisibility());
            } else if (ptzCode == 1) {
                pointerDown.setVisibility(View.VISIBLE);
                LogHelper.i("jhk_20171220", "pointing_down  pointing = " + pointerLayout.getVisibility() + "  pointing_down = " + pointerDown.getVisibility());
            } else if (ptzCode == 2) {
                pointerLeft.setVisibility(View.VISIBLE);
                LogHelper.i("jhk_20171220", "pointing_left  pointing = " + pointerLayout.getVisibility() + "  pointing_lift = " + pointerLeft.getVisibility());
            } else if (ptzCode == 3) {
                pointerRight.setVisibility(View.VISIBLE);
                LogHelper.i("jhk_20171220", "pointing_right  pointing = " + pointerLayout.getVisibility() + "  pointing_right = " + pointerRight.getVisibility());
            } else if (ptzCode == 32) {
                pointerLeftUp.setVisibility(View.VISIBLE);
                LogHelper.i("jhk_20171220", "pointing_left_up  pointing = " + pointerLayout.getVisibility() + "  pointing_left_up = " + pointerLeftUp.getVisibility());
            } else if (ptzCode == 33) {
                pointerRightUp.setVisibility(View.VISIBLE);
                LogHelper.i("jhk_20171220", "pointing_right_up  pointing = " + pointerLayout.getVisibility() + "  pointing_right_up = " + pointerRightUp.getVisibility());
            } else if (ptzCode == 34) {
                pointerLeftDown.setVisibility(View.VISIBLE);
                LogHelper.i("jhk_20171220", "pointing_left_down  pointing = " + pointerLayout.getVisibility() + "  pointing_left_down = " + pointerLeftDown.getVisibility());
            } else if (ptzCode == 35) {
                pointerRightDown.setVisibility(View.VISIBLE);
                LogHelper.i("jhk_20171220", "pointing_right_down  pointing = " + pointerLayout.getVisibility() + "  pointing_right_down = " + pointerRightDown.getVisibility());
            }
        }
    }

    /**
     * 隐藏箭头
     */
    private void hidePointers(boolean isHideLayout) {
        // Passing true also hides the container, not just the arrows.
        if (isHideLayout) {
            pointerLayout.setVisibility(View.GONE);
        }
        pointerLeftUp.setVisibility(View.GONE);

        pointerUp.setVisibility(View.GONE);
        pointerRightUp.setVisibility(View.GONE);

        pointerLeft.setVisibility(View.GONE);
        pointerRight.setVisibility(View.GONE);
        pointerLeftDown.setVisibility(View.GONE);

        pointerDown.setVisibility(View.GONE);
        pointerRightDown.setVisibility(View.GONE);
    }

    /**
     * 以两指中点为锚点缩放SurfaceView
     */
    private void zoomSurfaceView3(float zoomGap, SurfaceView surfaceView, MotionEvent event) {

        if (surfaceView == null) {
            return;
        }
        int addWidth = 0;
        int addHeight = 0;

        if (zoomGap < 0) {//缩小

            // Each call changes the size by 1/30 of the current size. For example, 900 px wide
            // gives a 30 px step.
            addWidth = -surfaceView.getWidth() / 30;
            addHeight = -surfaceView.getHeight() / 30;
        } else if (zoomGap > 0) {//放大
            addWidth = surfaceView.getWidth() / 30;
            addHeight = surfaceView.getHeight() / 30;

        }

        int moveX = 0;
        int moveY = 0;
        boolean widthFit = false;// width是否以适应的形式进行拉伸
        boolean heightFit = false;

        FrameLayout.LayoutParams rLp = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();

        // 设置大小
        int newWidth = surfaceView.getWidth() + addWidth;
        int newHeight = surfaceView.getHeight() + addHeight;

        // 放大过大
        if (zoomGap > 0) {
            if (pagerWidth != 0) {
                // Growth stops at frameWidth and frameHeight, and the fit flags skip the
                // anchor-based margin update.
                if (newWidth > frameWidth) {
                    newWidth = frameWidth;
                    widthFit = true;
                }
            }

            if (frameCount != 0) {
                if (newHeight > frameHeight) {
                    newHeight = frameHeight;
                    heightFit = true;
                }
            }
        }

        // 缩小过小
        if (zoomGap < 0) {
            if (pagerWidth != 0) {
                // Shrinking below the pager size switches that side to MATCH_PARENT instead of a
                // pixel size.
                if (newWidth < pagerWidth) {
                    newWidth = FrameLayout.LayoutParams.MATCH_PARENT;
                }
            }

            if (frameCount != 0) {
                if (newHeight < frameCount) {
                    newHeight = FrameLayout.LayoutParams.MATCH_PARENT;
                }
            }
        }

        rLp.width = newWidth;
        rLp.height = newHeight;

        // 边缘位置
        int maxMovement_X = rLp.width - pagerWidth;
        int maxMovement_Y = rLp.height - frameCount;

        moveX = rLp.leftMargin;
        moveY = rLp.topMargin;

        // Margins are left unchanged when the view is exactly twice the pager width or height.
        if (!(rLp.width == pagerWidth * 2 || rLp.height == frameCount * 2)) {

            // 判断移动位置
            int moveX_temp = 0;// 作为判断中心点的一个临时变量
            int moveY_temp = 0;// 作为判断中心点的一个临时变量

            // The cast applies to the sum, so the halving is integer division.
            int pointCenter_X = (int) (event.getX(0) + event.getX(1)) / 2;
            int pointCenter_Y = (int) (event.getY(0) + event.getY(1)) / 2;

            // 当前view的宽高
            int positionWidth = surfaceView.getWidth();
            int positionHeight = surfaceView.getHeight();

            // 根据当前偏移修正两指中点
            if (positionWidth - pagerWidth != 0) {
                // This maps the current left margin to a position inside the enlarged view. With
                // width 1200, pagerWidth 800 and leftMargin -200, it gives 200*1200/400 = 600, and
                // temp = 800*600/1200 = 400.
                moveX_temp = (-rLp.leftMargin * positionWidth) / (positionWidth - pagerWidth);
                if (moveX_temp > 0) {
                    if (positionWidth != 0) {
                        int temp = (pagerWidth * moveX_temp) / positionWidth;

                        if (temp > pointCenter_X) {
                            pointCenter_X += (temp - pointCenter_X) / 2;
                        } else {
                            pointCenter_X -= (pointCenter_X - temp);
                        }
                    }
                }
            }

            if (positionHeight - frameCount != 0) {
                moveY_temp = (-rLp.topMargin * positionHeight) / (positionHeight - frameCount);
                if (moveY_temp > 0) {
                    if (positionHeight != 0) {
                        int temp = (frameCount * moveY_temp) / positionHeight;

                        if (temp > pointCenter_Y) {
                            pointCenter_Y += (temp - pointCenter_Y) / 2;
                        } else {
                            pointCenter_Y -= (pointCenter_Y - temp);
                        }
                    }
                }
            }
            // 以两个手指的中点为移动的锚点
            moveX_temp = (pointCenter_X * newWidth) / pagerWidth;
            moveY_temp = (pointCenter_Y * newHeight) / frameCount;

            // 未达到最大尺寸时
            if (!widthFit && !heightFit) {
                // 分母不为0时
                if ((newWidth != 0) && (newHeight != 0)) {

                    if (pointCenter_X > pagerWidth / 2) {
                        // rLp.width equals newWidth at this point, so 615*430/1230 gives a margin
                        // of -215. That keeps the midpoint at the same relative spot.
                        moveX = -((moveX_temp * maxMovement_X) / newWidth);
                    } else {
                        moveX = -((moveX_temp * maxMovement_X) / newWidth);
                    }

                    if (pointCenter_Y > frameCount / 2) {
                        moveY = -((moveY_temp * maxMovement_Y) / newHeight);
                    } else {
                        moveY = -((moveY_temp * maxMovement_Y) / newHeight);
                    }
                }
            }

            // 缩小过程中
            if (zoomGap < 0) {
                if (rLp.leftMargin == 0) {
                    moveX = 0;
                }

                if (rLp.topMargin == 0) {
                    moveY = 0;
                }
                if (rLp.leftMargin == (pagerWidth - positionWidth)) {
                    moveX = (pagerWidth - newWidth);
                }

                if (rLp.topMargin == (frameCount - positionHeight)) {
                    moveY = (frameCount - newHeight);
                }
            }

            // Margins are kept within [-(size - pager size), 0], so the view never leaves a gap
            // inside the pager.
            if (moveX > 0) {
                moveX = 0;
            }

            if (moveY > 0) {
                moveY = 0;
            }

            if (Math.abs(moveX) > rLp.width - pagerWidth) {
                moveX = -(rLp.width - pagerWidth);
            }

            if (Math.abs(moveY) > rLp.height - frameCount) {
                moveY = -(rLp.height - frameCount);
            }
            // Once both sides fill the parent, the offset goes back to 0.
            if (rLp.width == FrameLayout.LayoutParams.MATCH_PARENT && rLp.height == FrameLayout.LayoutParams.MATCH_PARENT) {
                moveX = 0;
                moveY = 0;
            }
            Log.i("RealPlayerActivity", " zoomSurfaceView():  movex :" + moveX + " movey: " + moveY + " top:" + rLp.topMargin + " left: "
                    + rLp.leftMargin);
            rLp.setMargins(moveX, moveY, rLp.rightMargin, rLp.bottomMargin);
            surfaceView.setLayoutParams(rLp);
        }

        // 记录是否处于放大状态
        if (rLp.width > pagerWidth || rLp.height > frameCount) {
            firstPlayerPending = true;
        } else {
            firstPlayerPending = false;
        }

    }

    /**
     * 拖动图片
     *
     * @param moveX 当前x坐标
     * @param moveY 当前y坐标
     * @param zoomCount 起始x偏移
     * @param zoomCountcur 起始y偏移
     * @param surfaceView 被拖动的view
     */
    private void panSurfaceView(float moveX, float moveY, float zoomCount, float zoomCountcur, SurfaceView surfaceView) {
        FrameLayout.LayoutParams rLp = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();

        // The offset is the current point minus the start offset. It is clamped like the zoom
        // margins: with width 1200 and pagerWidth 800, a gap of -500 becomes -400.
        int moveGapX = (int) (moveX - zoomCount);
        int moveGapY = (int) (moveY - zoomCountcur);
        if (moveGapX > 0) {
            moveGapX = 0;
        }
        if (moveGapY > 0) {
            moveGapY = 0;
        }

        if (Math.abs(moveGapX) > rLp.width - pagerWidth) {
            moveGapX = -(rLp.width - pagerWidth);
        }
        if (Math.abs(moveGapY) > rLp.height - frameCount) {
            moveGapY = -(rLp.height - frameCount);
        }
        rLp.setMargins(moveGapX, moveGapY, rLp.rightMargin, rLp.bottomMargin);
        surfaceView.setLayoutParams(rLp);
    }

    /**
     * 放大缩小图片
     */
    private void applyPinchZoom(float gapLength, YuvFrameRenderer renderer, float currentGap, boolean flag) {

        if (gapLength > 0) {  //放大
            if (renderer.scaleY < maxZoomStep) {
                // The finger travel is measured against half the pager diagonal. On 1080x1920 that
                // is about 1101, so a gapLength of 110 gives f ≈ 0.1 and adds 0.1*maxZoomStep to
                // scaleY.
                float gap = (float) Math.sqrt(viewPager.getWidth() * viewPager.getWidth() + viewPager.getHeight() * viewPager.getHeight()) / 2;
                float f = gapLength / gap;
                float xf_scaleX = renderer.baseScaleX * f * 4;
                float xf_scaleY = f * maxZoomStep;
                // Past the limit, both axes are set to 4 times their base scale.
                if (renderer.scaleY + xf_scaleY > maxZoomStep) {//如果超过最大倍数
                    renderer.scaleX = renderer.baseScaleX * 4;
                    renderer.scaleY = renderer.baseScaleY * 4;
                    LogHelper.i("jhk_20170815", "最大倍数 " + renderer.scaleY + "|| " + xf_scaleY);
                } else if (renderer.scaleY + xf_scaleY <= maxZoomStep && renderer.scaleY + xf_scaleY > renderer.baseScaleY) {
                    renderer.scaleY = renderer.scaleY + xf_scaleY;
                    renderer.scaleX = renderer.scaleX + xf_scaleX;
                    LogHelper.i("jhk_20170815", "倍数 = " + renderer.scaleY + "|| " + xf_scaleY);
                } else if (renderer.scaleY + xf_scaleY <= renderer.baseScaleY) {
                    renderer.scaleY = renderer.baseScaleY;
                    renderer.scaleX = renderer.baseScaleX;
                    LogHelper.i("jhk_20170815", "最小倍数 = " + renderer.scaleY + "|| " + xf_scaleY);
                }
                currentZoom = renderer.scaleY;
                if (currentZoom != renderer.baseScaleY) {
                    firstPlayerPending = true;
                }
            }
        } else {  //缩小
            if (renderer.scaleY > renderer.baseScaleY) {
                float gap = (float) Math.sqrt(viewPager.getWidth() * viewPager.getWidth() + viewPager.getHeight() * viewPager.getHeight()) / 2;
                // gapLength is negative here, so f and both steps are negative and the scale
                // shrinks.
                float f = gapLength / gap;
                float xf_scaleX = renderer.baseScaleX * f * 4;
                float xf_scaleY = f * maxZoomStep;
                if (renderer.scaleY + xf_scaleY > renderer.baseScaleY) {
                    renderer.scaleY = renderer.scaleY + xf_scaleY;
                    renderer.scaleX = renderer.scaleX + xf_scaleX;
                    LogHelper.i("jhk_20170815", "缩小 倍数 = " + renderer.scaleY + "|| " + xf_scaleY);
                } else if (renderer.scaleY + xf_scaleY <= renderer.baseScaleY) {
                    renderer.scaleY = renderer.baseScaleY;
                    renderer.scaleX = renderer.baseScaleX;
                    LogHelper.i("jhk_20170815", "缩小 最小倍数 = " + renderer.scaleY + "|| " + xf_scaleY);
                }
                // applyZoom is called only in view mode 1. clampAngles is called on every zoom-out
                // step.
                if (renderer.getViewMode() == 1) {
                    renderer.applyZoom(gapLength);
                }

                renderer.clampAngles(renderer, gapLength, xf_scaleY);

                currentZoom = renderer.scaleY;
            } else {
                // When already at base scale, flag false resets the angles and scale. Flag true
                // can switch to mode 5 instead.
                if (renderer.scaleY <= renderer.baseScaleY && !flag) {
                    renderer.xAngle = 0;
                    renderer.yAngle = 0;
                    renderer.scaleX = renderer.baseScaleX;
                    renderer.scaleY = renderer.baseScaleY;
                    currentZoom = renderer.scaleY;
                    firstPlayerPending = false;
                } else if (renderer.scaleX <= renderer.baseScaleX && flag) {
                    try {
                        // This is half of a quarter-size diagonal. On 1080x1920, sqrt(270² + 480²)
                        // ≈ 551, so the fingers must travel more than about 275 px from
                        // gestureStartY.
                        float temp = (float) Math.sqrt(viewPager.getWidth() / 4 * viewPager.getWidth() / 4 + viewPager.getHeight() / 4 * viewPager.getHeight() / 4);
                        if (Math.abs(currentGap - gestureStartY) > temp / 2) {
                            mode = 5;
                            autoSplit = true;
                        } else {
                            LogHelper.i("jhk_20170725", "双指 单窗口 移动间距太短  gapLenght = " + Math.abs(gapLength));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    currentZoom = renderer.scaleY;
                    firstPlayerPending = false;
                }
            }
        }
    }

    private Bitmap decodeFrameToBitmap(byte[] videoData, int frameSerial, int width, int height) {
        // Decoding is serialized on the channelName string. It returns null if decoding fails or
        // any plane is missing.
        synchronized (channelName) {
            Bitmap bitmap = null;
            LOGIC_AVDECODE avDecode = logic.codestream2yuv(videoData, frameSerial, width, height);
            if (avDecode != null) {
                // 将yuv420 转成 rgb32
                byte[] yData = avDecode.y;
                byte[] uData = avDecode.u;
                byte[] vData = avDecode.v;
                if (yData != null && uData != null && vData != null) {
                    byte[] rgba = logic.yuv2rgb32(yData, uData, vData, width, height);
                    // ARGB_8888 uses 4 bytes per pixel, so rgba needs at least width*height*4
                    // bytes. 640x360 needs 921600 bytes, or the copy throws.
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(rgba));
                }
            }
            return bitmap;
        }
    }

    private Bitmap loadSnapshot(String deviceId) {
        String path = MediaFileManager.getPtzPicturesDir() + "/" + deviceId + ".jpeg";
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the size. No pixels are allocated until the second decode.
        opts.inJustDecodeBounds = true;// 只解码宽高，调用解码接口之后宽高回存进了opts对象
        BitmapFactory.decodeFile(path, opts);
        opts.inJustDecodeBounds = false;// 解码内容
        int h = opts.outHeight;
        int w = opts.outWidth;

        // 优化分辨率
        int sampleSize;
        // The longer side is scaled toward 288 for landscape or 352 for portrait. A 1280x720 image
        // gives 1280/288 = 4.44, which becomes 4. Square images always use 1.
        if (w > h && w > 288.0F) {
            sampleSize = (int) (opts.outWidth / 288.0F);
        } else if (w < h && h > 352.0F) {
            sampleSize = (int) (opts.outHeight / 352.0F);
        } else {
            sampleSize = 1;
        }
        // A result of 0 or less falls back to 1, the smallest valid sample size.
        opts.inSampleSize = sampleSize <= 0 ? 1 : sampleSize;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opts.inPurgeable = true;
        opts.inInputShareable = true;

        // This returns null when the file cannot be decoded.
        return BitmapFactory.decodeFile(path, opts);
    }

    private VideoRenderState findChannelItem(int did, int channelNo) {
        // The scan holds the channelLock string's monitor.
        synchronized (channelLock) {
            VideoRenderState channelItem = null;
            for (int i = 0; i < playWindows.size(); i++) {
                SearchParam callback = playWindows.get(i).getCallback();
                if (callback != null) {
                    // Stored channel numbers are one higher than channelNo: channelNo 0 matches
                    // getChannelNo() 1. Only the first match is returned, or null if there is
                    // none. Windows with no callback are skipped.
                    if (callback.getDevice().getDid() == did && callback.getChannelNo() == channelNo + 1) {
                        channelItem = playWindows.get(i);
                        break;
                    }
                }
            }
            return channelItem;
        }
    }

    private void findViews() {
        playRow1=(LinearLayout)findViewById(R.id.realplayer_playview_row01);
        playRow2=(LinearLayout)findViewById(R.id.realplayer_playview_row02);
        playRow3=(LinearLayout)findViewById(R.id.realplayer_playview_row03);
        playRow4=(LinearLayout)findViewById(R.id.realplayer_playview_row04);
        // The order of these calls sets each frame's index in playFrames, with 16 windows across
        // the four rows.
        addPlayFrame(R.id.realplayer_playview01);
        addPlayFrame(R.id.realplayer_playview02);
        addPlayFrame(R.id.realplayer_playview03);
        addPlayFrame(R.id.realplayer_playview04);
        addPlayFrame(R.id.realplayer_playview05);
        addPlayFrame(R.id.realplayer_playview06);
        addPlayFrame(R.id.realplayer_playview07);
        addPlayFrame(R.id.realplayer_playview08);
        addPlayFrame(R.id.realplayer_playview09);
        addPlayFrame(R.id.realplayer_playview10);
        addPlayFrame(R.id.realplayer_playview11);
        addPlayFrame(R.id.realplayer_playview12);
        addPlayFrame(R.id.realplayer_playview13);
        addPlayFrame(R.id.realplayer_playview14);
        addPlayFrame(R.id.realplayer_playview15);
        addPlayFrame(R.id.realplayer_playview16);

        initGlSurface(R.id.realplayer_glsurfaceview01);
        initGlSurface(R.id.realplayer_glsurfaceview02);
        initGlSurface(R.id.realplayer_glsurfaceview03);
        initGlSurface(R.id.realplayer_glsurfaceview04);
        initGlSurface(R.id.realplayer_glsurfaceview05);
        initGlSurface(R.id.realplayer_glsurfaceview06);
        initGlSurface(R.id.realplayer_glsurfaceview07);
        initGlSurface(R.id.realplayer_glsurfaceview08);
        initGlSurface(R.id.realplayer_glsurfaceview09);
        initGlSurface(R.id.realplayer_glsurfaceview10);
        initGlSurface(R.id.realplayer_glsurfaceview11);
        initGlSurface(R.id.realplayer_glsurfaceview12);
        initGlSurface(R.id.realplayer_glsurfaceview13);
        initGlSurface(R.id.realplayer_glsurfaceview14);
        initGlSurface(R.id.realplayer_glsurfaceview15);
        initGlSurface(R.id.realplayer_glsurfaceview16);

        // The main SurfaceView and the decoders are set up after the GL windows.
        initSurface();


    }

    /**
     * 设置播放窗口布局
     */
    private void addPlayFrame(int id) {
        FrameLayout playframe = (FrameLayout) findViewById(id);

        playFrames.add(playframe);
    }

    /**
     * 初始化播放窗口
     */
    private void initGlSurface(int resId) {

        String suffix = resId + "";

        // The views are keyed by the resource id as a string, and a view is set up only once.
        // GLSurfaceView rejects a second setRenderer call.
        if (!(glSurfaceViews.containsKey(suffix) && yuvRenderers2.containsKey(suffix))) {
            GLSurfaceView glSurfaceView = (GLSurfaceView) findViewById(resId);
            glSurfaceViews.put(suffix, glSurfaceView);
            YuvFrameRenderer yuvFrameRenderer = new YuvFrameRenderer(glSurfaceView);
            yuvRenderers2.put(suffix, yuvFrameRenderer);
            // The GL version has to be set before setRenderer. The render mode can only be set
            // after it.
            glSurfaceView.setEGLContextClientVersion(2);
            glSurfaceView.setRenderer(yuvFrameRenderer);
            // Frames are drawn only when a render is requested, not in a continuous loop.
            glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }

    }

    /**
     * 新api始化播放窗口
     */
    private void initSurface() {
        mainSurfaceView=(SurfaceView)findViewById(R.id.realplayer_surfaceview01);
        if (isNewApi) {
            // Both decoders draw to the same Surface from mainSurfaceView. They are created only
            // on the new API path.
            decoderMain = new VideoDecoder(mainSurfaceView.getHolder().getSurface(),0);
            decoderExtra = new VideoDecoder(mainSurfaceView.getHolder().getSurface(),1);

        }

    }

    /**
     * 重置SurfaceView布局
     */
    private void resetSurfaceLayout(SurfaceView sv) {

        // This cast requires the SurfaceView's parent to be a FrameLayout.
        FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) sv.getLayoutParams();

        fl.height = FrameLayout.LayoutParams.MATCH_PARENT;
        fl.width = FrameLayout.LayoutParams.MATCH_PARENT;
        fl.setMargins(0, 0, 0, 0);
        sv.setLayoutParams(fl);

    }

    /**
     * 重置播放窗口
     */
    private void updatePlayView() {

        // With a single window, a denoise value of 0 plays through mainSurfaceView and hides the
        // first window's GL view. Any other value does the reverse. The visibility checks avoid
        // setting a state that is already in place.
        if (windowCount == 1 && playWindows != null && playWindows.size()>0) {
            if(denoiseValue==0){
                if(mainSurfaceView.getVisibility()==View.GONE){
                    mainSurfaceView.setVisibility(View.VISIBLE);
                }
                if(playWindows.get(0).getGlSurfaceView().getVisibility()==View.VISIBLE){
                    playWindows.get(0).getGlSurfaceView().setVisibility(View.GONE);
                }
            }else{
                if(mainSurfaceView.getVisibility()==View.VISIBLE){
                    mainSurfaceView.setVisibility(View.GONE);
                }
                if(playWindows.get(0).getGlSurfaceView().getVisibility()==View.GONE){
                    playWindows.get(0).getGlSurfaceView().setVisibility(View.VISIBLE);
                }
            }

            if((decoderMain==null||!decoderMain.isAlive()) && isNewApi){
                decoderMain = new VideoDecoder(mainSurfaceView.getHolder().getSurface(),0);
            }
            if((decoderExtra==null||!decoderExtra.isAlive()) && isNewApi){
                decoderExtra = new VideoDecoder(mainSurfaceView.getHolder().getSurface(),1);
            }

            // The single window takes over the shared decoders and mainSurfaceView.
            playWindows.get(0).setFrameListener(decoderMain);
            playWindows.get(0).setRecording(true);
            playWindows.get(0).setExternalListener(decoderExtra);
            playWindows.get(0).setInitialized(true);
            playWindows.get(0).setSurfaceView(mainSurfaceView);


        }

        // With several windows, every window renders through GL, so the shared SurfaceView is
        // hidden.
        if (windowCount > 1 && playWindows != null && playWindows.size()>0) {
            if(mainSurfaceView.getVisibility()==View.VISIBLE){
                mainSurfaceView.setVisibility(View.GONE);
            }
            if(playWindows.get(0).getGlSurfaceView().getVisibility()==View.GONE){
                playWindows.get(0).getGlSurfaceView().setVisibility(View.VISIBLE);
            }
        }


    }

    /**
     * 在窗口对应的图片上显示最后一帧画面
     */
    private void showLastFrame(VideoRenderState state) {
        // Windows are indexed from 0 in playWindows, but imageIndexReverse is keyed by 1-based
        // strings, so window 0 looks up "1". A state missing from the list becomes 0 here.
        int indexOf = playWindows.indexOf(state);
        if (imageIndexReverse != null) {
            indexOf++;
            if (indexOf <= imageIndexReverse.size()) {
                String key = imageIndexReverse.get("" + indexOf);
                if (key != null) {
                    ImageView imageView = imageViews.get(key);
                    byte[] frameData = state.getImageData();
                    int width = state.getWidth();
                    int height = state.getHeight();
                    // If there is no frame, a size is not positive, or decoding fails, the image
                    // shows the plain surface background colour instead.
                    if (frameData != null && width > 0 && height > 0) {
                        Bitmap bitmap = decodeFrameToBitmap(frameData, state.getOrientation(), width, height);
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        } else {
                            imageView.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                        }
                    } else {
                        imageView.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                    }
                }
            }
        }
    }

    /**
     * 更新画面尺寸，并按缩放比例逐级放大
     */
    private void updateFrameSize(int width, int height) {
        YuvFrameRenderer renderer = yuvRenderers2.get("2131297156");
        if (frameWidth != width || frameHeight != height) {
            frameWidth = width;
            frameHeight = height;
            float zoomDiff = maxZoomStep - renderer.scaleX;
            if (zoomDiff > 0.0F) {
                // Each pass adds 10% and truncates, once per 0.1 of zoom left below maxZoomStep.
                // With maxZoomStep 1.5 and zoomScale 1.0 there are 5 passes, so a width of 100
                // becomes 110, 121, 133, 146, 160.
                for (int step = 0; step < 10.0F * zoomDiff; step++) {
                    frameWidth = (int) (frameWidth + frameWidth * 0.1);
                    frameHeight = (int) (frameHeight + frameHeight * 0.1);
                }
            }
        }
    }

    /**
     * 下发编码配置
     */
    private void sendEncodeConfig(int position, int type) {
        if (deviceInfoJson != null) {
            VideoRenderState state = getCurrentPlayer();
            if (state != null && state.getCallback() != null && state.getCallback().getDevice() != null) {
                final int did = state.getCallback().getDevice().getDid();
                // The callback's channel number starts at 1 and the device request expects 0, so
                // channel 1 is sent as 0.
                int chn = state.getCallback().getChannelNo() - 1;
                final JSONObject request = new JSONObject();
                try {
                    JSONObject params = new JSONObject();
                    params.put("channel", chn);
                    params.put("name", "Encode");
                    JSONObject video = null;
                    // Stream 0 edits MainFormat and stream 1 edits ExtraFormat. Any other stream
                    // leaves video null, so the first put for types 1 to 4 throws and the catch
                    // below drops the request.
                    if (state.getBufferSize() == 0) {
                        video = deviceInfoJson.getJSONArray("MainFormat").getJSONObject(0).getJSONObject("Video");
                    } else if (state.getBufferSize() == 1) {
                        video = deviceInfoJson.getJSONArray("ExtraFormat").getJSONObject(0).getJSONObject("Video");
                    }
                    if (type == 1) {
                        // The resolution string is split on "*", so "1280*720" gives width 1280
                        // and height 720.
                        String[] size = ResolutionMap.getResolution(videoStandard, resolutionOptions[position]).split("\\*");
                        int width = Integer.valueOf(size[0]);
                        int height = Integer.valueOf(size[1]);
                        video.put("Width", width);
                        video.put("Height", height);
                    } else if (type == 2) {
                        video.put("BitRate", bitRateOptions[position]);
                    } else if (type == 3) {
                        // The position is ignored here. The item click handler sets bitRateControl
                        // to CBR or VBR before calling this method, so that assignment has to come
                        // first.
                        video.put("BitRateControl", bitRateControl);
                    } else if (type == 4) {
                        // Quality starts at 1 while list positions start at 0, so the first entry
                        // sends 1.
                        video.put("Quality", position + 1);
                    }
                    // The whole device table is sent, and the edit above changes deviceInfoJson in
                    // place, so every later request also carries the earlier edits.
                    params.put("table", deviceInfoJson);
                    request.put("params", params);
                    // The config call runs off the UI thread. The log records its result and the
                    // time it took in milliseconds.
                    new Thread() {
                        @Override
                        public void run() {
                            long startTime = System.currentTimeMillis();
                            LogHelper.i("dbg_20180703", "配置结果  "
                                    + logic.setDevConfig(did, request.toString()) + " time = "
                                    + (System.currentTimeMillis() - startTime));
                        }
                    }.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class DropdownClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            //配置下拉框要判断通道是否异常,不得直接让他去配置,首先获取当前包含did chn
            VideoRenderState state = getCurrentPlayer();
            if ((state != null) &&(state.getCallback() != null) && (state.getCallback().getDevice() != null)) {
                int did = state.getCallback().getDevice().getDid();
                int chn = state.getCallback().getChannelNo() - 1;
                // Stream type 4 is refused even while the channel is playing. The empty branch
                // means the checks passed and the handler carries on.
                int streamType = state.getBufferSize();

                //判断当前通道是否还在播放
                if (logic.getRealPlayState(did, chn, streamType).ok && (state.getBufferSize() != 4)) {

                } else {
                    LogHelper.i("dbg_20180703","通道异常，取消下拉框操作");
                    return;
                }
            } else {
                LogHelper.i("dbg_20180703","通道异常，取消下拉框操作");
                return;
            }


            // 显示清晰度选项
            switch (v.getId()) {
                case R.id.select_bitRate:
                    showOptionsDialog(bitRateOptions, 2);
                    break;
                case R.id.select_resolution:
                    if (resolutionOptions != null) {
                        showOptionsDialog(resolutionOptions, 1);
                    }
                    break;
                case R.id.select_bitratecontrol:
                    showOptionsDialog(bitRateControlOptions, 3);
                    break;
                case R.id.select_quality:
                    showOptionsDialog(qualityOptions, 4);
                    break;
            }
        }

        private void showOptionsDialog(final String[] options, final int type) {
            if (options == null) {
                return;
            }
            double height = 61.5;
            // An empty option list gets a popup 0 dp high, and the bit-rate control list is fixed
            // at 41 dp. The value is in dp and is converted to pixels when the height is set.
            if (options.length > 0) {
                height = height * 1.0;
            } else {
                height = height * (0.0);
            }
            LayoutInflater inflater=getLayoutInflater();
            View dropdownView=inflater.inflate(R.layout.home_realplay_alertdialog_resolution, null);
            dropdownPopup=new PopupWindow();
            dropdownPopup.setContentView(dropdownView);
            if (type == 1) {//分辨率

                // The popup is as wide as the text field it drops from.
                dropdownPopup.setWidth(resolutionText.getWidth());
            } else if (type == 2) {//码率
                dropdownPopup.setWidth(bitRateText2.getWidth());
            } else if (type == 3) {//码率控制
                dropdownPopup.setWidth(bitRateControlText2.getWidth());
                height=41*1.0;
            } else if (type == 4) {//画质
                dropdownPopup.setWidth(qualityText.getWidth());
            }

            dropdownPopup.setHeight(DisplayUtils.dpToPx(m_context, height));
            ListView lvResolution=(ListView) dropdownView.findViewById(R.id.lv_resolution);
            lvResolution.setAdapter(new BaseAdapter() {

                @Override
                public int getCount() {

                    return (options != null) ? options.length : 0;
                }

                @Override
                public Object getItem(int position) {
                    return position;
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view=LayoutInflater.from(m_context).inflate(R.layout.home_realplay_alertdialog_resolution_item, null);
                    try {
                        TextView itemResolution=(TextView) view.findViewById(R.id.item_resolution);
                        itemResolution.setText(options[position]);

                        // 设置当前清晰度选中颜色
                        boolean contains = true;
                        if (type == 1) {            //分辨率
                            contains=!resolutionText.getText().equals(options[position]);
                        } else if (type == 2) {     //码率
                            contains=!bitRateText2.getText().equals(options[position]);
                        } else if (type == 3) {     //码率控制
                            contains=!bitRateControlText2.getText().equals(options[position]);
                        } else if (type == 4) {     //画质
                            contains=!qualityText.getText().equals(options[position]);
                        }
                        if (!contains) {           //说明当前清晰度就是它，需要选中
                            itemResolution.setBackgroundColor(m_context.getResources().getColor(R.color.app_color_blue_01));
                            itemResolution.setTextColor(m_context.getResources().getColor(R.color.app_color_white_01));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return view;

                }
            });
            lvResolution.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    try {

                        String selected = options[position];
                        if (selected != null) {
                            if (type == 1) {        //分辨率
                                resolutionText.setText(selected);//更新界面
                                LogHelper.i("dbg_20180611", selected);
                            } else if (type == 2) { //码率
                                bitRateText2.setText(selected);//更新界面
                                LogHelper.i("dbg_20180611", selected);
                            } else if (type == 3) { //码率控制
                                bitRateControlText2.setText(selected);//更新界面
                                bitRateControlText2.setTag(position);

                                LogHelper.i("dbg_20180611", selected);

                                // Position 0 is CBR and hides the quality row. Any other position
                                // is VBR, which shows the row and resets it to the fourth quality
                                // option. If there are fewer than four options, the inner catch
                                // leaves the old text in place.
                                if (position == 0) {//如果选择 CBR, 隐藏画质选项 ， VBR 显示画质选项并设置默认画质
                                    // INVISIBLE keeps the row's space, so the layout does not
                                    // shift when switching between CBR and VBR.
                                    qualityLabel.setVisibility(View.INVISIBLE);
                                    qualityText.setVisibility(View.INVISIBLE);

                                    bitRateControl = "CBR";
                                } else {
                                    qualityLabel.setVisibility(View.VISIBLE);
                                    qualityText.setVisibility(View.VISIBLE);
                                    try {
                                        qualityText.setText(qualityOptions[3]);
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }

                                    bitRateControl = "VBR";
                                }
                            } else if (type == 4) { //画质
                                qualityText.setText(selected);//更新界面
                            }

                            //下发编码配置
                            sendEncodeConfig(position, type);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        LogHelper.i("dbg_20180611", "配置失败");
                    }

                    // The popup is dismissed on every click, even when the config step threw.
                    dropdownPopup.dismiss();
                }
            });

            // The popup is focusable and touchable outside, and it has a background drawable.
            // Together these let a tap outside close it, and the interceptor returns false so it
            // does not take over touches.
            dropdownPopup.setFocusable(true);
            dropdownPopup.setOutsideTouchable(true);
            dropdownPopup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent MotionEvent) {

                        return false;
                }
            });
            dropdownPopup.setBackgroundDrawable(ContextCompat.getDrawable(m_context, R.drawable.lucency));

            if (type == 1) {        //分辨率
                dropdownPopup.showAsDropDown(resolutionText);
            } else if (type == 2) { //码率
                dropdownPopup.showAsDropDown(bitRateText2);
            } else if (type == 3) { //码率控制
                dropdownPopup.showAsDropDown(bitRateControlText2);
            } else if (type == 4) { //画质
                dropdownPopup.showAsDropDown(qualityText);
            }
        }

    }

    private class PinchTouchListener implements View.OnTouchListener {
        boolean allowPageFlip = true;
        float lastSpan = 0.0f;
        float downY= 0;

        // Distance between the first two pointers, or 0 if there are fewer than two.
        public float getDistance(MotionEvent event) {
            try {
                float x = event.getX(0) - event.getX(1);
                float y = event.getY(0) - event.getY(1);
                return (float) Math.sqrt((x * x) + (y * y));
            } catch (Exception e) {
                return 0;
            }
        }


		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// While the pager is scrolling, touches are left entirely to it.
			if(isScrolling){
				LogHelper.i("dbg_20170811", "onTouch 跳过");
				return false;
			}else{
				LogHelper.i("dbg_20170811", "onTouch 不 跳过");
			}
			final VideoRenderState videoRenderState = getCurrentPlayer();
			final SurfaceView currentSurface = videoRenderState.getSurfaceView();
			// The pager size is read on every event. frameCount receives the pager height here and
			// is compared against surface heights below.
			pagerWidth = viewPager.getWidth();
			frameCount = viewPager.getHeight();
			updateFrameSize(pagerWidth, frameCount);
			if (windowCount == 1) {
				if (videoRenderState != null && videoRenderState.getCallback() != null && videoRenderState.getCallback().getDevice() != null
						&& videoRenderState.getYuvRenderer() != null) {
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_DOWN:
							// Outside curved view, any scale other than the base scale marks the
							// view as zoomed before allowPageFlip is computed.
							if(videoRenderState.getYuvRenderer().getViewMode() != 1 && 
									videoRenderState.getYuvRenderer().scaleX != videoRenderState.getYuvRenderer().baseScaleX){
								firstPlayerPending = true;
							}
							updateScaling(false);
							// Pinching in at base scale may switch the window layout only when
							// nothing holds the view. Being zoomed, talking, recording, PTZ
							// dragging, spreadActive or alarmOutputActive all block it.
							allowPageFlip = !firstPlayerPending && !talking && !isRecording && !dragging && !spreadActive && !alarmOutputActive;

							lastTouchY  = event.getY();
							lastTouchX = event.getX();
							touchStartX = event.getX();
							touchStartY = event.getY();
							
							downPoint.set(event.getX(), event.getY());
							movePoint.set(event.getX(), event.getY());
							
							mode = 4;
							
							// PTZ drag: the down event starts movement toward the finger's
							// direction, each move resends the direction, and a second finger or
							// lifting stops it.
							if(dragging){
								ptzDragState = 1;
								
								int direction = computePointerDirection(movePoint); 
								ptzControl(direction, true);
							}
							
							if (currentSurface != null) {
								FrameLayout.LayoutParams sParams = (FrameLayout.LayoutParams) currentSurface.getLayoutParams();
								// The finger's offset from the surface's top-left margin is kept
								// so panSurfaceView can keep that point under the finger.
								lastSpan = touchStartX - sParams.leftMargin;
								downY = touchStartY - sParams.topMargin;
								// A surface laid out larger than the pager counts as zoomed, even
								// if the renderer scale says otherwise.
								if(sParams.width > pagerWidth || sParams.height > frameCount){
									firstPlayerPending = true;
								}
							}

							break;
						case MotionEvent.ACTION_MOVE:
							float deltaX = event.getX() - touchStartX;
							float deltaY = event.getY() - touchStartY;

							double sqrt = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
							if (mode == 4) {
								// Moving more than 10 px from the down point turns a tap (mode 4)
								// into a one-finger drag. An ACTION_UP still in mode 4 is treated
								// as a tap.
								if (Math.abs(sqrt) > 10) {
									mode = 1;
								}
							}
							if(dragging){
								if(mode == 1){
									if(ptzDragState == 1){
										movePoint.set(event.getX(), event.getY());
										int direction = computePointerDirection(movePoint);
										ptzControl(direction, true);
										LogHelper.i("dbg_20170705", "x = " +  movePoint.x + "  y = " + movePoint.y);
									}
								}
								// While dragging, moves never reach the pan or zoom handling
								// below.
								break;
							}

							if (mode == 1) {
								if(videoRenderState.getYuvRenderer().getViewMode() == 1){
									if (videoRenderState.getYuvRenderer().scaleX > videoRenderState.getYuvRenderer().baseScaleX) {
										// Deltas here are since the last move event, not since the
										// down point, so rotation is applied incrementally.
										deltaY = event.getY() - lastTouchY;
										deltaX = event.getX() - lastTouchX;
								
										videoRenderState.getYuvRenderer().applyDragRotation(videoRenderState.getYuvRenderer(), deltaX, deltaY);
									}else{
										LogHelper.i("dbg_20170726", "不是放大状态 没有平移操作操作");
									}
								}else{
									// A visible, zoomed SurfaceView is moved by its layout.
									// Otherwise the renderer pans, and only while zoomed past base
									// scale.
									if(videoRenderState.getSurfaceView().getVisibility() == View.VISIBLE && firstPlayerPending){
										panSurfaceView(event.getX(), event.getY(), lastSpan, downY, currentSurface);
									}else{
										if (videoRenderState.getYuvRenderer().scaleX > videoRenderState.getYuvRenderer().baseScaleX) {
											deltaY = event.getY() - lastTouchY;
											deltaX = event.getX() - lastTouchX;
											// Pan is also given as a fraction of the pager size:
											// 54 px on a 1080 px wide pager gives dx 0.05.
											float dx = deltaX / viewPager.getWidth();
											float dy = deltaY / viewPager.getHeight();
											videoRenderState.getYuvRenderer().applyPanDelta(videoRenderState.getYuvRenderer(), deltaX, deltaY, dx, dy);
										}
									}
								}
								
								videoRenderState.getYuvRenderer().requestRender();
								lastTouchY = event.getY();
								lastTouchX = event.getX();
							} else if (mode == 2) {
								if(videoRenderState.getYuvRenderer().getViewMode() == 1){
									float newDist = getDistance(event);
									float range = newDist - gestureStartY;
									if (Math.abs(range) > 5f) {
										if (range > 0) {
											if (videoRenderState.getYuvRenderer().scaleX < maxScale) {
												// Zooming in on the curved view first forces
												// displayMode 0 and updates the projection, then
												// raises both scale axes by scaleStep.
												if(videoRenderState.getYuvRenderer().getDisplayMode() != 0){
													videoRenderState.getYuvRenderer().setDisplayMode(0);
													videoRenderState.getYuvRenderer().updateProjection();
												}
												videoRenderState.getYuvRenderer().scaleX += scaleStep;
												videoRenderState.getYuvRenderer().scaleY += scaleStep;
												videoRenderState.getYuvRenderer().applyZoom(range);
												lastScale = videoRenderState.getYuvRenderer().scaleX;
											}
										} else {
											if(videoRenderState.getYuvRenderer().scaleX > videoRenderState.getYuvRenderer().baseScaleX){
												videoRenderState.getYuvRenderer().applyZoomDelta(videoRenderState.getYuvRenderer(), range, scaleStep);
												videoRenderState.getYuvRenderer().applyZoom(range);
												lastScale = videoRenderState.getYuvRenderer().scaleX;
											}else if(videoRenderState.getYuvRenderer().scaleX <= videoRenderState.getYuvRenderer().baseScaleX && allowPageFlip == false){
												//曲面模式 直接还原
												videoRenderState.getYuvRenderer().xAngle = 0;
												videoRenderState.getYuvRenderer().yAngle = 0;
												videoRenderState.getYuvRenderer().scaleX =  videoRenderState.getYuvRenderer().baseScaleX;
												videoRenderState.getYuvRenderer().scaleY =  videoRenderState.getYuvRenderer().baseScaleY;

												if(videoRenderState.getYuvRenderer().getViewMode() == 1 && videoRenderState.getYuvRenderer().getDisplayMode() != 1){
													videoRenderState.getYuvRenderer().setDisplayMode(1);
													videoRenderState.getYuvRenderer().updateProjection();
													currentWindow = 0;
												}
												lastScale = videoRenderState.getYuvRenderer().scaleX;
											}else if(videoRenderState.getYuvRenderer().scaleX <= videoRenderState.getYuvRenderer().baseScaleX && allowPageFlip ){
												try{
													// Pinch threshold: about a quarter of the pager
													// diagonal. Java evaluates w / 4 * w / 4 left to
													// right, so a 1080x720 pager gives 72900 + 32400, a
													// root of about 324.5, and a change over about 162
													// px switches to mode 5.
													float maxPinch = (float) Math.sqrt(
															viewPager.getWidth() / 4 * viewPager.getWidth() / 4
																	+ viewPager.getHeight() / 4 * viewPager.getHeight() / 4);
													if(Math.abs(range) > (maxPinch / 2)){
														mode = 5;
														autoSplit = true;
													}else{
														LogHelper.i("dbg_20170725", "双指 单窗口 移动间距太短  gapLenght = " + Math.abs(range));
													}
												}catch (Exception e) {
													e.printStackTrace();
												}
												lastScale = videoRenderState.getYuvRenderer().scaleX;
											}
										}
									}
									videoRenderState.getYuvRenderer().requestRender();
								}else{
									
									float newScale = getDistance(event);
									
									float scaleRange = newScale - currentScale;
									if(Math.abs(scaleRange) > 5f){
										if (currentSurface.getVisibility() == View.VISIBLE) {
											zoomSurfaceView3(scaleRange, currentSurface, event);
											if (!firstPlayerPending && Math.abs(scaleRange) > 10f && allowPageFlip) {
												try {
													float maxPinch = (float) Math.sqrt(
															viewPager.getWidth() / 4 * viewPager.getWidth() / 4
																	+ viewPager.getHeight() / 4 * viewPager.getHeight() / 4);
													// This compares against the distance taken when the
													// second finger landed, so it measures the whole
													// pinch. scaleRange above measures only the step
													// since the last applied change.
													if (Math.abs(newScale - gestureStartY) > maxPinch / 2) {
														mode = 5;
														autoSplit = true;
													} else {
														LogHelper.i("dbg_20170725", "双指 单窗口 移动间距太短  gapLenght = " + Math.abs(scaleRange));
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										} else {
											YuvFrameRenderer player = videoRenderState.getYuvRenderer();
											applyPinchZoom(scaleRange, player, newScale, allowPageFlip);
											player.requestRender();
										}

										// The baseline moves only after a change of more than 5
										// px. Slow pinches therefore still add up instead of being
										// lost as jitter.
										currentScale = getDistance(event);
									}
								}

							}

							break;
						case MotionEvent.ACTION_POINTER_DOWN:
							gestureStartY = getDistance(event);
							currentScale = getDistance(event);
							mode = 2;
							viewPager.setScaling(false);
							viewPager.setScrollFlags(true, true, true);
							
							if(dragging){
								int direction = computePointerDirection(movePoint); 
								ptzControl(direction, false);
								hidePointers(false);
								LogHelper.i("dbg_20171115", "还原状态 ");
							}
							break;
						case MotionEvent.ACTION_POINTER_UP:
							if (dragging) {
								// With PTZ active, two fingers lifted farther apart than at start
								// send pulse 4, otherwise pulse 5.
								if (pointerDistance(event) > gestureStartY) {
									ptzControlPulse(4);
									LogHelper.i("dbg_20170726", "云台状态下   双指抬起 聚焦  画面放大");
								} else {
									ptzControlPulse(5);
									LogHelper.i("dbg_20170726", "云台状态下   双指抬起 聚焦  画面缩小");
								}
							} else {
								LogHelper.i("dbg_20170726", "ACTION_POINTER_UP ----------------------------------非云台状态 mode = " + mode);
								if (mode == 5) {
									if (firstPlayerPending || alarmOutputActive || spreadActive || dragging || isRecording || talking) {
										if(isRecording){
											ToastUtils.showToastResource(R.string.alertMsg39);
										}
										if (talking) {
											ToastUtils.showToastResource(R.string.stop_talk);
										}
									} else {
										switchWindowLayout(null);
									}
								}
							}
							mode = 0;
							break;
							
						case MotionEvent.ACTION_UP:
							if (dragging) {
								ptzDragState = 1;
								int direction = computePointerDirection(movePoint);
								ptzControl(direction, false);
								hidePointers(true);
								LogHelper.i("dbg_20171115", "还原状态 ");
							} else {
								if (mode == 4) {
									try {
										// A tap while zoomed restores the view and clears the
										// zoomed flag instead of selecting a window.
										if(firstPlayerPending){
											if(videoRenderState.getGlSurfaceView() != null && videoRenderState.getGlSurfaceView().getVisibility() == View.VISIBLE){
												videoRenderState.getYuvRenderer().resetView();
											}
											if(videoRenderState.getYuvRenderer().getViewMode() == 1){
												if(videoRenderState.getYuvRenderer().getDisplayMode() != 1){
													currentWindow = 0;
													lastScale = videoRenderState.getYuvRenderer().scaleX;
												}
											}
										
											videoRenderState.getYuvRenderer().requestRender();
											currentZoom = videoRenderState.getYuvRenderer().scaleY;
											firstPlayerPending = false;
											// Switching can be re-enabled right away when the
											// vertical scale is back at base. The full
											// recomputation below decides the final value.
											if(currentZoom <= videoRenderState.getYuvRenderer().baseScaleY){
												allowPageFlip = true;
											}
											resetSurfaceLayout(currentSurface);
										}else{
											if(viewIdValues.containsKey("" + currentWindowId)){
												int windowIndex = MiscUtils.parseIntOrDefault(viewIdValues.get("" + currentWindowId), -1);
												if (windowIndex != selectedWindow) {
													selectWindow2(windowIndex);
												}else{
													LogHelper.i("dbg_20170719", "同一个窗口被重复点击 " + windowIndex);
												}
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else if (mode == 1) {
									if(videoRenderState.getYuvRenderer().getViewMode() == 1 && videoRenderState.getYuvRenderer().getDisplayMode() == 0 && videoRenderState.getYuvRenderer().scaleX != videoRenderState.getYuvRenderer().baseScaleX){
										// After a drag in curved view with displayMode 0, the
										// rotation limit grows with zoom. scaleX above 4 allows
										// 85, above 3 allows 80, above 2 allows 70, above 1.5
										// allows 60, otherwise 40. The value is recomputed here on
										// every such release.
										if(videoRenderState.getYuvRenderer().scaleX > 4){
											maxScaleFactor = 85;
										}else if(videoRenderState.getYuvRenderer().scaleX > 3){
											maxScaleFactor = 80;
										}else if(videoRenderState.getYuvRenderer().scaleX > 2){
											maxScaleFactor = 70;
										}else if(videoRenderState.getYuvRenderer().scaleX > 1.5){
											maxScaleFactor = 60;
										}else{
											maxScaleFactor = 40;
										}
										
										// yRotation is held within plus or minus the limit. When
										// it had to be held and xRotation also overflows, limits
										// of 70 or more are cut to 40 for xRotation. So at scaleX
										// 2.5, an xRotation of 90 becomes 40, not 70.
										if(videoRenderState.getYuvRenderer().yRotation > maxScaleFactor){
										
											videoRenderState.getYuvRenderer().yRotation = maxScaleFactor;
											if(videoRenderState.getYuvRenderer().xRotation < -maxScaleFactor){
												if(maxScaleFactor >= 70){
													maxScaleFactor = 40;
												}
												videoRenderState.getYuvRenderer().xRotation = -maxScaleFactor;
											}
											if(videoRenderState.getYuvRenderer().xRotation > maxScaleFactor){
												if(maxScaleFactor >= 70){
													maxScaleFactor = 40;
												}
												videoRenderState.getYuvRenderer().xRotation = maxScaleFactor;
											}
										}else if(videoRenderState.getYuvRenderer().yRotation < -maxScaleFactor){
											
											videoRenderState.getYuvRenderer().yRotation = -maxScaleFactor;
											if(videoRenderState.getYuvRenderer().xRotation > maxScaleFactor){
												if(maxScaleFactor >= 70){
													maxScaleFactor = 40;
												}
												videoRenderState.getYuvRenderer().xRotation = maxScaleFactor;
											}
											if(videoRenderState.getYuvRenderer().xRotation < -maxScaleFactor){
												if(maxScaleFactor >= 70){
													maxScaleFactor = 40;
												}
												videoRenderState.getYuvRenderer().xRotation = -maxScaleFactor;
											}
										}else{
											if(videoRenderState.getYuvRenderer().xRotation > maxScaleFactor){
												
												videoRenderState.getYuvRenderer().xRotation = maxScaleFactor;
											}else if(videoRenderState.getYuvRenderer().xRotation < -maxScaleFactor){
												if(maxScaleFactor >= 70){
													maxScaleFactor = 40;
												}
												videoRenderState.getYuvRenderer().xRotation = -maxScaleFactor;
											}
										}
									}
									
									// Outside curved view, the zoomed flag clears after a drag
									// only when back to base scale. While recording, it clears
									// when the surface fits within the pager instead.
									if(videoRenderState.getYuvRenderer().getViewMode() != 1){
										if(!videoRenderState.isRecording()){
											if(videoRenderState.getYuvRenderer().scaleX == videoRenderState.getYuvRenderer().baseScaleX){
												firstPlayerPending = false;
											}
										}else{
											int mWidth = currentSurface.getWidth();
											int height = currentSurface.getHeight();
											if(mWidth <= pagerWidth && height <= frameCount){
												firstPlayerPending = false;
											}
										}
									}
								}
							}

							updateScaling(false);
							allowPageFlip = !firstPlayerPending && !isRecording && !talking && !dragging && !spreadActive && !alarmOutputActive;

							// Positions are zeroed so the next gesture starts without stale
							// coordinates.
							lastTouchY = 0;
							lastTouchX = 0;
							touchStartX = 0;
							touchStartY = 0;
							 
							downPoint.set(0, 0);
							movePoint.set(0, 0);
							mode = 0;
							break;
						default:
							break;
					}
				} else {
						switch (event.getAction() & MotionEvent.ACTION_MASK) {
							case MotionEvent.ACTION_DOWN:
								mode = 4;
								lastTouchY = event.getY();
								lastTouchX = event.getX();
								
								touchStartX = event.getX();
								touchStartY = event.getY();
								break;
							case MotionEvent.ACTION_POINTER_DOWN:
								gestureStartY = getDistance(event);
								mode = 2;
								viewPager.setScaling(false);
								viewPager.setScrollFlags(true, true, true);
								
								LogHelper.i("dbg_20170729", "ACTION_POINTER_DOWN 都设置为true");
								break;
							case MotionEvent.ACTION_MOVE:
								float deltaX = event.getX() - touchStartX;
								float deltaY = event.getY() - touchStartY;

								double sqrt = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
								if (mode == 4) {
									if (Math.abs(sqrt) > 10) {
										mode = 1;
									}
								}
								if (mode == 2) {
										try{
											float maxPinch;
											float newDist = getDistance(event);
											float range = newDist - gestureStartY;
											maxPinch = (float) Math.sqrt(viewPager.getWidth() / 4 * viewPager.getWidth() / 4
													+ viewPager.getHeight() / 4 * viewPager.getHeight() / 4);
											if(Math.abs(range) > (maxPinch / 2)){
												mode = 5;
												// In split view the pinch direction picks the
												// target: spreading sets autoSplit false, pinching
												// in sets it true.
												if (range > 0) {
													autoSplit = false;
												} else {
													autoSplit = true;
												}
											}
										}catch (Exception e) {
											e.printStackTrace();
										}
								} 
								break;
							case MotionEvent.ACTION_POINTER_UP:
								// Here a blocked layout switch is dropped without any toast,
								// unlike the other two branches.
								if (mode == 5 && !alarmOutputActive && !spreadActive && !dragging && !isRecording && !talking) {
									switchWindowLayout(null);
								}
								mode = 0;
								break;
						case MotionEvent.ACTION_UP:
							updateScaling(false);
							mode = 0;
							break;
						default:
							break;
					}
				}
			} else {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						mode = 4;
						
						touchStartX = event.getX();
						touchStartY = event.getY();
						break;
					case MotionEvent.ACTION_MOVE:
						float deltaX = event.getX() - touchStartX;
						float deltaY = event.getY() - touchStartY;

						double sqrt = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
						LogHelper.i("dbg_20170732", "sqrt1 = " + sqrt);
						if (mode == 4) {
							if (Math.abs(sqrt) > 10) {
								mode = 1;
							}
						}
						if (mode == 2) {

							try{

								float maxPinch;
								float newDist = getDistance(event);
								float range = newDist - gestureStartY;
								maxPinch = (float) Math.sqrt(viewPager.getWidth() / 4 * viewPager.getWidth() / 4
										+ viewPager.getHeight() / 4 * viewPager.getHeight() / 4);
								if(Math.abs(range) > (maxPinch / 2)){
									mode = 5;
									if (range > 0) {
										autoSplit = false;
									} else {
										autoSplit = true;
									}
								}
							}catch (Exception e) {
								e.printStackTrace();
							}
						}
						break;
					case MotionEvent.ACTION_POINTER_DOWN:
						gestureStartY = getDistance(event);
						mode = 2;
						viewPager.setScaling(false);
						viewPager.setScrollFlags(true, true, true);
						break;
					case MotionEvent.ACTION_POINTER_UP:
						if (mode == 5) {
							if (alarmOutputActive || spreadActive || dragging || isRecording || talking) {
								if(isRecording){
									ToastUtils.showToastResource(R.string.alertMsg39);
								}
								if (talking) {
									ToastUtils.showToastResource(R.string.stop_talk);
								}
							} else {
								switchWindowLayout(null);
							}
						}
						mode = 0;
						break;
					
					case MotionEvent.ACTION_UP:
						// Only a plain tap selects a window. The view id is looked up as a string
						// key, and a value that does not parse gives -1.
						if(mode == 4 && viewIdValues.containsKey("" + currentWindowId)){
							int windowIndex = MiscUtils.parseIntOrDefault(viewIdValues.get("" + currentWindowId), -1);
							if (windowIndex != selectedWindow) {
								selectWindow2(windowIndex);
							}else{
								LogHelper.i("dbg_20170719", "同一个窗口被重复点击 " + windowIndex);
							}
						}
						updateScaling(false);
						LogHelper.i("dbg_20170729", "ACTION_UP 都设置为true");
						mode = 0;
						break;
					default:
						break;
					}
				}

			// Returning false leaves every event unconsumed, so the view's own touch handling
			// still runs.
			return false;
		}
    }

    private class PlayerListAdapter extends BaseAdapter {
        /**
         * -1 means no item is selected.
         */
        private int selectedIndex = -1;

        public int getCount() {
            return RealPlayerActivity.this.pageViews2.size();
        }

        public Object getItem(int position) {
            return RealPlayerActivity.this.pageViews2.get(position);
        }

        public long getItemId(int position) {
            return (long) position;
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }

        public int getSelectedIndex() {
            return this.selectedIndex;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            // Returns the stored view for this position and ignores convertView, so each position
            // always maps to the same view.
            View itemView = (View) RealPlayerActivity.this.pageViews2.get(position);
            LinearLayout ll_bg = (LinearLayout) itemView.findViewById(R.id.realplayer_ptzbtn_preset);
            TextView tv = (TextView) itemView.findViewById(R.id.realplayer_ptzbtn_preset_tv);
            tv.setText("" + (position + 1));
            ImageView iv = (ImageView) itemView.findViewById(R.id.realplayer_ptzbtn_preset_img);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            VideoRenderState videoRenderState = RealPlayerActivity.this.getCurrentPlayer();
            if (!(videoRenderState == null || videoRenderState.getCallback() == null || videoRenderState.getCallback().getDevice() == null)) {
                // Snapshot key is "<id>_<channel>_<position+1>": type 0 devices use the address,
                // type 2 the domain, others the UUID. For example, channel 3 at position 0 gives
                // "<uuid>_3_1".
                String filename = videoRenderState.getCallback().getDevice().getUuid() + "_" + videoRenderState.getCallback().getChannelNo() + "_" + (position + 1);
                if (videoRenderState.getCallback().getDevice().getDeviceType() == 0) {
                    filename = videoRenderState.getCallback().getDevice().getDeviceMac() + "_" + videoRenderState.getCallback().getChannelNo() + "_" + (position + 1);
                } else if (videoRenderState.getCallback().getDevice().getDeviceType() == 2) {
                    filename = videoRenderState.getCallback().getDevice().getDomain() + "_" + videoRenderState.getCallback().getChannelNo() + "_" + (position + 1);
                }
                Bitmap bitmap = RealPlayerActivity.this.loadSnapshot(filename);
                // A missing snapshot leaves the image as it was, and since item views are reused
                // from pageViews2, an earlier bitmap may still show.
                if (bitmap != null) {
                    iv.setImageBitmap(bitmap);
                }
            }
            // Only non-selected items get the text background color; the selected item keeps
            // whatever background it already has.
            if (this.selectedIndex == position) {
                LogHelper.i("dev_20180104", "选中的item = " + position);
            } else {
                LogHelper.i("dev_20180104", "no = " + position);
                ll_bg.setBackgroundResource(R.color.realplayer_text_back_color);
            }
            return itemView;
        }
    }

    private float touchStartX;

    private float touchStartY;

	private float lastTouchX;

	private float lastTouchY;

	private class PageChangeListener implements IndexViewPager.ChangeViewCallback
	{
		boolean isFlipping = false;
		boolean isLocked = false;
		String lock = new String();


        /**
         * Prepares the neighbouring page after a swipe. All windows are first reset to a gray,
         * empty state; then each window mapped to a channel gets that channel's thumbnail, or its
         * device name and channel number.
         */
        private void refreshSidePages() {
            // Calls on the same listener run one at a time, so two swipes cannot reset and repaint
            // the windows at the same time.
            synchronized (lock) {
                //根据当前页计算上一页，下一页（共缓存5页）
                int pageIndex = viewPager.getCurrentItem() % 5;
                // Pages cycle through 5 cached slots. currentItem 10 gives slot 0, previous 4,
                // next 1; currentItem 14 gives slot 4, previous 3, next 0.
                final int lastPageIndex = (pageIndex - 1) == -1 ? 4 : (pageIndex - 1);
                final int nextPageIndex = (pageIndex + 1) == 5 ? 0 : (pageIndex + 1);

                LogHelper.i("dbg_20170717", "InitView  leftNumber = " + leftNumber);
                // The next page is prepared only while leftNumber is positive; the previous page
                // below depends on leftPages in the same way.
                if (leftNumber > 0) {
                    //把下一页加入缓存
                    bindExtraPage(nextPageIndex);
                    //初始化所有的详细信息界面 imageButton... progressBar 图片 文字
                    for (int i = 1; i <= windowCount; i++) {
                            //刷新按钮
                            if (refreshIdByIndex != null && refreshButtons != null){
                                // Hashtable.get throws NullPointerException on a null key, so
                                // every window index from 1 to windowCount must have an entry in
                                // refreshIdByIndex, and likewise in the other id-by-index maps
                                // used below.
                                ImageButton imageButton = refreshButtons.get(refreshIdByIndex.get(i + ""));
                                if (imageButton != null && imageButton.getVisibility() == View.VISIBLE) {
                                    imageButton.setVisibility(View.GONE);
                                }
                            }
                        if (progressBarKeys != null && progressBars2 != null) {
                            ProgressBar progressBar1 = progressBars2.get(progressBarKeys.get(i + ""));
                                //进度条
                                if (progressBar1 != null && progressBar1.getVisibility() == View.VISIBLE) {
                                    progressBar1.setVisibility(View.GONE);
                                }
                            }
                        if (channelImageKeys != null && channelImages != null) {
                            ImageView imageView = channelImages.get(channelImageKeys.get(i + ""));
                                //背景图片
                                if (imageView != null && imageView.getVisibility() == View.VISIBLE) {
                                    imageView.setVisibility(View.GONE);
                                }
                            }
                        if (detailIdByIndex != null && detailTextViews != null) {
                            TextView textView = detailTextViews.get(detailIdByIndex.get(i + ""));
                                if (textView != null && textView.getVisibility() == View.VISIBLE) {
                                    textView.setText("");
                                    textView.setVisibility(View.GONE);
                                }
                            }
                        if (imageIdByIndex != null && windowImageViews != null) {
                            ImageView imageView1 = windowImageViews.get(imageIdByIndex.get(i + ""));
                                if (imageView1 != null) {
                                    imageView1.setImageBitmap(null);
                                    // Every window is grayed and cleared before the channels are
                                    // painted, so a window that gets no channel below stays blank
                                    // rather than keeping the picture from the old page.
                                    imageView1.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                                    LogHelper.e("dbg_20170806", "灰色  窗口 = " + (i));
                                }
                            }

                        // Every window gets the white border back, including windows that had
                        // another border before the swipe.
                        if (idByWindowIndex != null && idByWindowIndex.containsKey(i + "")) {
                                //设置白色的边框
                                String widowId = idByWindowIndex.get(i + "");
                                if (windowViews.containsKey(widowId)){
                                    windowViews.get(widowId).setBackgroundResource(R.drawable.white_border);
                                }
                            }
                        }

                    // Maps a window index, starting at 1, to a channel key. It stays empty when no
                    // branch below applies, and then only the reset above is visible.
                    HashMap<Integer, String> deviceIdKeyMap = new HashMap<>();
                        // 遍历播放窗口，取最后一个有会话的窗口
                        String ipDeviceChannel = null;
                        for (VideoRenderState playWindow : playWindows) {
                            if (playWindow.getSessionId() > 0) {
                                ipDeviceChannel = playWindow.getDeviceId() + "_" + playWindow.getSessionId();
                        }
                    }
                        //根据通道查找
                        if (ipDeviceChannel != null) {
                            SearchParam searchParam = channelList.get(channelList.size() - 1);
                            // maxPageIndex is the position of the play list's last channel within
                            // all channels. Below it, the next page is taken from the play list;
                            // at it, from all channels.
                            int maxPageIndex = allChannelIndex.get(searchParam.getDevice().getDid() + "_" + searchParam.getChannelNo());
                            // Both lookups unbox an Integer into an int, so the key must be
                            // present or this throws NullPointerException. The key is built as
                            // deviceId + "_" + sessionId here but as host + "_" + channelNo for
                            // maxPageIndex, so the two forms must name the same entries.
                            int myindex = allChannelIndex.get(ipDeviceChannel);
                            if (myindex < maxPageIndex) {
                                LogHelper.i("dbg_20170615", "播放列表内滑动");
                                int oric = channelIndex.get(ipDeviceChannel);
                                // Clamp to the end of the play list: windowCount 4, oric 3 and 10
                                // channels take keys 4 to 7; with only 5 channels, 3 + 4 > 5, so
                                // the last four keys, 2 to 5, are taken instead.
                                if (windowCount + oric > channelMap.size()) {
                                    for (int j = 1; j <= windowCount; j++) {
                                        // deviceKeyByIndex is read as 1-based: with j running from
                                        // 1, size - windowCount + j ends exactly at size.
                                        String deviceKey = deviceKeyByIndex.get(channelList.size() - windowCount + j);
                                        deviceIdKeyMap.put(j, deviceKey);
                                }
                            } else if (windowCount + oric <= channelMap.size()) {
                                    for (int j = 1; j <= windowCount; j++) {
                                        String deviceKey = deviceKeyByIndex.get(oric + j);
                                        deviceIdKeyMap.put(j, deviceKey);
                                    }
                                }
                            } else if (myindex == maxPageIndex) {
                                LogHelper.i("dbg_20170615", "所有通道列表内滑动" + myindex + "_" + maxPageIndex);
                                // Same clamp over the full channel list. windowCount 4, myindex 8
                                // and 10 channels give 10 - 4 + j, that is keys 7 to 10. A myindex
                                // past maxPageIndex matches neither branch and leaves
                                // deviceIdKeyMap empty.
                                if (windowCount + myindex > allChannels.size()) {
                                    for (int j = 1; j <= windowCount; j++) {
                                        String deviceKey = allChannelKeys.get(allChannels.size() - windowCount + j);
                                        deviceIdKeyMap.put(j, deviceKey);
                                }
                            } else if ((windowCount + myindex) <= allChannelMap.size()) {
                                    for (int j = 1; j <= windowCount; j++) {
                                        String deviceKey = allChannelKeys.get(myindex + j);
                                        deviceIdKeyMap.put(j, deviceKey);
                                    }
                                }
                            }
                        //根据通道找对应的图片和背景颜色
                            Iterator<Map.Entry<Integer, String>> iterator = deviceIdKeyMap.entrySet().iterator();
                            while (iterator.hasNext()) {
                                Map.Entry<Integer, String> entry = iterator.next();
                                Integer index = entry.getKey();
                                String deviceKey = entry.getValue();
                                // Views are looked up by the window index, not the channel; a
                                // window whose channel has no SearchParam keeps the reset state.
                                ImageView imageView = windowImageViews.get(imageIdByIndex.get(index + ""));
                                TextView textView = detailTextViews.get(detailIdByIndex.get(index + ""));
                                SearchParam searchParam1 = allChannelMap.get(deviceKey);
                            if (searchParam1 != null) {
                                String uuid = searchParam1.getDevice().getUuid();
                                String devNo = searchParam1.getDevice().getDeviceId();
                                String devName = searchParam1.getDevice().getDeviceFirmware();
                                    int chn = searchParam1.getChannelNo();
                                    String path = "";
                                    // playMode 0 finds the thumbnail by uuid, 1 by device number.
                                    // A device number that does not parse falls back to 0. Any
                                    // other mode leaves path at its initial value.
                                    if (playMode == 0) {
                                    if (uuid != null) {
                                        path = ThumbnailStore.getThumbnailPathByName(uuid, chn);
                                    }
                                } else if (playMode == 1) {
                                    if (devNo != null) {
                                        path = ThumbnailStore.getThumbnailPath(MiscUtils.parseIntOrDefault(devNo, 0), chn);
                                    }
                                }
                                // A null path skips the file check and goes straight to the
                                // name-and-channel text.
                                if (path != null) {
                                    File file = new File(path);
                                    if (file.exists()) {
                                        // The file can exist and still fail to load, so a null
                                        // bitmap falls back to the same text as a missing file.
                                        Bitmap pwiBar = BitmapUtils.loadBitmap(path, RealPlayerActivity.this);
                                        if (pwiBar != null) {
                                        if (imageView != null) {
                                            imageView.setVisibility(View.VISIBLE);
                                            imageView.setImageBitmap(pwiBar);
                                            // FIT_XY stretches the thumbnail to fill the window
                                            // whatever its aspect ratio.
                                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                            if (textView != null) {
                                                textView.setVisibility(View.GONE);
                                            }
                                        } else {
                                            LogHelper.e("dbg", "实时预览，左右滑动的时候 显示背景图的imageView 为空");
                                        }
                                        } else {
                                        // 缩略图加载失败的时候
                                            if (textView != null) {
                                                if (devName != null) {
                                                //设置背景色
                                                if (imageView != null) {
                                                    imageView.setImageBitmap(null);
                                                    imageView.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                                                    LogHelper.e("dbg_20170806", "灰色  窗口 = " + index);
                                                }
                                                    textView.setVisibility(View.VISIBLE);
                                                textView.setText(devName + "\n" + getResources().getText(R.string.home_chn) + " " + chn);
                                                } else {
                                                LogHelper.e("dbg", "实时预览，左右滑动的时候 显示通道的textView 为空");
                                                }
                                            }
                                        }
                                    } else {
                                    //没有缩略图的时候就显示 设备名称
                                        if (textView != null) {
                                            if (devName != null) {
                                                //设置背景色
                                            if (imageView != null) {
                                                imageView.setImageBitmap(null);
                                                imageView.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                                                LogHelper.e("dbg_20170806", "灰色  窗口 = " + index);
                                            }
                                                textView.setVisibility(View.VISIBLE);
                                            textView.setText(devName + "\n" + getResources().getText(R.string.home_chn) + " " + chn);
                                            } else {
                                                LogHelper.e("dbg", "实时预览，左右滑动的时候 显示通道的textView 为空");
                                            }
                                        }
                                    }
                                } else {
                                        // Reached when no thumbnail path could be built for the
                                        // channel.
                                        if (textView != null) {
                                            if (devName != null) {
                                                //设置背景色
                                            if (imageView != null) {
                                                imageView.setImageBitmap(null);
                                                imageView.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                                                LogHelper.e("dbg_20170806", "灰色  窗口 = " + index);
                                            }
                                                textView.setVisibility(View.VISIBLE);
                                            textView.setText(devName + "\n" + getResources().getText(R.string.home_chn) + " " + chn);
                                            } else {
                                                try {
                                                if (imageView != null) {
                                                    imageView.setImageBitmap(null);
                                                    imageView.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                                                }
                                                textView.setVisibility(View.VISIBLE);
                                                // With no device name, only the channel number is
                                                // shown after a blank line, so the text keeps the
                                                // same two-line layout.
                                                textView.setText(" \n" + getResources().getText(R.string.home_chn) + " " + chn);
                                                } catch (Resources.NotFoundException e) {
                                                    e.printStackTrace();
                                                    LogHelper.e("dbg", "异常 = 没有设备名称");
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // Reached when no play window has a session id above 0, so there is no
                            // channel to count the next page from.
                            LogHelper.e("dbg", "显示下一页的通道出错");
                        }
                    }
                LogHelper.i("dbg_20170717", "InitView  rightNumber = " + leftPages);
                // The log labels this count rightNumber, but it is leftPages that gates the
                // previous page.
                if (leftPages > 0) {
                        //把上一页加入缓存
                    bindExtraPage(lastPageIndex);
                    //初始化所有的界面 显示成初始化的界面 详细信息
                    for (int i = 1; i <= windowCount; i++) {
                        //刷新按钮
                            if (refreshIdByIndex != null && refreshButtons != null) {
                                ImageButton imageButton = refreshButtons.get(refreshIdByIndex.get(i + ""));
                                if (imageButton != null && imageButton.getVisibility() == View.VISIBLE) {
                                    imageButton.setVisibility(View.GONE);
                                }
                            }
                        if (progressBarKeys != null && progressBars2 != null) {
                            ProgressBar progressBar1 = progressBars2.get(progressBarKeys.get(i + ""));
                                //进度条
                                if (progressBar1 != null && progressBar1.getVisibility() == View.VISIBLE) {
                                    progressBar1.setVisibility(View.GONE);
                                }
                            }
                        if (channelImageKeys != null && channelImages != null) {
                            ImageView imageView = channelImages.get(channelImageKeys.get(i + ""));
                                //背景图片
                                if (imageView != null && imageView.getVisibility() == View.VISIBLE) {
                                    imageView.setVisibility(View.GONE);
                                }
                            }
                        if (detailIdByIndex != null && detailTextViews != null) {
                            TextView textView = detailTextViews.get(detailIdByIndex.get(i + ""));
                                if (textView != null && textView.getVisibility() == View.VISIBLE) {
                                    textView.setText("");
                                    textView.setVisibility(View.GONE);
                                }
                            }
                        if (imageIdByIndex != null && windowImageViews != null) {
                            ImageView imageView1 = windowImageViews.get(imageIdByIndex.get(i + ""));
                                if (imageView1 != null) {
                                    imageView1.setImageBitmap(null);
                                    imageView1.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                                    LogHelper.e("dbg_20170806", "灰色  窗口 = " + (i));
                                }
                            }

                        if (idByWindowIndex != null && idByWindowIndex.containsKey(i + "")) {
                                //设置白色的边框
                                String widowId = idByWindowIndex.get(i + "");
                                if (windowViews.containsKey(widowId)){
                                    windowViews.get(widowId).setBackgroundResource(R.drawable.white_border);
                                }
                            }
                        }

                        HashMap<Integer, String> deviceIdKeyMap = new HashMap<>();
                        // 遍历播放窗口，取第一个有会话的窗口
                        String ipDeviceChannel = null;
                        for (VideoRenderState playWindow : playWindows) {
                            if (playWindow.getSessionId() > 0) {
                                // No break, so the last window with a live session anchors the
                                // next page; the previous-page block below uses the first one
                                // instead.
                                ipDeviceChannel = playWindow.getDeviceId() + "_" + playWindow.getSessionId();
                                // Stop at the first window with a live session, so the previous
                                // page is counted back from the leftmost playing channel.
                                break;
                            }
                        }
                        //根据通道查找
                        if (ipDeviceChannel != null) {
                            //获取通道列表-0 的 位置
                            SearchParam searchParam = channelList.get(0);
                            // minPageIndex is the position of the play list's first channel within
                            // all channels. Above it, the previous page is taken from the play
                            // list; otherwise, from all channels.
                            int minPageIndex = allChannelIndex.get(searchParam.getDevice().getDid() + "_" + searchParam.getChannelNo());
                            int myindex = allChannelIndex.get(ipDeviceChannel);
                            if (myindex > minPageIndex) {
                                LogHelper.i("dbg_20170615", " 二级列表中滑动 ");
                                int oric = channelIndex.get(ipDeviceChannel);
                                // Clamp to the start of the play list: windowCount 4 and oric 9
                                // take keys 5 to 8 (oric - windowCount + j - 1). With oric 4 or
                                // less, 4 - 4 <= 0, so keys 1 to 4 are taken.
                                if (oric - windowCount <= 0) {
                                    for (int j = 1; j <= windowCount; j++) {
                                        String deviceKey = deviceKeyByIndex.get(j);
                                        deviceIdKeyMap.put(j, deviceKey);
                                }
                            } else if (oric - windowCount > 0) {
                                    for (int j = 1; j <= windowCount; j++) {
                                        String deviceKey = deviceKeyByIndex.get(oric - windowCount + j - 1);
                                        deviceIdKeyMap.put(j, deviceKey);
                                    }
                                }
                            } else {
                                LogHelper.i("dbg_20170615", " 一级列表中滑动 " + myindex + "_" + minPageIndex);
                                if (myindex - windowCount > 0) {
                                    for (int j = 1; j <= windowCount; j++) {
                                        // Same as the play-list case over all channels:
                                        // windowCount 4 and myindex 9 take keys 5 to 8. When
                                        // myindex is 4 or less, the first windowCount keys are
                                        // used.
                                        String deviceKey = allChannelKeys.get(myindex - windowCount + j - 1);
                                        deviceIdKeyMap.put(j, deviceKey);
                                }
                            } else if (myindex - windowCount <= 0) {
                                    for (int j = 1; j <= windowCount; j++) {
                                        String deviceKey = allChannelKeys.get(j);
                                        deviceIdKeyMap.put(j, deviceKey);
                                    }
                                }
                            }
                        }

                        //根据通道找对应的图片和背景色
                        Iterator<Map.Entry<Integer, String>> iterator = deviceIdKeyMap.entrySet().iterator();
                        // This runs even without a live session; deviceIdKeyMap is then empty and
                        // nothing is painted.
                        while (iterator.hasNext()) {
                            Map.Entry<Integer, String> entry = iterator.next();
                            Integer index = entry.getKey();
                            String deviceKey = entry.getValue();
                            ImageView imageView = windowImageViews.get(imageIdByIndex.get(index + ""));
                            TextView textView = detailTextViews.get(detailIdByIndex.get(index + ""));
                            SearchParam searchParam = allChannelMap.get(deviceKey);
                            if (searchParam != null) {
                                //显示图片和背景色
                                String uuid = searchParam.getDevice().getUuid();
                                String devNo = searchParam.getDevice().getDeviceId();
                                String devName = searchParam.getDevice().getDeviceFirmware();
                                int chn = searchParam.getChannelNo();
                                String path = "";
                                if (playMode == 0) {
                                    if (uuid != null) {
                                        path = ThumbnailStore.getThumbnailPathByName(uuid, chn);
                                    }
                            } else if (playMode == 1) {
                                    if (devNo != null) {
                                        path = ThumbnailStore.getThumbnailPath(MiscUtils.parseIntOrDefault(devNo, 0), chn);
                                    }
                                }
                                if (path != null) {
                                    File file = new File(path);
                                    if (file.exists()) {
                                        // 找到缩略图
                                        Bitmap pwiBar = BitmapUtils.loadBitmap(path, RealPlayerActivity.this);
                                        if (pwiBar != null) {
                                        if (imageView != null) {
                                            imageView.setVisibility(View.VISIBLE);
                                            imageView.setImageBitmap(pwiBar);
                                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                            if (textView != null) {
                                                textView.setVisibility(View.GONE);
                                            }
                                        } else {
                                            LogHelper.e("dbg", "实时预览，左右滑动的时候 显示背景图的imageView 为空");
                                        }
                                        } else {
                                        //缩略图加载失败时显示设备名称和通道
                                            if (textView != null) {
                                                if (devName != null) {
                                                //设置背景色
                                                if (imageView != null) {
                                                    imageView.setImageBitmap(null);
                                                    imageView.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                                                    LogHelper.e("dbg_20170806", "灰色  窗口 = " + index);
                                                }
                                                    textView.setVisibility(View.VISIBLE);
                                                textView.setText(devName + "\n" + getResources().getText(R.string.home_chn) + " " + chn);
                                                } else {
                                                LogHelper.e("dbg", "实时预览，左右滑动的时候 显示的通道的信息 为空");
                                                }
                                        } else {
                                            LogHelper.e("dbg", "实时预览，左右滑动的时候 显示通道的textView 为空");
                                        }
                                        }
                                } else {
                                        if (textView != null) {
                                            if (devName != null) {
                                                //设置背景色
                                            if (imageView != null) {
                                                imageView.setImageBitmap(null);
                                                imageView.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                                                LogHelper.e("dbg_20170806", "灰色  窗口 = " + index);
                                            }
                                                textView.setVisibility(View.VISIBLE);
                                            textView.setText(devName + "\n" + getResources().getText(R.string.home_chn) + " " + chn);
                                            } else {
                                                LogHelper.e("dbg", "实时预览，左右滑动的时候 显示的通道的信息 为空");
                                            }
                                        } else {
                                            LogHelper.e("dbg", "实时预览，左右滑动的时候 显示通道的textView 为空");
                                        }
                                    }
                                } else {
                                    if (textView != null) {
                                        if (devName != null) {
                                            //设置背景色
                                            if (imageView != null) {
                                                imageView.setImageBitmap(null);
                                                imageView.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                                                LogHelper.e("dbg_20170806", "灰色  窗口 = " + index);
                                            }
                                            textView.setVisibility(View.VISIBLE);
                                            textView.setText(devName + "\n" + getResources().getText(R.string.home_chn) + " " + chn);
                                        } else {
                                            try {
                                                if (imageView != null) {
                                                    imageView.setImageBitmap(null);
                                                    imageView.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                                                }
                                                textView.setVisibility(View.VISIBLE);
                                                // Unlike the next-page branch, the device-name line
                                                // here is left empty rather than a space.
                                                textView.setText("\n" + getResources().getText(R.string.home_chn) + " " + chn);
                                                LogHelper.e("dbg", "异常 = 没有设备名称");
                                            } catch (Resources.NotFoundException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            } else {
                                LogHelper.e("dbg", "实时预览，左右滑动的时候 通道信息 为空");
                            }
                        }
                    }
            }

        }

        @Override
        public void onSlideStart() {
            // Opens the window in which onPageSelected may act. onScrollIdle closes it again.
            isRefreshing = true;
            // 重置Image类型预览
            for (int i = 1; i <= windowCount; i++) {
                if (null == imageIndexReverse) {
                    continue;
                }
                if (i <= imageIndexReverse.size()) {
                    String key = imageIndexReverse.get("" + i);
                    ImageView imageView = imageViews.get(key);
                    if (null == imageView) {
                        try {
                            LogHelper.e("rpv", "error : 001");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                    imageView.setVisibility(View.VISIBLE);
                    if (playWindows != null && (i - 1) < playWindows.size()) {
                        VideoRenderState videoRenderState = playWindows.get(i - 1);
                        if (videoRenderState != null && videoRenderState.getCallback() != null) {
                            byte[] imageData = videoRenderState.getImageData();
                            int width =  videoRenderState.getWidth();
                            int height =  videoRenderState.getHeight();
                            if (imageData != null && width > 0 && height > 0) {
                                // The last saved frame is shown as a still while the page slides.
                                // A window without a usable frame falls back to the grey surface
                                // colour.
                                Bitmap bitmap = decodeFrameToBitmap(imageData, videoRenderState.getOrientation(), width, height);
                                if (bitmap != null) {
                                    imageView.setImageBitmap(bitmap);
                                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                    LogHelper.i("rpv_20170806", "该窗口正常显示图片 窗口 =" + i);
                                } else {
                                    LogHelper.i("rpv_20170806", "该窗口bmp 图片为空   通道显示灰色 窗口 =" + i);
                                    imageView.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                                }
                            } else {
                                LogHelper.i("rpv_20170806", "该窗口有通道但是 没有保存下来的 图片数据   通道显示灰色  =" + i);
                                imageView.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                            }
                        } else if (videoRenderState != null && videoRenderState.getCallback() == null) {
                            LogHelper.i("rpv_20170810", "该窗口没有通道显示灰色   =" + i);
                            imageView.setImageBitmap(null);
                            imageView.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                        }
                    } else {
                        try {
                            LogHelper.e("rpv", "error : 002");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        @Override
        public void onPageScrolling(int arg0) {
            LogHelper.i("rpv_20170717", "InitView ");
            // Scaling is switched off for the whole scroll and only switched back on in
            // onScrollIdle.
            updateScaling(false);
            if (playWindows != null) {
                int index = 0;
                for (VideoRenderState videoRenderState : playWindows) {
                    index++;
                    if (videoRenderState != null && videoRenderState.getCallback() != null) {
                        SearchParam param = videoRenderState.getCallback();

                        String uuid = param.getDevice().getUuid();
                        String bid = param.getDevice().getDeviceId();
                        int channelNo = param.getChannelNo();
                        String thumbnailPath = "";
                        // Family view looks thumbnails up by device uuid, and local view by the
                        // numeric local id, with 0 when it cannot be parsed. Any other playMode
                        // finds no thumbnail and the window goes grey.
                        if (playMode == 0 && uuid != null) {
                            //家庭视图
                            thumbnailPath = ThumbnailStore.getThumbnailPathByName(uuid, channelNo);
                        } else if (playMode == 1 && bid != null) {
                            //本地视图（实时预览）获取缓存图片的路径
                            thumbnailPath = ThumbnailStore.getThumbnailPath(MiscUtils.parseIntOrDefault(bid, 0), channelNo);
                        }

                        if (thumbnailPath != null) {
                            File mfile = new File(thumbnailPath);
                            if (mfile.exists()) {
                                Bitmap bitmap = BitmapUtils.decodeBitmap(thumbnailPath, RealPlayerActivity.this);
                                if (bitmap != null) {
                                    int byteCount = bitmap.getByteCount();//这张图的字节数
                                    int width = bitmap.getWidth();
                                    int height = bitmap.getHeight();
                                    // copyPixelsToBuffer fills exactly getByteCount() bytes in the
                                    // bitmap's own pixel format. array() then returns the buffer's
                                    // backing array without copying.
                                    ByteBuffer buffer = ByteBuffer.allocate(byteCount);
                                    bitmap.copyPixelsToBuffer(buffer);
                                    byte[] byteArray = buffer.array();
                                    // rgb2yuv output is read as planar 4:2:0, a full Y plane then
                                    // quarter-size U and V planes. For 640x480, lenY = 307200, U
                                    // and V are 76800 bytes each, and V starts at 384000. The
                                    // returned array must hold at least width*height*3/2 bytes or
                                    // the copies below throw.
                                    byte[] bytes = logic.rgb2yuv(byteArray, width, height, 1);
                                    int lenY = width * height;//y大小
                                    byte[] y = new byte[lenY];
                                    byte[] u = new byte[lenY / 4];
                                    byte[] v = new byte[lenY / 4];
                                    System.arraycopy(bytes, 0, y, 0, lenY);
                                    System.arraycopy(bytes, lenY, u, 0, u.length);
                                    System.arraycopy(bytes, lenY / 4 * 5, v, 0, v.length);

                                    videoRenderState.getStreamPlayer().renderFrame(y, u, v, height, width);
                                    if (imageIndexReverse != null && RealPlayerActivity.this.i <= imageIndexReverse.size()) {
                                        // Image views here are found by the callback's page
                                        // number, not by the loop position. The grey branches that
                                        // follow use the same key, except the no-callback branch,
                                        // which falls back to the loop position.
                                        String key = imageIndexReverse.get("" + videoRenderState.getCallback().getPageNo());
                                        ImageView imageView = imageViews.get(key);
                                        if (imageView == null) {
                                            continue;
                                        }
                                        imageView.setImageBitmap(bitmap);
                                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                    }
                                }
                            } else {
                                if (imageIndexReverse != null && index <= imageIndexReverse.size()) {
                                    String key = imageIndexReverse.get("" + videoRenderState.getCallback().getPageNo());
                                    ImageView imageView = imageViews.get(key);
                                    if (imageView == null) {
                                        continue;
                                    }
                                    imageView.setImageBitmap(null);
                                    imageView.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                                }
                            }
                        } else {
                            if (imageIndexReverse != null && index <= imageIndexReverse.size()) {
                                String key = imageIndexReverse.get("" + videoRenderState.getCallback().getPageNo());
                                ImageView imageView = imageViews.get(key);
                                if (imageView == null) {
                                    continue;
                                }
                                imageView.setImageBitmap(null);
                                imageView.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                            }
                        }
                    } else {
                        if (imageIndexReverse != null && index <= imageIndexReverse.size()) {
                            String key = imageIndexReverse.get("" + index);
                            ImageView imageView = imageViews.get(key);
                            if (imageView == null) {
                                continue;
                            }
                            imageView.setImageBitmap(null);
                            imageView.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                        }
                    }
                }
            }

            refreshSidePages();
        }

        @Override
        public void onScrollIdle(int arg0) {
            isScrolling = false;
            for (int i = 1; i <= windowCount; i++) {
                // playWindows must hold at least windowCount entries or get(i - 1) throws. Only
                // windows with error code 1 are blanked to white.
                if (playWindows.get(i - 1).getErrorCode() == 1) {
                    if (null == imageIndexReverse) {
                        continue;
                    }
                    if (i <= imageIndexReverse.size()) {
                        String key = imageIndexReverse.get("" + i);
                        ImageView imageView = imageViews.get(key);
                        if (imageView == null) {
                            continue;
                        }
                        imageView.setImageBitmap(null);
                        imageView.setBackgroundColor(getResources().getColor(R.color.whiteff));
                    }
                }
            }
            isRefreshing = false;
            updateScaling(true);
        }

        @Override
        public void onScrollStart(int arg0, boolean mScrolling) {

            isScrolling = mScrolling;
            try {
                if (isPtzVisible) {
                    // A failure while loading channel config is caught here so that
                    // refreshPreviews below still runs.
                    loadChannelConfig();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The elapsed time of refreshPreviews is logged at error level so it shows up in
            // filtered logs.
            long lTime0 = System.currentTimeMillis();

            refreshSidePages();

            long lTime1 = System.currentTimeMillis();

            LogHelper.e("rpv_20170811", " 时间 = " + (lTime1 - lTime0));
        }

        @Override
        public void onPageSelected(int arg0, boolean mScrolling, boolean mLocked) {
            // scrollLock must be assigned before the first page change, since synchronizing on
            // null throws NullPointerException. isRefreshing is a boxed Boolean and must also be
            // non-null when read here.
            synchronized (scrollLock) {
                // Same % 5 folding as LoopPagerAdapter, so index names one of the five page views,
                // not the raw pager position.
                int index = arg0 % 5;
                isLocked = false;
                isFlipping = false;

                isFlipping = mScrolling;
                isLocked = mLocked;

                // Only a pure flip triggers slideLeft, and only a pure lock triggers
                // refreshWindows. Both flags set, or neither, does nothing, as does any call while
                // isRefreshing is false.
                if (isFlipping && !isLocked && isRefreshing) {
                    slideLeft(index);
                } else if (isLocked && !isFlipping && isRefreshing) {
                    refreshWindows(index);

                }
            }
        }
	}

	private class PlayViewTouchListener implements View.OnTouchListener
	{

		//双击
		long lastDownTime = 0;

		private Lock touchLock = new ReentrantLock();

		@Override
		public boolean onTouch(View view, MotionEvent event)
		{
			Boolean rload = false;
			int id = view.getId();
			int value = MiscUtils.parseIntOrDefault(viewIdValues.get("" + id), -1);
			int action = event.getAction();

			// Masking drops the pointer index, so a second finger arrives as ACTION_POINTER_DOWN
			// rather than an unknown action.
			switch (action & MotionEvent.ACTION_MASK)
			{
				case MotionEvent.ACTION_DOWN:
					LogHelper.i("jhk_20170718", "内 ACTION_DOWN " + value);
					mode = 0;
					// A double tap is a second down within 350 ms on the same view as the previous
					// down; mode 3 marks it until the matching up.
					if (System.currentTimeMillis() - lastDownTime < 350L && view.getId() == currentWindowId)
					{//双击处理事件
						mode = 3;
						rload = true;
						LogHelper.i("jhk_20170718", "内  ACTION_DOWN 双击状态");
					}
					// Updated on every down, so a third quick tap on the same view also counts as
					// a double tap.
					lastDownTime = System.currentTimeMillis();
					currentWindowId = view.getId();
					break;

				case MotionEvent.ACTION_UP:
					LogHelper.i("jhk_20170630", "内 ACTION_UP ");
					if (mode == 3)
					{
						LogHelper.i("jhk_20170630", "内 双击 ");

						touchLock.lock();

						String temp = "" + view.getId();
						if (viewIdValues.containsKey(temp))
						{
							int i = MiscUtils.toIntOrDefault(viewIdValues.get(temp), -1);
							if (i == selectedWindow)
							{
								onWindowDoubleTap(selectedWindow);
							}
						}

						touchLock.unlock();
					}
					else
						LogHelper.i("jhk_20170718", "内 单机 ");

					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					LogHelper.i("jhk_20170811", "内  ACTION_POINTER_DOWN 双击状态" + " = " + event.getPointerCount());
					// A second finger clears the double-tap mark, so a multi-touch gesture never
					// triggers the double-tap action.
					mode = 0;
					break;


			}

			// True only for the down that completes a double tap, consuming it; every other event
			// is left to the view.
			return rload;


		}
	}

    /**
     * 收藏夹列表适配器，选中项高亮显示
     */
    public class FavoritesAdapter extends BaseAdapter {

        String selectedItem;
        List<String> items = new ArrayList<String>();

        public FavoritesAdapter(List<String> items, String selectedItem) {
            this.items = items;
            this.selectedItem = selectedItem;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, so rows that are not selected never carry a
            // stale highlight and need no colour reset.
            convertView = LayoutInflater.from(m_context).inflate(R.layout.add_favorites_item, null);

            TextView textView = (TextView) convertView.findViewById(R.id.add_favorites_item_tv);

            String item = items.get(position);
            textView.setText(items.get(position));
            if (selectedItem != null) {
                if (item != null) {
                    // The selected entry is matched by string equality, so duplicate names are all
                    // highlighted.
                    if (selectedItem.equals(item)) {
                        textView.setTextColor(Color.rgb(255, 255, 255));
                        textView.setBackgroundColor(Color.rgb(0, 160, 234));
                    }
                }

            }

            return convertView;
        }
    }

    int index = 0;

    // 音频相关
    int audioMode = 0;

    private boolean alarmOutputActive = false;

    /**
     * Full-screen backdrop that stays open behind channelPopup. The two popups are wired to close
     * together.
     */
    private PopupWindow streamPopup;

    private boolean isFromHome = false;

    private class ControlClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // 在滚动中不可操作
            if ((viewPager != null) && (viewPager.getScrollingState() == true)) {
                LogHelper.i("dev_20180305", "不可以 return");
                return;
            }
            LogHelper.i("dev_20180305", "可以");

            switch (v.getId()) {
                case R.id.photo_activity_realplayer_01:
                case R.id.realplayer_menu_layout02:
                    VideoRenderState m_currentPlayerCtrl = null;
                    m_currentPlayerCtrl = getCurrentPlayer();
                    OperationLogger.report(OperationType.REAL_SCREENSHOT);
                    if ((m_currentPlayerCtrl != null)
                            && (m_currentPlayerCtrl.getCallback() != null)) {
                    } else {
                        ToastUtils.showToastResource(R.string.playerview_HUDMsg_photoFail);
                        return;
                    }
                    LogHelper.i("dev_20170116", "截图的设备=" + m_currentPlayerCtrl.getDeviceId() + "通道=" + m_currentPlayerCtrl.getCallback().getChannelNo() + "码流=" + m_currentPlayerCtrl.getBufferSize());
                    int did = m_currentPlayerCtrl.getCallback().getDevice().getDid();
                    // The callback's channel number is shifted down by one before querying logic,
                    // so channel 3 is queried as 2.
                    int chn = m_currentPlayerCtrl.getCallback().getChannelNo() - 1;
                    int bs = m_currentPlayerCtrl.getBufferSize();
                    // The screenshot stops here unless logic reports this device, channel and
                    // stream type as playing.
                    if (!logic.getRealPlayState(did, chn, bs).ok) {
                        ToastUtils.showToastResource(R.string.playerview_HUDMsg_photoFail);
                        return;
                    }
                    // Below API 23, permissions are granted at install and no runtime request is
                    // needed. Request code 1 keeps this request apart from recording (0) and talk
                    // (2).
                    if (Build.VERSION.SDK_INT < 23) {
                        audioPermissionGranted = true;
                    } else {
                        if (com.valbevan.vssmobile.utils.PermissionHelper.hasPermission(m_context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            audioPermissionGranted = true;
                        } else {
                            permissionHelper.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1/*REQUEST_SCREENSHOP*/);
                        }
                    }

                    break;
                case R.id.record_activity_realplayer_01:
                case R.id.realplayer_menu_layout01:
                    // Same permission gate as the screenshot, but with request code 0, so
                    // recording only starts once storage access is held.
                    if (Build.VERSION.SDK_INT < 23) {
                        toggleRecording();
                    } else {
                        if (com.valbevan.vssmobile.utils.PermissionHelper.hasPermission(m_context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // 有存储的读写权限
                            toggleRecording();
                        } else {
                            // 没有存储的读写权限
                            permissionHelper.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0/*REQUEST_RECORD*/);
                        }
                    }
                    break;
                case R.id.realplayer_menu_layout03:
                    final VideoRenderState videoRenderState = getCurrentPlayer();
                    if (videoRenderState == null) {
                        return;
                    }

                    View layout2 = getLayoutInflater().inflate(R.layout.select_stream_back, null);
                    // This backdrop is shown before channelPopup so it sits underneath it.
                    streamPopup = new PopupWindow(layout2, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    streamPopup.showAtLocation(layout2, Gravity.BOTTOM, 0, 0);
                    View layout = getLayoutInflater().inflate(R.layout.select_stream, null);
                    // 三个选项时高度为90dp，隐藏一项后为60dp
                    int popWindowHeight = DisplayUtils.dpToPx(m_context, 90.0);
                    final ImageButton btn = (ImageButton) findViewById(R.id.realplayer_menu_btn03);

                    final LinearLayout fluStream = (LinearLayout) layout.findViewById(R.id.flu_stream_layout);
                    final LinearLayout sdStream = (LinearLayout) layout.findViewById(R.id.sd_stream_layout);
                    final LinearLayout hdStream = (LinearLayout) layout.findViewById(R.id.hd_stream_layout);
                    final ImageView fluStreamImg = (ImageView) layout.findViewById(R.id.flu_stream);
                    final ImageView sdStreamImg = (ImageView) layout.findViewById(R.id.sd_stream);
                    final ImageView hdStreamImg = (ImageView) layout.findViewById(R.id.hd_stream);
                    if (videoRenderState.getCallback() != null && videoRenderState.getCallback().getDevice() != null) {
                        // Falling back to hiding standard definition also covers a missing
                        // callback or device (see the else branches), so only a stored true shows
                        // all three options.
                        if (clearStreamSupport.containsKey(videoRenderState.getCallback().getDevice().getDid() + "-" + videoRenderState.getCallback().getChannelNo())) {
                            if (clearStreamSupport.get(videoRenderState.getCallback().getDevice().getDid() + "-" + videoRenderState.getCallback().getChannelNo())) {
                                fluStream.setVisibility(View.VISIBLE);
                                sdStream.setVisibility(View.VISIBLE);
                                hdStream.setVisibility(View.VISIBLE);
                            } else {
                                popWindowHeight = DisplayUtils.dpToPx(m_context, 60.0);
                                fluStream.setVisibility(View.VISIBLE);
                                sdStream.setVisibility(View.GONE);
                                hdStream.setVisibility(View.VISIBLE);
                            }
                        } else {
                            fluStream.setVisibility(View.VISIBLE);
                            sdStream.setVisibility(View.GONE);
                            hdStream.setVisibility(View.VISIBLE);
                            popWindowHeight = DisplayUtils.dpToPx(m_context, 60.0);
                        }
                    } else {
                        fluStream.setVisibility(View.VISIBLE);
                        sdStream.setVisibility(View.GONE);
                        hdStream.setVisibility(View.VISIBLE);
                        popWindowHeight = DisplayUtils.dpToPx(m_context, 60.0);
                    }
                    fluStreamImg.setImageResource(R.drawable.definition_gray);
                    sdStreamImg.setImageResource(R.drawable.definition_sd_gray);
                    hdStreamImg.setImageResource(R.drawable.definition_hd_gray);
                    // 码流类型：1 流畅，4 标清，0 高清
                    if (videoRenderState.getBufferSize() == 1) {
                        fluStreamImg.setImageResource(R.drawable.definition_blue);
                    } else if (videoRenderState.getBufferSize() == 4) {
                        sdStreamImg.setImageResource(R.drawable.definition_sd_blue);
                    } else if (videoRenderState.getBufferSize() == 0) {
                        hdStreamImg.setImageResource(R.drawable.definition_hd_blue);
                    }

                    // Width is twice the button width, and the -width/2 offset below centres it
                    // under the button. For example, a 100px button gives a 200px popup starting
                    // 50px to its left.
                    channelPopup = new PopupWindow(layout, btn.getWidth() * 2, popWindowHeight, true);
                    channelPopup.setFocusable(true);
                    channelPopup.setOutsideTouchable(true);
                    channelPopup.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // Closing the selector also closes the backdrop, so no invisible
                            // full-screen window is left catching touches.
                            streamPopup.dismiss();
                        }
                    });
                    // Any touch on the backdrop dismisses the selector. Returning false lets the
                    // touch continue through normal handling.
                    streamPopup.setTouchInterceptor(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View mainPop, MotionEvent event) {
                            channelPopup.dismiss();
                            return false;
                        }
                    });
                    channelPopup.setTouchInterceptor(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View secondPop, MotionEvent event) {
                            return false;
                        }
                    });
                    channelPopup.setBackgroundDrawable(ContextCompat.getDrawable(m_context, R.drawable.lucency));

                    // Displaying the popup at the specified location, + offsets.
                    channelPopup.showAsDropDown(btn, -btn.getWidth() / 2, 0);

                    fluStream.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The stream codes match the legend above: 1 fluent, 4 standard, 0
                            // high.
                            startRealPlay(1);
                            channelPopup.dismiss();
                        }
                    });

                    sdStream.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startRealPlay(4);
                            channelPopup.dismiss();
                        }
                    });

                    hdStream.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startRealPlay(0);
                            channelPopup.dismiss();
                        }
                    });

                    break;
                case R.id.realplayer_menu_layout04:
                    //点击第四个图标也是消除当前画质图片调整等恢复默认然后启动云台
                    if (isPtzVisible) {
                        normalLayout.setVisibility(View.VISIBLE);
                        imgConfigLayout.setVisibility(View.GONE);
                        menuItem5Button.setImageResource(R.drawable.image_quality_d);
                        menuItem5Text.setTextColor(getResources().getColor(R.color.app_color_gray_02));
                        isPtzVisible = false;
                    }
                    float scale = m_context.getResources().getDisplayMetrics().density;
                    showPtzPanel((LinearLayout) null, false);
                    togglePtz();
                    break;
                case R.id.realplayer_menu_layout05:
                    VideoRenderState m_currentPlayerCtrl1 = getCurrentPlayer();
                    // The image-config panel cannot be toggled while alarm output, spread or
                    // dragging is active.
                    if (alarmOutputActive
                            || spreadActive
                            || dragging) {
                        return;
                    }

                    if (isPtzVisible == false) {
                        // Opening requires a current player with a callback and a device.
                        // Otherwise the click does nothing.
                        if ((m_currentPlayerCtrl1 != null)
                                && (m_currentPlayerCtrl1.getCallback() != null)
                                && (m_currentPlayerCtrl1.getCallback().getDevice() != null)) {
                        } else {
                            return;
                        }
                        normalLayout.setVisibility(View.GONE);
                        imgConfigLayout.setVisibility(View.VISIBLE);
                        menuItem5Button.setImageResource(R.drawable.image_quality_s);
                        menuItem5Text.setTextColor(m_context.getResources().getColor(R.color.app_color_blue_01));
                        loadChannelConfig();

                        isPtzVisible = true;
                    } else {
                        // On close, the bar that was showing before is restored. Dragging is
                        // checked first, then alarm output, and otherwise the normal layout.
                        if (dragging) {
                            controlBar.setVisibility(View.VISIBLE);
                            normalLayout.setVisibility(View.GONE);
                        } else if (alarmOutputActive) {
                            normalLayout.setVisibility(View.GONE);
                            alarmOutputLayout.setVisibility(View.VISIBLE);
                            controlBar.setVisibility(View.GONE);
                        } else {
                            normalLayout.setVisibility(View.VISIBLE);
                        }

                        // Quality settings go back to defaults so the next open starts from
                        // freshly loaded config. The option arrays become empty rather than null.
                        videoStandard = "PAL";
                        height = 0;
                        width = 0;
                        bitRateControl = "";
                        customResolutionName = "";
                        quality = 0;
                        bitRate = 0;
                        resolutionOptions = new String[0];
                        bitRateOptions = new String[0];
                        bitRateMax = 0;
                        bitRateIndex = 0;
                        deviceInfoJson = null;
                        imgConfigLayout.setVisibility(View.GONE);
                        menuItem5Button.setImageResource(R.drawable.image_quality_d);
                        menuItem5Text.setTextColor(getResources().getColor(R.color.app_color_gray_02));
                        isPtzVisible = false;

                    }
                    break;
                case R.id.realplayer_menu_layout06:
                    //点击第6个图标也是消除当前画质图片调整等恢复默认然后启动报警
                    if (isPtzVisible) {
                        normalLayout.setVisibility(View.VISIBLE);
                        imgConfigLayout.setVisibility(View.GONE);
                        menuItem5Button.setImageResource(R.drawable.image_quality_d);
                        menuItem5Text.setTextColor(getResources().getColor(R.color.app_color_gray_02));
                        isPtzVisible = false;
                    }
                    toggleAlarmOutput();
                    break;
                case R.id.realplayer_menu_layout07:
                    //点击第7个分窗图标也是消除当前画质图片调整等恢复默认然后启动分窗
                    if (isPtzVisible) {
                        normalLayout.setVisibility(View.VISIBLE);
                        imgConfigLayout.setVisibility(View.GONE);
                        menuItem5Button.setImageResource(R.drawable.image_quality_d);
                        menuItem5Text.setTextColor(getResources().getColor(R.color.app_color_gray_02));
                        isPtzVisible = false;
                    }
                    toggleSpread();
                    break;
                case R.id.realplayer_menu_layout08:
                case R.id.realplayer_control_audio_01:
                    // Sound toggling needs at least one channel and a current player with a
                    // callback. audioMode flips between 0 (off) and 1 (on).
                    if ((channelList2 == null)
                            || (channelList2.size() == 0)) {
                        return;
                    }

                    if (getCurrentPlayer() == null) {
                        return;
                    }

                    if (getCurrentPlayer().getCallback() == null) {
                        return;
                    }
                    LogHelper.i("dev_20161019", "点击了声音按钮");

                    OperationLogger.report(OperationType.REAL_VOICE);

                    if (audioMode == 0) {
                        showSoundOn();
                        audioMode = 1;
                    } else {
                        showSoundOff();
                        audioMode = 0;
                    }

                    LogHelper.i("dev_20170103", "修改配置中的 声音开关 m_isOpenAudio=" + audioMode);
                    break;
                case R.id.realplayer_menu_layout09:
                    // Talk needs RECORD_AUDIO at runtime on API 23 and above. Request code 2 marks
                    // this request.
                    if (Build.VERSION.SDK_INT < 23) {
                        toggleTalk();
                    } else {
                        // 有无权限 麦克风的读写权限
                        if (com.valbevan.vssmobile.utils.PermissionHelper.hasPermission(m_context, Manifest.permission.RECORD_AUDIO)) {
                            toggleTalk();
                        } else {
                            // 请求麦克风的读写权限
                            permissionHelper.requestPermission(Manifest.permission.RECORD_AUDIO, 2/*REQUEST_TALK_RECORD*/);
                        }
                    }
                    break;
                case R.id.realplayer_menu_layout10:
                case R.id.realplayer_control_favor_01:

                    // The favourite dialog only opens when channels exist and the current player
                    // has a callback. Otherwise the click is ignored.
                    if (channelList2.size() > 0
                            && getCurrentPlayer() != null
                            && getCurrentPlayer().getCallback() != null) {
                        if (channelList2.size() > 0) {
                            OperationLogger.report(OperationType.DEVICE_FAV_CHN);
                            showAddFavoriteDialog();
                        } else {
                            ToastUtils.showToastResource(R.string.home_select_chn);
                        }
                    }

                    break;

                default:
                    break;
            }
        }
    }

    private class ToolbarClickListener implements OnClickListener {
        @Override
        public void onClick(View button) {
            // 按钮tag：1 关闭，2 打开设备选择界面
            switch (MiscUtils.toIntOrDefault(button.getTag(), 0)) {

                case 1:
                    if (talking) { // 在语音对讲时，不允许退出视频界面
                        ToastUtils.showToastResource(R.string.stop_talk);
                        return;
                    }

                    exitPlayer();

                    break;
                case 2:
                    // Opening device selection is blocked during talk and during recording.
                    // Closing (case 1) is blocked only during talk.
                    if (talking) {
                        showMessageDialog(R.string.stop_talk);
                        return;
                    }
                    if (isRecording) {
                        showMessageDialog(R.string.alertMsg19);
                        return;
                    }

                    //加载公共界面   开始
                    if (isPtzVisible) {
                        normalLayout.setVisibility(View.VISIBLE);
                        imgConfigLayout.setVisibility(View.GONE);
                        menuItem5Button.setImageResource(R.drawable.image_quality_d);
                        menuItem5Text.setTextColor(getResources().getColor(R.color.app_color_gray_02));
                        isPtzVisible = false;
                    }//加载公共界面结束

                    // These extras tell DeviceManageActivityTwo which sections to show and that it
                    // was opened from real play.
                    Intent intent = new Intent();
                    intent.setClass(RealPlayerActivity.this, DeviceManageActivityTwo.class);
                    intent.putExtra("fromMainActivity", isFromHome);
                    LogHelper.i("dev_20170111", "isFromHome=" + isFromHome);
                    intent.putExtra("IsRealPlayer", "RealPlayerActivity");

                    intent.putExtra("DevicesList", true);
                    intent.putExtra("DevFavorite", true);
                    intent.putExtra("ChanFavorite", true);
                    intent.putExtra("FavoriteRealPlay", true);
                    intent.putExtra("DevHistory", true);
                    intent.putExtra("IsSingleChannel", false);
                    intent.putExtra("IsSingleDevice", false);

                    // The cast needs channelList's runtime class to implement Serializable,
                    // otherwise it throws ClassCastException. A null list passes the cast
                    // unchanged.
                    intent.putExtra("RealPlayerActivity", (Serializable) channelList);
                    // Request code 3 identifies this screen's result when it comes back.
                    startActivityForResult(intent, 3);
                    System.gc();
                    break;
            }

        }
    }
}
