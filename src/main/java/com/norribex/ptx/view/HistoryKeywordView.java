/*
 * Search-history panel that loads, shows and edits keywords stored through SearchKeyUtils under a
 * per-category key, and shows a no-result message when a search finds nothing. setKeyWordType must
 * run first: it picks the storage key and the message suffix, then fills the list by splitting the
 * stored string on SearchKeyUtils.DIVIDE into adapter items. The field keyWordsHistory caches that
 * string and is refreshed by add, delete and clear. reset rebuilds the list from the cache, while
 * setResult hides it. Tapping a row forwards its keyword to the choose listener, and per-row
 * deletes and the clear-all dialog write back to storage.
 */
package com.norribex.ptx.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norribex.buddhaheart.interfaces.OnNormalCallBack;
import com.norribex.buddhaheart.utils.CommomUtils;
import com.norribex.buddhaheart.view.NormalDialog;
import com.norribex.foyue.R;
import com.norribex.ptx.goodarticle.SearchKeyUtils;
import com.norribex.ptx.goodarticle.WordsHistoryAdapter;

public class HistoryKeywordView extends LinearLayout {
    private Context context;

    private LinearLayout ll_keyword;
    private TextView tv_search_type;
    private ImageView iv_delete_all;
    private ListView lv_keyword;
    private TextView tv_no_result;

    private WordsHistoryAdapter wordsHistoryAdapter;

    private String keyWordsHistory;
    /**
     * key selects the stored history and stays empty until setKeyWordType sets it; rightText is
     * appended after the keyword in the no-result message.
     */
    private String key = "", rightText = "";
    /**
     * Values accepted by setKeyWordType; any other value leaves key and rightText as they were.
     */
    public class KeywordType{
        public final static int MUSIC = 1;
        public final static int BOOK = 2;
        public final static int GOOD_ARTICLE = 3;
    }

    public HistoryKeywordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public HistoryKeywordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context){
        this.context = context;

        View view = LayoutInflater.from(context).inflate(R.layout.search_history_key, null);
        addView(view);

        ll_keyword = (LinearLayout)view.findViewById(R.id.ll_search_keyword_history);
        iv_delete_all = (ImageView)view.findViewById(R.id.iv_delete_all);
        lv_keyword = (ListView)view.findViewById(R.id.lv_search_keyword_history);
        tv_no_result = (TextView)view.findViewById(R.id.tv_no_result);
        tv_search_type = (TextView)view.findViewById(R.id.tv_search_type);

        iv_delete_all.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a confirm dialog; on confirm the cache is nulled, the stored history for
                // the current key is cleared, the adapter is emptied and the panel is hidden.
                NormalDialog normalDialog = new NormalDialog(context);
                normalDialog.setTitleText(R.string.sure_clear_all_search_history);
                normalDialog.setOnCallBack(new OnNormalCallBack() {
                    @Override
                    public void onSure(){
                        keyWordsHistory = null;
                        SearchKeyUtils.clearKeyWords(context, key);
                        wordsHistoryAdapter.setData(null);
                        ll_keyword.setVisibility(GONE);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });

        wordsHistoryAdapter = new WordsHistoryAdapter(context, new WordsHistoryAdapter.OnDeleteListener() {
            @Override
            public void onDelete(String keyword) {
                // Does nothing once the cache is null, for example after clear-all; otherwise the
                // stored history is rewritten without the keyword, and the returned string drives
                // the list.
                if (keyWordsHistory != null) {
                    keyWordsHistory = SearchKeyUtils.deleteKeyWord(context, key, keyword);
                    if (TextUtils.isEmpty(keyWordsHistory)) {
                        ll_keyword.setVisibility(GONE);
                    } else {
                        String[] keywordAll = keyWordsHistory.split(SearchKeyUtils.DIVIDE);
                        wordsHistoryAdapter.setData(keywordAll);
                        // split drops trailing empty strings, so a history made only of separator
                        // matches yields length 0 and hides the panel.
                        if (keywordAll == null || keywordAll.length == 0) {
                            ll_keyword.setVisibility(GONE);
                        }
                    }
                }
            }
        });
        lv_keyword.setAdapter(wordsHistoryAdapter);
        lv_keyword.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String keyword = wordsHistoryAdapter.getItem(position);
                if (keyword != null && onKeywordChooseListener != null) {
                    onKeywordChooseListener.onKeywordChoose(keyword);
                }
            }
        });
    }

    public void setKeyWordType(int keywordType){
        // Only the music and book types change the heading; the article type keeps whatever
        // tv_search_type already shows.
        switch (keywordType){
            case KeywordType.MUSIC:
                key = SearchKeyUtils.MUSIC_KEYWORDS_HISTORY;
                setType("搜索历史");
                rightText = "”相关的妙音\n您可以更换或简化关键词重新搜索";
                break;
            case KeywordType.BOOK:
                key = SearchKeyUtils.BOOK_KEYWORDS_HISTORY;
                setType("搜索历史");
                rightText = "”相关的书籍\n您可以更换或简化关键词重新搜索";
                break;
            case KeywordType.GOOD_ARTICLE:
                key = SearchKeyUtils.ARTICLE_KEYWORDS_HISTORY;
                rightText = "”相关的文章\n您可以更换或简化关键词重新搜索";
                break;
        }
        // 获取搜索历史关键字
        keyWordsHistory = SearchKeyUtils.getKeyWordsHistory(context, key);
        // 展示关键字的搜索历史和删除按钮
        if (TextUtils.isEmpty(keyWordsHistory)) {
            ll_keyword.setVisibility(GONE);
        } else {
            ll_keyword.setVisibility(VISIBLE);
            String[] keywordAll = keyWordsHistory.split(SearchKeyUtils.DIVIDE);
            wordsHistoryAdapter.setData(keywordAll);
        }
    }

    private void setType(String text){
        if (!TextUtils.isEmpty(text)) {
            tv_search_type.setText(text);
        }
    }

    public void addKeyword(String text){
        // A keyword equal to the separator is rejected because it would split into empty entries;
        // the visible list is not refreshed here, and reset does that later from the updated
        // cache.
        if (!SearchKeyUtils.DIVIDE.equals(text)) {
            keyWordsHistory = SearchKeyUtils.addNewKeyWord(context, key, text);
        }
    }

    public void setResult(String keyword ,boolean isHasData){
        // Both branches hide the history list; when there is data, the no-result text is hidden
        // too.
        if (isHasData){
            ll_keyword.setVisibility(GONE);
            tv_no_result.setVisibility(GONE);
        }else {
            ll_keyword.setVisibility(GONE);// 搜索历史和全部清空按钮
            tv_no_result.setVisibility(VISIBLE); // 没有搜索结果
            String firstText = context.getString(R.string.no_find_with);// 没有找到与
            String showText = firstText + keyword + rightText;
            // Colors the keyword red by starting the span after the prefix: a 5-character prefix
            // and keyword "abc" color characters 5 to 8; keyword must be non-null because its
            // length is read.
            CommomUtils.setText(tv_no_result, showText, Color.RED, firstText.length(), firstText.length() + keyword.length());
        }
    }

    public void reset(){
        // Restores the pre-search state from the cached string without reading storage again.
        tv_no_result.setVisibility(GONE);
        if(TextUtils.isEmpty(keyWordsHistory)){
            ll_keyword.setVisibility(GONE);
        }else{
            ll_keyword.setVisibility(VISIBLE);
            String[] keywordAll = keyWordsHistory.split(SearchKeyUtils.DIVIDE);
            wordsHistoryAdapter.setData(keywordAll);
        }
    }

    public interface OnKeywordChooseListener {
        void onKeywordChoose(String keyword);
    }

    private OnKeywordChooseListener onKeywordChooseListener;

    public void setOnKeywordChooseListener(OnKeywordChooseListener onKeywordChooseListener) {
        this.onKeywordChooseListener = onKeywordChooseListener;
    }
}
