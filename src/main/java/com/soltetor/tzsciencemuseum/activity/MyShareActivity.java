/*
 * Fetches the logged-in user's shares and lists them; tapping one opens ShareParticularActivity
 * with its shareID. The user comes from loginUser, so with nobody logged in the request still goes
 * out, carrying flag 3 and id 0.
 */
package com.soltetor.tzsciencemuseum.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.soltetor.tzsciencemuseum.R;
import com.soltetor.tzsciencemuseum.adapter.ShareListAdapter;
import com.soltetor.tzsciencemuseum.bean.ShareListBean;
import com.soltetor.tzsciencemuseum.constants.Urls;
import com.soltetor.tzsciencemuseum.util.VolleyListenerInterface;
import com.soltetor.tzsciencemuseum.util.VolleyRequestUtil;

/**
 * 类描述：我的分享。登录用户的分享，点击进入分享详情。
 */
public class MyShareActivity extends BaseActivity {
    private ListView lv_list;

    @Override
    protected void initView() {
        // Same layout as ExhibitListActivity; the title set below is what tells them apart.
        setContentView(R.layout.activity_list);
    }

    @Override
    protected void initFindViewById() {
        ((TextView) findViewById(R.id.tv_list_title)).setText("我的分享");
        lv_list = (ListView) findViewById(R.id.lv_list);
        findViewById(R.id.iv_list_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This cast depends on ShareListAdapter returning ShareListBean.ListBean items
                // from its getItem.
                ShareListBean.ListBean share = (ShareListBean.ListBean) parent.getItemAtPosition(position);
                Intent intent = new Intent(MyShareActivity.this, ShareParticularActivity.class);
                intent.putExtra("shareID", share.getShareID());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {
        // user[0] is the flag and user[1] the id, so a WeChat user with id 42 gives
        // userFlag=1&userID=42.
        int[] user = loginUser();
        String url = Urls.URL + "ShareController/getShareListByUserID?userFlag=" + user[0] + "&userID=" + user[1];
        VolleyRequestUtil.RequestGet(url, "getMyShare", new VolleyListenerInterface(VolleyListenerInterface.mSuccessListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result, Gson gson) {
                // Runs only on success: the whole answer is parsed as one ShareListBean and placed
                // in a new adapter.
                lv_list.setAdapter(new ShareListAdapter(gson.fromJson(result, ShareListBean.class), mContext));
            }

            @Override
            public void onMyError(VolleyError error) {
                // On failure the list keeps its previous content, and only this toast is shown.
                showToast("网络连接失败请重试");
            }
        });
    }
}
