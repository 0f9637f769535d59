package com.seltalia.goodnews.ui.activitys.base

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import com.hjq.toast.ToastUtils
import com.seltalia.goodnews.WenshuApplication
import com.seltalia.library.base.BaseAppCompatActivity

/**
 * Base of the app's screens: reads the intent extras into readArguments, sets the layout of
 * getLayoutId(), then runs initView() and initData().
 */
abstract class BaseActivity : BaseAppCompatActivity() {

    private var loadingDialog: ProgressDialog? = null

    val mContext: Context
        get() = this

    abstract fun getLayoutId(): Int

    /** Receives the intent's extras (null when there are none), before the layout is set. */
    open fun readArguments(args: Bundle?) {}

    open fun initView() {}

    open fun initData() {}

    open fun shouldShowTitle(): Boolean = false

    /** A translucent status bar lets the layout draw under it. */
    open fun isTranslucent(): Boolean = false

    /** Swipe-to-close is not part of this build; the hook only states the screen's wish. */
    open fun isSwipeEnabled(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readArguments(intent.extras)
        if (!shouldShowTitle()) supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        if (isTranslucent()) window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        setContentView(getLayoutId())
        initView()
        initData()
    }

    fun getBaseApplication(): WenshuApplication = application as WenshuApplication

    fun startActivityWithBundle(clazz: Class<*>, bundle: Bundle) {
        startActivity(Intent(this, clazz).putExtras(bundle))
    }

    fun startActivityWithoutBundle(clazz: Class<*>) {
        startActivity(Intent(this, clazz))
    }

    fun showToast(msg: String) {
        ToastUtils.show(msg)
    }

    fun showPermissionDeniedTip(permissionName: String) {
        ToastUtils.show("未获得${permissionName}权限，请在系统设置中开启")
    }

    fun showLoading(msg: String) {
        if (loadingDialog == null) {
            loadingDialog = ProgressDialog(this).apply { setCancelable(false) }
        }
        loadingDialog?.setMessage(msg)
        loadingDialog?.show()
    }

    fun hideLoading() {
        loadingDialog?.dismiss()
    }
}
