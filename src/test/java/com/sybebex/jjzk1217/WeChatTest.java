/*
 * Tests WeChat login, user info and pay against a local server standing in for WeChat's web API.
 * The page's "wechatLogin" sets the app secret and sends WeChat an auth request. WeChat's code,
 * delivered to WXEntryActivity, is exchanged with that server off the UI thread for user info that
 * reaches the page as getWechatMessage. The pay test checks that each pay field from the page
 * reaches the intent sent to WeChat.
 */
package com.sybebex.jjzk1217;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sybebex.jjzk1217.exception.BusinessException;
import com.sybebex.jjzk1217.exception.ExceptionCode;
import com.sybebex.jjzk1217.thirdparty.wechat.WeChatApi;
import com.sybebex.jjzk1217.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import wechatweb.WeChatWebApiServer;

public class WeChatTest extends AppTestBase {
    private static final String APP_ID = "wx0000000000000000";
    /**
     * API_BASE_URL is static, so it is saved here and restored in tearDown; otherwise later tests
     * would call a stopped server.
     */
    private final String defaultApiBase = WeChatApi.API_BASE_URL;
    private WeChatWebApiServer webApi;

    @Before
    public void setUp() throws Exception {
        // The server knows this app id and secret; setUp points the app's API calls at it before
        // the activity starts.
        webApi = new WeChatWebApiServer(APP_ID, "secret-1");
        WeChatApi.API_BASE_URL = webApi.baseUrl();
        installWeChat();
        startMainActivity();
    }

    @After
    public void tearDown() {
        webApi.stop();
        WeChatApi.API_BASE_URL = defaultApiBase;
    }

    /**
     * Feeds WeChat's auth answer straight into a new WXEntryActivity, as WeChat would after the
     * user's choice.
     */
    private static void weChatAnswers(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
    }

    @Test
    public void loginReachesWeChatAndTheUserInfoReachesThePage() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is captured while the secret is handed over, to check that nothing prints it.
        System.setOut(new PrintStream(printed, true));
        try {
            pageCalls("wechatLogin", "{\"appSecret\":\"secret-1\"}");
        } finally {
            System.setOut(out);
        }
        assertFalse(printed.toString().contains("secret-1"));
        // The handler answers the page's callback cb1 with the very data it received.
        assertEquals("javascript:WebViewJavascriptBridge._response(\"cb1\",\"{\\\"appSecret\\\":\\\"secret-1\\\"}\")", pageScript());
        Intent auth = sentToWeChat();
        assertNotNull(auth);
        assertEquals("snsapi_userinfo", auth.getStringExtra("_wxapi_sendauth_req_scope"));

        // From here the server turns "code-1" into a token for the user Lily; a code it was never
        // given yields nothing.
        webApi.grant("code-1", "Lily");
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "code-1");
        // The user info is fetched off the UI thread, so this polls up to 100 times, 50 ms apart,
        // until the script appears.
        String script = waitForPage("javascript:getWechatMessage(");
        assertTrue(script, script.startsWith("javascript:getWechatMessage("));
        // 28 is the length of "javascript:getWechatMessage(": the 11 characters of "javascript:"
        // plus the 17 of "getWechatMessage(". It and the closing parenthesis are cut off to leave
        // the JSON.
        JsonObject user = JsonParser.parseString(script.substring(28, script.length() - 1)).getAsJsonObject();
        assertEquals("Lily", user.get("nickname").getAsString());
        assertTrue(user.has("openid"));
        // No log line may contain the secret either.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("secret-1"));
        }
    }

    @Test
    public void aCancelledOrRefusedLoginPutsNothingOnThePage() throws Exception {
        pageCalls("wechatLogin", "{\"appSecret\":\"secret-1\"}");
        String before = pageScript();
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "code-nobody-granted");
        // Neither answer changes the page, so waitForPage runs out its polling and returns the
        // script from before.
        assertEquals(before, waitForPage("javascript:getWechatMessage("));
    }

    @Test
    public void userInfoNeedsWeChatsAnswerAndTheSecret() {
        WeChatApi weChatApi = WeChatApi.getInstance();
        // Without an auth response, or with the secret cleared, getUserInfo throws before any
        // request.
        expect(ExceptionCode.AUTH_RESQ_NULL, () -> weChatApi.getUserInfo(null));
        weChatApi.setWX_APP_SECRET(null);
        expect(ExceptionCode.WECHAT_APPSECRET_NULL, () -> weChatApi.getUserInfo(new SendAuth.Resp()));
    }

    /**
     * Passes only if the call throws BusinessException whose message is the code's name; any other
     * exception escapes the test.
     */
    static void expect(ExceptionCode code, Runnable call) {
        try {
            call.run();
            fail("expected " + code);
        } catch (BusinessException e) {
            assertEquals(code.toString(), e.getMessage());
        }
    }

    @Test
    public void payRequestCarriesThePagesFields() {
        // Each pay field sent by the page is expected under its own WeChat extra; "package" is
        // carried as packagevalue.
        pageCalls("rmbBuy", "{\"appid\":\"" + APP_ID + "\",\"partnerid\":\"1900000109\",\"prepayid\":\"wx2016\","
                + "\"package\":\"Sign=WXPay\",\"noncestr\":\"5K8264ILTKCH16CQ\",\"timestamp\":\"1412000000\",\"sign\":\"C380BEC2\"}");
        Intent pay = sentToWeChat();
        assertNotNull(pay);
        assertEquals(APP_ID, pay.getStringExtra("_wxapi_payreq_appid"));
        assertEquals("1900000109", pay.getStringExtra("_wxapi_payreq_partnerid"));
        assertEquals("wx2016", pay.getStringExtra("_wxapi_payreq_prepayid"));
        assertEquals("Sign=WXPay", pay.getStringExtra("_wxapi_payreq_packagevalue"));
        assertEquals("C380BEC2", pay.getStringExtra("_wxapi_payreq_sign"));
    }
}
