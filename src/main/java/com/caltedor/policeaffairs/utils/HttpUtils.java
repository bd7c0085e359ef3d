/*
 * Runs HTTP GET and POST requests, each on a new thread, and reports the outcome to the caller's
 * Handler. The public methods all lead into request: GET appends the encoded parameters to the
 * URL, and POST sends them as a form body. request first checks connectivity. It then reads the
 * whole response into a byte array on HTTP 200 and sends a single message: what 1 with the bytes,
 * or what 0 otherwise.
 */
package com.caltedor.policeaffairs.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.caltedor.policeaffairs.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络请求：在子线程中请求，结果交给handler <br>
 * what 1：成功，返回内容的字节在 data 的 RESULT 下；what 0：没有网络或请求失败
 */
public class HttpUtils {
	public static final String RESULT = "result";

	public static void httpPost(Context context, String url, Handler handler) {
		httpPost(context, url, null, handler);
	}

	public static void httpPost(Context context, String url, RequestParams params, Handler handler) {
		// Without params the body is null, so the POST goes out with no body and no Content-Type
		// header.
		request(context, url, "POST", params == null ? null : params.getParamString(), handler);
	}

	public static void httpGet(Context context, String url, Handler handler) {
		httpGet(context, url, null, handler);
	}

	public static void httpGet(Context context, String url, RequestParams params, Handler handler) {
		if (params != null) {
			url = url + (url.contains("?") ? "&" : "?") + params.getParamString();
		}
		request(context, url, "GET", null, handler);
	}

	/** 是否有可用的网络连接 */
	public static boolean isNetworkConnection(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager counts as no network. getActiveNetworkInfo needs the
		// ACCESS_NETWORK_STATE permission.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private static void request(Context context, final String url, final String method, final String body,
			final Handler handler) {
		if (!isNetworkConnection(context)) {
			// Runs on the calling thread before any worker starts, so the handler gets what 0
			// without any connection attempt.
			handler.sendEmptyMessage(0);
			return;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Starts as what 0, so any non-200 status or exception falls through to a failure
				// message.
				Message msg = handler.obtainMessage(0);
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					// Allows 10 s to connect and 15 s between reads. A timeout throws and ends as
					// what 0.
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(15000);
					conn.setRequestMethod(method);
					if (body != null) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						out.write(body.getBytes("UTF-8"));
						out.close();
					}
					// Only 200 counts as success; other 2xx codes such as 204 are reported as
					// failures.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						byte[] buffer = new byte[4096];
						int len;
						while ((len = in.read(buffer)) != -1) {
							bytes.write(buffer, 0, len);
						}
						in.close();
						Bundle data = new Bundle();
						data.putByteArray(RESULT, bytes.toByteArray());
						msg.what = 1;
						msg.setData(data);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				// Sent after disconnect whether or not the request succeeded. The handler's Looper
				// decides which thread handles the result.
				msg.sendToTarget();
			}
		}).start();
	}
}
