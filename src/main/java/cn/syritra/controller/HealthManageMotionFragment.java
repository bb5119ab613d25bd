/*
 * Shows a list of five health summaries (exercise, weight, blood pressure, blood sugar, heart
 * rate) built from one server response for the current user, and opens a web page for the tapped
 * metric. Pull-to-refresh, the reload button and toRefresh all set isNeedClear and call
 * getPersonHealthyManageInfo, which sends the request with one shared response handler. On success
 * the handler parses the JSON, optionally clears the list, appends the five rows, notifies the
 * adapter and stops the list's refresh state. Failures show a tip layout that stays visible until
 * the reload button hides it.
 */
package cn.syritra.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.syritra.R;
import cn.syritra.dao.HealthyManageMotionAdapter;
import cn.syritra.dao.ResponseHandler;
import cn.syritra.http.IHealthClient;
import cn.syritra.log.Logger;
import cn.syritra.model.HealthyManageMotion;
import cn.syritra.model.HealthyManageMotionIetm;
import cn.syritra.service.ImageLoaderService;
import cn.syritra.service.PersonService;
import cn.syritra.util.ActivityUtil;
import cn.syritra.util.DateUtils;
import cn.syritra.util.LoadingUtil;
import cn.syritra.util.NetworkUtils;
import cn.syritra.util.PreferenceUtils;
import cn.syritra.util.PromptUtil;
import cn.syritra.view.XListView;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 身体数据界面
 */
@EFragment(R.layout.fragment_healthy_manage_motion)
public class HealthManageMotionFragment extends Fragment implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private static final Logger LOGGER = Logger
			.getLogger(HealthManageMotionFragment.class);

	@ViewById(R.id.healthy_manage_motion_list)
	public XListView mHealthyMotionListView;

	/**
	 * Backing list shared with mHealthyMotionAdapter, so the handler only mutates it and then
	 * calls notifyDataSetChanged.
	 */
	public List<HealthyManageMotionIetm> mHealthyManageMotionListDate;// 身体数据

	public HealthyManageMotionAdapter mHealthyMotionAdapter;// 身体数据

	private ImageLoaderService mImageLoaderService;// 图片

	private PersonService mPersonService;
	/**
	 * Created lazily by getResponseHandler and reused for every request, so it reads isNeedClear
	 * and isNeedLoading when the response arrives, not when the request was sent.
	 */
	private ResponseHandler mResponseHandler;
	private boolean isNeedClear; // 是否需要清除列表中的数据
	/**
	 * True until the first parsed success; afterwards refreshes run without the loading dialog.
	 */
	private boolean isNeedLoading;

	/**
	 * Must be numeric, because getPersonHealthyManageInfo passes it to Integer.valueOf.
	 */
	private String mUserid;
	@ViewById(R.id.healthy_manage_motion_tip_layout)
	protected RelativeLayout mTipLayout;
	@ViewById(R.id.healthy_manage_motion_tip_tv)
	protected TextView mTipView;

	public HealthManageMotionFragment() {
	}

	/**
	 * The list and adapter are created here, before the views exist, so initView can bind them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isNeedClear = true;
		isNeedLoading = true;
		mHealthyManageMotionListDate = new ArrayList<HealthyManageMotionIetm>();
		mUserid = PreferenceUtils.getStringValueInPreferences(getActivity(),
				"id");
		mImageLoaderService = ActivityUtil.getApplication(getActivity())
				.getImageLoaderManager();
		mPersonService = ActivityUtil.getApplication(getActivity())
				.getPersonService(getActivity());
		mHealthyMotionAdapter = new HealthyManageMotionAdapter(getActivity(),
				mHealthyManageMotionListDate, mImageLoaderService);
	}

	/**
	 * onPageStart here and onPageEnd in onPause keep the Umeng page timing paired.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("健康监测");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("健康监测");
	}

	@AfterViews
	public void initView() {
		// The request starts before the adapter is set; the adapter already wraps the same list,
		// so rows added later still appear.
		onRefresh();
		mHealthyMotionListView.setPullRefreshEnable(true);
		mHealthyMotionListView.setXListViewListener(this);
		mHealthyMotionListView.setOnItemClickListener(this);
		mHealthyMotionListView.setAdapter(mHealthyMotionAdapter);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LOGGER.method("HealthManageMotionFragment:onItemClick--").debug(
				position);
		// Position 0 is ignored; positions 1 to 5 match the order in which the handler appends
		// rows, so reordering those appends requires changing these branches too.
		if (position > 0) {
			Intent intent;

			if (position == 1) {
				if (NetworkUtils.isConnectWithTip(getActivity(), "您未连接网络，数据无法加载")) {
					intent = new Intent();
					intent.setClass(getActivity(), SimpleWebView.class);
					// The user id is appended as a query parameter, e.g. the exercise URL followed
					// by "?userId=12".
					intent.putExtra("URL", running_url + "?userId=" + mUserid);
					intent.putExtra("title", "运动监测");
					startActivity(intent);
				}
			}
			if (position == 2) {
				if (NetworkUtils.isConnectWithTip(getActivity(), "您未连接网络，数据无法加载")) {
					intent = new Intent();
					intent.setClass(getActivity(), SimpleWebView.class);
					intent.putExtra("URL", weight_url + "?userId=" + mUserid);
					intent.putExtra("title", "体重监测");
					startActivity(intent);
				}
			}
			if (position == 3) {
				if (NetworkUtils.isConnectWithTip(getActivity(), "您未连接网络，数据无法加载")) {
					intent = new Intent();
					intent.setClass(getActivity(), SimpleWebView.class);
					intent.putExtra("URL", bloodpressure_url + "?userId="
							+ mUserid);
					intent.putExtra("title", "血压监测");
					startActivity(intent);
				}
			}
			if (position == 4) {
				if (NetworkUtils.isConnectWithTip(getActivity(), "您未连接网络，数据无法加载")) {
					intent = new Intent();
					intent.setClass(getActivity(), SimpleWebView.class);
					intent.putExtra("URL", bloodsugar_url + "?userId=" + mUserid);
					intent.putExtra("title", "血糖监测");
					startActivity(intent);
				}
			}
			if (position == 5) {
				if (NetworkUtils.isConnectWithTip(getActivity(), "您未连接网络，数据无法加载")) {
					intent = new Intent();
					intent.setClass(getActivity(), SimpleWebView.class);
					intent.putExtra("URL", heartrate_url + "?userId=" + mUserid);
					intent.putExtra("title", "心率监测");
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * The only place that hides the tip layout shown by showTip.
	 */
	@Click({ R.id.healthy_manage_motion_reload })
	protected void onReLoadClicked() {
		mTipLayout.setVisibility(View.GONE);
		onRefresh();
	}

	/**
	 * Clearing and disabling pull-load here means each refresh replaces the five rows instead of
	 * appending to them.
	 */
	@Override
	public void onRefresh() {
		isNeedClear = true;
		mHealthyMotionListView.setPullLoadEnable(false);
		getPersonHealthyManageInfo();
	}

	/**
	 * With isNeedClear false the next successful response appends another five rows after the
	 * current ones.
	 */
	@Override
	public void onLoadMore() {
		isNeedClear = false;
		getPersonHealthyManageInfo();
	}

	/**
	 * Switches to another user and reloads; the list is cleared only once the response arrives.
	 */
	public void toRefresh(String userid) {
		mUserid = userid;
		isNeedClear = true;
		mHealthyMotionListView.setPullLoadEnable(false);
		getPersonHealthyManageInfo();
	}

	/**
	 * 获取个人健康监测信息
	 */
	private void getPersonHealthyManageInfo() {
		// A null or blank id sends no request and shows no tip, so the list keeps its current
		// rows.
		if (mUserid != null && !mUserid.trim().equals("")) {
			if (NetworkUtils.isConnectWithTip(getActivity(), "您未连接网络，数据无法加载")) {
				if (isNeedLoading) {
					LoadingUtil.show(getActivity());
				}

				mPersonService.tryGetPersonHealthyManageInfoByUserId(
						Integer.valueOf(mUserid), getResponseHandler());
			} else {
				showTip("您未连接网络，请检查后重试");
			}
		}
	}

	/**
	 * Built once when the class loads, from the base URL IHealthClient returns at that moment.
	 */
	private static final String weight_url = IHealthClient
			.getPersonalBaseUrl() + "heathyManage/weight.do";
	private static final String running_url = IHealthClient
			.getPersonalBaseUrl() + "heathyManage/motion.do";
	private static final String bloodpressure_url = IHealthClient
			.getPersonalBaseUrl() + "heathyManage/bloodpressure.do";
	private static final String bloodsugar_url = IHealthClient
			.getPersonalBaseUrl() + "heathyManage/bloodsugar.do";
	private static final String heartrate_url = IHealthClient
			.getPersonalBaseUrl() + "heathyManage/heartrate.do";

	/**
	 * 获取健康管理的Handler
	 */
	private ResponseHandler getResponseHandler() {
		if (mResponseHandler == null) {
			mResponseHandler = new ResponseHandler() {
				@Override
				public void onRequestSucceeded(Object data) {
					// Dismisses only when a dialog was shown, because isNeedLoading is still the
					// value that decided whether to show one.
					if (isNeedLoading) {
						LoadingUtil.dismiss();
					}
					try {
						HealthyManageMotion tDate = JSON.parseObject(
								data.toString(), HealthyManageMotion.class);
						// Clearing here, after a successful parse, keeps the old rows visible if
						// JSON parsing throws.
						if (isNeedClear) {
							mHealthyManageMotionListDate.clear();
						}
						HealthyManageMotionIetm yundong = new HealthyManageMotionIetm();
						yundong.setTypeName("运动");
						yundong.setResId(R.drawable.jiankangguanli_sprot);
						yundong.setDate(tDate.getDistance().getInputDate());
						String strDistance = tDate.getDistance().getDistance();
						// Each missing field becomes "--", e.g. a null distance gives "-- km".
						if (strDistance == null) {
							strDistance = "--";
						}

						yundong.setvalue(strDistance + " km");
						mHealthyManageMotionListDate.add(yundong);
						
						
						HealthyManageMotionIetm tizhong = new HealthyManageMotionIetm();
						tizhong.setTypeName("体重");
						tizhong.setResId(R.drawable.jiankangguanli_heavy);
						tizhong.setDate(tDate.getWeight().getInputDate());
						String strHeight = tDate.getWeight().getHeight();
						if (strHeight == null) {
							strHeight = "--";
						}

						String strWeight = tDate.getWeight().getWeight();
						if (strWeight == null) {
							strWeight = "--";
						}
						// For height "170" and weight "65" this gives "170 cm/65 kg"; if only the
						// weight is missing it gives "170 cm/-- kg".
						tizhong.setvalue(strHeight + " cm/" + strWeight + " kg");

						mHealthyManageMotionListDate.add(tizhong);

						HealthyManageMotionIetm xueya = new HealthyManageMotionIetm();
						xueya.setTypeName("血压");
						xueya.setResId(R.drawable.jiankangguanli_xueya);
						xueya.setDate(tDate.getBloodPressure().getInputDate());
						String strSbp = tDate.getBloodPressure().getSbp();
						if (strSbp == null) {
							strSbp = "--";
						}
						String strDbp = tDate.getBloodPressure().getDbp();
						if (strDbp == null) {
							strDbp = "--";
						}

						// For sbp "120" and a null dbp this gives "120/-- mmHg".
						xueya.setvalue(strSbp + "/" + strDbp + " mmHg");
						mHealthyManageMotionListDate.add(xueya);

						HealthyManageMotionIetm xuetang = new HealthyManageMotionIetm();
						xuetang.setTypeName("血糖");
						xuetang.setResId(R.drawable.jiankangguanli_xuetang);
						xuetang.setDate(tDate.getBloodSugar().getInputDate());
						String strSugar = tDate.getBloodSugar().getValue();
						if (strSugar == null) {
							strSugar = "--";
						}
						xuetang.setvalue(strSugar + " mmol/L");
						mHealthyManageMotionListDate.add(xuetang);

						HealthyManageMotionIetm xinlv = new HealthyManageMotionIetm();
						xinlv.setTypeName("心率");
						xinlv.setResId(R.drawable.jiankangguanli_xinlv);
						xinlv.setDate(tDate.getHeartRate().getInputDate());
						String strHeartRate = tDate.getHeartRate().getValue();
						if (strHeartRate == null) {
							strHeartRate = "--";
						}

						xinlv.setvalue(strHeartRate + " bmp");
						mHealthyManageMotionListDate.add(xinlv);
						mHealthyMotionListView.setPullLoadEnable(false);
						if (mHealthyManageMotionListDate.size() == 0) {
							showTip("当前数据为空，点击重试...");
						} else {
							//数据请求成功，则需要刷新List
							isNeedLoading = false;// 不显示加载框
							refreshListViewData();
						}
						onLoad();
					} catch (Exception e) {
						e.printStackTrace();
						refreshListViewData();
						onLoad();
						showTip("当前数据为空，点击重试...");
					}
				}

				@Override
				public void onRequestFailed(Object data) {
					if (isNeedLoading) {
						LoadingUtil.dismiss();
					}
					showTip("数据获取失败，点击重试...");
					onLoad();
					try {
						// An Integer code of zero or more goes to the login-error handling, and a
						// negative code only leaves the tip; non-Integer data makes the cast
						// throw, so its text is shown as a prompt instead.
						if ((Integer) data > -1) {
							super.onLoginError(IHealthActivity.INSTANCE, data);
						}
					} catch (Exception e) {
						PromptUtil.show(IHealthActivity.INSTANCE,
								data.toString());
					}
				}
			};
		}

		return mResponseHandler;
	}

	/**
	 * Leaves the list in place and only overlays the message, which stays until onReLoadClicked
	 * hides it.
	 */
	private void showTip(String tip) {
		mTipLayout.setVisibility(View.VISIBLE);
		mTipView.setText(tip);
	}

	/**
	 * 刷新列表数据
	 */
	private void refreshListViewData() {
		// Must run after every change to mHealthyManageMotionListDate so the adapter's count
		// matches the list.
		mHealthyMotionAdapter.notifyDataSetChanged();
	}

	/**
	 * 停止刷新并更新刷新时间
	 */
	private void onLoad() {
		// Both stop calls are needed because this runs after either a pull-refresh or a load-more
		// request; the label then shows the current time.
		mHealthyMotionListView.stopRefresh();
		mHealthyMotionListView.stopLoadMore();
		mHealthyMotionListView.setRefreshTime("上次更新时间："
				+ DateUtils.formatDate(new Date(System.currentTimeMillis()),
						"yyy-MM-dd HH:mm"));
	}
}
