/*
 * Shows the launch screen, then decides which screen follows. onCreate reads the last stored
 * user's login state, and loadStartPage picks the image. That image is either today's URL stored
 * in preferences (shown from the image cache or the network) or the bundled drawable, shown while
 * getStartupPage fetches and stores a URL and then calls loadStartPage again. Online runs then go
 * getLoginIP → getUpdateVersion, which may offer an update. Request failures and a declined update
 * lead to gotoMainPage, which compares stored and installed version codes and sends a changed
 * version through onAppInstall and appInstall to gotoWelcomePage.
 */
package com.norribex.buddhaheart.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.connection.AppCenterConn;
import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.connection.ConnectionCreater;
import com.norribex.buddhaheart.connection.IPConn;
import com.norribex.buddhaheart.connection.PtxConn;
import com.norribex.buddhaheart.db.CurrentUser;
import com.norribex.buddhaheart.db.DbHelper;
import com.norribex.buddhaheart.db.UserDaoUtils;
import com.norribex.buddhaheart.entiy.SongEntity;
import com.norribex.buddhaheart.temp.WelcomeActivity;
import com.norribex.buddhaheart.utils.CommomUtils;
import com.norribex.buddhaheart.utils.ConnectionSend;
import com.norribex.buddhaheart.utils.DownLoadUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.LogCat;
import com.norribex.buddhaheart.utils.ScreenUtil;
import com.norribex.buddhaheart.utils.SharedConfig;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.utils.Utils;
import com.norribex.buddhaheart.view.UpdateVersionDialog;
import com.norribex.foyue.R;
import com.norribex.foyue.application.AppConfig;
import com.norribex.ptx.utils.StatusBarCompat;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class StartActivity extends Activity {

    /**
     * Built when the activity is constructed on the main thread, so posted runnables run there; it
     * both delays navigation and carries HTTP callback work over to the main thread.
     */
    private Handler handler = new Handler();
    private TextView tv_save;
    /**
     * Set by getLoginIP on success; onAppInstall reuses it and asks IPConn again only while it is
     * still null.
     */
    private String loginIP;
    private SharedPreferences shared;
    /**
     * Filled either from today's stored preference or from the getStartupPage response, and read
     * by the save button's click handler.
     */
    private String startupUrl;
    /**
     * True only when the last stored user has loginState 1; chooses between LoginActivity and the
     * main screen.
     */
    private boolean isLogin;
    private Context context;
    public static final String IS_HIDE_NET_START_PAGE = "isHideNetStartPage";
    private ImageView iv_start;
    public static final String START_PAGE_URL = "startupUrl";
    private UserDaoUtils userDaoUtils;
    /**
     * Assigned in gotoMainPage from the installed package and written out by gotoWelcomePage, so
     * gotoWelcomePage depends on gotoMainPage having run first in this launch.
     */
    private int currentVersionCode;
    /**
     * Chooses between the two bundled start images and, in onCreate, whether the stored
     * IS_HIDE_NET_START_PAGE flag may skip the network image.
     */
    private boolean isFirstPublish = false;
    private int firstPublishStartPage = R.drawable.start_page_xiaomi;
    private int normalPublishStartPage = R.drawable.start1;

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        // Added before super.onCreate so the display stays lit through the multi-second splash
        // waits below.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start);
        //通知栏变为透明
        StatusBarCompat.setStateBarTranslucent(this);
        context = StartActivity.this;
        shared = new SharedConfig(this).GetConfig();
        iv_start = (ImageView) this.findViewById(R.id.iv_start);
        tv_save = (TextView) this.findViewById(R.id.tv_save_start_page);
        //create a instance of the UserDao
        userDaoUtils = UserDaoUtils.getInstance(context);
        // A null user or any loginState other than 1 leaves isLogin at its default false.
        CurrentUser lastCurrentUser = userDaoUtils.getLastCurrentUser();
        if (lastCurrentUser != null) {
            int loginState = lastCurrentUser.getLoginState();
            if (loginState == 1) {
                isLogin = true;
            }
        }
        // When isFirstPublish is true and the hide flag is set, only the bundled image is shown
        // and loadStartPage, with the requests it triggers, is skipped.
        if (isFirstPublish) {
            boolean isHide = shared.getBoolean(IS_HIDE_NET_START_PAGE, false);
            if (isHide) {
                setStartPage();
            } else {
                loadStartPage();
            }
        } else {
            loadStartPage();
        }
        // Offer data, level info, the save button and the store control are set up only with a
        // network connection; without one, the runnable below navigates after 3 seconds.
        if (ConnUtils.isHasNet(context)) {
            //获得外部接口 供品
            getOfferDataRequest();
            //获得菩提心等级信息
            PtxConn.getIntegralLevel(context, null);
            tv_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // startupUrl holds today's start-page URL, fetched or stored, which this click
                    // downloads.
                    if (!StringUtils.isNull(startupUrl)) {
                        //点击保存将启动页图片下载到图片库中
                        DownLoadUtils.downLoadImage(
                                StartActivity.this.getApplicationContext(),
                                startupUrl);
                    }
                }
            });

            //应用市场控制调用方法
            AppCenterConn.appStoreCtrl(context, null);
        } else {
            // After 3000 ms a logged-in user goes to the class returned by AppConfig, anyone else
            // to LoginActivity; finish keeps the splash out of the back stack.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent;
                    if (isLogin) {
                        intent = new Intent(StartActivity.this,
                                AppConfig.getMainActivityClass());
                    } else {
                        intent = new Intent(StartActivity.this,
                                LoginActivity.class);
                    }
                    startActivity(intent);
                    finish();
                }
            }, 3000);
        }
        //如果手机系统>=5.0时 设置"保存"view距离顶部有一定的距离
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The cast relies on tv_save sitting in a RelativeLayout; 35 dp is converted to pixels
            // so the button sits below the translucent status bar set earlier.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tv_save.getLayoutParams();
            lp.topMargin = ScreenUtil.dip2px(context, 35);
            tv_save.setLayoutParams(lp);
        }
    }

    /**
     * Chooses the start image and the request that follows it. The preference key is
     * START_PAGE_URL followed by today's date as yyyy-MM-dd, so a URL stored on an earlier day is
     * not found and a new one is fetched.
     */
    private void loadStartPage() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String timeStamp = sdf.format(new Date());
        String startPageUrl = shared.getString(START_PAGE_URL + timeStamp, null);
        // No URL for today: the save button is hidden because there is nothing to download yet.
        if (TextUtils.isEmpty(startPageUrl)) {
            tv_save.setVisibility(View.GONE);
            //设置默认的启动页图片
            setStartPage();
            //获取启动页图片的URL
            if (ConnUtils.isHasNet(context)) {
                // getStartupPage stores the URL and calls this method again, which then takes the
                // else branch below.
                getStartupPage();
            } else {
                gotoMainPage();
            }
        } else {
            //启动页图片已存储
            startupUrl = startPageUrl;
            ImageLoader imageLoader = ImageLoader.getInstance();
            DiskCache diskCache = imageLoader.getDiskCache();
            // findInCache returns the file the image loader stored for this URL, or null when it
            // has not been downloaded yet.
            File file = DiskCacheUtils.findInCache(startPageUrl, diskCache);
            if (file != null && file.exists()) {
                //加载缓存中的启动页图片
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
                imageLoader.displayImage(startPageUrl, iv_start, options);
                // Online, the cached image is shown with the save button and the version check
                // starts; offline, the bundled image is set and the main page is scheduled.
                if (ConnUtils.isHasNet(context)) {
                    //显示保存启动页图片的按钮
                    tv_save.setVisibility(View.VISIBLE);
                    getLoginIP();
                } else {
                    tv_save.setVisibility(View.GONE);
                    setStartPage();
                    gotoMainPage();
                }
            } else {
                if (ConnUtils.isHasNet(context)) {
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .build();
                    // The listener decides the next step once the download ends: completion shows
                    // the bitmap and the save button, and failure or cancellation keeps the
                    // bundled image. Completion, failure and cancellation each call getLoginIP.
                    imageLoader.displayImage(startPageUrl, iv_start, options,
                            new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    // The bundled image stays visible while the network image
                                    // downloads.
                                    setStartPage();
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view,
                                                            FailReason failReason) {
                                    setStartPage();
                                    getLoginIP();
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view,
                                                              Bitmap loadedImage) {
                                    iv_start.setImageBitmap(loadedImage);
                                    tv_save.setVisibility(View.VISIBLE);
                                    getLoginIP();
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri,
                                                               View view) {
                                    setStartPage();
                                    getLoginIP();
                                }
                            });
                } else {
                    tv_save.setVisibility(View.GONE);
                    setStartPage();
                    gotoMainPage();
                }
            }
        }
    }

    /**
     * 设置手机启动页
     */
    private void setStartPage() {
        // Applies the bundled drawable picked by isFirstPublish; several fallback paths use it to
        // cover a missing or failed network image.
        if (isFirstPublish) {
            iv_start.setImageResource(firstPublishStartPage);
        } else {
            iv_start.setImageResource(normalPublishStartPage);
        }
    }

    /**
     * 获取最新的ip
     */
    private void getLoginIP() {
        // On failure a toast is shown and gotoMainPage is scheduled.
        IPConn.getIP(context, new IPConn.OnGetIPListener() {
            @Override
            public void onSuccess(String IP) {
                loginIP = IP;
                getUpdateVersion(IP);
            }

            @Override
            public void onFail() {
                ToastUtils.showShot(context, "连接失败，请稍后重试!");
                gotoMainPage();
            }
        });
    }

    /**
     * 获取版本信息
     *
     * @param IP 从服务器获取的ip
     */
    private void getUpdateVersion(String IP) {
        // The URL is built from the IP just fetched; the response carries both feature flags and
        // update details.
        String targetUrl = ConnectionCreater.getUpdateVersion(context, IP);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(targetUrl, new JsonHttpResponseHandler() {
            private String appDownloadUrl;
            private String isMandatory;
            private String version;
            private String uptContent;

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  final JSONObject jsonObject) {
                LogCat.print("获取新的版本=" + jsonObject);
                try {
                    // getInt and getString throw when a key is absent, so a response missing any
                    // of these fields ends in the catch block and then gotoMainPage.
                    int result = jsonObject.getInt("result");
                    //获取活动组、文章信息
                    String activeGroupFlag = jsonObject.getString
                            ("activeGroupFlag");
                    String articleCtrl = jsonObject.getString("articleCtrl");
                    boolean isShowActiveGroup = StringUtils.YToTrue
                            (activeGroupFlag);
                    //获取游客登录控制信息
                    String visitorCtrl = jsonObject.getString("visitorCtrl");
                    boolean isShowVisitorLogin = StringUtils.YToTrue
                            (visitorCtrl);
                    // The flags are saved before result is checked, so they are updated whether or
                    // not a new version is offered.
                    SharedPreferences shared = new SharedConfig(context)
                            .GetConfig();
                    SharedPreferences.Editor edit = shared.edit();
                    // 活动组是否显示
                    edit.putBoolean("isShowActiveGroup", isShowActiveGroup);
                    // 文章管理
                    edit.putString("articleCtrl", articleCtrl);
                    //是否显示游客登录
                    edit.putBoolean("isShowVisitorLogin", isShowVisitorLogin);
                    edit.commit();

                    // A positive result means an update is offered: the fields are copied into
                    // this handler's members and openDownloadService is posted through handler
                    // because it builds a dialog; zero or below goes to the main page.
                    if (result > 0) {
                        appDownloadUrl = jsonObject.getString("appDownloadUrl");
                        isMandatory = jsonObject.getString("isMandatory");
                        version = jsonObject.getString("version");
                        uptContent = jsonObject.getString("uptContent");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                openDownloadService(appDownloadUrl,
                                        isMandatory, version, uptContent);
                            }
                        });
                    } else {
                        gotoMainPage();
                    }
                } catch (Exception e) {
                    System.out.println("获取最新下载地址：" + e.getMessage());
                    gotoMainPage();
                }
            }

            // A failed request goes on to gotoMainPage.
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                gotoMainPage();
            }
        });
    }

    /**
     * Waits 5 seconds. It then compares the version code stored for the last user (or, where none
     * is stored there yet, in preferences, default 0) with the installed one. A mismatch runs the
     * install report and leads to the welcome page.
     */
    private void gotoMainPage() {
        // Several paths can schedule this runnable; the isFinishing check drops runs that arrive
        // after the activity has started finishing, for example after a browser was opened for an
        // update.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                CurrentUser lastCurrentUser = CommomUtils
                        .getLastCurrentUser(context);
                int versionCode;
                // A stored code of 0 counts as unknown and falls back to preferences. Example: the
                // user row holds 12 and the installed code is 13, so onAppInstall runs; with 13
                // stored, the login-state branch runs instead.
                if (lastCurrentUser != null && lastCurrentUser.getVersionCode() != 0) {
                    versionCode = lastCurrentUser.getVersionCode();
                } else {
                    versionCode = shared.getInt("versionCode", 0);
                }
                currentVersionCode = Utils.getVerCode(context);

                Intent intent = null;
                if (versionCode != currentVersionCode) {
                    onAppInstall();
                } else {
                    // With a logged-in user and an unchanged version no intent is built, so this
                    // runnable neither starts an activity nor finishes; it only calls
                    // PtxConn.getPutiHeartInfo.
                    if (isLogin) {
                        PtxConn.getPutiHeartInfo(context, false);
                    } else {
                        intent = new Intent(StartActivity.this,
                                LoginActivity.class);
                    }
                }

                if (intent != null) {
                    startActivity(intent);
                    finish();
                }
            }
        }, 5000);
    }

    /**
     * Reuses loginIP when getLoginIP already succeeded; a second lookup that fails shows only a
     * toast, and no navigation follows from here.
     */
    private void onAppInstall() {
        if (loginIP != null) {
            appInstall(loginIP);
        } else {
            IPConn.getIP(context, new IPConn.OnGetIPListener() {
                @Override
                public void onSuccess(String IP) {
                    appInstall(IP);
                }

                @Override
                public void onFail() {
                    ToastUtils.showShot(context, "连接失败，请稍后重试!");
                }
            });
        }

    }

    /**
     * 应用初始化安装接口
     */
    private void appInstall(String logingIP) {
        // The parameters are turned into JSON and sent to the app-center URL; success, a
        // non-positive result, a parse error and a request failure all end in gotoWelcomePage.
        Map<String, String> maps = new HashMap<String, String>();
        String verName = Utils.getVerName(context);
        String mobileOSDesc = Utils.getMobileOSDesc();
        // The ANDROID_ID setting is read here and sent under the IMEI key.
        String device_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        maps.put("appID", "15");
        maps.put("OSType", "1");
        maps.put("version", verName);// 版本号
        maps.put("mobileOSDesc", mobileOSDesc);// 操作系统描述
        maps.put("IMEI", device_id);// 设备标识
        maps.put("IP", logingIP);
        maps.put("appStoreCode", "13");// 应用发布渠道
        String json = JsonUtils.getJson(maps);
        String methodName = "appInstall.do";
        String targetUrl = JsonUtils.getAppCenterURL(methodName, json);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(targetUrl, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject jsonObject) {
                try {
                    int result = jsonObject.getInt("result");
                    if (result > 0) {
                        // Only the positive-result branch posts through handler; the other
                        // branches call gotoWelcomePage directly from the callback.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                //跳转欢迎图页面
                                gotoWelcomePage();
                            }
                        });
                    } else if (result == -1) {
                        gotoWelcomePage();
                    } else {
                        gotoWelcomePage();
                    }
                } catch (Exception e) {
                    gotoWelcomePage();
                    System.out.println("" + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                gotoWelcomePage();
            }
        });
    }

    /**
     * 跳转到欢迎界面
     */
    private void gotoWelcomePage() {
        // Writes currentVersionCode to preferences and to the last user row, the two sources
        // gotoMainPage compares, so the next launch matches and skips the install step.
        SharedPreferences.Editor editor = shared.edit();
        editor.putInt("versionCode", currentVersionCode);
        editor.commit();

        CurrentUser lastCurrentUser = CommomUtils
                .getLastCurrentUser(context);
        if (lastCurrentUser != null) {
            lastCurrentUser.setVersionCode(currentVersionCode);
            String norribexID = lastCurrentUser.getNorribexID();
            // The updated user is saved together with its own norribexID.
            userDaoUtils.saveCurrentUser(lastCurrentUser, norribexID);
        }

        Intent intent = new Intent(StartActivity.this, WelcomeActivity.class);
        intent.putExtra("gotoType", "login");
        startActivity(intent);
        finish();
        //进入欢迎界面则更改下载文件的状态
        updateSongLoadState();
    }

    /**
     * 更新数据库中正在下载的状态
     */
    private void updateSongLoadState() {
        // Every song the database reports as loading is set to HAS_LOAD, and only its loadState
        // column is written; a null database or list skips the work.
        DbHelper db = DbHelper.getInstance(context);
        if (db != null) {
            List<SongEntity> musicAll = db.searchAllLoadingMusic();
            if (musicAll != null) {
                for (int i = 0; i < musicAll.size(); i++) {
                    SongEntity song = musicAll.get(i);
                    song.setLoadState(SongEntity.HAS_LOAD);
                    db.updateMusic(song, "loadState");
                }
            }
        }
    }

    /**
     * 请求获取新版本
     *
     * @param appDownloadUrl
     * @param isMandatory
     * @param version
     */
    private void openDownloadService(final String appDownloadUrl,
                                     String isMandatory, final String version, String uptContent) {
        // versionName holds a version the user chose to skip. Example: after declining 2.1 it
        // stores "2.1", and a later offer of 2.1 goes straight to gotoMainPage while an offer of
        // 2.2 builds the dialog.
        String versionName = shared.getString("versionName", "");
        if (version.equals(versionName)) {
            gotoMainPage();
        } else {
            // The dialog is built only while the activity is not finishing; otherwise this method
            // does nothing more.
            if (!isFinishing()) {
                UpdateVersionDialog updateVersionDialog = new UpdateVersionDialog(
                        context);
                updateVersionDialog.setForceUpdate(isMandatory);
                updateVersionDialog.setContent(uptContent);
                updateVersionDialog.setCancelable(false);
                updateVersionDialog.setCancelTouchOut(false);
                updateVersionDialog
                        .setOnSureClickListener(new UpdateVersionDialog.OnSureClickListener() {
                            @Override
                            public void onSure() {
                                //点击确定时清理sdcard中的缓存
                                ImageLoader imageLoader = ImageLoader.getInstance();
                                imageLoader.clearDiskCache();
                                imageLoader.clearMemoryCache();
                                try {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri url = Uri
                                            .parse(appDownloadUrl);
                                    intent.setData(url);
                                    startActivity(intent);
                                    finish();
                                } catch (Exception e) {
                                    ToastUtils.showShot(context,
                                            "请下载浏览器进行更新升级！");
                                }
                            }

                            @Override
                            public void onCance(boolean isHintUpdate) {
                                // isHintUpdate true clears the skipped version so the next offer
                                // shows the dialog again; false stores this version so the same
                                // offer is skipped on later launches. Either way the main page
                                // follows.
                                if (isHintUpdate) {
                                    //保存清空版本号
                                    SharedPreferences.Editor editor = shared.edit();
                                    editor.putString("versionName", "");
                                    editor.commit();
                                } else {
                                    //保存版本号
                                    SharedPreferences.Editor editor = shared.edit();
                                    editor.putString("versionName", version);
                                    editor.commit();
                                }
                                gotoMainPage();
                            }
                        });
            }
        }
    }

    /**
     * 获取手机启动页URL
     */
    private void getStartupPage() {
        // Asks for the start-page URL. Result 0 stores it under today's key and calls
        // loadStartPage again; any other result, a parse error or a request failure goes straight
        // to getLoginIP with the bundled image still shown.
        String methodName = "msgGetStartupPage.do";
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("projectID", 15 + "");
        String json = JsonUtils.getJson(maps);
        String targetUrl = JsonUtils.getMsgUrl(methodName, json);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(targetUrl, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                try {
                    int result = jsonObject.getInt("result");
                    if (result == 0) {
                        startupUrl = jsonObject.getString("startupUrl");
                        // Has to produce the same yyyy-MM-dd text as loadStartPage, or the key
                        // written here is never found there.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String timeStamp = sdf.format(new Date());
                        SharedPreferences.Editor edit = shared.edit();
                        edit.putString(START_PAGE_URL + timeStamp, startupUrl);
                        edit.commit();
                        //获取最新的启动图片时重新加载该图片
                        loadStartPage();
                    } else {
                        getLoginIP();
                    }
                } catch (Exception e) {
                    System.out.println("菩提心APP启动页URL出错：" + e.getMessage());
                    getLoginIP();
                }
                super.onSuccess(statusCode, headers, jsonObject);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                getLoginIP();
            }
        });
    }

    /**
     * 获取菩提心自定义供品
     */
    private void getOfferDataRequest() {
        // The request runs through ConnectionSend via ToastUtils.startThread. Result 0 stores the
        // data array as JSON text under offer_data; other results or errors leave the stored value
        // as it was.
        String methodName = "ptxGetMaterailList.do";
        String targetUrl = "http://api.example:9001/" + methodName;
        ConnectionSend conn = new ConnectionSend(targetUrl);
        ToastUtils.startThread(StartActivity.this, conn);
        conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {

            @Override
            public void onReturnJson(JSONObject jsonObject) {
                try {
                    int result = jsonObject.getInt("result");
                    if (result == 0) {
                        JSONArray data = jsonObject.getJSONArray("data");

                        SharedPreferences.Editor edit = shared.edit();
                        edit.putString("offer_data", data.toString());
                        edit.commit();
                    }
                } catch (Exception e) {
                    System.out.println("获取供品接口：" + e.getMessage());
                }
            }

        });
    }
}
