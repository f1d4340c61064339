package com.norribex.heart.activity.havelucky;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.activity.BaseFragmentActivity;
import com.norribex.buddhaheart.adapter.MyFragmentViewPagerAdapter;
import com.norribex.buddhaheart.connection.NewNoticeConn;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.utils.CommomUtils;
import com.norribex.buddhaheart.view.IndexViewPager;
import com.norribex.buddhaheart.widget.ResizeRelativeLayout;
import com.norribex.foyue.R;
import com.norribex.ptx.fragment.MyConListFragment;
import com.norribex.ptx.fragment.MyFragment;
import com.norribex.ptx.fragment.ShanyuanHallFragment;
import com.norribex.ptx.goodarticle.GoodArticleListActivity;
import com.norribex.ptx.utils.MyAction;
import com.norribex.ptx.utils.GroupUtils;
import com.norribex.ptx.utils.MyUtils;

import java.util.ArrayList;

import io.rong.imkit.RongIM;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imlib.model.Conversation;

/**
 * 善缘：社区的主界面。底部四个页面：善缘大厅（ShanyuanHallFragment，可发布、看好文推荐）、社区（最新结缘 NewestCommunityFragment，
 * 可搜索社区、创建社区、隐藏已满员社区）、对话（MyConListFragment）、我的（MyFragment）。
 * 各页面共用本界面的评论输入栏（rl_message）和“回到顶部”按钮（ll_goto_top）；对话页有新消息时显示红点。
 */
public class ShanYuanActivity extends BaseFragmentActivity implements View.OnClickListener {

	/** 页面序号 */
	private static final int PAGE_HALL = 0;
	private static final int PAGE_COMMUNITY = 1;
	private static final int PAGE_DIALOG = 2;
	private static final int PAGE_MINE = 3;

	/** 当前显示的页面（0为善缘大厅，大厅只在第0页时控制“回到顶部”） */
	public int currentPage = PAGE_HALL;
	/** 回到顶部，大厅列表滚过头部后显示，点击事件由大厅设置 */
	public LinearLayout ll_goto_top;

	private User user;
	private ResizeRelativeLayout rrl;
	private RelativeLayout rl_message;
	private EditText et_message;
	private TextView tv_send_message;

	private TextView tv_title;
	/** 善缘大厅页的标题（随所选善言类型变化） */
	private String firstPageTitle = "善缘";
	private String[] pageTitles = { "善缘", "社区", "对话", "我的" };

	private IndexViewPager vp;
	private ArrayList<TextView> tabViews = new ArrayList<TextView>();
	private View v_new_im_message;
	private LinearLayout ll_hall_bar;
	private LinearLayout ll_community_bar;
	private CheckBox cb_hide_full;
	private NewestCommunityFragment newestFragment;

	/** “群发消息”（社区交流室）是否有新消息 */
	private boolean isNewGroupMessage;
	/** 融云会话的未读数 */
	private int unReadCount;
	/** 发布完成（NewPublishTopicActivity发出）：同步到大厅的，大厅重新获取 */
	private BroadcastReceiver publishedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int dataType = intent.getIntExtra("dataType", 0);
			if (dataType == 1 || dataType == 3) {
				Intent update = new Intent(MyAction.UPDATE_ARTICLE_DATA);
				update.putExtra("optType", "A");
				sendBroadcast(update);
			}
		}
	};
	private IUnReadMessageObserver unReadMessageObserver = new IUnReadMessageObserver() {

		@Override
		public void onCountChanged(int count) {
			unReadCount = count;
			showNewIMMessage();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shan_yuan_activity);
		user = MyUtils.getUser(this);
		initView();
		initPages();
		initIM();
		registerReceiver(publishedReceiver, new IntentFilter("intent.action.get_hall_group_data"));
	}

	private void initView() {
		rrl = (ResizeRelativeLayout) findViewById(R.id.rrl_shan_yuan);
		rl_message = (RelativeLayout) findViewById(R.id.rl_message_shan_yuan);
		et_message = (EditText) findViewById(R.id.et_message_shan_yuan);
		tv_send_message = (TextView) findViewById(R.id.tv_send_message_shan_yuan);
		ll_goto_top = (LinearLayout) findViewById(R.id.ll_goto_top_shan_yuan);
		tv_title = (TextView) findViewById(R.id.tv_title_shan_yuan);
		vp = (IndexViewPager) findViewById(R.id.vp_shan_yuan);
		v_new_im_message = findViewById(R.id.v_new_im_message_shan_yuan);
		ll_hall_bar = (LinearLayout) findViewById(R.id.ll_hall_bar_shan_yuan);
		ll_community_bar = (LinearLayout) findViewById(R.id.ll_community_bar_shan_yuan);
		cb_hide_full = (CheckBox) findViewById(R.id.cb_hide_full_shan_yuan);

		// 顺序与页面序号一致
		tabViews.add((TextView) findViewById(R.id.tv_tab_hall_shan_yuan));
		tabViews.add((TextView) findViewById(R.id.tv_tab_community_shan_yuan));
		tabViews.add((TextView) findViewById(R.id.tv_tab_dialog_shan_yuan));
		tabViews.add((TextView) findViewById(R.id.tv_tab_mine_shan_yuan));
		for (int i = 0; i < tabViews.size(); i++) {
			tabViews.get(i).setOnClickListener(this);
		}
		findViewById(R.id.tv_publish_shan_yuan).setOnClickListener(this);
		findViewById(R.id.tv_good_article_shan_yuan).setOnClickListener(this);
		findViewById(R.id.tv_search_community_shan_yuan).setOnClickListener(this);
		findViewById(R.id.tv_establish_community_shan_yuan).setOnClickListener(this);

		cb_hide_full.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// 社区页的列表建好后才能切换
				if (newestFragment.getView() != null) {
					newestFragment.setHideFull(isChecked);
				}
			}
		});
	}

	private void initPages() {
		ArrayList<Fragment> fragmentAll = new ArrayList<Fragment>();
		newestFragment = new NewestCommunityFragment();
		fragmentAll.add(new ShanyuanHallFragment());
		fragmentAll.add(newestFragment);
		fragmentAll.add(new MyConListFragment());
		fragmentAll.add(new MyFragment());
		// 四个页面都保留，切换时不重建
		vp.setOffscreenPageLimit(3);
		vp.setAdapter(new MyFragmentViewPagerAdapter(getSupportFragmentManager(), fragmentAll));
		setCurrentPage(PAGE_HALL);
	}

	/**
	 * 监听融云私聊（按设置也包括社区交流室）的未读数，用于对话页的红点
	 */
	private void initIM() {
		RongIM rongIM = RongIM.getInstance();
		if (rongIM != null) {
			if (GroupUtils.getHintType(this)) {
				rongIM.addUnReadMessageCountChangedObserver(unReadMessageObserver,
						Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP);
			} else {
				rongIM.addUnReadMessageCountChangedObserver(unReadMessageObserver,
						Conversation.ConversationType.PRIVATE);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isHasNewIMMessage();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_tab_hall_shan_yuan:
			setCurrentPage(PAGE_HALL);
			break;
		case R.id.tv_tab_community_shan_yuan:
			setCurrentPage(PAGE_COMMUNITY);
			break;
		case R.id.tv_tab_dialog_shan_yuan:
			setCurrentPage(PAGE_DIALOG);
			break;
		case R.id.tv_tab_mine_shan_yuan:
			setCurrentPage(PAGE_MINE);
			break;
		case R.id.tv_publish_shan_yuan:
			// 同步到大厅和/或所选社区
			Intent publish = new Intent(this, NewPublishTopicActivity.class);
			publish.putExtra("publishType", 2);
			startActivity(publish);
			break;
		case R.id.tv_good_article_shan_yuan:
			startActivity(new Intent(this, GoodArticleListActivity.class));
			break;
		case R.id.tv_search_community_shan_yuan:
			startActivity(new Intent(this, SearchCommunityActivity.class));
			break;
		case R.id.tv_establish_community_shan_yuan:
			startActivity(new Intent(this, EstablishFrontActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 切换页面：标签颜色、标题、大厅页和社区页的操作栏；离开大厅时隐藏“回到顶部”和评论输入栏
	 */
	private void setCurrentPage(int page) {
		currentPage = page;
		vp.setCurrentItem(page, false);
		for (int i = 0; i < tabViews.size(); i++) {
			if (i == page) {
				tabViews.get(i).setTextColor(Color.parseColor("#daa324"));
			} else {
				tabViews.get(i).setTextColor(Color.parseColor("#111111"));
			}
		}
		if (page == PAGE_HALL) {
			tv_title.setText(firstPageTitle);
			ll_hall_bar.setVisibility(View.VISIBLE);
		} else {
			ll_hall_bar.setVisibility(View.GONE);
			tv_title.setText(pageTitles[page]);
			ll_goto_top.setVisibility(View.GONE);
		}
		if (rl_message.getVisibility() == View.VISIBLE) {
			CommomUtils.closeKeyboard(this, rl_message, et_message);
		}
		if (page == PAGE_COMMUNITY) {
			ll_community_bar.setVisibility(View.VISIBLE);
			// 每次进入社区页都从第一页重新获取最新结缘
			if (newestFragment.getView() != null) {
				newestFragment.setHideFull(cb_hide_full.isChecked());
				newestFragment.RefreshAndOne();
			}
		} else {
			ll_community_bar.setVisibility(View.GONE);
		}
	}

	/**
	 * 善缘大厅页的标题，选择善言类型后由大厅设置
	 */
	public void setFirstPageTitle(String title) {
		firstPageTitle = title;
		if (currentPage == PAGE_HALL) {
			tv_title.setText(title);
		}
	}

	/**
	 * 重新查询“群发消息”是否有新消息，和融云未读数一起决定对话页的红点
	 */
	public void isHasNewIMMessage() {
		NewNoticeConn.ptxJudgeNewGoodTaskInfoGroup(new NewNoticeConn.OnGetNewInfoListener() {

			@Override
			public void returnNewInfo(int isShowFlag) {
				isNewGroupMessage = MyUtils.getNewGroupMessage(isShowFlag);
				showNewIMMessage();
			}
		});
	}

	private void showNewIMMessage() {
		if (isNewGroupMessage || unReadCount > 0) {
			v_new_im_message.setVisibility(View.VISIBLE);
		} else {
			v_new_im_message.setVisibility(View.GONE);
		}
	}

	public void onBack(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(publishedReceiver);
		RongIM rongIM = RongIM.getInstance();
		if (rongIM != null) {
			rongIM.removeUnReadMessageCountChangedObserver(unReadMessageObserver);
		}
		super.onDestroy();
	}

	public User getUser_2() {
		return user;
	}

	public ResizeRelativeLayout getRrl() {
		return rrl;
	}

	public RelativeLayout getRl_message() {
		return rl_message;
	}

	public EditText getEt_message() {
		return et_message;
	}

	public TextView getTv_send_message() {
		return tv_send_message;
	}
}
