/*
 * Runs the real-time preview screen: it receives live-play and talk callbacks from Logic and keeps
 * maps that tie channels, play windows and their GL surfaces, renderers and overlay views together
 * by string keys. A looping pager adapter shows five page views across a very long swipe range. A
 * click listener maps refresh buttons to play windows. A talk thread streams microphone data to
 * the device. The listener and the thread both read state held by the activity: the
 * button-to-window map, the recorder, its buffer and the talking flag.
 */
package com.valbevan.vssmobile.playview;
import android.content.Context;
import android.content.Intent;
import android.media.AudioTrack;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewpager.widget.PagerAdapter;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.database.RealPlayInfoDBManager;
import com.valbevan.vssmobile.database.SettingDBManager;
import com.valbevan.vssmobile.decoder.FrameRenderer;
import com.valbevan.vssmobile.decoder.VideoDecoder;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.model.DeviceEntry;
import com.valbevan.vssmobile.model.SearchParam;
import com.valbevan.vssmobile.model.VideoRenderState;
import com.valbevan.vssmobile.permission.PermissionHelper;
import com.valbevan.vssmobile.utils.AppPreferences;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.NumberUtils;
import com.valbevan.vssmobile.view.IndexViewPager;
import com.valbevan.vssmobile.view.opengl.yuv.YuvFrameRenderer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 *  实时预览类
 *
 */
public class RealPlayerActivity extends BaseActivity implements LogicRealPlayListener, LogicTalkListener{

	private IndexViewPager viewPager;
	private LoopPagerAdapter pagerAdapter;
	private List<View> pageViews;
	
	/**
	 * 选中的窗口索引(从1开始)
	 */
	private int selectedWindow = 0;

	ImageButton audioButton;//扩展栏的音频播放

	ImageButton captureButton;

	private LinearLayout alarmOutputLayout;
	private ImageButton alarmOutputButton;
	private TextView alarmOutputLabel;

	private ImageButton spreadButton;
	private TextView spreadLabel;
	
	private ImageButton menuItem8Button;
	private TextView menuItem8Text;
	
	List<SearchParam> channelList2;
	LinearLayout normalLayout;

	private AppPreferences settings;
	int deviceCount;//预览设备的个数

	private ImageView channel1Icon;
	private ImageView channel4Icon;
	private ImageView channel9Icon;
	private ImageView channel16Icon;

	private List<SearchParam> allChannels;
	private HashMap<String, SearchParam> allChannelMap;
	private HashMap<String,Integer> allChannelIndex;
	private HashMap<Integer,String> allChannelKeys;

	private boolean dragging;

	private boolean audioOn;

	private boolean alarmOutputActive;
	private boolean spreadActive;
	
	private PermissionHelper permissionHelper;
	List<SearchParam> backupChannelInfos;
	private int windowCount;
	int streamType;

	AudioTrack audioTrack;
	int audioMode;//音频模式

	private int pendingIndex;
	private boolean isDeviceActivityOpen;

	List<SearchParam> channelList;
	List<VideoRenderState> playWindows;

	private HashMap<String, SearchParam> channelMap;
	private HashMap<String, Integer> channelIndex;
	private HashMap<Integer, String> deviceKeyByIndex;
	private HashMap<String, Boolean> clearStreamSupport;

	Hashtable<String, GLSurfaceView> glSurfaceViews;
	Hashtable<String, YuvFrameRenderer> yuvRenderers;
	HashMap<String, String> layoutIdBySlot;

	Hashtable<String, View> frameViews;
	HashMap<String, String> winIndexToId;
	Hashtable<String, ImageView> imageViews;
	HashMap<String, String> imageIndexReverse;
	Hashtable<String, TextView> detailTextViews;
	HashMap<String, String> detailTextIndexReverse;
	private boolean isPtzVisible;

	Hashtable<String, ImageView> recImageViews;
	HashMap<String, String> overlayKeys;
	Hashtable<String, ImageView> addChannelViews;
	HashMap<String, String> addChannelNumberToId;

	private Context m_context;

	int index;
	private float currentZoom;
	private float lastScale;
	private Logic logic;

	/**
	 * Turns a click into playback. The clicked view's id, as a decimal string, is looked up in
	 * refreshButtonIndexes. For example, id 2131230900 becomes the key "2131230900". Views with no
	 * entry are ignored.
	 */
	private class ChannelClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int resourceId = v.getId();
			if(refreshButtonIndexes.containsKey(""+resourceId)) {
				// The stored value is parsed with 0 as the fallback argument, so an unparseable
				// entry asks startPlayWindow for window 0.
				int windowIndex = NumberUtils.parseIntOrDefault(refreshButtonIndexes.get(""+resourceId), 0);
				startPlayWindow(windowIndex);
			}
		}
	}

	/**
	 * Reports 10000 positions but reuses only five page views. pageViews must hold at least five
	 * views, or get throws IndexOutOfBoundsException.
	 */
	private class LoopPagerAdapter extends PagerAdapter {
		private List<View> pageViews;
		private int pendingRefreshCount = 0;

		public LoopPagerAdapter(List<View> views) {
			this.pageViews = views;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Uses the same modulo as instantiateItem, so the view removed is the one added for
			// this position. For example, position 7 maps to view 2 in both.
			int realPosition = position % 5; // 5 个页面视图循环复用
			container.removeView(pageViews.get(realPosition));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			
			int realPosition = position % 5; // 5 个页面视图循环复用
			View view = pageViews.get(realPosition);
			container.addView(view);
			return view;
		}

		@Override
		public void notifyDataSetChanged() {
			// Arms a countdown equal to getCount (10000). The following getItemPosition calls then
			// report every live page as changed.
			pendingRefreshCount = getCount();
			super.notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes ViewPager destroy and re-instantiate the page instead
			// of keeping its cached view. Once the counter reaches zero, the default answer
			// applies again.
			if (pendingRefreshCount > 0) {
				pendingRefreshCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity comparison works because instantiateItem returns the page view itself as
			// the key object.
			return view == object;
		}

		@Override
		public int getCount() {
			return 10000;
		}
	}

	//发送录音数据
	private class TalkRecordThread extends Thread {
		/**
		 * Passed unchanged to every sendTalkData call made by this thread.
		 */
		private int did;

		public TalkRecordThread(int did) {
			this.did = did;
		}

		@Override
		public void run() {
			// Recording starts once, then the loop runs until the activity's talking flag turns
			// false or an exception ends it. The exception is only printed, and the recorder is
			// not stopped here.
			try {
				audioRecord.startRecording();
				while (talking) {
					// Only reads that fill all 640 bytes are sent; short reads and negative error
					// codes are dropped and the loop tries again. audioData must hold at least 640
					// bytes. The same array is refilled on each pass, so sendTalkData receives the
					// same buffer object every time.
					if (audioRecord.read(audioData, 0, 640) == 640) {
						logic.sendTalkData(did, audioData);
						LogHelper.info("jhk_20170327", "发送录音 数据 m_audioData = "+audioData.length);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}










	

}
