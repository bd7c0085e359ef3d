/*
 * Displays the transaction-center page for one transaction in an LJWebView, with back, forward and
 * refresh controls. onCreate takes the transaction id from the Intent, combines it with the
 * application's token into the URL, and loads it. It then registers a receiver for "trans.action".
 * That receiver reloads the page with a fresh token by overwriting the shared url field. onDestroy
 * removes the receiver.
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

/**
 * 在WebView中加载事务中心页面
 */

public class TransactionExceptionActivity extends Activity {

    /**
     * The receiver writes each received action to the log under this tag.
     */
    private static final String TAG = "TransactionExceptionActivity";
    private TextView tvReload;
    private Button btnGoback,btnForword,btnRefresh;
    /**
     * A broadcast with this action makes the page load again with the current token.
     */
    public static final String BROADCAST_TRANSACTION_ACTION = "trans.action";//广播Action
    private DataReceiver dataReceiver;
    /**
     * Taken from the Intent in onCreate and reused by the receiver when it rebuilds the URL.
     */
    private int transId; //事务ID

    private String url;
    /**
     * Assigned only in initViews, so nothing may use it before initViews has run.
     */
    private LJWebView mLJWebView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, because requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_all_transaction);

        // Falls back to -1 when the Intent has no "transId" extra, so the URL ends with tranid=-1.
        transId = getIntent().getIntExtra("transId", -1);
        // The placeholder token '' lets a page still load when no usable token is found below.
        url = "http://www.transcenter.example:6800/BisAction/TranCenter" + "?token=''&tranid=" + transId;

        // Must precede loadUrl, because mLJWebView is only set inside initViews.
        initViews();

        String token = PApplication.getApplication().getToken();

        // The placeholder is replaced only when the token is not "-1". For example, token abc and
        // transId 3 produce ...TranCenter?token=abc&tranid=3.
        if (!token.equals("-1")) {
            url = "http://www.transcenter.example:6800/BisAction/TranCenter" + "?token=" + token + "&tranid=" + transId;
        }

        mLJWebView.loadUrl(url);

        //注册广播
        dataReceiver = new DataReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_TRANSACTION_ACTION);
        //注册接收器
        this.registerReceiver(dataReceiver, intentFilter);
    }

    /*初始化*/
    private void initViews() {

        // The three buttons share one listener that switches on the view id.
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
        // Keeps every clicked link in this WebView by loading it here and returning true, which
        // marks the navigation as handled.
        mLJWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i("Trans","onPageFinished");
            }
        });
    }

    /**
     * Matches the registerReceiver call in onCreate, so the receiver is removed together with the
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //解注册广播接收器
        this.unregisterReceiver(dataReceiver);
    }

    /**
     * 处理点击事件
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        // This field is initialised when the activity is constructed, before onCreate, so it is
        // non-null when initViews attaches it.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.act_all_transaction_go_back_btn:
                    // Moves within the WebView's history. When no page is left in that direction,
                    // a short toast is shown.
                    if (mLJWebView.canGoBack()) {
                        mLJWebView.goBack();
                    } else {
                        ViewsUtil.toastMessageShowShort(TransactionExceptionActivity.this, "已经是第一页");
                    }
                    break;
                case R.id.act_all_transaction_forward_btn:
                    if (mLJWebView.canGoForward()) {
                        mLJWebView.goForward();
                    } else {
                        ViewsUtil.toastMessageShowShort(TransactionExceptionActivity.this, "已经是最后一页");
                    }
                    break;
                case R.id.act_all_transaction_refresh_btn:
                    mLJWebView.reload();
                    break;
                case R.id.act_all_transaction_tv:
                    tvReload.setVisibility(View.GONE);
                    mLJWebView.setVisibility(View.VISIBLE);
                    mLJWebView.reload();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 接收广播类
     */
    private class DataReceiver extends BroadcastReceiver {

        /**
         * With no handler given at registration, it runs on the main thread and can update the
         * WebView.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, action);

            if (action.equals(BROADCAST_TRANSACTION_ACTION)) {
                String token = PApplication.getApplication().getToken();

                // A token of "-1" leaves the shown page unchanged. Any other token rebuilds the
                // URL and loads it.
                if (!token.equals("-1")) {
                    url = "http://www.transcenter.example:6800/BisAction/TranCenter" + "?token=" + token + "&tranid=" + transId;
                    mLJWebView.loadUrl(url);
                }
            }
        }
    }
}
