package com.seltalia.goodnews

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.hjq.toast.ToastUtils
import library.common.base.core.AppManager

class WenshuApplication : Application() {

    companion object {
        private lateinit var instance: WenshuApplication

        /** The device id delivered by the OAID helper, "" until it arrives. */
        var oaid: String = ""

        fun getContext(): Context = instance
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        ToastUtils.init(this)
        // AppManager keeps the stack of live activities.
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                AppManager.getAppManager().addActivity(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                AppManager.getAppManager().removeActivity(activity)
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }

    /** Closes every activity of the app. */
    fun exitApp() {
        AppManager.getAppManager().finishAllActivity()
    }
}
