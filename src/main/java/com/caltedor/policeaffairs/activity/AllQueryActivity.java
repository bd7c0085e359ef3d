/*
 * Shows the server query-center page for the query id passed in the launching intent, inside an
 * LJWebView with back, forward and refresh buttons. The page URL carries the stored token when one
 * exists, otherwise the literal token=''. A receiver registered in onCreate and unregistered in
 * onDestroy reloads the page with the token once BROADCAST_QUERY_ACTION arrives and a token has
 * been saved.
 */
package com.caltedor.policeaffairs.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.caltedor.policeaffairs.IConstacts;
import com.caltedor.policeaffairs.PApplication;
import com.caltedor.policeaffairs.R;
import com.caltedor.policeaffairs.utils.ViewsUtil;
import com.caltedor.policeaffairs.views.custom.LJWebView;

public class AllQueryActivity extends Activity {

	private LJWebView mLJWebView = null;
	
	private Button btnGoback, btnForword, btnRefresh;

	private String url;

	private int queryId;

	private TextView tvReload;

	public static final String QUERY_ID = "queryId";

	public static final String BROADCAST_QUERY_ACTION = "query.action";
	
	private DataReceiver dataReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 隐藏顶部标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// requestWindowFeature above has to come before this call; Android throws if a window
		// feature is requested after content is set.
		setContentView(R.layout.activity_all_query);

		// 获得intent
		Intent intent = getIntent();
		// A missing extra gives -1, which is still sent, as in ...&queryid=-1.
		queryId = intent.getIntExtra(QUERY_ID, -1);
		// 第一次 没有登录的url
		url = IConstacts.GetWebInfo.QUERY_CENTER_URL + "?token=''&queryid="
				+ queryId;

		// Views must be bound here before mLJWebView is used below.
		initViews();
		
		// 已经登录的url
		String token = PApplication.getApplication().getToken();
		// With token "abc" and queryId 3 the URL becomes QUERY_CENTER_URL?token=abc&queryid=3;
		// with the default "-1" the anonymous URL built above is kept.
		if (!token.equals(PApplication.getApplication().PREF_DEFAULT)) {
			// 已经有token
			url = IConstacts.GetWebInfo.QUERY_CENTER_URL + "?token=" + token
					+ "&queryid=" + queryId;
		} 
		mLJWebView.loadUrl(url);
		mLJWebView.requestFocus(View.FOCUS_DOWN);	
		
		// 注册广播
		dataReceiver = new DataReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BROADCAST_QUERY_ACTION);
		registerReceiver(dataReceiver, intentFilter);
	}
	
	private class DataReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BROADCAST_QUERY_ACTION)) {
				// 已经登录的url
				String token = PApplication.getApplication().getToken();
				// Only a saved token triggers a reload; a broadcast that arrives while the token
				// is still "-1" leaves the current page as it is.
				if (!token.equals(PApplication.getApplication().PREF_DEFAULT)) {
					// 已经有token
					url = IConstacts.GetWebInfo.QUERY_CENTER_URL + "?token=" + token
							+ "&queryid=" + queryId;
					mLJWebView.loadUrl(url);
				}
			}
		}
		
	}

	/** 初始化组件 */
	private void initViews() {
		
		btnGoback = (Button) findViewById(R.id.act_all_query_go_back_btn);
		btnForword = (Button) findViewById(R.id.act_all_query_forward_btn);
		btnRefresh = (Button) findViewById(R.id.act_all_query_refresh_btn);
		
		btnRefresh.setOnClickListener(onClickListener);
		btnGoback.setOnClickListener(onClickListener);
		btnForword.setOnClickListener(onClickListener);
		
		tvReload = (TextView) findViewById(R.id.act_all_query_tv);
		tvReload.setOnClickListener(onClickListener);
		
		mLJWebView = (LJWebView) findViewById(R.id.act_all_query_web);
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
				// Loading the link in this same view and returning true keeps navigation inside
				// the activity instead of handing it to another app, and lets the back and forward
				// buttons walk that history.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
	}

	/**
	 * 监听按钮事件 <br>
	 * 需要自己判断是否可以前进，后退，刷新。
	 */
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.act_all_query_go_back_btn:
				// When there is no history, a short toast tells the user this is already the first
				// page instead of doing nothing; the forward button does the same at the last
				// page.
				if (mLJWebView.canGoBack()) {
					mLJWebView.goBack();
				} else {
					ViewsUtil.toastMessageShowShort(AllQueryActivity.this,
							"已经是第一页");
				}
				break;
			case R.id.act_all_query_forward_btn:
				if (mLJWebView.canGoForward()) {
					mLJWebView.goForward();
				} else {
					ViewsUtil.toastMessageShowShort(AllQueryActivity.this,
							"已经是最后一页");
				}
				break;
			case R.id.act_all_query_refresh_btn:
				mLJWebView.reload();
				break;
			case R.id.act_all_query_tv:
				// Hides the reload text and shows the web view again before reloading the current
				// page.
				tvReload.setVisibility(View.GONE);
				mLJWebView.setVisibility(View.VISIBLE);
				
				mLJWebView.reload();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// 注销广播
		unregisterReceiver(dataReceiver);
	}
}
