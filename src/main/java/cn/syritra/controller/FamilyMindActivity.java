/*
 * Lists the family-care messages stored as JSON in preferences whose title equals the name passed
 * in the "title" extra. The list is rebuilt and scrolled to its last entry on every resume.
 * Leaving the screen starts SplashActivity in a new task when IHealthActivity.INSTANCE is null.
 */
package cn.syritra.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import cn.syritra.R;
import cn.syritra.dao.FamilyMindAdapter;
import cn.syritra.model.Message;
import cn.syritra.util.PreferenceUtils;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FamilyMindActivity extends Activity {
	private Bundle mBundle;
	private ListView mListView;
	private TextView mTitleView;
	private FamilyMindAdapter mAdapter;
	/**
	 * Final list reused across resumes; initData clears it and fills it again each time.
	 */
	private final List<Message> mMessages = new ArrayList<Message>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 不显示标题栏
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_family_mind);
		mBundle = getIntent().getExtras();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("家人关爱消息列表");
		MobclickAgent.onResume(this);
		// The list is refilled on each resume, so messages saved to preferences while the screen
		// was hidden appear when it returns.
		initData(mBundle.getString("title"));
		// Scrolls to the last message. With 3 messages this selects position 2.
		mListView.setSelection(mAdapter.getCount() - 1);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("家人关爱消息列表"); 
		MobclickAgent.onPause(this);
	}

	public void initView() {
		mListView = (ListView) findViewById(R.id.family_mind_listview);
		mTitleView = (TextView) findViewById(R.id.family_mind_title_tv);
	}

	/**
	 * 初始化数据
	 */
	public void initData(String userName) {
		mMessages.clear();
		// 获取存在 sp 中的 家人关爱消息,用 json 转换为 Message 对象
		List<Message> messages = JSON.parseArray(PreferenceUtils.getPreferMessages(this),Message.class);
		// Only messages whose title equals userName exactly are kept.
		for (Message m : messages) {
			if (m.getTitle().equals(userName)) {
				mMessages.add(m);
			} 
		}
		mAdapter = new FamilyMindAdapter(this, mMessages);
		mListView.setAdapter(mAdapter);
		mTitleView.setText(userName);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs finishActivity and still passes the key on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finishActivity();
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 标题栏左上角返回按钮点击事件
	 * @param view
	 */
	public void onTitleBackClicked(View view) {
		finishActivity();
	}

	/**
	 * 退出当前页面
	 */
	private void finishActivity() {
		finish();
		// A fresh SplashActivity task is launched only when no IHealthActivity instance is
		// recorded. Otherwise finishing simply returns to the previous screen.
		if (IHealthActivity.INSTANCE==null) {
			Intent intent = new Intent(this, SplashActivity.class);
        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	startActivity(intent);
		}
	}
}
