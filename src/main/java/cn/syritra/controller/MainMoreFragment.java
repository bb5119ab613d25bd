/*
 * Shows the "more" page, with the user's avatar and name at the top and rows for settings,
 * devices, family, update check and logout. onCreate stores the instance in the static INSTANCE
 * field and creates the update service. init makes this fragment the click listener for five views
 * and fills in the avatar and name, and onClick sends each view id to its action. setUserAvatar
 * and setUserName are public, so the header can be filled again from outside.
 */
package cn.syritra.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.syritra.R;
import cn.syritra.service.UpdateManagerService;
import cn.syritra.util.ActivityUtil;
import cn.syritra.util.NetworkUtils;
import cn.syritra.util.PreferenceUtils;
import cn.syritra.view.CircleImageView;

import com.alibaba.fastjson.JSON;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/***
 * 更多界面
 */
@EFragment(R.layout.fragment_add_more)
public class MainMoreFragment extends IHealthFragment implements View.OnClickListener{
	/**
	 * Holds the most recently created instance; onCreate sets it.
	 */
	public static MainMoreFragment INSTANCE;
	private UpdateManagerService mUpdateManagerService;

	@ViewById(R.id.exit_layout)
	protected TextView tv_exit_layout;
	@ViewById(R.id.iv_head)
	protected CircleImageView iv_head;
	@ViewById(R.id.tv_name)
	protected TextView tv_name;
	@ViewById(R.id.tv_myequipment)
	protected TextView tv_myequipment;
	@ViewById(R.id.tv_myfamily)
	protected TextView tv_myfamily;
	@ViewById(R.id.tv_version)
	protected TextView tv_version;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		INSTANCE = this;
		// The update service is built from the host activity, so it is created here and not at
		// field initialisation.
		mUpdateManagerService = new UpdateManagerService(getActivity());

	}

	@AfterViews
	protected void init() {
		// All five views share this fragment as their listener, and onClick tells them apart by
		// view id.
		iv_head.setOnClickListener(this);
		tv_myequipment.setOnClickListener(this);
		tv_myfamily.setOnClickListener(this);
		tv_version.setOnClickListener(this);
		tv_exit_layout.setOnClickListener(this);

		setUserAvatar();
		setUserName();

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
		// Released here; a new instance creates its own in onCreate.
		mUpdateManagerService = null;
	}

	public void setUserAvatar()
	{
		// Loads the saved avatar URL into the head view through mImageLoaderService, with options
		// built on R.drawable.avatar as the default image.
		mImageLoaderService.displayImage(PreferenceUtils.getPreferAvatarUrl(getActivity()),
				                         iv_head, 
				                         mImageLoaderService.defaultDisplayImageOptionsBuilder(R.drawable.avatar),
				                         null);
	}
	
	public void setUserName()
	{
		String jsonString = PreferenceUtils.getPreferPersonInfo(getActivity());
		String realNameString = "";
		// Missing or empty saved info leaves the name blank.
		boolean hasPersonInfo = jsonString != null && !jsonString.isEmpty();
		if (hasPersonInfo)
		{
			realNameString = JSON.parseObject(jsonString).getString("realName");
		}

		// Falls back to username when realName is missing or empty, so {"username":"a"} shows a;
		// when neither is present the view is left empty.
		if(hasPersonInfo && (realNameString == null || realNameString.isEmpty())) {
			realNameString = JSON.parseObject(jsonString).getString("username");
		}

		tv_name.setText(realNameString);
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_head:
				startActivity(new Intent(getActivity(), PersonSettingActivity_.class));
				break;
			case R.id.tv_myequipment:
				startActivity(new Intent(getActivity(), BindDevicesActivity_.class));
				break;
			case R.id.tv_myfamily:
				startActivity(new Intent(getActivity(), FamilyGroupActivity_.class));
				break;
			case R.id.tv_version:
				// The update check runs only with a connection; otherwise the given tip is shown.
				if(NetworkUtils.isConnectWithTip(getActivity(), "网络异常，请检查"))
                    mUpdateManagerService.checkUpdate_Passive();
				break;
			case R.id.exit_layout:
				loginOut();
				break;
			default:
				break;
		}
	}



	/**
	 * Asks for confirmation first; only the positive button calls ActivityUtil.logout, and the
	 * negative one just closes the dialog.
	 */
	private void loginOut() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("注销");
		builder.setMessage("您确定要注销当前用户吗？");
		builder.setInverseBackgroundForced(true);
		builder.setPositiveButton("注销", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
								int which) {
				dialog.dismiss();
				ActivityUtil.logout(getActivity());
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
								int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

}
