/*
 * Scrolls horizontally by keeping every adapter item as a child and shifting them. An adapter
 * change sets mDataChanged, so the next measure rebuilds all children and sums their widths into
 * mContentWidth, which bounds mScrollX. Layout places the children left to right, offset by
 * mScrollX. Drags move content through scrollContentTo. A fling runs mScroller, which
 * computeScroll drains each frame. A tap is hit-tested against the children to fire an item click.
 */
package cn.syritra.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向滚动的列表，项目从左到右排列，可拖动、快速滑动，点击项目回调OnItemClickListener
 * Every item of the adapter is made as a child view; the lists shown here are short.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private int mScrollX;			// 内容向左滚动的距离
	private int mContentWidth;		// 所有项目的总宽度
	/**
	 * Starts true so the first measure builds the children.
	 */
	private boolean mDataChanged = true;
	/**
	 * Cleared on each ACTION_DOWN; once set, onInterceptTouchEvent takes the rest of the gesture
	 * from the children.
	 */
	private boolean mScrolling;		// 正在横向拖动
	private final Scroller mScroller;
	private final GestureDetector mGestureDetector;

	/**
	 * Both callbacks only mark the data stale; the rebuild happens in onMeasure.
	 */
	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops a running fling, and returning true keeps the detector
				// tracking the gesture.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// A drag starts only when horizontal travel from the down point exceeds vertical
				// travel. For example, 30 px across and 10 px down scrolls, but 10 across and 30
				// down does not.
				if (!mScrolling && (e1 == null || Math.abs(e2.getX() - e1.getX()) <= Math.abs(e2.getY() - e1.getY()))) {
					return false;	// 竖向拖动留给外层
				}
				// 横向拖动时不让外层的列表或ScrollView抢走事件
				mScrolling = true;
				getParent().requestDisallowInterceptTouchEvent(true);
				// distanceX is positive when the finger moves left, which raises mScrollX and
				// brings later items into view.
				scrollContentTo(mScrollX + (int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (!mScrolling) {
					return false;
				}
				// velocityX is negated so that a leftward fling raises mScrollX; the travel is
				// bounded to 0 through the maximum scroll.
				mScroller.fling(mScrollX, 0, (int) -velocityX, 0, 0, getMaxScrollX(), 0, 0);
				postInvalidateOnAnimation();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// The child index equals the adapter position because rebuildChildren adds every
				// item in order.
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
							&& e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// A new adapter starts scrolled fully left.
		mScrollX = 0;
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		// Positions refer to current children, so a call made before the first measure does
		// nothing.
		if (position >= 0 && position < getChildCount()) {
			// A child's left already subtracts mScrollX, so adding mScrollX back gives its content
			// offset. With no padding, an item 300 px in scrolls to 300 and lands at the left
			// edge.
			scrollContentTo(getChildAt(position).getLeft() + mScrollX);
		}
	}

	/**
	 * 数据变化后重新生成全部子项
	 */
	private void rebuildChildren() {
		// The InLayout variants add and remove children without requesting another layout while
		// measuring.
		removeAllViewsInLayout();
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			// A null convertView means no item view is reused between rebuilds.
			View child = mAdapter.getView(i, null, this);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			if (params == null) {
				// Items without params wrap their width and fill the height.
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, params, true);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			mDataChanged = false;
			rebuildChildren();
		}
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// With an exact height, children get exactly the inner height; otherwise their height is
		// left unconstrained.
		int childHeightSpec = heightMode == MeasureSpec.EXACTLY
				? MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int maxChildHeight = 0;
		mContentWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			// A fixed pixel width is enforced; WRAP_CONTENT and MATCH_PARENT both measure at
			// natural width.
			int childWidthSpec = lp.width >= 0
					? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(childWidthSpec, childHeightSpec);
			mContentWidth += child.getMeasuredWidth();
			maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
		}
		// For a wrapped height, a tallest child of 80 plus padding of 10 and 10 gives 100, capped
		// by any AT_MOST limit.
		if (heightMode != MeasureSpec.EXACTLY) {
			int wanted = maxChildHeight + getPaddingTop() + getPaddingBottom();
			height = heightMode == MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
		}
		// Width follows the parent's spec, not the content width.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Re-clamps after a size or data change; for example, content 1000 wide in a 400 px inner
		// width allows 0 through 600.
		mScrollX = Math.max(0, Math.min(mScrollX, getMaxScrollX()));
		int x = getPaddingLeft() - mScrollX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	private int getMaxScrollX() {
		// Zero when all content fits.
		return Math.max(0, mContentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
	}

	private void scrollContentTo(int x) {
		int target = Math.max(0, Math.min(x, getMaxScrollX()));
		// dx is how far the children shift; scrolling from 100 to 150 moves each child 50 px left.
		int dx = mScrollX - target;
		if (dx != 0) {
			mScrollX = target;
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).offsetLeftAndRight(dx);
			}
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollContentTo(mScroller.getCurrX());
			// Keeps frames coming until the Scroller finishes.
			postInvalidateOnAnimation();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mScrolling = false;
		}
		// The detector sees every event, including those the children handle, so a drag that
		// starts on an item still scrolls.
		mGestureDetector.onTouchEvent(ev);
		super.dispatchTouchEvent(ev);
		// Always claiming the event keeps the rest of the gesture coming to this view.
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 横向拖动开始后，事件不再交给子项
		return mScrolling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
