/*
 * Shows a health tree screen with three parts: a horizontal strip of categories, a list of detail
 * entries for the chosen category, and a three-page chart pager for blood pressure, heart rate and
 * blood sugar. At start and on pull-to-refresh it requests the category counts and chart series.
 * That response fills the strip, turns each series into model objects, rebuilds the chart
 * fragments and then requests details for the first category. Tapping a category clears the detail
 * list and requests its details. The adapters are built once around list fields that the handlers
 * clear and append to in place, so those fields must never be reassigned.
 */
package cn.syritra.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;

import cn.syritra.R;
import cn.syritra.application.IHealthApplication;
import cn.syritra.dao.HorizontalListViewAdapter;
import cn.syritra.dao.ResponseHandler;
import cn.syritra.dao.TreeDetailListAdapter;
import cn.syritra.log.Logger;
import cn.syritra.model.BloodPressureData;
import cn.syritra.model.BloodSugarData;
import cn.syritra.model.HealthTreeData;
import cn.syritra.model.HealthTreeListData;
import cn.syritra.model.HeartRateData;
import cn.syritra.model.TreeChartsData;
import cn.syritra.model.TreeCount;
import cn.syritra.model.TreeDetail;
import cn.syritra.service.ImageLoaderService;
import cn.syritra.service.UserService;
import cn.syritra.util.ActivityUtil;
import cn.syritra.util.LoadingUtil;
import cn.syritra.util.NetworkUtils;
import cn.syritra.util.PreferenceUtils;
import cn.syritra.util.PromptUtil;
import cn.syritra.util.StringUtil;
import cn.syritra.view.HorizontalListView;
import cn.syritra.view.ListViewForScrollView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_healthy_trees)
public class HealthyTreesActivity extends FragmentActivity {

    private static final Logger LOGGER = Logger.getLogger(HealthyTreesActivity.class);

    @ViewById(R.id.index_class_list)
    protected HorizontalListView mClassTagListView;

    @ViewById(R.id.list_tree_detail)
    protected ListViewForScrollView mIClassTagDataListView;

    private HorizontalListViewAdapter mClassTagListAdapter;
    private TreeDetailListAdapter mClassTagDataListAdapter;

    /**
     * Backs mClassTagListAdapter; the click listener indexes it by position to find the tapped
     * category's item type.
     */
    private List<TreeCount> mClassTagList;
    /**
     * Backs mClassTagDataListAdapter; details are appended here, so callers clear it before a new
     * request to keep categories from mixing.
     */
    private List<TreeDetail> mIClassTagDataList;

    @ViewById(R.id.main_home_sv)
    protected PullToRefreshScrollView mRefreshScrollView;
    /**
     * Not injected; taken from the pull-to-refresh wrapper in initView and used to scroll back to
     * the top after each load.
     */
    protected ScrollView mScrollView;

    private UserService mUserService;
    private ImageLoaderService mImageLoaderService;

    @ViewById(R.id.iv_back)
    protected ImageView iv_back;

    private List<Fragment> mChartFragmentList;

    @ViewById(R.id.chart_viewpager)
    protected ViewPager mChartViewPager;

    private ChartFragmentAdapter mChartViewPagerAdapter;

    /**
     * Filled by the count response; initViewPager puts each list into one chart fragment's
     * arguments, so they must be filled before it runs.
     */
    private ArrayList<BloodPressureData> mBloodPressureList;
    private ArrayList<HeartRateData> mHeartRateList;
    private ArrayList<BloodSugarData> mBloodSugarList;

    /**
     * Identity number read once from preferences in onCreate and sent with both requests.
     */
    private String idNum;
    /**
     * Item type of the first category in the last non-empty count response; it is kept across
     * refreshes and used to load details automatically.
     */
    private String firstType;
    private String itemType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        idNum = PreferenceUtils.getStringValueInPreferences(this, "idNo");

        mUserService = ActivityUtil.getApplication(this).getUserService(this);
        mImageLoaderService = ActivityUtil.getApplication(this).getImageLoaderManager();

        mClassTagList = new ArrayList<TreeCount>();

        mClassTagListAdapter = new HorizontalListViewAdapter(this, mClassTagList, mImageLoaderService);

        mIClassTagDataList = new ArrayList<TreeDetail>();

        mClassTagDataListAdapter = new TreeDetailListAdapter(this, mIClassTagDataList, mImageLoaderService);

        mChartFragmentList = new ArrayList<Fragment>();

        mChartViewPagerAdapter = new ChartFragmentAdapter(getSupportFragmentManager(), mChartFragmentList);

        mBloodPressureList = new ArrayList<BloodPressureData>();
        mHeartRateList = new ArrayList<HeartRateData>();
        mBloodSugarList = new ArrayList<BloodSugarData>();
    }

    @AfterViews
    protected void initView() {

        mClassTagListView.setAdapter(mClassTagListAdapter);
        mIClassTagDataListView.setAdapter(mClassTagDataListAdapter);
        mChartViewPager.setAdapter(mChartViewPagerAdapter);

        mClassTagListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            TreeCount treeCount = mClassTagList.get(position);
            itemType = treeCount.getItemType();
            // Clearing before the request matters because the detail handler appends; without it
            // the previous category's entries would stay above the new ones.
            mIClassTagDataList.clear();
            mClassTagDataListAdapter.notifyDataSetChanged();
            tryGetHealthyTreeDetailList(idNum, itemType);
        }
        });

        mIClassTagDataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                TreeDetail treeDetail = mIClassTagDataList.get(position);
                // An entry without a URL only shows a prompt; otherwise SimpleWebView is opened
                // with the URL and the entry title as extras.
                if (StringUtil.isEmpty(treeDetail.getUrl())){
                    PromptUtil.show(HealthyTreesActivity.this, "查询为空");
                }else{
                    Intent intent = new Intent();
                    intent.setClass(HealthyTreesActivity.this, SimpleWebView.class);
                    intent.putExtra("URL", treeDetail.getUrl());
                    intent.putExtra("title", treeDetail.getTitle());
                    startActivity(intent);
                }
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRefreshScrollView.getLoadingLayoutProxy().setPullLabel("下拉刷新页面");
        mRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("刷新中");
        mRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("松开刷新界面");

        // The scroll view inside the refresh wrapper, fetched here because the handlers and the
        // lines below scroll it.
        mScrollView = mRefreshScrollView.getRefreshableView();

        mRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Every list is emptied and each adapter notified first, because the count and
                // detail handlers append rather than replace; skipping this would duplicate
                // categories and chart points.
                mClassTagList.clear();
                mIClassTagDataList.clear();
                mChartFragmentList.clear();
                mIClassTagDataList.clear();
                mBloodPressureList.clear();
                mHeartRateList.clear();
                mBloodSugarList.clear();
                mClassTagListAdapter.notifyDataSetChanged();
                mClassTagDataListAdapter.notifyDataSetChanged();
                mChartViewPagerAdapter.notifyDataSetChanged();
                tryGetHealthyTreeCountList();
                // This runs right after the request is sent, so the pull indicator hides without
                // waiting for the response; the loading dialog covers the wait when a request goes
                // out.
                mRefreshScrollView.onRefreshComplete();
            }
        });

        tryGetHealthyTreeCountList();

        // Both calls go to the top: smoothScrollTo animates to y 0 and fullScroll(FOCUS_UP) jumps
        // there.
        mScrollView.smoothScrollTo(0, 0);
        mScrollView.fullScroll(ScrollView.FOCUS_UP);

    }

    /**
     * Rebuilds the three chart fragments from the current series lists. Each gets a fresh Bundle
     * holding "No" plus its index ("No0", "No1", "No2") and exactly one list: 0 blood pressure
     * under mBPList, 1 heart rate under mHRList, 2 blood sugar under mBSList. New fragment objects
     * are made each time, and the adapter's POSITION_NONE lets the pager replace the old pages
     * with them.
     */
    private void initViewPager() {

        mChartFragmentList.clear();

        for (int i = 0; i < 3; i++) {
            // The static chartIndex takes each index in turn and holds 2 once the loop ends.
            IHealthApplication.chartIndex = i;

            Bundle bundle = new Bundle();
            bundle.putString("No", "No"+i);
            if( i == 0 ){
                bundle.putParcelableArrayList("mBPList", mBloodPressureList);}
            if( i == 1 ){
                bundle.putParcelableArrayList("mHRList", mHeartRateList);}
            if( i == 2 ){
                bundle.putParcelableArrayList("mBSList", mBloodSugarList);}
            Fragment fragment = new ChartsFragment();
            fragment.setArguments(bundle);
            mChartFragmentList.add(fragment);
        }

        mChartViewPagerAdapter.notifyDataSetChanged();

        // Returns the pager to the blood pressure page after each rebuild.
        mChartViewPager.setCurrentItem(0);

    }

    /**
     * Sends the count-and-charts request with the stored token and idNum; with no connection it
     * returns before the loading dialog is shown, so nothing needs dismissing.
     */
    private void tryGetHealthyTreeCountList(){
        if (!NetworkUtils.isConnectWithTip(this, "您未连接网络，无法获取数据")) {
            return;
        }
        LoadingUtil.show(this);
        String userToken = PreferenceUtils.getPreferToken(this);
        mUserService.tryGetHealthyTreeCountList(userToken, idNum, getResponseHandler());
    }

    /**
     * Returns a new handler per request. The success path fills categories, converts chart series
     * and rebuilds the pager inside one try block, then loads details for firstType outside it.
     */
    private ResponseHandler getResponseHandler() {
        return new ResponseHandler() {

            @Override
            public void onRequestSucceeded(Object result) {

                Log.d("--onSuccess--", result.toString());

                try {
                    HealthTreeData healthTreeData = JSONObject.parseObject(result.toString(), HealthTreeData.class);

                    List<TreeCount> treeCountDataList= healthTreeData.getItems();

                    // An empty items list leaves firstType at its previous value; on a first load
                    // that is null, so no detail request follows.
                    if( treeCountDataList.size()>0){
                        firstType = treeCountDataList.get(0).getItemType();
                        mClassTagList.addAll(treeCountDataList);
                        mClassTagListAdapter.notifyDataSetChanged();
                    }

                    List<TreeChartsData> bloodPressureList = healthTreeData.getCharts().getBloodPressure();
                    for( int i=0; i<bloodPressureList.size(); i++){
                        BloodPressureData bloodPressureData = new BloodPressureData();
                        // Each value is split on "/" into systolic and diastolic, e.g. "120/80"
                        // gives "120" and "80". A value without "/" makes index 1 throw; the catch
                        // then dismisses loading, leaves the later series unfilled and skips
                        // initViewPager.
                        String[] bloodPressureValueList = bloodPressureList.get(i).getValue().split("/");
                        String systolic = bloodPressureValueList[0];
                        String diastolic = bloodPressureValueList[1];
                        String createdAt = bloodPressureList.get(i).getCreatedAt();
                        bloodPressureData.setSystolic(systolic);
                        bloodPressureData.setDiastolic(diastolic);
                        bloodPressureData.setCreatedAt(createdAt);
                        mBloodPressureList.add(bloodPressureData);
                    }

                    // Heart rate and blood sugar points are copied as they are: their value and
                    // createdAt strings go straight into new model objects.
                    List<HeartRateData> heartRateList = healthTreeData.getCharts().getHeartRate();
                    for( int i=0; i<heartRateList.size(); i++){
                        HeartRateData heartRateData = new HeartRateData();
                        String value = heartRateList.get(i).getValue();
                        String createdAt = heartRateList.get(i).getCreatedAt();
                        heartRateData.setValue(value);
                        heartRateData.setCreatedAt(createdAt);
                        mHeartRateList.add(heartRateData);
                    }

                    List<BloodSugarData> bloodSugarList = healthTreeData.getCharts().getBloodSugar();
                    for( int i=0; i<bloodSugarList.size(); i++){
                        BloodSugarData bloodSugarData = new BloodSugarData();
                        String value = bloodSugarList.get(i).getValue();
                        String createdAt = bloodSugarList.get(i).getCreatedAt();
                        bloodSugarData.setValue(value);
                        bloodSugarData.setCreatedAt(createdAt);
                        mBloodSugarList.add(bloodSugarData);
                    }

                    // Runs only after all three series are filled, since the fragments receive
                    // these lists in their arguments.
                    initViewPager();

                    mScrollView.smoothScrollTo(0, 0);
                    mScrollView.fullScroll(ScrollView.FOCUS_UP);

                    LoadingUtil.dismiss();
                } catch (Exception e) {
                    LoadingUtil.dismiss();
                    e.printStackTrace();
                }

                // Outside the try, so if firstType was set earlier a detail request is still sent
                // after a parse failure, and it shows the loading dialog again.
                if( !StringUtil.isEmpty(firstType)){
                    tryGetHealthyTreeDetailList(idNum, firstType);
                }
            }

            @Override
            public void onRequestFailed(Object result) {
                // On failure, loading is dismissed and the result's text, if any, is shown as a
                // prompt; the lists are left as they were.
                LOGGER.method("getResponseHandler").debug("onRequstFailed", result);
                LoadingUtil.dismiss();
                if (result != null) {
                    PromptUtil.show(HealthyTreesActivity.this, result.toString());
                }
            }
        };
    }

    /**
     * The parameters shadow the fields of the same names; callers pass idNum with either firstType
     * or the tapped itemType.
     */
    private void tryGetHealthyTreeDetailList(String idNum, String itemType){

        if (!NetworkUtils.isConnectWithTip(this, "您未连接网络，无法获取数据")) {
            return;
        }
        LoadingUtil.show(this);
        String userToken = PreferenceUtils.getPreferToken(this);
        mUserService.tryGetHealthyTreeDetailList(userToken, idNum, itemType, getResponseListHandler());
    }

    /**
     * Handler for detail responses: it appends the parsed list to mIClassTagDataList and refreshes
     * that adapter, relying on the caller to have cleared the list first.
     */
    private ResponseHandler getResponseListHandler() {
        return new ResponseHandler() {

            @Override
            public void onRequestSucceeded(Object result) {

                Log.d("--onSuccess--", result.toString());

                try {
                    HealthTreeListData healthTreeListData = JSONObject.parseObject(result.toString(), HealthTreeListData.class);

                    List<TreeDetail> treeDetailList = healthTreeListData.getList();

                    // addAll appends; a response without a list makes it throw, and the catch only
                    // dismisses loading.
                    mIClassTagDataList.addAll(treeDetailList);
                    mClassTagDataListAdapter.notifyDataSetChanged();

                    mScrollView.smoothScrollTo(0, 0);
                    mScrollView.fullScroll(ScrollView.FOCUS_UP);

                    LoadingUtil.dismiss();
                } catch (Exception e) {
                    LoadingUtil.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFailed(Object result) {
                LOGGER.method("getResponseHandler").debug("onRequstFailed", result);
                LoadingUtil.dismiss();
                if (result != null) {
                    PromptUtil.show(HealthyTreesActivity.this, result.toString());
                }
            }
        };
    }

    /**
     * Pager adapter over a list it shares by reference, so changes the activity makes to
     * mChartFragmentList appear after notifyDataSetChanged.
     */
    public class ChartFragmentAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragmentList;
        /**
         * Kept so setFragments can remove the old fragments from the manager.
         */
        private FragmentManager fm;

        public ChartFragmentAdapter(FragmentManager fm, List<Fragment> fragmentList){
            super(fm);
            this.fm = fm;
            this.fragmentList = fragmentList;
        }

        public void removeFragment( int i ){
            fragmentList.remove(i);
            notifyDataSetChanged();
        }

        /**
         * Removes every current fragment in one transaction and applies it at once with
         * executePendingTransactions, so the old fragments are gone before the new list is set and
         * the pager notified.
         */
        public void setFragments( List<Fragment> fragments ){
            if( fragmentList != null ){
                FragmentTransaction ft = fm.beginTransaction();
                for( Fragment f: fragmentList ){
                    ft.remove(f);
                }
                ft.commit();
                fm.executePendingTransactions();
            }
            fragmentList = fragments;
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem( int position ){
            // The modulo leaves any position below getCount unchanged, e.g. position 2 with 3
            // fragments gives 2.
            return fragmentList.get( position % fragmentList.size() );
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        /**
         * 返回POSITION_NONE，使notifyDataSetChanged()调用时重新加载页面。
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
