/*
 * Shows a ranking list of MotionRank entries in list order, each with avatar, name, distance, rank
 * number and an over-speed marker. setMyRank stores the user's own 1-based rank. The row at index
 * rank minus one is highlighted and shakes whenever it is bound. Avatars are loaded through
 * ImageLoaderService from a URL built on the server base address.
 */
package cn.syritra.dao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.syritra.R;
import cn.syritra.http.IHealthClient;
import cn.syritra.model.MotionRank;
import cn.syritra.service.ImageLoaderService;
import cn.syritra.util.ResourceUtil;
import cn.syritra.view.ClearEditText;

import java.util.List;

public class MotionRankAdapter extends BaseAdapter implements ListAdapter {
    private final List<MotionRank> motionRanks;
    private final Context mContext;
    private final LayoutInflater mInflater;
    private final ImageLoaderService mImageLoaderService;
    /**
     * The 1-based rank of the current user; -1, or any value below 1, disables highlighting.
     * Changing it does not refresh rows, so callers must notify the adapter afterwards.
     */
    private int mMyRank = -1;

    public MotionRankAdapter(Context context, List<MotionRank> _motionRanks,
                             ImageLoaderService imageLoaderService) {
        this.mContext = context;
        this.motionRanks = _motionRanks;
        this.mImageLoaderService = imageLoaderService;
        this.mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return motionRanks.size();
    }

    @Override
    public MotionRank getItem(int position) {
        return motionRanks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder_ holder;
        if (convertView != null && convertView.getTag() != null) {
            holder = (Holder_) convertView.getTag();
        } else {
            holder = new Holder_();
            convertView = mInflater.inflate(R.layout.motion_rank_list_item, null);
            holder.mImageView = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.mMeRankView = (ImageView) convertView.findViewById(R.id.rank_item_me);
            holder.userNameTV = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.distancesTV = (TextView) convertView.findViewById(R.id.tv_feature_value);
            holder.rankTV = (TextView) convertView.findViewById(R.id.tv_rank);
            holder.overspeedView = (ImageView) convertView.findViewById(R.id.rank_item_overspeed);
            convertView.setTag(holder);
        }
        setData(holder, position);
        // With setMyRank(3), row index 2 shakes each time it is bound, including when it scrolls
        // back into view.
        if(mMyRank > 0 && position == mMyRank - 1){
            convertView.startAnimation(ClearEditText.shakeAnimation(5));
        }
        return convertView;
    }

    private void setData(Holder_ holder, int position) {
        getImageView(holder.mImageView,  position);


        // Both branches set icon visibility, text size and colour because holders are recycled;
        // without the else branch, highlight styling would stay on other rows.
        if(mMyRank > 0 && position == mMyRank - 1){
            holder.mMeRankView.setVisibility(View.VISIBLE);
            holder.rankTV.setTextSize(24);
            holder.rankTV.setTextColor(ResourceUtil.getResourcesColor(mContext, R.color.rank_nick));
        } else {
            holder.mMeRankView.setVisibility(View.GONE);
            holder.rankTV.setTextSize(18);
            holder.rankTV.setTextColor(ResourceUtil.getResourcesColor(mContext, R.color.motion_circle_progress_color));
        }
        holder.userNameTV.setText(motionRanks.get(position).getName());
        holder.distancesTV.setText(motionRanks.get(position).getDistance() + "");
        holder.rankTV.setText(motionRanks.get(position).getNum() + "");
        holder.overspeedView.setVisibility(motionRanks.get(position).isOverspeed() ? View.VISIBLE : View.GONE);

    }


    private void getImageView(ImageView imageView, int position) {
        // Backslashes in the stored image path become forward slashes before the path is joined to
        // the base address. The avatar drawable is passed as the default image.
        String imgUrl = IHealthClient.getBaseUrlWithoutMobileapi()
                + motionRanks.get(position).getImage().replace("\\", "/");
        mImageLoaderService.displayImage(imgUrl,
                imageView, mImageLoaderService.defaultDisplayImageOptionsBuilder(R.drawable.avatar), null);
    }

    public void setMyRank(int myRank) {
        this.mMyRank = myRank;
    }

    /**
     * Caches one row's child views, stored as the row tag for reuse.
     */
    private static class Holder_ {
        ImageView mImageView;
        ImageView mMeRankView;
        TextView userNameTV;
        TextView distancesTV;
        TextView rankTV;
        ImageView overspeedView;
    }
}
