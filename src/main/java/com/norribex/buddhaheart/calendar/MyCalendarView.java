/*
 * Month grid of 6 rows by 7 CalendarViewCell columns. mShowDate holds the shown year and month:
 * setData, backToday, leftSilde and rightSilde change it, then fillMonthDate relabels every cell
 * as a previous-month, current-month, today or next-month day, and changeDate reports the shown
 * date to the CallBack. A tap that moves less than the touch slop is mapped to a row and column by
 * cell size, and that cell goes to clickEveryDate. clickDate fires during a fill only when the
 * grid contains today.
 */
package com.norribex.buddhaheart.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class MyCalendarView extends LinearLayout {

    private MyCalendarView.CallBack mCallBack;// 回调
    private static final int TOTAL_COL = 7;
    private static final int TOTAL_ROW = 6;
    /**
     * Indexed [row][col]; filled once in initView and relabelled in place by every fill.
     */
    private CalendarViewCell[][] cellAll = new CalendarViewCell[TOTAL_ROW][TOTAL_COL];
    private CustomDate mShowDate;// 自定义的日期，包括year,month,day
    /**
     * Width of one column (w / 7), set on each size change; onTouchEvent uses it for rows too
     * because cells are about as tall as they are wide.
     */
    private int mCellSpace;// 单元格大小
    private float mDownX;// 点击的x坐标
    private float mDownY;
    private int touchSlop;

    public MyCalendarView(Context context) {
        super(context);
        initView(context);
    }

    public MyCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Only this constructor sets the callback before initView, so the first fill's changeDate and
     * clickDate reach it; a callback given through setmCallBack misses them until the next fill.
     */
    public MyCalendarView(Context context, MyCalendarView.CallBack mCallBack) {
        super(context);
        this.mCallBack = mCallBack;
        initView(context);
    }

    private void initView(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.setOrientation(LinearLayout.VERTICAL);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(params);
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        for (int i = 0; i < TOTAL_ROW; i++) {
            LinearLayout ll = new LinearLayout(context);
            ll.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
            ll.setOrientation(LinearLayout.HORIZONTAL);
            for (int j = 0; j < TOTAL_COL; j++) {
                CalendarViewCell view = new CalendarViewCell(context);
                cellAll[i][j] = view;
                ll.addView(view);
            }
            this.addView(ll);
        }
        initDate();
    }

    /**
     * 设置显示的日期
     *
     * @param defcustomDate
     */
    public void setData(CustomDate defcustomDate) {

        // The fields are copied, so later slides that change mShowDate never alter the caller's
        // object.
        this.mShowDate = new CustomDate(defcustomDate.year, defcustomDate.month,
                defcustomDate.day);

        fillDate();

    }

    private void initDate() {
        // 取当前时间
        mShowDate = new CustomDate();
        fillDate();
    }

    // 填充日期
    private void fillDate() {
        // 填充
        fillMonthDate();

        if (mCallBack != null) {
            mCallBack.changeDate(mShowDate);// 回调
        }
    }

    /**
     * 返回今天
     */
    public void backToday() {
        initDate();
        invalidate();
    }

    // 填充日期
    private void fillMonthDate() {
        // Today's day of month; a cell is marked TODAY only if isCurrentMonth also holds.
        int monthday = DateUtil.getCurrentMonthDay(); // 今天
        int lastMonthDays = DateUtil.getMonthDays(mShowDate.year,
                mShowDate.month - 1); // 上个月的天数
        int currentMonthDays = DateUtil.getMonthDays(mShowDate.year,
                mShowDate.month); // 当前月的天数
        // Used as the grid position of day 1, so column 0 must be the first weekday in DateUtil's
        // numbering.
        int firstDayWeek = DateUtil.getWeekDayFromDate(mShowDate.year,
                mShowDate.month);
        boolean isCurrentMonth = false; // 是否是当前月
        if (DateUtil.isCurrentMonth(mShowDate)) {
            isCurrentMonth = true;
        }
        int day = 0;
        for (int j = 0; j < TOTAL_ROW; j++) {
            for (int i = 0; i < TOTAL_COL; i++) {
                CustomDate date = null;
                CalendarViewCell cell = cellAll[j][i];
                // Example: with firstDayWeek 3, a 30-day month and a 31-day previous month,
                // positions 0–2 show 29, 30, 31 of the previous month (31 - (3 - 0 - 1) = 29 at
                // position 0), positions 3–32 show days 1–30, and positions 33–41 show 1–9 of the
                // next month (33 - 3 - 30 + 1 = 1).
                int position = i + j * TOTAL_COL; // 单元格位置
                // 这一块的代码是，已当前月为基础计算，在当前月之前或者之后
                if (position >= firstDayWeek
                        && position < firstDayWeek + currentMonthDays) {
                    day++;
                    // 不仅存储一个日数字，还存储日期
                    date = CustomDate.modifiDayForObject(mShowDate, day);
                    if (monthday == day && isCurrentMonth) {
                        // week records the grid row that holds today.
                        date.week = j;
                        cell.setCellState(CalendarViewCell.State.TODAY);
                        cell.setCustomDate(date);
                        setCelldState(cell, date, CalendarViewCell.State.TODAY);
                        if (mCallBack != null) {
                            // Reported on every fill that shows the current month, so the listener
                            // sees today as the chosen date after each refresh.
                            mCallBack.clickDate(date);
                        }
                    } else {
                        cell.setCustomDate(date);
                        cell.setCellState(CalendarViewCell.State.CURRENT_MONTH_DAY);
                        setCelldState(cell, date, CalendarViewCell.State.CURRENT_MONTH_DAY);
                        // Columns 0 and 6 get red text after the default colors are set, so red
                        // overrides them; today's cell keeps its white text even in those columns.
                        if (i == 0 || i == 6) {
                            cell.setSolarTextColor(Color.RED);
                            cell.setLunarTextColor(Color.RED);
                        }
                    }

                } else if (position < firstDayWeek) {
                    cell.setCellState(CalendarViewCell.State.PAST_MONTH_DAY);
                    CustomDate lastDate = new CustomDate(
                            mShowDate.month == 1 ? mShowDate.year - 1 : mShowDate.year,
                            mShowDate.month == 1 ? 12 : mShowDate.month - 1, lastMonthDays
                            - (firstDayWeek - position - 1));
                    cell.setCustomDate(lastDate);
                    setCelldState(cell, lastDate, CalendarViewCell.State.PAST_MONTH_DAY);
                    if (i == 0 || i == 6) {
                        // Adjacent-month days in the same two columns get a translucent red (alpha
                        // 0x40).
                        cell.setSolarTextColor(Color.parseColor("#40ff0000"));
                        cell.setLunarTextColor(Color.parseColor("#40ff0000"));
                    }
                } else if (position >= firstDayWeek + currentMonthDays) {
                    cell.setCellState(CalendarViewCell.State.NEXT_MONTH_DAY);
                    CustomDate nextDate = new CustomDate(
                            mShowDate.month == 12 ? mShowDate.year + 1 : mShowDate.year,
                            mShowDate.month == 12 ? 1 : mShowDate.month + 1, position - firstDayWeek
                            - currentMonthDays + 1);
                    setCelldState(cell, nextDate, CalendarViewCell.State.NEXT_MONTH_DAY);
                    cell.setCustomDate(nextDate);
                    if (i == 0 || i == 6) {
                        cell.setSolarTextColor(Color.parseColor("#40ff0000"));
                        cell.setLunarTextColor(Color.parseColor("#40ff0000"));
                    }
                }
            }
        }
    }

    /**
     * 设置单元格状态
     *
     * @param cell
     * @param customDate
     * @param state
     */
    private void setCelldState(CalendarViewCell cell,
                               CustomDate customDate, CalendarViewCell.State state) {
        // Background and colors are reset on every fill, so a reused cell drops the today or
        // weekend styling from an earlier month.
        switch (state) {
            case CURRENT_MONTH_DAY: // 当前月日期
                cell.setViewBg(Color.WHITE);
                cell.setSolarTextColor(Color.parseColor("#333333"));
                cell.setLunarTextColor(Color.parseColor("#333333"));
                break;
            case PAST_MONTH_DAY: // 过去一个月
            case NEXT_MONTH_DAY: // 下一个月
                cell.setViewBg(Color.WHITE);
                cell.setSolarTextColor(Color.parseColor("#40000000"));
                cell.setLunarTextColor(Color.parseColor("#40000000"));
                break;
            case TODAY: // 今天
                cell.setViewBg(Color.parseColor("#daa324"));
                cell.setSolarTextColor(Color.WHITE);
                cell.setLunarTextColor(Color.WHITE);
                break;
            // Styled the same as TODAY; fillMonthDate never passes this state.
            case CLICK_DAY:
                cell.setViewBg(Color.parseColor("#daa324"));
                cell.setSolarTextColor(Color.WHITE);
                cell.setLunarTextColor(Color.WHITE);
                break;
            default:
                break;
        }
        // Texts come from the date itself, so adjacent-month cells show their own month's day
        // number and lunar day.
        cell.setSolarText(customDate.day);
        cell.setLunarText(CalendarUtil.getCurrentLunarDay(customDate));
    }

    public void update() {
        fillDate();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mCellSpace = w / TOTAL_COL;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every action, ACTION_DOWN included, keeps the gesture coming to this
        // view so ACTION_UP arrives.
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float disX = event.getX() - mDownX;
                float disY = event.getY() - mDownY;
                // Example: slop 24 px, down at (310, 170), up at (318, 175); both moves are under
                // 24, so with mCellSpace 154 this picks row 1, column 2.
                if (Math.abs(disX) < touchSlop && Math.abs(disY) < touchSlop) {
                    int col = (int) (mDownX / mCellSpace);
                    int row = (int) (mDownY / mCellSpace);
                    changeChooseClick(row, col);
                }
                break;
        }
        return true;
    }

    public void rightSilde() {
        // December wraps to January of the next year; update then refills the grid and reports
        // changeDate.
        if (mShowDate.month == 12) {
            mShowDate.month = 1;
            mShowDate.year += 1;
        } else {
            mShowDate.month += 1;
        }
        update();
    }

    /**
     * A tap outside the 6 x 7 grid throws an index exception, which the catch swallows.
     */
    private void changeChooseClick(int row, int col) {
        CalendarViewCell changeCell = null;
        try {
            if (cellAll.length == 0) {
                return;
            } else {
                changeCell = cellAll[row][col];
            }
            if (mCallBack != null) {
                mCallBack.clickEveryDate(changeCell);
            }
        } catch (Exception e) {
            //点击位置超出单元格范围
        }
    }

    public void leftSilde() {
        // January wraps to December of the previous year before the grid is refilled.
        if (mShowDate.month == 1) {
            mShowDate.month = 12;
            mShowDate.year -= 1;
        } else {
            mShowDate.month -= 1;
        }
        update();
    }

    /**
     * Listener for the grid: the date shown as today during a fill, the month shown after each
     * fill, and each tapped cell.
     */
    public interface CallBack {
        void clickDate(CustomDate date);// 回调点击的日期

        void changeDate(CustomDate date);// 回调当前显示的日期

        void clickEveryDate(CalendarViewCell cell);//回调每个点击了的单元格
    }

    public void setmCallBack(MyCalendarView.CallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

}
