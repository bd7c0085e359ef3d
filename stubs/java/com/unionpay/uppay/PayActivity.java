/*
 * 替身（stub）：银联手机支付控件的支付界面。
 * 这里接不到银联，任何订单都不会付款成功：它总是返回 pay_result = "fail"（未支付）并关闭。
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("pay_result", "fail");
		// The real UnionPay screen waits for the user and can also answer "success" or "cancel";
		// here the answer is always "fail".
		setResult(RESULT_OK, data);
		finish();
	}
}
