/*
 * Gives every screen a fixed startup sequence and two helpers: a short toast, and a lookup of the
 * logged-in user from shared preferences that other screens write. Full screen is opt-in through a
 * flag that is checked before the window gets any content.
 */
package com.soltetor.tzsciencemuseum.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.soltetor.tzsciencemuseum.WLApplication;
import com.soltetor.tzsciencemuseum.bean.MobileUserBean;
import com.soltetor.tzsciencemuseum.bean.WXUserBean;

/**
 * 类描述：所有界面的基类。onCreate 依次调用 initView、initFindViewById、initData，
 * 并把界面加入 WLApplication 的列表，以便 WLApplication.quitActivity 结束它。
 */
public abstract class BaseActivity extends FragmentActivity {
    protected Context mContext;
    private boolean allowFullScreen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before any setContentView, and the hooks below call it,
        // so this branch has to run ahead of them.
        if (allowFullScreen) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        // Kept so that anonymous listeners in subclasses can reach the activity as a Context
        // without an outer this.
        mContext = this;
        WLApplication.getInstance().addActivity(this);
        // initView has to set the layout first, because initFindViewById looks views up in it and
        // initData fills them.
        initView();
        initFindViewById();
        initData();
    }

    /** 是否全屏，须在 super.onCreate 之前调用 */
    public void setAllowFullScreen(boolean allowFullScreen) {
        this.allowFullScreen = allowFullScreen;
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * The logged-in user as {userFlag, userID}: flag 0 mobile, 1 WeChat, 3 nobody (id 0), read from
     * the same preferences the other screens read.
     */
    protected int[] loginUser() {
        // Key "Login" defaults to 3 when nothing was saved, so a fresh install takes the nobody
        // path.
        int userFlag = getSharedPreferences("LonginSP", MODE_PRIVATE).getInt("Login", 3);
        int userID = 0;
        if (userFlag == 0) {
            String sUser = getSharedPreferences("mobileUserSP", MODE_PRIVATE).getString("user", "");
            userID = new Gson().fromJson(sUser, MobileUserBean.class).getUser().getUserID();
        } else if (userFlag == 1) {
            String sUser = getSharedPreferences("WXUserSP", MODE_PRIVATE).getString("user", "");
            userID = new Gson().fromJson(sUser, WXUserBean.class).getUser().getUwID();
        }
        // Any flag other than 0 or 1, including the default 3, leaves userID at 0.
        return new int[]{userFlag, userID};
    }

    protected abstract void initView();

    protected abstract void initFindViewById();

    protected abstract void initData();
}
