/*
 * Shows one day's motion records. onCreate fixes the day from the "dateTime" argument and looks up
 * the motion and social services. Once the views are bound, init builds a full-width dialog
 * holding a ray menu of walk, run and ride items. It then loads the day's records and sums them
 * into step, calorie and distance totals, which feed the list adapter, the summary text views and
 * a progress ring animated on a worker thread. Starting a motion checks GPS first, and a matching
 * activity result reloads the whole page; sharing builds its text and link from JSON returned by
 * the motion service.
 */
package cn.syritra.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.syritra.R;
import cn.syritra.dao.MotionAdapter;
import cn.syritra.gps.SportsType;
import cn.syritra.http.IHealthClient;
import cn.syritra.log.Logger;
import cn.syritra.model.Motion;
import cn.syritra.service.MotionService;
import cn.syritra.service.SocialService;
import cn.syritra.util.AbstractResponseHandler;
import cn.syritra.util.ActivityUtil;
import cn.syritra.util.DateUtils;
import cn.syritra.util.LoadingUtil;
import cn.syritra.util.MathUtil;
import cn.syritra.util.NetworkUtils;
import cn.syritra.util.PromptUtil;
import cn.syritra.view.ProgressView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.capricorn.RayMenu;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.media.UMImage;

import java.util.List;
import java.util.Set;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

/**
 * 当日运动记录
 */

@EFragment(R.layout.motion_pageview)
public class DayMotionFragment extends Fragment {

    private static final Logger LOGGER = Logger.getLogger(DayMotionFragment.class);
    /**
     * Index order matters: initSatelliteMenu maps index 0, 1 and 2 to walk, run and ride in its
     * switch, so reordering these drawables without the cases would launch the wrong sports type.
     */
    private static final int[] ITEM_DRAWABLES = {R.drawable.motion_walk, R.drawable.motion_run, R.drawable.motion_ride};

    /**
     * Step goal for a full ring, kept as a double so the progress division in getMotionList is
     * done in floating point, e.g. 4321 steps give 432100 / 10000.0 = 43.21, truncated to 43.
     */
    private static final double MAX_STEP = 10000;
    /**
     * Threshold and divisor for the calorie text: totals above it are shown divided by it, e.g.
     * 25000 becomes "2.5", while 10000 or less is shown as is.
     */
    private static final int BASE_KCALORIS = 10000;

    /**
     * Ring target in percent, set by getMotionList; -1 marks a day with no records so
     * runCircleProgress draws nothing, and values above 100 are capped by that loop.
     */
    private int mFinish;

    @ViewById(R.id.circle_image_bg)
    protected ProgressView mRoundView;

    private MotionService mMotionService;
    private SocialService mSocialService;

    private List<Motion> mMotions;
    private MotionAdapter mAdapter;
    private DateTime mDateTime;

    /**
     * Defaults to the last loaded record when the day has any and follows list clicks afterwards;
     * a reload that finds no records leaves the old value in place.
     */
    private Motion selectedMotion;
    @ViewById(R.id.pageview_circle_big_tv)
    protected TextView mFinishView;

    @ViewById(R.id.pageview_calories_value)
    protected TextView mCaloriesView;

    @ViewById(R.id.pageview_distances_value)
    protected TextView mDistancesView;

    @ViewById(R.id.motion_list)
    protected ListView mMotionListView;

    @ViewById(R.id.pageview_start_motion_btn)
    protected ImageView startMotionView;

    @ViewById(R.id.motion_share)
    protected ImageView shareView;

    @ViewById(R.id.motion_pagerview_scroll)
    protected PullToRefreshScrollView mRefreshScrollView;

    /**
     * Day totals are reset to zero on every getMotionList call, so reloading after a saved motion
     * does not count the old records twice.
     */
    private float mTotalCalories;
    private float mTotalDistances;
    private int mTotalStep;
    private ScrollView mScrollView;

    @ViewById(R.id.motion_header)
    protected RelativeLayout motionHeader;

    /**
     * Built once when the class loads; it ends with "?" so setSharedContent can append "data="
     * directly.
     */
    private static final String APP_SHARE_URL = IHealthClient.getPersonalBaseUrl() + "newMotionShare.do?";

    public RayMenu mRayMenu;
    public RelativeLayout mRayMenulayout;
    public Dialog mRayMenudialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LOGGER.method("onCreate").debug("runed");
        super.onCreate(savedInstanceState);

        // Requires a "dateTime" long in the arguments, taken as milliseconds by DateTime(long);
        // the resulting day drives both loading and sharing.
        mDateTime = new DateTime(getArguments().getLong("dateTime"));
        mMotionService = ActivityUtil.getApplication(getActivity()).getMotionService();
        mSocialService = ActivityUtil.getApplication(getActivity()).getSocialService(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same page name is passed to onPageEnd in onPause, so the start and end calls pair
        // up.
        MobclickAgent.onPageStart("我的运动");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("我的运动");
    }

    @AfterViews
    protected void init() {
        // The inner ScrollView is kept so a list click can scroll the page back to its top.
        mScrollView = mRefreshScrollView.getRefreshableView();
        mRayMenulayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.motion_dialog, null);
        mRayMenu = (RayMenu) mRayMenulayout.findViewById(R.id.ray_menu);

        mRayMenudialog = new Dialog(getActivity(), R.style.Dialog_Fullscreen);
        mRayMenudialog.setContentView(mRayMenulayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        WindowManager.LayoutParams lp = mRayMenudialog.getWindow().getAttributes();
        // The window is widened to the screen width so the layout, whose clicks close the dialog,
        // spans the full width.
        lp.width = ActivityUtil.getScreenWidth(getActivity());

        mRayMenudialog.getWindow().setAttributes(lp);
        mRayMenudialog.setCanceledOnTouchOutside(true);
        mRayMenudialog.setCancelable(true);

        mRayMenudialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back collapses the menu items before dismissing; returning false leaves the key
                // unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mRayMenu.stopItem();
                    mRayMenudialog.dismiss();
                }
                return false;
            }
        });

        initSatelliteMenu();

        // A tap on the layout background closes the menu the same way as Back.
        mRayMenulayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRayMenu.stopItem();
                mRayMenudialog.dismiss();
            }
        });

        //首页加载当天的运动历史
        getMotionList();
        //当天没有运动记录，不显示分享按钮
        if(mMotions.isEmpty()){
            // getMotionList must run first, since mMotions is null until it returns; here the
            // button is only hidden, while onActivityResult can also show it again.
            shareView.setVisibility(View.GONE);
        }
        // The adapter takes the freshly loaded list, then bindViewData fills the summary and
        // starts the ring from the new totals.
        setListViewData();
        bindViewData();
    }


    @ItemClick(R.id.motion_list)
    protected void onMotionItemClicked(int position){
        //listview的数据跟实际显示刚好相反
        selectedMotion = mMotions.get(mMotions.size() - 1 - position);
        // With five records, position 0 maps to index 4, the one selected by default after
        // loading.
        mScrollView.smoothScrollTo(0, 0);
    }
    /**
     * 将运动列表加载至ListView
     */
    private void setListViewData(){
        // A new adapter is created on each load, so refresh() only affects the adapter from the
        // latest load.
        mAdapter = new MotionAdapter(mMotions, getActivity());
        mMotionListView.setAdapter(mAdapter);
    }

    /**
     * 获取当天的历史活动记录,
     */
    private void getMotionList(){
        mTotalDistances = 0f;
        mTotalCalories = 0f;
        mTotalStep = 0;
        // The loop below sums every record, and the last element is the one selected by default.
        mMotions = mMotionService.getMotionDataByDay(mDateTime);

        for(Motion motion : mMotions){
            mTotalCalories += motion.getCalories();
            mTotalDistances += motion.getDistance();
            mTotalStep += motion.getStep();
        }
        //默认显示最新的运动信息
        if (mMotions.size() != 0) {
            selectedMotion = mMotions.get(mMotions.size() - 1);
            //运动完成进度
            mFinish = (int) (mTotalStep * 100 / MAX_STEP);
        } else {
            // -1 rather than 0 so an empty day skips the ring animation entirely; a day with
            // records but zero steps still gets 0 and one call.
            mFinish = -1;
        }
        // Rounded once after summing, with 2 passed to MathUtil.round, before bindViewData shows
        // it.
        mTotalDistances = MathUtil.round(mTotalDistances, 2);
    }

    /**
     * 显示摘要信息
     */
    private void bindViewData(){
    	// The label shows only for a day without records; it is hidden again once one is saved.
    	mFinishView.setVisibility(mMotions.isEmpty() ? View.VISIBLE : View.GONE);
    	
        mDistancesView.setText("" + mTotalDistances);
        if(mTotalCalories > BASE_KCALORIS)
        {
            mCaloriesView.setText("" + mTotalCalories/BASE_KCALORIS);
        }
        else
        {
            mCaloriesView.setText("" + mTotalCalories);
        }

        // Started last, after the text views are set, so the ring animates toward the mFinish just
        // computed.
        runCircleProgress();
    }
    /**
     * Returns true only when the GPS provider is already enabled; otherwise it shows the prompt
     * and returns false at once, without waiting for the user's choice, so startMotion stops and
     * the user must tap start again after turning GPS on.
     */
    private boolean initGPS(){
        boolean isSuccess=false;
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // 判断GPS模块是否开启，如果没有则提示开启
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            AlertDialog.Builder dialog=new AlertDialog.Builder(getActivity());
            dialog.setMessage("打开GPS，健康即墨才能准确记录你的运动轨迹，是否打开？");
            dialog.setPositiveButton("确定",new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // Request code 0 is not handled by onActivityResult, which only reacts to
                    // REQUEST_NEW_MOTION, so returning from settings neither reloads the page nor
                    // opens the menu.
                    Intent intent=new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    //设置完成后返回到原来的界面
                    startActivityForResult(intent, 0);
                }
            });
            dialog.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.dismiss();
                }
            });
            dialog.show();
        } else{
            isSuccess=true;
        }
        return isSuccess;
    }
    private void initSatelliteMenu() {
        // One intent is shared by all three items; each click overwrites the "motionType" extra
        // before launching, so only the latest choice is sent.
        final Intent intent = new Intent(getActivity(),NewMotionActivityNew_.class);
        for (int i = 0; i < ITEM_DRAWABLES.length; i++) {
            ImageView item = new ImageView(getActivity());
            item.setImageResource(ITEM_DRAWABLES[i]);
            // Copied into a final local so each listener keeps its own index.
            final int position = i;
            mRayMenu.addItem(item, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (position){
//                           0 为步行场景
                        case 0:
                        intent.putExtra("motionType", SportsType.getStringValue(SportsType.Walk));
                        break;

//                        1 为跑步场景
                        case 1:
                            intent.putExtra("motionType", SportsType.getStringValue(SportsType.Run));
                            break;
//                          2 为骑行场景
                        case 2:
                            intent.putExtra("motionType", SportsType.getStringValue(SportsType.Ride));
                            break;
                        default:
                            break;
                    }
                    if(intent != null){
                        // The menu is collapsed and the dialog closed before launching, so neither
                        // is left open when the user returns.
                        mRayMenu.stopItem();
                        mRayMenudialog.dismiss();
                        // REQUEST_NEW_MOTION is the code onActivityResult checks before reloading
                        // the day.
                        startActivityForResult(intent, ActivityUtil.REQUEST_NEW_MOTION);
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //运动记录保存或删除后，重新加载当天的运动
        if (requestCode == ActivityUtil.REQUEST_NEW_MOTION && resultCode == ActivityUtil.RESULT_NEW_MOTION) {
            // Both the request and result codes must match, and other results leave the page as
            // is. Unlike init, this sets the share button both ways, so it reappears once the day
            // gains a record and hides when the last one is deleted.
            getMotionList();
            shareView.setVisibility(mMotions.isEmpty() ? View.GONE : View.VISIBLE);
            setListViewData();
            bindViewData();
        }
    }

    @Click(R.id.pageview_start_motion_btn)
    protected void startMotion(){

        //没有开启GPS，无法开启运动
        if( !initGPS()){
            return;
        }
        // Reached only when initGPS returns true.
        mRayMenudialog.show();
        mRayMenu.startItem();

    }
    /**
     * 用户点击分享活动，进行分享操作
     */
    @Click(R.id.motion_share)
    protected void shareToSocial(){
        LOGGER.method("share").debug("runned");
        // When the check fails, the method returns before the loading indicator is shown, so none
        // is left open.
        if (!NetworkUtils.isConnectWithTip(getActivity(), "请连接网络之后再试"))
            return;
        LoadingUtil.show(getActivity());
        // The date is sent in DateUtils.formatDate's default format, the same format
        // setSharedContent puts in the link's data parameter.
        mMotionService.tryGetShareData(DateUtils.formatDate(mDateTime.toDate()), new AbstractResponseHandler() {
            @Override
            public void succeeded(Object data) {
                // Dismissed first so the loading indicator closes on both branches below.
                LoadingUtil.dismiss();
                JSONObject resultJson = JSON.parseObject(data.toString());
                //将该日期的运动设置为已上传，可用于分享
                mAdapter.setAllMotionsUploaded();
                // The check compares text, so only a distance returned exactly as "0" takes the
                // prompt branch; any other value sets the content and opens the share panel.
                if(resultJson.getString("distance").equals("0"))
                {
                    PromptUtil.show(getActivity(), "您运动公里数太少,请运动后在分享");
                }
                else
                {
                    setSharedContent(resultJson);
                    mSocialService.getUmSocialService().openShare(getActivity(), false);
                }
            }
        });
    }

	private void runCircleProgress() 
	{
		// Runs on its own thread so the 70 ms sleeps do not block the caller; each bindViewData
		// call starts a new one.
		new Thread(new Runnable() 
		{
			@Override
			public void run() {
				int i = 0;
				// Counts from 0 up to mFinish, capped at 100: for 43 that is 44 calls over about
				// three seconds, for -1 none.
				while( i <= mFinish && i <= 100)
				{
					mRoundView.setCurrentCount(i++);
					try 
					{
						Thread.sleep(70);
					} 
					catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

    /**
     * 设置当天运动的分享内容和分享链接
     */
    private void setSharedContent(JSONObject jsonObject){
        // For a response {"distance":"3.2","rankAll":15} the link becomes APP_SHARE_URL + "data="
        // + the date + "&distance=3.2&rankAll=15", with keys in keySet order.
        StringBuilder shareUrl = new StringBuilder(APP_SHARE_URL + "data=" + DateUtils.formatDate(mDateTime.toDate()));
        Set<String> keySet = jsonObject.keySet();

        for(String key : keySet){
            shareUrl.append("&" + key + "=" + jsonObject.getString(key));
        }
        String shareContent = DateUtils.formatDate(mDateTime.toDate(), "yyyy年MM月dd日") + "，我用#健康即墨#完成运动"
                + jsonObject.getString("distance") + "公里";
        // A rank of -1 leaves the ranking clause out of the text.
        if(jsonObject.getIntValue("rankAll") != -1)
        {
            shareContent += "，全国排名" + jsonObject.getIntValue("rankAll");
        }
        LOGGER.method("setShareContent").debug(shareContent);

        UMImage umImage = new UMImage(getActivity(), "https://static.example/ihealthy_ico_share.png");
        mSocialService.setShareContent("我的运动", shareContent,  umImage, shareUrl.toString(), getActivity(), true);
    }

    public void refresh() {
        // Needs mAdapter, which is only set once init has run; it redraws the current list without
        // reloading from the service.
        mAdapter.notifyDataSetChanged();
    }
}
