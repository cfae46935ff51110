/*
 * Binds exhibit area entries to rows showing an image, a praise count and a name. The entry list
 * is taken from the bean at construction and can be swapped by refreshData. getView reads
 * whichever list is current and reuses recycled rows through a ViewHolder stored in the view tag.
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
import com.soltetor.tzsciencemuseum.bean.ExhibitAreaBean;
import com.soltetor.tzsciencemuseum.constants.Urls;

import java.util.List;

public class ExhibitAreaAdapter extends BaseAdapter {
    private Context context;
    private ExhibitAreaBean list;
    List<ExhibitAreaBean.ListBean> listBeen;

    public ExhibitAreaAdapter(ExhibitAreaBean list, Context context) {
        this.list = list;
        this.context = context;
        this.listBeen = list
                .getList();
    }

    @Override
    public int getCount () {
        return listBeen != null ? listBeen.size() : 0;
    }

    /**
     * Replaces the bean and its list but does not call notifyDataSetChanged, so the rows show the
     * new data only after the caller triggers a refresh.
     */
    public void refreshData(ExhibitAreaBean  list) {
        this.list=list;
        this.listBeen = list
                .getList();
    }

    @Override
    public Object getItem (int position) {
        return listBeen.get(position);
    }

    @Override
    public long getItemId (int position) {
        // Row ids are positions, so after refreshData the same id can belong to a different entry.
        return position;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(parent.getContext(), R.layout.list_item_exhibitarea,
                    null);
            holder.image = (ImageView) convertView
                    .findViewById(R.id.iv_listitem_exhibitarea);
            holder.tv = (TextView) convertView
                    .findViewById(R.id.tv_listitem_exhibitarea);
           holder.tv_listitem_exhibitname = (TextView) convertView
                    .findViewById(R.id.tv_listitem_exhibitname);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ExhibitAreaBean.ListBean listBean = listBeen.get(position);
        String url = listBean.getImgName();
        // The image name is appended to the URL base, and the same loading image shows both while
        // the request runs and when it fails.
        Glide.with(context).load(Urls.URL + url).placeholder(R.mipmap.loadiamge).error(R.mipmap.loadiamge).dontAnimate().into(holder.image);
        // Appending "" turns the count into a String, so setText shows the number instead of
        // looking it up as a resource id.
        holder.tv.setText(listBean.getPraiseCount() + "");
        holder.tv_listitem_exhibitname.setText(listBean.getEx_name());
        return convertView;
    }

    /**
     * Views found once at inflation and held in the row's tag for reuse.
     */
    class ViewHolder {
        ImageView image;
        TextView tv;
        TextView tv_listitem_exhibitname;
    }
}
