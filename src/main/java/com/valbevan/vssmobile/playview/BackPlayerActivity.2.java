/*
 * Declares the state of a playback activity: it keeps a Logic reference, its view widgets, play
 * and clip flags, and a selected date and a query time held as separate integer fields. No methods
 * are declared, so the fields are only declared here and given no values except lock and
 * fullScreenLayout.
 */
package com.valbevan.vssmobile.playview;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioTrack;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.valbevan.vssmobile.common.RoundProgressBar;
import com.valbevan.vssmobile.model.SearchParam;
import com.valbevan.vssmobile.model.VideoRenderState;
import com.valbevan.vssmobile.media.MediaCoverCache;
import com.valbevan.vssmobile.media.MediaFileManager;
import com.valbevan.vssmobile.utils.DateUtils;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.ScaleScrollView;
import com.valbevan.vssmobile.utils.ToastUtils;
import com.valbevan.vssmobile.view.CalendarView;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;
import com.valbevan.vssmobile.view.opengl.yuv.YuvFrameRenderer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;

/**
 * One instance can act as the click listener for views and also as the LogicListener and
 * LogicPlayBackListener, since it implements all three.
 */
public class BackPlayerActivity extends BaseActivity implements View.OnClickListener, LogicListener,
		LogicPlayBackListener {

	// ========== 外部变量 ==========
	private Context m_context;

	/**
	 * Package-private, like isPlaying, playText and playIcon, so other classes in the same package
	 * can reach it directly.
	 */
	Logic logic;
	// ========== 视图控件 ==========
	private LinearLayout clipLayout;
	private ImageView anchorImage;
	private TextView definitionText;
	/**
	 * The explicit null matches Java's default for an object field.
	 */
	LinearLayout fullScreenLayout = null;

	boolean isPlaying;
	private boolean isClipping;

	private TextView dateText;// 日期
	TextView playText;
	ImageView playIcon;
	/**
	 * The field is typed as a ScaleScrollView view, not a flag.
	 */
	private ScaleScrollView timeScrollView;// 第一次加载标致
	private Calendar calendar;// 日期格式
	/**
	 * The date is held as three separate ints rather than in the calendar field.
	 */
	private int selectedYear;
	private int selectedMonth;
	private int selectedDay;
	private int queryHour;
	private int queryMinute;
	private int querySecond;
	private CalendarView calendarView;

	private String lock = "";

	private RoundProgressBar progressBar;

}
