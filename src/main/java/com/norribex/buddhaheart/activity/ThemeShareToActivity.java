/*
 * Lets the user write a reflection on a theme and publish it as an article, either to the hall
 * (shareType 1) or to a community (shareType 2). onCreate turns the extras into publishType: 1 for
 * the hall; 4 for roles 1 and 2 or a consultant with role 9; 3 for other role-9 members. The top,
 * announcement and essence switches are offered only for type 4. onSure checks the text and blocks
 * repeat taps with isPublishing and a non-cancelable progress dialog. msgAddUserArticle then maps
 * the toggles into an AddUserArticle and sends it through MsgConn. On success it returns RESULT_OK
 * to the caller and closes. The back key and onBack both go through onExit, which asks before
 * throwing away typed text.
 */
package com.norribex.buddhaheart.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.connection.MsgConn;
import com.norribex.buddhaheart.entiy.AddUserArticle;
import com.norribex.buddhaheart.entiy.ThemeBeads;
import com.norribex.buddhaheart.interfaces.GetResultListener;
import com.norribex.buddhaheart.interfaces.OnNormalCallBack;
import com.norribex.buddhaheart.interfaces.OptionArticleListener;
import com.norribex.buddhaheart.progress.dialog.CustomProgressDialog;
import com.norribex.buddhaheart.utils.SharedConfig;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.ActionSheetDialog;
import com.norribex.foyue.R;
import com.norribex.ptx.dialog.AnnounceDialog;
import com.norribex.ptx.dialog.VisitorRegistorDialog;
import com.norribex.ptx.entiy.GroupInfo;
import com.norribex.ptx.utils.MyUtils;
import com.norribex.ptx.utils.StatusBarCompat;

import org.json.JSONObject;

/**
 * 主题广场分享页面
 */
public class ThemeShareToActivity extends BaseActivity {
	private ImageView iv_top,iv_notice,iv_essense,iv_sys_to_hall;
	private EditText et_content;
	private Context context;
	/**
	 * Holds the text captured in onSure; msgAddUserArticle sends this copy, not the live EditText.
	 */
	private String content="";
	private ThemeBeads themeBeads;
	private boolean isTop;
	private boolean isNotice;
	private boolean isEssence;
	private boolean isSysToHall;
	/**
	 * Only tracks whether the special-options panel is expanded; it grants nothing.
	 */
	private boolean isSetSpecial;//设置特殊权限
	private int roleType;
	private String groupID;
	/**
	 * 1 means hall, 3 means plain community post, 4 means community post with the top,
	 * announcement and essence flags. Any other value leaves msgAddUserArticle's "0"/"N" defaults
	 * in place.
	 */
	private int publishType;
	private LinearLayout ll_sys_to_hall;
	private TextView tv_sys_to_hall;
	/**
	 * Starts at 0, so the sync row ignores taps until getRemainArticleQty reports a positive
	 * count.
	 */
	private int sysToHallRemaineCount=0;
	private int checkNormalID=R.drawable.check_box_normal_icon;
	private int checkChoosedID=R.drawable.check_box_choosed_icon;
	private CustomProgressDialog progressDialog;
	/**
	 * Set in onSure before the request. It is cleared when the progress dialog is dismissed, when
	 * onGetResult runs, or on the no-network path, which re-enables the submit button.
	 */
	private boolean isPublishing=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		setContentView(R.layout.share_theme_to_shanyuan);
		Intent intent=getIntent();
		// Defaults to 0 when the extra is missing; neither branch below runs, so publishType stays
		// 0 and the title, colors and rows keep their layout defaults.
		int shareType=intent.getIntExtra("shareType", 0);
		themeBeads=(ThemeBeads)intent.getSerializableExtra("themeBeads");
		RelativeLayout rl_titlebar=(RelativeLayout)findViewById(R.id.rl_titlebar_share_theme);
		TextView tv_title=(TextView)findViewById(R.id.tv_title_share_theme);
		et_content=(EditText)findViewById(R.id.et_content_theme_share);
		TextView tv_theme_name=(TextView)findViewById(R.id.tv_theme_name_theme_share_part);
		LinearLayout ll_set=(LinearLayout)findViewById(R.id.ll_set_theme_share);
		final ImageView iv_arrow_set=(ImageView)findViewById(R.id.iv_arrow_set_theme_share);
		final LinearLayout ll_set_body=(LinearLayout)findViewById(R.id.ll_set_body_theme_share);
		iv_top=(ImageView)findViewById(R.id.iv_top_switch_theme_share);
		iv_notice=(ImageView)findViewById(R.id.iv_notice_switch_theme_share);
		iv_essense=(ImageView)findViewById(R.id.iv_essense_switch_theme_share);
		ll_sys_to_hall=(LinearLayout)findViewById(R.id.ll_sys_to_hall_theme_share);
		iv_sys_to_hall=(ImageView)findViewById(R.id.iv_sys_to_hall_theme_share);
		tv_sys_to_hall=(TextView)findViewById(R.id.tv_sys_to_hall_theme_share);
		View view_line=findViewById(R.id.view_line_theme_share);
		//分享到大厅
		if(shareType==1){
			//修改状态栏颜色
			StatusBarCompat.setStatusBarMainColor(this);
			rl_titlebar.setBackgroundResource(R.drawable.titlebar_bg);
			tv_title.setText("分享主题到大厅");
			view_line.setVisibility(View.GONE);
			ll_set.setVisibility(View.GONE);
			ll_sys_to_hall.setVisibility(View.GONE);
			publishType=1;
		}else if(shareType==2){
			StatusBarCompat.setStatusBarPurpleColor(this);
			GroupInfo group=(GroupInfo)intent.getSerializableExtra("groupInfo");
			if(group!=null){
				groupID=group.getGroupID();
				roleType=group.getRoleType();
				// Roles 1 and 2 get the special-options row and publishType 4. Roles other than 1,
				// 2 and 9 set neither, leaving publishType at 0.
				if(roleType==1||roleType==2){
					ll_set.setVisibility(View.VISIBLE);
					publishType=4;
				}else{
					if(roleType==9){
						if(group.isConsultant()){
							ll_set.setVisibility(View.VISIBLE);
							publishType=4;
						}else{
							ll_set.setVisibility(View.GONE);
							publishType=3;
						}
					}
				}
			}
			rl_titlebar.setBackgroundColor(Color.parseColor("#c595d3"));
			tv_title.setText("分享主题到社区");
			view_line.setVisibility(View.VISIBLE);
			ll_sys_to_hall.setVisibility(View.VISIBLE);
			//获取剩余次数
			MsgConn.getRemainArticleQty(this, new GetResultListener() {
				@Override
				public void onSuccess(int result) {
					// A positive count shows "限N次" and makes the row clickable. A count of 0 or
					// less greys the row out and turns clicks off; the click handler checks the
					// count again as well.
					sysToHallRemaineCount=result;
					if(sysToHallRemaineCount>0){
						tv_sys_to_hall.setText("同步到大厅（限"+sysToHallRemaineCount+"次）");
						tv_sys_to_hall.setTextColor(Color.parseColor("#333333"));
						ll_sys_to_hall.setClickable(true);
					}else{
						tv_sys_to_hall.setText("同步到大厅（"+sysToHallRemaineCount+"次）");
						tv_sys_to_hall.setTextColor(Color.parseColor("#888888"));
						ll_sys_to_hall.setClickable(false);
					}
				}
				
				@Override
				public void onGetResult(JSONObject response) {
				}
				
				@Override
				public void onFails(int result) {
				}
			});
			//设置 同步到大厅状态
			ll_sys_to_hall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggling only works while syncs remain. The checkbox icon mirrors
					// isSysToHall, which later adds ",0" to publishGroups.
					if(sysToHallRemaineCount>0){
						isSysToHall=!isSysToHall;
						if(isSysToHall){
							iv_sys_to_hall.setImageResource(checkChoosedID);
						}else{
							iv_sys_to_hall.setImageResource(checkNormalID);
						}
					}
				}
			});
			//设置特殊权限显示与隐藏状态
			ll_set.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each tap flips the panel and swaps the arrow icon between up and down.
					isSetSpecial=!isSetSpecial;
					if(isSetSpecial){
						ll_set_body.setVisibility(View.VISIBLE);
						iv_arrow_set.setImageResource(R.drawable.arrow_grey_up);
					}else{
						ll_set_body.setVisibility(View.GONE);
						iv_arrow_set.setImageResource(R.drawable.arrow_grey_down);
					}
				}
			});
		}
		// Without a theme the name stays unset, and onSure also refuses to publish.
		if(themeBeads!=null){
			tv_theme_name.setText(themeBeads.themeActName);
		}
	}
	//返回
	public void onBack(View v){
		onExit();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always reported as handled, so the system never finishes the activity on
		// its own; onExit decides instead.
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 回退
			onExit();
		}else{
            handled = super.onKeyDown(keyCode, event);
        }
		return handled;
	}
	private void onExit() {
		// With empty text the screen closes at once. Otherwise an action sheet offers "放弃", which
		// finishes, or "继续编辑", whose empty handler just lets the sheet close.
		boolean contentEmpty=TextUtils.isEmpty(et_content.getText());
		if(!contentEmpty){
			new ActionSheetDialog(this).builder()
			.setTitle("是否放弃分享主题？")
			.addSheetItem("放弃", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					finish();
				}
			}).addSheetItem("继续编辑", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					//继续编辑
				}
			}).show();
		}else{
			finish();
		}
	}
	/**
	 * 确定分享
	 * @param v
	 */
	public void onSure(View v){
		// Visitor accounts get the registration prompt instead of publishing.
		if(MyUtils.isVisitorLogin(context)){
			//游客登录时弹出注册提示
			new VisitorRegistorDialog(context);
		}else{
			if(themeBeads!=null){//分享的主题不能为空
				if(!isPublishing){
					boolean contentEmpty=TextUtils.isEmpty(et_content.getText());
					if(contentEmpty){
						ToastUtils.showShot(this, "修行心得不能为空");
					}else{
						content=ToastUtils.getText(et_content);
						// The 2000-character limit is checked against the text returned by
						// ToastUtils.getText, which is also what gets sent.
						if(content.length()>2000){
							ToastUtils.showShot(this, "修行心得不能超过2000字");
						}else{
							// Set before the dialog appears, so a second tap during the request
							// fails the !isPublishing check and does nothing.
							isPublishing=true;
							progressDialog=new CustomProgressDialog(this);
							progressDialog.setCanceledOnTouchOutsides(false);
							progressDialog.setCancelable(false);
							progressDialog.show();
							// Any dismissal of the progress dialog clears the flag, so submission
							// is possible again.
							progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									isPublishing=false;
								}
							});
							msgAddUserArticle();
						}
					}
				}
			}
		}
	}
	public void onTop(View v){
		isTop=!isTop;
		setSwithState(iv_top, isTop);
	}
	public void onNotice(View v){
		isNotice=!isNotice;
		setSwithState(iv_notice, isNotice);
		// The announcement dialog appears only when the switch turns on and the stored
		// isShowAnnounceDialog flag is true (true when unset). Both callbacks are empty, so the
		// switch stays on either way.
		if(isNotice){
			SharedConfig sc=new SharedConfig(this);
			boolean isShowAnnounceDialog=sc.GetConfig().getBoolean("isShowAnnounceDialog", true);
			if(isShowAnnounceDialog){
				new AnnounceDialog(this, new OnNormalCallBack() {
					@Override
					public void onSure() {
					}
					@Override
					public void onCancel() {
					}
				});
			}
		}
	}
	public void onEssence(View v){
		isEssence=!isEssence;
		setSwithState(iv_essense, isEssence);
	}
	private void setSwithState(ImageView iv,boolean flag){
		if(flag)
			iv.setImageResource(R.drawable.switch_on);
		else
			iv.setImageResource(R.drawable.switch_off);
	}
	private void msgAddUserArticle() {
		// These defaults are what a hall share sends, and also what is sent when publishType is 0.
		String publishGroups="0";
		String publishPosition="0";
		String topFlag="N";
		String isAnnouncement="N";
		String isEssence="N";
		if(publishType==1){
			publishPosition="0";
			publishGroups="0";
		}else{
			if(publishType==3){
				publishPosition=groupID;
				if(isSysToHall){
					// With sync on, groupID "123" becomes publishGroups "123,0", adding the same
					// "0" that a hall share uses as its group value.
					publishGroups=groupID+",0";
				}else{
					publishGroups=groupID;
				}
			}else if(publishType==4){
				publishPosition=groupID;
				if(isSysToHall){
					publishGroups=groupID+",0";
				}else{
					publishGroups=groupID;
				}
				// Top, announcement and essence flags are copied only for publishType 4; for type
				// 3 they stay "N" whatever the switches show.
				if(isTop){
					topFlag="Y";
				}
				if(isNotice){
					isAnnouncement="Y";
				}
				// this.isEssence is the switch field; the unqualified isEssence is the local
				// "Y"/"N" string that shadows it.
				if(this.isEssence){
					isEssence="Y";
				}
			}
		}
		AddUserArticle addUserArticle=new AddUserArticle();
		addUserArticle.articleType="02";
		addUserArticle.position=publishPosition;
		addUserArticle.publishGroups=publishGroups;
		// parentID and title tie the article to the shared theme.
		addUserArticle.parentID=themeBeads.themeActID;
		addUserArticle.originalID="0";
		addUserArticle.commentedNorribexID="1";
		addUserArticle.title=themeBeads.themeActName;
		addUserArticle.content=content;
		addUserArticle.articleAtt="";
		addUserArticle.topFlag=topFlag;//是否置顶
		addUserArticle.isAnnouncement=isAnnouncement;//是否公告
		addUserArticle.isEssence=isEssence;//是否精华
		// Without a network the request is never sent; the in-progress state is undone here
		// directly and the user gets the no-network toast.
		if (ConnUtils.isHasNet(this)) {
			MsgConn.optionUserArticle(this, addUserArticle,new OptionArticleListener() {
				@Override
				public void onSuccess(int result,String createDate) {
					ToastUtils.showShot(context, "分享成功！");
					// RESULT_OK lets ThemeShareGroupListActivity close itself as well when this
					// screen was opened from it.
					setResult(RESULT_OK);
					finish();
				}

				@Override
				public void onGetResult(JSONObject response) {
					// Clears the in-progress state and hides the dialog when MsgConn hands back
					// the raw response.
					isPublishing=false;
					if(progressDialog!=null)
						progressDialog.dismiss();
				}

				@Override
				public void onFails(int result) {
				}
				
			});
		}else{
			isPublishing=false;
			if(progressDialog!=null)
				progressDialog.dismiss();
			ToastUtils.showShotNoInet(context);
		}
	}
}
