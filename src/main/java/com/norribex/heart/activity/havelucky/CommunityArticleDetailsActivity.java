/*
 * Shows one community article with its comment thread and lets the viewer praise, comment, reply,
 * delete, copy, collect, share, report, or moderate it depending on their role in the group. The
 * article arrives in the launching intent. onCreate prepares the data, starts the group-role
 * lookup and builds the views. Every onResume then refetches the article detail, writes it into
 * the same Article object and redraws the header and comment list. The fields messageType,
 * currentComment and currentReply are set by the tap and long-press handlers and read later by the
 * send and delete paths, so the comment or reply being answered must be chosen before a message is
 * sent. Successful actions update the local Article first and then notify other screens through
 * FriendCircleBR broadcasts.
 */
package com.norribex.heart.activity.havelucky;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norribex.buddhaheart.activity.BaseActivity;
import com.norribex.buddhaheart.adapter.CommentAdapter;
import com.norribex.buddhaheart.adapter.CommentAdapter.AddReplyListener;
import com.norribex.buddhaheart.adapter.CommentAdapter.OnCommentReplyListener;
import com.norribex.buddhaheart.broadcastreceiver.FriendCircleBR;
import com.norribex.buddhaheart.connection.CollectArticleConn;
import com.norribex.buddhaheart.connection.CommunityConn;
import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.connection.MsgConn;
import com.norribex.buddhaheart.connection.UserConn;
import com.norribex.buddhaheart.customclass.LocalLinkMovementMethod;
import com.norribex.buddhaheart.entiy.AddUserArticle;
import com.norribex.buddhaheart.entiy.Article;
import com.norribex.buddhaheart.entiy.ArticleImage;
import com.norribex.buddhaheart.entiy.CommentReply;
import com.norribex.buddhaheart.entiy.ShareParam.DataType;
import com.norribex.buddhaheart.interfaces.ContainerOnResizeListener;
import com.norribex.buddhaheart.interfaces.ContainerOnResizeListener.OnCloseListener;
import com.norribex.buddhaheart.interfaces.GetGroupInfoListener;
import com.norribex.buddhaheart.interfaces.GetResultListener;
import com.norribex.buddhaheart.interfaces.OnNormalCallBack;
import com.norribex.buddhaheart.interfaces.OptionArticleListener;
import com.norribex.buddhaheart.utils.ArticleUtils;
import com.norribex.buddhaheart.utils.CommomUtils;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.MyImageLoader;
import com.norribex.buddhaheart.utils.ScreenUtil;
import com.norribex.buddhaheart.utils.ShareUtils;
import com.norribex.buddhaheart.utils.SharedConfig;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.ActionSheetDialog;
import com.norribex.buddhaheart.view.ActionSheetDialog.OnSheetItemClickListener;
import com.norribex.buddhaheart.view.ActionSheetDialog.SheetItemColor;
import com.norribex.buddhaheart.view.CircleImageView;
import com.norribex.buddhaheart.view.LevelTextAndImageView;
import com.norribex.buddhaheart.view.MessageHintDialog;
import com.norribex.buddhaheart.view.MessageHintDialog.OnCallBack;
import com.norribex.buddhaheart.view.NormalDialog;
import com.norribex.buddhaheart.widget.NineGridView;
import com.norribex.buddhaheart.widget.NineGridView.OnItemsClickListener;
import com.norribex.buddhaheart.widget.ResizeRelativeLayout;
import com.norribex.foyue.R;
import com.norribex.ptx.dialog.AnnounceDialog;
import com.norribex.ptx.dialog.VisitorRegistorDialog;
import com.norribex.ptx.entiy.GroupInfo;
import com.norribex.ptx.utils.MyUtils;
import com.norribex.ptx.utils.StatusBarCompat;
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

/**
 * The user object read throughout, for the signed-in member's ID, secret key, nickname and head
 * image, is not declared here and is inherited from BaseActivity.
 */
public class CommunityArticleDetailsActivity extends BaseActivity {

    private Activity activity;
    private Context context;
    private FrameLayout fl_right_menu;
    private ListView lv_reply;
    private TextView tv_create_date;
    private TextView tv_content;
    private CircleImageView iv_head_image;
    private TextView tv_nickName;
    private NineGridView iv_more_photo;
    private SimpleDraweeView iv_one_image;
    private LinearLayout ll_praise_user;
    private TextView tv_praise_num;
    private TextView tv_comment_num;
    private TextView tv_share_num;
    private ImageView iv_praise;
    /**
     * Main-thread handler used to delay the finish after deleting the article, and passed to
     * GotoUtils.popReLogin when a delete reports result -9.
     */
    private Handler handler = new Handler();
    /**
     * Top-level comments, each holding its own replies in getReplyAll(). The detail query clears
     * and refills this same list instance, and every later change hands it back to the adapter
     * through setData. Adapter callbacks index into it with their commentPosition, so its order
     * must match what the adapter shows.
     */
    private ArrayList<CommentReply> commentReplies = new ArrayList<CommentReply>();
    /**
     * Copied from the intent's article. The detail query and the top, announce and essence
     * requests use it as their key.
     */
    private String userArticleID;
    /**
     * The intent's Article, mutated in place by the detail query and by every successful action,
     * and then broadcast so other screens can pick up the change.
     */
    private Article article;
    /**
     * The top-level comment last tapped or long-pressed. Sending a reply and deleting a reply both
     * work on its reply list, so it has to be set by an adapter callback before either happens.
     */
    private CommentReply currentComment;
    private CommentAdapter commentAdapter;
    /**
     * 1 means the next sent message is a top-level comment on the article; 0 means it is a reply
     * to currentReply. The reply handlers set it to 0, and onComment and the keyboard-close
     * listener set it back to 1.
     */
    private int messageType = 1;
    private RelativeLayout rl_message;
    private TextView tv_send_message;
    private EditText et_message;
    /**
     * The comment or reply being answered while messageType is 0; it is passed to
     * MyUtils.createAddUserArticle and supplies the replied-to nickname.
     */
    private CommentReply currentReply;
    /**
     * Intent flag, false when absent. When true, the header is drawn from the intent's article
     * straight away in initView, and the detail query leaves articleImageAll as it came instead of
     * rebuilding it from the response.
     */
    private boolean isLoad;
    private String groupName;
    private ShareUtils shareUtils;
    /**
     * Images shown in the header and passed to the photo viewer with the tapped position. When
     * isLoad is false, the detail query rebuilds this list from the comma-separated articleAtt
     * field.
     */
    private ArrayList<ArticleImage> articleImageAll;
    private DisplayImageOptions options;
    private TextView tv_prarise_users;
    private LevelTextAndImageView tv_level;
    private ImageLoader imageLoader;
    private LinearLayout ll_reply_topic;
    private FrameLayout fl_theme_share;
    private TextView tv_theme_name;
    private ContainerOnResizeListener onResizeListener;
    /**
     * Role in the article's group, 0 until getRoleType's callback sets it. A value of 0 blocks
     * replying, praising and commenting. Values 1 and 2 get the moderation items in onRightMenu, 9
     * gets the member items, and any other value makes onRightMenu show nothing.
     */
    private int roleType = 0;
    private TextView tv_group_name;
    private ImageView iv_announce;
    private ImageView iv_essense;
    private LightView lightview;

    /**
     * initBaseData reads the intent and starts the group-role request before initView looks up the
     * views. That request's callback touches fl_right_menu, rl_message and ll_reply_topic, which
     * only initView and initMessageLayout assign.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarPurpleColor(this);
        setContentView(R.layout.community_article_details);
        initBaseData();
        initView();
    }



    /**
     * Public with a single View parameter, the signature a layout android:onClick handler needs;
     * nothing in this class calls it.
     */
    public void onBack(View v) {
        finish();
    }

    /**
     * Same View-parameter signature as onBack; it only forwards to shareArticle.
     */
    public void onShare(View v) {
        shareArticle();
    }

    /**
     * 右上角菜单
     */
    public void onRightMenu(View v) {
        // Nothing is shown when the intent carried no article. The sheet's items are then chosen
        // by roleType, and within that by article state, so each toggle offers the opposite of the
        // current value.
        if (article != null) {
            boolean isCollect = article.isCollect();
            // Roles 1 and 2 get top, announce and essence toggles before the share, collect and
            // delete items. Each toggle only opens a confirmation, and state changes only after
            // the server accepts.
            if (roleType == 1 || roleType == 2) {

                // The sheet can be cancelled by the back key or by touching outside it; items
                // appear in the order they are added.
                ActionSheetDialog dialog = new ActionSheetDialog(context).builder().setCancelable(true).setCanceledOnTouchOutside(true);
                if (article.isTop()) {
                    dialog.addSheetItem("取消置顶", SheetItemColor.Blue, new OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            popTopDialog("N");
                        }
                    });
                } else {
                    dialog.addSheetItem("置顶", SheetItemColor.Blue, new OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            popTopDialog("Y");
                        }
                    });
                }
                if (article.isAnnounce()) {
                    dialog.addSheetItem("取消公告", SheetItemColor.Blue, new OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            popAnnounceDialog("N");
                        }
                    });
                } else {
                    dialog.addSheetItem("设为公告", SheetItemColor.Blue, new OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            popAnnounceDialog("Y");
                        }
                    });
                }
                if (article.isEssence()) {
                    dialog.addSheetItem("取消精华", SheetItemColor.Blue, new OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            popEssenseDialog("N");
                        }
                    });
                } else {
                    dialog.addSheetItem("设为精华", SheetItemColor.Blue, new OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            popEssenseDialog("Y");
                        }
                    });
                }

                dialog.addSheetItem("分享到", SheetItemColor.Blue, new OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        shareArticle();
                    }
                });

                // Collect and uncollect go through addCollect with "C" or "D". The uncollect item
                // is drawn in red.
                if (isCollect) {
                    dialog.addSheetItem("取消收藏", SheetItemColor.Red, new OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            addCollect("D");
                        }
                    });
                } else {
                    dialog.addSheetItem("收藏", SheetItemColor.Blue, new OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            addCollect("C");
                        }
                    });
                }
                dialog.addSheetItem("删除", SheetItemColor.Blue, new OnSheetItemClickListener() {

                    @Override
                    public void onClick(int which) {
                        onDetele();
                    }
                });
                dialog.show();
            } else if (roleType == 9) {
                // The author may delete their own article but has no report item.
                boolean isMine = article.isMine();
                if (isMine) {
                    ActionSheetDialog dialog = new ActionSheetDialog(context).builder().setCancelable(true)
                            .setCanceledOnTouchOutside(true);
                    dialog.addSheetItem("分享到", SheetItemColor.Blue, new OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            shareArticle();
                        }
                    });
                    if (isCollect) {
                        dialog.addSheetItem("取消收藏", SheetItemColor.Red, new OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                addCollect("D");
                            }
                        });
                    } else {
                        dialog.addSheetItem("收藏", SheetItemColor.Blue, new OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                addCollect("C");
                            }
                        });
                    }
                    dialog.addSheetItem("删除", SheetItemColor.Blue, new OnSheetItemClickListener() {

                        @Override
                        public void onClick(int which) {
                            onDetele();
                        }
                    });
                    dialog.show();
                } else {
                    // A non-author with role 9 gets share, collect and report. The collect and
                    // report items first check for a visitor login and open the registration
                    // dialog instead.
                    ActionSheetDialog dialog = new ActionSheetDialog(context).builder().setCancelable(true)
                            .setCanceledOnTouchOutside(true);
                    dialog.addSheetItem("分享到", SheetItemColor.Blue, new OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            shareArticle();
                        }
                    });
                    if (isCollect) {
                        dialog.addSheetItem("取消收藏", SheetItemColor.Red, new OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                addCollect("D");
                            }
                        });
                    } else {
                        dialog.addSheetItem("收藏", SheetItemColor.Blue, new OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                boolean visitorLogin = MyUtils.isVisitorLogin(context);
                                if (visitorLogin) {
                                    new VisitorRegistorDialog(context);
                                } else {
                                    addCollect("C");
                                }
                            }
                        });
                    }

                    // Once the article is marked as reported, the item stays in the sheet only as
                    // a label; its click does nothing.
                    if (article.isMalicious()) {
                        dialog.addSheetItem("已举报", SheetItemColor.Red, new OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {

                            }
                        });
                    } else {
                        dialog.addSheetItem("举报", SheetItemColor.Blue, new OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                boolean visitorLogin = MyUtils.isVisitorLogin(context);
                                if (visitorLogin) {
                                    new VisitorRegistorDialog(context);
                                } else {
                                    onReport();
                                }
                            }
                        });

                    }
                    dialog.show();
                }
            }
        }
    }

    /**
     * Runs before initView, so it may use only the intent and non-view state. It ends by starting
     * the role lookup.
     */
    private void initBaseData() {
        context = this;
        activity = this;
        shareUtils = new ShareUtils(context);
        imageLoader = ImageLoader.getInstance();
        // The head-image options fall back to the default user photo both for an empty URI and for
        // a failed load.
        options = MyImageLoader.getBuilder().showImageForEmptyUri(R.drawable.default_user_head_photo)
                .showImageOnFail(R.drawable.default_user_head_photo).build();
        Intent intent = getIntent();
        // When isLoad is absent it defaults to false, and the header then waits for the first
        // detail query.
        isLoad = intent.getBooleanExtra("isLoad", false);
        article = (Article) intent.getSerializableExtra("article");
        // If the intent has no article, groupName, userArticleID and articleImageAll stay null.
        if (article != null) {
            groupName = article.getGroupName();
            userArticleID = article.getUserArticleID();
            articleImageAll = article.getArticleImageAll();
        }
        getRoleType();
    }

    /**
     * Builds the list header from a separate layout inflated with no parent, so the article body
     * scrolls together with the comments.
     */
    private void initView() {
        tv_group_name = (TextView) findViewById(R.id.tv_group_name_topic_details);
        fl_right_menu = (FrameLayout) findViewById(R.id.fl_right_menu_group_article_detail);

        View headView = LayoutInflater.from(context).inflate(R.layout.article_community_details_head_view, null);

        tv_create_date = (TextView) headView.findViewById(R.id.tv_create_date_article_details);

        tv_content = (TextView) headView.findViewById(R.id.tv_content_topic_details);
        iv_head_image = (CircleImageView) headView.findViewById(R.id.iv_head_image_article_details);
        lightview = (LightView) headView.findViewById(R.id.lightview_article_details);

        tv_nickName = (TextView) headView.findViewById(R.id.tv_nickName_article_details);
        tv_level = (LevelTextAndImageView) headView.findViewById(R.id.tv_level_article_details);
        iv_more_photo = (NineGridView) headView.findViewById(R.id.iv_more_photo_topic_details);
        iv_one_image = (SimpleDraweeView) headView.findViewById(R.id.iv_one_image_topic_details);
        fl_theme_share = (FrameLayout) headView.findViewById(R.id.fl_theme_share_article_details);
        tv_theme_name = (TextView) headView.findViewById(R.id.tv_theme_name_theme_share_part);
        ll_praise_user = (LinearLayout) headView.findViewById(R.id.ll_praise_user_topic_details);
        iv_praise = (ImageView) headView.findViewById(R.id.iv_praise_topic_details);
        tv_share_num = (TextView) headView.findViewById(R.id.tv_share_num_topic_details);
        tv_praise_num = (TextView) headView.findViewById(R.id.tv_praise_num_topic_details);
        tv_comment_num = (TextView) headView.findViewById(R.id.tv_comment_num_topic_details);
        tv_prarise_users = (TextView) headView.findViewById(R.id.tv_prarise_users_topic_details);

        iv_announce = (ImageView) headView.findViewById(R.id.iv_announce_community_article_details);
        iv_essense = (ImageView) headView.findViewById(R.id.iv_essense_community_article_details);

        lv_reply = (ListView) findViewById(R.id.lv_reply_topic_detail);
        // addHeaderView is called before setAdapter, the order ListView required before API 19.
        lv_reply.addHeaderView(headView);
        commentAdapter = new CommentAdapter(context);
        lv_reply.setAdapter(commentAdapter);
        // The first listener handles taps and long presses on replies nested under a comment; the
        // second one below handles the top-level comments themselves.
        commentAdapter.setAddReplyListener(new AddReplyListener() {

            @Override
            public void onReply(View view, int commentPosition, CommentReply commentReply, int replyPosition) {
                // Non-members only get a toast. Members tapping their own reply get the
                // delete/copy sheet instead of replying to themselves.
                if (roleType == 0) {
                    ToastUtils.showShot(context, "不是社区成员不能回复！");
                } else {
                    // currentComment is the parent of the tapped reply, taken by position from
                    // commentReplies, so a reply sent or deleted later lands in that parent's
                    // reply list.
                    currentComment = commentReplies.get(commentPosition);
                    String creator = commentReply.getCreator();
                    if (user.getNorribexID().equals(creator)) {
                        popDeleteAndCopyDialog(commentReply);
                    } else {
                        String nickname = commentReply.getCreatorNickName();
                        // Puts the editor into reply mode: the hint names the person being
                        // answered, messageType becomes 0, and the tapped view and reply go to the
                        // resize listener.
                        et_message.setHint("回复" + nickname + "：");
                        currentReply = commentReply;
                        messageType = 0;
                        onResizeListener.onSetPosition(view, currentReply);
                    }
                }

            }

            @Override
            public void onLongPress(View view, int commentPosition, CommentReply commentReply, int replyPosition) {
                if (roleType != 0) {
                    String creator = article.getCreator();
                    currentComment = commentReplies.get(commentPosition);
                    if (user.getNorribexID().equals(creator)) {
                        popDeleteAndCopyDialog(commentReply);
                    } else {
                        String commentCreator = commentReply.getCreator();
                        if (user.getNorribexID().equals(commentCreator)) {
                            popDeleteAndCopyDialog(commentReply);
                        } else {
                            // 除自己创建的文章及自己发布的评论或回复，都只能复制
                            popCopyDialog(commentReply);
                        }
                    }
                }
            }
        });

        commentAdapter.setOnCommentReplyListener(new OnCommentReplyListener() {

            @Override
            public void onReply(View view, CommentReply comment, int commentPosition) {
                if (roleType == 0) {
                    ToastUtils.showShot(context, "不是社区成员不能回复！");
                } else {
                    currentComment = comment;
                    String creator = comment.getCreator();
                    if (user.getNorribexID().equals(creator)) {
                        popDeleteAndCopyDialog(comment);
                    } else {
                        String nickname = comment.getCreatorNickName();
                        et_message.setHint("回复" + nickname + "：");
                        messageType = 0;
                        currentReply = comment;
                        onResizeListener.onSetPosition(view, currentReply);
                    }
                }
            }

            @Override
            public void onLongPress(View view, CommentReply comment, int commentPosition) {
                if (roleType != 0) {
                    currentComment = comment;
                    String creator = article.getCreator();
                    if (user.getNorribexID().equals(creator)) {
                        popDeleteAndCopyDialog(comment);
                    } else {
                        String commentCreator = comment.getCreator();
                        if (user.getNorribexID().equals(commentCreator)) {
                            popDeleteAndCopyDialog(comment);
                        } else {
                            // 除自己创建的文章及自己发布的评论或回复，都只能复制
                            popCopyDialog(comment);
                        }
                    }
                }
            }

        });

        // Opens the author's profile only when CommomUtils.closeSoft returns false for the editor.
        // The image click handlers below follow the same rule.
        iv_head_image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean closeSoft = CommomUtils.closeSoft(context, et_message);
                if (!closeSoft) {
                    String norribexID = article.getCreator();
                    GotoUtils.gotoPersonMainPage(activity, norribexID);
                }
            }
        });
        // With a fully loaded intent article, the header is filled right away; otherwise it stays
        // empty until the detail query calls initJieMianData.
        if (isLoad) {
            initJieMianData();
        }
        initMessageLayout();

        // Passes the tapped grid position so the viewer opens on that picture.
        iv_more_photo.setOnItemsClickListener(new OnItemsClickListener() {

            @Override
            public void onItemsClick(int position) {
                boolean closeSoft = CommomUtils.closeSoft(context, et_message);
                if (!closeSoft) {
                    GotoUtils.lookPhotoDetails(activity, articleImageAll, position);
                }
            }
        });

        // A single picture is always index 0 of articleImageAll.
        iv_one_image.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean closeSoft = CommomUtils.closeSoft(context, et_message);
                if (!closeSoft) {
                    GotoUtils.lookPhotoDetails(activity, articleImageAll, 0);
                }
            }
        });

        // Shows the group name from the intent; initJieMianData writes it again after each
        // refresh.
        tv_group_name.setText(groupName);
        // Uses article.themeActID, which the detail query fills from the response's parentID.
        fl_theme_share.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (article != null) {
                    GotoUtils.gotoThemeAct(context, article.themeActID, article.getTitle());
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        queryArticleDetail();
    }

    /**
     * Wires the bottom input bar. It runs after lv_reply and commentAdapter exist, because the
     * resize listener and the adapter both receive references from here.
     */
    private void initMessageLayout() {
        ll_reply_topic = (LinearLayout) findViewById(R.id.ll_reply_topic_detail);
        ResizeRelativeLayout rootView = (ResizeRelativeLayout) findViewById(R.id.rootView_topic_details);
        rl_message = (RelativeLayout) findViewById(R.id.rl_message_topic_details);
        tv_send_message = (TextView) findViewById(R.id.tv_send_message_topic_details);
        et_message = (EditText) findViewById(R.id.et_message_topic_details);
        tv_send_message = (TextView) findViewById(R.id.tv_send_message_topic_details);
        tv_send_message.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Visitor logins get the registration dialog and never reach onsendMessage, so the
                // send button stays clickable for them.
                boolean visitorLogin = MyUtils.isVisitorLogin(context);
                if (visitorLogin) {
                    new VisitorRegistorDialog(context);
                } else {
                    // 发送期间禁止重复点击，失败时由 onsendMessage 恢复
                    tv_send_message.setClickable(false);
                    onsendMessage();
                }
            }
        });

        // The resize listener is given the message bar, the list and the editor, and is attached
        // to the root layout so it hears size changes.
        onResizeListener = new ContainerOnResizeListener(this, rl_message, lv_reply, et_message);
        onResizeListener.setFlag(true);
        rootView.setOnResizeListener(onResizeListener);
        onResizeListener.setOnCloseListener(new OnCloseListener() {

            // When the listener reports closing, the editor returns to top-level comment mode with
            // the default hint, and its tag is reset to false.
            @Override
            public void onClose() {
                messageType = 1;
                et_message.setHint("说点什么吧");
                et_message.setTag(false);
            }
        });

        // Closes the keyboard on any touch of the list. Returning false lets the list still scroll
        // and deliver item clicks.
        lv_reply.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CommomUtils.closeKeyboard(activity, et_message);
                return false;
            }
        });

        // The adapter gets the same editor and resize listener, so taps inside comment rows can
        // drive the input bar too.
        commentAdapter.setEt_message(et_message);
        commentAdapter.setOnResizeListener(onResizeListener);
    }

    /**
     * Copies the article's fields into the header views. It reads article without a null check, so
     * it must only be called once article is known to be present.
     */
    private void initJieMianData() {
        // Marks the article as the viewer's own, which onRightMenu reads for role 9. The flag is
        // only ever set to true here, never cleared.
        if (article.getCreator().equals(user.getNorribexID())) {
            article.setMine(true);
        }
        String title = article.getTitle();
        // The theme banner shows only when the article has a title, and that title is the theme
        // name.
        if (StringUtils.isNull(title)) {
            fl_theme_share.setVisibility(View.GONE);
        } else {
            fl_theme_share.setVisibility(View.VISIBLE);
            tv_theme_name.setText(title);
        }
        String creator = article.getCreator();
        String nickName = article.getNickName();
        // An empty nickname falls back to the creator ID, the same rule the detail query applies.
        if (StringUtils.isNull(nickName)) {
            nickName = creator;
        }
        tv_nickName.setText(nickName);
        String headImg = article.getHeadImg();

        // The level is drawn twice: as the head-image border level and, together with
        // integralTotal, as the grade text.
        int level = article.getLevel();
        iv_head_image.setLevel(level);
        iv_head_image.setBorderWidth(3);
        imageLoader.displayImage(headImg, iv_head_image, options);
        String createDate = article.getCreateDate();
        tv_create_date.setText(createDate);
        tv_level.setGradeText(level, article.integralTotal);
        // The instance is not kept, so whatever it sets up on tv_content happens inside its
        // constructor.
        new LocalLinkMovementMethod(context, article, tv_content);// 点击链接会跳转
        // The same padding of 40 goes to the grid and to CommomUtils.handlerOneImage, so both
        // image layouts size against one width.
        int paddingWidth = 40;
        iv_more_photo.setPaddingWidth(paddingWidth);
        // No images hides both image views. Exactly one uses the single large image view. Two or
        // more use the nine-grid; for example, three images show the grid and hide the single
        // view.
        if (articleImageAll == null || articleImageAll.size() == 0) {
            iv_more_photo.setVisibility(View.GONE);
            iv_one_image.setVisibility(View.GONE);
        } else if (articleImageAll.size() == 1) {
            iv_more_photo.setVisibility(View.GONE);
            iv_one_image.setVisibility(View.VISIBLE);
            CommomUtils.handlerOneImage(context, iv_one_image, articleImageAll.get(0), paddingWidth);
        } else {
            iv_more_photo.setVisibility(View.VISIBLE);
            iv_one_image.setVisibility(View.GONE);
            iv_more_photo.setImagesData(articleImageAll);
        }

        setPraiseText();
        int commentQty = article.getCommentQty();
        // A comment count of 0 leaves the text untouched, keeping whatever the layout or an
        // earlier call set.
        if (commentQty > 0) {
            tv_comment_num.setText(commentQty + "");
        }
        int shareQty = article.getShareQty();
        // A share count of 0 shows a share label instead of a number.
        if (shareQty > 0) {
            tv_share_num.setText(shareQty + "");
        } else {
            tv_share_num.setText("分享");
        }
        // The announcement and essence badges follow the article flags, which the detail query and
        // the moderation actions keep up to date.
        boolean announce = article.isAnnounce();
        boolean essence = article.isEssence();
        if (announce) {
            iv_announce.setVisibility(View.VISIBLE);
        } else {
            iv_announce.setVisibility(View.GONE);
        }
        if (essence) {
            iv_essense.setVisibility(View.VISIBLE);
        } else {
            iv_essense.setVisibility(View.GONE);
        }
        groupName = article.getGroupName();
        tv_group_name.setText(groupName);
        // The light count comes from the detail response's lampQty.
        lightview.setLightNum(article.lampQty);
    }

    /**
     * Updates the praise icon and count only; the names line is drawn by setPraiseTextView. A
     * count of 0 leaves the number text unchanged.
     */
    private void setPraiseText() {
        boolean ifPraise = article.isIfPraise();
        if (ifPraise) {
            iv_praise.setImageResource(R.drawable.praise);
        } else {
            iv_praise.setImageResource(R.drawable.no_praise);
        }
        int praiseQty = article.getPraiseQty();
        if (praiseQty > 0) {
            tv_praise_num.setText(praiseQty + "");
        }
    }

    /**
     * Prepends the viewer's nickname to the stored names after a praise. addUserArticlePraise
     * increments the count first, so for example a count that was 2 is now 3, and "A,B" becomes
     * "Me,A,B". When the new count is 1, the names are just the viewer's.
     */
    private void setPraiseUser() {
        String praiseUsers = article.getPraiseUsers();
        String mineNickName = CommomUtils.getMineNickName();
        int praiseQty = article.getPraiseQty();
        if (praiseQty == 0) {
            praiseUsers = mineNickName;
        } else if (praiseQty > 0) {
            if (praiseQty == 1) {
                praiseUsers = mineNickName;
            } else {
                praiseUsers = mineNickName + "," + praiseUsers;
            }
        }

        article.setPraiseUsers(praiseUsers);
        setPraiseTextView();
    }

    /**
     * Checks run in order: visitor login, non-member, closeSoft, then an existing praise. Only an
     * article not yet praised reaches the server call.
     */
    public void onPraise(View v) {
        boolean visitorLogin = MyUtils.isVisitorLogin(context);
        if (visitorLogin) {
            new VisitorRegistorDialog(context);
        } else if (roleType == 0) {
            ToastUtils.showShot(context, "您不是社区成员！");
        } else {
            boolean closeSoft = CommomUtils.closeSoft(context, et_message);
            if (!closeSoft) {
                boolean ifPraise = article.isIfPraise();
                if (ifPraise) {
                    ToastUtils.showShot(context, "您已经点赞过了");
                } else {
                    addUserArticlePraise();
                }
            }
        }

    }

    /**
     * Switches the editor back to top-level comment mode and passes the list and article to the
     * resize listener. The null check covers a call made before initMessageLayout.
     */
    public void onComment(View v) {
        boolean visitorLogin = MyUtils.isVisitorLogin(context);
        if (visitorLogin) {
            new VisitorRegistorDialog(context);
        } else if (roleType == 0) {
            ToastUtils.showShot(context, "您不是社区成员！");
        } else {
            boolean closeSoft = CommomUtils.closeSoft(context, et_message);
            if (!closeSoft) {
                messageType = 1;
                et_message.setHint("说点什么吧");
                if (onResizeListener != null) {
                    onResizeListener.onSetPosition(lv_reply, article);
                }
            }
        }

    }

    /**
     * Starts the report screen for this article with request code 1. The next onResume refetch
     * brings back the updated isMalicious flag.
     */
    private void popReportDialog() {
        boolean closeSoft = CommomUtils.closeSoft(context, et_message);
        if (!closeSoft) {
            Intent intent = new Intent(context, ReportActivity.class);
            intent.putExtra("optType", ReportActivity.REPORT_ARTICLE);
            intent.putExtra("optObjectID", article.getUserArticleID());
            intent.putExtra("article", article);
            startActivityForResult(intent, 1);
        }
    }

    // 查询帖子明细
    private void queryArticleDetail() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("secretKey", user.getSecretKey());
        map.put("userArticleID", userArticleID);
        map.put("loginNorribexID", user.getNorribexID());
        String json = JsonUtils.getJson(map);
        String methodName = "ptxQueryGroupUserArticleByID.do";
        String targetUrl = JsonUtils.getPtxUrl(methodName, json);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(targetUrl, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int result = response.getInt("result");
                    if (result == 0) {
                        String title = response.getString("title");
                        String themeID = response.getString("parentID");
                        String articleCreatorID = response.getString("creator");
                        String articleCreatorNickName = response.getString("nickName");
                        String isMalicious = response.getString("isMalicious");
                        String praiseUsers = response.getString("praiseUsers");
                        String articleContent = response.getString("content");
                        String groupName = response.getString("groupName");
                        String articleCreatorHeadImg = response.getString("headImg");
                        String ifPraise = response.getString("ifPraise");
                        String articleCreateDate = response.getString("createDate");
                        int praiseQty = response.getInt("praiseQty");
                        int commentQty = response.getInt("commentQty");
                        int shareQty = response.getInt("shareQty");
                        int integralTotal = response.getInt("integralTotal");
                        int lampQty = response.getInt("lampQty");
                        // Counts how many of the three merit flags are "Y"; for example meritFlag
                        // "Y", goodWorkMeritFlag "N" and lampMeritFlag "Y" give 2.
                        int count = 0;

                        String collected = response.getString("isCollected");
                        String meritFlag = response.getString("meritFlag");
                        String goodWorkMeritFlag = response.getString("goodWorkMeritFlag");
                        String lampMeritFlag = response.getString("lampMeritFlag");
                        int topFlag = response.getInt("topFlag");
                        String announcement = response.getString("isAnnouncement");
                        String essence = response.getString("isEssence");
                        boolean isCollect = StringUtils.YToTrue(collected);
                        boolean isMeritFlag = StringUtils.YToTrue(meritFlag);
                        boolean isGoodWorkMeritFlag = StringUtils.YToTrue(goodWorkMeritFlag);
                        boolean isLampMeritFlag = StringUtils.YToTrue(lampMeritFlag);
                        boolean isAnnounce = StringUtils.YToTrue(announcement);
                        boolean isEssence = StringUtils.YToTrue(essence);
                        if ("Y".equals(meritFlag)) {
                            count++;
                        }
                        if ("Y".equals(goodWorkMeritFlag)) {
                            count++;
                        }

                        if ("Y".equals(lampMeritFlag)) {
                            count++;
                        }
                        boolean isTopFlag = false;
                        // Any positive topFlag counts as pinned, and 0 or below as not pinned.
                        if (topFlag > 0) {
                            isTopFlag = true;
                        }
                        // userLevel is optional. When it is missing, the level already on the
                        // article is kept, whereas a missing required key throws JSONException and
                        // ends the whole update in the catch.
                        if (response.has("userLevel")) {
                            int userLevel = response.getInt("userLevel");
                            article.setLevel(userLevel);
                        }

                        article.integralTotal = integralTotal;
                        article.setTitle(title);
                        article.themeActID = themeID;
                        article.lampQty = lampQty;
                        article.setCollect(isCollect);
                        article.setMeritFlag(isMeritFlag);
                        article.setGoodWorkMeritFlag(isGoodWorkMeritFlag);
                        article.setMeritMemberCount(count);
                        article.setTop(isTopFlag);
                        article.setLampMeritFlag(isLampMeritFlag);
                        article.setAnnounce(isAnnounce);
                        article.setEssence(isEssence);
                        article.setGroupName(groupName);
                        article.setShareQty(shareQty);
                        article.setCommentQty(commentQty);
                        article.setPraiseQty(praiseQty);
                        article.setIfPraise(StringUtils.YToTrue(ifPraise));
                        article.setContent(articleContent);
                        article.setCreator(articleCreatorID);
                        article.setHeadImg(articleCreatorHeadImg);
                        if (StringUtils.isNull(articleCreatorNickName)) {
                            articleCreatorNickName = articleCreatorID;
                        }
                        article.setNickName(articleCreatorNickName);
                        article.setCreateDate(articleCreateDate);
                        boolean Malicious = StringUtils.YToTrue(isMalicious);
                        // The response key is spelled "commets", and the code must use that
                        // spelling.
                        JSONArray commets = response.getJSONArray("commets");
                        ArrayList<CommentReply> commentAll = new ArrayList<CommentReply>();
                        ArrayList<CommentReply> replyAll = new ArrayList<CommentReply>();
                        // Each entry becomes a CommentReply. articleType 1 goes to the comment
                        // list and 0 to the reply list; entries of any other type are dropped.
                        for (int i = 0; i < commets.length(); i++) {
                            JSONObject jsonObject = commets.getJSONObject(i);
                            String userArticleID = jsonObject.getString("userArticleID");
                            String headImg = jsonObject.getString("headImg");
                            String creator = jsonObject.getString("creator");
                            String content = jsonObject.getString("content");
                            String nickName = jsonObject.getString("nickName");
                            String commentedNorribexID = jsonObject.getString("commentedNorribexID");
                            String createDate = jsonObject.getString("createDate");
                            String commentedNickName = jsonObject.getString("commentedNickName");
                            String parentID = jsonObject.getString("parentID");
                            int articleType = jsonObject.getInt("articleType");
                            // A missing nickname falls back to the norribexID, so a name is always
                            // shown.
                            if (StringUtils.isNull(nickName)) {
                                nickName = creator;
                            }
                            // The replied-to nickname falls back to its ID, just as the author
                            // nickname does.
                            if (StringUtils.isNull(commentedNickName)) {
                                commentedNickName = commentedNorribexID;
                            }
                            CommentReply commentReply = new CommentReply(userArticleID, articleType, creator, nickName,
                                    content, parentID, commentedNorribexID, commentedNickName, createDate);
                            commentReply.setHeadImage(headImg);
                            if (articleType == 1) {
                                commentAll.add(commentReply);
                            } else if (articleType == 0) {
                                replyAll.add(commentReply);
                            }
                        }
                        // Both lists are passed to CommomUtils.getCommentAll, and its return value
                        // becomes the comment list that the adapter shows.
                        commentAll = CommomUtils.getCommentAll(commentAll, replyAll);
                        // Clearing and refilling, instead of replacing the reference, keeps
                        // commentReplies the same list that the adapter and the positions from its
                        // callbacks refer to.
                        commentReplies.clear();
                        commentReplies.addAll(commentAll);

                        article.setMalicious(Malicious);
                        article.setPraiseUsers(praiseUsers);
                        setPraiseTextView();

                        // With isLoad the intent's images are kept. Otherwise the list is reused
                        // or created and refilled from articleAtt.
                        if (!isLoad) {
                            if (articleImageAll == null) {
                                articleImageAll = new ArrayList<ArticleImage>();
                            } else {
                                articleImageAll.clear();
                            }
                            String articleAtt = response.getString("articleAtt");
                            // An empty articleAtt adds no images. Otherwise each comma-separated
                            // piece becomes one ArticleImage; for example "a.jpg,b.jpg" gives two.
                            if (!"".equals(articleAtt)) {
                                String[] str = articleAtt.split(",");
                                for (int j = 0; j < str.length; j++) {
                                    ArticleImage image = new ArticleImage(str[j]);
                                    articleImageAll.add(image);
                                }
                            }
                        }
                        // The comment list is set before initJieMianData redraws the header from
                        // the now updated article.
                        commentAdapter.setData(commentReplies);
                        initJieMianData();
                    }
                } catch (Exception e) {
                    System.out.println("帖子明细及相应回复出错：" + e.getMessage());
                }
                super.onSuccess(statusCode, headers, response);
            }
        });
    }

    /**
     * Without a network it only shows the no-network toast. On success the count and flag are
     * changed locally instead of being refetched, and the update is broadcast.
     */
    private void addUserArticlePraise() {
        boolean hasNet = ConnUtils.isHasNet(context);
        if (!hasNet) {
            ToastUtils.showShotNoInet(context);
        } else {

            String groupID = article.getGroupID();
            MsgConn.addArticlePraise(context, article, groupID, new GetResultListener() {

                @Override
                public void onSuccess(int result) {
                    int praiseQty = article.getPraiseQty();
                    article.setPraiseQty(praiseQty + 1);
                    article.setIfPraise(true);
                    // setPraiseText goes first so the icon and number change. setPraiseUser
                    // depends on the count that was just incremented.
                    setPraiseText();
                    setPraiseUser();
                    FriendCircleBR.sendUpdateBroadcast(context, article);
                }

                @Override
                public void onGetResult(JSONObject response) {

                }

                @Override
                public void onFails(int result) {

                }
            });
        }
    }

    /**
     * Deletes the article itself, sending its own ID with type "02". On success the screen closes
     * after a broadcast.
     */
    private void deleteComment() {
        boolean hasNet = ConnUtils.isHasNet(context);
        if (!hasNet) {
            ToastUtils.showShotNoInet(context);
        } else {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("userArticleID", article.getUserArticleID());
            map.put("articleType", "02");
            map.put("optor", user.getNorribexID());
            String json = JsonUtils.getJson(map);
            String methodName = "msgdelUserArticle.do";
            String targetUrl = JsonUtils.getMsgUrl(methodName, json);
            AsyncHttpClient client = new AsyncHttpClient();
            client.get(targetUrl, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        int result = response.getInt("result");
                        if (result == 0) {
                            ToastUtils.showShot(context, "删除成功");
                            // Waits 500 ms so the success toast shows before the delete broadcast
                            // and finish.
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    FriendCircleBR.sendDeleteBroadcast(context, article);
                                    finish();
                                }
                            }, 500);
                        } else if (result == -1) {
                            ToastUtils.showShot(context, "操作失败");
                        } else if (result == -2) {
                            ToastUtils.showShot(context, "无权限删除");
                        }
                    } catch (Exception e) {
                        System.out.println("删除善言出错：" + e.getMessage());
                    }
                    super.onSuccess(statusCode, headers, response);
                }
            });
        }
    }

    /**
     * A count of 0 hides the names row. From 1 to 20 the text is names plus count, for example
     * "A,B" and 2 give "A,B2人送了爱心". Above 20, and for negative counts, a "等" form is used. The
     * span passed to CommomUtils.setText always runs from 0 to the length of the names, so only
     * the names take main_text_color.
     */
    private void setPraiseTextView() {
        int praiseQty = article.getPraiseQty();
        String praiseUsers = article.getPraiseUsers();

        int color = getResources().getColor(R.color.main_text_color);
        if (praiseQty == 0) {
            ll_praise_user.setVisibility(View.GONE);
        } else {
            if (praiseQty > 0 && praiseQty <= 20) {
                String content = "";
                ll_praise_user.setVisibility(View.VISIBLE);
                if (praiseQty == 1) {
                    content = praiseUsers + "送了爱心";
                } else {
                    content = praiseUsers + praiseQty + "人送了爱心";
                }
                CommomUtils.setText(tv_prarise_users, content, color, 0, praiseUsers.length());
            } else {
                ll_praise_user.setVisibility(View.VISIBLE);
                String content = praiseUsers + "等" + praiseQty + "人送了爱心";
                CommomUtils.setText(tv_prarise_users, content, color, 0, praiseUsers.length());
            }
        }

    }

    /**
     * Used when the viewer may not delete the item. The only action copies its content to the
     * clipboard through CommomUtils.setCopyText.
     */
    private void popCopyDialog(final CommentReply commentReply) {
        new ActionSheetDialog(context).builder().setCancelable(false).setCanceledOnTouchOutside(true)
                .addSheetItem("复制", SheetItemColor.Blue, new OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        String content = commentReply.getContent();
                        CommomUtils.setCopyText(context, content);

                    }
                }).show();

    }

    /**
     * Offers delete for the chosen comment or reply, followed by the same copy action.
     */
    private void popDeleteAndCopyDialog(final CommentReply commentReply) {
        new ActionSheetDialog(context).builder().setCancelable(false).setCanceledOnTouchOutside(true)
                .addSheetItem("删除", SheetItemColor.Blue, new OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        deleteComment(commentReply);
                    }
                }).addSheetItem("复制", SheetItemColor.Blue, new OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                String content = commentReply.getContent();
                CommomUtils.setCopyText(context, content);

            }
        }).show();
    }

    /**
     * Deletes one comment or reply. The local list is only changed after result 0, so a failed
     * request leaves the screen as it was.
     */
    private void deleteComment(final CommentReply commentReply) {
        boolean hasNet = ConnUtils.isHasNet(context);
        if (!hasNet) {
            ToastUtils.showShotNoInet(context);
        } else {
            final int articleType = commentReply.getArticleType();
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("userArticleID", commentReply.getUserArticleID());
            // The type is sent with a leading zero: 1 becomes "01" and 0 becomes "00".
            map.put("articleType", "0" + articleType);
            map.put("optor", user.getNorribexID());
            String json = JsonUtils.getJson(map);
            String methodName = "msgdelUserArticle.do";
            String targetUrl = JsonUtils.getMsgUrl(methodName, json);
            AsyncHttpClient client = new AsyncHttpClient();
            client.get(targetUrl, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        int result = response.getInt("result");
                        if (result == 0) {
                            ToastUtils.showShot(context, "删除成功");
                            // A top-level comment is removed from commentReplies. A reply is
                            // removed from currentComment's reply list, which relies on the tap or
                            // long-press handler having set currentComment to its parent.
                            if (articleType == 1) {
                                commentReplies.remove(commentReply);
                                commentAdapter.setData(commentReplies);
                            } else if (articleType == 0) {
                                ArrayList<CommentReply> replyAll = currentComment.getReplyAll();
                                replyAll.remove(commentReply);
                                commentAdapter.setData(commentReplies);
                            }

                        } else if (result == -1) {
                            ToastUtils.showShot(context, "操作失败");
                        } else if (result == -2) {
                            ToastUtils.showShot(context, "无权限删除");
                        } else if (result == -9) {
                            GotoUtils.popReLogin(context, handler);
                        }
                    } catch (Exception e) {
                        System.out.println("删除善言、评论或回复出错：" + e.getMessage());
                    }
                    super.onSuccess(statusCode, headers, response);
                }
            });
        }
    }

    /**
     * Trims nothing itself and takes ToastUtils.getText as the content. An empty editor or a
     * missing network re-enables the send button and stops before any request is made.
     */
    private void onsendMessage() {
        if (TextUtils.isEmpty(ToastUtils.getText(et_message))) {
            tv_send_message.setClickable(true);
            ToastUtils.showShot(context, "输入内容不能为空");
        } else {
            final String content = ToastUtils.getText(et_message);
            boolean hasNet = ConnUtils.isHasNet(context);
            if (!hasNet) {
                tv_send_message.setClickable(true);// 断网重新可以点击发送
                ToastUtils.showShotNoInet(context);
            } else {
                String groupID = article.getGroupID();
                // The request body is built from messageType, the article, currentReply and the
                // group ID, so the comment-or-reply mode has to be settled before send is pressed.
                final AddUserArticle addUserArticle = MyUtils.createAddUserArticle(messageType, article, currentReply,
                        groupID, content);
                MsgConn.optionUserArticle(context, addUserArticle, new OptionArticleListener() {

                    @Override
                    public void onSuccess(int result, String createDate) {
                        // The integer result passed to onSuccess is used as the new item's ID,
                        // turned into a string.
                        String userArticleID = result + "";
                        optionUserArticleSuccess(addUserArticle, userArticleID, createDate);
                    }

                    @Override
                    public void onGetResult(JSONObject response) {
                        tv_send_message.setClickable(true);
                    }

                    @Override
                    public void onFails(int result) {

                    }
                });
            }
        }
    }

    /**
     * Adds the just-sent message locally instead of refetching. It reads messageType at the moment
     * of success, so a mode change during the request would put the message in the other branch.
     */
    private void optionUserArticleSuccess(AddUserArticle addUserArticle, String userArticleID, String createDate) {
        String content = addUserArticle.content;
        String parentID = addUserArticle.parentID;
        String commentedNorribexID = addUserArticle.commentedNorribexID;
        // Top-level comment: the comment count goes up by one, a type-1 CommentReply is appended,
        // and the number is shown. Its replied-to name is the article author's nickname.
        if (messageType == 1) {
            ArticleUtils.deleteArticleEntiy(activity, article);
            int commentQty = article.getCommentQty();
            article.setCommentQty(commentQty + 1);
            String nickName = article.getNickName();
            String mineNickName = user.getNickName();
            String norribexID = user.getNorribexID();
            if (StringUtils.isNull(mineNickName)) {
                // With no nickname, the user's norribexID is shown instead, the same fallback used
                // for fetched comments.
                mineNickName = norribexID;
            }
            // The ID, content, parent ID and replied-to ID all come from the request and response,
            // so the new row matches the server's record without a reload.
            CommentReply commentReply = new CommentReply(userArticleID, 1, norribexID, mineNickName, content, parentID,
                    commentedNorribexID, nickName, createDate);
            commentReply.setHeadImage(user.getHeadImg());
            commentReplies.add(commentReply);
            commentAdapter.setData(commentReplies);
            tv_comment_num.setText(article.getCommentQty() + "");
        } else if (messageType == 0) {
            ArticleUtils.deleteArticleEntiy(activity, currentReply);
            ArrayList<CommentReply> replyAll = currentComment.getReplyAll();
            String nickName = user.getNickName();
            String norribexID = user.getNorribexID();
            if (StringUtils.isNull(nickName)) {
                nickName = norribexID;
            }
            CommentReply commentReply = new CommentReply(userArticleID, 0, norribexID, nickName, content, parentID,
                    commentedNorribexID, currentReply.getCreatorNickName(), createDate);
            replyAll.add(commentReply);
            commentAdapter.setData(commentReplies);
        }
        // Clears the editor and restores the default hint. messageType keeps its value until
        // onComment or the close listener resets it.
        CommomUtils.closeKeyboard(activity, et_message);
        et_message.setText("");
        et_message.setHint("说点什么吧");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (articleImageAll != null) {
            articleImageAll.clear();
            articleImageAll = null;
        }
    }

    /**
     * "C" collects and "D" uncollects. The local flag changes and the broadcast goes out only on
     * success; an unrecognised type does nothing even on success.
     */
    private void addCollect(final String optType) {
        CollectArticleConn.collectArticle(context, article, optType, new GetResultListener() {

            @Override
            public void onSuccess(int result) {
                if ("C".equals(optType)) {
                    article.setCollect(true);
                    FriendCircleBR.sendUpdateBroadcast(context, article);
                    ToastUtils.showShot(context, "收藏成功");
                } else if ("D".equals(optType)) {
                    article.setCollect(false);
                    FriendCircleBR.sendUpdateBroadcast(context, article);
                    ToastUtils.showShot(context, "取消收藏成功");
                }
            }

            @Override
            public void onGetResult(JSONObject response) {

            }

            @Override
            public void onFails(int result) {

            }
        });

    }

    /**
     * 弹出加入或移除黑名单
     *
     * @param optType (M,A)
     */
    void popOptionBlackListDialog(final String optType) {
        // "A" gives the add prompt and "M" the remove prompt; any other type leaves the title
        // empty.
        NormalDialog normalDialog = new NormalDialog(context);
        String nickName = article.getNickName();
        String content = "";
        if ("A".equals(optType)) {
            content = "确定将" + nickName + "加入黑名单吗？";
        } else if ("M".equals(optType)) {
            content = "确定将" + nickName + "移除黑名单吗？";
        }
        normalDialog.setTitleText(content);
        normalDialog.setOnCallBack(new OnNormalCallBack() {

            @Override
            public void onSure() {
                optionBlackList(optType);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Adds or removes the article's author on the viewer's blacklist, and on success records the
     * result on the article and broadcasts it.
     */
    private void optionBlackList(final String optType) {
        String creator = article.getCreator();
        UserConn.userRelationBlackList(context, creator, optType, new GetResultListener() {

            @Override
            public void onSuccess(int result) {
                if ("A".equals(optType)) {
                    ToastUtils.showShot(context, "成功加入黑名单！");
                    article.setBlackList(true);
                    FriendCircleBR.sendUpdateBroadcast(context, article);
                } else if ("M".equals(optType)) {
                    ToastUtils.showShot(context, "成功移除黑名单！");
                    article.setBlackList(false);
                    FriendCircleBR.sendUpdateBroadcast(context, article);
                }
            }

            @Override
            public void onGetResult(JSONObject response) {

            }

            @Override
            public void onFails(int result) {

            }
        });
    }

    /**
     * Confirms pinning with "Y" or unpinning with "N" before addArticleTop runs.
     */
    private void popTopDialog(final String optType) {
        NormalDialog normalDialog = new NormalDialog(context);
        if ("Y".equals(optType)) {
            normalDialog.setTitleText("确定置顶吗？");
        } else if ("N".equals(optType)) {
            normalDialog.setTitleText("确定取消置顶吗？");
        }
        normalDialog.setOnCallBack(new OnNormalCallBack() {

            @Override
            public void onSure() {
                addArticleTop(optType);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Operation 1 of setupUserArticleTop, the one this class uses for pinning. On success it sends
     * the "intent.action.get_top_data" broadcast rather than the FriendCircleBR update used by the
     * other toggles.
     */
    private void addArticleTop(final String optType) {
        MsgConn.setupUserArticleTop(context, userArticleID, 1, optType, new GetResultListener() {

            @Override
            public void onSuccess(int result) {
                if ("Y".equals(optType)) {
                    article.setTop(true);
                } else if ("N".equals(optType)) {
                    article.setTop(false);
                }
                Intent intent = new Intent();
                intent.setAction("intent.action.get_top_data");
                sendBroadcast(intent);
            }

            @Override
            public void onGetResult(JSONObject response) {

            }

            @Override
            public void onFails(int result) {

            }
        });
    }

    /**
     * Confirms setting or removing the announcement. Setting it may pass through a second
     * AnnounceDialog confirmation, depending on a stored preference.
     */
    private void popAnnounceDialog(final String optType) {
        NormalDialog normalDialog = new NormalDialog(context);
        if ("Y".equals(optType)) {
            normalDialog.setTitleText("确定设置公告吗？");
        } else if ("N".equals(optType)) {
            normalDialog.setTitleText("确定取消公告吗？");
        }
        normalDialog.setOnCallBack(new OnNormalCallBack() {

            @Override
            public void onSure() {
                SharedConfig sharedConfig = new SharedConfig(context);
                SharedPreferences config = sharedConfig.GetConfig();
                // The preference defaults to true, so the extra dialog shows unless
                // isShowAnnounceDialog has been stored as false. Removing an announcement always
                // skips it.
                boolean isShowAnnounceDialog = config.getBoolean("isShowAnnounceDialog", true);
                if ("Y".equals(optType) && isShowAnnounceDialog) {
                    new AnnounceDialog(context, new OnNormalCallBack() {

                        @Override
                        public void onSure() {
                            setArticleAnnounce(optType);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                } else {
                    setArticleAnnounce(optType);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Operation 2 of setupUserArticleTop, the one this class uses for announcements. The badge and
     * flag change only on success.
     */
    private void setArticleAnnounce(final String optType) {
        MsgConn.setupUserArticleTop(context, userArticleID, 2, optType, new GetResultListener() {

            @Override
            public void onSuccess(int result) {
                if ("Y".equals(optType)) {
                    article.setAnnounce(true);
                    iv_announce.setVisibility(View.VISIBLE);
                } else if ("N".equals(optType)) {
                    article.setAnnounce(false);
                    iv_announce.setVisibility(View.GONE);
                }
                FriendCircleBR.sendUpdateBroadcast(context, article);
            }

            @Override
            public void onGetResult(JSONObject response) {

            }

            @Override
            public void onFails(int result) {

            }
        });
    }

    /**
     * Confirms marking ("Y") or unmarking ("N") the article as essence before setArticleEssense
     * runs.
     */
    private void popEssenseDialog(final String optType) {
        NormalDialog normalDialog = new NormalDialog(context);
        if ("Y".equals(optType)) {
            normalDialog.setTitleText("确定设置精华吗？");
        } else if ("N".equals(optType)) {
            normalDialog.setTitleText("确定取消精华吗？");
        }
        normalDialog.setOnCallBack(new OnNormalCallBack() {

            @Override
            public void onSure() {
                setArticleEssense(optType);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Operation 3 of setupUserArticleTop, the one this class uses for essence. It mirrors
     * setArticleAnnounce, but for the essence badge.
     */
    private void setArticleEssense(final String optType) {
        MsgConn.setupUserArticleTop(context, userArticleID, 3, optType, new GetResultListener() {

            @Override
            public void onSuccess(int result) {
                if ("Y".equals(optType)) {
                    article.setEssence(true);
                    iv_essense.setVisibility(View.VISIBLE);
                } else if ("N".equals(optType)) {
                    article.setEssence(false);
                    iv_essense.setVisibility(View.GONE);
                }
                FriendCircleBR.sendUpdateBroadcast(context, article);
            }

            @Override
            public void onGetResult(JSONObject response) {
            }

            @Override
            public void onFails(int result) {
            }
        });
    }

    /**
     * 分享文章
     */
    private void shareArticle() {
        if (shareUtils != null) {
            shareUtils.shareArticle(article, DataType.GROUP_ARTICLE, -1);
        }
    }

    /**
     * Reached only from the author and moderator sheets. The confirmation opens only while the
     * activity is not finishing, and confirming deletes the whole article.
     */
    private void onDetele() {
        boolean closeSoft = CommomUtils.closeSoft(context, et_message);
        if (!closeSoft) {
            if (!isFinishing()) {
                MessageHintDialog messageHintDialog = new MessageHintDialog(context);
                messageHintDialog.setContent("确定要删除这条善言吗？");
                messageHintDialog.setOnCallBack(new OnCallBack() {

                    @Override
                    public void onSure() {
                        deleteComment();
                    }
                });
            }
        }
    }

    /**
     * Reports at most once from this screen: an article already marked as reported only shows a
     * toast.
     */
    private void onReport() {
        if (article.isMalicious()) {
            ToastUtils.showShot(context, "您已经举报过了");
        } else {
            popReportDialog();
        }
    }

    /**
     * Asks for the group info of the article's group and sets roleType from it. A null result
     * leaves roleType at 0 and the layout unchanged.
     */
    private void getRoleType() {
        if (article != null) {
            String groupID = article.getGroupID();
            CommunityConn.queryGroupInfo(context, groupID, new GetGroupInfoListener() {

                @Override
                public void getGroupInfo(GroupInfo groupInfo) {
                    if (groupInfo != null) {
                        roleType = groupInfo.getRoleType();
                        // Starts from a match_parent layout for the reply area, which is replaced
                        // in both branches.
                        int matchParent = LayoutParams.MATCH_PARENT;
                        LayoutParams lp = new LayoutParams(matchParent, matchParent);
                        // Non-members lose the menu and the input bar, and the reply area fills
                        // the parent.
                        if (roleType == 0) {
                            fl_right_menu.setVisibility(View.GONE);
                            rl_message.setVisibility(View.GONE);
                        } else {
                            fl_right_menu.setVisibility(View.VISIBLE);
                            rl_message.setVisibility(View.VISIBLE);
                            // Members keep the input bar, and the reply area gets a 65dp bottom
                            // margin.
                            int dip65 = ScreenUtil.dip2px(context, 65);
                            lp.bottomMargin = dip65;
                        }
                        ll_reply_topic.setLayoutParams(lp);
                    }
                }
            });

        }
    }
}
