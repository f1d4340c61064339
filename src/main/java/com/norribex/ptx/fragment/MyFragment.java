/*
 * Builds a profile screen hosted by ShanYuanActivity: it takes the user when created, inflates a
 * layout with a sticky header over a three-page view pager, and fills the header from that user.
 * It then refreshes the user from the server's relation-info call and redraws the header. Each
 * time the fragment resumes, it polls notice flags to show or hide red tips. Three index-aligned
 * lists, plus currentPage, tie each tab row, icon, label and child fragment to the same position 0
 * to 2. onAttach must run before onCreate, because initBaseData reads the host, and the lists
 * built in onCreate must exist before initView fills them.
 */
package com.norribex.ptx.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.activity.MyShanYouLuActivity;
import com.norribex.buddhaheart.adapter.MyFragmentViewPagerAdapter;
import com.norribex.buddhaheart.connection.NewNoticeConn;
import com.norribex.buddhaheart.connection.UserConn;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.interfaces.GetResultListener;
import com.norribex.buddhaheart.interfaces.MyBgImageLoadListener;
import com.norribex.buddhaheart.utils.MyImageLoader;
import com.norribex.buddhaheart.utils.MyViewUtils;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.view.CircleImageView;
import com.norribex.buddhaheart.view.IndexViewPager;
import com.norribex.buddhaheart.view.LevelTextAndImageView;
import com.norribex.buddhaheart.widget.ResizeRelativeLayout;
import com.norribex.foyue.R;
import com.norribex.heart.activity.havelucky.ShanYuanActivity;
import com.norribex.ptx.utils.MyUtils;
import com.norribex.ptx.view.LightView;
import com.norribex.ptx.view.MeritMemberView;
import com.norribex.ptx.view.RedTipTextView;
import com.norribex.ptx.view.StickyNavLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyFragment extends Fragment {
	
	/**
	 * Set in onAttach. Every later step reads the user and the shared message views through this
	 * host.
	 */
	private ShanYuanActivity context;

	@Override
	public void onAttach(Activity activity) {
		// Attaching this fragment to any activity that is not a ShanYuanActivity throws
		// ClassCastException here.
		context = (ShanYuanActivity) activity;
		super.onAttach(activity);
	}
	private View rootView;
	private ResizeRelativeLayout rrl;
	private RelativeLayout rl_message;
	private TextView tv_send_message;
	private EditText et_message;
	
	/**
	 * Icons indexed by tab position. setCurrentState uses normalImageAll[i] for unselected tabs
	 * and choosedImageAll[i] for the selected tab, so both arrays keep the same tab order as the
	 * lists below.
	 */
	private int[] normalImageAll = { R.drawable.my_shanyan_normal_icon,
			R.drawable.with_me_normal_icon, R.drawable.my_collect_normal_cion };
	private int[] choosedImageAll = { R.drawable.my_shanyan_choosed_icon,
			R.drawable.with_me_choosed_icon, R.drawable.my_collect_choosed_cion };
	/**
	 * These four lists are parallel: entry i of each belongs to tab i, and initView fills them in
	 * the same order.
	 */
	private ArrayList<ImageView> imageViews;
	private ArrayList<TextView> textViews;
	private ArrayList<RelativeLayout> relativeList;
	private ArrayList<Fragment> fragmentAll;

	private IndexViewPager vp;
	/**
	 * Tab index 0 to 2, written by the three tab click handlers before setCurrentState.
	 */
	private int currentPage = 0;
	private LightView lightview;

	private User user;

	private DisplayImageOptions options;

	private ImageLoader imageLoader;

	private CircleImageView headView;
	private ImageView iv_bg_mine;

	private DisplayImageOptions head_options;

	private LevelTextAndImageView tv_level;

	private TextView tv_nick_name;

	private TextView tv_attention_num;

	private RedTipTextView tv_friends_num;

	/**
	 * Last flag value returned by the notice poll, 0 until the first callback. Both list-opening
	 * clicks forward it to MyShanYouLuActivity.
	 */
	private int showFlag;

	private RedTipTextView tv_with_me;

	private WithMeFragment withMeFragment;

	private MeritMemberView mmv_mine;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initBaseData();
	}
	
	/**
	 * Prefers the host activity's user and falls back to MyUtils.getUser when the host has none.
	 * It also builds two image option sets whose empty-URI and failure images differ, one for the
	 * background and one for the avatar.
	 */
	private void initBaseData() {
		user = context.getUser_2();
		
		if (user == null) {
			user = MyUtils.getUser(context);
		}
		
		imageLoader = ImageLoader.getInstance();
		
		options = MyImageLoader.getBuilder()
				.showImageForEmptyUri(R.drawable.dragleft_defalut_bg)
				.showImageOnFail(R.drawable.dragleft_defalut_bg).build();
		
		head_options = MyImageLoader.getBuilder()
				.showImageForEmptyUri(R.drawable.default_user_head_photo)
				.showImageOnFail(R.drawable.default_user_head_photo).build();
		
		imageViews = new ArrayList<ImageView>();
		textViews = new ArrayList<TextView>();
		fragmentAll = new ArrayList<Fragment>();
		relativeList = new ArrayList<RelativeLayout>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Inflating with a null parent ignores the container, so layout parameters on the layout
		// root are not resolved against it.
		rootView = inflater.inflate(R.layout.my_fragment, null);
		
		initView();
		
		// Runs after initView, because both its visitor branch and its network callback write into
		// header views that must already be found.
		getUserRelationInfo();
		return rootView;
	}

	private void initView() {
		// Keeps references to the host's message views so the getters at the end can hand them
		// back out.
		rrl = context.getRrl();
		rl_message = context.getRl_message();
		tv_send_message = context.getTv_send_message();
		et_message = context.getEt_message();
		
		StickyNavLayout snl = (StickyNavLayout) rootView
				.findViewById(R.id.snl_mine);
		RelativeLayout head_view = (RelativeLayout) rootView.findViewById(R.id.mine_head_view);
		LinearLayout second_view = (LinearLayout) rootView.findViewById(R.id.mine_second_view);
		LinearLayout ll_my_attention = (LinearLayout) rootView.findViewById(R.id.ll_my_attention);
		LinearLayout ll_my_friends = (LinearLayout) rootView.findViewById(R.id.ll_my_friends);
		
		iv_bg_mine = (ImageView) rootView.findViewById(R.id.iv_bg_mine);
		
		MyViewUtils.setFilter(iv_bg_mine);
		headView = (CircleImageView) rootView.findViewById(R.id.civ_image_mine);
		
		tv_level = (LevelTextAndImageView) rootView.findViewById(R.id.tv_level_mine);
		tv_nick_name = (TextView) rootView.findViewById(R.id.tv_nick_name_mine);
		tv_attention_num = (TextView) rootView.findViewById(R.id.tv_attention_num_mine);
		tv_friends_num = (RedTipTextView) rootView.findViewById(R.id.tv_friends_num_mine);
		mmv_mine = (MeritMemberView) rootView.findViewById(R.id.mmv_mine);
		lightview = (LightView) rootView.findViewById(R.id.lightview_mine);
		
		RelativeLayout rl_my_shanyan = (RelativeLayout) rootView.findViewById(R.id.rl_my_shanyan);
		RelativeLayout rl_with_me = (RelativeLayout) rootView.findViewById(R.id.rl_with_me);
		RelativeLayout rl_my_collect = (RelativeLayout) rootView.findViewById(R.id.rl_my_collect);
		ImageView iv_my_shanyan = (ImageView) rootView.findViewById(R.id.iv_my_shanyan);
		ImageView iv_with_me = (ImageView) rootView.findViewById(R.id.iv_with_me);
		ImageView iv_my_collect = (ImageView) rootView.findViewById(R.id.iv_my_collect);
		TextView tv_my_shanyan = (TextView) rootView.findViewById(R.id.tv_my_shanyan);
		tv_with_me = (RedTipTextView) rootView.findViewById(R.id.tv_with_me);
		
		TextView tv_my_collect = (TextView) rootView.findViewById(R.id.tv_my_collect);
		
		vp = (IndexViewPager) rootView.findViewById(R.id.vp_my_shanyan);
		
		snl.setTopView(head_view);
		snl.setSecondView(second_view);
		snl.setViewPager(vp);
		
		// With three pages, a limit of 3 keeps both non-visible pages alive, so switching tabs
		// does not rebuild them.
		vp.setOffscreenPageLimit(3);
		
		
		// onCreateView can run again for the same fragment instance, while these lists from
		// onCreate survive. Without clearing, they would grow to six entries and the tab indices
		// would no longer line up.
		relativeList.clear();
		imageViews.clear();
		textViews.clear();
		fragmentAll.clear();
		relativeList.add(rl_my_shanyan);
		relativeList.add(rl_with_me);
		relativeList.add(rl_my_collect);
		
		imageViews.add(iv_my_shanyan);
		imageViews.add(iv_with_me);
		imageViews.add(iv_my_collect);
		
		textViews.add(tv_my_shanyan);
		textViews.add(tv_with_me);
		textViews.add(tv_my_collect);
		
	
		rl_my_shanyan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentPage = 0;
				setCurrentState(currentPage);
			}
		});
		rl_with_me.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentPage = 1;
				setCurrentState(currentPage);
				// 1 shows the red tip, 2 hides it
				tv_with_me.setTipVisib(2);
			}
		});
		rl_my_collect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentPage = 2;
				setCurrentState(currentPage);
			}
		});
		
		ll_my_attention.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The attention and friends rows open the same activity. Myconcern is true for the
				// attention list and false for the friends list.
				Intent intent = new Intent(context, MyShanYouLuActivity.class);
				intent.putExtra("Myconcern", true);
				intent.putExtra("showFlag", showFlag);
				startActivity(intent);
			}
		});
		
		ll_my_friends.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MyShanYouLuActivity.class);
				intent.putExtra("Myconcern", false);
				intent.putExtra("showFlag", showFlag);
				startActivity(intent);
				
			}
		});
		
		
		// The order of adding must match tab indices 0, 1 and 2. withMeFragment is also kept in a
		// field.
		MyShanyanFragment myShanyan = new MyShanyanFragment();
		withMeFragment = new WithMeFragment();
		CollectFragment collectFragment = new CollectFragment();
		
		fragmentAll.add(myShanyan);
		fragmentAll.add(withMeFragment);
		fragmentAll.add(collectFragment);
		
		MyFragmentViewPagerAdapter pagerAdapter = new MyFragmentViewPagerAdapter(
				getChildFragmentManager(), fragmentAll);
		vp.setAdapter(pagerAdapter);
		
		// Draws the header from the user picked in initBaseData. getUserRelationInfo then redraws
		// it once the server answers.
		initHeadViewData();
	}

	/**
	 * Does nothing when user is null. An empty nickname, as judged by StringUtils.isNull, falls
	 * back to the user's ID.
	 */
	private void initHeadViewData() {
		if (user != null) {
			String nickName = user.getNickName();
			if (StringUtils.isNull(nickName)) {
				nickName = user.getNorribexID();
			}
			tv_nick_name.setText(nickName);
			
			int level = user.getGrade();
			tv_level.setGradeText(user.getGrade(), user.getTotalIntegral());
			int meritCount = user.getMeritCount();
			mmv_mine.setState(meritCount, 2);
			
			int attentionQty = user.getAttentionQty();
			String fanQty = user.getFanQty();
			// The attention count is an int turned into text by concatenation, while the fan count
			// is already stored as a String.
			tv_attention_num.setText(attentionQty+"");
			tv_friends_num.setText(fanQty);
			
			String headImg = user.getHeadImg();
			
			imageLoader.displayImage(headImg, headView, head_options); // 显示头像图片
			headView.setLevel(level);
			headView.setBorderWidth(2.5f);
			
			String background = user.getBackgroundImageUrl();
			// A non-empty background URL is loaded through MyBgImageLoadListener. Otherwise the
			// view filter from initView is applied again.
			if (!StringUtils.isNull(background)) {
				imageLoader.displayImage(background, iv_bg_mine, options, new MyBgImageLoadListener());
			}else {
				MyViewUtils.setFilter(iv_bg_mine);
			}
			lightview.setLightNum(user.lightNum);
		}
		
	}
	
	/**
	 * Replaces user with MyUtils.getUser even when the host supplied one. Visitor logins skip the
	 * network call and only label the nickname with a fixed prefix plus the ID.
	 */
	private void getUserRelationInfo() {
		user = MyUtils.getUser(context);
		if (MyUtils.isVisitorLogin(context)) {
			tv_nick_name.setText("游客"+user.getNorribexID());
			
		}else {
			UserConn.ptxGetUserRelationInfo(context, user.getNorribexID(), new GetResultListener() {
				
				@Override
				public void onSuccess(int result) {
				}
				
				@Override
				public void onGetResult(JSONObject jsonObject) {
					try {
						// Only result 0 copies server values into user. attentionQtyTo becomes the
						// attention count, attentionQtyBy becomes the fan count (stored as a
						// String), and lampQty becomes lightNum. Any other result still redraws
						// with the existing user. A missing key throws, the exception is
						// swallowed, and the header stays as it was.
						int result = jsonObject.getInt("result");
						if (result==0) {
							String designation = jsonObject.getString("userLevelDesc");
							String headImg = jsonObject.getString("headImg");
							int userLevel = jsonObject.getInt("userLevel");
							int lampQty = jsonObject.getInt("lampQty");
							int attentionQtyBy = jsonObject.getInt("attentionQtyBy");
							int attentionQtyTo = jsonObject.getInt("attentionQtyTo");
							String signature = jsonObject.getString("signature");
							
							String backgroundImg = jsonObject.getString("backgroundImg");
							
							user.lightNum = lampQty;
							user.setGrade(userLevel);
							user.setDesignation(designation);
							user.setHeadImg(headImg);
							user.setAttentionQty(attentionQtyTo);
							user.setFanQty(attentionQtyBy+"");
							user.setSignatrue(signature);
							user.setBackgroundImageUrl(backgroundImg);
						}
						initHeadViewData();
					} catch (Exception e) {}
				}
				
				@Override
				public void onFails(int result) {
				}
			});
		}
	}


	/**
	 * Walks the three parallel lists, giving index currentPage the selected colour, icon and a
	 * white background, and giving the others the normal look. For example, currentPage 1
	 * highlights the middle tab and resets tabs 0 and 2. The pager then jumps without animation.
	 */
	private void setCurrentState(int currentPage) {
		if (imageViews != null) {
			for (int i = 0; i < imageViews.size(); i++) {
				ImageView iv = imageViews.get(i);
				TextView tv = textViews.get(i);
				RelativeLayout re = relativeList.get(i);
				if (currentPage == i) {
					tv.setTextColor(Color.parseColor("#daa324"));
					iv.setImageResource(choosedImageAll[i]);
					re.setBackgroundColor(Color.parseColor("#ffffff"));
				} else {
					tv.setTextColor(Color.parseColor("#111111"));
					iv.setImageResource(normalImageAll[i]);
					re.setBackgroundResource(R.drawable.normal_grey_bg);
				}
			}
			vp.setCurrentItem(currentPage, false);
		}
	}
	/**
	 * Polls again on every resume, so red tips reflect changes made while another screen was in
	 * front.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getNewNotice();
	}
	
	private void getNewNotice() {
		NewNoticeConn.ptxJudgeNewGoodTaskInfoGroup(new NewNoticeConn.OnGetNewInfoListener() {
			
			@Override
			public void returnNewInfo(int isShowFlag) {
				// MyUtils derives the friends and with-me booleans from this one flag. Each tip
				// uses 1 to show and 2 to hide, as in the with-me click handler.
				showFlag = isShowFlag;
				boolean newFriendFlag = MyUtils.getNewFriendFlag(showFlag);
				boolean newWithMe = MyUtils.getNewWithMe(isShowFlag);
				if (newFriendFlag) {
					tv_friends_num.setTipVisib(1);
				}else {
					tv_friends_num.setTipVisib(2);
				}
				
				if (newWithMe) {
					tv_with_me.setTipVisib(1);
				}else {
					tv_with_me.setTipVisib(2);
				}
				
			}
		});
	}

	/**
	 * Returns host views captured in initView. These stay null until onCreateView has run.
	 */
	public ResizeRelativeLayout getRrl() {
		return rrl;
	}

	public RelativeLayout getRl_message() {
		return rl_message;
	}


	public TextView getTv_send_message() {
		return tv_send_message;
	}

	public EditText getEt_message() {
		return et_message;
	}
	
}
