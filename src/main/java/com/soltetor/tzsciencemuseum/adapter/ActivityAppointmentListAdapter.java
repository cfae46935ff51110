/*
 * Binds activity appointment entries to list rows, each showing an image, a title and a start
 * time. The constructor takes the entry list out of the bean once, and getCount, getItem and
 * getView all read that same list. getView inflates a row only when no recycled view is given and
 * otherwise reuses the ViewHolder cached in the view's tag. The title color depends on the entry's
 * booking flag.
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
import com.soltetor.tzsciencemuseum.bean.ActivityAppointmentBean;
import com.soltetor.tzsciencemuseum.constants.Urls;

import java.util.List;

public class ActivityAppointmentListAdapter extends BaseAdapter {
    private Context mContext;
    private ActivityAppointmentBean list;
    /**
     * Read once in the constructor; this is the list every other method indexes, and a null list
     * counts as zero rows.
     */
    List<ActivityAppointmentBean.ListBean> listBeen;

    public ActivityAppointmentListAdapter(ActivityAppointmentBean list, Context context) {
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
        // Row ids are positions, so an id follows the slot rather than the entry.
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
        ActivityAppointmentBean.ListBean listBean = listBeen.get(position);

        String bookingFlag=listBean.getBookingFlag();
        // Gray is set on every bind before the check, so a recycled row that was black turns gray
        // again unless this entry's flag is "0". For example, flag "1" keeps gray and flag "0"
        // gives black.
        holder.tv_listmessage_title.setTextColor(mContext.getResources().getColor(R.color.yuyuegray));
        if (bookingFlag.equals("0")){
            holder.tv_listmessage_title.setTextColor(mContext.getResources().getColor(R.color.ucrop_black));
        }
        holder.tv_listmessage_title.setText(listBean.getA_title());
        holder.tv_listmessage_time.setText(listBean.getA_start_time());
        // The image path is appended to the URL80 base, and dontAnimate shows the image without a
        // fade.
        Glide.with(mContext).load(Urls.URL80+listBean.getA_image()).dontAnimate().into(holder.iv_listmessage_picture);
        return convertView;
    }

    /**
     * Holds the row's views, found once at inflation and kept in the row's tag for reuse.
     */
    class ViewHolder {
        ImageView iv_listmessage_picture;
        TextView tv_listmessage_title;
        TextView tv_listmessage_time;
    }
}
