/*
 * A FrameLayout holding a WebView that fills it, with one ProgressBar laid over it to track page
 * loading. The chrome client feeds load progress from 0 to 100 into the bar and hides it at 100,
 * and loadUrl shows it before loading starts. Changing the style or the bar height rebuilds the
 * bar. The remaining methods pass straight through to the WebView or its settings.
 */
package com.caltedor.policeaffairs.views.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 带加载进度的 WebView：页面加载时显示进度（转圈或进度条）
 */
public class LJWebView extends FrameLayout {
	/** 进度条样式 */
	public static final int Horizontal = 0;
	/** 转圈样式 */
	public static final int Circle = 1;

	/**
	 * Added first in the constructor, so it is child 0 and any progress bar is drawn above it.
	 */
	private final WebView webView;
	private ProgressBar progressBar;
	private int progressStyle = Horizontal;
	private int barHeight = 8;

	public LJWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		webView = new WebView(context);
		addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Reads the progressBar field at call time, so it updates whichever bar
				// initProgressBar built most recently.
				progressBar.setProgress(newProgress);
				progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}
		});
		initProgressBar();
	}

	public void setProgressStyle(int style) {
		progressStyle = style;
		initProgressBar();
	}

	public void setBarHeight(int height) {
		barHeight = height;
		initProgressBar();
	}

	/**
	 * Removes the previous bar before adding the new one, so only one bar is ever a child. Circle
	 * gives a centered spinner; any other style value gives a horizontal bar barHeight pixels tall
	 * across the top.
	 */
	private void initProgressBar() {
		if (progressBar != null) {
			removeView(progressBar);
		}
		if (progressStyle == Circle) {
			progressBar = new ProgressBar(getContext());
			addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		} else {
			progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
			addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight, Gravity.TOP));
		}
		progressBar.setMax(100);
		progressBar.setVisibility(View.GONE);
	}

	public void setUseWideViewPort(boolean use) {
		webView.getSettings().setUseWideViewPort(use);
	}

	public void setSupportZoom(boolean support) {
		webView.getSettings().setSupportZoom(support);
	}

	public void setBuiltInZoomControls(boolean enabled) {
		webView.getSettings().setBuiltInZoomControls(enabled);
	}

	public void setJavaScriptEnabled(boolean enabled) {
		webView.getSettings().setJavaScriptEnabled(enabled);
	}

	public void setWebViewClient(WebViewClient client) {
		webView.setWebViewClient(client);
	}

	public void loadUrl(String url) {
		progressBar.setVisibility(View.VISIBLE);
		webView.loadUrl(url);
	}

	public boolean canGoBack() {
		return webView.canGoBack();
	}

	public void goBack() {
		webView.goBack();
	}

	public boolean canGoForward() {
		return webView.canGoForward();
	}

	public void goForward() {
		webView.goForward();
	}

	public void reload() {
		webView.reload();
	}
}
