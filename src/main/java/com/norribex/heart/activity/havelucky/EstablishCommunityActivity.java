/*
 * Collects the details for a new community (name, up to three short tags, an avatar, a cover, an
 * introduction with pictures, visitor access and a timed member-removal switch) and submits them
 * to a group-creation endpoint. onCreate looks up the views, seeds a GroupInfo with empty cover
 * and avatar URLs and public access, then wires the clicks. The avatar, cover and introduction
 * come back through onActivityResult, and the cropped avatar is uploaded at once so that
 * headImageUrl is ready before submission. On submit, verification copies the form into info and
 * sets isCreating. onPublish then uploads the introduction images one after another, each success
 * starting the next, before addArticleAtt joins their URLs and ptxAddGroup posts everything.
 */
package com.norribex.heart.activity.havelucky;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.activity.BaseActivity;
import com.norribex.buddhaheart.activity.PersonalityCoverActivity;
import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.utils.BitmapUtils;
import com.norribex.buddhaheart.utils.ConnectionUtils;
import com.norribex.buddhaheart.utils.Constans;
import com.norribex.buddhaheart.utils.DialogUtils;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.ImageTools;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.MyFileUtils;
import com.norribex.buddhaheart.utils.MyTimeUtils;
import com.norribex.buddhaheart.utils.OptionsUtils;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.ActionSheetDialog;
import com.norribex.buddhaheart.view.ObservableScrollView;
import com.norribex.buddhaheart.view.RoundImageView;
import com.norribex.buddhaheart.widget.LoadProgressDialog;
import com.norribex.foyue.R;
import com.norribex.ptx.dialog.VisitorRegistorDialog;
import com.norribex.ptx.entiy.GroupInfo;
import com.norribex.ptx.entiy.LocalImage;
import com.norribex.ptx.im.utils.RongIMUtils;
import com.norribex.ptx.utils.MyUtils;
import com.norribex.ptx.utils.StatusBarCompat;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 建立社区
 */
public class EstablishCommunityActivity extends BaseActivity implements View.OnClickListener, ObservableScrollView.ScrollViewListener {
	
    private RoundImageView community_image_portrait;// 社区头像
    private ImageView community_image_cover;// 社区封面
    private TextView community_portrait;// 更换头像
	private TextView community_cover;// 更换封面
	private EditText community_name;// 社区名称
	private EditText community_edit_label;// 编辑标签
	private TextView community_add_label;// 添加标签
	private TextView community_label1;// 社区标签1
	private TextView community_label2;// 社区标签2
	private TextView community_label3;// 社区标签3
	private TextView community_label4;// 社区标签1占位
	private TextView community_label5;// 社区标签2占位
	private TextView community_label6;// 社区标签3占位
	private LinearLayout community_introduce;// 社区介绍
	private LinearLayout community_image_introduce;// 社区介绍图片布局
	private ImageView community_image_introduce1;// 社区介绍图片1
	private ImageView community_image_introduce2;// 社区介绍图片2
	private ImageView community_image_introduce3;// 社区介绍图片3
	private TextView community_text_introduce;// 社区介绍文字
	private LinearLayout community_visit;// 是否允许游客访问
	private TextView community_text_visit;// 是否允许游客访问文字
	private TextView community_agreement;// 协议
	TextView community_use_agreement;// 社区使用协议
	private ImageView community_image_agreement;// 是否同意社区协议
	private FrameLayout onCreatecomplete;/*创建完成*/
	private ObservableScrollView establish_sc;
	private RelativeLayout estanlish_title;
	/**
	 * Added tag texts in display order; its size picks the next free slot among the first three
	 * label views, and establishLabel caps it at three.
	 */
	private ArrayList<String> label = new ArrayList<String>();// 社区标签
	/**
	 * Toggled by agreement(); onCreatecomplete reaches verification only while this is true.
	 */
	private boolean isAgreement = false;
	/**
	 * Introduction images still to upload in the current submission, rebuilt by addPhoto and
	 * walked in order with uploadIndex.
	 */
	private ArrayList<LocalImage> uploadPhotoAll;
	/**
	 * Slots 0-2 hold the tag views and slots 3-5 their placeholders, so slot i and slot i+3 are
	 * always shown or hidden as a pair.
	 */
	private ArrayList<TextView> textList;// 标签列表
	private ArrayList<ImageView> imageList;// 图片列表
	/**
	 * Comma-joined URLs of the uploaded introduction images, sent as groupAtt; set to empty when
	 * there are no images.
	 */
	private String articleAtt = "";
	private LoadProgressDialog progressDialog;
	/**
	 * Position in uploadPhotoAll of the image being uploaded; raised after each successful upload
	 * and reset to 0 when creation stops or an upload fails.
	 */
	private int uploadIndex = 0;
	/**
	 * Created with the activity, so background upload threads post toasts and state changes back
	 * through it.
	 */
	private Handler handler = new Handler();
	/**
	 * Cover height measured after the first layout; it is the scroll distance over which the title
	 * bar fades in.
	 */
	private int imageHeight;

	private DisplayImageOptions options,imageOption;
	private Context context;
	private GroupInfo info;
	/**
	 * Cropped avatar file that UpLoadImageConnection sends.
	 */
	private File photoFile;
	private final static int INTRODUCE = 101;
	/**
	 * Passed to the image chooser, and appended to Constans.MAIN_PATH to locate the camera shot
	 * under request code 2.
	 */
	private String photoSaveName = "photo.jpg";
	private String imagePath,headImageUrl = "";/*头像图片网址*/
	private boolean isCreating;
	/**
	 * Introduction images; each item later carries its own upload flag and URL, which addPhoto and
	 * addArticleAtt read.
	 */
	private ArrayList<LocalImage> imageAll = new ArrayList<LocalImage>();
	private ImageView iv_time_remove_member;
	/**
	 * Becomes the first character of secCtrlCode in ptxAddGroup.
	 */
	private boolean isOpenRemove = true;/*是否开启看时间内移除成员功能*/

	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before clickListener, because clickListener registers on the views
		// that initView looks up.
		super.onCreate(savedInstanceState);
		StatusBarCompat.setStatusBarPurpleColor(this);
		setContentView(R.layout.activity_establish_community);
		initView();
		init();
		clickListener();
	}
    @SuppressLint("NewApi") private void initView(){
    	onCreatecomplete = (FrameLayout) findViewById(R.id.onCreatecomplete);
        community_image_portrait = (RoundImageView) findViewById(R.id.community_image_portrait);
        community_image_cover = (ImageView) findViewById(R.id.community_image_cover);
        community_portrait = (TextView) findViewById(R.id.query_community_portrait);
        community_cover= (TextView) findViewById(R.id.query_community_cover);
        community_name = (EditText) findViewById(R.id.community_name);
        community_edit_label = (EditText) findViewById(R.id.community_edit_label);
        community_add_label = (TextView) findViewById(R.id.community_add_label);
        community_label1 = (TextView) findViewById(R.id.community_label1);
        community_label2 = (TextView) findViewById(R.id.community_label2);
        community_label3 = (TextView) findViewById(R.id.community_label3);
        community_label4 = (TextView) findViewById(R.id.community_label4);
        community_label5 = (TextView) findViewById(R.id.community_label5);
        community_label6 = (TextView) findViewById(R.id.community_label6);
        community_introduce = (LinearLayout) findViewById(R.id.community_introduce);
        community_image_introduce= (LinearLayout) findViewById(R.id.community_image_introduce);
        community_image_introduce1 = (ImageView) findViewById(R.id.community_image_introduce1);
        community_image_introduce2 = (ImageView) findViewById(R.id.community_image_introduce2);
        community_image_introduce3 = (ImageView) findViewById(R.id.community_image_introduce3);
        community_text_introduce = (TextView) findViewById(R.id.community_text_introduce);
        community_visit = (LinearLayout) findViewById(R.id.community_visit);
        community_text_visit = (TextView) findViewById(R.id.community_text_visit);
        community_agreement = (TextView) findViewById(R.id.community_agreement);
        community_use_agreement = (TextView) findViewById(R.id.community_use_agreement);
        community_image_agreement = (ImageView) findViewById(R.id.community_image_agreement);
        establish_sc = (ObservableScrollView) findViewById(R.id.establish_sc);/*滚动布局*/
        estanlish_title = (RelativeLayout) findViewById(R.id.relative_estanlish_title);/*标题布局*/
        iv_time_remove_member= (ImageView) findViewById(R.id.iv_time_remove_member);
        textList = new ArrayList<TextView>();
        textList.add(community_label1);
        textList.add(community_label2);
        textList.add(community_label3);
        textList.add(community_label4);
        textList.add(community_label5);
        textList.add(community_label6);
        imageList = new ArrayList<ImageView>();
        imageList.add(community_image_introduce1);
        imageList.add(community_image_introduce2);
        imageList.add(community_image_introduce3);
        // The first filter drops the whole inserted chunk if any character is not a letter, digit,
        // underscore or hyphen: returning "" discards the input and null keeps it. For example,
        // pasting "ab c" inserts nothing because of the space. The LengthFilter then caps a tag at
        // 5 characters.
        community_edit_label.setFilters(new InputFilter[]{new InputFilter() {
            @SuppressLint("DefaultLocale")
           @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                for (int i = start; i < end; i++) {
                    if (!Character.isLetterOrDigit(source.charAt(i)) && !Character.toString(source.charAt(i)).equals("_") && !Character.toString(source.charAt(i)).equals("-")) {
                        return "";
                    }
                }
                return null;
            }
        },new InputFilter.LengthFilter(5)
        });/*设置标签编辑内容信息*/
        // The listener removes itself so the height is read once. The scroll listener is attached
        // only here, so onScrollChanged never runs before imageHeight has been set.
        final ViewTreeObserver vto = community_image_cover.getViewTreeObserver(); 
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
                    @SuppressWarnings("deprecation")
					@Override 
                    public void onGlobalLayout() {
                        community_image_cover.getViewTreeObserver().removeGlobalOnLayoutListener(this);//可移除当前监听器
                        imageHeight = community_image_cover.getHeight(); /*获得原本图片的高度*/  
                        establish_sc.setScrollViewListener(EstablishCommunityActivity.this);
                    } 
 });
        iv_time_remove_member.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips the removal switch and its icon; the value is read only when the create
				// request is built.
				isOpenRemove = !isOpenRemove;
				if(isOpenRemove){
					iv_time_remove_member.setImageResource(R.drawable.switch_on);
				}else{
					iv_time_remove_member.setImageResource(R.drawable.switch_off);
				}
			}
		});
    }
    
	@SuppressWarnings("deprecation")
	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		/*滚动时改变标题背景透明度*/
		if(y <= 0 ){
			// Fully transparent at the top; between 0 and imageHeight, alpha rises linearly. For
			// example, imageHeight 400 and y 100 give scale 0.25 and alpha 63.75, cast to 63. Past
			// the cover, the title_bg color is used.
			estanlish_title.setBackgroundColor(Color.argb(0, 197, 149, 211));
		}else if(y>0 && y<= imageHeight){
			float scale = (float)y/imageHeight;
			float alpha = (255 * scale);/*动态改变透明度*/
			estanlish_title.setBackgroundColor(Color.argb((int) alpha, 197, 149, 211));
		}else{
			estanlish_title.setBackgroundColor(getResources().getColor(R.color.title_bg));
		}
	}
	@SuppressWarnings("deprecation")
	private void init() {
		context = this;
		imageOption = Constans.IMAGE_OPTION;
		imageAll.clear();
		uploadPhotoAll = new ArrayList<LocalImage>();
		info = new GroupInfo();
		// Cover and avatar URLs start empty; onCallBack compares them with "" to decide whether
		// anything was edited.
		info.setCoverUrl("");/*暂时为空*/
		info.setGroupImgUrl("");
		// "1" means visitors are allowed and "2" means they are not, as sent in isPublic.
		info.setIsPublic("1");/*初始为开放*/	
	}
	private void clickListener() {
		// Only the first three label views get the listener, so tapping a tag deletes it; the
		// placeholders are not clickable.
		community_add_label.setOnClickListener(this);
		community_label1.setOnClickListener(this);
		community_label2.setOnClickListener(this);
		community_label3.setOnClickListener(this);
		community_image_agreement.setOnClickListener(this);
		community_agreement.setOnClickListener(this);
		community_introduce.setOnClickListener(this);
		community_visit.setOnClickListener(this);
		community_portrait.setOnClickListener(this);
		community_cover.setOnClickListener(this);
		community_image_portrait.setOnClickListener(this);
		community_use_agreement.setOnClickListener(this);
		onCreatecomplete.setOnClickListener(this);
	}

	/**
	 * Adds the typed tag to the first free slot, found where the slot index equals label.size().
	 * For example, with one tag already added, i=1 matches: the text goes into community_label2
	 * and its placeholder community_label5 is hidden. Empty input and a fourth tag are rejected
	 * with a toast.
	 */
	private void establishLabel(){
		String mLabel = community_edit_label.getText().toString().trim();
		if(!"".equals(mLabel)){
			if(label.size()<3)
			{
				for (int i = 0; i < 3; i++) {
					if(label.size()==i){
						TextView tv =textList.get(i);
						TextView tv2 = textList.get(i+3);
						label.add(mLabel);
						tv.setText(mLabel);
						tv.setVisibility(View.VISIBLE);
						tv2.setVisibility(View.GONE);
					community_edit_label.setText("");
					break;
					}
				}
			}else{
				ToastUtils.showLong(context, "只能添加3个标签");
			}
			
		}else{
			ToastUtils.showLong(context, "标签不能为空");	
		}
	}
		/**
		 * Hides the highest visible tag and shows its placeholder, then addLabel rewrites the
		 * remaining texts from label, so later tags shift left. For example, with tags A, B and C,
		 * tapping B leaves label as A, C; slot 3 is hidden and slots 1 and 2 show A and C.
		 */
		private void deleteLabel(){
			for (int i =2; i >= 0; i--) {
				TextView tv =textList.get(i);
				TextView tv2 = textList.get(i+3);
				if(tv.getVisibility()==View.VISIBLE){
				tv2.setVisibility(View.VISIBLE);
				tv.setVisibility(View.GONE);
				break;
				}
			}
			addLabel();/*重新添加标签*/
		}
		private void addLabel(){
			for (int i = 0; i < label.size(); i++) {
				TextView tv =textList.get(i);
				TextView tv2 = textList.get(i+3);
				tv.setText(label.get(i));
				tv.setVisibility(View.VISIBLE);
				tv2.setVisibility(View.GONE);
			}
		}
	public void onClick(View v) {
		// Dispatches taps by view id; the avatar image and its text both open the photo chooser.
		int currentID = v.getId();
		switch (currentID) {
		case R.id.community_image_portrait:
			popChangePhoto();
			break;
		case R.id.query_community_portrait:
			popChangePhoto();
			break;
		case R.id.query_community_cover:
			Intent intent = new Intent(context,PersonalityCoverActivity.class);
			intent.putExtra("backgroundImageUrl", info.getCoverUrl());
			intent.putExtra("isEstablish", false);
			// 10003 is the request code matched in onActivityResult, where the chosen cover URL is
			// read back from "backgroundImg".
			startActivityForResult(intent, 10003);
			break;
		case R.id.community_add_label:
			establishLabel();/*编辑标签*/
			break;
		case R.id.community_label1:
			// The entry is removed before deleteLabel, so that addLabel redraws the already
			// shortened list.
			label.remove(0);/*删除标签*/
			deleteLabel();/*重新编辑标签*/
			break;
		case R.id.community_label2:
			label.remove(1);
			deleteLabel();/*重新编辑标签*/
			break;
		case R.id.community_label3:
			label.remove(2);
			deleteLabel();/*重新编辑标签*/
			break;
		case R.id.community_introduce:
			String intro = community_text_introduce.getText().toString().trim();
			Intent intent1 = new Intent(context,CommunityIntroduceActivity.class);
			intent1.putExtra("intro", intro);
			// imageAll travels as a Serializable extra, and the introduction screen returns its
			// edited copy under request code INTRODUCE.
			intent1.putExtra("imageAll", imageAll);
			startActivityForResult(intent1,INTRODUCE);
			break;
		case R.id.community_visit:
			popDialog();
			break;
		case R.id.community_image_agreement:
			agreement();/*是否同意协议*/
			break;
		case R.id.community_agreement:
			agreement();/*是否同意协议*/
			break;
		case R.id.community_use_agreement:
			GotoUtils.gotoRuleActivity(context, 2);
			break;
		case R.id.onCreatecomplete:
			/*游客注册提示*/
			if (MyUtils.isVisitorLogin(context)) {
				new VisitorRegistorDialog(context);
			}else{
				onCreatecomplete();/*创建完成*/	
			}
			break;
		}
	}
    /**
     * 点击拍照
     * @param v
     */
    public void onTakePhoto(View v) {
    	popChangePhoto();
    }
	@SuppressLint("SdCardPath")
	private void popChangePhoto() {
    	DialogUtils.createChooseImage(this,photoSaveName);
    }
	/**
	 * 判断返回的页面所需要的操作
	 */
	@SuppressLint("SdCardPath")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A gallery pick (case 1) is resolved from its Uri to a file path, and a camera shot (case
		// 2) is read from MAIN_PATH plus photoSaveName. Both are sent to the crop screen, whose
		// result arrives in case 3 as "image_path".
		switch (requestCode) {
		case 1:/*相册选择*/
					if (data!=null) {
						Uri uri = data.getData();
						if (uri!=null) {
							String path = ImageTools.getPathByUri(this, uri);
							ImageTools.startPhotoZoom(this, path);//调用裁切界面
						}
					} else {
						// Returning here also skips super.onActivityResult for a pick with no
						// data.
						return;
					}
			break;
		case 2:/*拍照*/
				// A cancelled camera capture leaves the avatar unchanged.
				if (resultCode != RESULT_OK) {
					break;
				}
				//设置路径
				imagePath = Constans.MAIN_PATH+photoSaveName;
				File file = new File(imagePath);
				ImageTools.startPhotoZoom(this, imagePath);
			break;
		case 3://照片裁切完成
			if (data!=null ) {
				String image_path = data.getStringExtra("image_path");
				photoFile = new File(image_path); 
				if (photoFile != null) {
					Bitmap bitmap = BitmapUtils.getLoacalBitmap(image_path);
					community_image_portrait.setImageBitmap(bitmap);//显示在用户界面上
					// The upload starts immediately after the crop, and headImageUrl is set only
					// if the server answers with result 0.
					uploadImage();
				}
			}
			break;
		case INTRODUCE:/*社区介绍返回跳转*/
			// The returned list replaces imageAll entirely.
			if(resultCode==RESULT_OK){
				imageAll.clear();
				String introduce = data.getStringExtra("introduce");
				imageAll = (ArrayList<LocalImage>) data.getSerializableExtra("imageAll");
				community_text_introduce.setText(introduce);
				// Redraws the picture row from the newly returned list.
				setImageView();//显示图片 
			}	 	
			break;
		case 10003:// 个性封面
			if(data != null){
				if(data.getStringExtra("backgroundImg") != null){
					ImageLoader.getInstance().displayImage(data.getStringExtra("backgroundImg"), community_image_cover, imageOption);
					// The chosen cover URL is kept in info and later sent as coverUrl.
					info.setCoverUrl(data.getStringExtra("backgroundImg"));
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}	
	private void setImageView(){
		options = OptionsUtils.OPTIONS_DEFAULT;
		if(imageAll.size()!=0){
			community_image_introduce1.setVisibility(View.GONE);
			community_image_introduce2.setVisibility(View.GONE);
			community_image_introduce3.setVisibility(View.GONE);
			community_image_introduce.setVisibility(View.VISIBLE);
			for (int i = 0; i < imageAll.size(); i++) {
				if(i<3){
					ImageView im = imageList.get(i);/*图片名称获取*/
					LocalImage imageItem = imageAll.get(i);/*获取第i个*/
					String imagePath = "file://"+imageItem.path;
					ImageLoader.getInstance().displayImage(imagePath, im, options);	
					im.setVisibility(View.VISIBLE);
				}
			}
		}else{
			community_image_introduce.setVisibility(View.GONE);
		}
	}
	/**
	 * 同意
	 */
	private void agreement(){
		if(isAgreement){
			isAgreement = false;
			community_image_agreement.setImageResource(R.drawable.establish_community_unchecked);
		}else{
			isAgreement = true;
			community_image_agreement.setImageResource(R.drawable.establish_community_selected);
		}	
	}
	/**
	 * 创建完成
	 */
	private void onCreatecomplete(){
		if(isAgreement){
			verification();/*验证填写信息*/
		}else{
		// The keyboard is hidden only on the refusal path, so the toast is not covered.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm != null) {
		    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);/*回收键盘*/
		}
			ToastUtils.showLong(context, "请确认同意善缘使用协议");
		}
	}
	/**
	 * 返回键
	 */
	@SuppressLint("NewApi")public void OnBack(View v){
		onCallBack();
	}
	/**
	 * 返回键
	 */
	private void onCallBack(){
		// Finishes at once only when the name, tags, avatar URL, cover URL, introduction text and
		// images are all empty. Otherwise it asks whether to discard; the "继续编辑" handler does
		// nothing.
		String name = community_name.getText().toString().trim();
		String introduce = community_text_introduce.getText().toString();

		if (StringUtils.isNull(name)&&label.size()==0&&"".equals(headImageUrl)
				&&"".equals(info.getCoverUrl())&& "".equals(introduce)&&imageAll.size()==0) {
			finish();
		} else {
			new ActionSheetDialog(this)
			.builder()
			.setTitle("是否放弃保存？")
			.addSheetItem("放弃", ActionSheetDialog.SheetItemColor.Red,
					new ActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					finish();
				}
			})
			.addSheetItem("继续编辑", ActionSheetDialog.SheetItemColor.Blue,
					new ActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
				}
			}).show();
		}
	}
	private void popDialog(){
	    // The isFinishing check keeps the sheet from being shown on an activity that is closing.
	    if(!isFinishing()){
			new ActionSheetDialog(context)
			.builder()
			.setCancelable(false)
			.setCanceledOnTouchOutside(true)
			.addSheetItem("允许游客访问", ActionSheetDialog.SheetItemColor.Blue,
					new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {	
							community_text_visit.setText("允许游客访问");
							info.setIsPublic("1");
						}
					})
					.addSheetItem("不允许游客访问", ActionSheetDialog.SheetItemColor.Blue,
							new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {	
							community_text_visit.setText("不允许游客访问");
							info.setIsPublic("2");
							overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
						}
					})
					.show();
		}
	}
	/**
	 * 上传头像图片
	 */
	private void uploadImage(){
		// Runs UpLoadImageConnection through ToastUtils.startThread; the result comes back through
		// headImageUrl and toasts posted via handler.
		ToastUtils.startThread(context, new UpLoadImageConnection());
	}
	/**
	 * 线程上传图片
	 */
	class UpLoadImageConnection implements Runnable{
		@Override
		public void run() {
			// 设置其他参数
			HashMap<String, String> otherParams = new HashMap<String, String>();
			otherParams.put("subSystemID", "15");
			otherParams.put("imageType", "1");
			String json = JsonUtils.getJson2(otherParams);
			String methodName = "pubUploadImage.do";
			String targetUrl = "http://images.example:9001/" + methodName ;
			HashMap<String, String> otherParams2 = new HashMap<String, String>();
			otherParams2.put("params", json);
			ArrayList<File> fileAll = new ArrayList<File>();
			fileAll.add(photoFile);
			String[] fileParamsName = {"uploadFile"};
			JSONObject jsonObject = ConnectionUtils.upLoadMutliImage(fileParamsName, targetUrl, otherParams2, fileAll);
			try{
				int result = jsonObject.getInt("result");
				if(result == 0){
					// Written on the upload thread and read later by verification when the user
					// submits.
					headImageUrl = jsonObject.getString("url");
					ToastUtils.handle(context, handler, "图片上传成功");	
				}else{
					ToastUtils.handle(context, handler, "图片上传失败");	
				}
			}catch(Exception e){
				ToastUtils.handle(context, handler, "图片上传失败");
				System.out.println("上传图片出错："+e.getMessage());
			}
		}
	}
	/**
	 * 发布
	 */
	private void onPublish(){
		// With images, the upload chain runs first and creation follows from its end. Without
		// images, articleAtt is emptied and the group is created directly.
		progressDialog = new LoadProgressDialog(context);
		if(imageAll.size()!=0){
			addPhoto();
			uploadMoreImage();
		}else{
			articleAtt="";
			ptxAddGroup();/*创建社区*/
		}		
	}
	/**
	 * 添加图片
	 */
	private void addPhoto(){
		// Skips images with no path and images already uploaded, so a retry after a failed attempt
		// resends only the remaining ones.
		uploadPhotoAll.clear();
		uploadIndex = 0;
		for (int i = 0; i < imageAll.size(); i++) {
			LocalImage imageItem = imageAll.get(i);/*获取第i个*/
			if(StringUtils.isNull(imageItem.path)){
				continue;
			}else if(imageItem.isHasUpLoad()){
				continue;
			}else{
				uploadPhotoAll.add(imageItem);
			}
		}
	}
	/**
	 * 上传多张图片
	 */
	private void uploadMoreImage(){
		// First called on the UI thread, then called again from each upload thread after a
		// success. When uploadIndex reaches the list size, or nothing is pending, the final step
		// is posted to handler so it runs on the main thread. For example, with three pending
		// images, indexes 0, 1 and 2 upload in turn, and the call with uploadIndex 3 triggers
		// creation.
		if(uploadPhotoAll.size()>0){
			if(uploadIndex < uploadPhotoAll.size()){
				LocalImage localImage = uploadPhotoAll.get(uploadIndex);
				ToastUtils.startThread(context, new UpLoadMoreImageConnection(localImage));	
			}else{
				handler.post(new Runnable() {
					@Override
					public void run() {
						addArticleAtt();//将地址添加到articleAtt里面
						ptxAddGroup();/*创建社区*/
					}
				});
			}
		}else{
			handler.post(new Runnable() {
				@Override
				public void run() {
					addArticleAtt();//将地址添加到articleAtt里面
					ptxAddGroup();/*创建社区*/
				}
			});
		}
	}
	/**
	 * 将已上传图片的地址以逗号拼接到articleAtt
	 */
	private void addArticleAtt(){
		// Walks imageAll rather than uploadPhotoAll, so URLs saved during an earlier attempt are
		// included. For example, "u1,u2," loses its trailing comma and becomes "u1,u2". With no
		// URLs, articleAtt keeps its previous value.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < imageAll.size(); i++) {
			LocalImage imageItem = imageAll.get(i);
			String upLoadUrl = imageItem.getUpLoadUrl();
			if(StringUtils.isNull(upLoadUrl)){
				continue;
			}
			sb.append(upLoadUrl + ",");
		}
		if (sb == null || sb.length() < 1) {
			
		} else {
			articleAtt = sb.delete(sb.length() - 1, sb.length()).toString()
					.trim();
		}
	}
	/**
	 * 验证数据是否填写完整
	 */
	private void verification(){
		// isCreating blocks repeat taps until it is cleared on no network, on a response, or when
		// an upload or the create request fails.
		if(isCreating){/*防止连续点击*/
			
		}else{
			// The name is trimmed and must be non-empty and must not pass StringUtils.isNumeric.
			// The introduction text is taken as displayed.
			String name =community_name.getText().toString().trim();
			String introduce = community_text_introduce.getText().toString();
			if("".equals(name)){
				ToastUtils.showLong(context, "社区名称不能为空");
			}else if(StringUtils.isNumeric(name)){
				ToastUtils.showLong(context, "社区名称不能以数字开头");
			}else{
				String strLabel = "";
				if(label.size()!=0){
					// Joins the tags with commas between them; for example, A, B and C become
					// "A,B,C", and no tags give "".
					for (int i = 0; i < label.size(); i++) {
						strLabel += label.get(i);
						if (i+1 != label.size()) {
							if (!"".equals(label.get(i+1))) {/*判断取出的字符是否为空，若不为空，在加一个逗号*/
								strLabel += ",";
							}
						}
					}
				}
					info.setGroupName(name);
					info.setGroupIntro(introduce);
					info.setGroupLabel(strLabel);
					info.setGroupImgUrl(headImageUrl);
					// Set just before publishing, so that taps arriving while uploads run are
					// ignored.
					isCreating = true;
					onPublish();/*发布*/
			}
		}
	}
	/**
	 * 结束创建，允许重新提交
	 */
	private void stopCreating(){
		// Resets the flag and the index together and closes the progress dialog, allowing a fresh
		// submission.
		isCreating = false;
		uploadIndex = 0;
		if (progressDialog != null) {
			progressDialog.dismiss();/*关闭数据加载框*/
		}
	}
	/**
	 * 创建社区
	 */
    private void ptxAddGroup(){
    	
		// Without a network, only isCreating is cleared and nothing is sent.
		if (!ConnUtils.isHasNet(context)) {
			ToastUtils.showShotNoInet(context );
			isCreating = false;
		} else {
			final String groupName = info.getGroupName();
			final String groupImgUrl = info.getGroupImgUrl();/*可能为空*/
			String userLoginID = MyUtils.getUserLoginID(context );
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userLoginID", userLoginID);/*创建者UserLoginId*/
			map.put("norribexID", user.getNorribexID());
			map.put("groupName", groupName);/*群组名称*/
			map.put("groupIntro", info.getGroupIntro()); /*社区介绍*/
			map.put("groupAtt", articleAtt);
			map.put("groupLabel", info.getGroupLabel());/*标签*/
			map.put("groupImgUrl", groupImgUrl);/*头像*/
			map.put("coverUrl", info.getCoverUrl()+"");/*封面*/
			map.put("isPublic", info.getIsPublic());/*是否允许游客访问【1 允许 2不允许】*/
			/*首位为是否开启定时移除成员，其余位固定为Y*/
			StringBuilder sb = new StringBuilder();
			sb.append(isOpenRemove ? "Y" : "N");
			sb.append("YYYY");
			// With the switch on this is "YYYYY", and with it off it is "NYYYYY" minus one Y, that
			// is "NYYYY".
			map.put("secCtrlCode", sb.toString().trim());
			String json = JsonUtils.getJSONObject(map);
			String url = "http://groups.example:9001/ptxAddGroup.do";
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams("params", json);
			client.post(url, params, new JsonHttpResponseHandler() {
				public void onSuccess (int statusCode, Header[] headers, JSONObject response){
					isCreating = false;/*创建结束*/
					if (progressDialog != null) {
						progressDialog.dismiss();/*关闭数据加载框*/
					}
					
					try{
						int result = response.getInt("result");
						// A positive result is the new group's id. The group is registered with
						// RongIMUtils and shown on EstablishBackActivity, and this screen
						// finishes. Negative codes -1, -2, -3, -4 and -9 show their messages, and
						// -9 also prompts a new login. Any other value only ends the busy state.
						if (result > 0) {
							String groupID = result + "";
							GroupInfo groupInfo = new GroupInfo(groupID, groupName, groupImgUrl);
							RongIMUtils.addGroupInfo(context,groupInfo);
							groupInfo.setGroupIntro(info.getGroupIntro());
							Intent intent = new Intent(context,EstablishBackActivity.class);
							intent.putExtra("groupInfo", groupInfo);
							startActivity(intent);
							finish();
						} else if(result == -1){
							ToastUtils.showShot(context, "创建失败！");	
						} else if(result == -2){
							ToastUtils.showShot(context, "达到创建社区数量上限！");	
						} else if(result == -3){
							ToastUtils.showShot(context, "加入的社区达到上限！");
						} else if(result == -4){
							ToastUtils.showShot(context, "社区名称重复！");
						} else if(result == -9){
							GotoUtils.popReLogin(context, handler);
							ToastUtils.showShot(context, "非本人登录操作");
						}
					}catch(JSONException e){
						System.out.println("创建社区群组出错："+e.getMessage());
					}
					
					super.onSuccess(statusCode, headers, response);
				}
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					// Both failure overloads end creation and allow a retry.
					stopCreating();
					ToastUtils.showShot(context, "创建失败！");
				}
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					stopCreating();
					ToastUtils.showShot(context, "创建失败！");
				}
			});
		}
	}
	
    /**
     * 上传多张图片
     *
     */
	class UpLoadMoreImageConnection implements Runnable{
		/**
		 * The constructor runs on the caller's thread, which is the UI thread for the first image
		 * and the previous upload thread after that. It copies the image to a time-named .jpg
		 * under MAIN_PATH, then downsizes and compresses that copy, so the original file is not
		 * changed.
		 */
		private LocalImage imageItem;
		private File file;
		public UpLoadMoreImageConnection(LocalImage imageItem){
			this.imageItem = imageItem;
		    File fromFile = new File(imageItem.path);
            // 复制到根目录
            file = MyFileUtils.createFile(Constans.MAIN_PATH, new StringBuilder(String.valueOf(MyTimeUtils.formatName())).append(".jpg").toString());
            MyFileUtils.copyfile(fromFile, file, false);
            if (file != null) {
            	Bitmap lessenUriImage = BitmapUtils.lessenUriImage(file.getAbsolutePath());
            	file = ImageTools.compress(lessenUriImage, file);
			}
		}
		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			// 设置其他参数
				HashMap<String, String> otherParams = new HashMap<String, String>();
				otherParams.put("subSystemID", "15");
				otherParams.put("imageType", "1");
				String json = JsonUtils.getJson2(otherParams);
				String methodName = "pubUploadImage.do";
				String targetUrl = "http://images.example:9001/" + methodName ;
				HashMap<String, String> otherParams2 = new HashMap<String, String>();
				otherParams2.put("params", json);
				ArrayList<File> fileAll = new ArrayList<File>();
				fileAll.add(file);
				String[] fileParamsName = {"uploadFile"};
				JSONObject jsonObject = ConnectionUtils.upLoadMutliImage(fileParamsName, targetUrl, otherParams2, fileAll);
				try{
					int result = jsonObject.getInt("result");
					if(result == 0){
						// On success, the URL is stored on the same LocalImage object held in
						// imageAll, found by indexOf. Then uploadIndex advances and the chain
						// continues from this thread.
						if (uploadIndex < uploadPhotoAll.size()) {
							String url =  jsonObject.getString("url");
							int index = imageAll.indexOf(imageItem);
							imageItem.setHasUpLoad(true);
							imageItem.setUpLoadUrl(url);
							imageAll.set(index, imageItem);
							uploadIndex++;
							uploadMoreImage();
						}
					}else{
						// The message counts positions from 1 within the pending list; for
						// example, a failure on the second pending image shows "第2图片上传失败". The
						// reset is posted to the main thread, matching stopCreating.
						ToastUtils.handle(context, handler, "第"+(uploadIndex+1)+"图片上传失败");	
						handler.post(new Runnable() {
							@Override
							public void run() {
								isCreating = false;
								uploadIndex = 0;
								if (progressDialog != null) {
									progressDialog.dismiss();/*关闭数据加载框*/
								}
							}
						});
					}
				}catch(Exception e){
					// Any parse error or a null response ends creation the same way.
					ToastUtils.handle(context, handler, "上传图片出错，请重新上传。");
					handler.post(new Runnable() {
						@Override
						public void run() {
							stopCreating();
						}
					});
					System.out.println("上传图片出错："+e.getMessage());
				}
		}
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// The back key is routed to onCallBack, which finishes directly or asks whether to discard
		// the edits.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onCallBack();
			handled = false;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties and releases the pending upload list when the activity is destroyed.
		if(uploadPhotoAll!=null){
			uploadPhotoAll.clear();
			uploadPhotoAll = null;
		}
		if(uploadPhotoAll!=null){
			uploadPhotoAll.clear();
			uploadPhotoAll = null;
		}
	}
}
