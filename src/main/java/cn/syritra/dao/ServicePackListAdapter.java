/*
 * Binds a list of ServicePack entries to list rows, each showing four text values from its entry
 * and a colour theme that alternates between orange and green by row position. getView inflates
 * service_pack_item only when no row is given for reuse, caches the row's child views in a
 * ViewHolder stored as its tag, and on every call rewrites the texts and the theme. Because of
 * that rewrite, a reused row never keeps the previous entry's values or colour.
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
import cn.syritra.model.ServicePack;
import cn.syritra.service.ImageLoaderService;

import java.util.List;

public class ServicePackListAdapter extends BaseAdapter {

	/**
	 * Held by reference rather than copied, so getCount and getItem read its current contents on
	 * every call.
	 */
	public final List<ServicePack> mServicePacks;
	public final Context mContext;
	public final LayoutInflater mInflater;
	private final ImageLoaderService mImageLoaderService;

	public ServicePackListAdapter(Context context, List<ServicePack> servicePacks, ImageLoaderService imageLoaderService) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mServicePacks = servicePacks;
		mImageLoaderService = imageLoaderService;
	}

	public int getCount() {
		return mServicePacks.size();
	}

	public Object getItem(int position) {
		return mServicePacks.get(position);
	}

	/**
	 * The row position doubles as the id, so an item's id changes when entries before it are
	 * inserted or removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// A null convertView means no row can be reused. The new row is inflated against parent
		// for its layout params but with attachToRoot false, since the list attaches the row
		// itself. Otherwise the holder saved by setTag is reused and no findViewById lookups run.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.service_pack_item, parent, false);

			mViewHolder.fwbmc = ((TextView) convertView.findViewById(R.id.tv_fwbmc));
			mViewHolder.fwsxrq = ((TextView) convertView.findViewById(R.id.tv_fwsxrq));
			mViewHolder.fwjzsj = ((TextView) convertView.findViewById(R.id.tv_fwjzsj));
			mViewHolder.fwbjg = ((TextView) convertView.findViewById(R.id.tv_price));
			mViewHolder.l_content = (LinearLayout) convertView.findViewById(R.id.l_content);
			mViewHolder.line = (ImageView) convertView.findViewById(R.id.orange_line);
			mViewHolder.tv_unit = (TextView) convertView.findViewById(R.id.tv_unit);
			mViewHolder.tv_validity = (TextView) convertView.findViewById(R.id.tv_validity);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder =(ViewHolder) convertView.getTag();
		}

		// Texts are set whether the row is new or reused, because a reused row still shows its
		// last entry.
		mViewHolder.fwbmc.setText(mServicePacks.get(position).getFwbmc());
		mViewHolder.fwsxrq.setText(mServicePacks.get(position).getFwsxrq());
		mViewHolder.fwjzsj.setText(mServicePacks.get(position).getFwjzrq());
		mViewHolder.fwbjg.setText(mServicePacks.get(position).getFwbjg());
		
		// Even positions get orange and odd ones green: position 0 is orange, 1 green, 2 orange.
		// Both branches set all five themed parts, so a row reused from the other parity is fully
		// recoloured.
		if (position % 2 == 0) {
			mViewHolder.l_content.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_pack_orange_left));
			mViewHolder.line.setImageResource(R.drawable.orange_line_l);
			mViewHolder.tv_unit.setTextColor(mContext.getResources().getColor(R.color.package_orange));
			mViewHolder.tv_validity.setTextColor(mContext.getResources().getColor(R.color.package_orange));
			mViewHolder.fwbjg.setTextColor(mContext.getResources().getColor(R.color.package_orange));
		} else {
			mViewHolder.l_content.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_pack_green_left));
			mViewHolder.line.setImageResource(R.drawable.g_line_l);
			mViewHolder.tv_unit.setTextColor(mContext.getResources().getColor(R.color.package_green));
			mViewHolder.tv_validity.setTextColor(mContext.getResources().getColor(R.color.package_green));
			mViewHolder.fwbjg.setTextColor(mContext.getResources().getColor(R.color.package_green));
		}
		return convertView;
	}
	
	/**
	 * Caches the child views of one inflated row, which is stored as that row's tag so later
	 * getView calls skip the lookups.
	 */
	class ViewHolder {
		TextView fwbmc;
		TextView fwsxrq;
		TextView fwjzsj;
		TextView fwbjg;
		LinearLayout l_content;
		ImageView line;
		TextView tv_unit;
		TextView tv_validity;
	}
}
