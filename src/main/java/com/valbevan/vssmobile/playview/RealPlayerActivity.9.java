/*
 * Part of a live-playback activity that listens for real-play and talk events and holds the labels
 * and stream settings for its play windows. Channel clicks turn a clicked view's id into a
 * play-window index and pass it to startPlayWindow. Close clicks call stopRealPlayAll only when
 * viewPager exists and is not scrolling.
 */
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

public class RealPlayerActivity extends BaseActivity implements LogicRealPlayListener, LogicTalkListener {

    private Logic logic;

    /**
     * Index of the current play window; it starts at the first window, 0.
     */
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
    private TextView bitRateText;
    private TextView bitRateText2;

    private Context m_context;

    List<VideoRenderState> playWindows;

    int i;

    /**
     * Looks up the clicked view's id as a string key in refreshButtonIndexes, so an id of 42 is
     * looked up under "42".
     */
    private class ChannelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            // A view whose id is not a key is ignored, so no window is started.
            if (refreshButtonIndexes.containsKey("" + id)) {
                // A stored value that does not parse as an integer falls back to 0, so the first
                // window is started instead.
                int refreshIndex = MiscUtils.parseIntOrDefault(refreshButtonIndexes.get("" + id), 0);
                startPlayWindow(refreshIndex);

            }
        }
    }


    /**
     * Both close controls share the same check, so either one can stop every window.
     */
    private class CloseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.realplayer_control_close_01:
                    // A null viewPager or a scroll in progress blocks the close, and only the log
                    // entry records which branch ran.
                    if (viewPager != null && !viewPager.getScrollingState()) {
                        stopRealPlayAll();
                        LogHelper.info("jhk_20180305", "可以关闭");
                    } else {
                        LogHelper.info("jhk_20180305", "不可以关闭");
                    }
                    break;
                case R.id.realplayer_control_closeimg:
                    if (viewPager != null && !viewPager.getScrollingState()) {
                        stopRealPlayAll();
                        LogHelper.info("jhk_20180305", "可以关闭");
                    } else {
                        LogHelper.info("jhk_20180305", "不可以关闭");
                    }
                    break;
                default:
                    break;

            }
        }
    }

    private JSONObject deviceInfoJson;


    /**
     * Stream encoding settings, kept in separate fields beside the device info JSON.
     */
    private int width, height;
    private String videoStandard, customResolutionName;
    private String bitRateControl, encodingType;
    private int quality, bitRate;

    private String[] resolutionOptions;
    private String[] bitRateOptions;
    private int bitRateIndex, bitRateMax;




}
