/*
 * Shows a wish-making form as soon as it is constructed, prefills the wisher's name and lets the
 * user pick one of three visibility types. Input is validated before the name, content and type
 * are handed to the registered callback. The type is kept in isOpen, which the three type taps
 * change and confirm reads. The confirmed name is persisted so the next dialog starts with it.
 * setOnCallBack must be called before confirm; otherwise confirm neither reports nor closes.
 */
package com.norribex.buddhaheart.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.utils.CommomUtils;
import com.norribex.buddhaheart.utils.SharedConfig;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.foyue.R;

public class MakeWishDialog {
	private Dialog dialog;
	private Button bt_cancel, bt_sure;
	private EditText et_wish_name, et_wish_content;
	private TextView tv_to_who,tv_public,tv_noname,tv_private;
	private LinearLayout ll_wish_type;
	private SharedPreferences shared;
	/**
	 * Wish type sent to the callback: 1 public, 2 nameless, 3 private, matching the three type
	 * taps. It starts at 1, so an untouched choice is public.
	 */
	private int isOpen = 1;
	private OnCallBack onCallBack;

	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	public MakeWishDialog(final Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		View view = LayoutInflater.from(context).inflate(R.layout.make_wish_dialog, null);
		et_wish_name = (EditText) view.findViewById(R.id.et_wish_name_dialog);//许愿者姓名
		et_wish_content = (EditText) view.findViewById(R.id.et_wish_content_dialog);//许愿内容
		tv_public = (TextView) view.findViewById(R.id.tv_public_make_wish);//公有
		tv_noname = (TextView) view.findViewById(R.id.tv_noname_make_wish);//无名
		tv_private = (TextView) view.findViewById(R.id.tv_private_make_wish);//私有
		tv_to_who = (TextView) view.findViewById(R.id.tv_to_who_make_wish_dialog);
		ll_wish_type = (LinearLayout) view.findViewById(R.id.ll_make_wish_type_dialog);
		bt_sure = (Button) view.findViewById(R.id.bt_sure_make_wish);
		bt_cancel = (Button) view.findViewById(R.id.bt_cancel_make_wish);
		
		
		shared = new SharedConfig(context).GetConfig();
		// A name saved by an earlier confirmed wish wins. Only when none is stored does the
		// current user's name fill the field, then the nickname, and otherwise the field is left
		// empty.
		String wishName = shared.getString("makewishForWho", null);
		if (wishName == null) {
			User user = UserManager.getUserManager().getUser();
			String nickName = user.getNickName();
			String name = user.getUserName();
			if (StringUtils.isNull(name)) {
				if (StringUtils.isNull(nickName)) {
					et_wish_name.setText("");
				} else {
					et_wish_name.setText(nickName);
				}
			} else {
				et_wish_name.setText(name);
			}
		} else {
			et_wish_name.setText(wishName);
		}

		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		view.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));
		
		//许愿
		bt_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order: empty name, then empty content, then content over 100
				// characters. Each failing case shows a toast and keeps the dialog open, and
				// content of exactly 100 characters passes.
				if (TextUtils.isEmpty(et_wish_name.getText())) {
					ToastUtils.showShot(context, "姓名不能为空");
				} else if (TextUtils.isEmpty(et_wish_content.getText())) {
					ToastUtils.showShot(context, "愿望内容不能为空");
				} else {
					String wish_name = ToastUtils.getText(et_wish_name);
					String wish_content = ToastUtils.getText(et_wish_content);
					if(wish_content.length() > 100){
						ToastUtils.showShot(context, "愿望内容字数最好在100个字以内");
						return;
					}
					// The name is stored only after the callback has received the wish, and commit
					// writes it synchronously before the click handler returns.
					if (onCallBack != null) {
						onCallBack.onSure(wish_name, wish_content,isOpen);
						dialog.dismiss();
						SharedPreferences.Editor edit = shared.edit();
						edit.putString("makewishForWho", wish_name);
						edit.commit();
					}
				}

			}
		});
		
		//公有
		tv_public.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isOpen = 1;
				// The type row's background shows which of the three types is selected. Each tap
				// sets isOpen and the background together, so the two stay in step.
				ll_wish_type.setBackgroundResource(R.drawable.make_wish_public_bg);
			}
		});
		//无名
		tv_noname.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isOpen = 2;
				ll_wish_type.setBackgroundResource(R.drawable.make_wish_noname_bg);
			}
		});
		//私有
		tv_private.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isOpen = 3;
				ll_wish_type.setBackgroundResource(R.drawable.make_wish_private);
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
	
	public void setSureText(String sure) {
		bt_sure.setText(sure);
	}
	
	/**
	 * Builds the prompt as a prefix, then who, then a suffix. The highlighted range starts at 2
	 * because the prefix is two characters, so for a two-character who it covers indices 2 to 4.
	 */
	public void setToWhoText(String who){
		String text = "今向"+who+"祈愿：";
		int redColor = Color.parseColor("#960c02");
		CommomUtils.setText(tv_to_who, text, redColor, 2, who.length()+2);
	}

	public void dissMiss() {
		dialog.dismiss();
	}

	public void setOnCallBack(OnCallBack onCallBack) {
		this.onCallBack = onCallBack;
	}

	public interface OnCallBack {
		public void onSure(String name, String content,int isOpen);
	}

}
