package com.sybebex.jjzk1217;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.sybebex.jjzk1217.factory.BeanFactoryUtils;
import com.sybebex.jjzk1217.factory.DefaultBeanFactory;
import com.sybebex.jjzk1217.thirdparty.ThirdPartShareBoard;
import com.sybebex.jjzk1217.webview.BridgeViewHandler;
import com.sybebex.jjzk1217.webview.MainWebView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts MainActivity as Android does and speaks to it as the page would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected MainWebView webView;

    protected void startMainActivity() {
        // setup() runs create, start and resume, so the web view exists before a test speaks to
        // it.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webView);
    }

    /** The page calls a bridge handler, as WebViewJavascriptBridge.callHandler does. */
    protected void pageCalls(String handlerName, String data) {
        ((BridgeWebView.NativeBridge) shadowOf(webView).getJavascriptInterface("jsbridgeNative"))
                .send(handlerName, data, "cb1");
        // Runs what the handler posted to the main looper, so its answer is on the page on return.
        // Every call uses callback id cb1.
        idle();
    }

    /**
     * The app reaches the page by loading URLs, javascript: ones included, so the last URL loaded
     * is the last thing it sent.
     */
    protected String pageScript() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** Waits for what the app does off the UI thread to reach the page. */
    protected String waitForPage(String prefix) throws InterruptedException {
        // At most 100 tries 50 ms apart, about 5 seconds. On timeout the last script comes back
        // anyway, so callers check the prefix.
        for (int i = 0; i < 100 && !pageScript().startsWith(prefix); i++) {
            Thread.sleep(50);
            idle();
        }
        return pageScript();
    }

    /** The stand-in for the WeChat app: an installed package com.tencent.mm that takes pay requests. */
    protected static void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /** The next request the app sent to WeChat. */
    protected static Intent sentToWeChat() {
        Intent intent;
        // Activities started for other packages are skipped and used up. Null means no WeChat
        // request is left.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && !"com.tencent.mm".equals(intent.getComponent().getPackageName()));
        return intent;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's singletons outlive one test: the next test starts them anew. */
    @After
    public void resetSingletons() {
        BridgeViewHandler.instance = null;
        ThirdPartShareBoard.instance = null;
        BeanFactoryUtils.setBeanFactory(new DefaultBeanFactory());
    }
}
