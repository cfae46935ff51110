/*
 * Reuses the registration screen together with its input checks. Only the heading, the address the
 * form is posted to and the way the retCode answer is shown are different.
 */
package com.soltetor.tzsciencemuseum.activity;

import com.soltetor.tzsciencemuseum.constants.Urls;

/**
 * 类描述：找回密码。手机号和两次新密码，通过 userController/updatePassword 设置新密码。
 */
public class FindPasswordActivity extends RegisterActivity {

    @Override
    protected String title() {
        return "找回密码";
    }

    @Override
    protected String submitUrl() {
        return Urls.USERURL + "userController/updatePassword";
    }

    @Override
    protected void onAnswer(int retCode) {
        // Here retCode 0 means success and closes the screen; any other code is reported as an
        // unknown user.
        if (retCode == 0) {
            showToast("密码已重置，请登录");
            finish();
        } else {
            showToast("用户名不存在，请重试");
        }
    }
}
