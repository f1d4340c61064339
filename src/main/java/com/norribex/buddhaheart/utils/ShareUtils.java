/*
 * Builds and shows share sheets for apps, articles, communities, lamps, images, music, holiday
 * practice and special activities, using OnekeyShare to tailor the title, text, links and image
 * for QQ, QZone, Wechat and WechatMoments. Each public entry point either takes a ShareParam
 * directly or builds one from a domain object, then configures a sheet and shows it with the
 * stored context. When a platform reports completion, the listener reports the share to the
 * server. Most paths go through addPtxShareLog, which tags the share with a task code and channel
 * and toasts any reward. Special-activity shares instead call ptxAddPtxShareSpecial, which passes
 * its result to the listener set by setOnShareListener, and holiday shares call getOtherReward.
 */
package com.norribex.buddhaheart.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.connection.MsgConn;
import com.norribex.buddhaheart.connection.RecomConn;
import com.norribex.buddhaheart.entiy.Article;
import com.norribex.buddhaheart.entiy.ArticleImage;
import com.norribex.buddhaheart.entiy.Light;
import com.norribex.buddhaheart.entiy.ShareParam;
import com.norribex.buddhaheart.entiy.ShareResult;
import com.norribex.buddhaheart.entiy.SongEntity;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.interfaces.GetResultListener;
import com.norribex.buddhaheart.interfaces.GetShareInfoListener;
import com.norribex.foyue.R;
import com.norribex.ptx.entiy.GroupInfo;
import com.norribex.ptx.goodarticle.ArticleConn;
import com.norribex.ptx.utils.MyUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class ShareUtils {
	public static String SHARE_APPKEY = "YOUR_SHARESDK_APPKEY";

	/**
	 * Used to show every sheet, decode resources, show toasts and send broadcasts from network
	 * callbacks, so it has to stay usable until those callbacks arrive.
	 */
	private Context context;
	/**
	 * Read only by ptxAddPtxShareSpecial; while it is null, a successful special-activity result
	 * is dropped without notice.
	 */
	private OnShareListener onShareListener;

	public ShareUtils(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 分享
	 * 
	 * @param sp
	 */
	public void share(final ShareParam sp) {
		OnekeyShare oks = new OnekeyShare();
		oks.setSilent(true);
		// These sheet-level values are overwritten per platform by the customize callback below,
		// so they only reach platforms that none of its branches match.
		setShareParams(oks, sp);

		// Runs once for the chosen platform before sending. The branches differ only in the title:
		// QQ and QZone get an empty title, Wechat gets sp.getTitle(), and WechatMoments uses the
		// title content as its title.
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			public void onShare(Platform platform, ShareParams paramsToShare) {
				String name = platform.getName();
				if (QQ.NAME.equals(name) || QZone.NAME.equals(name)) {
					paramsToShare.setTitle("");
					paramsToShare.setTitleUrl(sp.getTitleUrl()); // 标题的超链接
					paramsToShare.setText(sp.getTitleContent()); // 分享文本
					paramsToShare.setImageUrl(sp.getImageUrl()); // 分享图片
					paramsToShare.setUrl(sp.getTitleUrl());
				} else if (Wechat.NAME.equals(name)) {
					paramsToShare.setTitle(sp.getTitle());
					paramsToShare.setTitleUrl(sp.getTitleUrl()); // 标题的超链接
					paramsToShare.setText(sp.getTitleContent()); // 分享文本
					paramsToShare.setImageUrl(sp.getImageUrl()); // 分享图片
					paramsToShare.setUrl(sp.getTitleUrl());
				} else if (WechatMoments.NAME.equals(name)) {
					paramsToShare.setTitle(sp.getTitleContent());
					paramsToShare.setTitleUrl(sp.getTitleUrl()); // 标题的超链接
					paramsToShare.setText(sp.getTitleContent()); // 分享文本
					paramsToShare.setImageUrl(sp.getImageUrl()); // 分享图片
					paramsToShare.setUrl(sp.getTitleUrl());
				}
			}
		});

		// Only onComplete does more than log: it records the share for the platform that completed
		// it.
		oks.setCallback(new PlatformActionListener() {
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				LogCat.print("分享失败");
			}

			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				LogCat.print("------分享成功");
				addPtxShareLog(arg0, sp);
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				LogCat.print("分享取消");
			}
		});
		oks.show(context);
	}

	/**
	 * 分享APP
	 * 
	 * @param sp
	 */
	public void shareApp(final ShareParam sp) {
		OnekeyShare oks = new OnekeyShare();
		oks.setSilent(true);
		setShareParams(oks, sp);

		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			public void onShare(Platform platform, ShareParams paramsToShare) {
				String name = platform.getName();
				if (QQ.NAME.equals(name) || QZone.NAME.equals(name)) {
					paramsToShare.setTitle("");
					paramsToShare.setTitleUrl(sp.getTitleUrl()); // 标题的超链接
					paramsToShare.setText(sp.getTitleContent()); // 分享文本
					paramsToShare.setImageUrl(sp.getImageUrl()); // 分享图片
					paramsToShare.setUrl(sp.getTitleUrl());
				} else if (Wechat.NAME.equals(name)) {
					// Unlike share(), Wechat also gets an empty title here; the other platforms
					// are filled exactly as in share().
					paramsToShare.setTitle("");
					paramsToShare.setTitleUrl(sp.getTitleUrl()); // 标题的超链接
					paramsToShare.setText(sp.getTitleContent()); // 分享文本
					paramsToShare.setImageUrl(sp.getImageUrl()); // 分享图片
					paramsToShare.setUrl(sp.getTitleUrl());
				} else if (WechatMoments.NAME.equals(name)) {
					paramsToShare.setTitle(sp.getTitleContent());
					paramsToShare.setTitleUrl(sp.getTitleUrl()); // 标题的超链接
					paramsToShare.setText(sp.getTitleContent()); // 分享文本
					paramsToShare.setImageUrl(sp.getImageUrl()); // 分享图片
					paramsToShare.setUrl(sp.getTitleUrl());
				}
			}
		});

		oks.setCallback(new PlatformActionListener() {
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				LogCat.print("分享失败");
			}

			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				LogCat.print("------分享成功");
				addPtxShareLog(arg0, sp);
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				LogCat.print("分享取消");
			}
		});
		oks.show(context);
	}

	/**
	 * 给oks注入参数
	 * 
	 * @param oks
	 * @param sp
	 */
	private void setShareParams(OnekeyShare oks, ShareParam sp) {
		// With a null sp, every field falls back to the fixed site title, address and logo, and
		// the text repeats the title. Otherwise the title URL is reused as the plain URL.
		String defaultTitle = "示例站点";
		String defaultTitleUrl = "http://www.appsite.example/";
		String defaultTitleContent = defaultTitle;
		String defaultImageUrl = "http://img10.appsite.example/cp/putixin_logo.png";
		if (sp == null) {
			oks.setTitle(defaultTitle);
			oks.setTitleUrl(defaultTitleUrl);
			oks.setText(defaultTitleContent);
			oks.setImageUrl(defaultImageUrl);
			oks.setUrl(defaultTitleUrl);
		} else {
			oks.setTitle(sp.getTitle());
			oks.setTitleUrl(sp.getTitleUrl());
			oks.setText(sp.getTitleContent());
			oks.setImageUrl(sp.getImageUrl());
			oks.setUrl(sp.getTitleUrl());
		}
	}


	/**
	 * 假期修行
	 * 
	 * @param sp
	 * @param messageID
	 *            messageID为空不求奖励
	 * @param handler
	 */
	public void shareHoliday(ShareParam sp, final String messageID,
			final Handler handler) {
		// The text is always the empty defaultTitleContent, even when sp is given. No customize
		// callback is set, so the same sheet values go to every platform.
		String defaultTitle = "示例站点";
		String defaultTitleUrl = "http://www.appsite.example/";
		String defaultTitleContent = "";
		String defaultImageUrl = "http://img10.appsite.example/cp/putixin_logo.png";

		OnekeyShare oks = new OnekeyShare();
		oks.setSilent(true);
		if (sp == null) {
			oks.setTitle(defaultTitle);
			oks.setTitleUrl(defaultTitleUrl);
			oks.setText(defaultTitleContent);
			oks.setImageUrl(defaultImageUrl);
			oks.setUrl(defaultTitleUrl);
		} else {
			oks.setTitle(sp.getTitle());
			oks.setTitleUrl(sp.getTitleUrl());
			oks.setText(defaultTitleContent);
			oks.setImageUrl(sp.getImageUrl());
			oks.setUrl(sp.getTitleUrl());
		}

		oks.setCallback(new PlatformActionListener() {
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				LogCat.print("分享失败");
			}

			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				LogCat.print("------分享成功");
				// A null messageID means no reward is requested; the handler is only needed on the
				// reward path.
				if (messageID != null) {
					getOtherReward(handler, messageID);
				}
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				LogCat.print("分享取消");
			}
		});
		oks.show(context);
	}

	/**
	 * 用户获取其他奖励，用于假期修行
	 * 
	 * @param handler
	 * @param messageID
	 */
	private void getOtherReward(final Handler handler, final String messageID) {
		// Sends the user's key, login ID, ID, the fixed otherWay value "10" and the message ID as
		// JSON inside the request URL built by JsonUtils.getPtxUrl. The request runs through
		// ConnectionSend, started by ToastUtils.startThread.
		User user = UserManager.getUserManager().getUser();
		String userLoginID = MyUtils.getUserLoginID(context);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("secretKey", user.getSecretKey());
		map.put("userLoginID", userLoginID);
		map.put("norribexID", user.getNorribexID());
		map.put("otherWay", "10");
		map.put("messageID", messageID);
		String json = JsonUtils.getJson(map);
		String methodName = "ptxGetOtherRewardByID.do";
		final String targetUrl = JsonUtils.getPtxUrl(methodName, json);

		ConnectionSend conn = new ConnectionSend(targetUrl);
		ToastUtils.startThread(context, conn);
		conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {
			// Kept as a field so the Runnable posted below can read the text after onReturnJson
			// has built it.
			private String message;

			@Override
			public void onReturnJson(JSONObject result) {
				try {
					int resultCode = result.getInt("result");

					// On result 0 the reward is announced: for example, prayMoney 5 and integral
					// 10 give "恭喜您获得5祈福币，10修行值". The toast is posted through the caller's handler
					// rather than shown directly.
					if (resultCode == 0) {
						int prayMoney = result.getInt("prayMoney");
						int integral = result.getInt("integral");
						message = "恭喜您获得" + prayMoney + "祈福币，" + integral
								+ "修行值";

						// 奖励轻提醒奖励
						int adwardIntegral = result.getInt("adwardIntegral");

						handler.post(new Runnable() {

							@Override
							public void run() {
								ToastUtils.showLong(context, message);
							}
						});

						// 提醒奖励
						ToastTools.toastAdwardIntegral(context, handler,
								adwardIntegral);
					} else if (resultCode == -9) {
						GotoUtils.popReLogin(ShareUtils.this.context, handler);
					}

				} catch (Exception e) {
					LogCat.print("用户获取其他奖励出错：" + e.getMessage());
				}

			}
		});
	}

	/**
	 * 分享文章
	 * 
	 * @param sp
	 */
	public void shareArticle(final ShareParam sp) {
		OnekeyShare oks = new OnekeyShare();

		// The copy-link button is added before anything else. This path never calls
		// setShareParams, so the sheet-level fields stay unset and all content comes from the
		// callback.
		setCopyUrlButton(oks, sp);

		oks.setSilent(true);
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			public void onShare(Platform platform, ShareParams paramsToShare) {
				String name = platform.getName();
				if (QQ.NAME.equals(name) || QZone.NAME.equals(name)) {
					paramsToShare.setTitle("");
					paramsToShare.setTitleUrl(sp.getTitleUrl()); // 标题的超链接
					paramsToShare.setText(sp.getTitleContent()); // 分享文本
					paramsToShare.setImageUrl(sp.getImageUrl()); // 分享图片
					paramsToShare.setUrl(sp.getTitleUrl());
				} else if (Wechat.NAME.equals(name)) {
					// Both Wechat branches force SHARE_WEBPAGE and skip setTitleUrl, so the page
					// address travels only through setUrl.
					paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
					paramsToShare.setTitle(sp.getTitle());
					paramsToShare.setText(sp.getTitleContent()); // 分享文本
					paramsToShare.setImageUrl(sp.getImageUrl()); // 分享图片
					paramsToShare.setUrl(sp.getTitleUrl());
				} else if (WechatMoments.NAME.equals(name)) {
					paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
					paramsToShare.setTitle(sp.getTitleContent());
					paramsToShare.setText(sp.getTitleContent()); // 分享文本
					paramsToShare.setImageUrl(sp.getImageUrl()); // 分享图片
					paramsToShare.setUrl(sp.getTitleUrl());
				}
			}
		});

		oks.setCallback(new PlatformActionListener() {
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				LogCat.print("分享失败");
			}

			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				// 任务z07只更新文章分享数，其他任务记录分享日志
				if ("z07".equals(sp.getTaskCode())) {
					ArticleConn.uptArticleExtend(context, sp.articleID,
							ArticleConn.OptType.SHARE,
							new GetResultListener() {

								@Override
								public void onSuccess(int result) {
									Intent intent = new Intent();
									intent.setAction("action.update_article_share_num");
									String articleID = sp.articleID;
									if (articleID != null) {
										intent.putExtra("articleID", articleID);
									}
									context.sendBroadcast(intent);
								}

								@Override
								public void onGetResult(JSONObject json) {
								}

								@Override
								public void onFails(int result) {
								}
							});
				} else {
					addPtxShareLog(arg0, sp);
				}

				LogCat.print("------分享成功");
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				LogCat.print("分享取消");
			}
		});
		oks.show(context);
	}

	/**
	 * 设置复制链接按钮
	 * 
	 * @param oks
	 * @param sp
	 */
	private void setCopyUrlButton(final OnekeyShare oks, final ShareParam sp) {
		// Registers an extra sheet button with the copy icon. A click copies sp's title URL to the
		// clipboard, shows a toast and closes the sheet through oks.finish(). When the URL is
		// null, the click does nothing and the sheet stays open.
		Bitmap enableLogo = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.logo_copy_url_icon);
		String label = "复制链接";
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				// 复制链接到剪贴板
				String url = sp.getTitleUrl();
				if (url != null) {
					CommomUtils.setCopyText(context, url);
					ToastUtils.showShot(context, "链接已经复制到剪贴板");
					oks.finish();
				}
			}
		};
		oks.setCustomerLogo(enableLogo, label, listener);
	}

	/**
	 * 分享专题活动
	 * 
	 * @param sp
	 */
	public void shareSpecialActivi(final ShareParam sp) {
		// Fills in content exactly as share() does. On completion it ignores which platform was
		// used and reports only sp.shareType, with no share log.
		OnekeyShare oks = new OnekeyShare();
		oks.setSilent(true);
		setShareParams(oks, sp);

		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			public void onShare(Platform platform, ShareParams paramsToShare) {
				String name = platform.getName();
				if (QQ.NAME.equals(name) || QZone.NAME.equals(name)) {
					paramsToShare.setTitle("");
					paramsToShare.setTitleUrl(sp.getTitleUrl()); // 标题的超链接
					paramsToShare.setText(sp.getTitleContent()); // 分享文本
					paramsToShare.setImageUrl(sp.getImageUrl()); // 分享图片
					paramsToShare.setUrl(sp.getTitleUrl());
				} else if (Wechat.NAME.equals(name)) {
					paramsToShare.setTitle(sp.getTitle());
					paramsToShare.setTitleUrl(sp.getTitleUrl()); // 标题的超链接
					paramsToShare.setText(sp.getTitleContent()); // 分享文本
					paramsToShare.setImageUrl(sp.getImageUrl()); // 分享图片
					paramsToShare.setUrl(sp.getTitleUrl());
				} else if (WechatMoments.NAME.equals(name)) {
					paramsToShare.setTitle(sp.getTitleContent());
					paramsToShare.setTitleUrl(sp.getTitleUrl()); // 标题的超链接
					paramsToShare.setText(sp.getTitleContent()); // 分享文本
					paramsToShare.setImageUrl(sp.getImageUrl()); // 分享图片
					paramsToShare.setUrl(sp.getTitleUrl());
				}
			}
		});

		oks.setCallback(new PlatformActionListener() {
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				LogCat.print("分享失败");
			}

			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				ptxAddPtxShareSpecial(sp.shareType);
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				LogCat.print("分享取消");
			}
		});
		oks.show(context);
	}

	/**
	 * 添加普提心用户特殊活动分享
	 * 
	 * @param shareType
	 */
	private void ptxAddPtxShareSpecial(String shareType) {
		// Sends the user ID and share type as an HTTP GET through AsyncHttpClient.
		User user = UserManager.getUserManager().getUser();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("norribexID", user.getNorribexID());
		map.put("shareType", shareType);
		String json = JsonUtils.getJson(map);
		String methodName = "ptxAddPtxShareSpecial.do";
		String targetUrl = JsonUtils.getPtxUrl(methodName, json);

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(targetUrl, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject result) {
				try {
					int resultCode = result.getInt("result");
					// Result 0 wraps prayMoney (read as a string), integral and adwardIntegral in
					// a ShareResult for the listener. Codes -1, -2 and -3 each show their own
					// toast, and any other code is ignored.
					if (resultCode == 0) {
						String prayMoney = result.getString("prayMoney");
						int integral = result.getInt("integral");
						int adwardIntegral = result.getInt("adwardIntegral");
						ShareResult sr = new ShareResult(prayMoney, integral,
								adwardIntegral);
						if (onShareListener != null) {
							onShareListener.onSuccess(sr);
						}

					} else if (resultCode == -1) {
						ToastUtils.showShot(context, "操作失败");
					} else if (resultCode == -2) {
						ToastUtils.showShot(context, "已经分享");
					} else if (resultCode == -3) {
						ToastUtils.showShot(context, "活动已经结束");
					}
				} catch (Exception e) {
					LogCat.print("添加菩提心用户特殊活动分享出错：" + e.getMessage());
				}
				// The superclass handler runs after the result has been handled, including when
				// parsing failed.
				super.onSuccess(statusCode, headers, result);
			}
		});
	}

	/**
	 * 分享社区
	 * 
	 * @param group
	 */
	public void shareGroup(GroupInfo group) {
		// Nothing happens unless both the group and the current user exist. The title is the group
		// name plus "社区", and the task code z03 with the group ID as accepter identifies the share
		// in the log.
		User user = UserManager.getUserManager().getUser();
		if (group != null && user != null) {
			String groupName = group.getGroupName();
			String title = groupName + "社区";
			String titleContent = "";
			String imageUrl = group.getGroupImgUrl();
			String introduct = group.getGroupIntro();

			String uidParam = "uid=" + user.getNorribexID();
			String gidParam = "&gid=" + group.getGroupID();
			String url = "http://ptx.appsite.example/putixin/SheQu.htm?ly=18&" + uidParam + gidParam;
			url = url.trim();

			if (introduct != null) {
				// Introductions are cut to 50 characters: an 80-character text keeps its first 50,
				// one of 1 to 50 is used whole, and a null or empty one leaves the text as "".
				if (introduct.length() > 0 && introduct.length() <= 50) {
					titleContent = introduct;
				} else if (introduct.length() > 50) {
					titleContent = introduct.substring(0, 50);
				}
			}
			// Groups without an image fall back to the site logo.
			if (StringUtils.isNull(imageUrl)) {
				imageUrl = "http://img10.appsite.example/cp/putixin_logo.png";
			}

			ShareParam sp = new ShareParam(title, url, titleContent, imageUrl);
			sp.setTaskCode("z03");
			sp.setAccepter(group.getGroupID());
			sp.setWishContent("");
			shareCommunity(sp);
		}
	}

	/**
	 * 分享社区
	 * 
	 * @param sp
	 */
	private void shareCommunity(final ShareParam sp) {
		OnekeyShare oks = new OnekeyShare();

		// Fills in content like share(), but with a copy-link button, and QQ and QZone keep the
		// real title instead of an empty one.
		setCopyUrlButton(oks, sp);

		oks.setSilent(true);
		setShareParams(oks, sp);

		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			public void onShare(Platform platform, ShareParams paramsToShare) {
				String name = platform.getName();
				if (QQ.NAME.equals(name) || QZone.NAME.equals(name)) {
					paramsToShare.setTitle(sp.getTitle());
					paramsToShare.setTitleUrl(sp.getTitleUrl()); // 标题的超链接
					paramsToShare.setText(sp.getTitleContent()); // 分享文本
					paramsToShare.setImageUrl(sp.getImageUrl()); // 分享图片
					paramsToShare.setUrl(sp.getTitleUrl());
				} else if (Wechat.NAME.equals(name)) {
					paramsToShare.setTitle(sp.getTitle());
					paramsToShare.setTitleUrl(sp.getTitleUrl()); // 标题的超链接
					paramsToShare.setText(sp.getTitleContent()); // 分享文本
					paramsToShare.setImageUrl(sp.getImageUrl()); // 分享图片
					paramsToShare.setUrl(sp.getTitleUrl());
				} else if (WechatMoments.NAME.equals(name)) {
					paramsToShare.setTitle(sp.getTitleContent());
					paramsToShare.setTitleUrl(sp.getTitleUrl()); // 标题的超链接
					paramsToShare.setText(sp.getTitleContent()); // 分享文本
					paramsToShare.setImageUrl(sp.getImageUrl()); // 分享图片
					paramsToShare.setUrl(sp.getTitleUrl());
				}
			}
		});

		oks.setCallback(new PlatformActionListener() {
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				LogCat.print("分享失败");
			}

			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				addPtxShareLog(arg0, sp);
				LogCat.print("------分享成功");
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				LogCat.print("分享取消");
			}
		});
		oks.show(context);
	}

	/**
	 * 分享祈福
	 * 
	 * @param light
	 */
	public void shareLight(Light light) {
		// Nothing happens unless both the lamp and the current user exist. The page URL carries
		// ly=18, the user ID and the lamp ID.
		User user = UserManager.getUserManager().getUser();
		if (light != null && user != null) {
			String title = "菩提心灯";
			String titleContent = "";
			String imageUrl = "http://img1.appsite.example/putixin/material/share_light.png";
			String wish = light.getWishContent();

			String output = "ly=18";
			String uidParam = "uid=" + user.getNorribexID();
			String idParam = "&id=" + light.getUserLampID();
			String url = "http://ptx.appsite.example/putixin/light.htm?" + output + "&" + uidParam + idParam;
			url = url.trim();

			// A non-empty wish becomes both title and text, cut to 50 characters, so a
			// 120-character wish gives its first 50 characters twice. A null or empty wish keeps
			// the title "菩提心灯" and an empty text.
			if (wish != null) {
				if (wish.length() > 0 && wish.length() <= 50) {
					title = wish;
					titleContent = wish;
				} else if (wish.length() > 50) {
					title = wish.substring(0, 50);
					titleContent = wish.substring(0, 50);
				}
			}
			ShareParam sp = new ShareParam(title, url, titleContent, imageUrl);
			// Task z04 with the lamp ID as accepter; the share itself goes through the generic
			// share().
			sp.setTaskCode("z04");
			sp.setAccepter(light.getUserLampID());
			sp.setWishContent("");
			share(sp);
		}
	}

	/**
	 * 分享文章
	 * 
	 * @param article
	 * @param dataType
	 * @param sharePosition
	 */
	public void shareArticle(final Article article, final int dataType,
			final int sharePosition) {
		// A null article is ignored, and without a network only the no-network toast is shown.
		// Otherwise the server's share info for task z02 is fetched first, and the sheet is built
		// in its callback.
		if (article != null) {
			final String articleID = article.getUserArticleID();
			if (ConnUtils.isHasNet(context)) {
				MsgConn.getShareInfo(context, "z02", articleID,
						new GetShareInfoListener() {

							@Override
							public void getShareInfo(String shareTitle,
									String shareContent, String shareIcon) {
								String title = shareTitle;
								String titleContent = shareContent;
								String imageUrl = "http://img10.appsite.example/cp/putixin_logo.png";
								// Server values win. An empty title or text falls back to the
								// article's first 50 characters, an empty icon to the article's
								// first image, and with no images the logo stays.
								if (StringUtils.isNull(title)) {
									title = getArticleContent(article);
								}
								if (StringUtils.isNull(titleContent)) {
									titleContent = getArticleContent(article);
								}
								if (StringUtils.isNull(shareIcon)) {
									ArrayList<ArticleImage> articleImageAll = article
											.getArticleImageAll();
									if (articleImageAll != null
											&& articleImageAll.size() > 0) {
										ArticleImage articleImage = articleImageAll
												.get(0);
										imageUrl = articleImage.getUrl();
									}
								} else {
									imageUrl = shareIcon;
								}

								// 获取用户
								User user = MyUtils.getUser(context);

								// 携带用户ID
								String uidParam = "uid=" + user.getNorribexID();
								// 文章ID
								String tidParam = "&tid="
										+ article.getUserArticleID();
								String url = "http://ptx.appsite.example/PuTiXin/swShow.htm?ly=18&" + uidParam
										+ tidParam;
								url = url.trim();

								ShareParam sp = new ShareParam(title, url,
										titleContent, imageUrl);
								sp.setTaskCode("z02");
								sp.setAccepter(articleID);
								sp.setWishContent("");
								// 不是-1，添加数据来源类型(分享来源的数据)
								if (dataType != -1) {
									sp.dataType = dataType;
								}
								sp.sharePosition = sharePosition;
								sp.articleID = articleID;
								// Task z02 is not z07, so completion goes through addPtxShareLog,
								// whose z02 branch broadcasts the new share count with this data
								// type, position and article ID.
								shareArticle(sp);
							}
						});
			} else {
				ToastUtils.showShotNoInet(context);
			}
		}
	}

	/**
	 * 获取文章标题/内容
	 * 
	 * @param article
	 * @return
	 */
	private String getArticleContent(Article article) {
		// Returns "" for null or empty content, the whole text when it is 1 to 50 characters long,
		// and otherwise its first 50; a 51-character text loses its last character.
		String content = "";
		String contentTxt = article.getContent();
		if (contentTxt != null) {
			if (contentTxt.length() > 0 && contentTxt.length() <= 50) {
				content = contentTxt;
			} else if (contentTxt.length() > 50) {
				content = contentTxt.substring(0, 50);
			}
		}
		return content;
	}

	/**
	 * 分享图片
	 * 
	 * @param sp
	 */
	public void shareImage(final ShareParam sp) {
		// This value is handed to setImagePath, so callers pass a file path here rather than a web
		// address.
		final String imagePath = sp.getImageUrl();

		OnekeyShare oks = new OnekeyShare();
		// QZone is hidden from the sheet even though the callback below still has a QZone branch.
		oks.addHiddenPlatform((QZone.NAME));
		oks.setSilent(true);
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, ShareParams paramsToShare) {
				String name = platform.getName();
				// QQ receives only the image path, with no title or text.
				if (QQ.NAME.equals(name)) {
					paramsToShare.setImagePath(imagePath);
				} else if (QZone.NAME.equals(name)) {
					paramsToShare.setTitle("");
					paramsToShare.setText("今日修行");
					paramsToShare.setTitleUrl(sp.getTitleUrl()); // 标题的超链接
					paramsToShare.setImagePath(imagePath);
				} else if (Wechat.NAME.equals(name)) {
					paramsToShare.setShareType(2);
					paramsToShare.setTitle("");
					paramsToShare.setText("");
					paramsToShare.setImagePath(imagePath);
				} else if (WechatMoments.NAME.equals(name)) {
					paramsToShare.setShareType(2);
					paramsToShare.setTitle("");
					paramsToShare.setText("");
					paramsToShare.setImagePath(imagePath);
				}
			}
		});

		oks.setCallback(new PlatformActionListener() {
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				LogCat.print("分享失败");
			}

			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				LogCat.print("------分享成功");
				addPtxShareLog(arg0, sp);
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				LogCat.print("分享取消");
			}
		});
		oks.show(context);
	}

	/**
	 * 分享音乐
	 * 
	 * @param song
	 */
	public void shareMusic(final SongEntity song) {
		if (song != null) {
			// A null song is ignored. The music URL returned for the song becomes the title URL,
			// and the description comes from the string resource. A failed lookup does nothing.
			RecomConn.getMusicUrl(context, song.getSongId(),
					new RecomConn.GetRecommendUrlListener() {

						@Override
						public void onSuccess(String musicUrl) {
							String shareTitle = song.getSongName();

							String shareDes = context
									.getString(R.string.share_music_description);
							String imageUrl = "http://img10.appsite.example/cp/putixin_logo.png";
							ShareParam sp = new ShareParam(shareTitle,
									musicUrl, shareDes, imageUrl);

							String loadUrl = song.getSongLoadUrl();
							// The share goes ahead only when the song has a load URL, with spaces
							// escaped: "a b.mp3" becomes "a%20b.mp3". The escaped value is used as
							// the music URL under task z05.
							if (loadUrl != null) {
								loadUrl = loadUrl.replace(" ", "%20");
								sp.musicUrl = loadUrl;

								sp.setTaskCode("z05");
								shareMusic(sp);
							}
						}

						@Override
						public void onFail(int result) {
						}
					});
		}

	}

	/**
	 * 分享音乐
	 * 
	 * @param sp
	 */
	private void shareMusic(final ShareParam sp) {
		// Each platform receives its own subset: QZone gets no music URL, while both Wechat
		// branches use share type 5 with both the music URL and the page URL.
		OnekeyShare oks = new OnekeyShare();

		oks.setSilent(true);
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			public void onShare(Platform platform, ShareParams paramsToShare) {
				String name = platform.getName();
				if (QQ.NAME.equals(name)) {
					paramsToShare.setTitle(sp.getTitle());
					paramsToShare.setText(sp.getTitleContent()); // 分享文本
					paramsToShare.setTitleUrl(sp.getTitleUrl()); // 标题的超链接
					paramsToShare.setImageUrl(sp.getImageUrl()); // 分享图片
					paramsToShare.setMusicUrl(sp.musicUrl); // 音乐URL
				} else if (QZone.NAME.equals(name)) {
					paramsToShare.setTitle(sp.getTitle());
					paramsToShare.setText(sp.getTitleContent()); // 分享文本
					paramsToShare.setTitleUrl(sp.getTitleUrl()); // 标题的超链接
					paramsToShare.setImageUrl(sp.getImageUrl()); // 分享图片
				} else if (Wechat.NAME.equals(name)) {
					paramsToShare.setShareType(5);
					paramsToShare.setTitle(sp.getTitle());
					paramsToShare.setText(sp.getTitleContent()); // 分享文本
					paramsToShare.setImageUrl(sp.getImageUrl()); // 分享图片
					paramsToShare.setMusicUrl(sp.musicUrl); // 音乐URL
					paramsToShare.setUrl(sp.getTitleUrl());
				} else if (WechatMoments.NAME.equals(name)) {
					paramsToShare.setShareType(5);
					// The title and text are joined with a newline, so "Song" and "Desc" become
					// "Song\nDesc".
					paramsToShare.setTitle(sp.getTitle() + "\n"
							+ sp.getTitleContent());
					paramsToShare.setText(sp.getTitleContent()); // 分享文本
					paramsToShare.setImageUrl(sp.getImageUrl()); // 分享图片
					paramsToShare.setMusicUrl(sp.musicUrl); // 音乐URL
					paramsToShare.setUrl(sp.getTitleUrl());
				}
			}
		});

		oks.setCallback(new PlatformActionListener() {
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				LogCat.print("分享失败");
			}

			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				LogCat.print("------分享成功");
				addPtxShareLog(arg0, sp);
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				LogCat.print("分享取消");
			}
		});
		oks.show(context);
	}

	/**
	 * 添加分享日志
	 * 
	 * @param platform
	 * @param sp
	 */
	private void addPtxShareLog(Platform platform, final ShareParam sp) {
		// Sets sp.shareChannel from the platform as QQ 6, QZone 5, Wechat 2 and WechatMoments 1;
		// any other platform leaves the existing value. Because sp is changed in place, a later
		// call with the same sp reuses it.
		System.out.println("执行添加日志");
		String name = platform.getName();
		if (QQ.NAME.equals(name)) {
			sp.shareChannel = 6;
		} else if (QZone.NAME.equals(name)) {
			sp.shareChannel = 5;
		} else if (Wechat.NAME.equals(name)) {
			sp.shareChannel = 2;
		} else if (WechatMoments.NAME.equals(name)) {
			sp.shareChannel = 1;
		}

		User user = MyUtils.getUser(context);
		// new Handler() binds to the Looper of the thread running this method, and the reward
		// toasts from the reply are posted through it.
		final Handler handler = new Handler();
		HashMap<String, String> map = new HashMap<String, String>();
		final String taskCode = sp.getTaskCode();
		String accepter = sp.getAccepter();
		String wish = sp.getWishContent();
		// Null accepter and wish are sent as empty strings so the map always carries every key.
		if (accepter == null) {
			accepter = "";
		}
		if (wish == null) {
			wish = "";
		}
		map.put("taskCode", taskCode);
		map.put("accepter", accepter);
		map.put("contents", wish);
		map.put("norribexID", user.getNorribexID());
		map.put("shareChannel", sp.shareChannel + "");
		String json = JsonUtils.getJson(map);
		String methodName = "ptxAddPtxShareEx.do";
		String targetUrl = JsonUtils.getPtxUrl(methodName, json);

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(targetUrl, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject result) {
				LogCat.print("分享回向日志=" + result);
				try {
					int resultCode = result.getInt("result");
					// Result 0 toasts the added practice value and the extra reward; other codes
					// are ignored.
					if (resultCode == 0) {
						int integral = result.getInt("integral");
						int adwardIntegral = result.getInt("adwardIntegral");

						// 添加修行值
						ToastTools.toast(context, handler, integral);

						// 提醒奖励
						ToastTools.toastAdwardIntegral(context, handler,
								adwardIntegral);
						// Only article shares broadcast the update. dataType is always included,
						// position only when it is not -1, and articleID only when known, so list
						// screens can find the row to refresh.
						if ("z02".equals(taskCode)) {
							int dataType = sp.dataType;
							int sharePosition = sp.sharePosition;
							String articleID = sp.articleID;
							Intent intent = new Intent();
							intent.setAction("action.update_article_share_num");
							intent.putExtra("dataType", dataType);
							if (sharePosition != -1) {
								intent.putExtra("position", sharePosition);
							}
							if (articleID != null) {
								intent.putExtra("articleID", articleID);
							}
							context.sendBroadcast(intent);
						}
					}
				} catch (Exception e) {
					LogCat.print("分享日志：" + e.getMessage());
				}
				super.onSuccess(statusCode, headers, result);
			}
		});
	}

	// ---------分享成功回调接口--------------

	public interface OnShareListener {
		void onSuccess(ShareResult result);
	}

	/**
	 * Replaces any earlier listener; passing null turns delivery off.
	 */
	public void setOnShareListener(OnShareListener onShareListener) {
		this.onShareListener = onShareListener;
	}
}
