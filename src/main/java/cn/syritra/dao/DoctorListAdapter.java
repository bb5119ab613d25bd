/*
 * Adapter that shows DoctorListItem entries as fixed-width cells with a name, department and round
 * avatar. Each cell's width is a quarter of a width that the caller passes in. The avatar is
 * loaded through ImageLoaderService, with a default doctor image.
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
import cn.syritra.model.DoctorListItem;
import cn.syritra.service.ImageLoaderService;
import cn.syritra.view.CircleImageView;

import java.util.List;

/**
 * 医生列表的adapter
 *
 */
@SuppressLint("HandlerLeak")
public class DoctorListAdapter extends BaseAdapter {

    /**
     * 数据
     */
    private final List<DoctorListItem> mDoctorList;
    private final LayoutInflater mInflater;
    private final ImageLoaderService mImageLoaderService;
    private final Context mContext;
    /**
     * Width that the cell size is based on, fixed at construction. Cells do not resize if it
     * changes later.
     */
    private final int mWidth;

    public DoctorListAdapter(Context context, List<DoctorListItem> list, int width, ImageLoaderService imageLoaderService) {
        mContext = context;
        mDoctorList = list;
        mWidth = width;
        mInflater = LayoutInflater.from(mContext);
        mImageLoaderService = imageLoaderService;
    }

    @Override
    public int getCount() {
        return mDoctorList.size();
    }

    @Override
    public DoctorListItem getItem(int arg0) {
        return mDoctorList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Width is set only when a cell is inflated. Recycled cells keep the width they were
        // given, which stays correct because mWidth never changes.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.fragment_doctor_online_item, parent, false);
            LinearLayout llitem = (LinearLayout) convertView.findViewById(R.id.subject_doctor_ll);
            ViewGroup.LayoutParams linearParams = llitem.getLayoutParams();
            // Integer division, so a width of 1080 gives 270 per cell, and a width of 1001 gives
            // 250.
            linearParams.width = mWidth / 4;
            llitem.setLayoutParams(linearParams);
            holder.doctorName = (TextView) convertView.findViewById(R.id.doctorName);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.iv_avatar);
            holder.department = (TextView) convertView.findViewById(R.id.tv_department);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.doctorName.setText(mDoctorList.get(position).getDoctorName());
        holder.department.setText(mDoctorList.get(position).getDepartment());
        // The R.drawable.doctor_avatar default is passed in the display options, so rows whose
        // avatar value cannot be loaded can show it in place of a photo.
        mImageLoaderService.displayImage(mDoctorList.get(position).getAvatar(), holder.avatar,
                mImageLoaderService.defaultDisplayImageOptionsBuilder(R.drawable.doctor_avatar), null);
        return convertView;
    }

    private static class ViewHolder {
        TextView doctorName;
        CircleImageView avatar;
        TextView department;
    }
}
