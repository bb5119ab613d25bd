/*
 * Shows one person's health records in a pull-to-refresh XListView and opens a detail screen for a
 * tapped row. onCreate reads the signed-in id from preferences and builds the adapter over a
 * shared list, and initView wires up the list and triggers the first onRefresh. onRefresh,
 * onLoadMore, toRefresh, the reload button and returns from the record screen all lead into
 * getPersonHealthyReport. That method asks PersonService for the viewed user's records, and the
 * answer comes back through one cached ResponseHandler. The handler rewrites the shared list, adds
 * a placeholder row when nothing came back, and switches load-more and the tip layout on or off.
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
import cn.syritra.dao.HealthyManageReportAdapter;
import cn.syritra.dao.ResponseHandler;
import cn.syritra.http.IHealthClient;
import cn.syritra.log.Logger;
import cn.syritra.model.HealthyManageReport;
import cn.syritra.service.ImageLoaderService;
import cn.syritra.service.PersonService;
import cn.syritra.util.ActivityUtil;
import cn.syritra.util.DateUtils;
import cn.syritra.util.LoadingUtil;
import cn.syritra.util.NetworkUtils;
import cn.syritra.util.PreferenceUtils;
import cn.syritra.util.PromptUtil;
import cn.syritra.view.XListView;

import com.alibaba.fastjson.JSONArray;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 *
 * 自管理健康档案主界面。
 */
@EFragment(R.layout.fragment_healthy_manage_report)
public class HealthManageReportFragment extends Fragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    private static final Logger LOGGER = Logger.getLogger(HealthManageReportFragment.class);

    @ViewById(R.id.healthy_manage_report_tip_layout)
    protected RelativeLayout mTipLayout;

    @ViewById(R.id.healthy_manage_report_tip_tv)
    protected TextView mTipView;

    @ViewById(R.id.healthy_manage_report_list)
    public XListView mHealthyReportListView;

    public HealthyManageReportAdapter mHealthyManageReportAdapter;

    /**
     * Backing list shared with the adapter; this class only changes it in place and then notifies
     * the adapter, so the adapter keeps reading the same object.
     */
    public List<HealthyManageReport> mHealthyManageReportListDate;

    /**
     * One reusable placeholder row, filled in again on each empty response rather than created
     * anew, so a clearing load leaves at most one copy of it in the list.
     */
    public HealthyManageReport mAddNewReport;


    private PersonService mPersonService;
    private ResponseHandler mResponseHandler;
    private ImageLoaderService mImageLoaderService;
    /**
     * Threshold for load-more: it is offered only when the list holds at least this many rows
     * after a response.
     */
    private final int mLimit = 15;
    private boolean isNeedClear;
    /**
     * True until the first successful parse, so the blocking loading dialog is shown and dismissed
     * only around requests made before then.
     */
    private boolean isNeedLoading;
    private String mCurrUserid;//当前用户id
    /**
     * Starts equal to mCurrUserid; toRefresh switches it, and comparing the two decides which
     * placeholder an empty result gets.
     */
    private String mTmpUserid;//正在查看的用户id


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first response must replace the list; isNeedClear is set per request by
        // onRefresh and onLoadMore.
        isNeedClear = true;//是否清除,首次加载数据时清除
        isNeedLoading = true;//是否需要loding
        mAddNewReport = new HealthyManageReport();
        mHealthyManageReportListDate = new ArrayList<>();

        // If the stored id is null or blank, getPersonHealthyReport returns early and nothing is
        // ever loaded.
        mCurrUserid = PreferenceUtils.getStringValueInPreferences(getActivity(), "id");
        mTmpUserid = mCurrUserid;

        mImageLoaderService = ActivityUtil.getApplication(getActivity()).getImageLoaderManager();
        mPersonService = ActivityUtil.getApplication(getActivity()).getPersonService(getActivity());
        mHealthyManageReportAdapter = new HealthyManageReportAdapter(getActivity(),
                mHealthyManageReportListDate, mImageLoaderService);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reports the page name to Umeng analytics; onPause ends the same name so start and end
        // stay paired.
        MobclickAgent.onPageStart("健康记录");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("健康记录");
    }


    @AfterViews
    public void initView() {
        mHealthyReportListView.setPullRefreshEnable(true);//开启下拉刷新
        mHealthyReportListView.setXListViewListener(this);
        mHealthyReportListView.setOnItemClickListener(this);
        // The adapter is attached before the first request, so the notifyDataSetChanged in the
        // response reaches a bound list.
        mHealthyReportListView.setAdapter(mHealthyManageReportAdapter);

        onRefresh();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Position 1 maps to list index 0, and the placeholder row goes through the same switch as
        // real records.
        if (position > 0) { // 头部占了位置
            HealthyManageReport clickItem = mHealthyManageReportListDate.get(position - 1);
            LOGGER.method("HealthManageReportFragment:onItemClick--").debug(clickItem.toString());

            Intent intent = new Intent();
            // The record type picks the target: hospital records open the detail screen by id and
            // wait for a result, and the three cabin types open a web page built from the personal
            // base URL plus the record id. The add-new placeholder opens an empty detail screen,
            // while the family-empty placeholder matches no case and does nothing.
            switch (clickItem.getRecordType()) {
                case 就医记录:
                    intent.setClass(getActivity(), HospitalRecordDetalActivity_.class);
                    intent.putExtra("recordId", clickItem.getId());
                    // Started for a result so that onActivityResult can reload the list after the
                    // record screen closes.
                    startActivityForResult(intent, ActivityUtil.REQUEST_HOSPITALRECORD);
                    break;
                case 双佳小屋:
                    intent.setClass(getActivity(), SimpleWebView.class);
                    intent.putExtra("URL", IHealthClient.getPersonalBaseUrl() + "healthyRoom/detail.do" + "?id=" + clickItem.getId());
                    intent.putExtra("title", "健康小屋");
                    startActivity(intent);
                    break;
                case 循征小屋:
                    intent.setClass(getActivity(), SimpleWebView.class);
                    intent.putExtra("URL", IHealthClient.getPersonalBaseUrl() + "healthyRoom/detailXunZ.do" + "?id=" + clickItem.getId());
                    intent.putExtra("title", "健康小屋");
                    startActivity(intent);
                    break;
                case 康尚小屋:
                    intent.setClass(getActivity(), SimpleWebView.class);
                    intent.putExtra("URL", IHealthClient.getPersonalBaseUrl() + "healthyRoom/detailKS.do" + "?id=" + clickItem.getId());
                    intent.putExtra("title", "健康小屋");
                    startActivity(intent);
                    break;
                case 新增记录:
                    startActivityForResult(new Intent(getActivity(),
                            HospitalRecordDetalActivity_.class), ActivityUtil.REQUEST_HOSPITALRECORD);
                    break;
                default:
                    break;
            }
        }
    }


    @Click(R.id.healthy_manage_report_reload)
    protected void onReLoadClicked() {
        // Hides the error tip before retrying; a new failure shows it again through showTip.
        mTipLayout.setVisibility(View.GONE);
        onRefresh();
    }

    /**
     * 按条件刷新
     */
    @Override
    public void onRefresh() {
        isNeedClear = true;
        // Load-more stays off until a response decides, from the new list size, whether to offer
        // it.
        mHealthyReportListView.setPullLoadEnable(false);
        getPersonHealthyReport();
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // The record request carries no offset, so a load-more gets the same whole list again and
        // replaces the rows rather than appending them a second time.
        isNeedClear = true;
        getPersonHealthyReport();
    }


    /**
     * 在亲属健康主页点击某个家人后重新加载该家人的健康档案数据
     *
     * @param userid targetUserId
     */
    public void toRefresh(String userid) {
        mTmpUserid = userid;
        // Clears old rows at once, and tells the list, so the previous person's records are not
        // shown while the new request is in flight.
        mHealthyManageReportListDate.clear();//清空之前查询的该用户的数据
        refreshListViewData();
        onRefresh();
    }

    /**
     * 获取健康记录item的各类数据
     */
    private void getPersonHealthyReport() {

        // With no viewed user id, no request is made and neither the loading dialog nor the tip is
        // shown.
        if (mTmpUserid == null || mTmpUserid.trim().equals(""))
            return;
        if (NetworkUtils.isConnectWithTip(getActivity(), "您未连接网络，数据无法加载")) {
            if (isNeedLoading) {
                LoadingUtil.show(getActivity());
            }
            // The id must be decimal integer text, because Integer.valueOf parses it and throws
            // otherwise.
            mPersonService.tryGetPersonHealthyReportByUserId(
                                      Integer.valueOf(mTmpUserid),
                                      getResponseHandler());
        } else {
            showTip("您未连接网络，请检查后重试");
        }
    }

    /**
     * Created once and reused, so its callbacks read isNeedClear and isNeedLoading as they stand
     * when the response arrives, not as they were when the request was sent.
     */
    private ResponseHandler getResponseHandler() {
        if (mResponseHandler == null) {
            mResponseHandler = new ResponseHandler() {
                @Override
                public void onRequestSucceeded(Object data) {
                    if (isNeedLoading) {
                        LoadingUtil.dismiss();
                    }

                    try {
                        List<HealthyManageReport> listDate = JSONArray.parseArray(data.toString(), HealthyManageReport.class);

                        if (isNeedClear) {//每次刷新清除数据

                            mHealthyManageReportListDate.clear();
                        }

                        //对于查询没有数据的家人，即服务器返回为空的数据时,添加一个占位item。
                        if (listDate == null || listDate.size() == 0) {
                            // Your own records get a tappable add-new row, while a relative's get
                            // a plain no-records row. For example, viewing a relative whose query
                            // returns an empty array leaves the list holding only the no-records
                            // row.
                            if (mCurrUserid != null && mCurrUserid.equals(mTmpUserid)) {//获取的是自己的健康档案数据

                                mAddNewReport.setDate("");
                                mAddNewReport.setId(-1);
                                mAddNewReport.setRecordType(HealthyManageReport.RecordType.新增记录);
                                mAddNewReport.setTitle("点击添加新记录...");
                            } else {//获取的是家人的健康档案数据

                                mAddNewReport.setDate("");
                                mAddNewReport.setId(-1);
                                mAddNewReport.setRecordType(HealthyManageReport.RecordType.家人空值);
                                mAddNewReport.setTitle("没有健康记录...");
                            }

                            mHealthyManageReportListDate.add(mAddNewReport);
                        }

                        if (listDate != null) {
                            mHealthyManageReportListDate.addAll(listDate);//添加服务器请求的数据
                        }
                        // Decided from the whole list. For example, 14 records give 14 rows and
                        // load-more is off, while an empty response gives the single placeholder
                        // row, also below 15, so load-more is off as well.
                        mHealthyReportListView.setPullLoadEnable(mHealthyManageReportListDate.size() < mLimit ? false : true);
                        isNeedLoading = false;
                        refreshListViewData();
                        onLoad();

                        LOGGER.method("onRequstSucceeded").debug(listDate == null ? 0 : listDate.size());
                    } catch (Exception e) {
                        e.printStackTrace();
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
                        // A numeric payload of 0 or more goes to the inherited onLoginError. A
                        // payload that is not an integer makes the cast throw, and its text is
                        // shown as a prompt instead.
                        if ((int) data > -1) {
                            super.onLoginError(IHealthActivity.INSTANCE, data);
                        }
                    } catch (Exception e) {
                        PromptUtil.show(IHealthActivity.INSTANCE, data.toString());
                    }
                }
            };
        }
        return mResponseHandler;
    }

    /**
     * 展示加载失败提示
     *
     * @param tip 提示文字
     */
    private void showTip(String tip) {
        mTipLayout.setVisibility(View.VISIBLE);
        mTipView.setText(tip);
    }

    private void refreshListViewData() {
        mHealthyManageReportAdapter.notifyDataSetChanged();
    }

    /**
     * Ends both pull indicators, whichever one started the request, and stamps the list header
     * with the current time.
     */
    private void onLoad() {
        mHealthyReportListView.stopRefresh();
        mHealthyReportListView.stopLoadMore();
        mHealthyReportListView.setRefreshTime("上次更新时间："
                + DateUtils.formatDate(new Date(System.currentTimeMillis()), "yyy-MM-dd HH:mm"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from the record screen, whatever its resultCode, reloads the list so that
        // added or edited records appear.
        switch (requestCode) {
            case ActivityUtil.REQUEST_HOSPITALRECORD:
                onRefresh();
                break;
        }
    }
}
