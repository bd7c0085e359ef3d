/*
 * Wraps a Dialog built from a given layout and style. showDialog closes any dialog this instance
 * showed before, builds a new one, shows it, and then lets the caller's ICustomDialog fill in the
 * window. Key presses on the dialog go to the same callback. Only the latest dialog is held, so
 * dissmiss closes just that one.
 */
package com.caltedor.policeaffairs.views.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.Window;

/**
 * 指定布局和样式的对话框：每次显示都是新的窗口，其中的控件由调用者通过 ICustomDialog 初始化
 */
public class CustomDialog {
	private final int layout;
	private final int style;
	private final Context context;
	private final boolean cancelable;
	private final boolean canceledOnTouchOutside;
	private Dialog dialog;

	public interface ICustomDialog {
		/** 对话框显示后，初始化窗口中的控件 */
		void showWindowDetail(Window window);

		/** 对话框中的按键 */
		void onKeyDown(int keyCode, KeyEvent event);
	}

	public CustomDialog(int layout, int style, Context context, boolean cancelable,
			boolean canceledOnTouchOutside) {
		this.layout = layout;
		this.style = style;
		this.context = context;
		this.cancelable = cancelable;
		this.canceledOnTouchOutside = canceledOnTouchOutside;
	}

	public void showDialog(final ICustomDialog iCustomDialog) {
		// Closing the previous dialog first keeps at most one open per instance.
		dissmiss();
		dialog = new Dialog(context, style);
		dialog.setContentView(layout);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					iCustomDialog.onKeyDown(keyCode, event);
				}
				// Returning false lets the dialog still handle the key, so Back still cancels it
				// when cancelable is true.
				return false;
			}
		});
		dialog.show();
		// Called after show, so the content view exists when the caller looks up its controls.
		iCustomDialog.showWindowDetail(dialog.getWindow());
	}

	public void dissmiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
