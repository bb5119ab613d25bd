package cn.syritra.service;

import android.app.Activity;

import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

/**
 * 社交分享服务：持有友盟分享控制器，设置分享的标题、内容、图片和链接
 */
public class SocialService {

	private final UMSocialService mController;

	/**
	 * The application keeps one instance, built with the first activity that asks for it.
	 */
	public SocialService(Activity activity) {
		mController = new UMSocialService();
	}

	public UMSocialService getUmSocialService() {
		return mController;
	}

	/**
	 * Sets what the next openShare shares. The share controller carries text and a link only, so
	 * the image, the activity and the flag (true from the motion page) change nothing here.
	 */
	public void setShareContent(String aTitle, String aContent, UMImage aImage, String aTargetUrl,
								Activity aActivity, boolean aFlag) {
		// Title and content are joined into one text, e.g. "A" and "B" give "A\nB".
		mController.setShareContent(aTitle + "\n" + aContent);
		mController.setTargetUrl(aTargetUrl);
	}
}
