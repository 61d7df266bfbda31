/*
 * Backs a video playback screen: the fields hold the device and channel being played, the
 * per-window players, containers, renderers, loading layouts and timers, plus the popup, calendar,
 * audio and query-time state the screen works with. Two inner listeners feed the view layer into
 * that state. TagClickListener routes button clicks by each view's integer tag.
 * SurfaceSizeListener waits until a surface is laid out, hands its measured size to the matching
 * VideoRenderState as a display rectangle, and then unregisters, so that hand-off happens once per
 * registration.
 */
package com.valbevan.vssmobile.playview;

import android.content.Context;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.valbevan.mobilelogic.LOGIC_SERVER_STATE;
import com.valbevan.mobilelogic.LOGIC_TIME;
import com.valbevan.mobilelogic.LOGIC_VFRAME_INFO;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicListener;
import com.valbevan.mobilelogic.LogicPlayBackListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.model.VideoRenderState;
import com.valbevan.vssmobile.model.TimeSchedule;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.DisplayUtils;
import com.valbevan.vssmobile.decoder.VideoDecoder;
import com.valbevan.vssmobile.view.CalendarView;
import com.valbevan.vssmobile.view.EasyPickerView;
import com.valbevan.vssmobile.view.WeekDayView;
import com.valbevan.vssmobile.view.opengl.yuv.YuvFrameRenderer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One instance serves as the click handler and as the listener for both logic and playback
 * callbacks, so all of those events arrive on the same object and its fields.
 */
public class BackPlayerActivity extends BaseActivity implements View.OnClickListener, LogicListener, LogicPlayBackListener {
    private int deviceId;
    private int channelId;

    private Context m_context;
    private ArrayList<VideoRenderState> playerList;// 播放器列
    private ArrayList<FrameLayout> channelContainers;

    private LOGIC_TIME currentTime;
    private int streamType;// 当前码流

    Logic logic;

    private boolean allWindows;
    private boolean filterByChannel;

    private TimeSchedule deviceInfo;
    private PopupWindow menuPopup;

    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;

    private int queryHour;
    private int queryMinute;
    private int querySecond;
    private float playSpeed;

    AudioTrack audioTrack;
    private boolean audioEnabled;

    private int selectedWindow; // 选中焦点视频的索引
    private ArrayList<RelativeLayout> loadingLayouts;

    private View streamBackView;
    private PopupWindow calendarPopup;

    private CalendarView calendarView;
    private TextView calendarYearText;
    private TextView calendarMonthText;
    private WeekDayView weekDayView;

    private int baseYear;
    private int baseMonth;
    private int baseDay;

    private ArrayList<Timer> timeoutTimers;

    private ArrayList<GLSurfaceView> glViewList;
    private ArrayList<YuvFrameRenderer> renderers;

    private ArrayList<HashMap<String, Object>> cutWindowData;
    private long lastSeekTime;
    private ImageView anchorImage;

    private Handler uiHandler;
    private Handler timeHandler;

    /**
     * Lets several buttons share one handler, which tells them apart by their tags rather than by
     * view identity.
     */
    private class TagClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A tag that cannot be read as an int falls back to -1. Like any value other than 1 or
            // 2, it reaches the default branch, and the click is ignored.
            int tag = MiscUtils.toIntOrDefault(v.getTag(), -1);
            switch (tag) {
                case 1:
                    exitPlayback();
                    break;
                case 2:
                    openDeviceList();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Ties one player to one surface. The player's display size is therefore only set once the
     * surface has real dimensions.
     */
    private class SurfaceSizeListener implements ViewTreeObserver.OnPreDrawListener {
        VideoRenderState player = null;
        SurfaceView surfaceView = null;

        SurfaceSizeListener(VideoRenderState player, SurfaceView surfaceView) {
            this.player = player;
            this.surfaceView = surfaceView;
        }

        @Override
        public boolean onPreDraw() {
            // Measured sizes are only reliable once layout has run, which is guaranteed by the
            // time a pre-draw callback fires. For example, a surface laid out at 720 by 405 yields
            // Rect(0, 0, 720, 405).
            int width = surfaceView.getMeasuredWidth();
            int height = surfaceView.getMeasuredHeight();

            player.setDisplayRect(new Rect(0, 0, width, height));
            // Removing the listener makes it fire once. Without this, it would reset the rectangle
            // before every frame. Returning true lets the current draw go ahead.
            surfaceView.getViewTreeObserver().removeOnPreDrawListener(this);
            return true;
        }
    }
}
