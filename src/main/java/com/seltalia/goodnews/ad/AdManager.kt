package com.seltalia.goodnews.ad

import android.app.Activity
import com.seltalia.tanzhi.AdCallback
import com.seltalia.tanzhi.AdRewardCallback

/** The main reward video. While one is loading, no other request is made (isLoading). */
class AdManager private constructor() {
    private var loading = false

    fun isLoading(): Boolean = loading

    fun showRewardVideo(activity: Activity, carrierType: String, callback: AdRewardCallback, coin: Int, extraId: String) {
        loading = true
        AdLoader.play(activity, carrierType, coin, extraId, { loading = false }, object : AdCallback {
            override fun onShow() = callback.onShow()
            override fun onReward() = callback.onReward()
            override fun onFail() = callback.onFail()
            override fun onClose(verified: Boolean) = callback.onClose(verified)
        })
    }

    companion object {
        private val INSTANCE by lazy { AdManager() }

        fun getInstance(): AdManager = INSTANCE
    }
}
