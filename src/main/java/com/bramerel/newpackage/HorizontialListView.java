package com.bramerel.newpackage;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Shows every view its adapter gives in one row that scrolls sideways; the row is built again
 * whenever the adapter reports a change.
 */
public class HorizontialListView extends HorizontalScrollView {

	/**
	 * Off while the finger drags the list, so the adapters' click listeners take a click that
	 * comes with a scroll as the end of it; it is switched back on after the finger is lifted.
	 */
	public static boolean clickEnabled = true;

	private ListAdapter adapter = null;
	private LinearLayout row;
	/**
	 * True from a down event until the up or cancel, so only scrolling under the finger turns
	 * clicks off; a fling that goes on after the lift leaves clickEnabled as it is.
	 */
	private boolean touching = false;

	private DataSetObserver dataObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			reset();
		}

		@Override
		public void onInvalidated() {
			reset();
		}
	};

	private Runnable enableClick = new Runnable() {

		@Override
		public void run() {
			clickEnabled = true;
		}
	};

	public HorizontialListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		// The row is the scroll view's one child; its wrap-content width lets it grow past the
		// screen, which gives the view something to scroll.
		addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		// Without this, the old adapter's later changes would still rebuild this row.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		reset();
	}

	/**
	 * Drops the shown views and asks the adapter for all of them again; positions for which the
	 * adapter returns null are left out.
	 */
	public void reset() {
		row.removeAllViews();
		if (adapter == null) {
			return;
		}
		// All positions are built at once and none is recycled: convertView is always null, so the
		// adapter creates every view afresh.
		for (int i = 0; i < adapter.getCount(); i++) {
			View child = adapter.getView(i, null, row);
			if (child != null) {
				row.addView(child);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			touching = true;
		}
		boolean handled = super.dispatchTouchEvent(ev);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			touching = false;
			// Posted after the child's own click, which is posted while the up event is
			// dispatched, so that click still sees the flag as the drag left it.
			post(enableClick);
		}
		return handled;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (touching) {
			clickEnabled = false;
		}
	}
}
