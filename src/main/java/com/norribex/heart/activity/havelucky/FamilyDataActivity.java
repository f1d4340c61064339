/*
 * Shows one community group member's profile and lets a president or administrator change that
 * member's role and mute switches. onCreate binds the views, reads the group ID, member ID, the
 * viewer's role and an entry type from the intent, then asks the server for the member's details.
 * The response becomes the MemberInfo held in mi and triggers init, which picks the visible panels
 * from the viewer's role, the member's role and whether the member is the viewer, then calls
 * setData to fill the views. Role switches go through setIdentity and setMessage, and mute
 * switches through setGagButton, setCtrlCode and the control-code request. mi stays null until
 * that first request returns a full answer, and the click handlers that read mi check for that.
 */
package com.norribex.heart.activity.havelucky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.activity.BaseActivity;
import com.norribex.buddhaheart.activity.MeritsMemberActivity;
import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.connection.AttentionConn;
import com.norribex.buddhaheart.connection.CommunityConn;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.interfaces.GetResultListener;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.OptionsUtils;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.ActionSheetDialog;
import com.norribex.buddhaheart.view.CircleImageView;
import com.norribex.buddhaheart.view.LevelTextAndImageView;
import com.norribex.foyue.R;
import com.norribex.ptx.entiy.MemberInfo;
import com.norribex.ptx.im.utils.RongIMUtils;
import com.norribex.ptx.utils.MyUtils;
import com.norribex.ptx.utils.StatusBarCompat;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyDataActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both IDs come from the launching intent and are sent with every request made here: the group
     * being managed and the member being shown.
     */
    private String groupID, norribexID;
    /**
     * 1:家委，2:管理员，9:普通成员
     */
    private int myRoleType = 1, heRoleType;
    /**
     * 调用来跳转的类型   100:从聊天成员点击头像来
     */
    private int gotoType;
    /**
     * 是否是管理员
     */
    private boolean isAdministration = true;
    /**
     * Mirrors mi.isConsultant(). It picks the adviser switch image and decides whether a tap sends
     * type 9 (revoke) or type 8 (grant).
     */
    private boolean isAdviser = true;

    /**
     * Rebuilt on every menu tap; addReportItem and addRemoveItem add their items to the current
     * instance.
     */
    private ActionSheetDialog dialog;
    /**
     * Passed to GotoUtils.popReLogin when the server reports that the login is not the user's own.
     */
    private Handler handler = new Handler();
    private DisplayImageOptions options;
    private Context context;

    private TextView family_data_name, family_data_id;
    private LevelTextAndImageView level;
    private TextView tv_sex_age_address;
    private CircleImageView family_data_iv;
    private ImageView family_data_identity, family_data__hua1, family_data__hua2, family_data__hua3, family_jiantou;
    /**
     * The first two are the administrator and adviser role switches. The last three are the mute
     * switches kept in pushList.
     */
    private ImageView administration_push, adviser_push, exchange_push, shanyan_push, comment_push;

    private LinearLayout family_data_button, family_data_message, family_data_guanzhu, family_data_hua, family_data_lower,
            linear_family_front, family_identity, family_gag, family_front;
    private ImageView image_guanzhu;
    private TextView text_guanzhu;
    private FrameLayout family_data_onmenu;
    private RelativeLayout family_data_administration;

    // 推送列表
    private ArrayList<ImageView> pushList;
    //是否推送
    private ArrayList<Boolean> isPush;
    /**
     * Built only by the member query. setGag, init, popDeleteDialog and setMessage read it without
     * a null check, so they must only run after that query has set it.
     */
    private MemberInfo mi;

    /**
     * Stays empty unless gotoType is 100. onExit passes it to the group chat screen.
     */
    private String groupName = "";

    /**
     * initView runs before the request is sent, so every view field is bound before the
     * asynchronous answer can reach init and setData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarPurpleColor(this);
        setContentView(R.layout.activity_family_data);
        context = this;
        options = OptionsUtils.OPTIONS_SEARCH_IV;
        initView();
        Intent intent = getIntent();
        groupID = intent.getStringExtra("groupID");
        norribexID = intent.getStringExtra("norribexID");
        // Leaving out the extra gives -1. That value is not 1, 2 or 9, so the viewer is treated
        // like a plain member, and in OnMenu the report item is always added.
        myRoleType = intent.getIntExtra("myRoleType", -1);
        gotoType = intent.getIntExtra("gotoType", 0);
        if (gotoType == 100) {
            groupName = intent.getStringExtra("groupName");
        }
        // The request is asynchronous: the views stay in their layout state until its callback
        // builds mi and calls init.
        ptxQueryGroupMemberInfo();
    }

    /**
     * Fills the views from mi and then brings the switch flags and mute switches in line with the
     * member's role and ctrlCode. It does nothing while mi is null.
     */
    private void setData() {
        if (mi != null) {
            ImageLoader.getInstance().displayImage(mi.getHeadImg(), family_data_iv, options);
            family_data_name.setText(mi.getNickName());
            // The ID line shows the intent's norribexID, not a field from the server answer.
            family_data_id.setText(norribexID);
            level.setGradeText(mi.getUserLevel(), mi.integralTotal);
            tv_sex_age_address.setText(mi.getSexAgeAddress());

            // Role 1 shows the president badge and role 2 the administrator badge. Any other role
            // shows the adviser badge for a consultant and hides the badge otherwise.
            int roleType = mi.getRoleType();
            if (roleType == 1) {// 家委
                family_data_identity.setImageResource(R.drawable.community_member_president);
            } else if (roleType == 2) {// 管理员
                family_data_identity.setImageResource(R.drawable.community_member_administration);
            } else {// 普通成员
                if (mi.isConsultant()) {// 顾问
                    family_data_identity.setImageResource(R.drawable.community_member_adviser);
                } else {
                    family_data_identity.setVisibility(View.GONE);
                }
            }

            if (mi.isMeritFlag()) {// 志愿者
                family_data__hua1.setVisibility(View.VISIBLE);
            }

            if (mi.isGoodWorkMeritFlag()) {// 善工
                family_data__hua2.setVisibility(View.VISIBLE);
            }

            if (mi.isLampMeritFlag()) {// 财士
                family_data__hua3.setVisibility(View.VISIBLE);
            }

            /**
             * 关注状态
             */
            String isRelation = mi.getIsRelation();
            // The relation codes are "N" (not followed), "1" (followed) and "2" (mutual). Any
            // other value leaves the follow button as the layout drew it. The follow callback in
            // onClick writes back the same codes.
            if ("N".equals(isRelation)) {
                image_guanzhu.setImageResource(R.drawable.community_family_jiaguanzhu);
                text_guanzhu.setText("加关注");

            } else if ("1".equals(isRelation)) {
                image_guanzhu.setImageResource(R.drawable.community_family_yiguanzhu);
                text_guanzhu.setText("已关注");
                family_data_guanzhu.setBackgroundResource(R.drawable.community_data_button_bg1);

            } else if ("2".equals(isRelation)) {
                image_guanzhu.setImageResource(R.drawable.community_family_huxiangguanzhu);
                text_guanzhu.setText("互相关注");
                family_data_guanzhu.setBackgroundResource(R.drawable.community_data_button_bg1);
            }
            /**
             * 状态
             */
            if (heRoleType == 2) {// 管理员
                isAdministration = true;
            } else {
                isAdministration = false;
            }
            if (mi.isConsultant()) {// 顾问
                isAdviser = true;
            } else {
                isAdviser = false;
            }

            // The flags were just set from heRoleType and mi, so the two role switches match the
            // server. setGag reads mi.ctrlCode by index, and the code must be at least three
            // characters long or substring throws StringIndexOutOfBoundsException.
            setAdministrationImage();
            setAdviserImage();
            setGag();
        }
    }

    /**
     * Binds every view field and makes this activity the click listener for the menu, switch,
     * lotus, rules, home-page, message and follow views.
     */
    private void initView() {

        family_jiantou = (ImageView) findViewById(R.id.family_jiantou);
        family_data_name = (TextView) findViewById(R.id.family_data_name);
        family_data_id = (TextView) findViewById(R.id.family_data_id);
        level = (LevelTextAndImageView) findViewById(R.id.level_family_data);
        tv_sex_age_address = (TextView) findViewById(R.id.tv_sex_age_address_memberinfo);

        family_data_iv = (CircleImageView) findViewById(R.id.family_data_iv);
        family_data_identity = (ImageView) findViewById(R.id.family_data_identity);
        family_data__hua1 = (ImageView) findViewById(R.id.family_data_hua1);
        family_data__hua2 = (ImageView) findViewById(R.id.family_data_hua2);
        family_data__hua3 = (ImageView) findViewById(R.id.family_data_hua3);

        administration_push = (ImageView) findViewById(R.id.family_data_administration_push);
        adviser_push = (ImageView) findViewById(R.id.family_data_adviser_push);
        exchange_push = (ImageView) findViewById(R.id.family_data_exchange_push);
        shanyan_push = (ImageView) findViewById(R.id.family_data_shanyan_push);
        comment_push = (ImageView) findViewById(R.id.family_data_comment_push);

        family_data_administration = (RelativeLayout) findViewById(R.id.family_data_administration);
        family_data_lower = (LinearLayout) findViewById(R.id.family_data_lower);
        family_data_button = (LinearLayout) findViewById(R.id.family_data_button);
        family_data_guanzhu = (LinearLayout) findViewById(R.id.family_data_guanzhu);
        family_data_message = (LinearLayout) findViewById(R.id.family_data_message);

        image_guanzhu = (ImageView) findViewById(R.id.family_data_image_guanzhu);
        text_guanzhu = (TextView) findViewById(R.id.family_data_text_guanzhu);
        family_data_onmenu = (FrameLayout) findViewById(R.id.family_data_onmenu);

        family_identity = (LinearLayout) findViewById(R.id.linear_family_identity);
        family_gag = (LinearLayout) findViewById(R.id.linear_family_gag);
        family_data_hua = (LinearLayout) findViewById(R.id.family_data_hua);
        linear_family_front = (LinearLayout) findViewById(R.id.linear_family_front);

        family_front = (LinearLayout) findViewById(R.id.family_front);
        family_front.setOnClickListener(this);

        family_data_hua.setOnClickListener(this);
        family_data_onmenu.setOnClickListener(this);
        administration_push.setOnClickListener(this);
        adviser_push.setOnClickListener(this);
        exchange_push.setOnClickListener(this);
        shanyan_push.setOnClickListener(this);
        comment_push.setOnClickListener(this);
        family_data_button.setOnClickListener(this);
        family_data_message.setOnClickListener(this);
        family_data_guanzhu.setOnClickListener(this);

        // pushList and isPush are parallel lists: index 0 is exchange_push, 1 is shanyan_push and
        // 2 is comment_push. A true flag means the switch is on, which is drawn as not muted. All
        // three start true until setGag applies the server's code.
        pushList = new ArrayList<>();
        pushList.add(exchange_push);
        pushList.add(shanyan_push);
        pushList.add(comment_push);
        isPush = new ArrayList<>();
        isPush.add(true);
        isPush.add(true);
        isPush.add(true);
    }

    /**
     * Takes a View so a layout can bind it as a click handler. It leaves the screen the same way
     * the back key does.
     */
    public void OnBack(View v) {
        onExit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key, the result of onExit becomes the key event's result. All other keys
        // fall through to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK ? onExit() : super.onKeyDown(keyCode, event);
    }

    /**
     * Every path finishes the activity. With gotoType 100 it first reopens the group chat for
     * groupID and groupName and returns true. Otherwise it returns false, so the back key event is
     * reported as not consumed.
     */
    private boolean onExit() {
        boolean flag = false;
        if (gotoType == 100) {
            RongIMUtils.startGroupChat(context, groupID, groupName);
            finish();
            flag = true;
        } else {
            finish();
            flag = false;
        }
        return flag;
    }

    /**
     * Builds the action sheet from the viewer's role. Example: a viewer with role 2 looking at a
     * member with heRoleType 9 gets both report and remove. With heRoleType 1 or 2 the viewer gets
     * only report. When the shown member is the viewer, the menu button is hidden instead of
     * adding items.
     */
    private void OnMenu() {
        dialog = new ActionSheetDialog(context).builder();
        // The next branch is also taken when the shown member is a consultant, whatever the
        // viewer's role, as long as the viewer is not a president or administrator.
        if (myRoleType == 1 || myRoleType == 2) {
            if (!user.getNorribexID().equals(norribexID)) {
                addReportItem();
                if (heRoleType != 1 && heRoleType != 2) {
                    addRemoveItem();
                }
            } else {
                family_data_onmenu.setVisibility(View.GONE);
            }
        } else if (myRoleType == 9 || (mi != null && mi.isConsultant())) {
            if (!user.getNorribexID().equals(norribexID)) {
                addReportItem();
            } else {
                family_data_onmenu.setVisibility(View.GONE);
            }
        } else {
            addReportItem();
        }
        dialog.show();
    }

    /**
     * Adds nothing before mi is loaded. isMalicious set means this viewer has already reported the
     * member: the red item only shows a toast. Otherwise the blue item opens ReportActivity with
     * REPORT_USER and the member's ID.
     */
    private void addReportItem() {
        if (dialog != null && mi != null) {
            if (!mi.isMalicious) {
                dialog.addSheetItem("举报", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {

                    @Override
                    public void onClick(int which) {
                        Intent intent = new Intent(context, ReportActivity.class);
                        intent.putExtra("optType", ReportActivity.REPORT_USER);
                        intent.putExtra("optObjectID", norribexID);
                        startActivity(intent);
                    }
                });
            } else {
                dialog.addSheetItem("已举报", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {

                    @Override
                    public void onClick(int which) {
                        ToastUtils.showLong(context, "您已经举报了该用户");
                    }
                });
            }
        }
    }

    /**
     * The remove item sends type 5. On success setMessage closes this screen.
     */
    private void addRemoveItem() {
        if (dialog != null) {
            dialog.addSheetItem("移除社区", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                    setIdentity(5);
                }
            });
        }
    }

    /**
     * Dispatches on view id. Only the home-page, follow and message branches wait for mi; the
     * others act at once.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.family_data_onmenu:// 菜单
            OnMenu();
            break;
        case R.id.family_data_button:// 个人主页
            if (mi != null) {
                GotoUtils.gotoPersonMainPage(context, norribexID);
            }
            break;
        case R.id.family_data_hua:// 莲花
            Intent intent = new Intent(this, MeritsMemberActivity.class);
            startActivity(intent);
            break;
        // The tap only sends the request. The switch image changes in setMessage after the server
        // accepts it.
        case R.id.family_data_administration_push:// 设管理员按钮
            yesAdministrationImage();
            break;
        case R.id.family_data_adviser_push:// 设顾问按钮
            yesAdviserImage();
            break;
        case R.id.family_front:// 社区规定
            Intent family_front = new Intent(this, ExplainCommunityActivity.class);
            family_front.putExtra("isExplain", 2);
            startActivity(family_front);
            break;

        // The indexes 0, 1 and 2 match the order of pushList and isPush and the first three
        // letters of the control code.
        case R.id.family_data_exchange_push:
            setGagButton(0);
            break;
        case R.id.family_data_shanyan_push:
            setGagButton(1);
            break;
        case R.id.family_data_comment_push:
            setGagButton(2);
            break;

        // "N" sends a follow request; any other stored code opens the unfollow confirmation
        // instead.
        case R.id.family_data_guanzhu:// 关注
            if (mi != null) {
                String isRelation = mi.getIsRelation();
                if ("N".equals(isRelation)) {
                    AttentionConn.usrAddUserRelation(context, norribexID, new AttentionConn.AddAttentionListener() {
                        @Override
                        public void addAttention(String ifIntegralFlag, int relationType) {
                            if (relationType == 1) {
                                image_guanzhu.setImageResource(R.drawable.community_family_yiguanzhu);
                                text_guanzhu.setText("已关注");
                                family_data_guanzhu.setBackgroundResource(R.drawable.community_data_button_bg1);
                            } else if (relationType == 2) {
                                image_guanzhu.setImageResource(R.drawable.community_family_huxiangguanzhu);
                                text_guanzhu.setText("互相关注");
                                family_data_guanzhu.setBackgroundResource(R.drawable.community_data_button_bg1);
                            }
                            // Storing the returned type as text ("1" or "2") lets the next tap see
                            // a value other than "N" and go to the unfollow path.
                            mi.setIsRelation(relationType + "");
                        }
                    });
                } else {
                    popDeleteDialog();
                }
            }
            break;
        case R.id.family_data_message:// 消息
            if (mi != null) {
                RongIMUtils.onStartConversation(context, norribexID, mi.getNickName());
            }
            break;
        default:
            break;
        }
    }

    /**
     * 弹出取消关注对话框
     */
    private void popDeleteDialog() {
        // Reached only from the follow branch, which has already checked mi. After a confirmed
        // cancel it stores "N" and puts back the default button background, so the next tap
        // follows again.
        MyUtils.popCancelAttentionDialog(context, norribexID, mi.getNickName(), new AttentionConn.CancelAttentionListener() {
            @Override
            public void cancelAttention() {
                mi.setIsRelation("N");
                image_guanzhu.setImageResource(R.drawable.community_family_jiaguanzhu);
                text_guanzhu.setText("加关注");
                family_data_guanzhu.setBackgroundResource(R.drawable.community_data_button_bg);
            }
        });
    }

    /**
     * Sets panel visibility for the viewer and member pair, then calls setData. A president
     * viewing an administrator or consultant gets the identity panel without the mute panel. A
     * president viewing anyone else gets both. It dereferences mi, so it must run after mi is
     * built.
     */
    private void init() {
        if (myRoleType == 1) {// 家委会
            if (!user.getNorribexID().equals(norribexID)) {
                if (heRoleType == 2 || mi.isConsultant()) {
                    family_gag.setVisibility(View.GONE);
                    family_identity.setVisibility(View.VISIBLE);
                    family_data_lower.setVisibility(View.VISIBLE);
                } else {
                    family_identity.setVisibility(View.VISIBLE);
                    family_gag.setVisibility(View.VISIBLE);
                    family_data_lower.setVisibility(View.VISIBLE);
                }
            } else {
                family_identity.setVisibility(View.VISIBLE);
                family_data_administration.setVisibility(View.GONE);
                family_jiantou.setVisibility(View.GONE);
                family_data_onmenu.setVisibility(View.GONE);
            }
            linear_family_front.setVisibility(View.VISIBLE);
        } else if (myRoleType == 2) {// 管理员
            if (heRoleType == 1 || heRoleType == 2) {
                family_data_lower.setVisibility(View.VISIBLE);
            } else {
                family_data_lower.setVisibility(View.VISIBLE);
                family_gag.setVisibility(View.VISIBLE);
            }
            // This check comes after the role branch, so viewing one's own profile overrides
            // whatever that branch made visible.
            if (user.getNorribexID().equals(norribexID)) {
                family_identity.setVisibility(View.GONE);
                family_gag.setVisibility(View.GONE);
                family_data_lower.setVisibility(View.GONE);
                family_jiantou.setVisibility(View.GONE);
                family_data_onmenu.setVisibility(View.GONE);
            }
        } else if (myRoleType == 9) {// 普通成员
            if (!user.getNorribexID().equals(norribexID)) {
                family_gag.setVisibility(View.GONE);
                family_data_lower.setVisibility(View.VISIBLE);
            } else {
                family_jiantou.setVisibility(View.GONE);
                family_data_onmenu.setVisibility(View.GONE);
            }
        } else {
            if (!user.getNorribexID().equals(norribexID)) {
                family_data_lower.setVisibility(View.VISIBLE);
                family_gag.setVisibility(View.GONE);
            } else {
                family_jiantou.setVisibility(View.GONE);
                family_data_onmenu.setVisibility(View.GONE);
            }
        }
        setData();
    }

    // 设置成员禁言状态
    private void ptxSetupUserCtrlCodeByManager(final String ctrlCode) {
        // Sends the group, member, login ID, new control code and operator ID as JSON inside a GET
        // URL. Without a logged-in user, nothing is sent and the switch keeps its local toggle.
        User user = UserManager.getUserManager().getUser();
        if (user != null) {
            String userLoginID = MyUtils.getUserLoginID(context);

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("groupID", groupID);
            map.put("norribexID", norribexID);
            map.put("userLoginID", userLoginID);
            map.put("ctrlCode", ctrlCode);
            map.put("optor", user.getNorribexID());
            String json = JsonUtils.getJson(map);

            String methodName = "ptxSetupUserCtrlCodeByManager.do";
            String targetUrl = JsonUtils.getPtxUrl(methodName, json);
            AsyncHttpClient client = new AsyncHttpClient();
            client.get(targetUrl, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        int result = response.getInt("result");
                        if (result == 0) {
                            // mi.ctrlCode changes only here on success, so it always holds the
                            // last accepted code. The rollback below depends on that.
                            mi.ctrlCode = ctrlCode;
                        } else {
                            // Any non-zero result redraws the three mute switches from the last
                            // accepted code, undoing the toggle made before the request. Only -1,
                            // -2 and -9 also show a message, and -9 also asks the user to log in
                            // again.
                            setGag();
                            if (result == -1) {
                                ToastUtils.showLong(context, "操作失败");
                            } else if (result == -2) {
                                ToastUtils.showLong(context, "无权限操作");
                            } else if (result == -9) {
                                ToastUtils.showLong(context, "非本人登录");
                                GotoUtils.popReLogin(context, handler);
                            }
                        }
                    } catch (JSONException e) {
                        System.out.println("社区管理员设置成员禁言状态出错：" + e.getMessage());
                    }
                    super.onSuccess(statusCode, headers, response);
                }
            });
        }
    }

    /**
     * 查询圈子成员详细信息
     */
    private void ptxQueryGroupMemberInfo() {
        // Nothing is requested without a logged-in user, and the screen then stays unfilled.
        User user = UserManager.getUserManager().getUser();
        if (user != null) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("groupID", groupID);// 圈子ID
            map.put("norribexID", norribexID);// 被查询的成员华恩ID
            map.put("loginNorribexID", user.getNorribexID());// 请求查询者登录华恩ID

            String json = JsonUtils.getJson(map);
            String methodName = "ptxQueryGroupMemberInfo.do";
            String targetUrl = JsonUtils.getPtxUrl(methodName, json);
            AsyncHttpClient client = new AsyncHttpClient();
            client.get(targetUrl, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        int result = response.getInt("result");
                        if (result == 0) {
                            int length = response.length();
                            if (length == 1) {// 华恩ID与 圈子ID 查不到成员信息，也返回result为0，只返回result一个
                                // The member is opened on the personal home page instead, and this
                                // screen closes. The return also skips the super.onSuccess call at
                                // the end.
                                GotoUtils.gotoPersonMainPage(context, norribexID);
                                finish();
                                return;
                            } else {
                                String nickName = response.getString("nickName");// 昵称
                                String headImg = response.getString("headImg");// 头像地址
                                int sex = response.getInt("sex");// 性别
                                String birthday = response.getString("birthday");// 年龄
                                String nowAddr = response.getString("nowAddr");// 现居地点

                                int roleType = response.getInt("roleType");// 成员身份
                                int integralTotal = response.getInt("integralTotal");// 当前积分totalSum
                                String Consultant = response.getString("isConsultant");// 是否是顾问
                                String ctrlCode = response.getString("ctrlCode");// 禁言控制字
                                String levelAndDesignation = response.getString("levelAndDesignation");// 级别及称谓
                                String isRelation = response.getString("isRelation");// 是否已关标志
                                String isRelationed = response.getString("isRelationed");// 是否是关注者
                                String meritFlagStr = response.getString("meritFlag");// 志愿者标志
                                String lampMeritFlagStr = response.getString("lampMeritFlag");// 是否为财士
                                String goodWorkMeritFlagStr = response.getString("goodWorkMeritFlag");// 善工标志
                                String Malicious = response.getString("isMalicious");// 真心举报标志位
                                boolean isConsultant = StringUtils.YToTrue(Consultant);
                                boolean meritFlag = StringUtils.YToTrue(meritFlagStr);
                                boolean lampMeritFlag = StringUtils.YToTrue(lampMeritFlagStr);
                                boolean goodWorkMeritFlag = StringUtils.YToTrue(goodWorkMeritFlagStr);
                                boolean isMalicious = StringUtils.YToTrue(Malicious);

                                // Set before init runs, because init, setData and OnMenu all read
                                // the member's role from this field.
                                heRoleType = roleType;
                                if (StringUtils.isNull(nickName)) {
                                    nickName = norribexID;
                                }
                                // Only the part before the first '|' is used, parsed as the level.
                                // For a value like "5|abc" the level is 5. split always returns at
                                // least one element, so the first part is always read.
                                String[] levelDes = levelAndDesignation.split("\\|");
                                int level = 0;
                                if (levelDes != null && levelDes.length >= 1) {
                                    level = Integer.parseInt(levelDes[0]);
                                }

                                StringBuilder sb = new StringBuilder();
                                if (sex == 1) {
                                    sb.append("男　");
                                } else if (sex == 2) {
                                    sb.append("女　");
                                }

                                if (!StringUtils.isNull(birthday)) {
                                    sb.append(birthday + "岁　");
                                }

                                if (!StringUtils.isNull(nowAddr)) {
                                    sb.append(nowAddr);
                                }
                                // mi is fully set (level, report flag, summary, control code)
                                // before init, because init and setData read all of these.
                                mi = new MemberInfo(norribexID, nickName, headImg, roleType, isConsultant, levelAndDesignation, isRelation, isRelationed,
                                        meritFlag, lampMeritFlag, goodWorkMeritFlag);
                                mi.integralTotal = integralTotal;
                                mi.setUserLevel(level);// 用户级别

                                mi.isMalicious = isMalicious; // 真心举报标志位
                                mi.setSexAgeAddress(sb.toString().trim());
                                mi.ctrlCode = ctrlCode;
                                init();
                            }
                        }
                    } catch (JSONException e) {
                        // org.json getString and getInt throw here when a key is missing or has
                        // the wrong type. init is then never called, so the views keep their
                        // layout state.
                        System.out.println("（社区版本）获取社区成员信息出错：" + e.getMessage());
                    }
                    super.onSuccess(statusCode, headers, response);
                }
            });
        }
    }

    /**
     * 设置管理员界面
     */
    private void setAdministrationImage() {
        // Called from setData after isAdministration has been matched to heRoleType.
        if (isAdministration) {
            administration_push.setImageResource(R.drawable.switch_on);
        } else {
            administration_push.setImageResource(R.drawable.switch_off);
        }
    }

    /**
     * 管理员点击设置
     */
    private void yesAdministrationImage() {
        // Type 7 revokes administrator and type 6 grants it. setMessage flips the flag only after
        // success.
        if (isAdministration) {
            setIdentity(7);
        } else {
            setIdentity(6);
        }
    }

    /**
     * 设置顾问界面
     */
    private void setAdviserImage() {
        // Called from setData after isAdviser has been matched to mi.isConsultant().
        if (isAdviser) {
            adviser_push.setImageResource(R.drawable.switch_on);
        } else {
            adviser_push.setImageResource(R.drawable.switch_off);
        }
    }

    /**
     * 顾问点击设置
     */
    private void yesAdviserImage() {
        // Type 9 revokes adviser and type 8 grants it, in the same way as the administrator
        // switch.
        if (isAdviser) {
            setIdentity(9);
        } else {
            setIdentity(8);
        }
    }

    /**
     * 改变禁言按钮
     * @param index
     */
    private void changeGagButton(int index) {
        // Toggles only the local flag and image. The server sees the change through the full code
        // sent next.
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

    /**
     * 设置禁言状态
     * @param index
     */
    private void setGagButton(int index) {
        // The flip must come first, because setCtrlCode builds the code from the current isPush
        // values.
        changeGagButton(index);
        setCtrlCode();
    }

    /**
     * The loop runs five times, but only indexes 0 to 2 act. A "Y" letter means muted and turns
     * the switch off; any other letter turns it on. Example: "NYNYY" gives exchange on, shanyan
     * off and comment on.
     */
    private void setGag() {
        for (int i = 0; i < 5; i++) {
            // 前面3个点才需要设置。
            if (i < 3) {
                ImageView iv = pushList.get(i);
                String str = mi.ctrlCode.substring(i, i + 1);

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

    /**
     * Turns the three flags into letters (on is "N", off is "Y") and appends "YY" for the last two
     * positions. Example: isPush of true, false, true gives "NYNYY", the reverse of what setGag
     * reads.
     */
    private void setCtrlCode() {
        // 这里是要算出禁言控制字是怎样的。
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
        ptxSetupUserCtrlCodeByManager(ctrlCode);
    }

    /**
     * 设置身份
     * @param msgType
     */
    private void setIdentity(final int msgType) {
        // Type codes, going by setMessage: 5 removes the member, 6 and 7 grant and revoke
        // administrator, and 8 and 9 grant and revoke adviser. Only onSuccess changes local state;
        // a failure shows a toast and leaves switches and flags as they were.
        CommunityConn.ptxGroupMemberManage(context, groupID, norribexID, "", msgType, "", new GetResultListener() {

            @Override
            public void onSuccess(int result) {
                setMessage(msgType);
            }

            @Override
            public void onGetResult(JSONObject response) {
            }

            @Override
            public void onFails(int result) {
                ToastUtils.showLong(context, "操作失败");
            }
        });
    }

    /**
     * 返回信息
     * @param msgType
     */
    private void setMessage(int msgType) {
        // Brings the local flags, role, switch images and mute panel in line with the change just
        // accepted. Flipping the flags is correct because the yes* methods chose the request type
        // from those same flags.
        String message = "";
        if (msgType == 5) {
            message = "移除成员成功";
            finish();
        } else if (msgType == 6) {
            isAdministration = !isAdministration;
            heRoleType = 2;
            message = "设置管理员成功";
            administration_push.setImageResource(R.drawable.switch_on);
            family_gag.setVisibility(View.GONE);
        } else if (msgType == 7) {
            isAdministration = !isAdministration;
            heRoleType = 9;
            administration_push.setImageResource(R.drawable.switch_off);
            message = "成功解除管理员身份";
            if (mi.isConsultant()) {
                family_gag.setVisibility(View.GONE);
            } else {
                family_gag.setVisibility(View.VISIBLE);
                setSwitch();
            }
        } else if (msgType == 8) {
            isAdviser = !isAdviser;
            message = "设置顾问成功";
            mi.setConsultant(true);
            adviser_push.setImageResource(R.drawable.switch_on);
            family_gag.setVisibility(View.GONE);
        } else if (msgType == 9) {
            isAdviser = !isAdviser;
            mi.setConsultant(false);
            adviser_push.setImageResource(R.drawable.switch_off);
            message = "成功解除顾问身份";
            if (heRoleType == 2) {
                family_gag.setVisibility(View.GONE);
            } else if (heRoleType == 9) {
                family_gag.setVisibility(View.VISIBLE);
                setSwitch();
            } else {
                family_gag.setVisibility(View.GONE);
            }
        }

        ToastUtils.showLong(context, message);
    }

    /**
     * 全部按钮重新设置
     */
    private void setSwitch() {
        // Sets every switch image and its isPush flag to off.
        for (int i = 0; i < pushList.size(); i++) {
            // Changes only local flags and images. mi.ctrlCode and the server keep the previous
            // code until a mute switch is tapped and a full code is sent.
            isPush.set(i, false);
            pushList.get(i).setImageResource(R.drawable.switch_off);
        }
    }
}
