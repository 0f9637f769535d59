/*
 * Hosts a scratch-card page in a JsBridge web view. The page URL is built from the SERVER_URL
 * manifest meta-data, a fixed carrier type and the user's token. The page reports its result
 * through the "getEraseResult" bridge handler, which is parsed into a TurntableBean, and the coin
 * value is forwarded to AwardActivity. Bridge messages without a registered name are shown as
 * toasts, and onDestroy detaches and destroys the web view.
 */
package com.seltalia.goodnews.ui.activitys

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.github.lzyzsd.jsbridge.DefaultHandler
import com.seltalia.base.utils.meta.MetaDataUtils
import com.seltalia.goodnews.R
import com.seltalia.goodnews.manager.UserManager
import com.seltalia.goodnews.mvp.model.TurntableBean
import com.seltalia.goodnews.ui.activitys.base.BaseActivity
import com.seltalia.goodnews.utils.LogUtil
import kotlinx.android.synthetic.main.activity_erase_redbox.*
import library.common.base.core.util.JsonUtil

class RedboxEraseActivity : BaseActivity(), View.OnClickListener {

    private val userManager by lazy { UserManager.getInstance() }
    /**
     * Sent to the page in the URL and passed to AwardActivity as "main_carrier_type".
     */
    private val carrierType = "TURN_VEDIOCHALLENGE"

    override fun getLayoutId() = R.layout.activity_erase_redbox

    override fun shouldShowTitle() = false

    override fun initView() {
        tv_title.text = "现金刮刮乐"
        iv_left_icon.visibility = View.VISIBLE
        iv_left_icon.setImageResource(R.mipmap.ic_arrow_back)
        initListener()
        initWebView()
    }

    private fun initListener() {
        iv_left_icon.setOnClickListener(this)
    }

    private fun loadTurnUrl() {
        val token = userManager.token
        // The meta-data value is joined directly to "hang/tcard.html", so it needs a trailing
        // slash to form a valid path.
        val url = MetaDataUtils.getMetaData(this, "SERVER_URL") + "hang/tcard.html?carrierType=" + carrierType + "&token=" + token
        // the token is left out of the log
        LogUtil.d("getTurnUrl", url.substringBefore("&token="))
        blEarseRedWebview.loadUrl(url)
    }

    private fun initWebView() {
        loadTurnUrl()
        blEarseRedWebview.setDefaultHandler(DefaultHandler())
        blEarseRedWebview.setWebChromeClient(WebChromeClient())
        // Returning true consumes long presses, which blocks text selection and the context menu
        // on the page.
        blEarseRedWebview.setOnLongClickListener { true }
        blEarseRedWebview.registerHandler("getEraseResult", object : BridgeHandler {
            override fun handler(data: String, function: CallBackFunction) {
                // Results that arrive while the screen is closing are dropped, so AwardActivity is
                // not opened over a finishing activity.
                if (isFinishing) return
                val bean = JsonUtil.parseJson(
                    data,
                    TurntableBean::class.java
                )
                val bundle = Bundle()
                // Only the coin is forwarded; unlike the news screen, no coupon count is sent.
                bundle.putInt("main_cur_coin", bean.coin)
                bundle.putString("main_carrier_type", carrierType)
                startActivityWithBundle(AwardActivity::class.java, bundle)
            }

        })
        // This default handler replaces the one set above and shows any unnamed bridge message as
        // a toast.
        blEarseRedWebview.setDefaultHandler(object : DefaultHandler() {
            override fun handler(data: String, function: CallBackFunction) {
                showToast(data)
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_left_icon -> finish()

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view is removed from its parent before destroy so the destroyed web view is no
        // longer attached to the window.
        if (blEarseRedWebview != null) {
            (blEarseRedWebview.parent as ViewGroup).removeView(blEarseRedWebview)
            blEarseRedWebview.removeAllViews()
            blEarseRedWebview.destroy()
        }
    }

}
