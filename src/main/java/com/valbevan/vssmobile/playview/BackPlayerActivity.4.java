/*
 * Holds the state of a playback screen: views for four video windows, each with a frame, an add
 * button and a loading bar; a selected date and query time; playback speed, stream type, recording
 * and clipping flags; and per-window lists. The activity itself receives view clicks,
 * LogicListener callbacks and LogicPlayBackListener callbacks through the interfaces it
 * implements. A nested listener reads an integer tag from a clicked view and, depending on the
 * value, exits playback or opens the device list.
 */
package com.valbevan.vssmobile.playview;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import com.valbevan.mobilelogic.LOGIC_TIME;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicListener;
import com.valbevan.mobilelogic.LogicPlayBackListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.adapter.ViewListPagerAdapter;
import com.valbevan.vssmobile.common.DialogUtils;
import com.valbevan.vssmobile.common.RoundProgressBar;
import com.valbevan.vssmobile.decoder.VideoDecoder;
import com.valbevan.vssmobile.media.MediaCoverCache;
import com.valbevan.vssmobile.media.MediaFileManager;
import com.valbevan.vssmobile.model.ChannelInfo;
import com.valbevan.vssmobile.model.OperationType;
import com.valbevan.vssmobile.model.VideoRenderState;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.OperationLogger;
import com.valbevan.vssmobile.utils.ScaleScrollView;
import com.valbevan.vssmobile.utils.ToastUtils;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;
import com.valbevan.vssmobile.view.WindowSlidePager;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Implementing View.OnClickListener here lets the activity be passed directly as the click
 * handler. The nested TagClickListener gives a second route, chosen by a view's tag instead of its
 * id.
 */
public class BackPlayerActivity extends BaseActivity implements View.OnClickListener, LogicListener, LogicPlayBackListener {

	private long lastRefreshMillis;
	ImageView playIcon;
	TextView playText;
	LinearLayout toolLayout;
	ImageView recordIcon;
	TextView recordText;
	/** 时间选择控件 */
	LinearLayout dateLayout;
	/** 底部标签控件 */
	LinearLayout footerLayout;
	/** 正在播放 */
	boolean isPlaying;

	/**录像切割页*/
	private LinearLayout clipLayout;
	private FrameLayout windowFrame1;
	private FrameLayout windowFrame2;
	private FrameLayout windowFrame3;
	private FrameLayout windowFrame4;
	int gallerySaveMode;
	private LinearLayout controlLayout;
	private FrameLayout cutPanelFrame;
	private LinearLayout cutPanelContent;
	private RoundProgressBar progressBar;
	private ImageView cutCloseButton;

	/** 当前是否在切割录像 */
	private boolean isClipping;
	
	/** 时间栏 */
	private ScaleScrollView timeScrollView;
	
	/** 时间字段 */
	private TextView dateText;
	/**
	 * The selected date is held as three separate ints, not as a Calendar, even though Calendar is
	 * imported.
	 */
	private int selectedYear;
	private int selectedMonth;
	private int selectedDay;
	/**
	 * The query time of day is also held as three ints, apart from the date fields above and from
	 * currentTime.
	 */
	private int queryHour;
	private int queryMinute;
	private int querySecond;
	
	/** 回放播放器 */
	private WindowSlidePager slidePager;
	/** 窗口适配器 */
	private ViewListPagerAdapter playAdapter;

	private ImageView addButton4;
	private ImageView addButton3;
	private ImageView addButton2;
	private ImageView addButton1;
	private ProgressBar loadingBar1;
	private ProgressBar loadingBar2;
	private ProgressBar loadingBar3;
	private ProgressBar loadingBar4;
	/** 回放窗口底部view */
	private LinearLayout bottomBar;
	private LinearLayout fullScreenBar;
	
	/** 顶部导航栏 */
	private DeviceUINavigationBar navigationBar;
	/**上下文*/
	private Context m_context;
	
	Logic logic;
	/** 通道的名称 */
	TextView titleText;
	/** 当前视频 播放速度*/
	TextView playSpeedText;
	LinearLayout panelLayout;
	LinearLayout fullScreenLayout;
	/** 是否在录像 */
	boolean isRecording;
	/** 正在退出 */
	boolean exiting;
	/** 快照图片 */
	Bitmap snapshotBitmap;
	 /**为了实现javaPlay的音频输出 */
	AudioTrack audioTrack;
	/** 当前播放速度 */
	private float playSpeed;
	private int streamType;
	private LOGIC_TIME currentTime;
	private ArrayList<TextView> loadingTexts;
	private ArrayList<ProgressBar> loadingBars;
	private ArrayList<RelativeLayout> loadingLayouts;
	private ArrayList<FrameLayout> frameLayouts;
	private ArrayList<FrameLayout> channelContainers;
	private ArrayList<ChannelInfo> channelInfos;
	/**
	 * The per-window render states are kept in playerList; currentPlayer refers to a single one of
	 * them.
	 */
	private ArrayList<VideoRenderState> playerList;
	private VideoRenderState currentPlayer;
	private int deviceId;
	private int channelId;
	private int selectedWindow;
	private ArrayList<View> slideViews;
	/**
	 * Each window's cut data is a map keyed by strings with untyped values, so readers must cast
	 * each value they fetch.
	 */
	private ArrayList<HashMap<String, Object>> cutWindowData;
	/** 录像文件路径 */
	private String recordPath;
	private String lastMessage;
	private Handler uiHandler;

	
	/**
	 * Declared as an inner class rather than a static one, so its onClick can call the enclosing
	 * activity's exitPlayback and openDeviceList without holding a separate reference.
	 */
	private class TagClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// -1 is passed as the fallback for the tag conversion. That value matches no case, so
			// a view whose tag converts to it is ignored.
			int btnId = MiscUtils.toIntOrDefault(v.getTag(), -1);
			switch (btnId) {
			// For example, a button whose tag converts to 1 leaves playback, and one whose tag
			// converts to 2 opens the device list.
			case 1:
				/** 退出回放 */
				exitPlayback();
				break;
			case 2:
				/** 打开设备列表 */
				openDeviceList();
				break;
			// Any other tag value, including the -1 fallback, leaves the screen unchanged.
			default:
				break;
			}

		}
	}
}
