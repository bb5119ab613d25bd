/*
 * Pages through images in a ViewPager, with a row of dots at the bottom and optional automatic
 * advance. setImagesRes and setImagesUrl build one ImageView per image and hand them to
 * setImageViews. That method refreshes the adapter, returns to the first page and rebuilds the
 * dots; each page change recolours them. startPlay posts mPlayTask on the Handler of the thread
 * that built the view. The task advances a page and reposts itself every PLAY_INTERVAL until
 * stopPlay or removeCallbacksAndMessages removes it.
 */
package cn.syritra.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.syritra.R;
import cn.syritra.service.ImageLoaderService;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页轮播图：可左右滑动，播放时每隔几秒自动翻到下一张，底部圆点标出当前页
 */
public class Kanner extends FrameLayout {

	// 自动翻页间隔
	private static final int PLAY_INTERVAL = 4000;

	private final ViewPager mViewPager;
	private final LinearLayout mDotLayout;
	/**
	 * The adapter pages and the dots are both sized from this list.
	 */
	private final List<ImageView> mImageViews = new ArrayList<ImageView>();
	private final Handler mHandler = new Handler();
	private ImageLoaderService mImageLoaderService;
	/**
	 * Keeps startPlay from posting the task twice.
	 */
	private boolean isPlaying;

	private final Runnable mPlayTask = new Runnable() {
		@Override
		public void run() {
			if (mImageViews.size() > 1) {
				// Wraps from the last page to the first: with 3 images, page 2 goes to 0. With
				// fewer than two images it only reposts.
				mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mImageViews.size(), true);
			}
			// Reposting even when not advancing keeps play running if images are set later.
			mHandler.postDelayed(this, PLAY_INTERVAL);
		}
	};

	public Kanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewPager = new ViewPager(context);
		mViewPager.setAdapter(new ImagePagerAdapter());
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}
		});
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mDotLayout = new LinearLayout(context);
		LayoutParams dotParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		// Lifts the dots 8 dp above the bottom edge.
		dotParams.bottomMargin = dip(8);
		addView(mDotLayout, dotParams);
	}

	private int dip(float value) {
		// The result is truncated, e.g. 8 dp at density 2.625 gives 21 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	public void setImageLoaderService(ImageLoaderService imageLoaderService) {
		mImageLoaderService = imageLoaderService;
	}

	/**
	 * 使用本地图片
	 */
	public void setImagesRes(int[] imagesRes) {
		List<ImageView> views = new ArrayList<ImageView>();
		for (int res : imagesRes) {
			ImageView imageView = newImageView();
			imageView.setImageResource(res);
			views.add(imageView);
		}
		setImageViews(views);
	}

	/**
	 * 使用网络图片，加载前和加载失败时显示默认图
	 */
	public void setImagesUrl(String[] imagesUrl) {
		List<ImageView> views = new ArrayList<ImageView>();
		for (String url : imagesUrl) {
			ImageView imageView = newImageView();
			// setImageLoaderService must be called first, because the service is used here
			// directly.
			mImageLoaderService.displayImage(url, imageView,
					mImageLoaderService.defaultDisplayImageOptionsBuilder(R.drawable.fragment_banner), null);
			views.add(imageView);
		}
		setImageViews(views);
	}

	private ImageView newImageView() {
		ImageView imageView = new ImageView(getContext());
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return imageView;
	}

	private void setImageViews(List<ImageView> views) {
		mImageViews.clear();
		mImageViews.addAll(views);
		// The adapter then asks getItemPosition for each old page. Replaced views are no longer in
		// the list, so they return POSITION_NONE and are removed.
		mViewPager.getAdapter().notifyDataSetChanged();
		mViewPager.setCurrentItem(0, false);
		mDotLayout.removeAllViews();
		int size = dip(6);
		for (int i = 0; i < views.size(); i++) {
			View dot = new View(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			// Half the dot size on each side places 6 dp dots 6 dp apart.
			lp.leftMargin = lp.rightMargin = size / 2;
			mDotLayout.addView(dot, lp);
		}
		// 只有一张时不显示圆点
		mDotLayout.setVisibility(views.size() > 1 ? View.VISIBLE : View.GONE);
		// New dots have no background until painted here, with page 0 marked.
		selectDot(0);
	}

	private void selectDot(int position) {
		for (int i = 0; i < mDotLayout.getChildCount(); i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			// Solid white marks the current page; the others are semi-transparent white.
			dot.setColor(i == position ? Color.WHITE : 0x88FFFFFF);
			mDotLayout.getChildAt(i).setBackgroundDrawable(dot);
		}
	}

	/**
	 * 开始自动播放
	 */
	public void startPlay() {
		if (!isPlaying) {
			isPlaying = true;
			mHandler.postDelayed(mPlayTask, PLAY_INTERVAL);
		}
	}

	/**
	 * 停止自动播放
	 */
	public void stopPlay() {
		isPlaying = false;
		mHandler.removeCallbacks(mPlayTask);
	}

	/**
	 * 清除所有待执行的任务，页面销毁时调用
	 */
	public void removeCallbacksAndMessages() {
		// A null token removes every callback and message on this Handler. isPlaying stays true,
		// so a later startPlay posts nothing unless stopPlay runs first.
		mHandler.removeCallbacksAndMessages(null);
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is the stored view itself, added directly to the pager.
			ImageView imageView = mImageViews.get(position);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// 换了图片后旧页全部重建
			int index = mImageViews.indexOf(object);
			return index < 0 ? POSITION_NONE : index;
		}
	}
}
