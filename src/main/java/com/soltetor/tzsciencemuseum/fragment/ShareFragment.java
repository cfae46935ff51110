/*
 * Shows the server's share list, ten items per page, in a pull-to-refresh list. initData loads
 * page one and installs a fresh adapter, and pull-to-refresh calls it again. Load-more fetches the
 * page held in page and appends it to that adapter, and each successful request advances page by
 * one so the next load asks for the following page. Tapping a row opens the detail screen with
 * that row's shareID, the compose icon opens the editor or the login screen depending on a stored
 * login flag, and an EventBus event with code 1 reloads page one.
 */
package com.soltetor.tzsciencemuseum.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.soltetor.tzsciencemuseum.R;
import com.soltetor.tzsciencemuseum.activity.LoginActivity;
import com.soltetor.tzsciencemuseum.activity.ShareEditingActivity;
import com.soltetor.tzsciencemuseum.activity.ShareParticularActivity;
import com.soltetor.tzsciencemuseum.adapter.ShareListAdapter;
import com.soltetor.tzsciencemuseum.bean.ShareListBean;
import com.soltetor.tzsciencemuseum.constants.Urls;
import com.soltetor.tzsciencemuseum.eventbusbean.EventBusBean;
import com.soltetor.tzsciencemuseum.util.VolleyListenerInterface;
import com.soltetor.tzsciencemuseum.util.VolleyRequestUtil;
import com.soltetor.tzsciencemuseum.widget.PullToRefreshLayout;
import com.soltetor.tzsciencemuseum.widget.PullableListView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ShareFragment extends Fragment {

   private View view;
   private Context mContext;
   private PullableListView lv_share;// 分享个列表
   private PullToRefreshLayout ptrl;// 刷新控件
   private ImageView iv_share_sharecompile;// 编辑页面

   /**
    * Created by initData on each successful first-page load and appended to by onLoadMore.
    */
   ShareListAdapter shareListAdapter;
   /**
    * Holds the first-page response set by initData; the item click reads the shareID from its list
    * by row position.
    */
   ShareListBean shareListBean;
   /**
    * Next page index to request, reset to 1 by initData and incremented only after a successful
    * response: 1, then the first page loads and it becomes 2, then load-more requests pageIndex=2
    * and it becomes 3.
    */
   int page = 1;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
      view = inflater.inflate(R.layout.fragment_sheare, null);
      mContext = getActivity();
      initView();
      initData();
      // Registered on each view creation; onDestroyView unregisters it.
      EventBus.getDefault().register(this);
      return view;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Matches the register in onCreateView, so the fragment stops receiving events once its view
      // is gone.
      EventBus.getDefault().unregister(this);
   }

   private void initView() {
      lv_share = (PullableListView) view.findViewById(R.id.lv_share);
      ptrl = ((PullToRefreshLayout) view.findViewById(R.id.refresh_view));
      iv_share_sharecompile = (ImageView) view.findViewById(R.id.iv_share_sharecompile);
      lv_share.setOnItemClickListener(new AdapterView.OnItemClickListener() {

         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Intent intent = new Intent(getActivity(), ShareParticularActivity.class);
            // The clicked row's position indexes the list inside shareListBean, and that entry
            // supplies the ID passed to the detail activity under the key shareID.
            int shareID = shareListBean.getList().get(position).getShareID();
            intent.putExtra("shareID", shareID);
            startActivity(intent);
         }
      });
      // 到编辑页面
      iv_share_sharecompile.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {
            // Reads the login flag from private preferences; a missing value defaults to 3, so a
            // user with no saved flag is sent to the login screen.
            int loginflag =
               mContext.getSharedPreferences("LonginSP", mContext.MODE_PRIVATE).getInt(
                  "Login", 3); // 3：需要重新登录
            if (loginflag == 3) {
               startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
               startActivity(new Intent(getActivity(), ShareEditingActivity.class));
            }
         }
      });
      // 刷新监听
      ptrl.setOnRefreshListener(new MyListener());
   }

   /**
    * 刷新监听 刷新数据问题
    */
   private class MyListener implements PullToRefreshLayout.OnRefreshListener {

      /**
       * A pull-down reload restarts from page one and replaces the adapter rather than appending
       * to it.
       */
      @Override
      public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
         // 可以刷新
         initData();
      }

      /**
       * Requests the page currently held in page, ten items at a time, under the same request tag
       * as initData.
       */
      @Override
      public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
         // 可以加载
         String url =
            Urls.URL + "ShareController/getShareList?pageIndex=" + page + "&pageSize=10";
         VolleyRequestUtil.RequestGet(url, "getShareList",
            new VolleyListenerInterface(VolleyListenerInterface.mSuccessListener,
               VolleyListenerInterface.mErrorListener) {
               @Override
               public void onMySuccess(String result, Gson gson) {
                  // A local bean parsed from this page; the field shareListBean still holds the
                  // first page.
                  ShareListBean shareListBean = gson.fromJson(result, ShareListBean.class);
                  shareListAdapter.addItems(shareListBean);
                  shareListAdapter.notifyDataSetChanged();
                  // Advanced only on success, so after a failed load-more the next attempt asks
                  // for the same page again.
                  page++;
                  ptrl.loadmoreFinish(0); // 成功
               }

               @Override
               public void onMyError(VolleyError error) {
                  ptrl.loadmoreFinish(1); // 失败
               }
            });
      }
   }

   /**
    * 收到信息后 更新页面
    * 
    * @param eventBusBean
    */
   @Subscribe
   public void onEventMainThread(EventBusBean eventBusBean) {
      int eventCode = eventBusBean.getEvent();
      // Only event code 1 reloads page one; any other code is ignored.
      if (eventCode == 1) {
         initData();
      }
   }

   /**
    * 加载第一页分享列表
    */
   private void initData() {
      // Reset before the URL is built so the request always asks for page one, even after
      // load-more has advanced the counter.
      page = 1;
      String url = Urls.URL + "ShareController/getShareList?pageIndex=" + page + "&pageSize=10";
      VolleyRequestUtil.RequestGet(url, "getShareList",
         new VolleyListenerInterface(VolleyListenerInterface.mSuccessListener,
            VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result, Gson gson) {
               shareListBean = gson.fromJson(result, ShareListBean.class);
               // A new adapter replaces the old one, which drops any pages that load-more
               // appended.
               shareListAdapter = new ShareListAdapter(shareListBean, mContext);
               lv_share.setAdapter(shareListAdapter);
               // Moves page to 2 so the next load-more asks for the second page.
               page++;
               ptrl.refreshFinish(0); // 成功
            }

            @Override
            public void onMyError(VolleyError error) {
               ptrl.refreshFinish(1); // 失败
            }
         });
   }
}
