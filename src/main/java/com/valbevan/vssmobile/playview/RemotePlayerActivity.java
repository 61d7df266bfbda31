/*
 * Plays a remote multi-window preview from a device through the Logic engine, draws its decoded
 * YUV frames on an OpenGL surface, and turns keypad presses, typed text and touch gestures into
 * keyboard and mouse commands. onCreate restores the last device from SharedPreferences; the
 * device picker returns a new one through onActivityResult, which saves it under the same keys.
 * Frames arrive on the listener callback and reach the renderer under the session's frame lock,
 * while status changes go as numbered messages to uiHandler. Gesture fields are shared by the
 * touch listener, sendClick and touchHandler, which delays single taps so a double tap can cancel
 * them.
 */
package com.valbevan.vssmobile.playview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valbevan.mobilelogic.LOGIC_DEVICE_STATE;
import com.valbevan.mobilelogic.LOGIC_INT;
import com.valbevan.mobilelogic.LOGIC_VFRAME_INFO;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicMultiPreviewListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.common.DialogUtils;
import com.valbevan.vssmobile.database.SettingDBManager;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.home.devices.DeviceManageActivityTwo;
import com.valbevan.vssmobile.model.DeviceEntry;
import com.valbevan.vssmobile.model.OperationType;
import com.valbevan.vssmobile.model.SearchParam;
import com.valbevan.vssmobile.model.VideoRenderState;
import com.valbevan.vssmobile.utils.AppPreferences;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.OperationLogger;
import com.valbevan.vssmobile.utils.ToastUtils;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;
import com.valbevan.vssmobile.view.opengl.yuv.YuvFrameRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;

/**
 * Receives multi-preview frames as a LogicMultiPreviewListener; it is registered with the engine
 * in onCreate and unregistered in exitPlayer.
 */
public class RemotePlayerActivity extends BaseActivity implements LogicMultiPreviewListener {

    /**
     * Engine singleton shared by every preview, keyboard and mouse call below; all of them address
     * the device by deviceHandle.
     */
    Logic logic = Logic.instance();

    /**
     * Byte size of the image buffer given to previewSession once in onCreate.
     */
    private final int yuvBufferSize = 11059200;
    private final int maxPreviewCount = 7;

    /**
     * Preference file chosen by the default-view setting, so each view mode remembers its own last
     * device; the editor writes the device keys that onCreate reads back.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private final int defaultChannel = 5;

    //按钮
    private ImageView channelView1 = null;
    private ImageView channelView4 = null;
    private ImageView channelView9 = null;
    private ImageView channelView16 = null;

    private DeviceUINavigationBar navBar = null;
    View playView = null;
    GLSurfaceView surfaceView = null;
    YuvFrameRenderer yuvRenderer = null;
    VideoRenderState previewSession = null;
    private int selectedWindow = -1;

    TextView deviceNameText = null;
    TextView detailText = null;

    ImageView addButton = null;
    ImageButton refreshButton = null;
    ProgressBar progressBar = null;

    View menu01 = null;
    View menu02 = null;

    View keyUp = null;
    View keyDown = null;
    View keyLeft = null;
    View keyRight = null;
    View keyFn = null;
    View key123 = null;
    View keyEnter = null;
    View keyEsc = null;
    View key1 = null;
    View key2 = null;
    View key3 = null;
    View key4 = null;
    View key5 = null;
    View key6 = null;
    View key7 = null;
    View key8 = null;
    View key9 = null;
    View key0 = null;
    View keyBack = null;
    View key10Plus = null;
    View keyTurnLeft = null;
    View keyTurnRight = null;
    View keyBackspace = null;

    /**
     * Device taken from the most recent picker result; stays null when the device was restored
     * from preferences.
     */
    DeviceEntry selectedDevice = null;
    private String deviceSerial;
    /**
     * Engine id of the current device, from DeviceManager or from the picker; click handlers and
     * the text dialog treat values of 0 or less as no device.
     */
    int deviceHandle; // 设备句柄
    private String deviceName;
    /**
     * Channel index, read from preferences or parsed from the picked device's address (0 when
     * unparseable), and saved back on each valid pick.
     */
    int channel = 0; // 当前通道索引
    /**
     * Last split mode applied by applySplitMode: 1, 4, 9 or 16.
     */
    int splitMode = 0;   // 分屏数: 1/4/9/16
    /**
     * Gates the split buttons; cleared when a split switch starts and set again once it has
     * finished or a preview has started.
     */
    boolean previewReady = false;
    /**
     * Return value of startMultiPreview; negative means the preview failed and is stopped again, 0
     * or more means it is running.
     */
    int multiPreviewStatus;
    /**
     * Held false while a preview start or split switch is running, so switchSplitMode refuses a
     * second request with an alert.
     */
    boolean canSwitchSplit = true;  //用于判断当前是否可切换分屏
    boolean exitBlocked = false;
    /**
     * Set just before finish so late decoder callbacks drop their frames and startPreviewInternal
     * skips starting a new preview.
     */
    boolean exiting = false;

    /**
     * Read from SettingDBManager; when 1, each control button press vibrates for 150 ms.
     */
    int vibrateFlag = 0;    // 操作控件等是否震动

    /**
     * When false, startPreviewInternal reports state -31 instead of starting the preview.
     */
    boolean canPreview = true;
    /**
     * Full surface rectangle, rebuilt on every pre-draw pass and handed to previewSession as its
     * display rect.
     */
    Rect previewRect = null;
    byte[] yuvBuffer = new byte[640 * 480 * 330 / 100];
    Context context = null;

    /**
     * Picker results are appended here on every return and never removed, so only the last element
     * is used as the current selection.
     */
    private List<SearchParam> channelList = new ArrayList<>();

    private AppPreferences appConfig;


    /**
     * Starts at 1, the value of Configuration.ORIENTATION_PORTRAIT, and is replaced in onCreate
     * and on rotation; the keyboard dialog reads it to pick its gravity.
     */
    private int orientation = 1;

    /*键盘*/

    private LinearLayout portKeypad;
    private LinearLayout landKeypad;
    private LinearLayout windowCheck;

    /**
     * True only when getControlAbility reports 1; gates the keyboard dialog, tap clicks and
     * long-press clicks.
     */
    private boolean keyboardEnabled;
    private ImageButton keyboardButtonLand;
    private ImageButton keyboardButtonPort;
    /**
     * Most recently shown keyboard dialog, kept so rotation can resize it and its buttons can
     * dismiss it.
     */
    private AlertDialog keyboardDialog = null;
    private WindowManager windowManager = null;
    /**
     * Display width used as the keyboard dialog's width; refreshed each time the dialog is shown
     * or rotated.
     */
    private int screenWidth = 0;

    /*变焦*/

    private float touchDownY;
    /**
     * touchDownX/Y hold the position of the previous event in the gesture, so drag and pinch
     * deltas are per event rather than from the first touch; lastTouchX/Y hold the last down or up
     * point and are what clicks are sent for.
     */
    private float touchDownX;
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Finger spacing at the last applied pinch step; gets reset after each step so the next delta
     * is incremental.
     */
    private float pinchDistance = 1.0F;
    /**
     * Gesture kind: 0 after a pointer lifts, 1 one-finger touch or drag, 2 pinch, 3 double tap, 4
     * long press; sendClick maps 1, 3 and 4 to mouse buttons.
     */
    private int touchMode;
    /**
     * Compared against zoomLimit while pinching in; the only write in this class resets it to 0.
     */
    private float zoomOffset;

    /**
     * zoomFactor is the running pinch ratio, previousZoomFactor times current over starting
     * spacing, kept at least 1 and saved into previousZoomFactor when a finger lifts.
     */
    private double previousZoomFactor = 1.0;
    /**
     * Scale added to the renderer per pinch-out step, and passed as the step to applyZoomDelta
     * when pinching in.
     */
    private float zoomStep = 0.1F;
    /**
     * Starts at 1.5; on finger up it is recomputed as the rotation clamp from the zoom level, and
     * pinching in compares zoomOffset against it.
     */
    private float zoomLimit = 1.5F;


    private double zoomFactor = 1.0;


    /**
     * Coordinate space clicks are mapped into; pushFrame and the decoder callback use parameters
     * of the same names, so decoded frame sizes never change these two fields.
     */
    private int frameWidth = 8192;
    private int frameHeight = 8192;

    /**
     * Must call requestWindowFeature before setContentView, and must create previewSession before
     * initViews, which hands the GL surface and renderer to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the keyboard dialog's builder; the window feature below only takes effect
        // because it is requested before setContentView.
        this.context = this;
        // 设置当前页面为无title模式
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 消息页面常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 设置界面布局
        setContentView(R.layout.activity_remoteplayer);

        // Registered before any preview starts so the first decoded frames already reach this
        // activity.
        logic.setMultiPreviewListener(this);
        //读取配置数据
        appConfig = AppPreferences.getInstance(this);
        // Same file choice as tmpPrefs below, so the editor writes to the file the next launch
        // reads from.
        if (appConfig.getDefaultView() == 0) {
            prefs = getSharedPreferences("RemotePlayerYUV", Context.MODE_PRIVATE);
        } else {
            prefs = getSharedPreferences("RemotePlayer", Context.MODE_PRIVATE);
        }
        this.prefsEditor = prefs.edit();


        // Always true on a fresh create; the session owns the large image buffer and must exist
        // before initViews attaches the surface and renderer to it.
        if (previewSession == null) {
            previewSession = new VideoRenderState();
            previewSession.setImageData(new byte[yuvBufferSize]);
        }


        this.windowManager = ((WindowManager) getSystemService(Context.WINDOW_SERVICE));
        this.screenWidth = this.windowManager.getDefaultDisplay().getWidth();

        // Orientation is applied after initViews because applyOrientation toggles the views it
        // finds; setLiveUi(true) then shows the idle state with the add button.
        initViews();
        orientation = getResources().getConfiguration().orientation;
        applyOrientation(orientation);
        setLiveUi(true);

        SharedPreferences tmpPrefs;
        if (appConfig.getDefaultView() == 0) {
            tmpPrefs = getSharedPreferences("RemotePlayerYUV", Context.MODE_PRIVATE);
        } else {
            tmpPrefs = getSharedPreferences("RemotePlayer", Context.MODE_PRIVATE);
        }

        // 取出配置文件中保存的设备序列号和通道号
        deviceSerial = tmpPrefs.getString("djLsh", "");
        // No saved device: the screen stays idle with only the add button, and no pre-draw
        // listener or preview is set up.
        if (deviceSerial == null || deviceSerial.equals("")) {
            return;
        }
        // The state is fetched before did is checked; an offline device or an id of 0 or less also
        // leaves the idle screen without a preview.
        int did = DeviceManager.getInstance().getDid(deviceSerial);
        LOGIC_DEVICE_STATE state = new LOGIC_DEVICE_STATE();
        state = logic.getDeviceState(did);
        if (!state.online || did <= 0) {
            return;
        }
        // deviceHandle, channel and name are only taken from preferences once the device is
        // confirmed online.
        deviceHandle = did;
        channel = tmpPrefs.getInt("channel", 0);
        deviceName = tmpPrefs.getString("devName", "");
        deviceNameText.setText(deviceName);

        // 读取操控震动设置
        vibrateFlag = SettingDBManager.getSetting().getEnabled();

        // Returning true lets each draw proceed; the listener runs before every frame, so the
        // display rect follows any size change of the surface, such as after rotation.
        surfaceView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                int w = surfaceView.getMeasuredWidth();
                int h = surfaceView.getMeasuredHeight();
                previewRect = new Rect(0, 0, w, h);
                previewSession.setDisplayRect(previewRect);
                return true;
            }
        });

        // Stream type 0; refreshPreview is the caller that passes 1.
        startPreview(0);
    }


    /**
     * Stops the running preview first, since the picker replaces the device; with deviceHandle
     * still at 0 this also calls stop.
     */
    private void openDevicePicker() {
        if (deviceHandle >= 0) {
            logic.stopMultiPreview(deviceHandle);
        }
        // Mode 0 removes the highlight from all four split buttons.
        updateSplitIcons(0);
        OperationLogger.report(OperationType.DEVICE_REMOTE_PLAYER);
        // 跳转设备
        Intent homeIntent = new Intent();
        homeIntent.setClass(RemotePlayerActivity.this, DeviceManageActivityTwo.class);
        // 添加跳转参数
        homeIntent.putExtra("IsRealPlayer", "RemotePlayerActivity");
        homeIntent.putExtra("DevicesList", true);
        homeIntent.putExtra("DevFavorite", true);
        homeIntent.putExtra("ChanFavorite", false);
        homeIntent.putExtra("FavoriteRealPlay", false);
        homeIntent.putExtra("DevHistory", false);
        homeIntent.putExtra("IsSingleChannel", false);
        homeIntent.putExtra("IsSingleDevice", true);
        // Request code 5 is the only one onActivityResult handles.
        startActivityForResult(homeIntent, 5);
    }


    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or empty result still falls through to the size check below, which
        // resumes the old device when there is one.
        if (requestCode == 5) {
            if (data != null) // 判断是否回传值
            {
                // The picker returns its list under the key carrying this activity's name; a
                // missing or null extra adds nothing.
                List<SearchParam> objList = (List<SearchParam>) data.getSerializableExtra("RemotePlayerActivity");
                if (objList != null) { // 判断回传数据正确
                    channelList.addAll(objList);
                }
            }

            // Uses only the last entry; e.g. after two picks of one device each the list has two
            // entries and the second is played.
            if ((channelList != null) && (0 < channelList.size())) {
                setLiveUi(false);
                this.selectedDevice = channelList.get(channelList.size() - 1).getDevice();
                this.deviceSerial = selectedDevice.getDeviceId();
                this.deviceHandle = selectedDevice.getDid();
                LOGIC_DEVICE_STATE state = new LOGIC_DEVICE_STATE();
                state = logic.getDeviceState(this.deviceHandle);

                // Devices without multi-preview support stop rendering and take the -31 path,
                // which shows a toast and the add button instead of starting a preview.
                if (state.multiPreview) {

                    // The channel comes from the device's address field and the displayed name
                    // from its firmware field; a non-numeric address gives channel 0.
                    this.channel = MiscUtils.parseIntOrDefault(selectedDevice.getDeviceAddress(), 0);
                    this.deviceName = selectedDevice.getDeviceFirmware();
                    deviceNameText.setText(this.deviceName);
                    SearchParam tmpSession = new SearchParam();
                    tmpSession.setChannelNo(channel);
                    tmpSession.setDevice(selectedDevice);
                    previewSession.setCallback(tmpSession);
                    // Saves under the same keys onCreate reads, so the next launch restores this
                    // device; an empty serial is not saved.
                    if ((this.deviceSerial != null) && (!this.deviceSerial.equals(""))) {
                        prefsEditor.putInt("channel", this.channel);
                        prefsEditor.putString("devName", this.deviceName);
                        prefsEditor.putString("djLsh", this.deviceSerial);
                        prefsEditor.commit();
                    }
                } else {
                    previewSession.getStreamPlayer().stopRender();
                    handleZeroChannelState(-31);
                    return;
                }

                // P2P type 1 gets message 6, which clears the status views and shows the
                // not-supported text, and no preview is started.
                if ((selectedDevice != null) && (selectedDevice.getP2pType() == 1)) {
                    MiscUtils.sendEmptyMessageSafe(this.uiHandler, 6);
                    return;
                }

                vibrateFlag = SettingDBManager.getSetting().getEnabled();
                // Same display-rect tracking as in onCreate, now registered for the picked device.
                surfaceView.getViewTreeObserver()
                        .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                int w = surfaceView.getMeasuredWidth();
                                int h = surfaceView.getMeasuredHeight();
                                previewRect = new Rect(0, 0, w, h);
                                previewSession.setDisplayRect(previewRect);
                                return true;
                            }
                        });
                startPreview(0);
            } else if (deviceHandle > 0) {
                startPreview(0);
            }
        }
    }

    /**
     * Binds the views and listeners; depends on previewSession already existing, and leaves both
     * keyboard buttons disabled until a preview reports control ability.
     */
    private void initViews() {
        this.navBar = ((DeviceUINavigationBar) findViewById(R.id.navigation_remoteplayer));

        this.playView = findViewById(R.id.remoteplayer_playview);
        this.surfaceView = ((GLSurfaceView) findViewById(R.id.remoteplayer_surface));
        this.yuvRenderer = new YuvFrameRenderer(surfaceView);
        // OpenGL ES 2 must be requested before setRenderer; WHEN_DIRTY makes the surface draw only
        // on a render request instead of continuously.
        this.surfaceView.setEGLContextClientVersion(2);
        this.surfaceView.setRenderer(this.yuvRenderer);
        this.surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        // The session keeps the surface and renderer so frames pushed through pushFrame and the
        // touch code reach the same renderer.
        this.previewSession.setGlSurfaceView(this.surfaceView);
        this.previewSession.setYuvRenderer(this.yuvRenderer);
        this.surfaceView.setOnTouchListener(new RemotePlayerTouchListener());

        this.deviceNameText = ((TextView) findViewById(R.id.remoteplayer_deviceinfo_txt));

        this.detailText = ((TextView) findViewById(R.id.remoteplayer_detailtext));
        this.addButton = ((ImageView) findViewById(R.id.remoteplayer_add));
        this.refreshButton = ((ImageButton) findViewById(R.id.remoteplayer_refresh));
        this.progressBar = ((ProgressBar) findViewById(R.id.remoteplayer_progress));
        this.menu01 = findViewById(R.id.remoteplayer_menu01);
        this.menu02 = findViewById(R.id.remoteplayer_menu02);

        this.keyUp = findViewById(R.id.remoteplayer_up);
        this.keyDown = findViewById(R.id.remoteplayer_down);
        this.keyLeft = findViewById(R.id.remoteplayer_left);
        this.keyRight = findViewById(R.id.remoteplayer_right);
        this.keyFn = findViewById(R.id.remoteplayer_fn);
        this.key123 = findViewById(R.id.remoteplayer_123);
        this.keyEnter = findViewById(R.id.remoteplayer_enter);
        this.keyEsc = findViewById(R.id.remoteplayer_esc);
        this.key1 = findViewById(R.id.remoteplayer_01);
        this.key2 = findViewById(R.id.remoteplayer_02);
        this.key3 = findViewById(R.id.remoteplayer_03);
        this.key4 = findViewById(R.id.remoteplayer_04);
        this.key5 = findViewById(R.id.remoteplayer_05);
        this.key6 = findViewById(R.id.remoteplayer_06);
        this.key7 = findViewById(R.id.remoteplayer_07);
        this.key8 = findViewById(R.id.remoteplayer_08);
        this.key9 = findViewById(R.id.remoteplayer_09);
        this.key0 = findViewById(R.id.remoteplayer_00);
        this.keyBack = findViewById(R.id.remoteplayer_back);
        this.key10Plus = findViewById(R.id.remoteplayer_10plus);
        this.keyTurnLeft = findViewById(R.id.remoteplayer_turnleft);
        this.keyTurnRight = findViewById(R.id.remoteplayer_turnright);
        this.keyBackspace = findViewById(R.id.remoteplayer_backspace);

        this.channelView1 = ((ImageView) findViewById(R.id.zeroview_control_1));
        this.channelView4 = ((ImageView) findViewById(R.id.zeroview_control_4));
        this.channelView9 = ((ImageView) findViewById(R.id.zeroview_control_9));
        this.channelView16 = ((ImageView) findViewById(R.id.zeroview_control_16));

        // Both navigation buttons share one listener that tells them apart by view tag.
        this.navBar.getBtn_left().setOnClickListener(new RemotePlayerActivity.NavClickListener());

        this.navBar.getBtn_right().setOnClickListener(new RemotePlayerActivity.NavClickListener());

        this.refreshButton.setOnClickListener(new RemotePlayerActivity.RefreshClickListener());
        // One listener serves the portrait keypad, the landscape buttons and the add button; it
        // dispatches by view id.
        RemotePlayerActivity.ControlClickListener contorlListener =
                new RemotePlayerActivity.ControlClickListener();

        this.addButton.setOnClickListener(contorlListener);
        this.keyUp.setOnClickListener(contorlListener);
        this.keyDown.setOnClickListener(contorlListener);
        this.keyLeft.setOnClickListener(contorlListener);
        this.keyRight.setOnClickListener(contorlListener);
        this.keyFn.setOnClickListener(contorlListener);
        this.key123.setOnClickListener(contorlListener);
        this.keyEnter.setOnClickListener(contorlListener);
        this.keyEsc.setOnClickListener(contorlListener);
        this.key1.setOnClickListener(contorlListener);
        this.key2.setOnClickListener(contorlListener);
        this.key3.setOnClickListener(contorlListener);
        this.key4.setOnClickListener(contorlListener);
        this.key5.setOnClickListener(contorlListener);
        this.key6.setOnClickListener(contorlListener);
        this.key7.setOnClickListener(contorlListener);
        this.key8.setOnClickListener(contorlListener);
        this.key9.setOnClickListener(contorlListener);
        this.key0.setOnClickListener(contorlListener);
        this.keyBack.setOnClickListener(contorlListener);
        this.key10Plus.setOnClickListener(contorlListener);
        this.keyTurnLeft.setOnClickListener(contorlListener);
        this.keyTurnRight.setOnClickListener(contorlListener);
        this.keyBackspace.setOnClickListener(contorlListener);

        RemotePlayerActivity.ZeroviewClickListener zeroViewClickListener =
                new RemotePlayerActivity.ZeroviewClickListener();

        this.channelView1.setOnClickListener(zeroViewClickListener);
        this.channelView4.setOnClickListener(zeroViewClickListener);
        this.channelView9.setOnClickListener(zeroViewClickListener);
        this.channelView16.setOnClickListener(zeroViewClickListener);

        this.portKeypad = ((LinearLayout) findViewById(R.id.port_keypress));
        this.landKeypad = ((LinearLayout) findViewById(R.id.land_keypress));
        this.windowCheck = ((LinearLayout) findViewById(R.id.remote_windowcheck));

        ImageButton fnButton = (ImageButton) findViewById(R.id.remote_land_fn);
        fnButton.setOnClickListener(contorlListener);
        ImageButton escButton = (ImageButton) findViewById(R.id.remote_land_esc);
        escButton.setOnClickListener(contorlListener);
        this.keyboardButtonLand = ((ImageButton) findViewById(R.id.remote_land_keyborad));
        this.keyboardButtonLand.setOnClickListener(contorlListener);
        // Disabled here and enabled only in startPreviewInternal when the device reports control
        // ability 1.
        this.keyboardButtonLand.setEnabled(false);

        ImageView upButton = (ImageView) findViewById(R.id.remoteplayer_land_up);
        upButton.setOnClickListener(contorlListener);
        ImageView downButton = (ImageView) findViewById(R.id.remoteplayer_land_down);
        downButton.setOnClickListener(contorlListener);
        ImageView leftButton = (ImageView) findViewById(R.id.remoteplayer_land_left);
        leftButton.setOnClickListener(contorlListener);
        ImageView rightButton = (ImageView) findViewById(R.id.remoteplayer_land_right);
        rightButton.setOnClickListener(contorlListener);
        ImageView enterKeyButton = (ImageView) findViewById(R.id.remoteplayer_land_enter);
        enterKeyButton.setOnClickListener(contorlListener);

        this.keyboardButtonPort = ((ImageButton) findViewById(R.id.remoteplayer_keyboard));
        this.keyboardButtonPort.setOnClickListener(contorlListener);
        this.keyboardButtonPort.setEnabled(false);
    }


    /**
     * Runs on the UI thread; shows alertMsg1 when a start or switch is already in progress,
     * otherwise blocks further split taps and hands the switch to a worker thread.
     */
    public void switchSplitMode(int mode) {
        if (!this.canSwitchSplit) {
            DialogUtils.showAlert(this, R.string.alertMsg1);
            return;
        }

        this.previewReady = false;
        switchSplitModeAsync(mode);
    }

    /**
     * A new thread per request, so the engine call does not block the UI; view changes from it go
     * through uiHandler.
     */
    public void switchSplitModeAsync(int mode) {
        new Thread() {
            @Override
            public void run() {
                applySplitMode(mode);
            }
        }.start();
    }


    /**
     * Runs on the worker thread. Modes other than 1, 4, 9 and 16 leave windowCount at 0 and still
     * reach switchMultiPreview; e.g. mode 9 sends 9 windows.
     */
    private void applySplitMode(int mode) {
        int windowCount = 0; // 设置分屏类型
        switch (mode) {
            case 1:
                windowCount = 1;
                break;
            case 4:
                windowCount = 4;
                break;
            case 9:
                windowCount = 9;
                break;
            case 16:
                windowCount = 16;
                break;
        }

        // Message 1 hides the refresh button before the switch.
        MiscUtils.sendEmptyMessageSafe(this.uiHandler, 1);
        this.canSwitchSplit = false;
        // canSwitchSplit stays false for the length of this call, so switchSplitMode refuses
        // overlapping switches.
        this.logic.switchMultiPreview(this.deviceHandle, windowCount);
        // Message 5 with state 0 goes to handleZeroChannelState, which for a non-negative state
        // only hides the progress bar.
        Message msg = new Message();
        msg.what = 5;
        Bundle data = new Bundle();
        data.putInt("state", 0);
        msg.setData(data);
        MiscUtils.sendMessageSafe(this.uiHandler, msg);

        // The new mode is recorded and the split buttons are released only after the engine call
        // has returned; message 2 then clears progress, refresh and detail text.
        this.splitMode = mode;
        this.previewReady = true;
        MiscUtils.sendEmptyMessageSafe(this.uiHandler, 2); // 清除当前的提示框
        this.canSwitchSplit = true;
    }

    /**
     * Handles key code 4, KEYCODE_BACK, itself: exitPlayer decides whether to finish, and
     * returning false without calling super skips the default back handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == 4) {
            exitPlayer();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void startPreview(int streamType) {
        startPreviewInternal(streamType);
    }

    /**
     * The preview is stopped and the listener cleared before the exitBlocked check, so when exit
     * is refused the activity stays open with no preview running.
     */
    public void exitPlayer() {
        // 判断是否允许退出
        this.logic.stopMultiPreview(this.deviceHandle);
        this.logic.setMultiPreviewListener(null);
        if (this.exitBlocked) {
            DialogUtils.showAlert(this, R.string.alertMsg13);
            return;
        }
        // Set before finish so frames still arriving through onMultiPreviewDecoderYUV are dropped.
        this.exiting = true;
        finish();
    }

    /**
     * Called by the refresh button; stream type 1 distinguishes it from the automatic starts,
     * which pass 0.
     */
    public void refreshPreview() {
        startPreview(1);
    }

    /**
     * Maps the on-screen direction index to an engine key code: 1 up gives 3, 2 down gives 4, 3
     * left gives 5, 4 right gives 6; any other value sends nothing.
     */
    public void sendDirectionKey(int key) {
        switch (key) {
            case 1:
                logic.keyboardControl(deviceHandle, 3);
                break;
            case 2:
                logic.keyboardControl(deviceHandle, 4);
                break;
            case 3:
                logic.keyboardControl(deviceHandle, 5);
                break;
            case 4:
                logic.keyboardControl(deviceHandle, 6);
                break;
        }
    }

    /**
     * Digit d sends key code d + 7, e.g. 0 sends 7 and 5 sends 12; values outside 0 to 9 send
     * nothing.
     */
    public void sendDigitKey(int key) {
        switch (key) {
            case 0:
                logic.keyboardControl(deviceHandle, 7);
                break;
            case 1:
                logic.keyboardControl(deviceHandle, 8);
                break;
            case 2:
                logic.keyboardControl(deviceHandle, 9);
                break;
            case 3:
                logic.keyboardControl(deviceHandle, 10);
                break;
            case 4:
                logic.keyboardControl(deviceHandle, 11);
                break;
            case 5:
                logic.keyboardControl(deviceHandle, 12);
                break;
            case 6:
                logic.keyboardControl(deviceHandle, 13);
                break;
            case 7:
                logic.keyboardControl(deviceHandle, 14);
                break;
            case 8:
                logic.keyboardControl(deviceHandle, 15);
                break;
            case 9:
                logic.keyboardControl(deviceHandle, 16);
                break;
        }
    }

    public void sendFnKey() {
        logic.keyboardControl(deviceHandle, 30);
    }

    public void sendEnterKey() {
        logic.keyboardControl(deviceHandle, 1);

    }

    public void sendEscKey() {
        logic.keyboardControl(deviceHandle, 2);

    }

    public void send10PlusKey() {
        logic.keyboardControl(deviceHandle, 40);

    }

    public void sendTurnLeftKey() {

        logic.keyboardControl(deviceHandle, 38);
    }

    public void sendTurnRightKey() {
        logic.keyboardControl(deviceHandle, 39);
    }

    public void sendBackspaceKey() {
        logic.keyboardControl(deviceHandle, 42);
    }


    /**
     * Reached through uiHandler message 3; non-negative states are only logged, negative ones hide
     * the progress bar and show the matching text, and unlisted negative codes show no text.
     */
    private void handleLoginState(int state) {
        Log.d("VssMobile", "登录状态 = " + state);
        if (state < 0) {
            hideProgress();

            if (state == -1) {
                showDetailText(R.string.playerview_detailtext_P2PError);
            } else if ((state == -2) || (state == -3)) {
                showDetailText(R.string.playerview_detailtext_devFailed);
            } else if (state == -11) {
                showDetailText(R.string.playerview_detailtext_loginFailed);
            } else if (state == -12) {
                showDetailText(R.string.playerview_detailtext_devTimeout);
            } else if (state == -21) {
                showDetailText(R.string.playerview_detailtext_pwdError);
            } else if (state == -22) {
                showDetailText(R.string.playerview_detailtext_devLock);
            } else if (state == -23) {
                showDetailText(R.string.playerview_detailtext_devNoUser);
            } else if (state == -24) {
                showDetailText(R.string.playerview_detailtext_devLogged);
            }
            clearErrorState();
        }
    }

    /**
     * Reached through uiHandler message 4; same shape as handleLoginState, with -2, -3, -11 and
     * -21 all showing the channel-failed text.
     */
    private void handleConnectState(int state) {
        Log.d("VssMobile", "辅连接请求状态 = " + state);
        if (state < 0) {
            hideProgress();

            if (state == -1) {
                showDetailText(R.string.playerview_detailtext_P2PError);
            } else if ((state == -2) || (state == -3)) {
                showDetailText(R.string.playerview_detailtext_chnFailed);
            } else if (state == -11) {
                showDetailText(R.string.playerview_detailtext_chnFailed);
            } else if (state == -12) {
                showDetailText(R.string.playerview_detailtext_chnTimeout);
            } else if (state == -21) {
                showDetailText(R.string.playerview_detailtext_chnFailed);
            }
            clearErrorState();
        }
    }

    private void showNonsupportedError() {
        showDetailText(R.string.playerview_detailtext_devNonsupportRemotePlayer);
    }

    private void clearLoadingState() {
    }

    private void clearErrorState() {
    }

    /**
     * Reached directly from onActivityResult and through message 5; the progress bar is hidden for
     * every state, including success values such as the 0 posted after a split switch.
     */
    private void handleZeroChannelState(int state) {
        Log.d("VssMobile", "请求零通道视频数据状态 = " + state);

        hideProgress();
        if (state < 0) {
            if ((state == -1) || (state == -2) || (state == -11)) {
                showDetailText(R.string.playerview_detailtext_chnFailed);
            } else if (state == -12) {
                showDetailText(R.string.playerview_detailtext_chnTimeout);
            } else if (state == -21) {
                showDetailText(R.string.playerview_detailtext_chnFailed);
            } else if (state == -31) {
                ToastUtils.showToastResource(R.string.playerview_detailtext_devNoRemote);
                this.addButton.setVisibility(View.VISIBLE);
            }
            clearErrorState();
        }
    }

    private void hideProgress() {
        this.progressBar.setVisibility(View.GONE);
    }

    private void hideRefreshButton() {
        this.refreshButton.setVisibility(View.GONE);
    }

    private void showDetailText(int resid) {
        this.detailText.setVisibility(View.VISIBLE);
        this.detailText.setText(resid);
    }

    private void hideDetailText() {
        this.detailText.setVisibility(View.GONE);
    }

    /**
     * true gives the idle screen (add button shown, progress, refresh and detail hidden, session
     * error code 0); false hides the add button for a selected or running device and sets error
     * code 1.
     */
    private void setLiveUi(boolean connecting) {
        if (connecting) {
            addButton.setVisibility(View.VISIBLE);
            hideProgress();
            hideRefreshButton();
            hideDetailText();

            previewSession.setErrorCode(0);
        } else {
            addButton.setVisibility(View.GONE);
            clearLoadingState();
            clearErrorState();

            previewSession.setErrorCode(1);
        }
    }

    /**
     * Called on the UI thread, since it changes the keyboard buttons directly. Blocks split
     * switching for its whole run and always releases it at the end, except on the canPreview
     * early return, which leaves canSwitchSplit false.
     */
    private void startPreviewInternal(int streamType) {
        // Message 1 hides the refresh button while the start is in progress; multiPreviewStatus
        // holds 1 until the engine returns.
        MiscUtils.sendEmptyMessageSafe(this.uiHandler, 1);
        this.canSwitchSplit = false;
        this.multiPreviewStatus = 1;

        // The callback is only set after a valid pick, so a device restored in onCreate skips this
        // step.
        if ((this.previewSession != null) && (this.previewSession.getCallback() != null)) {
            this.previewSession.getCallback().setStreamType(this.deviceHandle);
        }


        // Reports -31 through message 5 instead of starting, which shows the no-remote toast and
        // the add button.
        if (!this.canPreview) {
            Message msg = new Message();
            msg.what = 5;
            Bundle data = new Bundle();
            data.putInt("state", -31);
            msg.setData(data);
            MiscUtils.sendMessageSafe(this.uiHandler, msg);
            return;
        }
        // After exitPlayer the preview is not restarted; only the split lock is released below.
        if (!this.exiting) {
            this.multiPreviewStatus = logic.startMultiPreview(this.deviceHandle, true);

            // Ability value 1 enables both keyboard buttons with the active image; any other value
            // disables them, shows the gray image and turns keyboardEnabled off, which also stops
            // tap and long-press clicks.
            LOGIC_INT ability = new LOGIC_INT();
            logic.getControlAbility(deviceHandle, ability);

            if (ability.value == 1) {
                keyboardEnabled = true;
                keyboardButtonLand.setEnabled(true);
                keyboardButtonPort.setEnabled(true);
                keyboardButtonLand.setImageResource(R.drawable.selector_img_remote_keyboard);
                keyboardButtonPort.setImageResource(R.drawable.selector_img_remote_keyboard);
            } else {
                keyboardEnabled = false;
                keyboardButtonLand.setEnabled(false);
                keyboardButtonPort.setEnabled(false);
                keyboardButtonLand.setImageResource(R.drawable.remote_keyboard_gray);
                keyboardButtonPort.setImageResource(R.drawable.remote_keyboard_gray);
            }

            Log.d("RemotePlayer", "m_status:" + this.multiPreviewStatus);
            // Success switches to the running-device UI, clears the status views through message 2
            // and enables the split buttons.
            if (this.multiPreviewStatus >= 0) {
                setLiveUi(false);
            }
            if (this.multiPreviewStatus >= 0) {
                MiscUtils.sendEmptyMessageSafe(this.uiHandler, 2);
                this.previewReady = true;
            } else {
                // A failed start is stopped at once, so no partly opened preview stays in the
                // engine.
                logic.stopMultiPreview(deviceHandle);
            }
        }
        this.canSwitchSplit = true;
    }


    /**
     * Created while the activity is constructed on the main thread, so its handleMessage runs
     * there; worker threads and engine callbacks use it to change views. Messages 3 to 5 carry
     * their code in the Bundle key "state".
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int state;
            // 1 hides refresh, 2 clears progress, refresh and detail, 3 to 5 route a state code, 6
            // shows the not-supported text, and 7 focuses the EditText passed in obj.
            switch (msg.what) {
                case 1:
                    clearLoadingState();
                    hideRefreshButton();
                    break;
                case 2:

                    hideProgress();
                    hideRefreshButton();
                    hideDetailText();
                    break;
                case 3:
                    int loginState = msg.getData().getInt("state");
                    handleLoginState(loginState);
                    break;
                case 4:
                    state = msg.getData().getInt("state");
                    handleConnectState(state);
                    break;
                case 5:
                    state = msg.getData().getInt("state");
                    handleZeroChannelState(state);
                    break;
                case 6:
                    hideProgress();
                    hideRefreshButton();
                    hideDetailText();
                    showNonsupportedError();
                    break;
                // Posted 300 ms after the keyboard dialog opens so its window exists before the
                // soft keyboard is requested.
                case 7:
                    EditText textView = (EditText) msg.obj;
                    focusInput(textView);
                    break;
            }
        }
    };

    /**
     * Mode 0 shows all four buttons plain; 1, 4, 9 and 16 highlight the matching button with its
     * _c image; other values leave the images unchanged.
     */
    private void updateSplitIcons(int mode) {
        switch (mode) {
            case 0:
                this.channelView1.setImageResource(R.drawable.channelx1);
                this.channelView4.setImageResource(R.drawable.channelx4);
                this.channelView9.setImageResource(R.drawable.channelx9);
                this.channelView16.setImageResource(R.drawable.channelx16);
                break;
            case 1:
                this.channelView1.setImageResource(R.drawable.channelx1_c);
                this.channelView4.setImageResource(R.drawable.channelx4);
                this.channelView9.setImageResource(R.drawable.channelx9);
                this.channelView16.setImageResource(R.drawable.channelx16);
                break;
            default:
                break;
            case 4:
                this.channelView1.setImageResource(R.drawable.channelx1);
                this.channelView4.setImageResource(R.drawable.channelx4_c);
                this.channelView9.setImageResource(R.drawable.channelx9);
                this.channelView16.setImageResource(R.drawable.channelx16);


                break;
            case 9:
                this.channelView1.setImageResource(R.drawable.channelx1);
                this.channelView4.setImageResource(R.drawable.channelx4);
                this.channelView9.setImageResource(R.drawable.channelx9_c);
                this.channelView16.setImageResource(R.drawable.channelx16);
                break;
            case 16:
                this.channelView1.setImageResource(R.drawable.channelx1);
                this.channelView4.setImageResource(R.drawable.channelx4);
                this.channelView9.setImageResource(R.drawable.channelx9);
                this.channelView16.setImageResource(R.drawable.channelx16_c);
                break;
        }
    }

    /**
     * Feeds one decoded frame's three plane segments to the session's player; frameType is passed
     * in but not used here.
     */
    private void pushFrame(VideoRenderState session,
                           byte[] segment1,
                           byte[] segment2,
                           byte[] segment3,
                           int frameWidth,
                           int frameHeight,
                           int frameType) {
        // A frame with zero or negative size keeps the last known size, so it still renders at the
        // previous dimensions.
        if ((frameWidth > 0) && (frameHeight > 0)) {
            session.setGlVideoWidth(frameWidth);
            session.setGlVideoHeight(frameHeight);
        }

        // Nothing is rendered until a positive size has been seen at least once.
        if ((session.getGlVideoWidth() != 0) && (session.getGlVideoHeight() != 0)) {
            // The session's frame lock is held around renderFrame so the frame and its size are
            // handed over without another holder of the lock interleaving.
            Lock frameLock = session.getFrameLock();
            frameLock.lock();
            session.getStreamPlayer().renderFrame(segment1, segment2, segment3,
                    session.getGlVideoWidth(), session.getGlVideoHeight());
            frameLock.unlock();
        }
    }

    /**
     * Engine callback for decoded frames of the current preview; frames arriving after exitPlayer
     * set exiting are dropped.
     */
    @Override
    public void onMultiPreviewDecoderYUV(int deviceHandle, LOGIC_VFRAME_INFO frameInfo, byte[] segment1, byte[] segment2, byte[] segment3) {
        int frameWidth = frameInfo.width;
        int frameHeight = frameInfo.height;
        int frameType = frameInfo.frameType;

        if (this.exiting) {
            return;
        }

        pushFrame(this.previewSession, segment1, segment2, segment3, frameWidth, frameHeight, frameType);
    }

    /**
     * Only logs; the picture reaches the screen solely through the decoded YUV callback above.
     */
    @Override
    public void onMultiPreviewVideo(int deviceHandle, LOGIC_VFRAME_INFO frameInfo, byte[] buffer) {
        Log.i("RemotePlayer", "onMultiPreviewVideo");
    }

    /**
     * Applies the layout for the new orientation before passing the change to the base class.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        applyOrientation(newConfig.orientation);
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Portrait shows the title, navigation bar, portrait keypad and split buttons and leaves
     * fullscreen; any other orientation hides them, shows the landscape keypad and goes
     * fullscreen.
     */
    private void applyOrientation(int newOrientation) {
        if (newOrientation == Configuration.ORIENTATION_PORTRAIT) {
            deviceNameText.setVisibility(View.VISIBLE);
            navBar.setVisibility(View.VISIBLE);
            portKeypad.setVisibility(View.VISIBLE);
            landKeypad.setVisibility(View.GONE);
            windowCheck.setVisibility(View.VISIBLE);
            playView.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_border));
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            navBar.setVisibility(View.GONE);
            deviceNameText.setVisibility(View.GONE);
            portKeypad.setVisibility(View.GONE);
            landKeypad.setVisibility(View.VISIBLE);
            windowCheck.setVisibility(View.GONE);
            playView.setPadding(0, 0, 0, 0);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // A zoomed picture is reset on rotation; the reset only happens when both scales differ
        // from their base values.
        if (previewSession != null) {
            if (previewSession.getYuvRenderer() != null) {
                YuvFrameRenderer rendererRef = previewSession.getYuvRenderer();
                if (rendererRef.scaleX != rendererRef.baseScaleX && rendererRef.scaleY != rendererRef.baseScaleY) {
                    previewSession.getYuvRenderer().resetView();
                }
            }
        }

        // Stored before repositioning so the open dialog and any dialog shown later use the new
        // orientation.
        orientation = newOrientation;
        // An open keyboard dialog is resized to the new full width and moved to the bottom in
        // portrait or the top in landscape; an undefined orientation keeps its old gravity.
        if ((keyboardDialog != null) && (keyboardDialog.isShowing())) {
            this.screenWidth = windowManager.getDefaultDisplay().getWidth();
            Window window = keyboardDialog.getWindow();
            @SuppressWarnings("deprecation")
            WindowManager.LayoutParams layoutParams = window.getAttributes();

            layoutParams.width = screenWidth;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutParams.gravity = Gravity.BOTTOM;
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutParams.gravity = Gravity.TOP;
            }
            window.setAttributes(layoutParams);
        }
    }

    /**
     * Opens a text dialog whose confirm button sends the typed text to the device; built by hand
     * because layout, focus and keyboard flags must be set after show.
     */
    private void showKeyboardDialog() {
        this.screenWidth = windowManager.getDefaultDisplay().getWidth();

        // Uses the stored activity context with the dialog style, so the dialog belongs to this
        // activity's window.
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.remote_keyboard_dialog).create();
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.remote_keyboard_dialog, null);

        final EditText inputText = (EditText) dialogView.findViewById(R.id.input_text);

        // Skipped while finishing, so no dialog is shown on a dying activity; the window setup
        // below still runs on the unshown dialog.
        if (!isFinishing()) {
            dialog.show();
        }

        // Layout changes are made after show, when the window exists with its default attributes;
        // width follows screenWidth and gravity follows orientation.
        Window window = dialog.getWindow();

        @SuppressWarnings("deprecation")
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = screenWidth;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {

            layoutParams.gravity = Gravity.BOTTOM;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            layoutParams.gravity = Gravity.TOP;
        }

        // Keeps the IME from switching to its full-screen extract editor, which would hide the
        // dialog in landscape.
        inputText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        window.setAttributes(layoutParams);
        window.setDimAmount(0.7F);

        // setContentView after show replaces the AlertDialog's default content with the custom
        // layout.
        dialog.setContentView(dialogView);
        // AlertDialog windows block the soft keyboard unless these two flags are cleared, so the
        // EditText could not receive typing without this.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.remote_keyboard_dialog_background));
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        keyboardDialog = dialog;

        // The delayed message 7 lets uiHandler focus the field and open the keyboard after the
        // dialog has been laid out.
        Message msg = new Message();
        msg.obj = inputText;
        msg.what = 7;

        // A 300 ms delay; showing the soft keyboard immediately after show may fail because the
        // field is not yet focused.
        this.uiHandler.sendMessageDelayed(msg, 300L);

        TextView confirmButton = (TextView) dialogView.findViewById(R.id.confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = inputText.getText().toString();
                // Text made only of spaces is ignored; otherwise the untrimmed text is sent. The
                // dialog closes either way.
                if ((!text.trim().equals("")) && (deviceHandle > 0)) {
                    logic.controlTextInput(deviceHandle, text);
                }
                keyboardDialog.dismiss();
            }
        });
        TextView cancelButton = (TextView) dialogView.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyboardDialog.dismiss();
            }
        });
    }

    /**
     * Makes the field focusable in touch mode before requesting focus, since showSoftInput only
     * acts on a focused view.
     */
    private void focusInput(EditText resetText) {
        if (resetText != null) {
            resetText.setFocusable(true);
            resetText.setFocusableInTouchMode(true);
            resetText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(resetText, 0);
        }
    }

    /**
     * Distance between the first two pointers; e.g. (100,100) and (160,180) give dx 60, dy 80 and
     * a result of 100.
     */
    private float getPinchDistance(MotionEvent event) {
        try {
            double distanceX = event.getX(0) - event.getX(1);
            double distanceY = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(distanceX * distanceX + distanceY * distanceY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0.0F;
    }

    /**
     * Maps a touch point on the surface into the fixed 8192 by 8192 device space and sends it as a
     * mouse click. Without zoom it is a plain proportion: on a 1080 px wide view, x 540 becomes
     * 540/1080 × 8192 = 4096.
     */
    private void sendClick(GLSurfaceView surfaceView, float clickX, float clickY, int mode) {
        YuvFrameRenderer renderer = previewSession.getYuvRenderer();

        float originalWidth = surfaceView.getWidth();
        float originalHeight = surfaceView.getHeight();
        // The renderer's current scales and angles describe zoom and pan; the base scales are the
        // unzoomed values.
        float zoomFactorX = ((YuvFrameRenderer) renderer).scaleX;
        float zoomFactorY = ((YuvFrameRenderer) renderer).scaleY;


        // Both deltas are 0 when not zoomed; then fullRatio below is 0, baseX and baseY collapse
        // to 0 or an extreme int, and since the size factor is 0 the pan offsets end up 0.
        float scaleDeltaX = zoomFactorX - ((YuvFrameRenderer) renderer).baseScaleX;
        float scaleDeltaY = zoomFactorY - ((YuvFrameRenderer) renderer).baseScaleY;

        // Half the relative zoom in Y, used as the pan offset base for both axes together with the
        // renderer's angles.
        float scaleRatioY = scaleDeltaY / ((YuvFrameRenderer) renderer).baseScaleY / 2.0F;
        float transformOffsetY = scaleRatioY + ((YuvFrameRenderer) renderer).yAngle;
        float transformOffsetX = scaleRatioY - ((YuvFrameRenderer) renderer).xAngle;

        float scaledWidth = originalWidth;
        float scaledHeight = originalHeight;
        // Each 0.1 of scale above base adds a 10 % growth step, so a delta of about 0.3 makes the
        // virtual size roughly 1.1 × 1.1 × 1.1 = 1.33 times the view.
        if ((scaleDeltaX > 0.0F) && (scaleDeltaY > 0.0F)) {
            for (int i = 0; i < 10.0F * scaleDeltaX; i++) {
                scaledWidth = (float) (scaledWidth + scaledWidth * 0.1D);
                scaledHeight = (float) (scaledHeight + scaledHeight * 0.1D);
            }
        }


        // The pan offsets become a position in device space: offset over full zoom ratio, times
        // frame size.
        float fullRatio = scaleRatioY * 2.0F;
        int baseX = (int) (transformOffsetX / fullRatio * (float) frameWidth);
        int baseY = (int) (transformOffsetY / fullRatio * (float) frameHeight);

        // 放大后可见区域左上角的偏移量
        float finalWidth = (scaledWidth - originalWidth) / scaledWidth * baseX;
        float finalHeight = (scaledHeight - originalHeight) / scaledHeight * baseY;


        // The visible share of the scaled picture times the tap's fraction of the view, plus the
        // pan offset reduced by 1/40 in X and 1/20 in Y.
        int relativeX = (int) (originalWidth / scaledWidth * (clickX / originalWidth) * frameWidth
                + (finalWidth - finalWidth / 40.0F));
        int relativeY = (int) (originalHeight / scaledHeight * (clickY / originalHeight) * frameHeight
                + (finalHeight - finalHeight / 20.0F));

        Log.i("RemotePLayerActivity", "clickVideo()  relativeX： " + relativeX + " relativeY: " + relativeY + " finalWidth: " + finalWidth + " finalHeight: " + finalHeight);

        // touchMode 1 (single tap) sends button 0, 3 (double tap) sends 2 and 4 (long press) sends
        // 1; other modes send nothing.
        if (mode == 1) {
            logic.controlMouseClick(deviceHandle, 0, relativeX, relativeY);

        } else if (mode == 3) {
            logic.controlMouseClick(deviceHandle, 2, relativeX, relativeY);
        } else if (mode == 4) {
            logic.controlMouseClick(deviceHandle, 1, relativeX, relativeY);
        }
    }

    /**
     * True when the pointer stayed within 20 px on both axes and has been down at least the
     * timeout; e.g. down at (100,100), now at (110,105) after 600 ms with 500 ms gives true. The
     * touch listener uses it to detect a long press.
     */
    private boolean isTap(float beginX, float beginY, float endX, float endY, long eventDownTime, long eventTimeUp, long longPrressTimeout) {
        float deltaX = Math.abs(endX - beginX);
        float deltaY = Math.abs(endY - beginY);
        return (deltaX <= 20.0F) && (deltaY <= 20.0F) && (eventTimeUp - eventDownTime >= longPrressTimeout);
    }

    /**
     * Sends tap clicks from the main thread: message 1 is the delayed single tap and 2 the
     * immediate double tap. Both use touchMode and lastTouchX/Y as they are when the message is
     * handled, not when it was posted.
     */
    private Handler touchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    sendClick(surfaceView, lastTouchX, lastTouchY, touchMode);
                    Log.i("RemotePlayerActivity", " onTouch() 单击...");
                    break;
                case 2:
                    sendClick(surfaceView, lastTouchX, lastTouchY, touchMode);
                    Log.i("RemotePlayerActivity", " onTouch() 双击...");
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Drops any zoom or pan when the activity comes back; a failure here is only logged so the
     * restart continues.
     */
    @Override
    protected void onRestart() {
        try {
            if ((previewSession != null) && (previewSession.getYuvRenderer() != null)) {
                this.previewSession.getYuvRenderer().resetView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onRestart();
    }

    /**
     * Only the refresh button is wired to this listener; it restarts the preview with stream type
     * 1.
     */
    private class RefreshClickListener implements View.OnClickListener {
        private RefreshClickListener() {
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.remoteplayer_refresh) {
                refreshPreview();
            }
        }
    }

    /**
     * Split buttons; taps are ignored until a preview is ready and while a switch runs, and
     * require a device handle above 0.
     */
    private class ZeroviewClickListener implements View.OnClickListener {
        private ZeroviewClickListener() {
        }

        @Override
        public void onClick(View v) {
            if (!previewReady) {
                return;
            }

            int id = v.getId();
            switch (id) {
                case R.id.zeroview_control_1:
                    if (deviceHandle > 0) {
                        switchSplitMode(1);
                    }
                    break;
                case R.id.zeroview_control_4:
                    if (deviceHandle > 0) {
                        switchSplitMode(4);
                    }
                    break;
                case R.id.zeroview_control_9:
                    if (deviceHandle > 0) {
                        switchSplitMode(9);
                    }
                    break;
                case R.id.zeroview_control_16:
                    if (deviceHandle > 0) {
                        switchSplitMode(16);
                    }
                    break;
            }
        }
    }

    /**
     * The navigation buttons are told apart by tag: 2 opens the device picker, 1 exits; a missing
     * or non-numeric tag becomes 0 and does nothing.
     */
    private class NavClickListener implements View.OnClickListener {
        private NavClickListener() {
        }

        @Override
        public void onClick(View v) {
            int tag = MiscUtils.toIntOrDefault(v.getTag(), 0);
            switch (tag) {
                case 2:
                    openDevicePicker();
                    break;
                case 1:
                    exitPlayer();
                    break;
            }
        }
    }


    /**
     * One listener for both keypads; portrait and landscape ids of the same key share a case so
     * both layouts send the same command.
     */
    private class ControlClickListener implements View.OnClickListener {
        private ControlClickListener() {
        }

        @Override
        public void onClick(View v) {
            // Pattern {0, 150} with repeat -1 starts at once, vibrates 150 ms and does not repeat.
            if (RemotePlayerActivity.this.vibrateFlag == 1) {
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(new long[]{0L, 150L}, -1);
            }

            int id = v.getId();
            switch (id) {
                case R.id.remoteplayer_up:
                case R.id.remoteplayer_land_up:
                    sendDirectionKey(1);
                    break;
                case R.id.remoteplayer_down:
                case R.id.remoteplayer_land_down:
                    sendDirectionKey(2);
                    break;
                case R.id.remoteplayer_left:
                case R.id.remoteplayer_land_left:
                    sendDirectionKey(3);
                    break;
                case R.id.remoteplayer_right:
                case R.id.remoteplayer_land_right:
                    sendDirectionKey(4);
                    break;
                case R.id.remoteplayer_fn:
                case R.id.remote_land_fn:
                    sendFnKey();
                    break;
                // The 123 and back keys only swap the two keypad pages menu01 and menu02; nothing
                // is sent to the device.
                case R.id.remoteplayer_123:
                    RemotePlayerActivity.this.menu01.setVisibility(View.GONE);
                    RemotePlayerActivity.this.menu02.setVisibility(View.VISIBLE);
                    break;
                case R.id.remoteplayer_enter:
                case R.id.remoteplayer_land_enter:
                    sendEnterKey();
                    break;
                case R.id.remoteplayer_esc:
                case R.id.remote_land_esc:
                    sendEscKey();
                    break;
                case R.id.remoteplayer_01:
                    sendDigitKey(1);
                    break;
                case R.id.remoteplayer_02:
                    sendDigitKey(2);
                    break;
                case R.id.remoteplayer_03:
                    sendDigitKey(3);
                    break;
                case R.id.remoteplayer_04:
                    sendDigitKey(4);
                    break;
                case R.id.remoteplayer_05:
                    sendDigitKey(5);
                    break;
                case R.id.remoteplayer_06:
                    sendDigitKey(6);
                    break;
                case R.id.remoteplayer_07:
                    sendDigitKey(7);
                    break;
                case R.id.remoteplayer_08:
                    sendDigitKey(8);
                    break;
                case R.id.remoteplayer_09:
                    sendDigitKey(9);
                    break;
                case R.id.remoteplayer_10plus:
                    send10PlusKey();
                    break;
                case R.id.remoteplayer_00:
                    sendDigitKey(0);
                    break;
                case R.id.remoteplayer_back:
                    RemotePlayerActivity.this.menu01.setVisibility(View.VISIBLE);
                    RemotePlayerActivity.this.menu02.setVisibility(View.GONE);
                    break;
                case R.id.remoteplayer_turnleft:
                    sendTurnLeftKey();
                    break;
                case R.id.remoteplayer_turnright:
                    sendTurnRightKey();
                    break;
                case R.id.remoteplayer_backspace:
                    sendBackspaceKey();
                    break;
                // Ignored unless the device reported control ability, even though the buttons are
                // also disabled in that case.
                case R.id.remote_land_keyborad:
                case R.id.remoteplayer_keyboard:
                    if (keyboardEnabled) {
                        RemotePlayerActivity.this.showKeyboardDialog();
                    }
                    break;
                case R.id.remoteplayer_add:
                    RemotePlayerActivity.this.openDevicePicker();
                    break;
            }
        }
    }

    /**
     * Turns raw touches on the picture into drag rotation, pinch zoom and tap, double-tap and
     * long-press clicks, using the outer activity's touch fields as shared state.
     */
    private class RemotePlayerTouchListener implements View.OnTouchListener {
        /**
         * longPressFired marks that the current hold passed the long-press test; longPressStarted
         * ensures the long-press click is sent only once per hold. Both reset on finger up.
         */
        private boolean longPressFired = false;
        private boolean longPressStarted = false;

        /**
         * count and the two times track downs for double-tap detection; count is 1 after a first
         * down and goes back to 0 or 1 after the second.
         */
        private int count = 0;
        private long firstTapTime = 0L;
        private long secondTapTime = 0L;
        private final long tapTimeout = 500L;

        private RemotePlayerTouchListener() {
        }

        /**
         * getAction is not masked, so cases compare raw action values including the pointer index
         * bits.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // 0 is ACTION_DOWN, 1 ACTION_UP, 2 ACTION_MOVE, 5 ACTION_POINTER_DOWN and 6
            // ACTION_POINTER_UP for pointer index 0, and 261 is ACTION_POINTER_DOWN for pointer
            // index 1.
            switch (event.getAction()) {
                // A second finger starts a pinch only when the fingers are more than 10 px apart;
                // closer fingers leave the mode unchanged.
                case 261:
                case 5:
                    RemotePlayerActivity.this.touchDownX = event.getX();
                    RemotePlayerActivity.this.touchDownY = event.getY();
                    RemotePlayerActivity.this.pinchDistance = RemotePlayerActivity.this.getPinchDistance(event);
                    if (RemotePlayerActivity.this.pinchDistance > 10.0F) {
                        RemotePlayerActivity.this.touchMode = 2;
                    }
                    break;
                // Lifting a pointer ends the pinch; mode 0 makes following moves neither drag nor
                // zoom.
                case 6:
                    RemotePlayerActivity.this.touchDownX = event.getX();
                    RemotePlayerActivity.this.touchDownY = event.getY();
                    RemotePlayerActivity.this.touchMode = 0;
                    break;
                // Every first finger down starts as a one-finger touch and counts toward
                // double-tap detection.
                case 0:
                    RemotePlayerActivity.this.touchMode = 1;
                    RemotePlayerActivity.this.touchDownX = event.getX();
                    RemotePlayerActivity.this.touchDownY = event.getY();
                    this.count += 1;

                    if (1 == this.count) {
                        this.firstTapTime = System.currentTimeMillis();
                    } else if (2 == this.count) {
                        this.secondTapTime = System.currentTimeMillis();
                        // Second down within 350 ms and within 20 px of the previous down makes a
                        // double tap; e.g. downs at 1000 ms and 1250 ms at the same spot give mode
                        // 3, while 1000 ms and 1500 ms make the second down the new first.
                        if ((this.secondTapTime - this.firstTapTime < 350L) &&
                                (RemotePlayerActivity.this.touchDownX - RemotePlayerActivity.this.lastTouchX <= 20.0F) &&
                                (RemotePlayerActivity.this.touchDownY - RemotePlayerActivity.this.lastTouchY <= 20.0F)) {
                            RemotePlayerActivity.this.touchMode = 3;
                            this.count = 0;
                            this.firstTapTime = 0L;
                        } else {
                            this.firstTapTime = this.secondTapTime;
                            this.count = 1;
                        }
                        this.secondTapTime = 0L;
                    }

                    // The down position becomes the click position and the reference for the tap
                    // and long-press tests.
                    RemotePlayerActivity.this.lastTouchX = RemotePlayerActivity.this.touchDownX;
                    RemotePlayerActivity.this.lastTouchY = RemotePlayerActivity.this.touchDownY;
                    break;
                // Moves apply drag or pinch, then check for a long press; touchDownX/Y are updated
                // at the end so each move uses the delta since the previous event.
                case 2:
                    float dx;
                    if ((RemotePlayerActivity.this.previewSession != null)
                            && (RemotePlayerActivity.this.previewSession.getYuvRenderer() != null)) {
                        YuvFrameRenderer rendererRef = RemotePlayerActivity.this.previewSession.getYuvRenderer();
                        // One finger drags the view by the movement since the last event.
                        if (RemotePlayerActivity.this.touchMode == 1) {

                            float dy = event.getY() - RemotePlayerActivity.this.touchDownY;
                            float dx2 = event.getX() - RemotePlayerActivity.this.touchDownX;
                            rendererRef.applyDragRotation(rendererRef, dx2, dy);
                        } else if (RemotePlayerActivity.this.touchMode == 2) {
                            float currentDistance = RemotePlayerActivity.this.getPinchDistance(event);
                            if (currentDistance > 10.0F) {
                                RemotePlayerActivity.this.zoomFactor = (RemotePlayerActivity.this.previousZoomFactor * (currentDistance / RemotePlayerActivity.this.pinchDistance));
                            }
                            dx = currentDistance - RemotePlayerActivity.this.pinchDistance;
                            if ((dx != 0.0F) && (Math.abs(dx) > 5.0F)) {
                                if (dx > 0.0F) {
                                    // Pinch out adds zoomStep to both scales only while scaleY
                                    // stays below three times its base, then pans by the finger
                                    // movement.
                                    if (rendererRef.scaleY + RemotePlayerActivity.this.zoomStep < rendererRef.baseScaleY * 3.0F) {
                                        rendererRef.scaleX += RemotePlayerActivity.this.zoomStep;
                                        rendererRef.scaleY += RemotePlayerActivity.this.zoomStep;
                                        float dy = event.getY() - RemotePlayerActivity.this.touchDownY;
                                        float dx3 = event.getX() - RemotePlayerActivity.this.touchDownX;
                                        rendererRef.applyDragRotation(rendererRef, dx3, dy);
                                    }
                                } else {
                                    // Pinch in at or below base resets the angles and scales to
                                    // the unzoomed view instead of shrinking further.
                                    if (rendererRef.scaleX <= rendererRef.baseScaleX) {
                                        rendererRef.xAngle = 0.0F;
                                        rendererRef.yAngle = 0.0F;
                                        rendererRef.scaleX = rendererRef.baseScaleX;
                                        rendererRef.scaleY = rendererRef.baseScaleY;
                                    } else {
                                        // When zoomOffset is outside ±zoomLimit and the limit is 3
                                        // or 1.5, the view resets and the offset is cleared before
                                        // the zoom delta is applied.
                                        if ((RemotePlayerActivity.this.zoomOffset > RemotePlayerActivity.this.zoomLimit) ||
                                                (RemotePlayerActivity.this.zoomOffset < -RemotePlayerActivity.this.zoomLimit)) {
                                            if ((RemotePlayerActivity.this.zoomLimit == 3.0F) ||
                                                    (RemotePlayerActivity.this.zoomLimit == 1.5D)) {
                                                rendererRef.xAngle = 0.0F;
                                                rendererRef.yAngle = 0.0F;
                                                rendererRef.scaleX = rendererRef.baseScaleX;
                                                rendererRef.scaleY = rendererRef.baseScaleY;
                                                RemotePlayerActivity.this.zoomOffset = 0.0F;
                                            }
                                        }
                                        rendererRef.applyZoomDelta(rendererRef, dx, RemotePlayerActivity.this.zoomStep);
                                    }
                                }
                                // The new spacing becomes the reference so the next step measures
                                // only further movement; requestRender is needed because the
                                // surface only draws when asked.
                                RemotePlayerActivity.this.pinchDistance = RemotePlayerActivity.this.getPinchDistance(event);
                                rendererRef.requestRender();
                            }
                        }


                        // The long-press test runs until it succeeds once per hold and not during
                        // a double tap; it measures from the last down point and the event's down
                        // time with 500 ms.
                        if ((!this.longPressFired) && (RemotePlayerActivity.this.touchMode != 3)) {
                            this.longPressFired = RemotePlayerActivity.this.isTap(RemotePlayerActivity.this.lastTouchX,
                                    RemotePlayerActivity.this.lastTouchY, event.getX(), event.getY(),
                                    event.getDownTime(), event.getEventTime(), 500L);
                        }
                        // A long press sends its click at once while the finger is still down, but
                        // not during a pinch or without control ability.
                        if ((this.longPressFired) && (!this.longPressStarted) &&
                                (RemotePlayerActivity.this.touchMode != 2) && (RemotePlayerActivity.this.keyboardEnabled)) {
                            this.longPressStarted = true;
                            RemotePlayerActivity.this.touchMode = 4;
                            RemotePlayerActivity.this.sendClick(RemotePlayerActivity.this.surfaceView, RemotePlayerActivity.this.lastTouchX,
                                    RemotePlayerActivity.this.lastTouchY, RemotePlayerActivity.this.touchMode);
                            Log.i("RemotePlayerActivity", " onTouch() 长按...");
                        }
                    }


                    // Stored after the long-press check so the next move's delta starts from this
                    // event.
                    RemotePlayerActivity.this.touchDownX = event.getX();
                    RemotePlayerActivity.this.touchDownY = event.getY();
                    // Keeps the pinch ratio from going below 1.
                    if (RemotePlayerActivity.this.zoomFactor < 1.0D) {
                        RemotePlayerActivity.this.zoomFactor = 1.0D;
                    }


                    break;
                // Finger up clamps the rotation, saves the zoom ratio and decides whether the
                // touch was a tap.
                case 1:
                    if ((RemotePlayerActivity.this.previewSession != null)
                            && (RemotePlayerActivity.this.previewSession.getYuvRenderer() != null)) {
                        YuvFrameRenderer rendererRef = RemotePlayerActivity.this.previewSession.getYuvRenderer();

                        // Only for view mode 1 with display mode 0, as the renderer reports them.
                        if ((rendererRef.getViewMode() == 1) && (rendererRef.getDisplayMode() == 0)) {

                            // Rotation limit by zoom: scaleX above 4 gives 85, above 3 gives 80,
                            // above 2 gives 70, above 1.5 gives 60, else 40.
                            if (rendererRef.scaleX > 4.0F) {
                                RemotePlayerActivity.this.zoomLimit = 85.0F;
                            } else if (rendererRef.scaleX > 3.0F) {
                                RemotePlayerActivity.this.zoomLimit = 80.0F;
                            } else if (rendererRef.scaleX > 2.0F) {
                                RemotePlayerActivity.this.zoomLimit = 70.0F;
                            } else if (rendererRef.scaleX > 1.5D) {
                                RemotePlayerActivity.this.zoomLimit = 60.0F;
                            } else {
                                RemotePlayerActivity.this.zoomLimit = 40.0F;
                            }
                            // yRotation is clamped to ±zoomLimit, then xRotation; when the limit
                            // was 70 or more, clamping X first lowers it to 40. E.g. scaleX 2.5
                            // gives 70, yRotation 90 becomes 70, xRotation -75 becomes -40.
                            if (rendererRef.yRotation > RemotePlayerActivity.this.zoomLimit) {
                                rendererRef.yRotation = RemotePlayerActivity.this.zoomLimit;
                                if (rendererRef.xRotation < -RemotePlayerActivity.this.zoomLimit) {
                                    if (RemotePlayerActivity.this.zoomLimit >= 70.0F) {
                                        RemotePlayerActivity.this.zoomLimit = 40.0F;
                                    }
                                    rendererRef.xRotation = (-RemotePlayerActivity.this.zoomLimit);
                                }
                                if (rendererRef.xRotation > RemotePlayerActivity.this.zoomLimit) {
                                    if (RemotePlayerActivity.this.zoomLimit >= 70.0F) {
                                        RemotePlayerActivity.this.zoomLimit = 40.0F;
                                    }
                                    rendererRef.xRotation = RemotePlayerActivity.this.zoomLimit;
                                }
                            } else if (rendererRef.yRotation < -RemotePlayerActivity.this.zoomLimit) {
                                rendererRef.yRotation = (-RemotePlayerActivity.this.zoomLimit);
                                if (rendererRef.xRotation > RemotePlayerActivity.this.zoomLimit) {
                                    if (RemotePlayerActivity.this.zoomLimit >= 70.0F) {
                                        RemotePlayerActivity.this.zoomLimit = 40.0F;
                                    }
                                    rendererRef.xRotation = RemotePlayerActivity.this.zoomLimit;
                                }
                                if (rendererRef.xRotation < -RemotePlayerActivity.this.zoomLimit) {
                                    if (RemotePlayerActivity.this.zoomLimit >= 70.0F) {
                                        RemotePlayerActivity.this.zoomLimit = 40.0F;
                                    }
                                    rendererRef.xRotation = (-RemotePlayerActivity.this.zoomLimit);
                                }
                            } else {
                                if (rendererRef.xRotation > RemotePlayerActivity.this.zoomLimit)
                                    rendererRef.xRotation = RemotePlayerActivity.this.zoomLimit;
                                else if (rendererRef.xRotation < -RemotePlayerActivity.this.zoomLimit) {
                                    if (RemotePlayerActivity.this.zoomLimit >= 70.0F) {
                                        RemotePlayerActivity.this.zoomLimit = 40.0F;
                                    }
                                    rendererRef.xRotation = (-RemotePlayerActivity.this.zoomLimit);
                                }
                            }
                        }
                    }
                    // The next pinch starts from the ratio reached in this gesture.
                    RemotePlayerActivity.this.previousZoomFactor = RemotePlayerActivity.this.zoomFactor;


                    float upX = event.getX();
                    float upY = event.getY();
                    // The up point is compared with the last down point; afterwards it becomes the
                    // new last point and the click position.
                    float xOffset = Math.abs(upX - RemotePlayerActivity.this.lastTouchX);
                    float yOffset = Math.abs(upY - RemotePlayerActivity.this.lastTouchY);
                    RemotePlayerActivity.this.lastTouchX = upX;
                    RemotePlayerActivity.this.lastTouchY = upY;

                    // A tap needs an up within 20 px of the down, control ability, and no long
                    // press in this hold.
                    if ((xOffset <= 20.0F) && (yOffset <= 20.0F) &&
                            (RemotePlayerActivity.this.keyboardEnabled) && (!this.longPressFired)) {
                        // The second up of a double tap cancels the single tap the first up posted
                        // and sends the double tap at once.
                        if (RemotePlayerActivity.this.touchMode == 3) {
                            RemotePlayerActivity.this.touchHandler.removeMessages(1);
                            RemotePlayerActivity.this.touchHandler.sendEmptyMessage(2);
                        } else {
                            // A single tap waits 400 ms so a following double tap can remove it;
                            // e.g. ups at t and t+300 ms send only the double tap.
                            RemotePlayerActivity.this.touchHandler.sendEmptyMessageDelayed(1, 400L);
                        }
                    }
                    // Clears the long-press flags only after a hold in which one fired, so the
                    // next hold can fire again.
                    if (this.longPressFired) {
                        this.longPressFired = false;
                        this.longPressStarted = false;
                    }
                    RemotePlayerActivity.this.touchDownX = event.getX();
                    RemotePlayerActivity.this.touchDownY = event.getY();
            }

            // Consumes every event so the surface keeps receiving the rest of each gesture.
            return true;
        }
    }
}
