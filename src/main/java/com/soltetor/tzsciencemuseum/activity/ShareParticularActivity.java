/*
 * Fetches one share by the int "shareID" intent extra with a single GET tagged "getShareByID". The
 * same reply string is parsed twice with Gson, once for each ListView. On a network error the
 * activity shows a toast and sets no adapters.
 */
package com.soltetor.tzsciencemuseum.activity;

import android.view.View;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.soltetor.tzsciencemuseum.R;
import com.soltetor.tzsciencemuseum.adapter.ShareParticularListComment2Adapter;
import com.soltetor.tzsciencemuseum.adapter.ShareParticularListCommentAdapter;
import com.soltetor.tzsciencemuseum.bean.ShareListBean;
import com.soltetor.tzsciencemuseum.bean.ShareListParticularBean;
import com.soltetor.tzsciencemuseum.constants.Urls;
import com.soltetor.tzsciencemuseum.util.VolleyListenerInterface;
import com.soltetor.tzsciencemuseum.util.VolleyRequestUtil;

/**
 * 类描述：分享详情（"shareID"）。上面是分享本身，下面是它的评论。
 */
public class ShareParticularActivity extends BaseActivity {
    private ListView lv_shareparticular_share;
    private ListView lv_shareparticular_comment;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_share_particular);
    }

    @Override
    protected void initFindViewById() {
        lv_shareparticular_share = (ListView) findViewById(R.id.lv_shareparticular_share);
        lv_shareparticular_comment = (ListView) findViewById(R.id.lv_shareparticular_comment);
        findViewById(R.id.iv_shareparticular_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        // The id is appended as a plain int, and getIntExtra falls back to 0, so a missing extra
        // requests shareID=0.
        String url = Urls.URL + "ShareController/getShareByID?shareID=" + getIntent().getIntExtra("shareID", 0);
        VolleyRequestUtil.RequestGet(url, "getShareByID", new VolleyListenerInterface(VolleyListenerInterface.mSuccessListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result, Gson gson) {
                // Gson ignores keys a class does not declare. From the same text, ShareListBean
                // therefore picks up list and ShareListParticularBean picks up commentArray.
                lv_shareparticular_share.setAdapter(new ShareParticularListCommentAdapter(gson.fromJson(result, ShareListBean.class), mContext));
                lv_shareparticular_comment.setAdapter(new ShareParticularListComment2Adapter(
                        gson.fromJson(result, ShareListParticularBean.class).getCommentArray(), mContext));
            }

            @Override
            public void onMyError(VolleyError error) {
                // Nothing is retried, and both lists stay without an adapter.
                showToast("网络连接失败请重试");
            }
        });
    }
}
