package com.seltalia.goodnews.utils

import android.app.Activity
import android.app.AppOpsManager
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Process
import com.seltalia.goodnews.WenshuApplication

object PackageUtils {

    /**
     * 1 when the installed app has been used since its install, -1 when it has not been opened
     * yet, 0 when it is not installed.
     */
    fun getLaunchState(activity: Activity, pkg: String): Int {
        val installTime = try {
            activity.packageManager.getPackageInfo(pkg, 0).firstInstallTime
        } catch (e: PackageManager.NameNotFoundException) {
            return 0
        }
        val usm = activity.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        val stats = usm.queryAndAggregateUsageStats(installTime, System.currentTimeMillis())[pkg]
        return if (stats == null || stats.lastTimeUsed < installTime) -1 else 1
    }

    fun getAppName(packageName: String): String {
        val pm = WenshuApplication.getContext().packageManager
        return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString()
    }

    /** Whether the app may read usage stats (needed to see how long a trial app was used). */
    @Suppress("DEPRECATION")
    fun hasUsagePermission(): Boolean {
        val ctx = WenshuApplication.getContext()
        val appOps = ctx.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), ctx.packageName) ==
            AppOpsManager.MODE_ALLOWED
    }

    fun isAppInstalled(context: Context, pkg: String): Boolean = try {
        context.packageManager.getPackageInfo(pkg, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
