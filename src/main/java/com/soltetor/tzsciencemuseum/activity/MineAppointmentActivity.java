/*
 * Lists the signed-in user's bookings and opens a detail screen for a tapped one. initData reads
 * which login kind is stored and takes the matching user ID from a saved JSON profile. onResume
 * then sends a GET request with userFlag and userID, parses the reply into mineAppointmentBean and
 * binds it to the list. Item clicks read that same mineAppointmentBean, so a tap only works once a
 * response has arrived and been parsed.
 */
package com.soltetor.tzsciencemuseum.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.soltetor.tzsciencemuseum.R;
import com.soltetor.tzsciencemuseum.adapter.MineAppointmenttListAdapter;
import com.soltetor.tzsciencemuseum.bean.MineAppointmentBean;
import com.soltetor.tzsciencemuseum.bean.MobileUserBean;
import com.soltetor.tzsciencemuseum.bean.WXUserBean;
import com.soltetor.tzsciencemuseum.constants.Urls;
import com.soltetor.tzsciencemuseum.util.VolleyListenerInterface;
import com.soltetor.tzsciencemuseum.util.VolleyRequestUtil;

public class MineAppointmentActivity extends BaseActivity{
    private Context mContext;
    private ListView lv_appointment;
    /**
     * Holds the last parsed booking list. The click handler indexes into its getList() by row
     * position, so it must match the adapter currently bound to the list.
     */
    MineAppointmentBean mineAppointmentBean;
    private ImageView iv_cinematicket_back;
    /**
     * Stays at its default 0 when the stored login kind is neither 0 nor 1, because initData then
     * assigns nothing.
     */
    int userID;
    int userFlag ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_mine_appointment);
        mContext=this;
    }

    @Override
    protected void initFindViewById() {
        lv_appointment=findViewById(R.id.lv_appointment);

        iv_cinematicket_back = findViewById(R.id.iv_cinematicket_back);
        iv_cinematicket_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lv_appointment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is used directly as an index into the bean's list, which holds
                // as long as the adapter's rows follow that list's order.
                MineAppointmentBean.ListBean listBean=mineAppointmentBean.getList().get(position);
                Intent intent=new Intent(mContext,AppointmentParticularActivity2.class);
                Bundle bundle=new Bundle();
                // The chosen booking goes to the detail screen as a Serializable extra under the
                // key mineAppointmentBean.
                bundle.putSerializable("mineAppointmentBean",listBean);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {
        //获取SharedPreferences对象
        SharedPreferences sp = getSharedPreferences("LonginSP", Context.MODE_PRIVATE);
        // Value 0 selects the profile saved in mobileUserSP and 1 the one in WXUserSP. The default
        // 3 matches neither branch and leaves userID unset.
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
    }

    @Override
    protected void onResume() {
        // Fetching here rather than once in initData reloads the list every time the screen
        // returns to the foreground, for example after the detail screen closes. userFlag and
        // userID must already be set by initData when this runs.
        getMineAppointmentInfo();
        super.onResume();
    }

    public void getMineAppointmentInfo() {
        // For userFlag 0 and userID 12 the query ends in ?userFlag=0&userID=12.
        String url= Urls.URL+"BookingController/getBookingListByUserID?userFlag="+userFlag+"&userID="+userID;
        VolleyRequestUtil.RequestGet(url, "banner", new VolleyListenerInterface(VolleyListenerInterface.mSuccessListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result,Gson gson) {
                mineAppointmentBean=gson.fromJson(result,MineAppointmentBean.class);
                MineAppointmenttListAdapter mineAppointmenttListAdapter=new MineAppointmenttListAdapter(mineAppointmentBean,mContext);
                lv_appointment.setAdapter(mineAppointmenttListAdapter);
            }

            @Override
            public void onMyError(VolleyError error) {
                showToast("网络连接失败请重试");
            }
        });
    }
}
