/*
 * Binds message entries to rows with an image, a title and a creation time, and grays out the
 * titles of messages found in a saved list. On each bind, getView reads a JSON array from the
 * "NotificationMessageList" preferences under "alterSampleJson", parses it into message beans with
 * Gson, and compares each saved entry's HTML URL with the row's. Rows are reused through a
 * ViewHolder cached in the view tag, and the title color is reset on every bind.
 */
package com.soltetor.tzsciencemuseum.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltetor.tzsciencemuseum.R;
import com.soltetor.tzsciencemuseum.bean.MessageBean;
import com.soltetor.tzsciencemuseum.constants.Urls;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter extends BaseAdapter {
    private Context mContext;
    private MessageBean list;
    List<MessageBean.ListBean> listBeen;

    public MessageListAdapter(MessageBean list, Context context) {
        this.list=list;
        this.mContext=context;
        this.listBeen = list
                .getList();
    }

    @Override
    public int getCount () {
        return listBeen != null ? listBeen.size() : 0;
    }

    @Override
    public Object getItem (int position) {
        return listBeen.get(position);
    }

    @Override
    public long getItemId (int position) {
        return position;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(parent.getContext(), R.layout.list_item_message,
                    null);

            holder.iv_listmessage_picture = (ImageView) convertView
                    .findViewById(R.id.iv_listmessage_picture);
            holder.tv_listmessage_title = (TextView) convertView
                    .findViewById(R.id.tv_listmessage_title);
            holder.tv_listmessage_time = (TextView) convertView
                    .findViewById(R.id.tv_listmessage_time);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MessageBean.ListBean listBean = listBeen.get(position);
        holder.tv_listmessage_title.setText(listBean.getE_title());
        holder.tv_listmessage_time.setText(listBean.getE_create_time());
        // The image name is prefixed with URL80, and the same loading image covers both the wait
        // and a failed load.
        Glide.with(mContext).load(Urls.URL80+listBean.getE_imgName()).placeholder(R.mipmap.loadiamge1).error(R.mipmap.loadiamge1).dontAnimate().into(holder.iv_listmessage_picture);
        /**
         * 显示点击过的消息
         */
        Gson gson = new Gson();
        // The preferences are read again on every getView call, so an entry saved elsewhere takes
        // effect the next time a row is bound.
        SharedPreferences sp = mContext.getSharedPreferences("NotificationMessageList",mContext.MODE_PRIVATE);
        String json = sp.getString("alterSampleJson", null);
        List<MessageBean.ListBean> alterSamples = new ArrayList<MessageBean.ListBean>();
        // With no saved JSON the list stays empty, the loop below does nothing, and the title
        // stays black.
        if(json!=null){
            // The anonymous TypeToken subclass carries the generic List type to Gson, which needs
            // it to build ListBean items rather than plain maps.
            Type type = new TypeToken<List<MessageBean.ListBean>>() {
            }.getType();
            alterSamples = gson.fromJson(json,type);
        }
        // Black is set first on every bind so that a recycled row that was gray does not keep that
        // color.
        holder.tv_listmessage_title.setTextColor(mContext.getResources().getColor(R.color.ucrop_black));
        // Any saved entry with an equal HTML URL turns the title gray. For example, with saved
        // URLs a and b, the row with URL b turns gray and the row with URL c stays black. The loop
        // keeps scanning after a match, which does not change the result.
        for (int i=0;i<alterSamples.size();i++){
            if (alterSamples.get(i).getE_htmlURL().equals(listBeen.get(position).getE_htmlURL())){
                holder.tv_listmessage_title.setTextColor(mContext.getResources().getColor(R.color.gray));
            }
        }
        return convertView;
    }

    class ViewHolder {
        ImageView iv_listmessage_picture;
        TextView tv_listmessage_title;
        TextView tv_listmessage_time;
    }
}
