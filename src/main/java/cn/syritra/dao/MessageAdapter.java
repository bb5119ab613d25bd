/*
 * Fills each row of a message list with a title, a description, a time and a source, and shows the
 * list in reverse, so the last element is the first row. getItem, getItemId and getView all map
 * position p to index getCount() - 1 - p; for five messages, row 0 reads index 4 and row 4 reads
 * index 0. Rows are reused through a Holder_ tag.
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

public class MessageAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<Message> mMessages;
    private final LayoutInflater mInflater;

    public MessageAdapter(Context context, List<Message> list) {
        this.mContext = context;
        this.mMessages = list;
        this.mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mMessages.size();
    }

    @Override
    public Message getItem(int position) {
        // Uses the same reverse mapping as the rows, so a lookup at a position gives the message
        // that row shows.
        return mMessages.get(getCount() - 1 - position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the list index, not the row position.
        return getCount() - 1 - position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Holder_ mHolder_;
        if (convertView != null && convertView.getTag() != null) {
            mHolder_ = (Holder_) convertView.getTag();
        } else {
            mHolder_ = new Holder_();
            convertView = mInflater.inflate(R.layout.message_list_item, null);

            mHolder_.titleView = (TextView)convertView.findViewById(R.id.message_title);
            mHolder_.descriptionView = (TextView)convertView.findViewById(R.id.message_description);
            mHolder_.timeView = (TextView)convertView.findViewById(R.id.message_time);
            mHolder_.sourceView = (TextView)convertView.findViewById(R.id.message_source);

            convertView.setTag(mHolder_);
        }

        mHolder_.titleView.setText(mMessages.get(getCount()-1-position).getTitle());
        mHolder_.descriptionView.setText(mMessages.get(getCount()-1-position).getDescription());
        // Every occurrence of a fixed string is removed from the time text, then surrounding
        // spaces are trimmed; a null time makes this throw NullPointerException.
        mHolder_.timeView.setText(mMessages.get(getCount()-1-position).getTime().replace("2014-", "").trim());
        // The source follows a fixed "来源:" prefix; a null source is shown as the text null.
        mHolder_.sourceView.setText("来源:"+mMessages.get(getCount() - 1 - position).getSource());

        return convertView;
    }

    private static class Holder_ {
        TextView titleView;
        TextView descriptionView;
        TextView timeView;
        TextView sourceView;
    }
}
