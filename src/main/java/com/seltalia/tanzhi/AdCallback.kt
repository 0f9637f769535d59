package com.seltalia.tanzhi

/** Events of the fallback reward video (AdLoader.showRewardVideo). */
interface AdCallback {
    fun onShow() {}

    /** The reward passed the ad network's server-side check. */
    fun onReward()

    fun onFail()

    /** The video closed; [verified] tells whether its reward was granted. */
    fun onClose(verified: Boolean) {}
}
