package com.seltalia.oaid

import android.content.Context
import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier

/** Asks the device-id SDK for the OAID and hands it to the callback. */
class MiitHelper(private val callback: IdsCallback) : IIdentifierListener {

    interface IdsCallback {
        fun OnIdsAvalid(ids: String)
    }

    fun initDeviceIds(context: Context) {
        MdidSdkHelper.InitSdk(context, false, this)
    }

    override fun OnSupport(isSupport: Boolean, supplier: IdSupplier?) {
        if (supplier != null) callback.OnIdsAvalid(supplier.getOAID())
    }
}
