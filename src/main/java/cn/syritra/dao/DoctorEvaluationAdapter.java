/*
 * Adapter that shows doctor evaluation items as rows with a name, date, avatar and a coloured type
 * label. Tapping the evaluation text opens a rating dialog. The dialog writes the chosen rating
 * into the shared score field, which every row's dialog shares.
 */
package cn.syritra.dao;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.syritra.R;
import cn.syritra.model.DoctorEvaluationItem;
import cn.syritra.service.ImageLoaderService;

import java.util.List;

public class DoctorEvaluationAdapter extends BaseAdapter {
    /**
     * 数据
     */
    public final List<DoctorEvaluationItem> doctorEvaluationList;
    public final LayoutInflater mInflater;
    public final Context mContext;
    public final ImageLoaderService mImageLoaderService;
	/**
	 * Last rating picked in any dialog this adapter opened, as text such as "4.0". It is null
	 * until a rating changes, and closing a dialog does not clear it.
	 */
	String score;

    public DoctorEvaluationAdapter(Context context,
                                   List<DoctorEvaluationItem> doctorEvaluationItemList, ImageLoaderService imageLoaderService) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        doctorEvaluationList = doctorEvaluationItemList;
        mImageLoaderService = imageLoaderService;
    }

    @Override
    public int getCount() {
        return doctorEvaluationList.size();
    }


    @Override
    public Object getItem(int position) {
        return doctorEvaluationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycling relies on every convertView having come from this method, so its tag is always
        // a ViewHolder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.doctor_evaluation_item, parent, false);
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.uName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.date = (TextView) convertView.findViewById(R.id.tv_time);
            holder.details = (ImageView) convertView.findViewById(R.id.iv_details);
            holder.evaluation = (TextView) convertView.findViewById(R.id.tv_evaluation);
            holder.sign = (TextView) convertView.findViewById(R.id.iv_sign);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.uName.setText(doctorEvaluationList.get(position).getDoctorName());
        holder.date.setText(doctorEvaluationList.get(position).getDatetime());
        // The avatar is loaded through the image service, with R.drawable.avatar as the default
        // image in the display options.
        mImageLoaderService.displayImage(doctorEvaluationList.get(position).getAvatar(), holder.avatar,
                mImageLoaderService.defaultDisplayImageOptionsBuilder(R.drawable.avatar), null);
        holder.sign.setText(doctorEvaluationList.get(position).getItemType());
        // Color.parseColor throws IllegalArgumentException on text it cannot parse, so
        // getItemColor must give a form such as "#RRGGBB" or a known colour name.
        holder.sign.setBackgroundColor(Color.parseColor(doctorEvaluationList.get(position).getItemColor()));

        holder.details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // A new listener is attached on every bind, replacing the one from the row's previous
        // position. Each tap opens its own dialog.
        holder.evaluation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
        return convertView;
    }

    /**
     * Builds a rating dialog with a custom layout. Its title follows the RatingBar value, and
     * either button only dismisses it.
     */
    private void showDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        // The window content is replaced only after show(). The findViewById calls below search
        // that replaced layout.
        dialog.show();
        Window win = dialog.getWindow();
        win.setContentView(R.layout.dialog_evaluation);
        final TextView tv_title = (TextView) win.findViewById(R.id.tv_title);
        final RatingBar rBar = (RatingBar) win.findViewById(R.id.ratingbar);
        Button close = (Button) win.findViewById(R.id.bt_close);
        Button bt_sure = (Button) win.findViewById(R.id.bt_sure);
        rBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float v,
                                        boolean b) {
                // The value is stored as float text, and the title picks the first band whose
                // upper bound holds it. For example, 3.5 gives "3.5" and "好" (≤4), and 0 falls in
                // the first band, "很差".
                score = rBar.getRating() + "";
                if (rBar.getRating() <= 1) {
                    tv_title.setText("很差");
                } else if (rBar.getRating() <= 2) {
                    tv_title.setText("差");
                } else if (rBar.getRating() <= 3) {
                    tv_title.setText("一般");
                } else if (rBar.getRating() <= 4) {
                    tv_title.setText("好");
                } else if (rBar.getRating() <= 5) {
                    tv_title.setText("很好");
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        // The confirm button does the same as close. The chosen score is left only in the score
        // field.
        bt_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Caches the row's views so that rebinding skips findViewById. It is an inner class rather
     * than a static one, so each instance holds a reference to the adapter.
     */
    class ViewHolder {
        ImageView avatar ;
        TextView uName;
        TextView date;
        TextView sign;
        ImageView details;
        TextView evaluation;
    }
}
