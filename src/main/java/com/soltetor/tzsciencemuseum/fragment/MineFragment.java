/*
 * Shows the "mine" tab: the signed-in user's name, signature and hexagon portrait, read from JSON
 * cached in SharedPreferences, plus rows that open profile, appointment, share, cinema ticket and
 * setting screens. A login flag from "LonginSP" picks which cache is parsed and whether a tap
 * opens LoginActivity instead. A portrait tap while signed in opens the picture picker. The picked
 * image is POSTed to the head-image upload URL, and a success reply rewrites the cached user,
 * redraws the header and posts an EventLoginBean. refreshUserInfo, run from onResume, must fill
 * the user fields before an upload builds its URL.
 */
package com.soltetor.tzsciencemuseum.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.luck.picture.lib.model.FunctionOptions;
import com.luck.picture.lib.model.PictureConfig;
import com.soltetor.tzsciencemuseum.R;
import com.soltetor.tzsciencemuseum.WLApplication;
import com.soltetor.tzsciencemuseum.activity.LoginActivity;
import com.soltetor.tzsciencemuseum.activity.MineAppointmentActivity;
import com.soltetor.tzsciencemuseum.activity.MineSettingActivity;
import com.soltetor.tzsciencemuseum.activity.MyCinemaTicketActivity;
import com.soltetor.tzsciencemuseum.activity.MyProfileActivity;
import com.soltetor.tzsciencemuseum.activity.MyShareActivity;
import com.soltetor.tzsciencemuseum.bean.MobileUserBean;
import com.soltetor.tzsciencemuseum.bean.WXUserBean;
import com.soltetor.tzsciencemuseum.constants.Urls;
import com.soltetor.tzsciencemuseum.eventbusbean.EventLoginBean;
import com.soltetor.tzsciencemuseum.widget.HexagonView1;
import com.yalantis.ucrop.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Acts as the click listener for all five menu rows; the portrait has its own anonymous listener.
 */
public class MineFragment extends Fragment implements View.OnClickListener {

    /**
     * Root inflated in onCreateView; initView finds every child view through it.
     */
    private View view;
    private RelativeLayout rl_mine_myprofile;
    private RelativeLayout rl_mine_mycinematicket;
    private RelativeLayout rl_mine_mimesetting;
    private RelativeLayout rl_mine_myshare;
    private RelativeLayout rl_mine_appointment;
    /**
     * Login state that refreshUserInfo reloads on each resume: 0 is the mobile account, 1 the WX
     * account, and 3 (also the default when nothing is stored) is signed out. Any other value
     * matches none of the branches in refreshUserInfo or onClick.
     */
    int loginflag;
    private TextView tv_minefragment_nikename;
    private TextView tv_minefragment_signature;
    private HexagonView1 hv_minefragment_portrait;
    /**
     * Parsed envelope from "mobileUserSP"; kept so a successful upload can copy its retCode and
     * retMessage into the rewritten cache entry.
     */
    private MobileUserBean mobileUserBean;
    /**
     * User part of mobileUserBean; supplies the userID for the upload URL and every field copied
     * when the cache is rebuilt.
     */
    private MobileUserBean.UserBean mobileUser;
    /**
     * Parsed envelope from "WXUserSP"; kept so a successful upload can copy its retCode and
     * retMessge into the rewritten cache entry.
     */
    private WXUserBean wxUserBean;
    /**
     * User part of wxUserBean; supplies the uwID for the upload URL and every field copied when
     * the cache is rebuilt.
     */
    private WXUserBean.ListBean wxUser;
    private List<LocalMedia> selectMedia = new ArrayList<>();
    /**
     * Request code that onActivityResult requires, together with RESULT_OK, before it resolves and
     * uploads the returned image.
     */
    private static final int PHOTO_CODE = 18;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout_* attributes from fragment_mine are
        // not measured against container.
        view = inflater.inflate(R.layout.fragment_mine,null);
        // Must run before the view is returned, because refreshUserInfo in onResume writes into
        // the fields it fills.
        initView();
        return view;
    }

    /**
     * Looks up the rows and header views once; rows go to this fragment's onClick, the portrait
     * gets a listener of its own.
     */
    private void initView() {
        rl_mine_myprofile = (RelativeLayout) view.findViewById(R.id.rl_mine_myprofile);
        rl_mine_mycinematicket = (RelativeLayout) view.findViewById(R.id.rl_mine_mycinematicket);
        rl_mine_mimesetting = (RelativeLayout) view.findViewById(R.id.rl_mine_mimesetting);
        rl_mine_myshare = (RelativeLayout) view.findViewById(R.id.rl_mine_myshare);
        rl_mine_appointment = (RelativeLayout) view.findViewById(R.id.rl_mine_appointment);

        rl_mine_myprofile.setOnClickListener(this);
        rl_mine_mycinematicket.setOnClickListener(this);
        rl_mine_mimesetting.setOnClickListener(this);
        rl_mine_myshare.setOnClickListener(this);
        rl_mine_appointment.setOnClickListener(this);

        tv_minefragment_nikename = (TextView)view.findViewById(R.id.tv_minefragment_nikename);
        tv_minefragment_signature = (TextView)view.findViewById(R.id.tv_minefragment_signature);
        hv_minefragment_portrait = (HexagonView1)view.findViewById(R.id.hv_minefragment_portrait);
        // The flag is read at tap time, so the listener sees whatever the most recent
        // refreshUserInfo stored.
        hv_minefragment_portrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("TAG", "onClick:点击了 ");
                // Signed out: the picker is never opened, so the upload paths only run for flag 0
                // or 1 accounts reached through it.
                if (loginflag==3){
                    MineFragment.this.startActivity(new Intent(getActivity(), LoginActivity.class));
                }else {
                    // setCompress(true) goes with onSelectSuccess reading getCompressPath from the
                    // first result; the grid shows three images per row and takes its theme color
                    // from maincolor.
                    FunctionOptions options = new FunctionOptions.Builder().create();
                    options.setType(1);
                    options.setCompress(true);
                    options.setGrade(3);
                    int themeStyle = ContextCompat.getColor(getActivity(), R.color.maincolor);
                    options.setThemeStyle(themeStyle);
                    options.setImageSpanCount(3);
                    //单选是1多选是2
                    options.setSelectMode(2);

                    // The options go into the shared PictureConfig instance first; openPhoto then
                    // launches the picker and reports the chosen media to onSelectResultCallback.
                    PictureConfig.getInstance().init(options);
                    PictureConfig.getInstance().openPhoto(MineFragment.this.getActivity(), onSelectResultCallback);
                }
            }
        });
    }

    /**
     * Showing or hiding a fragment with a transaction does not run onResume or onPause, so this
     * forwards them by hand; showing the tab again re-reads the cached user.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onPause();
        } else {
            onResume();
        }
    }
    /**
     * Refreshes on every resume so a login or profile change made in an activity started from this
     * tab appears on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshUserInfo();
    }

    /**
     * Only delegates to the superclass; onHiddenChanged also calls it when the tab is hidden.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reads the flag and then the matching cached JSON, and fills the name, signature and
     * portrait; it also stores the parsed beans the upload code relies on.
     */
    private void refreshUserInfo() {
        // Defaults to 3, so a device that has never stored a login shows the signed-out header.
        loginflag= getActivity().getSharedPreferences("LonginSP", Context.MODE_PRIVATE).getInt("Login",3);
        if (loginflag==0){
            String sUser = getActivity().getSharedPreferences("mobileUserSP", Context.MODE_PRIVATE).getString("user","");
            // Gson turns the stored JSON back into the bean; mobileUserBean and mobileUser stay
            // set for later uploads and the cache rewrite.
            mobileUserBean = new Gson().fromJson(sUser,MobileUserBean.class);
            mobileUser = mobileUserBean.getUser();
            tv_minefragment_nikename.setText(mobileUser.getUserName());
            tv_minefragment_signature.setText(mobileUser.getUSignature());
            String url = mobileUser.getUHeadImg();
            // Glide decodes the image off the call path, and the SimpleTarget sets the bitmap on
            // the hexagon view when ready, so the portrait can appear after the text.
            Glide.with(getActivity()).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    hv_minefragment_portrait.setImageBitmap(resource);
                }
            });

        }else if (loginflag==1){
            String sUser = getActivity().getSharedPreferences("WXUserSP", Context.MODE_PRIVATE).getString("user","");
            // Same parse as the mobile branch but from "WXUserSP"; wxUserBean and wxUser stay set
            // for later uploads.
            wxUserBean = new Gson().fromJson(sUser,WXUserBean.class);
            wxUser = wxUserBean.getUser();
            tv_minefragment_nikename.setText(wxUser.getUwNickName());
            tv_minefragment_signature.setText(wxUser.getUwSignature());
            String url = wxUser.getUwHeadImg();
            // The URL length picks between two Glide loads, each handing the decoded bitmap to the
            // hexagon portrait.
            if (url.length()>50){
                Glide.with(getActivity()).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        hv_minefragment_portrait.setImageBitmap(resource);
                    }
                });
            }else {
                Glide.with(getActivity()).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        hv_minefragment_portrait.setImageBitmap(resource);
                    }
                });
            }



        }else if (loginflag==3){
            // Signed out: the bundled default head is shown and both texts are cleared, so no
            // earlier user's name or signature stays on screen.
            Bitmap bitmap = BitmapFactory.decodeResource(this.getContext().getResources(), R.mipmap.headportrait_default);
            hv_minefragment_portrait.setImageBitmap(bitmap);
            tv_minefragment_nikename.setText("");
            tv_minefragment_signature.setText("");
        }
    }
    /**
     * Each of the five rows follows one rule: flag 3 opens LoginActivity, flag 0 or 1 opens that
     * row's screen, so both account types reach the same activity.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Profile row.
            case R.id.rl_mine_myprofile:
                if (loginflag==3){
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }else if (loginflag==0){
                    startActivity(new Intent(getActivity(),MyProfileActivity.class));
                }else if (loginflag==1){
                    startActivity(new Intent(getActivity(),MyProfileActivity.class));
                }
                break;
            // Appointment row.
            case R.id.rl_mine_appointment:
                if (loginflag==3){
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }else if (loginflag==0){
                    startActivity(new Intent(getActivity(),MineAppointmentActivity.class));
                }else if (loginflag==1){
                    startActivity(new Intent(getActivity(),MineAppointmentActivity.class));
                }
                break;
            // Share row.
            case R.id.rl_mine_myshare:
                if (loginflag==3){
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }else if (loginflag==0){
                    startActivity(new Intent(getActivity(),MyShareActivity.class));
                }else if (loginflag==1){
                    startActivity(new Intent(getActivity(),MyShareActivity.class));
                }
                break;
            // Cinema ticket row.
            case R.id.rl_mine_mycinematicket:
                if (loginflag==3){
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }else if (loginflag==0){
                    startActivity(new Intent(getActivity(),MyCinemaTicketActivity.class));
                }else if (loginflag==1){
                    startActivity(new Intent(getActivity(),MyCinemaTicketActivity.class));
                }
                break;
            // Setting row; like the others it needs a signed-in account.
            case R.id.rl_mine_mimesetting:
                if (loginflag==3){
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }else if (loginflag==0){
                    startActivity(new Intent(getActivity(),MineSettingActivity.class));
                }else if (loginflag==1){
                    startActivity(new Intent(getActivity(),MineSettingActivity.class));
                }
                break;
        }
    }

    /**
     * 选择照片回调.
     */
    PictureConfig.OnSelectResultCallback onSelectResultCallback = new PictureConfig.OnSelectResultCallback() {
        // Only the first picked item is used; the picker is set to mode 2, but later items are
        // ignored, and an empty list would throw IndexOutOfBoundsException from get(0).
        @Override
        public void onSelectSuccess(List<LocalMedia> resultList) {
            String catCompressPath = resultList.get(0).getCompressPath();
            RequestParams params = new RequestParams();

            File file = new File(catCompressPath);
            // The form part is named after the path with every "/" removed, e.g. "/sdcard/a.jpg"
            // becomes "sdcarda.jpg", and carries the file as its body.
            params.addBodyParameter(file.getPath().replace("/",""),file);

            HttpUtils httpUtils = new HttpUtils();
            // The URL carries the flag and that account's ID; e.g. flag 0 with userID 42 gives
            // USERURL + "UploadCoctroller/updateHeadByUserID?userFlag=0&userID=42".
            String changeHeadImg = null;
            if (loginflag == 0) {
                 changeHeadImg =Urls.USERURL+"UploadCoctroller/updateHeadByUserID?userFlag="+loginflag+"&userID="+mobileUser.getUserID();
            }else if (loginflag==1){
                 changeHeadImg =Urls.USERURL+"UploadCoctroller/updateHeadByUserID?userFlag="+loginflag+"&userID="+wxUser.getUwID();
            }
            // send returns at once; the server's reply arrives later in this callback.
            httpUtils.send(HttpRequest.HttpMethod.POST, changeHeadImg, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        // The reply must be JSON with an int retCode; only 0 is handled, and then
                        // retMessage holds the new head-image address. Any other code leaves the
                        // cache and header as they were, and parse errors are caught and printed.
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        int retCode = jsonObject.getInt("retCode");
                        if (retCode == 0) {
                            String retMessage = jsonObject.getString("retMessage");
                            // Builds a fresh bean from the current mobile user, copying each field
                            // unchanged except the head image, which takes retMessage.
                            if (loginflag==0){
                                MobileUserBean bean = new MobileUserBean();
                                bean.setRetCode(mobileUserBean.getRetCode());
                                bean.setRetMessage(mobileUserBean.getRetMessage());
                                MobileUserBean.UserBean userbean = new  MobileUserBean.UserBean();
                                userbean.setCreateTime(mobileUser.getCreateTime());
                                userbean.setDeleteFlag(mobileUser.getDeleteFlag());
                                userbean.setPassword(mobileUser.getPassword());
                                userbean.setUArea(mobileUser.getUArea());
                                userbean.setUBirthday(mobileUser.getUBirthday());
                                userbean.setUHeadImg(retMessage);
                                userbean.setUMobile(mobileUser.getUMobile());
                                userbean.setUpdateTime(mobileUser.getUpdateTime());
                                userbean.setUserID(mobileUser.getUserID());
                                userbean.setUserName(mobileUser.getUserName());
                                userbean.setUSex(mobileUser.getUSex());
                                userbean.setUSignature(mobileUser.getUSignature());
                                bean.setUser(userbean);
                                // The rebuilt bean replaces the "user" entry that refreshUserInfo
                                // reads.
                                String json = new Gson().toJson(bean);
                                SharedPreferences spUser = getActivity().getSharedPreferences("mobileUserSP", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editorUser = spUser.edit();
                                editorUser.putString("user",json);
                                // commit writes before returning, ahead of the refresh and the
                                // event below.
                                editorUser.commit();
                            }else if (loginflag==1){
                                // Same rebuild for the WX account: every field copied from wxUser
                                // except the head image, which takes retMessage.
                                WXUserBean bean = new WXUserBean();
                                bean.setRetCode(wxUserBean.getRetCode());
                                bean.setRetMessge(wxUserBean.getRetMessge());
                                WXUserBean.ListBean userbean = new  WXUserBean.ListBean();
                                userbean.setUwArea(wxUser.getUwArea());
                                userbean.setUwBirthday(wxUser.getUwBirthday());
                                userbean.setUwCreateTime(wxUser.getUwCreateTime());
                                userbean.setUwDeleteFlag(wxUser.getUwDeleteFlag());
                                userbean.setUwHeadImg(retMessage);
                                userbean.setUwID(wxUser.getUwID());
                                userbean.setUwNickName(wxUser.getUwNickName());
                                userbean.setUwSex(wxUser.getUwSex());
                                userbean.setUwSignature(wxUser.getUwSignature());
                                userbean.setUwUnionID(wxUser.getUwUnionID());
                                userbean.setUwUpdateTime(wxUser.getUwUpdateTime());
                                bean.setUser(userbean);
                                String json = new Gson().toJson(bean);
                                SharedPreferences spUser = getActivity().getSharedPreferences("WXUserSP", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editorUser = spUser.edit();
                                editorUser.putString("user",json);
                                // Stored under the "user" key of "WXUserSP", where refreshUserInfo
                                // looks for the WX account.
                                editorUser.commit();
                            }
                            // Re-parses the rewritten cache, so wxUser or mobileUser and the
                            // portrait now carry the new address; the event then tells other
                            // subscribers the user data changed.
                            refreshUserInfo();
                            EventBus.getDefault().post(new EventLoginBean(1));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    // Network failure: a toast asks the user to retry; the cache and header stay
                    // unchanged.
                    WLApplication.showToast("网络连接失败请重试");
                }
            });


        }
    };

    /**
     * Second upload path for an image returned to this fragment under PHOTO_CODE; the upload
     * matches onSelectSuccess, but the file path comes from the returned Uri.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == PHOTO_CODE) {
            // A null Intent means no image came back, so nothing is uploaded.
            if (data !=null){
                Uri uri = data.getData();
                String path;
                if(!TextUtils.isEmpty(uri.getAuthority())){
                    //查询选择图片
                    Cursor cursor = getActivity().getContentResolver().query(
                            uri,
                            new String[]{MediaStore.Images.Media.DATA},
                            null,
                            null,
                            null);
                    //返回 没找到选择图片
                    if (null == cursor) {
                        // No cursor means the image could not be found, so the method ends without
                        // uploading.
                        return;
                    }
                    //光标移动至开头 获取图片路径
                    cursor.moveToFirst();
                    // Only the first row is read; its DATA column gives the file path used for the
                    // upload.
                    path = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                    // Closed as soon as the path is copied out, before the network work starts.
                    cursor.close();
                }else {
                    path = uri.getPath();
                }
                RequestParams params = new RequestParams();

                // The part is named after the path with "/" removed, as in onSelectSuccess.
                File file = new File(path);
//上传单个文件
                params.addBodyParameter(file.getPath().replace("/",""),file);

                HttpUtils httpUtils = new HttpUtils();
                String changeHeadImg = null;
                // Same URL rule as the picker path: the flag plus that account's ID.
                if (loginflag == 0) {
                    changeHeadImg =Urls.USERURL+"UploadCoctroller/updateHeadByUserID?userFlag="+loginflag+"&userID="+mobileUser.getUserID();
                }else if (loginflag==1){
                    changeHeadImg =Urls.USERURL+"UploadCoctroller/updateHeadByUserID?userFlag="+loginflag+"&userID="+wxUser.getUwID();
                }
                httpUtils.send(HttpRequest.HttpMethod.POST, changeHeadImg, params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            int retCode = jsonObject.getInt("retCode");
                            // Same success handling as onSelectSuccess: retCode 0 rewrites the
                            // cached user with retMessage as the head image, refreshes the header
                            // and posts the event.
                            if (retCode == 0) {
                                String retMessage = jsonObject.getString("retMessage");
                                // Rebuilds the mobile user with every field unchanged except the
                                // head image.
                                if (loginflag==0){
                                    MobileUserBean bean = new MobileUserBean();
                                    bean.setRetCode(mobileUserBean.getRetCode());
                                    bean.setRetMessage(mobileUserBean.getRetMessage());
                                    MobileUserBean.UserBean userbean = new  MobileUserBean.UserBean();
                                    userbean.setCreateTime(mobileUser.getCreateTime());
                                    userbean.setDeleteFlag(mobileUser.getDeleteFlag());
                                    userbean.setPassword(mobileUser.getPassword());
                                    userbean.setUArea(mobileUser.getUArea());
                                    userbean.setUBirthday(mobileUser.getUBirthday());
                                    userbean.setUHeadImg(retMessage);
                                    userbean.setUMobile(mobileUser.getUMobile());
                                    userbean.setUpdateTime(mobileUser.getUpdateTime());
                                    userbean.setUserID(mobileUser.getUserID());
                                    userbean.setUserName(mobileUser.getUserName());
                                    userbean.setUSex(mobileUser.getUSex());
                                    userbean.setUSignature(mobileUser.getUSignature());
                                    bean.setUser(userbean);
                                    String json = new Gson().toJson(bean);
                                    SharedPreferences spUser = getActivity().getSharedPreferences("mobileUserSP", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editorUser = spUser.edit();
                                    editorUser.putString("user",json);
                                    // Written before refreshUserInfo below reads the entry back.
                                    editorUser.commit();
                                }else if (loginflag==1){
                                    // Rebuilds the WX user with every field unchanged except the
                                    // head image.
                                    WXUserBean bean = new WXUserBean();
                                    bean.setRetCode(wxUserBean.getRetCode());
                                    bean.setRetMessge(wxUserBean.getRetMessge());
                                    WXUserBean.ListBean userbean = new  WXUserBean.ListBean();
                                    userbean.setUwArea(wxUser.getUwArea());
                                    userbean.setUwBirthday(wxUser.getUwBirthday());
                                    userbean.setUwCreateTime(wxUser.getUwCreateTime());
                                    userbean.setUwDeleteFlag(wxUser.getUwDeleteFlag());
                                    userbean.setUwHeadImg(retMessage);
                                    userbean.setUwID(wxUser.getUwID());
                                    userbean.setUwNickName(wxUser.getUwNickName());
                                    userbean.setUwSex(wxUser.getUwSex());
                                    userbean.setUwSignature(wxUser.getUwSignature());
                                    userbean.setUwUnionID(wxUser.getUwUnionID());
                                    userbean.setUwUpdateTime(wxUser.getUwUpdateTime());
                                    bean.setUser(userbean);
                                    String json = new Gson().toJson(bean);
                                    SharedPreferences spUser = getActivity().getSharedPreferences("WXUserSP", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editorUser = spUser.edit();
                                    editorUser.putString("user",json);
                                    editorUser.commit();
                                }
                                // Refresh and event follow the cache write, so the header and
                                // subscribers both see the new image.
                                refreshUserInfo();
                                EventBus.getDefault().post(new EventLoginBean(1));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // On this path a network failure shows nothing, and the cache and header stay
                    // as they were.
                    @Override
                    public void onFailure(HttpException e, String s) {

                    }
                });
                }
        }
    }

}
