/*
 * Extends BaseEntity to record one user's copy of a book: its read and write file paths, download
 * URLs, category, progress positions and available use type. The empty constructor leaves
 * everything unset, while the five-argument one covers only the reading side. toString prints only
 * identifiers, name, useType and optionTime.
 */
package com.norribex.buddhaheart.entiy;

public class BookEntity extends BaseEntity{
	
	/**
	 * norribexID and optionTime are public fields with no accessors, unlike the rest of the class.
	 */
	public String norribexID;
	public long optionTime;
	private String bookId;
	private String bookName;
	private String bookPathRead;
	private String bookPathWrite;
	private String loadReadUrl;
	private String loadWriteUrl;
	//佛阁分类
	private int bookCategory;
	//佛阁已读位置
	private int hasReadPosition;
	//佛阁已贴位置
	private long hasWritePosition;
	//佛阁贴文开始扫描位置
	private long writeStartPosition;
	//可用类型     B读写都有    R只有读   W只有写
	private String useType;
	
	public BookEntity(){}
	
	/**
	 * This fills only the read side. Write paths, URLs, write positions, useType, norribexID and
	 * optionTime stay null or 0.
	 */
	public BookEntity(String bookId, String bookName, String bookPathRead,
			int bookCategory, int hasReadPosition) {
		// Runs BaseEntity's no-argument constructor before the fields are assigned.
		super();
		this.bookId = bookId;
		this.bookName = bookName;
		this.bookPathRead = bookPathRead;
		this.bookCategory = bookCategory;
		this.hasReadPosition = hasReadPosition;
	}

	public String getBookId() {
		return bookId;
	}
	public void setBookId(String bookId) {
		this.bookId = bookId;
	}
	public String getBookName() {
		return bookName;
	}
	public void setBookName(String bookName) {
		this.bookName = bookName;
	}
	public String getBookPathRead() {
		return bookPathRead;
	}
	public void setBookPathRead(String bookPathRead) {
		this.bookPathRead = bookPathRead;
	}
	public String getBookPathWrite() {
		return bookPathWrite;
	}
	public void setBookPathWrite(String bookPathWrite) {
		this.bookPathWrite = bookPathWrite;
	}
	public int getBookCategory() {
		return bookCategory;
	}
	public void setBookCategory(int bookCategory) {
		this.bookCategory = bookCategory;
	}
	public int getHasReadPosition() {
		return hasReadPosition;
	}
	public void setHasReadPosition(int hasReadPosition) {
		this.hasReadPosition = hasReadPosition;
	}
	public long getHasWritePosition() {
		return hasWritePosition;
	}
	public void setHasWritePosition(long hasWritePosition) {
		this.hasWritePosition = hasWritePosition;
	}

	public String getLoadReadUrl() {
		return loadReadUrl;
	}

	public void setLoadReadUrl(String loadReadUrl) {
		this.loadReadUrl = loadReadUrl;
	}

	public String getLoadWriteUrl() {
		return loadWriteUrl;
	}
	
	public void setLoadWriteUrl(String loadWriteUrl) {
		this.loadWriteUrl = loadWriteUrl;
	}

	public long getWriteStartPosition() {
		return writeStartPosition;
	}

	public void setWriteStartPosition(long writeStartPosition) {
		this.writeStartPosition = writeStartPosition;
	}
	public String getUseType() {
		return useType;
	}

	public void setUseType(String useType) {
		this.useType = useType;
	}

	/**
	 * Omits paths, URLs, category and positions, so a logged entity does not show reading or
	 * writing progress.
	 */
	@Override
	public String toString() {
		return "BookEntity [norribexID=" + norribexID + ", bookId=" + bookId
				+ ", bookName=" + bookName + ", useType=" + useType
				+ ", optionTime=" + optionTime + "]";
	}
	
}
