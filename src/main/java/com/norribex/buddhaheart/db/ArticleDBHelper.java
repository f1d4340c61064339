/*
 * Keeps favourited articles in the shared database opened by DbHelper, with user ID, article ID
 * and article type as the key. saveArticle finds a matching row through getArticle, removes it
 * through deleteArticle and then inserts the new entity, so a later save replaces an earlier one.
 */
package com.norribex.buddhaheart.db;

import android.content.Context;

import com.norribex.buddhaheart.entiy.ArticleEntiy;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

/**
 * 本地收藏
 * 
 */
public class ArticleDBHelper extends DbHelper {
	/**
	 * Created on the first getInstance_2 call and reused after that; it is separate from the base
	 * class's own instance.
	 */
	private static ArticleDBHelper dbHelper = null;

	/**
	 * Shadows the base factory so that calls made through this class get the article helper, typed
	 * as DbHelper.
	 */
	public static DbHelper getInstance(Context context) {
		return getInstance_2(context);
	}

	public static ArticleDBHelper getInstance_2(Context context) {
		if (dbHelper == null) {
			dbHelper = new ArticleDBHelper(context);
		}
		return dbHelper;
	}

	private ArticleDBHelper(Context context) {
		super(context);
	}

	/**
	 * Does nothing for a null article. If the old row cannot be deleted, the new one is not saved,
	 * and any exception is dropped.
	 */
	public void saveArticle(ArticleEntiy article) {
		try {
			if (article != null) {
				ArticleEntiy tmpEntiy = getArticle(article);
				if (tmpEntiy != null) {
					boolean isDelete = deleteArticle(tmpEntiy);
					if (isDelete) {
						this.save(article);
					}
				} else {
					this.save(article);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 按用户、文章ID和文章类型查找文章
	 */
	public synchronized ArticleEntiy getArticle(ArticleEntiy article) {
		try {
			WhereBuilder wb = WhereBuilder.b("norribexID", "=",
					article.getNorribexID());

			wb.and("articleID", "=", article.getArticleID());
			wb.and("articleType", "=", article.getArticleType());
			Selector where = Selector.from(ArticleEntiy.class).where(wb);
			// Returns the first row that matches all three fields, or null when none matches or
			// the query throws.
			return (ArticleEntiy) mDBClient.findFirst(where);
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Returns true even when no row matched; it returns false only when the delete throws.
	 */
	public synchronized boolean deleteArticle(ArticleEntiy article) {
		try {
			WhereBuilder wb = WhereBuilder.b("norribexID", "=",
					article.getNorribexID());
			wb.and("articleID", "=", article.getArticleID());
			wb.and("articleType", "=", article.getArticleType());
			mDBClient.delete(ArticleEntiy.class, wb);
			return true;
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
			return false;
		}
	}

}
