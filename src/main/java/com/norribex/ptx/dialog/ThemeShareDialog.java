/*
 * Shows a bottom action sheet of share destinations for one theme. The constructor first builds
 * `titleUrl` from the theme ID and the current user's ID. Both the copy-link action and the four
 * third-party shares use that URL. The QQ, QZone, WeChat and Moments buttons call `shareTheme`
 * with the ShareSDK platform name, which fills that platform's params and starts the share. The
 * hall and group buttons open in-app activities and pass the theme as the "themeBeads" extra.
 * Every button dismisses the sheet before acting.
 */
package com.norribex.ptx.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.norribex.buddhaheart.activity.ThemeShareGroupListActivity;
import com.norribex.buddhaheart.activity.ThemeShareToActivity;
import com.norribex.buddhaheart.entiy.ThemeBeads;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.utils.CommomUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.foyue.R;
import com.norribex.ptx.utils.MyUtils;

import java.util.HashMap;

public class ThemeShareDialog{

	Context context;

	private Dialog dialog;
	
	private ThemeBeads themeBeads;
	
	/**
	 * Set only when a theme is given; used as the link target by `shareTheme` and as the copied
	 * text.
	 */
	private String titleUrl = "";

	public ThemeShareDialog(final Context context, ThemeBeads themeBeads) {
		this.context = context;
		this.themeBeads = themeBeads;
		if (themeBeads != null) {
			User user = MyUtils.getUser(context);
			// The link carries two query values, `tid` (the theme's `themeActID`) and `uid` (the
			// logged-in user's ID from `MyUtils.getUser`).
			titleUrl = "http://share.example/putixin/fzindex.htm?tid=" + themeBeads.themeActID + "&uid=" + user.getNorribexID();
		}
		View view = LayoutInflater.from(context).inflate( R.layout.theme_share_dialog, null);
		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Full display width, as in the other bottom sheets, so the sheet spans the screen.
		view.setLayoutParams(new FrameLayout.LayoutParams(display.getWidth(), LayoutParams.WRAP_CONTENT));
		final Window dialogWindow = dialog.getWindow();
		// LEFT|BOTTOM gravity with zero offsets pins the window to the bottom-left corner.
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0; // 新位置X坐标
		lp.y = 0; // 新位置Y坐标
		dialogWindow.setAttributes(lp);
		dialog.show();
		
		LinearLayout ll_qq = (LinearLayout) view.findViewById(R.id.ll_theme_share_to_qq);
		LinearLayout ll_qzone = (LinearLayout) view.findViewById(R.id.ll_theme_share_to_qzone);
		LinearLayout ll_wechat = (LinearLayout) view.findViewById(R.id.ll_theme_share_to_wechat);
		LinearLayout ll_wechatmoments = (LinearLayout) view.findViewById(R.id.ll_theme_share_to_wechatmoments);
		LinearLayout ll_hall = (LinearLayout) view.findViewById(R.id.ll_theme_share_to_hall);
		LinearLayout ll_group = (LinearLayout) view.findViewById(R.id.ll_theme_share_to_group);
		LinearLayout ll_copy_url = (LinearLayout) view.findViewById(R.id.ll_theme_copy_url);

		ll_qq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
				// Third-party targets are handled by `shareTheme` rather than an activity.
				shareTheme(QQ.NAME);
			}
		});
		
		ll_qzone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
				shareTheme(QZone.NAME);
			}
		});
		
		ll_wechat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
				shareTheme(Wechat.NAME);
			}
		});
		ll_wechatmoments.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
				shareTheme(WechatMoments.NAME);
			}
		});
		
		ll_hall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
				Intent intent = new Intent(context,ThemeShareToActivity.class);
				intent.putExtra("themeBeads", themeBeads);
				// Sends `SHARE_TO_HALL` (1) as the "shareType" extra alongside the theme; the
				// group button below opens a different activity and sends no share type.
				intent.putExtra("shareType", ShareType.SHARE_TO_HALL);
				context.startActivity(intent);
			}
		});
		
		ll_group.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
				Intent intent = new Intent(context, ThemeShareGroupListActivity.class);
				intent.putExtra("themeBeads", themeBeads);
				context.startActivity(intent);
			}
		});
		
		ll_copy_url.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (titleUrl != null) {
					// Puts the link on the clipboard through `CommomUtils`, then confirms with a
					// short toast.
					CommomUtils.setCopyText(context, titleUrl);
					ToastUtils.showShot(context, "链接已经复制到剪贴板");
				}
			}
		});
	}

	/**
	 * Fills platform-specific share params and starts the share. Without a theme it shares
	 * nothing.
	 */
	private void shareTheme(String platformName) {
		// The params below all read theme fields, so a missing theme ends the share silently.
		if (themeBeads == null) {
			return;
		}
		Platform.ShareParams sp = new Platform.ShareParams();
		// Replaces a null name with "" on the shared `themeBeads` object itself, so later intents
		// see the change too; otherwise concatenation would produce titles such as "【null】".
		if (themeBeads.themeActName == null) {
			themeBeads.themeActName = "";
		}
		String theme_des = context.getResources().getString(R.string.share_theme_des);
		String imageUrl = "http://img.example/putixin/images/theme_sh_icon.png";
		// QQ takes a title, title link, text and image; QZone takes the same plus `setUrl`; WeChat
		// sends a webpage share with URL but no title link; Moments replaces the title with a
		// sentence wrapping the theme name and leaves the text empty.
		if (QQ.NAME.equals(platformName)) {
			sp.setTitle(themeBeads.themeActName);
			sp.setTitleUrl(titleUrl);
			sp.setText(theme_des);
			sp.setImageUrl(imageUrl);
		} else if (QZone.NAME.equals(platformName)) {
			sp.setTitle(themeBeads.themeActName);
			sp.setTitleUrl(titleUrl);
			sp.setText(theme_des);
			sp.setImageUrl(imageUrl);
			sp.setUrl(titleUrl);
		} else if (Wechat.NAME.equals(platformName)) {
			sp.setShareType(Platform.SHARE_WEBPAGE);
			sp.setTitle(themeBeads.themeActName);
			sp.setText(theme_des);
			sp.setImageUrl(imageUrl);
			sp.setUrl(titleUrl);
		} else if (WechatMoments.NAME.equals(platformName)) {
			sp.setShareType(Platform.SHARE_WEBPAGE);
			String title = "我刚刚参与了【" + themeBeads.themeActName +"】活动，邀您一同参与。马上点击>>>";
			sp.setTitle(title);
			sp.setText("");
			sp.setImageUrl(imageUrl);
			sp.setUrl(titleUrl);
		}
		// Looks up the platform by the same name used to pick the params. The listener only prints
		// the outcome to standard output, so the user sees no result message.
		Platform platform = ShareSDK.getPlatform(platformName);
		platform.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				System.out.println("分享失败");
			}

			@Override
			public void onComplete(Platform platform, int arg1,
					HashMap<String, Object> arg2) {
				System.out.println("分享成功");
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				System.out.println("分享取消");
			}
		});
		platform.share(sp);
	}
	
	/**
	 * Integer codes sent in the "shareType" intent extra; the hall button sends 1.
	 */
	public static class ShareType {
		//大厅pk
		public static final int SHARE_TO_HALL = 1;
		//群组
		public static final int SHARE_TO_GROUP = 2;
	}
}
