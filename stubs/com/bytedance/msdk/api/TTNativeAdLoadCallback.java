// Stand-in for the GroMore ad SDK (com.bytedance.msdk) TTNativeAdLoadCallback: not the real SDK, only what the app calls.
package com.bytedance.msdk.api;

import java.util.List;

public interface TTNativeAdLoadCallback {
    void onAdLoaded(List<TTNativeAd> ads);

    void onAdLoadedFail(AdError error);
}
