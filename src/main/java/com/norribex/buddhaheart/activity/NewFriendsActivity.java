/*
 * Lists the user's newly added friends and marks them as read once the list is parsed. initView
 * connects the list to an adapter and requests new friends through NewFriendConn. The reply
 * rebuilds al, hands it to the adapter, and then calls setNewFriendsRead. Tapping a row opens that
 * person's main page, onSearch opens the search screen, and onBack closes this screen.
 */
package com.norribex.buddhaheart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norribex.buddhaheart.adapter.NewFriendsAdapter;
import com.norribex.buddhaheart.connection.NewFriendConn;
import com.norribex.buddhaheart.connection.NewNoticeConn;
import com.norribex.buddhaheart.entiy.HeShanYouLuInfo;
import com.norribex.buddhaheart.utils.CommomUtils;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.foyue.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 
 * 新善友
 * 
 *
 */
public class NewFriendsActivity extends BaseActivity {
    /**
     * Rebuilt from each reply, and row clicks index into it by position.
     */
    private ArrayList<HeShanYouLuInfo> al = new ArrayList<HeShanYouLuInfo>();
    private NewFriendsAdapter adapter;
    private Handler handler = new Handler();
        
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.new_friends);  
        initView();
    }
    
    /**
     * 返回
     */
    public void onBack(View v) { 
        finish();
    }
    
    private void initView(){
        ListView lv_new_friends = (ListView) findViewById(R.id.lv_new_friends);
        // context is the field inherited from BaseActivity.
        adapter = new NewFriendsAdapter(context);
        lv_new_friends.setAdapter(adapter);
        lv_new_friends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                    long id) {
                // The clicked position is used directly as the index into al.
                HeShanYouLuInfo info = al.get(position);
                String norribexID = info.getNorribexID();
                GotoUtils.gotoPersonMainPage(context,norribexID);
            }
        });
        
        NewFriendConn.ptxQueryNewRelationSelf(new NewFriendConn.GetNewFriendsListener() {
            @Override
            public void getNewFriends(JSONObject response) {
                try{
                    JSONArray data = response.getJSONArray("data");
                    // Cleared first so the list shows only this reply's entries.
                    al.clear();
                    for(int i = 0;i < data.length(); i++){
                        // The per-entry try means a bad entry drops only itself and the loop goes
                        // on.
                        try{
                        JSONObject json = data.getJSONObject(i);
                        String norribexID = json.getString("norribexID");
                        String relationType = json.getString("relationType");
                        String nickName = json.getString("nickName");
                        String headImg = json.getString("headImg");
                        String nowAddr = json.getString("nowAddr");
                        // Unlike the friend list, sex and userLevel are read as ints here. A
                        // missing or non-numeric value throws and skips only that entry.
                        int sex = json.getInt("sex");
                        int userLevel = json.getInt("userLevel");
                        int age = json.getInt("birthday");
                        
                        HeShanYouLuInfo info = new HeShanYouLuInfo(nickName,norribexID,headImg,relationType,userLevel);
                        String sexAgeAddress = CommomUtils.getSexAgeAddress(sex, age, nowAddr);
                        info.setSexAgeAddress(sexAgeAddress);
                        al.add(info);
                        }catch(Exception e){
                            System.out.println("获取新善友出错：" + e.getMessage());
                        }
                    }
                    // The adapter gets whatever parsed without error. An empty data array gives an
                    // empty list, and the notices are still marked read.
                    adapter.setData(al);
                    
                    // Notices are marked read only after the whole list has been parsed, so a
                    // reply without a data list leaves them unread.
                    setNewFriendsRead();
                   
                }catch(Exception e){
                    System.out.println("获取新善友出错：" + e.getMessage());
                }
            }
        });
    }
    
    /**
     * 查询新善友
     * @param v
     */
    public void onSearch(View v) { 
        // Opens the friend search screen on top of this one.
        Intent intent = new Intent(this,SearchShanYouLuActivity.class);
        startActivity(intent);
    }
    
    /**
     * 查看后设置为已读
     */
    private void setNewFriendsRead(){
        // Sends read type 1, the same type MyShanyouActivity uses when it hides its new-friend
        // banner. The callback does nothing.
        NewNoticeConn conn = new NewNoticeConn(NewFriendsActivity.this,handler);
        conn.ptxUptGoodTaskInfoReaded(1, new NewNoticeConn.OnReadedNewInfoListener() {
            @Override
            public void onReadNewInfo() {
            }
        });
    }
    
}
