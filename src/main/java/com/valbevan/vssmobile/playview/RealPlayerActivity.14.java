package com.valbevan.vssmobile.playview;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import com.valbevan.mobilelogic.LOGIC_INT;
import com.valbevan.mobilelogic.LOGIC_REALPLAY_STATE;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.adapter.AlarmOutAdapter;
import com.valbevan.vssmobile.common.DialogUtils;
import com.valbevan.vssmobile.database.FavoriteChannelDBManager;
import com.valbevan.vssmobile.database.FavorChaDBManager;
import com.valbevan.vssmobile.decoder.VideoDecoder;
import com.valbevan.vssmobile.model.FavorNameInfo;
import com.valbevan.vssmobile.model.OperationType;
import com.valbevan.vssmobile.model.SearchParam;
import com.valbevan.vssmobile.model.SensorInfo;
import com.valbevan.vssmobile.model.VideoRenderState;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.DisplayUtils;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.OperationLogger;
import com.valbevan.vssmobile.utils.ToastUtils;
import java.util.ArrayList;
import java.util.List;

public class RealPlayerActivity extends BaseActivity implements LogicRealPlayListener, LogicTalkListener
{
	private ImageButton ptzButton;
	//报警输出
	private ImageButton alarmOutputButton;
	//对讲
	private ImageButton talkButton;
	/**云台按钮文字*/
	private TextView ptzLabel;
	/**报警输出*/
	private TextView alarmOutputLabel;
	/**进行对讲*/
	private TextView talkLabel;
	private RelativeLayout alarmOutputLoadingLayout;
	private TextView alarmOutputTypeText;
	/**报警输出界面*/
	private LinearLayout alarmOutputLayout;
	/**报警输出设备名*/
	private TextView alarmOutputDevNameText;
	/**已开启报警输出*/
	private boolean alarmOutputActive;
	boolean isRecording;
	boolean firstPlayerPending;
	int i;
	private Handler messageHandler2;
	int currentWindow;
	/**
	 * 当前播放的窗口列表
	 */
	List<VideoRenderState> playWindows;

	/**对讲中*/
	private boolean talking;
	private ProgressBar alarmOutputProgress;
	private ListView alarmOutputListView;
	List<SearchParam> channelList2;
	private Logic logic;
	private Handler messageHandler;
	private Context m_context;
	private List<FavorNameInfo> favorites;

	private float lastScale;
	private float currentZoom;
	PointF movePoint;
	private boolean dragging;
	private boolean spreadActive;
	LinearLayout controlBar;
	LinearLayout normalLayout;
	int ptzDragState;
	private boolean isLandscape;
	private int recordBufferSize;
	private AudioRecord audioRecord;
	private byte[] audioBuffer;
	private VideoRenderState selectedWindow2;
	private AudioTrack audioTrack2;
	private int selectedWindow = 0;
	private AlarmOutAdapter outputChannelAdapter;
	private int playMode;
	private int windowFlag;

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if(playWindows != null && playWindows.size() == 1)
		{
			VideoRenderState player = playWindows.get(0);
			if(player != null && player.getYuvRenderer() != null )
			{
				// In single-window mode with view mode 1 and display mode not 1, the view is reset
				// and its horizontal scale becomes the new lastScale. currentZoom takes the
				// vertical scale in every case.
				if(player.getYuvRenderer().getViewMode() == 1 && player.getYuvRenderer().getDisplayMode() != 1)
				{
					if(player.getGlSurfaceView() != null && player.getGlSurfaceView().getVisibility() == View.VISIBLE)
					{
						player.getYuvRenderer().resetView();
					}
					currentWindow = 0;
					lastScale = player.getYuvRenderer().scaleX;
				}
				currentZoom = player.getYuvRenderer().scaleY;
			}
			if(firstPlayerPending)
			{
				if(player.getGlSurfaceView() != null && player.getGlSurfaceView().getVisibility() == View.VISIBLE)
				{
					player.getYuvRenderer().resetView();
				}
				firstPlayerPending = false;
			}
		}
		// All players are paused while surfaces are re-laid out and the view mode is updated, then
		// resumed below.
		if(playWindows != null && playWindows.size() > 0)
		{
			for(VideoRenderState p : playWindows)
			{
				if(p != null)
				{
					p.setPaused(true);
				}
				SurfaceView sv = p.getSurfaceView();
				if(sv != null)
				{
					resetSurfaceLayout(sv);
				}
			}
		}
		if(firstPlayerPending)
		{
			firstPlayerPending = false;
		}
		// Any orientation other than portrait, including undefined, is treated as landscape.
		isLandscape = newConfig.orientation != Configuration.ORIENTATION_PORTRAIT;

		updateViewMode(isLandscape);
		if(playWindows != null && playWindows.size() > 0)
		{
			for(VideoRenderState p : playWindows)
			{
				if(p != null)
				{
					p.setPaused(false);
				}
			}
		}
		// A PTZ drag in progress is stopped on rotation so that the camera does not keep moving
		// after the pointer layout changes.
		if(dragging)
		{
			ptzDragState = 0;
			ptzControl(computePointerDirection(movePoint), false);
			hidePointers(true);
		}
		// Fullscreen is used only in landscape.
		if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}else{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		}
	}

	/**报警输出*/
	private void toggleAlarmOutput()
	{
		// The panel is not toggled when no window is selected, during a drag or pinch, or while
		// recording or talking. The last two show an alert.
		VideoRenderState currentSelectedWindow = getCurrentPlayer();
		if(currentSelectedWindow == null)
		{
			return;
		}
		if(dragging || spreadActive)
		{
			return;
		}
		if(isRecording)
		{
			DialogUtils.showAlert(RealPlayerActivity.this, R.string.alertMsg39);
			return;
		}
		if(talking)
		{
			DialogUtils.showAlert(RealPlayerActivity.this, R.string.stop_talk);
			return;
		}
		if ((currentSelectedWindow != null) && (currentSelectedWindow.getCallback() != null)
				&& (currentSelectedWindow.getCallback().getDevice() != null))
		{
			int connectPos = currentSelectedWindow.getCallback().getDevice().getLogicId();
			// The callback's channel numbers start at 1, while the logic layer expects them to
			// start at 0.
			int connectChl = currentSelectedWindow.getCallback().getChannelNo() - 1;
			int connectBuff = currentSelectedWindow.getBufferSize();
			String devName = currentSelectedWindow.getCallback().getDevice().getDeviceName();
			final LOGIC_REALPLAY_STATE prps = logic.getRealPlayState(connectPos, connectChl, connectBuff);
			// If the stream is not playing, the panel can only be closed here, never opened.
			if (!prps.ok)
			{
				/**不在播状态*/
				if(alarmOutputActive)
				{
					alarmOutputActive = !alarmOutputActive;
					if(firstPlayerPending)
					{
						firstPlayerPending = false;
						if(currentSelectedWindow.getGlSurfaceView() != null && currentSelectedWindow.getGlSurfaceView().getVisibility() == View.VISIBLE)
						{
							currentSelectedWindow.getYuvRenderer().resetView();
						}
					}
					rebuildLayout();
					normalLayout.setVisibility(View.VISIBLE);
					alarmOutputLayout.setVisibility(View.GONE);
					alarmOutputButton.setImageResource(R.drawable.alarmoutput_n);
					alarmOutputLabel.setTextColor(getResources().getColor(R.color.app_color_gray_02));
				}
				return;
			}
			alarmOutputActive = !alarmOutputActive;
			if(alarmOutputActive)
			{
				alarmOutputLoadingLayout.setVisibility(View.VISIBLE);

				alarmOutputTypeText.setText(getString(R.string.alarm_output_load));
				alarmOutputProgress.setVisibility(View.VISIBLE);
				OperationLogger.report(OperationType.REAL_TO_BIG);
				changeSplitMode(selectedWindow);
				LOGIC_INT alarmOutputNumLogicInt = new LOGIC_INT();
				//获取报警输出通道的个数
				if(logic.getOutSlots(connectPos, alarmOutputNumLogicInt) == 0)
				{
					if(alarmOutputNumLogicInt.value > 0)
					{
						alarmOutputListView.setVisibility(View.VISIBLE);
						alarmOutputLoadingLayout.setVisibility(View.GONE);
						outputChannelAdapter = new AlarmOutAdapter(m_context, connectPos);
						alarmOutputListView.setAdapter(outputChannelAdapter);
					}else
					{
						if(outputChannelAdapter != null)
						{
							outputChannelAdapter.clear();
						}
						alarmOutputTypeText.setText(getString(R.string.alarm_output_no_channel));
						alarmOutputProgress.setVisibility(View.GONE);
					}
				}else
				{
					alarmOutputTypeText.setText(getString(R.string.alarm_output_get_failed));
					alarmOutputProgress.setVisibility(View.GONE);
					if(outputChannelAdapter != null)
					{
						outputChannelAdapter.clear();
					}
				}
				normalLayout.setVisibility(View.GONE);
				alarmOutputLayout.setVisibility(View.VISIBLE);
				controlBar.setVisibility(View.GONE);
				alarmOutputDevNameText.setText(devName);
				alarmOutputButton.setImageResource(R.drawable.alarmoutput_c);
				alarmOutputLabel.setTextColor(m_context.getResources().getColor(R.color.app_color_blue_01));
			}else
			{
				if(firstPlayerPending && windowFlag == 1)
				{
					firstPlayerPending = false;
					if(currentSelectedWindow.getGlSurfaceView() != null && currentSelectedWindow.getGlSurfaceView().getVisibility() == View.VISIBLE)
					{
						currentSelectedWindow.getYuvRenderer().resetView();
					}
				}
				rebuildLayout();
				normalLayout.setVisibility(View.VISIBLE);
				alarmOutputLayout.setVisibility(View.GONE);
				if(outputChannelAdapter != null)
				{
					outputChannelAdapter.clear();
				}
				alarmOutputButton.setImageResource(R.drawable.alarmoutput_n);
				alarmOutputLabel.setTextColor(getResources().getColor(R.color.app_color_gray_02));
			}
		}
	}

	private void selectWindow2(int index)
	{
		selectWindow(index);
	}

	/**在后台线程中打开指定窗口（从1开始）的实时预览*/
	public void startPlayWindow(final int windowIndex)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					// windowIndex is 1-based; 0 or an index past the list end does nothing.
					if(windowIndex > 0 && windowIndex <= playWindows.size())
					{
						VideoRenderState player = playWindows.get(windowIndex - 1);
						if(player != null && player.getCallback() != null)
						{
							boolean internalDecode = false;
							// Audio is muted while the stream is (re)started and turned back on
							// afterwards, even if no start was needed.
							player.setAudioEnabled(false);
							int connectPos = player.getCallback().getDevice().getLogicId();
							int connectChl = player.getCallback().getChannelNo() - 1;
							int connectBuff = player.getBufferSize();
							LOGIC_REALPLAY_STATE realPlayState = logic.getRealPlayState(connectPos, connectChl, connectBuff);
							// A session that has started but is not yet ok is stopped and queried
							// again, so that it gets restarted instead of being left stuck.
							if(!realPlayState.ok && realPlayState.start)
							{
								logic.stopRealPlay(connectPos, connectChl, connectBuff);
								realPlayState = logic.getRealPlayState(connectPos, connectChl, connectBuff);
							}
							// Playback is started only when the stream is neither ok nor started,
							// so a window that is already playing is left alone.
							if(!realPlayState.ok && !realPlayState.start)
							{
								Message message = new Message();
								message.what = 12;
								Bundle bundle = new Bundle();
								bundle.putInt("tag", player.getCallback().getTag());
								message.setData(bundle);
								MiscUtils.sendMessage(messageHandler, message);
								if(windowFlag == 1)
								{
									if(player.getRenderType() != 1)
									{
										SurfaceView surfaceView = player.getSurfaceView();
										if(surfaceView != null)
										{
											if(surfaceView.getVisibility() == View.GONE)
											{
												player.setSurfaceActive(false);
												player.setDecoder((VideoDecoder) null);
												Message surfaceMessage = new Message();
												surfaceMessage.what = 3;
												surfaceMessage.obj = 0;
												// handleMessage is called directly rather than sent,
												// so it runs on this worker thread, not on the
												// handler's looper.
												messageHandler2.handleMessage(surfaceMessage);
											}else
											{
												player.setSurfaceActive(true);
											}
										}
									}else
									{
										GLSurfaceView glView = player.getGlSurfaceView();
										if(glView != null && glView.getVisibility() == View.GONE)
										{
											Message glMessage = new Message();
											glMessage.what = 1;
											glMessage.obj = 0;
											messageHandler2.handleMessage(glMessage);
										}
										// internalDecode is true for the GL renderer or when
										// windowFlag is not 1; in the SurfaceView path it stays
										// false.
										internalDecode = true;
									}
								}else
								{
									internalDecode = true;
								}
								if(windowFlag == 1)
								{
									player.setPlaying(true);
									player.setSurfaceActive(true);
								}
								logic.startRealPlay(connectPos, connectChl, connectBuff, internalDecode);
								LogHelper.i("jhk_20171116", "isSubStream  2 = " + connectBuff);
							}
							player.setAudioEnabled(true);
						}
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();
	}

	private float pointerDistance(MotionEvent event)
	{
		try
		{
			// With fewer than two pointers getX(1) throws, and the method returns 0. Example:
			// pointers at (0,0) and (30,40) give 50.
			float diffx = event.getX(0) - event.getX(1);
			float diffy = event.getY(0) - event.getY(1);
			return (float)Math.sqrt(diffx * diffx + diffy * diffy);
		}catch(Exception e)
		{
		}
		return 0;
	}

	private void initAudio()
	{
		audioRecord = null;
		recordBufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO,
		AudioFormat.ENCODING_PCM_16BIT);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 8000,
		AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, recordBufferSize);
		// 640 bytes of 16-bit mono at 8000 Hz is 320 samples, i.e. one 40 ms frame. The reader and
		// sender in TalkRecordThread rely on this size.
		audioBuffer = new byte[640];

		int audioPlayBufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO,
		AudioFormat.ENCODING_PCM_16BIT);
		audioTrack2 = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
		AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
		audioPlayBufferSize, AudioTrack.MODE_STREAM);
		audioTrack2.play();
	}

	private class TalkRecordThread extends Thread
	{
		private int did;

		public TalkRecordThread(int did)
		{
			this.did = did;
		}

		@Override
		public void run()
		{
			try
			{
				audioRecord.startRecording();
				// The loop ends once stopTalk clears talking. did is the device logic id passed to
				// sendTalkData.
				while(talking)
				{
					// Only full 640-byte frames are sent; shorter reads are dropped.
					int readbytes = audioRecord.read(audioBuffer, 0, 640);
					if(readbytes == 640)
					{// 读满一帧后发送给设备
						logic.sendTalkData(did, audioBuffer);
						LogHelper.i("jhk_20170327", "发送录音 数据 m_audioData = " + audioBuffer.length);
					}
				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private void stopTalk()
	{
		try
		{
			talkButton.setImageResource(R.drawable.microphone);
			talkLabel.setTextColor(getResources().getColor(R.color.app_color_gray_02));
			// The button, label and talking flag are reset first so that they still change if a
			// later step throws.
			talking = false;
			updateScaling(false);

			selectedWindow2.setAudioEnabled(true);
			int deviceId = selectedWindow2.getCallback().getDevice().getLogicId();
			if(audioRecord != null)
			{
				audioRecord.stop();
				audioRecord.release();
				// The recorder and track are released and nulled, so initAudio must run again
				// before the next talk.
				audioRecord = null;
			}
			if(audioTrack2 != null)
			{
				audioTrack2.stop();
				audioTrack2.release();
				audioTrack2 = null;
			}
			logic.stopTalk(deviceId);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void releaseDecoders()
	{
		if(playWindows != null)
		{
			for(int index = 0; index < playWindows.size(); index++)
			{
				// Each decoder is released once and its reference cleared, so a second call does
				// not release it again.
				playWindows.get(index).resetState();
				if(playWindows.get(index).getDecoder() != null)
				{
					playWindows.get(index).getDecoder().release();
					playWindows.get(index).setDecoder((VideoDecoder) null);
				}
			}
		}
	}

	private class ViewPagerAdapter extends PagerAdapter
	{
		private List<View> pageViews;
		public ViewPagerAdapter(List<View> pageViews)
		{
			this.pageViews = pageViews;
		}

		@Override
		public int getCount()
		{
			return pageViews.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			container.addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			// Pages are the views themselves, so identity is the match.
			return arg0 == arg1;
		}
	}

	private class ChannelClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			if(refreshButtonIndexes.containsKey("" + id))
			{
				// Keys are view ids as strings. An unparsable value gives 0, which startPlayWindow
				// ignores.
				int windowIndex = MiscUtils.parseIntOrDefault(refreshButtonIndexes.get("" + id), 0);
				startPlayWindow(windowIndex);
			}
		}
	}
	/**关闭云台界面*/
	private void showPtzPanel()
	{
		controlBar.setVisibility(View.GONE);
		normalLayout.setVisibility(View.VISIBLE);
		ptzButton.setImageResource(R.drawable.yuntai);
		ptzLabel.setTextColor(getResources().getColor(R.color.app_color_gray_02));
	}

	private class SwitchClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			// Layout switches are ignored while the pager is scrolling.
			if (viewPager != null && !viewPager.getScrollingState()) {
				switchWindowLayout(v);
				LogHelper.i("jhk_20180305", "可以切换");
			} else {
				LogHelper.i("jhk_20180305", "不可以切换");

			}
		}
	}

	private class CloseClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			switch (v.getId())
			{
				case R.id.realplayer_control_close_01:
				case R.id.realplayer_control_closeimg:
					// Closing all windows is likewise ignored while the pager is scrolling.
					if (viewPager != null && !viewPager.getScrollingState()) {
						stopRealPlayAll();
						LogHelper.i("jhk_20180305", "可以关闭");

					} else {
						LogHelper.i("jhk_20180305", "不可以关闭");

					}
					break;
			}
		}
	}

	@SuppressLint("InflateParams")
	protected void showAddFavoriteDialog() {
		FavorChaDBManager favorChaDBManager = null;
		try {
			favorChaDBManager = FavorChaDBManager.getInstance(m_context, m_context.getString(R.string.home_favdev_default));
			favorites = favorChaDBManager.listFavors(playMode);
		} catch (Exception e1) {
			e1.printStackTrace();
			LogHelper.e("jhk", "这里可能会打开数据库失败  ----DeviceManageActivityTwo----833");
		}
		// If the database read fails, favorites keeps its previous value; the dialog is skipped
		// only when it is still null.
		if (favorites == null) {
			return;
		}
		final String[] names = new String[favorites.size()];
		final List<String> favorNames = new ArrayList<>();
		final int[] favorIds = new int[favorites.size()];
		// The default name is one above the highest numeric suffix among names "Favorites N",
		// padded to two digits below 10. Example: "Favorites 03" and "Favorites 7" give "Favorites
		// 08", and no such names give "Favorites 01". Non-numeric suffixes are ignored.
		int maxIndex = 0;
		if (favorites.size() != 0) {
			for (int i = 0; i < favorites.size(); i++) {
				String favorName = favorites.get(i).getFavorname2();
				if (favorName.length() > 10 &&
						favorName.substring(0, 10).equals("Favorites ")) {
					String suffix = favorName.substring(10);
					try {
						int index = Integer.parseInt(suffix);
						if (maxIndex < index) {
							maxIndex = index;
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				favorNames.add(favorName);
				names[i] = favorites.get(i).getFavorname2();
				favorIds[i] = favorites.get(i).getId();
			}
		}
		maxIndex++;
		String name = null;
		if (maxIndex < 10) {
			name = "Favorites 0" + maxIndex;
		} else {
			name = "Favorites " + maxIndex;
		}
		final AlertDialog dialog = new AlertDialog.Builder(m_context).create();
		if(!isFinishing())
		{
			dialog.show();
		}
		// The content view is replaced after show(), because AlertDialog builds its own layout
		// when first shown.
		dialog.getWindow().setContentView(getLayoutInflater().inflate(R.layout.addfav, null));
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		// Clearing this flag lets the EditText in the dialog bring up the soft keyboard.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.setCanceledOnTouchOutside(false);
		final RelativeLayout anchorLayout = (RelativeLayout) dialog.getWindow().findViewById(R.id.home_addfavorite_Rl);
		final EditText nameEdit = (EditText) dialog.getWindow().findViewById(R.id.home_addfavorite_et);
		nameEdit.setText(name);
		nameEdit.requestFocus();
		RelativeLayout imgRll = (RelativeLayout) dialog.getWindow().findViewById(R.id.home_addfavorite_img);
		imgRll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View inflate = getLayoutInflater().inflate(R.layout.add_favorites_list, null);
				ListView listView = (ListView) inflate.findViewById(R.id.add_favorites_list);
				final FavoritesAdapter favoritesAdapter = new FavoritesAdapter(favorNames, nameEdit.getText().toString());
				listView.setAdapter(favoritesAdapter);
				// The popup is as wide as the anchor row and 79.5 dp tall.
				final PopupWindow popupWindow = new PopupWindow(inflate, anchorLayout.getWidth(), DisplayUtils.dpToPx(m_context, 79.5), true);


				popupWindow.setFocusable(true);
				popupWindow.setOutsideTouchable(true);
				popupWindow.setTouchInterceptor(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Returning false passes touches on to the popup's normal handling.
						return false;
					}
				});
				popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(m_context,R.drawable.lucency));
				popupWindow.showAsDropDown(anchorLayout);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						String s = favorNames.get(position);
						nameEdit.setText(s);
						nameEdit.setSelection(s.length());
						popupWindow.dismiss();
					}
				});

			}
		});

		final InputMethodManager inputMgr = (InputMethodManager) nameEdit.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View cancel = dialog.getWindow().findViewById(R.id.alert_btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 隐藏虚拟键盘
				inputMgr.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
				try {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		View sure = dialog.getWindow().findViewById(R.id.alert_btn_sure);
		sure.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("InflateParams")
			@Override
			public void onClick(View v) {

				FavorChaDBManager im = FavorChaDBManager.getInstance(m_context, m_context.getString(R.string.home_favdev_default));
				String name = nameEdit.getText().toString();
				// An empty name only shows a toast and keeps the dialog open.
				if (name.isEmpty()) {
					ToastUtils.showToastResource(R.string.alertMsg52);
				} else {
					// A folder is created only when the typed name is not already listed. The
					// stored name has newlines and underscores removed.
					if (!favorNames.contains(name))
					{
						String newName = nameEdit.getText().toString().replace("\n", "").replace("_", "");
						int favorId = im.nextId();
						im.addFavor(playMode, favorId, newName, null);
						favorites = im.listFavors(playMode);
						AppConfig.channelIndexMap.put(newName, playMode);
					}
					FavorNameInfo favorInfo = im.findByName(playMode, name.replace("_", ""));
					if (favorInfo != null) {
						int favoid = favorInfo.getId();
						if(channelList2 != null && channelList2.size() > 0)
						{
							for (int j = 0; j < channelList2.size(); j++)
							{
								SearchParam sp = channelList2.get(j);
								SensorInfo favoriteInfo = new SensorInfo();
								// A device id that is not a number is stored as -1.
								favoriteInfo.setSensorValue(MiscUtils.parseIntOrDefault(sp.getDevice().getDeviceId(), -1));
								favoriteInfo.setSensorFlag(sp.getChannelNo());
								favoriteInfo.setSensorType(favoid);
								// The UUID is stored only when playMode is 0, and only that mode
								// triggers the upload below.
								if(playMode == 0)
								{
									favoriteInfo.setUuid(sp.getDevice().getUuid());
								}
								FavoriteChannelDBManager.replaceChannel(playMode, favoriteInfo, favoid);
							}
							if(playMode == 0) {
								AppConfig.autoLogin = true;
								uploadRecords();
							}
							ToastUtils.showToastResource(R.string.alertMsg30);
						}else
						{
							LogHelper.e("jhk", "添加失败，通道为空");
						}
					}else
					{
						LogHelper.e("jhk", "添加失败，没找到收藏夹");
					}
					// 隐藏虚拟键盘
					inputMgr.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
					try {
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

}
