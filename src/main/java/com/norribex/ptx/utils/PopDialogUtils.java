/*
 * Creates a BookDialog for the given book and attaches the caller's delete listener, so deletion
 * callbacks from that dialog reach the caller.
 */
package com.norribex.ptx.utils;

import android.content.Context;

import com.norribex.buddhaheart.entiy.Book;
import com.norribex.ptx.dialog.BookDialog;

/** 弹出Dialog的工具类 */
public class PopDialogUtils {

	/** 弹出删除或者下载 书籍的Dialog */
	public static void popBookDialog(Context context, Book book, 
			BookDialog.OnDeleteBookListener deleteListener) {
		BookDialog bookDialog = new BookDialog(context, book);
		bookDialog.setOnDeleteBookListener(deleteListener);
	}
	
}
