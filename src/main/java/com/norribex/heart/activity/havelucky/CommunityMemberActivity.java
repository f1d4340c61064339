/*
 * Lists a community group's members in two categories, managers and consultants first and ordinary
 * members second, and lets a viewer with role 1 or 2 remove ordinary members. onResume loads
 * either the group member list through CommunityConn or, on the not-visited-today tab, a direct
 * HTTP query of members who did not enter today. Both sources feed dealData, which rebuilds the
 * categories for the adapter. isTodayVisit picks the source, and one progressDialog field is
 * shared by the tab toggles, the removal and the load callbacks, which dismiss and clear it.
 */
package com.norribex.heart.activity.havelucky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norribex.buddhaheart.activity.BaseActivity;
import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.connection.CommunityConn;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.interfaces.GetGroupMemberListListener;
import com.norribex.buddhaheart.interfaces.GetResultListener;
import com.norribex.buddhaheart.interfaces.OnNormalCallBack;
import com.norribex.buddhaheart.progress.dialog.CustomProgressDialog;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.NormalDialog;
import com.norribex.foyue.R;
import com.norribex.ptx.adapter.CommunityMemberAdapter;
import com.norribex.ptx.entiy.GroupInfo;
import com.norribex.ptx.entiy.GroupMemberCategory;
import com.norribex.ptx.entiy.MemberInfo;
import com.norribex.ptx.im.inteface.RemoveMemberListener;
import com.norribex.ptx.utils.StatusBarCompat;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityMemberActivity extends BaseActivity{

    private Context context;
    private String groupID = "";

    private ListView lv;
    private CommunityMemberAdapter categoryAdapter;

    /**
     * The viewer's own role in the group from GroupInfo; 1 or 2 enables the remove button, and the
     * value is also passed to the adapter.
     */
    private int roleType;

    private LinearLayout com_member_so;
    private FrameLayout com_member_delete;

    private boolean isGroupMember;

    private ArrayList<MemberInfo> list;
    private ArrayList<GroupMemberCategory> cateList;

    /**
     * Members parsed from the not-visited query; each successful response clears it first.
     */
    private ArrayList<MemberInfo> NotTodayList;

    private GroupMemberCategory groupMemberCategory;
    /**
     * The ordinary-member category from the latest dealData; removeGroupMember updates its title
     * and list in place.
     */
    private GroupMemberCategory category;
    private ArrayList<MemberInfo> commonMemberAl; //普通成员集合

    private ArrayList<MemberInfo> managerAl;

    /**
     * Query and adapter mode from the intent; a non-member viewer is forced to 2, and only 1 shows
     * the today/not-today toggle.
     */
    private int dataType=0;

    /**
     * Remove mode for the adapter, flipped by the remove/done button.
     */
    private boolean isDelete = false;

    /**
     * Selects what onResume reloads: true for the member list, false for the not-visited query.
     */
    private boolean isTodayVisit = true;

    private CustomProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarPurpleColor(CommunityMemberActivity.this);
        setContentView(R.layout.activity_community_member);
        initBaseData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including the first one after onCreate, so returning from
        // search refreshes the list; this load shows no progress dialog.
        if(isTodayVisit){
            //获取群成员列表
            ptxQueryGroupMember();
        }else{
            ptxQueryNotAccessGrpMember();
        }
    }

    private void ptxQueryGroupMember() {
        CommunityConn.queryGroupMemberList(groupID, dataType, new GetGroupMemberListListener() {
            @Override
            public void getMemberList(ArrayList<MemberInfo> memberAl) {

                if(progressDialog!=null){
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // dealData gets only this response, so the categories reflect the latest query.
                list.addAll(memberAl);
                dealData(memberAl);
            }
        });
    }

    private void initBaseData(){
        context = this;

        Intent intent = getIntent();
        // The intent must carry a GroupInfo under group; its ID, role and membership drive the
        // rest of the screen.
        GroupInfo gi = (GroupInfo) intent.getSerializableExtra("group");
        dataType = intent.getIntExtra("dataType",0);
        groupID = gi.getGroupID();
        roleType = gi.getRoleType();
        isGroupMember = gi.isGroupMember();
        list = new ArrayList<>();
        cateList = new ArrayList<>();

        NotTodayList = new ArrayList<>();

        managerAl = new ArrayList<>();
        commonMemberAl = new ArrayList<>();
    }

    private void initView(){

        lv = (ListView)findViewById(R.id.lv_group_member);
        LinearLayout ll_today_visit = (LinearLayout)findViewById(R.id.ll_today_visit);
        final ImageView iv_today_visit = (ImageView)findViewById(R.id.iv_today_visit);
        final ImageView iv_today_no_visit = (ImageView)findViewById(R.id.iv_today_no_visit);
        final TextView tv_title = (TextView)findViewById(R.id.tv_title_group_member);
        final TextView tv_delete = (TextView)findViewById(R.id.tv_delete_group_member);

        com_member_so = (LinearLayout)findViewById(R.id.com_member_so);
        com_member_delete = (FrameLayout)findViewById(R.id.com_member_delete);

        categoryAdapter = new CommunityMemberAdapter(context,groupID);
        lv.setAdapter(categoryAdapter);

        categoryAdapter.setMyRoleType(roleType);

        // The remove button appears only for members with role 1 or 2; non-members get data type 2
        // instead.
        if(isGroupMember){
            if(roleType==1||roleType==2){
                com_member_delete.setVisibility(View.VISIBLE);
            }
        }else{
            dataType=2;
        }
        categoryAdapter.setDataType(dataType);

        if(dataType==1){
            ll_today_visit.setVisibility(View.VISIBLE);
            tv_title.setVisibility(View.GONE);
        }else{
            ll_today_visit.setVisibility(View.GONE);
            tv_title.setVisibility(View.VISIBLE);
        }

        com_member_so.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,SearchComMemberActivity.class);
                intent.putExtra("groupID",groupID);
                intent.putExtra("roleType",roleType);
                startActivity(intent);
            }
        });
        com_member_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remove mode can only be entered while ordinary members exist; otherwise a toast
                // says there is no one to remove.
                if(commonMemberAl!=null){
                    if(commonMemberAl.size()>0){
                        isDelete = !isDelete;
                        categoryAdapter.setDelete(isDelete);

                        if(isDelete){
                            tv_delete.setText("完成");
                        }else{
                            tv_delete.setText("移除");
                        }

                        if(managerAl!=null&&managerAl.size()>0){
                            // Jumps to position managerAl.size()+1, e.g. 3 with two managers.
                            lv.setSelection(managerAl.size()+1);
                        }

                    }else{
                        ToastUtils.showShot(context,"暂时没有可以移除的社区家人！");
                    }
                }
            }
        });
        categoryAdapter.setRemoveMemberListener(new RemoveMemberListener() {
            @Override
            public void removeMember(MemberInfo mi, int position) {
                popRemoveMemberDialog(mi);
            }
        });
        iv_today_visit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_today_visit.setImageResource(R.drawable.today_visit_choosed);
                iv_today_no_visit.setImageResource(R.drawable.today_no_visit_normal);
                isTodayVisit = true;
                // Adapter mode is 1 for visited members and 3 for not-visited ones; the dialog is
                // skipped while finishing and dismissed by the query callback.
                categoryAdapter.setDataType(1);
                if(!isFinishing()){
                    progressDialog = new CustomProgressDialog(context);
                    progressDialog.show();
                }
                ptxQueryGroupMember();
                lv.setSelection(0);
            }
        });
        iv_today_no_visit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_today_visit.setImageResource(R.drawable.today_visit_normal);
                iv_today_no_visit.setImageResource(R.drawable.today_no_visit_choosed);
                isTodayVisit = false;
                categoryAdapter.setDataType(3);
                if(!isFinishing()){
                    progressDialog = new CustomProgressDialog(context);
                    progressDialog.show();
                }
                ptxQueryNotAccessGrpMember();
                lv.setSelection(0);
            }
        });
    }

    private void popRemoveMemberDialog(final MemberInfo info) {
        NormalDialog normalDialog = new NormalDialog(context);
        info.getNorribexID();
        String tv = "";
        String name;
        // The title names the member by nickname, or by ID when the nickname is empty; confirming
        // calls removeGroupMember.
        if(StringUtils.isNull(info.getNickName())){
            name = info.getNorribexID();
        }else{
            name = info.getNickName();
        }
        tv = "确定移除"+name+"吗？";
        normalDialog.setTitleText(tv);
        normalDialog.setOnCallBack(new OnNormalCallBack() {
            @Override
            public void onSure() {
                removeGroupMember(info);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Sends the manage request with code 5 for this member; the dialog opened here is dismissed in
     * onGetResult.
     */
    private void removeGroupMember(final MemberInfo mi) {
        if(!isFinishing()){
            progressDialog = new CustomProgressDialog(context);
            progressDialog.show();
        }
        CommunityConn.ptxGroupMemberManage(context, groupID, mi.getNorribexID(), "", 5, "", new GetResultListener() {
            @Override
            public void onSuccess(int currentRequest) {
                // Only ordinary members (role 9) are updated locally: with four before removal the
                // title becomes 普通成员（3人）, and when none remain the category is dropped and the
                // adapter gets the remaining list.
                if(mi.getRoleType()==9){ //移除普通成员
                    if(commonMemberAl!=null){
                        commonMemberAl.remove(mi);
                        int size = commonMemberAl.size();
                        if(size>0){
                            category.setCategoryName("普通成员（"+size+"人）");
                            category.setAl(commonMemberAl);
                            categoryAdapter.notifyDataSetChanged();
                        }else{
                            cateList.remove(category);
                            categoryAdapter.setData(cateList);
                        }
                    }
                }
            }

            @Override
            public void onGetResult(JSONObject response) {
                if(progressDialog!=null){
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }

            @Override
            public void onFails(int result) {

            }
        });
    }

    /**
     * Splits members by role: roles 1 and 2 or consultants go to managers, role 9 to ordinary
     * members, and any other role is left out. A category is added only when it is non-empty,
     * managers first, so the adapter gets zero, one or two categories; e.g. 2 managers and 5
     * members give titles ending （2人） and （5人）.
     */
    private void dealData(ArrayList<MemberInfo> memberAl) {
        cateList.clear();
        // Each call rebuilds both lists from the given members alone, recreating them if null and
        // clearing old entries.
        if(managerAl==null){
            managerAl = new ArrayList<>();
        }
        if(commonMemberAl==null){
            commonMemberAl = new ArrayList<>();
        }
        managerAl.clear();
        commonMemberAl.clear();
        for(int i=0;i<memberAl.size();i++){
            MemberInfo info = memberAl.get(i);
            int roleType = info.getRoleType();
            if(roleType==1||roleType==2||info.isConsultant()){
                managerAl.add(info);
            }else if(roleType==9){
                commonMemberAl.add(info);
            }
        }

        int managerSize = managerAl.size();
        if(managerSize>0){
            groupMemberCategory = new GroupMemberCategory();
            groupMemberCategory.setCategoryName("社长、管理、顾问（"+managerSize+"人）");
            groupMemberCategory.setAl(managerAl);
            cateList.add(groupMemberCategory);
        }
        int size = commonMemberAl.size();
        if(size>0){
            category = new GroupMemberCategory();
            category.setCategoryName("普通成员（"+size+"人）");
            category.setAl(commonMemberAl);
            cateList.add(category);
        }
        categoryAdapter.setData(cateList);
    }

    public void OnBack(View view){
        finish();
    }

    private void ptxQueryNotAccessGrpMember() {
        // Does nothing without a logged-in user; otherwise it sends groupID and the login ID as
        // JSON in the URL from JsonUtils.getPtxUrl with a GET.
        User user = UserManager.getUserManager().getUser();
        if(user!=null){
            HashMap<String,String> map = new HashMap<>();
            map.put("groupID", groupID);
            map.put("loginNorribexID", user.getNorribexID());
            String json = JsonUtils.getJson(map);
            String methodName = "ptxQueryNotAccessGrpMember.do";
            String ptxUrl = JsonUtils.getPtxUrl(methodName, json);
            AsyncHttpClient client = new AsyncHttpClient();
            client.get(ptxUrl,new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                    if(progressDialog!=null){
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    NotTodayList.clear();

                    try {
                        int result = response.getInt("result");

                        // Only result 0 is parsed; other results leave the previous categories on
                        // screen although NotTodayList was cleared.
                        if(result==0){

                            JSONArray jsonArray = response.getJSONArray("data");

                            for(int i=0;i<jsonArray.length();i++){

                                JSONObject object = jsonArray.getJSONObject(i);

                                String norribexID = object.getString("norribexID");
                                String nickName = object.getString("nickName"); //昵称
                                String headImg = object.getString("headImg"); //headImg
                                int roleType = object.getInt("roleType");
                                String consultant = object.getString("isConsultant"); //isConsultant
                                int userLevel = object.getInt("userLevel");
                                int integralTotal = object.getInt("integralTotal");
                                String isRelation = object.getString("isRelation");
                                String isRelationed = object.getString("isRelationed");
                                // Flag fields arrive as strings and are converted with
                                // StringUtils.YToTrue.
                                boolean isConsultant = StringUtils.YToTrue(consultant);
                                String meritFlagStr = object.getString("meritFlag");
                                boolean meritFlag = StringUtils.YToTrue(meritFlagStr);
                                String lampMeritFlagStr = object.getString("lampMeritFlag");
                                boolean lampMeritFlag = StringUtils.YToTrue(lampMeritFlagStr);
                                String goodWorkMeritFlagStr = object.getString("goodWorkMeritFlag");
                                boolean goodWorkMeritFlag = StringUtils.YToTrue(goodWorkMeritFlagStr);

                                String lastDate = object.getString("lastDate");

                                // Members without a nickname are shown by ID.
                                if(StringUtils.isNull(nickName)){
                                    nickName = norribexID;
                                }
                                MemberInfo memberInfo = new MemberInfo(norribexID, nickName, headImg, roleType,
                                        isConsultant, userLevel, isRelation, isRelationed,
                                        meritFlag, lampMeritFlag, goodWorkMeritFlag);
                                memberInfo.setLastDate(lastDate);
                                memberInfo.integralTotal = integralTotal;
                                NotTodayList.add(memberInfo);
                            }

                            dealData(NotTodayList);

                        }
                    } catch (JSONException e) {
                        // A parse error stops before dealData, so the adapter keeps its previous
                        // categories.
                        System.out.println("读取当日未进入社区的成员列表出错："+e.getMessage());
                    }
                    super.onSuccess(statusCode, headers, response);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // Routes the JSON failure to the string overload so both failure kinds dismiss
                    // the dialog.
                    onFailure(statusCode, headers, (String) null, throwable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    if(progressDialog!=null){
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            });
        }
    }
}
