/*
 * Shows one activity's details in a web page and lets the user book it, depending on its booking
 * flag. initView takes the ListBean passed from the activity list. initFindViewById reads its
 * bookingFlag and initData reads its activity ID. The web view gets JavaScript, a client that runs
 * a script after each page load, and a chrome client that moves fullscreen video into a separate
 * container while flipping orientation. A "0" flag hands the same bean to MyAppointmentActivity
 * and closes this screen.
 */
package com.soltetor.tzsciencemuseum.activity;

import android.content.Context;
import android.content.Intent;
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

import com.soltetor.tzsciencemuseum.R;
import com.soltetor.tzsciencemuseum.bean.ActivityAppointmentBean;
import com.soltetor.tzsciencemuseum.constants.Urls;
import com.soltetor.tzsciencemuseum.util.TagUtils;

/**
 * 单个活动页面
 */
public class AppointmentParticularActivity extends BaseActivity {
    private Context mContext;
    private ImageView iv_appointment_particular_back;
    private TextView tv_appointment_particular;
    ActivityAppointmentBean.ListBean appointmentBean;
    String bookingFlag;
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
        // Must be set before initFindViewById and initData, which both dereference it.
        appointmentBean= (ActivityAppointmentBean.ListBean) getIntent().getSerializableExtra("activityAppointmentBean");

    }

    @Override
    protected void initFindViewById() {
        iv_appointment_particular_back = findViewById(R.id.iv_appointment_particular_back);
        mVideoContainer =  findViewById(R.id.videoContainer1);
        wv_appointment_particular = findViewById(R.id.wv_appointment_particular);
        tv_appointment_particular = findViewById(R.id.tv_appointment_particular);
        bookingFlag =appointmentBean.getBookingFlag();
        // Flag "1" only grays the button text; a click with "1" matches no branch below and does
        // nothing.
        if (bookingFlag.equals("1")){
            tv_appointment_particular.setTextColor(getResources().getColor(R.color.yuyuegray));
        }
        iv_appointment_particular_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_appointment_particular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each negative flag shows its own reason: activity full, expired, three breaches,
                // or already booked.
                if(bookingFlag.equals("0")){
                    Intent intent =new Intent(mContext,MyAppointmentActivity.class);
                    Bundle bundle =new Bundle();
                    bundle.putSerializable("activityAppointmentBean",appointmentBean);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // Finishing here means going back from the booking screen lands on the list
                    // that launched this one, whose onResume reloads the flags.
                    finish();
                }else if(bookingFlag.equals("-1")){
                    showToast("人数满，无法预约此活动");
                }else if(bookingFlag.equals("-2")){
                    showToast("活动已过期，无法预约此活动");
                }else if(bookingFlag.equals("-3")){
                    showToast("违约3次，无法预约此活动");
                }else if(bookingFlag.equals("-4")){
                    showToast("您已预约，无法预约此活动");
                }

            }
        });

        initWebView();
    }

    @Override
    protected void initData() {
        // For a_id 7 this loads Urls.URL80 followed by "activityDetails.html?activityID=7".
        String url = Urls.URL80+"activityDetails.html?activityID="+appointmentBean.getA_id();
        wv_appointment_particular.loadUrl(url);
    }
    /**
     * Settings and clients need to be in place before the page loads, or the script injection and
     * fullscreen handling miss that load.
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
            fullScreen();
            wv_appointment_particular.setVisibility(View.GONE);
            mVideoContainer.setVisibility(View.VISIBLE);
            mVideoContainer.addView(view);
            mCallBack = callback;
            super.onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            // Calling fullScreen again flips the orientation back to the one it left.
            fullScreen();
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
            super.onPageFinished(view, url);
            String js = TagUtils.getJs(url);
            view.loadUrl(js);
        }
    }

    /**
     * Toggles rather than forces landscape: portrait becomes landscape, and anything else becomes
     * portrait.
     */
    private void fullScreen() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the web history first and leaves the screen only when there is none.
        if (wv_appointment_particular.canGoBack()) {
            wv_appointment_particular.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the web view after the activity is torn down.
        wv_appointment_particular.destroy();
    }
}
