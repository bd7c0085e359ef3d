/*
 * A plain EditText subclass with only the two-argument constructor used when inflating from XML
 * layouts.
 */
package com.caltedor.policeaffairs.views.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 布局中使用的输入框
 */
public class CustomEditText extends EditText {

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
