package com.seltalia.goodnews.ad.express

import com.bytedance.msdk.api.TTNativeAd

/** Holds the express ad preloaded for the next screen until a load takes it or destroy() drops it. */
class InMoneyExpress private constructor() {
    private var carrierType = ""
    private var ad: TTNativeAd? = null

    fun put(carrierType: String, ad: TTNativeAd) {
        this.ad?.destroy()
        this.carrierType = carrierType
        this.ad = ad
    }

    /** The preloaded ad when it was loaded for [carrierType], else null. */
    fun take(carrierType: String): TTNativeAd? {
        if (carrierType != this.carrierType) return null
        return ad.also { ad = null }
    }

    fun destroy() {
        ad?.destroy()
        ad = null
    }

    companion object {
        val instance by lazy { InMoneyExpress() }
    }
}
