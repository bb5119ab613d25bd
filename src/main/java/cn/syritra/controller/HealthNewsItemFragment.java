/*
 * Shows one paged category of health news in a pull-to-refresh XListView and opens a web detail
 * page for a tapped item. The category comes from the fragment arguments: the name is used for
 * analytics, and the id is used for both the request and the detail URL. onRefresh and onLoadMore
 * set isNeedClear and call getHealthyNewsData, which requests mLimit items starting at offset 0 or
 * at the current list size. One cached ResponseHandler then clears or appends the results,
 * switches load-more on or off, and shows the tip on empty or failed loads.
 */
package cn.syritra.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.syritra.R;
import cn.syritra.dao.HealthyNewsAdapter;
import cn.syritra.dao.ResponseHandler;
import cn.syritra.log.Logger;
import cn.syritra.model.HealthyNews;
import cn.syritra.service.HealthyNewsService;
import cn.syritra.service.ImageLoaderService;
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

@EFragment(R.layout.fragment_healthy_news)
public class HealthNewsItemFragment extends Fragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    /**
     * Relative detail paths: category id 1 uses the news path, and id 2 uses the activities path,
     * which also carries the user id.
     */
    private static final String healthyNews_url = "newsDetail.do";
    private static final String healthyactivitys_url = "activitysDetailWithUserId.do";

    private static final Logger LOGGER = Logger.getLogger(HealthNewsItemFragment.class);

    @ViewById(R.id.healthy_news_tip_layout)
    protected RelativeLayout mTipLayout;

    @ViewById(R.id.healthy_news_tip_tv)
    protected TextView mTipView;

    @ViewById(R.id.healthy_news_list)
    public XListView mHealthyNewsListView;

    public HealthyNewsAdapter mHealthyNewsAdapter;

    public List<HealthyNews> mHealthyNews;
    public ImageLoaderService mImageLoaderService;

    private HealthyNewsService mHealthyNewsService;
    /**
     * Built once and reused, so its callbacks read isNeedClear and isNeedLoading as they stand
     * when each response arrives.
     */
    private ResponseHandler mResponseHandler;
    private String itemName;
    private int itemId;
    private final int mLimit = 15;
    private boolean isNeedClear;
    private boolean isNeedLoading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments the name is empty and the id is 0, and id 0 matches neither URL case
        // in onItemClick.
        itemName = args != null ? args.getString("name") : "";
        itemId = args != null ? args.getInt("id", 0) : 0;
        isNeedClear = true;//是否清除,首次加载数据时清除
        isNeedLoading = true;//是否需要loding
        mHealthyNews = new ArrayList<>();

        mHealthyNewsService = ActivityUtil.getApplication(getActivity()).getHealthyNewsService(getActivity());
        mImageLoaderService = ActivityUtil.getApplication(getActivity()).getImageLoaderManager();
        mHealthyNewsAdapter = new HealthyNewsAdapter(getActivity(), mHealthyNews, mImageLoaderService);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The category name doubles as the analytics page name, paired with onPageEnd in onPause.
        MobclickAgent.onPageStart(itemName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(itemName);
    }

    @AfterViews
    public void initView() {
        onRefresh();
        mHealthyNewsListView.setPullRefreshEnable(true);//开启下拉刷新
        mHealthyNewsListView.setXListViewListener(this);
        mHealthyNewsListView.setOnItemClickListener(this);
        mHealthyNewsListView.setAdapter(mHealthyNewsAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 健康资讯item点击实现方法
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Connectivity is checked again at tap time because the detail is a web page; position
        // minus one gives the item, since the header row takes position 0.
        if (position > 0 && NetworkUtils.isConnectWithTip(getActivity(), "您未连接网络，数据无法加载")) { // 头部占了位置
            Intent intentToHealthNewsDetail = new Intent();
            intentToHealthNewsDetail.setClass(getActivity().getApplicationContext(), WebViewForShowContent.class);
            // itemId picks the detail URL: 1 appends newsId, and 2 appends newsId plus the
            // signed-in userId from preferences. Title, summary and image path are passed along
            // for the detail screen in both cases.
            switch (itemId) {
                case 1:
                    intentToHealthNewsDetail.putExtra(
                            "URL",
                            healthyNews_url
                            + "?newsId="
                            + mHealthyNews.get(position - 1).getId());//健康资讯的ID
                    intentToHealthNewsDetail.putExtra("type", "健康资讯");
                    intentToHealthNewsDetail.putExtra("title",
                            mHealthyNews.get(position - 1).getTitle());
                    intentToHealthNewsDetail.putExtra("content",
                            mHealthyNews.get(position - 1).getSummary());
                    intentToHealthNewsDetail.putExtra("imgUrl", "upload/newsImg/"
                            + mHealthyNews.get(position - 1).getImagePath());
                    // The new-task flag is needed because the launch below goes through the
                    // application context rather than an Activity.
                    intentToHealthNewsDetail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    break;
                case 2:
                    intentToHealthNewsDetail.putExtra(
                            "URL",
                            healthyactivitys_url
                            + "?newsId="
                            + mHealthyNews.get(position - 1)
                            .getId()
                            + "&userId="
                            + PreferenceUtils.getStringValueInPreferences(getActivity(),
                                    "id"));//官方赛事ID
                    intentToHealthNewsDetail.putExtra("type", "官方赛事");
                    intentToHealthNewsDetail.putExtra("title",
                            mHealthyNews.get(position - 1).getTitle());
                    intentToHealthNewsDetail.putExtra("content",
                            mHealthyNews.get(position - 1).getSummary());
                    intentToHealthNewsDetail.putExtra("imgUrl", "upload/newsImg/"
                            + mHealthyNews.get(position - 1).getImagePath());
                    intentToHealthNewsDetail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    break;
                default:
                    break;
            }
            getActivity().getApplicationContext().startActivity(intentToHealthNewsDetail);

        }
    }

    @Click(R.id.healthy_news_reload)
    protected void onReLoadClicked() {
        // Hides the error tip before retrying; a new empty or failed result shows it again.
        mTipLayout.setVisibility(View.GONE);
        onRefresh();
    }

    /**
     * 按条件刷新
     */
    @Override
    public void onRefresh() {
        isNeedClear = true;
        // Load-more stays off until the response shows whether a full page came back.
        mHealthyNewsListView.setPullLoadEnable(false);
        getHealthyNewsData();
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // Keeps the current rows so that the next page is appended, using the current list size as
        // the offset.
        isNeedClear = false;
        getHealthyNewsData();
    }

    private void getHealthyNewsData() {
        if (NetworkUtils.isConnectWithTip(getActivity(), "您未连接网络，数据无法加载")) {
            if (isNeedLoading) {
                LoadingUtil.show(getActivity());
            }
            // Example: after a refresh that returned 15 items, load-more asks for offset 15 and
            // limit 15, while a refresh always asks for offset 0.
            mHealthyNewsService.tryGetHealthyNewsBySize(
                    itemId,
                    isNeedClear ? 0 : mHealthyNews.size(),
                    mLimit,
                    getResponseHandler());
        } else {
            showTip("您未连接网络，请检查后重试");
        }
    }

    private ResponseHandler getResponseHandler() {
        if (mResponseHandler == null) {
            mResponseHandler = new ResponseHandler() {
                @Override
                public void onRequestSucceeded(Object data) {
                    if (isNeedLoading) {
                        LoadingUtil.dismiss();
                    }
                    try {
                        List<HealthyNews> healthyNews = JSONArray.parseArray(data.toString(), HealthyNews.class);
                        // Clears and notifies at once, so a refresh never shows old rows mixed
                        // with the new page.
                        if (isNeedClear) {
                            mHealthyNews.clear();
                            refreshListViewData();
                        }
                        mHealthyNews.addAll(healthyNews);
                        // Decided from the size of this page, not the whole list: a page of 15
                        // keeps load-more on, and a page of 7 turns it off, so a short page is
                        // treated as the last one.
                        mHealthyNewsListView.setPullLoadEnable(healthyNews.size() < mLimit ? false : true);
                        // An empty list shows the retry tip and leaves isNeedLoading true, so the
                        // next attempt shows the loading dialog again.
                        if (mHealthyNews.size() == 0) {
                            showTip("当前数据为空，点击重试...");
                        } else {
                            isNeedLoading = false;
                            refreshListViewData();
                        }
                        onLoad();
                        LOGGER.method("onRequstSucceeded").debug(healthyNews.size());
                    } catch (Exception e) {
                        // Any failure while parsing or appending stops both pull indicators and
                        // shows the retry tip.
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
        mHealthyNewsAdapter.notifyDataSetChanged();
    }

    /**
     * Ends both pull indicators, whichever one started the request, and stamps the list header
     * with the current time.
     */
    private void onLoad() {
        mHealthyNewsListView.stopRefresh();
        mHealthyNewsListView.stopLoadMore();
        mHealthyNewsListView.setRefreshTime("上次更新时间："
                + DateUtils.formatDate(new Date(System.currentTimeMillis()), "yyy-MM-dd HH:mm"));
    }


}
