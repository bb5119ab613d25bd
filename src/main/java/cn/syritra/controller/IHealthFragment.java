/*
 * Base fragment that, when attached, keeps its host as an IHealthActivity and copies five service
 * objects from the application into public fields for subclasses. The title, bottom-bar and
 * health-circle methods forward to the host stored in onAttach, so they work only after
 * attachment. setTabFragmentSelection looks up the host on each call instead, and does nothing
 * when the fragment is detached or the host is another activity type.
 */
package cn.syritra.controller;

import android.app.Activity;
import android.support.v4.app.Fragment;

import cn.syritra.service.HealthRecordService;
import cn.syritra.service.ImageLoaderService;
import cn.syritra.service.MotionService;
import cn.syritra.service.PersonService;
import cn.syritra.service.SocialService;
import cn.syritra.util.ActivityUtil;
import cn.syritra.util.ResourceUtil;

public abstract class IHealthFragment extends Fragment {
    private IHealthActivity mActivity;

    public MotionService mMotionService;
    public PersonService mPersonInfoService;
    public SocialService mSocialService;
    public ImageLoaderService mImageLoaderService;
    public HealthRecordService mHealthRecordService;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws ClassCastException if the fragment is attached to an activity that is
        // not an IHealthActivity.
        mActivity = (IHealthActivity) activity;
        mMotionService = ActivityUtil.getApplication(activity).getMotionService();
        mPersonInfoService = ActivityUtil.getApplication(activity).getPersonService(activity);
        mSocialService = ActivityUtil.getApplication(activity).getSocialService(activity);
        mImageLoaderService = ActivityUtil.getApplication(getActivity()).getImageLoaderManager();
        mHealthRecordService = ActivityUtil.getApplication(activity).getHealthRecordService(activity);
    }

    public void setTitle(String title) {
        mActivity.setTitle(title);
    }

    public void setTitle(int resId) {
        // The resource id is resolved to text through the host, then passed to setTitle(String).
        setTitle(ResourceUtil.getResourcesString(getActivity(), resId));
    }

    public void setBottomBarFocus(int fragmentFlg) {
        mActivity.setBottomBarFocus(fragmentFlg);
    }

    public void showHealthCircleLayout() {
        mActivity.showHealthCircleLayout();
    }

    public void setTabFragmentSelection(int whichFragment) {
        // The null and type check lets this be called while detached without failing.
        if (getActivity() != null && getActivity() instanceof IHealthActivity) {
            IHealthActivity iHealthActivity = (IHealthActivity) getActivity();
            iHealthActivity.setTabFragmentSelection(whichFragment);
        }
    }
}
