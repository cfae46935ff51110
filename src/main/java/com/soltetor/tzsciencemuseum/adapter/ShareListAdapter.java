/*
 * Binds shared posts to rows showing the poster's head image, name, time, text, praise and comment
 * counts, and a grid of the post's images. The post list comes from the bean at construction;
 * addItems appends to it and deleteItems clears it, both in place, and getCount and getView read
 * that same list. getView reuses recycled rows through a ViewHolder in the view tag and builds a
 * ShareListIamgeAdapter for each post's image grid.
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
import com.soltetor.tzsciencemuseum.widget.HexagonView1;
import com.soltetor.tzsciencemuseum.widget.SodukuGridView;

import java.util.List;

public class ShareListAdapter extends BaseAdapter {
    private Context context;
    private ShareListBean list;
    /**
     * This is the same list object the bean returned, so addItems and deleteItems also change the
     * bean's list.
     */
    List<ShareListBean.ListBean> listBeen;

    public ShareListAdapter (ShareListBean list, Context context) {
        this.list = list;
        this.context = context;

        this.listBeen = list.getList();
    }

    /**
     * Appends the new posts at the end. It does not call notifyDataSetChanged, so the caller must
     * do so for the list to redraw.
     */
    public void addItems ( ShareListBean  shareListBean) {
           List<ShareListBean.ListBean> list = shareListBean.getList();
          listBeen.addAll(list);
    }

    /**
     * Empties the list in place; getCount returns 0 once the view is refreshed.
     */
    public void deleteItems () {
         listBeen.clear();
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
        // Row ids are positions, so after addItems or deleteItems an id can point to a different
        // post.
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

            // The grid is made non-clickable, unpressed and disabled once at inflation, and these
            // settings stay with the recycled row, so the grid does not react to touches itself.
            holder.gv_listitem_share_iamge.setClickable(false);
            holder.gv_listitem_share_iamge.setPressed(false);
            holder.gv_listitem_share_iamge.setEnabled(false);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ShareListBean.ListBean listBean = listBeen.get(position);

        // The head image is loaded as given, without a base URL prefix, unlike the comment
        // adapter. Loading into the view itself clears the row and cancels the load it had before,
        // so a recycled row never shows the previous post's avatar.
        Glide.with(context).load(listBean.getHeadImg()).asBitmap().into(holder.iv_listitem_share_head);

        holder.tv_listitem_name.setText(listBean.getUserName());
        holder.tv_listitem_time.setText(listBean.getCreateTime());
        holder.tv_listitem_content.setText(listBean.getSContent());
        // Counts are shown after fixed labels; for example, a praise count of 3 gives the praise
        // label, a space, and 3.
        holder.tv_listitem_praise.setText("点赞 " + listBean.getPraiseCount());
        holder.tv_listitem_comment.setText("评论 " + listBean.getCommentCount());
        List<ShareListBean.ListBean.ShareImgListBean> shareImgList = listBean.getShareImgList();
        if (shareImgList != null) {
            // With exactly four images, an empty bean is inserted at index 2 of the post's own
            // list, so the images sit at positions 0, 1, 3 and 4. The list then holds five
            // entries, so binding the same post again does not insert a second one.
            if (shareImgList.size() == 4) {
                ShareListBean.ListBean.ShareImgListBean shareImgListBean = new ShareListBean.ListBean.ShareImgListBean();
                shareImgList.add(2, shareImgListBean);
            }
            // A new grid adapter is built on each bind.
            ShareListIamgeAdapter shareListIamgeAdapter = new ShareListIamgeAdapter(shareImgList, context);
            holder.gv_listitem_share_iamge.setAdapter(shareListIamgeAdapter);
        } else {
            // A post without images empties the grid a recycled row may still hold.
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
