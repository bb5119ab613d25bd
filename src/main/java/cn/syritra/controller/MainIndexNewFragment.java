/*
 * Builds the home screen: a news list whose header holds a banner carousel, a motion summary,
 * horizontal lists of health records and doctors, and shortcut tiles. init() creates adapters over
 * lists the fragment owns, inflates the header, wires the click handlers, then starts three
 * network loads. Each response handler parses the JSON with fastjson, refills its shared list in
 * place and notifies that list's adapter. isNeedClear and nextID decide which offset the news
 * request asks for and whether the old news rows are dropped first. Pull-to-refresh re-reads the
 * stored id number and repeats the three loads.
 */
package cn.syritra.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import cn.syritra.model.HealthyNewsData;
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
import cn.syritra.view.NoScrollListview;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_main_index_new)
public class MainIndexNewFragment extends IHealthFragment {
	
	private static final Logger LOGGER = Logger.getLogger(MainIndexNewFragment.class);
	
	/**
	 * Set in onCreate; all three loads go through it, so onCreate must have run before init starts
	 * any request.
	 */
	private UserService mUserService;
	
	/**主页 头布局 - 健康资讯列表*/
	@ViewById(R.id.main_list)
	protected NoScrollListview healthyNewsListView;
	
	/**
	 * Backing list of the news adapter; the header takes list position 0, so a row at position p
	 * maps to index p-1 here.
	 */
	private List<HealthyNewsListItem> mHealthyNewsList;
	
	private HealthyNewsListAdapter mHealthyNewsListAdapter;
	
	/***主页滚动控制***/
	@ViewById(R.id.main_home_sv)
	protected PullToRefreshScrollView mRefreshScrollView;
	
	protected Kanner mKannerImageView;
	
	/**
	 * Reused buffer for banner URLs; it is cleared and refilled on every personal response.
	 */
	private ArrayList<String> mImgUrlList = new ArrayList<String>();
	
	/**主页数据**/
	private View headerView;
	/****运动信息数据****/
	protected CircleImageView iv_avatar;
	protected ProgressBar progressBar;
	protected TextView tv_calorie,tv_distance,tv_publicRank;
	protected LinearLayout l_doctor_online,my_sport,l_family_love,healthyTree,layout_publicRank,activity_img_ll,l_service_pack;
	protected HorizontalListView doctorListView,recordsListView;
	private List<DoctorListItem> mDoctorList;
	private List<HealthRecordsItem> mHealthRecordsList;
	private DoctorListAdapter mDoctorListAdapter;
	private HealthRecordsAdapter mHealthRecordsAdapter;
	/**
	 * Read from the "idNo" preference in init and on each refresh; when it is empty, the doctor
	 * and news requests are skipped and the healthy-tree tile only shows a prompt.
	 */
	private String idNum;
	
	/**
	 * Paging cursor taken from the news response; it is sent as the offset only when isNeedClear
	 * is false.
	 */
	private int nextID = 0;
	
	/**
	 * True means the next news request starts at offset 0 and its handler empties mHealthyNewsList
	 * before adding rows.
	 */
	private boolean isNeedClear;

	/**
	 * Page size sent with every news request.
	 */
	private int limit = 15;
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);

	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserService = ActivityUtil.getApplication(getActivity()).getUserService(getActivity());
        mImageLoaderService = ActivityUtil.getApplication(getActivity()).getImageLoaderManager();

        // Makes the first news load replace rather than extend the list.
        isNeedClear = true;
    }
	
	@AfterViews
	protected void init() {
		LOGGER.method("init").debug("runned");
		setTitle("首页");
		showHealthCircleLayout();
		setBottomBarFocus(BaseActivity.FRAGMENT_MAININDEX);
		
		// The handlers below never reassign these lists; they clear and refill them and then
		// notify, so the adapters built here keep showing current data.
		mHealthyNewsList = new ArrayList<HealthyNewsListItem>();
		mHealthyNewsListAdapter = new HealthyNewsListAdapter(getActivity(), mHealthyNewsList, mImageLoaderService);
		mHealthRecordsList = new ArrayList<HealthRecordsItem>();
		mHealthRecordsAdapter = new HealthRecordsAdapter(getActivity(), mHealthRecordsList, ActivityUtil.getScreenWidth(getActivity()));
		mDoctorList = new ArrayList<DoctorListItem>();
		mDoctorListAdapter = new DoctorListAdapter(getActivity(), mDoctorList,ActivityUtil.getScreenWidth(getActivity()), mImageLoaderService);
		
		// The header is inflated on its own, so its children are looked up by hand from headerView
		// rather than bound with @ViewById.
		headerView = View.inflate(getActivity(), R.layout.fragment_main_index_header, null);
		mKannerImageView = (Kanner) headerView.findViewById(R.id.kanner);
		doctorListView = (HorizontalListView) headerView.findViewById(R.id.lv_doctor_online);
		recordsListView = (HorizontalListView) headerView.findViewById(R.id.health_record_list);
		iv_avatar = (CircleImageView) headerView.findViewById(R.id.iv_avatar);
	    progressBar = (ProgressBar) headerView.findViewById(R.id.progressBar);
	    tv_calorie = (TextView) headerView.findViewById(R.id.tv_calorie);
	    tv_distance = (TextView) headerView.findViewById(R.id.tv_distance);
	    layout_publicRank = (LinearLayout) headerView.findViewById(R.id.layout_publicrank);
	    tv_publicRank = (TextView) headerView.findViewById(R.id.tv_publicrank);
	    l_doctor_online = (LinearLayout) headerView.findViewById(R.id.l_doctor_online);
	    my_sport = (LinearLayout) headerView.findViewById(R.id.l_sport);
	    l_family_love = (LinearLayout) headerView.findViewById(R.id.l_family_love);
	    healthyTree = (LinearLayout) headerView.findViewById(R.id.l_healthyTree);
	    activity_img_ll = (LinearLayout) headerView.findViewById(R.id.main_activity_ll);
	    l_service_pack = (LinearLayout) headerView.findViewById(R.id.l_service_pack);
        
        // Adding the header puts it at position 0, which is why the news click handler subtracts
        // one.
        healthyNewsListView.addHeaderView(headerView);
        healthyNewsListView.setAdapter(mHealthyNewsListAdapter);
        healthyNewsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// The network check comes before the header check, so a tap on the header while
				// offline still shows the tip.
				if(!NetworkUtils.isConnectWithTip(getActivity(), "您未连接网络，数据无法加载")){
					return;
				}
				// position 0 is the header view
				if(position < 1){
					return;
				}
				IHealthActivity.mCanQuitFlg = false;
				Intent intent=new Intent();  
		        intent.setClass(getActivity().getApplicationContext(), WebViewForShowContent.class);  
		        // Example: a tap at position 3 opens the item at index 2, with that item's id
		        // appended to the relative page path.
		        intent.putExtra("URL", "wvPersonal/newsRecord1.htm?id="+mHealthyNewsList.get(position-1).getId());
		        intent.putExtra("type", "健康资讯");
		        intent.putExtra("title", mHealthyNewsList.get(position-1).getTitle());
		        intent.putExtra("content", mHealthyNewsList.get(position-1).getDescription());
		        intent.putExtra("imgUrl", mHealthyNewsList.get(position-1).getImagePath());
		        // The activity is started from the application context, not from an Activity, and
		        // Android requires FLAG_ACTIVITY_NEW_TASK for that.
		        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        getActivity().getApplicationContext().startActivity(intent);  
			}
        });
        
        // Read here so the click handlers below see a value; init reads it again before the loads
        // start.
        idNum = PreferenceUtils.getStringValueInPreferences(getActivity(), "idNo");
        
        doctorListView.setAdapter(mDoctorListAdapter);
        doctorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				IHealthActivity.mCanQuitFlg = false;
				// The doctor list has no header, so position indexes mDoctorList directly.
				DoctorListItem item = mDoctorList.get(position);
				Intent intentChange = new Intent();
				intentChange.setClass(getActivity(), SimpleWebView.class);
				
				intentChange.putExtra("title", item.getDoctorName());
				// The page URL carries the doctor's target id and the current idNum as query
				// parameters.
				intentChange.putExtra("URL",IHealthClient.getDoctorBaseUrl()+"mLyb/mGetLyView.htm?doctorID="+item.getTargetID()+"&idNum="+idNum);
				
				startActivity(intentChange);	
        	}
		});
        recordsListView.setAdapter(mHealthRecordsAdapter);
        recordsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				IHealthActivity.mCanQuitFlg = false;
				HealthRecordsItem item = mHealthRecordsList.get(position);
				// An item without a URL only shows a prompt instead of opening an empty page.
				if (StringUtil.isEmpty(item.getUrl())) {
					PromptUtil.show(getActivity(), "没有找到该项记录");
				} else {
					Intent intent = new Intent();
					intent.setClass(getActivity(), SimpleWebView.class);
					intent.putExtra("URL", IHealthClient.getPersonalBaseUrl() + item.getUrl());
					intent.putExtra("title", item.getTitle());
					startActivity(intent);
				}
			}
		});
        
        //我的运动
        my_sport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				IHealthActivity.mCanQuitFlg = false;
         	    startActivity(new Intent(getActivity(), MotionActivity_.class));
			}
		});
        //健康树
        healthyTree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				IHealthActivity.mCanQuitFlg = false;
				// The healthy tree needs a bound id number; otherwise only the binding prompt is
				// shown.
				if (StringUtil.isEmpty(idNum)) {
					PromptUtil.show(getActivity(), "请先到个人设置里面绑定身份证号码!");
				} else {
					startActivity(new Intent(getActivity(), HealthyTreesActivity_.class));
				}
			}
		});
        //家人之爱
        l_family_love.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				IHealthActivity.mCanQuitFlg = false;
				startActivity(new Intent(getActivity(), HealthManageActivity_.class));
			}
		});
        l_service_pack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();  
		        intent.setClass(getActivity(), ServicePackActivity_.class);  
		        // This tile is made visible only by a doctor response with at least one doctor,
		        // and that request is sent only when idNum is non-empty.
		        intent.putExtra("residentID", idNum);
		        startActivity(intent);  
			}
		});
        //activity_img
        int screen_height = ActivityUtil.getScreenHeight(getActivity());
        // Both the banner and the activity area get a quarter of the screen height; on a 1920 px
        // tall screen each is 480 px. The casts require both views to sit inside LinearLayouts.
        LinearLayout.LayoutParams lp_Kanner = (LinearLayout.LayoutParams)mKannerImageView.getLayoutParams();
        lp_Kanner.height = screen_height / 4;
        mKannerImageView.setLayoutParams(lp_Kanner);
        LinearLayout.LayoutParams lp_activity_img = (LinearLayout.LayoutParams)activity_img_ll.getLayoutParams();
        lp_activity_img.height = screen_height / 4;
        activity_img_ll.setLayoutParams(lp_activity_img);
        //Kanner
        mKannerImageView.setImageLoaderService(ActivityUtil.getApplication(getActivity()).getImageLoaderManager());
		// Three local drawables fill the carousel until a personal response supplies banner URLs.
		mKannerImageView.setImagesRes(new int[] {R.drawable.fragment_banner,R.drawable.fragment_banner,R.drawable.fragment_banner});
		mKannerImageView.startPlay();
		//隐藏服务包
		l_doctor_online.setVisibility(View.GONE);
		doctorListView.setVisibility(View.GONE);
		l_service_pack.setVisibility(View.GONE);
		idNum = PreferenceUtils.getStringValueInPreferences(getActivity(), "idNo");
		if(StringUtil.isEmpty(idNum)){
			PromptUtil.show(getActivity(), "未绑定身份证号,无法使用家庭医生服务功能。");
		}
		
		// Reset so the initial news load asks for offset 0 and replaces any existing rows.
		isNeedClear = true;
		// The three loads are independent: each calls LoadingUtil.show and each of their handlers
		// calls LoadingUtil.dismiss, whether it succeeds or fails.
		tryGetHealthNewsAndEducationList();
		tryGetPersonalMainIndexData();		
		tryGetDoctorMainIndexData();
		
		mRefreshScrollView.getLoadingLayoutProxy().setPullLabel("下拉刷新页面"); 
        mRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("刷新中"); 
        mRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("松开刷新界面");
		mRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() { 
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				isNeedClear = true;
				IHealthActivity.mCanQuitFlg = false;
				// Re-read on every pull so that binding an id number elsewhere takes effect
				// without recreating the fragment.
				idNum = PreferenceUtils.getStringValueInPreferences(getActivity(), "idNo");
				if(StringUtil.isEmpty(idNum)){
					PromptUtil.show(getActivity(), "未绑定身份证号,无法使用家庭医生服务功能。");
				}
				tryGetHealthNewsAndEducationList();
				tryGetPersonalMainIndexData();		
				tryGetDoctorMainIndexData();
				// Called right after the requests are sent, not when they answer, so the pull
				// indicator closes before the new data arrives.
				mRefreshScrollView.onRefreshComplete();
			}			
	    });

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
	public void onDestroy(){
		
	    super.onDestroy();
	    // Stops the carousel and clears its pending callbacks once the fragment is destroyed.
	    mKannerImageView.stopPlay();
	    mKannerImageView.removeCallbacksAndMessages();
	}

	/**
	 * 从个人服务平台获取主页 数据
	 */
	private void tryGetPersonalMainIndexData() {
		// Unlike the other two loads, this one does not need idNum, so the motion data and records
		// load even without a bound id number.
		if(!NetworkUtils.isConnectWithTip(getActivity(), "您未连接网络，数据无法加载")){
			return;
		}
		LoadingUtil.show(getActivity());
		mUserService.tryGetMainIndexDataFromPersonalServer(getPersonalResponseHandler());
	}
	
	private void tryGetDoctorMainIndexData() {
		if(!NetworkUtils.isConnectWithTip(getActivity(), "您未连接网络，数据无法加载")){
			return;
		}
		// The doctor server is queried by id number, so there is nothing to ask for without one.
		if(StringUtil.isEmpty(idNum)){
			return;
		}
		LoadingUtil.show(getActivity());
		mUserService.getMainIndexDataFromDoctorServer(idNum, getDoctorResponseHandler());
	}
	
	/**
	 * 获取健康资讯数据
	 */
	private void tryGetHealthNewsAndEducationList() {
		if(!NetworkUtils.isConnectWithTip(getActivity(), "您未连接网络，数据无法加载")){
			return;
		}
		if(StringUtil.isEmpty(idNum)){
			return;
		}
		LoadingUtil.show(getActivity());
		// The offset is 0 when isNeedClear is set and nextID otherwise; 15 items are requested
		// each time.
		mUserService.tryGetHealthyNewsData(idNum, isNeedClear ? 0 : nextID, limit, getHealthNewsAndEducationResponseHandler());
	}
	
	private ResponseHandler getPersonalResponseHandler() {
        return new ResponseHandler() {
            @Override
            public void onRequestSucceeded(Object data) {
                LoadingUtil.dismiss();
                try {
                	// Any exception here is caught and printed; steps already applied stay on
                	// screen and the remaining ones are skipped. A null list in addAll or a
                	// non-numeric calorie value stops the update at that point.
                	PersonalMainIndexData tDate = JSON.parseObject(data.toString(), PersonalMainIndexData.class);
                	List<HealthRecordsItem> healthRecordsItems = tDate.getHealthRecords();
                	MotionDataItem motionDataItems = tDate.getMotionData();
                	List<String> mainIndexBanners = tDate.getBannerList();
                	/**主页信息 健康记录**/
                	mHealthRecordsList.clear();
                	mHealthRecordsList.addAll(healthRecordsItems);
                	mHealthRecordsAdapter.notifyDataSetChanged();
                	/**Banner**/
                	mImgUrlList.clear();
                	mImgUrlList.addAll(mainIndexBanners);
                	// An empty banner list leaves the carousel showing whatever it had before.
                	if(mImgUrlList.size() != 0){
                		//刷新轮播图
                		mKannerImageView.stopPlay();
                		// The carousel is stopped before its images are swapped and restarted
                		// afterwards.
                		mKannerImageView.setImagesUrl(mImgUrlList.toArray(new String[mImgUrlList.size()]));
                		mKannerImageView.startPlay();
                	}
                	/**用户头像**/
                	mImageLoaderService.displayImage(PreferenceUtils.getPreferAvatarUrl(getActivity()), iv_avatar,mImageLoaderService.defaultDisplayImageOptionsBuilder(R.drawable.avatar), null);
            	   /**运动数据信息*/	
                	tv_calorie.setText("消耗 "+motionDataItems.getCalorie()+" cal");
                   	tv_distance.setText("今日总里程 "+motionDataItems.getDistance()+" km");
                   	//根据返回数据显示排名
                   	tv_publicRank.setText(motionDataItems.getPublicRank().equals("-1")?"暂无排名":motionDataItems.getPublicRank()+"名");
                   	//根据返回数据显示运动进度条
                   	int cal = Integer.parseInt(motionDataItems.getCalorie());
                   	// Progress is capped at 300: 120 cal sets 120, and 450 cal sets 300.
                   	if(cal<300){
                   		progressBar.setProgress(cal);
                   	}else{
                   		progressBar.setProgress(300);
                   	}
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            @Override
            public void onRequestFailed(Object data) {
                LoadingUtil.dismiss();
                // The failure text is always shown first. An Integer of 0 or more is then passed
                // to onLoginError, -1 stops there, and for non-Integer data the cast throws and
                // the catch shows the same text again.
                PromptUtil.show(IHealthActivity.INSTANCE, data.toString());
                try {
					if ((Integer) data > -1) {
						super.onLoginError(IHealthActivity.INSTANCE, data);
					}
				} catch (Exception e) {
					PromptUtil.show(IHealthActivity.INSTANCE, data.toString());
				}
            }
        };
    }
	
	private ResponseHandler getDoctorResponseHandler() {
        return new ResponseHandler() {
            @Override
            public void onRequestSucceeded(Object data) {
                LoadingUtil.dismiss();
                try {
                	DoctorMainIndexData tDate = JSON.parseObject(data.toString(), DoctorMainIndexData.class);
                	tDate.getHasSigned();
                	List<DoctorListItem> doctorList = tDate.getDoctorList();
                	
                	// A null or empty doctor list hides the doctor header, the doctor list and the
                	// service-pack tile; otherwise all three are shown and the list is refilled.
                	if(doctorList != null && doctorList.size() > 0){
                		l_doctor_online.setVisibility(View.VISIBLE);
                		doctorListView.setVisibility(View.VISIBLE);
                		l_service_pack.setVisibility(View.VISIBLE);
                		mDoctorList.clear();
                    	mDoctorList.addAll(doctorList);
                    	mDoctorListAdapter.notifyDataSetChanged();
                	}else{
                		l_doctor_online.setVisibility(View.GONE);
                		doctorListView.setVisibility(View.GONE);
                		l_service_pack.setVisibility(View.GONE);
                	}
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            @Override
            public void onRequestFailed(Object data) {
                LoadingUtil.dismiss();
                PromptUtil.show(IHealthActivity.INSTANCE, data.toString());
                try {
					// Same failure handling as the personal handler: the text is shown, then an
					// Integer of 0 or more goes to onLoginError.
					if ((Integer) data > -1) {
						super.onLoginError(IHealthActivity.INSTANCE, data);
					}
				} catch (Exception e) {
					PromptUtil.show(IHealthActivity.INSTANCE, data.toString());
				}
            }
        };
    }
	
	/**
	 * 健康资讯列表
	 * 
	 * @return
	 */
	private ResponseHandler getHealthNewsAndEducationResponseHandler() {
		return new ResponseHandler() {
			@Override
			public void onRequestSucceeded(Object data) {
				LoadingUtil.dismiss();
				try {
					HealthyNewsData tDate = JSON.parseObject(data.toString(), HealthyNewsData.class);
					List<HealthyNewsListItem> healthyNewsList = tDate.getNewsList();
					// The cursor is updated only when the response carries a non-empty nextID; a
					// non-numeric value throws before the list is touched.
					String nextId = tDate.getNextID();
					if(!StringUtil.isEmpty(nextId)){
						nextID = Integer.valueOf(nextId);
					}
					// Clearing and notifying at once means an empty replacement response still
					// leaves the list visibly emptied.
					if(isNeedClear){
						mHealthyNewsList.clear();
						mHealthyNewsListAdapter.notifyDataSetChanged();
					}
					mHealthyNewsList.addAll(healthyNewsList);
					// When nothing was cleared and the response is empty, no refresh is needed,
					// because the list is unchanged.
					if(mHealthyNewsList.size() != 0){
						mHealthyNewsListAdapter.notifyDataSetChanged();
					}
					
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}

			@Override
			public void onRequestFailed(Object data) {
				LoadingUtil.dismiss();
				PromptUtil.show(IHealthActivity.INSTANCE, data.toString());
				try {
					// As in the other handlers, an Integer code of 0 or more is passed to
					// onLoginError, and non-Integer data shows its text a second time.
					if ((Integer) data > -1) {
						super.onLoginError(IHealthActivity.INSTANCE, data);
					}
				} catch (Exception e) {
					PromptUtil.show(IHealthActivity.INSTANCE, data.toString());
				}
				
			}

		};
	}

}
