package cn.syritra.dao;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.syritra.model.Message;

import java.util.List;

/**
 * 家人关爱消息列表的适配器，每行显示消息时间和内容，按收到的先后排列
 * The row has no layout file; it is built here.
 */
public class FamilyMindAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<Message> mMessages;

    public FamilyMindAdapter(Context context, List<Message> list) {
        this.mContext = context;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = createItemView(holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Message message = mMessages.get(position);
        holder.timeView.setText(message.getTime());
        holder.descriptionView.setText(message.getDescription());
        return convertView;
    }

    /**
     * 时间居中在上，内容放在圆角气泡里
     */
    private View createItemView(ViewHolder holder) {
        float density = mContext.getResources().getDisplayMetrics().density;
        int padding = (int) (10 * density);
        LinearLayout itemLayout = new LinearLayout(mContext);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        itemLayout.setPadding(padding, padding, padding, padding);

        holder.timeView = new TextView(mContext);
        holder.timeView.setTextSize(12);
        holder.timeView.setTextColor(Color.GRAY);
        holder.timeView.setGravity(Gravity.CENTER_HORIZONTAL);
        itemLayout.addView(holder.timeView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        holder.descriptionView = new TextView(mContext);
        holder.descriptionView.setTextSize(15);
        holder.descriptionView.setTextColor(Color.BLACK);
        holder.descriptionView.setPadding(padding, padding, padding, padding);
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(Color.WHITE);
        bubble.setStroke(1, Color.LTGRAY);
        bubble.setCornerRadius(padding / 2);
        holder.descriptionView.setBackgroundDrawable(bubble);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = padding / 2;
        itemLayout.addView(holder.descriptionView, lp);
        return itemLayout;
    }

    private static class ViewHolder {
        TextView timeView;
        TextView descriptionView;
    }
}
