/*
 * Binds a list of community articles to list rows, showing each author's avatar, level, lamp count
 * and merit badge, the post text folded to four lines when longer, no image, one sized image or a
 * grid of images, praise/comment/share counts, and a nested reply list trimmed to the latest
 * entries. Expansion of text and replies is read from flags on each Article; the adapter never
 * changes those flags, so a row changes only when they change and the row is bound again. Every
 * click first goes through closeSoft: while the host's reply panel is visible, a click only hides
 * the keyboard and does nothing else. Otherwise clicks go to the listeners the host has set, and
 * `dataType` is passed on to sharing.
 */
package com.norribex.ptx.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norribex.buddhaheart.adapter.CommentReplyAdapter;
import com.norribex.buddhaheart.customclass.LocalLinkMovementMethod;
import com.norribex.buddhaheart.entiy.Article;
import com.norribex.buddhaheart.entiy.ArticleImage;
import com.norribex.buddhaheart.entiy.CommentReply;
import com.norribex.buddhaheart.interfaces.AddArticleReplyListener;
import com.norribex.buddhaheart.interfaces.OnArticleItemsClickListener;
import com.norribex.buddhaheart.interfaces.OnSetPositionListener;
import com.norribex.buddhaheart.utils.CommomUtils;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.PicassoUtils;
import com.norribex.buddhaheart.utils.ScreenUtil;
import com.norribex.buddhaheart.utils.ShareUtils;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.CircleImageView;
import com.norribex.buddhaheart.view.LevelTextAndImageView;
import com.norribex.buddhaheart.view.ListViewForScrollView;
import com.norribex.buddhaheart.widget.NineGridlayout;
import com.norribex.foyue.R;
import com.norribex.ptx.dialog.VisitorRegistorDialog;
import com.norribex.ptx.utils.GroupUtils;
import com.norribex.ptx.utils.MyUtils;
import com.norribex.ptx.view.LightView;
import com.norribex.ptx.view.MeritMemberView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 社区的适配器
 */
public class CommunityArticleAdapter extends BaseAdapter {
    /**
     * Must be an Activity, because closeSoft casts it to Activity on every click. It also serves
     * inflation, screen measurement and the helper calls.
     */
    private Context context;
    /**
     * Stays null until setData gets a non-null list; getCount reports 0 until then.
     */
    private ArrayList<Article> al;
    private OnArticleItemsClickListener onItemsClickListener;
    private AddArticleReplyListener addReplyListener;
    private OnSetPositionListener onSetPositionListener;
    /**
     * The reply input and its panel are supplied by the host and read only by closeSoft. Both must
     * be set for clicks to close the keyboard.
     */
    private EditText et_message;
    private RelativeLayout rl_message;
    /**
     * Used only to fetch a single image whose stored width or height is zero, so its real size can
     * be measured.
     */
    private ImageLoader imageLoader;
    /**
     * Serves both as the comment count above which replies are trimmed and as the number of type-1
     * replies kept when trimming.
     */
    private int defalutCommentMax = 5;//默认显示的评论数
    /**
     * Not read inside the adapter except by onShare, which passes it to ShareUtils unchanged.
     */
    private int dataType = -1;

    public CommunityArticleAdapter(Context context) {
        this.context = context;
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * A null list is ignored, so the rows and the old list stay as they were. The copy is shallow:
     * a later change to the caller's list has no effect until setData is called again, but the
     * Article objects are shared, so flag changes on them appear after a refresh.
     */
    public void setData(ArrayList<Article> al) {
        if (al != null) {
            this.al = new ArrayList<Article>(al);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return al == null ? 0 : al.size();
    }

    @Override
    public Object getItem(int position) {
        return al.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when the list changes.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        final ArticleViewHolder vh;
        final View rootView;
        // Inflating with a null parent is what the SuppressLint covers. The holder is stored in
        // the view's tag, so recycled rows skip every findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.article_items, null);
            vh = new ArticleViewHolder();
            vh.iv_head_image = (CircleImageView) convertView.findViewById(R.id.iv_head_image_article_items);
            vh.iv_praise = (ImageView) convertView.findViewById(R.id.iv_praise_article_items);
            vh.iv_comment = (ImageView) convertView.findViewById(R.id.iv_comment_article_items);
            vh.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname_article_items);
            vh.tv_level = (LevelTextAndImageView) convertView.findViewById(R.id.tv_level_article_items);
            vh.tv_createdate = (TextView) convertView.findViewById(R.id.tv_createdate_article_items);
            vh.tv_content = (TextView) convertView.findViewById(R.id.tv_content_article_items);
            vh.tv_look_all_article = (TextView) convertView.findViewById(R.id.tv_look_all_article_items);
            vh.tv_look_all_comment = (TextView) convertView.findViewById(R.id.tv_look_all_comment_article_items);
            vh.tv_share_num = (TextView) convertView.findViewById(R.id.tv_share_num_article_items);
            vh.tv_praise_num = (TextView) convertView.findViewById(R.id.tv_praise_num_article_items);
            vh.tv_comment_num = (TextView) convertView.findViewById(R.id.tv_comment_num_article_items);
            vh.iv_more_photo = (NineGridlayout) convertView.findViewById(R.id.iv_more_photo_article_items);
            vh.iv_one_image = (SimpleDraweeView) convertView.findViewById(R.id.iv_one_image_article_items);//显示一张图片
            vh.ll_share_num = (LinearLayout) convertView.findViewById(R.id.ll_share_num_article_items);
            vh.ll_praise = (LinearLayout) convertView.findViewById(R.id.ll_praise_article_items);
            vh.ll_comment = (LinearLayout) convertView.findViewById(R.id.ll_comment_article_items);
            vh.ll_more_option = (LinearLayout) convertView.findViewById(R.id.ll_more_option_article_items);
            vh.lv_comment_reply = (ListViewForScrollView) convertView.findViewById(R.id.lv_comment_reply_article_items);
            vh.ll_community_part = (LinearLayout) convertView.findViewById(R.id.ll_community_part);
            vh.iv_announce = (ImageView) convertView.findViewById(R.id.iv_announce_community);
            vh.iv_essense = (ImageView) convertView.findViewById(R.id.iv_essense_community);
            vh.view_line = convertView.findViewById(R.id.view_line_article_items);
            vh.ll_article_from = (LinearLayout) convertView.findViewById(R.id.ll_article_from);
            vh.tv_article_from = (TextView) convertView.findViewById(R.id.tv_article_from);
            vh.lightView = (LightView) convertView.findViewById(R.id.lightView_article_items);
            vh.mmv = (MeritMemberView) convertView.findViewById(R.id.mmv_article_item);//功德会员

            convertView.setTag(vh);
        } else {
            vh = (ArticleViewHolder) convertView.getTag();

        }
        // The final copy of the row view lets the comment click hand the whole row to
        // onSetPositionListener.
        rootView = convertView;
        final Article article = al.get(position);
        final ArrayList<ArticleImage> articleImageAll = article.getArticleImageAll();

        // Because rows are recycled, each branch sets the visibility of both image views.
        // Otherwise a row with no images could keep the grid or single image left by a previous
        // article.
        if (articleImageAll == null || articleImageAll.size() == 0) {
            //没有图片
            vh.iv_more_photo.setVisibility(View.GONE);
            vh.iv_one_image.setVisibility(View.GONE);
        } else if (articleImageAll.size() == 1) {
            //只有一张图片：获取图片的宽高，获取成功后再设置宽高
            vh.iv_more_photo.setVisibility(View.GONE);
            vh.iv_one_image.setVisibility(View.VISIBLE);
            // A single image is sized to its aspect ratio. If its size is unknown, the size is
            // measured first, asynchronously.
            handlerOneImage(vh, articleImageAll.get(0));
        } else {
            //多张图片
            vh.iv_more_photo.setVisibility(View.VISIBLE);
            vh.iv_one_image.setVisibility(View.GONE);
            vh.iv_more_photo.setImagesData(articleImageAll);
        }
        String headImg = article.getHeadImg();
        int level = article.getLevel();
        vh.iv_head_image.setLevel(level);
        vh.iv_head_image.setBorderWidth(3f);
        PicassoUtils.loadHeadImage(context, headImg, vh.iv_head_image);
        if (article.isIfPraise()) {
            vh.iv_praise.setImageResource(R.drawable.praise);
        } else {
            vh.iv_praise.setImageResource(R.drawable.no_praise);
        }
        //灯盏数量
        int lampQty = article.lampQty;
        // A positive lamp count colours the nickname orange and shows the light view. Any other
        // count restores the default gold colour, so a recycled row does not keep the orange.
        if (lampQty > 0) {
            vh.tv_nickname.setTextColor(Color.parseColor("#ff6600"));
            vh.lightView.setLightNum(lampQty);
            vh.lightView.setVisibility(View.VISIBLE);
        } else {
            vh.tv_nickname.setTextColor(Color.parseColor("#d9a322"));
            vh.lightView.setVisibility(View.GONE);
        }
        //功德会员
        int meritMemberCount = article.getMeritMemberCount();
        vh.mmv.setState(meritMemberCount, 1);
        vh.tv_level.setGradeText(article.getLevel(), article.integralTotal);
        vh.tv_nickname.setText(article.getNickName());
        vh.tv_createdate.setText(article.getCreateDate());
        final String content = article.getContent();
        //获取行数
        final int lineCount = StringUtils.getLineCount(context, vh.tv_content, content, vh.iv_more_photo.getPaddingWidth());
        // Empty content hides the text view. The line count above is still computed for it.
        if (StringUtils.isNull(content)) {
            vh.tv_content.setVisibility(View.GONE);
        } else {
            vh.tv_content.setVisibility(View.VISIBLE);
        }
        // Text of more than four lines gets a toggle. For example, 6 lines with isExpand false
        // show 4 lines and "查看全文", and with isExpand true they show all lines and "收起". Four lines
        // or fewer show everything with no toggle. maxLines is reset in every branch because a
        // recycled view may still carry the limit of 4.
        if (lineCount > 4) {//字体内容大于4行
            vh.tv_look_all_article.setVisibility(View.VISIBLE);
            if (article.isExpand()) {//显示全部
                vh.tv_look_all_article.setText("收起");
                vh.tv_content.setMaxLines(Integer.MAX_VALUE);

            } else {//折叠显示部分
                vh.tv_look_all_article.setText("查看全文");
                vh.tv_content.setMaxLines(4);
            }
        } else {
            vh.tv_look_all_article.setVisibility(View.GONE);
            vh.tv_content.setMaxLines(Integer.MAX_VALUE);

        }
        final int shareQty = article.getShareQty();
        final int praiseQty = article.getPraiseQty();
        final int commentQty = article.getCommentQty();
        // A zero or negative count clears the number for praise and comment. For share it shows
        // the label "分享" instead.
        if (praiseQty > 0) {
            vh.tv_praise_num.setText(praiseQty + "");
        } else {
            vh.tv_praise_num.setText("");

        }
        if (commentQty > 0) {
            vh.tv_comment_num.setText(commentQty + "");
        } else {
            vh.tv_comment_num.setText("");
        }
        if (shareQty > 0) {
            vh.tv_share_num.setText(shareQty + "");
        } else {
            vh.tv_share_num.setText("分享");
        }
        ArrayList<CommentReply> commList = article.getCommList();
        // A new reply adapter is made on each bind, with its own click listener attached by
        // setReplyListener further down.
        final CommentReplyAdapter commentAdapter = new CommentReplyAdapter(context);
        vh.lv_comment_reply.setAdapter(commentAdapter);
        //判断评论总共多少条
        final int commentCount = article.getCommentCount();
        // The divider depends only on whether commList has entries, whatever the comment count.
        if (commList != null && commList.size() != 0) {
            vh.view_line.setVisibility(View.VISIBLE);
        } else {
            vh.view_line.setVisibility(View.GONE);
        }
        // For example, with a commentCount of 8 and isMoreComment false, the text reads "查看全部评论"
        // and only getFiveComment's subset is shown. With isMoreComment true, the full list is
        // shown under "收起". With a count of 5 or less, the full list is shown and the toggle is
        // hidden.
        if (commentCount <= defalutCommentMax) {//少于5条或者等于
            commentAdapter.setData(commList);
            vh.tv_look_all_comment.setVisibility(View.GONE);
        } else {//多于5条评论
            vh.tv_look_all_comment.setVisibility(View.VISIBLE);
            if (article.isMoreComment()) {//显示全部评论
                vh.tv_look_all_comment.setText("收起");
                commentAdapter.setData(commList);
            } else {//只显示五条
                vh.tv_look_all_comment.setText("查看全部评论");
                ArrayList<CommentReply> fiveComment = getFiveComment(commList);
                commentAdapter.setData(fiveComment);

            }
        }
        final boolean showGroupName = article.isShowGroupName();
        final String groupName = article.getGroupName();
        //判断是不是显示来自精舍内容
        if (showGroupName) {
            vh.tv_article_from.setText(groupName);
            vh.ll_article_from.setVisibility(View.VISIBLE);
            vh.iv_announce.setVisibility(View.GONE);
            vh.iv_essense.setVisibility(View.GONE);
        } else {
            vh.ll_article_from.setVisibility(View.GONE);
            if (article.isAnnounce()) {
                vh.iv_announce.setVisibility(View.VISIBLE);
            } else {
                vh.iv_announce.setVisibility(View.GONE);
            }
            if (article.isEssence()) {
                vh.iv_essense.setVisibility(View.VISIBLE);
            } else {
                vh.iv_essense.setVisibility(View.GONE);
            }
        }
        // In every bind the more-options bar is hidden and the community part is shown.
        vh.ll_more_option.setVisibility(View.GONE);
        vh.ll_community_part.setVisibility(View.VISIBLE);
        final int index = position;

        setReplyListener(commentAdapter, article, index);

        vh.ll_praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When closeSoft returns true, the tap is used up by hiding the keyboard. Visitors
                // get the registration dialog instead. Praise can only be added: an already
                // praised article shows a toast, and the listener is not called.
                if (!closeSoft()) {
                    if (MyUtils.isVisitorLogin(context)) {
                        new VisitorRegistorDialog(context);
                    } else {
                        if (onItemsClickListener != null) {
                            if (article.isIfPraise()) {//不能取消赞了
                                ToastUtils.showShot(context, "您已经送过爱心啦");
                            } else {
                                onItemsClickListener.onPraise(article, index);
                            }
                        }
                    }
                }

            }
        });
        vh.ll_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!closeSoft()) {
                    if (MyUtils.isVisitorLogin(context)) {
                        new VisitorRegistorDialog(context);
                    } else {
                        if (onItemsClickListener != null) {
                            // A comment tap calls onComment and then passes the whole row view to
                            // onSetPositionListener. Each listener is skipped when it is null.
                            onItemsClickListener.onComment(article, index);
                        }
                        if (onSetPositionListener != null) {
                            onSetPositionListener.onSetPosition(rootView, article);
                        }
                    }
                }
            }
        });

        // Tapping the avatar or the nickname both lead to onClickHead, with no visitor check.
        vh.iv_head_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!closeSoft()) {
                    if (onItemsClickListener != null) {
                        onItemsClickListener.onClickHead(article, index);
                    }
                }

            }
        });

        vh.tv_nickname.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!closeSoft()) {
                    if (onItemsClickListener != null) {
                        onItemsClickListener.onClickHead(article, index);
                    }
                }
            }
        });
        vh.tv_look_all_article.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!closeSoft()) {
                    if (onItemsClickListener != null) {
                        onItemsClickListener.onLookAll(article, index, lineCount);
                    }
                }
            }
        });
        vh.tv_look_all_comment.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                if (!closeSoft()) {
                    if (onItemsClickListener != null) {
                        onItemsClickListener.onLookAllComment(article, index);
                    }
                }
            }
        });
        // The movement method is built around the content text view. Its text-click callback
        // brings its own article and index parameters, which hide the captured ones, and sends
        // them to onLookDetails.
        LocalLinkMovementMethod movementMethod = new LocalLinkMovementMethod(context, article, vh.tv_content);
        movementMethod.setListener(new LocalLinkMovementMethod.LinkMovementListener() {

            @Override
            public void onTextClicked(Article article, int index) {
                if (!closeSoft()) {
                    if (onItemsClickListener != null) {
                        onItemsClickListener.onLookDetails(article, index);
                    }
                }
            }

        });
        // Tapping the level or the date opens the article details, like a tap on the text.
        vh.tv_level.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!closeSoft()) {
                    if (onItemsClickListener != null) {
                        onItemsClickListener.onLookDetails(article, index);
                    }
                }
            }
        });
        vh.tv_createdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!closeSoft()) {
                    if (onItemsClickListener != null) {
                        onItemsClickListener.onLookDetails(article, index);
                    }
                }
            }
        });
        // The grid reports the tapped cell's index, which is used as the starting index in the
        // full image list. A tap on the single image always opens index 0.
        vh.iv_more_photo.setOnItemsClickListener(new NineGridlayout.OnItemsClickListener() {

            @Override
            public void onItemsClick(int position) {
                if (!closeSoft()) {
                    GotoUtils.lookPhotoDetails(context, articleImageAll, position);
                }
            }
        });
        vh.iv_one_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!closeSoft()) {
                    GotoUtils.lookPhotoDetails(context, articleImageAll, 0);
                }
            }
        });

        // Sharing needs no visitor check and no listener; it goes straight to onShare with this
        // row's article and position.
        vh.ll_share_num.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!closeSoft()) {
                    onShare(article, index);
                }

            }
        });
        // Tapping the group source line opens the group with the article's group ID.
        final String groupID = article.getGroupID();
        vh.ll_article_from.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!closeSoft()) {
                    GroupUtils.gotoGroup(context, groupID);
                }
            }
        });
        return convertView;
    }


    /**
     * 获取到图片的宽高再显示图片
     *
     * @param vh
     * @param articleImage
     */
    private void handlerOneImage(final ArticleViewHolder vh, final ArticleImage articleImage) {
        // The image is put in the tag so the async callback can check that the recycled view still
        // shows this same image before resizing it.
        vh.iv_one_image.setTag(articleImage);
        // A zero width or height means the size is unknown. The bitmap is downloaded once to read
        // its size, which is stored on the ArticleImage, so later binds take the else branch
        // directly.
        if (articleImage.getWidth() == 0 || articleImage.getHeight() == 0) {
            imageLoader.loadImage(articleImage.getUrl(), new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    //开始加载，先清空图片
                    vh.iv_one_image.setImageDrawable(null);

                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {


                }

                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {
                    int width = loadedImage.getWidth();
                    int height = loadedImage.getHeight();
                    articleImage.setWidth(width);
                    articleImage.setHeight(height);
                    //调用加载图片
                    if (vh.iv_one_image.getTag() == articleImage && vh.iv_one_image.getVisibility() == View.VISIBLE) {
                        loadImage(vh, articleImage);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        } else {
            loadImage(vh, articleImage);
        }
    }

    /**
     * 加载图片
     *
     * @param vh           ArticleViewHolder Holder
     * @param articleImage 图片对象，图片的宽，高，url
     */
    private void loadImage(final ArticleViewHolder vh, ArticleImage articleImage) {
        // The padding is treated as dp and converted with dip2px before it is subtracted from the
        // screen width in pixels.
        int paddingWidth = vh.iv_more_photo.getPaddingWidth();
        //去掉边距后屏幕宽度的一半
        int moreImageHalf = (ScreenUtil.getScreenWidthPix(context) - ScreenUtil.dip2px(context, paddingWidth)) / 2;
        int width = ScreenUtil.dip2px(context, articleImage.getWidth());//单位转换
        int height = ScreenUtil.dip2px(context, articleImage.getHeight());
        // A square image counts as portrait. For example, a portrait image of 300×600 whose height
        // converts to 1800 px against a cap of 510 becomes height 510 and width 510 × 300 / 600 =
        // 255. The division is an integer division, so it truncates. An image below the cap keeps
        // its converted size and is never enlarged.
        if (articleImage.getWidth() <= articleImage.getHeight()) {//竖图
            if (height > moreImageHalf) {//大于总屏幕宽度的一半
                height = moreImageHalf;
                width = height * articleImage.getWidth() / articleImage.getHeight();
            }

        } else {//横图
            if (width > moreImageHalf) {
                width = moreImageHalf;
                height = width * articleImage.getHeight() / articleImage.getWidth();
            }
        }
        // The existing layout params are changed and then set again so the new size takes effect.
        ViewGroup.LayoutParams layoutparams = vh.iv_one_image.getLayoutParams();
        layoutparams.height = height;
        layoutparams.width = width;
        vh.iv_one_image.setLayoutParams(layoutparams);
        vh.iv_one_image.setClickable(true);
        String url = articleImage.getUrl();
        // The sized SimpleDraweeView loads the URL itself, separately from the measuring download.
        vh.iv_one_image.setImageURI(Uri.parse(url));
    }

    /**
     * The listener captures this bind's article and row position, so reply actions report the
     * article that was shown when the row was bound.
     */
    private void setReplyListener(final CommentReplyAdapter commentAdapter, final Article article, final int index) {
        commentAdapter.setOnItemsClickListener(new CommentReplyAdapter.OnItemsClickListener() {


            @Override
            public void onReply(View view, CommentReply reply,
                                int replyPosition) {//回复评论
                if (!closeSoft()) {
                    int commentCount = article.getCommentCount();//所有评论数
                    //判断是否显示全部评论，如果不显示全部评论，则回复最后一条
                    if (commentCount > defalutCommentMax) {
                        if (!article.isMoreComment()) {
                            ArrayList<CommentReply> commList = article.getCommList();
                            replyPosition = commList.size() - 1;
                        }
                    }
                    if (addReplyListener != null) {
                        addReplyListener.onReply(view, article, index, reply, replyPosition);
                    }
                }

            }

            @Override
            public void onLongPress(View view, CommentReply reply, int replyPosition) {//长按评论
                if (!closeSoft()) {
                    if (addReplyListener != null) {
                        addReplyListener.onLongPress(view, article, index, reply, replyPosition);
                    }
                }
            }

        });
    }

    /**
     * 从列表末尾截取五条评论（只统计articleType为1的条目），保持原顺序
     *
     * @param commList
     * @return
     */
    private ArrayList<CommentReply> getFiveComment(ArrayList<CommentReply> commList) {
        // The list is walked from its end. `index` counts only type-1 entries, and entries of any
        // type are collected until five type-1 entries are in. For example, types read from the
        // end as 1,2,1,1,1,1,1 collect seven entries: five of type 1 plus the type-2 entry between
        // them. All earlier entries are skipped once the count reaches five.
        ArrayList<CommentReply> al = new ArrayList<>();
        int index = 0;
        for (int item = commList.size() - 1; item >= 0; item--) {
            CommentReply comment = commList.get(item);
            int ArticleType = comment.getArticleType();
            if (index < defalutCommentMax) {
                if (ArticleType == 1) {
                    index++;
                }
                al.add(comment);
            }
        }
        // Reversing restores the original order of the list.
        Collections.reverse(al);
        return al;
    }

    /**
     * Any listener left null makes its clicks do nothing beyond closing the keyboard.
     */
    public void setOnItemsClickListener(OnArticleItemsClickListener onItemsClickListener) {
        this.onItemsClickListener = onItemsClickListener;
    }

    public void setAddReplyListener(AddArticleReplyListener addReplyListener) {
        this.addReplyListener = addReplyListener;
    }

    public void setOnSetPositionListener(OnSetPositionListener onSetPositionListener) {
        this.onSetPositionListener = onSetPositionListener;
    }

    /**
     * Filled once per inflated row and reused for every article the row later shows.
     */
    class ArticleViewHolder {
        CircleImageView iv_head_image;//等级指示器，头像
        ImageView iv_praise, iv_comment, iv_announce, iv_essense;
        TextView tv_nickname, tv_createdate, tv_content, tv_look_all_article, tv_look_all_comment,
                tv_share_num, tv_praise_num, tv_comment_num;
        LevelTextAndImageView tv_level;
        LinearLayout ll_more_option, ll_share_num, ll_praise, ll_comment, ll_community_part;
        ListViewForScrollView lv_comment_reply;
        LightView lightView;//灯数量
        MeritMemberView mmv;//功德会员
        NineGridlayout iv_more_photo;//自适应宫格展示图片
        SimpleDraweeView iv_one_image;//只显示一张图
        View view_line;
        LinearLayout ll_article_from;
        TextView tv_article_from;
    }

    /**
     * This panel and the input below are what closeSoft checks and closes. Until both are set,
     * closeSoft never stops a click.
     */
    public void setRl_message(RelativeLayout rl_message) {
        this.rl_message = rl_message;
    }

    public void setEt_message(EditText et_message) {
        this.et_message = et_message;
    }

    /**
     * Returns true only when both views are set and the panel is visible, after hiding the
     * keyboard through CommomUtils. Callers then drop the click. The cast to Activity runs before
     * the null check, so it happens on every call.
     */
    private boolean closeSoft() {
        boolean closeSoft = false;
        Activity activity = (Activity) context;
        if (rl_message != null && et_message != null) {
            int visibility = rl_message.getVisibility();
            if (visibility == View.VISIBLE) {
                CommomUtils.closeKeyboard(activity, rl_message, et_message);
                closeSoft = true;
            }
        }

        return closeSoft;
    }

    public int getDataType() {
        return dataType;
    }

    /**
     * Set by the host and forwarded on each share. The default of -1 is passed through if it is
     * never set.
     */
    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    /**
     * A new ShareUtils is made for each share tap and given the article, dataType and row
     * position.
     */
    private void onShare(Article article, int index) {
        ShareUtils shareUtils = new ShareUtils(context);
        shareUtils.shareArticle(article, dataType, index);
    }

}
