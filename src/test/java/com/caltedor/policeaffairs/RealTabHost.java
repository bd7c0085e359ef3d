package com.caltedor.policeaffairs;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric 默认用一个假的 TabHost（不建标签视图，切换时总是回调）；这两个空的影子类
 * 取代它，让应用运行真实的 TabHost 和 TabSpec（在 robolectric.properties 中登记）。
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
