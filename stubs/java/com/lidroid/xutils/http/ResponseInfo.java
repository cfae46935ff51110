/* Stand-in for xUtils' ResponseInfo (see HttpUtils): the body of a successful answer. */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
    /**
     * Holds only the body; xUtils' also carries the status code.
     */
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
