/*
 * Launches the app the way the launcher would, from the manifest's launch intent, then prints the
 * application class, the started activity, the web view's first address, the script it gets once
 * its page finishes, and the names of the bridge handlers it registered.
 */
package com.sybebex.jjzk1217;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Starts the app in its host, Robolectric, as Android does from the manifest, and prints
 * what the screen holds. Not one of the tests: README gives the command that runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartInHost {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class comes from the manifest's launcher entry, so a change of launcher is
        // picked up without editing this code.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        System.out.println("application:        " + app.getClass().getName());
        System.out.println("launched activity:  " + activity.getClass().getName());
        System.out.println("web view loaded:    " + shadowOf(webView).getLastLoadedUrl());
        // The page finishing is simulated by hand; only then does the app load its first script
        // into the view.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
        System.out.println("page, once loaded:  " + shadowOf(webView).getLastLoadedUrl());
        // The bridge keeps its handlers in the private map "handlers", read here by reflection to
        // print the names registered.
        Field handlers = BridgeWebView.class.getDeclaredField("handlers");
        handlers.setAccessible(true);
        System.out.println("bridge handlers:    " + ((Map<?, ?>) handlers.get(webView)).keySet());
    }
}
