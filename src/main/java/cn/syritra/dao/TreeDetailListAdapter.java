package cn.syritra.dao;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.syritra.model.TreeDetail;
import cn.syritra.service.ImageLoaderService;
import cn.syritra.util.StringUtil;

import java.util.List;

/**
 * 健康树分类详情列表的适配器，每行显示标题、日期和摘要
 * The records carry no picture, so the image loader is not needed; the row is built here.
 */
public class TreeDetailListAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<TreeDetail> mTreeDetails;

    public TreeDetailListAdapter(Context context, List<TreeDetail> list, ImageLoaderService imageLoaderService) {
        this.mContext = context;
        this.mTreeDetails = list;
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
        TreeDetail treeDetail = mTreeDetails.get(position);
        holder.title.setText(treeDetail.getTitle());
        holder.date.setText(treeDetail.getDate());
        // 没有摘要时不占位置
        holder.summary.setText(treeDetail.getSummary());
        holder.summary.setVisibility(StringUtil.isEmpty(treeDetail.getSummary()) ? View.GONE : View.VISIBLE);
        return convertView;
    }

    private View createItemView(ViewHolder holder) {
        float density = mContext.getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);
        LinearLayout itemLayout = new LinearLayout(mContext);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        itemLayout.setPadding(padding, padding, padding, padding);

        LinearLayout titleLayout = new LinearLayout(mContext);
        holder.title = new TextView(mContext);
        holder.title.setTextSize(16);
        holder.title.setTextColor(Color.BLACK);
        titleLayout.addView(holder.title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        holder.date = new TextView(mContext);
        holder.date.setTextSize(13);
        holder.date.setTextColor(Color.GRAY);
        titleLayout.addView(holder.date);
        itemLayout.addView(titleLayout);

        holder.summary = new TextView(mContext);
        holder.summary.setTextSize(13);
        holder.summary.setTextColor(Color.DKGRAY);
        itemLayout.addView(holder.summary);
        return itemLayout;
    }

    private static class ViewHolder {
        TextView title;
        TextView date;
        TextView summary;
    }
}
