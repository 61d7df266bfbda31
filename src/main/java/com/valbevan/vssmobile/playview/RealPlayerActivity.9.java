package com.valbevan.vssmobile.playview;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.database.RealPlayInfoDBManager;
import com.valbevan.vssmobile.model.SearchParam;
import com.valbevan.vssmobile.model.VideoRenderState;
import com.valbevan.vssmobile.utils.AppPreferences;
import com.valbevan.vssmobile.utils.ColorResolver;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.ResolutionMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for live video playback that also handles two-way talk; it receives callbacks from
 * Logic through both listener interfaces.
 */
public class RealPlayerActivity extends BaseActivity implements LogicRealPlayListener, LogicTalkListener {

    private Logic logic;

    private int selectedWindow = 0;
    private int windowCount;

    private String[] qualityOptions;

    private TextView channelLabel;
    private TextView deviceNameSubText;
    private TextView resolutionLabel;
    private TextView resolutionText;
    private TextView bitRateControlText;
    private TextView bitRateControlText2;
    private TextView qualityLabel;
    private TextView qualityText2;
    private TextView bitRateText;
    private TextView bitRateText2;

    private AppPreferences m_appSettings;
    private Context m_context;

    List<VideoRenderState> playWindows;
    List<SearchParam> m_myChannels2;

    int i;

    /**
     * Maps a tapped refresh button to the play window it belongs to and restarts playback in that
     * window.
     */
    private class ChannelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            // Keys in refreshButtonIndexes are view ids written as decimal strings, so the int id
            // is turned into a string the same way before the lookup.
            if (refreshButtonIndexes.containsKey("" + id)) {
                // The stored value is parsed as an int, with 0 passed as the default, so the
                // fallback restarts the first window.
                int refreshIndex = MiscUtils.parseIntOrDefault(refreshButtonIndexes.get("" + id), 0);
                startPlayWindow(refreshIndex);

            }
        }
    }

    // 对讲时循环读取录音数据，每满 640 字节发送给设备
    private class TalkSendThread extends Thread {
        private int did;

        public TalkSendThread(int did) {
            this.did = did;
        }

        @Override
        public void run() {
            try {
                m_audioRecord.startRecording();
                while (m_isTalking) {
                    // Only a read that fills all 640 bytes is sent. A shorter read is dropped and
                    // the loop reads again, so the device always gets whole 640-byte frames.
                    if (m_audioRecord.read(m_audioData, 0, 640) == 640) {
                        logic.sendTalkData(did, m_audioData);
                        LogHelper.i("jhk_20170327", "发送录音 数据 m_audioData = " + m_audioData.length);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both close controls do the same thing.
     */
    private class CloseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.realplayer_control_close_01:
                    // Playback is stopped only while the pager is not scrolling. A tap during a
                    // scroll is logged and has no other effect.
                    if (viewPager != null && !viewPager.getScrollingState()) {
                        stopRealPlayAll();
                        LogHelper.i("jhk_20180305", "可以关闭");
                    } else {
                        LogHelper.i("jhk_20180305", "不可以关闭");
                    }
                    break;
                case R.id.realplayer_control_closeimg:
                    if (viewPager != null && !viewPager.getScrollingState()) {
                        stopRealPlayAll();
                        LogHelper.i("jhk_20180305", "可以关闭");
                    } else {
                        LogHelper.i("jhk_20180305", "不可以关闭");
                    }
                    break;
                default:
                    break;

            }
        }
    }

    private JSONObject deviceInfoJson;


    private int width, height;
    private String videoStandard, customResolutionName;
    private String bitRateControl, encodingType;
    private int quality, bitRate;

    private String[] resolutionOptions;
    private String[] bitRateOptions;
    private int bitRateIndex, bitRateMax;

    // 码流类型：0 主码流，1 子码流，4 SD 卡流（不读取编码配置）
    private void loadChannelConfig() {

        try {
            refreshPlayerState();
            LogHelper.i("jhk_20180705", "初始化设置完");

            VideoRenderState currentRenderer = getCurrentPlayer();
            // The same guard runs again inside the thread, because the current player is looked up
            // a second time there and may have changed by then.
            if (currentRenderer == null
                    || currentRenderer.getCallback() == null
                    || currentRenderer.getCallback().getDevice() == null) {
                return;
            }
            // Stream type 4 returns here, before the thread starts, so no device query is made for
            // it.
            if (currentRenderer.getBufferSize() == 4) {
                return;
            }

            new Thread() {
                @Override
                public void run() {
                    // All shared fields are reset before any query. A step that fails then leaves
                    // defaults, not values from the previously selected window; the video standard
                    // defaults to "PAL".
                    videoStandard = "PAL";

                    height = 0;
                    width = 0;
                    bitRateControl = "";
                    customResolutionName = "";
                    quality = 0;
                    bitRate = 0;

                    resolutionOptions = new String[]{};
                    bitRateOptions = new String[]{};

                    bitRateIndex = 0;
                    bitRateMax = 0;
                    VideoRenderState currentRenderer = getCurrentPlayer();
                    if (currentRenderer == null
                            || currentRenderer.getCallback() == null
                            || currentRenderer.getCallback().getDevice() == null) {
                        return;
                    }
                    int did = currentRenderer.getCallback().getDevice().getDid();
                    // Channel numbers in SearchParam start at 1, while Logic expects 0-based
                    // numbers: channel 1 becomes 0.
                    int channel = currentRenderer.getCallback().getChannelNo() - 1;

                    // Device type 1 asks for the video standard with channel -1; every other type
                    // asks for the current channel.
                    String params = Integer.valueOf(currentRenderer.getCallback().getDevice().getDeviceType()).intValue() == 1 ? logic.getDevConfig(did, "VideoStandard", -1) : logic.getDevConfig(did, "VideoStandard", channel);
                    try {
                        videoStandard = new JSONObject(params).getJSONObject("params").getString("table");
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                    String params2 = logic.getDevConfig(did, "Encode", channel);
                    LogHelper.i("jhk_20180703", "获取当前配置  encode = " + params2);
                    try {
                        JSONArray jsonArray;
                        deviceInfoJson = new JSONObject(params2).getJSONObject("params").getJSONObject("table");
                        // Buffer size 0 reads MainFormat and 1 reads ExtraFormat. Any other value
                        // gets no format array, and the displayed values are cleared.
                        if (currentRenderer.getBufferSize() == 0) {
                            jsonArray = deviceInfoJson.getJSONArray("MainFormat");
                        } else if (currentRenderer.getBufferSize() == 1) {
                            jsonArray = deviceInfoJson.getJSONArray("ExtraFormat");
                        } else {
                            jsonArray = null;
                        }
                        JSONObject video = null;
                        if (jsonArray == null) {
                            height = 0;
                            width = 0;
                            bitRateControl = "";
                            customResolutionName = "";
                            encodingType = "";
                            quality = 0;
                            bitRate = 0;
                        } else if (jsonArray.length() > 0) {
                            try {
                                video = jsonArray.getJSONObject(0).getJSONObject("Video");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                height = video.getInt("Height");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                height = 0;
                            }
                            try {
                                width = video.getInt("Width");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                width = 0;
                            }
                            try {
                                bitRateControl = video.getString("BitRateControl");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The resolution name depends on the video standard read above, so
                            // this line must follow that query.
                            customResolutionName = ResolutionMap.getResolutionName(videoStandard, width, height);
                            try {
                                // The device reports Quality starting at 1, and it is turned into
                                // a 0-based index into qualityOptions: Quality 3 selects
                                // qualityOptions[2].
                                quality = video.getInt("Quality") - 1;
                                encodingType = qualityOptions[quality];
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                                encodingType = "";
                            }
                            try {
                                bitRate = video.getInt("BitRate");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                bitRate = 0;
                            }
                            LogHelper.i("jhk_20180703", " height = " + height);
                            LogHelper.i("jhk_20180703", " width = " + width);
                            LogHelper.i("jhk_20180703", " 码率类型 bitRateControl = " + bitRateControl);
                            LogHelper.i("jhk_20180703", " 默认分辨率名称 customResolutionName = " + customResolutionName);
                            LogHelper.i("jhk_20180703", " 图像质量 qualityName = " + encodingType);
                            LogHelper.i("jhk_20180703", " 码率 bitRate = " + bitRate);
                        }
                        // Posted after all fields are parsed, so the UI shows one consistent set
                        // of values from this thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                resolutionText.setText(customResolutionName);
                                bitRateText2.setText(bitRate + "");

                                bitRateControlText2.setText("");

                                // The quality row is shown only for VBR and hidden for CBR. Any
                                // other mode leaves the rate-control text empty and the quality
                                // row's visibility as it was.
                                if (bitRateControl.equals("CBR")) {
                                    bitRateControlText2.setText(getResources().getString(R.string.home_realplay_alertdialog_CBR));
                                    qualityLabel.setVisibility(View.INVISIBLE);
                                    qualityText2.setVisibility(View.INVISIBLE);
                                    qualityText2.setText("");
                                } else if (bitRateControl.equals("VBR")) {
                                    bitRateControlText2.setText(getResources().getString(R.string.home_realplay_alertdialog_VBR));
                                    qualityLabel.setVisibility(View.VISIBLE);
                                    qualityText2.setVisibility(View.VISIBLE);
                                    qualityText2.setText(encodingType);
                                }
                            }
                        });
                        // The capability query follows the same stream split: "Main" for buffer
                        // size 0 and "Extra" for 1.
                        String resolutionListJSON = null;
                        try {
                            if (currentRenderer.getBufferSize() == 0) {
                                resolutionListJSON = logic.getConfigCaps(did, channel, "Main");
                            } else if (currentRenderer.getBufferSize() == 1) {
                                resolutionListJSON = logic.getConfigCaps(did, channel, "Extra");
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        try {
                            // If resolutionListJSON is still null or has no caps, the outer catch
                            // below resets every capability value.
                            JSONObject videoJSON = new JSONObject(resolutionListJSON).getJSONObject("params");
                            JSONArray jsonArray2 = videoJSON.getJSONArray("caps");
                            JSONObject video2 = null;

                            JSONArray jsonArray3 = null;
                            if (currentRenderer.getBufferSize() == 0) {
                                jsonArray3 = jsonArray2.getJSONObject(0).getJSONArray("MainFormat");
                            } else if (currentRenderer.getBufferSize() == 1) {
                                jsonArray3 = jsonArray2.getJSONObject(0).getJSONArray("ExtraFormat");
                            }
                            // 其他码流类型时 jsonArray3 为 null，由下面的 catch 重置能力值
                            video2 = jsonArray3.getJSONObject(0).getJSONObject("Video");

                            String[] resolutionArrays = null;
                            try {
                                JSONArray resolutionTypes = video2.getJSONArray("ResolutionTypes");
                                // org.json's getJSONArray throws when the key is missing rather
                                // than returning null. A device without ResolutionTypes therefore
                                // ends up in the catch, which sets an empty list.
                                if (resolutionTypes != null) {
                                    resolutionArrays = new String[resolutionTypes.length()];

                                    for (int i = 0; i < resolutionTypes.length(); i++) {
                                        resolutionArrays[i] = resolutionTypes.getString(i);
                                        LogHelper.i("jhk_20180703", " 分辨率  resolution = " + resolutionArrays[i]);
                                    }
                                    resolutionOptions = resolutionArrays;
                                    LogHelper.i("jhk_20180703", " 分辨率 ----------------------------------- resolutionArrays = " + resolutionOptions.length);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();

                                resolutionOptions = new String[0];
                                LogHelper.i("error", "Exception  不支持  分辨率  能力值得支持---------------------------- ");
                            }
                            try {
                                // A missing BitRateList leaves bitRateOptions empty, and the
                                // BitRateOptions fallback below then fills it.
                                JSONArray bitrates = video2.getJSONArray("BitRateList");
                                if (bitrates != null) {
                                    String[] bitRateArrays = new String[bitrates.length()];
                                    for (int i = 0; i < bitrates.length(); i++) {
                                        bitRateArrays[i] = bitrates.getString(i);
                                        LogHelper.i("jhk_20180703", " 码率范围  bitRate = " + bitRateArrays[i]);
                                    }
                                    bitRateOptions = bitRateArrays;
                                    LogHelper.i("jhk_20180703", " 码率范围 ----------------------------------- bitRateArrays = " + bitRateOptions.length);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                bitRateOptions = new String[0];
                                LogHelper.i("error", "Exception  不支持  码率上限  能力值得支持---------------------------- ");
                            }
                            try {
                                JSONArray bitRateList = video2.getJSONArray("BitRateOptions");
                                if (bitRateList != null) {
                                    // BitRateOptions holds two integers. The first is stored as
                                    // bitRateIndex and the second as bitRateMax.
                                    bitRateIndex = bitRateList.getInt(0);
                                    bitRateMax = bitRateList.getInt(1);
                                }
                                // The list is built from the range only when BitRateList gave
                                // nothing. An explicit list from the device always takes
                                // precedence.
                                if (bitRateOptions.length == 0) {
                                    int bitRateRange[] = ResolutionMap.getBitRateRange(bitRateIndex, bitRateMax);
                                    bitRateOptions = new String[bitRateRange.length];
                                    for (int i = 0; i < bitRateRange.length; i++) {
                                        bitRateOptions[i] = bitRateRange[i] + "";
                                        LogHelper.i("jhk_20180703", " 码率范围2  bitRate = " + bitRateRange[i]);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            resolutionOptions = new String[0];
                            bitRateOptions = new String[0];
                            bitRateIndex = 0;
                            bitRateMax = 0;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        LogHelper.i("jhk_20180703", "获取当前配置  异常 = " + e.toString());
                    }
                }
            }.start();
        } catch (Exception e) {
            LogHelper.i("error", "Exception = " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Shows the channel name and stream type for the current window and blanks the value fields;
     * loadChannelConfig fills those later. With no device bound, every label is cleared and drawn
     * in the off color.
     */
    private void refreshPlayerState() {
        try {
            VideoRenderState currentRenderer = getCurrentPlayer();
            if (currentRenderer == null
                    || currentRenderer.getCallback() == null
                    || currentRenderer.getCallback().getDevice() == null) {
                applyTextColor(false);
                channelLabel.setText("");
                deviceNameSubText.setText("");
                resolutionText.setText("");
                bitRateControlText2.setText("");
                qualityText2.setText("");
                bitRateText2.setText("");
                return;
            }
            int did = currentRenderer.getCallback().getDevice().getDid();
            // Same 1-based to 0-based channel conversion as in loadChannelConfig.
            int channel = currentRenderer.getCallback().getChannelNo() - 1;
            int vs = currentRenderer.getBufferSize();
            // The text is drawn in the on color only when the stream reports ok and is not stream
            // type 4.
            if (logic.getRealPlayState(did, channel, vs).ok) {
                if (currentRenderer.getBufferSize() == 4) {
                    applyTextColor(false);
                } else {
                    applyTextColor(true);
                }
            } else {
                applyTextColor(false);
            }
            channelLabel.setText(currentRenderer.getCallback().getDevice().getDeviceName() + "  " + getResources().getString(R.string.home_chn) + " " + currentRenderer.getCallback().getChannelNo());
            // Buffer sizes 1, 0 and 4 map to sub, main and SD stream. Any other value leaves the
            // previous subtitle text in place.
            if (currentRenderer.getBufferSize() == 1) {
                deviceNameSubText.setText(R.string.deviceset_substream);
            } else if (currentRenderer.getBufferSize() == 0) {
                deviceNameSubText.setText(R.string.deviceset_mainstream);
            } else if (currentRenderer.getBufferSize() == 4) {
                deviceNameSubText.setText(R.string.deviceset_sdstream);
            }
            resolutionText.setText("");
            bitRateControlText2.setText("");
            qualityText2.setText("");
            bitRateText2.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies one color, chosen by ColorResolver from the flag, to all ten info labels so the
     * panel always reads as a whole.
     */
    private void applyTextColor(Boolean onOff) {
        int c = m_context.getResources().getColor(ColorResolver.colorFor(onOff));
        channelLabel.setTextColor(c);
        deviceNameSubText.setTextColor(c);
        resolutionLabel.setTextColor(c);
        resolutionText.setTextColor(c);
        bitRateControlText.setTextColor(c);
        bitRateControlText2.setTextColor(c);
        qualityLabel.setTextColor(c);
        qualityText2.setTextColor(c);
        bitRateText.setTextColor(c);
        bitRateText2.setTextColor(c);
    }

    /**
     * For every window: marks it paused, stops its stream, hides its surface and deletes the saved
     * play record for its channel. Windows without a bound channel are only logged.
     */
    public void stopAllRealPlay() {
        if (playWindows != null) {
            if (playWindows.size() > 0) {
                for (VideoRenderState playWindow : playWindows) {
                    playWindow.setPaused(true);
                    if (playWindow.getCallback() != null) {
                        int did = playWindow.getCallback().getDevice().getDid();
                        int device_chnNo = playWindow.getCallback().getChannelNo() - 1;
                        int bufferSize = playWindow.getBufferSize();
                        logic.stopRealPlay(did, device_chnNo, bufferSize);

                        clearPlayerState(playWindow, false);

                        if (playWindow != null && playWindow.getSurfaceView() != null) {
                            if (playWindow.getSurfaceView().getVisibility() == View.VISIBLE) {
                                playWindow.getSurfaceView().setVisibility(View.GONE);
                            }
                        }
                        LogHelper.i("jhk_20170628", "侧滑关闭通道 did = " + did + "|| channelNum = " + (device_chnNo + 1));
                        // 删除该通道保存的播放记录（本地或云端）
                        SearchParam cacheChannel = null;
                        cacheChannel = playWindow.getCallback();
                        if (cacheChannel != null) {
                            if (cacheChannel.getDevice() != null) {
                                // A record matches only when both device id and channel number are
                                // equal. The loop breaks after the first match, so at most one
                                // record is deleted per window.
                                for (SearchParam k : m_myChannels2) {
                                    if (k != null) {
                                        if (k.getDevice() != null) {
                                            if (k.getDevice().getDid() == cacheChannel.getDevice().getDid()
                                                    && k.getChannelNo() == cacheChannel.getChannelNo()) {
                                                // Default view 1 deletes the record stored locally,
                                                // keyed by the device's local id. Any other view
                                                // deletes the cloud record, keyed by the device
                                                // uuid.
                                                if (m_appSettings.getDefaultView() == 1) {
                                                    RealPlayInfoDBManager.deleteLocal(k.getDevice().getLocalId(), k.getChannelNo());
                                                } else {
                                                    RealPlayInfoDBManager.deleteCloud(k.getDevice().getUuid(), k.getChannelNo());
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                                LogHelper.i("jhk_201703118", "shengxia = " + playWindows.size());
                            }
                        }
                        // In the single-window layout, the surface hidden above is made visible
                        // again, so the only window stays on screen after its stream stops.
                        if (windowCount == 1) {
                            if (playWindow != null && playWindow.getSurfaceView() != null) {
                                if (playWindow.getSurfaceView().getVisibility() == View.GONE) {
                                    playWindow.getSurfaceView().setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } else {
                        LogHelper.i("jhk_201703118", "关闭的是窗口 = " + selectedWindow);
                    }
                }
            }
        }
    }
}
