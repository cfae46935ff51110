/*
 * Shows two server-fed lists in one ListView, switched by two text tabs: published event messages
 * and the device's push entries. messageFlag records which list's adapter is installed, with 0
 * before any load succeeds. The item-click and onResume handlers branch on it, so a clicked
 * position is always read from the bean that filled the visible list. onCreateView binds the views
 * and loads the message list first. Opening a message adds it to a JSON history in
 * SharedPreferences, after removing any earlier record with the same URL.
 */
package com.soltetor.tzsciencemuseum.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltetor.tzsciencemuseum.R;
import com.soltetor.tzsciencemuseum.WLApplication;
import com.soltetor.tzsciencemuseum.activity.WebViewActivity;
import com.soltetor.tzsciencemuseum.adapter.MessageListAdapter;
import com.soltetor.tzsciencemuseum.adapter.PushListAdapter;
import com.soltetor.tzsciencemuseum.bean.MessageBean;
import com.soltetor.tzsciencemuseum.bean.PushBean;
import com.soltetor.tzsciencemuseum.constants.Urls;
import com.soltetor.tzsciencemuseum.util.DisplayUtil;
import com.soltetor.tzsciencemuseum.util.VolleyListenerInterface;
import com.soltetor.tzsciencemuseum.util.VolleyRequestUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends Fragment implements View.OnClickListener{

    private TextView tv_message_message,tv_message_push;
    private ListView lv_message;
    /**
     * Changed only inside success callbacks, together with the matching bean and adapter. A failed
     * load therefore leaves the previous flag, bean and list in place.
     */
    private int messageFlag = 0;//0表示消息列表未加载，1表示消息列表加载，2表示推送列表加载
    private View view;
    private Context mContext;
    MessageBean messageBean;
    PushBean pushBean;
    MessageListAdapter messageListAdapter;
    PushListAdapter pushListAdapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_message, null);
        mContext = getActivity();
        initView();
        // The message list is loaded at creation, which makes it the default tab.
        getMessageContent();
        return view;
    }
    private void initView() {
        //获取控件
        tv_message_message = (TextView)view.findViewById(R.id.tv_message_message);
        tv_message_push = (TextView)view.findViewById(R.id.tv_message_push);
        lv_message = (ListView)view.findViewById(R.id.lv_message);
        //添加监听
        tv_message_message.setOnClickListener(this);
        tv_message_push.setOnClickListener(this);
        //item点击事件
        lv_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (messageFlag==1) {//消息列表页，item点击跳转到详情
                    // position indexes messageBean's list directly. This holds only while the
                    // adapter shown was built from that same messageBean, which messageFlag 1
                    // guarantees.
                    String e_htmlURL = messageBean.getList().get(position).getE_htmlURL();
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    // Message details are opened through Urls.URL80, while push details below use
                    // Urls.URL.
                    String url = Urls.URL80 + e_htmlURL;
                    intent.putExtra("url", url);
                    //记录通知列表的点击数据
                    Gson gson = new Gson();
                    SharedPreferences spC = mContext.getSharedPreferences("NotificationMessageList", mContext.MODE_PRIVATE);
                    // alterSampleJson holds the clicked messages as a JSON array of
                    // MessageBean.ListBean. A null value means nothing has been recorded yet, and
                    // the list then starts empty.
                    String json = spC.getString("alterSampleJson", null);
                    List<MessageBean.ListBean> alterSamples = new ArrayList<>();
                    if (json != null) {//存在存储的json串
                        Type type = new TypeToken<List<MessageBean.ListBean>>() {
                        }.getType();
                        alterSamples = gson.fromJson(json, type);
                    }
                    //判断获取到的是否有url相同的条目，若有删除
                    for (int i = 0; i < alterSamples.size(); i++) {
                        if (alterSamples.get(i).getE_htmlURL().equals(e_htmlURL)) {
                            alterSamples.remove(i);
                        }
                    }
                    alterSamples.add(messageBean.getList().get(position));
                    SharedPreferences sp = mContext.getSharedPreferences("NotificationMessageList", mContext.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    String newJson = gson.toJson(alterSamples);
                    // Logs the JSON as it was read before this click, not the new value.
                    Log.d("TAG11", "saved json is " + json);
                    editor.putString("alterSampleJson", newJson);
                    // commit writes synchronously, so the updated history is stored before
                    // WebViewActivity starts.
                    editor.commit();
                    startActivity(intent);
                } else if (messageFlag == 2){//推送列表页，item点击跳转到详情
                    String ex_id = pushBean.getList().get(position).getEx_id();
                    // With ex_id "7" the page is Urls.URL followed by
                    // "app/exhibitDetails.html?exhibitID=7&mobileFlag=" and the
                    // DisplayUtil.getOnlyID value. The "flag" extra 1 is passed on to
                    // WebViewActivity unchanged.
                    String url = Urls.URL+"app/exhibitDetails.html?exhibitID=" + ex_id + "&mobileFlag=" + DisplayUtil.getOnlyID(mContext);
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("url",url);
                    intent.putExtra("flag",1);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The tab highlight switches at once, while the list and messageFlag change only when the
        // matching request succeeds.
        switch (v.getId()){
            case R.id.tv_message_message://消息列表加载
                tv_message_message.setTextColor(getResources().getColor(R.color.white));
                tv_message_message.setBackgroundResource(R.color.maincolor);
                tv_message_push.setTextColor(getResources().getColor(R.color.maincolor));
                tv_message_push.setBackgroundResource(R.drawable.shape_circle_main_bg);
                getMessageContent();
                break;
            case R.id.tv_message_push://推送列表加载
                tv_message_message.setTextColor(getResources().getColor(R.color.maincolor));
                tv_message_message.setBackgroundResource(R.drawable.shape_circle_main_bg);
                tv_message_push.setTextColor(getResources().getColor(R.color.white));
                tv_message_push.setBackgroundResource(R.color.maincolor);
                getPushContent();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On return the push list is fetched again, while the message list is only redrawn from
        // the data it already holds.
        if (messageFlag == 2) {
            getPushContent();
        }
        if (messageFlag == 1) {
            // Safe here because messageFlag 1 is set only after messageListAdapter has been
            // assigned.
            messageListAdapter.notifyDataSetChanged();
        }
    }

    //加载推送消息列表
    private void getPushContent(){
        // Push entries are keyed by the device value from DisplayUtil.getOnlyID, the same value
        // the detail URLs send as mobileFlag.
        String url = Urls.URL + "TouristFootprintController/getTouristFootprintByMobileFlag?mobileFlag="+DisplayUtil.getOnlyID(mContext);
        VolleyRequestUtil.RequestGet(url, "getPushContent", new VolleyListenerInterface(VolleyListenerInterface.mSuccessListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result,Gson gson) {
                // The flag, bean and adapter are replaced together in this callback, so a later
                // item click reads positions from the list now on screen.
                messageFlag = 2;
                pushBean = gson.fromJson(result, PushBean.class);
                pushListAdapter = new PushListAdapter(pushBean, mContext);
                lv_message.setAdapter(pushListAdapter);
            }

            @Override
            public void onMyError(VolleyError error) {
                // The previous list stays shown; tapping the tab again reloads it.
                WLApplication.showToast("网络连接失败请重试");
            }
        });
    }
    //加载消息列表
    private void getMessageContent(){
        // Only the first page is requested, so at most 30 messages are shown.
        String url = Urls.URL + "EventReleaseController/getEventListByApp?pageIndex=1&pageSize=30";
        VolleyRequestUtil.RequestGet(url, "getMessageContent", new VolleyListenerInterface(VolleyListenerInterface.mSuccessListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result,Gson gson) {
                messageFlag = 1;
                messageBean = gson.fromJson(result,MessageBean.class);
                messageListAdapter = new MessageListAdapter(messageBean,mContext);
                lv_message.setAdapter(messageListAdapter);
            }

            @Override
            public void onMyError(VolleyError error) {
                // The message list keeps its previous content. Tapping the tab again repeats the
                // request.
                WLApplication.showToast("网络连接失败请重试");
            }
        });
    }
}
