/*
 * Draws a horizontally scrollable 24-hour time ruler with a red center line for the selected time,
 * shades recorded periods under the ticks, and reports the selected date and time to listeners.
 * The position is held as currentHour plus scrollOffset, the signed pixel distance from that
 * hour's tick to the center, and applyScrollOffset moves whole hours from scrollOffset into
 * currentHour. Drawing also updates state: drawTimeScale turns the offset into hour, minute and
 * second and moves calendar a day at midnight, so the notify methods report values from the latest
 * onDraw. Touch events drag or pinch-zoom, a Scroller drives flings through computeScroll, and
 * setCalendar positions the ruler from outside unless a gesture is running.
 */
package com.valbevan.vssmobile.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.valbevan.vssmobile.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The selected time is drawn at viewWidth / 2 by both drawTimeLine and calendarToX; dragging the
 * content left raises scrollOffset and moves the selection later.
 */
public class ScaleScrollView extends View {
    private Scroller scroller;

    private VelocityTracker velocityTracker;
    /**
     * Last x used for drag deltas; during a fling it holds the Scroller's previous x, starting
     * from 0 because finishDrag resets it.
     */
    private float lastTouchX;
    private int minFlingVelocity;
    /**
     * One hour is baseUnit dp times scaleFactor wide, so with density 2 an hour is 120 px at the
     * lowest zoom.
     */
    private float density;
    private Paint tickPaint;
    private Paint midnightPaint;
    private Paint areaPaint;
    private TextPaint labelPaint;
    private Paint backgroundPaint;
    private TextPaint dateTextPaint;
    private Paint timeLinePaint;
    /**
     * Held by reference as passed to setTimeData; null draws no band, an empty list draws the
     * plain background band.
     */
    private List<TimePeriod> timeRanges;
    private Calendar calendar;
    /**
     * Time under the center line, rebuilt from hour, minute and second on each draw that has
     * ranges and on each notification; calendarToX measures every range against it.
     */
    private Calendar selectedCalendar;



    /**
     * Selected time of day at the center line; drawTimeScale recomputes these from currentHour and
     * scrollOffset, and applyCalendar sets them from an outside calendar.
     */
    private int hour;
    private int minute;
    private int second;
    /**
     * Hour labelled at the tick scrollOffset pixels from the center; applyScrollOffset can push it
     * outside 0..23 and drawTimeScale folds it back, so 25 becomes 1 and -1 becomes 23.
     */
    private int currentHour = 12;    // 0-23
    private int baseUnit = 60;         // 基准单位
    private ValueChangeListener valueChangeListener = null;
    private DateChangeListener dateChangeListener = null;

    float textWidth = 0;
    int gap = 12;
    int timeLineWidth = 4;  //时间轴宽度
    int hoursInDay = 24; // 一天的小时数

    int timelineInset = 10;
    int rightInset = 6;
    /**
     * 1 after setCalendar and 0 again from the next touch-down; only mode 0 lets a forward pass
     * through midnight add a day.
     */
    public int calendarMode = 0; //标识选择时间模式
    /**
     * These initializers can call getResources() because Java runs field initializers after the
     * View super constructor has returned; a missing color resource throws
     * Resources.NotFoundException.
     */
    int normalColor =  getResources().getColor(R.color.backplayer_record_normal);
    int alarmColor = getResources().getColor(R.color.backplayer_record_alarm);
    int monitorColor = getResources().getColor(R.color.backplayer_record_monitor);

    /**
     * Kept above -pixelsPerHour and below pixelsPerHour by applyScrollOffset; a negative value
     * means the center lies in the hour before currentHour.
     */
    private float scrollOffset; // 滚动偏移量
    private boolean scrollEnabled = true;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; read through getIsScroll.
     */
    private boolean isScrolling = false;  //触摸中标记

    int areaLineColor = Color.parseColor("#3280e0");
    int textColor = Color.parseColor("#3280e0");
    int backgroundColor = Color.WHITE;

    private int labelOffset = 30;
    /**
     * Hour at the end of the previous drawTimeScale pass, so a day is added when hour first turns
     * 0, not on every redraw at hour 0.
     */
    private int lastHour;

    private Paint topLinePaint;
    private Paint bottomLinePaint;

    /**
     * At each of the four zoom levels stepCount 10, 20, 40, 60 pairs with scaleFactor 1, 2, 4, 6,
     * so one step stays baseUnit * density / 10 pixels, 12 px at density 2.
     */
    private float pixelsPerHour;
    private float pixelsPerStep = 4;
    public int stepCount = 10;
    public float scaleFactor = 1; // 放大倍数
    private float viewWidth;
    private float viewHeight;
    /**
     * Set when a forward crossing into hour 0 has advanced the date and cleared once hour leaves
     * 0, so one crossing adds one day.
     */
    private boolean hourWrapped = false;
    protected int minHeight = 160;
    /**
     * While true, each drawTimeScale pass recomputes minute and second from the offset.
     */
    public boolean needsUpdate = true;
    public int wrapCount = 0;
    private int bottomMargin = 70; //底部应留出空隙

    /**
     * DRAG scrolls with one finger, ZOOM changes stepCount from the distance between two fingers,
     * NONE ignores moves after a second finger lifts.
     */
    final int NONE = 0;
    final int DRAG = 1;
    final int ZOOM = 2;
    private int mode = NONE;
    /**
     * Finger distance at the last zoom step; a change of more than 30 px from it steps the zoom
     * once.
     */
    float lastSpan = 0;
    public float zoomScale = 1;
    public final float zoomInFactor = 1.5f;
    public final float zoomBaseFactor = 1.0f;
    /**
     * Factor between neighbouring stepCount levels: 2 between 10, 20 and 40, and 1.5 between 40
     * and 60; the touch handler sets it before the changes that need 1.5 or that step down from 40
     * or below.
     */
    public float zoomStep = 2.0f;
    public int scaleX = 10;
    float zoomDistance = 0;
    /**
     * The paints copy areaLineColor, textColor and backgroundColor here; later calls to the color
     * setters change only the fields.
     */
    public ScaleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(getContext());
        density = getContext().getResources().getDisplayMetrics().density;
        minFlingVelocity = ViewConfiguration.get(getContext())
                .getScaledMinimumFlingVelocity();
        tickPaint = new Paint();
        tickPaint.setStrokeWidth(2);
        tickPaint.setColor(areaLineColor);
        midnightPaint = new Paint();
        midnightPaint.setStrokeWidth(4);
        midnightPaint.setColor(areaLineColor);
        areaPaint = new Paint();
        areaPaint.setStrokeWidth(2);
        areaPaint.setColor(normalColor);
        labelPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG );
        labelPaint.setTextSize(14 * density);
        labelPaint.setColor(textColor);
        backgroundPaint = new Paint();
        backgroundPaint.setStrokeWidth(2);
        backgroundPaint.setColor(backgroundColor);
        dateTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        dateTextPaint.setTextSize(18 * density);
        timeLinePaint = new Paint();
        // Example: density 3 gives 180 px per hour and 18 px per step at the starting level.
        pixelsPerHour = baseUnit * density * scaleFactor;
        pixelsPerStep = pixelsPerHour/ stepCount;                //一个小时进行stepCount的等分
        calendar = Calendar.getInstance();
        needsUpdate = true;
        // Construction time in milliseconds.
        initTime = System.currentTimeMillis();
    }

    /**
     * 设置录像段颜色
     * @param normal_color
     */
    public void setDrawTimeLineColor(String normal_color) {
        // drawRangeRect reads normalColor on every draw, so normal ranges show the new color on
        // the next redraw; Color.parseColor throws IllegalArgumentException for a string it cannot
        // parse.
        normalColor = Color.parseColor(normal_color);
    }
    /**
     * 设置边框线的颜色
     * @param areaLineColor 边框线的颜色
     */
    public void setDrawAreaLineColor(String areaLineColor){
        // drawBorderLines builds its paints from this field on every draw, so the top and bottom
        // lines take the new color on the next redraw.
        this.areaLineColor = Color.parseColor(areaLineColor);
    }
    /**
     * 设置时间显示的颜色
     * @param textColorString 时间显示的颜色
     */
    public void setDrawTextColor(String textColorString){
        // labelPaint received textColor in the constructor.
        this.textColor= Color.parseColor(textColorString);
    }


    /**
     * 设置背景颜色
     * @param backgroundColorString 背景颜色
     */
    public void setDrawBackGroundColor(String backgroundColorString){
        // backgroundPaint received backgroundColor in the constructor.
        this.backgroundColor= Color.parseColor(backgroundColorString);
    }

    /**
     * Turns minute and second into pixels past the currentHour tick: at 120 px per hour, 30:00
     * gives 120 * 1800 / 3600 = 60 px; the int cast drops fractions of a pixel.
     */
    private void computeOffsetFromTime() {
        //设置偏移量
        scrollOffset = (int) (pixelsPerHour * ((minute*60+second)) / (60.0f*60));
    }
    /**
     * Keeps the passed Calendar object itself, so later day shifts in drawTimeScale also change
     * the caller's object.
     */
    private void applyCalendar(Calendar calendar) {
        this.calendar = calendar;

        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);
        currentHour = hour;
        selectedCalendar = calendar;
    }
    /**
     * True while a touch gesture runs, during which setCalendar ignores updates.
     */
    public boolean getIsChangeFormInSide() {
        return isChangeFromInside;
    }

    private boolean isChangeFromInside=false;
    /**
     * 设置初始日期
     * @param calendar 初始日期
     */
    public void setCalendar(Calendar calendar) {
        // Mode 1 stops drawTimeScale from adding a day when the hour wraps to 0. The next
        // touch-down sets mode 0 again.
        // isChangeFromInside is true while a gesture runs, and the new calendar is then dropped,
        // so an outside update cannot move the ruler under the finger.
        if (!isChangeFromInside) {
            calendarMode = 1; //手动选择时间模式
            applyCalendar(calendar);
            computeOffsetFromTime();
            invalidate();
        }
    }

    /**
     * 设置值变化监听器
     * @param listener 值变化监听器
     */
    public void setValueChangeListener(ValueChangeListener listener) {
        this.valueChangeListener = listener;
    }
    public void setDateChangedListener(DateChangeListener listener){
        this.dateChangeListener = listener;
    }

    /**
     * 获取当前值
     * @return 当前值
     */
    public float getValue() {
        // Returns currentHour, which a draw folds into 0..23.
        return currentHour;
    }
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Cached for drawing and for calendarToX; both stay 0 until the first layout.
        viewWidth = getWidth();
        viewHeight = getHeight();
        // height / 4 - 10 below 30 picks 25, above 30 picks 35, and exactly 30 keeps the current
        // value; height 200 gives 40, so 35.
        if ((viewHeight/4-10) < 30)
            labelOffset = 25;
        else if ((viewHeight/4-10) > 30)
            labelOffset = 35;

        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // drawTimeScale runs first because it updates hour, minute, second and selectedCalendar;
        // the center line and borders are then drawn over the ruler.
        super.onDraw(canvas);
        drawTimeScale(canvas);
        drawTimeLine(canvas);
        drawBorderLines(canvas);
    }



    float topBound;
    float bottomBound;
    float scaleTop;
    String timeText;
    String dateText;
    private boolean drawLeft;
    private boolean drawRight;
    private float offsetUnits;
    private boolean dateChanged;      //判断日期是否改变的

    /**
     * Before drawing, derives the selected time from currentHour and scrollOffset, moves calendar
     * by a day when the selection crosses midnight and sets dateChanged, which finishDrag later
     * reports; then draws ticks and labels outward from the center.
     */
    private void drawTimeScale(Canvas canvas) {
        canvas.save();
        drawLeft = true;
        drawRight = true;
        float centerX = viewWidth/2; // 定位中心
        float scrollX = scrollOffset; // X轴滚动值

        topBound = getPaddingTop();
        bottomBound = viewHeight - getPaddingBottom();

        // With height 300, no padding and density 2, scaleTop is 280, so hour ticks run 270–300 at
        // the bottom and 0–30 at the top, and step ticks are 10 px shorter at each end.
        scaleTop = bottomBound -10*density;

        // Folds in the whole hours applyScrollOffset added, e.g. 25 becomes 1 and -1 becomes 23.
        if (currentHour > 0) {
            currentHour %= 24;
        } else if (currentHour < 0) {
            currentHour = currentHour % 24 + 24;
        }

        // The center lies before the currentHour tick, so the selected hour is currentHour - 1 and
        // the fraction counts from that earlier tick.
        if (scrollX < 0) {
            needsUpdate = true;

            // Crossing back from hour 0 into 23 subtracts a day; hour still holds the previous
            // draw's value, so repeated draws at 23 do not subtract again.
            if (currentHour == 0 && hour != 23) {
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                dateChanged = true;
            }
            hour = currentHour - 1;
            if (hour == -1) {
                hour = 23;
                // wrapCount is set and reset inside the same block, so this block only marks
                // dateChanged.
                if (wrapCount == 0) {
                    wrapCount = 1;
                    dateChanged = true;
                    wrapCount = 0;
                }
            }

            // Example: -30 px at 120 px per hour gives -0.25 + 1 = 0.75, which is minute 45 of the
            // earlier hour.
            offsetUnits = scrollOffset / pixelsPerHour + 1;

        } else {
            offsetUnits = scrollOffset / pixelsPerHour;

            hour = currentHour;
            // A day is added on a forward crossing only in mode 0, once per crossing through
            // hourWrapped, and only when the previous draw ended on another hour.
            if (hour == 0 && !hourWrapped &&
                    calendarMode == 0&&
                    lastHour != hour) {

                // next day; increment date
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                hourWrapped = true;
                dateChanged = true;
            }

        }
        if (hour != 0) {
            hourWrapped = false;
        }

        // Turns the hour fraction into minute and second through updateTimeFromOffset.
        if (needsUpdate) {
            updateTimeFromOffset(offsetUnits);
        }
        // selectedCalendar is rebuilt from the date and time just derived, so calendarToX places
        // each range against the current center.
        if(timeRanges != null && timeRanges.size() > 0) {
            selectedCalendar = getSelectCurrentTimeToCalendar();
            drawTimeRanges(canvas);
        }
        // A non-null empty list paints a backgroundPaint band from y 50 down to 100 px above
        // bottomBound.
        if (timeRanges != null && timeRanges.size()==0){
            canvas.drawRect(0,50,viewWidth,bottomBound-bottomMargin-30 , backgroundPaint);
        }
        // Pass i draws hour currentHour + i on the right and currentHour - i on the left; the loop
        // ends once both sides have stopped.
        int i = 0;
        while (true) {
            float x = centerX - scrollX + i * pixelsPerHour;
            // The right side keeps drawing hour blocks until one would start past the right edge
            // minus right padding.
            if(drawRight && getPaddingRight()+x < viewWidth) {
                canvas.drawLine(x, scaleTop-10, x, bottomBound, tickPaint);
                canvas.drawLine(x, 0, x, viewHeight-scaleTop+10, tickPaint);
                textWidth = Layout.getDesiredWidth(hourLabel(currentHour+i),labelPaint);
                // j 0 is the long hour tick and the rest are short; extra long ticks and labels
                // mark :30 when stepCount is above 10, :15 above 20, and :45 at j 45 of 60 or j 30
                // of 40, so stepCount 40 labels j 20, 10 and 30.
                for (int j = 0; j < stepCount ; j++) {
                    if (j == 0) {
                        canvas.drawLine(x+j*pixelsPerStep, scaleTop-10, x+j*pixelsPerStep, bottomBound, tickPaint);
                        canvas.drawLine(x + j*pixelsPerStep, 0, x + j*pixelsPerStep, viewHeight - scaleTop+10, tickPaint);
                        //当时间等于 00：00时
                        if (hourLabel(currentHour+i).equals("00:00")){
                            // Midnight also gets a full-height 4 px line in midnightPaint.
                            canvas.drawLine(x + j*pixelsPerStep, 0, x + j*pixelsPerStep, viewHeight, midnightPaint);
                        }
                    }else {
                        canvas.drawLine(x + j*pixelsPerStep, scaleTop, x + j*pixelsPerStep, bottomBound, tickPaint);
                        canvas.drawLine(x + j*pixelsPerStep, 0, x + j*pixelsPerStep, viewHeight - scaleTop, tickPaint);
                    }
                    if (j == stepCount / 2 && stepCount > 10) {
                        canvas.drawLine(x + j*pixelsPerStep, scaleTop-10 , x + j*pixelsPerStep, bottomBound, tickPaint);
                        canvas.drawLine(x + j*pixelsPerStep, 0 , x + j*pixelsPerStep, viewHeight-scaleTop+10 , tickPaint);
                        canvas.drawText(halfHourLabel(currentHour + i), j*pixelsPerStep + x, scaleTop  - 15, labelPaint);
                    }
                    if (j == stepCount / 4 && stepCount > 20) {
                        canvas.drawLine(x + j*pixelsPerStep, scaleTop -10 , x + j*pixelsPerStep, bottomBound, tickPaint);
                        canvas.drawLine(x + j*pixelsPerStep, 0 , x + j*pixelsPerStep, viewHeight-scaleTop+10 , tickPaint);
                        canvas.drawText(quarterLabel(currentHour + i,stepCount), j*pixelsPerStep + x, scaleTop  - 15, labelPaint);
                    }
                    if ((j == 45 && stepCount == 60) || (j == 30 && stepCount == 40)) {
                        canvas.drawLine(x + j*pixelsPerStep, scaleTop -10 , x + j*pixelsPerStep, bottomBound, tickPaint);
                        canvas.drawLine(x + j*pixelsPerStep, 0 , x + j*pixelsPerStep, viewHeight-scaleTop+10 , tickPaint);
                        canvas.drawText(threeQuarterLabel(currentHour + i,stepCount), j*pixelsPerStep + x, scaleTop  - 15, labelPaint);
                    }
                }
                //绘制整点时间
                canvas.drawText(hourLabel(currentHour + i), x, scaleTop  - 15, labelPaint);
            } else {
                drawRight = false;
            }
            //左侧的刻度
            if (i>0) {
                // Mirrors the right side, one hour further left on each pass.
                float xoffset = centerX - scrollX - i * pixelsPerHour;
                textWidth = Layout.getDesiredWidth(hourLabel(currentHour-i),labelPaint);
                // The left side ignores the screen edge: it draws hours 1 to 3 to the left, or 1
                // and 2 when stepCount is above 20, then stops.
                if(drawLeft && i < (stepCount > 20 ? 3 :4)) {
                    canvas.drawLine(xoffset, scaleTop-10, xoffset, bottomBound, tickPaint);
                    canvas.drawLine(xoffset, 0, xoffset, viewHeight-scaleTop+10, tickPaint);
                    Log.i("perUnitCount",stepCount+" ");
                    // j starts at -15, so short ticks also cover 15 steps before the hour tick,
                    // with a long tick at j -10; labels only fall on non-negative j.
                    for (int j = -15; j < stepCount ; j++) {
                        if (j == 0 || j==-10) {
                            canvas.drawLine(xoffset+j*pixelsPerStep, scaleTop-10, xoffset+j*pixelsPerStep, bottomBound, tickPaint);
                            canvas.drawLine(xoffset + j*pixelsPerStep, 0, xoffset + j*pixelsPerStep, viewHeight - scaleTop+10, tickPaint);
                            //当时间等于 00：00时
                            if (hourLabel(currentHour - i).equals("00:00")&&j==0){
                                canvas.drawLine(xoffset + j*pixelsPerStep, 0, xoffset + j*pixelsPerStep, viewHeight, midnightPaint);
                            }
                        }else {
                            canvas.drawLine(xoffset + j*pixelsPerStep, 0, xoffset + j*pixelsPerStep, viewHeight - scaleTop, tickPaint);
                            canvas.drawLine(xoffset + j*pixelsPerStep, scaleTop, xoffset + j*pixelsPerStep, bottomBound, tickPaint);
                        }
                        if (j == stepCount / 2 && stepCount > 10) {
                            canvas.drawLine(xoffset + j*pixelsPerStep, scaleTop-10 , xoffset + j*pixelsPerStep, bottomBound, tickPaint);
                            canvas.drawLine(xoffset + j*pixelsPerStep, 0 , xoffset + j*pixelsPerStep, viewHeight-scaleTop+10 , tickPaint);
                            canvas.drawText(halfHourLabel(currentHour - i), j*pixelsPerStep + xoffset, scaleTop  - 15, labelPaint);
                        }
                        if (j == stepCount / 4 && stepCount > 20) {
                            canvas.drawLine(xoffset + j*pixelsPerStep, scaleTop -10 , xoffset + j*pixelsPerStep, bottomBound, tickPaint);
                            canvas.drawLine(xoffset + j*pixelsPerStep, 0 , xoffset + j*pixelsPerStep, viewHeight-scaleTop+10 , tickPaint);
                            canvas.drawText(quarterLabel(currentHour - i,stepCount), j*pixelsPerStep + xoffset, scaleTop  - 15, labelPaint);
                        }
                        if ((j == 45 && stepCount == 60) || (j == 30 && stepCount == 40)) {
                            canvas.drawLine(xoffset + j*pixelsPerStep, scaleTop -10 , xoffset + j*pixelsPerStep, bottomBound, tickPaint);
                            canvas.drawLine(xoffset + j*pixelsPerStep, 0 , xoffset + j*pixelsPerStep, viewHeight-scaleTop+10, tickPaint);
                            canvas.drawText(threeQuarterLabel(currentHour - i,stepCount), j*pixelsPerStep + xoffset, scaleTop  - 15, labelPaint);
                        }
                    }
                    //绘制整点时间
                    canvas.drawText(hourLabel(currentHour - i), xoffset, scaleTop  - 15, labelPaint);
                } else {
                    drawLeft = false;
                }
            }
            // 两端均不可见时停止绘制；否则计数
            if(!drawLeft  && !drawRight) {
                // Stores this pass's hour for the midnight test on the next draw.
                lastHour = hour;
                break;
            }
            i++;
        }
        canvas.restore();
    }

    /**
     * Rebuilds selectedCalendar and sends year, month and day taken from the first 10 characters
     * of the "yyyy-MM-dd HH:mm:ss" string, with 2016, 1 and 1 given as defaults to
     * MiscUtils.parseIntOrDefault; dateChanged is cleared even without a listener.
     */
    private void notifyDateChanged() {
        String selectCurrentTime = getSelectCurrentTime();
        //获取当前时间的Calendar
        selectedCalendar = DateUtils.parseCalendar(selectCurrentTime);
        if(dateChangeListener!=null) {
            String[] strings = selectCurrentTime.substring(0,10).split("-");
            if(strings.length == 3) {
                dateChangeListener.onDateChanged(selectCurrentTime,
                        MiscUtils.parseIntOrDefault(strings[0], 2016),
                        MiscUtils.parseIntOrDefault(strings[1],1),
                        MiscUtils.parseIntOrDefault(strings[2],1));
            }
        }
        dateChanged = false;
    }
    /**
     * 绘制区间
     *
     * @param canvas
     */
    private void drawTimeRanges(Canvas canvas) {
        if (timeRanges == null || timeRanges.size() <= 0) {
            return;
        }
        //左右各取的时间范围
        long showTimeWidth = (long) ((viewWidth / 2 ) / pixelsPerHour * 3600 * 1000);
        long centerTime = selectedCalendar.getTimeInMillis();
        Calendar leftCalendar = Calendar.getInstance();
        Calendar rightCalendar = Calendar.getInstance();
        leftCalendar.setTimeInMillis(centerTime - showTimeWidth);
        rightCalendar.setTimeInMillis(centerTime + showTimeWidth);
        // Periods are drawn in list order, so a later one paints over an earlier one where they
        // overlap.
        for (int i = 0; i < timeRanges.size(); i++) {
            TimePeriod timeRange = timeRanges.get(i);
            drawRange(canvas, timeRange.startTime, timeRange.endTime, timeRange.dayFlag);
        }
    }
    /**
     * 绘制区间范围
     */
    public void drawRange(Canvas canvas, Calendar start, Calendar end, int from) {
        float x = calendarToX(start);
        float x2 = calendarToX(end);
        // With height 300, density 2 and no padding the band runs from y 40 to 115, just below the
        // top ticks.
        drawRangeRect(x, viewHeight - scaleTop+20, x2, viewHeight - scaleTop+20+viewHeight/4, canvas, from);
    }

    private void drawRangeRect(float x1, float y1, float x2, float y2, Canvas canvas, int from) {
        // 绘制长方形
        if (from == 1){
            areaPaint.setColor(alarmColor);
        }else if (from == 2){
            areaPaint.setColor(monitorColor);
        }else
            areaPaint.setColor(normalColor);
        canvas.drawRect(x1, y1, x2, y2, areaPaint);
    }
    /**
     * x = viewWidth / 2 minus the hours from the time to selectedCalendar times pixelsPerHour; at
     * width 1080 and 120 px per hour, 30 minutes earlier lands at 480 and 30 minutes later at 600.
     * selectedCalendar must already be set.
     */
    public float calendarToX(Calendar calendar) {
        float x = 0;
        long milisX =  selectedCalendar.getTimeInMillis() -calendar.getTimeInMillis();
        if(milisX >= 0) {
            x = (float) ((viewWidth / 2 - (milisX*1.0/3600/1000 * pixelsPerHour)));
        } else {
            x = (float) (viewWidth / 2 - (milisX*1.0 /3600/1000 * pixelsPerHour));
        }
        return x;
    }

    public void setTimeData(List<TimePeriod> timeRanges) {
        // Stores the list object itself; clearTimeData later empties this same object.
        this.timeRanges = timeRanges;
    }
    private Date getCurrentDate() {
        Date d = new Date(System.currentTimeMillis());
        return d;
    }

    /**
     * Writes hour, minute and second into calendar before formatting, so unlike
     * getSelectCurrentTime it changes the calendar's time of day.
     */
    public  String getTime() {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        timeText = formatTime(calendar.getTime());
        dateText = formatDate(calendar.getTime());
        return  dateText + " " + timeText ;
    }

    /**
     * calendar's time part can lag the ruler, since drawing moves only its day.
     */
    public String getDateTime() {
        dateText = formatDateTime(calendar.getTime());
        return dateText;
    }
    /**
     * Takes only the date from calendar and pads hour, minute and second by hand; 9, 5, 30 gives
     * "09:05:30".
     */
    public String getSelectCurrentTime() {
        String dateTime = getDateTime();
        String hms = (hour>=10 ? hour : ("0" + hour)) + ":"
                + (minute>=10 ? minute : ("0" + minute)) + ":"
                + (second>=10 ? second : ("0" + second));
        String result = dateTime.substring(0,10) + " " + hms;
        return result;
    }
    public Calendar getSelectCurrentTimeToCalendar() {
        String dateTime = getSelectCurrentTime();
        return DateUtils.parseCalendar(dateTime);
    }

    /**
     * offsetUnits is in hours: 0.25 becomes 900 s, so minute 15 and second 0; both are stored and
     * returned as {minute, second}.
     */
    public int[] updateTimeFromOffset(float offsetUnits) {
        int time[] = new int[2];
        float temp = offsetUnits * 3600;
        time[0] = (int) (temp / 60);
        time[1] = (int) (temp % 60);

        minute = time[0];
        second = time[1];

        return time;
    }
    /**
     * Red 4 px line at viewWidth / 2 marking the selected time.
     */
    private void drawTimeLine(Canvas canvas) {
        canvas.save();
        timeLinePaint.setStrokeWidth(timeLineWidth);
        timeLinePaint.setColor(Color.RED);
        canvas.drawLine(viewWidth /2, 0 , viewWidth /2 , viewHeight, timeLinePaint); //绘制播放时间的线

        canvas.restore();
    }

    /**
     * New paints on each call, taking areaLineColor at that moment.
     */
    private void drawBorderLines(Canvas canvas){
        canvas.save();
        bottomLinePaint =new Paint();
        bottomLinePaint.setStrokeWidth(4);
        bottomLinePaint.setColor(areaLineColor);
        canvas.drawLine(0,viewHeight , viewWidth, viewHeight, bottomLinePaint); //绘制视窗内时间轴底部线
        topLinePaint =new Paint();
        topLinePaint.setStrokeWidth(4);
        topLinePaint.setColor(areaLineColor);
        canvas.drawLine(0,0 , viewWidth, 0, topLinePaint); //绘制视窗内时间轴顶部线

        canvas.restore();
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With scrolling off, every event is consumed and ignored.
        if (!scrollEnabled) {
            return true;
        }
        int touchX =  (int) event.getX();
        // One VelocityTracker is obtained and kept; events are added to it only on ACTION_UP and
        // ACTION_CANCEL.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        switch (event.getAction()&MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Leaves the mode setCalendar set, so a later forward crossing of midnight
                // advances the date again.
                if (calendarMode == 1 && hour >= 0) {
                    calendarMode = 0; //回滚后切换回实时模式
                }
                // Stops any running fling so the finger takes over at the current position.
                scroller.forceFinished(true);
                lastTouchX = touchX;
                // From here until the gesture ends, setCalendar drops outside updates.
                isChangeFromInside = true;

                if (event.getPointerCount() == 2) {
                    mode = ZOOM;
                } else if (event.getPointerCount() == 1) {
                    mode = DRAG;
                }
                isScrolling = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                isChangeFromInside = true;
                // A second finger enters ZOOM only when the fingers are more than 10 px apart;
                // lastSpan becomes the base for the 30 px step.
                if (getSpan(event) > 10f) {
                    mode = ZOOM;
                    lastSpan = getSpan(event);
                    int dx1 = Math.abs((int)event.getX(0)-(int)event.getX(1));
                    int dy1 = Math.abs((int)event.getY(0)-(int)event.getY(1));
                    pointerDistance = (float) Math.sqrt(dx1*dx1+dy1*dy1);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of two fingers leaves mode NONE, so the remaining finger does not
                // drag.
                isChangeFromInside = false;
                int dx2 = Math.abs((int)event.getX(0)-(int)event.getX(1));
                int dy2 = Math.abs((int)event.getY(0)-(int)event.getY(1));
                Math.sqrt(dx2*dx2+dy2*dy2);
                mode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                isChangeFromInside = true;
                if (mode == ZOOM) {
                    float span = getSpan(event);
                    float temp = span - lastSpan;
                    // Example: fingers spreading from 200 to 240 px give +40, one zoom-in step,
                    // and lastSpan becomes 240; one MOVE changes at most one level.
                    if (temp != 0 && Math.abs(temp) > 30) {
                        System.out.println("test:" + temp);
                        if (temp > 0) { //放大
                            // Zoom in runs 10 → 20 → 40 → 60, with 1.5 used from 40 so the count
                            // lands on 60.
                            if (stepCount >= 10 && stepCount < 60) {
                                if (stepCount == 40) {
                                    zoomStep = 1.5f;
                                }
                                stepCount = (int) (stepCount * zoomStep);
                                applyScale();
                            }
                        } else {  //缩小
                            // Zoom out runs 60 → 40 → 20 → 10, with 1.5 only when leaving 60.
                            if (stepCount > 10 && stepCount <= 60) {
                                if (stepCount == 60) {
                                    zoomStep = 1.5f;
                                } else {
                                    zoomStep = 2.0f;
                                }
                                stepCount = (int) (stepCount / zoomStep);
                                applyScale();
                            }
                        }
                        lastSpan = span;
                    }
                } else if (mode == DRAG) {
                    // Moving the finger 20 px left adds 20 px, moving the selection later;
                    // applyScrollOffset then carries whole hours and notifies.
                    scrollOffset +=(lastTouchX - touchX);
                    applyScrollOffset(true);
                }
                break;

            // ACTION_UP has no break and continues into the ACTION_CANCEL branch, which adds the
            // event, calls handleFling again and returns false; finishDrag sets lastTouchX to 0 to
            // match the Scroller's start x of 0.
            case MotionEvent.ACTION_UP:
                isChangeFromInside = false;
                if (mode == DRAG) {
                    velocityTracker.addMovement(event);
                    handleFling(event);
                    finishDrag();
                }
                isScrolling = false;
            case MotionEvent.ACTION_CANCEL:
                isChangeFromInside = false;
                velocityTracker.addMovement(event);
                handleFling(event);
                isScrolling = false;
                return false;
            default:
                isChangeFromInside = false;
                isScrolling = false;
                break;
        }

        // Base for the next MOVE delta; ACTION_UP and ACTION_CANCEL return before this line.
        lastTouchX = touchX;
        return true;
    }

    /**
     * Distance between the two pointers when the second one went down.
     */
    float pointerDistance;

    /**
     * stepCount 10, 20, 40, 60 map to scaleFactor 1, 2, 4, 6, and other counts keep the old
     * factor; e.g. 20 → 40 at density 2 widens an hour from 240 to 480 px.
     */
    public void applyScale() {
        if (stepCount == 10) {
            scaleFactor = 1;
        }
        if (stepCount == 20) {
            scaleFactor = 2;
        }
        if (stepCount == 40) {
            scaleFactor = 4;
        }
        if (stepCount == 60) {
            scaleFactor = 6;
        }
        float oldPixelsPerHour = pixelsPerHour;
        pixelsPerHour = baseUnit * density * scaleFactor;
        pixelsPerStep = pixelsPerHour/ stepCount;
        scrollOffset = scrollOffset * pixelsPerHour / oldPixelsPerHour;
        // scrollOffset is rescaled to the new hour width, so the selected time stays in place.
        // This call carries any whole hours without notifying listeners.
        applyScrollOffset(false);
    }
    /**
     * Distance between pointers 0 and 1, so the event must hold two pointers.
     */
    public float getSpan(MotionEvent event) {
        float x= event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
    /**
     * Carries whole hours with truncation toward zero: 250 px at 120 px per hour gives currentHour
     * + 2 with 10 px left, and -130 px gives -1 with -10 px left. Any non-zero offset notifies
     * when fromDrag and posts a redraw, even without a carry, and the listener sees hour, minute
     * and second from the previous draw.
     */
    private void applyScrollOffset(boolean fromDrag) {
        float units = scrollOffset / pixelsPerHour;
        int integralPart = (int) units;
        if (Math.abs(units) > 0) {
            currentHour += integralPart;
            scrollOffset -= integralPart * pixelsPerHour;
            if (fromDrag) {
                notifyCalendarChanged();
            }
            postInvalidate();
        }
    }

    private void handleFling(MotionEvent event) {
        // Velocity in pixels per second capped at 1500 either way; below the system minimum fling
        // velocity no fling starts and onCalendarChanged is sent at once.
        velocityTracker.computeCurrentVelocity(1000, 1500);
        float vX = velocityTracker.getXVelocity();
        if(Math.abs(vX)>minFlingVelocity){
            int velocityX = (int) vX;
            int minX = Integer.MIN_VALUE;
            int maxX = Integer.MAX_VALUE;
            // An unbounded fling starting at x 0; computeScroll turns each change of the
            // Scroller's x into a scrollOffset change.
            scroller.fling(0, 0, velocityX,0,minX,maxX,0,0);
        } else {
            // 没有Fling，手动停止拖拽，变更值
            notifyValueChangedWithCalendar();
        }
    }
    /**
     * Resets lastTouchX, reports a pending date change first, then sends onValueChanged with the
     * current selection.
     */
    private void finishDrag() {
        lastTouchX = 0.0f;
        if(dateChanged) { // 日期改变
            notifyDateChanged();
        }
        notifyCalendarChanged();
        postInvalidate();
    }

    private void notifyCalendarChanged() {
        //获取当前时间的选择时间
        String selectCurrentTime = getSelectCurrentTime();
        //获取当前时间的Calendar
        selectedCalendar = DateUtils.parseCalendar(selectCurrentTime);
        if(valueChangeListener != null) {
            valueChangeListener.onValueChanged(selectCurrentTime, currentHour);
        }
    }

    private void notifyValueChangedWithCalendar() {
        //获取当前时间的选择时间
        String selectCurrentTime = getSelectCurrentTime();
        //获取当前时间的Calendar
        selectedCalendar = DateUtils.parseCalendar(selectCurrentTime);
        // Skipped while dateChanged is set; the listener receives the calendar field itself.
        if(valueChangeListener != null && !dateChanged) {
            valueChangeListener.onCalendarChanged(selectCurrentTime, calendar);
        }
    }
    @Override
    public void computeScroll() {
        super.computeScroll();
        // Called as part of drawing; the fling keeps going because applyScrollOffset posts another
        // redraw whenever the offset is non-zero.
        if (scroller.computeScrollOffset()) {
            // At the final x the motion is finished and onCalendarChanged follows.
            if (scroller.getCurrX() == scroller.getFinalX()) {
                finishDrag();
                notifyValueChangedWithCalendar();
            } else {
                int touchX =  scroller.getCurrX();
                // Same sign as a drag: positive velocity raises x and lowers scrollOffset, moving
                // the selection earlier.
                scrollOffset += (lastTouchX - touchX);
                applyScrollOffset(true);
                lastTouchX = touchX;
            }
        }
    }

    /**
     * Folds any int into 0..23 and formats "HH:00", e.g. -1 gives "23:00" and 25 gives "01:00";
     * the midnight test in drawTimeScale compares against "00:00".
     */
    public String hourLabel(int hourlabel) {
        if (hourlabel > 0) {
            hourlabel %= 24;
        } else if (hourlabel < 0) {
            hourlabel = hourlabel % 24 + 24;
        }
        String hour = String.valueOf(hourlabel);
        if (hour.length() == 1) {
            hour = "0" + hour + ":00";
        } else if (hour.length() == 2) {
            hour = hour + ":00";
        } else {
            hour = "";
        }
        return hour;
    }
    /**
     * Same folding with ":30".
     */
    public String halfHourLabel(int halfHourLabel) {
        if (halfHourLabel > 0) {
            halfHourLabel %= 24;
        } else if (halfHourLabel < 0) {
            halfHourLabel = halfHourLabel % 24 + 24;
        }
        String hour = String.valueOf(halfHourLabel);
        if (hour.length() == 1) {
            hour = "0" + hour + ":30";
        } else if (hour.length() == 2) {
            hour = hour + ":30";
        } else {
            hour = "";
        }
        return hour;
    }
    /**
     * Same folding with ":15"; step is not read.
     */
    public String quarterLabel(int quarterLabel,int step) {
        if (quarterLabel > 0) {
            quarterLabel %= 24;
        } else if (quarterLabel < 0) {
            quarterLabel = quarterLabel % 24 + 24;
        }
        String hour = String.valueOf(quarterLabel);
        if (hour.length() == 1) {
            hour = "0" + hour + ":15";
        } else if (hour.length() == 2) {
            hour = hour + ":15";
        } else {
            hour = "";
        }
        return hour;
    }
    /**
     * Same folding with ":45"; step is not read.
     */
    public String threeQuarterLabel(int threeQuarterLabel,int step) {
        if (threeQuarterLabel > 0) {
            threeQuarterLabel %= 24;
        } else if (threeQuarterLabel < 0) {
            threeQuarterLabel = threeQuarterLabel % 24 + 24;
        }
        String hour = String.valueOf(threeQuarterLabel);
        if (hour.length() == 1) {
            hour = "0" + hour + ":45";
        } else if (hour.length() == 2) {
            hour = hour + ":45";
        } else {
            hour = "";
        }
        return hour;
    }
    /**
     * A new SimpleDateFormat on each call, using the default locale and time zone.
     */
    public String formatDate(Date date) {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return sDateFormat.format(date);
    }
    public String formatDateTime(Date date) {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sDateFormat.format(date);
    }
    public String formatTime(Date date) {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm:ss");
        return sDateFormat.format(date);
    }
    /**
     * 清除时间数据
     */
    public void clearTimeData() {
        // Empties the list given to setTimeData in place, so the caller's list is emptied too, and
        // the next draw paints the empty-list background.
        if(timeRanges != null && timeRanges.size()>0) {
            timeRanges.clear();
        }
    }
    /**
     * 设置是否可以通过触碰滚动
     * @param scrollEnabled 是否可以通过触碰滚动
     */
    public void setScroll(boolean scrollEnabled) {
        // When false, touches are consumed without scrolling or zooming; setCalendar still moves
        // the ruler.
        this.scrollEnabled = scrollEnabled;
    }
    public boolean getIsScroll() {
        return isScrolling;
    }

    /**
     * onValueChanged comes during and at the end of drags and flings with the "yyyy-MM-dd
     * HH:mm:ss" selection and currentHour; onCalendarChanged comes when motion stops without a
     * pending date change.
     */
    public interface ValueChangeListener {
        void onValueChanged(String time, float value);
        void onCalendarChanged(String time, Calendar calendar);
    }
    /**
     * Called when a drag or fling ends after the date moved, with year, month and day parsed from
     * the selection string.
     */
    public interface DateChangeListener {
        void onDateChanged(String time, int year, int month, int day);
    }
    private long initTime;
}
