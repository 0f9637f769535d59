package com.seltalia.goodnews.manager

import android.os.SystemClock

/**
 * Counts the time spent reading news (news tab in front, or an article while its red box counts
 * down), in whole seconds over the app's run.
 */
class NewsTimeManager private constructor() {
    private var readMillis = 0L
    private var startedAt = -1L

    fun startTiming() {
        if (startedAt < 0) startedAt = SystemClock.elapsedRealtime()
    }

    fun stopTiming() {
        if (startedAt < 0) return
        readMillis += SystemClock.elapsedRealtime() - startedAt
        startedAt = -1L
    }

    fun getReadTime(): Int {
        val running = if (startedAt < 0) 0L else SystemClock.elapsedRealtime() - startedAt
        return ((readMillis + running) / 1000).toInt()
    }

    companion object {
        private val instance = NewsTimeManager()

        fun getInstance(): NewsTimeManager = instance
    }
}
