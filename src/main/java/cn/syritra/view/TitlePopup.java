/*
 * Builds a dropdown menu that shows its items below a view. addAction keeps each item in
 * mActionItems and adds a matching text row to the vertical layout, so a row's index always
 * matches its item's index. show centres the popup under the anchor. Clicking a row first closes
 * the popup, then passes the item and its index to the listener given to setItemOnClickListener.
 */
package cn.syritra.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 标题栏弹窗，在标题下方列出各项，点击一项后关闭并回调其位置
 */
public class TitlePopup extends PopupWindow {

	/**
	 * 弹窗项点击回调，position为项加入的顺序
	 */
	public interface OnItemOnClickListener {
		void onItemClick(ActionItem item, int position);
	}

	private final Context mContext;
	private final LinearLayout mItemLayout;
	private final List<ActionItem> mActionItems = new ArrayList<ActionItem>();
	private OnItemOnClickListener mItemOnClickListener;

	public TitlePopup(Context context, int width, int height) {
		super(context);
		mContext = context;
		mItemLayout = new LinearLayout(context);
		mItemLayout.setOrientation(LinearLayout.VERTICAL);
		int padding = dip(4);
		mItemLayout.setPadding(padding, padding, padding, padding);
		setContentView(mItemLayout);
		setWidth(width);
		setHeight(height);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.WHITE);
		background.setStroke(1, Color.LTGRAY);
		background.setCornerRadius(dip(4));
		setBackgroundDrawable(background);
		// 点击弹窗外部时关闭
		setFocusable(true);
		setOutsideTouchable(true);
	}

	/**
	 * Converts dp to whole pixels for the current display, dropping any fraction; for example, 4dp
	 * at density 2.0 gives 8 px.
	 */
	private int dip(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, mContext.getResources().getDisplayMetrics());
	}

	public void addAction(ActionItem action) {
		if (action == null) {
			return;
		}
		// The index is captured before the item is added, so it equals the item's index in
		// mActionItems (0 for the first item, 1 for the second), and each click listener keeps its
		// own copy.
		final int position = mActionItems.size();
		mActionItems.add(action);
		TextView itemView = new TextView(mContext);
		itemView.setText(action.mTitle);
		itemView.setTextColor(Color.DKGRAY);
		itemView.setTextSize(16);
		itemView.setGravity(Gravity.CENTER_VERTICAL);
		itemView.setPadding(dip(12), dip(8), dip(24), dip(8));
		if (action.mDrawable != null) {
			int size = dip(20);
			// setCompoundDrawables draws the drawable at its own bounds, so the bounds are set to
			// a 20dp square first; this changes the ActionItem's drawable itself.
			action.mDrawable.setBounds(0, 0, size, size);
			itemView.setCompoundDrawables(action.mDrawable, null, null, null);
			itemView.setCompoundDrawablePadding(dip(8));
		}
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is closed before the listener runs; with no listener set, a click only
				// closes it.
				dismiss();
				if (mItemOnClickListener != null) {
					mItemOnClickListener.onItemClick(mActionItems.get(position), position);
				}
			}
		});
		mItemLayout.addView(itemView);
	}

	public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
		mItemOnClickListener = onItemOnClickListener;
	}

	/**
	 * 在view下方居中显示
	 */
	public void show(View view) {
		// Measuring with UNSPECIFIED gives the items their natural size, which is used when the
		// width passed to the constructor was not positive, such as WRAP_CONTENT.
		mItemLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int popupWidth = getWidth() > 0 ? getWidth() : mItemLayout.getMeasuredWidth();
		// The x offset centres the popup on the anchor: an anchor 300 px wide with a popup 200 px
		// wide gives (300 - 200) / 2 = 50. A popup wider than the anchor gives a negative offset
		// and shifts left.
		showAsDropDown(view, (view.getWidth() - popupWidth) / 2, 0);
	}
}
