/*
 * Shows the current user's profile screen: avatar, display name or masked phone number, coin and
 * coupon balances, a paged grid of promotion entries and an express ad banner. On resume and on
 * pull-to-refresh it asks MyPresenter for user info, or for a visitor login when no user id
 * exists. A successful user-info callback then requests the banner list and the user task
 * settings. Those callbacks fill the grid and store ad and scene settings in AdConfigManager and
 * LocalConfigManager. userConfig holds the last MyInfo and is read by updateUserInfo, while
 * bannerList backs the grid and its click handling. The presenter is attached in initData and
 * detached in onDestroy, so requests belong between those two calls.
 */
package com.seltalia.goodnews.ui.fragment

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.GridView
import androidx.annotation.RequiresApi
import com.seltalia.goodnews.R
import com.seltalia.goodnews.ad.express.ExpressAdHelper
import com.seltalia.goodnews.ad.express.ExpressAdListener
import com.seltalia.goodnews.presentation.presenter.MyPresenter
import com.seltalia.goodnews.presentation.view.MyView
import com.seltalia.goodnews.list.adapter.GridPagerAdapter
import com.seltalia.goodnews.list.adapter.PromotionGridAdapter
import com.seltalia.goodnews.manager.AdConfigManager
import com.seltalia.goodnews.manager.LocalConfigManager
import com.seltalia.goodnews.manager.UserManager
import com.seltalia.goodnews.mvp.model.BannerBean
import com.seltalia.goodnews.mvp.model.MyInfo
import com.seltalia.goodnews.mvp.model.UserTaskMsgBean
import com.seltalia.goodnews.ui.activitys.CoinRecordActivity
import com.seltalia.goodnews.ui.activitys.CouponsRecordActivity
import com.seltalia.goodnews.ui.activitys.RedboxEraseActivity
import com.seltalia.goodnews.ui.activitys.FoodSubsidyActivity
import com.seltalia.goodnews.ui.activitys.SettingsActivity
import com.seltalia.goodnews.ui.activitys.WalkActivity
import com.seltalia.goodnews.ui.activitys.WaterActivity
import com.seltalia.goodnews.ui.activitys.WebActivity
import com.seltalia.goodnews.ui.activitys.WithdrawActivity
import com.seltalia.goodnews.ui.activitys.WrapperActivity
import com.seltalia.goodnews.ui.activitys.WxLoginActivity
import com.seltalia.goodnews.ui.fragment.base.BaseFragment
import com.seltalia.goodnews.ui.widgets.seekbar.BubbleUtils
import com.seltalia.goodnews.utils.SpanUtils
import com.seltalia.goodnews.utils.ViewUtils
import com.seltalia.goodnews.config.AppConfig
import com.seltalia.library.net.netstatus.NetUtils
import com.rd.animation.type.AnimationType
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import common.lib.core.util.ImageLoader
import appframe.core.base.common.click.ClickUtils
import kotlinx.android.synthetic.main.fragment_main_my.*
import kotlin.math.ceil

class MyFragment : BaseFragment(), MyView, View.OnClickListener,
    AdapterView.OnItemClickListener, OnRefreshListener {
    /**
     * Created on first use; every request and every MyView callback goes through this one
     * instance.
     */
    private val myPresenter by lazy { MyPresenter() }
    private val userManager by lazy { UserManager.getInstance() }
    /**
     * One flat list backs every grid page; onItemClick maps a page and a position back into it
     * using a fixed page size of 8.
     */
    private val bannerList = ArrayList<BannerBean.ListBean>()
    /**
     * Null means no loaded info; updateUserInfo then leaves the balance texts as they were.
     */
    private var userConfig: MyInfo? = null
    /**
     * Reset to 0 whenever the grid is rebuilt, and read from vp_grid on each item click.
     */
    private var currentPage = 0

    @RequiresApi(Build.VERSION_CODES.M)
    override fun initData() {
        // Attached before the views are wired, so presenter requests from later lifecycle calls
        // have a view to report back to.
        myPresenter.attachView(this)
        initView()
    }

    private fun initView() {
        srl_my.setOnRefreshListener(this)
        // Each of these views sends taps to onClick, which dispatches on the view id.
        with(iv_my_setting) {
            setOnClickListener(this@MyFragment)
        }
        with(civ_my_avatar) {
            setOnClickListener(this@MyFragment)
        }
        with(tv_my_id) {
            setOnClickListener(this@MyFragment)
        }
        with(iv_my_sign) {
            setOnClickListener(this@MyFragment)
        }
        with(ll_my_drawcash) {
            setOnClickListener(this@MyFragment)
        }
        with(ll_my_coupons) {
            setOnClickListener(this@MyFragment)
        }
        with(tv_my_coin) {
            setOnClickListener(this@MyFragment)
        }
    }

    private fun setupBannerGrid(list: List<BannerBean.ListBean>, activity: Activity) {
        // each grid page shows up to 8 promotions
        val pageSize = 8
        val inflater = LayoutInflater.from(mContext)
        // The page count rounds up: 17 promotions give ceil(17 / 8.0) = 3 pages, and an empty list
        // gives 0 pages and an empty pager.
        val pageCount = ceil(list.size * 1.0 / pageSize).toInt()
        val gridViews = ArrayList<View>()
        for (i in 0 until pageCount) {
            val view = inflater.inflate(
                R.layout.item_fragment_main_my_promotions_gv,
                vp_grid, false
            ) as GridView

            // Each adapter gets the whole list plus its page index i and pageSize, not a sublist.
            val gridAdapter = PromotionGridAdapter(
                activity, list,
                i, pageSize
            )
            view.adapter = gridAdapter
            gridViews.add(view)
            // Clicks on every page come back to this fragment's onItemClick.
            view.onItemClickListener = this
        }
        // The page indicator appears only when there is more than one page to swipe between.
        if (pageCount > 1) {
            piv_grid.visibility = View.VISIBLE
            piv_grid.count = pageCount
            piv_grid.setAnimationType(AnimationType.THIN_WORM)
        } else {
            piv_grid.clearAnimation()
            piv_grid.visibility = View.GONE
        }
        // A new pager adapter starts on its first page, so the stored page index is reset to
        // match.
        currentPage = 0
        vp_grid.adapter = GridPagerAdapter(gridViews)
    }

    override fun onBannerLoaded(bannerBean: BannerBean?) {
        // The grid is made visible even when bannerBean is null; it is only filled when data is
        // present.
        if (AppConfig.appMode == 2 && activity != null && !activity!!.isFinishing) {
            vp_grid.visibility = View.VISIBLE
            if (activity != null && !activity!!.isFinishing && bannerBean != null) {
                // The list is cleared before adding, so each load replaces the promotions instead
                // of appending duplicates.
                bannerList.clear()
                bannerList.addAll(bannerBean.list)
                setupBannerGrid(bannerList, activity!!)
            }
        }
    }

    private fun loadBannerAd() {
        try {
            // Both loadSuccess and renderSuccess place the ad view in fl_my_banner. Any exception
            // during loading is printed and the banner is left as it was.
            ExpressAdHelper.load(object :
                ExpressAdListener {
                override fun loadSuccess(viewGroup: FrameLayout?) {
                    if (activity != null && !activity!!.isFinishing) {
                        if (viewGroup != null) {
                            // A view can have only one parent, so the ad is detached from any
                            // earlier container before fl_my_banner takes it; clearing the
                            // container keeps a single ad shown.
                            ViewUtils.removeFromParent(viewGroup)
                            fl_my_banner?.removeAllViews()
                            fl_my_banner?.addView(viewGroup)
                        }
                    }
                }

                // On failure the container keeps whatever it already shows.
                override fun loadFail() {}
                override fun renderSuccess(viewGroup: FrameLayout?): Boolean {
                    if (activity != null && !activity!!.isFinishing) {
                        if (viewGroup != null) {
                            ViewUtils.removeFromParent(viewGroup)
                            fl_my_banner?.removeAllViews()
                            fl_my_banner?.addView(viewGroup)
                        }
                    }
                    return false
                }
            }, "CARRIER_HOME_MY")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onUserTaskLoaded(data: UserTaskMsgBean) {
        if (AppConfig.appMode == 2 && activity != null && !activity!!.isFinishing) {
            val vedioRules = data.vedioRules
            // remainingVideoCount is overwritten only when the video rules are present; otherwise
            // the earlier value stays.
            if (vedioRules != null && vedioRules.getGROMORE_VEDIO() != null) {
                AppConfig.remainingVideoCount = data.vedioRules.getGROMORE_VEDIO().surplus
            }
            AdConfigManager.setVideoRateInVideoAndFull(data.vedioRateInVedioAndFull)

            AdConfigManager.setCashOutInsertScreenRate(data.cashOutInsertScreenRate)
            AdConfigManager.setGromoreConfig(
                data.gromoreAppid,
                data.gromoreAdcodes
            )
            AdConfigManager.setGromoreFlag(data.gromoreFlagBean)
            // Scene flags and the splash seconds value are stored in LocalConfigManager rather
            // than on the fragment.
            LocalConfigManager.getInstance().putBoolean("SCENE_FLAG", data.isSceneFlag)
            LocalConfigManager.getInstance().putBoolean("SCENE_ALL_FLAG", data.isAllSceneFlag)
            LocalConfigManager.getInstance().putInt("SPLASH_HAIR_MIN", data.showClickSeconds)
        }
    }

    private fun updateUserInfo() {
        if (userManager.isLogin()) {

            val wxOpenid = userManager.wxOpenid

            // A non-empty WeChat openid selects the WeChat avatar and name; an empty name falls
            // back to the masked phone number.
            if (wxOpenid.isNotEmpty()) {
                ImageLoader.loadImage(
                    context,
                    userManager.wxHeadImg, civ_my_avatar,
                    R.mipmap.icon_my, R.mipmap.icon_my
                )
                val wxName = userManager.wxName
                if (wxName.isEmpty()) {
                    var phone = userManager.mobile
                    if (phone.isNotEmpty()) {
                        // Keeps the first 3 and last 4 digits, so "13812345678" becomes
                        // "138****5678".
                        phone = phone.substring(0, 3) + "****" +
                                phone.substring(phone.length - 4, phone.length)
                    }
                    tv_my_id.text = "手机:$phone"
                } else {
                    tv_my_id.text = userManager.wxName
                }
            } else {

                // Logged in without WeChat: the masked phone is shown with the default avatar.
                var phone = userManager.mobile

                if (phone.isNotEmpty()) {
                    phone = phone.substring(0, 3) + "****" +
                            phone.substring(phone.length - 4, phone.length)
                }

                tv_my_id.text = "手机:$phone"
                civ_my_avatar.setImageResource(R.mipmap.icon_my)
            }
        } else {
            val userId = userManager.userId
            // Visitor ids longer than 11 characters show their last 10 characters, so a
            // 12-character id "abcdefghijkl" shows "cdefghijkl".
            if (userId.isNotEmpty() && userId.length > 11) {
                val name = userId.substring(userId.length - 10)
                tv_my_id.text = "游客$name 去登录"
            } else {
                tv_my_id.text = "游客 去登录"
            }
            civ_my_avatar.setImageResource(R.mipmap.icon_my)
        }

        // Balances are refreshed only from loaded info; they are also copied into userManager as
        // strings.
        if (null != userConfig) {
            val imcoin = userConfig!!.userMsg.coin.toString()
            val imdiamond = userConfig!!.userMsg.diamonds.toString()
            userManager.coin = imcoin
            userManager.diamonds = imdiamond
            val goldBuilder = SpanUtils()
            goldBuilder.append(imcoin)
            // The coin amount is sized 24sp and the cash estimate 14sp, so coin 1200 with cash
            // 0.12 reads "1200≈0.12元".
            goldBuilder.setFontSize(BubbleUtils.sp2px(24))
            goldBuilder.append("≈" + userConfig!!.userMsg.cash + "元").setFontSize(BubbleUtils.sp2px(14))
            tv_my_gold.text = goldBuilder.create()
            tv_my_coupons.text = "${imdiamond}张"
        }

    }

    override fun onUserInfoLoaded(data: MyInfo?) {
        if (AppConfig.appMode == 2 && activity != null && !activity!!.isFinishing) {
            // The refresh spinner is ended as successful even when data is null.
            srl_my.finishRefresh(true)
            if (data == null) {
                userConfig = null
            } else {
                // Banner and task requests are made only after user info loads, so onBannerLoaded
                // and onUserTaskLoaded follow this callback.
                myPresenter.getBannerList()
                myPresenter.getUserTaskMsg()
                userConfig = data
                updateUserInfo()
            }
        }
    }

    override fun onUserInfoFailed() {
        if (AppConfig.appMode == 2 && activity != null && !activity!!.isFinishing) {
            srl_my.finishRefresh(false)
            userConfig = null
            // On failure the promotion grid is hidden and the identity line is redrawn without
            // loaded info.
            vp_grid.visibility = View.GONE
            updateUserInfo()
        }
    }

    override fun onClick(v: View?) {
        // ignore repeated clicks in quick succession
        if (ClickUtils.isFastClick(v?.id)) return
        // Every click needs a network connection; without one a toast is shown and nothing opens.
        if (!NetUtils.isNetworkConnected(context)) {
            showToast("网络异常,请检测网络")
            return
        }
        when (v?.id) {
            // Avatar and id open the login screen only for users who are not logged in; for
            // logged-in users the tap does nothing.
            R.id.civ_my_avatar, R.id.tv_my_id -> {
                if (!userManager.isLogin()) {
                    startActivityWithoutBundle(WxLoginActivity::class.java)
                }
            }
            R.id.iv_my_sign -> {
                val bundle = Bundle()
                // WrapperActivity receives its content type through the wrapper_type extra.
                bundle.putInt("wrapper_type", 4)
                startActivityWithBundle(WrapperActivity::class.java, bundle)
            }
            R.id.ll_my_drawcash -> startActivityWithoutBundle(WithdrawActivity::class.java)
            R.id.ll_my_coupons -> startActivityWithoutBundle(CouponsRecordActivity::class.java)
            R.id.tv_my_coin -> startActivityWithoutBundle(CoinRecordActivity::class.java)
            R.id.iv_my_setting -> startActivityWithoutBundle(SettingsActivity::class.java)
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_main_my

    /**
     * Showing or hiding a fragment does not change its lifecycle state, so onPause and onResume
     * are called by hand, and the data reloads whenever the fragment is shown again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (hidden) {
            onPause()
        } else {

            onResume()
        }
        super.onHiddenChanged(hidden)
    }

    override fun onItemClick(
        parent: AdapterView<*>,
        view: View,
        position: Int,
        id: Long
    ) {
        if (bannerList.isNotEmpty()) {
            // The absolute index is position + page × 8; position 2 on page 1 gives index 10. The
            // 8 must stay equal to pageSize in setupBannerGrid.
            currentPage = vp_grid.currentItem
            val bean =
                bannerList.get(position + currentPage * 8)
            if (!TextUtils.isEmpty(bean.toUrl)) {
                // Known toUrl keywords open native screens, some after preloading an ad slot; the
                // returns stop them from falling through to the web page branch.
                when (bean.toUrl) {
                    "eat" -> {
                        ExpressAdHelper.preload("EATMEAL")
                        startActivityWithoutBundle(FoodSubsidyActivity::class.java)
                        return
                    }
                    "water" -> {
                        ExpressAdHelper.preload("HOMEWATER")
                        startActivityWithoutBundle(WaterActivity::class.java)
                        return
                    }
                    "card" -> {
                        startActivityWithoutBundle(RedboxEraseActivity::class.java)
                        return
                    }
                    "walk" -> {
                        ExpressAdHelper.preload("WALK")
                        startActivityWithoutBundle(WalkActivity::class.java)
                        return
                    }
                }
                // Other entries open a web page only when both url and title are non-empty;
                // otherwise the tap does nothing.
                if (!TextUtils.isEmpty(bean.url) && !TextUtils.isEmpty(bean.title)) {
                    val bundle = Bundle()
                    bundle.putString("web_title", bean.title)
                    bundle.putString("web_url", bean.url)
                    startActivityWithBundle(
                        WebActivity::class.java, bundle
                    )
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (AppConfig.appMode == 2) {
            // The fast-click throttle, keyed on fl_my_banner's id, makes resumes in quick
            // succession skip the reload and the ad request.
            if (ClickUtils.isFastClick(fl_my_banner?.id)) {
                return
            }
            // A stored user id fetches profile info; without one a visitor login is requested
            // instead.
            if (!TextUtils.isEmpty(userManager.userId)) {
                myPresenter.getMyInfo()
            } else {
                myPresenter.loginAsVisitor()
            }
            ExpressAdHelper.preload("CARRIER_HOME_MY")
            loadBannerAd()
        }
    }

    /**
     * Pull-to-refresh uses the same branching but skips the appMode check and the throttle.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        if (!TextUtils.isEmpty(userManager.userId)) {
            myPresenter.getMyInfo()
        } else {
            myPresenter.loginAsVisitor()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The ad views are removed and the presenter detached, so no later callback reaches this
        // view.
        fl_my_banner?.removeAllViews()
        myPresenter.detachView()
    }

}
