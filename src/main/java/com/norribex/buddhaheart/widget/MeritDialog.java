/*
 * Shows a profile summary dialog as soon as it is constructed, sized to 85% of the screen in both
 * directions. setData then fills its avatar, name, level and activity counts from a User, offering
 * share only when the shown user is the signed-in one. The share button reports onSure, and the
 * dismissal hook reports onDialogDismiss for every close, including the one that follows a share.
 * A share tap therefore produces both calls, in that order.
 */
package com.norribex.buddhaheart.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.interfaces.MyImageLoadListener;
import com.norribex.buddhaheart.utils.Constans;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.view.LevelTextAndImageView;
import com.norribex.foyue.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MeritDialog {
	private Dialog dialog;
	private Button bt_share, bt_cancel;
	private ImageView iv_head_image;// 头像
	private TextView tv_nickname, tv_designation, tv_sign, tv_fans_num,
			tv_praise_num, tv_lifo, tv_write_num, tv_bozhu, tv_meditation,
			tv_music, tv_read_book, tv_practice_day, tv_practice_value;
	private LevelTextAndImageView level;// 等级

	private OnCallBack onCallBack;

	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	public MeritDialog(Context context) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		View view = LayoutInflater.from(context).inflate(
				R.layout.spiritual_merit_dialog, null);
		iv_head_image = (ImageView) view
				.findViewById(R.id.iv_head_image_merit_dialog);
		tv_nickname = (TextView) view.findViewById(R.id.tv_nickname_merit_dialog);
		level = (LevelTextAndImageView) view.findViewById(R.id.level_merit_dialog);
		tv_designation = (TextView) view.findViewById(R.id.tv_designation_merit_dialog);
		tv_sign = (TextView) view.findViewById(R.id.tv_sign_merit_dialog);
		tv_fans_num = (TextView) view.findViewById(R.id.tv_fans_num_merit_dialog);
		tv_praise_num = (TextView) view.findViewById(R.id.tv_praise_num_merit_dialog);
		tv_lifo = (TextView) view.findViewById(R.id.tv_lifo_merit_dialog);
		tv_write_num = (TextView) view.findViewById(R.id.tv_write_num_merit_dialog);
		tv_bozhu = (TextView) view.findViewById(R.id.tv_bozhu_merit_dialog);
		tv_meditation = (TextView) view.findViewById(R.id.tv_meditation_merit_dialog);
		tv_music = (TextView) view.findViewById(R.id.tv_music_merit_dialog);
		tv_read_book = (TextView) view.findViewById(R.id.tv_read_book_merit_dialog);
		tv_practice_day = (TextView) view.findViewById(R.id.tv_practice_day_merit_dialog);
		tv_practice_value = (TextView) view.findViewById(R.id.tv_practice_value_merit_dialog);
		bt_share = (Button) view.findViewById(R.id.bt_share_merit_dialog);
		bt_cancel = (Button) view.findViewById(R.id.bt_cancel_merit_dialog);
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		// The height is fixed rather than following the content: on a 720 x 1280 display the view
		// is 612 x 1088.
		view.setLayoutParams(new FrameLayout.LayoutParams(
				(int) (display.getWidth() * 0.85),
				(int) (display.getHeight() * 0.85)));
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		bt_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed whether or not a callback is set; only the onSure report
				// depends on it.
				if (onCallBack != null) {
					onCallBack.onSure();
				}
				dialog.dismiss();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (onCallBack != null) {
					onCallBack.onDialogDismiss();
				}
			}
		});
		dialog.show();
	}
	/**
	 * Returns false rather than failing when no dialog object exists.
	 */
	public boolean isShowing(){
		if (dialog != null) {
			return dialog.isShowing();
		}
		return false;
	}

	/**
	 * Runs on the already visible dialog after construction. Each text field is overwritten from
	 * the given user, so calling it again with another user replaces the previous contents, except
	 * the avatar when the new URL is blank.
	 */
	public void setData(User user) {
		User currentUser = UserManager.getUserManager().getUser();
		// A null user leaves the dialog unfilled. Otherwise getNorribexID() on the given user must
		// be non-null and the current user must exist.
		if (user != null) {
			// INVISIBLE rather than GONE keeps the button's space, so the layout does not shift
			// between one's own profile and someone else's.
			if (user.getNorribexID().equals(currentUser.getNorribexID())) {
				bt_share.setVisibility(View.VISIBLE);
			}else{
				bt_share.setVisibility(View.INVISIBLE);
			}
			ImageLoader imageLoader = ImageLoader.getInstance();
			DisplayImageOptions options = Constans.IMAGE_OPTION;
			String headImgUrl = user.getHeadImg();
			// With a blank URL no load starts, so the image view keeps whatever the layout gives
			// it; the load listener receives the user's grade.
			if (!StringUtils.isNull(headImgUrl)) {
				imageLoader.displayImage(headImgUrl, iv_head_image, options,
						new MyImageLoadListener(user.getGrade()));
			}
			String nickName = user.getNickName();
			// When the nickname is blank, the user's ID is shown in its place.
			if (StringUtils.isNull(nickName)) {
				tv_nickname.setText(user.getNorribexID());
			} else {
				tv_nickname.setText(nickName);
			}
			level.setGradeText(user.getGrade(), user.getTotalIntegral());
			tv_designation.setText(user.getDesignation());
			tv_sign.setText(user.getSignatrue());
			tv_fans_num.setText(user.getFanQty());
			tv_praise_num.setText(user.getPraiseQty());
			tv_lifo.setText(user.getTempleIntegral());
			tv_write_num.setText(user.getWriteBookQtyTotal());
			tv_bozhu.setText(user.getBeadsBookQtyTotal());
			
			int meaitationTime = user.getMeditationQtyTotal();
			int musicTime = user.getListenBookQtyTotal();
			int readBookTime = user.getReadBookQtyTotal();
			// Totals are divided by 60 using integer division, so 130 becomes 2. The result is
			// turned into a String so that setText shows the number instead of treating an int as
			// a resource ID.
			tv_meditation.setText(meaitationTime / 60 + "");
			tv_music.setText(musicTime / 60 + "");
			tv_read_book.setText(readBookTime / 60 + "");
			String monasticDays = user.getMonasticDays();
			tv_practice_day.setText(monasticDays);
			int totalIntegral = user.getTotalIntegral();
			// Concatenating with an empty string turns the int into a String, for the same reason.
			tv_practice_value.setText(""+totalIntegral);
		}
	}

	public void dissMiss() {
		dialog.dismiss();
	}

	public void setOnCallBack(OnCallBack onCallBack) {
		this.onCallBack = onCallBack;
	}

	public interface OnCallBack {
		public void onSure();
		public void onDialogDismiss();
	}

}
