/*
 * Builds and immediately shows an action sheet of actions for one Book. The constructor picks the
 * read, write and rank options from the book's use type, adds a red delete item, and routes each
 * option tap through onSheetItem. Read and write taps look the book up in DbHelper, then either
 * open the local file or start a download, using request code 500 for reading and 501 for writing.
 * Rank taps start the matching rank activity with the book as the "book" extra. Delete goes
 * through a confirmation dialog that calls the registered OnDeleteBookListener, so the listener
 * must be set before the user confirms.
 */
package com.norribex.ptx.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.norribex.buddhaheart.activity.ReadBookRankActivity;
import com.norribex.buddhaheart.activity.WriteBookRankActivity;
import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.db.DbHelper;
import com.norribex.buddhaheart.entiy.Book;
import com.norribex.buddhaheart.entiy.BookEntity;
import com.norribex.buddhaheart.interfaces.OnNormalCallBack;
import com.norribex.buddhaheart.utils.DownLoadUtils;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.MyFileUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.ActionSheetDialog;
import com.norribex.buddhaheart.view.NormalDialog;

import java.util.ArrayList;

public class BookDialog {

	/**
	 * These labels are both the option text shown in the sheet and the keys onSheetItem compares
	 * against, so changing one string changes both.
	 */
	public static final String READ_BOOK = "读经";
	public static final String WRITE_BOOK = "抄经";
	public static final String READ_BOOK_RANK="读经排行";
	public static final String WRITE_BOOK_RANK="抄经排行";
	public static final String DELETE="删除";

	/**
	 * Options in display order; it stays null when the constructor gets a null book, and then no
	 * sheet is shown.
	 */
	private ArrayList<String> optionAll;
	private Book book;
	private Context context;
	private DbHelper dbHelper;
	private OnDeleteBookListener onDeleteBookListener;

	/**
	 * which is treated as 1-based: tapping the first item gives which = 1 and reads
	 * optionAll.get(0). The context is cast to Activity, so this dialog must be built from an
	 * Activity context.
	 */
	ActionSheetDialog.OnSheetItemClickListener onSheetItem = new ActionSheetDialog.OnSheetItemClickListener() {
		@Override
		public void onClick(int which) {
			if (optionAll != null) {
				Activity mActivity=(Activity) context;
				String type = optionAll.get(which - 1);
				if (READ_BOOK.equals(type)) {
					// The entity is re-read from the database by book id, because the file checks
					// and downloads work on BookEntity rather than on the Book passed in.
					BookEntity entity = dbHelper.searchOneBook(book.getBookId());
					if (MyFileUtils.bookReadExist(entity)) {
						GotoUtils.gotoBookReadOrWrite(mActivity, entity, 500);
					} else {
						// With no local file and no network, the user only gets a toast asking
						// them to reconnect and tap again.
						if(ConnUtils.isHasNet(mActivity)){
							DownLoadUtils.onLoadBook(mActivity, entity, 500);
						}else{
							ToastUtils.showShot(mActivity, "本地文件被删除，请连接网络重新点击读经！");
						}
					}
				} else if (WRITE_BOOK.equals(type)) {
					BookEntity entity = dbHelper.searchOneBook(book.getBookId());
					if (MyFileUtils.bookWriteExist(entity)) {
						GotoUtils.gotoBookReadOrWrite(mActivity, entity, 501);
					} else {
						if(ConnUtils.isHasNet(mActivity)){
							DownLoadUtils.onLoadBook(mActivity, entity, 501);
						}else{
							ToastUtils.showShot(mActivity, "本地文件被删除，请连接网络重新点击抄经！");
						}
					}
				} else if (READ_BOOK_RANK.equals(type)) {
					// The book is passed as an Intent extra, so Book must be Parcelable or
					// Serializable for this putExtra call.
					Intent intent=new Intent(mActivity, ReadBookRankActivity.class);
					intent.putExtra("book", book);
					mActivity.startActivity(intent);
				} else if (WRITE_BOOK_RANK.equals(type)) {
					Intent intent=new Intent(mActivity, WriteBookRankActivity.class);
					intent.putExtra("book", book);
					mActivity.startActivity(intent);
				}else if(DELETE.equals(type)){
					popDeleteDialog();
				}
			}
		}
	};

	/**
	 * Option sets: READ_WRITE gives all four entries, READ gives read plus read rank, and WRITE
	 * gives write plus write rank. Any other use type leaves the list empty, so only the delete
	 * item appears.
	 */
	public BookDialog(Context context, final Book book) {
		this.context = context;
		this.book = book;
		dbHelper=DbHelper.getInstance(context);
		if (book != null) {
			optionAll = new ArrayList<String>();
			String useType = book.getUseType();
			if (Book.UseType.READ_WRITE.equals(useType)) {
				optionAll.add(READ_BOOK);
				optionAll.add(WRITE_BOOK);
				optionAll.add(READ_BOOK_RANK);
				optionAll.add(WRITE_BOOK_RANK);
			} else if (Book.UseType.READ.equals(useType)) {
				optionAll.add(READ_BOOK);
				optionAll.add(READ_BOOK_RANK);
			} else if (Book.UseType.WRITE.equals(useType)) {
				optionAll.add(WRITE_BOOK);
				optionAll.add(WRITE_BOOK_RANK);
			}
			// The back key does not close the sheet, but touching outside it does.
			ActionSheetDialog dialog=new ActionSheetDialog(context).builder();
			dialog.setCancelable(false).setCanceledOnTouchOutside(true)
			.addSheetItem(optionAll, ActionSheetDialog.SheetItemColor.Blue, onSheetItem);
			// Delete is added after the option items as its own red entry with a separate
			// listener, so it does not pass through onSheetItem.
			dialog.addSheetItem(DELETE, ActionSheetDialog.SheetItemColor.Red,new ActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					popDeleteDialog();
				}
			});
			dialog.show();
		}
	}

	/**
	 * The title includes the book name. onSure forwards to the delete listener only if one is set,
	 * and cancel does nothing.
	 */
	private void popDeleteDialog() {
		NormalDialog normalDialog=new NormalDialog(context);
		String title="确定删除"+book.getBookName()+"这本书吗？";
		normalDialog.setTitleText(title);
		normalDialog.setOnCallBack(new OnNormalCallBack() {
			@Override
			public void onSure() {
				if(onDeleteBookListener!=null){
					onDeleteBookListener.onDelete();
				}
			}
			@Override
			public void onCancel() {
			}
		});
	}

	public void setOnDeleteBookListener(OnDeleteBookListener onDeleteBookListener) {
		this.onDeleteBookListener = onDeleteBookListener;
	}
	
	public interface OnDeleteBookListener{
		public void onDelete();
	}

}
