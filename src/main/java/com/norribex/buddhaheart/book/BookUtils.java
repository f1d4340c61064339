/*
 * Reads book text files and keeps the local book list, the database and the files on disk in step.
 * readBook detects the charset and passes the stream to getStringFromInputStream. getLocalBookList
 * turns DbHelper book entities into Book items placed behind a placeholder entry. Both
 * deleteLocalBook overloads delete the database row first and remove files only when that
 * succeeds; one of them also updates the shown list and adapter.
 */
package com.norribex.buddhaheart.book;

import android.content.Context;

import com.norribex.buddhaheart.adapter.LocalBookAdapter;
import com.norribex.buddhaheart.db.DbHelper;
import com.norribex.buddhaheart.entiy.Book;
import com.norribex.buddhaheart.entiy.BookEntity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookUtils {

	public static String readBook(Context context,String FilePathRead) {
		
		// Stays empty when the path is null or any step throws, so callers get an empty string
		// rather than null on failure.
		String strResponse = "";
		
		if (FilePathRead != null) {
			try {
	
				// 根据字符编码，读取文件
				File file = new File(FilePathRead);
				String mCharsetName = PagerUtils.getCharset(file);
				
				InputStream ims = new FileInputStream(FilePathRead);
	
				strResponse = getStringFromInputStream(ims, mCharsetName);
			} catch (Exception e) {
	
				e.printStackTrace();
			}
		}
		
		return strResponse;
	}

	private static String getStringFromInputStream(InputStream inputStream, String charset) {
		
		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();
	
		String line;
		try {
	
			br = new BufferedReader(new InputStreamReader(inputStream,charset));
	
			// readLine drops line terminators and nothing is added back, so a file with lines "ab"
			// and "cd" comes back as "abcd".
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
		
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					
				}
			}
		}
	
		// An IOException ends the loop silently, so the result can be only the text read before
		// the error.
		return sb.toString();
	}
	
	
	public static ArrayList<Book> getLocalBookList(Context context,ArrayList<Book> bookAll,HashMap<String, Book> bookMap){
		
		// A placeholder with an empty name and the empty flag set goes in first, ahead of every
		// database book.
		Book emptybook = new Book();
		emptybook.setBookName("");
		emptybook.setEmpty(true);
		bookAll.add(emptybook);
		
		DbHelper dbHelper = DbHelper.getInstance(context);
		
		List<BookEntity> bookEntities = dbHelper.searchAllBook();
		if(bookEntities != null){
			for(int i = 0; i < bookEntities.size() ; i++){
				BookEntity bookEntity = bookEntities.get(i);
				Book book = new Book();
				book.setBookId(bookEntity.getBookId());
				book.setBookName(bookEntity.getBookName());
				book.setShowDelete(false);
				book.setBookCategory(bookEntity.getBookCategory());
				book.setBookUrl_r(bookEntity.getLoadReadUrl());
				book.setBookUrl_w(bookEntity.getLoadWriteUrl());
				book.setUseType(bookEntity.getUseType());
				
				// Only the collect id comes from bookMap, looked up by book id. Books missing from
				// the map keep whatever collect id a new Book holds.
				if(bookMap != null){
					Book mappedBook = bookMap.get(bookEntity.getBookId());
					if(bookMap.get(bookEntity.getBookId())!=null){
						book.setCollectID(mappedBook.getCollectID());
					}
				}
				
				bookAll.add(book);
			}
		}
		
		// The passed-in list is appended to and returned, not copied, so any items it already held
		// stay in front of the placeholder.
		return bookAll;
	}
	
	public static void deleteLocalBook(ArrayList<Book> bookAll,LocalBookAdapter bookAdapter,Book book,DbHelper dbHelper){
		// The list and adapter are updated before the database lookup, so the item leaves the
		// screen even if no row is found or the delete fails.
		bookAll.remove(book);
		bookAdapter.notifyDataSetChanged();
		BookEntity bookEntity = dbHelper.searchOneBook(book.getBookId());
		
		if(null != bookEntity){
			boolean isDeleteSucceed = dbHelper.deleteBook(bookEntity);
			// Files are touched only after the row is deleted. A use type matching none of the
			// three constants deletes no file.
			if (isDeleteSucceed) {
				//删除本地文件
				String useType = book.getUseType();
				
				if(Book.UseType.READ_WRITE.equals(useType)){
					String bookPathRead = bookEntity.getBookPathRead();
					if(bookPathRead != null){
						File fileRead = new File(bookPathRead);
						if (null != fileRead && fileRead.exists()) {
							fileRead.delete();
						}
					}
					
					String bookPathWrite = bookEntity.getBookPathWrite();
					if(bookPathWrite != null){
						File fileWrite = new File(bookPathWrite);
						if (null != fileWrite && fileWrite.exists()) {
							fileWrite.delete();
						}
					}
					
				}else if(Book.UseType.READ.equals(useType)){
					String bookPathRead = bookEntity.getBookPathRead();
					if(bookPathRead != null){
						File fileRead = new File(bookPathRead);
						if (null != fileRead && fileRead.exists()) {
							fileRead.delete();
						}
					}
				}else if(Book.UseType.WRITE.equals(useType)){
					String bookPathWrite = bookEntity.getBookPathWrite();
					if(bookPathWrite != null){
						File fileWrite = new File(bookPathWrite);
						if (null != fileWrite && fileWrite.exists()) {
							fileWrite.delete();
						}
					}
				}
				
			} 
		}
	}
	
	public static void deleteLocalBook(Book book,DbHelper dbHelper){
		BookEntity bookEntity = dbHelper.searchOneBook(book.getBookId());
		
		if(null != bookEntity){
			boolean isDeleteSucceed = dbHelper.deleteBook(bookEntity);
			// Same steps as the overload above, without the list and adapter updates.
			if (isDeleteSucceed) {
				//删除本地文件
				String useType = book.getUseType();
				
				if(Book.UseType.READ_WRITE.equals(useType)){
					String bookPathRead = bookEntity.getBookPathRead();
					if(bookPathRead != null){
						File fileRead = new File(bookPathRead);
						if (null != fileRead && fileRead.exists()) {
							fileRead.delete();
						}
					}
					
					String bookPathWrite = bookEntity.getBookPathWrite();
					if(bookPathWrite != null){
						File fileWrite = new File(bookPathWrite);
						if (null != fileWrite && fileWrite.exists()) {
							fileWrite.delete();
						}
					}
					
				}else if(Book.UseType.READ.equals(useType)){
					String bookPathRead = bookEntity.getBookPathRead();
					if(bookPathRead != null){
						File fileRead = new File(bookPathRead);
						if (null != fileRead && fileRead.exists()) {
							fileRead.delete();
						}
					}
				}else if(Book.UseType.WRITE.equals(useType)){
					String bookPathWrite = bookEntity.getBookPathWrite();
					if(bookPathWrite != null){
						File fileWrite = new File(bookPathWrite);
						if (null != fileWrite && fileWrite.exists()) {
							fileWrite.delete();
						}
					}
					// In this overload a WRITE book also loses its read file, whereas the overload
					// above deletes only the write file for WRITE.
					String bookPathRead = bookEntity.getBookPathRead();
					if(bookPathRead != null){
						File fileRead = new File(bookPathRead);
						if (null != fileRead && fileRead.exists()) {
							fileRead.delete();
						}
					}
				}
				
			} 
		}
	}
	
}
