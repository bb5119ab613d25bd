/*
 * Binds completed service pack records to list rows, one row per list element in order. getView
 * inflates a row once and caches its child views in a ViewHolder tag. It then fills in doctor
 * name, score, project, remaining count, date and price from the element at that position.
 */
package cn.syritra.dao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.syritra.R;
import cn.syritra.model.ServicePackComplete;
import cn.syritra.service.ImageLoaderService;

import java.util.List;

public class ServicePackCompleteListAdapter extends BaseAdapter {
	
	public final Context mContext;
	public final LayoutInflater mInflater;
	
	/**
	 * Held by reference, so the row count and contents follow this list.
	 */
	public final List<ServicePackComplete> mCompletedPacks;
	private final ImageLoaderService mImageLoaderService;

	public ServicePackCompleteListAdapter(Context context, List<ServicePackComplete> completedPacks,
			ImageLoaderService imageLoaderService) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mCompletedPacks = completedPacks;
		this.mImageLoaderService = imageLoaderService;
	}

	public int getCount() {
		return mCompletedPacks.size();
	}

	@Override
	public Object getItem(int position) {
		return mCompletedPacks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflating against parent without attaching picks up the parent's layout params. A
		// recycled row is expected to carry the ViewHolder tag set below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.service_pack_complete_item, parent, false);
			holder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
			holder.tv_week = (TextView) convertView.findViewById(R.id.tv_week);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
			holder.tv_project = (TextView) convertView.findViewById(R.id.tv_project);
			holder.tv_remaining = (TextView) convertView.findViewById(R.id.tv_remaining);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.hasEvaluated = (ImageView) convertView.findViewById(R.id.iv_evaluated);
			convertView.setTag(holder);
		}else
			holder = (ViewHolder) convertView.getTag();
		
		holder.tv_name.setText(mCompletedPacks.get(position).getDoctorName());
		holder.tv_score.setText(mCompletedPacks.get(position).getScore());
		holder.tv_project.setText(mCompletedPacks.get(position).getProject());
		// Wraps the remaining count in fixed text, e.g. a count of 3 shows as 剩余3次.
		holder.tv_remaining.setText("剩余"+mCompletedPacks.get(position).getRemaining()+"次");
		holder.tv_date.setText(mCompletedPacks.get(position).getDate());
		holder.tv_price.setText(mCompletedPacks.get(position).getPrice());
		return convertView;
	}

	/**
	 * Caches the views of one inflated row and is set as the row's tag, so recycled rows reuse it.
	 */
	class ViewHolder {
		TextView tv_day;
		TextView tv_week;
		TextView tv_name;
		TextView tv_score;
		TextView tv_project;
		TextView tv_remaining;
		TextView tv_date;
		TextView tv_price;
		ImageView hasEvaluated;
	}

}
