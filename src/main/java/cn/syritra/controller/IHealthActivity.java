package cn.syritra.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import cn.syritra.util.PreferenceUtils;
import cn.syritra.util.PromptUtil;
import cn.jpush.android.api.JPushInterface;

/**
 * 主界面：首页、健走比赛、健康提醒、更多 四个Tab
 */
public class IHealthActivity extends BaseActivity {

	/**
	 * The main screen while it exists, else null; other screens use it for toasts and logout.
	 */
	public static IHealthActivity INSTANCE;
	/**
	 * 再按一次返回键退出：第一次按下时置为true。去往子页面前置为false
	 */
	public static boolean mCanQuitFlg = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Set before any other screen can reach the main screen through INSTANCE.
		INSTANCE = this;
		// A restart of the main screen always needs two back presses to quit.
		mCanQuitFlg = false;
		// Binds the title and bottom bar views that the tab methods use.
		setContentView();
		// On a restore, BaseActivity.onRestoreInstanceState brings back the shown tab.
		if (savedInstanceState == null) {
			// Only a fresh start opens the home tab. A restored screen keeps the tab it had.
			setTabFragmentSelection(FRAGMENT_MAININDEX);
		}
		pushJPushID();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the reference only if it still points here, so a newer main screen created before
		// this one is destroyed keeps its reference.
		if (INSTANCE == this) {
			INSTANCE = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 健走比赛页面先在网页历史中后退
			if (mContent instanceof MainWebViewFragmentNew
					&& ((MainWebViewFragmentNew) mContent).onKeyDown(keyCode, event)) {
				return true;
			}
			// The flag is not reset on a timer. It stays true until the next onCreate or until a
			// sub page clears it.
			if (mCanQuitFlg) {
				finish();
			} else {
				mCanQuitFlg = true;
				PromptUtil.show(this, "再按一次退出程序");
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 启动极光推送。注册ID还没有上传到服务器时再广播一次，由JPushMessageReceiver上传
	 */
	private void pushJPushID() {
		String registrationID = JPushInterface.getRegistrationID(getApplication());
		// The registration ID is empty until the push service has registered. In that case no
		// broadcast is sent.
		if (!PreferenceUtils.getPreferPostJPushID(this) && !registrationID.isEmpty()) {
			Intent intent = new Intent(JPushInterface.ACTION_REGISTRATION_ID);
			// Sent to this app only: an implicit broadcast reaches no manifest receiver.
			intent.setPackage(getPackageName());
			intent.putExtra(JPushInterface.EXTRA_REGISTRATION_ID, registrationID);
			sendBroadcast(intent);
		}
		// Runs after the broadcast, so the stored ID is re-sent before the push service starts.
		JPushInterface.init(getApplication());
	}
}
