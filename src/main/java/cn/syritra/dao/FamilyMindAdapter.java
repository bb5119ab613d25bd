/*
 * Binds a list of Message objects to rows of family_mind_item, one row per message, in list order.
 * getView reuses recycled rows through a ViewHolder kept in the row's tag, so each lookup of a
 * child view happens once per inflated row.
 */
package cn.syritra.dao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.syritra.R;
import cn.syritra.model.Message;

import java.util.List;

/**
 * 家人关爱消息列表的适配器，每行显示消息时间和内容，按收到的先后排列
 * 时间居中在上，内容放在圆角气泡里
 */
public class FamilyMindAdapter extends BaseAdapter {
    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * The caller's list itself, not a copy; after changing it the caller must call
     * notifyDataSetChanged.
     */
    private final List<Message> mMessages;

    public FamilyMindAdapter(Context context, List<Message> list) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mMessages = list;
    }

    @Override
    public int getCount() {
        return mMessages.size();
    }

    @Override
    public Message getItem(int position) {
        return mMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position is the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row is inflated and has its views looked up; a recycled row brings its
        // holder in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.family_mind_item, parent, false);
            holder.timeView = (TextView) convertView.findViewById(R.id.family_mind_time);
            holder.descriptionView = (TextView) convertView.findViewById(R.id.family_mind_description);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Message message = mMessages.get(position);
        holder.timeView.setText(message.getTime());
        // Both texts are set on every bind, so a recycled row never shows an earlier message.
        holder.descriptionView.setText(message.getDescription());
        return convertView;
    }

    private static class ViewHolder {
        TextView timeView;
        TextView descriptionView;
    }
}
