/*
 * Drives a comment input bar placed under a list. When an item asks for input, it shows the bar,
 * loads any saved draft for that article, focuses the edit field and requests the soft keyboard.
 * When the container's height shrinks, as when the keyboard appears, it scrolls the list so the
 * chosen item sits above the bar. When the height grows back, it hides the bar, notifies the close
 * listener, stores the draft and clears the field. onSetPosition must run first, because it sets
 * itemDis and the draft key that OnResize and saveArticleEntiy read. The edit field's tag holds a
 * Boolean that is true while input is open.
 */
package com.norribex.buddhaheart.interfaces;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.db.ArticleDBHelper;
import com.norribex.buddhaheart.entiy.Article;
import com.norribex.buddhaheart.entiy.ArticleEntiy;
import com.norribex.buddhaheart.entiy.CommentReply;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.utils.MyViewUtils;
import com.norribex.buddhaheart.utils.ScreenUtil;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.utils.Utils;
import com.norribex.buddhaheart.widget.ResizeRelativeLayout;

public class ContainerOnResizeListener implements ResizeRelativeLayout.OnResizeListener , OnSetPositionListener{
	private Activity activity;
	/**
	 * When true, closing the keyboard leaves the bar visible and focusable; set through setFlag.
	 */
	private boolean flag;
	private RelativeLayout reviewContainer;
	/**
	 * Screen y of the last chosen item's bottom edge, set in onSetPosition and used by OnResize to
	 * work out the scroll distance.
	 */
	private int itemDis;
	private ListView listView;
	private EditText conEdit;
	private OnCloseListener onCloseListener;
	private boolean isAdd58dp;
	int position;

	public ContainerOnResizeListener() {
	}
	public ContainerOnResizeListener(Activity activity, RelativeLayout reviewContainer,
			ListView listView, EditText conEdit) {
		this.activity = activity;
		this.reviewContainer = reviewContainer;
		this.listView = listView;
		this.conEdit = conEdit;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void OnResize(int w, int h, int oldw, int oldh) {
		// A smaller new height means the view was squeezed; otherwise it has been restored and
		// input closes.
		if (oldh > h) {
			int softKeyHeight = MyViewUtils.getDecorViewHeight(activity);
			int containerHeight = reviewContainer.getMeasuredHeight();
			// For example, itemDis 1500, decor height 1200 and container 100 give 1500 - (1200 -
			// 100) = 400, the distance passed to scrollVertical.
			int hSub = itemDis - (softKeyHeight - containerHeight);
			if(isAdd58dp) {
				int dip58 = ScreenUtil.dip2px(activity, 58f);
				hSub += dip58;
			}
			MyViewUtils.scrollVertical(listView, activity, hSub);
			conEdit.setTag(true);
		} else {
			conEdit.setTag(false);
			// With flag unset, the bar is hidden and the field made unfocusable; with flag set,
			// both stay as they are.
			if (!flag) {
				conEdit.setFocusable(false);
				conEdit.setFocusableInTouchMode(false);
				reviewContainer.setVisibility(View.GONE);
			}if(onCloseListener != null) onCloseListener.onClose();
			// Save before clearing the text, because saveArticleEntiy reads the draft from
			// conEdit; clearing first would delete the stored draft instead.
			saveArticleEntiy();
			conEdit.setText("");
			conEdit.setHint("说点什么吧");
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void OnLayout(boolean changed, int left, int top, int right,
			int bottom) {
	}
	
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	
	private ArticleEntiy oldArticle, newArticle;
	
	@Override
	public void onSetPosition(View item, Object articleObject) {
		// The draft is loaded first, so the saved text is already in the field when the keyboard
		// opens.
		setArticleEntiy(articleObject);
		int[] location = new int[2];
		item.getLocationOnScreen(location);
		int h = item.getMeasuredHeight();
		// itemDis is the item's bottom edge in screen coordinates: the on-screen top plus the
		// measured height.
		itemDis = location[1] + h;
		// With no container, only the draft and itemDis are set and no keyboard is requested.
		if(reviewContainer != null) {
			if(reviewContainer.getVisibility() == View.GONE) {
				reviewContainer.setVisibility(View.VISIBLE);
				if(!flag) {
					conEdit.setFocusable(true);
					conEdit.setFocusableInTouchMode(true);
				}
			}
			conEdit.setTag(true);
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			// Focus goes to conEdit before the soft input is shown, so the keyboard attaches to
			// this field.
			conEdit.requestFocus();
			imm.showSoftInput(conEdit, InputMethodManager.SHOW_FORCED);
			imm.showSoftInputFromInputMethod(conEdit.getWindowToken(), 0);
		}
	}
		
	public void setOnCloseListener(OnCloseListener onCloseListener){this.onCloseListener = onCloseListener;}
	public interface OnCloseListener{void onClose();}
	
	/**
	 * Builds the draft key from the user ID, article ID and type, then fills conEdit with any
	 * stored draft and puts the cursor at its end. An Article gives type 2; a CommentReply
	 * supplies its own type; any other object sets neither ID nor type on the key.
	 */
	private void  setArticleEntiy(Object obj) {
		ArticleDBHelper dbHelper = ArticleDBHelper.getInstance_2(activity);
		newArticle = new ArticleEntiy();
		User user = UserManager.getUserManager().getUser();
		if (user == null) {
			// Falls back to the user from Utils when UserManager has none.
			user = Utils.getUser(activity);
		}
		newArticle.setNorribexID(user.getNorribexID());
		String articleID = "";
		int articleType = 2;
		if (obj instanceof Article) {
			Article article = (Article) obj;
			articleID = article.getUserArticleID();
			articleType = 2;
			newArticle.setArticleID(articleID);
			newArticle.setArticleType(articleType);
		} else if (obj instanceof CommentReply) {
			CommentReply reply = (CommentReply) obj;
			articleID = reply.getUserArticleID();
			articleType = reply.getArticleType();
			newArticle.setArticleID(articleID);
			newArticle.setArticleType(articleType);
		}
		// oldArticle keeps the stored row so that saveArticleEntiy can later replace or delete it.
		oldArticle = dbHelper.getArticle(newArticle);
		if (oldArticle != null) {
			String inputContent = oldArticle.getInputContent();
			conEdit.setText(inputContent);
			if (!StringUtils.isNull(inputContent)) {
				conEdit.setSelection(inputContent.length());
			}
		}
	}
	
	/**
	 * Does nothing until setArticleEntiy has run. Empty text deletes the stored draft. Non-empty
	 * text replaces it: the old row is deleted first, and the new one is saved only if that delete
	 * reports success; when there was no old row, the new one is saved directly.
	 */
	private void saveArticleEntiy() {
		if (newArticle != null) {
			ArticleDBHelper dbHelper = ArticleDBHelper.getInstance_2(activity);
			String inputContent = ToastUtils.getText(conEdit);
			if (StringUtils.isNull(inputContent)) {
				if(oldArticle != null) dbHelper.deleteArticle(oldArticle); 
			}else{
				newArticle.setInputContent(inputContent);
				if (oldArticle != null) {
					boolean deleteOk = dbHelper.deleteArticle(oldArticle);
					if (deleteOk) dbHelper.saveArticle(newArticle);
				}else{
					dbHelper.saveArticle(newArticle);
				}
			}
		}
	}
	/**
	 * When true, OnResize scrolls a further 58dp, which ScreenUtil converts to pixels.
	 */
	public void setAdd58dp(boolean isAdd58dp) {
		this.isAdd58dp = isAdd58dp;
	}
}
