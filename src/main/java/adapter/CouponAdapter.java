/*
 * Binds each CouponBean to an item_coupon row, caching view lookups in a ViewHolder kept in the
 * row's tag. getView shows the price as a whole number and cuts both timestamps at their first
 * 'T'. It wires the use button to a broadcast and then applies the greyed styling that the
 * adapter's type string selects.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bean.CouponBean;
import com.example.administrator.mochaebike.R;

import java.util.List;

/**
 * Lists coupons; type selects the greyed-out look for used or expired lists, and each unused
 * coupon's button broadcasts it.
 */
public class CouponAdapter extends BaseAdapter {

    private Context mContext;
    private List<CouponBean> list;
    /**
     * Compared with equals in getView, so it must be non-null. Any value other than the used or
     * expired labels keeps the layout's default styling.
     */
    private String type;//已失效、已使用等

    public CouponAdapter(Context context, List<CouponBean> list,String type) {
        this.type = type;
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // The list is read directly on every call, so it must be non-null.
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // A recycled row already carries its ViewHolder in its tag, so the findViewById lookups
        // run only when a row is first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_coupon, null);

            holder = new ViewHolder();
            holder.tvEndTime = (TextView) convertView.findViewById(R.id.tv_end_time);
            holder.tvType = (TextView) convertView.findViewById(R.id.tv_type);
            holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_money);
            holder.tvStartTime = (TextView) convertView.findViewById(R.id.tv_start_time);
            holder.tvCode = (TextView) convertView.findViewById(R.id.tv_code);
            holder.tv_top = (TextView) convertView.findViewById(R.id.tv_top);
            holder.btnUse = (Button) convertView.findViewById(R.id.btn_use);
            holder.ic_coupon_used = (ImageView) convertView.findViewById(R.id.ic_coupon_used);
            holder.layout_item_coupon = (LinearLayout)convertView.findViewById(R.id.layout_item_coupon);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The price must be an integer string: "5" shows as "¥ 5", while "5.5" makes parseInt
        // throw NumberFormatException.
        int money = Integer.parseInt(list.get(position).getPrice());
        holder.tvType.setText(list.get(position).getTypename());
        holder.tvCode.setText(list.get(position).getCoupon_code());
        holder.tvMoney.setText("¥ "+ money);
        // Splitting at 'T' keeps only the date part of an ISO-style timestamp such as
        // "yyyy-MM-ddThh:mm:ss"; a string without 'T' is shown whole.
        holder.tvStartTime.setText(list.get(position).getStarttime().split("T")[0]);
        holder.tvEndTime.setText(list.get(position).getEndtime().split("T")[0]);

        // The listener is set on every bind, so position always refers to the row currently shown.
        // It is set before the used and expired rows make the button unclickable.
        holder.btnUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //收集数据进行使用
                Intent intent = new Intent();
                intent.setAction("com.mocha.coupon.use");
                // Receivers of "com.mocha.coupon.use" read the coupon from the "data" extra.
                intent.putExtra("data", list.get(position));
                mContext.sendBroadcast(intent);
            }
        });

        // Because type is fixed for the adapter, every row gets the same styling, so recycled rows
        // never carry a different look.
        if(type.equals("已使用")){
            holder.layout_item_coupon.setBackgroundResource(R.drawable.bg_item_coupon_used);
            holder.btnUse.setText("已使用");
            // ARGB colours: 0x50 alpha gives black at about 31% opacity; 0x70FFFFFF is white at
            // about 44%.
            holder.tvType.setTextColor(0x50000000);
            holder.btnUse.setTextColor(0x70FFFFFF);
            holder.tvMoney.setTextColor(0x50000000);
            holder.tv_top.setTextColor(0x50000000);
            holder.btnUse.setClickable(false);
            holder.ic_coupon_used.setVisibility(View.VISIBLE);
        }else if(type.equals("已失效")){
            holder.layout_item_coupon.setBackgroundResource(R.drawable.bg_item_coupon_used);
            holder.btnUse.setText("已失效");
            holder.btnUse.setClickable(false);
            holder.btnUse.setTextColor(0x70FFFFFF);
            holder.tvType.setTextColor(0x50000000);
            holder.tv_top.setTextColor(0x50000000);
            holder.tvMoney.setTextColor(0x50000000);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView tvType,tvStartTime,tvCode,tvMoney,tvEndTime,tv_top;
        Button btnUse;
        ImageView ic_coupon_used;
        LinearLayout layout_item_coupon;
    }
}
