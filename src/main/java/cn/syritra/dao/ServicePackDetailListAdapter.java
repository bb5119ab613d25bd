/*
 * Binds service pack detail items to list rows, showing title, description, unit price, used count
 * and a remaining count computed from two string fields. Rows are inflated once and reused through
 * a ViewHolder tag. Their colour scheme alternates between orange and green by position.
 */
package cn.syritra.dao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.syritra.R;
import cn.syritra.model.ServicePackDetail;
import cn.syritra.service.ImageLoaderService;

import java.util.List;

public class ServicePackDetailListAdapter extends BaseAdapter {
	
	public final Context mContext;
	public final LayoutInflater mInflater;
	
	/**
	 * Held by reference; rows read it directly on every bind.
	 */
	public final List<ServicePackDetail> mServicePackDetails;
	private final ImageLoaderService mImageLoaderService;

	public ServicePackDetailListAdapter(Context context, List<ServicePackDetail> servicePackDetails,
			ImageLoaderService imageLoaderService) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mServicePackDetails = servicePackDetails;
		this.mImageLoaderService = imageLoaderService;
	}

	public int getCount() {
		return mServicePackDetails.size();
	}

	@Override
	public Object getItem(int position) {
		return mServicePackDetails.get(position);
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
			convertView = mInflater.inflate(R.layout.service_pack_detail_item, parent, false);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_description = (TextView) convertView.findViewById(R.id.tv_description);
			holder.tv_unitPrice = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_usedCount = (TextView) convertView.findViewById(R.id.tv_used_count);
			holder.tv_residueCount = (TextView) convertView.findViewById(R.id.tv_unused_count);
			holder.l_content = (LinearLayout) convertView.findViewById(R.id.l_content);
			holder.line = (ImageView) convertView.findViewById(R.id.orange_line);
			holder.tv_unit = (TextView) convertView.findViewById(R.id.tv_unit);
			convertView.setTag(holder);
		}else
			holder = (ViewHolder) convertView.getTag();
		holder.tv_title.setText(mServicePackDetails.get(position).getXmmc());
		holder.tv_description.setText(mServicePackDetails.get(position).getFwms());
		holder.tv_unitPrice.setText(mServicePackDetails.get(position).getFwdj());
		holder.tv_usedCount.setText(mServicePackDetails.get(position).getYfwcs());
		// Remaining is getNfwcs minus getYfwcs, both parsed as integers, so "10" and "3" give 7.
		// An empty, null or non-numeric value throws NumberFormatException while binding, and a
		// used count above the total gives a negative number.
		holder.tv_residueCount.setText(
				(Integer.parseInt(mServicePackDetails.get(position)
						.getNfwcs())-Integer.parseInt(mServicePackDetails.get(position).getYfwcs()))+"");
		// Alternate orange and green styling by row
		if (position%2 == 0){
			// Even positions (0, 2, ...) use orange and odd ones use green. Both branches reset
			// the background, line image and text colours, because a recycled row keeps the
			// previous row's styling.
			holder.l_content.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_pack_orange_right));
			holder.line.setImageResource(R.drawable.orange_line_r);
			holder.tv_unit.setTextColor(mContext.getResources().getColor(R.color.package_orange));
			holder.tv_unitPrice.setTextColor(mContext.getResources().getColor(R.color.package_orange));
		}else{
			holder.l_content.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_pack_green_right));
			holder.line.setImageResource(R.drawable.g_line_r);
			holder.tv_unit.setTextColor(mContext.getResources().getColor(R.color.package_green));
			holder.tv_unitPrice.setTextColor(mContext.getResources().getColor(R.color.package_green));
		}
		return convertView;
	}

	/**
	 * Caches one row's child views and is stored as the row tag for reuse.
	 */
	class ViewHolder {
		LinearLayout l_content;
		TextView tv_title;
		TextView tv_unit;
		TextView tv_description;
		TextView tv_unitPrice;
		TextView tv_usedCount;
		TextView tv_residueCount;
		ImageView line;
	}

}
