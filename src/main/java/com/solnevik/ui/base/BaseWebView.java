package com.solnevik.ui.base;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView for the SDK's pages: JavaScript on, links open in the view itself.
 */
public class BaseWebView extends WebView {
	public BaseWebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient());
	}
}
