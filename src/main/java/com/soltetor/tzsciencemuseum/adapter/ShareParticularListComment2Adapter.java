/*
 * Binds comments to rows showing the commenter's round head image, name and comment text. Unlike
 * the other adapters, it takes the comment list itself rather than a bean and keeps that list
 * without copying it, so changes the caller makes to it appear after the list view is refreshed.
 * getView reuses recycled rows through a ViewHolder cached in the view tag.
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
import com.soltetor.tzsciencemuseum.bean.ShareListParticularBean;
import com.soltetor.tzsciencemuseum.constants.Urls;
import com.soltetor.tzsciencemuseum.util.DisplayUtil;
import com.soltetor.tzsciencemuseum.util.GlideCircleTransform;

import java.util.List;

public class ShareParticularListComment2Adapter extends BaseAdapter {
    private Context context;
     List<ShareListParticularBean.CommentArrayBean> listBeen;

    public ShareParticularListComment2Adapter ( List<ShareListParticularBean.CommentArrayBean> list, Context context) {
        this.context=context;
        this.listBeen = list;
    }

    @Override
    public int getCount () {
        // A null list counts as zero rows.
        return listBeen != null ? listBeen.size() : 0;
    }

    @Override
    public Object getItem (int position) {
        return listBeen.get(position);
    }

    @Override
    public long getItemId (int position) {
        // Row ids are positions, not comment identifiers.
        return position;
    }
    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(parent.getContext(), R.layout.list_item_sharecomment,
                    null);
            holder.iv_listitem_sharecommenthead = (ImageView) convertView
                    .findViewById(R.id.iv_listitem_sharecommenthead);
            holder.tv_listitem_sharecommentname = (TextView) convertView
                    .findViewById(R.id.tv_listitem_sharecommentname);
            holder.tv_listitem_sharecommentcontent = (TextView) convertView
                    .findViewById(R.id.tv_listitem_sharecommentcontent);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ShareListParticularBean.CommentArrayBean commentArrayBean=listBeen.get(position);
        holder.tv_listitem_sharecommentname.setText(commentArrayBean.getUserName());
        holder.tv_listitem_sharecommentcontent.setText(commentArrayBean.getShareComment());

        // The head image path is appended to USERURL. The image is sized to 25 dp square,
        // converted to pixels by DisplayUtil, cropped round by GlideCircleTransform and shown
        // without animation. The loading image covers both the wait and a failed load.
        Glide.with(context).load(Urls.USERURL+commentArrayBean.getHeadImg()).override(DisplayUtil.dip2px(context,25),DisplayUtil.dip2px(context,25)).transform(new GlideCircleTransform(context)).placeholder(R.mipmap.loadiamge1).error(R.mipmap.loadiamge1).dontAnimate().into(holder.iv_listitem_sharecommenthead);
        return convertView;
    }

    /**
     * Views found once at inflation and kept in the row's tag.
     */
    class ViewHolder {
        ImageView iv_listitem_sharecommenthead;
        TextView tv_listitem_sharecommentname;
        TextView tv_listitem_sharecommentcontent;
    }

}
