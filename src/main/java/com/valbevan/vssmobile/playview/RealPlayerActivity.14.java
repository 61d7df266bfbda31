/*
 * Activity that plays live video in paged windows and drives talk-back, alarm output and PTZ
 * controls, receiving play and talk callbacks through the two listener interfaces. While the
 * talking flag is set, a worker thread reads 640-byte microphone frames and hands them to
 * logic.sendTalkData. A pager adapter serves a fixed list of page views. Click listeners turn a
 * refresh button's view id into a window index to start playback, and allow layout switching or
 * stopping all playback only while viewPager exists and is not scrolling.
 */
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

/**
 * Receives live-play and talk callbacks from the Logic layer through the two implemented
 * interfaces.
 */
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
	/**
	 * Filled by TalkRecordThread with 640-byte reads, so it must hold at least 640 bytes before
	 * talking starts.
	 */
	private byte[] audioBuffer;
	private VideoRenderState selectedWindow2;
	private int selectedWindow = 0;
	private AlarmOutAdapter outputChannelAdapter;
	private int playMode;







	/**
	 * Streams microphone audio to device did until the talking flag goes false; audioRecord and
	 * audioBuffer must be set up before start() is called.
	 */
	private class TalkRecordThread extends Thread
	{
		private int did;

		public TalkRecordThread(int did)
		{
			// Device id passed with every frame sent.
			this.did = did;
		}

		@Override
		public void run()
		{
			try
			{
				// Recording has to start before the first read, or read returns an error code
				// instead of audio.
				audioRecord.startRecording();
				// The loop only re-checks talking between reads, so clearing the flag stops the
				// thread after the current read returns.
				while(talking)
				{
					int readbytes = audioRecord.read(audioBuffer, 0, 640);
					// Only full 640-byte frames are sent; a short read, for example 320 bytes, or
					// a negative error code, is dropped and the loop reads again.
					if(readbytes == 640)
					{// 读满一帧后发送给设备
						logic.sendTalkData(did, audioBuffer);
						LogHelper.info("jhk_20170327", "发送录音 数据 m_audioData = " + audioBuffer.length);
					}
				}
			}catch(Exception e)
			{
				// Any exception ends the thread after the stack trace is printed; audioRecord is
				// not stopped here.
				e.printStackTrace();
			}
		}
	}



	/**
	 * Pages are the views themselves, so the object returned for a position is the same view that
	 * was added.
	 */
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
			// Detaches only the view at this position; the list stays intact, so the page can be
			// added again later.
			container.removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			container.addView(pageViews.get(position));
			// Returns the view as the page key, which isViewFromObject compares by identity.
			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			return arg0 == arg1;
		}
	}

	private class ChannelClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			// refreshButtonIndexes is keyed by the view id as a decimal string; clicks on views
			// with unregistered ids are ignored.
			if(refreshButtonIndexes.containsKey("" + id))
			{
				// If the stored value cannot be parsed, it falls back to window 0.
				int windowIndex = MiscUtils.parseIntOrDefault(refreshButtonIndexes.get("" + id), 0);
				startPlayWindow(windowIndex);
			}
		}
	}

	private class SwitchClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			// A switch during a pager swipe is refused and only logged, so the layout cannot
			// change while a page is mid-scroll.
			if (viewPager != null && !viewPager.getScrollingState()) {
				switchWindowLayout(v);
				LogHelper.info("jhk_20180305", "可以切换");
			} else {
				LogHelper.info("jhk_20180305", "不可以切换");

			}
		}
	}

	private class CloseClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			switch (v.getId())
			{
				// Both close controls lead to the same stop-all action.
				case R.id.realplayer_control_close_01:
				case R.id.realplayer_control_closeimg:
					// Same scroll guard as layout switching: stopping all playback is skipped
					// while the pager is moving.
					if (viewPager != null && !viewPager.getScrollingState()) {
						stopRealPlayAll();
						LogHelper.info("jhk_20180305", "可以关闭");

					} else {
						LogHelper.info("jhk_20180305", "不可以关闭");

					}
					break;
			}
		}
	}


}
