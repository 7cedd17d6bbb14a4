/*
 * Receives WeChat SDK callbacks for this app. onCreate reads the WeChat app ID from manifest
 * meta-data, builds an IWXAPI and passes it the launching intent; onNewIntent passes later intents
 * to the same api object. The SDK then calls back into onReq or onResp. A successful login
 * response goes to the WeChatApi bean to fetch user info, and a successful share is announced by a
 * local broadcast. Every response ends by finishing the activity.
 */
package com.sybebex.jjzk1217.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.sybebex.jjzk1217.R;
import com.sybebex.jjzk1217.factory.BeanFactoryUtils;
import com.sybebex.jjzk1217.thirdparty.wechat.WeChatApi;

/**
 * 启动名必须是wxapi类名必须是WXEntryActivity 用来处理存储微信相关信息回调
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private WeChatApi weChatApi;

    /**
     * Looks the bean up on first use and caches it, so only the login-success path touches the
     * bean factory.
     */
    private WeChatApi getWeChatApi() {
        if (weChatApi == null) {
            weChatApi = BeanFactoryUtils.getBeanFactory().getBean("weChatApi", WeChatApi.class);
        }
        return weChatApi;
    }

    private IWXAPI api;


    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getApplication().getPackageName(), PackageManager.GET_META_DATA);
            Bundle aBundle = ai.metaData;
            // The manifest must declare meta-data "weChatAppID"; if metaData is null, the
            // exception is caught here and api stays unset.
            String weChatAppID = aBundle.getString("weChatAppID");
            api = WXAPIFactory.createWXAPI(this, weChatAppID, false);
            // Dispatches the intent's WeChat payload to onReq or onResp on this handler.
            api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this one rather than the
        // launching intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }


    @Override
    public void onReq(BaseReq baseReq) {

        switch (baseReq.getType()) {

        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        int result = 0;

        // Maps the error code to a string resource id, which is only logged below.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = R.string.wechat_err_ok;
                switch (baseResp.getType()) {
                    case ConstantsAPI.COMMAND_SENDAUTH:
                        // The cast holds because a COMMAND_SENDAUTH response is a SendAuth.Resp.
                        SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                        getWeChatApi().getUserInfo(resp);
                        break;

                    case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                        System.out.println("-------------------------分享成功");
                        // Listeners filter on action "thirdpart" and KEY "shareComplete"; DATA is
                        // the error code as text, "0" on this ERR_OK path.
                        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("thirdpart").putExtra("KEY", "shareComplete").putExtra("DATA", String.valueOf(baseResp.errCode)));
                        break;
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.wechat_err_user_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.wechat_err_auth_denied;
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                result = R.string.wechat_err_unsupport;
                break;
            default:
                result = R.string.wechat_errcode_unknown;
                break;
        }
        System.out.println("WeChat result is " + result);
        // Closes the activity after each outcome so control returns to the screen beneath it.
        finish();
    }

}
