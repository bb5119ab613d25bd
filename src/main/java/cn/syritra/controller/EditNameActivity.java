/*
 * Lets the user edit one name field, prefilled from the launching intent, and hands the trimmed
 * text back as an activity result. init reads the "title" and "userName" extras, puts the cursor
 * at the end and keeps the save button clickable only while the field is non-empty. onBtnClicked
 * then either sets a result or just finishes.
 */
package cn.syritra.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.syritra.R;
import cn.syritra.util.ActivityUtil;
import cn.syritra.view.ClearEditText;

import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_edit_name)
public class EditNameActivity extends Activity {
	@ViewById(R.id.edit_name_title_tv)
	protected TextView mTitleView;

	@ViewById(R.id.edit_name_et)
	protected ClearEditText mNameView;

	@ViewById(R.id.edit_name_save)
	protected RelativeLayout mSaveLayout;

	private String titleString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Keeps the soft keyboard shown as soon as the window appears, so typing can start at
		// once.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("修改昵称");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("修改昵称");
		MobclickAgent.onPause(this);
	}

	@AfterViews
	protected void init() {
		Bundle data = getIntent().getExtras();
		titleString = data.getString("title");
		mTitleView.setText(titleString);
		mNameView.setText(data.getString("userName"));
		// Puts the cursor after the last character, e.g. index 5 for a five-character name.
		mNameView.setSelection(data.getString("userName").length());
		mNameView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, so clearing the field disables saving and typing again
				// re-enables it.
				if (s.length() == 0) {
					mSaveLayout.setClickable(false);
				} else {
					mSaveLayout.setClickable(true);
				}
			}
		});
		// 预填的姓名为空时同样不能保存
		mSaveLayout.setClickable(mNameView.length() != 0);
	}

	@Click({ R.id.edit_name_save, R.id.edit_exit_layout })
	protected void onBtnClicked(View view) {
		switch (view.getId()) {
		case R.id.edit_name_save:
			Intent intent = new Intent();
			// The result intent names a target class chosen by the title: IHealthActivity when the
			// title is exactly 姓名, HospitalRecordDetalActivity_ otherwise.
			if(titleString.equals("姓名")){
				intent.setClass(EditNameActivity.this,
						IHealthActivity.class);
			}else{
				intent.setClass(EditNameActivity.this,
						HospitalRecordDetalActivity_.class);
			}
			// Surrounding whitespace is dropped before returning, so " Li " comes back as "Li".
			intent.putExtra("userName", mNameView.getText().toString().trim());
			setResult(ActivityUtil.RESULT_EDITNAME, intent);
			break;
		}
		// Reached by both buttons. The exit layout skips setResult, so the caller gets
		// RESULT_CANCELED with no data.
		finish();
	}

}
