/*
 * Runs the screen where the user makes offerings, wishes and blessings before one Buddha image,
 * which arrives in the launching intent under "buddha". onCreate sets up base state, loads the
 * offering catalogue from preferences or the server, binds the views and then requests this
 * image's current offerings, which fill the shared buddha object and redraw BuddhaHallView. Taps
 * on the view arrive through the three listener interfaces and are turned into a position code: 0
 * to 3 open the offering chooser for one category, 4 starts a wish and 5 starts a blessing.
 * Requests sent through ConnectionSend pass a LoadProgressDialog to ToastUtils.startThread and
 * dismiss it first in their callback, while the offering request uses AsyncHttpClient instead.
 * Views are touched only through handler or a view post, and the latest successful offering is
 * kept in the local database per user so that a row dated today adds a share entry to the menu.
 */
package com.norribex.heart.activity.bless;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.buddhaheart.activity.BaseActivity;
import com.norribex.buddhaheart.activity.WishingRecordActivity;
import com.norribex.buddhaheart.activity.WorshipRankActivity;
import com.norribex.buddhaheart.activity.WorshipRecordActivity;
import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.connection.ConnectionCreater;
import com.norribex.buddhaheart.db.DbHelper;
import com.norribex.buddhaheart.entiy.Buddha;
import com.norribex.buddhaheart.entiy.Flower;
import com.norribex.buddhaheart.entiy.Fruit;
import com.norribex.buddhaheart.entiy.JossStick;
import com.norribex.buddhaheart.entiy.OfferEntity;
import com.norribex.buddhaheart.entiy.Offering;
import com.norribex.buddhaheart.entiy.ShareParam;
import com.norribex.buddhaheart.entiy.TaskRecord;
import com.norribex.buddhaheart.entiy.Tea;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.entiy.WishNote;
import com.norribex.buddhaheart.utils.AnalysisUtils;
import com.norribex.buddhaheart.utils.ConnectionSend;
import com.norribex.buddhaheart.utils.Constans;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.NormalToast;
import com.norribex.buddhaheart.utils.ScreenUtil;
import com.norribex.buddhaheart.utils.SharedConfig;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.utils.Utils;
import com.norribex.buddhaheart.view.ActionSheetDialog;
import com.norribex.buddhaheart.view.BuddhaHallView;
import com.norribex.buddhaheart.view.MessageHintDialog;
import com.norribex.buddhaheart.view.ShareDialog;
import com.norribex.buddhaheart.widget.AnimalDialog;
import com.norribex.buddhaheart.widget.BlessingDialog;
import com.norribex.buddhaheart.widget.BuddhaDetailDialog;
import com.norribex.buddhaheart.widget.ChooseOfferDialog;
import com.norribex.buddhaheart.widget.LoadProgressDialog;
import com.norribex.buddhaheart.widget.MakeWishDialog;
import com.norribex.buddhaheart.widget.OfferDetailDialog;
import com.norribex.buddhaheart.widget.OfferDialog;
import com.norribex.buddhaheart.widget.OfferTimeDialog;
import com.norribex.buddhaheart.widget.WishDialog;
import com.norribex.foyue.R;
import com.norribex.ptx.dialog.VisitorRegistorDialog;
import com.norribex.ptx.utils.MyUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 供奉弘愿详情
 */
@SuppressLint("SimpleDateFormat")
public class BuddhaHallActivity extends BaseActivity implements
        BuddhaHallView.OnBuddhaListener, BuddhaHallView.OnOfferListener, BuddhaHallView.OnWishListener {

    /**
     * Drawing surface for the hall. initView sets it, redraw callbacks read it and onDestroy sets
     * it to null, which is why several callbacks check it before use.
     */
    private BuddhaHallView bhv;
    /**
     * Holds the offering's large picture during the fruit and flower animations. It is cleared at
     * the start of each animation so the incense and tea runs show no leftover picture.
     */
    private ImageView iv_offer_anim;
    /**
     * Set to this in initBaseData; every dialog and toast on this screen is built from it.
     */
    private Context context;
    /**
     * Day-level format with year, month and day digits and no separators, so two times give equal
     * strings exactly when they fall on the same calendar day. Used both for the stored offer date
     * and for today's date.
     */
    private SimpleDateFormat sdf;
    /**
     * Frame whose background is swapped for the animation of the offering type. It is made visible
     * while that animation plays and made invisible when the delay ends.
     */
    private FrameLayout fl_offer_anim;
    /**
     * The single Buddha object for this screen, read from the intent. Server results, new
     * offerings and wish changes are all written into it, and it is passed unchanged to the record
     * screens.
     */
    private Buddha buddha;
    /**
     * Shared by several requests. Each request assigns a new dialog here before starting, and its
     * callback dismisses whatever value the field holds at that moment.
     */
    private LoadProgressDialog progressDialog;
    /**
     * Used only by the blessing request.
     */
    private LoadProgressDialog loadProgressDialog;
    /**
     * Kept so popBuddhaDetail can tell whether a detail dialog is already on screen.
     */
    private BuddhaDetailDialog buddhaDialog;
    /**
     * Created once in initView and reused for every category; initData resets its type and data
     * before each show.
     */
    private ChooseOfferDialog chooseOfferDialog;
    /**
     * The list the chooser currently shows. initData refills it for the chosen category and
     * chooser positions index into it, so a position always refers to the category opened last.
     */
    private ArrayList<Offering> offeringsAll;
    /**
     * Running offering animation, kept from start until the hide runnable clears it.
     */
    private AnimationDrawable offer_anim;
    /**
     * Catalogue lists per category, parsed from the offer data with type 1 for incense, 2 for tea,
     * 3 for fruit and 4 for flower. They stay null until the data has been read, and initData
     * skips a null list.
     */
    private ArrayList<Offering> jossStickAll;
    private ArrayList<Offering> fruitAll;
    private ArrayList<Offering> flowerAll;
    private ArrayList<Offering> teaAll;
    /**
     * Local database used for the one stored offer row per user.
     */
    private DbHelper dbHelper;
    /**
     * True when this user's stored offer row carries today's date. It selects the four-item menu
     * that ends with the share entry, and is set in initView, in saveOfferToDB and after a share.
     */
    private boolean isShowShare = false;
    /**
     * Menu labels for the three record screens, used when no offering is dated today.
     */
    private String[] kindAll1 = {"供奉排行", "供奉记录", "祈愿记录"};
    /**
     * The same three labels plus the share entry, which onChoose handles as case 4.
     */
    private String[] kindAll2 = {"供奉排行", "供奉记录", "祈愿记录", "回向"};
    /**
     * Created during activity construction on the main thread, so runnables posted to it run
     * there. Callbacks use it to touch views and to delay work.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buddha_hall);
        // Order matters: initBaseData sets context, buddha, sdf and dbHelper, which the next three
        // calls read, and initView binds bhv before the detail request can post to it.
        initBaseData();
        getOfferData();
        initView();
        getBuddhaDetail();
    }

    /**
     * 获取弘愿数据
     */
    private void getBuddhaDetail() {
        // Fetches this image's current offerings by its task code. On result 0 the temple ID, the
        // four offering slots and the wish task ID are copied into buddha and the view redraws.
        progressDialog = new LoadProgressDialog(context);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("secretKey", user.getSecretKey());
        map.put("norribexID", user.getNorribexID());
        map.put("taskCode", buddha.getBuddhaId());
        String json = JsonUtils.getJson(map);
        String methodName = "ptxGetPubTempleByTaskCode.do";
        String targetUrl = JsonUtils.getPtxUrl(methodName, json);
        ConnectionSend conn = new ConnectionSend(targetUrl);
        ToastUtils.startThread(context, conn, progressDialog);

        conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {

            @Override
            public void onReturnJson(JSONObject jsonObject) {
                progressDialog.dismiss();
                try {
                    // Any result other than 0 returns without touching buddha or the view.
                    int result = jsonObject.getInt("result");
                    switch (result) {
                        case 0:
                            // The temple ID saved from here is what the offering, wish and
                            // blessing requests read from buddha later.
                            String buddhistTempleID = jsonObject.getString("buddhistTempleID");

                            String incense = jsonObject.getString("incense");
                            String incenseUrl = jsonObject.getString("incenseUrl");
                            // Each image URL is switched to its _a variant, so "x/incense.png"
                            // becomes "x/incense_a.png". String.replace changes every ".png" in
                            // the string, not only the last one.
                            incenseUrl = incenseUrl.replace(".png", "_a.png");
                            long incenseValidTime = jsonObject.getLong("incenseValidTime");

                            String tea = jsonObject.getString("tea");
                            String teaUrl = jsonObject.getString("teaUrl");
                            teaUrl = teaUrl.replace(".png", "_a.png");
                            long teaValidTime = jsonObject.getLong("teaValidTime");

                            String tribute = jsonObject.getString("tribute");
                            String tributeUrl = jsonObject.getString("tributeUrl");
                            tributeUrl = tributeUrl.replace(".png", "_a.png");
                            long tributeValidTime = jsonObject.getLong("tributeValidTime");

                            String flower = jsonObject.getString("flower");
                            String flowerUrl = jsonObject.getString("flowerUrl");
                            flowerUrl = flowerUrl.replace(".png", "_a.png");
                            long flowerValidTime = jsonObject.getLong("flowerValidTime");

                            int userTaskID = jsonObject.getInt("userTaskID");

                            // Each slot object is built from the returned name, the adjusted image
                            // URL and the remaining valid time.
                            JossStick jossStick = new JossStick(incense, incenseUrl, incenseValidTime);
                            Tea teaOffer = new Tea(tea, teaUrl, teaValidTime);
                            Fruit fruit = new Fruit(tribute, tributeUrl, tributeValidTime);
                            Flower flowerOffer = new Flower(flower, flowerUrl, flowerValidTime);

                            // An empty tea field means no tea is on display; any other text,
                            // including spaces, counts as tea present.
                            boolean isHasTea;
                            if ("".equals(tea)) {
                                isHasTea = false;
                            } else {
                                isHasTea = true;
                            }
                            // Every key has already been read at this point, so a missing key
                            // throws before any setter runs and leaves buddha unchanged.
                            buddha.setBuddhistTempleID(buddhistTempleID);
                            buddha.setJossStick(jossStick);
                            buddha.setTea(teaOffer);
                            buddha.setFruit(fruit);
                            buddha.setFlower(flowerOffer);
                            buddha.setHasTea(isHasTea);
                            // Marks that the server data has been applied to this buddha.
                            buddha.setHasBuddha(true);
                            buddha.setUserTaskID(userTaskID);
                            break;

                        default:
                            return;
                    }
                } catch (Exception e) {
                    // A missing key or a value of the wrong type ends here: the message is logged
                    // and the method returns before the redraw.
                    System.out.println("获取佛像供奉信息出错：" + e.getMessage());
                    return;
                }
                try {
                    // View.post runs initData on the main thread, whichever thread delivered the
                    // response. The surrounding try swallows failures such as bhv already set to
                    // null by onDestroy.
                    bhv.post(new Runnable() {
                        @Override
                        public void run() {
                            bhv.initData(buddha);
                        }
                    });
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initBaseData() {
        context = this;
        dbHelper = DbHelper.getInstance(context);
        // See the sdf field: the same pattern is used for storing and for comparing dates.
        sdf = new SimpleDateFormat("yyyyMMdd");
        offeringsAll = new ArrayList<Offering>();
        ToastUtils.setLevelInfo(context, null);

        Intent intent = getIntent();
        // buddha comes only from this intent extra, and the rest of the screen reads it without a
        // null check.
        buddha = (Buddha) intent.getSerializableExtra("buddha");
    }

    /**
     * 返回
     */
    public void onBack(View v) {
        // Takes a View so it can serve as a click handler, and it finishes the activity just as
        // the back key does.
        onExit();
    }

    /**
     * 从初始化数据中获取
     */
    private void getOfferData() {
        // Uses the catalogue cached under "offer_data" when it is present; otherwise it downloads
        // the catalogue once and caches it, so later openings skip the request.
        String offer_data = new SharedConfig(this).GetConfig().getString(
                "offer_data", null);
        if (offer_data != null) {
            // The same JSON is parsed four times, once for each type code from 1 to 4, into the
            // incense, tea, fruit and flower lists.
            jossStickAll = AnalysisUtils.getOfferData(offer_data, 1);
            teaAll = AnalysisUtils.getOfferData(offer_data, 2);
            fruitAll = AnalysisUtils.getOfferData(offer_data, 3);
            flowerAll = AnalysisUtils.getOfferData(offer_data, 4);
        } else {
            // Until this response arrives the four lists stay null, so a chooser opened in the
            // meantime shows an empty list.
            final LoadProgressDialog offerProgressDialog = new LoadProgressDialog(context);
            String methodName = "ptxGetMaterailList.do";
            String targetUrl = "http://api.example:9001/" + methodName;
            ConnectionSend conn = new ConnectionSend(targetUrl);
            ToastUtils.startThread(this, conn, offerProgressDialog);

            conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {
                @Override
                public void onReturnJson(JSONObject jsonObject) {
                    offerProgressDialog.dismiss();
                    try {
                        int result = jsonObject.getInt("result");
                        switch (result) {
                            case 0:
                                JSONArray data = jsonObject.getJSONArray("data");
                                SharedConfig shared = new SharedConfig(context);
                                SharedPreferences share = shared.GetConfig();
                                SharedPreferences.Editor editor = share.edit();
                                // The raw data array is stored before parsing, so a parse failure
                                // below still leaves the cache filled for the next launch.
                                editor.putString("offer_data", data.toString());
                                // commit writes the value synchronously before the lists are
                                // parsed.
                                editor.commit();
                                String offerData = data.toString();
                                jossStickAll = AnalysisUtils.getOfferData(offerData, 1);
                                teaAll = AnalysisUtils.getOfferData(offerData, 2);
                                fruitAll = AnalysisUtils.getOfferData(offerData, 3);
                                flowerAll = AnalysisUtils.getOfferData(offerData, 4);
                                break;

                            default:
                                // Other result codes leave the four lists null.
                                break;
                        }
                    } catch (Exception e) {
                        System.out.println("获取供品接口：" + e.getMessage());
                    }
                }
            });
        }
    }

    private void initView() {
        // 标题
        TextView tv_title = (TextView) findViewById(R.id.tv_title_buddha_hall);
        // The title comes from the intent's buddha, before any server data arrives.
        tv_title.setText(buddha.getBuddhaName());

        bhv = (BuddhaHallView) findViewById(R.id.bhv);
        // The image is drawn from the intent data; initData replaces the slots once
        // getBuddhaDetail returns.
        bhv.setBuddhaImage(buddha);

        // Reads the single offer row for this user. A row whose date string equals today's
        // formatted date enables the share entry, while a row from any earlier day, or no row at
        // all, leaves it off.
        OfferEntity offerEntity = (OfferEntity) dbHelper.searchOne(
                OfferEntity.class, "norribexID", user.getNorribexID());
        if (offerEntity != null) {
            String currentTime = sdf.format(System.currentTimeMillis());
            if (currentTime.equals(offerEntity.getOfferTime())) {
                isShowShare = true;
            } else {
                isShowShare = false;
            }
        } else {
            isShowShare = false;
        }

        // 供品选择
        chooseOfferDialog = new ChooseOfferDialog(context);
        // Views used by playOfferAnim for the offering animation.
        iv_offer_anim = (ImageView) findViewById(R.id.iv_offer_anim_buddha_hall);
        fl_offer_anim = (FrameLayout) findViewById(R.id.fl_offer_anim_buddha_hall);
        // The chooser reports positions within offeringsAll, both for viewing an item's meaning
        // and for picking an item.
        chooseOfferDialog
                .setOnChooseListener(new com.norribex.buddhaheart.widget.ChooseOfferDialog.OnChooseListener() {

                    @Override
                    public void lookDetail(int position) {
                        // position indexes offeringsAll, which holds the category that initData
                        // loaded last.
                        String offeringMeaning = offeringsAll.get(position).getOfferingMeaning();
                        new OfferDetailDialog(context).setText(offeringMeaning);
                    }

                    @Override
                    public void clickAllItems(int position) {
                        // 点击某件供品
                        popOfferDialog(position);
                    }
                });

        /**
         * 佛像详情
         */
        bhv.setOnBuddhaListener(this);
        /**
         * 供奉类型选择
         */
        bhv.setOnOfferListener(this);
        /**
         * 祈愿、加持
         */
        bhv.setOnWishListener(this);
    }

    /**
     * 请求供奉
     *
     * @param position
     */
    private void popOfferDialog(final int position) {
        // The confirmation shows the item's name and price. Confirming as a visitor opens the
        // registration dialog and sends nothing; any other user sends the offering request.
        final Offering offering = offeringsAll.get(position);
        OfferDialog offerDialog = new OfferDialog(context);
        offerDialog.setNameAndPrice(offering.getOfferingName(), offering.getOfferingPrice());
        offerDialog.setOnCallBack(new OfferDialog.OnCallBack() {

            @Override
            public void onSure() {
                // The visitor check runs at confirm time, not when the chooser opens.
                if (MyUtils.isVisitorLogin(context)) {
                    VisitorRegistorDialog vrd = new VisitorRegistorDialog(context);
                } else {
                    onOfferRequest(offering);
                }
            }
        });
    }

    /**
     * 供奉
     */
    private void onOfferRequest(final Offering offering) {
        // Only norribexID, taskCode and the temple ID vary between offerings. The other task record
        // fields are fixed to the values below.
        if (ConnUtils.isHasNet(context)) {
            TaskRecord taskRecord = new TaskRecord();
            taskRecord.norribexID = user.getNorribexID();
            taskRecord.userTaskID = "0";
            taskRecord.taskCode = offering.getOfferingId();
            taskRecord.sceneType = 1;
            taskRecord.buddhistTempleID = buddha.getBuddhistTempleID();
            taskRecord.bookID = "0";
            taskRecord.smallType = "P";
            taskRecord.beginPostion = 0;
            taskRecord.endPostion = 0;
            // ConnectionCreater builds the URL from the record fields, and the record is sent as a
            // GET through AsyncHttpClient.
            String targetUrl = ConnectionCreater.getTaskRecordUrl(context, taskRecord);
            AsyncHttpClient client = new AsyncHttpClient();
            client.get(targetUrl, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      JSONObject jsonObject) {
                    try {
                        int result = jsonObject.getInt("result");
                        // Any positive result counts as success; the value itself is not used,
                        // only integral and adwardIntegral are read.
                        if (result > 0) {
                            final int integral = jsonObject.getInt("integral");
                            final int adwardIntegral = jsonObject.getInt("adwardIntegral");

                            // Toasts and the animation are posted to handler so they run on the
                            // main thread. The database save that follows runs on the callback's
                            // thread right away and does not wait for the posted runnable.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A positive integral shows its value, so 5 shows 5; 0 or less
                                    // shows the limit message instead.
                                    if (integral > 0) {
                                        new NormalToast(context)
                                                .setMessage("修行值")
                                                .setPrayMoney(integral + "")
                                                .setPrayMoneyIcon(false).show();
                                    } else {
                                        new NormalToast(context)
                                                .setMessage("获取修行值已经达到上限")
                                                .setPrayMoneyIcon(false).show();
                                    }
                                    // Bonus points get a second toast only when they are positive.
                                    if (adwardIntegral > 0) {
                                        new NormalToast(context)
                                                .setMessage("修行值")
                                                .setAdwardIntegral(adwardIntegral + "")
                                                .setPrayMoneyIcon(false).show();
                                    }

                                    // Starts after the toasts; the animation's end runnable
                                    // updates buddha and the view.
                                    playOfferAnim(offering);
                                }
                            });
                            // 保存到数据库
                            saveOfferToDB(offering);

                        } else {
                            // Negative codes: -1 shows a failure toast, -4 opens the recharge
                            // prompt and -9 the re-login prompt. A result of 0 or any other code
                            // shows nothing.
                            if (result == -1) {
                                ToastUtils.handle(context, handler, "供奉失败");
                            } else if (result == -4) {
                                GotoUtils.popRecharge(context, handler);
                            } else if (result == -9) {
                                GotoUtils.popReLogin(context, handler);
                            }
                        }
                    } catch (Exception e) {
                        System.out.println("进供请求接口:" + e.getMessage());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      Throwable throwable, JSONObject errorResponse) {
                    // A transport failure shows no message; it only dismisses the dialog currently
                    // stored in progressDialog.
                    progressDialog.dismiss();
                }
            });
        } else {
            // Without a network connection no request is sent and only the no-network toast
            // appears.
            ToastUtils.showShotNoInet(context);
        }
    }

    /**
     * 播放供奉动画
     */
    private void playOfferAnim(final Offering offering) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        DisplayImageOptions options = Constans.IMAGE_OPTION;

        // Clearing the picture first keeps a fruit or flower image from an earlier run out of the
        // incense and tea animations.
        iv_offer_anim.setImageDrawable(null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // A 16 dp margin converted to pixels by ScreenUtil, used to shift the picture away from
        // the centre.
        int marginPx = ScreenUtil.dip2px(context, 16);
        lp.gravity = Gravity.CENTER;

        int offeringType = offering.getOfferingType();
        // Types 1 and 2 only swap in their own frame animation. Types 3 and 4 share one light
        // animation and also load the large picture, placed with a 16 dp bottom margin for type 3
        // and a 16 dp top margin for type 4.
        if (offeringType == 1) {
            fl_offer_anim.setBackgroundResource(R.drawable.jossstick_anima);
        } else if (offeringType == 2) {
            fl_offer_anim.setBackgroundResource(R.drawable.tea_anima);
        } else if (offeringType == 3) {
            lp.topMargin = 0;
            lp.bottomMargin = marginPx;
            iv_offer_anim.setLayoutParams(lp);
            fl_offer_anim.setBackgroundResource(R.drawable.flower_light_anima);
            imageLoader.displayImage(offering.getOfferingBigUrl(),
                    iv_offer_anim, options);
        } else if (offeringType == 4) {
            lp.topMargin = marginPx;
            lp.bottomMargin = 0;
            iv_offer_anim.setLayoutParams(lp);
            fl_offer_anim.setBackgroundResource(R.drawable.flower_light_anima);
            imageLoader.displayImage(offering.getOfferingBigUrl(),
                    iv_offer_anim, options);
        }
        fl_offer_anim.setVisibility(View.VISIBLE);
        // The background just set is read back as an AnimationDrawable so it can be started and
        // measured.
        offer_anim = (AnimationDrawable) fl_offer_anim.getBackground();
        offer_anim.start();
        // The hide delay is the frame count times the first frame's duration, so 12 frames of 80
        // ms fire after 960 ms; the lengths of the other frames are not read.
        int numberOfFrames = offer_anim.getNumberOfFrames();
        int duration = offer_anim.getDuration(0);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Hiding comes before the data update, so the new slot image appears once the
                // animation is gone.
                fl_offer_anim.setVisibility(View.INVISIBLE);
                // 更新显示内容
                updataBuddha(offering);
                offer_anim = null;
            }

        }, numberOfFrames * duration);
    }

    /**
     * 播放祈愿动画
     */
    private void playWishAnim(final int userTaskID, final int integral, final int adwardIntegral) {
        // Plays the wish animation in an AnimalDialog. When it ends, buddha takes the new task ID
        // and is marked as the user's own wish, the wish card appears, and the point toasts
        // follow.
        AnimalDialog animalDialog = new AnimalDialog(context);
        animalDialog.playAnimal(handler, R.drawable.make_wish_anima);
        animalDialog.setAnimalListener(new AnimalDialog.AnimalListener() {
            @Override
            public void onAnimalEnd() {
                // Both are checked because the animation can end after onDestroy has set bhv to
                // null.
                if (buddha != null && bhv != null) {
                    buddha.setUserTaskID(userTaskID);
                    buddha.setMyUserTask(true);
                    bhv.setWishCardShow(userTaskID);
                    if (integral > 0) {
                        new NormalToast(context)
                                .setMessage("修行值")
                                .setPrayMoney(integral + "")
                                .setPrayMoneyIcon(false).show();
                    }
                    if (adwardIntegral > 0) {
                        new NormalToast(context)
                                .setMessage("修行值")
                                .setAdwardIntegral(adwardIntegral + "")
                                .setPrayMoneyIcon(false).show();
                    }
                    ToastUtils.dealLevelInfo(context, handler);
                }
            }
        });

    }

    /**
     * 播放加持动画
     */
    private void playBlessingAnim(final int integral, final int adwardIntegral) {
        // Same pattern as playWishAnim, but it only shows points and level info and changes
        // neither buddha nor the view.
        AnimalDialog animalDialog = new AnimalDialog(context);
        animalDialog.playAnimal(handler, R.drawable.blessing_anima);
        animalDialog.setAnimalListener(new AnimalDialog.AnimalListener() {
            @Override
            public void onAnimalEnd() {
                if (integral > 0) {
                    new NormalToast(context)
                            .setMessage("修行值")
                            .setPrayMoney(integral + "")
                            .setPrayMoneyIcon(false).show();
                }
                if (adwardIntegral > 0) {
                    new NormalToast(context)
                            .setMessage("修行值")
                            .setAdwardIntegral(adwardIntegral + "")
                            .setPrayMoneyIcon(false).show();
                }
                ToastUtils.dealLevelInfo(context, handler);
            }
        });
    }

    /**
     * 更新供奉物品
     *
     * @param offering
     */
    private void updataBuddha(Offering offering) {
        // Copies the new offering's ID, large image and valid time into the matching slot of
        // buddha, so later taps treat it as current, then redraws only that slot.
        String offeringId = offering.getOfferingId();
        String offeringBigUrl = offering.getOfferingBigUrl();
        long offeringValidTime = offering.getOfferingValidTime();
        int offeringType = offering.getOfferingType();
        if (offeringType == 1) {
            JossStick jossStick = buddha.getJossStick();
            jossStick.setOfferingId(offeringId);
            jossStick.setOfferingBigUrl(offeringBigUrl);
            jossStick.setOfferingValidTime(offeringValidTime);
            // The view update is skipped once onDestroy has cleared bhv, but the slot data in
            // buddha still changes.
            if (bhv != null) {
                bhv.setBurnvase(offeringBigUrl);
            }
        } else if (offeringType == 2) {
            // Tea keeps its old image URL: only the ID and time change, hasTea becomes true and
            // the view shows its cup.
            Tea tea = buddha.getTea();
            tea.setOfferingId(offeringId);
            tea.setOfferingValidTime(offeringValidTime);
            buddha.setHasTea(true);
            if (bhv != null) {
                bhv.setTeaCup(true);
            }
        } else if (offeringType == 3) {
            Fruit fruit = buddha.getFruit();
            fruit.setOfferingId(offeringId);
            fruit.setOfferingBigUrl(offeringBigUrl);
            fruit.setOfferingValidTime(offeringValidTime);
            if (bhv != null) {
                bhv.setFruit(offeringBigUrl);
            }
        } else if (offeringType == 4) {
            Flower flower = buddha.getFlower();
            flower.setOfferingId(offeringId);
            flower.setOfferingBigUrl(offeringBigUrl);
            flower.setOfferingValidTime(offeringValidTime);
            if (bhv != null) {
                bhv.setFlower(offeringBigUrl);
            }
        }

        // Runs for every type, after the slot update.
        ToastUtils.dealLevelInfo(context, handler);
    }

    // 保存到数据库
    private void saveOfferToDB(final Offering offering) {

        // Only one offer row is kept per norribexID. The old row is deleted before the new one is
        // saved. If the delete fails, nothing is saved and isShowShare keeps its previous value.
        OfferEntity offer = new OfferEntity();
        // The row copies every display field of the offering so onShare can build share content
        // without the catalogue.
        offer.setNorribexID(user.getNorribexID());
        offer.setOfferId(offering.getOfferingId());
        offer.setOfferName(offering.getOfferingName());
        offer.setOfferType(offering.getOfferingType());
        offer.setOfferBigUrl(offering.getOfferingBigUrl());
        offer.setOfferSmallUrl(offering.getOfferingSmallUrl());
        offer.setOfferMeaning(offering.getOfferingMeaning());
        // The date is stored as year, month and day digits, the same format initView compares
        // against, so the row counts as today's only until the day changes.
        String currenTime = sdf.format(System.currentTimeMillis());
        offer.setOfferTime(currenTime);

        // Looks up the row by the same key initView and onShare use.
        OfferEntity offerEntity = (OfferEntity) dbHelper.searchOne(OfferEntity.class, "norribexID", user.getNorribexID());
        if (offerEntity != null) {
            boolean deleteOffer = dbHelper.deleteOffer(offerEntity);
            if (deleteOffer) {
                boolean save = dbHelper.save(offer);
                if (save) {
                    isShowShare = true;
                } else {
                    isShowShare = false;
                }
            }
        } else {
            boolean save = dbHelper.save(offer);
            if (save) {
                isShowShare = true;
            } else {
                isShowShare = false;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes through onExit and reports the key as handled; every other key goes to the
        // default handling.
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onExit();
                handled = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    /**
     * Single exit point for both the back key and onBack.
     */
    private void onExit() {
        finish();
    }

    /**
     * 祈愿选择
     *
     * @param v
     */
    public void onChoose(View v) {
        // The share entry appears only while isShowShare is true, that is while an offer row dated
        // today exists.
        if (isShowShare) {
            new ActionSheetDialog(context)
                    .builder()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addSheetItem(
                            kindAll2,
                            ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    // Cases follow the label order starting at 1: rank, offering
                                    // records, wish records and 4 for share. Each record screen
                                    // gets the same buddha extra.
                                    switch (which) {
                                        case 1:
                                            Intent worshipRankIntent = new Intent(context, WorshipRankActivity.class);
                                            worshipRankIntent.putExtra("buddha", buddha);
                                            startActivity(worshipRankIntent);
                                            break;
                                        case 2:
                                            Intent worshipRecordIntent = new Intent(context, WorshipRecordActivity.class);
                                            worshipRecordIntent.putExtra("buddha", buddha);
                                            startActivity(worshipRecordIntent);
                                            break;
                                        case 3:
                                            Intent WishingRecordIntent = new Intent(context, WishingRecordActivity.class);
                                            WishingRecordIntent.putExtra("buddha", buddha);
                                            startActivity(WishingRecordIntent);
                                            break;
                                        case 4:
                                            onShare();
                                            break;

                                    }
                                }
                            }).show();
        } else {
            new ActionSheetDialog(context)
                    .builder()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addSheetItem(
                            kindAll1,
                            ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    // Same mapping as the four-item menu, without the share case.
                                    switch (which) {
                                        case 1:
                                            Intent worshipRankIntent = new Intent(context, WorshipRankActivity.class);
                                            worshipRankIntent.putExtra("buddha", buddha);
                                            startActivity(worshipRankIntent);
                                            break;
                                        case 2:
                                            Intent worshipRecordIntent = new Intent(context, WorshipRecordActivity.class);
                                            worshipRecordIntent.putExtra("buddha", buddha);
                                            startActivity(worshipRecordIntent);
                                            break;
                                        case 3:
                                            Intent WishingRecordIntent = new Intent(context, WishingRecordActivity.class);
                                            WishingRecordIntent.putExtra("buddha", buddha);
                                            startActivity(WishingRecordIntent);
                                            break;

                                    }
                                }
                            }).show();
        }
    }

    /**
     * 分享
     */
    public void onShare() {
        // Builds the share content from the stored offer row. The stored type minus one selects
        // the title and text, so a stored type 3 passes 2; the image is the row's large URL and
        // the task code is its offering ID.
        ShareDialog shareDialog = new ShareDialog(context);
        final OfferEntity offerEntity = (OfferEntity) dbHelper.searchOne(OfferEntity.class, "norribexID", user.getNorribexID());
        int offeringType = offerEntity.getOfferType() - 1;
        String title = Utils.getShareTitle(offeringType);
        String titleContent = Utils.getShareContent(offeringType);
        String imageUrl = offerEntity.getOfferBigUrl();
        ShareParam sp = new ShareParam(title, titleContent, imageUrl);
        sp.setTaskCode(offerEntity.getOfferId());

        // Fixed share type label for every share from this screen.
        shareDialog.setShareType("诚心礼佛");
        shareDialog.setShareParam(sp);
        shareDialog.setOnCallBack(new ShareDialog.OnCallBack() {
            @Override
            public void onSure() {
                // When ShareDialog reports onSure, the row is deleted and isShowShare cleared, so
                // the share entry stays hidden until the next saved offering.
                if (offerEntity != null) {
                    boolean deleteOffer = dbHelper.deleteOffer(offerEntity);
                    if (deleteOffer) {
                        isShowShare = false;
                    }
                }
            }
        });
    }

    // --------------------BuddhaHallView中监听供奉或回向信息
    /**
     * 祈愿
     */
    @Override
    public void onWish() {
        // The listener methods only turn taps into positions for autoPopMainOption: incense 0, tea
        // 1, fruit 2, flower 3, wish 4 and blessing 5.
        autoPopMainOption(4);
    }

    /**
     * 加持
     */
    @Override
    public void onBlessing() {
        autoPopMainOption(5);
    }

    @Override
    public void onWishCard() {
        // A tap on the wish card loads the saved wish by the userTaskID held in buddha.
        getWishDetail();
    }

    @Override
    public void offerFlower() {
        autoPopMainOption(3);
    }

    @Override
    public void onLight() {
    }

    @Override
    public void onBurn() {
        autoPopMainOption(0);
    }

    @Override
    public void offerFruit() {
        autoPopMainOption(2);
    }

    @Override
    public void offerTea() {
        autoPopMainOption(1);
    }

    @Override
    public void buddhaDetail() {
        // The detail text is fetched from the server before the dialog opens.
        popBuddhaDetailDialog(buddha);
    }

    /**
     * 自动弹出供奉选择框
     */
    void autoPopMainOption(Offering currentOffer, final int position) {
        // With a current offering that still has time left, it shows how much of the full time
        // remains before the user may choose again. With no time left it opens the chooser at
        // once, and with no offering it does nothing.
        if (currentOffer != null) { // 有供奉
            long resultValidTime = currentOffer.getOfferingValidTime();
            if (resultValidTime > 0) {
                // The current slot does not hold its full valid time, so the catalogue entry with
                // the same ID is looked up in that position's category list.
                final ArrayList<Offering> offerAll = new ArrayList<Offering>();
                switch (position) {
                    case 0:
                        offerAll.addAll(jossStickAll);
                        break;
                    case 1:
                        offerAll.addAll(teaAll);
                        break;
                    case 2:
                        offerAll.addAll(fruitAll);
                        break;
                    case 3:
                        offerAll.addAll(flowerAll);
                        break;
                }
                // Index by ID so the catalogue entry can be found in one lookup.
                HashMap<String, Offering> offerHashMap = getOfferHashMap(offerAll);
                String offeringId = currentOffer.getOfferingId();
                Offering originalOffer = offerHashMap.get(offeringId);

                long totalValidTime = originalOffer.getOfferingValidTime();
                String offeringName = originalOffer.getOfferingName();
                OfferTimeDialog offerTimeDialog = new OfferTimeDialog(context);
                offerTimeDialog.setWhoOffer(false);
                // Total and remaining time go to the dialog as given, for example 86400 and 3600
                // for an item with 3600 left of 86400.
                offerTimeDialog.setData(offeringName, totalValidTime, resultValidTime);
                offerTimeDialog.setOnCallBack(new OfferTimeDialog.OnCallBack() {
                    @Override
                    public void onSure() {
                        // Confirming the time dialog opens the normal chooser for the same
                        // position.
                        autoPopMainOption(position);
                    }
                });
            } else {
                autoPopMainOption(position);
            }
        }
    }

    /**
     * Maps offering ID to offering. A repeated ID keeps the last entry, and an empty list gives an
     * empty map.
     */
    private HashMap<String, Offering> getOfferHashMap(ArrayList<Offering> offerAll) {
        HashMap<String, Offering> map = new HashMap<String, Offering>();
        for (int i = 0; i < offerAll.size(); i++) {
            Offering offering = offerAll.get(i);
            String offeringId = offering.getOfferingId();
            map.put(offeringId, offering);
        }
        return map;
    }

    /**
     * Positions 0 to 3 all open the offering chooser for that category, 4 starts a wish and 5 a
     * blessing; any other value is ignored.
     */
    private void autoPopMainOption(int position) {
        switch (position) {
            case 0:
                initData(position);
                break;
            case 1:
                initData(position);
                break;
            case 2:
                initData(position);
                break;
            case 3:
                initData(position);
                break;
            case 4:
                // 祈愿
                popMakeWishDialog();
                break;
            case 5:
                // 加持
                popBlessingDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 初始化数据
     *
     * @param position
     */
    private void initData(final int position) {
        // The shared list is cleared before filling so categories never mix. A null catalogue list
        // leaves it empty, but the chooser still opens.
        offeringsAll.clear();
        // The chooser learns the category from the same position used to pick the list.
        chooseOfferDialog.setOfferType(position);
        switch (position) {
            case 0:
                if (jossStickAll != null) {
                    offeringsAll.addAll(jossStickAll);
                }
                break;
            case 1:
                if (teaAll != null) {
                    offeringsAll.addAll(teaAll);
                }
                break;
            case 2:
                if (fruitAll != null) {
                    offeringsAll.addAll(fruitAll);
                }
                break;
            case 3:
                if (flowerAll != null) {
                    offeringsAll.addAll(flowerAll);
                }
                break;
        }
        chooseOfferDialog.setData(offeringsAll);
        chooseOfferDialog.show();
    }

    /**
     * 祈愿过程
     */
    private void popMakeWishDialog() {
        // The wish dialog is addressed to this Buddha's name and returns the target name, the text
        // and the public flag.
        MakeWishDialog makeWishDialog = new MakeWishDialog(context);
        makeWishDialog.setToWhoText(buddha.getBuddhaName());
        makeWishDialog
                .setOnCallBack(new MakeWishDialog.OnCallBack() {
                    @Override
                    public void onSure(final String name, final String content, final int isOpen) {
                        // Visitors get the registration dialog and no request is sent.
                        if (MyUtils.isVisitorLogin(context)) {
                            VisitorRegistorDialog vrd = new VisitorRegistorDialog(context);
                        } else {
                            // The request is posted 300 ms later on handler rather than sent
                            // directly from the dialog callback.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    onVotiveRequest(name, content, isOpen);
                                }

                            }, 300);
                        }
                    }
                });
    }

    /**
     * 许愿
     */
    private void onVotiveRequest(String name, String content, final int isOpen) {
        // Sends the wish for this temple with the target name, text, template code and public
        // flag. The task code is the fixed string "400" and the small type is "P".
        progressDialog = new LoadProgressDialog(context);
        String userLoginID = MyUtils.getUserLoginID(this);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("norribexID", user.getNorribexID());
        map.put("secretKey", user.getSecretKey());
        map.put("userLoginID", userLoginID);
        map.put("taskCode", "400");
        map.put("smallType", "P");
        map.put("buddhistTempleID", buddha.getBuddhistTempleID());
        map.put("forObject", name);
        map.put("content", content);
        map.put("templeCode", buddha.getBuddhaId());
        map.put("isOpen", isOpen + "");
        String json = JsonUtils.getJson(map);
        String methodName = "ptxAddUserMakeWishDivine.do";
        String targetUrl = JsonUtils.getPtxUrl(methodName, json);
        ConnectionSend conn = new ConnectionSend(targetUrl);
        ToastUtils.startThread(context, conn, progressDialog);

        conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {
            // A field rather than a local so the posted runnable can read it; it is assigned
            // before the post.
            private int userTaskID;

            @Override
            public void onReturnJson(JSONObject jsonObject) {
                progressDialog.dismiss();

                try {
                    int result = jsonObject.getInt("result");
                    // A positive result is the new wish's userTaskID, so result 57 makes the card
                    // show task 57 once the animation ends. The success toast with the coin cost
                    // is queued immediately, not after the animation.
                    if (result > 0) {
                        userTaskID = result;
                        String prayMoney = jsonObject.getString("prayMoney");
                        final int integral = jsonObject.getInt("integral");
                        final int adwardIntegral = jsonObject.getInt("adwardIntegral");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                playWishAnim(userTaskID, integral, adwardIntegral);
                            }
                        });
                        ToastUtils.handle(context, handler, "许愿成功，消耗" + prayMoney + "祈福币");
                    } else {
                        // Negative codes: -1 failure, -2 the limit of three wishes a day, -4
                        // recharge and -9 re-login. A result of 0 or any other code shows nothing.
                        if (result == -1) {
                            ToastUtils.handle(context, handler, "许愿失败");
                        } else if (result == -2) {
                            ToastUtils.handle(context, handler, "一天最多许愿三次");
                        } else if (result == -4) {
                            GotoUtils.popRecharge(context, handler);
                        } else if (result == -9) {
                            GotoUtils.popReLogin(context, handler);
                        }
                    }
                } catch (Exception e) {
                    System.out.println("许愿请求接口出错：" + e.getMessage());
                }

            }
        });
    }

    /**
     * 加持
     */
    private void popBlessingDialog() {
        // Two steps: BlessingDialog yields the coin amount, MessageHintDialog asks the user to
        // confirm that amount, and only then does blessingRequest run.
        BlessingDialog blessingDialog = new BlessingDialog(context);
        blessingDialog
                .setOnCallBack(new BlessingDialog.OnCallBack() {
                    @Override
                    public void onSure(final int prayMoney) {
                        MessageHintDialog messageHintDialog = new MessageHintDialog(context);
                        String content = "加持消耗" + prayMoney + "祈福币，确定加持吗？";
                        messageHintDialog.setContent(content);
                        messageHintDialog.setOnCallBack(new MessageHintDialog.OnCallBack() {
                            @Override
                            public void onSure() {
                                blessingRequest(prayMoney);
                            }
                        });
                    }

                });
    }

    /**
     * 加持接口
     *
     * @param fulfiMoney
     */
    private void blessingRequest(int fulfiMoney) {
        // Unlike the offering and wish calls, success here is result 0, and the points are read
        // from integralFulfil rather than integral.
        loadProgressDialog = new LoadProgressDialog(context);
        String userLoginID = MyUtils.getUserLoginID(context);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("secretKey", user.getSecretKey());
        map.put("userLoginID", userLoginID);
        map.put("norribexID", user.getNorribexID());
        map.put("buddhistTempleID", buddha.getBuddhistTempleID());
        map.put("fulfiMoney", fulfiMoney + "");
        String json = JsonUtils.getJson(map);
        String methodName = "ptxFulfilWish.do";
        String targetUrl = JsonUtils.getPtxUrl(methodName, json);
        ConnectionSend conn = new ConnectionSend(targetUrl);
        ToastUtils.startThread(context, conn, loadProgressDialog);

        conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {
            @Override
            public void onReturnJson(JSONObject jsonObject) {
                loadProgressDialog.dismiss();
                try {
                    int result = jsonObject.getInt("result");
                    if (result == 0) {
                        final int integral = jsonObject.getInt("integralFulfil");
                        final int adwardIntegral = jsonObject.getInt("adwardIntegral");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                playBlessingAnim(integral, adwardIntegral);
                            }
                        });
                    } else {
                        // -1 shows a failure toast, -4 the recharge prompt and -9 the re-login
                        // prompt; other codes show nothing.
                        if (result == -1) {
                            ToastUtils.handle(context, handler, "加持失败");
                        } else if (result == -4) {
                            GotoUtils.popRecharge(context, handler);
                        } else if (result == -9) {
                            GotoUtils.popReLogin(context, handler);
                        }
                    }
                } catch (Exception e) {
                    System.out.println("加持接口出错：" + e.getMessage());
                }
            }
        });
    }

    /**
     * 获取许愿详情
     */
    private void getWishDetail() {
        // Fetches the wish shown on the card by the userTaskID in buddha. On result 0 its date,
        // target and text become a WishNote shown on the main thread; other results show nothing.
        progressDialog = new LoadProgressDialog(context);
        // Reads the user from UserManager into a local that hides the inherited user for the rest
        // of this method.
        User user = UserManager.getUserManager().getUser();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("secretKey", user.getSecretKey());
        map.put("norribexID", user.getNorribexID());
        map.put("userTaskID", buddha.getUserTaskID() + "");
        String json = JsonUtils.getJson(map);
        String methodName = "ptxGetWishDetailByID.do";
        String targetUrl = JsonUtils.getPtxUrl(methodName, json);
        ConnectionSend conn = new ConnectionSend(targetUrl);
        ToastUtils.startThread(context, conn, progressDialog);

        conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {

            @Override
            public void onReturnJson(JSONObject jsonObject) {
                progressDialog.dismiss();
                try {
                    int result = jsonObject.getInt("result");
                    if (result == 0) {
                        String createDate = jsonObject.getString("createDate");
                        String wishFor = jsonObject.getString("wishFor");
                        String wishContent = jsonObject.getString("wishContent");
                        final WishNote wishNote = new WishNote();
                        wishNote.setWishFor(wishFor);
                        wishNote.setWishContent(wishContent);
                        wishNote.setWishTime(createDate);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                popWishDialog(wishNote);
                            }
                        });
                    }
                } catch (Exception e) {
                    System.out.println("许愿详情出错：" + e.getMessage());
                    return;
                }
            }
        });
    }

    /**
     * 许愿卡行项
     *
     * @param wishNote
     */
    private void popWishDialog(WishNote wishNote) {
        // Skips the dialog when the activity is already finishing, since the response can arrive
        // after the user has left the screen.
        if (!isFinishing()) {
            WishDialog wishDialog = new WishDialog(context);
            wishDialog.setToWhoText(buddha.getBuddhaName());
            wishDialog.setData(wishNote);
            // Confirming in the wish dialog leads to the cancel prompt, not straight to deletion.
            wishDialog.setOnCallBack(new WishDialog.OnCallBack() {
                @Override
                public void onSure() {
                    popDeleteWishDialog();
                }
            });
        }
    }

    /**
     * 删除许愿卡
     */
    private void popDeleteWishDialog() {
        // Deletion needs this second confirmation before any request is sent.
        MessageHintDialog messageDialog = new MessageHintDialog(context);
        messageDialog.setContent("确定撤销许愿卡吗？");

        messageDialog
                .setOnCallBack(new MessageHintDialog.OnCallBack() {
                    @Override
                    public void onSure() {
                        deleteWishCard();
                    }
                });
    }

    private void deleteWishCard() {
        // Cancels the wish with the userTaskID stored in buddha. On result 0 that ID is reset to 0
        // and setWishCardShow(0) updates the card, the same call playWishAnim makes with a new ID.
        progressDialog = new LoadProgressDialog(context);
        User user = UserManager.getUserManager().getUser();
        String userLoginID = MyUtils.getUserLoginID(context);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("secretKey", user.getSecretKey());
        map.put("userLoginID", userLoginID);
        map.put("norribexID", user.getNorribexID());
        map.put("userTaskID", buddha.getUserTaskID() + "");
        String json = JsonUtils.getJson(map);
        String methodName = "ptxCancelWishByID.do";
        String targetUrl = JsonUtils.getPtxUrl(methodName, json);
        ConnectionSend conn = new ConnectionSend(targetUrl);
        ToastUtils.startThread(context, conn, progressDialog);

        conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {

            @Override
            public void onReturnJson(JSONObject jsonObject) {
                progressDialog.dismiss();
                try {
                    int result = jsonObject.getInt("result");
                    if (result == 0) {
                        ToastUtils.handle(context, handler, "撤销成功");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                buddha.setUserTaskID(0);
                                bhv.setWishCardShow(0);
                            }
                        });
                    } else {
                        // -1 general failure, -2 wish not found, -3 no wish given, -4 not the
                        // user's own wish and -9 re-login; other codes show nothing.
                        if (result == -1) {
                            ToastUtils.handle(context, handler, "操作失败");
                        } else if (result == -2) {
                            ToastUtils.handle(context, handler, "本祈愿不存在");
                        } else if (result == -3) {
                            ToastUtils.handle(context, handler, "请指定待撤销的祈愿");
                        } else if (result == -4) {
                            ToastUtils.handle(context, handler, "这个不是您的愿望，不可以撤销");
                        } else if (result == -9) {
                            GotoUtils.popReLogin(context, handler);
                        }
                    }

                } catch (Exception e) {
                    System.out.println("撤销许愿卡出错：" + e.getMessage());
                }
            }
        });
    }

    /**
     * 弘愿详情
     */
    private void popBuddhaDetailDialog(final Buddha buddha) {
        // The parameter is the buddha field passed in from buddhaDetail. The request sends only
        // its task code, and the returned taskDesc is stored on buddha before the dialog shows.
        progressDialog = new LoadProgressDialog(context);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("taskCode", buddha.getBuddhaId());
        String json = JsonUtils.getJson(map);
        String methodName = "ptxGetMaterailByID.do";
        String targetUrl = JsonUtils.getPtxUrl(methodName, json);
        ConnectionSend conn = new ConnectionSend(targetUrl);
        ToastUtils.startThread(context, conn, progressDialog);

        conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {

            @Override
            public void onReturnJson(JSONObject jsonObject) {
                progressDialog.dismiss();
                try {
                    int result = jsonObject.getInt("result");
                    if (result == 0) {
                        String taskDesc = jsonObject.getString("taskDesc");
                        buddha.setBuddhaDetail(taskDesc);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                popBuddhaDetail(buddha);
                            }
                        });
                    }
                } catch (Exception e) {
                    System.out.println("获取佛详情接口：" + e.getMessage());
                }
            }
        });

    }

    /**
     * A new dialog is made only when none exists or the last one is closed, so repeated detail
     * taps do not stack dialogs.
     */
    private void popBuddhaDetail(Buddha buddha) {
        /* 显示弘愿详情 */
        if (buddhaDialog == null || !buddhaDialog.isShowing()) {
            buddhaDialog = new BuddhaDetailDialog(context);
            buddhaDialog.setTextData(buddha);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the view's animation and drops the reference. Callbacks arriving later find bhv
        // null, which the null checks in updataBuddha and playWishAnim and the try block in
        // getBuddhaDetail allow for.
        super.onDestroy();
        if (bhv != null) {
            bhv.stopAnimal();
            bhv = null;
        }
    }
}
