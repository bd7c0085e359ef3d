/*
 * Extends the support library's pull-to-refresh layout with pull-up-to-load at the bottom of its
 * ListView child. On layout it finds the ListView and watches its scrolling, while
 * dispatchTouchEvent records how far the finger moved up. A scroll or a finger lift then calls
 * canLoad. When canLoad passes, load resets the gesture, sets loading and calls the listener. The
 * caller must call setLoading(false) when its load finishes, or no further load can start.
 */
package com.caltedor.policeaffairs.views.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 下拉刷新（android.support.v4.widget.SwipeRefreshLayout）之外，加上在列表底部上拉加载更多
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

	/** 上拉加载更多的监听 */
	public interface OnLoadListener {
		void onLoad();
	}

	/** PULL_FROM_START：只能下拉刷新；BOTH：还能上拉加载 */
	public enum Mode {
		PULL_FROM_START, BOTH
	}

	private final int touchSlop;
	private ListView listView;
	private OnLoadListener onLoadListener;
	private Mode mode = Mode.PULL_FROM_START;
	/**
	 * True by default, so a list shorter than the screen can still trigger a load.
	 */
	private boolean loadNoFull = true;
	private boolean loading;
	private float downY, lastY;

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnLoadListener(OnLoadListener listener) {
		onLoadListener = listener;
	}

	public void setColor(int color1, int color2, int color3, int color4) {
		setColorSchemeResources(color1, color2, color3, color4);
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	/** 列表不满一屏时是否也能上拉加载 */
	public void setLoadNoFull(boolean loadNoFull) {
		this.loadNoFull = loadNoFull;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The search stops once a ListView is found. If there are several, each gets the scroll
		// listener, but the field keeps the last one in child order.
		if (listView == null) {
			for (int i = 0; i < getChildCount(); i++) {
				if (getChildAt(i) instanceof ListView) {
					listView = (ListView) getChildAt(i);
					// This replaces any scroll listener set on the list earlier.
					listView.setOnScrollListener(new AbsListView.OnScrollListener() {
						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {
						}

						@Override
						public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
							// Scrolls that continue after the finger lifts also reach this check,
							// using the distance recorded by the last gesture.
							if (canLoad()) {
								load();
							}
						}
					});
				}
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// getRawY is relative to the screen, so the distance is not affected by the list
			// moving under the finger.
			downY = event.getRawY();
			lastY = downY;
			break;
		case MotionEvent.ACTION_MOVE:
			lastY = event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			lastY = event.getRawY();
			if (canLoad()) {
				load();
			}
			break;
		}
		// The event is still passed on, so pull-to-refresh and list scrolling work as usual.
		return super.dispatchTouchEvent(event);
	}

	private boolean canLoad() {
		// The upward drag must exceed the touch slop: a down at y 800 and a last move at y 780
		// give 20, which counts only if the slop is under 20 px. isBottom is checked before
		// isFull, so isFull runs only once listView is set.
		return mode == Mode.BOTH && onLoadListener != null && !loading && !isRefreshing()
				&& downY - lastY > touchSlop && isBottom() && (loadNoFull || isFull());
	}

	/** 列表已滚动到最后一行 */
	private boolean isBottom() {
		return listView != null && listView.getAdapter() != null && listView.getCount() > 0
				&& listView.getLastVisiblePosition() == listView.getCount() - 1;
	}

	/** 所有行的高度超过了列表的高度 */
	private boolean isFull() {
		// If the first row has scrolled off, the rows already overflow the list.
		if (listView.getFirstVisiblePosition() > 0) {
			return true;
		}
		View last = listView.getChildAt(listView.getChildCount() - 1);
		// Otherwise the list counts as full only when the last visible child reaches past the
		// bottom padding edge.
		return last != null && last.getBottom() > listView.getHeight() - listView.getPaddingBottom();
	}

	private void load() {
		// Zeroing both makes downY - lastY zero, so no second load fires until a new touch-down
		// records fresh values.
		downY = lastY = 0;
		loading = true;
		onLoadListener.onLoad();
	}
}
