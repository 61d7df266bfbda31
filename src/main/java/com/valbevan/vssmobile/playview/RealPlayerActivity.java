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
import com.valbevan.vssmobile.view.WaitingDialog;
import com.valbevan.vssmobile.view.numberpicker.NumberPicker;
import com.valbevan.vssmobile.view.opengl.yuv.YuvFrameRenderer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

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
    private int pagerWidth;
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
    boolean isDragging;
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
    private boolean isPtzVisible;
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
    private TextView dataFlowText;
    private ProgressBar loadingProgress;
    private RelativeLayout ptzLayout;
    private ImageView zoomInImage;
    private ImageView zoomOutImage;
    private ImageView focusNearImage;
    private ImageView focusFarImage;
    private VideoDecoder decoderExtra;
    private AlarmOutAdapter outputChannelAdapter;
    private boolean exiting;
    private ArrayList<View> presetViews;
    private PlayerListAdapter presetAdapter;
    private AlertDialog confirmDialog;
    private LinearLayout topBarLayout;
    private LinearLayout contentLayout;
    private LinearLayout normalLayout;
    private LinearLayout audioLayout;
    private SurfaceView previewSurface;
    private PopupWindow resolutionPopup;
    private PopupWindow qualityPopup;
    private WaitingDialog progressDialog;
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
    /**
     * These are blank finals. The language requires each to be assigned exactly once in every
     * constructor, and the class does not compile otherwise.
     */
    private final int msgConnecting;
    private final int msgConnectSuccess;
    private final int msgConnectFailed;
    private final int msgPlayStart;
    private final int msgPlayStop;
    private final int msgRecordStart;
    private final int msgRecordStop;
    private final int msgTalkStart;
    private final int msgTalkStop;
    private final int msgTalkFailed;
    private final int msgAudioStart;
    private final int msgAudioStop;
    private final int msgSnapshotDone;
    private final int msgSnapshotFailed;
    private final int msgFavorAdded;
    private final int msgFavorFailed;
    private final int msgLoadingShow;
    private final int msgLoadingHide;
    private final int msgRefreshFlow;
    private final int msgUpdateStream;
    private final int msgStreamSwitched;
    private final int msgPtzFailed;
    private final int msgPresetSaved;
    private final int msgPresetFailed;
    private final int msgCruiseStart;
    private final int msgCruiseStop;
    private final int msgAlarmOutLoaded;
    private final int msgAlarmOutFailed;
    private final int msgConfigLoaded;
    private final int msgConfigSaved;
    private final int msgConfigFailed;
    private final int msgDeviceOffline;
    private final int msgLoginSuccess;
    private final int msgLoginFailed;
    private final int msgExitPlay;
    private DeviceUINavigationBar navigationBar;
    private TextView titleText;
    private LinearLayout headerLayout;
    private LinearLayout footerLayout;
    private ImageView fullScreenIcon;
    ImageButton closeButton;
    ImageButton audioButton;
    ImageButton photoButton;
    ImageButton recordButton;
    ImageButton favorButton;
    ImageButton captureButton;
    LinearLayout landscapeToolLayout;
    LinearLayout portraitToolLayout;
    private String[] resolutionOptions;
    private String[] qualityOptions;
    LinearLayout bottomToolLayout;
    boolean isTalking;
    boolean isListening;
    boolean recordState;
    int recordWindow;
    List<SearchParam> channelList;
    List<SearchParam> channelList2;
    List<VideoRenderState> playWindows;
    boolean isMuted;
    AudioTrack audioTrack;
    /**
     * A long, so millisecond timestamps fit without overflow; compare times by subtracting from
     * it.
     */
    long lastRefreshTime;
    private float currentZoom;
    private float currentScale;
    private float defaultScale;
    int mode;
    PointF startPoint;
    PointF midPoint;
    PointF lastPoint;
    float startDistance;
    float maxScaleFactor;
    private AudioRecord audioRecord;
    private boolean isRecording;
    private boolean isSnapshotting;
    private int sdkVersion;
    private int activeWindow;
    private boolean hasRestarted;
    private boolean isFromHome;
    private boolean isNewApi;
    private int screenWidth;
    private int screenHeight;
    private Context m_context;
    private int pageCount;
    private int leftPages;
    private boolean isLandscape;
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
    private List<SearchParam> allChannels;
    private HashMap<String, SearchParam> channelByKey;
    private HashMap<String, Integer> indexByKey;
    private HashMap<Integer, String> keyByIndex;
    List<SearchParam> backupChannelInfos;
    private HashMap<String, SearchParam> backupChannelByKey;
    private HashMap<String, Integer> backupIndexByKey;
    private HashMap<Integer, String> backupKeyByIndex;
    private String scrollLock;
    /**
     * This is a boxed Boolean, so it can be null. Reading it in a plain boolean test unboxes it
     * and throws NullPointerException while it is unset.
     */
    private Boolean isPlayingBack;
    private int presetIndex;
    /**
     * Keys are strings and values are boxed, so a missing key reads back as null rather than
     * false.
     */
    private HashMap<String, Boolean> presetSelection;
    private int frameWidth;
    private int frameHeight;
    private String snapshotPath;
    private String channelLock;
    private ArrayList<FrameLayout> playFrames;
    private ArrayList<FrameLayout> overlayFrames;
    private ArrayList<YuvFrameRenderer> yuvRenderers;
    private int resolutionIndex;
    private int bitRateIndex;
    private JSONObject deviceInfoJson;
    private int height;
    private int width;
    private String bitRateControl;
    private String encodingType;
    private String videoStandard;
    private int quality;
    private String customResolutionName;
    private int bitRate;
    private String[] bitRateControlOptions;
    private String[] bitRateOptions;
    private int bitRateMax;
    private int bitRateMin;
    View.OnClickListener ptzClickListener;
    View.OnClickListener menuClickListener;
    View.OnTouchListener ptzTouchListener;
    private Handler loadingHandler;
    private Handler talkFailHandler;
    private Handler recordHandler;
    private Handler snapshotHandler;
    Handler dataHandler;
    Handler playHandler;
    private int playMode;
    VideoRenderState currentRenderState;
    private boolean isRefreshing;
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
    Hashtable<String, SurfaceView> surfaceViews;
    Hashtable<String, GLSurfaceView> glSurfaceViews;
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
    Hashtable<String, ProgressBar> progressBars;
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
    private Handler uiHandler;
}
