/*
 * Shows one business item's web page. The id and name come from the launching intent's extras, the
 * name becomes the action bar title, and the page URL is built from the id and the application's
 * token. Links tapped in the page load in the same view, and the home arrow closes the screen.
 */
package com.caltedor.policeaffairs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.caltedor.policeaffairs.IConstacts;
import com.caltedor.policeaffairs.PApplication;
import com.caltedor.policeaffairs.R;
import com.caltedor.policeaffairs.views.custom.LJWebView;

/**
 * 业务详情：在WebView中加载业务办理页面
 */
public class BusinessDetailActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_detail);
		Intent intent = getIntent();
		// Gives -1 when the extra is missing, and -1 is still put into the URL.
		int bisId = intent.getIntExtra(BusinessCommonActivity.KEY_BIS_ID, -1);
		initActionBar(intent.getStringExtra(BusinessCommonActivity.KEY_BIS_NAME));

		LJWebView webView = (LJWebView) findViewById(R.id.act_business_detail_web);
		webView.setProgressStyle(LJWebView.Circle);
		webView.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation inside this web view
				// instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		// The id goes straight after URL_GET_BIS and is followed by "&token=", so that constant
		// has to end with the query parameter the id fills.
		webView.loadUrl(IConstacts.URL_GET_BIS + bisId + "&token=" + PApplication.getApplication().getToken());
	}

	private void initActionBar(String title) {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_actionbar));
		actionBar.setTitle(title);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
