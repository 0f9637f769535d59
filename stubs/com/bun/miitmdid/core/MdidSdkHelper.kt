// Stand-in for the MSA device-id (OAID) SDK, com.bun.miitmdid (not served). It has no vendor id
// service: it reports support at once with an id derived from the device's ANDROID_ID.
package com.bun.miitmdid.core

import android.content.Context
import android.provider.Settings
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier
import java.util.UUID

object MdidSdkHelper {
    @JvmStatic
    fun InitSdk(context: Context, isDebug: Boolean, listener: IIdentifierListener) {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        val oaid = UUID.nameUUIDFromBytes("$androidId".toByteArray()).toString()
        listener.OnSupport(true, object : IdSupplier {
            override fun getOAID() = oaid
        })
    }
}
