/* Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge), which is not served.
 * The page talks to the app through window.WebViewJavascriptBridge.callHandler(handlerName, data, callbackName):
 * the handler registered under handlerName gets data on the main thread, else the default handler does.
 * A reply calls window[callbackName](reply) in the page when callbackName is not empty. */
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private BridgeHandler defaultHandler = new DefaultHandler();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient());
        addJavascriptInterface(new JsBridge(), "WebViewJavascriptBridge");
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    /** The object the page sees as window.WebViewJavascriptBridge. */
    public class JsBridge {
        @JavascriptInterface
        public void callHandler(final String handlerName, final String data, final String callbackName) {
            mainHandler.post(() -> {
                BridgeHandler handler = handlers.get(handlerName);
                (handler != null ? handler : defaultHandler).handler(data, reply -> {
                    if (callbackName != null && !callbackName.isEmpty()) {
                        evaluateJavascript("window[" + JSONObject.quote(callbackName) + "](" + JSONObject.quote(reply) + ")", null);
                    }
                });
            });
        }
    }
}
