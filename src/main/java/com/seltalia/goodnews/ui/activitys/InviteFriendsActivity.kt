/*
 * Shows the invite-friends page. It styles the shared title bar, and on each resume with a
 * non-empty user id it asks InvitePresenter for the challenge page and loads a banner ad. The
 * presenter's answer arrives in updateInfo, which fills in the counts and cash amounts, enables
 * the two claim buttons and keeps the bean in challengeData for onClick. A claim tap reads the
 * coin amount from that cached bean, opens AwardActivity and asks the presenter to claim that
 * slot. The invite button opens a share dialog, or WxLoginActivity first when the user is not
 * logged in.
 */
package com.seltalia.goodnews.ui.activitys

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.bytedance.msdk.adapter.util.UIUtils
import com.seltalia.goodnews.R
import com.seltalia.goodnews.ad.express.ExpressAdHelper
import com.seltalia.goodnews.ad.express.ExpressAdListener
import com.seltalia.goodnews.mvp.presenters.InvitePresenter
import com.seltalia.goodnews.mvp.views.ChallengePageView
import com.seltalia.goodnews.manager.UserManager
import com.seltalia.goodnews.mvp.model.SonChallengePageMsgBean
import com.seltalia.goodnews.ui.activitys.base.BaseActivity
import com.seltalia.goodnews.ui.widgets.ShareDialog
import com.seltalia.goodnews.utils.ViewUtils

/**
 * @Description 邀请好友
 */
class InviteFriendsActivity : BaseActivity(), ChallengePageView, View.OnClickListener {

    /**
     * Created on first use and attached to this activity in initData.
     */
    private val invitePresenter: InvitePresenter by lazy { InvitePresenter() }
    private val userManager: UserManager by lazy { UserManager.getInstance() }
    /**
     * Holds the last bean passed to updateInfo. It stays null until the first page load answers,
     * and the claim taps do nothing while it is null.
     */
    private var challengeData: SonChallengePageMsgBean? = null

    @SuppressLint("ResourceAsColor")
    override fun initView() {
        findViewById<ConstraintLayout>(R.id.head_bg).background = ContextCompat.getDrawable(this, R.drawable.shape_head_bg_intvite)
        findViewById<ImageView>(R.id.iv_left_icon).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_left_icon).setImageResource(R.mipmap.ic_arrow_back_white)
        // Pads the back arrow by 18 dp on every side, converted to pixels for this screen, which
        // widens the area that takes taps.
        findViewById<ImageView>(R.id.iv_left_icon).setPadding(UIUtils.dp2px(mContext, 18F), UIUtils.dp2px(mContext, 18F), UIUtils.dp2px(mContext, 18F), UIUtils.dp2px(mContext, 18F))
        findViewById<View>(R.id.v_line).visibility = View.GONE

        findViewById<TextView>(R.id.tv_title).setTextColor(Color.WHITE)
        findViewById<TextView>(R.id.tv_title).text = "邀请好友"

        findViewById<ImageView>(R.id.iv_left_icon).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_get1).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_get2).setOnClickListener(this)
        findViewById<Button>(R.id.btn_invite).setOnClickListener(this)
    }

    private fun loadExpressAd() {
        // Any exception thrown while starting the load is printed, and the page stays without a
        // banner.
        try {
            ExpressAdHelper.load(object : ExpressAdListener {
                override fun loadFail() {
                }

                // Both callbacks place the ad the same way. A finishing activity is skipped, so
                // nothing is added to a window that is going away, and the shredded-hair image
                // follows the UserManager flag each time an ad arrives.
                override fun loadSuccess(view: FrameLayout?) {
                    if(isFinishing)
                        return

                    findViewById<ImageView>(R.id.image_shredded_hair).visibility = if(UserManager.getInstance().isShowShreddedHair) View.VISIBLE else View.GONE

                    if (view != null) {
                        // An Android view can have only one parent, so the ad view is detached
                        // from any earlier container before fl_my_banner is cleared and given it.
                        ViewUtils.removeFromParent(view)

                        findViewById<FrameLayout>(R.id.fl_my_banner)?.removeAllViews()
                        findViewById<FrameLayout>(R.id.fl_my_banner)?.addView(view)
                    }

                }

                override fun renderSuccess(view: FrameLayout?): Boolean {
                    if(isFinishing)
                        return false

                    findViewById<ImageView>(R.id.image_shredded_hair).visibility = if(UserManager.getInstance().isShowShreddedHair) View.VISIBLE else View.GONE
                    if (view != null) {
                        ViewUtils.removeFromParent(view)

                        findViewById<FrameLayout>(R.id.fl_my_banner)?.removeAllViews()
                        findViewById<FrameLayout>(R.id.fl_my_banner)?.addView(view)
                    }
                    return false
                }

            }, mediaExtra = "")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 分享邀请，未登录时先去登录
     * */
    private fun shareInvite() {
        if (!UserManager.getInstance().isLogin) {
            startActivityWithoutBundle(WxLoginActivity::class.java)
            return
        }
        showShareDialog()
    }

    /**
     * 显示分享弹窗
     * */
    private fun showShareDialog() {
        val shareDialog = ShareDialog(this)
        with(userManager) {
            val title: String
            val invitePhone: String
            // Without a wxName the title falls back to the mobile number, masked to its first
            // three and last four digits: 12345678901 becomes 123****8901. An empty number is kept
            // as is.
            if (wxName.isEmpty()) {
                invitePhone = mobile
                var sharePhone = invitePhone
                if (invitePhone.isNotEmpty()) {
                    val headPhone = invitePhone.substring(0, 3)
                    val footPhone = invitePhone.substring(invitePhone.length - 4, invitePhone.length)
                    sharePhone = "$headPhone****$footPhone"
                }
                title = "Hi,我是$sharePhone"
            } else {
                title = "Hi,我是${wxName}"
            }
            // The avatar always comes from wxHeadImg, even when the title uses the phone number.
            val avatarUrl = wxHeadImg
            shareDialog.setShareAvatar(avatarUrl)
            shareDialog.setShareTitle(title)
            shareDialog.setShareContent("送你一个赚钱的新模式，\r\n快点加入跟我一起赚钱吧")
            shareDialog.setShareMark("识别二维码下载")
            shareDialog.show()
        }
    }

    override fun initData() {
        invitePresenter.attachView(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_intvite_friends
    }

    override fun isTranslucent(): Boolean {
        return false
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_left_icon -> {
                finish()
            }
            R.id.btn_invite -> {
                shareInvite()
            }
            R.id.tv_get1 -> {
                //领取1
                val bundle = Bundle()
                // The coin amount goes to AwardActivity before the claim request is sent for slot
                // 1. Before the page has loaded the tap does nothing.
                bundle.putInt("main_cur_coin", challengeData?.coin1 ?: return)
                // Marks the award as coming from this page with the FRIENDS carrier type.
                bundle.putString("main_carrier_type", "FRIENDS")
                startActivityWithBundle(AwardActivity::class.java, bundle)
                // The claim request is sent after AwardActivity is started, and onResume reloads
                // the page when the user comes back.
                invitePresenter.receiveAward(1)
            }
            R.id.tv_get2 -> {
                //领取2
                val bundle = Bundle()
                // Slot 2 mirrors slot 1: same extras and carrier type, but with coin2 and
                // receiveAward(2).
                bundle.putInt("main_cur_coin", challengeData?.coin2 ?: return)
                bundle.putString("main_carrier_type", "FRIENDS")
                startActivityWithBundle(AwardActivity::class.java, bundle)
                invitePresenter.receiveAward(2)

            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from login or AwardActivity refreshes the counts and
        // claim buttons. With no user id nothing is requested and no ad is loaded.
        if(!TextUtils.isEmpty(UserManager.getInstance().userId)){
            invitePresenter.loadChallengePage()
            ExpressAdHelper.preload("")
            loadExpressAd()
        }
    }

    /*======================================邀请=======================================*/

    override fun updateInfo(data: SonChallengePageMsgBean) {
        // Cached first, so the claim taps read the same bean that the text below shows.
        challengeData = data
        //有效邀请人数
        findViewById<TextView>(R.id.tv_invited_info).text = "有效邀请人数：${data.sur}"
        //提现1金额
        findViewById<TextView>(R.id.tv_cash1).text = "${data.cash1}"
        //提现2金额
        findViewById<TextView>(R.id.tv_cash2).text = "${data.cash2}"
        //需要邀请总人数1
        findViewById<TextView>(R.id.tv_need1).text = "每次消耗${data.need1}名有效好友"
        //需要邀请总人数2
        findViewById<TextView>(R.id.tv_need2).text = "每次消耗${data.need2}名有效好友"
        //可领取按钮1
        findViewById<TextView>(R.id.tv_get1).isEnabled = data.isStatus1
        //可领取按钮2
        findViewById<TextView>(R.id.tv_get2).isEnabled = data.isStatus2
    }
}
