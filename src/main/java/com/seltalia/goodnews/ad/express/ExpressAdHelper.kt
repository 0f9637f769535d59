package com.seltalia.goodnews.ad.express

import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.AdSlot
import com.bytedance.msdk.api.TTNativeAd
import com.bytedance.msdk.api.TTNativeAdLoadCallback
import com.bytedance.msdk.api.TTNativeExpressAdListener
import com.bytedance.msdk.api.TTUnifiedNativeAd
import com.seltalia.goodnews.WenshuApplication

/** Express (banner) ads through the ad SDK, requested with the carrier type as media extra. */
object ExpressAdHelper {
    /** The carrier type of requests that name none. */
    private var carrierType = ""

    fun setCarrierType(carrierType: String) {
        this.carrierType = carrierType
    }

    /** Loads an ad ahead for the next screen's load of the same carrier type. */
    fun preload(carrierType: String) {
        this.carrierType = carrierType
        request(carrierType) { ad -> if (ad != null) InMoneyExpress.instance.put(carrierType, ad) }
    }

    fun load(listener: ExpressAdListener, mediaExtra: String) {
        val type = mediaExtra.ifEmpty { carrierType }
        val preloaded = InMoneyExpress.instance.take(type)
        if (preloaded != null) {
            show(preloaded, listener)
        } else {
            request(type) { ad -> if (ad == null) listener.loadFail() else show(ad, listener) }
        }
    }

    private fun show(ad: TTNativeAd, listener: ExpressAdListener) {
        val view = ad.expressView
        listener.loadSuccess(view)
        ad.setTTNativeAdListener(object : TTNativeExpressAdListener {
            override fun onRenderSuccess(width: Float, height: Float) {
                listener.renderSuccess(view)
            }
        })
        ad.render()
    }

    private fun request(mediaExtra: String, done: (TTNativeAd?) -> Unit) {
        TTUnifiedNativeAd(WenshuApplication.getContext()).loadAd(AdSlot.Builder().setMediaExtra(mediaExtra).build(),
            object : TTNativeAdLoadCallback {
                override fun onAdLoaded(ads: MutableList<TTNativeAd>) = done(ads.firstOrNull())
                override fun onAdLoadedFail(error: AdError) = done(null)
            })
    }
}
