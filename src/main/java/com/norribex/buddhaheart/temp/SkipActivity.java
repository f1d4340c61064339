/*
 * Routes an incoming link to an in-app screen, or to login first. onCreate reads the intent's data
 * URI. If a saved user exists, the isLogin preference is true and the user's three credential
 * fields are non-empty, it picks a target from the skipType query parameter and reads the other
 * parameters that target needs. Each successful route starts the target activity and finishes this
 * one. Each rejected parameter instead leaves this screen open with a message in tv_hint_skip.
 */
package com.norribex.buddhaheart.temp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.activity.BaseNormalActivity;
import com.norribex.buddhaheart.activity.LoginActivity;
import com.norribex.buddhaheart.activity.MailBoxMessageDetails;
import com.norribex.buddhaheart.activity.StartActivity;
import com.norribex.buddhaheart.entiy.Article;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.utils.SharedConfig;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.VerifyUtils;
import com.norribex.foyue.R;
import com.norribex.heart.activity.havelucky.CommunityArticleDetailsActivity;
import com.norribex.heart.activity.havelucky.FriendPersonInfoActivity;
import com.norribex.heart.activity.havelucky.TopicdetailActivity;
import com.norribex.ptx.utils.GroupUtils;
import com.norribex.ptx.utils.MyUtils;

/** 
* @ClassName: SkipActivity 
* @Description: 跳转启动页面
 */
public class SkipActivity extends BaseNormalActivity {

	/**
	 * Shows why a link could not be followed; the back frame is then the only way out.
	 */
	private TextView tv_hint_skip;
	private User user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skip);
		FrameLayout fl_back_skip = (FrameLayout) findViewById(R.id.fl_back_skip);
		tv_hint_skip = (TextView) findViewById(R.id.tv_hint_skip);
		
		//点击返回图标，关闭页面
		fl_back_skip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//获取user
		user = MyUtils.getUser(this);
		Uri uri = getIntent().getData();
		
		System.out.println("uri=" + uri);
		SharedPreferences sp = new SharedConfig(SkipActivity.this).GetConfig();
		boolean is_login = sp.getBoolean("isLogin", false);//链接打开时登录App

		//判断是否有用户登录信息
		if (user != null && is_login) {
			String norribexID = user.getNorribexID();
			String userLoginID = user.getUserLoginID();
			String secretKey = user.getSecretKey();
			
			// If any credential field is missing or empty, the link goes to login too, with the
			// uri passed along.
			if (StringUtils.isNull(norribexID) || StringUtils.isNull(userLoginID) || StringUtils.isNull(secretKey)) {
				Intent intent = new Intent(this, LoginActivity.class);
				intent.setData(uri);
				startActivity(intent);
				this.finish();
			} else {
				//如果有用户名 密码 和密钥 跳转
				String skipTypeString = uri.getQueryParameter("skipType");//跳转类型
				if (skipTypeString != null) {
					// Checked first so that parseInt only gets strings VerifyUtils accepts as
					// numeric; "abc" stops here with a message.
					if (VerifyUtils.isNumeric(skipTypeString)) {
						int skipType = Integer.parseInt(skipTypeString);
						
						//Start启动页：打开App启动页；
						if (skipType == 1) {
							Intent intent = new Intent(this, StartActivity.class);
							intent.setData(uri);
							startActivity(intent);
							this.finish();
						} else if (skipType == 2) {//社区首页：直接打开社区首页；
							String groupID = uri.getQueryParameter("groupID");
							// For the community home page a groupID of "0" is rejected, whereas
							// type 3 below treats "0" as a valid special case.
							if (!StringUtils.isNull(groupID) && !"0".equals(groupID)) {
								GroupUtils.gotoGroup(this, groupID);
								this.finish();
							} else {
								tv_hint_skip.setText("社区ID不正确！");
							}
						} else if (skipType == 3) {//社区帖子：直接打开某个社区的帖子 groupID is 0 为公经答疑
							String groupID = uri.getQueryParameter("groupID");
							if (!StringUtils.isNull(groupID)) {
								String groupName = uri.getQueryParameter("groupName");
								String userArticleID = uri.getQueryParameter("userArticleID");
								Article article = new Article();
								article.setUserArticleID(userArticleID);
								// Example: skipType=3&groupID=0&userArticleID=12 opens
								// TopicdetailActivity with an Article holding only the article ID.
								// Any other groupID also fills in groupID and groupName and opens
								// CommunityArticleDetailsActivity. Both pass isLoad as false.
								if ("0".equals(groupID)) {//公经答疑
									Intent intent = new Intent(this, TopicdetailActivity.class);
									intent.putExtra("isLoad", false);
									intent.putExtra("article", article);
									startActivity(intent);
									this.finish();
								} else {//社区帖子
									article.setGroupID(groupID);
									article.setGroupName(groupName);
									Intent intent = new Intent(this, CommunityArticleDetailsActivity.class);
									intent.putExtra("isLoad", false);
									intent.putExtra("article", article);
									startActivity(intent);
									this.finish();
								}
							} else {
								tv_hint_skip.setText("社区ID不正确！");
							}
						} else if (skipType == 4) {//关注好友：进入关注好友资料页面
							String userID = uri.getQueryParameter("userID");
							if (!StringUtils.isNull(userID)) {
								// A link to the user's own ID stops here with a message and leaves
								// the screen open.
								if (userID.equals(norribexID)) {
									tv_hint_skip.setText("您不能关注自己！");
									return;
								}
								Intent intent = new Intent(this, FriendPersonInfoActivity.class);
								intent.putExtra("norribexID", userID);
								startActivity(intent);
								this.finish();
							} else {
								tv_hint_skip.setText("userID不能为空！");
							}
						} else if (skipType == 5) {//系统消息：直接 打开系统消息或者公告详情页
							String messageID = uri.getQueryParameter("messageID");
							// Only null is rejected here, so an empty messageID still opens the
							// details screen.
							if (messageID != null) {
								Intent intent = new Intent(this, MailBoxMessageDetails.class);
								intent.putExtra("messageID", messageID);
								startActivity(intent);
								this.finish();
							} else {
								tv_hint_skip.setText("messageID为空");
							}
						} else {
							tv_hint_skip.setText("未识别的跳转类型！");
						}
					} else {
						tv_hint_skip.setText("跳转类型不能是字符串！");
					}
				} else {
					tv_hint_skip.setText("跳转类型不能为null！");
				}
			}
		} else {
			// With no stored user, or isLogin false, the link is handed to LoginActivity with the
			// uri attached so the target is kept.
			Intent intent = new Intent(this, LoginActivity.class);
			intent.setData(uri);
			startActivity(intent);
			this.finish();
		}
	}

}
