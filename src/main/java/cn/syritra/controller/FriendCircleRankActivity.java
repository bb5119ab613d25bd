/*
 * Shows a group's motion ranking in a pull-to-refresh list, with a title popup to switch between
 * yesterday, today, seven-day and all-time rankings. onRefresh and onLoadMore both go through
 * getMotionRankList, which asks MotionService for one page using mFlag, groupId and an offset. One
 * shared ResponseHandler takes each reply. It replaces or extends mMotionRanks, updates the user's
 * own rank bar and decides whether more pages may be pulled. mMotionRanks is the same list the
 * adapter shows, so every change is published through notifyDataSetChanged.
 */
package cn.syritra.controller;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.syritra.R;
import cn.syritra.dao.MotionRankAdapter;
import cn.syritra.dao.ResponseHandler;
import cn.syritra.log.Logger;
import cn.syritra.model.MotionRank;
import cn.syritra.service.ImageLoaderService;
import cn.syritra.service.MotionService;
import cn.syritra.service.PersonService;
import cn.syritra.util.ActivityUtil;
import cn.syritra.util.DateUtils;
import cn.syritra.util.LoadingUtil;
import cn.syritra.util.NetworkUtils;
import cn.syritra.util.PromptUtil;
import cn.syritra.util.ResourceUtil;
import cn.syritra.view.ActionItem;
import cn.syritra.view.MotionRankPopup;
import cn.syritra.view.TitlePopup;
import cn.syritra.view.XListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Ranking screen for one group; it is also the XListView listener, so pull-down calls onRefresh
 * and pull-up calls onLoadMore.
 */
@EActivity(R.layout.activity_group_motion_rank)
public class FriendCircleRankActivity extends  Activity implements XListView.IXListViewListener {

	@ViewById(R.id.friends_circle_title_tv)
	protected TextView titleTV;//标题

	@ViewById(R.id.group_list_rank)
	protected XListView mRankListView;

	@ViewById(R.id.group_motion_rank_tip_layout)
	protected RelativeLayout mTipLayout;

	@ViewById(R.id.group_motion_rank_tip_tv)
	protected TextView mTipTV;

	@ViewById(R.id.group_motion_rank_me)
	protected RelativeLayout mMyRankLayout;
	@ViewById(R.id.group_motion_rank_me_rank)
	protected TextView mMyRankView;
	@ViewById(R.id.group_motion_rank_me_tip)
	protected TextView mMyRankTipView;

	public interface RankDelegate {
		void onTitleClicked(View view);
	}

	private static final Logger LOGGER = Logger.getLogger(FriendCircleRankActivity.class);
	private String mFlag; //排行类型 yesterday：昨日排行     one:今日排名 seven:7日排名  all:全部排名
	private MotionService mMotionService;
	private ResponseHandler mResponseHandler;
	/**
	 * Owned here and handed to the adapter in onCreate; it is always cleared or appended in place,
	 * never replaced, so the adapter keeps seeing it.
	 */
	private List<MotionRank> mMotionRanks;
	private MotionRankAdapter mMotionRankAdapter;//排行榜数据适配器
	private ImageLoaderService mImageLoaderService;
	private PersonService mPersonService;
	/**
	 * Stays true until the first non-empty result arrives; after that, refreshes and page loads no
	 * longer show the blocking loading dialog.
	 */
	private boolean isNeedLoading;
	private long groupId;//圈子id
	/**
	 * Filled from the reply's rankNum; any value below 1 is shown as having no rank.
	 */
	private int mMyRank = -1;//我的排名
	private boolean isNeedClear; //是否需要清楚之前的数据
    /**
     * Page size, used both as the request limit and as the test for whether another page may
     * exist.
     */
    private final int mLimit = 15;
	private MotionRankPopup mTitlePopup;//排名类型弹出框
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before the layout is set, so this stays ahead of
		// any content setup.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mFlag = "one";
		isNeedClear = true;
		isNeedLoading = true;
		// Expects a long extra "groupId" in the launching intent's extras.
		groupId = getIntent().getExtras().getLong("groupId");
		mMotionRanks = new ArrayList<MotionRank>();
		mImageLoaderService = ActivityUtil.getApplication(this).getImageLoaderManager();
		mPersonService = ActivityUtil.getApplication(this).getPersonService(this);
		mMotionService = ActivityUtil.getApplication(this).getMotionService();
		mMotionRankAdapter = new MotionRankAdapter(this, mMotionRanks, mImageLoaderService);

		initTitlePopup();
	}
   
	/**
	 * 友盟统计
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("圈子排行榜"); //统计页面
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("圈子排行榜");
		MobclickAgent.onPause(this);
	}
	@AfterViews protected void init() {
		//圈子标题背景
		setTitleBackground();
		//加载数据
		onRefresh();
		mRankListView.setPullRefreshEnable(true);
		mRankListView.setXListViewListener(this);
		mRankListView.setAdapter(mMotionRankAdapter);
	}

	@Click(R.id.group_motion_rank_error)
	protected void onReLoadClicked() {
		mTipLayout.setVisibility(View.GONE);
		//加载数据
		onRefresh();
	}
	/**
	 * 标题点击事件，弹出排名类型列表
	 * @param titleAddBtn
	 */
	public void onTitleClicked(View titleAddBtn) {
		mTitlePopup.show(titleAddBtn);

	}
	/**
	 * 标题回退按钮
	 * @param backBtn
	 */
	public void onTitleBackClicked(View backBtn) {
		onBackPressed();
	}

	/**
	 * 设置标题TextView效果
	 */
	public void setTitleBackground() {
		LOGGER.method("setTitleBackground").debug("runned");
		titleTV.setCompoundDrawablesWithIntrinsicBounds(null, null,
				ResourceUtil.getResourcesDrawable(this, R.drawable.abs__spinner_ab_default_holo_light), null);
		titleTV.setClickable(true);
	}


	private void	getMotionRankList() {
		if(NetworkUtils.isConnectWithTip(this, "您未连接网络，数据无法加载")) {
			if(isNeedLoading) {
				LoadingUtil.show(this);
			}
			// Refresh asks from offset 0; load-more asks from the current row count, e.g. with 15
			// rows shown the next request is offset 15, limit 15.
			mMotionService.getMotionRanks(groupId, mFlag,"", mLimit, isNeedClear ? 0 : mMotionRanks.size(), getResponseHandler());
		} else {
			// With no network the list is cleared behind the tip and the pull indicators are
			// stopped.
			showTip("您未连接网络，请检查后重试");
			onLoad(false);
		}
	}

	/**
	 * Built once and reused for every request, so each reply reads the current isNeedClear and
	 * isNeedLoading.
	 */
	private ResponseHandler getResponseHandler() {
		if(mResponseHandler == null) {
			mResponseHandler = new ResponseHandler() {
				@Override
				public void onRequestSucceeded(Object data) {
					if(isNeedLoading) {
						LoadingUtil.dismiss();
					}
					try {
						JSONObject object = JSON.parseObject(data.toString());
						if(object != null) {
							// A missing rankNum reads as 0, which showMyRankTip treats as
							// unranked.
							mMyRank = object.getIntValue("rankNum");
							mMotionRankAdapter.setMyRank(mMyRank);
							List<MotionRank> motionRanks = JSONArray.parseArray(
									object.getString("rankList"), MotionRank.class);
							// Only a refresh drops the old rows; load-more appends to them.
							if(isNeedClear) {
								mMotionRanks.clear();
							}
							mMotionRanks.addAll(motionRanks);

							// A short page means the end of the list, e.g. 9 rows against a limit
							// of 15 turns pull-up loading off; a full page of 15 keeps it on.
							mRankListView.setPullLoadEnable(motionRanks.size() < mLimit ? false : true);//设置上拉加载
							//为列表添加数据
							if(mMotionRanks.size() == 0) {
								// showTip also empties the list, so the empty state shows no rows.
								showTip("当前数据为空，点击重试...");
								mMyRankLayout.setVisibility(View.GONE);
							} else {
								isNeedLoading = false;
								showMyRankTip();
								refreshListViewData();
							}
							onLoad(true);
							LOGGER.method("getMotionRankList").debug(motionRanks.size());
						}
					} catch(Exception ex) {
						ex.printStackTrace();
						onLoad(false);
						showTip("当前数据为空，点击重试...");
					}

				}

				@Override
				public void onRequestFailed(Object data) {
					if(isNeedLoading) {
						LoadingUtil.dismiss();
					}
					showTip("数据获取失败，点击重试...");
					onLoad(false);
					//错误状态处理
					try {
						// The failure payload is cast to Integer; a non-integer payload throws and
						// is shown as text in the catch below.
						if((Integer)data > -1) {
							super.onLoginError(IHealthActivity.INSTANCE, data);
						}
					} catch(Exception ex) {
						PromptUtil.show(IHealthActivity.INSTANCE, data.toString());
					}
				}
			};
		}
		return mResponseHandler;
	}

	//显示自己的排名信息
	private void showMyRankTip() {
		mMyRankLayout.setVisibility(View.VISIBLE);
		// A rank below 1 switches to the "no rank" string and leaves the number blank.
		mMyRankTipView.setText(ResourceUtil.getResourcesString(this, mMyRank < 1 ? R.string.my_rank_tip_no :  R.string.my_rank_tip));
		mMyRankView.setText(mMyRank < 1 ? "": String.valueOf(mMyRank));
	}

	//为排行榜添加数据
	private void refreshListViewData() {
		mMotionRankAdapter.notifyDataSetChanged();
	}

	//显示提示信息
	private void showTip(String tip) {
		mTipLayout.setVisibility(View.VISIBLE);
		// The list is emptied whenever a tip shows, so stale rows never sit behind an error or
		// empty message.
		mMotionRanks.clear();
		refreshListViewData();
		mTipTV.setText(tip);
	}


	//初始化标题按钮列表
	private void initTitlePopup() {
		// Item positions 0 to 3 map to the flags yesterday, one, seven and all in the listener
		// below.
		mTitlePopup = new MotionRankPopup(this, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		mTitlePopup.addAction(new ActionItem(this, "昨天", R.drawable.icon_unread_message));
		mTitlePopup.addAction(new ActionItem(this, "今日", R.drawable.icon_unread_message));
		mTitlePopup.addAction(new ActionItem(this, "7天", R.drawable.icon_unread_message));
		mTitlePopup.addAction(new ActionItem(this, "全部", R.drawable.icon_unread_message));

		mTitlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener(){

			@Override
			public void onItemClick(ActionItem item, int position) {
				String flag = "";
				switch(position) {
					case 0:
						flag = "yesterday";
						titleTV.setText(R.string.yestoday_motion_rank);
						break;
					case 1:
						flag = "one";
						titleTV.setText(R.string.today_motion_rank);
						break;
					case 2:
						flag = "seven";
						titleTV.setText(R.string.seven_motion_rank);
						break;
					case 3:
						flag = "all";
						titleTV.setText(R.string.all_motion_rank);
						break;
				}
				// Picking the ranking already shown does nothing; only a real change reloads.
				if(mFlag.equals(flag) == false) {
					LOGGER.method("onItemClicked").debug(mFlag, flag);
					mFlag = flag;
					// Jumps to the top and turns pull-up back on, because the new ranking starts
					// from its first page.
					mRankListView.setSelection(0);
					mTipLayout.setVisibility(View.GONE);
					mRankListView.setPullLoadEnable(true);//设置上拉默认状态
					onRefresh();
				}
			}
		});
	}

	//加载完成
	private void onLoad(boolean successfull) {
		// Both indicators are stopped whether the call came from refresh or load-more.
		mRankListView.stopRefresh();
		mRankListView.stopLoadMore();
		if(successfull) {
			// The shown refresh time only advances on a successful load.
			mRankListView.setRefreshTime("上次更新时间："+DateUtils.formatDate(new Date(System.currentTimeMillis()), "yyy-MM-dd HH:mm"));
		}
	}

	@Override
	public void onRefresh() {
		isNeedClear = true;
		// Pull-up stays off during a refresh until the reply decides from its row count whether to
		// turn it back on.
		mRankListView.setPullLoadEnable(false);
		getMotionRankList();
	}

	@Override
	public void onLoadMore() {
		isNeedClear = false;
		getMotionRankList();
	}




}
