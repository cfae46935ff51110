/* Stand-in for xUtils' HttpRequest (see HttpUtils): the request methods. */
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod {
        /**
         * xUtils' enum also has PUT, DELETE and more.
         */
        GET, POST
    }
}
