/*
 * Handles an update check the user starts: it fetches the latest version record and compares its
 * versionCode with the installed package's. The user is then told by a toast or an alert dialog.
 * Every failure path, whether transport, server status or parsing, ends in a toast and nothing
 * else, and no download starts here.
 */
package cn.syritra.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import cn.syritra.R;
import cn.syritra.http.IHealthClient;
import cn.syritra.log.Logger;
import cn.syritra.model.ValidateResult;
import cn.syritra.util.PromptUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 版本更新服务：把已安装的版本和服务器上的最新版本比较
 */
public class UpdateManagerService {
	private static final Logger LOGGER = Logger.getLogger(UpdateManagerService.class);
	/**
	 * Shows the toast and the dialog, so it must be an Activity.
	 */
	private final Context mContext;

	public UpdateManagerService(Context context) {
		mContext = context;
	}

	/**
	 * 用户手动检查更新：已是最新版本时提示，否则弹框告知新版本号
	 */
	public void checkUpdate_Passive() {
		IHealthClient.tryGetLatestVersion(new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int aStatusCode, Header[] aHeaders, String aResponseString) {
				LOGGER.method("checkUpdate_Passive").debug("onSuccess", aResponseString);
				try {
					ValidateResult result = JSON.parseObject(aResponseString, ValidateResult.class);
					if(result.getStatusCode() == 1) {
						JSONObject latest = JSON.parseObject(result.getData());
						// Only a strictly greater code counts as new. Server 12 against installed
						// 11 shows the dialog, and 11 against 11 reports up to date. A record
						// without versionCode reads as 0 and also reports up to date.
						if (latest.getIntValue("versionCode") > getVersionCode()) {
							showNewVersion(latest.getString("versionName"));
						} else {
							PromptUtil.show(mContext, "已是最新版本");
						}
					} else {
						PromptUtil.show(mContext, result.getMessage());
					}
				} catch (Exception e) {
					// Also reached when data is null, which leaves latest null, and on a
					// NameNotFoundException from getVersionCode; both show the network-error
					// toast.
					PromptUtil.show(mContext, R.string.network_abnormal);
				}
			}

			@Override
			public void onFailure(int aStatusCode, Header[] aHeaders, String aResponseString,
								  Throwable aThrowable) {
				LOGGER.method("checkUpdate_Passive").debug("onFailure", "" + aResponseString);
				PromptUtil.show(mContext, R.string.network_abnormal);
			}
		}, mContext);
	}

	/**
	 * 已安装的版本号
	 */
	private int getVersionCode() throws PackageManager.NameNotFoundException {
		// Flags 0, since only the version fields of this app's own PackageInfo are needed.
		return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
	}

	private void showNewVersion(String versionName) {
		// The positive button has no listener, so it only dismisses the dialog.
		new AlertDialog.Builder(mContext).setTitle("版本更新")
				.setMessage("发现新版本：" + versionName)
				.setPositiveButton("确定", null).show();
	}
}
