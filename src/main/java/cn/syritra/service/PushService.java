/*
 * Sends the push registration id to the server and reduces the reply to the caller's two
 * callbacks.
 */
package cn.syritra.service;

import android.content.Context;

import cn.syritra.R;
import cn.syritra.dao.ResponseHandler;
import cn.syritra.http.IHealthClient;
import cn.syritra.log.Logger;
import cn.syritra.model.ValidateResult;
import cn.syritra.util.PromptUtil;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 推送服务：把极光推送的注册ID上传到服务器
 */
public class PushService {
	private static final Logger LOGGER = Logger.getLogger(PushService.class);
	private final Context mContext;

	public PushService(Context context) {
		mContext = context;
	}

	/**
	 * Success passes the data field; the caller records that the id reached the server
	 * (pref post_jpush_id).
	 */
	public void tryPushJPushID(String aRegId, final ResponseHandler aCallBack) {
		IHealthClient.startPostJPushID(aRegId, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int aStatusCode, Header[] aHeaders, String aResponseString) {
				LOGGER.method("tryPushJPushID").debug("onSuccess", aResponseString);
				try {
					ValidateResult result = JSON.parseObject(aResponseString, ValidateResult.class);
					// Status 1 passes data to onRequestSucceeded; any other status passes the
					// server's message text.
					if(result.getStatusCode() == 1) {
						aCallBack.onRequestSucceeded(result.getData());
					} else {
						aCallBack.onRequestFailed(result.getMessage());
					}
				} catch (Exception e) {
					// Unparseable text, or empty text that parses to null, lands here: a
					// network-error toast, then onRequestFailed with 0. Callers therefore receive
					// either a String message or an Integer code and must handle both.
					PromptUtil.show(mContext, R.string.network_abnormal);
					aCallBack.onRequestFailed(0);
				}
			}

			@Override
			public void onFailure(int aStatusCode, Header[] aHeaders, String aResponseString,
								  Throwable aThrowable) {
				LOGGER.method("tryPushJPushID").debug("onFailure", "" + aResponseString);
				// Transport and HTTP failures pass the status code without a toast, unlike the
				// parse failure above.
				aCallBack.onRequestFailed(aStatusCode);
			}
		}, mContext);
	}
}
