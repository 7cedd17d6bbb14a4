/*
 * Sets up a bridge-enabled WebView and supplies an image picker for HTML file inputs. init
 * installs the default bridge handler and a page client that runs a pending script once a page
 * finishes loading. It also installs a chrome client, then turns on JavaScript, DOM storage, file
 * access and zoom. When the page asks for a file, the chrome client stores the single- or
 * multi-value callback, and pickFile launches an image chooser from the activity. The activity
 * must pass its result to onResult, which delivers the chosen Uri and clears the stored callback.
 */
package com.sybebex.jjzk1217.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.DefaultHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainWebView extends BridgeWebView {
    private static Logger logger= LoggerFactory.getLogger(MainWebView.class);
    /**
     * JavaScript to run once after the next page load finishes; it is cleared after it runs.
     */
    private String _script;
    private MyWebViewClient webViewClient;
    private final String TAG="MainWebView";
    private Activity activity;
    /**
     * Callback stored by the openFileChooser forms; it takes a single Uri.
     */
    ValueCallback<Uri> mUploadMessage;
    /**
     * Request code used both when starting the chooser and when recognising its result in
     * onResult.
     */
    int RESULT_CODE=0;
    /**
     * Callback stored by onShowFileChooser; it takes an array of Uris.
     */
    ValueCallback<Uri[]> mUploadMessageArray;

    public MainWebView(Context context) {
        super(context);
    }

    public MainWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void set_script(String _script) {
        this._script = _script;
    }

    public void init(){
        logger.info("mainWebView 3");
        // Bridge messages that name no registered handler go to this default handler.
        setDefaultHandler(new DefaultHandler());
        // Being an inner class, the client reads this view's _script in onPageFinished.
        webViewClient=new MyWebViewClient(this);
        setWebViewClient(webViewClient);
        setWebChromeClient(new MyWebChromeClient());

        WebSettings s = getSettings();
        s.setJavaScriptEnabled(true);
        s.setJavaScriptCanOpenWindowsAutomatically(true);
        s.setRenderPriority(WebSettings.RenderPriority.HIGH);
        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(true);
        s.setAllowFileAccess(true);
        s.setDomStorageEnabled(true);
        s.setSupportZoom(true);
        s.setBuiltInZoomControls(true);
        s.setUseWideViewPort(true);
        s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Guarded so these calls run only on API 17 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            s.setMediaPlaybackRequiresUserGesture(false);
            s.setAllowFileAccessFromFileURLs(true);
            s.setAllowUniversalAccessFromFileURLs(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            s.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
    }

    public void pickFile() {
        Intent chooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
        chooserIntent.setType("image/*");
        // Needs setActivity first; the result arrives in the activity's onActivityResult, which
        // has to forward it to onResult.
        activity.startActivityForResult(chooserIntent, RESULT_CODE);
    }



    /**
     * Ignores results for other request codes, and also results that arrive when no page callback
     * is waiting.
     */
    public void onResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == RESULT_CODE) {
            if (null == mUploadMessage && null == mUploadMessageArray)
                return;

            // A cancelled pick or a missing intent delivers null so the page's input is released,
            // and clearing the field lets the next request start fresh.
            if (null != mUploadMessage && null == mUploadMessageArray) {
                Uri result = data == null || resultCode != Activity.RESULT_OK ? null
                        : data.getData();
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
            if (null == mUploadMessage && null != mUploadMessageArray) {
                Uri result = data == null || resultCode != Activity.RESULT_OK ? null
                        : data.getData();
                // A single picked Uri is wrapped in a one-element array, while null stays null to
                // signal a cancel.
                mUploadMessageArray.onReceiveValue(result == null ? null : new Uri[] { result });
                mUploadMessageArray = null;
            }
        }
    }

    class MyWebViewClient extends BridgeWebViewClient {
        public MyWebViewClient(BridgeWebView webView) {
            super(webView);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            System.out.println("-------------------------------------------onPageFinished------------------------------");
            super.onPageFinished(view, url);
            // Runs the pending script after the bridge client's own page-finished work, then
            // clears it so later page loads don't run it again.
            if (_script != null && !_script.isEmpty()) {
                view.loadUrl("javascript:" + _script);
                _script = null;
            }
        }
    }

    class MyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {
            return super.onJsAlert(view, url, message, result);

        }
        /**
         * The three- and two-argument forms ignore the accept type and capture hints and delegate
         * to the one-argument form.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

            openFileChooser(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {

            openFileChooser(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            pickFile();
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, FileChooserParams fileChooserParams) {
            mUploadMessageArray = uploadMsg;
            pickFile();
            // Returning true tells WebView that the chooser is being handled and that the callback
            // will be called later.
            return true;
        }
    }
}
