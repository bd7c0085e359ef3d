/*
 * Checks the web-backed pages: the transaction centre, the query centre and the "more" tab. Each
 * is checked against what the server serves for a logged-out and a logged-in token. `tapKind`
 * opens a page from a tab's list, and `loginOnMineTab` logs in on tab 1. After that, each open
 * page must reload with a URL that carries the new token.
 */
package com.caltedor.policeaffairs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.caltedor.policeaffairs.activity.AllQueryActivity;
import com.caltedor.policeaffairs.activity.MainActivity;
import com.caltedor.policeaffairs.activity.TransactionToBePaidActivity;

import org.junit.Test;

public class WebPagesTest extends AppTestBase {

	/**
	 * The page is switched first so that the fragment for that tab has a view, and that fragment's
	 * root view must be a `ListView`.
	 */
	private static void tapKind(MainActivity main, int tab, int position) {
		main.mPager.setCurrentItem(tab);
		((ListView) main.mFragments.get(tab).getView()).performItemClick(null, position, position);
	}

	private static void loginOnMineTab(MainActivity main) throws Exception {
		View mine = main.mFragments.get(1).getView();
		type(mine, R.id.act_info_username_edt, USER);
		type(mine, R.id.act_info_password_edt, PWD);
		mine.findViewById(R.id.act_info_login_btn).performClick();
		// Login counts as finished once the token is no longer "-1".
		waitFor(() -> !app().getToken().equals("-1"));
	}

	@Test
	public void transactionKindPageNavigatesAndReloadsOnLogin() throws Exception {
		MainActivity main = startMain();
		tapKind(main, 2, 6);
		TransactionToBePaidActivity trans = next(main, TransactionToBePaidActivity.class);
		ViewGroup web = (ViewGroup) trans.findViewById(R.id.act_all_transaction_web);
		String[] page = loadedPage(web);
		// Before login the URL carries an empty quoted token, and `tranid` 6 is the server's
		// to-be-paid kind.
		assertTrue(page[0].endsWith("/BisAction/TranCenter?token=''&tranid=6"));
		assertTrue(page[1].contains("请先登录"));

		trans.findViewById(R.id.act_all_transaction_go_back_btn).performClick();
		// At the first page, going back and going forward both only show toasts.
		waitToast("已经是第一页");
		trans.findViewById(R.id.act_all_transaction_forward_btn).performClick();
		waitToast("已经是最后一页");
		trans.findViewById(R.id.act_all_transaction_refresh_btn).performClick();
		assertEquals(1, shadowOf((WebView) web.getChildAt(0)).getReloadInvocations());

		loginOnMineTab(main);
		// Logging in on another tab must reload this page with the new token in its URL.
		waitFor(() -> shadowOf((WebView) web.getChildAt(0)).getLastLoadedUrl().contains(app().getToken()));
		page = loadedPage(web);
		// The server builds the heading as the user's name + "的" + the kind title, and `KINDS[6]`
		// is "待付款".
		assertTrue(page[1].contains("张明的待付款"));
		assertTrue(page[1].contains("机动车违法罚款"));
	}

	@Test
	public void queryKindPageReloadsOnLogin() throws Exception {
		MainActivity main = startMain();
		tapKind(main, 3, 1);
		AllQueryActivity query = next(main, AllQueryActivity.class);
		ViewGroup web = (ViewGroup) query.findViewById(R.id.act_all_query_web);
		assertTrue(loadedPage(web)[1].contains("请先登录"));
		loginOnMineTab(main);
		waitFor(() -> shadowOf((WebView) web.getChildAt(0)).getLastLoadedUrl().contains(app().getToken()));
		String[] page = loadedPage(web);
		// `queryid` 1 selects the contact page, which shows the user's phone number, QQ and email.
		assertTrue(page[0].endsWith("&queryid=1"));
		assertTrue(page[1].contains("联系电话：13800138000"));
	}

	@Test
	public void moreTabShowsTheServicesMorePage() throws Exception {
		MainActivity main = startMain();
		main.mPager.setCurrentItem(4);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		String[] page = loadedPage((ViewGroup) main.mFragments.get(4).getView());
		// The "more" tab loads `URL_MORE` directly; the server answers it with the lines read from
		// `more` entries in the seed.
		assertEquals(IConstacts.URL_MORE, page[0]);
		assertTrue(page[1].contains("报警电话：110"));
	}
}
