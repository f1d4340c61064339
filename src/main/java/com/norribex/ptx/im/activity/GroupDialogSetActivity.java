/*
 * Shows and edits one group's chat settings: clearing its message history and choosing how its new
 * messages alert the user. onCreate calls initView to read the group ID and notice type, then, for
 * notice types 2 and 3, fetches the group's control code and two alert flags from the server.
 * Sheet choices and that fetch both write the shared isAcceptMessage and isGroupRedHint flags,
 * then refresh the labels. Sheet choices also send the prefix code with the two flags to the
 * server.
 */
package com.norribex.ptx.im.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.activity.BaseActivity;
import com.norribex.buddhaheart.connection.CommunityConn;
import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.interfaces.GetGroupCtrlCodeListener;
import com.norribex.buddhaheart.interfaces.OnNormalCallBack;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.ActionSheetDialog;
import com.norribex.buddhaheart.view.NormalDialog;
import com.norribex.foyue.R;
import com.norribex.ptx.im.utils.RongIMUtils;
import com.norribex.ptx.utils.GroupUtils;
import com.norribex.ptx.utils.MyUtils;
import com.norribex.ptx.utils.StatusBarCompat;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class GroupDialogSetActivity extends BaseActivity {

	private TextView tv_now_hinttype, tv_hinttype_text;
	private Context context;
	private String groupID;
	private int noticeType;
	/**
	 * Index 0 means no alert, 1 means red dot only, and 2 means push plus red dot; the sheet and
	 * the labels read them by these indexes.
	 */
	private String[] optionItems = { "无提示", "红点提示", "推送和红点提示" };
	/**
	 * Prefix that the two flag letters are appended to; this default stays if the fetch fails or
	 * is never made.
	 */
	private String groupCtrlCode = "YYY";
	/**
	 * Both start false, so until the fetch or a sheet choice sets them, the sheet sends "no
	 * alert".
	 */
	private boolean isAcceptMessage, isGroupRedHint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarCompat.setStatusBarPurpleColor(this);
		setContentView(R.layout.group_dialog_set);

		initView();
		// Relies on initView having already set noticeType. The array entry is replaced before any
		// sheet or label reads it.
		if (noticeType == 3)
			optionItems[1] = "不推送，仅红点提示";
		// The fetch runs only for the types that show the chooser, so type 1 keeps the default
		// code and flags.
		if (noticeType == 2 || noticeType == 3) {
			CommunityConn.getGroupCtrlCode(context, groupID,
					new GetGroupCtrlCodeListener() {

						@Override
						public void onGetResult(JSONObject js) {
						}

						@Override
						public void onFails(int result) {

						}

						@Override
						public void onSuccess(String ctrlCode,
								boolean isGroupPush, boolean isGroupRed) {
							// The three values are stored before the labels refresh, so the labels
							// read the server's state; onFails and onGetResult change nothing.
							groupCtrlCode = ctrlCode;
							isAcceptMessage = isGroupPush;
							isGroupRedHint = isGroupRed;
							setCurrentHintType();
						}
					});
		}
	}

	public void onBack(View view) {
		finish();
	}

	private void initView() {
		context = this;
		groupID = getIntent().getStringExtra("groupID");
		this.noticeType = GroupUtils.getNoticeType(context);

		LinearLayout ll_choose_hinttype = (LinearLayout) this
				.findViewById(R.id.ll_choose_hinttype);
		RelativeLayout rl_hinttype_choose = (RelativeLayout) this
				.findViewById(R.id.rl_hinttype_choose);
		tv_now_hinttype = (TextView) this.findViewById(R.id.tv_now_hinttype);
		tv_hinttype_text = (TextView) this
				.findViewById(R.id.tv_message_hinttype_text);
		TextView tv_clear_message = (TextView) this
				.findViewById(R.id.tv_clear_message_group_set);

		tv_clear_message.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NormalDialog normalDialog = new NormalDialog(context);
				normalDialog.setTitleText("确定删除该社区交流室的聊天记录，删除后无法恢复！");
				normalDialog.setSureText("删除");
				normalDialog.setOnCallBack(new OnNormalCallBack() {

					@Override
					public void onSure() {
						RongIMUtils.clearGroupMessage(context, groupID);
					}

					@Override
					public void onCancel() {

					}
				});
			}
		});

		// Any other type leaves the chooser's visibility as the layout sets it.
		if (noticeType == 1) {
			ll_choose_hinttype.setVisibility(View.GONE);
		} else if (noticeType == 2 || noticeType == 3) {
			ll_choose_hinttype.setVisibility(View.VISIBLE);
		}
		rl_hinttype_choose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 弹出提示方式选择项；
				ActionSheetDialog dialog = new ActionSheetDialog(context)
						.builder();
				// Only type 3 gets the push option; type 2 can choose only red dot or no alert.
				if (noticeType == 3) {
					dialog.addSheetItem(optionItems[2], ActionSheetDialog.SheetItemColor.Blue,
							new ActionSheetDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									isAcceptMessage = true;
									isGroupRedHint = true;
									setCurrentHintType();
									setGroupBoardroomCtrlCode();
								}
							});
				}
				dialog.addSheetItem(optionItems[1], ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								isAcceptMessage = false;
								isGroupRedHint = true;
								setCurrentHintType();
								setGroupBoardroomCtrlCode();
							}
						});
				dialog.addSheetItem(optionItems[0], ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								isAcceptMessage = false;
								isGroupRedHint = false;
								setCurrentHintType();
								setGroupBoardroomCtrlCode();
							}
						});
				dialog.show();
			}
		});
	}

	private void setCurrentHintType() {
		// Push on with red dot off matches no branch, so the labels keep their previous text.
		if (isAcceptMessage == false && isGroupRedHint == false) {
			tv_now_hinttype.setText("无提示");
			tv_hinttype_text.setText("本社区交流室中的消息不对您进行任何提示");
		} else if (isAcceptMessage == false && isGroupRedHint == true) {
			tv_now_hinttype.setText(optionItems[1]);
			tv_hinttype_text.setText("本社区交流室中的消息不会向您推送，仅以红点方式提示您");
		} else if (isAcceptMessage == true && isGroupRedHint == true) {
			tv_now_hinttype.setText("推送和红点提示");
			tv_hinttype_text.setText("本社区交流室中的消息将向您推送，并以红点方式提示您");
		}
	}

	private void setGroupBoardroomCtrlCode() {
		// The flags and labels were already changed by the caller, so with no network only the
		// server stays unchanged.
		if (!ConnUtils.isHasNet(context)) {
			ToastUtils.showShotNoInet(context);
			return;
		}
		if (groupID == null)
			return;
		// Uses the user field declared outside this class, reloading it on each call.
		user = MyUtils.getUser(context);
		if (user == null)
			return;
		String userLoginID = MyUtils.getUserLoginID(context);
		HashMap<String, String> map = new HashMap<>();
		map.put("userLoginID", userLoginID);
		map.put("norribexID", user.getNorribexID());
		map.put("groupID", groupID);
		// 控制码末尾依次追加推送、红点两位标志
		StringBuilder sb = new StringBuilder(groupCtrlCode);
		String ctrlCode;
		// Example: default prefix "YYY" with push off and red dot on gives "YYYNY".
		if (isAcceptMessage) {
			sb.append("Y");
		} else {
			sb.append("N");
		}
		if (isGroupRedHint) {
			sb.append("Y");
		} else {
			sb.append("N");
		}
		// trim affects only whitespace in the prefix, since the appended letters contain none.
		ctrlCode = sb.toString().trim();
		map.put("ctrlCode", ctrlCode);
		String json = JsonUtils.getJson(map);
		String methodName = "ptxSetGroupBoardroomCtrlCode.do";
		String targetUrl = JsonUtils.getPtxUrl(methodName, json);

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(targetUrl, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					// Result 0 stores the push flag locally. Results -1 and -2 only show a toast,
					// -9 asks the user to log in again, and any other value does nothing.
					int result = response.getInt("result");
					if (result == 0) {
						ToastUtils.showShot(context, "设置成功！");
						GroupUtils.saveGroupCtrlCode(context, groupID,
								isAcceptMessage);
					} else if (result == -1) {
						ToastUtils.showShot(context, "操作失败！");
					} else if (result == -2) {
						ToastUtils.showShot(context, "无权限操作！");
					} else if (result == -9) {
						GotoUtils.popReLogin(context, new Handler());
					}
				} catch (Exception e) {
					System.out.println("删除善言、评论或回复出错："
							+ e.getMessage());
				}
				// The parent handler runs after the result is handled, even when parsing throws.
				super.onSuccess(statusCode, headers, response);
			}
		});
	}
}
