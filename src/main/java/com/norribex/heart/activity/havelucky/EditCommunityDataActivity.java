/*
 * An Android screen for editing a community group's profile. init reads the group ID from the
 * intent and queries the server; the callback keeps the loaded group in info and a working copy in
 * mInfo, then setData fills the views. Edits collect in label, imageAll, isPush, isOpenRemove and
 * mInfo. On save, verification calls Preservation to fold the view state into mInfo, then
 * onPublish uploads local intro images one by one on worker threads and posts the update. On back,
 * onCallBack compares mInfo against info to decide whether to ask before discarding edits.
 */
package com.norribex.heart.activity.havelucky;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.activity.BaseActivity;
import com.norribex.buddhaheart.activity.PersonalityCoverActivity;
import com.norribex.buddhaheart.connection.CommunityConn;
import com.norribex.buddhaheart.interfaces.GetGroupInfoListener;
import com.norribex.buddhaheart.progress.dialog.CustomProgressDialog;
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
import com.norribex.foyue.R;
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
 * 编辑修改社区资料
 */
public class EditCommunityDataActivity extends BaseActivity implements
		View.OnClickListener, ObservableScrollView.ScrollViewListener {

	private ImageView data_image_portrait;
	private ImageView data_image_cover;
	private TextView data_portrait;
	private TextView data_cover;
	private EditText data_name;
	private ImageView data_shanuyan;
	private ImageView data_exchange;
	private ImageView data_comment;
	private TextView data_add_label;
	private LinearLayout data_introduce;
	private LinearLayout data_visit;
	private LinearLayout data_image_introduce;
	private ImageView data_image_introduce1;
	private ImageView data_image_introduce2;
	private ImageView data_image_introduce3;
	private TextView data_text_introduce;
	private TextView data_text_visit;
	private LinearLayout data_com_upgrue;

	private EditText data_edit_label;
	private TextView data_label1;
	private TextView data_label2;
	private TextView data_label3;
	private TextView data_label4;
	private TextView data_label5;
	private TextView data_label6;

	private ObservableScrollView edit_com_sc;
	private RelativeLayout relative_edit_com;
	private TextView data_com_upgrue_member;

	/**
	 * Six label views: slots 0-2 show labels, and slots 3-5 are their counterparts, addressed as
	 * j+3 and shown when the matching slot is empty.
	 */
	private ArrayList<TextView> textList;
	/**
	 * Parallel with isPush: index 0, 1 and 2 are the three switches, in the order they are added
	 * in initView.
	 */
	private ArrayList<ImageView> pushList;
	private ArrayList<ImageView> imageList;
	/**
	 * True shows switch_on and is encoded as N in ctrlCode by Preservation; false shows switch_off
	 * and is encoded as Y.
	 */
	private ArrayList<Boolean> isPush;
	/**
	 * Current labels in display order, at most three through establishLabel, each matching
	 * textList slot j.
	 */
	private ArrayList<String> label = new ArrayList<String>();
	private Context context;
	private DisplayImageOptions options;
	private DisplayImageOptions options_cover;
	private DisplayImageOptions options_default;
	/**
	 * The group exactly as loaded from the server; it stays null until queryGroupInfo calls back,
	 * and several paths check for that.
	 */
	private GroupInfo info;
	/**
	 * Working copy that Preservation, the visit dialog and the cover result write into; it is
	 * compared with info on back and sent by ptxUptGroup.
	 */
	private GroupInfo mInfo;
	private String groupID;
	/**
	 * Comma-joined uploaded intro image URLs, sent as groupAtt and compared with the loaded
	 * groupIntroAtt to set uptGroupAttFlag.
	 */
	private String articleAtt = "";

	private CustomProgressDialog loadProgressDialog;
	/**
	 * Created on the main thread; upload runnables post UI work and toasts through it.
	 */
	private Handler handler = new Handler();

	private File photoFile;
	private String imagePath;
	private String photoSaveName = "photo.jpg";
	/**
	 * Starts as the loaded head image URL in setData and is replaced by a successful head upload;
	 * Preservation copies it into mInfo.
	 */
	private String headImageUrl = "";
	/**
	 * Position in uploadPhotoAll of the image being uploaded; each success advances it and
	 * continues the chain.
	 */
	private int uploadIndex = 0;
	private ArrayList<LocalImage> uploadPhotoAll;
	/**
	 * Cover height measured once after layout; onScrollChanged fades the title bar across this
	 * distance.
	 */
	private int imageHeight;
	/** 社区介绍页请求码 */
	private static final int INTRODUCE = 101;

	/**
	 * Intro images, both remote ones marked as uploaded with a URL and local ones that only have a
	 * path.
	 */
	private ArrayList<LocalImage> imageAll = new ArrayList<LocalImage>();
	/**
	 * Taken from the first character of the loaded ctrlCode; after a save it is compared with the
	 * new value to decide whether to send a group notice.
	 */
	private boolean isCanSpeack = true;

	private ImageView iv_time_remove_member;
	/**
	 * Role passed in the intent; 1 shows the remove-member switch and lets it rewrite the first
	 * character of secCtrlCode.
	 */
	private int roleType;
	private LinearLayout ll_time_remove_member;
	/**
	 * Remove-member switch state: seeded from secCtrlCode, toggled locally, and only sent on save.
	 */
	private boolean isOpenRemove;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarCompat.setStatusBarPurpleColor(this);
		setContentView(R.layout.activity_edit_community_data);
		// initView must run first: init sets the visibility of ll_time_remove_member, and the
		// query callback writes into the views that initView looks up.
		initView();
		init();

	}

	private void initView() {
		data_image_portrait = (ImageView) findViewById(R.id.edit_com_data_image_portrait);
		data_image_cover = (ImageView) findViewById(R.id.edit_com_data_image_cover);

		data_portrait = (TextView) findViewById(R.id.query_edit_com_data_portrait);
		data_cover = (TextView) findViewById(R.id.query_edit_com_data_cover);

		data_name = (EditText) findViewById(R.id.edit_com_data_name);
		data_edit_label = (EditText) findViewById(R.id.edit_com_data_edit_label);
		data_add_label = (TextView) findViewById(R.id.edit_com_data_add_label);

		data_label1 = (TextView) findViewById(R.id.edit_com_data_label1);
		data_label2 = (TextView) findViewById(R.id.edit_com_data_label2);
		data_label3 = (TextView) findViewById(R.id.edit_com_data_label3);
		data_label4 = (TextView) findViewById(R.id.edit_com_data_label4);
		data_label5 = (TextView) findViewById(R.id.edit_com_data_label5);
		data_label6 = (TextView) findViewById(R.id.edit_com_data_label6);

		data_introduce = (LinearLayout) findViewById(R.id.edit_com_data_introduce);
		data_com_upgrue = (LinearLayout) findViewById(R.id.edit_data_com_upgrue);
		data_image_introduce = (LinearLayout) findViewById(R.id.edit_com_data_image_introduce);
		data_image_introduce1 = (ImageView) findViewById(R.id.edit_com_data_image_introduce1);
		data_image_introduce2 = (ImageView) findViewById(R.id.edit_com_data_image_introduce2);
		data_image_introduce3 = (ImageView) findViewById(R.id.edit_com_data_image_introduce3);
		data_text_introduce = (TextView) findViewById(R.id.edit_com_data_text_introduce);

		data_visit = (LinearLayout) findViewById(R.id.edit_com_data_visit);
		data_text_visit = (TextView) findViewById(R.id.edit_com_data_text_visit);
		data_exchange = (ImageView) findViewById(R.id.edit_com_data_exchange);
		data_shanuyan = (ImageView) findViewById(R.id.edit_com_data_shanuyan);
		data_comment = (ImageView) findViewById(R.id.edit_data_com_comment);
		data_com_upgrue_member = (TextView) findViewById(R.id.edit_data_com_upgrue_member);

		edit_com_sc = (ObservableScrollView) findViewById(R.id.edit_com_sc);
		relative_edit_com = (RelativeLayout) findViewById(R.id.relative_edit_com);

		iv_time_remove_member = (ImageView) findViewById(R.id.iv_time_remove_member);
		ll_time_remove_member = (LinearLayout) findViewById(R.id.ll_time_remove_member);

		// Only the three visible label slots get click listeners; tapping one removes that label.
		data_add_label.setOnClickListener(this);
		data_label1.setOnClickListener(this);
		data_label2.setOnClickListener(this);
		data_label3.setOnClickListener(this);

		data_introduce.setOnClickListener(this);
		data_visit.setOnClickListener(this);
		data_image_portrait.setOnClickListener(this);

		data_portrait.setOnClickListener(this);
		data_cover.setOnClickListener(this);
		data_exchange.setOnClickListener(this);
		data_shanuyan.setOnClickListener(this);
		data_comment.setOnClickListener(this);
		data_com_upgrue.setOnClickListener(this);

		// 获得自定义标签的控件
		textList = new ArrayList<TextView>();
		textList.add(data_label1);
		textList.add(data_label2);
		textList.add(data_label3);
		textList.add(data_label4);
		textList.add(data_label5);
		textList.add(data_label6);

		// 获得介绍页面显示的图片
		imageList = new ArrayList<ImageView>();
		imageList.add(data_image_introduce1);
		imageList.add(data_image_introduce2);
		imageList.add(data_image_introduce3);

		// 获得禁言的控件
		pushList = new ArrayList<ImageView>();
		pushList.add(data_exchange);
		pushList.add(data_shanuyan);
		pushList.add(data_comment);

		isPush = new ArrayList<Boolean>();
		isPush.add(true);
		isPush.add(true);
		isPush.add(true);

		// The first filter rejects the whole inserted chunk if any character is not a letter,
		// digit, underscore or hyphen; returning null accepts it unchanged.
		// Character.isLetterOrDigit also accepts non-Latin letters such as CJK characters. The
		// LengthFilter then caps the text at 5 characters. For example, pasting "a b" returns "",
		// so nothing is inserted.
		data_edit_label.setFilters(new InputFilter[] { new InputFilter() {
			/**
			 * 只允许输入字母、数字、下划线和短横线
			 * 
			 * @param source
			 *            新输入的字符串
			 * @param start
			 *            新输入的字符串起始下标
			 * @param end
			 *            新输入的字符串终点下标（不含）
			 * @param dest
			 *            输入之前文本框内容
			 * @param dstart
			 *            原内容起始坐标
			 * @param dend
			 *            原内容终点坐标
			 * @return 输入内容
			 */
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					if (!Character.isLetterOrDigit(source.charAt(i))
							&& !Character.toString(source.charAt(i)).equals("_")
							&& !Character.toString(source.charAt(i)).equals(
									"-")) {
						return "";
					}
				}
				return null;
			}
		}, new InputFilter.LengthFilter(5), });

		ViewTreeObserver vto2 = data_image_cover.getViewTreeObserver();
		// The listener removes itself on its first call so the height is read once, and the scroll
		// listener is attached only after imageHeight holds the measured value.
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				data_image_cover.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				imageHeight = data_image_cover.getHeight();
				edit_com_sc
						.setScrollViewListener(EditCommunityDataActivity.this);
			}
		});

		// 切换移除成员开关
		iv_time_remove_member.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only flips the local flag and icon; ptxUptGroup encodes it into secCtrlCode on
				// save.
				isOpenRemove = !isOpenRemove;
				if (isOpenRemove) {
					iv_time_remove_member.setImageResource(R.drawable.switch_on);
				} else {
					iv_time_remove_member
							.setImageResource(R.drawable.switch_off);
				}
			}
		});
	}

	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		// The title bar is transparent at the top and opaque once scrolled past the cover; in
		// between, alpha grows with the scroll. For example, imageHeight 400 and y 100 give scale
		// 0.25 and alpha 63.75, which becomes 63.
		if (y <= 0) { // 设置标题的背景颜色
			relative_edit_com.setBackgroundColor(Color.argb(0, 197, 149,
					211));
		} else if (y > 0 && y <= imageHeight) {
			float scale = (float) y / imageHeight;
			float alpha = (255 * scale);
			relative_edit_com.setBackgroundColor(Color.argb((int) alpha, 197,
					149, 211));
		} else {
			relative_edit_com.setBackgroundColor(getResources().getColor(
					R.color.title_bg));
		}
	}

	private void init() {
		context = this;
		options = OptionsUtils.OPTIONS_SEARCH_IV;
		options_cover = OptionsUtils.OPTIONS_COVER;
		options_default = OptionsUtils.OPTIONS_DEFAULT;

		mInfo = new GroupInfo();
		// If groupID is missing, no query runs and info stays null, so back finishes at once and
		// save reports failure in ptxUptGroup.
		groupID = getIntent().getStringExtra("groupID");
		roleType = getIntent().getIntExtra("roleType", 0);
		uploadPhotoAll = new ArrayList<LocalImage>();

		if (roleType == 1) {
			ll_time_remove_member.setVisibility(View.VISIBLE);
		} else {
			ll_time_remove_member.setVisibility(View.GONE);
		}

		if (groupID != null) {
			CommunityConn.queryGroupInfo(context, groupID,
					new GetGroupInfoListener() {

						@Override
						public void getGroupInfo(GroupInfo mGoupInfo) {
							if (mGoupInfo != null && label != null) {
								info = mGoupInfo;
								// Built as a separate object from info's fields, so edits written
								// to mInfo leave info as the loaded baseline for comparison.
								mInfo = new GroupInfo(info.getGroupName(), info
										.getGroupIntro(), info.getGroupLabel(),
										info.getGroupImgUrl(), info
												.getTotalIntegral(), info
												.getGrouplevel(), info
												.getMaxmemberqty(), info
												.getMemberqty(), info
												.getGroupIntroAtt(), info
												.getCoverUrl(),
										info.getIsPublic(), info
												.getAccessPwd(), info
												.getCtrlCode(), info
												.getRoleType(), info
												.isConsultant());
								mInfo.secCtrlCode = info.secCtrlCode;
								// ctrlCode must be longer than one character here, while
								// secCtrlCode below only needs one; each flag comes from
								// StringUtils.YToTrue applied to the first character.
								String ctrlCode = mInfo.getCtrlCode();
								if (!StringUtils.isNull(ctrlCode)
										&& ctrlCode.length() > 1) {
									String substring = ctrlCode.substring(0, 1);
									isCanSpeack = StringUtils
											.YToTrue(substring);
								}

								String secCtrlCode = info.secCtrlCode;
								System.out.println("secCtrlCode=" + secCtrlCode);
								if (!StringUtils.isNull(secCtrlCode)&&secCtrlCode.length()>0) {
									String substring = secCtrlCode
											.substring(0, 1);
									isOpenRemove = StringUtils
											.YToTrue(substring);
								}

								// Views are filled only after a non-null group arrives.
								setData();
							}
						}
					});
		}
	}

	private void setData() {
		// Cleared because getInterceptImage appends the remote images again.
		imageAll.clear();
		if (info != null) {
			data_name.setText(info.getGroupName());
			ImageLoader.getInstance().displayImage(info.getGroupImgUrl(),
					data_image_portrait, options);
			ImageLoader.getInstance().displayImage(info.getCoverUrl(),
					data_image_cover, options_cover);

			ImageLoader.getInstance().displayImage(info.getGroupImgUrl(),
					data_image_portrait, options);
			// Seeding this means a save without a new head upload sends the existing URL back.
			headImageUrl = info.getGroupImgUrl();
			ImageLoader.getInstance().displayImage(info.getCoverUrl(),
					data_image_cover, options_cover);

			data_com_upgrue_member.setText(info.getMaxmemberqty() + "");
			mInfo.setCoverUrl(info.getCoverUrl());
			data_text_introduce.setText(info.getGroupIntro());
			// This role check uses the group's own roleType from the server, not the intent extra
			// used for the remove-member row.
			if (info.getRoleType() == 1) {
				data_com_upgrue.setVisibility(View.VISIBLE);
			} else {
				data_com_upgrue.setVisibility(View.GONE);
			}
			// Parsing runs before display: labels before addLabel, and remote images before
			// setImageView.
			getInterceptLabel();
			getInterceptImage();
			addLabel();
			setImageView();
			setPublic();
			setGag();

			// isOpenRemove was already set from secCtrlCode in the query callback, so the icon
			// reflects the loaded state.
			if (isOpenRemove) {
				iv_time_remove_member.setImageResource(R.drawable.switch_on);
			} else {
				iv_time_remove_member.setImageResource(R.drawable.switch_off);
			}
		}
	}

	/** 设置社区的可见性 */
	private void setPublic() {
		// Values "1" and "2" match those written by popDialog; any other value leaves the text as
		// laid out and mInfo holding its constructor copy.
		if ("1".equals(info.getIsPublic())) {
			data_text_visit.setText("允许游客访问");
			mInfo.setIsPublic(info.getIsPublic());
		} else if ("2".equals(info.getIsPublic())) {
			data_text_visit.setText("不允许游客访问");
			mInfo.setIsPublic(info.getIsPublic());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The portrait image and its caption both open the same chooser.
		case R.id.edit_com_data_image_portrait:
			popChangePhoto();
			break;
		case R.id.query_edit_com_data_portrait:
			popChangePhoto();
			break;
		case R.id.query_edit_com_data_cover:
			if (info != null) {
				Intent intent = new Intent(context,
						PersonalityCoverActivity.class);
				intent.putExtra("backgroundImageUrl", info.getCoverUrl());
				intent.putExtra("isEstablish", false);
				// Request 10003 is handled in onActivityResult, which takes the new cover URL into
				// mInfo only.
				startActivityForResult(intent, 10003);
			}
			break;
		case R.id.edit_com_data_add_label:
			establishLabel();
			break;
		case R.id.edit_com_data_label1:
			if (label != null) {
				// Removes the label in that slot, then deleteLabel redraws. For example, labels
				// [a,b,c] with the second slot tapped become [a,c]: the third slot is hidden, its
				// counterpart shown, and a and c are rewritten into slots one and two.
				label.remove(0);
				deleteLabel();
			}
			break;
		case R.id.edit_com_data_label2:
			if (label != null) {
				label.remove(1);
				deleteLabel();
			}
			break;
		case R.id.edit_com_data_label3:
			if (label != null) {
				label.remove(2);
				deleteLabel();
			}
			break;
		case R.id.edit_com_data_introduce:
			String intro = data_text_introduce.getText().toString();
			Intent intent = new Intent(context, CommunityIntroduceActivity.class);
			intent.putExtra("intro", intro);
			// imageAll is passed as a Serializable extra; the INTRODUCE result returns a
			// replacement list.
			intent.putExtra("imageAll", imageAll);
			intent.putExtra("isEdit", true);
			startActivityForResult(intent, INTRODUCE);
			break;
		case R.id.edit_com_data_visit:
			popDialog();
			break;
		case R.id.edit_com_data_exchange:
			// These indices match the order of pushList and isPush.
			setGagButton(0);
			break;
		case R.id.edit_com_data_shanuyan:
			setGagButton(1);
			break;
		case R.id.edit_data_com_comment:
			setGagButton(2);
			break;
		case R.id.edit_data_com_upgrue:
			if (info != null) {
				Intent intent2 = new Intent(context,
						CommunityUpgradeActivity.class);
				intent2.putExtra("group", info);
				startActivity(intent2);
			}
			break;
		}
	}

	/**
	 * Save entry point: validation runs first, and it continues to Preservation and onPublish only
	 * for an accepted name.
	 */
	public void onPreservation(View v) {
		verification();
	}

	public void onTakePhoto(View v) {
		popChangePhoto();
	}

	private void popChangePhoto() {
		DialogUtils.createChooseImage(this, photoSaveName);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request 1 carries a Uri in data, which is resolved to a file path and sent to the crop
		// step.
		case 1:
			if (data == null) {
				return;
			}
			Uri uri = data.getData();
			if (uri != null) {
				String path = ImageTools.getPathByUri(this, uri);
				ImageTools.startPhotoZoom(this, path);
			}
			break;
		case 2:
			// Request 2 uses the fixed file MAIN_PATH plus photoSaveName, the same name given to
			// the chooser, and crops it only on RESULT_OK.
			if (resultCode != RESULT_OK) {
				break;
			}
			imagePath = Constans.MAIN_PATH + photoSaveName;
			File tempFile = new File(imagePath);
			ImageTools.startPhotoZoom(this, imagePath);
			break;
		case 3:
			// Request 3 carries the cropped file path. The preview updates and the head upload
			// starts immediately, before any save.
			if (data != null) {
				String image_path = data.getStringExtra("image_path");
				photoFile = new File(image_path);
				if (photoFile != null) {
					Bitmap bitmap = BitmapUtils.getLoacalBitmap(image_path);
					data_image_portrait.setImageBitmap(bitmap);
					uploadImage();
				}
			}
			break;
		case INTRODUCE:
			// The returned list replaces imageAll entirely, and the thumbnails are redrawn from
			// it.
			if (resultCode == RESULT_OK) {
				String introduce = data.getStringExtra("introduce");
				imageAll = (ArrayList<LocalImage>) data
						.getSerializableExtra("imageAll");
				data_text_introduce.setText(introduce);
				setImageView();
			}
			break;
		case 10003:
			if (data != null) {
				String backgroundImg = data.getStringExtra("backgroundImg");
				if (backgroundImg != null) {
					ImageLoader.getInstance().displayImage(backgroundImg,
							data_image_cover, options_cover);
					// Only mInfo takes the new cover, so info still holds the old URL and
					// onCallBack sees the change.
					mInfo.setCoverUrl(backgroundImg);
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 获得介绍页上面加载的三张图片 */
	private void setImageView() {
		// All three thumbnails are hidden first, so a shorter list leaves no stale images. Only
		// the first three entries are shown: for example, 5 images give 3 thumbnails.
		if (imageAll.size() != 0) {
			data_image_introduce.setVisibility(View.VISIBLE);
			data_image_introduce1.setVisibility(View.GONE);
			data_image_introduce2.setVisibility(View.GONE);
			data_image_introduce3.setVisibility(View.GONE);
			for (int i = 0; i < imageAll.size(); i++) {
				if (i < 3) {
					ImageView im = imageList.get(i);
					LocalImage imageItem = imageAll.get(i);
					if (imageItem.isHasUpLoad()) {
						ImageLoader.getInstance().displayImage(
								imageItem.getUpLoadUrl(), im, options_default);
						im.setVisibility(View.VISIBLE);
					} else {
						String imagePath = "file://" + imageItem.path;
						ImageLoader.getInstance().displayImage(imagePath, im,
								options);
						im.setVisibility(View.VISIBLE);
					}

				}
			}
		} else {
			data_image_introduce.setVisibility(View.GONE);
		}
	}

	/** 按 ctrlCode 的前三位加载禁言开关状态 */
	private void setGag() {
		// Reads characters 0 to 2 of ctrlCode, so it needs at least three characters. Y turns the
		// switch off and anything else turns it on: for example, "NYN" gives on, off, on.
		for (int i = 0; i < 5; i++) {
			if (i < 3) {
				ImageView iv = pushList.get(i);
				String str = info.getCtrlCode().substring(i, i + 1);
				if ("Y".equals(str)) {
					isPush.set(i, false);
					iv.setImageResource(R.drawable.switch_off);
				} else {
					isPush.set(i, true);
					iv.setImageResource(R.drawable.switch_on);
				}
			}
		}
	}

	/** 点击开关 */
	private void setGagButton(int index) {
		// Flips a single switch; nothing is sent until Preservation encodes isPush on save.
		ImageView iv = pushList.get(index);
		boolean isGag = isPush.get(index);
		if (isGag) {
			isPush.set(index, false);
			iv.setImageResource(R.drawable.switch_off);
		} else {
			isPush.set(index, true);
			iv.setImageResource(R.drawable.switch_on);
		}
	}

	/** 拆分截取图片 */
	private String[] getInterceptImage() {
		String[] label = new String[0];
		// Guards against splitting an empty string, which would yield one blank entry; each
		// comma-separated URL becomes a LocalImage marked as uploaded.
		if (!"".equals(info.getGroupIntroAtt())) {
			// 拆分
			label = info.getGroupIntroAtt().split(",");
		}

		if (label != null && label.length != 0) {
			for (int i = 0; i < label.length; i++) {
				LocalImage item = new LocalImage();
				item.setUpLoadUrl(label[i]);
				item.setHasUpLoad(true);
				imageAll.add(item);
			}
			return label;
		} else {
			return label;
		}
	}

	/** 新增标签，只有3个坑 */
	private void establishLabel() {
		String mLabel = data_edit_label.getText().toString();
		if (!"".equals(mLabel)) {
			// The loop picks the slot whose index equals label.size(), which is the next free
			// slot. For example, with one label, i is 1, so the second slot shows the new text and
			// its counterpart at index 4 hides.
			if (label.size() < 3) {
				for (int i = 0; i < 3; i++) {
					if (label.size() == i) {
						TextView tv = textList.get(i);// 获得显示的控件
						TextView tv2 = textList.get(i + 3);// 获得隐藏的控件
						label.add(mLabel);
						tv.setText(mLabel);
						tv.setVisibility(View.VISIBLE);
						tv2.setVisibility(View.GONE);
						data_edit_label.setText("");
						break;
					}
				}
			} else {
				ToastUtils.showLong(context, "只能设置3个标签");
			}
		} else {
			ToastUtils.showLong(context, "标签不能为空");
		}
	}

	/** 删除一个标签 */
	private void deleteLabel() {
		// Scans from the last slot backwards and hides only the highest visible one, because a
		// removal shortens the list by one; addLabel then rewrites the remaining texts from slot
		// 0.
		for (int j = 2; j >= 0; j--) {
			TextView tv = textList.get(j);// 获得显示的控件
			TextView tv2 = textList.get(j + 3);// 获得隐藏的控件
			if (tv.getVisibility() == View.VISIBLE) {// 如果是显示的
				tv2.setVisibility(View.VISIBLE);
				tv.setVisibility(View.GONE);
				break;
			}
		}
		addLabel();
	}

	/** 初始显示自本参数里面的数据 */
	private void addLabel() {
		// Relies on label.size() being at most 3, since slot j+3 must exist for every j.
		for (int j = 0; j < label.size(); j++) {
			TextView tv = textList.get(j);// 获得显示的控件
			TextView tv2 = textList.get(j + 3);// 获得隐藏的控件
			tv.setText(label.get(j));
			tv.setVisibility(View.VISIBLE);
			tv2.setVisibility(View.GONE);
		}
	}

	/** 拆分截取数据 */
	private void getInterceptLabel() {
		// Appends the server's comma-separated labels to the existing list; an empty string adds
		// nothing.
		if (!"".equals(info.getGroupLabel())) {
			// 拆分
			String[] str = info.getGroupLabel().split(",");
			for (int i = 0; i < str.length; i++) {
				label.add(str[i]);
			}
		} else {
			return;
		}
	}

	/** 控制屏幕返回 */
	public void OnBack(View v) {
		onCallBack();
	}

	/**
	 * 控制回退键 判断是直接返回 还是弹出放弃保存的对话框 放弃就关闭页面，继续编辑就对话框消失
	 */
	private void onCallBack() {
		// Preservation runs first so mInfo reflects the current views before the comparison.
		String name = data_name.getText().toString();
		Preservation(name);
		// 社区资料尚未加载时直接返回
		if (info == null) {
			finish();
			return;
		}
		// Compares field by field with the loaded group. Intro images are compared through
		// getIntroAttKey, so any added local image or removed image counts as a change. Any
		// difference opens the discard sheet, where discard finishes and continue-editing only
		// closes the sheet.
		if (info.getGroupName().equals(mInfo.getGroupName())
				&& info.getGroupIntro().equals(mInfo.getGroupIntro())
				&& info.getGroupIntroAtt().equals(getIntroAttKey())
				&& info.getGroupLabel().equals(mInfo.getGroupLabel())
				&& info.getGroupImgUrl().equals(mInfo.getGroupImgUrl())
				&& info.getCoverUrl().equals(mInfo.getCoverUrl())
				&& info.getIsPublic().equals(mInfo.getIsPublic())
				&& info.getAccessPwd().equals(mInfo.getAccessPwd())
				&& info.getCtrlCode().equals(mInfo.getCtrlCode())
				&& info.getTotalIntegral() == mInfo.getTotalIntegral()
				&& info.getMaxmemberqty() == mInfo.getMaxmemberqty()
				&& info.getMemberqty() == mInfo.getMemberqty()) {
			finish();
		} else {
			new ActionSheetDialog(this).builder().setTitle("是否放弃保存？")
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
		}
	}

	private void popDialog() {
		if (!isFinishing()) {
			// The two choices write "1" and "2" into mInfo, the same codes setPublic reads; the
			// isFinishing check avoids showing the sheet on a closing screen.
			new ActionSheetDialog(context).builder().setCancelable(false).setCanceledOnTouchOutside(true)
					.addSheetItem("允许游客访问", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							data_text_visit.setText("允许游客访问");
							mInfo.setIsPublic("1");
						}
					}).addSheetItem("不允许游客访问", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							data_text_visit.setText("不允许游客访问");
							mInfo.setIsPublic("2");
							overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
						}
					}).show();
		}
	}

	/** 上传图片 */
	private void uploadImage() {
		// The head upload runnable is handed to ToastUtils.startThread, and it reports back
		// through handler.
		ToastUtils.startThread(context, new UpLoadImageConnection());
	}

	/** 发布 */
	private void onPublish() {
		if (!isFinishing()) { 
			// This dialog is dismissed either in the ptxUptGroup response or by
			// dismissUploadDialog when an image upload fails.
			loadProgressDialog = new CustomProgressDialog(context);
			loadProgressDialog.show();
			if (imageAll.size() != 0) {
				addPhoto();
				uploadMoreImage();
			} else {
				// With no intro images, groupAtt is sent empty, so uptGroupAttFlag becomes Y
				// whenever the loaded list was not empty.
				articleAtt = "";
				ptxUptGroup(groupID);
			}
		}
	}

	/** 取出没有上传都图片 */
	private void addPhoto() {
		// Collects only local images and resets uploadIndex, so the chain starts from the first
		// pending image.
		uploadPhotoAll.clear();
		uploadIndex = 0;
		for (int i = 0; i < imageAll.size(); i++) {
			LocalImage imageItem = imageAll.get(i);
			if (!imageItem.isHasUpLoad()) {
				uploadPhotoAll.add(imageItem);
			}
		}
	}

	/** 上传图片 */
	private void uploadMoreImage() {
		// Each successful upload advances uploadIndex and calls back here from its worker thread.
		// For example, two pending images upload at index 0, then 1, then the final step runs.
		// That step is posted to handler so addArticleAtt and the request run on the main thread.
		if (uploadPhotoAll.size() > 0 && uploadIndex < uploadPhotoAll.size()) {
			LocalImage imageItem = uploadPhotoAll.get(uploadIndex);
			ToastUtils.startThread(context, new UpLoadMoreImageConnection(
					imageItem));
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					addArticleAtt();
					ptxUptGroup(groupID);
				}
			});

		}
	}

	/** 当前介绍图片的地址串，用于判断是否有改动 */
	private String getIntroAttKey() {
		// Uses the URL for uploaded images and the path for local ones, comma-joined, so an
		// unchanged list yields the same string as the loaded groupIntroAtt. For example, uploaded
		// A plus local /p gives "A,/p".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < imageAll.size(); i++) {
			LocalImage imageItem = imageAll.get(i);
			if (i > 0) {
				sb.append(",");
			}
			sb.append(imageItem.isHasUpLoad() ? imageItem.getUpLoadUrl() : imageItem.path);
		}
		return sb.toString();
	}

	/** 关闭上传进度框 */
	private void dismissUploadDialog() {
		// Posted because upload failures arrive on a worker thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (loadProgressDialog != null) {
					loadProgressDialog.dismiss();
				}
			}
		});
	}

	/** 添加文章保存地址 */
	private void addArticleAtt() {
		// Joins every non-empty upload URL with a trailing comma, then deletes the last character:
		// A and B become "A,B," and then "A,B". If there are no URLs, articleAtt keeps its earlier
		// value.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < imageAll.size(); i++) {
			LocalImage imageItem = imageAll.get(i);
			String upLoadUrl = imageItem.getUpLoadUrl();
			if (!StringUtils.isNull(upLoadUrl)) {
				sb.append(upLoadUrl + ",");
			}
		}
		if (sb != null && sb.length() >= 1) {
			articleAtt = sb.delete(sb.length() - 1, sb.length()).toString()
					.trim();
		}
	}

	/** 检验接口 */
	private void verification() {
		String name = data_name.getText().toString();
		// An empty name is rejected, and so is any name for which StringUtils.isNumeric returns
		// true; otherwise the state is folded into mInfo and publishing starts.
		if ("".equals(name)) {
			ToastUtils.showLong(context, "社区名称不能为空");
		} else if (StringUtils.isNumeric(name)) {
			ToastUtils.showLong(context, "社区名称不能以数字开头");
		} else {
			Preservation(name);
			onPublish();
		}
	}

	/** 保存功能 */
	private void Preservation(String name) {
		// Labels are joined with commas, and a comma is added only when a next label exists and is
		// not empty: [a,b] gives "a,b".
		String introduce = data_text_introduce.getText().toString();
		String strLabel = "";
		if (label.size() != 0) {
			for (int i = 0; i < label.size(); i++) {
				strLabel = strLabel + label.get(i);
				if (i + 1 != label.size() && !"".equals(label.get(i + 1))) {
					strLabel = strLabel + ",";
				}
			}
		}

		// Each of the three switches becomes N when on and Y when off, and "YY" is appended for
		// five characters. For example, on, off, on gives "NYNYY". This matches setGag, which
		// reads Y as off.
		String ctrlCode = "";
		if (pushList.size() != 0) {
			for (int i = 0; i < isPush.size(); i++) {
				boolean bl = isPush.get(i);
				if (i < 3) {
					if (bl) {
						ctrlCode = ctrlCode + "N";
					} else {
						ctrlCode = ctrlCode + "Y";
					}
				}
			}
		}
		ctrlCode = ctrlCode + "YY";

		mInfo.setGroupName(name);
		mInfo.setCtrlCode(ctrlCode);
		mInfo.setGroupIntro(introduce);
		mInfo.setGroupLabel(strLabel);
		// headImageUrl may have been replaced by a head upload that finished earlier.
		mInfo.setGroupImgUrl(headImageUrl);
	}

	/***
	 * 修改社区资料
	 */
	private void ptxUptGroup(String groupID) {
		// Without a loaded group there is nothing to compare against, so the progress dialog
		// closes and a failure toast is shown.
		if (info == null) {
			if (loadProgressDialog != null) {
				loadProgressDialog.dismiss();
			}
			ToastUtils.showLong(context, "操作失败");
			return;
		}
		user = MyUtils.getUser(context);
		if (!isFinishing()) {
			// Y means the intro attachments changed. For example, loaded "A,B" and current "A"
			// give Y.
			if (articleAtt.equals(info.getGroupIntroAtt())) {
				mInfo.setUptGroupAttFlag("N");
			} else {
				mInfo.setUptGroupAttFlag("Y");
			}

			// Final copies, because the response callback later uses them for the chat group info.
			final String groupName = mInfo.getGroupName();
			final String groupImgUrl = mInfo.getGroupImgUrl();

			String userLoginID = MyUtils.getUserLoginID(context);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("norribexID", user.getNorribexID());
			map.put("groupID", groupID);
			map.put("userLoginID", userLoginID);
			map.put("groupName", groupName);
			map.put("groupIntro", mInfo.getGroupIntro());
			map.put("groupAtt", articleAtt);
			map.put("uptGroupAttFlag", mInfo.getUptGroupAttFlag());
			map.put("groupLabel", mInfo.getGroupLabel());
			map.put("groupImgUrl", groupImgUrl);
			map.put("coverUrl", mInfo.getCoverUrl());
			map.put("isPublic", mInfo.getIsPublic());
			map.put("ctrlCode", mInfo.getCtrlCode());
			String secCtrlCode = mInfo.secCtrlCode;
			// Role 1 replaces only the first character of secCtrlCode with the switch state and
			// keeps the rest. For example, "NYN" with the switch on becomes "YYN", and a null or
			// empty value becomes just "Y" or "N". Other roles send secCtrlCode unchanged.
			if (roleType == 1) {
				StringBuilder sb = new StringBuilder();
				sb.append(isOpenRemove ? "Y" : "N");
				if (!StringUtils.isNull(secCtrlCode) && secCtrlCode.length() > 0) {
					sb.append(secCtrlCode.subSequence(1, secCtrlCode.length()));
				}
				map.put("secCtrlCode", sb.toString().trim());
			} else {
				map.put("secCtrlCode", secCtrlCode);
			}
			// The whole map is serialized to JSON and posted as a single "params" form field.
			String json = JsonUtils.getJSONObject(map);
			String methodName = "ptxUptGroup.do";
			String targetUrl = "http://api.community.example:9001/" + methodName;
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams("params", json);
			client.post(targetUrl, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {

					// The dialog closes for every reply before the result code is read; codes
					// other than those handled below produce no message.
					if (loadProgressDialog != null) {
						loadProgressDialog.dismiss();
					}
					try {
						int result = response.getInt("result");
						if (result == 0) {
							ToastUtils.showLong(context, "修改社区成功");
							GroupInfo groupInfo = new GroupInfo(groupID,
									groupName, groupImgUrl);
							RongIMUtils.addGroupInfo(context, groupInfo);
							// Reads the new first ctrlCode character the same way init did; a
							// group notice goes out only when it differs from the loaded
							// isCanSpeack, in either direction.
							String ctrlCode = mInfo.getCtrlCode();
							if (!StringUtils.isNull(ctrlCode)
									&& ctrlCode.length() > 1) {
								String substring = ctrlCode.substring(0, 1);
								boolean isGap = StringUtils
										.YToTrue(substring);
								if (isGap && !isCanSpeack) {
									// 发送群通知：解除全员禁言
									RongIMUtils.sendGroupNotice(groupID, "解除全员禁言！");
								}else if (!isGap && isCanSpeack) {
									// 发送群通知：全体禁言
									RongIMUtils.sendGroupNotice(groupID,
											"全体禁言，只允许社长、管理员、顾问发言！");
								}
							}
							// The upgrade screen is handed the group as saved.
							info.setGroupName(groupName);
							info.setGroupIntro(mInfo.getGroupIntro());
							info.setGroupLabel(mInfo.getGroupLabel());
							info.setGroupImgUrl(groupImgUrl);
							info.setCoverUrl(mInfo.getCoverUrl());
							// Only result 0 closes the screen; the failure codes leave it open so
							// the user can edit and save again.
							finish();
						} else if (result == -1) {
							ToastUtils.showLong(context, "操作失败");
						} else if (result == -2) {
							ToastUtils.showLong(context, "无权限操作");
						} else if (result == -4) {
							ToastUtils.showLong(context, "社区名称重复");
						} else if (result == -9) {
							// Result -9 also opens the re-login prompt in addition to the toast.
							GotoUtils.popReLogin(context, handler);
							ToastUtils.showLong(context, "非本人登录操作");
						}
					} catch (JSONException e) {
						// A malformed reply is only logged, and the progress dialog has already
						// been dismissed.
						System.out.println("编辑社区出错：" + e.getMessage());
					}
					super.onSuccess(statusCode, headers, response);
				}
			});
		}
	}

	/** 上传图片 */
	class UpLoadImageConnection implements Runnable {
		@Override
		public void run() {
			// Fixed parameters are wrapped as JSON in a "params" field, and photoFile is sent
			// under the file field "uploadFile".
			HashMap<String, String> otherParams = new HashMap<String, String>();
			otherParams.put("subSystemID", "15");
			otherParams.put("imageType", "1");
			String json = JsonUtils.getJson2(otherParams);
			String methodName = "pubUploadImage.do";
			String targetUrl = "http://api.upload.example:9001/" + methodName;

			HashMap<String, String> otherParams2 = new HashMap<String, String>();
			otherParams2.put("params", json);
			ArrayList<File> fileAll = new ArrayList<File>();
			fileAll.add(photoFile);
			String[] fileParamsName = new String[] { "uploadFile" };
			JSONObject jsonObject = ConnectionUtils.upLoadMutliImage(
					fileParamsName, targetUrl, otherParams2, fileAll);
			try {
				int result = jsonObject.getInt("result");
				if (result == 0) {
					// On success the returned URL only takes effect when Preservation next copies
					// headImageUrl into mInfo.
					headImageUrl = jsonObject.getString("url");
					ToastUtils.handle(context, handler, "图片上传成功");
				} else {
					// On a failed result or any exception, headImageUrl keeps its previous value.
					ToastUtils.handle(context, handler, "图片上传失败");
				}
			} catch (Exception e) {
				System.out.println("上传图片出错：" + e.getMessage());
				ToastUtils.handle(context, handler, "图片上传失败");
			}
		}
	}

	/** 上传多张图片 */
	class UpLoadMoreImageConnection implements Runnable {

		/**
		 * The upload goes from a downscaled, compressed copy, never from the user's original file.
		 */
		private File file;
		private LocalImage imageItem;

		public UpLoadMoreImageConnection(LocalImage imageItem) {
			this.imageItem = imageItem;
			// Copies the local image to a new timestamp-named .jpg under MAIN_PATH, then shrinks
			// and compresses that copy.
			File fromFile = new File(imageItem.path);
			// 准备存储路径
			file = MyFileUtils.createFile(Constans.MAIN_PATH,
					MyTimeUtils.formatName() + ".jpg");
			MyFileUtils.copyfile(fromFile, file, false);
			if (file != null) {
				Bitmap lessenUriImage = BitmapUtils.lessenUriImage(file
						.getAbsolutePath());
				file = ImageTools.compress(lessenUriImage, file);
			}
		}

		@Override
		public void run() {
			HashMap<String, String> otherParams = new HashMap<String, String>();
			otherParams.put("subSystemID", "15");
			otherParams.put("imageType", "1");
			String json = JsonUtils.getJson2(otherParams);
			String methodName = "pubUploadImage.do";
			String targetUrl = "http://api.upload.example:9001/" + methodName;

			HashMap<String, String> otherParams2 = new HashMap<String, String>();
			otherParams2.put("params", json);
			ArrayList<File> fileAll = new ArrayList<File>();
			fileAll.add(file);
			String[] fileParamsName = new String[] { "uploadFile" };
			JSONObject jsonObject = ConnectionUtils.upLoadMutliImage(
					fileParamsName, targetUrl, otherParams2, fileAll);
			try {
				int result = jsonObject.getInt("result");
				if (result == 0) {
					// Guards against a reply arriving after the chain has already passed the last
					// image.
					if (uploadIndex < uploadPhotoAll.size()) {
						String url = jsonObject.getString("url");
						// The item is the same object that addPhoto took from imageAll. Marking it
						// uploaded with its URL means a later retry skips it in addPhoto, and
						// addArticleAtt includes its URL.
						int index = imageAll.indexOf(imageItem);
						imageItem.setHasUpLoad(true);
						imageItem.setUpLoadUrl(url);
						imageAll.set(index, imageItem);
						uploadIndex++;
						uploadMoreImage();
					}
				} else {
					// A failure stops the chain, so the group update is not sent; the message uses
					// a 1-based image number.
					ToastUtils.handle(context, handler, "第" + (uploadIndex + 1)
							+ "图片上传失败");
					dismissUploadDialog();
				}
			} catch (Exception e) {
				System.out.println("上传图片出错：" + e.getMessage());
				ToastUtils.handle(context, handler, "第" + (uploadIndex + 1)
						+ "图片上传失败");
				dismissUploadDialog();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through onCallBack, which either finishes at once or asks whether to
		// discard unsaved edits.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onCallBack();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// imageAll is only emptied, while the other lists are also set to null.
		if (imageAll != null) {
			imageAll.clear();
		}
		if (uploadPhotoAll != null) {
			uploadPhotoAll.clear();
			uploadPhotoAll = null;
		}
		if (textList != null) {
			textList.clear();
			textList = null;
		}
		if (imageList != null) {
			imageList.clear();
			imageList = null;
		}
		if (label != null) {
			label.clear();
			label = null;
		}

	}
}
