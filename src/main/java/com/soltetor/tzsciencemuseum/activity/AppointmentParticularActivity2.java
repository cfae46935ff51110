/*
 * Shows the details of one booking the user already made and lets them delete it. The booking
 * ListBean arrives as an intent extra in initView. Its booking ID drives both the detail page URL
 * in initData and the delete request. The screen reuses the layout of
 * AppointmentParticularActivity, relabels the action button, and repeats the same web view setup:
 * JavaScript, a script run after each page load, and fullscreen video shown in a container with
 * orientation flipped. A parsed delete response closes the screen after showing the server's
 * message.
 */
package com.soltetor.tzsciencemuseum.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.soltetor.tzsciencemuseum.R;
import com.soltetor.tzsciencemuseum.bean.MineAppointmentBean;
import com.soltetor.tzsciencemuseum.constants.Urls;
import com.soltetor.tzsciencemuseum.util.TagUtils;
import com.soltetor.tzsciencemuseum.util.VolleyListenerInterface;
import com.soltetor.tzsciencemuseum.util.VolleyRequestUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单个活动页面(已预约)
 */
public class AppointmentParticularActivity2 extends BaseActivity {
    private Context mContext;
    private ImageView iv_appointment_particular_back;
    private TextView tv_appointment_particular;
    MineAppointmentBean.ListBean mineAppointmentBean;
    private FrameLayout mVideoContainer;
    private WebChromeClient.CustomViewCallback mCallBack;

    private WebView wv_appointment_particular;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_appointment_particular);
        mContext = this;
        // Read under the key "mineAppointmentBean"; initFindViewById and initData both dereference
        // it, so it must be non-null.
        mineAppointmentBean= (MineAppointmentBean.ListBean) getIntent().getSerializableExtra("mineAppointmentBean");
    }

    @Override
    protected void initFindViewById() {
        iv_appointment_particular_back = findViewById(R.id.iv_appointment_particular_back);
        mVideoContainer =  findViewById(R.id.videoContainer1);
        wv_appointment_particular = findViewById(R.id.wv_appointment_particular);
        tv_appointment_particular = findViewById(R.id.tv_appointment_particular);
        // The layout is shared with the unbooked detail screen, so the label is replaced here
        // instead of in XML.
        tv_appointment_particular.setText("删除预约");
        iv_appointment_particular_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_appointment_particular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAppointment();
            }
        });
        initWebView();
    }

    /**
     * Sends a GET with the booking ID; bk_id 15 gives
     * "BookingController/deleteBookingByIDAPP?bkID=15" after Urls.URL.
     */
    private void deleteAppointment() {
        // ?bkID=1
        String url=Urls.URL + "BookingController/deleteBookingByIDAPP?bkID="+mineAppointmentBean.getBk_id();
        VolleyRequestUtil.RequestGet(url, "banner", new VolleyListenerInterface(VolleyListenerInterface.mSuccessListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result, Gson gson) {
                try {
                    JSONObject jsonObject =new JSONObject(result);
                    // A missing retCode throws JSONException here, so the toast and finish below
                    // are skipped.
                    jsonObject.getInt("retCode");
                    String retMessage =jsonObject.getString("retMessage");
                    // The server's message is shown whatever retCode holds, and then the screen
                    // closes.
                    showToast(retMessage);
                    finish();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onMyError(VolleyError error) {
                // A network failure keeps the screen open so the user can press the button again.
                showToast("网络连接失败请重试");

            }
        });

    }

    @Override
    protected void initData() {
        // Loads the booking page for the same bk_id; bk_id 15 gives "bookingDetails.html?bkID=15"
        // after Urls.URL80.
        String url = Urls.URL80+"bookingDetails.html?bkID="+mineAppointmentBean.getBk_id();
        wv_appointment_particular.loadUrl(url);
    }
    /**
     * Must be applied before the page loads so the injection and fullscreen handling cover it.
     */
    private void initWebView() {
        wv_appointment_particular.getSettings().setJavaScriptEnabled(true);
        wv_appointment_particular.setWebChromeClient(new CustomWebViewChromeClient());
        wv_appointment_particular.setWebViewClient(new CustomWebClient());
    }

    /** 网页视频全屏显示与退出 */
    private class CustomWebViewChromeClient extends WebChromeClient {
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Enters fullscreen by flipping orientation, hiding the page and showing the video
            // view in the container; the callback is kept for the exit.
            fullScreen();
            wv_appointment_particular.setVisibility(View.GONE);
            mVideoContainer.setVisibility(View.VISIBLE);
            mVideoContainer.addView(view);
            mCallBack = callback;
            super.onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            fullScreen();
            // Tells the web view the custom view is gone before the page is restored and the
            // container cleared.
            if (mCallBack != null) {
                mCallBack.onCustomViewHidden();
            }
            wv_appointment_particular.setVisibility(View.VISIBLE);
            mVideoContainer.removeAllViews();
            mVideoContainer.setVisibility(View.GONE);
            super.onHideCustomView();
        }

    }
    /** 页面加载完成后注入 JS */
    private class CustomWebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Feeds the string TagUtils.getJs returns for each finished URL back into loadUrl on
            // the same view.
            super.onPageFinished(view, url);
            String js = TagUtils.getJs(url);
            view.loadUrl(js);
        }
    }

    private void fullScreen() {
        // Toggles orientation, so the same call serves both entering and leaving fullscreen.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the web history before leaving the screen.
        if (wv_appointment_particular.canGoBack()) {
            wv_appointment_particular.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the web view once the activity is destroyed.
        wv_appointment_particular.destroy();
    }
}
