/*
 * A ViewPager that cycles through a caller-supplied list of page views on a timer and mirrors the
 * current page in a row of dot views. start installs the pages, inflates one dot per page into the
 * given layout, sets a fresh adapter and posts scrollTask. scrollTask advances one page and
 * reposts itself every period milliseconds. The page-change listener added in the constructor
 * repaints the dots on each selection. The pending task is dropped when start is called again and
 * when the view leaves its window.
 */
package com.caltedor.policeaffairs.views.custom;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片轮播：按固定周期自动翻页，底部的圆点标出当前页
 */
public class ImageScrollViewPager extends ViewPager {
	private final Handler handler = new Handler();
	private final List<View> dots = new ArrayList<View>();
	private List<View> views = new ArrayList<View>();
	private int period;
	private int focusedDrawable, normalDrawable;

	/**
	 * Wraps from the last page back to page 0: with 4 views, item 3 goes to (3+1)%4 = 0. With 0 or
	 * 1 view it does not move, but it still reposts itself.
	 */
	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			if (views.size() > 1) {
				setCurrentItem((getCurrentItem() + 1) % views.size());
			}
			handler.postDelayed(this, period);
		}
	};

	public ImageScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
	}

	/**
	 * 开始轮播
	 *
	 * @param views 轮播的页面
	 * @param period 翻页周期（毫秒）
	 * @param dotsLayout 放圆点的布局
	 * @param dotLayout 一个圆点的布局
	 * @param dotViewId 圆点布局中的圆点控件
	 * @param focusedDrawable 当前页的圆点
	 * @param normalDrawable 其它页的圆点
	 */
	public void start(Context context, List<View> views, int period, LinearLayout dotsLayout, int dotLayout,
			int dotViewId, int focusedDrawable, int normalDrawable) {
		// Cancels a timer left by an earlier start so that two chains of scrollTask never run at
		// once.
		handler.removeCallbacks(scrollTask);
		this.views = views;
		this.period = period;
		this.focusedDrawable = focusedDrawable;
		this.normalDrawable = normalDrawable;
		dotsLayout.removeAllViews();
		dots.clear();
		for (int i = 0; i < views.size(); i++) {
			View item = LayoutInflater.from(context).inflate(dotLayout, dotsLayout, false);
			dots.add(item.findViewById(dotViewId));
			dotsLayout.addView(item);
		}
		setAdapter(new ScrollAdapter());
		// The new adapter starts at the pager's current item, so the dots are painted once here
		// because no page-change event may follow.
		showDot(getCurrentItem());
		handler.postDelayed(scrollTask, period);
	}

	private void showDot(int position) {
		for (int i = 0; i < dots.size(); i++) {
			dots.get(i).setBackgroundResource(i == position ? focusedDrawable : normalDrawable);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(scrollTask);
		super.onDetachedFromWindow();
	}

	private class ScrollAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
