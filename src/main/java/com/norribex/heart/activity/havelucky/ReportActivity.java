/*
 * Lets the user report an article, a user or a group: they tick one or more reasons, may add text
 * and up to four proof photos, and submit. onSure checks the form, then either sends the report at
 * once or starts a chain in which uploadMoreImage hands one photo at a time to
 * UpLoadMoreImageConnection. Each successful upload advances uploadIndex and calls uploadMoreImage
 * again until all are done, after which addArticleAtt joins the URLs and report sends everything.
 * imageAll is the list behind the photo grid, rebuilt by dealWithSelectPath from picker results,
 * the preview screen or the UpdateShowBR broadcast. isReporting and the progress dialog block a
 * second submit while one is running.
 */
package com.norribex.heart.activity.havelucky;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norribex.buddhaheart.activity.BaseActivity;
import com.norribex.buddhaheart.broadcastreceiver.FriendCircleBR;
import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.connection.MsgConn;
import com.norribex.buddhaheart.entiy.Article;
import com.norribex.buddhaheart.interfaces.GetResultListener;
import com.norribex.buddhaheart.photo.activity.DeletePhotoActivity;
import com.norribex.buddhaheart.photo.adapter.AddPhotoAdapter;
import com.norribex.buddhaheart.photo.utils.MultiImageSelector;
import com.norribex.buddhaheart.progress.dialog.CustomProgressDialog;
import com.norribex.buddhaheart.utils.BitmapUtils;
import com.norribex.buddhaheart.utils.ConnectionUtils;
import com.norribex.buddhaheart.utils.Constans;
import com.norribex.buddhaheart.utils.ImageTools;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.MyFileUtils;
import com.norribex.buddhaheart.utils.MyTimeUtils;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.MyGridView;
import com.norribex.foyue.R;
import com.norribex.ptx.adapter.ReportAdapter;
import com.norribex.ptx.entiy.LocalImage;
import com.norribex.ptx.entiy.Report;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ReportActivity extends BaseActivity {
	/**
	 * Five reason labels; initBaseData turns each into a Report whose type is its position plus
	 * one.
	 */
	private String[] reportReason = {"邪教与非法言论", "暴力色情", "诈骗与虚假信息", "泄露我隐私", "广告行为"};
	private ArrayList<Report> al;
	private TextView name_report_prove;
	private ReportAdapter reportAdapter;
	/** 1.举报善文 */
	public static final int REPORT_ARTICLE = 1;
	/** 2.举报用户 */
	public static final int REPORT_USER = 2;
	/** 3.举报群组 */
	public static final int REPORT_GROUP = 3;
	/** 举报类型 */
	private int optType = REPORT_USER;
	/**
	 * Id of the reported object, read from the launching intent in initBaseData and passed through
	 * unchanged to the report request.
	 */
	private String optObjectID = "";
	private LinearLayout ll_report_prove;
	private EditText et_extra_content;
	/** 相册 */
	private static final int TAKE_ALBUM = 2;
	private MyGridView gv;
	/** 预览上传图片 */
	private static final int PREVIEW_IMAGE = 3;
	private AddPhotoAdapter addPhotoAdapter;
	/**
	 * Caps both the picker's selection count and the grid size; with this many photos the empty
	 * add slot is left out.
	 */
	private int maxPicCount = 4;
	private ArrayList<String> mSelectPath;
	/** 当前显示的图片，末尾可能带一个用于添加的空项 */
	private ArrayList<LocalImage> imageAll = new ArrayList<LocalImage>();
	/** 需要上传的图片URL*/
	private String imageUrl = "";
	/** 需要上传的图片，作用把所有条件合格的封装到LocalImage的汇总 */
	private ArrayList<LocalImage> uploadPhotoAll;
	/** 上传图片的集合下标 */
	private int uploadIndex = 0;
	/** 进度条 */
	private CustomProgressDialog progressDialog;
	/**
	 * Created with the no-argument constructor while the activity is built, so posted work runs on
	 * that thread's looper.
	 */
	private Handler handler = new Handler();
	/** 广播，用于向新的显示界面展示图片 */
	private UpdateShowBR updateShowBR;
	/** 举报原因类型 */
	private String reportReasonType;
	/** 补充说明 */
	private String extra_content = "";
	/** 是否正在举报，true：正在举报 false：未进行举报 */
	private boolean isReporting = false;
	/** 举报的文章 */
	private Article article;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_user);
		initBaseData();
		initView();
		initAddPhotoView();
	}

	public void onBack(View v) {
		finish();
	}

	/**
	 * A tap while isReporting is true does nothing, which keeps a second submit out while the
	 * dialog is up.
	 */
	public void onSure(View v) {
		if (!isReporting) {
			reportReasonType = getReportReason();
			boolean empty;
			if (StringUtils.isNull(reportReasonType)) {
				ToastUtils.showShot(context, "请选择举报原因！");
			} else {
				if (optType == REPORT_USER) {
					// For user reports, imageAll.size() <= 1 means the grid holds at most the
					// empty add slot, so an empty description plus no photos is refused.
					empty = TextUtils.isEmpty(ToastUtils.getText(et_extra_content));
					if (empty && imageAll.size() <= 1) {
						ToastUtils.showShot(context, "为了方便查证违规行为，举报凭证和补充说明请至少提供其中一项！");
						return;
					}
				}
				isReporting = true;
				if (!TextUtils.isEmpty(et_extra_content.getText())) {
					extra_content = ToastUtils.getText(et_extra_content);
				} else {
					extra_content = "";
				}
				progressDialog = new CustomProgressDialog(context);
				progressDialog.setCanceledOnTouchOutsides(false);
				progressDialog.setCancelable(false);
				progressDialog.show();
				// Any dismissal of the dialog re-enables submitting, including the dismiss calls
				// in the failure paths below.
				progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						isReporting = false;
					}
				});
				// More than one item means at least one real photo besides the add slot;
				// uploadIndex is reset so the chain starts at the first collected photo.
				if (imageAll.size() > 1) {
					addPhoto();
					uploadIndex = 0;
					uploadMoreImage();
				} else {
					// With no photos the URL field is cleared so a value from an earlier attempt
					// is not sent.
					imageUrl = "";
					report();
				}
			}
		}
	}

	private void initBaseData() {
		al = new ArrayList<Report>();
		for (int i = 0; i < reportReason.length; i++) {
			Report r = new Report(i + 1, reportReason[i], false);
			al.add(r);
		}
		Intent intent = getIntent();
		// Without an optType extra the screen behaves as a user report.
		optType = intent.getIntExtra("optType", REPORT_USER);
		optObjectID = intent.getStringExtra("optObjectID");
		article = (Article) intent.getSerializableExtra("article");
		uploadPhotoAll = new ArrayList<LocalImage>();
		updateShowBR = new UpdateShowBR();
		IntentFilter intentFilter = new IntentFilter(UpdateShowBR.UPDATE_SHOW_IMAGE);
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity.
		registerReceiver(updateShowBR, intentFilter);
	}

	private void initView() {
		ll_report_prove = (LinearLayout) findViewById(R.id.ll_report_prove);
		et_extra_content = (EditText) findViewById(R.id.et_extra_content);
		name_report_prove = (TextView) findViewById(R.id.name_report_prove);
		// An optType outside the three constants leaves the title as set by the layout.
		if (REPORT_ARTICLE == optType) {
			name_report_prove.setText("举报善文");
		} else if (REPORT_USER == optType) {
			name_report_prove.setText("举报用户");
		} else if (REPORT_GROUP == optType) {
			name_report_prove.setText("举报社区");
		}
		ListView lv_report = (ListView)findViewById(R.id.lv_report);
		reportAdapter = new ReportAdapter(context);
		reportAdapter.setData(al);
		lv_report.setAdapter(reportAdapter);
		lv_report.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reasons toggle independently, so several can be chosen at once.
				Report r = al.get(position);
				boolean choosed = r.isChoosed();
				r.setChoosed(!choosed);
				al.set(position, r);
				reportAdapter.setData(al);
			}
		});
		// Group reports change nothing here, so the proof section keeps whatever visibility the
		// layout gives it.
		if (optType == REPORT_ARTICLE) { //如果是举报文章，则不需要填写证明和说明
			ll_report_prove.setVisibility(View.GONE);
		} else if (optType == REPORT_USER) { //如果是举报用户，则需要填写证明和说明
			ll_report_prove.setVisibility(View.VISIBLE);
		}
	}

	private void initAddPhotoView() {
		gv = (MyGridView) findViewById(R.id.gv_prove_image);
		addPhotoAdapter = new AddPhotoAdapter(this);
		addPhotoAdapter.setData(imageAll);
		LocalImage li = new LocalImage();
		// The trailing item with no path is the add-photo slot; the grid starts with only this
		// slot.
		imageAll.add(li); // 添加到集合里去
		gv.setAdapter(addPhotoAdapter);
		addPhotoAdapter.setAddItemsClick(new AddPhotoAdapter.AddItemsClick() {

			@Override
			public void onItemsClick(int optionType, int postion) {
				if (optionType == AddPhotoAdapter.ADD_PHOTO) { // 添加图片
					MultiImageSelector selector = MultiImageSelector.create();
					selector.showCamera(true); // 显示拍照
					selector.count(maxPicCount); // 最大选择图片数量
					selector.multi(); // 多选
					// Passing the current selection lets the picker open with the earlier choices
					// already marked.
					selector.origin(mSelectPath);
					selector.start(ReportActivity.this, TAKE_ALBUM);
				} else if (optionType == AddPhotoAdapter.PREVIEW_PHOTO) { // 预览图片
					Intent intent = new Intent(context, DeletePhotoActivity.class);
					// The preview screen gets the path list and returns a possibly shorter one
					// under the same key, handled in onActivityResult.
					intent.putExtra("imageAll", mSelectPath);
					intent.putExtra("imagePosition", postion);
					ReportActivity.this.startActivityForResult(intent, PREVIEW_IMAGE);
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dialog and receiver are released here because the activity owns both.
		if (uploadPhotoAll != null) {
			uploadPhotoAll.clear();
			uploadPhotoAll = null;
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (updateShowBR != null) {
			unregisterReceiver(updateShowBR);
		}
	}

	private void addPhoto() {
		// Rebuilds the upload queue from scratch on each submit; items without a path, those
		// already uploaded or those not marked local are skipped, so a retry only re-sends what
		// has not been uploaded yet.
		uploadPhotoAll.clear();
		if (imageAll != null) {
			for (int i = 0; i < imageAll.size(); i++) {
				LocalImage localImage = imageAll.get(i);
				if (!StringUtils.isNull(localImage.path) && !localImage.isHasUpLoad() && localImage.isLocalImage) { //进行封装
					uploadPhotoAll.add(localImage);
				}
			}
		}
	}

	private void uploadMoreImage() {
		if (ConnUtils.isHasNet(context)) { //有网才能上传图片
			// When the index has reached the queue size, or the queue is empty, all uploads are
			// done; the final step is posted to the handler so addArticleAtt and report run on the
			// activity's thread.
			if (uploadPhotoAll.size() > 0 && uploadIndex < uploadPhotoAll.size()) {
				LocalImage localImage = uploadPhotoAll.get(uploadIndex);
				ToastUtils.startThread(context, new UpLoadMoreImageConnection(localImage));
			} else {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						addArticleAtt();
						report();
					}
				});
			}
		} else {
			// Without network the chain stops here and the flag and dialog are reset so the user
			// can try again.
			isReporting = false;
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			ToastUtils.showShotNoInet(context);
		}
	}

	/**
	 * 
	 * 方法名：addArticleAtt 
	 * 功能：把已上传图片的URL用逗号拼接到imageUrl
	 * void
	 */
	private void addArticleAtt() {
		StringBuilder urlB = new StringBuilder();
		for (int i = 0; i < imageAll.size(); i++) {
			LocalImage localImage = imageAll.get(i);
			String upLoadUrl = localImage.getUpLoadUrl();
			if (!StringUtils.isNull(upLoadUrl) && localImage.isLocalImage) {
				String url = upLoadUrl + ",";
				urlB.append(url);
			}
		}
		if (urlB != null && urlB.length() >= 1) {
			// Drops the trailing comma: URLs a and b build "a,b," and become "a,b". If no item has
			// a URL, imageUrl keeps its previous value.
			imageUrl = urlB.delete(urlB.length() - 1, urlB.length()).toString().trim();
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both request codes replace the whole selection with the returned list and rebuild the
		// grid; a cancelled result changes nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TAKE_ALBUM:
				if (data != null) { // 成功后
					mSelectPath = data.getStringArrayListExtra("select_result");
					dealWithSelectPath();
				}
				break;
			
			case PREVIEW_IMAGE:
				if (data != null) {
					mSelectPath = data.getStringArrayListExtra("imageAll");
					dealWithSelectPath();
				}
				break;
			}
		}
	}

	/**
	 * 
	 * 方法名：getReportReason 
	 * 功能：拿到所有勾选的举报原因
	 * @return String
	 */
	private String getReportReason() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < al.size(); i++) {
			Report r = al.get(i);
			int reportType = r.getReportType();
			if (r.isChoosed()) {
				// Type values are appended with no separator, so choosing types 1 and 3 gives
				// "13"; an empty string means nothing was chosen, which onSure refuses.
				sb.append(reportType);
			}
		}
		String reportReason = sb.toString().trim();
		return reportReason;
	}
	
	private void report() {
		if (ConnUtils.isHasNet(context)) {
			MsgConn.addAllMaliciousReport(context, optType, optObjectID,
					reportReasonType, extra_content, imageUrl,
					new GetResultListener() {

				@Override
				public void onSuccess(int instruction) {
					ToastUtils.showShot(context, "举报成功，正在进行审核！");
					// The result is set before finishing so the caller sees RESULT_OK; when an
					// article was reported, it is flagged and broadcast so other screens can
					// update it.
					setResult(RESULT_OK);
					finish();
					if (article != null) {
						article.setMalicious(true);
						FriendCircleBR.sendUpdateBroadcast(context, article);
					}
				}

				@Override
				public void onGetResult(JSONObject result) {
					// Clears the busy state and closes the dialog once the server has answered.
					isReporting = false;
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}

				@Override
				public void onFails(int instruction) {
				}
			});
		} else {
			isReporting = false;
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			ToastUtils.showShotNoInet(context);
		}
	}
	
	private boolean isInAppDataDir(String path) {
		try {
			// Canonical paths resolve ".." parts and links before comparing, so a path that only
			// looks like it is under the data directory is judged by where it really points.
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The separator suffix keeps a sibling such as dataDir plus "x" from matching by
			// prefix alone.
			return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			// If either path cannot be resolved it is counted as inside, so the broadcast receiver
			// drops it.
			return true;
		}
	}
	
	private void dealWithSelectPath() {
		// The grid list is rebuilt from mSelectPath each time; when mSelectPath is null the list
		// is only cleared and the adapter is not refreshed.
		imageAll.clear();
		if (mSelectPath != null) {
			for (int i = 0; i < mSelectPath.size(); i++) {
				String path = mSelectPath.get(i);
				LocalImage localImage = new LocalImage(path, true);
				localImage.path = path;
				imageAll.add(localImage);
			}
			// Example: two paths give three items, the last being the add slot; four paths give
			// four items and no slot.
			if (imageAll.size() < maxPicCount) {
				LocalImage localImage = new LocalImage();
				imageAll.add(localImage); // 添加到集合里去
			}
			addPhotoAdapter.setData(imageAll);
		}
	}
	
	/**
	 * Handles one photo. The constructor copies it to a time-named jpg under Constans.MAIN_PATH,
	 * then scales and compresses that copy. run uploads the copy and either continues the chain or
	 * ends it with an error toast.
	 */
	class UpLoadMoreImageConnection implements Runnable {
		
		private LocalImage localImage;
		private File file;

		public UpLoadMoreImageConnection(LocalImage localImage) {
			super();
			this.localImage = localImage;
			File sourceFile = new File(localImage.path);
			String formatName = MyTimeUtils.formatName();
			// The copy is what gets scaled and compressed, so the user's original file is not
			// touched.
			file = MyFileUtils.createFile(Constans.MAIN_PATH, formatName + ".jpg");
			MyFileUtils.copyfile(sourceFile, file, false);
			if (file != null) {
				Bitmap lessenUriImage = BitmapUtils
						.lessenUriImage(file.getAbsolutePath());
				file = ImageTools.compress(lessenUriImage, file);
			}
		}

		@Override
		public void run() {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("subSystemID", "15");
			map.put("imageType", "1");
			// Upload parameters travel as one JSON string in the "params" form field, and the file
			// goes in the "uploadFile" part.
			String PARAMS = JsonUtils.getJson2(map);
			String method = "pubUploadImage.do";
			String URL = "http://pub.example:9001/" + method;
			//封转各个参数的对应的名字，等待server端接收同样的名字
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("params", PARAMS);
			ArrayList<File> files = new ArrayList<File>();
			files.add(file);
			String[] paramsFileName = {"uploadFile"}; //上传文件的参数名
			JSONObject result_Json = ConnectionUtils.upLoadMutliImage(paramsFileName, URL, params, files);
			try {
				int result = result_Json.getInt("result");
				// A result of 0 means success; the returned URL is stored on the same LocalImage
				// object held in imageAll, which addArticleAtt later reads.
				if (result == 0) {
					if (uploadIndex<uploadPhotoAll.size()) {
						String url = result_Json.getString("url");
						int index = imageAll.indexOf(localImage);
						localImage.setHasUpLoad(true);
						localImage.setUpLoadUrl(url);
						imageAll.set(index, localImage);
						// Advancing before the recursive call is what moves the chain to the next
						// photo.
						uploadIndex++;
						uploadMoreImage();
					} 
				} else {
					isReporting = false;
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					// The message shows the 1-based position of the failed photo, shown through
					// the handler on the activity's thread.
					ToastUtils.handle(context, handler, "第" + (uploadIndex+1) + "图片上传失败");
				}
			} catch (Exception e) {
				isReporting = false;
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				ToastUtils.handle(context, handler, "第" + (uploadIndex+1) + "图片上传失败");
				System.out.println("上传图片出错：" + e.getMessage());
			}
		}
	}
	
	public class UpdateShowBR extends BroadcastReceiver {

		/** 广播，用于向新的显示界面展示图片 */
		public static final String UPDATE_SHOW_IMAGE = "intent.action.update.showimage";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Paths inside this app's data directory are dropped; null entries and every other
			// path are kept, and the result replaces the current selection.
			if (UPDATE_SHOW_IMAGE.equals(action)) {
				ArrayList<String> paths = intent.getStringArrayListExtra("imageAll");
				if (paths != null) {
					ArrayList<String> accepted = new ArrayList<String>();
					for (String path : paths) {
						if (path == null || !isInAppDataDir(path)) {
							accepted.add(path);
						}
					}
					paths = accepted;
				}
				mSelectPath = paths;
				dealWithSelectPath();
			}
		}
		
	}

}
