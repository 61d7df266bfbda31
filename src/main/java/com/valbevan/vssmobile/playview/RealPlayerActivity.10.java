/*
 * Activity for live video playback that receives play and talk callbacks from Logic. A click on a
 * registered button looks up the clicked view's id in refreshButtonIndexes and starts playback in
 * the window index stored there. ViewPagerAdapter pages through a fixed list of prebuilt views.
 * TalkRecordThread streams microphone audio to Logic in 640-byte blocks for as long as the talking
 * field stays true, sharing audioRecord and audioBuffer with the activity.
 */
package com.valbevan.vssmobile.playview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.viewpager.widget.PagerAdapter;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.common.DialogUtils;
import com.valbevan.vssmobile.database.RealPlayInfoDBManager;
import com.valbevan.vssmobile.model.OperationType;
import com.valbevan.vssmobile.model.SearchParam;
import com.valbevan.vssmobile.model.VideoRenderState;
import com.valbevan.vssmobile.media.MediaCoverCache;
import com.valbevan.vssmobile.media.MediaFileManager;
import com.valbevan.vssmobile.utils.AppPreferences;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.NumberUtils;
import com.valbevan.vssmobile.utils.OperationLogger;
import com.valbevan.vssmobile.utils.ToastUtils;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class RealPlayerActivity extends BaseActivity
  implements LogicRealPlayListener, LogicTalkListener
{
  private Logic logic;
  private int windowCount;
  private Handler messageHandler;
  boolean cloudDisabled;
  private int ptzStep;
  private AppPreferences settings;
  List<SearchParam> channelList;
  List<SearchParam> channelList2;
  private boolean isPtzVisible;
  private HashMap<String, SearchParam> channelMap;
  private HashMap<String, Integer> channelIndex;
  private HashMap<Integer, String> deviceKeyByIndex;
  private List<SearchParam> allChannels;
  private HashMap<String, SearchParam> allChannelMap;
  private HashMap<String, Integer> allChannelIndex;
  private HashMap<Integer, String> allChannelKeys;
  List<VideoRenderState> playWindows;
  List<SearchParam> backupChannelInfos;

  /**
   * Starts at window 0, so the first window counts as selected before any user choice.
   */
  private int selectedWindow = 0;
  private int activeWindow;
  private boolean spreadActive;
  private boolean dragging;
  private boolean alarmOutputActive;
  private ImageButton videoButton;
  private TextView videoLabel;
  ImageButton recordButton;
  LinearLayout normalLayout;
  private LinearLayout alarmOutputLayout;
  private ImageButton definitionButton;
  private TextView definitionText;
  private LinearLayout menuItem3Layout;
  private ImageButton spreadButton;
  private TextView spreadLabel;
  private ImageButton alarmOutputButton;
  private TextView alarmOutputLabel;
  boolean isRecording;
  /**
   * Read on every pass of TalkRecordThread's loop; setting it false ends streaming once the
   * current read returns.
   */
  private boolean talking;
  private Context m_context;
  int streamType;
  HashMap<String, String> errorButtonKeys;
  Hashtable<String, ProgressBar> progressBars;
  Hashtable<String, ImageButton> errorButtons;
  int index;
  VideoRenderState currentPlayer;






  private class ChannelClickListener implements View.OnClickListener
  {
    @Override
    public void onClick(View v) {
      int id = v.getId();
      // Keys are view ids written as decimal strings, so id 2131 is looked up as "2131"; clicks on
      // unregistered views do nothing.
      if (RealPlayerActivity.this.refreshButtonIndexes.containsKey("" + id))
      {
        // The stored string value is parsed with 0 passed as the fallback, so an unparsable entry
        // starts window 0.
        int index = NumberUtils.parseIntOrDefault(RealPlayerActivity.this.refreshButtonIndexes.get("" + id), 0);
        RealPlayerActivity.this.startPlayWindow(index);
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
    public int getCount() {
      // The page count is fixed by the list handed to the constructor.
      return this.pageViews.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      // Detaches the same view instance that instantiateItem attached, so views are reused and
      // never rebuilt.
      container.removeView(this.pageViews.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      container.addView(this.pageViews.get(position));
      // Returns the view itself as the page key, which is why isViewFromObject can compare by
      // identity.
      return this.pageViews.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }
  }

  private class TalkRecordThread extends Thread
  {
    /**
     * Id passed with each audio block to sendTalkData.
     */
    private int did;

    public TalkRecordThread(int did)
    {
      this.did = did;
    }

    @Override
    public void run()
    {
      try {
        // Recording starts on this worker thread, so the blocking reads below stay off the UI
        // thread.
        RealPlayerActivity.this.audioRecord.startRecording();
        // Sends each full 640-byte block of recorded audio while talking is active
        while (RealPlayerActivity.this.talking) {
          // A read that fills fewer than 640 bytes, or returns an error code, sends nothing for
          // that pass; the same buffer is refilled and sent each time.
          if (RealPlayerActivity.this.audioRecord.read(RealPlayerActivity.this.audioBuffer, 0, 640) == 640) {
            RealPlayerActivity.this.logic.sendTalkData(this.did, RealPlayerActivity.this.audioBuffer);
            LogHelper.info("dbg_20170327", "发送录音 数据 m_audioData = " + RealPlayerActivity.this.audioBuffer.length);
          }
        }
      }
      catch (Exception e)
      {
        // Any exception from starting, reading or sending ends the thread, while the talking flag
        // keeps its value.
        e.printStackTrace();
      }
    }
  }














}
