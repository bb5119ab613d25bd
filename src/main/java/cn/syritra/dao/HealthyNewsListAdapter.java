/*
 * Fills each row of a news list with a title, a time text, a summary and an image that
 * ImageLoaderService loads from the item's image path. getView inflates a row only when no
 * recycled view is given, caches its views in a ViewHolder tag, and binds the item at that
 * position in place, with no separate setData step. The image path goes to the loader as-is, with
 * no base address added in front.
 */
package cn.syritra.dao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.syritra.R;
import cn.syritra.model.HealthyNewsListItem;
import cn.syritra.service.ImageLoaderService;

import java.util.List;

@SuppressLint("HandlerLeak")
/**
 * 资讯列表的适配器，图片通过ImageLoaderService加载
 */
public class HealthyNewsListAdapter extends BaseAdapter {
    private final Context mContext;
    private final LayoutInflater mInflater;
    private final List<HealthyNewsListItem> mHealthyNewsList;
    private final ImageLoaderService mImageLoaderService;

    public HealthyNewsListAdapter(Context mContext, List<HealthyNewsListItem> mHealthyNewsList, ImageLoaderService mImageLoaderService) {
        this.mContext = mContext;
        this.mHealthyNewsList = mHealthyNewsList;
        this.mInflater = LayoutInflater.from(mContext);
        this.mImageLoaderService = mImageLoaderService;
    }

    @Override
    public int getCount() {
        return mHealthyNewsList.size();
    }

    @Override
    public HealthyNewsListItem getItem(int position) {
        return mHealthyNewsList.get(position);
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
            // Inflating against the parent without attaching it keeps the root's layout parameters
            // from the XML; the list attaches the row itself.
            convertView = mInflater.inflate(R.layout.fragment_healthy_consultation_item, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.createTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.imagePath = (ImageView) convertView.findViewById(R.id.healthy_consultation_img);
            holder.summary = (TextView) convertView.findViewById(R.id.tv_summary);
            convertView.setTag(holder);

        } else {
            // Only null is checked, so any recycled view is expected to carry a ViewHolder tag.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(mHealthyNewsList.get(position).getTitle());
        // The time text is shown as given, with no parsing or formatting.
        holder.createTime.setText(mHealthyNewsList.get(position).getDateTime());
        // Display options are built from the news_default drawable; null is passed as the last
        // argument.
        mImageLoaderService.displayImage(mHealthyNewsList.get(position).getImagePath(), holder.imagePath, mImageLoaderService.defaultDisplayImageOptionsBuilder(R.drawable.news_default), null);
        holder.summary.setText(mHealthyNewsList.get(position).getDescription());
        return convertView;
    }

    /**
     * 复用item里的控件，防止findViewById重复调用
     */
    private static class ViewHolder {
        TextView summary;
        ImageView imagePath;
        TextView createTime;
        TextView title;
    }
}
