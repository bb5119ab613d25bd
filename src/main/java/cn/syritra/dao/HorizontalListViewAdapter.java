package cn.syritra.dao;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.syritra.model.TreeCount;
import cn.syritra.service.ImageLoaderService;

import java.util.List;

/**
 * 健康树分类标签的适配器，横向列表中每项显示分类名称和记录数
 * The tags carry no picture, so the image loader is not needed; the row is built here.
 */
public class HorizontalListViewAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<TreeCount> mTreeCounts;

    public HorizontalListViewAdapter(Context context, List<TreeCount> list, ImageLoaderService imageLoaderService) {
        this.mContext = context;
        this.mTreeCounts = list;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tagView;
        if (convertView instanceof TextView) {
            tagView = (TextView) convertView;
        } else {
            tagView = createTagView();
        }
        TreeCount treeCount = mTreeCounts.get(position);
        // 没有记录数时只显示名称，例如“血压(2)”或“血压”
        String count = treeCount.getCount();
        tagView.setText(count == null || count.length() == 0
                ? treeCount.getItemName() : treeCount.getItemName() + "(" + count + ")");
        return tagView;
    }

    private TextView createTagView() {
        float density = mContext.getResources().getDisplayMetrics().density;
        TextView tagView = new TextView(mContext);
        tagView.setGravity(Gravity.CENTER);
        tagView.setTextSize(15);
        tagView.setTextColor(Color.WHITE);
        tagView.setPadding((int) (16 * density), (int) (8 * density), (int) (16 * density), (int) (8 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.rgb(0x4C, 0xAF, 0x50));
        background.setCornerRadius(16 * density);
        // 标签之间留出间隔
        tagView.setBackgroundDrawable(new InsetDrawable(background, (int) (4 * density)));
        return tagView;
    }
}
