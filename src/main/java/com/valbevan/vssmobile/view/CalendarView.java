/*
 * Draws a fixed 6x7 month grid with day numbers, colored dots for marked, selected or initial
 * days, and a highlighted today. It turns touches into a selected date, either a single pick or a
 * start/end range. computeMonthGrid fills cellDays, leadingDays and trailingStart from
 * m_displayedDate on every onDraw. The drawing and hit-testing helpers then map cell indices to
 * rows and columns using the sizes in Styles. Styles is computed in onLayout from the size fixed
 * in onMeasure, so measure and layout must run before the first draw. m_calendar is a shared
 * scratch calendar that most methods reset to m_displayedDate before use, so its state after any
 * call is not stable.
 */
package com.valbevan.vssmobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.valbevan.vssmobile.R;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarView extends View implements android.view.View.OnTouchListener {
    private Context m_context;
    
    /**
     * Callback for single-date mode; it is required before touches arrive while selectMore is
     * false, because it is called without a null check.
     */
    public interface OnItemClickListener {
        void onDateSelected(Date date);
    }
    
    /**
     * Callback for range mode; it receives the ordered start and end dates and the date just
     * tapped. It must be set before range taps.
     */
    public interface OnSelectMoreListener {
        void onRangeSelected(Date startDate, Date endDate, Date date);
    }
    
    /**
     * One entry per grid cell holding the day-of-month number shown, covering 6 rows of 7 columns.
     */
    private int[] cellDays = new int[6 * 7];
    /**
     * Number of cells before the 1st of the displayed month that show the previous month's days.
     */
    private int leadingDays;
    /**
     * Index of the first cell after the month's last day; cells from here to 41 show the next
     * month.
     */
    private int trailingStart;
    private Date gridStartDate;
    private Date gridEndDate;
    private Date m_displayedDate;
    private Date m_selectedStartDate;
    private Date m_selectedEndDate;
    private Date m_clickedDate;
    private Date m_today;
    /**
     * Cell hit by the latest press, including presses on other-month cells that are then ignored.
     */
    private int clickedCell;
    /**
     * Last in-month cell that produced m_clickedDate; onDraw paints it only when the clicked date
     * is in the displayed month.
     */
    private int selectedCell;
    /**
     * In range mode, true after the first tap has set a range, so the next tap collapses it back
     * to a single day.
     */
    private boolean rangeStarted = false;
    private boolean selectMore = false;
    private Styles styles;
    private Calendar m_calendar;
    private OnItemClickListener itemClickListener;
    private OnSelectMoreListener selectMoreListener;
    /**
     * Per-day marks: the element at index day must be an object whose key is that day's number as
     * a string and whose value 1 means recorded.
     */
    private JSONArray marks = new JSONArray(); //日历日期标记
    private Date initialDate = new Date();//初始的日期
    private boolean hasInitialDate = false;//是否有初始日期
    /**
     * Year and 1-based month that the marks belong to; marks are painted only while this exact
     * month is displayed.
     */
    private int year;
    private int month;
    
    public CalendarView(Context context) {
        super(context);
        this.m_context = context;
        this.init();
    }
    
    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.m_context = context;
        this.init();
    }
    
    @SuppressWarnings("deprecation")
    private void init() {
        // All four dates start out sharing the same Date instance for now.
        m_today = m_selectedEndDate = m_selectedStartDate = m_displayedDate = new Date();
        m_calendar = Calendar.getInstance();
        m_calendar.setTime(m_displayedDate);
        styles = new Styles();
        // density must be set before styles.init runs in onLayout, since it derives strokeWidth
        // from it.
        styles.density = getResources().getDisplayMetrics().density;
        this.setBackgroundColor(styles.backgroundColor);
        this.setOnTouchListener(this);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        
        // Ignores the parent's specs and always takes 92% of the screen width and 2/5 of its
        // height. Example: 1080x1920 gives 993x768.
        styles.width = (int) (getResources().getDisplayMetrics().widthPixels - getResources().getDisplayMetrics().widthPixels * 0.08);
        styles.height = getResources().getDisplayMetrics().heightPixels * 2 / 5;
        int wwidthMeasureSpec = MeasureSpec.makeMeasureSpec(styles.width, MeasureSpec.EXACTLY);
        int wheightMeasureSpec = MeasureSpec.makeMeasureSpec(styles.height, MeasureSpec.EXACTLY);
        this.setMeasuredDimension(wwidthMeasureSpec, wheightMeasureSpec);
        // super.onMeasure resolves the EXACTLY specs to these sizes and records them as the
        // measured dimension.
        super.onMeasure(wwidthMeasureSpec, wheightMeasureSpec);
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            // Recomputes cell sizes and paints only when the bounds change; onDraw relies on them
            // being built at least once.
            styles.init();
        }
        super.onLayout(changed, left, top, right, bottom);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The grid is rebuilt on every draw, so cellDays always follows m_displayedDate, including
        // after previousMonth, nextMonth or setDate.
        this.computeMonthGrid();
        
        // Resets the shared calendar, which computeMonthGrid left pointing at the grid's end date.
        m_calendar.setTime(m_displayedDate);
        int year = m_calendar.get(Calendar.YEAR);//当前显示年
        int month = m_calendar.get(Calendar.MONTH) + 1;//当前显示月
        
        for (int i = 0; i < this.cellDays.length; i++) {
            int day = this.cellDays[i];
            int background = this.styles.backgroundColor;
            int isRecord = 0;
            
            // Out-of-month cells skip the mark, selection and initial-date checks;
            // drawDayBackground forces their color anyway.
            if (!isBeforeMonth(i) && !isAfterMonth(i)) { //本月的日期
                // Guards the index: a day beyond the array's end keeps the default background, and
                // a missing key or bad element is caught and ignored.
                if (day < this.marks.length()) {
                    try {
                        JSONObject marktJson = this.marks.getJSONObject(day);
                        isRecord = marktJson.getInt("" + day);
                        if (year == this.year && month == this.month && isRecord == 1) {
                            background = this.styles.recordColor;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                
                // Cell indices repeat across months, so the clicked date's year and month must
                // match the displayed ones before the cell is highlighted.
                if (i == selectedCell && null != m_clickedDate) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(m_clickedDate);
                    int clickedYear = calendar.get(Calendar.YEAR);//点击日期的年
                    int clickedMonth = calendar.get(Calendar.MONTH) + 1;//点击日期的月
                    if (clickedYear == year && clickedMonth == month) {
                        background = this.styles.checkColor;
                        // Once the clicked day is painted, the initial date stops being
                        // highlighted on later draws.
                        this.hasInitialDate = false;//选中点击的日期后取消选中初始化日期
                    }
                }
                if (null != this.initialDate && this.hasInitialDate) {//有初始日期
                    // The initial date is shown as selected only until the user taps a day.
                    if (null == m_clickedDate) {//没有点击选中的日期时，选中显示初始日期
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(this.initialDate);
                        int initialYear = calendar.get(Calendar.YEAR);//初始日期的年
                        int initialMonth = calendar.get(Calendar.MONTH) + 1;//初始日期的月
                        int initialDay = calendar.get(Calendar.DAY_OF_MONTH);
                        if (initialYear == year && initialMonth == month && initialDay == day) {
                            background = this.styles.checkColor;
                        }
                    }
                }
            }
            this.drawDayBackground(canvas, i, background);
        }
        
        Calendar todayCal = Calendar.getInstance();
        todayCal.setTime(m_today);
        // Compares year and 0-based month joined as strings to decide whether today lies in the
        // displayed month.
        boolean isCurrentMonth = ((m_calendar.get(Calendar.YEAR) + "" + m_calendar.get(Calendar.MONTH)).equals(todayCal.get(Calendar.YEAR) + "" + todayCal.get(Calendar.MONTH)));
        int todayCell = -1;
        if (isCurrentMonth) {
            // Example: the 1st is a Wednesday, so leadingDays is 3, and today the 10th maps to
            // cell 3 + 10 - 1 = 12.
            todayCell = this.leadingDays + todayCal.get(Calendar.DATE) - 1;
        }
        for (int i = 0; i < this.cellDays.length; i++) {
            int color = this.styles.textColor;
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, m_calendar.get(Calendar.YEAR));
            calendar.set(Calendar.MONTH, m_calendar.get(Calendar.MONTH));
            calendar.set(Calendar.DAY_OF_MONTH, this.cellDays[i]);
            
            if (this.isBeforeMonth(i)) {
                color = this.styles.otherMonthColor;
            } else if (this.isAfterMonth(i)) {
                color = this.styles.otherMonthColor;
            }
            
            if (todayCell != -1) {
                if (i == todayCell) {
                    color = this.styles.todayColor;
                }
            }
            this.drawDayText(canvas, i, this.cellDays[i] + "", color);
        }
    }
    
    /**
     * Fills cellDays for the displayed month with previous-month days, then the month's own days,
     * then next-month days, in Sunday-first columns. It also records gridStartDate and
     * gridEndDate.
     */
    private void computeMonthGrid() {
        // set the calendars to the 1st of this month
        m_calendar.setTime(m_displayedDate);
        m_calendar.set(Calendar.DAY_OF_MONTH, 1);
        int weekday = m_calendar.get(Calendar.DAY_OF_WEEK);
        
        // Calendar.SUNDAY is 1, so a month starting on Sunday gets 7 leading days, a full
        // previous-month row, rather than 0. Example: a month starting on Wednesday (4) gets 3.
        this.leadingDays = weekday == Calendar.SUNDAY ? 8 - 1 : weekday - 1;
        this.cellDays[this.leadingDays] = 1;
        if (this.leadingDays > 0) {
            // Day 0 rolls back to the last day of the previous month on a lenient calendar, giving
            // its length. The loop then counts down from it into the leading cells.
            m_calendar.set(Calendar.DAY_OF_MONTH, 0);
            int daysInMonth = m_calendar.get(Calendar.DAY_OF_MONTH);
            int cellNum = this.leadingDays - 1;
            while (cellNum >= 0) {
                this.cellDays[cellNum] = daysInMonth--;
                cellNum--;
            }
            // The calendar is now in the previous month, so this points it at the first visible
            // cell's date.
            m_calendar.set(Calendar.DAY_OF_MONTH, this.cellDays[0]);
        }
        this.gridStartDate = m_calendar.getTime();
        
        // fill out the rest of this month, then the following month's days up to 6 weeks
        m_calendar.setTime(m_displayedDate);
        m_calendar.add(Calendar.MONTH, 1);
        // Adding a month and then setting day 0 lands on the displayed month's last day, giving
        // its length, e.g. 30 for April.
        m_calendar.set(Calendar.DAY_OF_MONTH, 0);
        int daysInMonth = m_calendar.get(Calendar.DAY_OF_MONTH);
        
        // Starts at 1 because cell leadingDays already holds day 1; cell leadingDays+i gets day
        // i+1.
        for (int i = 1; i < daysInMonth; i++) {
            this.cellDays[i + this.leadingDays] = i + 1;
        }
        
        // Example: 3 leading days plus 30 days puts trailingStart at 33, so cells 33 to 41 show 1
        // to 9 of the next month.
        this.trailingStart = this.leadingDays + daysInMonth;
        for (int i = this.trailingStart; i < this.cellDays.length; i++) {
            this.cellDays[i] = i - this.trailingStart + 1;
        }
        
        if (this.trailingStart < this.cellDays.length) {
            // Moves from the displayed month's last day to the 1st of the next month, so the line
            // below lands on the last trailing day shown.
            m_calendar.add(Calendar.DATE, 1);
        }
        m_calendar.set(Calendar.DAY_OF_MONTH, this.cellDays[this.cellDays.length - 1]);
        this.gridEndDate = m_calendar.getTime();
    }
    
    /**
     * Centers the number horizontally in its cell and puts the baseline 3/5 of the way down.
     * Columns and rows from getColumn and getRow are 1-based, hence the "- 1".
     */
    private void drawDayText(Canvas canvas, int cell, String day, int forecolor) {
        this.styles.textPaint.setColor(forecolor);
        
        int x = getColumn(cell);
        int y = getRow(cell);
        
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Text size is 14 scaled pixels, so it follows the user's font scale.
        this.styles.textPaint.setTextSize(14 * dm.scaledDensity);
        float paddingTopAndBottom = this.styles.paddingTop + this.styles.paddingBottom;
        float fixedTextY = paddingTopAndBottom + (y - 1) * this.styles.cellHeight + this.styles.cellHeight * 3 / 5;
        float fixedTextX = this.styles.cellWidth * (x - 1) + (this.styles.cellWidth - this.styles.textPaint.measureText(day)) / 2;
        
        canvas.drawText(day, fixedTextX, fixedTextY, this.styles.textPaint);
    }
    private void drawDayBackground(Canvas canvas, int cell, int bg) {
        
        // Other-month cells always get otherMonthColor, whatever color the caller computed.
        if (this.isBeforeMonth(cell)) {
            bg = this.styles.otherMonthColor;
        } else if (this.isAfterMonth(cell)) {
            bg = this.styles.otherMonthColor;
        }
        
        int x = getColumn(cell);
        int y = getRow(cell);
        
        // The circle center sits half a cell in from the cell's left edge plus strokeWidth, and
        // half a cell down plus a 30-stroke vertical offset.
        float fixedTextX = this.styles.cellWidth * (x - 1) + this.styles.strokeWidth + this.styles.cellWidth / 2;
        float fixedTextY = this.styles.strokeWidth * 30 + (y - 1) * this.styles.cellHeight + this.styles.cellHeight / 2;
        styles.circlePaint.setColor(bg);
        RectF rectF = new RectF();
        rectF.left = fixedTextX;
        rectF.top = fixedTextY;
        rectF.right = styles.cellWidth + fixedTextX - styles.strokeWidth * 10;
        rectF.bottom = styles.cellHeight + fixedTextY - styles.strokeWidth * 10;
        // Draws a fixed 10-pixel radius dot at that center in the chosen color.
        canvas.drawCircle(fixedTextX, fixedTextY, 10, styles.circlePaint);
    }
    
    public Date getm_selectedStartDate() {
        return m_selectedStartDate;
    }
    
    public Date getm_selectedEndDate() {
        return m_selectedEndDate;
    }
    
    private boolean isBeforeMonth(int cell) {
        return (cell < this.leadingDays);
    }
    
    private boolean isAfterMonth(int cell) {
        return (cell >= this.trailingStart);
    }
    
    /**
     * Cells run row by row, so cell 12 is column 12 % 7 + 1 = 6 and row 12 / 7 + 1 = 2.
     */
    private int getColumn(int cell) {
        return (cell % 7 + 1);
    }
    
    private int getRow(int cell) {
        return (cell / 7 + 1);
    }
    
    public String getYearAndMonth() {
        m_calendar.setTime(m_displayedDate);
        int year = m_calendar.get(Calendar.YEAR);
        int month = m_calendar.get(Calendar.MONTH) + 1;
        String monthStr = "" + month;
        
        // Zero-pads the month, e.g. May 2018 gives "2018-05".
        return year + "-" + (month < 10 ? ("0" + monthStr) : monthStr);
    }
    
    /**
     * Returns and displays the 1st of the previous month. Setting day 1 after the add lets a 31st
     * move cleanly, since Calendar clamps e.g. Mar 31 to Feb 28/29 before the day is reset.
     */
    public Date previousMonth() {
        m_calendar.setTime(m_displayedDate);
        m_calendar.add(Calendar.MONTH, -1);
        m_calendar.set(Calendar.DAY_OF_MONTH, 1);
        m_displayedDate = m_calendar.getTime();
        this.invalidate();
        
        return m_displayedDate;
    }
    
    public Date nextMonth() {
        m_calendar.setTime(m_displayedDate);
        m_calendar.add(Calendar.MONTH, 1);
        m_calendar.set(Calendar.DAY_OF_MONTH, 1);
        m_displayedDate = m_calendar.getTime();
        this.invalidate();
        
        return m_displayedDate;
    }
    
    //设置显示日期
    public void setDate(Date date, boolean isInitialDate) {
        // With isInitialDate false only the displayed month changes, and any existing click
        // selection is kept.
        m_calendar.setTime(date);
        this.m_displayedDate = m_calendar.getTime();
        if (isInitialDate) { //为true，代表初始日期
            this.initialDate = date;
            this.hasInitialDate = isInitialDate;
            this.m_clickedDate = null;//清除点击的记录
        }
        this.invalidate();
    }
    
    public Calendar getCalendar() {
        // Returns a copy so callers cannot disturb the shared calendar; its current date depends
        // on whichever method last used it.
        return (Calendar) m_calendar.clone();
    }
    
    public void setSelectMore(boolean selectMore) {
        this.selectMore = selectMore;
    }
    
    /**
     * Maps a touch point to a cell. Example: x 150 with cellWidth 100 is column 2, and row 3 gives
     * cell 1 + 14 = 15. Presses on other-month cells return early, so m_clickedDate keeps its
     * previous value.
     */
    private void handlePress(float x, float y) {
        if (y > this.styles.paddingTop + this.styles.paddingBottom) {
            int col = (int) (Math.floor(x / this.styles.cellWidth) + 1);
            // Padding is subtracted before dividing, so rows line up with the drawn cells.
            int row = (int) (Math.floor((y - (this.styles.paddingTop + this.styles.paddingBottom)) / this.styles.cellHeight) + 1);
            this.clickedCell = (col - 1) + ((row - 1) * 7);
            m_calendar.setTime(m_displayedDate);
            if (this.isBeforeMonth(this.clickedCell)) {
                m_calendar.add(Calendar.MONTH, -1);
            } else if (this.isAfterMonth(this.clickedCell)) {
                m_calendar.add(Calendar.MONTH, 1);
            }
            //限制点击上个月，下个月的界限
            if (this.isBeforeMonth(this.clickedCell) || this.isAfterMonth(this.clickedCell)) {
                return;
            }
            this.selectedCell = this.clickedCell;
            // The shared calendar still holds the displayed month here, since other-month cells
            // returned above.
            m_calendar.set(Calendar.DAY_OF_MONTH, this.cellDays[this.selectedCell]);
            m_clickedDate = m_calendar.getTime();
        }
    }
    
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Selection happens in two steps: DOWN records the pressed date, and UP commits it and
        // notifies the listener.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.handlePress(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                if (null != m_clickedDate) {
                    if (selectMore) {
                        // First tap of a range: an earlier date becomes the start and the old
                        // start becomes the end, otherwise the tapped date becomes the end. The
                        // listener then gets the ordered pair.
                        if (!rangeStarted) {
                            if (m_clickedDate.before(m_selectedStartDate)) {
                                m_selectedEndDate = m_selectedStartDate;
                                m_selectedStartDate = m_clickedDate;
                            } else {
                                m_selectedEndDate = m_clickedDate;
                            }
                            rangeStarted = true;
                            selectMoreListener.onRangeSelected(m_selectedStartDate, m_selectedEndDate, m_clickedDate);
                        } else {
                            // A tap while a range is set collapses both ends to that day without a
                            // callback, ready for the next range.
                            m_selectedStartDate = m_selectedEndDate = m_clickedDate;
                            rangeStarted = false;
                        }
                    } else {
                        m_selectedStartDate = m_selectedEndDate = m_clickedDate;
                        itemClickListener.onDateSelected(m_clickedDate);
                    }
                    this.invalidate();
                }
                break;
            default:
                break;
        }
        // Consumes every event so later MOVE and UP events keep coming to this view.
        return true;
    }
    
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
    
    public void setOnSelectMoreItemClickListener(OnSelectMoreListener listener) {
        this.selectMoreListener = listener;
    }
    
    /**
     * 设置日历日期标记
     *
     * @param year  标记所属的年
     * @param month 标记所属的月
     * @param data  每天的标记
     */
    public void setMarks(int year, int month, JSONArray data) {
        // year and month are 1-based to match onDraw's comparison. A null data keeps the previous
        // marks but still moves them to the new month.
        this.year = year;
        this.month = month;
        if (data != null) {
            this.marks = data;
        }
        this.invalidate();
    }
    
    private class Styles {
        public float density;
        public float paddingTop;
        public float paddingBottom;
        public float cellWidth;
        public float cellHeight;
        public int width;
        public int height;
        public float strokeWidth;
        public int backgroundColor = Color.parseColor("#FFFFFF");
        /**
         * These initializers read m_context, so Styles can only be built after the constructor has
         * stored it.
         */
        private int textColor = m_context.getResources()
                                         .getColor(R.color.set_text_color);
        private int grayColor = Color.parseColor("#666666");
        private int otherMonthColor = Color.parseColor("#FFFFFF");
        public int markColor = Color.parseColor("#99CCFF");
        private int checkColor = m_context.getResources()
                                          .getColor(R.color.backplayer_dialog_check_color);
        public int recordColor = m_context.getResources()
                                          .getColor(R.color.backplayer_dialog_record_color);
        public int todayColor = Color.parseColor("#ff6662");
        public Paint borderPaint;
        public Paint headerPaint;
        public Paint textPaint;
        public Paint fillPaint;//填充颜色
        public Paint circlePaint;
        
        public void init() {
            this.paddingTop = 0;
            this.paddingBottom = 0;
            
            // Six equal rows over the height and seven columns over the width; with padding 0 a
            // 768-pixel height gives 128-pixel rows.
            this.cellHeight = (this.height - this.paddingTop - this.paddingBottom) / 6.0f;
            
            this.cellWidth = this.width / 7.0f;
            
            this.borderPaint = new Paint();
            this.borderPaint.setColor(this.otherMonthColor);
            this.borderPaint.setStyle(Paint.Style.STROKE);
            // Half a dp, but never below 1 pixel: density 3 gives 1.5, while density 1 gives 0.5,
            // which is raised to 1.
            this.strokeWidth = (float) (0.5 * this.density);
            this.strokeWidth = this.strokeWidth < 1 ? 1 : this.strokeWidth;
            this.borderPaint.setStrokeWidth(this.strokeWidth);
            
            this.headerPaint = new Paint();
            this.headerPaint.setColor(this.textColor);
            this.headerPaint.setAntiAlias(true);
            this.headerPaint.setTextSize(this.cellHeight * 0.4f);
            this.headerPaint.setTypeface(Typeface.DEFAULT_BOLD);
            
            this.textPaint = new Paint();
            this.textPaint.setColor(this.textColor);
            this.textPaint.setAntiAlias(true);
            
            this.fillPaint = new Paint();
            this.fillPaint.setAntiAlias(true);
            this.fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            this.fillPaint.setColor(this.grayColor);
            
            this.circlePaint = new Paint();
            this.circlePaint.setAntiAlias(true); //消除锯齿
            this.circlePaint.setStyle(Paint.Style.FILL);
            this.circlePaint.setColor(markColor);
        }
    }
}
