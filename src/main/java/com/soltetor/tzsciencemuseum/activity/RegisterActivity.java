/*
 * Takes a mobile number and a password entered twice, checks them in order, and posts them as a
 * form; the server's retCode decides which toast appears. Subclasses change the screen through
 * three hooks: title for the heading, submitUrl for the target address and onAnswer for the reply.
 * FindPasswordActivity reuses the whole flow this way.
 */
package com.soltetor.tzsciencemuseum.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.soltetor.tzsciencemuseum.R;
import com.soltetor.tzsciencemuseum.constants.Urls;
import com.soltetor.tzsciencemuseum.util.RegularExpressionUtlis;
import com.soltetor.tzsciencemuseum.util.VolleyListenerInterface;
import com.soltetor.tzsciencemuseum.util.VolleyRequestUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 类描述：注册界面。手机号、密码和确认密码，检查同登录和修改密码；FindPasswordActivity 用同一界面。
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private EditText ed_register_mobile;
    private EditText ed_register_password;
    private EditText ed_register_password2;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_register);
    }

    @Override
    protected void initFindViewById() {
        ((TextView) findViewById(R.id.tv_register_title)).setText(title());
        ed_register_mobile = (EditText) findViewById(R.id.ed_register_mobile);
        ed_register_password = (EditText) findViewById(R.id.ed_register_password);
        ed_register_password2 = (EditText) findViewById(R.id.ed_register_password2);
        findViewById(R.id.iv_register_back).setOnClickListener(this);
        findViewById(R.id.rl_register_submit).setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    protected String title() {
        return "注册";
    }

    /** 手机号和密码放在 POST 的表单里，不放进地址 */
    protected String submitUrl() {
        return Urls.USERURL + "userController/register";
    }

    /** 服务器应答 retCode 0 成功，-1 手机号已注册 */
    protected void onAnswer(int retCode) {
        // Any code other than 0, not only -1, gets the already-registered toast.
        if (retCode == 0) {
            showToast("注册成功，请登录");
            finish();
        } else {
            showToast("该手机号已注册");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_register_back:
                finish();
                break;
            case R.id.rl_register_submit:
                submit();
                break;
        }
    }

    private void submit() {
        // All three inputs are trimmed, so a password of only spaces counts as empty and
        // surrounding spaces are never sent.
        String mobile = ed_register_mobile.getText().toString().trim();
        String password = ed_register_password.getText().toString().trim();
        String password2 = ed_register_password2.getText().toString().trim();
        // Checking stops at the first failure, each with its own toast, in this order: empty
        // number, number rejected by RegularExpressionUtlis.checkPhoneNumber, empty password, then
        // a mismatch. An empty confirmation only fails the match.
        if (TextUtils.isEmpty(mobile)) {
            showToast("请输入手机号");
        } else if (!RegularExpressionUtlis.checkPhoneNumber(mobile)) {
            showToast("手机号码不正确");
        } else if (TextUtils.isEmpty(password)) {
            showToast("请输入密码");
        } else if (!password.equals(password2)) {
            showToast("密码验证错误");
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("mobile", mobile);
            params.put("password", password);
            // submitUrl() is read at this point, so a subclass's address gets the same two form
            // fields under the same request tag.
            VolleyRequestUtil.RequestPost(submitUrl(), "register", params, new VolleyListenerInterface(VolleyListenerInterface.mSuccessListener, VolleyListenerInterface.mErrorListener) {
                @Override
                public void onMySuccess(String result, Gson gson) {
                    try {
                        // onAnswer runs only if the reply parses and holds an integer retCode;
                        // otherwise the exception is only logged and the user sees nothing.
                        onAnswer(new JSONObject(result).getInt("retCode"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    // A network failure leaves every field as typed, so the user can submit again.
                    showToast("网络连接失败请重试");
                }
            });
        }
    }
}
