/*
 * Adds a pull-down refresh header and a load-more footer to a ListView. onTouchEvent grows the
 * header while the list sits at its top; on release it either starts a refresh, if the header
 * reached full height, or collapses it. Scrolling to the end or tapping the footer starts a load.
 * mPullRefreshing and mPullLoading keep a refresh and a load from running together, and the caller
 * ends each one with stopRefresh or stopLoadMore after the listener's callback. The footer is
 * attached on the first setAdapter.
 */
package cn.syritra.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView
 * The header row is added in the constructor, so list positions of the data rows start at 1.
 * Pulling the header down past its full height and letting go calls onRefresh; tapping the
 * footer, or scrolling to it, calls onLoadMore while loading is enabled.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * 刷新和加载更多的回调接口
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	// 下拉时手指移动距离与头部增高的比例
	private static final float PULL_RATIO = 1.8f;

	private IXListViewListener mListener;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad;
	private boolean mPullRefreshing;
	private boolean mPullLoading;
	private int mScrollState = SCROLL_STATE_IDLE;
	/**
	 * -1 means there is no previous touch point; a MOVE that arrives while it is -1 only sets it,
	 * which gives a delta of 0.
	 */
	private float mLastY = -1;
	/**
	 * True once a move in the current gesture has resized the header, so that the release can be
	 * turned into a cancel.
	 */
	private boolean mPulling;

	/**
	 * The 60dp height the header must reach to start a refresh, and the height it keeps while
	 * refreshing.
	 */
	private final int mHeaderFullHeight;
	private FrameLayout mHeaderContainer;	// 高度随下拉变化
	private TextView mHeaderTipView;
	private TextView mHeaderTimeView;
	private TextView mFooterTipView;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderFullHeight = dip(60);
		initHeader(context);
		// The list listens to its own scrolling so that onScroll can notice when the end is
		// reached.
		super.setOnScrollListener(this);
	}

	private int dip(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	private void initHeader(Context context) {
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER);
		mHeaderTipView = new TextView(context);
		mHeaderTipView.setTextColor(Color.DKGRAY);
		mHeaderTipView.setText("下拉刷新");
		mHeaderTimeView = new TextView(context);
		mHeaderTimeView.setTextColor(Color.GRAY);
		mHeaderTimeView.setTextSize(12);
		content.addView(mHeaderTipView);
		content.addView(mHeaderTimeView);

		// 内容固定高度贴在底部，外层高度变化时只露出下半部分
		mHeaderContainer = new FrameLayout(context);
		mHeaderContainer.addView(content, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, mHeaderFullHeight, Gravity.BOTTOM));
		// The container starts at height 0, so the header stays hidden until it is pulled.
		mHeaderContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));

		LinearLayout header = new LinearLayout(context);
		header.addView(mHeaderContainer);
		// The header is not selectable, so taps on it are never reported as item clicks.
		addHeaderView(header, null, false);
	}

	private void initFooter(Context context) {
		mFooterTipView = new TextView(context);
		mFooterTipView.setGravity(Gravity.CENTER);
		mFooterTipView.setTextColor(Color.DKGRAY);
		mFooterTipView.setText("查看更多");
		// Visibility follows the flag at creation, so a setPullLoadEnable call made before
		// setAdapter still applies.
		mFooterTipView.setVisibility(mEnablePullLoad ? View.VISIBLE : View.GONE);
		mFooterTipView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// 关闭加载时隐藏内部文字，外层高度随之为0
		LinearLayout footer = new LinearLayout(context);
		footer.addView(mFooterTipView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip(48)));
		addFooterView(footer, null, false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次，且要在设置adapter之前
		if (mFooterTipView == null) {
			initFooter(getContext());
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/**
	 * 开启或关闭下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// While a refresh is running, the header stays at full height until stopRefresh collapses
		// it.
		if (!enable && !mPullRefreshing) {
			setHeaderHeight(0);
		}
	}

	/**
	 * 开启或关闭加载更多，关闭时底部不显示
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (mFooterTipView != null) {
			mFooterTipView.setVisibility(enable ? View.VISIBLE : View.GONE);
			// The loading text is left in place if a load is still in progress.
			if (enable && !mPullLoading) {
				mFooterTipView.setText("查看更多");
			}
		}
	}

	/**
	 * 停止刷新，收起头部
	 */
	public void stopRefresh() {
		mPullRefreshing = false;
		mHeaderTipView.setText("下拉刷新");
		setHeaderHeight(0);
	}

	/**
	 * 停止加载更多
	 */
	public void stopLoadMore() {
		mPullLoading = false;
		if (mFooterTipView != null) {
			mFooterTipView.setText("查看更多");
		}
	}

	/**
	 * 设置头部显示的上次更新时间
	 */
	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(time);
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		// Negative heights are clamped to 0, so dragging up past the top leaves the header hidden
		// rather than failing.
		lp.height = Math.max(0, height);
		mHeaderContainer.setLayoutParams(lp);
	}

	private int getHeaderHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void startRefresh() {
		mPullRefreshing = true;
		mHeaderTipView.setText("正在刷新...");
		// The header is held open at full height until stopRefresh.
		setHeaderHeight(mHeaderFullHeight);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// This guard means repeated onScroll calls at the end start only one onLoadMore, until
		// stopLoadMore clears mPullLoading.
		if (!mEnablePullLoad || mPullLoading || mPullRefreshing) {
			return;
		}
		mPullLoading = true;
		mFooterTipView.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			// Raw screen coordinates are used, so the delta does not change as the list itself
			// moves under the finger.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// 在顶部下拉，或头部已露出时，改变头部高度
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (deltaY > 0 || getHeaderHeight() > 0)) {
				mPulling = true;
				// Only a fraction of the finger's travel is applied: a 36 px downward move adds 36
				// / 1.8 = 20 px. An upward move gives a negative delta and shrinks a header that
				// is already showing.
				int height = getHeaderHeight() + (int) (deltaY / PULL_RATIO);
				setHeaderHeight(height);
				mHeaderTipView.setText(height >= mHeaderFullHeight ? "松开刷新数据" : "下拉刷新");
				// Keeps the list pinned at its top row while the header grows.
				setSelection(0);
				// Consuming the move stops the list from scrolling by the same distance.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (!mPullRefreshing && getHeaderHeight() > 0) {
				// A refresh starts only if the pull reached full height and no load is running;
				// any shorter pull, or a pull made while loading, collapses the header.
				if (mEnablePullRefresh && !mPullLoading && getHeaderHeight() >= mHeaderFullHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
					mHeaderTipView.setText("下拉刷新");
				}
			}
			if (mPulling) {
				// 下拉松手不当作点击列表项
				mPulling = false;
				// The release is passed to the list as a cancel, so the row under the finger is
				// not clicked.
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 用户滑到底部时自动加载更多
		if (mScrollState != SCROLL_STATE_IDLE && mFooterTipView != null
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			// This runs only while a scroll is under way, not when idle. The trigger is the last
			// visible position reaching the total, which counts the header and footer: for
			// example, first 5 + 8 visible >= 13 total.
			startLoadMore();
		}
	}
}
