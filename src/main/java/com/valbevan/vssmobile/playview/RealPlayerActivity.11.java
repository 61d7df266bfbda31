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
import com.valbevan.vssmobile.utils.MiscUtils;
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

	private boolean ptzMode;
	private boolean alarmOutputActive;
	private boolean spreadActive;
	
	private PermissionHelper permissionHelper;
	List<SearchParam> backupChannelInfos;
	private int windowCount;
	private int pageIndex;
	int streamType;

	AudioTrack audioTrack;
	int audioMode;//音频模式

	private int pendingIndex;
	boolean jumpedAway;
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
	private int allChannelCount;

	int scaleMode;
	int index;
	boolean zoomed;
	private float currentZoom;
	private float lastScale;
	private Logic logic;

	private class ChannelClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int resourceId = v.getId();
			// Only views registered as refresh buttons react. Their stored window index restarts
			// playback in that window, and an unparseable value gives 0.
			if(refreshButtonIndexes.containsKey(""+resourceId)) {
				int windowIndex = MiscUtils.parseIntOrDefault(refreshButtonIndexes.get(""+resourceId), 0);
				startPlayWindow(windowIndex);
			}
		}
	}

	private class LoopPagerAdapter extends PagerAdapter {
		private List<View> pageViews;
		private int pendingRefreshCount = 0;

		public LoopPagerAdapter(List<View> views) {
			this.pageViews = views;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are recycled from five views. A virtual position maps to its view by
			// remainder, for example 5003 % 5 = 3. The list must therefore hold at least five
			// views.
			int realPosition = position % 5; // 5 个页面视图循环复用
			container.removeView(pageViews.get(realPosition));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			
			// Uses the same position-to-view mapping as destroyItem, so the view that gets removed
			// is the one that was added for that position.
			int realPosition = position % 5; // 5 个页面视图循环复用
			View view = pageViews.get(realPosition);
			container.addView(view);
			return view;
		}

		@Override
		public void notifyDataSetChanged() {
			// Arms a countdown equal to getCount(), so the pages the pager asks about next report
			// POSITION_NONE and get rebuilt from the freshly filled views instead of kept as they
			// were.
			pendingRefreshCount = getCount();
			super.notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object) {
			// Each query uses up one unit of the countdown. Once it reaches zero, normal position
			// handling resumes.
			if (pendingRefreshCount > 0) {
				pendingRefreshCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself, so identity is the match.
			return view == object;
		}

		@Override
		public int getCount() {
			// Gives a large virtual range so paging seems endless. Starting at 5000 leaves 5000
			// swipes in either direction, and 5000 % 5 = 0 opens on the first view.
			return 10000;
		}
	}

	//发送录音数据
	private class TalkRecordThread extends Thread {
		private int did;

		public TalkRecordThread(int did) {
			this.did = did;
		}

		@Override
		public void run() {
			try {
				audioRecord.startRecording();
				while (talking) {
					// Only a read that fills exactly 640 is sent. Short reads and negative error
					// codes are dropped, and the loop runs until the talking flag goes false.
					if (audioRecord.read(audioData, 0, 640) == 640) {
						logic.sendTalkData(did, audioData);
						LogHelper.i("jhk_20170327", "发送录音 数据 m_audioData = "+audioData.length);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 110 comes back from the permission settings screen. It returns early so none of
		// the playback state below is touched.
		if (requestCode == 110) {
			permissionHelper.onSettingsResult();
			return;
		}
		isDeviceActivityOpen = false;
		// In single-window view, zoom and pan are reset only while the surface is showing. The
		// scale values are still recorded either way.
		if (playWindows != null && playWindows.size() == 1) {
			VideoRenderState player = playWindows.get(0);
			if (player != null && player.getScaleHelper() != null) {
				if (player.getScaleHelper().getZoomState() != 1 && zoomed) {
					if (player.getSurfaceView() != null && player.getSurfaceView().getVisibility() == View.VISIBLE) {
						player.getScaleHelper().reset();
					}
					currentZoom = player.getScaleHelper().scale;
					zoomed = false;
				}
				if (player.getScaleHelper().getZoomState() == 1 && player.getScaleHelper().getMoveState() != 1) {
					if (player.getSurfaceView() != null && player.getSurfaceView().getVisibility() == View.VISIBLE) {
						player.getScaleHelper().reset();
					}
					scaleMode = 0;
					lastScale = player.getScaleHelper().lastScale;
				}
			}
		}
		// Result 1 is only logged. Only result 3 rebuilds the channel list and windows.
		if (resultCode == 1) {
			LogHelper.i("jhk_20170713", "返回按钮返回   resultCode " + resultCode);
		} else if (resultCode == 3) {
			dragging = false;
			if (zoomed) {
				zoomed = false;
			}
			// Exactly one of the three modes was active before leaving. That mode is turned off so
			// the screen comes back in normal mode.
			if (jumpedAway && ptzMode && !alarmOutputActive && !spreadActive) {
				LogHelper.i("jhk_20170713", "跳转前是 云台模式  = " + resultCode);
				ptzMode = false;
				closePtzMode();
			} else if (jumpedAway && !ptzMode && alarmOutputActive && !spreadActive) {
				LogHelper.i("jhk_20170713", "跳转前是 开关模式  = " + resultCode);
				alarmOutputActive = false;
				normalLayout.setVisibility(View.VISIBLE);
				alarmOutputLayout.setVisibility(View.GONE);
				alarmOutputButton.setImageResource(R.drawable.alarmoutput_n);
				alarmOutputLabel.setTextColor(getResources().getColor(R.color.app_color_gray_02));
			} else if (jumpedAway && !ptzMode && !alarmOutputActive && spreadActive) {
				LogHelper.i("jhk_20170713", "跳转前是 展开模式  = " + resultCode);
				spreadActive = false;
				spreadButton.setImageResource(R.drawable.spread_gray);
				spreadLabel.setTextColor(getResources().getColor(R.color.app_color_gray_02));
			}
			jumpedAway = false;
			if (settings.getMode() == 1) {
				RealPlayInfoDBManager.reloadAlternate();
			} else {
				RealPlayInfoDBManager.reloadDefault();
			}
			allChannels.clear();
			allChannelMap.clear();
			allChannelIndex.clear();
			allChannelKeys.clear();
			backupChannelInfos.clear();
			channelMap.clear();
			channelIndex.clear();
			deviceKeyByIndex.clear();
			pendingIndex = -1;
			pageIndex = 1;
			channelList2.clear();
			channelList.clear();
			deviceCount = 0;
			List<DeviceEntry> devices = DeviceManager.getInstance().getDevices();
			allChannels.clear();
			if (devices != null) {
				for (int i = 0; i < devices.size(); i++) {
					DeviceEntry device = devices.get(i);
					// Channels are numbered from 1. A channel count that cannot be parsed yields
					// no channels for that device.
					for (int channelNo = 1; channelNo <= MiscUtils.parseIntOrDefault(device.getChannelCount(), 0); channelNo++) {
						SearchParam channel = new SearchParam();
						channel.setDevice(device);
						channel.setChannelNo(channelNo);
						allChannels.add(channel);
					}
				}
				allChannelMap.clear();
				allChannelIndex.clear();
				allChannelKeys.clear();
				for (int i = 0; i < allChannels.size(); i++) {
					SearchParam channel = allChannels.get(i);
					// The key is "did_channelNo" and its index is 1-based. For example, the second
					// channel of the second device, after a one-channel device, sits at index 3.
					String key = channel.getDevice().getDid() + "_" + channel.getChannelNo();
					allChannelMap.put(key, channel);
					allChannelIndex.put(key, i + 1);
					allChannelKeys.put(i + 1, key);
				}
			}
			new ArrayList<>();
			if (channelList == null) {
				channelList = new ArrayList<>();
				deviceCount = 0;
			}
			// With result code 3 the intent is read without a null check, so the caller must
			// always return one.
			if (data.getSerializableExtra("RealPlayer_devices") != null) {
				List selectedDevices = (List) data.getSerializableExtra("RealPlayer_devices");
				// No more than 16 channels are taken, one per window, and each gets a 1-based
				// window index in selection order.
				if (selectedDevices.size() > 16) {
					for (int i = 0; i < 16; i++) {
						SearchParam channel = new SearchParam();
						channel.copyFrom((SearchParam) selectedDevices.get(i));
						channel.setWindowIndex(i + 1);
						channelList.add(channel);
					}
				} else {
					for (int i = 0; i < selectedDevices.size(); i++) {
						SearchParam channel = new SearchParam();
						channel.copyFrom((SearchParam) selectedDevices.get(i));
						channel.setWindowIndex(i + 1);
						channelList.add(channel);
					}
				}
				deviceCount = channelList.size();
			}
			if (channelList != null) {
				for (SearchParam channel : channelList) {
					SearchParam copy = new SearchParam();
					copy.copyFrom(channel);
					backupChannelInfos.add(copy);
				}
			}
			for (int i = 0; i < backupChannelInfos.size(); i++) {
				SearchParam channel = backupChannelInfos.get(i);
				String key = channel.getDevice().getDid() + "_" + channel.getChannelNo();
				channelMap.put(key, channel);
				channelIndex.put(key, i + 1);
				deviceKeyByIndex.put(i + 1, key);
			}
			channel1Icon.setBackgroundResource(R.drawable.channelx1);
			channel4Icon.setBackgroundResource(R.drawable.channelx4);
			channel9Icon.setBackgroundResource(R.drawable.channelx9);
			channel16Icon.setBackgroundResource(R.drawable.channelx16);
			// Rounds the channel count up to a grid: 1 gives 1, 2 to 4 give 4, 5 to 9 give 9, 10
			// to 16 give 16, and none gives 4. The count never exceeds 16 because of the cap
			// above.
			if (deviceCount == 1) {
				windowCount = 1;
				channel1Icon.setBackgroundResource(R.drawable.channelx1_c);
			} else if (deviceCount > 1 && deviceCount <= 4) {
				windowCount = 4;
				channel4Icon.setBackgroundResource(R.drawable.channelx4_c);
			} else if (deviceCount > 4 && deviceCount <= 9) {
				windowCount = 9;
				channel9Icon.setBackgroundResource(R.drawable.channelx9_c);
			} else if (deviceCount > 9 && deviceCount <= 16) {
				windowCount = 16;
				channel16Icon.setBackgroundResource(R.drawable.channelx16_c);
			} else if (deviceCount < 1) {
				windowCount = 4;
				channel4Icon.setBackgroundResource(R.drawable.channelx4_c);
			}
			setWindowLayout(windowCount);
			for (int i = 0; i < windowCount; i++) {
				int slot = i + 1;
				if (layoutIdBySlot.containsKey("" + slot)) {
					String viewId = layoutIdBySlot.get("" + slot);
					if (glSurfaceViews.containsKey(viewId)) {
						GLSurfaceView surfaceView = glSurfaceViews.get(viewId);
						if (surfaceView.getVisibility() == View.GONE) {
							surfaceView.setVisibility(View.VISIBLE);
						}
					}
				}
				// Old players drop their renderer and surface so that frames cannot land on views
				// that are about to be reassigned.
				if (playWindows.size() > i) {
					playWindows.get(i).setRenderer(null);
					playWindows.get(i).setSurfaceView(null);
					playWindows.get(i).setFrameRenderer(null);
					playWindows.get(i).setPlayId(-1);
				}
			}
			// Surfaces for slots beyond the new grid are hidden, up to the 16-slot maximum.
			for (int slot = windowCount + 1; slot <= 16; slot++) {
				if (layoutIdBySlot.containsKey("" + slot)) {
					String viewId = layoutIdBySlot.get("" + slot);
					if (glSurfaceViews.containsKey(viewId)) {
						GLSurfaceView surfaceView = glSurfaceViews.get(viewId);
						if (surfaceView.getVisibility() == View.VISIBLE) {
							surfaceView.setVisibility(View.GONE);
						}
					}
				}
			}
			// With more than one window every player is forced to stream type 1. Only a single
			// window keeps the chosen type.
			int windowStreamType = streamType;
			if (windowCount > 1) {
				windowStreamType = 1;
			}
			// Decoders are released before the players are stopped and the list is cleared. After
			// clear() there is no longer any way to reach them.
			for (VideoRenderState player : playWindows) {
				VideoDecoder decoder = player.getDecoder();
				if (decoder != null) {
					decoder.release();
					player.setDecoder(null);
				}
			}
			stopAllPlayers();
			playWindows.clear();
			for (int i = 0; i < windowCount; i++) {
				VideoRenderState player = new VideoRenderState();
				playWindows.add(player);
			}
			for (VideoRenderState player : playWindows) {
				player.setStreamType(windowStreamType);
			}
			for (int i = 0; i < windowCount; i++) {
				int slot = i + 1;
				if (layoutIdBySlot.containsKey("" + slot)) {
					String viewId = layoutIdBySlot.get("" + slot);
					if (glSurfaceViews.containsKey(viewId)) {
						GLSurfaceView surfaceView = glSurfaceViews.get(viewId);
						YuvFrameRenderer renderer = yuvRenderers.get(viewId);
						if (renderer != null && surfaceView != null && playWindows != null && playWindows.size() > i) {
							playWindows.get(i).setRenderer(renderer);
							playWindows.get(i).setSurfaceView(surfaceView);
						}
					}
				}
			}
			bindWindowListeners();
			int playCount;
			// Plays no more channels than there are windows.
			if (channelList.size() > windowCount) {
				playCount = windowCount;
			} else {
				playCount = channelList.size();
			}
			if (playCount > 0) {
				for (int i = 0; i < playCount; i++) {
					int windowIndex = channelList.get(i).getWindowIndex();
					// The window index is 1-based. Channels whose window falls outside the current
					// list are skipped.
					if (playWindows.size() >= windowIndex) {
						VideoRenderState player = playWindows.get(windowIndex - 1);
						player.setCallback(channelList.get(i));
						player.setDeviceId(channelList.get(i).getDevice().getDid());
						player.setChannelNo(channelList.get(i).getChannelNo());
						player.setPlayId(-1);
					}
				}
			}
			pageViews = new ArrayList<>();
			allChannelCount = allChannels.size();
			// Inflates five copies of the grid layout to match the five views the adapter
			// recycles. windowCount is always 1, 4, 9 or 16 here, so five pages are always added.
			for (int i = 0; i < 5; i++) {
				if (windowCount == 1) {
					View page = getLayoutInflater().inflate(R.layout.activity_realplayer_win01, null);
					pageViews.add(page);
				} else if (windowCount == 4) {
					View page = getLayoutInflater().inflate(R.layout.activity_realplayer_win04, null);
					pageViews.add(page);
				} else if (windowCount == 9) {
					View page = getLayoutInflater().inflate(R.layout.activity_realplayer_win09, null);
					pageViews.add(page);
				} else if (windowCount == 16) {
					View page = getLayoutInflater().inflate(R.layout.activity_realplayer_win16, null);
					pageViews.add(page);
				}
			}
			viewPager.setLastValue(-1);
			pagerAdapter = new LoopPagerAdapter(pageViews);
			viewPager.setAdapter(pagerAdapter);
			updatePagerState(true);
			updatePageIndicator(0);
			// The pager is moved to the middle of the virtual range, then the refresh forces every
			// page to rebuild before setupPageViews fills them.
			viewPager.setCurrentItem(5000);
			pagerAdapter.notifyDataSetChanged();
			setupPageViews();
			if (windowCount > 1) {
				// The previous selection is kept if it still fits the new grid. Otherwise the
				// first window is selected.
				if (selectedWindow > 0 && selectedWindow <= windowCount) {
					selectWindow(selectedWindow);
				} else {
					selectWindow(1);
				}
			} else {
				// A single window starts from the default stream type. selectWindow may still
				// lower it if the channel lacks type 4.
				streamType = SettingDBManager.getSetting().getDefaultStreamType();
				selectWindow(1);
			}
			startPlayAll();
		}
	}

	private void setWindowImageVisible(int windowIndex,boolean visible) {
		ImageView windowImageView = null;
		String addId;
		if (addChannelNumberToId.containsKey(""+windowIndex)) {
			addId = addChannelNumberToId.get(""+windowIndex);
			if (addChannelViews.containsKey(addId)) {
				windowImageView = addChannelViews.get(addId);
			}
		}
		if(windowImageView != null){
			// GONE rather than INVISIBLE, so a hidden view gives up its layout space.
			int visibility = visible ? View.VISIBLE : View.GONE;
			try {
				windowImageView.setVisibility(visibility);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	//设置 灰色
	private void setWindowGray(int windowIndex,boolean visible) {
		// Returns quietly when no image map exists yet.
		if(imageIndexReverse == null || !(index <= imageIndexReverse.size())) {
			return;
		}
		String addId = imageIndexReverse.get(""+windowIndex);
		ImageView windowImageView = imageViews.get(addId);
		if(windowImageView != null) {
			windowImageView.setImageBitmap(null);
			windowImageView.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
			LogHelper.e("jhk_20170806","灰色" + "  窗口 = "+windowIndex);

		}else{
			try {
				LogHelper.e("jhk","error : 003");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void setWindowTextVisible(int windowIndex,boolean visible) {
		setWindowText(windowIndex, visible, -1);
	}

	private void setWindowText(int windowIndex,boolean visible, int detailTextResId) {
		TextView windowDetailTextView = null;
		String addId;
		if (detailTextIndexReverse.containsKey(""+windowIndex)) {
			addId = detailTextIndexReverse.get(""+windowIndex);
			if (detailTextViews.containsKey(addId)) {
				windowDetailTextView = detailTextViews.get(addId);
			}
		}
		if(windowDetailTextView != null){
			int visibility = visible ? View.VISIBLE : View.GONE;
			try {
				windowDetailTextView.setVisibility(visibility);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(detailTextResId != -1){
				windowDetailTextView.setText(detailTextResId);
			}
		}
	}

	private void setWindowOverlayVisible(int windowIndex,boolean visible) {
		ImageView windowRecView = null;
		String recKey;

		if (overlayKeys.containsKey(""+windowIndex)) {
			recKey = overlayKeys.get(""+windowIndex);
			if (recImageViews.containsKey(recKey)) {
				windowRecView = recImageViews.get(recKey);
			}
		}
		
		if(windowRecView != null){
			int visibility = visible ? View.VISIBLE : View.GONE;
			try {
				windowRecView.setVisibility(visibility);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void enableCaptureButton() {
		captureButton.setEnabled(true);
		// Full alpha restores the normal look after the button has been dimmed.
		captureButton.getDrawable().setAlpha(255);
		captureButton.invalidate();
	}

	private void showSoundOn() {
		menuItem8Button.setImageResource(R.drawable.sound);
		menuItem8Text.setTextColor(m_context.getResources().getColor(R.color.app_color_blue_01));
		audioButton.setImageResource(R.drawable.extend_audio_on);
		audioOn = true;
	}
	private void showSoundOff() {
		menuItem8Button.setImageResource(R.drawable.sound_c);
		menuItem8Text.setTextColor(getResources().getColor(R.color.app_color_gray_02));
		audioButton.setImageResource(R.drawable.extend_audio_off);
		audioOn = false;
	}

	private void setExtendAudioOn() {
		audioButton.setImageResource(R.drawable.extend_audio_on);
	}

	private void setExtendAudioOff() {
		audioButton.setImageResource(R.drawable.extend_audio_off);
	}
	
	private void selectWindow(int windowIndex) {
		// -1 means no window is selected, so highlight and audio stay as they are.
		if (windowIndex == -1){
			return;
		}
		// Highlights are cleared on all 16 possible windows, whatever the current grid size.
		for(int i=1;i<=16;i++){
			clearWindowHighlight(i);
		}
		// The border is only drawn in a multi-window grid, since a single window needs no marker.
		if (windowCount > 1 && winIndexToId.containsKey(""+windowIndex)) {
			String windowId = winIndexToId.get(""+windowIndex);
			if (frameViews.containsKey(windowId)) {
				frameViews.get(windowId).setBackgroundResource(R.drawable.select_border);
			}
		}

		selectedWindow = windowIndex;
		
		VideoRenderState selectedState = getCurrentPlayer();
		// In audio mode 1 the track is flushed, so sound buffered from the previously selected
		// window is not heard after switching.
		if (audioMode == 1 && audioTrack != null) {
			try {
				audioTrack.pause();
				audioTrack.flush();
				audioTrack.play();
			} catch (IllegalStateException e) {
				LogHelper.i("error" ,"error : 001"+ e.toString());
				e.printStackTrace();
			}
		}
		
		LogHelper.i("jhk_20170713","选中的 窗口 = " +selectedWindow+ "|| 总的窗口 = " +playWindows.size());
		updateDefinitionButton(selectedState);
		if (windowCount == 1 && selectedState != null && selectedState.getCallback() != null) {
			if (selectedState.getCallback().getDevice() != null) {
				// This map is keyed "did-channelNo" with a hyphen, unlike the underscore keys used
				// for the channel maps. Stream type 4 falls back to the default when the channel
				// is marked as lacking it or has no entry at all.
				if(clearStreamSupport.containsKey(selectedState.getCallback().getDevice().getDid()+"-"+selectedState.getCallback().getChannelNo()) ) {
					if (streamType == 4 && !clearStreamSupport.get(selectedState.getCallback().getDevice().getDid() +"-"+selectedState.getCallback().getChannelNo())) {
						streamType = SettingDBManager.getSetting().getDefaultStreamType();
						LogHelper.i("jhk_20171129", " 不支持标清，切换成默认码流 = "+streamType);
					}
				}else{
					if (streamType == 4) {
						streamType = SettingDBManager.getSetting().getDefaultStreamType();
						LogHelper.i("jhk_20171129", " 不支持标清，切换成默认码流 = "+streamType);
					}
				}
			}
			setStreamType(streamType);
		}
		// Channel configuration is reloaded only while the PTZ panel is showing, because that
		// panel uses it.
		if (isPtzVisible) {
			loadChannelConfig();
		}
	}

}
