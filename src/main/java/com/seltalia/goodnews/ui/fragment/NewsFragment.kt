/*
 * Hosts the news tab: a tab strip and a grid popup of channels decide which channel URL the
 * embedded browser loads, while presenter callbacks fill in the coin balance, bubbles, red boxes
 * and the newcomer or sign dialogs. initData wires the views in a fixed order, and it fetches
 * channels first because the tab, popup and URL setup all index into them by selectedIndex.
 * onResume, setUserVisibleHint and onHiddenChanged trigger the hall request; its success handler
 * starts two more home loads and stores the reward and ad settings used later. Reward clicks lead
 * to AwardActivity either directly or through requestRewardAd, which falls back to a second ad
 * loader when the first video fails before it shows.
 */
package com.seltalia.goodnews.ui.fragment

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.lifecycle.LifecycleObserver
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import appframe.core.base.common.click.ClickUtils
import com.bytedance.msdk.adapter.util.UIUtils
import com.hjq.toast.ToastUtils
import com.seltalia.goodnews.R
import com.seltalia.goodnews.config.AppConfig
import com.seltalia.goodnews.common.FlagStore
import com.seltalia.goodnews.ad.AdLoader
import com.seltalia.goodnews.ad.AdManager
import com.seltalia.goodnews.ad.express.ExpressAdHelper
import com.seltalia.goodnews.core.presenter.HomePresenter
import com.seltalia.goodnews.core.view.HomeView
import com.seltalia.goodnews.news.channel.Channel
import com.seltalia.goodnews.news.channel.ChannelAdapter
import com.seltalia.goodnews.manager.AdConfigManager
import com.seltalia.goodnews.manager.ChannelManager
import com.seltalia.goodnews.manager.LocalConfigManager
import com.seltalia.goodnews.manager.NewsTimeManager
import com.seltalia.goodnews.manager.RedPacketManager
import com.seltalia.goodnews.manager.UserManager
import com.seltalia.goodnews.mvp.model.HomeRuningMsgBean
import com.seltalia.goodnews.mvp.model.MainVideoMsgBean
import com.seltalia.goodnews.mvp.model.UserTaskMsgBean
import com.seltalia.goodnews.ui.activitys.AwardActivity
import com.seltalia.goodnews.ui.activitys.MainActivity
import com.seltalia.goodnews.ui.activitys.NewcomerActivity
import com.seltalia.goodnews.ui.activitys.NewsWebActivity
import com.seltalia.goodnews.ui.activitys.WithdrawActivity
import com.seltalia.goodnews.ui.activitys.WrapperActivity
import com.seltalia.goodnews.ui.activitys.WxLoginActivity
import com.seltalia.goodnews.ui.fragment.base.BaseFragment
import com.seltalia.goodnews.ui.widgets.DialogListener
import com.seltalia.goodnews.ui.widgets.DialogUtils
import com.seltalia.goodnews.ui.widgets.NewsRuleDialog
import com.seltalia.goodnews.ui.widgets.seekbar.BubbleUtils
import com.seltalia.goodnews.ui.widgets.tablayout.TabLayout
import com.seltalia.goodnews.utils.SpaceItemDecoration2
import com.seltalia.goodnews.utils.SpanUtils
import com.seltalia.library.widgets.BrowserLayout
import com.seltalia.tanzhi.AdCallback
import com.seltalia.tanzhi.AdRewardCallback

import java.math.BigDecimal
import java.util.ArrayList

class NewsFragment : BaseFragment(), View.OnClickListener, HomeView, LifecycleObserver {

    /**
     * Filled from ChannelManager in initData and empty until then, so every method that indexes it
     * by selectedIndex would fail if initData did not assign it before initTabs and initPopup run.
     */
    private var channels: List<Channel> = ArrayList()
    private val homePresenter by lazy { HomePresenter() }
    private val userManager by lazy { UserManager.getInstance() }
    /**
     * Position of the current channel, shared by the tab strip, the popup grid and loadBrowserUrl;
     * each of them reads or writes it, which keeps the three in step.
     */
    private var selectedIndex = 0
    /**
     * Copied from the running-task response so the red box click, which may run long after that
     * response, compares the latest progress with the latest limit.
     */
    private var completeCount = 0
    private var maxCount = 0
    private var adapter: ChannelAdapter? = null
    private var popupWindow: PopupWindow? = null
    private var userTask: UserTaskMsgBean? = null
    private var mainVideo: MainVideoMsgBean? = null
    /**
     * Height for the popup, measured after layout as the container height minus the title bar
     * height; it stays 0 until that post runs, and showPopup treats 0 as unmeasured.
     */
    private var popupHeight = 0
    /**
     * Both come from the hall response and are read by the bubble and red box click handlers to
     * choose between opening AwardActivity directly and going through requestRewardAd.
     */
    private var showHigh = false
    private var redHighFlag = 0
    /**
     * Sets the flag on every channel, then sets the selected one back, so exactly one channel
     * carries markUnselected(false); the adapter refresh redraws the popup grid to match. Throws
     * if channels is empty.
     */
    private fun updateTabSelection() {
        channels.forEach { it.markUnselected(true) }
        channels[selectedIndex].markUnselected(false)
        adapter?.notifyDataSetChanged()
    }

    private fun initPopup() {
        val layoutInflater = LayoutInflater.from(mContext)
        val popupContentView = layoutInflater.inflate(R.layout.layout_popup_news, null)
        val popupRv = popupContentView.findViewById<RecyclerView>(R.id.rv_popup)
        popupRv.layoutManager = GridLayoutManager(mContext, 4)
        val spaceItemDecoration = SpaceItemDecoration2(4, 10f, 10f)
        popupRv.addItemDecoration(spaceItemDecoration)

        // Marks the starting channel before the adapter is built, so the grid shows it as chosen
        // on first display.
        channels[selectedIndex].markUnselected(false)
        adapter = ChannelAdapter(mContext, channels)

        popupRv.adapter = adapter
        adapter?.setOnItemClickListener(object : ChannelAdapter.OnItemClickListener {
            // Dismisses first, then syncs the index; selecting the tab also fires onTabSelected,
            // which runs updateTabSelection and loadBrowserUrl again for the same index.
            override fun onItemClick(position: Int) {
                popupWindow?.dismiss()
                selectedIndex = position
                updateTabSelection()
                requireView().findViewById<TabLayout>(R.id.tab_label)
                    .getTabAt(selectedIndex)?.select()
                loadBrowserUrl()
            }
        })

        // A tap on the dimmed area inside the content view but outside the grid closes the popup.
        popupContentView.setOnClickListener {
            popupWindow?.dismiss()
        }

        popupWindow = PopupWindow(popupContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Focusable and outside-touchable let a tap outside the window or the back key dismiss it;
        // the translucent drawable dims the area below the grid.
        popupWindow?.isFocusable = true
        popupWindow?.isOutsideTouchable = true
        popupWindow?.animationStyle = 0
        val dimColor = Color.parseColor("#40000000")
        popupWindow?.setBackgroundDrawable(ColorDrawable(dimColor))

        // Deferred with post so both heights are read after layout; for example, a 1800 px
        // container and a 200 px title bar give a popup height of 1600 px.
        requireView().findViewById<FrameLayout>(R.id.container).post {
            popupHeight = requireView().findViewById<FrameLayout>(R.id.container).height - requireView().findViewById<LinearLayout>(R.id.title_container).height
        }
    }

    private fun initTabs() {
        // Adds one tab per channel in list order, so a tab's position equals its channel index and
        // onTabSelected can use tab.position directly as selectedIndex.
        channels.forEach { requireView().findViewById<TabLayout>(R.id.tab_label).addTab(requireView().findViewById<TabLayout>(R.id.tab_label).newTab().setText(it.title())) }
        requireView().findViewById<TabLayout>(R.id.tab_label).tabMode = 0
        requireView().findViewById<TabLayout>(R.id.tab_label).setSelectedTabIndicatorColor(Color.WHITE)
        requireView().findViewById<TabLayout>(R.id.tab_label).setSelectedTabIndicatorHeight(UIUtils.dp2px(mContext, 3f))
        requireView().findViewById<TabLayout>(R.id.tab_label).setSelectedIndicatorWidth(UIUtils.dp2px(mContext, 10f))
        requireView().findViewById<TabLayout>(R.id.tab_label).setSelectedTabIndicatorMarginBottom(UIUtils.dp2px(mContext, 5f))
        requireView().findViewById<TabLayout>(R.id.tab_label).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Keeps selectedIndex, the popup marks and the browser URL in step with the chosen
            // tab; a null tab falls back to index 0.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                this@NewsFragment.selectedIndex = tab?.position ?: 0
                updateTabSelection()
                loadBrowserUrl()
                // The toast appears only for the channel whose id equals this fixed string.
                if (channels[selectedIndex].channelId() == "1095") {
                    ToastUtils.show("若视频卡顿，请下拉刷新")
                }
                // Reaches into the strip's view tree: child 0 is the row of tab views, and child 1
                // of each tab view is its TextView; the casts throw if that layout changes.
                val tabViewGroup = requireView().findViewById<TabLayout>(R.id.tab_label).getChildAt(0) as LinearLayout
                val tabViewWrapper = tabViewGroup.getChildAt(tab!!.position) as LinearLayout
                (tabViewWrapper.getChildAt(1) as TextView).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }

            // Restores normal weight on the tab that loses selection, so only the current tab's
            // text is bold.
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                val tabViewGroup = requireView().findViewById<TabLayout>(R.id.tab_label).getChildAt(0) as LinearLayout
                val tabViewWrapper = tabViewGroup.getChildAt(tab!!.position) as LinearLayout
                (tabViewWrapper.getChildAt(1) as TextView).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })
        // Starts the strip on the first channel, matching the initial selectedIndex of 0.
        requireView().findViewById<TabLayout>(R.id.tab_label).getTabAt(0)?.select()
    }

    private fun initWebView() {
        requireView().findViewById<BrowserLayout>(R.id.browser).webView?.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
            }

            // Returning true keeps the WebView on the current page. tel: links go to the dialer,
            // and a failed start is still consumed, so the WebView never tries to load the tel:
            // address itself.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.contains("tel:")) {
                    try {
                        val telIntent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                        telIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        mContext!!.startActivity(telIntent)
                        return true
                    } catch (e: Exception) {
                        return true
                    }
                } else if (UserManager.getInstance().isLogin() && !url.contains(ChannelManager.getChannelUrl("1022"))) {
                    try {
                        val bundle = Bundle()
                        bundle.putString("NEWS_URL", url)
                        val intent = Intent(mContext, NewsWebActivity::class.java)
                        intent.putExtras(bundle)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                    } catch (e: Exception) {
                    }
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }
        }
    }

    /**
     * tempStatus, carrierType, coin and coupons pass unchanged into the AwardActivity extras on
     * either success path. The two guards stop a request when no videos remain for the day or when
     * an ad is already loading, each with its own toast.
     */
    private fun requestRewardAd(tempStatus: Boolean, carrierType: String, coin: Int, coupons: Int) {
        if (AppConfig.remainingVideoCount <= 0) {
            showToast("今日视频已看完，请明天再来吧")
            return
        }
        if (AdManager.getInstance().isLoading()) {
            ToastUtils.show("活动太火爆了，请稍候再试~~")
            return
        }
        AdManager.getInstance().showRewardVideo(requireActivity(), carrierType, object : AdRewardCallback {
            // Per-request flag: it is set once the first ad displays, so a later failure from that
            // same ad does not start the fallback.
            private var isAdRender = false
            override fun onShow() {
                isAdRender = true
            }

            // This fallback runs only when the video never reached onShow. It loads a reward ad
            // through AdLoader so the award screen can still open on success.
            override fun onFail() {
                if (isAdRender) {
                    return
                }
                if (activity == null || activity!!.isFinishing) {
                    return
                }
                showLoading("")
                AdLoader.showRewardVideo(activity!!, carrierType, coin, "", object : AdCallback {
                    override fun onReward() {
                        hideLoading()
                        val bundle = Bundle()
                        bundle.putInt("main_cur_coin", coin)
                        // A coupons value of zero is left out, so AwardActivity finds no coupons
                        // key at all rather than a 0.
                        if (coupons != 0) {
                            bundle.putInt("main_cur_coupons", coupons)
                        }
                        bundle.putBoolean("main_temp_status", tempStatus)
                        bundle.putString("main_carrier_type", carrierType)
                        startActivityWithBundle(AwardActivity::class.java, bundle)
                    }

                    override fun onClose(verified: Boolean) {
                        hideLoading()
                    }

                    override fun onFail() {
                        hideLoading()
                        // If another load is in progress the failure stays silent; otherwise the
                        // user sees a busy toast.
                        if (AdManager.getInstance().isLoading()) {
                            return
                        }
                        ToastUtils.show("活动太火爆了，请稍候再试。")
                    }
                })
            }

            // This builds the same bundle as the fallback onReward path, so both routes open
            // AwardActivity with identical extras.
            override fun onReward() {
                val bundle = Bundle()
                bundle.putInt("main_cur_coin", coin)
                if (coupons != 0) {
                    bundle.putInt("main_cur_coupons", coupons)
                }
                bundle.putBoolean("main_temp_status", tempStatus)
                bundle.putString("main_carrier_type", carrierType)
                startActivityWithBundle(AwardActivity::class.java, bundle)
            }
        }, coin, "")
    }

    /**
     * Reads ChannelManager's list again instead of the channels field, so both lists must have the
     * same order and length for selectedIndex to point at the same channel.
     */
    private fun loadBrowserUrl() {
        requireView().findViewById<BrowserLayout>(R.id.browser).loadUrl(
            ChannelManager.getChannelUrl(ChannelManager.getChannels()[selectedIndex].channelId().toString())
        )
    }

    /**
     * Shown only to logged-out users. The newcomer flag is set before the dialog appears and
     * cleared by either button, so a dialog closed some other way leaves the flag set, and
     * getHallBaseMsgSuc will not show it again.
     */
    private fun showNewcomerDialog(coin: Int, di: Int) {
        if (UserManager.getInstance().isLogin()) {
            return
        }
        FlagStore.setNewcomerFlag(true)
        DialogUtils.showNewcomer(requireContext(), object : DialogListener() {
            override fun onClick(dialog: Dialog?, v: View) {
                dialog?.dismiss()
                when (v.id) {
                    R.id.iv_close -> {
                        dialog?.dismiss()
                        FlagStore.setNewcomerFlag(false)
                    }
                    // The start button also sends the user to login with type Newcomer.
                    R.id.tv_start -> {
                        dialog?.dismiss()
                        FlagStore.setNewcomerFlag(false)
                        val bundle = Bundle()
                        bundle.putString("type", "Newcomer")
                        startActivityWithBundle(WxLoginActivity::class.java, bundle)
                    }
                }
            }
        }, coin, di)
    }

    /**
     * Returns early when the window or the anchor is gone. An unmeasured height of 0 is replaced
     * with WRAP_CONTENT, so the popup sizes to its grid instead of collapsing.
     */
    private fun showPopup() {
        if(activity?.window == null) return
        if (view?.findViewById<ImageView>(R.id.tv_more) == null) {
            return
        }
        if(popupHeight == 0) {
            popupHeight = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        popupWindow?.height = popupHeight
        popupWindow?.showAsDropDown(requireView().findViewById<ImageView>(R.id.tv_more))
    }

    /**
     * Only for logged-in users. The sign flag is set both before the dialog shows and on the
     * click, so once shown, the dialog is not offered again while the flag stays set.
     */
    private fun showSignDialog() {
        if (!UserManager.getInstance().isLogin()) {
            return
        }
        FlagStore.setSignFlag(true)
        DialogUtils.showSignDialog(requireContext(), object : DialogListener() {
            override fun onClick(dialog: Dialog?, v: View) {
                dialog?.dismiss()
                FlagStore.setSignFlag(true)
                when (v.id) {
                    // Both the background and the button open WrapperActivity with type 4, the
                    // same target as the sign icon in onClick.
                    R.id.bg_sign,
                    R.id.tv_sign -> {
                        val bundle = Bundle()
                        bundle.putInt("wrapper_type", 4)
                        startActivityWithBundle(WrapperActivity::class.java, bundle)
                    }
                }
            }
        })
    }

    private fun initView() {
        requireView().findViewById<ImageView>(R.id.tv_more).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_sign).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_red_packet).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_turn_table).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_coin).setOnClickListener(this)
    }

    /**
     * Runs only when launchState is 0 and the host activity is alive. It starts the running-task
     * and news-mini loads, then stores the task data and copies ad rates, ad ids and scene flags
     * into the config managers for other screens to read.
     */
    override fun getHallBaseMsgSuc(data: UserTaskMsgBean) {
        if (AppConfig.launchState != 0) return
        if (activity == null || activity!!.isFinishing) {
            return
        }
        homePresenter.loadHomeRuningMsg()
        homePresenter.loadHomeNewsMiniMsg()
        userTask = data
        UserManager.getInstance().setShowClick(data.isShowClick)
        // remainingVideoCount keeps its previous value when the response has no video rules.
        if (data.vedioRules != null) {
            if (data.vedioRules.getGROMORE_VEDIO() != null) {
                AppConfig.remainingVideoCount = data.vedioRules.getGROMORE_VEDIO().surplus
            }
        }
        AppConfig.fullToastFlag = data.isFullToastFlag()
        AppConfig.fullToastFlagCity = data.isFullToastFlagCity
        // The newcomer dialog is tried only while no newcomer flag is stored and the user message
        // carries a coin object; showNewcomerDialog still skips logged-in users on its own.
        if (!FlagStore.hasNewcomerFlag()) {
            if (userTask?.userMsg?.showCoinObj != null)
                showNewcomerDialog(userTask?.userMsg?.showCoinObj?.coin ?: 0, userTask?.userMsg?.showCoinObj?.di ?: 0)
        }
        // Logged-in users with a positive pending new-user reward go straight to NewcomerActivity
        // with that amount.
        if (data.canGetNewUserRewardCoin > 0 && UserManager.getInstance().isLogin()) {
            val bundle = Bundle()
            bundle.putInt("main_cur_coin", data.canGetNewUserRewardCoin)
            bundle.putBoolean("main_temp_status", false)
            startActivityWithBundle(NewcomerActivity::class.java, bundle)
        }
        if (!FlagStore.hasSignFlag() && data.isNeedSign()) {
            showSignDialog()
        }
        AdConfigManager.setVideoRateInVideoAndFull(data.vedioRateInVedioAndFull)
        AdConfigManager.setCashOutInsertScreenRate(data.cashOutInsertScreenRate)
        AdConfigManager.setGromoreConfig(data.gromoreAppid, data.gromoreAdcodes)
        AdConfigManager.setGromoreFlag(data.gromoreFlagBean)
        LocalConfigManager.getInstance().putBoolean("SCENE_FLAG", data.isSceneFlag())
        LocalConfigManager.getInstance().putBoolean("SCENE_ALL_FLAG", data.isAllSceneFlag())
        LocalConfigManager.getInstance().putInt("SPLASH_HAIR_MIN", data.showClickSeconds)
        showHigh = data.isShowHigh
        redHighFlag = data.redHighFlag
        // The balance is shown in coins with a currency estimate at 10000 coins per unit,
        // truncated to two places: 12345 coins gives 1.2345, rounded down to 1.23. Dividing by a
        // power of ten always terminates, so divide without a rounding mode does not throw.
        val money = UserManager.getInstance().getCoin()
        val allCoin = BigDecimal(money)
        val rmb = allCoin.divide(BigDecimal("10000")).setScale(2, BigDecimal.ROUND_DOWN).toString()
        val tvCoin = requireView().findViewById<TextView>(R.id.tv_coin)
        // Builds one span with the coin count at 26sp followed by the estimate at 14sp.
        val textSpan = SpanUtils().append(allCoin.toString()).setFontSize(BubbleUtils.sp2px(26)).append("≈${rmb}元")
            .setFontSize(BubbleUtils.sp2px(14))
        tvCoin.text = textSpan.create()

        // Each bubble is shown when its countdown is present; a missing countdown is passed as 0
        // with its show flag false. When neither countdown is present, any bubbles already
        // attached are removed.
        if (data.homeBubbleMsg.surplusSeconds1 != null || data.homeBubbleMsg.surplusSeconds2 != null) {
            RedPacketManager.getInstance().showBubbles(
                this,
                data.homeBubbleMsg.surplusSeconds1 != null,
                data.homeBubbleMsg.surplusSeconds2 != null,
                data.homeBubbleMsg.surplusSeconds1 ?: 0,
                data.homeBubbleMsg.surplusSeconds2 ?: 0
            ) {
                // The callback's argument picks the carrier: 1 means the first bubble, and any
                // other value means the second.
                val carrier = if (it == 1) "HOME_BUBBLE1" else "HOME_BUBBLE2"
                redHighFlag = 0
                if (showHigh) {
                    when (redHighFlag) {
                        0 -> {
                            val bundle = Bundle()
                            bundle.putInt("main_cur_coin", 0)
                            bundle.putString("main_carrier_type", carrier)
                            startActivityWithBundle(AwardActivity::class.java, bundle)
                        }
                        1 -> {
                            val bundle = Bundle()
                            bundle.putInt("main_cur_coin", 0)
                            bundle.putString("main_carrier_type", "TURN_DRAW_HIGH")
                            startActivityWithBundle(AwardActivity::class.java, bundle)
                        }
                        2 -> {
                            requestRewardAd(true, carrier, 0, 0)
                        }
                    }
                } else {
                    // Without showHigh, the bubble reward always goes through a video with coin
                    // and coupons of 0.
                    requestRewardAd(false, carrier, 0, 0)
                }
            }
        } else {
            RedPacketManager.getInstance().removeBubbleViewFromFragment(this)
        }
    }

    /**
     * The red box is marked done when complete reaches max, for example 3 of 3; when isShow is
     * false the box is removed.
     */
    override fun getHomeRuningMsgSuc(data: HomeRuningMsgBean) {
        completeCount = data.getComplete()
        maxCount = data.getMax()
        if (data.isShow) {
            RedPacketManager.getInstance().showRedBoxBottomInFragment(
                this,
                data.title,
                data.coin.toString(),
                data.di.toString(),
                data.complete.toString(),
                data.max.toString(),
                data.complete >= data.max
            ) {
                if (!UserManager.getInstance().isLogin()) {
                    startActivityWithoutBundle(WxLoginActivity::class.java)
                    return@showRedBoxBottomInFragment
                }
                // Once the task is done, a click switches the host to its tasks tab; the cast
                // assumes the fragment lives in MainActivity.
                if (completeCount >= maxCount) (activity as MainActivity).selectTasksTab()
            }
        } else {
            RedPacketManager.getInstance().removeRedBoxBottomFromFragment(this)
        }
    }

    /**
     * Order matters here: the presenter is attached before any load, channels is set before the
     * tabs and popup use it, and initWebView runs before loadBrowserUrl so the client is in place
     * for the first page.
     */
    override fun initData() {
        homePresenter.attachView(this)
        channels = ChannelManager.getChannels()
        initView()
        initTabs()
        initPopup()
        initWebView()

        loadBrowserUrl()
    }

    /**
     * onRedPacketCleared removes the bottom red box, while onRedPacketRegistered removes the other
     * red box; both only detach views that RedPacketManager attached to this fragment.
     */
    override fun onRedPacketCleared() {
        RedPacketManager.getInstance().removeRedBoxBottomFromFragment(this)
    }

    /**
     * The sign, red packet and turntable buttons each send logged-out users to login first;
     * logged-in users reach WrapperActivity with type 4, the withdraw screen, or WrapperActivity
     * with type 3.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tv_more -> showPopup()
            R.id.iv_sign -> {
                if (!UserManager.getInstance().isLogin()) {
                    startActivityWithoutBundle(WxLoginActivity::class.java)
                    return
                }
                val bundle = Bundle()
                bundle.putInt("wrapper_type", 4)
                startActivityWithBundle(WrapperActivity::class.java, bundle)
            }
            R.id.iv_red_packet -> {
                if (!UserManager.getInstance().isLogin()) {
                    startActivityWithoutBundle(WxLoginActivity::class.java)
                    return
                }
                startActivityWithoutBundle(WithdrawActivity::class.java)
            }
            R.id.iv_turn_table -> {
                if (!UserManager.getInstance().isLogin()) {
                    startActivityWithoutBundle(WxLoginActivity::class.java)
                    return
                }
                val bundle = Bundle()
                bundle.putInt("wrapper_type", 3)
                startActivityWithBundle(WrapperActivity::class.java, bundle)
            }
        }
    }

    override fun onRedPacketRegistered() {
        RedPacketManager.getInstance().removeRedBoxFromFragment(this)
    }

    /**
     * The response is kept in mainVideo, so the click reads canRead and the reward amounts from
     * the latest response, not from the one that created the box.
     */
    override fun getHomeNewsMiniMsgSuc(data: MainVideoMsgBean) {
        mainVideo = data
        if (data.isToCreateReward) {
            RedPacketManager.getInstance().showRedBoxInFragment(this, mainVideo!!.canRead) {
                if (!UserManager.getInstance().isLogin()) {
                    startActivityWithoutBundle(WxLoginActivity::class.java)
                    return@showRedBoxInFragment
                }
                // The carrier is set for the express ad helper before either branch runs,
                // including the rule dialog branch.
                ExpressAdHelper.setCarrierType("BAIDU_NEWS")
                // While reading is not yet allowed, the click only shows the rule dialog.
                if (!mainVideo!!.canRead) {
                    NewsRuleDialog(requireContext()).show()
                } else {
                    redHighFlag = 0
                    if (showHigh) {
                        when (redHighFlag) {
                            0 -> {
                                val bundle = Bundle()
                                bundle.putInt("main_cur_coin", mainVideo!!.rewardCoin)
                                bundle.putInt("main_cur_coupons", mainVideo!!.rewardDi)
                                bundle.putString("main_carrier_type", "BAIDU_NEWS")
                                startActivityWithBundle(AwardActivity::class.java, bundle)
                            }
                            1 -> {
                                val bundle = Bundle()
                                bundle.putInt("main_cur_coin", mainVideo!!.rewardCoin)
                                bundle.putInt("main_cur_coupons", mainVideo!!.rewardDi)
                                bundle.putString("main_carrier_type", "TURN_DRAW_HIGH")
                                startActivityWithBundle(AwardActivity::class.java, bundle)
                            }
                            2 -> {
                                requestRewardAd(true, "BAIDU_NEWS", mainVideo!!.rewardCoin, mainVideo!!.rewardDi)
                            }
                        }
                    } else {
                        // The news reward passes its coin and coupon amounts into requestRewardAd,
                        // so a coupon amount of zero is dropped from the award extras.
                        requestRewardAd(false, "BAIDU_NEWS", mainVideo!!.rewardCoin, mainVideo!!.rewardDi)
                    }
                }
            }
        } else {
            RedPacketManager.getInstance().removeRedBoxFromFragment(this)
        }
    }

    override fun onDataEmpty() {}

    /**
     * Maps pager visibility onto the lifecycle hooks: becoming visible refreshes the hall data and
     * starts reading time, and leaving stops it.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            onResume()
        } else {
            onPause()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_main_news
    }

    /**
     * Detaches the view that initData attached to the presenter.
     */
    override fun onDestroy() {
        super.onDestroy()
        homePresenter.detachView()
    }

    /**
     * launchState 0 gates the refresh. The isFastClick check on the browser's id can skip a
     * refresh, since this method is also reached from setUserVisibleHint and onHiddenChanged.
     */
    override fun onResume() {
        super.onResume()
        if (AppConfig.launchState == 0) {
            if (ClickUtils.isFastClick(requireView().findViewById<BrowserLayout>(R.id.browser).id)) return
            // A stored token loads the hall data; logged-in users also get the newcomer flag set,
            // so the newcomer dialog is not offered to them, and reading time starts. Without a
            // token, only the no-user load runs.
            if (!TextUtils.isEmpty(userManager.getToken())) {
                homePresenter.loadHallBaseMsg()
                if (UserManager.getInstance().isLogin()) {
                    FlagStore.setNewcomerFlag(true)
                    NewsTimeManager.getInstance().startTiming()
                }
            } else {
                homePresenter.loadWithoutUser()
            }
        }
    }

    /**
     * Hiding pauses and showing resumes before the superclass is told of the change.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (hidden) onPause() else onResume()
        super.onHiddenChanged(hidden)
    }

    /**
     * Stops reading time only for logged-in users, matching the case in which onResume started it.
     */
    override fun onPause() {
        super.onPause()
        if (UserManager.getInstance().isLogin()) {
            NewsTimeManager.getInstance().stopTiming()
        }
    }
}
