/*
 * Hosts the IM library's conversation list as a child fragment inside ShanYuanActivity, scoped to
 * the current user's ID, and adds a group-message row with a new-message badge. Before inflating,
 * it inspects the host activity's intent data: a push link with isFromPush=true, or a disconnected
 * client, leads to enterActivity, which either opens StartActivity when no token is stored or
 * reconnects with it. onResume asks NewNoticeConn whether the badge should show, and the cached
 * answer is passed along when the group row opens CommunityMessageActivity. The host must be a
 * ShanYuanActivity, because onAttach casts to it.
 */
package com.norribex.ptx.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norribex.buddhaheart.activity.StartActivity;
import com.norribex.buddhaheart.connection.NewNoticeConn;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.utils.SharedConfig;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.foyue.R;
import com.norribex.heart.activity.havelucky.CommunityMessageActivity;
import com.norribex.heart.activity.havelucky.ShanYuanActivity;
import com.norribex.ptx.utils.MyUtils;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class MyConListFragment extends Fragment {

    private ShanYuanActivity activity;
    private ImageView iv_new_message;
    /**
     * Last answer from the onResume query; false until the first callback arrives.
     */
    private boolean newGroupMessage;

    @Override
    public void onAttach(Activity activity) {
        // Any other host activity makes this cast throw ClassCastException.
        this.activity = (ShanYuanActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Runs before the view is built and may start another activity and finish the host.
        getIntent();

        User user = MyUtils.getUser(activity);

        View view = inflater.inflate(R.layout.conversationlist, container, false);
        iv_new_message = (ImageView) view.findViewById(R.id.iv_has_new_group_message);
        RelativeLayout rl_new_group_message = (RelativeLayout) view.findViewById(R.id.rl_new_group_message);

        // The conversation list is declared in the inflated layout, so it is looked up through the
        // child fragment manager rather than created here.
        ConversationListFragment fragment = (ConversationListFragment) getChildFragmentManager().findFragmentById(R.id.conversationlist);
        // Private and system conversations are passed "false", and targetId carries the logged-in
        // user's ID.
        Uri uri = Uri.parse("rong://" + activity.getPackageName())
                .buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") //设置私聊会话是否聚合显示
                .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")
                .appendQueryParameter("targetId", user.getNorribexID())
                .build();

        fragment.setUri(uri);
        fragment.onRestoreUI();
        rl_new_group_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CommunityMessageActivity.class);
                // The cached badge state goes to the next screen, and the host is then asked to
                // recheck its own IM message indicator.
                intent.putExtra("newGroupMessage", newGroupMessage);
                startActivity(intent);
                activity.isHasNewIMMessage();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        //接口判断“群发消息”是否需要显示新消息
        NewNoticeConn.ptxJudgeNewGoodTaskInfoGroup(new NewNoticeConn.OnGetNewInfoListener() {
            @Override
            public void returnNewInfo(int isShowFlag) {
                // MyUtils converts the server's integer flag into the boolean that drives the
                // badge.
                newGroupMessage = MyUtils.getNewGroupMessage(isShowFlag);
                if (newGroupMessage) {
                    iv_new_message.setVisibility(View.VISIBLE);
                } else {
                    iv_new_message.setVisibility(View.GONE);
                }
            }
        });

    }

    private void getIntent() {
        Intent intent = activity.getIntent();
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                String scheme = data.getScheme();
                String isFromPush = data.getQueryParameter("isFromPush");

                // A push link acts only when isFromPush is "true"; any other value does nothing,
                // while links without the rong scheme or without isFromPush fall through to the
                // connection check.
                if ("rong".equals(scheme) && isFromPush != null) { //push
                    if ("true".equals(isFromPush)) {
                        enterActivity();
                    }
                } else {
                    RongIM rongIM = RongIM.getInstance();
                    if (rongIM != null) {
                        RongIMClient.ConnectionStatusListener.ConnectionStatus status = rongIM.getCurrentConnectionStatus();
                        if (RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED.equals(status)) {
                            enterActivity();
                        } else {
                            // The client is connected, so the host activity is restarted fresh and
                            // the current one finished.
                            startActivity(new Intent(activity, ShanYuanActivity.class));
                            activity.finish();
                        }
                    }
                }

            }
        }
    }

    private void enterActivity() {
        // A missing token comes back as null and is treated the same as an empty one by
        // StringUtils.isNull.
        String token = new SharedConfig(activity).GetConfig().getString("ptx_token", null);

        if (StringUtils.isNull(token)) {
            startActivity(new Intent(activity, StartActivity.class));
            activity.finish();

        } else {
            reconnect(token);
        }
    }

    private void reconnect(String token) {
        // Only success opens ShanYuanActivity, and without finishing the current one; a wrong
        // token or an error leaves the user on this screen.
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {

            }

            @Override
            public void onSuccess(String s) {
                startActivity(new Intent(activity, ShanYuanActivity.class));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }
}
