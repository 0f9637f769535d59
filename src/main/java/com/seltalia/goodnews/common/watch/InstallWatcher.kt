package com.seltalia.goodnews.common.watch

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * Between start() and stop(), reports each newly installed package (not an update of an installed
 * one) to the listener, on the main thread.
 */
class InstallWatcher(context: Context, private val listener: InstallListener) {

    interface InstallListener {
        fun installSuc(packageName: String?)
    }

    private val context = context.applicationContext
    private var registered = false

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                listener.installSuc(intent.data?.schemeSpecificPart)
            }
        }
    }

    fun start() {
        if (registered) return
        val filter = IntentFilter(Intent.ACTION_PACKAGE_ADDED)
        filter.addDataScheme("package")
        context.registerReceiver(receiver, filter)
        registered = true
    }

    fun stop() {
        if (!registered) return
        context.unregisterReceiver(receiver)
        registered = false
    }
}
