/*
 * Holds the state of a recorded-video playback screen: touch positions, the chosen date and query
 * time, per-window layout and loading-indicator lists, render states and lists of cached and
 * displayed entries. The only behavior here is a nested click listener that reads a view's integer
 * tag and calls one of two activity methods.
 */
package com.valbevan.vssmobile.playview;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.model.DeviceEntry;
import com.valbevan.vssmobile.model.DirectoryInfo;
import com.valbevan.vssmobile.model.SearchParam;
import com.valbevan.vssmobile.model.VideoRenderState;
import com.valbevan.vssmobile.utils.DateUtils;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.view.WindowSlidePager;
import com.valbevan.vssmobile.view.opengl.yuv.YuvFrameRenderer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The activity itself can act as a view click listener and as a listener for both kinds of Logic
 * callback, so views and the logic layer can hand events straight to it.
 */
public class BackPlayerActivity extends BaseActivity implements View.OnClickListener, LogicListener, LogicPlayBackListener {
    private SharedPreferences.Editor prefsEditor;
    /**
     * 记录上一次点击的Y坐标
     */
    private float lastY;
    /**
     * 记录上一次点击的X坐标
     */
    private float lastX;
    private float downX;
    private float downY;
    private FrameLayout windowFrame1;
    private FrameLayout windowFrame2;
    private FrameLayout windowFrame3;
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    private int queryHour;
    private int queryMinute;
    private int querySecond;
    private WindowSlidePager slidePager;
    /**
     * Holds an integer state for double-tap handling rather than a flag, so it can track more than
     * two stages.
     */
    private int doubleTapState;
    private boolean dateChanging;
    Logic logic;
    private int baseYear;
    private int baseMonth;
    private int baseDay;
    private double lastZoomScale;
    float lastPinchSpacing;
    private int streamType;
    private LOGIC_TIME currentTime;
    private float zoomStep;
    private ArrayList<TextView> loadingTexts;
    private ArrayList<ProgressBar> loadingBars;
    private ArrayList<RelativeLayout> loadingLayouts;
    private ArrayList<FrameLayout> frameLayouts;
    private ArrayList<FrameLayout> channelContainers;
    private ArrayList<SearchParam> channelInfos;
    private ArrayList<VideoRenderState> playerList;
    private VideoRenderState currentPlayer;
    private int deviceId;
    private int channelId;
    private ArrayList<HashMap<String, Object>> cacheList;
    private ArrayList<HashMap<String, Object>> displayList;
    /**
     * 记录上一次点击的时间
     */
    private long lastClickTime;
    private SimpleDateFormat dateFormat;
    private ArrayList<HashMap<String, Object>> cutWindowData;
    private String cacheLock;
    private Handler uiHandler;
    private Handler timeHandler;

    /**
     * One listener instance can serve several views, because it picks the action from each view's
     * tag rather than from which view was clicked.
     */
    private class TagClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The value -1 is passed as the fallback for a tag that cannot be read as an integer,
            // and -1 matches no case, so such a view does nothing.
            int tag = MiscUtils.toIntOrDefault(v.getTag(), -1);
            switch (tag) {
                case 1:
                    exitPlayback();
                    break;
                case 2:
                    openDeviceList();
                    break;
                // Any tag other than 1 or 2, including 0, is ignored without error.
                default:
                    break;
            }
        }
    }


}
