/*
 * Drives the home screen: on creation it builds three adapters over lists it owns, then once views
 * are injected it wires item clicks, pull-to-refresh, the banner carousel and section heights, and
 * fires two server requests. The personal request fills health records, banner URLs, the avatar
 * and today's motion figures. The doctor request, sent only when a stored ID number exists, fills
 * the news list and the doctor strip and reveals the doctor and service-pack sections. Both
 * replies come back through ResponseHandler callbacks that clear and refill the shared lists in
 * place and notify the adapters.
 */
package cn.syritra.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.syritra.R;
import cn.syritra.dao.DoctorListAdapter;
import cn.syritra.dao.HealthRecordsAdapter;
import cn.syritra.dao.HealthyNewsListAdapter;
import cn.syritra.dao.ResponseHandler;
import cn.syritra.http.IHealthClient;
import cn.syritra.log.Logger;
import cn.syritra.model.DoctorListItem;
import cn.syritra.model.DoctorMainIndexData;
import cn.syritra.model.HealthRecordsItem;
import cn.syritra.model.HealthyNewsListItem;
import cn.syritra.model.MotionDataItem;
import cn.syritra.model.PersonalMainIndexData;
import cn.syritra.service.UserService;
import cn.syritra.util.ActivityUtil;
import cn.syritra.util.LoadingUtil;
import cn.syritra.util.NetworkUtils;
import cn.syritra.util.PreferenceUtils;
import cn.syritra.util.PromptUtil;
import cn.syritra.util.StringUtil;
import cn.syritra.view.CircleImageView;
import cn.syritra.view.HorizontalListView;
import cn.syritra.view.Kanner;
import cn.syritra.view.ListViewForScrollView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 
 * 主页Fragment的类
 *
 */
@EFragment(R.layout.fragment_main_index)
public class MainIndexFragment extends IHealthFragment {
    private static final Logger LOGGER = Logger
            .getLogger(MainIndexFragment.class);

    @ViewById(R.id.l_sport)
    protected LinearLayout my_sport;

    @ViewById(R.id.l_healthyTree)
    protected LinearLayout healthyTree;

    @ViewById(R.id.l_family_love)
    protected LinearLayout l_family_love;

    @ViewById(R.id.l_service_pack)
    protected LinearLayout l_service_pack;

    @ViewById(R.id.tv_publicrank)
    protected TextView tv_publicRank;

    @ViewById(R.id.layout_publicrank)
    protected LinearLayout layout_publicRank;

    @ViewById(R.id.main_home_sv)
    protected PullToRefreshScrollView mRefreshScrollView;

    /**
     * Not injected; init takes it from mRefreshScrollView, so it is null before init runs, and
     * both response handlers use it to scroll back to the top.
     */
    protected ScrollView mScrollView;

    @ViewById(R.id.tv_calorie)
    protected TextView tv_calorie;

    @ViewById(R.id.iv_avatar)
    protected CircleImageView iv_avatar;

    @ViewById(R.id.health_circle_iv)
    protected ImageView mHealthCircleImageView;

    @ViewById(R.id.lv_healthyNews)
    protected ListViewForScrollView healthyNewsListView;

    @ViewById(R.id.lv_doctor_online)
    protected HorizontalListView doctorListView;

    @ViewById(R.id.health_record_list)
    protected HorizontalListView recordsListView;

    @ViewById(R.id.progressBar)
    protected ProgressBar progressBar;

    @ViewById(R.id.tv_distance)
    protected TextView tv_distance;

    @ViewById(R.id.kanner)
    protected Kanner mKannerImageView;

    @ViewById(R.id.main_activity_ll)
    protected LinearLayout activity_img_ll;

    @ViewById(R.id.l_doctor_online)
    protected LinearLayout l_doctor_online;

    /**
     * Banner image URLs from the personal reply, cleared and refilled on each success, then copied
     * into an array for the carousel.
     */
    private ArrayList<String> mImgUrlList = new ArrayList<>();

    /**
     * The three lists are the adapters' backing data: they are created once in onCreate and only
     * cleared and refilled, so the adapters keep reading the same instances.
     */
    private List<HealthyNewsListItem> mHealthyNewsList;
    private HealthyNewsListAdapter mHealthyNewsListAdapter;

    private List<DoctorListItem> mDoctorList;
    private DoctorListAdapter mDoctorListAdapter;

    private List<HealthRecordsItem> mHealthRecordsList;
    private HealthRecordsAdapter mHealthRecordsAdapter;

    private UserService mUserService;

    private boolean isNeedClear; // 默认是清空listview
    /**
     * ID number read from preferences in init and on every refresh; empty blocks the doctor
     * request and the healthy-tree entry.
     */
    private String idNum;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The image loader must be fetched before the adapters below, since the doctor and news
        // adapters and the avatar display all take it.
        mUserService = ActivityUtil.getApplication(getActivity())
                .getUserService(getActivity());

        mImageLoaderService = ActivityUtil.getApplication(getActivity())
                .getImageLoaderManager();
        isNeedClear = true;

        mHealthRecordsList = new ArrayList<>();
        // The records adapter is given the screen width instead of the image loader; all three
        // adapters wrap the list objects created just above them.
        mHealthRecordsAdapter = new HealthRecordsAdapter(getActivity(),
                mHealthRecordsList, ActivityUtil.getScreenWidth(getActivity()));

        mDoctorList = new ArrayList<>();
        mDoctorListAdapter = new DoctorListAdapter(getActivity(), mDoctorList,
                ActivityUtil.getScreenWidth(getActivity()), mImageLoaderService);

        mHealthyNewsList = new ArrayList<>();
        mHealthyNewsListAdapter = new HealthyNewsListAdapter(getActivity(),
                mHealthyNewsList, mImageLoaderService);
    }

    @AfterViews
    protected void init() {
        LOGGER.method("init").debug("runned");
        setTitle("首页");
        showHealthCircleLayout();
        setBottomBarFocus(BaseActivity.FRAGMENT_MAININDEX);
        doctorListView.setAdapter(mDoctorListAdapter);
        // 在线问诊,查看该问诊医生具体信息
        doctorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                    long id) {
                IHealthActivity.mCanQuitFlg = false;
                // The click position indexes mDoctorList directly, which holds because the adapter
                // was built over this same list.
                DoctorListItem item = mDoctorList.get(position);

                Intent intent = new Intent();
                intent.putExtra("avatar", item.getAvatar());
                intent.putExtra("sex", item.getSex());
                intent.putExtra("tel", item.getTel());
                intent.putExtra("name", item.getDoctorName());
                intent.putExtra("department", item.getDepartment());
                intent.putExtra("score", item.getScore());
                intent.putExtra("description", item.getDescription());
                // Every detail the introduction screen shows is copied from the clicked item into
                // extras.
                intent.putExtra("targetID", item.getTargetID());
                intent.setClass(getActivity(),
                        DoctorIntroductionActivity_.class);
                startActivity(intent);
            }
        });


        recordsListView.setAdapter(mHealthRecordsAdapter);
        // 健康档案
        recordsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                    long id) {
                IHealthActivity.mCanQuitFlg = false;
                final HealthRecordsItem item = mHealthRecordsList.get(position);

                // A record with no URL only shows a not-found prompt and opens nothing.
                if (StringUtil.isEmpty(item.getUrl())) {
                    PromptUtil.show(getActivity(), "没有找到该项记录");
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(getActivity(), SimpleWebView.class);
                // The item URL is a relative path appended to the personal base URL.
                intent.putExtra("URL", IHealthClient.getPersonalBaseUrl()
                        + item.getUrl());

                intent.putExtra("title", item.getTitle());
                startActivity(intent);
            }
        });

        healthyNewsListView.setAdapter(mHealthyNewsListAdapter);
        // 健康资讯,查看该资讯信息
        healthyNewsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                    long id) {
                // With no connection the helper shows the tip and returns false, so nothing is
                // launched.
                if (NetworkUtils.isConnectWithTip(getActivity(), "您未连接网络，数据无法加载")) {
                    IHealthActivity.mCanQuitFlg = false;
                    // 新建Intent
                    Intent intent = new Intent();

                    // 获取全局唯一的上下文
                    Context context = getActivity().getApplicationContext();
                    intent.setClass(context, WebViewForShowContent.class);
                    // The news page is addressed by a relative path carrying the item id; title,
                    // description and image path travel as extras.
                    intent.putExtra("URL", "wvPersonal/newsRecord1.htm?id="
                            + mHealthyNewsList.get(position).getId());

                    intent.putExtra("type", "健康资讯");
                    intent.putExtra("title", mHealthyNewsList.get(position)
                            .getTitle());
                    intent.putExtra("content", mHealthyNewsList.get(position)
                            .getDescription());
                    intent.putExtra("imgUrl", mHealthyNewsList.get(position)
                            .getImagePath());
                    // The activity is started from the application context, which Android only
                    // allows with FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().getApplicationContext().startActivity(intent);

                }
            }
        });

        // 下拉刷新
        mRefreshScrollView.getLoadingLayoutProxy().setPullLabel("下拉刷新页面");
        mRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("刷新中");
        mRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("松开刷新界面");

        // The inner ScrollView is kept so the handlers can scroll it to the top after refilling
        // lists.
        mScrollView = mRefreshScrollView.getRefreshableView();
        mRefreshScrollView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        isNeedClear = true;
                        IHealthActivity.mCanQuitFlg = false;

                        // The ID is re-read on each pull, so a number bound in settings since the
                        // last load takes effect here.
                        idNum = PreferenceUtils.getStringValueInPreferences(
                                getActivity(), "idNo");

                        if (StringUtil.isEmpty(idNum)) {
                            PromptUtil.show(getActivity(), "未绑定身份证号,无法使用家庭医生服务功能。");
                        }

                        // Both requests go out again; the doctor one is still skipped when the ID
                        // is empty.
                        tryGetPersonalMainIndexData();
                        tryGetDoctorMainIndexData();
                        // Runs right after the two request calls return, not from the reply
                        // handlers.
                        mRefreshScrollView.onRefreshComplete();
                    }
                });

        // 动态设置Kanner和activity_img_ll的高度
        int screen_height = ActivityUtil.getScreenHeight(getActivity());
        LinearLayout.LayoutParams lp_Kanner = (LinearLayout.LayoutParams) mKannerImageView
                .getLayoutParams();
        // Integer division gives a quarter of the screen, for example 1920 px gives 480 and 1918
        // px gives 479.
        lp_Kanner.height = screen_height / 4;
        mKannerImageView.setLayoutParams(lp_Kanner);

        LinearLayout.LayoutParams lp_activity_img = (LinearLayout.LayoutParams) activity_img_ll
                .getLayoutParams();
        lp_activity_img.height = screen_height / 4;
        activity_img_ll.setLayoutParams(lp_activity_img);

        mKannerImageView.setImageLoaderService(ActivityUtil.getApplication(getActivity())
                                                        .getImageLoaderManager());
        // Three local banner images play until a personal reply supplies URLs.
        mKannerImageView.setImagesRes(new int[] { R.drawable.fragment_banner,
                R.drawable.fragment_banner, R.drawable.fragment_banner });
        mKannerImageView.startPlay();

        // These sections start hidden and are only made visible by a doctor reply with at least
        // one doctor.
        l_doctor_online.setVisibility(View.GONE);
        doctorListView.setVisibility(View.GONE);
        l_service_pack.setVisibility(View.GONE);
        
        // Read before the requests because tryGetDoctorMainIndexData checks it.
        idNum = PreferenceUtils.getStringValueInPreferences(getActivity(),
                "idNo");
        if (StringUtil.isEmpty(idNum)) {
            PromptUtil.show(getActivity(), "未绑定身份证号,无法使用家庭医生服务功能。");
        }

        tryGetPersonalMainIndexData();
        tryGetDoctorMainIndexData();
        // Scrolls to the top once after setup so the page opens at the banner.
        mScrollView.smoothScrollTo(0, 0);
        mScrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the carousel and drops its queued callbacks so none run after the fragment is
        // gone.
        mKannerImageView.stopPlay();
        mKannerImageView.removeCallbacksAndMessages();
    }

    /**
     * Only the four view ids in the switch start anything; any other id falls to the default
     * branch and does nothing.
     */
    @Click({2131690043, 2131690047, 2131690040, 2131690039, 2131690042})
    protected void onClicked(View v) {
        Intent intent = null;

        switch (v.getId()) {
        case R.id.l_family_love:
            IHealthActivity.mCanQuitFlg = false;
            intent = new Intent(getActivity(), HealthManageActivity_.class);
            startActivity(intent);
            break;
        case R.id.l_sport:
            IHealthActivity.mCanQuitFlg = false;
            intent = new Intent(getActivity(), MotionActivity_.class);
            startActivity(intent);
            break;
        case R.id.l_healthyTree:
            IHealthActivity.mCanQuitFlg = false;
            // Without a bound ID only a prompt is shown; the tree screen needs the ID number.
            if (StringUtil.isEmpty(idNum)) {
                PromptUtil.show(getActivity(), "请先到个人设置里面绑定身份证号码!");
            } else {
                intent = new Intent(getActivity(), HealthyTreesActivity_.class);
                startActivity(intent);
            }
            break;
        case R.id.l_service_pack:
            intent = new Intent();
            intent.setClass(getActivity(), ServicePackActivity_.class);
            // The service-pack section is only visible after a doctor reply, which is only
            // requested with a non-empty ID, so the ID passed here is set.
            intent.putExtra("residentID", idNum);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    // 个人中心拉取数据
    private void tryGetPersonalMainIndexData() {
        // The loading indicator shown here is dismissed by whichever callback of the personal
        // handler runs.
        if (NetworkUtils.isConnectWithTip(getActivity(), "您未连接网络，数据无法加载")) {
            LoadingUtil.show(getActivity());
            mUserService.tryGetMainIndexDataFromPersonalServer(getPersonalResponseHandler());
        }
    }

    // 家庭医生拉取数据
    private void tryGetDoctorMainIndexData() {
        // The network check comes first, so its tip appears even when the ID is empty and the
        // request is then skipped.
        if (NetworkUtils.isConnectWithTip(getActivity(), "您未连接网络，数据无法加载") &&
                !StringUtil.isEmpty(idNum)) {
            LoadingUtil.show(getActivity());
            mUserService.getMainIndexDataFromDoctorServer(idNum, getDoctorResponseHandler());
        }
    }

    // 获取运动汇总数据
    private ResponseHandler getPersonalResponseHandler() {
        return new ResponseHandler() {
            @Override
            public void onRequestSucceeded(Object data) {
                LoadingUtil.dismiss();
                try {
                    // Any exception from parsing or from the steps below is caught and printed,
                    // leaving views updated only up to the failing step.
                    PersonalMainIndexData tDate = JSON.parseObject(data.toString(), PersonalMainIndexData.class);

                    List<HealthRecordsItem> healthRecordsItems = tDate.getHealthRecords();

                    MotionDataItem motionDataItems = tDate.getMotionData();
                    List<String> mainIndexBanners = tDate.getBannerList();

                    // Records are replaced wholesale, not merged with earlier data.
                    mHealthRecordsList.clear();
                    mHealthRecordsList.addAll(healthRecordsItems);
                    mHealthRecordsAdapter.notifyDataSetChanged();

                    mImgUrlList.clear();
                    mImgUrlList.addAll(mainIndexBanners);
                    // An empty banner list leaves the carousel on its current images; otherwise
                    // playback is stopped, the URLs are swapped in and play restarts.
                    if (mImgUrlList.size() != 0) {
                        mKannerImageView.stopPlay();
                        mKannerImageView.setImagesUrl(mImgUrlList
                                .toArray(new String[mImgUrlList.size()]));
                        mKannerImageView.startPlay();
                    }

                    // The avatar URL is the base URL without the mobile API part followed by the
                    // stored avatar path, with the default avatar drawable as the fallback.
                    mImageLoaderService.displayImage(
                            IHealthClient.getBaseUrlWithoutMobileapi() +
                                    PreferenceUtils.getPreferAvatarUrl(getActivity()), iv_avatar,
                            mImageLoaderService
                                    .defaultDisplayImageOptionsBuilder(R.drawable.avatar), null);

                    tv_calorie.setText("消耗 " + motionDataItems.getCalorie() + " cal");
                    tv_distance.setText("今日总里程 " + motionDataItems.getDistance() + " km");

                    // A rank of "-1" shows the no-ranking text; any other value, for example "12",
                    // is shown with the rank suffix as "12名".
                    tv_publicRank.setText((motionDataItems.getPublicRank())
                            .equals("-1") ? "暂无排名" : (motionDataItems
                                                                 .getPublicRank() + "名"));

                    // The progress bar is capped at 300: calorie "120" sets 120, while "450" sets
                    // 300; non-numeric text throws here, after the text views are already set.
                    int cal = Integer.parseInt(motionDataItems.getCalorie());
                    if (cal < 300) {
                        progressBar.setProgress(cal);
                    }
                    else {
                        progressBar.setProgress(300);
                    }
                    mScrollView.smoothScrollTo(0, 0);
                    mScrollView.fullScroll(ScrollView.FOCUS_UP);

                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            @Override
            public void onRequestFailed(Object data) {
                // The loading indicator is dismissed first, then the failure data is shown as
                // text.
                LoadingUtil.dismiss();
                PromptUtil.show(IHealthActivity.INSTANCE, data.toString());
                try {
                    // Integer data of 0 or more goes to the base class login-error handling; data
                    // that is not an Integer fails the cast and the catch shows the same text
                    // again.
                    if ((Integer) data > -1) {
                        super.onLoginError(IHealthActivity.INSTANCE, data);
                    }
                }
                catch (Exception e) {
                    PromptUtil.show(IHealthActivity.INSTANCE, data.toString());
                }
            }
        };
    }

    // 获取所有家庭医生相关信息
    private ResponseHandler getDoctorResponseHandler() {
        return new ResponseHandler() {
            @Override
            public void onRequestSucceeded(Object data) {
                LoadingUtil.dismiss();
                try {
                    // The doctor reply carries both the news list and the doctor list.
                    DoctorMainIndexData tDate = JSON.parseObject(data.toString(), DoctorMainIndexData.class);

                    tDate.getHasSigned();

                    List<DoctorListItem> doctorList = tDate.getDoctorList();
                    List<HealthyNewsListItem> healthyNewsList = tDate.getNewsList();

                    // News is replaced before the doctor list is touched, so it is already
                    // refreshed even if a later step throws.
                    mHealthyNewsList.clear();
                    mHealthyNewsList.addAll(healthyNewsList);
                    mHealthyNewsListAdapter.notifyDataSetChanged();

                    // Sections are shown only for a non-empty doctor list; nothing in this class
                    // hides them again after that.
                    if (doctorList != null && doctorList.size() > 0) {
                        l_doctor_online.setVisibility(View.VISIBLE);
                        doctorListView.setVisibility(View.VISIBLE);
                        l_service_pack.setVisibility(View.VISIBLE);
                    }

                    mDoctorList.clear();
                    // A null doctor list makes addAll throw, which the catch below swallows, so
                    // the doctor adapter keeps its old data.
                    mDoctorList.addAll(doctorList);
                    mDoctorListAdapter.notifyDataSetChanged();

                    mScrollView.smoothScrollTo(0, 0);
                    mScrollView.fullScroll(ScrollView.FOCUS_UP);

                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            @Override
            public void onRequestFailed(Object data) {
                // Failures are handled the same way as in the personal handler: integer codes of 0
                // or more go to login-error handling and other data only produces a prompt.
                LoadingUtil.dismiss();
                PromptUtil.show(IHealthActivity.INSTANCE, data.toString());
                try {
                    if ((Integer) data > -1) {
                        super.onLoginError(IHealthActivity.INSTANCE, data);
                    }
                }
                catch (Exception e) {
                    PromptUtil.show(IHealthActivity.INSTANCE, data.toString());
                }
            }
        };
    }

}
