/*
 * Shows the added platforms as a list dialog and reports the tapped one to a callback. Callers add
 * platforms in order with addPlatform, set the callback, then call show(). The tapped row's
 * position indexes the same list that produced the labels, so each row maps back to its own
 * platform.
 */
package com.sybebex.jjzk1217.thirdparty.shareboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享面板：列出各平台，点击后回调所选平台
 */
public class ShareBoard {
    private final Activity activity;
    private final List<SnsPlatform> platforms = new ArrayList<SnsPlatform>();
    private ShareBoardlistener listener;

    public ShareBoard(Activity activity) {
        this.activity = activity;
    }

    public static SnsPlatform createSnsPlatform(String showWord, String keyword, String icon, String grayIcon, int index) {
        return new SnsPlatform(showWord, keyword, icon, grayIcon, index);
    }

    public void addPlatform(SnsPlatform platform) {
        platforms.add(platform);
    }

    public void setShareboardclickCallback(ShareBoardlistener listener) {
        this.listener = listener;
    }

    public void show() {
        String[] words = new String[platforms.size()];
        for (int i = 0; i < words.length; i++) {
            // Each showWord must name a string resource in the app's own package, because the id
            // found here goes straight to getString.
            int id = activity.getResources().getIdentifier(platforms.get(i).showWord, "string", activity.getPackageName());
            words[i] = activity.getString(id);
        }
        new AlertDialog.Builder(activity).setItems(words, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SnsPlatform platform = platforms.get(which);
                // The listener receives the platform together with its keyword, which is what
                // callers match on.
                listener.onclick(platform, platform.keyword);
            }
        }).show();
    }
}
