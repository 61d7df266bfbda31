/*
 * Declares the playback screen as an activity that listens for view clicks and for callbacks from
 * the Logic library. It keeps its view references, window list, record search results, clip
 * bounds, playback speed and three Handlers as instance fields. The nested click listener reads
 * each clicked view's tag as an integer and sends tag 1 and tag 2 to two different screen actions.
 * Any other tag does nothing.
 */
package com.valbevan.vssmobile.playview;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.AudioTrack;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbevan.mobilelogic.LOGIC_AFRAME_INFO;
import com.valbevan.mobilelogic.LOGIC_AVDECODE;
import com.valbevan.mobilelogic.LOGIC_DEVICE_STATE;
import com.valbevan.mobilelogic.LOGIC_RECORD_INFO;
import com.valbevan.mobilelogic.LOGIC_TIME;
import com.valbevan.mobilelogic.LOGIC_VFRAME_INFO;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicListener;
import com.valbevan.mobilelogic.LogicPlayBackListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.common.DialogUtils;
import com.valbevan.vssmobile.common.RoundProgressBar;
import com.valbevan.vssmobile.media.MediaFileManager;
import com.valbevan.vssmobile.model.SearchParam;
import com.valbevan.vssmobile.model.VideoRenderState;
import com.valbevan.vssmobile.home.devices.DeviceManageActivityTwo;
import com.valbevan.vssmobile.permission.PermissionHelper;
import com.valbevan.vssmobile.utils.DateUtils;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.ScaleScrollView;
import com.valbevan.vssmobile.utils.ToastUtils;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 回放界面
 */
public class BackPlayerActivity extends BaseActivity
        implements View.OnClickListener,LogicListener,LogicPlayBackListener {

    /**
     * None of these fields has an initializer, so each object field starts as null and each number
     * or flag starts as zero or false until other code assigns it.
     */
    private Context m_context;
    TextView recordText;
    TextView playText;
    ImageView playIcon;
    ImageView recordIcon;

    private FrameLayout loadingLayout;
    private RoundProgressBar progressBar;
    TextView playSpeedText;

    private LinearLayout controlLayout;
    private ArrayList<VideoRenderState> playerList;
    private VideoRenderState currentPlayer;
    private int selectedWindow;
    private boolean allWindows;

    private ArrayList<HashMap<String,Object>> displayList;

    private ScaleScrollView timeScrollView;


    Logic logic;

    private PermissionHelper permissionHelper;

    private boolean firstLoad;
    boolean isPlaying;
    AudioTrack audioTrack;
    private boolean decodeSuspended;
    private boolean isClipping;
    boolean isRecording;

    /**
     * Year, month and day are kept as three separate ints, and each one is zero until it is
     * assigned.
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;

    private LOGIC_TIME currentTime;
    private ArrayList<LOGIC_RECORD_INFO> recordList;
    private ArrayList<SearchParam> channelInfos;

    private int currentIndex;
    private long lastRefreshMillis;

    private int deviceId;
    private int channelId;

    private float playSpeed;
    float lastPinchSpacing;

    private long endTime;

    private LOGIC_TIME cutStartTime;
    private LOGIC_TIME cutEndTime;
    private String cutFilePath;

    private boolean audioEnabled;
    private long lastUpdateTime;

    /**
     * There are three separate Handler references, and each is null until assigned, so posting to
     * one before then would throw a NullPointerException.
     */
    private Handler uiHandler;
    private Handler decodeHandler;
    private Handler timeHandler;

    /**
     * Because this is a non-static inner class, each instance holds the enclosing activity and can
     * call its methods directly. One instance can serve several views, which it tells apart only
     * by their tags.
     */
    private class TagClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The -1 fallback, like any result other than 1 or 2, matches no case, so such a click
            // is silently ignored.
            switch (MiscUtils.toIntOrDefault(v.getTag(),-1)) {
                case 1 :
                    exitPlayback();
                    break;
                case 2 :
                    openDeviceList();
                    break;
            }
        }
    }

}
