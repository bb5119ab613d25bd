/*
 * Binds a list of TreeDetail entries to rows of tree_detail_item showing title, date and summary.
 * getView inflates a row only when none is recycled and keeps its three text views in a ViewHolder
 * stored in the row's tag. The summary view is hidden when the entry has no summary text, and is
 * shown again otherwise.
 */
package cn.syritra.dao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.syritra.R;
import cn.syritra.model.TreeDetail;
import cn.syritra.service.ImageLoaderService;
import cn.syritra.util.StringUtil;

import java.util.List;

/**
 * 健康树分类详情列表的适配器，每行显示标题、日期和摘要
 * The records carry no picture, so the image loader is only kept, as the other picture-less adapters keep it.
 */
public class TreeDetailListAdapter extends BaseAdapter {
    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * The caller's list, used directly, so edits to it must be followed by notifyDataSetChanged.
     */
    private final List<TreeDetail> mTreeDetails;
    private final ImageLoaderService mImageLoaderService;

    public TreeDetailListAdapter(Context context, List<TreeDetail> list, ImageLoaderService imageLoaderService) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mTreeDetails = list;
        this.mImageLoaderService = imageLoaderService;
    }

    @Override
    public int getCount() {
        return mTreeDetails.size();
    }

    @Override
    public TreeDetail getItem(int position) {
        return mTreeDetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not ids of the entries.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row gets a holder; a recycled row reuses the holder set here earlier.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.tree_detail_item, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.tree_detail_title);
            holder.date = (TextView) convertView.findViewById(R.id.tree_detail_date);
            holder.summary = (TextView) convertView.findViewById(R.id.tree_detail_summary);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TreeDetail treeDetail = mTreeDetails.get(position);
        holder.title.setText(treeDetail.getTitle());
        holder.date.setText(treeDetail.getDate());
        // 没有摘要时不占位置
        holder.summary.setText(treeDetail.getSummary());
        // Visibility is set both ways on each bind, because a recycled row may have been hidden
        // for an earlier entry.
        holder.summary.setVisibility(StringUtil.isEmpty(treeDetail.getSummary()) ? View.GONE : View.VISIBLE);
        return convertView;
    }

    private static class ViewHolder {
        TextView title;
        TextView date;
        TextView summary;
    }
}
