/*
 * Lets the user pick a family member and hands that choice back to the screen that opened it.
 * onCreate builds the backing list and its adapter. After view injection, init builds the account
 * holder's entry from stored preferences, wires the row click and the side-bar letter jump, and
 * starts a network fetch. The fetch's handler clears, refills and sorts that same list, then
 * notifies the adapter, so the adapter and the click listener read one shared list. A row click
 * returns the member's id, name and avatar as the result and finishes.
 */
package cn.syritra.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.syritra.R;
import cn.syritra.dao.ResponseHandler;
import cn.syritra.dao.SwicthFamilyPersonAdapter;
import cn.syritra.log.Logger;
import cn.syritra.model.FamilyPersonalInfo;
import cn.syritra.service.ImageLoaderService;
import cn.syritra.service.PersonService;
import cn.syritra.util.ActivityUtil;
import cn.syritra.util.LoadingUtil;
import cn.syritra.util.NetworkUtils;
import cn.syritra.util.PinyinComparatorForSwicthPerson;
import cn.syritra.util.PreferenceUtils;
import cn.syritra.util.PromptUtil;
import cn.syritra.view.SideBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_switch_family_person)
public class SwitchFamilyPersonActivity extends Activity {

	private static final Logger LOGGER = Logger
			.getLogger(SwitchFamilyPersonActivity.class);
	@ViewById(R.id.switch_family_person_list_view)
	protected ListView mFamilyListView;
	@ViewById(R.id.switch_family_person_character_tip)
	protected TextView mTipView;
	@ViewById(R.id.switch_family_person_sidebar)
	protected SideBar mFamilySideBar;

	@ViewById(R.id.switch_family_person_title)
	protected TextView mTitleView;

	// 邀请好友布局
	@ViewById(R.id.edit_family_person_layout)
	protected RelativeLayout addFriendLayout;

	private SwicthFamilyPersonAdapter mSwicthFamilyPersonAdapter;
	private PinyinComparatorForSwicthPerson pinyinComparator;
	/**
	 * Handed to the adapter in onCreate and afterwards only cleared and refilled, never
	 * reassigned, so click positions index straight into what the adapter shows.
	 */
	private List<FamilyPersonalInfo> mFamilyPersons;
	private PersonService mPersonService;
	private ImageLoaderService mImageLoaderService;
	private FamilyPersonalInfo mCurrUserInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mImageLoaderService = ActivityUtil.getApplication(this)
				.getImageLoaderManager();
		pinyinComparator = new PinyinComparatorForSwicthPerson();
		mPersonService = ActivityUtil.getApplication(this).getPersonService(
				this);
		mFamilyPersons = new ArrayList<>();
		mSwicthFamilyPersonAdapter = new SwicthFamilyPersonAdapter(this,
				mFamilyPersons, mImageLoaderService);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("切换家人");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("切换家人");
		MobclickAgent.onPause(this);
	}

	@AfterViews
	protected void init() {
		mTitleView.setText("切换家人");
		initCurrUserInfo();
		mFamilyListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(
								SwitchFamilyPersonActivity.this,
								IHealthActivity.class);
						intent.putExtra("userId", mFamilyPersons.get(position)
								.getId());
						intent.putExtra("userName", mFamilyPersons
								.get(position).getName());
						// The avatar is sent back as the full address the list shows.
						intent.putExtra("userAvatar", mFamilyPersons
								.get(position).getPhotoPath());
						// The result code tells the opening screen that the extras carry a
						// switched person, and finish returns to it.
						setResult(ActivityUtil.RESULT_SWITCHPERSON, intent);
						finish();
					}
				});
		// The fetch is asynchronous, so the adapter set next shows an empty list until the handler
		// fills it. With no connection nothing is fetched, and even the account holder never
		// appears, because that entry is only added on success.
		getAllFamilyPersonList();
		mFamilyListView.setAdapter(mSwicthFamilyPersonAdapter);
		mFamilySideBar.setTextView(mTipView);
		mFamilySideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Finds the first row of the touched letter's section; -1 means no member falls
				// under that letter, and the selection stays where it is.
				int position = mSwicthFamilyPersonAdapter
						.getPositionForSection(s.charAt(0));
				if (position != -1) {
					mFamilyListView.setSelection(position);
				}
			}
		});

	}

	/**
	 * 初始化当前用户信息进行显示
	 */
	private void initCurrUserInfo() {
		String name = "";
		String mobile = "";
		String userInfo = PreferenceUtils
				.getPreferPersonInfo(this);
		mCurrUserInfo = new FamilyPersonalInfo();
		if (userInfo != "") {
			name = JSON.parseObject(userInfo).getString("realName");
			mobile = JSON.parseObject(userInfo).getString("mobile");
		}
		// Falls back to username when realName is missing or empty, so stored JSON holding only
		// username "abc" and mobile "123" gives an entry named "abc" with mobile "123".
		if (userInfo != "" && (name == null || name.isEmpty())) {
			name = JSON.parseObject(userInfo).getString("username");
		}
		String id = PreferenceUtils.getStringValueInPreferences(this, "id");
		mCurrUserInfo.setGroupName("");
		mCurrUserInfo.setPhotoPath(PreferenceUtils
				.getPreferAvatarUrl(this));
		mCurrUserInfo.setName(name);
		mCurrUserInfo.setMobile(mobile);
		// No stored id gives -1, while a stored id that is not a whole number makes Long.parseLong
		// throw NumberFormatException.
		if (id == null || id.isEmpty()) {
			mCurrUserInfo.setId(-1);
		} else {
			mCurrUserInfo.setId(Long.parseLong(id));
		}
	}

	public void onTitleBackClicked(View view) {
		onBackPressed();
	}

	public void onEditFamilyPersonClicked(View view) {
		startActivity(new Intent(this, FamilyGroupActivity_.class));
	}

	private void getAllFamilyPersonList() {
		if (NetworkUtils.isConnectWithTip(this, "您未连接网络，无法获取数据")) {
			LoadingUtil.show(this);
			mPersonService.tryFetchAllFamilyPersonList(getResponseHandler());
		}
	}

	private ResponseHandler getResponseHandler() {
		return new ResponseHandler() {
			@Override
			public void onRequestSucceeded(Object object) {
				LOGGER.method("onRequstSuccess").debug(object);
				// Clearing first and then re-adding the holder keeps each success from duplicating
				// rows.
				mFamilyPersons.clear();
				// 添加好友组之前先把创建者也就是账户主添加进去
				mFamilyPersons.add(mCurrUserInfo);
				mFamilyPersons.addAll(JSONArray.parseArray(object.toString(),
						FamilyPersonalInfo.class));
				// The holder is sorted together with the fetched members, so its final row depends
				// on the comparator rather than staying first.
				Collections.sort(mFamilyPersons, pinyinComparator);
				LOGGER.method("onRequstSuceess").debug(mFamilyPersons.size());
				mSwicthFamilyPersonAdapter.notifyDataSetChanged();
				LoadingUtil.dismiss();
			}

			@Override
			public void onRequestFailed(Object failureResult) {
				LOGGER.method("getResponseHandler").debug("onRequstFailed",
						failureResult);
				LoadingUtil.dismiss();
				try {
					// Only an Integer result reaches this test. A value of zero or above goes to
					// the base handler's onLoginError, so 5 is passed on while -1 only dismisses
					// the loading indicator. Any other type fails the cast and its text is shown
					// as a prompt.
					if ((Integer) failureResult > -1) {
						super.onLoginError(SwitchFamilyPersonActivity.this,
								failureResult);
					}
				} catch (Exception e) {
					PromptUtil.show(SwitchFamilyPersonActivity.this,
							failureResult.toString());
				}
			}
		};
	}
}
