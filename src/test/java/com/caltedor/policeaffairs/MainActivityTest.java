/*
 * Tests MainActivity's tabs, the banner filled through CoreService, the home grid, and late server
 * replies. The activity asks for CoreService, but Robolectric only records that request, so the
 * test builds and starts the service from the recorded Intent. The banner test checks page count
 * and order, the 4.5 s auto-advance with its dots, the click into news details, and that
 * destroying the activity makes the service stop itself.
 */
package com.caltedor.policeaffairs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.caltedor.policeaffairs.activity.BusinessCommonActivity;
import com.caltedor.policeaffairs.activity.MainActivity;
import com.caltedor.policeaffairs.activity.NewsDtailsActivity;
import com.caltedor.policeaffairs.service.CoreService;
import com.caltedor.policeaffairs.views.custom.ImageScrollViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

public class MainActivityTest extends AppTestBase {

	@Test
	public void startShowsFiveTabsInStepWithPager() {
		MainActivity main = startMain();
		TabWidget tabs = main.findViewById(android.R.id.tabs);
		TabHost tabHost = main.findViewById(android.R.id.tabhost);
		assertEquals(5, tabs.getTabCount());
		String[] titles = { "首页", "我的", "事务中心", "查询中心", "更多" };
		for (int i = 0; i < 5; i++) {
			assertEquals(titles[i], ((TextView) ((ViewGroup) tabs.getChildTabViewAt(i)).getChildAt(1)).getText());
		}
		tabs.getChildTabViewAt(2).performClick();
		// Both directions are checked: clicking tab 2 moves the pager, and moving the pager to 4
		// selects tab 4.
		assertEquals(2, main.mPager.getCurrentItem());
		main.mPager.setCurrentItem(4);
		assertEquals(4, tabHost.getCurrentTab());

		main.sendBroadcast(new Intent(MainActivity.BROADCAST_MAIN_TAB_ACTION).putExtra(MainActivity.TAB_INDEX, 1));
		// The broadcast is delivered through the main looper, so an idle is needed before the
		// pager shows tab index 1.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, main.mPager.getCurrentItem());

		// 返回键只把应用切到后台，界面（和它停止的服务）留着
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The back key starts a home-category intent instead of finishing the activity.
		assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertFalse(main.isFinishing());
	}

	@Test
	public void serviceFillsBannerAndStopsOnCommand() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		Intent started = shadowOf(main).getNextStartedService();
		assertEquals(MainActivity.SERVICE_MAIN_ACTION, started.getAction());
		ServiceController<CoreService> service = Robolectric.buildService(CoreService.class, started).create();
		service.startCommand(0, 1);
		LinearLayout dots = main.findViewById(R.id.vb);
		// The dots row gains one child per banner page, so 4 dots means the service's news has
		// reached the banner.
		waitFor(() -> dots.getChildCount() == 4);
		ImageScrollViewPager banner = main.findViewById(R.id.viewpage_scroll);
		assertEquals(4, banner.getAdapter().getCount());
		// 轮播页倒序排列：第一页是列表中最后一条新闻
		TextView title = banner.getChildAt(0).findViewById(R.id.frag_home_news_tv);
		assertEquals("市公安局召开年度工作会议", title.getText());
		// 每 4.5 秒自动翻到下一页，圆点跟着走
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(4500));
		assertEquals(1, banner.getCurrentItem());
		assertEquals(R.drawable.dot_focused, shadowOf(dots.getChildAt(1).findViewById(R.id.ad_item_v).getBackground())
				.getCreatedFromResId());
		assertEquals(R.drawable.dot_normal, shadowOf(dots.getChildAt(0).findViewById(R.id.ad_item_v).getBackground())
				.getCreatedFromResId());

		banner.getChildAt(0).performClick();
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsDtailsActivity.class.getName(), details.getComponent().getClassName());
		// The first page holds the last news item in the list, whose id is 1.
		assertEquals(1, details.getIntExtra(NewsDtailsActivity.ID, 0));

		controller.destroy();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Destroying the activity must lead the service to stop itself once the main looper runs.
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void gridItemOpensThatTypesBusinesses() throws Exception {
		MainActivity main = startMain();
		GridView grid = main.findViewById(R.id.frag_home_grid);
		// Grid position 4 is the business type titled 交通管理, which has two businesses.
		grid.performItemClick(null, 4, 4);
		BusinessCommonActivity list = next(main, BusinessCommonActivity.class);
		assertEquals("交通管理", list.getSupportActionBar().getTitle());
		ListView lv = (ListView) list.findViewById(R.id.act_business_common_lv);
		assertEquals(2, lv.getAdapter().getCount());
	}

	@Test
	public void answerArrivingAfterMainIsGoneIsDropped() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// The grid click sends a request, but the held server lock delays its answer until after
		// the activity is destroyed. No business list may then be started.
		answerAfter(() -> {
			((GridView) controller.get().findViewById(R.id.frag_home_grid)).performItemClick(null, 4, 4);
			controller.pause().stop().destroy();
		});
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}
}
