/*
 * Receives the result of a WeChat authorization request and turns it into a login for this app. On
 * success it reuses an access token cached in the "WXUserInfo" preferences: it checks that token
 * against sns/auth and falls back to the stored refresh token when the check fails. With no cached
 * token, it exchanges the returned code for a new token. The successful paths meet in getUserInfo,
 * which stores the profile and then calls WXregister to register the user with the app's own
 * service. Every network step runs inside an asynchronous HTTP callback, so each step starts the
 * next one from its onSuccess.
 */
package com.soltetor.tzsciencemuseum.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.soltetor.tzsciencemuseum.WLApplication;
import com.soltetor.tzsciencemuseum.constants.Urls;
import com.soltetor.tzsciencemuseum.eventbusbean.EventLoginBean;
import com.soltetor.tzsciencemuseum.util.VolleyListenerInterface;
import com.soltetor.tzsciencemuseum.util.VolleyRequestUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IWXAPIEventHandler so that WLApplication.wxapi.handleIntent can deliver onReq and
 * onResp to this activity.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Holds the access token, openid and refresh token under the keys below, and later the fetched
     * profile fields, all in the private "WXUserInfo" file.
     */
    private SharedPreferences mWXUserPreferences;
    private HttpUtils httputil;
    /**
     * Posted inside an EventLoginBean after a successful registration, right after an event
     * carrying 2.
     */
    private static final int RETURN_MSG_TYPE_LOGIN = 1; // 登录


    private static final String TAG = "WXEntryActivity";
    /**
     * The access token is read with a default of "none". That default is the only marker onResp
     * uses to decide that no token has been cached yet.
     */
    private static final String WEIXIN_ACCESS_TOKEN_KEY = "wx_access_token_key";
    private static final String WEIXIN_OPENID_KEY = "wx_openid_key";
    private static final String WEIXIN_REFRESH_TOKEN_KEY = "wx_refresh_token_key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onResp reads mWXUserPreferences and uses httputil, so both are created before the
        // launching intent is dispatched.
        initCommonEvents();
        WLApplication.wxapi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent; then the intent is
        // dispatched just like the first one.
        setIntent(intent);
        WLApplication.wxapi.handleIntent(intent, this);
    }

    private void initCommonEvents() {
        // 初始化common
        mWXUserPreferences = getSharedPreferences("WXUserInfo", Activity.MODE_PRIVATE);
        httputil = new HttpUtils();
    }

    protected void showToast(String msg){
        Toast.makeText(getApplication(), msg, Toast.LENGTH_SHORT).show();

    }
    @Override
    public void onReq(BaseReq req) {
        Toast.makeText(getApplicationContext(), "req.toString()"+req.toString(), Toast.LENGTH_SHORT).show();

    }


    @Override
    public void onResp(BaseResp resp) {

        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // This cast assumes that every successful response reaching here is a
                // SendAuth.Resp, as returned from an authorization request.
                String code = ((SendAuth.Resp) resp).code;
                String accessToken = mWXUserPreferences.getString(WEIXIN_ACCESS_TOKEN_KEY, "none");
                String openid = mWXUserPreferences.getString(WEIXIN_OPENID_KEY, "");
                // Any stored value other than "none", even an empty string, takes the expiry-check
                // path. In that case the fresh code is not used.
                if (!"none".equals(accessToken)) {
                    isExpireAccessToken(accessToken, openid);
                } else {
                    getAccessToken(code);
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                showToast("用户取消！");
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                showToast("拒绝授权！");
                finish();
                break;
            // Other error codes are ignored and the activity stays open.
            default:
                break;
        }
    }

    private void isExpireAccessToken(final String accessToken, final String openid) {
        // Validates the cached token. If it is still valid, the same cached token and openid go to
        // getUserInfo; if not, refreshAccessToken runs.
        String path = Urls.WXAPI + "sns/auth?access_token=" + accessToken + "&openid=" + openid;
        httputil.send(HttpRequest.HttpMethod.GET, path, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(getApplicationContext(), "判断AccessToken是否过期失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                if (validateSuccess(result)) {
                    try {
                        // A body that is not JSON lands in the catch below, and the login chain
                        // stops there.
                        JSONObject mJson = new JSONObject(result);
                        // sns/auth 只回 errcode 和 errmsg，用本地存的 access_token 和 openid
                        getUserInfo(accessToken, openid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    refreshAccessToken();
                }
            }
        });
    }

    private void getAccessToken(String code) {
        // Exchanges the one-time authorization code for an access token, openid and refresh token.
        String path = Urls.WXAPI + "sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code="+code+"&grant_type=authorization_code";
        Log.d(TAG, "getAccessToken");
        httputil.send(HttpRequest.HttpMethod.GET, path, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(getApplicationContext(), "获取AccessToken失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                try {
                    JSONObject mJson = new JSONObject(result);
                    Log.d(TAG, "onResponse: getAccessToken");
                    // The parsed reply goes to the same handler that refreshAccessToken uses, so
                    // both paths save tokens in the same way.
                    processGetAccessTokenResult(mJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void processGetAccessTokenResult(JSONObject mJson) {

        // On success it stores the tokens and goes on to fetch the profile; an error reply is only
        // logged, with no toast, and the activity stays open.
        if (validateSuccess(mJson.toString())) {
            saveAccessInfotoLocation(mJson);
            getUserInfo(mJson.optString("access_token"), mJson.optString("openid"));
        } else {
            Log.d(TAG, "processGetAccessTokenResult: " + mJson.toString());
        }
    }

    /**
     * optString returns "" for a missing key, so a reply without refresh_token overwrites the
     * stored one with "". A stored empty access token is then no longer "none", so the next login
     * takes the expiry-check path.
     */
    private void saveAccessInfotoLocation(JSONObject mJson) {
        SharedPreferences.Editor editor = mWXUserPreferences.edit();
        editor.putString(WEIXIN_ACCESS_TOKEN_KEY, mJson.optString("access_token"));
        editor.putString(WEIXIN_OPENID_KEY, mJson.optString("openid"));
        editor.putString(WEIXIN_REFRESH_TOKEN_KEY, mJson.optString("refresh_token"));
        // commit writes synchronously, so the values can be read back at once.
        editor.commit();
    }

    /**
     * True when the body has no "errcode" at all, or contains "ok" anywhere. For example,
     * {"errcode":0,"errmsg":"ok"} gives true, {"access_token":"a"} gives true, and
     * {"errcode":40001,"errmsg":"invalid credential"} gives false.
     */
    private boolean validateSuccess(String result) {
        Log.d(TAG, "validateSuccess");
        return !result.contains("errcode") || result.contains("ok");
    }

    private void refreshAccessToken() {
        String refreshToken = mWXUserPreferences.getString(WEIXIN_REFRESH_TOKEN_KEY, "");
        // With no stored refresh token the method only logs, so the user sees no message and the
        // activity stays open.
        if (TextUtils.isEmpty(refreshToken)) {
            Log.d(TAG, "refreshAccessToken: 从本地获取的refreshToken是空的！");
        } else {
            // Any new tokens pass through processGetAccessTokenResult, which overwrites all three
            // stored values.
            String path = Urls.WXAPI + "sns/oauth2/refresh_token?appid=YOUR_WX_APP_ID&grant_type=refresh_token&refresh_token=" + refreshToken;
            httputil.send(HttpRequest.HttpMethod.GET, path, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException e, String s) {
                    Toast.makeText(getApplicationContext(), "刷新获取新的access token失败！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String result = responseInfo.result;
                    try {
                        JSONObject mJson = new JSONObject(result);
                        Log.d(TAG, "onResponse: refreshAccessToken");
                        processGetAccessTokenResult(mJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    private void getUserInfo(String access_token, String openid) {
        final String path = Urls.WXAPI + "sns/userinfo?access_token=" + access_token + "&openid=" + openid;
        httputil.send(HttpRequest.HttpMethod.GET, path, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(getApplicationContext(), "刷新获取新的access token失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String uwUnionID;
                String uwNickName;
                String uwHeadImg;

                String result = responseInfo.result;
                try {
                    JSONObject mJson = new JSONObject(result);
                    Log.d(TAG, "onResponse: getUserInfo  "+mJson.toString());
                    if(validateSuccess(mJson.toString())){
                        // The profile is written first and read back below, so the registration
                        // check uses the committed values.
                        SharedPreferences.Editor editor = mWXUserPreferences.edit();
                        editor.putString("uwUnionID", mJson.optString("unionid"));
                        editor.putString("uwNickName", mJson.optString("nickname"));
                        // The key "uWHeadImg" differs in case from the other keys, and the read
                        // below must use the same spelling.
                        editor.putString("uWHeadImg", mJson.optString("headimgurl"));
                        editor.commit();

                        uwUnionID = mWXUserPreferences.getString("uwUnionID", "");
                        uwNickName = mWXUserPreferences.getString("uwNickName", "");
                        uwHeadImg = mWXUserPreferences.getString("uWHeadImg", "");

                        // Registration happens only when the union ID, nickname and avatar URL are
                        // all non-empty; otherwise nothing more happens here.
                        if(!TextUtils.isEmpty(uwUnionID) && !TextUtils.isEmpty(uwNickName) && !TextUtils.isEmpty(uwHeadImg)){

                            WXregister(uwUnionID,uwNickName,uwHeadImg);
                        }
                        Log.d(TAG, "onResponse: uwUnionID  "+mJson.optString("unionid"));
                        Log.d(TAG, "onResponse: uwNickName  "+mJson.optString("nickname"));
                        Log.d(TAG, "onResponse: uWHeadImg  "+mJson.optString("headimgurl"));
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }



    private void WXregister(String uwUnionID, String uwNickName, String uwHeadImg) {

        // Only the nickname passes through Urls.encodeUrl; the union ID and avatar URL are
        // appended to the query unchanged.
        String nickName = Urls.encodeUrl(uwNickName);
        String url = Urls.USERURL + "UserWXController/registUserWX?unionID="+uwUnionID+"&nickName="+nickName+"&headImg="+uwHeadImg;
        // "login" is the tag handed to VolleyRequestUtil.RequestGet together with the shared
        // success and error listeners.
        VolleyRequestUtil.RequestGet(url, "login", new VolleyListenerInterface(VolleyListenerInterface.mSuccessListener, VolleyListenerInterface.mErrorListener) {

            @Override
            public void onMySuccess(String result, Gson gson) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optInt returns 0 when retCode is missing or not a number, so such a reply is
                    // treated like retCode 0.
                    int retCode = jsonObject.optInt("retCode");
                    switch (retCode){
                        case 0:
                            // Sets Login to 1 in the "LonginSP" file, with the name spelled as it
                            // stands.
                            SharedPreferences spLogin = getSharedPreferences("LonginSP", MODE_PRIVATE);
                            SharedPreferences.Editor editorLogin = spLogin.edit();
                            editorLogin.putInt("Login", 1);
                            editorLogin.commit();

                            SharedPreferences spUser = getSharedPreferences("WXUserSP", MODE_PRIVATE);
                            SharedPreferences.Editor editorUser = spUser.edit();
                            // The whole registration reply is stored as the user record, without
                            // any parsing.
                            editorUser.putString("user", result);
                            editorUser.commit();

                            // Two login events are posted in this order: first the one carrying 2,
                            // then the one carrying RETURN_MSG_TYPE_LOGIN.
                            EventBus.getDefault().post(new EventLoginBean(2));
                            EventBus.getDefault().post(new EventLoginBean(RETURN_MSG_TYPE_LOGIN));

                            // Closes the login screen through WLApplication, then closes this
                            // activity.
                            WLApplication.quitActivity("com.soltetor.tzsciencemuseum.activity.LoginActivity");
                            finish();

                            break;

                        // For any non-zero retCode there is no message and no finish, so the
                        // activity stays open.
                        default:
                            break;



                    }

                    } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onMyError(VolleyError error) {
                // Volley errors only show a retry message, and the activity stays open.
                showToast("网络连接失败请重试");
            }
        });
    }
}
