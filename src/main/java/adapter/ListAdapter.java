/*
 * ListView adapter for trip history. Each TripBean becomes a row showing start time, vehicle
 * number, ride minutes and price, and row views are recycled through a ViewHolder kept in the
 * view's tag.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bean.TripBean;
import com.example.administrator.mochaebike.R;

import java.util.List;

/**
 * 我的行程列表
 */
public class ListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Kept by reference and read on each getCount and getView call, so changes to it show once the
     * list redraws.
     */
    private List<TripBean> list;

    public ListAdapter(Context context, List<TripBean> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The four TextViews are found only for a freshly inflated row; a recycled row gets its
        // cached holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_trip, null);
            holder = new ViewHolder();
            holder.tv_start_time = (TextView) convertView.findViewById(R.id.tv_start_time);
            holder.tv_vehicleid = (TextView) convertView.findViewById(R.id.tv_vehicleid);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TripBean bean = list.get(position);
        holder.tv_start_time.setText(bean.getStarttime());
        // Labels and units are wrapped around the raw bean strings: vehicleid "A01" and time "12"
        // display as "车辆编号：A01" and "骑行时间：12分钟". A null field prints as "null" through string
        // concatenation.
        holder.tv_vehicleid.setText("车辆编号：" + bean.getVehicleid());
        holder.tv_time.setText("骑行时间：" + bean.getTime() + "分钟");
        // Price is shown unformatted with a currency suffix, so "3.5" displays as "3.5元".
        holder.tv_money.setText(bean.getPrice() + "元");
        return convertView;
    }

    /**
     * Holds the four TextViews of one inflated trip row.
     */
    private class ViewHolder {
        TextView tv_start_time, tv_vehicleid, tv_time, tv_money;
    }
}
