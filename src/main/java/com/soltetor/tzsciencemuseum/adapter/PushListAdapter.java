/*
 * Binds each footprint in a PushBean's list to a list_item_message row with a ViewHolder: ex_name
 * as the title, createTime as the time and imgName as the picture. A null list gives a count of 0,
 * so no rows are built.
 */
package com.soltetor.tzsciencemuseum.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soltetor.tzsciencemuseum.R;
import com.soltetor.tzsciencemuseum.bean.PushBean;
import com.soltetor.tzsciencemuseum.constants.Urls;

import java.util.List;

/**
 * Shows this device's footprints: exhibit picture, name and the time of the visit.
 */
public class PushListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * This is the bean's own list object, not a copy. getCount reads its size on every call.
     */
    List<PushBean.ListBean> listBeen;

    public PushListAdapter(PushBean list, Context context) {
        this.mContext = context;
        this.listBeen = list.getList();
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating and the three findViewById calls happen only for a new row. A recycled row
            // gets its views back from the ViewHolder stored in its tag.
            convertView = View.inflate(parent.getContext(), R.layout.list_item_message, null);
            holder.iv_listmessage_picture = (ImageView) convertView.findViewById(R.id.iv_listmessage_picture);
            holder.tv_listmessage_title = (TextView) convertView.findViewById(R.id.tv_listmessage_title);
            holder.tv_listmessage_time = (TextView) convertView.findViewById(R.id.tv_listmessage_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PushBean.ListBean listBean = listBeen.get(position);
        holder.tv_listmessage_title.setText(listBean.getEx_name());
        holder.tv_listmessage_time.setText(listBean.getCreateTime());
        // Pictures here resolve against Urls.URL. A recycled row shows the placeholder first, so
        // the previous row's picture does not linger while the new one loads.
        Glide.with(mContext).load(Urls.URL + listBean.getImgName()).placeholder(R.mipmap.loadiamge1).error(R.mipmap.loadiamge1).dontAnimate().into(holder.iv_listmessage_picture);
        return convertView;
    }

    class ViewHolder {
        ImageView iv_listmessage_picture;
        TextView tv_listmessage_title;
        TextView tv_listmessage_time;
    }
}
