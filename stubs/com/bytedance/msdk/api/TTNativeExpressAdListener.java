// Stand-in for the GroMore ad SDK (com.bytedance.msdk) TTNativeExpressAdListener: not the real SDK, only what the app calls.
package com.bytedance.msdk.api;

public interface TTNativeExpressAdListener {
    void onRenderSuccess(float width, float height);
}
