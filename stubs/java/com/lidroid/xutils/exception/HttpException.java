/* Stand-in for xUtils' HttpException (see HttpUtils): a failed request. */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    /**
     * Holds no exception code, unlike xUtils' own.
     */
    public HttpException(String message) {
        super(message);
    }
}
