// Stand-in for the GroMore ad SDK (com.bytedance.msdk) TTUnifiedNativeAd: not the real SDK, only what the app calls.
package com.bytedance.msdk.api;

import android.content.Context;

import java.util.Collections;

public class TTUnifiedNativeAd {
    private final Context context;

    public TTUnifiedNativeAd(Context context) {
        this.context = context;
    }

    public void loadAd(AdSlot slot, TTNativeAdLoadCallback callback) {
        TTMediationAdSdk.MAIN.post(() -> {
            if (TTMediationAdSdk.failLoads) {
                callback.onAdLoadedFail(new AdError(20001, "no fill"));
            } else {
                callback.onAdLoaded(Collections.singletonList(new TTNativeAd(context)));
            }
        });
    }
}
