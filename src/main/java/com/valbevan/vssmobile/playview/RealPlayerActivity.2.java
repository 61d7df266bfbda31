package com.valbevan.vssmobile.playview;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.model.SearchParam;
import com.valbevan.vssmobile.model.VideoRenderState;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.ToastUtils;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;
import com.valbevan.vssmobile.view.LoadingDialog;
import com.valbevan.vssmobile.view.opengl.yuv.YuvFrameRenderer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import org.json.JSONObject;

/**
 * Live-view screen for several playback windows at once. It takes playback and talk callbacks
 * through the listener interfaces, and most of its work arrives as Handler messages that change
 * per-window widgets.
 */
public class RealPlayerActivity extends BaseActivity implements LogicRealPlayListener, LogicTalkListener  {

    private ImageView channel1Icon, channel4Icon, channel9Icon, channel16Icon;
    private TextView stepText;
    private LinearLayout focusPanel, zoomPanel, irisPanel, patternPanel, cruisePanel, presetPanel;
    private ImageView focusUpButton, focusDownButton, zoomUpButton, zoomDownButton, irisUpButton;
    private PlayerListAdapter presetAdapter;
    private SurfaceView mainSurfaceView;
    private LoadingDialog progressDialog;
    private Logic logic;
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

    int audioMode;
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
     * Keyed by "deviceId-channelNo", for example device 7 channel 2 becomes "7-2". Filled only by
     * channelStateHandler.
     */
    private HashMap<String, Boolean> clearStreamSupport = new HashMap<>();
    private int pagerWidth = 0, frameCount = 0;
    private String channelLock = "", channelName = "";

    private ArrayList<FrameLayout> playFrames = new ArrayList<>();
    private ArrayList<FrameLayout> overlayFrames = new ArrayList<>();
    private ArrayList<YuvFrameRenderer> yuvRenderers = new ArrayList<>();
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
                        int handle = player.getCallback().getDevice().getDeviceId();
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
                        int handle = player.getCallback().getDevice().getDeviceId();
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
                        int handle = player.getCallback().getDevice().getDeviceId();
                        int channelNo = player.getCallback().getChannelNo() - 1;
                        logic.ptzCtrlPattern(handle, channelNo, patternPoint, true);
                    }
                    break;

                case R.id.realplayer_ptzbtn_pattern_end:
                    if (player != null && player.getCallback() != null) {
                        int handle = player.getCallback().getDevice().getDeviceId();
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
                        zoomDownButton.setImageResource(R.drawable.realplayer_ptzbtn_subtract_b);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        ptzControl(10, false);
                        zoomDownButton.setImageResource(R.drawable.realplayer_ptzbtn_subtract_g);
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
                            if (n.getCallback().getDevice().getDeviceId() == did && n.getCallback().getChannelNo() == channelNum) {
                                // what == 1 records support as true and overrides an earlier
                                // false.
                                if (msg.what == 1) {
                                    if (!clearStreamSupport.containsKey(n.getCallback().getDevice().getDeviceId()
                                            + "-" + n.getCallback().getChannelNo())) {
                                        clearStreamSupport.put(n.getCallback().getDevice().getDeviceId()
                                                + "-" + n.getCallback().getChannelNo(), true);
                                    } else {
                                        if (!clearStreamSupport
                                                .get(n.getCallback().getDevice().getDeviceId() + "-"
                                                        + n.getCallback().getChannelNo())) {
                                            clearStreamSupport.remove(n.getCallback().getDevice().getDeviceId()
                                                    + "-" + n.getCallback().getChannelNo());

                                            clearStreamSupport.put(n.getCallback().getDevice().getDeviceId()
                                                    + "-" + n.getCallback().getChannelNo(), true);
                                        }

                                    }
                                } else {
                                    // Any other what records false only when there is no entry
                                    // yet, so a channel marked true is never set back to false
                                    // here.
                                    if (!clearStreamSupport.containsKey(n.getCallback().getDevice().getDeviceId()
                                            + "-" + n.getCallback().getChannelNo())) {
                                        clearStreamSupport.put(n.getCallback().getDevice().getDeviceId()
                                                + "-" + n.getCallback().getChannelNo(), false);
                                    }
                                }

                                LogHelper.i("jhk_20171129", "did = " + did + "|| channelNum = " + channelNum
                                        + "|| 支持标清码流 = "
                                        + clearStreamSupport
                                        .get(n.getCallback().getDevice().getDeviceId() + "-"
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
        surfaceVisibilityHandler = new Handler() {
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

}
