/*
 * Shares to the WeChat timeline by handing the parameters to the WeChatApi singleton with the
 * timeline scene, so WeChatApi must already have been initialized.
 */
package com.sybebex.jjzk1217.thirdparty.wechat;

import com.sybebex.jjzk1217.thirdparty.base.ShareParams;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

/**
 * 分享到微信朋友圈，通过WeChatApi注册的微信接口发送
 */
public class WeChatMoments {
    public static final String Name = "WechatMoments";
    public static WeChatMoments instance;

    public static WeChatMoments getInstance() {
        if (null == instance) {
            instance = new WeChatMoments();
        }
        return instance;
    }

    public void share(ShareParams shareParams) {
        WeChatApi.getInstance().share(shareParams, SendMessageToWX.Req.WXSceneTimeline);
    }
}
