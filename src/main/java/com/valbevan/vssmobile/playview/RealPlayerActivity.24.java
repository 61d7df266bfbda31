/*
 * Activity for live playback and talk: a switch click listener changes the window layout only
 * while the pager is idle, and a talk thread streams recorded audio to the logic layer for one
 * device id while the talking flag stays set.
 */
package com.valbevan.vssmobile.playview;

import android.view.MotionEvent;
import android.view.View;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.NumberUtils;
import com.valbevan.vssmobile.view.IndexViewPager;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class RealPlayerActivity extends BaseActivity implements LogicRealPlayListener, LogicTalkListener
{

	private IndexViewPager viewPager;
	private int selectedWindow = 0;

	//当前选中的窗口
	int currentWindowId;
	HashMap<String, String> viewIdValues;

	int mode;

	int i;

	private class SwitchClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// switching is only allowed while the pager is not scrolling
			if (viewPager != null && !viewPager.getScrollingState())
			{
				switchWindowLayout(v);
				LogHelper.info("jhk_20180305", "可以切换");
			}
			else
			{
				LogHelper.info("jhk_20180305", "不可以切换");
			}
		}
	}



	private class TalkRecordThread extends Thread
	{
		/**
		 * Device id passed with every chunk sent to sendTalkData.
		 */
		private int did;

		public TalkRecordThread(int did)
		{
			this.did = did;
		}

		@Override
		public void run()
		{
			// Any exception, including from startRecording, ends the loop and the thread.
			try
			{
				audioRecord.startRecording();
				// Stops only once talking is cleared elsewhere, after the current read returns.
				while (talking)
				{
					int audioLenght = audioRecord.read(audioBuffer, 0, 640);
					// Only reads that fill all 640 bytes are sent; a shorter result such as 320 is
					// dropped.
					if (audioLenght == 640)
					{
						logic.sendTalkData(did, audioBuffer);
						LogHelper.info("jhk_20170327", "发送录音 数据 m_audioData = " + audioBuffer.length);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

}
