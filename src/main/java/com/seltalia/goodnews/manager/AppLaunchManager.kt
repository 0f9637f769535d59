package com.seltalia.goodnews.manager

import android.app.Activity
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.provider.Settings
import com.seltalia.goodnews.WenshuApplication

/** Opens other apps and tells, from the system's usage stats, how long one was in the foreground. */
class AppLaunchManager {

    companion object {

        fun launchApp(pkg: String) {
            val context = WenshuApplication.getContext()
            val intent = context.packageManager.getLaunchIntentForPackage(pkg) ?: return
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        /** Opens the system screen where the user grants this app usage access. */
        fun requestUsagePermission(activity: Activity) {
            activity.startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))
        }

        /**
         * True when [pkg] was in the foreground for at least [seconds] over the last day. Without
         * usage access the system reports nothing, so this is false.
         */
        fun isAppUsedEnough(pkg: String, seconds: Int): Boolean {
            val usm = WenshuApplication.getContext().getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
            val now = System.currentTimeMillis()
            val stats = usm.queryAndAggregateUsageStats(now - 24 * 60 * 60 * 1000L, now)[pkg]
            return (stats?.totalTimeInForeground ?: 0L) >= seconds * 1000L
        }
    }
}
