/*
 * Shows a paged ranking list fetched through MotionService, filtered by a time period chosen in a
 * title popup and by a source chosen with three tabs. Every fetch goes through onRefresh or
 * onLoadMore, which set isNeedClear and then call getMotionRankList; that method works out the
 * offset and sends the request with one shared ResponseHandler. The handler parses rankNum and
 * rankList, merges the page into mMotionRanks (the same list the adapter shows), switches
 * load-more on or off, and shows either the user's own rank bar or a retry tip. onCreate builds
 * the adapter and list that init then binds and loads.
 */
package cn.syritra.controller;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.syritra.R;
import cn.syritra.dao.MotionRankAdapter;
import cn.syritra.dao.ResponseHandler;
import cn.syritra.log.Logger;
import cn.syritra.model.MotionRank;
import cn.syritra.service.ImageLoaderService;
import cn.syritra.service.MotionService;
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

@EActivity(R.layout.activity_motion_rank)
public class MotionRankActivity extends FragmentActivity implements
		XListView.IXListViewListener {

	private static final Logger LOGGER = Logger
			.getLogger(MotionRankActivity.class);
	/**
	 * Page size. It is sent as the request limit, and a page shorter than this tells the handler
	 * there is nothing more to load.
	 */
	private final int mLimit = 15;// 分页加载
	private MotionService mMotionService;
	private MotionRankAdapter mMotionRankAdapter;
	private List<MotionRank> mMotionRanks;
	/**
	 * Starts at -1 and is replaced by each response's rankNum. Any value below 1 is shown as "not
	 * ranked".
	 */
	private int mMyRank = -1;
	/**
	 * True for a refresh, which asks for offset 0 and replaces the list. False for load-more,
	 * which asks from the current size and appends.
	 */
	private boolean isNeedClear;
	private MotionRankPopup mTitlePopup;
	/**
	 * Period key sent to the service. It starts as "one" to match the today title that init sets.
	 */
	private String mFlag;
	/**
	 * Source key sent to the service. An empty string is the first tab's value.
	 */
	private String mSource;
	private ResponseHandler mResponseHandler;
	/**
	 * Controls the loading dialog. It is cleared after the first non-empty result, so later
	 * refreshes and pages load without the dialog.
	 */
	private boolean isNeedLoading;
	private ImageLoaderService mImageLoaderService;

	@ViewById(R.id.list_rank)
	protected XListView mRankListView;
	@ViewById(R.id.motion_rank_me)
	protected RelativeLayout mMyRankLayout;
	@ViewById(R.id.motion_rank_tip_layout)
	protected RelativeLayout mTipLayout;
	@ViewById(R.id.motion_rank_tip_tv)
	protected TextView mTipTV;
	@ViewById(R.id.motion_rank_me_tip)
	protected TextView mMyRankTipView;
	@ViewById(R.id.motion_rank_me_rank)
	protected TextView mMyRankView;
	@ViewById(R.id.motion_rank_title_tv)
	protected TextView mTitleTV;
	@ViewById(R.id.motion_rank_title_iv)
	protected ImageView mTitleIV;

	@ViewById(R.id.motion_rank_network_tv)
	protected TextView netWorkView;
	@ViewById(R.id.motion_rank_enterprise_tv)
	protected TextView enterpriseView;
	@ViewById(R.id.motion_rank_circle_tv)
	protected TextView circleView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mFlag = "one";
		mSource = "";
		isNeedClear = true;
		isNeedLoading = true;
		// The adapter holds this same list instance, so the handler and showTip change it in place
		// and then notify the adapter.
		mMotionRanks = new ArrayList<MotionRank>();
		mMotionService = ActivityUtil.getApplication(this)
				.getMotionService();

		mImageLoaderService = ActivityUtil.getApplication(
				this).getImageLoaderManager();

		mMotionRankAdapter = new MotionRankAdapter(this, mMotionRanks, mImageLoaderService);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("排行榜");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("排行榜");
	}

	@AfterViews
	protected void init() {
		mTitleIV.setVisibility(View.VISIBLE);
		mTitleTV.setClickable(true);
		mTitleTV.setText(R.string.today_motion_rank);
		initTitlePopup();
		mRankListView.setPullRefreshEnable(true);
		mRankListView.setXListViewListener(this);
		mRankListView.setAdapter(mMotionRankAdapter);
		mTipLayout.setVisibility(View.GONE);
		// Loads the first page as soon as the views are bound.
		onRefresh();
	}

	@Click(R.id.motion_rank_reload_tv)
	protected void onReLoadClicked() {
		mTipLayout.setVisibility(View.GONE);
		onRefresh();
	}

	@Click({R.id.motion_rank_network, R.id.motion_rank_enterprise, R.id.motion_rank_circle})
	protected void onTabClicked(View view) {
		LOGGER.method("onTabClicked").debug("runned");
		// Starts from the current source, so a click on an unknown view keeps it unchanged and
		// triggers no reload.
		String source = mSource;

		restoreTextColor();

		switch (view.getId()) {
			case R.id.motion_rank_network:
				netWorkView.setTextColor(ResourceUtil.getResourcesColor(this, R.color.blue_title_bar));
				source = "";
				break;
			case R.id.motion_rank_enterprise:
				enterpriseView.setTextColor(ResourceUtil.getResourcesColor(this, R.color.blue_title_bar));
				source = "手环";
				break;
			case R.id.motion_rank_circle:
				circleView.setTextColor(ResourceUtil.getResourcesColor(this, R.color.blue_title_bar));
				source = "手机";
				break;
			default:
		}

		// Reloads only when the source actually changes. Re-tapping the active tab only resets the
		// tab colours.
		if (!mSource.equals(source)) {
			LOGGER.method("onItemClicked").debug(mFlag, source);
			mSource = source;
			mRankListView.setSelection(0);
			mTipLayout.setVisibility(View.GONE);
			mRankListView.setPullLoadEnable(true);
			onRefresh();
		}
	}

	public void onTitleBackClicked(View v) {
		onBackPressed();
	}

	private void restoreTextColor() {
		enterpriseView.setTextColor(ResourceUtil.getResourcesColor(this, R.color.middle_grey));
		netWorkView.setTextColor(ResourceUtil.getResourcesColor(this, R.color.middle_grey));
		circleView.setTextColor(ResourceUtil.getResourcesColor(this, R.color.middle_grey));
	}

	private void getMotionRankList() {
		if (NetworkUtils.isConnectWithTip(this, "您未连接网络，数据无法加载")) {
			if (isNeedLoading) {
				LoadingUtil.show(this);
			}
			// Offset example: after two full pages (30 items), load-more sends offset 30, while a
			// refresh always sends 0.
			mMotionService.getMotionRanks(-1, mFlag, mSource, mLimit, isNeedClear ? 0 : mMotionRanks.size(),
					getResponseHandler());
		} else {
			this.showTip("您未连接网络，请检查后重试");
			// Stops the pull indicators without updating the refresh time.
			onLoad(false);
		}
	}

	private ResponseHandler getResponseHandler() {
		// Built once and reused, so every request reports to the same handler.
		if(this.mResponseHandler == null) {
			this.mResponseHandler = new ResponseHandler() {
				@Override
				public void onRequestSucceeded(Object requestData) {
					if (isNeedLoading) {
						LoadingUtil.dismiss();
					}
					try {
						JSONObject response = JSON.parseObject(requestData
								.toString());
						if (response != null) {
							mMyRank = response.getIntValue("rankNum");
							mMotionRankAdapter.setMyRank(mMyRank);
							String list = response.getString("rankList");
							List<MotionRank> motionRanks = JSONArray.parseArray(list,
									MotionRank.class);
							// On a refresh the old rows are dropped only once a response has
							// arrived, so the list stays filled while the request is pending.
							if (isNeedClear) {
								mMotionRanks.clear();
							}
							mMotionRanks.addAll(motionRanks);

							// With a limit of 15, a page of 15 keeps load-more on, and a page of 9
							// turns it off.
							mRankListView.setPullLoadEnable((motionRanks.size() < mLimit ? false : true));

							// Checks the whole list, not just this page, so an empty page after
							// earlier data still shows the rows.
							if (mMotionRanks.size() == 0) {
								showTip("当前数据为空，点击重试...");
								mMyRankLayout.setVisibility(View.GONE);
							} else {
								isNeedLoading = false;
								showMyRankTip();
								refreshListViewData();
							}

							onLoad(true);
							LOGGER.method("getMotionRankList").debug(
									motionRanks.size());
						}
					} catch (Exception e) {
						e.printStackTrace();
						onLoad(false);
						showTip("当前数据为空，点击重试...");
					}
				}

				@Override
				public void onRequestFailed(Object failureData) {
					if (isNeedLoading) {
						LoadingUtil.dismiss();
					}
					showTip("数据获取失败，点击重试...");
					PromptUtil.show(IHealthActivity.INSTANCE, failureData.toString());
					onLoad(false);
					try {
						// The cast throws for data that is not an Integer; the catch then shows
						// that data as a prompt. A non-negative Integer is passed to
						// ResponseHandler's onLoginError.
						if ((Integer) failureData > -1) {
							super.onLoginError(IHealthActivity.INSTANCE, failureData);
						}
					} catch (Exception e) {
						PromptUtil.show(IHealthActivity.INSTANCE, failureData.toString());
					}
				}

			};
		}
		return this.mResponseHandler;
	}

	private void showMyRankTip() {
		mMyRankLayout.setVisibility(View.VISIBLE);

		// A rank below 1 uses the "no rank" text and leaves the number empty.
		mMyRankTipView
				.setText(ResourceUtil.getResourcesString(this, mMyRank < 1 ? R.string.my_rank_tip_no : R.string.my_rank_tip));
		mMyRankView.setText(mMyRank < 1 ? "" : String.valueOf(mMyRank));
	}

	private void refreshListViewData() {
		mMotionRankAdapter.notifyDataSetChanged();
	}

	private void showTip(String tip) {
		mTipLayout.setVisibility(View.VISIBLE);
		// Clears the data behind every tip, so any error or empty state also empties the visible
		// list.
		mMotionRanks.clear();
		refreshListViewData();
		mTipTV.setText(tip);
	}

	public interface RankDelegate {
		public void onTitleClicked(View titleView);
	}

	public void onTitleClicked(View titleView) {
		mTitlePopup.show(titleView);
	}

	private void initTitlePopup() {
		// 实例化标题栏弹窗
		mTitlePopup = new MotionRankPopup(this, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		// 给标题栏弹窗添加子类
		mTitlePopup.addAction(new ActionItem(this, "昨天", R.drawable.icon_unread_message));
		mTitlePopup.addAction(new ActionItem(this, "今天", R.drawable.icon_unread_message));
		mTitlePopup.addAction(new ActionItem(this, "七天", R.drawable.icon_unread_message));
		mTitlePopup.addAction(new ActionItem(this, "全部", R.drawable.icon_unread_message));

		mTitlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
			@Override
			public void onItemClick(ActionItem item, int position) {
				String flag = "";

				// Positions follow the order of the actions added above: yesterday, today, seven
				// days, all.
				switch (position) {
					case 0:
						flag = "yesterday";
						mTitleTV.setText(R.string.yestoday_motion_rank);
						break;
					case 1:
						flag = "one";
						mTitleTV.setText(R.string.today_motion_rank);
						break;
					case 2:
						flag = "seven";
						mTitleTV.setText(R.string.seven_motion_rank);
						break;
					case 3:
						flag = "all";
						mTitleTV.setText(R.string.all_motion_rank);
						break;
					default:
						break;
				}
				// A new period resets the scroll position, hides the tip and reloads from offset
				// 0.
				if (!mFlag.equals(flag)) {
					LOGGER.method("onItemClicked").debug(mFlag, flag);
					mFlag = flag;
					mRankListView.setSelection(0);
					mTipLayout.setVisibility(View.GONE);
					mRankListView.setPullLoadEnable(true);
					onRefresh();
				}
			}
		});
	}

	private void onLoad(boolean isSuccess) {
		// Stops both indicators whichever kind of load was running.
		mRankListView.stopRefresh();
		mRankListView.stopLoadMore();
		if (isSuccess) {
			// 设置更新时间
			mRankListView.setRefreshTime("上次更新时间："
					+ DateUtils.formatDate(new Date(System.currentTimeMillis()),
					"yyy-MM-dd HH:mm"));
		}
	}

	@Override
	public void onRefresh() {
		isNeedClear = true;
		// Load-more stays off until the response shows whether a full page came back.
		mRankListView.setPullLoadEnable(false);
		getMotionRankList();
	}

	@Override
	public void onLoadMore() {
		// The offset is taken from the current list size, so the next page is appended.
		isNeedClear = false;
		getMotionRankList();
	}

}
