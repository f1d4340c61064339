/*
 * Turns an update-book-list broadcast that carries a book into a refresh request for that book's
 * category, sent to the listener given at construction.
 */
package com.norribex.buddhaheart.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norribex.buddhaheart.entiy.BookEntity;

public class UpdateBookListBR extends BroadcastReceiver {
	
	public static String UPDATE_BOOK_LIST = "intent.action.update.booklist";
	
	private UpdateBookListListener  updateBookListListener;
	
	public UpdateBookListBR(UpdateBookListListener updateBookListListener){
		this.updateBookListListener = updateBookListListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(UPDATE_BOOK_LIST.equals(action)){
			BookEntity book = (BookEntity)intent.getSerializableExtra("book");
			// Broadcasts without a book extra, or with no listener, are dropped. Only the book's
			// category is passed to the listener.
			if( (updateBookListListener != null) && (book != null) ){
				updateBookListListener.updateBookList(book.getBookCategory());
			}
		}
	}
	
	public interface UpdateBookListListener{
		public abstract void updateBookList(int bookCategory);
	}

}
