/*
 * Shows one post with its images, praise, share and comment counts and a threaded list of comments
 * and replies, and lets the current user praise, comment, reply, collect, report, pin, blacklist
 * or delete. The post arrives as a serialized intent extra. Each onResume reloads it from the
 * server, rewrites the Article fields and the comment list, and redraws the header through
 * initJieMianData. One bottom input bar serves both commenting on the post and replying to a
 * comment; messageType and the currentComment/currentReply pair, set by the adapter callbacks,
 * decide what a send or delete acts on. Praise, collect, blacklist, report and post-delete results
 * are also broadcast through FriendCircleBR.
 */
package com.norribex.heart.activity.havelucky;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norribex.buddhaheart.activity.BaseActivity;
import com.norribex.buddhaheart.adapter.CommentAdapter;
import com.norribex.buddhaheart.broadcastreceiver.FriendCircleBR;
import com.norribex.buddhaheart.connection.CollectArticleConn;
import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.connection.MsgConn;
import com.norribex.buddhaheart.connection.UserConn;
import com.norribex.buddhaheart.customclass.LocalLinkMovementMethod;
import com.norribex.buddhaheart.entiy.AddUserArticle;
import com.norribex.buddhaheart.entiy.Article;
import com.norribex.buddhaheart.entiy.ArticleImage;
import com.norribex.buddhaheart.entiy.CommentReply;
import com.norribex.buddhaheart.entiy.ShareParam;
import com.norribex.buddhaheart.interfaces.ContainerOnResizeListener;
import com.norribex.buddhaheart.interfaces.GetResultListener;
import com.norribex.buddhaheart.interfaces.OnNormalCallBack;
import com.norribex.buddhaheart.interfaces.OptionArticleListener;
import com.norribex.buddhaheart.utils.ArticleUtils;
import com.norribex.buddhaheart.utils.CommomUtils;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.MyImageLoader;
import com.norribex.buddhaheart.utils.ShareUtils;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.ActionSheetDialog;
import com.norribex.buddhaheart.view.CircleImageView;
import com.norribex.buddhaheart.view.LevelTextAndImageView;
import com.norribex.buddhaheart.view.MessageHintDialog;
import com.norribex.buddhaheart.view.NormalDialog;
import com.norribex.buddhaheart.widget.NineGridView;
import com.norribex.buddhaheart.widget.ResizeRelativeLayout;
import com.norribex.foyue.R;
import com.norribex.ptx.dialog.VisitorRegistorDialog;
import com.norribex.ptx.utils.MyUtils;
import com.norribex.ptx.view.LightView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 善言详情页（善言内容、点赞、评论及回复）
 */
public class TopicdetailActivity extends BaseActivity {

    /**
     * One Article instance is shared by the whole screen. It is filled from the intent,
     * overwritten field by field by every server reload, and changed in place by praise, collect,
     * pin, blacklist and report results; the same object is handed to broadcasts and dialogs.
     */
    private Article article;                            //文章实体
    private TextView tv_theme_name;                    //文章标题
    private TextView tv_nick_name;
    private TextView tv_content;                        //文章主要内容
    private SimpleDraweeView iv_one_image;                //单张图片
    private TextView tv_create_date;
    private CircleImageView iv_head_image;
    private NineGridView iv_more_photo;
    private RelativeLayout rl_message;                    //底部信息栏布局
    private ListView lv_reply;                            //评论回复列表视图

    /**
     * Main-thread handler used to delay the broadcast and finish after a post delete, and passed
     * to the re-login prompt when a comment delete returns -9.
     */
    private Handler handler = new Handler();
    private EditText et_message;
    private TextView tv_praise_num;                    //文章点赞数量
    private TextView tv_share_num;                    //文章分享数量
    private TextView tv_comment_num;

    private TextView tv_send_message;

    /**
     * When true, the intent's Article is drawn at once in initView and its image list is kept on
     * reload. When false, the header stays empty until the first reload, which also rebuilds the
     * images from the server's articleAtt field.
     */
    private boolean isLoad;                            //是否加载

    private ImageView iv_praise;
    private LinearLayout ll_praise_user;                //点赞的用户
    private TextView tv_prarise_users;
    private Context context;
    /**
     * Holds the top-level comments, each carrying its own reply list. It is cleared and refilled
     * on reload rather than replaced, and passed to the adapter through setData after each change.
     */
    private ArrayList<CommentReply> commentReplies = new ArrayList<CommentReply>();
    private FrameLayout fl_theme_share;                //文章所属的主题分类
    private ImageLoader imageLoader;
    /**
     * Set when a reply is started. It is passed to createAddUserArticle on every send, comment or
     * reply, and supplies the replied-to nickname when a reply succeeds.
     */
    private CommentReply currentReply;                //当前回复的内容
    private DisplayImageOptions options;

    /**
     * Read when a send succeeds. onComment and the resize listener's close callback set it back to
     * 1; the adapter reply taps set it to 0.
     */
    private int messageType = 1;                        //1=评论，0=回复
    /**
     * The comment whose reply list gets a new or deleted reply. Every tap and long-press callback
     * from the adapter sets it before a dialog or the input bar opens, so later reply edits depend
     * on that order.
     */
    private CommentReply currentComment;                //当前评论的内容
    private ContainerOnResizeListener onResizeListener;
    private Activity activity;
    private ShareUtils shareUtils;                                    //分享工具
    private CommentAdapter commentAdapter;            //评论回复的适配器
    /**
     * Copied once from the intent's Article and never changed; it keys the reload request and the
     * pin request.
     */
    private String userArticleID;                        //当前帖子内容的ID
    /**
     * Images for the header and the photo viewer. An empty or null list hides both image views,
     * one entry uses the single view, and two or more use the grid.
     */
    private ArrayList<ArticleImage> articleImageAll;
    private LightView lightview;
    private LevelTextAndImageView levelView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_detail);

        // initBaseData must run first: initView reads context, isLoad, article and
        // articleImageAll, and may draw the header immediately.
        initBaseData();                //初始化基本数据
        initView();                    //初始化布局视图
    }


    /**
     * Requires a non-null "article" extra, because getUserArticleID is called on it at once;
     * without it onCreate throws. The head-image options show the default head drawable both for
     * an empty URI and for a failed load.
     */
    private void initBaseData() {
        context = this;
        this.activity = this;
        shareUtils = new ShareUtils(context);
        imageLoader = ImageLoader.getInstance();
        options = MyImageLoader.getBuilder().
                showImageForEmptyUri(R.drawable.default_user_head_photo)
                .showImageOnFail(R.drawable.default_user_head_photo).build();
        Intent intent = getIntent();
        // The extra defaults to false, so an intent without it leaves the header to the reload
        // started in onResume.
        isLoad = intent.getBooleanExtra("isLoad", false);
        article = (Article) intent.getSerializableExtra("article");
        userArticleID = article.getUserArticleID();
        articleImageAll = article.getArticleImageAll();
    }

    public void onShare(View view) {
        shareArticle();
    }

    /***
     * 分享文章
     */
    private void shareArticle() {
        if (shareUtils != null) {
            shareUtils.shareArticle(article, ShareParam.DataType.ARTICLE_DETAIL, -1);
        }
    }


    /**
     * 删除善言
     */
    private void onDetele() {
        // closeSoft runs first. When it returns true, the tap only dismisses the keyboard. The
        // confirm dialog is built only on false and only while the activity is not finishing.
        boolean close = CommomUtils.closeSoft(context, et_message);
        if (!close && !isFinishing()) {
            MessageHintDialog dialog = new MessageHintDialog(context);
            dialog.setContent("\u786e\u5b9a\u8981\u5220\u9664\u8fd9\u6761\u5584\u8a00\u5417\uff1f");
            dialog.setOnCallBack(new MessageHintDialog.OnCallBack() {
                @Override
                public void onSure() {

                    // Confirming calls the no-argument deleteComment, which deletes the whole post
                    // rather than a single comment.
                    deleteComment();
                }
            });
        }
    }


    //点击了举报
    private void onReport() {
        // Reads the report flag set by the last reload or by onActivityResult after ReportActivity
        // returns OK. A second report attempt therefore shows a toast instead of reopening the
        // form.
        if (article.isMalicious()) {
            ToastUtils.showShot(context, "\u60a8\u5df2\u7ecf\u4e3e\u62a5\u8fc7\u4e86");
        } else {
            popReportDialog();
        }
    }


    public void onBack(View view) {
        finish();
    }

    /**
     * 右侧菜单图标
     */
    public void onRightMenu(View view) {

        // Builds the sheet from the current Article flags, so its items follow the last reload or
        // local change. The author's sheet offers pin toggle, share, collect toggle and delete.
        // Everyone else gets share, collect toggle, report and blacklist toggle.
        if (article != null) {
            // isMine is set by initJieMianData when the post creator equals the user's ID, so
            // before the first header draw this may still be false for one's own post.
            boolean isMine = article.isMine();
            boolean isCollect = article.isCollect();
            if (isMine) {
                ActionSheetDialog dialog = new ActionSheetDialog(context).builder().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                // Pin codes for addArticleTop: 'C' removes the pin and 'T' sets it.
                if (article.isTop()) {
                    dialog.addSheetItem("\u53d6\u6d88\u7f6e\u9876", ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    addArticleTop("C");
                                }
                            });
                } else {
                    dialog.addSheetItem("\u7f6e\u9876", ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    addArticleTop("T");
                                }
                            });
                }

                dialog.addSheetItem("\u5206\u4eab\u5230", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                shareArticle();
                            }
                        });

                // Collect codes for addCollect: 'D' removes the post from the collection and 'C'
                // adds it.
                if (isCollect) {
                    dialog.addSheetItem("\u53d6\u6d88\u6536\u85cf", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            addCollect("D");
                        }
                    });
                } else {
                    dialog.addSheetItem("\u6536\u85cf", ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    addCollect("C");
                                }
                            });
                }
                dialog.addSheetItem("\u5220\u9664", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                onDetele();
                            }
                        });
                dialog.show();
            } else {
                ActionSheetDialog dialog = new ActionSheetDialog(context).builder().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.addSheetItem("\u5206\u4eab\u5230", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                shareArticle();
                            }
                        });

                if (isCollect) {
                    dialog.addSheetItem("\u53d6\u6d88\u6536\u85cf", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            addCollect("D");
                        }
                    });
                } else {
                    dialog.addSheetItem("\u6536\u85cf", ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    //访客身份
                                    if (MyUtils.isVisitorLogin(context)) {
                                        // Visitor accounts get the registration dialog instead of
                                        // the action. The same gate guards report and adding to
                                        // the blacklist, but not share, uncollect or blacklist
                                        // removal.
                                        new VisitorRegistorDialog(context);
                                    } else {
                                        addCollect("C");
                                    }
                                }
                            });
                }
                if (article.isMalicious()) {
                    // Once reported, the item stays in the sheet for display, but its click
                    // handler is empty.
                    dialog.addSheetItem("\u5df2\u4e3e\u62a5", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {

                        }
                    });
                } else {
                    dialog.addSheetItem("\u4e3e\u62a5", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            //访客身份
                            if (MyUtils.isVisitorLogin(context)) {
                                new VisitorRegistorDialog(context);
                            } else {
                                onReport();
                            }
                        }
                    });
                }
                // Blacklist codes for popOptionBlackListDialog: 'M' removes the author and 'A'
                // adds them, always keyed by the post creator's ID.
                if (article.isBlackList()) {
                    dialog.addSheetItem("\u79fb\u9664\u9ed1\u540d\u5355", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            popOptionBlackListDialog("M");
                        }
                    });
                } else {
                    dialog.addSheetItem("\u52a0\u5165\u9ed1\u540d\u5355", ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    //访客身份
                                    if (MyUtils.isVisitorLogin(context)) {
                                        new VisitorRegistorDialog(context);
                                    } else {
                                        popOptionBlackListDialog("A");
                                    }
                                }
                            });
                }

                dialog.show();
            }
        }

    }

    /**
     * Inflates the header and adds it to the ListView so it scrolls with the comments. The
     * header's content is filled later by initJieMianData, either right here when isLoad is set or
     * after a reload.
     */
    private void initView() {

        View headView = LayoutInflater.from(context).inflate(R.layout.topic_details_head_view, null);
        tv_nick_name = (TextView) headView.findViewById(R.id.tv_nick_name_topic_details);
        tv_create_date = (TextView) headView.findViewById(R.id.tv_create_date_topic_details);
        lightview = (LightView) headView.findViewById(R.id.lightview_topic_details);    //路灯图标
        tv_content = (TextView) headView.findViewById(R.id.tv_content_topic_details);    //内容

        iv_head_image = (CircleImageView) headView.findViewById(R.id.iv_head_image_topic_details);
        iv_more_photo = (NineGridView) headView.findViewById(R.id.iv_more_photo_topic_details);
        iv_one_image = (SimpleDraweeView) headView.findViewById(R.id.iv_one_image_topic_details);
        fl_theme_share = (FrameLayout) headView.findViewById(R.id.fl_theme_share_article_details);
        tv_theme_name = (TextView) headView.findViewById(R.id.tv_theme_name_theme_share_part);

        //底部赞替数量
        ll_praise_user = (LinearLayout) headView.findViewById(R.id.ll_praise_user_topic_details);
        iv_praise = (ImageView) headView.findViewById(R.id.iv_praise_topic_details);
        tv_share_num = (TextView) headView.findViewById(R.id.tv_share_num_topic_details);
        tv_praise_num = (TextView) headView.findViewById(R.id.tv_praise_num_topic_details);
        tv_comment_num = (TextView) headView.findViewById(R.id.tv_comment_num_topic_details);

        tv_prarise_users = (TextView) headView.findViewById(R.id.tv_prarise_users_topic_details);
        levelView = (LevelTextAndImageView) headView.findViewById(R.id.level_topic_details);

        lv_reply = (ListView) findViewById(R.id.lv_reply_topic_detail);        //回复列表ListView
        // The header is added before setAdapter, an order that ListView on older Android versions
        // requires.
        lv_reply.addHeaderView(headView);
        commentAdapter = new CommentAdapter(context);
        lv_reply.setAdapter(commentAdapter);

        //评论回复的点击事件
        commentAdapter.setAddReplyListener(new CommentAdapter.AddReplyListener() {
            @Override
            public void onReply(View view, int position, CommentReply comment, int pos) {
                // position is used as an index into commentReplies, the top-level list, while
                // comment is the item acted on. A reply send or reply delete later edits
                // currentComment's reply list.
                currentComment = commentReplies.get(position);
                String norribexID = comment.getCreator();
                // Tapping your own item opens delete/copy instead of starting a reply. user must
                // already be set and have a non-null NorribexID.
                if (user.getNorribexID().equals(norribexID)) {        //如果是自己的发表的话
                    popDeleteAndCopyDialog(comment, true);
                } else {                                    //如果不是自己的，可以回复
                    String nickName = comment.getCreatorNickName();
                    // The hint names the target, and messageType 0 with currentReply tells the
                    // later send to post a reply instead of a comment.
                    et_message.setHint("\u56de\u590d" + nickName + "\uff1a");
                    currentReply = comment;
                    messageType = 0;
                    // The tapped view and the reply target go to the resize listener so it can
                    // open the input bar for that item.
                    onResizeListener.onSetPosition(view, currentReply);
                }
            }

            @Override
            public void onLongPress(View view, int position, CommentReply comment, int p) {
                // Delete is offered when the user wrote the post or the item; otherwise only copy
                // is offered. Example: on someone else's post, a long-press on your own comment
                // offers delete and copy, but on another user's comment it offers copy only.
                String creator = article.getCreator();
                currentComment = commentReplies.get(position);
                if (user.getNorribexID().equals(creator)) { //如果是自己的文章，可以复制和删除
                    popDeleteAndCopyDialog(comment, true);
                } else {
                    String commentCreator = comment.getCreator();
                    if (user.getNorribexID().equals(commentCreator)) { //如果是自己的评论，可以删除
                        popDeleteAndCopyDialog(comment, true);
                    } else {    //不是自己的评论，只能复制
                        popDeleteAndCopyDialog(comment, false);
                    }
                }
            }

        });

        // Same rules as the listener above, except currentComment is the passed item itself rather
        // than a lookup by position.
        commentAdapter.setOnCommentReplyListener(new CommentAdapter.OnCommentReplyListener() {
            @Override
            public void onReply(View view, CommentReply comment, int position) {
                currentComment = comment;
                String norribexID = comment.getCreator();
                if (user.getNorribexID().equals(norribexID)) {        //如果是自己的发表的话
                    popDeleteAndCopyDialog(comment, true);
                } else {                                        //如果不是自己的，可以回复
                    String nickName = comment.getCreatorNickName();
                    et_message.setHint("\u56de\u590d" + nickName + "\uff1a");
                    messageType = 0;
                    currentReply = comment;
                    onResizeListener.onSetPosition(view, currentReply);
                }
            }

            @Override
            public void onLongPress(View view, CommentReply comment, int position) {
                currentComment = comment;
                String creator = article.getCreator();
                if (user.getNorribexID().equals(creator)) { //如果是自己的文章，可以复制和删除
                    popDeleteAndCopyDialog(comment, true);
                } else {
                    String commentCreator = comment.getCreator();
                    if (user.getNorribexID().equals(commentCreator)) { //如果是自己的评论，可以删除
                        popDeleteAndCopyDialog(comment, true);
                    } else {    //不是自己的评论，只能复制
                        popDeleteAndCopyDialog(comment, false);
                    }
                }
            }
        });

        iv_head_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true result means the tap only closed the keyboard. On false, the author's
                // main page opens, keyed by the post creator's ID.
                boolean close = CommomUtils.closeSoft(context, et_message);
                if (!close) {
                    String norribexID = article.getCreator();
                    GotoUtils.gotoPersonMainPage(activity, norribexID);
                }
            }
        });

        //如果有数据的可以直接加载数据
        if (isLoad) {    //可以直接共用界面数据加载
            // With isLoad the intent data is drawn now. onResume still reloads it and redraws the
            // header afterward.
            initJieMianData();
        }

        // This must come after the adapter exists, because initMessageLayout hands the input field
        // and the resize listener to commentAdapter.
        initMessageLayout();        //初始化消息输入布局
        //多张图片点击事件
        iv_more_photo.setOnItemsClickListener(new NineGridView.OnItemsClickListener() {
            @Override
            public void onItemsClick(int position) {
                boolean close = CommomUtils.closeSoft(context, et_message);
                if (!close) {
                    // position indexes articleImageAll, the list the grid receives in
                    // initJieMianData, so the viewer opens on the tapped picture.
                    GotoUtils.lookPhotoDetails(activity, articleImageAll, position);
                }
            }
        });

        //一张图片点击事件
        iv_one_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean close = CommomUtils.closeSoft(context, et_message);
                if (!close) {
                    // The single view shows only articleImageAll's first entry, so the viewer
                    // opens at index 0.
                    GotoUtils.lookPhotoDetails(activity, articleImageAll, 0);
                }
            }
        });

        //所属的主题活动
        fl_theme_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (article != null) {
                    // themeActID holds the parentID from the last reload. Before any reload it is
                    // whatever the intent's Article carried.
                    GotoUtils.gotoThemeAct(context, article.themeActID, article.getTitle());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();                                //加载数据
        // Reloads on every resume, including the return from ReportActivity or the photo viewer.
        // Server values then overwrite local flags and counts, and the comment list is rebuilt.
        ptxQueryUserArticleByID();
    }

    /**
     * 初始化消息布局
     */
    private void initMessageLayout() {
        // Wires the send button, the resize listener that moves the input bar with the soft
        // keyboard, and list touches that close the keyboard.
        ResizeRelativeLayout rootView = (ResizeRelativeLayout) findViewById(
                R.id.rootView_topic_details);
        rl_message = (RelativeLayout) findViewById(R.id.rl_message_topic_details);
        rl_message.setVisibility(View.VISIBLE);

        tv_send_message = (TextView) findViewById(R.id.tv_send_message_topic_details);
        et_message = (EditText) findViewById(R.id.et_message_topic_details);
        tv_send_message = (TextView) findViewById(R.id.tv_send_message_topic_details);

       //发布消息的按钮事件
        tv_send_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //访客身份
                if (MyUtils.isVisitorLogin(context)) {
                    //创建访客注册dialog
                    new VisitorRegistorDialog(context);
                } else {    //注册用户
                    // The button is made unclickable before sending to block repeated taps while a
                    // send is pending. onsendMessage makes it clickable again on empty input, no
                    // network, or when onGetResult arrives.
                    tv_send_message.setClickable(false);
                    onsendMessage();            //发送消息按钮事件
                }
            }
        });

        //适配软键盘出现时布局的适配
        onResizeListener = new ContainerOnResizeListener(this,
                rl_message, lv_reply, et_message);
        onResizeListener.setFlag(true);
        rootView.setOnResizeListener(onResizeListener);

        //底部布局关闭时
        onResizeListener.setOnCloseListener(new ContainerOnResizeListener.OnCloseListener() {
            @Override
            public void onClose() {
                // Closing the bar drops reply mode, so the next send comments on the post even if
                // currentReply still points at an old target.
                messageType = 1;        //恢复成评论状态
                et_message.setHint("\u8bf4\u70b9\u4ec0\u4e48\u5427");
                et_message.setTag(false);                  //置空
            }
        });

        lv_reply.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CommomUtils.closeKeyboard(activity, et_message);
                // Returning false leaves the event unconsumed, so the list still scrolls and
                // handles clicks after the keyboard is closed.
                return false;
            }
        });

        // The adapter gets the same input field and resize listener that this screen uses for its
        // own comment and reply flow.
        commentAdapter.setEt_message(et_message);
        commentAdapter.setOnResizeListener(onResizeListener);
    }

    /***
     * 初始化界面数据
     */
    private void initJieMianData() {
        // Redraws every header field from article. It is called from initView when isLoad is set
        // and after each successful reload, so it runs repeatedly. isMine is only ever set true
        // here, never cleared.
        if (article.getCreator().equals(user.getNorribexID())) {
            article.setMine(true);
        }
        String title = article.getTitle();
        // An empty title hides the theme block; otherwise the block shows the title and links to
        // the theme through fl_theme_share.
        if (StringUtils.isNull(title)) {
            fl_theme_share.setVisibility(View.GONE);
        } else {
            fl_theme_share.setVisibility(View.VISIBLE);
            tv_theme_name.setText(title);
        }
        boolean isMine = article.isMine();
        if (isMine) {
            // One's own post shows the current user's nickname rather than the nickname stored on
            // the article.
            tv_nick_name.setText(user.getNickName());
        } else {
            tv_nick_name.setText(article.getNickName());
        }

        // The nickname colour depends on lampQty: any count above 0 uses the first colour, and 0
        // or below uses the second.
        if (article.lampQty > 0) {
            tv_nick_name.setTextColor(Color.parseColor("#ff6600"));
        } else {
            tv_nick_name.setTextColor(Color.parseColor("#d9a322"));
        }
        String headImg = article.getHeadImg();
        int level = article.getLevel();
        //加载头像
        iv_head_image.setLevel(level);
        iv_head_image.setBorderWidth(3.0F);
        // Uses the options from initBaseData, so an empty or failing head URL shows the default
        // head drawable.
        imageLoader.displayImage(headImg, iv_head_image, options);

        String createDate = article.getCreateDate();
        tv_create_date.setText(createDate);                    //帖子发布时间
        // tv_content is not given text anywhere else in this class; the content reaches it only
        // through this constructor call with the article.
        new LocalLinkMovementMethod(context, article, tv_content);

        // The same padding of 40 goes to the grid and to the single-image sizing, so both layouts
        // share one horizontal inset.
        int padding = 40;
        iv_more_photo.setPaddingWidth(padding);
        // Example: 0 images hides both views, 1 image shows iv_one_image sized by handlerOneImage,
        // and 4 images show the grid fed with the whole list.
        if (articleImageAll == null || articleImageAll.size() == 0) {
            iv_more_photo.setVisibility(View.GONE);
            iv_one_image.setVisibility(View.GONE);
        } else {
            if (articleImageAll.size() == 1) { // 当只有一张图片的时候
                iv_more_photo.setVisibility(View.GONE);
                iv_one_image.setVisibility(View.VISIBLE);

                CommomUtils.handlerOneImage(context, iv_one_image, articleImageAll.get(0), padding);
            } else {
                iv_more_photo.setVisibility(View.VISIBLE);
                iv_one_image.setVisibility(View.GONE);
                iv_more_photo.setImagesData(articleImageAll);
            }
        }

        setPraiseText();    //设置点赞数量

        // A count of 0 leaves the label untouched, so whatever the layout or an earlier draw put
        // there stays.
        int commentQty = article.getCommentQty(); //评论数量
        if (commentQty > 0) {
            tv_comment_num.setText("" + article.getCommentQty());
        }

        int shareQty = article.getShareQty();
        //分享数量
        if (shareQty > 0) {
            // A positive share count shows the number; 0 shows a fixed label instead.
            tv_share_num.setText(new StringBuilder().append(shareQty).toString());
        } else {
            tv_share_num.setText("\u5206\u4eab");
        }
        //路灯数量
        if (article.lampQty > 0) {
            lightview.setVisibility(View.VISIBLE);
            lightview.setLightNum(article.lampQty);
        } else {
            lightview.setVisibility(View.GONE);
        }
        // The grade view uses the same level as the head image plus integralTotal from the last
        // reload.
        levelView.setGradeText(level, article.integralTotal);
    }

    /*** 设置点赞数量 ***/
    private void setPraiseText() {

        // The icon follows ifPraise. The count label is only written when praiseQty is above 0, so
        // it never drops back to blank here.
        if (article.isIfPraise()) {
            iv_praise.setImageResource(R.drawable.praise);
        } else {
            iv_praise.setImageResource(R.drawable.no_praise);
        }
        int praiseQty = article.getPraiseQty();    //点赞数量
        if (praiseQty > 0) {
            tv_praise_num.setText("" + praiseQty);
        }
    }

    /****
     * 设置后赞替的用户名称
     */
    private void setPraiseUser() {
        // Called after addUserArticlePraise has already added 1 to praiseQty; it puts the user's
        // nickname in front of the stored names. Example: count 1 (first praise) gives just the
        // nickname; count 3 with 'A,B' stored gives 'nick,A,B'.
        String praiseUsers = article.getPraiseUsers();
        String nickName = CommomUtils.getMineNickName();
        int praiseQty = article.getPraiseQty();
        if (praiseQty == 0) {
            praiseUsers = nickName;
        } else if (praiseQty > 0) {
            if (praiseQty == 1) {
                praiseUsers = nickName;
            } else {
                praiseUsers = nickName + "," + praiseUsers;
            }
        }
        article.setPraiseUsers(praiseUsers);
        // Redraws the praiser line from the updated article fields.
        setPraiseTextView();                                    //设置用户点赞的文字
    }

    /**  底部-点赞  **/
    public void onPraise(View view) {
        //访客身份
        if (MyUtils.isVisitorLogin(context)) {
            new VisitorRegistorDialog(context);
        } else {    //注册用户
            boolean close = CommomUtils.closeSoft(context, et_message);
            if (!close) {
                // A second praise is refused locally by the ifPraise flag, without any request.
                if (article.isIfPraise()) {
                    ToastUtils.showShot(context, "\u60a8\u5df2\u7ecf\u70b9\u8d5e\u8fc7\u4e86");
                } else {
                    addUserArticlePraise();
                }
            }
        }

    }

    /*** 点击评论按钮事件 ***/
    public void onComment(View view) {
        //访客身份
        if (MyUtils.isVisitorLogin(context)) {
            new VisitorRegistorDialog(context);
        } else {    //注册用户
            boolean close = CommomUtils.closeSoft(context, et_message);
            if (!close) {
                // Switches back to comment mode so the next send targets the post itself. The list
                // and the article go to onSetPosition as anchor and target.
                messageType = 1;        //将它变成评论的状态
                et_message.setHint("\u8bf4\u70b9\u4ec0\u4e48\u5427");
                if (onResizeListener != null) {
                    onResizeListener.onSetPosition(lv_reply, article);
                }
            }
        }
    }


    /***
     * 弹出举报对话框
     */
    private void popReportDialog() {
        boolean close = CommomUtils.closeSoft(context, et_message);
        if (!close) {
            Intent intent = new Intent(context, ReportActivity.class);
            intent.putExtra("optType", ReportActivity.REPORT_ARTICLE);
            intent.putExtra("optObjectID", article.getUserArticleID());
            // Request code 1 is matched in onActivityResult, which marks the post as reported when
            // the result is RESULT_OK.
            startActivityForResult(intent, 1);
        }
    }

    /**
     * 查询该用户某一条善言明细（包含善言及该善言下的评论和回复）
     */
    private void ptxQueryUserArticleByID() {

        // The parameters are serialized to one JSON string, which JsonUtils.getPtxUrl places in
        // the GET URL for the named method.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("secretKey", user.getSecretKey());
        params.put("userArticleID", userArticleID);
        params.put("loginNorribexID", user.getNorribexID());
        String json = JsonUtils.getJson(params);
        String methodName = "ptxQueryUserArticleByID.do";
        String url = JsonUtils.getPtxUrl(methodName, json);

        AsyncHttpClient client = new AsyncHttpClient();
        // Any missing key makes getString or getInt throw. The catch only prints the message, and
        // steps after the failing line are skipped, so article fields set before it stay changed
        // while the list and header are not redrawn.
        client.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int result = response.getInt("result");

                    // Only result 0 updates anything; other result codes are ignored without
                    // feedback.
                    if (result == 0) {

                        String title = response.getString("title");    //主题和分类
                        String parentID = response.getString("parentID");    //文章所属主题ID
                        String articleCreatorID = response.getString("creator"); //创建者ID
                        String articleCreatorNickName = response.getString("nickName");    //创建者昵称
                        String ismalicious = response.getString("isMalicious");        //是否被举报
                        String praiseUsers = response.getString("praiseUsers");        //点赞好友昵称
                        String articleContent = response.getString("content"); //文章内容
                        String articleCreatorHeadImg = response.getString("headImg");    //创建者头像
                        String ifPraise = response.getString("ifPraise");            //自己是否点赞了
                        String articleCreateDate = response.getString("createDate");    //文章创建的日期
                        int praiseQty = response.getInt("praiseQty");        //点赞的人数
                        int commentQty = response.getInt("commentQty");        //评论的人数
                        int shareQty = response.getInt("shareQty");        //分享的人数
                        int lampQty = response.getInt("lampQty");
                        int integralTotal = response.getInt("integralTotal");
                        // merit counts how many of the three flags equal 'Y'. Example: meritFlag
                        // 'Y', goodWorkMeritFlag 'N' and lampMeritFlag 'Y' give 2.
                        int merit = 0;
                        String isCollected = response.getString("isCollected");    //是否收藏过
                        String meritFlag = response.getString("meritFlag");
                        String goodWorkMeritFlag = response.getString("goodWorkMeritFlag");
                        String lampMeritFlag = response.getString("lampMeritFlag");

                        String blackListFlag = response.getString("blackListFlag");
                        int topFlag = response.getInt("myTopFlag");        //是否置顶

                        boolean isCollect = StringUtils.YToTrue(isCollected);
                        boolean isMeritFlag = StringUtils.YToTrue(meritFlag);
                        boolean isGoodWorkMeritFlag = StringUtils.YToTrue(goodWorkMeritFlag);
                        boolean isLampMeritFlag = StringUtils.YToTrue(lampMeritFlag);
                        boolean isBlackList = StringUtils.YToTrue(blackListFlag);
                        if ("Y".equals(meritFlag)) {
                            merit++;
                        }
                        if ("Y".equals(goodWorkMeritFlag)) {
                            merit++;
                        }
                        if ("Y".equals(lampMeritFlag)) {
                            merit++;
                        }
                        boolean isTopFlag;
                        // Any myTopFlag above 0 counts as pinned; 0 or a negative value counts as
                        // not pinned.
                        if (topFlag > 0) {
                            isTopFlag = true;
                        } else {
                            isTopFlag = false;
                        }
                        // userLevel is optional. When it is absent, the Article keeps the level it
                        // already had.
                        if (response.has("userLevel")) { //用户级别
                            int level = response.getInt("userLevel");
                            article.setLevel(level); //设置用户级别
                        }
                        article.setTitle(title);
                        article.themeActID = parentID; //设置主题ID
                        article.lampQty = lampQty;
                        article.integralTotal = integralTotal;
                        article.setCollect(isCollect);
                        article.setMeritFlag(isMeritFlag);
                        article.setGoodWorkMeritFlag(isGoodWorkMeritFlag);
                        article.setMeritMemberCount(merit);
                        article.setTop(isTopFlag);
                        article.setLampMeritFlag(isLampMeritFlag);
                        article.setBlackList(isBlackList);
                        article.setShareQty(shareQty);
                        article.setCommentQty(commentQty);
                        article.setPraiseQty(praiseQty);
                        article.setIfPraise(StringUtils.YToTrue(ifPraise));
                        article.setContent(articleContent);
                        article.setCreator(articleCreatorID);
                        article.setHeadImg(articleCreatorHeadImg);
                        // An empty creator nickname falls back to the creator ID so the header
                        // never shows a blank name.
                        if (StringUtils.isNull(articleCreatorNickName)) {
                            articleCreatorNickName = articleCreatorID;
                        }
                        article.setNickName(articleCreatorNickName);
                        article.setCreateDate(articleCreateDate);    //文章的创建时间
                        boolean Malicious = StringUtils.YToTrue(ismalicious);

                        // Entries are sorted by articleType: 1 goes to comments and 0 to replies,
                        // and any other type is dropped.
                        JSONArray commets = response.getJSONArray("commets");
                        ArrayList<CommentReply> comments = new ArrayList<CommentReply>();
                        ArrayList<CommentReply> replys = new ArrayList<CommentReply>();

                        for (int i = 0; i < commets.length(); i++) {
                            JSONObject jsonObject = commets.getJSONObject(i);

                            String userArticleID = jsonObject.getString("userArticleID"); //文章ID
                            String headImg = jsonObject.getString("headImg"); //头像
                            String creator = jsonObject.getString("creator"); //创建者
                            String content = jsonObject.getString("content");            //文章内容
                            String nickName = jsonObject.getString("nickName");        //昵称

                            String commentedNorribexID = jsonObject.getString("commentedNorribexID");// 被评论者的id
                            String createDate = jsonObject.getString("createDate"); //创建时间
                            String commentedNickName = jsonObject.getString("commentedNickName");//被评论者的昵称
                            String parentComment = jsonObject.getString("parentID");                //所评论的文章ID
                            int articleType = jsonObject.getInt("articleType");    //文章类型：1=评论，0=回复

                            // Both nickname fields fall back to the matching ID when empty.
                            // Example: an empty nickName with creator 'u42' displays 'u42'.
                            if (StringUtils.isNull(nickName)) {            //如果创建者的昵称为空的话
                                nickName = creator;
                            }
                            if (StringUtils.isNull(commentedNickName)) {    //如果被评论者的昵称为空的话
                                commentedNickName = commentedNorribexID;
                            }
                            CommentReply commentReply = new CommentReply(userArticleID,
                                    articleType, creator, nickName, content, parentComment,
                                    commentedNorribexID, commentedNickName, createDate);
                            commentReply.setHeadImage(headImg);
                            if (articleType == 1) { //评论部分
                                comments.add(commentReply);
                            } else if (articleType == 0) {    //回复部分
                                replys.add(commentReply);
                            }
                        }

                        // getCommentAll combines comments and replies into the returned list. Its
                        // items replace the contents of commentReplies, so the field keeps the
                        // same list object.
                        comments = CommomUtils.getCommentAll(comments, replys);
                        //评论和回复的，拼拼装好
                        commentReplies.clear();
                        commentReplies.addAll(comments);

                        article.setMalicious(Malicious); //是否被举报
                        article.setPraiseUsers(praiseUsers);        //点赞的用户

                        setPraiseTextView();                        //设置点赞的昵称
                        // With isLoad the intent's images are kept. Otherwise the list is reused
                        // or created and rebuilt from articleAtt on every reload.
                        if(!isLoad){
                            if (articleImageAll == null) {
                                articleImageAll = new ArrayList<ArticleImage>();
                            } else {
                                articleImageAll.clear();
                            }
                            //解析文章的图片
                            String articleAtt = response.getString("articleAtt");
                            if (!"".equals(articleAtt)) {
                                // articleAtt is comma-separated. Example: 'a.jpg,b.jpg' yields two
                                // ArticleImage entries, and an empty string yields none.
                                String[] str = articleAtt.split(",");
                                for (int i = 0; i < str.length; i++) {
                                    ArticleImage articleImage = new ArticleImage(str[i]);
                                    articleImageAll.add(articleImage);
                                }
                            }
                        }

                        // The adapter receives the rebuilt list before the header is redrawn, and
                        // both happen only when no key was missing.
                        commentAdapter.setData(commentReplies);    //设置评论回复

                        initJieMianData();                //初始化界面
                    }
                } catch (Exception e) {
                    System.out.println("\u67e5\u770b\u5e16\u5b50\u660e\u7ec6\u53ca\u76f8\u5e94\u56de\u590d\u51fa\u9519\uff1a" + e.getMessage());
                }
                super.onSuccess(statusCode, headers, response);
            }

        });
    }


    /**       点赞，并向好友列表发广播       **/
    private void addUserArticlePraise() {
        // The count and flag change only in onSuccess. Failures and raw results are ignored, so
        // after a failed request the icon and count stay as they were.
        if (!ConnUtils.isHasNet(context)) {        //没有网络
            ToastUtils.showShotNoInet(context);
        } else {        // 有网络
            MsgConn.addArticlePraise(context, article, "0", new GetResultListener() {

                @Override
                public void onSuccess(int result) {
                    int praiseQty = article.getPraiseQty();
                    // The count is raised locally instead of being reloaded; setPraiseUser relies
                    // on this new value when it builds the name list.
                    article.setPraiseQty(praiseQty + 1);    //点赞数量加一
                    article.setIfPraise(true);    //将点赞变成了成功

                    setPraiseText();                    //设置点赞数量
                    setPraiseUser();                    //点赞用户
                    // Other screens receive the updated article with the new count, flag and
                    // praiser names.
                    FriendCircleBR.sendUpdateBroadcast(context, article); //向好友列表发广播
                }

                @Override
                public void onGetResult(JSONObject object) {
                }

                @Override
                public void onFails(int flag) {
                }
            });
        }
    }

    /*** 删除善言  ***/
    private void deleteComment() {
        if (!ConnUtils.isHasNet(context)) {
            ToastUtils.showShotNoInet(context);
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("userArticleID", article.getUserArticleID()); //帖子的ID
            // '02' marks a whole post for msgdelUserArticle. The overload below sends '01' or '00'
            // for comments and replies.
            params.put("articleType", "02");                // 文章类型：帖子（善言）

            params.put("optor", user.getNorribexID());                            //请求的操作者
            String json = JsonUtils.getJson(params);

            String methodName = "msgdelUserArticle.do";
            String url = JsonUtils.getMsgUrl(methodName, json);

            AsyncHttpClient client = new AsyncHttpClient();
            client.get(url, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        int result = response.getInt("result");
                        if (result == 0) {
                            ToastUtils.showShot(context, "\u5220\u9664\u6210\u529f");

                            // After a 500 ms delay the delete broadcast goes out and the screen
                            // finishes. Results -1 and -2 show toasts, and any other result does
                            // nothing.
                            TopicdetailActivity.this.handler.postDelayed(new Runnable() {  //延时发出广播
                                @Override
                                public void run() {
                                    FriendCircleBR.sendDeleteBroadcast(context, article);
                                    finish();
                                }
                            }, 500L);
                        } else if (result == -1) {
                            ToastUtils.showShot(context, "\u64cd\u4f5c\u5931\u8d25");
                        } else if (result == -2) {
                            ToastUtils.showShot(context, "\u65e0\u6743\u9650\u5220\u9664");
                        }
                    } catch (Exception e) {
                        System.out.println("\u5220\u9664\u5584\u8a00\u51fa\u9519\uff1a" + e.getMessage());
                    }
                    super.onSuccess(statusCode, headers, response);
                }

            });
        }
    }


    /**
     * 列表顶部点赞用户的文字
     */
    private void setPraiseTextView() {
        // Example: count 1 with users 'A' shows 'A' plus one suffix. Count 5 with 'A,B' shows the
        // names, 5 and a suffix. Count 25 adds an extra string between the names and the count. In
        // each case the highlight colour covers only the first praiseUsers.length() characters,
        // i.e. the names.
        int praiseQty = article.getPraiseQty();
        String praiseUsers = article.getPraiseUsers();
        int praiseColor = getResources().getColor(R.color.main_text_color);
        if (praiseQty == 0) {
            ll_praise_user.setVisibility(View.GONE); //当没有点赞用户的时候，隐藏该布局
        } else {
            String texts = null;
            if (0 < praiseQty && praiseQty <= 20) {
                ll_praise_user.setVisibility(View.VISIBLE);
                if (praiseQty == 1) {
                    texts = praiseUsers + "\u9001\u4e86\u7231\u5fc3";
                } else {
                    texts = praiseUsers + praiseQty + "\u4eba\u9001\u4e86\u7231\u5fc3";
                }
                CommomUtils.setText(tv_prarise_users, texts, praiseColor, 0, praiseUsers.length());
            } else {
                ll_praise_user.setVisibility(View.VISIBLE);
                //设置点赞的好友用户
                texts = praiseUsers + "\u7b49" + praiseQty + "\u4eba\u9001\u4e86\u7231\u5fc3";
                CommomUtils.setText(tv_prarise_users, texts, praiseColor, 0, praiseUsers.length());
            }
        }
    }

    /**
     * 弹出复制窗口，可删除时附带删除选项
     */
    private void popDeleteAndCopyDialog(final CommentReply comment, boolean mine) {
        // Copy is always offered, and delete only when mine is true. The comment passed in is the
        // one deleted or copied; currentComment was set by the caller before this dialog opens.
        ActionSheetDialog dialog = new ActionSheetDialog(context).builder()
                .setCancelable(false).setCanceledOnTouchOutside(true);
        if (mine) {
            dialog.addSheetItem("\u5220\u9664", ActionSheetDialog.SheetItemColor.Blue,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            deleteComment(comment);    //删除回复或评论
                        }
                    });
        }

        dialog.addSheetItem("\u590d\u5236", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        String content = comment.getContent();
                        // Copies the item's raw content to the clipboard.
                        CommomUtils.setCopyText(context, content); //将文字复制到剪切板上面
                    }
                });
        dialog.show();
    }

    //删除回复或者评论
    private void deleteComment(final CommentReply commentReply) {
        if (!ConnUtils.isHasNet(context)) {
            ToastUtils.showShotNoInet(context);
        } else {
            // The type is written as '0' followed by the digit, so a comment (1) becomes '01' and
            // a reply (0) becomes '00'.
            final int articleType = commentReply.getArticleType(); //文章类型
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("userArticleID", commentReply.getUserArticleID()); //评论、回复的ID
            params.put("articleType", "0" + articleType);                // 文章类型：评论或回复
            params.put("optor", user.getNorribexID());                        //请求的操作者

            String json = JsonUtils.getJson(params);

            String methodName = "msgdelUserArticle.do";
            String url = JsonUtils.getMsgUrl(methodName, json);

            AsyncHttpClient client = new AsyncHttpClient();
            client.get(url, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        int result = response.getInt("result");
                        if (result == 0) {
                            ToastUtils.showShot(context, "\u5220\u9664\u6210\u529f");
                            // Deleting a comment removes it from the top-level list and lowers the
                            // local count by one. Deleting a reply removes it from
                            // currentComment's replies, so currentComment must be the owner that
                            // the tap handler set.
                            if (articleType == 1) { //删除当前评论
                                commentReplies.remove(commentReply);
                                commentAdapter.setData(commentReplies);
                                article.setCommentQty(article.getCommentQty() - 1);
                                tv_comment_num.setText(new StringBuilder().append(article.getCommentQty()).toString());
                            } else if (articleType == 0) {    //删除回复
                                ArrayList<CommentReply> replys = currentComment.getReplyAll();
                                replys.remove(commentReply);
                                commentAdapter.setData(commentReplies);
                            }

                        } else if (result == -1) {
                            ToastUtils.showShot(context, "\u64cd\u4f5c\u5931\u8d25");
                        } else if (result == -2) {
                            ToastUtils.showShot(context, "\u65e0\u6743\u9650\u5220\u9664");
                        } else if (result == -9) {
                            // -9 opens the re-login prompt. This case exists only here, not in the
                            // whole-post delete.
                            GotoUtils.popReLogin(context, TopicdetailActivity.this.handler);
                        }
                    } catch (Exception e) {
                        System.out.println("\u5220\u9664\u5584\u8a00\u3001\u8bc4\u8bba\u6216\u56de\u590d\u51fa\u9519\uff1a" + e.getMessage());
                    }
                    super.onSuccess(statusCode, headers, response);
                }

            });
        }
    }

    /***
     * 发送消息按钮事件
     */
    private void onsendMessage() {

        // Empty input is rejected locally, and the send button is re-enabled so the user can try
        // again.
        if (TextUtils.isEmpty(ToastUtils.getText(et_message))) {
            tv_send_message.setClickable(true);
            ToastUtils.showShot(context,"\u8f93\u5165\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a");
        } else {
            String content = ToastUtils.getText(et_message);
            if (!ConnUtils.isHasNet(context)) {    //如果没网，恢复发送按钮
                tv_send_message.setClickable(true);
                ToastUtils.showShotNoInet(context);
            } else {
                // sentType freezes the mode at send time. The bar's close callback can reset
                // messageType to 1 before the server answers, so onSuccess swaps sentType in just
                // for optionUserArticleSuccess and then restores the current value. Example: reply
                // sent (0), bar closed (1), success arrives: the reply path runs and messageType
                // ends at 1.
                final int sentType = messageType;
                final AddUserArticle addUserArticle = MyUtils.createAddUserArticle(messageType, article,
                        currentReply, "0", content);             //参数初始化
                MsgConn.optionUserArticle(context, addUserArticle,
                        new OptionArticleListener() {
                            @Override
                            public void onSuccess(int userArticleID, String createDate) {
                                String articleID = userArticleID + "";
                                int shownType = messageType;
                                messageType = sentType;
                                optionUserArticleSuccess(addUserArticle, articleID, createDate);
                                messageType = shownType;
                            }

                            @Override
                            public void onGetResult(JSONObject response) {
                                // The button becomes clickable again here, in onGetResult, not in
                                // onSuccess or onFails.
                                tv_send_message.setClickable(true);
                            }

                            @Override
                            public void onFails(int flag) {
                            }
                        });
            }
        }
    }

    /***
     * 发送消息成功
     */
    private void optionUserArticleSuccess(AddUserArticle addUserArticle, String userArticleID, String createDate) {
        // Builds the new item locally from the sent request and the server's new ID and date
        // instead of reloading the post.
        String content=addUserArticle.content;
        String parentID = addUserArticle.parentID;
        String commentedNorribexID = addUserArticle.commentedNorribexID;
        if (messageType == 1) { //如果是评论的话
            ArticleUtils.deleteArticleEntiy(activity, article);
            int commentQty = article.getCommentQty();
            // The comment count is raised locally before the new comment is added, so the label
            // matches the list length change.
            article.setCommentQty(commentQty + 1);

            String commentedNickName = article.getNickName();
            String nickName = user.getNickName(); //创建者昵称
            String creator = user.getNorribexID(); //创建者
            if (StringUtils.isNull(nickName)) {    //昵称为空的话，就使用用户ID
                nickName = creator;
            }

            // The new comment has type 1, the user's ID, and their nickname (the ID when the
            // nickname is empty). It is added at the end of the top-level list.
            CommentReply comment = new CommentReply(userArticleID,
                    1, creator, nickName,
                    content, parentID, commentedNorribexID,
                    commentedNickName, createDate);
            comment.setHeadImage(user.getHeadImg());
            commentReplies.add(comment);
            commentAdapter.setData(commentReplies);
            tv_comment_num.setText(new StringBuilder().append(article.getCommentQty()).toString());

            CommomUtils.closeKeyboard(activity, et_message);
            et_message.setText("");
            et_message.setHint("\u8bf4\u70b9\u4ec0\u4e48\u5427");
        } else if (messageType == 0) { //如果是回复的话
            ArticleUtils.deleteArticleEntiy(activity, currentReply);
            // The reply goes into currentComment's list, so that field must still point at the
            // comment that owns the reply target.
            ArrayList<CommentReply> replys = currentComment.getReplyAll();

            String nickName = user.getNickName();                //创建者昵称
            String creator = user.getNorribexID();                    //创建者

            if (StringUtils.isNull(nickName)) {    //昵称为空的话，就使用用户ID
                nickName = creator;
            }
            // The commented nickname comes from currentReply, which therefore must still be the
            // reply target when success arrives.
            CommentReply reply = new CommentReply(userArticleID, 0, creator, nickName,
                    content, parentID, commentedNorribexID,
                    currentReply.getCreatorNickName(), createDate);
            //将回复总加到所属评论的回复列表中
            replys.add(reply);
            commentAdapter.setData(commentReplies);

            CommomUtils.closeKeyboard(activity, et_message);
            et_message.setText("");
            et_message.setHint("\u8bf4\u70b9\u4ec0\u4e48\u5427");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the image list on destroy; later code in this class must not assume it is
        // non-null.
        if (articleImageAll != null) {
            articleImageAll.clear();
            articleImageAll = null;
        }
    }

    /** 收藏按钮 **/
    private void addCollect(final String optType) {
        // 'C' collects and 'D' removes. On success the local flag flips, the change is broadcast
        // and a toast is shown; failures are ignored.
        CollectArticleConn.collectArticle(context, article, optType, new GetResultListener() {

            @Override
            public void onSuccess(int userArticleID) {
                if ("C".equals(optType)) {
                    article.setCollect(true);
                    FriendCircleBR.sendUpdateBroadcast(context, article);
                    ToastUtils.showShot(context, "\u6536\u85cf\u6210\u529f");
                } else if ("D".equals(optType)) {
                    article.setCollect(false);
                    FriendCircleBR.sendUpdateBroadcast(context, article);
                    ToastUtils.showShot(context, "\u53d6\u6d88\u6536\u85cf\u6210\u529f");
                }
            }

            @Override
            public void onGetResult(JSONObject object) {
            }

            @Override
            public void onFails(int flag) {

            }
        });
    }

    /*** 弹出操作黑名单的对话框 A=添加黑名单，M=移除黑名单 ***/
    private void popOptionBlackListDialog(final String optType) {
        // The prompt text includes the author's nickname and depends on optType. An unknown code
        // leaves the text empty.
        NormalDialog dialog = new NormalDialog(context);
        String nickName = article.getNickName(); //昵称
        String text = "";
        if ("A".equals(optType)) {
            text = "\u786e\u5b9a\u5c06" + nickName + "\u52a0\u5165\u9ed1\u540d\u5355\u5417\uff1f";
        } else if ("M".equals(optType)) {
            text = "\u786e\u5b9a\u5c06" + nickName + "\u79fb\u9664\u9ed1\u540d\u5355\u5417\uff1f";
        }
        dialog.setTitleText(text);
        dialog.setOnCallBack(new OnNormalCallBack() {

            @Override
            public void onSure() {
                // Confirming runs the blacklist request with the same code; cancel does nothing.
                optionBlackList(optType);    //操作黑名单
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /** 加入或移除黑名单 **/
    private void optionBlackList(final String optType) {
        // The blacklist target is the post creator's ID. On success the local flag flips for 'A'
        // or 'M' and the change is broadcast.
        String norribexID = article.getCreator();
        UserConn.userRelationBlackList(context, norribexID, optType, new GetResultListener() {
            @Override
            public void onSuccess(int userArticleID) {
                //添加黑名单成功
                if ("A".equals(optType)) {
                    ToastUtils.showShot(context, "\u6210\u529f\u52a0\u5165\u9ed1\u540d\u5355\uff01");
                    article.setBlackList(true);
                    FriendCircleBR.sendUpdateBroadcast(context, article);
                } else if ("M".equals(optType)) {    //移除黑名单
                    ToastUtils.showShot(context, "\u6210\u529f\u79fb\u9664\u9ed1\u540d\u5355\uff01");
                    article.setBlackList(false);
                    FriendCircleBR.sendUpdateBroadcast(context, article);
                }
            }

            @Override
            public void onGetResult(JSONObject object) {

            }

            @Override
            public void onFails(int flag) {

            }
        });
    }

    /**
     * 帖子置顶或取消置顶 T=置顶，C=取消置顶
     */
    private void addArticleTop(final String optType) {
        // Only the local pin flag changes on success, with no broadcast. The next menu build reads
        // this flag to pick between pin and unpin.
        MsgConn.setupUserArticleTopSelf(context, userArticleID, optType, new GetResultListener() {

            @Override
            public void onSuccess(int userArticleID) {

                if ("T".equals(optType)) {
                    article.setTop(true);
                } else if ("C".equals(optType)) {
                    article.setTop(false);

                }
            }

            @Override
            public void onGetResult(JSONObject object) {

            }

            @Override
            public void onFails(int flag) {

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for request 1 marks the post as reported and broadcasts it. The reload in
        // the following onResume then fetches the server's report flag again.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:        //举报
                    article.setMalicious(true);    //设置该文章被举报
                    FriendCircleBR.sendUpdateBroadcast(context, article);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
