/*
 * Routes the app's screens and session flows through static helpers. Most methods build an Intent
 * with named extras and start an Activity, so callers must pass an Activity wherever the Context
 * is cast. The re-login path runs from popReLogin, which skips its dialog while a stored flag says
 * one is already up, to loginRequest, which gets an IP and logs the member in, and then to
 * loginPutiHeart, which stores session keys in UserManager's user, the SharedConfig preferences
 * and the UserDaoUtils record. Network callbacks post UI work through the caller's Handler.
 * gotoThemeAct may hand off to compareDateTime, which picks the in-progress or finished screen by
 * server time.
 */
package com.norribex.buddhaheart.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;

import com.norribex.buddhaheart.activity.BookShelfActivity;
import com.norribex.buddhaheart.activity.ConfirmLightingActivity;
import com.norribex.buddhaheart.activity.GoodMusicAblutionActivity;
import com.norribex.buddhaheart.activity.LoginActivity;
import com.norribex.buddhaheart.activity.NewMeditationActivity;
import com.norribex.buddhaheart.activity.PayActivity;
import com.norribex.buddhaheart.activity.PutiBeadsActivity;
import com.norribex.buddhaheart.activity.RankPositionActivity;
import com.norribex.buddhaheart.activity.ReadBookActivity;
import com.norribex.buddhaheart.activity.ThemeBeadsActivity;
import com.norribex.buddhaheart.activity.ThemeCloseActivity;
import com.norribex.buddhaheart.activity.ThemeCompleteActivity;
import com.norribex.buddhaheart.activity.WriteBookActivity;
import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.connection.ConnectionCreater;
import com.norribex.buddhaheart.connection.IPConn;
import com.norribex.buddhaheart.connection.ThemebeadsConn;
import com.norribex.buddhaheart.db.CurrentUser;
import com.norribex.buddhaheart.db.UserDaoUtils;
import com.norribex.buddhaheart.entiy.Article;
import com.norribex.buddhaheart.entiy.ArticleImage;
import com.norribex.buddhaheart.entiy.Book;
import com.norribex.buddhaheart.entiy.BookEntity;
import com.norribex.buddhaheart.entiy.ThemeBeads;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.interfaces.OnGetResultListener;
import com.norribex.buddhaheart.interfaces.OnNormalCallBack;
import com.norribex.buddhaheart.photo.activity.PhotoDetailsActivity;
import com.norribex.buddhaheart.temp.HelpCenterActivity;
import com.norribex.buddhaheart.view.MessageHintDialog;
import com.norribex.buddhaheart.view.NormalDialog;
import com.norribex.heart.activity.bless.RuleActivity;
import com.norribex.heart.activity.havelucky.CommunityArticleDetailsActivity;
import com.norribex.heart.activity.havelucky.CommunityMemberActivity;
import com.norribex.heart.activity.havelucky.FamilyDataActivity;
import com.norribex.heart.activity.havelucky.FriendPersonInfoActivity;
import com.norribex.heart.activity.repairheart.BuddhaListActivity;
import com.norribex.heart.activity.repairheart.WorshipBuddhaActivity;
import com.norribex.ptx.entiy.GroupInfo;
import com.norribex.ptx.utils.MyUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 跳转
 *
 */
public class GotoUtils {

    /**
     * Waits 300 ms on the given Handler, opens the login screen, clears the isLogin preference,
     * marks the stored current user as logged out (loginState 0) and finishes the calling
     * Activity. The context must be an Activity. The record is looked up by the in-memory user's
     * id, or by the last stored current user when no user is held. If neither lookup finds a
     * record, only the preference changes.
     */
    public static void goToLogin(Context context, Handler handler){
        final Activity activity = (Activity) context;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, LoginActivity.class);
                activity.startActivity(intent);
                // commit writes synchronously, so isLogin is already false before the stored user
                // record is touched.
                SharedPreferences preference = new SharedConfig(activity).GetConfig();
                SharedPreferences.Editor editor = preference.edit();
                editor.putBoolean("isLogin", false);
                editor.commit();

                UserDaoUtils userDaoUtils = UserDaoUtils.getInstance(context);
                User user = UserManager.getUserManager().getUser();
                if(null != user){
                    String norribexID = user.getNorribexID();
                    CurrentUser currentUser = userDaoUtils.getCurrentUserById(norribexID);
                    if(currentUser != null) {
                        currentUser.setLoginState(0);
                        userDaoUtils.updateCurrentUser(currentUser);
                    }
                } else{
                    CurrentUser currentUser = userDaoUtils.getLastCurrentUser();
                    if(currentUser != null) {
                        currentUser.setLoginState(0);
                        userDaoUtils.updateCurrentUser(currentUser);
                    }
                }
                // Finishing after startActivity leaves the login screen on top and removes the
                // caller from the back stack.
                activity.finish();
            }
        },300);
    }

    /**
     * Shows the "logged in elsewhere" dialog only while the flag read through MyUtils is unset.
     * The flag is set before the dialog is built and cleared only after one of the two buttons is
     * chosen, so calls in between do nothing. The dialog is configured not to close on back or on
     * an outside touch.
     */
    public static void popReLogin(final Context context, final Handler handler){
        boolean isHasPop = MyUtils.isHasPopReLogin(context);
        if(!isHasPop){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    MyUtils.setPopReLoginState(context, true);
                    NormalDialog dialog = new NormalDialog(context);
                    dialog.setTitleText("您的账号在别的地方登录了");
                    dialog.setCancelable(false);
                    dialog.setCancelTouchOut(false);
                    dialog.setSureText("重新登录");
                    dialog.setCancelText("更换账号");
                    dialog.setOnCallBack(new OnNormalCallBack() {
                        @Override
                        public void onSure() {
                            // Sure retries the login with the stored credentials, and cancel sends
                            // the user to the login screen to switch accounts. Either way the flag
                            // is cleared so that a later kick-out can show the dialog again.
                            loginRequest(context, handler);
                            MyUtils.setPopReLoginState(context, false);
                        }

                        @Override
                        public void onCancel() {
                            goToLogin(context, handler);
                            MyUtils.setPopReLoginState(context, false);
                        }
                    });
                }
            });
        }
    }

    /**
     * Posting to the Handler builds the recharge hint on the Handler's thread, so this can be
     * called from network callbacks. Choosing the recharge button opens PayActivity, which casts
     * the context to Activity.
     */
    public static void popRecharge(final Context context, final Handler handler){
        handler.post(new Runnable() {
            @Override
            public void run() {
                MessageHintDialog messgaeDialog = new MessageHintDialog(context);
                messgaeDialog.setCancelText("知道了");
                messgaeDialog.setSureText("充值");
                messgaeDialog.setContent("您的祈福币已不足以完成本次操作");
                messgaeDialog.setOnCallBack(new MessageHintDialog.OnCallBack() {
                    @Override
                    public void onSure() {
                        Activity activity=(Activity)context;
                        Intent intent = new Intent(activity, PayActivity.class);
                        activity.startActivity(intent);
                    }
                });
            }
        });
    }

    /**
     * Builds the same recharge hint as popRecharge, but directly on the calling thread without
     * posting, so it must be called where dialogs can be created.
     */
    public static void popRecharge2(final Context context){
        MessageHintDialog messgaeDialog = new MessageHintDialog(context);
        messgaeDialog.setCancelText("知道了");
        messgaeDialog.setSureText("充值");
        messgaeDialog.setContent("您的祈福币已不足以完成本次操作");
        messgaeDialog.setOnCallBack(new MessageHintDialog.OnCallBack() {
            @Override
            public void onSure() {
                Activity activity = (Activity) context;
                Intent intent = new Intent(activity, PayActivity.class);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Logs in again with the id and password of the last stored current user. It first gets an IP
     * through IPConn, then sends the member login. On a positive result it parses the member into
     * app state with AnalysisUtils and continues with loginPutiHeart. If the IP lookup fails
     * nothing happens. If no stored user exists, the request goes out with empty credentials.
     */
    static void loginRequest(final Context context, final Handler handler){
        IPConn.getIP(context, new IPConn.OnGetIPListener() {
            @Override
            public void onSuccess(String IP) {
                CurrentUser currentUser = CommomUtils.getLastCurrentUser(context);
                String loginName = "";
                String password = "";
                if (currentUser != null) {
                    loginName = currentUser.getNorribexID();
                    password = currentUser.getPassword();
                }
                // Copied into a final variable so the inner listener can pass it on to
                // loginPutiHeart.
                final CurrentUser finalCurrentUser = currentUser;
                ConnectionSend conn = ConnectionCreater.createLoginMember(context, loginName, password, IP);
                ToastUtils.startThread(context, conn);
                conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {
                    // A field of the anonymous listener rather than a local, so the posted
                    // Runnables can read its value after it is assigned.
                    String message;
                    public void onReturnJson(JSONObject json) {
                        try {
                            // The result value picks the outcome. Above 0 is success; 0 and -1
                            // toast the server's desc text; -9 toasts the default "登录失败" set just
                            // below. Any other negative value gives no feedback.
                            long result = json.getLong("result");
                            message = "登录失败";
                            if (result > 0) {
                                AnalysisUtils.getUserMember(json);
                                loginPutiHeart(context, finalCurrentUser, handler);
                            } else if (result == 0) {
                                message=json.getString("desc");

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showShot(context,message);
                                    }
                                });

                            } else if (result == -1) {
                                message=json.getString("desc");

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showShot(context,message);
                                    }
                                });

                            } else if (result == -9) {

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showShot(context,message);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // Any failure while reading the reply, such as a missing result or
                            // desc key, shows a generic "try later" toast on the Handler's thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showShot(context, "登录失败，请稍后再试");
                                }
                            });
                            e.printStackTrace();
                        }
                    }
                });
            }
            @Override
            public void onFail() {
            }
        });
    }

    /**
     * Second login step. It sends the login request and, on result 0, copies the session fields
     * from the reply into the in-memory User, the preferences and the given CurrentUser. It then
     * saves that CurrentUser and requests a token. The success path needs a non-null user in
     * UserManager and a non-null currentUser. A null reply shows no message at all.
     */
    public static void loginPutiHeart(final Context context, final CurrentUser currentUser, final Handler handler){
        final User user =UserManager.getUserManager().getUser();
        ConnectionSend conn = ConnectionCreater.createLoginPutiHeart();
        ToastUtils.startThread(context, conn);
        conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {
            String message;
            public void onReturnJson(JSONObject json) {
                try {
                    if (json != null) {
                        message="登录失败";

                        int result = json.getInt("result");

                        if (result == 0) {
                            message = "登录成功";

                            String userLoginID = json.getString("userLoginID");
                            String secretKey = json.getString("secretKey");
                            String isVIP=json.getString("isVIP");
                            //设置是否是vip
                            user.setVip(isVIP);
                            int prayMoney = json.getInt("prayMoney");
                            int totalIntegral = json.getInt("totalIntegral");
                            String levelAndDesignation = json.getString("levelAndDesignation");
                            // levelAndDesignation is split on a literal pipe, so "3|abc" gives
                            // level 3 and designation "abc". A value without a pipe, or with a
                            // non-numeric level, raises a runtime exception that the JSONException
                            // catch does not handle.
                            String[] strs = levelAndDesignation.split("\\|");
                            int level = Integer.parseInt(strs[0]);
                            String designation = strs[1];
                            user.setGrade(level);
                            user.setDesignation(designation);
                            user.setTotalIntegral(totalIntegral);
                            user.setPrayMoney(prayMoney);
                            user.setSecretKey(secretKey);
                            user.setUserLoginID(userLoginID);

                            SharedPreferences config = new SharedConfig(context).GetConfig();
                            // deviceNO and deviceMac come from the same preferences file and are
                            // null when absent.
                            String deviceNo = config.getString("deviceNO", null);
                            String deviceMac = config.getString("deviceMac", null);
                            user.deviceNo = deviceNo;
                            user.deviceMac = deviceMac;

                            SharedPreferences.Editor edit = config.edit();
                            edit.putString("userLoginID", userLoginID);
                            edit.putString("secretKey", secretKey);
                            // Setting isLogin to true here is the counterpart of the false written
                            // by goToLogin.
                            edit.putBoolean("isLogin",true);
                            edit.commit();

                            currentUser.setUserLoginID(userLoginID);
                            currentUser.setSecretKey(secretKey);
                            currentUser.setLoginState(1);

                            UserDaoUtils userDaoUtils = UserDaoUtils.getInstance(context);
                            // Whether to update or insert depends on whether a record with the
                            // in-memory user's id exists. insertOrReplace covers the case where no
                            // record exists yet.
                            boolean isExits = userDaoUtils.searchCurrentUserById(user.getNorribexID());
                            if(isExits) {
                                userDaoUtils.updateCurrentUser(currentUser);
                            } else{
                                userDaoUtils.insertOrReplaceCurrentUser(currentUser);
                            }

                            // The token fetch is posted to the Handler instead of running on the
                            // connection callback's thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ConnUtils.getToken(context);
                                }
                            });
                        }

                        // Runs for every non-null reply, so a non-zero result toasts the default
                        // "登录失败".
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showShot(context,message);
                            }
                        });
                    }
                } catch (JSONException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showShot(context,message);
                        }
                    });
                    System.out.println("登录菩提心系统出错：" + e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens the rank list at the page that holds the given 1-based rank, with 20 entries per page.
     * The page is (myOrder - 1) / 20 + 1 in integer division, so ranks 1 and 20 land on page 1 and
     * rank 21 on page 2. A rank of 0 opens nothing.
     */
    public static void gotoRankPosition(Context context, long myOrder, int taskCode){
        Activity activity = (Activity)context;
        int pageMaxNum = 20; //每页最大数量
        if(myOrder != 0){
            int myPager = (int) ((myOrder - 1)/pageMaxNum+1);//所在的页
            Intent intent = new Intent(context, RankPositionActivity.class);
            intent.putExtra("pageIndex", myPager);
            intent.putExtra("taskCode", taskCode);
            activity.startActivity(intent);
        }
    }

    /**
     * Uses the same page calculation as the other overload: rank 45 gives 44 / 20 + 1 = page 3. It
     * also passes the book, which the Intent requires to be Serializable or Parcelable.
     */
    public static void gotoRankPosition(Context context, long myOrder, int taskCode, Book book){
        Activity activity = (Activity)context;
        int pageMaxNum = 20; //每页最大数量
        if(myOrder != 0){
            int myPager = (int) ((myOrder - 1)/pageMaxNum+1);//所在的页
            Intent intent = new Intent(context, RankPositionActivity.class);
            intent.putExtra("pageIndex", myPager);
            intent.putExtra("taskCode", taskCode);
            intent.putExtra("book", book);
            activity.startActivity(intent);
        }
    }

    /**
     * Maps a task type code to the screen where that task is done. Types 2 to 8 go through
     * getIntent, which picks the Buddha screen by the user's grade. Most of them add
     * analogClickPosition: 2 gives 1, 3 gives 2, 4 gives 3, 5 and 6 give 0, 8 gives 5, and 7 adds
     * none. Types 9 and 10 open the bookshelf, 11 to 13 open their own screens, and any other code
     * starts nothing.
     */
    public static void gotoDoLesson(Activity activity, int taskType) {
        Intent intent = null;
        switch (taskType) {
            case 2:
                intent=getIntent(activity);
                intent.putExtra("analogClickPosition",1);
                break;
            case 3:
                intent=getIntent(activity);
                intent.putExtra("analogClickPosition",2);
                break;
            case 4:
                intent=getIntent(activity);
                intent.putExtra("analogClickPosition",3);

                break;
            case 5:
                intent=getIntent(activity);
                intent.putExtra("analogClickPosition",0);
                break;
            case 6:
                intent=getIntent(activity);
                intent.putExtra("analogClickPosition",0);
                break;

            case 7:
                intent = getIntent(activity);
                break;

            case 8:
                intent=getIntent(activity);
                intent.putExtra("analogClickPosition",5);
                break;

            case 9:
            case 10:
                intent = new Intent(activity, BookShelfActivity.class);
                break;
            case 11:
                intent = new Intent(activity, GoodMusicAblutionActivity.class);
                break;
            case 12:
                intent = new Intent(activity, NewMeditationActivity.class);
                break;
            case 13:
                intent = new Intent(activity, PutiBeadsActivity.class);
                break;
            default:
                break;
        }
        if(intent != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * Users of grade 5 or above go to WorshipBuddhaActivity, and lower grades go to
     * BuddhaListActivity with sceneType 2. The grade is read without a null check, so a user must
     * be held in UserManager.
     */
    private static Intent getIntent(Activity activity) {
        // 获取我任务等级
        final User user = UserManager.getUserManager().getUser();
        Intent intent;
        int level = user.getGrade();
        if (level >= 5) {
            intent = new Intent(activity, WorshipBuddhaActivity.class);
        } else {
            intent = new Intent(activity, BuddhaListActivity.class);
            intent.putExtra("sceneType", 2);
        }
        return intent;
    }

    /**
     * Type 500 opens the reader and 501 the writer, both with the book extra, and any other code
     * starts nothing. The reader path calls System.gc first.
     */
    public static void gotoBookReadOrWrite(Activity activity, BookEntity book, int taskType){
        Intent intent = null;
        switch (taskType){
            case 500:
                System.gc();
                intent = new Intent(activity, ReadBookActivity.class);
                intent.putExtra("book", book);
                break;
            case 501:
                intent = new Intent(activity, WriteBookActivity.class);
                intent.putExtra("book", book);
                break;
        }
        if(intent != null) {
            activity.startActivity(intent);
        }
    }
    //门户菩提系统
    public static void gotoPersonMainPage(Context context, String norribexID){
        // Opens a friend's profile only when the given id differs from the current user's own id,
        // so tapping oneself does nothing. equals is called on the current user's id, so a null
        // norribexID simply counts as different.
        Activity activity = (Activity) context;
        User user = MyUtils.getUser(activity);
        String minhuaienID = user.getNorribexID();
        if(!minhuaienID.equals(norribexID)) {
            Intent intent = new Intent(activity, FriendPersonInfoActivity.class);
            intent.putExtra("norribexID", norribexID);
            activity.startActivity(intent);
        }
    }

    /**
     * Wraps a single URL in a one-item list and opens the photo viewer at position 0 with type 0.
     */
    public static void lookLibraryBigImage(Context context, String imageUrl){
        ArrayList<ArticleImage> articleImages = new ArrayList<>();
        ArticleImage ai = new ArticleImage(imageUrl);
        articleImages.add(ai);
        lookPhotoDetails(context, articleImages, 0, 0);
    }

    /**
     * The whole list travels as the imageAll extra, and position is the index shown first. The
     * caller must keep position within the list.
     */
    public static void lookPhotoDetails(Context context, ArrayList<ArticleImage> articleImageAll, int position, int type){
        Activity activity = (Activity) context;
        Intent intent = new Intent(context, PhotoDetailsActivity.class);
        intent.putExtra("imageAll", articleImageAll);
        intent.putExtra("position", position);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    /**
     * Same as the four-argument overload with type fixed at 0.
     */
    public static void lookPhotoDetails(Context context, ArrayList<ArticleImage> articleImageAll, int position){
        Activity activity = (Activity) context;
        Intent intent = new Intent(context, PhotoDetailsActivity.class);
        intent.putExtra("imageAll", articleImageAll);
        intent.putExtra("position", position);
        intent.putExtra("type", 0);
        activity.startActivity(intent);
    }

    /**
     * Starts the lighting confirmation for a result. optType 2 uses request code 2 and every other
     * optType uses request code 1, so the caller's onActivityResult can tell them apart. lightNum
     * and lampIdStr are sent under the keys lampQty and lampCodes.
     */
    public static void gotoSureLightOrderActivity(Context context, int optType, int lightNum, String lampIdStr, String wishContent, int monthCount){
        Activity activity = (Activity) context;
        Intent intent = new Intent(context, ConfirmLightingActivity.class);
        intent.putExtra("optType", optType);
        intent.putExtra("lampQty", lightNum);
        intent.putExtra("lampCodes", lampIdStr);
        intent.putExtra("wishContent", wishContent);
        intent.putExtra("monthCount", monthCount);
        if(optType == 2){
            activity.startActivityForResult(intent, 2);
        } else{
            activity.startActivityForResult(intent, 1);
        }
    }
    //跳转到规则界面
    public static void gotoRuleActivity(Context context, int textType){
        // Starts from the plain Context, unlike the methods here that cast to Activity first.
        Intent intent = new Intent(context, RuleActivity.class);
        intent.putExtra("textType", textType);
        context.startActivity(intent);
    }
    //跳转到帖子详情界面
    public static void gotoComArtDetails(Context context, Article article, boolean isLoadLeaveMessage){
        // Opened for a result with request code 2. The isLoad extra carries isLoadLeaveMessage to
        // the details screen.
        Activity activity = (Activity) context;
        Intent intent = new Intent(context, CommunityArticleDetailsActivity.class);
        intent.putExtra("isLoad",isLoadLeaveMessage);
        intent.putExtra("article", article);
        activity.startActivityForResult(intent, 2);
    }

    // 跳转到组成员界面
    public static void gotoCommunityMember(Context context, GroupInfo group, int dataType) {
        // Passes the group and dataType through unchanged, starting from the plain Context.
        Intent intent = new Intent(context, CommunityMemberActivity.class);
        intent.putExtra("group", group);
        intent.putExtra("dataType", dataType);
        context.startActivity(intent);
    }

    /**
     * Hands the URL to any app that handles ACTION_VIEW. If starting fails, for example with
     * ActivityNotFoundException when no browser is installed, the given text is toasted; if that
     * text is null, nothing is shown.
     */
    public static void openWebview(Context context, String url, String strNoBroswer){
        try{
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_uri_browsers =Uri.parse(url);
            intent.setData(content_uri_browsers);
            context.startActivity(intent);
        }catch(Exception e){
            if(null!=strNoBroswer){
                ToastUtils.showShot(context,strNoBroswer);
            }
        }
    }

    //isShowHint设置为true，弹出提示；为false，无提示，但在没有浏览器时跳往客户端自带的浏览器打开
    public static void openWebview(Context context, String url, boolean isShowHint){
        // Uri.parse does not validate its input, so a malformed URL reaches the fallback only if
        // startActivity itself throws.
        try{
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_uri_browsers =Uri.parse(url);
            intent.setData(content_uri_browsers);
            context.startActivity(intent);
        }catch(Exception e){
            if(isShowHint){
                ToastUtils.showShot(context,"请下载浏览器打开链接！");
            }else{
                openMyWebview(context,url);
            }
        }
    }

    //使用客户端带的webview打开url
    public static void openMyWebview(Context context,String url){
        // The URL is passed as the url extra for HelpCenterActivity to load.
        Intent intent = new Intent(context, HelpCenterActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * 根据角色跳向家庭资料或门户个人资料
     * @param userID 成员Id
     * @param groupId 家庭组Id
     * @param role 角色类型，0时跳向个人资料
     */
    public static void gotoFamilyDataActivity(Context context, String userID, String groupId,int role){
        // Role 0 goes to gotoPersonMainPage, which ignores groupId and needs an Activity context.
        // Any other role opens the family data screen and passes the role on as myRoleType.
        if(role == 0){
            //其他用户
            gotoPersonMainPage(context,userID);
        }else{
            Intent  intent=new Intent(context, FamilyDataActivity.class);
            intent.putExtra("groupID",groupId);
            intent.putExtra("norribexID",userID);
            intent.putExtra("myRoleType", role);
            context.startActivity(intent);
        }
    }

    // 修行祈福活动的跳转
    public static void gotoThemeAct(final Context context, String themeActID, final String themeActName){
        // First checks the id, then the network, then fetches the activity info and picks a
        // screen. Status 7 opens the closed screen. Rule type 2 defers to compareDateTime, which
        // decides by server time. Rule type 1 with totalQty at or above goalQty opens the complete
        // screen. Anything else opens the activity screen. An id that StringUtils.isNull rejects,
        // or the string "0", is refused before any request.
        if(StringUtils.isNull(themeActID) || "0".equals(themeActID)){//为空
            ToastUtils.showShot(context,"themeActID异常！");
        } else{
            if(ConnUtils.isHasNet(context)) {
                ThemebeadsConn.getThemeActInfo(context, themeActID, new OnGetResultListener<ThemeBeads>() {

                    @Override
                    public void onSuccess(final ThemeBeads themeBeads) {
                        final Intent intent = new Intent();
                        // Status is checked first, so a closed activity shows the closed screen
                        // even if its goal was met.
                        if(themeBeads.status == 7){// 修行祈福活动已关闭
                            intent.setClass(context, ThemeCloseActivity.class);
                            intent.putExtra("themeActName", themeBeads.themeActName);
                            context.startActivity(intent);
                        } else if(themeBeads.actRuleType == 2){//限时定量
                            GotoUtils.compareDateTime(context,themeBeads);
                        } else if(themeBeads.actRuleType == 1 && themeBeads.totalQty >= themeBeads.goalQty){//定期限量
                            intent.setClass(context, ThemeCompleteActivity.class);
                            intent.putExtra("themeBeads", themeBeads);
                            intent.putExtra("isComplete", true);
                            context.startActivity(intent);
                        } else{// 修行祈福活动信息
                            intent.setClass(context, ThemeBeadsActivity.class);
                            intent.putExtra("themeActID", themeBeads.themeActID);
                            context.startActivity(intent);
                        }
                    }

                    @Override
                    public void onFail(int result) {
                        // A -99 failure returns no info, so the closed screen uses the name passed
                        // by the caller. Other failure codes show nothing.
                        if(result == -99){
                            Intent intent = new Intent(context, ThemeCloseActivity.class);
                            intent.putExtra("themeActName", themeActName);
                            context.startActivity(intent);
                        }
                    }
                });

            } else{
                ToastUtils.showShotNoInet(context);
            }
        }
    }

    public static void compareDateTime(final Context context, final ThemeBeads themeBeads){
        // Asks the server for participant counts and its current time, then compares that time
        // with the activity's endDate. Both are parsed with the standard time format, so the
        // device clock plays no part. At or past the end, it opens the complete screen with
        // isComplete false; otherwise it opens the activity screen.
        if(ConnUtils.isHasNet(context)) {
            ThemebeadsConn.getActUserQty(context, themeBeads.themeActID, new ThemebeadsConn.OnGetActUserQtyListener() {
                @SuppressLint("SimpleDateFormat")
                @Override
                public void getUserQty(int activityPartyMenNum, long totalQty, String DataBaseTime) {
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat(FormatUtils.STANDARD_TIME_FORMAT);
                        Date dataBaseTime = sdf.parse(DataBaseTime);
                        Date activityEndTime = sdf.parse(themeBeads.endDate);
                        Intent intent = new Intent();
                        // A server time of 10:00 against an end of 09:59 gives a positive
                        // difference, so the activity counts as finished. Equal times also count
                        // as finished.
                        if ((dataBaseTime.getTime() - activityEndTime.getTime()) >= 0) {//数据库时间大于活动结束时间
                            intent.setClass(context, ThemeCompleteActivity.class);
                            intent.putExtra("themeBeads", themeBeads);
                            intent.putExtra("isComplete", false);
                            context.startActivity(intent);
                        } else{
                            intent.setClass(context, ThemeBeadsActivity.class);
                            intent.putExtra("themeActID", themeBeads.themeActID);
                            context.startActivity(intent);
                        }
                    } catch (Exception e) {
                        // A parse failure of either time string, or a null endDate, is only
                        // logged, and no screen opens.
                        e.printStackTrace();
                    }
                }
            });
        } else{
            ToastUtils.showShotNoInet(context);
        }
    }
}
