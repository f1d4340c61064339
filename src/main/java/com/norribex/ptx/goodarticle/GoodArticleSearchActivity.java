/*
 * Lets the user search articles by keyword, keeps a stored history of past keywords, and pages
 * through the results. A search starts either from onSure or from a tap on a history entry; both
 * set keyWord, reset pageIndex to 1 and empty al before searchArticle runs. Load-more calls
 * searchArticle again with the same keyword and the advanced page. The history panel, the result
 * list and the no-result text share one area, and searchArticle switches which one is visible
 * according to the reply. History text is read and written through SearchKeyUtils, and
 * keyWordsHistory mirrors the stored string.
 */
package com.norribex.ptx.goodarticle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norribex.buddhaheart.activity.BaseNormalActivity;
import com.norribex.buddhaheart.connection.MyHttpClient;
import com.norribex.buddhaheart.interfaces.GetResultListener;
import com.norribex.buddhaheart.interfaces.OnNormalCallBack;
import com.norribex.buddhaheart.utils.CommomUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.NormalDialog;
import com.norribex.buddhaheart.view.PullToRefreshLayout;
import com.norribex.buddhaheart.view.PullableListView;
import com.norribex.foyue.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodArticleSearchActivity extends BaseNormalActivity implements
PullToRefreshLayout.OnRefreshListener{
	private Context context = this;
	private EditText et_keyword;
	private Button bt_sure;
	private LinearLayout ll_keyword;
	private ImageView iv_delete_all;
	private ListView lv_keyword;
	private TextView tv_no_result;
	private WordsHistoryAdapter wordsHistoryAdapter;
	private TextWatcher textWatcher;
	/**
	 * In-memory copy of the stored history string, with keywords joined by SearchKeyUtils.DIVIDE;
	 * it is null once the history is cleared or emptied.
	 */
	private String keyWordsHistory;
	
	private PullableListView lv_article;
	private PullToRefreshLayout refresh_view;
	private GoodArticleAdapter articleAdapter;
	private ArrayList<GoodArticle> al = new ArrayList<>();
	/**
	 * Next results page to request for keyWord; it starts at 1 and moves on only after a non-empty
	 * page.
	 */
	private int pageIndex = 1;
    
	/**
	 * Keyword of the current search, reused by every load-more request until a new search sets it.
	 */
	private String keyWord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.good_article_search);
		et_keyword = (EditText) findViewById(R.id.et_keyword_good_article_search);
		bt_sure = (Button) findViewById(R.id.bt_sure_good_article_search);
		ll_keyword = (LinearLayout) findViewById(R.id.ll_search_keyword_history);
		iv_delete_all = (ImageView) findViewById(R.id.iv_delete_all);
		lv_keyword = (ListView) findViewById(R.id.lv_search_keyword_history);
		tv_no_result = (TextView) findViewById(R.id.tv_no_result);
		
		textWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The confirm button's text colour tracks whether the box is empty, with one
				// colour for empty text and another otherwise.
				if(TextUtils.isEmpty(s)){
					bt_sure.setTextColor(Color.parseColor("#888888"));
				}else{
					bt_sure.setTextColor(Color.parseColor("#daa324"));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		et_keyword.addTextChangedListener(textWatcher);
		iv_delete_all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NormalDialog normalDialog = new NormalDialog(context);
				normalDialog.setTitleText(R.string.sure_clear_all_search_history);
				normalDialog.setOnCallBack(new OnNormalCallBack() {

					@Override
					public void onSure() {
						// Clears the field, the stored entry and the adapter together, so the
						// panel and the storage agree.
						keyWordsHistory = null;
						SearchKeyUtils.clearKeyWords(context, SearchKeyUtils.ARTICLE_KEYWORDS_HISTORY);
						wordsHistoryAdapter.setData(null);
						ll_keyword.setVisibility(View.GONE);
					}

					@Override
					public void onCancel() {
					}
				});
			}
		});
		
		wordsHistoryAdapter = new WordsHistoryAdapter(context, 
				new WordsHistoryAdapter.OnDeleteListener() {
					
					@Override
					public void onDelete(String keyWord) {
						// Nothing is done when the in-memory history is already null.
						if(keyWordsHistory != null){
							keyWordsHistory = SearchKeyUtils.deleteKeyWord(context, 
									SearchKeyUtils.ARTICLE_KEYWORDS_HISTORY, keyWord);
							// the last remaining keyword was deleted
							if(keyWordsHistory == null){
								wordsHistoryAdapter.setData(null);
								ll_keyword.setVisibility(View.GONE);
								return;
							}
							// The remaining keywords are split back into entries to redraw the
							// list.
							String[] keywordAll = keyWordsHistory.split(SearchKeyUtils.DIVIDE);
							wordsHistoryAdapter.setData(keywordAll);
							if(keywordAll == null || keywordAll.length == 0){
								ll_keyword.setVisibility(View.GONE);
							}
						}
					}
				});
		lv_keyword.setAdapter(wordsHistoryAdapter);
		lv_keyword.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Choosing a history entry fills the box and starts a fresh search from page 1,
				// without adding the keyword to history again.
				String keyWord = wordsHistoryAdapter.getItem(position);
				if(keyWord != null){
					et_keyword.setText(keyWord);
					GoodArticleSearchActivity.this.keyWord = keyWord;
					pageIndex = 1;
					al.clear();
					searchArticle();
					
				}
			}
			
		});
		keyWordsHistory = SearchKeyUtils.getKeyWordsHistory(this
				, SearchKeyUtils.ARTICLE_KEYWORDS_HISTORY);
		
		// The history panel shows only when there is stored history; for example, the stored text
		// a&&&b gives the two rows a and b.
		if(TextUtils.isEmpty(keyWordsHistory)){
			ll_keyword.setVisibility(View.GONE);
		}else{
			ll_keyword.setVisibility(View.VISIBLE);
			String[] keywordAll = keyWordsHistory.split(SearchKeyUtils.DIVIDE);
			wordsHistoryAdapter.setData(keywordAll);
		}
		
		
		refresh_view = (PullToRefreshLayout) findViewById(R.id.good_article_list_search);
		refresh_view.setOnRefreshListener(this);
		
		lv_article = (PullableListView) findViewById(R.id.lv_good_article_list_serach);
		articleAdapter = new GoodArticleAdapter(this);
		lv_article.setAdapter(articleAdapter);
		lv_article.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Out-of-range positions are ignored.
				if(position >= 0 && position < al.size()){
					final GoodArticle article = al.get(position);
					
					// The detail screen opens and the read count is bumped only in onSuccess,
					// after the server accepts the read; when the call fails, the tap has no
					// visible effect.
					ArticleConn.uptArticleExtend(context, article.articleID, ArticleConn.OptType.READ, new GetResultListener() {
						
						@Override
						public void onSuccess(int result) {
							article.readCount = article.readCount + 1;
							articleAdapter.notifyDataSetChanged();
							Intent intent = new Intent(context, GoodArticleDetailsActivity.class);
							intent.putExtra("articleID", article.articleID);
							startActivity(intent);
							
						}
						
						@Override
						public void onGetResult(JSONObject jo) {
						}
						
						@Override
						public void onFails(int result) {
						}
					});
					
				}
		}});
		
	}
	
	public void onBack(View view){
		finish();
	}
	
	public void onSure(View view){
		// An empty box only shows a toast and starts no search.
		if(TextUtils.isEmpty(ToastUtils.getText(et_keyword))){
			ToastUtils.showShot(this, R.string.search_words_not_null);
		}else{
			keyWord = ToastUtils.getText(et_keyword);
			// A keyword equal to the divider is searched but kept out of history, because inside
			// the joined string it would be read back as a separator.
			if(SearchKeyUtils.DIVIDE.equals(keyWord)){
				
			}else{
				// addNewKeyWord returns the string it saved, which is not null for a non-empty
				// keyword, so the split below has input.
				keyWordsHistory = SearchKeyUtils.addNewKeyWord(context, 
						SearchKeyUtils.ARTICLE_KEYWORDS_HISTORY, keyWord);
				String[] keywordAll = keyWordsHistory.split(SearchKeyUtils.DIVIDE);
				wordsHistoryAdapter.setData(keywordAll);
			}
			
			// Resetting paging and emptying al makes the results replace the previous search's
			// list.
			pageIndex = 1;
			al.clear();
			searchArticle();
			
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the watcher registered in onCreate.
		et_keyword.removeTextChangedListener(textWatcher);
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Pull-to-refresh only closes the indicator after 500 ms; it does not search again.
		new Handler(){
		    @Override  
		    public void handleMessage(Message msg) {  
		        // 千万别忘了告诉控件刷新完毕了哦！  
		    	refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);  
		    }  
		}.sendEmptyMessageDelayed(0, 500);  
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		new Handler(){
		    @Override  
		    public void handleMessage(Message msg) {  
		    	// Fetches the next page for the current keyWord, for example page 2 after the
		    	// first page arrived; the indicator closes as soon as the request is sent.
		    	searchArticle();
		        // 千万别忘了告诉控件刷新完毕了哦！  
		    	refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
		    }  
		}.sendEmptyMessageDelayed(0, 500); 
	}
	
	private void searchArticle(){
		HashMap<String, String> map = new HashMap<>();
		map.put("keyWord", keyWord);
		map.put("pageIndex", String.valueOf(pageIndex));
		String json = JsonUtils.getJson(map);
		String methodName = "ptxSearchGoodArticle.do";
		String targetUrl = JsonUtils.getPtxUrl(methodName, json);
		MyHttpClient client = new MyHttpClient(context);
		client.get(targetUrl, new MyHttpClient.JsonHttpResponse() {
			
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				try {
					int result = response.getInt("result");
					// Result 0 with items shows the list; result 0 with no items and result -99
					// both fall to the empty handling; -1 shows a failure toast.
					if(result == 0){
						JSONArray jArray = response.getJSONArray("data");
						if(jArray.length() != 0){
							// pageIndex is advanced before parsing, so a parse error caught below
							// still leaves it on the next page.
							pageIndex ++;
							for(int i = 0; i < jArray.length(); i++){
								JSONObject jo = jArray.getJSONObject(i);
								String articleID = jo.getString("articleID");
								String isVideo = jo.getString("isVideo");
								String title = jo.getString("title");
								String articleIcon = jo.getString("imageUrl");
								String publishDate = jo.getString("createDate");
								int readCount = jo.getInt("clicks");
								GoodArticle article = new GoodArticle(articleID, title, articleIcon, readCount, publishDate);
								article.setVedio(isVideo);
								al.add(article);
							}
							// A page with items hides the history panel and the no-result text,
							// shows the list and closes the keyboard.
							ll_keyword.setVisibility(View.GONE);
							refresh_view.setVisibility(View.VISIBLE);
							tv_no_result.setVisibility(View.GONE);
							articleAdapter.setData(al);
							CommomUtils.closeKeyboard(GoodArticleSearchActivity.this, et_keyword);
						}else{
							// Nothing found on page 1 swaps the list for the no-result text naming
							// the keyword; nothing more on a later page only toasts and keeps the
							// results already loaded.
							if(pageIndex == 1){
								ll_keyword.setVisibility(View.GONE);
								refresh_view.setVisibility(View.GONE);
								tv_no_result.setVisibility(View.VISIBLE);
								String firstText = getString(R.string.no_find_with);
								String showText = firstText + keyWord + getString(R.string.change_to_research);
								// The red span covers exactly the keyword inside showText: with a
								// 5-character prefix and keyword "abc" it runs from index 5 to 8.
								CommomUtils.setText(tv_no_result, showText, 
										Color.RED, firstText.length(), firstText.length() + keyWord.length());
							}else if(pageIndex > 1){
								ToastUtils.showShot(context, "没有更多了");
							}
						}
						
					}else if(result == -1){
						ToastUtils.showShot(context, "操作失败！");
					}else if(result == -99){
						// Same handling as an empty data array.
						if(pageIndex == 1){
							ll_keyword.setVisibility(View.GONE);
							refresh_view.setVisibility(View.GONE);
							tv_no_result.setVisibility(View.VISIBLE);
							String firstText = getString(R.string.no_find_with);
							String showText = firstText + keyWord + getString(R.string.change_to_research);
							CommomUtils.setText(tv_no_result, showText, 
									Color.RED, firstText.length(), firstText.length() + keyWord.length());
						}else if(pageIndex > 1){
							ToastUtils.showShot(context, "没有更多了");
						}
					}
				} catch (Exception e) {
					// Parse errors and missing fields are only printed.
					System.out.println("搜索好文出错：" + e.getMessage());
				}
			}
		});
	}

}
