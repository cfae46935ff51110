/*
 * Shows the logged-in user's cinema tickets in a list. initData picks the user kind and ID from
 * shared preferences. It then requests the ticket list with both values and binds the parsed
 * result through CinemaTicketListAdapter. The list loads once per initData call and is not
 * refreshed on resume; the back image just finishes the screen.
 */
package com.soltetor.tzsciencemuseum.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.soltetor.tzsciencemuseum.R;
import com.soltetor.tzsciencemuseum.adapter.CinemaTicketListAdapter;
import com.soltetor.tzsciencemuseum.bean.CinemaTicketBean;
import com.soltetor.tzsciencemuseum.bean.MobileUserBean;
import com.soltetor.tzsciencemuseum.bean.WXUserBean;
import com.soltetor.tzsciencemuseum.constants.Urls;
import com.soltetor.tzsciencemuseum.util.VolleyListenerInterface;
import com.soltetor.tzsciencemuseum.util.VolleyRequestUtil;

public class MyCinemaTicketActivity extends BaseActivity{
private ListView iv_cinematicket;
private ImageView iv_cinematicket_back;
/**
 * Both stay 0 if the stored Login value is neither 0 nor 1, and are sent that way in the request.
 */
int userFlag,userID;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_my_cinema_ticket);
    }

    @Override
    protected void initFindViewById() {
        iv_cinematicket_back=findViewById(R.id.iv_cinematicket_back);
        iv_cinematicket=findViewById(R.id.iv_cinematicket);
        iv_cinematicket_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        //获取SharedPreferences对象
        SharedPreferences sp = getSharedPreferences("LonginSP", Context.MODE_PRIVATE);
        // 0 reads the profile in mobileUserSP and 1 the one in WXUserSP. The default 3 skips both
        // branches.
        userFlag = sp.getInt("Login",3);
        if(userFlag==0){
            //获取SharedPreferences对象
            SharedPreferences spUser = getSharedPreferences("mobileUserSP", Context.MODE_PRIVATE);
            String sUser=spUser.getString("user","");
            Gson gsonUser=new Gson();
            MobileUserBean mobileUserBean= gsonUser.fromJson(sUser,MobileUserBean.class);
            userID=mobileUserBean.getUser().getUserID();
        } else if (userFlag==1){
            //获取SharedPreferences对象
            SharedPreferences spUser = getSharedPreferences("WXUserSP", Context.MODE_PRIVATE);
            String sUser=spUser.getString("user","");
            Gson gsonUser=new Gson();
            WXUserBean wxUserBean= gsonUser.fromJson(sUser,WXUserBean.class);
            userID=wxUserBean.getUser().getUwID();

        }
        // Called last so that userFlag and userID are already set when the URL is built.
        getCinemaTicket();
    }

    public void getCinemaTicket() {
        // For userID 12 and userFlag 1 the query ends in ?userID=12&userFlag=1.
        String url= Urls.URL+"MovieTicketsController/getMovieTicketsListByUserID?userID="+userID+"&userFlag="+userFlag;
        VolleyRequestUtil.RequestGet(url, "getCinemaTicket", new VolleyListenerInterface(VolleyListenerInterface.mSuccessListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result,Gson gson) {
                CinemaTicketBean cinemaTicketBean=gson.fromJson(result,CinemaTicketBean.class);
                // Gson returns null for an empty body. In that case the list keeps whatever
                // adapter it already had.
                if(cinemaTicketBean!=null){
                    // Only the ticket bean is supplied; the second constructor argument is passed
                    // as null.
                    CinemaTicketListAdapter cinemaTicketListAdapter=new CinemaTicketListAdapter(cinemaTicketBean,null);
                    iv_cinematicket.setAdapter(cinemaTicketListAdapter);
                }


            }

            @Override
            public void onMyError(VolleyError error) {
                showToast("网络连接失败请重试");
            }
        });

    }
}
