/*
 * Shows the daily check-in screen: a check-in button, a hint counting the days left to 365, a
 * seven-column week grid and a reward list. Every resume, including when the fragment is unhidden,
 * asks SignPresenter for fresh data, and showSignMsg rebuilds the list and the grid and pulses the
 * button when it is enabled. Tapping the button plays a rewarded video through AdManager and falls
 * back to AdLoader if that ad fails before it is shown. A reward opens AwardActivity with today's
 * coin or coupon count. Tapping a list item whose status is set opens AwardActivity in withdrawal
 * mode. The pulse stops on pause and restarts on each refresh.
 */
package com.seltalia.goodnews.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.hjq.toast.ToastUtils
import com.seltalia.goodnews.R
import com.seltalia.goodnews.ad.AdLoader
import com.seltalia.goodnews.ad.AdManager
import com.seltalia.goodnews.ad.express.ExpressAdHelper
import com.seltalia.goodnews.config.AppConfig
import com.seltalia.goodnews.presentation.presenter.SignPresenter
import com.seltalia.goodnews.presentation.view.SignView
import com.seltalia.goodnews.recycler.adapter.SignListAdapter
import com.seltalia.goodnews.recycler.adapter.SignAdapter
import com.seltalia.goodnews.mvp.model.SignMsgBean
import com.seltalia.goodnews.mvp.model.SignMsgBean.ListDTO
import com.seltalia.goodnews.mvp.model.SignMsgBean.TodayMsg
import com.seltalia.goodnews.ui.activitys.AwardActivity
import com.seltalia.goodnews.ui.fragment.base.BaseFragment
import com.seltalia.tanzhi.AdCallback
import com.seltalia.tanzhi.AdRewardCallback
import kotlinx.android.synthetic.main.fragment_main_sign.*

/**
 *desc   : 签到
 */
class SignFragment : BaseFragment(), SignListAdapter.OnItemClickListener,
    SignView, View.OnClickListener {
    private var listAdapter: SignListAdapter? = null
    // This same list instance is handed to the adapter; showSignMsg clears and refills it in place
    // instead of replacing it.
    private var signList: MutableList<ListDTO> = ArrayList()
    private val mSignPresenter by lazy { SignPresenter() }
    // Set from the latest response and read by the reward callbacks; while it is null (before the
    // first response or after onDestroy), the award bundle carries no count.
    private var todayMsg: TodayMsg? = null
    private var pulseAnimation: YoYo.YoYoString? = null
    // Kept so that stopPulseAnimation can cancel a delayed start that has not run yet.
    private var pulseStart: Runnable? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_main_sign
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initData() {
        mSignPresenter.attachView(this)
        btnSign.setOnClickListener(this)
        listAdapter = SignListAdapter(mContext, signList)
        rv_list.adapter = listAdapter
        listAdapter?.setOnItemClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btnSign -> {
                requestSignAd()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        signList.clear()
        listAdapter = null
        todayMsg = null
        mSignPresenter.detachView()

    }

    // Showing or hiding a fragment with a transaction does not call onPause or onResume, so they
    // are forwarded here: hiding stops the pulse and showing reloads the data.
    override fun onHiddenChanged(hidden: Boolean) {
        if (hidden) {
            onPause()
        } else {
            onResume()
        }
        super.onHiddenChanged(hidden)
    }

    override fun onPause() {
        super.onPause()
        stopPulseAnimation()
    }

    override fun onResume() {
        super.onResume()
        mSignPresenter.getSignMsg()
    }

    // Items whose status is false are ignored; unitId is passed as a string and cash as a double.
    override fun onItemClick(bean: ListDTO) {
        if (bean.isStatus) {
            val bundle = Bundle().apply {
                putString("main_carrier_type", "WITHDRAWAL_SIGN_SUCCEED")
                putString("mUnitId", "${bean.unitId}")
                putDouble("mCash", bean.cash)
            }
            val intent = Intent(context, AwardActivity::class.java).apply {
                putExtras(bundle)
            }
            ExpressAdHelper.preload("")
            startActivity(intent)
        }
    }

    override fun showSignMsg(signMsg: SignMsgBean) {
        todayMsg = signMsg.todayMsg
        btnSign.text = signMsg.buttonText
        // For example, complete = 30 yields "还需连续签到335天".
        tv_sign_hint.text = "还需连续签到${365 - signMsg.complete}天，直接到账"
        btnSign.isEnabled = signMsg.isButttonStatus

        if (signMsg.isButttonStatus) {
            startPulseAnimation(btnSign)
        }
        signList.clear()
        signList.addAll(signMsg.list)
        listAdapter?.setData(signList)
        listAdapter?.notifyDataSetChanged()
        setupSignList(signMsg)
    }

    private fun setupSignList(bean: SignMsgBean) {
        // A new layout manager and a new adapter are created on every refresh, with seven grid
        // columns.
        rv_sign_list.layoutManager = GridLayoutManager(mContext, 7)
        rv_sign_list.adapter = SignAdapter(mContext, bean.weekMsg, bean.weekComplete)
    }

    // Any running or pending pulse is stopped first, so repeated refreshes do not stack infinite
    // animations. The new pulse starts 200 ms later.
    private fun startPulseAnimation(target: View) {
        stopPulseAnimation()
        pulseStart = Runnable {
            pulseAnimation = YoYo.with(Techniques.Pulse)
                .duration(1000)
                .repeat(YoYo.INFINITE)
                .playOn(target)
        }
        target.postDelayed(pulseStart, 200)
    }

    private fun stopPulseAnimation() {
        // Cancelling through btnSign works because btnSign is the only view ever passed to
        // startPulseAnimation, so pulseStart was posted on it.
        btnSign.removeCallbacks(pulseStart)
        pulseAnimation?.stop()
        pulseAnimation = null
    }


    private fun requestSignAd() {
        // Two guards run before anything is shown: no remaining video count for today, or an ad
        // load already in progress.
        if (AppConfig.remainingVideoCount <= 0) {
            showToast("今日视频已看完，请明天再来吧")
            return
        }
        if (AdManager.getInstance().isLoading()) {
            ToastUtils.show("活动太火爆了，请稍候再试~~")
            return
        }
        // The loading dialog stays up until one of the ad callbacks hides it.
        showLoading("")
        AdManager.getInstance().showRewardVideo(requireActivity(), "SIGN", object : AdRewardCallback {
            // Records onShow so that onFail can tell a failure after display, which only hides
            // loading, from a failure to show, which tries the fallback.
            private var adShown = false
            override fun onReward() {
                hideLoading()
                ExpressAdHelper.preload("SIGN")
                val bundle = Bundle()
                // Type 0 fills main_cur_coin and any other type fills main_cur_coupons; for
                // example, type 1 with count 20 gives main_cur_coupons = 20.
                todayMsg?.let {
                    if (it.type == 0) {
                        bundle.putInt("main_cur_coin", it.count)
                    } else {
                        bundle.putInt("main_cur_coupons", it.count)
                    }
                }
                bundle.putString("main_carrier_type", "SIGN")
                startActivityWithBundle(AwardActivity::class.java, bundle)
            }

            override fun onShow() {
                adShown = true
            }

            override fun onClose(verified: Boolean) {
                hideLoading()
            }

            override fun onFail() {
                if (adShown) {
                    hideLoading()
                    return
                }
                // The fallback runs only while the fragment is attached to an activity that is not
                // finishing.
                activity?.let {
                    if (!it.isFinishing) {
                        // The fallback uses the same "SIGN" slot and the same reward handling as
                        // the primary ad.
                        AdLoader.showRewardVideo(it, "SIGN", 0, "", object : AdCallback {
                            override fun onReward() {
                                hideLoading()
                                ExpressAdHelper.preload("SIGN")
                                val bundle = Bundle()
                                todayMsg?.let { days ->
                                    if (days.type == 0) {
                                        bundle.putInt("main_cur_coin", days.count)
                                    } else {
                                        bundle.putInt("main_cur_coupons", days.count)
                                    }
                                }
                                bundle.putString("main_carrier_type", "SIGN")
                                startActivityWithBundle(AwardActivity::class.java, bundle)

                            }

                            override fun onShow() {

                            }

                            override fun onClose(verified: Boolean) {
                                hideLoading()
                            }

                            // After a fallback failure the loading dialog is hidden, and the toast
                            // differs only in its final punctuation, depending on whether
                            // AdManager is still loading.
                            override fun onFail() {
                                hideLoading()
                                if (AdManager.getInstance().isLoading()) {
                                    ToastUtils.show("活动太火爆了，请稍候再试~~")
                                } else {
                                    ToastUtils.show("活动太火爆了，请稍候再试。")
                                }

                            }
                        })
                    }
                }

            }

        }, 0, "")


    }
}
