/*
 * Checks how HttpUtils reports to a Handler. Success gives what 1 with the response bytes under
 * HttpUtils.RESULT. A stopped server, an error status or no active network each give what 0.
 */
package com.caltedor.policeaffairs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.caltedor.policeaffairs.http.RequestParams;
import com.caltedor.policeaffairs.utils.HttpUtils;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

public class HttpUtilsTest extends AppTestBase {
	private Message answer;
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Copies the message because the looper recycles the original once handleMessage
			// returns.
			answer = Message.obtain(msg);
		}
	};

	@Test
	public void getAppendsParamsToUrlQuery() throws Exception {
		RequestParams params = new RequestParams();
		params.put("code", "440304198511204567");
		// The URL already has a query, so the test checks that the params are added to it and that
		// the request still succeeds.
		HttpUtils.httpGet(app(), IConstacts.Register.URL_VERIFY_ID_CARD + "?x=1", params, handler);
		waitFor(() -> answer != null);
		assertEquals(1, answer.what);
		assertEquals("[{\"result\":\"1\",\"mark\":\"身份证号可以使用\"}]",
				new String(answer.getData().getByteArray(HttpUtils.RESULT), StandardCharsets.UTF_8));
	}

	@Test
	public void failedRequestAnswersZero() throws Exception {
		server.stop();
		HttpUtils.httpPost(app(), IConstacts.URL_MORE, handler);
		waitFor(() -> answer != null);
		assertEquals(0, answer.what);
	}

	@Test
	public void errorStatusAnswersZero() throws Exception {
		HttpUtils.httpPost(app(), IConstacts.Login.URL_GET_USERINFO, new RequestParams(), handler);
		waitFor(() -> answer != null);
		assertEquals(0, answer.what);
	}

	@Test
	public void noNetworkAnswersZero() throws Exception {
		ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(null);
		HttpUtils.httpGet(app(), IConstacts.URL_MORE, handler);
		// A single idle is enough: the test expects the zero answer without any server round trip
		// when no network is active.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, answer.what);
	}
}
