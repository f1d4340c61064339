/*
 * Dialog asking how many prayer coins to spend, shown on construction at 85% of the display width.
 * The balance is read once from the current user and displayed. The sure button validates the
 * typed amount and then does one of four things: warns, opens a visitor registration dialog, sends
 * the user to recharge, or passes the amount to OnCallBack. Cancel just dismisses.
 */
package com.norribex.buddhaheart.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.utils.CommomUtils;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.foyue.R;
import com.norribex.ptx.dialog.VisitorRegistorDialog;
import com.norribex.ptx.utils.MyUtils;

public class BlessingDialog {

	private Dialog dialog;
	private Button bt_sure;
	private Button bt_cancel;

	private EditText et_num;
	private TextView tv_current_praymoney;
	/**
	 * Snapshot of the balance taken at construction; later balance changes are not seen by this
	 * dialog.
	 */
	private int currentPrayMoney;

	@SuppressLint("InflateParams")
	public BlessingDialog(final Context context) {
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		View view = LayoutInflater.from(context).inflate(R.layout.blessing_dialog, null);

		et_num = (EditText) view.findViewById(R.id.et_num_blessing_dialog);
		tv_current_praymoney = (TextView) view.findViewById(R.id.tv_current_praymoney_blessing_dialog);
		bt_sure = (Button) view.findViewById(R.id.bt_sure_blessing_dialog);
		bt_cancel = (Button) view.findViewById(R.id.bt_cancel_blessing_dialog);

		User currentUser = UserManager.getUserManager().getUser();
		currentPrayMoney = currentUser.getPrayMoney();

		setPraymoney(currentPrayMoney);
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		// A 1080-pixel-wide display gives a 918-pixel-wide dialog.
		view.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));

		bt_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(et_num.getText())) {
					ToastUtils.showShot(context, "祈福币输入不能为空");
				} else {
					String numStr = ToastUtils.getText(et_num);
					int num;
					try {
						// An unparseable entry, such as a value beyond int range, becomes
						// Integer.MAX_VALUE. That exceeds any int balance, so it leads to the
						// recharge branch unless the user is a visitor.
						num = Integer.parseInt(numStr);
					} catch (NumberFormatException e) {
						// Treated as more than any balance.
						num = Integer.MAX_VALUE;
					}
					// Checks run in order: minimum, visitor login, balance. With a balance of 500,
					// 50 shows the minimum warning, 800 opens recharge and 300 reaches
					// onSure(300). A visitor typing 50 still gets the minimum warning first.
					if (num < 100) {
						ToastUtils.showShot(context, "最少输入100祈福币！");
					} else if (MyUtils.isVisitorLogin(context)) {
						new VisitorRegistorDialog(context);
						dialog.dismiss();
					} else if (num > currentPrayMoney) {
						GotoUtils.popRecharge2(context);
						dialog.dismiss();
					} else {
						// Without a callback the click does nothing and the dialog stays open.
						if (onCallBack != null) {
							onCallBack.onSure(num);
							CommomUtils.hideKeyboard(et_num);
							dialog.dismiss();
						}
					}
				}
			}
		});

		bt_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		dialog.show();
	}

	public void setSureText(String sureContent) {
		bt_sure.setText(sureContent);
	}

	private void setPraymoney(int praymoney) {
		tv_current_praymoney.setText("现有祈福币：" + praymoney);
	}

	public void dissMiss() {
		dialog.dismiss();
	}

	private OnCallBack onCallBack;

	public void setOnCallBack(OnCallBack onCallBack) {
		this.onCallBack = onCallBack;
	}

	public interface OnCallBack {
		void onSure(int num);
	}
}
