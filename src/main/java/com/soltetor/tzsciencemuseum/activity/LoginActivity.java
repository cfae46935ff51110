/*
 * Collects a phone number and password, validates them and posts them to the login endpoint,
 * showing a cancelable progress dialog meanwhile. A successful reply stores the login kind and the
 * raw user JSON in shared preferences. It then posts an EventLoginBean with code 1 for subscribers
 * such as MainActivity, which reads those preferences to refresh its avatar. WeChat login is
 * started through the WeChat SDK, with a flag that blocks repeat taps until the screen resumes,
 * and the activity closes itself on an EventLoginBean with code 2.
 */
package com.soltetor.tzsciencemuseum.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.soltetor.tzsciencemuseum.R;
import com.soltetor.tzsciencemuseum.WLApplication;
import com.soltetor.tzsciencemuseum.constants.Urls;
import com.soltetor.tzsciencemuseum.eventbusbean.BeaconScanEvent;
import com.soltetor.tzsciencemuseum.eventbusbean.EventLoginBean;
import com.soltetor.tzsciencemuseum.util.RegularExpressionUtlis;
import com.soltetor.tzsciencemuseum.util.VolleyListenerInterface;
import com.soltetor.tzsciencemuseum.util.VolleyRequestUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 类描述：登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_loginback;
    private EditText ed_login_username;
    private EditText ed_login_password;
    private RelativeLayout rl_login_login;
    private RelativeLayout rl_login_register;
    private RelativeLayout rl_login_forget;
    private RelativeLayout rl_login_wxlogin;

    private String _sUsername;
    private String _sPassword;

    ProgressDialog waitingDialog;//等待提示框
    /**
     * True while a WeChat request may be sent. A tap clears it and onResume sets it again, so
     * repeated taps before the screen resumes send a single request.
     */
    boolean isWeiXinLogin=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy. The BeaconScanEvent with code 2 reaches
        // whichever subscribers are registered at this moment.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new BeaconScanEvent(2));
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initFindViewById() {
        iv_loginback= (ImageView) findViewById(R.id.iv_loginback);
        ed_login_username= (EditText) findViewById(R.id.ed_login_username);
        ed_login_password= (EditText) findViewById(R.id.ed_login_password);
        rl_login_login= (RelativeLayout) findViewById(R.id.rl_login_login);
        rl_login_register= (RelativeLayout) findViewById(R.id.rl_login_register);
        rl_login_forget= (RelativeLayout) findViewById(R.id.rl_login_forget);
        rl_login_wxlogin= (RelativeLayout) findViewById(R.id.rl_login_wxlogin);

        iv_loginback.setOnClickListener(this);
        rl_login_login.setOnClickListener(this);
        rl_login_register.setOnClickListener(this);
        rl_login_forget.setOnClickListener(this);
        rl_login_wxlogin.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Created once and reused for every login attempt. Both network callbacks dismiss it only
        // if it is still showing, because the user can cancel it.
        waitingDialog = new ProgressDialog(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_loginback:
                finish();
                break;
            case R.id.rl_login_login:
                login();
                break;
            case R.id.rl_login_register:
                startActivity(new Intent(this,RegisterActivity.class));
                break;
            case R.id.rl_login_forget:
                startActivity(new Intent(this, FindPasswordActivity.class));
                break;
            case R.id.rl_login_wxlogin:
                if (isWeiXinLogin==true) {
                    loginWeixin(this, WLApplication.wxapi);
                    isWeiXinLogin=false;
                }
                break;
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        isWeiXinLogin=true;
    }

    /**
     * 微信登录
     */
    public void loginWeixin(Context context,IWXAPI wxapi){
        // Without the WeChat client no request is sent and only a toast is shown.
        if (!wxapi.isWXAppInstalled()) {
            Toast.makeText(context, "您还未安装微信客户端！", Toast.LENGTH_SHORT).show();
        }else{
            // Asks WeChat for authorization with the user-info scope, sending the state string as
            // given.
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "app_tourguide_debug_test";
            wxapi.sendReq(req);
        }
    }

    /**
     * 登录
     */
    private void login(){
        // Both fields are trimmed, so input made only of spaces counts as empty.
        _sUsername=ed_login_username.getText().toString().trim();
        _sPassword=ed_login_password.getText().toString().trim();
        // Checks run in order and only the first failure is shown. For example, an empty number
        // with an empty password reports only the missing number.
        if (TextUtils.isEmpty(_sUsername)) {
            showToast("请输入手机号");
        }else if (!RegularExpressionUtlis.checkPhoneNumber(_sUsername)) {
            showToast("手机号码不正确");
        }else if (TextUtils.isEmpty(_sPassword)) {
            showToast("请输入密码");
        }else{
            //显示登录正在登录框
            waitingDialog.setTitle("正在登陆");
            waitingDialog.setMessage("请等待...");
            waitingDialog.setIndeterminate(true);
            waitingDialog.setCancelable(true);
            //显示登录等待界面
            waitingDialog.show();

            String loginUrl = Urls.USERURL + "userController/login";
            Map<String, String> params = new HashMap<>();
            params.put("mobile", _sUsername);
            params.put("password", _sPassword);
            // Posted with the tag login; one of the two callbacks below handles the outcome.
            VolleyRequestUtil.RequestPost(loginUrl, "login", params, new VolleyListenerInterface(VolleyListenerInterface.mSuccessListener, VolleyListenerInterface.mErrorListener) {
                @Override
                public void onMySuccess(String result, Gson gson) {
                    if (waitingDialog.isShowing()) {
                        waitingDialog.cancel();
                    }
                    try {
                        // optInt yields 0 when retCode is absent or not numeric, so such a reply
                        // takes the success branch. Codes other than 0, -1 and -2 only close the
                        // dialog.
                        int retCode= new JSONObject(result).optInt("retCode");
                        switch (retCode){
                            case 0:
                                //登录成功
                                //手机登录的标记
                                SharedPreferences sp_login=getSharedPreferences("LonginSP", MODE_PRIVATE);
                                SharedPreferences.Editor editor=sp_login.edit();
                                // Login kind 0 marks phone login. MainActivity treats 0 as phone,
                                // 1 as WeChat and 3, its default when the key is missing, as
                                // logged out.
                                editor.putInt("Login",0);
                                editor.commit();

                                //存储用户用户信息
                                SharedPreferences sp = getSharedPreferences("mobileUserSP", MODE_PRIVATE);
                                SharedPreferences.Editor editorUser=sp.edit();
                                // The whole response is stored as is, and MainActivity parses it
                                // as MobileUserBean to get the head image.
                                editorUser.putString("user", result);
                                editorUser.commit();

                                // Both commits finish before this post, so a subscriber that reads
                                // the preferences while handling the event sees the new login.
                                EventBus.getDefault().post(new EventLoginBean(1));
                                finish();
                                break;
                            case -1:
                                showToast("用户名不存在，请重试");
                                break;
                            case -2:
                                showToast("密码或用户名错误，请重试");
                                break;
                        }
                    } catch (JSONException e) {
                        // On malformed JSON the dialog is already closed and nothing else is
                        // shown.
                        e.printStackTrace();
                    }

                }

                @Override
                public void onMyError(VolleyError error) {
                    //取消登录等待界面
                    if (waitingDialog.isShowing()) {
                        waitingDialog.cancel();
                    }
                    showToast("网络连接失败请重试");
                }
            });
        }
    }

    //事件总线，相关的响应
    //在这里执行接收到的消息事件
    @Subscribe
    public void onEventMainThread(EventLoginBean event) {
        // Only code 2 closes this screen. Other codes, including the 1 that this class posts
        // itself, are ignored here.
        switch (event.getEvent()){
            case 2:
                finish();
                break;
        }
    }
}
