// Stand-in for the GroMore ad SDK (com.bytedance.msdk) TTNativeAd: not the real SDK. The express view
// is a plain placeholder, a FrameLayout holding a TextView "AD".
package com.bytedance.msdk.api;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TTNativeAd {
    private final FrameLayout view;
    private TTNativeExpressAdListener listener;

    TTNativeAd(Context context) {
        view = new FrameLayout(context);
        TextView text = new TextView(context);
        text.setText("AD");
        text.setGravity(Gravity.CENTER);
        view.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setTTNativeAdListener(TTNativeExpressAdListener listener) {
        this.listener = listener;
    }

    public void render() {
        TTMediationAdSdk.MAIN.post(() -> {
            if (listener != null) {
                // The real SDK calls onRenderSuccess after rendering the ad; this stub only posts
                // it with the placeholder's current size, 0 by 0 before layout.
                listener.onRenderSuccess(view.getWidth(), view.getHeight());
            }
        });
    }

    public FrameLayout getExpressView() {
        return view;
    }

    public void destroy() {
        listener = null;
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
