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
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.OperationLogger;
import com.valbevan.vssmobile.utils.ToastUtils;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class RealPlayerActivity extends BaseActivity
  implements LogicRealPlayListener, LogicTalkListener
{
  private Logic logic;
  boolean firstPlayerPending;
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

  private int selectedWindow = 0;
  private int activeWindow;
  private int pendingIndex;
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
  private boolean talking;
  private Context m_context;
  int streamType;
  int photoSaveMode;
  HashMap<String, String> errorButtonKeys;
  Hashtable<String, ProgressBar> progressBars;
  HashMap<String, String> progressBarKeys;
  Hashtable<String, ImageButton> errorButtons;
  int index;
  VideoRenderState currentPlayer;


  public void stopRealPlayAll()
  {
    // Playback cannot be stopped while a recording or a talk session runs, because both depend on
    // a live stream; the user is told to end them first.
    if (this.isRecording) {
      DialogUtils.showAlert(this, R.string.alertMsg39);
      return;
    }
    if (this.talking) {
      DialogUtils.showAlert(this, R.string.stop_talk);
      return;
    }
    // selectedWindow is 1-based, so 0 means no window is selected and nothing is stopped.
    if ((this.selectedWindow <= 0) || (this.selectedWindow > this.playWindows.size())) return;
    OperationLogger.report(OperationType.REAL_STOPPLAY);

    for (VideoRenderState player : this.playWindows) {
      player.setPaused(true);
    }

    // With every stream stopped there is no stream to switch, so the definition item is disabled
    // and greyed out.
    this.menuItem3Layout.setClickable(false);
    this.definitionButton.setImageResource(R.drawable.fluent_disabled);
    this.definitionText.setText(R.string.deviceset_substream);
    this.definitionText.setTextColor(Color.rgb(213, 213, 213));

    if (this.dragging) {
      if (this.cloudDisabled) this.cloudDisabled = false;
      this.dragging = false;
      showPtzPanel();
    }

    if (this.alarmOutputActive) {
      if (this.cloudDisabled) this.cloudDisabled = false;
      this.alarmOutputActive = false;
      this.normalLayout.setVisibility(0);
      this.alarmOutputLayout.setVisibility(8);
      this.alarmOutputButton.setImageResource(R.drawable.alarmoutput_n);
      this.alarmOutputLabel.setTextColor(getResources().getColor(R.color.app_color_gray_02));
    }

    if (this.spreadActive) {
      this.spreadActive = false;
      if (this.cloudDisabled) this.cloudDisabled = false;

      this.spreadButton.setImageResource(R.drawable.spread_gray);
      this.spreadLabel.setTextColor(getResources().getColor(R.color.app_color_gray_02));
    }

    if ((this.playWindows != null) && (this.playWindows.size() > 0)) {
      for (VideoRenderState player : this.playWindows) {
        // firstPlayerPending is cleared by the first window that has a YUV renderer, so at most
        // one window has its view reset per stop.
        if ((player.getYuvRenderer() != null) && (this.firstPlayerPending)) {
          this.firstPlayerPending = false;
          if ((player.getGlSurfaceView() != null) && (player.getGlSurfaceView().getVisibility() == 0)) {
            player.getYuvRenderer().resetView();
          }
          if ((player.getSurfaceView() != null) && (player.getSurfaceView().getVisibility() == 0)) {
            resetSurfaceLayout(player.getSurfaceView());
          }
        }

        if (player.getCallback() != null) {
          int did = player.getCallback().getDevice().getDeviceId();
          // The callback holds a 1-based channel number, while the logic layer takes it 0-based;
          // channel 1 is sent as 0.
          int channelNo = player.getCallback().getChannelNo() - 1;
          int bufferSize = player.getBufferSize();
          this.logic.stopRealPlay(did, channelNo, bufferSize);

          // If reading the page number throws, -1 is sent as the tag.
          int pageNo = -1;
          try {
            pageNo = player.getCallback().getPageNo();
          } catch (Exception e) {
            e.printStackTrace();
          }
          // The stream player is released and the callback is detached before the IDs are zeroed,
          // so the window no longer points at a channel.
          clearPlayerState(player, true);

          player.setDeviceId(0);
          player.setChannelNo(0);

          Message message = new Message();
          message.what = 15;
          Bundle bundle = new Bundle();
          bundle.putInt("tag", pageNo);
          message.setData(bundle);
          MiscUtils.sendMessageSafe(this.messageHandler, message);
          // Visibility values follow the Android View constants: 0 is VISIBLE and 8 is GONE.
          if ((player != null) && (player.getSurfaceView() != null) && (player.getSurfaceView().getVisibility() == 0)) {
            player.getSurfaceView().setVisibility(8);
          }
        }
      }

      // A default view of 1 clears the saved local play list; any other value clears the cloud
      // list.
      if (this.settings.getDefaultView() == 1) {
        RealPlayInfoDBManager.clearLocal();
      }
      else {
        RealPlayInfoDBManager.clearCloud();
      }

      // All channel lists and lookup maps are emptied together so no index or key is left pointing
      // at a stopped channel.
      this.channelList2.clear();

      this.allChannels.clear();
      this.allChannelMap.clear();
      this.allChannelIndex.clear();
      this.allChannelKeys.clear();
      this.channelList.clear();
      this.channelMap.clear();
      this.channelIndex.clear();
      this.deviceKeyByIndex.clear();

      this.backupChannelInfos.clear();
      updateScaling(true);
    }
  }

  public void startRealPlay(int streamMode) {
    if ((this.channelList2 == null) || (this.channelList2.size() == 0)) return;
    if (this.isRecording)
    {
      DialogUtils.showAlert(this, R.string.alertMsg19);
      return;
    }
    if (this.talking) {
      DialogUtils.showAlert(this, R.string.stop_talk);
      return;
    }

    VideoRenderState player = getCurrentPlayer();
    if ((player == null) || (player.getCallback() == null)) {
      return;
    }
    // Switching streams is allowed only for a stretching, enabled window, and only in
    // cloud-disabled mode or with a single window.
    if ((!player.isStretching()) || (!player.isEnabled())) return;
    if ((!this.cloudDisabled) && (this.windowCount != 1)) return;
    int did = player.getCallback().getDevice().getDeviceId();
    int channelNo = player.getCallback().getChannelNo() - 1;
    int bufferSize = player.getBufferSize();
    int pageNo = player.getCallback().getPageNo();
    // The current stream is stopped before it is restarted with the new mode on the same device
    // and channel.
    this.logic.stopRealPlay(did, channelNo, bufferSize);

    Message message = new Message();
    message.what = 12;
    Bundle bundle = new Bundle();
    bundle.putInt("tag", pageNo);
    message.setData(bundle);
    MiscUtils.sendMessageSafe(this.messageHandler, message);

    player.setSessionId(-1);
    // The plain surface view is shown again, but it is hidden whenever the GL surface is visible,
    // so the GL view takes precedence.
    if ((player.getSurfaceView() != null) && (player.getSurfaceView().getVisibility() == 8)) {
      player.getSurfaceView().setVisibility(0);
    }
    if ((player.getGlSurfaceView() != null) && (player.getGlSurfaceView().getVisibility() == 0)) {
      player.getSurfaceView().setVisibility(8);
    }
    player.setRecording(true);
    player.setInitialized(true);

    // The stream is restarted with the new mode and the window's buffer size is set to that mode,
    // so a later stop uses the same value.
    this.logic.startRealPlay(did, channelNo, streamMode, false);
    player.setBufferSize(streamMode);

    // pendingIndex is 1-based; this branch only updates windows 2 through the window count.
    if ((this.pendingIndex - 1 > 0) && (this.pendingIndex <= this.playWindows.size())) {
      this.playWindows.get(this.pendingIndex - 1).setBufferSize(streamMode);
    }
    setStreamType(streamMode);
  }

  /**
   * Mode 1 is the substream, 0 the main stream and 4 the SD stream; any other value leaves
   * streamType and the labels unchanged.
   */
  private void setStreamType(int streamType) {
    // Returns early when the menu views are not available.
    if (this.menuItem3Layout == null) return;
    if (streamType == 1)
    {
      this.streamType = streamType;
      this.definitionButton.setImageResource(R.drawable.definition_select);
      this.definitionText.setText(R.string.deviceset_substream);
    }
    else if (streamType == 0)
    {
      this.streamType = streamType;
      this.definitionButton.setImageResource(R.drawable.definition_select_hd);
      this.definitionText.setText(R.string.deviceset_mainstream);
    }
    else if (streamType == 4)
    {
      this.streamType = streamType;
      this.definitionButton.setImageResource(R.drawable.definition_select_sd);
      this.definitionText.setText(R.string.deviceset_sdstream);
    }

    // Channel configuration is reloaded whenever the PTZ panel is visible, even for a mode that
    // was not recognised.
    if (this.isPtzVisible) {
      loadChannelConfig();
      LogHelper.i("dbg_20180705", "选择码流");
    }
  }

  public void toggleRecording()
  {
    // The player is captured only when recording starts, so stopping acts on the same player even
    // if another window was selected meanwhile.
    if (!this.isRecording) {
      this.currentPlayer = getCurrentPlayer();
    }
    if (this.currentPlayer == null) {
      return;
    }
    if (this.currentPlayer.getCallback() == null) {
      return;
    }
    if (this.currentPlayer.getCallback().getDevice() == null) return;
    if (!this.isRecording)
    {
      int did = this.currentPlayer.getCallback().getDevice().getDeviceId();
      int channelNo = this.currentPlayer.getCallback().getChannelNo() - 1;
      int bufferSize = this.currentPlayer.getBufferSize();
      // Recording needs a stream that is actually playing; the state is checked with the same
      // 0-based channel and buffer size used to start it.
      if (!this.logic.getRealPlayState(did, channelNo, bufferSize).ok) {
        ToastUtils.showToastResource(R.string.playerview_HUDMsg_videoFail);
        return;
      }

      // A player orientation of 2 refuses recording.
      if (this.currentPlayer.getOrientation() == 2) {
        ToastUtils.showToastResource(R.string.alertMsg56);
        return;
      }

      this.isRecording = true;
      updateScaling(false);

      // An I-frame is requested before the file is opened, so the recording can begin on a full
      // frame.
      this.logic.forceIframe(did, channelNo, bufferSize);

      MediaFileManager.startRecording(this.currentPlayer.getOrientation());

      // The recording window is remembered so the overlay is cleared on that window later, even if
      // the selection changes.
      this.activeWindow = this.selectedWindow;

      this.videoButton.setImageResource(R.drawable.video_c);
      this.videoLabel.setTextColor(this.m_context.getResources().getColor(R.color.app_color_blue_01));
      this.recordButton.setImageResource(R.drawable.extend_record_on);

      this.currentPlayer.setMuted(true);

      setWindowOverlayVisible(this.activeWindow, true);
    }
    else if (this.isRecording)
    {
      this.isRecording = false;
      updateScaling(false);

      MediaFileManager.stopRecording();

      this.videoButton.setImageResource(R.drawable.video);
      this.videoLabel.setTextColor(getResources().getColor(R.color.app_color_gray_02));
      this.recordButton.setImageResource(R.drawable.extend_record);

      this.currentPlayer.setMuted(false);
      setWindowOverlayVisible(this.activeWindow, false);

      ToastUtils.showToastResource(R.string.playerview_HUDMsg_videoSuccess);
      // The cover cache is refreshed with 0 after a video and with 1 after a screenshot.
      MediaCoverCache.getInstance(this.m_context).refreshAsync(0);
    }
  }

  private class ChannelClickListener implements View.OnClickListener
  {
    @Override
    public void onClick(View v) {
      int id = v.getId();
      // Button IDs are stored as string keys; an unparsable stored index starts window 0.
      if (RealPlayerActivity.this.refreshButtonIndexes.containsKey("" + id))
      {
        int index = MiscUtils.parseIntOrDefault(RealPlayerActivity.this.refreshButtonIndexes.get("" + id), 0);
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
      return this.pageViews.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      // Each page view object is the view itself, which isViewFromObject relies on.
      container.removeView(this.pageViews.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      container.addView(this.pageViews.get(position));
      return this.pageViews.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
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
      try {
        RealPlayerActivity.this.audioRecord.startRecording();
        // Sends each full 640-byte block of recorded audio while talking is active
        while (RealPlayerActivity.this.talking) {
          // Short reads are dropped, and the same shared buffer is reused and sent for every
          // block.
          if (RealPlayerActivity.this.audioRecord.read(RealPlayerActivity.this.audioBuffer, 0, 640) == 640) {
            RealPlayerActivity.this.logic.sendTalkData(this.did, RealPlayerActivity.this.audioBuffer);
            LogHelper.i("dbg_20170327", "发送录音 数据 m_audioData = " + RealPlayerActivity.this.audioBuffer.length);
          }
        }
      }
      catch (Exception e)
      {
        // Any exception ends the thread; talking is not reset here.
        e.printStackTrace();
      }
    }
  }

  public void refreshInBackground()
  {
    // Every call starts a new thread.
    new Thread() {
      @Override
      public void run() {
        RealPlayerActivity.this.updateFluxLoop();
      }
    }
    .start();
  }

  private void clearPlayerState(VideoRenderState player, boolean needResetCallback)
  {
    // Does nothing when the window has no stream player.
    if ((player == null) || (player.getStreamPlayer() == null)) return;
    player.getStreamPlayer().release();
    player.setYPlane(null);
    player.setUPlane(null);
    player.setVPlane(null);
    // Width and height are set to -1 along with the cleared planes.
    player.setHeight(-1);
    player.setWidth(-1);
    // The callback is detached only when asked; otherwise the window keeps its channel.
    if (needResetCallback)
      player.setCallback((SearchParam) null);
  }

  @SuppressLint({"NewApi"})
  public void takeScreenshot()
  {
    VideoRenderState player = getCurrentPlayer();
    if ((player == null) || (player.getCallback() == null) || (player.getCallback().getDevice() == null)) return;
    LogHelper.i("dbg_20170324", "截图 = " + player.getCallback().getDevice().getIp() + "|| " + player.getCallback().getChannelNo() + "|| " + player.getCallback().getPageNo());
    // A screenshot is taken only when isAntiAliasing is true; otherwise nothing happens and no
    // message is shown.
    if (player.isAntiAliasing()) {
      Bitmap temp = player.getImageBitmap();
      if (temp == null) {
        ToastUtils.showToastResource(R.string.playerview_HUDMsg_photoFail);
        return;
      }
      OperationLogger.report(OperationType.REAL_SCREENSHOT);
      String name = MediaFileManager.savePhoto(temp);

      // With photoSaveMode 1 the picture is also inserted into the system gallery and the resolved
      // file is scanned; a null insert result skips the scan.
      if (this.photoSaveMode == 1) {
        String photoPath = MediaStore.Images.Media.insertImage(getContentResolver(), temp, name, "");
        if (photoPath != null) {
          String realPath = MiscUtils.getPathFromUri(this, Uri.parse(photoPath));
          MiscUtils.scanMediaFile(realPath, this);
        }
      }

      ToastUtils.showToastResource(R.string.playerview_HUDMsg_photoSuccess);
      MediaCoverCache.getInstance(this.m_context).refreshAsync(1);
    }
  }

  public void savePresetPicture(int presetNo)
  {
    VideoRenderState player = getCurrentPlayer();
    if ((player == null) || (player.getCallback() == null) || (player.getCallback().getDevice() == null)) return;
    String name = null;
    // The file name is the device address for type 0, its UUID for type 1 or its domain for type
    // 2, then channel and preset, e.g. "<uuid>_3_5" for channel 3, preset 5.
    if (player.getCallback().getDevice().getDeviceType() == 0) {
      LogHelper.i("dbg_20171207", "保存预置点 = " + player.getCallback().getDevice().getIp() + "|| " + player.getCallback().getChannelNo() + " || " + presetNo);
      name = player.getCallback().getDevice().getIp() + "_" + player.getCallback().getChannelNo() + "_" + presetNo;
    }
    else if (player.getCallback().getDevice().getDeviceType() == 1) {
      LogHelper.i("dbg_20171207", "保存预置点 = " + player.getCallback().getDevice().getUuid() + "|| " + player.getCallback().getChannelNo() + " || " + presetNo);
      name = player.getCallback().getDevice().getUuid() + "_" + player.getCallback().getChannelNo() + "_" + presetNo;
    }
    else if (player.getCallback().getDevice().getDeviceType() == 2) {
      LogHelper.i("dbg_20171207", "保存预置点 = " + player.getCallback().getDevice().getDomain() + "|| " + player.getCallback().getChannelNo() + " || " + presetNo);
      name = player.getCallback().getDevice().getDomain() + "_" + player.getCallback().getChannelNo() + "_" + presetNo;
    }

    // A missing picture is reported before an unknown device type, so a type outside 0 to 2
    // without a picture shows the empty-picture message.
    Bitmap temp = player.getBackBitmap();
    if (temp == null) {
      ToastUtils.showToastResource(R.string.pictureisempty);
      return;
    }
    if (name == null) {
      ToastUtils.showToastResource(R.string.channelexception);
      return;
    }
    MediaFileManager.savePtzPicture(temp, name);
  }

  // Returns the player of the selected window (1-based), or null when none is selected
  private VideoRenderState getCurrentPlayer()
  {
    VideoRenderState player = null;
    try {
      // Exceptions are swallowed, so the player found before the failure, or null, is returned.
      if ((this.selectedWindow <= 0) || (this.selectedWindow > this.playWindows.size())) return null;
      player = this.playWindows.get(this.selectedWindow - 1);
      if ((player.getCallback() == null) || (player.getCallback().getDevice() == null)) return player;
      // Device ID and 1-based channel number are copied from the callback on every call.
      player.setDeviceId(player.getCallback().getDevice().getDeviceId());
      player.setChannelNo(player.getCallback().getChannelNo());
    } catch (Exception e) {
      e.printStackTrace();
    }
    return player;
  }

  public void autoFocus(int what)
  {
    VideoRenderState player = getCurrentPlayer();
    if ((player == null) || (player.getCallback() == null) || (player.getCallback().getDevice() == null)) return;
    int did = player.getCallback().getDevice().getDeviceId();
    int channelNum = player.getCallback().getChannelNo() - 1;
    this.logic.ptzCtrlCamera(did, channelNum, what);
    LogHelper.i("dbg", "did = " + did + " channelNum = " + channelNum + "自动聚焦");
  }

  public void ptzControlPulse(int what) {
    VideoRenderState player = getCurrentPlayer();
    if ((player == null) || (player.getCallback() == null) || (player.getCallback().getDevice() == null)) return;
    int did = player.getCallback().getDevice().getDeviceId();
    int channelNum = player.getCallback().getChannelNo() - 1;
    // Start and stop are sent back to back, moving the camera by one step of ptzStep.
    this.logic.ptzControl(did, channelNum, what, this.ptzStep, true);
    this.logic.ptzControl(did, channelNum, what, this.ptzStep, false);
  }

  public void ptzControl(int what, boolean ifstart)
  {
    VideoRenderState player = getCurrentPlayer();
    if ((player == null) || (player.getCallback() == null) || (player.getCallback().getDevice() == null)) return;
    int did = player.getCallback().getDevice().getDeviceId();
    int channelNum = player.getCallback().getChannelNo() - 1;
    this.logic.ptzControl(did, channelNum, what, this.ptzStep, ifstart);
    LogHelper.i("dbg_20171212", "m_ptz_step " + this.ptzStep);
  }

  private void handleVideoOpenError(int windowIndex, int errorCode)
  {
    setWindowImageVisible(windowIndex, false);
    setProgressBarVisible(windowIndex, false);

    // Only negative codes change the window; -1 falls into the generic failure text here.
    if (errorCode < 0) {
      if (errorCode == -2)
        setWindowText(windowIndex, true, R.string.playerview_detailtext_networkErrors);
      else if (errorCode == -3)
        setWindowText(windowIndex, true, R.string.password_error);
      else if (errorCode == -4)
        setWindowText(windowIndex, true, R.string.playerview_detailtext_devLock);
      else if (errorCode == -5)
        setWindowText(windowIndex, true, R.string.playerview_detailtext_chnNoVideo);
      else
        setWindowText(windowIndex, true, R.string.playerview_openTheVideo_failure);
      setErrorButtonVisible(windowIndex, true);
    }
  }

  private void handleP2PPlayError(int windowIndex, int errorCode)
  {
    setWindowImageVisible(windowIndex, false);
    setProgressBarVisible(windowIndex, false);
    if (errorCode < 0)
    {
      if (errorCode == -1) {
        setWindowText(windowIndex, true, R.string.playerview_detailtext_P2PError);
      }
      else if ((errorCode == -2) || (errorCode == -3)) {
        setWindowText(windowIndex, true, R.string.playerview_detailtext_chnFailed);
      }
      else if (errorCode == -11) {
        setWindowText(windowIndex, true, R.string.playerview_detailtext_chnFailed);
      }
      else if (errorCode == -12) {
        setWindowText(windowIndex, true, R.string.playerview_detailtext_chnTimeout);
        LogHelper.i("dbg_20161216", "111111111");
      }
      else if (errorCode == -21) {
        setWindowText(windowIndex, true, R.string.playerview_detailtext_chnFailed);
      }
      else if (errorCode == -26) {
        // A busy device hides the retry button and returns, unlike every other code.
        setWindowText(windowIndex, true, R.string.playerview_detailtext_DeviceIsBusy);
        setErrorButtonVisible(windowIndex, false);
        return;
      }
      else {
        setWindowText(windowIndex, true, R.string.playerview_detailtext_error02);
      }

      setErrorButtonVisible(windowIndex, true);
    }
  }

  private void handleChannelPlayError(int windowIndex, int errorCode)
  {
    setWindowImageVisible(windowIndex, false);
    setProgressBarVisible(windowIndex, false);
    if (errorCode < 0)
    {
      if (errorCode == -1) {
        setWindowText(windowIndex, true, R.string.playerview_detailtext_P2PError);
      }
      else if ((errorCode == -2) || (errorCode == -3)) {
        setWindowText(windowIndex, true, R.string.playerview_detailtext_chnFailed);
      }
      else if (errorCode == -11) {
        setWindowText(windowIndex, true, R.string.playerview_detailtext_chnFailed);
      }
      else if (errorCode == -12) {
        setWindowText(windowIndex, true, R.string.playerview_detailtext_chnTimeout);
        LogHelper.i("dbg_20161216", "2222222");
      }
      else if (errorCode == -21) {
        setWindowText(windowIndex, true, R.string.playerview_detailtext_chnFailed);
      }
      else if (errorCode == -26) {
        setWindowText(windowIndex, true, R.string.playerview_detailtext_DeviceIsBusy);
        setErrorButtonVisible(windowIndex, false);
        return;
      }
      else {
        setWindowText(windowIndex, true, R.string.playerview_detailtext_error03);
      }

      setErrorButtonVisible(windowIndex, true);
    }
  }

  private void handleStreamError(int windowIndex, int errorCode)
  {
    setProgressBarVisible(windowIndex, false);
    setWindowImageVisible(windowIndex, false);
    if (errorCode < 0) {
      if ((errorCode == -1) || (errorCode == -2) || (errorCode == -11))
        setWindowText(windowIndex, true, R.string.playerview_detailtext_chnFailed);
      else if (errorCode == -12) {
        setWindowText(windowIndex, true, R.string.playerview_detailtext_chnTimeout);
        LogHelper.i("dbg_20161216", "3333333333-" + windowIndex);
      }
      else if (errorCode == -21) {
        setWindowText(windowIndex, true, R.string.playerview_detailtext_chnFailed);
      }
      else {
        setWindowText(windowIndex, true, R.string.playerview_detailtext_error04);
      }

      setErrorButtonVisible(windowIndex, true);
    }
    else {
      // A non-negative code hides the window text, which the other error handlers leave untouched.
      setWindowText(windowIndex, false, -1);
    }
  }

  private void setErrorButtonVisible(int index, boolean visible) {
    String btnName = "";
    ImageButton button = null;
    // The window index maps to a button key and the key to a button; a missing entry at either
    // level does nothing.
    if (this.errorButtonKeys.containsKey("" + index)) {
      btnName = this.errorButtonKeys.get("" + index);
      if (this.errorButtons.containsKey(btnName)) {
        button = this.errorButtons.get(btnName);
      }
    }
    if (button != null) {
      int visibility = visible ? 0 : 8;
      try {
        button.setVisibility(visibility);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private void setProgressBarVisible(int index, boolean visible) {
    String key = "";
    ProgressBar progressBar = null;
    if (this.progressBarKeys.containsKey("" + index)) {
      key = this.progressBarKeys.get("" + index);
      if (this.progressBars.containsKey(key)) {
        progressBar = this.progressBars.get(key);
      }
    }
    if (progressBar != null) {
      int visibility = visible ? 0 : 8;
      try {
        progressBar.setVisibility(visibility);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
