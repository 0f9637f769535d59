/*
 * Shows the reward result screen after a task and drives an optional "double reward" download
 * task. readArguments takes the carrier type, amounts and withdrawal data from the intent.
 * initData then renders text chosen by carrier type, loads an express ad into a container and
 * starts a three-second countdown. Each onResume asks the presenter for task info, and the
 * onCoinMsg callback updates the balance line; for some carrier types it moves into showHighAward.
 * That method runs a taskState machine that the high button, an InstallWatcher and the installed
 * app's launch state and usage advance. AppConfig pendingCoin, pendingCoupon and currentAwardKey
 * are shared globals that finish and onDestroy reset.
 */
package com.seltalia.goodnews.ui.activitys

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import library.common.base.core.AppManager
import appframe.core.base.common.click.ClickUtils
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.seltalia.goodnews.R
import com.seltalia.goodnews.config.AppConfig
import com.seltalia.goodnews.ad.AdLoader
import com.seltalia.goodnews.ad.AdManager
import com.seltalia.goodnews.ad.express.ExpressAdHelper
import com.seltalia.goodnews.ad.express.ExpressAdListener
import com.seltalia.goodnews.ad.express.InMoneyExpress
import com.seltalia.goodnews.contract.presenter.AwardPresenter
import com.seltalia.goodnews.contract.view.AwardView
import com.seltalia.goodnews.common.watch.InstallWatcher
import com.seltalia.goodnews.manager.AppLaunchManager
import com.seltalia.goodnews.manager.DataReportManager
import com.seltalia.goodnews.manager.UserManager
import com.seltalia.goodnews.mvp.model.CoinMsgBean
import com.seltalia.goodnews.ui.activitys.base.BaseActivity
import com.seltalia.goodnews.ui.widgets.countdowntimer.CountDownTimerSupport
import com.seltalia.goodnews.ui.widgets.countdowntimer.OnCountDownTimerListener
import com.seltalia.goodnews.ui.widgets.seekbar.BubbleUtils
import com.seltalia.goodnews.utils.AppStateManager
import com.seltalia.goodnews.utils.CacheManager
import com.seltalia.goodnews.utils.LogUtil
import com.seltalia.goodnews.utils.PackageUtils
import com.seltalia.goodnews.utils.SpanUtils
import com.hjq.toast.ToastUtils
import com.seltalia.goodnews.utils.ViewUtils
import com.seltalia.library.base.BaseAppCompatActivity
import com.seltalia.tanzhi.AdCallback
import com.seltalia.tanzhi.AdRewardCallback
import java.math.BigDecimal

/**
 * Implements AwardView so the presenter can call back into this screen, and acts as the click
 * listener for the high button, the normal-claim button and the back icon.
 */
@SuppressLint("SetTextI18n")
class AwardActivity : BaseActivity(), AwardView, View.OnClickListener {
    /**
     * Decides nearly every branch: the first text in bindAwardContent, whether resetAfterAward
     * starts AppStateManager, what the buttons do and whether the double offer can appear.
     * onWithdrawResult changes it to WITHDRAW_SUCCESSFULLY after a successful withdrawal.
     */
    private var carrierType: String = ""
    /**
     * Sent as "aid" for CPD_USEAPP, as "key" for CPD_SH and FIRSTDOWNLOADS, and passed to
     * showRewardVideo in showRewardAd.
     */
    private var extraId: String = ""
    /**
     * Passed unchanged, possibly null, to awardPresenter.withdraw for the two withdrawal-confirm
     * carrier types.
     */
    private var unitId: String? = null
    /**
     * Shown with Double.toString, so 0.3 reads "0.3元" and 1.0 reads "1.0元".
     */
    private var cash: Double = 0.0
    /**
     * When true, onCoinMsg returns before the double offer for the carrier types that could
     * otherwise show it.
     */
    private var tempStatus: Boolean = false
    /**
     * A value above zero is what lets the CPD group request its award; it is also passed to the
     * reward video as the coin amount.
     */
    private var coinCount: Int = 0
    private var couponCount: Int = 0
    /**
     * Set from the server response in onCoinMsg. installSuc ignores install events unless it is
     * true; the normal-claim click and onDestroy clear it.
     */
    private var showHigh = false
    /**
     * Trial length from the server. A value of 0 makes showHighAward use the offer text with no
     * number in it.
     */
    private var seconds = 0
    private var countDownTimer: CountDownTimerSupport? = null
    private var adContainer: FrameLayout? = null
    private var exitTimer: CountDownTimerSupport? = null

    /**
     * showHighAward sets 1, 2 or 3 once a package is known, and the normal-claim click sets 4.
     * State 3 makes later showHighAward calls return at once.
     */
    private var taskState = 0// 0：待下载安装  1：已安装未打开  2：试玩时间不足  3：领取完成  4：普通领取
    /**
     * Stays null until installSuc records an installed package. Null selects the pre-install half
     * of showHighAward, and non-null selects the launch and usage checks.
     */
    private var appPackage: String? = null
    /**
     * Non-null only while waiting for an install. installSuc stops it and sets it back to null, so
     * "watcher present and state 0" means a video was started but no install has been seen yet.
     */
    private var installWatcher: InstallWatcher? = null

    /**
     * Created on first use. It is attached in initData and detached in onDestroy, and its results
     * come back through onCoinMsg, onWithdrawResult and bindMobile.
     */
    private val awardPresenter by lazy { AwardPresenter() }
    override fun getLayoutId(): Int = R.layout.activity_award

    override fun readArguments(args: Bundle?) {
        super.readArguments(args)
        // Fields come from the intent extras. Missing ones keep their defaults, and an empty
        // carrierType falls through to the generic text in bindAwardContent.
        if (args != null) {
            tempStatus = args.getBoolean("main_temp_status", false)
            coinCount = args.getInt("main_cur_coin", 0)
            couponCount = args.getInt("main_cur_coupons", 0)
            extraId = args.getString("main_extra_id", "")
            carrierType = args.getString("main_carrier_type", "")
            // Without these extras, unitId stays null and cash stays 0.0.
            if (intent.getStringExtra("mUnitId") != null){
                unitId = intent.getStringExtra("mUnitId")
            }
            cash = intent.getDoubleExtra("mCash", 0.0)
        }
    }


    /**
     * The order matters: the view is attached before bindAwardContent, which may call
     * requestAward. adContainer is looked up before loadExpressAd puts the ad into it.
     * resetAfterAward runs last and starts the countdown.
     */
    override fun initData() {
        // Portrait is locked on every API level except 26, where the requested orientation is left
        // unchanged.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        awardPresenter.attachView(this)
        adContainer = findViewById(R.id.fl_ad_award)
        bindAwardContent()
        loadExpressAd()
        initListener()
        resetAfterAward()
    }

    /**
     * loadSuccess and renderSuccess both place the ad, so whichever callback brings a view shows
     * it, and a later one replaces it. renderSuccess always returns false. A failed load leaves
     * the container empty, and any exception thrown by load is printed and ignored.
     */
    private fun loadExpressAd() {
        try {
            ExpressAdHelper.load(object : ExpressAdListener {
                override fun loadSuccess(adView: FrameLayout?) {
                    if (isFinishing && isDestroyed) {
                        return
                    }
                    // Each time an ad arrives, this image's visibility is set again from the
                    // UserManager flag.
                    findViewById<ImageView>(R.id.image_shredded_hair).visibility = if (UserManager.getInstance().isShowShreddedHair()) View.VISIBLE else View.GONE
                    if (adView != null) {
                        // A View may have only one parent, so it is detached from any previous
                        // container first. Otherwise addView would throw IllegalStateException,
                        // and removeAllViews keeps at most one ad in the container.
                        ViewUtils.removeFromParent(adView)
                        adContainer?.removeAllViews()
                        adContainer?.addView(adView)
                    }
                }

                override fun renderSuccess(adView: FrameLayout?): Boolean {
                    if (isFinishing && isDestroyed) {
                        return false
                    }
                    findViewById<ImageView>(R.id.image_shredded_hair).visibility = if (UserManager.getInstance().isShowShreddedHair()) View.VISIBLE else View.GONE
                    if (adView != null) {
                        ViewUtils.removeFromParent(adView)
                        adContainer?.removeAllViews()
                        adContainer?.addView(adView)
                    }
                    return false
                }

                override fun loadFail() {

                }
            }, carrierType)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Picks the first text for the carrier type and, for most types, sends an award request
     * through the presenter. The request map always holds carrierType and sometimes an extra key.
     * Most branches hide the normal-claim button, and unknown types fall back to a generic
     * message.
     */
    private fun bindAwardContent() {
        when (carrierType) {
            "BAIDU_NEWS", "SIGN" -> {
                // Only shows the coins and coupons passed in; these two types send no award
                // request.
                setRewardText(coinCount, couponCount, findViewById(R.id.tvAwardContent))
                findViewById<TextView>(R.id.tvAwardNext).visibility = View.GONE
            }
            "HIGH_ACTIVITY_C", "EATMEAL" -> {
                val map: HashMap<String, Any> = HashMap()
                map["carrierType"] = carrierType
                awardPresenter.requestAward(map)
                // Coupons are passed as 0 here, so only the coin amount appears, for example coin
                // icon "+50".
                setRewardText(coinCount, 0, findViewById(R.id.tvAwardContent))
                findViewById<TextView>(R.id.tvAwardNext).visibility = View.GONE
            }
            "CPD", "CPD_SYD", "CPD_USEAPP", "HIGH_ACTIVITY" -> {
                // A coin count of zero or less is read as not enough trial time. No request is
                // sent, and the normal-claim button keeps its layout visibility.
                if (coinCount > 0) {
                    val map: HashMap<String, Any> = HashMap()
                    map["carrierType"] = carrierType
                    // Only CPD_USEAPP adds the extra id as "aid"; the other three types send
                    // carrierType alone.
                    if (carrierType == "CPD_USEAPP") {
                        map["aid"] = extraId
                    }
                    awardPresenter.requestAward(map)
                    setRewardText(coinCount, 0, findViewById(R.id.tvAwardContent))
                    findViewById<TextView>(R.id.tvAwardNext).visibility = View.GONE

                } else {
                    findViewById<TextView>(R.id.tvAwardContent).text = "很遗憾,试玩时间不足"
                }
            }
            "CPD_SH", "FIRSTDOWNLOADS" -> {
                val map: HashMap<String, Any> = HashMap()
                map["carrierType"] = carrierType
                // These two types send the extra id under "key" rather than "aid".
                map["key"] = extraId
                awardPresenter.requestAward(map)
                setRewardText(coinCount, 0, findViewById(R.id.tvAwardContent))
                findViewById<TextView>(R.id.tvAwardNext).visibility = View.GONE
            }
            "DI_TO_MOKU", "DI_TO_TURN", "DI_BAIDU_COIN", "DI_BAIDU_NEWS", "DI_TO_DOWNLOADS",
            "DI_TO_DOUDOU", "DI_APP_HiGH_ACTIVITY", "DI_TO_CPD", "DI_VEDIO" -> {

                val map: HashMap<String, Any> = HashMap()
                map["carrierType"] = carrierType
                awardPresenter.requestAward(map)

                setRewardText(coinCount, couponCount, findViewById(R.id.tvAwardContent))
                findViewById<TextView>(R.id.tvAwardNext).visibility = View.GONE
            }
            "CHALLENGE_TURN" -> {
                // Sets a shared flag and shows fixed text without sending any award request.
                AppConfig.challengeTurnFinished = true
                findViewById<TextView>(R.id.tvAwardContent).text = "大量金币已到账"
                findViewById<TextView>(R.id.tvAwardNext).visibility = View.GONE
            }
            "TURN_VEDIOCHALLENGE" -> {
                val map: HashMap<String, Any> = HashMap()
                map["carrierType"] = carrierType
                awardPresenter.requestAward(map)
                findViewById<TextView>(R.id.tvAwardContent).text = "大量金币已到账"
                findViewById<TextView>(R.id.tvAwardNext).visibility = View.GONE
            }
            "WITHDRAWAL_WELFARE_SUCCEED" -> {
                // Confirm screen for a welfare withdrawal. The high button is relabeled, padded
                // and stripped of drawables, and the cash line is hidden. Clicking the button
                // calls withdraw with type 6.
                val builder = SpanUtils()
                builder.append("确定提现")
                builder.append(cash.toString() + "元")
                builder.setForegroundColor(ContextCompat.getColor(this, R.color.color_ED4D40))
                builder.append("至微信")
                findViewById<TextView>(R.id.tvAwardContent).text = builder.create()
                findViewById<TextView>(R.id.wechat_nickname).visibility = View.VISIBLE
                findViewById<TextView>(R.id.wechat_nickname).text = UserManager.getInstance().getWxName()
                findViewById<TextView>(R.id.tvAwardHigh).text = "确定提现"
                findViewById<TextView>(R.id.tvAwardHigh).setPadding(BubbleUtils.dp2px(60), BubbleUtils.dp2px(10), BubbleUtils.dp2px(60), BubbleUtils.dp2px(10))
                findViewById<TextView>(R.id.tvAwardHigh).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvAwardHigh).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                findViewById<TextView>(R.id.tvAwardCash).visibility = View.GONE
                startPulse(findViewById(R.id.tvAwardHigh))
            }
            "WITHDRAWAL_SIGN_SUCCEED" -> {
                // Same layout as the welfare case, but clicking the high button calls withdraw
                // with type 4.
                val builder = SpanUtils()
                builder.append("确定提现")
                builder.append(cash.toString() + "元")
                builder.setForegroundColor(ContextCompat.getColor(this, R.color.color_ED4D40))
                builder.append("至微信")
                findViewById<TextView>(R.id.tvAwardContent).text = builder.create()
                findViewById<TextView>(R.id.wechat_nickname).visibility = View.VISIBLE
                findViewById<TextView>(R.id.wechat_nickname).text = UserManager.getInstance().getWxName()
                findViewById<TextView>(R.id.tvAwardHigh).text = "确定提现"
                findViewById<TextView>(R.id.tvAwardHigh).setPadding(BubbleUtils.dp2px(60), BubbleUtils.dp2px(10), BubbleUtils.dp2px(60), BubbleUtils.dp2px(10))
                findViewById<TextView>(R.id.tvAwardHigh).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvAwardHigh).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                findViewById<TextView>(R.id.tvAwardCash).visibility = View.GONE
                startPulse(findViewById(R.id.tvAwardHigh))
            }
            "EATMEAL_SUBSIDY_NOT"  ->{
                // Only the text changes, and no request is sent.
                findViewById<TextView>(R.id.tvAwardContent).text = "还未到吃饭时间"
            }
            "WITHDRAW_SUCCESSFULLY" -> {
                // Same screen that onWithdrawResult builds on success. Clicking the high button
                // from here opens MainActivity.
                findViewById<TextView>(R.id.tvAwardContent).text = "恭喜您，提现成功！"
                findViewById<TextView>(R.id.tvAwardHigh).text = "再次提现"
                findViewById<TextView>(R.id.wechat_nickname).visibility = View.GONE
                findViewById<TextView>(R.id.tvAwardHigh).setPadding(BubbleUtils.dp2px(60), BubbleUtils.dp2px(10), BubbleUtils.dp2px(60), BubbleUtils.dp2px(10))
                findViewById<TextView>(R.id.tvAwardHigh).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvAwardHigh).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }
            else -> {
                findViewById<TextView>(R.id.tvAwardContent).text = "大量金币已到账"
            }
        }
    }


    /**
     * The two withdrawal-success types skip AppStateManager.start, but onDestroy still calls
     * release for every type. An exception in start is printed and caught, so the window setup and
     * countdown still run.
     */
    private fun resetAfterAward() {
        try {
            when (carrierType) {
                "WITHDRAWAL_WELFARE_SUCCEED", "WITHDRAW_SUCCESSFULLY" -> {

                }
                else -> {
                    AppStateManager.getInstance().start()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        ViewUtils.setupWindow(this)
        startCountDown()
    }

    /**
     * Splits on appPackage. With no package yet, it shows either the normal-claim result (state
     * 4), a retry view after an unfinished install, or the download offer. With a package, launch
     * state -1 gives state 1, enough usage reports completion, requests the award and gives state
     * 3, and anything else gives state 2.
     */
    private fun showHighAward(highCoin: Int) {
        if (appPackage == null) {
            //领取状态
            if (taskState == 4) {
                findViewById<TextView>(R.id.tvAwardContent).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvAwardCash).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvAwardHighContent).visibility = View.GONE
                findViewById<TextView>(R.id.tvAwardHighInfo).visibility = View.GONE
                findViewById<TextView>(R.id.tvAwardHighInfo2).visibility = View.GONE
                findViewById<TextView>(R.id.tvAwardHigh).visibility = View.GONE
                findViewById<TextView>(R.id.tv_remind_no_open).visibility = View.GONE
                // Only BAIDU_NEWS rewrites the reward text here; other types keep the text already
                // shown.
                if (carrierType == "BAIDU_NEWS"){
                    setRewardText(coinCount, couponCount, findViewById(R.id.tvAwardContent))
                }
            } else {
                findViewById<TextView>(R.id.tvAwardContent).visibility = View.GONE
                // A video was started and the watcher is still waiting, so the button becomes a
                // retry. In state 0, clicking it plays another video.
                if (installWatcher != null && taskState == 0) {
                    findViewById<TextView>(R.id.tvAwardHighContent).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvAwardHighInfo).visibility = View.GONE
                    findViewById<TextView>(R.id.tvAwardHighInfo2).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_remind_no_open).visibility = View.GONE
                    findViewById<TextView>(R.id.tvAwardNext).visibility = View.GONE
                    findViewById<TextView>(R.id.tvAwardHigh).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvAwardHigh).text = "  再来一次  "
                    findViewById<TextView>(R.id.tvAwardHighInfo).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvAwardHighInfo).text = SpanUtils().run {
                        append("（安装完成前请勿关闭视频）")
                        setFontSize(BubbleUtils.sp2px(14))
                        setForegroundColor(ContextCompat.getColor(this@AwardActivity, R.color.red))
                        create()
                    }
                    findViewById<TextView>(R.id.tvAwardHighContent).text = "未完成下载安装"
                } else {
                    // TEMP_HIGH_ACTIVITY and TURN_DRAW_HIGH offer only the download path. They get
                    // no normal-claim button and no low-reward note.
                    if (carrierType != "TEMP_HIGH_ACTIVITY" && carrierType != "TURN_DRAW_HIGH") {
                        findViewById<TextView>(R.id.tvAwardHighInfo2).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvAwardNext).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvAwardHighContent).text = "恭喜您获得一次加倍机会!"
                        findViewById<TextView>(R.id.tvAwardNext).text = "普通领取"
                        findViewById<TextView>(R.id.tvAwardHighInfo2).text = "获得少量金币"
                    } else {
                        findViewById<TextView>(R.id.tvAwardNext).visibility = View.GONE
                        findViewById<TextView>(R.id.tvAwardHighInfo2).visibility = View.GONE
                        // With seconds = 30 the text asks for a 30-second trial. With 0, the
                        // number is left out.
                        if (seconds != 0) {
                            findViewById<TextView>(R.id.tvAwardHighContent).text =
                                SpanUtils().run {
                                    append("下载视频中的APP，\r\n并打开试玩" + seconds + "秒即可领取奖励！")
                                    setFontSize(BubbleUtils.sp2px(17))
                                    create()
                                }
                        } else {
                            findViewById<TextView>(R.id.tvAwardHighContent).text =
                                SpanUtils().run {
                                    append("下载视频中的APP，\r\n并打开试玩即可领取奖励！")
                                    setFontSize(BubbleUtils.sp2px(17))
                                    create()
                                }
                        }
                    }
                    findViewById<TextView>(R.id.tv_remind_no_open).visibility = View.VISIBLE

                    findViewById<TextView>(R.id.tvAwardHighContent).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvAwardHighInfo).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvAwardHigh).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvAwardCash).visibility = View.GONE
                    // For TURN_DRAW_HIGH the info line speaks of withdrawal instead of a coin
                    // amount such as "领取200金币".
                    if (carrierType == "TURN_DRAW_HIGH") {
                        findViewById<TextView>(R.id.tvAwardHighInfo).text = "下载安装打开完成后可提现"
                    } else {
                        findViewById<TextView>(R.id.tvAwardHighInfo).text = "下载安装打开领取" + highCoin + "金币"
                    }
                    findViewById<TextView>(R.id.tvAwardHigh).text = "超级加倍领取"
                    startPulse(findViewById(R.id.tvAwardHigh))
                }
            }
        } else {
            // State 3 has already reported and requested the award, so later resumes do nothing.
            if (taskState == 3)
                return
            // appPackage is non-null in this half. Per the code's own note, -1 means installed,
            // and this branch sets state 1 so the button launches the app.
            if (PackageUtils.getLaunchState(this, appPackage!!) == -1) { //安装状态
                taskState = 1
                findViewById<TextView>(R.id.tvAwardHighContent).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvAwardHighInfo).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvAwardHigh).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvAwardHigh).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                findViewById<TextView>(R.id.tvAwardContent).text = "超级加倍 领取" + highCoin + "金币"
                findViewById<TextView>(R.id.tvAwardHighContent).text = "打开APP，试玩" + seconds + "秒钟"
                findViewById<TextView>(R.id.tvAwardHighInfo).visibility = View.GONE
                findViewById<TextView>(R.id.tvAwardHighInfo2).visibility = View.GONE
                if (carrierType == "TURN_DRAW_HIGH") {
                    findViewById<TextView>(R.id.tvAwardHigh).text = "打开APP完成后可提现"
                } else {
                    findViewById<TextView>(R.id.tvAwardHigh).text = "打开APP领取" + highCoin + "金币"
                }
            } else if (AppLaunchManager.isAppUsedEnough(appPackage!!, 30)) {//打开状态
                awardPresenter.reportHighActivity("1", carrierType)
                // Removes the package that installSuc stored under this key.
                CacheManager.getInstance().remove("HIGH_ACTIVITY_PKG")
                // The award request goes out one second later on the main looper. It always uses
                // carrierType "HIGH_ACTIVITY" and adds secCarrierType only for TURN_DRAW_HIGH and
                // VEDIO_DRAW_HIGH.
                Handler(Looper.getMainLooper()).postDelayed({
                    val map: HashMap<String, Any> = HashMap()
                    map["carrierType"] = "HIGH_ACTIVITY"
                    if (TextUtils.equals(carrierType, "TURN_DRAW_HIGH") ||
                        TextUtils.equals(carrierType, "VEDIO_DRAW_HIGH")) {
                        map["secCarrierType"] = carrierType
                    }
                    awardPresenter.requestAward(map)
                }, 1000)
                findViewById<TextView>(R.id.tvAwardHigh).visibility = View.GONE
                findViewById<TextView>(R.id.tvAwardHighInfo).visibility = View.GONE
                findViewById<TextView>(R.id.tvAwardHighInfo2).visibility = View.GONE
                findViewById<TextView>(R.id.tvAwardContent).visibility = View.GONE
                findViewById<TextView>(R.id.tvAwardHighContent).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvAwardCash).visibility = View.VISIBLE
                if (carrierType == "TURN_DRAW_HIGH") {
                    findViewById<TextView>(R.id.tvAwardHighContent).text = "任务已完成，快去提现吧"
                } else {
                    // Shows the high coin amount with no coupons, for example coin icon "+200".
                    setRewardText(highCoin, 0, findViewById(R.id.tvAwardHighContent))
                }
                taskState = 3
            } else {
                findViewById<TextView>(R.id.tvAwardHighContent).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvAwardHighInfo).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvAwardHigh).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvAwardHigh).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                // The app was opened but not used enough. The button relaunches it, and the next
                // resume checks usage again.
                taskState = 2
                findViewById<TextView>(R.id.tvAwardContent).text = "超级加倍 领取" + highCoin + "金币"
                findViewById<TextView>(R.id.tvAwardHighContent).text = "打开APP，试玩30秒钟"
                findViewById<TextView>(R.id.tvAwardHighInfo).visibility = View.GONE
                findViewById<TextView>(R.id.tvAwardHighInfo2).visibility = View.GONE
                findViewById<TextView>(R.id.tvAwardHigh).text = "时间不足，打开继续体验"
                startPulse(findViewById(R.id.tvAwardHigh))
            }
        }
    }

    /**
     * Keeps at most one watcher: it does nothing while finishing or while a watcher already
     * exists.
     */
    private fun startInstallWatcher() {
        if (isFinishing) {
            return
        }
        if (installWatcher == null) {
            installWatcher = InstallWatcher(this, object : InstallWatcher.InstallListener {

                override fun installSuc(packageName: String?) {
                    // Events count only when a package name is present and the double offer is
                    // active. The first accepted event records the package, reports stage "3" and
                    // an app install, caches the package, and stops and drops the watcher.
                    if (packageName != null && showHigh) {
                        try {
                            appPackage = packageName
                            awardPresenter.reportHighActivity("3", carrierType)
                            val appName = PackageUtils.getAppName(packageName)
                            DataReportManager.getInstance().reportAppInstall(packageName, appName, "")
                            CacheManager.getInstance().putString("HIGH_ACTIVITY_PKG", appPackage)
                            installWatcher?.stop()
                            installWatcher = null
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            })
            installWatcher!!.start()
        }
    }

    /**
     * Builds the reward line from four cases: both amounts positive gives coin icon +coins then
     * coupon icon +coupons; only one positive gives that icon and amount; neither gives a generic
     * message. For example, coins 50 and coupons 0 gives coin icon "+50".
     */
    private fun setRewardText(coins: Int, coupons: Int, view: TextView) {
        val builder = SpanUtils()
        if (coins > 0 && coupons > 0) {
            builder.appendImage(R.mipmap.ic_task_coin)
            builder.append("+" + coins)
            builder.setBold()
            builder.setForegroundColor(ContextCompat.getColor(this, R.color.color_ED4D40))
            builder.append("  ")
            builder.appendImage(R.mipmap.ic_task_sign_coupon)
            builder.append("+" + coupons)
        } else if (coins > 0 && coupons <= 0) {
            builder.appendImage(R.mipmap.ic_task_coin)
            builder.append("+" + coins)
        } else if (coins <= 0 && coupons > 0) {
            builder.appendImage(R.mipmap.ic_task_sign_coupon)
            builder.append("+" + coupons)
        } else {
            builder.append("大量金币已到账")
        }

        // Colour and bold are applied after every branch, including the generic message.
        builder.setForegroundColor(ContextCompat.getColor(this, R.color.color_ED4D40))
        builder.setBold()
        view.text = builder.create()

    }

    /**
     * The 200 ms delay postpones the pulse start. repeat(YoYo.INFINITE) loops a 500 ms pulse until
     * the view goes away.
     */
    private fun startPulse(v: View) {
        v.postDelayed({
            YoYo.with(Techniques.Pulse).duration(500).repeat(YoYo.INFINITE).playOn(v)
        }, 200)
    }

    /**
     * Runs 3000 ms in 1000 ms steps, showing the whole seconds left. When it finishes, the back
     * icon appears and the number is hidden. The back key is swallowed, so that icon is the only
     * close control this screen sets up.
     */
    private fun startCountDown() {
        countDownTimer = CountDownTimerSupport(3 * 1000L, 1000)
        countDownTimer?.setOnCountDownTimerListener(object : OnCountDownTimerListener {
            override fun onFinish() {
                if (!isFinishing) {
                    findViewById<ImageView>(R.id.ivAwardBack)?.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvAwardBack)?.visibility = View.GONE
                }
            }

            override fun onTick(millisUntilFinished: Long) {
                if (!isFinishing) {
                    // Replaces the reward text with the global pending amounts only on a tick that
                    // reports exactly 1000 ms, and only if pendingCoin is positive. The listed
                    // types keep their own text.
                    if (millisUntilFinished == 1000L && AppConfig.pendingCoin > 0) {
                        when (carrierType) {
                            "WITHDRAWAL_WELFARE_SUCCEED",
                            "EATMEAL_SUBSIDY_NOT",
                            "BAIDU_NEWS",
                            "SIGN",
                            "WITHDRAW_SUCCESSFULLY" -> {

                            }
                            else -> {
                                setRewardText(AppConfig.pendingCoin, AppConfig.pendingCoupon, findViewById(R.id.tvAwardContent))
                            }
                        }
                    }
                    // Integer division, so 2000 ms shows "2" and 1500 ms shows "1".
                    findViewById<TextView>(R.id.tvAwardBack)?.text = (millisUntilFinished / 1000).toString()
                }
            }
        })
        countDownTimer?.start()
    }

    private fun initListener() {
        findViewById<TextView>(R.id.tvAwardHigh).setOnClickListener(this)
        findViewById<TextView>(R.id.tvAwardNext).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivAwardBack).setOnClickListener(this)
    }


    /**
     * Clicks repeated too quickly on the same view id are dropped before any branch runs.
     */
    override fun onClick(v: View) {
        if (ClickUtils.isFastClick(v.id))
            return
        if (v.id == R.id.ivAwardBack) {
            finish()
        } else if (v.id == R.id.tvAwardNext) {
            // 走普通流程
            showHigh = false
            // State 4 is set before the video, so a later onCoinMsg that reaches showHighAward
            // shows the normal result instead of the offer.
            taskState = 4
            // Only the listed types play a reward video on a normal claim; any other type just
            // closes the screen.
            when (carrierType) {
                "EATMEAL_SUBSIDY", "CHALLENGE_CARD", "SMALLHOMEVEDIO_DOUBLE",
                "BAIDU_NEWS", "WALK", "HOMEWATER",
                "WALK_BUBBLE", "HOME_BUBBLE1", "HOME_BUBBLE2",
                "HOMEVEDIO_DOUBLE" -> {
                    showRewardAd()
                }
                else -> {
                    finish()
                }
            }

        } else if (v.id == R.id.tvAwardHigh) {
            // The withdrawal-confirm types only call withdraw here. Their result arrives in
            // onWithdrawResult, which changes carrierType.
            when (carrierType) {
                "WITHDRAWAL_WELFARE_SUCCEED" -> {
                    awardPresenter.withdraw(unitId, 6)
                    return
                }
                "WITHDRAWAL_SIGN_SUCCEED" -> {
                    awardPresenter.withdraw(unitId, 4)
                    return
                }
            }

            // Reached after a successful withdrawal. It starts MainActivity from whatever
            // AppManager reports as the current activity and does not finish this one.
            if (carrierType == "WITHDRAW_SUCCESSFULLY") {
                val main = Intent(AppManager.getAppManager().currentActivity(), MainActivity::class.java)
                main.putExtra("type", "FRAGMENT_TAG_FOUR")
                AppManager.getAppManager().currentActivity().startActivity(main)
                return
            }
            // The rest of the click depends on taskState, which showHighAward updates on each
            // resume.
            when (taskState) {
                0 -> {
                    // Usage permission is asked for first, because the later states depend on
                    // launch state and usage time. Without it, the app only requests the
                    // permission, and no video or watcher starts.
                    if (PackageUtils.hasUsagePermission()) {
                        if (AdManager.getInstance().isLoading()) {
                            ToastUtils.show("活动太火爆了，请稍候再试~~")
                            return
                        }
                        ToastUtils.show("未完成安装前请勿关闭视频")
                        // If AdManager fails before a reward, AdLoader is tried with a loading
                        // indicator. The rewarded flag stops that fallback once a reward has been
                        // granted.
                        AdManager.getInstance().showRewardVideo(this, "HIGH_ACTIVITY", object : AdRewardCallback {

                            private var rewarded = false
                            override fun onReward() {
                                rewarded = true
                            }

                            override fun onShow() {
                            }

                            override fun onFail() {
                                if (rewarded) {
                                    return
                                }
                                showLoading("")
                                AdLoader.showRewardVideo(this@AwardActivity, "HIGH_ACTIVITY", 0, "", object : AdCallback {
                                    override fun onShow() {
                                        hideLoading()
                                    }

                                    override fun onReward() {
                                        hideLoading()
                                    }

                                    override fun onFail() {
                                        hideLoading()
                                        if (AdManager.getInstance().isLoading()) {
                                            ToastUtils.show("活动太火爆了，请稍候再试~~")
                                            return
                                        }
                                        ToastUtils.show("活动太火爆了，请稍候再试。")
                                    }
                                })
                            }

                        }, 0, "")
                        // The watcher starts right after the video is requested, whatever the
                        // video's outcome.
                        startInstallWatcher()
                    } else {
                        AppLaunchManager.requestUsagePermission(this)
                    }
                }

                // State 1 relaunches the installed app. Progress is checked on the next resume,
                // through getUserTaskMsg, onCoinMsg and showHighAward.
                1 -> {
                    // A missing package at this point is reported as stage "0" and the user is
                    // asked to retry.
                    if (appPackage == null) {
                        showToast("任务异常，请重试~")
                        awardPresenter.reportHighActivity("0", carrierType)
                        return
                    }
                    if (PackageUtils.isAppInstalled(mContext, appPackage!!)) {
                        AppLaunchManager.launchApp(appPackage!!)
                    } else {
                        showToast("未找到当前APP、可能被卸载，请重试~")
                    }
                }

                // Same action as state 1: relaunch the app so it can be used longer.
                2 -> {
                    if (appPackage == null) {
                        showToast("任务异常，请重试~")
                        awardPresenter.reportHighActivity("0", carrierType)
                        return
                    }
                    if (PackageUtils.isAppInstalled(mContext, appPackage!!)) {
                        AppLaunchManager.launchApp(appPackage!!)
                    } else {
                        showToast("未找到当前APP、可能被卸载，请重试~")
                    }
                }

                // Requests the HIGH_ACTIVITY award and closes the screen.
                3 -> {
                    val map: HashMap<String, Any> = HashMap()
                    map["carrierType"] = "HIGH_ACTIVITY"
                    awardPresenter.requestAward(map)
                    finish()
                }
                // State 4 offers no high action, only a toast.
                4 -> {
                    showToast("视频加载异常，请稍后重试~")
                }
            }
        }
    }

    /**
     * 展示奖励视频广告
     */
    private fun showRewardAd() {
        // Throttled by a key taken from the background view, so rapid repeats are dropped.
        if (ClickUtils.isFastClick(findViewById<ImageView>(R.id.icAwardBg)?.hashCode())) {
            return
        }
        // When the global daily video count is used up, the video is not attempted.
        if (AppConfig.remainingVideoCount <= 0) {
            showToast("今日视频已看完，请明天再来吧")
            return
        }

        if (AdManager.getInstance().isLoading()) {
            ToastUtils.show("活动太火爆了，请稍候再试~~")
            return
        }
        // The fallback works as in the double-offer video. The current carrier type, coin count
        // and extra id go to the ad call.
        AdManager.getInstance().showRewardVideo(this, carrierType, object : AdRewardCallback {

            private var rewarded = false
            override fun onReward() {
                rewarded = true
            }

            override fun onShow() {
            }

            // The loading indicator is hidden on close only while the screen is not finishing.
            override fun onClose(verified: Boolean) {
                if (!isFinishing) {
                    hideLoading()
                }
            }

            override fun onFail() {
                if (rewarded) {
                    return
                }
                showLoading("")
                AdLoader.showRewardVideo(this@AwardActivity, carrierType, 0, "", object : AdCallback {
                    override fun onShow() {
                        hideLoading()
                    }

                    override fun onClose(verified: Boolean) {
                        if (!isFinishing) {
                            hideLoading()
                        }
                    }

                    override fun onReward() {
                        hideLoading()
                    }

                    override fun onFail() {
                        if (isFinishing) {
                            return
                        }
                        hideLoading()
                        if (AdManager.getInstance().isLoading()) {
                            ToastUtils.show("活动太火爆了，请稍候再试~~")
                            return
                        }
                        ToastUtils.show("活动太火爆了，请稍候再试。")
                    }
                })
            }

        }, coinCount, extraId)

    }

    /*发放金币到账展示*/
    @SuppressLint("SetTextI18n")
    override fun onCoinMsg(coinBean: CoinMsgBean) {
        // Called with the presenter's task info, which onResume requests. It updates the balance
        // line, may replace the reward text, and for the double-eligible types stores seconds and
        // showHigh and may enter showHighAward.
        if (isFinishing) {
            return
        }
        val coin = coinBean.coin.toString()
        // Converts coins to yuan at 10000 per unit and truncates to two decimals. For example,
        // 12345 becomes 1.2345, then 1.23. Dividing by 10000 always gives a terminating decimal,
        // so divide without a scale does not throw.
        val count = BigDecimal(coin).divide(BigDecimal("10000")).setScale(2, BigDecimal.ROUND_DOWN).toString()
        UserManager.getInstance().setCoin(coinBean.coin.toString())
        // A positive gromoreCoin replaces the reward text with the server's coin and coupon
        // values, except for BAIDU_NEWS and SIGN, and it always hides the normal-claim button.
        if (coinBean.gromoreCoin > 0) {
            LogUtil.d(
                "AWARD", "奖励弹窗页面 getUserTaskMsgSuc接口" +
                    " 返回的金币=" + coinBean.gromoreCoin + "    返回的提现券=" + coinBean.gromoreDi
            )
            when (carrierType) {
                "BAIDU_NEWS", "SIGN" -> {
                }
                else -> {
                    setRewardText(coinBean.gromoreCoin, coinBean.gromoreDi, findViewById(R.id.tvAwardContent))
                }
            }
            findViewById<TextView>(R.id.tvAwardNext).visibility = View.GONE

        }

        findViewById<TextView>(R.id.tvAwardCash).text = SpanUtils().run {
            setForegroundColor(ContextCompat.getColor(this@AwardActivity, R.color.gray))
            setFontSize(20)
            append("(当前金币数：")
            append(coin)
            append("≈")
            append(count)
            append("元)")
            create()
        }
        // Sends one risk event when the response flags it or a global flag is set, then clears the
        // global flag.
        if (coinBean.isRiskinfoRate || AppConfig.needRiskReport) {
            AppConfig.needRiskReport = false
            DataReportManager.getInstance().reportEvent("", "", 3)
        }
        // Only these carrier types can show the double offer; all others stop after the balance
        // update.
        when (carrierType) {
            "SMALLHOMEVEDIO_DOUBLE", "BAIDU_NEWS", "TEMP_HIGH_ACTIVITY",
            "HOME_BUBBLE1", "HOME_BUBBLE2", "HOMEVEDIO_DOUBLE",
            "TURN_DRAW_HIGH" -> {
                // A tempStatus extra of true skips the double offer for these types.
                if (tempStatus) {
                    return
                }
                // Both values are saved even when showHigh is false, so installSuc will later
                // ignore install events.
                seconds = coinBean.seconds
                showHigh = coinBean.isShowHigh
                if (showHigh) {
                    showHighAward(coinBean.highCoin)
                }
            }
            else -> {
            }
        }

    }

    /**
     * A null or empty stored mobile number opens BindMobileActivity. Otherwise a toast says the
     * number is already bound.
     */
    override fun bindMobile() {
        if (UserManager.getInstance().getMobile() == null || "" == UserManager.getInstance().getMobile()) {
            startActivityWithoutBundle(BindMobileActivity::class.java)
            return
        }
        showToast("手机号已绑定，请联系管理员")
    }

    /**
     * On success it rebuilds the withdrawal-success screen and switches carrierType. That stops
     * onResume from calling getUserTaskMsg and makes the next high-button click open MainActivity.
     * On failure, only a non-empty message is shown.
     */
    override fun onWithdrawResult(success: Boolean, msg: String?) {
        if (success) {
            findViewById<TextView>(R.id.tvAwardContent).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvAwardContent).text = "恭喜您，提现成功！"
            findViewById<TextView>(R.id.tvAwardHigh).text = "再次提现"
            findViewById<TextView>(R.id.tvAwardHigh).setPadding(BubbleUtils.dp2px(60), BubbleUtils.dp2px(10), BubbleUtils.dp2px(60), BubbleUtils.dp2px(10))
            findViewById<TextView>(R.id.wechat_nickname).visibility = View.GONE
            findViewById<TextView>(R.id.tvAwardHigh).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvAwardHigh).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            carrierType = "WITHDRAW_SUCCESSFULLY"
            return
        } else {
            if (!msg.isNullOrEmpty()) {
                ToastUtils.show(msg)
            }
        }

    }

    override fun getOverridePendingTransitionMode(): BaseAppCompatActivity.TransitionMode? {
        return BaseAppCompatActivity.TransitionMode.SCALE
    }

    /**
     * Clears the global award key and plays the scale_out exit animation after the base finish.
     */
    override fun finish() {
        super.finish()
        hideLoading()
        AppConfig.currentAwardKey = ""
        overridePendingTransition(0, R.anim.scale_out)
    }

    /**
     * Resets the shared pending amounts and award key so a later award screen starts clean. It
     * then stops the countdown and watcher, releases AppStateManager, detaches the presenter and
     * destroys the express ad, all before the base onDestroy.
     */
    override fun onDestroy() {
        showHigh = false
        AppConfig.pendingCoin = 0
        AppConfig.pendingCoupon = 0
        AppConfig.currentAwardKey = ""
        countDownTimer?.stop()
        countDownTimer = null
        adContainer?.removeAllViews()
        adContainer = null
        installWatcher?.stop()
        installWatcher = null
        AppStateManager.getInstance().release()
        awardPresenter.detachView()
        InMoneyExpress.instance.destroy()
        exitTimer?.stop()
        exitTimer = null
        super.onDestroy()
    }

    override fun isTranslucent(): Boolean {
        return false
    }

    /**
     * The back key is consumed and never closes this screen; other keys go to the base class.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun toggleOverridePendingTransition(): Boolean {
        return true
    }

    /**
     * Fires on first show and on each return, including coming back from the trial app, which is
     * how taskState moves forward. The request is skipped for WITHDRAW_SUCCESSFULLY and
     * WITHDRAWAL_WELFARE_SUCCEED.
     */
    override fun onResume() {
        super.onResume()
        if (!isFinishing) {
            // A fast-click check keyed on the background view's id throttles back-to-back resumes,
            // so a quick return sends no request.
            if (ClickUtils.isFastClick(this.findViewById<ImageView>(R.id.icAwardBg)?.id))
                return
            if (carrierType != "WITHDRAW_SUCCESSFULLY" &&
                carrierType != "WITHDRAWAL_WELFARE_SUCCEED") {
                awardPresenter.getUserTaskMsg()
            }
        }
    }
}
