/*
 * Gives fragments shared helpers: HTTP GET and POST calls passed to HttpUtils with the host
 * activity and a Handler for the reply, short toasts, and one lazily created progress dialog that
 * showDialog creates and hideDialog dismisses and drops.
 */
package com.caltedor.policeaffairs;

import android.app.Dialog;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.caltedor.policeaffairs.http.RequestParams;
import com.caltedor.policeaffairs.utils.HttpUtils;
import com.caltedor.policeaffairs.utils.ViewsUtil;
import com.caltedor.policeaffairs.views.custom.DialogCommon;

public class BaseFragment extends Fragment {
	/**
	 * Null until showDialog runs, and null again after each hideDialog; while it is set, later
	 * showDialog calls reuse it and ignore their tips text.
	 */
	private Dialog dialog;

	/** Post -- 加载显示数据，请求不需要传递参数 */
	protected void httpPost(String url, Handler handler) {
		HttpUtils.httpPost(getActivity(), url, handler);
	}

	/** Post -- 加载显示数据，请求需要传递参数 */
	protected void httpPost(String url, RequestParams params, Handler handler) {
		HttpUtils.httpPost(getActivity(), url, params, handler);
	}

	/** Get -- 加载获取数据，请求不需要传递参数 */
	protected void httpGet(String url, Handler handler) {
		HttpUtils.httpGet(getActivity(), url, handler);
	}

	/** Get -- 加载获取数据，请求需要传递参数 */
	protected void httpGet(String url, RequestParams params, Handler handler) {
		HttpUtils.httpGet(getActivity(), url, params, handler);
	}

	/** 短时间ToastMessage显示 */
	protected void toastShowMsg(String tips) {
		ViewsUtil.toastMessageShowShort(getActivity(), tips);
	}

	/** 把进度条显示在界面上 */
	protected void showDialog(String tips) {
		if (dialog == null) {
			dialog = new DialogCommon(getActivity(), R.style.CommonDialog, tips);
		}
		// A failure inside show is swallowed, so the caller carries on without the dialog.
		try {
			dialog.show();
		} catch (Exception e) {
		}
	}

	/** 把进度条从界面删除 */
	protected void hideDialog() {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
		}
		dialog = null;
	}
}
