package com.valbevan.vssmobile.playview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.valbevan.mobilelogic.LOGIC_RECORD_INFO;
import com.valbevan.mobilelogic.LOGIC_TIME;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicListener;
import com.valbevan.mobilelogic.LogicPlayBackListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.model.DeviceChannel;
import com.valbevan.vssmobile.model.PlaybackSetting;
import com.valbevan.vssmobile.model.VideoRenderState;
import com.valbevan.vssmobile.utils.ScaleScrollView;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.DateUtils;
import com.valbevan.vssmobile.view.CalendarView;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;
import com.valbevan.vssmobile.view.EasyPickerView;
import com.valbevan.vssmobile.view.WeekDayView;
import com.valbevan.vssmobile.view.WindowSlidePager;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 回放界面
 *
 */
public class BackPlayerActivity extends BaseActivity implements View.OnClickListener, LogicListener, LogicPlayBackListener {

    boolean playing, backPlaying;// 是否正在播放,
    private LinearLayout playControlLayout;
    private boolean playbackPaused;
    private ScaleScrollView timeScrollView;
    private TextView dateTimeText;
    private int playYear, playMonth, playDay, playHour, playMinute, playSecond;
    private WindowSlidePager windowPager;
    private int windowLayoutMode;
    private boolean dateChanging;

    /**
     * 全屏时的view
     **/
    private FrameLayout fullScreenLayout;

    private PopupWindow menuPopup, optionPopup;

    private RelativeLayout centerLayout;

    // bottom view
    private LinearLayout bottomLayout, toolLayout, landscapeLayout;

    private int defaultViewWidth, defaultViewHeight;
    private boolean zoomed;

    /**
     * bottom calendar
     */
    private CalendarView calendarView;
    private TextView yearText, monthText;
    private AlertDialog calendarDialog;
    private WeekDayView weekDayView;
    private EasyPickerView yearPicker, monthPicker;

    Logic logic;
    private PlaybackSetting playbackSetting;
    private Context m_context;
    private DeviceUINavigationBar navigationBar;

    /**
     * 跟新的提示信息 *
     */
    TextView tipText;

    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    private float playSpeed;
    private LOGIC_TIME currentPlayTime;
    private ArrayList<DeviceChannel> selectedChannels;
    private ArrayList<VideoRenderState> playViews;
    private VideoRenderState currentPlayView;
    private int calendarDeviceId;
    private int calendarChannel;
    private boolean useMainStream;
    private int recordQueryId;
    private SimpleDateFormat dateFormat;
    private int screenWidth;
    private ArrayList<HashMap<String, Object>> playRecords;
    private String playViewLock;
    private PopupWindow morePopup;
    private AlertDialog datePickerDialog;
    private int maxViewWidth, maxViewHeight;
    private Handler uiHandler;
    private Handler timeHandler;
    private int calendarMonth;
    private int calendarDay;
    private ArrayList<String> yearList;
    private ArrayList<String> monthList;
    private Handler timelineHandler;

    private void refreshSelectedDate() {

        // A calendar day of 0 means none was tapped, so the last selected day is used.
        if (calendarDay == 0) {
            calendarDay = selectedDay;
        }
        String dayStr = calendarDay + "";
        // Pads the day to two digits, e.g. 5 becomes "05", to match the "yyyy-MM-dd HH:mm:ss" text
        // parsed below.
        if (calendarDay < 10) {
            dayStr = "0" + calendarDay;
        }

        String year = yearText.getText().toString();
        String month = monthText.getText().toString();
        String date = year + "-" + month + "-" + dayStr + " 00:00:00";
        dateTimeText.setText(date);
        Calendar calendar = DateUtils.parseCalendar(date);
        timeScrollView.setCalendar(calendar);
        timelineHandler.sendEmptyMessage(1);
        // If the year or month text is not a number, the previous selection is kept.
        selectedYear = MiscUtils.parseIntOrDefault(year, selectedYear);
        selectedMonth = MiscUtils.parseIntOrDefault(month, selectedMonth);
        selectedDay = calendarDay;

        if (currentPlayTime != null) {
            dateChanging = true;
            // Runs only after a playback time exists; when the picked date differs, all views
            // restart at midnight of that day.
            if (!date.equals(currentPlayTime.format().substring(0, 10))) {
                playYear = selectedYear;
                playMonth = selectedMonth;
                playDay = selectedDay;
                playHour = playMinute = playSecond = 0;
                // stop the last playback
                stopRecordQueries(recordQueryId);
                stopPlayBacks(true);

                showStoppedState();
                dateChanging = false;
                // With no selected channels the views stay stopped and nothing is restarted.
                if (selectedChannels.size() > 0) {
                    uiHandler.sendEmptyMessage(12);
                    setPlaybackTime(selectedYear, selectedMonth, selectedDay, playHour, playMinute, playSecond, true);
                }
                tipText.setText("");
            }
        }
    }

    /**
     * for portrait or landscape mode
     *      1, 2
     */
    private void applyWindowMode(int type) {
        // Every surface goes back to full size with no margins, which undoes any pinch zoom, so
        // zoomed is cleared with it.
        for (VideoRenderState player : playViews) {
            SurfaceView surface = player.getSurfaceView();
            if (surface != null) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surface.getLayoutParams();
                params.height = FrameLayout.LayoutParams.MATCH_PARENT;
                params.width = FrameLayout.LayoutParams.MATCH_PARENT;
                params.setMargins(0, 0, 0, 0);
                surface.setLayoutParams(params);
            }
        }
        zoomed = false;
        if (type == Configuration.ORIENTATION_PORTRAIT) {
            navigationBar.setVisibility(View.VISIBLE);
            centerLayout.setVisibility(View.VISIBLE);
            toolLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            landscapeLayout.setVisibility(View.GONE);

            fullScreenLayout.setVisibility(View.GONE);

            // recovery layout
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        } else if (type == Configuration.ORIENTATION_LANDSCAPE) {
            navigationBar.setVisibility(View.GONE);
            centerLayout.setVisibility(View.GONE);
            toolLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            landscapeLayout.setVisibility(View.VISIBLE);
            fullScreenLayout.setVisibility(View.VISIBLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // 隐藏状态栏


            // release some pop view
            if (calendarDialog != null && calendarDialog.isShowing()) {
                calendarDialog.dismiss();
            }
            if (menuPopup != null && menuPopup.isShowing()) {
                menuPopup.dismiss();
            }
            if (optionPopup != null && optionPopup.isShowing()) {
                optionPopup.dismiss();
            }
            if (datePickerDialog != null && datePickerDialog.isShowing()) {
                datePickerDialog.dismiss();
            }
            if (morePopup != null && morePopup.isShowing()) {
                morePopup.dismiss();
            }
        }
    }

    private void startPlayback(int did, int channel, int streamType, LOGIC_TIME time, LOGIC_TIME endTime, ArrayList<LOGIC_RECORD_INFO> recordList, int viewIndex) {
        // time
        if (playRecords != null) {
            // One record per view index. An index inside the list updates that entry's time and
            // stop moment and keeps its device, channel and stream. Any larger index appends, so
            // indexes stay aligned only when a new view uses exactly the current size.
            if (viewIndex < playRecords.size()) {//  如果不是新增的，则保留播放时间时间并更新停止时间
                HashMap<String, Object> map = playRecords.get(viewIndex);
                map.put("time", time);
                // The wall-clock stop moment is what getStartPlayTime2 later adds elapsed time to.
                map.put("stopTime", System.currentTimeMillis());
            } else {
                HashMap<String, Object> map = new HashMap<>();
                map.put("did", did);
                map.put("channel", channel);
                map.put("streamType", streamType);
                map.put("time", time);
                map.put("stopTime", System.currentTimeMillis());
                playRecords.add(map);
            }
        }

        // The record list is held locked while the playback is started with it.
        synchronized (recordList) {
            // PTZ lock is on for the main stream or when the setting's lock mode is 1.
            boolean ptzLock = useMainStream || playbackSetting.getLockMode() == 1;
            int state = logic.startPlayBack(did, channel, streamType,
                    time, endTime, recordList, ptzLock);
            Log.i("BackPlayerActivity", " backPlay()--  startPlayBack()  channel: " + channel + " time: " + time.format() + " state: " + state + " size: " + recordList.size());
            // A negative state means the start failed, and the playing flags, timer and speed stay
            // untouched.
            if (state >= 0) {
                playing = true;
                backPlaying = true;

                // An index of -1 starts playback without a per-view timer.
                if (viewIndex != -1) {
                    scheduleTimerB(viewIndex);
                }
                if (!useMainStream && !playControlLayout.isEnabled()) {
                    uiHandler.sendEmptyMessage(8);
                }
                playbackPaused = false;

                // update playing back time
                Message msg = new Message();
                msg.obj = time.format();
                msg.what = 3;
                timeHandler.sendMessage(msg);

                // A newly started playback is switched to the current speed right away, so views
                // do not fall back to normal speed.
                if (playSpeed != 1.0F) {
                    int speed = speedToCode(playSpeed);
                    logic.controlPlayBack(did, channel, streamType, speed);
                    uiHandler.sendEmptyMessage(0);
                }
            }
        }
    }

    private void showDatePicker() {
        AlertDialog dialog = null;
        View view = null;
        try {
            // The picker dialog is built once. Later calls only refresh both pickers and show it
            // again.
            if (datePickerDialog != null) {
                if (yearPicker != null && monthPicker != null) {
                    setupPicker(yearPicker, yearList, yearText);
                    setupPicker(monthPicker, monthList, monthText);
                }
                if (!isFinishing()) {
                    datePickerDialog.show();
                }
                return;
            }
            // The picker takes 80% of the calendar dialog's height, e.g. 1000 px gives 800 px. It
            // needs calendarDialog to exist; any exception here is caught and printed, and no
            // dialog is shown.
            int height = (int) (calendarDialog.getWindow().getAttributes().height * 0.8);
            view = LayoutInflater.from(m_context).inflate(R.layout.backplayer_date_check, null);
            dialog = new AlertDialog.Builder(m_context, R.style.backplayer_bottom_dialog).create();
            // The dialog is shown before its window content and size are set, so the custom view
            // replaces the default alert layout.
            if (!isFinishing()) {
                dialog.show();
            }
            dialog.getWindow().setContentView(view);
            dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.color.white));
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.height = height;
            params.width = screenWidth;
            params.gravity = Gravity.BOTTOM;
            dialog.getWindow().setAttributes(params);
            // years
            if (yearList == null || yearList.size() == 0) {
                yearList = getYearList();
            }
            yearPicker = (EasyPickerView) view.findViewById(R.id.date_years);
            setupPicker(yearPicker, yearList, yearText);
            if (monthList == null || monthList.size() == 0) {
                monthList = getMonthList();
            }
            // months
            monthPicker = (EasyPickerView) view.findViewById(R.id.date_months);
            setupPicker(monthPicker, monthList, monthText);

            final AlertDialog finalDialog = dialog;
            TextView cancelBtn = (TextView) view.findViewById(R.id.date_cancel);
            TextView confirmBtn = (TextView) view.findViewById(R.id.date_confirm);
            cancelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (finalDialog != null && finalDialog.isShowing()) {
                        finalDialog.dismiss();
                    }
                }
            });

            confirmBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // get month
                    int index = monthPicker.getCurIndex();
                    String month = monthList.get(index);
                    // An unreadable month falls back to 1 and is padded to two digits, e.g. 3
                    // becomes "03".
                    int monthNum = MiscUtils.parseIntOrDefault(month, 1);
                    String monthStr = monthNum + "";
                    if (monthNum < 10) {
                        monthStr = "0" + monthStr;
                    }
                    monthText.setText(monthStr);

                    // get year
                    index = yearPicker.getCurIndex();
                    String year = yearList.get(index);
                    yearText.setText(year);
                    int yearInt = MiscUtils.parseIntOrDefault(year, 0);

                    // show calendar
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, yearInt);
                    // Calendar months are zero-based, hence monthNum - 1.
                    calendar.set(Calendar.MONTH, monthNum - 1);
                    // Calendar is lenient here, so a day past the month's end rolls into the next
                    // month, e.g. day 31 in April gives May 1.
                    calendar.set(Calendar.DATE, selectedDay);
                    calendarView.setDate(calendar.getTime(), false);
                    calendarView.setVisibility(View.VISIBLE);
                    weekDayView.setVisibility(View.VISIBLE);
                    calendarMonth = monthNum;
                    // Marked record days are loaded only when a device id above 0 is set.
                    if (calendarDeviceId > 0) {
                        loadCalendarDays(calendarDeviceId, calendarChannel, yearInt, monthNum, calendarView);
                    }
                    if (finalDialog != null && finalDialog.isShowing()) {
                        finalDialog.dismiss();
                    }
                }
            });
            // Stored only after full setup, so if a step throws, the next call builds the dialog
            // again.
            datePickerDialog = dialog;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * get the start play time from the stored play records of the channel
     *
     * @param deviceId
     * @param channel
     * @param streamType
     * @return
     */
    private LOGIC_TIME getStartPlayTime2(int deviceId, int channel, int streamType) {
        LOGIC_TIME startPlayTime = new LOGIC_TIME();
        boolean isNew = false;
        try {
            // Uses the first record with the same device and channel; stream type is not compared.
            if (playRecords.size() > 0) {
                for (HashMap<String, Object> map : playRecords) {
                    int did = (int) map.get("did");
                    int chl = (int) map.get("channel");
                    if (deviceId != did || chl != channel) {
                        continue;
                    }

                    long stopTime = (long) map.get("stopTime");
                    LOGIC_TIME stopPlayTime = (LOGIC_TIME) map.get("time");
                    Date date = dateFormat.parse(stopPlayTime.format());
                    long now = System.currentTimeMillis();
                    if (playSpeed == 2) {
                        now += now;

                    } else if (playSpeed == 0.5f) {
                        now = now / 2;
                    }
                    // Estimated position = stored play time + wall time since that record's stop
                    // moment.
                    long play_time = date.getTime() + now - stopTime;

                    // 得到新的日期
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(play_time);
                    int year = calendar.get(Calendar.YEAR);
                    // Calendar months are zero-based, so 1 is added to match the 1-based play
                    // month.
                    int month = calendar.get(Calendar.MONTH) + 1;
                    int day = calendar.get(Calendar.DATE);
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int minute = calendar.get(Calendar.MINUTE);
                    int second = calendar.get(Calendar.SECOND);

                    // If the estimate leaves the current play day, playback resumes at the stored
                    // play date and time instead.
                    if (year != playYear || month != playMonth || day != playDay) {
                        year = playYear;
                        month = playMonth;
                        day = playDay;
                        hour = playHour;
                        minute = playMinute;
                        second = playSecond;
                    }
                    startPlayTime.year = year;
                    startPlayTime.month = month;
                    startPlayTime.day = day;
                    startPlayTime.hour = hour;
                    startPlayTime.minute = minute;
                    startPlayTime.second = second;
                    isNew = true;
                    break;
                }
                // With no matching record, or no records at all, the current play time is returned
                // as is.
                if (!isNew) {
                    startPlayTime = currentPlayTime;
                }
            } else {
                startPlayTime = currentPlayTime;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("BackPlayerActivity", " getStartPlayTime()  did：" + deviceId + " channel: " + channel + " time: " + startPlayTime.format());
        return startPlayTime;
    }

    private void zoomSurfaceView2(float scale, MotionEvent e, SurfaceView playView) {
        // The size before the first zoom step becomes the baseline that offsets and clamps are
        // measured from.
        if (!zoomed) { // 如果上一次不是放大则重新初始化
            defaultViewWidth = playView.getWidth();
            defaultViewHeight = playView.getHeight();
            updateViewOffset(defaultViewWidth, defaultViewHeight);
        }
        if (playView != null) {
            boolean out = false;
            int mx = 0, my = 0;
            // Each step grows or shrinks the view by 1/30 of its current size, e.g. 900 px wide
            // changes by 30 px.
            if (scale < 0) {
                mx = -playView.getWidth() / 30; //  缩小
                my = -playView.getHeight() / 30;
            } else if (scale > 0) {
                mx = playView.getWidth() / 30; //  放大
                my = playView.getHeight() / 30;
            }
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) playView.getLayoutParams();
            int nw = playView.getWidth() + mx;
            int nh = playView.getHeight() + my;
            if (scale > 0) {//  放大

                // Growth stops at the max size. Out then keeps the margins from being recomputed
                // for that step.
                if (defaultViewWidth != 0 && nw > maxViewWidth) {//    不允许超过屏幕界限
                    nw = maxViewWidth;
                    out = true;
                }
                if (defaultViewHeight != 0 && nh > maxViewHeight) {
                    nh = maxViewHeight;
                    out = true;
                }
            }
            if (scale < 0) {//  缩小到非全屏
                // Shrinking below the baseline sets -1, which is MATCH_PARENT, returning the view
                // to fill its parent.
                if (defaultViewWidth != 0 && nw < defaultViewWidth) {
                    nw = -1;
                }
                if (defaultViewHeight != 0 && nh < defaultViewHeight) {
                    nh = -1;
                }
            }

            params.width = nw;
            params.height = nh;
            // (w - nw) /2 为每次可以左右移动的值
            int newOffsetX = (params.width - defaultViewWidth) / 2;
            int newOffsetY = (params.height - defaultViewHeight) / 2;

            int mOffsetX = params.leftMargin;
            int mOffsetY = params.topMargin;

            // Margins are recomputed only when neither side is exactly twice its baseline.
            if (params.width != defaultViewWidth * 2 && params.height != defaultViewHeight * 2) { // X2 zoom

                // real touch point
                int centerX = (int) (e.getX(1) + e.getX(0)) / 2;
                int centerY = (int) (e.getY(1) + e.getY(0)) / 2;

                // temp view width
                int vWidth = playView.getWidth();
                int vHeight = playView.getHeight();
                //  获取原缩放点在放大的时候对应的位置
                if (vWidth - defaultViewWidth > 1) {
                    int oldCenterX = -params.leftMargin * vWidth / ((vWidth - defaultViewWidth) / 2);
                    if (oldCenterX > 0 && vWidth > 0) {
                        int leftX = defaultViewWidth * oldCenterX / vWidth;
                        if (leftX > centerX) {
                            centerX += (leftX - centerX) / 2;
                        } else {
                            centerX -= centerX - leftX;
                        }
                    }
                }
                if (vHeight - defaultViewHeight > 1) {
                    int oldCenterY = -params.topMargin * vHeight / ((vHeight - defaultViewHeight) / 2);
                    if (oldCenterY > 0 && vHeight > 0) {
                        int topY = defaultViewHeight * oldCenterY / vHeight;
                        if (topY > centerY) {
                            centerY += (topY - centerY) / 2;
                        } else {
                            centerY -= centerY - topY;
                        }
                    }
                }
                //  让图片保持恒定的缩放点
                if (defaultViewWidth != 0 && defaultViewHeight != 0) {
                    // Keeps the finger midpoint at the same image spot by scaling it to the new
                    // size and taking the matching share of the allowed shift.
                    int cX = (centerX * nw / defaultViewWidth);//     缩放后点的坐标
                    int cY = (centerY * nh / defaultViewHeight);
                    Log.i("BackPlayActivity", " zoomSurfaceView()   relativeX: " + cX + " relativeY: " + cY);
                    if (!out && nw != 0 && nh != 0) {
                        if (centerX > defaultViewWidth / 2) {
                            mOffsetX = -(cX * newOffsetX / nw);
                        } else {
                            mOffsetX = -(cX * newOffsetX / nw);
                        }
                        if (centerY > defaultViewHeight / 2) {
                            mOffsetY  = -(cY * newOffsetY / nh);
                        } else {
                            mOffsetY = -(cY * newOffsetY / nh);
                        }
                    }
                }
                // On shrink, a margin already at 0 stays at 0. A view that was smaller than the
                // baseline is pulled back by the size difference.
                if (scale < 0) { //  缩小了
                    if (params.leftMargin == 0) {
                        mOffsetX = 0;
                    }
                    if (params.topMargin == 0) {
                        mOffsetY = 0;
                    }
                    if (params.leftMargin == (defaultViewWidth - vWidth) / 2) { // 原来小于默认大小，则恢复
                        mOffsetX = defaultViewWidth - nw;
                    }
                    if (params.topMargin == (defaultViewHeight - vHeight) / 2) {
                        mOffsetY = defaultViewHeight - nh;
                    }
                }
                // Margins are kept between -newOffset and 0, so the scaled view always covers the
                // baseline area.
                if (mOffsetX > 0) {
                    mOffsetX = 0;
                }
                if (mOffsetY > 0) {
                    mOffsetY = 0;
                }
                if (Math.abs(mOffsetX) > newOffsetX) { // 超出X方向移动范围则限制
                    mOffsetX = -newOffsetX;
                }
                if (Math.abs(mOffsetY) > newOffsetY) { //  超出Y方向移动范围则限制
                    mOffsetY = -newOffsetY;
                }

                // At MATCH_PARENT the offsets come from -1 and mean nothing, so both margins go
                // back to 0.
                if (params.width == FrameLayout.LayoutParams.MATCH_PARENT && params.height ==  FrameLayout.LayoutParams.MATCH_PARENT) {
                    mOffsetX = mOffsetY = 0;
                }
                params.setMargins(mOffsetX, mOffsetY, params.rightMargin, params.bottomMargin);
                playView.setLayoutParams(params);
            }

            // While larger than the baseline, the pager stops scaling so drags pan the video.
            // Otherwise layout modes 0 and 3 allow only one of the three touch modes.
            if (params.width > defaultViewWidth || params.height > defaultViewHeight) {//  如果超过了默认大小则允许移动
                zoomed = true;
                windowPager.setScaling(false);
                windowPager.setTouchModes(true, true, true);
            } else {
                zoomed = false;
                windowPager.setScaling(true);
                windowPager.setTouchModes(true, true, true);
                if (windowLayoutMode == 0) {
                    windowPager.setTouchModes(false, true, false);
                }
                if (windowLayoutMode == 3) {
                    windowPager.setTouchModes(false, false, true);
                }
            }
        }
    }

    /**
     * Pans the current view by the drag distance. The same clamp as zooming applies: each margin
     * stays between minus half the extra size and 0. currentPlayView must be set.
     */
    private void panSurfaceView(float x, float y, float oldX, float oldY) {
        VideoRenderState player = currentPlayView;
        SurfaceView playView = player.getSurfaceView();
        if (playView != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) playView.getLayoutParams();

            int mOffsetX, mOffsetY;
            mOffsetX = (int) (x - oldX);
            mOffsetY = (int) (y - oldY);
            if (mOffsetX > 0) {
                mOffsetX = 0;
            }
            if (mOffsetY > 0) {
                mOffsetY = 0;
            }
            if (Math.abs(mOffsetX) > (params.width - defaultViewWidth) / 2) {
                mOffsetX = -(params.width - defaultViewWidth) / 2;
            }
            if (Math.abs(mOffsetY) > (params.height - defaultViewHeight) / 2) {
                mOffsetY = -(params.height - defaultViewHeight) / 2;
            }
            params.setMargins(mOffsetX, mOffsetY, params.rightMargin, params.bottomMargin);
            playView.setLayoutParams(params);
        }
    }

    /**
     * Matches the channel against the view's session id. Returns null when nothing matches. The
     * scan holds playViewLock so the view list is read under that lock.
     */
    private VideoRenderState findPlayView(int deviceId, int channel) {
        VideoRenderState tempPlayView ;
        synchronized (playViewLock) {
            tempPlayView = null;
            for(VideoRenderState player : playViews) {
                if (deviceId == player.getDeviceId() && channel == player.getSessionId()) {
                    tempPlayView = player;
                    break;
                }
            }
        }
        return tempPlayView;
    }
}
