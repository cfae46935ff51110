/*
 * Builds Volley string requests, tags them and queues them on the application-wide request queue,
 * first cancelling any queued request with the same tag unless the tag is the text "null". The
 * static stringRequest field keeps only the most recently built request.
 */
package com.soltetor.tzsciencemuseum.util;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.soltetor.tzsciencemuseum.WLApplication;

import java.util.Map;

public class VolleyRequestUtil {
    public static StringRequest stringRequest;
    /**
     * tag_url must not be null, since equals is called on it before anything is queued.
     */
    public static void RequestGet(String url,String tag_url,VolleyListenerInterface volleyListenerInterface){
        //getQueue最好继承Application对象

        if(!tag_url.equals("null")){
            WLApplication.getRequestQueue().cancelAll(tag_url);
        }
        stringRequest=new StringRequest(Request.Method.GET,url,
                volleyListenerInterface.responseListener(),
                volleyListenerInterface.errorListener());
        stringRequest.setTag(tag_url);
        WLApplication.getRequestQueue().add(stringRequest);
    }
    public static void RequestPost(String url,String tag_url,final Map<String,String> params,VolleyListenerInterface volleyListenerInterface){
        if(!tag_url.equals("null")){
            WLApplication.getRequestQueue().cancelAll(tag_url);
        }
        stringRequest=new StringRequest(
                Request.Method.POST,
                url,
                volleyListenerInterface.responseListener(),
                volleyListenerInterface.errorListener()
        ){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
               // Volley reads this map to build the form-encoded POST body.
               return params;
            }
        };
        stringRequest.setTag(tag_url);
        WLApplication.getRequestQueue().add(stringRequest);
    }
}
