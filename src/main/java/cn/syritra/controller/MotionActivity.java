/*
 * Pages through the last seven days of exercise data, from six days ago up to today, with one
 * DayMotionFragment per day. Two counters track dates by page deltas. onPageSelected moves
 * selectedDate by the distance from the last selected page, and the adapter's getItem moves the
 * static mCurrentDate by the distance from the last page it created. Both start at the last page,
 * which is today. A guide overlay stays visible until it is tapped, and the tap saves a preference
 * flag. refresh reloads today's page or scrolls to it.
 */
package cn.syritra.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.syritra.R;
import cn.syritra.log.Logger;
import cn.syritra.service.SocialService;
import cn.syritra.util.ActivityUtil;
import cn.syritra.util.DateUtils;
import cn.syritra.util.PreferenceUtils;
import cn.syritra.util.PromptUtil;

import com.umeng.analytics.MobclickAgent;

import java.sql.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

@EActivity(R.layout.activity_motion_main)
public class MotionActivity extends FragmentActivity {
    private static final Logger LOGGER = Logger.getLogger(MotionActivity.class);
    @ViewById(R.id.motion_guid)
    protected ImageView guideView;

    @ViewById(R.id.motion_pageView)
    public ViewPager mViewPager;
    @ViewById(R.id.motion_main_title)
    public TextView mTitle;
    public SocialService mSocialService;
    private DateTime selectedDate;
    /**
     * Static and shared. init resets it to today, and every getItem call moves it, so it always
     * holds the date of the page created last.
     */
    public static DateTime mCurrentDate;
    /**
     * Page index that selectedDate corresponds to, updated on each page selection.
     */
    private int mLastSelected;
    /**
     * Page index that mCurrentDate corresponds to, updated on each getItem call.
     */
    private int mLastPagePosition;
    private DayMotionAdapter mDayMotionAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSocialService = ActivityUtil.getApplication(this).getSocialService(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("我的运动");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("我的运动");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @AfterViews
    protected void init() {
        LOGGER.method("init").debug("runned");
        // With 7 pages, both counters start at index 6, the page for today.
        mLastPagePosition = mLastSelected = getItemCount() - 1;
        String nowDateStr = DateUtils.formatDate(new Date(System.currentTimeMillis()));
        // The string is parsed with the pattern yyyy-MM-dd, so it must match that pattern.
        mCurrentDate = selectedDate = DateUtils.ConvertStringToDateTime("yyyy-MM-dd", nowDateStr);
        mTitle.setText(DateUtils.getSelectedDate(selectedDate));
        initViewPager();
        // The overlay stays hidden once the guide preference is set. onGuideClicked writes the
        // "motion_guide" flag.
        if (!PreferenceUtils.getPreferIsMotionGuided(this)) {
            guideView.setVisibility(View.VISIBLE);
        }
    }

    @Click(R.id.motion_guid)
    protected void onGuideClicked(View v) {
        v.setVisibility(View.GONE);
        PreferenceUtils.modifyBooleanValueInPreferences(this, "motion_guide", true);
    }

    public void onTitleBackClicked(View v) {
        onBackPressed();
    }

    public void onTitlePhbClicked(View v) {
        startActivity(new Intent(this, MotionRankActivity_.class));
    }

    private void initViewPager() {
        mDayMotionAdapter = new DayMotionAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mDayMotionAdapter);
        // Asks for index 7, one past the end. ViewPager clamps this to the last page, index 6,
        // which is today.
        mViewPager.setCurrentItem(mViewPager.getAdapter().getCount());
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) PromptUtil.show(MotionActivity.this, "前面没有了");
                if (position == getItemCount() - 1) PromptUtil.show(MotionActivity.this, "再滑就穿越了");
                // Example: going from page 6 (today) to page 4 runs plusDays(4 - 6), so the title
                // shows the date two days earlier.
                selectedDate = selectedDate.plusDays(position - mLastSelected);
                mTitle.setText(DateUtils.getSelectedDate(selectedDate));
                mLastSelected = position;
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * Fixed number of pages, which is the number of days that can be browsed.
     */
    public int getItemCount() {
        return 7;
    }

    public void onLastDayClicked(View v) {
        // ViewPager clamps the index, so this does nothing on the first page. The next-day button
        // behaves the same way on the last page.
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
    }

    public void onNextDayClicked(View v) {
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
    }

    public void refresh() {
        //当前是最后一页时刷新该页，否则跳到最后一页
        if (mViewPager.getCurrentItem() + 1 == getItemCount()) {
            // instantiateItem gives back the fragment the adapter already holds for that position
            // when there is one, so the visible page is the one refreshed.
            DayMotionFragment fragment = (DayMotionFragment) mDayMotionAdapter.instantiateItem(mViewPager, mViewPager.getCurrentItem());
            fragment.refresh();
        } else mViewPager.setCurrentItem(getItemCount() - 1, true);
    }

    /**
     * A state pager adapter may destroy off-screen pages and call getItem again when they come
     * back, and each call shifts mCurrentDate.
     */
    private class DayMotionAdapter extends FragmentStatePagerAdapter {
        public DayMotionAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The date comes from the gap to the page created last, not from the position alone.
            // Example: after getItem(6) gives today, getItem(5) gives yesterday and sets the
            // counter to 5. A following getItem(3) then gives three days before today.
            mCurrentDate = mCurrentDate.plusDays(position - mLastPagePosition);
            Bundle data = new Bundle();
            // The fragment receives its day as epoch milliseconds under the key "dateTime".
            data.putLong("dateTime", mCurrentDate.getMillis());
            DayMotionFragment fragment = new DayMotionFragment_();
            fragment.setArguments(data);
            mLastPagePosition = position;
            return fragment;
        }

        @Override
        public int getCount() {
            return getItemCount();
        }
    }
}
