/*
 * Asks for a recipient name and a wish text, prefilled from SharedPreferences, and shows itself
 * from the constructor. A valid confirm saves both values and calls onSure. If a ShareParam was
 * supplied through setShareParam, the confirm also posts to the server to get a share ID and link.
 * It then opens OnekeyShare with content tuned per platform. When a share completes, it reports
 * the channel back to the server and shows point toasts. The network steps run asynchronously
 * after the dialog has already been dismissed, and they depend on the shared sp and wishContent
 * fields.
 */
package com.norribex.buddhaheart.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.entiy.ShareParam;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.LogCat;
import com.norribex.buddhaheart.utils.ScreenUtil;
import com.norribex.buddhaheart.utils.SharedConfig;
import com.norribex.buddhaheart.utils.ToastTools;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.foyue.R;
import com.norribex.ptx.utils.MyUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class ShareDialog {
	private Context context;
	private Dialog dialog;
	private TextView tv_share_type;
	private EditText et_share_dialog;
	private EditText et_share_content_dialog;
	private Button bt_cancel;
	private Button bt_sure;
	private OnCallBack onCallBack;
	private SharedPreferences shared;
	private String shareWho;
	private String wishContent;
	/**
	 * Stays null unless setShareParam is called; with null, confirm only saves the text and calls
	 * back, with no network request or share.
	 */
	private ShareParam sp;

	@SuppressLint("InflateParams")
	public ShareDialog(Context context) {
		this.context = context;
		shared = new SharedConfig(context).GetConfig();
		// Both keys default to the empty string, so the fields start blank the first time the
		// dialog is shown.
		shareWho = shared.getString("shareWho", "");
		wishContent = shared.getString("wishContent", "");
		View view = LayoutInflater.from(context).inflate(R.layout.share_dialog,
				null);
		LinearLayout ll_share_dialog = (LinearLayout) view
				.findViewById(R.id.ll_share_dialog);
		LinearLayout ll_button_hight = (LinearLayout) view
				.findViewById(R.id.ll_button_hight_share_dialog);
		// Fixes the dialog body at 300dp wide and the button row at 25dp high, converted to pixels
		// for this screen.
		int width = ScreenUtil.dip2px(context, 300);
		ll_share_dialog.setLayoutParams(new LinearLayout.LayoutParams(width,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		int buttonHight = ScreenUtil.dip2px(context, 25);
		ll_button_hight.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, buttonHight));
		tv_share_type = (TextView) view.findViewById(R.id.tv_share_type);
		et_share_dialog = (EditText) view.findViewById(R.id.et_share_dialog);
		et_share_content_dialog = (EditText) view
				.findViewById(R.id.et_share_content_dialog);
		bt_cancel = (Button) view.findViewById(R.id.bt_cancel_share_dialog);
		bt_sure = (Button) view.findViewById(R.id.bt_sure_share_dialog);
		et_share_dialog.setText(shareWho);
		et_share_content_dialog.setText(wishContent);
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		bt_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		bt_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(et_share_dialog.getText())) {
					ToastUtils.showShot(context, "某人姓名不能为空");
				} else {
					shareWho = ToastUtils.getText(et_share_dialog);
					// The limit counts Java chars: a 7-character name is rejected, a 6-character
					// one passes, and the dialog stays open so the user can edit.
					if (shareWho.length() > 6) {
						ToastUtils.showShot(context, "最多输入6个字");
					} else {
						wishContent = ToastUtils
								.getText(et_share_content_dialog);
						if (wishContent.length() > 200) {
							ToastUtils.showShot(context, "最多输入200个字");
						} else {
							// The values are saved before the network call, so the next dialog is
							// prefilled with them even if sharing later fails.
							SharedPreferences.Editor editor = shared.edit();
							editor.putString("shareWho", shareWho);
							editor.putString("wishContent", wishContent);
							editor.commit();
							// sp is updated in place with the new wish and recipient, which
							// getPtxHuixiangPrior then reads as the accepter.
							if (sp != null) {
								sp.setWishContent(wishContent);
								sp.setAccepter(shareWho);
								getPtxHuixiangPrior();
							}
							// onSure and dismiss run right after the request is started, so the
							// callback does not wait for the link or the share to finish.
							if (onCallBack != null) {
								onCallBack.onSure();
							}
							dialog.dismiss();
						}
					}
				}
			}

		});
		dialog.show();
	}

	/**
	 * 获取回向链接
	 */
	private void getPtxHuixiangPrior() {
		// With no network, only a toast is shown; the text has already been saved and onSure still
		// runs in the caller.
		if (!ConnUtils.isHasNet(context)) {
			ToastUtils.showShotNoInet(context);
		} else {
			// Sends the task code, the recipient from sp, the wish text field and the user's
			// norribexID as one JSON string in the "params" form field.
			User user = MyUtils.getUser(context);
			HashMap<String,String> map = new HashMap<String, String>();
			map.put("taskCode", sp.getTaskCode());
			map.put("accepter", sp.getAccepter());
			map.put("contents", wishContent);
			map.put("norribexID", user.getNorribexID());

			String targetUrl = "http://api.example:9001/ptxHuixiangPrior.do";
			String json = JsonUtils.getJSONObject(map);
			RequestParams rp = new RequestParams("params", json);
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(targetUrl, rp, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					LogCat.print("获取回向链接=" + response);
					try {
						int result = response.getInt("result");
						// A positive result is both the success flag and the share ID, so 42
						// becomes shareID "42" and the sharing UI opens. Result -1 shows a failure
						// toast, and 0 or any other negative value is silently ignored.
						if (result > 0) {
							String huiXiangUrl = response
									.getString("huiXiangUrl");
							String shareID = String.valueOf(result);
							sp.shareID = shareID;
							sp.setTitleUrl(huiXiangUrl);
							huixiang();
						} else if (result == -1) {
							ToastUtils.showShot(context, "操作失败！");
						}
					} catch (Exception e) {
						LogCat.print("分享日志："+e.getMessage());
					}
					// Only the JSONObject success overload is overridden, so other responses get
					// the handler's default behaviour.
					super.onSuccess(statusCode, headers, response);
				}

			});

		}
	}

	/**
	 * Opens the sharing UI with the title, link, text and image from sp, and uses the link as both
	 * the title URL and the page URL.
	 */
	private void huixiang() {
		// 分享开始
		if (sp != null) {
			OnekeyShare oks = new OnekeyShare();
			oks.setTitle(sp.getTitle());
			oks.setTitleUrl(sp.getTitleUrl()); // 标题的超链接
			oks.setText(sp.getTitleContent());
			oks.setImageUrl(sp.getImageUrl()); // 网络图片的url
			oks.setUrl(sp.getTitleUrl()); // 网友点进链接后，可以看到分享的详情
			oks.setSilent(true);

			oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

				@Override
				public void onShare(Platform platform,
						Platform.ShareParams paramsToShare) {
					// QQ and QZone get a fixed title, Wechat gets sp's title, and WechatMoments
					// uses the content text as its title. Any other platform keeps the values set
					// on oks above.
					String name = platform.getName();
					if (QQ.NAME.equals(name) || QZone.NAME.equals(name)) {
						paramsToShare.setTitle("菩提心-功德回向");
						paramsToShare.setTitleUrl(sp.getTitleUrl());
						paramsToShare.setText(sp.getTitleContent());
						paramsToShare.setImageUrl(sp.getImageUrl());
						paramsToShare.setUrl(sp.getTitleUrl());
					} else if (Wechat.NAME.equals(name)) {
						paramsToShare.setTitle(sp.getTitle());
						paramsToShare.setTitleUrl(sp.getTitleUrl());
						paramsToShare.setText(sp.getTitleContent());
						paramsToShare.setImageUrl(sp.getImageUrl());
						paramsToShare.setUrl(sp.getTitleUrl());
					} else if (WechatMoments.NAME.equals(name)) {
						paramsToShare.setTitle(sp.getTitleContent());
						paramsToShare.setTitleUrl(sp.getTitleUrl());
						paramsToShare.setText(sp.getTitleContent());
						paramsToShare.setImageUrl(sp.getImageUrl());
						paramsToShare.setUrl(sp.getTitleUrl());
					}
				}
			});

			oks.setCallback(new PlatformActionListener() {

				@Override
				public void onError(Platform platform, int action, Throwable throwable) {
					LogCat.print("分享失败");
				}

				@Override
				public void onComplete(Platform platform, int action,
						HashMap<String, Object> result) {
					LogCat.print("------分享成功");
					// Only a completed share is confirmed with the server; errors and
					// cancellations are just logged.
					huiXiangConfirm(platform, sp);

				}

				@Override
				public void onCancel(Platform platform, int action) {
					LogCat.print("分享取消");
				}
			});
			oks.show(context);
		}

	}

	/**
	 * The sp parameter is the same object as the field, passed in from huixiang.
	 */
	private void huiXiangConfirm(Platform platform, ShareParam sp) {
		String name = platform.getName();
		// Channel codes sent to the server: QQ 6, QZone 5, Wechat 2, WechatMoments 1. Any other
		// platform leaves shareChannel at whatever value it already had.
		if (QQ.NAME.equals(name)) {
			sp.shareChannel = 6;
		} else if (QZone.NAME.equals(name)) {
			sp.shareChannel = 5;
		} else if (Wechat.NAME.equals(name)) {
			sp.shareChannel = 2;
		} else if (WechatMoments.NAME.equals(name)) {
			sp.shareChannel = 1;
		}

		// Created on the thread running onComplete and bound to that thread's Looper; it is handed
		// to ToastTools for the point toasts.
		final Handler handler = new Handler();
		User user = MyUtils.getUser(context);
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("ptxShareID", sp.shareID);
		map.put("norribexID", user.getNorribexID());
		map.put("shareChannel", new StringBuilder().append(sp.shareChannel)
				.toString());

		// Unlike the earlier POST, this uses JsonUtils.getJson and encodes the request into the
		// URL through getPtxUrl for a GET.
		String json = JsonUtils.getJson(map);
		String methodName = "ptxHuiXiangConfirm.do";
		// 获取url
		String targetUrl = JsonUtils.getPtxUrl(methodName, json);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(targetUrl, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				LogCat.print("回向确认=" + response);
				try {
					int result = response.getInt("result");
					// Here 0 means success, unlike the earlier call where a positive result did;
					// only then are both point values read and shown.
					if (result == 0) {
						int integral = response.getInt("integral");
						int adwardIntegral = response.getInt("adwardIntegral");
						ToastTools.toast(context, handler, integral);
						ToastTools.toastAdwardIntegral(context, handler,
								adwardIntegral);
					}
				} catch (Exception e) {
					LogCat.print("分享日志："+e.getMessage());
				}
				super.onSuccess(statusCode, headers, response);
			}

		});
	}

	/**
	 * Runs after the constructor has already shown the dialog, so this and the other setters
	 * change a dialog that is visible.
	 */
	public void setShareType(String message) {
		tv_share_type.setText(message);
	}

	/**
	 * Must be called before the user confirms for the link request and sharing to happen.
	 */
	public void setShareParam(ShareParam sp) {
		this.sp = sp;
	}

	public void setCancelable(boolean b) {
		dialog.setCancelable(b);
	}

	public void setCancelTouchOut(boolean b) {
		dialog.setCanceledOnTouchOutside(b);
	}

	public void setSureText(String message) {
		bt_sure.setText(message);
	}

	public void setCancelText(String message) {
		bt_cancel.setText(message);
	}

	public void setOnCallBack(OnCallBack onCallBack) {
		this.onCallBack = onCallBack;
	}

	public interface OnCallBack {
		void onSure();
	}

}
