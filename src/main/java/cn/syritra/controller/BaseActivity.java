/*
 * Base activity for the bottom-tab screen. Four tab fragments share the content_frame container,
 * and only the one in mContent is shown; the others stay added but hidden. Subclasses must call
 * setContentView() first: it inflates activity_main and binds the views that the title, circle,
 * bottom-bar and icon methods use. Tab clicks go through setTabFragmentSelection, which hides
 * every created tab, updates the title and icons, then adds the chosen fragment on first use or
 * shows it again. The current fragment is saved under "mContent", and on restore the tab fields
 * are found again in the fragment manager.
 */
package cn.syritra.controller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.syritra.R;

/**
 * 工程中Activity的基类
 * */
public abstract class BaseActivity extends FragmentActivity {
	/**
	 * These views stay null until setContentView() runs initView. Any show, hide or title method
	 * called before that throws NullPointerException.
	 */
	private TextView titleTV;
	private RelativeLayout healthcircle_layout;
	private LinearLayout bottom_layout;
	private View title_bar;

	// 底部各Tab对应Fragment的标识
	public static final int FRAGMENT_MAININDEX = 0x110;
	/**
	 * These flags are matched in setTabFragmentSelection and setBottomBarFocus. Any other value
	 * matches no tab.
	 */
	public static final int FRAGMENT_MAINWEBVIEW = 0x111;
	public static final int FRAGMENT_HEALTHALERT = 0x112;
	public static final int FRAGMENT_MAINMORE = 0x113;
	/** 首页 */
	public Fragment mMainIndexFragment = null;
	/** 健走 */
	public Fragment mMainWebViewFragment = null;
	/** 健康提醒 */
	public Fragment mMainAlertFragment = null;
	/** 更多 */
	public Fragment mMainMoreFragment = null;

	// 下面是bottom button的所有图片
	private ImageView image_title;
	/**
	 * The title icon above and these four tab icons are switched between their before and after
	 * drawables by resetBottomBar and setBottomBarFocus.
	 */
	private ImageView mainindex_image;
	/** 健走比赛图标 */
	private ImageView mainwebview_image;
	private ImageView mainalert_image;
	private ImageView mainmore_image;

	// put checked fragment to savedInstanceState
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mContent != null) {
			// Only a reference is stored, and it points to the tab that setTabFragmentSelection
			// last made current. On restore, getFragment returns the same restored instance.
			getSupportFragmentManager().putFragment(outState, "mContent", mContent);
		}
	}

	// get checked fragment from savedInstanceState
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Only the main layout holds the tab frame; other screens have no tab to bring back.
		if (findViewById(R.id.content_frame) == null) {
			super.onRestoreInstanceState(savedInstanceState);
			return;
		}
		// 获取Fragment
		if (savedInstanceState != null) {
			// getFragment returns null when nothing was stored under the key. The code below then
			// falls back to the home tab.
			mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
			// The tab fragments come back with the fragment manager, but not in the four tab fields
			// nor hidden: each is found again by its class, and all but mContent are hidden.
			for (Fragment fragment : getSupportFragmentManager().getFragments()) {
				if (fragment instanceof MainIndexNewFragment) {
					mMainIndexFragment = fragment;
				} else if (fragment instanceof MainWebViewFragmentNew) {
					mMainWebViewFragment = fragment;
				} else if (fragment instanceof MainMessageFragment) {
					mMainAlertFragment = fragment;
				} else if (fragment instanceof MainMoreFragment) {
					mMainMoreFragment = fragment;
				} else {
					// Fragments that are not tabs are neither recorded nor hidden.
					continue;
				}
				if (fragment != mContent) {
					// Each hide is a separate transaction, like everywhere else in this class.
					getSupportFragmentManager().beginTransaction().hide(fragment).commit();
				}
			}
		}
		// 从首页进入Activity
		if (mContent == null) {
			// With no saved tab, the screen starts on the home tab.
			mMainIndexFragment = new MainIndexNewFragment_();
			mContent = mMainIndexFragment;
		}
		// A restored fragment is already in the manager and only needs showing. A newly created
		// one must first be added to content_frame.
		if (mContent.isAdded()) {
			getSupportFragmentManager().beginTransaction().show(mContent).commit();
		} else {
			getSupportFragmentManager().beginTransaction().add(R.id.content_frame, mContent).commit();
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	// 保存当前Fragement
	public Fragment mContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// All fragment references are dropped with the activity. A new instance starts with no
		// tabs and creates them again on selection.
		mContent = null;
		// fragment
		mMainIndexFragment = null;
		mMainWebViewFragment = null;
		mMainAlertFragment = null;
		mMainMoreFragment = null;
	}

	public void setContentView() {
		setContentView(R.layout.activity_main);
		// initView must follow inflation; before it, findViewById would find none of these views.
		initView();
	}

	/**
	 * 重置bottom bar button状态
	 */
	public void resetBottomBar() {
		// All four icons go back to their unselected drawables, so that setBottomBarFocus can then
		// highlight exactly one.
		mainindex_image.setImageResource(R.drawable.fragment_main_before);
		mainwebview_image.setImageResource(R.drawable.saishi_before);
		mainalert_image.setImageResource(R.drawable.fragment_message_before);
		mainmore_image.setImageResource(R.drawable.fragment_addmore_before);
	}

	/**
	 * <p>
	 * 设置底部fragment焦点，重置顶部title图标
	 * </p>
	 * 
	 * @param fragmentFlg
	 */
	public void setBottomBarFocus(int fragmentFlg) {
		// 显示底部栏
		showBottomBarLayout();
		// 重置底部栏图标
		resetBottomBar();
		// 按键是否获得焦点
		switch (fragmentFlg) {
		// Only the first two tabs change the title icon. For example, moving from the walking tab
		// to the alert tab keeps the refresh icon set earlier.
		case FRAGMENT_MAININDEX:
			mainindex_image.setImageResource(R.drawable.fragment_main_after);
			image_title.setImageResource(R.drawable.main_circle);
			break;
		case FRAGMENT_MAINWEBVIEW:
			mainwebview_image.setImageResource(R.drawable.saishi_after);
			image_title.setImageResource(R.drawable.refresh);
			break;
		case FRAGMENT_HEALTHALERT:
			mainalert_image.setImageResource(R.drawable.fragment_message_after);
			break;
		case FRAGMENT_MAINMORE:
			mainmore_image.setImageResource(R.drawable.fragment_addmore_after);
			break;
		}
	}

	/**
	 * 设置标题栏文字
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		// This replaces the title bar text and depends on setContentView() having bound titleTV.
		titleTV.setText(title);
	}

	/**
	 * 作用:底部导航栏切换Fragment 传参例子 setTabFragmentSelection(
	 * FRAGMENT_MAININDEX);
	 * 
	 */
	public void setTabFragmentSelection(int whichFragment) {
		// 先隐藏所有已创建的Fragment
		if (mMainIndexFragment != null) {
			// Every existing tab is hidden before the chosen one is shown. With an unknown flag,
			// all tabs stay hidden and mContent keeps its old value.
			getSupportFragmentManager().beginTransaction().hide(mMainIndexFragment).commit();
		}
		if (mMainWebViewFragment != null) {
			getSupportFragmentManager().beginTransaction().hide(mMainWebViewFragment).commit();
		}
		if (mMainAlertFragment != null) {
			getSupportFragmentManager().beginTransaction().hide(mMainAlertFragment).commit();
		}
		if (mMainMoreFragment != null) {
			getSupportFragmentManager().beginTransaction().hide(mMainMoreFragment).commit();
		}
		switch (whichFragment) {
		case FRAGMENT_MAININDEX:
			// 顶部title
			setTitle("首页");
			showTitleBar();
			showHealthCircleLayout();
			setBottomBarFocus(FRAGMENT_MAININDEX);
			// The home fragment is created and added only on its first selection. After that it is
			// only shown again.
			if (mMainIndexFragment == null) {
				mMainIndexFragment = new MainIndexNewFragment_();
				getSupportFragmentManager().beginTransaction().add(R.id.content_frame, mMainIndexFragment).commit();
			} else {
				getSupportFragmentManager().beginTransaction().show(mMainIndexFragment).commit();
			}
			// mContent must follow the visible tab so that onSaveInstanceState stores the right
			// one.
			mContent = mMainIndexFragment;
			break;
		case FRAGMENT_MAINWEBVIEW:
			// This tab hides the title bar, but its title text is still changed below.
			hideTitleBar();
			setTitle("职业人群健步走");
			showHealthCircleLayout();
			setBottomBarFocus(FRAGMENT_MAINWEBVIEW);
			if (mMainWebViewFragment == null) {
				mMainWebViewFragment = new MainWebViewFragmentNew_();
				getSupportFragmentManager().beginTransaction().add(R.id.content_frame, mMainWebViewFragment).commit();
			} else {
				getSupportFragmentManager().beginTransaction().show(mMainWebViewFragment).commit();
			}
			mContent = mMainWebViewFragment;
			break;
		case FRAGMENT_HEALTHALERT:
			// alert
			setTitle("健康提醒");
			showTitleBar();
			hideHealthCircleLayout();
			setBottomBarFocus(FRAGMENT_HEALTHALERT);
			// This branch follows the same lazy pattern: add the fragment on first use, show it
			// later.
			if (mMainAlertFragment == null) {
				mMainAlertFragment = new MainMessageFragment_();
				getSupportFragmentManager().beginTransaction().add(R.id.content_frame, mMainAlertFragment).commit();
			} else {
				getSupportFragmentManager().beginTransaction().show(mMainAlertFragment).commit();
			}
			mContent = mMainAlertFragment;
			break;
		case FRAGMENT_MAINMORE:
			// more
			setTitle("更多");
			showTitleBar();
			hideHealthCircleLayout();
			setBottomBarFocus(FRAGMENT_MAINMORE);
			if (mMainMoreFragment == null) {
				mMainMoreFragment = new MainMoreFragment_();
				getSupportFragmentManager().beginTransaction().add(R.id.content_frame, mMainMoreFragment).commit();
			} else {
				getSupportFragmentManager().beginTransaction().show(mMainMoreFragment).commit();
			}
			mContent = mMainMoreFragment;
			break;
		}
	}

	/* 底部bottom */
	public void onBottomMainIndexClicked(View v) {
		// Each bottom handler only maps its button to one of the tab flags.
		setTabFragmentSelection(BaseActivity.FRAGMENT_MAININDEX);
	}

	public void onBottomMainWebViewClicked(View v) {
		setTabFragmentSelection(BaseActivity.FRAGMENT_MAINWEBVIEW);
	}

	public void onBottomMainAlertClicked(View v) {
		setTabFragmentSelection(BaseActivity.FRAGMENT_HEALTHALERT);
	}

	public void onBottomMainMoreClicked(View v) {
		setTabFragmentSelection(BaseActivity.FRAGMENT_MAINMORE);
	}

	/* title back */
	public void onTitleBackClicked(View v) {
		// The title back button behaves exactly like the system back key.
		onBackPressed();
	}

	/*
	 * <p>圈子Layout：目前始终隐藏</p>
	 */
	public void showHealthCircleLayout() {
		healthcircle_layout.setVisibility(View.GONE);
	}

	/**
	 * <p>
	 * 隐藏圈子Layout
	 * </p>
	 */
	public void hideHealthCircleLayout() {
		// Both this method and showHealthCircleLayout set the same GONE state.
		healthcircle_layout.setVisibility(View.GONE);
	}

	/**
	 * <p>
	 * 显示bottom bar
	 * </p>
	 */
	public void showBottomBarLayout() {
		// setBottomBarFocus calls this, so every tab switch brings the bar back even after
		// hideBottomBarLayout.
		bottom_layout.setVisibility(View.VISIBLE);
	}

	/**
	 * <p>
	 * 隐藏bottom bar
	 * </p>
	 */
	public void hideBottomBarLayout() {
		bottom_layout.setVisibility(View.GONE);
	}

	/**
	 * <strong>initialize the view.</strong>
	 */
	private void initView() {
		titleTV = (TextView) findViewById(R.id.title_bar_title);
		healthcircle_layout = (RelativeLayout) findViewById(R.id.title_bar_health_circle_rl);
		// title_bar is found as a RelativeLayout but only used through View visibility calls.
		title_bar = (RelativeLayout) findViewById(R.id.title_bar);
		bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
		mainindex_image = (ImageView) findViewById(R.id.mainindex_image);
		mainwebview_image = (ImageView) findViewById(R.id.mainwebview_image);
		mainalert_image = (ImageView) findViewById(R.id.mainalert_image);
		mainmore_image = (ImageView) findViewById(R.id.mainmore_image);
		image_title = (ImageView) findViewById(R.id.image_title);

	}

	/**
	 * <p>
	 * 隐藏title bar
	 * </p>
	 */
	public void hideTitleBar() {
		// Only the walking tab calls this; the other three tabs call showTitleBar.
		title_bar.setVisibility(View.GONE);
	}

	/**
	 * <p>
	 * 显示title bar
	 * </p>
	 */
	public void showTitleBar() {
		title_bar.setVisibility(View.VISIBLE);
	}
}
