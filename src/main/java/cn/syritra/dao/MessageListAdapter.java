/*
 * Fills each row of a message list with a title, a description, a time and a source, and shows the
 * list in reverse order. Every lookup maps position p to index getCount() - 1 - p, so for three
 * messages row 0 reads index 2. Rows are reused through a Holder_ tag, and the time is shown
 * exactly as stored.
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

public class MessageListAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<Message> mMessages;
    private final LayoutInflater mInflater;

    public MessageListAdapter(Context context, List<Message> list) {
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
        // Reverse mapping: with three messages, position 0 gives index 2 and position 2 gives
        // index 0.
        return mMessages.get(getCount() - 1 - position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the list index, not the row position.
        return getCount() - 1 - position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Holder_ mHolder_;
        // A view without a tag is handled like a missing view, and a new row is inflated.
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
        // The time string is shown unchanged, with no trimming.
        mHolder_.timeView.setText(mMessages.get(getCount()-1-position).getTime());
        // The source follows a fixed "来源:" prefix; a null source is shown as the text null.
        mHolder_.sourceView.setText("来源:"+mMessages.get(getCount() - 1 - position).getSource());

        return convertView;
    }

    /**
     * Caches the four text views of one message row, found once at inflation.
     */
    private static class Holder_ {
        TextView titleView;
        TextView descriptionView;
        TextView timeView;
        TextView sourceView;
    }
}
