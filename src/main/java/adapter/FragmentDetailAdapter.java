/*
 * ListView adapter that turns DetailBean rows into a time line and an amount line. It picks the
 * amount's sign and colour from a page type fixed at construction, and reuses row views through a
 * ViewHolder kept in the view's tag.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bean.DetailBean;
import com.example.administrator.mochaebike.R;

import java.util.List;

/**
 * 交易明细列表；pageType 为"行程消费"时金额按消费（红色）显示，否则按充值（绿色）显示。
 */
public class FragmentDetailAdapter extends BaseAdapter {

    private Context mContext;
    private List<DetailBean> list;
    /**
     * Compared with the exact string "行程消费"; any other value, including null, renders the rows as
     * top-ups.
     */
    private String pageType;

    public FragmentDetailAdapter(Context context, List<DetailBean> list, String pageType) {
        this.mContext = context;
        this.list = list;
        this.pageType = pageType;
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
        // A null convertView means there is no recycled row, so the layout is inflated once and
        // its TextViews are cached in a holder stored as the tag; recycled rows get that holder
        // back and skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_detail, null);
            holder = new ViewHolder();
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DetailBean bean = list.get(position);
        holder.tv_time.setText(bean.getTime());
        // Both branches set text and colour, so a recycled row never keeps the previous row's
        // colour. For a money value "5" this shows "5元" on the consumption page and "+5元" on any
        // other page.
        if ("行程消费".equals(pageType)) {
            holder.tv_money.setText(bean.getMoney() + "元");
            holder.tv_money.setTextColor(0xFFE53935);
        } else {
            holder.tv_money.setText("+" + bean.getMoney() + "元");
            holder.tv_money.setTextColor(0xFF43A047);
        }
        return convertView;
    }

    /**
     * Caches the two TextViews of one inflated row so getView can fill recycled rows without
     * looking them up again.
     */
    private class ViewHolder {
        TextView tv_time, tv_money;
    }
}
