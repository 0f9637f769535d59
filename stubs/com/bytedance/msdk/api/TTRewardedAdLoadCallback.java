// Stand-in for the GroMore ad SDK (com.bytedance.msdk) TTRewardedAdLoadCallback: not the real SDK, only what the app calls.
package com.bytedance.msdk.api;

public interface TTRewardedAdLoadCallback {
    void onRewardVideoAdLoad();

    void onRewardVideoLoadFail(AdError error);
}
