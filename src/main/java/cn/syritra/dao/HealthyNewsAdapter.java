/*
 * Fills each row of a news list with a rounded image, a title, a summary and a creation time.
 * getView reuses a tagged recycled row or inflates one, caches its views in a Holder_ and sets the
 * image's corner radius once. setData then binds the text and time and calls getImageView, which
 * builds the image URL from the client's base address and hands it to ImageLoaderService. getItem
 * returns the position number itself.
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
import cn.syritra.http.IHealthClient;
import cn.syritra.model.HealthyNews;
import cn.syritra.service.ImageLoaderService;
import cn.syritra.util.DateUtils;
import cn.syritra.view.RoundImageView;

import java.util.List;

import org.joda.time.DateTime;

@SuppressLint("HandlerLeak")
public class HealthyNewsAdapter extends BaseAdapter {
    private final Context mContext;
    private final LayoutInflater mInflater;
    private final List<HealthyNews> mHealthyNews;
    private final ImageLoaderService mImageLoaderService;

    /**
     * 构造适配器函数
     * @param context 传递进来的上下文
     * @param mHealthyNews 要显示的数据
     */
    public HealthyNewsAdapter(Context context, List<HealthyNews> mHealthyNews, ImageLoaderService imageLoaderService) {
        this.mContext = context;
        this.mHealthyNews = mHealthyNews;
        this.mInflater = LayoutInflater.from(mContext);
        this.mImageLoaderService = imageLoaderService;
    }

    @Override
    public int getCount() {
        return mHealthyNews.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder_ mHolder_;
        // A view without a tag is handled like a missing view, and a new row is inflated.
        if (convertView != null && convertView.getTag() != null) {
            mHolder_ = (Holder_) convertView.getTag();
        } else {
            mHolder_ = new Holder_();
            convertView = mInflater.inflate(R.layout.healthy_consultation_item, null);
            mHolder_.mImageView = (RoundImageView) convertView.findViewById(R.id.healthy_consultation_img);
            // The radius is set only when a row is inflated; recycled rows keep the radius from
            // their first setup.
            mHolder_.mImageView.setRectRadius(10.0f);
            mHolder_.titleTV = (TextView)convertView.findViewById(R.id.healthy_consultation_title);
            mHolder_.summaryTV = (TextView)convertView.findViewById(R.id.healthy_consultation_introduction);
            mHolder_.createTimeTV = (TextView)convertView.findViewById(R.id.healthy_consultation_createtime);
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
        getImageView(holder_.mImageView, position);
        holder_.titleTV.setText(mHealthyNews.get(position).getTitle());
        holder_.summaryTV.setText(mHealthyNews.get(position).getSummary());
        // createTime is epoch milliseconds. It is wrapped in a Joda DateTime and turned into a
        // java.util.Date for DateUtils.formatDate, which gets the month-day hour:minute pattern.
        long createTime = mHealthyNews.get(position).getCreateTime();
        DateTime datetime = new DateTime(createTime);
        holder_.createTimeTV.setText(DateUtils.formatDate(datetime.toDate(), "MM-dd HH:mm"));
    }

    /**
     * 根据位置加载每个item的图片
     * @param imageView 显示图片的imageView
     * @param position 位置
     */
    private void getImageView(ImageView imageView, int position) {
        String url;
        // The URL is the base address without the mobile API path, then "upload/newsImg/", then
        // the item's image path; for an image path "a.jpg" the URL ends in "upload/newsImg/a.jpg".
        url = IHealthClient.getBaseUrlWithoutMobileapi() + "upload/newsImg/" + mHealthyNews.get(position).getImagePath();
        // Display options are built from the news_default drawable, and null is passed as the last
        // argument. The same ImageView is handed to the loader again each time its row is reused.
        mImageLoaderService.displayImage(url, imageView, mImageLoaderService.defaultDisplayImageOptionsBuilder(R.drawable.news_default),null);
    }

    /**
     * 用来复用view里面的每个控件
     */
    private static class Holder_ {
        /**
         * Caches the four child views of one row so that rebinding needs no lookups.
         */
        TextView titleTV;
        RoundImageView mImageView;
        TextView summaryTV;
        TextView createTimeTV;
    }
}
