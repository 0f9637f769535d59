/*
 * Counts started activities through the application's lifecycle callbacks: the count going from 0
 * to 1 logs foreground, and going back to 0 logs background. start and release register and
 * unregister the callbacks only once each, guarded by registered.
 */
package com.seltalia.goodnews.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.seltalia.goodnews.WenshuApplication

/**
 * Follows whether the app is in the foreground (some activity started) or in the background, from
 * start() until release(), and logs each change.
 */
class AppStateManager private constructor() : Application.ActivityLifecycleCallbacks {

    companion object {
        private val manager by lazy { AppStateManager() }

        fun getInstance(): AppStateManager = manager
    }

    private var registered = false
    private var startedCount = 0

    fun start() {
        if (registered) return
        registered = true
        (WenshuApplication.getContext() as Application).registerActivityLifecycleCallbacks(this)
    }

    fun release() {
        if (!registered) return
        registered = false
        // Reset because activities still started at release will not report their stop to this
        // object.
        startedCount = 0
        (WenshuApplication.getContext() as Application).unregisterActivityLifecycleCallbacks(this)
    }

    override fun onActivityStarted(activity: Activity) {
        if (startedCount++ == 0) LogUtil.d("AppState", "foreground")
    }

    override fun onActivityStopped(activity: Activity) {
        // The positive check keeps the count from going negative when a stop arrives for an
        // activity started before start() registered.
        if (startedCount > 0 && --startedCount == 0) LogUtil.d("AppState", "background")
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
