/*
 * Bridges the app to the WeChat SDK for login, payment and link sharing through one lazily created
 * instance. initApplication must run first: it reads the app ID from the manifest and registers
 * the SDK handle that login, pay and share all use. For login, weChatLogin asks WeChat for
 * authorization, and the SDK's response is later passed to getUserInfo. getUserInfo then makes two
 * HTTP calls on a background thread and broadcasts the user data inside the app. destoryApp
 * releases the handle.
 */
package com.sybebex.jjzk1217.thirdparty.wechat;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sybebex.jjzk1217.MainApplication;
import com.sybebex.jjzk1217.common.ApplicationInitWare;
import com.sybebex.jjzk1217.exception.BusinessException;
import com.sybebex.jjzk1217.exception.ExceptionCode;
import com.sybebex.jjzk1217.thirdparty.base.ShareParams;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLEncoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 微信登录、支付、分享到微信好友
 */
public class WeChatApi implements ApplicationInitWare {
    public static final String Name = "Wechat";
    /** 微信网页接口地址 */
    public static String API_BASE_URL = "https://api.weixin.qq.com/";

    private static Logger logger = LoggerFactory.getLogger(WeChatApi.class);
    /**
     * The same object also serves WeChatMoments, which sends through it.
     */
    private static WeChatApi instance;

    private MainApplication app;
    private IWXAPI api;
    /**
     * Read in initApplication; used to register with the SDK and in the token request.
     */
    private String WX_APP_ID;
    /**
     * Set from outside through setWX_APP_SECRET; getUserInfo refuses to start while it is null.
     */
    private String WX_APP_SECRET;

    public static WeChatApi getInstance() {
        if (null == instance) {
            instance = new WeChatApi();
        }
        return instance;
    }

    @Override
    public void initApplication(MainApplication application) {
        try {
            // A missing meta-data bundle and a missing weChatAppID key both leave the ID null,
            // which ends in WECHAT_REG_ERROR below.
            Bundle metaData = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA).metaData;
            WX_APP_ID = metaData == null ? null : metaData.getString("weChatAppID");
        } catch (PackageManager.NameNotFoundException e) {
            throw new BusinessException(e);
        }
        if (WX_APP_ID == null) {
            throw new BusinessException(ExceptionCode.WECHAT_REG_ERROR);
        }
        app = application;
        // The handle is created only after the ID check passes, so the other methods rely on this
        // call having succeeded.
        api = WXAPIFactory.createWXAPI(application, WX_APP_ID, false);
        api.registerApp(WX_APP_ID);
    }

    @Override
    public void destoryApp() {
        // After this, login, pay and share would reach a null handle until initApplication runs
        // again.
        api.detach();
        api = null;
        app = null;
    }

    public void setWX_APP_SECRET(String WX_APP_SECRET) {
        this.WX_APP_SECRET = WX_APP_SECRET;
    }

    public void weChatLogin() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        api.sendReq(req);
    }

    /**
     * 用授权码换取access_token，再取用户信息，以"thirdpart"广播（KEY=userInfo）交给页面
     */
    public void getUserInfo(final SendAuth.Resp resp) {
        if (resp == null) {
            throw new BusinessException(ExceptionCode.AUTH_RESQ_NULL);
        }
        if (WX_APP_SECRET == null) {
            throw new BusinessException(ExceptionCode.WECHAT_APPSECRET_NULL);
        }
        // Both HTTP calls block, so they run on a new thread instead of the calling one.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Exchanges the authorization code for a token; the reply's access_token and
                    // openid feed the user-info request.
                    JsonObject token = getJson("sns/oauth2/access_token?appid=" + WX_APP_ID + "&secret=" + WX_APP_SECRET
                            + "&code=" + URLEncoder.encode(resp.code, "UTF-8") + "&grant_type=authorization_code");
                    // BusinessException is thrown inside run(), so it must be unchecked; it lands
                    // in the catch below, as does a missing openid.
                    if (!token.has("access_token")) {
                        throw new BusinessException(ExceptionCode.AUTH_TOKEN_NULL);
                    }
                    JsonObject userInfo = getJson("sns/userinfo?access_token=" + token.get("access_token").getAsString()
                            + "&openid=" + token.get("openid").getAsString());
                    Intent intent = new Intent("thirdpart");
                    intent.putExtra("KEY", "userInfo");
                    intent.putExtra("DATA", userInfo.toString());
                    // A local broadcast reaches only receivers registered in this app's process.
                    LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
                } catch (IOException | RuntimeException e) {
                    // On any failure the error is only logged, and no broadcast is sent.
                    logger.error("获取微信用户信息失败", e);
                }
            }
        }).start();
    }

    /**
     * Reads the whole reply as UTF-8 and parses it; a reply that is not a JSON object throws
     * IllegalStateException, which getUserInfo's catch also covers. The try-with-resources closes
     * the stream on every path.
     */
    private JsonObject getJson(String path) throws IOException {
        try (Reader reader = new InputStreamReader(new URL(API_BASE_URL + path).openStream(), "UTF-8")) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /**
     * Copies the seven order fields into a PayReq. Each key must be present, because a missing one
     * makes get return null and the call throws before anything is sent.
     */
    public void weChatPay(JsonObject json) {
        PayReq req = new PayReq();
        req.appId = json.get("appid").getAsString();
        req.partnerId = json.get("partnerid").getAsString();
        req.prepayId = json.get("prepayid").getAsString();
        req.packageValue = json.get("package").getAsString();
        req.nonceStr = json.get("noncestr").getAsString();
        req.timeStamp = json.get("timestamp").getAsString();
        req.sign = json.get("sign").getAsString();
        api.sendReq(req);
    }

    /**
     * Defaults to the chat session scene; WeChatMoments passes the timeline scene to the
     * package-private overload.
     */
    public void share(ShareParams shareParams) {
        share(shareParams, SendMessageToWX.Req.WXSceneSession);
    }

    /**
     * 以网页形式分享到微信的某个场景（好友、朋友圈）
     */
    void share(ShareParams shareParams, int scene) {
        if (shareParams == null) {
            throw new BusinessException(ExceptionCode.SHARE_PARAMS_NULL);
        }
        WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(shareParams.getGoToUrl()));
        msg.title = shareParams.getTitle();
        msg.description = shareParams.getIntroduction();
        // Without a bitmap, the message still goes out with only the link and text.
        if (shareParams.getBitmap() != null) {
            msg.setThumbImage(shareParams.getBitmap());
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The millisecond timestamp makes the transaction tag differ between shares sent at
        // different moments.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }
}
