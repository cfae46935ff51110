/*
 * Settings screen whose one action logs the user out. The logout click resets the shared login
 * flag to 3 and blanks both saved user profiles. It then posts an EventLoginBean on the default
 * EventBus so subscribers can react, shows a waiting dialog and closes the screen 1.5 seconds
 * later.
 */
package com.soltetor.tzsciencemuseum.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.soltetor.tzsciencemuseum.R;
import com.soltetor.tzsciencemuseum.eventbusbean.EventLoginBean;

import org.greenrobot.eventbus.EventBus;

/**
 * 我的-设置
 */

public class MineSettingActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rl_minesetting_logout;
    private ImageView iv_minesetting_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_mine_setting);
    }

    @Override
    protected void initFindViewById() {
        rl_minesetting_logout = findViewById(R.id.rl_minesetting_logout);
        iv_minesetting_back = findViewById(R.id.iv_minesetting_back);
        iv_minesetting_back.setOnClickListener(this);
        rl_minesetting_logout.setOnClickListener(this);

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(android.view.View v) {
        switch (v.getId()) {
            case R.id.iv_minesetting_back://返回

                finish();

                break;
            case R.id.rl_minesetting_logout://退出登录
                //获取SharedPreferences对象
                SharedPreferences sp = getSharedPreferences("LonginSP", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // Other screens only read a profile when Login is 0 or 1, so writing 3 stops them
                // from loading either stored user.
                editor.putInt("Login", 3);
                // commit writes synchronously, so the cleared values are already stored before the
                // event is posted below.
                editor.commit();

                //获取SharedPreferences对象
                SharedPreferences spUser = getSharedPreferences("mobileUserSP", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorUser = spUser.edit();
                editorUser.putString("user", "");
                editorUser.commit();

                //获取SharedPreferences对象
                SharedPreferences spwxUser = getSharedPreferences("WXUserSP", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorwxUser =spwxUser.edit();
                editorwxUser.putString("user", "");
                editorwxUser.commit();
                // Posted after both profiles are cleared, so any subscriber that rereads these
                // preferences sees the logged-out state.
                EventBus.getDefault().post(new EventLoginBean(1));
                final ProgressDialog waitingDialog=new ProgressDialog(this);
                waitingDialog.setTitle("正在退出");
                waitingDialog.setMessage("等待中...");
                waitingDialog.setIndeterminate(true);
                // The user can dismiss the dialog, but the delayed task still runs and finishes
                // the activity.
                waitingDialog.setCancelable(true);
                waitingDialog.show();


                final Handler handler = new Handler();
                // After 1500 ms the dialog is cancelled and the screen finished. The Handler is
                // created in a click callback on the main thread, so the runnable runs on that
                // thread too.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(waitingDialog!=null){
                            waitingDialog.cancel();
                            finish();
                        }
                    }
                }, 1500);

                break;
        }
    }
}
