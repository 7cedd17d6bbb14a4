/*
 * Stand-in for com.github.lzyzsd:jsbridge (not served): the answer to one message of the page.
 */
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {

    void onCallBack(String data);
}
