/*
 * Lists family members with avatar, name and group name, and shows a letter header above the first
 * member whose sort letters begin with a given uppercase character. getView inflates a row or
 * reuses one that carries a Holder_ tag, and setData then fills it. setData loads the avatar
 * through the image loader and sets the two texts. It then shows the header only when the row
 * position equals getPositionForSection(getSectionForPosition(position)). Members sharing a first
 * letter appear under one header only when they sit next to each other in the list.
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
import cn.syritra.model.FamilyPersonalInfo;
import cn.syritra.service.ImageLoaderService;

import java.util.List;

/**
 * 切换存档：将家庭成员和对应的家庭组别名称显示在列表中。
 */
public class SwicthFamilyPersonAdapter extends BaseAdapter {

	private final List<FamilyPersonalInfo> mFamilyPersons;

	private final LayoutInflater mInflater;
	private final Context mContext;
	private final ImageLoaderService mImageLoaderService;

	public SwicthFamilyPersonAdapter(Context context, List<FamilyPersonalInfo> familyPersons, ImageLoaderService imageLoaderService) {
		mContext = context;
		mFamilyPersons = familyPersons;
		mImageLoaderService = imageLoaderService;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mFamilyPersons.size();
	}

	@Override
	public FamilyPersonalInfo getItem(int position) {
		return mFamilyPersons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder_ mHolder_ = null;
		// A reused view without a tag is rebuilt too, so the cast below only runs on a view whose
		// tag is non-null.
		if (convertView == null || convertView.getTag() == null) {
			mHolder_ = new Holder_();
			convertView = mInflater.inflate(R.layout.swicth_family_person_item, null);
			mHolder_.mImageView = (ImageView) convertView.findViewById(R.id.switch_family_person_item_avatar);
			mHolder_.userNameTV = (TextView) convertView.findViewById(R.id.switch_family_person_item_user_name);
			mHolder_.familyNameTV = (TextView) convertView.findViewById(R.id.switch_family_person_item_family_name);
			mHolder_.letterTV = (TextView) convertView.findViewById(R.id.switch_family_person_item_catalog);
			convertView.setTag(mHolder_);

		} else {
			mHolder_ = (Holder_) convertView.getTag();
		}
		setData(mHolder_, position);
		return convertView;
	}

	/**
	 * 把数据填充到控件中，并将相同首字母的item合并。 根据positon获取Section，如果不是该分组首次出现的位置则隐藏TextView。
	 */
	private void setData(Holder_ holder_, int position) {

		getImageView(holder_.mImageView, position);
		holder_.userNameTV.setText(getItem(position).getName());
		holder_.familyNameTV.setText(getItem(position).getGroupName());

		// 根据position获取分类的首字母的Char ascii值
		int section = getSectionForPosition(position);
		// 如果当前位置等于该分组首次出现的位置
		if (position == getPositionForSection(section)) {
			// With sort letters "a", "A", "b" at positions 0 to 2, position 1 gives section 'A' =
			// 65, whose first match is 0, so its header is hidden. Position 2 gives 66, first
			// found at 2, so its header shows "b", the sort letters as stored rather than
			// uppercased.
			holder_.letterTV.setVisibility(View.VISIBLE);
			holder_.letterTV.setText(mFamilyPersons.get(position).getSortLetters());
		} else {
			// GONE rather than INVISIBLE, so grouped rows take no header space. It must be set
			// every time because a reused row may still have its header visible.
			holder_.letterTV.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取头像的url并展示图片。
	 */
	private void getImageView(ImageView imageView, int position) {
		// Backslashes become forward slashes so Windows-style paths load as URLs; a null photo
		// path shows the default avatar.
		String imgUrl = mFamilyPersons.get(position).getPhotoPath();
		if (imgUrl != null) {
			imgUrl = imgUrl.replace("\\", "/");
		}

		mImageLoaderService.displayImage(imgUrl, imageView, mImageLoaderService.defaultDisplayImageOptionsBuilder(R.drawable.avatar), null);
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// Precondition: the entry's sort letters are non-null and non-empty, or toUpperCase or
		// charAt throws. For example, "b" becomes 'B', returned as 66.
		return (int) mFamilyPersons.get(position).getSortLetters().toUpperCase().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// Scans from the start on every call, so each row costs a pass over the list, and the
		// first match wins. Every entry before the match needs non-empty sort letters. It returns
		// -1 when nothing matches, which setData treats as no header because positions are never
		// negative.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = mFamilyPersons.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Static, so holders keep no reference to the adapter; one is stored as each row's tag.
	 */
	private static class Holder_ {

		ImageView mImageView;
		TextView userNameTV;
		TextView familyNameTV;
		TextView letterTV;

	}

}
