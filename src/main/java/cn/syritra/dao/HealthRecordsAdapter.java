/*
 * Adapter that shows health record items as cells with title, value, unit and a date. The date is
 * formatted with DateUtils.timedate. Each cell is a quarter of the width the caller gives, set
 * once when the cell is inflated and kept when it is recycled.
 */
package cn.syritra.dao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.syritra.R;
import cn.syritra.model.HealthRecordsItem;
import cn.syritra.util.DateUtils;

import java.util.List;

/**
 * 健康档案的adapter
 * 
 */
@SuppressLint("HandlerLeak")
public class HealthRecordsAdapter extends BaseAdapter {

	/**
	 * 数据
	 */
    private final List<HealthRecordsItem> mHealthRecordsList;
    private final LayoutInflater mInflater;
    private final Context mContext;
    /**
     * Width that cell sizes are based on. With integer division, 1080 gives 270 per cell.
     */
    private final int mWidth;

    public HealthRecordsAdapter(Context context, List<HealthRecordsItem> list, int width) {
        mContext = context;
        mHealthRecordsList = list;
        mInflater = LayoutInflater.from(mContext);
        mWidth = width;
    }

    @Override
    public int getCount() {
        return mHealthRecordsList.size();
    }

    @Override
    public HealthRecordsItem getItem(int arg0) {
        return mHealthRecordsList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The tag is read without a null check. This works because every convertView handed back
        // to this adapter came from this method and carries a ViewHolder.
        if (convertView == null) {
           holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.fragment_manage_item, parent, false);
            LinearLayout item_ll = (LinearLayout) convertView.findViewById(R.id.subject_hmanage_ll);
            ViewGroup.LayoutParams itemParams = item_ll.getLayoutParams();
            itemParams.width = mWidth/4;//设置当前控件布局的宽度
            item_ll.setLayoutParams(itemParams);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.value = (TextView) convertView.findViewById(R.id.tv_value);
            holder.unit = (TextView) convertView.findViewById(R.id.tv_unit);
            holder.date = (TextView) convertView.findViewById(R.id.tv_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(mHealthRecordsList.get(position).getTitle());
        holder.value.setText(mHealthRecordsList.get(position).getValue());
        holder.unit.setText(mHealthRecordsList.get(position).getUnit());
        // getDate is passed straight to DateUtils.timedate, so its format and any handling of
        // empty values depend on that helper.
        holder.date.setText(DateUtils.timedate(mHealthRecordsList.get(position).getDate()));
        return convertView;
    }

    private static class ViewHolder {
        TextView title;
        TextView value;
        TextView unit;
        TextView date;
    }
}
