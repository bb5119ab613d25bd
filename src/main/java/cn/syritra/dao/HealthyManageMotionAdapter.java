/*
 * Fills each row of a list with one motion record: an icon, a type name, a value and a formatted
 * time. getView reuses a recycled row when it carries a Holder_ tag, otherwise inflates the row
 * layout and caches its child views in a new Holder_; either way setData then copies the record at
 * that position into those views. The list is stored as passed in, so getCount and every row
 * lookup read it directly.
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
import cn.syritra.model.HealthyManageMotionIetm;
import cn.syritra.service.ImageLoaderService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 运动记录的listView适配器
 */
@SuppressLint("HandlerLeak")
public class HealthyManageMotionAdapter extends BaseAdapter {
        private final Context mContext;
        private final LayoutInflater mInflater;
        private final List<HealthyManageMotionIetm> mHealthyManageMotionList;
        private final ImageLoaderService mImageLoaderService;


        public HealthyManageMotionAdapter(Context context, List<HealthyManageMotionIetm> list, ImageLoaderService mImageLoaderService) {
            this.mContext = context;
            this.mHealthyManageMotionList = list;
            this.mInflater = LayoutInflater.from(mContext);
            this.mImageLoaderService = mImageLoaderService;
        }

        @Override
        public int getCount() {
            return mHealthyManageMotionList.size();
        }

        @Override
        public HealthyManageMotionIetm getItem(int position) {
            return mHealthyManageMotionList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            Holder_ mHolder_;
            // A view without a tag was not set up here, so it is handled like a missing view and a
            // fresh row is inflated.
            if (convertView != null && convertView.getTag() != null) {
                mHolder_ = (Holder_) convertView.getTag();
            } else {
                mHolder_ = new Holder_();
                // With a null parent the row root's layout parameters from the XML are not
                // applied; the list attaches the row itself.
                convertView = mInflater.inflate(R.layout.healthy_manage_motion_item, null);

                mHolder_.itemImgView = (ImageView) convertView.findViewById(R.id.manage_motion_listitem_img);
                mHolder_.itemNameTV = (TextView) convertView.findViewById(R.id.manage_motion_listitem_typename);
                mHolder_.itemTimeTV = (TextView) convertView.findViewById(R.id.manage_motion_listitem_time);
                mHolder_.itemValueTV= (TextView) convertView.findViewById(R.id.manage_motion_listitem_value);
                // The tag lets the next reuse of this view skip the four findViewById lookups.
                convertView.setTag(mHolder_);
            }
            setData(mHolder_, position);
            return convertView;
        }

        /**
         * 根据每个item，去加载每个item的数据
         *
         * @param holder_  标识每个item
         * @param position 数据在列表中的位置
         */
        private void setData(Holder_ holder_, int position) {
            holder_.itemImgView.setImageResource(mHealthyManageMotionList.get(position).getResId());
            holder_.itemNameTV.setText(mHealthyManageMotionList.get(position).getTypeName());
            holder_.itemValueTV.setText(mHealthyManageMotionList.get(position).getValue());
            // The date is held as a string of epoch milliseconds: "0" parses to the epoch start
            // and is shown as month-day hour:minute in the device's default time zone. A null date
            // shows "--", and a non-numeric string makes Long.parseLong throw
            // NumberFormatException.
            String strTime = mHealthyManageMotionList.get(position).getDate();
            if (strTime == null) {
                holder_.itemTimeTV.setText("--");
            } else {
                // A new formatter is built for each row; the pattern drops the year and the
                // seconds.
                SimpleDateFormat sd = new SimpleDateFormat("MM-dd HH:mm");
                holder_.itemTimeTV.setText(sd.format(new Date(Long.parseLong(strTime))));
            }
        }

        /**
         * View复用
         */
        private static class Holder_ {
            ImageView itemImgView;
            TextView itemTimeTV;
            TextView itemNameTV;
            TextView itemValueTV;
        }
    }
