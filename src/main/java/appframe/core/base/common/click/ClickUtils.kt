package appframe.core.base.common.click

import android.os.SystemClock

object ClickUtils {
    private const val INTERVAL = 500L
    private val lastTimes = HashMap<Any?, Long>()

    /**
     * True when the same key was accepted less than 500 ms ago. Otherwise the call is accepted and
     * its time recorded for the key.
     */
    fun isFastClick(key: Any?): Boolean {
        val now = SystemClock.elapsedRealtime()
        val last = lastTimes[key]
        if (last != null && now - last < INTERVAL) return true
        lastTimes[key] = now
        return false
    }
}
