/*
 * Supplies one ImageView per picture of a share, built in code with no layout file. Entries with
 * an image name are loaded from Urls.URL through Glide; entries whose name is null are left as
 * empty cells.
 */
package com.soltetor.tzsciencemuseum.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.soltetor.tzsciencemuseum.R;
import com.soltetor.tzsciencemuseum.bean.ShareListBean;
import com.soltetor.tzsciencemuseum.constants.Urls;
import com.soltetor.tzsciencemuseum.util.DisplayUtil;

import java.util.List;

/**
 * The pictures of one share in its grid. An entry without an image name is the blank cell that
 * ShareListAdapter inserts to lay four pictures out as 2 + blank + 2.
 */
public class ShareListIamgeAdapter extends BaseAdapter {
    private Context context;
    List<ShareListBean.ListBean.ShareImgListBean> listBeen;

    public ShareListIamgeAdapter(List<ShareListBean.ListBean.ShareImgListBean> list, Context context) {
        this.context = context;
        this.listBeen = list;
    }

    @Override
    public int getCount() {
        return listBeen != null ? listBeen.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return listBeen.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because this adapter only ever returns ImageViews. A new one gets
        // center-crop scaling, full column width and a fixed height from DisplayUtil.dip2px with
        // 90.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(parent.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context, 90)));
        }
        String imgName = listBeen.get(position).getImgName();
        if (imgName == null) {
            // Clearing first cancels any Glide load still pending on a recycled view, so an
            // earlier picture cannot arrive after the drawable is set to null.
            Glide.clear(imageView);
            imageView.setImageDrawable(null);
        } else {
            Glide.with(context).load(Urls.URL + imgName).placeholder(R.mipmap.loadiamge).error(R.mipmap.loadiamge).dontAnimate().into(imageView);
        }
        return imageView;
    }
}
