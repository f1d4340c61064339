/*
 * Full-width dialog that shows a Buddha's image, name and description, sized from the display
 * dimensions, with buttons for a main action, a rank view and escort. Each of those three buttons
 * calls its own listener and then dismisses; with no listener set, the click does nothing. The
 * dialog appears in the constructor, so setTextAll or setTextData fill it after it is already
 * visible. setTextData also hides the main button and gives the description more height.
 */
package com.norribex.buddhaheart.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.entiy.Buddha;
import com.norribex.buddhaheart.utils.Constans;
import com.norribex.foyue.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BuddhaDetailDialog {

	private Dialog dialog;
	private Button bt_sure;
	private RelativeLayout rl_huddha_detail;
	private Button bt_rank;
	private Button bt_escort;

	/**
	 * Display size captured at construction and reused when setTextData resizes the image and text
	 * areas.
	 */
	private int screenHeight, screenWidth;
	private ImageView iv_buddha_image_detail;
	private LinearLayout ll_buddha_content;
	private TextView tv_buddha_title;
	private ScrollTextView tv_buddha_content;
	private LinearLayout.LayoutParams ivLp;
	private android.widget.LinearLayout.LayoutParams llLp;
	Context context;

	@SuppressLint("InflateParams")
	public BuddhaDetailDialog(Context context) {
		this.context = context;
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		View view = LayoutInflater.from(context).inflate(R.layout.please_buddha_detail, null);

		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		FrameLayout fl_back_dialog = (FrameLayout) view.findViewById(R.id.fl_back_detail_dialog);
		bt_sure = (Button) view.findViewById(R.id.bt_please_huddha_detail);
		rl_huddha_detail = (RelativeLayout) view.findViewById(R.id.rl_huddha_detail);
		bt_rank = (Button) view.findViewById(R.id.bt_rank_huddha_detail);
		bt_escort = (Button) view.findViewById(R.id.bt_escort_huddha_detail);

		iv_buddha_image_detail = (ImageView) view.findViewById(R.id.iv_buddha_image_detail);
		// On a 1080x1920 display the image is 756x960, and the content block below is 896x422
		// after int truncation.
		ivLp = new LinearLayout.LayoutParams((int) (screenWidth * 0.7F), (int) (screenHeight * 0.5));
		ivLp.gravity = Gravity.CENTER_HORIZONTAL;
		iv_buddha_image_detail.setLayoutParams(ivLp);

		ll_buddha_content = (LinearLayout) view.findViewById(R.id.ll_buddha_content_detail);

		llLp = new android.widget.LinearLayout.LayoutParams((int) (screenWidth * 0.83F), (int) (screenHeight * 0.22));
		llLp.gravity = Gravity.CENTER_HORIZONTAL;
		ll_buddha_content.setLayoutParams(llLp);

		tv_buddha_title = (TextView) view.findViewById(R.id.tv_buddha_name_detail);
		tv_buddha_content = (ScrollTextView) view.findViewById(R.id.tv_buddha_detail_content);


		dialog = new Dialog(context, R.style.PleaseBuddhaDialogStyle);
		dialog.setContentView(view);
		// The width equals the display width and the height matches the parent, so the dialog
		// spans the screen.
		view.setLayoutParams(new FrameLayout.LayoutParams(display.getWidth(), FrameLayout.LayoutParams.MATCH_PARENT));

		bt_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onCallBack != null) {
					onCallBack.onSure();
					dialog.dismiss();
				}
			}
		});

		bt_rank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onRankListenter != null) {
					onRankListenter.lookRank();
					dialog.dismiss();
				}
			}
		});

		bt_escort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onEscortListenter != null) {
					onEscortListenter.escortBuddha();
					dialog.dismiss();
				}
			}
		});

		// Tapping the back area always dismisses, with no listener involved.
		fl_back_dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Window dialogWindow = dialog.getWindow();
		// Top-left gravity with zero x and y offsets pins the window to the top-left corner
		// instead of the default centered position.
		dialogWindow.setGravity(Gravity.TOP | Gravity.LEFT);// 设置Dialog位于窗体左上角
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();// 获取窗口属性
		lp.x = 0; // 新位置X坐标
		lp.y = 0; // 新位置Y坐标

		dialogWindow.setAttributes(lp);

		dialog.show();
	}

	/**
	 * Returns false rather than throwing when no dialog exists.
	 */
	public boolean isShowing() {
		return dialog != null ? dialog.isShowing() : false;
	}

	/**
	 * No other code here makes the rank container visible; callers opt in through this method.
	 */
	public void setRankShow() {
		rl_huddha_detail.setVisibility(View.VISIBLE);
	}

	public void setTextAll(Buddha buddha) {

		ImageLoader imageLoader = ImageLoader.getInstance(); // 获取实例
		String uri = buddha.getBuddhaBigImageUrl();

		tv_buddha_title.setText(buddha.getBuddhaName());
		String strTitle = buddha.getBuddhaName() + "\n\n" + buddha.getBuddhaDetail();

		// The text is the name, a blank line, then the detail. The 17sp span covers only the name,
		// from index 0 to the name's length, so a 4-character name enlarges indexes 0 to 3.
		SpannableString msp = new SpannableString(strTitle);
		msp.setSpan(new AbsoluteSizeSpan(17, true), // 设置字体大小 true表示单位是sp
				0, buddha.getBuddhaName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置字体大小


		tv_buddha_content.setText(msp);
		// The image loads through the shared ImageLoader singleton with the configured display
		// options.
		imageLoader.displayImage(uri, iv_buddha_image_detail, Constans.IMAGE_OPTION);
	}

	public void setTextData(Buddha buddha) {

		tv_buddha_title.setText(buddha.getBuddhaName());
		tv_buddha_content.setText(buddha.getBuddhaDetail());
		// Hides the main action button, leaving rank and escort as the actions.
		bt_sure.setVisibility(View.GONE);

		String strTitle = buddha.getBuddhaName() + "\n\n" + buddha.getBuddhaDetail();

		SpannableString msp = new SpannableString(strTitle);
		msp.setSpan(new AbsoluteSizeSpan(17, true), // 设置字体大小 true表示单位是sp
				0, buddha.getBuddhaName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置字体大小


		// This spanned text replaces the plain detail set a few lines above.
		tv_buddha_content.setText(msp);


		ImageLoader imageLoader = ImageLoader.getInstance(); // 获取实例
		String uri = buddha.getBuddhaBigImageUrl();
		imageLoader.displayImage(uri, iv_buddha_image_detail, Constans.IMAGE_OPTION);

		// Image height drops from 50% to 43% of the screen and content height rises from 22% to
		// 33%; on a 1920-pixel-high display that gives 825 and 633.
		ivLp = new LinearLayout.LayoutParams((int) (screenWidth * 0.7F), (int) (screenHeight * 0.43));
		ivLp.gravity = Gravity.CENTER_HORIZONTAL;
		iv_buddha_image_detail.setLayoutParams(ivLp);

		llLp = new android.widget.LinearLayout.LayoutParams((int) (screenWidth * 0.83F), (int) (screenHeight * 0.33));
		llLp.gravity = Gravity.CENTER_HORIZONTAL;
		ll_buddha_content.setLayoutParams(llLp);
	}

	public void setSureText(String sureContent) {
		bt_sure.setText(sureContent);
	}

	public void dissMiss() {
		dialog.dismiss();
	}

	private OnCallBack onCallBack;

	public void setOnCallBack(OnCallBack onCallBack) {
		this.onCallBack = onCallBack;
	}

	private OnRankListenter onRankListenter;

	public void setOnRankListenter(OnRankListenter onRankListenter) {
		this.onRankListenter = onRankListenter;
	}

	/**
	 * Fired by the main button, just before the dialog dismisses.
	 */
	public interface OnCallBack {
		void onSure();
	}

	public interface OnRankListenter {
		void lookRank();
	}

	private OnEscortListenter onEscortListenter;

	public void setOnEscortListenter(OnEscortListenter onEscortListenter) {
		this.onEscortListenter = onEscortListenter;
	}

	public interface OnEscortListenter {
		void escortBuddha();
	}


}
