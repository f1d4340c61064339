/*
 * One day cell of the month grid, showing a solar day number above a lunar label. It inflates
 * calendar_view_cell and sizes its inner layout to a seventh of the display width. MyCalendarView
 * creates 42 of these and, on each fill, sets each cell's CustomDate, State, colors and texts. The
 * lunar text color is remembered so callers can read it back. getLunarText recomputes from the
 * stored date instead of reading the label.
 */
package com.norribex.buddhaheart.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.foyue.R;

public class CalendarViewCell extends RelativeLayout {
    private LinearLayout ll_cell;
    private TextView tv_solar_calendar;
    private TextView tv_lunar_calendar;
    private Display display;
    private CustomDate customDate;
    /**
     * Last value passed to setLunarTextColor; setLunar changes the label color without updating
     * this field.
     */
    private int color;

    public static enum State {
        CURRENT_MONTH_DAY, // 当前月日期
        PAST_MONTH_DAY, // 上一月的日期
        NEXT_MONTH_DAY, // 下一月的天数
        TODAY, // 今天
        CLICK_DAY
        // 点击时的天数

    }

    /**
     * Null until setCellState is first called.
     */
    private State cellState;

    public CalendarViewCell(Context context) {
        super(context);
        initView(context);
    }

    public CalendarViewCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CalendarViewCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    @SuppressLint("InflateParams")
    private void initView(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        // Inflated with no parent, so the layout root's own size attributes are not applied;
        // findView sets the size explicitly instead.
        View view = LayoutInflater.from(context).inflate(
                R.layout.calendar_view_cell, null);
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(params);
        // 找到相应的控件
        findView(view);
        addView(view);

    }

    private void findView(View view) {
        // Example: a 1080 px wide display gives width 154 and height (int)(154 + 0.77) = 154, so
        // the cell is effectively square.
        int width = display.getWidth() / 7;
        ll_cell = (LinearLayout) view.findViewById(R.id.ll_calendar_view_cell);
        tv_solar_calendar = (TextView) view
                .findViewById(R.id.tv_solar_calendar);
        tv_lunar_calendar = (TextView) view.findViewById(R.id.tv_lunar_calendar);
        ll_cell.setLayoutParams(new LinearLayout.LayoutParams(width,
                (int) (width + width * 0.005)));
    }

    public void setViewBg(int color) {
        ll_cell.setBackgroundColor(color);
    }


    public void setSolarTextColor(int color) {
        tv_solar_calendar.setTextColor(color);
    }

    public void setLunarTextColor(int color) {
        this.color = color;
        tv_lunar_calendar.setTextColor(color);
    }

    public int getLunarTextColor() {
        return color;
    }

    public void setSolarText(int day) {
        tv_solar_calendar.setText(day + "");
    }

    public String getSolarText() {
        // Returns the trimmed day number as last written by setSolarText or setSolar.
        return tv_solar_calendar.getText().toString().trim();
    }

    public void setLunarText(String day) {
        tv_lunar_calendar.setText(day);
    }

    public String getLunarText() {
        // Computed by CalendarUtil from the stored date, not read from the label, so it need not
        // match what setLunarText displayed.
        return CalendarUtil.getCurrentDayFor(customDate);
    }

    /**
     * Sets text and color together but leaves the color field alone, so getLunarTextColor keeps
     * returning the earlier value.
     */
    public void setLunar(String text, int color) {
        tv_lunar_calendar.setText(text);
        tv_lunar_calendar.setTextColor(color);
    }

    public void setSolar(int text, int color) {
        tv_solar_calendar.setText(text + "");
        tv_solar_calendar.setTextColor(color);
    }

    public State getCellState() {
        return cellState;
    }

    public void setCellState(State cellState) {
        this.cellState = cellState;
    }

    public CustomDate getCustomDate() {
        return customDate;
    }

    public void setCustomDate(CustomDate customDate) {
        this.customDate = customDate;
    }

}
