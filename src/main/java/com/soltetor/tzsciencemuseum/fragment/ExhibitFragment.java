/*
 * Builds the exhibit screen. On view creation it binds three floor rows and three featured-exhibit
 * slots, then asks the server for the floor area list through Volley. The success callback parses
 * the JSON with Gson into a FloorAreaBean, fills the first three floor rows with tiles built in
 * code, and stores the featured entries in the top3 field. The click listeners set up in initView
 * read that shared field, so they do nothing until a response with exactly three featured entries
 * has arrived. Tapping a featured image opens its detail page in WebViewActivity, and tapping an
 * area tile opens ExhibitListActivity for that area.
 */
package com.soltetor.tzsciencemuseum.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.soltetor.tzsciencemuseum.R;
import com.soltetor.tzsciencemuseum.activity.ExhibitListActivity;
import com.soltetor.tzsciencemuseum.activity.WebViewActivity;
import com.soltetor.tzsciencemuseum.bean.FloorAreaBean;
import com.soltetor.tzsciencemuseum.constants.Urls;
import com.soltetor.tzsciencemuseum.util.DisplayUtil;
import com.soltetor.tzsciencemuseum.util.ScreenUtils;
import com.soltetor.tzsciencemuseum.util.VolleyListenerInterface;
import com.soltetor.tzsciencemuseum.util.VolleyRequestUtil;

import java.util.List;

import me.grantland.widget.AutofitTextView;

public class ExhibitFragment extends Fragment {


    private View view;
    private LinearLayout ll_floor1, ll_floor2, ll_floor3;
    private ImageView iv_exhibit_top1;
    private ImageView iv_exhibit_top2;
    private ImageView iv_exhibit_top3;
    private TextView tv_exhibit_top1;
    private TextView tv_exhibit_top2;
    private TextView tv_exhibit_top3;
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's XML layout params are not applied against the
        // container.
        view = inflater.inflate(R.layout.fragment_exhibit, null);
        // Captured before initView because the click listeners and tile sizing use it to build
        // URLs and convert dp values.
        mContext = getActivity();
        // Views must be bound before the request starts, since the success callback writes into
        // these fields.
        initView();
        setData();
        return view;
    }

    private void initView() {
        ll_floor1 = view.findViewById(R.id.ll_floor1);
        ll_floor2 = view.findViewById(R.id.ll_floor2);
        ll_floor3 = view.findViewById(R.id.ll_floor3);
        iv_exhibit_top1 = view.findViewById(R.id.iv_exhibit_top1);
        iv_exhibit_top2 = view.findViewById(R.id.iv_exhibit_top2);
        iv_exhibit_top3 = view.findViewById(R.id.iv_exhibit_top3);

        tv_exhibit_top1 = view.findViewById(R.id.tv_exhibit_top1);
        tv_exhibit_top2 = view.findViewById(R.id.tv_exhibit_top2);
        tv_exhibit_top3 = view.findViewById(R.id.tv_exhibit_top3);

        iv_exhibit_top1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // top3 stays null until a response arrives, and the size check keeps get(0..2) in
                // range; these listeners require exactly three entries.
                if (top3 != null && top3.size()==3){

                    String ex_id = top3.get(0).getEx_id();



                    // The detail page URL joins the server base, the exhibit id and the per-device
                    // value from DisplayUtil.getOnlyID as query parameters.
                    String url = Urls.URL+"app/exhibitDetails.html?exhibitID="+ex_id+"&mobileFlag="+ DisplayUtil.getOnlyID(mContext);
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);

                }

            }
        });
        iv_exhibit_top2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (top3 != null && top3.size()==3){

                    // Same flow as the first slot, using the second featured entry.
                    String ex_id = top3.get(1).getEx_id();
                    String url = Urls.URL+"app/exhibitDetails.html?exhibitID="+ex_id+"&mobileFlag="+ DisplayUtil.getOnlyID(mContext);
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra(
                            "url", url);

                    startActivity(intent);

                }


            }
        });
        iv_exhibit_top3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (top3 != null && top3.size()==3){
                    // Same flow again for the third featured entry.
                    String ex_id = top3.get(2).getEx_id();
                    String url = Urls.URL+"app/exhibitDetails.html?exhibitID="+ex_id+"&mobileFlag="+ DisplayUtil.getOnlyID(mContext);
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra(
                            "url", url);

                    startActivity(intent);
                }

            }
        });
    }

    private void setData() {
        getFloorAreaList();
    }


    /**
     * Shared between the network callback, which assigns it, and the three image click listeners,
     * which read it; null until the first successful response.
     */
    List<FloorAreaBean.Top3Bean> top3;


    /**
     * Sends a GET request tagged "getFloorAreaList" and handles the reply on the callbacks below;
     * the views must already be bound when the reply arrives.
     */
    private void getFloorAreaList() {
        String url = Urls.URL + "FloorController/getFloorAreaList";
        VolleyRequestUtil.RequestGet(url, "getFloorAreaList",
                new VolleyListenerInterface(VolleyListenerInterface.mSuccessListener, VolleyListenerInterface.mErrorListener) {

                    @Override
                    public void onMySuccess(String result, Gson gson) {
                        // The answer may come after the fragment has left its activity.
                        if (!isAdded()) {
                            return;
                        }
                        FloorAreaBean floorAreaBean = gson.fromJson(result, FloorAreaBean.class);


                        // With fewer than three floors returned, all three rows stay empty; any
                        // floors after the third are ignored.
                        if (floorAreaBean.getList().size()>=3){
                            setFloorArea(floorAreaBean.getList().get(0), ll_floor1);
                            setFloorArea(floorAreaBean.getList().get(1), ll_floor2);
                            setFloorArea(floorAreaBean.getList().get(2), ll_floor3);
                        }


                        // Like the floor list, the top three are filled only when at least three
                        // are returned.
                        top3 = floorAreaBean.getTop3();
                        if (top3 != null && top3.size() >= 3) {
                            // Image names are relative paths added to the base URL; the
                            // placeholder shows while loading and stays if the load fails.
                            Glide.with(getActivity()).load(Urls.URL + top3.get(0).getImgName()).placeholder(R.mipmap.loadiamge).error(R.mipmap.loadiamge).dontAnimate().into(iv_exhibit_top1);
                            Glide.with(getActivity()).load(Urls.URL + top3.get(1).getImgName()).placeholder(R.mipmap.loadiamge).error(R.mipmap.loadiamge).dontAnimate().into(iv_exhibit_top2);
                            Glide.with(getActivity()).load(Urls.URL + top3.get(2).getImgName()).placeholder(R.mipmap.loadiamge).error(R.mipmap.loadiamge).dontAnimate().into(iv_exhibit_top3);

                            tv_exhibit_top1.setText(top3.get(0).getEx_name());
                            tv_exhibit_top2.setText(top3.get(1).getEx_name());
                            tv_exhibit_top3.setText(top3.get(2).getEx_name());
                        }


                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        // retry until the list loads
                        getFloorAreaList();
                        // The new request is started before this log line runs, and there is no
                        // delay or attempt limit between retries.
                        Log.e("TAG", "onMyError: "+error.getMessage());
                    }


                }


        );
    }


    /**
     * 设置展区
     *
     * @param listBean
     * @param floorLayout
     */
    private void setFloorArea(final FloorAreaBean.ListBean listBean, LinearLayout
            floorLayout) {

        // Each area in the floor becomes one vertical tile in the row. Margins depend on position:
        // with three areas, the first gets a left margin of 15dp, the second a left margin of
        // 40dp, and the last a left margin of 40dp plus a right margin of 15dp. A single area
        // matches both checks, so it gets 15dp on both sides.
        for (int i = 0; i < listBean.getValue().size(); i++) {
            final FloorAreaBean.ListBean.ValueBean valueBean = listBean.getValue().get(i);
            LinearLayout.LayoutParams param;

            // Tile height of 95dp equals the 75dp image plus the 20dp label stacked inside it; the
            // 63dp width leaves a little room around the 60dp children.
            int width = ScreenUtils.dp2px(getActivity(), 63);
            int height = ScreenUtils.dp2px(getActivity(), 95);
            int leftmargin = ScreenUtils.dp2px(getActivity(), 40);
            int rightmargin = 0;
            if (i == 0) {
                leftmargin = ScreenUtils.dp2px(getActivity(), 15);
            }
            if (i == listBean.getValue().size() - 1) {
                rightmargin = ScreenUtils.dp2px(getActivity(), 15);
            }
            param = new LinearLayout.LayoutParams(width, height);
            param.leftMargin = leftmargin;
            param.rightMargin = rightmargin;
            param.gravity = Gravity.CENTER;


            LinearLayout linearLayout;
            linearLayout = new LinearLayout(getActivity());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(param);


            String a_img = valueBean.getA_img();
            ImageView imageView = new ImageView(getActivity());
            AutofitTextView textView = new AutofitTextView(getActivity());
            // One line only; AutofitTextView shrinks the text size so long area names fit the 60dp
            // width.
            textView.setMaxLines(1);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextColor(getResources().getColor(R.color.ucrop_black));
            textView.setText(valueBean.getA_name());
            imageView.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dip2px(mContext,60),DisplayUtil.dip2px(mContext,75)));
            textView.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dip2px(mContext,60),DisplayUtil.dip2px(mContext,20)));

            Glide.with(getActivity()).load(Urls.URL + a_img).placeholder(R.mipmap.loadiamge).error(R.mipmap.loadiamge).dontAnimate().into(imageView);
            // The label is added before the image, so the name sits above the picture in the
            // vertical tile.
            linearLayout.addView(textView);
            linearLayout.addView(imageView);
            // Tiles are appended without clearing the row first, so each call adds to whatever the
            // row already holds.
            floorLayout.addView(linearLayout);
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), ExhibitListActivity.class);
                    // valueBean is final so this listener keeps the area it was built for; the
                    // area's a_id is passed under the "floorID" key.
                    intent.putExtra("floorID", valueBean.getA_id());
                    startActivity(intent);


                }
            });


        }
    }
}
