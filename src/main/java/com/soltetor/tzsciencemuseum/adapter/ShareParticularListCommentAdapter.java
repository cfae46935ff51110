/*
 * Binds shared posts to rows with the same layout and views as the main share list: the poster's
 * head image, name, time, text, praise and comment counts, and an image grid. The post list is
 * taken from the bean once in the constructor and is the only list getCount, getItem and getView
 * read. getView reuses recycled rows through a ViewHolder in the view tag, and each field,
 * including the grid's adapter, is set on every bind. Unlike the main share list, it passes image
 * lists to the grid unchanged, without inserting an empty item when there are four.
 */
package com.soltetor.tzsciencemuseum.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soltetor.tzsciencemuseum.R;
import com.soltetor.tzsciencemuseum.bean.ShareListBean;
import com.soltetor.tzsciencemuseum.constants.Urls;
import com.soltetor.tzsciencemuseum.widget.HexagonView1;
import com.soltetor.tzsciencemuseum.widget.SodukuGridView;

import java.util.List;

public class ShareParticularListCommentAdapter extends BaseAdapter {
    private Context context;
    private ShareListBean list;
     /**
      * A null list counts as zero rows in getCount.
      */
     List<ShareListBean.ListBean> listBeen;

    public ShareParticularListCommentAdapter ( ShareListBean list, Context context) {
        this.list=list;
        this.context=context;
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
        // Row ids are positions, so an id follows the slot rather than the post.
        return position;
    }
    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(parent.getContext(), R.layout.list_item_share,
                    null);

            holder.iv_listitem_share_head = (HexagonView1) convertView
                    .findViewById(R.id.iv_listitem_share_head);
            holder.tv_listitem_name = (TextView) convertView
                    .findViewById(R.id.tv_listitem_name);
            holder.tv_listitem_time = (TextView) convertView
                    .findViewById(R.id.tv_listitem_time);
            holder.tv_listitem_content = (TextView) convertView
                    .findViewById(R.id.tv_listitem_content);
            holder.tv_listitem_praise = (TextView) convertView
                    .findViewById(R.id.tv_listitem_praise);
            holder.tv_listitem_comment = (TextView) convertView
                    .findViewById(R.id.tv_listitem_comment);
            holder.gv_listitem_share_iamge = (SodukuGridView) convertView
                    .findViewById(R.id.gv_listitem_share_iamge);

            // These settings are made once at inflation and stay with the recycled row, so the
            // image grid does not respond to touches itself.
            holder.gv_listitem_share_iamge.setClickable(false);
            holder.gv_listitem_share_iamge.setPressed(false);
            holder.gv_listitem_share_iamge.setEnabled(false);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ShareListBean.ListBean listBean = listBeen.get(position);

        // The head image path is prefixed with the URL base. Loading into the view itself clears
        // the row and cancels the load it had before, so a recycled row shows only its own avatar.
        Glide.with(context).load(Urls.URL+listBean.getHeadImg()).asBitmap().into(holder.iv_listitem_share_head);
        holder.tv_listitem_name.setText(listBean.getUserName());
        holder.tv_listitem_time.setText(listBean.getCreateTime());
        holder.tv_listitem_content.setText(listBean.getSContent());
        // Counts follow fixed labels; for example, a praise count of 12 shows the praise label, a
        // space, and 12.
        holder.tv_listitem_praise.setText("点赞 "+listBean.getPraiseCount());
        holder.tv_listitem_comment.setText("评论 "+listBean.getCommentCount());
        List<ShareListBean.ListBean.ShareImgListBean> shareImgList = listBean.getShareImgList();
        // When the image list is null, the grid is emptied, so a recycled row drops the images of
        // the previous post.
        if (shareImgList!=null){
            // A new grid adapter is built on every bind, taking the post's image list as it is.
            ShareListIamgeAdapter shareListIamgeAdapter=new ShareListIamgeAdapter(shareImgList,context);
            holder.gv_listitem_share_iamge.setAdapter(shareListIamgeAdapter);
        } else {
            holder.gv_listitem_share_iamge.setAdapter(null);
        }
        return convertView;
    }

    /**
     * Views found once at inflation and kept in the row's tag.
     */
    class ViewHolder {
        HexagonView1 iv_listitem_share_head;
        TextView tv_listitem_name;
        TextView tv_listitem_time;
        TextView tv_listitem_content;
        TextView tv_listitem_praise;
        TextView tv_listitem_comment;
        SodukuGridView gv_listitem_share_iamge;
    }

}
