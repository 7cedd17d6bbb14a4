/*
 * Connects a BridgeWebView's JavaScript to native features. registerHandlers attaches four named
 * handlers. They parse the page's JSON string and pass it to the share board's WeChat API, the
 * share board view, or the activity's scanner. The public get methods send results back by loading
 * javascript: URLs that call page functions. The share board is looked up from the bean factory on
 * first use and then kept. getInstance keeps one shared handler per web view, and setActivity must
 * be called before the scan handler can act.
 */
package com.sybebex.jjzk1217.webview;

import android.app.Activity;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sybebex.jjzk1217.MainActivity;
import com.sybebex.jjzk1217.factory.BeanFactoryUtils;
import com.sybebex.jjzk1217.thirdparty.ThirdPartShareBoard;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BridgeViewHandler {
    private static Logger logger= LoggerFactory.getLogger(BridgeViewHandler.class);
    /**
     * Shared handler returned by getInstance; it is replaced whenever a call passes a different
     * web view.
     */
    public static BridgeViewHandler instance;
    private BridgeWebView webView;
    private ThirdPartShareBoard thirdPartShareBoard;
    private Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
    /**
     * Fetches the share board bean only when a handler first needs it, so later calls reuse the
     * same object.
     */
    private ThirdPartShareBoard getThirdPartShareBoard(){
        if (thirdPartShareBoard==null)
            thirdPartShareBoard= BeanFactoryUtils.getBeanFactory().getBean("thirdPartShareBoard", ThirdPartShareBoard.class);
        return  thirdPartShareBoard;
    }
    /**
     * Compares views by reference: a call with view A and then view B builds a new handler for B
     * and drops A's from the field.
     */
    public static BridgeViewHandler getInstance(BridgeWebView webView){
        if (instance==null || instance.webView!=webView)
            instance=new BridgeViewHandler(webView);
        return instance;
    }
    public BridgeViewHandler(){}
    public BridgeViewHandler(BridgeWebView webView){
        this.webView=webView;
    }

    public BridgeViewHandler registerHandlers(){
       weChatLogin();
       rmbBuy();
       gotoShare();
       getQrContent();
       return instance;
    }

    private void weChatLogin() {
        webView.registerHandler("wechatLogin", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                JsonParser parse = new JsonParser();
                // Expects a JSON object with a string appSecret, which is set on the WeChat API
                // before login starts; the raw data is then echoed back to the page.
                JsonObject jsonObject = parse.parse(data).getAsJsonObject();
                System.out.println("---------------------------------------wechatLogin");
                getThirdPartShareBoard().getWeChatApi().setWX_APP_SECRET(jsonObject.get("appSecret").getAsString());
                getThirdPartShareBoard().getWeChatApi().weChatLogin();
                function.onCallBack(data);
            }
        });
    }
    private void rmbBuy() {
        webView.registerHandler("rmbBuy", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                JsonParser parse = new JsonParser();
                JsonObject jsonObject = parse.parse(data).getAsJsonObject();
                logger.info("---------------------- pay"+jsonObject);
                // The whole parsed object goes to the pay call, and nothing is sent back through
                // the callback function.
                getThirdPartShareBoard().getWeChatApi().weChatPay(jsonObject);
            }
        });
    }


    public void getWechatMessage(Object jsonObject) {
        webView.loadUrl("javascript:getWechatMessage(" + jsonObject + ")");
    }

    public void getAliPayMessage(String jsonObject) {
        // Inserts the raw string as the value of resultDic, so {"a":1} becomes {resultDic:{"a":1}}
        // and the page function receives an object literal.
        jsonObject = "{resultDic:" + jsonObject + "}";
        webView.loadUrl("javascript:getAliPayMessage(" + jsonObject + ")");
    }

    private void gotoShare() {
        webView.registerHandler("gotoShare", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                JsonParser parse = new JsonParser();
                JsonObject jsonObject = parse.parse(data).getAsJsonObject();
                getThirdPartShareBoard().showBoardView(jsonObject);
            }
        });
    }
    public void getShareReceive(String code) {
        // The code is spliced into the call unquoted, so it must already be a valid JavaScript
        // expression.
        webView.loadUrl("javascript:fenxiang_wechat(" + code + ")");
    }


    private void getQrContent() {
        webView.registerHandler("getQrContent", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                 // Does nothing until setActivity has supplied the activity, and the cast requires
                 // that activity to be a MainActivity.
                 if (activity!=null)
                        ((MainActivity)activity).startScanner();
            }
        });
    }
    public void getQrContentCallBack(String content) {
        // Gson quotes and escapes the text, so abc becomes {result:"abc"} and quotes inside the
        // content stay inside the string literal.
        content ="{result:"+new Gson().toJson(content)+"}";
        logger.info("this QrContent is "+content);
        webView.loadUrl("javascript:getQrContentCallBack(" + content + ")");
    }
}
