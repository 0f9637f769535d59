/*
 * Shows a news page in a web view and runs a red-box reward flow around it. When a page finishes
 * loading, the MD5 of its URL becomes the article id, and the presenter is asked for
 * running-message data and reward settings. Its callbacks, getHomeRuningMsgSuc and
 * getHomeNewsBaseMsgSuc, show or remove red-box overlays through RedPacketManager. Tapping a red
 * box leads, depending on server flags, either straight to AwardActivity or to a rewarded video,
 * with a second ad loader tried when the first fails. Once AwardActivity has been launched,
 * needsReload makes onResume repeat both presenter requests; the presenter is attached in initView
 * and detached in onDestroy.
 */
package com.seltalia.goodnews.ui.activitys

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.WebView
import com.hjq.toast.ToastUtils
import com.seltalia.goodnews.R
import com.seltalia.goodnews.ad.AdLoader
import com.seltalia.goodnews.ad.AdManager
import com.seltalia.goodnews.ad.express.ExpressAdHelper
import com.seltalia.goodnews.config.AppConfig
import com.seltalia.goodnews.core.presenter.NewsWebPresenter
import com.seltalia.goodnews.core.view.RedPacketView
import com.seltalia.goodnews.manager.DataReportManager
import com.seltalia.goodnews.manager.NewsTimeManager
import com.seltalia.goodnews.manager.RedPacketManager
import com.seltalia.goodnews.manager.UserManager
import com.seltalia.goodnews.mvp.model.HomeRuningMsgBean
import com.seltalia.goodnews.mvp.model.MainVideoMsgBean
import com.seltalia.goodnews.ui.activitys.base.BaseActivity
import com.seltalia.goodnews.utils.encrypt.MD5
import com.seltalia.tanzhi.AdCallback
import com.seltalia.tanzhi.AdRewardCallback
import kotlinx.android.synthetic.main.activity_news_web.*
import library.common.base.core.AppManager

class NewsWebActivity : BaseActivity(), View.OnClickListener, RedPacketView {
    /**
     * Set to true each time AwardActivity is launched from this screen; no shown code sets it
     * back, so every later onResume refetches.
     */
    private var needsReload = false
    /**
     * Stays empty until the first onPageFinished, so a refetch before any page has loaded sends an
     * empty id.
     */
    private var newsTid = ""
    private var adShown = false
    /**
     * Copied from the latest MainVideoMsgBean and forwarded to AwardActivity as "main_cur_coin";
     * rewardCoin is also passed to both ad loaders.
     */
    private var rewardCoin = 0
    private var rewardCoupons = 0
    private var showHigh = false
    private var toCreateReward = false
    /**
     * Overwritten by the server value; the red box counts down from one less, so the default 30
     * would give 29.
     */
    private var createRewardNeedTime = 30
    /**
     * Read only when showHigh is true: 0 and 1 open AwardActivity with different carrier types, 2
     * plays a reward video, and any other value does nothing.
     */
    private var redHighFlag = 0
    private var canRead = false

    private var newsUrl = ""

    private val newsWebPresenter: NewsWebPresenter by lazy { NewsWebPresenter() }

    override fun getLayoutId(): Int {
        return R.layout.activity_news_web
    }

    override fun shouldShowTitle(): Boolean {
        return true
    }

    override fun readArguments(args: Bundle?) {
        super.readArguments(args)
        // A null bundle or a missing key both leave newsUrl as an empty string.
        newsUrl = args?.getString("NEWS_URL", "") ?: ""
    }

    override fun initView() {
        newsWebPresenter.attachView(this)
        iv_back.setOnClickListener(this)
        tv_close.setOnClickListener(this)

        browser_news.setUrl(newsUrl)
        // Replaces the browser's web view client, so the reward requests start only after a page
        // has fully loaded.
        browser_news.webView?.webViewClient = object : android.webkit.WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // Runs for every page that finishes loading, including links followed inside the
                // view, so each URL gets its own id; reloading the same URL gives the same id.
                newsTid = MD5.GetMD5Code(url)
                newsWebPresenter.getRunningMsg(newsTid)
                newsWebPresenter.getMainVideoMsg()
            }

            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: String
            ): Boolean {
                // Defers to the default client, so links open in this web view.
                return super.shouldOverrideUrlLoading(view, url)
            }
        }
    }

    override fun getHomeRuningMsgSuc(data: HomeRuningMsgBean) {
        if (data.isShow) {
            RedPacketManager.getInstance()
                .showRedBoxBottom(
                    this,
                    data.title,
                    data.coin.toString(),
                    data.di.toString(),
                    data.complete.toString(),
                    data.max.toString(),
                    data.complete >= data.max
                ) {
                    // A logged-out user is sent to the login screen whatever the progress.
                    if (!UserManager.getInstance().isLogin()) {
                        startActivityWithoutBundle(WxLoginActivity::class.java)
                    } else {
                        // A logged-in user who has not reached max gets no action from this click.
                        if (data.complete >= data.max) {
                            val intent =
                                Intent(AppManager.getAppManager().currentActivity(),
                                    MainActivity::class.java)
                            AppManager.getAppManager().currentActivity().startActivity(intent)
                            //延迟0.2秒执行selectTasksTab方法。不需要立即执行是因为activity创建需要一定时间。
                            Handler(Looper.getMainLooper()).postDelayed(
                                {
                                    // Takes the first MainActivity in the managed list; if none
                                    // exists yet after 200 ms, no tab is selected.
                                    var mainActivity: MainActivity? = null
                                    //遍历Activity管理集合，拿到所有的Activity对象
                                    for (activity in AppManager.activityList()) {
                                        if (activity is MainActivity) {
                                            mainActivity = activity
                                            break
                                        }
                                    }
                                    mainActivity?.selectTasksTab()
                                },
                                200
                            )
                        }

                    }
                }
        } else {
            RedPacketManager.getInstance().removeRedBoxBottom(this)
        }
    }

    override fun hideRedPacket() {
        RedPacketManager.getInstance().removeRedBoxBottom(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                // Back steps through the web view's history first and closes the screen only when
                // there is none; tv_close always closes.
                if (browser_news.canGoBack()) {
                    browser_news.goBack()
                } else {
                    finish()
                }

            }
            R.id.tv_close -> {
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The browser is released before the presenter detaches, so no late callback can reach a
        // released view.
        browser_news.release()
        newsWebPresenter.detachView()
    }

    override fun onResume() {
        super.onResume()
        if (needsReload){
            newsWebPresenter.getRunningMsg(newsTid)
            newsWebPresenter.getMainVideoMsg()
        }
    }

    override fun onStop() {
        super.onStop()
        // Stops only when logged in, while getHomeNewsBaseMsgSuc starts timing without checking
        // login.
        if (UserManager.getInstance().isLogin()) {
            NewsTimeManager.getInstance().stopTiming()
        }
    }

    /**
     * Removes the countdown red box (removeRedBox), not the bottom bar that hideRedPacket removes.
     */
    override fun showRedPacket() {
        RedPacketManager.getInstance().removeRedBox(this)
    }

    override fun getHomeNewsBaseMsgSuc(data: MainVideoMsgBean) {
        // Stored in fields rather than read from data, because the click lambda below checks these
        // values when it runs.
        createRewardNeedTime = data.createRewardNeedTime
        showHigh = data.isShowHigh
        redHighFlag = data.redHighFlag
        toCreateReward = data.isToCreateReward
        rewardCoin = data.rewardCoin
        rewardCoupons = data.rewardDi
        canRead = data.getCanRead()
        if (data.isToCreateReward) {
            NewsTimeManager.getInstance().startTiming()
            // Reading time counts while a new red box counts down.
            RedPacketManager.getInstance().showRedBox(this,
                createRewardNeedTime - 1,
                data.getCanCircle(),
                data.getCanRead(),
                data.getRewardMiniCoin(),
                {
                    // The checks run in order: the task must still be open, then the article must
                    // still be readable, before any ad is preloaded.
                    if (!toCreateReward) {
                        showToast("红包任务已结束，请明日再来")
                        return@showRedBox
                    }
                    if (!canRead) {
                        showToast("当前文章奖励已领取，请阅读其他文章")
                        return@showRedBox
                    }
                    ExpressAdHelper.preload("BAIDU_NEWS")
                    // With showHigh false, the reward video is played with tempStatus false;
                    // redHighFlag 2 plays it with tempStatus true.
                    if (showHigh) {
                        when (redHighFlag) {
                            0 -> {
                                val bundle = Bundle()
                                bundle.putInt("main_cur_coin", rewardCoin)
                                bundle.putInt("main_cur_coupons", rewardCoupons)
                                bundle.putString("main_carrier_type", "BAIDU_NEWS")
                                startActivityWithBundle(AwardActivity::class.java, bundle)
                                needsReload = true
                            }
                            1 -> {
                                val bundle = Bundle()
                                bundle.putInt("main_cur_coin", rewardCoin)
                                bundle.putInt("main_cur_coupons", rewardCoupons)
                                bundle.putString("main_carrier_type", "TURN_DRAW_HIGH")
                                startActivityWithBundle(AwardActivity::class.java, bundle)
                                needsReload = true
                            }
                            2 -> {
                                showRewardAd(true)
                            }
                        }
                    } else {
                        showRewardAd(false)
                    }
                }) {
                // Reports a "BAIDUNEWS_MINI" event for this article, then refetches the running
                // message after 500 ms so the bottom bar shows the new count.
                val map = HashMap<String, Any>()
                map["carrierType"] = "BAIDUNEWS_MINI"
                map["tid"] = newsTid
                DataReportManager.getInstance().reportEvent(this, map)
                Handler(Looper.getMainLooper()).postDelayed({
                    newsWebPresenter.getRunningMsg(newsTid)
                }, 500)

            }
        } else {
            RedPacketManager.getInstance().removeRedBox(this)
        }
    }

    private fun showRewardAd(tempStatus: Boolean) {
        // Both guards stop before any ad request: no videos left today, or an ad load already in
        // progress.
        if (AppConfig.remainingVideoCount <= 0) {
            showToast("今日视频已看完，请明天再来吧")
            return
        }
        if (AdManager.getInstance().isLoading()) {
            ToastUtils.show("活动太火爆了，请稍候再试~~")
            return
        }

        AdManager.getInstance().showRewardVideo(this, "BAIDU_NEWS", object : AdRewardCallback {
            // Set when the first ad closes, so a failure reported after closing does not start the
            // fallback ad.
            private var adSkipped = false

            override fun onReward() {

                val bundle = Bundle()
                bundle.putInt("main_cur_coin", rewardCoin)
                bundle.putInt("main_cur_coupons", rewardCoupons)
                bundle.putBoolean("main_temp_status", tempStatus)
                bundle.putString("main_carrier_type", "BAIDU_NEWS")
                startActivityWithBundle(
                    AwardActivity::class.java,
                    bundle
                )
                needsReload = true
            }

            /**
             * 跳过广告
             */
            override fun onClose(verified: Boolean) {
                adSkipped = true
            }
            /**
             * 广告加载错误
             */
            override fun onFail() {
                // The fallback also does not start if the screen is finishing.
                if (adSkipped) {
                    return
                }
                if (isFinishing) {
                    return
                }
                // The loading dialog is hidden in each of the fallback callbacks: reward, close
                // and fail.
                showLoading("")
                AdLoader.showRewardVideo(this@NewsWebActivity, "BAIDU_NEWS", rewardCoin, "", object : AdCallback {
                    /**
                     * 广告领取奖励
                     */
                    override fun onReward() {
                        hideLoading()
                        val bundle = Bundle()
                        bundle.putInt("main_cur_coin", rewardCoin)
                        bundle.putBoolean("main_temp_status", tempStatus)
                        bundle.putInt("main_cur_coupons", rewardCoupons)
                        bundle.putString("main_carrier_type", "BAIDU_NEWS")
                        startActivityWithBundle(
                            AwardActivity::class.java,
                            bundle
                        )
                        needsReload = true
                    }

                    /**
                     * 广告关闭
                     */
                    override fun onClose(verified: Boolean) {
                        hideLoading()
                    }

                    /**
                     * 广告错误
                     */
                    override fun onFail() {
                        hideLoading()

                        // The two failure toasts differ only in their ending, telling an ad still
                        // loading apart from a plain failure.
                        if (AdManager.getInstance().isLoading()) {
                            ToastUtils.show("活动太火爆了，请稍候再试~~")
                            return
                        }
                        ToastUtils.show("活动太火爆了，请稍候再试。")
                    }
                })
                adShown = true
            }
        }, rewardCoin, "")
    }

}
