/*
 * Tests opening a traffic business from the home grid, with and without a saved login. Grid
 * position 4 opens the business list. The list's first item either shows a login dialog or, when
 * logged in, starts the detail screen at once for business id 131. The dialog checks the id before
 * the password, and its register and forgot-password controls start browser intents.
 */
package com.caltedor.policeaffairs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.caltedor.policeaffairs.activity.BusinessCommonActivity;
import com.caltedor.policeaffairs.activity.BusinessDetailActivity;
import com.caltedor.policeaffairs.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class BusinessTest extends AppTestBase {

	/** 首页“交通管理”中的第一项业务 */
	private static BusinessCommonActivity openTrafficList(MainActivity main) throws Exception {
		((GridView) main.findViewById(R.id.frag_home_grid)).performItemClick(null, 4, 4);
		// next fails unless the grid click started BusinessCommonActivity.
		BusinessCommonActivity list = next(main, BusinessCommonActivity.class);
		((ListView) list.findViewById(R.id.act_business_common_lv)).performItemClick(null, 0, 0);
		return list;
	}

	@Test
	public void loggedOutLoginDialogChecksFieldsThenOpensDetail() throws Exception {
		BusinessCommonActivity list = openTrafficList(startMain());
		// When logged out, clicking the first business shows the login dialog instead of starting
		// the detail screen.
		Dialog login = ShadowDialog.getLatestDialog();
		assertTrue(login.isShowing());
		login.findViewById(R.id.dlg_login_btn).performClick();
		waitToast("请输入您的身份证");
		((EditText) login.findViewById(R.id.dlg_username_edt)).setText(USER);
		login.findViewById(R.id.dlg_login_btn).performClick();
		waitToast("请输入密码");
		((EditText) login.findViewById(R.id.dlg_password_edt)).setText(PWD);
		login.findViewById(R.id.dlg_login_btn).performClick();

		BusinessDetailActivity detail = next(list, BusinessDetailActivity.class);
		assertEquals("机动车违法查询", detail.getSupportActionBar().getTitle());
		String[] page = loadedPage((ViewGroup) detail.findViewById(R.id.act_business_detail_web));
		// The detail URL carries business id 131 and the token won by the dialog's login. The
		// token is read only after next has returned, when the login has already finished.
		assertEquals(IConstacts.URL_GET_BIS + "131&token=" + app().getToken(), page[0]);
		assertTrue(page[1].contains("申请人：张明"));
	}

	@Test
	public void loggedInOpensDetailAtOnce() throws Exception {
		BusinessCommonActivity list = openTrafficList(startLoggedIn());
		// No waiting is needed: with a token present, the list item starts the detail activity
		// during the click itself.
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(BusinessDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(131, detail.getIntExtra(BusinessCommonActivity.KEY_BIS_ID, 0));
	}

	@Test
	public void registerAndForgotOpenTheBrowser() throws Exception {
		BusinessCommonActivity list = openTrafficList(startMain());
		Dialog login = ShadowDialog.getLatestDialog();
		login.findViewById(R.id.dlg_register_btn).performClick();
		assertEquals("http://register.example/", shadowOf(list).getNextStartedActivity().getDataString());
		login.findViewById(R.id.dlg_password_forget_tv).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(list).getNextStartedActivity().getAction());
	}
}
