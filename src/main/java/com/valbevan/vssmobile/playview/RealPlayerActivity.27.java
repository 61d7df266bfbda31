package com.valbevan.vssmobile.playview;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.model.OperationType;
import com.valbevan.vssmobile.model.SearchParam;
import com.valbevan.vssmobile.model.VideoRenderState;
import com.valbevan.vssmobile.home.devices.DeviceManageActivityTwo;
import com.valbevan.vssmobile.permission.PermissionHelper;
import com.valbevan.vssmobile.utils.DisplayUtils;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.OperationLogger;
import com.valbevan.vssmobile.utils.ToastUtils;
import com.valbevan.vssmobile.view.IndexViewPager;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;

/**
 * Live-view screen. It receives real-play and talk callbacks from Logic, and routes toolbar and
 * menu clicks through the three listener classes below.
 */
public class RealPlayerActivity extends BaseActivity implements
        LogicRealPlayListener, LogicTalkListener {

    private Logic logic;
    /**
     * Keyed by "deviceId-channelNo", for example "12-3". A true value shows the
     * standard-definition option in the stream popup. A false value or a missing key hides it.
     */
    private HashMap<String, Boolean> clearStreamSupport;

    int index = 0;

    private boolean audioPermissionGranted = false;

    private IndexViewPager viewPager;

    LinearLayout normalLayout;
    LinearLayout controlBar;
    // 画质设置相关
    private int height;
    private int width;
    private int quality;
    private int bitRate;
    private int bitRateMax;
    private int bitRateIndex;
    private String bitRateControl;
    private String customResolutionName;
    private String videoStandard;
    private JSONObject deviceInfoJson;
    private String[] resolutionOptions;
    private String[] bitRateOptions;
    // 音频相关
    int audioMode = 0;
    private boolean dragging = false;
    private boolean alarmOutputActive = false;
    private boolean spreadActive = false;

    boolean isRecording = false;
    private boolean talking = false;

    private boolean isPtzVisible = false;
    private ImageButton menuItem5Button;
    private TextView menuItem5Text;
    /**
     * Full-screen backdrop that stays open behind channelPopup. The two popups are wired to close
     * together.
     */
    private PopupWindow streamPopup;
    private PopupWindow channelPopup; // 清晰度层

    private Context m_context;

    List<SearchParam> channelList;

    List<SearchParam> channelList2;

    private LinearLayout imgConfigLayout;

    private LinearLayout alarmOutputLayout;


    private PermissionHelper permissionHelper;
    private boolean isFromHome = false;


    /**
     * Streams microphone audio to device did in 640-byte chunks for as long as talking stays true.
     * Clearing talking is the only way to end the loop.
     */
    private class TalkRecordThread extends Thread {
        private int did;

        public TalkRecordThread(int did) {
            super();
            this.did = did;
        }

        @Override
        public void run() {
            // Any exception ends the thread. Sending is not retried or restarted.
            try {
                audioRecord.startRecording();
                while (talking) {
                    int bufferReadResult = audioRecord.read(audioBuffer, 0, 640);

                    // Only complete 640-byte reads are sent. Any other result, including a short
                    // read, is dropped, so sendTalkData never gets a partial frame.
                    if (bufferReadResult == 640) { // 每次读取640字节
                        logic.sendTalkData(did, audioBuffer);
                        LogHelper.i("dev_20170327", "发送录音 数据 m_audioData = " + audioBuffer.length);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Layout switching is refused while the pager is scrolling. It is also refused when viewPager
     * is null.
     */
    private class SwitchClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (viewPager != null
                    && viewPager.getScrollingState() == false) {
                switchWindowLayout(v);
                LogHelper.i("dev_20180305", "可以切换");
            } else {
                LogHelper.i("dev_20180305", "不可以切换");
            }
            return;
        }
    }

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
                    int did = m_currentPlayerCtrl.getCallback().getDevice().getId();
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
                        if (clearStreamSupport.containsKey(videoRenderState.getCallback().getDevice().getId() + "-" + videoRenderState.getCallback().getChannelNo())) {
                            if (clearStreamSupport.get(videoRenderState.getCallback().getDevice().getId() + "-" + videoRenderState.getCallback().getChannelNo())) {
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
