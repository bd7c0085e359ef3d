/*
 * A wrap-content popup that shows an inflated layout. getView exposes that layout so callers can
 * find and wire up its controls.
 */
package com.caltedor.policeaffairs.views.custom;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 指定布局的弹出窗口，点击外部时关闭
 */
public class CustomPopupWindow extends PopupWindow {
	private View view;

	public CustomPopupWindow(Context context, int layout) {
		super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		view = LayoutInflater.from(context).inflate(layout, null);
		setContentView(view);
		setFocusable(true);
		setOutsideTouchable(true);
		// A transparent background drawable is set so that touches outside the popup can dismiss
		// it.
		setBackgroundDrawable(new ColorDrawable(0));
	}

	public View getView() {
		return view;
	}
}
