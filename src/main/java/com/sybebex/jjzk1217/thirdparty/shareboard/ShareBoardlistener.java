/*
 * Receives the platform the user tapped on the share board, with its keyword.
 */
package com.sybebex.jjzk1217.thirdparty.shareboard;

/**
 * 分享面板点击回调
 */
public interface ShareBoardlistener {

    void onclick(SnsPlatform snsPlatform, String platformName);
}
