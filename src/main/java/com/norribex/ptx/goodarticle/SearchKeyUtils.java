/*
 * Stores a search keyword history per type in shared preferences, as one string with entries
 * joined by DIVIDE, oldest first. addNewKeyWord and deleteKeyWord each read the stored string,
 * rebuild it, save it back and return the new value so callers can refresh their lists. The type
 * string serves as the preference key.
 */
package com.norribex.ptx.goodarticle;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.norribex.buddhaheart.utils.SharedConfig;

import java.util.ArrayList;

public class SearchKeyUtils {
	/**
	 * Cap on the entries kept by addNewKeyWord; the oldest entries are dropped first.
	 */
	private static final int MAX_HISTORY_COUNT = 10;
	/**
	 * Used to join entries and, through String.split, as a regular expression; it has no special
	 * characters, so it splits literally.
	 */
	public static final String DIVIDE = "&&&";
	public static final String MUSIC_KEYWORDS_HISTORY = "music_search_keywords_history";
	public static final String ARTICLE_KEYWORDS_HISTORY = "good_article_search_keywords_history";
	public static final String BOOK_KEYWORDS_HISTORY = "book_search_keywords_history";
	
	public static String addNewKeyWord(Context context, String type, String keyWord){
		String history = getKeyWordsHistory(context, type);
		// An empty keyword saves nothing and returns the stored history unchanged.
		if(!TextUtils.isEmpty(keyWord)){
			if(TextUtils.isEmpty(history)){
				history = keyWord;
			}else{
				String[] keywordAll = history.split(DIVIDE);
				if(keywordAll != null){
					ArrayList<String> al = new ArrayList<>();
					for(int i = 0; i < keywordAll.length; i++){
						// Any earlier copy of the keyword is dropped and the keyword is appended
						// last, so history "a&&&b&&&c" plus "b" becomes "a&&&c&&&b".
						if(!keyWord.equals(keywordAll[i])){
							al.add(keywordAll[i]);
						}
					}
					al.add(keyWord);
					StringBuilder sb = new StringBuilder();
					int first = 0;
					// With 11 entries, first is 1, so the oldest entry is skipped and 10 remain.
					if(al.size() > MAX_HISTORY_COUNT){
						first = al.size() - MAX_HISTORY_COUNT;
					}
					for(int i = first; i < al.size(); i++){
						if(i < al.size() - 1){
							sb.append(al.get(i) + DIVIDE);
						}else{
							sb.append(al.get(i));
						}
					}
					history = sb.toString().trim();
					
				}else{
					history = keyWord;
				}
				
			}
			saveKeyWords(context, type, history);
		}
		return history;
	}
	
	public static void clearKeyWords(Context context, String type){
		saveKeyWords(context, type, null);
	}
	
	public static String deleteKeyWord(Context context, String type, String keyWord){
		String history = getKeyWordsHistory(context, type);
		
		if(!TextUtils.isEmpty(keyWord) && !TextUtils.isEmpty(history)){
			String[] keywordAll = history.split(DIVIDE);
			if(keywordAll != null && keywordAll.length != 0){
				StringBuilder sb = new StringBuilder();
				// Each kept entry is followed by DIVIDE, and the trailing one is cut below; for
				// example, deleting "a" from "a&&&b" builds "b&&&" and ends as "b". If nothing is
				// kept, no DIVIDE remains and history becomes null.
				for(int i = 0; i < keywordAll.length; i++){
					if(!keyWord.equals(keywordAll[i])){
						sb.append(keywordAll[i] + DIVIDE);
					}
				}
				history = sb.toString().trim();
				if(history.contains(DIVIDE)){
					history = history.substring(0, history.length() - DIVIDE.length());
				}else{
					history = null;
				}
				
			}else{
				history = null;
			}
			
			saveKeyWords(context, type, history);
		}
		return history;
	}
	
	private static void saveKeyWords(Context context, String type, String keyWords){
		SharedPreferences sp = new SharedConfig(context).GetConfig();
		SharedPreferences.Editor edit = sp.edit();
		// A null value removes the key, so after clearing, getKeyWordsHistory returns null.
		edit.putString(type, keyWords);
		edit.commit();
	}
	
	public static String getKeyWordsHistory(Context context, String type){
		SharedPreferences sp = new SharedConfig(context).GetConfig();
		return sp.getString(type, null);
	}
}
