/*
 * Shows the members of a family group in a pinyin-sorted list, with a letter sidebar for jumping,
 * and lets the user invite a member by phone number. The launching intent picks one of two modes:
 * with a familyId the screen fetches members through PersonService, otherwise it shows the passed
 * circleMembers with the add button hidden. Every load path clears and refills the same mPersons
 * list that FamilyAdapter was built on, then notifies the adapter, so the list reference itself
 * must not be replaced.
 */
package cn.syritra.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.syritra.R;
import cn.syritra.dao.FamilyAdapter;
import cn.syritra.dao.ResponseHandler;
import cn.syritra.log.Logger;
import cn.syritra.model.PersonalInfo;
import cn.syritra.service.ImageLoaderService;
import cn.syritra.service.PersonService;
import cn.syritra.util.ActivityUtil;
import cn.syritra.util.LoadingUtil;
import cn.syritra.util.NetworkUtils;
import cn.syritra.util.PinyinComparatorForFamilyPerson;
import cn.syritra.util.PromptUtil;
import cn.syritra.util.StringUtil;
import cn.syritra.view.ActionSheet;
import cn.syritra.view.SideBar;

import com.alibaba.fastjson.JSONArray;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_family_persons)
public class FamilyActivity extends Activity {
	@ViewById(R.id.add_friend_layout)
	protected RelativeLayout addFriendLayout;
	@ViewById(R.id.family_title)
	protected TextView mTitleView;
	@ViewById(R.id.family_list_view)
	protected ListView mFamilyListView;
	@ViewById(R.id.family_sidebar)
	protected SideBar mFamilySideBar;
	@ViewById(R.id.family_character_tip)
	protected TextView mTipView;

	private static final Logger LOGGER = Logger.getLogger(FamilyActivity.class);

	private FamilyAdapter mFamilyAdapter;
	private ImageLoaderService mImageLoaderService;
	/**
	 * Shared with mFamilyAdapter from onCreate. Its contents are swapped in place rather than
	 * reassigning the field.
	 */
	private List<PersonalInfo> mPersons;
	private PinyinComparatorForFamilyPerson pinyinComparatorForFamilyPerson;
	private PersonService mPersonService;
	/**
	 * Set by onAddFriendClicked and dismissed by onActionSheetClicked, which therefore relies on
	 * the sheet having been shown first.
	 */
	private Dialog mActionSheet;
	 protected String uName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate so the no-title feature is set before any content view
		// is attached.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mImageLoaderService = ActivityUtil.getApplication(this).getImageLoaderManager();
		pinyinComparatorForFamilyPerson = new PinyinComparatorForFamilyPerson();
		mPersonService = ActivityUtil.getApplication(this).getPersonService(this);
		mPersons = new ArrayList<PersonalInfo>();
		mFamilyAdapter = new FamilyAdapter(this, mPersons, mImageLoaderService);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("家庭组成员列表");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("家庭组成员列表");
		MobclickAgent.onPause(this);
	}

	@AfterViews
	protected void init() {
		final Bundle dataBundle = getIntent().getExtras();
		mTitleView.setText(dataBundle.getString("familyName"));
		mFamilyListView.setAdapter(mFamilyAdapter);
		if (dataBundle.containsKey("familyId")) {
			getPersonList(dataBundle.getLong("familyId"));
		} else {
			addFriendLayout.setVisibility(View.GONE);
			mPersons.clear();
			// Members passed in by the caller are shown in the order given, without the pinyin
			// sort used for fetched lists.
			ArrayList<PersonalInfo> list = dataBundle.getParcelableArrayList("circleMembers");
			mPersons.addAll(list);
			LOGGER.method("init").debug(mPersons);
		}

		mFamilySideBar.setTextView(mTipView);
		mFamilySideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// Maps the first character of the touched letter to the first adapter position of
				// that section. A value of -1 means no member starts with it, so the list stays
				// where it is.
				int position = mFamilyAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					mFamilyListView.setSelection(position);
				}

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code rather than the request code, so any started activity that
		// returns RESULT_SWEEP_FAMILY_CODE with a familyList JSON string replaces the members.
		switch (resultCode) {
		case ActivityUtil.RESULT_SWEEP_FAMILY_CODE:
			LOGGER.method("onActivityResult").debug(data.getExtras().getString("familyList"));
			mPersons.clear();
			mPersons.addAll(JSONArray.parseArray(data.getExtras().getString("familyList").toString(), PersonalInfo.class));
			Collections.sort(mPersons, pinyinComparatorForFamilyPerson);
			mFamilyAdapter.notifyDataSetChanged();
			break;
		}
	}

	public void onTitleBackClicked(View v) {
		onBackPressed();
	}

	public void onAddFriendClicked(View v) {
		if (NetworkUtils.isConnectWithTip(this, "请链接网络后再试")) {
			mActionSheet = ActionSheet.showSheet(this, R.layout.actionsheet_family_invite, null, null);
		}
	}

	public void onActionSheetClicked(View view) {
		switch (view.getId()) {
		case R.id.action_sheet_invite_sweep:
			PromptUtil.show(this, "敬请期待");
			break;
		case R.id.action_sheet_invite_phone:
			showInviteDialog();
			break;
		}
		mActionSheet.dismiss();
	}

	private void getPersonList(long familyId) {
		if (NetworkUtils.isConnectWithTip(this, "您未连接网络，无法获取数据")) {
			// The loading indicator shown here is dismissed by both callbacks of
			// getResponseHandler.
			LoadingUtil.show(this);
			mPersonService.tryFetchFamilyListByFamilyId(familyId, getResponseHandler());
		}
	}

	private ResponseHandler getResponseHandler() {
		return new ResponseHandler() {
			@Override
			public void onRequestSucceeded(Object data) {
				LOGGER.method("onRequstSuccess").debug(data);
				mPersons.clear();
				mPersons.addAll(JSONArray.parseArray(data.toString(), PersonalInfo.class));
				Collections.sort(mPersons, pinyinComparatorForFamilyPerson);
				LOGGER.method("onRequstSuceess").debug(mPersons.size());
				mFamilyAdapter.notifyDataSetChanged();
				LoadingUtil.dismiss();
			}

			@Override
			public void onRequestFailed(Object data) {
				LOGGER.method("getResponseHandler").debug("onRequstFailed", data);
				LoadingUtil.dismiss();
				try {
					// Failure data is expected to be either an Integer code or a message. Codes of
					// 0 and up go to onLoginError and negative codes are dropped. A non-Integer
					// value fails the cast and is shown as text.
					if ((Integer) data > -1) {
						super.onLoginError(FamilyActivity.this, data);
					}
				} catch (Exception e) {
					PromptUtil.show(FamilyActivity.this, data.toString());
				}
			}
		};
	}

	private void showInviteDialog() {
		final View view = LayoutInflater.from(this).inflate(R.layout.dialog_invite_family, null);
		AlertDialog dialog = new AlertDialog.Builder(this).setView(view).setTitle("邀请家人").setPositiveButton("邀请", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Read when the positive button is pressed. The field gets no check beyond the
				// emptiness test in tryInviteFamily.
				uName = ((EditText) view.findViewById(R.id.invite_family_phone)).getText().toString();
		        tryInviteFamily(uName);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}).create();
		dialog.show();
	}

	private void tryInviteFamily(String uName) {
		// An empty phone number aborts silently with no prompt, while a missing connection shows
		// the tip.
		if (NetworkUtils.isConnectWithTip(this, "您未连接网络，数据无法加载") && !StringUtil.isEmpty(uName)) {
			LoadingUtil.show(this);
			// The familyId is read again from the intent. The add button that leads here is only
			// visible in the familyId mode.
			mPersonService.tryInviteFamily(getIntent().getExtras().getLong("familyId"), uName,
					getInviteFamilyHandler(uName));
		}
	}

	private ResponseHandler getInviteFamilyHandler(final String resultString) {
		return new ResponseHandler() {
			@Override
			public void onRequestSucceeded(Object data) {
				super.onRequestSucceeded(data);
				LoadingUtil.dismiss();
				// On success the server response is taken as the full updated member list and
				// replaces the current one.
				PromptUtil.show(FamilyActivity.this, "成功邀请" + resultString + "加入您的家庭组");
				mPersons.clear();
				mPersons.addAll(JSONArray.parseArray(data.toString(), PersonalInfo.class));
				Collections.sort(mPersons, pinyinComparatorForFamilyPerson);
				LOGGER.method("onRequstSuceess").debug(mPersons.size());
				mFamilyAdapter.notifyDataSetChanged();
			}

			@Override
			public void onRequestFailed(Object data) {
				LOGGER.method("getInviteFamilyHandler").debug("onRequstFailed", data);
				LoadingUtil.dismiss();
				try {
					if ((Integer) data > -1) {
						super.onLoginError(FamilyActivity.this, data);
					}
				} catch (Exception e) {
					// Unlike the fetch handler, a non-Integer failure here also closes the screen
					// before the message is shown.
					FamilyActivity.this.finish();
					PromptUtil.show(FamilyActivity.this, data.toString());
				}
			}
		};
	}

}
