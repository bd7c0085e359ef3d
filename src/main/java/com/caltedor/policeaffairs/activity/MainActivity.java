/*
 * Hosts five main sections as fragments in a ViewPager that moves together with a TabHost strip.
 * initTabHost builds one custom indicator per section and fills mFragments in the same order as
 * the tabs. It then sets the pager and tab host to notify each other, so a tab index equals the
 * page index. onCreate also runs the update and analytics calls, registers a receiver that
 * switches tabs when other screens ask, and starts CoreService. onDestroy unregisters that
 * receiver and broadcasts a stop command to the service.
 */
package com.caltedor.policeaffairs.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.caltedor.policeaffairs.R;
import com.caltedor.policeaffairs.fragment.HomeFragment;
import com.caltedor.policeaffairs.fragment.InfoOfMineFragment;
import com.caltedor.policeaffairs.fragment.MoreFragment;
import com.caltedor.policeaffairs.fragment.QueryCenterFragment;
import com.caltedor.policeaffairs.fragment.TransactionCenterFragment;
import com.caltedor.policeaffairs.service.CoreService;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements
		TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

	/**
	 * Used as the action that starts CoreService, and again on the broadcast from onDestroy that
	 * carries CMD set to CMD_STOP_SERVICE.
	 */
	public static final String SERVICE_MAIN_ACTION = "notL.coreservice.action";

	public static final String CMD = "cmd";
	public static final int CMD_STOP_SERVICE = 0;
	/**
	 * Tab tags; FragmentAdapter.addTab also stores them in tabs, but fragments are looked up by
	 * position in mFragments.
	 */
	private static final String TAG_HOME_FRAGMENT = "home";
	private static final String TAG_INFO_OF_MINE_FRAGMENT = "info";
	private static final String TAG_TRANSACTION_CENTER_FRAGMENT = "transactioncenter";
	private static final String TAG_QUERY_CENTER_FRAGMENT = "querycenter";
	private static final String TAG_MORE = "more";
	private LayoutInflater mLayoutInflater;
	public ViewPager mPager;
	private TabHost mTabHost;
	private FragmentAdapter mAdapter;
	private ImageView ivHome, ivInfoOfMine, ivTransactionCenter, ivQueryCenter,
			ivMore;
	private TextView tvHome, tvInfoOfMine, tvTransactionCenter, tvQueryCenter,
			tvMore;
	private RelativeLayout tabIndicatorHome, tabIndicatorInfoOfMine,
			tabIndicatorTransaction, tabIndicatorQuery, tabIndicatorMore;
	private FragmentManager mFragmentManager;
	/**
	 * Home is the first tab added, so its index is 0.
	 */
	private static final int TAB_ID_HOME = 0;
	private DataReceiver dataReceiver;
	/**
	 * Other components broadcast this action with TAB_INDEX to switch tabs; a missing index falls
	 * back to 0, the home tab.
	 */
	public static final String BROADCAST_MAIN_TAB_ACTION = "main.tabhost.action";
	public static final String TAB_INDEX = "index";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		UmengUpdateAgent.setUpdateCheckConfig(false);
		// The update agent checks for updates on any network, not only on Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		MobclickAgent.updateOnlineConfig(this);
		initTabHost();
		mTabHost.setCurrentTab(TAB_ID_HOME);
		// Keeps up to three pages on each side of the current page in memory.
		mPager.setOffscreenPageLimit(3);
		dataReceiver = new DataReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BROADCAST_MAIN_TAB_ACTION);
		// Registered here and unregistered in onDestroy.
		registerReceiver(dataReceiver, filter);
		Intent intent = new Intent(this, CoreService.class);
		intent.setAction(SERVICE_MAIN_ACTION);
		startService(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initTabHost() {
		mFragmentManager = this.getSupportFragmentManager();
		mLayoutInflater = LayoutInflater.from(this);
		mPager = (ViewPager) findViewById(R.id.pager);
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		// Depends on the layout: the tab host's first child must be a LinearLayout whose third
		// child is the TabWidget.
		TabWidget tabWidget = (TabWidget) ((LinearLayout) mTabHost
				.getChildAt(0)).getChildAt(2);
		tabIndicatorHome = (RelativeLayout) mLayoutInflater.inflate(
				R.layout.tab_indicator, tabWidget, false);
		ivHome = (ImageView) tabIndicatorHome.getChildAt(0);
		tvHome = (TextView) tabIndicatorHome.getChildAt(1);
		ivHome.setBackgroundResource(R.drawable.tabbar_home);
		tvHome.setText(this.getResources()
				.getString(R.string.str_tabbar_home));

		tabIndicatorInfoOfMine = (RelativeLayout) mLayoutInflater.inflate(
				R.layout.tab_indicator, tabWidget, false);
		ivInfoOfMine = (ImageView) tabIndicatorInfoOfMine.getChildAt(0);
		tvInfoOfMine = (TextView) tabIndicatorInfoOfMine.getChildAt(1);
		ivInfoOfMine.setBackgroundResource(R.drawable.tabbar_mine);
		tvInfoOfMine.setText(this.getResources().getString(
				R.string.str_tabbar_info_of_mine));

		tabIndicatorTransaction = (RelativeLayout) mLayoutInflater.inflate(
				R.layout.tab_indicator, tabWidget, false);
		ivTransactionCenter = (ImageView) tabIndicatorTransaction.getChildAt(0);
		tvTransactionCenter = (TextView) tabIndicatorTransaction.getChildAt(1);
		ivTransactionCenter.setBackgroundResource(R.drawable.tabbar_transaction);
		tvTransactionCenter.setText(this.getResources().getString(
				R.string.str_tabbar_transaction));

		tabIndicatorQuery = (RelativeLayout) mLayoutInflater.inflate(
				R.layout.tab_indicator, tabWidget, false);
		ivQueryCenter = (ImageView) tabIndicatorQuery.getChildAt(0);
		tvQueryCenter = (TextView) tabIndicatorQuery.getChildAt(1);
		ivQueryCenter.setBackgroundResource(R.drawable.tabbar_search);
		tvQueryCenter.setText(this.getResources().getString(
				R.string.str_tabbar_query));

		tabIndicatorMore = (RelativeLayout) mLayoutInflater.inflate(
				R.layout.tab_indicator, tabWidget, false);
		ivMore = (ImageView) tabIndicatorMore.getChildAt(0);
		tvMore = (TextView) tabIndicatorMore.getChildAt(1);
		ivMore.setBackgroundResource(R.drawable.tabbar_more);
		tvMore.setText(this.getResources().getString(R.string.str_tabbar_more));

		// This order must match the addTab calls below, because the pager reads mFragments by
		// position and the tab host uses the tab index.
		mFragments.add(new HomeFragment());
		mFragments.add(new InfoOfMineFragment());
		mFragments.add(new TransactionCenterFragment());
		mFragments.add(new QueryCenterFragment());
		mFragments.add(new MoreFragment());

		// Both listeners are set only after every tab and the adapter exist, so adding tabs here
		// does not trigger page-change handling.
		mAdapter = new FragmentAdapter();
		mAdapter.addTab(buildTabSpec(TAG_HOME_FRAGMENT, tabIndicatorHome),
				TAG_HOME_FRAGMENT);
		mAdapter.addTab(
				buildTabSpec(TAG_INFO_OF_MINE_FRAGMENT, tabIndicatorInfoOfMine),
				TAG_INFO_OF_MINE_FRAGMENT);
		mAdapter.addTab(buildTabSpec(TAG_TRANSACTION_CENTER_FRAGMENT,
				tabIndicatorTransaction),
				TAG_TRANSACTION_CENTER_FRAGMENT);
		mAdapter.addTab(buildTabSpec(TAG_QUERY_CENTER_FRAGMENT, tabIndicatorQuery),
				TAG_QUERY_CENTER_FRAGMENT);
		mAdapter.addTab(buildTabSpec(TAG_MORE, tabIndicatorMore), TAG_MORE);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(this);
		mTabHost.setOnTabChangedListener(this);
	}

	private TabHost.TabSpec buildTabSpec(String tag, RelativeLayout tabIndicator) {
		// The tab's content is set later, in FragmentAdapter.addTab.
		return mTabHost.newTabSpec(tag).setIndicator(tabIndicator);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 按返回键时先将程序切换到后台运行
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			// Returning true consumes the back key, so the default handling that would finish the
			// activity does not run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Pager adapter whose pages are the root views of the fragments in mFragments; fragments are
	 * attached when their page is first needed.
	 */
	class FragmentAdapter extends PagerAdapter {
		private final List<String> tabs = new ArrayList<String>();
		private FragmentTransaction ft;

		protected void addTab(TabHost.TabSpec tabSpec, String content) {
			// TabHost requires content for each tab, so every tab gets an empty view; the real
			// content is in the pager.
			tabSpec.setContent(new DummyTabFactory(MainActivity.this));
			tabs.add(content);
			mTabHost.addTab(tabSpec);
			notifyDataSetChanged();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// instantiateItem returns the fragment's view itself, so the view is also the page
			// key.
			return view == obj;
		}

		@Override
		public int getCount() {
			// The page count comes from mFragments, not from tabs, so the two lists must stay the
			// same length.
			return mFragments.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = mFragments.get(position);
			// The fragment is added without a container id, and executePendingTransactions runs
			// the add at once so that getView() below returns a created view.
			if (!fragment.isAdded()) {
				ft = mFragmentManager.beginTransaction();
				ft.add(fragment, fragment.getClass().getSimpleName());
				ft.commit();
				mFragmentManager.executePendingTransactions();
			}
			// The view is added only when it has no parent yet, so a page instantiated again is
			// not added twice.
			if (fragment.getView().getParent() == null) {
				container.addView(fragment.getView());
			}
			return fragment.getView();
		}

		class DummyTabFactory implements TabHost.TabContentFactory {
			private final Context context;

			public DummyTabFactory(Context context) {
				this.context = context;
			}

			@Override
			public View createTabContent(String tag) {
				// Empty placeholder view with zero minimum size.
				View v = new View(context);
				v.setMinimumWidth(0);
				v.setMinimumHeight(0);
				return v;
			}
		}
	}

	/**
	 * Index of the last selected page, used to pause that page's fragment when another page is
	 * chosen.
	 */
	private int currentPageIndex = 0;

	@Override
	public void onPageSelected(int position) {
		// Fragment callbacks are called directly to mark the visible page. Swiping from 0 to 2
		// calls onPause on HomeFragment and, if it is added, onResume on
		// TransactionCenterFragment.
		mFragments.get(currentPageIndex).onPause();
		if (mFragments.get(position).isAdded()) {
			mFragments.get(position).onResume();
		}
		currentPageIndex = position;
		if (mOnExtraPageChangeListener != null) {
			mOnExtraPageChangeListener.onExtraPageSelected(position);
		}
		// Moves the tab strip to the same index as the page.
		mTabHost.setCurrentTab(position);
	}

	@Override
	public void onTabChanged(String tabId) {
		// A tab selection moves the pager to the same index; together with onPageSelected, this
		// keeps the two views in step.
		int position = mTabHost.getCurrentTab();
		mTabHost.setCurrentTab(position);
		mPager.setCurrentItem(position);
	}

	@Override
	public void onPageScrollStateChanged(int position) {
		if (mOnExtraPageChangeListener != null) {
			mOnExtraPageChangeListener.onExtraPageScrollStateChanged(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		if (mOnExtraPageChangeListener != null) {
			mOnExtraPageChangeListener.onExtraPageScrolled(position,
					positionOffset, positionOffsetPixels);
		}
	}

	private OnExtraPageChangeListener mOnExtraPageChangeListener = new OnExtraPageChangeListener();

	/**
	 * Public list filled in initTabHost; pages and tabs both index into it by position.
	 */
	public List<Fragment> mFragments = new ArrayList<Fragment>();

	static class OnExtraPageChangeListener {

		public void onExtraPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		public void onExtraPageSelected(int position) {
			
		}

		public void onExtraPageScrollStateChanged(int position) {
			
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(dataReceiver);
		// The stop command is sent as a broadcast with action SERVICE_MAIN_ACTION and CMD set to
		// CMD_STOP_SERVICE.
		Intent intent = new Intent(SERVICE_MAIN_ACTION);
		intent.putExtra(CMD, CMD_STOP_SERVICE);
		sendBroadcast(intent);
	}

	private class DataReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BROADCAST_MAIN_TAB_ACTION)) {
				// A missing extra selects tab 0; setCurrentTab then calls onTabChanged when the
				// index changes, which moves the pager too.
				int index = intent.getIntExtra(TAB_INDEX, 0);
				mTabHost.setCurrentTab(index);
			}
		}
	}
}
