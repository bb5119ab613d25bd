/*
 * Adapter that shows family members with avatar, name and sex, grouped under letter headers. A
 * header shows on a row only when that row is the first in the list whose sort letter starts with
 * the same upper-cased character. This assumes mPersons is already ordered by sort letter. Avatar
 * URLs are built from the client's base URL and each person's photo path.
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
import cn.syritra.http.IHealthClient;
import cn.syritra.model.PersonalInfo;
import cn.syritra.service.ImageLoaderService;

import java.util.List;

public class FamilyAdapter extends BaseAdapter {

    private final List<PersonalInfo> mPersons;
    private final LayoutInflater mInflater;
    private final Context mContext;
    private final ImageLoaderService mImageLoaderService;

    public FamilyAdapter(Context context, List<PersonalInfo> persons, ImageLoaderService imageLoaderService) {
        mContext = context;
        this.mPersons = persons;
        mImageLoaderService = imageLoaderService;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mPersons.size();
    }

    @Override
    public PersonalInfo getItem(int position) {
        return mPersons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup arg2) {
        Holder_ mHolder_ ;
        // A view without a Holder_ tag is treated as new and inflated again rather than reused.
        if(view == null || view.getTag() == null) {
            mHolder_ = new Holder_();
            view = mInflater.inflate(R.layout.family_item, null);
            mHolder_.mImageView = (ImageView) view.findViewById(R.id.family_item_avatar);
            mHolder_.userNameTV = (TextView) view.findViewById(R.id.family_item_user_name);
            mHolder_.sexTV = (TextView) view.findViewById(R.id.family_item_sex);
            mHolder_.letterTV = (TextView) view.findViewById(R.id.family_item_catalog);
            view.setTag(mHolder_);
        } else {
            mHolder_ = (Holder_)view.getTag();
        }
        // Binding is kept in setData, so the header logic runs for both new and recycled rows.
        setData(mHolder_, position);
        return view;
    }

    /**
     * Fills the row, then shows or hides the letter header. Every row sets the header's
     * visibility, so a recycled row never keeps a header from an earlier position.
     */
    private void setData(Holder_ mHolder_, int position){
        getImageView(mHolder_.mImageView, position);
        mHolder_.userNameTV.setText(getItem(position).getName());
        mHolder_.sexTV.setText(getItem(position).getSex());
        // 获取汉语拼音首字母
        int section = getSectionForPosition(position);
        // 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
        if (position == getPositionForSection(section)) {
            // The header shows the full sort-letter string, not only its first character.
            mHolder_.letterTV.setVisibility(View.VISIBLE);
            mHolder_.letterTV.setText(mPersons.get(position).getSortLetters());
        } else {
            // GONE rather than INVISIBLE, so rows that are not the first in their group take no
            // header space.
            mHolder_.letterTV.setVisibility(View.GONE);
        }
    }

    private void getImageView(ImageView iv, int position) {
        StringBuffer mBuffer = new StringBuffer();
        // Backslashes in the photo path become slashes; for example, a\b.jpg gives
        // .../upload/avatar/a/b.jpg. A missing photo path shows the default avatar.
        String photoPath = mPersons.get(position).getPhotoPath();
        mBuffer.append(IHealthClient.getBaseUrlWithoutMobileapi())
                .append("upload/avatar/")
                .append(photoPath == null ? "" : photoPath.replace("\\", "/"));
        // With a null photo path, a null URL is passed, so the loader falls back to the default
        // avatar instead of loading the bare upload folder.
        String imgUrl = photoPath == null ? null : mBuffer.toString();
        mImageLoaderService.displayImage(imgUrl, iv,
                mImageLoaderService.defaultDisplayImageOptionsBuilder(R.drawable.avatar), null);
    }

    private static class Holder_ {
        ImageView mImageView;
        TextView userNameTV;
        TextView sexTV;
        TextView letterTV;
    }

    /**
     * Returns the char code of the first sort letter, upper-cased; for example, 'b' gives 66. Sort
     * letters must be non-empty.
     */
    public int getSectionForPosition(int position) {
        return mPersons.get(position).getSortLetters().toUpperCase().charAt(0);
    }

    /**
     * Returns the index of the first person whose upper-cased first sort letter equals section, or
     * -1 if there is none. With letters A, A, B: 'A' gives 0 and 'B' gives 2. The scan is linear,
     * so binding every row costs time in proportion to the list size.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = mPersons.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;

    }
}
