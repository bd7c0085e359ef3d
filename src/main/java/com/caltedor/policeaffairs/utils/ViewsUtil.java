/*
 * Shows a short toast with the given text. It must be called on a thread with a Looper, normally
 * the main thread.
 */
package com.caltedor.policeaffairs.utils;

import android.content.Context;
import android.widget.Toast;

public class ViewsUtil {

	/** 短时间显示提示信息 */
	public static void toastMessageShowShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
