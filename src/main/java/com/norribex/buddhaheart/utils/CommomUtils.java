package com.norribex.buddhaheart.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.db.CurrentUser;
import com.norribex.buddhaheart.db.UserDaoUtils;
import com.norribex.buddhaheart.entiy.ArticleImage;
import com.norribex.buddhaheart.entiy.CommentReply;
import com.norribex.buddhaheart.entiy.User;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * Small shared helpers: soft keyboard, clipboard, coloured text, level colours, the current
 * user, comment grouping and the single article image.
 */
public class CommomUtils {

	/**
	 * Hides the soft keyboard of the input.
	 */
	public static void closeKeyboard(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	/**
	 * Hides the soft keyboard and the message bar that holds the input.
	 */
	public static void closeKeyboard(Context context, RelativeLayout rl_message,
			EditText editText) {
		closeKeyboard(context, editText);
		rl_message.setVisibility(View.GONE);
	}

	public static void hideKeyboard(EditText editText) {
		closeKeyboard(editText.getContext(), editText);
	}

	/**
	 * Closes the keyboard when the input's tag (set by ContainerOnResizeListener) reports it as
	 * open.
	 *
	 * @return true if the keyboard was open, so the caller treats the tap as used up
	 */
	public static boolean closeSoft(Context context, EditText editText) {
		if (editText != null && Boolean.TRUE.equals(editText.getTag())) {
			closeKeyboard(context, editText);
			return true;
		}
		return false;
	}

	/**
	 * Closes the keyboard and the message bar when the bar is showing.
	 */
	public static void closeSoft(Context context, RelativeLayout rl_message, EditText editText) {
		if (rl_message != null && editText != null
				&& rl_message.getVisibility() == View.VISIBLE) {
			closeKeyboard(context, rl_message, editText);
		}
	}

	/**
	 * 复制文字到剪贴板
	 */
	public static void setCopyText(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		if (cm != null) {
			cm.setPrimaryClip(ClipData.newPlainText("text", text));
		}
	}

	/**
	 * Shows text with the characters from start to end in color.
	 */
	public static void setText(TextView tv, String text, int color, int start, int end) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		builder.setSpan(new ForegroundColorSpan(color), start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(builder);
	}

	/**
	 * Two full-width spaces in front of the text, as a paragraph indent.
	 */
	public static String addTwoEmptyContent(String content) {
		return "\u3000\u3000" + (content == null ? "" : content);
	}

	/**
	 * Border colour of a head image by level: grey below 10, then gold, orange, purple, and dark
	 * red from level 100.
	 */
	public static int getLevelColor(int level) {
		if (level < 10) {
			return Color.parseColor("#999999");
		} else if (level < 30) {
			return Color.parseColor("#daa324");
		} else if (level < 60) {
			return Color.parseColor("#ff6600");
		} else if (level < 100) {
			return Color.parseColor("#c595d3");
		}
		return Color.parseColor("#960c02");
	}

	/**
	 * The logged-in user's nickname, or the user's ID when the nickname is empty.
	 */
	public static String getMineNickName() {
		User user = UserManager.getUserManager().getUser();
		if (user == null) {
			return "";
		}
		String nickName = user.getNickName();
		if (StringUtils.isNull(nickName)) {
			nickName = user.getNorribexID();
		}
		return nickName;
	}

	public static CurrentUser getLastCurrentUser(Context context) {
		return UserDaoUtils.getInstance(context).getLastCurrentUser();
	}

	/**
	 * "男　25岁　上海" style text; each part is left out when unknown (sex other than 1 and 2,
	 * age 0 or less, empty address).
	 */
	public static String getSexAgeAddress(int sex, int age, String nowAddr) {
		StringBuilder sb = new StringBuilder();
		if (sex == 1) {
			sb.append("男　");
		} else if (sex == 2) {
			sb.append("女　");
		}
		if (age > 0) {
			sb.append(age + "岁　");
		}
		if (!StringUtils.isNull(nowAddr)) {
			sb.append(nowAddr);
		}
		return sb.toString().trim();
	}

	/**
	 * Puts each reply into the reply list of the comment it belongs to (reply parentID =
	 * comment userArticleID) and returns the comments. Every comment gets a list, maybe empty.
	 */
	public static ArrayList<CommentReply> getCommentAll(ArrayList<CommentReply> comments,
			ArrayList<CommentReply> replys) {
		for (int i = 0; i < comments.size(); i++) {
			CommentReply comment = comments.get(i);
			ArrayList<CommentReply> replyAll = new ArrayList<CommentReply>();
			for (int j = 0; j < replys.size(); j++) {
				CommentReply reply = replys.get(j);
				if (comment.getUserArticleID() != null
						&& comment.getUserArticleID().equals(reply.getParentID())) {
					replyAll.add(reply);
				}
			}
			comment.setReplyAll(replyAll);
			comment.setReplyCount(replyAll.size());
		}
		return comments;
	}

	/**
	 * Shows an article's only image, its longer side at most half the content width (screen
	 * width less paddingWidth dp). An image of unknown size is loaded first to learn it.
	 */
	public static void handlerOneImage(final Context context, final SimpleDraweeView iv_one_image,
			final ArticleImage image, final int paddingWidth) {
		if (image.getWidth() == 0 || image.getHeight() == 0) {
			ImageLoader.getInstance().loadImage(image.getUrl(), new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					iv_one_image.setImageDrawable(null);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					image.setWidth(loadedImage.getWidth());
					image.setHeight(loadedImage.getHeight());
					showOneImage(context, iv_one_image, image, paddingWidth);
				}
			});
		} else {
			showOneImage(context, iv_one_image, image, paddingWidth);
		}
	}

	private static void showOneImage(Context context, SimpleDraweeView iv_one_image,
			ArticleImage image, int paddingWidth) {
		int maxSide = (ScreenUtil.getScreenWidthPix(context)
				- ScreenUtil.dip2px(context, paddingWidth)) / 2;
		int width = ScreenUtil.dip2px(context, image.getWidth());
		int height = ScreenUtil.dip2px(context, image.getHeight());
		if (image.getWidth() <= image.getHeight()) {
			if (height > maxSide) {
				height = maxSide;
				width = height * image.getWidth() / image.getHeight();
			}
		} else {
			if (width > maxSide) {
				width = maxSide;
				height = width * image.getHeight() / image.getWidth();
			}
		}
		ViewGroup.LayoutParams lp = iv_one_image.getLayoutParams();
		lp.width = width;
		lp.height = height;
		iv_one_image.setLayoutParams(lp);
		iv_one_image.setClickable(true);
		iv_one_image.setImageURI(Uri.parse(image.getUrl()));
	}
}
