/*
 * Shows a wish note in a dialog that is built and displayed as soon as the constructor runs, so
 * setData, setToWhoText and setSureText update an already visible dialog. The content view is
 * fixed at 85% of the display width, and several inner views get fixed dp sizes. The sure button
 * notifies OnCallBack and then closes the dialog, while the cancel button only closes it.
 */
package com.norribex.buddhaheart.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.entiy.WishNote;
import com.norribex.buddhaheart.utils.CommomUtils;
import com.norribex.buddhaheart.utils.ScreenUtil;
import com.norribex.foyue.R;

/**
 * 愿望签展示
 */
@SuppressLint("SimpleDateFormat")
public class WishDialog {
	private Context context;
	private OnCallBack onCallBack;
	private View view_top;
	private TextView tv_name;
	private ScrollTextView tv_content;
	private TextView tv_to_who;
	private TextView tv_create_date;
	private Button bt_sure;
	private Button bt_cancel;
	private Dialog dialog;

	/**
	 * Inflates with a null root because the layout params are set by hand afterwards.
	 */
	@SuppressLint("InflateParams")
	public WishDialog(Context context) {

		this.context = context;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		View view = LayoutInflater.from(context).inflate(R.layout.wish_dialog, null);

		view_top = view.findViewById(R.id.view_top_wish_dialog);
		tv_name = (TextView) view.findViewById(R.id.tv_name_wish_dialog);
		tv_content = (ScrollTextView) view.findViewById(R.id.tv_content_wish_dialog);
		tv_to_who = (TextView) view.findViewById(R.id.tv_to_who_wish_dialog);
		tv_create_date = (TextView) view.findViewById(R.id.tv_create_date_wish_dialog);
		bt_sure = (Button) view.findViewById(R.id.bt_sure_wish_dialog);
		bt_cancel = (Button) view.findViewById(R.id.bt_cancel_wish_dialog);
		initViewLayoutParams();

		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);

		// Width is 85% of the display, e.g. 1080 px gives 918 px; height follows the content.
		view.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));

		bt_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// With no callback set, the sure button does nothing and the dialog stays open.
				if (onCallBack != null) {
					onCallBack.onSure();
					dialog.dismiss();
				}
			}
		});

		bt_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Showing here means callers need no separate show call; dissMiss closes it.
		dialog.show();
	}

	private void initViewLayoutParams() {

		// Fixed dp sizes are converted to pixels so the top area, the recipient line and the
		// content box keep the same physical size across densities.
		int dip125 = ScreenUtil.dip2px(context, 125f);
		LinearLayout.LayoutParams viewTopLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip125);
		view_top.setLayoutParams(viewTopLp);

		int dip170 = ScreenUtil.dip2px(context, 170f);
		LinearLayout.LayoutParams toWhoLp = new LinearLayout.LayoutParams(dip170, LinearLayout.LayoutParams.WRAP_CONTENT);
		tv_to_who.setLayoutParams(toWhoLp);

		int dip100 = ScreenUtil.dip2px(context, 100f);
		// The content box is as wide as the recipient line and 100 dp tall.
		LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(dip170, dip100);
		tv_content.setLayoutParams(contentLp);
	}

	public void setSureText(String text) {
		bt_sure.setText(text);
	}

	public void setToWhoText(String buddhaName) {

		String content = "今向" + buddhaName + "祈愿：";
		int color = Color.parseColor("#960c02");
		// The range 2 to length + 2 covers buddhaName, which follows the two-character prefix;
		// e.g. a three-character name spans indices 2 to 5, so only the name takes the given
		// colour.
		CommomUtils.setText(tv_to_who, content, color, 2, buddhaName.length() + 2);
	}

	/**
	 * 给信息赋值
	 * 
	 * @param wishNote
	 */
	public void setData(WishNote wishNote) {
		// A null note leaves the fields as they were.
		if (wishNote != null) {
			tv_name.setText(wishNote.getWishFor());
			String content = CommomUtils.addTwoEmptyContent(wishNote.getWishContent());
			tv_content.setText(content);

			// getWishTime must hold at least three dash-separated parts, read as year, month and
			// day and rejoined with the Chinese 年, 月 and 日 suffixes.
			String[] split = wishNote.getWishTime().split("-");
			String time = split[0] + "年" + split[1] + "月" + split[2] + "日";
			tv_create_date.setText(time);
		}
	}

	public void dissMiss() {
		dialog.dismiss();
	}

	/**
	 * 确认按钮的回调接口
	 */
	public interface OnCallBack {
		void onSure();
	}

	public void setOnCallBack(OnCallBack onCallBack) {
		this.onCallBack = onCallBack;
	}
}
