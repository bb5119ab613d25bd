/*
 * Shows the user's card from locally stored data only, with no request. init fills the name and
 * sex from the stored profile JSON when one exists, the ID number from its own preference key, and
 * the avatar from the stored address.
 */
package cn.syritra.controller;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.syritra.R;
import cn.syritra.model.PersonalInfo;
import cn.syritra.service.ImageLoaderService;
import cn.syritra.util.ActivityUtil;
import cn.syritra.util.PreferenceUtils;
import cn.syritra.util.StringUtil;

import com.alibaba.fastjson.JSON;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * <p>
 * 我的名片：头像、姓名、性别和身份证号
 * </p>
 * Opened from the profile only when an ID number is bound; everything comes from the stored
 * profile.
 */
@EActivity(R.layout.activity_my_post_card)
public class MyPostCardActivity extends Activity {

	@ViewById(R.id.my_post_card_avatar)
	protected ImageView mAvatarView;
	@ViewById(R.id.my_post_card_name)
	protected TextView mNameView;
	@ViewById(R.id.my_post_card_sex)
	protected TextView mSexView;
	@ViewById(R.id.my_post_card_idno)
	protected TextView mIDNoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the layout is set, which happens after this method returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@AfterViews
	protected void init() {
		// 姓名：真实姓名，没有时用登录名
		String personalInfo = PreferenceUtils.getPreferPersonInfo(this);
		// With no stored profile, the name and sex views keep their layout text.
		if (!"".equals(personalInfo)) {
			PersonalInfo info = JSON.parseObject(personalInfo, PersonalInfo.class);
			mNameView.setText(StringUtil.isEmpty(info.getRealName()) ? PreferenceUtils.getPreferLoginName(this)
					: info.getRealName());
			mSexView.setText(info.getSex());
		}
		// The ID number is read from its own key and shows empty when unset.
		mIDNoView.setText(PreferenceUtils.getStringValue(this, "idNo", ""));
		ImageLoaderService imageLoaderService = ActivityUtil.getApplication(this).getImageLoaderManager();
		// The avatar drawable is the placeholder shown while the stored address loads or if it
		// fails.
		imageLoaderService.displayImage(PreferenceUtils.getPreferAvatarUrl(this), mAvatarView,
				imageLoaderService.defaultDisplayImageOptionsBuilder(R.drawable.avatar), null);
	}

	@Click(R.id.my_post_card_back)
	protected void onBackClicked() {
		finish();
	}
}
