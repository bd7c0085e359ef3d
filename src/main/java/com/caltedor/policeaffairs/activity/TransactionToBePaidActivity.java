/*
 * Displays a single transaction's TranCenter page in an LJWebView, using the transId intent extra
 * and the token from PApplication. onCreate builds the URL, calls initViews to wire the controls
 * and configure the WebView, loads the page and then registers a DataReceiver for "trans.action".
 * On that broadcast the receiver refreshes the url field with the current token and loads it
 * again. The receiver shares url and transId with onCreate and stays registered until onDestroy.
 */
package com.caltedor.policeaffairs.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.caltedor.policeaffairs.PApplication;
import com.caltedor.policeaffairs.R;
import com.caltedor.policeaffairs.utils.ViewsUtil;
import com.caltedor.policeaffairs.views.custom.LJWebView;

public class TransactionToBePaidActivity extends Activity {

	private String url;
	private int transId;
	private Button btnGoback, btnForword, btnRefresh;
	private static final String TAG = "TransactionToBePaidActivity";
	private DataReceiver dataReceiver;
	private TextView tvReload;

	private LJWebView mLJWebView = null;
	public static final String BROADCAST_TRANSACTION_ACTION = "trans.action";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_all_transaction);
		// An absent "transId" extra falls back to -1, which is placed in the query as tranid=-1.
		transId = this.getIntent().getIntExtra("transId", -1);
		
		// This token='' form survives only when getToken reports "-1".
		url = "http://www.service-host.example:6800/BisAction/TranCenter?token=''" 
		+ "&tranid="
		+ transId;
		
		// Must precede loadUrl below, since mLJWebView is assigned inside initViews.
		this.initViews();
		String token = PApplication.getApplication().getToken();
		// A real token replaces the fallback: token "t1" and transId 15 give
		// ...TranCenter?token=t1&tranid=15.
		if(!token.equals("-1")){
			url = "http://www.service-host.example:6800/BisAction/TranCenter?token=" + token 
					+ "&tranid="
					+ transId;
		}
		mLJWebView.loadUrl(url);
		dataReceiver = new DataReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BROADCAST_TRANSACTION_ACTION);
		// Lives until onDestroy unregisters it, so broadcasts are only handled while this activity
		// exists.
		registerReceiver(dataReceiver, filter);

	}

	

	private void initViews() {
		btnGoback = (Button) findViewById(R.id.act_all_transaction_go_back_btn);
		btnForword = (Button) findViewById(R.id.act_all_transaction_forward_btn);
		btnRefresh = (Button) findViewById(R.id.act_all_transaction_refresh_btn);
		btnRefresh.setOnClickListener(onClickListener);
		btnGoback.setOnClickListener(onClickListener);
		btnForword.setOnClickListener(onClickListener);

		tvReload = (TextView) findViewById(R.id.act_all_transaction_tv);
		tvReload.setOnClickListener(onClickListener);

		mLJWebView = (LJWebView) findViewById(R.id.act_all_transaction_web);
		mLJWebView.setProgressStyle(LJWebView.Circle);
		mLJWebView.setBarHeight(8);
		mLJWebView.setClickable(true);
		mLJWebView.setUseWideViewPort(true);
		mLJWebView.setSupportZoom(false);
		mLJWebView.setBuiltInZoomControls(false);
		mLJWebView.setJavaScriptEnabled(true);
		mLJWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// keep navigation inside this WebView
				view.loadUrl(url);

				// Returning true reports the URL as handled here, so the WebView's default
				// handling does not also run after the loadUrl above.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.i("Trans", "onPageFinished");
			}

		});
	}

	/**
	 * Built during construction as a field initializer, so it is ready before initViews attaches
	 * it to the four views.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.act_all_transaction_go_back_btn:
				if (mLJWebView.canGoBack()) {
					mLJWebView.goBack();
				} else {
					// At the first page of the history, a short toast replaces the back
					// navigation.
					ViewsUtil.toastMessageShowShort(TransactionToBePaidActivity.this, "已经是第一页");
				}

				break;
			case R.id.act_all_transaction_forward_btn:
				if (mLJWebView.canGoForward()) {
					mLJWebView.goForward();
				} else {
					ViewsUtil.toastMessageShowShort(TransactionToBePaidActivity.this, "已经是最后一页");
				}

				break;
			case R.id.act_all_transaction_refresh_btn:
				mLJWebView.reload();
				break;
			case R.id.act_all_transaction_tv:
				// Hides the reload text, shows the WebView again and reloads the current page.
				tvReload.setVisibility(View.GONE);
				mLJWebView.setVisibility(View.VISIBLE);
				mLJWebView.reload();
				break;
			}

		}
	};

	// reloads the page with the current token when a transaction broadcast arrives
	private class DataReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i(TAG, action);
			// As in onCreate, a "-1" token skips the rebuild, so url and the page stay as they
			// were.
			if (action.equals(BROADCAST_TRANSACTION_ACTION)){
				String token = PApplication.getApplication().getToken();
				if(!token.equals("-1")){
					url="http://www.service-host.example:6800/BisAction/TranCenter?token=" + token 
							+ "&tranid="
							+ transId;
					mLJWebView.loadUrl(url);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration from onCreate; calling this for an unregistered receiver throws
		// IllegalArgumentException.
		unregisterReceiver(dataReceiver);
	}

}
