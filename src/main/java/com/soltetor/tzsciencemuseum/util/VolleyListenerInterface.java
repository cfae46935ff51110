/*
 * Bridges Volley's two listener interfaces to two abstract methods. A subclass implements
 * onMySuccess and onMyError, and the request receives the objects returned by responseListener()
 * and errorListener().
 */
package com.soltetor.tzsciencemuseum.util;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

/**
 * Volley 请求的回调：成功时把应答字符串和一个 Gson 交给 onMySuccess，失败时调用 onMyError。
 */
public abstract class VolleyListenerInterface {
    /**
     * These fields are static, so one pair is shared by all instances; the constructor and each
     * factory method below overwrite it.
     */
    public static Response.Listener<String> mSuccessListener;
    public static Response.ErrorListener mErrorListener;

    public VolleyListenerInterface(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        mSuccessListener = listener;
        mErrorListener = errorListener;
    }

    public abstract void onMySuccess(String result, Gson gson);

    public abstract void onMyError(VolleyError error);

    public Response.Listener<String> responseListener() {
        mSuccessListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // A new Gson is built for every response and passed along with the raw string.
                onMySuccess(s, new Gson());
            }
        };
        return mSuccessListener;
    }

    public Response.ErrorListener errorListener() {
        mErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                onMyError(volleyError);
            }
        };
        return mErrorListener;
    }
}
