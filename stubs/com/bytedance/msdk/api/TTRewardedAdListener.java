// Stand-in for the GroMore ad SDK (com.bytedance.msdk) TTRewardedAdListener: not the real SDK, only what the app calls.
package com.bytedance.msdk.api;

public interface TTRewardedAdListener {
    void onRewardedAdShow();

    void onRewardVerify(RewardItem item);

    void onRewardedAdClosed();
}
