package com.norribex.heart.activity.havelucky;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norribex.buddhaheart.activity.BaseFragmentActivity;
import com.norribex.buddhaheart.connection.NewNoticeConn;
import com.norribex.foyue.R;
import com.norribex.ptx.utils.MyUtils;

import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;

/**
 * 群发消息：社区交流室（群聊）的会话列表，从“对话”页进入。
 * 进入时带 newGroupMessage 表示是否有新消息；回到本界面时重新查询。
 */
public class CommunityMessageActivity extends BaseFragmentActivity {

	private TextView tv_new_message;
	private boolean newGroupMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_message_activity);
		newGroupMessage = getIntent().getBooleanExtra("newGroupMessage", false);
		tv_new_message = (TextView) findViewById(R.id.tv_new_message_community_message);
		showNewMessage();

		if (savedInstanceState == null) {
			// 只列出社区交流室（群聊）的会话
			ConversationListFragment fragment = new ConversationListFragment();
			Uri uri = Uri.parse("rong://" + getPackageName())
					.buildUpon()
					.appendPath("conversationlist")
					.appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")
					.build();
			fragment.setUri(uri);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fl_list_community_message, fragment).commit();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 从交流室回来后重新判断是否还有新消息
		NewNoticeConn.ptxJudgeNewGoodTaskInfoGroup(new NewNoticeConn.OnGetNewInfoListener() {

			@Override
			public void returnNewInfo(int isShowFlag) {
				newGroupMessage = MyUtils.getNewGroupMessage(isShowFlag);
				showNewMessage();
			}
		});
	}

	private void showNewMessage() {
		if (newGroupMessage) {
			tv_new_message.setVisibility(View.VISIBLE);
		} else {
			tv_new_message.setVisibility(View.GONE);
		}
	}

	public void onBack(View view) {
		finish();
	}
}
