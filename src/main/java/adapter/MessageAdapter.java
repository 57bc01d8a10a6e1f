/*
 * ListView adapter for messages. Each row shows the title and add time, plus a read or unread
 * label looked up in shared preferences under a key built from the message id and the trimmed add
 * time. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bean.MessageBean;
import com.example.administrator.mochaebike.R;

import java.util.ArrayList;

import preference.CommonPreference;

/**
 * 消息列表；点开过的消息（偏好里 id+addtime 为 true）显示"已读"，否则"未读"。
 */
public class MessageAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<MessageBean> list;

    public MessageAdapter(Context context, ArrayList<MessageBean> list) {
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
        // Inflate and look up views only when no recycled row is offered; otherwise reuse the
        // holder stored on the view.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_message, null);
            holder = new ViewHolder();
            holder.tv_message_title = (TextView) convertView.findViewById(R.id.tv_message_title);
            holder.tv_addtime = (TextView) convertView.findViewById(R.id.tv_addtime);
            holder.tv_read = (TextView) convertView.findViewById(R.id.tv_read);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MessageBean bean = list.get(position);
        holder.tv_message_title.setText(bean.getTitle());
        holder.tv_addtime.setText(bean.getAddtime());
        // The key is the id concatenated with the trimmed addtime, so id "7" and addtime " x "
        // give "7x". Code that marks a message read must write true under exactly this key. The
        // default false shows unread for messages never marked, and addtime must be non-null
        // because trim is called on it.
        boolean read = CommonPreference.getBooleanValue(bean.getId() + bean.getAddtime().trim(), false);
        // Each branch sets both text and colour, so a recycled row never carries over the previous
        // message's state.
        if (read) {
            holder.tv_read.setText("已读");
            holder.tv_read.setTextColor(0xFF999999);
        } else {
            holder.tv_read.setText("未读");
            holder.tv_read.setTextColor(0xFFE53935);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView tv_message_title, tv_addtime, tv_read;
    }
}
