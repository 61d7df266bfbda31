/*
 * Declares the field state of a record playback activity that also listens for clicks, Logic
 * callbacks and playback callbacks. It holds the layout views, the calendar picker widgets, a
 * Logic reference, the chosen date, a play speed, a query id and two Handlers.
 */
package com.valbevan.vssmobile.playview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.valbevan.mobilelogic.LOGIC_RECORD_INFO;
import com.valbevan.mobilelogic.LOGIC_TIME;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicListener;
import com.valbevan.mobilelogic.LogicPlayBackListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.model.DeviceChannel;
import com.valbevan.vssmobile.model.PlaybackSetting;
import com.valbevan.vssmobile.model.VideoRenderState;
import com.valbevan.vssmobile.utils.ScaleScrollView;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.DateUtils;
import com.valbevan.vssmobile.view.CalendarView;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;
import com.valbevan.vssmobile.view.EasyPickerView;
import com.valbevan.vssmobile.view.WeekDayView;
import com.valbevan.vssmobile.view.WindowSlidePager;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 回放界面
 *
 */
public class BackPlayerActivity extends BaseActivity implements View.OnClickListener, LogicListener, LogicPlayBackListener {// 是否正在播放,
    private LinearLayout playControlLayout;
    private ScaleScrollView timeScrollView;
    /**
     * As a boolean field it starts as false until assigned.
     */
    private boolean dateChanging;

    /**
     * 全屏时的view
     **/
    private FrameLayout fullScreenLayout;

    /**
     * bottom calendar
     */
    private CalendarView calendarView;
    private AlertDialog calendarDialog;
    private WeekDayView weekDayView;

    /**
     * Unlike the other fields this one has package access, so classes in the same package can
     * reach it.
     */
    Logic logic;
    private Context m_context;
    private DeviceUINavigationBar navigationBar;

    /**
     * The chosen date is held as three separate ints, each 0 until assigned.
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    /**
     * Starts at 0.0f until a speed is assigned.
     */
    private float playSpeed;
    private int recordQueryId;
    private SimpleDateFormat dateFormat;
    private int screenWidth;
    /**
     * Each Handler runs its messages on the thread of the Looper it was created with.
     */
    private Handler uiHandler;
    private Handler timeHandler;
    /**
     * These are kept apart from selectedMonth and selectedDay, so the calendar can hold a
     * different month and day from the chosen date.
     */
    private int calendarMonth;
    private int calendarDay;
    /**
     * Both popups stay null until created.
     */
    private PopupWindow menuPopup, optionPopup;
    private EasyPickerView yearPicker, monthPicker;
    private PlaybackSetting playbackSetting;
}
