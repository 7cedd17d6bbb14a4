/*
 * Checks app start: the application registers its beans, MainActivity loads the portal address and
 * asks for phone state, the finished page gets the device's UUID, and the back key moves back
 * through the web view's history.
 */
package com.sybebex.jjzk1217;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.sybebex.jjzk1217.factory.BeanFactoryUtils;
import com.sybebex.jjzk1217.file.FileOperService;
import com.sybebex.jjzk1217.thirdparty.ThirdPartShareBoard;
import com.sybebex.jjzk1217.thirdparty.wechat.WeChatApi;
import com.sybebex.jjzk1217.thirdparty.wechat.WeChatMoments;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class StartTest extends AppTestBase {

    @Test
    public void appStartsAndThePageGetsTheDeviceOnceLoaded() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // These beans exist before any activity starts, so the application itself registers them.
        assertNotNull(BeanFactoryUtils.getBeanFactory().getBean("thirdPartShareBoard", ThirdPartShareBoard.class));
        assertNotNull(BeanFactoryUtils.getBeanFactory().getBean("weChatApi", WeChatApi.class));
        assertNotNull(BeanFactoryUtils.getBeanFactory().getBean("weChatMoments", WeChatMoments.class));
        FileOperService files = BeanFactoryUtils.getBeanFactory().getBean("fileOperService", FileOperService.class);
        assertEquals(app.getFilesDir(), files.getFilesDir());

        startMainActivity();
        assertEquals("https://portal.example", pageScript());
        // The start asks for READ_PHONE_STATE among its permissions.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_PHONE_STATE));

        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://portal.example");
        // Once the page finishes, it gets one phoneRecive call whose deviceUUID has the
        // 36-character UUID form of hex digits and dashes.
        assertTrue(pageScript(), pageScript().matches("javascript:phoneRecive\\(\\{\"deviceUUID\":\"[-0-9a-f]{36}\"\\}\\)"));
    }

    @Test
    public void backKeyTakesThePageBack() {
        startMainActivity();
        // Two history entries make canGoBack true, so the back key goes back in the page rather
        // than closing the activity.
        shadowOf(webView).pushEntryToHistory("https://portal.example");
        shadowOf(webView).pushEntryToHistory("https://portal.example/game");
        assertTrue(webView.canGoBack());
        activity.onBackPressed();
        assertEquals("https://portal.example", webView.getUrl());
    }
}
