/*
 * Holds the state of a record-playback screen that receives both general and playback events from
 * the logic layer. Its fields cover the device and channel being played, the chosen date and query
 * time, per-window render states with their layouts and loading texts, an audio track, and several
 * handlers. Clicks on views carrying a numeric tag go through an inner listener that either exits
 * playback or opens the device list.
 */
package com.valbevan.vssmobile.playview;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.valbevan.mobilelogic.LOGIC_RECORD_INFO;
import com.valbevan.mobilelogic.LOGIC_TIME;
import com.valbevan.mobilelogic.LOGIC_VFRAME_INFO;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicListener;
import com.valbevan.mobilelogic.LogicPlayBackListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.common.DialogUtils;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.media.MediaFileManager;
import com.valbevan.vssmobile.model.DeviceEntry;
import com.valbevan.vssmobile.model.SearchParam;
import com.valbevan.vssmobile.model.VideoRenderState;
import com.valbevan.vssmobile.model.TimeSchedule;
import com.valbevan.vssmobile.utils.DateUtils;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.view.WindowSlidePager;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener and also both logic-layer listeners, so one instance can
 * take UI clicks and playback-engine callbacks.
 */
public class BackPlayerActivity extends BaseActivity implements View.OnClickListener, LogicListener, LogicPlayBackListener {	//표시화면그림이 x아이콘인가 flag변수

    private int deviceId;	//장치식별자
    private int channelId;
    private String channelName;

    private int selectedYear;	//선택된 년
    private int selectedMonth;		//선택된 월
    private int selectedDay;			//선택된 일
    private int queryHour;
    private int queryMinute;
    private int querySecond;

    private int baseYear;	//기본년
    private int baseMonth;		//기본달
    private int baseDay;			//기본진행 일
    private LOGIC_TIME currentTime;

    private long endTime;	//종료시간
    boolean isPlaying;		// 열기/닫기  flag
    private int countW;	//체녈개수
    private int selectedWindow;	//현재 선택된체녈번호 0,1,2,3
    private boolean allWindows;	//체녈이 일가진가 여부

    private VideoRenderState currentPlayer;		// 현재 선택된 체녈객체
    /**
     * These lists are created at declaration, so they are empty rather than null until they are
     * filled.
     */
    private ArrayList<VideoRenderState> playerList		=new ArrayList<VideoRenderState>();	//체녈들
    private ArrayList<SearchParam> channelInfos         =new ArrayList<SearchParam>();	//클리핑진행중여부 flag
    AudioTrack audioTrack;
    private boolean audioEnabled;
    private int streamType;	//체녈에 해당한 timer 객체들
    private ArrayList<TextView> loadingTexts=new ArrayList<TextView>();
    private ArrayList<FrameLayout> frameLayouts		=new ArrayList<FrameLayout>();
    private ArrayList<FrameLayout> channelContainers      =new ArrayList<FrameLayout>();
    private WindowSlidePager slidePager;
    private int currentPage;
    private SharedPreferences playbackPrefs;
    private boolean decodeSuspended;
    private ArrayList<LOGIC_RECORD_INFO> recordList = new ArrayList<LOGIC_RECORD_INFO>();

    /**
     * None of these handlers is created here, so each stays null until it is assigned elsewhere.
     */
    private Handler progressHandler;
    private Handler uiHandler;
    private Handler frameHandler;
    private Handler decodeHandler;
    private Handler timeHandler;
    boolean isRecording;
    Bitmap snapshotBitmap;
    private class TagClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // The view's tag is converted to an int with -1 as the default. Any value other than 1
            // or 2, including that default, falls to the empty default branch and the click is
            // ignored.
            switch(MiscUtils.toIntOrDefault(v.getTag(), -1)){
                case 1:
                    exitPlayback();
                    break;
                case 2:
                    openDeviceList();
                    break;
                default : break;
            }
        }
    }
    /**
     * These are the container layouts for up to four windows, declared together to match the four
     * add buttons below.
     */
    private RelativeLayout channelLayout1,channelLayout2,channelLayout3,channelLayout4;	//4개창선택아이콘
    private ImageView addButton1,addButton2,addButton3,addButton4;
    TextView titleText, playSpeedText;
}
