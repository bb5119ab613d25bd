/*
 * Adapter for a grid of family groups with one extra trailing cell for adding a group. The cell
 * height is a third of the screen width after a 40dp margin. getView uses the position to choose
 * between a group cell and the add cell, and sets the background drawable to match.
 */
package cn.syritra.dao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.syritra.R;
import cn.syritra.log.Logger;
import cn.syritra.model.FamilyGroup;
import cn.syritra.util.ActivityUtil;
import cn.syritra.util.DensityUtil;
import cn.syritra.util.ResourceUtil;

import java.util.List;

public class FamilyGroupAdapter extends BaseAdapter {

    /**
     * The logger is tagged with FamilyGroup, not with the adapter class.
     */
    private static final Logger LOGGER = Logger.getLogger(FamilyGroup.class);
    private final Context mContext;
    private final List<FamilyGroup> mFamilyGroups;
    private final LayoutInflater mLayoutInflater;

    public FamilyGroupAdapter(Context context, List<FamilyGroup> familyGroups) {
        mContext = context;
        mFamilyGroups = familyGroups;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // The extra slot at index size() is the add cell, so an empty group list still shows one
        // cell.
        return mFamilyGroups.size() + 1;
    }

    @Override
    public FamilyGroup getItem(int position) {
        // There is no item for the add cell: getItem(size()) throws IndexOutOfBoundsException, so
        // callers must check the position first.
        return mFamilyGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder_ mHolder_ = null;
        if(convertView == null || convertView.getTag() == null) {
            mHolder_ = new Holder_();
            convertView = mLayoutInflater.inflate(R.layout.family_group_item, null);
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    (ActivityUtil.getScreenWidth((Activity)mContext) - DensityUtil.dip2px(mContext, 40))/3);
            convertView.setLayoutParams(param);

            mHolder_.mNameView = (TextView) convertView.findViewById(R.id.family_group_name);
            mHolder_.mContainerLayout = (RelativeLayout) convertView.findViewById(R.id.family_group_container);
            convertView.setTag(mHolder_);
        } else {
            mHolder_ = (Holder_)convertView.getTag();
        }

        // Only the last position is the add cell. Every other position is a real group, so getItem
        // is safe there.
        if(position != this.mFamilyGroups.size()){
            mHolder_.mNameView.setText(getItem(position).getGroupName());
            // View.setBackground exists only from API 16, so older releases use the deprecated
            // setBackgroundDrawable with the same drawable.
            if (Build.VERSION.SDK_INT < 16) {
                mHolder_.mContainerLayout.setBackgroundDrawable(ResourceUtil.getResourcesDrawable(mContext, R.drawable.house_nomal));
            } else {
                mHolder_.mContainerLayout.setBackground(ResourceUtil.getResourcesDrawable(mContext, R.drawable.house_nomal));
            }
        } else {
            LOGGER.method("getview").debug(position);
            // The name is cleared because a recycled cell may still show a group's name.
            mHolder_.mNameView.setText("");
            if (Build.VERSION.SDK_INT < 16) {
                mHolder_.mContainerLayout.setBackgroundDrawable(ResourceUtil.getResourcesDrawable(mContext, R.drawable.house_add_nomal));
            } else {
                mHolder_.mContainerLayout.setBackground(ResourceUtil.getResourcesDrawable(mContext, R.drawable.house_add_nomal));
            }
        }

        return convertView;
    }

    private static class Holder_ {
        private RelativeLayout mContainerLayout;
        private TextView mNameView;
    }
}
