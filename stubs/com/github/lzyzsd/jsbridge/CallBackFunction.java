/* Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge), which is not served: replies to a page message. */
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
