/*
 * Binds a list of Motion records to list rows in reverse order, so row 0 shows the last element,
 * and lets the user upload records that are not yet sent. getView reuses a tagged row holder.
 * setData then fills in the type icon, distance, duration, calories, time, an over-speed marker
 * and the upload state, and uploadNotUploadData wires the upload icon. A click reads pending
 * records from GPSMainDAO and posts them through the application's MotionService. On success it
 * marks the matching group of in-memory motions as uploaded and refreshes the list. The adapter
 * holds the caller's list by reference and changes its elements in place.
 */
package cn.syritra.dao;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.syritra.R;
import cn.syritra.controller.IHealthActivity;
import cn.syritra.gps.SportsType;
import cn.syritra.model.Motion;
import cn.syritra.service.MotionService;
import cn.syritra.util.ActivityUtil;
import cn.syritra.util.DateUtils;
import cn.syritra.util.LoadingUtil;
import cn.syritra.util.NetworkUtils;
import cn.syritra.util.PromptUtil;

import com.alibaba.fastjson.JSONArray;

import java.util.Date;
import java.util.List;

public class MotionAdapter extends BaseAdapter {
    /**
     * Read on every bind, so changes to this list show up once notifyDataSetChanged is called.
     */
    private final List<Motion> mMotions;
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private final MotionService mMotionService;

    public MotionAdapter(List<Motion> motions, Context context) {
        this.mMotions = motions;
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        // The context is cast to Activity to reach the application object, so the adapter must be
        // built with an Activity context; any other Context fails here with ClassCastException.
        this.mMotionService = ActivityUtil.getApplication((Activity) mContext).getMotionService();
    }

    @Override
    public int getCount() {
        return mMotions.size();
    }

    @Override
    public Object getItem(int position) {
        // Mirrors the index so the list shows in reverse: with 5 motions, position 0 returns
        // element 4 and position 4 returns element 0.
        return mMotions.get(getCount() - 1 - position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the element's index in mMotions, not the row position.
        return getCount() - 1 - position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder_ holder;
        // A recycled row is reused only if it carries a holder tag; otherwise a fresh row is
        // inflated and its child views are looked up once.
        if (convertView != null && convertView.getTag() != null) {
            holder = (Holder_) convertView.getTag();
        } else {
            holder = new Holder_();
            convertView = mLayoutInflater.inflate(R.layout.motion_list_item, null);
            holder.motionTypeIV = (ImageView) convertView
                    .findViewById(R.id.motion_type_iv);
            holder.motionDistanceTV = (TextView) convertView
                    .findViewById(R.id.motion_distance_tv);
            holder.motionDurationTV = (TextView) convertView
                    .findViewById(R.id.motion_duration_tv);
            holder.motionCaloriesTV = (TextView) convertView
                    .findViewById(R.id.motion_calories_tv);
            holder.motionTimeTV = (TextView) convertView
                    .findViewById(R.id.motion_time_tv);
            holder.motionIsUpLoadTV = (TextView) convertView
                    .findViewById(R.id.motion_isupload_tv);
            holder.motionUpLoadIV = (ImageView) convertView
                    .findViewById(R.id.motion_upload_iv);
            holder.overspeedView = (ImageView) convertView
                    .findViewById(R.id.motion_item_overspeed);
            convertView.setTag(holder);
            holder.motionUpLoadIV.setTag(position);
        }
        // Both helpers get the mirrored index into mMotions, not the row position. The click
        // listener is rebound on every call, so a recycled row uploads for the motion it now
        // shows.
        setData(holder, mMotions.size() - 1 - position);
        uploadNotUploadData(holder, mMotions.size() - 1 - position);
        return convertView;
    }
    private void setData(Holder_ holder, final int position) {
        holder.motionTypeIV.setImageResource(getMotionTypeImageResource(mMotions.get(position).getSportsType()));
        holder.motionDurationTV.setText(mMotions.get(position).getDuration() + "");
        // Round-trips calories through Float so the text takes float form, e.g. a value of 12
        // shows as 12.0.
        holder.motionCaloriesTV.setText(Float.valueOf(mMotions.get(position).getCalories() + "") + "");
        holder.motionTimeTV.setText(mMotions.get(position).getTime());
        // Wrist records replace the time text just set with their start timestamp, formatted as
        // month and day.
        if(mMotions.get(position).getSportsType() == SportsType.Wrist){
            holder.motionTimeTV.setText(DateUtils.formatDate(new Date(mMotions.get(position).getStartTime()), "MM月dd日"));
        }
        holder.motionDistanceTV.setText(mMotions.get(position).getDistance() + "");
        // Speed limits per sport type, as distance per duration unit
        boolean isOverSpeed = false;
        // Each ratio is distance divided by the parsed duration string, and the limits are
        // inclusive: distance 3.0 over duration "4" gives 0.75 and flags a Ride. A duration of "0"
        // yields Infinity, which is flagged, or NaN when distance is also 0, which is not. A
        // non-numeric duration throws NumberFormatException. Wrist and other types are never
        // flagged.
        if (mMotions.get(position).getSportsType() == SportsType.Ride) {
            isOverSpeed = mMotions.get(position).getDistance() / Float.parseFloat(mMotions.get(position).getDuration()) >= 0.75;
        } else if (mMotions.get(position).getSportsType() == SportsType.Walk) {
            isOverSpeed = mMotions.get(position).getDistance() / Float.parseFloat(mMotions.get(position).getDuration()) >= 0.13333333333333333;
        } else if (mMotions.get(position).getSportsType() == SportsType.Run) {
            isOverSpeed = mMotions.get(position).getDistance() / Float.parseFloat(mMotions.get(position).getDuration()) >= 0.25;
        }
        holder.overspeedView.setVisibility(isOverSpeed ? View.VISIBLE : View.GONE);
        // Only an upload flag of exactly 1 counts as uploaded; any other value shows the warning
        // text and the upload icon.
        boolean isUpLoad = mMotions.get(position).getIsUpLoad() == 1;
        holder.motionIsUpLoadTV.setText(isUpLoad ? "" : "！未上传");
        holder.motionUpLoadIV.setVisibility(isUpLoad ? View.INVISIBLE : View.VISIBLE);
    }
    
    private void uploadNotUploadData(Holder_ holder, final int position) {
        holder.motionUpLoadIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// When offline, nothing happens beyond the tip that the connectivity check shows.
            	if(NetworkUtils.isConnectWithTip(mContext, "请链接网络")){
            		final GPSMainDAO gpsMainDAO = new GPSMainDAO(mContext.getApplicationContext());
                    String notUploadData = "";
                    // The clicked row's type picks which pending set is sent: wrist records for a
                    // wrist row, phone-recorded sports for every other type.
                    if(mMotions.get(position).getSportsType() == SportsType.Wrist){
                        notUploadData = JSONArray.toJSONString(gpsMainDAO.getWristDataNotUpLoad());

                    }else{
                        notUploadData = JSONArray.toJSONString(gpsMainDAO.getPhoneSportsDataNotUpLoad());

                    }
                    // An empty JSON array means nothing is pending, so no loading dialog is shown
                    // and no request is made.
                    if(!notUploadData.equals("[]")){
                        LoadingUtil.show(mContext);
                        mMotionService.tryPostMotionData(notUploadData, mMotions.get(position).getSportsType(),
                                new ResponseHandler() {
                                    @Override
                                    public void onRequestSucceeded(Object data) {
                                        LoadingUtil.dismiss();
                                        // Marks the stored records of that type as uploaded, then
                                        // mirrors the change in memory. A wrist upload flags every
                                        // wrist motion, and any other upload flags every non-wrist
                                        // motion, matching the set that was sent.
                                        gpsMainDAO.UpdateIsUpLoad(1, mMotions.get(position).getSportsType());
                                        if(mMotions.get(position).getSportsType() == SportsType.Wrist){
                                            for(Motion motion : mMotions){
                                                if(motion.getSportsType() == SportsType.Wrist){
                                                    motion.setIsUpLoad(1);
                                                }
                                            }
                                        }else{
                                            for(Motion motion : mMotions){
                                                if(motion.getSportsType() != SportsType.Wrist){
                                                    motion.setIsUpLoad(1);
                                                }
                                            }
                                        }

                                        MotionAdapter.this.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onRequestFailed(Object data) {
                                        LoadingUtil.dismiss();
                                        try {
                                            // Failure data is expected to be an Integer status,
                                            // and non-negative codes go to onLoginError, which
                                            // logs out on 401. Non-Integer data fails the cast and
                                            // is shown as a prompt instead.
                                            if((Integer)data > -1){
                                                super.onLoginError(IHealthActivity.INSTANCE, data);
                                            }
                                        }catch (Exception e){
                                            PromptUtil.show(IHealthActivity.INSTANCE, data.toString());
                                        }

                                    }
                                });
                    }
            		
            	}
            }
        });
    }

    /**
     * Caches the child views of one row so that recycled rows skip findViewById.
     */
    private static class Holder_ {
        ImageView motionTypeIV;
        TextView motionDistanceTV;
        TextView motionDurationTV;
        TextView motionCaloriesTV;
        TextView motionTimeTV;
        TextView motionIsUpLoadTV;
        ImageView motionUpLoadIV;
        ImageView overspeedView;
    }

    /**
     * Walk, Run, Ride and Wrist map to their icons; any other type, including null, maps to 0.
     */
    private int getMotionTypeImageResource(SportsType motionType) {
        return motionType == SportsType.Walk ? R.drawable.new_plan_walk :
                motionType == SportsType.Run ? R.drawable.new_plan_run :
                        motionType == SportsType.Ride ? R.drawable.new_plan_ride :
                        		motionType == SportsType.Wrist ? R.drawable.ic_codoon_znwb_h : 0;
    }

    /**
     * Sets the flag only on the in-memory motions, not in storage, then redraws.
     */
    public void setAllMotionsUploaded() {
        for(Motion motion : mMotions){
            motion.setIsUpLoad(1);
        }
        notifyDataSetChanged();
    }
}
