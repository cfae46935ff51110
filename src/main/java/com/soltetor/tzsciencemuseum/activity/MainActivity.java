/*
 * Hosts the five-tab main screen: each tab button swaps a shared container to its fragment,
 * creating it on first use and hiding the others, so each fragment keeps its state once made. The
 * header avatar follows the login kind kept in shared preferences and is refreshed by
 * EventLoginBean code 1, while code 100 binds the beacon listening service when Bluetooth is on.
 * On creation it shows the home tab, loads the avatar, listens for connectivity changes, hands
 * itself to WLApplication, resets the launcher badge and pings the server. onDestroy undoes the
 * registrations, the binding and the application reference, and back must be pressed twice within
 * two seconds to leave.
 */
package com.soltetor.tzsciencemuseum.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.soltetor.tzsciencemuseum.R;
import com.soltetor.tzsciencemuseum.WLApplication;
import com.soltetor.tzsciencemuseum.bean.MobileUserBean;
import com.soltetor.tzsciencemuseum.bean.WXUserBean;
import com.soltetor.tzsciencemuseum.constants.Urls;
import com.soltetor.tzsciencemuseum.eventbusbean.EventLoginBean;
import com.soltetor.tzsciencemuseum.fragment.ExhibitFragment;
import com.soltetor.tzsciencemuseum.fragment.HomePageFragment;
import com.soltetor.tzsciencemuseum.fragment.MessageFragment;
import com.soltetor.tzsciencemuseum.fragment.MineFragment;
import com.soltetor.tzsciencemuseum.fragment.ShareFragment;
import com.soltetor.tzsciencemuseum.receiver.NetStateReceiver;
import com.soltetor.tzsciencemuseum.service.ListenBeaconConnection;
import com.soltetor.tzsciencemuseum.service.ListenBeaconService;
import com.soltetor.tzsciencemuseum.util.icon.BadgeUtil;
import com.soltetor.tzsciencemuseum.widget.HexagonView1;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 类描述：主界面
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private RadioButton btn_message;
    private RadioButton btn_push;
    private RadioButton btn_home;
    private RadioButton btn_share;
    private RadioButton btn_mine;

    private HexagonView1 iv_headportrait;//头像

    private MessageFragment messageFragment;
    private HomePageFragment homePageFragment;
    private ExhibitFragment exhibitFragment;
    private ShareFragment shareFragment;
    private MineFragment mineFragment;

    /**
     * Reused by every tab switch. onClick begins a fresh transaction here before hideAllFragment,
     * which adds its hide operations to that same transaction.
     */
    private FragmentTransaction transaction;
    private Intent listenBeaconService;//开启蓝牙服务
    /**
     * Both stay null until startBluetoothRecognitionService binds the service. A non-null
     * beaconConn is what onDestroy checks before unbinding.
     */
    private ListenBeaconConnection beaconConn;

    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * always shows the hint.
     */
    private long exitTime;//点击两次返回键就退出程序的时间记录
    NetStateReceiver netStateReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // btn_home must already be found at this point. The click runs onClick, which adds
        // HomePageFragment as the first visible tab.
        btn_home.performClick();
        // Called directly rather than posted, so the avatar matches the stored login right away;
        // for example, it shows the default image while Login is still 3.
        onEventMainThread(new EventLoginBean(1));
        //注册网络状态广播监听器
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        netStateReceiver = new NetStateReceiver();
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(netStateReceiver, filter);

        //在application中传递此活动过去
        WLApplication.setMainActivity(this);

        //桌面上小图标的角标，提示
        BadgeUtil.resetBadgeCount(this);

        //获取服务器IP
        HttpUtils httpUtils = new HttpUtils(2000);
        String url = "http://"+Urls.PINGIP+":8080/TZScienceMuseum/pingController/pingAPP";
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Urls.updateIP();
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_main);
        // 注册事件总线，相关的响应
        EventBus.getDefault().register(this);// 注册
    }

    @Override
    protected void initFindViewById() {
        btn_message= (RadioButton) findViewById(R.id.btn_message);
        btn_push= (RadioButton) findViewById(R.id.btn_push);
        btn_home= (RadioButton) findViewById(R.id.btn_home);
        btn_share= (RadioButton) findViewById(R.id.btn_share);
        btn_mine= (RadioButton) findViewById(R.id.btn_mine);
        iv_headportrait= (HexagonView1) findViewById(R.id.iv_headportrait);

        btn_message.setOnClickListener(this);
        btn_push.setOnClickListener(this);
        btn_home.setOnClickListener(this);
        btn_share.setOnClickListener(this);
        btn_mine.setOnClickListener(this);

        iv_headportrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The default of 3 means no login is stored. Only then does a tap open
                // LoginActivity; a logged-in user's tap does nothing.
                int loginflag=getSharedPreferences("LonginSP", MODE_PRIVATE).getInt("Login",3);
                if (loginflag == 3) {
                    startActivity(new Intent(MainActivity.this,LoginActivity.class));
                }
            }
        });

    }

    /**
     * 开启蓝牙扫描服务
     */
    private void startBluetoothRecognitionService() {
        BluetoothAdapter blueadapter = BluetoothAdapter.getDefaultAdapter();
        // The service is bound only when Bluetooth is already on; otherwise the fields are left as
        // they were. BIND_AUTO_CREATE creates the service if it is not running.
        boolean enabled = blueadapter.isEnabled();
        if (enabled) {
            listenBeaconService = new Intent(MainActivity.this, ListenBeaconService.class);
            beaconConn = new ListenBeaconConnection();
            //绑定服务
            bindService(listenBeaconService, beaconConn, BIND_AUTO_CREATE);
        }
    }

    //隐藏所有的fragment
    private void hideAllFragment() {
        // transaction must already be begun. Fragments still null were never added, so there is
        // nothing to hide for them.
        if (messageFragment != null) {
            transaction.hide(messageFragment);
        }
        if (exhibitFragment != null) {
            transaction.hide(exhibitFragment);
        }
        if (homePageFragment != null) {
            transaction.hide(homePageFragment);
        }
        if (shareFragment != null) {
            transaction.hide(shareFragment);
        }
        if (mineFragment != null) {
            transaction.hide(mineFragment);
        }
    }

    //重写手机返回按键方法，实现两次点击返回键，程序退出。
    public boolean onKeyDown(int keyCode, KeyEvent event){
        boolean flag = false;
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Example: with exitTime 0, a press at 10000 ms is 10000 apart, so the hint shows and
            // exitTime becomes 10000. A second press at 11500 is 1500 apart and finishes the
            // activity, while one at 13000 shows the hint again.
            if((System.currentTimeMillis()-exitTime) > 2000){
                Toast.makeText(MainActivity.this, "再按一次返回键,退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
                // Returning false without calling super skips the default back handling, so the
                // first press does not close the screen.
                return flag;
            }
            // After finish() the press still goes to super, as do all non-back keys.
            finish();
        }
        flag = super.onKeyDown(keyCode, event);
        return flag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 反注册事件总线，相关的响应
        EventBus.getDefault().unregister(this);
        // Unbinds only when startBluetoothRecognitionService has bound the service.
        if (beaconConn!=null) {
            unbindService(beaconConn);// 断开服务
        }
        unregisterReceiver(netStateReceiver);//注销网络状态广播
        //把mainactivity传递给application，释放掉
        WLApplication.setMainActivity(null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Each case checks its own button and hides every existing fragment. It then adds its
            // fragment to fl_main on first use or shows the kept instance, and commits; the push
            // button hosts ExhibitFragment.
            case R.id.btn_message:
                btn_message.setChecked(true);
                transaction=getSupportFragmentManager().beginTransaction();
                //隐藏所有的Fragment
                hideAllFragment();
                if (messageFragment==null) {
                    messageFragment=new MessageFragment();
                    transaction.add(R.id.fl_main,messageFragment,"message");
                } else {
                    transaction.show(messageFragment);
                }
                transaction.commit();

                break;
            case R.id.btn_home:
                btn_home.setChecked(true);
                transaction=getSupportFragmentManager().beginTransaction();
                hideAllFragment();
                if (homePageFragment==null) {
                    homePageFragment=new HomePageFragment();
                    transaction.add(R.id.fl_main,homePageFragment,"home");
                } else {
                    transaction.show(homePageFragment);
                }
                transaction.commit();
                break;
            case R.id.btn_share:
                btn_share.setChecked(true);
                transaction=getSupportFragmentManager().beginTransaction();
                hideAllFragment();
                if (shareFragment == null) {
                    shareFragment = new ShareFragment();
                    transaction.add(R.id.fl_main, shareFragment,"share");
                } else {
                    transaction.show(shareFragment);
                }
                transaction.commit();
                break;
            case R.id.btn_mine:
                btn_mine.setChecked(true);
                transaction = getSupportFragmentManager().beginTransaction();
                hideAllFragment();
                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                    transaction.add(R.id.fl_main, mineFragment,"mine");
                } else {
                    transaction.show(mineFragment);
                }
                transaction.commit();
                break;
            case R.id.btn_push:
                btn_push.setChecked(true);
                transaction = getSupportFragmentManager().beginTransaction();
                hideAllFragment();
                if (exhibitFragment == null) {
                    exhibitFragment = new ExhibitFragment();
                    transaction.add(R.id.fl_main, exhibitFragment,"push");
                } else {
                    transaction.show(exhibitFragment);
                }
                transaction.commit();
                break;
        }
    }

    //事件总线，相关的响应
    //在这里执行接收到的消息事件
    @Subscribe
    public void onEventMainThread(EventLoginBean event) {
        switch (event.getEvent()) {
            case 1:
                //登录成功后更新头像
                int loginflag = getSharedPreferences("LonginSP", MODE_PRIVATE).getInt("Login",3);
                if (loginflag == 0) {
                    //手机登录
                    //读取用户信息
                    String sUser = getSharedPreferences("mobileUserSP", MODE_PRIVATE).getString("user", "");
                    // Parses the stored login response; the head image URL comes from its nested
                    // user object.
                    MobileUserBean mobileUserBean = new Gson().fromJson(sUser, MobileUserBean.class);
                    MobileUserBean.UserBean user = mobileUserBean.getUser();
                    String url = user.getUHeadImg();
                    // Loaded as a bitmap into a SimpleTarget that sets it on the avatar view once
                    // it is ready.
                    Glide.with(this)
                            .load(url)
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    iv_headportrait.setImageBitmap(resource);
                                }
                            });
                } else if (loginflag == 1) {
                    //微信登录
                    //读取用户信息
                    String sUser = getSharedPreferences("WXUserSP", MODE_PRIVATE).getString("user", "");
                    // The WeChat user JSON from WXUserSP is parsed as WXUserBean, and its head
                    // image URL is loaded into the avatar the same way as for phone login.
                    WXUserBean wxUserBean = new Gson().fromJson(sUser, WXUserBean.class);
                    WXUserBean.ListBean user = wxUserBean.getUser();
                    String uHeadImg = user.getUwHeadImg();
                    if (uHeadImg.length()>50) {
                        Glide.with(this)
                                .load(uHeadImg)
                                .asBitmap()
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        iv_headportrait.setImageBitmap(resource);
                                    }
                                });
                    } else {
                        Glide.with(this)
                                .load(uHeadImg)
                                .asBitmap()
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        iv_headportrait.setImageBitmap(resource);
                                    }
                                });
                    }

                } else if (loginflag == 3) {
                    //退出登录
                    Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.mipmap.headportrait_default);
                    iv_headportrait.setImageBitmap(bitmap);
                }
                break;
            case 100:
                //判断是否开启了蓝牙，如果蓝牙可用则开启蓝牙服务
                startBluetoothRecognitionService();
                break;
        }
    }
}
