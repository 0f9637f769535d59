/*
 * Presents a WeChat login screen with links to the registration and privacy agreements and a route
 * to phone-number login. initData attaches the presenter, reads the CHANNEL_NAME manifest
 * meta-data and wires the click listeners. Tapping the WeChat row checks that the client is
 * installed, asks for READ_PHONE_STATE, then starts LoginApi with this activity as its callback.
 * onLogin copies the returned profile map into a WXInfo, serialises it to JSON and passes it to
 * the presenter, whose success callback opens MainActivity, switches any MainActivity instance to
 * its news tab and closes this screen. For the "share_beans" channel, neither the back icon nor
 * the back key closes the screen.
 */
package com.seltalia.goodnews.ui.activitys

import android.Manifest
import android.os.Bundle
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View

import androidx.core.content.ContextCompat

import library.common.base.core.AppManager
import appframe.core.base.common.click.ClickUtils
import library.common.base.core.util.JsonUtil
import com.seltalia.base.utils.meta.MetaDataUtils
import com.seltalia.goodnews.R
import com.seltalia.goodnews.WenshuApplication
import com.seltalia.goodnews.common.FlagStore
import com.seltalia.goodnews.login.LoginApi
import com.seltalia.goodnews.login.ThirdLoginCallback
import com.seltalia.goodnews.presentation.presenter.LoginPresenter
import com.seltalia.goodnews.presentation.view.LoginView
import com.seltalia.goodnews.mvp.model.WXInfo
import com.seltalia.goodnews.ui.activitys.base.BaseActivity
import com.seltalia.goodnews.utils.SpanUtils
import com.seltalia.library.base.BaseAppCompatActivity
import com.tbruyelle.rxpermissions.RxPermissions
import kotlinx.android.synthetic.main.activity_wx_login.*

import java.util.HashMap

class WxLoginActivity : BaseActivity(),LoginView,View.OnClickListener, ThirdLoginCallback {
    /**
     * Holds the profile built in onLogin; a fresh instance replaces it on every login callback.
     */
    private var wxInfo: WXInfo? = null
    private val loginPresenter by lazy { LoginPresenter() }
    private val loginApi by lazy { LoginApi() }
    /**
     * Stays empty until initData reads the meta-data; any value other than "share_beans" lets back
     * close the screen.
     */
    private var channelName: String = ""

    private fun initListener() {
        ivLoginBack.setOnClickListener(this)
        tvLoginMobile.setOnClickListener(this)
        rlLoginWx.setOnClickListener(this)
    }

    override fun initView() {
        // Each of the two clickable spans opens WebActivity, passing a title and a URL from
        // FlagStore under the keys "web_title" and "web_url".
        SpanUtils.with(tvLoginAgreement)
            .append("《用户注册协议》")
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val bundle = Bundle().apply {
                        putString("web_title",getString(R.string.register_name))
                        putString("web_url",FlagStore.getRegisterUrl())
                    }
                    startActivityWithBundle(WebActivity::class.java,bundle)
                }

                // Replaces the default link styling with the orange colour and no underline; the
                // second span repeats the same styling.
                override fun updateDrawState(ds: TextPaint) {
                    ds.apply {
                        color = ContextCompat.getColor(mContext, R.color.color_FF9837)
                        isUnderlineText = false
                    }
                }
            })
            .append("、")
            .append("《用户隐私协议》")
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val bundle = Bundle().apply {
                        putString("web_title",getString(R.string.privacy_name))
                        putString("web_url",FlagStore.getPrivacyUrl())
                    }
                    startActivityWithBundle(WebActivity::class.java,bundle)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.apply {
                        color = ContextCompat.getColor(mContext, R.color.color_FF9837)
                        isUnderlineText = false
                    }
                }
            })
            .append("与您的利益切身相关。请您注册前务必仔细阅读!点击登录即表示您同意并愿意遵守喜闻协议")
            .create()
    }

    override fun getOverridePendingTransitionMode(): BaseAppCompatActivity.TransitionMode {
        return BaseAppCompatActivity.TransitionMode.BOTTOM
    }

    override fun initData() {
        loginPresenter.attachView(this)
        channelName = MetaDataUtils.getMetaData(WenshuApplication.getContext(), "CHANNEL_NAME")
        initListener()
    }

    /**
     * Every close path goes through here, so all exits play push_bottom_out, matching the BOTTOM
     * transition mode.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.push_bottom_out)
    }

    override fun onClick(view: View?) {
        // isFastClick is keyed by view id and drops rapid repeat taps before any branch runs, so a
        // quick double tap does not start the login flow twice.
        if (ClickUtils.isFastClick(view?.id)) {
            return
        }
        when (view?.id) {
            R.id.ivLoginBack -> {// 返回
                if (!TextUtils.equals(channelName, "share_beans")) finish()
            }

            R.id.tvLoginMobile -> {// 手机号登录
                startActivityWithoutBundle(MobileLoginActivity::class.java)
            }

            R.id.rlLoginWx -> {// 微信登录
                // If isClientValid is false, only a toast is shown and neither the permission
                // request nor the login starts.
                val wxPlatform = cn.sharesdk.framework.ShareSDK.getPlatform(cn.sharesdk.wechat.friends.Wechat.NAME)
                if (!wxPlatform.isClientValid) {
                    showToast("请先安装微信")
                    return
                }
                // The login starts only inside the permission result; a denial shows a tip and
                // nothing more.
                RxPermissions(this)
                    .request(Manifest.permission.READ_PHONE_STATE)
                    .subscribe {
                        if (it) {
                            // The listener is set before login() so the result reaches onLogin;
                            // onDestroy clears it again.
                            loginApi.setLoginListener(this)
                            loginApi.setPlatform(cn.sharesdk.wechat.friends.Wechat.NAME)
                            loginApi.login(this)
                        } else {
                            showPermissionDeniedTip("设备")
                        }
                    }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        loginApi.setLoginListener(null)
        loginPresenter.detachView()
    }

    /**
     * KEYCODE_BACK is always consumed by returning true, so the system's default back handling
     * never runs, even when the channel blocks finishing.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                if (!TextUtils.equals(channelName, "share_beans")) finish()
                true
            }
            else -> {
                super.onKeyDown(keyCode, event)
            }
        }
    }

    /**
     * Each field is built with a string template, so a missing key becomes the text "null" rather
     * than failing. sex is then parsed with toInt: res["sex"] = 1 gives "1" and then 1, but a
     * missing or non-numeric value throws, the catch below swallows it, and no login request is
     * sent. The method returns false in every case.
     */
    override fun onLogin(platform: String?, res: HashMap<String, Any?>): Boolean {
        try {
            wxInfo = WXInfo()
            wxInfo?.apply {
                unionid = "${res["unionid"]}"
                openid = "${res["openid"]}"
                province = "${res["province"]}"
                city = "${res["city"]}"
                country = "${res["country"]}"
                headimgurl = "${res["headimgurl"]}"
                nickname = "${res["nickname"]}"
                sex = "${res["sex"]}".toInt()
            }
            // The request is skipped when the activity is already finishing.
            if (!isFinishing)
                loginPresenter.wxLogin(JsonUtil.toJson(wxInfo), "", "")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    override fun onLoginSuccess() {
        showToast("登录成功")
        hideLoading()
        startActivityWithoutBundle(MainActivity::class.java)
        // Only MainActivity instances in AppManager's list get selectNewsTab; every other activity
        // is skipped.
        for (activity in AppManager.activityList()) {
            if (activity !is MainActivity) continue
            activity.selectNewsTab()
        }
        finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_wx_login
    }

    override fun onBindMobile(mobile: String, wxOpenId: String, key: String) {

    }

    override fun isSwipeEnabled(): Boolean {
       return true
    }

    override fun isTranslucent(): Boolean {
        return false
    }
}
