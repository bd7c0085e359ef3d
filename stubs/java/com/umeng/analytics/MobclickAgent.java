/*
 * 替身（stub）：友盟统计 SDK 的 MobclickAgent。
 * 这里拿不到该 SDK 的这一版本，只保留应用调用的方法，全部不做任何事。
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void updateOnlineConfig(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
