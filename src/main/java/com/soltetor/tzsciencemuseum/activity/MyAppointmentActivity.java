/*
 * Booking form for one activity passed in by the caller. The activity item arrives as a
 * Serializable extra, and initData resolves the logged-in user's kind and ID from shared
 * preferences. The click handler collects name, ID card number, sex, party size and mobile number.
 * Party size comes only from a single-choice dialog and sex from two toggling labels. Submit
 * checks the fields in a fixed order and sends them all as query parameters of one GET request,
 * then shows either a success dialog that closes the screen or the server's message.
 */
package com.soltetor.tzsciencemuseum.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.soltetor.tzsciencemuseum.R;
import com.soltetor.tzsciencemuseum.bean.ActivityAppointmentBean;
import com.soltetor.tzsciencemuseum.bean.MobileUserBean;
import com.soltetor.tzsciencemuseum.bean.WXUserBean;
import com.soltetor.tzsciencemuseum.constants.Urls;
import com.soltetor.tzsciencemuseum.util.RegularExpressionUtlis;
import com.soltetor.tzsciencemuseum.util.VolleyListenerInterface;
import com.soltetor.tzsciencemuseum.util.VolleyRequestUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAppointmentActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_appointment_particular_back;
    private EditText ed_appointment_name, ed_appointment_sfz, ed_appointment_mobile; //姓名 身份证 手机号
    private TextView tv_appointment_man, tv_appointment_woman, tv_appointment_submit, ed_appointment_renshu;  //男 女 确定 人数
    /**
     * 2 marks "not chosen": submit refuses to go on until a tap on either label replaces it with 0
     * or 1.
     */
    int sex = 2;// 0男 1女
    /**
     * Index of the last tapped dialog row; reset to -1 each time the dialog opens.
     */
    int yourChoice;
    ActivityAppointmentBean.ListBean appointmentBean;
    //传过来的活动信息
    String mobile, renshu = "", bookingTime = "";//手机号,人数,预约时间
    String name, sfz;//预约人的姓名、身份证号
    /**
     * Both stay 0 when the stored Login value is neither 0 nor 1.
     */
    int userFlag, userID;//用户类型 用户id
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_my_appointment);
        // Its getA_id() supplies the activityID sent on submit, so the caller must pass this extra
        // under the key activityAppointmentBean.
        appointmentBean = (ActivityAppointmentBean.ListBean) getIntent().getSerializableExtra("activityAppointmentBean");

    }

    @Override
    protected void initFindViewById() {
        iv_appointment_particular_back = findViewById(R.id.iv_appointment_particular_back);
        ed_appointment_name = findViewById(R.id.ed_appointment_name);
        ed_appointment_sfz = findViewById(R.id.ed_appointment_sfz);
        ed_appointment_mobile = findViewById(R.id.ed_appointment_mobile);
        tv_appointment_man = findViewById(R.id.tv_appointment_man);
        tv_appointment_woman = findViewById(R.id.tv_appointment_woman);
        tv_appointment_submit = findViewById(R.id.tv_appointment_submit);
        ed_appointment_renshu = findViewById(R.id.ed_appointment_renshu);
        iv_appointment_particular_back.setOnClickListener(this);
        tv_appointment_man.setOnClickListener(this);
        tv_appointment_woman.setOnClickListener(this);
        tv_appointment_submit.setOnClickListener(this);
        // The party-size field opens the choice dialog on click instead of taking typed input.
        ed_appointment_renshu.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        //获取SharedPreferences对象
        SharedPreferences sp = getSharedPreferences("LonginSP", Context.MODE_PRIVATE);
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_appointment_particular_back://返回
                finish();
                break;
            case R.id.tv_appointment_man:
                // The tapped label turns black and the other gray, so only the latest choice stays
                // highlighted.
                tv_appointment_man.setTextColor(getResources().getColor(R.color.ucrop_black));
                tv_appointment_woman.setTextColor(getResources().getColor(R.color.woyuyuegray));
                sex = 0;
                break;
            case R.id.tv_appointment_woman:
                tv_appointment_woman.setTextColor(getResources().getColor(R.color.ucrop_black));
                tv_appointment_man.setTextColor(getResources().getColor(R.color.woyuyuegray));
                sex = 1;
                break;
            case R.id.ed_appointment_renshu://预约人数
                setDialog();
                break;
            case R.id.tv_appointment_submit://确定预约
                name = ed_appointment_name.getText().toString().trim();
                // The name is URL-encoded here, before validation, because it goes straight into
                // the request URL. The ID card number is encoded later, when the URL is built.
                name= Urls.encodeUrl(name);
                sfz = ed_appointment_sfz.getText().toString().trim();
                mobile = ed_appointment_mobile.getText().toString().trim();
                // Checks run in this order and only the first failing one shows a toast, so one
                // submit shows at most one message.
                if (TextUtils.isEmpty(name)) {
                    showToast("请输入真实姓名");
                } else if (sex == 2) {
                    showToast("请选择性别");
                } else if (TextUtils.isEmpty(renshu)) {
                    showToast("请选择预约人数");
                } else if (TextUtils.isEmpty(mobile)) {
                    showToast("请输入手机号");
                } else if (!RegularExpressionUtlis.checkPhoneNumber(mobile)) {
                    showToast("请输入正确手机号");
                }else{
                    submitAppointment();
                }

                break;
            default:
                break;
        }
    }

    private void setDialog() {//选择预约人数
        final String[] items = {"预约人数：1人", "预约人数：2人",
                "预约人数：3人", "预约人数：4人", "预约人数：5人"};
        // Reset on each opening so no earlier index carries over. renshu itself changes only when
        // a row is tapped.
        yourChoice = -1;

        AlertDialog.Builder singleChoiceDialog = new AlertDialog.Builder(mContext);
        singleChoiceDialog.setTitle("请选择预约人数");
        // 第二个参数是默认选项，此处设置为0
        singleChoiceDialog.setSingleChoiceItems(items, 0,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        yourChoice = which;
                        // Rows are zero-based. Tapping the third row gives which 2, so renshu
                        // becomes "3" and the field shows 3人.
                        renshu=""+(yourChoice+1);
                        ed_appointment_renshu.setText(renshu+"人");
                        dialog.dismiss();
                    }
                });
        singleChoiceDialog.show();
    }

    private void submitAppointment() {
        // Every value is a query parameter of a GET. name and sfz are URL-encoded and the others
        // are added as they are; for example sex 1 and renshu "2" add &sex=1 and &peopleNumber=2.
        String url=Urls.URL+"BookingController/createBooking?userFlag="+userFlag+"&userID="+userID+"&bookingTime="+bookingTime+"&userName="+name+"&sex="+sex+"&sfz="+Urls.encodeUrl(sfz)+"&mobile="+mobile+"&peopleNumber="+renshu+"&activityID="+appointmentBean.getA_id();
        VolleyRequestUtil.RequestGet(url, "banner", new VolleyListenerInterface(VolleyListenerInterface.mSuccessListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result,Gson gson) {
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    // retCode 0 means the booking was accepted; any other code shows the server's
                    // retMessage as a toast.
                    int retCode=jsonObject.getInt("retCode");
                    String retMessage=jsonObject.getString("retMessage");
                    if (retCode == 0) {
                        showSuccessDialog();
                    } else {
                        showToast(retMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                showToast("网络连接失败请重试");
            }
        });
    }

    private void showSuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("提示");
        builder.setMessage("预约成功，请在我的预约中查看，请准时参加活动。闪约者将影响下次预约");
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Finishing only after the user confirms takes them back to the previous
                        // screen once the booking is made.
                        finish();
                    }
                });

        // 创建对话框
        builder.show();
    }
}
