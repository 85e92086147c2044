package com.solnevik.ui.Js;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.solnevik.ui.pay.PayActivity;

/**
 * Added to the pay page as "UnionSDK": the page calls UnionSDK.pay(payType) with the way the
 * player chose to pay (1 WeChat, 2 Alipay).
 */
public class PayJsInterface {
	private final PayActivity mActivity;
	private WebView mWebView;

	public PayJsInterface(PayActivity activity) {
		mActivity = activity;
	}

	public void setWebView(WebView webView) {
		mWebView = webView;
	}

	/**
	 * The page's script runs this on a browser thread; the payment starts on the view's thread.
	 */
	@JavascriptInterface
	public void pay(final int payType) {
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				mActivity.pay(payType);
			}
		});
	}
}
