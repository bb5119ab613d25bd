/*
 * Shows the signed-in user's name and avatar and switches between two pages, a motion fragment and
 * a health-report fragment, in a ViewPager. Tapping the account area opens a member picker. Its
 * result changes userID, updates the header and, for someone other than the user, shows a "send
 * care" button that posts a typed message through PersonService. After a switch,
 * notifyDataSetChanged makes the adapter's getItemPosition call toRefresh(userID) on each
 * fragment. The add-record button is shown only on the report page and only while the signed-in
 * user is the member shown.
 */
package cn.syritra.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.syritra.R;
import cn.syritra.dao.ResponseHandler;
import cn.syritra.service.ImageLoaderService;
import cn.syritra.service.PersonService;
import cn.syritra.util.ActivityUtil;
import cn.syritra.util.LoadingUtil;
import cn.syritra.util.PreferenceUtils;
import cn.syritra.util.PromptUtil;
import cn.syritra.view.CircleImageView;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 健康管理Activity
 * 包括运动基础控制和一家人基础控制/切换
 */
@EActivity(R.layout.activity_healthy_manage)
public class HealthManageActivity extends FragmentActivity {

	@ViewById(R.id.healty_manage_title_add)
	protected RelativeLayout mAddTV; //添加按钮
	@ViewById(R.id.healty_manage_title)
	protected TextView mTitleTV;  //标题展示

	@ViewById(R.id.manage_account_info)
	protected TextView mUserInfo;       //用户信息

	@ViewById(R.id.manage_account_name)
	protected TextView mUserNameTV; //用户name

	@ViewById(R.id.manage_account_avatar)
	protected CircleImageView mAvatar;  //用户头像

	@ViewById(R.id.manage_account_motion)
	protected ImageView mManageMotionIV;  //进步者管理按钮

	@ViewById(R.id.manage_account_report)
	protected ImageView mManageReportIV;  //管理报告按钮

	@ViewById(R.id.manage_fasongguanai_layout)
	protected LinearLayout mSendLoveMsgLayout;


	private PersonService mPersonService;
	private ImageLoaderService mImageLoaderService;

	private ViewPager viewPager;// 用来放置界面切换
	private int offset = 0;// 动画图片偏移量
	private int currIndex = 0;// 当前页卡编号
	private int bmpW;// 动画图片宽度

	//用来获取跳转过来后的personId
	private String userID = "";
	private String userName = "";
	private String userAvatarUrl = "";

	private boolean isNeedRefresh = false;//刷新数据标识
	private String currUserID = "";//当前用户id
	private ArrayList<Fragment> fragmentList;
	private Fragment motion_Fragment = null;//个人进步者管理
	private Fragment report_Fragment = null;//个人健康报告
	/**
	 * 初始化
	 * @param  savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mPersonService = ActivityUtil.getApplication(this).getPersonService(this);
		mImageLoaderService = ActivityUtil.getApplication(this).getImageLoaderManager();
	}

	/**
	 * 友盟统计
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("健康管理"); //统计页面
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("健康管理");
	}

	@Override
	protected  void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 自定义的初始化
	 */
	@AfterViews
	public void initView(){
		//设置标题
		mTitleTV.setText("家人关爱");
		// currUserID is fixed to the signed-in id, while userID starts equal to it and later
		// follows whichever member is picked.
		currUserID = PreferenceUtils.getStringValueInPreferences(this, "id");//获取当前用户id
		userID = currUserID;
		userName = getUserName();
		userAvatarUrl = getUserAvatarURL();
		// Hidden by default because the signed-in user cannot send a care reminder to themselves.
		mSendLoveMsgLayout.setVisibility(View.GONE);
		setCurrUserInfo(userName, userAvatarUrl);

		// Must run after the header is filled, since the pager and its listener read userID and
		// currUserID.
		InitViewPager();
	}

	/**
	 * 标题回退按钮
	 * @param view
	 */
	public void onTitleBackClicked(View view) {
		onBackPressed();
	}
	/**
	 * 添加健康记录
	 * @param view
	 */
	public void onTitleAddHealthReportClicked(View view){
		Intent intent = new Intent(this, HospitalRecordDetalActivity_.class);
		// The result is forwarded to the report fragment in onActivityResult.
		startActivityForResult(intent,ActivityUtil.REQUEST_HOSPITALRECORD);

	}

	/**
	 * 选择显示 进步者  或  健康报告
	 * 页码取自控件的tag
	 * @param v
	 */
	@Click({R.id.manage_account_motion,R.id.manage_account_report})
	protected void onManageTitleClicked(View v){
		// The tapped button's tag holds the page index, 0 for motion and 1 for report; a tag that
		// is not an integer throws here.
		viewPager.setCurrentItem(Integer.valueOf(v.getTag().toString()));
	}

	/**
	 * 切换人员
	 */
	@Click(R.id.manage_account_info)
	protected void onManageQieHuanClicked(View v){
		Intent intent = new Intent(this, SwitchFamilyPersonActivity_.class);
		startActivityForResult(intent, ActivityUtil.REQUEST_SWITCHPERSON);

	}
	/**
	 * 发送关爱消息
	 */
	@Click(R.id.manage_fasongguanai_layout)
	protected void onManageSendLoveMsgClicked(View v){

		final EditText inputServer = new EditText(this);
		inputServer.setFocusable(true);
		AlertDialog.Builder builder = (new AlertDialog.Builder(this)).setTitle("发送关爱提醒").setView(inputServer).setNegativeButton(
				"取消", null);

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String strSendMsg = inputServer.getText().toString();
				// Sends the current target member's id and name together with the typed text.
				mPersonService.tryMindFamilyUser(userID,userName,strSendMsg, new ResponseHandler(){
					@Override
					public void onRequestSucceeded(Object data) {
						LoadingUtil.dismiss();
						PromptUtil.show(HealthManageActivity.this,"健康关爱提醒已发送到对方手机");
					}
					@Override
					public void onRequestFailed(Object data) {
						PromptUtil.show(HealthManageActivity.this,"健康关爱提醒发送失败");
						LoadingUtil.dismiss();
						//错误状态处理
						try {
							// The failure payload is treated as an integer code; a non-integer
							// payload throws and is shown as text instead.
							if((Integer)data > -1) {
								super.onLoginError(HealthManageActivity.this, data);
							}
						} catch(Exception ex) {
							PromptUtil.show(HealthManageActivity.this, data.toString());
						}
					}
				});

			}
		});
		builder.show();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed pick is handled, so the extras read below come from the picker's
		// result.
		if((requestCode == ActivityUtil.REQUEST_SWITCHPERSON) && (resultCode == ActivityUtil.RESULT_SWITCHPERSON)){
			// The picked id arrives as a long and is turned into a string so it can be compared
			// with the string id from preferences.
			userID = data.getExtras().getLong("userId") + "";
			userName = data.getExtras().getString("userName");
			userAvatarUrl = data.getExtras().getString("userAvatar");
			setCurrUserInfo(userName, userAvatarUrl);
			//切换用户后显示发送关爱表单
			if(userID.equals(currUserID)) {
				mSendLoveMsgLayout.setVisibility(View.GONE);
			} else {
				// Marks the pager for a data refresh, which getItemPosition checks when the
				// adapter is notified below.
				isNeedRefresh = true;
				mSendLoveMsgLayout.setVisibility(View.VISIBLE);
			}
			// The add button follows the page's rule for the member now shown.
			new MyOnPageChangeListener().onPageSelected(viewPager.getCurrentItem());
 			// This makes the pager call getItemPosition for each page, which is where the
 			// fragments get toRefresh with the new userID.
 			viewPager.getAdapter().notifyDataSetChanged();
		}
		if(requestCode == ActivityUtil.REQUEST_HOSPITALRECORD){
			// Passes the record-editor result on to the report fragment, which is created in
			// InitViewPager before any result can arrive.
			report_Fragment.onActivityResult(requestCode, resultCode, data);
		}
	}


	/**
	 * 设置头像
	 */
	public void setUserAvatar(String userAvatarUrl) {
		//头像
		mImageLoaderService.displayImage(userAvatarUrl, mAvatar,mImageLoaderService.defaultDisplayImageOptionsBuilder(R.drawable.avatar), null);
	}

	/**
	 * 获取头像
	 * @return 头像url地址
	 */
	public String getUserAvatarURL() {
		return PreferenceUtils.getPreferAvatarUrl(this);
	}

	/**
	 * 设置用户NAME
	 */
	public void setUserName(String userName) {
		if((userName == null) || userName.equals("")) mUserNameTV.setText("");
		mUserNameTV.setText(userName);
	}

	/**
	 * 获取用户NAME
	 * @return userName
	 */
	public String getUserName(){
		// Reads the stored person JSON and uses realName, falling back to username when realName
		// is null or empty.
		String jsonString = PreferenceUtils.getPreferPersonInfo(this);
		String realNameString = "";
		if(jsonString != "") {
			realNameString = JSON.parseObject(jsonString).getString("realName");//真实姓名
		}
		//真实姓名为空时用用户名代替
		if(jsonString != "" && (realNameString == null || realNameString.isEmpty())) {
			realNameString = JSON.parseObject(jsonString).getString("username");//用户名
		}
		return realNameString;
	}

	/**
	 * 刷新头像与姓名
	 * @param userName
	 * @param userAvatarUrl
	 */
	private void setCurrUserInfo(String userName, String userAvatarUrl) {
		// Null or empty values are skipped, so the previous name or avatar stays on screen.
		if(userName != null && !userName.equals("")) {
			setUserName(userName);
		}
		if(userAvatarUrl != null && !userAvatarUrl.equals("")) {
			setUserAvatar(userAvatarUrl);
		}
	}

	/**
	 * 初始化viewPager
	 * 这段代码主要解决：两个Fragment的显示和切换。
	 */
	private void InitViewPager() {
		viewPager = (ViewPager) findViewById(R.id.manage_vPager);
		fragmentList = new ArrayList<Fragment>();
		// Both fragments are created once and kept for the activity's life; onActivityResult and
		// getItemPosition work on these same instances.
		motion_Fragment = new HealthManageMotionFragment_();    //健康进步者
		report_Fragment = new HealthManageReportFragment_();    //管理报告Fragment

		fragmentList.add(motion_Fragment);
		fragmentList.add(report_Fragment);
		viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
		//设置默认进步者页面
		viewPager.setCurrentItem(0);
		// The listener is set after setCurrentItem(0), so page 0's button state is not applied by
		// it at startup.
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}


	/**
	 * 定义适配器
	 */

	private class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Shares the activity's fragment list; its size gives the page count and getItem returns
		 * the stored instance.
		 */
		ArrayList<Fragment> list;

		public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Fragment getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public int getItemPosition(Object object) {
			//判断当前是什么页，然后根据不同的页面进行刷新数据
			if(isNeedRefresh) {
					// Existing fragments are reloaded in place for the new member, and the result
					// of super keeps each page where it is instead of rebuilding it.
					if (object instanceof HealthManageMotionFragment) {
						((HealthManageMotionFragment) object).toRefresh(userID);
					} else if (object instanceof HealthManageReportFragment) {
						((HealthManageReportFragment) object).toRefresh(userID);
					}
			}
			return super.getItemPosition(object);
		}
	}

	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		private int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Page 0 hides the add button and swaps the two tab images so the motion tab looks
			// selected.
			if(arg0 == 0){ //进步者

				mAddTV.setVisibility(View.GONE);
				mManageMotionIV.setImageResource(R.drawable.jkjc_button1);
				mManageReportIV.setImageResource(R.drawable.jkjl_button2);

			}
			if(arg0 == 1){  //管理报告
				// Adding a health record is offered only on the report page while the signed-in
				// user is the one shown.
				if (userID.equals(currUserID)){
					mAddTV.setVisibility(View.VISIBLE);
				}else {
					mAddTV.setVisibility(View.GONE);
				}
				mManageMotionIV.setImageResource(R.drawable.jkjc_button2);
				mManageReportIV.setImageResource(R.drawable.jkjl_button1);
			}
		}
	}



}
