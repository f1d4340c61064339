/*
 * Shows the user's bookshelf as a grid. Position 0 opens the online library and any other cell
 * opens a dialog that can delete that book. The list is built from local books, merged with the
 * server collection when there is a network connection and the login is not a visitor. It is
 * rebuilt whenever an UpdateBookListBR broadcast arrives. The current User is written to saved
 * state and put back into UserManager when the activity is recreated.
 */
package com.norribex.buddhaheart.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.norribex.buddhaheart.adapter.LocalBookAdapter;
import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.book.BookUtils;
import com.norribex.buddhaheart.broadcastreceiver.UpdateBookListBR;
import com.norribex.buddhaheart.connection.BookConn;
import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.entiy.Book;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.view.ActionSheetDialog;
import com.norribex.buddhaheart.view.BookShelfGridView;
import com.norribex.foyue.R;
import com.norribex.ptx.dialog.BookDialog;
import com.norribex.ptx.utils.MyUtils;
import com.norribex.ptx.utils.PopDialogUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 书架
 */
public class BookShelfActivity extends BaseFragmentActivity {
	private BookShelfGridView gv_book;
	private LocalBookAdapter bookAdapter;
	private ArrayList<Book> bookAll;
    private Context context;
	private UpdateBookListBR updateBookListBR;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookshelf);
		System.gc();
        // When recreated with saved state, the user stored by onSaveInstanceState is put back into
        // UserManager; otherwise the user is read from UserManager.
        if (savedInstanceState != null) {
            user = (User) savedInstanceState.getSerializable("user");
            UserManager.getUserManager().setUser(user);
        }else {
            user = UserManager.getUserManager().getUser();
        }
        context = this;
		initView();
	}

	private void initView() {
		bookAll = new ArrayList<Book>();
		gv_book = (BookShelfGridView) findViewById(R.id.gv_book_book_shelf);
		bookAdapter = new LocalBookAdapter(context);
		bookAdapter.setData(bookAll);
		gv_book.setAdapter(bookAdapter);
		gv_book.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Grid positions map directly onto bookAll indexes, so position 0 is the
				// online-library entry and never goes through bookAll.get.
				if (position == 0) {
					gotoOlineBook();
				} else {
					Book book = bookAll.get(position);
					popBookDialog(book);
				}
			}

		});
        // The first load runs before the receiver is registered; later broadcasts trigger full
        // reloads and ignore the category argument.
        loadBookList();
        updateBookListBR = new UpdateBookListBR(new UpdateBookListBR.UpdateBookListListener() {
            @Override
            public void updateBookList(int bookCategory) {
                loadBookList();
            }
        });
        IntentFilter filter = new IntentFilter(UpdateBookListBR.UPDATE_BOOK_LIST);
        registerReceiver(updateBookListBR, filter);
	}

	public void onBack(View v) {
		finish();
	}

	public void onGoto(View v) {
		gotoOlineBook();
	}

	/**
	 * Finishing after the start removes the shelf from the back stack.
	 */
	public void gotoOlineBook() {
		Intent intent = new Intent(context, WisdomLibraryActivity.class);
		startActivity(intent);
        finish();
	}

	public void onChoose(View v) {
		new ActionSheetDialog(context)
				.builder()
				.setCancelable(false)
				.setCanceledOnTouchOutside(true)
				.addSheetItem("读经总排行", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {

							@Override
							public void onClick(int which) {
								// A null book extra opens the overall ranking rather than one for
								// a single book.
								Book book = null;
								Intent intent = new Intent(context, ReadBookRankActivity.class);
								intent.putExtra("book", book);
								startActivity(intent);
							}
						})
				.addSheetItem("抄经总排行", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							
							@Override
							public void onClick(int which) {
								Book book = null;
								Intent intent = new Intent(context, WriteBookRankActivity.class);
								intent.putExtra("book", book);
								startActivity(intent);
							}
						}).show();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read again at save time so that the user currently held by UserManager is saved, not the
		// one captured in onCreate.
		user = UserManager.getUserManager().getUser();
		outState.putSerializable("user", user);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            user = (User) savedInstanceState.getSerializable("user");
            UserManager.getUserManager().setUser(user);
        }
	}

	/**
	 * Clears the list and pushes the empty list to the adapter first, so stale books disappear
	 * while the collection loads. In online mode bookAll is replaced inside the callback by the
	 * merge of local books with the server map; in offline mode the merge gets a null map.
	 */
	private void loadBookList() {
		if (bookAll == null) {
			bookAll = new ArrayList<Book>();
		} else {
			bookAll.clear();
			bookAdapter.setData(bookAll);
		}
		if (ConnUtils.isHasNet(this) && !MyUtils.isVisitorLogin(this)) {// 在线模式
			BookConn.getMyCollectList(this, 1, new BookConn.GetCollectBookList() {

				@Override
				public void getBookList(HashMap<String,Book> bookMap) {
					bookAll = BookUtils.getLocalBookList(context, bookAll, bookMap);
					bookAdapter.setData(bookAll);
				}
			});
		} else {// 离线模式
			bookAll = BookUtils.getLocalBookList(this, bookAll, null);
			bookAdapter.setData(bookAll);
		}
	}

	private void popBookDialog(final Book book) {
		PopDialogUtils.popBookDialog(this, book, new BookDialog.OnDeleteBookListener() {
            @Override
            public void onDelete() {
                // The list and adapter are passed along so the deletion can update what the grid
                // shows.
                BookConn.deleteCollectBook(context, book, bookAll, bookAdapter);
            }
        });
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (context != null) {
            context = null;
        }
        // Matches the registration in initView; skipping it would leave the receiver registered
        // after destruction.
        if (updateBookListBR != null) {
            unregisterReceiver(updateBookListBR);
        }
        System.gc();
    }
}
