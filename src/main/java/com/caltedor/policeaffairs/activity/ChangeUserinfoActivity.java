/*
 * Activity whose onCreate only calls the superclass and sets no layout.
 */
package com.caltedor.policeaffairs.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

public class ChangeUserinfoActivity extends ActionBarActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
