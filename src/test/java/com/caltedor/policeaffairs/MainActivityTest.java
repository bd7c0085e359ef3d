package com.caltedor.policeaffairs;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import com.caltedor.policeaffairs.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startShowsFiveTabs() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabWidget tabs = main.findViewById(android.R.id.tabs);
		assertEquals(5, tabs.getTabCount());
		String[] titles = { "首页", "我的", "事务中心", "查询中心", "更多" };
		for (int i = 0; i < 5; i++) {
			assertEquals(titles[i], ((TextView) ((ViewGroup) tabs.getChildTabViewAt(i)).getChildAt(1)).getText());
		}
	}
}
