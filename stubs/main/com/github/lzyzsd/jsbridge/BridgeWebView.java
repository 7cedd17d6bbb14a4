/*
 * Stand-in for com.github.lzyzsd:jsbridge (not served). The page calls a handler with
 * WebViewJavascriptBridge.callHandler(name, data, callback): the message goes through the
 * JavaScript interface "jsbridgeNative" to the handler of that name (or the default
 * handler) on the UI thread, and the handler's answer comes back to the callback through
 * loadUrl("javascript:WebViewJavascriptBridge._response(id, data)").
 */
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
    static final String BRIDGE_SCRIPT = "javascript:(function(){if(window.WebViewJavascriptBridge)return;"
            + "var n=0,c={};window.WebViewJavascriptBridge={callHandler:function(h,d,f){var id='cb'+(++n);c[id]=f;"
            + "jsbridgeNative.send(h,typeof d=='string'?d:JSON.stringify(d),id);},"
            + "_response:function(id,d){var f=c[id];delete c[id];if(f)f(d);}};})()";

    private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BridgeHandler defaultHandler;

    public BridgeWebView(Context context) {
        super(context);
        addJavascriptInterface(new NativeBridge(), "jsbridgeNative");
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(new NativeBridge(), "jsbridgeNative");
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addJavascriptInterface(new NativeBridge(), "jsbridgeNative");
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    /** What the page reaches as jsbridgeNative; WebView calls it off the UI thread. */
    public class NativeBridge {

        @JavascriptInterface
        public void send(final String handlerName, final String data, final String callbackId) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    BridgeHandler handler = handlers.containsKey(handlerName) ? handlers.get(handlerName) : defaultHandler;
                    handler.handler(data, new CallBackFunction() {
                        @Override
                        public void onCallBack(String answer) {
                            loadUrl("javascript:WebViewJavascriptBridge._response(" + JSONObject.quote(callbackId)
                                    + "," + JSONObject.quote(answer) + ")");
                        }
                    });
                }
            });
        }
    }
}
