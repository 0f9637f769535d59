/*
 * Inflates the layout of getLayoutId() without attaching it to the container, then calls
 * initData() from onViewCreated, so subclasses can already find their views there. It also gives
 * subclasses activity starts, toasts and one reusable, non-cancelable loading dialog, the same
 * helpers the activity base offers.
 */
package com.seltalia.goodnews.ui.fragment.base

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.hjq.toast.ToastUtils

/**
 * Base of the app's fragments: inflates getLayoutId() and runs initData() once the view exists.
 */
abstract class BaseFragment : Fragment() {

    /** The host context, set in onAttach. */
    protected lateinit var mContext: Context

    private var loadingDialog: ProgressDialog? = null

    abstract fun getLayoutId(): Int

    open fun initData() {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
    }

    fun startActivityWithBundle(clazz: Class<*>, bundle: Bundle) {
        startActivity(Intent(requireContext(), clazz).putExtras(bundle))
    }

    fun startActivityWithoutBundle(clazz: Class<*>) {
        startActivity(Intent(requireContext(), clazz))
    }

    fun showToast(msg: String) {
        ToastUtils.show(msg)
    }

    /**
     * The dialog is created on first use with requireContext(), which throws if the fragment is
     * not attached; later calls reuse it and only change the message.
     */
    fun showLoading(msg: String) {
        if (loadingDialog == null) {
            loadingDialog = ProgressDialog(requireContext()).apply { setCancelable(false) }
        }
        loadingDialog?.setMessage(msg)
        loadingDialog?.show()
    }

    fun hideLoading() {
        loadingDialog?.dismiss()
    }
}
