/*
 * Screen for live video playback and two-way talk: it acts as the listener for both real-play and
 * talk callbacks from Logic, and keeps picture-quality, recording, talk and pan-tilt-zoom state in
 * fields. During talk, TalkRecordThread reads microphone audio into a shared buffer and sends it
 * to the device through logic while the talking flag stays true. Window-layout switch clicks go
 * through SwitchClickListener, which acts only when the pager is not scrolling.
 */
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
import com.valbevan.vssmobile.utils.PermissionUtils;
import com.valbevan.vssmobile.utils.ToastUtils;
import com.valbevan.vssmobile.view.IndexViewPager;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;

public class RealPlayerActivity extends BaseActivity implements
        LogicRealPlayListener, LogicTalkListener {

    private Logic logic;
    private HashMap<String, Boolean> clearStreamSupport;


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
    private boolean dragging = false;
    private boolean spreadActive = false;

    boolean isRecording = false;
    /**
     * Read on each pass of TalkRecordThread's loop, so setting it to false ends the send loop
     * after the current read.
     */
    private boolean talking = false;

    private boolean isPtzVisible = false;
    private ImageButton menuItem5Button;
    private TextView menuItem5Text;
    private PopupWindow channelPopup; // 清晰度层

    private Context m_context;

    List<SearchParam> channelList;

    List<SearchParam> channelList2;

    private LinearLayout imgConfigLayout;

    private LinearLayout alarmOutputLayout;


    private PermissionHelper permissionHelper;


    /**
     * Background sender of talk audio for one device id: it starts audioRecord, then repeatedly
     * reads 640 units into audioBuffer and passes each full chunk to logic.sendTalkData with that
     * id.
     */
    private class TalkRecordThread extends Thread {
        /**
         * Device id fixed at construction and used for every chunk sent by this thread.
         */
        private int did;

        public TalkRecordThread(int did) {
            super();
            this.did = did;
        }

        @Override
        public void run() {
            try {
                audioRecord.startRecording();
                // The read blocks until data arrives, so the flag is checked once per chunk.
                while (talking) {
                    int bufferReadResult = audioRecord.read(audioBuffer, 0, 640);

                    // Only reads that fill all 640 units are sent; a shorter read or a negative
                    // error code is dropped and the loop reads again.
                    if (bufferReadResult == 640) { // 每次读取640字节
                        logic.sendTalkData(did, audioBuffer);
                        LogHelper.info("dev_20170327", "发送录音 数据 m_audioData = " + audioBuffer.length);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class SwitchClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // A click while the pager is scrolling, or before the pager is set, is only logged and
            // changes no layout.
            if (viewPager != null
                    && viewPager.getScrollingState() == false) {
                switchWindowLayout(v);
                LogHelper.info("dev_20180305", "可以切换");
            } else {
                LogHelper.info("dev_20180305", "不可以切换");
            }
            return;
        }
    }




}
