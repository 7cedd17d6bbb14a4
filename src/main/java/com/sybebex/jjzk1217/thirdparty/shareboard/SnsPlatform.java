/*
 * Describes one entry on the share board: the label resource name and keyword that ShareBoard
 * reads, plus icon names and a position.
 */
package com.sybebex.jjzk1217.thirdparty.shareboard;

/**
 * 分享面板上的一个平台
 */
public class SnsPlatform {
    /** 显示文字的字符串资源名 */
    final String showWord;
    /** 平台名 */
    final String keyword;
    final String icon;
    final String grayIcon;
    final int index;

    /**
     * Package-private, so code outside this package gets instances through
     * ShareBoard.createSnsPlatform.
     */
    SnsPlatform(String showWord, String keyword, String icon, String grayIcon, int index) {
        this.showWord = showWord;
        this.keyword = keyword;
        this.icon = icon;
        this.grayIcon = grayIcon;
        this.index = index;
    }
}
