/*
 * Walks the registration screen through each of its local checks and server checks, then confirms
 * that a successful registration logs the new account in. The server is stopped partway through to
 * show that a failed SMS request gives the button back. A second test checks that the SMS
 * countdown carries on when the screen is destroyed and opened again.
 */
package com.caltedor.policeaffairs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.caltedor.policeaffairs.activity.MainActivity;
import com.caltedor.policeaffairs.activity.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.PoliceServer;

public class RegisterTest extends AppTestBase {
	/**
	 * An 18-digit ID that the server accepts as new. Its characters at indices 6 to 13 give the
	 * birth date 1985-11-20, and the digit at index 16 is 6, which is even, so the server records
	 * "女".
	 */
	private static final String NEW_ID = "440304198511204567";

	/** 获取短信验证码，返回提示中的验证码 */
	private static String smsCode(View root, String mobile) throws Exception {
		type(root, R.id.act_register_mobile_edt, mobile);
		root.findViewById(R.id.act_register_get_sms_btn).performClick();
		// The server's message reads "验证码" + code + "已发送到" + mobile, so the test waits for the
		// toast that ends with this number.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("已发送到" + mobile));
		// The leading non-digits are skipped and the first six digits are kept. For example,
		// "验证码012345已发送到13911112222" gives "012345".
		return ShadowToast.getTextOfLatestToast().replaceAll("\\D*(\\d{6}).*", "$1");
	}

	private static void submit(View root) {
		root.findViewById(R.id.act_register_submit_btn).performClick();
	}

	@Test
	public void registerChecksThenRegistersAndLogsIn() throws Exception {
		MainActivity main = startMain();
		main.mFragments.get(1).getView().findViewById(R.id.act_info_register_btn).performClick();
		RegisterActivity register = next(main, RegisterActivity.class);
		View root = register.getWindow().getDecorView();

		root.findViewById(R.id.act_register_get_sms_btn).performClick();
		waitToast("请输入您的手机号码");
		// Ten digits is one short of a mobile number, so this input must fail the format check.
		type(root, R.id.act_register_mobile_edt, "1391111222");
		root.findViewById(R.id.act_register_get_sms_btn).performClick();
		waitToast("请输入正确手机号码");
		// 请求失败后可以再次获取
		server.stop();
		type(root, R.id.act_register_mobile_edt, "13911112222");
		root.findViewById(R.id.act_register_get_sms_btn).performClick();
		// With the server down the request fails, and the button must become clickable again so
		// the user can retry.
		waitFor(() -> root.findViewById(R.id.act_register_get_sms_btn).isClickable());
		server = PoliceServer.start(PoliceServer.DEFAULT_SEED);
		String code = smsCode(root, "13911112222");

		// 身份证号自动填出生日期和性别，QQ 自动填邮箱
		type(root, R.id.act_register_id_card_edt, NEW_ID);
		assertEquals("1985-11-20", text(root, R.id.act_register_birthday_edt));
		assertTrue(((RadioButton) root.findViewById(R.id.act_register_sex_female_rbtn)).isChecked());
		// Typing a QQ number fills the email field with that number plus "@qq.com".
		type(root, R.id.act_register_qq_edt, "20002");
		assertEquals("20002@qq.com", text(root, R.id.act_register_email_edt));
		root.findViewById(R.id.act_register_birthday_edt).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// `DatePicker` months count from 0, so 10 means November and the field should read
		// 1985-11-21.
		picker.updateDate(1985, 10, 21);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper delivers the date callback before the field is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1985-11-21", text(root, R.id.act_register_birthday_edt));

		submit(root);
		waitToast("请输入您身份证上的名字");
		type(root, R.id.act_register_name_edt, "李红");
		type(root, R.id.act_register_pwd_edt, "pass1234");
		type(root, R.id.act_register_repwd_edt, "pass123");
		type(root, R.id.act_register_sms_edt, code);
		submit(root);
		waitToast("两次输入的密码不相同");
		type(root, R.id.act_register_repwd_edt, "pass1234");
		// This picks a code that cannot equal the real one: "111111" when the real code is
		// "000000", otherwise "000000".
		type(root, R.id.act_register_sms_edt, "000000".equals(code) ? "111111" : "000000");
		submit(root);
		waitToast("您输入的短信验证码不正确，请仔细检查字母大小写是否正确");
		type(root, R.id.act_register_sms_edt, code);
		// `USER` is an account that already exists, so the server reports it as registered.
		type(root, R.id.act_register_id_card_edt, USER);
		submit(root);
		waitToast("该身份证号已注册");

		type(root, R.id.act_register_id_card_edt, NEW_ID);
		submit(root);
		waitFor(register::isFinishing);
		// 注册后用新账号自动登录
		waitFor(() -> !app().getToken().equals("-1"));
		assertEquals(NEW_ID, app().getUsername());
	}

	@Test
	public void smsCountdownIsKeptAcrossLeaving() throws Exception {
		ActivityController<RegisterActivity> first = Robolectric.buildActivity(RegisterActivity.class).setup();
		smsCode(first.get().getWindow().getDecorView(), "13911112222");
		// Moving the clock on three seconds before destroying the screen means a fresh screen must
		// show 50 to 59 seconds left. A countdown that restarted or was lost would not match.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		first.pause().stop().destroy();

		RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Button button = (Button) again.findViewById(R.id.act_register_get_sms_btn);
		assertTrue(button.getText().toString(), button.getText().toString().matches("5\\d秒后重新获取"));
	}
}
