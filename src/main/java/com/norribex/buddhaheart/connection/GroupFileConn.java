/*
 * Wraps the server calls for a community's shared documents: space usage, the document list,
 * deleting a document and recording a download. Each method puts its parameters in a map, turns it
 * into JSON with JsonUtils, embeds it in a URL from getPtxUrl and sends a GET with a fresh
 * AsyncHttpClient. Results arrive later in the handler and reach the caller only through the
 * listener. The list call also checks each server entry against the local DocumentDBHelper record
 * to decide whether the file is already downloaded. Delete and download-record calls send nothing
 * when MyUtils.getUser returns null.
 */
package com.norribex.buddhaheart.connection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import com.norribex.buddhaheart.db.DocumentDBHelper;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.interfaces.GetDocListListener;
import com.norribex.buddhaheart.interfaces.GetGroupDocSpaceListener;
import com.norribex.buddhaheart.interfaces.GetResultListener;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.MyFileUtils;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.ptx.entiy.DocumentEntiy;
import com.norribex.ptx.entiy.GroupFile;
import com.norribex.ptx.utils.MyUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupFileConn {
	
	/**
	 * 获取社区空间使用情况
	 */
	public static void getGroupDocumentSpace(final Context context,String groupID,final GetGroupDocSpaceListener listener){
		
		// Only the group ID is sent. The reply must hold result, and on result 0 also
		// maxSpaceSize, fileSpaceSize and fileMaxSize.
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("groupID",groupID);
		String json = JsonUtils.getJson(paramsMap);
		String methodName = "ptxGetGroupDocumentSpace.do";
		String url = JsonUtils.getPtxUrl(methodName, json);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url,new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				
				try {
					int result = response.getInt("result");
					// A non-zero result, or a missing field that throws JSONException, ends
					// without any listener call, so callers get no failure signal.
					if(result == 0){
						long maxSpaceSize = response.getLong("maxSpaceSize");
						long fileSpaceSize = response.getLong("fileSpaceSize");
						int fileMaxSize = response.getInt("fileMaxSize");
						
						if(listener != null)
						listener.onSuccess(maxSpaceSize, fileSpaceSize,fileMaxSize);
						
					}
				} catch (JSONException e) {
					System.out.println("获取社区空间使用情况出错："+e.getMessage());
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}
	/**
	 * 获取社区资料夹列表
	 */
	public static void getGroupDocumentList(final Context context,String groupID,int dataType,final GetDocListListener listener){
		
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("groupID",groupID);
		paramsMap.put("dataType", dataType+"");
		String json = JsonUtils.getJson(paramsMap);
		String methodName = "ptxGetGroupDocumentList.do";
		String url = JsonUtils.getPtxUrl(methodName, json);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new JsonHttpResponseHandler(){

			@SuppressLint("SimpleDateFormat")
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				
				try {
					int result = response.getInt("result");
					if(result == 0){
						
						// A JSONException on any entry aborts the whole loop, so the listener is
						// never called with a partial list.
						JSONArray data = response.getJSONArray("data");
						ArrayList<GroupFile> al = new ArrayList<GroupFile>();
						for (int i = 0; i < data.length(); i++) {
							JSONObject obj = data.getJSONObject(i);
							String groupAttID = obj.getString("groupAttID");
							String attName = obj.getString("attName");
							String attUrl = obj.getString("attUrl");
							String create_date = obj.getString("createDate");
							String creator = obj.getString("creator");
							String nickName = obj.getString("nickName");
							int sourceType = obj.getInt("sourceType");		//1:资料上传          2：活动资料
							int fileSize = obj.getInt("fileSize");
							int downloadQty = obj.getInt("downloadQty");
							
							//如果该用户没有昵称，则直接显示创建者ID
							if(StringUtils.isNull(nickName)){
								nickName = creator;
							}

							//如果是当前一天发布的，则只显示时间，否则显示日期
							long nowTime = System.currentTimeMillis();
							// The formatters are rebuilt for each entry from the current time.
							// thisYear has the pattern "yy-" and today the pattern "yy-MM-dd", so
							// they only match a createDate whose date part uses that same pattern.
							SimpleDateFormat yearFormatter = new SimpleDateFormat("yy-");
							SimpleDateFormat dateFormatter = new SimpleDateFormat("yy-MM-dd");
							String thisYear = yearFormatter.format(nowTime);
							String today = dateFormatter.format(nowTime);
							
							// Spaces become '=' and the text is split there: the part before the
							// first space is the date and the next part is the time. For a value
							// shaped "yy-MM-dd HH:mm", a date equal to today keeps only "HH:mm". A
							// date in this year drops its first three chars and keeps "MM-dd". Any
							// other date stays whole. A createDate with no space gives one part
							// and is left unchanged.
							String timeStr = create_date.replace(" ", "=");
							if(!StringUtils.isNull(timeStr)){
								String[] timeArray = timeStr.split("=");
								if(timeArray !=null && timeArray.length >= 2){
									String date = timeArray[0];
									String time = timeArray[1];
									if(date.equals(today)){
										create_date = time;
									}else{
										if(date.startsWith(thisYear)){
											create_date = date.substring(3,date.length());
										}else{
											create_date = date;
										}
									}
								}
							}
							
							// countSize turns the raw size into display text before the GroupFile
							// is built, so only the formatted size is stored.
							String strFileSize = MyFileUtils.countSize(fileSize);
							GroupFile groupFile = new GroupFile(groupID, groupAttID, attName,strFileSize,sourceType,downloadQty,attUrl,creator,nickName,create_date);
							
							DocumentDBHelper dbHelper = DocumentDBHelper.getInstance_2(context);
							DocumentEntiy entiy = dbHelper.getDocumentEntiy(groupAttID,groupID);
							
							//如果是资料上传的文件
							if(sourceType == 1){
								if(entiy != null){
									String docPath = entiy.docPath;
									int downloadState = entiy.downloadState;
									// A stored state of 2 is trusted only when docPath is set and
									// that file still exists; then docPath is copied onto the
									// entry. Otherwise the state falls back to 0. Any other stored
									// state is copied unchanged.
									if(downloadState == 2){
										if(docPath == null){
											groupFile.fileLoadState = 0;
										}else{
											File f = new File(docPath);
											if(f == null || !f.exists()){
												groupFile.fileLoadState = 0;
											}else{
												groupFile.fileLoadState = 2;
												groupFile.docPath = docPath;
											}
										}
									}else{
										groupFile.fileLoadState = downloadState;
									}
								}else{
									// An uploaded file with no local record gets a new
									// DocumentEntiy saved, so the next list call finds one.
									// fileLoadState is then left as the GroupFile constructor set
									// it.
									entiy = new DocumentEntiy(groupAttID, groupID);
									dbHelper.save(entiy);
								}
							}else 
							//如果是活动资料
							if(sourceType == 2){
								
								// Activity files follow the same state rules, but a missing record
								// is not created here.
								if(entiy != null){
									String docPath = entiy.docPath;
									int downloadState = entiy.downloadState;
									if(downloadState == 2){
										if(docPath == null){
											groupFile.fileLoadState = 0;
										}else{
											File f = new File(docPath);
											if(f == null || !f.exists()){
												groupFile.fileLoadState = 0;
											}else{
												groupFile.fileLoadState = 2;
												groupFile.docPath = docPath;
											}
										}
									}else{
										groupFile.fileLoadState = downloadState;
									}
								}
							}
							
							// The extension comes from attUrl, not attName. When isImageFile
							// returns 0 the entry gets a thumbnail URL derived from attUrl. Any
							// other value sets a format icon id instead, so only one of imageUrl
							// and formatImageId is filled.
							String fileFormat = MyFileUtils.getFileExtension(attUrl);
							groupFile.fileFormat = fileFormat;
							int isImage = MyUtils.isImageFile(fileFormat);
							if(isImage == 0){
								//小图
								String smallpic = MyFileUtils.getGroupFileSmallPic(attUrl);
								groupFile.imageUrl = smallpic;
							}else{
								int imageID = MyUtils.getFileFormatImage(fileFormat);
								groupFile.formatImageId = imageID;
							}
							
							al.add(groupFile);
						}
						
						if(listener != null){
							listener.onSuccess(al);
						}
						
					}
				} catch (JSONException e) {
					System.out.println("获取资料室资料列表出错："+e.getMessage());
				}
				
				super.onSuccess(statusCode, headers, response);
			}
		});
		
	}
	
	/**
	 * 删除社区资料夹
	 */
	public static void delGroupDocument(final Context context,String docID,final GetResultListener getResultListener){
		
		User user = MyUtils.getUser(context);
		// Without a stored user nothing is sent and no listener method runs.
		if(user != null){
			String userLoginID = MyUtils.getUserLoginID(context);
			String norribexID = user.getNorribexID();
			
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("userLoginID",userLoginID);
			paramsMap.put("norribexID",norribexID);
			paramsMap.put("docID",docID);
			
			String json = JsonUtils.getJson(paramsMap);
			String methodName = "ptxDelGroupDocument.do";
			String url = JsonUtils.getPtxUrl(methodName, json);
			
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(url, new JsonHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					
					// The raw response goes to onGetResult before parsing, so the caller sees
					// every reply, failures included.
					if(getResultListener != null){
						getResultListener.onGetResult(response);
					}
					
					try {
						int result = response.getInt("result");
						// Results 0 and -3 both show a toast and call onSuccess with that code, so
						// callers must accept either. -1 and -2 only show a toast, and -9 opens
						// the re-login prompt.
						if(result == 0){
							
							ToastUtils.showShot(context, "删除成功！");
							if(getResultListener != null){
								getResultListener.onSuccess(result);
							}
							
						}else if(result == -1){
							ToastUtils.showShot(context, "删除失败！");
						}else if(result == -2){
							ToastUtils.showShot(context, "无权限操作！");
						}else if(result == -3){
							ToastUtils.showShot(context, "已经删除！");
							if(getResultListener != null){
								getResultListener.onSuccess(result);
							}
						}else if(result == -9){
							GotoUtils.popReLogin(context, new Handler());
						}
						
					} catch (JSONException e) {
						System.out.println("删除社区资料出错："+e.getMessage());
					}
					
					super.onSuccess(statusCode, headers, response);
				}
			});
			
		}
	}
	
	/**
	 * 添加下载社区资料记录
	 */
	public static void addGroDocDownRecord(final Context context,String groupAttID){
		User user = MyUtils.getUser(context);
		// No listener is taken here: a missing user sends nothing, and the only reply acted on is
		// -9, which prompts re-login.
		if(user != null){
			String userLoginID = MyUtils.getUserLoginID(context);
			String norribexID = user.getNorribexID();
			
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("userLoginID",userLoginID);
			paramsMap.put("norribexID",norribexID);
			paramsMap.put("groupAttID",groupAttID);
			
			String json = JsonUtils.getJson(paramsMap);
			String methodName = "ptxGrpDocDowloadRecord.do";
			String url = JsonUtils.getPtxUrl(methodName, json);
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(url,new JsonHttpResponseHandler(){
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					
					try {
						int result = response.getInt("result");
						if(result == -9){
							GotoUtils.popReLogin(context, new Handler());
						}
					} catch (JSONException e) {
						System.out.println("下载社区资料记录出错："+e.getMessage());
					}
					
					super.onSuccess(statusCode, headers, response);
				}
			});
			
		}
	}
}
