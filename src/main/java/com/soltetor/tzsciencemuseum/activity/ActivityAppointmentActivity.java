/*
 * Shows the museum's activity list for the logged-in user and opens a detail screen for a tapped
 * entry. setUser reads the login type from preferences and fills userID and the head portrait. It
 * has to run before getData, which sends userFlag and userID to the server. getData runs on every
 * resume and on pull-to-refresh, replacing activityAppointmentBean and rebuilding the list adapter
 * from it. Item clicks index into that same bean, so list positions and bean entries stay aligned.
 */
package com.soltetor.tzsciencemuseum.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.soltetor.tzsciencemuseum.R;
import com.soltetor.tzsciencemuseum.adapter.ActivityAppointmentListAdapter;
import com.soltetor.tzsciencemuseum.bean.ActivityAppointmentBean;
import com.soltetor.tzsciencemuseum.bean.MobileUserBean;
import com.soltetor.tzsciencemuseum.bean.WXUserBean;
import com.soltetor.tzsciencemuseum.constants.Urls;
import com.soltetor.tzsciencemuseum.util.VolleyListenerInterface;
import com.soltetor.tzsciencemuseum.util.VolleyRequestUtil;
import com.soltetor.tzsciencemuseum.widget.HexagonView1;
import com.soltetor.tzsciencemuseum.widget.PullToRefreshLayout;
import com.soltetor.tzsciencemuseum.widget.PullableListView;

/**
 * 博物馆活动界面
 */
public class ActivityAppointmentActivity extends BaseActivity {
    private Context mContext;
    private PullToRefreshLayout ptrl;
    private PullableListView lv_activity;
    private HexagonView1 iv_activity_headportrait;
    /**
     * Last parsed server response; null until the first successful getData, and each later success
     * replaces it.
     */
    ActivityAppointmentBean activityAppointmentBean;
    private RelativeLayout rl_back;
    /**
     * Both are filled by setUser; userID stays 0 when no branch there sets it.
     */
    int userID;
    int userFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_activity_appointment);
        mContext = this;
    }

    @Override
    protected void initFindViewById() {
        lv_activity = findViewById(R.id.lv_activity);
        ptrl = findViewById(R.id.refresh_view);
        iv_activity_headportrait = findViewById(R.id.iv_activity_headportrait);
        setUser();
        lv_activity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent =new Intent(mContext,AppointmentParticularActivity.class);
                Bundle bundle=new Bundle();
                // The position maps straight into the bean's list because the adapter set in
                // getData is built from this same bean.
                ActivityAppointmentBean.ListBean listBean=activityAppointmentBean.getList().get(position);
                // AppointmentParticularActivity reads this under the same key in its initView, so
                // the key must match there.
                bundle.putSerializable("activityAppointmentBean",listBean);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        rl_back = findViewById(R.id.rl_back);
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

                // Pull-to-refresh reloads the whole first page in one request.
                getData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });
    }

    /**
     * Picks the user source by the "Login" flag. Flag 0 reads a mobile user JSON and flag 1 reads
     * a WX user JSON. Flag 3, which is also the default when the key is absent, shows the bundled
     * default portrait. Any other value leaves the portrait unset and userID at 0.
     */
    private void setUser() {
        SharedPreferences preferences =getSharedPreferences("LonginSP", Context.MODE_PRIVATE);
        userFlag =preferences.getInt("Login",3);
        // Flag 0 expects mobileUserSP to hold the serialized user under "user"; the user's ID and
        // head image URL are taken from it.
        if(userFlag==0){
            SharedPreferences ppreferences =getSharedPreferences("mobileUserSP", Context.MODE_PRIVATE);
            String str=ppreferences.getString("user","");
            Gson gson=new Gson();
            MobileUserBean mobileUserBean =gson.fromJson(str,MobileUserBean.class);
            MobileUserBean.UserBean user =mobileUserBean.getUser();
            userID = user.getUserID();
            final String url = user.getUHeadImg();
            // Glide loads the image asynchronously and the target sets it once decoded, so the
            // portrait appears after this method has returned.
            Glide.with(this).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    iv_activity_headportrait.setImageBitmap(resource);
                }
            });
        }else if (userFlag==1){
            SharedPreferences ppreferences =getSharedPreferences("WXUserSP", Context.MODE_PRIVATE);
            String str=ppreferences.getString("user","");
            Gson gson=new Gson();
            WXUserBean wxUserBean =gson.fromJson(str,WXUserBean.class);
            WXUserBean.ListBean wxUser =wxUserBean.getUser();
            // The WX user's uwID becomes userID, so both login types feed the same request
            // parameter.
            userID = wxUser.getUwID();
            String uHeadImg =wxUser.getUwHeadImg();
            if (uHeadImg.length()>50){
                Glide.with(this).load(uHeadImg).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        iv_activity_headportrait.setImageBitmap(resource);
                    }
                });
            }else {
                Glide.with(this).load(uHeadImg).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        iv_activity_headportrait.setImageBitmap(resource);
                    }
                });
            }

        }else if (userFlag==3){
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.headportrait_default);
            iv_activity_headportrait.setImageBitmap(bitmap);
        }
    }

    @Override
    protected void initData() {

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here means that returning from a booking screen shows current booking states
        // rather than the ones fetched earlier.
        getData();
    }

    public void getData() {
        // Always asks for page 1 with 50 items; for userFlag 0 and userID 12 the query ends
        // "?userFlag=0&userID=12&pageIndex=1&pageSize=50".
        String url = Urls.URL + "ActivityController/getActivityListAPP?userFlag=" +userFlag+ "&userID=" + userID + "&pageIndex=" + 1 + "&pageSize=" + 50;
        Log.d("getData",url);
        VolleyRequestUtil.RequestGet(url, "banner", new VolleyListenerInterface(VolleyListenerInterface.mSuccessListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result, Gson gson) {
                    activityAppointmentBean = gson.fromJson(result, ActivityAppointmentBean.class);
                    // A fresh adapter per response keeps the list in step with the bean that item
                    // clicks read.
                    ActivityAppointmentListAdapter activityAppointmentListAdapter =new ActivityAppointmentListAdapter(activityAppointmentBean,mContext);
                    lv_activity.setAdapter(activityAppointmentListAdapter);
                    // Both outcomes end the refresh layout's pending state, passing 5 on success
                    // and 1 on failure.
                    ptrl.loadmoreFinish(5);

            }

            @Override
            public void onMyError(VolleyError error) {
                // On failure the previous bean and adapter stay in place.
                showToast("网络连接失败请重试");
                ptrl.loadmoreFinish(1);

            }
        });
    }
}
