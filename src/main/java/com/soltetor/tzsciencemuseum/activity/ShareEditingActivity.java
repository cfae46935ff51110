/*
 * Sends the typed text as a new share for the logged-in user. onClick sends the back view to
 * finish and the send view to send. send checks the text, builds a form from loginUser() and the
 * content, and posts it with the tag "addShare". The reply's retCode decides the outcome: 0 posts
 * an EventBusBean with 1, shows a toast and finishes; any other value shows a failure toast and
 * keeps the screen open.
 */
package com.soltetor.tzsciencemuseum.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.soltetor.tzsciencemuseum.R;
import com.soltetor.tzsciencemuseum.constants.Urls;
import com.soltetor.tzsciencemuseum.eventbusbean.EventBusBean;
import com.soltetor.tzsciencemuseum.util.VolleyListenerInterface;
import com.soltetor.tzsciencemuseum.util.VolleyRequestUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 类描述：发表分享。文字以表单 POST 给服务器，成功后通知分享列表重新加载。
 */
public class ShareEditingActivity extends BaseActivity implements View.OnClickListener {
    private EditText ed_shareediting_content;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_share_editing);
    }

    @Override
    protected void initFindViewById() {
        ed_shareediting_content = (EditText) findViewById(R.id.ed_shareediting_content);
        findViewById(R.id.iv_shareediting_back).setOnClickListener(this);
        findViewById(R.id.tv_shareediting_send).setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_shareediting_back:
                finish();
                break;
            case R.id.tv_shareediting_send:
                send();
                break;
        }
    }

    private void send() {
        // Trimming makes text of only spaces or newlines count as empty, so it is rejected below;
        // for example "  hi " is sent as "hi".
        String content = ed_shareediting_content.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showToast("请输入分享内容");
            return;
        }
        // user[0] goes out as userFlag and user[1] as userID, so loginUser() must return at least
        // two ints.
        int[] user = loginUser();
        Map<String, String> params = new HashMap<>();
        params.put("userFlag", String.valueOf(user[0]));
        params.put("userID", String.valueOf(user[1]));
        params.put("content", content);
        VolleyRequestUtil.RequestPost(Urls.URL + "ShareController/addShare", "addShare", params, new VolleyListenerInterface(VolleyListenerInterface.mSuccessListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result, Gson gson) {
                try {
                    // getInt throws JSONException when the reply is not JSON or has no retCode. In
                    // that case only the stack trace is printed: no toast is shown and the screen
                    // stays open.
                    if (new JSONObject(result).getInt("retCode") == 0) {
                        EventBus.getDefault().post(new EventBusBean(1));
                        showToast("分享成功");
                        finish();
                    } else {
                        showToast("分享失败，请重试");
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
}
