/*
 * Builds and sends the app's HTTP requests to two back ends, a personal API and a doctor API. It
 * does so through two lazily created, shared, static loopj AsyncHttpClient instances. Each public
 * request method packs its arguments into a URL-encoded form entity or loopj RequestParams, picks
 * an endpoint from a URL helper, and hands client, URL and the caller's handler to
 * AsyncHttpClientUtil, so results arrive only through the handler. URLs are built by appending a
 * path to getPersonalBaseUrl or getDoctorBaseUrl, which cache a base chosen from Version's API
 * source and let the ihealth.server system property replace its host part. Only the personal
 * client gets a bearer token read from preferences.
 */
package cn.syritra.http;

import android.content.Context;

import cn.syritra.application.Version;
import cn.syritra.gps.SportsType;
import cn.syritra.log.Logger;
import cn.syritra.model.DeviceName;
import cn.syritra.model.HospitalRecord;
import cn.syritra.util.PreferenceUtils;
import cn.syritra.util.PromptUtil;
import cn.syritra.util.StringUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

/**
 * Static-only holder for the two clients, the cached base URLs and one request method per
 * endpoint; every field is static, so all callers in the process share the same clients and the
 * same base URLs.
 */
public final class IHealthClient {
	/**
	 * Personal base chosen once from Version's API source; it stays null until getPersonalBaseUrl
	 * first runs and holds the value before the ihealth.server override, which is applied afresh
	 * on each read.
	 */
	private static String sBasePersonalUrl;
	/**
	 * Doctor-side counterpart of sBasePersonalUrl, filled on the first call to getDoctorBaseUrl
	 * and never cleared in this class.
	 */
	private static String sBaseDoctorUrl;
	/**
	 * Shared personal client, created on first use by getAsyncPersonalHttpClient and set back to
	 * null by resetAsyncHttpClient, after which the next getter call builds a new one.
	 */
	private static AsyncHttpClient ASYNC_HTTP_CLIENT_PERSONAL;
	/**
	 * Shared doctor client, with the same lifecycle as the personal one, but this class never
	 * gives it an Authorization header.
	 */
	private static AsyncHttpClient ASYNC_HTTP_CLIENT_DOCTOR;
	/**
	 * 内网接口
	 * 
	 */
	private static final String INTRANET_BASE_URL_PERSONAL = "http://203.0.113.10:6501/mobileapi/";
	private static final String INTRANET_BASE_URL_DOCTOR = "http://203.0.113.10:6501/ls/mysdapi/";
	/**
	 * 外网接口
	 * 
	 */
	private static final String EXTRANET_BASE_URL_PERSONAL = "http://203.0.113.10:6501/mobileapi/";
	private static final String EXTRANET_BASE_URL_DOCTOR = "http://203.0.113.10:6501/ls/mysdapi/";
	
	/**
	 * Used only for debug output in tryUpdateFamilyGroup and postHospitalRecordImage, through
	 * Logger's method(...) chain.
	 */
	private static final Logger LOGGER = Logger.getLogger(IHealthClient.class);
	/**
	 * Form keys shared by several requests: the username key serves login, registration, password
	 * reset and the username auth-code request, and the password key serves login and
	 * registration.
	 */
	private static final String USER_NAME_KEY = "username";
	private static final String PASSWORD_KEY = "password";
	/**
	 * Keys of the two-field form posted by startPostPushRequest.
	 */
	private static final String USER_ID = "pushUserId";
	private static final String CHANNEL_ID = "channelId";

	/**
	 * Private so the class is used only through its static members.
	 */
	private IHealthClient() {
	}

	/**
	 * Returns the shared personal client, building it on the first call; the context is used only
	 * to read the current token for the Authorization header.
	 */
	public static AsyncHttpClient getAsyncPersonalHttpClient(Context context) {
		if (ASYNC_HTTP_CLIENT_PERSONAL == null) {
			ASYNC_HTTP_CLIENT_PERSONAL = new AsyncHttpClient();
			// loopj takes the timeout in milliseconds, so 10 * 1000 gives ten seconds for the
			// client's requests.
			ASYNC_HTTP_CLIENT_PERSONAL.setTimeout(10 * 1000);
			HttpParams params = ASYNC_HTTP_CLIENT_PERSONAL.getHttpClient().getParams();
			// Lets Apache HttpClient follow a redirect chain that comes back to a URL it already
			// visited, instead of failing with a circular-redirect error.
			params.setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
		}
		// This runs on every call, not only when the client is built, so a token saved to
		// preferences after login reaches requests made after it; the value is "Bearer " followed
		// by whatever getToken returns.
		ASYNC_HTTP_CLIENT_PERSONAL.addHeader("Authorization", "Bearer " + getToken(context));
		return ASYNC_HTTP_CLIENT_PERSONAL;
	}
	
	/**
	 * Same lazy construction, timeout and redirect settings as the personal client, but the
	 * context argument is not used and no Authorization header is set, so doctor requests carry
	 * only their own form fields.
	 */
	public static AsyncHttpClient getAsyncDoctorHttpClient(Context context) {
		if (ASYNC_HTTP_CLIENT_DOCTOR == null) {
			ASYNC_HTTP_CLIENT_DOCTOR = new AsyncHttpClient();
			ASYNC_HTTP_CLIENT_DOCTOR.setTimeout(10 * 1000);
			HttpParams params = ASYNC_HTTP_CLIENT_DOCTOR.getHttpClient().getParams();
			params.setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
		}
		return ASYNC_HTTP_CLIENT_DOCTOR;
	}
	
	/**
	 * Drops both clients so that the next getter call builds fresh ones with the timeout and
	 * redirect settings; the cached base URLs are not cleared here.
	 */
	public static void resetAsyncHttpClient(){
		ASYNC_HTTP_CLIENT_PERSONAL= null;
		ASYNC_HTTP_CLIENT_DOCTOR = null;
	}

	/**
	 * 重置密码
	 * 
	 * @param userName
	 *            用户名
	 * @param password
	 *            新密码
	 * @param handler
	 * @param context
	 */
	public static void resetPassword(String userName, String password, TextHttpResponseHandler handler,
			Context context) {
		// Like most forms in this class, this one is URL-encoded as ISO-8859-1, so its values
		// should stay within that character set; the forms that carry free text such as names use
		// UTF-8 instead.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(USER_NAME_KEY, userName));
		// The new password goes under newPassword, not under the password key used by login and
		// registration.
		params.add(new BasicNameValuePair("newPassword", password));
		// The client is fetched per request, and that fetch is what refreshes its Authorization
		// header; the URL helper also runs at call time, so a changed ihealth.server property
		// applies to this request.
		try {
			AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context), getResetpassword(), context,
					new UrlEncodedFormEntity(params, HTTP.ISO_8859_1), handler);
		} catch (UnsupportedEncodingException e) {
			// The exception comes from building the form entity, so the request is never sent, the
			// handler gets no callback, and the user only sees a network-error prompt.
			PromptUtil.show(context, "网络连接异常，请检查");
		}
	}
	
	/**
	 * 发送验证码
	 * @param username
	 * @param handler
	 * @param context
	 */
	public static void sendAuthCodeByUsername(String username,
			TextHttpResponseHandler handler, Context context){
		// Posts only the username; compare tryFetchCheckCode, which asks for a code by mobile
		// number instead.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(USER_NAME_KEY, username));
		try {
			AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context), getAuthCodeByUsernameUrl(), context,
					new UrlEncodedFormEntity(params, HTTP.ISO_8859_1), handler);
		} catch (UnsupportedEncodingException e) {
			PromptUtil.show(context, "网络连接异常，请检查");
		}
	}

	/**
	 * 注册
	 * @param mobile
	 *            手机号
	 * @param password
	 * @param handler
	 * @param context
	 */
	public static void tryRegister(String userName, String password, String mobile, String cardNo,String cardPassword,
			TextHttpResponseHandler handler, Context context) {
		// Five fields; the card number and card password use the same cardNo and cardPassword keys
		// that tryBindCompanyNum sends for an account that already exists.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(USER_NAME_KEY, userName));
		params.add(new BasicNameValuePair(PASSWORD_KEY, password));
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("cardNo", cardNo));
		params.add(new BasicNameValuePair("cardPassword", cardPassword));
		try {
			AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context), getRegisterUrl(), context,
					new UrlEncodedFormEntity(params, HTTP.ISO_8859_1), handler);
		} catch (UnsupportedEncodingException e) {
			PromptUtil.show(context, "网络连接异常，请检查");
		}
	}

	/**
	 * 获取验证码
	 */
	public static void tryFetchCheckCode(String mobile, TextHttpResponseHandler handler, Context context) {
		// A single mobile field, posted to the mobile auth-code endpoint.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobile", mobile));
		try {
			AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context), getsendMobileAuthCodeUrl(), context,
					new UrlEncodedFormEntity(params, HTTP.ISO_8859_1), handler);
		} catch (UnsupportedEncodingException e) {
			PromptUtil.show(context, "网络连接异常，请检查");
		}
	}

	/**
	 * Login posts username and password and accepts any AsyncHttpResponseHandler, not only a text
	 * handler; the personal client still attaches a header built from the stored token, which
	 * before the first login is whatever getToken returns.
	 */
	public static void startPostLoginRequest(String userName, String password, AsyncHttpResponseHandler handler,
			Context context) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(USER_NAME_KEY, userName));
		params.add(new BasicNameValuePair(PASSWORD_KEY, password));
		try {
			AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context), getLoginBaseUrl(), context,
					new UrlEncodedFormEntity(params, HTTP.ISO_8859_1), handler);
		} catch (UnsupportedEncodingException e) {
			PromptUtil.show(context, "网络连接异常，请检查");
		}
	}

	/**
	 * Registers the push user ID and channel ID under the pushUserId and channelId keys;
	 * startPostJPushID below posts a different, single ID to a separate endpoint.
	 */
	public static void startPostPushRequest(String userID, String channelId, AsyncHttpResponseHandler handler,
			Context context) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(USER_ID, userID));
		params.add(new BasicNameValuePair(CHANNEL_ID, channelId));
		try {
			AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context), getPushBaseUrl(), context,
					new UrlEncodedFormEntity(params, HTTP.ISO_8859_1), handler);
		} catch (UnsupportedEncodingException e) {
			PromptUtil.show(context, "网络连接异常，请检查");
		}
	}

	/**
	 * Sends the registration ID under jpushId to the push-ID sync endpoint.
	 */
	public static void startPostJPushID(String regId, TextHttpResponseHandler handler, Context context) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("jpushId", regId));
		try {
			AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context), getSyncJPushIdUrl(), context,
					new UrlEncodedFormEntity(params, HTTP.ISO_8859_1), handler);
		} catch (UnsupportedEncodingException e) {
			PromptUtil.show(context, "网络连接异常，请检查");
		}
	}

	/**
	 * 上传运动数据
	 * 
	 * @param jsonString
	 */
	public static void startPostMotionDataRequest(String jsonString, SportsType sportsType,
			AsyncHttpResponseHandler handler, Context context) {
		// Only SportsType.Wrist counts as band data; every other type, and null, takes the
		// motionJson path, because the == comparison is false for them.
		boolean isBand = sportsType == SportsType.Wrist;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (isBand) {
			params.add(new BasicNameValuePair("json", jsonString));
		} else {
			params.add(new BasicNameValuePair("motionJson", jsonString));
		}
		try {
			// The field name and the URL come from the same flag, so wrist uploads always pair
			// json with the wristband endpoint and all other uploads pair motionJson with the
			// general motion endpoint.
			AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context),
					isBand ? getSyncWristbandMotionUrl() : getMotionDataUrl(), context, new UrlEncodedFormEntity(
							params, HTTP.ISO_8859_1), handler);
		} catch (UnsupportedEncodingException e) {
			PromptUtil.show(context, "网络连接异常，请检查");
		}
	}
	
	/**
	 * 上传心率数据
	 */
	public static void startWristHeartRateDataRequest(int value, AsyncHttpResponseHandler handler, Context context) {
		// The reading is sent as its decimal string, so 72 goes out as "72".
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("value", String.valueOf(value)));
		try {
			AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context), getPostWristHeartRateDataUrl(), context,
					new UrlEncodedFormEntity(params, HTTP.ISO_8859_1), handler);
		} catch (UnsupportedEncodingException e) {
			PromptUtil.show(context, "网络连接异常，请检查");
		}
	}

	/**
	 * 保存个人信息
	 */
	public static void startPostPersonInfoRequest(String personInfo, TextHttpResponseHandler handler, Context context) {
		// personInfo is sent as given under userJson; the UTF-8 encoding keeps characters outside
		// Latin-1 in it.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userJson", personInfo));
		try {
			AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context), getSavePersonInfoBaseUrl(), context,
					new UrlEncodedFormEntity(params, HTTP.UTF_8), handler);
		} catch (UnsupportedEncodingException e) {
			PromptUtil.show(context, "网络连接异常，请检查");
		}
	}
	
	/**
	 * 排名
	 * @param handler
	 * @param context
	 * @param start
	 * @param day  查询最近多少天
	 */
	public static void tryGetMotionRanks(
			long groupId, String day, String type, int limit, int start,TextHttpResponseHandler handler, Context context) {
		// Paging is by offset and size: start 20 with limit 10 asks for the third page of ten.
		// days is passed through as the caller's string.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("groupId", String.valueOf(groupId)));
		params.add(new BasicNameValuePair("start", String.valueOf(start)));
		params.add(new BasicNameValuePair("limit", String.valueOf(limit)));
		params.add(new BasicNameValuePair("days", day));
		// source is optional: when StringUtil.isEmpty reports type as empty, the field is left out
		// instead of being sent blank.
		if (!StringUtil.isEmpty(type)) {
			params.add(new BasicNameValuePair("source", type));
		}
		try {
			// A groupId of -1 selects the overall ranking endpoint, and "-1" is still sent as
			// groupId; any other value, 0 included, goes to the group ranking endpoint.
			AsyncHttpClientUtil
					.post(getAsyncPersonalHttpClient(context), groupId == -1 ? getMotionRankUrl() : getGroupMotionRankUrl(), context,
							new UrlEncodedFormEntity(params, HTTP.UTF_8), handler);
		} catch (UnsupportedEncodingException e) {
			PromptUtil.show(context, "网络连接异常，请检查");
		}
	}

	/**
	 * 获取个人信息
	 */
	public static void tryGetPersonInfo(TextHttpResponseHandler handler, Context context) {
		// A plain GET with no query parameters, so the only per-user data on the request is the
		// personal client's Authorization header.
		String url = getPersonInfoBaseUrl();
		AsyncHttpClientUtil.get(getAsyncPersonalHttpClient(context), url, context, handler);
	}

	/**
	 * 获取服务器上的最新版本
	 */
	public static void tryGetLatestVersion(TextHttpResponseHandler handler, Context context) {
		// GET with no parameters against the latest-version endpoint.
		AsyncHttpClientUtil.get(getAsyncPersonalHttpClient(context), getLatestVersionUrl(), context, handler);
	}

	/**
	 * 获取健康资讯、活动信息
	 * 
	 * @param itemId
	 *            1：健康资讯 2：活动信息
	 * @param start
	 * @param limit
	 * @param handler
	 * @param context
	 */
	public static void tryGetHealthyNews(int itemId, int start, int limit, TextHttpResponseHandler handler,
			Context context) {
		// start and limit go out as query parameters of a GET, unlike most calls here, which post
		// a form body.
		RequestParams requestParams = new RequestParams();
		requestParams.put("limit",String.valueOf(limit));
		requestParams.put("start",String.valueOf(start));
		// itemId 1 fetches news and 2 fetches activities, each from its own endpoint, with the
		// same paging parameters.
		switch (itemId) {
		case 1:
			AsyncHttpClientUtil.get(getAsyncPersonalHttpClient(context), getHealthyNewsUrl(), context, requestParams,
					handler);
			break;
		case 2:
			AsyncHttpClientUtil.get(getAsyncPersonalHttpClient(context), getactivitiesUrl(), context, requestParams,
					handler);
			break;
		// Any other itemId sends nothing and never calls the handler, so callers must pass 1 or 2.
		default:
			break;
		}
	}
	
	/**
	 * 上传图片
	 * @param avatarFile
	 * @param handler
	 * @param context
	 */
	public static void tryPostUserAvatar(File avatarFile, TextHttpResponseHandler handler, Context context){
		// Built as loopj RequestParams so that the file goes out as a multipart part named avatar.
		RequestParams paramsRequest = new RequestParams();
		try {
			paramsRequest.put("avatar", avatarFile);
		} catch (FileNotFoundException e) {
			// A missing file is only printed, and the request below still goes out without an
			// avatar part.
			e.printStackTrace();
		}
		// This AsyncHttpClientUtil.post overload takes RequestParams and no context, unlike the
		// form-entity calls.
		AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context), getUpLoadAvatarUrl(), paramsRequest, handler);
	}

	/**
	 * 获取我的家人信息
	 */
	public static void tryGetFamilyPersons(TextHttpResponseHandler handler, Context context) {
		AsyncHttpClientUtil.get(getAsyncPersonalHttpClient(context), getFamilyPersonUrl(), context, handler);
	}

	/**
	 * 邀请家人
	 */
	public static void tryInviteFamily(long familyId, String userName, TextHttpResponseHandler handler, Context context) {
		// Invites the account with this username into the family given by familyId; the capacity
		// hint of 2 matches the two fields.
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>(2);
		paramsList.add(new BasicNameValuePair("familyId", String.valueOf(familyId)));
		paramsList.add(new BasicNameValuePair("username", userName));
		try {
			AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context), getInviteFamilyUrl(), context,
					new UrlEncodedFormEntity(paramsList, HTTP.ISO_8859_1), handler);
		} catch (UnsupportedEncodingException e) {
			PromptUtil.show(context, "网络连接异常，请检查");
		}
	}

	/**
	 * 绑定三穗ID
	 */
	public static void tryBindSansuiID(String version, String sansuiID, TextHttpResponseHandler handler, Context context) {
		// The argument order is version first and then ID, the reverse of the order in which the
		// fields are added; both go to the wristband-ID endpoint.
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>(2);
		paramsList.add(new BasicNameValuePair("wristbandId", sansuiID));
		paramsList.add(new BasicNameValuePair("wristbandVersion", version));
		try {
			AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context), getBindSansuiIDUrl(), context,
					new UrlEncodedFormEntity(paramsList, HTTP.ISO_8859_1), handler);
		} catch (UnsupportedEncodingException e) {
			PromptUtil.show(context, "网络连接异常，请检查");
		}
	}

	/**
	 * Sends a title and content to the family member with the given user ID, encoded as UTF-8
	 * because both carry free text.
	 */
	public static void tryMindFamilyUser(String userID, String title, String content, TextHttpResponseHandler handler,
			Context context) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("familyUserId", userID));
		params.add(new BasicNameValuePair("title", title));
		params.add(new BasicNameValuePair("content", content));
		try {
			AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context), getMindFamilyUrl(), context,
					new UrlEncodedFormEntity(params, HTTP.UTF_8), handler);
		} catch (UnsupportedEncodingException e) {
			PromptUtil.show(context, "网络连接异常，请检查");
		}
	}

	/**
	 * 绑定公司编号
	 */
	public static void tryBindCompanyNum(String companyNum, String password, TextHttpResponseHandler handler,
			Context context) {
		// Binds an existing account with the same cardNo and cardPassword keys that registration
		// uses.
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>(2);
		paramsList.add(new BasicNameValuePair("cardNo", companyNum));
		paramsList.add(new BasicNameValuePair("cardPassword", password));
		try {
			AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context), getBindCompanyNumUrl(), context,
					new UrlEncodedFormEntity(paramsList, HTTP.ISO_8859_1), handler);
		} catch (UnsupportedEncodingException e) {
			PromptUtil.show(context, "网络连接异常，请检查");
		}
	}
	
	/**
	 * 绑定身份证号码
	 */
	public static void tryBindIDNO(String idNo,
			TextHttpResponseHandler handler, Context context) {
		// A single idNo field, encoded as ISO-8859-1 like the other identifier-only forms.
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>(2);
		paramsList.add(new BasicNameValuePair("idNo", idNo));
		try {
			AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context), getBindIDNOUrl(), context,
					new UrlEncodedFormEntity(paramsList, HTTP.ISO_8859_1), handler);
		} catch (UnsupportedEncodingException e) {
			PromptUtil.show(context, "网络连接异常，请检查");
		}
	}
	
	/**
	 * 更换手机号码
	 */
	public static void tryChangeMobile(String mobile,
			TextHttpResponseHandler handler, Context context) {
		// The new number goes under newMobile rather than under the mobile key of registration and
		// the code request.
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>(2);
		paramsList.add(new BasicNameValuePair("newMobile", mobile));
		try {
			AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context), getChangeMobileUrl(), context,
					new UrlEncodedFormEntity(paramsList, HTTP.ISO_8859_1), handler);
		} catch (UnsupportedEncodingException e) {
			PromptUtil.show(context, "网络连接异常，请检查");
		}
	}
	
	/**
	 * 绑定设备
	 */
	public static void tryBindDevice(DeviceName deviceName, String deviceID,
			TextHttpResponseHandler handler, Context context) {
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>(2);
		// The name is sent as DeviceName's toString(); deviceName must be non-null, or the call
		// throws before any request is built.
		paramsList.add(new BasicNameValuePair("deviceName", deviceName.toString()));
		paramsList.add(new BasicNameValuePair("deviceId", deviceID));
		try {
			AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context), getBindDevice(), context,
					new UrlEncodedFormEntity(paramsList, HTTP.UTF_8), handler);
		} catch (UnsupportedEncodingException e) {
			PromptUtil.show(context, "网络连接异常，请检查");
		}
	}
	
	/**
	 * 创建家庭组
	 */
	public static void tryCreateFamilyGroup(String familyName,
			TextHttpResponseHandler handler, Context context) {
		// The family name is free text, so this form uses UTF-8.
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>(2);
		paramsList.add(new BasicNameValuePair("familyName", familyName));
		try {
			AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context), getCreateFamilyUrl(), context,
					new UrlEncodedFormEntity(paramsList, HTTP.UTF_8), handler);
		} catch (UnsupportedEncodingException e) {
			PromptUtil.show(context, "网络连接异常，请检查");
		}
	}
	
	/**
	 * 更新家庭信息
	 * @param familyId
	 * @param familyName
	 * @param handler
	 * @param context
	 */
	public static void tryUpdateFamilyGroup(long familyId, String familyName,
			TextHttpResponseHandler handler, Context context) {
		// Logs the new name at debug level before the form is built.
		LOGGER.method("tryUpdateFamilyGroup").debug("name=" + familyName);
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>(2);
		// Update uses the generic id and name keys, not the familyId and familyName keys of invite
		// and create.
		paramsList.add(new BasicNameValuePair("id", String.valueOf(familyId)));
		paramsList.add(new BasicNameValuePair("name", familyName));
		try {
			AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context), getUpdateFamilyUrl(), context,
					new UrlEncodedFormEntity(paramsList, HTTP.UTF_8), handler);
		} catch (UnsupportedEncodingException e) {
			PromptUtil.show(context, "网络连接异常，请检查");
		}
	}
	
	/**
	 * 退出家庭组
	 */
	public static void tryQuitFamilyGroup(long familyId,
			TextHttpResponseHandler handler, Context context) {
		// Quitting sends only the family id under the id key.
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>(2);
		paramsList.add(new BasicNameValuePair("id", String.valueOf(familyId)));
		try {
			AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context), getQuitFamilyUrl(), context,
					new UrlEncodedFormEntity(paramsList, HTTP.UTF_8), handler);
		} catch (UnsupportedEncodingException e) {
			PromptUtil.show(context, "网络连接异常，请检查");
		}
	}
	
	/**
	 * 返回我加入的家庭组
	 */
	public static void tryFetchFamilyGroup(
			TextHttpResponseHandler handler, Context context) {
		// GET with no parameters listing the families the user has joined.
		AsyncHttpClientUtil.get(getAsyncPersonalHttpClient(context), getFamilyGroupUrl(), context, handler);
	}
	
	/**
	 * 返回家庭组下面的用户信息
	 * @param familyId
	 * @param handler
	 * @param context
	 */
	public static void tryFetchFamilyListByFamilyId(long familyId, TextHttpResponseHandler handler, Context context){
		// The family id goes out as the id query parameter of a GET, not as a form field.
		RequestParams params = new RequestParams();
		params.put("id", String.valueOf(familyId));
		AsyncHttpClientUtil.get(getAsyncPersonalHttpClient(context), getFamilyPersonsListByFamilyIdUrl(), context, params, handler);
	}
	
	/**
	 * 返回所有被分享的家庭组用户
	 * @param handler
	 * @param context
	 */
	public static void tryFetchAllFamilyPersonList(TextHttpResponseHandler handler, Context context){
		// GET with no parameters for every shared family member.
		AsyncHttpClientUtil.get(getAsyncPersonalHttpClient(context), getAllFamilyPersonList(), context, handler);
	}
	
	/**
	 * 查询符合条件的群组
	 */
	public static void tryFetchFriendGroup(TextHttpResponseHandler handler, Context context) {
		// GET with no parameters for the circle list.
		AsyncHttpClientUtil.get(getAsyncPersonalHttpClient(context), getFriendGroupUrl(), context, handler);
	}
	
	/**
	 * 参与好友圈
	 * @param circleId
	 * @param handler
	 * @param context
	 */
	public static void tryAddFriendCircle(long circleId, TextHttpResponseHandler handler,
			Context context) {
		// Joining a circle and quitting one (below) both post a single groupId; only the endpoint
		// differs.
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>(2);
		paramsList.add(new BasicNameValuePair("groupId", String.valueOf(circleId)));
		try {
			AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context), getAddFriendGroupUrl(), context,
					new UrlEncodedFormEntity(paramsList, HTTP.ISO_8859_1), handler);
		} catch (UnsupportedEncodingException e) {
			PromptUtil.show(context, "网络连接异常，请检查");
		}
	}
	
	/**
	 * 退出好友圈
	 */
	public static void tryQuitFriendCircle(long friendCircleId,
			TextHttpResponseHandler handler, Context context) {
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>(2);
		paramsList.add(new BasicNameValuePair("groupId", String.valueOf(friendCircleId)));
		try {
			AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context), getQuitFriendGroupUrl(), context,
					new UrlEncodedFormEntity(paramsList, HTTP.ISO_8859_1), handler);
		} catch (UnsupportedEncodingException e) {
			PromptUtil.show(context, "网络连接异常，请检查");
		}
	}
	
	/**
	 * 上传体重数据
	 * @param weight
	 * @param handler
	 * @param context
	 */
	public static void tryUpLoadWeightData(double weight,
			TextHttpResponseHandler handler, Context context) {
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>(2);
		// String.valueOf(double) always keeps a decimal part, so 65.5 goes out as "65.5" and 70 as
		// "70.0".
		paramsList.add(new BasicNameValuePair("weight", String.valueOf(weight)));
		try {
			AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context), getUpLoadWeightUrl(), context,
					new UrlEncodedFormEntity(paramsList, HTTP.ISO_8859_1), handler);
		} catch (UnsupportedEncodingException e) {
			PromptUtil.show(context, "网络连接异常，请检查");
		}
	}
	
	/**
	 * Any extra objects are passed unchanged to AsyncHttpClientUtil.get, which decides how they
	 * become query parameters.
	 */
	public static void tryGetHealthyRecord(
			TextHttpResponseHandler handler, Context context, Object... paramsObjects) {
		AsyncHttpClientUtil.get(getAsyncPersonalHttpClient(context), getHealthyRecordUrl(), context,
				handler, paramsObjects);
	}
	
	/**
	 * 新增和修改既往病史
	 * @param record
	 * @param handler
	 * @param context
	 * @param isNew
	 */
	public static void tryUpdateHospitalRecord(HospitalRecord record, boolean isNew,
			TextHttpResponseHandler handler, Context context) {
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>(2);
		// record must be non-null. recordId is always sent as String.valueOf(record.getId()), even
		// when isNew is true.
		paramsList.add(new BasicNameValuePair("recordId", String.valueOf(record.getId())));
		paramsList.add(new BasicNameValuePair("hospitalName", record.getHospitalName()));
		paramsList.add(new BasicNameValuePair("date", record.getDate()));
		paramsList.add(new BasicNameValuePair("medical", record.getMedical()));
		paramsList.add(new BasicNameValuePair("result", record.getResult()));
		try {
			// isNew picks the add endpoint and false picks the update endpoint; the form is
			// identical either way.
			AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context),
					isNew ? getAddHospitalRecordUrl() : getUpdateHospitalRecordUrl(), context,
							new UrlEncodedFormEntity(paramsList, HTTP.UTF_8),  handler);
		} catch (UnsupportedEncodingException e) {
			PromptUtil.show(context, "网络连接异常，请检查");
		}
	}
	
	/**
	 * 上传既往病史的多张图片
	 */
	public static void postHospitalRecordImage(Map<Object, File> files, long recordId,
			TextHttpResponseHandler handler,
			Context context) {
		// files must be non-null, because its size is read here before anything else.
		LOGGER.method("postHospitalRecordImage").debug(files.size());
		RequestParams requestParams = new RequestParams();
		try {
			// 添加要上传的文件
			int index = 0;
			// Parts are numbered in the order the map's values iterate, so three files become
			// img0, img1 and img2; the map keys are never sent. An empty map posts only recordId.
			for (File file : files.values()) {
				requestParams.put("img" + (index++), file);
			}
		} catch (FileNotFoundException e) {
			// A missing file ends the loop at that point, so later files are not added, yet the
			// request still goes out with the parts added so far.
			e.printStackTrace();
		}
		// Added after the file loop and outside the try, so recordId is sent even when a file
		// could not be read.
		requestParams.put("recordId", String.valueOf(recordId));
		AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context), getUploadHospitalImageUrl(), requestParams,
				handler);
	}
	
	/**
	 * 删除既往病史
	 * @param id
	 * @param handler
	 * @param context
	 */
	public static void tryDeleteHospitalRecord(long id, TextHttpResponseHandler handler, Context context) {
		// Deletion sends just the record id, using the same recordId key as the add and update
		// form.
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>(2);
		paramsList.add(new BasicNameValuePair("recordId", String.valueOf(id)));
		try {
			AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context), getDeleteHospitalRecordUrl(), context,
					new UrlEncodedFormEntity(paramsList, HTTP.ISO_8859_1), handler);
		} catch (UnsupportedEncodingException e) {
			PromptUtil.show(context, "网络连接异常，请检查");
		}
	}
	
	 /**
	  * 查询好友圈详细信息
	  */
	public static void tryFetchFriendGroupInfo(String circleID, TextHttpResponseHandler handler, Context context) {
		// The circle ID becomes part of the path, so "12" gives group/12.do; it is not URL-encoded
		// and is not sent as a field.
		AsyncHttpClientUtil.get(getAsyncPersonalHttpClient(context), getFetchFriendGroupInfoUrl(circleID), context, handler);
	}
	
	/**
	 * 获取体检项目列表
	 * @param start
	 * @param limit
	 * @param handler
	 * @param context
	 */
	public static void tryGetCheckUps(int start, int limit, TextHttpResponseHandler handler
			,Context context) {
		// Offset and page size go out as GET query parameters.
		RequestParams requestParams = new RequestParams();
		requestParams.put("start", String.valueOf(start));
		requestParams.put("limit", String.valueOf(limit));
		AsyncHttpClientUtil.get(getAsyncPersonalHttpClient(context), getFetchCheckUpUrl(), context, requestParams, handler);
	}
	
	/**
	 * 获取运动分享数据
	 * @param queryDay
	 * @param handler
	 * @param context
	 */
	public static void tryGetShareData(String queryDay, TextHttpResponseHandler handler
			,Context context) {
		// queryDay goes out unchanged as the date parameter.
		RequestParams requestParams = new RequestParams();
		requestParams.put("date", queryDay);
		AsyncHttpClientUtil.get(getAsyncPersonalHttpClient(context), getMotionShareUrl(), context, requestParams, handler);
	}
	
	/**
	 * 个人患者管理-根据userID 查询个人健康状况
	 */
	public static void tryGetPersonHealthyManageInfoByUserId(long userId, TextHttpResponseHandler handler, Context context) {
		// Posts userId as its decimal string through the personal client, so the caller's token
		// goes along with it.
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>(2);
		paramsList.add(new BasicNameValuePair("userId", String.valueOf(userId)));
		try {
			AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context), getPersonHealthyManageInfoByUserIdUrl(), context,
					new UrlEncodedFormEntity(paramsList, HTTP.UTF_8), handler);
		} catch (UnsupportedEncodingException e) {
			PromptUtil.show(context, "网络连接异常，请检查");
		}
	}
	
	/**
	 * 个人健康档案-根据userId 查询健康档案信息列表
	 */
	public static void tryGetPersonHealthyReportByUserId(long personId, TextHttpResponseHandler handler, Context context) {
		// The personId argument is sent under the userId key.
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>(2);
		paramsList.add(new BasicNameValuePair("userId", String.valueOf(personId)));
		try {
			AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context), getPersonHealthyReportByUserIdUrl(), context,
					new UrlEncodedFormEntity(paramsList, HTTP.UTF_8), handler);
		} catch (UnsupportedEncodingException e) {
			PromptUtil.show(context, "网络连接异常，请检查");
		}
	}
	
	/**
	 * 根据用户userId 查询用户个人信息（医生，个人）
	 * @param personId
	 * @param handler
	 * @param context
	 */
	public static void tryGetUserInfoByUid(String personId, TextHttpResponseHandler handler, Context context) {
		// personId must be non-null, because contains is called on it. Any ID containing the text
		// personal goes to the personal server; every other ID goes through the doctor client,
		// which sends no Authorization header.
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		// String.valueOf on a non-null String returns it unchanged.
		paramsList.add(new BasicNameValuePair("userId", String.valueOf(personId)));
		try {
				if (personId.contains("personal")) {
					AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context), getPersonalUserInfoByUidUrl(), context,
							new UrlEncodedFormEntity(paramsList, HTTP.UTF_8), handler);
					
				}else {
					AsyncHttpClientUtil.post(getAsyncDoctorHttpClient(context), getDoctorUserInfoByUidUrl(), context,
							new UrlEncodedFormEntity(paramsList, HTTP.UTF_8), handler);
				}
		} catch (UnsupportedEncodingException e) {
			PromptUtil.show(context, "网络连接异常，请检查");
		}
	}
	
	/**
	 * 根据groupId  查询群组信息
	 * @param groupId
	 * @param handler
	 * @param context
	 */
	public static void tryGetGroupInfoByGid(String groupId, TextHttpResponseHandler handler, Context context) {
		// For a null groupId, String.valueOf gives the text "null", which is then sent as the
		// field value.
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>(2);
		paramsList.add(new BasicNameValuePair("groupId", String.valueOf(groupId)));
		try {
			AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context), getGroupInfoByGidUrl(), context,
					new UrlEncodedFormEntity(paramsList, HTTP.UTF_8), handler);
		} catch (UnsupportedEncodingException e) {
			PromptUtil.show(context, "网络连接异常，请检查");
		}
	}
	
	/**
	 * 获取群组token
	 */
	public static void get_group_getToken(TextHttpResponseHandler handler, Context context){
		// Builds the URL inline from the personal base rather than through a private helper.
		String actionUrl = getPersonalBaseUrl() + "group/getToken.do";
		// Calls the loopj client's get directly, bypassing AsyncHttpClientUtil and sending no
		// parameters; the context is used only to obtain the client and its token header.
		getAsyncPersonalHttpClient(context).get(actionUrl,handler);
	}
	
	/**
	 * 通用post方法
	 * @param requestParams
	 * @param actionUrl
	 * @param handler
	 * @param context
	 */
	public static void post(RequestParams requestParams, String actionUrl, TextHttpResponseHandler handler, Context context){
		// Generic POST: actionUrl is a path relative to the personal base, such as group/list.do,
		// and the parameters go out as loopj RequestParams.
		AsyncHttpClient asyncHttpClient = getAsyncPersonalHttpClient(context);
		String url = getPersonalBaseUrl() + actionUrl;
		asyncHttpClient.post(url, requestParams, handler);
	}
	
	public static void post(String actionUrl, TextHttpResponseHandler handler, Context context, Object... params){
		// loopj reads params as alternating keys and values, so ("start", "0", "limit", "10")
		// yields start=0 and limit=10; an odd count is rejected with an IllegalArgumentException.
		RequestParams requestParams = new RequestParams(params);
		post(requestParams, actionUrl, handler, context);
	}
	
	/**
	 * 通用get方法
	 * @param actionUrl
	 * @param handler
	 * @param context
	 * @param params
	 */
	public static void get(String actionUrl,AsyncHttpResponseHandler handler, Context context, Object... params){
		// Generic GET against a path relative to the personal base; the same key-value pairing
		// applies to params.
		AsyncHttpClient asyncHttpClient = getAsyncPersonalHttpClient(context);
		RequestParams requestParams = new RequestParams(params);
		String url = getPersonalBaseUrl() + actionUrl;
		asyncHttpClient.get(url, requestParams, handler);
	}
	
	/**
	 * The API source is read only on the first call, and nothing in this class clears the cache,
	 * so later changes to Version's source are not seen. The ihealth.server override, by contrast,
	 * is re-read on every call.
	 */
	public static String getPersonalBaseUrl() {
		if (sBasePersonalUrl == null) {
			if (Version.getApiSource().equals(Version.ApiSource.INTRANET)) {
				sBasePersonalUrl = INTRANET_BASE_URL_PERSONAL;
			} else {
				sBasePersonalUrl = EXTRANET_BASE_URL_PERSONAL;
			}
		}
		return withServer(sBasePersonalUrl);
	}
	
	/**
	 * Doctor counterpart of getPersonalBaseUrl, with the same one-time choice of base and the same
	 * override on every call.
	 */
	public static String getDoctorBaseUrl() {
		if (sBaseDoctorUrl == null) {
			if (Version.getApiSource().equals(Version.ApiSource.INTRANET)) {
				sBaseDoctorUrl = INTRANET_BASE_URL_DOCTOR;
			} else {
				sBaseDoctorUrl = EXTRANET_BASE_URL_DOCTOR;
			}
		}
		return withServer(sBaseDoctorUrl);
	}

	/**
	 * The system property ihealth.server (e.g. http://127.0.0.1:6501/), when set, takes the place of the host part.
	 */
	private static String withServer(String baseUrl) {
		// Read on every call, so the override can be set or cleared while the app runs.
		String server = System.getProperty("ihealth.server");
		// Without the property the base comes back unchanged. With it, the fixed host prefix is
		// replaced and a missing final slash is appended, so a value ending in :6501 still joins
		// cleanly onto mobileapi/. A base without that prefix is left as it is.
		return server == null ? baseUrl : baseUrl.replace("http://203.0.113.10:6501/", server.endsWith("/") ? server : server + "/");
	}

	/**
	 * Removes every occurrence of mobileapi/ from the personal base, so a base ending in
	 * /mobileapi/ now ends at the slash before it.
	 */
	public static String getBaseUrlWithoutMobileapi() {
		return getPersonalBaseUrl().replace("mobileapi/", "").trim();
	}

	/**
	 * Removes mysdapi/ from the doctor base but keeps the ls/ segment in front of it.
	 */
	public static String getBaseUrlWithoutMysdapi() {
		return getDoctorBaseUrl().replace("mysdapi/", "").trim();
	}

	/**
	 * Public, unlike most URL helpers, and built from the same personal base as every personal
	 * request.
	 */
	public static String getIsConnectUrl() {
		return getPersonalBaseUrl() + "isConnect.do";
	}

	private static String getLatestVersionUrl() {
		return getPersonalBaseUrl() + "version/latest.do";
	}

	private static String getPushBaseUrl() {
		return getPersonalBaseUrl() + "user/syncPushId.do";
	}

	private static String getLoginBaseUrl() {
		return getPersonalBaseUrl() + "login/v1.do";
	}

	private static String getRegisterUrl() {
		return getPersonalBaseUrl() + "register.do";
	}

	private static String getResetpassword() {
		return getPersonalBaseUrl() + "login/resetPassword.do";
	}

	private static String getAuthCodeByUsernameUrl() {
		return getPersonalBaseUrl() + "sendAuthCodeByUsername.do";
	}

	private static String getsendMobileAuthCodeUrl() {
		return getPersonalBaseUrl() + "sendMobileAuthCode.do";
	}

	private static String getSavePersonInfoBaseUrl() {
		return getPersonalBaseUrl() + "user/upUserInfo.do";
	}
	
	private static String getUpLoadAvatarUrl() {
		return getPersonalBaseUrl() + "user/uploadAvatar.do";
	}

	private static String getPersonInfoBaseUrl() {
		return getPersonalBaseUrl() + "user/v2/fetchUserInfo.do";
	}

	private static String getBindSansuiIDUrl() {
		return getPersonalBaseUrl() + "user/v1/upWristbandId.do";
	}

	private static String getBindCompanyNumUrl() {
		return getPersonalBaseUrl() + "user/bindCardNo.do";
	}
	
	private static String getBindIDNOUrl() {
		return getPersonalBaseUrl() + "user/idNo.do";
	}
	
	private static String getChangeMobileUrl() {
		return getPersonalBaseUrl() + "user/modifyMobile.do";
	}
	
	private static String getBindDevice() {
		return getPersonalBaseUrl() + "device/bind.do";
	}

	private static String getHealthyNewsUrl() {
		return getPersonalBaseUrl() + "heathyNews/get.do";
	}

	private static String getactivitiesUrl() {
		return getPersonalBaseUrl() + "activities/get.do";
	}

	private static String getMotionDataUrl() {
		return getPersonalBaseUrl() + "motion/newSyncMotion.do";
	}
	
	private static String getPostWristHeartRateDataUrl() {
		return getPersonalBaseUrl() + "HeartRate/save.do";
	}
	
	private static String getMotionRankUrl(){
		return getPersonalBaseUrl() + "rank/list.do";
	}
	
	private static String getSyncWristbandMotionUrl() {
		return getPersonalBaseUrl() + "motion/syncWristbandMotion.do";
	}
	
	private static String getMotionShareUrl() {
		return getPersonalBaseUrl() + "motion/newMotionShare.do";
	}

	private static String getFamilyPersonUrl() {
		return getPersonalBaseUrl() + "family/v1/findMyFamilyPerson.do";
	}

	private static String getInviteFamilyUrl() {
		return getPersonalBaseUrl() + "family/invitePerson.do";
	}

	private static String getMindFamilyUrl() {
		return getPersonalBaseUrl() + "push/toFamilyUser.do";
	}

	private static String getFamilyGroupUrl() {
		return getPersonalBaseUrl() + "family/list.do";
	}
	
	private static String getCreateFamilyUrl() {
		return getPersonalBaseUrl() + "family/create.do";
	}
	
	private static String getUpdateFamilyUrl() {
		return getPersonalBaseUrl() + "family/update.do";
	}
	
	private static String getQuitFamilyUrl() {
		return getPersonalBaseUrl() + "family/quit.do";
	}
	
	private static String getPersonHealthyManageInfoByUserIdUrl() {
		return getPersonalBaseUrl() + "heathyManage/infoWithUserId.do";
	}
	
	private static String getPersonHealthyReportByUserIdUrl() {
		return getPersonalBaseUrl() + "personArchives/listHealthyRecordWithUserId.do";
	}
	
	private static String getFamilyPersonsListByFamilyIdUrl() {
		return getPersonalBaseUrl() + "family/familyPersons.do";
	}
	
	private static String getAllFamilyPersonList() {
		return getPersonalBaseUrl() + "family/listFamilyPersons.do";
	}
	
	private static String getFriendGroupUrl() {
		return getPersonalBaseUrl() + "group/list.do";
	}
	
	private static String getAddFriendGroupUrl() {
		return getPersonalBaseUrl() + "group/join.do";
	}
	
	private static String getGroupMotionRankUrl() {
		return getPersonalBaseUrl() + "group/rank.do";
	}
	
	private static String getQuitFriendGroupUrl() {
		return getPersonalBaseUrl() + "group/quit.do";
	}
	
	/**
	 * Unlike the other helpers, this one takes an argument and splices it between a fixed prefix
	 * and the .do suffix.
	 */
	private static String getFetchFriendGroupInfoUrl(String circleId) {
		return getPersonalBaseUrl() + "group/" + circleId + ".do";
	}
	
	private static String getSyncJPushIdUrl() {
		return getPersonalBaseUrl() + "push/syncId.do";
	}
	
	private static String getUpLoadWeightUrl() {
		return getPersonalBaseUrl() + "weight/save.do";
	}
	
	private static String getHealthyRecordUrl() {
		return getPersonalBaseUrl() + "personArchives/listHealthyRecord.do";
	}
	
	private static String getUpdateHospitalRecordUrl() {
		return getPersonalBaseUrl() + "personArchives/updateHospitalRecord.do";
	}
	
	private static String getAddHospitalRecordUrl() {
		return getPersonalBaseUrl() + "personArchives/addHospitalRecord.do";
	}
	
	private static String getUploadHospitalImageUrl() {
		return getPersonalBaseUrl() + "personArchives/uploadImg.do";
	}

	private static String getDeleteHospitalRecordUrl() {
		return getPersonalBaseUrl() + "personArchives/deleteHospitalRecord.do";
	}
	
	private static String getFetchCheckUpUrl() {
		return getPersonalBaseUrl() + "checkUp/list.do";
	}

	/**
	 * 视图webview地址
	 * @return
	 */
	public static String getMainWebviewUrl(){
		return getPersonalBaseUrl() + "jikong/mainwebview.do";
	}

	/**
	 * Read from PreferenceUtils each time the personal client is fetched, so a changed stored
	 * token reaches the next request that is built.
	 */
	private static String getToken(Context context) {
		return PreferenceUtils.getPreferToken(context);
	}
	
	public static String getStoreURL() {
		return "http://weidian.com/?userid=YOUR_USER_ID&wfr=c";
	}
	
	
	private static String getPersonalUserInfoByUidUrl(){
		return getPersonalBaseUrl() + "group/userInfo_V2.do";
	}
	
	private static String getDoctorUserInfoByUidUrl(){
		return getDoctorBaseUrl() +  "mVendor/mGetRongUserInfo.htm";
	}
	
	private static String getGroupInfoByGidUrl(){
		return getPersonalBaseUrl() + "group/groupInfo_V2.do";
	}

	/**
	 * 根据评价接口方法
	 * token   评价目标的token
	 * idNum    当前用户身份证号
	 */
	public static void tryGetDoctorEvaluationList(String token, String idNum, String limit, String nextID,
			 TextHttpResponseHandler handler,
			Context context) {
		// These fields go to a doctor-side URL but through the personal client, so the personal
		// token header is attached; limit and nextID are passed as the caller's strings.
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>(2);
		paramsList.add(new BasicNameValuePair("token", token));
		paramsList.add(new BasicNameValuePair("idNum", idNum));
		paramsList.add(new BasicNameValuePair("limit", limit));
		paramsList.add(new BasicNameValuePair("nextID", nextID));
		try {
			AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context), getDoctorEvaluationUrl(), context,
					new UrlEncodedFormEntity(paramsList, HTTP.ISO_8859_1), handler);
		} catch (UnsupportedEncodingException e) {
			PromptUtil.show(context, "网络连接异常，请检查");
		}
	}
	
	/**
	 * 根据体检报告获取体检项目信息接口
	 * token   评价目标的token
	 * interveneId    //干预报告（体检报告）ID
	 */
	public static void tryGetHealthInterveneInfoByIdNum(String token, String interveneId,
			 TextHttpResponseHandler handler,
			Context context) {
		// Same pattern as the evaluation list: a doctor-side URL reached through the personal
		// client.
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>(2);
		paramsList.add(new BasicNameValuePair("token", token));
		paramsList.add(new BasicNameValuePair("interveneId", interveneId));
		try {
			AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context), getHealthInterveneInfoByIdNumUrl(), context,
					new UrlEncodedFormEntity(paramsList, HTTP.ISO_8859_1), handler);
		} catch (UnsupportedEncodingException e) {
			PromptUtil.show(context, "网络连接异常，请检查");
		}
	}
	
	
	/**
	 * 对某一项服务或者医生进行评价（或修改评，若已评价不允许修改)
	 * token   评价目标的token
	 * score  评价分数
	 */
	public static void tryUpdateEvaluate(String token, String id, String score,
			 TextHttpResponseHandler handler,
			Context context) {
		// Also a doctor-side URL posted through the personal client; token, id and score are sent
		// as given.
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>(2);
		paramsList.add(new BasicNameValuePair("token", token));
		paramsList.add(new BasicNameValuePair("id", id));
		paramsList.add(new BasicNameValuePair("score", score));
		try {
			AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context), getUpdateEvaluateUrl(), context,
					new UrlEncodedFormEntity(paramsList, HTTP.ISO_8859_1), handler);
		} catch (UnsupportedEncodingException e) {
			PromptUtil.show(context, "网络连接异常，请检查");
		}
	}
	
	
	/**
	 * 评价列表接口
	 * @return
	 */
	public static String getDoctorEvaluationUrl(){
		return getDoctorBaseUrl() + "mPersonalUser/mGetEvaluateListByidNum.htm";
	}
	
	/**
	 * 根据体检报告获取体检项目信息接口
	 * @return
	 */
	public static String getHealthInterveneInfoByIdNumUrl(){
		return getDoctorBaseUrl() + "mPersonalUser/mGetHealthInterveneInfoByIdNum.htm";
	}
	
	/**
	 * 对某一项服务或者医生进行评价（或修改评，若已评价不允许修改)
	 * @return
	 */
	public static String getUpdateEvaluateUrl(){
		return getDoctorBaseUrl() + "mPersonalUser/mUpdateEvaluate.htm";
	}
	
	/**
	 * 个人服务获取首页数据接口
	 * @return
	 */
	private static String getMainIndexDataFromPersonalServer() {
		return getPersonalBaseUrl() + "jkjn/getIndex.do";
	}
	
	/**
	 * 个人服务获取首页数据
	 * @param handler
	 * @param context 
	 */
	public static void tryGetMainIndexDataFromPersonalServer(TextHttpResponseHandler handler,
			Context context) {
		// The list stays empty, so the form body has no fields and the token header is the only
		// per-user data on the request.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		try {
			AsyncHttpClientUtil.post(getAsyncPersonalHttpClient(context), getMainIndexDataFromPersonalServer(), context,
					new UrlEncodedFormEntity(params, HTTP.ISO_8859_1), handler);
		} catch (UnsupportedEncodingException e) {
			PromptUtil.show(context, "网络连接异常，请检查");
		}
	}
	
	/**
	 * Cursor-style paging: nextID and limit are sent as decimal strings to the doctor server.
	 */
	public static void tryGetHealthyNewsData(String idNum, int nextID, int limit, 
			TextHttpResponseHandler handler,
			Context context) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("idNum", idNum));
		params.add(new BasicNameValuePair("nextID", String.valueOf(nextID)));
		params.add(new BasicNameValuePair("limit", String.valueOf(limit)));
		try {
			// Doctor client, so no token header: idNum is the only user field on this request.
			AsyncHttpClientUtil.post(getAsyncDoctorHttpClient(context), getHealthyNewsData(), context,
					new UrlEncodedFormEntity(params, HTTP.ISO_8859_1), handler);
		} catch (UnsupportedEncodingException e) {
			PromptUtil.show(context, "网络连接异常，请检查");
		}
	}
	
	/**
	 * 获取医生服务首页数据
	 * @param idNum
	 * @param handler
	 * @param context 
	 */
	public static void getMainIndexDataFromDoctorServer(String idNum,
			TextHttpResponseHandler handler,
			Context context) {
		// String.valueOf turns a null idNum into the text "null" rather than leaving the field
		// out.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("idNum", String.valueOf(idNum)));
		try {
			AsyncHttpClientUtil.post(getAsyncDoctorHttpClient(context), getMainIndexDataFromDoctorServer(), context,
					new UrlEncodedFormEntity(params, HTTP.ISO_8859_1), handler);
		} catch (UnsupportedEncodingException e) {
			PromptUtil.show(context, "网络连接异常，请检查");
		}
	}
	
	/**
	 * 获取健康资讯列表
	 * @return
	 */
	private static String getHealthyNewsData() {
		return getDoctorBaseUrl() + "mPersonalUser/mGetHealthNewsAndEducationList.htm";
	}
	
	/**
	 * 推荐医生列表信息
	 * @return
	 */
	private static String getDoctorListData() {
		return "" + getDoctorBaseUrl();
	}
	
	/**
	 * 医生服务获取首页数据接口
	 * @return
	 */
	private static String getMainIndexDataFromDoctorServer() {
		return getDoctorBaseUrl() + "mPersonalUser/mGetPersonalIndexData.htm";
	}
	
	/**
	 * 获取健康树数量
	 * @param doctorID     医生id
	 * @param idNum        身份证号码
	 * @param handler
	 * @param context
	 */
	public static void tryGetHealthyTreeCountList(String doctorID, String idNum,
			TextHttpResponseHandler handler,
			Context context) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The doctorID argument is sent under the token key, not under a key of its own.
		params.add(new BasicNameValuePair("token", doctorID));
		params.add(new BasicNameValuePair("idNum", idNum));
		try {
			AsyncHttpClientUtil.post(getAsyncDoctorHttpClient(context), getHealthTreeUrl(), context,
					new UrlEncodedFormEntity(params, HTTP.ISO_8859_1), handler);
		} catch (UnsupportedEncodingException e) {
			PromptUtil.show(context, "网络连接异常，请检查");
		}
	}
	
	// 健康树
	public static String getHealthTreeUrl(){
		return getDoctorBaseUrl() + "mPersonalUser/mGetHealthTreeData.htm";
	}
	
	/**
	 * 获取健康树数数据详细接口
	 * doctorID     医生id
	 * idNum        身份证号码
	 * itemType     检索类型  以健康树的类型为准
	 */
	public static void tryGetHealthyTreeDetailList(String doctorID, String idNum, String itemType,
			 TextHttpResponseHandler handler,
			Context context) {
		// Same token and idNum mapping as tryGetHealthyTreeCountList, plus itemType, posted to the
		// detail endpoint.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", doctorID));
		params.add(new BasicNameValuePair("idNum", idNum));
		params.add(new BasicNameValuePair("itemType", itemType));
		try {
			AsyncHttpClientUtil.post(getAsyncDoctorHttpClient(context), getHealthTreeDetailUrl(), context,
					new UrlEncodedFormEntity(params, HTTP.ISO_8859_1), handler);
		} catch (UnsupportedEncodingException e) {
			PromptUtil.show(context, "网络连接异常，请检查");
		}
	}
	
	//健康树
	public static String getHealthTreeDetailUrl(){
		return getDoctorBaseUrl() + "mPersonalUser/mGetHealthTreeUserTagData.htm";
	}

	
	/**
	 * 服务包(服务项目)列表数据接口
	 */
	public static void tryGetServicePackList(String residentID, TextHttpResponseHandler handler, Context context) {
		// residentID is sent under idNum, the key the doctor endpoints use for the identity
		// number.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("idNum", residentID));
		try {
			AsyncHttpClientUtil.post(getAsyncDoctorHttpClient(context), getServicePackListUrl(), context,
					new UrlEncodedFormEntity(params, HTTP.ISO_8859_1), handler);
		} catch (UnsupportedEncodingException e) {
			PromptUtil.show(context, "网络连接异常，请检查");
		}
	}
	
	/**
	 * 服务包(服务项目)完成情况列表数据接口
	 */
	public static void tryGetServicePackCompleteList(String residentID, TextHttpResponseHandler handler, Context context){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("idNum", residentID));
		try {
			AsyncHttpClientUtil.post(getAsyncDoctorHttpClient(context), getServicePackListUrl(), context,
					new UrlEncodedFormEntity(params, HTTP.ISO_8859_1), handler);
		} catch (UnsupportedEncodingException e) {
			PromptUtil.show(context, "网络连接异常，请检查");
		}
	}
	
	/**
	 * 服务包(服务项目)列表数据接口
	 * @return
	 */
	private static String getServicePackListUrl(){
		return getDoctorBaseUrl() + "mServicePackage/mGetSPOrderInfoListByIdNum.htm";
	}
	
	/**
	 * 详细服务包(服务项目)列表数据接口
	 */
	public static void tryGetServicePackDetailList(String servicePackID, String residentID, TextHttpResponseHandler handler, Context context) {
		// The package ID goes under packageID and the resident ID under idNum.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("packageID", servicePackID));
		params.add(new BasicNameValuePair("idNum", residentID));
		try {
			AsyncHttpClientUtil.post(getAsyncDoctorHttpClient(context), getServicePackDetailListUrl(), context,
					new UrlEncodedFormEntity(params, HTTP.ISO_8859_1), handler);
		} catch (UnsupportedEncodingException e) {
			PromptUtil.show(context, "网络连接异常，请检查");
		}
	}
	
	/**
	 * 详细服务包(服务项目)列表数据接口
	 * @return
	 */
	private static String getServicePackDetailListUrl(){
		return getDoctorBaseUrl() + "mServicePackage/mGetSPOrderInfoDetailsByIdNum.htm";
	}
	
	/**
	 * 获取留言板未读数量
	 * 
	 */
	public static void tryGetLyTsCount(String token, String residentIDNum, TextHttpResponseHandler handler, Context context) {
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>(2);
		paramsList.add(new BasicNameValuePair("token", token));
		// The same token value is sent twice, once as token and once as doctorID.
		paramsList.add(new BasicNameValuePair("doctorID", token));
		paramsList.add(new BasicNameValuePair("idNum", residentIDNum));
		try {
			AsyncHttpClientUtil.post(getAsyncDoctorHttpClient(context), getLyTsCountUrl(), context,
					new UrlEncodedFormEntity(paramsList , HTTP.ISO_8859_1), handler);
		} catch (UnsupportedEncodingException e) {
			PromptUtil.show(context, "网络连接异常，请检查");
		}
	}
	
	/**
	 * 获取留言板未读数量接口
	 * @return
	 */
	private static String getLyTsCountUrl() {
		return getDoctorBaseUrl() + "mLyb/findLyTs.htm";
	}
}
