package com.valbevan.vssmobile.playview;

import android.view.MotionEvent;
import android.view.View;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.MiscUtils;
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
				LogHelper.i("jhk_20180305", "可以切换");
			}
			else
			{
				LogHelper.i("jhk_20180305", "不可以切换");
			}
		}
	}

	private class PageChangeListener implements IndexViewPager.ChangeViewCallback
	{
		boolean isFlipping = false;
		boolean isLocked = false;
		String lock = new String();

	}

	private class PlayViewTouchListener implements View.OnTouchListener
	{

		//双击
		long lastDownTime = 0;

		private Lock touchLock = new ReentrantLock();

		@Override
		public boolean onTouch(View view, MotionEvent event)
		{
			Boolean rload = false;
			int id = view.getId();
			int value = MiscUtils.parseIntOrDefault(viewIdValues.get("" + id), -1);
			int action = event.getAction();

			// Masking drops the pointer index, so a second finger arrives as ACTION_POINTER_DOWN
			// rather than an unknown action.
			switch (action & MotionEvent.ACTION_MASK)
			{
				case MotionEvent.ACTION_DOWN:
					LogHelper.i("jhk_20170718", "内 ACTION_DOWN " + value);
					mode = 0;
					// A double tap is a second down within 350 ms on the same view as the previous
					// down; mode 3 marks it until the matching up.
					if (System.currentTimeMillis() - lastDownTime < 350L && view.getId() == currentWindowId)
					{//双击处理事件
						mode = 3;
						rload = true;
						LogHelper.i("jhk_20170718", "内  ACTION_DOWN 双击状态");
					}
					// Updated on every down, so a third quick tap on the same view also counts as
					// a double tap.
					lastDownTime = System.currentTimeMillis();
					currentWindowId = view.getId();
					break;

				case MotionEvent.ACTION_UP:
					LogHelper.i("jhk_20170630", "内 ACTION_UP ");
					if (mode == 3)
					{
						LogHelper.i("jhk_20170630", "内 双击 ");

						touchLock.lock();

						String temp = "" + view.getId();
						if (viewIdValues.containsKey(temp))
						{
							int i = MiscUtils.toIntOrDefault(viewIdValues.get(temp), -1);
							if (i == selectedWindow)
							{
								onWindowDoubleTap(selectedWindow);
							}
						}

						touchLock.unlock();
					}
					else
						LogHelper.i("jhk_20170718", "内 单机 ");

					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					LogHelper.i("jhk_20170811", "内  ACTION_POINTER_DOWN 双击状态" + " = " + event.getPointerCount());
					// A second finger clears the double-tap mark, so a multi-touch gesture never
					// triggers the double-tap action.
					mode = 0;
					break;


			}

			// True only for the down that completes a double tap, consuming it; every other event
			// is left to the view.
			return rload;


		}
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
				while (talking)
				{
					int audioLenght = audioRecord.read(audioBuffer, 0, 640);
					// Only full 640-byte reads are sent; short reads and negative error codes are
					// dropped.
					if (audioLenght == 640)
					{
						logic.sendTalkData(did, audioBuffer);
						LogHelper.i("jhk_20170327", "发送录音 数据 m_audioData = " + audioBuffer.length);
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
