/*
 * Stand-in for com.github.lzyzsd:jsbridge (not served): a handler that the page's
 * messages reach by name.
 */
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {

    void handler(String data, CallBackFunction function);
}
