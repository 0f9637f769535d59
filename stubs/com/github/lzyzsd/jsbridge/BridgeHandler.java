/* Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge), which is not served: a handler of page messages. */
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
