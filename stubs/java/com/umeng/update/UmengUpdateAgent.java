/*
 * 替身（stub）：友盟自动更新 SDK 的 UmengUpdateAgent。
 * 这里拿不到该 SDK，只保留应用调用的方法，全部不做任何事（不检查更新）。
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void setUpdateCheckConfig(boolean check) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	/**
	 * Umeng's real agent checks its service for a newer app version and can offer an upgrade; this
	 * one does nothing.
	 */
	public static void update(Context context) {
	}
}
