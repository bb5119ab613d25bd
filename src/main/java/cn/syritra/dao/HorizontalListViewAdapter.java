/*
 * Turns each TreeCount into a text tag of name and count for a horizontal list. getView recycles
 * rows but looks up the single text view on each call, and the label is built from the name plus
 * the count in brackets when a count exists.
 */
package cn.syritra.dao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.syritra.R;
import cn.syritra.model.TreeCount;
import cn.syritra.service.ImageLoaderService;

import java.util.List;

/**
 * 健康树分类标签的适配器，横向列表中每项显示分类名称和记录数
 * The tags carry no picture, so the image loader is only kept, as the other picture-less adapters keep it.
 */
public class HorizontalListViewAdapter extends BaseAdapter {
    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Held by reference, so changes to the caller's list show after notifyDataSetChanged.
     */
    private final List<TreeCount> mTreeCounts;
    private final ImageLoaderService mImageLoaderService;

    public HorizontalListViewAdapter(Context context, List<TreeCount> list, ImageLoaderService imageLoaderService) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mTreeCounts = list;
        this.mImageLoaderService = imageLoaderService;
    }

    @Override
    public int getCount() {
        return mTreeCounts.size();
    }

    @Override
    public TreeCount getItem(int position) {
        return mTreeCounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so they shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.tree_tag_item, parent, false);
        }
        // No holder is kept; the lookup repeats on every bind.
        TextView tagView = (TextView) convertView.findViewById(R.id.tree_tag_name);
        TreeCount treeCount = mTreeCounts.get(position);
        // 没有记录数时只显示名称，例如“血压(2)”或“血压”
        String count = treeCount.getCount();
        // Only a null or empty count is dropped, so a count of "0" still shows as "血压(0)".
        tagView.setText(count == null || count.length() == 0
                ? treeCount.getItemName() : treeCount.getItemName() + "(" + count + ")");
        return convertView;
    }
}
