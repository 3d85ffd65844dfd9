// Stand-in for xUtils 2's com.lidroid.xutils.exception.DbException (not served by any registry
// here): the checked exception DbUtils throws.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    public DbException(String message, Throwable cause) {
        super(message, cause);
    }
}
