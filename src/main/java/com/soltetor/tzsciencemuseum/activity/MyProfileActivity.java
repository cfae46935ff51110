/*
 * Shows the saved profile of whoever is logged in, reading it from shared preferences each time
 * the screen comes back to the front. The password row is hidden for everyone except mobile-number
 * users. Mobile and WeChat accounts are stored as different beans, so onResume maps each one onto
 * the same six fields through show.
 */
package com.soltetor.tzsciencemuseum.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.soltetor.tzsciencemuseum.R;
import com.soltetor.tzsciencemuseum.bean.MobileUserBean;
import com.soltetor.tzsciencemuseum.bean.WXUserBean;

/**
 * 类描述：我的资料。显示保存的用户信息；手机用户可进入修改密码。
 */
public class MyProfileActivity extends BaseActivity {

    @Override
    protected void initView() {
        setContentView(R.layout.activity_my_profile);
    }

    @Override
    protected void initFindViewById() {
        findViewById(R.id.iv_myprofile_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.rl_myprofile_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyProfileActivity.this, UpdatePassworaActivity.class));
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Done in onResume rather than initData, so the fields are refreshed on every return to
        // this screen, not only on first creation.
        int userFlag = getSharedPreferences("LonginSP", MODE_PRIVATE).getInt("Login", 3);
        if (userFlag == 0) {
            String sUser = getSharedPreferences("mobileUserSP", MODE_PRIVATE).getString("user", "");
            MobileUserBean.UserBean user = new Gson().fromJson(sUser, MobileUserBean.class).getUser();
            show(user.getUserName(), user.getUMobile(), user.getUSex(), user.getUBirthday(), user.getUArea(), user.getUSignature());
        } else if (userFlag == 1) {
            String sUser = getSharedPreferences("WXUserSP", MODE_PRIVATE).getString("user", "");
            WXUserBean.ListBean user = new Gson().fromJson(sUser, WXUserBean.class).getUser();
            // A WeChat user has no mobile number here, so that field is set to an empty string.
            show(user.getUwNickName(), "", user.getUwSex(), user.getUwBirthday(), user.getUwArea(), user.getUwSignature());
        }
        // Flags 1 and 3 both hide the row; with flag 3 no field is filled, so the layout's own
        // text stays.
        findViewById(R.id.rl_myprofile_password).setVisibility(userFlag == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * All six parameters are plain strings, so callers must pass them in exactly this order or the
     * values land in the wrong views.
     */
    private void show(String name, String mobile, String sex, String birthday, String area, String signature) {
        ((TextView) findViewById(R.id.tv_myprofile_name)).setText(name);
        ((TextView) findViewById(R.id.tv_myprofile_mobile)).setText(mobile);
        ((TextView) findViewById(R.id.tv_myprofile_sex)).setText(sex);
        ((TextView) findViewById(R.id.tv_myprofile_birthday)).setText(birthday);
        ((TextView) findViewById(R.id.tv_myprofile_area)).setText(area);
        ((TextView) findViewById(R.id.tv_myprofile_signature)).setText(signature);
    }
}
