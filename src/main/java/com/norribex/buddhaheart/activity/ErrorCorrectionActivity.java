/*
 * Collects a text correction report for a book, with up to three attached photos, and sends it to
 * the server. The book comes from the launching Intent, and the photo grid is backed by imageAll.
 * imageAll is rebuilt whenever the picker, the preview screen or the UpdateShowBR broadcast
 * returns a new path list. onPublish queues the local photos that have not yet been sent and
 * uploads them one at a time through UpLoadMoreImageConnection. Each success starts the next
 * upload, and once the queue is used up the collected URLs are joined and submitReport sends the
 * report. isPublishing and the progress dialog stop a second publish while one is in flight.
 */
package com.norribex.buddhaheart.activity;

import android.app.Activity;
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
import android.widget.EditText;
import android.widget.TextView;

import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.connection.MsgConn;
import com.norribex.buddhaheart.entiy.Book;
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
import com.norribex.buddhaheart.utils.ScreenUtil;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.MyGridView;
import com.norribex.foyue.R;
import com.norribex.ptx.dialog.VisitorRegistorDialog;
import com.norribex.ptx.entiy.LocalImage;
import com.norribex.ptx.utils.MyUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 纠错
 */
public class ErrorCorrectionActivity extends BaseNormalActivity {
	
	private Context context;
	private TextView error_name;
	private EditText error_tv;
	private CustomProgressDialog progressDialog;
	private Book book;
	private String bookID;
	private String bookName;
	/**
	 * Upload queue rebuilt by addPhoto on each publish; uploadIndex points at the entry currently
	 * being sent.
	 */
	private ArrayList<LocalImage> uploadPhotoAll;
	private int uploadIndex = 0;
	private UpdateShowBR updateShowBR;//广播
	private MyGridView gv_upload_image;//图片
	
	private AddPhotoAdapter addPhotoAdapter;
	private static final int TAKE_ALBUM = 2;
	private static final int PREVIEW_IMAGE = 3;
	
	private ArrayList<String> mSelectPath;
	//提交给服务器用的
	private ArrayList<LocalImage> imageAll = new ArrayList<LocalImage>();
	/**
	 * Comma-joined upload URLs sent with the report; empty when no photo was uploaded.
	 */
	private String articleAtt = "";
	
	private boolean isPublishing = false;
	/**
	 * Created during field initialisation on the main thread, so posts from upload threads run
	 * back on the UI thread.
	 */
	private Handler handler = new Handler();
	private String text = "为了快速定位您的问题，请描述下列信息（出现错误的文字、对应正确的文字）。\n如：\n错误文字：\n正确文字：";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_error_correction);
		context = this;
		uploadPhotoAll = new ArrayList<LocalImage>();
		updateShowBR=new UpdateShowBR();
		// Registered here and unregistered in onDestroy, so broadcasts only update the grid while
		// the activity exists.
		registerReceiver(updateShowBR, new IntentFilter(UpdateShowBR.UPDATE_SHOW_IMAGE));
		initview();
		initAddPhotoView();
		

	}
	
	private void initview() {

		
		error_tv = (EditText) findViewById(R.id.error_tv);
		error_name = (TextView) findViewById(R.id.error_name);
		error_tv.setHint(text);
		
	}
	
	/**
	 * 初始化照片布局
	 */
	private void initAddPhotoView() {
		book = (Book) getIntent().getSerializableExtra("book");
		if(book != null) {
			bookID = book.getBookId();
			bookName = book.getBookName();
			error_name.setText(bookName);
		}
		
		//照片gallery
		gv_upload_image = (MyGridView) findViewById(R.id.error_group);
		int screenWidthPix = ScreenUtil.getScreenWidthPix(context);
		// Three columns less 30dp of margin and 4px per cell, e.g. 1080px wide at density 3:
		// (1080-90)/3-4 = 326px wide, and 326/3*5 = 108*5 = 540px high after integer division.
		int width=(screenWidthPix-ScreenUtil.dip2px(context, 30))/3-4;
		int height = width/3*5;
		addPhotoAdapter = new AddPhotoAdapter(this,width,height);
		addPhotoAdapter.addIconId = R.drawable.error_correction_jia;
		// Empty placeholder that makes the grid start with only the add tile.
		LocalImage localImage = new LocalImage();
		imageAll.add(localImage);
		addPhotoAdapter.setData(imageAll);
		gv_upload_image.setAdapter(addPhotoAdapter);
		
        //照片添加图片的点击event
		addPhotoAdapter.setAddItemsClick(new AddPhotoAdapter.AddItemsClick() {		
			@Override
			public void onItemsClick(int optionType, int position) {
				 if(optionType == AddPhotoAdapter.ADD_PHOTO) {
					 MultiImageSelector selector = MultiImageSelector.create();
			         selector.showCamera(true); // 显示拍照按钮
			         // Caps the selection at three, which matches the limit dealWithSelectPath
			         // uses for showing the add tile.
			         selector.count(3); // 最大选择图片数量
			         selector.multi(); // 多选模式, 默认模式;
			         // Passes the current selection back to the picker, so reopening it starts
			         // from what is already chosen instead of replacing it.
			         selector.origin(mSelectPath); // 默认选择图片,回填选项(支持String类型的List对象)
			         selector.start(ErrorCorrectionActivity.this, TAKE_ALBUM);
				 } else if(optionType == AddPhotoAdapter.PREVIEW_PHOTO) {	
					 //预览并删除照片
					 Intent intent = new Intent(context, DeletePhotoActivity.class);
				     // The preview screen gets the raw path list, and the position indexes into
				     // that same list.
				     intent.putExtra("imageAll", mSelectPath);
				     intent.putExtra("imagePosition", position);
				     startActivityForResult(intent, PREVIEW_IMAGE);
				}
			}
		});
	}
	
	/**  提交信息
	 * @param v
	 */
	public void onPublish(View v) {
		if(MyUtils.isVisitorLogin(context)){
			new VisitorRegistorDialog(context);
		}else {
			// Ignores taps while an upload or submit is still running.
			if(isPublishing)
				return;
			if(TextUtils.isEmpty(error_tv.getText())){
				ToastUtils.showShot(context, "输入不能为空！");
				return;
			}
			
			isPublishing = true;
			progressDialog = new CustomProgressDialog(context);
			progressDialog.setCanceledOnTouchOutsides(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
			// Any dismissal of the dialog (success, upload failure or no network) re-enables
			// publishing.
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					isPublishing = false;
				}
			});
			
			if(imageAll.size()>0) {
				// addPhoto must run first: it resets the queue and uploadIndex that
				// uploadMoreImage reads.
				addPhoto();
				uploadMoreImage();
			} else {
				articleAtt = "";
				submitReport();
			}
		}
	}
	
	/** 如果有图片添加到上传队列中  */
	private void addPhoto(){
		// Only entries with a path that are local and not yet uploaded are queued, so the
		// placeholder tile and images uploaded by an earlier attempt are skipped.
		uploadPhotoAll.clear();
		uploadIndex = 0;
		if(imageAll != null) {
			for (int i = 0; i < imageAll.size(); i++) {
				LocalImage localImage = imageAll.get(i);
				String path = localImage.path;
				if(!StringUtils.isNull(path) && !localImage.isHasUpLoad() && localImage.isLocalImage)
					uploadPhotoAll.add(localImage);
			}
		}
	}
	
	private void uploadMoreImage() {
		if(ConnUtils.isHasNet(context)){
			// Each call sends the entry at uploadIndex. The upload's run increments the index and
			// calls back here, so the photos go out strictly one after another.
			if(uploadPhotoAll.size()>0 && uploadIndex < uploadPhotoAll.size()) {
				final LocalImage localImage = uploadPhotoAll.get(uploadIndex);
				Runnable connection = new UpLoadMoreImageConnection(localImage);
				ToastUtils.startThread(context, connection);
			} else {
				// Reached when the queue is empty or used up, possibly from an upload thread, so
				// the URL join and the report are posted to the main-thread handler.
				handler.post(new Runnable() {
					@Override
					public void run() {
						addArticleAtt();
						submitReport();
					}
				});
			}
			
		} else {
			// Without a network, publishing ends here, and no report is sent even if there are no
			// photos.
			isPublishing = false;
			if(progressDialog != null)
				progressDialog.dismiss();
			ToastUtils.showShotNoInet(context);
		}
	}
	
	/**
	 * 多图片回调,获取到选中的图片路径请求添加照片数据列表
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case TAKE_ALBUM:
				if(data != null) {
					// The picker returns the full new selection, which replaces the old one.
					mSelectPath = data.getStringArrayListExtra("select_result");
					dealWithSelectPath();					
				}
				break;
			case PREVIEW_IMAGE:
				if(data != null) {
					mSelectPath = data.getStringArrayListExtra("imageAll");
					dealWithSelectPath();	
				}
				break;
			}
		}
	}
	
	/** 继续获取照片列表数据 */
	private void dealWithSelectPath() {
		// Rebuilds from paths, so upload state held on earlier LocalImage objects is lost. If the
		// path list is null, the grid is left empty and the adapter is not refreshed.
		imageAll.clear();
		if(mSelectPath!=null){
			for(int i=0;i<mSelectPath.size();i++){
				String imagePath=mSelectPath.get(i);
				LocalImage localImage = new LocalImage(imagePath, true);
				imageAll.add(localImage);
			}
			// For example, two paths give three cells (two photos plus the add tile), while three
			// paths give three photos and no add tile.
			if(imageAll.size()<3){
				imageAll.add(new LocalImage());
			}
			addPhotoAdapter.setData(imageAll);
		}
	}
	
	private void addArticleAtt() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < imageAll.size(); i++) {
			LocalImage localImage = imageAll.get(i);
			String upLoadUrl = localImage.getUpLoadUrl();
			// Only uploaded local images contribute. For example, URLs a and b build "a,b," and
			// the trailing comma is removed to give "a,b".
			if(!StringUtils.isNull(upLoadUrl) && localImage.isLocalImage) {
				sb.append(upLoadUrl + ",");
			}
		}
		if(sb.length()>=1) {
			articleAtt = sb.delete(sb.length() - 1, sb.length()).toString().trim();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(uploadPhotoAll != null) {
			uploadPhotoAll.clear();
			uploadPhotoAll = null;
		}
		if(progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
		if(imageAll != null) {
			imageAll.clear();
			imageAll = null;
		}
		if (updateShowBR!=null) {
			// Pairs with the registerReceiver call in onCreate.
			unregisterReceiver(updateShowBR);
		}
	}
	
	private void submitReport() {
		String remarks = error_tv.getText().toString().trim();
		// The dialog is dismissed when a response arrives, which also clears isPublishing, and the
		// activity closes on success.
		MsgConn.addAllMaliciousReport(context, 4, bookID, "6", remarks, articleAtt, new GetResultListener() {
			@Override
			public void onSuccess(int type) {
				finish();
			}
			@Override
			public void onGetResult(JSONObject response) {
				if(progressDialog != null)
					progressDialog.dismiss();
			}
			@Override
			public void onFails(int error) {
			}
		});
	}
	
	/**
	 * Sends one local image and advances the upload chain when the upload succeeds.
	 */
	class UpLoadMoreImageConnection implements Runnable{
		private LocalImage localImage;
		private File file;

		/**
		 * Copying and compressing happen in the constructor, which runs on the calling thread
		 * before the Runnable starts. The compressed copy, not the picked file, is what gets
		 * uploaded.
		 */
		public UpLoadMoreImageConnection(LocalImage localImage){
			this.localImage = localImage;
			String path = localImage.path;
			File copyFile = new File(path);
		    // The file name comes from MyTimeUtils.formatName and is placed under
		    // Constans.MAIN_PATH.
		    file = MyFileUtils.createFile(Constans.MAIN_PATH, MyTimeUtils.formatName()+".jpg");
		    MyFileUtils.copyfile(copyFile, file, false);
			if(file != null) {
				Bitmap lessenUriImage = BitmapUtils.lessenUriImage(file.getAbsolutePath());
				file = ImageTools.compress(lessenUriImage, file);//压缩图片
			}
		}

		@Override
		public void run() {	
		 String methodName = "pubUploadImage.do";
		 String url = "http://upload.example:9001/" + methodName;
		 HashMap<String, String> headerMap = new HashMap<String, String>();
		 headerMap.put("subSystemID", "15");
		 headerMap.put("imageType", "1");
		 String headerJson = JsonUtils.getJson2(headerMap);
		 String  uploadMark= "uploadFile";
		 HashMap<String, String> params = new HashMap<String, String>();
		 params.put("params", headerJson);
		 ArrayList<File> fileAll = new ArrayList<File>();
		 fileAll.add(file);
		 String[] uploadMarkGroup = { uploadMark };
		 // This is a blocking upload, which is why it runs inside the Runnable rather than on the
		 // UI thread.
		 JSONObject response = ConnectionUtils.upLoadMutliImage(uploadMarkGroup, url, params, fileAll);
		 try {
				 int result = response.getInt("result");
				 if(result == 0) {
					 // The returned URL is stored on the same LocalImage object held in imageAll,
					 // so addArticleAtt can find it later.
					 if(uploadIndex < uploadPhotoAll.size()){
								String fileUrl = response.getString("url");
								int index = imageAll.indexOf(localImage);
								localImage.setHasUpLoad(true);
								localImage.setUpLoadUrl(fileUrl);
								imageAll.set(index, localImage);
								// The recursive call either starts the next upload or, once the
								// queue is used up, posts the final submit.
								uploadIndex = uploadIndex + 1;
								uploadMoreImage();
					}
			 } else {
				 isPublishing = false;
				 if(progressDialog != null)
					 progressDialog.dismiss();
				 // uploadIndex is zero-based, so the message shows a one-based position, e.g. the
				 // second photo reports 2.
				 ToastUtils.handle(context, handler,"第" + (uploadIndex+1) +"图片上传失败");
			 }
		} catch (Exception e) {
				isPublishing = false;
				if(progressDialog != null)
					progressDialog.dismiss();
				ToastUtils.handle(context, handler,"第" + (uploadIndex+1) +"图片上传失败");
				System.out.println("上传图片出错："+e.getMessage());
			}
		}
	}
	
	//广播
	public class UpdateShowBR extends BroadcastReceiver {
		public static final String UPDATE_SHOW_IMAGE = "intent.action.update.showimage";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (UPDATE_SHOW_IMAGE.equals(action)) {
				mSelectPath=intent.getStringArrayListExtra("imageAll");
				dealWithSelectPath();	
			}
		}
		
	}
	
	/** 返回 */
	public void onBack(View v){
	   finish();	
	}
}
