/*
 * Lets a user publish a resource to a group, either as a titled link or as an uploaded file, with
 * `isVideo` choosing the mode that `onClick` switches. In file mode, the system chooser's result
 * is copied by `onActivityResult` into a working file `toFile`; images are recompressed. Its size
 * is then shown against the byte limit passed in the launching intent. `onDetermine` validates
 * input: link mode calls `ptxAddGroupDocument` at once, while file mode first posts `toFile`
 * through `onRequestHandle`. On success that upload puts the returned url and size into `list` and
 * then calls `ptxAddGroupDocument`. A server result of 0 returns `RESULT_OK` and closes the
 * screen, and confirming cancel clears `isUpload` and cancels the pending upload.
 */
package com.norribex.heart.activity.havelucky;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norribex.buddhaheart.activity.BaseActivity;
import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.interfaces.OnNormalCallBack;
import com.norribex.buddhaheart.utils.BitmapUtils;
import com.norribex.buddhaheart.utils.Constans;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.ImageTools;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.MyFileUtils;
import com.norribex.buddhaheart.utils.MyTimeUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.NormalDialog;
import com.norribex.buddhaheart.view.ReleaseInfomationDialog;
import com.norribex.foyue.R;
import com.norribex.ptx.entiy.GroupInfo;
import com.norribex.ptx.utils.MyUtils;
import com.norribex.ptx.utils.StatusBarCompat;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseInformationActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout release_video, release_file;
	private ImageView video_image, file_image;
	private LinearLayout linear_video, linear_file, linear_choice_file, linear_upload_file;
	private EditText video_name, video_link;
	private Context context;
	/**
	 * Read by `onDetermine` to pick the validation path and by `ptxAddGroupDocument` to pick
	 * `sourceType` "2" (link) or "1" (file).
	 */
	private boolean isVideo = true;// 是否为视频，否则为文件

	/**
	 * 文件选择
	 */
	private static final int FILE_SELECT_CODE = 1001;
	private TextView choice_file, file_type, again_choice, file_size, file_introduce;
	private EditText file_name;
	/**
	 * Working copy made in `Constans.MAIN_PATH` when a file is picked; it is the file that is
	 * size-checked, uploaded and deleted after a parsed upload response, not the user's original.
	 */
	private File toFile;
	private ReleaseInfomationDialog dialog;
	private String videoName, videoLink, fileSize;
	private Handler handler = new Handler();
	/**
	 * Holds the last upload response: index 0 is the stored url, index 1 the size, as read by
	 * `ptxAddGroupDocument`.
	 */
	private ArrayList<String> list;
	private GroupInfo groupInfo;
	/**
	 * `Index` counts accepted chooser results, so `onClick` knows whether a file was already
	 * picked. `uploadFileMaxSize` is compared with `File.length()`, so it is in bytes. `fileType`
	 * is 0 when `MyUtils.isImageFile` takes the image branch.
	 */
	private int Index = 0, uploadFileMaxSize, fileType;
	/**
	 * Set true before each upload and false when cancel is confirmed, so a response that still
	 * arrives after cancelling registers no document.
	 */
	private boolean isUpload = true;

	/**
	 * Kept so `popDeleteDialog` can cancel the in-flight multipart post.
	 */
	private RequestHandle mRequestHandle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarCompat.setStatusBarPurpleColor(this);
		setContentView(R.layout.activity_release_information);
		context = this;

		// `initView` must run first because `init` writes into `file_introduce`.
		initView();
		init();
	}

	private void initView() {
		release_video = (LinearLayout) findViewById(R.id.release_video);
		release_file = (LinearLayout) findViewById(R.id.release_file);
		video_image = (ImageView) findViewById(R.id.release_video_image);
		file_image = (ImageView) findViewById(R.id.release_file_image);
		linear_video = (LinearLayout) findViewById(R.id.information_linear_video);
		video_name = (EditText) findViewById(R.id.release_video_name);
		video_link = (EditText) findViewById(R.id.release_video_link);
		linear_file = (LinearLayout) findViewById(R.id.information_linear_file);
		linear_choice_file = (LinearLayout) findViewById(R.id.information_linear_choice_file);
		linear_upload_file = (LinearLayout) findViewById(R.id.information_linear_upload_file);
		choice_file = (TextView) findViewById(R.id.release_choice_file);
		file_type = (TextView) findViewById(R.id.release_file_type);
		file_name = (EditText) findViewById(R.id.release_file_name);
		again_choice = (TextView) findViewById(R.id.release_again_choice);
		file_size = (TextView) findViewById(R.id.release_file_size);
		file_introduce = (TextView) findViewById(R.id.release_file_introduce);

		release_video.setOnClickListener(this);
		release_file.setOnClickListener(this);
		choice_file.setOnClickListener(this);
		again_choice.setOnClickListener(this);
	}

	private void init() {
		list = new ArrayList<String>();
		Intent intet = getIntent();
		groupInfo = (GroupInfo) intet.getSerializableExtra("group");
		// Defaults to 0 when the extra is absent, in which case every non-empty file is shown as
		// over the limit and refused.
		uploadFileMaxSize = intet.getIntExtra("uploadFileMaxSize", 0);
		fileSize = MyFileUtils.countSize(uploadFileMaxSize);

		file_introduce
				.setText(Html.fromHtml("超过" + fileSize + "大文件请上传至云盘或视/音频网址，"
						+ "将资源的访问链接地址填入上栏。<br>链接地址必须以http、https、ftp开头。<br>" + fileSize + "以下可以选择文件方式直接上传。"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.release_video:
			video_image.setImageResource(R.drawable.release_infomation_selected);
			file_image.setImageResource(R.drawable.release_infomation_unchecked);
			file_introduce
					.setText(Html.fromHtml("超过" + fileSize + "大文件请上传至云盘或视/音频网址，"
							+ "将资源的访问链接地址填入上栏。<br>链接地址必须以http、https、ftp开头。<br>" + fileSize + "以下可以选择文件方式直接上传。"));
			isVideo = true;
			linear_video.setVisibility(View.VISIBLE);
			linear_file.setVisibility(View.GONE);
			linear_upload_file.setVisibility(View.GONE);
			break;
		case R.id.release_file:
			// With no file picked yet the chooser panel is shown; once one has been picked, the
			// panel with its name, type and size is shown instead.
			if (Index < 1) {
				linear_video.setVisibility(View.GONE);
				linear_file.setVisibility(View.VISIBLE);
				linear_choice_file.setVisibility(View.VISIBLE);
			} else {
				linear_file.setVisibility(View.VISIBLE);
				linear_video.setVisibility(View.GONE);
				linear_upload_file.setVisibility(View.VISIBLE);
				linear_choice_file.setVisibility(View.GONE);
			}
			isVideo = false;
			video_image.setImageResource(R.drawable.release_infomation_unchecked);
			file_image.setImageResource(R.drawable.release_infomation_selected);
			// Without group info the link-mode hint text stays in place.
			if (groupInfo != null) {
				file_introduce.setText("发布文件占用资源库空间，单个文件限" + fileSize + "以内。");
			}
			break;
		case R.id.release_choice_file:
			showFileChooser();
			break;
		case R.id.release_again_choice:
			showFileChooser();
			break;
		}
	}

	/** 显示系统文件浏览器界面 **/
	private void showFileChooser() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		try {
			startActivityForResult(Intent.createChooser(intent, "选择文件"), FILE_SELECT_CODE);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, "Please install a File Manager.", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case FILE_SELECT_CODE:
			if (resultCode == RESULT_OK) {
				// Counted as soon as the result is OK, even if the path below cannot be resolved,
				// so the upload panel is shown from then on.
				Index++;
				String type = "";
				linear_upload_file.setVisibility(View.VISIBLE);
				linear_choice_file.setVisibility(View.GONE);
				if (data != null) {
					// Get the Uri of the selected file
					Uri uri = data.getData();
					if (uri != null) {
						// 文件的绝对路径
						String path = ImageTools.getPathByUri4kitkat(this, uri);
						if (path != null) {
							// 文件后缀名
							String suffix = MyFileUtils.getFileExtension(path);
							// Name is the text after the last slash, e.g. "/sdcard/docs/a.pdf"
							// gives "a.pdf"; with no slash `lastIndexOf` is -1 and the whole path
							// is used.
							int CharIndex = path.lastIndexOf("/");
							// 文件名称
							String name = path.substring(CharIndex + 1);
							// file就是得到的文件了
							File file = new File(path);
							file_name.setText(name);
							type = MyFileUtils.getTypeJudgment(suffix);
							// Every dot is removed from the displayed type label.
							if (type.contains(".")) {
								type = type.replace(".", "");
							}
							file_type.setText(type);
							fileType = MyUtils.isImageFile(suffix);
							// Images are copied to a timestamped ".jpg", decoded through
							// `dealImage` with 1080, then recompressed; `compress` returns the
							// file that replaces `toFile`.
							if (fileType == 0) {
								toFile = MyFileUtils.createFile(Constans.MAIN_PATH, MyTimeUtils.formatName() + ".jpg");
								MyFileUtils.copyfile(file, toFile, false);
								if (toFile != null) {
									Bitmap bitmap = BitmapUtils.dealImage(toFile.getAbsolutePath(), 1080);
									toFile = ImageTools.compress(bitmap, toFile);
								}
							} else {
								// Other files keep their own suffix on the timestamped copy.
								toFile = MyFileUtils.createFile(Constans.MAIN_PATH, MyTimeUtils.formatName() + suffix);
								MyFileUtils.copyfile(file, toFile, false);
							}
							if (toFile == null) {
								ToastUtils.showShot(context, "文件读取失败");
							} else if (toFile.length() > uploadFileMaxSize) {
								file_size.setTextColor(Color.parseColor("#ff0000"));
								file_size.setText(MyFileUtils.countSize(toFile.length()) + "  (>" + fileSize
										+ "不能上传)");
							} else {
								file_size.setTextColor(Color.parseColor("#333333"));
								file_size.setText(MyFileUtils.countSize(toFile.length()));
							}
						}
					}
				}
			}
			break;
		}
		// The superclass still receives every result, including codes this activity does not
		// handle.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 确定 **/
	public void onDetermine(View v) {
		// Checked before any validation, so nothing else is evaluated without a network.
		if (!ConnUtils.isHasNet(context)) {
			ToastUtils.showShotNoInet(context);
			return;
		}
		if (isVideo) {
			videoName = video_name.getText().toString().trim();
			videoLink = video_link.getText().toString().trim();
			if ("".equals(videoName)) {
				ToastUtils.showLong(context, "标题不能为空");
			} else if (videoName.length() > 20) {
				ToastUtils.showLong(context, "标题不能超过20个字");
			} else if ("".equals(videoLink)) {
				ToastUtils.showLong(context, "链接地址不能为空");
			} else if (!getCompleteUrl(videoLink)) {
				ToastUtils.showLong(context, "链接格式不正确");
			} else {
				ptxAddGroupDocument();
			}
		} else {

			// If no file has been picked, the button does nothing and shows no message.
			if (toFile != null) {
				if (TextUtils.isEmpty(ToastUtils.getText(file_name))) {
					ToastUtils.showShot(context, "标题不能为空！");
					return;
				}
				String fName = file_name.getText().toString().trim();

				if (fName.length() > 20) {
					ToastUtils.showLong(context, "标题不能超过20个字");
				} else if (groupInfo.usefullSpace < toFile.length()) {
					ToastUtils.showLong(context, "剩余空间不足，不能上传。");
				} else if (toFile.length() > uploadFileMaxSize) {
					ToastUtils.showLong(context, "文件大于" + fileSize + "，不能上传。");
				} else {
					isUpload = true;
					// The cancel callback of this progress dialog asks for confirmation before the
					// upload is stopped.
					dialog = new ReleaseInfomationDialog(context);
					dialog.setOnCallBack(new ReleaseInfomationDialog.OnCallBack() {

						@Override
						public void onCancel() {
							popDeleteDialog();
						}
					});
					onRequestHandle();
				}
			}
		}
	}

	/**
	 * On confirmation the flag is cleared before cancelling, so a success callback already queued
	 * will not register the document; declining leaves the upload running.
	 */
	private void popDeleteDialog() {
		NormalDialog normalDialog = new NormalDialog(context);
		normalDialog.setTitleText("确定取消上传吗？");
		normalDialog.setOnCallBack(new OnNormalCallBack() {

			@Override
			public void onSure() {
				isUpload = false;
				if (mRequestHandle != null) {
					mRequestHandle.cancel(true);
				}
				dialog.dissMiss();
			}

			@Override
			public void onCancel() {

			}
		});
	}

	/**
	 * Registers the resource with the group. Links send their own URL with size "0"; files send
	 * the url and size from `list`, or empty strings when `list` is empty.
	 */
	private void ptxAddGroupDocument() {
		String docName, docURL = "";
		String sourceType;
		String fileSize = "";
		if (isVideo) {
			docName = videoName;
			sourceType = "2";
			docURL = videoLink;
			fileSize = "0";
		} else {
			docName = file_name.getText().toString().trim();
			sourceType = "1";
			if (list.size() != 0) {
				docURL = list.get(0);
				fileSize = list.get(1);
			}
		}
		User user = MyUtils.getUser(context);
		String userLoginID = MyUtils.getUserLoginID(context);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("norribexID", user.getNorribexID());
		map.put("userLoginID", userLoginID);
		map.put("groupID", groupInfo.getGroupID());
		map.put("docName", docName);
		map.put("docURL", docURL);
		map.put("sourceType", sourceType);
		map.put("fileSize", fileSize);
		// The parameter map is serialized to JSON and built into the GET URL by
		// `JsonUtils.getPtxUrl`, not sent as a body.
		String json = JsonUtils.getJson(map);
		String methodName = "ptxAddGroupDocument.do";
		String targetUrl = JsonUtils.getPtxUrl(methodName, json);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(targetUrl, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// 0 closes with `RESULT_OK`, -1 and -2 show errors, and -9 opens the re-login
					// prompt; any other code has no visible effect.
					int result = response.getInt("result");
					if (result == 0) {
						setResult(RESULT_OK);
						finish();
					} else if (result == -1) {
						ToastUtils.showLong(context, "操作失败");
					} else if (result == -2) {
						ToastUtils.showLong(context, "无权限操作");
					} else if (result == -9) {
						GotoUtils.popReLogin(context, handler);
						ToastUtils.showLong(context, "非本人登录操作");
					}
				} catch (JSONException e) {
					System.out.println("添加社区上传资料室资料出错：" + e.getMessage());
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}

	public void onBack(View v) {
		finish();
	}

	public boolean getCompleteUrl(String text) {
		Pattern p = Pattern.compile("((http)|(https)|(ftp))://[^\\s]*", Pattern.CASE_INSENSITIVE);
		Matcher matcher = p.matcher(text);
		return matcher.matches();
	}

	/**
	 * 异步http上传
	 */
	private void onRequestHandle() {
		// The server gets `fileType` as JSON in the "params" field, alongside the file as the
		// "uploadFile" multipart part.
		HashMap<String, String> otherParams = new HashMap<String, String>();
		otherParams.put("fileType", fileType + "");
		String json = JsonUtils.getJson2(otherParams);
		RequestParams params = new RequestParams();
		params.put("params", json);
		try {
			params.put("uploadFile", toFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			ToastUtils.showLong(context, "上传失败");
			dialog.dissMiss();
			return;
		}
		String url = "http://upload.example:9001/zlPubUploadFile.do";
		AsyncHttpClient client = new AsyncHttpClient();
		// Connect and response timeout of 10000 ms.
		client.setTimeout(10000);
		mRequestHandle = client.post(context, url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Only a 200 response is processed; other success codes leave the dialog open.
				if (statusCode == 200) {
					try {
						dialog.dissMiss();
						// Cleared first so indexes 0 and 1 always belong to this upload.
						list.clear();
						// 上传后文件的地址和大小
						String url = response.getString("url");
						String size = response.getString("size");
						list.add(url);
						list.add(size);
						if (isUpload) {
							ptxAddGroupDocument();
						}
						// The working copy is deleted whether or not the document was registered.
						toFile.delete();
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtils.showLong(context, "上传失败");
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				ToastUtils.showLong(context, "上传失败");
				dialog.dissMiss();
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// Delegates so a JSON error body shows the same toast and dismisses the dialog
				// like a plain-text failure.
				onFailure(statusCode, headers, (String) null, throwable);
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				// Percent is scaled to 0–100, e.g. 512000 of 2048000 bytes gives 25; the guard
				// skips reports where written exceeds total.
				if (bytesWritten <= totalSize) {
					// ProgressBar进度条的最大值为100
					float percent = (bytesWritten * 100F) / totalSize;
					dialog.setPercentage((int) percent);
				}
				super.onProgress(bytesWritten, totalSize);
			}
		});
	}
}
