/*
 * Fills its tab with a web view that loads the fixed URL_MORE page with JavaScript on and a
 * circular progress indicator.
 */
package com.caltedor.policeaffairs.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import com.caltedor.policeaffairs.BaseFragment;
import com.caltedor.policeaffairs.IConstacts;
import com.caltedor.policeaffairs.R;
import com.caltedor.policeaffairs.views.custom.LJWebView;

/******************************************
 * 
 * 类描述:	警务通 - 更多
 * 
 * 类名称：	MoreFragment
 * 
 ******************************************/
public class MoreFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root of fragment_more is itself the LJWebView, so this cast works only while the
        // layout keeps that view as its root element.
        LJWebView webView = (LJWebView) inflater.inflate(R.layout.fragment_more, container, false);
        webView.setProgressStyle(LJWebView.Circle);
        webView.setJavaScriptEnabled(true);
        // A plain WebViewClient makes tapped links open inside this web view rather than in an
        // external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(IConstacts.URL_MORE);
        return webView;
    }
}
