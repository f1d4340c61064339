/*
 * Serializable book record that combines catalog data, reading and writing progress, list-screen
 * flags and a load state. It is built either empty or through the five-argument constructor, which
 * sets only the name, size, download count and the two file URLs. Every other field is filled
 * through its setter, and nothing in the class checks values.
 */
package com.norribex.buddhaheart.entiy;

import java.io.Serializable;

public class Book implements Serializable {

	/**
	 * loadState is meant to hold one of these three codes, but setLoadState accepts any int; a new
	 * Book starts at 0, which equals NO_LOAD.
	 */
	public static final int NO_LOAD = 0;
	public static final int LOADING = 1;
	public static final int HAS_LOAD = 2;
	/**
	 * Starts at 0, so a freshly built Book reads as NO_LOAD until setLoadState runs.
	 */
	private int loadState;

	// 书Id
	private String bookId;
	// 书图片Url
	private String bookImageUrl;
	// 书籍名字
	private String bookName;
	// 书籍大小
	private long bookSize;
	// 书籍下载数量
	private String bookDownLoadCount;
	// 读文件 *.txt
	private String bookUrl_r;	
	// 贴文字 *.b64
	private String bookUrl_w;
	// 是否处于管理状态、显示删除按钮
	private boolean isShowDelete;
	// 书籍分类
	private int bookCategory;
	// 收藏id
	private String collectID;
	//佛阁已读页码数
	private int hasReadPage;
	//佛阁已贴页数
	private int hasWritePage;

	// 佛阁用的
	public Book() {

	}

	// 首页广告用的
	public Book(String bookName, long bookSize, String bookDownLoadCount,
			String bookUrl_r, String bookUrl_w) {
		// Fields not passed here, such as bookId, bookCategory, loadState and useType, keep their
		// defaults: null, 0 or false.
		this.bookName = bookName;
		this.bookSize = bookSize;
		this.bookDownLoadCount = bookDownLoadCount;
		this.bookUrl_r = bookUrl_r;
		this.bookUrl_w = bookUrl_w;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getBookImageUrl() {
		return bookImageUrl;
	}

	public void setBookImageUrl(String bookImageUrl) {
		this.bookImageUrl = bookImageUrl;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public long getBookSize() {
		return bookSize;
	}

	public void setBookSize(long bookSize) {
		this.bookSize = bookSize;
	}

	public String getBookDownLoadCount() {
		return bookDownLoadCount;
	}

	public void setBookDownLoadCount(String bookDownLoadCount) {
		this.bookDownLoadCount = bookDownLoadCount;
	}

	public String getBookUrl_r() {
		return bookUrl_r;
	}

	public void setBookUrl_r(String bookUrl_r) {
		this.bookUrl_r = bookUrl_r;
	}
	public String getBookUrl_w() {
		return bookUrl_w;
	}

	public void setBookUrl_w(String bookUrl_w) {
		this.bookUrl_w = bookUrl_w;
	}
	
	public int getHasReadPage() {
		return hasReadPage;
	}

	public void setHasReadPage(int hasReadPage) {
		this.hasReadPage = hasReadPage;
	}

	public int getHasWritePage() {
		return hasWritePage;
	}

	public void setHasWritePage(int hasWritePage) {
		this.hasWritePage = hasWritePage;
	}

	public boolean isShowDelete() {
		return isShowDelete;
	}

	public void setShowDelete(boolean isShowDelete) {
		this.isShowDelete = isShowDelete;
	}

	public int getBookCategory() {
		return bookCategory;
	}

	public void setBookCategory(int bookCategory) {
		this.bookCategory = bookCategory;
	}

	public String getCollectID() {
		return collectID;
	}

	public void setCollectID(String collectID) {
		this.collectID = collectID;
	}

	public int getLoadState() {
		return loadState;
	}

	public void setLoadState(int loadState) {
		this.loadState = loadState;
	}

	/**
	 * The empty flag is declared beside its accessors rather than with the other fields, and it
	 * defaults to false.
	 */
	private boolean isEmpty;

	public boolean isEmpty() {
		return isEmpty;
	}

	public void setEmpty(boolean isEmpty) {
		this.isEmpty = isEmpty;
	}

	/**
	 * These codes are public static but not final, so any code can reassign them; useType stores
	 * one as a plain String, and nothing here limits it to these three values.
	 */
	public static class UseType {
		public static String READ_WRITE = "B";
		public static String READ = "R";
		public static String WRITE = "W";
	}

	private String useType;

	public String getUseType() {
		return useType;
	}

	public void setUseType(String useType) {
		this.useType = useType;
	}
}
