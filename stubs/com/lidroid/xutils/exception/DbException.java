// Stand-in for xUtils 2 (com.lidroid.xutils.exception.DbException): the checked exception that
// DbUtils throws for SQL errors and for entities or queries it cannot map.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

	private static final long serialVersionUID = 1L;

	public DbException(String message) {
		super(message);
	}

	public DbException(Throwable cause) {
		super(cause);
	}
}
