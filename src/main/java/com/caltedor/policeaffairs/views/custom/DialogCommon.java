/*
 * A modal dialog built from the dialog_common layout that shows the tips string given to its
 * constructor.
 */
package com.caltedor.policeaffairs.views.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.caltedor.policeaffairs.R;

/**
 * 加载中的进度对话框：转圈 + 提示信息
 */
public class DialogCommon extends Dialog {
	private String tips;

	public DialogCommon(Context context, int theme, String tips) {
		super(context, theme);
		this.tips = tips;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_common);
		// Taps outside the dialog window leave it open.
		setCanceledOnTouchOutside(false);
		((TextView) findViewById(R.id.dlg_common_tips_tv)).setText(tips);
	}
}
