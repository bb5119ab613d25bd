/*
 * Application subclass that fixes the build configuration once per process and lazily creates one
 * shared instance each of the app's services, database helper, image loader and feedback agent.
 * The static block calls VersionConfigure.init() when the class loads, so Version already holds
 * RELEASE and EXTRANET by the time onCreate reads it to set JPush debug logging and Umeng
 * encryption. A second Version.init would throw. Each getter builds its object on the first call
 * and returns that same object afterwards. Any Context or Activity argument matters only on that
 * first call.
 */
package cn.syritra.application;

import android.app.Activity;
import android.content.Context;
import android.support.multidex.MultiDexApplication;

import cn.syritra.dao.ActivityStack;
import cn.syritra.db.GPSMainDB;
import cn.syritra.service.CircleService;
import cn.syritra.service.HealthRecordService;
import cn.syritra.service.HealthyNewsService;
import cn.syritra.service.ImageLoaderService;
import cn.syritra.service.LoginService;
import cn.syritra.service.MotionService;
import cn.syritra.service.PersonService;
import cn.syritra.service.SocialService;
import cn.syritra.service.UserService;
import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

public class IHealthApplication extends MultiDexApplication {

	private LoginService mLoginService;
	private PersonService mPersonService;
	private HealthyNewsService mHealthyNewsService;
	private UserService mUserService;
	private HealthRecordService mHealthRecordService;
	private MotionService mMotionService;
	private GPSMainDB mGPSMainDB;
	private SocialService mSocialService;
	private CircleService mCircleService;

	public static int chartIndex = 0;

	/**
	 * 1、Java静态块在类初始化时执行 2、静态块在类加载期间只执行一次
	 * */
	static {
		// 配置版本信息：1.调试（DEBUG）/发布（RELEASE）模式;2.使用内网（INTRANET）或外网（EXTRANET）API
		VersionConfigure.init();
	}

	@Override
	public void onCreate() {

		/**ActivityStack类的一个新实例*/
		mActivityStack = new ActivityStack();
		// mActivityStack is assigned before super.onCreate(), so getActivityStack() returns
		// non-null from here on for the life of the process.
		super.onCreate();
		// 设置开启日志,发布时请关闭日志
		JPushInterface.setDebugMode(Version.getDebugOrRelease().equals(Version.DebugOrRelease.DEBUG));
		// 关闭按活动自动统计页面时长
		MobclickAgent.openActivityDurationTrack(false);

		// 这些数据是从外部传输到服务器是否加密的
		AnalyticsConfig.enableEncrypt(Version.getDebugOrRelease().equals(Version.DebugOrRelease.RELEASE));
	}

	// 表明用户登陆时候使用
	public LoginService getLoginService(PersonService mPersonInfoService) {
		// The mPersonInfoService argument is ignored; the cached person service is always fetched
		// through getPersonService(this).
		if (mLoginService == null) {
			// Building the login service also creates the person and motion services if they do
			// not exist yet. All three then share those cached instances.
			mLoginService = new LoginService(this, getPersonService(this), getMotionService());
		}
		return mLoginService;
	}

	// 用户信息服务
	public PersonService getPersonService(Context applicationContext) {
		if (mPersonService == null) {
			// The context given on the first call is the one the cached service keeps. A later
			// call with another context still gets this first instance.
			mPersonService = new PersonService(applicationContext);
		}
		return mPersonService;
	}

	// 健康资讯
	public HealthyNewsService getHealthyNewsService(Context applicationContext) {
		if (mHealthyNewsService == null) {
			mHealthyNewsService = new HealthyNewsService(applicationContext);
		}
		return mHealthyNewsService;
	}

	public UserService getUserService(Context applicationContext) {
		if (mUserService == null) {
			mUserService = new UserService(applicationContext);
		}
		return mUserService;
	}

	public HealthRecordService getHealthRecordService(Context applicationContext) {
		if (mHealthRecordService == null) {
			mHealthRecordService = new HealthRecordService(applicationContext);
		}
		return mHealthRecordService;
	}

	// 计步服务
	public MotionService getMotionService() {
		if (mMotionService == null) {
			// The application itself is passed here, so this service does not depend on which
			// screen asks for it first.
			mMotionService = new MotionService(this);
		}
		return mMotionService;
	}

	// 数据库
	public GPSMainDB getGPSMainDB() {
		if (mGPSMainDB == null) {
			mGPSMainDB = new GPSMainDB(this);
		}
		return mGPSMainDB;
	}

	// 社交平台服务
	public SocialService getSocialService(Activity activity) {
		if (mSocialService == null) {
			// The service is built with whichever Activity asks first. Every later caller gets
			// that same instance, whatever activity it passes.
			mSocialService = new SocialService(activity);
		}
		return mSocialService;
	}

	/**
	 * 图片加载服务，首次获取时初始化
	 */
	private ImageLoaderService mImageLoaderService;

	public ImageLoaderService getImageLoaderManager() {
		if (mImageLoaderService == null) {
			mImageLoaderService = new ImageLoaderService();
			// initImageLoader runs once, on first use, before the loader is returned, so callers
			// always get a loader that is already initialized.
			mImageLoaderService.initImageLoader(this);
		}
		return mImageLoaderService;
	}

	public CircleService getCircleService(Context applicationContext) {
		if (mCircleService == null) {
			mCircleService = new CircleService(applicationContext);
		}
		return mCircleService;
	}

	// 获取Activity的Stack
	private ActivityStack mActivityStack;

	public ActivityStack getActivityStack() {
		return mActivityStack;
	}

	// 用户反馈
	private FeedbackAgent mAgent;

	public FeedbackAgent getFeedbackAgent(Context context) {
		if (mAgent == null) {
			// Like the other getters, only the first context passed is used to build the agent.
			mAgent = new FeedbackAgent(context);
		}
		return mAgent;
	}
}
