/*
 * Shows a group's shared document library as a three-tab list (all items, external links, internal
 * files), with swipe-to-delete and a download action on each row. The full list arrives through
 * listener into allFile. dealData then splits it by fileType into fileAl and linksFileAl, and
 * setCurrentPageState copies the selected tab's list into currentFileAl, which the adapter shows
 * and swipe positions index into. Every change to allFile must be followed by dealData so the tabs
 * and list redraw: a reload after an upload, a server delete, a download start, or a broadcast
 * carrying an updated GroupFile. Space figures are requested on each resume and after a delete,
 * and they also set the upload size limit that enables the add button.
 */
package com.norribex.heart.activity.havelucky;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.connection.GroupFileConn;
import com.norribex.buddhaheart.connection.NewNoticeConn;
import com.norribex.buddhaheart.db.DocumentDBHelper;
import com.norribex.buddhaheart.interfaces.GetDocListListener;
import com.norribex.buddhaheart.interfaces.GetGroupDocSpaceListener;
import com.norribex.buddhaheart.interfaces.GetResultListener;
import com.norribex.buddhaheart.interfaces.OnNormalCallBack;
import com.norribex.buddhaheart.swipemenu.SwipeMenu;
import com.norribex.buddhaheart.swipemenu.SwipeMenuCreator;
import com.norribex.buddhaheart.swipemenu.SwipeMenuItem;
import com.norribex.buddhaheart.swipemenu.SwipeMenuListView;
import com.norribex.buddhaheart.swipemenu.SwipeMenuListView.OnMenuItemClickListener;
import com.norribex.buddhaheart.utils.DownLoadUtils;
import com.norribex.buddhaheart.utils.MyFileUtils;
import com.norribex.buddhaheart.utils.ScreenUtil;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.ActionSheetDialog;
import com.norribex.buddhaheart.view.ActionSheetDialog.OnSheetItemClickListener;
import com.norribex.buddhaheart.view.ActionSheetDialog.SheetItemColor;
import com.norribex.buddhaheart.view.NormalDialog;
import com.norribex.foyue.R;
import com.norribex.heart.activity.bless.RuleActivity;
import com.norribex.ptx.adapter.GroupFileAdapter;
import com.norribex.ptx.entiy.DocumentEntiy;
import com.norribex.ptx.entiy.GroupFile;
import com.norribex.ptx.entiy.GroupInfo;
import com.norribex.ptx.utils.GroupUtils;
import com.norribex.ptx.utils.StatusBarCompat;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 群资料库
 * 
 */
public class GroupLibraryActivity extends Activity {
	// 添加文件
	public static final int ADD_GROUP_FILE = 100;

	private Context context;
	/**
	 * Tab index, 0 to 2, matching positions in tvAll and viewAll; setCurrentPageState leaves
	 * currentFileAl empty for any other value.
	 */
	private int currentPage = 0;
	/**
	 * tvAll and viewAll are parallel lists filled in the same order in initView, and
	 * setCurrentPageState reads both with one index, so they must stay the same length.
	 */
	private ArrayList<TextView> tvAll = new ArrayList<>();
	private ArrayList<View> viewAll = new ArrayList<>();

	private SwipeMenuListView lv;
	private GroupFileAdapter fileAdapter;

	/**
	 * allFile holds the full list; linksFileAl and fileAl are rebuilt from it on every dealData
	 * call, so edits made directly to them would be lost.
	 */
	private ArrayList<GroupFile> allFile = new ArrayList<>();
	private ArrayList<GroupFile> linksFileAl = new ArrayList<>();
	private ArrayList<GroupFile> fileAl = new ArrayList<>();
	/**
	 * Rows currently handed to the adapter; the swipe menu's position refers to this list, not to
	 * allFile.
	 */
	private ArrayList<GroupFile> currentFileAl = new ArrayList<>();

	private GroupInfo group;
	private String groupID;
	private TextView tv_all_size;
	private TextView tv_result_size;
	private int roleType;
	private LinearLayout ll_no_library_file;
	/**
	 * Stays 0 until the space callback arrives, and the add button does nothing while it is 0.
	 */
	private int uploadFileMaxSize = 0;
	private UpdateGroupFileData updateGroupFileData;

	protected void onCreate(Bundle savedInstanceState) {
		// The caller must supply a non-null "group" extra, because getGroupID is called on it at
		// once.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		StatusBarCompat.setStatusBarPurpleColor(this);
		setContentView(R.layout.group_library);
		context = this;
		group = (GroupInfo) getIntent().getSerializableExtra("group");
		groupID = group.getGroupID();
		// Registered before the first list request so that broadcasts arriving during loading can
		// still update entries; it is unregistered in onDestroy.
		updateGroupFileData = new UpdateGroupFileData();
		IntentFilter filter = new IntentFilter(UpdateGroupFileData.UPDATE_GROUP_FILE_DATA);
		registerReceiver(updateGroupFileData, filter);
		initView();
		NewNoticeConn.ptxUptGroupTimestampReaded(context, groupID, 2);
		// Requests the list with 0 as the third argument, and the results arrive in listener,
		// which fills allFile.
		GroupFileConn.getGroupDocumentList(context, groupID, 0, listener);
	}

	private void initView() {
		FrameLayout fl_add_file = (FrameLayout) findViewById(R.id.fl_add_file_group_library);// +
		FrameLayout fl_help = (FrameLayout) findViewById(R.id.fl_help_group_library);// 帮助
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back_group_library);// 返回
		ll_no_library_file = (LinearLayout) findViewById(R.id.ll_no_library_file);
		lv = (SwipeMenuListView) findViewById(R.id.lv_group_library);
		TextView tv_group_name = (TextView) findViewById(R.id.tv_group_name_group_library);
		tv_all_size = (TextView) findViewById(R.id.tv_group_library_all_size);
		tv_result_size = (TextView) findViewById(R.id.tv_group_library_result_size);
		RelativeLayout rl_all_file = (RelativeLayout) findViewById(R.id.rl_all_file_group_library);
		RelativeLayout rl_links = (RelativeLayout) findViewById(R.id.rl_external_links_group_library);
		RelativeLayout rl_file = (RelativeLayout) findViewById(R.id.rl_internal_file_group_library);
		TextView tv_all_file = (TextView) findViewById(R.id.tv_all_file_group_library);
		TextView tv_links = (TextView) findViewById(R.id.tv_external_links_group_library);
		TextView tv_file = (TextView) findViewById(R.id.tv_internal_file_group_library);
		View view_all_file = findViewById(R.id.view_all_file_group_library);
		View view_links = findViewById(R.id.view_external_links_group_library);
		View view_file = findViewById(R.id.view_internal_file_group_library);
		// Insertion order fixes the tab indices: 0 for all items, 1 for links (linksFileAl), 2 for
		// internal files (fileAl).
		tvAll.add(tv_all_file);
		tvAll.add(tv_links);
		tvAll.add(tv_file);
		viewAll.add(view_all_file);
		viewAll.add(view_links);
		viewAll.add(view_file);

		fl_add_file.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored until getGroupSpace reports a positive size limit. The upload
				// screen's result comes back to onActivityResult under ADD_GROUP_FILE.
				if (uploadFileMaxSize > 0) {
					Intent intent = new Intent(context, ReleaseInformationActivity.class);
					intent.putExtra("group", group);
					intent.putExtra("uploadFileMaxSize", uploadFileMaxSize);
					startActivityForResult(intent, ADD_GROUP_FILE);
				}
			}
		});

		ll_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rl_all_file.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currentPage = 0;
				setCurrentPageState();
			}
		});
		rl_links.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currentPage = 1;
				setCurrentPageState();
			}
		});
		rl_file.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currentPage = 2;
				setCurrentPageState();
			}
		});
		fl_help.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, RuleActivity.class);
				intent.putExtra("textType", 4);
				intent.putExtra("uploadFileMaxSize", uploadFileMaxSize);
				context.startActivity(intent);
			}
		});

		tv_group_name.setText(group.getGroupName());
		fileAdapter = new GroupFileAdapter(context);
		lv.setAdapter(fileAdapter);
		roleType = group.getRoleType();
		// Made final so the anonymous swipe listener below can use it for the same permission
		// check.
		final boolean consultant = group.isConsultant();
		// Role 1, role 2 or consultant may add files, and the same test at the swipe handler
		// decides whether deleting from the library is offered.
		if (roleType == 1 || roleType == 2||consultant) {
			fl_add_file.setVisibility(View.VISIBLE);
		} else {
			fl_add_file.setVisibility(View.GONE);
		}

		// 创建菜单
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(context);
				deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
				deleteItem.setTitle("删除");
				deleteItem.setTitleColor(Color.WHITE);
				deleteItem.setWidth(ScreenUtil.dip2px(context, 100));
				deleteItem.setTitleSize(18);
				menu.addMenuItem(deleteItem);
			}
		};

		// set creator
		lv.setMenuCreator(creator);

		lv.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Index 0 is the only menu item, the delete item built by the creator above.
				switch (index) {
				case 0:
					// Bounds check, because the list may have changed since the row was drawn.
					if (position >= 0 && position < currentFileAl.size()) {
						final GroupFile groupFile = currentFileAl.get(position);
						if (roleType == 1 || roleType == 2||consultant) {
							popDeleteFileDialog(groupFile, true);
						} else {
							// Without permission, only the local-copy item can appear, and only
							// when a local file exists.
							popDeleteFileDialog(groupFile, false);
						}
					}
					break;
				}
			}
		});

		fileAdapter.setOptionListener(new GroupFileAdapter.OnOptionListener() {
			@Override
			public void onStartDownload(final GroupFile groupFile, final int position) {
				// A shared flag allows only one download at a time across the app.
				if (DownLoadUtils.isDownloadGroupFile) {
					ToastUtils.showShot(context, "暂时同时只支持一个下载任务！");
				} else {
					// With no network the tap does nothing.
					if (ConnUtils.isHasNet(context)) {
						if (ConnUtils.isMobileNetWork(context)) {
							NormalDialog normalDialog = new NormalDialog(context);
							normalDialog.setTitleText("您当前网络不是WiFi环境，确定下载文件吗？");
							normalDialog.setOnCallBack(new OnNormalCallBack() {
								@Override
								public void onSure() {
									// On a mobile network the download starts only from onSure.
									// The record call comes first, then the state is set to 1 and
									// dealData redraws the row before the download begins.
									GroupFileConn.addGroDocDownRecord(context, groupFile.docID);
									groupFile.fileLoadState = 1;
									dealData();
									DownLoadUtils.downLoadGroupFile(context, groupFile);
								}

								@Override
								public void onCancel() {

								}
							});
						} else {
							GroupFileConn.addGroDocDownRecord(context, groupFile.docID);
							groupFile.fileLoadState = 1;
							dealData();
							DownLoadUtils.downLoadGroupFile(context, groupFile);
						}
					}
				}

			}
		});
	}

	/**
	 * Highlights the chosen tab, refills currentFileAl from the matching list, and swaps between
	 * the list and the empty placeholder. Example: with currentPage 1 and linksFileAl empty, the
	 * list is hidden, the placeholder is shown and the adapter receives an empty list.
	 */
	private void setCurrentPageState() {
		for (int i = 0; i < tvAll.size(); i++) {
			TextView tv = tvAll.get(i);
			View view = viewAll.get(i);
			if (currentPage == i) {
				tv.setTextColor(Color.parseColor("#c595d3"));
				view.setVisibility(View.VISIBLE);
			} else {
				tv.setTextColor(Color.parseColor("#777777"));
				view.setVisibility(View.GONE);
			}
		}
		// The same currentFileAl instance is cleared and refilled each time, then passed again to
		// setData.
		currentFileAl.clear();
		if (currentPage == 0) {
			currentFileAl.addAll(allFile);
		} else if (currentPage == 1) {
			currentFileAl.addAll(linksFileAl);
		} else if (currentPage == 2) {
			currentFileAl.addAll(fileAl);
		}
		if (currentFileAl.size() > 0) {
			lv.setVisibility(View.VISIBLE);
			ll_no_library_file.setVisibility(View.GONE);
		} else {
			lv.setVisibility(View.GONE);
			ll_no_library_file.setVisibility(View.VISIBLE);
		}
		fileAdapter.setData(currentFileAl);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the space figures refresh after returning from the upload
		// screen.
		getGroupSpace();
	}

	private void getGroupSpace() {
		GroupFileConn.getGroupDocumentSpace(context, groupID, new GetGroupDocSpaceListener() {
			@Override
			public void onSuccess(long maxSpaceSize, long fileSpaceSize, int fileMaxSize) {
				uploadFileMaxSize = fileMaxSize;
				// Example: a maximum of 1000 and 300 used give 700 free; the value is stored on
				// group, which is also passed to the upload screen.
				long usefullSpace = maxSpaceSize - fileSpaceSize;
				group.usefullSpace = usefullSpace;
				String maxSpace = MyFileUtils.countSize(maxSpaceSize);
				String resultSize = MyFileUtils.countSize(usefullSpace);
				tv_all_size.setText(maxSpace);
				tv_result_size.setText(resultSize);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guards against onDestroy running without the receiver field having been set.
		if (updateGroupFileData != null) {
			unregisterReceiver(updateGroupFileData);
		}
	}

	/**
	 * Shared by onCreate and onActivityResult; each result replaces allFile completely rather than
	 * merging into it.
	 */
	private GetDocListListener listener = new GetDocListListener() {
		@Override
		public void onSuccess(ArrayList<GroupFile> al) {
			allFile.clear();
			allFile.addAll(al);
			dealData();
		}
	};

	/**
	 * fileType 1 goes to fileAl (tab 2) and 2 to linksFileAl (tab 1); any other type shows only
	 * under the all tab. Example: types [1, 2, 3] give fileAl one item, linksFileAl one item and
	 * the all tab three.
	 */
	private void dealData() {
		linksFileAl.clear();
		fileAl.clear();
		for (int i = 0; i < allFile.size(); i++) {
			GroupFile groupFile = allFile.get(i);
			int fileType = groupFile.fileType;
			if (fileType == 1) {
				fileAl.add(groupFile);
			} else if (fileType == 2) {
				linksFileAl.add(groupFile);
			}
		}
		setCurrentPageState();
	}

	/**
	 * 弹出 删除文档框
	 */
	private void popDeleteFileDialog(final GroupFile groupFile, boolean flag) {
		// When flag is true, a library-delete item is added; a local-delete item is added only
		// when a local copy exists. Each item asks for confirmation before acting.
		ActionSheetDialog dialog = new ActionSheetDialog(context).builder();

		if (flag) {
			dialog.addSheetItem("删除资料库文件", SheetItemColor.Red, new OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					NormalDialog normalDialog = new NormalDialog(context);
					normalDialog.setTitleText("确定删除资料库文件？");
					normalDialog.setSureText("删除");
					normalDialog.setOnCallBack(new OnNormalCallBack() {
						@Override
						public void onSure() {
							deleteGroupFile(groupFile);
						}

						@Override
						public void onCancel() {

						}
					});
				}
			});
		}

		boolean hasLocalFile = GroupUtils.isHasLocalFile(groupFile);
		if (hasLocalFile) {

			dialog.addSheetItem("删除本地文件", SheetItemColor.Blue, new OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					NormalDialog normalDialog = new NormalDialog(context);
					normalDialog.setTitleText("确定删除本地文件？");
					normalDialog.setSureText("删除");
					normalDialog.setOnCallBack(new OnNormalCallBack() {
						@Override
						public void onSure() {
							deleteLocalFile(groupFile);
						}

						@Override
						public void onCancel() {

						}
					});

				}
			});
		}
		dialog.show();
	}

	/**
	 * Looks up the stored record by docID and groupID, deletes the file if its path exists on
	 * disk, then removes the record even when the path was null or the file was missing. Nothing
	 * happens if the helper or the record is null.
	 */
	private void deleteLocalFile(final GroupFile groupFile) {
		DocumentDBHelper documentDB = DocumentDBHelper.getInstance_2(context);
		if (documentDB != null) {
			DocumentEntiy documentEntiy = documentDB.getDocumentEntiy(groupFile.docID, groupFile.groupID);
			if (documentEntiy != null) {
				String docPath = documentEntiy.docPath;
				if (docPath != null) {
					File file = new File(docPath);
					if (file != null && file.exists()) {
						file.delete();// 删除本地文档文件
					}
				}
				documentDB.deleteDocumentEntiy(documentEntiy);// 删除数据库的文档数据
			}
		}
	}

	private void deleteGroupFile(final GroupFile groupFile) {
		// The list changes only in onSuccess; the other callbacks are empty, so a failed delete
		// leaves allFile as it was.
		GroupFileConn.delGroupDocument(context, groupFile.docID, new GetResultListener() {
			@Override
			public void onSuccess(int result) {
				// Removes the object taken from currentFileAl, refreshes the tabs, clears any
				// local copy, then re-reads space so the free figure rises.
				allFile.remove(groupFile);
				dealData();
				deleteLocalFile(groupFile);// 删除本地资源
				getGroupSpace();
			}

			@Override
			public void onGetResult(JSONObject response) {

			}

			@Override
			public void onFails(int result) {

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the upload screen triggers a reload of the full list.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ADD_GROUP_FILE:
				GroupFileConn.getGroupDocumentList(context, groupID, 0, listener);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Replaces the first entry in allFile whose docID equals the broadcast file's, so the list
	 * shows the updated state. An id with no match leaves allFile unchanged, but the views are
	 * still redrawn.
	 */
	public class UpdateGroupFileData extends BroadcastReceiver {
		public static final String UPDATE_GROUP_FILE_DATA = "intent.action.update_group_file_data";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (UPDATE_GROUP_FILE_DATA.equals(action)) {
				GroupFile groupFile = (GroupFile) intent.getSerializableExtra("groupFile");
				for (int i = 0; i < allFile.size(); i++) {
					GroupFile serverGroupFile = allFile.get(i);
					// Each entry in allFile needs a non-null docID here, since equals is called on
					// it.
					if (serverGroupFile.docID.equals(groupFile.docID)) {
						allFile.set(i, groupFile);
						break;
					}
				}
				dealData();
			}
		}
	}
}
