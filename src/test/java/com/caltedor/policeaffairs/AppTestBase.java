/*
 * Base class for the app's Robolectric tests: each test gets a fresh PoliceServer from the default
 * seed before it runs, and the server is stopped afterwards. The helpers drive the app only
 * through the main looper. waitFor pumps it until a condition holds, answerAfter uses the server's
 * lock to delay replies, drag sends a scripted touch gesture, and start, next and startLoggedIn
 * build activities. A logged-out app reports the token "-1", and startLoggedIn waits for that to
 * change.
 */
package com.caltedor.policeaffairs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.caltedor.policeaffairs.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.PoliceServer;

/** 每个测试都对着一个新启动的服务器替身（种子数据）运行 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static final String USER = "110101199003071233";
	protected static final String PWD = "123456";
	protected PoliceServer server;

	@Before
	public void startServer() throws Exception {
		server = PoliceServer.start(PoliceServer.DEFAULT_SEED);
		// 下拉指示器的动画在绘制时结束并回调刷新：用真实绘图的测试真实地绘制每一帧
		if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
			// Applies only to native-graphics tests; other tests keep Robolectric's default
			// handling of view animation and drawing.
			ShadowView.setUseRealViewAnimations(true);
			ShadowView.setUseRealDrawTraversals(true);
		}
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** 运行主线程的消息，直到条件成立（最多等 10 秒） */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		// The condition is checked before each pass, so one that already holds returns without
		// running the looper. After 10 s the test fails rather than hanging.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("等待超时");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** 替身逐个回答请求：拿住它做完 action，放开后再运行主线程一秒，其间的回答都在 action 之后才到 */
	protected void answerAfter(Runnable action) throws InterruptedException {
		// Holding the server's monitor while the action runs keeps any request it sends from being
		// answered until the lock is released.
		synchronized (server) {
			action.run();
		}
		long end = System.currentTimeMillis() + 1000;
		// A clock-only condition, so waitFor keeps processing the main looper for about one second
		// while the held replies arrive.
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** 在 view 上从 fromY 拖到 toY（下拉刷新的测试需用 @GraphicsMode(NATIVE)） */
	protected static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		// Five moves spaced 20 ms apart at evenly split heights: dragging from 400 to 100 gives
		// 340, 280, 220, 160 and 100, with x fixed at 100.
		for (int i = 1; i <= 5; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100,
					fromY + (toY - fromY) * i / 5, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
		// Advances the looper clock by one second so that the gesture's animations and the work
		// they post can finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	protected static PApplication app() {
		return PApplication.getApplication();
	}

	protected static MainActivity startMain() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** 保存过账号密码时，应用启动后自动登录 */
	protected static MainActivity startLoggedIn() throws InterruptedException {
		app().setUsernameAndPwd(USER, PWD);
		MainActivity main = startMain();
		waitFor(() -> !app().getToken().equals("-1"));
		return main;
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** 打开 from 刚启动的界面 */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
		Intent[] intent = new Intent[1];
		// The found Intent is kept in a one-element array because the lambda cannot assign a local
		// variable.
		waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(type.getName(), intent[0].getComponent().getClassName());
		return start(type, intent[0]);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/** 网页控件加载的网址，以及服务器在该网址上的页面 */
	protected static String[] loadedPage(ViewGroup ljWebView) throws Exception {
		// Child 0 is the WebView that LJWebView adds first. The URL is then fetched again directly
		// so the page can be read as UTF-8.
		String url = shadowOf((WebView) ljWebView.getChildAt(0)).getLastLoadedUrl();
		try (InputStream in = new URL(url).openStream()) {
			return new String[] { url, new String(in.readAllBytes(), StandardCharsets.UTF_8) };
		}
	}

	protected static void waitToast(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
