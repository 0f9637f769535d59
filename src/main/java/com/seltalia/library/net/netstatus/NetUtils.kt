/*
 * Reports whether the active network is connected; a null context or a missing service counts as
 * not connected.
 */
package com.seltalia.library.net.netstatus

import android.content.Context
import android.net.ConnectivityManager

object NetUtils {
    @Suppress("DEPRECATION")
    fun isNetworkConnected(context: Context?): Boolean {
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        return cm.activeNetworkInfo?.isConnected == true
    }
}
