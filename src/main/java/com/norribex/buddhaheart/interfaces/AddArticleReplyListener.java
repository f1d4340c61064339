/*
 * Callback for a comment row inside an article list, giving the row's view, the article and its
 * list position, and the tapped reply with its position.
 */
package com.norribex.buddhaheart.interfaces;

import android.view.View;

import com.norribex.buddhaheart.entiy.Article;
import com.norribex.buddhaheart.entiy.CommentReply;

public interface AddArticleReplyListener {

    /** 回复评论 **/
    void onReply(View view, Article article, int itemPosition, CommentReply currentReply, int currentPosition);

    /** 长按评论 **/
    void onLongPress(View view, Article article, int itemPosition, CommentReply currentReply, int currentPosition);
}
