/*
 * Shows the web page whose URL comes in the launching Intent, with a back button and a
 * head-portrait image in the header. initWebView sets up JavaScript, the custom clients and, when
 * the Intent flag is 1, a touch filter that blocks dragging. A custom Chrome client moves
 * full-screen video into a separate container and flips the screen orientation on enter and exit.
 * After each page loads, the string TagUtils.getJs returns for that URL is loaded into the page.
 * The head portrait follows the "Login" flag in "LonginSP": it is refreshed at creation and
 * whenever an EventLoginBean with code 1 is posted on EventBus.
 */
package com.soltetor.tzsciencemuseum.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.soltetor.tzsciencemuseum.R;
import com.soltetor.tzsciencemuseum.WLApplication;
import com.soltetor.tzsciencemuseum.bean.MobileUserBean;
import com.soltetor.tzsciencemuseum.bean.WXUserBean;
import com.soltetor.tzsciencemuseum.eventbusbean.EventLoginBean;
import com.soltetor.tzsciencemuseum.util.TagUtils;
import com.soltetor.tzsciencemuseum.widget.HexagonView1;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WebViewActivity extends BaseActivity {

    private WebView mWebView;
    private FrameLayout mVideoContainer;
    /**
     * Set by onShowCustomView and used by onHideCustomView to tell the WebView that the
     * full-screen view is gone.
     */
    private WebChromeClient.CustomViewCallback mCallBack;
    private RelativeLayout rl_back;
    private Context mContext;
    /**
     * Shows the logged-in user's avatar; tapping it opens LoginActivity when no login is recorded.
     */
    private HexagonView1 iv_headportrait;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Draws the head portrait once as soon as the activity is created, the same way a posted
        // event with code 1 would.
        onEventMainThread(new EventLoginBean(1));
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_web_view);
        mContext = this;
        // Paired with unregister in onDestroy; without it onEventMainThread would not receive
        // posted login events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initFindViewById() {
        mWebView = (WebView) findViewById(R.id.wv_webview);
        mVideoContainer = (FrameLayout) findViewById(R.id.videoContainer);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_headportrait = (HexagonView1) findViewById(R.id.iv_headportrait);
        iv_headportrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sp = getSharedPreferences("LonginSP", MODE_PRIVATE);
                // 3 is both the default and the "not logged in" value, so a missing key counts as
                // logged out; with any other value the tap does nothing.
                int loginflag = sp.getInt("Login", 3);
                if (loginflag == 3) {
                    startActivity(new Intent(mContext, LoginActivity.class));
                }
            }
        });
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        // Flag 1 turns on the no-scroll touch filter in initWebView; any other value, or no extra
        // (default 0), leaves scrolling on.
        int flag = getIntent().getIntExtra("flag", 0);
        // The clients must be installed before loadUrl, or the first page would load without the
        // script injection and video handling.
        initWebView(flag);
        mWebView.loadUrl(url);
    }

    private void initWebView(int flag) {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new CustomWebViewChromeClient());
        mWebView.setWebViewClient(new CustomWebClient());
        // Returning true consumes every long press, so the WebView's own long-press handling never
        // runs.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        if(flag == 1) {
            /***
             * 阻止滑动
             */
            mWebView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only ACTION_MOVE is swallowed, which stops dragging and scrolling; down and
                    // up still reach the WebView, so taps on links keep working.
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * 全屏模式
     */
    private void fullScreen() {
        // 先判断当前屏幕方向
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 切换为横屏
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            // 切换为竖屏
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * 点击返回上一页面而不是退出浏览器
     */
    @Override
    public void onBackPressed() {
        // Steps back through the WebView's own history first; the activity closes only once there
        // is no earlier page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWebView.destroy();
        EventBus.getDefault().unregister(this);
        // If WLApplication holds no main activity, closing this screen starts LaunchActivity so
        // the app does not end up with no screen.
        if (WLApplication.getsMainActivity() == null){
            startActivity(new Intent(this,LaunchActivity.class));
        }
    }

    /**
     * 自定义WebViewChromeClient
     */
    private class CustomWebViewChromeClient extends WebChromeClient {

        /**
         * Rotation is toggled from whatever the current orientation is, so entering video from
         * portrait gives landscape.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // 屏幕旋转
            fullScreen();
            // 隐藏webView
            mWebView.setVisibility(View.GONE);
            mVideoContainer.setVisibility(View.VISIBLE);
            mVideoContainer.addView(view);
            // Kept until onHideCustomView, which calls it back.
            mCallBack = callback;
            super.onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            // 屏幕旋转
            fullScreen();
            // Guards the exit path in case hide is called before any custom view was shown.
            if (mCallBack != null) {
                mCallBack.onCustomViewHidden();
            }
            // 显示webView
            mWebView.setVisibility(View.VISIBLE);
            // Removing the video view here also clears the container before the next
            // onShowCustomView adds one.
            mVideoContainer.removeAllViews();
            mVideoContainer.setVisibility(View.GONE);
            super.onHideCustomView();
        }
    }

    /**
     * 自定义WebViewClient
     */
    private class CustomWebClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs after every finished page, including pages reached by links and back
            // navigation, not only the first URL.
            String js = TagUtils.getJs(url);
            view.loadUrl(js);
        }
    }

    @Subscribe
    public void onEventMainThread(EventLoginBean event) {
        // Only code 1 is handled; events with any other code are ignored.
        switch (event.getEvent()) {
            case 1:
                SharedPreferences sp = getSharedPreferences("LonginSP", MODE_PRIVATE);
                // 0 means a mobile-number login, 1 a WX login and 3 (also the default) no login;
                // any other value leaves the current image unchanged.
                int loginflag = sp.getInt("Login", 3);
                if (loginflag == 0) {
                    SharedPreferences sMobileUserSP = getSharedPreferences("mobileUserSP", MODE_PRIVATE);
                    String sUser = sMobileUserSP.getString("user", "");
                    // Uses the same cached JSON that UpdatePassworaActivity writes after a
                    // password change, so the avatar URL comes from that reply.
                    MobileUserBean mobileUserBean = new Gson().fromJson(sUser, MobileUserBean.class);
                    MobileUserBean.UserBean user = mobileUserBean.getUser();
                    String url = user.getUHeadImg();
                    Glide.with(WebViewActivity.this).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            iv_headportrait.setImageBitmap(resource);
                        }
                    });
                } else if (loginflag == 1) {
                    SharedPreferences sWXUserSP = getSharedPreferences("WXUserSP", MODE_PRIVATE);
                    String sUser = sWXUserSP.getString("user", "");
                    // The WX user is cached under its own preferences file with the same "user"
                    // key.
                    WXUserBean wxUserBean = new Gson().fromJson(sUser, WXUserBean.class);
                    WXUserBean.ListBean wxUser = wxUserBean.getUser();
                    String uHeadImg = wxUser.getUwHeadImg();
                    if (uHeadImg.length() > 50) {
                        Glide.with(WebViewActivity.this).load(uHeadImg).asBitmap().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                iv_headportrait.setImageBitmap(resource);
                            }
                        });
                    } else {
                        Glide.with(WebViewActivity.this).load(uHeadImg).asBitmap().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                iv_headportrait.setImageBitmap(resource);
                            }
                        });
                    }
                } else if (loginflag == 3) {
                    // Logged out: shows the bundled default portrait instead of loading anything
                    // over the network.
                    Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.headportrait_default);
                    iv_headportrait.setImageBitmap(bitmap);
                }
                break;
        }
    }

}
