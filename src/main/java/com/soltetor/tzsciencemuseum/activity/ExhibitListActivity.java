/*
 * Lists the exhibits of one area fetched from the server, and opens the chosen exhibit's web page
 * in WebViewActivity. initData sends a single request, and the adapter is set only when the answer
 * arrives. Until then, and after a network failure, the list stays empty.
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
import com.soltetor.tzsciencemuseum.adapter.ExhibitAreaAdapter;
import com.soltetor.tzsciencemuseum.bean.ExhibitAreaBean;
import com.soltetor.tzsciencemuseum.constants.Urls;
import com.soltetor.tzsciencemuseum.util.DisplayUtil;
import com.soltetor.tzsciencemuseum.util.VolleyListenerInterface;
import com.soltetor.tzsciencemuseum.util.VolleyRequestUtil;

/**
 * 类描述：一个展区的展品（"floorID" 是展区 id），点击打开展品页面。
 */
public class ExhibitListActivity extends BaseActivity {
    private ListView lv_list;

    @Override
    protected void initView() {
        // MyShareActivity uses the same list layout; only the title set below tells the two
        // screens apart.
        setContentView(R.layout.activity_list);
    }

    @Override
    protected void initFindViewById() {
        ((TextView) findViewById(R.id.tv_list_title)).setText("展区展品");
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
                // This cast depends on ExhibitAreaAdapter returning ExhibitAreaBean.ListBean items
                // from its getItem.
                ExhibitAreaBean.ListBean exhibit = (ExhibitAreaBean.ListBean) parent.getItemAtPosition(position);
                // The page address carries the exhibit id plus the value of DisplayUtil.getOnlyID
                // as mobileFlag, for example exhibitID=7&mobileFlag=<that value>.
                String url = Urls.URL + "app/exhibitDetails.html?exhibitID=" + exhibit.getEx_id() + "&mobileFlag=" + DisplayUtil.getOnlyID(mContext);
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {
        // When the launching intent has no extra, the request asks for area 0.
        String url = Urls.URL + "ExhibitController/getExhibitListByAreaID?areaID=" + getIntent().getIntExtra("floorID", 0);
        VolleyRequestUtil.RequestGet(url, "getExhibitList", new VolleyListenerInterface(VolleyListenerInterface.mSuccessListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result, Gson gson) {
                // Runs only on success: the whole answer is parsed as one ExhibitAreaBean and
                // handed to a new adapter.
                lv_list.setAdapter(new ExhibitAreaAdapter(gson.fromJson(result, ExhibitAreaBean.class), mContext));
            }

            @Override
            public void onMyError(VolleyError error) {
                // On failure the list keeps whatever it showed before, which is nothing on a first
                // load, and only this toast tells the user.
                showToast("网络连接失败请重试");
            }
        });
    }
}
