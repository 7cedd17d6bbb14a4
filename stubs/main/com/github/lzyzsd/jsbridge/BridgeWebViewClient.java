/*
 * Stand-in for com.github.lzyzsd:jsbridge (not served): when a page has loaded, gives it
 * WebViewJavascriptBridge.callHandler (see BridgeWebView).
 */
package com.github.lzyzsd.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {
    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.loadUrl(BridgeWebView.BRIDGE_SCRIPT);
    }
}
