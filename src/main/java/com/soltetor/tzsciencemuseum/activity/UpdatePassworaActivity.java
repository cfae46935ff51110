/*
 * Lets a signed-in mobile user change their password. initData reads the cached user JSON from the
 * "mobileUserSP" preferences to get the current password and mobile number. On a save click,
 * savePassword checks the typed fields against the cached password and against each other, then
 * posts the new password to the server. A retCode of 0 in the reply sets the "Login" flag to 0,
 * replaces the cached user with the reply body and closes the screen.
 */
package com.soltetor.tzsciencemuseum.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.soltetor.tzsciencemuseum.R;
import com.soltetor.tzsciencemuseum.bean.MobileUserBean;
import com.soltetor.tzsciencemuseum.constants.Urls;
import com.soltetor.tzsciencemuseum.util.VolleyListenerInterface;
import com.soltetor.tzsciencemuseum.util.VolleyRequestUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class UpdatePassworaActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_updatepassword_back;
    private EditText ed_updatepassword_oldpassword;
    private EditText ed_updatepassword_newpassword1;
    private EditText ed_updatepassword_newpassword2;
    private RelativeLayout rl_updatepassword_save;
    /**
     * Filled once by initData: password is what the typed old password must match, and mobile
     * identifies the account in the update request.
     */
    String password;
    String mobile;
    /**
     * Trimmed copies of the three input fields, refreshed on every save click.
     */
    String oldPassword;
    String newpassword1;
    String newpassword2;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_update_passwora);
    }

    @Override
    protected void initFindViewById() {
        iv_updatepassword_back = (ImageView) findViewById(R.id.iv_updatepassword_back);
        ed_updatepassword_oldpassword = (EditText) findViewById(R.id.ed_updatepassword_oldpassword);
        ed_updatepassword_newpassword1 = (EditText) findViewById(R.id.ed_updatepassword_newpassword1);
        ed_updatepassword_newpassword2 = (EditText) findViewById(R.id.ed_updatepassword_newpassword2);
        rl_updatepassword_save = (RelativeLayout) findViewById(R.id.rl_updatepassword_save);
        iv_updatepassword_back.setOnClickListener(this);
        rl_updatepassword_save.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Assumes a user JSON was stored under "user" earlier; the parsed bean must have a
        // non-null user for the two getters below to work.
        SharedPreferences sp = getSharedPreferences("mobileUserSP", MODE_PRIVATE);
        String sUser = sp.getString("user", "");
        MobileUserBean mobileUserBean = new Gson().fromJson(sUser, MobileUserBean.class);
        MobileUserBean.UserBean user = mobileUserBean.getUser();
        password = user.getPassword();
        mobile = user.getUMobile();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_updatepassword_back:
                finish();
                break;
            case R.id.rl_updatepassword_save:
                savePassword();
                break;
        }
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure with a toast, so only one
     * message ever shows; the request is sent only when every check passes.
     */
    private void savePassword() {
        oldPassword = ed_updatepassword_oldpassword.getText().toString().trim();
        newpassword1 = ed_updatepassword_newpassword1.getText().toString().trim();
        newpassword2 = ed_updatepassword_newpassword2.getText().toString().trim();
        // Example: stored "abc", typed old " abc ", new fields "x1" and "x2": trimming makes the
        // old password match, then the new fields differ, so the mismatch toast shows and nothing
        // is sent.
        if (TextUtils.isEmpty(oldPassword)) {
            showToast("请输入原密码");
        } else if (!password.equals(oldPassword)) {
            showToast("原密码不正确");
        } else if (TextUtils.isEmpty(newpassword2)) {
            showToast("请输入要修改的密码");
        } else if (!newpassword1.equals(newpassword2)) {
            showToast("密码验证错误");
        } else {
            String url = Urls.USERURL + "userController/updatePassword";
            Map<String, String> params = new HashMap<>();
            params.put("mobile", mobile);
            // Only the mobile number and the confirmed new password are sent; the old password
            // stays a local check.
            params.put("password", newpassword2);
            VolleyRequestUtil.RequestPost(url, "updatepassword", params, new VolleyListenerInterface(VolleyListenerInterface.mSuccessListener,
                    VolleyListenerInterface.mErrorListener) {
                @Override
                public void onMySuccess(String result,Gson gson) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // optInt returns 0 when retCode is absent or not a number, so such a reply
                        // takes the success branch.
                        int retCode = jsonObject.optInt("retCode");
                        switch (retCode){
                            case 0:
                                // Flag 0 in "LonginSP" marks a mobile-number login, the case
                                // WebViewActivity reads for the avatar.
                                SharedPreferences spLogin = getSharedPreferences("LonginSP", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editorLogin = spLogin.edit();
                                editorLogin.putInt("Login",0);
                                editorLogin.commit();
                                SharedPreferences spUser = getSharedPreferences("mobileUserSP", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editorUser = spUser.edit();
                                // The whole reply string is cached as the user, so the next
                                // initData parses it as a MobileUserBean.
                                editorUser.putString("user",result);
                                editorUser.commit();
                                showToast("修改成功");
                                finish();
                                break;
                            // -1 and -2 show the same retry message and leave the screen open; any
                            // other code shows nothing.
                            case -1:
                                showToast("修改错误，请重试");
                                break;
                            case -2:
                                showToast("修改错误，请重试");
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    showToast("网络连接失败请重试");
                }
            });
        }
    }
}
