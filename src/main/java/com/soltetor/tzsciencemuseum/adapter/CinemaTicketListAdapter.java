/*
 * Binds cinema ticket entries to list rows showing a code, a creation time and an icon for whether
 * the ticket was received. The list comes from the bean once at construction. getView reuses
 * recycled rows through a ViewHolder kept in the view tag and sets all three views on each bind,
 * so no value from an earlier row is left behind.
 */
package com.soltetor.tzsciencemuseum.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltetor.tzsciencemuseum.R;
import com.soltetor.tzsciencemuseum.bean.CinemaTicketBean;

import java.util.List;

public class CinemaTicketListAdapter extends BaseAdapter {
    private Context context;
    private CinemaTicketBean list;
     /**
      * The list every method indexes; a null list counts as zero rows.
      */
     List<CinemaTicketBean.ListBean> listBeen;
    public CinemaTicketListAdapter ( CinemaTicketBean list, Context context) {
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
        // Row ids are positions, not ticket identifiers.
        return position;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(parent.getContext(), R.layout.list_item_cinematicket,
                    null);

            holder.iv_cinematicketn = (ImageView) convertView
                    .findViewById(R.id.iv_cinematicketn);
            holder.tv_cinematicketn_umber = (TextView) convertView
                    .findViewById(R.id.tv_cinematicketn_umber);
            holder.tv_cinematicketn_date = (TextView) convertView
                    .findViewById(R.id.tv_cinematicketn_date);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CinemaTicketBean.ListBean listBean = listBeen.get(position);
        // Appending "" makes the argument a String, so setText shows the value as text; a number
        // passed straight to setText(int) would be read as a resource id.
        holder.tv_cinematicketn_umber.setText(listBean.getMt_code()+"");
        holder.tv_cinematicketn_date.setText(listBean.getMt_create_time()+"");
        // Only a flag of exactly 0 shows the unclaimed icon; any other value, such as 1, shows the
        // received icon.
        if (listBean.getMt_receive_flag() ==0){
            holder.iv_cinematicketn.setImageResource(R.mipmap.cinematicketunclaimed);
        }else {
            holder.iv_cinematicketn.setImageResource(R.mipmap.cinematicketget);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView iv_cinematicketn;
        TextView tv_cinematicketn_umber;
        TextView tv_cinematicketn_date;
    }

}
