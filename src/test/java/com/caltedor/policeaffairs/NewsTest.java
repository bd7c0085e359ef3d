/*
 * Tests the latest-news list, the paged news list with pull-to-refresh and load-more, its empty
 * and failed states, and the news details screen. Every test reads data from the default seed
 * except the empty test, which restarts PoliceServer on an empty temporary seed file. Lists are
 * checked through their adapters, and clicks through the Intent they start.
 */
package com.caltedor.policeaffairs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caltedor.policeaffairs.activity.MainActivity;
import com.caltedor.policeaffairs.activity.NewsDtailsActivity;
import com.caltedor.policeaffairs.activity.NewsListActivity;
import com.caltedor.policeaffairs.activity.TheLatestNewsActivity;
import com.caltedor.policeaffairs.entity.TopNewsEntity;
import com.caltedor.policeaffairs.views.android.SwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import stubserver.PoliceServer;

public class NewsTest extends AppTestBase {

	private static String title(ListView list, int position) {
		return ((TopNewsEntity) list.getAdapter().getItem(position)).getTitle();
	}

	@Test
	public void latestNewsOpensFromHomeTitle() throws Exception {
		MainActivity main = startMain();
		main.findViewById(R.id.frag_home_news_tv).performClick();
		TheLatestNewsActivity latest = next(main, TheLatestNewsActivity.class);
		ListView list = (ListView) latest.findViewById(R.id.act_latest_news_lv);
		waitFor(() -> list.getAdapter().getCount() == 5);
		assertEquals("无犯罪记录证明网上申请", title(list, 0));
		list.performItemClick(null, 1, 1);
		Intent details = shadowOf(latest).getNextStartedActivity();
		assertEquals("年末治安巡逻力度加大", details.getStringExtra(NewsDtailsActivity.TITLE));
		// Position 1 of the latest list carries id 11.
		assertEquals(11, details.getIntExtra(NewsDtailsActivity.ID, 0));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void newsListPagesRefreshesAndLoadsMore() throws Exception {
		NewsListActivity news = start(NewsListActivity.class, new Intent());
		ListView list = (ListView) news.findViewById(R.id.act_news_lv);
		View swipe = news.findViewById(R.id.act_news_swipe_container);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);

		// 滚到底部后上拉：加载第2页；连接失败时，再次上拉还取第2页
		list.setSelection(9);
		// Lets the list lay out at its new position so the swipe layout sees it at the bottom
		// before the drag.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		server.stop();
		// At the bottom, dragging up from y 400 to 100 asks for page 2; with the server stopped
		// this fails and shows the retry text.
		drag(swipe, 400, 100);
		waitFor(() -> text(swipe.getRootView(), R.id.act_news_empty_tv).startsWith("网络连接失败"));
		server = PoliceServer.start(PoliceServer.DEFAULT_SEED);
		drag(swipe, 400, 100);
		// Page 1 has 10 items and page 2 adds 2, so a count of 12 shows that page 2 was fetched
		// and appended after the failure.
		waitFor(() -> list.getAdapter().getCount() == 12);
		assertEquals("市公安局召开年度工作会议", title(list, 11));

		// 回到顶部后下拉：重新从第1页开始
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// At the top, dragging down from 50 to 450 reloads page 1 and replaces the 12 items with
		// 10.
		drag(swipe, 50, 450);
		waitFor(() -> list.getAdapter().getCount() == 10);

		list.performItemClick(null, 0, 0);
		Intent details = shadowOf(news).getNextStartedActivity();
		// The first item of page 1 has id 12.
		assertEquals(12, details.getIntExtra(NewsDtailsActivity.ID, 0));
	}

	@Test
	public void emptyRefreshShowsNoNewsAndStopsTheIndicator() throws Exception {
		NewsListActivity news = start(NewsListActivity.class, new Intent());
		ListView list = (ListView) news.findViewById(R.id.act_news_lv);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		Path noNews = Files.createTempFile("seed", ".txt");
		noNews.toFile().deleteOnExit();
		server.stop();
		// An empty seed file gives a server with no news.
		server = PoliceServer.start(noNews.toString());
		// 下拉手势的那一半由测试来做（真实绘制时转个不停的指示器会让测试卡住）：打开指示器，交给界面刷新
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) news.findViewById(R.id.act_news_swipe_container);
		// Turning the indicator on by hand and calling onRefresh replaces the pull gesture. The
		// test then checks the empty text and that the indicator was switched off.
		swipe.setRefreshing(true);
		news.onRefresh();
		waitFor(() -> text(swipe.getRootView(), R.id.act_news_empty_tv).equals("暂无新闻"));
		assertFalse(swipe.isRefreshing());
	}

	@Test
	public void newsListFailureTextRetries() throws Exception {
		server.stop();
		NewsListActivity news = start(NewsListActivity.class, new Intent());
		TextView empty = (TextView) news.findViewById(R.id.act_news_empty_tv);
		// With the server down from the start, the first load fails and the empty text offers a
		// retry. Clicking it after the restart loads 10 items.
		waitFor(() -> empty.getText().toString().equals("网络连接失败，请检查网络连接后点我重试"));
		server = PoliceServer.start(PoliceServer.DEFAULT_SEED);
		empty.performClick();
		ListView list = (ListView) news.findViewById(R.id.act_news_lv);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
	}

	@Test
	public void detailsShowTheNewsWithPicture() throws Exception {
		Intent intent = new Intent().putExtra(NewsDtailsActivity.TITLE, "警方破获一起电信诈骗案")
				.putExtra(NewsDtailsActivity.ID, 4);
		NewsDtailsActivity details = start(NewsDtailsActivity.class, intent);
		View root = details.getWindow().getDecorView();
		// Content comes from the server, so the test waits until it is non-empty before comparing
		// the fields.
		waitFor(() -> text(root, R.id.act_news_details_content_tv).length() > 0);
		assertEquals("警方近日破获一起电信诈骗案件，提醒市民不要轻信陌生来电。", text(root, R.id.act_news_details_content_tv));
		assertEquals("警方破获一起电信诈骗案", text(root, R.id.act_news_details_title_tv));
		assertEquals("作者：刑侦支队", text(root, R.id.act_news_details_author_tv));
		assertEquals("时间：2026-11-12 14:00:00", text(root, R.id.act_news_details_time_tv));
		ImageView picture = (ImageView) details.findViewById(R.id.act_news_details_pic_iv);
		assertEquals(View.VISIBLE, picture.getVisibility());
		// The picture loads asynchronously; the wait ends once a drawable 320 pixels wide is set.
		waitFor(() -> picture.getDrawable() != null && picture.getDrawable().getIntrinsicWidth() == 320);
	}
}
