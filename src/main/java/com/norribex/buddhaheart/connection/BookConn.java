/*
 * Wraps the book-related server calls: fetching the user's collected books, deleting a collection
 * entry, recording a download and adding a book to the collection. Each method builds a parameter
 * map from the stored user's identifiers, turns it into JSON, embeds it in a ptx endpoint URL
 * through JsonUtils and sends an asynchronous GET with a new AsyncHttpClient. Replies arrive in
 * JsonHttpResponseHandler.onSuccess, where the integer "result" field picks the outcome; across
 * the methods 0 means success, -1 failure, -2 already added and -9 repeated login, which opens the
 * re-login prompt. Problems are reported as toasts or console prints and are not thrown back to
 * the caller.
 */
package com.norribex.buddhaheart.connection;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.norribex.buddhaheart.adapter.LocalBookAdapter;
import com.norribex.buddhaheart.book.BookUtils;
import com.norribex.buddhaheart.db.DbHelper;
import com.norribex.buddhaheart.entiy.Book;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.utils.AnalysisUtils;
import com.norribex.buddhaheart.utils.DownLoadUtils;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.widget.LoadProgressDialog;
import com.norribex.ptx.utils.MyUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class BookConn {
	/**
	 * 获取收藏的经书列表
	 */
	public static void getMyCollectList(final Context context,int bookType,final GetCollectBookList getCollectBookList) {
		// Only norribexID and secretKey identify this request; unlike the other calls here, no
		// userLoginID is sent and network availability is not checked first.
		User user = MyUtils.getUser(context);
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("norribexID",user.getNorribexID() );
		params.put("secretKey", user.getSecretKey());
		//当前文件夹分类id(0表示第一级)
		params.put("category", "0");
		params.put("bookType", bookType+"");
		String json = JsonUtils.getJson(params);
		String url = JsonUtils.getPtxUrl("ptxGetMyCollectList.do", json);
		// 第一步：创建异步请求方法
		AsyncHttpClient client = new AsyncHttpClient();
		// The call returns at once, so the books reach the caller only through the
		// GetCollectBookList callback and never as a return value.
		client.get(url, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try{
					int result = response.getInt("result");
					if(result==0){
						// Books are saved locally before the map is built; if context is not an
						// Activity the cast throws, and the catch below turns that into the
						// failure toast.
						ArrayList<Book> arrayList = AnalysisUtils.getCollectBookList(response);
						//将加载到的经书存入本地
						DownLoadUtils.saveBookListToLocal((Activity) context, arrayList);
						// Keyed by book id, so a repeated id keeps only its last entry; for
						// example, ids a, b, a give a two-entry map holding the second a.
						HashMap<String, Book> hashMap = new HashMap<String, Book>();
						for (int i = 0; i < arrayList.size(); i++) {
							Book book = arrayList.get(i);
							hashMap.put(book.getBookId(), book);
						}
						// A null listener is allowed: the books are still saved locally, just not
						// passed back. Result codes other than 0 and -1 give neither a callback
						// nor a toast.
						if(getCollectBookList!=null){
							//以经书id为键回传收藏的经书
							getCollectBookList.getBookList(hashMap);
						}
					}else if(result==-1){
						ToastUtils.showShot(context, "加载失败！");
					}
				}catch(Exception e){
					ToastUtils.showShot(context, "加载失败！");
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}
	
	/**
	 * 删除收藏的经书
	 */
	public static void deleteCollectBook(final Context context,final Book book,final ArrayList<Book> bookAll,final LocalBookAdapter bookAdapter) {
		//先删除服务器，如果是本机，则不用删除服务器
		if(MyUtils.isVisitorLogin(context)){
			// For a visitor login the book is removed only from the local database and the
			// adapter's list, without any server request.
			DbHelper db = DbHelper.getInstance(context);
			BookUtils.deleteLocalBook(bookAll,bookAdapter, book, db);
		}else{
			// Without a network the delete is refused, so the server and local copies both stay as
			// they are.
			if(!ConnUtils.isHasNet(context)){
				ToastUtils.showShotNoInet(context);
			}else{
				final LoadProgressDialog progressDialog = new LoadProgressDialog(context);
				User user = MyUtils.getUser(context);
				
				HashMap<String, String> params = new HashMap<String, String>();
				String token = MyUtils.getUserLoginID(context);
				params.put("secretKey",user.getSecretKey() );
				params.put("userLoginID",token );
				params.put("norribexID", user.getNorribexID());
				// The server entry is addressed by the book's collectID, whereas addBookCollect
				// sends the book id.
				params.put("collectID",book.getCollectID());
				String json = JsonUtils.getJson(params);
				String url = JsonUtils.getPtxUrl("ptxDelCollect.do", json);
				// 第一步：创建异步请求方法
				AsyncHttpClient client = new AsyncHttpClient();
					client.get(url, new JsonHttpResponseHandler(){
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							System.out.println("删除经书="+response);
							if(progressDialog!=null){
								progressDialog.dismiss();
							}
							try{
								int result = response.getInt("result");
								// The local copy is removed only after the server answers 0, so
								// any other reply leaves the shown list unchanged; codes other
								// than 0 and -9 are ignored.
								if(result==0){
									DbHelper db = DbHelper.getInstance(context);
									BookUtils.deleteLocalBook(bookAll,bookAdapter, book, db);
								}else if(result==-9){
									GotoUtils.popReLogin(context, new Handler());
								}
							}catch(Exception e){
								System.out.println("删除经书出错："+e.getMessage());
							}
							super.onSuccess(statusCode, headers, response);
						}
					});
			}
		}
	}

	/**
	 * Callback for getMyCollectList, called on a 0 result with the collected books keyed by book
	 * id.
	 */
	public interface GetCollectBookList{
		/**
		 * 获取收藏的经书列表
		 */
		public void getBookList(HashMap<String, Book> hashMap);
	}

	/**
	 * 添加下载记录
	 */
	public static void addDowloadRecord(Context context,String objectID) {
		if(!ConnUtils.isHasNet(context)){
			ToastUtils.showShotNoInet(context);
		}else{
			User user = MyUtils.getUser(context);
			String token = MyUtils.getUserLoginID(context);
			
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("norribexID", user.getNorribexID());
			params.put("secretKey", user.getSecretKey());
			params.put("userLoginID",token );
			params.put("bookID",objectID );
			String json = JsonUtils.getJson(params);
			String url = JsonUtils.getPtxUrl("ptxDowloadRecord.do", json);
			// 第一步：创建异步请求方法
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(url, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try{
						// The result code is read only so that a reply without it is printed by
						// the catch; its value is ignored and the caller gets no outcome.
						response.getInt("result");
					}catch(Exception e){
						System.out.println("添加下载记录出错："+e.getMessage());
					}
					super.onSuccess(statusCode, headers, response);
				}
			});
		}
	}

	/**
	 * 添加经书收藏列表
	 */
	public static void addBookCollect(final Context context, final Book book) {
		
		if(!ConnUtils.isHasNet(context)){
			ToastUtils.showShotNoInet(context);
		}else{
			User user = MyUtils.getUser(context);
			String token = MyUtils.getUserLoginID(context);
			
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("secretKey", user.getSecretKey());
			params.put("userLoginID",token);
			params.put("norribexID",user.getNorribexID() );
			
			params.put("objectID", book.getBookId());
			params.put("objectType", "1");
			String json = JsonUtils.getJson(params);
			String url = JsonUtils.getPtxUrl("ptxAddCollect.do", json);
			// 第一步：创建异步请求方法
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(url, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try{
						int result = response.getInt("result");
						// On success the book is downloaded at once; -2 means the server already
						// has it collected. The Activity cast sits inside the try, so a
						// non-Activity context is only printed.
						if(result==0){
							//下载经书
							DownLoadUtils.onLoadBook((Activity) context, book);
						}else if(result==-1){
							ToastUtils.showShot(context, "添加失败！");
						}else if(result==-2){
							ToastUtils.showShot(context, "已经添加！");
						}else if(result==-9){//重复登录
							GotoUtils.popReLogin(context, new Handler());
						}
					}catch(Exception e){
						System.out.println("添加搜藏列表出错："+e.getMessage());
					}
					super.onSuccess(statusCode, headers, response);
				}
			});
		}
	
	}

}
