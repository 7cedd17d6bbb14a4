/*
 * Exercises sharing to WeChat. The page's "gotoShare" call opens a two-item board, and each item
 * sends WeChat a web-page message for one scene with the page's title, text and link. WeChat's
 * answer, delivered to WXEntryActivity, comes back to the page as a script call. The last test
 * checks that the board and the answer follow the newest MainActivity once an earlier one is
 * destroyed.
 */
package com.sybebex.jjzk1217;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.Intent;

import com.sybebex.jjzk1217.exception.ExceptionCode;
import com.sybebex.jjzk1217.thirdparty.wechat.WeChatApi;
import com.sybebex.jjzk1217.webview.MainWebView;
import com.sybebex.jjzk1217.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ShareTest extends AppTestBase {
    /**
     * The title, introduction and goToUrl fields reappear in the extras of the intent sent to
     * WeChat.
     */
    private static final String SHARE = "{\"title\":\"Lucky draw\",\"introduction\":\"Come and play\",\"type\":1,"
            + "\"shareType\":3,\"goToUrl\":\"https://portal.example/share\",\"callers\":1}";

    @Before
    public void setUp() {
        installWeChat();
        startMainActivity();
    }

    private Intent shareThroughBoard(int item) {
        pageCalls("gotoShare", SHARE);
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[]{"微信好友", "微信朋友圈"}, shadowOf(board).getItems());
        // The item's position picks the scene: 0 sends to a chat session, 1 to the timeline.
        shadowOf(board).clickOnItem(item);
        return sentToWeChat();
    }

    @Test
    public void theBoardSharesThePageToFriendsAndMoments() {
        Intent friends = shareThroughBoard(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, friends.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertEquals("Lucky draw", friends.getStringExtra("_wxobject_title"));
        assertEquals("Come and play", friends.getStringExtra("_wxobject_description"));
        assertEquals("https://portal.example/share", friends.getStringExtra("_wxwebpageobject_webpageUrl"));

        Intent moments = shareThroughBoard(1);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertEquals("https://portal.example/share", moments.getStringExtra("_wxwebpageobject_webpageUrl"));

        // Sharing with no parameters fails with SHARE_PARAMS_NULL instead of reaching WeChat.
        WeChatTest.expect(ExceptionCode.SHARE_PARAMS_NULL, () -> WeChatApi.getInstance().share(null));
    }

    @Test
    public void weChatsShareAnswerReachesThePage() {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
        // Runs what the answer left queued on the main thread before the page is checked.
        idle();
        // An ERR_OK answer reaches the page as fenxiang_wechat(0).
        assertEquals("javascript:fenxiang_wechat(0)", pageScript());
    }

    @Test
    public void anActivityStartedAfterTheFirstIsDestroyedGetsTheBoardAndTheAnswer() {
        MainWebView firstWebView = webView;
        pageCalls("gotoShare", SHARE);
        // The first activity is destroyed after its board was shown, then a second one starts.
        controller.pause().stop().destroy();
        startMainActivity();
        pageCalls("gotoShare", SHARE);
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's context wraps the new activity, not the destroyed one.
        assertSame(activity, ((ContextWrapper) board.getContext()).getBaseContext());

        weChatsShareAnswerReachesThePage();
        // Only the live web view receives WeChat's answer; the destroyed one's last script is not
        // it.
        assertNotEquals("javascript:fenxiang_wechat(0)", shadowOf(firstWebView).getLastLoadedUrl());
    }
}
