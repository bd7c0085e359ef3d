/*
 * Drives the payment flow end to end against the in-process police server. A logged-in home screen
 * opens the pay list, a tap on a row opens the pay dialog, and the pay button asks the server for
 * an order number. The activity then launches the UnionPay screen, and the test feeds that
 * screen's result back through Robolectric's `receiveResult`. The helpers must run in the order
 * `openPayList`, `tapItem`, `payAndGetUnionPay`, because each takes the previous one's activity or
 * dialog.
 */
package com.caltedor.policeaffairs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.caltedor.policeaffairs.activity.MainActivity;
import com.caltedor.policeaffairs.activity.PayCommonActivity;
import com.caltedor.policeaffairs.views.android.SwipeRefreshLayout;
import com.unionpay.uppay.PayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.PoliceServer;

public class PayTest extends AppTestBase {

	private static PayCommonActivity openPayList() throws Exception {
		MainActivity main = startLoggedIn();
		((GridView) main.findViewById(R.id.frag_home_grid)).performItemClick(null, 11, 11);
		return next(main, PayCommonActivity.class);
	}

	/** 点击第 position 项，返回弹出的支付对话框 */
	private static Dialog tapItem(PayCommonActivity pay, int position) {
		((ListView) pay.findViewById(R.id.act_pay_lv)).performItemClick(null, position, position);
		// This is the pay dialog only if the tap actually showed one, since `ShadowDialog` returns
		// whichever dialog was shown most recently.
		return ShadowDialog.getLatestDialog();
	}

	/** 点击支付，等服务器返回订单号后调起的银联控件 */
	private static ShadowActivity.IntentForResult payAndGetUnionPay(PayCommonActivity pay, Dialog dialog)
			throws Exception {
		dialog.findViewById(R.id.dlg_pay_btn).performClick();
		// A one-element array lets the lambda store the intent it found while still capturing an
		// effectively final variable.
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		// Each call removes one started intent from the queue, so polling goes on until the
		// UnionPay screen's intent turns up and skips any other activity started first.
		waitFor(() -> (started[0] = shadowOf(pay).getNextStartedActivityForResult()) != null
				&& started[0].intent.getComponent().getClassName().equals(PayActivity.class.getName()));
		// The server's order number is `yyyyMMddHHmmss` plus a four-digit counter, for example
		// "20261112140000" + "0001". Its refusal reasons are text, so an all-digit `tn` shows that
		// an order was created.
		assertTrue(started[0].intent.getStringExtra("tn").matches("\\d+"));
		return started[0];
	}

	@Test
	public void loggedOutPayItemGoesToMineTab() throws Exception {
		MainActivity main = startMain();
		((GridView) main.findViewById(R.id.frag_home_grid)).performItemClick(null, 11, 11);
		waitToast("请您先登录系统");
		// A logged-out tap must switch the pager to page 1 after the toast.
		waitFor(() -> main.mPager.getCurrentItem() == 1);
	}

	@Test
	public void payHandsOrderToUnionPayWhichAnswersUnpaid() throws Exception {
		PayCommonActivity pay = openPayList();
		assertEquals("付款", pay.getSupportActionBar().getTitle());
		assertEquals(3, ((ListView) pay.findViewById(R.id.act_pay_lv)).getAdapter().getCount());
		Dialog dialog = tapItem(pay, 0);
		assertEquals("银联在线支付(￥200.00)", ((RadioButton) dialog.findViewById(R.id.radio0)).getText().toString());
		assertEquals("银联手机支付(￥200.00)", ((RadioButton) dialog.findViewById(R.id.radio1)).getText().toString());
		((RadioButton) dialog.findViewById(R.id.radio1)).setChecked(true);
		ShadowActivity.IntentForResult unionPay = payAndGetUnionPay(pay, dialog);

		// 宿主的职责：运行银联控件，把它的结果交回
		PayActivity control = Robolectric.buildActivity(PayActivity.class, unionPay.intent).setup().get();
		shadowOf(pay).receiveResult(unionPay.intent, shadowOf(control).getResultCode(),
				shadowOf(control).getResultIntent());
		AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("支付失败！", shadowOf(result).getMessage().toString());
		// An unpaid result leaves the list unchanged at three rows.
		assertEquals(3, ((ListView) pay.findViewById(R.id.act_pay_lv)).getAdapter().getCount());
	}

	@Test
	public void paidResultRemovesTheItem() throws Exception {
		PayCommonActivity pay = openPayList();
		ShadowActivity.IntentForResult unionPay = payAndGetUnionPay(pay, tapItem(pay, 1));
		// 只有测试能把支付设为成功
		shadowOf(pay).receiveResult(unionPay.intent, android.app.Activity.RESULT_OK,
				new Intent().putExtra("pay_result", "success"));
		assertEquals("支付成功！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A successful payment removes the paid row: three rows become two.
		assertEquals(2, ((ListView) pay.findViewById(R.id.act_pay_lv)).getAdapter().getCount());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pullDownReloadsThePayList() throws Exception {
		PayCommonActivity pay = openPayList();
		// 服务器重启后旧的令牌失效，刷新得到空列表
		server.stop();
		server = PoliceServer.start(PoliceServer.DEFAULT_SEED);
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) pay.findViewById(R.id.act_pay_swipe_container);
		drag(swipe, 50, 450);
		// The drag starts the refresh, and the test waits for it to end before checking the list.
		waitFor(() -> !swipe.isRefreshing());
		assertEquals(0, ((ListView) pay.findViewById(R.id.act_pay_lv)).getAdapter().getCount());
		assertEquals("暂无支付款项", text(pay.getWindow().getDecorView(), R.id.act_pay_empty_tv));
	}

	@Test
	public void payDialogShowsOneOrNoPayTypes() throws Exception {
		PayCommonActivity pay = openPayList();
		Dialog one = tapItem(pay, 1);
		// Row 1 offers a single pay type, so only `radio1` is shown and `radio0` is hidden.
		assertEquals(View.GONE, one.findViewById(R.id.radio0).getVisibility());
		assertEquals("银联在线支付(￥120.00)", ((RadioButton) one.findViewById(R.id.radio1)).getText().toString());
		one.findViewById(R.id.dlg_cancel_btn).performClick();

		Dialog none = tapItem(pay, 2);
		assertEquals(View.GONE, none.findViewById(R.id.radioGroup1).getVisibility());
		// With no pay types, the request carries a type that matches no entry in the row's pay
		// list. `createOrder` then falls through to "该业务不支持所选的支付方式", which the app shows in an
		// alert.
		none.findViewById(R.id.dlg_pay_btn).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("该业务不支持所选的支付方式",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		Dialog two = tapItem(pay, 0);
		// The two-type row shows its radio group again after a row that hid it, so the hiding does
		// not carry over to later dialogs.
		assertEquals(View.VISIBLE, two.findViewById(R.id.radioGroup1).getVisibility());
	}
}
