/* Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge), which is not served: the handler for
 * messages whose name has no handler; this one does nothing with them. */
package com.github.lzyzsd.jsbridge;

public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
    }
}
