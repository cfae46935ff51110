/*
 * Shows a full-screen launch screen and, starting about one second after initData, pings the
 * server once per second on a Timer until a reply arrives. Each tick checks Bluetooth and calls
 * startActivity, which sends an uncached GET. The first reply of either kind opens MainActivity
 * and finishes this screen, and internetFlag stops later replies from opening it again. The timer
 * and task are cancelled in onDestroy, and the back key is swallowed so this screen can only be
 * left through that reply.
 */
package com.soltetor.tzsciencemuseum.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.soltetor.tzsciencemuseum.R;
import com.soltetor.tzsciencemuseum.constants.Urls;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 类描述：启动界面
 */
public class LaunchActivity extends BaseActivity {


    private TimerTask task;
    private Timer timer;
    /**
     * Set by the first ping reply, success or failure, and checked by both callbacks, so
     * MainActivity starts only once even though a new request goes out every second.
     */
    private boolean internetFlag = false;//是否已收到服务器的应答

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //设置全屏
        setAllowFullScreen(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initFindViewById() {

    }

    @Override
    protected void initData() {
        if (timer == null) {
            timer = new Timer();
        } else {
            if (timer != null) {
                task.cancel();
            }
        }
        // Runs on the Timer's thread each second. Devices that report the Bluetooth feature ping
        // only when a default adapter exists; devices without the feature ping anyway.
        task = new TimerTask() {

            @Override
            public void run() {
                BluetoothAdapter blueadapter = BluetoothAdapter.getDefaultAdapter();
                // 没有蓝牙的设备也继续检查服务器
                if (blueadapter!=null || !getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
                    startActivity();
                }
            }
        };
        // The Handler waits 1000 ms, then the timer starts with zero delay and a 1000 ms period,
        // so the first ping goes out about one second after initData.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                timer.schedule(task, 0, 1000); // 开始定时器，每秒执行一次
            }
        }, 1000);
    }

    private void startActivity() {
        // Uses a 2000 ms timeout. A cache expiry of 0 makes every ping reach the server instead of
        // reusing an earlier answer.
        HttpUtils httpUtils = new HttpUtils(2000);
        String url = "http://"+Urls.PINGIP+":8080/TZScienceMuseum/pingController/pingAPP";
        httpUtils.configCurrentHttpCacheExpiry(0);
        // Several requests can be in flight at once. For example, ticks at 1 s and 2 s each send
        // one; if the first answers at 2.5 s it starts MainActivity, and the answer at 3.1 s only
        // finds the flag already set.
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                if (internetFlag == false) {
                    startActivity(new Intent(LaunchActivity.this, MainActivity.class));
                    finish();
                }
                internetFlag = true;
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Urls.updateIP();
                if (internetFlag == false) {
                    startActivity(new Intent(LaunchActivity.this, MainActivity.class));
                    finish();
                }
                internetFlag = true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            task.cancel();
            timer.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super keeps the default back handling from running, so
        // back cannot leave the launch screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {


            //重写此方法，让开始界面不会被返回键返回
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }
}
