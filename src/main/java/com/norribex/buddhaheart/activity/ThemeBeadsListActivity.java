/*
 * Shows the user's theme bead activities in a list, fetched from the server each time the screen
 * resumes and handed to ThemeBeadsAdapter, with a placeholder layout shown when the list is empty.
 * The field al is the shared backing list: getData replaces its contents, and the confirm callback
 * built in popDialog patches or removes single entries once the server accepts a status change. A
 * tap on a row opens a closed, completed or active theme screen, depending on the entry's status,
 * rule type and progress.
 */
package com.norribex.buddhaheart.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norribex.buddhaheart.adapter.ThemeBeadsAdapter;
import com.norribex.buddhaheart.broadcastreceiver.BeadsBgReceiver;
import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.connection.ThemebeadsConn;
import com.norribex.buddhaheart.entiy.ThemeBeads;
import com.norribex.buddhaheart.interfaces.OnGetResultListener;
import com.norribex.buddhaheart.interfaces.OnNormalCallBack;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.NormalDialog;
import com.norribex.foyue.R;
import com.norribex.ptx.utils.BeadsBgUtils;
import com.norribex.ptx.utils.StatusBarCompat;

import java.util.ArrayList;

/**
 * 
 * @Description 显示主题念珠列表
 *
 */
@SuppressLint("SimpleDateFormat")
public class ThemeBeadsListActivity extends BaseActivity {

	private ThemeBeadsAdapter themeAdapter;
	/**
	 * Backing list shared by the adapter, the row-click handler and the option callbacks; adapter
	 * positions index into it directly, while ListView positions are shifted by one for the
	 * header.
	 */
	private ArrayList<ThemeBeads> al = new ArrayList<ThemeBeads>();
	private LinearLayout ll_no_theme_list;
	private ListView lv;
	private BeadsBgReceiver beadsBgReceiver;
	private LinearLayout contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theme_beads);
		
		StatusBarCompat.setStateBarTranslucent(this);
		contentView = (LinearLayout) findViewById(R.id.ll_content_view_theme_list);
		// The status bar spacer is only added on API levels above LOLLIPOP (22 and up); on older
		// levels only the translucent flag is set.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			StatusBarCompat.addStatusBar(this, contentView);
		}

		ImageView iv_rank = (ImageView) findViewById(R.id.iv_rank_theme_beads);
		ImageView iv_create = (ImageView) findViewById(R.id.iv_create_theme_beads);
		ll_no_theme_list = (LinearLayout) findViewById(R.id.ll_no_theme_list);
		Button bt_create = (Button) findViewById(R.id.bt_create_first_theme);
		lv = (ListView) findViewById(R.id.lv_theme_beads);

		themeAdapter = new ThemeBeadsAdapter(context);

		LayoutInflater inflater = LayoutInflater.from(context);
		View headView = inflater.inflate(R.layout.empty_head_view_for_theme_beads, null);
		View footView = inflater.inflate(R.layout.empty_footer_view_for_theme_beads, null);

		// The header occupies ListView position 0, so each row position reported by onItemClick is
		// one more than its index in al.
		lv.addHeaderView(headView);
		lv.setAdapter(themeAdapter);
		lv.addFooterView(footView);

		//查看助力榜
		iv_rank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, HelpPowerListActivity.class);
				startActivity(intent);
			}
		});
		
		// 跳转到建立主题页面
		iv_create.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ThemeEstablishActivity.class);
				startActivity(intent);
			}
		});
		// 跳转到建立主题页面
		bt_create.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ThemeEstablishActivity.class);
				startActivity(intent);
			}
		});
		// 开启、关闭与删除
		themeAdapter.setOnOptionThemeBeadsListener(new ThemeBeadsAdapter.OnOptionThemeBeadsListener() {
			// 开启或关闭
			@Override
			public void onOpenOrClose(ThemeBeads themeBeads, int position) {
				// Positions outside al are ignored, so no dialog is built for an entry that is not
				// in the list.
				if (0 <= position && position < al.size()) {
					// The status is passed as a string so popDialog can tell 7 and 8 apart from
					// "d", which marks a delete.
					popDialog(themeBeads.status + "", themeBeads, position);
				}
			}
			// 删除
			@Override
			public void onDelete(ThemeBeads themeBeads, int position) {
				if (0 <= position && position < al.size()) {
					popDialog("d", themeBeads, position);
				}
			}
		});

		// 点击进入
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Example: the first data row gives position 1 and index 0; the header gives -1
				// and the footer gives al.size(), and both fail the bounds check.
				int index = position - 1;
				if (0 <= index && index < al.size()) {
					ThemeBeads themeBeads = al.get(index);
					Intent intent = new Intent();
					// Status 7 is a closed theme; only its name is passed, since
					// ThemeCloseActivity just displays it.
					if (themeBeads.status == 7) {
						intent.setClass(context, ThemeCloseActivity.class);
						intent.putExtra("themeActName", themeBeads.themeActName);
						startActivity(intent);
					} else {
						// 判断是否按时间结束
						if (themeBeads.actRuleType == 2) {
							GotoUtils.compareDateTime(context, themeBeads);
						} else if (themeBeads.actRuleType == 1 && themeBeads.totalQty >= themeBeads.goalQty) {
							// 判断是否按达标结束
							intent.setClass(context, ThemeCompleteActivity.class);
							intent.putExtra("themeBeads", themeBeads);
							intent.putExtra("isComplete", true);
							startActivity(intent);

						} else {
							// Any other case, including rule type 1 below its goal, opens the
							// active bead screen by ID.
							intent.setClass(context, ThemeBeadsActivity.class);
							intent.putExtra("themeActID", themeBeads.themeActID);
							startActivity(intent);
						}
					}
				}
			}
		});
		// 初始化背景
		beadsBgReceiver = new BeadsBgReceiver(context, contentView).register();
		BeadsBgUtils.setBeadsBg(this, contentView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching in onResume reloads the list each time the user returns from creating, opening
		// or closing a theme.
		getData();
	}
	public void onBack(View v) {
		finish();
	}
	/**
	 * 请求网络数据
	 */
	private void getData() {
		if (ConnUtils.isHasNet(this)) {
			ThemebeadsConn.getMyThemeActList(context, new OnGetResultListener<ArrayList<ThemeBeads>>() {
				@Override
				public void onSuccess(ArrayList<ThemeBeads> t) {
					if (al != null) {
						al.clear();
					} else {
						al = new ArrayList<ThemeBeads>();
					}
					// The same list object is kept and refilled, so the adapter and the option
					// callbacks keep sharing it.
					al.addAll(t);
					themeAdapter.setData(al);
					// Switches between the placeholder with its create button and the list.
					if (al != null && al.size() > 0) {
						ll_no_theme_list.setVisibility(View.GONE);
						lv.setVisibility(View.VISIBLE);
					} else {
						ll_no_theme_list.setVisibility(View.VISIBLE);
						lv.setVisibility(View.GONE);
					}
				}

				// On failure the previous contents and visibility stay unchanged.
				@Override
				public void onFail(int result) {

				}
			});
		} else {
			// Without a network only a toast is shown, and the list keeps what it held.
			ToastUtils.showShotNoInet(context);
		}
	}

	/**
	 * 开启、关闭、删除主题
	 * 
	 * @param themeBeads
	 */
	private void popDialog(String currentStatus, ThemeBeads themeBeads, int position) {
		// Maps the current status to the confirmation text and to the value sent: "7" requests
		// "8", "8" requests "7", and "d" requests deletion.
		NormalDialog normalDialog = new NormalDialog(context);
		String content = "";
		String state = "";
		if ("7".equals(currentStatus)) {
			content = "您确定要开启主题吗？";
			state = "8";
		} else if ("8".equals(currentStatus)) {
			content = "您确定要关闭主题吗？";
			state = "7";
		} else if ("d".equals(currentStatus)) {
			content = "您确定要删除主题吗？";
			state = "d";
		}
		final String status = state;
		normalDialog.setTitleText(content);
		normalDialog.setOnCallBack(new OnNormalCallBack() {
			@Override
			public void onSure() {
				// Connectivity is checked again at confirm time, not only when the dialog was
				// built.
				if (!ConnUtils.isHasNet(context)) {
					ToastUtils.showShotNoInet(context);
				} else {
					ThemebeadsConn.uptThemeActStatus(context, themeBeads.themeActID, status,
							new OnGetResultListener<Integer>() {
								@Override
								public void onSuccess(Integer t) {
									// The local entry is flipped or removed, using the status
									// captured when the dialog was built, so the list reflects the
									// change without a new fetch.
									if ("7".equals(currentStatus)) {
										themeBeads.status = 8;
										al.set(position, themeBeads);
										themeAdapter.setData(al);
									} else if ("8".equals(currentStatus)) {
										themeBeads.status = 7;
										al.set(position, themeBeads);
										themeAdapter.setData(al);
									} else if ("d".equals(currentStatus)) {
										al.remove(position);
										themeAdapter.setData(al);
										// Deleting the last theme switches to the placeholder; a
										// toggle leaves the list visible.
										if (al.size() == 0) {
											ll_no_theme_list.setVisibility(View.VISIBLE);
											lv.setVisibility(View.GONE);
										}
									}
								}

								@Override
								public void onFail(int result) {

								}
							});
				}
			}

			@Override
			public void onCancel() {
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register() call in onCreate.
		beadsBgReceiver.unRegister();
	}
}
