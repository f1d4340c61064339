/*
 * Downloads and registers the app's book files, group documents, images and songs. Book downloads
 * come in two families. Book-based calls from a list create a local BookEntity record when none
 * exists and broadcast list state. BookEntity-based calls take a gotoType and, once the file
 * arrives, open the book screen through GotoUtils. All book and group-file transfers go through
 * downBook and its xUtils HttpUtils resumable download; images go through DownLoadManager, and
 * songs are handed to DownloadFileService. Download callbacks tell two xUtils error messages
 * apart: "already complete" counts as success, "Not Found" shows a toast. Group downloads share
 * the static isDownloadGroupFile flag, which they set while running and clear when they end.
 */
package com.norribex.buddhaheart.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.db.DbHelper;
import com.norribex.buddhaheart.db.DocumentDBHelper;
import com.norribex.buddhaheart.entiy.Book;
import com.norribex.buddhaheart.entiy.BookEntity;
import com.norribex.buddhaheart.entiy.SongEntity;
import com.norribex.buddhaheart.service.DownloadFileService;
import com.norribex.foyue.R;
import com.norribex.ptx.entiy.DocumentEntiy;
import com.norribex.ptx.entiy.GroupFile;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;

public class DownLoadUtils {

	/**
	 * Compared with the error text passed to onFailure. The book callbacks that broadcast state 2
	 * or navigate on success, apart from the Jingdian and write-book ones, also do so when this
	 * text arrives, treating it as a file that is already fully on disk.
	 */
	public static final String DOWNLOAD_MESSAGE_COMPLETE = "maybe the file has downloaded completely";
	/**
	 * Any onFailure whose error text equals this shows a not-found toast; the group-file callback
	 * also resets its document state to 0.
	 */
	public static final String DOWNLOAD_MESSAGE_NOT_FOUND = "Not Found";

	/**
	 * One flag shared by every group-file download. Each progress tick sets it to true, and each
	 * success or failure sets it to false, so with two downloads running, whichever ends first
	 * clears it.
	 */
	public static boolean isDownloadGroupFile = false;

	/**
	 * 下载经书到本地
	 * 
	 * @param bookUrl
	 * @param filePath
	 * @param requestCallBack
	 */
	public static void downBook(String bookUrl, String filePath,
			RequestCallBack<File> requestCallBack) {
		if (filePath != null) {
			HttpUtils http = new HttpUtils();
			// The flags are xUtils' autoResume (true) and autoRename (false), so a partial file
			// already at filePath is continued rather than restarted, and the file keeps that
			// path. With a null filePath nothing is requested and the callback never runs.
			http.download(bookUrl, filePath, true, false, requestCallBack);
		}
	}

	/**
	 * 下载书籍到本地对应位置（当前书籍未下载至本地时）
	 * 
	 * @param activity
	 * @param book
	 *            这本经书
	 */
	public static void onLoadBook(final Activity activity, final Book book) {

		if (book != null) {

			String useType = book.getUseType();

			// A null book, or a useType matching none of the three constants, starts nothing and
			// writes nothing to the database.
			if (Book.UseType.READ_WRITE.equals(useType)) {
				onLoadBookJingdian(activity, book);
			} else if (Book.UseType.READ.equals(useType)) {
				onLoadBookShanshu(activity, book);
			} else if (Book.UseType.WRITE.equals(useType)) {
				onLoadWriteBook(activity, book);
			}

		}

	}

	/**
	 * Handles books that have both a read file and a write file. Both target paths come from name
	 * and category, with true for the read copy and false for the write copy. If the database
	 * already holds the book, a copy counts as present only when its stored path names an
	 * existing, non-empty file. Otherwise a new record is saved with both new paths and both
	 * downloads start.
	 */
	private static void onLoadBookJingdian(final Activity activity,
			final Book book) {
		String readBookName = book.getBookName();
		int readBookCategory = book.getBookCategory();

		String writeBookName = book.getBookName();
		int writeBookCategory = book.getBookCategory();

		String readPath = MyFileUtils.creatBookFile(activity, readBookName,
				readBookCategory, true);
		String writePath = MyFileUtils.creatBookFile(activity, writeBookName,
				writeBookCategory, false);

		DbHelper dbh = DbHelper.getInstance(activity);

		boolean isLoadRead = false;
		boolean isLoadWrite = false;

		// The lookup is by book id. The record found here decides presence, but downloads still go
		// to the freshly computed readPath and writePath.
		BookEntity db_book = dbh.searchOneBook(book.getBookId());

		if (db_book != null) {

			String db_path_r = db_book.getBookPathRead();

			if (db_path_r != null) {
				File file = new File(db_path_r);
				// A zero-byte file counts as missing and is fetched again. With autoResume on,
				// fetching starts from offset 0.
				if (file.exists() && file.length() != 0) {
					isLoadRead = true;
				}
			}

			String db_path_w = db_book.getBookPathWrite();

			if (db_path_w != null) {
				File file = new File(db_path_w);
				if (file.exists() && file.length() != 0) {
					isLoadWrite = true;
				}
			}

		} else {

			// Assumes UserManager has a current user; the new record is tied to that user's
			// norribexID, with read and write positions starting at 0.
			String norribexID = UserManager.getUserManager().getUser()
					.getNorribexID();

			BookEntity localBook = new BookEntity();
			localBook.norribexID = norribexID;
			localBook.setBookId(book.getBookId());
			localBook.setBookName(book.getBookName());
			localBook.setHasReadPosition(0);
			localBook.setHasWritePosition(0);
			localBook.setLoadReadUrl(book.getBookUrl_r());
			localBook.setLoadWriteUrl(book.getBookUrl_w());
			localBook.setBookCategory(book.getBookCategory());
			localBook.setUseType(book.getUseType());
			localBook.setBookPathRead(readPath);
			localBook.setBookPathWrite(writePath);

			localBook.optionTime = System.currentTimeMillis();

			// The record is saved before any request starts, so it exists even if both downloads
			// later fail.
			dbh.save(localBook);

		}

		// List state follows the read file only. State 2 is sent on success or on the
		// already-complete message; any other error is just logged, and the list stays at the
		// state 1 sent before the request.
		RequestCallBack<File> readCallBack = new RequestCallBack<File>() {

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				LogCat.print("读的路径：" + responseInfo.result.toString());

				BroadcastReceiverUtils.updateBookListState(activity, book, 2);
			}

			@Override
			public void onFailure(HttpException httpException, String error) {
				LogCat.print("读的" + error);
				// A failure carrying DOWNLOAD_MESSAGE_COMPLETE counts as a finished download and sets
				// list state 2, the same as onSuccess.
				if (DOWNLOAD_MESSAGE_COMPLETE.equals(error)) {
					LogCat.print("已经下载完成啦");
					BroadcastReceiverUtils.updateBookListState(activity, book,
							2);
				} else if (DOWNLOAD_MESSAGE_NOT_FOUND.equals(error)) {
					ToastUtils.showShot(activity, "下载资源文件未找到");
				}
			}

		};

		// The write copy downloads silently. It sends no list broadcast, so the list can show 2
		// while this file is still arriving.
		RequestCallBack<File> writeCallBack = new RequestCallBack<File>() {

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				LogCat.print("抄的路径：" + responseInfo.result.toString());
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}

			@Override
			public void onFailure(HttpException httpException, String error) {
				LogCat.print("抄的" + error);
				if (DOWNLOAD_MESSAGE_COMPLETE.equals(error)) {
					LogCat.print("已经下载完成啦");
				} else if (DOWNLOAD_MESSAGE_NOT_FOUND.equals(error)) {
					ToastUtils.showShot(activity, "下载资源文件未找到");
				}
			}
		};

		// State 1 is broadcast only when a read request really starts, which means the file is
		// missing and a path was created.
		if (!isLoadRead) {
			// Only spaces are escaped, for example "a b.txt" becomes "a%20b.txt"; other characters
			// in the URL pass through unchanged.
			String loadReadUrl = book.getBookUrl_r().replace(" ", "%20");
			if (readPath != null) {
				BroadcastReceiverUtils.updateBookListState(activity, book, 1);
				downBook(loadReadUrl, readPath, readCallBack);
			}
		}

		// This runs independently of the read request, so both downloads can be in flight
		// together, each with its own callback.
		if (!isLoadWrite) {
			String loadWriteUrl = book.getBookUrl_w().replace(" ", "%20");
			if (writePath != null) {
				downBook(loadWriteUrl, writePath, writeCallBack);
			}
		}

	}

	/**
	 * Same record handling as the read-and-write case, but only the write copy is checked and
	 * fetched. A new record still stores a readPath, and creatBookFile is called for it, though
	 * nothing is downloaded there. No state 1 is sent; state 2 is sent when the write copy
	 * completes.
	 */
	private static void onLoadWriteBook(final Activity activity,
			final Book book) {
		String readBookName = book.getBookName();
		int readBookCategory = book.getBookCategory();

		String writeBookName = book.getBookName();
		int writeBookCategory = book.getBookCategory();

		String readPath = MyFileUtils.creatBookFile(activity, readBookName,
				readBookCategory, true);
		String writePath = MyFileUtils.creatBookFile(activity, writeBookName,
				writeBookCategory, false);

		DbHelper dbh = DbHelper.getInstance(activity);

		// Only an existing record with a non-empty file at its stored write path skips the
		// download.
		boolean isLoadWrite = false;

		BookEntity db_book = dbh.searchOneBook(book.getBookId());

		if (db_book != null) {

			String db_path_w = db_book.getBookPathWrite();

			if (db_path_w != null) {
				File file = new File(db_path_w);
				if (file.exists() && file.length() != 0) {
					isLoadWrite = true;
				}
			}

		} else {

			String norribexID = UserManager.getUserManager().getUser()
					.getNorribexID();

			BookEntity localBook = new BookEntity();
			localBook.norribexID = norribexID;
			localBook.setBookId(book.getBookId());
			localBook.setBookName(book.getBookName());
			localBook.setHasReadPosition(0);
			localBook.setHasWritePosition(0);
			localBook.setLoadReadUrl(book.getBookUrl_r());
			localBook.setLoadWriteUrl(book.getBookUrl_w());
			localBook.setBookCategory(book.getBookCategory());
			localBook.setUseType(book.getUseType());
			localBook.setBookPathRead(readPath);
			localBook.setBookPathWrite(writePath);

			localBook.optionTime = System.currentTimeMillis();

			dbh.save(localBook);

		}

		// Write-only books report completion on this callback. Success and the already-complete
		// message both broadcast state 2.
		RequestCallBack<File> writeCallBack = new RequestCallBack<File>() {

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				BroadcastReceiverUtils.updateBookListState(activity, book, 2);

				LogCat.print("抄的路径：" + responseInfo.result.toString());
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}

			@Override
			public void onFailure(HttpException httpException, String error) {
				LogCat.print("抄的" + error);
				if (DOWNLOAD_MESSAGE_COMPLETE.equals(error)) {
					LogCat.print("已经下载完成啦");
					BroadcastReceiverUtils.updateBookListState(activity, book,
							2);
				} else if (DOWNLOAD_MESSAGE_NOT_FOUND.equals(error)) {
					ToastUtils.showShot(activity, "下载资源文件未找到");
				}
			}
		};

		if (!isLoadWrite) {
			String loadWriteUrl = book.getBookUrl_w().replace(" ", "%20");
			if (writePath != null) {
				downBook(loadWriteUrl, writePath, writeCallBack);
			}
		}

	}

	/**
	 * 下载书籍到本地对应位置（当前书籍未下载至本地时），下载完成后跳转到阅读或抄写页面
	 * 
	 * @param activity
	 * @param book
	 *            这本经书
	 * @param gotoType
	 */
	public static void onLoadBook(final Activity activity,
			final BookEntity book, int gotoType) {

		if (book != null) {

			// The READ branch drops gotoType; that path always opens the book with 500.
			String useType = book.getUseType();

			if (Book.UseType.READ_WRITE.equals(useType)) {
				onLoadBookJingdian(activity, book, gotoType);
			} else if (Book.UseType.READ.equals(useType)) {
				onLoadBookShanshu(activity, book);
			} else if (Book.UseType.WRITE.equals(useType)) {
				onLoadWriteBook(activity, book, gotoType);
			}

		}

	}

	/**
	 * Decides presence from the paths stored on the given entity and never touches DbHelper. Each
	 * call fetches at most one copy: the read copy only for gotoType 500 and the write copy only
	 * for 501. If that copy is already present, nothing is fetched and no screen is opened.
	 */
	private static void onLoadBookJingdian(final Activity activity,
			final BookEntity book, final int gotoType) {
		// new Handler() binds to the calling thread's Looper, so this must run on a thread that
		// has one. The success callbacks post navigation back to it.
		final Handler handler = new Handler();
		// Any exception inside this block ends the method with no download; it is logged and a
		// message is shown.
		try {
			String readBookName = book.getBookName();
			int readBookCategory = book.getBookCategory();

			String writeBookName = book.getBookName();
			int writeBookCategory = book.getBookCategory();

			String readPath = MyFileUtils.creatBookFile(activity,
					readBookName, readBookCategory, true);
			String writePath = MyFileUtils.creatBookFile(activity,
					writeBookName, writeBookCategory, false);

			boolean isLoadRead = false;
			boolean isLoadWrite = false;

			// book has already been dereferenced above, so a null book throws earlier and ends up
			// in the catch below.
			if (book != null) {

				String db_path_r = book.getBookPathRead();

				if (db_path_r != null) {
					File file = new File(db_path_r);
					if (file.exists() && file.length() != 0) {
						isLoadRead = true;
					}
				}

				String db_path_w = book.getBookPathWrite();

				if (db_path_w != null) {
					File file = new File(db_path_w);
					if (file.exists() && file.length() != 0) {
						isLoadWrite = true;
					}
				}

			}

			RequestCallBack<File> readCallBack = new JingdianReadCallBack(
					handler, activity, book, gotoType);
			RequestCallBack<File> writeCallBack = new JingdianWriteCallBack(
					handler, activity, book, gotoType);

			// For example, gotoType 500 with an empty read file fetches the read copy; gotoType
			// 501 in the same situation skips it and only checks the write copy.
			if (!isLoadRead && gotoType == 500) {
				String loadReadUrl = book.getLoadReadUrl().replace(" ", "%20");
				if (readPath != null) {
					DownLoadUtils.downBook(loadReadUrl, readPath,
							readCallBack);
				}
			}

			if (!isLoadWrite && gotoType == 501) {
				String loadWriteUrl = book.getLoadWriteUrl()
						.replace(" ", "%20");
				if (writePath != null) {
					DownLoadUtils.downBook(loadWriteUrl, writePath,
							writeCallBack);
				}
			}

		} catch (Exception e) {
			LogCat.print("下载经书出错：" + e.getMessage());
			ToastUtils.showShot(activity, "下载失败");
		}
	}

	/**
	 * On success, waits 500 ms on the caller's Handler, then opens the book with the same
	 * gotoType. The already-complete message is only logged, so no screen opens in that case.
	 */
	static class JingdianReadCallBack extends RequestCallBack<File> {
		private final Handler handler;
		private final Activity activity;
		private final BookEntity book;
		private final int gotoType;

		JingdianReadCallBack(Handler handler, Activity activity,
				BookEntity book, int gotoType) {
			this.handler = handler;
			this.activity = activity;
			this.book = book;
			this.gotoType = gotoType;
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			LogCat.print("读的路径：" + responseInfo.result.toString());
			handler.postDelayed(new JingdianReadGoto(activity, book,
					gotoType), 500);

		}

		@Override
		public void onFailure(HttpException httpException, String error) {
			LogCat.print("读的" + error);
			if (DOWNLOAD_MESSAGE_COMPLETE.equals(error)) {
				LogCat.print("已经下载完成啦");
			} else if (DOWNLOAD_MESSAGE_NOT_FOUND.equals(error)) {
				ToastUtils.showShot(activity, "下载资源文件未找到");
			}
		}
	}

	/**
	 * Holds the arguments for the deferred GotoUtils call, so the Handler can run it after the
	 * delay.
	 */
	static class JingdianReadGoto implements Runnable {

		private final Activity activity;
		private final BookEntity book;
		private final int gotoType;

		JingdianReadGoto(Activity activity, BookEntity book, int gotoType) {
			this.activity = activity;
			this.book = book;
			this.gotoType = gotoType;
		}

		@Override
		public void run() {
			GotoUtils.gotoBookReadOrWrite(activity, book, gotoType);
		}

	}

	/**
	 * Same as the read callback but for the write copy. It opens the book 500 ms after success,
	 * and the already-complete message causes no navigation.
	 */
	static class JingdianWriteCallBack extends RequestCallBack<File> {
		private final Handler handler;
		private final Activity activity;
		private final BookEntity book;
		private final int gotoType;

		JingdianWriteCallBack(Handler handler, Activity activity,
				BookEntity book, int gotoType) {
			this.handler = handler;
			this.activity = activity;
			this.book = book;
			this.gotoType = gotoType;
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			LogCat.print("抄的路径：" + responseInfo.result.toString());

			handler.postDelayed(new JingdianWriteGoto(activity, book,
					gotoType), 500);

		}

		@Override
		public void onFailure(HttpException httpException, String error) {
			LogCat.print("抄的" + error);
			if (DOWNLOAD_MESSAGE_COMPLETE.equals(error)) {
				LogCat.print("已经下载完成啦");
			} else if (DOWNLOAD_MESSAGE_NOT_FOUND.equals(error)) {
				ToastUtils.showShot(activity, "下载资源文件未找到");
			}
		}
	}

	/**
	 * Deferred navigation for the write download. The fields are copied from the callback that
	 * posts it.
	 */
	static class JingdianWriteGoto implements Runnable {

		private final Activity activity;
		private final BookEntity book;
		private final int gotoType;

		JingdianWriteGoto(Activity activity, BookEntity book, int gotoType) {
			this.activity = activity;
			this.book = book;
			this.gotoType = gotoType;
		}

		@Override
		public void run() {
			GotoUtils.gotoBookReadOrWrite(activity, book, gotoType);
		}

	}

	/**
	 * Write-only variant. It checks the entity's stored write path and fetches only when gotoType
	 * is 501; any other value does nothing. Exceptions are logged and shown as a failure toast.
	 */
	private static void onLoadWriteBook(final Activity activity,
			final BookEntity book, final int gotoType) {
		final Handler handler = new Handler();
		try {
			
			String writeBookName = book.getBookName();
			int writeBookCategory = book.getBookCategory();

			String writePath = MyFileUtils.creatBookFile(activity,
					writeBookName, writeBookCategory, false);

			boolean isLoadWrite = false;

			if (book != null) {

				String db_path_w = book.getBookPathWrite();

				if (db_path_w != null) {
					File file = new File(db_path_w);
					if (file.exists() && file.length() != 0) {
						isLoadWrite = true;
					}
				}

			}

			RequestCallBack<File> writeCallBack = new WriteBookCallBack(
					handler, activity, book, gotoType);

			if (!isLoadWrite && gotoType == 501) {
				String loadWriteUrl = book.getLoadWriteUrl()
						.replace(" ", "%20");
				if (writePath != null) {
					DownLoadUtils.downBook(loadWriteUrl, writePath,
							writeCallBack);
				}
			}

		} catch (Exception e) {
			LogCat.print("下载经书出错：" + e.getMessage());
			ToastUtils.showShot(activity, "下载失败");
		}

	}

	/**
	 * Posts WriteBookGoto 500 ms after success. Failures, including the already-complete message,
	 * only log or show the not-found toast.
	 */
	static class WriteBookCallBack extends RequestCallBack<File> {
		private final Handler handler;
		private final Activity activity;
		private final BookEntity book;
		private final int gotoType;

		WriteBookCallBack(Handler handler, Activity activity,
				BookEntity book, int gotoType) {
			this.handler = handler;
			this.activity = activity;
			this.book = book;
			this.gotoType = gotoType;
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			LogCat.print("抄的路径：" + responseInfo.result.toString());
			
			handler.postDelayed(new WriteBookGoto(activity, book, gotoType),
					500);

		}

		@Override
		public void onFailure(HttpException httpException, String error) {
			LogCat.print("抄的" + error);
			if (DOWNLOAD_MESSAGE_COMPLETE.equals(error)) {
				LogCat.print("已经下载完成啦");
			} else if (DOWNLOAD_MESSAGE_NOT_FOUND.equals(error)) {
				ToastUtils.showShot(activity, "下载资源文件未找到");
			}
		}
	}
	
	/**
	 * Runs GotoUtils.gotoBookReadOrWrite with the gotoType given to the write-only download.
	 */
	static class WriteBookGoto implements Runnable {

		private final Activity activity;
		private final BookEntity book;
		private final int gotoType;

		WriteBookGoto(Activity activity, BookEntity book, int gotoType) {
			this.activity = activity;
			this.book = book;
			this.gotoType = gotoType;
		}

		@Override
		public void run() {
			GotoUtils.gotoBookReadOrWrite(activity, book, gotoType);
		}

	}

	/**
	 * Read-only counterpart of the read-and-write path. A new record gets a read path but no write
	 * path. State 1 is sent before the request, and state 2 on success or on the already-complete
	 * message.
	 */
	private static void onLoadBookShanshu(final Activity activity,
			final Book book) {
		String readBookName = book.getBookName();
		int readBookCategory = book.getBookCategory();

		String readPath = MyFileUtils.creatBookFile(activity, readBookName,
				readBookCategory, true);

		DbHelper dbh = DbHelper.getInstance(activity);

		boolean isLoadRead = false;

		// Presence is judged only from an existing record's read path; a new record always leads
		// to a download.
		BookEntity db_book = dbh.searchOneBook(book.getBookId());

		if (db_book != null) {

			String db_path_r = db_book.getBookPathRead();

			if (db_path_r != null) {
				File file = new File(db_path_r);
				if (file.exists() && file.length() != 0) {
					isLoadRead = true;
				}
			}

		} else {

			String norribexID = UserManager.getUserManager().getUser()
					.getNorribexID();

			BookEntity localBook = new BookEntity();
			localBook.norribexID = norribexID;
			localBook.setBookId(book.getBookId());
			localBook.setBookName(book.getBookName());
			localBook.setHasReadPosition(0);
			localBook.setHasWritePosition(0);
			localBook.setLoadReadUrl(book.getBookUrl_r());
			localBook.setLoadWriteUrl(book.getBookUrl_w());
			localBook.setBookCategory(book.getBookCategory());
			localBook.setUseType(book.getUseType());
			localBook.setBookPathRead(readPath);

			localBook.optionTime = System.currentTimeMillis();

			dbh.save(localBook);

		}

		RequestCallBack<File> requestCallBack = new RequestCallBack<File>() {

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				LogCat.print("读的路径：" + responseInfo.result.toString());

				BroadcastReceiverUtils.updateBookListState(activity, book, 2);
			}

			@Override
			public void onFailure(HttpException httpException, String error) {
				LogCat.print("读的" + error);
				if (DOWNLOAD_MESSAGE_COMPLETE.equals(error)) {
					LogCat.print("已经下载完成啦");
					BroadcastReceiverUtils.updateBookListState(activity, book,
							2);
				} else if (DOWNLOAD_MESSAGE_NOT_FOUND.equals(error)) {
					ToastUtils.showShot(activity, "下载资源文件未找到");
				}
			}

		};

		if (!isLoadRead) {
			String loadReadUrl = book.getBookUrl_r().replace(" ", "%20");
			if (readPath != null) {
				BroadcastReceiverUtils.updateBookListState(activity, book, 1);
				downBook(loadReadUrl, readPath, requestCallBack);
			}
		}

	}

	/**
	 * Checks the entity's stored read path; if that file exists and is non-empty, shows an
	 * already-downloaded toast and stops without opening the book. Otherwise it fetches the read
	 * copy. Unlike the other entity-based methods it has no try/catch, so exceptions reach the
	 * caller.
	 */
	private static void onLoadBookShanshu(final Activity activity,
			final BookEntity book) {
		final Handler handler = new Handler();

		if (book != null) {

			String readBookName = book.getBookName();
			int readBookCategory = book.getBookCategory();

			String readPath = MyFileUtils.creatBookFile(activity,
					readBookName, readBookCategory, true);

			boolean isLoadRead = false;

			if (book.getBookPathRead() != null) {

				String db_path_r = book.getBookPathRead();

				if (db_path_r != null) {
					File file = new File(db_path_r);
					if (file.exists() && file.length() != 0) {
						ToastUtils.showShot(activity, "这本经书已经下载啦");
						isLoadRead = true;
					}
				}
			}

			RequestCallBack<File> requestCallBack = new ShanshuReadCallBack(
					handler, activity, book);

			if (!isLoadRead) {
				String loadReadUrl = book.getLoadReadUrl().replace(" ", "%20");
				if (readPath != null) {
					DownLoadUtils.downBook(loadReadUrl, readPath,
							requestCallBack);
				}
			}

		}

	}

	/**
	 * Unlike the Jingdian callbacks, this one also navigates on the already-complete message. Both
	 * outcomes open the book with 500 after a 500 ms delay.
	 */
	static class ShanshuReadCallBack extends RequestCallBack<File> {
		private final Handler handler;
		private final Activity activity;
		private final BookEntity book;

		ShanshuReadCallBack(Handler handler, Activity activity,
				BookEntity book) {
			this.handler = handler;
			this.activity = activity;
			this.book = book;
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			LogCat.print("读的路径：" + responseInfo.result.toString());

			handler.postDelayed(new ShanshuReadGoto(activity, book), 500);

		}

		@Override
		public void onFailure(HttpException httpException, String error) {
			LogCat.print("读的" + error);
			if (DOWNLOAD_MESSAGE_COMPLETE.equals(error)) {
				LogCat.print("已经下载完成啦");
				handler.postDelayed(new ShanshuReadGotoAfterDownload(
						activity, book), 500);
			} else if (DOWNLOAD_MESSAGE_NOT_FOUND.equals(error)) {
				ToastUtils.showShot(activity, "下载资源文件未找到");
			}
		}

	}

	/**
	 * Posted from onFailure when the server reports the file as already complete; it opens the
	 * book exactly as ShanshuReadGoto does.
	 */
	static class ShanshuReadGotoAfterDownload implements Runnable {
		private final Activity activity;
		private final BookEntity book;

		ShanshuReadGotoAfterDownload(Activity activity, BookEntity book) {
			this.activity = activity;
			this.book = book;
		}

		@Override
		public void run() {
			GotoUtils.gotoBookReadOrWrite(activity, book, 500);

		}
	}

	/**
	 * Posted from onSuccess; it always uses gotoType 500, whatever the caller asked for.
	 */
	static class ShanshuReadGoto implements Runnable {
		private final Activity activity;
		private final BookEntity book;

		ShanshuReadGoto(Activity activity, BookEntity book) {
			this.activity = activity;
			this.book = book;
		}

		@Override
		public void run() {
			GotoUtils.gotoBookReadOrWrite(activity, book, 500);

		}
	}

	/**
	 * Insert-only: an existing record, including its paths and positions, is left unchanged.
	 * Unlike the download paths it sets no optionTime. creatBookFile is still called for both
	 * copies even when a record exists.
	 */
	private static void saveReadAndWriteBookToLocal(Activity activity,
			Book book) {
		String readBookName = book.getBookName();
		int readBookCategory = book.getBookCategory();

		String writeBookName = book.getBookName();
		int writeBookCategory = book.getBookCategory();

		String readPath = MyFileUtils.creatBookFile(activity, readBookName,
				readBookCategory, true);
		String writePath = MyFileUtils.creatBookFile(activity, writeBookName,
				writeBookCategory, false);

		DbHelper dbh = DbHelper.getInstance(activity);

		BookEntity db_book = dbh.searchOneBook(book.getBookId());

		if (db_book == null) {

			String norribexID = UserManager.getUserManager().getUser()
					.getNorribexID();

			BookEntity localBook = new BookEntity();
			localBook.norribexID = norribexID;
			localBook.setBookId(book.getBookId());
			localBook.setBookName(book.getBookName());
			localBook.setHasReadPosition(0);
			localBook.setHasWritePosition(0);
			localBook.setLoadReadUrl(book.getBookUrl_r());
			localBook.setLoadWriteUrl(book.getBookUrl_w());
			localBook.setBookCategory(book.getBookCategory());
			localBook.setUseType(book.getUseType());
			localBook.setBookPathRead(readPath);
			localBook.setBookPathWrite(writePath);

			dbh.save(localBook);

		}

	}

	/**
	 * Insert-only record for a read-only book; the write path stays unset.
	 */
	private static void saveReadBookToLocal(Activity activity, Book book) {
		String readBookName = book.getBookName();
		int readBookCategory = book.getBookCategory();

		String readPath = MyFileUtils.creatBookFile(activity, readBookName,
				readBookCategory, true);

		DbHelper dbh = DbHelper.getInstance(activity);

		BookEntity db_book = dbh.searchOneBook(book.getBookId());

		if (db_book == null) {

			String norribexID = UserManager.getUserManager().getUser()
					.getNorribexID();

			BookEntity localBook = new BookEntity();
			localBook.norribexID = norribexID;
			localBook.setBookId(book.getBookId());
			localBook.setBookName(book.getBookName());
			localBook.setHasReadPosition(0);
			localBook.setHasWritePosition(0);
			localBook.setLoadReadUrl(book.getBookUrl_r());
			localBook.setLoadWriteUrl(book.getBookUrl_w());
			localBook.setBookCategory(book.getBookCategory());
			localBook.setUseType(book.getUseType());
			localBook.setBookPathRead(readPath);

			dbh.save(localBook);

		}

	}

	/**
	 * Insert-only record for a write-only book; the read path stays unset, though both positions
	 * are set to 0.
	 */
	private static void saveWriteBookToLocal(Activity activity, Book book) {
		String writeBookName = book.getBookName();
		int writeBookCategory = book.getBookCategory();

		String writePath = MyFileUtils.creatBookFile(activity, writeBookName,
				writeBookCategory, false);

		DbHelper dbh = DbHelper.getInstance(activity);

		BookEntity db_book = dbh.searchOneBook(book.getBookId());

		if (db_book == null) {

			String norribexID = UserManager.getUserManager().getUser()
					.getNorribexID();

			BookEntity localBook = new BookEntity();
			localBook.norribexID = norribexID;
			localBook.setBookId(book.getBookId());
			localBook.setBookName(book.getBookName());
			localBook.setHasReadPosition(0);
			localBook.setHasWritePosition(0);
			localBook.setLoadReadUrl(book.getBookUrl_r());
			localBook.setLoadWriteUrl(book.getBookUrl_w());
			localBook.setBookCategory(book.getBookCategory());
			localBook.setUseType(book.getUseType());
			localBook.setBookPathWrite(writePath);

			dbh.save(localBook);

		}

	}

	/**
	 * Registers every non-empty book in the database without downloading anything. The try wraps
	 * the whole loop, so an exception on one book leaves every later book unsaved; a null list
	 * fails at once and is only logged.
	 */
	public static void saveBookListToLocal(final Activity activity,
			ArrayList<Book> bookAll) {

		try {

			for (int i = 0; i < bookAll.size(); i++) {

				final Book book = bookAll.get(i);
				if (!book.isEmpty()) {

					String useType = book.getUseType();

					if (Book.UseType.READ_WRITE.equals(useType)) {
						saveReadAndWriteBookToLocal(activity, book);
					} else if (Book.UseType.READ.equals(useType)) {
						saveReadBookToLocal(activity, book);
					} else if (Book.UseType.WRITE.equals(useType)) {
						saveWriteBookToLocal(activity, book);
					}

				}

			}

		} catch (Exception e) {
			LogCat.print("保存经书(善书)在本地数据库出错：" + e.getMessage());
		}

	}

	// //////////////////////////////////////////////
	// //////////////////网络文件下载////////////////
	// //////////////////////////////////////////////
	/**
	 * 初始化通知栏，用于显示下载信息
	 * 
	 * @param context
	 * @param songName
	 * @return
	 */
	public static Notification initNotice(Context context, String songName) {
		// Builds the first download notification: a custom view whose bar has max 100 and progress
		// 0 and whose text reads "0%", with the same song name as title, text and ticker.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);
		builder.setSmallIcon(R.drawable.logo90x90);
		builder.setContentTitle(songName);
		builder.setContentText(songName);

		Bitmap bm = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.logo90x90);
		builder.setLargeIcon(bm);
		builder.setWhen(System.currentTimeMillis());
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.notification_download);
		remoteViews.setProgressBar(R.id.pb_download, 100, 0, false);
		remoteViews.setTextViewText(R.id.tv_name_download, songName);
		remoteViews.setTextViewText(R.id.tv_progress_download, 0 + "%");
		remoteViews.setImageViewResource(R.id.iv_icon_download,
				R.drawable.logo90x90);

		// The content intent wraps an Intent with no component or action, and request code 0 and
		// flags 0 are passed to PendingIntent.getActivity.
		Intent intent = new Intent();

		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
		builder.setContent(remoteViews);
		builder.setContentIntent(pi);
		// PRIORITY_MAX asks for the highest ranking; whether it shows as a heads-up depends on the
		// platform version.
		builder.setPriority(Notification.PRIORITY_MAX);

		builder.setTicker(songName + "正在下载中...");
		// 不震动
		builder.setVibrate(null);
		return builder.build();
	}

	/**
	 * Builds a fresh view for each progress update instead of changing the one from initNotice.
	 * total and current set the bar's max and position, and percent is shown with "%" appended, so
	 * "45" reads "45%".
	 */
	public static RemoteViews getRemoteViews(Context context, String songName,
			int total, int current, String percent) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.notification_download);
		remoteViews.setProgressBar(R.id.pb_download, total, current, false);
		remoteViews.setTextViewText(R.id.tv_name_download, songName);
		remoteViews.setTextViewText(R.id.tv_progress_download, percent + "%");
		remoteViews.setImageViewResource(R.id.iv_icon_download,
				R.drawable.logo90x90);

		return remoteViews;

	}

	/**
	 * 下载音频文件
	 * 
	 * @param context
	 * @param song
	 *            :音频对象
	 */
	public static void downLoadMusic(Context context, SongEntity song) {

		// 把音频放入service
		Intent intent = new Intent(context, DownloadFileService.class);
		// The whole SongEntity travels as an Intent extra under the key "song", so the service
		// reads it back with the same key.
		intent.putExtra("song", song);
		// startService returns before the service runs, so isLoading is already true by the time
		// the service starts.
		context.startService(intent);
		// 下载状态置为true
		DownloadFileService.isLoading = true;

	}
	
	/**
	 * 下载群文件
	 * @param context
	 * @param file
	 */
	public static void downLoadGroupFile(final Context context,
			final GroupFile file) {
		
		// Downloads a shared group document. The path comes from the file name and format; if
		// creatGroupFile returns null, nothing is saved, downloaded or broadcast.
		final String fileName = file.fileName;
		final String suffix = file.fileFormat;

		final String filePath = MyFileUtils.creatGroupFile(context, fileName,
				suffix);

		if (filePath != null) {
			// The GroupFile passed in is changed in place, gaining its path, later progress and
			// final state, and that same object is what each broadcast carries.
			file.docPath = filePath;

			final String docID = file.docID;
			final String groupID = file.groupID;
			final String fileUrl = file.fileUrl;

			// A document record with the target path and the file's current load state is saved
			// before the request, so the database holds an entry while the transfer runs.
			final DocumentEntiy document = new DocumentEntiy(docID, groupID);

			document.docPath = filePath;
			document.downloadState = file.fileLoadState;

			final DocumentDBHelper documentDB = DocumentDBHelper
					.getInstance_2(context);

			documentDB.saveDocument(document);

			RequestCallBack<File> requestCallBack = new RequestCallBack<File>() {

				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					LogCat.print("文件路径：" + responseInfo.result.toString());

					// Success stores state 2, clears the shared flag, copies the state onto the
					// GroupFile and then broadcasts, so listeners see the final state.
					document.downloadState = 2;
					documentDB.saveDocument(document);

					isDownloadGroupFile = false;
					
					file.fileLoadState = document.downloadState;
					
					BroadcastReceiverUtils.updateGroupFileData(context, file);
					
				}

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
					isDownloadGroupFile = true;
					
					super.onLoading(total, current, isUploading);

					// For example, current 512 of total 2048 gives 0.25, so progress is 25. With
					// total and current both 0 the float division gives NaN, which casts to 0.
					// Each tick broadcasts the updated GroupFile.
					if (current <= total) {
						float percent = (1.0f * current) / total;
						int prog = (int) (100 * percent);
						
						file.progress = prog;
						
						BroadcastReceiverUtils.updateGroupFileData(context, file);
						
					}
				}

				@Override
				public void onFailure(HttpException httpException, String error) {
					LogCat.print("msg=" + error);
					// The already-complete message stores state 2. Not Found, and any other error,
					// store 0, with Not Found also showing a toast. Every branch saves the
					// document before the flag is cleared and the state is broadcast.
					if (DOWNLOAD_MESSAGE_COMPLETE.equals(error)) {
						LogCat.print("已经下载完成啦");
						document.downloadState = 2;
						documentDB.saveDocument(document);
					} else if (DOWNLOAD_MESSAGE_NOT_FOUND.equals(error)) {
						ToastUtils.showShot(context, "下载资源文件未找到");
						document.downloadState = 0;
						documentDB.saveDocument(document);
					} else {
						document.downloadState = 0;
						documentDB.saveDocument(document);
					}
					
					isDownloadGroupFile = false;
					
					file.fileLoadState = document.downloadState;
					
					BroadcastReceiverUtils.updateGroupFileData(context, file);
					
				}
			};

			// Spaces become %20; loadUrl cannot be null here because replace returns a string.
			String loadUrl = fileUrl.replace(" ", "%20");
			if (loadUrl != null) {
				downBook(loadUrl, filePath, requestCallBack);
			}

		}
	}

	/**
	 * 下载图片
	 * 
	 * @param context
	 * @param url
	 */
	public static void downLoadImage(final Context context, String url) {

		// Saves into an image/download folder under MAIN_PATH_NAME on external storage, with a
		// file name from MyTimeUtils.formatName plus ".jpg". The folder is created first if it
		// does not exist.
		if (MyFileUtils.hasSDCard(context)) {

			String imagePath = MyFileUtils.MAIN_PATH_NAME + "/image/download/";
			File dir = Environment.getExternalStorageDirectory();
			File f = new File(dir, imagePath);
			if (!f.exists()) {
				f.mkdirs();
			}

			String name = MyTimeUtils.formatName();
			String path = imagePath + name + ".jpg";
			final File file = new File(dir, path);

			DownLoadManager.downLoadImage(url, file.toString(),
					new RequestCallBack<File>() {

						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {

							ToastUtils.showShot(context, "保存成功");
							// 更新图库
							try {
								// A media-scanner broadcast for the saved file lets the gallery
								// index it. Exceptions from it are printed without changing the
								// success toast.
								Intent intent = new Intent(
										Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
								Uri uri = Uri.fromFile(file);
								intent.setData(uri);
								context.sendBroadcast(intent);
							} catch (Exception e) {
								System.out.println("保存图片出错：" + e.getMessage());
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// Shows a failure toast and prints the exception; the target file is
							// not removed here.
							ToastUtils.showShot(context, "保存失败");
							System.out.print("失败原因：" + error.toString());
						}
					});

		} else {
			// Without external storage no request is made; the user only sees a toast.
			ToastUtils.showShot(context, "请插入内存卡");
		}

	}

}
