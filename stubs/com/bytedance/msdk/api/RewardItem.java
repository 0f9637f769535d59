// Stand-in for the GroMore ad SDK (com.bytedance.msdk) RewardItem: not the real SDK, only what the app calls.
package com.bytedance.msdk.api;

public interface RewardItem {
    /** Whether the ad network's server-side check accepted the reward. */
    boolean rewardVerify();
}
