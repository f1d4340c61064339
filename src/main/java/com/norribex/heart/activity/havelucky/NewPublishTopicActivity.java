/*
 * Lets a user write a text post with up to nine photos and publish it to the hall, to chosen
 * groups or to a given group, depending on the publishType extra. onCreate reads the extras and
 * registers a receiver for photo-list updates, then binds the views, then shapes the screen for
 * publishType and fetches the remaining hall quota and the groups the post can sync to. Photos
 * picked in the selector, returned from the preview screen or sent by broadcast all land in
 * mSelectPath, and dealWithSelectPath rebuilds imageAll from them. onPublish validates the input
 * and then uploads local photos one at a time in a chain: each success advances uploadIndex and
 * starts the next upload. After the last upload, msgAddUserArticle sends the article with the
 * joined image URLs, and isPublishing together with the progress dialog blocks a second submit
 * during the whole run.
 */
package com.norribex.heart.activity.havelucky;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.activity.BaseActivity;
import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.connection.MsgConn;
import com.norribex.buddhaheart.connection.MyHttpClient;
import com.norribex.buddhaheart.entiy.AddUserArticle;
import com.norribex.buddhaheart.interfaces.GetResultListener;
import com.norribex.buddhaheart.interfaces.OnNormalCallBack;
import com.norribex.buddhaheart.interfaces.OptionArticleListener;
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
import com.norribex.buddhaheart.utils.SharedConfig;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.ActionSheetDialog;
import com.norribex.buddhaheart.view.MyGridView;
import com.norribex.foyue.R;
import com.norribex.ptx.adapter.GroupSysAdapter;
import com.norribex.ptx.dialog.AnnounceDialog;
import com.norribex.ptx.dialog.VisitorRegistorDialog;
import com.norribex.ptx.entiy.GroupInfo;
import com.norribex.ptx.entiy.LocalImage;
import com.norribex.ptx.utils.MyUtils;
import com.norribex.ptx.utils.StatusBarCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新发布活动页面。
 */
public class NewPublishTopicActivity extends BaseActivity{
	
	/**
	 * Request codes for startActivityForResult; onActivityResult tells the selector result
	 * (TAKE_ALBUM) from the preview result (PREVIEW_IMAGE) by these values.
	 */
	private static final int TAKE_ALBUM=2,PREVIEW_IMAGE=3;
	
	private EditText et_topic_content;
	private LinearLayout ll_synchro_to_community,ll_sys_to_hall,ll_set_body,ll_set;
	private ImageView iv_synchro_to_community,iv_arrow_community,iv_arrow_set,iv_top_switch,iv_notice_switch,
						iv_essense_switch,iv_sys_to_hall;
	private TextView  tv_sys_to_hall;
	private ListView lv_new_publish;
	private MyGridView gv_upload_image;
	
	private ArrayList<GroupInfo> groupAll;
	private GroupSysAdapter groupAdapter;
	
	/**
	 * Subset of imageAll that still needs uploading, rebuilt by addPhoto at each publish; the
	 * upload chain walks it with uploadIndex.
	 */
	private ArrayList<LocalImage> uploadPhotoAll;
	
	RelativeLayout rl_synchro_to_community;
	private Context context;
	//发布到论坛，发布到精选大厅
	private boolean isSysToCommunity,isSysToHall,isExpandCommunity,isSetSpecial,isTop,isNotice,isEssence;
	//发布类型
	private int publishType;
	private String groupID;
	private RelativeLayout rl_titlebar_bg;
	private Handler handler = new Handler();
	
	private String content = "";
	private String articleAtt = "";
	private boolean isPublishing = false;
	private CustomProgressDialog progressDialog;
	/**
	 * Position in uploadPhotoAll of the photo being uploaded; it only grows on a successful
	 * upload, so its value plus one is the number shown in the failure toast.
	 */
	private int uploadIndex = 0;
	//精选大厅剩余次数
	private int	sysToHallRemaineCount = 0;
	
	/**
	 * Checkbox drawables for the hall row, which is switched only inside its click listener.
	 */
	private int checkNormalID= R.drawable.check_box_normal_icon;
	private int checkChoosedID= R.drawable.check_box_choosed_icon;
	//发布目标位置
	private int hallValue = 1;
	/**
	 * Flag values added into dataType: the hall alone gives 1, groups alone give 2, both give 3.
	 */
	private int groupValue = 2;
	
	private AddPhotoAdapter addPhotoAdapter;
	/**
	 * Backing list of the photo grid: the selected photos, plus one blank LocalImage as the add
	 * tile while fewer than nine are chosen.
	 */
	private ArrayList<LocalImage> imageAll = new ArrayList<LocalImage>();
	/**
	 * Recomputed in each msgAddUserArticle call and sent in the success broadcast so listeners
	 * know which feeds changed.
	 */
	private int dataType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_publish_topic);
	
		// initBaseData must run first, because initView builds the group adapter with context, and
		// initSurface needs the views bound by initView.
		initBaseData();
		initView();
		initSurface();
	}
	
	private void initBaseData(){
		Intent intent = getIntent();
		publishType	= intent.getIntExtra("publishType",1);
		groupID		= intent.getStringExtra("groupID");
		context = this;
		uploadPhotoAll = new ArrayList<LocalImage>();
		groupAll = new ArrayList<GroupInfo>();
		
		//注册接收选择图片的广播
		updateShowBR = new UpdateShowBR();
		IntentFilter filter = new IntentFilter(UpdateShowBR.UPDATE_SHOW_IMAGE);
		// On Android 13 and later the receiver is registered with RECEIVER_NOT_EXPORTED, so
		// broadcasts from other apps never reach it; onDestroy unregisters it.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
			registerReceiver(updateShowBR, filter, Context.RECEIVER_NOT_EXPORTED);
		}else{
			registerReceiver(updateShowBR, filter);
		}
	}
	
	private void initView(){
		
		rl_titlebar_bg = (RelativeLayout) findViewById(R.id.rl_titlebar_bg);
		et_topic_content	= (EditText) findViewById(R.id.et_topic_content_new_publish);
		ll_synchro_to_community = (LinearLayout)findViewById(R.id.ll_synchro_to_community);
		rl_synchro_to_community = (RelativeLayout) findViewById(R.id.rl_synchro_to_community);
		iv_synchro_to_community = (ImageView) findViewById(R.id.iv_synchro_to_community);
		iv_arrow_community		= (ImageView) findViewById(R.id.iv_arrow_synchro_to_community);
		lv_new_publish			= (ListView) findViewById(R.id.lv_new_publish);
		
		ll_set					= (LinearLayout) findViewById(R.id.ll_set_newpublish_topic);
		iv_arrow_set			= (ImageView) findViewById(R.id.iv_arrow_set_newpublish_topic);
		ll_set_body				= (LinearLayout) findViewById(R.id.ll_set_body);
		iv_top_switch			= (ImageView) findViewById(R.id.iv_top_switch);
		iv_notice_switch		= (ImageView) findViewById(R.id.iv_notice_switch);
		iv_essense_switch		= (ImageView) findViewById(R.id.iv_essense_switch);
		
		ll_sys_to_hall		= (LinearLayout) findViewById(R.id.ll_sys_to_hall);
		iv_sys_to_hall		= (ImageView) findViewById(R.id.iv_sys_to_hall);
		tv_sys_to_hall		= (TextView) findViewById(R.id.tv_sys_to_hall);
		
		//初始化添加照片的view
		initAddPhotoView();
		ll_set.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Expands or collapses the moderator settings panel (top, notice, essence) and
				// flips the arrow to match.
				isSetSpecial = !isSetSpecial;
				if(isSetSpecial){
					ll_set_body.setVisibility(View.VISIBLE);
					iv_arrow_set.setImageResource(R.drawable.arrow_grey_up);
				}else{
					ll_set_body.setVisibility(View.GONE);
					iv_arrow_set.setImageResource(R.drawable.arrow_grey_down);
				}
			}
		});
		
		ll_sys_to_hall.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The toggle is ignored while no hall quota is left, so isSysToHall can only turn
				// on when the server reported a count above zero.
				if(sysToHallRemaineCount > 0){
					isSysToHall = !isSysToHall;
					if(isSysToHall){
						iv_sys_to_hall.setImageResource(checkChoosedID);
					}else{
						iv_sys_to_hall.setImageResource(checkNormalID);
					}
				}
			}
		});
		
		groupAdapter = new GroupSysAdapter(context);
		lv_new_publish.setAdapter(groupAdapter);
		lv_new_publish.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Toggles one group, then derives the master "sync to community" flag from the new
				// count: one or more chosen groups set it, zero clears it.
				if(groupAll != null && (position >= 0) && (position < groupAll.size())){
					GroupInfo groupInfo = groupAll.get(position);
					boolean choose = groupInfo.isChoose();
					groupInfo.setChoose(!choose);
					groupAll.set(position, groupInfo);
					groupAdapter.setData(groupAll);
					int count = countGroupChoose();
					if(count > 0){
						isSysToCommunity = true;
						iv_synchro_to_community.setImageResource(R.drawable.check_box_choosed_icon);
					}else if(count == 0){
						isSysToCommunity = false;
						iv_synchro_to_community.setImageResource(R.drawable.check_box_normal_icon);
					}
				}
			}
		});
	}
	
	private void initSurface(){
		// publishType 1 posts straight to the hall, and only the community sync row can add
		// groups; the hall row and settings stay hidden.
		if(publishType == 1){//直接发布
			ll_set.setVisibility(View.GONE);
			ll_sys_to_hall.setVisibility(View.GONE);
			et_topic_content.setHint("这一刻的修行心得（限每日三篇）");
			rl_titlebar_bg.setBackgroundResource(R.drawable.titlebar_bg);
		}else if(publishType == 2){//同步到别处
			ll_synchro_to_community.setVisibility(View.VISIBLE);
			ll_set.setVisibility(View.GONE);
			ll_sys_to_hall.setVisibility(View.VISIBLE);
			et_topic_content.setHint("这一刻的修行心得（限每日三篇）");
			// Type 2 is a sync-only post that needs the hall quota and the list of groups it can
			// sync to; onPublish rejects it unless at least one target is chosen.
			getRemainQty();
			getSynchGroup();
		}else if(publishType == 3){
			StatusBarCompat.setStatusBarPurpleColor(this);
			ll_synchro_to_community.setVisibility(View.GONE);
			ll_set.setVisibility(View.GONE);
			ll_sys_to_hall.setVisibility(View.VISIBLE);
			et_topic_content.setHint("这一刻的修行心得...");
			rl_titlebar_bg.setBackgroundColor(Color.parseColor("#c595d3"));
			getRemainQty();
		}else if(publishType == 4){//版主发布
			StatusBarCompat.setStatusBarPurpleColor(this);
			ll_synchro_to_community.setVisibility(View.GONE);
			ll_set.setVisibility(View.VISIBLE);
			ll_sys_to_hall.setVisibility(View.VISIBLE);
			et_topic_content.setHint("这一刻的修行心得...");
			rl_titlebar_bg.setBackgroundColor(Color.parseColor("#c595d3"));
			getRemainQty();
		}
	}
	
	private void getRemainQty(){
		MsgConn.getRemainArticleQty(context,new GetResultListener(){
			@Override
			public void onSuccess(int totalQty) {
				// The count is kept for the click guard on the hall row, and initSysToHall
				// refreshes its label and clickability.
				sysToHallRemaineCount = totalQty;
				initSysToHall();
			}
			@Override
			public void onGetResult(JSONObject response) {
			}
			@Override
			public void onFails(int result) {
			}
		});
	}
	
	private void initSysToHall(){
		// With quota left the row shows the remaining count and accepts clicks; at zero it is
		// greyed out and setClickable(false) blocks taps.
		if(sysToHallRemaineCount > 0){
			tv_sys_to_hall.setText("同步到大厅（限" + sysToHallRemaineCount + "次）");
			tv_sys_to_hall.setTextColor(Color.parseColor("#333333"));
			ll_sys_to_hall.setClickable(true);
		}else{
			tv_sys_to_hall.setText("同步到大厅（" + sysToHallRemaineCount + "次）");
			tv_sys_to_hall.setTextColor(Color.parseColor("#888888"));
			ll_sys_to_hall.setClickable(false);
		}
	}
	
	//添加view初始化
	private void initAddPhotoView() {
		gv_upload_image = (MyGridView) findViewById(R.id.gv_upload_image_new_publish);
		addPhotoAdapter = new AddPhotoAdapter(NewPublishTopicActivity.this);
		addPhotoAdapter.setData(imageAll);
		// The blank LocalImage appended here acts as the add tile, so exit treats a list of size
		// one as having no photos.
		imageAll.add(new LocalImage());
		gv_upload_image.setAdapter(addPhotoAdapter);
		
		//点击添加按钮事件
		addPhotoAdapter.setAddItemsClick(new AddPhotoAdapter.AddItemsClick() {
			@Override
			public void onItemsClick(int optionType, int index) {
				if(optionType == AddPhotoAdapter.ADD_PHOTO){
					MultiImageSelector selector = MultiImageSelector.create();
					selector.showCamera(true);
					// Caps selection at nine, matching dealWithSelectPath, which drops the add
					// tile once nine photos are chosen.
					selector.count(9);
					selector.multi();
					// Passes the current paths so the selector opens with them already ticked and
					// returns the full new selection instead of only additions.
					selector.origin(mSelectPath);
					selector.start(NewPublishTopicActivity.this, TAKE_ALBUM);
				}else if(optionType == AddPhotoAdapter.PREVIEW_PHOTO){
					// Opens the preview at the tapped index with the whole path list; photos
					// deleted there come back through PREVIEW_IMAGE or the update broadcast.
					Intent intent = new Intent(context,DeletePhotoActivity.class);
					intent.putExtra("imageAll",  mSelectPath);
					intent.putExtra("imagePosition", index);
					startActivityForResult(intent,PREVIEW_IMAGE);
				}
			}
		});
	}
	
	public void onBack(View v){
		exit();
	}
	
	public void onSynchroCommunity(View v){
		// Turning the master switch on also expands the group list; either way every group is set
		// to the new state, so "on" selects all and "off" clears all.
		isSysToCommunity = !isSysToCommunity;
		if(isSysToCommunity){
			isExpandCommunity = true;
			lv_new_publish.setVisibility(View.VISIBLE);
			iv_arrow_community.setImageResource(R.drawable.arrow_grey_up);
			iv_synchro_to_community.setImageResource(R.drawable.check_box_choosed_icon);
		}else{
			iv_synchro_to_community.setImageResource(R.drawable.check_box_normal_icon);
		}
		setAllGroupChooseState(isSysToCommunity);
	}
	
	public void onArrowCommunity(View v){
		isExpandCommunity = !isExpandCommunity;
		if(isExpandCommunity){
			lv_new_publish.setVisibility(View.VISIBLE);
			iv_arrow_community.setImageResource(R.drawable.arrow_grey_up);
		}else{
			lv_new_publish.setVisibility(View.GONE);
			iv_arrow_community.setImageResource(R.drawable.arrow_grey_down);
		}
	}
	
	/**
	 * 功能：设置全部的选择状态
	 * @param flag：true选中，false：反选
	 */
	private void setAllGroupChooseState(boolean flag){
		// The GroupInfo objects are changed in place and the list is handed to the adapter again
		// so the checkmarks redraw.
		if(groupAll != null){
			for(int i = 0;i < groupAll.size();i++){
				GroupInfo groupInfo = groupAll.get(i);
				groupInfo.setChoose(flag);
				groupAll.set(i, groupInfo);
			}
			groupAdapter.setData(groupAll);
		}
	}
	
	/**
	 * 功能：获取选中的圈子数量
	 * @return
	 */
	private int countGroupChoose(){
		int count = 0;
		if(groupAll != null){
			for(int i = 0;i < groupAll.size();i++){
				GroupInfo groupInfo = groupAll.get(i);
				if(groupInfo.isChoose()){
					count++;
				}
			}
		}
		return count;
	}
	
	public void onPublish(View v){
		//如果是游客，注册弹框
		if(MyUtils.isVisitorLogin(context)){
			new VisitorRegistorDialog(context);
			return;
		}
		
		if(isPublishing){
			return;
		}
		boolean contentEmpty = TextUtils.isEmpty(ToastUtils.getText(et_topic_content));
		//修行心得不能为空
		if(contentEmpty){
			ToastUtils.showShot(context, "修行心得不能为空");
			return;
		}
		//判断文字是否超过2000字
		content = ToastUtils.getText(et_topic_content);
		if(content.length() > 2000){
			ToastUtils.showShot(context, "修行心得不能超过2000字");
			return;
		}
		//同步到大厅或者同步到社区
		if((publishType==2) && !isSysToHall && !isSysToCommunity){
			// Stops here, before any network work, when the content is empty, longer than 2000
			// characters, or a type 2 post has no target.
			ToastUtils.showShot(context, "请同步到大厅或者社区！");
			return;
		}
		// Set before the dialog opens so a second tap returns early; the dismiss listener below
		// clears it again on every path that closes the dialog.
		isPublishing = true;
		progressDialog = new CustomProgressDialog(context);
		progressDialog.setCanceledOnTouchOutsides(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				isPublishing = false;
			}
		});
		// Uploads photos first and publishes only after the chain finishes, so articleAtt holds
		// every URL before the article request is built.
		if(imageAll.size() > 0){
			//添加图片
			addPhoto();
			//如果有图片就去异步线程上传图片
			uploadMoreImage();
		}else{
			//如果没有上传的图片，就直接调发布接口
			articleAtt = "";
			// Resets articleAtt so a value from an earlier attempt is not sent with a post that
			// has no photos.
			msgAddUserArticle();
		}
	}
	
	//添加图片，主要是更新数据源
	private void addPhoto() {
		// Restarts the chain from zero each publish; photos already marked uploaded are skipped,
		// so a retry after a failure resends only the ones not yet done.
		uploadPhotoAll.clear();
		uploadIndex = 0;
		if(imageAll != null){
			for(int i = 0;i < imageAll.size();i++){
				LocalImage localImage = imageAll.get(i);
				// Keeps only entries with a path that are local and not yet uploaded, which leaves
				// out the add tile and anything uploaded on an earlier attempt.
				if(!StringUtils.isNull(localImage.path) && !localImage.isHasUpLoad() && localImage.isLocalImage){
					uploadPhotoAll.add(localImage);
				}
			}
		}
	}

	//上传所有图片
	private void uploadMoreImage() {
		//判断是否有网络
		if(ConnUtils.isHasNet(context)){
			//判断集合中数据是否大于0，并且上传到了第几张
			if(uploadPhotoAll.size() > 0 && uploadIndex < uploadPhotoAll.size()){
				//从数据源中获得数据 
				LocalImage localImage = uploadPhotoAll.get(uploadIndex);
				//如果有照片就开启子线程，上传照片信息
				ToastUtils.startThread(context, new UpLoadMoreImageConnection(localImage));
			}else{
				// Reached when the index passes the last photo, or when there was nothing to
				// upload; posting through the Handler built on the main thread moves the publish
				// step off the upload thread.
				handler.post(new Runnable(){
					@Override
					public void run() {
						//存标签照片数据
						addArticleAtt();
						msgAddUserArticle();
					}
				});
			}
		}else{
			// Without a network the chain stops at the photo it was about to upload, and the user
			// can submit again.
			isPublishing = false;
			if(progressDialog != null){
				progressDialog.dismiss();
			}
			ToastUtils.showShotNoInet(context);
		}
	}
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data); 
		// Cancelled or failed returns change nothing, so the current selection stays.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case TAKE_ALBUM:
				if (data != null) {  // 从相册选择的图片
					mSelectPath = data.getStringArrayListExtra("select_result");
					dealWithSelectPath();
				}
				break;
			case PREVIEW_IMAGE:
				if (data != null) {  // 从预览界面返回过来的所有已选中的图片
					mSelectPath = data.getStringArrayListExtra("imageAll");
					dealWithSelectPath();
				}
				break;
			default:
				break;
			}
		}
	}

	private void dealWithSelectPath() {
		// Rebuilds the grid from scratch from mSelectPath; each path becomes a local LocalImage.
		// Example: three paths give three photos plus the add tile, four items in all.
		imageAll.clear();
		if(mSelectPath != null){
			for(int i = 0;i < mSelectPath.size();i++){
				String imagePath = mSelectPath.get(i);
				LocalImage localImage = new LocalImage(imagePath, true);
				imageAll.add(localImage);
			}
			// At nine photos the add tile is left out, so the grid cannot offer more than the
			// selector's limit.
			if(imageAll.size() < 9){
				imageAll.add(new LocalImage());
			}
			addPhotoAdapter.setData(imageAll);
		}
	}
	
	/**
	 * Current full list of selected photo paths, shared by the selector, the preview screen and
	 * the broadcast receiver as the single source for imageAll.
	 */
	private ArrayList<String> mSelectPath;
	
	/**
	 * Joins the IDs of the chosen groups, each followed by a comma; trim only strips whitespace,
	 * so the trailing comma stays. Example: chosen A and B give "A,B,", and no choice gives "".
	 */
	private String getPublishGroups(){
		StringBuilder sb = new StringBuilder();
		if(groupAll != null){
			if(groupAll.size() > 0){
				for(int i = 0;i < groupAll.size();i++){
					GroupInfo groupInfo = groupAll.get(i);
					if(groupInfo.isChoose()){
						String groupID = groupInfo.getGroupID();
						sb.append(groupID+",");
					}
				}
			}else{
				sb.append("");
			}
		}else{
			sb.append("");
		}
		return sb.toString().trim();
	}
	
	//调用发布接口，将标题与内容存入到服务器中
	private void msgAddUserArticle(){
		String publishGroups = "";
		String publishPosition = "0";
		String topFlag = "N";
		String isAnnouncement = "N";
		String isEssense = "N";
		
		// dataType is rebuilt from zero on each call, so it reflects only the targets of this
		// submit.
		dataType = 0;
		
		if(publishType == 1){//直接发布
			publishPosition = "0";
			// The trailing comma from getPublishGroups lets "0" for the hall be appended directly.
			// Example: chosen A and B give "A,B,0", and none gives "0".
			publishGroups = getPublishGroups() + "0";
			dataType += hallValue;
			if(isSysToCommunity){
				dataType += groupValue;
			}
		}else if(publishType == 2){//同步到别处
			// For type 2, with groups A and B and the hall chosen, the result is "A,B,0" with
			// dataType 3; without the hall the trailing comma is cut, giving "A,B" with dataType
			// 2.
			publishPosition = "-1";
			if(isSysToCommunity){
				publishGroups = getPublishGroups();
				dataType += groupValue;
			}
			if(isSysToHall){
				publishGroups = publishGroups+"0";
				dataType += hallValue;
			}else if(publishGroups.length() > 0){
				//去掉末尾的逗号
				publishGroups = publishGroups.substring(0, publishGroups.length() - 1);
			}
		}else if(publishType == 3){
			// The target group is both the position and the first publish group; with hall sync
			// the list becomes the group ID followed by ",0" and dataType becomes 3.
			publishPosition = groupID;
			publishGroups = groupID;
			dataType += groupValue;
			if(isSysToHall){
				publishGroups = publishGroups + ",0";
				dataType += hallValue;
			}
		}else if(publishType == 4){//版主发布
			publishPosition = groupID;
			publishGroups = groupID;
			dataType += groupValue;
			if(isSysToHall){
				publishGroups = publishGroups + ",0";
				dataType += hallValue;
			}
			// The three moderator switches turn into "Y"/"N" strings only for type 4; other types
			// always send "N".
			if(isTop)
				topFlag = "Y";
			if(isNotice)
				isAnnouncement = "Y";
			if(isEssence)
				isEssense = "Y";
		}
		// Fixed fields: a new top-level post with no parent, no origin, no comment target and an
		// empty title.
		AddUserArticle addUserArticle = new AddUserArticle();
		//两个字的字符串
		addUserArticle.articleType="02";
		addUserArticle.position=publishPosition;
		addUserArticle.publishGroups=publishGroups;
		addUserArticle.parentID="0";
		addUserArticle.originalID="0";
		addUserArticle.commentedNorribexID = "0";
		addUserArticle.title = "";
		addUserArticle.content = content;
		addUserArticle.articleAtt = articleAtt;
		addUserArticle.topFlag = topFlag;
		addUserArticle.isAnnouncement = isAnnouncement;
		addUserArticle.isEssence = isEssense;
		
		if(ConnUtils.isHasNet(context)){
			MsgConn.optionUserArticle(context, addUserArticle, new OptionArticleListener(){
				@Override
				public void onSuccess(int optArticleID,String createDate) {
					ToastUtils.showShot(context, "发布成功！");
					setResult(RESULT_OK);
					// The screen closes first and the broadcast then tells listeners, through
					// dataType, whether the hall, the groups or both should reload.
					finish();
					Intent intent = new Intent("intent.action.get_hall_group_data");
					intent.putExtra("dataType", dataType);
					sendBroadcast(intent);
				}
				@Override
				public void onGetResult(JSONObject response) {
					// The dialog is dismissed here whatever the outcome, and its dismiss listener
					// clears isPublishing again.
					isPublishing = false;
					if(progressDialog != null){
						progressDialog.dismiss();
					}
				}
				@Override
				public void onFails(int result) {
				}
				
			});
		}else{
			isPublishing = false;
			if(progressDialog != null){
				progressDialog.dismiss();
			}
			ToastUtils.showShotNoInet(context);
		}
	}
	
	//上传图片成功，存标签照片url
	private void addArticleAtt() {
		// Collects the upload URL of each local photo in grid order, joined by commas with the
		// last comma removed. Example: URLs u1 and u2 give "u1,u2". With no URL, articleAtt keeps
		// its current value.
		StringBuilder sb = new StringBuilder();
		for(int i = 0;i < imageAll.size();i++){
			LocalImage localImage = imageAll.get(i);
			String upLoadUrl = localImage.getUpLoadUrl();
			//去空判断
			if(!StringUtils.isNull(upLoadUrl) && localImage.isLocalImage){
				sb.append(upLoadUrl+",");
			}
		}
		//判断字符串是否为null或者长度大于等于1
		if(sb != null && (sb.length() >= 1)){
			//删掉末尾的逗号，trim 去两端空格
			articleAtt = sb.delete(sb.length() - 1, sb.length()).toString().trim();
		}
	}
	
	/**
	 * 异步线程图片上传提交线程
	 *	需要执行的操作：
	 *  1、网络请求
	 *  2、获取数据
	 */
	class UpLoadMoreImageConnection implements Runnable{
		
		/**
		 * The compressed copy that gets uploaded, and the grid entry that is marked once the
		 * server accepts it.
		 */
		private File file;
		private LocalImage localImage;
		
		/**
		 * Runs on the thread that creates it: the main thread for the first photo and the upload
		 * thread for later ones, because each success calls uploadMoreImage from run.
		 */
		public UpLoadMoreImageConnection(LocalImage localImage){
			this.localImage = localImage;
			File fromFile = new File(localImage.path);
			// Copies the original into a new time-named jpg under Constans.MAIN_PATH, so
			// compressing never alters the user's file.
			file = MyFileUtils.createFile(Constans.MAIN_PATH, MyTimeUtils.formatName()+".jpg");
			MyFileUtils.copyfile(fromFile, file, false);
			// Shrinks the copy to a bitmap and writes it back compressed; the result of
			// ImageTools.compress replaces file.
			if(file != null){
				//通过路径获得bitmap，先做压缩
				Bitmap lessenUriImage = BitmapUtils.lessenUriImage(file.getAbsolutePath());
				file = ImageTools.compress(lessenUriImage, file);
			}
		}
		
		@Override
		public void run() {
			//子系统ID:15，图片类型：1（默认、用户上传）
			HashMap<String, String> otherParams = new HashMap<String, String>();
			otherParams.put("subSystemID","15");
			otherParams.put("imageType","1");
			// The subsystem and image type go as one JSON string in the "params" form field, next
			// to the file part "uploadFile".
			String json = JsonUtils.getJson2(otherParams);
			//访问网络的地址
			String methodName = "pubUploadImage.do";
			String targetUrl = "http://upload.example:9001/" + methodName;
			//参数
			HashMap<String, String> otherParams2 = new HashMap<String, String>();
			otherParams2.put("params", json);
			ArrayList<File> fileAll = new ArrayList<File>();
			fileAll.add(file);
			String[] fileParamsName = {"uploadFile"};
			JSONObject jsonObject = ConnectionUtils.upLoadMutliImage(fileParamsName, targetUrl, otherParams2, fileAll);
			try{
				int result = jsonObject.getInt("result");
				if(result == 0){
					// On success the URL is stored on the same LocalImage object held in imageAll,
					// so addArticleAtt can read it later; uploadIndex then advances and the next
					// photo starts.
					if(uploadIndex < uploadPhotoAll.size() ){
						//保留图片url
						String url = jsonObject.getString("url");
						int index = imageAll.indexOf(localImage);
						localImage.setHasUpLoad(true);//设置已上传图片标示
						localImage.setUpLoadUrl(url);//设置上传成功的图片url
						imageAll.set(index, localImage);
						uploadIndex++;
						uploadMoreImage();//上传下一张图
					}
				}else{
					// A server error stops the chain; the dialog dismissal allows a retry, and
					// photos already uploaded keep their URLs and flags.
					isPublishing = false;
					if(progressDialog != null){
						progressDialog.dismiss();
					}
					ToastUtils.handle(context, handler, "第" + (uploadIndex + 1) + "图片上传失败");
				}
			}catch(Exception e) {
				// Network or parsing failures, including a null response, end the chain in the
				// same way, with the toast sent through the handler.
				isPublishing = false;
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				ToastUtils.handle(context, handler,  "第" + (uploadIndex + 1) + "图片上传失败");
				System.out.println("上传图片出错：" + e.getMessage());
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The list is set to null here, after which addPhoto cannot be used; this happens only as
		// the activity is destroyed.
		if(uploadPhotoAll != null){
			uploadPhotoAll.clear();
			uploadPhotoAll = null;
		}
		if(progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
		// Pairs with the registration in initBaseData so the receiver does not outlive the
		// activity.
		if(updateShowBR != null)
			unregisterReceiver(updateShowBR);
	}
	
	//点击返回按钮的事件监听
	private void exit(){
		//是否有图片
		boolean isHasPhoto = true;
		//只剩添加按钮时表示没有图片
		if(imageAll.size() == 1){
			// Size one means only the add tile remains, so no photo was picked.
			isHasPhoto = false;
		}
		boolean contentEmpty = TextUtils.isEmpty(et_topic_content.getText());
		// Asks for confirmation only when there is text or a photo to lose; otherwise the screen
		// closes at once.
		if(isHasPhoto || !contentEmpty){
			new ActionSheetDialog(this).builder().setTitle("是否放弃发布善言？")
					.addSheetItem("放弃", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
						@Override 
						public void onClick(int which) { 
							finish();
						}
					}).addSheetItem("继续编辑", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
						@Override 
						public void onClick(int which) {
						}
					}).show();
		}else{
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key runs the same discard check as the title bar button instead of closing
		// directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void onTop(View v){
		isTop = !isTop;
		setSwithState(iv_top_switch, isTop);
	}
	
	public void onNotice(View v){
		isNotice = !isNotice;
		setSwithState(iv_notice_switch, isNotice);
		if(isNotice){
			// The announcement dialog shows while the stored "isShowAnnounceDialog" flag is true,
			// with true as the default; its callbacks do nothing, so the switch stays on either
			// way.
			boolean isShowAnnounceDialog = new SharedConfig(context).GetConfig().getBoolean("isShowAnnounceDialog", true);
			if(isShowAnnounceDialog){
				new AnnounceDialog(context,new OnNormalCallBack(){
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
		isEssence = !isEssence;
		setSwithState(iv_essense_switch, isEssence);
	}
	
	/**
	 * Shared by the three moderator switches; the images only mirror the boolean and never change
	 * it.
	 */
	private void setSwithState(ImageView iv,boolean flag){
		if(flag){
			iv.setImageResource(R.drawable.switch_on);
		}else{
			iv.setImageResource(R.drawable.switch_off);
		}
	}
	
	/*********************************获取同步圈子***Start***********************************/
	void getSynchGroup(){
		// Runs only when the user field from the base activity is set; otherwise the group list
		// stays empty and the community row keeps its layout state.
		if(user != null){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("norribexID", user.getNorribexID());
			String json = JsonUtils.getJson(map);
			String methodName = "ptxGetArticleSynchGroup.do";
			String targetUrl = JsonUtils.getPtxUrl(methodName, json);
			MyHttpClient client = new MyHttpClient(context);
			client.get(targetUrl, new MyHttpClient.JsonHttpResponse() {
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					try {
						int result = response.getInt("result");
						if(result == 0){
							JSONArray data = response.getJSONArray("data");
							for(int i = 0;i < data.length();i++){
								JSONObject jsonObject = data.getJSONObject(i);
								String groupID = jsonObject.getString("groupID");
								String groupName = jsonObject.getString("groupName");
								GroupInfo groupInfo = new GroupInfo();
								groupInfo.setGroupID(groupID);
								groupInfo.setGroupName(groupName);
								// New groups start unchosen; entries are appended, so each
								// response adds to the list rather than replacing it.
								groupAll.add(groupInfo);
							}
							groupAdapter.setData(groupAll);
							// The community sync row is shown only when at least one group can
							// receive the post.
							if(groupAll != null && (groupAll.size() > 0)){
								ll_synchro_to_community.setVisibility(View.VISIBLE);
							}else{
								ll_synchro_to_community.setVisibility(View.GONE);
							}
						}else if(result == -1){
							ToastUtils.showShot(context, "操作失败");
						}
					} catch (Exception e) {
						System.out.println("可同步的社区出错：" + e.getMessage());
					}
				}
			});
		}
	}
	/*********************************获取同步圈子***End************************************/
	
	
	/*********************************广播跟新照片集合***Start******************************/
	private UpdateShowBR updateShowBR;
	
	public class UpdateShowBR extends BroadcastReceiver{
		/**
		 * Action that the receiver listens for; the sender puts the full path list in the
		 * "imageAll" extra.
		 */
		public static final String UPDATE_SHOW_IMAGE = "intent.action.update.showimage";   //注册通道名
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction(); 
			// Replaces mSelectPath with the broadcast list and redraws the grid in the same way as
			// a preview result.
			if(UPDATE_SHOW_IMAGE.equals(action)){
				mSelectPath = intent.getStringArrayListExtra("imageAll");
				dealWithSelectPath();
			}
		}
		
	}
	/*********************************广播跟新照片集合***End********************************/
	
	
}
