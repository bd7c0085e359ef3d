/*
 * Tests the Mine tab: login validation, the user info display, saved login, token loss and
 * re-fetch, forgotten password, password change, profile edit and logout. The tab is the view of
 * fragment 1 of MainActivity, and its overflow menu is a popup window reached through the
 * application shadow. The validation tests fix one bad input at a time and wait for the matching
 * toast each time, so the order in which the app checks its fields is part of what is tested.
 */
package com.caltedor.policeaffairs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.caltedor.policeaffairs.activity.MainActivity;
import com.caltedor.policeaffairs.activity.UpdateUserInfoActivity;
import com.caltedor.policeaffairs.fragment.InfoOfMineFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;

import stubserver.PoliceServer;

public class MineTest extends AppTestBase {

	private static View mine(MainActivity main) {
		// Fragment index 1 is the 我的 tab, in the tab order asserted in MainActivityTest.
		return main.mFragments.get(1).getView();
	}

	/** 打开右上角的菜单并点其中一项 */
	private static void overflow(View mine, int item) {
		mine.findViewById(R.id.frag_info_overflow_layout).performClick();
		// The popup is not part of the activity's view tree, so its item is found through the
		// latest popup window Robolectric recorded.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	@Test
	public void loginChecksIdThenShowsUserInfo() throws Exception {
		View mine = mine(startMain());
		mine.findViewById(R.id.act_info_login_btn).performClick();
		waitToast("请输入您的身份证");
		// This id is rejected as invalid before the password is checked.
		type(mine, R.id.act_info_username_edt, "110101199003071234");
		mine.findViewById(R.id.act_info_login_btn).performClick();
		waitToast("身份证号码不合法");
		type(mine, R.id.act_info_username_edt, USER);
		mine.findViewById(R.id.act_info_login_btn).performClick();
		waitToast("请输入密码");
		type(mine, R.id.act_info_password_edt, "654321");
		mine.findViewById(R.id.act_info_login_btn).performClick();
		waitToast("身份证号或密码错误");
		// A wrong password leaves the token at "-1" and keeps the overflow menu hidden.
		assertEquals("-1", app().getToken());
		assertEquals(View.GONE, mine.findViewById(R.id.frag_info_overflow_layout).getVisibility());

		type(mine, R.id.act_info_password_edt, PWD);
		mine.findViewById(R.id.act_info_login_btn).performClick();
		waitFor(() -> text(mine, R.id.frag_info_name_tv).equals("姓    名：张明"));
		assertEquals("身份证号：" + USER, text(mine, R.id.frag_info_id_tv));
		assertEquals("联系电话：13800138000", text(mine, R.id.frag_info_mobile_tv));
		assertEquals(View.GONE, mine.findViewById(R.id.act_login_box_layout).getVisibility());
		// On success the app hides the login box, fills the info box and stores the typed
		// password.
		assertEquals(PWD, app().getPwd());
	}

	@Test
	public void savedLoginAtStartAndRegetAfterFailure() throws Exception {
		MainActivity main = startLoggedIn();
		View mine = mine(main);
		waitFor(() -> text(mine, R.id.frag_info_sex_tv).equals("性    别：男"));

		// 服务器重启后令牌失效：获取信息失败，重新获取会再次登录
		server.stop();
		// A new server instance does not know the token issued by the old one. The info broadcast
		// therefore fails, shows the re-get box and resets the token to "-1".
		server = PoliceServer.start(PoliceServer.DEFAULT_SEED);
		main.sendBroadcast(new Intent(InfoOfMineFragment.BROADCAST_INFO_ACTION));
		waitFor(() -> mine.findViewById(R.id.act_info_reget_layout).getVisibility() == View.VISIBLE);
		assertEquals("-1", app().getToken());
		// Re-get logs in again with the saved account, then shows the info box.
		mine.findViewById(R.id.act_info_reget_btn).performClick();
		waitFor(() -> mine.findViewById(R.id.act_info_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, mine.findViewById(R.id.act_info_reget_layout).getVisibility());
	}

	@Test
	public void autoLoginAnswerAfterMainIsGoneIsDropped() throws Exception {
		app().setUsernameAndPwd(USER, PWD);
		// Passes only if nothing throws while the automatic login's answer arrives after the
		// activity has been destroyed.
		answerAfter(() -> Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy());
	}

	@Test
	public void forgotPasswordSendsTheTypedId() throws Exception {
		View mine = mine(startMain());
		mine.findViewById(R.id.act_info_password_forget_tv).performClick();
		// With the id box empty, the link asks for an id instead of sending a request.
		waitToast("请在输入框输入您的身份证");
		type(mine, R.id.act_info_username_edt, USER);
		mine.findViewById(R.id.act_info_password_forget_tv).performClick();
		waitToast("密码已发送到您的手机138****8000，请注意查收");
	}

	@Test
	public void changePasswordChecksThenKeepsNewPassword() throws Exception {
		View mine = mine(startLoggedIn());
		overflow(mine, R.id.popu_info_edit_pwd_layout);
		Dialog dialog = ShadowDialog.getLatestDialog();
		View window = dialog.getWindow().getDecorView();
		window.findViewById(R.id.dlg_change_pwd_confirm_btn).performClick();
		waitToast("请输入原密码");
		type(window, R.id.dlg_change_pwd_old_pwd_edit, "000000");
		type(window, R.id.dlg_change_pwd_new_pwd_edit, "abc 123");
		type(window, R.id.dlg_change_pwd_re_pwd_edit, "abc 123");
		window.findViewById(R.id.dlg_change_pwd_confirm_btn).performClick();
		// A space in the new password fails the format check before the two copies are compared.
		waitToast("密码6到20位，不能包含空格");
		type(window, R.id.dlg_change_pwd_new_pwd_edit, "abc1234");
		window.findViewById(R.id.dlg_change_pwd_confirm_btn).performClick();
		waitToast("两次输入的密码不一致");
		type(window, R.id.dlg_change_pwd_re_pwd_edit, "abc1234");
		window.findViewById(R.id.dlg_change_pwd_confirm_btn).performClick();
		// Once the format and the match pass, the wrong old password is the only fault left to
		// report.
		waitToast("原密码不正确");

		type(window, R.id.dlg_change_pwd_old_pwd_edit, PWD);
		window.findViewById(R.id.dlg_change_pwd_confirm_btn).performClick();
		waitToast("密码修改成功");
		// After success the app keeps the new password and closes the dialog.
		assertEquals("abc1234", app().getPwd());
		assertEquals(false, dialog.isShowing());
	}

	@Test
	public void editInfoChecksThenMineTabShowsTheChange() throws Exception {
		MainActivity main = startLoggedIn();
		View mine = mine(main);
		waitFor(() -> text(mine, R.id.frag_info_qq_tv).equals("QQ  ：10001"));
		overflow(mine, R.id.popu_info_edit_info_layout);
		UpdateUserInfoActivity edit = next(main, UpdateUserInfoActivity.class);
		View root = edit.getWindow().getDecorView();
		// The edit screen is prefilled from the logged-in user's data.
		assertEquals("1990-03-07", text(root, R.id.act_update_info_birthday_edt));
		type(root, R.id.act_update_info_mobile_edt, "");
		root.findViewById(R.id.act_update_info_submit_btn).performClick();
		waitToast("请填写您的手机号码");
		type(root, R.id.act_update_info_mobile_edt, "2391111222");
		root.findViewById(R.id.act_update_info_submit_btn).performClick();
		// A ten-digit number starting with 2 is refused as a wrong mobile number.
		waitToast("请填写正确的手机号码");

		type(root, R.id.act_update_info_mobile_edt, "13911112222");
		((RadioButton) root.findViewById(R.id.act_update_info_sex_female_rbtn)).setChecked(true);
		root.findViewById(R.id.act_update_info_submit_btn).performClick();
		// Saving refreshes the Mine tab, so the new mobile and sex appear there before the success
		// toast is checked.
		waitFor(() -> text(mine, R.id.frag_info_mobile_tv).equals("联系电话：13911112222"));
		assertEquals("性    别：女", text(mine, R.id.frag_info_sex_tv));
		waitToast("资料修改成功");
	}

	@Test
	public void logoutClearsLoginAndShowsLoginBox() throws Exception {
		View mine = mine(startLoggedIn());
		overflow(mine, R.id.popu_info_exit_layout);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.act_login_box_layout).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.act_info_box_layout).getVisibility());
		// Logout resets both the token and the username to "-1".
		assertEquals("-1", app().getToken());
		assertEquals("-1", app().getUsername());
	}
}
