/*
 * Builds the home screen: a banner filled from the server, and four hexagon tiles that open the
 * treasure hunt, guide, activity booking and AR screens. onCreateView inflates the layout and
 * calls initView. initView reads the login state from SharedPreferences, binds the views, starts
 * the banner request and attaches the tile listeners. The treasure-hunt and guide tiles first
 * require Bluetooth to be on, and they post an EventBus event when a named service is not running.
 * The treasure-hunt tile also requires a login and asks the server, through
 * judgeIsIntoFindTreasure, whether entry is allowed. That request reads the userFlag and userID
 * fields, so the click handler refreshes them before calling it.
 */
package com.soltetor.tzsciencemuseum.fragment;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.soltetor.tzsciencemuseum.R;
import com.soltetor.tzsciencemuseum.activity.ActivityAppointmentActivity;
import com.soltetor.tzsciencemuseum.activity.FindTreasureActivity;
import com.soltetor.tzsciencemuseum.activity.LoginActivity;
import com.soltetor.tzsciencemuseum.activity.ScienceMuseumGuideActivity;
import com.soltetor.tzsciencemuseum.ar.UnityPlayerActivity;
import com.soltetor.tzsciencemuseum.bean.BannerBean;
import com.soltetor.tzsciencemuseum.bean.MobileUserBean;
import com.soltetor.tzsciencemuseum.bean.WXUserBean;
import com.soltetor.tzsciencemuseum.constants.Urls;
import com.soltetor.tzsciencemuseum.eventbusbean.EventLoginBean;
import com.soltetor.tzsciencemuseum.util.DisplayUtil;
import com.soltetor.tzsciencemuseum.util.VolleyListenerInterface;
import com.soltetor.tzsciencemuseum.util.VolleyRequestUtil;
import com.soltetor.tzsciencemuseum.widget.HexagonView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageFragment extends Fragment{

    private HexagonView hv_homepage_findtreasure,hv_homepage_guide,hv_homepage_activity,hv_homepage_ar;
    private BGABanner banner_home;
    private View view;
    private Context mContext;
    /**
     * userFlag mirrors the "Login" int in the LonginSP preferences: 0 means a mobile login, 1 a WX
     * login, and 3 means nothing is stored. userID comes from the saved user JSON that matches the
     * flag, and it keeps its previous value (initially 0) for any other flag.
     */
    int userFlag,userID;
    /**
     * One builder is shared by both Bluetooth prompts. Each tap resets the message, title and
     * positive button, so the dialog text always belongs to the tile just tapped.
     */
    AlertDialog.Builder builder = null;//蓝牙开启提示
   /**
    * Gate against stacked treasure checks. It is cleared once judgeIsIntoFindTreasure has been
    * called and set back in both its success and error callbacks, so repeated taps while a check
    * is pending send no second request.
    */
   boolean isintoFindTreasure =true;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // view must be assigned before initView runs, because every widget lookup there goes
        // through it.
        view = inflater.inflate(R.layout.fragment_homepage, null);
        mContext = getActivity();
        initView();
        return view;
    }

    private void initView() {
        //判断是否登陆
        SharedPreferences spLogin = mContext.getSharedPreferences("LonginSP", mContext.MODE_PRIVATE);
        // The default 3 stands for "not logged in" when the key has never been written.
        userFlag = spLogin.getInt("Login", 3);
        if (userFlag == 0) {//已登陆，手机用户
            SharedPreferences spMobileUser = mContext.getSharedPreferences("mobileUserSP", mContext.MODE_PRIVATE);
            String sUser = spMobileUser.getString("user", "");
            // Precondition: flag 0 implies that mobileUserSP holds a serialized MobileUserBean.
            // The ID is read with getUserID.
            MobileUserBean mobileUserBean = new Gson().fromJson(sUser, MobileUserBean.class);
            userID = mobileUserBean.getUser().getUserID();
        }else if (userFlag==1){//已登陆，微信用户
            SharedPreferences spWXUser = mContext.getSharedPreferences("WXUserSP", mContext.MODE_PRIVATE);
            String sUser = spWXUser.getString("user", "");
            WXUserBean wxUserBean = new Gson().fromJson(sUser, WXUserBean.class);
            // WX users are identified by getUwID rather than getUserID. Either value later goes to
            // the server as userID, with userFlag sent alongside.
            userID = wxUserBean.getUser().getUwID();
        }
        //获取控件
        banner_home = (BGABanner)view.findViewById(R.id.banner_home);
        hv_homepage_findtreasure = (HexagonView)view.findViewById(R.id.hv_homepage_findtreasure);
        hv_homepage_guide = (HexagonView)view.findViewById(R.id.hv_homepage_guide);
        hv_homepage_activity=(HexagonView)view.findViewById(R.id.hv_homepage_activity);
        hv_homepage_ar = (HexagonView)view.findViewById(R.id.hv_homepage_ar);
        //设置bannner内容
       setBanner();
        //跳转到寻宝页面
        hv_homepage_findtreasure.setOnHexagonClickListener(new HexagonView.OnHexagonViewClickListener() {
            @Override
            public void onClick(View view) {
                // getDefaultAdapter returns null on a device without Bluetooth. The null check
                // then sends the tap down the else branch as if Bluetooth were already on.
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter!=null&&!bluetoothAdapter.isEnabled()){//判断是否需要开启蓝牙
                    if (builder==null) {
                        builder = new AlertDialog.Builder(mContext);
                    }
                    builder.setMessage("寻宝功能手机需要打开蓝牙，请点击确认开始蓝牙");
                    builder.setTitle("提示");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            //开始蓝牙
                            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            // ACTION_REQUEST_ENABLE makes the system show its own prompt to turn
                            // Bluetooth on. Nothing here resumes the flow afterwards, so the user
                            // taps the tile again.
                            startActivity(enableIntent);
                        }
                    });
                    builder.create().show();
                } else {//不需要开启蓝牙或已开启蓝牙
                    // Checks by class name whether the beacon service runs. If it does not, an
                    // EventLoginBean with code 100 is posted on the default EventBus for a
                    // subscriber elsewhere to act on; posting does not wait for it.
                    boolean isServiceWork = DisplayUtil.isServiceWork(mContext, "com.dorlarix.beacon.kit.service.UartService");
                    if (!isServiceWork) {
                        //开始服务
                        EventBus.getDefault().post(new EventLoginBean(100));
                    }
                    //判断是否登陆
                    SharedPreferences spLogin = mContext.getSharedPreferences("LonginSP", mContext.MODE_PRIVATE);
                    // The login state is re-read at click time rather than reused from initView,
                    // because the user may have logged in through LoginActivity after this view
                    // was created.
                    userFlag = spLogin.getInt("Login", 3);
                    if (userFlag == 0) {//已登陆，手机用户
                        SharedPreferences spMobileUser = mContext.getSharedPreferences("mobileUserSP", mContext.MODE_PRIVATE);
                        String sUser = spMobileUser.getString("user", "");
                        MobileUserBean mobileUserBean = new Gson().fromJson(sUser, MobileUserBean.class);
                        userID = mobileUserBean.getUser().getUserID();
                    } else if (userFlag == 1) {//已登陆，微信用户
                        SharedPreferences spWXUser = mContext.getSharedPreferences("WXUserSP", mContext.MODE_PRIVATE);
                        String sUser = spWXUser.getString("user", "");
                        WXUserBean wxUserBean = new Gson().fromJson(sUser, WXUserBean.class);
                        userID = wxUserBean.getUser().getUwID();
                    }
                    //跳转到寻宝页面
                    if (userFlag == 3) {//未登陆
                        // With no recorded login the user goes to LoginActivity and no server
                        // check is made.
                        startActivity(new Intent(getActivity(), LoginActivity.class));//跳转到登陆界面
                    } else if (isintoFindTreasure) {//已登陆（无论手机还是微信登陆）
                        // The entry decision is left to the server response. This method only
                        // queues the request and returns.
                        judgeIsIntoFindTreasure();//判断是否能进入寻宝页面
                        isintoFindTreasure = false;
                    }
                }
            }
        });
        //跳转到活动预约页面
        hv_homepage_activity.setOnHexagonClickListener(new HexagonView.OnHexagonViewClickListener() {
            @Override
            public void onClick(View view) {
                //判断是否登陆，若登陆可跳转到活动预约页面，未登陆则跳转到登陆界面
                SharedPreferences spLogin = mContext.getSharedPreferences("LonginSP", mContext.MODE_PRIVATE);
                userFlag = spLogin.getInt("Login", 3);
                if (userFlag==0){
                    // Both login kinds open the same booking screen. Flag 3 goes to login, and any
                    // other stored value makes the tap do nothing.
                    startActivity(new Intent(getActivity(),ActivityAppointmentActivity.class));//手机用户登陆
                }else if (userFlag==1){
                    startActivity(new Intent(getActivity(),ActivityAppointmentActivity.class));//微信用户登陆
                }else if (userFlag==3){//未登陆
                    startActivity(new Intent(getActivity(),LoginActivity.class));//跳转到登陆页面
                }
            }
        });
        //跳转到导览页面
        hv_homepage_guide.setOnHexagonClickListener(new HexagonView.OnHexagonViewClickListener() {
            @Override
            public void onClick(View view) {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter!=null&&!bluetoothAdapter.isEnabled()){
                    if (builder==null) {
                        builder = new AlertDialog.Builder(mContext);
                    }
                    builder.setMessage("导览功能手机需要打开蓝牙，请点击确认开始蓝牙");
                    builder.setTitle("提示");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            //开始蓝牙
                            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivity(enableIntent);
                        }
                    });
                    builder.create().show();
                } else {//不需要开启蓝牙或已开启蓝牙
                    boolean isServiceWork = DisplayUtil.isServiceWork(mContext, "com.dorlarix.beacon.kit.service.UartService");
                    if (!isServiceWork) {
                        //开始服务
                        EventBus.getDefault().post(new EventLoginBean(100));
                    }
                    // Unlike the treasure hunt, the guide needs Bluetooth but no login.
                    startActivity(new Intent(getActivity(), ScienceMuseumGuideActivity.class));//跳转到导览页面
                }
            }
        });
        //跳转到AR页面
        hv_homepage_ar.setOnHexagonClickListener(new HexagonView.OnHexagonViewClickListener() {
            @Override
            public void onClick(View view) {
                // The AR tile opens directly, with no Bluetooth or login check.
                startActivity(new Intent(getActivity(),UnityPlayerActivity.class));
            }
        });

    }
    //判断是否能进入寻宝页面
    private void judgeIsIntoFindTreasure() {
        // With userID 42 and userFlag 0 the request goes to Urls.URL followed by
        // "TreasureController/getTreasureByUserID?userID=42&userFlag=0".
        String url = Urls.URL+"TreasureController/getTreasureByUserID?userID="+userID+"&userFlag="+userFlag;
        Log.d("judgeIsIntoFindTreasure",url);
        VolleyRequestUtil.RequestGet(url, "judgeIsIntoFindTreasure", new VolleyListenerInterface(VolleyListenerInterface.mSuccessListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result,Gson gson) {
                // The tile is re-enabled before the isAdded check, so a response that arrives
                // after the fragment was detached still unlocks the tile for later taps.
                isintoFindTreasure = true;
                // The answer may come after the fragment has left its activity.
                if (!isAdded()) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getInt throws JSONException when retCode or count is missing or not numeric.
                    // That lands in the catch below, and no screen opens.
                    int retCode  = jsonObject.getInt("retCode");
                    int count  = jsonObject.getInt("count");
                    // retCode 0 opens FindTreasureActivity and passes count as the "count" extra.
                    // The mobile and WX branches build the same intent.
                    if (retCode==0){//当天可寻宝
                        if (userFlag==0){//手机登陆用户
                            Intent intent = new Intent(getActivity(), FindTreasureActivity.class);
                            intent.putExtra("count",count);
                            startActivity(intent);
                        }else if (userFlag==1){//微信登陆用户
                            Intent intent = new Intent(getActivity(), FindTreasureActivity.class);
                            intent.putExtra("count",count);
                            startActivity(intent);
                        }
                    }else if (retCode==0){
                        if (userFlag==0){//手机登陆用户
                            Intent intent = new Intent(getActivity(), FindTreasureActivity.class);
                            intent.putExtra("count",count);
                            startActivity(intent);
                        }else if (userFlag==1){//微信登陆用户
                            Intent intent = new Intent(getActivity(), FindTreasureActivity.class);
                            intent.putExtra("count",count);
                            startActivity(intent);
                        }
                    } else if (userFlag==2){
                        if (userFlag==0){//手机登陆用户
                            Intent intent = new Intent(getActivity(), FindTreasureActivity.class);
                            intent.putExtra("count",count);
                            startActivity(intent);
                        }else if (userFlag==1){//微信登陆用户
                            Intent intent = new Intent(getActivity(), FindTreasureActivity.class);
                            intent.putExtra("count",count);
                            startActivity(intent);
                        }
                    }else {//当天寻宝已结束，提示用户即可
                        // Other retCode values end here with a short toast, and the user stays on
                        // the home screen.
                        Toast.makeText(mContext, "今天寻宝已结束", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                // A network failure only re-enables the tile. No message is shown, so the user
                // simply taps again.
                isintoFindTreasure = true;
            }
        });
    }

    //设置bannner内容
    private void setBanner() {
        // The banner list is requested on every initView, so it is fetched again whenever the view
        // is recreated.
        String url = Urls.URL + "BannerController/getBanner";
        VolleyRequestUtil.RequestGet(url, "banner", new VolleyListenerInterface(VolleyListenerInterface.mSuccessListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result,Gson gson) {
                // The answer may come after the fragment has left its activity.
                if (!isAdded()) {
                    return;
                }
                BannerBean bannerBean = gson.fromJson(result,BannerBean.class);
                List<BannerBean.ListBean> bannerList = bannerBean.getList();
                List<String> introduceList = new ArrayList<String>();
                List<String> imageList = new ArrayList<String>();
                // Each entry adds its image path and caption at the same index, so the two lists
                // passed to setData stay aligned. Three entries give imageList [img0, img1, img2]
                // and introduceList [content0, content1, content2], and an empty list gives an
                // empty banner.
                for (int i = 0; i < bannerList.size(); i++) {
                    introduceList.add(bannerList.get(i).getContent());
                    imageList.add(bannerList.get(i).getImg());
                }
                banner_home.setData(imageList, introduceList);
            }

            @Override
            public void onMyError(VolleyError error) {
                // A failure retries at once by calling setBanner again, so requests repeat back to
                // back while the server cannot be reached. Each attempt also reinstalls the
                // adapter below.
                setBanner();
            }
        });
        // The adapter is set right away, before any response, so it is already in place when
        // setData later supplies the models. Each model is a relative image path joined onto
        // Urls.URL.
        banner_home.setAdapter(new BGABanner.Adapter<ImageView, String>() {
            @Override
            public void fillBannerItem(BGABanner banner, ImageView itemView, String model, int position) {
                // loadiamge1 is shown both while an image loads and when loading fails. centerCrop
                // fills the item view, and dontAnimate turns off Glide's default transition.
                Glide.with(HomePageFragment.this.getActivity())
                        .load(Urls.URL + model)
                        .centerCrop()
                        .placeholder(R.mipmap.loadiamge1)
                        .error(R.mipmap.loadiamge1)
                        .dontAnimate()
                        .into(itemView);
            }
        });
    }
}
