/*
 * 替身（stub）：银联手机支付控件的 UPPayAssistEx。
 * 支付服务在这里无法接入，这个替身只把订单号交给支付界面 PayActivity（同为替身），
 * 由它按真实控件的方式返回结果。
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
	/** 支付界面返回结果所用的请求码 */
	public static final int REQUEST_CODE_PAY = 10;

	/**
	 * 调起支付控件
	 *
	 * @param payActivity 支付控件的界面
	 * @param tn 交易流水号（订单号）
	 * @param mode "00" 正式环境，"01" 测试环境
	 */
	public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
			String tn, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUEST_CODE_PAY);
	}
}
