/*
 * Fills each row of a list with one health report: a date, a title, and an icon plus a source
 * label chosen from the report's record type. getView reuses a tagged recycled row or inflates a
 * new one and caches its views in a Holder_, then setData binds the report at that position. Two
 * record types hide or shrink parts of the row, so a recycled row first has those views made
 * visible and its image height restored before binding; the reset must come before setData.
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
import cn.syritra.model.HealthyManageReport;
import cn.syritra.service.ImageLoaderService;

import java.util.List;

@SuppressLint("HandlerLeak")
public class HealthyManageReportAdapter extends BaseAdapter {
    private final Context mContext;
    private final LayoutInflater mInflater;
    private final List<HealthyManageReport> mHealthyManageReportList;
    private final ImageLoaderService mImageLoaderService;


    public HealthyManageReportAdapter(Context context, List<HealthyManageReport> list, ImageLoaderService mImageLoaderService) {
        this.mContext = context;
        this.mHealthyManageReportList = list;
        this.mInflater = LayoutInflater.from(mContext);
        this.mImageLoaderService = mImageLoaderService;
    }

    @Override
    public int getCount() {
        return mHealthyManageReportList.size();
    }

    @Override
    public HealthyManageReport getItem(int position) {
        return mHealthyManageReportList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Holder_ mHolder_;
        if (convertView != null && convertView.getTag() != null) {
            mHolder_ = (Holder_) convertView.getTag();
            // Undoes what the 家人空值 and 新增记录 cases may have done to this view when it last showed
            // another row; without this a reused row could keep a hidden image, time or label.
            mHolder_.itemImgView.setVisibility(View.VISIBLE);
            // Restores a 70-pixel maximum image height; the two special cases lower it to 30.
            mHolder_.itemImgView.setMaxHeight(70);
            mHolder_.itemTimeTV.setVisibility(View.VISIBLE);
            mHolder_.itemLocationTV.setVisibility(View.VISIBLE);
        } else {
            mHolder_ = new Holder_();
            convertView = mInflater.inflate(R.layout.healthy_manage_report_item, null);

            // The time view is found by the id manage_report_listitem_name; setData puts the date
            // into it.
            mHolder_.itemTimeTV = (TextView)convertView.findViewById(R.id.manage_report_listitem_name);
            mHolder_.itemImgView = (ImageView)convertView.findViewById(R.id.manage_report_listitem_img);
            mHolder_.itemTypeNameTV = (TextView)convertView.findViewById(R.id.manage_report_listitem_typename);
            mHolder_.itemLocationTV = (TextView)convertView.findViewById(R.id.manage_report_listitem_location);

            convertView.setTag(mHolder_);
        }
        setData(mHolder_, position);
        return convertView;
    }

    /**
     * 根据每个item，去加载每个item的数据
     * @param holder_ 标识每个item
     * @param position 数据在列表中的位置
     */
    private void setData(Holder_ holder_, int position) {
        //设置时间
        String strTime = mHealthyManageReportList.get(position).getDate();
        // A null date shows "--"; otherwise the date string is shown as stored, with no
        // formatting.
        if ( strTime == null ) {
            holder_.itemTimeTV.setText("--");
        } else {
            holder_.itemTimeTV.setText(mHealthyManageReportList.get(position).getDate());
        }
        //设置整个item的名字，标题
        holder_.itemTypeNameTV.setText(mHealthyManageReportList.get(position).getTitle());
        //设置图片以及item的具体描述，比如来源于健康小屋，或者就医记录
        switch (mHealthyManageReportList.get(position).getRecordType()) {
            // 循征小屋, 康尚小屋 and 双佳小屋 all get the same house icon and the same "健康小屋" label.
            case 循征小屋:
                holder_.itemImgView.setImageResource(R.drawable.heatlh_house);
                holder_.itemLocationTV.setText("健康小屋");
                break;
            case 康尚小屋:
                holder_.itemImgView.setImageResource(R.drawable.heatlh_house);
                holder_.itemLocationTV.setText("健康小屋");
                break;
            case 双佳小屋:
                holder_.itemImgView.setImageResource(R.drawable.heatlh_house);
                holder_.itemLocationTV.setText("健康小屋");
                break;
            case 就医记录:
                holder_.itemImgView.setImageResource(R.drawable.heatlh_jilv);
                holder_.itemLocationTV.setText("就医记录");
                break;
            // Leaves only the title showing: the time is INVISIBLE, so it still takes its space,
            // while the image and location are GONE and take none.
            case 家人空值:
                holder_.itemImgView.setVisibility(View.GONE);
                holder_.itemImgView.setMaxHeight(30);
                holder_.itemTimeTV.setVisibility(View.INVISIBLE);
                holder_.itemLocationTV.setVisibility(View.GONE);
                break;
            // Shows the add_report icon capped at 30 pixels high beside the title, and hides the
            // time and location the same way as the case above.
            case 新增记录:
                holder_.itemImgView.setImageResource(R.drawable.add_report);
                holder_.itemImgView.setMaxHeight(30);
                holder_.itemTimeTV.setVisibility(View.INVISIBLE);
                holder_.itemLocationTV.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * View复用，减少findById次数，提高了性能
     */
    private static class Holder_ {
        ImageView itemImgView;
        TextView itemTimeTV;
        TextView itemTypeNameTV;
        TextView itemLocationTV;
    }
}
