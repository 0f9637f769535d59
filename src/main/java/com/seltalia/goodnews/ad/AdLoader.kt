package com.seltalia.goodnews.ad

import android.app.Activity
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.AdSlot
import com.bytedance.msdk.api.RewardItem
import com.bytedance.msdk.api.TTRewardAd
import com.bytedance.msdk.api.TTRewardedAdListener
import com.bytedance.msdk.api.TTRewardedAdLoadCallback
import com.seltalia.goodnews.manager.UserManager
import com.seltalia.tanzhi.AdCallback
import org.json.JSONObject

/** Loads and plays reward videos through the ad SDK; showRewardVideo is the fallback after AdManager's video failed. */
object AdLoader {
    fun showRewardVideo(activity: Activity, carrierType: String, coin: Int, extraId: String, callback: AdCallback) {
        play(activity, carrierType, coin, extraId, {}, callback)
    }

    /**
     * The media extra (carrier type, coin, extra id, user id) goes with the request: the ad network reports it to
     * the server's reward callback, which credits the reward. [loaded] runs when the load has ended either way.
     */
    internal fun play(activity: Activity, carrierType: String, coin: Int, extraId: String, loaded: () -> Unit, callback: AdCallback) {
        val userId = UserManager.getInstance().getUserId()
        val mediaExtra = JSONObject().put("userId", userId).put("carrierType", carrierType)
            .put("coin", coin).put("extraId", extraId).toString()
        val ad = TTRewardAd()
        ad.loadRewardAd(AdSlot.Builder().setUserID(userId).setMediaExtra(mediaExtra).build(), object : TTRewardedAdLoadCallback {
            override fun onRewardVideoAdLoad() {
                loaded()
                var verified = false
                ad.showRewardAd(activity, object : TTRewardedAdListener {
                    override fun onRewardedAdShow() = callback.onShow()

                    override fun onRewardVerify(item: RewardItem) {
                        verified = item.rewardVerify()
                        if (verified) callback.onReward()
                    }

                    override fun onRewardedAdClosed() = callback.onClose(verified)
                })
            }

            override fun onRewardVideoLoadFail(error: AdError) {
                loaded()
                callback.onFail()
            }
        })
    }
}
