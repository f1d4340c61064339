/* Stand-in for xUtils 2 (com.lidroid.xutils): DbException, thrown by DbUtils. */
package com.lidroid.xutils.exception;

/**
 * A failed database operation of DbUtils (wraps the SQLite or reflection error).
 */
public class DbException extends Exception {
	private static final long serialVersionUID = 1L;

	public DbException(String detailMessage) {
		super(detailMessage);
	}

	public DbException(Throwable throwable) {
		super(throwable);
	}
}
