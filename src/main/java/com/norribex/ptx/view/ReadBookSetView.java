/*
 * Builds a reader settings panel with tabs for reading progress, font size and screen brightness,
 * plus a day/night button, and turns taps and slider moves into calls on four optional listener
 * interfaces. initView inflates the layout, caches its child views and wires every handler. Each
 * tab handler highlights its own icon and label, resets the others and shows only its own panel,
 * while the day/night handler and showReadTime show the reading-time panel instead. The mode,
 * follow-system flag, brightness values and font position are shared state that both the handlers
 * and the public setters write. setData restores saved settings, and setReadProgress and
 * setReadBookTime refresh the displayed figures from outside.
 */
package com.norribex.ptx.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norribex.buddhaheart.entiy.ReadSetEntiy;
import com.norribex.buddhaheart.utils.ScreenLightUtils;
import com.norribex.foyue.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 阅读图书时的设置控件
 */
public class ReadBookSetView extends RelativeLayout{

	private RelativeLayout rl_lightness;
	private MySeekBar sb_lightness;
	private LinearLayout ll_font_size;
	
	private TextView tv_font_biggest;
	private TextView tv_font_bigger;
	private TextView tv_font_default;
	private TextView tv_font_smaller;
	private TextView tv_font_smallest;
	private LinearLayout ll_font_set;
	private LinearLayout ll_follow_system;
	private LinearLayout ll_lightness_set;
	private LinearLayout ll_day_night_model;
	private LinearLayout ll_read_progress;
	private ImageView iv_follow_system;
	private ImageView iv_font_set;
	private ImageView iv_lightness_set;
	private ImageView iv_day_night_model;
	private ImageView iv_progress;
	private ImageView iv_read_prepage;
	private ImageView iv_read_nextpage;
	private SeekBar sb_read_progress;
	private TextView tv_read_progress;
	private TextView tv_progress;
	private TextView tv_font_set;
	private TextView tv_lightness_set;
	private TextView tv_day_night_model;
	
	private TextView tv_current_time;
	private TextView tv_today_time;
	private TextView tv_total_time;
	
	private LinearLayout ll_read_book_time;
	private LinearLayout ll_progress_set;
	/**
	 * Font options in index order, 0 biggest to 4 smallest. The index here is the position passed
	 * to setFontChoose and to OnSetFontSizeListener, so the insertion order in initView must match
	 * the numbers in the click handlers.
	 */
	private ArrayList<TextView> tvAll = new ArrayList<TextView>();
	
	/**
	 * Read once in initView. Turning follow-system back on restores this value, not a fresh system
	 * reading.
	 */
	private int systemLightNess;
	/**
	 * Brightness on a 0 to 255 scale, derived from the slider percentage. It stays 0 until setData
	 * or the slider sets it, so turning follow-system off before either of those applies 0.
	 */
	private int currentLightNess;
	private boolean isFollowSystem = true;
	public static final int READ_MODEL_DAY = 1;
	public static final int READ_MODEL_NIGHT = 2;
	/**
	 * Holds READ_MODEL_DAY or READ_MODEL_NIGHT. Any other value leaves the mode label and icon
	 * untouched in every branch that checks it.
	 */
	private int current_mode = READ_MODEL_DAY;
	
	private int read_book_normal;
	private int read_book_choosed;
	
	/**
	 * Starts at 2, the default row in tvAll. Only the font click handlers write it; setFontChoose
	 * colors a row without updating it.
	 */
	private int fontPosition = 2;

	public ReadBookSetView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public ReadBookSetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ReadBookSetView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(final Context context){
		
		View view = LayoutInflater.from(context).inflate(R.layout.read_book_set_view, null);
		// Captured before any handler can change brightness, so it holds the level in effect when
		// the panel was built.
		systemLightNess = ScreenLightUtils.getScreenBrightness(context);
		
		read_book_normal = Color.parseColor("#222222");
		read_book_choosed = Color.parseColor("#ff6600");
		
		rl_lightness = (RelativeLayout) view.findViewById(R.id.rl_lightness_read_book);
		sb_lightness = (MySeekBar) view.findViewById(R.id.seekbar_lightness_read_book);
		iv_follow_system = (ImageView) view.findViewById(R.id.iv_follow_system);
		ll_font_size = (LinearLayout) view.findViewById(R.id.ll_font_size_read_book);
		tv_font_biggest = (TextView) view.findViewById(R.id.tv_font_size_biggest_read_book);
		tv_font_bigger = (TextView) view.findViewById(R.id.tv_font_size_bigger_read_book);
		tv_font_default = (TextView) view.findViewById(R.id.tv_font_size_middle_read_book);
		tv_font_smaller = (TextView) view.findViewById(R.id.tv_font_size_smaller_read_book);
		tv_font_smallest = (TextView) view.findViewById(R.id.tv_font_size_smallest_read_book);
		tvAll.add(tv_font_biggest);
		tvAll.add(tv_font_bigger);
		tvAll.add(tv_font_default);
		tvAll.add(tv_font_smaller);
		tvAll.add(tv_font_smallest);
		ll_font_set = (LinearLayout) view.findViewById(R.id.ll_font_set);
		ll_follow_system = (LinearLayout) view.findViewById(R.id.ll_follow_system);
		ll_lightness_set = (LinearLayout) view.findViewById(R.id.ll_lightness_set);
		ll_day_night_model = (LinearLayout) view.findViewById(R.id.ll_day_night_model);
		ll_read_progress = (LinearLayout) view.findViewById(R.id.ll_read_progress_dialog);
		iv_font_set = (ImageView) view.findViewById(R.id.iv_font_set);
		iv_lightness_set = (ImageView) view.findViewById(R.id.iv_lightness_set);
		iv_day_night_model = (ImageView) view.findViewById(R.id.iv_day_night_model);
		iv_read_prepage = (ImageView) view.findViewById(R.id.iv_read_prepage);
		iv_read_nextpage = (ImageView) view.findViewById(R.id.iv_read_nextpage);
		sb_read_progress = (SeekBar) view.findViewById(R.id.seekbar_read_book_progress);
		tv_read_progress = (TextView) view.findViewById(R.id.tv_read_progress_dialog);
		tv_font_set = (TextView) view.findViewById(R.id.tv_font_set);
		tv_lightness_set = (TextView) view.findViewById(R.id.tv_lightness_set);
		tv_day_night_model = (TextView) view.findViewById(R.id.tv_day_night_model);
		
		ll_read_book_time = (LinearLayout) view.findViewById(R.id.ll_read_book_time);
		tv_current_time = (TextView) view.findViewById(R.id.tv_read_book_current_time);
		tv_today_time = (TextView) view.findViewById(R.id.tv_read_book_today_time);
		tv_total_time = (TextView) view.findViewById(R.id.tv_read_book_total_time);
		
		ll_progress_set = (LinearLayout) view.findViewById(R.id.ll_progress_set);
		iv_progress = (ImageView) view.findViewById(R.id.iv_progress_read_book);
		tv_progress = (TextView) view.findViewById(R.id.tv_progress_read_book);
		
		// The progress tab highlights its own icon and label and shows only the progress panel.
		// The font and brightness tabs below follow the same pattern for their own panels.
		ll_progress_set.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_progress.setTextColor(read_book_choosed);
				tv_font_set.setTextColor(read_book_normal);
				tv_lightness_set.setTextColor(read_book_normal);
				
				iv_progress.setImageResource(R.drawable.progress_choosed_read_book);
				iv_font_set.setImageResource(R.drawable.font_icon_normal_read_book);
				iv_lightness_set.setImageResource(R.drawable.light_icon_normal_read_book);
				
				ll_read_progress.setVisibility(View.VISIBLE);
				ll_font_size.setVisibility(View.GONE);
				rl_lightness.setVisibility(View.GONE);
				ll_read_book_time.setVisibility(View.GONE);
				// The day/night button is also returned to its unselected look, so it does not
				// stay highlighted next to this tab.
				setDayNightNotChoosed();
			}
		});
		
		ll_font_set.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				iv_progress.setImageResource(R.drawable.progress_normal_read_book);
				iv_font_set.setImageResource(R.drawable.font_icon_choosed_read_book);
				iv_lightness_set.setImageResource(R.drawable.light_icon_normal_read_book);
				
				tv_progress.setTextColor(read_book_normal);
				tv_font_set.setTextColor(read_book_choosed);
				tv_lightness_set.setTextColor(read_book_normal);
				
				ll_read_progress.setVisibility(View.GONE);
				ll_font_size.setVisibility(View.VISIBLE);
				rl_lightness.setVisibility(View.GONE);
				ll_read_book_time.setVisibility(View.GONE);
				setDayNightNotChoosed();
			}
		});
		
		ll_lightness_set.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				iv_progress.setImageResource(R.drawable.progress_normal_read_book);
				iv_font_set.setImageResource(R.drawable.font_icon_normal_read_book);
				iv_lightness_set.setImageResource(R.drawable.light_icon_choosed_read_book);
				
				tv_progress.setTextColor(read_book_normal);
				tv_font_set.setTextColor(read_book_normal);
				tv_lightness_set.setTextColor(read_book_choosed);
				
				ll_read_progress.setVisibility(View.GONE);
				ll_font_size.setVisibility(View.GONE);
				rl_lightness.setVisibility(View.VISIBLE);
				ll_read_book_time.setVisibility(View.GONE);
				setDayNightNotChoosed();
			}
		});
		
		// Toggles the mode and keeps this button highlighted. It then clears the three tabs and
		// switches to the reading-time panel before notifying the listener.
		ll_day_night_model.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tv_day_night_model.setTextColor(read_book_choosed);
				// The label and icon switch to the other mode's pair: going to night sets the day
				// text and day icon, and going to day sets the night pair.
				if(current_mode == READ_MODEL_DAY){
					current_mode = READ_MODEL_NIGHT;
					tv_day_night_model.setText("日间");
					iv_day_night_model.setImageResource(R.drawable.day_mode_choosed_icon);
				}else if(current_mode == READ_MODEL_NIGHT){
					current_mode = READ_MODEL_DAY;
					tv_day_night_model.setText("夜间");
					iv_day_night_model.setImageResource(R.drawable.night_mode_choosed_icon);
				}
				
				iv_progress.setImageResource(R.drawable.progress_normal_read_book);
				iv_font_set.setImageResource(R.drawable.font_icon_normal_read_book);
				iv_lightness_set.setImageResource(R.drawable.light_icon_normal_read_book);
				tv_progress.setTextColor(read_book_normal);
				tv_font_set.setTextColor(read_book_normal);
				tv_lightness_set.setTextColor(read_book_normal);
				
				ll_read_progress.setVisibility(View.GONE);
				ll_font_size.setVisibility(View.GONE);
				rl_lightness.setVisibility(View.GONE);
				ll_read_book_time.setVisibility(View.VISIBLE);
				
				// Called after the UI update with the already flipped value. For example, a tap in
				// day mode reports READ_MODEL_NIGHT (2).
				if(onChangeMode != null){
					onChangeMode.onChangeMode(current_mode);
				}
			}
		});
		
		//设置字体大小
		tv_font_biggest.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The index matches this row's position in tvAll, and the same pattern repeats for
				// positions 1 to 4 below. The listener receives the position, not a text size.
				fontPosition = 0;
				setFontChoose(fontPosition);
				if(onSetFontSizeListener != null){
					onSetFontSizeListener.onSetFontSize(fontPosition);
				}
			}
		});
		
		tv_font_bigger.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fontPosition = 1;
				setFontChoose(fontPosition);
				if(onSetFontSizeListener != null){
					onSetFontSizeListener.onSetFontSize(fontPosition);
				}
			}
		});
		
		tv_font_default.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fontPosition = 2;
				setFontChoose(fontPosition);
				if(onSetFontSizeListener != null){
					onSetFontSizeListener.onSetFontSize(fontPosition);
				}
			}
		});
		
		tv_font_smaller.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fontPosition = 3;
				setFontChoose(fontPosition);
				if(onSetFontSizeListener != null){
					onSetFontSizeListener.onSetFontSize(fontPosition);
				}
			}
		});
		
		tv_font_smallest.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fontPosition = 4;
				setFontChoose(fontPosition);
				if(onSetFontSizeListener != null){
					onSetFontSizeListener.onSetFontSize(fontPosition);
				}
			}
		});
		
		//设置屏幕亮度
		ll_follow_system.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips the flag and applies the matching brightness at once: the captured system
				// level when following, otherwise the last slider value. This handler passes
				// currentLightNess to the listener even when following.
				isFollowSystem = !isFollowSystem;
				if(isFollowSystem){
					iv_follow_system.setImageResource(R.drawable.follow_system_read_book);
					ScreenLightUtils.setScreenBrightness(context, systemLightNess);
				}else{
					iv_follow_system.setImageResource(R.drawable.follow_system_no_read_book);
					ScreenLightUtils.setScreenBrightness(context, currentLightNess);
				}
				if(onSetLightnessListener != null){
					onSetLightnessListener.onSetLightness(isFollowSystem, currentLightNess);
				}
			}
		});
		//亮度滑动
		sb_lightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Brightness is applied only when the drag ends. For example, progress 40 gives 40
				// / 100 = 0.4, and 255 * 0.4 = 102. The listener is told follow-system is false
				// because a manual level is now in effect.
				int progress = seekBar.getProgress();
				float percent = progress / 100f;
				currentLightNess = (int) (255 * percent);
				ScreenLightUtils.setScreenBrightness(context, currentLightNess);
				if(onSetLightnessListener != null){
					onSetLightnessListener.onSetLightness(false, currentLightNess);
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// setProgress calls from setData arrive with fromUser false, so restoring saved
				// settings does not clear the follow-system flag or change its icon. A real drag
				// does clear it, but only stores the level until the touch ends.
				if(fromUser){
					float percent = progress / 100f;
					currentLightNess = (int) (255 * percent);
					isFollowSystem = false;
					iv_follow_system.setImageResource(R.drawable.follow_system_no_read_book);
				}
			}
		});
		
		//设置阅读进度
		sb_read_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Only the final position, when the drag stops, reaches the listener; moves during
				// the drag just update the label.
				int progress = seekBar.getProgress();
				if(onSetProgressListener != null){
					onSetProgressListener.onSetProgress(progress);
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if(fromUser){
					// During a drag the label shows the integer progress, for example "37%", while
					// setReadProgress writes two decimals.
					tv_read_progress.setText(progress + "%");
				}
			}
		});
		iv_read_prepage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onSetProgressListener != null){
					onSetProgressListener.onPrePage();
				}
			}
		});
		iv_read_nextpage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onSetProgressListener != null){
					onSetProgressListener.onNextPage();
				}
			}
		});
		
		addView(view);
	}
	
	/**
	 * Does the same reset as the day/night handler, without the mode toggle: all tabs unselected,
	 * the reading-time panel visible and the day/night button unselected. No listener is called.
	 */
	public void showReadTime(){
		tv_progress.setTextColor(read_book_normal);
		tv_font_set.setTextColor(read_book_normal);
		tv_lightness_set.setTextColor(read_book_normal);
		
		iv_progress.setImageResource(R.drawable.progress_normal_read_book);
		iv_font_set.setImageResource(R.drawable.font_icon_normal_read_book);
		iv_lightness_set.setImageResource(R.drawable.light_icon_normal_read_book);
		
		ll_read_progress.setVisibility(View.GONE);
		ll_font_size.setVisibility(View.GONE);
		rl_lightness.setVisibility(View.GONE);
		ll_read_book_time.setVisibility(View.VISIBLE);
		setDayNightNotChoosed();
	}
	
	/**
	 * 设置数据
	 * @param readSetEntiy
	 */
	public void setData(ReadSetEntiy readSetEntiy){
		// A null entity is ignored and leaves every current setting as it is.
		if(readSetEntiy != null){
			setMode(readSetEntiy.getMode());
			setFollowSystem(readSetEntiy.isFollowSystem());
			setFontChoose(readSetEntiy.getFontPosition());
			currentLightNess = readSetEntiy.getLightNess();
			// Inverse of the slider formula, truncated. Lightness 102 gives 102 * 100 / 255 = 40,
			// while 100 gives 39.2, stored as 39, which the slider formula maps back to 99 at the
			// next drag end.
			int progress = (int) (currentLightNess * 100 / 255f);
			sb_lightness.setProgress(progress);
		}
	}
	
	/***
	 * 设置当前模式
	 * @param mode 模式对应的代号
	 */
	public void setMode(int mode){
		// Unlike the click handler, this draws the button in its unselected color with the normal
		// icons and does not notify onChangeMode.
		current_mode = mode;
		tv_day_night_model.setTextColor(read_book_normal);
		if(current_mode == READ_MODEL_DAY){
			tv_day_night_model.setText("夜间");
			iv_day_night_model.setImageResource(R.drawable.night_mode_normal_icon);
		}else if(current_mode == READ_MODEL_NIGHT){
			tv_day_night_model.setText("日间");
			iv_day_night_model.setImageResource(R.drawable.day_mode_normal_icon);
		}
	}
	
	/**
	 * 设置是否跟随系统亮度
	 * @param isFollowSystem
	 */
	public void setFollowSystem(boolean isFollowSystem){
		// Only updates the flag and its icon; no brightness is applied and no listener is called.
		this.isFollowSystem = isFollowSystem;
		if(this.isFollowSystem){
			iv_follow_system.setImageResource(R.drawable.follow_system_read_book);
		}else{
			iv_follow_system.setImageResource(R.drawable.follow_system_no_read_book);
		}
	}
	
	/**
	 * 设置选中的字体
	 * @param position
	 */
	public void setFontChoose(int position){
		// Gives the selected color only to the row at position and the normal color to all others,
		// so a position outside 0 to 4 leaves every row normal. It does not change fontPosition or
		// call the listener.
		for (int i = 0; i < tvAll.size(); i++){
			TextView tv = tvAll.get(i);
			if(i == position){
				tv.setTextColor(read_book_choosed);
			}else{
				tv.setTextColor(read_book_normal);
			}
		}
	}
	
	/**
	 * 设置阅读进度
	 * @param progress 阅读进度
	 */
	public void setReadProgress(float progress){
		// The seek bar gets the truncated integer while the label keeps two decimals. For example,
		// 37.456 shows as 37 on the bar and "37.46%" in the text.
		sb_read_progress.setProgress((int) progress);
		DecimalFormat df = new DecimalFormat("#0.00");
		tv_read_progress.setText(df.format(progress) + "%");
	}
	
	/**
	 * 设置阅读时间（秒）
	 * @param currentTime 本次阅读时间
	 * @param todayReadTime 今日阅读时间
	 * @param totalReadTime 总共阅读时间
	 */
	public void setReadBookTime(long currentTime, long todayReadTime, long totalReadTime){
		// Inputs are seconds, split into whole minutes and remaining seconds; for example, 125
		// becomes 2 minutes 5 seconds. A zero current time gets a minutes-only text, while today
		// and total always show both parts.
		if(currentTime == 0){
			tv_current_time.setText("本次：0分钟");
		}else{
			tv_current_time.setText("本次：" + currentTime / 60 + "分钟" + currentTime % 60 + "秒");
		}
		tv_today_time.setText("今日："+ todayReadTime / 60 + "分钟" + todayReadTime % 60 + "秒");
		tv_total_time.setText("累计："+ totalReadTime / 60 + "分钟" + totalReadTime % 60 + "秒");
	}
	
	/**
	 * 将日夜间按钮设置为normal状态
	 */
	private void setDayNightNotChoosed(){
		// Resets only the text color and the icon to the unselected variant for the current mode.
		// The label text stays as setMode or the click handler left it.
		tv_day_night_model.setTextColor(read_book_normal);
		if(current_mode == READ_MODEL_DAY){
			iv_day_night_model.setImageResource(R.drawable.night_mode_normal_icon);
		}else if(current_mode == READ_MODEL_NIGHT){
			iv_day_night_model.setImageResource(R.drawable.day_mode_normal_icon);
		}
	}
	
	/**
	 * Receives READ_MODEL_DAY or READ_MODEL_NIGHT after the day/night button flips the mode.
	 */
	public interface OnChangeMode{
		public void onChangeMode(int current_mode);
	}
	
	public interface OnSetFontSizeListener{
		//fontPosition:选中字体在列表中对应的位置
		public void onSetFontSize(int fontPosition);
	}
	
	/**
	 * isFollowSystem is the new flag and currentLightNess the 0 to 255 manual level, sent from the
	 * follow-system toggle and from the end of a brightness drag.
	 */
	public interface OnSetLightnessListener{
		public void onSetLightness(boolean isFollowSystem, int currentLightNess);
	}
	
	/**
	 * onSetProgress gets the progress seek bar value at drag end; onPrePage and onNextPage come
	 * from taps on the page arrows.
	 */
	public interface OnSetProgressListener{
		public void onSetProgress(int progress);
		public void onPrePage();
		public void onNextPage();
	}
	
	/**
	 * Any listener may stay null. Every call site checks before calling, so an unset callback is
	 * simply skipped.
	 */
	private OnChangeMode onChangeMode;
	private OnSetFontSizeListener onSetFontSizeListener;
	private OnSetLightnessListener onSetLightnessListener;
	private OnSetProgressListener onSetProgressListener;
	
	public void setOnChangeMode(OnChangeMode onChangeMode){
		this.onChangeMode = onChangeMode;
	}
	
	public void setOnSetFontSizeListener(OnSetFontSizeListener onSetFontSizeListener){
		this.onSetFontSizeListener = onSetFontSizeListener;
	}
	
	public void setOnSetLightnessListener(OnSetLightnessListener onSetLightnessListener){
		this.onSetLightnessListener = onSetLightnessListener;
	}
	
	public void setOnSetProgressListener(OnSetProgressListener onSetProgressListener){
		this.onSetProgressListener = onSetProgressListener;
	}
}
