/*
 * Shows a month calendar that the user pages with horizontal flings or by picking a year and
 * month. It also shows four reminder rows (morning lesson, evening lesson and two day-type
 * wake-ups), each with an on/off flag and a time kept in CalendarConfig. onCreate builds the
 * config, and initView reads the stored values, draws the switches and text colours, and seeds
 * jumpYear/jumpMonth with today. A fling goes through MyGestureListener into enterNextMonth or
 * enterPrevMonth, which swap a fresh MyCalendarView into the ViewFlipper and move
 * jumpYear/jumpMonth by one month. A row tap records chooseTimeType and opens a time picker; its
 * confirm button writes the chosen time back to the matching row and config key.
 */
package com.norribex.buddhaheart.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.gghl.view.wheelview.MyWheelMain;
import com.gghl.view.wheelview.WheelMain;
import com.norribex.buddhaheart.calendar.CalendarConfig;
import com.norribex.buddhaheart.calendar.CalendarViewCell;
import com.norribex.buddhaheart.calendar.CustomDate;
import com.norribex.buddhaheart.calendar.MyCalendarView;
import com.norribex.buddhaheart.view.CalendarDialog;
import com.norribex.buddhaheart.view.FriendlyScrollView;
import com.norribex.buddhaheart.widget.TimeAlertDialog;
import com.norribex.foyue.R;

/*
 * 日历
 */
public class CalendarActivity extends BaseNormalActivity implements MyCalendarView.CallBack {

    /**
     * Values for chooseTimeType; popTimeDialog's confirm handler uses them to pick which row's
     * text and which config key receive the picked time.
     */
    public static final int TIME_TYPE_FODAY = 1;
    public static final int TIME_TYPE_ZHAIDAY = 2;
    public static final int TIME_TYPE_MORNING_LESSON = 3;
    public static final int TIME_TYPE_NIGHT_LESSON = 4;

    /**
     * Static, so the displayed year and month are shared by every instance and outlive any one of
     * them; initView resets both to today, and each page move or picker confirm updates them.
     */
    private static int jumpMonth = 0;      //当前显示的月份
    private static int jumpYear = 0;       //当前显示的年份

    private LayoutInflater inflater;
    private ViewFlipper flipper;

    private GestureDetector gestureDetector;

    private CalendarConfig calendarConfig;// 初始化日历配置
    

    private RelativeLayout rl_morning_lesson;
    private RelativeLayout rl_evening_lesson;
    private RelativeLayout rl_foday_wake;
    private RelativeLayout rl_zhaiday_wake;
    
    private TextView tv_morning_lesson;
    private TextView tv_evening_lesson;
    private TextView tv_foday_wake;
    private TextView tv_zhaiday_wake;
    
    private TextView tv_time_morning_lesson;
    private TextView tv_time_evening_lesson;
    private TextView tv_time_foday_wake;
    private TextView tv_time_zhaiday_wake;
    
    private TextView tv_time_calendar;
    
    private ImageView iv_evening_lesson;
    private ImageView iv_morning_lesson;
    private ImageView iv_foday_wake;
    private ImageView iv_zhaiday_wake;
	private MyCalendarView myCalendarView;

    
    private boolean isMorningLesson;
    private boolean isEveningLesson;
    private boolean isFoDayWake;
    private boolean isZhaiDayWake;
    
    //日期年的范围
    private int maxYear = 2099;
    /**
     * Inclusive year bounds for paging: flings stop at December of maxYear and January of minYear,
     * and onChooseTime passes both to the wheel picker.
     */
    private int minYear = 1901;
    
    /**
     * Stays 0 until a row is tapped; with 0 the picker's confirm matches no case and saves
     * nothing.
     */
    private int chooseTimeType = 0;
    
    /**
     * CalendarConfig is built from this activity through this field.
     */
    private Context context = this;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.calendar);
	    
	    inflater = LayoutInflater.from(this);
	    
	    // The config must exist before initView, which reads every flag and time from it.
	    calendarConfig = new CalendarConfig(context);
	    
	    initView();
	    
    }
	
	private void initView() {
		// 当前年-月-日中的月--即当前月
	    tv_time_calendar = (TextView) findViewById(R.id.tv_time_calendar);
	    
	    // 初始化时要重新获取当前时间     默认就是当前时间
	    CustomDate todayDate = new CustomDate();
	    // The label reads year then month, e.g. 2024 and 5 give "2024年5月".
	    String time_calendar = todayDate.year + "年" + todayDate.month + "月";
	    tv_time_calendar.setText(time_calendar);
	    
        // Seeds the paging state from today, so the first fling moves one month away from the
        // current month.
        jumpMonth = todayDate.month;
        jumpYear = todayDate.year;
        
        initCalendar();
        
        rl_morning_lesson = (RelativeLayout) findViewById(R.id.rl_morning_lesson);
        rl_evening_lesson = (RelativeLayout) findViewById(R.id.rl_evening_lesson);
        rl_foday_wake = (RelativeLayout) findViewById(R.id.rl_foday_wake);
        rl_zhaiday_wake = (RelativeLayout) findViewById(R.id.rl_zhaiday_wake);
        
        tv_time_morning_lesson = (TextView) findViewById(R.id.tv_time_morning_lesson);
        tv_time_evening_lesson = (TextView) findViewById(R.id.tv_time_evening_lesson);
        
        tv_morning_lesson = (TextView) findViewById(R.id.tv_morning_lesson);
        tv_evening_lesson = (TextView) findViewById(R.id.tv_evening_lesson);
        
        tv_foday_wake = (TextView) findViewById(R.id.tv_foday_wake);
        tv_time_foday_wake = (TextView) findViewById(R.id.tv_time_foday_wake);
        
        tv_zhaiday_wake = (TextView) findViewById(R.id.tv_zhaiday_wake);
        tv_time_zhaiday_wake = (TextView) findViewById(R.id.tv_time_zhaiday_wake);
        
        iv_evening_lesson = (ImageView) findViewById(R.id.iv_voice_evening_lesson);
        iv_morning_lesson = (ImageView) findViewById(R.id.iv_voice_morning_lesson);
        iv_foday_wake = (ImageView) findViewById(R.id.iv_foday_wake);
        iv_zhaiday_wake = (ImageView) findViewById(R.id.iv_zhaiday_wake);
        
        // 从配置文件中读取配置
        isMorningLesson = calendarConfig.getConfig("isMorningLesson");
        isEveningLesson = calendarConfig.getConfig("isEveningLesson");
        isFoDayWake = calendarConfig.getConfig("isFoDay");
        isZhaiDayWake = calendarConfig.getConfig("isZhaiDay");
        // When nothing was saved, each time defaults to a string with a full-width colon, the same
        // separator popTimeDialog writes.
        String morningLessonTime = calendarConfig.getConfig("morningLessonTime", "8：00");
        String eveningLessonTime = calendarConfig.getConfig("eveningLessonTime", "19：00");
        String fodayTime = calendarConfig.getConfig("foDayTime", "6：00");
        String zhaiDayTime = calendarConfig.getConfig("zhaiDayTime", "6：00");
        
        tv_time_morning_lesson.setText(morningLessonTime);
        tv_time_evening_lesson.setText(eveningLessonTime);
        tv_time_foday_wake.setText(fodayTime);
        tv_time_zhaiday_wake.setText(zhaiDayTime);
        
        // 设置开关按钮图片和背景
        setToggonBg(rl_morning_lesson, iv_morning_lesson, isMorningLesson);
        setToggonBg(rl_evening_lesson, iv_evening_lesson, isEveningLesson);
        setToggonBg(rl_foday_wake, iv_foday_wake, isFoDayWake);
        setToggonBg(rl_zhaiday_wake, iv_zhaiday_wake, isZhaiDayWake);
        
        // 设置颜色
        setMorningLesson();
        setEveningLesson();
        // The two wake-up rows colour their label and time inline, while the lesson rows go
        // through setMorningLesson/setEveningLesson, which make the same pair of calls.
        setTextColor(isFoDayWake, tv_foday_wake);
        setTextColor(isFoDayWake, tv_time_foday_wake);
        setTextColor(isZhaiDayWake, tv_zhaiday_wake);
        setTextColor(isZhaiDayWake, tv_time_zhaiday_wake);
        
	}
	
	/** 
     * 初始化日历 
     */  
    private void initCalendar() {  
        // One detector serves both the scroll view and every calendar page, so a fling is
        // recognised whether the touch lands on the grid or on the surrounding scroller.
        gestureDetector = new GestureDetector(this, new MyGestureListener());  
        flipper = (ViewFlipper) findViewById(R.id.viewflipper);  
        // Starts from an empty flipper so it holds exactly the one page added below.
        flipper.removeAllViews();  
        
        FriendlyScrollView sv = (FriendlyScrollView) findViewById(R.id.fsv);
        sv.setGestureDetector(gestureDetector);
        
        addCalendarView();  
        flipper.addView(myCalendarView, 0);
    }
    
    @SuppressLint("ClickableViewAccessibility") private void addCalendarView() {
    	// Replaces the myCalendarView field; the previous page stays in the flipper until the
    	// caller removes it, and each new page forwards its touches to the shared detector.
    	myCalendarView = new MyCalendarView(CalendarActivity.this, CalendarActivity.this);  
        myCalendarView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
    }
	    
	public void onBack(View v) {
    	finish();
    }

	public void onChooseTime(View v) {
    	// 初始化时间
    	final String birthday = null;
    	View timepickerview = inflater.inflate(R.layout.timepicker, null);
    	
		// The static year bounds of WheelMain are set from minYear/maxYear before
		// TimeAlertDialog.initView builds the picker view.
		WheelMain.END_YEAR = maxYear;
		WheelMain.START_YEAR = minYear;
		
		final WheelMain wheelMain = TimeAlertDialog.initView(this, timepickerview, birthday);
		
		// Only the year and month are chosen here, so the day wheel is hidden.
		wheelMain.setDayGone();
		
		new TimeAlertDialog(this).builder(0.8f).setTitle("选择时间").setView(timepickerview).
		setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Relies on the picker time being dash-separated year, month and day, e.g.
				// "2024-5-1" gives the label "2024年5月" and the page for 2024-5-1; the label uses
				// the raw parts, while parsing trims spaces.
				String[] splitTime = wheelMain.getTime2().split("-");
				String time = splitTime[0] + "年" + splitTime[1] + "月";
				tv_time_calendar.setText(time);
				
				int year = Integer.parseInt(splitTime[0].trim());
				int month = Integer.parseInt(splitTime[1].trim());
				int day = Integer.parseInt(splitTime[2].trim());

				myCalendarView.setData(new CustomDate(year, month, day));

		        // Keeps the paging state in step with the chosen month, so later flings move on
		        // from it.
		        jumpMonth = month;
		        jumpYear = year;
			}
		}).setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		}).show();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }

    public void onItemsClick(View v) {
    	// Records which row was tapped before opening the picker, because the dialog's confirm
    	// handler reads chooseTimeType later; an unknown id keeps the previous value.
    	switch (v.getId()) {
    	case R.id.rl_foday_wake:
    		chooseTimeType = TIME_TYPE_FODAY;
			break;
    	case R.id.rl_zhaiday_wake:
    		chooseTimeType = TIME_TYPE_ZHAIDAY;
    		break;
    	case R.id.rl_morning_lesson:
    		chooseTimeType = TIME_TYPE_MORNING_LESSON;
    		break;
    	case R.id.rl_evening_lesson:
    		chooseTimeType = TIME_TYPE_NIGHT_LESSON;
    		break;
		default:
			break;
		}
    	popTimeDialog();
    }
    
    public void onToggleButton(View v) {
    	// Each case flips the flag, redraws the switch and saves the flag under the same key
    	// initView reads, then recolours the row's label and time.
    	switch (v.getId()) {
    	case R.id.iv_foday_wake:
    		isFoDayWake = !isFoDayWake;
    		setToggonBg(rl_foday_wake, iv_foday_wake, isFoDayWake);
    		calendarConfig.saveConfig("isFoDay", isFoDayWake);
    		
    		setTextColor(isFoDayWake, tv_foday_wake);
    		setTextColor(isFoDayWake, tv_time_foday_wake);
    		break;
    	case R.id.iv_zhaiday_wake:
    		isZhaiDayWake = !isZhaiDayWake;
    		setToggonBg(rl_zhaiday_wake, iv_zhaiday_wake, isZhaiDayWake);
    		calendarConfig.saveConfig("isZhaiDay", isZhaiDayWake);
    		
    		setTextColor(isZhaiDayWake, tv_zhaiday_wake);
    		setTextColor(isZhaiDayWake, tv_time_zhaiday_wake);
    		break;
    	case R.id.iv_voice_morning_lesson:
    		isMorningLesson = !isMorningLesson;
    		setToggonBg(rl_morning_lesson, iv_morning_lesson, isMorningLesson);
    		calendarConfig.saveConfig("isMorningLesson", isMorningLesson);
    		
    		setMorningLesson();
    		break;
    	case R.id.iv_voice_evening_lesson:
    		isEveningLesson = !isEveningLesson;
    		setToggonBg(rl_evening_lesson, iv_evening_lesson, isEveningLesson);
    		calendarConfig.saveConfig("isEveningLesson", isEveningLesson);
    		
    		setEveningLesson();
    		break;
		default:
			break;
		}
    }
    
    private void setMorningLesson() {
    	setTextColor(isMorningLesson, tv_morning_lesson);
    	setTextColor(isMorningLesson, tv_time_morning_lesson);
    }
    
    private void setEveningLesson() {
    	setTextColor(isEveningLesson, tv_evening_lesson);
    	setTextColor(isEveningLesson, tv_time_evening_lesson);
    }
    
    @SuppressLint("InflateParams") private void popTimeDialog() {
    	// Uses its own layout and MyWheelMain, unlike the year-month picker in onChooseTime.
    	View timepickerview = inflater.inflate(R.layout.mytimepicker, null);
		
		final MyWheelMain wheelMain = new MyWheelMain(this, timepickerview);
    	new TimeAlertDialog(this).builder(0.65f).setTitle("选择时间").setView(timepickerview).
		setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hour and minute are joined with a full-width colon, the same form as stored
				// defaults such as "8：00".
				String time = wheelMain.getTime2("：");
				
				// 将时间显示到页面上并保存配置动作
				switch (chooseTimeType) {
				// Each type writes the row text and the config key that initView reads back on the
				// next launch, e.g. TIME_TYPE_FODAY updates tv_time_foday_wake and "foDayTime".
				case TIME_TYPE_FODAY:
					tv_time_foday_wake.setText(time);
					calendarConfig.saveConfig("foDayTime", time);
					break;
				case TIME_TYPE_ZHAIDAY:
					tv_time_zhaiday_wake.setText(time);
					calendarConfig.saveConfig("zhaiDayTime", time);
					break;
				case TIME_TYPE_MORNING_LESSON:
					tv_time_morning_lesson.setText(time);
					calendarConfig.saveConfig("morningLessonTime", time);
					break;
				case TIME_TYPE_NIGHT_LESSON:
					tv_time_evening_lesson.setText(time);
					calendarConfig.saveConfig("eveningLessonTime", time);
					break;

				default:
					break;
				}
			}
		}).setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		}).show();
    }
    
    /** 
     * 根据标识设置开关样式 
     * @param switchOn 标识 
     */
    private void setToggonBg(RelativeLayout rs, ImageView iv, boolean switchOn) {  
        // On draws switch_on with the open background, and off draws switch_off with the closed
        // one.
        if(switchOn){  
            iv.setImageResource(R.drawable.switch_on);  
            rs.setBackgroundResource(R.drawable.lesson_open_remind);
        }else{  
            iv.setImageResource(R.drawable.switch_off);  
            rs.setBackgroundResource(R.drawable.lesson_close_remind);  
        }  
    }  
    
    /** 
     * 填充布局 
     */  
    private void enterNextMonth(int gvFlag) {  
    	// The new page is created first, so its month can be set while the old page is still
    	// showing.
    	addCalendarView();

        // December wraps to January of the next year, e.g. 2024-12 becomes 2025-1, and the page is
        // always set to day 1 of the new month.
        jumpMonth++; // 下一个月  
  
        if (jumpMonth == 13) {  
            jumpMonth = 1;  
            jumpYear++;  
        }  
        CustomDate date = new CustomDate(jumpYear, jumpMonth, 1);  
        myCalendarView.setData(date);  
        // With gvFlag 0 the new page goes to index 1, behind the current one; showNext animates to
        // it from the left, and removeViewAt(0) drops the old page so the flipper is back to a
        // single child.
        flipper.addView(myCalendarView, gvFlag + 1);  
        
        flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));  
        flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));  
        flipper.showNext();  
        flipper.removeViewAt(0); 
    }  
  
    /** 
     * 同上 
     */  
    private void enterPrevMonth(int gvFlag) {  
        addCalendarView(); 

        // January wraps to December of the previous year, e.g. 2025-1 becomes 2024-12.
        jumpMonth--; // 上一个月  
  
        if (jumpMonth == 0) {  
            jumpMonth = 12;  
            jumpYear--;  
        }  
  
        CustomDate date = new CustomDate(jumpYear, jumpMonth, 1);  
        myCalendarView.setData(date);  
        flipper.addView(myCalendarView, gvFlag + 1);  
        
        flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));  
        flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));  
        // The new page sits at index 1, and showPrevious from index 0 wraps to the last child,
        // which is that page, using the right-side animations; the old page at index 0 is then
        // removed.
        flipper.showPrevious();  
        flipper.removeViewAt(0);
    }  
    
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {  
    	  
        @Override  
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,  
                float velocityY) {  
        	boolean motionConsumed = false;
            // A fling counts when the horizontal travel exceeds 120 pixels: moving left from x=500
            // to x=300 (a difference of 200) goes to the next month, and moving right by more than
            // 120 goes to the previous one.
            if (e1.getX() - e2.getX() > 120) {  
            	motionConsumed = true;
                // In maxYear only months before December may advance, so 2099-12 is the last page,
                // while earlier years always advance; in both directions the fling is reported as
                // consumed even when a bound blocks the move.
                if (jumpYear <= maxYear) { // 确保年份范围
                	int gvFlag = 0;
                	if (jumpYear == maxYear && jumpMonth < 12) {
                		enterNextMonth(gvFlag);
                	} else if (jumpYear < maxYear) {		
                		enterNextMonth(gvFlag);
                	} 
                }
                  
            } else if (e1.getX() - e2.getX() < -120) { 
            	motionConsumed = true;
                // Mirror rule: 1901-1 is the earliest page reachable by flinging back.
                if (jumpYear >= minYear) { // 确保年份范围
                	int gvFlag = 0;
                	if (jumpYear == minYear && jumpMonth > 1) {
                		enterPrevMonth(gvFlag);
                	} else if (jumpYear > minYear) {
                		enterPrevMonth(gvFlag);
                	}
                }
                  
            }  
            return motionConsumed;
        }  
    } 

	@Override
	public void clickEveryDate(CalendarViewCell cell) {
		// Builds a CalendarDialog and hands it the tapped cell.
		CalendarDialog calendarDialog = new CalendarDialog(this);
		calendarDialog.setCalendarViewCell(cell);
	}

	@Override
	public void changeDate(CustomDate date) {
		// When the calendar view reports a new date, the header label is set in the same
		// year-month form initView uses.
		tv_time_calendar.setText(date.year + "年" + date.month + "月");
	}

	@Override
	public void clickDate(CustomDate date) {
		
	}
	
	private void setTextColor(boolean flag, TextView tv) {
		if (flag) {
			// Enabled rows use the darker #222222 and disabled rows the lighter #666666.
			tv.setTextColor(Color.parseColor("#222222"));
		} else {
			tv.setTextColor(Color.parseColor("#666666"));
		}
	}


}
