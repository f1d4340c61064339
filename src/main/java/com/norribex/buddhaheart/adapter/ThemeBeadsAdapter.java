/*
 * Shows a user's theme bead activities, binding each ThemeBeads item to a row with a type icon, a
 * state icon, a name, a target, a count and an end date. Rows the user created get delete and
 * open/close controls. Whether each control shows depends on status (7 or 8), the rule type in
 * actRuleType, and progress, meaning totalQty against goalQty or the isExpire flag. Joined rows
 * hide the control bar. Clicks on the controls go to the OnOptionThemeBeadsListener set through
 * setOnOptionThemeBeadsListener, and nothing happens while none is set.
 */
package com.norribex.buddhaheart.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.entiy.ThemeBeads;
import com.norribex.buddhaheart.utils.FormatUtils;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.foyue.R;

import java.util.ArrayList;

/**
 * 个人中心主题念珠Adapter
 *
 */
public class ThemeBeadsAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<ThemeBeads> al;
	private OnOptionThemeBeadsListener onOptionThemeBeadsListener;
	
	public ThemeBeadsAdapter(Context context){
		this.context=context;
	}
	
	public void setData(ArrayList<ThemeBeads> al){
		// Stores the caller's list without copying, so later changes to it are only redrawn after
		// another notifyDataSetChanged. A null list makes getCount return 0.
		this.al=al;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return al==null?0:al.size();
	}

	@Override
	public Object getItem(int position) {
		return al.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh=null;
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.theme_beads_items, null);
			vh=new ViewHolder();
			vh.iv_datatype=(ImageView) convertView.findViewById(R.id.iv_datatype_theme_beads_item);
			vh.iv_state=(ImageView) convertView.findViewById(R.id.iv_state_theme_beads_item);
			vh.tv_theme_name=(TextView) convertView.findViewById(R.id.tv_theme_name_item);
			vh.tv_theme_target=(TextView) convertView.findViewById(R.id.tv_theme_target_item);
			vh.tv_totalqty=(TextView) convertView.findViewById(R.id.tv_theme_totalqty_item);
			vh.tv_endtime=(TextView) convertView.findViewById(R.id.tv_theme_endtime_item);
			vh.tv_delete=(TextView) convertView.findViewById(R.id.tv_delete_theme_beads);
			vh.tv_open_or_close=(TextView) convertView.findViewById(R.id.tv_open_or_close_theme_beads);
			vh.view_divide_line=convertView.findViewById(R.id.view_divide_line_item);
			vh.divide=convertView.findViewById(R.id.view_divide_delete_and_open_close);
			vh.ll_option=(LinearLayout) convertView.findViewById(R.id.ll_option_my_theme_item);
			convertView.setTag(vh);
		}else{
			vh=(ViewHolder) convertView.getTag();
		}
		final ThemeBeads themeBeads=al.get(position);
		int dataType=themeBeads.dataType;
		int status=themeBeads.status;
		final int actRuleType=themeBeads.actRuleType;
		//数据类型
		if(dataType==ThemeBeads.DATATYPE_JOIN){//参加的
			vh.iv_datatype.setImageResource(R.drawable.join_theme_beads);
			vh.view_divide_line.setVisibility(View.GONE);
			vh.ll_option.setVisibility(View.GONE);
			// Listeners are cleared because a recycled row may come from a created item, and its
			// listeners would otherwise still fire for this joined item.
			vh.tv_delete.setOnClickListener(null);
			vh.tv_open_or_close.setOnClickListener(null);
		}else if(dataType==ThemeBeads.DATATYPE_CREATE){//自己创建的
			vh.iv_datatype.setImageResource(R.drawable.create_theme_beads);
			vh.view_divide_line.setVisibility(View.VISIBLE);
			vh.ll_option.setVisibility(View.VISIBLE);
			// Each bind creates new listeners that capture this row's item and position, replacing
			// those of whatever item the row showed before.
			vh.tv_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(onOptionThemeBeadsListener!=null){
						onOptionThemeBeadsListener.onDelete(themeBeads, position);
					}
				}
			});
			vh.tv_open_or_close.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(onOptionThemeBeadsListener!=null){
						onOptionThemeBeadsListener.onOpenOrClose(themeBeads, position);
					}
				}
			});
			// Status 7 shows the open label. A goal-type theme that already reached its target
			// hides the open/close button; for example, goalQty 100, totalQty 120 and actRuleType
			// 1 leave only delete, with no divider.
			if (status == 7) {
				vh.tv_open_or_close.setText("开启主题");
				vh.tv_open_or_close.setTextColor(Color.parseColor("#0f8bff"));
				vh.tv_open_or_close.setBackgroundResource(R.drawable.open_theme_beads_bg);
				vh.tv_delete.setVisibility(View.VISIBLE);
				//主题时长控制删除和开启关闭控件的显示隐藏
				if(themeBeads.totalQty>=themeBeads.goalQty&&actRuleType==1){//完成目标，不显示开启关闭控件和分隔线
					vh.tv_open_or_close.setVisibility(View.GONE);
					vh.divide.setVisibility(View.GONE);
				}else{
					vh.tv_open_or_close.setVisibility(View.VISIBLE);
					vh.divide.setVisibility(View.VISIBLE);
				}
			}else if(status==8){
				vh.tv_open_or_close.setVisibility(View.VISIBLE);
				vh.divide.setVisibility(View.VISIBLE);
				vh.tv_open_or_close.setText("关闭主题");
				vh.tv_open_or_close.setTextColor(Color.parseColor("#ff6600"));
				vh.tv_open_or_close.setBackgroundResource(R.drawable.close_theme_beads_bg);
				//主题时长控制删除和开启关闭控件的显示隐藏
				if(actRuleType==0){//不限时长，不显示删除控件和分隔线
					vh.tv_delete.setVisibility(View.GONE);
					vh.divide.setVisibility(View.GONE);
				}else if(actRuleType==1){//完成目标时长
					// Trace with actRuleType 1 and goalQty 100: totalQty 100 shows delete and the
					// divider and hides open/close, while totalQty 99 hides delete and the divider
					// and keeps open/close visible.
					if(themeBeads.totalQty>=themeBeads.goalQty){//完成目标，显示删除控件和分隔线，不显示开启关闭控件
						vh.tv_delete.setVisibility(View.VISIBLE);
						vh.divide.setVisibility(View.VISIBLE);
						vh.tv_open_or_close.setVisibility(View.GONE);
					}else{//未完成目标，不显示删除
						vh.tv_delete.setVisibility(View.GONE);
						vh.divide.setVisibility(View.GONE);
					}
				}else if(actRuleType==2){//截止时长
					// For deadline themes only isExpire decides; the counts are not compared here.
					if(themeBeads.isExpire){//到结束时间，显示删除不显示开启关闭按钮
						vh.tv_delete.setVisibility(View.VISIBLE);
						vh.tv_open_or_close.setVisibility(View.GONE);
						vh.divide.setVisibility(View.VISIBLE);
					}else{//没到结束时间，显示开启关闭按钮不显示删除
						vh.tv_delete.setVisibility(View.GONE);
						vh.tv_open_or_close.setVisibility(View.VISIBLE);
						vh.divide.setVisibility(View.GONE);
					}
				}
			}
		}
		//主题开启关闭的状态，开启则显示正在进行关闭则显示已结束
		if (status == 7) {
			vh.iv_state.setImageResource(R.drawable.has_closed_state_theme_beads);
		}else if(status==8){
			vh.iv_state.setImageResource(R.drawable.underway_state_theme_beads);
			if (actRuleType == 1) {//完成目标
				if (themeBeads.totalQty >= themeBeads.goalQty) {
					vh.iv_state.setImageResource(R.drawable.has_finish_goal_theme_beads);
				}
			} else if (actRuleType == 2) {// 截止日期
				if (themeBeads.isExpire) {
					vh.iv_state.setImageResource(R.drawable.has_end_time);
				}
			}
		}
		vh.tv_theme_name.setText(themeBeads.themeActName);
		// Deadline themes show the target as unlimited, like rule type 0. Only goal themes show
		// goalQty with the 次 suffix, and any other rule type leaves the previous text.
		if (actRuleType == 0||actRuleType==2) {
			vh.tv_theme_target.setText("不限");
		} else if (actRuleType == 1) {
			vh.tv_theme_target.setText(themeBeads.goalQty + "次");
		}
		vh.tv_totalqty.setText(themeBeads.totalQty+"次");
		// When StringUtils.isNull reports no end date, unlimited is shown. Otherwise the date is
		// parsed with the standard format and shown as year, month and day.
		if(StringUtils.isNull(themeBeads.endDate)){
			vh.tv_endtime.setText("不限");
		}else{
			vh.tv_endtime.setText(FormatUtils.formatTime(themeBeads.endDate, FormatUtils.STANDARD_TIME_FORMAT, "yyyy年M月d日"));
		}
		return convertView;
	}
	
	public void setOnOptionThemeBeadsListener(OnOptionThemeBeadsListener onOptionThemeBeadsListener) {
		this.onOptionThemeBeadsListener = onOptionThemeBeadsListener;
	}

	private class ViewHolder{
		ImageView iv_datatype,iv_state;
		TextView tv_theme_name,tv_theme_target,tv_totalqty,tv_endtime;
		TextView tv_delete,tv_open_or_close;
		View view_divide_line,divide;
		LinearLayout ll_option;
	}
	
	/**
	 * Callback for the controls on created rows; position is the row index at the time of binding.
	 */
	public interface OnOptionThemeBeadsListener{
		void onDelete(ThemeBeads themeBeads,int position);
		void onOpenOrClose(ThemeBeads themeBeads,int position);
	}
}
