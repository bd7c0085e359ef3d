/*
 * Runs the app inside Robolectric with native graphics against a PoliceServer from the default
 * seed. It performs the host-side steps in order: it builds MainActivity, then starts the
 * CoreService the activity asked for, then pumps the main looper before reading the screen. The
 * server is stopped in finally, so it is released even if drawing or writing the PNG throws.
 */
package com.caltedor.policeaffairs;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import com.caltedor.policeaffairs.activity.MainActivity;
import com.caltedor.policeaffairs.service.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import stubserver.PoliceServer;

/**
 * 启动示例（不在普通测试中运行）：这里应用的宿主是 Robolectric。它启动服务器替身，按清单创建 PApplication
 * 和 MainActivity，像系统一样运行应用启动的服务，运行主线程，打印首页显示的内容，并把窗口存为 target/start.png。
 * 运行：mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		PoliceServer server = PoliceServer.start(PoliceServer.DEFAULT_SEED);
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			// 宿主的职责：创建并启动应用请求启动的服务
			Robolectric.buildService(CoreService.class, shadowOf(activity).getNextStartedService()).create()
					.startCommand(0, 1);
			// 运行主线程，直到轮播新闻到达（最多 10 秒），再运行一秒让图片显示
			LinearLayout dots = activity.findViewById(R.id.vb);
			// Waits on the dots row because it gains children only once banner news has been
			// loaded; on timeout the loop just ends and the printout shows whatever is there.
			long end = System.currentTimeMillis() + 10000;
			while (dots.getChildCount() == 0 && System.currentTimeMillis() < end) {
				runMainLooper();
			}
			// Fifty passes, each an idle plus a 20 ms sleep, take about one second.
			for (int i = 0; i < 50; i++) {
				runMainLooper();
			}
			System.out.println(describe(activity));

			View window = activity.getWindow().getDecorView();
			// The bitmap takes the decor view's current size, which setup has already laid out.
			Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
			window.draw(new Canvas(bitmap));
			try (OutputStream png = new FileOutputStream("target/start.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
			}
			System.out.println("窗口已存为 target/start.png");
		} finally {
			server.stop();
		}
	}

	private static void runMainLooper() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(20);
	}

	/** 首页显示的标签、功能格和轮播新闻 */
	private static String describe(MainActivity activity) {
		TabWidget tabs = activity.findViewById(android.R.id.tabs);
		StringBuilder out = new StringBuilder("标签：");
		for (int i = 0; i < tabs.getTabCount(); i++) {
			// The child at index 1 of each tab view is read as that tab's title TextView.
			out.append(((TextView) ((ViewGroup) tabs.getChildTabViewAt(i)).getChildAt(1)).getText()).append(' ');
		}
		GridView grid = activity.findViewById(R.id.frag_home_grid);
		out.append("\n首页：");
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Grid items are printed with their own toString.
			out.append(grid.getAdapter().getItem(i)).append(' ');
		}
		ViewGroup banner = activity.findViewById(R.id.viewpage_scroll);
		out.append("\n轮播新闻（共").append(((LinearLayout) activity.findViewById(R.id.vb)).getChildCount())
				.append("条）：");
		for (int i = 0; i < banner.getChildCount(); i++) {
			// Only pages the pager currently holds as children are listed, while the count comes
			// from the dots row, so the two can differ.
			out.append(((TextView) banner.getChildAt(i).findViewById(R.id.frag_home_news_tv)).getText()).append(" / ");
		}
		return out.toString();
	}
}
