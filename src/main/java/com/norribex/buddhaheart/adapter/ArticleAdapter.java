/*
 * Binds a list of Article records to the rows of a feed ListView. Each row shows the author, the
 * text, the images, the counts, the source community, the topic and a nested list of comment
 * replies. getView inflates a row or reuses one through ArticleViewHolder, fills it from the
 * article at that position and attaches click handlers that forward to listeners set by the host.
 * Every click handler attached in getView first calls closeSoft, so while the host's reply bar is
 * visible a tap only hides the keyboard. The more-options sheet starts the collect, blacklist and
 * report actions; their network results change the shared Article object and are broadcast through
 * FriendCircleBR.
 */
package com.norribex.buddhaheart.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norribex.buddhaheart.broadcastreceiver.FriendCircleBR;
import com.norribex.buddhaheart.connection.CollectArticleConn;
import com.norribex.buddhaheart.connection.UserConn;
import com.norribex.buddhaheart.customclass.LocalLinkMovementMethod;
import com.norribex.buddhaheart.entiy.Article;
import com.norribex.buddhaheart.entiy.ArticleImage;
import com.norribex.buddhaheart.entiy.CommentReply;
import com.norribex.buddhaheart.interfaces.AddArticleReplyListener;
import com.norribex.buddhaheart.interfaces.CancelCollectListener;
import com.norribex.buddhaheart.interfaces.GetResultListener;
import com.norribex.buddhaheart.interfaces.OnArticleItemsClickListener;
import com.norribex.buddhaheart.interfaces.OnNormalCallBack;
import com.norribex.buddhaheart.interfaces.OnSetPositionListener;
import com.norribex.buddhaheart.utils.CommomUtils;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.PicassoUtils;
import com.norribex.buddhaheart.utils.ScreenUtil;
import com.norribex.buddhaheart.utils.ShareUtils;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.ActionSheetDialog;
import com.norribex.buddhaheart.view.CircleImageView;
import com.norribex.buddhaheart.view.LevelTextAndImageView;
import com.norribex.buddhaheart.view.ListViewForScrollView;
import com.norribex.buddhaheart.view.NormalDialog;
import com.norribex.buddhaheart.widget.NineGridlayout;
import com.norribex.foyue.R;
import com.norribex.heart.activity.havelucky.ReportActivity;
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

import org.json.JSONObject;

public class ArticleAdapter extends BaseAdapter{
	/**
	 * This is used by getFiveComment, by onReply's collapsed check and by getView for the same
	 * limit.
	 */
	private int defalutCommentMax = 5;
	/**
	 * Must be an Activity, because closeSoft casts it; it also inflates rows and starts dialogs
	 * and activities.
	 */
	private Context context;
	private ImageLoader imageLoader;
	/**
	 * Adapter-owned copy of the list given to setData; it stays null until the first non-null
	 * setData, and getCount reports 0 until then.
	 */
	private ArrayList<Article> al;
	private OnArticleItemsClickListener onItemsClickListener;
	private AddArticleReplyListener addReplyListener;
	private OnSetPositionListener onSetPositionListener;
	/**
	 * The host's reply input bar, registered through setRl_message. closeSoft treats it being
	 * visible as "keyboard open" and swallows the current click.
	 */
	private RelativeLayout rl_message;
	/**
	 * Reply text field paired with rl_message; closeSoft only acts when both have been set, and
	 * popReportDialog also passes it to CommomUtils.closeSoft.
	 */
	private EditText et_message;
	private CancelCollectListener cancelCollectListener;
	
	/**
	 * Passed unchanged to ShareUtils.shareArticle on every share; it stays -1 unless the host
	 * calls setDataType.
	 */
	private int dataType = -1;

	public ArticleAdapter(Context context){
		this.context = context;
		this.imageLoader = ImageLoader.getInstance();
	}
	/**
	 * A null list is ignored and the previous data stays shown. Otherwise the ArrayList is
	 * shallow-cloned, so later adds or removes on the caller's list don't affect the rows, but the
	 * Article objects are shared: setCollect and setBlackList calls made here are seen by the
	 * caller too.
	 */
	public void setData(ArrayList<Article> al){
		if(al != null){
			this.al = (ArrayList<Article>) al.clone();
			notifyDataSetChanged();
		}
	}
	@Override
	public int getCount() {
		return al == null ? 0 : al.size();
	}
	
	@Override
	public Object getItem(int position) {
		// Throws if al is still null or the position is out of range; ListView only asks for
		// positions below getCount.
		return al.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Rebinds every field and every listener on each call, because a recycled convertView still
	 * carries the previous article's state and handlers.
	 */
	@SuppressLint("InflateParams")@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// View-holder pattern: the findViewById lookups run once per inflated row, and the holder
		// is stored as the view's tag for reuse.
		ArticleViewHolder vh = null;
		if(convertView == null){
			// Inflated with a null parent, so the root layout params of article_items are not
			// resolved against the ListView.
			convertView = LayoutInflater.from(context).inflate(R.layout.article_items, null);
			vh = new ArticleViewHolder();
			
			vh.iv_head_image= (CircleImageView) convertView.findViewById(R.id.iv_head_image_article_items);
			vh.iv_praise = (ImageView) convertView.findViewById(R.id.iv_praise_article_items);
			vh.iv_comment = (ImageView) convertView.findViewById(R.id.iv_comment_article_items);
			vh.iv_hall_toparticle_flag = (ImageView) convertView.findViewById(R.id.iv_hall_toparticle_flag);
			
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
			vh.iv_one_image = (SimpleDraweeView) convertView.findViewById(R.id.iv_one_image_article_items);
			vh.ll_share_num = (LinearLayout) convertView.findViewById(R.id.ll_share_num_article_items);
			vh.ll_praise = (LinearLayout) convertView.findViewById(R.id.ll_praise_article_items);
			vh.ll_comment = (LinearLayout) convertView.findViewById(R.id.ll_comment_article_items);
			vh.ll_more_option = (LinearLayout) convertView.findViewById(R.id.ll_more_option_article_items);
			vh.lv_comment_reply = (ListViewForScrollView) convertView.findViewById(R.id.lv_comment_reply_article_items);
			vh.view_line = convertView.findViewById(R.id.view_line_article_items);
			vh.ll_article_from = (LinearLayout) convertView.findViewById(R.id.ll_article_from);
			vh.tv_article_from = (TextView) convertView.findViewById(R.id.tv_article_from);
			vh.tv_theme_name = (TextView) convertView.findViewById(R.id.tv_theme_name_theme_share_part);
			vh.fl_theme_share = (FrameLayout) convertView.findViewById(R.id.fl_theme_share_article_items);
			vh.lightView = (LightView) convertView.findViewById(R.id.lightView_article_items);
			vh.mmv = (MeritMemberView) convertView.findViewById(R.id.mmv_article_item);
			convertView.setTag(vh);
		}else{
			vh = (ArticleViewHolder) convertView.getTag();
		}
		final Article article = al.get(position);
		final ArrayList<ArticleImage> articleImageAll = article.getArticleImageAll();
		// The image count picks the layout: 0 hides both image views, 1 uses the single sized
		// image, and 2 or more use the nine-grid.
		int size = articleImageAll == null ? 0 : articleImageAll.size();
		if(size == 0){
			vh.iv_more_photo.setVisibility(View.GONE);
			vh.iv_one_image.setVisibility(View.GONE);
		}else if(size == 1){
			vh.iv_more_photo.setVisibility(View.GONE);
			vh.iv_one_image.setVisibility(View.VISIBLE);
			handlerOneImage(vh, articleImageAll.get(0));
		}else{
			vh.iv_more_photo.setVisibility(View.VISIBLE);
			vh.iv_one_image.setVisibility(View.GONE);
			vh.iv_more_photo.setImagesData(articleImageAll);
		}
		String headImg = article.getHeadImg();
		// Level and border are set before the head image is loaded, on every bind, because
		// recycled rows keep the previous author's values.
		vh.iv_head_image.setLevel(article.getLevel());
		vh.iv_head_image.setBorderWidth(3);
		PicassoUtils.loadHeadImage(context, headImg, vh.iv_head_image);
		if(article.isIfPraise()){
			vh.iv_praise.setImageResource(R.drawable.praise);
		}else{
			vh.iv_praise.setImageResource(R.drawable.no_praise);
		}
		
		vh.tv_nickname.setText(article.getNickName());
		
		// A positive lamp count switches the nickname colour and shows the count in LightView;
		// zero or negative hides the view.
		int lampQty = article.lampQty;
		//显示光明点亮
		if(lampQty > 0){
			vh.tv_nickname.setTextColor(Color.parseColor("#ff6600"));
			vh.lightView.setLightNum(lampQty);
			vh.lightView.setVisibility(View.VISIBLE);
		}else{
			vh.tv_nickname.setTextColor(Color.parseColor("#d9a322"));
			vh.lightView.setVisibility(View.GONE);
		}
		
		
		//显示勤修图标
		vh.mmv.setState(article.getMeritMemberCount(), 1);
		
		// integralTotal is passed with the level so the same view can render the grade text.
		vh.tv_level.setGradeText(article.getLevel(),article.integralTotal);
		vh.tv_createdate.setText(article.getCreateDate());
		
		// The line count is measured at the text view's current width minus the grid padding,
		// before visibility is set, so an empty text still gives a count, which is then below the
		// 4-line limit.
		String content = article.getContent();
		//计算正文显示的行数
		int lineCount = StringUtils.getLineCount(context, vh.tv_content, content, vh.iv_more_photo.getPaddingWidth());
		// 如果没有内容，文本框将隐藏
		if(StringUtils.isNull(content))
			vh.tv_content.setVisibility(View.GONE);
		else
			vh.tv_content.setVisibility(View.VISIBLE);
		
		// Only text longer than 4 lines gets the toggle. article.isExpand holds the expanded state
		// across recycling; a 6-line text shows "收起" with no line limit when expanded, and "查看全文"
		// with 4 lines otherwise.
		if(lineCount > 4){//大于4行，将显示：查看全文
			vh.tv_look_all_article.setVisibility(View.VISIBLE);
			if(article.isExpand()){ // 如果已经按下查看全文按钮
				vh.tv_look_all_article.setText("收起");
				vh.tv_content.setMaxLines(Integer.MAX_VALUE);
			}else{
				vh.tv_look_all_article.setText("查看全文");
				vh.tv_content.setMaxLines(4);
			}
		}else{
			vh.tv_look_all_article.setVisibility(View.GONE);
			//不限制显示行数
			vh.tv_content.setMaxLines(Integer.MAX_VALUE);
		}
		
		final int shareQty = article.getShareQty();
		final int praiseQty = article.getPraiseQty();
		final int commentQty = article.getCommentQty();
		
		// Zero praise and zero comment counts show blank text, while a zero share count shows the
		// word "分享" in place of a number.
		if(praiseQty > 0){
			vh.tv_praise_num.setText(praiseQty+"");
		}else{
			vh.tv_praise_num.setText("");
		}
		if(commentQty > 0){
			vh.tv_comment_num.setText(commentQty+"");
		}else{
			vh.tv_comment_num.setText("");
		}
		if(shareQty > 0){
			vh.tv_share_num.setText(shareQty+"");
		}else{
			vh.tv_share_num.setText("分享");
		}
		
		//如果是大厅置顶贴
		if (article.isHallTop) {
			vh.iv_hall_toparticle_flag.setVisibility(View.VISIBLE);
		}else {
			vh.iv_hall_toparticle_flag.setVisibility(View.GONE);
		}
		
		//每一个列表项内的评论列表
		final ArrayList<CommentReply> commList = article.getCommList();
		// A fresh CommentReplyAdapter is made on every bind, so no reply list carries over from
		// the recycled row.
		final CommentReplyAdapter commentAdapter = new CommentReplyAdapter(context);
		vh.lv_comment_reply.setAdapter(commentAdapter);
		
		//评论总数
		final int commentCount = article.getCommentCount();
		
		// The divider above the replies is shown only when commList has entries, whatever
		// commentCount says.
		if(commList != null && commList.size() != 0){
			vh.view_line.setVisibility(View.VISIBLE);
		}else{
			vh.view_line.setVisibility(View.GONE);
		}
		//显示“查看全部评论” 控件
		if(commentCount <= defalutCommentMax){
			commentAdapter.setData(commList);
			vh.tv_look_all_comment.setVisibility(View.GONE);
		}else{
			vh.tv_look_all_comment.setVisibility(View.VISIBLE);
			//如果是展开了所有评论
			if(article.isMoreComment()){
				vh.tv_look_all_comment.setText("收起");
				commentAdapter.setData(commList);
				//如果不是展开的
			}else{
				vh.tv_look_all_comment.setText("查看全部评论");
				ArrayList<CommentReply> fiveComment = getFiveComment(commList);
				commentAdapter.setData(fiveComment);
			}
		}
		
		// 显示来源
		final String groupID = article.getGroupID();
		// A groupID of "0", or an empty one, means the article has no source community, and the
		// source row is hidden.
		if(!"0".equals(groupID) && !StringUtils.isNull(groupID)){
			vh.ll_article_from.setVisibility(View.VISIBLE);
			// "社区" is appended when missing, and names longer than 8 characters keep their first 4
			// and last 4 characters around "...". For example, 一二三四五六七 becomes 一二三四五六七社区 (9
			// characters), which is shown as 一二三四...六七社区.
			String groupName = article.getGroupName();
			// 自己加个“社区”
			if(!groupName.endsWith("社区"))
				groupName += "社区";
			// 不要显示太长的名字
			if(groupName.length() > 8)
				groupName = groupName.substring(0, 4) + "..." + groupName.substring(groupName.length()-4, groupName.length());
			vh.tv_article_from.setText(groupName);
		}else{
			vh.ll_article_from.setVisibility(View.GONE);
		}
		// The position is captured in final copies, so each anonymous listener reports the row it
		// was bound for.
		final int index = position;
		setReplyListener(commentAdapter, article, index);
		// The row root is captured so the comment click can tell the host which view to position
		// against.
		final View rootView = convertView;
		//赞
		vh.ll_praise.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A true result means the reply keyboard was just closed; that tap is consumed and
				// nothing else happens.
				boolean isClose = closeSoft();
				if(!isClose){
					// Visitor accounts get the registration dialog in place of the action.
					if(MyUtils.isVisitorLogin(context)){// 判断游客是否已经登录或注册
						new VisitorRegistorDialog(context);
					}else{
						if(onItemsClickListener != null){
							// A second praise is blocked locally with a toast, and the listener is
							// not called.
							if(article.isIfPraise()){
								ToastUtils.showShot(context, "您已经送过爱心啦");
							}else{
								onItemsClickListener.onPraise(article, index);
							}
						}
					}
				}
			}
		});
		//评论
		vh.ll_comment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean isClose = closeSoft();
				if(!isClose){
					if(MyUtils.isVisitorLogin(context)){// 判断游客是否已经登录或注册
						new VisitorRegistorDialog(context);
					}else{
						if(onItemsClickListener != null)
							onItemsClickListener.onComment(article, index);
						// After the comment callback, the host also gets the row view, so it can
						// move its input relative to this item.
						if(onSetPositionListener != null)
							onSetPositionListener.onSetPosition(rootView, article);
					}
				}
			}
		});
		//点击头像
		vh.iv_head_image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean isClose = closeSoft();
				if (!isClose) {
					if (onItemsClickListener != null)
						onItemsClickListener.onClickHead(article, index);
				}
			}
		});
		// 点击名字
		vh.tv_nickname.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean isClose = closeSoft();
				if (!isClose) {
					if (onItemsClickListener != null)
						onItemsClickListener.onClickHead(article, index);
				}
			}
		});
		
		//“查看全文”
		vh.tv_look_all_article.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean isClose = closeSoft();
				if(!isClose){
					if(onItemsClickListener != null)
						onItemsClickListener.onLookAll(article, index, lineCount);
				}
			}
		});
		
		//"查看全部评论"
		vh.tv_look_all_comment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean isClose = closeSoft();
				if(!isClose){
					if(onItemsClickListener != null)
						onItemsClickListener.onLookAllComment(article, index);
				}
			}
		});
		
		//弹出更多的对话框-举报
		vh.ll_more_option.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean isClose = closeSoft();
				if(!isClose)
					popMoreDialog(index);
			}
		});
		
		//设置正文点击查看详情的监听器
		LocalLinkMovementMethod llmm = new LocalLinkMovementMethod(context, article, vh.tv_content);
		llmm.setPosition(position);
		llmm.setListener(new LocalLinkMovementMethod.LinkMovementListener() {
			public void onTextClicked(Article article, int p) {
				boolean isClose = closeSoft();
				if (!isClose) {
					if (onItemsClickListener != null)
						onItemsClickListener.onLookDetails(article, p);
				}
			}
		});
		
		// 设置点击级别文本的监听
		vh.tv_level.setOnLevel(new LevelTextAndImageView.OnLevelClick() {

			@Override
			public void onClick() {
				boolean isClose = closeSoft();
				if (!isClose) {
					if (onItemsClickListener != null)
						onItemsClickListener.onLookDetails(article, index);
				}
			}
		});
		
		// 设置点击时间的监听
		vh.tv_createdate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean isClose = closeSoft();
				if(!isClose){
					if(onItemsClickListener != null)
						onItemsClickListener.onLookDetails(article, index);
				}
			}
		});
		
		//图片点击事件
		vh.iv_more_photo.setOnItemsClickListener(new NineGridlayout.OnItemsClickListener() {
			
			@Override
			public void onItemsClick(final int position) {
				// The grid's callback parameter is the tapped image index, which hides the row
				// position; it opens the full image list at that index.
				boolean isClose = closeSoft();
				if(!isClose)
					GotoUtils.lookPhotoDetails(context, articleImageAll, position);
			}
		});
		
		//一张图片的点击事件
		vh.iv_one_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean isClose = closeSoft();
				if(!isClose)
					GotoUtils.lookPhotoDetails(context, articleImageAll, 0);
			}
		});
		
		// 分享点击事件
		vh.ll_share_num.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean isClose = closeSoft();
				if(!isClose)
					onShare(article, index);
			}
		});
		
		// 来源部分点击事件
		vh.ll_article_from.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean isClose = closeSoft();
				if(!isClose)
					GroupUtils.gotoGroup(context, groupID);
			}
		});
		// “话题”点击事件
		final String title = article.getTitle();
		// The topic strip is shown only when the article has a title, but the click listener below
		// is attached either way.
		if (StringUtils.isNull(title))
			vh.fl_theme_share.setVisibility(View.GONE);
		else{
			vh.fl_theme_share.setVisibility(View.VISIBLE);
			vh.tv_theme_name.setText(title);
		}
		vh.fl_theme_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isClose = closeSoft();
				if (!isClose)
					GotoUtils.gotoThemeAct(context, article.themeActID, article.getTitle());
			}
		});
		
		return convertView;
	}
	/**
	 * 显示只有一张的图片
	 * @param vh
	 * @param image
	 */
	private void handlerOneImage(final ArticleViewHolder vh,final ArticleImage image) {
		// Records which image this holder shows, so an asynchronous size load can tell whether the
		// row has since been rebound to another article.
		vh.oneImage = image;
		int width = image.getWidth();
		int height = image.getHeight();
		//宽高未知时，先加载图片以取得尺寸
		if(width == 0 || height == 0){
			imageLoader.loadImage(image.getUrl(), new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					// Clears the recycled row's old picture while the measuring load runs.
					vh.iv_one_image.setImageDrawable(null);
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
				}
				
				@Override
				public void onLoadingComplete(String imageUri,
						View view, Bitmap loadedImage) {
					int w = loadedImage.getWidth();
					int h = loadedImage.getHeight();
					image.setWidth(w);
					image.setHeight(h);
					// Reference comparison. If the holder was reused for a different image while
					// loading, this result only updates the size and leaves the current row alone.
					if(vh.oneImage == image)
						loadImage(vh, image);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		}else{
			loadImage(vh, image);
		}
	}
	
	/**
	 * Sizes the single-image view so its longer side is at most half of the usable width, keeps
	 * the aspect ratio, then hands the URL to the Fresco view.
	 */
	private void loadImage(ArticleViewHolder vh,final ArticleImage image){
		int paddingWidth = vh.iv_more_photo.getPaddingWidth();
		// Usable width is the screen width in pixels minus the grid's padding, which is converted
		// from dp.
		int screenWidth = ScreenUtil.getScreenWidthPix(context)-ScreenUtil.dip2px(context, paddingWidth);
		
		//图片最长边允许的最大值
		int maxWidth = screenWidth / 2;
		//布局属性，图片宽
		int lpWidth = ScreenUtil.dip2px(context, image.getWidth());
		//布局属性，图片高
		int lpHeight = ScreenUtil.dip2px(context, image.getHeight());
		// Square images take the portrait branch. With a usable width of 1050, maxWidth is 525. If
		// a 300x600 image converts to a height above 525, the height becomes 525 and the width
		// becomes 300*525/600 = 262 after integer division.
		if(image.getWidth() <= image.getHeight()){//竖
			if(lpHeight > maxWidth){
				lpHeight = maxWidth;
				lpWidth = image.getWidth() * lpHeight / image.getHeight();
			}
			
		}else{//横的
			// Landscape images cap the width instead. A 600x300 image above the limit gets width
			// 525 and height 300*525/600 = 262.
			if(lpWidth > maxWidth){
				lpWidth = maxWidth;
				lpHeight = image.getHeight() * lpWidth / image.getWidth();
			}
		}
		
		// Mutates and reassigns the existing layout params, so the view must already have params
		// from the inflated layout.
		ViewGroup.LayoutParams lp = vh.iv_one_image.getLayoutParams();
		lp.height = lpHeight;
		lp.width = lpWidth;
		vh.iv_one_image.setLayoutParams(lp);
		vh.iv_one_image.setClickable(true);// 让图片可以点击
		vh.iv_one_image.setImageURI(Uri.parse(image.getUrl()));
	}
	
	/**
	 * Wires the nested reply list to the host's AddArticleReplyListener, adding this article and
	 * its row index to each callback.
	 */
	private void setReplyListener(final CommentReplyAdapter commentAdapter,final Article article,final int index){
		commentAdapter.setOnItemsClickListener(new CommentReplyAdapter.OnItemsClickListener() {
			
			@Override
			public void onReply(View v, CommentReply commentReply, int position) {
				boolean isClose = closeSoft();
				if(!isClose){
					int len = article.getCommentCount();
					// When the list is collapsed, the tapped position is replaced by the last
					// index of the full commList, not the index within the shortened list shown.
					if(len > defalutCommentMax && !article.isMoreComment()){
						position = article.getCommList().size()-1;
					}
					if(addReplyListener != null)
						addReplyListener.onReply(v,article,index,commentReply, position);
				}
			}
			
			@Override
			public void onLongPress(View v, CommentReply commentReply, int position) {
				boolean isClose = closeSoft();
				if(!isClose){
					if(addReplyListener != null)
						addReplyListener.onLongPress(v, article, index, commentReply, position);
				}
			}
		});
	}
	
	/**
	 * Walks from the newest end toward the oldest. Entries are kept until defalutCommentMax
	 * entries with articleType 1 have been taken, and other entries in between are kept too. For
	 * [c1, r, c2, c3, c4, c5, c6], with r a non-type-1 entry, the result is [c2..c6], and c1 and r
	 * are dropped.
	 */
	private ArrayList<CommentReply> getFiveComment(ArrayList<CommentReply> commList){
		ArrayList<CommentReply> al = new ArrayList<CommentReply>();
		int commentCount = 0;
		for (int i = commList.size()-1; i >= 0; i--) {
			CommentReply commentReply = commList.get(i);
			int articleType = commentReply.getArticleType();
			if(commentCount < defalutCommentMax){ 
				if(articleType == 1)
					commentCount++;
				al.add(commentReply);
			}
		}
		// The entries were gathered newest-first, so reversing restores the original
		// oldest-to-newest order for display.
		Collections.reverse(al);
		return al;
	}
	
	public void setOnItemsClickListener(OnArticleItemsClickListener onItemsClickListener) {
		this.onItemsClickListener = onItemsClickListener;
	}
	
	public void setAddReplyListener(AddArticleReplyListener addReplyListener) {
		this.addReplyListener = addReplyListener;
	}
	
	public void setOnSetPositionListener(OnSetPositionListener onSetPositionListener) {
		this.onSetPositionListener = onSetPositionListener;
	}
	
	class ArticleViewHolder{
		CircleImageView iv_head_image;
		ImageView iv_praise,iv_comment ,iv_hall_toparticle_flag;
		TextView tv_nickname;
		LevelTextAndImageView tv_level;
		TextView tv_createdate;
		TextView tv_content;
		TextView tv_look_all_article;
		TextView tv_look_all_comment;
		TextView tv_share_num;
		TextView tv_praise_num;
		TextView tv_comment_num;
		NineGridlayout iv_more_photo;
		SimpleDraweeView iv_one_image;
		/**
		 * The image last bound to iv_one_image; handlerOneImage's load callback compares against
		 * it by reference.
		 */
		ArticleImage oneImage;
		LinearLayout ll_share_num,ll_praise,ll_comment,ll_more_option;
		ListViewForScrollView lv_comment_reply;
		View view_line;
		LinearLayout ll_article_from;
		TextView tv_article_from;
		TextView tv_theme_name;
		FrameLayout fl_theme_share;
		LightView lightView;
		MeritMemberView mmv;
	}

	/**
	 * 关闭键盘，一般在回复帖子的时候
	 * @return 是否关闭了键盘
	 */
	private boolean closeSoft(){
		boolean isClose = false;
		// Casts unconditionally, so this adapter must be built with an Activity context.
		Activity activity = (Activity)context;
		if(rl_message != null && et_message != null){
			// Only a visible reply bar counts; with the bar hidden or not registered, the result
			// is false and the click proceeds.
			if(rl_message.getVisibility() == View.VISIBLE){
				CommomUtils.closeKeyboard(activity, rl_message, et_message);
				isClose = true;
			}
		}
		return isClose;
	}
	
	public void setRl_message(RelativeLayout rl_message) {
		this.rl_message = rl_message;
	}
	
	public void setEt_message(EditText et_message) {
		this.et_message = et_message;
	}
	
	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}
	
	/**
	 * 弹出更多的对话框（分享、收藏等各项）
	 * @param position
	 */
	private void popMoreDialog(final int position){
		// The article is looked up again by position when the dialog opens, rather than taken from
		// the bind.
		final Article article = (Article) getItem(position);
		boolean isMine = article.isMine();
		final boolean isCollect = article.isCollect();
		//自己的话题，只显示分享与收藏
		if(isMine){
			ActionSheetDialog dialog = new ActionSheetDialog(context).builder()
			.setCancelable(true).setCanceledOnTouchOutside(true);
			dialog.addSheetItem("分享到",ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
						public void onClick(int which) {
							onShare(article, position);
						}
			});
			//已经收藏过的
			if (isCollect) {
				// Uncollect needs no visitor check, unlike collect.
				dialog.addSheetItem("取消收藏",ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
					public void onClick(int which) {
						addCollect("D", article);
					}
				});
			}else {
				dialog.addSheetItem("收藏",ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					public void onClick(int which) {
						boolean isVisitorLogin = MyUtils.isVisitorLogin(context);
						if(isVisitorLogin){// 判断游客是否已经登录或注册
							new VisitorRegistorDialog(context);
						}else {
							addCollect("C", article);
						}
					}
				});
			}
			dialog.show();
		}else {
			ActionSheetDialog dialog = new ActionSheetDialog(context).builder()
			.setCancelable(true).setCanceledOnTouchOutside(true);
			dialog.addSheetItem("分享到",ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
				public void onClick(int which) {
					onShare(article, position);
				}
			});
			
			//已经收藏过的
			if (isCollect) {
				dialog.addSheetItem("取消收藏",ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
					public void onClick(int which) {
						addCollect("D", article);
					}
				});
			}else {
				dialog.addSheetItem("收藏",ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					public void onClick(int which) {
						boolean isVisitorLogin = MyUtils.isVisitorLogin(context);
						if(isVisitorLogin){// 判断游客是否已经登录或注册
							new VisitorRegistorDialog(context);
						}else {
							addCollect("C", article);
						}
					}
				});
			}
			// Blacklisting asks for confirmation first through popOptionBlackListDialog with "A".
			dialog.addSheetItem("加入黑名单",ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					public void onClick(int which) {
						boolean isVisitorLogin = MyUtils.isVisitorLogin(context);
						if(isVisitorLogin){// 判断游客是否已经登录或注册
							new VisitorRegistorDialog(context);
						}else {
							popOptionBlackListDialog("A", article);
						}
					}
				});
			// Already-reported articles show a red "已举报" entry whose click does nothing.
			if (article.isMalicious()) {
				dialog.addSheetItem("已举报",ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
					public void onClick(int which) {
					}
				});
			}else {
				dialog.addSheetItem("举报",ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					public void onClick(int which) {
						boolean isVisitorLogin = MyUtils.isVisitorLogin(context);
						if(isVisitorLogin){// 判断游客是否已经登录或注册
							new VisitorRegistorDialog(context);
						}else {
							popReportDialog(article,position);
						}
					}
				});
			}
			dialog.show();
		}
	}
	
	private void onShare(Article article,int position){
		// A new ShareUtils is made per share, and dataType tells it which list the article came
		// from.
		ShareUtils shareUtils=new ShareUtils(context);
		shareUtils.shareArticle(article,dataType,position);
	}
	
	/**
	 * 打开举报页面
	 */
	private void popReportDialog(Article article,int position){
		// This uses CommomUtils.closeSoft on the text field, not this class's closeSoft.
		// ReportActivity only opens when that helper reports it did not close the keyboard.
		boolean closeSoft = CommomUtils.closeSoft(context, et_message);
		if(!closeSoft){
			Intent intent = new Intent(context, ReportActivity.class);
			intent.putExtra("optType", 1);
			intent.putExtra("optObjectID",article.getUserArticleID());
			intent.putExtra("article", article);
			context.startActivity(intent);
		}
	}
	
	/**
	 * 增加收藏 或取消收藏
	 * @param optType
	 * @param article
	 */
	private void addCollect(final String optType,final Article article){
		// "C" collects and "D" cancels. On success the shared Article flag is updated and
		// broadcast, so other screens can refresh. Failure callbacks leave the flag unchanged and
		// show nothing.
		CollectArticleConn.collectArticle(context, article, optType, new GetResultListener() {
			
			@Override
			public void onSuccess(int result) {
				if("C".equals(optType)){
					article.setCollect(true);
					FriendCircleBR.sendUpdateBroadcast(context, article);
					ToastUtils.showShot(context, "收藏成功");
				}else if("D".equals(optType)){
					article.setCollect(false);
					FriendCircleBR.sendUpdateBroadcast(context, article);
					ToastUtils.showShot(context, "取消收藏成功");
					
					// Only a cancel notifies the host, for example so a collections list can drop
					// the article.
					if(cancelCollectListener != null)
						cancelCollectListener.cancelCollect(article);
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
	 * 弹出对话框屏蔽或取消屏蔽
	 * @param optType  "A"加入黑名单，"M"移除黑名单
	 */
	private void popOptionBlackListDialog(final String optType,final Article article){
		NormalDialog normalDialog = new NormalDialog(context);
		String nickName = article.getNickName();
		String content = "";
		// Any other optType leaves the title empty.
		if("A".equals(optType))
			content = "确定将"+nickName+"加入黑名单吗？";
		else if("M".equals(optType))
			content = "确定将"+nickName+"移除黑名单吗？";
		normalDialog.setTitleText(content);
		normalDialog.setOnCallBack(new OnNormalCallBack() {
			
			@Override
			public void onCancel() {
			}
			
			@Override
			public void onSure() {
				// The server call only runs after the user confirms; cancelling does nothing.
				optionBlackList(optType, article);
			}
		});
	}
	
	/**
	 * 屏蔽或解除屏蔽联系人
	 * @param optType
	 * @param article
	 */
	private void optionBlackList(final String optType,final Article article){
		// The blacklist request targets the article's creator id, not the article itself.
		String creator = article.getCreator();
		UserConn.userRelationBlackList(context, creator, optType, new GetResultListener() {
			
			@Override
			public void onSuccess(int result) {
				if("A".equals(optType)){
					ToastUtils.showShot(context, "成功加入黑名单！");
					// The flag is set only after the server succeeds, and the update broadcast
					// lets other lists hide or restore this author's posts.
					article.setBlackList(true);
					FriendCircleBR.sendUpdateBroadcast(context, article);
				}else if("M".equals(optType)){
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
	
	public void setCancelCollectListener(CancelCollectListener cancelCollectListener) {
		this.cancelCollectListener = cancelCollectListener;
	}
	
}
